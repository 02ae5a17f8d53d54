/*
 * Thin wrappers over android.util.Log that write info and error lines under a tag, with a null
 * message printed as "null".
 */
package com.tortaVia;

public class kmgLog {
    /**
     * Logs the arguments joined by spaces.
     */
    public static void Log(String tag, Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object o : args) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // A null argument is appended as "null".
            sb.append(o);
        }
        android.util.Log.i(tag, sb.toString());
    }

    public static void e(String tag, Object msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }
}
