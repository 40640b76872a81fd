// Stand-in for the Mapbox Maps SDK, not the SDK: the camera as it is now.
package com.mapbox.maps;

import com.mapbox.geojson.Point;

/**
 * No bearing or padding here; the library's camera state has both.
 */
public class CameraState {
    private final Point center;
    private final double zoom, pitch;

    CameraState(Point center, double zoom, double pitch) {
        this.center = center;
        this.zoom = zoom;
        this.pitch = pitch;
    }

    public Point getCenter() {
        return center;
    }

    public double getZoom() {
        return zoom;
    }

    public double getPitch() {
        return pitch;
    }
}
