// Stand-in for the Mapbox Maps SDK, not the SDK: a line through points.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin;
import com.mapbox.maps.plugin.annotation.Annotation;

import java.util.List;

public class PolylineAnnotation extends Annotation<LineString> {
    private final List<Point> points;
    /**
     * Colour, width and join are fixed at creation, unlike the Mapbox SDK's setters for them.
     */
    final int lineColor;
    final double lineWidth;
    final LineJoin lineJoin;

    PolylineAnnotation(PolylineAnnotationOptions o) {
        points = o.points;
        lineColor = o.lineColor;
        lineWidth = o.lineWidth;
        lineJoin = o.lineJoin;
    }

    public List<Point> getPoints() {
        return points;
    }
}
