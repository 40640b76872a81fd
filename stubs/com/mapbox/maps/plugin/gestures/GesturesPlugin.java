// Stand-in for the Mapbox Maps SDK, not the SDK: taps and long presses go to the point
// annotations under them, else to the map listeners with the coordinate; a drag moves a
// draggable annotation or pans, and a double tap zooms in. Pinch, rotate and pitch gestures
// are not made here.
package com.mapbox.maps.plugin.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.ScreenCoordinate;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;

import java.util.ArrayList;
import java.util.List;

public class GesturesPlugin {
    private final MapView view;
    private final GestureDetector detector;
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();
    private final List<OnMapLongClickListener> longClickListeners = new ArrayList<>();
    private boolean scrollEnabled = true, doubleTapToZoomInEnabled = true, scrolled;
    private PointAnnotationManager dragging;

    public GesturesPlugin(MapView view) {
        this.view = view;
        detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return tap(e.getX(), e.getY(), false);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                tap(e.getX(), e.getY(), true);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!scrolled && e1 != null) dragging = annotations().startDrag(e1.getX(), e1.getY());
                scrolled = true;
                if (dragging != null) {
                    dragging.dragBy(-dx, -dy);
                    return true;
                }
                if (!scrollEnabled) return false;
                MapboxMap map = view.getMapboxMap();
                // Moves the centre by the drag at once with no fling afterwards, where the Mapbox
                // SDK keeps gliding after a fling unless scroll deceleration is off.
                map.setCamera(new CameraOptions.Builder().center(map.coordinateForPixel(
                        new ScreenCoordinate(view.getWidth() / 2.0 + dx, view.getHeight() / 2.0 + dy))).build());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubleTapToZoomInEnabled) return false;
                MapboxMap map = view.getMapboxMap();
                // Zooms one level at once about the screen centre; the Mapbox SDK animates the
                // zoom about the tapped point.
                map.setCamera(new CameraOptions.Builder().zoom(map.getCameraState().getZoom() + 1).build());
                return true;
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) scrolled = false;
        boolean handled = detector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging != null) {
            dragging.dragBy(Float.NaN, Float.NaN);
            dragging = null;
        }
        return handled;
    }

    private AnnotationPlugin annotations() {
        return (AnnotationPlugin) view.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
    }

    private boolean tap(float x, float y, boolean longClick) {
        if (annotations().click(x, y, longClick)) return true;
        Point p = view.getMapboxMap().coordinateForPixel(new ScreenCoordinate(x, y));
        if (longClick) {
            for (OnMapLongClickListener l : new ArrayList<>(longClickListeners)) if (l.onMapLongClick(p)) return true;
        } else {
            for (OnMapClickListener l : new ArrayList<>(clickListeners)) if (l.onMapClick(p)) return true;
        }
        return false;
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    public void addOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListeners.add(listener);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setDoubleTapToZoomInEnabled(boolean enabled) {
        doubleTapToZoomInEnabled = enabled;
    }

    // The gestures below are not made by this stand-in, so there is nothing to switch.
    public void setPitchEnabled(boolean enabled) {
    }

    public void setRotateEnabled(boolean enabled) {
    }

    public void setPinchScrollEnabled(boolean enabled) {
    }

    public void setQuickZoomEnabled(boolean enabled) {
    }

    public void setRotateDecelerationEnabled(boolean enabled) {
    }

    public void setPinchToZoomEnabled(boolean enabled) {
    }

    public void setScrollDecelerationEnabled(boolean enabled) {
    }

    public void setPinchToZoomDecelerationEnabled(boolean enabled) {
    }

    public void setSimultaneousRotateAndPinchToZoomEnabled(boolean enabled) {
    }
}
