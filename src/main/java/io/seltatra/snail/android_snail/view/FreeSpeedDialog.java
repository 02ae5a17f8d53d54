/*
 * A slide-up dialog that offers two ways to speed up: watching an ad, or using a one-day
 * accelerator card whose count comes from the cached front user info when the dialog is created.
 * Using a card calls the RPC on a background thread. On success a confirmation dialog appears, and
 * its callback refreshes the count, dismisses this dialog and notifies the optional callback.
 * Tapping the background or pressing back plays a slide-down animation and dismisses only when it
 * ends. The first ad tap shows a data-usage notice once, recorded in the local cache.
 */
package io.seltatra.snail.android_snail.view;

import Rpc.Rpc_2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.tortaVia.kmgActivity;
import com.tortaVia.kmgCache;
import com.tortaVia.kmgDate;
import com.tortaVia.kmgLog;
import com.tortaVia.kmgThread;

import io.seltatra.snail.android_snail.ActivityUserDetail;
import io.seltatra.snail.android_snail.Builder.BlurBuilder;
import io.seltatra.snail.android_snail.R;
import io.seltatra.snail.android_snail.SnailDialog;
import io.seltatra.snail.android_snail.SnailInit;

public class FreeSpeedDialog extends BaseDialog {

	private Animation slideAnimation;
	private Activity activity;
	private TextView cardText;
	private Button btnLook, btnOpen;
	private String type;

	private FreeSpeedCallBack callBackOnMainActivity;

	public FreeSpeedDialog(Activity activity) {
		this(activity, null);
	}

	/**
	 * callBackOnMainActivity may be null; the one-argument constructor passes null, and the
	 * success path checks for it.
	 */
	public FreeSpeedDialog(Activity activity, FreeSpeedCallBack callBackOnMainActivity) {
		super(activity, R.layout.dialog_free_speed);
		this.activity = activity;
		this.callBackOnMainActivity = callBackOnMainActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getInflate().findViewById(R.id.free_speed_bg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FreeSpeedDialog.this.onBackPressed();
			}
		});
		getInflate().findViewById(R.id.free_speed_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FreeSpeedDialog.this.onBackPressed();
			}
		});
		// The empty listener makes the panel clickable so it consumes its own taps.
		getInflate().findViewById(R.id.free_speed_dialog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		cardText = (TextView) getInflate().findViewById(R.id.free_speed_card_number);
		btnLook = (Button) getInflate().findViewById(R.id.free_speed_look_ad);
		btnOpen = (Button) getInflate().findViewById(R.id.free_speed_use_card);
		// userInfo is read once here and its Id is used for activation; after that, the shown
		// count is refreshed only from the RPC result.
		final Rpc_2.FrontUserInfo userInfo = SnailInit.GetFrontUserInfo();
		cardText.setText(userInfo.AcceleratorFor1Day + "张");
		btnLook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FreeSpeedDialog.this.checkAdsClickableAndStart();
			}
		});
		btnOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// type is stored in a field and read by the background task when it runs.
				type = "1Day";
				kmgLog.e("type", type);
				kmgThread.RunOnAsyncThread(new Runnable() {
					@Override
					public void run() {
						try {
							final Rpc_2.FrontUserInfo info = Rpc_2.GetDefaultClient().ActivateAcceleratorByUserIdAndType(
									userInfo.Id, type);
							// A null result shows a generic failure message. An exception whose
							// text contains the activation-failure phrase is reported as having no
							// one-day card left; any other exception text is shown as the reason.
							if (info != null) {
								SnailDialog.showAccelerateDialog(activity, kmgDate
										.DateFormat(info.ByteLimitlessEndTime, kmgDate.DateFormatYMD),
										new FreeSpeedCallBack() {
											@Override
											public void onSucceed() {
												// Runs when the confirmation dialog reports success,
												// taking the count from the returned info rather
												// than the userInfo read at creation.
												cardText.setText(info.AcceleratorFor1Day + "张");
												FreeSpeedDialog.this.dismiss();
												if (callBackOnMainActivity != null) {
													callBackOnMainActivity.onSucceed();
												}
											}
										});
							} else {
								SnailDialog.showSimpleDialog(activity, "激活失败,请稍后再试");
							}
						} catch (Exception e) {
							if (e.toString().contains("激活失败")) {
								SnailDialog.showSimpleDialog(activity, "激活失败,您没有1天的加速体验卡了");
							} else {
								SnailDialog.showSimpleDialog(activity, "激活失败,原因:" + e.toString());
							}
						}
					}
				});
			}
		});
	}

	public void updateADView() {
	}

	@Override
	public void show() {
		super.show();
		// The slide-in is loaded on every show because onBackPressed replaces slideAnimation with
		// the slide-out.
		slideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
		getInflate().findViewById(R.id.free_speed_bg).startAnimation(slideAnimation);
	}

	@Override
	public void onBackPressed() {
		slideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
		getInflate().findViewById(R.id.free_speed_bg).startAnimation(slideAnimation);
		// Dismissal waits for the slide-out to finish. The listener is attached right after
		// starting because the animation runs only on later frames.
		slideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				FreeSpeedDialog.this.dismiss();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	private void checkAdsClickableAndStart() {
		// The notice is shown only while the cached flag reads as an empty string. The flag is set
		// to "true" as soon as the notice is shown, whichever button is pressed, so later taps
		// call startAds directly.
		if ("".equals(kmgCache.GetLocalCache(getOwnerActivity().getApplicationContext(), "isFirstClickAds",
				"isFirstClickAdsPlayed"))) {
			BlurBuilder.snapShotWithoutStatusBar(getOwnerActivity());
			final SimpleDialog dialog = new SimpleDialog(getOwnerActivity());
			dialog.create(R.drawable.ic_dialog_is_first_ads, "提示",
					"广告加载会消耗您的数据流量，您可以关闭2G/3G/4G加载广告设置", null).setClickBack(true);
			// The negative button opens ActivityUserDetail without starting ads; only the positive
			// button goes on to startAds.
			dialog.setNegativeButton("去设置", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					kmgActivity.JumpToByClass(getOwnerActivity(), ActivityUserDetail.class);
				}
			});
			dialog.setPositiveButton("有流量我任性", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					startAds();
				}
			});
			dialog.dismissIcon();
			dialog.show();
			kmgCache.SetLocalCache(getOwnerActivity().getApplicationContext(), "isFirstClickAds",
					"isFirstClickAdsPlayed", "true");
		} else {
			startAds();
		}
	}

	private void startAds() {
	}

	/**
	 * A single success hook, used both for the confirmation dialog and to notify the activity that
	 * created this dialog.
	 */
	public interface FreeSpeedCallBack {
		void onSucceed();
	}
}
