/*
 * Runs the launch screen. On creation it starts a background retry loop that initialises the
 * key-value store, the tunnel and the DNS layers, then points the default RPC client at the
 * configured API server. Each onResume sends a first-launch analytics event once, derives
 * Config.scale from the screen width, and then checks the phone-state permission on a worker
 * thread. If it is granted, reloadInitData repeats setup and loads or auto-registers the user, and
 * then the main thread opens ActivityMain and finishes this screen. If it is not, checkPermission
 * shows a dialog that requests permissions, and the PermissionOk flag carries a grant into the
 * next onResume pass.
 */
package io.seltatra.snail.android_snail;

import Rpc.Rpc_2;

import analytic.SnailGoogleAnalytics;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.tortaVia.kmgActivity;
import com.tortaVia.kmgAlert;
import com.tortaVia.kmgKvdb;
import com.tortaVia.kmgLog;
import com.tortaVia.kmgString;
import com.tortaVia.kmgThread;

import config.Config;

import github.com.bronze1man.kmg.kmgKvdb.kmgKvdbSetStorager;

import io.seltatra.snail.SnailActivity;
import io.seltatra.snail.android_snail.view.SimpleDialog;

import snail.SnailAarMain.SnailAar.AndroidGenerated__GoMobileRpc;
import snail.SnailAarMain.SnailAar.SnailAar;

public class ActivitySplash extends SnailActivity {
    private final String TAG = "引导界面";
    /**
     * Request code that onRequestPermissionsResult matches to pick out this activity's own
     * request; any other code is passed to super.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 9527; // 权限申请
    /**
     * A static lock, so checkPermission calls from any instance run their check one at a time;
     * only the check and the posting of the dialog are under it, and the dialog itself runs later
     * on the main thread.
     */
    private static final Object locker = new Object();
    /**
     * Set by the onResume worker, checkPermission and onRequestPermissionsResult, and never reset,
     * so once true it stays true for this instance and later onResume passes skip the dialog.
     */
    private boolean PermissionOk = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kmgActivity.InitActivityRun();
        setContentView(R.layout.activity_splash);
        // Runs on a worker thread because the loop below can block and retry without limit.
        kmgThread.RunOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                initSnailAar();

            }
        });
    }

    // 失败时一直重试，直到初始化成功
    private void initSnailAar(){
        // Any exception, including a failed server list init or an empty API address, is printed
        // and the whole sequence starts again from the storage init, with no delay and no retry
        // limit.
        while (true) {
            try {
               kmgKvdbSetStorager.Init();
               AndroidGenerated__GoMobileRpc.StartClientAesTun();
               AndroidGenerated__GoMobileRpc.HvidnsEnsureInit();
               // EnsureInitForJava reports failure by returning false; turning that into an
               // exception sends it down the same retry path.
               boolean success = AndroidGenerated__GoMobileRpc.EnsureInitForJava();
               if (!success){
                   throw new Exception("Init serverList fail.");
               }

               String apiAddr = Config.GetApiServer();
               if (kmgString.IsEmpty(apiAddr)){
                   throw new Exception("apiAddr==\"\"");
               }

               Rpc_2.ConfigDefaultClient("http://" + apiAddr+"/ClientApi", "RPC_CLIENT_KEY_PLACEHOLDER");
               return;
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A missing key or a read error leaves this false, so the device counts as a first launch;
        // the key is then stored as true, so the launch event below is sent only while that stored
        // value is absent.
        boolean isNotFirst =false;
        try {
            isNotFirst = kmgKvdb.Get("FirstLaunch", boolean.class);
        }catch (Exception e){

        }
        if (! isNotFirst){
            kmgKvdb.Set("FirstLaunch", true);
            String platform= "";
            try {
                ApplicationInfo appInfo = this.getPackageManager()
                        .getApplicationInfo(getPackageName(),
                                PackageManager.GET_META_DATA);
                // Reads the channel name from manifest meta-data; a missing package or a null
                // metaData bundle is logged and leaves platform empty.
                platform= appInfo.metaData.getString("JPUSH_CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("error", "Failed to load meta-data, NameNotFound: " + e.getMessage());
            } catch (NullPointerException e) {
                Log.e("error", "Failed to load meta-data, NullPointer: " + e.getMessage());
            }
            SnailGoogleAnalytics.platform =platform;
            SnailGoogleAnalytics.EventTracker("事件类别", "Launch");
        }

        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int width = outSize.x;
        int standardWidth =360;
        // Scale relative to a design 360 units wide, e.g. a display 1080 pixels wide gives 1080 /
        // 360 = 3.0.
        Config.scale = width / (float)standardWidth;
        kmgThread.RunOnAsyncThread(new Runnable(){
            @Override
            public void run(){

                // Only READ_PHONE_STATE is checked here, while checkPermission requires
                // READ_EXTERNAL_STORAGE as well.
                if (ContextCompat.checkSelfPermission(ActivitySplash.this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ){
                    PermissionOk =true;
                }


                if (PermissionOk) {
                    // Blocks this worker until setup succeeds, so the jump below only happens once
                    // the RPC client is configured and a user is loaded or registered.
                    reloadInitData();
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                   // Navigation and finish are posted to the main thread, because activity changes
                   // belong there.
                   kmgThread.RunOnMainThread(new Runnable() {
                       @Override
                       public void run() {
                           kmgActivity.JumpToByClass(ActivitySplash.this, ActivityMain.class);
                           finish();
                        }
                   });
                   // Starts the tunnel on the worker thread after the jump is posted; its result
                   // is only logged.
                   Boolean start = SnailAar.StartClientAesTun();
                   kmgLog.e("aestun start ",start);
                 }else {
                   kmgThread.RunOnMainThread(new Runnable() {
                        @Override
                        public void run() {

                            // The permission dialog is UI work, so it is posted to the main
                            // thread.
                            checkPermission();

                        }
                    });
                }
            }
        });
   }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    /**
     * 初始化基础信息
     *
     */
    private void reloadInitData() {
        //初始化缓存
        SnailApplication.CacheInit();
        // Counts passes so that only the first empty API address is retried silently: pass 1 empty
        // continues, pass 2 empty throws and alerts, and each later pass alerts again until an
        // address appears.
        int attempt = 0;
        while (true) {
            attempt++;
            try {
                SnailAar.StartClientAesTun();
                SnailAar.HvidnsEnsureInit();
                String apiAddr = Config.GetApiServer();
                if (kmgString.IsEmpty(apiAddr)){
                    if (attempt > 1) {
                        throw new Exception("apiAddr==\"\"");
                    }
                    continue;
                }

                Rpc_2.ConfigDefaultClient("http://" + apiAddr+"/ClientApi", "RPC_CLIENT_KEY_PLACEHOLDER");
                // A null user means none is stored, so a device account is registered; if that
                // fails, the exception lands in the catch below and the whole sequence retries.
                Rpc_2.FrontUserInfo info = SnailInit.GetFrontUserInfo();
                if (info == null) {
                    tryAutoRegister();
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                String msg = e.getMessage();
                kmgLog.Log("error","splash exception message ", msg);
                // The alert is given this activity and shows the exception message appended as an
                // error code; after it, the loop retries from the tunnel start.
                kmgAlert.AlertOkSync("连接服务器出现问题，请切换网络重新连接，如需联系客服，请前往微信公众帐号搜索“蜗牛手游加速器” 错误代码\n" + msg, "确定",this);
            }
        }
    }

    /**
     * 尝试注册新的账号
     */
    private Rpc_2.FrontUserInfo tryAutoRegister() throws Exception {
        // Registers an account bound to the device id and stores it through SnailInit; a null
        // reply becomes an exception, so callers see either a non-null result or a throw.
        Log.i("info", "enter hear");
        String deviceId = SnailInit.GetDeviceId();
        Rpc_2.FrontUserInfo info = Rpc_2.GetDefaultClient().AutoRegisterV8(SnailInit.GetClientRequestContext(), deviceId);
        if (info == null) {
            throw new Exception("info == null");
        }
        SnailInit.SaveFrontUserInfo(info);
        return info;
    }

    private void checkPermission() {
        synchronized (locker) {
            kmgLog.e("do check permission", true);
            // Both permissions must be granted to set PermissionOk; nothing here navigates, so the
            // next onResume pass acts on the grant.
            int readPhoneState = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);
            int readExternalStorage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (readPhoneState == PackageManager.PERMISSION_GRANTED && readExternalStorage == PackageManager.PERMISSION_GRANTED) {
               kmgLog.e("Check Permission Okay","true");
                PermissionOk =true;
            } else {
                kmgLog.e("ActivitySplash.242",true);
                kmgThread.RunOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        final SimpleDialog dialog=new SimpleDialog(ActivitySplash.this);
                        dialog.create(R.drawable.ic_dialog_xiuxiu_face,"权限提醒","为保证蜗牛加速器正常使用,请允许获取手机状态和访问文件",null).setClickBack(true);
                        dialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Requests both permissions; the result arrives in
                                // onRequestPermissionsResult with REQUEST_CODE_ASK_PERMISSIONS.
                                ActivityCompat.requestPermissions(ActivitySplash.this, new String[]{android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                            }
                        });
                        dialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Cancel re-runs the check, which shows the dialog again while
                                // either permission is still denied, so the dialog keeps returning
                                // until both are granted.
                                checkPermission();
                            }
                        });
                        dialog.setShowBackground(false);
                        kmgLog.e("ActivitySplash.266","show");
                        dialog.show();
                           }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Only grantResults[0] is read, which is READ_PHONE_STATE, the first permission in
                // the request array.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionOk = true;
                } else {
                    Toast.makeText(this, "获取手机状态权限失败", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Restarts the launch flow from another activity and finishes that caller, so the splash setup
     * runs again.
     */
    public static void jumpToThisPage(Activity fromPage){
        kmgActivity.JumpToByClass(fromPage, ActivitySplash.class);
        fromPage.finish();
    }
}
