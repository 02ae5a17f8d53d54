/*
 * Sends a request for a new line built from a game name and a content text the user types, then
 * closes the screen when the request succeeds. Both fields are trimmed and must be non-empty
 * before anything is sent. The request goes out on a background thread with the Id and Sk of the
 * client request context, while a progress HUD covers the screen. Every HUD change after the call
 * is posted back to the main thread. On an exception the HUD is dismissed and the exception
 * message is shown instead.
 */
package io.seltatra.snail.android_snail;

import Rpc.Rpc_2;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.tortaVia.kmgActivity;
import com.tortaVia.kmgSoftKeyboard;
import com.tortaVia.kmgThread;

import io.seltatra.snail.SnailActivity;

public class ActivityApplyForNewLine extends SnailActivity {
    /**
     * Used as the screen title in initView.
     */
    private final String TAG = "申请线路";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 如果程序没有被初始，则返回LancherActivity,并且不设置布局
        if (!kmgActivity.JumpToLancherActivityIfNotInit(this)){
            // The layout is only set, and listeners only wired, when the launcher check returns
            // false.
            setContentView(R.layout.activity_apply_new_line);
            initView();
        }
    }

    private void initView(){
        ((TextView)findViewById(R.id.title)).setText(TAG);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.commitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first so it does not cover the HUD that follows.
                kmgSoftKeyboard.hideKeyboard(ActivityApplyForNewLine.this);
                // Trimming means input made only of spaces counts as empty and is rejected below.
                final String gameName = ((EditText)findViewById(R.id.GameName)).getText().toString().trim();
                final String content = ((EditText)findViewById(R.id.Content)).getText().toString().trim();
                if (gameName.isEmpty()){
                    SVProgressHUD.showErrorWithStatus(ActivityApplyForNewLine.this, "游戏名不能为空");
                    return;
                }
                if (content.isEmpty()){
                    SVProgressHUD.showErrorWithStatus(ActivityApplyForNewLine.this, "内容不能为空");
                    return;
                }
                SVProgressHUD.showWithStatus(ActivityApplyForNewLine.this, "提交中...");
                // The RPC call blocks, so it runs off the main thread.
                kmgThread.RunOnAsyncThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Success is judged only by the call not throwing; its return value is
                            // not used.
                            Rpc_2.GetDefaultClient().UserApplyForNewLine(SnailInit.GetClientRequestContext().Id, SnailInit.GetClientRequestContext().Sk, gameName, content);
                            kmgThread.RunOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    SVProgressHUD.dismiss(ActivityApplyForNewLine.this);
                                    SVProgressHUD.showSuccessWithStatus(ActivityApplyForNewLine.this, "申请成功");
                                    // Leaves this screen once the request has been accepted.
                                    onBackPressed();
                                }
                            });
                        }catch (final Exception ex){
                            ex.printStackTrace();
                            // The message is read here so the main-thread runnable can use it.
                            final String msg = ex.getMessage();
                            kmgThread.RunOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    SVProgressHUD.dismiss(ActivityApplyForNewLine.this);
                                    SVProgressHUD.showErrorWithStatus(ActivityApplyForNewLine.this, msg);
                                }
                            });
                        }
                    }
                });
            }
        });
    }
}
