// Stand-in for the Mapbox Maps SDK, not the SDK: draws its GeoJSON source's lines.
package com.mapbox.maps.extension.style.layers.generated;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.mapbox.bindgen.Value;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.style.layers.Layer;
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap;
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin;
import com.mapbox.maps.extension.style.sources.Source;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;

import java.util.List;

public class LineLayer extends Layer {
    private int color = Color.BLACK;
    private double width = 1;
    private LineJoin join;
    private LineCap cap;
    private Value gradient;

    public LineLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }

    public LineLayer lineColor(int color) {
        this.color = color;
        return this;
    }

    public LineLayer lineWidth(double width) {
        this.width = width;
        return this;
    }

    public LineLayer lineJoin(LineJoin join) {
        this.join = join;
        return this;
    }

    public LineLayer lineCap(LineCap cap) {
        this.cap = cap;
        return this;
    }

    /** A line-progress expression; drawn only over a source with line metrics. */
    public LineLayer lineGradient(Value gradient) {
        this.gradient = gradient;
        return this;
    }

    @Override
    public void draw(Canvas canvas, Style style, MapView view) {
        Source s = style.getSource(sourceId);
        if (!(s instanceof GeoJsonSource)) return;
        GeoJsonSource source = (GeoJsonSource) s;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth((float) width * view.density());
        // BEVEL and NONE are drawn as miter joins here, unlike the SDK, which draws each its own
        // way.
        p.setStrokeJoin(join == LineJoin.ROUND ? Paint.Join.ROUND : Paint.Join.MITER);
        // SQUARE caps are drawn as butt ends here; the SDK extends them past the end.
        p.setStrokeCap(cap == LineCap.ROUND ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        for (List<Point> line : source.lines()) {
            p.setColor(color);
            view.drawLine(canvas, line, p, source.getLineMetrics() ? gradient : null);
        }
    }
}
