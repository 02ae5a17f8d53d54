package io.seltatra.snail.android_snail;

import android.os.Bundle;

import config.UrlConfig;

/**
 * Check-in history: the web page of UrlConfig.GetCheckInLogUrl(), shown by SnailWebview. Started with no extras.
 */
public class ActivityCheckInLog extends SnailWebview {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = new Bundle();
        bundle.putString("url", UrlConfig.GetCheckInLogUrl());
        getIntent().putExtra("bundle", bundle);
        super.onCreate(savedInstanceState);
    }
}
