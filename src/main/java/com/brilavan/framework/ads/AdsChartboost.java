/*
 * Shows Chartboost interstitial ads through the AdsService contract. init reads the app id and
 * signature from a JSON config, starts the SDK, registers the delegate and issues the create,
 * start and resume lifecycle calls. After that, the forwarding methods keep the SDK in step with
 * the activity held in mActivity. Only the "Default" location is used. showAd either shows a
 * cached interstitial or starts caching and reports an error at once. The delegate reports
 * completion when the ad is dismissed and pre-caches an ad once the SDK reports it is initialized.
 */
package com.brilavan.framework.ads;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.brilavan.framework.BaseActivity;
import com.brilavan.framework.Logger;

import org.json.JSONObject;

///////////////////////////////////////////////////////////////////////////////////////////////////
public class AdsChartboost extends AdsService
{
    public AdsChartboost(BaseActivity activity, int type)
    {
        super(activity, type);
    }

    public boolean init(String config)
    {
        try
        {
            // A malformed config makes this constructor throw, and the catch below turns that into
            // a false return.
            JSONObject json_obj = new JSONObject(config);

            // optString returns an empty string for a missing key, so the length test covers both
            // an absent and an empty value. For example, {"app_id":"x"} passes here and then fails
            // the signature check.
            String app_id = json_obj.optString(AdsService.ADS_APP_ID_KEY);
            if (app_id == null || app_id.length() == 0)
            {
                Logger.error("[AdsChartboost] init error: no app_key");
                return false;
            }
            String app_sig = json_obj.optString(AdsService.ADS_APP_SIGNATURE);
            if (app_sig == null || app_sig.length() == 0)
            {
                Logger.error("[AdsChartboost] init error: no app_sig");
                return false;
            }

            // After these calls the SDK has seen create, start and resume in that order. Later
            // transitions arrive through onStart, onResume, onPause and onStop below.
            Chartboost.startWithAppId(mActivity, app_id, app_sig);
            Chartboost.setDelegate(delegate);
            Chartboost.onCreate(mActivity);
            Chartboost.onStart(mActivity);
            Chartboost.onResume(mActivity);
        }
        catch (Exception ex)
        {
            // Any failure, including JSON parsing or an SDK call, returns false without logging
            // "init done".
            Logger.error("[AdsChartboost] init exception: " + ex.toString());
            return false;
        }
        Logger.info("[AdsChartboost] init done");
        return true;
    }

    public void deinit()
    {
        try
        {
            // A failure is only logged, and "deinit done" is logged either way.
            Chartboost.onDestroy(mActivity);
        }
        catch (Exception ex)
        {
            Logger.error("[AdsChartboost] deinit exception: " + ex.toString());
        }
        Logger.info("[AdsChartboost] deinit done");
    }


    public void showAd()
    {
        try
        {
            // Every show, cache and check in this class uses the same "Default" location.
            if (Chartboost.hasInterstitial("Default"))
            {
                Logger.info("[AdsChartboost] show interstitial...");
                Chartboost.showInterstitial("Default");
            }
            else
            {
                // Caching does not show anything, so the caller gets error -1 right away. A later
                // showAd call is needed once the ad has been cached.
                Logger.info("[AdsChartboost] interstitial isn't ready, start caching...");
                Chartboost.cacheInterstitial("Default");
                onShowError(-1);
            }
        }
        catch (Exception ex)
        {
            Logger.error("[AdsChartboost] showAd exception: " + ex.toString());
            // Exceptions are reported with the same -1 code as a missing ad, so the caller cannot
            // tell the two apart.
            onShowError(-1);
        }
    }

    /**
     * Does nothing here, since this class only shows interstitials.
     */
    public void hideAd()
    {
    }

    public void onStart()
    {
        Logger.info("[AdsChartboost] onStart");
        Chartboost.onStart(mActivity);
    }

    public void onResume()
    {
        Logger.info("[AdsChartboost] onResume");
        Chartboost.onResume(mActivity);
    }

    public void onPause()
    {
        Logger.info("[AdsChartboost] onPause");
        Chartboost.onPause(mActivity);
    }

    public void onStop()
    {
        Logger.info("[AdsChartboost] onStop");
        Chartboost.onStop(mActivity);
    }

    /**
     * Passes on the SDK's answer so the caller can tell whether the back press was used by an open
     * ad.
     */
    public boolean onBackPressed()
    {
        return Chartboost.onBackPressed();
    }

    /**
     * As a field initializer, this is built during construction, so it is already non-null when
     * init passes it to setDelegate. Its callbacks reach the enclosing service's onShowComplete.
     */
    private ChartboostDelegate delegate = new ChartboostDelegate()
    {
        // Returning true never blocks the SDK from requesting an interstitial.
        public boolean shouldRequestInterstitial(String location)
        {
            Logger.info("Should request interstitial at " + location + "?");
            return true;
        }

        // Returning true never blocks a cached interstitial from being displayed.
        public boolean shouldDisplayInterstitial(String location)
        {
            Logger.info("Should display interstitial at " + location + "?");
            return true;
        }

        public void didCacheInterstitial(String location)
        {
            Logger.info("Interstitial cached at " + location);
        }

        // Loads are only caches started by showAd, which has already reported its miss, or by
        // didInitialize, with no show asked, so a failed load is only logged.
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
        {
            Logger.error("[AdsChartboost] Interstitial failed to load at " + location + " with error: " + error.name());
        }

        // A shown interstitial completes once, when it is dismissed; close and display are only
        // logged.
        public void didDismissInterstitial(String location)
        {
            Logger.info("[AdsChartboost] Interstitial dismissed at " + location);
            onShowComplete();
        }

        public void didCloseInterstitial(String location)
        {
            Logger.info("[AdsChartboost] Interstitial closed at " + location);
        }

        public void didDisplayInterstitial(String location)
        {
            Logger.info("[AdsChartboost] Interstitial displayed at " + location);
        }

        // Caching as soon as the SDK is ready lets the first showAd find an ad instead of
        // reporting -1.
        public void didInitialize()
        {
            Logger.info("[AdsChartboost] SDK is initialized");
            try
            {
                Chartboost.cacheInterstitial("Default");
            }
            catch (Exception ex)
            {
                Logger.error("[AdsChartboost] didInitialize exception: " + ex.toString());
            }
        }
    };
}
