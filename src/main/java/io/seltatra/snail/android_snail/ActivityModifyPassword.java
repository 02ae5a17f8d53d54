/*
 * Change-password screen. changePwdAction validates the three fields, sends the old and new
 * passwords through the RPC client on a new thread, saves the returned user info and reports the
 * result with dialogs posted back to the main thread. On success, confirming the dialog also
 * finishes the activity.
 */
package io.seltatra.snail.android_snail;

import Rpc.Rpc_2;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.tortaVia.kmgActivity;
import com.tortaVia.kmgSoftKeyboard;
import com.tortaVia.kmgThread;

import io.seltatra.snail.SnailActivity;

/**
 * 修改密码
 */

public class ActivityModifyPassword extends SnailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the helper returns true it has already redirected to the launcher, so setup stops
		// before the layout is set.
		if(kmgActivity.JumpToLancherActivityIfNotInit(ActivityModifyPassword.this))
		{
			return;
		}
		setContentView(R.layout.activity_change_password);
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		kmgSoftKeyboard.ClickHideKeyBoard(ActivityModifyPassword.this, findViewById(R.id.wrapper));
	}

	private void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btn_change_password).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changePwdAction();
			}
		});
	}

	/**
	 * 修改密码事件
	 */
	private void changePwdAction() {
		final String oldPwd = ((EditText) findViewById(R.id.old_password)).getText().toString().trim();
		final String newPwd = ((EditText) findViewById(R.id.new_password)).getText().toString().trim();
		final String conPwd = ((EditText) findViewById(R.id.confirm_password)).getText().toString().trim();
		// All three values are trimmed, so "abc " and "abc" count as matching; an empty field is
		// reported before the match check runs.
		if ("".equals(oldPwd) || "".equals(newPwd) || "".equals(conPwd)){
			SnailDialog.showSimpleDialog(ActivityModifyPassword.this,"请输入密码");
		} else if (!newPwd.equals(conPwd)) {
			SnailDialog.showSimpleDialog(ActivityModifyPassword.this,"两次密码不一致");
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						// Whether the old password is correct is decided by the server; a wrong
						// one comes back as an exception.
						Rpc_2.FrontUserInfo userInfo = Rpc_2.GetDefaultClient().UserChangePasswordV8(SnailInit.GetClientRequestContext(), oldPwd, newPwd);
						SnailInit.SaveFrontUserInfo(userInfo);
						kmgThread.RunOnMainThread(new Runnable() {
							@Override
							public void run() {
								SnailDialog.showSimpleDialog(ActivityModifyPassword.this, "修改密码成功!", new OnClickListener() {
									@Override
									public void onClick(View v) {
										// 如果是修改密码就退出去
										finish();		
									}
								});	
							}
						});
					}catch(Exception e){
						e.printStackTrace();
						// getMessage can be null, so toString is used instead to keep contains
						// from failing.
						final String msg = e.getMessage() == null ? e.toString() : e.getMessage();
						// Any message containing "密码错误" is shown as a wrong old password; every
						// other failure gets the generic error dialog.
						if(msg.contains("密码错误")){
							kmgThread.RunOnMainThread(new Runnable() {
								@Override
								public void run() {
									SVProgressHUD.dismiss(ActivityModifyPassword.this);
									SnailDialog.showSimpleDialog(ActivityModifyPassword.this, "旧密码输入错误,请重新输入");
								}
							});
						}else{
							kmgThread.RunOnMainThread(new Runnable() {
								@Override
								public void run() {
									SVProgressHUD.dismiss(ActivityModifyPassword.this);
									SnailDialog.showSimpleDialog(ActivityModifyPassword.this, "哎呀出错啦");
								}
							});
						}
					}

				}
			}).start();
		}
	}

}
