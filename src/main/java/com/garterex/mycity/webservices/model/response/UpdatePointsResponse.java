/*
 * Adds three strings to the Response base: epoints, profilepic and splashimg. Each is stored and
 * returned as is through its getter and setter, with no parsing or defaults.
 */
package com.garterex.mycity.webservices.model.response;

public class UpdatePointsResponse extends Response {
    private String epoints,profilepic,splashimg;

    public String getSplashimg() {
        return splashimg;
    }

    public void setSplashimg(String splashimg) {
        this.splashimg = splashimg;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public void setProfilepic(String profilepic) {
        this.profilepic = profilepic;
    }

    public String getEpoints() {
        return epoints;
    }

    public void setEpoints(String epoints) {
        this.epoints = epoints;
    }
}
