// Stand-in for the Chartboost ad service, which isn't rebuilt here. Plain, with no network: it remembers
// which ads are cached at each location, and tells the delegate: didCache* on caching, didDisplay* on showing.
// Showing uses up the cached ad; with auto-cache on, the next one is cached at once.
package com.chartboost.sdk;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class Chartboost
{
	private static final String INTERSTITIAL = "interstitial";
	private static final String REWARDED_VIDEO = "rewarded video";
	private static final String MORE_APPS = "more apps";

	private static ChartboostDelegate delegate;
	private static boolean autoCacheAds = false;
	// "kind@location" of each cached ad
	private static final Set<String> cached = new HashSet<String>();

	/**
	 * Does nothing, unlike Chartboost, which starts its SDK here.
	 */
	public static void startWithAppId(Activity activity, String appId, String appSignature)
	{
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate)
	{
		delegate = chartboostDelegate;
	}

	public static void setAutoCacheAds(boolean autoCache)
	{
		autoCacheAds = autoCache;
	}

	public static void cacheInterstitial(String location)
	{
		cache(INTERSTITIAL, location);
	}

	public static void cacheRewardedVideo(String location)
	{
		cache(REWARDED_VIDEO, location);
	}

	public static boolean hasRewardedVideo(String location)
	{
		return cached.contains(REWARDED_VIDEO + "@" + location);
	}

	public static void showInterstitial(String location)
	{
		show(INTERSTITIAL, location);
	}

	public static void showRewardedVideo(String location)
	{
		show(REWARDED_VIDEO, location);
	}

	public static void showMoreApps(String location)
	{
		show(MORE_APPS, location);
	}

	private static void cache(String kind, String location)
	{
		// Never fails, unlike Chartboost, which can report didFailToLoad instead.
		cached.add(kind + "@" + location);
		if (delegate == null) return;
		if (kind.equals(INTERSTITIAL)) delegate.didCacheInterstitial(location);
		else if (kind.equals(REWARDED_VIDEO)) delegate.didCacheRewardedVideo(location);
		else delegate.didCacheMoreApps(location);
	}

	private static void show(String kind, String location)
	{
		cached.remove(kind + "@" + location);
		if (delegate != null)
		{
			if (kind.equals(INTERSTITIAL)) delegate.didDisplayInterstitial(location);
			else if (kind.equals(REWARDED_VIDEO)) delegate.didDisplayRewardedVideo(location);
			else delegate.didDisplayMoreApps(location);
		}
		if (autoCacheAds) cache(kind, location);
	}
}
