/*
 * Holds the city, location and service strings that scope a subscription category request.
 */
package com.garterex.mycity.webservices.model.request;

/**
 * SubscriptionVendorsList extends this class, so it inherits these three fields and their
 * accessors.
 */
public class SubscriptionCategory extends BaseUserRequest {

	private String location;
	private String cityid;
	private String serviceid;

	public String getCityid() {
		return cityid;
	}

	public String getLocation() {
		return location;
	}

	public String getServiceid() {
		return serviceid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setServiceid(String serviceid) {
		this.serviceid = serviceid;
	}

}
