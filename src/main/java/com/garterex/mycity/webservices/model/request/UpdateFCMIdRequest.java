package com.garterex.mycity.webservices.model.request;

/**
 * Sends the device's new push registration id for the user.
 */
public class UpdateFCMIdRequest extends BaseUserRequest {

    private String regid;

    public void setRegid(String regid) {
        this.regid = regid;
    }
}
