package com.belrerio.mema.route;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belrerio.mema.bean.EleAnalysisResponseVo;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.MapUtils;
import com.belrerio.mema.utils.SlopeUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The rules the route jobs count on: datum shift, distances, and the climb statistics of a profile. */
public class RouteRulesTest {

    /** GCJ-02 (AMap in China): about 555 m off in Beijing and back within a metre; none abroad. */
    @Test
    public void gcj02ShiftsPointsInChinaOnly() {
        double[] gcj = GPSUtil.gps84_To_Gcj02(39.9042, 116.4074);
        assertArrayEquals(new double[]{39.905603, 116.413642}, gcj, 1e-5);
        double[] back = GPSUtil.gcj02_To_Gps84(gcj[0], gcj[1]);
        assertEquals(0, MapUtils.getDistance(116.4074, 39.9042, back[1], back[0]), 1);
        assertArrayEquals(new double[]{47.3769, 8.5417}, GPSUtil.gps84_To_Gcj02(47.3769, 8.5417), 0);
    }

    /** Longitude first: a degree of latitude, and a degree of longitude at 60° north. */
    @Test
    public void distancesOnTheSphere() {
        assertEquals(111319.49, MapUtils.getDistance(8, 47, 8, 48), 0.01);
        assertEquals(55659.22, MapUtils.getDistance(8, 60, 9, 60), 0.01);
    }

    /**
     * 150 m up over 2 km, then down: the rises add up to 150, it is one climb of level 4 from 0 to
     * 2000 m (the drop of 20 m ends it), and the chart axis runs 200..450 in steps of 50.
     */
    @Test
    public void climbOfAProfile() {
        List<double[]> profile = Arrays.asList(new double[]{0, 200}, new double[]{500, 240}, new double[]{1000, 280},
                new double[]{1500, 320}, new double[]{2000, 350}, new double[]{2500, 330}, new double[]{3000, 300});
        assertEquals(150, AppUtils.getSumRise(profile), 1e-9);
        List<EleAnalysisResponseVo> climbs = SlopeUtil.getEleAnalysis(profile);
        assertEquals(1, climbs.size());
        EleAnalysisResponseVo climb = climbs.get(0);
        assertEquals(4, climb.getLevel());
        assertEquals(150, climb.getAscent(), 1e-9);
        assertEquals(0, climb.getStartDistance(), 0);
        assertEquals(2000, climb.getEndDistance(), 0);
        assertArrayEquals(new int[]{50, 200}, ChartUtils.getAltitudeDifference(350, 200));
    }

    /** 400 m down from the start, then 300 m up over 2.5 km: the climb is measured from its own foot. */
    @Test
    public void climbAfterDescentFromTheStart() {
        List<double[]> profile = Arrays.asList(new double[]{0, 500}, new double[]{500, 400}, new double[]{1000, 300},
                new double[]{1500, 200}, new double[]{2000, 100}, new double[]{2500, 160}, new double[]{3000, 220},
                new double[]{3500, 280}, new double[]{4000, 340}, new double[]{4500, 400}, new double[]{5000, 380},
                new double[]{5500, 350});
        List<EleAnalysisResponseVo> climbs = SlopeUtil.getEleAnalysis(profile);
        assertEquals(1, climbs.size());
        assertEquals(300, climbs.get(0).getAscent(), 1e-9);
        assertEquals(2000, climbs.get(0).getStartDistance(), 0);
        assertEquals(4500, climbs.get(0).getEndDistance(), 0);
    }
}
