// Stand-in for the Mapbox Maps SDK, not the SDK: how lines end.
package com.mapbox.maps.extension.style.layers.properties.generated;

public enum LineCap {
    /**
     * Only ROUND here; the SDK also has BUTT and SQUARE.
     */
    ROUND
}
