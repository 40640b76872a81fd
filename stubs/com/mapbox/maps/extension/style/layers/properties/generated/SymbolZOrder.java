// Stand-in for the Mapbox Maps SDK, not the SDK: draw order of symbols; SOURCE keeps the data order.
package com.mapbox.maps.extension.style.layers.properties.generated;

public enum SymbolZOrder {
    /**
     * Only SOURCE here; the SDK also has AUTO and VIEWPORT_Y.
     */
    SOURCE
}
