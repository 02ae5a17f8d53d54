/*
 * Draws an outlined arc over an ImageView's picture, starting at circleAngle degrees (the
 * startAngle attribute, 90 by default) and sweeping rad degrees. The arc is inset by half the
 * stroke width, so the 3 px stroke stays inside the view. Because onDraw calls invalidate, the
 * view redraws on every frame, so changes from setRad show up with no further call. The startAnim
 * method runs the inner BarAnimation for 500 ms, and that class adds nothing to Animation here.
 */
package io.seltatra.snail.android_snail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;

import io.seltatra.snail.android_snail.R;

public class ValueCircle extends ImageView {
    private float rad = 0;
    private float paintWidth = 3;
    private Animation anim;
    private Paint mPaint = new Paint();
    private Path path = new Path();
    private int circleAngle = 90;

    public ValueCircle(Context context) {
        super(context);
        initPaint();
    }

    public ValueCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(attrs);
        initPaint();
    }


    private void initPaint() {
        mPaint.setColor(getResources().getColor(R.color.line));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(paintWidth);
        mPaint.setDither(true);
        anim = new BarAnimation();
    }


    private void initAttr(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ValueCircle);
        // The angle falls back to 90 when unset.
        circleAngle = a.getInt(R.styleable.ValueCircle_startAngle, circleAngle);
        a.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The image first, then the arc over it, drawn afresh each pass.
        super.onDraw(canvas);
        path.reset();
        // Example: on a 100x100 canvas with stroke 3, the rectangle spans 1.5 to 98.5 on both
        // axes, so half of the stroke is not clipped.
        RectF mRectF = new RectF(paintWidth / 2, paintWidth / 2, canvas.getWidth() - paintWidth / 2, canvas.getHeight() - paintWidth / 2);
        path.moveTo(canvas.getWidth() / 2, canvas.getHeight());
        path.addArc(mRectF, circleAngle, rad);
        canvas.drawPath(path, mPaint);
        // Asking for another draw from inside onDraw keeps the view redrawing for as long as it is
        // shown.
        invalidate();
    }


    public float getRad() {
        return rad;
    }

    /**
     * No redraw is requested here, since the continuous invalidate in onDraw picks up the new
     * sweep on the next frame.
     */
    public void setRad(float rad) {
        this.rad = rad;
    }

    public void startAnim() {
        anim.setDuration(500);
        startAnimation(anim);
    }


    public class BarAnimation extends Animation {
    }
}
