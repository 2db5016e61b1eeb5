/*
 * Extends Response with a single list of PamentRequestDetail rows. The list is null until
 * setRequests is called, and the getter hands out that same list object.
 */
package com.garterex.mycity.webservices.model.response;

import java.util.ArrayList;

public class PamentReqestResponseModel extends Response {

    private ArrayList<PamentRequestDetail> requests;

    public ArrayList<PamentRequestDetail> getRequests() {
        return requests;
    }

    public void setRequests(final ArrayList<PamentRequestDetail> requests) {
        this.requests = requests;
    }
}
