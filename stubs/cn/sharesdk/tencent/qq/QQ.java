// Stand-in for ShareSDK's QQ platform class (not the real SDK, which no registry serves).
// Only the platform's name, which ShareSDK.getPlatform takes.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
