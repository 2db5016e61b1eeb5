/*
 * Adds ccode, cityid and regId strings to BaseUserRequest for a recharge provider call; the
 * accessors are getRegId and setRegId, with a capital I, unlike the regid accessors of the other
 * request classes.
 */
package com.garterex.mycity.webservices.model.request;

public class RechargeProviderRequest extends BaseUserRequest {

    private String ccode,cityid,regId;

    public String getCcode() {
        return ccode;
    }

    public String getCityid() {
        return cityid;
    }

    public String getRegId() {
        return regId;
    }

    public void setCcode(String ccode) {
        this.ccode = ccode;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }
}
