// Stand-in for the Mapbox Maps SDK, not the SDK.
package com.mapbox.maps.plugin.annotation.generated;

import android.graphics.Color;

import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin;

import java.util.List;

public class PolylineAnnotationOptions {
    /**
     * Left unset, the points stay null with no check; the Mapbox SDK throws when an annotation is
     * created without points.
     */
    List<Point> points;
    int lineColor = Color.BLACK;
    double lineWidth = 1;
    LineJoin lineJoin;

    public PolylineAnnotationOptions withPoints(List<Point> points) {
        this.points = points;
        return this;
    }

    public PolylineAnnotationOptions withLineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public PolylineAnnotationOptions withLineWidth(double lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }

    public PolylineAnnotationOptions withLineJoin(LineJoin lineJoin) {
        this.lineJoin = lineJoin;
        return this;
    }
}
