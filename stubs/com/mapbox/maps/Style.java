// Stand-in for the Mapbox Maps SDK, not the SDK: a loaded style keeps its sources, layers, images
// and terrain by id; it has no tiles, so only the app's own layers are drawn.
package com.mapbox.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.NonNull;

import com.mapbox.maps.extension.style.layers.Layer;
import com.mapbox.maps.extension.style.sources.Source;
import com.mapbox.maps.extension.style.terrain.generated.Terrain;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Style {
    public interface OnStyleLoaded {
        void onStyleLoaded(@NonNull Style style);
    }

    private final MapboxMap map;
    private final String styleUri;
    private final Map<String, Source> sources = new HashMap<>();
    private final Map<String, Layer> layers = new LinkedHashMap<>();
    private final Map<String, Bitmap> images = new HashMap<>();
    private Terrain terrain;
    private Locale labelLocale;

    Style(MapboxMap map, String styleUri) {
        this.map = map;
        this.styleUri = styleUri;
    }

    public void addSource(String id, Source source) {
        // A repeated id replaces the earlier source or layer here, while the SDK refuses to add a
        // source or layer whose id already exists.
        sources.put(id, source);
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    public void addLayer(String id, Layer layer) {
        layers.put(id, layer);
    }

    public void addImage(String id, Bitmap bitmap) {
        images.put(id, bitmap);
    }

    public Bitmap getImage(String id) {
        return images.get(id);
    }

    public void setTerrain(Terrain terrain) {
        this.terrain = terrain;
    }

    public void setLabelLocale(Locale locale) {
        labelLocale = locale;
    }

    /** A source's data changed: draw again if this style is shown. */
    public void refresh() {
        if (map.style == this) map.invalidate();
    }

    void draw(Canvas canvas, MapView view) {
        for (Layer l : layers.values()) l.draw(canvas, this, view);
    }
}
