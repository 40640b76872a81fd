// Stand-in for the Mapbox Maps SDK, not the SDK: padding in pixels.
package com.mapbox.maps;

public class EdgeInsets {
    /**
     * No getters here, unlike the library's getTop and the others.
     */
    final double top, left, bottom, right;

    public EdgeInsets(double top, double left, double bottom, double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }
}
