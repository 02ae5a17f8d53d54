/*
 * Build identity constants; versionName is appended to the feedback URL.
 */
package config;

public final class SnailConfig {
    public static final String clusterType = "Snail";
    public static final String versionName = "V84(ebd82972)";
    public static final int versionCode = 84;
}
