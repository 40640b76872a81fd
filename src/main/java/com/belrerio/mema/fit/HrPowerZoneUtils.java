/*
 * Accumulates per-zone totals into cyclingDataVo one sample at a time. Heart-rate zones collect
 * elapsed time, while power zones collect sample counts.
 */
package com.belrerio.mema.fit;

public class HrPowerZoneUtils {

    public static int HR_MAX_TIME = 60;
    public static int POWER_MAX_TIME = 60;

    /**
     * Credits the time since the previous sample to the previous sample's zone, then records the
     * current zone. For example, a last time of 100 in zone 3 and a new time of 130 add 30 to zone
     * 3. Gaps over HR_MAX_TIME, the first sample, and samples after a non-positive heart rate
     * credit nothing.
     */
    public static void hrZoneUtils(long time, int hr,CyclingDataVo cyclingDataVo,int[] hrsize) {
        if (hr > 0) {
            if (cyclingDataVo.getHrLastTime() != 0 && cyclingDataVo.getHrSign() != 0) {
                int hrTime = (int) (time - cyclingDataVo.getHrLastTime());
                if (hrTime <= HR_MAX_TIME) {
                    int[] hrDataZone = cyclingDataVo.getHrDataZone();
                    hrDataZone[cyclingDataVo.getHrSign() - 1] = hrDataZone[cyclingDataVo.getHrSign() - 1]+hrTime;
                    cyclingDataVo.setHrDataZone(hrDataZone);
                }
            }
            int hrSign = hrZone(hr, hrsize);
            cyclingDataVo.setHrSign(hrSign);
        } else {
            cyclingDataVo.setHrSign(0);
        }
        cyclingDataVo.setHrLastTime(time);
    }

    /**
     * Returns 1 at or below hrsize[0], and 2 to 4 for the half-open bands from hrsize[1] up to
     * hrsize[4]. Anything else returns 5. The array is read up to index 4.
     */
    public static int hrZone(int hr, int[] hrsize) {
        if (hr <= hrsize[0]) {
            return 1;
        }
        if (hr >= hrsize[1] && hr < hrsize[2]) {
            return 2;
        }
        if (hr >= hrsize[2] && hr < hrsize[3]) {
            return 3;
        }
        if (hr >= hrsize[3] && hr < hrsize[4]) {
            return 4;
        }
        return 5;
    }

    /**
     * Each positive power adds one count to its zone, whatever the time gap between samples.
     */
    public static void powerZoneUtils(long time,int power,CyclingDataVo cyclingDataVo,int[] size) {
        if(power>0){
            int powerSign = powerZone(power, size);
            int[] powerZone = cyclingDataVo.getPowerDataZone();
            powerZone[powerSign - 1] = powerZone[powerSign - 1]+1;
            cyclingDataVo.setPowerDataZone(powerZone);
        }
    }

    /**
     * Same banding as hrZone but with seven zones, reading powersize up to index 6.
     */
    public static int powerZone(int power, int[] powersize) {
        if (power <= powersize[0]) {
            return 1;
        } else {
            if (power >= powersize[1] && power < powersize[2]) {
                return 2;
            }
            if (power >= powersize[2] && power < powersize[3]) {
                return 3;
            }
            if (power >= powersize[3] && power < powersize[4]) {
                return 4;
            }
            if (power >= powersize[4] && power < powersize[5]) {
                return 5;
            }
            if (power >= powersize[5] && power < powersize[6]) {
                return 6;
            }
            return 7;
        }
    }
}
