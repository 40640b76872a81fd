/*
 * Chooses chart axis steps. scale starts at a minimum step and climbs the 1-2-5 series until five
 * steps from a base cover max. The base is the largest multiple of the step that is not above min.
 * The public methods round the resulting {step, base} pair to ints or to tenths.
 */
package com.belrerio.mema.utils;

/**
 * Y-axis scales for the charts: an axis always shows five steps, and a step is a round number
 * (1, 2 or 5 times a power of ten).
 */
public class ChartUtils {

    /** The smallest round step, not below minStep, whose five steps from base reach max. */
    private static double[] scale(double max, double min, double minStep) {
        double step = minStep;
        int i = 0;
        while (true) {
            double base = Math.floor(min / step) * step;
            // Example with max 37 and min 12: step 1 with base 12 reaches 17, step 2 reaches 22,
            // step 5 with base 10 reaches 35, and step 10 with base 10 reaches 60. The result is
            // {10, 10}.
            if (base + step * 5 >= max) {
                return new double[]{step, base};
            }
            // 1 -> 2 -> 5 -> 10 ...
            step = (i % 3 == 1) ? step * 2.5 : step * 2;
            i++;
        }
    }

    /** {step, base} for a series between min and max (any unit). */
    public static int[] getAltitudeDifference(double max, double min) {
        double[] s = scale(max, min, 1);
        return new int[]{(int) Math.round(s[0]), (int) Math.round(s[1])};
    }

    /** {step, base} with steps down to 0.1, for core temperature. */
    public static double[] getCoreDifference(float max, float min) {
        double[] s = scale(max, min, 0.1);
        // Growing 0.1 by factors of 2 and 2.5 in doubles can leave binary error. The step is
        // therefore rounded to tenths, and the base is recomputed from the rounded step.
        double step = Math.round(s[0] * 10) / 10d;
        return new double[]{step, Math.floor(min / step) * step};
    }

    /** Step of an axis from 0 that reaches max. */
    public static int getDifference(double max) {
        return (int) Math.round(scale(max, 0, 1)[0]);
    }

    public static int getSpeedDifference(double max) {
        return getDifference(max);
    }

    public static int getDistanceDifference(double max) {
        return getDifference(max);
    }
}
