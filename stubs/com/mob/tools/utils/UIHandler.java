// Stand-in for MobTools' UIHandler (ShareSDK's helper library; not the real one, which no registry serves).
// Delivers the message to the callback on the main thread, through a Handler on the main Looper.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {
    public static boolean sendMessage(Message msg, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
    }
}
