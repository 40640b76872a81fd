/*
 * Lists the device files held in deviceViewModel.allFitFileList, lets the user queue one for
 * upload, delete one by swiping, or clear all, and shows storage use. The list field is that
 * view-model list itself, so removing or clearing here changes the view model's data.
 * fitFileUpLoadList in the same view model is the upload queue, and while it is non-empty every
 * delete and clear is refused. Storage comes from the view model's LiveData, shown once at once
 * and observed after. BleClient.queryStorageByType(0) asks for fresh figures after setup and after
 * each delete or clear.
 */
package com.belrerio.mema.ui.device;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.belrerio.mema.R;
import com.belrerio.mema.adapter.DataManageAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.DeviceFileEntity;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.bean.StorageInfo;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.dialog.AskDialog;
import com.belrerio.mema.eventbus.UpdateDeviceFileEvent;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.FileSizeUtil;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.shape.BaseLightShape;

public class FitFileManageFragment extends BaseFragment {

    private SwipeRecyclerView rvContent;
    private ImageView ivNoFit;
    private TextView tvClearData;
    private TextView tvUseInfo;
    private ProgressBar pbStorage;
    private DataManageAdapter dataManageAdapter;
    /**
     * Same instance as deviceViewModel.allFitFileList, assigned rather than copied.
     */
    private List<DeviceFileEntity> deviceFileEntityList;
    private HighLight mHightLight;
    private AskDialog askDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_fit_file, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        deviceFileEntityList = deviceViewModel.allFitFileList;
        dataManageAdapter = new DataManageAdapter(context, R.layout.item_fit_manage, deviceFileEntityList);
        // Only the upload icon of each row is registered for child clicks, so the listener handles
        // just that id.
        dataManageAdapter.addChildClickViewIds(R.id.iv_upload);
        dataManageAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.iv_upload) {
                if (isFastClick()) return;
                DeviceFileEntity deviceFileEntity = dataManageAdapter.getItem(position);
                // A file in state 1 gets the file_uploading toast and is not queued again.
                if (deviceFileEntity.getState() == 1) {
                    showToast(getResString(R.string.file_uploading));
                    return;
                }
                // Names serve as the key: a file whose name is already in the upload queue is
                // ignored, so repeated taps never queue duplicates.
                for (DeviceFileEntity fileEntity : deviceViewModel.fitFileUpLoadList) {
                    if (fileEntity.getName().equals(deviceFileEntity.getName())) {
                        return;
                    }
                }
                // The file is appended to the shared queue before startGetFile() is called.
                deviceViewModel.fitFileUpLoadList.add(deviceFileEntity);
                DeviceController.getInstance().startGetFile();
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setSwipeMenuCreator(mSwipeMenuCreator);
        rvContent.setOnItemMenuClickListener(mItemMenuClickListener);
        rvContent.setAdapter(dataManageAdapter);

        // The guide needs at least one row to swipe; needGuide and saveGuide with key 7 show it
        // once per Constant.comm_user_id, and the flag is saved before it appears.
        if (deviceFileEntityList != null && deviceFileEntityList.size() != 0) {
            ivNoFit.setVisibility(View.GONE);
            if (DbUtils.needGuide(Constant.comm_user_id, 7)) {
                DbUtils.saveGuide(Constant.comm_user_id, 7);
                showGuideView();
            }
        } else {
            ivNoFit.setVisibility(View.VISIBLE);
        }

        //清空记录数据
        tvClearData.setOnClickListener(v -> {
            // Clearing is refused while any upload is queued, and tip_clear_record_1 is shown
            // instead.
            if (deviceViewModel.fitFileUpLoadList.size() > 0) {
                showUploadingTip(getResString(R.string.tip_clear_record_1));
            } else {
                showClearDialog();
            }
        });

        // The current value is drawn at once, then the observer handles later ones; updateStorage
        // ignores null, for example before any storage reply.
        updateStorage(deviceViewModel.getFitStorageInfo().getValue());
        deviceViewModel.getFitStorageInfo().observe(this, this::updateStorage);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Type 0 is the same storage type queried again after each delete and clear.
        BleClient.queryStorageByType(0);
    }

    /**
     * The bar's max is the total and its progress the used part, total minus remain: all 1000 and
     * remain 250 give progress 750 and the text has_use + size(750) + "/" + size(1000), each
     * formatted by FileSizeUtil.FormetFileSize.
     */
    private void updateStorage(StorageInfo info) {
        if (info == null) return;
        pbStorage.setMax(info.getAll());
        pbStorage.setProgress(info.getAll() - info.getRemain());
        String ALL = FileSizeUtil.FormetFileSize(info.getAll());
        String USE = FileSizeUtil.FormetFileSize(info.getAll() - info.getRemain());
        Log.e("FitFileManage", "all==" + ALL);
        Log.e("FitFileManage", "use==" + USE);
        String s = getResString(R.string.has_use) + USE + "/" + ALL;
        tvUseInfo.setText(s);
    }

    private void initView(View view) {
        rvContent = view.findViewById(R.id.rv_content);
        ivNoFit = view.findViewById(R.id.iv_no_fit);
        tvClearData = view.findViewById(R.id.tv_clear_data);
        tvUseInfo = view.findViewById(R.id.tv_use_info);
        pbStorage = view.findViewById(R.id.pb_storage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDeviceFileEvent(UpdateDeviceFileEvent event) {
        // The shared list may have changed elsewhere; setList rebinds it and the empty-state image
        // follows its size.
        dataManageAdapter.setList(deviceFileEntityList);
        if (deviceFileEntityList == null || deviceFileEntityList.size() == 0) {
            ivNoFit.setVisibility(View.VISIBLE);
        } else {
            ivNoFit.setVisibility(View.GONE);
        }

    }

    private void showClearDialog() {
        askDialog = new AskDialog(context, getResString(R.string.prompt), getResString(R.string.tip_clear_record));
        askDialog.setAskDialogListener(new AskDialog.AskDialogListener() {
            @Override
            public void clickCancel() {
                askDialog.dismiss();
            }

            @Override
            public void clickConfirm() {
                // Storage type 1 is reset on the device, then the queue and the list are cleared;
                // deviceFileEntityList is the same object as allFitFileList, so it is already
                // empty when setList runs and the storage query is sent.
                DeviceController.getInstance().reSetDeviceStorage(1);
                deviceViewModel.fitFileUpLoadList.clear();
                deviceViewModel.allFitFileList.clear();
                deviceFileEntityList.clear();
                dataManageAdapter.setList(deviceFileEntityList);
                ivNoFit.setVisibility(View.VISIBLE);
                if (deviceFileEntityList.size() == 0) {
                    BleClient.queryStorageByType(0);
                }
            }
        });
        askDialog.changConfirmAndCancel();
        askDialog.show();
    }

    private void showUploadingTip(String string) {
        // Reuses the askDialog field, so onDestroyView closes whichever of the two dialogs was
        // made last.
        askDialog = new AskDialog(context, getResString(R.string.prompt), string);
        askDialog.setTipMode();
        askDialog.show();
    }

    /**
     * 侧滑菜单
     */
    private final SwipeMenuCreator mSwipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
        // Every row gets one right-side delete item, 75 dp wide and as tall as the row.
        SwipeMenuItem deleteItem = new SwipeMenuItem(context)
                .setWidth(dipToPx(75))
                .setBackgroundColor(getResColor(R.color.delete_red))
                .setImage(R.drawable.icon_delete)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        rightMenu.addMenuItem(deleteItem); // 在Item右侧添加一个菜单。
    };

    /**
     * itemMenu点击事件
     */
    private final OnItemMenuClickListener mItemMenuClickListener = (bridge, position) -> {
        // The menu closes in both branches. Deleting is refused while uploads are queued.
        bridge.closeMenu();
        if (deviceViewModel.fitFileUpLoadList.size() > 0) {
            showUploadingTip(getResString(R.string.tip_clear_record_2));
        } else {
            DeviceFileEntity deviceFileEntity = deviceFileEntityList.get(position);
            // The device deletes by type and name, then the row at the same position is removed
            // from the list the adapter shows and storage is queried again.
            DeviceController.getInstance().delFile(deviceFileEntity.getType(), deviceFileEntity.getName());
            deviceFileEntityList.remove(position);
            dataManageAdapter.setList(deviceFileEntityList);
            if (deviceFileEntityList == null || deviceFileEntityList.size() == 0) {
                ivNoFit.setVisibility(View.VISIBLE);
            } else {
                ivNoFit.setVisibility(View.GONE);
            }

            BleClient.queryStorageByType(0);
        }
    };

    /**
     * 显示引导页
     */
    private void showGuideView() {
        // The overlay stays until tapped, since autoRemove is off and the click callback removes
        // it. The highlight is added only after layout, anchored to R.id.tv_guide with
        // guide_slide_del_1 placed below at 35, and the empty shape methods draw no cut-out.
        mHightLight = new HighLight(context)
                .autoRemove(false)
                .intercept(true)
                .setClickCallback(() -> mHightLight.remove())
                .setOnLayoutCallback(() -> {
                    mHightLight.addHighLight(R.id.tv_guide, R.layout.guide_slide_del_1, new OnBottomPosCallback(35), new BaseLightShape() {
                        @Override
                        protected void resetRectF4Shape(RectF rectF, float x, float y) {
                        }

                        @Override
                        protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {
                        }
                    });
                    mHightLight.show();
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The overlay and dialog are removed so they do not outlive the view, and unregistering
        // keeps UpdateDeviceFileEvent from reaching a destroyed view.
        if (mHightLight != null) {
            mHightLight.remove();
        }
        if (dataManageAdapter != null) {
            dataManageAdapter.clearAnim();
        }
        closeDialogSafety(askDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
