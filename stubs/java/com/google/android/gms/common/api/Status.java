/*
 * Stand-in for Google Play Services' Status: the result of a call such as Games.signOut.
 */
package com.google.android.gms.common.api;

public final class Status
{
}
