// Stand-in for the Mapbox Maps SDK, not the SDK: a camera change; a null field keeps the current value.
package com.mapbox.maps;

import com.mapbox.geojson.Point;

public class CameraOptions {
    final Point center;
    final Double zoom, pitch;

    CameraOptions(Point center, Double zoom, Double pitch) {
        this.center = center;
        this.zoom = zoom;
        this.pitch = pitch;
    }

    /**
     * No bearing, padding or anchor here, unlike the library's builder.
     */
    public static class Builder {
        private Point center;
        private Double zoom, pitch;

        public Builder center(Point center) {
            this.center = center;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder pitch(double pitch) {
            this.pitch = pitch;
            return this;
        }

        public CameraOptions build() {
            return new CameraOptions(center, zoom, pitch);
        }
    }
}
