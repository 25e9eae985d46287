/*
 * Stand-in for Play Games' GameRequest: a game request, carried in a connection hint.
 */
package com.google.android.gms.games.request;

import android.os.Parcelable;

public interface GameRequest extends Parcelable
{
}
