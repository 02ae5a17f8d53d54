package com.tortaVia;

import java.util.Calendar;
import java.util.Date;

public class kmgTime {
    public static Date Now() {
        return new Date();
    }

    /**
     * Seconds elapsed since d; a null d counts as infinitely long ago (Long.MAX_VALUE).
     */
    public static long SinceSecond(Date d) {
        if (d == null) {
            return Long.MAX_VALUE;
        }
        return (System.currentTimeMillis() - d.getTime()) / 1000;
    }

    /**
     * Whether a and b fall on the same calendar day in the local time zone.
     */
    public static boolean IsSameDay(Date a, Date b) {
        if (a == null || b == null) {
            return false;
        }
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
