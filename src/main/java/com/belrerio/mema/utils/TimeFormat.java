/*
 * Formats one millisecond timestamp for chat screens, following the device's 12- or 24-hour and
 * date settings through android.text.format.DateFormat. getDetailTime reuses getTime's day label
 * and appends the clock.
 */
package com.belrerio.mema.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

/**
 * Chat times: the clock for today, "Yesterday" and so on for recent days, else the date.
 */
public class TimeFormat {
    private final Context context;
    private final long time;

    public TimeFormat(Context context, long time) {
        this.context = context;
        this.time = time;
    }

    /** For a message list, e.g. "14:05", "Yesterday 14:05" or "3/5/2024 14:05". */
    public String getDetailTime() {
        String clock = DateFormat.getTimeFormat(context).format(time);
        // Outside today, getTime's label comes first: yesterday gives the relative day plus the
        // clock, and three weeks ago gives the date plus the clock.
        return DateUtils.isToday(time) ? clock : getTime() + " " + clock;
    }

    /** For a session list, e.g. "14:05", "Yesterday" or "3/5/2024". */
    public String getTime() {
        long now = System.currentTimeMillis();
        if (DateUtils.isToday(time)) {
            return DateFormat.getTimeFormat(context).format(time);
        }
        // A time under seven days old that is not today gets a day-resolution relative string such
        // as "Yesterday" or "3 days ago". A future time also passes this test, because the
        // difference is negative.
        if (now - time < DateUtils.WEEK_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.DAY_IN_MILLIS).toString();
        }
        return DateFormat.getDateFormat(context).format(time);
    }
}
