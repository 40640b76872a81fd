/*
 * Runs arithmetic on doubles through BigDecimal values built by bd from each double's shortest
 * decimal text, then turns the result back into a double. The methods that take a scale round half
 * up to that many decimals. mul(v1, v2) and sub return the exact result, converted back.
 */
package com.belrerio.mema.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on doubles; results are rounded half up to scale decimals.
 */
public class BigDecimalUtils {

    private static final int DEFAULT_SCALE = 10;

    private static BigDecimal bd(double v) {
        // Double.toString gives the shortest decimal that reads back as the same double, so 1.005
        // becomes exactly 1.005. Built from the double itself it would be 1.00499999…, and
        // round(1.005, 2) would give 1.0 instead of 1.01.
        return new BigDecimal(Double.toString(v));
    }

    public static double div(double v1, double v2, int scale) {
        // A zero v2 makes BigDecimal.divide throw ArithmeticException here; only the two-argument
        // overload checks for zero first.
        return bd(v1).divide(bd(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** v1 / v2 to ten decimals; a zero divisor is reported as IllegalAccessException. */
    public static double div(double v1, double v2) throws IllegalAccessException {
        if (v2 == 0) {
            throw new IllegalAccessException("divisor is zero");
        }
        return div(v1, v2, DEFAULT_SCALE);
    }

    public static double mul(double v1, double v2) {
        // For example, 1.1 times 3.0 gives 3.3, where plain double multiplication gives
        // 3.3000000000000003.
        return bd(v1).multiply(bd(v2)).doubleValue();
    }

    public static double mul(double v1, double v2, int scale) {
        return bd(v1).multiply(bd(v2)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static double sub(double v1, double v2) {
        return bd(v1).subtract(bd(v2)).doubleValue();
    }

    /** v rounded half up; a negative scale is reported as IllegalAccessException. */
    public static double round(double v, int scale) throws IllegalAccessException {
        if (scale < 0) {
            throw new IllegalAccessException("scale is negative");
        }
        return bd(v).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
