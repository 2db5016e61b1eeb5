/*
 * Holds the data for posting a classified ad as strings, alongside what BaseUserRequest holds:
 * action, adid, catid, subcatid, cityid, desc, filetype and regid. Each field is set on its own
 * and nothing here links them, so adid may be null with any action. Which combinations are
 * accepted is decided outside this class.
 */
package com.garterex.mycity.webservices.model.request;

public class PostClassifiedRequest extends BaseUserRequest {
    private String action,adid,catid,cityid,desc,filetype,regid,subcatid;

    public String getAction() {
        return action;
    }

    public String getAdid() {
        return adid;
    }

    public String getCatid() {
        return catid;
    }

    public String getCityid() {
        return cityid;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * filetype is only a text label; this object holds no file content.
     */
    public String getFiletype() {
        return filetype;
    }

    public String getRegid() {
        return regid;
    }

    public String getSubcatid() {
        return subcatid;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public void setRegid(String regid) {
        this.regid = regid;
    }

    public void setSubcatid(String subcatid) {
        this.subcatid = subcatid;
    }
}
