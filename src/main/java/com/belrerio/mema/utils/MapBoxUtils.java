/*
 * Turns off the scale bar and compass plugins of a Mapbox MapView.
 */
package com.belrerio.mema.utils;

import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.compass.CompassPlugin;
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin;

/**
 * Common set-up of the app's Mapbox maps.
 */
public class MapBoxUtils {

    /**
     * 隐藏比例尺和指南针，它们会被页面顶部的控件挡住
     */
    public static void setupMap(MapView mapView) {
        // Plugins are looked up by id; a plugin the map does not have comes back null and is
        // skipped.
        ScaleBarPlugin scaleBarPlugin = (ScaleBarPlugin) mapView.getPlugin("MAPBOX_SCALEBAR_PLUGIN_ID");
        if (scaleBarPlugin != null) {
            scaleBarPlugin.setEnabled(false);
        }
        CompassPlugin compassPlugin = (CompassPlugin) mapView.getPlugin("MAPBOX_COMPASS_PLUGIN_ID");
        if (compassPlugin != null) {
            compassPlugin.setEnabled(false);
        }
    }
}
