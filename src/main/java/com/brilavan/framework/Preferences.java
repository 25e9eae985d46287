/*
 * Reads and writes int and string values in the activity's private SharedPreferences file. init
 * has to run before any get or set, because mPrefs is null until it does; BaseActivity.onCreate
 * calls it right after construction.
 */
package com.brilavan.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's SharedPreferences, named by BaseActivity.getPreferencesName(). Each set is written at
 * once.
 */
public class Preferences
{
    private BaseActivity mActivity;
    private SharedPreferences mPrefs;

    public Preferences(BaseActivity activity)
    {
        mActivity = activity;
    }

    public void init()
    {
        mPrefs = mActivity.getSharedPreferences(mActivity.getPreferencesName(), Context.MODE_PRIVATE);
        Logger.info("[Preferences] init: " + mActivity.getPreferencesName());
    }

    public int getInt(String key, int defValue)
    {
        return mPrefs.getInt(key, defValue);
    }

    public void setInt(String key, int value)
    {
        // commit writes before returning, so the value is stored by the time the call is back.
        mPrefs.edit().putInt(key, value).commit();
    }

    public String getString(String key, String defValue)
    {
        return mPrefs.getString(key, defValue);
    }

    public void setString(String key, String value)
    {
        mPrefs.edit().putString(key, value).commit();
    }
}
