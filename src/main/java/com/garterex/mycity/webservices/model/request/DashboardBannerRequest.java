/*
 * Adds cityid and location strings to BaseUserRequest for a dashboard banner call; both are stored
 * unchecked and stay null until set.
 */
package com.garterex.mycity.webservices.model.request;

public class DashboardBannerRequest extends BaseUserRequest {

    private String cityid,location;

    public String getCityid() {
        return cityid;
    }

    public String getLocation() {
        return location;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
