/*
 * Shows the LED images saved locally for one device, identified by the mac and productNo extras,
 * and lets the user reorder or delete them in an edit mode. getData reads the rows from DbUtils
 * into the adapter. When there are fewer than 10 rows it appends a negative-id placeholder that
 * opens the image market. The isEdit flag is shared by the sort button, the item clicks, getData
 * and the EventBus handlers. On finishing an edit, updateDragSort uploads the new order; on
 * success it rewrites the local rows, syncs them to the device and corrects the device's shown
 * position. EventBus is registered in onCreate and unregistered in onDestroy; the events either
 * reload the list or close the screen.
 */
package com.belrerio.mema;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.DevLedImageAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.DevLedImageInfo;
import com.belrerio.mema.bean.LedImageInfo;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.ble.LedController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LedImageEntity;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.dialog.AddLedImageDialog;
import com.belrerio.mema.dialog.CommonTipDialog;
import com.belrerio.mema.eventbus.DelLastLedImageEvent;
import com.belrerio.mema.eventbus.UpdateDevLedEvent;
import com.belrerio.mema.eventbus.UpdateLedEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.LedDetailRequest;
import com.belrerio.mema.network.bean.request.UpdateLedSortRequest;
import com.belrerio.mema.utils.GridSpaceItemDecoration;
import com.belrerio.mema.utils.StatusAppUtils;
import com.belrerio.mema.utils.UserInfoHelper;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as the click listener for the three header entries and the sort/delete button, all
 * dispatched through onClick.
 */
public class LedImageManageActivity extends BaseActivity implements View.OnClickListener {

    private CommonTitleView ctvTitle;
    private LinearLayout viewMid;
    private LinearLayout viewMyLedImage;
    private LinearLayout viewImageMarket;
    private LinearLayout viewMakeImage;
    private MediumBoldTextView tvSortOrDel;
    private LinearLayout viewHead;
    private SwipeRecyclerView rvContent;
    private TextView tvTip;

    private String mac;
    private String productNo;

    private DevLedImageAdapter devLedImageAdapter;

    /**
     * Starts from the isEdit intent extra and is set true by the sort button. It returns to false
     * only after a successful upload in updateDragSort. While true, item taps do nothing and
     * UpdateDevLedEvent reloads are ignored.
     */
    private boolean isEdit;//false:普通模式；true:排序模式

    /**
     * Moves the dragged item with a chain of adjacent swaps. For example, moving from 1 to 4 swaps
     * (1,2), (2,3), (3,4), so items 2 to 4 each shift back one place and keep their order. A
     * single swap(1,4) would exchange only the two ends. Returning true accepts the move.
     */
    private final OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(@NonNull RecyclerView.ViewHolder srcHolder, @NonNull RecyclerView.ViewHolder targetHolder) {
            // Item被拖拽时，交换数据，并更新adapter。
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(devLedImageAdapter.getData(), i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(devLedImageAdapter.getData(), i, i - 1);
                }
            }
            devLedImageAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        // Swipe dismissal is not acted on; deletion happens only through the iv_del child click.
        @Override
        public void onItemDismiss(@NonNull RecyclerView.ViewHolder srcHolder) {
        }
    };

    private AddLedImageDialog addLedImageDialog;

    private CommonTipDialog commonTipDialog;

    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led_image_manage);
        initView();

        // productNo is later compared with equals and parsed by Integer.parseInt in
        // updateDragSort, so this screen expects the extra to be present and numeric.
        mac = getIntent().getStringExtra("mac");
        productNo = getIntent().getStringExtra("productNo");
        isEdit = getIntent().getBooleanExtra("isEdit", false);

        ctvTitle.setBackClick(this);

        // 设置标题栏padding，防止覆盖状态栏
        int statusBarHeight = StatusAppUtils.getStatusBarHeight(this);
        ctvTitle.setPadding(0, statusBarHeight, 0, 0);

        viewMyLedImage.setOnClickListener(this);
        viewImageMarket.setOnClickListener(this);
        viewMakeImage.setOnClickListener(this);
        tvSortOrDel.setOnClickListener(this);

        // The same isB2Device check decides both the item layout here and the grid of 2 or 3
        // columns below, so the two choices always match.
        if (DeviceHelper.isB2Device(productNo)) {
            devLedImageAdapter = new DevLedImageAdapter(R.layout.item_dev_led_image_b2);
        } else {
            devLedImageAdapter = new DevLedImageAdapter(R.layout.item_dev_led_image);
        }

        // Removal only changes the adapter's list. The database and server stay unchanged until
        // the user finishes editing and updateDragSort uploads whatever list remains.
        devLedImageAdapter.addChildClickViewIds(R.id.iv_del);
        devLedImageAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // 至少保留一个数据
                if (view.getId() == R.id.iv_del && devLedImageAdapter.getData().size() > 1) {
                    devLedImageAdapter.getData().remove(position);
                    devLedImageAdapter.notifyDataSetChanged();
                }
            }
        });
        devLedImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                DevLedImageInfo item = devLedImageAdapter.getItem(position);
                // A negative id marks the placeholder added by getData, which opens the market tab
                // with index 1. Real items open their detail page, but only outside edit mode.
                if (item.getId() < 0) {
                    Intent intent = new Intent(getContext(), LedMarketImageActivity.class);
                    intent.putExtra("mac", mac);
                    intent.putExtra("index", 1);
                    intent.putExtra("productNo", productNo);
                    startActivity(intent);
                } else {
                    if (isEdit) {
                        return;
                    }
                    getImageDetail(item.getImgId());
                }
            }
        });
        if (DeviceHelper.isB2Device(productNo)) {
            rvContent.setLayoutManager(new GridLayoutManager(this, 2));
            GridSpaceItemDecoration gridSpaceItemDecoration = new GridSpaceItemDecoration(2, dipToPx(2), dipToPx(5));
            rvContent.addItemDecoration(gridSpaceItemDecoration);
        } else {
            rvContent.setLayoutManager(new GridLayoutManager(this, 3));
            GridSpaceItemDecoration gridSpaceItemDecoration = new GridSpaceItemDecoration(3, dipToPx(2), dipToPx(10));
            rvContent.addItemDecoration(gridSpaceItemDecoration);
        }
        rvContent.setAdapter(devLedImageAdapter);
        rvContent.setOnItemMoveListener(mItemMoveListener);

        // Action state 0 is the idle state reached when a drag ends. The refresh is posted to the
        // item view so it runs after the drag handling completes, redrawing every item to clear
        // its selected look.
        rvContent.setOnItemStateChangedListener((viewHolder, actionState) -> {
            if (actionState == 0) {
                //拖动完成后，去除选中状态
                viewHolder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        devLedImageAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        // getData runs after isEdit has been read from the intent, so a screen opened in edit mode
        // shows the edit UI and list without the placeholder straight away.
        getData();
        setApplyNavigationBars();

        // EventBus throws if the same subscriber registers twice, hence the isRegistered guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Both header entries open the same activity and differ only in the index extra: 0 for the
        // user's own images, 1 for the market.
        switch (v.getId()) {
            case R.id.view_my_led_image:
                Intent intent = new Intent(getContext(), LedMarketImageActivity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("index", 0);
                intent.putExtra("productNo", productNo);
                startActivity(intent);
                break;
            case R.id.view_image_market:
                Intent intent2 = new Intent(getContext(), LedMarketImageActivity.class);
                intent2.putExtra("mac", mac);
                intent2.putExtra("index", 1);
                intent2.putExtra("productNo", productNo);
                startActivity(intent2);
                break;
            case R.id.view_make_image:
                showAddLedImageDialog();
                break;
            // The first tap enters edit mode; the second uploads the order. Edit mode stays on
            // until the upload succeeds.
            case R.id.tv_sort_or_del:
                if (isEdit) {
                    updateDragSort();
                } else {
                    isEdit = true;
                    tvSortOrDel.setText(getResString(R.string.finish));
                    tvTip.setVisibility(View.VISIBLE);
                    devLedImageAdapter.setEdit(isEdit);
                    rvContent.setLongPressDragEnabled(isEdit);
                    // 去除没有数据的分割项
                    List<DevLedImageInfo> list = new ArrayList<>();
                    for (DevLedImageInfo datum : devLedImageAdapter.getData()) {
                        if (datum.getId() < 0) {
                            continue;
                        }
                        list.add(datum);
                    }
                    devLedImageAdapter.setList(list);
                }
                break;
        }
    }

    /**
     * A new dialog is created on each call. Each of its three options dismisses it and opens an
     * editor activity, choosing the plain class when productNo is "10601" and the B2 variant for
     * any other value.
     */
    private void showAddLedImageDialog() {
        addLedImageDialog = new AddLedImageDialog(this, productNo);

        addLedImageDialog.getViewStatic().setOnClickListener(v -> {
            addLedImageDialog.dismiss();
            if (productNo.equals("10601")) {
                Intent retIntent = new Intent(getContext(), LedStaticActivity.class);
                retIntent.putExtra("mac", mac);
                retIntent.putExtra("productNo", productNo);
                startActivity(retIntent);
            } else {
                Intent retIntent = new Intent(getContext(), LedStaticB2Activity.class);
                retIntent.putExtra("mac", mac);
                retIntent.putExtra("productNo", productNo);
                startActivity(retIntent);
            }
        });

        addLedImageDialog.getViewDy().setOnClickListener(v -> {
            addLedImageDialog.dismiss();
            if (productNo.equals("10601")) {
                Intent retIntent = new Intent(getContext(), LedDyActivity.class);
                retIntent.putExtra("mac", mac);
                retIntent.putExtra("productNo", productNo);
                startActivity(retIntent);
            } else {
                Intent retIntent = new Intent(getContext(), LedDyB2Activity.class);
                retIntent.putExtra("mac", mac);
                retIntent.putExtra("productNo", productNo);
                startActivity(retIntent);
            }
        });

        addLedImageDialog.getViewBarrage().setOnClickListener(v -> {
            addLedImageDialog.dismiss();
            if (productNo.equals("10601")) {
                Intent retIntent = new Intent(getContext(), LedBarrageActivity.class);
                retIntent.putExtra("mac", mac);
                retIntent.putExtra("productNo", productNo);
                startActivity(retIntent);
            } else {
                Intent retIntent = new Intent(getContext(), LedBarrageB2Activity.class);
                retIntent.putExtra("mac", mac);
                retIntent.putExtra("productNo", productNo);
                startActivity(retIntent);
            }
        });

        addLedImageDialog.show();
    }

    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        viewMid = (LinearLayout) findViewById(R.id.view_mid);
        viewMyLedImage = (LinearLayout) findViewById(R.id.view_my_led_image);
        viewImageMarket = (LinearLayout) findViewById(R.id.view_image_market);
        viewMakeImage = (LinearLayout) findViewById(R.id.view_make_image);
        tvSortOrDel = (MediumBoldTextView) findViewById(R.id.tv_sort_or_del);
        viewHead = (LinearLayout) findViewById(R.id.view_head);
        rvContent = (SwipeRecyclerView) findViewById(R.id.rv_content);
        tvTip = (TextView) findViewById(R.id.tv_tip);
    }

    /**
     * Closes the screen when Bluetooth is off. It also closes when the stored record has
     * deviceUpdate 0 and the GATT state for this mac is disconnected. With no record found, the
     * screen stays open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLedEvent(UpdateLedEvent updateLedEvent) {
        if (!isBlueEnable()) {
            finish();
            return;
        }
        LedSensorEntity ledSensorByMac = DbUtils.queryLedDev(mac, getUserId_2());
        if (ledSensorByMac != null
                && ledSensorByMac.getDeviceUpdate() == 0
                && LedController.getConnectState(mac) == BluetoothGatt.STATE_DISCONNECTED) {
            //连接断开时退出当前界面
            finish();
        }
    }

    /**
     * Reloading during edit mode would overwrite unsaved drags and deletions, so the event is
     * skipped then. updateDragSort clears isEdit before posting this event, so a successful upload
     * reloads this screen too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDevLedEvent(UpdateDevLedEvent updateDevLedEvent) {
        if (isEdit) {
            return;
        }
        getData();
    }

    /**
     * Maps each stored LedImageEntity field by field into a DevLedImageInfo. A null query result
     * yields a list holding only the placeholder.
     */
    private void getData() {
        List<LedImageEntity> queryLedImage = DbUtils.queryLedImage(mac, getUserId_2());
        List<DevLedImageInfo> list = new ArrayList<>();
        if (queryLedImage != null) {
            for (LedImageEntity datum : queryLedImage) {
                DevLedImageInfo devLedImageInfo = new DevLedImageInfo();
                devLedImageInfo.setId(datum.getLed_id());
                devLedImageInfo.setWeight(datum.getWeight());
                devLedImageInfo.setImgData(datum.getImgData());
                devLedImageInfo.setImgId(datum.getImgId());
                devLedImageInfo.setImgUrl(datum.getImgUrl());
                devLedImageInfo.setLocat(datum.getLocat());
                list.add(devLedImageInfo);
            }
        }
        // The placeholder is added only below 10 entries. For example, 9 rows become 10 items with
        // the last one opening the market, while 10 or more rows show no placeholder.
        if (list.size() >= 10) {
            devLedImageAdapter.setList(list);
        } else {
            // 分割项
            DevLedImageInfo devLedImageInfo = new DevLedImageInfo();
            devLedImageInfo.setId(-1);
            list.add(devLedImageInfo);
            devLedImageAdapter.setList(list);
        }

        // Reapplies the same edit-mode UI and placeholder removal as the sort button, so reloads
        // and screens opened with isEdit=true look the same.
        if (isEdit) {
            tvSortOrDel.setText(getResString(R.string.finish));
            tvTip.setVisibility(View.VISIBLE);
            devLedImageAdapter.setEdit(isEdit);
            rvContent.setLongPressDragEnabled(isEdit);
            // 去除没有数据的分割项
            List<DevLedImageInfo> list2 = new ArrayList<>();
            for (DevLedImageInfo datum : devLedImageAdapter.getData()) {
                if (datum.getId() < 0) {
                    continue;
                }
                list2.add(datum);
            }
            devLedImageAdapter.setList(list2);
        }
    }

    /**
     * Weights come from the current adapter order, from 0 to n-1. For example, three items dragged
     * into a new order get weights 0, 1 and 2. The adapter items themselves are changed, so the
     * local save in onSuccess reuses these weights. The loading dialog shown here is hidden in
     * both callbacks.
     */
    private void updateDragSort() {
        showLoadingDialog();
        List<DevLedImageInfo> ledImageInfoList = new ArrayList<>();
        int weight = 0;
        for (DevLedImageInfo info : devLedImageAdapter.getData()) {
            info.setWeight(weight++);
            ledImageInfoList.add(info);
        }

        UpdateLedSortRequest request = new UpdateLedSortRequest();
        request.setMac(mac);
        request.setSession(getSession());
        // Integer.parseInt throws NumberFormatException when productNo is not numeric, and this
        // happens before any request is sent.
        request.setTailLightNum(Integer.parseInt(productNo));
        request.setList(ledImageInfoList);
        RetrofitUtils.getApiUrl()
                .updateTailLightDataList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        // Leaves edit mode only on success, then replaces every local row for this
                        // mac with the uploaded list so the database matches the server.
                        hideLoadingDialog();
                        //直接将本地数据删除，然后同步新的
                        isEdit = false;
                        tvSortOrDel.setText(getResString(R.string.sort_or_del));
                        tvTip.setVisibility(View.GONE);
                        devLedImageAdapter.setEdit(isEdit);
                        rvContent.setLongPressDragEnabled(isEdit);

                        DbUtils.clearLedImage(mac, UserInfoHelper.getInstance().getUserId());

                        List<LedImageEntity> ledImageEntityList = new ArrayList<>();
                        for (DevLedImageInfo info : devLedImageAdapter.getData()) {
                            LedImageEntity entity = new LedImageEntity();
                            entity.setMacAddress(mac);
                            entity.setUserId(UserInfoHelper.getInstance().getUserId());
                            entity.setImgData(info.getImgData());
                            entity.setWeight(info.getWeight());
                            entity.setImgUrl(info.getImgUrl());
                            entity.setImgId(info.getImgId());
                            entity.setLed_id(info.getId());
                            entity.setUpdateStatus(info.getUpdateStatus());
                            entity.setLocat(info.getLocat());
                            ledImageEntityList.add(entity);
                        }
                        DbUtils.saveLedImage(ledImageEntityList);

                        // 同步拖拽排序数据至设备
                        LedController.syncLocalDataToDev(mac);

                        // 判断当前展示的灯图是否仍在最新数据内
                        LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId_2());
                        // If the device is in play mode 1 and its showPos still matches some saved
                        // locat, that position is kept. Otherwise the first entry is used. For
                        // example, showPos 3 with remaining locats {1,5} has no match, so showPos
                        // becomes 1. In any other mode, the device is switched to mode 1 only when
                        // a single entry remains.
                        if (ledSensorEntity != null) {
                            int showPos = -1;
                            if (ledSensorEntity.getPlayMode() == 1) {
                                for (LedImageEntity entity : ledImageEntityList) {
                                    if (ledSensorEntity.getShowPos() == entity.getLocat()) {
                                        showPos = entity.getLocat();
                                        break;
                                    }
                                }
                                if (showPos == -1) {
                                    ledSensorEntity.setShowPos(ledImageEntityList.get(0).getLocat());
                                    ledSensorEntity.setPlayMode(1);
                                    DbUtils.updateLedDev(ledSensorEntity);
                                    LedController.setShowMode(mac, 1, ledImageEntityList.get(0).getLocat());
                                } else {
                                    ledSensorEntity.setShowPos(showPos);
                                    ledSensorEntity.setPlayMode(1);
                                    DbUtils.updateLedDev(ledSensorEntity);
                                    LedController.setShowMode(mac, 1, showPos);
                                }
                            } else {
                                // 最新数据只有一个点灯图的时候，展示模式需要设为展示灯图
                                if (ledImageEntityList.size() == 1) {
                                    ledSensorEntity.setPlayMode(1);
                                    ledSensorEntity.setShowPos(ledImageEntityList.get(0).getLocat());
                                    DbUtils.updateLedDev(ledSensorEntity);
                                    LedController.setShowMode(mac, 1, ledImageEntityList.get(0).getLocat());
                                }
                            }
                        }

                        // Because isEdit is already false here, this screen's own
                        // updateDevLedEvent handler reloads from the database and restores the
                        // placeholder when needed.
                        EventBus.getDefault().post(new UpdateDevLedEvent());
                    }

                    // On failure, edit mode and the edited list stay as they are, so tapping the
                    // finish button again retries the upload.
                    @Override
                    public void onFailure(int code, int errorCode) {
                        hideLoadingDialog();
                        showTipDialog();
                    }
                });
    }

    /**
     * Fetches one image by its imgId and opens the detail screen with the returned LedImageInfo. A
     * null result opens nothing.
     */
    private void getImageDetail(int id) {
        LedDetailRequest request = new LedDetailRequest();
        request.setId(id);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .selectTailLightImgId(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<LedImageInfo>() {
                    @Override
                    public void onSuccess(LedImageInfo ledImageInfo) {
                        hideLoadingDialog();
                        if (ledImageInfo != null) {
                            Intent intent = new Intent(getContext(), LedImageDetailActivity.class);
                            intent.putExtra("led", ledImageInfo);
                            intent.putExtra("mac", mac);
                            intent.putExtra("productNo", productNo);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(int code, int errorCode) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Shows a no-connection notice without its close and cancel controls. Only the confirm button
     * or the timer below dismisses it.
     */
    private void showTipDialog() {
        commonTipDialog = new CommonTipDialog(this);
        commonTipDialog.setContent(getResString(R.string.no_internet_connection));
        commonTipDialog.setNoClose();
        commonTipDialog.setNoBtn();

        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();
            }
        });

        commonTipDialog.show();

        //1秒后关闭显示
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeDialogSafety(commonTipDialog);
            }
        }, 1000);
    }

    /**
     * Closes the screen whenever a DelLastLedImageEvent is posted, whatever the event carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delLastLedImageEvent(DelLastLedImageEvent delLastLedImageEvent) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the pending dialog close so it cannot run after the activity is destroyed. Both
        // dialogs are then closed and the EventBus registration is removed.
        handler.removeCallbacksAndMessages(null);
        closeDialogSafety(addLedImageDialog);
        closeDialogSafety(commonTipDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
