/*
 * Stand-in for the Facebook SDK's user profile (the sign-in service can't be had here). The current
 * profile is the user of the current token, or none without one; a change tells the live
 * ProfileTrackers.
 */
package com.facebook;

public final class Profile
{
    private static Profile current;

    private final String id;

    private Profile(String id)
    {
        this.id = id;
    }

    public static void fetchProfileForCurrentAccessToken()
    {
        AccessToken token = AccessToken.getCurrentAccessToken();
        Profile old = current;
        current = token == null ? null : new Profile(token.getUserId());
        if (old != current)
            ProfileTracker.currentProfileChanged(old, current);
    }

    @Override
    public String toString()
    {
        return "Profile{id=" + id + "}";
    }
}
