/*
 * Static helpers that put modal dialogs and a loading indicator on top of a given Activity. Every
 * dialog method takes the same path: it hands a Runnable to kmgThread.RunOnMainThread, and that
 * Runnable takes a BlurBuilder snapshot of the activity, builds a new SimpleDialog through
 * create(icon, title, detail, extra), attaches its buttons and finally calls show. No state is
 * kept between calls; each call builds and owns its own dialog. showLoading and dismissLoading are
 * a pair: the Loading returned by the first is the handle the caller must later pass to the
 * second.
 */
package io.seltatra.snail.android_snail;

import android.app.Activity;
import android.view.View;

import com.tortaVia.kmgActivity;
import com.tortaVia.kmgLog;
import com.tortaVia.kmgThread;

import io.seltatra.snail.android_snail.Builder.BlurBuilder;
import io.seltatra.snail.android_snail.view.FreeSpeedDialog;
import io.seltatra.snail.android_snail.view.Loading;
import io.seltatra.snail.android_snail.view.SimpleDialog;

/**
 * Has no fields or constructor logic; every member is a static method that takes the Activity to
 * draw on, so a caller can show several dialogs at once and each one is independent.
 */
public class SnailDialog {

    /**
     * Shows the network-error dialog and attaches the caller's error text only when there is some.
     * The detail is built on the calling thread, and the UI work is deferred to the Runnable.
     */
    public static void showNetErrorShortcutDialog(final Activity activity, String errString) {
        // The detail is a fixed prefix line, a newline, then errString. For example, "E42" becomes
        // the prefix, a line break and "E42".
        String errorText = "\u9519\u8bef\u4ee3\u7801\n" + errString;
        // An empty errString means there is no error code, so the detail is set to null rather
        // than left as a prefix with nothing after it; create then receives null for that slot.
        if ("".equals(errString)) {
            errorText = null;
        }
        // errorText is reassigned above, so the anonymous Runnable cannot capture it; this final
        // copy is what the Runnable reads when it runs later.
        final String errorDetail = errorText;

        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The snapshot is taken before the SimpleDialog exists, so it captures the
                        // activity without this dialog on screen; every dialog method here keeps
                        // this order.
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        // A new SimpleDialog is built on every call, and it is final so that the
                        // click listener below can refer to it to dismiss itself.
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        // Unlike most methods here, this one fills all four slots of create, and
                        // the third (errorDetail) may be null as decided above.
                        dialog.create(R.drawable.ic_dialog_vpn_network, "\u60a8\u7684\u7f51\u7edc\u51fa\u73b0\u95ee\u9898\u5566!!", errorDetail, "\u8bf7\u60a8\u622a\u56fe\u53d1\u7ed9\u5ba2\u670d\u5904\u7406");
                        // The only action of the single button is to dismiss this dialog; nothing
                        // is reported back to the caller.
                        dialog.setPositiveButton("\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
        );
    }

    /**
     * 开启加速失败对话框
     *
     * @param activity
     */
    public static void showOpenErrDialog(final Activity activity) {
        // Takes no text from the caller; the icon, title, detail and button label are all fixed.
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        // The fourth argument of create is null here, so this dialog carries no
                        // extra line below the detail.
                        dialog.create(R.drawable.ic_dialog_open_err, "\u5f00\u542f\u52a0\u901f\u5931\u8d25", "\u8bf7\u91cd\u65b0\u8fde\u63a5/\u91cd\u542f\u5e94\u7528!", null);
                        dialog.setPositiveButton("\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
        );
    }

    /**
     * Same single-button layout as showOpenErrDialog.
     */
    public static void showOpenErrNoDataTransfer(final Activity activity) {
        // Uses the same icon and single dismiss button as showOpenErrDialog, and differs only in
        // its fixed title and detail texts.
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        dialog.create(R.drawable.ic_dialog_open_err, "提醒",
                                "您没有流量了，不能使用VIP服务器，您可以购买套餐或使用免费服务器", null);
                        dialog.setPositiveButton("我知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
        );
    }

    /**
     * 错误码对话框
     *
     * @param activity
     * @param errString
     */
    public static void showOpenErrDialogWithCode(final Activity activity, String errString) {
        // Always appends errString to the prefix line, with no empty check like the one in
        // showNetErrorShortcutDialog. An empty errString therefore still shows the prefix line
        // with nothing after it.
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        // All four slots of create are filled: the icon, a fixed title, the prefix
                        // plus errString as the detail, and a fixed extra line.
                        dialog.create(R.drawable.ic_dialog_open_err, "\u5f00\u542f\u52a0\u901f\u5931\u8d25",
                                "\u9519\u8bef\u4ee3\u7801\n" + errString, "\u8bf7\u91cd\u542f\u8bbe\u5907\u8fdb\u884c\u5c1d\u8bd5");
                        dialog.setPositiveButton("\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
        );
    }

    /**
     * 无流量
     *
     * @param activity
     */
    public static void showNoFlowDialog(final Activity activity) {
        // Offers two buttons. The positive one closes the dialog and then sends the user to
        // another tab of the same activity; the negative one only has a label.
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        dialog.create(R.drawable.ic_dialog_xiuxiu_face, "\u8d26\u6237\u6ca1\u6709\u6d41\u91cf\u5566!", "\u60a8\u8d26\u6237\u7684\u6d41\u91cf\u5df2\u7ecf\u7528\u5149\u5566,\u6682\u65f6\u8fde\u63a5\u4e0d\u5230\u54e6", null);
                        dialog.setPositiveButton("\u83b7\u53d6", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is dismissed first, so it is already closing when the
                                // tab click below switches the screen.
                                dialog.dismiss();
                                // callOnClick runs whatever click listener is attached to that
                                // view, as if the user had tapped it. The activity passed in must
                                // contain a view with the id tab_menu_welfare_ll for this lookup
                                // to find it.
                                activity.findViewById(R.id.tab_menu_welfare_ll).callOnClick();
                            }
                        });
                        // Only a label is given for the negative button, with no listener, so
                        // whatever it does on tap is left to SimpleDialog.
                        dialog.setNegativeButton("\u53d6\u6d88");
                        dialog.show();
                    }
                }
        );
    }

    /**
     * 没有权限
     *
     * @param activity
     */
    public static void showNoPermissionDialog(final Activity activity) {
        // Shows a fixed permission notice with one dismiss button; it asks for nothing and changes
        // no settings itself.
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        dialog.create(R.drawable.ic_dialog_no_permission, "\u60a8\u7684\u8bbe\u5907\u6ca1\u6709\u83b7\u5f97\u8db3\u591f\u6743\u9650", "\u8bf7\u5728\u8bbe\u7f6e\u2014\u5e94\u7528\u4e2d\u5f00\u542f\u8717\u725b\u6240\u9700\u6743\u9650", null);
                        dialog.setPositiveButton("\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
        );
    }
    /**
     * Shows fixed advice with all three text slots set and no caller input; compare
     * showUnstableNetDialog, which splices a caller value into its title.
     */
    public static void showNetworkUnstableDialog(final Activity activity) {
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        dialog.create(R.drawable.ic_dialog_network_unstable, "您的设备与路由器之间的网络不稳定，建议",
                                "1.关闭流量消耗较大的软件进程；\n2.重启路由器或切换3G/4G网络；",
                                "本地网络加速正在研发中，感谢支持！");
                        dialog.setPositiveButton("我知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
        );
    }
    /**
     * 获取地址失败
     *
     * @param activity
     * @param errString
     */
    public static void showNotGetApiAddrDialog(final Activity activity, String errString) {
        // Puts the caller's errString into the detail slot, below the fixed title text, and leaves
        // the extra slot null.
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        // The whole instruction goes in the title slot of create, and the error
                        // code goes in the detail slot.
                        dialog.create(R.drawable.ic_dialog_link_server_err, "\u8fde\u63a5\u670d\u52a1\u5668\u51fa\u73b0\u95ee\u9898\uff0c\u8bf7\u5207\u6362\u7f51\u7edc\u91cd\u65b0\u8fde\u63a5\uff0c\u5982\u9700\u8054\u7cfb\u5ba2\u670d\uff0c\u8bf7\u524d\u5f80\u5fae\u4fe1\u516c\u4f17\u5e10\u53f7\u641c\u7d22\u201c\u8717\u725b\u624b\u6e38\u52a0\u901f\u5668\u201d",
                                "\u9519\u8bef\u4ee3\u7801\n" + errString, null);
                        dialog.setPositiveButton("\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
        );
    }

    /**
     * 连接拒绝
     *
     * @param activity
     * @param errString
     */
    public static void showConnectionRefusedDialog(final Activity activity, String errString) {
        // Same shape as showNotGetApiAddrDialog: it differs only in the title text, and errString
        // is again appended after the prefix line with no empty check.
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        dialog.create(R.drawable.ic_dialog_link_server_err, "\u8fde\u63a5\u670d\u52a1\u5668\u51fa\u73b0\u95ee\u9898\uff0c\u8bf7\u91cd\u65b0\u8fde\u63a5,\u5982\u679c\u591a\u6b21\u5c1d\u8bd5\u4ecd\u7136\u65e0\u6cd5\u8fde\u63a5\uff0c\u8bf7\u622a\u56fe\u7ed9\u5ba2\u670d\u5904\u7406", "\u9519\u8bef\u4ee3\u7801\n" + errString, null);
                        dialog.setPositiveButton("\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
        );
    }

    /**
     * 用户名错误，登录界面
     *
     * @param activity
     */
    public static void showNameWrongDialog(final Activity activity) {
        // This and the four methods below it (password, verification code, old password,
        // mismatched passwords) differ only in their fixed title; each passes null for both detail
        // and extra.
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        // create returns an object on which setClickBack(true) is chained before
                        // the buttons are added; the methods from here on make the same call,
                        // while the earlier error dialogs do not.
                        dialog.create(R.drawable.ic_dialog_xiuxiu_face, "\u8d26\u53f7\u4e0d\u5b58\u5728\u54e6\uff0c\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8d26\u53f7", null, null)
                                .setClickBack(true);
                        dialog.setPositiveButton("\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
        );
    }

    /**
     * 密码错误，登录界面
     *
     * @param activity
     */
    public static void showPwdWrongDialog(final Activity activity) {
        // Same construction as showNameWrongDialog, with a different fixed title.
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        dialog.create(R.drawable.ic_dialog_xiuxiu_face, "\u5bc6\u7801\u9519\u8bef\uff0c\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u5bc6\u7801", null, null)
                                .setClickBack(true);
                        dialog.setPositiveButton("\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
        );
    }

    /**
     * 验证码错误
     *
     * @param activity
     */
    public static void showAuthCodeWrongDialog(final Activity activity) {
        // Same construction as showNameWrongDialog, with a different fixed title.
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        dialog.create(R.drawable.ic_dialog_xiuxiu_face, "\u9a8c\u8bc1\u7801\u9519\u8bef\uff0c\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u9a8c\u8bc1\u7801", null, null)
                                .setClickBack(true);
                        dialog.setPositiveButton("\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
        );
    }

    /**
     * 原密码错误
     *
     * @param activity
     */
    public static void showOldPwdWrongDialog(final Activity activity) {
        // Same construction as showNameWrongDialog, with a different fixed title.
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        dialog.create(R.drawable.ic_dialog_xiuxiu_face, "\u539f\u5bc6\u7801\u8f93\u5165\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165", null, null)
                                .setClickBack(true);
                        dialog.setPositiveButton("\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
        );
    }

    /**
     * 两次密码不同
     *
     * @param activity
     */
    public static void showNoSamePwdWrongDialog(final Activity activity) {
        // Same construction as showNameWrongDialog, with a different fixed title.
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        dialog.create(R.drawable.ic_dialog_xiuxiu_face, "\u4e24\u6b21\u5bc6\u7801\u8f93\u5165\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165", null, null)
                                .setClickBack(true);
                        dialog.setPositiveButton("\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
        );
    }

    /**
     * General-purpose one-button dialog: the caller's content becomes the title and the button
     * only dismisses. It is the base of three overloads that differ only in how their buttons
     * behave.
     */
    public static void showSimpleDialog(final Activity activity, final String content) {
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        dialog.create(R.drawable.ic_dialog_xiuxiu_face, content, null, null)
                                .setClickBack(true);
                        dialog.setPositiveButton("\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
        );
    }

    /**
     * Same dialog as the one-argument overload, but the caller's listener takes the place of the
     * built-in dismiss listener.
     */
    public static void showSimpleDialog(final Activity activity, final String content, final View.OnClickListener listener) {
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        dialog.create(R.drawable.ic_dialog_xiuxiu_face, content, null, null)
                                .setClickBack(true);
                        // No dismiss call is wrapped around listener, so closing the dialog on tap
                        // is left to the listener or to SimpleDialog itself.
                        dialog.setPositiveButton("\u6211\u77e5\u9053\u4e86", listener);
                        dialog.show();
                    }
                }
        );
    }

    /**
     * Two-button variant: each button gets a caller-supplied listener and new labels, and there is
     * no built-in dismiss in either one.
     */
    public static void showSimpleDialog(final Activity activity, final String content, final View.OnClickListener positiveListener, final View.OnClickListener negativeListener) {
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        dialog.create(R.drawable.ic_dialog_xiuxiu_face, content, null, null)
                                .setClickBack(true);
                        dialog.setPositiveButton("\u597d\u7684", positiveListener);
                        // Unlike showNoFlowDialog, the negative button here is given a listener as
                        // well as a label.
                        dialog.setNegativeButton("\u62d2\u7edd", negativeListener);
                        dialog.show();
                    }
                }
        );
    }

    /**
     * content is spliced into the title just before the literal "ms", so callers pass only the
     * number. For example, "300" yields a title that ends with "300ms" followed by the rest of the
     * fixed text.
     */
    public static void showUnstableNetDialog(final Activity activity, final String content) {
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        dialog.create(R.drawable.ic_main_unstable_network, "\u60a8\u7684\u8bbe\u5907\u8fde\u63a5\u5230\u8717\u725b\u56fd\u5185\u670d\u52a1\u5668\u7684\u5ef6\u8fdf\u5927\u4e8e" + content + "ms\uff0c\u5efa\u8bae\uff1a",
                                "1.\u5173\u95ed\u6d41\u91cf\u6d88\u8017\u8f83\u5927\u7684\u8f6f\u4ef6\u8fdb\u7a0b\n2.\u91cd\u542f\u8def\u7531\u5668\u6216\u5207\u63623G/4G\u7f51\u7edc", "\u5982\u4e0d\u80fd\u89e3\u51b3\u60a8\u7684\u95ee\u9898\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d")
                                .setClickBack(true);
                        dialog.setPositiveButton("\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
        );
    }

    /**
     * Returns the Loading at once, while the show is deferred to the Runnable, so the caller holds
     * the handle before the indicator may actually be visible. Keep the returned value and pass it
     * to dismissLoading.
     */
    public static Loading showLoading(final Activity activity) {
        kmgLog.e("xloger", "show 被调用了");
        // The Loading is built on the calling thread, outside the Runnable, because it must exist
        // in order to be returned; only show runs in the Runnable.
        final Loading loading = new Loading(activity);
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // A finishing activity gets no indicator, since Android rejects attaching
                        // a dialog window to an activity that is going away. The Loading is still
                        // returned in that case, just never shown.
                        if (!activity.isFinishing()) {
                            kmgLog.e("xloger", "show 真的被调用了");
                            loading.show();
                        }
                    }
                }
        );
        return loading;
    }

    /**
     * Safe to call with the value from showLoading even if that value was never shown: null is
     * ignored, and a Loading that is not showing is left alone.
     */
    public static void dismissLoading(final Loading loading) {
        kmgLog.e("xloger", "dissmiss 被调用了,loading:" + loading);
        // The null check runs on the calling thread, before anything is posted, so a null handle
        // costs nothing but the log line above.
        if (loading != null) {
            kmgThread.RunOnMainThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The showing state is checked inside the Runnable, at the moment of
                            // dismissal, rather than when dismissLoading was called.
                            if (loading.isShowing()) {
                                kmgLog.e("xloger", "dissmiss 真的被调用了");
                                loading.dismiss();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Two-button login prompt. The positive button dismisses and then opens ActivityLogin; the
     * negative one only dismisses.
     */
    public static void showWelfareLoginDialog(final Activity activity) {
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        dialog.create(
                                R.drawable.ic_dialog_xiuxiu_face,
                                "\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55,\u8bf7\u524d\u5f80\u767b\u5f55",
                                null, null)
                                .setClickBack(true);

                        dialog.setPositiveButton("\u53bb\u767b\u5f55", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The dialog is dismissed before the jump, so it does not stay
                                // attached to this activity while the login screen opens.
                                kmgActivity.JumpToByClass(activity, ActivityLogin.class);
                            }
                        });
                        // Unlike the bare setNegativeButton call in showNoFlowDialog, this
                        // negative button gets an explicit dismiss listener.
                        dialog.setNegativeButton("\u53d6\u6d88", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
        );
    }

    /**
     * Same as showWelfareLoginDialog except for its title text and the missing negative button, so
     * going to the login screen is the only button action offered.
     */
    public static void showLoginDialog(final Activity activity) {
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        dialog.create(
                                R.drawable.ic_dialog_xiuxiu_face,
                                "\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55,\u8bf7\u5148\u767b\u5f55",
                                null, null)
                                .setClickBack(true);

                        dialog.setPositiveButton("\u53bb\u767b\u5f55", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                kmgActivity.JumpToByClass(activity, ActivityLogin.class);
                            }
                        });
                        dialog.show();
                    }
                }
        );
    }

    /**
     * Shows a fixed order-refresh notice with one dismiss button; it refreshes nothing itself and
     * only reports.
     */
    public static void showRepairOrderDialog(final Activity activity) {
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        dialog.create(
                                R.drawable.ic_dialog_xiuxiu_face,
                                "蜗牛已为您刷新订单，请到我的账户查看，如仍有问题，请联系客服。",
                                null, null)
                                .setClickBack(true);

                        dialog.setPositiveButton("我知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
        );
    }

    /**
     * endTime is inserted into the detail exactly as passed, between two fixed lines, so any
     * formatting of the date is the caller's job.
     */
    public static void showAccelerateDialog(final Activity activity, final String endTime) {
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        // All texts are fixed except endTime; the extra slot is null, and the
                        // happy-face icon replaces the face used by most other dialogs here.
                        dialog.create(
                                R.drawable.ic_dialog_happy_face,
                                "恭喜!",
                                "加速体验卡已经激活成功！\n无限流量有限期至" + endTime + "\n尽情加速吧！",
                                null).setClickBack(true);
                        dialog.setPositiveButton("我知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
        );
    }

    /**
     * Same texts as the two-argument overload, but with two buttons and a callback. callBack must
     * be non-null, because onSucceed is called on it directly.
     */
    public static void showAccelerateDialog(final Activity activity, final String endTime, final FreeSpeedDialog.FreeSpeedCallBack callBack) {
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        dialog.create(
                                R.drawable.ic_dialog_happy_face,
                                "恭喜!",
                                "加速体验卡已经激活成功！\n无限流量有限期至" + endTime + "\n尽情加速吧！",
                                null).setClickBack(true);
                        dialog.setPositiveButton("激活更多", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // After dismissing, the positive button hands
                                // ActivityBackpack.class to kmgActivity.JumpToByClass.
                                kmgActivity.JumpToByClass(activity, ActivityBackpack.class);
                            }
                        });
                        dialog.setNegativeButton("我知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // onSucceed runs inside the Runnable after both buttons are set and before
                        // show. It fires whenever this dialog is built, not when a button is
                        // pressed.
                        callBack.onSucceed();
                        dialog.show();
                    }
                }
        );
    }

    /**
     * Shows a fixed share-success notice with one dismiss button; it takes nothing from the caller
     * beyond the activity.
     */
    public static void showShareSuccessDialog(final Activity activity) {
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        dialog.create(
                                R.drawable.ic_dialog_happy_face,
                                "恭喜!!",
                                "您已成功分享",
                                null).setClickBack(true);
                        dialog.setPositiveButton("我知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
        );
    }

    /**
     * Shows a fixed notice with one dismiss button; it is the only method here that turns off the
     * dialog's background.
     */
    public static void showADSuccessDialog(final Activity activity) {
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        dialog.create(
                                R.drawable.ic_dialog_xiuxiu_face,
                                "10次视频广告观看已完成，您的加速体验卡已加入您的背包。",
                                null, null).setClickBack(true);
                        dialog.setPositiveButton("我知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // setShowBackground(false) is set after the buttons and before show; every
                        // other method leaves this setting as SimpleDialog's default.
                        dialog.setShowBackground(false);
                        dialog.show();
                    }
                }
        );
    }

    /**
     * Passes the caller's title and content straight into the title and detail slots of create,
     * with a null extra line and a single dismiss button.
     */
    public static void autoNormalDialog(final Activity activity, final String title, final String content) {
        kmgThread.RunOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BlurBuilder.snapShotWithoutStatusBar(activity);
                        final SimpleDialog dialog = new SimpleDialog(activity);
                        dialog.create(
                                R.drawable.ic_dialog_xiuxiu_face,
                                title,
                                content,
                                null).setClickBack(true);
                        dialog.setPositiveButton("我知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
        );
    }
}
