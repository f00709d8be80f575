/*
 * Tests the MACHA plug-in through its static engine entry points and the Chartboost SDK, checking
 * what it reports to the engine. Because MACHA is a singleton, each test first resets it by
 * reflection. startAndInitialize starts the game, which runs init, then sends the engine's
 * initialize call.
 */
package com.cyrerio.macha.android;

import static org.junit.Assert.assertEquals;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.soltevel.gardenisland.TestGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MACHATest
{
	/**
	 * Each engine log line for this namespace starts with this prefix.
	 */
	private static final String NS = "request com.cyrerio.macha ";

	// MACHA is a singleton: each test starts from a new one, not yet initialized.
	@Before
	public void newMACHA() throws Exception
	{
		// Setting the static field to null makes the next getInstance build a fresh object, so no
		// earlier test's state carries over.
		Field instance = MACHA.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static void startAndInitialize()
	{
		TestGame.start();
		MACHA.onInitialize("app id", "app signature");
	}

	// The ads the engine was told were displayed, in order.
	private static List<String> displayed()
	{
		List<String> ads = new ArrayList<String>();
		// Captures the ad name after didDisplay; for example, "didDisplayInterstitial" yields
		// "Interstitial".
		Matcher m = Pattern.compile("\"sAction\":\"didDisplay(\\w+)\"").matcher(TestGame.engineLog());
		while (m.find()) ads.add(m.group(1));
		return ads;
	}

	@Test
	public void initializeBeforeInitDoesNothing()
	{
		// Without the game started, init never ran, so these calls log nothing.
		MACHA.onInitialize("app id", "app signature");
		MACHA.onLoadMoreApps();

		assertEquals("", TestGame.engineLog());
	}

	@Test
	public void initializeCachesAnInterstitialAndARewardedVideo()
	{
		startAndInitialize();

		// An empty sError marks a successful cache at the "Default" location.
		assertEquals(NS + "{\"sAction\":\"didCacheInterstitial\",\"sLocation\":\"Default\",\"sError\":\"\"}\n"
			+ NS + "{\"sAction\":\"didCacheRewardedVideo\",\"sLocation\":\"Default\",\"sError\":\"\"}\n", TestGame.engineLog());
	}

	@Test
	public void loadCallsShowTheirAds()
	{
		startAndInitialize();

		MACHA.onLoadMoreApps();
		MACHA.onLoadJustInterstitial();
		MACHA.onLoadRewardedVideo();
		assertEquals(List.of("MoreApps", "Interstitial", "RewardedVideo"), displayed());
	}

	@Test
	public void loadInterstitialAlternatesWithAReadyRewardedVideo()
	{
		startAndInitialize();

		// While a rewarded video is ready, these calls alternate, starting with the video: video,
		// interstitial, video, interstitial.
		MACHA.onLoadInterstitial();
		MACHA.onLoadInterstitial();
		MACHA.onLoadInterstitial();
		MACHA.onLoadInterstitial();
		// With auto-caching off, the video shown next is not replaced, so the following call can
		// only show an interstitial.
		Chartboost.setAutoCacheAds(false);
		MACHA.onLoadRewardedVideo();
		MACHA.onLoadInterstitial();
		assertEquals(List.of("RewardedVideo", "Interstitial", "RewardedVideo", "Interstitial", "RewardedVideo", "Interstitial"), displayed());
	}

	@Test
	public void hasRewardedVideoTellsWhetherOneIsReady()
	{
		startAndInitialize();
		Chartboost.setAutoCacheAds(false);

		ShadowLog.reset();
		MACHA.onHasRewardedVideo();
		// Initialization cached a video, so one is ready.
		assertEquals(NS + "{\"sAction\":\"hasRewardedVideo\",\"bHasRewardedVideo\":true}\n", TestGame.engineLog());

		// Showing the cached video leaves none, because auto-caching is off.
		MACHA.onLoadRewardedVideo();
		ShadowLog.reset();
		MACHA.onHasRewardedVideo();
		assertEquals(NS + "{\"sAction\":\"hasRewardedVideo\",\"bHasRewardedVideo\":false}\n", TestGame.engineLog());
	}

	@Test
	public void adEventsReachTheEngine() throws Exception
	{
		TestGame.start();
		// Reads the private delegate, so the test can fire ad callbacks directly, as the SDK
		// would.
		Field field = MACHA.class.getDeclaredField("delegate");
		field.setAccessible(true);
		ChartboostDelegate delegate = (ChartboostDelegate) field.get(MACHA.getInstance());

		delegate.didCompleteRewardedVideo("Default", 25);
		delegate.didFailToLoadInterstitial("Default", CBError.CBImpressionError.NO_AD_FOUND);
		// The reward amount arrives as nReward, and the error as its enum name.
		assertEquals(NS + "{\"sAction\":\"didCompleteRewardedVideo\",\"nReward\":25}\n"
			+ NS + "{\"sAction\":\"didFailToLoadInterstitial\",\"sLocation\":\"Default\",\"sError\":\"NO_AD_FOUND\"}\n", TestGame.engineLog());
	}
}
