/*
 * Blurs the root layout's own content into its background and then plays a five-step chain of
 * animations over numbered groups of views: icon, progress circle, text, ball, hook mark and, in
 * steps 1 to 4, a line. Each step builds all of its views and animator sets up front and keeps
 * them as final locals. The nested end listeners then run those sets one after another, and the
 * last set's end starts the next step with the next group's ids. Step 5 has no line and closes the
 * activity. Small factory helpers create ObjectAnimators by property name and pair X and Y scale
 * pulses into AnimatorSets.
 */
package io.seltatra.snail.android_snail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortaVia.kmgActivity;
import com.tortaVia.kmgLog;
import com.zhy.autolayout.AutoLayoutActivity;

import io.seltatra.snail.android_snail.Builder.BlurBuilder;
import io.seltatra.snail.android_snail.view.RunBall;
import io.seltatra.snail.android_snail.view.ValueCircle;
import io.seltatra.snail.android_snail.view.ValueLine;

/**
 * This activity is used for element animation ,using xml and java coding
 *
 */
public class ActivityConnectAnim extends AutoLayoutActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is added to the window, so it comes
        // ahead of setContentView. Calling it after content is set makes the window throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // When the kmgActivity check returns true, no layout is set and initView never runs, so
        // neither the blur nor the animation chain happens on that launch.
        if (!kmgActivity.JumpToLancherActivityIfNotInit(this)) {
            setContentView(R.layout.activity_autolayout);
             initView();
        }

    }




    /**
     * The blur runs before step 1 makes the first icon visible, so the captured bitmap shows the
     * layout as setContentView left it.
     */
    private void initView() {
        applyBlur();
        // Started once, here and not on each resume, so a return to the screen starts no second
        // chain. Each step starts the next from its last end listener: 1, 2, 3, 4, then 5, and
        // step 5 finishes the activity.
        actionAnim1(R.id.text01, R.id.circle_hook01, R.id.ball01, R.id.ic01, R.id.line01, R.id.circle01);
    }

    /***
     * 毛玻璃
     * Realize the Blur Effect
     */
    private void applyBlur() {
        // The layout is blurred from its own content, and the result becomes that layout's
        // background.
        Drawable bg = new BitmapDrawable(getResources(), BlurBuilder.blur(findViewById(R.id.main_rl),5));
        // The bitmap was read from main_rl before this call, so the new background does not feed
        // back into the blurred image.
        findViewById(R.id.main_rl).setBackground(bg);

    }


    /**
     * 下图标动画
     */
    public ObjectAnimator createValueLineAnimator(Object object) {
        // Drives a float property named scale from 0 to 1, with the ObjectAnimator default of 300
        // ms unless a set overrides it. ObjectAnimator finds a setScale(float) setter on the
        // target by name at run time, and the target is typed Object, so the compiler checks none
        // of this. Both RunBall and ValueLine are passed here and need that setter.
        return ObjectAnimator.ofFloat(object, "scale", 0.0f, 1.0f);
    }

    /**
     * 扇形动画，值增长
     */
    public ObjectAnimator createValueCircleAnimatorS(Object object) {
        // Sweeps the rad property through a full turn, 0 to 360, through setRad(float) on the
        // target. Only ValueCircle views are passed in.
        return ObjectAnimator.ofFloat(object, "rad", 0.0f, 360f);
    }
    /**
     * 扇形动画，值减小
     */
    public ObjectAnimator createValueCircleAnimatorN(Object object) {
        // Uses the same property and the same 360-degree span as the sweep above, but counts down
        // toward -360.
        return ObjectAnimator.ofFloat(object, "rad", 0.0f, -360f);
    }

    /**
     * 动画用例5
     */
    private void actionAnim5(int textId, int circleHookId, int ballId, final int iconId, final int circleId) {


        // Step 5 runs the circle sweep, icon pulse, text pulse, ball growth and hook pulse one
        // after another, each started from the previous set's end listener, and then finishes the
        // activity. With about 300 + 200 + 400 + 500 + 400 ms, roughly 1800 ms pass before
        // finish(), leaving frame delays aside.
        final AnimatorSet circleSet = new AnimatorSet();
        final AnimatorSet ballSet = new AnimatorSet();
        final TextView text = (TextView) findViewById(textId);
        // The text pulse goes 1.0 to 1.20 and back to 1.0. actionScale gives it 400 ms, and
        // nothing later changes that duration.
        ValueAnimator[] textPulse = scaleIc(text,1.0f,1.20f);

        final ImageView circleHook = (ImageView) findViewById(circleHookId);
        final RunBall ball = (RunBall) findViewById(ballId);
        // The ball animator is built now but is added to ballSet only once the text pulse has
        // ended.
        final ObjectAnimator ballAnimator = createValueLineAnimator(ball);

        final ImageView icon = (ImageView) findViewById(iconId);
        // The icon pulse peaks at 1.15, a smaller swell than the 1.20 used for the text and the
        // hook.
        ValueAnimator[] iconPulse = scaleIc(icon,1.0f,1.15f);
        final AnimatorSet iconSet = actionScale(iconPulse);
        final AnimatorSet textSet = actionScale(textPulse);
        final AnimatorSet finishSet = new AnimatorSet();
        ValueAnimator[] hookPulse = scaleIc(circleHook,1.0f,1.20f);
        final  AnimatorSet hookSet = actionScale(hookPulse);
        final ValueCircle circle = (ValueCircle) findViewById(circleId);

        ObjectAnimator circleAnimator = createValueCircleAnimatorS(circle);

        finishSet.setDuration(500);
        // circleSet gets no duration in steps 2 to 5, so the sweep runs at the animator default of 300
        // ms.
        circleSet.play(circleAnimator);
        circleSet.start();
        // The listener is registered just after start(). A set with a running child reports its
        // end on a later animation frame, not inside start(), so the callback still arrives. The
        // same holds for every nested set below that has a child.
        circleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The icon is shown only once the sweep is done, so it appears as its pulse
                // begins.
                icon.setVisibility(View.VISIBLE);
                // 200 ms replaces the 400 ms that actionScale gave this set, so the icon pulse
                // runs in half the time.
                iconSet.setDuration(200);
                iconSet.start();
                iconSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        text.setVisibility(View.VISIBLE);
                        textSet.start();
                        textSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                ball.setVisibility(View.VISIBLE);
                                // Ball growth gets 500 ms here and in step 4, against 400 ms in
                                // steps 1 to 3.
                                ballSet.setDuration(500);
                                // play() adds the ball animator to this step's own new set once,
                                // since the chain enters this listener a single time.
                                ballSet.play(ballAnimator);

                                ballSet.start();
                                ballSet.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // The hook mark appears and pulses 1.0 to 1.20 and back
                                        // over 400 ms. Its end triggers the step's closing action.
                                        circleHook.setVisibility(View.VISIBLE);
                                        hookSet.start();
                                        hookSet.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                // Unlike steps 1 to 4, finishSet has no child animation
                                                // here, so its listener is added before start(). An
                                                // empty set can end inside start() itself, and a
                                                // listener added afterwards would miss the call to
                                                // finish().
                                                finishSet.addListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        super.onAnimationEnd(animation);
                                                        // finish() runs only after every step has played,
                                                        // and it is the one place where the chain itself
                                                        // closes the activity.
                                                        finish();
                                                    }
                                                });
                                                finishSet.start();
                                            }
                                        });

                                    }
                                });
                            }
                        });

                    }
                });

            }
        });

    }

    /**
     * 动画用例4
     */
    private void actionAnim4(int textId, int circleHookId, int ballId, final int iconId, final int lineId, final int circleId) {


        final AnimatorSet circleSet = new AnimatorSet();
        final AnimatorSet ballSet = new AnimatorSet();
        final TextView text = (TextView) findViewById(textId);
        ValueAnimator[] textPulse = scaleIc(text,1.0f,1.20f);

        final ImageView circleHook = (ImageView) findViewById(circleHookId);
        final RunBall ball = (RunBall) findViewById(ballId);
        final ObjectAnimator ballAnimator = createValueLineAnimator(ball);

        final ImageView icon = (ImageView) findViewById(iconId);
        ValueAnimator[] iconPulse = scaleIc(icon,1.0f,1.15f);
        final AnimatorSet iconSet = actionScale(iconPulse);
        final AnimatorSet textSet = actionScale(textPulse);
        final AnimatorSet lineSet = new AnimatorSet();
        final ValueLine line = (ValueLine) findViewById(lineId);
        ValueAnimator[] hookPulse = scaleIc(circleHook,1.0f,1.20f);
        final  AnimatorSet hookSet = actionScale(hookPulse);
        final ValueCircle circle = (ValueCircle) findViewById(circleId);

        ObjectAnimator circleAnimator = createValueCircleAnimatorS(circle);
        ObjectAnimator lineAnimator = createValueLineAnimator(line);
        lineSet.play(lineAnimator);
        // The line gets 500 ms here and in step 3, against 400 ms in steps 1 and 2.
        lineSet.setDuration(500);
        circleSet.play(circleAnimator);
        circleSet.start();
        circleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                icon.setVisibility(View.VISIBLE);
                iconSet.setDuration(200);
                iconSet.start();
                iconSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        text.setVisibility(View.VISIBLE);
                        textSet.start();
                        textSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                ball.setVisibility(View.VISIBLE);
                                ballSet.setDuration(500);
                                ballSet.play(ballAnimator);

                                ballSet.start();
                                ballSet.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        circleHook.setVisibility(View.VISIBLE);
                                        hookSet.start();
                                        hookSet.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                // The line grows last, after the hook pulse, and its
                                                // end is what hands control to the next step.
                                                lineSet.start();
                                                lineSet.addListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        super.onAnimationEnd(animation);
                                                        // Step 5 is passed five ids and no line id, because
                                                        // its signature takes none.
                                                        actionAnim5(R.id.text05,R.id.circle_hook05,R.id.ball05,R.id.ic05,R.id.circle05);
                                                    }
                                                });

                                            }
                                        });

                                    }
                                });
                            }
                        });

                    }
                });

            }
        });

    }

    /**
     * 动画用例3
     */
    private void actionAnim3(int textId, int circleHookId, int ballId, final int iconId, final int lineId, final int circleId) {


        // Step 3 differs from step 4 only in the ball growth, 400 ms instead of 500. The total is
        // about 300 + 200 + 400 + 400 + 400 + 500 = 2200 ms before step 4 begins.
        final AnimatorSet circleSet = new AnimatorSet();
        final AnimatorSet ballSet = new AnimatorSet();
        final TextView text = (TextView) findViewById(textId);
        ValueAnimator[] textPulse = scaleIc(text,1.0f,1.20f);

        final ImageView circleHook = (ImageView) findViewById(circleHookId);
        final RunBall ball = (RunBall) findViewById(ballId);
        final ObjectAnimator ballAnimator = createValueLineAnimator(ball);

        final ImageView icon = (ImageView) findViewById(iconId);
        ValueAnimator[] iconPulse = scaleIc(icon,1.0f,1.15f);
        final AnimatorSet iconSet = actionScale(iconPulse);
        final AnimatorSet textSet = actionScale(textPulse);
        final AnimatorSet lineSet = new AnimatorSet();
        final ValueLine line = (ValueLine) findViewById(lineId);
        ValueAnimator[] hookPulse = scaleIc(circleHook,1.0f,1.20f);
        final  AnimatorSet hookSet = actionScale(hookPulse);
        final ValueCircle circle = (ValueCircle) findViewById(circleId);

        ObjectAnimator circleAnimator = createValueCircleAnimatorS(circle);
        ObjectAnimator lineAnimator = createValueLineAnimator(line);
        lineSet.play(lineAnimator);
        lineSet.setDuration(500);
        circleSet.play(circleAnimator);
        circleSet.start();
        circleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                icon.setVisibility(View.VISIBLE);
                iconSet.setDuration(200);
                iconSet.start();
                iconSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        text.setVisibility(View.VISIBLE);
                        textSet.start();
                        textSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                ball.setVisibility(View.VISIBLE);
                                ballSet.setDuration(400);
                                ballSet.play(ballAnimator);

                                ballSet.start();
                                ballSet.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        circleHook.setVisibility(View.VISIBLE);
                                        hookSet.start();
                                        hookSet.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                lineSet.start();
                                                lineSet.addListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        super.onAnimationEnd(animation);
                                                        // The group-04 ids, including line04, carry the
                                                        // chain into step 4 from inside this end callback.
                                                        actionAnim4(R.id.text04,R.id.circle_hook04,R.id.ball04,R.id.ic04,R.id.line04,R.id.circle04);
                                                    }
                                                });

                                            }
                                        });

                                    }
                                });
                            }
                        });

                    }
                });

            }
        });

    }

    /**
     * 动画用例2
     */
    private void actionAnim2(int textId, int circleHookId, int ballId, final int iconId, final int lineId, final int circleId) {


        // Step 2 uses 400 ms for both the ball and the line, about 300 + 200 + 400 + 400 + 400 +
        // 400 = 2100 ms in all before step 3 starts.
        final AnimatorSet circleSet = new AnimatorSet();
        final AnimatorSet ballSet = new AnimatorSet();
        final TextView text = (TextView) findViewById(textId);
        ValueAnimator[] textPulse = scaleIc(text,1.0f,1.20f);

        final ImageView circleHook = (ImageView) findViewById(circleHookId);
        final RunBall ball = (RunBall) findViewById(ballId);
        final ObjectAnimator ballAnimator = createValueLineAnimator(ball);

        final ImageView icon = (ImageView) findViewById(iconId);
        ValueAnimator[] iconPulse = scaleIc(icon,1.0f,1.15f);
        final AnimatorSet iconSet = actionScale(iconPulse);
        final AnimatorSet textSet = actionScale(textPulse);
        final AnimatorSet lineSet = new AnimatorSet();
        final ValueLine line = (ValueLine) findViewById(lineId);
        ValueAnimator[] hookPulse = scaleIc(circleHook,1.0f,1.20f);
        final  AnimatorSet hookSet = actionScale(hookPulse);
        final ValueCircle circle = (ValueCircle) findViewById(circleId);

        ObjectAnimator circleAnimator = createValueCircleAnimatorS(circle);
        ObjectAnimator lineAnimator = createValueLineAnimator(line);
        lineSet.play(lineAnimator);
        lineSet.setDuration(400);
        circleSet.play(circleAnimator);
        circleSet.start();
        circleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                icon.setVisibility(View.VISIBLE);
                iconSet.setDuration(200);
                iconSet.start();
                iconSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        text.setVisibility(View.VISIBLE);
                        textSet.start();
                        textSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                ball.setVisibility(View.VISIBLE);
                                ballSet.setDuration(400);
                                ballSet.play(ballAnimator);

                                ballSet.start();
                                ballSet.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        circleHook.setVisibility(View.VISIBLE);
                                        hookSet.start();
                                        hookSet.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                lineSet.start();
                                                lineSet.addListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        super.onAnimationEnd(animation);
                                                        // Step 3 starts from the line's end callback, so
                                                        // step 2 has fully drawn its line before the next
                                                        // group begins.
                                                        actionAnim3(R.id.text03,R.id.circle_hook03,R.id.ball03,R.id.ic03,R.id.line03,R.id.circle03);
                                                    }
                                                });

                                            }
                                        });

                                    }
                                });
                            }
                        });

                    }
                });

            }
        });

    }
    /**
     * 动画用例1
     */
    private void actionAnim1(int textId,int circleHookId,int  ballId,final int iconId,final int lineId, final int circleId) {


        // Step 1 runs in a different order. The icon is shown at once and pulses first, the circle
        // sweep follows with an explicit 400 ms, and then come text, ball, hook and line, about
        // 200 + 400 + 400 + 400 + 400 + 400 = 2200 ms before step 2. Its listeners skip the super
        // calls, which in AnimatorListenerAdapter have empty bodies.
        final AnimatorSet circleSet = new AnimatorSet();
        final AnimatorSet ballSet = new AnimatorSet();
        final TextView text = (TextView) findViewById(textId);
        ValueAnimator[] textPulse = scaleIc(text,1.0f,1.20f);

        final ImageView circleHook = (ImageView) findViewById(circleHookId);
        final RunBall ball = (RunBall) findViewById(ballId);
        final ObjectAnimator ballAnimator = createValueLineAnimator(ball);

        final ImageView icon = (ImageView) findViewById(iconId);
        ValueAnimator[] iconPulse = scaleIc(icon,1.0f,1.15f);
        // The icon is made visible before any animation so the first pulse plays on a shown view.
        // Steps 2 to 5 instead wait for their circle sweep to end first.
        icon.setVisibility(View.VISIBLE);
        final AnimatorSet iconSet = actionScale(iconPulse);
        final AnimatorSet textSet = actionScale(textPulse);
        final AnimatorSet lineSet = new AnimatorSet();
        final ValueLine line = (ValueLine) findViewById(lineId);
        ValueAnimator[] hookPulse = scaleIc(circleHook,1.0f,1.20f);
        final  AnimatorSet hookSet = actionScale(hookPulse);
        final ValueCircle circle = (ValueCircle) findViewById(circleId);

        ObjectAnimator circleAnimator = createValueCircleAnimatorS(circle);
        ObjectAnimator lineAnimator = createValueLineAnimator(line);
        lineSet.play(lineAnimator);
        lineSet.setDuration(400);
        circleSet.play(circleAnimator);
        // As in the other steps, 200 ms overrides the 400 ms that actionScale set on the icon
        // pulse.
        iconSet.setDuration(200);
        iconSet.start();
        iconSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // This sweep gets 400 ms, longer than the default that steps 2 to 5 keep.
                circleSet.setDuration(400);
                circleSet.start();
                circleSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        text.setVisibility(View.VISIBLE);
                        textSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ball.setVisibility(View.VISIBLE);
                                // Ball growth 400 ms, the same as in steps 2 and 3.
                                ballSet.setDuration(400);
                                ballSet.play(ballAnimator);

                                ballSet.start();
                                ballSet.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        circleHook.setVisibility(View.VISIBLE);
                                        hookSet.start();
                                        hookSet.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {

                                                lineSet.addListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        // Step 2 begins from the line's end with the
                                                        // group-02 ids.
                                                        actionAnim2(R.id.text02,R.id.circle_hook02,R.id.ball02,R.id.ic02,R.id.line02,R.id.circle02);
                                                    }
                                                });
                                                lineSet.start();
                                            }
                                        });

                                    }
                                });
                            }
                        });
                        // Here textSet is started after its listener is registered, the reverse of
                        // steps 2 to 5. Either order receives the end callback.
                        textSet.start();
                    }
                });

            }
        });

    }


    /**
     * Blinks text01's alpha from 1 to 0 and back to 1 every 2000 ms, repeating without limit. With
     * ValueAnimator.INFINITE the animator never ends on its own. The end listener, which shows
     * ic01 and starts a second endless blink, runs only if the first animator is ended or
     * cancelled, because cancel() also reports an end.
     */
    private void animateTest() {
        findViewById(R.id.text01).setVisibility(View.VISIBLE);
        findViewById(R.id.circle01).setVisibility(View.VISIBLE);
        ObjectAnimator oa = ObjectAnimator.ofFloat(findViewById(R.id.text01),"alpha",1.0f,0.0f,1.0f);
        oa.setDuration(2000);
        oa.setRepeatCount(ValueAnimator.INFINITE);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                kmgLog.e("hehe","im done");
                findViewById(R.id.ic01).setVisibility(View.VISIBLE);
                ObjectAnimator oa = ObjectAnimator.ofFloat(findViewById(R.id.text01),"alpha",1.0f,0.0f,1.0f);
                oa.setDuration(2000);
                oa.setRepeatCount(ValueAnimator.INFINITE);
                oa.start();
            }
        });
        oa.start();
    }

    /**
     * 初始化动画 icon
     */
    private ObjectAnimator[] scaleIc(Object o, Float start, Float end) {

        // Builds a pulse that goes start, then end, then start again on each axis, so a view
        // finishes at its starting scale. With 1.0 and 1.15 it grows by 15 percent and shrinks
        // back. The Float parameters are unboxed into the float varargs, so a null start or end
        // throws a NullPointerException.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(o, "scaleX", start, end,start);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(o, "scaleY", start, end,start);
        // Callers keep the result in a ValueAnimator[] variable. Java array covariance allows this
        // because ObjectAnimator extends ValueAnimator, but storing a plain ValueAnimator into
        // that array would throw ArrayStoreException.
        return new ObjectAnimator[]{scaleXAnimator, scaleYAnimator};
    }

    /**
     * 初始化动画 circleHook
     */
    private ValueAnimator[] scaleCircleHook(Object o) {

        // Grows a view from zero to full size on both axes. Unlike the pulse above, it does not
        // return to where it began.
        ValueAnimator scaleXAnimator = ObjectAnimator.ofFloat(o, "scaleX", 0f, 1f);
        ValueAnimator scaleYAnimator = ObjectAnimator.ofFloat(o, "scaleY", 0f, 1f);
        return new ValueAnimator[]{scaleXAnimator, scaleYAnimator};
    }

    /**
     * Starts the two animators together and gives each 1000 ms. Only indices 0 and 1 are read, so
     * the array needs at least two entries, and any beyond those are ignored.
     */
    private  AnimatorSet actionScaleCircleHook(ValueAnimator[] valueAnimators) {
        AnimatorSet set_1 = new AnimatorSet();
        set_1.play(valueAnimators[0]).with(valueAnimators[1]);
        set_1.setDuration(1000);
        return set_1;
    }

    /**
     * Pairs the two animators the same way with 400 ms. setDuration on the set overrides each
     * child's own duration, and a later setDuration on the returned set, such as the 200 ms given
     * to the icon pulse, replaces the 400.
     */
    private AnimatorSet actionScale(ValueAnimator[] valueAnimators) {
        AnimatorSet set_1 = new AnimatorSet();
        set_1.play(valueAnimators[0]).with(valueAnimators[1]);
        set_1.setDuration(400);
        return set_1;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }
}
