// Stand-in for the Mapbox Maps SDK, not the SDK: whether the logo is shown; the plain map draws none.
package com.mapbox.maps.plugin.logo;

public class LogoPlugin {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
