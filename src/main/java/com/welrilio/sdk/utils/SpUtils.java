/*
 * Reads and writes single booleans in a private SharedPreferences file chosen per call, such as
 * P_F_PERMISSION in the permission tests.
 */
package com.welrilio.sdk.utils;

import android.content.Context;

/**
 * Reads and writes the SharedPreferences file named by the caller.
 */
public class SpUtils {

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, def);
    }

    public static void put(Context context, String file, String key, boolean value) {
        // apply updates memory at once and disk in the background, so a read right after sees the
        // new value.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
