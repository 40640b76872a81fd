/*
 * Shows the image from "inputUri" in a uCrop view and lets the user pan and scale it with rotation
 * turned off. On confirm it crops to a JPEG in a per-user "crop" folder under external files and
 * returns that path under "TakePhotosActivity_image". The optional integer extras "aspectX" and
 * "aspectY" fix the crop ratio; without them the crop frame is freestyle. isLoaded, set by the
 * image load listener, gates the confirm action so no crop starts before the image has loaded.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.AccelerateInterpolator;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.FileUtil;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.TransformImageView;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;

public class MyCropActivity extends BaseActivity {

    private CommonTitleView ctvTitle;

    private UCropView mUCropView;
    private GestureCropImageView mGestureCropImageView;

    private boolean isLoaded;    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_crop);
        initView();
        ctvTitle.setBackClick(this);
        ctvTitle.setBackDraw(R.drawable.icon_share_close);
        ctvTitle.setRightDraw(R.drawable.ic_check_w_3);
        // The listener is on the whole title view, and it does nothing until isLoaded is true.
        // Cropping saves a JPEG at quality 60; on failure the stack trace is printed, the dialog
        // hides and the screen stays open.
        ctvTitle.setOnClickListener(view -> {
            if(isLoaded){
                showLoadingDialog();
                mGestureCropImageView.cropAndSaveImage(Bitmap.CompressFormat.JPEG, 60, new BitmapCropCallback() {
                    @Override
                    public void onBitmapCropped(Uri resultUri, String filePath, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                        hideLoadingDialog();
                        Intent intent = new Intent();
                        intent.putExtra("TakePhotosActivity_image", filePath);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onCropFailure(Throwable t) {
                        t.printStackTrace();
                        hideLoadingDialog();
                    }
                });
            }
        });

        mGestureCropImageView = mUCropView.getCropImageView();
        OverlayView overlayView = mUCropView.getOverlayView();

        Uri inputUri = getIntent().getParcelableExtra("inputUri");
        // Each crop gets a new file named by the current time in milliseconds.
        String imageName = System.currentTimeMillis() + ".jpg";

        // -1 marks a missing extra, which selects freestyle mode below. With 16 and 9 the target
        // ratio is about 1.78; with 0 and 0 the division gives NaN and 0 is passed instead.
        float aspectX = getIntent().getIntExtra("aspectX", -1);
        float aspectY = getIntent().getIntExtra("aspectY", -1);

        overlayView.setShowCropGrid(false);
        File destinationFile = new File(FileUtil.getExternalFilesDir(), getUserId_2() + File.separator + "crop" + File.separator+imageName);
        FileUtil.createFolder(destinationFile);
        Uri destinationUri = Uri.fromFile(destinationFile);

        mGestureCropImageView.setTransformImageListener(mImageListener);
        mGestureCropImageView.setRotateEnabled(false);
        if (aspectX >= 0 && aspectY >= 0){
            float ratioX = aspectX / aspectY;
            mGestureCropImageView.setTargetAspectRatio(Float.isNaN(ratioX) ? 0 : ratioX);
            overlayView.setFreestyleCropMode(OverlayView.FREESTYLE_CROP_MODE_DISABLE);
        }else {
            overlayView.setFreestyleCropMode(OverlayView.FREESTYLE_CROP_MODE_ENABLE);
        }
        // The loading dialog shown here is hidden by mImageListener on load complete or load
        // failure. An exception from setImageUri is only printed.
        showLoadingDialog();
        try {
            mGestureCropImageView.setImageUri(inputUri, destinationUri, Constant.executor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setApplyNavigationBars();
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        mUCropView = findViewById(R.id.ucrop);
    }

    /**
     * onLoadComplete fades the crop view to full opacity over 300 ms and sets isLoaded.
     * onLoadFailure only hides the dialog, so isLoaded stays false and the confirm action does
     * nothing. Rotation and scale events are ignored.
     */
    private final TransformImageView.TransformImageListener mImageListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onRotate(float currentAngle) {

        }

        @Override
        public void onScale(float currentScale) {

        }

        @Override
        public void onLoadComplete() {
            hideLoadingDialog();
            mUCropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
            isLoaded = true;
        }

        @Override
        public void onLoadFailure(Exception e) {
            hideLoadingDialog();
        }
    };
}
