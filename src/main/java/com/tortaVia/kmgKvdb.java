package com.tortaVia;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A persistent key-value store: values are kept as JSON in the SharedPreferences file "kmgKvdb"
 * of the application context.
 */
public class kmgKvdb {
    private static SharedPreferences prefs() {
        return kmgContext.GetAppContext().getSharedPreferences("kmgKvdb", Context.MODE_PRIVATE);
    }

    /**
     * The value stored under key, or null when there is none. A primitive class such as
     * boolean.class gives the boxed value.
     */
    public static <T> T Get(String key, Class<T> cls) {
        String json = prefs().getString(key, null);
        if (json == null) {
            return null;
        }
        return kmgJson.gson.fromJson(json, cls);
    }

    public static void Set(String key, Object value) {
        prefs().edit().putString(key, kmgJson.gson.toJson(value)).apply();
    }
}
