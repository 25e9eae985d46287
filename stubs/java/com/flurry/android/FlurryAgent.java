/*
 * Stand-in for the Flurry analytics SDK (its server can't be had here). The builder starts a
 * session under an API key; each event is logged with its parameters under that key, and an
 * event before any session is logged as dropped.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent
{
    static final String TAG = "FlurryAgent";

    private static String sessionKey;

    public static void logEvent(String eventId, Map<String, String> parameters)
    {
        if (sessionKey == null)
            Log.w(TAG, "event dropped, no session: " + eventId + " " + parameters);
        else
            Log.i(TAG, "event " + eventId + " " + parameters + " under key " + sessionKey);
    }

    public static class Builder
    {
        private boolean logEnabled;
        private boolean captureUncaughtExceptions;
        private long continueSessionMillis;

        public Builder withLogEnabled(boolean enabled)
        {
            logEnabled = enabled;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture)
        {
            captureUncaughtExceptions = capture;
            return this;
        }

        public Builder withContinueSessionMillis(long millis)
        {
            continueSessionMillis = millis;
            return this;
        }

        public void build(Context context, String apiKey)
        {
            sessionKey = apiKey;
            Log.i(TAG, "session started under key " + apiKey + " (log " + logEnabled + ", capture "
                    + captureUncaughtExceptions + ", continue " + continueSessionMillis + " ms)");
        }
    }
}
