/*
 * Checks, under Robolectric, the rules the main-screen and start tests depend on. These are how
 * latency values map to ring marks, colours and the advice rows; that a VIP line needs traffic
 * before it connects; that the splash offers a retry when the API server is down; and that
 * reloading the user info registers a new guest once the server has lost the old account. Each
 * test drives the real activities through SnailTestBase helpers and changes ApiServer's accounts
 * or run state. It then polls with waitFor or runUntil until the UI or SnailInit's user info
 * catches up. The MB and DAY constants and the view helpers come from StartTest.
 */
package io.seltatra.snail.android_snail;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import github.com.bronze1man.kmg.kmgVpnV2.UiInterfaceAndroid;

import io.seltatra.snail.android_snail.view.CircleBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.util.Date;

import standin.Account;
import standin.ApiServer;

import static io.seltatra.snail.android_snail.StartTest.DAY;
import static io.seltatra.snail.android_snail.StartTest.MB;
import static io.seltatra.snail.android_snail.StartTest.openLines;
import static io.seltatra.snail.android_snail.StartTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths that the start and main-screen tests rest on. */
public class StartRulesTest extends SnailTestBase {

    @Test
    public void ringBandsAndAdviceRows() throws Exception {
        ActivityMain main = startMain();
        controllerOf(main).pause(); // no probes meanwhile
        // The pairs straddle the band edges, one between 0.11 and 0.12 and one between 0.19 and
        // 0.2, so each mark and colour is hit from both sides of its edge.
        double[] delays = {0.05, 0.11, 0.12, 0.19, 0.2, 0.9};
        String[] marks = {"低", "低", "中", "中", "高", "高"};
        int[] colors = {R.color.text_green, R.color.text_green, R.color.text_orange, R.color.text_orange, R.color.text_red, R.color.text_red};
        CircleBar ring = main.findViewById(R.id.local_status_cb);
        // Holds the previous ring animation's duration. Each pass asserts the new duration is not
        // shorter, so the ring's fill never shrinks as the delay grows.
        long fill = 0;
        for (int i = 0; i < delays.length; i++) {
            // Both sides are set so both labels can be compared. Only the local side's colour and
            // ring are inspected.
            main.setAndShowForeignCircleBar(delays[i]);
            main.setAndShowLocalCircleBar(delays[i]);
            assertEquals(marks[i], text(main, R.id.local_status_tv));
            assertEquals(marks[i], text(main, R.id.foreign_status_tv));
            assertEquals(ContextCompat.getColor(main, colors[i]), ((TextView) main.findViewById(R.id.local_status_tv)).getCurrentTextColor());
            assertEquals(View.VISIBLE, main.findViewById(R.id.local_fl).getVisibility());
            ring.setAnimationTime(100); // the ring's animation then lasts as many ms as its fill
            assertTrue(delays[i] + " fills less", ring.getAnimation().getDuration() >= fill);
            fill = ring.getAnimation().getDuration();
        }
        // After the highest delay the unstable-network row is up and the no-net row is not; the
        // two rows replace each other.
        assertEquals(View.VISIBLE, main.findViewById(R.id.unstable_net_ll).getVisibility());
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.no_net_ll).getVisibility());
        main.findViewById(R.id.unstable_net_ll).performClick();
        assertTrue(title(dialogAfter(null)).contains("190ms"));

        // A foreign value of 0 and a local value of 1 each swap their ring for the status icon.
        // They also raise the no-net row in place of the unstable one.
        main.setAndShowForeignCircleBar(0);
        main.setAndShowLocalCircleBar(1);
        assertEquals(View.GONE, main.findViewById(R.id.local_fl).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.local_status_iv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.foreign_fl).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.foreign_status_iv).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_net_ll).getVisibility());
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.unstable_net_ll).getVisibility());

        main.setAndShowForeignCircleBar(0.05); // only the foreign side answers again
        assertEquals(View.GONE, main.findViewById(R.id.local_fl).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_net_ll).getVisibility());
        main.setAndShowForeignCircleBar(0);
        main.setAndShowLocalCircleBar(0.05); // the net is back: the ring, no rows; the foreign side still has none
        assertEquals(View.VISIBLE, main.findViewById(R.id.local_fl).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.local_status_iv).getVisibility());
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.no_net_ll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.foreign_fl).getVisibility());
    }

    @Test
    public void vipLineNeedsTrafficLeft() throws Exception {
        // A null prepare result makes VpnService.prepare report the VPN as already allowed, so the
        // connect tap goes straight to the app's traffic check.
        ShadowVpnService.setPrepareResult(null);
        ActivityMain main = startMain();
        // Frame callbacks are held so animations do not advance while the test waits.
        ShadowChoreographer.setPaused(true);
        openLines(main).getChildAt(0).performClick(); // 美服VIP
        Dialog lines = ShadowDialog.getLatestDialog();
        // The chooser closing and the home label changing happen later than the tap, so both are
        // polled in one condition.
        waitFor(() -> !lines.isShowing() && text(main, R.id.main_choose_server_tv).equals("美服VIP"));
        TextView button = main.findViewById(R.id.connect_btn);

        // a month plan still running but used up
        account().MonthPayEndTime = new Date(System.currentTimeMillis() + 10 * DAY);
        // The account change reaches the app only through a reload. The predicate waits until
        // SnailInit holds the new month end.
        reload(main, () -> SnailInit.GetFrontUserInfo().MonthPayEndTime.after(new Date()));
        button.performClick();
        // A running month plan with no traffic left still blocks the VIP line: a reminder dialog
        // appears and the engine stays disconnected.
        assertEquals("提醒", title(dialogAfter(lines)));
        assertEquals("DisConnected", UiInterfaceAndroid.GetCurrentStatus());

        // Permanent traffic above zero is enough; with 100 MB the same tap now connects.
        account().DataTransferForever = 100 * MB;
        reload(main, () -> SnailInit.GetFrontUserInfo().DataTransferForever > 0);
        button.performClick();
        waitFor(() -> button.getText().toString().equals("关闭加速"));
        assertEquals("Connected", UiInterfaceAndroid.GetCurrentStatus());
    }

    @Test
    public void splashRetriesWhenServerDoesNotAnswer() throws Exception {
        String addr = System.getProperty("snail.apiServer");
        // The port is taken after the last colon of the server address so the server can be
        // restarted on it; for example, an address ending in :8080 gives 8080.
        int port = Integer.parseInt(addr.substring(addr.lastIndexOf(':') + 1));
        // With the server stopped before launch, the splash's first request fails.
        ApiServer.stop();
        // Both permissions are granted beforehand, so the splash skips its permission dialogs and
        // goes straight to the server call.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        launch(ActivitySplash.class);
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(error).getMessage().toString().startsWith("连接服务器出现问题"));

        // The server is back before the retry tap, so the second attempt reaches it and the main
        // activity opens.
        ApiServer.start(port);
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActivityMain main = launchNext();
        // Exactly one account shows that the retry registered a single guest, and that guest is
        // the one SnailInit now holds.
        assertEquals(1, ApiServer.accounts.size());
        assertEquals(ApiServer.accounts.keySet().iterator().next(), SnailInit.GetFrontUserInfo().Id);
        runUntil(() -> text(main, R.id.main_end_time_tv).length() > 0); // the guest's traffic
    }

    @Test
    public void reloadRegistersAGuestTheServerForgot() throws Exception {
        ActivityMain main = startMain();
        String old = SnailInit.GetFrontUserInfo().Id;
        // Emptying the server's accounts makes it forget the current guest.
        ApiServer.accounts.clear();
        // Opening the me tab reloads the user info; the test then waits for the app to hold a
        // different Id.
        main.findViewById(R.id.tab_menu_me_ll).performClick();
        runUntil(() -> !SnailInit.GetFrontUserInfo().Id.equals(old));
        Account guest = ApiServer.accounts.get(SnailInit.GetFrontUserInfo().Id);
        // The replacement guest is tied to the same device id as before.
        assertEquals(SnailInit.GetDeviceId(), guest.DeviceId);
    }

    /** The "me" tab reloads the user info; then back home. */
    private static void reload(ActivityMain main, java.util.function.BooleanSupplier loaded) throws InterruptedException {
        main.findViewById(R.id.tab_menu_me_ll).performClick();
        waitFor(loaded);
        main.findViewById(R.id.tab_menu_home_ll).performClick();
        // The condition holds at once; the call only lets pending work run before the method
        // returns.
        waitFor(() -> true);
    }
}
