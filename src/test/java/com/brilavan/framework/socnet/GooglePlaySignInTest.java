/*
 * Drives the failure handling of GooglePlayServicesSingleton by hand. A login runs one looper task
 * to start connecting, fail() then disconnects the client and reports a ConnectionResult, and
 * resolved() delivers a result for RC_RESOLVE the way the resolution screen would. The tests count
 * connect attempts from "connect:" lines under the "GoogleApiClient" log tag, read the login
 * errors the game receives, and read an int cancel flag from shared preferences that a cancelled
 * or reconnect-required sign-in sets and an adapter login clears. The last tests cover the order
 * in which the clients connect and the store of invite responses.
 */
package com.brilavan.framework.socnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.brilavan.magus.Magus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesActivityResultCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nativelib.NativeLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The sign-in rules of the Play Games singleton: resolution, cancel flag, retries. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlaySignInTest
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
        // Reading with clearing empties any request the singleton still holds before a test
        // starts.
        gps.getSocialRequest(true);
        // giving up logs the app's signing certificate: an installed app has one, the host's has none
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
            new Signature[] { new Signature("0a") };
        adapter = (GooglePlayServicesAdapter) activity.mNetworkFactory.createAdapter(NetworkFactory.network_type_gs);
    }

    void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    ConnectionResult failure(boolean resolvable)
    {
        // A resolvable failure carries this pending intent as its sign-in screen; an unresolvable
        // one carries none.
        PendingIntent screen = PendingIntent.getActivity(activity, 0, new Intent("sign_in"), PendingIntent.FLAG_IMMUTABLE);
        return new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolvable ? screen : null);
    }

    /** The connect under way ends in this failure, as the client reports it. */
    void fail(ConnectionResult result)
    {
        // The client is disconnected first, so it no longer reports being connected when the
        // failure arrives.
        gps.getGoogleApiClient().disconnect();
        gps.onConnectionFailed(result);
    }

    /** A user-started login whose connection fails. */
    void loginFails(ConnectionResult result)
    {
        assertTrue(adapter.login());
        // Only the task that starts the connect runs, so the failure arrives mid-connect and not
        // after the connect has succeeded.
        shadowOf(Looper.getMainLooper()).runOneTask();
        fail(result);
    }

    void resolved(int resultCode)
    {
        shadowOf(activity).callOnActivityResult(GooglePlayServicesSingleton.RC_RESOLVE, resultCode, null);
    }

    static List<Object> loginErrors()
    {
        List<Object> out = new ArrayList<Object>();
        for (NativeLibrary.Call call : NativeLibrary.named("nativeOnLoginError"))
            out.add(call.args.get(0));
        return out;
    }

    static int connects()
    {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleApiClient"))
            n += item.msg.startsWith("connect:") ? 1 : 0;
        return n;
    }

    int cancelFlag()
    {
        // 0 when the flag has never been written.
        return activity.getSharedPrefs().getInt("GooglePlayServicesResolutionFlag", 0);
    }

    @Test
    public void resolvedFailureConnectsAndCompletesLogin()
    {
        loginFails(failure(true));
        ShadowActivity.IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(GooglePlayServicesSingleton.RC_RESOLVE, screen.requestCode);
        // A second failure while the resolution screen is still open must not start another one:
        // the last request stays the same object.
        gps.onConnectionFailed(failure(true));
        assertSame(screen, shadowOf(activity).getLastIntentSenderRequest());
        resolved(Activity.RESULT_OK);
        idle();
        assertEquals(1, NativeLibrary.named("nativeOnLoginComplete").size());
        assertTrue(adapter.isLogged());
    }

    @Test
    public void canceledOrUnresolvableFailureReportsError()
    {
        loginFails(failure(true));
        // A cancelled resolution reaches the game as -3 and sets the cancel flag to 1.
        resolved(Activity.RESULT_CANCELED);
        assertEquals(List.of(-3), loginErrors());
        assertEquals(1, cancelFlag());
        // An unresolvable failure starts no screen and reaches the game as -1.
        loginFails(failure(false));
        assertEquals(List.of(-3, -1), loginErrors());
        assertFalse(adapter.isLogged());
    }

    @Test
    public void signInFailedRetriesTwiceThenGivesUp()
    {
        loginFails(failure(true));
        // Trace: the login made connect 1; each sign-in failure result starts another connect,
        // giving 2 and then 3, and no error reaches the game yet.
        for (int i = 0; i < 2; i++)
        {
            resolved(GamesActivityResultCodes.RESULT_SIGN_IN_FAILED);
            assertEquals(i + 2, connects());
            fail(failure(true));
        }
        assertTrue(loginErrors().isEmpty());
        // The third sign-in failure starts no connect, so the count stays at 3, and the login ends
        // in -1.
        resolved(GamesActivityResultCodes.RESULT_SIGN_IN_FAILED);
        assertEquals(3, connects());
        assertEquals(List.of(-1), loginErrors());
    }

    @Test
    public void reconnectRequiredFromScreenLogsOutAndBlocksLoginUntilAdapterLogin()
    {
        adapter.login();
        idle();
        assertTrue(adapter.showAchievments());
        // peek leaves the screen in the queue, while receiveResult answers it with the code a
        // screen returns when it needs a reconnect.
        Intent screen = shadowOf(activity).peekNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(screen, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertFalse(adapter.isLogged());
        assertFalse(gps.getGoogleApiClient().isConnected());
        assertEquals(1, cancelFlag());

        final List<Integer> got = new ArrayList<Integer>();
        // While the cancel flag is set, a direct login to the singleton refuses at once: it
        // returns false and reports -5 without connecting.
        assertFalse(gps.login(new GooglePlayServicesSingleton.LoginListener()
        {
            public void onComplete()
            {
                got.add(0);
            }

            public void onError(int error)
            {
                got.add(error);
            }
        }));
        assertEquals(List.of(-5), got);

        // An adapter login clears the flag and connects; the two completions are this one and the
        // first login.
        adapter.login();
        idle();
        assertEquals(0, cancelFlag());
        assertEquals(2, NativeLibrary.named("nativeOnLoginComplete").size());
    }

    @Test
    public void staleSignInReconnects()
    {
        adapter.login();
        idle();
        // The client is disconnected behind the singleton's back; the next login must notice this
        // and connect again instead of assuming the old session.
        gps.getGoogleApiClient().disconnect();
        adapter.login();
        idle();
        assertEquals(2, NativeLibrary.named("nativeOnLoginComplete").size());
        assertTrue(gps.isConnectedGames());
    }

    @Test
    public void loginWithoutListenerSignsIn()
    {
        // A null listener is accepted, and the connect still runs.
        assertTrue(gps.login(null));
        idle();
        assertTrue(gps.isConnectedGames());
    }

    @Test
    public void connectsGamesThenPlusThenSucceeds()
    {
        gps.startConnections();
        assertEquals(GooglePlayServicesSingleton.CLIENT_GAMES, gps.stateConnecting);
        // The connected state is set by hand in place of the client callbacks: once Games is
        // connected, Plus is next, and once both are connected the singleton counts as logged in.
        gps.stateConnected = GooglePlayServicesSingleton.CLIENT_GAMES;
        gps.connectNextClient();
        assertEquals(GooglePlayServicesSingleton.CLIENT_PLUS, gps.stateConnecting);
        gps.stateConnected = GooglePlayServicesSingleton.CLIENT_ALL;
        gps.connectNextClient();
        assertTrue(gps.isLogged());
    }

    @Test
    public void socialRequestKeepsLatestAndClearsOnRead()
    {
        // Only the latest response is kept, under invite_response; a read with false leaves it in
        // place, and a read with true clears it.
        gps.addSocialRequest("first");
        gps.addSocialRequest("second");
        Map<String, String> latest = Map.of("invite_response", "second");
        assertEquals(latest, gps.getSocialRequest(false));
        assertEquals(latest, gps.getSocialRequest(true));
        assertTrue(gps.getSocialRequest(false).isEmpty());
    }
}
