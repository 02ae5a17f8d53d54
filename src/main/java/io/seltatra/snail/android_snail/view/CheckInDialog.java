/*
 * Shows a check-in message in a dialog with thumbs-up and thumbs-down buttons; either button logs
 * an analytics event under the same category and closes the dialog. Tapping the background also
 * closes it, while taps on the dialog card are caught by an empty listener.
 */
package io.seltatra.snail.android_snail.view;

import analytic.SnailGoogleAnalytics;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import io.seltatra.snail.android_snail.R;

public class CheckInDialog extends BaseDialog implements View.OnClickListener {
    public CheckInDialog(Activity activity, View view, String content) {
        super(activity, view, R.layout.dialog_check_in);
        getInflate().findViewById(R.id.check_in_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The empty listener makes the card clickable, so taps on it are consumed here instead of
        // reaching views behind it.
        getInflate().findViewById(R.id.check_in_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        getInflate().findViewById(R.id.check_in_good).setOnClickListener(this);
        getInflate().findViewById(R.id.check_in_bad).setOnClickListener(this);
        ((TextView) getInflate().findViewById(R.id.check_in_dialog_tv)).setText(content);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two buttons are ignored.
        switch (v.getId()) {
            case R.id.check_in_good:
                SnailGoogleAnalytics.EventTracker("签到评价", "赞一下按钮");
                dismiss();
                break;
            case R.id.check_in_bad:
                SnailGoogleAnalytics.EventTracker("签到评价", "踩一下按钮");
                dismiss();
                break;
        }
    }
}
