// Stand-in for ShareSDK's ShareSDK entry class (not the real SDK, which no registry serves).
// There is no share service or other app to set up here: initSDK and stopSDK have nothing to do,
// and getPlatform hands out a Platform of the given name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context, String appKey) {
    }

    public static void stopSDK() {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
