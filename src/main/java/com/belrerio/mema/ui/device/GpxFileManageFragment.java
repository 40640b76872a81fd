/*
 * Shows the GPX route files held on the connected device in a swipe-to-delete list, with a storage
 * usage bar above it. When the fragment is first shown, it binds the view model's GPX file list to
 * the adapter. It also wires single-file delete and clear-all actions that send commands through
 * DeviceController, and asks BleClient for storage figures that arrive through the observed
 * storage LiveData. Tapping a row looks the route up on the server by its file name and opens the
 * route detail screen. A guide overlay may be shown once the list has entries.
 */
package com.belrerio.mema.ui.device;

import android.content.Intent;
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.R;
import com.belrerio.mema.RouteDetailMapBoxActivity;
import com.belrerio.mema.adapter.DataManageAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.DeviceFileEntity;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.bean.StorageInfo;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.dialog.AskDialog;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.CloudRouteInfo;
import com.belrerio.mema.network.bean.request.RouteRequest;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.FileSizeUtil;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.shape.BaseLightShape;

public class GpxFileManageFragment extends BaseFragment {

    private SwipeRecyclerView rvContent;

    private DataManageAdapter dataManageAdapter;

    private AskDialog askDialog;

    /**
     * Holds the same list object as deviceViewModel.allGPXFileList, since the field is assigned by
     * reference, so removing an entry here also removes it from the view model's list.
     */
    private List<DeviceFileEntity> deviceFileEntityList;

    private ImageView ivNoGpx;

    private TextView tvClearData;

    private HighLight mHightLight;

    private TextView tvUseInfo;
    private ProgressBar pbStorage;

    /**
     * Adds one delete item per row on the right side, 75 dp wide, red, and as tall as the row.
     */
    private final SwipeMenuCreator mSwipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
        SwipeMenuItem deleteItem = new SwipeMenuItem(context)
                .setWidth(dipToPx(75))
                .setBackgroundColor(getResColor(R.color.delete_red))
                .setImage(R.drawable.icon_delete)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        rightMenu.addMenuItem(deleteItem);
    };

    /**
     * The swipe-menu position indexes deviceFileEntityList directly, because the adapter was built
     * from this list and is reset from it after each change.
     */
    private final OnItemMenuClickListener mItemMenuClickListener = (menuBridge, position) -> {
        menuBridge.closeMenu();

        // The entry is read before removal because remove shifts later entries down, so the device
        // delete command must use it first.
        DeviceFileEntity data = deviceFileEntityList.get(position);
        DeviceController.getInstance().delFile(data.getType(), data.getName());

        deviceFileEntityList.remove(position);
        dataManageAdapter.setList(deviceFileEntityList);

        if(deviceFileEntityList == null || deviceFileEntityList.size() == 0){
            ivNoGpx.setVisibility(View.VISIBLE);
        }else {
            ivNoGpx.setVisibility(View.GONE);
        }
        // Asks the device for fresh storage figures so the observer can redraw the bar after the
        // deletion.
        BleClient.queryStorageByType(1);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_gpx_file, container, false);
        initView(view);
        return view;
    }


    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        // The list, adapter and listeners are created here rather than in onCreateView. The swipe
        // listener and the clear dialog rely on deviceFileEntityList and dataManageAdapter, which
        // stay null until this runs.
        deviceFileEntityList = deviceViewModel.allGPXFileList;

        dataManageAdapter = new DataManageAdapter(context, R.layout.item_data_manage, deviceFileEntityList);
        dataManageAdapter.setGpx(true);
        dataManageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                selectRoute(dataManageAdapter.getItem(position).getName());
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setSwipeMenuCreator(mSwipeMenuCreator);
        rvContent.setOnItemMenuClickListener(mItemMenuClickListener);
        rvContent.setAdapter(dataManageAdapter);

        if(deviceFileEntityList == null || deviceFileEntityList.size() == 0){
            ivNoGpx.setVisibility(View.VISIBLE);
        }else {
            ivNoGpx.setVisibility(View.GONE);

            // The guide is only considered when there are rows to swipe, and it is saved as seen
            // for key 6 before it is displayed.
            if(DbUtils.needGuide(Constant.comm_user_id, 6)){
                DbUtils.saveGuide(Constant.comm_user_id, 6);
                showGuideView();
            }
        }


        tvClearData.setOnClickListener(view -> {
            showClearDialog();
        });

        // Applies any storage value already held, then observes later updates, then queries the
        // device, so the bar is filled from cache and refreshed when the reply arrives.
        updateStorage(deviceViewModel.getGpxStorageInfo().getValue());
        deviceViewModel.getGpxStorageInfo().observe(this, this::updateStorage);
        BleClient.queryStorageByType(1);
    }

    /**
     * The LiveData may hold no value yet, so null is ignored. Used space is total minus remaining.
     * For example, all 1000 and remain 250 give progress 750 out of a max of 1000, and the label
     * shows the formatted 750 followed by "/" and the formatted 1000.
     */
    private void updateStorage(StorageInfo info){
        if(info == null) return;
        pbStorage.setMax(info.getAll());
        pbStorage.setProgress(info.getAll() - info.getRemain());
        String all = FileSizeUtil.FormetFileSize(info.getAll());
        String use = FileSizeUtil.FormetFileSize(info.getAll() - info.getRemain());
        Log.e("FitFileManage", "all==" + all);
        Log.e("FitFileManage", "use==" + use);
        String hasuse = getResString(R.string.has_use) + use + "/" + all;
        tvUseInfo.setText(hasuse);
    }

    private void initView(View view) {
        rvContent = view.findViewById(R.id.rv_content);
        ivNoGpx = view.findViewById(R.id.iv_no_gpx);
        tvClearData = view.findViewById(R.id.tv_clear_data);
        tvUseInfo = view.findViewById(R.id.tv_use_info);
        pbStorage = view.findViewById(R.id.pb_storage);
    }

    private void selectRoute(String routeId) {
        showLoadingDialog();
        RouteRequest request = new RouteRequest();
        // The server route id is the device file name with its extension removed.
        request.setRouteId(AppUtils.removeExtension(routeId));
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().selectRouteId(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<CloudRouteInfo>() {
                    @Override
                    public void onSuccess(CloudRouteInfo data) {
                        hideLoadingDialog();
                        // A null result only closes the loading dialog and opens nothing.
                        if(data != null){
                            Intent intent;
                            if (Constant.isGooglePlay) {
                                intent = new Intent(getContext(), RouteDetailMapBoxActivity.class);
                            } else {
                                intent = new Intent(getContext(), RouteDetailMapBoxActivity.class);
                            }
                            // Passes the id returned by the server, not the file name, to the
                            // detail screen.
                            intent.putExtra("routeId", data.getId());
                            startActivity(intent);
                        }

                    }

                    @Override
                    public void onFailure(int value, int errorCode) {
                        // Failures close the loading dialog without showing any message.
                        hideLoadingDialog();
                    }
                });

    }

    private void showClearDialog(){
        // A new dialog is created on each call and kept in the field so onDestroyView can close
        // it.
        askDialog = new AskDialog(context, getResString(R.string.prompt), getResString(R.string.tip_clear_route));
        askDialog.setAskDialogListener(new AskDialog.AskDialogListener() {
            @Override
            public void clickCancel() {
                askDialog.dismiss();
            }

            @Override
            public void clickConfirm() {
                // Sends a reset for storage category 2 to the device, then empties the local list
                // and shows the empty-state image.
                DeviceController.getInstance().reSetDeviceStorage(2);
                deviceViewModel.allGPXFileList.clear();
                deviceFileEntityList.clear();
                dataManageAdapter.setList(deviceFileEntityList);
                ivNoGpx.setVisibility(View.VISIBLE);
                if(deviceFileEntityList.size() == 0){
                    BleClient.queryStorageByType(1);
                }
            }
        });
        // Called before show so the button layout is set when the dialog appears.
        askDialog.changConfirmAndCancel();
        askDialog.show();
    }


    /**
     * Because autoRemove is false and intercept is true, the overlay stays up and blocks touches
     * until it is tapped, which removes it through the click callback.
     */
    private void showGuideView() {
        mHightLight = new HighLight(context)
                .autoRemove(false)
                .intercept(true)
                .setClickCallback(() -> mHightLight.remove())
                .setOnLayoutCallback(() -> {
                    // The highlight is added in the layout callback so the target view's position
                    // is known. The guide_slide_del layout is placed below tv_guide with an offset
                    // of 35, and the empty shape methods draw no cut-out.
                    mHightLight.addHighLight(R.id.tv_guide, R.layout.guide_slide_del, new OnBottomPosCallback(35), new BaseLightShape() {
                        @Override
                        protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {

                        }

                        @Override
                        protected void resetRectF4Shape(RectF rectF, float v, float v1) {

                        }
                    });
                    mHightLight.show();
                });
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // The overlay exists only if the guide was shown during this view's lifetime.
        if(mHightLight != null){
            mHightLight.remove();
        }
        // Closes the clear dialog, if one was created, so it does not outlive the view.
        closeDialogSafety(askDialog);
    }
}
