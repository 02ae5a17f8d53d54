package com.tortaVia;

import java.math.BigDecimal;
import java.util.regex.Pattern;

public class kmgString {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern PHONE = Pattern.compile("^1[3-9][0-9]{9}$");

    /**
     * A byte count in 1024-based units, e.g. "3GB", "512MB", "1.5GB".
     */
    public static String ByteToUnitString(long bytes) {
        String[] p = byteToUnit(bytes);
        return p[0] + p[1];
    }

    /**
     * The number part of ByteToUnitString, e.g. "1.5".
     */
    public static String ByteToUnitString_num(long bytes) {
        return byteToUnit(bytes)[0];
    }

    /**
     * The unit part of ByteToUnitString, e.g. "GB".
     */
    public static String ByteToUnitString_unit(long bytes) {
        return byteToUnit(bytes)[1];
    }

    // The largest unit in which the value, rounded to at most two decimals, stays below 1024.
    private static String[] byteToUnit(long bytes) {
        double v = Math.abs((double) bytes);
        int unit = 0;
        while (unit < UNITS.length - 1 && Math.round(v * 100) >= 1024 * 100) {
            v /= 1024;
            unit++;
        }
        String num = BigDecimal.valueOf(Math.round(v * 100), 2).stripTrailingZeros().toPlainString();
        if (bytes < 0) {
            num = "-" + num;
        }
        return new String[]{num, UNITS[unit]};
    }

    public static boolean Contains(String s, String sub) {
        return s != null && sub != null && s.contains(sub);
    }

    public static String IntToString(int i) {
        return Integer.toString(i);
    }

    public static boolean IsEmailValid(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    /**
     * A mainland China mobile number: 11 digits, starting with 1 and a second digit of 3 to 9.
     */
    public static boolean IsPhoneValid(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    public static boolean IsEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean IsEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isNullOrEmpty(String s) {
        return IsEmpty(s);
    }
}
