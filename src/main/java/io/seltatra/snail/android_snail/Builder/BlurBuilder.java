package io.seltatra.snail.android_snail.Builder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Frosted-glass backgrounds. snapShotWithoutStatusBar keeps a small copy of an activity's window;
 * blur returns a blurred copy of that snapshot (or of the given view when there is none). close
 * drops the snapshot. Main thread only.
 */
public class BlurBuilder {
    /**
     * Snapshots are drawn at this fraction of the real size; the blur is cheaper and the
     * stretched result is smoother.
     */
    private static final float BITMAP_SCALE = 0.25f;

    /** Laid over the blur, so white text on the frosted glass stays readable over a light screen. */
    private static final int FROST_TINT = 0x99000000;

    private static Bitmap snapShot;

    /**
     * Draws the activity's decor view, minus the status bar at its top, into the kept snapshot.
     * A window that has not been laid out yet leaves no snapshot.
     */
    public static void snapShotWithoutStatusBar(Activity activity) {
        close();
        View decor = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = Math.max(frame.top, 0);
        snapShot = drawScaled(decor, statusBarHeight);
    }

    /**
     * A new blurred bitmap of the snapshot, or of v itself when no snapshot is kept, darkened by
     * FROST_TINT. Null when there is nothing to draw (v not laid out yet); BitmapDrawable then
     * draws nothing. The result belongs to the caller and close() does not touch it.
     */
    public static Bitmap blur(View v, int radius) {
        Bitmap source = snapShot;
        boolean own = false;
        if (source == null || source.isRecycled()) {
            source = drawScaled(v, 0);
            own = true;
        }
        if (source == null) {
            return null;
        }

        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        if (own) {
            source.recycle();
        }

        // Three box passes come close to a gaussian blur.
        for (int i = 0; i < 3; i++) {
            boxBlur(pixels, width, height, radius);
        }
        Bitmap frosted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frosted.setPixels(pixels, 0, width, 0, 0, width, height);
        new Canvas(frosted).drawColor(FROST_TINT);
        return frosted;
    }

    /**
     * Releases the kept snapshot. Calling it again does nothing.
     */
    public static void close() {
        if (snapShot != null) {
            snapShot.recycle();
            snapShot = null;
        }
    }

    private static Bitmap drawScaled(View v, int cutTop) {
        if (v == null) {
            return null;
        }
        int width = Math.round(v.getWidth() * BITMAP_SCALE);
        int height = Math.round((v.getHeight() - cutTop) * BITMAP_SCALE);
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(BITMAP_SCALE, BITMAP_SCALE);
        canvas.translate(0, -cutTop);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * One horizontal and one vertical pass of a box blur over ARGB pixels, in place. Each output
     * pixel is the mean of the 2 * radius + 1 pixels around it, edges repeating the border pixel.
     */
    private static void boxBlur(int[] pixels, int width, int height, int radius) {
        if (radius < 1) {
            return;
        }
        int[] line = new int[Math.max(width, height)];
        for (int y = 0; y < height; y++) {
            blurLine(pixels, y * width, 1, width, radius, line);
        }
        for (int x = 0; x < width; x++) {
            blurLine(pixels, x, width, height, radius, line);
        }
    }

    /**
     * Blurs the n pixels at start, start + step, ... using a running sum per channel.
     */
    private static void blurLine(int[] pixels, int start, int step, int n, int radius, int[] line) {
        for (int i = 0; i < n; i++) {
            line[i] = pixels[start + i * step];
        }
        int window = 2 * radius + 1;
        int a = 0, r = 0, g = 0, b = 0;
        for (int k = -radius; k <= radius; k++) {
            int c = line[clamp(k, n)];
            a += c >>> 24;
            r += (c >> 16) & 0xff;
            g += (c >> 8) & 0xff;
            b += c & 0xff;
        }
        for (int i = 0; i < n; i++) {
            pixels[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
            int out = line[clamp(i - radius, n)];
            int in = line[clamp(i + radius + 1, n)];
            a += (in >>> 24) - (out >>> 24);
            r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
    }

    private static int clamp(int i, int n) {
        return i < 0 ? 0 : (i >= n ? n - 1 : i);
    }
}
