/*
 * Publishes the current user's share content to a ShareSDK platform chosen by name and reports the
 * outcome to the listener given at construction. ShareTo initialises the SDK, fills one
 * ShareParams from the front user info, adjusts it for QQ, QZone and Sina Weibo, then hands it to
 * the platform. getInviteCode reads the invite code from the same user info.
 */
package io.seltatra.snail.android_snail.tool;

import Rpc.Rpc_2;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.tortaVia.kmgLog;

import config.Config;

import io.seltatra.snail.android_snail.SnailInit;

public class Share {
    private PlatformActionListener listener;
    private Context context;

    public Share(Context context, PlatformActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * platform is compared with the ShareSDK platform NAME constants. The SDK is initialised on
     * every call, before any parameters are built.
     */
    public void ShareTo(String platform) {
        // 初始化 sdk
        ShareSDK.initSDK(context, Config.GetShareSDKAppKey());

        Platform.ShareParams sp = new Platform.ShareParams();
        // Text, title, image and link all come from this one object, so the share reflects the
        // user info at call time.
        Rpc_2.FrontUserInfo info = SnailInit.GetFrontUserInfo();
        sp.setShareType(4);
        sp.setText(info.ShareContent);//文本
        sp.setTitle(info.ShareTitle);//标题

        // 添加网页链接
        //qq空间和qq
        if (platform.equals(QZone.NAME) || platform.equals(QQ.NAME)) {
            sp.setTitleUrl(info.ShareURL);
        }

        //微博
        if (platform.equals(SinaWeibo.NAME)) {
            // For Weibo, the text set above is replaced by a fixed promotional message with the
            // share URL embedded in it.
            sp.setText("#示例应用# 专线品质，秒开加速，解决海内外游戏延迟、卡顿、连不上服务器等问题，快到飞起！填写我的优惠码，获取加速体验卡，免费兑换加速时长: " + info.ShareURL + " @示例应用");
        }
        //添加网络图片
        sp.setImageUrl(info.ShareImageURL);
        //网页的链接
        sp.setUrl(info.ShareURL);

        // 执行操作
        Platform plat = ShareSDK.getPlatform(platform);

        // The listener is set before share so it is in place when the platform reports its result.
        plat.setPlatformActionListener(listener);
        plat.share(sp);
        kmgLog.e("SHARE", sp);
        kmgLog.e("SHARE", "---------------------------------------------------------------------------------------------------------------------------------------");
    }

    public static String getInviteCode(){
        return SnailInit.GetFrontUserInfo().GeneratedInviteCode;
    }
}
