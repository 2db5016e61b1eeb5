/*
 * Holds a transfer of epoints to the user named by touserid, plus regid, alongside what
 * BaseUserRequest holds; the point count is text, so zero, negative or non-numeric values are not
 * rejected here.
 */
package com.garterex.mycity.webservices.model.request;

public class PointTransferRequest extends BaseUserRequest {
    private String epoints,regid,touserid;

    public String getEpoints() {
        return epoints;
    }

    public String getRegid() {
        return regid;
    }

    public String getTouserid() {
        return touserid;
    }

    public void setEpoints(String epoints) {
        this.epoints = epoints;
    }

    public void setRegid(String regid) {
        this.regid = regid;
    }

    public void setTouserid(String touserid) {
        this.touserid = touserid;
    }

}
