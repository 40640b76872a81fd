// Stand-in for the uCrop fork the app was built with (com.yalantis.ucrop), not the library: the
// image under the crop frame, joined so each follows the other.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UCropView extends FrameLayout {
    private final GestureCropImageView mCropImageView;
    private final OverlayView mOverlayView;

    public UCropView(Context context, AttributeSet attrs) {
        // The attributes reach only FrameLayout here, while uCrop's UCropView reads its frame and
        // grid styling from them.
        super(context, attrs);
        mCropImageView = new GestureCropImageView(context);
        mOverlayView = new OverlayView(context);
        mCropImageView.mOverlay = mOverlayView;
        mOverlayView.mImage = mCropImageView;
        addView(mCropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GestureCropImageView getCropImageView() { return mCropImageView; }

    public OverlayView getOverlayView() { return mOverlayView; }
}
