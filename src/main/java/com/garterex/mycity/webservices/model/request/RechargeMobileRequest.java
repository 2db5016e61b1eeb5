/*
 * Holds a mobile recharge as strings, alongside what BaseUserRequest holds: mobileno, providerid,
 * ccode, rcamt, cityid and regid. Unlike the online recharge request, it declares no reqtype or
 * userid of its own. rcamt is text, so an amount like "199" is stored as that string and checked,
 * if at all, by whoever reads it.
 */
package com.garterex.mycity.webservices.model.request;

public class RechargeMobileRequest extends BaseUserRequest {

    private String ccode,cityid,mobileno,providerid,rcamt,regid;

    public String getCcode() {
        return ccode;
    }

    public String getCityid() {
        return cityid;
    }

    public String getMobileno() {
        return mobileno;
    }

    public String getProviderid() {
        return providerid;
    }

    public String getRcamt() {
        return rcamt;
    }

    public String getRegid() {
        return regid;
    }

    public void setCcode(String ccode) {
        this.ccode = ccode;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public void setProviderid(String providerid) {
        this.providerid = providerid;
    }

    public void setRcamt(String rcamt) {
        this.rcamt = rcamt;
    }

    public void setRegid(String regid) {
        this.regid = regid;
    }
}
