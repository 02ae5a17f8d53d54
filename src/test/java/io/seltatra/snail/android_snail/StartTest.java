/*
 * Drives the app end to end under Robolectric, as a user would. It covers the first launch through
 * the guide and permission dialogs to a registered guest, then tab switching and the feedback dot,
 * the traffic summary for each plan, line choice, and connecting and disconnecting. It also covers
 * latency probes, the server's start dialog with the device report, and the update download. Tests
 * set fields on ApiServer or the account before an action, then poll with runUntil or waitFor,
 * because the server calls finish after the tap. The static helpers at the end read views and
 * dialogs and are shared with StartRulesTest.
 */
package io.seltatra.snail.android_snail;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortaVia.kmgCache;

import config.Config;

import github.com.bronze1man.kmg.kmgVpnV2.AndroidGenerated__GoMobileRpc;
import github.com.bronze1man.kmg.kmgVpnV2.UiInterfaceAndroid;

import io.seltatra.snail.android_snail.view.ValueCircle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.Account;
import standin.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and main screen, each run as a user runs it. */
public class StartTest extends SnailTestBase {
    /**
     * Byte and millisecond units used to build account traffic values and dates.
     */
    static final long MB = 1024L * 1024L;
    static final long DAY = 24L * 3600L * 1000L;

    @Test
    public void firstLaunchShowsGuideAsksPermissionsRegistersGuest() throws Exception {
        // Launching through the package's launcher intent shows the guide on a first run.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity guide = launch(launcher);
        ViewPager pager = guide.findViewById(R.id.viewpager);
        // The guide has three pages. dots() writes V for a visible dot and G for a gone one, so
        // the single V follows the current page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("VGG", dots(guide));
        pager.setCurrentItem(1);
        // idle lets the page-change listener update the dots before they are read.
        idle();
        assertEquals("GVG", dots(guide));
        pager.setCurrentItem(2);
        idle();
        assertEquals("GGV", dots(guide));
        guide.findViewById(R.id.btn_skip_c).performClick();
        assertTrue(guide.isFinishing());

        Activity splash = launchNext();
        // The splash first explains why it needs permissions. Refusing there brings a second
        // dialog, and accepting that one makes the splash request the two permissions.
        Dialog ask = shownDialog();
        assertEquals("权限提醒", title(ask));
        ask.findViewById(R.id.err_no).performClick();
        Dialog again = dialogAfter(ask);
        again.findViewById(R.id.err_yes).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE},
                asked.requestedPermissions);
        // refused at the system prompt: a toast, and the splash asks again when the user is back
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        assertEquals("获取手机状态权限失败", ShadowToast.getTextOfLatestToast());
        backFromSystemPrompt(splash);
        // On resume after the refusal the splash shows its dialog again.
        Dialog third = dialogAfter(again);
        third.findViewById(R.id.err_yes).performClick();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // 0 is PackageManager.PERMISSION_GRANTED, as -1 above was PERMISSION_DENIED. The grant on
        // the shadow app comes first so the app's own permission checks agree with this result.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        backFromSystemPrompt(splash);

        // With both permissions granted the splash registers a guest and starts the main activity.
        ActivityMain main = launchNext();
        assertTrue(splash.isFinishing());
        TextView summary = main.findViewById(R.id.main_end_time_tv);
        // The summary fills only after the user info returns, so a non-empty text means
        // registration is done.
        runUntil(() -> summary.getText().length() > 0);
        assertEquals(1, ApiServer.accounts.size());
        Account guest = ApiServer.accounts.values().iterator().next();
        assertEquals(guest.Id, SnailInit.GetFrontUserInfo().Id);
        // A guest has an empty user name and carries this device's id.
        assertEquals("", guest.Username);
        assertEquals(SnailInit.GetDeviceId(), guest.DeviceId);

        // Once the guide has run, a second launch finishes at once and forwards to the splash.
        Activity second = launch(launcher);
        assertTrue(second.isFinishing());
        assertEquals(ActivitySplash.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsSwitchPagesAndMeDotFollowsFeedback() throws Exception {
        ActivityMain main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.main_dot_me).getVisibility());
        // Only the server account changes here; the app learns of it when the me tab reloads the
        // user info.
        account().HasReadFeedback = false;
        // Each row holds a tab's button, its selected icon, its text label and its selection line,
        // in click order. pages gives the fragment tag each tab shows.
        int[][] tabs = {
                {R.id.tab_menu_welfare_ll, R.id.tab_menu_welfare_selected_iv, R.id.tab_menu_welfare_tv, R.id.tab_menu_line2_ll},
                {R.id.tab_menu_shop_ll, R.id.tab_menu_shop_selected_iv, R.id.tab_menu_shop_tv, R.id.tab_menu_line3_ll},
                {R.id.tab_menu_me_ll, R.id.tab_menu_me_selected_iv, R.id.tab_menu_me_tv, R.id.tab_menu_line4_ll},
                {R.id.tab_menu_home_ll, R.id.tab_menu_home_selected_iv, R.id.tab_menu_home_tv, R.id.tab_menu_line1_ll}};
        String[] pages = {"WELFARE_PAGE", "BUY_PAGE", "USER_PAGE", "MAIN_PAGE"};
        // After each tap only the tapped tab's fragment is shown, its icon replaces its label, and
        // only its line is selected.
        for (int t = 0; t < tabs.length; t++) {
            main.findViewById(tabs[t][0]).performClick();
            idle();
            for (int o = 0; o < tabs.length; o++) {
                boolean on = o == t;
                assertEquals(pages[o], !on, main.getFragmentManager().findFragmentByTag(pages[o]).isHidden());
                assertEquals(on ? View.VISIBLE : View.GONE, main.findViewById(tabs[o][1]).getVisibility());
                assertEquals(on ? View.GONE : View.VISIBLE, main.findViewById(tabs[o][2]).getVisibility());
                assertEquals(on, main.findViewById(tabs[o][3]).isSelected());
            }
            // The me tab's reload is what carries the unread flag into SnailInit.
            if (pages[t].equals("USER_PAGE")) {
                runUntil(() -> !SnailInit.GetFrontUserInfo().HasReadFeedback);
            }
        }
        // the dot is brought up to date when the user comes back to the app
        controllerOf(main).pause().resume();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_dot_me).getVisibility());
    }

    @Test
    public void trafficSummaryFollowsThePlan() throws Exception {
        ActivityMain main = startMain();
        // A new guest has no traffic, shown as 0B.
        assertEquals("蜗牛流量0B", text(main, R.id.main_end_time_tv));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(SnailInit.GetFrontUserInfo().Sk)); // the session key stays out of the log
        }

        // Under a running month plan, 3072 MB of month traffic plus 512 MB of permanent traffic is
        // shown summed: 3 GB + 0.5 GB reads 3.5GB.
        account().MonthPayEndTime = new Date(System.currentTimeMillis() + 10 * DAY);
        account().DataTransferMonth = 3072 * MB;
        account().DataTransferForever = 512 * MB;
        reloadThroughMeTab(main, "剩余流量3.5GB");

        // An unlimited period takes over the summary, which then shows its end time in the pattern
        // built here.
        Date end = new Date(System.currentTimeMillis() + 3 * DAY);
        account().ByteLimitlessEndTime = end;
        reloadThroughMeTab(main, "无限流量至 " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end));
    }

    @Test
    public void chooseLineListsEngineLinesAndShowsTheTappedOne() throws Exception {
        ActivityMain main = startMain();
        ShadowChoreographer.setPaused(true);
        assertEquals("自动", text(main, R.id.main_choose_server_tv));
        ListView list = openLines(main);
        // The chooser lists six lines in this order with these icons; both USA lines share one
        // icon.
        String[] names = {"美服VIP", "日服VIP", "韩服VIP", "欧服VIP", "国服免费", "美服免费"};
        int[] icons = {R.mipmap.line_usa, R.mipmap.line_japan, R.mipmap.line_korea, R.mipmap.line_eu, R.mipmap.line_china, R.mipmap.line_usa};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(list.getChildAt(i), R.id.item_line_text));
            assertEquals(icons[i], icon(list.getChildAt(i), R.id.item_line_img));
        }
        // the back arrow leaves the line as it was
        Dialog lines = ShadowDialog.getLatestDialog();
        lines.findViewById(R.id.choose_line_back).performClick();
        waitFor(() -> !lines.isShowing());
        assertEquals("自动", text(main, R.id.main_choose_server_tv));

        // Tapping the second row picks 日服VIP. The choice is shown and confirmed by a toast, stored
        // in the GEO cache as JP, and handed to the engine as a Geo parameter at the end of its
        // config string.
        openLines(main).getChildAt(1).performClick();
        waitFor(() -> !lines.isShowing() && text(main, R.id.main_choose_server_tv).equals("日服VIP"));
        assertEquals("日服VIP已选择", ShadowToast.getTextOfLatestToast());
        assertEquals("JP", kmgCache.GetLocalCache(main, "GEO", "GeoName"));
        // The engine's config changes after the tap, so it is polled.
        waitFor(() -> AndroidGenerated__GoMobileRpc.GetVpnConfigSerializeString().endsWith("&Geo=JP"));
        assertEquals(R.mipmap.line_japan, icon(main, R.id.main_choose_server_iv));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void connectAndDisconnect() throws Exception {
        ShadowVpnService.setPrepareResult(null); // the user allows the VPN at the system prompt
        ActivityMain main = startMain();
        ShadowChoreographer.setPaused(true); // the connected rings spin for ever
        TextView button = main.findViewById(R.id.connect_btn);
        // A new guest has no traffic, so the first tap only shows the reminder.
        button.performClick();
        Dialog noTraffic = dialogAfter(null);
        assertEquals("提醒", title(noTraffic));
        assertEquals("DisConnected", UiInterfaceAndroid.GetCurrentStatus());
        noTraffic.findViewById(R.id.err_yes).performClick();

        openLines(main).getChildAt(4).performClick(); // 国服免费
        waitFor(() -> text(main, R.id.main_choose_server_tv).equals("国服免费") && !ShadowDialog.getLatestDialog().isShowing());
        // The free line connects without traffic.
        button.performClick();
        waitFor(() -> button.getText().toString().equals("关闭加速"));
        assertEquals("Connected", UiInterfaceAndroid.GetCurrentStatus());
        // Connecting records a start of the connect animation activity, which the test then
        // launches itself from that intent.
        Activity anim = launch(shadowOf(app).getNextStartedActivity());
        assertTrue(anim instanceof ActivityConnectAnim);
        // a step's ring is drawn afresh each pass: full, then empty once its sweep is back at 0
        ValueCircle ring = anim.findViewById(R.id.circle05);
        Bitmap blank = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        for (float rad : new float[]{360, 0}) {
            Bitmap drawn = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            // Each pass draws into a fresh bitmap, so pixels left from the full sweep cannot hide
            // an empty one.
            ring.setRad(rad);
            ring.draw(new Canvas(drawn));
            assertEquals(rad == 0, drawn.sameAs(blank));
        }
        // the white labels read on the frosted copy of the (white) main page: 4.5:1 contrast or more
        Bitmap glass = ((BitmapDrawable) anim.findViewById(R.id.main_rl).getBackground()).getBitmap();
        int[] pixels = new int[glass.getWidth() * glass.getHeight()];
        glass.getPixels(pixels, 0, glass.getWidth(), 0, 0, glass.getWidth(), glass.getHeight());
        for (int c : pixels) {
            // A luminance of 0.18 or less gives white text (luminance 1.0) a ratio of at least
            // 1.05 / (0.18 + 0.05) ≈ 4.57, just over 4.5.
            assertTrue(Color.luminance(c) <= 0.18f);
        }
        // The animation finishes on its own, and only then is the button tapped again.
        waitFor(anim::isFinishing);
        button.performClick();
        waitFor(() -> button.getText().toString().equals("开启加速"));
        assertEquals("DisConnected", UiInterfaceAndroid.GetCurrentStatus());
        button.performClick();
        waitFor(() -> button.getText().toString().equals("关闭加速"));
        assertNull(shadowOf(app).peekNextStartedActivity()); // the animation plays only the first time
        button.performClick();
        waitFor(() -> button.getText().toString().equals("开启加速"));

        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE")); // not allowed yet
        button.performClick();
        // Without VPN permission the app shows its own dialog, and the button keeps its label.
        Dialog noPermission = dialogAfter(noTraffic);
        assertEquals("您的设备没有获得足够权限", title(noPermission));
        assertEquals("DisConnected", UiInterfaceAndroid.GetCurrentStatus());
        assertEquals("开启加速", button.getText().toString());
    }

    @Test
    public void latencyRingsFromPingsAndNoNetRow() throws Exception {
        ActivityMain main = startMain();
        // the 8 s probe pings the stand-in's address
        runUntil(() -> text(main, R.id.local_status_tv).matches("[低中高]") && text(main, R.id.foreign_status_tv).matches("[低中高]"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.local_fl).getVisibility());
        // While the net is up the no-net row is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.no_net_ll).getVisibility());

        // With the server stopped the pings fail, and the row switches to no net.
        ApiServer.stop();
        runUntil(() -> main.findViewById(R.id.no_net_ll).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.local_fl).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.local_status_iv).getVisibility());
        main.findViewById(R.id.no_net_ll).performClick();
        assertTrue(title(shownDialog()).contains("1000ms"));
    }

    @Test
    public void serverStartDialogAndDeviceReport() throws Exception {
        // Set before start, these fields make the server return an open start dialog with this
        // title and text.
        ApiServer.autoDialogStatus = "open";
        ApiServer.autoDialogTitle = "维护通知";
        ApiServer.autoDialogContent = "今晚零点维护一小时";
        ActivityMain main = startMain();
        Dialog dialog = shownDialog();
        assertEquals("维护通知", title(dialog));
        assertEquals("今晚零点维护一小时", text(dialog.findViewById(R.id.err_detail)));
        dialog.findViewById(R.id.err_yes).performClick();
        assertFalse(dialog.isShowing());
        // The device report arrives after the dialog. Splitting on || with limit -1 keeps empty
        // trailing fields, so they still count toward the 11.
        runUntil(() -> account().LastDeviceReport != null);
        String[] fields = account().LastDeviceReport.split("\\|\\|", -1);
        assertEquals(11, fields.length);
        // Only the model, fingerprint and product are checked, at fields 0, 6 and 10.
        assertEquals(Build.MODEL, fields[0]);
        assertEquals(Build.FINGERPRINT, fields[6]);
        assertEquals(Build.PRODUCT, fields[10]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // same version: no update prompt
    }

    @Test
    public void updateDownloadsAndRefusesTheUnsignedApk() throws Exception {
        // With this version code the server offers an update, and the app shows its 更新 prompt.
        ApiServer.androidVersionCode = 85;
        // External storage is reported as mounted, so the download has somewhere to go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityMain main = startMain();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新", shadowOf(prompt).getTitle().toString());
        // Accepting the update leads to an explanation dialog before the write permission is
        // requested.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限提醒", shadowOf(why).getTitle().toString());
        why.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        long tapped = System.currentTimeMillis();
        idle();
        assertTrue(System.currentTimeMillis() - tapped < 2000); // the app polls for the permission off the UI thread
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // what the user grants at the prompt
        // Once the permission is granted the app starts the update service; the test then runs
        // that service itself from the same intent.
        runUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SnailUpdateService.class.getName(), start.getComponent().getClassName());

        // Runs the service with flags 0 and start id 1.
        Robolectric.buildService(SnailUpdateService.class, start).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("开始下载", shadowOf(shadowOf(nm).getNotification(0)).getContentTitle().toString());
        runUntil(() -> shadowOf(shadowOf(nm).getNotification(0)).getContentText().toString().equals("蜗牛手游加速器下载失败"));
        // downloaded, then deleted by the signature check (a failed download leaves the file)
        File dir = new File(Environment.getExternalStorageDirectory(), Config.downLoadDir);
        assertTrue(dir.isDirectory());
        assertFalse(new File(dir, "Snail.apk").exists());
    }

    // helpers

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Both icon overloads return the resource id the drawable was created from, so tests compare
     * it with R.mipmap ids.
     */
    static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static int icon(View v, int id) {
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The dialogs checked here keep their title in err_title.
     */
    static String title(Dialog d) {
        return text(d.findViewById(R.id.err_title));
    }

    /**
     * Reads the three guide dots as V or G each; for example, VGG when only the first dot shows.
     */
    static String dots(Activity a) {
        String s = "";
        for (int id : new int[]{R.id.bg_dot_splash_1, R.id.bg_dot_splash_2, R.id.bg_dot_splash_3}) {
            s += a.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "G";
        }
        return s;
    }

    /** The system's permission screen closes: the splash is paused and resumed. */
    void backFromSystemPrompt(Activity splash) {
        // Drains the activity starts left by the permission request, so later checks of the next
        // started activity see only new ones.
        while (shadowOf(app).peekNextStartedActivity() != null) {
            shadowOf(app).getNextStartedActivity();
        }
        controllerOf(splash).pause().resume();
        idle();
    }

    /** The "me" tab reloads the user info from the server; back on home the summary shows it. */
    static void reloadThroughMeTab(ActivityMain main, String summary) throws InterruptedException {
        main.findViewById(R.id.tab_menu_me_ll).performClick();
        runUntil(() -> text(main, R.id.main_end_time_tv).equals(summary));
        main.findViewById(R.id.tab_menu_home_ll).performClick();
        idle();
        // The summary is checked again after the switch home, to show it survived the page change.
        assertEquals(summary, text(main, R.id.main_end_time_tv));
    }

    /** Taps the line row of the main page; the chooser's list once laid out. */
    static ListView openLines(ActivityMain main) throws InterruptedException {
        main.findViewById(R.id.choose_server_rl).performClick();
        Dialog lines = dialogAfter(null);
        ListView list = lines.findViewById(R.id.choose_line_list);
        // The list fills after the dialog opens. Six children means every line is laid out,
        // matching the six names in the chooser test.
        waitFor(() -> list.getChildCount() == 6);
        return list;
    }
}
