/*
 * Defines the base for social-network adapters. Subclasses must implement login, logout and
 * isLogged, and may override the URL, wall, score, achievement and leaderboard methods, whose base
 * versions do nothing and return false. Subclasses report results through the protected on*
 * methods. Each of those logs the event and then passes it to the matching native callback. Error
 * callbacks carry an int code, such as the negative network_type_error constants below.
 */
package com.brilavan.framework.socnet;

import com.brilavan.framework.BaseActivity;
import com.brilavan.framework.Logger;

public abstract class NetworkAdapter
{	
	
	/**
	 * Error codes for the on*Error callbacks, running from -1 to -5, which are passed unchanged to
	 * native code.
	 */
	public static final int network_type_error_general_fail     = -1;
	public static final int network_type_error_socnet_error     = -2;
	public static final int network_type_error_dialog_canceled  = -3;
	public static final int network_type_error_service_unavailable = -4;
	public static final int network_type_error_login_disabled = -5;
	
	
    static String TAG = "[NetworkAdapter]";
	
    /**
     * Public and set through setAppId; this base class only stores it and never reads it.
     */
    public String mAppId;
    protected BaseActivity mActivity;    
    
    public NetworkAdapter(BaseActivity activity)
	{
	    mActivity = activity;		
	}
    
    
	public abstract boolean login();
	public abstract boolean logout();
	public abstract boolean isLogged();
	
	/**
	 * Returning false reports that the adapter did not handle the URL; a subclass overrides this
	 * to claim it.
	 */
	public boolean onOpenUrl(String url)
	{	    
	    return false;
	}
	
	public boolean postToWall(String info)
	{
	    return false;
	}
	
	public boolean sendScores(String leaderboardName, int score)
	{
	    return false;
	}
	
	public boolean showAchievments()
	{
	    return false;
	}
	
	public boolean resetAchievments()
    {
        return false;
    }
	
	
	public boolean showLeaderboard(String leaderboardName)
	{
	    return false;
	}
	
	public boolean processAchievement(String achievemet)
	{
	    return false;
	}
	
	public void setAppId(String appId)
	{
	    mAppId = appId;
	}
	
	/**
	 * Their bodies come from a loaded native library; the protected wrappers below call each one
	 * after logging.
	 */
	public native void nativeOnLoginComplete();
    public native void nativeOnLoginError(int error);

    public native void nativeOnLogoutComplete();
    public native void nativeOnLogoutError(int error);
    
    public native void nativeOnPostToWallComplete();
    public native void nativeOnPostToWallError(int error);
	
    protected void onLoginComplete()
    {
        Logger.info(TAG + " onLoginComplete");
        nativeOnLoginComplete();
    }
    
    /**
     * Logs at error level before forwarding, so a login failure coded -3 (dialog canceled) shows
     * in the log as "onLoginError: -3".
     */
    protected void onLoginError(int error)
    {
        Logger.error(TAG + " onLoginError: " + error);
        nativeOnLoginError(error);
    }
    
    protected void onLogoutComplete()
    {
        Logger.info(TAG + " onLogoutComplete");
        nativeOnLogoutComplete();
    }
    
    protected void onLogoutError(int error)
    {
        Logger.error(TAG + " onLogoutError: " + error);
        nativeOnLogoutError(error);
    }
    
    protected void onPostToWallComplete()
    {
        Logger.info(TAG + " onPostToWallComplete");
        nativeOnPostToWallComplete();
    }
    
    protected void onPostToWallError(int error)
    {
        Logger.error(TAG + " onPostToWallError: " + error);
        nativeOnPostToWallError(error);
    }
    
}
