/*
 * Collects the inputs of a classified listing query, alongside what BaseUserRequest holds: the
 * catid, subcatid, cityid and searchstr filters, plus regid and olderno. Each String is set and
 * read on its own, so a caller can leave any filter null. How a null or empty filter is treated is
 * decided by the code that reads this object.
 */
package com.garterex.mycity.webservices.model.request;

public class ClassifiedListRequest extends BaseUserRequest {
    private String catid,cityid,olderno,regid,searchstr,subcatid;

    public String getCatid() {
        return catid;
    }

    public String getCityid() {
        return cityid;
    }

    public String getOlderno() {
        return olderno;
    }

    public String getRegid() {
        return regid;
    }

    public String getSearchstr() {
        return searchstr;
    }

    public String getSubcatid() {
        return subcatid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public void setOlderno(String olderno) {
        this.olderno = olderno;
    }

    public void setRegid(String regid) {
        this.regid = regid;
    }

    public void setSearchstr(String searchstr) {
        this.searchstr = searchstr;
    }

    public void setSubcatid(String subcatid) {
        this.subcatid = subcatid;
    }
}
