/*
 * Links a vendor id with a substatus string for a subscription request. Both are stored and
 * returned as set, and nothing checks the status against any list of values.
 */
package com.garterex.mycity.webservices.model.request;

public class SubscribeVendor extends BaseUserRequest {
	private String substatus;
	private String vendorid;

	public String getSubstatus() {
		return substatus;
	}

	public String getVendorid() {
		return vendorid;
	}

	public void setSubstatus(String substatus) {
		this.substatus = substatus;
	}

	public void setVendorid(String vendorid) {
		this.vendorid = vendorid;
	}

}
