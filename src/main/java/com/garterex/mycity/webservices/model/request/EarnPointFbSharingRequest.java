/*
 * Holds the same three strings as the earn-point add request, addid, points and regid, as a
 * separate type for the sharing call; points stays text and is never parsed here.
 */
package com.garterex.mycity.webservices.model.request;

public class EarnPointFbSharingRequest extends BaseUserRequest {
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
