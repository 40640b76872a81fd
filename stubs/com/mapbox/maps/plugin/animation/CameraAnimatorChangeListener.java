// Stand-in for the Mapbox Maps SDK, not the SDK.
package com.mapbox.maps.plugin.animation;

public interface CameraAnimatorChangeListener<T> {
    void onChanged(T value);
}
