package com.tortaVia;

import android.content.Context;

/**
 * Small string cache kept in SharedPreferences, one file per group.
 */
public class kmgCache {
    /**
     * The cached value, or "" when nothing is stored.
     */
    public static String GetLocalCache(Context ctx, String group, String key) {
        return ctx.getSharedPreferences(group, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void SetLocalCache(Context ctx, String group, String key, String value) {
        ctx.getSharedPreferences(group, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
