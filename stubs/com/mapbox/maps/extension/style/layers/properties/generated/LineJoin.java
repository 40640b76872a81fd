// Stand-in for the Mapbox Maps SDK, not the SDK: how line segments join.
package com.mapbox.maps.extension.style.layers.properties.generated;

public enum LineJoin {
    /**
     * Only ROUND here; the SDK also has BEVEL and MITER.
     */
    ROUND
}
