/*
 * Passes the given Context to LrHelper.init through the static method r.
 */
package com.zenbevio.nt;

import android.content.Context;

import com.zenbevio.lr.LrHelper;

public class u
{
    public static void r(Context context)
    {
        LrHelper.init(context);
    }
}
