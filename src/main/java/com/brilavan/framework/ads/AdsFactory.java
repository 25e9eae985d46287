/*
 * Creates ad services by numeric type, with at most one per type, and keeps them in mServices.
 * Activity lifecycle events and back presses then fan out to each stored service in creation
 * order. createAdapter does not initialize what it creates, so the caller must still call init on
 * the returned service.
 */
package com.brilavan.framework.ads;

import com.brilavan.framework.BaseActivity;
import com.brilavan.framework.Logger;

import java.util.ArrayList;
import java.util.List;

public class AdsFactory
{
    static final String TAG = "[AdsFactory]";

    /**
     * This is the only type createAdapter recognizes.
     */
    public static final int ads_type_chartboost = 0;

    public BaseActivity mActivity;

    List<AdsService> mServices = new ArrayList<AdsService>();

    public AdsFactory(BaseActivity activity)
    {
        mActivity = activity;
    }

    /**
     * Returns null both for a type already created and for an unknown type. Otherwise it returns
     * the new AdsService, typed as Object.
     */
    public Object createAdapter(int type)
    {
        Logger.info("[AdsFactory] createAdapter: " + type);
        for (AdsService s : mServices)
        {
            if (s.getType() == type)
            {
                Logger.error("[AdsFactory] adapter already was created: " + type);
                return null;
            }
        }

        AdsService service = null;

        // For an unknown type, service stays null, so nothing is stored.
        if (type == ads_type_chartboost)
            service = new AdsChartboost(mActivity, type);

        if (service != null)
            mServices.add(service);

        return service;
    }

    public void onStart()
    {
        Logger.info("[AdsFactory] onStart");
        for (AdsService s : mServices)
        {
            s.onStart();
        }
    }

    public void onStop()
    {
        Logger.info("[AdsFactory] onStop");
        for (AdsService s : mServices)
        {
            s.onStop();
        }
    }

    public void onPause()
    {
        Logger.info("[AdsFactory] onPause");
        for (AdsService s : mServices)
        {
            s.onPause();
        }
    }

    public void onResume()
    {
        Logger.info("[AdsFactory] onResume");
        for (AdsService s : mServices)
        {
            s.onResume();
        }
    }

    /**
     * Returns true if any service used the press. s.onBackPressed() is evaluated first in the
     * condition, so every service is still called. For example, answers of false then true give
     * true.
     */
    public boolean onBackPressed()
    {
        Logger.info("[AdsFactory] onBackPressed");
        boolean result = false;
        for (AdsService s : mServices)
        {
            if (s.onBackPressed() && result == false)
                result = true;
        }
        return result;
    }
}
