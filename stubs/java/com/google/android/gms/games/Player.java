/*
 * Stand-in for Play Games' Player: the signed-in player, as Games.Players.getCurrentPlayer gives it.
 */
package com.google.android.gms.games;

public interface Player
{
}
