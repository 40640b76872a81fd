// Stand-in for the Mapbox Maps SDK, not the SDK: whether the compass is shown; the plain map draws none.
package com.mapbox.maps.plugin.compass;

public class CompassPlugin {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
