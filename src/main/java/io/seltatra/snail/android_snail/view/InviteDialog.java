/*
 * Shows the user's invite code and three share targets, then reports how the chosen share turned
 * out. Tapping a target hands the share to a new Share with this dialog as its listener, closes
 * the dialog and resets FragmentWelfarePage.dialogCount. Each ShareSDK callback packs its outcome
 * into a Message and posts it through UIHandler to handleMessage, which is the only place result
 * dialogs are shown. A successful share is first reported to the server on a background thread,
 * and the result dialog is then shown on the main thread. Tapping the background dismisses the
 * dialog and calls the optional cancel listener.
 */
package io.seltatra.snail.android_snail.view;

import Rpc.Rpc_2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tortaVia.kmgLog;
import com.tortaVia.kmgThread;
import com.mob.tools.utils.UIHandler;

import io.seltatra.snail.android_snail.FragmentWelfarePage;
import io.seltatra.snail.android_snail.R;
import io.seltatra.snail.android_snail.SnailDialog;
import io.seltatra.snail.android_snail.SnailInit;
import io.seltatra.snail.android_snail.tool.Share;

import java.util.HashMap;

public class InviteDialog extends BaseDialog implements View.OnClickListener, PlatformActionListener, Handler.Callback {

    /**
     * Every callback message carries this tag, but handleMessage never checks it and switches only
     * on arg1 (1 success, 2 error, 3 cancel).
     */
    private static final int MSG_ACTION_CALLBACK = 2;
    private Activity activity;
    /**
     * Stays null when the two-argument constructor is used, and then a background tap only
     * dismisses.
     */
    private View.OnClickListener onCancelClickListener;

    public InviteDialog(Activity activity, View content) {
        super(activity, content, R.layout.dialog_invite);
        this.activity = activity;
    }

    public InviteDialog(Activity activity, View content, View.OnClickListener onCancelClickListener) {
        super(activity, content, R.layout.dialog_invite);
        this.activity = activity;
        this.onCancelClickListener = onCancelClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // The three share buttons all route to this dialog's onClick, which tells them apart by
        // view id.
        findViewById(R.id.share_qzone).setOnClickListener(this);
        findViewById(R.id.share_wechat_quan).setOnClickListener(this);
        findViewById(R.id.share_weibo).setOnClickListener(this);
        ((RotateTextView) findViewById(R.id.invite_code)).setText("您的优惠码\n" + Share.getInviteCode());

        findViewById(R.id.invite_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closed.
                if (onCancelClickListener != null)
                onCancelClickListener.onClick(v);
            }
        });

        // Swallow clicks on the dialog body so they don't reach the background
        findViewById(R.id.invite_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        kmgLog.e("SHARE","Choose Share Type");
        // A new Share is made on each tap, with this dialog as listener, so ShareSDK results come
        // back to onComplete, onError or onCancel.
        Share share = new Share(activity,this);
        switch (v.getId()) {
            case R.id.share_wechat_quan:
                share.ShareTo(WechatMoments.NAME);
                break;
            case R.id.share_weibo:
                share.ShareTo(SinaWeibo.NAME);
                break;
            case R.id.share_qzone:
                share.ShareTo(QZone.NAME);
                break;
        }
        // Runs after the switch whatever the view id was, so the dialog closes even before any
        // share result arrives.
        this.dismiss();
        FragmentWelfarePage.dialogCount = 0;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        Message msg = new Message();
        msg.what = MSG_ACTION_CALLBACK;
        msg.arg1 = 1;
        msg.arg2 = action;
        // The platform name travels in obj and is what handleMessage sends to the server.
        msg.obj = platform.getName();
        UIHandler.sendMessage(msg,this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        throwable.printStackTrace();
        Message msg = new Message();
        msg.what = MSG_ACTION_CALLBACK;
        msg.arg1 = 2;
        msg.arg2 = action;
        // Here obj is the throwable itself, and handleMessage inspects its string form to spot a
        // missing WeChat client.
        msg.obj = throwable;
        UIHandler.sendMessage(msg,this);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.what = MSG_ACTION_CALLBACK;
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform.getName();
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message message) {
        kmgLog.e("Debug", "InviteDialog.shareSuccess");
        // For errors this is the throwable's text rather than a platform name, but it is only used
        // as a platform in the success case.
        final String platform = message.obj.toString();
        switch (message.arg1){
            case 1:
                kmgThread.RunOnAsyncThread(new Runnable() {
                    @Override
                    public void run(){
                        // If the RPC throws, hasReward stays false, so the user still sees a plain
                        // success message.
                        Boolean hasReward = false;
                        try{
                            hasReward = Rpc_2.GetDefaultClient().UserShareCompleteV3(SnailInit.GetClientRequestContext(),platform);
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }

                        // A final copy is needed so the main-thread Runnable can read the result.
                        final Boolean finalHasReward = hasReward;
                        kmgThread.RunOnMainThread(new Runnable() {
                            @Override
                            public void run(){
                                if (finalHasReward) SnailDialog.showSimpleDialog(activity, "分享成功,并获得了奖励");
                                else SnailDialog.showSimpleDialog(activity, "分享成功");
                            }
                        });
                    }
                });
                break;
            case 2:{
                kmgLog.e("分享失败", message.obj.toString());
                // Detection is a substring match on the exception's text, so any error whose text
                // contains that class name gets the install-WeChat message.
                if (message.obj.toString().contains("WechatClientNotExistException")) {
                    SnailDialog.showSimpleDialog(activity, "系统未在您设备上检测到微信,请安装后再尝试分享");
                } else {
                    SnailDialog.showSimpleDialog(activity, "分享失败");
                }
            }
            break;
            case 3:{
                SnailDialog.showSimpleDialog(activity, "分享取消");
            }
            break;
        }
        return false;
    }
}
