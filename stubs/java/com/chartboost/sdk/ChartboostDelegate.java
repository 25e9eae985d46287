/*
 * Stand-in for the Chartboost SDK's delegate (the ad network can't be had here): every callback
 * has a body; the should... ones answer true.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate
{
    public boolean shouldRequestInterstitial(String location)
    {
        return true;
    }

    public boolean shouldDisplayInterstitial(String location)
    {
        return true;
    }

    public void didCacheInterstitial(String location)
    {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
    {
    }

    public void didDismissInterstitial(String location)
    {
    }

    public void didCloseInterstitial(String location)
    {
    }

    public void didDisplayInterstitial(String location)
    {
    }

    public void didInitialize()
    {
    }
}
