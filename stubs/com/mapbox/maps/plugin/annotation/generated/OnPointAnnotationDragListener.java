// Stand-in for the Mapbox Maps SDK, not the SDK.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.maps.plugin.annotation.Annotation;

public interface OnPointAnnotationDragListener {
    void onAnnotationDragStarted(Annotation<?> annotation);

    void onAnnotationDrag(Annotation<?> annotation);

    void onAnnotationDragFinished(Annotation<?> annotation);
}
