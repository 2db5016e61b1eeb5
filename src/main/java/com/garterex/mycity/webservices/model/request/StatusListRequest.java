package com.garterex.mycity.webservices.model.request;

/**
 * Asks for the user's vendor status list; carries the device's registration id.
 */
public class StatusListRequest extends BaseUserRequest {

    private String regid;

    public void setRegid(String regid) {
        this.regid = regid;
    }
}
