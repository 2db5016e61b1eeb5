/*
 * Holds one cart line as plain strings (product id, name, price, unit and vendor id), set and read
 * through paired accessors that do no checks.
 */
package com.garterex.mycity.system.db.model;

public class CartProductModel {

	private String ProductId;

	/**
	 * Price is kept as text, so a caller doing arithmetic has to parse it first.
	 */
	private String Price;

	private String Unit;

	private String VendorId;

	private String ProductName;

	public String getPrice() {
		return Price;
	}

	public String getProductId() {
		return ProductId;
	}

	public String getProductName() {
		return ProductName;
	}

	public String getUnit() {
		return Unit;
	}

	public String getVendorId() {
		return VendorId;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public void setProductId(String productId) {
		ProductId = productId;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}

	public void setUnit(String unit) {
		Unit = unit;
	}

	public void setVendorId(String vendorId) {
		VendorId = vendorId;
	}

}
