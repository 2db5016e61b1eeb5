package com.garterex.mycity.webservices.model.response;

import java.util.ArrayList;

/**
 * Wraps the earnpoints list. Unlike most responses here, it does not extend Response.
 */
public class EarnPointOuterResponse {
    private ArrayList<EarnPointResponse> earnpoints;

    /**
     * @return the earnpoints
     */
    public ArrayList<EarnPointResponse> getEarnpoints() {
        return earnpoints;
    }

    /**
     * @param earnpoints the earnpoints to set
     */
    public void setEarnpoints(ArrayList<EarnPointResponse> earnpoints) {
        this.earnpoints = earnpoints;
    }


}
