/*
 * Stand-in for Google+'s Plus entry point. Clearing the default account is logged under the tag
 * "Plus". Every call that takes a client needs it connected, else it throws IllegalStateException.
 */
package com.google.android.gms.plus;

import android.util.Log;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus
{
    static final String TAG = "Plus";

    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope(Scopes.PLUS_LOGIN);
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    public static final class PeopleApi
    {
        public static Person getCurrentPerson(GoogleApiClient client)
        {
            checkConnected(client);
            return new Person()
            {
            };
        }
    }

    public static final class AccountApi
    {
        public static void clearDefaultAccount(GoogleApiClient client)
        {
            checkConnected(client);
            Log.i(TAG, "clear default account");
        }
    }

    static void checkConnected(GoogleApiClient client)
    {
        if (!client.isConnected())
            throw new IllegalStateException("client is not connected");
    }
}
