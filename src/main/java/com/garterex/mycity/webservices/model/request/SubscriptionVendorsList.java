/*
 * Extends SubscriptionCategory with a category id, a search string and a page number. One request
 * therefore carries location, city and service plus these three.
 */
package com.garterex.mycity.webservices.model.request;

public class SubscriptionVendorsList extends SubscriptionCategory {

	private String catid;
	private String searchstring;
	/**
	 * pageno is text, so "2" and "02" are distinct values, and nothing here parses or bounds the
	 * number.
	 */
	private String pageno;

	public String getCatid() {
		return catid;
	}

	public String getPageno() {
		return pageno;
	}

	public String getSearchstring() {
		return searchstring;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public void setPageno(String pageno) {
		this.pageno = pageno;
	}

	public void setSearchstring(String searchstring) {
		this.searchstring = searchstring;
	}
}
