/*
 * Adds only a cityid string to BaseUserRequest, stored and returned as given and null until set.
 */
package com.garterex.mycity.webservices.model.request;

public class ClassifiedCategoryRequest extends BaseUserRequest {
    private String cityid;

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }
}
