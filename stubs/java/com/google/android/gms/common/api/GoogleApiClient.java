/*
 * Stand-in for Google Play Services' GoogleApiClient, which is not served here. The stand-in
 * account is signed in: connect() answers later on the main looper with onConnected(null), and
 * disconnect() ends the connection (or drops a connect still under way).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
    static final String TAG = "GoogleApiClient";

    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);

        /**
         * Never called in this stub, whereas Play Services calls it when the connection to the
         * service is lost.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder
    {
        private final ConnectionCallbacks mCallbacks;
        private final List<Api> mApis = new ArrayList<Api>();
        private final List<Scope> mScopes = new ArrayList<Scope>();

        /**
         * The context and failure listener are dropped, so onConnectionFailed never fires here,
         * unlike Play Services, which reports a failed connect to it.
         */
        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
        {
            mCallbacks = callbacks;
        }

        public Builder addApi(Api api)
        {
            mApis.add(api);
            return this;
        }

        public Builder addScope(Scope scope)
        {
            mScopes.add(scope);
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(mCallbacks, mApis, mScopes);
        }
    }

    private final ConnectionCallbacks mCallbacks;
    private final List<Api> mApis;
    private final List<Scope> mScopes;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mConnectTask = new Runnable()
    {
        @Override
        public void run()
        {
            mConnecting = false;
            mConnected = true;
            Log.i(TAG, "connected");
            mCallbacks.onConnected(null);
        }
    };
    private boolean mConnecting = false;
    private boolean mConnected = false;

    GoogleApiClient(ConnectionCallbacks callbacks, List<Api> apis, List<Scope> scopes)
    {
        mCallbacks = callbacks;
        mApis = apis;
        mScopes = scopes;
    }

    public void connect()
    {
        if (mConnecting || mConnected)
            return;
        Log.i(TAG, "connect: apis " + mApis + ", scopes " + mScopes);
        mConnecting = true;
        mHandler.post(mConnectTask);
    }

    public void disconnect()
    {
        Log.i(TAG, "disconnect");
        mHandler.removeCallbacks(mConnectTask);
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnected()
    {
        return mConnected;
    }
}
