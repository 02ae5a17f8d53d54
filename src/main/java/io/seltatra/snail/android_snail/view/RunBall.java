package io.seltatra.snail.android_snail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import io.seltatra.snail.android_snail.R;

/**
 * Filled circle in the middle of the view whose radius grows with scale, from nothing at 0 to the
 * largest circle that fits at 1. Driven by ObjectAnimator "scale".
 */
public class RunBall extends View {
    private float scale = 0;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RunBall(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.line));
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f * scale;
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }
}
