// Stand-in for the Mapbox Maps SDK, not the SDK: animation settings; the stand-in's camera jumps
// straight to its target, so the duration is only kept.
package com.mapbox.maps.plugin.animation;

public class MapAnimationOptions {
    private final long duration;

    private MapAnimationOptions(long duration) {
        this.duration = duration;
    }

    public static class Builder {
        private long duration;

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public MapAnimationOptions build() {
            return new MapAnimationOptions(duration);
        }
    }
}
