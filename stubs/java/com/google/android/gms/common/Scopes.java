/*
 * Stand-in for Google Play Services' Scopes: the OAuth scope names.
 */
package com.google.android.gms.common;

public final class Scopes
{
    public static final String GAMES = "https://www.googleapis.com/auth/games";
    public static final String PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
}
