/*
 * Provides a static init that takes a Context and has an empty body.
 */
package com.zenbevio.lr;

import android.content.Context;

public class LrHelper
{

    // Intentionally does nothing.
    public static void init(Context context)
    {
    }

}
