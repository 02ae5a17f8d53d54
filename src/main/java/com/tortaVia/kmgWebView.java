package com.tortaVia;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A WebView that shows a thin progress bar at its top while a page loads.
 */
public class kmgWebView extends WebView {
    private ProgressBar progressBar;

    public kmgWebView(Context context) {
        super(context);
    }

    /**
     * Enables JavaScript, shows load progress, puts each page's title into titleBar and loads
     * url. Sets only a WebChromeClient, so the caller may set its own WebViewClient.
     */
    public void setUrlWithProgress(Activity a, String url, final TextView titleBar) {
        getSettings().setJavaScriptEnabled(true);
        if (progressBar == null) {
            progressBar = new ProgressBar(a, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            addView(progressBar, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, kmgScreen.dpChangepx(a, 3)));
        }
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleBar.setText(title);
                super.onReceivedTitle(view, title);
            }
        });
        loadUrl(url);
    }
}
