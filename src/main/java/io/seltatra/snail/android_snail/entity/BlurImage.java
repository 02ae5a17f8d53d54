/*
 * Holds two bitmaps, tab_bg and overlay, as public fields set once by the constructor.
 */
package io.seltatra.snail.android_snail.entity;

import android.graphics.Bitmap;

public class BlurImage {
    public Bitmap tab_bg;
    public Bitmap overlay;

    public BlurImage(Bitmap tab_bg, Bitmap overlay) {
        this.tab_bg = tab_bg;
        this.overlay = overlay;
    }
}
