/*
 * Connects the Chartboost ad SDK to the shared message bus. init starts the SDK with the app ID
 * and signature fixed in this class and installs a delegate. The delegate turns each SDK callback
 * into a bus request under "com.cyrerio.macha" carrying the event name, location and error text.
 * Static methods act on the single instance: onInitialize starts caching at the "Default"
 * location, the show methods display ads there, and onHasRewardedVideo reports availability over
 * the bus. Only onInitialize and onLoadMoreApps check that init has run first, and
 * onLoadInterstitial alternates between ad kinds using the shared nextAdIsRewarded flag.
 */
package com.cyrerio.macha.android;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.cyrerio.snb.SNB;
import com.cyrerio.snb.SNBRequest;

public class MACHA 
{	
	/**
	 * While false, log and logE print nothing, including the warning from isInitialized.
	 */
	private static final boolean DEBUG = false;
	public static final String LOG_TAG = "MACHA-JAVA";
	/**
	 * Set only by init; read through isInitialized as a guard in onInitialize and onLoadMoreApps.
	 */
	private boolean initialized = false;
	
    //CHANGE THESE VALUES TO CONFIGURE MACHA TO WORK WITH YOUR APP
    //GET THEM FROM THE CHARTBOOST CONTROL PANEL

    private static final String sAppId = "YOUR_CHARTBOOST_APP_ID";
    /**
     * These constants, not the parameters of onInitialize, are what startWithAppId receives.
     */
    private static final String sAppSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";

    /**
     * Starts true so that the first onLoadInterstitial tries a rewarded video; each call then sets
     * it for the next one.
     */
    boolean nextAdIsRewarded = true;

    /****SINGLETON BOILERPLATE CODE****/

    private static MACHA instance=null;

    private MACHA()
    { }

    public static MACHA getInstance()
    {
        // Lazily created on first call; all static methods below read and write this one object.
        if (instance==null) instance =  new MACHA();
        return instance;
    }

    //HANDLE NORMAL ACTIVITY EVENTS

    public void init(Activity activity)
    {
        getInstance().log("MACHA.onCreate( Bundle )");

        // Must be called with the main activity before onInitialize or onLoadMoreApps, or those
        // calls do nothing beyond logging an error.
        Chartboost.startWithAppId(activity, sAppId, sAppSignature);

        // The delegate field is assigned when the instance is constructed, so it already exists
        // when this line runs.
        Chartboost.setDelegate(delegate);

        getInstance().initialized = true;
    }

    /**** HANDLE CHARTBOOST RESPONSES ****/

    // Class for responding to Chartboost delegate calls.
    private ChartboostDelegate delegate = new ChartboostDelegate()
    {
        // Shared path for most callbacks: an empty sError is left out of the log line but still
        // sent as an empty parameter, and a failure to send is only logged.
        private void notify(String sAction, String sLocation, String sError)
        {
            // sError must not be null, because length() is called on it; every caller passes
            // either "" or error.toString().
            getInstance().log("generic delegate: sAction='"+sAction+"', sLocation='"+sLocation+"'"+(sError.length()>0 ? ", sError='" + sError + "'" : ""));

            try
            {
                SNBRequest request = new SNBRequest("com.cyrerio.macha");
                request.addParameter("sAction", sAction);
                request.addParameter("sLocation", sLocation);
                request.addParameter("sError", sError);
                SNB.getInstance().sendRequest(request);
            }
            catch (Exception e)
            {
                getInstance().log(e.getMessage());
            }
        }

        @Override
        public void didCacheInPlay(String location)
        {
            // Each cache, click, close, dismiss and display callback forwards its own name and
            // location with no error text.
            notify("didCacheInPlay", location, "");
        }

        @Override
        public void didCacheInterstitial(String location)
        {
            notify("didCacheInterstitial", location, "");
        }

        @Override
        public void didCacheMoreApps(String location)
        {
            notify("didCacheMoreApps", location, "");
        }

        @Override
        public void didCacheRewardedVideo(String location)
        {
            notify("didCacheRewardedVideo", location, "");
        }

        @Override
        public void didClickInterstitial(String location)
        {
            notify("didClickInterstitial", location, "");
        }

        @Override
        public void didClickMoreApps(String location)
        {
            notify("didClickMoreApps", location, "");
        }

        @Override
        public void didClickRewardedVideo(String location)
        {
            notify("didClickRewardedVideo", location, "");
        }

        @Override
        public void didCloseInterstitial(String location)
        {
            notify("didCloseInterstitial", location, "");
        }

        @Override
        public void didCloseMoreApps(String location)
        {
            notify("didCloseMoreApps", location, "");
        }

        @Override
        public void didCloseRewardedVideo(String location)
        {
            notify("didCloseRewardedVideo", location, "");
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward)
        {
            // Unlike the other callbacks, this one sends the reward amount as nReward and does not
            // forward the location or any error field.
            getInstance().log("didCompleteRewardedVideo");

            try
            {
                SNBRequest request = new SNBRequest("com.cyrerio.macha");
                request.addParameter("sAction", "didCompleteRewardedVideo");
                request.addParameter("nReward", reward);
                SNB.getInstance().sendRequest(request);
            }
            catch (Exception e)
            {
                getInstance().log(e.getMessage());
            }
        }

        @Override
        public void didDismissInterstitial(String location)
        {
            notify("didDismissInterstitial", location, "");
        }

        @Override
        public void didDismissMoreApps(String location)
        {
            notify("didDismissMoreApps", location, "");
        }

        @Override
        public void didDismissRewardedVideo(String location)
        {
            notify("didDismissRewardedVideo",location,"");
        }

        @Override
        public void didDisplayInterstitial(String location)
        {
            notify("didDisplayInterstitial", location, "");
        }

        @Override
        public void didDisplayMoreApps(String location)
        {
            notify("didDisplayMoreApps", location, "");
        }

        @Override
        public void didDisplayRewardedVideo(String location)
        {
            notify("didDisplayRewardedVideo", location, "");
        }

        @Override
        public void didFailToLoadInPlay(String location, CBError.CBImpressionError error)
        {
            // Each load and click failure sends the error object's toString() text as sError.
            notify("didFailToLoadInPlay", location, error.toString());
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
        {
            notify("didFailToLoadInterstitial", location, error.toString());
        }

        @Override
        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error)
        {
            notify("didFailToLoadMoreApps", location, error.toString());
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
        {
            notify("didFailToLoadRewardedVideo", location, error.toString());
        }

        @Override
        public void didFailToRecordClick(String location, CBError.CBClickError error)
        {
            notify("didFailToRecordClick", location, error.toString());
        }

        @Override
        public void didPauseClickForConfirmation()
        {
            // No location is given for this callback, so both sLocation and sError are sent empty.
            notify("didPauseClickForConfirmation", "", "");
        }
    };

    /**** HANDLE REQUESTS ****/

    public static void onInitialize(String sAppId, String sAppSignature)
    {
        // The parameters are not used; after init, this requests caching of an interstitial and a
        // rewarded video at "Default" and turns on automatic caching.
        if (getInstance().isInitialized())
        {
            getInstance().log("MACHA.onInitialize() - NOTE: parameters are ignored, because since Chartboost v5 they have to be backed into .java file");

            Chartboost.cacheInterstitial("Default");
            Chartboost.cacheRewardedVideo("Default");
            Chartboost.setAutoCacheAds(true);
        }
    }

    public static void onLoadMoreApps()
    {
        if (getInstance().isInitialized())
        {
            getInstance().log("onLoadMoreApps");

            Chartboost.showMoreApps("Default");
        }
    }

    public static void onLoadInterstitial()
    {
        // A rewarded video is tried only when one is available and the flag is set. With one
        // always available, calls go rewarded, interstitial, rewarded, and so on. With none
        // available, every call shows an interstitial and the flag stays true.
        if (Chartboost.hasRewardedVideo("Default") && getInstance().nextAdIsRewarded)
        {
            getInstance().log("onLoadInterstitial - showRewardedVideo");

            Chartboost.showRewardedVideo("Default");
            getInstance().nextAdIsRewarded = false;
        }
        else
        {
            getInstance().log("onLoadInterstitial - showInterstitial");

            Chartboost.showInterstitial("Default");
            getInstance().nextAdIsRewarded = true;
        }
    }

    /**
     * Skips both the initialized check and the alternation, and leaves nextAdIsRewarded unchanged.
     */
    public static void onLoadJustInterstitial()
    {
        getInstance().log("onLoadJustInterstitial");

        Chartboost.showInterstitial("Default");
    }

    public static void onLoadRewardedVideo()
    {
        getInstance().log("onLoadRewardedVideo");

        // Also has no initialized check, and does not test availability before showing.
        Chartboost.showRewardedVideo("Default");
    }

    public static void onHasRewardedVideo()
    {
        // The answer goes back over the bus as the hasRewardedVideo action with a boolean
        // parameter, not as a return value.
        boolean hasRewardedVideo = Chartboost.hasRewardedVideo("Default");
        getInstance().log("onHasRewardedVideo => "+hasRewardedVideo);

        try
        {
            SNBRequest request = new SNBRequest("com.cyrerio.macha");
            request.addParameter("sAction", "hasRewardedVideo");
            request.addParameter("bHasRewardedVideo", hasRewardedVideo);
            SNB.getInstance().sendRequest(request);
        }
        catch (Exception e)
        {
            getInstance().log(e.getMessage());
        }

    }

    public boolean isInitialized()
    {
        // Besides returning the flag, this logs the error on every failed check, so each guarded
        // call made before init leaves its own error entry when DEBUG is on.
        if (!initialized) getInstance().logE("MACHA has not been initialized, aborting action! - call MACHA.getInstance().init(this) in your Main Activity to solve this problem.");
        return initialized;
    }

    

    //LOGGING

    public void log(String s)
    {
        if (MACHA.DEBUG) Log.d(MACHA.LOG_TAG, "MACHA: " + s);
    }

    public void logE(String s)
    {
        if (MACHA.DEBUG) Log.e(MACHA.LOG_TAG, "MACHA: " + s);
    }
}
