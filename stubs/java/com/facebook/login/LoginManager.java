/*
 * Stand-in for the Facebook SDK's login manager (the sign-in service can't be had here). A login
 * starts a login screen for result and remembers the permissions asked; the screen's result,
 * handed to the CallbackManager, makes a new current token (OK), cancels, or fails (any other
 * code). Logging out clears the current token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public final class LoginManager
{
    static final String TAG = "FacebookLogin";

    private static final int LOGIN_REQUEST_CODE = 0xFB01;
    private static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_USER_ID = "user_id";

    private static LoginManager instance;

    private ArrayList<String> askedPermissions = new ArrayList<String>();

    private LoginManager()
    {
    }

    public static LoginManager getInstance()
    {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
    {
        callbackManager.registerHandler(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler()
        {
            public void onActivityResult(int resultCode, Intent data)
            {
                finishLogin(resultCode, data, callback);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        // Read and publish logins take the same path here; the SDK throws FacebookException when a
        // publish permission is passed to a read login, or the reverse.
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions)
    {
        logIn(activity, permissions);
    }

    public void logOut()
    {
        // Only the token is cleared here; the SDK's logOut also sets the current Profile to null.
        AccessToken.setCurrentAccessToken(null);
        Log.i(TAG, "logged out");
    }

    private void logIn(Activity activity, Collection<String> permissions)
    {
        askedPermissions = new ArrayList<String>(permissions);
        Log.i(TAG, "login screen for " + askedPermissions);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, askedPermissions);
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    private void finishLogin(int resultCode, Intent data, FacebookCallback<LoginResult> callback)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), FacebookSdk.getApplicationId(), userId, askedPermissions);
            Log.i(TAG, "logged in as " + userId + " with " + askedPermissions);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
        else if (resultCode == Activity.RESULT_CANCELED)
        {
            Log.i(TAG, "login cancelled");
            callback.onCancel();
        }
        else
        {
            Log.i(TAG, "login failed, result code " + resultCode);
            callback.onError(new FacebookException("login failed, result code " + resultCode));
        }
    }
}
