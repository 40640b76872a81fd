/*
 * Sorts samples into downhill, flat and uphill slots by grade, and adds the distance covered since
 * the previous call to the current slot of cyclingDataVo's grageData.
 */
package com.belrerio.mema.fit;

public class GrageUtils {

    public static void grageAnalysisUtils(long distance,double grade,CyclingDataVo cyclingDataVo) {
        int grageSign = grade(grade);
        cyclingDataVo.setGrageSign(grageSign);
        // For example, a previous distance of 1000 and a new one of 1250 at grade 3.5 add 250 to
        // slot index 2.
        long newGrageDistance = distance - cyclingDataVo.getGrageDistance();
        long[] grageValue = cyclingDataVo.getGrageData();
        grageValue[grageSign - 1] = grageValue[grageSign - 1] + newGrageDistance;
        cyclingDataVo.setGrageData(grageValue);
        cyclingDataVo.setGrageDistance(distance);
    }

    public static int grade(double grade) {
        if (grade < -2) {
            return 1;
        } else {
            if (grade <= 2) {
                return 2;
            }
        }
        return 3;
    }

}
