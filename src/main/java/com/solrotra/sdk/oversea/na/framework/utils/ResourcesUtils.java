/*
 * Resolves resource ids and strings by name at run time against the app's own package.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.content.Context;

/**
 * Looks up the app's resources by name.
 */
public class ResourcesUtils {
    public static int getId(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * @return the string, or "" when the app has none of that name
     */
    public static String getString(String name, Context context) {
        int id = getId(name, "string", context);
        // getIdentifier returns 0 when no resource matches.
        return id == 0 ? "" : context.getString(id);
    }
}
