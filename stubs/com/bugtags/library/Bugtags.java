// Stand-in for the Bugtags bug-reporting SDK (not the real SDK, which no registry serves).
// There is no reporting service here (and the app never starts one), so every call does nothing.
package com.bugtags.library;

import android.app.Activity;
import android.view.MotionEvent;

public class Bugtags {
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }

    public static void log(String message) {
    }
}
