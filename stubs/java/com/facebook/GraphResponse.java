/*
 * Stand-in for the Facebook SDK's Graph API response (the Graph API server can't be had here): a
 * JSON object or an error.
 */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse
{
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error)
    {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject()
    {
        return jsonObject;
    }

    public FacebookRequestError getError()
    {
        return error;
    }

    @Override
    public String toString()
    {
        if (error != null)
            return "{error: " + error.getErrorMessage() + "}";
        return String.valueOf(jsonObject);
    }
}
