/*
 * Stand-in for Play Games' Invitation: a room invite, carried in a connection hint.
 */
package com.google.android.gms.games.multiplayer;

import android.os.Parcelable;

public interface Invitation extends Parcelable
{
    String getInvitationId();
}
