/*
 * Stand-in for the Facebook SDK's access token tracker (the sign-in service can't be had here). A
 * tracker hears every change of the current token from its creation until stopTracking.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker
{
    private static final List<AccessTokenTracker> live = new ArrayList<AccessTokenTracker>();

    public AccessTokenTracker()
    {
        live.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking()
    {
        live.remove(this);
    }

    static void currentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
    {
        for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(live))
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
    }
}
