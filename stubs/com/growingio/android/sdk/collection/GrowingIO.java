// Stand-in for the GrowingIO analytics SDK (not the real SDK, which no registry serves).
// There is no analytics service here, so both calls do nothing.
package com.growingio.android.sdk.collection;

import android.app.Activity;

public class GrowingIO {
    public static void startTracing(Activity activity, String projectId) {
    }

    public static void setScheme(String scheme) {
    }
}
