package com.belrerio.mema.ride;

import static org.junit.Assert.assertEquals;

import com.belrerio.mema.fit.CyclingDataVo;
import com.belrerio.mema.fit.DecodeExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FitRulesTest {
    @Test
    public void decode() {
        CyclingDataVo vo = new DecodeExample().decodeFitFile("src/test/resources/ride/ride.fit");
        System.out.println("TIME " + vo.getTimeList());
        System.out.println("DIST " + vo.getDistanceList());
        System.out.println("SPEED " + vo.getSpeedList());
        System.out.println("LL " + vo.getLatLonList());
        System.out.println("S " + vo.getSessionVo().getActivityDate() + " " + vo.getSessionVo().getTotalTime() + " " + vo.getSessionVo().getActivityTime() + " " + vo.getSessionVo().getDistance()+ " " + vo.getSessionVo().getTimeZone());
        System.out.println("LAPS " + vo.getCyclingLapList().size() + " " + vo.getCyclingLapList().get(0).getDistance() + " " + vo.getCyclingLapList().get(0).getTotalTime());
    }
}
