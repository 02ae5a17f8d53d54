package analytic;

import com.tortaVia.kmgLog;

/**
 * No analytics service is linked in, so screens and events are written to the log.
 */
public class SnailGoogleAnalytics {
    private static final String TAG = "SnailGoogleAnalytics";

    /**
     * Install channel (the JPUSH_CHANNEL meta-data), set before the first event.
     */
    public static String platform = "";

    public static void ActivityTracker(String screenName) {
        kmgLog.i(TAG, "screen " + screenName);
    }

    public static void EventTracker(String category, String action) {
        kmgLog.i(TAG, "event platform=" + platform + " category=" + category + " action=" + action);
    }
}
