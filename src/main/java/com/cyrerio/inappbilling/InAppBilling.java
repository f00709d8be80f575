/*
 * Bridges Google Play in-app billing to a shared message bus. Requests arriving under NAMESPACE go
 * to receiveSNBRequest, which dispatches them to the initialize, query, purchase and consume
 * methods; their results go back as bus requests named by an sAction parameter. onCreate must run
 * first to store the activity and register the listener, and an onInitialize request must then
 * create the helper that the other actions use. The single instance holds the activity, the helper
 * and the setup flag. A purchase finishes only after the host activity forwards its result through
 * handleActivityResult, after which mPurchaseFinishedListener reports the bought SKU.
 */
package com.cyrerio.inappbilling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.cyrerio.inappbilling.util.IabHelper;
import com.cyrerio.inappbilling.util.IabResult;
import com.cyrerio.inappbilling.util.Inventory;
import com.cyrerio.inappbilling.util.Purchase;
import com.cyrerio.inappbilling.util.SkuDetails;
import com.cyrerio.snb.SNB;
import com.cyrerio.snb.SNBListenerInterface;
import com.cyrerio.snb.SNBRequest;

import java.util.ArrayList;
import java.util.List;

public class InAppBilling implements SNBListenerInterface 
{
    /**
     * Namespace under which this class listens on the bus and under which it addresses every reply
     * it sends.
     */
    public static final String NAMESPACE = "com.cyrerio.inappbilling";
    public static final String LOG_TAG = "INAPPBILLING-JAVA";
    public static final int IAB_VERSION = 3;

    /**
     * While this is false, log and logE discard every message, so the errors caught throughout
     * this class leave no trace in the log.
     */
    public static final Boolean DEBUG = false;

    protected Activity activity;
    /**
     * Created in initialize and null until then, so an onInitialize request has to come before any
     * other action or before an activity result is forwarded.
     */
    IabHelper mHelper;
    IInAppBillingService mService;
    
    /**
     * Set to true only after setup succeeds.
     */
    boolean isInitialized = false;
    
	/**
	 * Request code the purchase flow is launched with; activity results are handed to the helper
	 * through handleActivityResult.
	 */
	static final int RC_REQUEST = 10001; // Request code for purchase flow
	
	///////////////////////////////////////////////////////////////////////////// 
	// SNB Request Receiver
	
	void queryPurchases()
	{
		// Fills a fresh Inventory with owned items of the in-app type only, then forwards it
		// through sendPurchases; on any exception nothing is sent, so the bus gets no reply.
		try
		{
			Inventory inventory = new Inventory();
			mHelper.queryPurchases(inventory, IabHelper.ITEM_TYPE_INAPP);
			getInstance().sendPurchases(inventory);
		}
		catch(Exception e)
		{
			logE("queryPurchases() " + e.getMessage());
		}
        
    }

	void queryInventory()
	{
		try
		{
			// The SKU list stays empty, and sendInventory copes with SKUs that have no details by
			// sending empty strings for them.
			List<String> skuList = new ArrayList<String> ();
			Inventory inventory = mHelper.queryInventory(false, skuList);
			getInstance().sendInventory(inventory);
		}
		catch(Exception e)
		{
			logE("queryInventory() " + e.getMessage());
		}
        
    }
	
	/**
	 * The key comes from the sInitKey parameter; setup is asynchronous, so success is reported
	 * only from the listener below, not when this method returns.
	 */
	void initialize(String sBillingString)
	{
		mHelper = new IabHelper(activity, sBillingString);
		
		// Turns on the helper's own debug logging whatever the value of DEBUG.
		mHelper.enableDebugLogging(true);
		
		log("Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                log("Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    logE("Problem setting up in-app billing: " + result);
                    // Returning here means the bus never receives onIsInitialized and
                    // isInitialized stays false.
                    return;
                }
            	
            	try
    			{
    				SNBRequest request = new SNBRequest(NAMESPACE);
    				request.addParameter("sAction", "onIsInitialized");
    				SNB.getInstance().sendRequest(request);
    			}
    			catch(Exception e)
    			{
    				logE("onIabSetupFinished() " + e.getMessage());
    			}
            	
            	// Reached even when sending the notification threw, because the catch above only
            	// logs.
            	isInitialized = true;
            }
        });
		
	}
	
	void requestProductPurchase(String sId)
	{
        // Uses the activity stored by onCreate; the outcome arrives later in
        // mPurchaseFinishedListener, not as a return value.
        mHelper.launchPurchaseFlow(getInstance().activity, sId, RC_REQUEST, mPurchaseFinishedListener);
	}
	
	void consumeProduct(String sId)
	{
		try
		{
			// Re-queries the inventory because consume takes a Purchase object, not a SKU string.
			Inventory inventory = mHelper.queryInventory( false, new ArrayList<String>() );
			Purchase purchase = inventory.getPurchase(sId);
			mHelper.consume(purchase);

			// Consumption is reported only when the query and consume both return without an
			// exception; any failure skips this message.
			SNBRequest request = new SNBRequest(NAMESPACE);
			request.addParameter("sAction", "onReceiveProductConsumed");
			request.addParameter("sId", sId);
			SNB.getInstance().sendRequest(request);
		}
		catch(Exception e)
		{
			logE("consumeProduct() " + e.getMessage());
		}
	}
	
	/****SINGLETON BOILERPLATE CODE****/
	
	private static InAppBilling instance=null;
	
	private InAppBilling()
	{
	}
	
	public static InAppBilling getInstance()
	{
		// Created on first call; every later call returns the same object, so the activity, the
		// helper and the flags are shared by all callers.
		if (instance==null) instance =  new InAppBilling();
		return instance;
	}
    
	/**** HANDLE SUCCESSFUL INITIALIZATION ****/
	 
	public void onCreate(Activity activity, Bundle savedInstanceState)
	{
    	log("onCreate("+activity+")");
    	
    	this.activity = activity;
    	
    	// Registering under NAMESPACE routes bus requests to receiveSNBRequest until onDestroy
    	// removes the listener.
    	SNB.getInstance().addListener(InAppBilling.NAMESPACE, this);
	}
	
	//HANDLE NORMAL ACTIVITY EVENTS
    
    public void onDestroy()
    {
    	SNB.getInstance().removeListener(InAppBilling.NAMESPACE);
    }
	
	// Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            log("Purchase finished: " + result + ", purchase: " + purchase);

            // A failed purchase returns without any bus message, so the other side is told only
            // about successes.
            if (result.isFailure()) {
                logE("Error purchasing: " + result);
                return;
            }
            else 
            {
            	log("Purchase successful.");
            	
            	try
            	{
            		String sSku = purchase.getSku();
            		String sPayload = purchase.getDeveloperPayload();
            		// The developer payload is only logged, not forwarded.
            		log("payload="+(sPayload==null?"":sPayload));
            		
            		SNBRequest request = new SNBRequest(NAMESPACE);
            		request.addParameter("sAction", "onReceiveProductPurchase");
            		request.addParameter("sId", sSku);
        			SNB.getInstance().sendRequest(request);
            	}
            	catch(Exception e)
            	{
            		logE("OnIabPurchaseFinishedListener() " + e.getMessage());
            	}
            }
        }
    };
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The host activity must pass its activity results here; the helper's return value says
		// whether it handled the result.
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	// UTIL
    
	void sendInventory(Inventory inventory)
	{
		try
		{
			SNBRequest request = new SNBRequest(NAMESPACE);
			request.addParameter("sAction", "onReceiveInventory");
			
			// Each owned SKU is flattened into keys prefixed by its index, with nSize as the
			// count; for example, two SKUs give nSize=2 and the keys 0_Sku through 1_Description.
			List<String> skus = inventory.getAllOwnedSkus();
			request.addParameter("nSize", skus.size());
	        for (int i=0; i < skus.size(); i++)
	        {
	        	String currentSKU = skus.get(i);
	        	SkuDetails skuDetails = inventory.getSkuDetails(currentSKU);
	        	
	        	request.addParameter(""+i+"_Sku", currentSKU);
	        	// Missing details become empty strings, so every index carries all five keys.
	        	request.addParameter(""+i+"_Type", skuDetails!=null ? skuDetails.getType(): "");
	        	request.addParameter(""+i+"_Price", skuDetails!=null ? skuDetails.getPrice(): "");
	        	request.addParameter(""+i+"_Title", skuDetails!=null ? skuDetails.getTitle(): "");
	        	request.addParameter(""+i+"_Description", skuDetails!=null ? skuDetails.getDescription(): "");
	        }
	        
	        SNB.getInstance().sendRequest(request);
		}
		catch(Exception e)
		{
			logE("sendInventory() " + e.getMessage());
		}
	}
	
	void sendPurchases(Inventory inventory)
	{
		try
		{
			SNBRequest request = new SNBRequest(NAMESPACE);
			request.addParameter("sAction", "onReceivePurchases");
			
			List<Purchase> purchases = inventory.getAllPurchases();
			request.addParameter("nSize", purchases.size());
	        for (int i=0; i < purchases.size(); i++)
	        {
	        	Purchase purchase = purchases.get(i);
	        	
	        	request.addParameter(""+i+"_Sku", purchase!=null? purchase.getSku(): "");
	        	request.addParameter(""+i+"_Type", purchase!=null? purchase.getItemType(): "");
	        	request.addParameter(""+i+"_OrderId", purchase!=null? purchase.getOrderId(): "");
	        	// For a null entry, the state is sent as -1, the time as -1.0F and the text fields
	        	// as empty strings.
	        	request.addParameter(""+i+"_PurchaseState", purchase!=null? purchase.getPurchaseState(): -1);
	        	request.addParameter(""+i+"_PurchaseTime", purchase!=null? purchase.getPurchaseTime(): -1.0F);
	        	request.addParameter(""+i+"_Signature", purchase!=null? purchase.getSignature(): "");
	        	request.addParameter(""+i+"_Token", purchase!=null? purchase.getToken(): "");
	        	request.addParameter(""+i+"_DeveloperPayload", purchase!=null? purchase.getDeveloperPayload(): "");
	        }
	        
	        SNB.getInstance().sendRequest(request);
		}
		catch(Exception e)
		{
			logE("sendPurchases() " + e.getMessage());
		}
	}
	
	// SNB SHARED MESSAGE BUS
    
    public void receiveSNBRequest(SNBRequest request) 
    {
    	// Actions not listed below fall through with no effect, and any exception, including one
    	// from a target method, is only logged.
    	try
    	{
    		//RECEIVE THE ACTION TO PERFORM
    		
    		String sAction = request.getStringParameter("sAction");		
    		log("Received request: " + sAction);
    		
    		//EXECUTE THE REQUESTED ACTION
    		
    		if (sAction.equals("onInitialize"))
        	{
        		String sBillingString = request.getStringParameter("sInitKey"); 
        		InAppBilling.getInstance().initialize(sBillingString);
        	}
        	else if (sAction.equals("onQueryPurchases"))
        	{
        		InAppBilling.getInstance().queryPurchases();
        	}
        	else if (sAction.equals("onQueryInventory"))
        	{
        		InAppBilling.getInstance().queryInventory();
        	}
        	else if (sAction.equals("onRequestProductPurchase"))
        	{
        		log("receiveSNBRequest");
        		String sId = request.getStringParameter("sId");
        		InAppBilling.getInstance().requestProductPurchase(sId);
        	}
        	else if (sAction.equals("onConsumeProduct"))
        	{
        		String sId = request.getStringParameter("sId");
        		InAppBilling.getInstance().consumeProduct(sId);
        	}
    	}
    	catch(Exception e)
    	{
    		logE("receiveSNBRequest() " + e.getMessage());
    	}
    }
    
    // LOGGING
    
    public void log(String s)
    {
    	// Every message gets the same prefix after the log tag.
    	if (InAppBilling.DEBUG) Log.d(InAppBilling.LOG_TAG, "InAppBillingDemo: " + s);
    }
    
    public void logE(String s)
    {
    	if (InAppBilling.DEBUG) Log.e(InAppBilling.LOG_TAG, "InAppBillingDemo: " + s);
    }
}
