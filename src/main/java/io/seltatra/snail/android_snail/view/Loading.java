/*
 * A dialog that cannot be cancelled, showing a spinner next to loading text, laid out in code
 * rather than from a layout resource.
 */
package io.seltatra.snail.android_snail.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Spinner with the text "加载中...". Views are built in onCreate, on the main thread.
 */
public class Loading extends Dialog {

    public Loading(Activity activity) {
        super(activity);
        // Window features must be requested before any content is set; setContentView runs later,
        // in onCreate, so this order is valid.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and taps outside leave it showing, so its owner has to call dismiss.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // These paddings are raw pixels, not dp.
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(getContext()));
        TextView text = new TextView(getContext());
        text.setText("加载中...");
        text.setPadding(30, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }
}
