/*
 * Abstract base for analytics backends. It stores the activity and an int type, which the factory
 * compares through getType to avoid duplicates.
 */
package com.brilavan.framework.statistics;

import com.brilavan.framework.BaseActivity;

public abstract class StatisticsService
{
    /**
     * The JSON key under which init implementations find the app key.
     */
    public final static String STATISTICS_APP_ID_KEY = "app_id";
    
    BaseActivity mActivity;
    int mType;    
    
    public StatisticsService(BaseActivity activity,int type)
    {
        mActivity = activity;
        mType = type;
    }
    
    public int getType()
    {
        return mType;
    }
    
    public abstract void init(String jsonParams);
    public abstract void deinit();
    public abstract void sendCustomEvent(String tracker, String category, String action);

}
