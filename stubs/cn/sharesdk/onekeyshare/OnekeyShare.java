// Stand-in for ShareSDK's OnekeyShare share menu (not the real module, which no registry serves).
// There is no menu and no other app to share to here, so the content set goes nowhere: show() picks
// the first platform that is not hidden and shares to it, and the callback hears the outcome from
// Platform.share.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashSet;
import java.util.Set;

public class OnekeyShare {
    private static final String[] PLATFORMS = {QZone.NAME, QQ.NAME, WechatMoments.NAME, SinaWeibo.NAME};

    private final Set<String> hidden = new HashSet<String>();
    private PlatformActionListener callback;

    // Single sign-on would go through another app; there is none here.
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void addHiddenPlatform(String name) {
        hidden.add(name);
    }

    public void show(Context context) {
        for (String name : PLATFORMS) {
            if (hidden.contains(name)) {
                continue;
            }
            Platform platform = ShareSDK.getPlatform(name);
            platform.setPlatformActionListener(callback);
            platform.share(new Platform.ShareParams());
            return;
        }
    }
}
