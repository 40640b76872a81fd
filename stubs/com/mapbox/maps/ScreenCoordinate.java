// Stand-in for the Mapbox Maps SDK, not the SDK: a pixel position in the map view.
package com.mapbox.maps;

public class ScreenCoordinate {
    private final double x, y;

    public ScreenCoordinate(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
