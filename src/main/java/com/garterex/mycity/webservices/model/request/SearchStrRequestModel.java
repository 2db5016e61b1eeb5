/*
 * Carries a city id and a search string for a search request. Both start null and are stored and
 * returned without change.
 */
package com.garterex.mycity.webservices.model.request;

public class SearchStrRequestModel extends BaseUserRequest {

	private String cityid;
	private String strsearch;

	public String getcityid() {
		return cityid;
	}

	/**
	 * getstr and setstr read and write the strsearch field.
	 */
	public String getstr() {
		return strsearch;
	}

	public void setcityid(String cityid) {
		this.cityid = cityid;
	}

	public void setstr(String strsearch) {
		this.strsearch = strsearch;
	}
}
