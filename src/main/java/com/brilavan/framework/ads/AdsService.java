/*
 * Base for the ad services. It holds the activity and type id, declares the init, deinit, show and
 * hide operations that subclasses must provide, and gives no-op lifecycle defaults. It also sends
 * show results to native code through onShowComplete and onShowError.
 */
package com.brilavan.framework.ads;

import com.brilavan.framework.BaseActivity;
import com.brilavan.framework.Logger;

public abstract class AdsService
{
    /**
     * These are the keys read from the JSON config passed to init.
     */
    public static final String ADS_APP_ID_KEY = "app_id";       // key for chartboost
    public static final String ADS_APP_SIGNATURE = "app_signature";  // key for chartboost

    BaseActivity mActivity = null;
    /**
     * Holds -1 only until the constructor stores the real type, which AdsFactory uses to reject
     * duplicates.
     */
    int mType = -1;

    public AdsService(BaseActivity activity, int type)
    {
        mActivity = activity;
        mType = type;
    }

    public int getType()
    {
        return mType;
    }

    public abstract boolean init(String config);

    public abstract void deinit();

    public abstract void showAd();

    public abstract void hideAd();

    public void onStart()
    {

    }

    public void onStop()
    {

    }

    public void onPause()
    {

    }

    public void onResume()
    {

    }

    /**
     * By default the press is reported as not used.
     */
    public boolean onBackPressed()
    {
        return false;
    }

    /**
     * Package-private, so subclasses in this package report results through here. The native
     * methods must be bound in a loaded library, or the call throws UnsatisfiedLinkError.
     */
    void onShowComplete()
    {
        Logger.info("[AdsService] onShowComplete for: " + mType);
        nativeOnShowComplete();
    }

    void onShowError(int error)
    {
        Logger.info("[AdsService] onShowError for: " + mType + " with error: " + error);
        nativeOnShowError(error);
    }

    private native void nativeOnShowComplete();

    private native void nativeOnShowError(int error);
}
