// Stand-in for the Mapbox Maps SDK, not the SDK: terrain settings kept by the style; the flat map
// draws no relief.
package com.mapbox.maps.extension.style.terrain.generated;

import com.mapbox.maps.Style;

public class Terrain {
    private final String sourceId;
    private double exaggeration = 1;

    public Terrain(String sourceId) {
        this.sourceId = sourceId;
    }

    public Terrain exaggeration(double exaggeration) {
        this.exaggeration = exaggeration;
        return this;
    }

    public void bindTo(Style style) {
        style.setTerrain(this);
    }
}
