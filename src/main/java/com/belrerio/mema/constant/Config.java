/*
 * Holds shared date patterns in SimpleDateFormat letter syntax, where MM is month, mm minute and
 * HH a 24-hour hour. It also holds two mutable static unit choices that any code can read or
 * change at run time. Both unit fields start as metric.
 */
package com.belrerio.mema.constant;

/**
 * Date patterns and app-wide settings.
 */
public class Config {
    /** 年-月-日 */
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd";
    /** Year only, as sent for the yearly statistics. */
    public static final String DEFAULT_PATTERN_YEAR = "yyyy";
    /** Used for file names, e.g. 20240105083000.fit. */
    public static final String DEFAULT_PATTERN_COMPLETE_2 = "yyyyMMddHHmmss";
    /** Record time in the local zone; also what the team date pickers write and read back. */
    public static final String TIME_PATTERN_1 = "yyyy-MM-dd HH:mm";
    /** Record time formatted in UTC (zeroTimeToString). */
    public static final String TIME_PATTERN_2 = "yyyy-MM-dd HH:mm";
    /**
     * This pattern gives a slash-separated year, month and day followed by 24-hour hours and
     * minutes.
     */
    public static final String TIME_RECORD = "yyyy/MM/dd HH:mm";
    /** Day key, compared with the server's motionDate (e.g. 20240105). */
    public static final String TIME_TOTAL_RECORD = "yyyyMMdd";
    /** Two-digit month, parsed as an int by the year chart. */
    public static final String TIME_RECORD_CHART_YEAR = "MM";

    /** Language code of Chinese as AppUtils.getLanguageLocal gives it. */
    public static final String CHINESE = "zh";

    /** Unit.METRIC.value or Unit.IMPERIAL.value. */
    public static int unit = Unit.METRIC.value;
    /** UnitTemperature.METRIC.value or UnitTemperature.IMPERIAL.value. */
    public static int unitTemperature = UnitTemperature.METRIC.value;
}
