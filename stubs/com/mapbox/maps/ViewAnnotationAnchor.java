// Stand-in for the Mapbox Maps SDK, not the SDK: where a view annotation sits on its point.
package com.mapbox.maps;

public enum ViewAnnotationAnchor {
    /**
     * Only BOTTOM here; the SDK also has TOP, LEFT, RIGHT, CENTER and corner anchors.
     */
    BOTTOM
}
