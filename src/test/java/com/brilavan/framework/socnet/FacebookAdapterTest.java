/*
 * Checks the Facebook adapter of a live Magus activity by answering the login screens it starts
 * and reading two records: the game callbacks kept by NativeLibrary, and Graph requests logged
 * under the "FacebookGraph" tag. Each test starts with no access token, a reset login state in
 * FacebookSingleton and no recorded native calls. Codes that reach the game are compared as plain
 * numbers: -3 for a cancelled screen, -2 for a failed one and -1 for a logout without a session.
 * Login failures arrive on the main looper 1 ms late, so every answer is followed by a short idle.
 */
package com.brilavan.framework.socnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brilavan.magus.Magus;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nativelib.NativeLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookAdapterTest
{
    /**
     * A post as the game sends it; the feed test expects post_name, post_message and link to reach
     * Graph as name, message and link.
     */
    private static final String POST = "{\"post_name\":\"N\",\"post_message\":\"M\",\"link\":\"http://x\"}";

    private Magus activity;
    private FacebookAdapter adapter;

    @Before
    public void setUp()
    {
        // The native call record and the singleton's last login state are static and outlive an
        // activity; without the reset, a failure from an earlier test would be replayed to the
        // first login here.
        NativeLibrary.calls.clear();
        AccessToken.setCurrentAccessToken(null);
        FacebookSingleton.resetLastLoginState();
        activity = Robolectric.buildActivity(Magus.class).setup().get();
        // The adapter comes from this activity's own factory, so its screens are started on this
        // activity.
        adapter = (FacebookAdapter) activity.mNetworkFactory.createAdapter(NetworkFactory.network_type_fb);
    }

    /** The player answers the login screen the game opened last. */
    private void answerLoginScreen(int resultCode)
    {
        // getNextStartedActivityForResult removes the screen from the queue, so the next call
        // finds the screen started after it.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Every answer carries the user id "42", whatever its result code.
        shadowOf(activity).receiveResult(screen, resultCode, new Intent().putExtra("user_id", "42"));
        idle();
    }

    /** Runs what is due on the main looper, login errors included (posted 1 ms later). */
    private static void idle()
    {
        // Advancing the clock by 1 ms runs tasks posted with that delay; a plain idle would leave
        // them queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    }

    private List<Object> args(String nativeMethod)
    {
        // Flattens the arguments of every recorded call of that name, in call order: two error
        // calls with -3 and -2 give [-3, -2].
        List<Object> all = new ArrayList<Object>();
        for (NativeLibrary.Call call : NativeLibrary.named(nativeMethod))
            all.addAll(call.args);
        return all;
    }

    private String lastGraphRequest()
    {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FacebookGraph");
        // Only the newest request counts; with nothing logged, get(-1) throws.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void loginCompletesAndFetchesTheAppNode()
    {
        adapter.setAppId("111");
        assertTrue(adapter.login());
        answerLoginScreen(Activity.RESULT_OK);

        assertEquals(1, NativeLibrary.named("nativeOnLoginComplete").size());
        assertTrue(adapter.isLogged());
        // The app node is requested under the id set before login.
        assertTrue(lastGraphRequest().startsWith("GET 111 "));
    }

    @Test
    public void cancelledAndFailedLoginsReachTheGameAsMinus3AndMinus2()
    {
        adapter.login();
        answerLoginScreen(Activity.RESULT_CANCELED);
        adapter.login();
        // RESULT_FIRST_USER is neither OK nor cancel, so it counts as a failed login (-2).
        answerLoginScreen(Activity.RESULT_FIRST_USER);

        assertEquals(Arrays.asList(-3, -2), args("nativeOnLoginError"));
        assertFalse(adapter.isLogged());
    }

    @Test
    public void aFailedLoginIsReplayedToTheNextListenerUntilReset()
    {
        adapter.login();
        answerLoginScreen(Activity.RESULT_OK);
        // A logged-in post without publish permission opens a second screen to ask for it, which
        // is then failed.
        adapter.postToWall(POST);
        answerLoginScreen(Activity.RESULT_FIRST_USER);

        // The post's listener does not reset the failure: the next login hears it without a screen.
        adapter.login();
        idle();
        // Null means the replayed failure reached the game without any screen being started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList(-2), args("nativeOnPostToWallError"));
        assertEquals(Arrays.asList(-2), args("nativeOnLoginError"));

        // The adapter's listener reset it: the login after opens the screen again.
        adapter.login();
        answerLoginScreen(Activity.RESULT_OK);
        assertTrue(adapter.isLogged());
    }

    @Test
    public void logoutEndsTheSessionAndFailsWithoutOne()
    {
        adapter.login();
        answerLoginScreen(Activity.RESULT_OK);
        adapter.logout();
        assertFalse(adapter.isLogged());
        // This second logout finds no session, so it reports -1 and does not complete.
        adapter.logout();

        assertEquals(1, NativeLibrary.named("nativeOnLogoutComplete").size());
        assertEquals(Arrays.asList(-1), args("nativeOnLogoutError"));
        // Logouts never reach the game as login callbacks: the one completion comes from the login
        // at the start.
        assertEquals(1, NativeLibrary.named("nativeOnLoginComplete").size());
        assertTrue(NativeLibrary.named("nativeOnLoginError").isEmpty());
    }

    @Test
    public void changingTheAppIdLogsTheOldSessionOut()
    {
        adapter.login();
        answerLoginScreen(Activity.RESULT_OK);

        // Nothing stored yet: the first id keeps the session.
        adapter.setAppId("111");
        assertTrue(adapter.isLogged());
        assertEquals("111", activity.getSharedPrefs().getString("fb_app_id", ""));
        assertEquals("111", FacebookSdk.getApplicationId());

        // "222" differs from the stored "111", so the session ends, and both the preference and
        // the SDK id follow the new value.
        adapter.setAppId("222");
        assertFalse(adapter.isLogged());
        assertEquals("222", activity.getSharedPrefs().getString("fb_app_id", ""));
        assertEquals("222", FacebookSdk.getApplicationId());
    }

    @Test
    public void postToWallWithPublishPermissionPostsToTheFeed()
    {
        // A token that already holds publish_actions lets the post go straight to Graph, with no
        // screen.
        AccessToken.setCurrentAccessToken(new AccessToken("T", "111", "42", Arrays.asList("publish_actions")));
        assertTrue(adapter.postToWall(POST));
        idle();

        assertEquals(1, NativeLibrary.named("nativeOnPostToWallComplete").size());
        String post = lastGraphRequest();
        assertTrue(post, post.startsWith("POST me/feed "));
        // caption=Magus does not come from POST, so the adapter must add it.
        for (String pair : new String[] { "name=N", "message=M", "link=http://x", "caption=Magus" })
            assertTrue(post, post.contains(pair));
    }

    @Test
    public void postWithoutPermissionAsksForItFirst()
    {
        // With no session at all, the post fails at once and no screen is started.
        assertFalse(adapter.postToWall(POST));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        adapter.login();
        answerLoginScreen(Activity.RESULT_OK);
        // Logged in but without publish permission: the call returns false and opens the
        // permission screen, whose cancel reaches the game as -3.
        assertFalse(adapter.postToWall(POST));
        answerLoginScreen(Activity.RESULT_CANCELED);
        assertEquals(Arrays.asList(-3), args("nativeOnPostToWallError"));

        // Accepting the permission screen lets the waiting post complete, exactly once.
        assertFalse(adapter.postToWall(POST));
        answerLoginScreen(Activity.RESULT_OK);
        assertEquals(1, NativeLibrary.named("nativeOnPostToWallComplete").size());
        assertTrue(lastGraphRequest().startsWith("POST me/feed "));
    }
}
