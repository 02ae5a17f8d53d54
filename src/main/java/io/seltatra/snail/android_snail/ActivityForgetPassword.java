/*
 * Lets the user reset a forgotten password in two steps. First the user requests a verification
 * code for a phone number or email address, then submits phone, code and new password. Click
 * handlers set up in initView call SendCodeAction and ForgetPwdAction. Each of these runs its
 * Rpc_2 call through kmgThread.RunOnAsyncThread and reports failures by matching substrings of the
 * exception text. Requesting a code starts a 60-second CountDownTimer that locks the code button,
 * and onDestroy cancels that timer so its callbacks stop updating views after the activity is
 * gone.
 */
package io.seltatra.snail.android_snail;

import Rpc.Rpc_2;

import analytic.SnailGoogleAnalytics;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.tortaVia.kmgActivity;
import com.tortaVia.kmgSoftKeyboard;
import com.tortaVia.kmgString;
import com.tortaVia.kmgThread;

import io.seltatra.snail.SnailActivity;

//忘记密码
public class ActivityForgetPassword extends SnailActivity {

    private final String TAG = "找回密码";
    private TextView codeTxt;
    /**
     * Length of the code-button lockout in seconds; startTimer multiplies it by 1000, so 60
     * becomes a 60000 ms countdown.
     */
    private final long duration = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns true, onCreate stops before the layout and listeners are set, so
        // codeTxt stays null; onDestroy still runs, which is why it null-checks timer.
        if (kmgActivity.JumpToLancherActivityIfNotInit(this))
            return;
        setContentView(R.layout.activity_forgetpassword);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SnailGoogleAnalytics.ActivityTracker(TAG);
        kmgSoftKeyboard.ClickHideKeyBoard(this, findViewById(R.id.wrapper));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        ShareSDK.stopSDK();
    }

    private void initView() {
        // Kept as a field, but startTimer looks up the same view id again on its own rather than
        // using this reference.
        this.codeTxt = (TextView) findViewById(R.id.getcodes_tv);

        //发送验证码点击事件
        codeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendCodeAction();
            }
        });

        //重置密码点击事件
        findViewById(R.id.reset_password_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgetPwdAction();
            }
        });


        //后退键
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    //重置密码点击事件
    private void ForgetPwdAction() {
        // Only the code and the new password are checked for emptiness below; the phone text is
        // passed to the reset call as typed, after trimming.
        final String phone = ((EditText) findViewById(R.id.inputPhoneNumber_et)).getText().toString().trim();
        final String inputCode = ((EditText) findViewById(R.id.inputCode_et)).getText().toString().trim();
        final String newPwd = ((EditText) findViewById(R.id.inputNewPassword_et)).getText().toString().trim();

        // The checks run in order, so with both fields empty only the code message appears.
        if (inputCode.isEmpty()) {
            SnailDialog.showSimpleDialog(ActivityForgetPassword.this, "验证码不能为空，请重新输入");
        } else if (newPwd.isEmpty()) {
            SnailDialog.showSimpleDialog(ActivityForgetPassword.this, "密码不能为空，请重新输入");
        } else {
            kmgThread.RunOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on the background thread; on success the toast and finish are
                        // posted back to the main thread, and any exception from the call skips
                        // them and lands in the catch.
                        Rpc_2.GetDefaultClient().UserForgetPasswordReset(phone, inputCode, newPwd);
                        kmgThread.RunOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ActivityForgetPassword.this, "修改成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The server's reason is recognised only by a substring of the exception's
                        // toString; any other failure shows that raw string to the user.
                        if (e.toString().contains("验证码不正确")) {
                            SnailDialog.showSimpleDialog(ActivityForgetPassword.this, "验证码不正确");
                        } else {
                            SnailDialog.showSimpleDialog(ActivityForgetPassword.this, e.toString());
                        }
                    }
                }
            });
        }
    }


    //验证码点击事件
    private void SendCodeAction() {
        HideSoftKeyBoard();
        final String phoneOrEmail = ((EditText) findViewById(R.id.inputPhoneNumber_et)).getText().toString().trim();
        // Input passes if either check accepts it, for example a valid phone number passes the
        // first check and the email check is never evaluated.
        if (!kmgString.IsPhoneValid(phoneOrEmail)&&!kmgString.IsEmailValid(phoneOrEmail))
            SnailDialog.showSimpleDialog(ActivityForgetPassword.this, "您的手机号码或邮箱输入错误，请重新输入");
        else {
            // The countdown starts before the request result is known, so the button stays locked
            // for the full 60 seconds even when sending fails.
            startTimer(duration);

            //当输入的是手机号是时提交；
            if (kmgString.IsPhoneValid(phoneOrEmail)) {
                kmgThread.RunOnAsyncThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Rpc_2.GetDefaultClient().GetVerifyCodeByPhoneNumber(phoneOrEmail);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Only the two recognised error texts produce a dialog; any other
                            // failure is only printed to the stack trace.
                            if (e.toString().contains("发送验证码失败")) {
                                SnailDialog.showSimpleDialog(ActivityForgetPassword.this, "验证码发送失败，请稍候再试");
                            } else if (e.toString().contains("该帐号不存在")) {
                                SnailDialog.showSimpleDialog(ActivityForgetPassword.this, "该账号不存在,请确认后输入");
                            }
                        }

                    }
                });
            }else{
                kmgThread.RunOnAsyncThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            Rpc_2.GetDefaultClient().UserForgetPasswordGetVerifyCode(phoneOrEmail);
                            // Shown only when the email RPC returns without throwing; the phone
                            // branch gives no success message.
                            SnailDialog.showSimpleDialog(ActivityForgetPassword.this, "验证码已发送至邮箱");
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (e.toString().contains("发送验证码失败")) {
                                SnailDialog.showSimpleDialog(ActivityForgetPassword.this, "验证码发送失败，请稍候再试");
                            } else if (e.toString().contains("该邮箱不存在")) {
                                SnailDialog.showSimpleDialog(ActivityForgetPassword.this, "该邮箱不存在,请确认后输入");
                            }
                        }

                    }
                });

            }


        }
    }


    /**
     * Holds the countdown most recently created by startTimer; onDestroy cancels it if it was ever
     * set.
     */
    private CountDownTimer timer;

    //设置定时器倒计时
    public void startTimer(long duration) {
        final TextView getCodeButton = (TextView) findViewById(R.id.getcodes_tv);
        // Counts down duration*1000 ms in 1000 ms ticks, and each tick shows whole seconds left,
        // for example 59400 ms displays "59秒". The button is disabled and greyed on every tick
        // rather than once.
        timer = new CountDownTimer(duration * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setEnabled(false);
                getCodeButton.setBackgroundColor(getResources().getColor(R.color.button_color_gray_selected));
                getCodeButton.setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                getCodeButton.setEnabled(true);
                // Restores the drawable background, replacing the flat grey colour that onTick
                // applied.
                getCodeButton.setBackgroundResource(R.drawable.sel_getcodes);
                getCodeButton.setText("获得验证码");
            }
        }.start();
    }

    //隐藏键盘
    public void HideSoftKeyBoard() {
        // The keyboard is hidden through the focused view's window token; with no focused view
        // nothing is done.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


}
