/*
 * Builds the absolute URLs of the app's web pages. Each joins a base address with a query. The
 * base is either a Config web-view address or a literal scheme plus Config.GetApiServer(). The
 * query's n parameter names the page, a platform tag follows, and account pages add user
 * credentials from SnailInit.
 */
package config;

import io.seltatra.snail.android_snail.SnailInit;

public class UrlConfig {
    /**
     * 福利页面
     */
    public static String GetWelfareUrl() {
        return Config.GetClientWebViewSchemeAndAddr() + "/?n=fastCat.fcFrontSnail.NewFront.NewFront.MobileWelfarePage&Platform=Android";
    }

    public static String GetTransferStoreUrl() {
        // Id and Sk are read from SnailInit.GetFrontUserInfo() once each and placed in the query
        // as they stand.
        return "https://" + Config.GetApiServer()
                + "/cms/?n=fastCat.fcFrontSnail.NewFront.NewFront.MobileDataTransferStorePage&userId="
                + SnailInit.GetFrontUserInfo().Id
                + "&Sk="
                + SnailInit.GetFrontUserInfo().Sk
                + "&Platform=Android";
    }

    /**
     * 意见反馈
     */
    public static String GetFeedbackUrl() {
        // The version name, such as V84(ebd82972), comes right after Version=. The user id string
        // is appended with no separator added here.
        return Config.GetClientAesTunWebViewAddr() +
                "/?n=fastCat.fcFrontSnail.NewFront.NewFront.MobileOpinionFeedbackPage&platform=Android&Version=" + SnailConfig.versionName + SnailInit.UserIdSkString();
    }

    //在线客服
    public static String GetTalkOnlineUrl() {
        return "http://" + Config.GetApiServer() +
                "/h?n="
                + "frontFeedbackOneUserPage"
                + "&platform=" + "Android"
                + SnailInit.SystemBtnUserIdSkString();
    }

    //问题求助
    public static String GetQuestionUrl() {
        return Config.GetClientAesTunWebViewAddr() +
                "/?n=" +
                "fastCat.fcFrontSnail.NewFront.NewFront.MobileProblemPage" +
                "&platform=" + "Android";
    }

    /**
     * 邀请码页面
     */
    public static String GetInviteCodeUrl() {
        return Config.GetClientAesTunWebViewAddr() +
                "/?n=fastCat.fcFrontSnail.NewFront.NewFront.MobilePromoCodePage&platform=Android";
    }

    /**
     * 图片上传地址
     */
    public static String GetImageUploadUrl() {
        // Uses the API server directly with the http scheme, not a Config web-view address.
        return "http://" + Config.GetApiServer() + "/cms/?n=FastCms.Ueditor.UeditorInterface&action=uploadimage";
    }

    public static String GetCheckInLogUrl() {
        // Uses the same page naming as the others, but with SystemBtnUserIdSkString appended, as
        // for the online chat URL.
        return "http://" + Config.GetApiServer() + "/cms/?n=fastCat.fcFrontSnail.NewFront.NewFront.FrontCheckInLogPage" + "&platform=" + "Android" + SnailInit.SystemBtnUserIdSkString();
    }

    /**
     * 用户详情
     */
    public static String GetUserDetailUrl() {
        return Config.GetClientWebViewSchemeAndAddr()
                + "/?n=fastCat.fcFrontSnail.NewFront.NewFront.MobileAccountPage&Platform=Android"
                + SnailInit.UserIdSkString();
    }
}
