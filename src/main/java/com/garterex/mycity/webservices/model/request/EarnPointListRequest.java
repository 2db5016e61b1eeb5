/*
 * Adds cityid and location strings to BaseUserRequest for an earn-point listing call; both are
 * stored and returned unchanged and are null until set.
 */
package com.garterex.mycity.webservices.model.request;

public class EarnPointListRequest extends BaseUserRequest {

    private String cityid, location;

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
