/*
 * A full-screen dialog base that inflates a given layout and, by default, shows a blurred capture
 * of a source view behind it. The constructor inflates the layout and sizes the window, onCreate
 * sets the content and background, and dismiss releases BlurBuilder. Subclasses reach their
 * widgets through findViewById or getInflate. Both search the inflated layout, so they work in
 * subclass constructors before onCreate.
 */
package io.seltatra.snail.android_snail.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import io.seltatra.snail.android_snail.Builder.BlurBuilder;
import io.seltatra.snail.android_snail.R;

public class BaseDialog extends Dialog {

    /**
     * Source view for the blurred background; the two-argument constructor passes the activity's
     * decor view.
     */
    private View view;
    private Context context;
    /**
     * Read only in onCreate, so setShowBackground takes effect only if it is called before the
     * dialog is first created.
     */
    private boolean isShowBg = true;
    private View inflate;

    public BaseDialog(Activity activity, int layoutId) {
        this(activity, activity.getWindow().getDecorView(), layoutId);
    }

    public BaseDialog(Activity activity, View view, int layoutId) {
        super(activity, R.style.dialog_base);
        this.context = activity;
        this.view = view;

        setOwnerActivity(activity);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        inflate = getLayoutInflater().inflate(layoutId, null);

        WindowManager.LayoutParams lay = getWindow().getAttributes();
        //窗口的宽和高
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        getWindow().findViewById(android.R.id.content).getTop();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Height is the screen height minus the top of the visible frame; for example, a 1920 px
        // screen with a frame top of 72 px gives 1848 px.
        lay.height = dm.heightPixels - rect.top;
        lay.width = dm.widthPixels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(inflate);
        if (isShowBg) {
            Bitmap blur = BlurBuilder.blur(view, 5);
            Drawable d = new BitmapDrawable(context.getResources(), blur);
            getWindow().getDecorView().setBackground(d);
        } else {
            getWindow().getDecorView().setBackground(null);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after super.dismiss each time this dialog or a subclass that calls super is
        // dismissed.
        BlurBuilder.close();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setWindowAnimations(R.style.DialogNoAnimation);
    }


    @Override
    public View findViewById(int id) {
        return inflate.findViewById(id);
    }

    protected View getInflate() {
        return inflate;
    }

    public BaseDialog setShowBackground(boolean showBackground) {
        isShowBg = showBackground;
        return this;
    }
}
