/*
 * Adds a fixed gap before every list item except the first: on the left when a LinearLayoutManager
 * lays the list out horizontally, and on top in every other case. RecyclerView calls
 * getItemOffsets for each child during layout.
 */
package com.belrerio.mema.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap of spacing px between the items of a linear list, along its orientation.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Position 0 and RecyclerView.NO_POSITION (-1, a child with no adapter position) both end
        // here, so the first item never gets a gap.
        if (parent.getChildAdapterPosition(view) <= 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // A vertical LinearLayoutManager, any other layout manager and a null one all take the top
        // offset; only one side is set, so there is no gap after the last item.
        if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL) {
            outRect.left = spacing;
        } else {
            outRect.top = spacing;
        }
    }
}
