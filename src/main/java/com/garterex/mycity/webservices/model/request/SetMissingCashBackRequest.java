/*
 * Holds a store id and transaction details (id, amount, date and details) for a missing-cash-back
 * request, all as strings.
 */
package com.garterex.mycity.webservices.model.request;

public class SetMissingCashBackRequest extends BaseUserRequest {

	/**
	 * These fields are public, so callers may read or write them directly as well as through the
	 * accessors. Both paths see the same value.
	 */
	public String trnid;
	public String storeid;
	/**
	 * The amount and date stay text, and no parsing or format check is done, so "12.50" and "abc"
	 * are stored alike.
	 */
	public String trnamount;
	public String trndate;
	public String trndetails;

	public String getStoreid() {
		return storeid;
	}

	public String getTrnamount() {
		return trnamount;
	}

	public String getTrndate() {
		return trndate;
	}

	public String getTrndetails() {
		return trndetails;
	}

	public String getTrnid() {
		return trnid;
	}

	public void setStoreid(String storeid) {
		this.storeid = storeid;
	}

	public void setTrnamount(String trnamount) {
		this.trnamount = trnamount;
	}

	public void setTrndate(String trndate) {
		this.trndate = trndate;
	}

	public void setTrndetails(String trndetails) {
		this.trndetails = trndetails;
	}

	public void setTrnid(String trnid) {
		this.trnid = trnid;
	}

}
