// Stand-in for the Mapbox Maps SDK, not the SDK: draws its lines in creation order.
package com.mapbox.maps.plugin.annotation.generated;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin;
import com.mapbox.maps.plugin.annotation.AnnotationManager;

public class PolylineAnnotationManager extends AnnotationManager<PolylineAnnotation, PolylineAnnotationOptions> {
    public PolylineAnnotationManager(MapView mapView) {
        super(mapView);
    }

    @Override
    protected PolylineAnnotation build(PolylineAnnotationOptions options) {
        return new PolylineAnnotation(options);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        for (PolylineAnnotation a : annotations) {
            p.setColor(a.lineColor);
            p.setStrokeWidth((float) a.lineWidth * mapView.density());
            // BEVEL is drawn as a miter here, unlike Mapbox, which bevels it; null also gives
            // miter, the style default.
            p.setStrokeJoin(a.lineJoin == LineJoin.ROUND ? Paint.Join.ROUND : Paint.Join.MITER);
            mapView.drawLine(canvas, a.getPoints(), p, null);
        }
    }
}
