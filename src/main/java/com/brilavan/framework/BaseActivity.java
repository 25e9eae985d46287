/*
 * Builds the framework's services when the activity is created and passes the activity's
 * lifecycle, result, back-press and saved-state callbacks on to them. Every later callback
 * dereferences fields set in onCreate, so none of them may run before it. Preferences comes first
 * because InAppPurchase is handed that same instance and its init calls the subclass's
 * getPreferencesName, which must therefore work before the subclass's own onCreate code runs.
 */
package com.brilavan.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilavan.framework.ads.AdsFactory;
import com.brilavan.framework.iap.InAppPurchase;
import com.brilavan.framework.iap.PaymentSystem;
import com.brilavan.framework.socnet.FacebookSingleton;
import com.brilavan.framework.socnet.GooglePlayServicesSingleton;
import com.brilavan.framework.socnet.NetworkFactory;
import com.brilavan.framework.statistics.StatisticsFactory;

/**
 * Creates the framework's parts in onCreate, keeps them where the game reads them, and hands
 * Android's events on to them.
 */
public abstract class BaseActivity extends Activity
{
    static final String TAG = "[BaseActivity]";

    /**
     * Static, so every instance of the activity shares it and each onCreate replaces it with an
     * object bound to the newest activity.
     */
    public static FacebookSingleton facebookSingleton;

    /**
     * These four stay null until onCreate; they are public so other classes, the tests among them,
     * can reach them directly.
     */
    public AdsFactory mAdsFactory;
    public StatisticsFactory mStatisticsFactory;
    public NetworkFactory mNetworkFactory;
    public InAppPurchase mInAppPurchase;

    private Preferences mPreferences;
    private GooglePlayServicesSingleton mGooglePlayServices;

    public abstract String getApplicationName();

    public abstract String getLocalizeApplicationName();

    public abstract String getPreferencesName();

    public Preferences getSharedPrefs()
    {
        return mPreferences;
    }

    public GooglePlayServicesSingleton getGooglePlayServices()
    {
        return mGooglePlayServices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.info(TAG + " onCreate: " + getApplicationName());

        mPreferences = new Preferences(this);
        mPreferences.init();

        facebookSingleton = new FacebookSingleton(this);
        facebookSingleton.onCreate(savedInstanceState);

        mGooglePlayServices = new GooglePlayServicesSingleton(this);
        mGooglePlayServices.setup(GooglePlayServicesSingleton.CLIENT_ALL);

        mAdsFactory = new AdsFactory(this);
        mStatisticsFactory = new StatisticsFactory(this);
        mNetworkFactory = new NetworkFactory(this);
        // The payment system is fixed to Google Play here; purchase results come back to it
        // through onActivityResult below.
        mInAppPurchase = new InAppPurchase(this, mPreferences, PaymentSystem.payment_system_type_google_play);
        Logger.info(TAG + " framework is set up");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        facebookSingleton.onStart();
        mAdsFactory.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        facebookSingleton.onResume();
        mAdsFactory.onResume();
    }

    @Override
    protected void onPause()
    {
        // On the way down the framework's parts stop before super is called, the reverse of
        // onStart and onResume, where super runs first.
        facebookSingleton.onPause();
        mAdsFactory.onPause();
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        facebookSingleton.onStop();
        mAdsFactory.onStop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to all three in turn and none of them can keep it from the next, so each
        // has to pick out its own request codes.
        facebookSingleton.onActivityResult(this, requestCode, resultCode, data);
        mGooglePlayServices.onActivityResult(requestCode, resultCode, data);
        mInAppPurchase.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // An ad service that takes the back press (closing its ad) keeps the activity open.
        if (!mAdsFactory.onBackPressed())
            super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        facebookSingleton.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        // Everything is torn down before super.onDestroy, while the activity is still a live
        // context.
        facebookSingleton.onDestroy();
        mGooglePlayServices.onDestroy();
        mInAppPurchase.destroy();
        super.onDestroy();
    }
}
