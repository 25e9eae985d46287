/*
 * Connects the generic social-network adapter operations to the Facebook SDK, using the shared
 * BaseActivity.facebookSingleton for login, logout, app id and publish permissions. Login runs
 * asynchronously; on success onLoginComplete reports to the base class and then fetches the app's
 * namespace through a Graph GET. postToWall turns a JSON string into Graph parameters, obtains
 * publish permission first if it is missing, and hands the POST to sendToWallImpl. Results flow
 * back only through the base class callbacks, such as onLoginError and onPostToWallComplete.
 * Achievements, leaderboards and URL handling are not supported and report false.
 */
package com.brilavan.framework.socnet;

import android.os.Bundle;
import android.os.Handler;

import com.brilavan.framework.BaseActivity;
import com.brilavan.framework.Logger;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONObject;

public class FacebookAdapter extends NetworkAdapter {
    /**
     * Prefix put at the start of every log line this adapter writes.
     */
    static String TAG = "[FacebookAdapter]";

    private static final String APPID_VALUE = "fb_app_id";
    private static final String APPID_DEFAULT = "";
    /**
     * Holds the app "namespace" read by fetchCanvas; it is set only when that request succeeds.
     */
    private String facebook_app_canvas;
    
    public FacebookAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public boolean onOpenUrl(String url) {
        return false;
    }

    @Override
    public boolean login() {
        Logger.info(TAG +" start login");

        // False here means login could not start; otherwise the method returns true at once and
        // the result arrives later through the listener.
        if (BaseActivity.facebookSingleton == null) {
            Logger.error(TAG + " facebookSingleton is null");
            return false;
        }

        // Each callback resets the singleton's last login state before reporting, so the next
        // login starts from a clean state.
        BaseActivity.facebookSingleton.login(new FacebookSingleton.LoginListener() {
            @Override
            public void onComplete() {
                FacebookSingleton.resetLastLoginState();
                Logger.info(TAG + " login complete");
                onLoginComplete();
            }

            @Override
            public void onError(int error) {
                FacebookSingleton.resetLastLoginState();
                Logger.error(TAG + " login facebook error: " + error);
                // Posting with a 1 ms delay moves onLoginError out of the SDK callback and onto a
                // later pass of the current thread's message loop.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        onLoginError(error);
                    }
                }, 1);
            }

            @Override
            public void onCancel() {
                FacebookSingleton.resetLastLoginState();
                Logger.error(TAG + " login facebook cancel");
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        onLoginError(network_type_error_dialog_canceled);
                    }
                }, 1);

            }
        });
        return true;
    }

    @Override
    public void setAppId(String appID) {
        super.setAppId(appID);

        String prevAppID = mActivity.getSharedPrefs().getString(APPID_VALUE, APPID_DEFAULT);
        // True only when an id was saved before and it differs from the new one: stored "A", new
        // "B" gives true, while a first call, where the stored value is APPID_DEFAULT, gives
        // false.
        boolean changed = (prevAppID.compareTo(appID) != 0) && (prevAppID.compareTo(APPID_DEFAULT) != 0);
        // The new id is saved before the singleton is told, so the next call compares against it.
        mActivity.getSharedPrefs().setString(APPID_VALUE, appID);

        BaseActivity.facebookSingleton.setAppId(appID, changed);
    }

    @Override
    public boolean isLogged() {
        return BaseActivity.facebookSingleton.isLogged();
    }

    @Override
    public boolean logout() {
        Logger.info(TAG +" start logout");
        
        // Always returns true; the outcome goes to onLogoutComplete, or to
        // onLogoutError(network_type_error_general_fail) when there is no current token.
        if (AccessToken.getCurrentAccessToken() != null)
        {
            BaseActivity.facebookSingleton.logout();
            onLogoutComplete();
        }
        else {
            onLogoutError(network_type_error_general_fail);
        }
        return true;
    }

    @Override
    public boolean showAchievments() {
        return false;
    }

    @Override
    public boolean resetAchievments() {
        return false;
    }

    @Override
    public boolean showLeaderboard(String leaderboardlId) {
        return false;
    }

    @Override
    public boolean processAchievement(String achievementlId) {
        return false;
    }

    
    @Override
    public void onLoginComplete()
    {
        Logger.info(TAG +" login complete");
        super.onLoginComplete();

        // Runs after the base completion handling, once a current access token exists for the
        // request.
        fetchCanvas();
    }
    
    public void fetchCanvas() {
        AccessToken access_token = AccessToken.getCurrentAccessToken();

        Bundle requestParams = new Bundle();

        // The graph path is the token's application id, so the GET reads the app's own node with
        // no extra parameters.
        GraphRequest graphRequest = new GraphRequest(access_token, access_token.getApplicationId(), requestParams, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {

                Logger.info(TAG +" fetch app canvas onCompleted");

                JSONObject graphObject = response.getJSONObject();
                FacebookRequestError error = response.getError();

                if (error != null || graphObject == null) {
                    Logger.error(TAG +" fetchAppRequest error fetching apprequests");
                } else {

                    // optString yields an empty string when "namespace" is absent, which the check
                    // below logs as an empty canvas.
                    facebook_app_canvas = graphObject.optString("namespace");

                    if( facebook_app_canvas == null || facebook_app_canvas.length() == 0 )
                    {
                        Logger.error(TAG +" fetch app canvas, canvas is empty");
                    }

                }
            }

        });
        graphRequest.executeAsync();
    }

    @Override
    public boolean postToWall(String data) {
        
        // Without a logged-in session nothing is sent and no error callback fires.
        if( !isLogged() )
            return false;

        Logger.info(TAG +" begin postToWall with: "+data);
        
        try
        {
            JSONObject params = new JSONObject(data);
            
            final Bundle requestParams = new Bundle(10);
            
            String post_caption = params.optString("post_caption");
            
            // An empty caption falls back to the localized application name.
            if( post_caption == null || post_caption.length() == 0 )
                post_caption = mActivity.getLocalizeApplicationName();
            
            String post_name = params.optString("post_name");
            String post_description = params.optString("post_description");
            String post_message = params.optString("post_message");
            
            // Only non-empty fields are added, so {"post_message":"Hi"} becomes message=Hi plus
            // caption=<app name>.
            if( post_name != null && post_name.length() != 0 )
                requestParams.putString("name", post_name);

            if( post_message != null && post_message.length() != 0 )
                requestParams.putString("message", post_message);
            
            if( post_description != null && post_description.length() != 0 )
                requestParams.putString("description", post_description);

            if( post_caption != null && post_caption.length() != 0 )
                requestParams.putString("caption", post_caption);
            
            String image = params.optString("image");
            
            if( image != null && image.length() != 0 )
                requestParams.putString("picture", image);
            
            String link = params.optString("link");
            
           if( link != null && link.length() != 0 )
               requestParams.putString("link", link);

            String graphPath = params.optString("request_path");
            
            // With no request_path the post goes to the user's own feed.
            if( graphPath == null || graphPath.length()==0 )
               graphPath = "me/feed";
            
            boolean result = false;
           // graphPath is reassigned above, so a final copy is needed for the anonymous listener
           // to capture it.
           final String finalGraphPath = graphPath;

            // In this branch the method returns false even though the post may still be sent after
            // the grant; the outcome then arrives only through the callbacks.
            if( !BaseActivity.facebookSingleton.isPublishPermissionsGranted()) {
                Logger.error(TAG + " postToWall have no publish permissions");

                BaseActivity.facebookSingleton.requestPublishPermissions(
                        new FacebookSingleton.LoginListener() {
                            @Override
                            public void onComplete() {
                                Logger.info(TAG + " requestPublishPermissions complete");

                                // Reads the current token again after the grant instead of reusing
                                // one taken earlier.
                                sendToWallImpl(AccessToken.getCurrentAccessToken(), finalGraphPath, requestParams);
                            }

                            @Override
                            public void onError(int error) {
                                Logger.error(TAG + " requestPublishPermissions error: " + error);
                                onPostToWallError(network_type_error_socnet_error);
                            }

                            @Override
                            public void onCancel() {
                                Logger.error(TAG + " requestPublishPermissions cancel");
                                onPostToWallError(network_type_error_dialog_canceled);
                            }
                        });
            }
            else
            {
               sendToWallImpl(AccessToken.getCurrentAccessToken(), graphPath, requestParams);
               // True means the request was dispatched, not that the post succeeded.
               result = true;
            }

            return result;
        }
        catch (Exception e) {
            Logger.error(TAG + " postToWall exception: "+e.getMessage());
            return false;
        }
        
    }

    private void sendToWallImpl(AccessToken access_token, String finalGraphPath, Bundle requestParams) {
        // Sends the parameters as an asynchronous POST to the given path; a response without an
        // error reports success, and any error reports network_type_error_socnet_error.
        final GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), finalGraphPath, requestParams, HttpMethod.POST, new GraphRequest.Callback() {

            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error = response.getError();

                if(error == null) {
                    Logger.info(TAG +" postToWall onCompleted with response: " + response);
                    onPostToWallComplete();
                } else {
                    Logger.error(TAG + " postToWall error: " + error.getErrorMessage());
                    onPostToWallError(network_type_error_socnet_error);
                }
            }
        });

        graphRequest.executeAsync();
    }

}
