// Stand-in for the Chartboost SDK's error types, which come with the ad service and aren't rebuilt here.
package com.chartboost.sdk.Model;

public class CBError
{
	// Why an ad could not be loaded.
	public enum CBImpressionError
	{
		/**
		 * Only value here; Chartboost defines many more.
		 */
		NO_AD_FOUND
	}

	// Why a click could not be recorded.
	public enum CBClickError
	{
	}
}
