// Stand-in for the Chartboost SDK's delegate, which comes with the ad service and isn't rebuilt here:
// the events that the ad service reports to the app.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public interface ChartboostDelegate
{
	void didCacheInPlay(String location);
	void didCacheInterstitial(String location);
	void didCacheMoreApps(String location);
	void didCacheRewardedVideo(String location);

	void didClickInterstitial(String location);
	void didClickMoreApps(String location);
	void didClickRewardedVideo(String location);

	void didCloseInterstitial(String location);
	void didCloseMoreApps(String location);
	void didCloseRewardedVideo(String location);

	void didCompleteRewardedVideo(String location, int reward);

	void didDismissInterstitial(String location);
	void didDismissMoreApps(String location);
	void didDismissRewardedVideo(String location);

	void didDisplayInterstitial(String location);
	void didDisplayMoreApps(String location);
	void didDisplayRewardedVideo(String location);

	void didFailToLoadInPlay(String location, CBError.CBImpressionError error);
	void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);
	void didFailToLoadMoreApps(String location, CBError.CBImpressionError error);
	void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error);
	void didFailToRecordClick(String location, CBError.CBClickError error);

	void didPauseClickForConfirmation();
}
