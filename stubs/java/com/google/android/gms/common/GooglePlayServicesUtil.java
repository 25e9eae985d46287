/*
 * Stand-in for Google Play Services' GooglePlayServicesUtil: the services are taken as installed
 * and up to date.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil
{
    public static int isGooglePlayServicesAvailable(Context context)
    {
        return ConnectionResult.SUCCESS;
    }
}
