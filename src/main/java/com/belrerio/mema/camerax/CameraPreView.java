/*
 * Turns touches on a transparent view into camera requests for a listener. onTouchEvent feeds
 * every event to the scale detector, whose onScale reports each pinch step as a zoom in or out. A
 * single-finger release becomes a focus request at that point, provided no second finger came down
 * since the first. The tap also stores the point, onDraw draws a square around it, and hideFocus
 * clears it after one second.
 */
package com.belrerio.mema.camerax;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Transparent layer over the camera preview. A tap asks the host to focus there and draws a focus
 * square for a moment; a pinch asks it to zoom in or out.
 */
public class CameraPreView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    /**
     * This is half the side of the focus square, 36 dp, so the square is 72 dp wide: 108 px at
     * density 1.5.
     */
    private final float squareHalf;
    private OnCameraPreViewListener listener;
    /**
     * A negative focusX means no square is drawn; hideFocus resets only focusX, which is enough
     * for onDraw's check.
     */
    private float focusX = -1;
    private float focusY = -1;
    /**
     * This is set when a second finger lands and cleared on the next first finger, so the final
     * lift of a pinch is never taken as a tap.
     */
    private boolean scaling;

    public CameraPreView(Context context) {
        this(context, null);
    }

    public CameraPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        squareHalf = 36 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f * density);
        paint.setColor(Color.WHITE);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Every callback with a factor other than exactly 1 sends one zoom step, so one
                // pinch sends many calls: factor 1.2 zooms in and 0.8 zooms out.
                if (listener != null && factor != 1f) {
                    listener.zoom(factor > 1f);
                }
                return true;
            }
        });
    }

    public void setOnCameraPreViewListener(OnCameraPreViewListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event before the switch, so it tracks pinches whatever action
        // arrives.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scaling = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                scaling = true;
                break;
            case MotionEvent.ACTION_UP:
                if (!scaling) {
                    focusX = event.getX();
                    focusY = event.getY();
                    invalidate();
                    // Dropping any pending hide lets a second tap within the second keep its
                    // square for a full second.
                    removeCallbacks(hideFocus);
                    postDelayed(hideFocus, 1000);
                    if (listener != null) {
                        listener.previewFocus(focusX, focusY);
                    }
                }
                break;
            default:
                break;
        }
        // Returning true for every action keeps this view receiving the whole gesture, ACTION_UP
        // included.
        return true;
    }

    private final Runnable hideFocus = () -> {
        focusX = -1;
        invalidate();
    };

    @Override
    protected void onDraw(Canvas canvas) {
        if (focusX >= 0) {
            canvas.drawRect(focusX - squareHalf, focusY - squareHalf, focusX + squareHalf, focusY + squareHalf, paint);
        }
    }

    public interface OnCameraPreViewListener {
        void previewFocus(float x, float y);

        void zoom(boolean isZoomIn);
    }
}
