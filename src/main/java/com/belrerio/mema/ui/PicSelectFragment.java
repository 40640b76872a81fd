/*
 * Shows a four-column grid of images whose first cell is an empty Image entry, and reports the
 * chosen picture path for one motion record through the shared record view model. Tapping an image
 * posts its path directly. The take-picture callback opens a dialog whose two options both launch
 * SysTakePhotoActivity with the requested width and height, and the path that activity returns is
 * posted to the same LiveData. The host sets motionId and the image size before the grid is used.
 */
package com.belrerio.mema.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.R;
import com.belrerio.mema.SysTakePhotoActivity;
import com.belrerio.mema.adapter.SinglePicSelectAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.Image;
import com.belrerio.mema.dialog.SelectImageDialogBase;
import com.belrerio.mema.utils.GridSpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class PicSelectFragment extends BaseFragment {
    private RecyclerView rvContent;
    private SinglePicSelectAdapter singlePicSelectAdapter;
    /**
     * Selects which record in recordViewModel receives the chosen path, so it must be set with
     * setMotionId before any selection.
     */
    private long motionId;
    private Handler handler;
    private List<Image> imageList;
    private int imageWidth;
    private int imageHeight;
    private SelectImageDialogBase selectImageDialog;

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the fragment is created; registering later throws.
     */
    private final ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled capture, missing data or missing path extra is ignored, so the
                // LiveData keeps its previous value.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (result.getData() != null) {
                        String imagePath = result.getData().getStringExtra("TakePhotosActivity_image");
                        if (imagePath != null) {
                            // postValue is used here, as in onSelect, and the value reaches
                            // observers on the main thread.
                            recordViewModel.getRecordData(motionId).getSelectPicLiveData().postValue(imagePath);
                        }
                    }
                }
            });

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fm_select_pic, container, false);
        initView(root);
        return root;
    }

    public void setMotionId(long motionId) {
        this.motionId = motionId;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        handler = new Handler();
        imageList = new ArrayList<>();
        singlePicSelectAdapter = new SinglePicSelectAdapter();
        singlePicSelectAdapter.setOnItemClickListener(new SinglePicSelectAdapter.onItemClickListener() {
            @Override
            public void onSelect(String imagePath) {
                recordViewModel.getRecordData(motionId).getSelectPicLiveData().postValue(imagePath);
            }

            @Override
            public void onTakePic() {
                if(isFastClick()){
                    return;
                }
                showSelectDialog();
            }
        });

        // The span of 4 must match the 4 given to GridSpaceItemDecoration, which spaces cells 6 dp
        // apart after conversion to pixels.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        rvContent.setLayoutManager(layoutManager);
        GridSpaceItemDecoration gridSpaceItemDecoration = new GridSpaceItemDecoration(4, dipToPx(6f), dipToPx(6f));
        rvContent.addItemDecoration(gridSpaceItemDecoration);
        rvContent.setAdapter(singlePicSelectAdapter);
        // The list starts with one blank Image at position 0, and that is the only entry the
        // adapter gets here.
        imageList.add(0, new Image());
        singlePicSelectAdapter.setList(imageList);
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    //弹窗处理----start
    private void showSelectDialog() {
        // The dialog is built once and reused, so its listener is bound only on the first call.
        if (selectImageDialog == null) {
            selectImageDialog = new SelectImageDialogBase(context);
            selectImageDialog.setSelectImageDialogClickListener(new SelectImageDialogBase.SelectImageDialogClickListener() {
                @Override
                public void clickPictures() {
                    if(isFastClick()){
                        return;
                    }
                    Intent intent = new Intent(getContext(), SysTakePhotoActivity.class);
                    // The two options differ only in TakePhoto_type, 1 for pictures and 2 for
                    // album; width and height are whatever the setters stored, which is 0 if they
                    // were never called.
                    intent.putExtra("TakePhoto_type", 1);
                    intent.putExtra("width", imageWidth);
                    intent.putExtra("height", imageHeight);
                    launcherTakePic.launch(intent);
                }

                @Override
                public void clickAlbum() {
                    if(isFastClick()){
                        return;
                    }
                    Intent intent = new Intent(getContext(), SysTakePhotoActivity.class);
                    intent.putExtra("TakePhoto_type", 2);
                    intent.putExtra("width", imageWidth);
                    intent.putExtra("height", imageHeight);
                    launcherTakePic.launch(intent);
                }
            });
        }
        selectImageDialog.show();
    }
    //弹窗处理----end

    private void initView(View root) {
        rvContent = root.findViewById(R.id.rv_content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // handler is null if the fragment never became visible; passing null removes every pending
        // callback and message.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // selectImageDialog is still null here if the dialog was never opened.
        closeDialogSafety(selectImageDialog);
    }
}
