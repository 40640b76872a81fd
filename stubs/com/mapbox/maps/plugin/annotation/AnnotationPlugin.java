// Stand-in for the Mapbox Maps SDK, not the SDK: makes the annotation managers and draws them,
// a manager configured below another's layer first.
package com.mapbox.maps.plugin.annotation;

import android.graphics.Canvas;

import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;

import java.util.ArrayList;
import java.util.List;

public class AnnotationPlugin {
    private final MapView mapView;
    private final List<AnnotationManager<?, ?>> managers = new ArrayList<>();

    public AnnotationPlugin(MapView mapView) {
        this.mapView = mapView;
    }

    public AnnotationManager<?, ?> createAnnotationManager(AnnotationType type, AnnotationConfig config) {
        AnnotationManager<?, ?> m = type == AnnotationType.PointAnnotation
                ? new PointAnnotationManager(mapView) : new PolylineAnnotationManager(mapView);
        int at = managers.size();
        if (config != null) {
            m.layerId = config.layerId;
            for (int i = 0; i < managers.size(); i++) {
                String below = managers.get(i).layerId;
                if (below != null && !below.isEmpty() && below.equals(config.belowLayerId)) at = i;
            }
        }
        managers.add(at, m);
        return m;
    }

    public void draw(Canvas canvas) {
        for (AnnotationManager<?, ?> m : managers) m.draw(canvas);
    }

    /** The manager of the draggable icon under (x, y), now being dragged; else null. */
    public PointAnnotationManager startDrag(float x, float y) {
        for (int i = managers.size() - 1; i >= 0; i--) {
            if (managers.get(i) instanceof PointAnnotationManager
                    && ((PointAnnotationManager) managers.get(i)).startDrag(x, y)) return (PointAnnotationManager) managers.get(i);
        }
        return null;
    }

    /** A tap or long press at (x, y): the topmost point annotation's listeners; true if one took it. */
    public boolean click(float x, float y, boolean longClick) {
        for (int i = managers.size() - 1; i >= 0; i--) {
            if (managers.get(i) instanceof PointAnnotationManager
                    && ((PointAnnotationManager) managers.get(i)).click(x, y, longClick)) return true;
        }
        return false;
    }
}
