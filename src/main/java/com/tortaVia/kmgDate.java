package com.tortaVia;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class kmgDate {
    public static final String DateFormatDefault = "yyyy-MM-dd HH:mm:ss";
    public static final String DateFormatYMD = "yyyy-MM-dd";

    /**
     * Formats d with a SimpleDateFormat pattern in the local time zone.
     */
    public static String DateFormat(Date d, String format) {
        return new SimpleDateFormat(format, Locale.US).format(d);
    }
}
