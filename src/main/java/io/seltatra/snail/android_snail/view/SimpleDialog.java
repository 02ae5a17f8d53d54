/*
 * A message dialog built on dialog_simple, with an optional image, title, detail, help text, two
 * buttons, an icon and configurable background taps. Each setter finds its view in the inflated
 * layout through find, makes it visible, fills it and returns this, so calls can be chained. The
 * create method applies the image and texts in one call and skips empty parts. Background-tap
 * handling is off unless one of the setClickBack overloads or the three-argument constructor turns
 * it on.
 */
package io.seltatra.snail.android_snail.view;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.seltatra.snail.android_snail.R;

public class SimpleDialog extends BaseDialog {
    private Activity activity;

    public SimpleDialog(Activity activity) {
        // With no content view given, the activity's decor view is used.
        this(activity, activity.getWindow().getDecorView());
    }

    public SimpleDialog(Activity activity, View content) {
        super(activity, content, R.layout.dialog_simple);
        this.activity = activity;
    }

    public SimpleDialog(Activity activity, View content, View.OnClickListener clickBack) {
        super(activity, content, R.layout.dialog_simple);
        this.activity = activity;
        // Background taps are enabled straight away and go to the given listener instead of
        // dismissing.
        setClickBack(true, clickBack);
    }

    /**
     * An img of 0 means no image. A null or empty title, detail or help leaves that view as the
     * layout has it, and "".equals(null) is false, so a null argument reaches the null check
     * without throwing.
     */
    public SimpleDialog create(int img, String title, String detail, String help) {
        if (img != 0) {
            // Read only the bitmap bounds to size the image at half its pixel dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(activity.getResources(), img, options);
            int outHeight = options.outHeight;
            int outWidth = options.outWidth;
            // Example: a 200x120 px resource gives setImage(img, 100, 60), which setImage treats
            // as dp, so on a density-2 screen it ends up 200x120 px again.
            setImage(img, outWidth / 2, outHeight / 2);
        }
        if (!"".equals(title) && title != null) {
            setTitle(title);
        }
        if (!"".equals(detail) && detail != null) {
            setDetail(detail);
        }
        if (!"".equals(help) && help != null) {
            setHelp(help);
        }
        return this;
    }

    public SimpleDialog setImage(int id, int w, int h) {
        ImageView img = (ImageView) find(R.id.err_img);
        // If either size is 0, the image keeps the layout's own size and only its resource
        // changes.
        if (w != 0 && h != 0) {
            // The sizes are read as dp and turned into pixels for the current screen density, then
            // cast down to int.
            w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, activity.getResources().getDisplayMetrics());
            h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, activity.getResources().getDisplayMetrics());
            img.getLayoutParams().width = w;
            img.getLayoutParams().height = h;
            img.requestLayout();
        }
        if (img != null) {
            img.setVisibility(View.VISIBLE);
            img.setImageResource(id);
        }
        return this;
    }

    public SimpleDialog setTitle(String str) {
        TextView title = (TextView) find(R.id.err_title);
        if (title != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(str);
        }
        return this;
    }

    public SimpleDialog setDetail(String str) {
        TextView detail = (TextView) find(R.id.err_detail);
        if (detail != null) {
            detail.setVisibility(View.VISIBLE);
            detail.setText(str);
        }
        return this;
    }

    public SimpleDialog setHelp(String str) {
        TextView help = (TextView) find(R.id.err_help);
        if (help != null) {
            help.setVisibility(View.VISIBLE);
            help.setText(str);
        }
        return this;
    }

    public SimpleDialog setPositiveButton(String str, View.OnClickListener clickListener) {
        Button yes = (Button) find(R.id.err_yes);
        if (yes != null) {
            yes.setVisibility(View.VISIBLE);
            yes.setText(str);
            // The listener replaces any earlier one and does not dismiss by itself. Callers must
            // dismiss in it if they want the dialog to close.
            yes.setOnClickListener(clickListener);
        }
        return this;
    }

    public SimpleDialog setNegativeButton(String str, View.OnClickListener clickListener) {
        Button no = (Button) find(R.id.err_no);
        if (no != null) {
            no.setVisibility(View.VISIBLE);
            no.setText(str);
            no.setOnClickListener(clickListener);
        }
        return this;
    }

    /**
     * With enabled false nothing changes. With enabled true, background taps go to clickBack, and the
     * empty listener stops taps on the dialog body from reaching the background.
     */
    public SimpleDialog setClickBack(final boolean enabled, View.OnClickListener clickBack) {
        if (enabled) {
            find(R.id.simple_bg).setClickable(true);
            find(R.id.simple_bg).setOnClickListener(clickBack);
            find(R.id.simple_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        return this;
    }

    /**
     * Same as the listener overload, except that a background tap just dismisses the dialog.
     */
    public SimpleDialog setClickBack(final boolean enabled) {
        if (enabled) {
            find(R.id.simple_bg).setClickable(true);
            find(R.id.simple_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            find(R.id.simple_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        return this;
    }

    /**
     * Adds a negative button whose only action is to close the dialog.
     */
    public SimpleDialog setNegativeButton(String str) {
        setNegativeButton(str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return this;
    }

    public SimpleDialog dismissIcon() {
        // INVISIBLE keeps the icon's space in the layout, unlike GONE.
        find(R.id.simple_icon).setVisibility(View.INVISIBLE);
        return this;
    }

    /**
     * Each lookup logs the inflated root and searches only inside the view from getInflate.
     */
    private View find(int id) {
        Log.i("xloger", "getInflate:" + getInflate());
        return getInflate().findViewById(id);
    }

}
