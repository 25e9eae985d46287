/*
 * Main activity: it loads the native Magus library when the class loads, and supplies BaseActivity
 * with the app name, the localized name and the preferences name. It calls u.r before the base
 * onCreate runs.
 */
package com.brilavan.magus;

import android.os.Bundle;

import com.brilavan.framework.BaseActivity;
import com.zenbevio.nt.u;

public class Magus extends BaseActivity
{   
    final static private String TAG = "[Magus]";  
    
    // Loads the native 'Magus' library on application startup.
    static {
          System.loadLibrary("Magus");
    }
    
    @Override
    public String getApplicationName() 
    {
        return "Magus";
    }
    
    @Override
    public String getLocalizeApplicationName()
    {            
        return getResources().getString(R.string.app_name);
    }
    
    @Override
    public String getPreferencesName() 
    {
        return "magus_preferences";
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        u.r(this);
        super.onCreate(savedInstanceState);
    }
}
