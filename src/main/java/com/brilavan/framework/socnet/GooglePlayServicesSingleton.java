/*
 * Manages one Google Play Services client that can carry the Games API, the Plus API or both, and
 * drives sign-in, sign-out and the built-in Games screens for a BaseActivity. setup builds the
 * client for a bitmask of requested APIs, and login either reports an existing session or starts
 * startConnections/connectNextClient. The client's callbacks then feed onConnected,
 * onConnectionFailed and the resolution dialog, whose outcome returns through onActivityResult.
 * The requested, connected and connecting bitmasks, the persisted resolution flag and the single
 * stored listener are shared by all these steps. Each path that finishes a login reports to that
 * listener and then clears it.
 */
package com.brilavan.framework.socnet;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.brilavan.framework.BaseActivity;
import com.brilavan.framework.Logger;
import com.brilavan.framework.Preferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.plus.Plus;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

public class GooglePlayServicesSingleton
  implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	/**
	 * Bit flags for the requested APIs; they are combined with | and tested with &, so CLIENT_ALL
	 * is 0x01 | 0x02 = 0x03.
	 */
	public static final int CLIENT_NONE = 0x00;
	public static final int CLIENT_GAMES = 0x01;
	public static final int CLIENT_PLUS = 0x02;
	public static final int CLIENT_ALL = CLIENT_GAMES | CLIENT_PLUS;
	
	private static final String TAG = "[GooglePlayServicesSingleton]";
    private static final String VAL_RESOLUTION_FLAG = "GooglePlayServicesResolutionFlag";
    /**
     * Values for the resolution flag kept in Preferences under VAL_RESOLUTION_FLAG, so a cancelled
     * login stays cancelled across restarts of the app.
     */
    private static final int RESOLUTION_DEFAULT = 0x0000;
    private static final int RESOLUTION_CANCEL = 0x0001;
    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them to tell
     * the sign-in resolution, the Games screens and the invite flow apart.
     */
    static final int RC_RESOLVE = 1001;
    static final int SEND_REQUEST_CODE_INVITE_FRIEND = 10000;
    static final int SHOW_SETTING_ID = 8743;
    static final int SHOW_LEADERBOARDS_ID = 8744;
    static final int SHOW_ACHIEVMENTS_ID = 8745;

    public static final int CLIENT_INVITE_REQ_DIGIT_SIGN_SIZE = 16;
    
	private final static int request_default_lifetime = 7;
	/**
	 * Static, so every instance shares one pending social request; addSocialRequest keeps at most
	 * one entry under "invite_response".
	 */
	private static final HashMap<String, String> landingRequest = new HashMap<>();
	
    BaseActivity mActivity;
    GoogleApiClient instanceGame = null;

    /**
     * stateRequested is set by setup, stateConnected collects the APIs marked connected, and
     * stateConnecting holds the single API whose connect is in progress; connectNextClient
     * compares the first two to choose the next step.
     */
    int stateRequested = CLIENT_NONE;
    int stateConnected = CLIENT_NONE;
    int stateConnecting = CLIENT_NONE;
    
    /**
     * flagSignedIn is set only by succeedSignIn; flagUserInitiatedSignIn decides whether
     * onConnectionFailed opens a resolution dialog or fails quietly; flagExpectingActivityResult
     * blocks a second resolution while one is shown.
     */
    boolean flagSignedIn = false;
    boolean flagUserInitiatedSignIn = false;
    boolean flagExpectingActivityResult = false;
    /**
     * Retries allowed after RESULT_SIGN_IN_FAILED; with 2, the first and second such results
     * reconnect and the third reaches giveUp.
     */
    int attemptSignIn = 2;
    
    /**
     * Last failed connection result, kept so a later login can resume its resolution instead of
     * connecting from scratch.
     */
    ConnectionResult connectionResult = null;
    /**
     * Game requests read from the connection hint; null means none were read, so hasRequests is
     * true even for an empty list.
     */
    ArrayList<GameRequest> mRequests;
    
    /**
     * Adapter recorded when a Games screen or the invite flow is opened; onActivityResult drops it
     * when the screen reports RESULT_RECONNECT_REQUIRED.
     */
    NetworkAdapter mAdapter;
    String invitationId;
   
    /**
     * Callback pair for the outcome of a resolution dialog.
     */
    interface ResolutionListener {
    	void onResolution();
    	void onCanceled ();
    }
    /**
     * Wrapped listener for the login in progress; each reporting path calls it once and then sets
     * it to null so no later callback reports again.
     */
    GPSLoginListener listener;
    
    Preferences preferences;
    
    /**
     * Preferences are initialised here because checkResolution and setResolution read and write
     * them on every login; setup must still be called before any connection, since the client is
     * built there.
     */
    public GooglePlayServicesSingleton(BaseActivity mainActivity){
        mActivity = mainActivity;
        
        preferences = new Preferences(mActivity);
        preferences.init();
        
        Logger.info(TAG + " create singleton");
    }
   
    /**
     * Both checks need the client to be connected and the matching bit to be in stateConnected,
     * since one client carries both APIs.
     */
    public boolean isConnectedPlus(){
    	return instanceGame != null && instanceGame.isConnected() && (stateConnected & CLIENT_PLUS) != 0;
    }
    
    public boolean isConnectedGames(){
    	return instanceGame != null && instanceGame.isConnected() && (stateConnected & CLIENT_GAMES) != 0;
    }
    
    public GoogleApiClient getGoogleApiClient(){
    	return instanceGame;
    }

    // ---------------- social request
  	public HashMap<String, String> getSocialRequest(boolean need_clear){
  		// Returns a shallow copy, so the caller keeps the current entries even when need_clear
  		// empties the shared map right after.
  		HashMap<String, String> tmp = (HashMap<String, String>)landingRequest.clone();
  		 
  		Logger.info(TAG + " getSocialRequest called");
  		if(need_clear) landingRequest.clear();

  		return tmp;
  	}
  	
  	public void addSocialRequest(String request){
  		try{
    		Logger.info(TAG + " invite request " + request);
    		// Clearing first keeps only the newest request, so a second invite replaces the first.
    		landingRequest.clear();
    		landingRequest.put("invite_response", request);
  		}catch(UnsupportedOperationException ex){
  			Logger.error(TAG + " unable to add landing request");
  		}

  	}
  	
    /**
     * Only tells whether a connection hint delivered a request list; clearRequests resets it.
     */
    public boolean hasRequests(){
    	return mRequests != null;
    }
    
    public void clearRequests(){
    	mRequests = null;
    }
    
    
    /**
     * Client callback after a successful connect: records the API being connected, reads a Games
     * invitation and requests from the hint, and then continues with connectNextClient.
     */
    public void onConnected(Bundle connectionHint){
        Logger.info(TAG+" client is connected: "+stateConnecting);
        // Marks the API whose connect just finished; stateConnecting still holds the value set by
        // connectNextClient.
        stateConnected |= stateConnecting;
        
        boolean flag = false;

        // connectionHint is set for GAMES
        if(instanceGame != null && stateConnecting == CLIENT_GAMES && connectionHint != null){
        	Logger.info(TAG+" connection hint provided. Checking for invite.");
        	
        	// The hint may carry an invitation under the "invitation" key; only its id is cached,
        	// and startConnections or a suspended connection clears it.
        	Invitation inv = connectionHint.getParcelable("invitation");
        	
        	if(inv != null && inv.getInvitationId() != null){
        		Logger.info(TAG+" connection hint has a room invite");
        		// retrieve and cache the invitation ID
        		invitationId = inv.getInvitationId();  
        		Logger.info(TAG+" invitation ID: "+invitationId);
        	}
        	
        	// Requests are read only when Games was the API being connected and a hint came with
        	// the connection.
        	mRequests = Games.Requests.getGameRequestsFromBundle(connectionHint);
        	if (!mRequests.isEmpty()) {
        		Logger.debug("onConnected: connection hint has " + mRequests.size() +
        				" request(s)");
        	}
        }
        
        // Both APIs share one client, so one successful connect can satisfy both; with
        // stateRequested = CLIENT_ALL and Games just connected, isConnectedGames is true, PLUS is
        // added, stateConnected becomes 0x03 and connectNextClient finds nothing left and signs
        // in.
        flag = isConnectedPlus();
        if((stateRequested & CLIENT_GAMES) != 0 & flag)
        	stateConnected |= CLIENT_GAMES;
        
        flag = isConnectedGames();
        if((stateRequested & CLIENT_PLUS) != 0 & flag)
        	stateConnected |= CLIENT_PLUS;     	
        
        connectNextClient();
    }
    
    /**
     * The session is reset in full, the pending login is reported as a general failure and the
     * client is disconnected if it still reports being connected.
     */
    public void onConnectionSuspended(int cause){

        Logger.info(TAG+ " onConnectionSuspended cause: "+cause);
        connectionResult = null;
        flagSignedIn = false;
        invitationId = null;     
        stateConnected = CLIENT_NONE;
        
        if(listener != null){
        	listener.onError(NetworkAdapter.network_type_error_general_fail);
        	listener = null;
        }

        // Assumes setup has already built the client; a null client would throw here.
        if(instanceGame.isConnected()){
            instanceGame.disconnect();
            Logger.info(TAG+ " disconnect");
        }
    }
    
    /**
     * The result is kept so resolutionLogin can resume it later even when nothing is resolved now.
     */
    public void onConnectionFailed(ConnectionResult result){
        // store for later
    	connectionResult = result;
    	
    	Logger.info(TAG+ " connection is failed. Result: "+result);
        
    	if(!flagUserInitiatedSignIn){
            // This was a "silent" sign-in attempt, or a connection retry. Just bail out without resolving.
    		// If the sign-in flow was initiated by the user, we resolve; otherwise silent
    		// failures are normal.
    		// If, for example, a silent sign-in attempt fails because the user hasn't
   			// given the app permission to access the user's information yet, we shouldn't
   			// pop up a dialog window out of the blue. In this case we simply fail.
    		Logger.info(TAG+ " since user didn't initiate sign-in, failing now");
    		// A silent attempt still ends the pending login with a general failure, so a caller
    		// waiting on the listener is not left without an answer.
    		if(listener != null){
    			listener.onError(NetworkAdapter.network_type_error_general_fail);
    			listener = null;
    		}
    	}else{
            // user initiated sign-in, so resolve the result
    		Logger.info(TAG+ " since user initiated sign-in, trying to resolve problem");
    		resolveConnections();
    	}      
    }
    
    public boolean isLogged(){
    	return flagSignedIn;
    }
    
    /**
     * Only the three listed codes count as missing; any other code, including success, returns
     * true, and an exception from the check returns false.
     */
    public boolean isGooglePlayServicesAvailable(){
    	boolean res = false;
    	try{
    		int serviceState = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
    		if(serviceState == ConnectionResult.SERVICE_MISSING){
    			Logger.info(TAG + " isGooglePlayServicesAvailable not available: SERVICE_MISSING");//1
    		}else if(serviceState == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED){
    			Logger.info(TAG + " isGooglePlayServicesAvailable not available: SERVICE_VERSION_UPDATE_REQUIRED");//2
    		}else if(serviceState == ConnectionResult.SERVICE_DISABLED){
    			Logger.info(TAG + " isGooglePlayServicesAvailable not available: SERVICE_DISABLED");//3
    		}else{
    			Logger.info(TAG + " isGooglePlayServicesAvailable result: " + serviceState);
    			res = true;   			
    		}
    	}catch(Exception ex){
    		Logger.info(TAG + " isGooglePlayServicesAvailable exception: "+ex.getMessage());
    	}
    	return res;
    }

 // ---------------login
    public boolean login(LoginListener listener){
       // Returns true when already signed in or when an async sign-in was started; completion of
       // the latter arrives only through the listener.
       boolean res = false;
       
       Logger.info(TAG+ " begin login...");
       try{       
    	  // The wrapper is stored first so callbacks from the async flow reach the caller; with no
    	  // listener none is stored. Every reporting path clears it, so the listener is called at
    	  // most once.
    	  this.listener = listener != null ? new GPSLoginListener(listener) : null;
    	  
    	  // The early branches report to the caller's own listener and then drop the stored
    	  // wrapper, so it is never called a second time.
    	  if(!isGooglePlayServicesAvailable()){
    		  Logger.error(TAG+ " Google Play Services is not available");
    		  if(listener != null) {
    			  listener.onError(NetworkAdapter.network_type_error_service_unavailable);
    			  this.listener = null;
    		  }
    		  
    	  }else if(isAuthorized()){
    		  if(listener != null) {
    			  listener.onComplete();
    			  this.listener = null;
    		  }
    		  res = true;
    	  }else if(checkResolution(RESOLUTION_CANCEL)){
    		  Logger.info(TAG+ " flag 'cancel connection' is set");
    		  if(listener != null) {
    			  listener.onError(NetworkAdapter.network_type_error_login_disabled);
    			  this.listener = null;
    		  }
    	  }else{
    		  // The result stays true because the sign-in carries on asynchronously through the
    		  // client callbacks.
    		  resolutionLogin();
    		  res = true;
    	  }
    	  
       }catch(Exception ex){
    	   Logger.info("[GooglePlayServices] login exception " + ex.toString());
           flagSignedIn = false;
    	   if(listener != null) {
    		   listener.onError(NetworkAdapter.network_type_error_general_fail);
    		   this.listener = null;
    	   }
       }
       
       return res;
    }
    
    /**
     * A set flag is confirmed by a live player query; on failure the flag is cleared and the
     * connections are torn down, so login falls through to a fresh sign-in.
     */
    boolean isAuthorized(){
    	boolean res = false;
    	
    	if(flagSignedIn){
    		Logger.info(TAG+ " flag 'signed in' is set");
    		try{
    			// throws if the client is no longer usable
    			Games.Players.getCurrentPlayer(instanceGame);
    			res = true;
    		}catch(Exception ex){
    			Logger.info(TAG+ " authorize exception " + ex.toString());
                flagSignedIn = false;
                killConnections(CLIENT_ALL);
    		}
    	}
    	
    	return res;
    }
    
    /**
     * Marking the sign-in as user-initiated lets onConnectionFailed show a resolution dialog
     * instead of failing quietly.
     */
    void resolutionLogin(){
    	try{
            flagUserInitiatedSignIn = true;

            // A stored failure resumes its resolution; without one the connection sequence starts
            // over.
            if(connectionResult != null){
            	Logger.info(TAG+ " continuing pending sign-in flow");
            	resolveConnections();
            }else{
            	Logger.info(TAG+ " starting new sign-in flow");
            	startConnections();
            }
		  
    	}catch(Exception ex){
    		Logger.info(TAG+ " native onResolution exception " + ex.toString());
    		if(listener != null) {
  			    listener.onError(NetworkAdapter.network_type_error_general_fail);
  			    listener = null;
    		}
    	}
    }
    
    /**
     * Runs when the resolution dialog is cancelled: it forgets the stored failure, persists
     * RESOLUTION_CANCEL so later logins stop early, disconnects and reports the dialog as
     * cancelled.
     */
    void cancelLogin(){
    	Logger.info(TAG+ " cancelLogin");
    	
    	connectionResult = null;
    	flagUserInitiatedSignIn = false;
    	setResolution(RESOLUTION_CANCEL);
    	killConnections(CLIENT_ALL);
    	if(listener != null) {
		    listener.onError(NetworkAdapter.network_type_error_dialog_canceled);
		    listener = null;
    	}
    }
    
    /**
     * Lets the app set or clear the persisted cancel flag directly; false restores
     * RESOLUTION_DEFAULT.
     */
    public void setFlagLoginCancel(boolean value){
    	int state = value?RESOLUTION_CANCEL:RESOLUTION_DEFAULT;
       	setResolution(state);
    }

    public boolean getFlagLoginCancel(){
    	return checkResolution(RESOLUTION_CANCEL);
    }
    
    /**
     * Always returns true; an error in the steps is only logged, and the resolution flag is reset
     * to default either way, so a later login may prompt again.
     */
    public boolean logout(boolean disconnectGames){
    	Logger.info(TAG+ " logout");
    	try{
    		
    		connectionResult = null;
    		flagSignedIn = false;
    		
    		// The Plus account is cleared only while connected and only if Plus was requested in
    		// setup.
    		if(instanceGame.isConnected() && (stateRequested & CLIENT_PLUS) != 0){
    			Logger.info(TAG+ " logout: clearDefaultAccount");
    			Plus.AccountApi.clearDefaultAccount(instanceGame);
    		}
    		// sign out of game
    		if(instanceGame.isConnected() && (stateRequested & CLIENT_GAMES) != 0){
    			Logger.info(TAG+ " logout: signOut");
    			// With disconnectGames false the Games sign-out is skipped and only the local
    			// connection is closed, as onActivityResult does for RESULT_RECONNECT_REQUIRED.
    			if(disconnectGames) Games.signOut(instanceGame).setResultCallback(new SignOutCompleteListener());
    		}
    		killConnections(CLIENT_ALL);
    	}catch(Exception ex){
    		Logger.error(TAG+ " logout exception: name: " + ex.toString() + ", msg: " + ex.getMessage());
    	}
    	
    	setResolution(RESOLUTION_DEFAULT);
    	return true;
    }
    
    /**
     * Ends the signed-in state and disconnects, so a later isAuthorized returns false.
     */
    public void onDestroy(){
    	flagSignedIn = false;
    	killConnections(CLIENT_ALL);
    }
    
    /**
     * Each Games screen needs a built, connected client and an activity; on success it opens under
     * its own request code and returns true, and a launch failure is logged and returns false.
     */
    public boolean showSettings(NetworkAdapter adapter){
    	boolean res = false;
    	if(instanceGame == null){
    		Logger.error(TAG+ " can't start settings intent: instanceGame is null.");
    	}else if(!instanceGame.isConnected()){
    		Logger.error(TAG+ " can't start settings intent: instanceGame not connected.");
    	}else if(mActivity == null){
    		Logger.error(TAG+ " can't start settings intent: activity is null.");
    	}else{
    		mAdapter = adapter;
    		try{
    			mActivity.startActivityForResult(Games.getSettingsIntent(instanceGame), SHOW_SETTING_ID);
    			res = true;
    		}catch(Exception ex){
    			Logger.error(TAG+ " failed showSettings: " + ex.getMessage());
    		}
    	}			
    	return res;
    }

 // ---------------- Leaderbord
    public boolean showLeaderboards(NetworkAdapter adapter){
    	boolean res = false;
    	if(instanceGame == null){
    		Logger.error(TAG+ " can't start leaderboards intent: instanceGame is null.");
    	}else if(!instanceGame.isConnected()){
    		Logger.error(TAG+ " can't start leaderboards intent: instanceGame not connected.");
    	}else if(mActivity == null){
    		Logger.error(TAG+ " can't start leaderboards intent: activity is null.");
    	}else{
    		mAdapter = adapter;
    		try{
    			mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(instanceGame), SHOW_LEADERBOARDS_ID);
    			res = true;   			
    		}catch(Exception ex){
    			Logger.error(TAG+ " failed showLeaderboards: " + ex.getMessage());
    		}
    	}			
    	return res;
    }
    
    /**
     * Opens one leaderboard chosen by category, using the same request code as the list of all
     * leaderboards.
     */
    public boolean showLeaderboard(NetworkAdapter adapter, String category){
    	boolean res = false;

    	if(instanceGame == null){
    		Logger.error(TAG+ " can't start showLeaderboard intent: instanceGame is null.");
    	}else if(!instanceGame.isConnected()){
    		Logger.error(TAG+ " can't start showLeaderboard intent: instanceGame not connected.");
    	}else if(mActivity == null){
    		Logger.error(TAG+ " can't start showLeaderboard intent: activity is null.");
    	}else{
    		try{
    			mActivity.startActivityForResult(Games.Leaderboards.
    				    getLeaderboardIntent(instanceGame, category), SHOW_LEADERBOARDS_ID);
    			res = true;
    		}catch(Exception ex){
    			Logger.error(TAG+ " failed showLeaderboard: " + ex.getMessage());
    		}
    	}			
    	return res;
    }
    
    // ---------------- achievements
    public boolean showAchievments(NetworkAdapter adapter){
    	boolean res = false;
    	if(instanceGame == null){
    		Logger.error(TAG+ " can't start achievments intent: instanceGame is null.");
    	}else if(!instanceGame.isConnected()){
    		Logger.error(TAG+ " can't start achievments intent: instanceGame not connected.");
    	}else if(mActivity == null){
    		 Logger.error(TAG+ " can't start achievments intent: activity is null.");
    	}else{
    		mAdapter = adapter;
    		try{
    			mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(instanceGame), SHOW_ACHIEVMENTS_ID);
    			res = true;  			
    		}catch(Exception ex){
    			 Logger.error(TAG+ " failed showAchievments: " + ex.getMessage());
    		}
    	}			
    	return res;
    }
    
    

    //---------add score
    public boolean sendScores(String category, int value){
    	boolean res = false;
    	if(instanceGame == null){
    		Logger.error(TAG + " sendScores error instanceGame is null");
    	}else if(!instanceGame.isConnected()){
    		Logger.error(TAG + " sendScores error instanceGame not connected");
    	}else{
    		Logger.info(TAG + " sendScores, category: " + category + "value: " + value);
    		Games.Leaderboards.submitScore(instanceGame, category, value);
    		res = true;
    	}
    	return res;
    }

    /**
     * Set of sumbol a-Z for random string
     */

    public final class RandomString {

        /**
         * Reused buffer filled again on each nextString call; the String constructor copies it, so
         * returned strings are not changed by later calls.
         */
        private final char[] buf;
        private static final String symbols = "abcdefghijklmnopqrstuvwxyzABCDEFGJKLMNPRSTUVWXYZ";
        /**
         * SecureRandom picks an index into symbols for every character, so each call gives length
         * random characters from that set.
         */
        private final Random random = new SecureRandom();
        /**
         * Lengths below 1 are rejected, so nextString never returns an empty string.
         */
        public RandomString(int length) {
            if(length < 1) throw new IllegalArgumentException("length < 1: " + length);
            buf = new char[length];
        }
        public String nextString() {
            for(int idx = 0; idx < buf.length; ++idx)
                buf[idx] = symbols.charAt(random.nextInt(symbols.length()));
            return new String(buf);
        }
    }

    /**
     * Builds a new generator for each call; size must be at least 1 or the constructor throws.
     */
    public String randomString(int size){
        RandomString digit_sign = new RandomString(size);
        return digit_sign.nextString();
    }
    // ------------------- invite
    public boolean showInviteFriends(String message){
        return false;
    }

    public boolean inviteFriend(String userId, String message, NetworkAdapter adapter){
            return false;
    }

    /**
     * Returns true only when Games is connected; the random value is logged and no request screen
     * is opened here.
     */
    public boolean showInviteFriends(String userId, String message, NetworkAdapter adapter){
        boolean res = false;
        mAdapter = adapter;
        try {
            if (isConnectedGames() ) {
                Logger.info(TAG + " inviteFriend, max payload size: " + Games.Requests.getMaxPayloadSize(getGoogleApiClient()));
                // CLIENT_INVITE_REQ_DIGIT_SIGN_SIZE gives 16 characters drawn from the symbols
                // set.
                String digit_sign = randomString(CLIENT_INVITE_REQ_DIGIT_SIGN_SIZE);
                Logger.info("INVITE_FRIEND digit_sign " + digit_sign);
                res = true;
            } else {
                Logger.error(TAG + " can't create start request for invite friend");
            }
        } catch(Exception ex) {
            Logger.error(TAG + " failed inviteFriend: " + ex.getMessage());
        }
        return res;
    }
    
    //--------------------------------------
    public void onActivityResult(int requestCode, int responseCode, Intent intent){
    	
    	// Must be forwarded from the activity's own onActivityResult, because the resolution
    	// dialog and the Games screens report only there.
    	Logger.info(TAG+" onActivityResult: requestCode:" +requestCode+" responseCode:"+responseCode);
    	
    	// From any Games screen, RESULT_RECONNECT_REQUIRED logs out locally, stores a cancel so
    	// the next login stops early, and drops the adapter; other codes are ignored.
    	if(requestCode == SHOW_SETTING_ID || requestCode == SHOW_LEADERBOARDS_ID || requestCode == SHOW_ACHIEVMENTS_ID){
    		
    		if(responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED){
        		logout(false);
    			setResolution(RESOLUTION_CANCEL);
    			
    			if(mAdapter != null){
    				mAdapter = null;
    			}
    		}
        } 
    	else if(requestCode == RC_RESOLVE){
    		
                // Cleared before acting on the result, so a later failure can open a new
                // resolution dialog.
                flagExpectingActivityResult = false;

                // RESULT_OK connects the client unless it is already connected, in which case the
                // sign-in completes at once.
                if(responseCode == Activity.RESULT_OK){
                	// we're good to go (both from the fact that connection is OK and that 
                	// the person clicked SIGN IN
                	Logger.info(TAG+" activity result: responseCode == RESULT_OK. Connecting...");
                	if(!instanceGame.isConnected())
                		connectCurrentClient();
                	else
                		succeedSignIn();
                }else if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED){
                	Logger.info(TAG+" activity result: responseCode == RESULT_RECONNECT_REQUIRED. Reconnecting...");
                	// we need to reconnect -- that will pick up the right account
                	connectCurrentClient();
                } else if(responseCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED && attemptSignIn != 0){
                	// Example: with attemptSignIn at 2, two failures reconnect and leave 0, and
                	// the third failure skips this branch and goes to giveUp.
                	attemptSignIn--;
                	Logger.info(TAG+" activity result: responseCode == RESULT_SIGN_IN_FAILED. Reconnecting...");
                	Logger.info(TAG+" remaining attempts - "+attemptSignIn);
                	connectCurrentClient();
                }else if (responseCode == Activity.RESULT_CANCELED){
                	// person clicked CANCEL
                	Logger.info(TAG+" activity result: responseCode == RESULT_CANCELED. Disconnecting...");
                	cancelLogin();
                }else {
                	// unknown error -- give up
                	Logger.info(TAG+" activity result: responseCode == "+responseCode+". Giving up...");
                	giveUp();
                }
        }else if(requestCode == SEND_REQUEST_CODE_INVITE_FRIEND){
      		//handle  responses from game requests
            Logger.info(TAG + " activity result: requestCode == SEND_REQUEST_CODE");
            // For the invite flow, success and the listed failures are only logged; only
            // RESULT_RECONNECT_REQUIRED changes state.
            if(mAdapter != null) {

                if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                    logout(false);
                    setResolution(RESOLUTION_CANCEL);
                    if (mAdapter != null) {
                        mAdapter = null;
                    }
                } else if (responseCode != GamesActivityResultCodes.RESULT_SIGN_IN_FAILED
                        && responseCode != GamesActivityResultCodes.RESULT_LICENSE_FAILED
                        && responseCode != GamesActivityResultCodes.RESULT_APP_MISCONFIGURED
                        && responseCode != GamesActivityResultCodes.RESULT_LEFT_ROOM
                        && responseCode != GamesActivityResultCodes.RESULT_NETWORK_FAILURE
                        && responseCode != GamesActivityResultCodes.RESULT_SEND_REQUEST_FAILED
                        && responseCode != GamesActivityResultCodes.RESULT_INVALID_ROOM
                        && responseCode != Activity.RESULT_CANCELED) {
                    // other failures are ignored; anything else means the request completed
                    Logger.info(TAG + " inviteFriendComplete...");
                }
            }else{
                Logger.error(TAG + " showInviteFriends mAdapter is null ");
            }
      	}
    }
    
    /**
     * Must run before login; it replaces the client and the requested mask, and each requested API
     * adds its API and scopes to one builder.
     */
    public void setup(int clientRequested){
    	Logger.info(TAG+" setting up clients: "+clientRequested);
    	stateRequested = clientRequested;
    	Vector<String> scopes = new Vector<>();
    	
        if((stateRequested & CLIENT_GAMES) != 0)
        	scopes.add(Scopes.GAMES);
        
        if((stateRequested & CLIENT_PLUS) != 0)
        	scopes.add(Scopes.PLUS_LOGIN);

        // These scope names are gathered into an array, but the builder gets its scopes from the
        // API constants below.
        String[] scopesClients = new String[scopes.size()];
        scopes.copyInto(scopesClients);
        
        // This object receives both the connection and the failure callbacks of the new client.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
        
        // GAMES
        if((stateRequested & CLIENT_GAMES) != 0){
        	builder.addApi(Games.API);
        	builder.addScope(Games.SCOPE_GAMES);
        	Logger.info(TAG+" creating Games Client");
        }
        
        // PLUS
        if((stateRequested & CLIENT_PLUS) != 0){
        	builder.addApi(Plus.API);
        	builder.addScope(Plus.SCOPE_PLUS_LOGIN);
            builder.addScope(Plus.SCOPE_PLUS_PROFILE);
        	Logger.info(TAG+" creating Games Plus Client");
        }
        instanceGame = builder.build();
    }

    /**
     * Reads the persisted flag with RESOLUTION_DEFAULT as fallback, so with nothing stored only
     * the default value matches.
     */
    boolean checkResolution(int fl){
        int saved_flag = preferences.getInt(VAL_RESOLUTION_FLAG, RESOLUTION_DEFAULT);
    	return saved_flag == fl;
    }
    
    /**
     * Writes the flag to Preferences, so it outlives this instance.
     */
    void setResolution(int fl){
    	Logger.info(TAG+" setResolution: " + fl);
        preferences.setInt(VAL_RESOLUTION_FLAG, fl);
    }
    
    /**
     * Resetting stateConnected makes connectNextClient see every requested API as pending;
     * stateConnecting is left as it was.
     */
    void startConnections(){
    	// initialize the remaining state vars
    	stateConnected = CLIENT_NONE;
        invitationId=null;
        // begin connecting clients
        connectNextClient();
    }
    
    /**
     * Shows the dialog from a failed connection at most once at a time; a failure with no
     * resolution ends in giveUp.
     */
    void resolveConnections(){
    	Logger.info(TAG+" trying to resolve connection result: "+connectionResult);
    	
    	// has the dialog window been shown and the user clicked OK?
    	if(flagExpectingActivityResult){
    		// we do not try to resolve more than once
    		Logger.info(TAG+" we're already expecting the result of a previous resolution");
    		return;
    	}
        // the result has no resolution: give up
    	if(connectionResult == null || !connectionResult.hasResolution()){
    		Logger.info(TAG+" result has no resolution. Giving up");
    		giveUp();
    		return;
    	}
    	// has resolution, fire pending intent to resolve the connection result
    	try{
    		Logger.info(TAG+ " result has resolution.");
    		
    		// The flag is set before launching, so a repeated call is ignored until
    		// onActivityResult clears it for RC_RESOLVE, or the launch fails.
    		flagExpectingActivityResult = true; // new try for resolution
    		// The outcome arrives in onActivityResult under RC_RESOLVE.
    		connectionResult.startResolutionForResult(mActivity, RC_RESOLVE);
    	}catch(IntentSender.SendIntentException e){
    		Logger.info(TAG+ " caught SendIntentException");
    		// the resolution pending intent is invalid now, so no result will come: try to connect again
    		flagExpectingActivityResult = false;
    		// With the flag cleared, the stored failure can be resolved again if the reconnect
    		// also fails.
    		connectCurrentClient();
    	}
    }
  
    /**
     * Both APIs share one client, so each selected bit is cleared from stateConnected and the
     * client is disconnected; the second check sees the client's current state after the first
     * disconnect.
     */
    void killConnections(int clientToKill){
    	Logger.info(TAG+" killConnections");
    	// kill connection to GAMES
    	if(instanceGame == null){
    		Logger.info(TAG+ " disconnecting instanceGame == null");
    	}else if((clientToKill & CLIENT_GAMES) != 0 && instanceGame != null && instanceGame.isConnected()){
     		stateConnected &= ~CLIENT_GAMES; // clear state
     		instanceGame.disconnect();
     		Logger.info(TAG+ " disconnecting GamesClient");
    	 }
    	 // kill connection to PLUS
    	if(instanceGame == null){
    		Logger.info(TAG+ " disconnecting instancePlus == null");
    	}else if((clientToKill & CLIENT_PLUS) != 0 && instanceGame != null && instanceGame.isConnected()){
     		stateConnected &= ~CLIENT_PLUS; // clear state
     		instanceGame.disconnect();
     		Logger.info(TAG+ " disconnecting PlusClient");
    	}
    }

    /**
     * Drives the connect sequence: no pending bit means sign-in succeeded, otherwise Games is
     * tried before Plus.
     */
    void connectNextClient(){  	
    	// figure out the next client to connect 
        int clientToConnect = stateRequested & ~stateConnected; 
        if(clientToConnect == CLIENT_NONE){
        	// no clients to connect - we're done
        	Logger.info(TAG+" all clients now connected. Sign-in successful");
        	succeedSignIn();
        }else if((clientToConnect & CLIENT_GAMES) != 0 && instanceGame != null) {
        	// connect GamesClient
        	stateConnecting = CLIENT_GAMES;
        	Logger.info(TAG+ " connecting GamesClient");
        	connectCurrentClient();
        }else if((clientToConnect & CLIENT_PLUS) != 0 && instanceGame != null){
        	// connect PlusClient
        	stateConnecting = CLIENT_PLUS;
        	Logger.info(TAG+ " connecting PlusClient");
        	connectCurrentClient();
        }else{
        	Logger.error(TAG+ " Not all clients connected");
        }
    }

    /**
     * Completion point for every successful path: sets the signed-in flag, ends user-initiated
     * mode and reports once to the listener.
     */
    void succeedSignIn(){
    	Logger.info(TAG+" requested clients connected. Sign-in succeeded");
    	flagSignedIn = true;
    	flagUserInitiatedSignIn = false;
    	if(listener != null){
    		listener.onComplete();
    		listener = null;
    	}
    }
   
    /**
     * Starts an async connect only for a known connecting API; results arrive in onConnected or
     * onConnectionFailed.
     */
    void connectCurrentClient(){
        if(stateConnecting == CLIENT_GAMES || stateConnecting == CLIENT_PLUS){
    		if(!instanceGame.isConnected()){
    			instanceGame.connect();
    			Logger.info(TAG+" connection started");
    		}else{
    			Logger.info(TAG+" skip connect, already connected");
    		}
    	}else{
    		Logger.error(TAG+" skip connect, unknown connecting state");
    	}
    }
    
    /**
     * Ends a sign-in that cannot continue: logs the app's certificate fingerprint, resets the
     * persisted flag so later logins retry, and reports the failure.
     */
    void giveUp(){
    	Logger.info(TAG+ " give up on connection");
        Logger.info(TAG+ " SHA1 cert fingerprint: " + new SHA1CertFingerprint().toString());
    	setResolution(RESOLUTION_DEFAULT);
    	if(connectionResult != null)
    		killConnections(CLIENT_ALL);
    	if(listener != null){
    		// An invalid service is reported as unavailable, which lets the caller tell it apart
    		// from other failures.
    		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity) == ConnectionResult.SERVICE_INVALID){
    			listener.onError(NetworkAdapter.network_type_error_service_unavailable);
    		}else{
    			listener.onError(NetworkAdapter.network_type_error_general_fail);
    		}    			
    		listener = null;
    	}
    }
  
	/**
	 * Callbacks for one login; login stores them wrapped in GPSLoginListener.
	 */
	public interface LoginListener {
		public void onComplete();
		public void onError(int error);
    }
	/**
	 * Forwards each call unchanged to the caller's listener.
	 */
	class GPSLoginListener implements LoginListener{
		LoginListener m_listener;

  	 	GPSLoginListener(LoginListener listener){
  	 		m_listener = listener;
  	 	}
  	 	
  	 	public void onComplete(){
  	 		m_listener.onComplete();
  	 	}
      
  	 	public void onError(int error){
  	 		m_listener.onError(error);
  	 	}
    }

    /**
     * Computes the SHA1 fingerprint of the app's signing certificate as colon-separated hex;
     * giveUp only logs it.
     */
    class SHA1CertFingerprint {
    	private String fingerprint;
        
        // Constructor that computes the SHA1 certificate
        // fingerprint field
        public SHA1CertFingerprint() {
        	fingerprint = getSHA1CertFingerprint();
        }
        
        public String toString() {
        	return fingerprint;
        }
        
        // Returns the hexadecimal representation of the bytes provided.
        // Helper method for getSHA1CertFingerprint()
        void byteToString(StringBuilder sb, byte b) {
        	final String chars = "0123456789ABCDEF";
        	// Converts the signed byte to 0..255 before splitting it into two hex digits, e.g. -1
        	// becomes 255, hi 15 and lo 15, giving "FF", and 10 gives "0A".
        	int unsignedValue = (b < 0) ? (b + 256) : b;
        	int hi = unsignedValue / 16, lo = unsignedValue % 16;
        	sb.append(chars.substring(hi, hi + 1));
        	sb.append(chars.substring(lo, lo + 1));
        }
        
        // Returns the sha1 certificate fingerprint
        String getSHA1CertFingerprint() {
        	// This text is returned unchanged when the package lookup throws
        	// NameNotFoundException, since that catch block is empty.
        	String res = "(ERROR: package not found)";
        	
        	try {
        		// Retrieve the signatures array
        		Signature[] signatures = mActivity.getPackageManager()
        				.getPackageInfo(mActivity.getPackageName(),
        						PackageManager.GET_SIGNATURES).signatures;
        		
        		// Check that we only have one signature
        		if(signatures.length == 0){
        			res = "ERROR: NO SIGNATURE";
        		}else if(signatures.length > 1){
        			res = "ERROR: MULTIPLE SIGNATURES";
        		}else{
        			// Compute the SHA1 certificate fingerprint
        			// from the signatures array.
        			byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
        			StringBuilder hexString = new StringBuilder();
        			// A colon goes before every byte but the first, so a 20-byte SHA1 digest gives
        			// 20 pairs and 19 colons.
        			for(int i = 0; i < digest.length; i++){
        				if(i > 0)
        					hexString.append(":");
        				byteToString(hexString, digest[i]);
        			}
        			res = hexString.toString();
        		}
        	} catch (PackageManager.NameNotFoundException e){} catch (NoSuchAlgorithmException e){
        		res = "(ERROR: SHA1 algorithm not found)";
        	}

        	return res;
        }
    }
    
    // Nested class for listening for sign-out commands
    class SignOutCompleteListener implements ResultCallback <Status> {
        /**
         * Runs after the Games sign-out finishes and disconnects the client if it is still
         * connected.
         */
        @Override
        public void onResult(Status status){
            if(instanceGame.isConnected()){
                instanceGame.disconnect();
                Logger.info(TAG+ " onSignOutComplete");
            }
        }
    }

}
