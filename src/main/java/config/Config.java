package config;

import snail.SnailAarMain.SnailAar.SnailAar;

public class Config {
    /**
     * Screen width in px divided by the 360 px design width; written by the splash screen.
     */
    public static float scale = 1;

    /**
     * Directory under external storage that the update service downloads into.
     */
    public static String downLoadDir = "Snail";

    /**
     * API server as host[:port], without a scheme. Empty until the Go side's HviDns cache knows it.
     */
    public static String GetApiServer() {
        String ret = SnailAar.HviDnsLookupPartKeyFromCache("ApiServer");
        if (ret == null) {
            return "";
        }
        return ret;
    }

    public static int GetApiVersion() {
        return SnailConfig.versionCode;
    }

    /**
     * With the scheme; the web pages are served by the API server.
     */
    public static String GetClientAesTunWebViewAddr() {
        return "http://" + GetApiServer();
    }

    public static String GetClientWebViewSchemeAndAddr() {
        return GetClientAesTunWebViewAddr();
    }

    public static String GetShareSDKAppKey() {
        return "YOUR_SHARESDK_APP_KEY";
    }
}
