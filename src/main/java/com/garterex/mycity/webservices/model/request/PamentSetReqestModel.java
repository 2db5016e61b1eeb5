/*
 * Adds a single reqamount string to BaseUserRequest, kept as text with no parsing or range check.
 */
package com.garterex.mycity.webservices.model.request;

public class PamentSetReqestModel extends BaseUserRequest {
    private String reqamount;

    public String getReqamount() {
        return reqamount;
    }

    public void setReqamount(String reqamount) {
        this.reqamount = reqamount;
    }

}
