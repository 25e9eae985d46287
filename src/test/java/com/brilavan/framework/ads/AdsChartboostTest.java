/*
 * Robolectric tests of the Chartboost ads service made by the activity's AdsFactory, judged by the
 * calls recorded in NativeLibrary.calls and by whether the activity finishes. setUp clears that
 * shared static list, builds the activity, creates and inits the service, then idles the main
 * looper so work posted during init is done.
 */
package com.brilavan.framework.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilavan.magus.Magus;
import com.chartboost.sdk.Chartboost;

import nativelib.NativeLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsChartboostTest
{
    static final String CONFIG = "{\"app_id\":\"id\",\"app_signature\":\"sig\"}";

    Magus activity;
    AdsService ads;

    @Before
    public void setUp()
    {
        NativeLibrary.calls.clear();
        activity = Robolectric.buildActivity(Magus.class).setup().get();
        ads = (AdsService) activity.mAdsFactory.createAdapter(AdsFactory.ads_type_chartboost);
        assertTrue(ads.init(CONFIG));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adShowsAndBackPressClosesIt()
    {
        ads.showAd();
        assertTrue(NativeLibrary.calls.isEmpty());

        // The first back press goes to the open ad, which reports completion, and the activity
        // stays; the second reaches Activity.onBackPressed and finishes it.
        activity.onBackPressed();
        assertEquals("[nativeOnShowComplete[]]", NativeLibrary.calls.toString());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showWithNothingCachedReportsErrorAndCaches()
    {
        ads.showAd();
        // Of two shows with nothing cached, exactly one error call with -1 is expected; idling
        // afterwards lets an interstitial be cached at "Default".
        ads.showAd();
        assertEquals("[nativeOnShowError[-1]]", NativeLibrary.calls.toString());

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Chartboost.hasInterstitial("Default"));
        activity.onBackPressed();
    }

    @Test
    public void initFailsOnMissingKeyOrBadJson()
    {
        assertFalse(ads.init("{\"app_signature\":\"sig\"}"));
        assertFalse(ads.init("{\"app_id\":\"id\"}"));
        assertFalse(ads.init("not json"));
    }

    @Test
    public void factoryKeepsOneServicePerKnownType()
    {
        // The factory's only Chartboost service was made in setUp, so another request for that
        // type, like one for unknown type 7, gives null.
        assertNull(activity.mAdsFactory.createAdapter(AdsFactory.ads_type_chartboost));
        assertNull(activity.mAdsFactory.createAdapter(7));
    }
}
