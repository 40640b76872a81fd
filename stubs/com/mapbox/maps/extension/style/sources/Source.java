// Stand-in for the Mapbox Maps SDK, not the SDK: a style source kept by id.
package com.mapbox.maps.extension.style.sources;

import com.mapbox.maps.Style;

public abstract class Source {
    protected final String sourceId;
    protected Style style;

    protected Source(String sourceId) {
        this.sourceId = sourceId;
    }

    public void bindTo(Style style) {
        this.style = style;
        style.addSource(sourceId, this);
    }
}
