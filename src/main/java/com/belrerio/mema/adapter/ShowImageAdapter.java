/*
 * Feeds a ViewPager with one zoomable PhotoView for each image path or URL in the list, loading
 * each through Glide when its page is created. Each page object is the view itself, which is why
 * isViewFromObject compares by identity and destroyItem removes the object directly. A tap on a
 * page reports its position to an optional listener.
 */
package com.belrerio.mema.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belrerio.mema.photoview.PhotoView;
import com.belrerio.mema.utils.AppUtils;

import java.util.List;

public class ShowImageAdapter extends PagerAdapter {

    private final List<String> imgList;

    public ShowImageAdapter( List<String> imgList) {
        this.imgList = imgList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());
        // Puts the page on a software layer, so it is drawn without hardware acceleration.
        photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Glide.with(container.getContext()).load(imgList.get(position))
                .dontAnimate()
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        int imageHeight = resource.getIntrinsicHeight();
                        int imageWidth = resource.getIntrinsicWidth();
                        int screenHeight = AppUtils.getScreenHeight(container.getContext());
                        int screenWidth = AppUtils.getScreenWidth(container.getContext());
                        // Only an image that is taller than the screen yet narrower than it is
                        // center-cropped. For example, on a 1080x2340 screen a 720x4000 image is
                        // cropped, while a 2000x4000 or a 720x1200 image keeps PhotoView's default
                        // scale type.
                        if ((imageHeight > screenHeight) && (imageWidth < screenWidth)) {
                            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            photoView.setImageDrawable(resource);
                        } else {
                            photoView.setImageDrawable(resource);
                        }
                    }
                });
        // The position is fixed when the page is created and passed to the listener on each tap.
        photoView.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        });
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages rather than failing.
        return imgList == null ? 0 : imgList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
