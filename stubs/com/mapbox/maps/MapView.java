// Stand-in for the Mapbox Maps SDK, not the SDK: a FrameLayout whose first child draws a plain
// background, the style's line and symbol layers and the annotations, projected from the camera
// by MapboxMap; view annotations are further children placed on their points. No tiles.
package com.mapbox.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mapbox.bindgen.Value;
import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.attribution.AttributionPlugin;
import com.mapbox.maps.plugin.compass.CompassPlugin;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.plugin.logo.LogoPlugin;
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin;
import com.mapbox.maps.viewannotation.ViewAnnotationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapView extends FrameLayout {
    public interface OnSnapshotReady {
        void onSnapshotReady(Bitmap bitmap);
    }

    private final MapboxMap map = new MapboxMap(this);
    private final AnnotationPlugin annotations = new AnnotationPlugin(this);
    private final GesturesPlugin gestures = new GesturesPlugin(this);
    private final ViewAnnotationManager viewAnnotations = new ViewAnnotationManager(this);
    private final Map<String, Object> plugins = new HashMap<>();
    private final View surface;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFEFEBE3);
        plugins.put("MAPBOX_ANNOTATION_PLUGIN_ID", annotations);
        plugins.put("MAPBOX_GESTURES_PLUGIN_ID", gestures);
        plugins.put("MAPBOX_CAMERA_PLUGIN_ID", new CameraAnimationsPlugin(map));
        plugins.put("MAPBOX_SCALEBAR_PLUGIN_ID", new ScaleBarPlugin());
        plugins.put("MAPBOX_LOGO_PLUGIN_ID", new LogoPlugin());
        plugins.put("MAPBOX_COMPASS_PLUGIN_ID", new CompassPlugin());
        plugins.put("MAPBOX_ATTRIBUTION_PLUGIN_ID", new AttributionPlugin());
        surface = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                if (map.style != null) map.style.draw(canvas, MapView.this);
                annotations.draw(canvas);
            }
        };
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public MapboxMap getMapboxMap() {
        return map;
    }

    @SuppressWarnings("unchecked")
    public <T> T getPlugin(String id) {
        return (T) plugins.get(id);
    }

    public ViewAnnotationManager getViewAnnotationManager() {
        return viewAnnotations;
    }

    // No render thread and no tile cache: the lifecycle calls have nothing to start or free.
    public void onStart() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    /** Every snapshot here is drawn from the view, legacy mode or not. */
    public void setSnapshotLegacyMode(boolean enabled) {
    }

    public void snapshot(OnSnapshotReady listener) {
        // The listener runs on this thread before the call returns, with null before layout; the
        // library calls back once the frame is rendered.
        listener.onSnapshotReady(snapshot());
    }

    /** The background and the map drawing, without the view annotations; null before layout. */
    public Bitmap snapshot() {
        if (getWidth() == 0 || getHeight() == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (getBackground() != null) {
            getBackground().setBounds(0, 0, getWidth(), getHeight());
            getBackground().draw(canvas);
        }
        surface.draw(canvas);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewAnnotations.place();
    }

    public void invalidateMap() {
        surface.invalidate();
    }

    void onCameraMoved() {
        surface.invalidate();
        viewAnnotations.place();
    }

    public float density() {
        return getResources().getDisplayMetrics().density;
    }

    /** A polyline in the paint; with a line-progress gradient each segment takes its color. */
    public void drawLine(Canvas canvas, List<Point> points, Paint paint, Value gradient) {
        if (points == null || points.size() < 2) return;
        float[] xy = new float[points.size() * 2];
        double[] along = new double[points.size()];
        for (int i = 0; i < points.size(); i++) {
            ScreenCoordinate s = map.pixelForCoordinate(points.get(i));
            xy[2 * i] = (float) s.getX();
            xy[2 * i + 1] = (float) s.getY();
            if (i > 0) along[i] = along[i - 1] + Math.hypot(xy[2 * i] - xy[2 * i - 2], xy[2 * i + 1] - xy[2 * i - 1]);
        }
        double total = along[along.length - 1];
        int color = paint.getColor();
        for (int i = 1; i < points.size(); i++) {
            // Each segment takes one color, the gradient at its midpoint's share of the length,
            // where the library blends continuously along the line; with points 0, 30 and 100 px
            // along, the segments use 15 / 100 = 0.15 and 65 / 100 = 0.65.
            if (gradient != null) paint.setColor(colorAt(gradient, total == 0 ? 0 : (along[i - 1] + along[i]) / 2 / total, color));
            canvas.drawLine(xy[2 * i - 2], xy[2 * i - 1], xy[2 * i], xy[2 * i + 1], paint);
        }
    }

    /** Where an icon lands: anchored on the point (bottom or center), moved by the offset in dp. */
    public RectF iconRect(Point point, Bitmap icon, IconAnchor anchor, List<Double> offset) {
        ScreenCoordinate s = map.pixelForCoordinate(point);
        float d = density();
        float x = (float) s.getX() - icon.getWidth() / 2f;
        // Any anchor but BOTTOM is centered on the point here, where the library also places top,
        // side and corner anchors.
        float y = (float) s.getY() - (anchor == IconAnchor.BOTTOM ? icon.getHeight() : icon.getHeight() / 2f);
        if (offset != null && offset.size() == 2) {
            x += offset.get(0) * d;
            y += offset.get(1) * d;
        }
        return new RectF(x, y, x + icon.getWidth(), y + icon.getHeight());
    }

    // ["interpolate", ["linear"], input, stop, ["rgb", r, g, b], stop, ...] at progress t
    private static int colorAt(Value gradient, double t, int fallback) {
        List<?> e = (List<?>) gradient.getContents();
        Integer prev = null;
        double prevStop = 0;
        for (int i = 3; i + 1 < e.size(); i += 2) {
            double stop = ((Number) e.get(i)).doubleValue();
            int c = rgb((List<?>) e.get(i + 1));
            if (t <= stop) return prev == null || stop <= prevStop ? c : mix(prev, c, (t - prevStop) / (stop - prevStop));
            prev = c;
            prevStop = stop;
        }
        return prev == null ? fallback : prev;
    }

    private static int rgb(List<?> c) {
        return Color.rgb(((Number) c.get(1)).intValue(), ((Number) c.get(2)).intValue(), ((Number) c.get(3)).intValue());
    }

    private static int mix(int a, int b, double f) {
        return Color.rgb((int) (Color.red(a) + (Color.red(b) - Color.red(a)) * f),
                (int) (Color.green(a) + (Color.green(b) - Color.green(a)) * f),
                (int) (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * f));
    }
}
