/*
 * Reads a boolean setting from the application's manifest meta-data, giving back the caller's
 * default when the package lookup fails, no meta-data exists or the key is absent.
 */
package com.welrilio.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's settings, read from the meta-data of its manifest's application element.
 */
public class ConfigUtils {

    public static boolean getBoolean(Context context, String key, boolean def) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest has no meta-data entries.
            if (metaData != null) {
                return metaData.getBoolean(key, def);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return def;
    }
}
