// Stand-in for ShareSDK's WechatMoments platform class (not the real SDK, which no registry serves).
// Only the platform's name, which ShareSDK.getPlatform takes.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
