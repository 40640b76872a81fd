// Stand-in for the Mapbox Maps SDK, not the SDK: placement of a view annotation.
package com.mapbox.maps;

import com.mapbox.geojson.Geometry;

/**
 * Keeps only geometry, anchor and feature id; the SDK's options also carry width, height, offsets,
 * visibility and overlap.
 */
public class ViewAnnotationOptions {
    public final Geometry geometry;
    public final ViewAnnotationAnchor anchor;
    public final String associatedFeatureId;

    ViewAnnotationOptions(Geometry geometry, ViewAnnotationAnchor anchor, String associatedFeatureId) {
        this.geometry = geometry;
        this.anchor = anchor;
        this.associatedFeatureId = associatedFeatureId;
    }

    public static class Builder {
        private Geometry geometry;
        private ViewAnnotationAnchor anchor;
        private String featureId;

        public Builder geometry(Geometry geometry) {
            this.geometry = geometry;
            return this;
        }

        public Builder anchor(ViewAnnotationAnchor anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder associatedFeatureId(String featureId) {
            this.featureId = featureId;
            return this;
        }

        public ViewAnnotationOptions build() {
            return new ViewAnnotationOptions(geometry, anchor, featureId);
        }
    }
}
