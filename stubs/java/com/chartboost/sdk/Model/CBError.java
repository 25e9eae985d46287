/*
 * Stand-in for the Chartboost SDK's error model (the ad network can't be had here): only the
 * impression error that the stand-in reports.
 */
package com.chartboost.sdk.Model;

public class CBError
{
    public enum CBImpressionError
    {
        SESSION_NOT_STARTED
    }
}
