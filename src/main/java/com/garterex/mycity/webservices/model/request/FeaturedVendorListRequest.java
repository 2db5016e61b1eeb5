/*
 * Adds cityid and servicetypeid strings to BaseUserRequest to select featured vendors; both are
 * held as text and are null until their setters are called.
 */
package com.garterex.mycity.webservices.model.request;

public class FeaturedVendorListRequest extends BaseUserRequest {
    private String cityid,servicetypeid;

    public String getCityid() {
        return cityid;
    }

    public String getServicetypeid() {
        return servicetypeid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public void setServicetypeid(String servicetypeid) {
        this.servicetypeid = servicetypeid;
    }

}
