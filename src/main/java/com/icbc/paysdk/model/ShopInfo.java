/*
 * Shop details kept as private strings, with a plain getter and setter for each field.
 */
package com.icbc.paysdk.model;

public class ShopInfo {
	private String shopcode;
	private String shopname;
	/**
	 * The total amount is held as text, not as a number.
	 */
	private String totalamount;
	private String wxappid;
	

	/**
	 * Accessor names use mixed case while the fields are all lowercase, so bean property names
	 * come from the methods.
	 */
	public String getShopCode() {
		return shopcode;
	}
	
	public String getShopName() {
		return shopname;
	}
	
	public String getTotalAmount() {
		return totalamount;
	}
	
	public String getWXAppid() {
		return wxappid;
	}
	

	
	public void setShopCode(String shopcode) {
		this.shopcode = shopcode;
	}
	
	public void setShopName(String shopname) {
		this.shopname = shopname;
	}
	
	public void setTotalAmount(String totalamount) {
		this.totalamount = totalamount;
	}
	
	public void setWXAppid(String wxappid) {
		this.wxappid = wxappid;
	}
}
