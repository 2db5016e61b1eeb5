/*
 * Adds cityid, regid and service strings to BaseUserRequest for an earn/redeem web call; service
 * is free text, and every field is null until set.
 */
package com.garterex.mycity.webservices.model.request;

public class EarnRedeemWebRequest extends BaseUserRequest {

    private String cityid,regid,service;

    public String getCityid() {
        return cityid;
    }

    public String getRegid() {
        return regid;
    }

    public String getService() {
        return service;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public void setRegid(String regid) {
        this.regid = regid;
    }

    public void setService(String service) {
        this.service = service;
    }
}
