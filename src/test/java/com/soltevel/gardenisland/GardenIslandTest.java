/*
 * Tests the host activity. Starting it puts a camera preview in the content view and brings up
 * billing and ads. Destroying it stops billing from answering the engine. Preview frames reach the
 * engine at the chosen preview size, and the camera is released when the surface goes.
 */
package com.soltevel.gardenisland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.cyrerio.macha.android.MACHA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class GardenIslandTest
{
	private static CameraPreview preview(GardenIsland_GooglePlay_SD_All_Cpp activity)
	{
		// The preview is the single view the activity set as its content.
		return (CameraPreview) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void startShowsThePreviewAndStartsBillingAndAds() throws Exception
	{
		GardenIsland_GooglePlay_SD_All_Cpp activity = TestGame.start();

		assertTrue(preview(activity) instanceof CameraPreview);
		assertTrue(MACHA.getInstance().isInitialized());
		TestGame.initializeBilling(activity);
		// Billing's answer to initialization is its only line in the engine log.
		assertEquals("request com.cyrerio.inappbilling {\"sAction\":\"onIsInitialized\"}\n", TestGame.engineLog());
	}

	@Test
	public void billingStopsListeningWhenDestroyed() throws Exception
	{
		ActivityController<GardenIsland_GooglePlay_SD_All_Cpp> controller = Robolectric.buildActivity(GardenIsland_GooglePlay_SD_All_Cpp.class).setup();
		controller.destroy();

		// Billing is set up after destruction, so any onIsInitialized would show that it still
		// listens.
		TestGame.initializeBilling(controller.get());
		assertFalse(TestGame.engineLog().contains("onIsInitialized"));
	}

	@Test
	public void previewFramesReachTheEngineAtTheChosenSize()
	{
		CameraPreview preview = preview(TestGame.start());

		preview.surfaceCreated(preview.mHolder);
		// A 800x480 surface leads to a 640x480 preview.
		preview.surfaceChanged(preview.mHolder, 0, 800, 480);
		// Changed again, as on rotation: no size is wider than the 640 chosen, so 640x480 stays.
		preview.surfaceChanged(preview.mHolder, 0, 480, 800);
		ShadowCamera camera = shadowOf(preview.mCamera);
		assertTrue(camera.isPreviewing());
		// At 1.5 bytes per pixel, as in the default NV21 preview format, 640*480*3/2 = 460800
		// bytes.
		camera.invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		assertEquals("camera frame 640x480, 460800 bytes\n", TestGame.engineLog());

		preview.surfaceDestroyed(preview.mHolder);
		// Destroying the surface releases the camera.
		assertTrue(camera.isReleased());
	}
}
