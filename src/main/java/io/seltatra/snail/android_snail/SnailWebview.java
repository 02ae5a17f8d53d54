/*
 * Shows a web page under a custom bar with a back button and a centered title. The page address
 * and the feedback and chat links come from the Bundle under the intent's bundle extra, which must
 * be present. Links containing contactUs or Feedback open other screens instead, load errors swap
 * in a bundled offline page, and downloads go to another app. On destroy the web view is emptied,
 * detached and destroyed.
 */
package io.seltatra.snail.android_snail;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortaVia.kmgLog;
import com.tortaVia.kmgScreen;
import com.tortaVia.kmgWebView;

import io.seltatra.snail.SnailActivity;

public class SnailWebview extends SnailActivity {
    /**
     * -1 means use the tab_bg colour; any other value is used as is. As an ARGB int, -1 is opaque
     * white, so white itself cannot be chosen.
     */
    static int appBarColor = -1;

    TextView appBar;
    RelativeLayout barLayout;
    kmgWebView kmgWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        appBar = new TextView(this);
        appBar.setTextColor(Color.WHITE);
        kmgWebView = new kmgWebView(getApplicationContext());
        barLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, kmgScreen.dpChangepx(this,55));
        ImageView backBtn = new ImageView(this);
        backBtn.setBackground(getResources().getDrawable(R.drawable.bg_webview_back));
        RelativeLayout.LayoutParams arrowParam =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        arrowParam.addRule(RelativeLayout.CENTER_VERTICAL);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Must come after barLayout is created, since it sets that layout's background.
        setActionBarColor();
        appBar.setGravity(Gravity.CENTER);
        appBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        RelativeLayout.LayoutParams appBarParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        appBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        kmgWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Without the bundle extra this line throws.
        kmgWebView.setUrlWithProgress(this, getIntent().getBundleExtra("bundle").getString("url"), appBar);
        kmgLog.e("current url", getIntent().getBundleExtra("bundle").getString("url"));
        kmgWebView.setDownloadListener(new SnailWebViewDownLoadListener());
        kmgWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.loadUrl("file:///android_asset/MobileNetUnconnected.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // contactUs is tested first and case-sensitively, so a link containing both words
                // opens the feedback page only. Returning true keeps the web view from loading
                // either link itself; other links get the default handling.
                boolean override = true;
                if (url.contains("contactUs")) {
                    //跳转反馈页面
                    startWebActivity(getIntent().getBundleExtra("bundle").getString("feedback"));
                } else if(url.contains("Feedback")){
                    openTalkOnlineActivity();
                } else {
                    override = super.shouldOverrideUrlLoading(view, url);
                }
                return override;
            }
        });

        barLayout.addView(backBtn, arrowParam);
        barLayout.addView(appBar, appBarParams);
        linearLayout.addView(barLayout, params);
        linearLayout.addView(kmgWebView);
        setContentView(linearLayout);
    }

    /**
     * The target is found by the io.seltatra.snail.webActivity action, and its bundle holds only
     * url, so feedback, onlineTalk and apiAddr are absent there.
     */
    public void startWebActivity(String url) {
        Intent intent = new Intent("io.seltatra.snail.webActivity");
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    /**
     * Forwards this page's onlineTalk url and apiAddr, with the feedback bar shown and a refresh
     * requested.
     */
    private void openTalkOnlineActivity() {
        Intent intent = new Intent(SnailWebview.this,
                ActivityFeedbackOnline.class);
        intent.putExtra(ActivityFeedbackOnline.HasFeedbackBar, true);
        intent.putExtra(ActivityFeedbackOnline.UrlKey,
                getIntent().getBundleExtra("bundle").getString("onlineTalk"));
        intent.putExtra(ActivityFeedbackOnline.NEED_REFRESH, true);
        intent.putExtra("apiAddr", getIntent().getBundleExtra("bundle").getString("apiAddr"));
        startActivity(intent);
    }

    public void setActionBarColor() {
        if (appBarColor == -1) {
            barLayout.setBackgroundColor(getResources().getColor(R.color.tab_bg));
        } else {
            barLayout.setBackgroundColor(appBarColor);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Loads an empty page and clears history before detaching the view from its parent and
        // destroying it.
        if (kmgWebView != null) {
            kmgWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            kmgWebView.clearHistory();

            ((ViewGroup) kmgWebView.getParent()).removeView(kmgWebView);
            kmgWebView.removeAllViews();
            kmgWebView.destroy();
            kmgWebView = null;
        }
        super.onDestroy();
    }

    private class SnailWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The web view does not download itself; the url goes to whichever app handles
            // ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

}
