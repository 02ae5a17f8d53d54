package com.tortaVia;

import android.app.Activity;
import android.content.Intent;

public class kmgActivity {
    private static volatile boolean initRun = false;

    /**
     * Called by the splash: the normal start path has run in this process.
     */
    public static void InitActivityRun() {
        initRun = true;
    }

    /**
     * Until the splash has run in this process (e.g. after the system restored an activity in a
     * new process), starts the app's launcher activity, finishes a and returns true. Otherwise
     * returns false. An activity that is already finishing is not redirected again.
     */
    public static boolean JumpToLancherActivityIfNotInit(Activity a) {
        if (initRun) {
            return false;
        }
        if (!a.isFinishing()) {
            Intent intent = a.getPackageManager().getLaunchIntentForPackage(a.getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                a.startActivity(intent);
            }
            a.finish();
        }
        return true;
    }

    /**
     * Starts the activity of class target; from is left running.
     */
    public static void JumpToByClass(Activity from, Class<?> target) {
        from.startActivity(new Intent(from, target));
    }
}
