// Stand-in for the Mapbox Maps SDK, not the SDK: draws a style image on each point of its
// GeoJSON source.
package com.mapbox.maps.extension.style.layers.generated;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.style.layers.Layer;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.extension.style.sources.Source;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;

import java.util.List;

public class SymbolLayer extends Layer {
    private String iconImage;
    private IconAnchor iconAnchor = IconAnchor.CENTER;
    private List<Double> iconOffset;
    private boolean iconAllowOverlap;

    public SymbolLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }

    public SymbolLayer iconImage(String imageId) {
        iconImage = imageId;
        return this;
    }

    public SymbolLayer iconAnchor(IconAnchor anchor) {
        iconAnchor = anchor;
        return this;
    }

    public SymbolLayer iconOffset(List<Double> offset) {
        iconOffset = offset;
        return this;
    }

    /** Kept only: icons are not checked for collisions here, so every one is drawn. */
    public SymbolLayer iconAllowOverlap(boolean allow) {
        iconAllowOverlap = allow;
        return this;
    }

    @Override
    public void draw(Canvas canvas, Style style, MapView view) {
        Source s = style.getSource(sourceId);
        Bitmap icon = style.getImage(iconImage);
        if (!(s instanceof GeoJsonSource) || icon == null) return;
        for (List<Point> points : ((GeoJsonSource) s).lines()) {
            for (Point p : points) canvas.drawBitmap(icon, null, view.iconRect(p, icon, iconAnchor, iconOffset), null);
        }
    }
}
