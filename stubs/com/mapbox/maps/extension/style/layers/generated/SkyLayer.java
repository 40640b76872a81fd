// Stand-in for the Mapbox Maps SDK, not the SDK: the sky settings; a flat map shows no sky, so
// it draws nothing.
package com.mapbox.maps.extension.style.layers.generated;

import com.mapbox.maps.extension.style.layers.Layer;
import com.mapbox.maps.extension.style.layers.properties.generated.SkyType;

import java.util.List;

public class SkyLayer extends Layer {
    private SkyType skyType;
    private List<Double> sun;
    private double sunIntensity;

    public SkyLayer(String layerId) {
        super(layerId, null);
    }

    public SkyLayer skyType(SkyType skyType) {
        this.skyType = skyType;
        return this;
    }

    public SkyLayer skyAtmosphereSun(List<Double> sun) {
        this.sun = sun;
        return this;
    }

    public SkyLayer skyAtmosphereSunIntensity(double intensity) {
        sunIntensity = intensity;
        return this;
    }
}
