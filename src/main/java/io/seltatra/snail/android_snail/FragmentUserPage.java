/*
 * Shows the signed-in user's page. Each time the page resumes or is un-hidden, it reads the cached
 * FrontUserInfo from SnailInit, fills the login button, the feedback dot and the traffic text,
 * sets the JPush alias, and rebinds every click and touch listener. Share results from ShareSDK
 * come back through the PlatformActionListener methods. Those methods pack the outcome into a
 * Message's arg1 and post it through UIHandler to handleMessage, which shows a dialog. Stale user
 * info is refreshed by background calls to SnailInit.ReloadFrontUserInfo, and onActivityResult
 * stores a returned user info into the same cache.
 */
package io.seltatra.snail.android_snail;

import Rpc.Rpc_2;

import analytic.SnailGoogleAnalytics;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.tortaVia.kmgActivity;
import com.tortaVia.kmgDate;
import com.tortaVia.kmgJson;
import com.tortaVia.kmgLog;
import com.tortaVia.kmgString;
import com.tortaVia.kmgThread;
import com.tortaVia.kmgTime;
import com.mob.tools.utils.UIHandler;

import config.Config;

import java.util.HashMap;
import java.util.Set;

public class FragmentUserPage extends Fragment implements PlatformActionListener, Handler.Callback {
    /**
     * Set as msg.what on every share callback message, but handleMessage branches on arg1 alone,
     * so what is never checked.
     */
    private static final int MSG_ACTION_CALLBACK = 0x2;

    /**
     * Serves both as the analytics screen name in onResume and as the log tag in aliasCallback.
     */
    private final String TAG = "用户界面";
    /**
     * Root of the inflated layout; all init and listener methods look views up through it, so they
     * can only run after onCreateView, which onResume guarantees.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_personal, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //实现数据缓存,防止多次加载
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the manual call from onHiddenChanged, so each time the
        // page is shown again it counts as another screen view.
        SnailGoogleAnalytics.ActivityTracker(TAG);

        // The views are filled from whatever is cached now; the reload started below runs
        // afterwards, and nothing here calls initView again when it finishes.
        initView();
        // Runs on every resume; each setOnClickListener or setOnTouchListener call replaces the
        // previous listener on that view, so repeated resumes do not stack handlers.
        initClickEvents();
        initClickText();
        setClickButton();

        // Runs off the UI thread, and this method does not wait for it.
        kmgThread.RunOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                SnailInit.ReloadFrontUserInfo();
            }
        });
    }

    private void initView() {
        final Rpc_2.FrontUserInfo info = SnailInit.GetFrontUserInfo();
        // With no cached info, the feedback dot, login button, traffic text and JPush alias are
        // all left as they were, for example the layout defaults on first show.
        if (info == null) {
            kmgLog.Log("error","[FragmentUserPage] frontUserInfo==null");
            return;
        }

        Activity a = getActivity();
        // The activity is needed for the JPush call below; a detached fragment stops here before
        // touching any view.
        if (a == null) {
            return;
        }

        //小红点: 是否有反馈信息
        if (info.HasReadFeedback) {
            view.findViewById(R.id.ic_feedback_dot).setVisibility(View.INVISIBLE); //隐藏小红点
        } else {
            view.findViewById(R.id.ic_feedback_dot).setVisibility(View.VISIBLE);
        }

        //判断是否登陆,显示用户名
        if (!kmgString.IsEmpty(info.Username)) {
            ((TextView) view.findViewById(R.id.login_btn)).setText(info.Username);
            // The target depends on login state at the time initView runs; because this is rebound
            // on every resume, the button switches between user detail and login after a login or
            // logout without recreating the view.
            view.findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity a = getActivity();
                    if (a == null) {
                        return;
                    }
                    kmgActivity.JumpToByClass(a, ActivityUserDetail.class);
                }
            });
        } else {
            ((TextView) view.findViewById(R.id.login_btn)).setText("登录/注册");
            view.findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity a = getActivity();
                    if (a == null) {
                        return;
                    }
                    kmgActivity.JumpToByClass(a, ActivityLogin.class);
                }
            });
        }

        //流量信息
        String flowInfo = kmgString.ByteToUnitString(info.DataTransferForever);
        // Checks run in order: an active limitless period wins, then an active monthly plan, else
        // the permanent quota alone. Example: forever = 1073741824, month = 5368709120, limitless
        // end in the past and month end in the future gives ByteToUnitString(6442450944).
        if (info.ByteLimitlessEndTime.after(kmgTime.Now())) {
            flowInfo = "无限流量至 " + kmgDate.DateFormat(info.ByteLimitlessEndTime, kmgDate.DateFormatDefault); //无限流量
        } else if (info.MonthPayEndTime.after(kmgTime.Now())) {
            flowInfo = kmgString.ByteToUnitString(info.DataTransferForever + info.DataTransferMonth);  //[已付流量]=[累计流量]+[月流量]
        }
        ((TextView) view.findViewById(R.id.flowinfo_tv)).setText(flowInfo);

        //设置极光推送的Alias为当前登陆用户的Id
        JPushInterface.setAlias(a, info.Id, aliasCallback);
    }

    /**
     * JPush reports the setAlias outcome here; code 0 is success and 6002 is the timeout case, and
     * every branch only logs. As an instance field, it is assigned before any method runs, so
     * initView never passes null.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i(TAG, "Set tag and alias success");
                    break;
                case 6002:
                    Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s");
                    break;
                default:
                    Log.e(TAG, "Failed with errorCode = " + code);
                    break;
            }
        }
    };

    /**
     * The launcher check needs a live activity; when kmgActivity reports that it handled the
     * not-initialized case, the method stops there.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //判断启动是否出现过错误
        Activity a =getActivity();
        if(a == null) {
            return;
        }
        if(kmgActivity.JumpToLancherActivityIfNotInit(a)){
            return;
        }
    }

    /**隐藏和恢复调用这个方法*/
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment that is shown again with FragmentTransaction.show does not get onResume from
        // the framework, so it is called by hand to refresh the views and rebind the listeners.
        if(!hidden){
            onResume();
        }
    }

    private void initClickEvents() {
        //检查用户基本信息
        final Rpc_2.FrontUserInfo info = SnailInit.GetFrontUserInfo();
        // This only starts a reload and then carries on binding. The backpack listener below
        // reads the info again at click time.
        if (info == null) {
            // showShare repeats this null check and reload itself, so a share tap with no info
            // only triggers another reload.
            kmgThread.RunOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    SnailInit.ReloadFrontUserInfo();
                }
            });
        }
        ///////////////////////////////////////////////////
        // 红色框框内的四个按钮

        //点击效果(icon)都绑定到onTouch事件

        //分享按钮
        view.findViewById(R.id.share_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK is initialized on every tap, right before the share sheet is built, so
                // it is ready whenever showShare runs.
                initShareSDK();
                showShare();
            }
        });
        //反馈按钮
        view.findViewById(R.id.feedback_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity a = getActivity();
                if (a == null) {
                    return;
                }
                kmgActivity.JumpToByClass(a, ActivityFeedback.class);
            }
        });
        //常见问题按钮
        view.findViewById(R.id.questions_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity a = getActivity();
                if (a == null) {
                    return;
                }
                kmgActivity.JumpToByClass(a, ActivityCommonQuestion.class);
            }
        });
        //给我们赞按钮
        view.findViewById(R.id.likeus_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到应用市场
                Activity a = getActivity();
                if (a == null) {
                    return;
                }
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // market scheme; catching Exception turns that into a toast instead of a crash.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Uses this app's own package name, so the store opens on this app's listing.
                    intent.setData(Uri.parse("market://details?id=" + a.getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(a, "您的手机没装应用市场呢", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        ///////////////////////////////////////////////////
        // 两个按钮(蓝色框框和绿色框框)

        //我的账号按钮
        view.findViewById(R.id.my_account_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity a = getActivity();
                if (a == null) {
                    return;
                }
                kmgActivity.JumpToByClass(a, ActivityUserDetail.class);
            }
        });
        //我的背包按钮
        view.findViewById(R.id.my_packet_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到ActivityBackpack
                Intent intent = new Intent("io.seltatra.snail.ActivityBackpack");
                // The receiving activity gets three strings: url (client web address plus a fixed
                // backpack query, Android platform flag and UserIdSkString), apiAddr, and
                // frontUserInfo as JSON read at click time rather than the copy taken when the
                // listener was bound.
                Bundle bundle = new Bundle();

                //Url
                bundle.putString("url", Config.GetClientWebViewSchemeAndAddr() + "/?n=fastCat.fcFrontSnail.NewFront.NewFront.MobileBackpackPage&platform=Android" + SnailInit.UserIdSkString());

                //ApiAddr
                bundle.putString("apiAddr", Config.GetApiServer());

                //FrontUserInfo
                bundle.putString("frontUserInfo", kmgJson.MarshalToString(SnailInit.GetFrontUserInfo()));
                // All three keys sit inside a nested Bundle under the extra name "bundle", not as
                // top-level extras, so the receiver must unpack that Bundle first.
                intent.putExtra("bundle", bundle);

                // The intent names an action string rather than a class, so it resolves only
                // through an activity whose intent filter declares that action.
                startActivity(intent);
            }
        });
    }

    /**
     * Adds press feedback to the four top buttons. Their touch listeners return false, so the
     * click listeners bound in initClickEvents still receive the click.
     */
    private void initClickText() {
        //按下时改变文字颜色和图标

        setClickText(R.id.share_layout, R.id.text_share, R.id.btn_share);
        setClickText(R.id.feedback_layout, R.id.text_feedback, R.id.btn_feedback);
        setClickText(R.id.questions_layout, R.id.text_questions, R.id.btn_questions);
        setClickText(R.id.likeus_layout, R.id.text_likeus, R.id.btn_likeus);
    }

    /**
     * Views are looked up through the activity, not through this fragment's view. Only ACTION_DOWN
     * and ACTION_UP (or a cancelled gesture) change the look.
     */
    private void setClickText(int layoutId, final int textId, final int buttonId) {
        view.findViewById(layoutId).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Activity a = getActivity();
                if (a == null) {
                    return false;
                }
                // ACTION_DOWN turns the label blue and gives the pressed button its plain icon;
                // ACTION_UP or ACTION_CANCEL turns it gray with the "_logged" icon. Example:
                // pressing share_layout changes only text_share and btn_share.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((TextView) a.findViewById(textId)).setTextColor(ContextCompat.getColor(a, R.color.text_blue));
                        // All four icons are passed, and setAllBtnBackground picks the one
                        // matching buttonId, so one touch listener body serves every button.
                        setAllBtnBackground(buttonId, R.drawable.ic_share, R.drawable.ic_feedback, R.drawable.ic_questions, R.drawable.ic_likeus);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ((TextView) a.findViewById(textId)).setTextColor(ContextCompat.getColor(a, R.color.text_gray));
                        setAllBtnBackground(buttonId, R.drawable.ic_share_logged, R.drawable.ic_feedback_logged, R.drawable.ic_questions_logged, R.drawable.ic_likeus_logged);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Looks the button up through the activity; when the fragment is detached, nothing changes.
     */
    private void setSingleBtnBackground(int buttonId, int drawableId) {
        Activity a = getActivity();
        if (a == null) {
            return;
        }
        a.findViewById(buttonId).setBackground(ContextCompat.getDrawable(a, drawableId));
    }

    private void setAllBtnBackground(int buttonId, int shareIcon, int feedbackIcon, int questionsIcon, int likeusIcon) {
        // Switching on R.id values needs them to be compile-time constants, which holds in an
        // application module. Example: btn_questions on ACTION_DOWN gets ic_questions; an id
        // outside the four cases leaves every background unchanged.
        switch (buttonId) {
            case R.id.btn_share:
                setSingleBtnBackground(buttonId, shareIcon);
                break;
            case R.id.btn_feedback:
                setSingleBtnBackground(buttonId, feedbackIcon);
                break;
            case R.id.btn_questions:
                setSingleBtnBackground(buttonId, questionsIcon);
                break;
            case R.id.btn_likeus:
                setSingleBtnBackground(buttonId, likeusIcon);
                break;
            default:
                break;
        }
    }

    /**
     * Gives press feedback to the account and backpack buttons: blue label, icon and background on
     * press, and white again on release or cancel. Returning false leaves their click listeners
     * working.
     */
    private void setClickButton() {
        //按下时改变蓝色和绿色按钮的文字颜色、图标和背景

        view.findViewById(R.id.my_account_rl).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Activity a = getActivity();
                if (a == null) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((TextView) a.findViewById(R.id.my_account_tv)).setTextColor(ContextCompat.getColor(a, R.color.text_blue));
                        ((ImageView) a.findViewById(R.id.my_account_iv)).setImageResource(R.drawable.ic_my_account_blue);
                        // Both rows share the same pair of blue and white background shapes; only
                        // the label and icon resources differ per row.
                        a.findViewById(R.id.my_account_rl).setBackground(a.getResources().getDrawable(R.drawable.my_packet_bg_shape_blue));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ((TextView) a.findViewById(R.id.my_account_tv)).setTextColor(ContextCompat.getColor(a, R.color.text_white));
                        ((ImageView) a.findViewById(R.id.my_account_iv)).setImageResource(R.drawable.ic_my_account_white);
                        a.findViewById(R.id.my_account_rl).setBackground(a.getResources().getDrawable(R.drawable.my_packet_bg_shape_white));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Same pattern as the account button, applied to the backpack views.
        view.findViewById(R.id.my_packet_rl).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Activity a = getActivity();
                if (a == null) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((TextView) a.findViewById(R.id.my_packet_tv)).setTextColor(ContextCompat.getColor(a, R.color.text_blue));
                        ((ImageView) a.findViewById(R.id.my_packet_iv)).setImageResource(R.drawable.ico_my_packet_blue);
                        a.findViewById(R.id.my_packet_rl).setBackground(a.getResources().getDrawable(R.drawable.my_packet_bg_shape_blue));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ((TextView) a.findViewById(R.id.my_packet_tv)).setTextColor(ContextCompat.getColor(a, R.color.text_white));
                        ((ImageView) a.findViewById(R.id.my_packet_iv)).setImageResource(R.drawable.ic_my_packet_white);
                        a.findViewById(R.id.my_packet_rl).setBackground(a.getResources().getDrawable(R.drawable.my_packet_bg_shape_white));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    //初始化ShareSDK
    private void initShareSDK() {
        Activity a = getActivity();
        if (a == null) {
            return;
        }
        // The app key comes from Config.
        ShareSDK.initSDK(a, Config.GetShareSDKAppKey());    //ShareSDK AppKey
    }

    //启动分享
    private void showShare() {
        Activity a = getActivity();
        if (a == null) {
            return;
        }

        // Without cached info, no share sheet opens; a reload is started and the user has to tap
        // again once the info has arrived.
        final Rpc_2.FrontUserInfo info = SnailInit.GetFrontUserInfo();
        if (info == null) {
            kmgThread.RunOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    SnailInit.ReloadFrontUserInfo();
                }
            });
            return;
        }

        // All share fields come from server-sent FrontUserInfo; ShareURL is reused as the title
        // link, the shared link and the QZone site link. The sheet hides Sina Weibo and reports
        // back to this fragment.
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        //最简单的分享（所有平台通用）
        oks.setTitle(info.ShareTitle);   //标题
        oks.setTitleUrl(info.ShareURL); // title的超链接
        oks.setText(info.ShareContent);   //分享内容
        oks.setImageUrl(info.ShareImageURL); //分享图片的url
        oks.setUrl(info.ShareURL);  //分享的url
        oks.setSite(getString(R.string.app_name)); //QZone分享完之后返回应用时提示框上显示的名称
        oks.setSiteUrl(info.ShareURL);  //QZone分享参数

        // 分享回调
        oks.setCallback(this);

        // 过滤新浪微博
        oks.addHiddenPlatform(SinaWeibo.NAME);

        // 启动分享
        oks.show(a);
    }

    /**
     * Because this fragment is the share callback, ShareSDK calls onCancel, onComplete and onError
     * here. Each hands the result to handleMessage through UIHandler, so the dialog is shown from
     * the handler rather than from the callback itself.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        //取消分享
        Message msg = new Message();
        msg.what = MSG_ACTION_CALLBACK;
        // arg1 3 matches the cancel branch in handleMessage.
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform.getName();
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        //分享成功
        Message msg = new Message();
        msg.what = MSG_ACTION_CALLBACK;
        // arg1 1 matches the success dialog branch in handleMessage.
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform.getName();
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // When the fragment is no longer attached, the result is dropped and no dialog appears;
        // the method returns false on every path.
        Activity a = getActivity();
        if (a == null) {
            return false;
        }
        // 1 means success, 2 failure and 3 cancel, as set by the three callbacks; any other value
        // is ignored.
        switch (msg.arg1) {
            case 1:
                // 成功
                SnailDialog.showShareSuccessDialog(a);
                break;
            case 2:
                // 失败
                SnailDialog.showSimpleDialog(a, "分享失败");
                break;
            case 3:
                // 取消
                SnailDialog.showSimpleDialog(a, "您已取消分享");
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // The stack trace is printed before posting, and arg1 2 leads to the failure dialog; obj
        // holds the throwable rather than a platform name.
        throwable.printStackTrace();

        //错误信息传递
        Message msg = new Message();
        msg.what = MSG_ACTION_CALLBACK;
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = throwable;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and the result intent is expected to carry "logoutBackInfo"
        // as FrontUserInfo JSON.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            //重置本地缓存FrontUserInfo
            Rpc_2.FrontUserInfo info = kmgJson.UnmarshalFromString(data.getStringExtra("logoutBackInfo"), Rpc_2.FrontUserInfo.class);
            // When parsing yields null, a reload is scheduled, but SaveFrontUserInfo below still
            // runs at once with that null value, before the reload can finish.
            if (info == null) {
                kmgThread.RunOnAsyncThread(new Runnable() {
                    @Override
                    public void run() {
                        SnailInit.ReloadFrontUserInfo();
                    }
                });
            }
            SnailInit.SaveFrontUserInfo(info);
        }
    }
}
