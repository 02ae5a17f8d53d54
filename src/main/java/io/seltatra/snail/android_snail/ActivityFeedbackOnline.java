/*
 * Hosts a web page for either the feedback chat or a system message, chosen by intent extras.
 * onCreate installs the WebView client, the download handler and the button listeners through
 * initView. onResume reads the extras each time, loads the page, sets the title, shows or hides
 * the message bar and refresh button, and in the background fetches or updates the saved user
 * info. Text messages and picked images go to the server on a background thread, and on success
 * the main thread reloads the page. onDestroy tears the WebView down before the activity is
 * destroyed.
 */
package io.seltatra.snail.android_snail;

import Rpc.Rpc_2;

import analytic.SnailGoogleAnalytics;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.tortaVia.kmgActivity;
import com.tortaVia.kmgHttpFileUpload;
import com.tortaVia.kmgSoftKeyboard;
import com.tortaVia.kmgString;
import com.tortaVia.kmgThread;

import config.SnailConfig;
import config.UrlConfig;

import io.seltatra.snail.SnailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class ActivityFeedbackOnline extends SnailActivity {
    /**
     * NEED_REFRESH, HasFeedbackBar and UrlKey are intent extra keys shared with ActivityFeedback
     * and with the page-link handler below.
     */
    public static final String NEED_REFRESH = "needReFresh";

    public static String HasFeedbackBar = "HasFeedback";
    public static String UrlKey = "UrlKey";
    private String UrlString;
    private WebView mWebView;

    private final String FeedbackTAG = "留言";
    private final String SystemMessageTAG = "系统消息";

    private boolean hasFeedbackBar = false;
    private boolean needReFresh = false;

    /**
     * Request code passed to startActivityForResult for the gallery pick and matched in
     * onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 9876;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning here skips setting the layout and initView.
        if (kmgActivity.JumpToLancherActivityIfNotInit(this))
            return;

        setContentView(R.layout.activity_default_webview);

        initView();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Extras are read on every resume, not once, so the page is loaded again each time the
        // activity comes back to the front.
        Bundle extras = getIntent().getExtras();
        hasFeedbackBar = extras.getBoolean(HasFeedbackBar);
        UrlString = extras.getString(UrlKey);
        needReFresh = extras.getBoolean(NEED_REFRESH);

        // 设置默认留言界面
        mWebView = (WebView) findViewById(R.id.defaultWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // With the feedback bar on, the UrlKey extra is ignored and the talk-online URL is loaded
        // instead; ActivityFeedback passes that same URL in both places.
        mWebView.loadUrl(hasFeedbackBar ? UrlConfig.GetTalkOnlineUrl() : UrlString);

        if (hasFeedbackBar) {
            SnailGoogleAnalytics.ActivityTracker(FeedbackTAG);

            ((TextView) findViewById(R.id.title)).setText(FeedbackTAG);
            kmgThread.RunOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SnailInit.GetFrontUserInfo();
                        // The fetched user info replaces the saved copy only when the call returns
                        // non-null; exceptions are printed and the screen is unaffected.
                        Rpc_2.FrontUserInfo info = Rpc_2.GetDefaultClient().GetFrontUserInfoV8(SnailInit.GetClientRequestContext());
                        if (info != null)
                            SnailInit.SaveFrontUserInfo(info);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


        } else {
            SnailGoogleAnalytics.ActivityTracker(SystemMessageTAG);
            ((TextView) findViewById(R.id.title)).setText(SystemMessageTAG);
            kmgThread.RunOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SnailInit.GetFrontUserInfo();
                        // The system-message path calls UserReadSystemNoticeV8 instead of the
                        // plain fetch, and saves the info it returns the same way.
                        Rpc_2.FrontUserInfo info = Rpc_2.GetDefaultClient().UserReadSystemNoticeV8(SnailInit.GetClientRequestContext());
                        if (info != null)
                            SnailInit.SaveFrontUserInfo(info);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        // Only the feedback page shows the bottom input bar; system message pages use GONE, so the
        // bar takes no space.
        if (hasFeedbackBar) {
            findViewById(R.id.webview_bottom_bar).setVisibility(View.VISIBLE);
            kmgSoftKeyboard.ClickHideKeyBoard(this, mWebView);
        } else {
            findViewById(R.id.webview_bottom_bar).setVisibility(View.GONE);
        }

        // Intents from the link handler below set no NEED_REFRESH extra, so getBoolean yields
        // false and the refresh button is not made visible.
        if (needReFresh) {
            ImageView reFresh = (ImageView) findViewById(R.id.bar_right_btn);
            reFresh.setVisibility(View.VISIBLE);
            reFresh.setImageResource(R.mipmap.ic_refresh);
            reFresh.setClickable(true);
            reFresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mWebView.reload();
                    // After the reload, pageDown(true) scrolls to the bottom of the page.
                    mWebView.pageDown(true);
                }
            });
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    private void initView(){
        // initView also runs again after each successful send or upload, so the client and every
        // listener below are replaced with fresh ones.
        mWebView = (WebView) findViewById(R.id.defaultWebView);
        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean override;
                // Links whose URL contains SystemMessageDetailPage open a new instance of this
                // activity with the feedback bar off and the link as UrlKey; returning false there
                // also lets this WebView load that link. Any other URL is loaded here directly and
                // true is returned.
                if(url.contains("SystemMessageDetailPage")){
                    Intent intent = new Intent();
                    intent.setClass(ActivityFeedbackOnline.this, ActivityFeedbackOnline.class);
                    intent.putExtra(HasFeedbackBar, false);
                    intent.putExtra(UrlKey, url);
                    startActivity(intent);
                    override = false;
                } else {
                    override = true;
                    view.loadUrl(url);
                }
                return override;
            }

            @Override
            public void onPageFinished(WebView view, String url){
                super.onPageFinished(view, url);
                // Any progress HUD shown for this activity is dismissed once a page finishes.
                SVProgressHUD.dismiss(ActivityFeedbackOnline.this);

                kmgThread.RunOnAsyncThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no cached user info, a further background task reloads it; this
                        // thread does not wait for that task and goes on to fetch the info itself.
                        if (SnailInit.GetFrontUserInfo() == null )
                            kmgThread.RunOnAsyncThread(new Runnable() {
                                @Override
                                public void run() {
                                    SnailInit.ReloadFrontUserInfo();
                                }
                            });

                        try {
                            Rpc_2.FrontUserInfo info = Rpc_2.GetDefaultClient().GetFrontUserInfoV8(SnailInit.GetClientRequestContext());
                            // Info is saved only when its Id is non-empty; a null result throws
                            // here and is only printed.
                            if (!info.Id.isEmpty())
                                SnailInit.SaveFrontUserInfo(info);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are handed to whatever app handles ACTION_VIEW for the URL rather than
                // saved by the WebView.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });




        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
        findViewById(R.id.button_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the gallery; the chosen image arrives in onActivityResult under
                // REQUEST_PICK_IMAGE.
                Intent intent = new Intent(Intent.ACTION_PICK,   MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
        findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String message = ((EditText) findViewById(R.id.input_msg)).getText().toString();
                // An empty input shows a notice and sends nothing; whitespace-only text is not
                // empty and is sent.
                if (message.isEmpty()) {
                    SVProgressHUD.showInfoWithStatus(ActivityFeedbackOnline.this, "发送内容不能为空哦,不然蜗牛妹会很困扰的~");
                    return;
                }

                kmgThread.RunOnAsyncThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Rpc_2.ClientRequestContext requestContext = SnailInit.GetClientRequestContext();
                            // The message is sent with the request context's Id and Sk, the
                            // platform string Android and the app version.
                            Rpc_2.GetDefaultClient().FrontFeedbackAddFromUserV2(requestContext.Id,requestContext.Sk, message, "Android", SnailConfig.versionName);
                            kmgThread.RunOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    SVProgressHUD.showSuccessWithStatus(ActivityFeedbackOnline.this, "发送成功");
                                    ((EditText) ActivityFeedbackOnline.this.findViewById(R.id.input_msg)).setText("");
                                    // On success the input is cleared, the listeners are rebound,
                                    // the page reloads to show the new message and the keyboard
                                    // closes.
                                    initView();
                                    mWebView.reload();
                                    kmgSoftKeyboard.hideKeyboard(ActivityFeedbackOnline.this);
                                }
                            });
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            // The exception text itself is shown to the user in the error HUD.
                            final String msg = e.toString();
                            kmgThread.RunOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    SVProgressHUD.showErrorWithStatus(ActivityFeedbackOnline.this, msg);
                                    kmgSoftKeyboard.hideKeyboard(ActivityFeedbackOnline.this);
                                }
                            });
                        }
                    }
                });

            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // A blank page is loaded and the history cleared first. The WebView is then detached
            // from its parent before destroy, and the field is nulled so later code sees no
            // WebView.
            mWebView.loadDataWithBaseURL(null,"","text/html", "utf-8",null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
        ShareSDK.stopSDK();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled picks and any other request code fall through with nothing done.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE: {
                    Uri uri = data.getData();
                    // getPath turns the picked URI into a readable file path, copying the image
                    // into the cache when the provider gives none.
                    final File file = new File(getPath(uri));
                    kmgThread.RunOnAsyncThread(new Runnable() {
                        @Override
                        public void run() {
                            // The upload response must be JSON with a url field; that URL, not the
                            // image bytes, is what the feedback call sends.
                            String response = kmgHttpFileUpload.uploadFile(file, UrlConfig.GetImageUploadUrl());
                            try {
                                JSONObject json = new JSONObject(response);
                                String url = json.get("url").toString();
                                Rpc_2.ClientRequestContext requestContext = SnailInit.GetClientRequestContext();
                                Rpc_2.GetDefaultClient().AppImageFeedBackFromUserV2(requestContext.Id, requestContext.Sk, url, "Android", SnailConfig.versionName);

                                kmgThread.RunOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        SVProgressHUD.showSuccessWithStatus(ActivityFeedbackOnline.this, "发送成功");
                                        initView();
                                        mWebView.reload();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                final String msg = e.toString();
                                kmgThread.RunOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SVProgressHUD.showErrorWithStatus(ActivityFeedbackOnline.this, msg);
                                    }
                                });
                            }
                        }
                    });
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Resolves a MediaStore image URI to a file path through the DATA column, reading the first
     * row. A provider that gives no path (no row, no DATA column or an empty value) has
     * the picked content copied into the cache directory, and that copy's path is returned.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        startManagingCursor(cursor);
        int columnIndex = cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        // columnIndex is checked first so a missing column never reaches getString, and
        // moveToFirst must succeed before the value is read.
        if (columnIndex < 0 || !cursor.moveToFirst() || kmgString.isNullOrEmpty(cursor.getString(columnIndex))) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
            // The extension comes from the content type: image/png gives picked_image.png, and an
            // unknown type gives picked_image with no extension. Each pick overwrites the same
            // file.
            File copy = new File(getCacheDir(), "picked_image" + (ext == null ? "" : "." + ext));
            try {
                InputStream in = getContentResolver().openInputStream(uri);
                FileOutputStream out = new FileOutputStream(copy);
                kmgHttpFileUpload.copy(in, out);
                out.close();
                in.close();
            } catch (Exception e) {
                // Copy errors are only printed; the path is returned either way.
                e.printStackTrace();
            }
            return copy.getPath();
        }
        // The cursor is still on its first row from moveToFirst above.
        return cursor.getString(columnIndex);
    }


}
