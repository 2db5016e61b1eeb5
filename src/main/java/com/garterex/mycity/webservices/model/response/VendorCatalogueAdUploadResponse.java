/*
 * Adds an ad id, a product id and a URL to what Response already holds; it has no logic beyond
 * getters and setters.
 */
package com.garterex.mycity.webservices.model.response;

public class VendorCatalogueAdUploadResponse extends Response{

	private String adid;
	private String productid;
	private String url;
	public String getAdid() {
		return adid;
	}
	public void setAdid(String adid) {
		this.adid = adid;
	}
	public String getProductid() {
		return productid;
	}
	public void setProductid(String productid) {
		this.productid = productid;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}


}
