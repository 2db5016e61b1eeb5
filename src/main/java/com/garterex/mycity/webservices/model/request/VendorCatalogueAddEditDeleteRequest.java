/*
 * Carries one vendor catalogue operation on a product. It holds the action string, the product id,
 * name and description, the brand and category ids, the quantity per unit and unit rate, an epoint
 * value, an activestatus and the vendor id. It also holds a file path, a file type and an
 * isfileupdate string. Every field has one getter and one setter with no validation. Only status
 * (int) and uniqueId (long) are primitives: they read 0 when unset, while every other field reads
 * null.
 */
package com.garterex.mycity.webservices.model.request;

public class VendorCatalogueAddEditDeleteRequest extends BaseUserRequest {

	private String productname;
	private String action;
	/**
	 * isfileupdate is held as a string, not a boolean, so whatever text the caller sets is kept.
	 * Nothing here links it to filePath or filetype; those may be filled or empty whatever its
	 * value.
	 */
	private String isfileupdate;
	private String brandid;
	private String categoryid;
	private String epoint;
	private String filePath;
	private long uniqueId;
	private String filetype;
	private String productid;
	private String productdesc;
	/**
	 * status defaults to 0 and is separate from the string activestatus, so setting one does not
	 * change the other.
	 */
	private int status;
	/**
	 * qtyperunit and unitrate are text, so a rate such as "10.50" keeps its exact digits. No
	 * arithmetic or parsing is done in this class.
	 */
	private String qtyperunit;
	private String unitrate;
	private String activestatus;
	private String vendorid;

	public String getAction() {
		return action;
	}

	public String getActivestatus() {
		return activestatus;
	}

	public String getBrandid() {
		return brandid;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public String getEpoint() {
		return epoint;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFiletype() {
		return filetype;
	}

	public String getIsfileupdate() {
		return isfileupdate;
	}

	public String getProductdesc() {
		return productdesc;
	}

	public String getProductid() {
		return productid;
	}

	public String getProductname() {
		return productname;
	}

	public String getQtyperunit() {
		return qtyperunit;
	}

    public int getStatus() {
        return status;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public String getUnitrate() {
		return unitrate;
	}

	public String getVendorid() {
		return vendorid;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setActivestatus(String activestatus) {
		this.activestatus = activestatus;
	}

	public void setBrandid(String brandid) {
		this.brandid = brandid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public void setEpoint(String epoint) {
		this.epoint = epoint;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public void setIsfileupdate(String isfileupdate) {
		this.isfileupdate = isfileupdate;
	}

	public void setProductdesc(String productdesc) {
		this.productdesc = productdesc;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public void setQtyperunit(String qtyperunit) {
		this.qtyperunit = qtyperunit;
	}

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setUnitrate(String unitrate) {
		this.unitrate = unitrate;
	}

	public void setVendorid(String vendorid) {
		this.vendorid = vendorid;
	}
	
	

}
