/*
 * Robolectric tests that drive the welfare and shop tabs of the main activity by tapping real
 * views, then check the dialogs, toasts, launched pages and account fields that result. Each test
 * starts the main activity and switches tabs with tab(). When a dialog asks the guest to log in,
 * login() registers a phone at the server through Rpc_2 and completes the app's own login page.
 * Fields written through account() before a tap set up what the server answers, such as check-in
 * streaks and plan end dates. ShadowPayTask records the order string the app passes to
 * PayTask.pay.
 */
package io.seltatra.snail.android_snail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import Rpc.Rpc_2;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alipay.sdk.app.PayTask;

import config.UrlConfig;

import io.seltatra.snail.android_snail.view.InviteDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Date;

import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

public class WelfareShopTest extends SnailTestBase {
    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000. It places the last check-in one day
     * back and plan end times one day ahead.
     */
    private static final long DAY = 24L * 3600L * 1000L;

    /** Taps a view the way a finger does: only a clickable view reacts. */
    private static void tap(View v) {
        // performClick runs the click listener whether or not the view is clickable, so only this
        // assertion makes a tap on a view the app has disabled fail the test.
        assertTrue("not clickable", v.isClickable());
        v.performClick();
        idle();
    }

    /**
     * The device's guest was registered at the server (phone and password); the user taps 去登录 in the
     * welfare login dialog and logs in on the app's login page.
     */
    private void login(Dialog loginDialog) throws Exception {
        // The phone is registered through RPC before the dialog is tapped, so the login page has
        // an account to accept.
        String phone = "13800138000";
        Rpc_2.Client c = Rpc_2.GetDefaultClient();
        c.SendMessage(SnailInit.GetClientRequestContext(), phone);
        // The code passed is the one ApiServer.verifyCodes holds for this phone after SendMessage,
        // and the password is the same one typed on the login page below.
        c.ClientUserRegisterWithCode(SnailInit.GetClientRequestContext(), phone, ApiServer.verifyCodes.get(phone), "secret1");
        // The dialog's confirm button opens the login page, which launchNext then returns.
        tap(loginDialog.findViewById(R.id.err_yes));
        ActivityLogin page = launchNext();
        ((EditText) page.findViewById(R.id.inputUserName)).setText(phone);
        ((EditText) page.findViewById(R.id.inputPassword)).setText("secret1");
        tap(page.findViewById(R.id.loginButton));
        // Login counts as done only once the saved front user info carries this phone as its
        // Username.
        runUntil(() -> phone.equals(SnailInit.GetFrontUserInfo().Username));
    }

    /**
     * Returns the same activity so calls can nest, as in tab(tab(main, home), welfare), which
     * leaves a tab and comes back to make it render again.
     */
    private static ActivityMain tab(ActivityMain main, int tabId) {
        tap(main.findViewById(tabId));
        return main;
    }

    @Test
    public void checkIn() throws Exception {
        ActivityMain main = tab(startMain(), R.id.tab_menu_welfare_ll);
        TextView sign = main.findViewById(R.id.welfare_sign);
        tap(sign);
        Dialog loginDialog = shownDialog();
        assertEquals("您还没有登录,请前往登录", text(loginDialog, R.id.err_title));
        login(loginDialog);
        // A streak of 3 whose last check-in was yesterday continues today, so a successful
        // check-in shows 3 + 1 = 4 days.
        account().CheckInComboCount = 3;
        account().LastCheckInComboTime = new Date(System.currentTimeMillis() - DAY);
        long before = account().DataTransferForever;

        // The first click does not wait for idle, and tap asserts that the sign is still
        // clickable, so the second check-in leaves before the first answer arrives.
        sign.performClick();
        tap(sign); // a quick second tap, before the answer: the same day's second check-in
        Dialog done = nextDialog(loginDialog);
        assertEquals("签到成功,获得蜗牛流量5M", text(done, R.id.check_in_dialog_tv));
        // The second request is answered with the already-checked-in toast, and the balance check
        // below shows only one 5M reward was added.
        untilToast("您已签到");
        runUntil(() -> "已签".equals(sign.getText().toString()));
        assertEquals("4天", text(main, R.id.welfare_sign_number));
        assertFalse(sign.isClickable());
        // 5M here is 5 × 1024 × 1024 = 5,242,880 bytes added to the permanent balance.
        assertEquals(before + 5 * 1024 * 1024, account().DataTransferForever);
        tap(done.findViewById(R.id.check_in_good));
        assertFalse(done.isShowing());

        // The 已签 label must survive the tab being rendered again.
        tab(tab(main, R.id.tab_menu_home_ll), R.id.tab_menu_welfare_ll);
        assertEquals("已签", sign.getText().toString());
    }

    @Test
    public void bannersScrollAndOpenTheirMessage() throws Exception {
        ActivityMain main = tab(startMain(), R.id.tab_menu_welfare_ll);
        LinearLayout dots = main.findViewById(R.id.welfare_banner_dot);
        ViewPager pager = main.findViewById(R.id.welfare_viewpager);
        // One dot per banner; the enabled dot marks the page shown.
        runUntil(() -> dots.getChildCount() == 3);
        assertEquals("每日签到送流量", text(main, R.id.welfare_banner_text));
        assertTrue(dots.getChildAt(0).isEnabled());

        // Nothing is tapped here, so only the pager's own scrolling can move it to item 1, and the
        // dots and banner text follow the new page.
        runUntil(() -> pager.getCurrentItem() == 1); // auto-scroll
        assertEquals("分享得加速卡", text(main, R.id.welfare_banner_text));
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());

        ImageView shown = null;
        // With pages laid out side by side at 0, W and 2W for a pager W wide, item 1 starts at W,
        // so its view is the one on screen. If no child matches, shown stays null and tap fails.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getWidth()) {
                shown = (ImageView) pager.getChildAt(i);
            }
        }
        tap(shown);
        SnailWebview page = launchNext();
        // The second banner opens system message 2 on the server named by the snail.apiServer
        // property.
        String url = "http://" + System.getProperty("snail.apiServer")
                + "/?n=fastCat.fcSystemMessage.SystemMessage.SystemMessageDetailPage&MessageId=2&Platform=Android";
        assertEquals(url, shadowOf(page.kmgWebView).getLastLoadedUrl());
        // the message's "contact us" link opens the feedback page
        assertTrue(shadowOf(page.kmgWebView).getWebViewClient().shouldOverrideUrlLoading(page.kmgWebView, url + "#contactUs"));
        SnailWebview feedback = launchNext();
        assertEquals(UrlConfig.GetFeedbackUrl(), shadowOf(feedback.kmgWebView).getLastLoadedUrl());
    }

    @Test
    public void invitePageAndShareDialog() throws Exception {
        ActivityMain main = tab(startMain(), R.id.tab_menu_welfare_ll);
        // with no user info saved, the tap waits for one reload, which brings the guest back
        app.getSharedPreferences("kmgKvdb", 0).edit().remove("FrontUserInfo").commit();
        // Allows the tap's wait for the reload to leave fewer than 10 new threads running.
        int threads = Thread.activeCount();
        tap(main.findViewById(R.id.welfare_invite_page));
        assertTrue(Thread.activeCount() - threads < 10);
        Dialog loginDialog = shownDialog();
        assertEquals("您还没有登录,请前往登录", text(loginDialog, R.id.err_title));
        login(loginDialog);
        tap(main.findViewById(R.id.welfare_invite_page));
        ActivityInviteCode page = launchNext();
        Rpc_2.FrontUserInfo user = SnailInit.GetFrontUserInfo();
        // The invite page is opened for the logged-in user, carrying that user's Id and Sk.
        assertTrue(shadowOf(page.kmgWebView).getLastLoadedUrl().endsWith(
                "MobilePromoCodePage&platform=Android&id=" + user.Id + "&sk=" + user.Sk));

        Dialog last = loginDialog;
        // Shares go to WeChat Moments first and then Weibo. Only the first reply mentions a
        // reward, and the final count of exactly one 1-day accelerator confirms that one reward
        // was granted across the two shares.
        String[] replies = {"分享成功,并获得了奖励", "分享成功"};
        int[] platforms = {R.id.share_wechat_quan, R.id.share_weibo};
        for (int i = 0; i < 2; i++) {
            tap(main.findViewById(R.id.welfare_share));
            // nextDialog(last) takes the dialog shown after the previous one, so each round starts
            // from the reply dialog the last round closed.
            Dialog share = nextDialog(last);
            assertEquals("您的优惠码\n" + user.GeneratedInviteCode, text(share, R.id.invite_code));
            tap(share.findViewById(platforms[i]));
            // Picking a platform closes the share dialog before the outcome is shown.
            assertFalse(share.isShowing());
            last = nextDialog(share);
            assertEquals(replies[i], text(last, R.id.err_title));
            tap(last.findViewById(R.id.err_yes));
        }
        assertEquals(1, account().AcceleratorFor1Day);
    }

    /** Alipay's pay screen as the stand-in answers it, keeping the request the app sends. */
    @Implements(PayTask.class)
    public static class ShadowPayTask {
        /**
         * Static so the test can read it after the app's own PayTask instance has been used; it
         * holds only the last request.
         */
        static String request;
        @RealObject
        PayTask real;

        @Implementation
        protected String pay(String payInfo) {
            request = payInfo;
            // @Direct calls PayTask's own pay body rather than this shadow again, so the app still
            // receives PayTask's answer.
            return reflector(PayTaskReflector.class, real).pay(payInfo);
        }
    }

    @ForType(PayTask.class)
    interface PayTaskReflector {
        @Direct
        String pay(String payInfo);
    }

    /**
     * Robolectric shadows a class outside the Android framework only when its package is
     * instrumented, hence instrumentedPackages for PayTask.
     */
    @Test
    @Config(shadows = ShadowPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void buyListsProductsAndPaysUnpaid() throws Exception {
        ActivityMain main = tab(startMain(), R.id.tab_menu_shop_ll);
        LinearLayout wrap = main.findViewById(R.id.productWrap);
        StringBuilder shown = new StringBuilder();
        // Rows are either group headings, which are plain TextViews, or product rows, which are
        // rendered as "name price". Each entry ends with a semicolon, for example "月度5G 10;".
        for (int i = 0; i < wrap.getChildCount(); i++) {
            View row = wrap.getChildAt(i);
            shown.append(row instanceof TextView ? ((TextView) row).getText() : text(row, R.id.name) + " " + text(row, R.id.price)).append(";");
        }
        assertEquals("限流套餐;月度5G 10;月度20G 25;无限流量套餐;30天无限流量 30;90天无限流量 80;", shown.toString());

        // Child 1 is the first product row, 月度5G at price 10.
        tap(wrap.getChildAt(1).findViewById(R.id.purchaseButton));
        Dialog guest = shownDialog();
        assertEquals("亲,可以注册蜗牛帐号,方便在多台设备上共享流量呦!", text(guest, R.id.err_detail));
        tap(guest.findViewById(R.id.err_yes));
        // The guest dialog's confirm button starts the register page.
        assertEquals(ActivityRegister.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tap(wrap.getChildAt(1).findViewById(R.id.purchaseButton));
        // The cancel button continues as a guest to payment, and the unpaid result ends in the
        // payment-failed toast.
        tap(nextDialog(guest).findViewById(R.id.err_no));
        untilToast("支付失败");
        // the app handed Alipay the tapped product and its price
        assertTrue(ShadowPayTask.request.contains("蜗牛加速器流量包月度5G") && ShadowPayTask.request.contains("10.0"));

        tapLink(main.findViewById(R.id.buy_repair), "请点击这里修复");
        Dialog repaired = shownDialog();
        assertEquals("蜗牛已为您刷新订单，请到我的账户查看，如仍有问题，请联系客服。", text(repaired, R.id.err_title));
        tap(repaired.findViewById(R.id.err_yes));
        assertFalse(repaired.isShowing());
    }

    /** The text of the alert the buy page shows from its order thread; closes it with 我知道了. */
    private static String closeAlert() throws InterruptedException {
        // The alert is raised from the buy page's order thread, so the test polls until it is the
        // latest dialog and is showing.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("我知道了", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        tap(alert.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(alert.isShowing());
        // The message is read through the shadow after the alert is closed.
        return shadowOf(alert).getMessage().toString();
    }

    @Test
    public void buyRefusedByTheServer() throws Exception {
        ActivityMain main = tab(startMain(), R.id.tab_menu_shop_ll);
        LinearLayout wrap = main.findViewById(R.id.productWrap);
        // A monthly plan ending tomorrow with 1024 bytes left makes the server refuse 月度20G, child
        // 2.
        account().MonthPayEndTime = new Date(System.currentTimeMillis() + DAY);
        account().DataTransferMonth = 1024;
        tap(wrap.getChildAt(2).findViewById(R.id.purchaseButton));
        tap(shownDialog().findViewById(R.id.err_no));
        assertEquals("您的月度套餐还有剩余流量，暂时无法购买新的套餐。", closeAlert());

        // new Date(0) puts the monthly plan's end in the past, while the limitless plan still runs
        // for a day, so 30天无限流量, child 4, is refused.
        account().MonthPayEndTime = new Date(0);
        account().ByteLimitlessEndTime = new Date(System.currentTimeMillis() + DAY);
        tap(wrap.getChildAt(4).findViewById(R.id.purchaseButton));
        assertEquals("您的无限套餐时间还未结束，暂时无法购买新的套餐。", closeAlert());

        // a product the saved user info still lists but the server no longer sells
        Rpc_2.FrontUserInfo info = SnailInit.GetFrontUserInfo();
        // This product is added only to the saved user info, never to what the server sells.
        Rpc_2.Product gone = new Rpc_2.Product();
        gone.Type = "Month";
        gone.IapId = "Month1G";
        gone.Name = "月度1G";
        info.ProductList.add(gone);
        SnailInit.SaveFrontUserInfo(info);
        // Leaving the shop tab and returning renders the list again from the saved info, so the
        // new Month product appears in the monthly group after 月度20G, at child 3.
        tab(tab(main, R.id.tab_menu_home_ll), R.id.tab_menu_shop_ll);
        assertEquals("月度1G", text(wrap.getChildAt(3), R.id.name));
        tap(wrap.getChildAt(3).findViewById(R.id.purchaseButton));
        assertEquals("商品不存在", closeAlert());
    }

    @Test
    public void checkInErrorShowsTheServerText() throws Exception {
        ActivityMain main = tab(startMain(), R.id.tab_menu_welfare_ll);
        TextView sign = main.findViewById(R.id.welfare_sign);
        tap(sign);
        login(shownDialog());
        // Removing the account from the server makes the next check-in fail.
        ApiServer.accounts.remove(SnailInit.GetFrontUserInfo().Id);
        tap(sign);
        // The toast shows the exception's toString, the class name followed by the server's text.
        untilToast("java.lang.Exception: 账号不存在");
        // After the failure the sign keeps its reward label and stays clickable, so the user can
        // retry.
        assertEquals("+5M", sign.getText().toString());
        assertTrue(sign.isClickable());
    }

    @Test
    public void shareErrorAndCancelFromTheSdk() throws Exception {
        ActivityMain main = tab(startMain(), R.id.tab_menu_welfare_ll);
        tap(main.findViewById(R.id.welfare_share));
        InviteDialog share = (InviteDialog) shownDialog();
        Dialog last = share;
        // The test calls the dialog's listener methods directly, as the share SDK would deliver
        // these outcomes.
        share.onError(ShareSDK.getPlatform(WechatMoments.NAME), Platform.ACTION_SHARE,
                new Exception("cn.sharesdk.wechat.utils.WechatClientNotExistException"));
        last = nextDialog(last);
        // An error whose message names the WeChat client-missing exception gets the install hint,
        // while any other error gets the generic failure text.
        assertEquals("系统未在您设备上检测到微信,请安装后再尝试分享", text(last, R.id.err_title));
        share.onError(ShareSDK.getPlatform(SinaWeibo.NAME), Platform.ACTION_SHARE, new Exception("timeout"));
        last = nextDialog(last);
        assertEquals("分享失败", text(last, R.id.err_title));
        share.onCancel(ShareSDK.getPlatform(QZone.NAME), Platform.ACTION_SHARE);
        last = nextDialog(last);
        assertEquals("分享取消", text(last, R.id.err_title));
        // Neither an error nor a cancel grants the accelerator reward.
        assertEquals(0, account().AcceleratorFor1Day);
    }
}
