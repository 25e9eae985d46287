/*
 * Stand-in for the Facebook SDK's profile tracker (the sign-in service can't be had here). A
 * tracker hears every change of the current profile from its creation until stopTracking.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker
{
    private static final List<ProfileTracker> live = new ArrayList<ProfileTracker>();

    public ProfileTracker()
    {
        live.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking()
    {
        live.remove(this);
    }

    static void currentProfileChanged(Profile oldProfile, Profile currentProfile)
    {
        for (ProfileTracker tracker : new ArrayList<ProfileTracker>(live))
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
    }
}
