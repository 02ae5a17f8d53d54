/*
 * Plays a repeating cascade of one shared left-moving animation over three arrow views. Each
 * stage's start callback shows its arrow, then loads and starts the next stage with a longer start
 * offset (800 ms, then 1600 ms). Each arrow is set GONE when its own animation ends. When the
 * third ends, the whole cascade is rebuilt from scratch, so it loops for as long as these views
 * are around. A separate one-shot variant staggers three fixed arrows without any listeners.
 */
package io.seltatra.snail.android_snail.view;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import io.seltatra.snail.android_snail.R;

public class RightArrow {

    // Plays the three arrows one after another and restarts once the last one ends
    public static void initRightArrowAnimAndPlay(final Activity activity, final int arrowId1, final int arrowId2, final int arrowId3) {

        // Animations are reloaded on every round rather than reused, so each round starts with
        // fresh listeners and offsets.
        Animation arrowSetLeftAnim1 = AnimationUtils.loadAnimation(activity, R.anim.arrow_set_left);
        arrowSetLeftAnim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                activity.findViewById(arrowId1).setVisibility(View.VISIBLE);

                Animation arrowSetLeftAnim2 = AnimationUtils.loadAnimation(activity, R.anim.arrow_set_left);
                // The offset counts from when this animation is started, which happens inside the
                // first arrow's start callback.
                arrowSetLeftAnim2.setStartOffset(800);
                arrowSetLeftAnim2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        activity.findViewById(arrowId2).setVisibility(View.VISIBLE);

                        Animation arrowSetLeftAnim3 = AnimationUtils.loadAnimation(activity, R.anim.arrow_set_left);
                        arrowSetLeftAnim3.setStartOffset(1600);
                        arrowSetLeftAnim3.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                activity.findViewById(arrowId3).setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                activity.findViewById(arrowId3).setVisibility(View.GONE);
                                // The recursive call is what makes the loop, since nothing here
                                // sets a repeat count.
                                initRightArrowAnimAndPlay(activity, arrowId1, arrowId2, arrowId3);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        activity.findViewById(arrowId3).startAnimation(arrowSetLeftAnim3);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        activity.findViewById(arrowId2).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                activity.findViewById(arrowId2).startAnimation(arrowSetLeftAnim2);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                activity.findViewById(arrowId1).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        activity.findViewById(arrowId1).startAnimation(arrowSetLeftAnim1);

    }

    /**
     * The arrows are fixed to the local_arrow ids and run once, with offsets of 1000, 2000 and
     * 3000 ms and no visibility changes.
     */
    public static void initAnimTest(final Activity activity) {
        int[] imageViewIds = new int[]{R.id.local_arrow1_iv, R.id.local_arrow2_iv, R.id.local_arrow3_iv};
        int number = 1;
        for (int imageViewId : imageViewIds) {
            ImageView imageView = (ImageView) activity.findViewById(imageViewId);
            Animation arrowSetLeftAnim = AnimationUtils.loadAnimation(activity, R.anim.arrow_set_left);
            arrowSetLeftAnim.setStartOffset(1000 * number);
            imageView.startAnimation(arrowSetLeftAnim);
            number++;
        }
    }
}
