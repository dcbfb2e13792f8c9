/*
 * Converts between calendar days and yyyyMMdd integers in the device's default time zone.
 * Locale.US keeps the digits ASCII, so Integer.parseInt always accepts the formatted text.
 */
package com.xiaomi.onetrack.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Days as yyyyMMdd numbers in local time, such as 20261215.
 */
public class DateUtil {
    private static final String DAY_PATTERN = "yyyyMMdd";

    /**
     * The int day, widened to long.
     */
    public static long getCurrentDate() {
        return getDateBefore(0);
    }

    /**
     * The day that lies days before today.
     */
    public static int getDateBefore(int days) {
        Calendar calendar = Calendar.getInstance();
        // A negative count moves forward. Adding to DAY_OF_MONTH rolls over month and year, so one
        // day before 20260101 gives 20251231.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return Integer.parseInt(new SimpleDateFormat(DAY_PATTERN, Locale.US).format(calendar.getTime()));
    }

    /**
     * The start of the yyyyMMdd day in ms, or -1 when date is empty or no such day.
     */
    public static long parseDate(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN, Locale.US);
            // Strict parsing, so 20260230 fails and gives -1 instead of rolling into March.
            format.setLenient(false);
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
