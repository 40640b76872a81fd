// Stand-in for the Mapbox Maps SDK, not the SDK.
package com.mapbox.maps.plugin.annotation.generated;

public interface OnPointAnnotationLongClickListener {
    boolean onAnnotationLongClick(PointAnnotation annotation);
}
