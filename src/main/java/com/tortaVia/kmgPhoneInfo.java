package com.tortaVia;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.File;

public class kmgPhoneInfo {
    public static String GetPhoneModel() {
        return android.os.Build.MODEL;
    }

    public static String GetPhoneBrand() {
        return android.os.Build.BRAND;
    }

    public static String GetUserPhoneName() {
        String ret = "Unknown UserPhoneName";

        try {
            BluetoothAdapter dApater = BluetoothAdapter.getDefaultAdapter();
            ret = dApater.getName();
        } catch (NullPointerException e) {
            return ret;
        }
        return ret;
    }

    public static String GetPhoneNumber() {
        TelephonyManager t_mgr = (TelephonyManager) kmgContext.GetAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        String ret = t_mgr.getLine1Number();
        return ret;
    }

    public static String GetSimOperatorName() {
        TelephonyManager simCardManager = (TelephonyManager) kmgContext.GetAppContext().getSystemService(Context.TELEPHONY_SERVICE);

        int simState = simCardManager.getSimState();
        if (simState == TelephonyManager.SIM_STATE_READY) {
            return simCardManager.getSimOperatorName();

        }
        return "";

    }

    public static String GetSDKVersion() {
        return android.os.Build.VERSION.SDK;
    }

    public static String GetSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }


    public static boolean IsRooted() {
        // rooted if an "su" binary is present in a known location
        boolean root = findBinary("su");
        return root;
    }

    private static boolean findBinary(String binaryName) {
        boolean found = false;
        if (!found) {
            String[] places = {"/sbin/", "/system/bin/", "/system/xbin/",
                    "/data/local/xbin/", "/data/local/bin/",
                    "/system/sd/xbin/", "/system/bin/failsafe/",
                    "/data/local/"};
            for (String where : places) {
                if (new File(where + binaryName).exists()) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }
}
