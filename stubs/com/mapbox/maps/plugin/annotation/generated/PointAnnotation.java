// Stand-in for the Mapbox Maps SDK, not the SDK: an icon on a point.
package com.mapbox.maps.plugin.annotation.generated;

import android.graphics.Bitmap;

import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.plugin.annotation.Annotation;

import java.util.List;

public class PointAnnotation extends Annotation<Point> {
    private Point point;
    private Bitmap iconImage;
    /**
     * Anchor, offset and sort key are fixed when the annotation is created, unlike the Mapbox
     * SDK's PointAnnotation, which has setters for them.
     */
    final IconAnchor iconAnchor;
    final List<Double> iconOffset;
    final double symbolSortKey;
    boolean draggable;

    PointAnnotation(PointAnnotationOptions o) {
        point = o.point;
        iconImage = o.iconImage;
        iconAnchor = o.iconAnchor;
        iconOffset = o.iconOffset;
        symbolSortKey = o.symbolSortKey;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public Bitmap getIconImageBitmap() {
        return iconImage;
    }

    public void setIconImageBitmap(Bitmap iconImage) {
        this.iconImage = iconImage;
    }
}
