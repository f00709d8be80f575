/*
 * Holds owned purchases by SKU, filled through the package-private addPurchase by
 * IabHelper.queryPurchases, so a second purchase of one SKU replaces the first. Lists come back as
 * copies.
 */
package com.cyrerio.inappbilling.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// What the user owns, by SKU, as the billing service reported it.
public class Inventory
{
	/**
	 * Nothing in this class adds to it, so getSkuDetails returns null for every SKU.
	 */
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	/**
	 * Keeps the order of addition, so the lists follow the order the service reported.
	 */
	Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku)
	{
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku)
	{
		return mPurchaseMap.get(sku);
	}

	public List<String> getAllOwnedSkus()
	{
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}

	void addPurchase(Purchase p)
	{
		mPurchaseMap.put(p.getSku(), p);
	}
}
