/*
 * Registration screen with phone verification. SendCodeAction checks the number, starts a
 * 60-second countdown on the code button and asks the server to send a code. RegisterAction
 * submits the phone, code and password, and on success saves the returned user info and opens the
 * main screen. Both requests run off the main thread and post their dialogs back to it. The timer
 * field is set by startTimer and cancelled in onDestroy, which also stops ShareSDK.
 */
package io.seltatra.snail.android_snail;

import Rpc.Rpc_2;

import analytic.SnailGoogleAnalytics;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.tortaVia.kmgActivity;
import com.tortaVia.kmgSoftKeyboard;
import com.tortaVia.kmgString;
import com.tortaVia.kmgThread;

import io.seltatra.snail.SnailActivity;

/**
 * 注册界面
 */

public class ActivityRegister extends SnailActivity {
	/**
	 * Screen name reported to analytics in onResume.
	 */
	private final String TAG="注册界面";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if(kmgActivity.JumpToLancherActivityIfNotInit(ActivityRegister.this))
		{
			return;
		}
		setContentView(R.layout.activity_register);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SnailGoogleAnalytics.ActivityTracker(TAG);
		kmgSoftKeyboard.ClickHideKeyBoard(ActivityRegister.this, findViewById(R.id.wrapper));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer stays null until a code is first requested; cancelling it stops ticks from
		// updating the button after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		ShareSDK.stopSDK();
	}

	/**
	 * Countdown length in seconds; startTimer multiplies it by 1000.
	 */
	private final long duration = 60;
	private boolean counting = false;
	private void initView(){
		findViewById(R.id.getcodes_btn).setEnabled(!counting);

	//验证码按钮
		findViewById(R.id.getcodes_btn).setOnClickListener(new OnClickListener() {
			@Override
				public void onClick(View v) {

					SendCodeAction();
				}
			});
		//去登录界面
		findViewById(R.id.register_go_login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the login screen without finishing this one, so it stays underneath.
				Intent intent = new Intent(ActivityRegister.this, ActivityLogin.class);
				startActivity(intent);
			}
		});
		//回退功能
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			@Override
				public void onClick(View v) {
				onBackPressed();
				}
			});
		//注册按钮
		findViewById(R.id.loginButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterAction();
			}
		});

	}
	//获取验证码
	private void SendCodeAction() {
		HideSoftKeyBoard();
		final String phoneNumber = ((EditText)findViewById(R.id.inputPhoneNumber)).getText().toString().trim();
		//检测手机号是否有效
		if(!kmgString.IsPhoneValid(phoneNumber)){
			SnailDialog.showSimpleDialog(ActivityRegister.this,"您的手机号码输入错误，请重新输入");
		}else{
			//开始倒计时
			startTimer(duration);
			// The countdown starts before the request and whatever its outcome, so the button
			// stays locked for the full 60 s even if sending fails.
			kmgThread.RunOnAsyncThread(new Runnable() {
				@Override
				public void run() {
					try {
						Rpc_2.FrontUserInfo frontUserInfo = Rpc_2.GetDefaultClient().SendMessage(SnailInit.GetClientRequestContext(), phoneNumber);
					if(frontUserInfo!=null){
						SnailInit.SaveFrontUserInfo(frontUserInfo);
					}

					}catch (Exception e){
						e.printStackTrace();
						// toString includes the exception class name, so the raw-message dialog
						// below shows that prefix as well.
						final String msg = e.toString();
							kmgThread.RunOnMainThread(new Runnable() {
								@Override
								public void run() {
									// Only the "already registered" case gets a fixed message; any
									// other error text is shown as it is.
									if(msg.contains("该手机号已经注册过帐号")){
										SnailDialog.showSimpleDialog(ActivityRegister.this,"该手机号已经注册过账号,请勿重新注册");
									}else{
										SnailDialog.showSimpleDialog(ActivityRegister.this, msg);
									}
								}
							});
					}
					}
				});
		}

	}
	//注册事件
	private void RegisterAction() {
		final String phoneNumber = ((EditText)findViewById(R.id.inputPhoneNumber)).getText().toString().trim();
		// The verification code is read from the field with id inputUserName.
		final String code = ((EditText) findViewById(R.id.inputUserName)).getText().toString().trim();
		final String password = ((EditText) findViewById(R.id.inputPassword)).getText().toString().trim();
		//检测手机号是否有效
		if(!kmgString.IsPhoneValid(phoneNumber)){
			SnailDialog.showSimpleDialog(ActivityRegister.this,"您的手机号码输入错误，请重新输入");
		}else if(password.isEmpty()){
			SnailDialog.showSimpleDialog(ActivityRegister.this,"密码不能为空，请重新输入");
		}
		else if(code.isEmpty()){
			SnailDialog.showSimpleDialog(ActivityRegister.this,"验证码不能为空，请重新输入");
		}
		else
		{
			// The progress HUD is shown before the thread starts, and every result path below
			// dismisses it.
			SVProgressHUD.showWithStatus(ActivityRegister.this, "正在注册...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Rpc_2.FrontUserInfo frontUserInfo = Rpc_2.GetDefaultClient().ClientUserRegisterWithCode(SnailInit.GetClientRequestContext(), phoneNumber, code, password);
						// Only a non-null result saves the user and moves to the main screen; a null
						// one is a failure.
						if(frontUserInfo!=null){
							SnailInit.SaveFrontUserInfo(frontUserInfo);
							kmgThread.RunOnMainThread(new Runnable() {
								@Override
								public void run() {
									SVProgressHUD.dismiss(ActivityRegister.this);
									SVProgressHUD.showSuccessWithStatus(ActivityRegister.this,"注册成功");
									//跳到首页
									Intent intent = new Intent(ActivityRegister.this, ActivityMain.class);
									startActivity(intent);
								}
							});
						}else{
							kmgThread.RunOnMainThread(new Runnable() {
								@Override
								public void run() {
									SVProgressHUD.dismiss(ActivityRegister.this);
									SnailDialog.showSimpleDialog(ActivityRegister.this,"注册失败");
								}
							});
						}
					}catch(Exception e){
						e.printStackTrace();
						// getMessage can be null, so toString is used instead to keep contains
						// from failing.
						final String msg = e.getMessage() == null ? e.toString() : e.getMessage();
						kmgThread.RunOnMainThread(new Runnable() {
							@Override
							public void run() {
								// A message mentioning an existing username gets a fixed text; any
								// message containing "验证码" shows both an error HUD and the
								// wrong-code dialog; anything else is appended to "注册失败:".
								if(msg.contains("用户名已存在")){
									SVProgressHUD.dismiss(ActivityRegister.this);
									SnailDialog.showSimpleDialog(ActivityRegister.this,"该手机号码已注册，请重新输入");
								}else if(msg.contains("验证码")){
									SVProgressHUD.dismiss(ActivityRegister.this);
									SVProgressHUD.showErrorWithStatus(ActivityRegister.this,msg);
									SnailDialog.showAuthCodeWrongDialog(ActivityRegister.this);
								}
								else{
									SVProgressHUD.dismiss(ActivityRegister.this);
									SnailDialog.showSimpleDialog(ActivityRegister.this,"注册失败:"+msg);
								}
							}
						});
					}
				}
			}).start();

		}
	}
	/**
	 * Countdown for the code button; created by startTimer and cancelled in onDestroy.
	 */
	private CountDownTimer timer;

	public void startTimer(long duration){
		final TextView getCodeButton = (TextView)findViewById(R.id.getcodes_btn);
		// For 60 s the timer ticks every 1000 ms; integer division truncates the remaining time,
		// so 59,400 ms left shows as "59秒".
		timer = new CountDownTimer(duration*1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

				getCodeButton.setEnabled(false);
				getCodeButton.setBackgroundColor(getResources().getColor(R.color.button_color_gray_selected));

				getCodeButton.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				// When the countdown ends, the button's enabled state, background and label are
				// restored so a new code can be requested.
				getCodeButton.setEnabled(true);
				getCodeButton.setBackgroundResource(R.drawable.sel_getcodes);
				getCodeButton.setText("获得验证码");

			}
		};
		timer.start();
	}

	//实现隐藏软虚拟键盘的事件
	public void HideSoftKeyBoard(){
		//隐藏软键盘
		View view=getCurrentFocus();
		// getCurrentFocus returns null when no view has focus, and then there is no keyboard
		// window to hide.
		if(view!=null){
			InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

}
