/*
 * Shows how many 1-day, 3-day and 7-day accelerator cards the user holds, and lets them activate
 * one. initView first gets the front user info, and stops before wiring the card buttons if that
 * is null. Each card button calls useCardByType. That method activates the card through RPC on a
 * background thread, saves the returned user info, and then refreshes the buttons and counts on
 * the main thread. It also shows a dialog with the new limitless end date. initElementsData is the
 * single place that maps the three card counts onto button state and text.
 */
package io.seltatra.snail.android_snail;

import Rpc.Rpc_2;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortaVia.kmgActivity;
import com.tortaVia.kmgDate;
import com.tortaVia.kmgThread;

import io.seltatra.snail.SnailActivity;

public class ActivityBackpack extends SnailActivity {

    /**
     * These three strings are sent to the server unchanged to choose which card type to activate.
     */
    private String AcceleratorTypeFor1Day = "1Day";
    private String AcceleratorTypeFor3Day = "3Day";
    private String AcceleratorTypeFor7Day = "7Day";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 如果程序没有被初始，则返回LancherActivity,并且不设置布局
        if (!kmgActivity.JumpToLancherActivityIfNotInit(this)){
            setContentView(R.layout.activity_backpack);
            initView();
        }

    }

    private void initView(){
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView)findViewById(R.id.title)).setText("我的背包");
        // A null result ends setup here, so the card buttons get no listeners and the counts are
        // never filled.
        Rpc_2.FrontUserInfo u = SnailInit.GetFrontUserInfoOrBackToSplash(this);
        if (u == null)
            return;
        findViewById(R.id.day1_active_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useCardByType(AcceleratorTypeFor1Day);
            }
        });
        findViewById(R.id.day3_active_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useCardByType(AcceleratorTypeFor3Day);
            }
        });
        findViewById(R.id.day7_active_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useCardByType(AcceleratorTypeFor7Day);
            }
        });

        initElementsData(u);
    }

    private void useCardByType(final String type){
        kmgThread.RunOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                // Reads the saved user info, not the one passed to initView, so it uses whatever
                // the last activation stored.
                Rpc_2.FrontUserInfo u = SnailInit.GetFrontUserInfo();
                try {
                    // The returned info replaces the local copy. A null return skips saving and
                    // any UI refresh.
                    u = Rpc_2.GetDefaultClient().ActivateAcceleratorByUserIdAndType(u.Id, type);
                    if (null != u){
                        // Saved before posting so the main-thread runnable, which reads
                        // GetFrontUserInfo, sees the updated counts and end time.
                        SnailInit.SaveFrontUserInfo(u);
                        kmgThread.RunOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                initElementsData(SnailInit.GetFrontUserInfo());
                                // The dialog shows ByteLimitlessEndTime formatted with the
                                // year-month-day pattern.
                                SnailDialog.showAccelerateDialog(ActivityBackpack.this, kmgDate.DateFormat(SnailInit.GetFrontUserInfo().ByteLimitlessEndTime , kmgDate.DateFormatYMD));
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception message is shown in a simple dialog.
                    SnailDialog.showSimpleDialog(ActivityBackpack.this, e.getMessage());
                }
            }
        });
    }

    private void initElementsData(Rpc_2.FrontUserInfo u){
        // A count of zero or below makes the button unclickable with the disabled background. For
        // example, 0 leaves it disabled, while 2 enables it and the label below shows "2".
        if (u.AcceleratorFor1Day<=0){
            ((Button)findViewById(R.id.day1_active_btn)).setClickable(false);
            ((Button)findViewById(R.id.day1_active_btn)).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.card_active_btn_shape_round_disable));
        }
        else{
            ((Button)findViewById(R.id.day1_active_btn)).setClickable(true);
            ((Button)findViewById(R.id.day1_active_btn)).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.card_active_btn_shape_round));
        }
        // Same rule as the 1-day card, applied to the 3-day count.
        if (u.AcceleratorFor3Day<=0){
            ((Button)findViewById(R.id.day3_active_btn)).setClickable(false);
            ((Button)findViewById(R.id.day3_active_btn)).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.card_active_btn_shape_round_disable));
        }
        else{
            ((Button)findViewById(R.id.day3_active_btn)).setClickable(true);
            ((Button)findViewById(R.id.day3_active_btn)).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.card_active_btn_shape_round));
        }
        // Same rule applied to the 7-day count.
        if (u.AcceleratorFor7Day<=0){
            ((Button)findViewById(R.id.day7_active_btn)).setClickable(false);
            ((Button)findViewById(R.id.day7_active_btn)).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.card_active_btn_shape_round_disable));
        }
        else{
            ((Button)findViewById(R.id.day7_active_btn)).setClickable(true);
            ((Button)findViewById(R.id.day7_active_btn)).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.card_active_btn_shape_round));
        }
        ((TextView)findViewById(R.id.day1_card_num_tv)).setText(u.AcceleratorFor1Day+"");
        ((TextView)findViewById(R.id.day3_card_num_tv)).setText(u.AcceleratorFor3Day+"");
        ((TextView)findViewById(R.id.day7_card_num_tv)).setText(u.AcceleratorFor7Day+"");
    }

    /**
     * Nothing is reloaded here. Counts change on screen only after an activation in useCardByType.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
