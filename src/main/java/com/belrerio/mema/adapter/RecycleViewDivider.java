/*
 * Only the orientation is chosen here; the line itself comes from the theme through
 * DividerItemDecoration.
 */
package com.belrerio.mema.adapter;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * The theme's list divider between the rows of a vertical list.
 */
public class RecycleViewDivider extends DividerItemDecoration {

    public RecycleViewDivider(Context context) {
        super(context, VERTICAL);
    }
}
