// Stand-in for the Mapbox Maps SDK, not the SDK: a style value (a number, string or nested list).
package com.mapbox.bindgen;

public class Value {
    private final Object contents;

    public Value(Object contents) {
        this.contents = contents;
    }

    public Object getContents() {
        return contents;
    }
}
