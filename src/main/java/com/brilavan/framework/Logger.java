package com.brilavan.framework;

import android.util.Log;

/**
 * The framework's log: every line goes to android.util.Log under one tag.
 */
public class Logger
{
    static final String TAG = "Framework";

    public static void info(String message)
    {
        Log.i(TAG, message);
    }

    public static void error(String message)
    {
        Log.e(TAG, message);
    }

    public static void debug(String message)
    {
        Log.d(TAG, message);
    }
}
