// Stand-in for ShareSDK's SinaWeibo platform class (not the real SDK, which no registry serves).
// Only the platform's name, which ShareSDK.getPlatform takes.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
