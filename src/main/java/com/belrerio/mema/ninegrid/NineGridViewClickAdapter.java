/*
 * Holds a NineGridView's pictures and turns a tap into a ShowImageActivity launch carrying all
 * full-size URLs and the tapped position.
 */
package com.belrerio.mema.ninegrid;

import android.content.Context;
import android.content.Intent;

import com.belrerio.mema.ShowImageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures of a NineGridView. Tapping one opens the full-size pictures in ShowImageActivity at
 * the tapped one.
 */
public class NineGridViewClickAdapter {

    private final Context context;
    private final List<ImageInfo> imageInfo;

    public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
        this.context = context;
        this.imageInfo = imageInfo;
    }

    List<ImageInfo> getImageInfo() {
        return imageInfo;
    }

    /**
     * The grid shows only the first nine pictures, so the index always points into the full list.
     * With a null list the grid has no cells, so this is never reached.
     */
    void onImageItemClick(int index) {
        ArrayList<String> imageList = new ArrayList<>();
        for (ImageInfo info : imageInfo) {
            imageList.add(info.getBigImageUrl());
        }
        Intent intent = new Intent(context, ShowImageActivity.class);
        intent.putStringArrayListExtra("imageList", imageList);
        intent.putExtra("index", index);
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, or Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
