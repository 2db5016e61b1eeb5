/*
 * Adds one epoints string to BaseUserRequest; the amount stays text, so nothing here parses or
 * checks it.
 */
package com.garterex.mycity.webservices.model.request;

public class BuyPointRequest extends BaseUserRequest {
    private String epoints;

    public String getEpoints() {
        return epoints;
    }

    public void setEpoints(String epoints) {
        this.epoints = epoints;
    }

}
