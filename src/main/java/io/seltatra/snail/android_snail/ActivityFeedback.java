/*
 * Shows the feedback menu screen. It sets the title and version text and wires a back button. One
 * row opens ActivityFeedbackOnline with its input bar and refresh button turned on, and another
 * row fires a fixed external URI. A blue dot reflects the user's HasReadFeedback flag:
 * refreshBlueDot reloads the user info off the main thread and applies it on the main thread, both
 * after setup and on every resume.
 */
package io.seltatra.snail.android_snail;

import Rpc.Rpc_2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortaVia.kmgActivity;
import com.tortaVia.kmgThread;

import config.SnailConfig;
import config.UrlConfig;

import io.seltatra.snail.SnailActivity;

public class ActivityFeedback extends SnailActivity {

    private String TAG = "意见反馈";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns true the activity stops here, so no layout is set and initView never
        // runs.
        if (kmgActivity.JumpToLancherActivityIfNotInit(this))
            return;

        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView(){

        ((TextView)findViewById(R.id.title)).setText(TAG);

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Cluster types containing "Test" get the extra word Snail before the version, so
        // versionName 1.2 shows as the prefix, then Snail 1.2.
        if (SnailConfig.clusterType.contains("Test"))
            ((TextView)findViewById(R.id.version_code_tv)).setText("蜗牛手游加速器 Snail " + SnailConfig.versionName);
        else
            ((TextView)findViewById(R.id.version_code_tv)).setText("蜗牛手游加速器 " + SnailConfig.versionName);

        Rpc_2.FrontUserInfo info = SnailInit.GetFrontUserInfoOrBackToSplash(this);
        // With no user info the two rows below keep no click handlers and the first dot refresh is
        // skipped; onResume still refreshes the dot.
        if (info == null)
            return;

        findViewById(R.id.online_feedback_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityFeedback.this, ActivityFeedbackOnline.class);
                intent.putExtra(ActivityFeedbackOnline.HasFeedbackBar, true);
                intent.putExtra(ActivityFeedbackOnline.UrlKey, UrlConfig.GetTalkOnlineUrl());
                intent.putExtra(ActivityFeedbackOnline.NEED_REFRESH, true);
                startActivity(intent);
            }
        });


        findViewById(R.id.qq_invitation_ll).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3Dcl-lyGM-2QoI8cnDISKK9yFdLrX2anZm"));
                // If no installed app handles the URI, startActivity throws and the click does
                // nothing.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });


        refreshBlueDot();
    }

    @Override
    protected void onResume(){
        super.onResume();
        refreshBlueDot();
    }

    private void refreshBlueDot(){
        kmgThread.RunOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                final Rpc_2.FrontUserInfo info = SnailInit.ReloadFrontUserInfo();
                // A null reload leaves the dot as it was.
                if (info != null) {
                    kmgThread.RunOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (info.HasReadFeedback) {
                                // INVISIBLE keeps the dot's space in the layout, so toggling it
                                // does not move the other views.
                                findViewById(R.id.feedback_blue_dot_iv).setVisibility(View.INVISIBLE);
                            } else {
                                findViewById(R.id.feedback_blue_dot_iv).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });
    }
}
