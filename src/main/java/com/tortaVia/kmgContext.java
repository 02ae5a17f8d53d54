package com.tortaVia;

import android.content.Context;

/**
 * Holds the application context for code that has no Context at hand.
 */
public class kmgContext {
    private static volatile Context appContext;

    public static Context GetAppContext() {
        return appContext;
    }

    public static void SetAppContext(Context ctx) {
        Context app = ctx.getApplicationContext();
        appContext = app != null ? app : ctx;
    }
}
