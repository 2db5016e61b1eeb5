/*
 * Adds category, product, search and service filters to DashboardBannerRequest, so one instance
 * carries the inherited fields plus these four strings.
 */
package com.garterex.mycity.webservices.model.request;

public class ShoppingProductModel extends DashboardBannerRequest {

	/**
	 * Each filter is optional: unset ones stay null and no combination is enforced, so a caller
	 * may set only catid or only searchstr.
	 */
	private String catid;
	private String prodid;
	private String searchstr;
	private String serviceid;

	public String getCatid() {
		return catid;
	}

	public String getProdid() {
		return prodid;
	}

	public String getSearchstr() {
		return searchstr;
	}

	public String getServiceid() {
		return serviceid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public void setProdid(String prodid) {
		this.prodid = prodid;
	}

	public void setSearchstr(String searchstr) {
		this.searchstr = searchstr;
	}

	public void setServiceid(String serviceid) {
		this.serviceid = serviceid;
	}

}
