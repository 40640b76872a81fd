/*
 * Converts centimetres over milliseconds to an average speed floored to whole km/h; if the
 * division throws, speed stays 0 before scaling.
 */
package com.belrerio.mema.fit;

import com.belrerio.mema.utils.BigDecimalUtils;

public class SpeedUtils {

    public static double getAvgSpeed(long distanceCm, long timeMs) {
        double speed = 0;
        try {
            // cm/ms, multiplied by 36 below gives km/h
            speed = BigDecimalUtils.div((double) distanceCm, (double) timeMs, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Math.floor(BigDecimalUtils.mul(speed, 36.0));
    }


}
