/*
 * Resolves resource ids from their names and types with getIdentifier in the app's package, so the
 * SDK's code needs no compiled R fields.
 */
package com.welrilio.sdk.utils;

import android.content.Context;

/**
 * Looks up the app's resource ids by name, so the SDK's code needs no R class of its own.
 */
public class ResourceUtils {

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    private static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, and that 0 is
        // passed back unchanged.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
