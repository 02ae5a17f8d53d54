package io.seltatra.snail.android_snail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import io.seltatra.snail.android_snail.R;

/**
 * Line along the view's longer side, from the top (or left) edge, whose length grows with scale:
 * nothing at 0, the whole side at 1. Driven by ObjectAnimator "scale".
 */
public class ValueLine extends View {
    private float scale = 0;
    private float paintWidth = 3;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ValueLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.line));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(paintWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scale <= 0) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        if (h >= w) {
            canvas.drawLine(w / 2, 0, w / 2, h * scale, mPaint);
        } else {
            canvas.drawLine(0, h / 2, w * scale, h / 2, mPaint);
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }
}
