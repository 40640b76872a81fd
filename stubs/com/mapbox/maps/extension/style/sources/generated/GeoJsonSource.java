// Stand-in for the Mapbox Maps SDK, not the SDK: GeoJSON data for the layers; a new feature
// redraws the map.
package com.mapbox.maps.extension.style.sources.generated;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.extension.style.sources.Source;

import java.util.Collections;
import java.util.List;

public class GeoJsonSource extends Source {
    private Geometry geometry;
    private final boolean lineMetrics;

    private GeoJsonSource(Builder b) {
        super(b.sourceId);
        geometry = b.geometry;
        lineMetrics = b.lineMetrics;
    }

    public GeoJsonSource feature(Feature feature) {
        // Only the feature's geometry is kept here, and its id and properties are dropped, while
        // the SDK keeps the whole feature.
        geometry = feature.geometry();
        if (style != null) style.refresh();
        return this;
    }

    /** The data as lists of positions (one per point or line). */
    public List<List<Point>> lines() {
        return geometry == null ? Collections.emptyList() : MapboxMap.lines(geometry);
    }

    /** Whether line progress is known, which a line gradient needs. */
    public boolean getLineMetrics() {
        return lineMetrics;
    }

    public static class Builder {
        private final String sourceId;
        private Geometry geometry;
        private boolean lineMetrics;

        public Builder(String sourceId) {
            this.sourceId = sourceId;
        }

        public Builder feature(Feature feature) {
            geometry = feature.geometry();
            return this;
        }

        public Builder geometry(Geometry geometry) {
            this.geometry = geometry;
            return this;
        }

        public Builder lineMetrics(boolean lineMetrics) {
            this.lineMetrics = lineMetrics;
            return this;
        }

        public GeoJsonSource build() {
            return new GeoJsonSource(this);
        }
    }
}
