package io.seltatra.snail.android_snail.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * Check mark that draws itself stroke by stroke. animator is made once in the constructor, so
 * listeners added to it before startCheckedAnim see the run that startCheckedAnim starts.
 */
public class AnimCheckBox extends View {
    public ValueAnimator animator;
    private float progress = 0;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mark = new Path();
    private Path segment = new Path();

    public AnimCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /**
     * Shows the whole mark (true) or none of it (false) at once.
     */
    public void setChecked(boolean checked) {
        progress = checked ? 1 : 0;
        invalidate();
    }

    /**
     * Draws the mark from nothing by running animator.
     */
    public void startCheckedAnim() {
        progress = 0;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        if (progress <= 0 || size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        mPaint.setStrokeWidth(size / 12);

        mark.reset();
        mark.moveTo(left + size * 0.22f, top + size * 0.52f);
        mark.lineTo(left + size * 0.42f, top + size * 0.72f);
        mark.lineTo(left + size * 0.78f, top + size * 0.32f);

        PathMeasure measure = new PathMeasure(mark, false);
        segment.reset();
        measure.getSegment(0, measure.getLength() * progress, segment, true);
        canvas.drawPath(segment, mPaint);
    }
}
