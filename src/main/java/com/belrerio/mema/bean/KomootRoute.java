package com.belrerio.mema.bean;

public class KomootRoute {
    private int id;
    private String start_point;
    private double distance;
    private String name;
    private int elevation_up;

    public int getId() {
        return id;
    }

    public String getStart_point() {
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
}
