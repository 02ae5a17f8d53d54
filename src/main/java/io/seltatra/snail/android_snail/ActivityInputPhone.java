/*
 * Reuses the forgot-password layout for a phone-input screen, hiding getcodes_tv and showing
 * getcodes_btn in its place. Tapping that button only runs a 60-second countdown that disables it
 * and shows the seconds left, and no verification code request is made here. The back button
 * finishes the activity, and onDestroy cancels any running timer.
 */
package io.seltatra.snail.android_snail;

import analytic.SnailGoogleAnalytics;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.tortaVia.kmgActivity;

import io.seltatra.snail.SnailActivity;

//忘记密码
public class ActivityInputPhone extends SnailActivity {

    private final String TAG = "找回密码";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (kmgActivity.JumpToLancherActivityIfNotInit(this))
            return;
        setContentView(R.layout.activity_forgetpassword);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SnailGoogleAnalytics.ActivityTracker(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        ShareSDK.stopSDK();
    }

    private final long duration = 60;
    /**
     * Read only in initView, where it sets the button's starting enabled state; nothing shown sets
     * it to true, so the button starts enabled.
     */
    private boolean counting = false;

    private void initView() {
        // The shared layout shows ActivityForgetPassword's code button; this screen uses getcodes_btn.
        findViewById(R.id.getcodes_tv).setVisibility(View.GONE);
        findViewById(R.id.getcodes_btn).setVisibility(View.VISIBLE);
        //初始化验证码按钮状态
        findViewById(R.id.getcodes_btn).setEnabled(!counting);
        //验证码按钮监听
        findViewById(R.id.getcodes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimer(duration);
            }
        });
        //返回按钮监听
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private CountDownTimer timer;

    /**
     * 定时器
     */
    public void startTimer(long duration) {
        // Each tick looks the button up again by id and shows whole seconds left, for example
        // 42300 ms displays "42秒".
        timer = new CountDownTimer(duration * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                findViewById(R.id.getcodes_btn).setEnabled(false);
                ((TextView) findViewById(R.id.getcodes_btn)).setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                // Re-enables the button and restores its label so another countdown can be
                // started.
                findViewById(R.id.getcodes_btn).setEnabled(true);
                ((TextView) findViewById(R.id.getcodes_btn)).setText("获得验证码");
            }
        }.start();
    }
}
