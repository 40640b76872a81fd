// Stand-in for the Mapbox Maps SDK, not the SDK: camera moves that jump straight to their target
// (pitch kept within 0..85) and tell the pitch and zoom listeners the new value.
package com.mapbox.maps.plugin.animation;

import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.CameraState;
import com.mapbox.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

public class CameraAnimationsPlugin {
    private final MapboxMap map;
    private final List<CameraAnimatorChangeListener<Double>> pitchListeners = new ArrayList<>();
    private final List<CameraAnimatorChangeListener<Double>> zoomListeners = new ArrayList<>();

    public CameraAnimationsPlugin(MapboxMap map) {
        this.map = map;
    }

    public void pitchBy(double pitch, MapAnimationOptions options) {
        easeTo(new CameraOptions.Builder().pitch(map.getCameraState().getPitch() + pitch).build(), options);
    }

    /**
     * The camera jumps to the target at once and the options are ignored, where the Mapbox SDK
     * animates over their duration; listeners hear only the end value.
     */
    public void easeTo(CameraOptions camera, MapAnimationOptions options) {
        CameraState before = map.getCameraState();
        map.setCamera(camera);
        CameraState after = map.getCameraState();
        if (after.getPitch() != before.getPitch()) notify(pitchListeners, after.getPitch());
        if (after.getZoom() != before.getZoom()) notify(zoomListeners, after.getZoom());
    }

    public void addCameraPitchChangeListener(CameraAnimatorChangeListener<Double> listener) {
        pitchListeners.add(listener);
    }

    public void removeCameraPitchChangeListener(CameraAnimatorChangeListener<Double> listener) {
        pitchListeners.remove(listener);
    }

    public void addCameraZoomChangeListener(CameraAnimatorChangeListener<Double> listener) {
        zoomListeners.add(listener);
    }

    private static void notify(List<CameraAnimatorChangeListener<Double>> listeners, double value) {
        for (CameraAnimatorChangeListener<Double> l : new ArrayList<>(listeners)) l.onChanged(value);
    }
}
