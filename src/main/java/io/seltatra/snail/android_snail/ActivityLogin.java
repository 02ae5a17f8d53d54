/*
 * Phone-number login screen that checks the two input fields, calls the login RPC on a background
 * thread and, on success, plays a chain of animations before closing itself. The success path runs
 * rectangleToCircle, which morphs the login button into a circle over the snail image through
 * ViewWrapper. When that ends, rotateSnail spins and scales the snail in, and its end starts the
 * hook check-box animation. hideBackground, called in the same main-thread step, clears the other
 * widgets and adds the listener that finishes the activity once the hook animation ends. Failures
 * are sorted by exception message into dialogs shown on the main thread.
 */
package io.seltatra.snail.android_snail;

import Rpc.Rpc_2;

import analytic.SnailGoogleAnalytics;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.tortaVia.kmgActivity;
import com.tortaVia.kmgThread;

import io.seltatra.snail.SnailActivity;
import io.seltatra.snail.android_snail.view.AnimCheckBox;

/**
 * 默认手机登录界面
 */

public class ActivityLogin extends SnailActivity {
	/**
	 * Screen name reported to analytics in onResume.
	 */
	private final String TAG ="登录";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the helper returns true it has already redirected to the launcher, so setup stops
		// before the layout is set or any view is looked up.
		if(kmgActivity.JumpToLancherActivityIfNotInit(ActivityLogin.this))
		{
			return;
		}
		setContentView(R.layout.activity_login);

				initView();
		// The hook starts unchecked and hidden so its check animation can play from the beginning
		// after a successful login; it is made visible again in the login success runnable.
		setLoginAnimation();
	}

	private  void setLoginAnimation(){
		((AnimCheckBox) findViewById(R.id.hook)).setChecked(false);
		findViewById(R.id.hook).setVisibility(View.GONE);

	}
	/**
	 * Turns the button into a square of side 1.2 × snail height and slides it up over the snail;
	 * for example, a snail of height 100 gives a 120 × 120 button moved by snailTop − buttonTop −
	 * 10, so it overhangs the snail by 10 px at the top and the bottom.
	 */
	private void rectangleToCircle(){
		final TextView loginButton = (TextView) findViewById(R.id.loginButton);
		ImageView snail = (ImageView) findViewById(R.id.ic_snail);
		// getTop and getHeight are only meaningful after layout, which holds because this runs
		// from a click handler after the screen is shown.
		int snailTop =  snail.getTop();
		int buttonTop =  loginButton.getTop();
		final int snailHeight =  snail.getHeight();
		// The animation starts from the layout-param sizes, the same values ViewWrapper reads and
		// writes.
		final int height = loginButton.getLayoutParams().height;
 		final int width = loginButton.getLayoutParams().width;
 		// ObjectAnimator finds setters by property name, so "width" and "height" resolve to the
 		// wrapper's setWidth and setHeight, which resize the view through its layout params.
 		ViewWrapper viewWrapper = new ViewWrapper(loginButton);
		ObjectAnimator reduce = ObjectAnimator.ofInt(viewWrapper,"width",width,(int)(snailHeight*1.2));
		ObjectAnimator increase = ObjectAnimator.ofInt(viewWrapper,"height",height,(int)(snailHeight*1.2));
		ObjectAnimator move = ObjectAnimator.ofFloat(viewWrapper,"translationY",0,(float) (snailTop - buttonTop - snailHeight*0.1));
		AnimatorSet animSet = new AnimatorSet();
		// All three animators run together and share the 700 ms duration set below.
		animSet.play(increase).with(reduce).with(move);
		animSet.setDuration(700);
		animSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// The snail animation only starts once the button has finished morphing.
				rotateSnail();

			}
		});
		animSet.start();
		}
	private void rotateSnail(){
		// 1770 degrees is four full turns plus 330 degrees, pivoting on the snail's centre while
		// the scale grows it from nothing to full size about the same centre.
		RotateAnimation rotate = new RotateAnimation(0, 1770, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ScaleAnimation scale = new ScaleAnimation(0,1.0f,0,1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		scale.setDuration(1000);

		// Without fillAfter the snail would snap back to its unrotated, unscaled state when the
		// animation ends.
		rotate.setFillAfter(true);
		scale.setFillAfter(true);

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(rotate);
		animationSet.addAnimation(scale);

		ImageView snail = (ImageView) findViewById(R.id.ic_snail);
		snail.setVisibility(View.VISIBLE);
		snail.setAnimation(animationSet);

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			// The end of the snail animation starts the hook's check animation; that animator's
			// end is what hideBackground listens for to close the screen.
			@Override
			public void onAnimationEnd(Animation animation) {
				((AnimCheckBox) findViewById(R.id.hook)).startCheckedAnim();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		animationSet.startNow();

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
		// Stops ShareSDK when this screen is destroyed.
		ShareSDK.stopSDK();
	}
	/**
	 * Both register buttons open the same registration screen.
	 */
	private void initView(){


		//注册按钮
		findViewById(R.id.register_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳到注册界面
				kmgActivity.JumpToByClass(ActivityLogin.this, ActivityRegister.class);
			}
		});
		//注册按钮
		findViewById(R.id.register_top_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳到注册界面
				kmgActivity.JumpToByClass(ActivityLogin.this, ActivityRegister.class);
			}
		});
		//关闭登录页
		findViewById(R.id.close_login_page_rl).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//忘记密码按钮
		findViewById(R.id.forgetpassword_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳到忘记密码
				kmgActivity.JumpToByClass(ActivityLogin.this, ActivityForgetPassword.class);
			}
		});
		//登录控制
		findViewById(R.id.loginButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginAction();
			}
		});


	}
	//登录事件
	private void LoginAction() {
		// Both values are trimmed; the account is checked first, so with both fields empty only
		// the phone-number message appears.
		final String accountStr = ((EditText)findViewById(R.id.inputUserName)).getText().toString().trim();
		final String passwordStr = ((EditText) findViewById(R.id.inputPassword)).getText().toString().trim();
		if (accountStr.isEmpty()) {
			SnailDialog.showSimpleDialog(ActivityLogin.this, "手机号不能为空");
			return;
		}
		if (passwordStr.isEmpty()) {
			SnailDialog.showSimpleDialog(ActivityLogin.this, "密码不能为空");
		} else {

			// The RPC runs on a new thread, and every UI change is posted back through
			// RunOnMainThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Failure arrives as an exception; the returned user info is saved before
						// any UI change.
						Rpc_2.FrontUserInfo userInfo = Rpc_2.GetDefaultClient().UserLoginWithUsernameV8(SnailInit.GetClientRequestContext(), accountStr, passwordStr);
						SnailInit.SaveFrontUserInfo(userInfo);
						kmgThread.RunOnMainThread(new Runnable() {
							@Override
							public void run() {
								// hideBackground runs in the same step as the morph, so its
								// listener is on the hook animator well before the hook animation
								// starts, 700 + 1000 ms later.
								findViewById(R.id.hook).setVisibility(View.VISIBLE);
								rectangleToCircle();
								hideBackground();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						// getMessage can be null, so toString is used instead to keep the contains
						// and equals checks below from failing.
						final String msg = e.getMessage() == null ? e.toString() : e.getMessage();
						// Checked in order: a message containing "号不存在", then the
						// network-unreachable text, then a message exactly equal to "密码错误";
						// anything else gets the generic failure dialog.
						if (msg.contains("号不存在")) {
							kmgThread.RunOnMainThread(new Runnable() {
								@Override
								public void run() {
									SVProgressHUD.dismiss(ActivityLogin.this);
									SnailDialog.showNameWrongDialog(ActivityLogin.this);
								}
							});
						} else if (msg.contains("connect failed: ENETUNREACH (Network is unreachable)")) {
							kmgThread.RunOnMainThread(new Runnable() {
								@Override
								public void run() {
									SVProgressHUD.dismiss(ActivityLogin.this);
									SnailDialog.showNetErrorShortcutDialog(ActivityLogin.this, msg);
								}
							});
						} else if (msg.equals("密码错误")) {
							kmgThread.RunOnMainThread(new Runnable() {
								@Override
								public void run() {
									SVProgressHUD.dismiss(ActivityLogin.this);
									SnailDialog.showPwdWrongDialog(ActivityLogin.this);
								}
							});
						} else {
							kmgThread.RunOnMainThread(new Runnable() {
								@Override
								public void run() {
									SVProgressHUD.dismiss(ActivityLogin.this);
									SnailDialog.showSimpleDialog(ActivityLogin.this, "登录失败，请及时在【意见反馈】中与我们取得联系。");
								}
							});
						}
					}
				}
			}).start();
		}
	}
	/**
	 * Gives ObjectAnimator getter and setter pairs for width, height and translationY on a view,
	 * with width and height read and written through its layout params.
	 */
	private static class ViewWrapper {
		private View mTarget;

		public ViewWrapper(View target) {
			mTarget = target;
		}

		public int getWidth() {
			return mTarget.getLayoutParams().width;
		}

		public void setWidth(int width) {
			// Changing the layout params alone does not re-measure the view; requestLayout makes
			// each animation frame take effect.
			mTarget.getLayoutParams().width = width;
			mTarget.requestLayout();
		}
		public int getHeight() {
			return mTarget.getLayoutParams().height;
		}

		public void setHeight(int height) {
			mTarget.getLayoutParams().height = height;
			mTarget.requestLayout();
		}

		public float getTranslationY(){
			return mTarget.getTranslationY();
		}

		public void setTranslationY(float y){
			mTarget.setTranslationY(y);
		}
	}
	/**
	 * Blanks the button text so the circle shows no label, hides the form and header views, and
	 * ties closing the screen to the end of the hook animation.
	 */
	private void hideBackground(){
		((TextView)findViewById(R.id.loginButton)).setText("");
		findViewById(R.id.close_login_page_rl).setVisibility(View.GONE);
		findViewById(R.id.register_top_btn).setVisibility(View.GONE);
		findViewById(R.id.logo).setVisibility(View.GONE);
		findViewById(R.id.logo_text).setVisibility(View.GONE);
		findViewById(R.id.inputUserName).setVisibility(View.GONE);
		findViewById(R.id.inputPassword).setVisibility(View.GONE);
		findViewById(R.id.forgetpassword_btn).setVisibility(View.GONE);
		findViewById(R.id.register_btn).setVisibility(View.GONE);
		findViewById(R.id.inputUserName).setVisibility(View.GONE);
		findViewById(R.id.ic_snail_login).setVisibility(View.GONE);
	((AnimCheckBox) findViewById(R.id.hook)).animator.addListener(new AnimatorListenerAdapter() {
				// Once the hook check animation ends, the screen waits 500 ms and then finishes,
				// returning to whatever opened the login.
				@Override
				public void onAnimationEnd(Animator animation) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					finish();
				}
			});
	}

}
