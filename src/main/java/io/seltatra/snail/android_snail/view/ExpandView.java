/*
 * A collapsible question-and-answer row. It inflates its own layout, fills the title and content
 * from XML attributes, and shows or hides the expand area with a rotating arrow when the wrapper
 * row is tapped. The open or closed state lives only inside the click listener.
 */
package io.seltatra.snail.android_snail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.seltatra.snail.android_snail.R;

public class ExpandView extends LinearLayout {

    protected ImageView rotateIv;
    protected TextView titleTv;
    protected TextView contentTv;
    protected String title;
    protected String content;
    protected LinearLayout wrapperLl;
    protected LinearLayout expandLl;

    /**
     * Only the XML constructor exists, so the view is built from a layout with attributes.
     * Inflating with attachToRoot true makes the layout's views children of this LinearLayout
     * before initWithAttrs looks them up.
     */
    public ExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.expand_view, this, true);
        initWithAttrs(context, attrs);
    }

    private void initWithAttrs(Context context, AttributeSet attrs) {
        TypedArray res = getContext().obtainStyledAttributes(attrs, R.styleable.MoreTextStyle);
        // An attribute that is not set yields null.
        title = res.getString(R.styleable.MoreTextStyle_question);
        content = res.getString(R.styleable.MoreTextStyle_reply);
        // recycle releases the TypedArray, so both strings must be read before it.
        res.recycle();
        titleTv = (TextView) findViewById(R.id.question_title_tv);
        contentTv = (TextView) findViewById(R.id.question_content_tv);
        titleTv.setText(title);
        contentTv.setText(content);

        wrapperLl = (LinearLayout) findViewById(R.id.question_wrapper_ll);
        expandLl = (LinearLayout) findViewById(R.id.expand_area_ll);
        rotateIv = (ImageView) findViewById(R.id.rotate_arrow_iv);

        wrapperLl.setOnClickListener(new OnClickListener() {
            // Starts false whatever the expand area's initial visibility is, so the first tap
            // always expands.
            boolean isExpand = false;

            @Override
            public void onClick(View v) {
                this.isExpand = !this.isExpand;
                // Stops any rotation still running so the new one begins from its fixed start
                // angle. setFillAfter keeps the arrow at the end angle, because a view animation
                // does not change the view's own rotation.
                rotateIv.clearAnimation();
                int duration = 350;
                if (this.isExpand) {
                    RotateAnimation anim = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(duration);
                    anim.setFillAfter(true);
                    rotateIv.startAnimation(anim);
                    expandLl.setVisibility(VISIBLE);
                } else {
                    RotateAnimation anim = new RotateAnimation(90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(duration);
                    anim.setFillAfter(true);
                    rotateIv.startAnimation(anim);
                    expandLl.setVisibility(GONE);
                }
            }
        });
    }
}
