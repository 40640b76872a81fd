/*
 * Adds a scroll listener that pauses Glide's requests for the given context while a list moves and
 * resumes them when it stops.
 */
package com.belrerio.mema.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

/**
 * RecyclerView helpers.
 */
public class RecyclerViewUtils {

    /**
     * 列表滑动时暂停图片加载，停止后恢复
     */
    public static void ScrollSuspend(Context context, RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // Dragging and settling both count as moving; only the idle state resumes loading.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(context).resumeRequests();
                } else {
                    Glide.with(context).pauseRequests();
                }
            }
        });
    }
}
