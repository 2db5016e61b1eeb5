/*
 * Adds a cdate and a cityid to BaseRequest for a news call; cdate is a String, so its date format
 * is never parsed or checked here.
 */
package com.garterex.mycity.webservices.model.request;

public class NewsRequest extends BaseRequest {
    private String cdate;
    private String cityid;

    public String getCdate() {
        return cdate;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }
}
