package com.tortaVia;

import android.content.Context;

public class kmgScreen {
    /**
     * Converts dp to pixels for the context's display.
     */
    public static int dpChangepx(Context ctx, int dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
