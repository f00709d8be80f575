package com.soltevel.gardenisland;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.PlayStoreBillingService;
import com.android.vending.billing.PurchaseScreen;
import com.cyrerio.snb.SNB;
import com.cyrerio.snb.SNBRequest;

import engine.GameEngine;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

// Starts the game in the Android host and plays the host's and the engine's parts in the tests.
public class TestGame
{
	public static GardenIsland_GooglePlay_SD_All_Cpp start()
	{
		// setup() takes the activity through create, start and resume, so the billing and ad setup
		// in onCreate have run.
		return Robolectric.buildActivity(GardenIsland_GooglePlay_SD_All_Cpp.class).setup().get();
	}

	// The engine's request over the bus: its namespace and sAction, then names and values.
	public static void engineRequest(String sNamespace, String sAction, String... parameters) throws JSONException
	{
		SNBRequest request = new SNBRequest(sNamespace);
		request.addParameter("sAction", sAction);
		// Parameters must come in name-value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < parameters.length; i += 2) request.addParameter(parameters[i], parameters[i + 1]);
		SNB.getInstance().receiveRequest(request);
	}

	// What the engine stand-in has logged in this test, one entry a line.
	public static String engineLog()
	{
		StringBuilder log = new StringBuilder();
		// Only entries under GameEngine.LOG_TAG count; ShadowLog.reset clears them between steps.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GameEngine.LOG_TAG)) log.append(item.msg).append('\n');
		return log.toString();
	}

	// Binds the Play Store stand-in as the billing service, and has the engine initialize billing.
	public static PlayStoreBillingService initializeBilling(Activity activity) throws JSONException
	{
		PlayStoreBillingService store = new PlayStoreBillingService(activity);
		// A bind to the Play Store's component now hands back this store as the binder.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
			new ComponentName("com.android.vending", "InAppBillingService"), store);
		engineRequest("com.cyrerio.inappbilling", "onInitialize", "sInitKey", "key");
		// The connection callback is posted to the main looper; idling the looper runs
		// onServiceConnected before this returns.
		ShadowLooper.idleMainLooper();
		return store;
	}

	// Starts the purchase screen that the activity asked for, and hands its result to the activity.
	public static void finishPurchase(GardenIsland_GooglePlay_SD_All_Cpp activity)
	{
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		// send() starts the activity that the buy intent's PendingIntent wraps.
		request.send();
		Intent screenIntent = shadowOf(activity.getApplication()).getNextStartedActivity();
		PurchaseScreen screen = Robolectric.buildActivity(PurchaseScreen.class, screenIntent).create().get();
		// Called directly, with the request code the flow was started with.
		activity.onActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}
}
