/*
 * Wraps the in-app billing service for one app. startSetup binds the service and keeps its
 * interface in mService, which the query, purchase and consume methods then call directly, so they
 * need setup to have reported a connection first. launchPurchaseFlow and handleActivityResult form
 * one flow split across the activity's result callback, and share mRequestCode and
 * mPurchaseListener. Every failure reaches callers as an IabResult, either through a listener or
 * inside an IllegalStateException's message. The negative codes come from this class, not from the
 * service.
 */
package com.cyrerio.inappbilling.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

// Talks to the Play Store's in-app billing service (API version 3): setup, purchases, the purchase flow and consume.
public class IabHelper
{
	/**
	 * Sent as the API version on every service call. isBillingSupported answers whether the store
	 * supports it for in-app items.
	 */
	public static final int API_VERSION = 3;

	// Billing response codes, and this helper's own error codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Negative, so they can't be mistaken for the service's response codes, which are zero or
	 * more.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	// Keys of the billing service's bundles and of the purchase screen's result
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

	public static final String ITEM_TYPE_INAPP = "inapp";

	Context mContext;
	/**
	 * Null until the connection callback runs, and null again after a disconnect. Every service
	 * call below dereferences it.
	 */
	IInAppBillingService mService;
	boolean mDebugLog = false;

	// The purchase flow under way
	int mRequestCode;
	/**
	 * Set by launchPurchaseFlow and cleared by handleActivityResult as it delivers. Non-null means
	 * a purchase screen's result is still awaited.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey)
	{
		// base64PublicKey is the key for a purchase signature check, which is not made here.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	// Binds the Play Store's billing service; the listener hears whether in-app billing is supported.
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// Its callbacks run after bindService returns, so the setup listener hears the outcome
		// later, not from inside startSetup. The one exception is when binding fails at once.
		ServiceConnection serviceConn = new ServiceConnection()
		{
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try
				{
					// For example, a response of 0 reports success, while 3 keeps code 3 with the
					// error message, so the listener's isFailure is true.
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support.");
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				listener.onIabSetupFinished(result);
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Limits the bind to the Play Store package, so another app's service with the same action
		// is not bound.
		serviceIntent.setPackage("com.android.vending");
		// False means no service matched. The listener then hears code 3 right away, and no
		// connection callback follows.
		if (!mContext.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE))
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	// Adds the owned items of the given type to the inventory; returns the billing response code.
	public int queryPurchases(Inventory inv, String itemType) throws RemoteException, JSONException
	{
		String continueToken = null;
		do
		{
			Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
			int response = ownedItems.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			if (response != BILLING_RESPONSE_RESULT_OK) return response;

			// The two lists run in parallel: the signature at index i belongs to the purchase data
			// at index i.
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (int i = 0; i < purchaseDataList.size(); i++)
			{
				// A malformed entry throws JSONException out of this method, and the entries
				// before it stay in the inventory.
				inv.addPurchase(new Purchase(itemType, purchaseDataList.get(i), signatureList.get(i)));
			}
			// A null or empty token ends the loop; otherwise the token fetches the next page.
			continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		}
		while (!TextUtils.isEmpty(continueToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	// The owned in-app items. Product details are not queried: querySkuDetails and moreSkus go unused.
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws RemoteException, JSONException
	{
		// Service and parse exceptions pass straight through. Only a non-OK code becomes an
		// IllegalStateException; for example, code 6 gives "IabResult: Error refreshing inventory.
		// (response: 6)".
		Inventory inv = new Inventory();
		int response = queryPurchases(inv, ITEM_TYPE_INAPP);
		if (response != BILLING_RESPONSE_RESULT_OK)
		{
			throw new IllegalStateException(new IabResult(response, "Error refreshing inventory.").toString());
		}
		return inv;
	}

	// Starts the store's purchase screen for the SKU; its result comes back through handleActivityResult.
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		try
		{
			// An empty developer payload is sent with each buy request.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buyIntentBundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			// For example, when the service refuses the SKU, the listener gets that code and a
			// null purchase. No flow state is stored, so a later result for this request code is
			// not claimed.
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}

			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the screen starts, because its result only comes back later, through
			// the activity's onActivityResult, which passes it here.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (SendIntentException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
		catch (RemoteException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
		}
	}

	// Hands the purchase screen's result to the purchase flow's listener; false if the result is not the flow's.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// False leaves the result to the activity's own handling, as when another request code
		// came back or no flow is waiting.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;

		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a repeated result is refused, and a new flow
		// started from inside the listener keeps its own listener.
		mPurchaseListener = null;
		IabResult result;
		Purchase purchase = null;
		String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		// Without result data, purchaseData is null and the response defaults to OK, so the cases
		// below end in a cancel or a bad response.
		int response = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);

		// Cancellation is checked first, so a canceled screen reports -1005 whatever response code
		// it carried.
		if (resultCode == Activity.RESULT_CANCELED)
		{
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		}
		else if (response != BILLING_RESPONSE_RESULT_OK)
		{
			result = new IabResult(response, "Problem purchasing item.");
		}
		else if (resultCode != Activity.RESULT_OK || purchaseData == null)
		{
			result = new IabResult(IABHELPER_BAD_RESPONSE, "No purchase in the result.");
		}
		else
		{
			try
			{
				purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
			}
			catch (JSONException e)
			{
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	// Consumes the purchase, so that its SKU is no longer owned.
	public void consume(Purchase itemInfo) throws RemoteException
	{
		int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), itemInfo.getToken());
		if (response != BILLING_RESPONSE_RESULT_OK)
		{
			// A refusal carries its code; for example, code 8 for sku gems gives "IabResult: Error
			// consuming sku gems (response: 8)". A RemoteException passes through instead.
			throw new IllegalStateException(new IabResult(response, "Error consuming sku " + itemInfo.getSku()).toString());
		}
		if (mDebugLog) Log.d("IabHelper", "Consumed sku " + itemInfo.getSku());
	}
}
