// Stand-in for the Mapbox Maps SDK, not the SDK: the kind of sky.
package com.mapbox.maps.extension.style.layers.properties.generated;

public enum SkyType {
    /**
     * Only ATMOSPHERE here; the SDK also has GRADIENT.
     */
    ATMOSPHERE
}
