/*
 * Supplies pages to a banner carousel of advert pictures. onCreateHolder builds each page in code
 * as a rounded image view, and onBindView loads the advert's picture URL into it. BannerViewHolder
 * only keeps a reference to that view.
 */
package com.belrerio.mema.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.belrerio.mema.network.bean.AdPictureInfo;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class ImageAdapter extends BannerAdapter<AdPictureInfo, ImageAdapter.BannerViewHolder> {

    public ImageAdapter(List<AdPictureInfo> mDatas) {
        super(mDatas);
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Corners are rounded by 5dp, and FIT_XY stretches the picture to fill the page regardless
        // of aspect ratio. The view fills its parent apart from 16dp margins on the left and
        // right.
        RoundedImageView imageView = new RoundedImageView(parent.getContext());
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setCornerRadius(AppUtils.dipToPx(parent.getContext(), 5));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        int i = AppUtils.dipToPx(parent.getContext(), 16);
        params.setMargins(i, 0, i, 0);
        imageView.setLayoutParams(params);
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, AdPictureInfo data, int position, int size) {
        GlideUtils.loadImageUrl(holder.imageView, data.getPictureUrl());
    }

    static class BannerViewHolder extends RecyclerView.ViewHolder {
        /**
         * The same object that the holder wraps as its item view, kept typed for loading images.
         */
        ImageView imageView;

        public BannerViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

}
