// Stand-in for the Mapbox Maps SDK, not the SDK: an annotation with an id and the app's data.
package com.mapbox.maps.plugin.annotation;

import com.google.gson.JsonElement;
import com.mapbox.geojson.Geometry;

import java.util.concurrent.atomic.AtomicLong;

public abstract class Annotation<T extends Geometry> {
    private static final AtomicLong NEXT_ID = new AtomicLong();
    private final long id = NEXT_ID.getAndIncrement();
    private JsonElement data;

    public String getFeatureIdentifier() {
        return String.valueOf(id);
    }

    public JsonElement getData() {
        return data;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }
}
