/*
 * Pairs an enquiry message with the product id it refers to. Both are plain strings, null until
 * set, with no length or content checks.
 */
package com.garterex.mycity.webservices.model.request;

public class ShoppingEnquiryResquest extends BaseUserRequest {

	private String enqmsg;
	private String productid;

	public String getEnqmsg() {
		return enqmsg;
	}

	public String getProductid() {
		return productid;
	}

	public void setEnqmsg(String enqmsg) {
		this.enqmsg = enqmsg;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}
}
