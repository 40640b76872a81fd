/*
 * Builds one ImageView per picture when handed an adapter, then measures and places them itself.
 * setAdapter replaces the children and picks the column count, and onMeasure derives cellSize or
 * the single-picture size from the width. onLayout reads those fields, so it depends on the
 * measure pass before it. The image loader is static, is shared by every grid, and must be set
 * before setAdapter or the cells stay blank.
 */
package com.belrerio.mema.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid of up to nine pictures. One picture is shown alone at the single-image width and ratio
 * (width / height); four go in two columns, any other count in three. Pictures are drawn by the
 * app-wide ImageLoader.
 */
public class NineGridView extends ViewGroup {

    private static final int MAX = 9;
    private static ImageLoader imageLoader;
    private final int gap;
    private int singleImageSize;
    private float singleImageRatio = 1f;
    private int columns = 3;
    private int cellSize;
    private int singleWidth;
    private int singleHeight;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both sizes are dp turned into pixels: at density 3 the gap is 12 px and a single picture
        // is at most 750 px wide.
        gap = (int) (4 * getResources().getDisplayMetrics().density);
        singleImageSize = (int) (250 * getResources().getDisplayMetrics().density);
    }

    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    /**
     * The value is in pixels. These setters do not request a layout, so call them before
     * setAdapter, whose requestLayout applies them.
     */
    public void setSingleImageSize(int singleImageSize) {
        this.singleImageSize = singleImageSize;
    }

    public void setSingleImageRatio(float singleImageRatio) {
        this.singleImageRatio = singleImageRatio;
    }

    public void setAdapter(NineGridViewClickAdapter adapter) {
        removeAllViews();
        List<ImageInfo> list = adapter.getImageInfo();
        // A null list counts as empty and hides the grid; past nine pictures, only the first nine
        // get cells.
        int count = list == null ? 0 : Math.min(MAX, list.size());
        setVisibility(count == 0 ? GONE : VISIBLE);
        columns = count == 4 ? 2 : 3;
        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int index = i;
            iv.setOnClickListener(v -> adapter.onImageItemClick(index));
            addView(iv);
            if (imageLoader != null) {
                imageLoader.onDisplayImage(getContext(), iv, list.get(i).getThumbnailUrl());
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        int height = 0;
        if (count == 1) {
            singleWidth = Math.min(singleImageSize, width);
            singleHeight = (int) (singleWidth / singleImageRatio);
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(singleWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(singleHeight, MeasureSpec.EXACTLY));
            height = singleHeight;
        } else if (count > 1) {
            // A cell is always a third of the width less two gaps, even in the two-column layout
            // for four pictures. At 300 px wide with a 12 px gap, it is (300 - 24) / 3 = 92.
            cellSize = (width - gap * 2) / 3;
            // Rounds up: five pictures in three columns give (5 + 2) / 3 = 2 rows, so the height
            // is 2 * 92 + 12 = 196 px.
            int rows = (count + columns - 1) / columns;
            int spec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(spec, spec);
            }
            height = rows * cellSize + (rows - 1) * gap;
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // A single child lands at the padding corner because i is 0, and each child keeps its
            // measured size, so the single picture ignores cellSize.
            int left = getPaddingLeft() + (i % columns) * (cellSize + gap);
            int top = getPaddingTop() + (i / columns) * (cellSize + gap);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);

        /**
         * Not called anywhere in this view.
         */
        Bitmap getCacheImage(String url);
    }
}
