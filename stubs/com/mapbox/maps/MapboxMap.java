// Stand-in for the Mapbox Maps SDK, not the SDK: keeps the camera and the style, projects with a
// plain Web-Mercator from the camera (center, zoom) and loads styles without fetching anything.
package com.mapbox.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.observable.eventdata.CameraChangedEventData;
import com.mapbox.maps.extension.style.StyleContract;
import com.mapbox.maps.plugin.delegates.listeners.OnCameraChangeListener;
import com.mapbox.maps.plugin.delegates.listeners.OnMapLoadErrorListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapboxMap {
    private static final double MAX_LAT = 85.051129;
    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnCameraChangeListener> cameraListeners = new ArrayList<>();
    private Point center = Point.fromLngLat(0, 0);
    private double zoom, pitch;
    private Style loading;
    Style style;

    MapboxMap(MapView view) {
        this.view = view;
    }

    public void setCamera(CameraOptions options) {
        if (options.center != null) center = options.center;
        if (options.zoom != null) zoom = Math.max(0, Math.min(22, options.zoom));
        if (options.pitch != null) pitch = Math.max(0, Math.min(85, options.pitch));
        view.onCameraMoved();
        CameraChangedEventData data = new CameraChangedEventData();
        for (OnCameraChangeListener l : new ArrayList<>(cameraListeners)) l.onCameraChanged(data);
    }

    public CameraState getCameraState() {
        return new CameraState(center, zoom, pitch);
    }

    public void addOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListeners.add(listener);
    }

    /** The camera that fits the geometry inside the view less the padding. */
    public CameraOptions cameraForGeometry(Geometry geometry, EdgeInsets padding, Double bearing, Double pitch) {
        double minX = 1, maxX = 0, minY = 1, maxY = 0;
        // Only Point and LineString are fitted here; a Polygon or any other geometry leaves the
        // camera as it is, and the bearing argument is never used, while the SDK fits any geometry
        // and turns the fit by the bearing.
        for (List<Point> line : lines(geometry)) {
            for (Point p : line) {
                double x = mx(p.longitude()), y = my(p.latitude());
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
        }
        if (minX > maxX) return new CameraOptions(center, zoom, pitch);
        double w = Math.max(1, view.getWidth() - padding.left - padding.right);
        double h = Math.max(1, view.getHeight() - padding.top - padding.bottom);
        double scale = Math.min(w / Math.max(maxX - minX, 1e-9), h / Math.max(maxY - minY, 1e-9));
        double z = Math.max(0, Math.min(22, Math.log(scale / tileSize()) / Math.log(2)));
        double ws = tileSize() * Math.pow(2, z);
        // the box center, moved so that it sits in the middle of the padded area
        double cx = (minX + maxX) / 2 + (padding.right - padding.left) / 2 / ws;
        double cy = (minY + maxY) / 2 + (padding.bottom - padding.top) / 2 / ws;
        return new CameraOptions(toPoint(cx, cy), z, pitch);
    }

    public ScreenCoordinate pixelForCoordinate(Point point) {
        // A flat projection from center and zoom alone: pitch is ignored here, while the SDK
        // projects through the tilted camera; coordinateForPixel undoes this same mapping.
        double ws = tileSize() * Math.pow(2, zoom);
        return new ScreenCoordinate((mx(point.longitude()) - mx(center.longitude())) * ws + view.getWidth() / 2.0,
                (my(point.latitude()) - my(center.latitude())) * ws + view.getHeight() / 2.0);
    }

    public Point coordinateForPixel(ScreenCoordinate pixel) {
        double ws = tileSize() * Math.pow(2, zoom);
        return toPoint((pixel.getX() - view.getWidth() / 2.0) / ws + mx(center.longitude()),
                (pixel.getY() - view.getHeight() / 2.0) / ws + my(center.latitude()));
    }

    public void loadStyleUri(String styleUri) {
        load(styleUri, null, null);
    }

    public void loadStyle(StyleContract.StyleExtension style, Style.OnStyleLoaded onStyleLoaded) {
        load(style.getStyleUri(), style, onStyleLoaded);
    }

    /** No tiles or style JSON are fetched, so loading cannot fail and the error listener is not called. */
    public void loadStyle(StyleContract.StyleExtension style, Style.OnStyleLoaded onStyleLoaded, OnMapLoadErrorListener onError) {
        loadStyle(style, onStyleLoaded);
    }

    // A later load replaces one still pending; the callback comes on the main looper.
    private void load(String uri, StyleContract.StyleExtension ext, Style.OnStyleLoaded callback) {
        Style s = new Style(this, uri);
        if (ext != null) ext.bindTo(s);
        loading = s;
        main.post(() -> {
            if (loading != s) return;
            style = s;
            view.invalidateMap();
            if (callback != null) callback.onStyleLoaded(s);
        });
    }

    void invalidate() {
        view.invalidateMap();
    }

    /** Point, or each LineString, as a list of positions. */
    public static List<List<Point>> lines(Geometry g) {
        if (g instanceof Point) return Collections.singletonList(Collections.singletonList((Point) g));
        if (g instanceof LineString) return Collections.singletonList(((LineString) g).coordinates());
        return Collections.emptyList();
    }

    // pixels of the whole world at zoom 0: 512 dp
    private double tileSize() {
        return 512 * view.getResources().getDisplayMetrics().density;
    }

    private static double mx(double lng) {
        return (lng + 180) / 360;
    }

    private static double my(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static Point toPoint(double x, double y) {
        return Point.fromLngLat(x * 360 - 180, Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))));
    }
}
