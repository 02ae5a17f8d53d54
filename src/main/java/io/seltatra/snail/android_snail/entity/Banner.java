package io.seltatra.snail.android_snail.entity;

import android.graphics.drawable.Drawable;

/**
 * One welfare page banner. The second argument is the system message Id; getUrl returns it, and
 * the caller builds the message page address from it.
 */
public class Banner {
    private String title;
    private String url;
    private Drawable image;

    public Banner(String title, String url, Drawable image) {
        this.title = title;
        this.url = url;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public Drawable getImage() {
        return image;
    }
}
