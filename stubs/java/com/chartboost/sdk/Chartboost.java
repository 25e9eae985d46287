/*
 * Stand-in for the Chartboost SDK (the ad network can't be had here). It keeps the session and
 * one interstitial per location: caching fills a location, showing uses its ad up, and back
 * closes the ad that shows. Answers reach the delegate later, on the main looper.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost
{
    static final String TAG = "Chartboost";

    private static ChartboostDelegate delegate;
    private static String appId;
    private static String appSignature;
    private static String lifecycleState;
    private static final Set<String> cached = new HashSet<String>();
    private static String showing;

    public static void startWithAppId(Activity activity, String id, String signature)
    {
        appId = id;
        // The signature is stored but never checked; the SDK authenticates the app id and
        // signature with its server.
        appSignature = signature;
        Log.i(TAG, "started with app id " + id);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                delegate.didInitialize();
            }
        });
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate)
    {
        delegate = chartboostDelegate;
    }

    public static void cacheInterstitial(final String location)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                if (delegate == null)
                {
                    Log.w(TAG, "no session has started; nothing cached at " + location);
                }
                else if (appId == null)
                {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
                }
                else if (delegate.shouldRequestInterstitial(location))
                {
                    cached.add(location);
                    Log.i(TAG, "interstitial cached at " + location);
                    delegate.didCacheInterstitial(location);
                }
            }
        });
    }

    public static boolean hasInterstitial(String location)
    {
        return cached.contains(location);
    }

    public static void showInterstitial(String location)
    {
        // Nothing happens unless the location was cached first, whereas the SDK loads and then
        // shows an interstitial that is not cached.
        if (cached.contains(location) && delegate.shouldDisplayInterstitial(location))
        {
            cached.remove(location);
            showing = location;
            Log.i(TAG, "interstitial shows at " + location);
            delegate.didDisplayInterstitial(location);
        }
    }

    public static boolean onBackPressed()
    {
        if (showing == null)
            return false;
        String location = showing;
        showing = null;
        Log.i(TAG, "interstitial closed at " + location);
        delegate.didDismissInterstitial(location);
        delegate.didCloseInterstitial(location);
        return true;
    }

    public static void onCreate(Activity activity)
    {
        lifecycleState = "created";
    }

    public static void onStart(Activity activity)
    {
        lifecycleState = "started";
    }

    public static void onResume(Activity activity)
    {
        lifecycleState = "resumed";
    }

    public static void onPause(Activity activity)
    {
        lifecycleState = "paused";
    }

    public static void onStop(Activity activity)
    {
        lifecycleState = "stopped";
    }

    public static void onDestroy(Activity activity)
    {
        lifecycleState = "destroyed";
    }
}
