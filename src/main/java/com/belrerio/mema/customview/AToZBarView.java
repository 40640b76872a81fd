/*
 * Keeps a list of unique strings in the order they were added and splits the view's height into
 * one equal slot per string. onDraw centres each string in its slot, and onTouchEvent turns a
 * touch's y into a slot index. addData and clearData only change the list, and the next onDraw
 * shows the change.
 */
package com.belrerio.mema.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical index bar of the first letters added, in the order added and without repeats. Touching
 * or dragging over a letter reports it to the callback.
 */
public class AToZBarView extends View {

    private final List<String> letters = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AToZBarViewCallback callback;
    /**
     * Slot under the finger, or -1 when none; onDraw bolds this slot and onTouchEvent compares
     * against it so each letter is reported once per change.
     */
    private int touchIndex = -1;

    public AToZBarView(Context context) {
        this(context, null);
    }

    public AToZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void addData(String letter) {
        if (letter != null && !letters.contains(letter)) {
            letters.add(letter);
        }
    }

    public void clearData() {
        letters.clear();
        touchIndex = -1;
    }

    public void setAToZBarViewCallback(AToZBarViewCallback callback) {
        this.callback = callback;
    }

    private float itemHeight() {
        // Equal slot height, or zero when there are no letters; for example a 260 px view with 26
        // letters gives 10 px per slot.
        return letters.isEmpty() ? 0 : (float) getHeight() / letters.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < letters.size(); i++) {
            // Centres the glyph vertically in slot i: slot middle minus half of ascent+descent,
            // and since ascent is negative the text moves down. With 10 px slots, slot 3 centres
            // on y 35.
            float baseline = h * i + h / 2f - (fm.ascent + fm.descent) / 2f;
            paint.setFakeBoldText(i == touchIndex);
            canvas.drawText(letters.get(i), getWidth() / 2f, baseline, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            // Returning false on ACTION_DOWN means the view gets no further events of that gesture
            // while the list is empty.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Example: y 35 with 10 px slots gives index 3; a drag above the top or below the
                // bottom is clamped by the next line to the first or last letter.
                int index = (int) (event.getY() / itemHeight());
                index = Math.max(0, Math.min(letters.size() - 1, index));
                // The callback fires only when the slot changes, so dragging inside one letter
                // does not repeat it.
                if (index != touchIndex) {
                    touchIndex = index;
                    if (callback != null) {
                        callback.onLetter(letters.get(index));
                    }
                    invalidate();
                }
                return true;
            default:
                // Up, cancel and every other action clear the highlight.
                touchIndex = -1;
                invalidate();
                return true;
        }
    }

    public interface AToZBarViewCallback {
        void onLetter(String letter);
    }
}
