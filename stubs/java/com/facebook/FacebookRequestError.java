/*
 * Stand-in for the Facebook SDK's Graph API error (the Graph API server can't be had here).
 */
package com.facebook;

public final class FacebookRequestError
{
    private final String errorMessage;

    FacebookRequestError(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
