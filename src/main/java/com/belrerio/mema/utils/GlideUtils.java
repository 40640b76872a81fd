/*
 * Static helpers that each start one Glide load into an ImageView, or for preLoad only into the
 * caches, varying placeholder, animation, caching and transformation. Each call builds its request
 * from Glide.with on the given or the view's context and starts it at once. Nothing is kept
 * between calls. The avatar helpers read the gender from UserInfoHelper when the caller gives
 * none.
 */
package com.belrerio.mema.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.belrerio.mema.R;

import java.io.File;

public class GlideUtils {
    public static void loadImageUrl(ImageView mImageView, String url) {
        // A null or empty url returns before Glide runs, so the view keeps what it showed.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(mImageView.getContext())
                .load(url)
                .dontAnimate()
                .into(mImageView);
    }

    public static void loadImageUrl(ImageView mImageView, String url, int dp) {
        // Fades the result in and rounds its corners; RoundedCorners takes a pixel radius, which
        // comes from AppUtils.dipToPx with the view's context and dp.
        Glide.with(mImageView.getContext())
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(AppUtils.dipToPx(mImageView.getContext(), dp))))
                .into(mImageView);
    }

    public static void loadImgNoDefault(Context ctx, ImageView img, String url) {
        Glide.with(ctx).load(url).dontAnimate().into(img);
    }

    public static void loadImgWhitPlaceHolder(Context ctx, ImageView img, String url) {
        Glide.with(ctx)
                .load(url)
                .placeholder(R.drawable.bg_place_holder)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(img);
    }

    public static void loadImgWhitPlaceHolderNoAnim(Context ctx, ImageView img, String url) {
        Glide.with(ctx)
                .load(url)
                .placeholder(R.drawable.bg_place_holder)
                .dontAnimate()
                .into(img);
    }

    public static void loadImgUrlNoCache(Context ctx, ImageView img, String url) {
        // Skips both memory and disk cache, so each call fetches the url again and a changed image
        // at the same url shows up.
        Glide.with(ctx).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(img);
    }

    public static void loadImgNoCache(Context ctx, ImageView img, String path) {
        // Same cache bypass for a local file path, so a file rewritten in place under the same
        // name is decoded fresh.
        Glide.with(ctx).load(new File(path)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(img);
    }


    public static void loadImgAvatarUrl(Context ctx, ImageView img, String url) {
        loadImgAvatarUrl(ctx, img, url, UserInfoHelper.getInstance().getGender());
    }

    public static void loadImgAvatarUrl(Context ctx, ImageView img, String url, int gender) {
        // A gender of 1 selects the man drawable for both placeholder and error; any other value,
        // such as 0 or 2, selects the woman one. A null url fails the load and leaves the error
        // drawable showing.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(gender == 1 ? R.drawable.ic_head_man : R.drawable.ic_head_woman)
                .error(gender == 1 ? R.drawable.ic_head_man : R.drawable.ic_head_woman);
        Glide.with(ctx).load(url).dontAnimate().apply(requestOptions).into(img);
    }

    public static void loadImgAvatarUrl1(Context ctx, ImageView img, String url) {
        loadImgAvatarUrl1(ctx, img, url, UserInfoHelper.getInstance().getGender());
    }

    public static void loadImgAvatarUrl1(Context ctx, ImageView img, String url, int gender) {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(gender == 1 ? R.drawable.bg_man_avatar : R.drawable.bg_woman_avatar)
                .error(gender == 1 ? R.drawable.bg_man_avatar : R.drawable.bg_woman_avatar);
        Glide.with(ctx).load(url).dontAnimate().apply(requestOptions).into(img);
    }

    public static void loadLocal(Context ctx, ImageView img, String path) {
        if (!TextUtils.isEmpty(path)) {
            Glide.with(ctx).load(new File(path)).dontAnimate().into(img);
        }
    }

    public static void loadRes(Context ctx, ImageView img, int res) {
        // Disk cache is off for resource ids, which are already stored inside the app; the memory
        // cache still applies.
        Glide.with(ctx).load(res).diskCacheStrategy(DiskCacheStrategy.NONE).into(img);
    }

    public static void loadAssets(Context ctx, ImageView img, String path) {
        Glide.with(ctx).load(path).dontAnimate().into(img);
    }

    public static void preLoad(Context ctx, String url) {
        // Loads into the caches without any view, at the image's original size;
        // DiskCacheStrategy.RESOURCE keeps the decoded result on disk, so a later load with
        // matching options can skip decoding.
        Glide.with(ctx)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .preload();
    }

    public static void preLoad(Context ctx, int res) {
        Glide.with(ctx)
                .load(res)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .preload();
    }

    public static void loadImgByUrl(Context ctx, ImageView img, String url) {
        Glide.with(ctx).load(url).dontAnimate().into(img);
    }

    public static void loadImgByUrl(Context ctx, ImageView img, String url, int width, int height) {
        // Decodes at width by height pixels instead of the view's measured size.
        Glide.with(ctx).load(url).dontAnimate().override(width, height).into(img);
    }

    public static void loadGif(ImageView imageView, String url) {
        // asGif comes before load so the request decodes to a GifDrawable; a source that is not a
        // GIF fails.
        Glide.with(imageView.getContext())
                .asGif()
                .load(url)
                .into(imageView);
    }

}
