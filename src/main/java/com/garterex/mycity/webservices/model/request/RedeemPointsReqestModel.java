/*
 * Holds an amount, a regid and a service string for redeeming points, alongside what
 * BaseUserRequest holds; amount stays text, so nothing here parses it or rejects zero or negative
 * values.
 */
package com.garterex.mycity.webservices.model.request;

public class RedeemPointsReqestModel extends BaseUserRequest {
    private String amount,regid,service;

    public String getAmount() {
        return amount;
    }

    public String getRegid() {
        return regid;
    }

    public String getService() {
        return service;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setRegid(String regid) {
        this.regid = regid;
    }

    public void setService(String service) {
        this.service = service;
    }

}
