/*
 * Shows the images of the first folder returned by ImageModel in a four-column grid. Tapping an
 * image wraps its file in a FileProvider content URI and opens MyCropActivity with the aspect
 * ratio from the launching intent. A successful crop's "TakePhotosActivity_image" string is passed
 * back to the caller with RESULT_OK. Back also returns RESULT_OK, but with an empty intent.
 */
package com.belrerio.mema;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.SelectSinglePicAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.Folder;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.utils.GridSpaceItemDecoration;
import com.belrerio.mema.utils.ImageModel;
import com.belrerio.mema.utils.StatusAppUtils;

import java.io.File;

public class SelectAlbumActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private RecyclerView rvContent;

    private SelectSinglePicAdapter selectSinglePicAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_album);

        initView();
        // Pads the title by the status bar height so its content sits below the status bar.
        int statuHeight = StatusAppUtils.getStatusBarHeight(this);
        ctvTitle.setPadding(0, statuHeight, 0, 0);
        ctvTitle.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ctvTitle.setBackDraw(R.drawable.ic_back_white);
        ctvTitle.setTitleColor(R.color.white);

        // Both default to -1 when the extras are missing and are forwarded unchanged to
        // MyCropActivity.
        int aspectX = getIntent().getIntExtra("aspectX", -1);
        int aspectY = getIntent().getIntExtra("aspectY", -1);

        selectSinglePicAdapter = new SelectSinglePicAdapter(R.layout.item_sel_single_pic);
        selectSinglePicAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (isFastClick()) return;
                Intent intent = new Intent(getContext(), MyCropActivity.class);
                intent.putExtra("aspectX", aspectX);
                intent.putExtra("aspectY", aspectY);
                String path = selectSinglePicAdapter.getItem(position).getPath();
                // The authority string has to match the FileProvider declared in the manifest, or
                // getUriForFile throws IllegalArgumentException.
                intent.putExtra("inputUri", FileProvider.getUriForFile(getContext(), "com.belrerio.mema.fileProvider", new File(path)));
                launcherCropPic.launch(intent);
            }
        });
        // Four columns, with the same count and 3 dp horizontal and vertical gaps given to the
        // spacing decoration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        rvContent.setLayoutManager(gridLayoutManager);
        GridSpaceItemDecoration gridSpaceItemDecoration = new GridSpaceItemDecoration(4, dipToPx(3), dipToPx(3));
        rvContent.addItemDecoration(gridSpaceItemDecoration);
        rvContent.setAdapter(selectSinglePicAdapter);

        getAllPhotoInfo();
        setApplyNavigationBars();
    }

    private void getAllPhotoInfo() {
        // The adapter is updated inside runOnUiThread, so the view change happens on the main
        // thread whichever thread delivers the folders.
        ImageModel.getInstance().loadImageForSDCard(this, folders -> runOnUiThread(() -> {
            if (folders == null || folders.isEmpty()) return;
            // Only the first folder's images are shown; a null or empty folder list leaves the
            // grid empty.
            selectSinglePicAdapter.setList(((Folder) folders.get(0)).getImages());
        }));
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        rvContent = findViewById(R.id.rv_content);
    }

    private final ActivityResultLauncher<Intent> launcherCropPic = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // A successful crop with no data is ignored and the picker stays open;
                        // otherwise the path string is forwarded under the same key.
                        if (result.getData() == null) return;
                        String stringExtra = result.getData().getStringExtra("TakePhotosActivity_image");
                        Intent intent = new Intent();
                        intent.putExtra("TakePhotosActivity_image", stringExtra);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
}
