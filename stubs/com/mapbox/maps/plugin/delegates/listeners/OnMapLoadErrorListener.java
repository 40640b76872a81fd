// Stand-in for the Mapbox Maps SDK, not the SDK.
package com.mapbox.maps.plugin.delegates.listeners;

import com.mapbox.maps.extension.observable.eventdata.MapLoadingErrorEventData;

public interface OnMapLoadErrorListener {
    void onMapLoadError(MapLoadingErrorEventData eventData);
}
