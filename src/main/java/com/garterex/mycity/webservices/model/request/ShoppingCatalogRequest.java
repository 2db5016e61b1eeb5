/*
 * Carries the filters for a shopping catalogue request: vendor, city, service, a slab value and a
 * search string. Each is a nullable string stored without checks.
 */
package com.garterex.mycity.webservices.model.request;

public class ShoppingCatalogRequest extends BaseUserRequest {

	private String vendorid;
	private String cityid;
	/**
	 * slab is kept as text and is never interpreted in this class.
	 */
	private String slab;
	private String serviceid;
	/**
	 * searchstring is stored verbatim, so an empty string and null remain distinct values for
	 * whoever reads them.
	 */
	private String searchstring;

	public String getCityid() {
		return cityid;
	}

	public String getSearchstring() {
		return searchstring;
	}

	public String getServiceid() {
		return serviceid;
	}

	public String getSlab() {
		return slab;
	}

	public String getVendorid() {
		return vendorid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public void setSearchstring(String searchstring) {
		this.searchstring = searchstring;
	}

	public void setServiceid(String serviceid) {
		this.serviceid = serviceid;
	}

	public void setSlab(String slab) {
		this.slab = slab;
	}

	public void setVendorid(String vendorid) {
		this.vendorid = vendorid;
	}

}
