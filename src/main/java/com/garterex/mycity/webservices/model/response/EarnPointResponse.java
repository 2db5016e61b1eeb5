/*
 * Plain holder for one earn-points entry: ad identifiers, names, point values and urls kept as
 * strings, plus the two int fields isShare and isViewed. Each getter returns its field and each
 * setter replaces it, with no checks or conversion. EarnPointOuterResponse holds these entries in
 * its earnpoints list.
 */
package com.garterex.mycity.webservices.model.response;

/**
 * Earn point response
 */
public class EarnPointResponse
{
    private String addid;
    private String addtype;
    private String adname;
    private String fbepoints;
    private String fshare;
    /**
     * Stored as int, unlike the string fields, so an instance that never had it set reads 0.
     */
    private int isShare;
    /**
     * Also an int defaulting to 0 until setIsViewed runs.
     */
    private int isViewed;
    private String linkurl;
    /**
     * Kept as text like fbepoints; a caller that needs a number must parse it, and parsing fails
     * on non-numeric text.
     */
    private String points;
    private String url;
    private String vendorid;
    private String vendornm;

    public String getAddid() {
        return addid;
    }

    public String getAddtype() {
        return addtype;
    }

    public String getAdname() {
        return adname;
    }

    public String getFbepoints() {
        return fbepoints;
    }

    public String getFshare() {
        return fshare;
    }

    public int getIsShare() {
        return isShare;
    }

    public int getIsViewed() {
        return isViewed;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public String getPoints() {
        return points;
    }

    public String getUrl() {
        return url;
    }

    public String getVendorid() {
        return vendorid;
    }

    public String getVendornm() {
        return vendornm;
    }

    public void setAddid(String addid) {
        this.addid = addid;
    }

    public void setAddtype(String addtype) {
        this.addtype = addtype;
    }

    public void setAdname(String adname) {
        this.adname = adname;
    }

    public void setFbepoints(String fbepoints) {
        this.fbepoints = fbepoints;
    }

    public void setFshare(String fshare) {
        this.fshare = fshare;
    }

    /**
     * Stores the value as given, so any int is accepted, not only 0 and 1.
     */
    public void setIsShare(int isShare) {
        this.isShare = isShare;
    }

    public void setIsViewed(int isViewed) {
        this.isViewed = isViewed;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVendorid(String vendorid) {
        this.vendorid = vendorid;
    }

    public void setVendornm(String vendornm) {
        this.vendornm = vendornm;
    }


}
