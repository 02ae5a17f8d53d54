package io.seltatra.snail.android_snail;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import github.com.bronze1man.kmg.kmgVpnV2.UiInterfaceAndroid;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.Account;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets the API server stand-in on a free port of 127.0.0.1 with the setting that points the Go
 * engine stand-in at it, and a device of its own (so a guest of its own). Activities are started as the
 * system starts them and are closed after the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SnailTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private static int device;

    @Before
    public void startStandIns() {
        ApiServer.accounts.clear();
        ApiServer.verifyCodes.clear();
        ApiServer.autoDialogStatus = "closed";
        ApiServer.androidVersionCode = 84;
        System.setProperty("snail.apiServer", "127.0.0.1:" + ApiServer.start(0));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test" + (++device));
    }

    @After
    public void closeAll() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the app
            }
        }
        UiInterfaceAndroid.DisConnect();
        ApiServer.stop();
    }

    /** Starts the activity an intent names, as the system does for startActivity. */
    protected <T extends Activity> T launch(Intent intent) {
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(app.getPackageManager());
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            idle();
            @SuppressWarnings("unchecked")
            T activity = (T) controller.get();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(app, type));
    }

    /** Waits for the app's next startActivity and starts that activity. */
    protected <T extends Activity> T launchNext() throws InterruptedException {
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return launch(shadowOf(app).getNextStartedActivity());
    }

    protected ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> c : controllers) {
            if (c.get() == activity) {
                return c;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    /**
     * The user has granted the splash's permissions; the splash registers the device's guest and opens
     * the main page, which shows the traffic summary.
     */
    protected ActivityMain startMain() throws InterruptedException {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        launch(ActivitySplash.class);
        ActivityMain main = launchNext();
        TextView summary = main.findViewById(R.id.main_end_time_tv);
        runUntil(() -> summary.getText().length() > 0);
        return main;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, as Android's main thread does, until the condition holds (20 s at most). */
    protected static void runUntil(BooleanSupplier condition) throws InterruptedException {
        until(SnailTestBase::idle, condition);
    }

    /** With paused frames: the main looper runs 100 ms of clock at a time, frames included. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        until(() -> ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS), condition);
    }

    private static void until(Runnable step, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            step.run();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the user info reloads that the screens started have landed (the saved info stays
     * unchanged for a second), so none of them lands later with the account it started with.
     */
    protected static void untilReloadsLand() throws InterruptedException {
        long[] last = {0, System.currentTimeMillis()};
        runUntil(() -> {
            Date saved = SnailInit.GetLastFrontUserInfoSaveTime();
            if (saved.getTime() != last[0]) {
                last[0] = saved.getTime();
                last[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - last[1] > 1000;
        });
    }

    /** The account of the saved user at the API server stand-in. */
    protected static Account account() {
        return ApiServer.accounts.get(SnailInit.GetFrontUserInfo().Id);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    protected static void untilToast(String text) throws InterruptedException {
        runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the link in a text, as LinkMovementMethod hands a tap on it to its span's onClick. */
    protected static void tapLink(TextView view, String linkText) {
        Spanned text = (Spanned) view.getText();
        ClickableSpan span = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals(linkText, text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        span.onClick(view);
    }

    /** The dialog shown after the given one, once it is showing. */
    protected static Dialog nextDialog(Dialog before) throws InterruptedException {
        runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** With paused frames: the showing dialog shown last, once it is another than before. */
    protected static Dialog dialogAfter(Dialog before) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog shown last, once one is showing. */
    protected static Dialog shownDialog() throws InterruptedException {
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
