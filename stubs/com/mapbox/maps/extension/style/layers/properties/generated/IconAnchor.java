// Stand-in for the Mapbox Maps SDK, not the SDK: where an icon sits on its point.
package com.mapbox.maps.extension.style.layers.properties.generated;

public enum IconAnchor {
    /**
     * Only two values here; the SDK also has TOP, LEFT, RIGHT and corner anchors.
     */
    BOTTOM, CENTER
}
