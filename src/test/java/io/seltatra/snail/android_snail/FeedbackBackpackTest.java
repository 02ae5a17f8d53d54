/*
 * Robolectric tests that drive the app's feedback, backpack, new-line application, web page, push
 * and verification-code screens against the local ApiServer that SnailTestBase starts, then check
 * both the views and what the server's Account recorded. Each test reaches its screen as a user
 * would, through startMain or pastSplash and then clicks, and launchNext starts each activity the
 * app asked for. Refusals and out-of-date counts are produced by editing the Account directly
 * between steps. MediaStoreAnswer is registered under the media authority so that an image pick
 * resolves to a temporary file.
 */
package io.seltatra.snail.android_snail;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import Rpc.Rpc_2;

import cn.jpush.android.api.JPushInterface;

import com.tortaVia.kmgJson;

import config.UrlConfig;

import io.seltatra.snail.android_snail.view.FreeSpeedDialog;
import io.seltatra.snail.android_snail.view.Loading;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import standin.Account;
import standin.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests share one fresh account per test, because the base class gives each test a new device id
 * and therefore a new guest.
 */
public class FeedbackBackpackTest extends SnailTestBase {
    /**
     * Holds the picked image file, and JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The host's media store: answers the DATA column of a picked image with the file it names, or,
     * as a picker app's provider, has no such column and only opens the file.
     */
    public static class MediaStoreAnswer extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets these two
         * fields before it triggers a pick.
         */
        static File picked;
        static boolean withPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // With the path, the app can read the file through the DATA column. Without it, only a
            // display name is offered, so the app has to fall back to openFile.
            MatrixCursor c = new MatrixCursor(new String[]{withPath ? MediaStore.Images.Media.DATA : "_display_name"});
            c.addRow(new Object[]{withPath ? picked.getPath() : picked.getName()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every URI opens the same picked file, so the id in the returned URI does not matter.
            return ParcelFileDescriptor.open(picked, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The splash has registered the guest; its main page is not opened, as its endless arrow
     * animations keep the looper busy while another main page starts or a minute passes.
     */
    private void pastSplash() throws InterruptedException {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        launch(ActivitySplash.class);
        // getNextStartedActivity removes the main page's intent from the queue, so it is never
        // launched and later peeks see only activities started afterwards.
        runUntil(() -> shadowOf(app).getNextStartedActivity() != null);
    }

    /** The main page with the "me" tab tapped. */
    private ActivityMain meTab() throws InterruptedException {
        ActivityMain main = startMain();
        main.findViewById(R.id.tab_menu_me_ll).performClick();
        idle();
        return main;
    }

    /** me tab -> feedback -> online feedback; the feedback page is paused behind it. */
    private ActivityFeedbackOnline openOnlineFeedback(ActivityMain main) throws InterruptedException {
        main.findViewById(R.id.feedback_layout).performClick();
        ActivityFeedback feedback = launchNext();
        feedback.findViewById(R.id.online_feedback_rl).performClick();
        return launchNext();
    }

    private static void send(ActivityFeedbackOnline online, String message) throws InterruptedException {
        EditText input = online.findViewById(R.id.input_msg);
        input.setText(message);
        online.findViewById(R.id.button_send).performClick();
        // The app clears the input after a send succeeds, which marks the round trip as done.
        runUntil(() -> input.getText().length() == 0);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackSendsMessagesAndAPickedImage() throws Exception {
        ActivityMain main = meTab();
        Account acc = account();
        main.findViewById(R.id.feedback_layout).performClick();
        ActivityFeedback feedback = launchNext();
        assertEquals("蜗牛手游加速器 V84(ebd82972)", text(feedback, R.id.version_code_tv));
        feedback.findViewById(R.id.online_feedback_rl).performClick();
        // Pausing it matches the page going behind the online page, so that resuming it at the end
        // runs its resume path before the dot is checked.
        controllerOf(feedback).pause();
        ActivityFeedbackOnline online = launchNext();
        WebView web = online.findViewById(R.id.defaultWebView);
        assertEquals("留言", text(online, R.id.title));
        assertEquals(UrlConfig.GetTalkOnlineUrl(), shadowOf(web).getLastLoadedUrl());

        // An empty send is refused locally with a toast and does not reach the server.
        online.findViewById(R.id.button_send).performClick();
        assertEquals("发送内容不能为空哦,不然蜗牛妹会很困扰的~", ShadowToast.getTextOfLatestToast());
        send(online, "游戏卡顿");
        send(online, "香港线路掉线");
        // The server's account keeps the messages in the order they were sent.
        assertEquals(Arrays.asList("游戏卡顿", "香港线路掉线"), acc.Feedback);

        File image = tmp.newFile("shot.png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3});
        MediaStoreAnswer.picked = image;
        Robolectric.setupContentProvider(MediaStoreAnswer.class, MediaStore.AUTHORITY);
        for (boolean withPath : new boolean[]{true, false}) { // the gallery, then a picker app that gives no path
            MediaStoreAnswer.withPath = withPath;
            online.findViewById(R.id.button_upload).performClick();
            // The upload button must start a pick for a result, and the test answers it.
            Intent pick = shadowOf(online).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(online).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
            // Waits for exactly one new entry: on the first pass the list is empty, so sent is 1
            // and index 0 is read; on the second pass sent is 2 and index 1 is read.
            int sent = acc.FeedbackImages.size() + 1;
            runUntil(() -> acc.FeedbackImages.size() == sent);
            String url = acc.FeedbackImages.get(sent - 1);
            // The returned URL has the form "/upload/<key>", and the server stores the bytes under
            // that key, so the uploaded content must equal the file byte for byte.
            assertArrayEquals(Files.readAllBytes(image.toPath()), ApiServer.uploads.get(url.substring("/upload/".length())));
        }

        // Counted relative to the current total, because earlier loads may already have reloaded
        // the page.
        int reloads = shadowOf(web).getReloadInvocations();
        online.findViewById(R.id.bar_right_btn).performClick();
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());

        // Back on the feedback page, the dot shows the unread reply thread.
        online.findViewById(R.id.backButton).performClick();
        assertTrue(online.isFinishing());
        controllerOf(feedback).resume();
        runUntil(() -> feedback.findViewById(R.id.feedback_blue_dot_iv).getVisibility() == View.VISIBLE);
    }

    @Test
    public void systemMessageLinkOpensItsOwnPage() throws Exception {
        ActivityFeedbackOnline online = openOnlineFeedback(meTab());
        Account acc = account();
        // Reset here so the later wait shows that opening the system message is what marks the
        // feedback as read.
        acc.HasReadFeedback = false;
        WebView web = online.findViewById(R.id.defaultWebView);
        // Built from the same host the app was pointed at, so the app treats the link as its own
        // server's message page.
        String detail = "http://" + System.getProperty("snail.apiServer")
                + "/?n=fastCat.fcSystemMessage.SystemMessage.SystemMessageDetailPage&MessageId=2&Platform=Android";
        // A tapped link in the page reaches the WebView's client.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, detail);
        ActivityFeedbackOnline message = launchNext();
        assertEquals("系统消息", text(message, R.id.title));
        assertEquals(detail, shadowOf((WebView) message.findViewById(R.id.defaultWebView)).getLastLoadedUrl());
        // The system message page hides the reply bar and the right button, unlike the 留言 page,
        // where the bar stays visible.
        assertEquals(View.GONE, message.findViewById(R.id.webview_bottom_bar).getVisibility());
        assertEquals(View.GONE, message.findViewById(R.id.bar_right_btn).getVisibility());
        runUntil(() -> acc.HasReadFeedback);
    }

    @Test
    public void commonQuestionsExpandCollapseAndLinkToFeedback() throws Exception {
        ActivityMain main = meTab();
        main.findViewById(R.id.questions_layout).performClick();
        ActivityCommonQuestion questions = launchNext();
        assertEquals("常见问题", text(questions, R.id.title));
        View answer = questions.findViewById(R.id.expand_area1_ll);
        View question = questions.findViewById(R.id.question_wrapper1_ll);
        // The first tap expands the answer and the second tap collapses it again.
        question.performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        question.performClick();
        assertEquals(View.GONE, answer.getVisibility());

        // tapLink also asserts that the span covers exactly this link text before clicking it.
        tapLink(questions.findViewById(R.id.jump1_tv), "联系我们");
        ActivityFeedback feedback = launchNext();
        assertEquals("意见反馈", text(feedback, R.id.title));
    }

    @Test
    public void backpackActivatesCardsItHolds() throws Exception {
        // The cards are set after start but before the me tab is tapped, so the tab's load of the
        // user info sees them.
        ActivityMain main = startMain();
        Account acc = account();
        acc.AcceleratorFor3Day = 2;
        acc.AcceleratorFor7Day = 1;
        main.findViewById(R.id.tab_menu_me_ll).performClick();
        runUntil(() -> SnailInit.GetFrontUserInfo().AcceleratorFor3Day == 2);
        untilReloadsLand(); // none lands after the activation with the old end date
        main.findViewById(R.id.my_packet_rl).performClick();
        // the page is handed the user info as it is at the tap, not as it was when the tab was shown
        String handed = shadowOf(app).peekNextStartedActivity().getBundleExtra("bundle").getString("frontUserInfo");
        assertEquals(2, kmgJson.UnmarshalFromString(handed, Rpc_2.FrontUserInfo.class).AcceleratorFor3Day);
        ActivityBackpack backpack = launchNext();
        // Ordered as 1-day, 3-day, 7-day: this account has no 1-day cards, two 3-day cards and one
        // 7-day card.
        assertEquals("0 2 1", text(backpack, R.id.day1_card_num_tv) + " " + text(backpack, R.id.day3_card_num_tv)
                + " " + text(backpack, R.id.day7_card_num_tv));
        // A zero count leaves that card's button not clickable.
        assertFalse(backpack.findViewById(R.id.day1_active_btn).isClickable());

        backpack.findViewById(R.id.day3_active_btn).performClick();
        Dialog done = shownDialog();
        // The expected end date is read from the account after activation, so it matches whatever
        // the server set.
        String end = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(acc.ByteLimitlessEndTime);
        assertEquals("加速体验卡已经激活成功！\n无限流量有限期至" + end + "\n尽情加速吧！", text(done, R.id.err_detail));
        long left = acc.ByteLimitlessEndTime.getTime() - System.currentTimeMillis();
        // A 3-day card gives 72 hours from activation, and the window allows up to an hour for the
        // time the test has taken since then.
        assertTrue(left > TimeUnit.HOURS.toMillis(71) && left <= TimeUnit.HOURS.toMillis(72));
        // The page lowers its own count from 2 to 1 without being reopened.
        assertEquals("1", text(backpack, R.id.day3_card_num_tv));
        done.findViewById(R.id.err_yes).performClick();
        assertFalse(done.isShowing());

        // The 7-day card was used up on another device since the page was opened.
        acc.AcceleratorFor7Day = 0;
        // The page still shows one 7-day card, but the server now refuses the activation.
        backpack.findViewById(R.id.day7_active_btn).performClick();
        // nextDialog waits for a dialog other than the dismissed success dialog.
        assertEquals("激活失败", text(nextDialog(done), R.id.err_title));
    }

    @Test
    public void freeSpeedSheetActivatesOneDayCards() throws Exception {
        ActivityMain main = startMain();
        Account acc = account();
        acc.AcceleratorFor1Day = 2;
        main.findViewById(R.id.tab_menu_me_ll).performClick();
        runUntil(() -> SnailInit.GetFrontUserInfo().AcceleratorFor1Day == 2);
        // An array, so that the lambda can set a value the test reads afterwards.
        boolean[] succeeded = {false};
        FreeSpeedDialog sheet = new FreeSpeedDialog(main, () -> succeeded[0] = true);
        sheet.show();
        TextView cards = (TextView) sheet.findViewById(R.id.free_speed_card_number);
        // The count shown comes from the user info loaded by the me tab.
        assertEquals("2张", cards.getText().toString());
        sheet.findViewById(R.id.free_speed_use_card).performClick();
        Dialog done = nextDialog(sheet);
        assertTrue(text(done, R.id.err_detail).contains(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(acc.ByteLimitlessEndTime)));
        assertEquals("1张", cards.getText().toString());
        // After a success the sheet closes itself, runs its callback and leaves the server with
        // one card.
        assertFalse(sheet.isShowing());
        assertTrue(succeeded[0]);
        assertEquals(1, acc.AcceleratorFor1Day);
        done.findViewById(R.id.err_yes).performClick();
        // Confirming the success dialog opens the backpack.
        assertEquals(ActivityBackpack.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The sheet still shows a card the server no longer has.
        acc.AcceleratorFor1Day = 0;
        // Built without a callback, and it still reads the old count of one card.
        FreeSpeedDialog again = new FreeSpeedDialog(main);
        again.show();
        again.findViewById(R.id.free_speed_use_card).performClick();
        assertEquals("激活失败,您没有1天的加速体验卡了", text(nextDialog(again), R.id.err_title));
    }

    @Test
    public void applyForNewLineChecksFieldsAndSubmits() throws Exception {
        startMain();
        Account acc = account();
        ActivityApplyForNewLine apply = launch(ActivityApplyForNewLine.class);
        EditText game = apply.findViewById(R.id.GameName);
        EditText content = apply.findViewById(R.id.Content);
        View commit = apply.findViewById(R.id.commitButton);
        commit.performClick();
        assertEquals("游戏名不能为空", ShadowToast.getTextOfLatestToast());
        // Padding around the game name and a content made only of spaces show that both fields are
        // trimmed before they are checked.
        game.setText("  王者荣耀 ");
        content.setText("   ");
        commit.performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        content.setText("想要一条新加坡线路");
        commit.performClick();
        runUntil(apply::isFinishing);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        // The server records the trimmed game name and the content joined by ": ".
        assertEquals(Collections.singletonList("王者荣耀: 想要一条新加坡线路"), acc.LineApplications);
    }

    @Test
    public void serverRefusalsAreShownAndTheScreenStays() throws Exception {
        ActivityFeedbackOnline online = openOnlineFeedback(meTab());
        untilReloadsLand(); // a reload after the key changes would log in again and take the new key
        Account acc = account();
        // Changing the account's key makes the app's next request fail with the server's password
        // error.
        acc.Sk = "changed elsewhere";
        ((EditText) online.findViewById(R.id.input_msg)).setText("还在吗");
        online.findViewById(R.id.button_send).performClick();
        // The online feedback toast carries the exception's text including its class name, while
        // the line application at the end shows the bare message.
        runUntil(() -> "java.lang.Exception: 密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused message is kept in the input so it can be sent again.
        assertEquals("还在吗", text(online, R.id.input_msg));

        ActivityApplyForNewLine apply = launch(ActivityApplyForNewLine.class);
        ((EditText) apply.findViewById(R.id.GameName)).setText("原神");
        ((EditText) apply.findViewById(R.id.Content)).setText("日服");
        apply.findViewById(R.id.commitButton).performClick();
        runUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(apply.isFinishing());
        // Neither refused request left anything on the server.
        assertTrue(acc.Feedback.isEmpty() && acc.LineApplications.isEmpty());
    }

    @Test
    public void webPageByActionHasTitleBackAndFeedbackLinks() throws Exception {
        startMain();
        String url = UrlConfig.GetQuestionUrl();
        // Has no component, so launch resolves the action through the package manager as the
        // system would.
        Intent open = new Intent("io.seltatra.snail.webActivity");
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        open.putExtra("bundle", bundle);
        SnailWebview page = launch(open);
        WebView web = page.kmgWebView;
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page's title arrives from the web engine.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "常见问题");
        assertEquals("常见问题", page.appBar.getText().toString());

        // The feedback URL is handled by the app, which returns true and starts the online
        // feedback page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, UrlConfig.GetFeedbackUrl()));
        ActivityFeedbackOnline online = launchNext();
        assertEquals("留言", text(online, R.id.title));
        assertEquals(UrlConfig.GetTalkOnlineUrl(), shadowOf((WebView) online.findViewById(R.id.defaultWebView)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, online.findViewById(R.id.webview_bottom_bar).getVisibility());

        ((ViewGroup) page.appBar.getParent()).getChildAt(0).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void tappedPushNotificationOpensMainWithSystemMessage() throws Exception {
        pastSplash();
        // The category is the app's package name. A notification that is only received must not
        // start any screen.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(app.getPackageName()));
        idle();
        assertNull(shadowOf(app).peekNextStartedActivity());
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName()));
        idle();
        Intent opened = shadowOf(app).peekNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("EnterSystemMessage", false));
        // Started with the new-task flag because it is launched from a broadcast rather than from
        // an activity.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Launching the main page consumes the queued intent, and its controller is closed after
        // the test like the others.
        launchNext();
    }

    @Test
    public void codeCountdownEmailTitleAndLoading() throws Exception {
        pastSplash();
        ActivityInputPhone phone = launch(ActivityInputPhone.class);
        TextView code = phone.findViewById(R.id.getcodes_btn);
        assertEquals(View.VISIBLE, code.getVisibility());
        code.performClick();
        idle();
        // The countdown starts at 60 seconds and the button is disabled while it runs.
        assertEquals("60秒", code.getText().toString());
        assertFalse(code.isEnabled());
        // Advances the main looper's clock one second, which moves the countdown to 59.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("59秒", code.getText().toString());
        // Sixty more seconds is past the end of the countdown, so the label is restored and the
        // button is enabled again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("获得验证码", code.getText().toString());
        assertTrue(code.isEnabled());

        assertEquals("找回密码", text(launch(ActivityInputEmail.class), R.id.title));

        // showLoading and dismissLoading post their work, so the main looper is run after each
        // call before the state is checked.
        Loading loading = SnailDialog.showLoading(phone);
        idle();
        assertTrue(loading.isShowing());
        assertNull(loading.findViewById(android.R.id.title)); // no empty title strip
        SnailDialog.dismissLoading(loading);
        idle();
        assertFalse(loading.isShowing());
    }
}
