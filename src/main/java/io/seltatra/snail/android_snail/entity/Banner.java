package io.seltatra.snail.android_snail.entity;

import android.graphics.drawable.Drawable;

/**
 * One welfare page banner. The second argument is the system message Id.
 */
public class Banner {
    private String title;
    private String messageId;
    private Drawable image;

    public Banner(String title, String messageId, Drawable image) {
        this.title = title;
        this.messageId = messageId;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getMessageId() {
        return messageId;
    }

    public Drawable getImage() {
        return image;
    }
}
