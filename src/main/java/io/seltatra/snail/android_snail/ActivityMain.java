/*
 * Runs a four-tab screen whose main tab starts and stops a VPN-style connection through
 * UiInterfaceAndroid and shows probe results on two circle bars. onCreate builds or restores four
 * tagged fragments, wires the tab bar, registers the connection callback and writes the connection
 * config. onResume repeats the callback and config steps unless already connected, then redraws
 * the button from the current status. The config step stores an address in currentAIp, which both
 * probe methods need before they run, and onMainPageShow starts an 8-second repeater that probes
 * while the activity is resumed. Status callbacks, tab switches and resumes all go through
 * OnVpnStatusChange, which touches views only while the main fragment is current.
 */
package io.seltatra.snail.android_snail;

import Rpc.Rpc_2;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.bugtags.library.Bugtags;
import com.growingio.android.sdk.collection.GrowingIO;
import com.tortaVia.kmgActivity;
import com.tortaVia.kmgAlert;
import com.tortaVia.kmgCache;
import com.tortaVia.kmgJson;
import com.tortaVia.kmgLog;
import com.tortaVia.kmgString;
import com.tortaVia.kmgThread;
import com.tortaVia.kmgTime;

import github.com.bronze1man.kmg.kmgVpnV2.UiInterfaceAndroid;

import io.seltatra.snail.android_snail.Builder.BlurBuilder;
import io.seltatra.snail.android_snail.entity.Line;
import io.seltatra.snail.android_snail.view.ChooseLineDialog;
import io.seltatra.snail.android_snail.view.CircleBar;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import snail.SnailAarMain.SnailAar.SnailAar;

/**
 * Network, RPC and cache work is handed to background runnables, and view changes are posted back
 * with kmgThread.RunOnMainThread. The state shared between those threads is currentAIp, the two
 * ping results and the two static locks.
 */
public class ActivityMain extends InstrumentedActivity  {

    /**
     * Holds what SnailAar.SetVpnConfigByTypeAndReturn returned in CheckVpnAreaAndSetConfig. While
     * it is null or empty, both probe methods return without probing.
     */
    private String currentAIp;

    /**
     * These tags are used when the fragments are added, when onCreate restores them and when
     * showFragmentWithName looks them up, so any tag change must be made in all of those places
     * together.
     */
    private static final String BUY_PAGE = "BUY_PAGE";
    private static final String USER_PAGE = "USER_PAGE";
    private static final String MAIN_PAGE = "MAIN_PAGE";
    private static final String WELFARE_PAGE = "WELFARE_PAGE";
    /**
     * Upper bound on probe attempts. A result equal to 1 triggers another try, so with the value 1
     * each probe runs exactly once, whatever it returns.
     */
    private static int RETRY_TIMES = 1;

    /**
     * Because these flags are static, a probe started by one activity instance also blocks probes
     * from any later instance until its main-thread step clears the flag.
     */
    private static boolean pingLocalLock = false;
    private static boolean pingForeignLock = false;
    /**
     * Tracks the fragment currently shown. showFragmentWithName hides it before showing another
     * one, and isFragmentMainPageShow checks its class before any main-page view is touched.
     */
    private Fragment currentFragment;
    /**
     * Each result is written on a worker thread and read by the runnable that the same worker
     * posts to the main thread right after the probe loop.
     */
    private Double mRTTA;
    private Double mRTTB;
    /**
     * Handle of the running probe repeater. A null value means none is running, which is how
     * onMainPageShow avoids starting a second one.
     */
    private kmgThread.Repeater mRepeatPing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launcher-init check redirects, the method returns before the layout or any
        // fragment exists, so nothing after this point may be assumed to have run.
        if(kmgActivity.JumpToLancherActivityIfNotInit(this)){
            return;
        }
        setContentView(R.layout.activity_main);
        // After a recreate, the FragmentManager has already re-attached the four tagged fragments,
        // so they are looked up here rather than added again. Adding them again would stack
        // duplicates in the placeholder. The main page is shown whichever tab was open before.
        if (savedInstanceState != null) {
            FragmentMainPage fMain = (FragmentMainPage) getFragmentManager().findFragmentByTag(MAIN_PAGE);
            FragmentWelfarePage fWelfare = (FragmentWelfarePage) getFragmentManager().findFragmentByTag(WELFARE_PAGE);
            FragmentBuyPage fBuy = (FragmentBuyPage) getFragmentManager().findFragmentByTag(BUY_PAGE);
            FragmentUserPage fUser = (FragmentUserPage) getFragmentManager().findFragmentByTag(USER_PAGE);
            getFragmentManager().beginTransaction().show(fMain).hide(fWelfare).hide(fBuy).hide(fUser).commit();
            currentFragment = fMain;
        } else {
            // On a first start all four fragments are added in one transaction and three are
            // hidden, so later tab switches find them by tag and only need to show or hide them.
            FragmentMainPage fMain = new FragmentMainPage();
            FragmentWelfarePage fWelfare = new FragmentWelfarePage();
            FragmentBuyPage fBuy = new FragmentBuyPage();
            FragmentUserPage fUser = new FragmentUserPage();
            getFragmentManager().
                    beginTransaction().
                    add(R.id.fragment_placeholder, fMain, MAIN_PAGE).
                    add(R.id.fragment_placeholder, fWelfare, WELFARE_PAGE).
                    add(R.id.fragment_placeholder, fBuy, BUY_PAGE).
                    add(R.id.fragment_placeholder, fUser, USER_PAGE).
                    hide(fWelfare).hide(fBuy).hide(fUser).
                    commit();
            currentFragment = fMain;
        }
        // The home tab is marked and the listeners attached before the VPN callback is registered
        // on its own thread. The config is then written on the calling thread, and CheckAutoDialog
        // only queues background work.
        initView();
        bindTabViews();
        InitVpnCallBack_MainPage();
        InitVpnConfig_MainPage();
        CheckAutoDialog();
        GrowingIO.startTracing(this, "YOUR_GROWINGIO_PROJECT_ID");
        GrowingIO.setScheme("growing.YOUR_GROWINGIO_URL_SCHEME");
        kmgThread.RunOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare throws when the thread already has a looper, and it sits outside
                // the try, so this runnable depends on running on a thread without one.
                Looper.prepare();
                try {
                    // The eleven Build fields are joined with "||" in a fixed order, MODEL first
                    // and PRODUCT last. Any exception from the RPC is only printed, so startup
                    // does not depend on this report.
                    String deviceInfo = String.format( "%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s",
                            Build.MODEL, Build.BOARD, Build.BOOTLOADER, Build.BRAND, Build.DEVICE, Build.DISPLAY,
                            Build.FINGERPRINT, Build.HARDWARE, Build.HOST, Build.ID, Build.PRODUCT);
                    Rpc_2.GetDefaultClient().GetUserDeviceInfo(SnailInit.GetClientRequestContext(), deviceInfo);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Set to true in onResume and to false in onPause. The repeater reads this flag on every tick
     * and skips its work while it is false, so a paused activity keeps the repeater but does no
     * probing.
     */
    private boolean activityIsActive;

    @Override
    protected void onResume() {
        super.onResume();
        kmgLog.e("Activity.Main","do onResume");
        if(kmgActivity.JumpToLancherActivityIfNotInit(this)){
            return;
        }
        boolean enterSystemMessage;
        // getExtras returns null when the intent has no extras. getBoolean then throws, and the
        // catch yields false, the same result as a missing key.
        Bundle bundle = getIntent().getExtras();
        try {
            enterSystemMessage = bundle.getBoolean("EnterSystemMessage");
        }catch(Exception e){
            enterSystemMessage = false;
        }
        if (enterSystemMessage){
            initView();
        }
        // The callback is re-registered and the config rewritten only while not connected, so a
        // live connection keeps its existing config.
        if (! UiInterfaceAndroid.GetCurrentStatus().equals("Connected")){
            InitVpnCallBack_MainPage();
            InitVpnConfig_MainPage();
        }
        // Redraws from the current status because OnVpnStatusChange drops any callback that
        // arrives while another tab is shown.
        OnVpnStatusChange(UiInterfaceAndroid.GetCurrentStatus());
        activityIsActive = true;
        CheckUpdate();
        updateReadDot();
        Bugtags.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityIsActive = false;
        Bugtags.onPause(this);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Puts the home tab into its selected look. The same call runs from onResume when the intent
     * carries EnterSystemMessage.
     */
    private void initView() {
        findViewById(R.id.tab_menu_home_tv).setVisibility(View.GONE);
        findViewById(R.id.tab_menu_home_normal_iv).setVisibility(View.GONE);
        findViewById(R.id.tab_menu_home_selected_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.tab_menu_line1_ll).setSelected(true);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Reuses the fragment stored under the tag when one exists and otherwise creates a matching
     * instance. It hides the current fragment, then adds the new one under its tag if it was never
     * added, or just shows it. Asking for the fragment that is already current changes nothing.
     * Example: on the main tab, BUY_PAGE finds the tagged buy fragment, hides main, shows buy and
     * stores buy in currentFragment.
     */
    private void showFragmentWithName(String name) {
        Fragment fg = getFragmentManager().findFragmentByTag(name);
        if (fg == null) {
            switch (name) {
                case MAIN_PAGE:
                    fg = new FragmentMainPage();
                    break;
                case BUY_PAGE:
                    fg = new FragmentBuyPage();
                    break;
                case USER_PAGE:
                    fg = new FragmentUserPage();
                    break;
                case WELFARE_PAGE:
                    fg = new FragmentWelfarePage();
                    break;
                default:
                    kmgLog.Log("error", "[showFragmentWithName] unknow fragment name");
            }
        }
        if (currentFragment != fg) {
            if (!fg.isAdded()) {
                getFragmentManager().
                        beginTransaction().
                        hide(currentFragment).
                        add(R.id.fragment_placeholder, fg, name).
                        commit();
            } else {
                getFragmentManager().
                        beginTransaction().
                        hide(currentFragment).
                        show(fg).
                        commit();
            }
            // This is set right away even though commit runs asynchronously. Later switches and
            // isFragmentMainPageShow rely on this field, not on the manager's state.
            currentFragment = fg;
        }
    }

    /**
     * Called from outside this class. It starts the repeater only when none is running. Each 8000
     * ms tick runs both probes and then posts updateReadDot to the main thread, because that
     * method changes a view.
     */
    public void onMainPageShow() {
        kmgLog.Log("onMainPageShow", UiInterfaceAndroid.GetCurrentStatus());
        if (mRepeatPing == null) {
            mRepeatPing = kmgThread.RunRepeat(8000, new Runnable() {
                @Override
                public void run() {
                        if (activityIsActive) {
                            // Each probe returns at once while its lock is held, so a slow probe
                            // is not stacked up by the next tick.
                            checkLocalNetQualityMainPage();
                            checkForeignNetQualityMainPage();
                            kmgThread.RunOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateReadDot();
                                }
                            });
                        }
                }
            });
        }
    }

    /**
     * Stops and clears the repeater, so the next onMainPageShow starts a fresh one.
     */
    public void onMainPageHidden() {
        if (mRepeatPing != null) {
            mRepeatPing.Stop();
            mRepeatPing = null;
        }
    }

    /**
     * Shows the "me" tab dot while the cached user info says feedback has not been read, and hides
     * it otherwise. It changes a view, so it must run on the main thread.
     */
    public void updateReadDot(){
        Rpc_2.FrontUserInfo info = SnailInit.GetFrontUserInfo();

        if (!info.HasReadFeedback){
            findViewById(R.id.main_dot_me).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.main_dot_me).setVisibility(View.GONE);
        }
    }

    private void showGameServer() {
        // An empty name-list string means the fetch failed. Only a message dialog is shown in that
        // case.
        String geoString = SnailAar.ChooseServerGetNameListForJava();
        if ("".equals(geoString)){
            SnailDialog.showSimpleDialog(this, "拉取服务器信息失败,请稍后再试");
            return;
        }
        ArrayList<String> geoList = kmgJson.UnmarshalFromString(geoString, new ArrayList<String>().getClass());
        BlurBuilder.snapShotWithoutStatusBar(this);
        // The dialog is built on the first call with that call's list and then kept, so later
        // calls only show it again. onDestroy clears the field, which lets a new activity build
        // its own dialog.
        if (chooseLineDialog == null) {
            chooseLineDialog = new ChooseLineDialog(this, getWindow().getDecorView(), geoList, new ChooseLineDialog.ChooseLineClickCallBack() {
                @Override
                public void onClick(int position, final Line line) {
                    // The chosen geo code is cached under "GEO"/"GeoName" before any reconnect,
                    // because CheckVpnAreaAndSetConfig reads that key when it writes the config.
                    // When connected, a disconnect and a connect are each queued as background
                    // tasks; otherwise only the config is rewritten.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            kmgCache.SetLocalCache(ActivityMain.this, "GEO", "GeoName", line.getGeoCode());
                            if (UiInterfaceAndroid.GetCurrentStatus().equals("Connected")){
                                VpnDisConnect();
                                VpnConnect();
                            }else{
                                InitVpnConfig_MainPage();
                            }
                        }
                    }).start();
                    Toast.makeText(ActivityMain.this, line.getName()+"已选择", Toast.LENGTH_SHORT).show();
                    // Runs on the main thread alongside the worker. It shows the line's name and
                    // icon, probes both bars again and closes the dialog through its back
                    // handling.
                    kmgThread.RunOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView)findViewById(R.id.main_choose_server_tv)).setText(line.getName());
                            ((ImageView)findViewById(R.id.main_choose_server_iv)).setImageResource(line.getImgId());
                            checkForeignNetQualityMainPage();
                            checkLocalNetQualityMainPage();
                            chooseLineDialog.onBackPressed();
                        }
                    });
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second listener closes the dialog the same way a selection does.
                    chooseLineDialog.onBackPressed();
                }
            });
        }
        chooseLineDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Any exception from dismiss is only logged. The field is still cleared afterwards, so the
        // dialog is not reused after this activity ends.
        if (chooseLineDialog != null) {
            try {
                chooseLineDialog.dismiss();
            } catch (Exception e) {
                kmgLog.e("onDestroy exception", e.toString());
            }
            chooseLineDialog = null;
        }
        super.onDestroy();
    }

    public void onChooseServerClick_MainPage(){
        showGameServer();
    }
    /**
     * Refuses to connect when the cached user info shows no usable data: the limitless period has
     * ended, there is no permanent quota, and either the monthly plan has expired or its quota is
     * used up. A geo name ending in "Free", or a null one, skips this check. Example: limitless
     * end in the past, forever quota 0, monthly end in the future with monthly quota 0 and geo
     * name "X" gives the no-data dialog and nothing else; the same user on "XFree" goes on to the
     * toggle.
     */
    public void onConnectButtonClick_MainPage(){
        String geoName = kmgCache.GetLocalCache(this, "GEO", "GeoName");
        Rpc_2.FrontUserInfo info = SnailInit.GetFrontUserInfo();
        if (info.ByteLimitlessEndTime.before(kmgTime.Now()) && info.DataTransferForever <= 0L
                && (info.MonthPayEndTime.before(kmgTime.Now()) || info.DataTransferMonth <= 0L)
                && geoName != null && !geoName.endsWith("Free")){

            kmgThread.RunOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    SnailDialog.showOpenErrNoDataTransfer(ActivityMain.this);
                }
            });
            return;
        }

        // Connected and Connecting both lead to a disconnect, and DisConnected leads to a connect.
        // Any other status, such as DisConnecting, is only logged, so a press during teardown does
        // nothing.
        String status = UiInterfaceAndroid.GetCurrentStatus();

        if (kmgString.IsEqual(status, "Connected")) {
            VpnDisConnect();
        } else if (kmgString.IsEqual(status, "DisConnected")) {
            VpnConnect();
        }else if (kmgString.IsEqual(status, "Connecting")) {
            VpnDisConnect();
        }else{
            kmgLog.i("vpn other status","do nothing");
        }
    }

    public void onFreeConnectClick_MainPage(){
    }

    /**
     * Registers the library callbacks from a new thread. OnError picks one dialog by substring,
     * tested in order so the first match wins. Example: a message containing both "Ping lost" and
     * "connection refused" gets the open-error dialog, not the refused one. Empty messages and
     * ENETUNREACH show nothing; unmatched text is logged and shown in the shortcut dialog.
     */
    private void InitVpnCallBack_MainPage(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                UiInterfaceAndroid.Init(new UiInterfaceAndroid.ConnectRequestInterface() {
                    @Override
                    public void OnError(final String s) {
                        kmgThread.RunOnAsyncThread(new Runnable() {
                            @Override
                            public void run() {
                                if ("".equals(s) || s.contains("ENETUNREACH")){
                                    // 空错误和网络不可达不弹窗
                                }else if (s.contains("I/O time out") || s.contains("Ping lost") || s.contains("network is unreachable")) {
                                    SnailDialog.showOpenErrDialog(ActivityMain.this);
                                } else if (s.contains("Fwmark") || s.contains("tunConn")) {
                                    SnailDialog.showOpenErrDialogWithCode(ActivityMain.this, s);
                                } else if (s.contains("connection refused") || s.contains("no route to host")) {
                                    SnailDialog.showConnectionRefusedDialog(ActivityMain.this, s);
                                }else if (s.contains("TODO 本地网络不稳定")) {
                                    SnailDialog.showNetworkUnstableDialog(ActivityMain.this);
                                }else if (s.contains("权限")){
                                    SnailDialog.showNoPermissionDialog(ActivityMain.this);
                                }else if (s.contains("流量")){
                                    SnailDialog.showNoFlowDialog(ActivityMain.this);
                                } else {
                                    kmgLog.Log("InitVpnCallBack_MainPage", s);
                                    SnailDialog.showNetErrorShortcutDialog(ActivityMain.this, s);
                                }
                            }
                        });
                    }

                    @Override
                    public void OnStatusChange(final String s) {
                        // View work for a status change happens in the runnable that
                        // OnVpnStatusChange posts to the main thread, not on this callback's
                        // thread.
                        OnVpnStatusChange(s);
                    }
                });
            }
        }).start();
    }

    /**
     * Kept as a separate entry point. Every config write in this class goes through this method.
     */
    private void InitVpnConfig_MainPage() {
        CheckVpnAreaAndSetConfig();
    }

    /**
     * Uses the cached geo name unless it is empty or "AUTO", in which case the fixed type "A" is
     * passed instead. Example: a cache of "AUTO" passes "A", and a cache of "XFree" passes
     * "XFree". On any exception the trace is printed and currentAIp keeps its previous value.
     */
    private void CheckVpnAreaAndSetConfig() {
        try {
            Rpc_2.FrontUserInfo info = SnailInit.GetFrontUserInfo();
            String geoName = kmgCache.GetLocalCache(this,"GEO","GeoName");
            kmgLog.Log("CheckVpnAreaAndSetConfig", geoName, info.Id);
            if(!kmgString.IsEqual(geoName,"")&&!kmgString.IsEqual(geoName,"AUTO")){
                currentAIp = SnailAar.SetVpnConfigByTypeAndReturn(info.Id, info.Sk, kmgCache.GetLocalCache(this,"GEO","GeoName"));
            }else{
                currentAIp = SnailAar.SetVpnConfigByTypeAndReturn(info.Id, info.Sk, "A");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**连接服务器*/
    private void VpnConnect() {
        /**
         * 重新加载用户信息
         */
        kmgThread.RunOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                SnailInit.ReloadFrontUserInfo();
            }
        });
        /**
         * 用 id 和 sk 以及本地缓存中记录的区域设置配置后连接
         */
        kmgThread.RunOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                // The config is rewritten right before Connect, so the connection uses the geo
                // name cached at that moment. The user-info reload is a separate task, and this
                // one does not wait for it.
                InitVpnConfig_MainPage();
                kmgLog.Log("UiInterfaceAndroid.Connect");

                UiInterfaceAndroid.Connect();
            }
        });
    }

    /**
     * Queues the disconnect and returns at once. The button is redrawn later by the status
     * callback, not by this method.
     */
    private void VpnDisConnect()  {
        kmgThread.RunOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                UiInterfaceAndroid.DisConnect();
            }
        });
    }

    /**
     * The body is empty, so results from started activities are ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Does nothing unless the main fragment is current, and does its view work on the main thread.
     * Connected gives the "stop" label with animated circles. Connecting gives the connected look
     * with the button enabled. DisConnected and any unknown status give the "start" label.
     * DisConnecting gives a disabled button.
     */
    private void OnVpnStatusChange(final String status){
        if (isFragmentMainPageShow()) {
            kmgThread.RunOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (kmgString.IsEqual(status, "Connected")) {
                        // initConnectStatus hides all four circle views first, and the lines after
                        // it show them again with fresh animations, so this order must stay.
                        initConnectStatus("关闭加速", true);
                        findViewById(R.id.local_circle_jump_iv).setVisibility(View.VISIBLE);
                        findViewById(R.id.foreign_circle_jump_iv).setVisibility(View.VISIBLE);
                        findViewById(R.id.local_circle_jump_dot_iv).setVisibility(View.VISIBLE);
                        findViewById(R.id.foreign_circle_jump_dot_iv).setVisibility(View.VISIBLE);
                        findViewById(R.id.local_circle_jump_iv).setAnimation(AnimationUtils.loadAnimation(ActivityMain.this,R.anim.circle_rotate));
                        findViewById(R.id.local_circle_jump_dot_iv).setAnimation(AnimationUtils.loadAnimation(ActivityMain.this,R.anim.anim_dot_transfer_set));
                        findViewById(R.id.foreign_circle_jump_iv).setAnimation(AnimationUtils.loadAnimation(ActivityMain.this,R.anim.circle_rotate));
                        findViewById(R.id.foreign_circle_jump_dot_iv).setAnimation(AnimationUtils.loadAnimation(ActivityMain.this,R.anim.anim_dot_transfer_set));
                        // The connect animation screen opens only while the cached
                        // "animationPlayed" flag is empty. Storing "true" afterwards makes later
                        // connections skip it.
                        if ("".equals(kmgCache.GetLocalCache(getApplicationContext(), "animation", "animationPlayed"))) {
                            BlurBuilder.snapShotWithoutStatusBar(ActivityMain.this);
                            kmgActivity.JumpToByClass(ActivityMain.this, ActivityConnectAnim.class);
                            kmgCache.SetLocalCache(getApplicationContext(), "animation", "animationPlayed", "true");
                        }
                    } else if (kmgString.IsEqual(status, "Connecting")) {
                        initConnectStatus("加速中", true);
                    } else if (kmgString.IsEqual(status, "DisConnected")) {
                        initDisConnectStatus("开启加速", true);
                    } else if (kmgString.IsEqual(status, "DisConnecting")) {
                        initDisConnectStatus("断开加速中", false);
                    } else {
                        initDisConnectStatus("开启加速", true);
                    }
                }
            });
        }
    }

    /**
     * Sets the connected-style button with the given label, enabled or not, hides the circle views
     * and applies the disconnect background shape.
     */
    private void initConnectStatus(String text,Boolean clickable) {
        if (isFragmentMainPageShow()) {
            ((Button) findViewById(R.id.connect_btn)).setText(text);
            findViewById(R.id.connect_btn).setClickable(clickable);
            findViewById(R.id.connect_btn).setEnabled(clickable);
            findViewById(R.id.local_circle_jump_iv).setVisibility(View.GONE);
            findViewById(R.id.local_circle_jump_dot_iv).setVisibility(View.GONE);
            findViewById(R.id.foreign_circle_jump_dot_iv).setVisibility(View.GONE);
            findViewById(R.id.foreign_circle_jump_iv).setVisibility(View.GONE);
            findViewById(R.id.connect_btn).setBackground(ContextCompat.getDrawable(this, R.drawable.disconnect_btn_shape));
        }
    }

    /**
     * Restores the white text and the connect shape, and clears each animation before hiding its
     * view. A NullPointerException, for example from a missing view, is printed and leaves the
     * remaining views unchanged.
     */
    private void initDisConnectStatus(String text,Boolean clickable){
        if (isFragmentMainPageShow()) {
            try {
                ((Button) findViewById(R.id.connect_btn)).setText(text);
                findViewById(R.id.connect_btn).setClickable(clickable);
                findViewById(R.id.connect_btn).setEnabled(clickable);
                ((Button) findViewById(R.id.connect_btn)).setTextColor(ContextCompat.getColor(this, R.color.text_white));
                findViewById(R.id.connect_btn).setBackground(ContextCompat.getDrawable(this, R.drawable.connect_btn_shape));
                findViewById(R.id.local_circle_jump_iv).clearAnimation();
                findViewById(R.id.local_circle_jump_dot_iv).clearAnimation();
                findViewById(R.id.foreign_circle_jump_iv).clearAnimation();
                findViewById(R.id.foreign_circle_jump_dot_iv).clearAnimation();
                findViewById(R.id.local_circle_jump_iv).setVisibility(View.GONE);
                findViewById(R.id.local_circle_jump_dot_iv).setVisibility(View.GONE);
                findViewById(R.id.foreign_circle_jump_iv).setVisibility(View.GONE);
                findViewById(R.id.foreign_circle_jump_dot_iv).setVisibility(View.GONE);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * When a newer version is reported, asks the user first. Confirming leads to the permission
     * check and then the update service; cancelling only closes the dialog.
     */
    private void CheckUpdate() {
        if (SnailInit.HasNewVersionV2(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("更新");
            builder.setMessage("是否更新至最新的版本？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CheckWritePermission();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    }

    /**
     * Fetches the server-side dialog settings in the background. The dialog is shown only when the
     * result is non-null and AndroidStatus equals "open". Any exception, including an RPC failure,
     * is logged.
     */
    private void CheckAutoDialog(){
        kmgThread.RunOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Rpc_2.AutoDialogFront checkDialogInfo = Rpc_2.GetDefaultClient().GetAutoDialog();
                    kmgLog.Log("checkDialogInfo", checkDialogInfo);
                    if (checkDialogInfo != null&&checkDialogInfo.AndroidStatus.equals("open")) {
                        SnailDialog.autoNormalDialog(ActivityMain.this,checkDialogInfo.AndroidDialogTitle,checkDialogInfo.AndroidDialogContent);
                    }
                }catch (Exception e){
                    kmgLog.Log("checkDialogErr",e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Request code sent with the storage permission request. There is no result handler for it
     * here; CheckAndUpdate finds out about the grant by polling instead.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 9527;

    /**
     * Reached from CheckWritePermission only while the permission is not granted.
     * requestPermissions is called from a plain new thread, not from the main thread.
     */
    private void CheckAndUpdate() {
        // A second thread, not the caller, waits on this latch until the helper thread sees the
        // permission granted or finishes its five one-second polls, so the wait is at most about
        // five seconds. The update service starts either way.
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(ActivityMain.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
                for (int i = 0; i < 5; i++) {
                    try {
                        Thread.sleep(1000);
                        int hasWriteStorage = ContextCompat.checkSelfPermission(ActivityMain.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (hasWriteStorage == PackageManager.PERMISSION_GRANTED) {
                            // Once the latch is at zero, further countDown calls, including the
                            // one after the loop, have no effect.
                            latch.countDown();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                latch.countDown();
            }
        }).start();
        kmgThread.RunOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                }
                Intent updateService = new Intent(ActivityMain.this, SnailUpdateService.class);
                startService(updateService);
            }
        });
    }

    /**
     * When the permission is already granted, the update service starts directly. When it is not,
     * and shouldShowRequestPermissionRationale returns false, an alert comes first and its
     * runnable calls CheckAndUpdate. When that call returns true, CheckAndUpdate runs at once with
     * no alert.
     */
    private void CheckWritePermission() {
        int hasWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStorage != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                kmgAlert.ShowAlertView("权限提醒", "为保证蜗牛加速器正常更新,请允许获取手机状态权限", this, new Runnable() {
                    @Override
                    public void run() {
                        CheckAndUpdate();
                    }
                });
                return;
            }
            CheckAndUpdate();
            return;
        }
        Intent updateService = new Intent(this, SnailUpdateService.class);
        startService(updateService);
    }

    /**
     * Probes currentAIp with SnailAar.JustPingAServer and draws the result on the local bar.
     */
    private void checkLocalNetQualityMainPage() {
        // Nothing is pinged until CheckVpnAreaAndSetConfig has stored an address. The static lock
        // allows one local probe at a time. The caller sets it before starting the worker, and the
        // main thread clears it after the bar is updated.
        if (kmgString.isNullOrEmpty(currentAIp) || pingLocalLock) {
            return;
        }
        pingLocalLock = true;
        kmgThread.RunOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                // A result other than 1 ends the loop early. The posted runnable reads the mRTTA
                // field, not a local copy.
                for (int i = 0; i < RETRY_TIMES; i++) {
                    mRTTA = SnailAar.JustPingAServer(currentAIp);
                    if (mRTTA != 1) {
                        break;
                    }
                }
                kmgThread.RunOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        setAndShowLocalCircleBar(mRTTA);
                        pingLocalLock = false;
                    }
                });
            }
        });
    }


    /**
     * Uses the same lock pattern as the local probe, with its own flag. The probe is chosen from
     * the status at the time it runs: Connected uses JustPingAToB, and anything else uses
     * JustPingBServer. Both branches draw the foreign bar and clear pingForeignLock on the main
     * thread.
     */
    private void checkForeignNetQualityMainPage() {
        if (kmgString.isNullOrEmpty(currentAIp) || pingForeignLock) {
            return;
        }
        pingForeignLock = true;
        kmgThread.RunOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                if (kmgString.IsEqual(UiInterfaceAndroid.GetCurrentStatus(), "Connected")) {
                    for (int i = 0; i < RETRY_TIMES; i++) {
                        mRTTB = SnailAar.JustPingAToB(currentAIp);
                        if (mRTTB != 1) {
                            break;
                        }
                    }
                    kmgThread.RunOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            setAndShowForeignCircleBar(mRTTB);
                            pingForeignLock = false;
                        }
                    });
                } else {
                    for (int i = 0; i < RETRY_TIMES; i++) {
                        mRTTB = SnailAar.JustPingBServer(currentAIp);
                        if (mRTTB != 1) {
                            break;
                        }
                    }
                    kmgThread.RunOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            setAndShowForeignCircleBar(mRTTB);
                            pingForeignLock = false;
                        }
                    });
                }
            }
        });
    }


    /**
     * The bar is null when the current layout does not contain it, and then nothing is drawn. The
     * maximum step is set to 100 before every update.
     */
    public void setAndShowLocalCircleBar(final double rtt){
        CircleBar progress = (CircleBar) findViewById(R.id.local_status_cb);
        if (progress != null){
            progress.setMaxstepnumber(100);
            progress.setLocalStatusAndUpdate(this,rtt);
        }
    }

    /**
     * Works like the local bar but draws on the foreign bar view through
     * setForeignStatusAndUpdate.
     */
    public void setAndShowForeignCircleBar(final double rtt){
        CircleBar progress = (CircleBar) findViewById(R.id.foreign_status_cb);
        if (progress != null){
            progress.setMaxstepnumber(100);
            progress.setForeignStatusAndUpdate(this,rtt);

        }
    }

    private void bindTabViews() {
        findViewById(R.id.tab_menu_home_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the home tab rewrites the config, on a separate thread and only when
                // disconnected.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (UiInterfaceAndroid.GetCurrentStatus().equals("DisConnected")) {
                            InitVpnConfig_MainPage();
                        }
                    }
                }).start();
                setSelected();
                findViewById(R.id.tab_menu_home_tv).setVisibility(View.GONE);
                findViewById(R.id.tab_menu_home_normal_iv).setVisibility(View.GONE);
                findViewById(R.id.tab_menu_home_selected_iv).setVisibility(View.VISIBLE);
                findViewById(R.id.tab_menu_line1_ll).setSelected(true);
                showFragmentWithName(MAIN_PAGE);
                // Must come after showFragmentWithName, because that call sets currentFragment and
                // OnVpnStatusChange checks it before redrawing the button.
                OnVpnStatusChange(UiInterfaceAndroid.GetCurrentStatus());
            }
        });

        findViewById(R.id.tab_menu_welfare_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tab listener first resets all four tabs through setSelected and then marks
                // only its own tab.
                setSelected();
                findViewById(R.id.tab_menu_welfare_tv).setVisibility(View.GONE);
                findViewById(R.id.tab_menu_welfare_normal_iv).setVisibility(View.GONE);
                findViewById(R.id.tab_menu_welfare_selected_iv).setVisibility(View.VISIBLE);
                findViewById(R.id.tab_menu_line2_ll).setSelected(true);
                showFragmentWithName(WELFARE_PAGE);
            }
        });

        findViewById(R.id.tab_menu_shop_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected();
                findViewById(R.id.tab_menu_shop_tv).setVisibility(View.GONE);
                findViewById(R.id.tab_menu_shop_normal_iv).setVisibility(View.GONE);
                findViewById(R.id.tab_menu_shop_selected_iv).setVisibility(View.VISIBLE);
                findViewById(R.id.tab_menu_line3_ll).setSelected(true);
                showFragmentWithName(BUY_PAGE);
            }
        });

        findViewById(R.id.tab_menu_me_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected();
                findViewById(R.id.tab_menu_me_tv).setVisibility(View.GONE);
                findViewById(R.id.tab_menu_me_normal_iv).setVisibility(View.GONE);
                findViewById(R.id.tab_menu_me_selected_iv).setVisibility(View.VISIBLE);
                findViewById(R.id.tab_menu_line4_ll).setSelected(true);
                showFragmentWithName(USER_PAGE);
            }
        });
    }

    /**
     * Puts every tab in its unselected look: labels and normal icons shown, underline rows
     * deselected and selected icons hidden.
     */
    private void setSelected() {
        findViewById(R.id.tab_menu_home_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.tab_menu_welfare_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.tab_menu_shop_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.tab_menu_me_tv).setVisibility(View.VISIBLE);

        findViewById(R.id.tab_menu_home_normal_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.tab_menu_welfare_normal_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.tab_menu_shop_normal_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.tab_menu_me_normal_iv).setVisibility(View.VISIBLE);

        findViewById(R.id.tab_menu_line1_ll).setSelected(false);
        findViewById(R.id.tab_menu_line2_ll).setSelected(false);
        findViewById(R.id.tab_menu_line3_ll).setSelected(false);
        findViewById(R.id.tab_menu_line4_ll).setSelected(false);

        findViewById(R.id.tab_menu_home_selected_iv).setVisibility(View.GONE);
        findViewById(R.id.tab_menu_welfare_selected_iv).setVisibility(View.GONE);
        findViewById(R.id.tab_menu_shop_selected_iv).setVisibility(View.GONE);
        findViewById(R.id.tab_menu_me_selected_iv).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so pressing back keeps this
        // activity and its fragments alive.
        moveTaskToBack(true);
    }

    private boolean isFragmentMainPageShow(){
        // Uses an exact class match, so a subclass of FragmentMainPage would not count as the main
        // page.
        return currentFragment != null && currentFragment.getClass().equals(FragmentMainPage.class);
    }

    /**
     * Package-private and reused across showGameServer calls. It is set to null in onDestroy.
     */
    ChooseLineDialog chooseLineDialog;

}
