// Stand-in for the Mapbox Maps SDK, not the SDK: an elevation tile source; it keeps its settings
// and fetches nothing.
package com.mapbox.maps.extension.style.sources.generated;

import com.mapbox.maps.extension.style.sources.Source;

public class RasterDemSource extends Source {
    private final String url;
    private final long tileSize, maxzoom;

    private RasterDemSource(Builder b) {
        super(b.sourceId);
        url = b.url;
        tileSize = b.tileSize;
        maxzoom = b.maxzoom;
    }

    public static class Builder {
        private final String sourceId;
        private String url;
        private long tileSize = 512, maxzoom = 22;

        public Builder(String sourceId) {
            this.sourceId = sourceId;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder tileSize(long tileSize) {
            this.tileSize = tileSize;
            return this;
        }

        public Builder maxzoom(long maxzoom) {
            this.maxzoom = maxzoom;
            return this;
        }

        public RasterDemSource build() {
            return new RasterDemSource(this);
        }
    }
}
