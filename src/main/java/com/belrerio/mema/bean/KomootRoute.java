/*
 * Read-only route summary with id, distance, name, climb and a start point. It has no setters, so
 * values come only from field-level deserialization.
 */
package com.belrerio.mema.bean;

public class KomootRoute {
    private int id;
    private StartPoint start_point;
    private double distance;
    private String name;
    private int elevation_up;

    public int getId() {
        return id;
    }

    public StartPoint getStart_point() {
        return start_point;
    }

    public double getDistance() {
        return distance;
    }

    public String getName() {
        return name;
    }

    public int getElevation_up() {
        return elevation_up;
    }

    /**
     * Declared static so it can be built without an outer route instance, which reflection-based
     * parsers need.
     */
    public static class StartPoint {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
