/*
 * Shows a static common-questions screen with a back button and a sentence whose closing words
 * open the feedback screen. It also has one question section that expands and collapses when
 * tapped. The expanded state is kept inside that section's click listener, and each tap toggles
 * it. The tap then rotates an arrow and shows or hides the answer area.
 */
package io.seltatra.snail.android_snail;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.tortaVia.kmgActivity;

import io.seltatra.snail.SnailActivity;

public class ActivityCommonQuestion extends SnailActivity {

    /**
     * Used as the screen title.
     */
    private String TAG = "常见问题";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 如果程序没有被初始，则返回LancherActivity,并且不设置布局
        if (!kmgActivity.JumpToLancherActivityIfNotInit(this)){
            setContentView(R.layout.activity_common_question);
            initView();
        }
    }

    private void initView(){
        ((TextView)findViewById(R.id.title)).setText(TAG);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this activity directly with finish.
                finish();
            }
        });

        // Tapping the linked text opens ActivityFeedback. The highlight colour is set to
        // transparent so the tapped words get no highlight background.
        ClickableSpan clickSpan=new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ((TextView) view).setHighlightColor(ContextCompat.getColor(ActivityCommonQuestion.this, android.R.color.transparent));
                kmgActivity.JumpToByClass(ActivityCommonQuestion.this, ActivityFeedback.class);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // The link is drawn blue and without the default underline.
                ds.setColor(ContextCompat.getColor(ActivityCommonQuestion.this, R.color.text_blue));
                ds.setUnderlineText(false);
            }
        };
        // The span runs from index 11 up to, but not including, 15. That covers the four
        // characters before the final full stop, so the full stop itself is not clickable.
        // LinkMovementMethod is set after the text so taps reach the span.
        SpannableString sp = new SpannableString("如果以上尝试都无效，请联系我们。");
        /*
         * 1. 点击的 Span
         * 2. 要点击的文字起始位置
         * 3. 要点击的文字终结位置
         * 4. Span 标志
         */
        sp.setSpan(clickSpan, 11, 15, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.jump1_tv)).setText(sp);
        ((TextView) findViewById(R.id.jump1_tv)).setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.question_wrapper1_ll).setOnClickListener(new View.OnClickListener() {
            // Starts false, so the first tap expands the section. It lives in the listener, so it
            // resets when the activity is recreated.
            boolean isExpand = false;
            @Override
            public void onClick(View view) {
                isExpand = !isExpand;
                RotateAnimation rotateAnimation;
                // Clears any running rotation so the new one replaces it instead of stacking on
                // it.
                findViewById(R.id.rotate_arrow1_iv).clearAnimation();
                final int durationMillis = 350;
                // Expanding turns the arrow from 0 to 90 degrees around its centre and shows the
                // answer. Collapsing turns it back from 90 to 0 and hides the answer. Both take
                // 350 ms.
                if (isExpand){
                    //内容展开动画
                    rotateAnimation = new RotateAnimation(0,90f,
                            Animation.RELATIVE_TO_SELF,0.5f,
                            Animation.RELATIVE_TO_SELF,0.5f);
                    //整个动画过程所用的时间（毫秒）
                    rotateAnimation.setDuration(durationMillis);
                    //动画执行完后是否停留在执行完的状态
                    rotateAnimation.setFillAfter(true);
                    findViewById(R.id.rotate_arrow1_iv).startAnimation(rotateAnimation);
                    findViewById(R.id.expand_area1_ll).setVisibility(View.VISIBLE);
                }else{
                    //内容收回动画
                    rotateAnimation = new RotateAnimation(90f,0,
                            Animation.RELATIVE_TO_SELF,0.5f,
                            Animation.RELATIVE_TO_SELF,0.5f);
                    //整个动画过程所用的时间（毫秒）
                    rotateAnimation.setDuration(durationMillis);
                    //动画执行完后是否停留在执行完的状态
                    rotateAnimation.setFillAfter(true);
                    findViewById(R.id.rotate_arrow1_iv).startAnimation(rotateAnimation);
                    // GONE removes the answer from the layout, so the space it used closes up.
                    findViewById(R.id.expand_area1_ll).setVisibility(View.GONE);
                }
            }
        });
    }
}
