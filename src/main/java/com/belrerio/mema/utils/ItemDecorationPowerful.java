/*
 * Reserves a gap of size before every item except the first, along the list's axis, and paints
 * that gap in onDraw; the first item gets firstTop instead, and only when needFirst is set.
 * getItemOffsets and onDraw must agree: both skip position 0, so the firstTop gap is never
 * painted.
 */
package com.belrerio.mema.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A coloured gap between the items of a linear list. orientation is 1 for a vertical list, 0 for
 * a horizontal one; margin insets the drawn line at both ends.
 */
public class ItemDecorationPowerful extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int size;
    private final int margin;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean needFirst;
    private int firstTop;

    public ItemDecorationPowerful(int orientation, int color, int size) {
        this(orientation, color, size, 0);
    }

    public ItemDecorationPowerful(int orientation, int color, int size, int margin) {
        this.orientation = orientation;
        this.size = size;
        this.margin = margin;
        paint.setColor(color);
    }

    /**
     * 第一项前面也留出 firstTop 的间距
     */
    public void setNeedFirst(boolean needFirst) {
        this.needFirst = needFirst;
    }

    public void setFirstTop(int firstTop) {
        this.firstTop = firstTop;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With size 8, position 3 gets 8, position 0 gets firstTop or 0, and a view without an
        // adapter position (-1) gets 0.
        int gap = position > 0 ? size : (position == 0 && needFirst ? firstTop : 0);
        if (orientation == RecyclerView.VERTICAL) {
            outRect.top = gap;
        } else {
            outRect.left = gap;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A fully transparent colour skips drawing but still reserves the gap.
        if (paint.getAlpha() == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) <= 0) {
                continue;
            }
            if (orientation == RecyclerView.VERTICAL) {
                // The strip runs from the child's top minus size up to its top, which is exactly
                // the offset reserved above it, and is inset at both ends by the padding plus
                // margin.
                c.drawRect(parent.getPaddingLeft() + margin, child.getTop() - size,
                        parent.getWidth() - parent.getPaddingRight() - margin, child.getTop(), paint);
            } else {
                c.drawRect(child.getLeft() - size, parent.getPaddingTop() + margin,
                        child.getLeft(), parent.getHeight() - parent.getPaddingBottom() - margin, paint);
            }
        }
    }
}
