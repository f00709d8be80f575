/*
 * Hosts the game in one activity. On creation it shows a camera preview and starts the
 * InAppBilling and MACHA singletons. It hands purchase-screen results to billing and camera frames
 * to the engine. Billing hears of destruction before the activity itself is torn down.
 */
package com.soltevel.gardenisland;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyrerio.inappbilling.InAppBilling;
import com.cyrerio.macha.android.MACHA;

import engine.GameEngine;

public class GardenIsland_GooglePlay_SD_All_Cpp extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(new CameraPreview(this, 320, 240));

		InAppBilling.getInstance().onCreate(this, savedInstanceState);
		MACHA.getInstance().init(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the results that billing doesn't claim reach the default handling.
		if (!InAppBilling.getInstance().handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy()
	{
		InAppBilling.getInstance().onDestroy();
		super.onDestroy();
	}

	// Called by CameraPreview for each preview frame: hands it to the engine.
	public static void onNewCameraFrame(byte[] data, int width, int height)
	{
		GameEngine.onCameraFrame(data, width, height);
	}
}
