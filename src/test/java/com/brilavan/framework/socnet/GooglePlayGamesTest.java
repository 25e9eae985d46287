/*
 * Checks the Play Games adapter of a live Magus activity, which forwards the game's calls to
 * GooglePlayServicesSingleton. Login only starts connecting; the completion callback and the
 * connected state appear after the main looper idles. What reached the Games service is read from
 * log lines under the "Games" tag, and the game callbacks from NativeLibrary. Each call that needs
 * the service returns false and sends nothing while the singleton is not connected.
 */
package com.brilavan.framework.socnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilavan.magus.Magus;

import java.util.ArrayList;
import java.util.List;

import nativelib.NativeLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The game's calls on the Play Games adapter, one job a test. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest
{
    Magus activity;
    GooglePlayServicesSingleton gps;
    GooglePlayServicesAdapter adapter;

    @Before
    public void setUp()
    {
        // The native call record is static, so it is cleared before each new activity is built.
        NativeLibrary.calls.clear();
        activity = Robolectric.buildActivity(Magus.class).setup().get();
        gps = activity.getGooglePlayServices();
        adapter = (GooglePlayServicesAdapter) activity.mNetworkFactory.createAdapter(NetworkFactory.network_type_gs);
    }

    void login()
    {
        assertTrue(adapter.login());
        // Connecting finishes on the main looper, so the idle is needed before any call that needs
        // the service.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What reached the Games service. */
    static List<String> games()
    {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Games"))
            out.add(item.msg);
        return out;
    }

    @Test
    public void loginConnectsAndCompletes()
    {
        assertTrue(adapter.login());
        // The login call only starts connecting, so nothing is complete until the looper runs.
        assertTrue(NativeLibrary.named("nativeOnLoginComplete").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, NativeLibrary.named("nativeOnLoginComplete").size());
        assertTrue(adapter.isLogged());
        // A login connects both the Games and the Plus client.
        assertTrue(gps.isConnectedGames() && gps.isConnectedPlus());
    }

    @Test
    public void scoreReachesServiceOnlyWhenConnected()
    {
        assertFalse(adapter.sendScores("board_1", 42));
        login();
        assertTrue(adapter.sendScores("board_1", 42));
        // A single line: the score sent before login never reached the service.
        assertEquals(List.of("submit score: board_1 42"), games());
    }

    @Test
    public void achievementsUnlock()
    {
        assertFalse(adapter.processAchievement("ach_1"));
        assertFalse(adapter.syncAchievements("[\"a\"]"));
        login();
        assertTrue(adapter.processAchievement("ach_1"));
        assertTrue(adapter.syncAchievements("[\"a\",\"b\"]"));
        // Text that is not JSON returns false and unlocks nothing, and the "a" sent before login
        // left no line either.
        assertFalse(adapter.syncAchievements("not json"));
        assertEquals(List.of("unlock achievement: ach_1", "unlock achievement: a", "unlock achievement: b"), games());
    }

    @Test
    public void screensStartForResultWhenConnected()
    {
        // Before login none of the four screens starts, and each call returns false.
        assertFalse(adapter.showLeaderboard("board_1"));
        assertFalse(adapter.showAchievments());
        assertFalse(gps.showSettings(adapter));
        assertFalse(gps.showLeaderboards(adapter));
        login();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(adapter.showLeaderboard("board_1"));
        ShadowActivity.IntentForResult board = shadow.getNextStartedActivityForResult();
        assertEquals(GooglePlayServicesSingleton.SHOW_LEADERBOARDS_ID, board.requestCode);
        // The single-board screen carries the board name as the leaderboard_id extra.
        assertEquals("board_1", board.intent.getStringExtra("leaderboard_id"));
        assertTrue(adapter.showAchievments());
        assertEquals(GooglePlayServicesSingleton.SHOW_ACHIEVMENTS_ID, shadow.getNextStartedActivityForResult().requestCode);
        assertTrue(gps.showSettings(adapter));
        assertEquals(GooglePlayServicesSingleton.SHOW_SETTING_ID, shadow.getNextStartedActivityForResult().requestCode);
        assertTrue(gps.showLeaderboards(adapter));
        // Showing all leaderboards uses the same request code as showing a single board.
        assertEquals(GooglePlayServicesSingleton.SHOW_LEADERBOARDS_ID, shadow.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void logoutSignsOut()
    {
        login();
        assertTrue(adapter.logout());
        assertEquals(1, NativeLibrary.named("nativeOnLogoutComplete").size());
        assertFalse(adapter.isLogged());
        assertFalse(gps.getGoogleApiClient().isConnected());
        // Logout leaves exactly one line in the Games log, the sign-out.
        assertEquals(List.of("sign out"), games());
    }
}
