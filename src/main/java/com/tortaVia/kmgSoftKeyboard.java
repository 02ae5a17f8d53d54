/*
 * Hides an activity's soft keyboard, either at once or whenever a given view is touched.
 */
package com.tortaVia;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class kmgSoftKeyboard {
    /**
     * A touch on root hides the soft keyboard; the touch itself still goes to root as usual.
     */
    public static void ClickHideKeyBoard(final Activity a, View root) {
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first event of a gesture hides the keyboard, not every move event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard(a);
                }
                // Returning false leaves the touch unconsumed, so the view still handles it.
                return false;
            }
        });
    }

    public static void hideKeyboard(Activity a) {
        View v = a.getCurrentFocus();
        if (v == null) {
            // With no focused view, the decor view supplies the window token that
            // hideSoftInputFromWindow needs.
            v = a.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
