// Stand-in for the Mapbox Maps SDK, not the SDK.
package com.mapbox.maps.plugin.annotation;

public enum AnnotationType {
    /**
     * Only two kinds here; the Mapbox SDK also has circle and polygon annotations.
     */
    PointAnnotation, PolylineAnnotation
}
