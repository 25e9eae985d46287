/*
 * Wraps the Facebook SDK login flow for one activity: it starts logins with read or publish
 * permissions, sends the SDK's login result to a single pending LoginListener, and reads inbound
 * launch intents for landing parameters. onCreate must run before any login, because it
 * initializes the SDK and creates the CallbackManager that onActivityResult feeds. The outcome of
 * each login is kept in the static lastLoginState, and loginImpl uses it to answer a later login
 * without opening the dialog again. onStart parses the launch URI into the static landingRequest
 * map or a stored reward command, which callers read through getSocialRequest and getTargetUrl.
 */
package com.brilavan.framework.socnet;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import bolts.AppLinks;

import com.brilavan.framework.BaseActivity;
import com.brilavan.framework.Logger;
import com.brilavan.framework.Preferences;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FacebookSingleton
{
	static private final String TAG = "[FacebookSingleton]";
	
	/** Private */
	private static final String PREF_KEY_LINKS = "links";
	/**
	 * Preference key under which onStart stores the reward/rsig command string from an incentive
	 * landing.
	 */
	private static final String PREF_KEY_COMMAND = "command";
	
    // ALL THE PERMISSIONS WE NEED
    final static List<String> listReadPermissions = new ArrayList<String>();
    private final static List<String> listPublishPermissions = new ArrayList<String>();
    private List<String> listPermissionsRead = new ArrayList<String>();
    
    /**
     * Fills the static permission lists once per class load; each list holds a single permission,
     * so each grant check below loops over one entry.
     */
    static
    {
    	listPublishPermissions.add("publish_actions");
    	listReadPermissions.add("user_friends");
    }
    /**
     * Prefix for web dialogs; dialog() appends the action name, so action "feed" gives
     * .../dialog/feed.
     */
    private static String DIALOG_BASE_URL = "https://m.facebook.com/dialog/";

    private static final String LOGIN = "oauth";
    private static final String TOKEN = "access_token";
    private static final String REDIRECT_URI = "fbconnect://success";
    
    // STATIC VARS
    private static final HashMap<String,String> landingRequest = new HashMap<String,String>();
    /**
     * Last inbound link URL seen by onStart. It is static, so it outlives any one wrapper instance
     * and lets onStart ignore a repeated launch with the same link.
     */
    private static String targetUrl = "";
    
    /**
     * Receives one outcome per login attempt; every path that calls it then nulls loginListener,
     * so the same listener is not notified twice.
     */
    static public interface LoginListener
    {
    	public void onComplete();
    	public void onCancel();
    	public void onError(int error);
    }

    enum LoginState
    {
    	SUCCESS,
    	CANCEL,
    	ERROR,
    	UNDEFINED
    }
    
    /**
     * Outcome of the most recent SDK login, static and shared by all instances. loginImpl replays
     * ERROR or CANCEL to the next listener instead of relaunching login, until resetLastLoginState
     * puts it back to UNDEFINED.
     */
    static LoginState lastLoginState = LoginState.UNDEFINED;
    static public void resetLastLoginState()
    {
    	lastLoginState = LoginState.UNDEFINED;
    }
    
    public FacebookSingleton(BaseActivity act)
    {
    	activity = act;
    }
    
    /**
     * Rebuilds the instance read list with a single entry; clearing it first keeps repeated calls
     * from login() from adding duplicates.
     */
    public void updateReadPermissions()
    {
    	listPermissionsRead.clear();
    	listPermissionsRead.add("user_friends");
    }
    
    /**
     * True only when a current, unexpired token holds every publish permission; res starts false,
     * so an empty permission list would also give false.
     */
    boolean isPublishPermissionsGranted()
    {
    	AccessToken accessToken = AccessToken.getCurrentAccessToken();
    	
    	boolean res = false;
    	
    	if (accessToken == null ||
    		accessToken.isExpired()==true)
    		return false;
    	
    	for (String p_perm : listPublishPermissions)
    	{
    		if (accessToken.getPermissions().contains(p_perm)==false)
    			return false;
    		
    		res = true;
    	}
    	
    	return res;
    }
    
    /**
     * Same test as isPublishPermissionsGranted, applied to listReadPermissions.
     */
    boolean isReadPermissionsGranted()
    {
    	AccessToken accessToken = AccessToken.getCurrentAccessToken();
    	
    	boolean res = false;
    	
    	if (accessToken == null ||
    		accessToken.isExpired()==true)
    		return false;
    	
    	for (String r_perm : listReadPermissions)
    	{
    		if (accessToken.getPermissions().contains(r_perm)==false)
    			return false;
    		
    		res = true;
    	}
    	
    	return res;
    }
    
    /**
     * Checks only that a current token exists and has not expired; its granted permissions are not
     * examined.
     */
    boolean isAccessTokenValid()
    {
    	boolean res = false;
    	
    	AccessToken accessToken = AccessToken.getCurrentAccessToken();
    	if (accessToken == null ||
    		accessToken.isExpired()==true)
    	{
    		res = false;
    	}
    	else
    	{
    		res = true;
    	}
    	
    	return res;
    }
    
    /**
     * Set to true by requestPublishPermissions and never set back to false in this class, so from
     * then on loginImpl opens a publish-permission login instead of a read one.
     */
    private boolean needPublishPermissionsAtLogin = false;
    private CallbackManager callbackManager;
    
    /**
     * Creates the CallbackManager and registers one login callback on the shared LoginManager; the
     * SDK calls that callback only after onActivityResult passes the activity result to
     * callbackManager. It also creates the profile and token trackers that onDestroy stops.
     */
    private void setUpCallbacks()
    {
    	callbackManager = CallbackManager.Factory.create();
    	
    	LoginManager loginManager = LoginManager.getInstance();
    	loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
		{
        	@Override
            public void onSuccess(LoginResult loginResult)
            {
        		// Success is recorded first; a missing or expired token then downgrades it to
        		// CANCEL below.
        		lastLoginState = LoginState.SUCCESS;
        		
        		Profile.fetchProfileForCurrentAccessToken();
        		
        		// Login that was started with publish permissions
        		if (needPublishPermissionsAtLogin)
        		{
        			// The publish and read branches run the same check: a valid token completes
        			// the login, otherwise the login counts as cancelled.
        			if (isAccessTokenValid())
        			{
        				Logger.info(TAG+" Login success");
        				if (loginListener != null)
        				{
        					loginListener.onComplete();
        					loginListener = null;
        				}
        			}
        			else
        			{
        				lastLoginState = LoginState.CANCEL;
        				Logger.info(TAG+" Login cancel: token is invalid");
        				
        				if (loginListener != null)
        				{
        					loginListener.onCancel();
        					loginListener = null;
        				}
        			}
	        	}
        		else
        		{
        			// Login that was started with read permissions
        			if (isAccessTokenValid())
        			{
        				Logger.info(TAG+" Login success");
        				if (loginListener != null)
        				{
        					loginListener.onComplete();
        					loginListener = null;
        				}
        			}
        			else
        			{
        				lastLoginState = LoginState.CANCEL;
        				Logger.info(TAG+" Login cancel: token is invalid");
        				
        				if (loginListener != null)
        				{
        					loginListener.onCancel();
        					loginListener = null;
        				}
        			}
        		}
            }

        	@Override
            public void onError(FacebookException exception)
            {
        		lastLoginState = LoginState.ERROR;
        		
        		// Drops the current token so isLogged and loginImpl treat the user as logged out
        		// after the failed login.
        		AccessToken.setCurrentAccessToken(null);
        		Logger.info(TAG+" Login error: "+exception.getLocalizedMessage());
        		if (loginListener != null)
				{
					loginListener.onError(NetworkAdapter.network_type_error_socnet_error);
					loginListener = null;
				}
            }

        	@Override
            public void onCancel()
            {
        		lastLoginState = LoginState.CANCEL;
        		
        		Logger.info(TAG+" Login cancel");
        		if (loginListener != null)
				{
					loginListener.onCancel();
					loginListener = null;
				}
            }
		});
    	
    	profileTracker = new ProfileTracker()
    	{
    	    @Override
    	    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile)
    	    {
    	        // Either profile may be null
				String old_profile = "non";
				String current_profile = "non";
    	        if (oldProfile != null)
    	        	old_profile = oldProfile.toString();
    	        
    	        if (currentProfile != null)
    	        	current_profile = currentProfile.toString();

    	        Logger.info(TAG + " onCurrentProfileChanged oldProfile=" + old_profile + " currentProfile=" + current_profile);
    	    }
    	};
    	
    	accessTokenTracker = new AccessTokenTracker()
    	{
    	    @Override
    	    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
    	    {
    	    	// Fetch Facebook Profile information when the AccessToken is updated
    	    	Profile.fetchProfileForCurrentAccessToken();
    	    }
    	};
    }
    
    /**
     * When true, login() hands off to LoginImplAsyncTask instead of logging in at once. It is read
     * and written only under lock, because that task polls it off the UI thread.
     */
    private boolean needWaitLogin = false; 
    private final Object lock = new Object();
    
    private boolean getNeedWaitLogin()
    {
    	synchronized (lock)
    	{
    		return needWaitLogin;
    	}
    }
    
    private void setNeedWaitLogin(boolean wait)
    {
    	synchronized (lock)
    	{
    		needWaitLogin = wait;
    	}
    }

    private String appID = null;
    /**
     * Returns early when the very same String reference is already stored. Otherwise it stores the
     * id and, if the id is non-null, gives it to the SDK, first logging out when changed is true
     * so a session from the previous app id is not kept. A null id is stored but never passed to
     * the SDK.
     */
    public void setAppId(String app_id, boolean changed)
    {
    	Logger.info(TAG+" setAppId: "+app_id+", changed: "+changed);
    	
    	if (appID != null && app_id == appID)
    	{
    		return;
    	}
    	
    	Logger.info(TAG+" setAppId: update app id");
    	appID = app_id;

    	if (appID != null)
    	{
    		if (changed)
    		{
    			// Log out if exist session if app id is changed

    			LoginManager loginManager = LoginManager.getInstance();
    			loginManager.logOut();
    		}
    		// Set the application id with a new value
    		FacebookSdk.setApplicationId(appID);
    	}
    }
    
    /**
     * Stores the listener and marks later logins as publish logins before opening the SDK login;
     * the result arrives through the callback registered in setUpCallbacks.
     */
    public void requestPublishPermissions(LoginListener statusCallback)
    {
    	Logger.info(TAG+" requestPublishPermissions");
    	LoginManager loginManager = LoginManager.getInstance();
    	
    	loginListener = statusCallback;
    	
        needPublishPermissionsAtLogin = true;
        loginManager.logInWithPublishPermissions(activity, listPublishPermissions);
    }
    
    /**
     * Leaves needPublishPermissionsAtLogin as it is, so the success handler takes whichever branch
     * that flag already selects.
     */
    public void requestReadPermissions(LoginListener statusCallback)
    {
    	Logger.info(TAG+" requestReadPermission");
    	LoginManager loginManager = LoginManager.getInstance();
    	loginListener = statusCallback;
    	
    	loginManager.logInWithReadPermissions(activity, listReadPermissions);
    }
    
    /** Attributes */
    private LoginListener loginListener = null;
    
	private AccessTokenTracker accessTokenTracker;
	private ProfileTracker profileTracker;
	
    /* Activity instance */
    private BaseActivity activity = null;

    /**
     * Must run before login or onActivityResult: the SDK is initialized first, then setUpCallbacks
     * creates callbackManager and the trackers that onDestroy uses.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
    	
        Logger.info(TAG+" create FacebookSingleton");

    	updateReadPermissions();
        setUpCallbacks();
    }
    
    /**
     * The trackers are created in onCreate, so this call depends on onCreate having run.
     */
    public void onDestroy()
    {
    	accessTokenTracker.stopTracking();
    	profileTracker.stopTracking();
    }
    
    public void onResume()
    {
    }

    public void onPause()
    {
    }
    
    /**
     * Polls needWaitLogin once per second on a background thread for at most 60 rounds, about a
     * minute. onPostExecute then runs loginImpl on the UI thread however the wait ended, whether
     * the flag cleared, the time ran out or an exception occurred.
     */
    class LoginImplAsyncTask extends AsyncTask<Void, Void, Void>
    {

		@Override
		protected Void doInBackground(Void... params)
		{
			int loop_counter = 60;
			try
			{
				while (getNeedWaitLogin()==true)
				{
					if (loop_counter == 0)
						break;
					wait(1000);
					--loop_counter;
				}
			}
			catch(Exception e)
			{
				Logger.error(TAG+" exception on login wait task"+e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			loginImpl();
		}
    	
    }
    
    /**
     * Picks the inbound link: the App Links target URL when present, otherwise the raw intent
     * data. A link equal to the targetUrl held before this call is ignored, so the same launch
     * intent is not handled twice. Only URIs containing "facebook" are parsed, and any exception
     * is logged and swallowed.
     */
    public void onStart()
    {
    	// Saved before targetUrl is overwritten below, so the duplicate check compares against the
    	// previous call's value.
    	String lastTargetUrl = targetUrl;
    	
    	try
    	{
    		Logger.info(TAG + " activity intent: " + activity.getIntent().toString());
    		Bundle extras = activity.getIntent().getExtras();
			if (extras != null)
			{
				Logger.info(TAG + " activity intent extras: " + extras.toString());
			}
			
			// Check if we have a App Linking "target_url"	(original URL is available)
			Uri targetUri = AppLinks.getTargetUrlFromInboundIntent(activity, activity.getIntent());
			if (targetUri != null)
			{
				targetUrl = targetUri.toString();
				Logger.info(TAG + " App Link Target URL: " + targetUrl);
			}
			if (targetUri==null)
			{
				// Activity was opened by a link without App Links data
				
				targetUri = activity.getIntent().getData();
			}
			if (targetUri != null &&
				lastTargetUrl!=null &&
				targetUri.toString().equals(lastTargetUrl)==true)
			{
				// The last processed target url is from the same source
				// So reject deep linking from URL
				
				targetUri = null;
			}
			
            if (targetUri != null)
            {
            	Logger.info(TAG + " targetUri: " + targetUri);

            	String targetUriString = targetUri.toString();
            	if (targetUriString.contains("facebook")==true)
            	{
            		Logger.info(TAG + " targetUri contains identity string facebook");
            		
            		targetUrl = targetUriString;
            		
            		// The fragment is preferred over the query here, but it only serves as this
            		// null check; every parameter below is read from the query string.
            		String query = targetUri.getFragment();
            		if (query == null)
            		{
            			query = targetUri.getQuery();
            		}
            		if (query != null)
            		{
            			Logger.info(TAG + " targetUri query: " + query);

        				Logger.info(TAG + " targetUri query params: " + targetUri);

        				// Check Facebook Notification landing
        				String fb_source = targetUri.getQueryParameter("fb_source");
        				// A notification landing is recognised by a request_ids parameter or an
        				// fb_source containing "notification", and it replaces landingRequest with
        				// the single entry action=show_personal. Otherwise action plus sender mark
        				// a gift, and reward plus rsig mark an incentive reward.
        				if (targetUri.getQueryParameter("request_ids")==null &&
        					(fb_source==null || fb_source.contains("notification")==false))
        				{
        					// Try to handle Facebook Gift landing
        				
	    					String action = targetUri.getQueryParameter("action");
	    					String sender = targetUri.getQueryParameter("sender");
	    					if (action == null || sender == null)
	    					{
	    						// Try to handle Facebook Incentive reward
		    					String reward = targetUri.getQueryParameter("reward");
		    					String sig = targetUri.getQueryParameter("rsig");
		    					if (reward != null && sig != null)
		    					{
		    						// Builds a JSON-like object with single-quoted keys and
		    						// values; for example reward=10 and rsig=ab give { 'reward':
		    						// '10', 'rsig': 'ab' }. escapeJsonValue backslash-escapes
		    						// quotes so a value cannot end its own quoted string.
		    						String json_params = "{ '"+ "reward" + "': '" + escapeJsonValue(reward) + "', '" + "rsig" + "': '" + escapeJsonValue(sig) + "' }";
	    							Logger.info(TAG+" found reward: "+json_params);
	    							Preferences preferences = activity.getSharedPrefs();
	    							// Nothing is stored when the activity has no preferences
	    							// object.
	    							if (preferences != null)
	    								preferences.setString(PREF_KEY_COMMAND, json_params);
		    					}
		    					// else: Unknown Landing
	    					}
	    					else // Facebook Gift
	    					{
	    						// A gift landing replaces any earlier request; for example
	    						// action=gift&sender=5&item_id=7 leaves three entries, and
	    						// "request" is added only when present.
	    						landingRequest.clear();
		    					landingRequest.put("action", action);
		    					landingRequest.put("sender", sender);
		    				
		    					String request = targetUri.getQueryParameter("request");
		    					if (request != null)
		    					{
		    						landingRequest.put("request", request);
		    					}
		    				
	    						String item_id = targetUri.getQueryParameter("item_id");
	    						if (item_id != null)
	    						{
	    							landingRequest.put("item_id", item_id);
	    						}
	    					}
	    				}
        				else // Facebook Notification
        				{
        					landingRequest.clear();
        					Logger.info(TAG + " targetUri request_ids is presents");
    						landingRequest.put("action", "show_personal");
    					}
            		}

        			Logger.info(TAG + " landingRequest size: " + landingRequest.size());
        		}
            }

            if ((activity.getIntent().getAction() != null) && (activity.getIntent().getAction().startsWith("com.facebook.application"))) {
            }
    	}
    	catch (Exception e)
        {
			Logger.error(TAG + " onStart exception: " + e.getMessage());
		}
    }

    public void onStop()
    {
    	Logger.info(TAG + " onStop");
    }

    private static String escapeJsonValue(String value)
    {
    	StringBuilder sb = new StringBuilder(value.length());
    	for (char c : value.toCharArray())
    	{
    		if (c == '\\' || c == '\'' || c == '"')
    			sb.append('\\').append(c);
    		else if (c < 0x20)
    			sb.append(String.format("\\u%04x", (int) c));
    		else
    			sb.append(c);
    	}
    	return sb.toString();
    }

    native void nativeFBinPrefs();
    native void nativeResetLastNetwork();
    native void nativeRegisterExternLaunchNetworkFb();

    /**
     * Every activity result must pass through here for the SDK login callback to fire; fbres tells
     * whether the CallbackManager handled the request code.
     */
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data)
    {
    	Logger.info(TAG + " onActivityResult...");

    	boolean fbres = callbackManager.onActivityResult(requestCode, resultCode, data);

    	if (data != null)
                Logger.info(TAG + " onActivityResult fbres:" + fbres + " resultCode: " + resultCode + " data: " + data.toString());
        else
                Logger.info(TAG + " onActivityResult fbres:" + fbres + " resultCode: " + resultCode + " data: null");
    }
    
    public void onSaveInstanceState(Bundle outState)
    {
    	Logger.info(TAG + " onSaveInstanceState");
    }
    
    /**
     * Refreshes the read list and stores the listener, replacing any pending one without notifying
     * it. It then either logs in now or, while needWaitLogin is set, hands off to
     * LoginImplAsyncTask.
     */
    public void login(LoginListener listener)
    {
    	Logger.info(TAG+" begin login...");

		updateReadPermissions();

    	loginListener = listener;
    	
    	if (getNeedWaitLogin()==true)
    	{
    		Logger.info(TAG + " wait login...");
    		new LoginImplAsyncTask().execute();
    		return;
    	}
    	else
    	{
    		loginImpl();
    	}
    }
    
    public void logout()
    {
    	Logger.info(TAG+" begin logout...");
        
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logOut();
    }
    /**
     * Answers from cached state before opening any UI. Any existing token completes at once, since
     * only null is tested and expiry is not. A recorded ERROR or CANCEL is replayed to the
     * listener. Only UNDEFINED, or SUCCESS with no token, launches the SDK login. With no listener
     * nothing starts.
     */
    private void loginImpl()
    {
    	if (loginListener == null)
    	{
    		Logger.info(TAG+" loginImpl... invalid listener");
    		return;
    	}

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        
        if (accessToken != null)
        {
        	Logger.info(TAG+" login... session is opened, use it");

            loginListener.onComplete();
            loginListener = null;
            return;
        }
        
        if (lastLoginState == LoginState.ERROR)
        {
        	loginListener.onError(NetworkAdapter.network_type_error_socnet_error);
            loginListener = null;
            return;
        }
        
        if (lastLoginState == LoginState.CANCEL)
        {
        	loginListener.onCancel();
            loginListener = null;
        	return;
        }
        
        LoginManager loginManager = LoginManager.getInstance();

        if (needPublishPermissionsAtLogin)
        {
        	loginManager.logInWithPublishPermissions(activity, listPublishPermissions);
        }
        else
        {
        	loginManager.logInWithReadPermissions(activity, listReadPermissions);
        }

    }
	
	 /**
	  * Treats any current token as logged in, whether or not it has expired.
	  */
	 public boolean isLogged()
	{
		return AccessToken.getCurrentAccessToken() != null;
	}
        
    /**
     * Returns a shallow copy so callers cannot change the shared static map; with doClear the
     * landing is consumed, so the next call returns an empty map.
     */
    public HashMap<String,String> getSocialRequest(boolean doClear)
    {
    	HashMap<String, String> tmp = (HashMap<String, String>) landingRequest.clone();
    	if (doClear)
    		landingRequest.clear();
    	return tmp;
    }
    
    public String getTargetUrl()
    {
    	return targetUrl;
    }
    
	public static String encodeUrl(Bundle parameters)
	{
	    if (parameters == null)
	    {
	        return "";
	    }

	    StringBuilder sb = new StringBuilder();
	    boolean first = true;
	    for (String key : parameters.keySet())
	    {
	        Object parameter = parameters.get(key);
	        if (parameter instanceof String)
	        {
	            if (first)
	            {
	                first = false;
	            }
	            else
	            {
	                sb.append("&");
	            }
	            try
	            {
					sb.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(parameters.getString(key), "UTF-8"));
				}
				catch (UnsupportedEncodingException e)
				{
					Logger.error(TAG+" UnsupportedEncodingException: "+e.toString());
	    		}
	        }
	    }
	    return sb.toString();
	}
	
    /**
     * Builds a mobile web dialog URL from the current token and shows it. With no token it logs
     * and returns without calling either listener. It writes into the caller's Bundle, adding
     * display, redirect_uri, the access token, and client_id for the oauth action or app_id for
     * any other action.
     */
    public void dialog(String action, Bundle parameters, final DialogInterface.OnCancelListener cancelListener, final WebDialog.OnCompleteListener completeListener)
    { 
    	AccessToken accessToken = AccessToken.getCurrentAccessToken(); 
                
        if (accessToken == null)
        {
			Logger.error(TAG+" dialog getActiveSession() is null!");
			return;
	   	}
                 
        String endpoint = DIALOG_BASE_URL + action;
              
        parameters.putString("display", "touch");
        parameters.putString("redirect_uri", REDIRECT_URI);
          
        if (action.equals(LOGIN))
        {
            parameters.putString("type", "user_agent");
            parameters.putString("client_id", accessToken.getUserId());
        }
		else
        {
			parameters.putString("app_id", accessToken.getApplicationId());
        }
                        
       	parameters.putString(TOKEN, accessToken.getToken());

        String url = endpoint + "?" + encodeUrl(parameters);
                
        // Logs only the endpoint, not the full URL, which carries the access token.
        Logger.debug(TAG+" dialog: url "+endpoint);
		WebDialog dialog = new WebDialog(activity, url);
		dialog.setOnCompleteListener(completeListener);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
    }
    
    /**
     * Returns on a null or empty id; otherwise it only logs.
     */
    static public void trackInstall(BaseActivity context, String id)
    {
    	if (id == null || id.length() == 0)
    	{
    		return;
    	}
    	
		Logger.info(TAG + " trackInstall with appId: " + id+" does not implemented ");
    }
}
