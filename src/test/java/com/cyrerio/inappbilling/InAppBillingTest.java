/*
 * Tests the billing plug-in end to end over the bus. Each test sends engine requests to the
 * plug-in's namespace, with an in-memory store bound as the billing service, and feeds the store's
 * purchase screen result back to the activity. It then checks the lines the engine logged. The
 * store sells only after setPaid(true); otherwise its screen cancels.
 */
package com.cyrerio.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.vending.billing.PlayStoreBillingService;
import com.soltevel.gardenisland.GardenIsland_GooglePlay_SD_All_Cpp;
import com.soltevel.gardenisland.TestGame;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest
{
	private GardenIsland_GooglePlay_SD_All_Cpp activity;
	private PlayStoreBillingService store;

	@Before
	public void startAndInitialize() throws JSONException
	{
		activity = TestGame.start();
		store = TestGame.initializeBilling(activity);
		// Clears the setup's onIsInitialized line, so each test's engine log starts empty.
		ShadowLog.reset();
	}

	private void buy(String sku) throws JSONException
	{
		// Goes through the real flow. With an unpaid store the screen cancels and nothing is
		// owned.
		TestGame.engineRequest(InAppBilling.NAMESPACE, "onRequestProductPurchase", "sId", sku);
		TestGame.finishPurchase(activity);
	}

	@Test
	public void paidPurchaseReachesTheEngine() throws JSONException
	{
		store.setPaid(true);
		TestGame.engineRequest(InAppBilling.NAMESPACE, "onRequestProductPurchase", "sId", "gems");
		// The plug-in is expected to start its purchase flow with request code 10001.
		assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		TestGame.finishPurchase(activity);

		// A successful purchase sends exactly one line, naming the same SKU.
		assertEquals("request com.cyrerio.inappbilling {\"sAction\":\"onReceiveProductPurchase\",\"sId\":\"gems\"}\n", TestGame.engineLog());
	}

	@Test
	public void unpaidPurchaseSendsNothing() throws JSONException
	{
		buy("gems");

		// A cancel sends nothing, and the inventory then reports no items.
		assertEquals("", TestGame.engineLog());
		TestGame.engineRequest(InAppBilling.NAMESPACE, "onQueryInventory");
		assertTrue(TestGame.engineLog().contains("\"nSize\":0"));
	}

	@Test
	public void queryPurchasesSendsEachPurchasesFields() throws JSONException
	{
		store.setPaid(true);
		buy("gems");
		ShadowLog.reset();

		TestGame.engineRequest(InAppBilling.NAMESPACE, "onQueryPurchases");
		String log = TestGame.engineLog();
		// Each purchase's fields carry its index as a prefix, here 0_. "order.1" is the store's
		// first order. The purchase time varies, so only the prefix before it is matched.
		assertTrue(log, log.startsWith("request com.cyrerio.inappbilling {\"sAction\":\"onReceivePurchases\",\"nSize\":1,"
			+ "\"0_Sku\":\"gems\",\"0_Type\":\"inapp\",\"0_OrderId\":\"order.1\",\"0_PurchaseState\":0,\"0_PurchaseTime\":"));
		// The signature and token vary per run, so they are only checked as non-empty. The payload
		// is empty because the helper sends none.
		assertTrue(log, log.matches("(?s).*\"0_Signature\":\"[^\"]+\",\"0_Token\":\"[^\"]+\",\"0_DeveloperPayload\":\"\"}\n"));
	}

	@Test
	public void queryInventorySendsTheOwnedSkus() throws JSONException
	{
		store.setPaid(true);
		buy("gems");
		buy("coins");
		ShadowLog.reset();

		TestGame.engineRequest(InAppBilling.NAMESPACE, "onQueryInventory");
		// SKUs appear in purchase order. The detail fields are empty because no product details
		// are queried.
		assertEquals("request com.cyrerio.inappbilling {\"sAction\":\"onReceiveInventory\",\"nSize\":2,"
			+ "\"0_Sku\":\"gems\",\"0_Type\":\"\",\"0_Price\":\"\",\"0_Title\":\"\",\"0_Description\":\"\","
			+ "\"1_Sku\":\"coins\",\"1_Type\":\"\",\"1_Price\":\"\",\"1_Title\":\"\",\"1_Description\":\"\"}\n", TestGame.engineLog());
	}

	@Test
	public void consumeRemovesTheProductAndOnlyAnOwnedOne() throws JSONException
	{
		store.setPaid(true);
		buy("gems");
		ShadowLog.reset();

		TestGame.engineRequest(InAppBilling.NAMESPACE, "onConsumeProduct", "sId", "gems");
		assertEquals("request com.cyrerio.inappbilling {\"sAction\":\"onReceiveProductConsumed\",\"sId\":\"gems\"}\n", TestGame.engineLog());

		ShadowLog.reset();
		// The second consume finds nothing owned, so nothing reaches the engine.
		TestGame.engineRequest(InAppBilling.NAMESPACE, "onConsumeProduct", "sId", "gems");
		assertEquals("", TestGame.engineLog());
		TestGame.engineRequest(InAppBilling.NAMESPACE, "onQueryInventory");
		assertTrue(TestGame.engineLog().contains("\"nSize\":0"));
	}
}
