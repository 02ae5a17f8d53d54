package start;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import io.seltatra.snail.android_snail.ActivityMain;
import io.seltatra.snail.android_snail.R;
import io.seltatra.snail.android_snail.SnailTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the API server stand-in comes up on 127.0.0.1 and the setting
 * snail.apiServer points the Go engine stand-in at it (SnailTestBase); the launcher activity is
 * launched, the user skips the guide and grants the permissions the splash asks for, and the app goes
 * on to ActivityMain. Each screen passed is written as a PNG under target/screens/, and the screen
 * reached is printed. Run with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends SnailTestBase {
    private int shot;

    @Test
    public void start() throws Exception {
        Activity guide = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screen(guide, "guide");
        guide.findViewById(R.id.btn_skip_a).performClick();

        Activity splash = launchNext();
        screen(splash, "splash");
        // The splash explains why it needs the permissions; the user agrees at its prompt and at
        // the system's, and comes back to the splash.
        Dialog prompt = shownDialog();
        screen(splash, "splash-permission-prompt");
        prompt.findViewById(R.id.err_yes).performClick();
        shadowOf(app).getNextStartedActivity(); // the system's permission prompt
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked,
                new int[asked.length]);
        controllerOf(splash).pause().resume();

        Activity main = launchNext();
        TextView summary = main.findViewById(R.id.main_end_time_tv);
        runUntil(() -> summary.getText().length() > 0);
        screen(main, "main");
        System.out.println("Screen reached: " + main.getClass().getSimpleName()
                + " | line: " + ((TextView) main.findViewById(R.id.main_choose_server_tv)).getText()
                + " | " + summary.getText().toString().replace('\n', ' ')
                + " | button: " + ((TextView) main.findViewById(R.id.connect_btn)).getText());
        if (!(main instanceof ActivityMain)) {
            throw new AssertionError("did not reach ActivityMain");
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
