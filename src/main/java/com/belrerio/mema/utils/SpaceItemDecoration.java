/*
 * Adds a gap above every RecyclerView item except the one at adapter position 0; the constructor
 * converts the gap from dp to pixels once with AppUtils.dipToPx.
 */
package com.belrerio.mema.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration{
    private final int space;

    public SpaceItemDecoration(int space, Context context) {
        this.space = AppUtils.dipToPx(context, space);
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //填充间隔
        if (parent.getChildAdapterPosition(view) != 0) {
            //顶部间隔
            outRect.top = space;
        }
    }
}
