/*
 * Lets the user crop and rotate a picture whose path arrives under the "img" extra, using a
 * CropPicFragment in fl_content. Finish crops, saves a JPEG and returns its path under
 * "TakePhotosActivity_image" with RESULT_OK. Back finishes without setting a result.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ui.CropPicFragment;
import com.yalantis.ucrop.callback.BitmapCropCallback;

public class EditImageActivity extends BaseActivity implements View.OnClickListener {

    private View viewBack;
    /**
     * Replaced on revert, so callers must read this field each time rather than keep an earlier
     * fragment reference.
     */
    private CropPicFragment cropPicFragment;
    private Button btnFinish;
    private String imgPath;
    private LinearLayout viewRotate;
    private LinearLayout viewRevert;
    private RelativeLayout viewCtrl;
    private FrameLayout flContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_image);
        initView();
        imgPath = getIntent().getStringExtra("img");
        cropPicFragment = new CropPicFragment();
        cropPicFragment.setImgPath(imgPath);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, cropPicFragment).commitAllowingStateLoss();

        viewBack.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        viewRotate.setOnClickListener(this);
        viewRevert.setOnClickListener(this);

        setApplyNavigationBars();
    }

    private void initView() {
        viewBack = findViewById(R.id.view_back);
        btnFinish = findViewById(R.id.btn_finish);
        viewRotate = findViewById(R.id.view_rotate);
        viewRevert = findViewById(R.id.view_revert);
        viewCtrl = findViewById(R.id.view_ctrl);
        flContent = findViewById(R.id.fl_content);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_back) {
            finish();
        } else if (v.getId() == R.id.btn_finish) {
            if (isFastClick()) return;
            showLoadingDialog();
            // 100 is the highest JPEG quality. The loader is hidden in both callbacks. On failure
            // only a toast is shown and the activity stays open, so the user can try again.
            cropPicFragment.getmGestureCropImageView().cropAndSaveImage(Bitmap.CompressFormat.JPEG, 100, new BitmapCropCallback() {
                @Override
                public void onBitmapCropped(Uri resultUri, String filePath, int imageWidth, int imageHeight, int offsetX, int offsetY) {
                    hideLoadingDialog();
                    Intent intent = new Intent();
                    intent.putExtra("TakePhotosActivity_image", filePath);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onCropFailure(Throwable t) {
                    hideLoadingDialog();
                    showToast(R.string.save_failed);
                }
            });
        } else if (v.getId() == R.id.view_revert) {
            // Revert does not undo steps. It swaps in a fresh fragment loaded from the original
            // path, dropping every rotation and crop made so far.
            cropPicFragment = new CropPicFragment();
            cropPicFragment.setImgPath(imgPath);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, cropPicFragment).commitAllowingStateLoss();
        } else if (v.getId() == R.id.view_rotate) {
            // Each tap asks the current fragment to rotate by another 90 degrees.
            cropPicFragment.rotateByAngle(90);
        }
    }
}
