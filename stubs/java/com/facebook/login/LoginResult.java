/*
 * Stand-in for the Facebook SDK's login result (the sign-in service can't be had here): the token
 * a login made.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult
{
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken)
    {
        this.accessToken = accessToken;
    }
}
