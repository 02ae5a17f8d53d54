/*
 * Keeps the signed-in user record in kmgKvdb and builds what depends on it: the RPC request
 * context, query fragments carrying Id and Sk, and update checks against the server's Android
 * version code. SaveFrontUserInfo stores the record, stamps a save time and calls the static
 * listener list. ReloadFrontUserInfo asks the server for a fresh record and, on an unknown-account
 * or wrong-password error, auto-registers by device id. MustGetFrontUserInfo runs that reload on a
 * background thread and blocks until a record exists.
 */
package io.seltatra.snail.android_snail;

import Rpc.Rpc_2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tortaVia.kmgContext;
import com.tortaVia.kmgKvdb;
import com.tortaVia.kmgLog;
import com.tortaVia.kmgPhoneInfo;
import com.tortaVia.kmgRandomString;
import com.tortaVia.kmgThread;
import com.tortaVia.kmgTime;

import config.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

public class SnailInit {
    /**
     * 获取用户信息
     *
     * @return 返回用户登录信息 否则返回空
     */
    public static Rpc_2.FrontUserInfo GetFrontUserInfo() {
        // Returns null when nothing has been saved under this key, which callers here treat as not
        // signed in.
        return kmgKvdb.Get("FrontUserInfo", Rpc_2.FrontUserInfo.class);
    }

    /**
     * 获取用户信息
     * 如果登录信息为空，返回空并回到首页重新登录
     *
     * @return 用户信息
     */
    public static Rpc_2.FrontUserInfo GetFrontUserInfoOrBackToSplash(Activity fromPage) {
        Rpc_2.FrontUserInfo userInfo = GetFrontUserInfo();
        // The splash jump does not stop the caller, so it must still check for null and end its
        // own work.
        if (userInfo == null) {
            kmgLog.Log("error", "frontUserInfo==null");
            ActivitySplash.jumpToThisPage(fromPage);
            return null;
        }
        return userInfo;
    }

    /**
     * 当页面需要监听用户登录信息变化时，需要委托此接口
     */
    public interface FrontUserInfoChangeListener {
        /**
         * 当用户登录信息发生变化时的回调
         */
        void OnFrontUserInfoChange();
    }

    /**
     * Shared static list with no locking; listeners run in the order added, and a listener added
     * twice is called twice and needs two removals.
     */
    private static ArrayList<FrontUserInfoChangeListener> listenerList = new ArrayList<>();

    /**
     * 保存用户登录信息 如果成功将调用所有监听者的OnFrontUserInfoChange事件
     *
     * @param frontUserInfo 用户登录信息
     */
    public static void SaveFrontUserInfo(Rpc_2.FrontUserInfo frontUserInfo) {
        // A null argument is ignored, so nothing is stored and no listener fires. Listeners run on
        // the saving thread while the live list is iterated, so a callback must not add or remove
        // listeners.
        if (frontUserInfo != null) {
            kmgKvdb.Set("FrontUserInfo", frontUserInfo);
            kmgKvdb.Set("FrontUserInfoSaveTime", kmgTime.Now());
            for (FrontUserInfoChangeListener listener : listenerList) {
                listener.OnFrontUserInfoChange();
            }
        }
    }

    /**
     * 获得上次保存用户信息的时间
     */
    public static Date GetLastFrontUserInfoSaveTime() {
        // Null until the first successful save.
        return kmgKvdb.Get("FrontUserInfoSaveTime", Date.class);
    }

    static void AddFrontUserInfoChangeListener(FrontUserInfoChangeListener listener) {
        listenerList.add(listener);
    }

    static void RemoveFrontUserInfoChangeListener(FrontUserInfoChangeListener listener) {
        listenerList.remove(listener);
    }

    /**
     * Picks an id in three steps. A null telephony id falls back to the secure ANDROID_ID setting,
     * and a non-empty one is used itself. An empty one uses a random 32-character id created once
     * and kept in the private DeviceId preferences, so later calls return the same value. The
     * prefix Android is added each time, e.g. ANDROID_ID abc gives Androidabc.
     */
    static String GetDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) kmgContext.GetAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId;
        if (telephonyManager.getDeviceId() == null) {
            deviceId = "Android" + Settings.Secure.getString(kmgContext.GetAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } else if (!telephonyManager.getDeviceId().isEmpty()) {
            deviceId = "Android" + telephonyManager.getDeviceId();
        } else {
            SharedPreferences sharedPreferences = kmgContext.GetAppContext().getSharedPreferences("DeviceId", Context.MODE_PRIVATE);
            deviceId = sharedPreferences.getString("DeviceId", "");
            if (deviceId.isEmpty()) {
                deviceId = "Android" + kmgRandomString.getRandomString(32);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("DeviceId", deviceId);
                editor.apply();
            }
        }
        return deviceId;
    }

    /**
     * With no stored user, Id and Sk keep their defaults. Device id and phone details are read
     * again on every call.
     */
    public static Rpc_2.ClientRequestContext GetClientRequestContext() {
        Rpc_2.FrontUserInfo userInfo = GetFrontUserInfo();
        Rpc_2.ClientRequestContext cr = new Rpc_2.ClientRequestContext();
        if (userInfo != null) {
            cr.Id = userInfo.Id;
            cr.Sk = userInfo.Sk;
        }
        cr.Version = Config.GetApiVersion();
        cr.SimpleDeviceId = GetDeviceId();
        cr.PhoneModel = kmgPhoneInfo.GetPhoneModel();
        cr.UserPhoneName = kmgPhoneInfo.GetUserPhoneName();
        cr.PhoneBrand = kmgPhoneInfo.GetPhoneBrand();
        cr.SystemVersion = kmgPhoneInfo.GetSystemVersion();
        cr.IsRooted = kmgPhoneInfo.IsRooted();
        cr.SimOperatorName = kmgPhoneInfo.GetSimOperatorName();
        return cr;
    }

    /**
     * Held for the whole reload so concurrent callers make their server round trips one at a time
     * and cannot both reach AutoRegisterV8 at once.
     */
    private static final Object locker = new Object();

    ///重新加载用户信息,成功则返回FrontUserInfo,失败则返回null
    static Rpc_2.FrontUserInfo ReloadFrontUserInfo() {
        //用户登录时，线程安全
        synchronized (locker) {
            {
                Rpc_2.FrontUserInfo info;
                //尝试用当前用户信息获取最新的登录信息
                try {
                    // A null reply without an exception skips auto-registration and ends in null.
                    info = Rpc_2.GetDefaultClient().GetFrontUserInfoV8(GetClientRequestContext());
                    if (info != null) {
                        SaveFrontUserInfo(info);
                        return info;//登录成功
                    }
                } catch (Exception e) {
                    kmgLog.Log("error", "FcReloadFrontUserInfo.GetFrontUserInfoV8 fail", e.getMessage());
                    e.printStackTrace();
                    // Only messages containing the account-not-found or wrong-password text lead
                    // to auto-registration; any other failure returns null.
                    if (e.getMessage() != null && (e.getMessage().contains("账号不存在") || e.getMessage().contains("密码错误"))) {
                        try {
                            //由于账号不存在，进行自动注册
                            String deviceId = SnailInit.GetDeviceId();
                            // Built by hand with only Version and SimpleDeviceId, so no stored Id,
                            // Sk or phone details are sent.
                            Rpc_2.ClientRequestContext cr = new Rpc_2.ClientRequestContext();
                            //---------------游客
                            cr.Version = Config.GetApiVersion();
                            cr.SimpleDeviceId = SnailInit.GetDeviceId();
                            info = Rpc_2.GetDefaultClient().AutoRegisterV8(cr, deviceId);
                            if (info != null) {
                                // Saving here fires the change listeners while the lock is still
                                // held.
                                SaveFrontUserInfo(info);//登录成功
                                return info;
                            }
                        } catch (Exception e2) {
                            kmgLog.Log("error", "FcReloadFrontUserInfo.AutoRegisterV8 fail", e2.getMessage());
                            e2.printStackTrace();
                        }
                    }
                }
                return null;//登录失败
            }
        }

    }

    /**
     * 获得用户登录信息，如果获取失败，将在后台重新加载后重试，此函数运行时间不确定，有串行执行的风险
     */
    public static Rpc_2.FrontUserInfo MustGetFrontUserInfo() {
        // A stored record is returned at once. Otherwise the reload runs on kmgThread's async
        // thread while this thread waits on the latch, then the method calls itself to read the
        // store again. It returns only once a record has been saved, and an interrupt just ends
        // the wait early before the same re-read.
        Rpc_2.FrontUserInfo info = GetFrontUserInfo();
        if (info == null) {
            final CountDownLatch reloaded = new CountDownLatch(1);
            kmgThread.RunOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    SnailInit.ReloadFrontUserInfo();
                    reloaded.countDown();
                }
            });
            try {
                reloaded.await();
            } catch (InterruptedException e) {
            }
            info = MustGetFrontUserInfo();
        }
        return info;
    }

    /**
     * Starts with & so it can follow existing parameters, e.g. Id 7, Sk xy, Username bob gives
     * &Id=7&Sk=xy&UserName=bob; empty when nobody is signed in.
     */
    static String AccountInfo() {
        Rpc_2.FrontUserInfo userInfo = GetFrontUserInfo();
        String pageUrl = "";
        if (userInfo != null) {
            pageUrl = "&Id=" + userInfo.Id + "&Sk=" + userInfo.Sk + "&UserName=" + userInfo.Username;
        }
        return pageUrl;
    }

    /**
     * Compares the installed versionCode with the record's AndroidVersionCode, e.g. server 12
     * against local 11 gives true. If the package lookup fails the local code stays 0, so any
     * positive server code counts as newer. A missing record throws inside the second try, leaving
     * false.
     */
    static boolean HasNewVersionV1(Context context) {
        int localVersionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            localVersionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Rpc_2.FrontUserInfo frontUserInfo = GetFrontUserInfo();
        boolean updateFlag = false;
        try {
            if (frontUserInfo.AndroidVersionCode != null && frontUserInfo.AndroidVersionCode > localVersionCode) {
                updateFlag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateFlag;
    }

    /**
     * Same test, but against Config.GetApiVersion instead of the package versionCode, with
     * explicit null checks.
     */
    static boolean HasNewVersionV2(Context context) {
        int localVersionCode = Config.GetApiVersion();
        Rpc_2.FrontUserInfo frontUserInfo = GetFrontUserInfo();
        return frontUserInfo != null && frontUserInfo.AndroidVersionCode != null && frontUserInfo.AndroidVersionCode > localVersionCode;
    }

    //删除分享的cache缓存，以重新生成二维码
    public static void DeleteShareImageCache(Context context) {
        // A missing file just makes delete return false, and that result is not checked.
        try {
            File file = new File("/sdcard/ShareSDK/" + context.getPackageName() + "/cache/images/qrcode.png");
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("err", e.toString());
        }
    }

    /**
     * Lowercase keys, e.g. &id=7&sk=xy.
     */
    public static String UserIdSkString() {
        String userIdSk = "";
        Rpc_2.FrontUserInfo userInfo = GetFrontUserInfo();
        if (userInfo != null) {
            userIdSk = "&id=" + userInfo.Id + "&sk=" + userInfo.Sk;
        }
        return userIdSk;
    }

    /**
     * Names the id UserId, e.g. &UserId=7&sk=xy.
     */
    public static String SystemBtnUserIdSkString() {
        Rpc_2.FrontUserInfo userInfo = GetFrontUserInfo();
        String userIdSk = "";
        if (userInfo != null) {
            userIdSk = "&UserId=" + userInfo.Id + "&sk=" + userInfo.Sk;
        }
        return userIdSk;
    }
}
