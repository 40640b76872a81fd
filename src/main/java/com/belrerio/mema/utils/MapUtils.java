/*
 * Computes the great-circle distance in metres with the haversine formula on a sphere of radius
 * EARTH_RADIUS.
 */
package com.belrerio.mema.utils;

/**
 * Distances on the earth's surface.
 */
public class MapUtils {

    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * 两点间的球面距离（haversine），单位米
     */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = Math.sin((radLat1 - radLat2) / 2);
        double b = Math.sin(Math.toRadians(lng1 - lng2) / 2);
        double s = a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b;
        // Two points 0.001° of latitude apart on the same meridian come out about 111.3 m apart.
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(s));
    }
}
