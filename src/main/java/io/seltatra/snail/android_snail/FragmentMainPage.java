/*
 * Drives the main page: a usage line built from the front user info, the chosen server line read
 * from local cache, and buttons that hand clicks to the hosting ActivityMain. onActivityCreated
 * wires views and click handlers once. onResume, which setMenuVisibility(true) also calls, starts
 * a 60-second reload repeater, registers this fragment as a user-info listener and redraws at
 * once. onPause stops the repeater and unregisters it. OnFrontUserInfoChange moves to the main
 * thread, redraws only while isActive is true and saves the info at most once per 60 seconds. The
 * host activity is cast to ActivityMain without a check.
 */
package io.seltatra.snail.android_snail;

import Rpc.Rpc_2;

import analytic.SnailGoogleAnalytics;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.tortaVia.kmgActivity;
import com.tortaVia.kmgCache;
import com.tortaVia.kmgDate;
import com.tortaVia.kmgLog;
import com.tortaVia.kmgString;
import com.tortaVia.kmgThread;
import com.tortaVia.kmgTime;

import config.LineConfig;

import io.seltatra.snail.android_snail.view.RightArrow;

import java.util.Date;

/**
 * SnailInit calls OnFrontUserInfoChange on this fragment only between the listener add in onResume
 * and the remove in onPause.
 */
public class FragmentMainPage extends Fragment implements  SnailInit.FrontUserInfoChangeListener{
    private final String TAG = "主界面";
    private kmgThread.Repeater RepeatFrontUserInfoReload;
    private Button connectBtn;
    private Button freeBtn;
    /**
     * Set in onResume and cleared in onPause, then read on the main thread, so a change callback
     * queued just before a pause does not redraw a paused page.
     */
    private boolean isActive;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main, container, false);

    }


    /**
     * 刷新Informations
     * 每次进入界面都会重新加载Informations
     */
    @Override
    public void onResume() {
        super.onResume();
        SnailGoogleAnalytics.ActivityTracker(TAG);
        // 根据用户信息刷新界面
        isActive = true;
        // A repeater from an earlier resume is stopped before it is replaced.
        if (RepeatFrontUserInfoReload != null) {
            RepeatFrontUserInfoReload.Stop();
        }
        // Every 60 * 1000 ms, that is 60 seconds, logs the client URL and user id (never the sk),
        // then reloads the user info.
        RepeatFrontUserInfoReload = kmgThread.RunRepeat(60*1000, new Runnable() {
            @Override
            public void run() {
                Rpc_2.FrontUserInfo info = SnailInit.GetFrontUserInfo();
                kmgLog.Log("RepeatFrontUserInfoReload", Rpc_2.GetDefaultClient().RemoteUrl, info.Id);
                SnailInit.ReloadFrontUserInfo();
            }
        });

        // 添加Informations更新监听器
        SnailInit.AddFrontUserInfoChangeListener(this);
        // Redraws now instead of waiting for the first repeater tick; isActive is already true
        // here, otherwise the posted update would be dropped.
        OnFrontUserInfoChange();
        // 开启动画
        doAnimation();
        // Tells the activity the main page is showing; the cast fails if the fragment is hosted
        // elsewhere.
        Activity activity = getActivity();
        if (activity != null) {
            ((ActivityMain) activity).onMainPageShow();
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if(visible){
            // Becoming visible reruns the whole resume path: tracking, a new 60-second repeater in
            // place of the old one, listener registration, an immediate refresh and the animations.
            onResume();
        }
    }

    /**
     * 停止刷新Informations
     */
    @Override
    public void onPause() {
        super.onPause();

        isActive = false;
        // Relies on the repeater created by the onResume that came before this pause.
        RepeatFrontUserInfoReload.Stop();
        // 注销监听器
        SnailInit.RemoveFrontUserInfoChangeListener(this);

        //中断连接环的反复播放
        Activity activity = getActivity();
        if (activity != null) {
            ((ActivityMain) activity).onMainPageHidden();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if(activity!=null){
            // When the launcher jump happens, setup stops here, so connectBtn and freeBtn stay
            // null and no click handlers are bound.
            if(kmgActivity.JumpToLancherActivityIfNotInit(activity)) return;

            Rpc_2.FrontUserInfo userInfo = SnailInit.GetFrontUserInfo();
            // 当前Informations界面绑定
            showWithTransferType(userInfo);

            // 监听main界面中选择服务器一行的点击事件
            activity.findViewById(R.id.choose_server_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        ((ActivityMain) activity).onChooseServerClick_MainPage();
                    }
                }
            });

            // 监听connectBtn的点击事件
            connectBtn = (Button) activity.findViewById(R.id.connect_btn);
            // Each handler looks up the activity again at click time, because the fragment may
            // have been detached since it was wired.
            connectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        ((ActivityMain) activity).onConnectButtonClick_MainPage();
                    }
                }
            });
            // 点此修复按钮
            activity.findViewById(R.id.unstable_net_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // The unstable-net row and the no-net row open the same dialog and differ
                        // only in the string passed.
                        SnailDialog.showUnstableNetDialog(activity, "190");
                    }
                }
            });
            activity.findViewById(R.id.no_net_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        SnailDialog.showUnstableNetDialog(activity, "1000");
                    }
                }
            });

            freeBtn = (Button) activity.findViewById(R.id.free_connect_btn);
            // Puts the user id into the crash-report log so reports can be matched to the user.
            Bugtags.log("崩溃用户Id:" + userInfo.Id);

            // 选择线路的初始化
            String geoName =  kmgCache.GetLocalCache(activity, "GEO", "GeoName");
            // On every setup the free button is hidden and the connect button is shown.
            freeBtn.setVisibility(View.GONE);
            connectBtn.setVisibility(View.VISIBLE);
            if (!"".equals(geoName) && !"AUTO".equals(geoName)) {
                ((TextView) activity.findViewById(R.id.main_choose_server_tv)).setText(LineConfig.serverName.get(geoName));
                ((ImageView) activity.findViewById(R.id.main_choose_server_iv)).setImageResource(LineConfig.serverimg.get(geoName));
                kmgLog.e("Line ICO", "Set Success");
            }else {
                ((TextView) activity.findViewById(R.id.main_choose_server_tv)).setText("自动");
            }
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    /**
     * 当Informations改动是跟新当前界面
     */
    @Override
    public void OnFrontUserInfoChange() {
        // View updates happen on the main thread, whichever thread sent the notification.
        kmgThread.RunOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    Rpc_2.FrontUserInfo userInfo = SnailInit.GetFrontUserInfo();
                    // 防止频繁调用保存操作，最多60秒调用一次保存操作
                    if (kmgTime.SinceSecond(SnailInit.GetLastFrontUserInfoSaveTime()) > 60) {
                        SnailInit.SaveFrontUserInfo(userInfo);
                    }
                    showWithTransferType(userInfo);
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 绑定当前的Informations
     * @param userInfo  用户Informations
     */
    public void showWithTransferType(Rpc_2.FrontUserInfo userInfo) {
        Activity activity = getActivity();
        if (activity != null) {
            // 使用情况展示栏
            TextView endTimeTv;
            String expire = "请选择线路";
            if ((endTimeTv = (TextView) activity.findViewById(R.id.main_end_time_tv)) != null) {
                // 如果用户选择产品且产品未到期：显示无限流量至**时间
                if (new Date().before(userInfo.ByteLimitlessEndTime)) {
                    expire = "无限流量至 " + kmgDate.DateFormat(userInfo.ByteLimitlessEndTime, kmgDate.DateFormatDefault);
                    // 如果包月产品未到期：显示剩余流量
                } else if (userInfo.MonthPayEndTime.after(kmgTime.Now())) {
                    // The same byte sum goes to both the number and unit formatters, so they
                    // agree. For example, 1 GB forever plus 2 GB monthly gives 3 GB, shown as its
                    // number followed by its unit.
                    expire = "剩余流量" +
                            kmgString.ByteToUnitString_num(userInfo.DataTransferForever+
                                    userInfo.DataTransferMonth)+
                            kmgString.ByteToUnitString_unit(userInfo.DataTransferForever+
                            userInfo.DataTransferMonth);
                    // 否则：显示蜗牛流量
                } else {
                    expire = "蜗牛流量" +
                            kmgString.ByteToUnitString_num(userInfo.DataTransferForever) +
                            kmgString.ByteToUnitString_unit(userInfo.DataTransferForever);
                }
                // Updates the view only when main_end_time_tv exists in the current activity
                // layout; otherwise the text is left unchanged.
                endTimeTv.setText(expire);
            }
        }

    }
    /**
     * Runs on every resume, so the arrow animations restart each time the page is shown.
     */
    private void doAnimation() {
        Activity activity = getActivity();
        if (activity != null) {
            // The circles keep their layout space while hidden.
            activity.findViewById(R.id.local_circle_jump_iv).setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.foreign_circle_jump_iv).setVisibility(View.INVISIBLE);
            // The local and the foreign arrow rows are each passed their own three image ids and
            // animated separately.
            RightArrow.initRightArrowAnimAndPlay(activity,R.id.local_arrow1_iv,R.id.local_arrow2_iv,R.id.local_arrow3_iv);
            RightArrow.initRightArrowAnimAndPlay(activity,R.id.foreign_arrow1_iv,R.id.foreign_arrow2_iv,R.id.foreign_arrow3_iv);
        }
    }


}
