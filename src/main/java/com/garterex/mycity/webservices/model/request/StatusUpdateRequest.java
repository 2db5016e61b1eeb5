/*
 * Carries a status update for a vendor: an sno, a location, the vendor id, the new vendorstatus
 * and a regid, all held as strings.
 */
package com.garterex.mycity.webservices.model.request;

public class StatusUpdateRequest extends BaseUserRequest {

	/**
	 * sno is a string, so a value with leading zeros such as "007" keeps them.
	 */
	private String sno;
	private String location;
	private String vendorid;
	/**
	 * vendorstatus is free text. No set of allowed values is checked here, so any string,
	 * including null, is kept.
	 */
	private String vendorstatus;
	private String regid;

	public String getLocation() {
		return location;
	}

	public String getRegid() {
		return regid;
	}

	public String getSno() {
		return sno;
	}

	public String getVendorid() {
		return vendorid;
	}

	public String getVendorstatus() {
		return vendorstatus;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setRegid(String regid) {
		this.regid = regid;
	}

	public void setSno(String sno) {
		this.sno = sno;
	}

	public void setVendorid(String vendorid) {
		this.vendorid = vendorid;
	}

	public void setVendorstatus(String vendorstatus) {
		this.vendorstatus = vendorstatus;
	}

}
