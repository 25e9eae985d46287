/*
 * Sends analytics to Flurry. init parses a JSON string, reads the key stored under
 * STATISTICS_APP_ID_KEY and starts the Flurry agent with it for the activity. sendCustomEvent then
 * logs named events that each carry one parameter. deinit does nothing.
 */
package com.brilavan.framework.statistics;

import com.brilavan.framework.BaseActivity;
import com.brilavan.framework.Logger;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatisticsFlurry extends StatisticsService
{
    public StatisticsFlurry(BaseActivity activity,int type)
    {
        super(activity,type);
    }

    @Override
    public void init(String jsonParams)
    {       
        try
        {
            JSONObject json = new JSONObject(jsonParams);
            // optString returns an empty string rather than null when the key is absent, so the
            // length check is what catches a missing key.
            final String appKey = json.optString(STATISTICS_APP_ID_KEY);
            
            if (appKey == null || appKey.length() == 0)
            {
                Logger.error("[StatisticsFlurry] init error: no app_key");
                return;
            }
            
            // Turns on logging and uncaught-exception capture and passes the activity as context.
            new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10)
                .build(mActivity, appKey);
        }
        catch (Exception ex)
        {
            // Malformed JSON lands here, and init then continues to the final log line.
            Logger.error("[StatisticsFlurry] init exception: " + ex.toString());
        }
        
        
        // Reached after success or after a caught exception, but skipped by the missing-key
        // return.
        Logger.info("[StatisticsFlurry] init done");
    }

    @Override
    public void deinit() 
    {
        
        
    }

    @Override
    public void sendCustomEvent(String tracker, String category, String action) 
    {
        // The event name comes from tracker. Its only parameter uses category as the key and
        // action as the value.
        Map<String, String> eventParams = new HashMap<String, String>();
        
        eventParams.put(category, action);

        // Log the event with the category as its only parameter
        FlurryAgent.logEvent(tracker, eventParams);
    }

}
