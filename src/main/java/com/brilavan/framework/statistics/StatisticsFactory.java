/*
 * Creates statistics services by type and records each one in mServices, so each type is built at
 * most once per factory.
 */
package com.brilavan.framework.statistics;

import com.brilavan.framework.BaseActivity;
import com.brilavan.framework.Logger;

import java.util.ArrayList;
import java.util.List;

public class StatisticsFactory
{
    static final String TAG = "[StatisticsFactory]";
    
    public static final int statistics_type_flurry = 0;
    
    public BaseActivity mActivity;
    
    List<StatisticsService> mServices = new ArrayList<StatisticsService>();
    
    public StatisticsFactory(BaseActivity activity)
    {
        mActivity = activity;
    }
    
    public Object createAdapter(int type)
    {
        StatisticsService service = null;
    
        Logger.info(TAG + " createAdapter: " + type);
        
        // A repeated request logs an error and returns null, because service is still null here,
        // rather than the earlier instance; a second createAdapter(0) gives null.
        for(StatisticsService service_item : mServices)
        {
            if (service_item.getType() == type)
            {
                Logger.error(TAG + " adapter already was created: " + type);
                return service;
            }
        }
        
        // Only Flurry (0) is known; any other type returns null and is not recorded.
        switch (type)
        {
            case statistics_type_flurry:
                service = new StatisticsFlurry(mActivity,type);
                mServices.add(service);
                break;
            default:
                break;
        }
        
        return service;
    }

}
