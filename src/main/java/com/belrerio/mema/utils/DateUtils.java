/*
 * Converts between Date, millisecond counts and formatted text, and reports age, zone offsets and
 * relative time. Every formatting call builds a new SimpleDateFormat in the default locale and
 * zone, so patterns such as format24 give local wall-clock time. No formatter is shared between
 * threads.
 */
package com.belrerio.mema.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static final String format24 = "yyyy-MM-dd HH:mm:ss";
    public static final String format24_1 = "yyyy-MM-dd HH:mm";
    public static final String format24_2 = "yyyy.MM.dd";

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static Date stringToDate(String text, String pattern) throws ParseException {
        // parse throws ParseException when the start of text does not match the pattern. Any text
        // after the match is ignored.
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
    }

    public static long stringToLong(String text, String pattern) throws ParseException {
        return stringToDate(text, pattern).getTime();
    }

    public static long dateToLong(Date date) {
        return date.getTime();
    }

    /** Milliseconds as text; declared to throw ParseException, which its callers handle. */
    public static String longToString(long time, String pattern) throws ParseException {
        return dateToString(new Date(time), pattern);
    }

    /** Milliseconds as text. */
    public static String longToString1(long time, String pattern) {
        return dateToString(new Date(time), pattern);
    }

    /** Today's date as yyyyMMdd. */
    public static String getCurDay() {
        return dateToString(new Date(), "yyyyMMdd");
    }

    /** Seconds since the epoch. */
    public static String getCurSec() {
        // Integer division drops the milliseconds, so 1999 ms gives 1.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Whole years from date until today. */
    public static int getAge(Date date) {
        Calendar from = Calendar.getInstance();
        from.setTime(date);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - from.get(Calendar.YEAR);
        // Because && binds tighter than ||, this reads: an earlier month, or the same month with
        // an earlier day. Born on day 20 and checked on day 10 of the same month, the year
        // difference drops by one.
        if (now.get(Calendar.MONTH) < from.get(Calendar.MONTH) || now.get(Calendar.MONTH) == from.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    /** Standard offset of the default zone from UTC, in seconds. */
    public static int getTimeZone() {
        // The raw offset ignores daylight saving; UTC+8, for example, gives 28800.
        return TimeZone.getDefault().getRawOffset() / 1000;
    }

    /** Offset of the default zone from UTC now (daylight saving included), in seconds. */
    public static int getCurrentTimeZone() {
        // Counts any daylight saving in effect now, so in summer it can exceed getTimeZone by
        // 3600.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    /** How long ago time (ms) was, e.g. "5 minutes ago" or "Yesterday", in the app language. */
    public static String convertTo(long time, Context context) {
        // The MINUTE_IN_MILLIS resolution means no unit smaller than minutes is shown, and future
        // times read as "in …".
        return android.text.format.DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
