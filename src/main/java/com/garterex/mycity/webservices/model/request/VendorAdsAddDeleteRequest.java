/*
 * Describes a vendor ad operation: the ad and vendor ids, the ad name, file type and path, an
 * action string, an epoints value, a numeric uniqueId and two int codes. The string fields stay
 * null until set. The numeric fields always hold a value, so a fresh instance already reports
 * adType 1, status 0 and uniqueId 0.
 */
package com.garterex.mycity.webservices.model.request;

public class VendorAdsAddDeleteRequest extends BaseUserRequest {
    private String adid;
    private String vendorid;
    private String adname;
    private String filetype;
    /**
     * action is free text, and this class does not limit it to any list of values.
     */
    private String action;
    private String filePath;
    /**
     * uniqueId is a primitive long, so unlike the id strings it cannot be null and reads 0 when
     * never set.
     */
    private long uniqueId;
    private String epoints;
    /**
     * adType starts at 1 and status at 0. Calling setAdType(2) makes getAdType() return 2. Without
     * any setter call, the defaults are what get read.
     */
    private int adType=1;
    private int status=0;

    public String getAction() {
		return action;
	}

    public int getAdType() {
        return adType;
    }

	public String getAdid() {
		return adid;
	}

    public String getAdname() {
        return adname;
    }

	public String getEpoints() {
		return epoints;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFiletype() {
		return filetype;
	}

    public int getStatus() {
        return status;
    }

    public long getUniqueId() {
        return uniqueId;
    }

	public String getVendorid() {
		return vendorid;
	}

	public void setAction(String action) {
		this.action = action;
	}

    public void setAdType(int adType) {
        this.adType = adType;
    }

	public void setAdid(String adid) {
		this.adid = adid;
	}

    public void setAdname(String adname) {
        this.adname = adname;
    }

	public void setEpoints(String epoints) {
		this.epoints = epoints;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

	public void setVendorid(String vendorid) {
		this.vendorid = vendorid;
	}
}
