/*
 * Stand-in for Play Games' Games entry point. What reaches the service (unlocks, scores, sign-out)
 * is logged under the tag "Games"; the screens are intents naming the screen. Every call that takes
 * a client needs it connected, else it throws IllegalStateException.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.request.GameRequest;

import java.util.ArrayList;

public final class Games
{
    static final String TAG = "Games";
    static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    static final String ACTION_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
    static final String ACTION_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    static final String ACTION_SETTINGS = "com.google.android.gms.games.SHOW_SETTINGS";
    static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
    static final String KEY_REQUESTS = "requests";
    static final int MAX_PAYLOAD_SIZE = 2048;

    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope(Scopes.GAMES);

    public static final class Players
    {
        public static Player getCurrentPlayer(GoogleApiClient client)
        {
            checkConnected(client);
            return new Player()
            {
            };
        }
    }

    public static final class Achievements
    {
        public static void unlock(GoogleApiClient client, String id)
        {
            checkConnected(client);
            // Only logged, unlike Play Games, which records the unlock for the player on its
            // servers.
            Log.i(TAG, "unlock achievement: " + id);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client)
        {
            checkConnected(client);
            return new Intent(ACTION_ACHIEVEMENTS);
        }
    }

    public static final class Leaderboards
    {
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score)
        {
            checkConnected(client);
            // Only logged, so no leaderboard keeps the score, unlike Play Games, which submits it
            // to the service.
            Log.i(TAG, "submit score: " + leaderboardId + " " + score);
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client)
        {
            checkConnected(client);
            return new Intent(ACTION_ALL_LEADERBOARDS);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
        {
            checkConnected(client);
            return new Intent(ACTION_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }
    }

    public static final class Requests
    {
        public static ArrayList<GameRequest> getGameRequestsFromBundle(Bundle bundle)
        {
            ArrayList<GameRequest> requests = bundle.getParcelableArrayList(KEY_REQUESTS);
            return requests != null ? requests : new ArrayList<GameRequest>();
        }

        public static int getMaxPayloadSize(GoogleApiClient client)
        {
            checkConnected(client);
            // Fixed here, whereas Play Games reads the limit from the connected service.
            return MAX_PAYLOAD_SIZE;
        }
    }

    public static Intent getSettingsIntent(GoogleApiClient client)
    {
        checkConnected(client);
        return new Intent(ACTION_SETTINGS);
    }

    public static PendingResult<Status> signOut(GoogleApiClient client)
    {
        checkConnected(client);
        Log.i(TAG, "sign out");
        return new PendingResult<Status>(new Status());
    }

    static void checkConnected(GoogleApiClient client)
    {
        if (!client.isConnected())
            throw new IllegalStateException("client is not connected");
    }
}
