// Stand-in for CalendarView (com.haibin.calendarview), not the library: one day cell of a month
// grid, with its marks (schemes).
package com.haibin.calendarview;

import java.util.List;

public class Calendar {
    public static class Scheme {
        private final String scheme;

        public Scheme(String scheme) { this.scheme = scheme; }

        public String getScheme() { return scheme; }
    }

    private final int day;
    private final boolean currentDay, currentMonth;
    private List<Scheme> schemes;

    public Calendar(int day, boolean currentDay, boolean currentMonth) {
        this.day = day;
        this.currentDay = currentDay;
        this.currentMonth = currentMonth;
    }

    public int getDay() { return day; }
    public boolean isCurrentDay() { return currentDay; }
    /** True when the day belongs to the month shown (not a leading or trailing day). */
    public boolean isCurrentMonth() { return currentMonth; }
    /**
     * No setter here, so this is always null; the library's Calendar has setSchemes.
     */
    public List<Scheme> getSchemes() { return schemes; }
}
