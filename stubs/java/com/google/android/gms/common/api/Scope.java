/*
 * Stand-in for Google Play Services' Scope: an OAuth scope a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Scope
{
    private final String mUri;

    public Scope(String uri)
    {
        mUri = uri;
    }

    @Override
    public String toString()
    {
        return mUri;
    }
}
