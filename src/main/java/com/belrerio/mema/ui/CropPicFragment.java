/*
 * Hosts a uCrop crop view that loads the image at imgPath and writes crops to a new JPEG under the
 * user's external crop folder. The caller must call setImgPath before the fragment first becomes
 * visible, because onFragmentFirstVisible builds a File from that path, and a null path makes the
 * File constructor throw. Rotation comes only from rotateByAngle, since gesture rotation is turned
 * off.
 */
package com.belrerio.mema.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.FileUtil;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.TransformImageView;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;

public class CropPicFragment extends BaseFragment {

    // Views
    private UCropView mUCropView;
    /**
     * Stays null until the fragment is first visible, so its getter and rotateByAngle depend on
     * that having happened.
     */
    private GestureCropImageView mGestureCropImageView;
    private String imgPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_crop_pic, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        mGestureCropImageView = mUCropView.getCropImageView();
        OverlayView mOverlayView = mUCropView.getOverlayView();

        Uri inputUri = Uri.fromFile(new File(imgPath));
        String name = System.currentTimeMillis() + ".jpg";
        mOverlayView.setShowCropGrid(true);
        mOverlayView.setFreestyleCropMode(1);

        // The output path is the external files dir, then the user id, then "crop", then "<current
        // millis>.jpg", so each load gets a new file name.
        File file = new File(FileUtil.getExternalFilesDir(), getUserId() + File.separator + "crop" + File.separator + name);
        FileUtil.createFolder(file);
        Uri outputUri = Uri.fromFile(file);
        mGestureCropImageView.setTransformImageListener(mImageListener);
        // With gesture rotation off, the image turns only through rotateByAngle.
        mGestureCropImageView.setRotateEnabled(false);

        // Any load error is printed and swallowed, so the view simply stays without an image.
        try {
            mGestureCropImageView.setImageUri(inputUri, outputUri, Constant.executor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void rotateByAngle(int angle) {
        //角度旋转
        mGestureCropImageView.postRotate(angle);
        // After the rotation the image may no longer cover the crop frame, so this re-fits it to
        // the crop bounds.
        mGestureCropImageView.setImageToWrapCropBounds();
    }

    private void initView(View view) {
        mUCropView = view.findViewById(R.id.ucrop);
    }

    private final TransformImageView.TransformImageListener mImageListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onRotate(float currentAngle) {
        }

        @Override
        public void onScale(float currentScale) {

        }

        @Override
        public void onLoadComplete() {
            // ViewPropertyAnimator starts on its own, fading the crop view to full opacity over
            // 300 ms once the bitmap is loaded.
            mUCropView.animate().alpha(1f).setDuration(300).setInterpolator(new AccelerateInterpolator());
        }

        @Override
        public void onLoadFailure(Exception e) {
        }

    };

    public GestureCropImageView getmGestureCropImageView() {
        return mGestureCropImageView;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
}
