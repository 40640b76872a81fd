// Stand-in for the Mapbox Maps SDK, not the SDK: the manager's layer, the layer it goes below, and
// its source.
package com.mapbox.maps.plugin.annotation;

public class AnnotationConfig {
    final String belowLayerId, layerId, sourceId;

    public AnnotationConfig(String belowLayerId, String layerId, String sourceId) {
        this.belowLayerId = belowLayerId;
        this.layerId = layerId;
        this.sourceId = sourceId;
    }
}
