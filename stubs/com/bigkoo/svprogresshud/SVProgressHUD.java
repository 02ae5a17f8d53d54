// Stand-in for the SVProgressHUD library (com.bigkoo; not the real library, which no registry serves).
// Instead of an overlay with a spinner or icon, each status text is shown as a Toast: a long one
// while work is in progress (showWithStatus), a short one for success, error and info. Showing a
// new status hides the previous one; dismiss hides what is shown for that context.
package com.bigkoo.svprogresshud;

import android.content.Context;
import android.widget.Toast;

public class SVProgressHUD {
    private static Toast shown;
    private static Context shownFor;

    public static void showWithStatus(Context context, String status) {
        show(context, status, Toast.LENGTH_LONG);
    }

    public static void showSuccessWithStatus(Context context, String status) {
        show(context, status, Toast.LENGTH_SHORT);
    }

    public static void showErrorWithStatus(Context context, String status) {
        show(context, status, Toast.LENGTH_SHORT);
    }

    public static void showInfoWithStatus(Context context, String status) {
        show(context, status, Toast.LENGTH_SHORT);
    }

    public static void dismiss(Context context) {
        if (shown != null && shownFor == context) {
            shown.cancel();
            shown = null;
            shownFor = null;
        }
    }

    private static void show(Context context, String status, int duration) {
        if (shown != null) {
            shown.cancel();
        }
        shown = Toast.makeText(context, status, duration);
        shownFor = context;
        shown.show();
    }
}
