/*
 * Shows the email-input password-recovery screen and sets its title text, returning early from
 * onCreate when the launcher check returns true. Each resume reports TAG to SnailGoogleAnalytics,
 * and onDestroy stops ShareSDK.
 */
package io.seltatra.snail.android_snail;

import analytic.SnailGoogleAnalytics;

import android.os.Bundle;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.tortaVia.kmgActivity;

import io.seltatra.snail.SnailActivity;

//忘记密码
public class ActivityInputEmail extends SnailActivity {

    private final String TAG = "找回密码";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (kmgActivity.JumpToLancherActivityIfNotInit(this))
            return;
        setContentView(R.layout.activity_input_email);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SnailGoogleAnalytics.ActivityTracker(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("找回密码");
    }
}
