/*
 * Draws normal TextView content tilted about the view's centre, while measuring and layout stay
 * unrotated.
 */
package io.seltatra.snail.android_snail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose content is drawn turned by DEGREES around the view's centre.
 */
public class RotateTextView extends TextView {
    private static final float DEGREES = -15;

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the rotation from affecting anything drawn on the canvas after
        // this view.
        canvas.save();
        canvas.rotate(DEGREES, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
