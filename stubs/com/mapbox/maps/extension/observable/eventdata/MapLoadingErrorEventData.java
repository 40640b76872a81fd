// Stand-in for the Mapbox Maps SDK, not the SDK: a style load failure.
package com.mapbox.maps.extension.observable.eventdata;

public class MapLoadingErrorEventData {
    public enum Type {
        /**
         * Only STYLE here; the SDK also reports sprite, source, tile and glyph errors.
         */
        STYLE("style");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private final Type type;
    private final String message;

    public MapLoadingErrorEventData(Type type, String message) {
        this.type = type;
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
