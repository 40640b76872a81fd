// Stand-in for the Mapbox Maps SDK, not the SDK: a style layer kept by id and drawn in order.
package com.mapbox.maps.extension.style.layers;

import android.graphics.Canvas;

import com.mapbox.maps.MapView;
import com.mapbox.maps.Style;

public abstract class Layer {
    protected final String layerId, sourceId;

    protected Layer(String layerId, String sourceId) {
        this.layerId = layerId;
        this.sourceId = sourceId;
    }

    public void bindTo(Style style) {
        style.addLayer(layerId, this);
    }

    /** Draws the layer's source data; layers without any (sky) draw nothing. */
    public void draw(Canvas canvas, Style style, MapView view) {
    }
}
