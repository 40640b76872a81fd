/*
 * Screen for composing a cycling-tour post with a cover image, a title and rich-text content.
 * Tapping the cover opens a SelectImageDialogBase whose two choices both start
 * SysTakePhotoActivity, differing only in a "TakePhoto_type" of 1 or 2. The returned path is then
 * loaded into ivCover. Tapping add-picture starts MultiPictureSelectActivity limited to one image
 * and inserts the result into the RichTextEditor. Both results come back through
 * ActivityResultLaunchers registered as field initializers.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.makeramen.roundedimageview.RoundedImageView;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.dialog.SelectImageDialogBase;
import com.belrerio.mema.richtext.RichTextEditor;
import com.belrerio.mema.utils.GlideUtils;

import java.util.ArrayList;

/**
 * @decribe：发布足迹
 */

public class PostCyclingTourActivity extends BaseActivity implements View.OnClickListener {
    //标题栏
    private CommonTitleView ctvTitle;
    //封面区域
    private RelativeLayout viewCover;
    //封面图
    private RoundedImageView ivCover;
    //标题
    private EditText etTitle;
    //内容
    private RichTextEditor etNewContent;
    //添加图片
    private TextView tvAddPic;
    //拍摄或选择图片弹窗
    private SelectImageDialogBase selectImageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_cycling_tour);
        initView();

        ctvTitle.setBackClick(this);
        ctvTitle.setRightDraw(R.drawable.ic_send_disable);
        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        viewCover.setOnClickListener(this);
        tvAddPic.setOnClickListener(this);

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; only the cover area and the add-picture text are registered with
        // this listener.
        switch (v.getId()){
            case R.id.view_cover:
                showSelectDialog();
                break;
            case R.id.tv_add_pic:
                // Returns early, before any picker is launched, when isFastClick() reports true.
                if (isFastClick())return;
                Intent addPicIntent = new Intent(getContext(), MultiPictureSelectActivity.class);
                // Asks the picker for at most one image; the result handler below reads only the
                // first entry in any case.
                addPicIntent.putExtra("max",1);
                launcherSelectPic.launch(addPicIntent);
                break;
        }
    }

    /**
     * 显示拍摄或选择图片
     */
    private void showSelectDialog() {
        // A new dialog is built on every tap and replaces the field, so onDestroy closes only the
        // most recent one.
        selectImageDialog = new SelectImageDialogBase(this);
        selectImageDialog.setSelectImageDialogClickListener(new SelectImageDialogBase.SelectImageDialogClickListener() {
            @Override
            public void clickPictures() {
                Intent intent = new Intent(getContext(), SysTakePhotoActivity.class);
                intent.putExtra("TakePhoto_type", 1);
                // Read at tap time, after layout, so the photo screen gets the cover view's
                // current pixel width and height.
                intent.putExtra("width", ivCover.getWidth());
                intent.putExtra("height", ivCover.getHeight());
                launcherTakePic.launch(intent);
            }

            @Override
            public void clickAlbum() {
                Intent intent = new Intent(getContext(), SysTakePhotoActivity.class);
                intent.putExtra("TakePhoto_type", 2);
                intent.putExtra("width", ivCover.getWidth());
                intent.putExtra("height", ivCover.getHeight());
                launcherTakePic.launch(intent);
            }
        });

        selectImageDialog.show();
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        viewCover = findViewById(R.id.view_cover);
        ivCover = findViewById(R.id.iv_cover);
        etTitle = findViewById(R.id.et_title);
        etNewContent = findViewById(R.id.et_new_content);
        tvAddPic = findViewById(R.id.tv_add_pic);
    }

    /**
     * Registered as a field initializer, during construction, because the Activity Result API
     * requires registration before the activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> launcherSelectPic = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            if (result.getData() != null) {
                ArrayList<String> imageList = result.getData()
                        .getStringArrayListExtra("imageList");
                // A missing or empty list leaves the editor unchanged; otherwise only the first
                // local path is inserted.
                if (imageList != null && imageList.size() > 0) {
                    //本地图片地址
                    String s = imageList.get(0);
                    //插入到编辑器中
                    etNewContent.insertImage(s);
                }
            }
        }
    });

    /**
     * 选择图片回调
     */
    private final ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // Cancelled results and results without data are ignored, and a null
        // "TakePhotosActivity_image" path also leaves the current cover in place.
        if (result.getResultCode() == RESULT_OK) {
            if (result.getData() != null) {
                String imagePath = result.getData()
                        .getStringExtra("TakePhotosActivity_image");
                if (imagePath != null) {
                    GlideUtils.loadImageUrl(ivCover,imagePath);
                }
            }
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // selectImageDialog is still null if the cover was never tapped, so closeDialogSafety can
        // receive null here.
        closeDialogSafety(selectImageDialog);
    }
}
