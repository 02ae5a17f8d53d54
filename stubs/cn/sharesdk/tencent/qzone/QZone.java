// Stand-in for ShareSDK's QZone platform class (not the real SDK, which no registry serves).
// Only the platform's name, which ShareSDK.getPlatform takes.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
