/*
 * Shows the welfare tab: the user's check-in streak and invite code, a check-in button, invite,
 * share and watch entries, and an auto-scrolling banner of system messages. User info comes from
 * SnailInit. initView rebinds the views on resume, when the fragment is shown again and after
 * activity creation. The banner is loaded only from onActivityCreated: a background thread
 * downloads each message image, then the pager is built on the main thread. A repeater advances
 * the pager every few seconds until onDestroy stops it. Check-in runs its RPC on a new thread and
 * posts dialogs and button updates back to the main thread.
 */
package io.seltatra.snail.android_snail;

import Rpc.Rpc_2;

import analytic.SnailGoogleAnalytics;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.tortaVia.kmgActivity;
import com.tortaVia.kmgCache;
import com.tortaVia.kmgContext;
import com.tortaVia.kmgJson;
import com.tortaVia.kmgLog;
import com.tortaVia.kmgThread;
import com.tortaVia.kmgTime;

import config.Config;
import config.UrlConfig;

import io.seltatra.snail.android_snail.Builder.BlurBuilder;
import io.seltatra.snail.android_snail.entity.Banner;
import io.seltatra.snail.android_snail.view.CheckInDialog;
import io.seltatra.snail.android_snail.view.InviteDialog;
import io.seltatra.snail.android_snail.view.SimpleDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own click listener, so the four views registered in initView all route
 * through onClick by view id.
 */
public class FragmentWelfarePage extends Fragment implements View.OnClickListener  {

    View mView;
    public static int dialogCount = 0;

    /**
     * Screen name handed to the analytics tracker on each resume.
     */
    private final String TAG = "福利界面";

    /**
     * Delay between automatic banner advances, used as the repeat period in
     * startBannerScrollThread.
     */
    private static final int scrollPeriodMs = 3000;

    private LinearLayout bannerDot;
    private TextView bannerText;

    /**
     * Banners in server order; index i here matches index i in bannerImgList and child i of
     * bannerDot.
     */
    private List<Banner> bannerList;

    private TextView signText, numSign;

    /**
     * One ImageView per banner, shared with the adapter and used by the page listener to wrap
     * positions; stays null until the banner has loaded.
     */
    private ArrayList<ImageView> bannerImgList = null;
    /**
     * Index of the dot that is currently enabled, so onPageSelected can turn it off before
     * enabling the new one; starts at 0 because the first dot is enabled on load.
     */
    private int preDotPosition = 0;

    /**
     * Handle of the auto-scroll task, kept so that a new start and onDestroy can stop it.
     */
    private kmgThread.Repeater repeater = null;

    InviteDialog inviteDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        mView = inflater.inflate(R.layout.fragment_welfare, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives activity recreation, so fields such as repeater and bannerList
        // outlive the old activity's views.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached user info is refreshed off the main thread; initView below does not wait for it
        // and binds whatever info is cached at this moment.
        kmgThread.RunOnAsyncThread(new Runnable(){
            @Override
            public void run() {
                SnailInit.ReloadFrontUserInfo();
            }
        });
        SnailGoogleAnalytics.ActivityTracker(TAG);
        initView();
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment that is shown again after being hidden gets no onResume, so the views are
        // rebound here.
        if(!hidden){
            initView();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity act = this.getActivity();
        if(act != null){
            // Views and banner are set up only when this call returns false.
            if(!kmgActivity.JumpToLancherActivityIfNotInit(act)) {
                initView();
                initBanner();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        kmgLog.Log("FragmentWelfarePage.onAttach",true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        kmgLog.Log("FragmentWelfarePage.onAttach activity",true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        kmgLog.Log("FragmentWelfarePage.onDetach",true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer ends the page-advance posts once the fragment is destroyed.
        if(repeater!=null){
            repeater.Stop();
        }
    }

    private void initView(){
        Activity act = this.getActivity();
        if (act != null) {
            // A null result skips all binding below.
            Rpc_2.FrontUserInfo frontUserInfo = SnailInit.GetFrontUserInfoOrBackToSplash(this.getActivity());
            if(frontUserInfo != null) {
                // Views are found through the activity rather than mView, so the fragment's layout
                // must already be attached to the activity when this runs.
                View invitePage = act.findViewById(R.id.welfare_invite_page);
                signText = (TextView) act.findViewById(R.id.welfare_sign);
                TextView watchText = (TextView) act.findViewById(R.id.welfare_watch);
                TextView shareText = (TextView) act.findViewById(R.id.welfare_share);
                numSign = (TextView) act.findViewById(R.id.welfare_sign_number);
                final TextView numCode = (TextView) act.findViewById(R.id.welfare_invite_code);
                // The streak count is shown with the day suffix; e.g. a count of 3 shows as 3天.
                numSign.setText(frontUserInfo.CheckInComboCount+"天");
                numCode.setText(frontUserInfo.GeneratedInviteCode+"");



                // The button is reset to its unsigned, clickable look on every call and is
                // switched to the signed look below only if the last check-in fell on today.
                signText.setText("+5M");
                signText.setBackground(getResources().getDrawable(R.drawable.btn_blue_noborder_square));
                signText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(act,R.mipmap.ic_sign),null,null,null);
                signText.setClickable(true);
                invitePage.setOnClickListener(this);
                signText.setOnClickListener(this);
                watchText.setOnClickListener(this);
                shareText.setOnClickListener(this);

                Date lastCheckInComboTime = frontUserInfo.LastCheckInComboTime;
                // A null lastCheckInComboTime leaves the button clickable.
                if ((lastCheckInComboTime != null) && (kmgTime.IsSameDay(lastCheckInComboTime, new Date(System.currentTimeMillis())))) {
                    kmgLog.e("do checkbtn change",true);
                    changeSignBtn();
                }

            }
        }
    }

    /**
     * Fills bannerList on a worker thread, then hands off to addViewAndInitViewPager on the main
     * thread once every image has loaded.
     */
    private void initBanner() {
        Activity act = this.getActivity();
        if (act != null) {
            bannerDot = (LinearLayout) act.findViewById(R.id.welfare_banner_dot);
            bannerText = (TextView) act.findViewById(R.id.welfare_banner_text);
            // A fresh list on each call; the worker fills it, and the main thread reads it only
            // after the worker's post.
            bannerList = new ArrayList<>();

            kmgThread.RunOnAsyncThread(new Runnable(){
                @Override
                public void run(){
                    try {
                        final Resources res = kmgContext.GetAppContext().getResources();
                        // Asks the server for system messages of the type Android; a null list
                        // ends the work and no banner is built.
                        List<Rpc_2.SystemMessage> messageList = Rpc_2.GetDefaultClient().GetSystemMessageByType("Android");
                        if(messageList != null){
                            for(int i =0 ;i < messageList.size();i++ ){
                                // Each image address is the web-view address joined with the
                                // message's relative Url, and the download blocks this worker
                                // thread.
                                InputStream image = (InputStream) new URL(Config.GetClientAesTunWebViewAddr() + messageList.get(i).Url).getContent();
                                try {
                                    bannerList.add(new Banner(messageList.get(i).Name,messageList.get(i).Id ,new BitmapDrawable(res, BitmapFactory.decodeStream(image))));
                                } finally {
                                    image.close();
                                }
                            }
                            // The post runs only after all images have loaded; any exception
                            // inside the loop skips it, so one failed image leaves the whole
                            // banner empty.
                            kmgThread.RunOnMainThread(new Runnable(){
                                @Override
                                public void run(){
                                    addViewAndInitViewPager();
                                }
                            });
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        kmgLog.i("get system message list error",e.toString());
                    }
                }
            });
        }
    }

    /**
     * Builds the pager pages and the row of dots from bannerList, then starts auto-scrolling when
     * there is at least one banner.
     */
    private void addViewAndInitViewPager() {
        Activity act = this.getActivity();
        if (act != null) {
            // add view
            bannerImgList = new ArrayList<>();
            for (Banner banner : bannerList) {
                // Each banner gets one ImageView for the pager and one dot view in bannerDot,
                // added in bannerList order so the indexes line up.
                ImageView imageView = new ImageView(act);
                imageView.setBackground(banner.getImage());
                bannerImgList.add(imageView);
                View view = new View(act);
                view.setBackgroundResource(R.drawable.dot_bg_selector);
                // Dots are 24 by 24 pixels with a 10 pixel left margin and a 5 pixel bottom
                // margin, and all start disabled.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(24, 24);
                params.leftMargin = 10;
                params.bottomMargin = 5;
                view.setEnabled(false);
                view.setLayoutParams(params);
                bannerDot.addView(view);
            }

            // init viewPager
            ViewPager viewPager = (ViewPager) act.findViewById(R.id.welfare_viewpager);
            BannerAdapter adapter = new BannerAdapter(bannerImgList);
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(new BannerPageChangeListener());
            // With no banners the adapter has zero pages, and no title, dot or scrolling is set.
            if(!bannerList.isEmpty()) {
                bannerText.setText(bannerList.get(0).getTitle());
                // Enabling dot 0 matches preDotPosition's starting value of 0.
                bannerDot.getChildAt(0).setEnabled(true);
                viewPager.setCurrentItem(0);
                startBannerScrollThread();
            }
        }
    }

    /**
     * 无限轮播
     */
    private void startBannerScrollThread() {

        // Every 3000 ms the pager moves to the next position. Positions wrap through the modulo in
        // the adapter, so with three or more banners it loops without end. A repeater from an
        // earlier initBanner (the retained fragment on a new activity) is stopped first.
        if(repeater!=null){
            repeater.Stop();
        }
        // Each tick posts the page change to the main thread, since the ViewPager must be changed
        // there; a tick after the fragment has been detached does nothing.
        repeater = kmgThread.RunRepeat(scrollPeriodMs, new Runnable() {
            @Override
            public void run() {
                kmgThread.RunOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Activity act = getActivity();
                        if (act != null) {
                            ViewPager viewPager = (ViewPager) act.findViewById(R.id.welfare_viewpager);
                            // Moving to current plus one relies on the adapter's large count to
                            // keep going forward; e.g. from 4 to 5 with three banners, which shows
                            // banner 5 % 3 = 2.
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onClick(View v) {
        // Dispatches by the id of the tapped view; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.welfare_invite_page:
                openInvitePage();
                break;
            case R.id.welfare_sign:
                DoCheckIn();
                break;
            case R.id.welfare_watch:
                startAds();
                break;
            case R.id.welfare_share:
                doShare();
                break;
        }
    }

    /**
     * Checks the user in on the server, then shows a success or failure dialog and updates the
     * streak and button.
     */
    private void DoCheckIn() {
        final Activity act = this.getActivity();
        if (act != null) {
            final Rpc_2.FrontUserInfo frontUserInfo = SnailInit.GetFrontUserInfoOrBackToSplash(act);
            if (frontUserInfo != null) {
                // An empty Username means the user is not logged in, so the login dialog opens
                // instead of calling the server.
                if ("".equals(frontUserInfo.Username)) {
                    SnailDialog.showWelfareLoginDialog(act);
                } else {
                    // The RPC blocks, so it runs on a plain new thread and every UI change is
                    // posted back to the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Boolean success = Rpc_2.GetDefaultClient().CheckInApiV10(SnailInit.GetClientRequestContext());
                                // User info is reloaded whatever the result, so the streak shown
                                // afterwards comes from the fresh data.
                                SnailInit.ReloadFrontUserInfo();
                                if (success) {
                                    kmgThread.RunOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Activity activity = getActivity();
                                            if (activity != null) {
                                                BlurBuilder.snapShotWithoutStatusBar(activity);

                                                // The dialog gets the fragment's root view and a
                                                // fixed message, and it is shown only while the
                                                // fragment is still attached.
                                                final CheckInDialog checkInDialog = new CheckInDialog(activity, getView(), "签到成功,获得蜗牛流量5M");
                                                // Returning false leaves every key, back included,
                                                // to the dialog's default handling.
                                                checkInDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                    @Override
                                                    public boolean onKey(DialogInterface dialog, int keyCode,
                                                                         KeyEvent event) {
                                                        return false;
                                                    }
                                                });
                                                checkInDialog.show();
                                            }
                                        }
                                    });
                                } else {
                                    // A false result shows the failure dialog; the button stays
                                    // clickable.
                                    kmgThread.RunOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Activity activity = getActivity();
                                            if (activity != null) {
                                                BlurBuilder.snapShotWithoutStatusBar(activity);
                                                final CheckInDialog checkInDialog = new CheckInDialog(activity, getView(), "签到失败");
                                                checkInDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                    @Override
                                                    public boolean onKey(DialogInterface dialog, int keyCode,
                                                                         KeyEvent event) {
                                                        return false;
                                                    }
                                                });
                                                checkInDialog.show();
                                            }
                                        }
                                    });
                                }
                                // Runs after either dialog: the button is switched to signed
                                // only when the call returned true, so a failed check-in can be retried.
                                kmgThread.RunOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        numSign.setText(SnailInit.GetFrontUserInfo().CheckInComboCount + "天");
                                        if (success) {
                                            changeSignBtn();
                                        }
                                    }
                                });
                            } catch (final Exception e) {
                                e.printStackTrace();
                                // The text is captured here because the posted Runnable needs it
                                // and the message is matched against it below.
                                final String msg = e.toString();
                                kmgThread.RunOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Activity activity = getActivity();
                                        if (activity != null) {
                                            // The server's already-checked-in error becomes a
                                            // short notice; any other error text is shown as it
                                            // is.
                                            if (msg.contains("Has Check In")) {
                                                SVProgressHUD.showErrorWithStatus(activity, "您已签到");
                                            } else {
                                                SVProgressHUD.showErrorWithStatus(activity, msg);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Takes the activity snapshot before building the invite dialog, the same order the check-in
     * dialogs use.
     */
    private void doShare() {
        Activity act = this.getActivity();
        if (act != null) {
            BlurBuilder.snapShotWithoutStatusBar(act);
            inviteDialog = new InviteDialog(act, getView());
            inviteDialog.show();
        }
    }

    /**
     * Starts the activity registered for this action string; the page url and the feedback url
     * travel in a nested Bundle stored under the extra key bundle.
     */
    private void openSystemMessage(String url) {
        Intent intent = new Intent("io.seltatra.snail.webActivity");
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("feedback", UrlConfig.GetFeedbackUrl());
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    private void openInvitePage() {
        final Activity act = this.getActivity();
        if(act != null) {
            // Uses MustGetFrontUserInfo rather than GetFrontUserInfoOrBackToSplash, which the
            // other entry points use.
            Rpc_2.FrontUserInfo frontUserInfo = SnailInit.MustGetFrontUserInfo();
            if("".equals(frontUserInfo.Username)) {
                SnailDialog.showWelfareLoginDialog(act);
            } else {
                // The invite activity receives the page url, the user id string, the API server
                // address and the whole user info serialized to JSON, all inside one nested
                // Bundle.
                Intent intent = new Intent(act, ActivityInviteCode.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", UrlConfig.GetInviteCodeUrl());
                bundle.putString("IdSkString",SnailInit.UserIdSkString());
                bundle.putString("apiAddr",Config.GetApiServer());
                bundle.putString("frontUserInfo",kmgJson.MarshalToString(frontUserInfo));
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }

        }
    }

    /**
     *修改签到按钮
     */
    private void changeSignBtn() {

        // Posting to the main thread lets both DoCheckIn's worker thread and initView call this
        // the same way; the change is dropped if the fragment has been detached.
        kmgThread.RunOnMainThread(new Runnable() {
            @Override
            public void run() {
                Activity act = getActivity();
                if(act != null) {
                    signText.setText("已签");
                    signText.setBackgroundColor(ContextCompat.getColor(act, R.color.click_press));
                    signText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(act, R.mipmap.ic_sign_success), null, null, null);
                    // The button stays unclickable until a later initView call resets it.
                    signText.setClickable(false);
                }
            }
        });
    }
    private void checkAdsClickableAndStart() {
        final Activity activity = getActivity();
        if (activity != null) {
            if ("".equals(kmgCache.GetLocalCache(activity.getApplicationContext(), "isFirstClickAds", "isFirstClickAdsPlayed"))) {

                BlurBuilder.snapShotWithoutStatusBar(activity);
                final SimpleDialog dialog = new SimpleDialog(activity);
                dialog.create(R.drawable.ic_dialog_is_first_ads, "提示", "广告加载会消耗您的数据流量，您可以关闭2G/3G/4G加载广告设置", null).setClickBack(true);
                dialog.setNegativeButton("去设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            dialog.dismiss();
                            kmgActivity.JumpToByClass(activity, ActivityUserDetail.class);
                        }
                    }
                });

                dialog.setPositiveButton("有流量我任性", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        startAds();
                    }
                });
                dialog.dismissIcon();
                dialog.show();
                kmgCache.SetLocalCache(activity.getApplicationContext(), "isFirstClickAds", "isFirstClickAdsPlayed", "true");
            } else {
                startAds();
            }
        }
    }
    private void startAds() {
    }

    /**
     * 页面轮播监听器
     */

    private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // Wraps the pager position to a banner index; e.g. position 7 with three banners gives
            // 1.
            int newPosition = position % bannerImgList.size();
            bannerText.setText(bannerList.get(newPosition).getTitle());
            //    小圆点处理
            bannerDot.getChildAt(preDotPosition).setEnabled(false);
            bannerDot.getChildAt(newPosition).setEnabled(true);
            preDotPosition = newPosition;
        }
    }

    /**
     * 轮播图适配器
     */

    private class BannerAdapter extends PagerAdapter {

        /**
         * The same list object as the fragment's bannerImgList.
         */
        private ArrayList<ImageView> bannerImgList;

        public BannerAdapter(ArrayList<ImageView> viewlist) {
            bannerImgList = viewlist;
        }

        /**
         * Pages are left in the container here; instantiateItem detaches a reused view from its
         * old parent instead.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Java's % keeps the sign of the dividend, so a negative position would give a
            // negative index; adding the size maps e.g. -1 with three banners to 2.
            int i = position % bannerImgList.size();
            if (i < 0) {
                i += bannerImgList.size();
            }
            ImageView img = bannerImgList.get(i);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            // All positions with the same remainder reuse one ImageView, and a view can have only
            // one parent, so it is removed from its old parent before being added here.
            ViewParent vp = img.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(img);
            }
            container.addView(img);
            // The wrapped index is captured so that a tap opens the message of the banner that is
            // shown.
            final int pos = i;
            img.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Builds the message-detail page address from the web-view address, the
                    // banner's message id and the platform Android.
                    openSystemMessage(Config.GetClientAesTunWebViewAddr() + "/?n=fastCat.fcSystemMessage.SystemMessage.SystemMessageDetailPage&MessageId=" + bannerList.get(pos).getMessageId() + "&Platform=Android");
                }
            });

            return img;
        }

        @Override
        public int getCount() {
            // With fewer than three banners each gets exactly one page and nothing wraps; with
            // three or more the count is Integer.MAX_VALUE, so forward scrolling has no practical
            // end and positions map back through the modulo, e.g. page 10 of 4 banners is banner
            // 2.
            return bannerImgList.size() < 3 ? bannerImgList.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity is enough
            // to match them.
            return view == object;
        }
    }
}
