/*
 * Stand-in for the Facebook SDK's access token (the sign-in service can't be had here). A login
 * makes one; setting the current token tells the live AccessTokenTrackers.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken
{
    private static final long LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    /**
     * This is held only in memory, unlike the SDK, which also stores the current token in shared
     * preferences so that it survives a restart.
     */
    private static AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final long expiresAt;

    public AccessToken(String token, String applicationId, String userId, Collection<String> permissions)
    {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
        this.expiresAt = System.currentTimeMillis() + LIFETIME_MILLIS;
    }

    public static AccessToken getCurrentAccessToken()
    {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken)
    {
        AccessToken old = current;
        current = accessToken;
        if (old != accessToken)
            AccessTokenTracker.currentAccessTokenChanged(old, accessToken);
    }

    public String getToken()
    {
        return token;
    }

    public String getApplicationId()
    {
        return applicationId;
    }

    public String getUserId()
    {
        return userId;
    }

    public Set<String> getPermissions()
    {
        return permissions;
    }

    public boolean isExpired()
    {
        return System.currentTimeMillis() >= expiresAt;
    }
}
