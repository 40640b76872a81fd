// Stand-in for the Mapbox Maps SDK, not the SDK: draws its icons, by sort key (then, unless the
// z-order is SOURCE, from north to south), hands taps on them to its listeners and lets the
// draggable ones be dragged.
package com.mapbox.maps.plugin.annotation.generated;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.mapbox.maps.MapView;
import com.mapbox.maps.ScreenCoordinate;
import com.mapbox.maps.extension.style.layers.properties.generated.SymbolZOrder;
import com.mapbox.maps.plugin.annotation.AnnotationManager;

import java.util.ArrayList;
import java.util.List;

public class PointAnnotationManager extends AnnotationManager<PointAnnotation, PointAnnotationOptions> {
    private final List<OnPointAnnotationClickListener> clickListeners = new ArrayList<>();
    private final List<OnPointAnnotationLongClickListener> longClickListeners = new ArrayList<>();
    private final List<OnPointAnnotationDragListener> dragListeners = new ArrayList<>();
    private SymbolZOrder zOrder;
    private PointAnnotation dragged;

    public PointAnnotationManager(MapView mapView) {
        super(mapView);
    }

    @Override
    protected PointAnnotation build(PointAnnotationOptions options) {
        return new PointAnnotation(options);
    }

    public void setSymbolZOrder(SymbolZOrder zOrder) {
        this.zOrder = zOrder;
        mapView.invalidateMap();
    }

    public void addClickListener(OnPointAnnotationClickListener listener) {
        clickListeners.add(listener);
    }

    public void addLongClickListener(OnPointAnnotationLongClickListener listener) {
        longClickListeners.add(listener);
    }

    public void addDragListener(OnPointAnnotationDragListener listener) {
        dragListeners.add(listener);
    }

    @Override
    public void draw(Canvas canvas) {
        for (PointAnnotation a : ordered()) {
            if (a.getIconImageBitmap() != null && a.getPoint() != null) canvas.drawBitmap(a.getIconImageBitmap(), null, rect(a), null);
        }
    }

    /** Hands a tap or long press on the topmost icon under (x, y) to the listeners. */
    public boolean click(float x, float y, boolean longClick) {
        PointAnnotation a = hit(x, y);
        boolean taken = false;
        if (a == null) return false;
        if (longClick) {
            for (OnPointAnnotationLongClickListener l : new ArrayList<>(longClickListeners)) taken |= l.onAnnotationLongClick(a);
        } else {
            for (OnPointAnnotationClickListener l : new ArrayList<>(clickListeners)) taken |= l.onAnnotationClick(a);
        }
        return taken;
    }

    /** Starts dragging the draggable icon under (x, y), if there is one. */
    public boolean startDrag(float x, float y) {
        PointAnnotation a = hit(x, y);
        if (a == null || !a.draggable) return false;
        dragged = a;
        for (OnPointAnnotationDragListener l : new ArrayList<>(dragListeners)) l.onAnnotationDragStarted(a);
        return true;
    }

    /** Moves the dragged icon by (dx, dy) pixels; with dx and dy NaN the drag ends. */
    public void dragBy(float dx, float dy) {
        if (dragged == null) return;
        PointAnnotation a = dragged;
        if (Float.isNaN(dx)) {
            dragged = null;
            for (OnPointAnnotationDragListener l : new ArrayList<>(dragListeners)) l.onAnnotationDragFinished(a);
            return;
        }
        ScreenCoordinate s = mapView.getMapboxMap().pixelForCoordinate(a.getPoint());
        a.setPoint(mapView.getMapboxMap().coordinateForPixel(new ScreenCoordinate(s.getX() + dx, s.getY() + dy)));
        mapView.invalidateMap();
        for (OnPointAnnotationDragListener l : new ArrayList<>(dragListeners)) l.onAnnotationDrag(a);
    }

    private PointAnnotation hit(float x, float y) {
        List<PointAnnotation> list = ordered();
        for (int i = list.size() - 1; i >= 0; i--) {
            PointAnnotation a = list.get(i);
            if (a.getIconImageBitmap() != null && a.getPoint() != null && rect(a).contains(x, y)) return a;
        }
        return null;
    }

    private RectF rect(PointAnnotation a) {
        return mapView.iconRect(a.getPoint(), a.getIconImageBitmap(), a.iconAnchor, a.iconOffset);
    }

    private List<PointAnnotation> ordered() {
        List<PointAnnotation> list = new ArrayList<>(annotations);
        list.sort((a, b) -> {
            int c = Double.compare(a.symbolSortKey, b.symbolSortKey);
            if (c != 0 || zOrder == SymbolZOrder.SOURCE || a.getPoint() == null || b.getPoint() == null) return c;
            // Latitude, north first, stands in for the viewport's y, so this order matches the
            // screen only on a map facing north without pitch; Mapbox sorts these symbols by their
            // y on screen.
            return Double.compare(b.getPoint().latitude(), a.getPoint().latitude());
        });
        return list;
    }
}
