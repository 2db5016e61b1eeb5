package com.garterex.mycity.webservices.model.request;

public class VendorAreaCatalogueRequest extends BaseUserRequest {

	private String vendorid;

	public String getVendorid() {
		return vendorid;
	}

	public void setVendorid(String vendorid) {
		this.vendorid = vendorid;
	}
}
