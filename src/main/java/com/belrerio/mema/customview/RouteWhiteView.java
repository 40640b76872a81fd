/*
 * Draws a route given as latitude and longitude arrays as a white stroked line. The setters store
 * the raw arrays, and each onDraw runs pushData. pushData finds the top-left origin (smallest
 * longitude, largest latitude), turns every point into a positive offset from it, and derives
 * scale factors from the view width. drawPolygon then builds the path. The fields hold per-draw
 * results, so getMinLonLat must run before any offset is computed.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.belrerio.mema.utils.AppUtils;

public class RouteWhiteView extends View {

    private double[] latData = null;
    private double[] lonData = null;
    private double[] latDataFormat;
    private double[] lonDataFormat;
    private double latOrigin;
    private double lonOrigin;
    private double widthRate;
    private double heightRate;
    private final Paint paint = new Paint();

    public RouteWhiteView(Context context) {
        this(context, null);
    }

    public RouteWhiteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RouteWhiteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the longitude array is checked. latData must be non-null and at least as long as
        // lonData, or pushData will fail on the latitude reads.
        if (lonData == null || lonData.length == 0) {
            return;
        }
        pushData(canvas, paint);
    }

    public void setLatData(double[] latData) {
        this.latData = latData;
    }

    public void setLonData(double[] lonData) {
        this.lonData = lonData;
    }

    /**
     * 将经纬度换算为相对坐标并绘制路线
     */
    private void pushData(Canvas canvas, Paint paint) {
        getMinLonLat();
        lonDataFormat = new double[lonData.length];
        latDataFormat = new double[latData.length];
        for (int i = 0; i < latData.length; i++) {
            latDataFormat[i] = yLatPointFormat(latData[i]);
        }
        for (int j = 0; j < lonData.length; j++) {
            lonDataFormat[j] = xLonPointFormat(lonData[j]);
        }
        getMaxWidth(lonDataFormat);
        getMaxHeight(latDataFormat);
        drawPolygon(canvas, paint);
    }

    private void drawPolygon(Canvas canvas, Paint paint) {
        // The same Paint object is reused on every draw, so it is reset before the white six-pixel
        // stroke is set.
        paint.reset();
        paint.setColor(Color.WHITE);//显示颜色
        paint.setStrokeWidth(6.0f);//显示宽度
        paint.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        path.moveTo((float) xLonPointFormat(lonOrigin), (float) yLatPointFormat(latOrigin));

        float mDefaultStartPadding80 = AppUtils.dipToPx(getContext(),40);

        for (int i = 0; i < lonDataFormat.length; i++) {
            // The point is scaled by its rate and shrunk by 1.8, then shifted right by 40dp. For
            // example, offset 300 with a widthRate of 2 gives 300*2/1.8 ≈ 333.3 px plus the
            // padding.
            double x = lonDataFormat[i] * widthRate / 1.8f;
            double y = latDataFormat[i] * heightRate / 1.8f;

            // The first point starts a new subpath, and each later point extends it with a
            // straight segment.
            if (i == 0) {
                path.moveTo((float) x + mDefaultStartPadding80, (float) y+0);
            } else {
                path.lineTo((float) x + mDefaultStartPadding80, (float) y+0);
            }
        }
        canvas.drawPath(path, paint);
    }

    private void getMinLonLat() {
        double minLon = lonData[0];
        double maxLat = latData[0];
        for (double x : lonData) {
            if (minLon > x) {
                minLon = x;
            }
        }
        // This loop is bounded by lonData's length but reads latData.
        for (int i = 0; i < lonData.length; i++) {
            double y = latData[i];
            if (maxLat < y) {
                maxLat = y;
            }
        }
        lonOrigin = minLon;
        latOrigin = maxLat;
    }

    private double xLonPointFormat(double curLon) {
        // The result is the longitude distance in degrees times 100000, rounded to two decimals.
        // For example, a 0.00123° difference gives 12300 hundredths, which is 123.0.
        return Math.round(Math.abs(curLon - lonOrigin) * 100000 * 100) / (float) 100;
    }

    private double yLatPointFormat(double curLat) {
        return Math.round(Math.abs(curLat - latOrigin) * 100000 * 100) / (float) 100;
    }

    private void getMaxWidth(double[] arrY) {
        // Offsets from the origin are never negative, so minX stays 0 and the span equals the
        // largest offset.
        double maxX = 0;
        double minX = 0;
        for (double y : arrY) {
            if (maxX < y) {
                maxX = y;
            }
            if (minX > y) {
                minX = y;
            }
        }
        double diffX = maxX - minX;
        // A zero span means all points share one longitude. A rate of 1 is then used instead of
        // dividing by zero.
        if (Double.doubleToLongBits(diffX) == Double.doubleToLongBits(0.0)) {
            widthRate = 1;
        } else {
            widthRate = getWidth() / diffX;
        }
    }

    private void getMaxHeight(double[] arrY) {
        double maxY = 0;
        double minY = 0;
        for (double y : arrY) {
            if (maxY < y) {
                maxY = y;
            }
            if (minY > y) {
                minY = y;
            }
        }
        double diffY = maxY - minY;
        if (Double.doubleToLongBits(diffY) == Double.doubleToLongBits(0.0)) {
            heightRate = 1;
        } else {
            // Like widthRate, this divides the view width by the span. For example, a 600 px wide
            // view with a largest offset of 300 gives a rate of 2.
            heightRate = getWidth() / diffY;
        }
    }

}
