/*
 * Holds a single reqtype string for subclasses to inherit; it stays null until setReqtype is
 * called.
 */
package com.garterex.mycity.webservices.model.request;

public class BaseRequest {

    private String reqtype;

    public String getReqtype() {
        return reqtype;
    }

    public void setReqtype(String reqtype) {
        this.reqtype = reqtype;
    }
}
