/*
 * Holds the cityid, location, regid and service strings for a broadcast login call, alongside what
 * BaseUserRequest holds; setters store values unchecked and getters return them unchanged, null
 * until set.
 */
package com.garterex.mycity.webservices.model.request;

public class BroadcastLogin extends BaseUserRequest {
    private String cityid,location,regid,service;

    public String getCityid() {
        return cityid;
    }

    public String getLocation() {
        return location;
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

    public void setLocation(String location) {
        this.location = location;
    }

    public void setRegid(String regid) {
        this.regid = regid;
    }

    public void setService(String service) {
        this.service = service;
    }
}
