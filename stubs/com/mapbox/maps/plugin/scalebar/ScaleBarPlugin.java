// Stand-in for the Mapbox Maps SDK, not the SDK: whether the scale bar is shown; the plain map draws none.
package com.mapbox.maps.plugin.scalebar;

public class ScaleBarPlugin {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
