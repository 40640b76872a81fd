// Stand-in for the Mapbox Maps SDK, not the SDK: views added to the MapView and kept on their
// points as the camera moves.
package com.mapbox.maps.viewannotation;

import android.view.View;
import android.widget.FrameLayout;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.ScreenCoordinate;
import com.mapbox.maps.ViewAnnotationAnchor;
import com.mapbox.maps.ViewAnnotationOptions;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ViewAnnotationManager {
    private final MapView mapView;
    private final Map<View, ViewAnnotationOptions> views = new LinkedHashMap<>();

    public ViewAnnotationManager(MapView mapView) {
        this.mapView = mapView;
    }

    public void addViewAnnotation(int layoutId, ViewAnnotationOptions options, AsyncLayoutInflater inflater,
                                  Function1<View, Unit> onInflated) {
        inflater.inflate(layoutId, mapView, (view, resid, parent) -> {
            views.put(view, options);
            mapView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            onInflated.invoke(view);
        });
    }

    /** Options left null keep their earlier value. */
    public boolean updateViewAnnotation(View view, ViewAnnotationOptions options) {
        ViewAnnotationOptions old = views.get(view);
        if (old == null) return false;
        views.put(view, new ViewAnnotationOptions.Builder()
                .geometry(options.geometry != null ? options.geometry : old.geometry)
                .anchor(options.anchor != null ? options.anchor : old.anchor)
                .associatedFeatureId(options.associatedFeatureId != null ? options.associatedFeatureId : old.associatedFeatureId)
                .build());
        place();
        return true;
    }

    /** Puts each view on its point: bottom-center for BOTTOM, else centered. */
    public void place() {
        for (Map.Entry<View, ViewAnnotationOptions> e : views.entrySet()) {
            if (!(e.getValue().geometry instanceof Point)) continue;
            View v = e.getKey();
            ScreenCoordinate s = mapView.getMapboxMap().pixelForCoordinate((Point) e.getValue().geometry);
            v.setTranslationX((float) s.getX() - v.getWidth() / 2f);
            // Anchors other than BOTTOM are all centred here, where the Mapbox SDK also honours
            // TOP, LEFT, RIGHT and the corners.
            v.setTranslationY((float) s.getY() - (e.getValue().anchor == ViewAnnotationAnchor.BOTTOM ? v.getHeight() : v.getHeight() / 2f));
        }
    }
}
