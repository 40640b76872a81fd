/*
 * Page content comes from ShowImageAdapter; only the answer about page positions changes.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Zoomable image pager of ShowImageAdapter for a list the host edits: after an image is removed
 * every page is rebuilt, so no page keeps a removed image.
 */
public class ImageDisplayAdapter extends ShowImageAdapter {

    public ImageDisplayAdapter(List<String> imgList) {
        super(imgList);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE tells the pager that every page is gone, so notifyDataSetChanged rebuilds
        // them all.
        return POSITION_NONE;
    }
}
