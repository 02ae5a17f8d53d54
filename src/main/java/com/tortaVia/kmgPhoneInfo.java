/*
 * Static helpers report device facts: model, brand, release and SDK level from Build, the
 * Bluetooth adapter name, the line-1 number and SIM operator from TelephonyManager, and whether an
 * su binary exists. Both telephony methods fetch the service through kmgContext's application
 * context on each call.
 */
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

        // On a device with no Bluetooth adapter, getDefaultAdapter returns null, so the call on it
        // throws, and the catch returns the default text instead.
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            ret = adapter.getName();
        } catch (NullPointerException e) {
            return ret;
        }
        return ret;
    }

    public static String GetPhoneNumber() {
        TelephonyManager telephonyManager = (TelephonyManager) kmgContext.GetAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getLine1Number();
    }

    public static String GetSimOperatorName() {
        TelephonyManager simCardManager = (TelephonyManager) kmgContext.GetAppContext().getSystemService(Context.TELEPHONY_SERVICE);

        int simState = simCardManager.getSimState();
        // The operator name is read only when the SIM is ready; absent, locked or other states
        // give an empty string.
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
        return findBinary("su");
    }

    private static boolean findBinary(String binaryName) {
        boolean found = false;
        if (!found) {
            String[] places = {"/sbin/", "/system/bin/", "/system/xbin/",
                    "/data/local/xbin/", "/data/local/bin/",
                    "/system/sd/xbin/", "/system/bin/failsafe/",
                    "/data/local/"};
            // The loop stops at the first directory holding the file; for "su" the first probe is
            // /sbin/su. Only existence is checked, not whether the file runs.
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
