/*
 * Turns stored measurements into display numbers and strings, and turns display input back into
 * stored units. Each call rereads the user's unit and temperature settings through metric() and
 * celsius(), so a change of setting applies at once. The private toDisplay helpers do the
 * arithmetic; the public methods round, truncate or format the result, and many wrap value and
 * unit label in a UnitBean. Methods named with 2m, ToM, 2Data, Reverse or save go the other way.
 */
package com.belrerio.mema.utils;

import com.belrerio.mema.MyApplication;
import com.belrerio.mema.R;
import com.belrerio.mema.constant.Unit;
import com.belrerio.mema.constant.UnitTemperature;
import com.belrerio.mema.network.bean.UnitBean;

import java.util.Locale;

/**
 * Converts stored values to the user's unit setting (UserInfoHelper: metric or imperial, Celsius
 * or Fahrenheit) and back. Stored units: distance m, altitude m, speed km/h (speed samples and
 * device speeds in 0.1 km/h), time s, temperature °C, wheel mm, height cm, weight kg.
 * Value strings always use a dot as decimal separator so callers can parse them back.
 */
public class UnitConversionUtil {

    private static final double M_PER_MILE = 1609.344;
    private static final double FT_PER_M = 3.28084;
    private static final double KM_PER_MILE = 1.609344;

    private static boolean metric() {
        return UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value;
    }

    private static boolean celsius() {
        return UserInfoHelper.getInstance().getUnitTemperature() == UnitTemperature.METRIC.value;
    }

    private static String str(int res) {
        return MyApplication.getInstance().getString(res);
    }

    private static String fmt(String pattern, double v) {
        return String.format(Locale.US, pattern, v);
    }

    /** Metres to km or miles. */
    private static double toDisplayDistance(double m) {
        // Example: 5000 m gives 5.0 km, or 5000 / 1609.344 ≈ 3.107 miles.
        return metric() ? m / 1000d : m / M_PER_MILE;
    }

    private static double toDisplayAltitude(double m) {
        return metric() ? m : m * FT_PER_M;
    }

    private static double toDisplaySpeed(double kmh) {
        return metric() ? kmh : kmh / KM_PER_MILE;
    }

    private static double toDisplayTemp(double c) {
        // Example: 20 °C gives 20 × 9 / 5 + 32 = 68 °F.
        return celsius() ? c : c * 9d / 5d + 32d;
    }

    public static String getUnit() {
        return str(metric() ? R.string.unit_km : R.string.unit_mile);
    }

    public static String getAltitudeUnit() {
        return str(metric() ? R.string.unit_m : R.string.unit_feet);
    }

    public static String getSpeedUnit() {
        return str(metric() ? R.string.unit_kmh : R.string.unit_mph);
    }

    public static String getTempUnit() {
        return str(celsius() ? R.string.unit_c : R.string.unit_f);
    }

    public static String getWheelUnit() {
        return str(metric() ? R.string.unit_mm : R.string.unit_inch);
    }

    /** Metres, two decimals. */
    public static UnitBean distanceSetting(double m) {
        return new UnitBean(fmt("%.2f", toDisplayDistance(m)), getUnit());
    }

    /** Metres, whole units. */
    public static UnitBean distanceSetting111(int m) {
        // The long cast truncates, so 1999 m shows "1" km where distance2Int would give 2.
        return new UnitBean(String.valueOf((long) toDisplayDistance(m)), getUnit());
    }

    /** Metres, one decimal. */
    public static UnitBean rankDistanceSetting(double m) {
        return new UnitBean(fmt("%.1f", toDisplayDistance(m)), getUnit());
    }

    /** Metres to the display unit, two decimals. */
    public static double distanceConvert(double m) {
        // Rounds to two decimals as a number: 1234 m → 1.234 km → 123.4 → 123 → 1.23.
        return Math.round(toDisplayDistance(m) * 100) / 100d;
    }

    /** Metres to the display unit, one decimal. */
    public static double formatDistance(double m) {
        return Math.round(toDisplayDistance(m) * 10) / 10d;
    }

    /** Metres to whole km or miles. */
    public static int distance2Int(double m) {
        return (int) Math.round(toDisplayDistance(m));
    }

    /** Whole km or miles back to metres. */
    public static int distance2m(double value) {
        // Example: 3 miles → 4828.032 → 4828 m.
        return (int) Math.round(metric() ? value * 1000d : value * M_PER_MILE);
    }

    /** Metres, rounded to whole m or ft. */
    public static UnitBean altitudeSetting(double m) {
        // Math.round on a double yields a long, so the text has no decimal part: 100 m in imperial
        // shows "328" ft (328.084).
        return new UnitBean(String.valueOf(Math.round(toDisplayAltitude(m))), getAltitudeUnit());
    }

    /** Metres, truncated to whole m or ft. */
    public static UnitBean altitudeSetting1(double m) {
        return new UnitBean(String.valueOf((long) toDisplayAltitude(m)), getAltitudeUnit());
    }

    public static float altitudeData(double m) {
        return (float) toDisplayAltitude(m);
    }

    /** Whole m or ft back to metres. */
    public static int altitude2Int(double value) {
        // Example: 1000 ft → 1000 / 3.28084 ≈ 304.8 → 305 m.
        return (int) Math.round(metric() ? value : value / FT_PER_M);
    }

    /**
     * Gives exactly the same result as altitude2Int.
     */
    public static int altitudeToM(double value) {
        return altitude2Int(value);
    }

    /** km/h, one decimal. */
    public static UnitBean speedSetting(double kmh) {
        return new UnitBean(fmt("%.1f", toDisplaySpeed(kmh)), getSpeedUnit());
    }

    /** Whole km/h to whole display units. */
    public static UnitBean speedSetting1(int kmh) {
        // Example in imperial: 30 km/h → 18.64 → "19" mph.
        return new UnitBean(String.valueOf(Math.round(toDisplaySpeed(kmh))), getSpeedUnit());
    }

    public static double speedSetting2(double kmh) {
        return toDisplaySpeed(kmh);
    }

    /** Whole display units back to whole km/h. */
    public static UnitBean speedSettingReverse(int value) {
        // The result is always labelled km/h, whatever the setting: 12 mph → 19.31 → "19" km/h.
        long kmh = Math.round(metric() ? value : value * KM_PER_MILE);
        return new UnitBean(String.valueOf(kmh), str(R.string.unit_kmh));
    }

    /** 0.1 km/h to the display unit. */
    public static float speedData(double dKmh) {
        // Divides by 10 first: 255 → 25.5 km/h, or about 15.8 mph.
        return (float) toDisplaySpeed(dKmh / 10d);
    }

    /** 0.1 km/h to whole display units. */
    public static int speed2Int(double dKmh) {
        return (int) Math.round(toDisplaySpeed(dKmh / 10d));
    }

    /** Whole display units back to 0.1 km/h. */
    public static int speed2Data(double value) {
        // Example: 15 mph → 24.14 km/h → 241.4 → 241 tenths.
        return (int) Math.round((metric() ? value : value * KM_PER_MILE) * 10d);
    }

    public static int temperatureData(double c) {
        // Rounds to a whole degree: 37.6 °C → 99.68 → 100 °F.
        return (int) Math.round(toDisplayTemp(c));
    }

    public static UnitBean temperatureSetting(double c) {
        return new UnitBean(String.valueOf(temperatureData(c)), getTempUnit());
    }

    public static float coreTemperatureData(double c) {
        return (float) toDisplayTemp(c);
    }

    public static UnitBean coreTemperatureSetting(double c) {
        // Keeps one decimal instead, so 37.6 °C shows "99.7" °F.
        return new UnitBean(fmt("%.1f", toDisplayTemp(c)), getTempUnit());
    }

    /** Wheel circumference in mm, one decimal in mm or inches. */
    public static UnitBean wheelSetting(float mm) {
        // Inches are mm / 25.4, so 660.4 shows "26.0".
        return new UnitBean(fmt("%.1f", metric() ? mm : mm / 25.4d), getWheelUnit());
    }

    /** Display wheel size back to the stored hundredths of a mm. */
    public static int saveWheel(float value) {
        // Multiplies by 100 after converting to mm: 26 inches → 660.4 mm → 66040.
        return (int) Math.round((metric() ? value : value * 25.4d) * 100d);
    }

    /** Centimetres to cm or feet. */
    public static UnitBean heightSetting(int cm) {
        if (metric()) {
            return new UnitBean(String.valueOf(cm), str(R.string.unit_cm));
        }
        // Feet are shown as a decimal, not as feet and inches: 175 cm → 5.74 → "5.7".
        return new UnitBean(fmt("%.1f", cm / 30.48d), str(R.string.unit_feet));
    }

    /** Kilograms to kg or lb. */
    public static UnitBean weightSetting(int kg) {
        if (metric()) {
            return new UnitBean(String.valueOf(kg), str(R.string.unit_kg));
        }
        // Example: 70 kg → 154.32 → "154" lb.
        return new UnitBean(String.valueOf(Math.round(kg * 2.20462d)), str(R.string.unit_lb));
    }

    /** Grade in hundredths of a percent to percent, one decimal. */
    public static double slopeSetting(double grade) {
        // Example: 523 → 52.3 → 52 → 5.2.
        return Math.round(grade / 10d) / 10d;
    }

    /** Seconds as HH:MM:SS. */
    public static String timeToHMS(double seconds) {
        // The long cast drops fractional seconds before the value is split.
        long s = (long) seconds;
        // Example: 3725 s → "01:02:05". Hours above 99 simply widen the first field.
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
    }

    /** Seconds as HH:MM. */
    public static String timeToHM(double seconds) {
        long s = (long) seconds;
        // Seconds are dropped, not rounded: 3725 s → "01:02".
        return String.format(Locale.US, "%02d:%02d", s / 3600, s % 3600 / 60);
    }

    /** Seconds as MM:SS, minutes not wrapped at the hour. */
    public static String timeToMS(double seconds) {
        long s = (long) seconds;
        // Example: 3725 s → "62:05".
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
