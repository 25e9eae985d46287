/*
 * Checks the static BaseActivity.facebookSingleton through Magus activities. Landing tests launch
 * Magus with a VIEW intent for a URL, then read the parsed request, which is handed out once and
 * then cleared. Dialog tests read the address loaded into the WebView that is the first child of
 * the dialog's content. A dialog is shown only while an access token is set, and it names the app
 * or the user depending on its kind. encodeUrl is checked on its own.
 */
package com.brilavan.framework.socnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brilavan.framework.BaseActivity;
import com.brilavan.magus.Magus;
import com.facebook.AccessToken;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookSingletonTest
{
    @Before
    public void setUp()
    {
        // The dialog test relies on starting with no session.
        AccessToken.setCurrentAccessToken(null);
    }

    private static ActivityController<Magus> launch(String url)
    {
        // setup() runs create, start and resume, so the launch intent is parsed before the test
        // reads anything.
        return Robolectric.buildActivity(Magus.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
    }

    private static Map<String, String> landing()
    {
        // Passing true clears the request after reading it, which is why a second read in the same
        // test comes back empty.
        return BaseActivity.facebookSingleton.getSocialRequest(true);
    }

    private static Map<String, String> map(String... pairs)
    {
        Map<String, String> map = new HashMap<String, String>();
        // Arguments alternate key and value: map("a", "b") gives {a=b}; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2)
            map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void giftLandingIsHandedOutOnce()
    {
        String url = "https://apps.facebook.com/magus/?action=gift&sender=S1&request=R1&item_id=I1";
        ActivityController<Magus> controller = launch(url);

        assertEquals(map("action", "gift", "sender", "S1", "request", "R1", "item_id", "I1"), landing());
        assertTrue(landing().isEmpty());
        // Restarting the activity does not parse the launch intent again, so the request that was
        // already read stays gone.
        controller.pause().stop().start();
        assertTrue(landing().isEmpty());
        assertEquals(url, BaseActivity.facebookSingleton.getTargetUrl());
    }

    @Test
    public void eachLandingKindIsRecognised()
    {
        launch("https://apps.facebook.com/magus/?action=gift&sender=S2");
        assertEquals(map("action", "gift", "sender", "S2"), landing());

        // A request_ids parameter, or fb_source=notification_feed, turns the landing into
        // show_personal; in the second case this replaces the gift and sender parameters.
        launch("https://apps.facebook.com/magus/?request_ids=7,8");
        assertEquals(map("action", "show_personal"), landing());
        launch("https://apps.facebook.com/magus/?fb_source=notification_feed&action=gift&sender=S3");
        assertEquals(map("action", "show_personal"), landing());

        // A reward with rsig is not a landing: it is stored as a command, a single-quoted object
        // in which the decoded apostrophe from %27 appears escaped as \'.
        Magus activity = launch("https://apps.facebook.com/magus/?reward=a%27b&rsig=R9").get();
        assertTrue(landing().isEmpty());
        assertEquals("{ 'reward': 'a\\'b', 'rsig': 'R9' }", activity.getSharedPrefs().getString("command", null));
    }

    @Test
    public void dialogShowsTheFeedPageOnlyWithASession()
    {
        Robolectric.buildActivity(Magus.class).setup();
        // An array, because the anonymous listener can only change what an effectively final local
        // points to.
        final boolean[] cancelled = { false };
        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                cancelled[0] = true;
            }
        };
        Bundle params = new Bundle();
        params.putString("link", "http://x");

        BaseActivity.facebookSingleton.dialog("feed", params, onCancel, null);
        // Without a token no dialog is created at all.
        assertNull(ShadowDialog.getLatestDialog());

        AccessToken.setCurrentAccessToken(new AccessToken("T", "111", "42", Arrays.asList("user_friends")));
        BaseActivity.facebookSingleton.dialog("feed", params, onCancel, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String url = loadedUrl(dialog);
        assertTrue(url, url.startsWith("https://m.facebook.com/dialog/feed?"));
        List<String> pairs = Arrays.asList(url.split("\\?")[1].split("&"));
        assertTrue(url, pairs.containsAll(Arrays.asList("link=http%3A%2F%2Fx", "display=touch",
                "redirect_uri=fbconnect%3A%2F%2Fsuccess", "app_id=111", "access_token=T")));

        dialog.cancel();
        // The cancel listener is called through a message on the main looper, so it runs only
        // after idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
    }

    @Test
    public void oauthDialogNamesTheUserInsteadOfTheApp()
    {
        Robolectric.buildActivity(Magus.class).setup();
        AccessToken.setCurrentAccessToken(new AccessToken("T", "111", "42", Arrays.asList("user_friends")));
        BaseActivity.facebookSingleton.dialog("oauth", new Bundle(), null, null);

        String url = loadedUrl(ShadowDialog.getLatestDialog());
        List<String> pairs = Arrays.asList(url.split("\\?")[1].split("&"));
        // For oauth, client_id is the token's user id (42) and no app_id (111) is sent.
        assertTrue(url, pairs.containsAll(Arrays.asList("type=user_agent", "client_id=42")));
        assertFalse(url, url.contains("app_id="));
    }

    private static String loadedUrl(Dialog dialog)
    {
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void encodeUrlSkipsValuesThatAreNotStrings()
    {
        Bundle params = new Bundle();
        params.putString("a", "x y");
        params.putInt("n", 5);
        // The int 5 is dropped, and the space in "x y" is encoded as +.
        assertEquals("a=x+y", FacebookSingleton.encodeUrl(params));
    }
}
