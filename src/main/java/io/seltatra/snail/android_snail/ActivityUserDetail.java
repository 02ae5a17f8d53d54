/*
 * Shows the account screen for the stored user. onCreate stops early unless the app is initialised
 * and a user is found; initView then fills native controls from that user's plan fields, and
 * initWebView loads the account page into a WebView. Page URLs containing loginOut or
 * ChangePassword are intercepted and routed to LogoutAction or the password screen, which the
 * matching native buttons also open. LogoutAction asks for confirmation, then fetches a device
 * account through AutoRegisterV8 on a background thread; on success it disconnects, saves that
 * account and goes back. mWebView is shared by the back button, the web clients and onDestroy,
 * which destroys and clears it.
 */
package io.seltatra.snail.android_snail;

import Rpc.Rpc_2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.tortaVia.kmgActivity;
import com.tortaVia.kmgDate;
import com.tortaVia.kmgLog;
import com.tortaVia.kmgString;
import com.tortaVia.kmgThread;

import config.UrlConfig;

import github.com.bronze1man.kmg.kmgVpnV2.UiInterfaceAndroid;

import io.seltatra.snail.SnailActivity;

import java.util.Date;

public class ActivityUserDetail extends SnailActivity {
    /**
     * Set by initWebView or initWeb and nulled in onDestroy; the back button checks it for null
     * before use.
     */
    private WebView mWebView;
    private final String TAG = "我的账户";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A true result means this activity was redirected away, so the rest of onCreate must not
        // run.
        if (kmgActivity.JumpToLancherActivityIfNotInit(this)) {
            return;
        }

        setContentView(R.layout.activity_user_detail);

        // A null result stops setup; initView below reads the user again and relies on this check
        // having passed.
        Rpc_2.FrontUserInfo info = SnailInit.GetFrontUserInfoOrBackToSplash(this);
        if (info == null) {
            return;
        }
        initView();
        initWebView();

    }

    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.user_detail);

        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(false);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setDefaultTextEncodingName("UTF-8");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error replaces the page with a bundled offline page from the app's
                // assets.
                view.loadUrl("file:///android_asset/MobileNetUnconnected.html");
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = true;
                kmgLog.e("url", url);
                // This is a substring match, so any URL with loginOut anywhere in its path or
                // query is handled natively; returning true keeps the WebView from navigating to
                // it.
                if (url.contains("loginOut")) {
                    LogoutAction();
                } else if (url.contains("ChangePassword")) {
                    kmgActivity.JumpToByClass(ActivityUserDetail.this, ActivityModifyPassword.class);
                } else {
                    // Other URLs get the default WebViewClient decision.
                    handled = super.shouldOverrideUrlLoading(view, url);
                }
                return handled;
            }


        });



        mWebView.loadUrl(UrlConfig.GetUserDetailUrl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the WebView releases it, and nulling the field lets the back button fall
        // through to onBackPressed afterwards.
        if (mWebView != null) {
            mWebView.destroy();
        }
        mWebView =null;
    }
    private void initView() {
        View backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first walks the page's own history; e.g. after following two links inside
                // the page, it takes two presses before the activity is left.
                if(mWebView != null && mWebView.canGoBack()){
                    mWebView.goBack();
                }else {
                    onBackPressed();
                }

            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("我的账户");

        findViewById(R.id.btn_changepassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到修改密码
                kmgActivity.JumpToByClass(ActivityUserDetail.this, ActivityModifyPassword.class);
            }
        });

        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogoutAction();
            }
        });

        // Reads the stored user again without a null check; onCreate only calls initView after
        // GetFrontUserInfoOrBackToSplash returned non-null.
        Rpc_2.FrontUserInfo info = SnailInit.GetFrontUserInfo();
        // Accounts with no username get no logout button, though the page's loginOut link is still
        // intercepted.
        if (kmgString.IsEmpty(info.Username)) {
            findViewById(R.id.btn_logout).setVisibility(View.GONE);
        }

        // The unlimited plan counts as active only while now is strictly before its end time; at
        // or after it, the no-plan text is shown.
        if(new Date().before(info.ByteLimitlessEndTime)){
            ((TextView)findViewById(R.id.flow_total_tv)).setText("无限流量至 " +kmgDate.DateFormat(info.ByteLimitlessEndTime,kmgDate.DateFormatDefault));
        }else{
            ((TextView)findViewById(R.id.flow_total_tv)).setText("您还没有无限流量套餐");
        }

        ((TextView)findViewById(R.id.flow_forever)).setText(kmgString.ByteToUnitString_num(info.DataTransferForever)+kmgString.ByteToUnitString_unit(info.DataTransferForever));

        // Monthly quota shows the remaining bytes as a number plus a unit, and its end date, only
        // while the month plan has not expired.
        if(new Date().before(info.MonthPayEndTime)){
            ((TextView)findViewById(R.id.flow_month)).setText("剩余流量" + kmgString.ByteToUnitString_num(info.DataTransferMonth) + kmgString.ByteToUnitString_unit(info.DataTransferMonth)+"至 " +kmgDate.DateFormat(info.MonthPayEndTime,kmgDate.DateFormatDefault));
        }else{
            ((TextView)findViewById(R.id.flow_month)).setText("无");
        }

        findViewById(R.id.btn_checkin_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kmgActivity.JumpToByClass(ActivityUserDetail.this, ActivityCheckInLog.class);
            }
        });
    }

    /**
     * Requires the launching intent to carry a bundle extra named bundle that holds url.
     */
    private String GetUrl() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        return bundle.getString("url");
    }

    private void initWeb() {
        mWebView = (WebView)findViewById(R.id.webView);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (url != null && url.startsWith("http://")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });

        // The page URL is the bundle's url with its IdSkString value appended directly, with no
        // separator; e.g. url a/b? and IdSkString x give a/b?x.
        mWebView.loadUrl(GetUrl()+getIntent().getBundleExtra("bundle").getString("IdSkString"));

        // Set after loadUrl is called; it uses the same error page and URL interception as
        // initWebView.
        mWebView.setWebViewClient(new WebViewClient() {

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.loadUrl("file:///android_asset/MobileNetUnconnected.html");
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url){

                boolean handled = true;
                kmgLog.e("url",url);
                if(url.contains("loginOut")){
                    LogoutAction();
                }
                else if(url.contains("ChangePassword")){
                    kmgActivity.JumpToByClass(ActivityUserDetail.this, ActivityModifyPassword.class);
                }
                else{
                    handled = super.shouldOverrideUrlLoading(view,url);
                }
                return handled;
            }


        });

        // 重写WebChromeClient
        mWebView.setWebChromeClient(new WebChromeClient() {
            // 处理JavaScript的警告框
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                // Replaces the JavaScript alert with a native dialog that cannot be cancelled, so
                // the JsResult is confirmed only through its button; returning true tells the
                // WebView the alert was handled.
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityUserDetail.this).setTitle("提示").setMessage(message)
                        .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }
        });
    }

    /**
     * 注销账号
     */
    private void LogoutAction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The device id is read once on the main thread before the dialog, then captured by the
        // logout worker.
        final String deviceID = SnailInit.GetDeviceId();
        builder.setMessage("退出登录后将无法使用您账号里的流量，重新登录即可使用。");
        builder.setTitle("确定退出");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SVProgressHUD.showInfoWithStatus(ActivityUserDetail.this, "正在注销...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Prepares a Looper so that code on this plain thread needing one, such as
                        // a Handler, can run here.
                        Looper.prepare();
                        try {

                            // Logout replaces the account with the one AutoRegisterV8 returns for
                            // this device id; a null reply leads to no further action.
                            final Rpc_2.FrontUserInfo info = Rpc_2.GetDefaultClient().AutoRegisterV8(SnailInit.GetClientRequestContext(), deviceID);
                            if (info != null) {
                                // The disconnect, the HUD update, saving the new user and leaving
                                // the screen all run on the main thread.
                                kmgThread.RunOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UiInterfaceAndroid.DisConnect();
                                        SVProgressHUD.showSuccessWithStatus(ActivityUserDetail.this, "成功");
                                        SnailInit.SaveFrontUserInfo(info);
                                        onBackPressed();
                                    }
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                            // A null exception message is shown as a network-timeout text.
                            final String msg = e.getMessage() == null ? "网络连接超时" : e.getMessage();
                            kmgThread.RunOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    SVProgressHUD.showErrorWithStatus(ActivityUserDetail.this, msg);
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
    /**
     * The back button and a successful logout both leave through here, and finish closes the
     * activity after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
