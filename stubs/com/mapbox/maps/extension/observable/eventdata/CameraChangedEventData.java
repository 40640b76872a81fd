// Stand-in for the Mapbox Maps SDK, not the SDK: sent to camera listeners; the app reads the
// camera from MapboxMap.getCameraState(), so the event carries nothing more.
package com.mapbox.maps.extension.observable.eventdata;

public class CameraChangedEventData {
}
