/*
 * Exposes the custom push-message permission name from the app manifest as a string constant.
 */
package io.seltatra.snail.android_snail;

/**
 * 定义了AndroidManifest.xml中的permission的常量代号
 */
public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="io.seltatra.snail.android_snails.permission.JPUSH_MESSAGE";
    }
}
