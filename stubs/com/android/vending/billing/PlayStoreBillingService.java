// Stand-in for the Play Store's billing service, which can't be had here. It keeps what the user owns in
// memory and answers unpaid: its purchase screen cancels, unless a test's own call to setPaid(true) has set
// the store to paid; then the screen returns the purchase, and the store owns it until it is consumed.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStoreBillingService extends IInAppBillingService.Stub
{
	// Billing response codes
	static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	// The store that the purchase screen sells for: the last one made.
	static PlayStoreBillingService current;

	private final Context context;
	private boolean paid = false;
	private int orders = 0;
	// sku -> { purchase data JSON, signature, purchase token } of each owned item
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	public PlayStoreBillingService(Context context)
	{
		this.context = context;
		current = this;
	}

	public void setPaid(boolean paid)
	{
		this.paid = paid;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Intent screen = new Intent(context, PurchaseScreen.class)
			.putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", owned.containsKey(sku) ? ITEM_ALREADY_OWNED : OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] item : owned.values())
		{
			data.add(item[0]);
			signatures.add(item[1]);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned.keySet()));
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		for (Map.Entry<String, String[]> item : owned.entrySet())
		{
			if (item.getValue()[2].equals(purchaseToken))
			{
				owned.remove(item.getKey());
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}

	// The purchase screen's answer to a buy intent: the purchase when paid, else a cancel.
	Intent buy(Intent request) throws Exception
	{
		if (!paid) return new Intent().putExtra("RESPONSE_CODE", USER_CANCELED);

		String sku = request.getStringExtra("sku");
		String token = UUID.randomUUID().toString();
		String json = new JSONObject().put("orderId", "order." + (++orders)).put("packageName", request.getStringExtra("packageName"))
			.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
			.put("developerPayload", request.getStringExtra("developerPayload")).put("purchaseToken", token).toString();
		// No real signature: the stand-in has no key, and nothing checks it. A digest of the data stands in.
		String signature = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes()), Base64.NO_WRAP);
		owned.put(sku, new String[] { json, signature, token });
		return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature);
	}
}
