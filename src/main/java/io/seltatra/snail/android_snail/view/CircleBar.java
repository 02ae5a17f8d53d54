/*
 * Draws a square progress ring whose arc animates up to a target count. It also maps a measured
 * delay in seconds to a low, middle or high band, which recolors this ring and sets status views
 * in a hosting activity. onMeasure sizes the view from its shorter side and derives the stroke
 * widths and three concentric boxes; onDraw paints two thin guide circles and then the colored
 * arc. update stores the target and restarts BarAnimation, whose per-frame callback recomputes
 * mSweepAnglePer and calls postInvalidate to redraw. Both status methods use the same bands and
 * end by calling setColor and update on this one view.
 */
package io.seltatra.snail.android_snail.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import io.seltatra.snail.android_snail.R;

public class CircleBar extends View {
    // 绘制圆环
    private RectF mColorWheelRectangle = new RectF();
    /**
     * Boxes set 2 px inside and outside the arc's box; onDraw strokes each as a 2 px circle, which
     * gives a thin track inside the ring band.
     */
    private RectF mColorWheelRectangleInside = new RectF();
    private RectF mColorWheelRectangleOutside = new RectF();

    private Paint mDefaultWheelPaint;

    private int[] mColors;

    //圆环内部画笔
    private Paint mColorWheelPaint;
    //扇形和圆的描边画笔
    private Paint mColorWheelPaintCentre;

    // 圆的粗细
    private float circleStrokeWidth;

    //圆环内径与外边框的距离
    private float pressExtraStrokeWidth;

    // 圆环所表示的总量
    private int stepnumbermax = 12;
    // 目标计数
    private int stepnumber;
    // 动画中当前计数
    private int stepnumbernow;
    // 当前扫过的角度
    private float mSweepAnglePer;

    /**
     * One animation instance is reused by every update call, and startAnimation restarts it from
     * interpolated time 0 each time.
     */
    private BarAnimation anim;

    /**
     * The Constant GOOD_NET_LINE 0.11s.
     */
    public static double GOOD_NET_LINE = 0.11;

    /**
     * The Constant BAD_NET_LINE 0.19s.
     */
    public static double BAD_NET_LINE = 0.19;

    public CircleBar(Context context) {
        super(context);
        init(null, 0);
    }

    public CircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CircleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Sets up the paints only; stroke widths are left to onMeasure because they depend on the
     * measured size.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // 初始化颜色
        mColors = new int[]{
                0xFF6BB7ED,
                0xFF47D9CE,
                0xFF56CADC,
        };
        // 渐变颜色效果（创建后未使用）
        new SweepGradient(0, 0, mColors, null);

        // Paint for the progress arc, whose color setColor replaces in each status band; square
        // caps give flat ends that extend half a stroke width past the arc.
        mColorWheelPaint = new Paint();
        mColorWheelPaint.setColor(Color.rgb(38, 231, 190));
        mColorWheelPaint.setStyle(Paint.Style.STROKE);
        mColorWheelPaint.setStrokeCap(Paint.Cap.SQUARE);
        mColorWheelPaint.setAntiAlias(true);

        // Paint for the two guide circles; onMeasure fixes its width at 2 px whatever the view
        // size.
        mColorWheelPaintCentre = new Paint();
        mColorWheelPaintCentre.setColor(0xFF019AC4);
        mColorWheelPaintCentre.setStyle(Paint.Style.STROKE);
        mColorWheelPaintCentre.setStrokeCap(Paint.Cap.ROUND);
        mColorWheelPaintCentre.setAntiAlias(true);

        mDefaultWheelPaint = new Paint();
        mDefaultWheelPaint.setStyle(Paint.Style.STROKE);
        mDefaultWheelPaint.setARGB(210, 1, 154, 196);
        mDefaultWheelPaint.setStrokeCap(Paint.Cap.ROUND);
        mDefaultWheelPaint.setAntiAlias(true);

        anim = new BarAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The guide circles are drawn before the arc so the arc covers them where it has swept.
        // The arc starts at -90 (12 o'clock), and its negated sweep makes it grow
        // counterclockwise; a sweep of 360 or more draws the whole ring.
        canvas.drawArc(mColorWheelRectangleInside, 0, 360, false,
                mColorWheelPaintCentre);
        canvas.drawArc(mColorWheelRectangleOutside, 0, 360, false,
                mColorWheelPaintCentre);
        // 画圆环方式
        canvas.drawArc(mColorWheelRectangle, -90, -mSweepAnglePer, false,
                mColorWheelPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size each spec allows and uses the smaller for both sides, so the ring is a
        // circle that fits the shorter side.
        int height = getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int min = Math.min(width, height);
        // 保证一定是正方形
        setMeasuredDimension(min, min);

        // 设置各个参数
        circleStrokeWidth = Textscale(35, min);

        // Sizes are scaled from a 500 px design: at min = 500 the stroke is 35 and the gap 1, and
        // at min = 1000 they are 70 and 2.
        pressExtraStrokeWidth = Textscale(1, min);

        // The arc's box is inset by stroke plus gap on every side, and the stroke is centered on
        // the box edge, so the ring stays inside the view; at min = 500 the box runs from 36 to
        // 464.
        mColorWheelRectangle.set(circleStrokeWidth + pressExtraStrokeWidth,
                circleStrokeWidth + pressExtraStrokeWidth, min
                        - circleStrokeWidth - pressExtraStrokeWidth, min
                        - circleStrokeWidth - pressExtraStrokeWidth);

        mColorWheelRectangleInside.set(circleStrokeWidth
                + pressExtraStrokeWidth + 2, circleStrokeWidth
                + pressExtraStrokeWidth + 2, min - circleStrokeWidth
                - pressExtraStrokeWidth - 2, min - circleStrokeWidth
                - pressExtraStrokeWidth - 2);

        mColorWheelRectangleOutside.set(circleStrokeWidth
                + pressExtraStrokeWidth - 2, circleStrokeWidth
                + pressExtraStrokeWidth - 2, min - circleStrokeWidth
                - pressExtraStrokeWidth + 2, min - circleStrokeWidth
                - pressExtraStrokeWidth + 2);

        // At min = 500 the arc is 34 px wide and spans insets 19 to 53, so it covers both guide
        // circles at insets 34 and 38.
        mColorWheelPaint.setStrokeWidth(circleStrokeWidth - 1);
        mColorWheelPaintCentre.setStrokeWidth(2);
        mDefaultWheelPaint.setStrokeWidth(circleStrokeWidth
                - Textscale(1, min));
    }

    // 缩小比例
    public float Textscale(float basenum, float realsize) {
        // Scales basenum from a 500-unit reference to realsize, so Textscale(35, 250) = 17.5; the
        // float arithmetic keeps the fraction.
        return (basenum / 500) * realsize;
    }

    /**
     * The framework calls applyTransformation each frame with the interpolated fraction. This one
     * only updates the angle fields and requests a redraw; it applies no transform itself.
     */
    public class BarAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            try {
                //画圆周
                if (interpolatedTime < 1.0f) {
                    // The sweep grows linearly toward stepnumber/stepnumbermax of a full turn:
                    // with stepnumber 50 and stepnumbermax 100, time 0.5 gives 90 degrees.
                    mSweepAnglePer = stepnumber * interpolatedTime * 360 / stepnumbermax;
                    stepnumbernow = (int) (stepnumber * interpolatedTime);
                } else {
                    // The final frame lands on the target using integer arithmetic, so the angle
                    // is truncated to whole degrees: 27 of 100 gives 9720 / 100 = 97.
                    mSweepAnglePer = stepnumber * 360 / stepnumbermax;
                    stepnumbernow = stepnumber;
                }

            } catch (NumberFormatException e) {

                e.printStackTrace();
            }
            // postInvalidate queues onDraw with the new angle and may be called from outside the
            // UI thread.
            postInvalidate();
        }
    }

    /**
     * Update.
     *
     * @param stepnumber the stepnumber
     * @param time       the time
     */
    public void update(int stepnumber, int time) {
        // Each call restarts the animation from an empty ring toward the new target; time is the
        // duration in milliseconds.
        this.stepnumber = stepnumber;
        anim.setDuration(time);
        startAnimation(anim); //开始动画
    }

    /**
     * Sets the color.
     *
     * @param r the r
     * @param g the g
     * @param b the b
     */
    public void setColor(int r, int g, int b) {
        // Only the arc changes color; the guide circles keep their fixed color.
        mColorWheelPaint.setColor(Color.rgb(r, g, b));
    }

    /**
     * Sets the maxstepnumber.
     *
     * @param max the new maxstepnumber
     */
    public void setMaxstepnumber(int max) {
        // Nothing is redrawn here; the new total takes effect on the next animation frame. With
        // the default of 12, any target of 12 or more fills the whole ring.
        stepnumbermax = max;
    }

    /**
     * Sets the animation time.
     *
     * @param animationTime the new animation time
     */
    public void setAnimationTime(int animationTime) {
        // Scales the duration by the share of the ring the target fills: stepnumber 50,
        // stepnumbermax 100 and animationTime 3000 give 1500 ms. It reads the current stepnumber,
        // so a call before any update gives 0 ms, and the next update replaces this duration with
        // its own time argument.
        anim.setDuration(stepnumber * animationTime / stepnumbermax);//x动画持续时间
    }

    /**
     * Sets the local.
     *
     * @param delayTime the new local update
     */
    public void setLocalStatusAndUpdate(Activity activity, double delayTime) {
        // The bands are half-open: (0, 0.11] is low, (0.11, 0.19] middle and (0.19, 1) high. Zero,
        // negative values, 1 or more, and NaN (which fails every comparison) all fall to the
        // no-net branch.
        if (delayTime > 0 && delayTime <= GOOD_NET_LINE) {
            // initToCircleBar runs first in each ring branch so its resets come before the
            // branch's own visibility changes.
            initToCircleBar(activity);
            ((TextView)activity.findViewById(R.id.local_status_tv)).setText("低");
            ((TextView)activity.findViewById(R.id.local_status_tv)).setTextColor(ContextCompat.getColor(getContext(), R.color.text_green));
            ((ImageView)activity.findViewById(R.id.local_circle_jump_iv)).setImageResource(R.drawable.bg_main_dot_circle);
            ((ImageView)activity.findViewById(R.id.local_circle_jump_dot_iv)).setImageResource(R.drawable.ic_main_green_dot);
            setColor(38, 231, 190);
            // Linear in the delay: 0.055 gives 100 * 0.5 / 3.6 = 13.9, cast to 13, and 0.11 gives
            // 27. With stepnumbermax at 100 each unit is 3.6 degrees, so this band fills at most
            // 100 degrees.
            update((int)(100 * delayTime / GOOD_NET_LINE / 3.6), 3000);
        } else if (delayTime > GOOD_NET_LINE && delayTime <= BAD_NET_LINE) {
            initToCircleBar(activity);
            ((TextView)activity.findViewById(R.id.local_status_tv)).setText("中");
            ((TextView)activity.findViewById(R.id.local_status_tv)).setTextColor(ContextCompat.getColor(getContext(), R.color.text_orange));
            ((ImageView)activity.findViewById(R.id.local_circle_jump_iv)).setImageResource(R.drawable.bg_main_dot_circle_orange);
            ((ImageView)activity.findViewById(R.id.local_circle_jump_dot_iv)).setImageResource(R.drawable.ic_main_orange_dot);
            setColor(255, 148, 107);
            // The literal 0.08 is BAD_NET_LINE - GOOD_NET_LINE. Just
            // above 0.11 this gives 27, where the green band ends, and at 0.19 it gives 62.
            update((int)((100 + 125 * (delayTime - GOOD_NET_LINE) / 0.08) / 3.6), 3000);
        } else if (delayTime > BAD_NET_LINE && delayTime < 1) {
            initToCircleBar(activity);
            ((TextView)activity.findViewById(R.id.local_status_tv)).setText("高");
            ((TextView)activity.findViewById(R.id.local_status_tv)).setTextColor(ContextCompat.getColor(getContext(), R.color.text_red));
            ((ImageView)activity.findViewById(R.id.local_circle_jump_iv)).setImageResource(R.drawable.bg_main_dot_circle_red);
            ((ImageView)activity.findViewById(R.id.local_circle_jump_dot_iv)).setImageResource(R.drawable.ic_main_red_dot);
            // Only the local side switches the no-net and unstable rows. The foreign method leaves
            // them untouched.
            setColor(251, 50, 74);
            // This runs after initToCircleBar's reset, so the unstable row ends up visible and the
            // no-net row gone.
            activity.findViewById(R.id.no_net_ll).setVisibility(View.GONE);
            activity.findViewById(R.id.unstable_net_ll).setVisibility(View.VISIBLE);
            // The high band uses a fixed target of 78 rather than scaling with the delay.
            update(78, 3000);
        } else {
            // No ring is shown here: the local ring frame is hidden in favor of its status image,
            // and the rows switch to no-net. The arc keeps its last target and color.
            activity.findViewById(R.id.local_fl).setVisibility(View.GONE);
            activity.findViewById(R.id.local_status_iv).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.unstable_net_ll).setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.no_net_ll).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the foreign.
     *
     * @param delayTime the new foreign update
     */
    public void setForeignStatusAndUpdate(Activity activity, double delayTime) {
        // Uses the same bands and values as setLocalStatusAndUpdate, applied to the foreign views.
        // It shows or hides only the foreign ring, and leaves the local ring and the no-net and
        // unstable rows untouched.
        if (delayTime > 0 && delayTime <= GOOD_NET_LINE) {
            // The foreign frame and image are switched inline because initToCircleBar covers only
            // the local views.
            activity.findViewById(R.id.foreign_fl).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.foreign_status_iv).setVisibility(View.GONE);
            ((TextView)activity.findViewById(R.id.foreign_status_tv)).setText("低");
            ((TextView)activity.findViewById(R.id.foreign_status_tv)).setTextColor(ContextCompat.getColor(getContext(), R.color.text_green));
            ((ImageView)activity.findViewById(R.id.foreign_circle_jump_iv)).setImageResource(R.drawable.bg_main_dot_circle);
            ((ImageView)activity.findViewById(R.id.foreign_circle_jump_dot_iv)).setImageResource(R.drawable.ic_main_green_dot);
            setColor(38, 231, 190);
            update((int)(100 * delayTime / GOOD_NET_LINE / 3.6), 3000);
        } else if (delayTime > GOOD_NET_LINE && delayTime <= BAD_NET_LINE) {
            activity.findViewById(R.id.foreign_fl).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.foreign_status_iv).setVisibility(View.GONE);
            ((TextView)activity.findViewById(R.id.foreign_status_tv)).setText("中");
            ((TextView)activity.findViewById(R.id.foreign_status_tv)).setTextColor(ContextCompat.getColor(getContext(), R.color.text_orange));
            ((ImageView)activity.findViewById(R.id.foreign_circle_jump_iv)).setImageResource(R.drawable.bg_main_dot_circle_orange);
            ((ImageView)activity.findViewById(R.id.foreign_circle_jump_dot_iv)).setImageResource(R.drawable.ic_main_orange_dot);
            setColor(255, 148, 107);
            update((int)((100 + 125 * (delayTime - GOOD_NET_LINE) / 0.08) / 3.6), 3000);
        } else if (delayTime > BAD_NET_LINE && delayTime < 1) {
            activity.findViewById(R.id.foreign_fl).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.foreign_status_iv).setVisibility(View.GONE);
            ((TextView)activity.findViewById(R.id.foreign_status_tv)).setText("高");
            ((TextView)activity.findViewById(R.id.foreign_status_tv)).setTextColor(ContextCompat.getColor(getContext(), R.color.text_red));
            ((ImageView)activity.findViewById(R.id.foreign_circle_jump_iv)).setImageResource(R.drawable.bg_main_dot_circle_red);
            ((ImageView)activity.findViewById(R.id.foreign_circle_jump_dot_iv)).setImageResource(R.drawable.ic_main_red_dot);
            setColor(251, 50, 74);
            update(78, 3000);
        } else {
            // Hides the foreign ring in favor of its status image; this view's arc keeps its last
            // target and color.
            activity.findViewById(R.id.foreign_fl).setVisibility(View.GONE);
            activity.findViewById(R.id.foreign_status_iv).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the local area and hides both warning rows, which only the local side switches. The
     * foreign ring is left as its own side last set it.
     */
    private void initToCircleBar(Activity activity) {
        // The two rows become INVISIBLE and keep their layout space, unlike the GONE used in the
        // high band.
        activity.findViewById(R.id.local_fl).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.local_status_iv).setVisibility(View.GONE);
        activity.findViewById(R.id.no_net_ll).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.unstable_net_ll).setVisibility(View.INVISIBLE);
    }
}
