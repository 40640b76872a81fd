// Stand-in for the Mapbox Maps SDK, not the SDK: the attribution's margin; the plain map has no
// map data to attribute and draws none.
package com.mapbox.maps.plugin.attribution;

public class AttributionPlugin {
    private float marginLeft;

    public void setMarginLeft(float marginLeft) {
        this.marginLeft = marginLeft;
    }
}
