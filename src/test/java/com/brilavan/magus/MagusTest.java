/*
 * Launches Magus as Android would and checks that the framework it builds is in place:
 * preferences, the Facebook and Play Games singletons, the ads, statistics and network factories,
 * and in-app purchase. Before launch, bindService for the billing component is pointed at a
 * BillingStore, so the purchase service can bind. It also checks that activity results and the
 * back key reach the parts that handle them.
 */
package com.brilavan.magus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingStore;
import com.brilavan.framework.BaseActivity;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches Magus as Android does, with the billing store reachable for bindService.
 */
@RunWith(RobolectricTestRunner.class)
public class MagusTest
{
    /** The request code under which the Play Games singleton starts its leaderboards screen. */
    static final int SHOW_LEADERBOARDS_ID = 8744;

    Magus magus;

    @Before
    public void start()
    {
        Application app = RuntimeEnvironment.getApplication();
        // Without this mapping, bindService for the billing component would find no service and
        // in-app purchase could not start.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", BillingStore.class.getName()), new BillingStore(app));
        magus = Robolectric.buildActivity(Magus.class).setup().get();
    }

    @Test
    public void startsWithTheFrameworkSetUp()
    {
        assertNotNull(magus.getSharedPrefs());
        assertNotNull(BaseActivity.facebookSingleton);
        assertNotNull(magus.getGooglePlayServices().getGoogleApiClient());
        assertNotNull(magus.mAdsFactory);
        assertNotNull(magus.mStatisticsFactory);
        assertNotNull(magus.mNetworkFactory);
        // start() succeeds because the bind set up above resolves to the BillingStore.
        assertTrue(magus.mInAppPurchase.start());
        assertEquals("Magus", magus.getLocalizeApplicationName());
    }

    @Test
    public void activityEventsReachTheParts()
    {
        // The result is for the leaderboards request code, so the activity passes it on to the
        // Play Games singleton, and a reconnect-required result there sets the cancel flag.
        magus.startActivityForResult(new Intent("leaderboards"), SHOW_LEADERBOARDS_ID);
        shadowOf(magus).receiveResult(new Intent("leaderboards"),
                GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertTrue(magus.getGooglePlayServices().getFlagLoginCancel());

        assertFalse(magus.isFinishing());
        // The back key finishes the activity.
        magus.onBackPressed();
        assertTrue(magus.isFinishing());
    }
}
