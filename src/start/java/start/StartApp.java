package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import io.seltatra.snail.android_snail.ActivityMain;
import io.seltatra.snail.android_snail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the API server stand-in comes up on 127.0.0.1 and the setting
 * snail.apiServer points the Go engine stand-in at it; the launcher activity is launched, the user
 * skips the guide and grants the permissions the splash asks for, and the app goes on to ActivityMain.
 * Each screen passed is written as a PNG under target/screens/, and the screen reached is printed.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private int shot;

    @Test
    public void start() throws Exception {
        int port = ApiServer.start(Integer.getInteger("snail.api.port", 0));
        System.setProperty("snail.apiServer", "127.0.0.1:" + port);
        try {
            Activity guide = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            screen(guide, "guide");
            guide.findViewById(R.id.btn_skip_a).performClick();

            Activity splash = launch(shadowOf(app).getNextStartedActivity());
            screen(splash, "splash");
            // The splash explains why it needs the permissions; the user agrees at its prompt and
            // at the system's, and comes back to the splash.
            runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
            screen(splash, "splash-permission-prompt");
            ShadowDialog.getLatestDialog().findViewById(R.id.err_yes).performClick();
            shadowOf(app).getNextStartedActivity(); // the system's permission prompt
            String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
            shadowOf(app).grantPermissions(asked);
            int[] granted = new int[asked.length];
            splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, granted);
            pauseAndResume(splash);

            runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 30000);
            Activity main = launch(shadowOf(app).getNextStartedActivity());
            TextView summary = main.findViewById(R.id.main_end_time_tv);
            runUntil(() -> summary.getText().length() > 0, 20000);
            screen(main, "main");
            System.out.println("Screen reached: " + main.getClass().getSimpleName()
                    + " | line: " + ((TextView) main.findViewById(R.id.main_choose_server_tv)).getText()
                    + " | " + summary.getText().toString().replace('\n', ' ')
                    + " | button: " + ((TextView) main.findViewById(R.id.connect_btn)).getText());
            if (!(main instanceof ActivityMain)) {
                throw new AssertionError("did not reach ActivityMain");
            }
        } finally {
            ApiServer.stop();
        }
    }

    /** Starts the activity an intent names, as the system does for a startActivity call. */
    private Activity launch(Intent intent) {
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(app.getPackageManager());
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void pauseAndResume(Activity activity) {
        controllers.get(activity).pause().resume();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, as Android's main thread does, until the condition holds. */
    private static void runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Writes what the user sees: the activity's window and a dialog shown over it. */
    private void screen(Activity activity, String name) throws Exception {
        idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.getWindow().getDecorView().draw(canvas);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + " -> " + file);
    }
}
