package config;

import io.seltatra.snail.android_snail.SnailInit;

public class UrlConfig {
    /**
     * 福利页面
     */
    public static String GetWelfareUrl() {
        String ret = Config.GetClientWebViewSchemeAndAddr() + "/?n=fastCat.fcFrontSnail.NewFront.NewFront.MobileWelfarePage&Platform=Android";
        return ret;
    }

    public static String GetTransferStoreUrl() {
        String ret = "https://" + Config.GetApiServer()
                + "/cms/?n=fastCat.fcFrontSnail.NewFront.NewFront.MobileDataTransferStorePage&userId="
                + SnailInit.GetFrontUserInfo().Id
                + "&Sk="
                + SnailInit.GetFrontUserInfo().Sk
                + "&Platform=Android";
        return ret;
    }

    /**
     * 意见反馈
     */
    public static String GetFeedbackUrl() {
        String ret = Config.GetClientAesTunWebViewAddr() +
                "/?n=fastCat.fcFrontSnail.NewFront.NewFront.MobileOpinionFeedbackPage&platform=Android&Version=V84(ebd82972)" + SnailInit.UserIdSkString();
        return ret;
    }

    //在线客服
    public static String GetTalkOnlineUrl() {
        String ret = "http://" + Config.GetApiServer() +
                "/h?n="
                + "frontFeedbackOneUserPage"
                + "&platform=" + "Android"
                + SnailInit.SystemBtnUserIdSkString();
        return ret;
    }

    //问题求助
    public static String GetQuestionUrl() {
        String ret = Config.GetClientAesTunWebViewAddr() +
                "/?n=" +
                "fastCat.fcFrontSnail.NewFront.NewFront.MobileProblemPage" +
                "&platform=" + "Android";
        return ret;
    }

    /**
     * 邀请码页面
     */
    public static String GetInviteCodeUrl() {
        String ret = Config.GetClientAesTunWebViewAddr() +
                "/?n=fastCat.fcFrontSnail.NewFront.NewFront.MobilePromoCodePage&platform=Android";
        return ret;
    }

    /**
     * 图片上传地址
     */
    public static String GetImageUploadUrl() {
        return "http://" + Config.GetApiServer() + "/cms/?n=FastCms.Ueditor.UeditorInterface&action=uploadimage";
    }

    public static String GetCheckInLogUrl() {
        String url = "http://" + Config.GetApiServer() + "/cms/?n=fastCat.fcFrontSnail.NewFront.NewFront.FrontCheckInLogPage" + "&platform=" + "Android" + SnailInit.SystemBtnUserIdSkString();
        return url;
    }

    /**
     * 用户详情
     */
    public static String GetUserDetailUrl() {
        String ret = Config.GetClientWebViewSchemeAndAddr()
                + "/?n=fastCat.fcFrontSnail.NewFront.NewFront.MobileAccountPage&Platform=Android"
                + SnailInit.UserIdSkString();
        return ret;
    }
}
