package com.cyrerio.inappbilling.util;

// The store's details of a product. No sku-details query is made, so an Inventory holds none.
public class SkuDetails
{
	String mType;
	String mPrice;
	String mTitle;
	String mDescription;

	/**
	 * Nothing in this class sets the fields, so an unset one reads null.
	 */
	public String getType() { return mType; }
	public String getPrice() { return mPrice; }
	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }
}
