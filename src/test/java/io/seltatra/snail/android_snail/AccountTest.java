/*
 * Robolectric tests that walk the me tab and the login, register, forgotten-password,
 * change-password and account-detail screens by clicking views and typing text. They then check
 * shown text, dialogs, toasts, started intents and the server records in ApiServer.accounts. Most
 * tests begin with startMain, which also fills the main field that showMe and backToMain read.
 * Server records are changed in place through registered; the app sees each change only after a
 * reload, which showMe forces by switching tabs.
 */
package io.seltatra.snail.android_snail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.tortaVia.kmgCache;
import com.tortaVia.kmgDate;

import github.com.bronze1man.kmg.kmgVpnV2.UiInterfaceAndroid;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import standin.Account;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab and the account screens, tapped through as a user does. */
public class AccountTest extends SnailTestBase {
    /**
     * Two to the power 30 bytes. For example, GB plus 2 * GB is shown as "3GB", and GB + GB / 2 as
     * "1.5GB".
     */
    private static final long GB = 1024L * 1024L * 1024L;
    /**
     * Assigned from startMain in each test that uses the me tab; showMe and backToMain dereference
     * it, so it must be set before they are called.
     */
    private ActivityMain main;

    /**
     * performClick runs the click handler at once; idle then lets the work it posted finish, so
     * the next assertion sees the result.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Only replaces the field's text, with no key events; the screen reads it when a button is
     * tapped.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The text of the app's dialog once it shows; the user then closes it. */
    private static String dialogSays() throws InterruptedException {
        // Reads the message from the err_title view of the app's own dialog layout, then dismisses
        // the dialog as the user would.
        Dialog d = shownDialog();
        String s = ((TextView) d.findViewById(R.id.err_title)).getText().toString();
        d.dismiss();
        return s;
    }

    /** Shows the me tab (from home) once the reload its last showing started has brought the user named name. */
    private void showMe(String name) throws InterruptedException {
        // The first home-to-me round starts a reload. The wait holds until that reload has brought
        // a user with this name; an empty name stands for a guest.
        tap(main, R.id.tab_menu_home_ll);
        tap(main, R.id.tab_menu_me_ll);
        runUntil(() -> name.equals(SnailInit.GetFrontUserInfo().Username));
        // Switching away and back again draws the me tab from the data just loaded;
        // untilReloadsLand waits for the reload that this showing started.
        tap(main, R.id.tab_menu_home_ll);
        tap(main, R.id.tab_menu_me_ll);
        untilReloadsLand();
    }

    /** The device's guest account on the server, made a registered user (as registering does). */
    private Account registered(String phone, String password) {
        // Keyed by the app's current user Id. The live record is returned, so fields set on it
        // later, such as a new Username, show on the next reload.
        Account acc = ApiServer.accounts.get(SnailInit.GetFrontUserInfo().Id);
        acc.Username = phone;
        acc.Password = password;
        return acc;
    }

    /** Back on the main page after the screen on top closed. */
    private void backToMain() {
        // Pausing and resuming main reproduces a screen closing on top of it, so whatever main
        // does on resume runs before the checks.
        controllerOf(main).pause().resume();
        idle();
    }

    /**
     * T is inferred from the variable the result is assigned to; a mismatch fails there with a
     * ClassCastException.
     */
    private <T extends Activity> T open(Activity from, int id) throws InterruptedException {
        tap(from, id);
        return launchNext();
    }

    /**
     * Down time and event time are both 0, and the point (1, 1) lies inside the view. DOWN and UP
     * are sent separately so the pressed and released styles can each be checked.
     */
    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    @Test
    public void mePageShowsGuestThenUser() throws Exception {
        main = startMain();
        showMe("");
        assertEquals("登录/注册", text(main, R.id.login_btn));
        // The guest has no traffic, so the size reads zero bytes.
        assertEquals("0B", text(main, R.id.flowinfo_tv));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ic_feedback_dot).getVisibility());

        // While pressed, the share row turns its text blue; UP returns it to gray.
        touch(main.findViewById(R.id.share_layout), MotionEvent.ACTION_DOWN);
        assertEquals(ContextCompat.getColor(main, R.color.text_blue), ((TextView) main.findViewById(R.id.text_share)).getCurrentTextColor());
        assertEquals(R.drawable.ic_share, shadowOf(main.findViewById(R.id.btn_share).getBackground()).getCreatedFromResId());
        touch(main.findViewById(R.id.share_layout), MotionEvent.ACTION_UP);
        assertEquals(ContextCompat.getColor(main, R.color.text_gray), ((TextView) main.findViewById(R.id.text_share)).getCurrentTextColor());
        touch(main.findViewById(R.id.my_account_rl), MotionEvent.ACTION_DOWN);
        assertEquals(ContextCompat.getColor(main, R.color.text_blue), ((TextView) main.findViewById(R.id.my_account_tv)).getCurrentTextColor());

        // 1 GB forever plus 2 GB monthly, with monthly pay ending one day (86,400,000 ms) from
        // now, should read "3GB".
        Account acc = registered("13900000001", "pw");
        // An unread feedback reply makes the dot on the me tab visible.
        acc.HasReadFeedback = false;
        acc.DataTransferForever = GB;
        acc.DataTransferMonth = 2 * GB;
        acc.MonthPayEndTime = new Date(System.currentTimeMillis() + 86400000L);
        showMe("13900000001");
        assertEquals("13900000001", text(main, R.id.login_btn));
        assertEquals("3GB", text(main, R.id.flowinfo_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ic_feedback_dot).getVisibility());
        // The new name makes showMe wait for a reload that carries it. A future limitless end time
        // then replaces the size with the limitless text and date.
        acc.Username = "13900000002";
        acc.ByteLimitlessEndTime = new Date(System.currentTimeMillis() + 86400000L);
        showMe("13900000002");
        assertEquals("无限流量至 " + kmgDate.DateFormat(acc.ByteLimitlessEndTime, kmgDate.DateFormatDefault), text(main, R.id.flowinfo_tv));
        // For a registered user, the login button opens the account details instead of the login
        // screen.
        tap(main, R.id.login_btn);
        assertEquals(ActivityUserDetail.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareAndLikeUs() throws Exception {
        main = startMain();
        showMe("");
        tap(main, R.id.share_layout);
        assertEquals("恭喜!!", dialogSays());

        tap(main, R.id.likeus_layout);
        Intent market = shadowOf(app).getNextStartedActivity();
        // Asks the platform market app for this package's details page.
        assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());
        // From here Robolectric refuses to start activities that nothing resolves. The market
        // intent then fails, and the app shows a toast instead.
        shadowOf(app).checkActivities(true);
        tap(main, R.id.likeus_layout);
        assertEquals("您的手机没装应用市场呢", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginFromMePage() throws Exception {
        // The record is added before startMain, so the server knows it when the login request
        // arrives.
        Account acc = new Account();
        acc.Id = "u1";
        acc.Sk = "sk1";
        acc.Username = "13800138000";
        acc.Password = "secret";
        ApiServer.accounts.put(acc.Id, acc);
        main = startMain();
        showMe("");
        ActivityLogin login = open(main, R.id.login_btn);
        type(login, R.id.inputUserName, "13800138000");
        type(login, R.id.inputPassword, "secret");
        tap(login, R.id.loginButton);

        View hook = login.findViewById(R.id.hook);
        // The hook view appears only after the server has accepted the login.
        runUntil(() -> hook.getVisibility() == View.VISIBLE);
        assertEquals("u1", SnailInit.GetFrontUserInfo().Id);
        // The display draws a frame every 16 ms; drawing the snail steps its spin, whose end plays the check mark.
        for (int i = 0; i < 1000 && !login.isFinishing(); i++) {
            // The loop is capped at 1000 frames, about 16 seconds of looper time; if login never
            // finishes, the assert below fails.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Animation spin = login.findViewById(R.id.ic_snail).getAnimation();
            if (spin != null) {
                // Passing the current animation clock advances the spin just as a draw would, so
                // its end callback can fire.
                spin.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            }
        }
        assertTrue(login.isFinishing());
        // Login has closed, and on resume main shows the logged-in phone number on the button.
        backToMain();
        assertEquals("13800138000", text(main, R.id.login_btn));
    }

    @Test
    public void loginChecksAndRefusals() throws Exception {
        Account acc = new Account();
        acc.Id = "u2";
        acc.Sk = "sk2";
        acc.Username = "13800138001";
        acc.Password = "secret";
        ApiServer.accounts.put(acc.Id, acc);
        startMain();
        // Kept to prove that the refused logins leave the guest in place.
        String guest = SnailInit.GetFrontUserInfo().Id;
        ActivityLogin login = launch(ActivityLogin.class);
        tap(login, R.id.loginButton);
        assertEquals("手机号不能为空", dialogSays());
        type(login, R.id.inputUserName, "13800138001");
        // A password of only spaces counts as empty, so the input is trimmed before the check.
        type(login, R.id.inputPassword, "   ");
        tap(login, R.id.loginButton);
        assertEquals("密码不能为空", dialogSays());
        // A known phone with the wrong password is told the password is wrong; an unknown phone is
        // told the account does not exist.
        type(login, R.id.inputPassword, "wrong");
        tap(login, R.id.loginButton);
        assertEquals("密码错误，请输入正确的密码", dialogSays());
        type(login, R.id.inputUserName, "13800138009");
        tap(login, R.id.loginButton);
        assertEquals("账号不存在哦，请输入正确的账号", dialogSays());
        assertFalse(login.isFinishing());
        assertEquals(guest, SnailInit.GetFrontUserInfo().Id);
    }

    @Test
    public void registerFromLoginPage() throws Exception {
        main = startMain();
        showMe("");
        String guest = SnailInit.GetFrontUserInfo().Id;
        ActivityLogin login = open(main, R.id.login_btn);
        ActivityRegister register = open(login, R.id.register_btn);
        type(register, R.id.inputPhoneNumber, "13700000002");
        tap(register, R.id.getcodes_btn);
        // The code button starts a 60-second countdown and stays disabled while it runs.
        assertEquals("60秒", text(register, R.id.getcodes_btn));
        assertFalse(register.findViewById(R.id.getcodes_btn).isEnabled());
        // Waits until the server has issued a code for this phone.
        runUntil(() -> ApiServer.verifyCodes.containsKey("13700000002"));
        // On this screen the inputUserName field takes the verification code.
        type(register, R.id.inputUserName, ApiServer.verifyCodes.get("13700000002"));
        type(register, R.id.inputPassword, "newpw");
        tap(register, R.id.loginButton);
        untilToast("注册成功");
        assertEquals(ActivityMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13700000002", SnailInit.GetFrontUserInfo().Username);
        // Registering turns the guest's own server record into the user, so the guest Id now holds
        // the new password.
        assertEquals("newpw", ApiServer.accounts.get(guest).Password);

        // Moving the clock 60 seconds runs the whole countdown, after which the button is reset
        // and enabled again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("获得验证码", text(register, R.id.getcodes_btn));
        assertTrue(register.findViewById(R.id.getcodes_btn).isEnabled());
    }

    @Test
    public void registerChecksAndRefusals() throws Exception {
        startMain();
        registered("13700000003", "pw");
        ActivityRegister register = launch(ActivityRegister.class);
        // Ten digits is too short. Both the code button and register reject it before any request
        // is sent, and the countdown does not start.
        type(register, R.id.inputPhoneNumber, "1370000000");
        tap(register, R.id.getcodes_btn);
        assertEquals("您的手机号码输入错误，请重新输入", dialogSays());
        assertEquals("获得验证码", text(register, R.id.getcodes_btn));
        tap(register, R.id.loginButton);
        assertEquals("您的手机号码输入错误，请重新输入", dialogSays());

        type(register, R.id.inputPhoneNumber, "13700000003");
        tap(register, R.id.getcodes_btn);
        // A phone that is already registered is refused as soon as a code is requested.
        assertEquals("该手机号已经注册过账号,请勿重新注册", dialogSays());
        tap(register, R.id.loginButton);
        // On register, the checks run in this order: password, code, then phone already
        // registered.
        assertEquals("密码不能为空，请重新输入", dialogSays());
        type(register, R.id.inputPassword, "pw2");
        tap(register, R.id.loginButton);
        assertEquals("验证码不能为空，请重新输入", dialogSays());
        type(register, R.id.inputUserName, "123456");
        tap(register, R.id.loginButton);
        assertEquals("该手机号码已注册，请重新输入", dialogSays());

        // An unregistered phone with a made-up code reaches the server. The refusal shows as a
        // toast and then a dialog, and no account is created.
        type(register, R.id.inputPhoneNumber, "13700000004");
        tap(register, R.id.loginButton);
        untilToast("验证码不正确");
        assertEquals("验证码错误，请输入正确的验证码", dialogSays());
        assertTrue(ApiServer.accounts.values().stream().noneMatch(a -> a.Username.equals("13700000004")));
    }

    @Test
    public void forgetPasswordByPhoneAndEmail() throws Exception {
        main = startMain();
        showMe("");
        Account acc = registered("13600000005", "old");
        acc.Email = "user@example.com";
        ActivityLogin login = open(main, R.id.login_btn);

        ActivityForgetPassword forget = open(login, R.id.forgetpassword_btn);
        type(forget, R.id.inputPhoneNumber_et, "13600000005");
        // Phone path: a code is sent to the phone, then reset closes the screen and changes the
        // stored password.
        tap(forget, R.id.getcodes_tv);
        assertEquals("60秒", text(forget, R.id.getcodes_tv));
        runUntil(() -> ApiServer.verifyCodes.containsKey("13600000005"));
        type(forget, R.id.inputCode_et, ApiServer.verifyCodes.get("13600000005"));
        type(forget, R.id.inputNewPassword_et, "byphone");
        tap(forget, R.id.reset_password_btn);
        untilToast("修改成功");
        assertTrue(forget.isFinishing());
        assertEquals("byphone", acc.Password);

        forget = open(login, R.id.forgetpassword_btn);
        // Email path: the app reports the code as sent to the mailbox, and the server keys it by
        // the address.
        type(forget, R.id.inputPhoneNumber_et, "user@example.com");
        tap(forget, R.id.getcodes_tv);
        assertEquals("验证码已发送至邮箱", dialogSays());
        type(forget, R.id.inputCode_et, ApiServer.verifyCodes.get("user@example.com"));
        type(forget, R.id.inputNewPassword_et, "bymail");
        tap(forget, R.id.reset_password_btn);
        ActivityForgetPassword byMail = forget;
        // Waits until this second forgotten-password screen closes after the reset by mail.
        runUntil(byMail::isFinishing);
        assertEquals("bymail", acc.Password);
    }

    @Test
    public void forgetPasswordChecksAndRefusals() throws Exception {
        startMain();
        registered("13600000006", "old");
        ActivityForgetPassword forget = launch(ActivityForgetPassword.class);
        // An address without a top-level domain is rejected as malformed before any lookup.
        type(forget, R.id.inputPhoneNumber_et, "user@example");
        tap(forget, R.id.getcodes_tv);
        assertEquals("您的手机号码或邮箱输入错误，请重新输入", dialogSays());
        type(forget, R.id.inputPhoneNumber_et, "13600000009");
        tap(forget, R.id.getcodes_tv);
        assertEquals("该账号不存在,请确认后输入", dialogSays());
        // A new screen is opened for the email case.
        ActivityForgetPassword again = launch(ActivityForgetPassword.class);
        type(again, R.id.inputPhoneNumber_et, "nobody@example.com");
        tap(again, R.id.getcodes_tv);
        assertEquals("该邮箱不存在,请确认后输入", dialogSays());

        type(again, R.id.inputPhoneNumber_et, "13600000006");
        // On reset, the checks run in this order: code, new password, then the server's code
        // comparison.
        tap(again, R.id.reset_password_btn);
        assertEquals("验证码不能为空，请重新输入", dialogSays());
        type(again, R.id.inputCode_et, "123456");
        tap(again, R.id.reset_password_btn);
        assertEquals("密码不能为空，请重新输入", dialogSays());
        type(again, R.id.inputNewPassword_et, "new");
        tap(again, R.id.reset_password_btn);
        assertEquals("验证码不正确", dialogSays());
        // Every refusal leaves the screen open.
        assertFalse(again.isFinishing());
    }

    @Test
    public void modifyPasswordFromAccountPage() throws Exception {
        main = startMain();
        Account acc = registered("13500000007", "old");
        showMe("13500000007");
        ActivityUserDetail detail = open(main, R.id.my_account_rl);
        ActivityModifyPassword modify = open(detail, R.id.btn_changepassword);
        type(modify, R.id.old_password, "old");
        type(modify, R.id.new_password, "new");
        type(modify, R.id.confirm_password, "new");
        // A success dialog is shown, and only its confirm button closes the screen.
        tap(modify, R.id.btn_change_password);
        Dialog done = shownDialog();
        assertEquals("修改密码成功!", ((TextView) done.findViewById(R.id.err_title)).getText().toString());
        done.findViewById(R.id.err_yes).performClick();
        assertTrue(modify.isFinishing());
        assertEquals("new", acc.Password);
    }

    @Test
    public void modifyPasswordChecksAndRefusals() throws Exception {
        startMain();
        Account acc = registered("13500000008", "old");
        ActivityModifyPassword modify = launch(ActivityModifyPassword.class);
        type(modify, R.id.old_password, "old");
        type(modify, R.id.new_password, "new");
        // An empty confirmation field is refused first, then a mismatch, then a wrong old
        // password. The stored password stays unchanged.
        tap(modify, R.id.btn_change_password);
        assertEquals("请输入密码", dialogSays());
        type(modify, R.id.confirm_password, "new2");
        tap(modify, R.id.btn_change_password);
        assertEquals("两次密码不一致", dialogSays());
        type(modify, R.id.old_password, "bad");
        type(modify, R.id.confirm_password, "new");
        tap(modify, R.id.btn_change_password);
        assertEquals("旧密码输入错误,请重新输入", dialogSays());
        assertEquals("old", acc.Password);
    }

    @Test
    public void accountPageTextsLinksAndCheckInLog() throws Exception {
        main = startMain();
        Account acc = registered("13400000009", "pw");
        // The limitless time runs three days ahead and the monthly pay one day ahead, so both
        // appear on the page.
        acc.ByteLimitlessEndTime = new Date(System.currentTimeMillis() + 3 * 86400000L);
        acc.MonthPayEndTime = new Date(System.currentTimeMillis() + 86400000L);
        acc.DataTransferForever = GB + GB / 2;
        acc.DataTransferMonth = 2 * GB;
        showMe("13400000009");
        ActivityUserDetail detail = open(main, R.id.my_account_rl);
        assertEquals("我的账户", text(detail, R.id.title));
        assertEquals("无限流量至 " + kmgDate.DateFormat(acc.ByteLimitlessEndTime, kmgDate.DateFormatDefault), text(detail, R.id.flow_total_tv));
        // The 1.5 GB forever part is shown separately from the monthly 2 GB.
        assertEquals("1.5GB", text(detail, R.id.flow_forever));
        assertEquals("剩余流量2GB至 " + kmgDate.DateFormat(acc.MonthPayEndTime, kmgDate.DateFormatDefault), text(detail, R.id.flow_month));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_logout).getVisibility());

        WebView web = detail.findViewById(R.id.user_detail);
        String addr = System.getProperty("snail.apiServer");
        // The account page is loaded from the configured API server, with the user's id and sk as
        // query parameters.
        assertEquals("http://" + addr + "/?n=fastCat.fcFrontSnail.NewFront.NewFront.MobileAccountPage&Platform=Android&id=" + acc.Id + "&sk=" + acc.Sk,
                shadowOf(web).getLastLoadedUrl());
        // Returning true means the app handles this link itself, and it opens the change-password
        // screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://" + addr + "/?n=ChangePassword"));
        assertEquals(ActivityModifyPassword.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ActivityCheckInLog log = open(detail, R.id.btn_checkin_log);
        // The check-in log page is also identified by the user's Id and sk.
        assertTrue(shadowOf(log.kmgWebView).getLastLoadedUrl().endsWith("FrontCheckInLogPage&platform=Android&UserId=" + acc.Id + "&sk=" + acc.Sk));
    }

    @Test
    public void logoutMakesAGuestAndStopsTheVpn() throws Exception {
        main = startMain();
        Account user = registered("13300000010", "pw");
        showMe("13300000010");
        // Marks the main page animation as already played before the home tab is shown.
        kmgCache.SetLocalCache(main, "animation", "animationPlayed", "true");
        ShadowChoreographer.setPaused(true); // the connected rings spin for ever
        tap(main, R.id.tab_menu_home_ll);
        // With a null prepare result, VpnService.prepare reports consent as already given, so
        // Connect starts without a system prompt.
        ShadowVpnService.setPrepareResult(null);
        UiInterfaceAndroid.Connect();
        // The connect button reads its stop text only once the VPN is up.
        waitFor(() -> "关闭加速".equals(text(main, R.id.connect_btn)));
        tap(main, R.id.tab_menu_me_ll);
        untilReloadsLand();

        ActivityUserDetail detail = open(main, R.id.my_account_rl);
        WebView web = detail.findViewById(R.id.user_detail);
        // A link ending in loginOut is taken over by the app, which asks for confirmation instead
        // of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.invalid/loginOut"));
        AlertDialog ask = (AlertDialog) shownDialog();
        assertEquals("确定退出", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        // Logging out also stops the running VPN.
        assertEquals("DisConnected", UiInterfaceAndroid.GetCurrentStatus());
        assertEquals("", SnailInit.GetFrontUserInfo().Username);
        // The user is replaced by a new guest, with an empty name and a different Id.
        assertNotEquals(user.Id, SnailInit.GetFrontUserInfo().Id);
        backToMain();
        assertEquals("登录/注册", text(main, R.id.login_btn));
        tap(main, R.id.tab_menu_home_ll);
        // With the VPN down, the home button reads its start text again.
        waitFor(() -> "开启加速".equals(text(main, R.id.connect_btn)));
        tap(main, R.id.tab_menu_me_ll);

        ActivityUserDetail guestDetail = open(main, R.id.my_account_rl);
        // A guest has no logout button and sees the texts for having no package.
        assertEquals(View.GONE, guestDetail.findViewById(R.id.btn_logout).getVisibility());
        assertEquals("您还没有无限流量套餐", text(guestDetail, R.id.flow_total_tv));
        assertEquals("无", text(guestDetail, R.id.flow_month));
    }
}
