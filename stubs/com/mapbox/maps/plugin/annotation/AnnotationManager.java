// Stand-in for the Mapbox Maps SDK, not the SDK: keeps its annotations and redraws the map when
// they change.
package com.mapbox.maps.plugin.annotation;

import android.graphics.Canvas;

import com.mapbox.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public abstract class AnnotationManager<A extends Annotation<?>, O> {
    protected final MapView mapView;
    protected final List<A> annotations = new ArrayList<>();
    String layerId;

    protected AnnotationManager(MapView mapView) {
        this.mapView = mapView;
    }

    protected abstract A build(O options);

    public abstract void draw(Canvas canvas);

    public A create(O options) {
        A a = build(options);
        annotations.add(a);
        mapView.invalidateMap();
        return a;
    }

    /**
     * The annotation passed in is ignored and the map is always redrawn, unlike the Mapbox SDK,
     * which updates only an annotation the manager holds and otherwise logs an error.
     */
    public void update(A annotation) {
        mapView.invalidateMap();
    }

    public void delete(A annotation) {
        annotations.remove(annotation);
        mapView.invalidateMap();
    }

    public void delete(List<A> list) {
        annotations.removeAll(list);
        mapView.invalidateMap();
    }

    public void deleteAll() {
        annotations.clear();
        mapView.invalidateMap();
    }

    public List<A> getAnnotations() {
        return new ArrayList<>(annotations);
    }
}
