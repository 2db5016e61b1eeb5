/*
 * Adds one reqamount string to BaseUserRequest; the amount is kept as text and is not parsed or
 * checked.
 */
package com.garterex.mycity.webservices.model.request;

public class MakeRequestModel extends BaseUserRequest {
    private String reqamount;

    public String getReqamount() {
        return reqamount;
    }

    public void setReqamount(String reqamount) {
        this.reqamount = reqamount;
    }

}
