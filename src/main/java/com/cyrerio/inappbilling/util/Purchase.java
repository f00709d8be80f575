/*
 * Parses the purchase data JSON once, in the constructor, into fields that the getters return. A
 * missing key gives an empty string or 0, because opt* is used. Only text that is not a JSON
 * object throws JSONException. The signature is stored as given and never checked here.
 */
package com.cyrerio.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

// An in-app purchase, read from the purchase data JSON that the billing service hands out.
public class Purchase
{
	String mItemType;
	String mOrderId;
	String mSku;
	long mPurchaseTime;
	int mPurchaseState;
	String mDeveloperPayload;
	String mToken;
	String mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException
	{
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mItemType = itemType;
		mOrderId = o.optString("orderId");
		// The productId becomes the SKU, which Inventory uses as its key.
		mSku = o.optString("productId");
		mPurchaseTime = o.optLong("purchaseTime");
		mPurchaseState = o.optInt("purchaseState");
		mDeveloperPayload = o.optString("developerPayload");
		// consume hands this token to the service to identify the purchase.
		mToken = o.optString("purchaseToken");
		mSignature = signature;
	}

	public String getItemType() { return mItemType; }
	public String getOrderId() { return mOrderId; }
	public String getSku() { return mSku; }
	public long getPurchaseTime() { return mPurchaseTime; }
	public int getPurchaseState() { return mPurchaseState; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getToken() { return mToken; }
	public String getSignature() { return mSignature; }
}
