/*
 * Stand-in for the Facebook SDK's entry point (the Facebook SDK is a sign-in service that can't be
 * had here). It keeps the application id that logins put into their tokens.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk
{
    static final String TAG = "FacebookSdk";

    private static String applicationId;

    public static void sdkInitialize(Context context)
    {
        Log.i(TAG, "initialized for " + context.getPackageName());
    }

    public static void setApplicationId(String id)
    {
        applicationId = id;
        Log.i(TAG, "application id " + id);
    }

    public static String getApplicationId()
    {
        return applicationId;
    }
}
