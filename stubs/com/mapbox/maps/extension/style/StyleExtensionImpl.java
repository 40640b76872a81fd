// Stand-in for the Mapbox Maps SDK, not the SDK: a style URI plus the images, sources, layers and
// terrain to add when it loads.
package com.mapbox.maps.extension.style;

import com.mapbox.maps.Style;
import com.mapbox.maps.extension.style.image.ImageExtensionImpl;
import com.mapbox.maps.extension.style.layers.Layer;
import com.mapbox.maps.extension.style.sources.Source;
import com.mapbox.maps.extension.style.terrain.generated.Terrain;

import java.util.ArrayList;
import java.util.List;

public class StyleExtensionImpl implements StyleContract.StyleExtension {
    private final Builder b;

    private StyleExtensionImpl(Builder builder) {
        b = builder;
    }

    @Override
    public String getStyleUri() {
        return b.styleUri;
    }

    @Override
    public void bindTo(Style style) {
        for (ImageExtensionImpl i : b.images) i.bindTo(style);
        for (Source s : b.sources) s.bindTo(style);
        for (Layer l : b.layers) l.bindTo(style);
        if (b.terrain != null) b.terrain.bindTo(style);
    }

    public static class Builder {
        private final String styleUri;
        private final List<ImageExtensionImpl> images = new ArrayList<>();
        private final List<Source> sources = new ArrayList<>();
        private final List<Layer> layers = new ArrayList<>();
        private Terrain terrain;

        public Builder(String styleUri) {
            this.styleUri = styleUri;
        }

        public void addImage(ImageExtensionImpl image) {
            images.add(image);
        }

        public void addSource(Source source) {
            sources.add(source);
        }

        public void addLayer(Layer layer) {
            layers.add(layer);
        }

        public void setTerrain(Terrain terrain) {
            this.terrain = terrain;
        }

        public StyleExtensionImpl build() {
            return new StyleExtensionImpl(this);
        }
    }
}
