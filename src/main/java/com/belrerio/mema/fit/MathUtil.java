/*
 * Divides an int by ten million exactly, for example 1234567890 gives "123.456789".
 */
package com.belrerio.mema.fit;

import java.math.BigDecimal;

public class MathUtil {
    private static final int LON_AND_LAT = 10000000;

    public static String lonAndLat(int arg) {
        BigDecimal value = new BigDecimal(arg);
        BigDecimal divisor = new BigDecimal(LON_AND_LAT);
        return value.divide(divisor) + "";
    }
}
