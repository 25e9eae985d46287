/*
 * Stand-in for the Facebook SDK's Graph API request (the Graph API server can't be had here). Each
 * request is logged with its method, path and parameters and answered later, on the main looper:
 * without a token with an error, a POST with the id of a new object, a GET with its path as id.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest
{
    static final String TAG = "FacebookGraph";

    private static long lastId;

    public interface Callback
    {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
    {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync()
    {
        Log.i(TAG, httpMethod + " " + graphPath + " " + parameters);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                callback.onCompleted(answer());
            }
        });
    }

    private GraphResponse answer()
    {
        if (accessToken == null)
            return new GraphResponse(null, new FacebookRequestError("no access token"));
        try
        {
            JSONObject json = new JSONObject();
            if (httpMethod == HttpMethod.POST)
                json.put("id", String.valueOf(++lastId));
            else
                json.put("id", graphPath);
            return new GraphResponse(json, null);
        }
        catch (JSONException e)
        {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
    }
}
