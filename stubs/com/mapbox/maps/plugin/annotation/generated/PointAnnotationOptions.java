// Stand-in for the Mapbox Maps SDK, not the SDK.
package com.mapbox.maps.plugin.annotation.generated;

import android.graphics.Bitmap;

import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;

import java.util.List;

public class PointAnnotationOptions {
    /**
     * Left unset, the point stays null and the icon is not drawn; the Mapbox SDK throws when an
     * annotation is created without a point.
     */
    Point point;
    Bitmap iconImage;
    IconAnchor iconAnchor = IconAnchor.CENTER;
    List<Double> iconOffset;
    double symbolSortKey;

    public PointAnnotationOptions withPoint(Point point) {
        this.point = point;
        return this;
    }

    public PointAnnotationOptions withIconImage(Bitmap iconImage) {
        this.iconImage = iconImage;
        return this;
    }

    public PointAnnotationOptions withIconAnchor(IconAnchor iconAnchor) {
        this.iconAnchor = iconAnchor;
        return this;
    }

    public PointAnnotationOptions withIconOffset(List<Double> iconOffset) {
        this.iconOffset = iconOffset;
        return this;
    }

    public PointAnnotationOptions withSymbolSortKey(double symbolSortKey) {
        this.symbolSortKey = symbolSortKey;
        return this;
    }
}
