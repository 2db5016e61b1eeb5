/*
 * Holds addid, points and regid strings for an earn-point add call; points is text, so a value
 * such as "10" passes through as that string and is never parsed or range-checked here.
 */
package com.garterex.mycity.webservices.model.request;

public class EarnPointAddRequest extends BaseUserRequest {
    private String addid,points,regid;

    public String getAddid() {
        return addid;
    }

    public String getPoints() {
        return points;
    }

    public String getRegid() {
        return regid;
    }

    public void setAddid(String addid) {
        this.addid = addid;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setRegid(String regid) {
        this.regid = regid;
    }
}
