/*
 * Lets the user reorder a connected device's display pages by long-press dragging cells in a
 * two-column grid, then encodes the new order as a fixed-length byte array and sends it over BLE.
 * Pages are copied from the shared deviceViewModel.pageSortInfoList into local PageSortBean items
 * and filtered by device type, page number and show flag. Drags swap those items in place. save()
 * writes the new order back to the view model before sending it. The activity returns RESULT_OK
 * with a type extra of 0 after saving, or 1 from the title's right button, and it closes itself
 * when Bluetooth or the device connection drops.
 */
package com.belrerio.mema;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.PageSortAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.PageSortBean;
import com.belrerio.mema.bean.PageSortInfo;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PageSortActivity extends BaseActivity {

    private SwipeRecyclerView rvContent;
    private TextView tvReset;
    private CommonTitleView ctvTitle;
    /**
     * Working copy of the page order that the grid shows and that drags reorder; save() reads it
     * in its current order.
     */
    private List<PageSortBean> pageSortBeanList;
    private PageSortAdapter pageSortAdapter;
    private String mac;
    /**
     * Product number from the launching intent; it decides which pages are filtered out and how
     * many bytes save() sends.
     */
    private String productNo;
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_sort);
        initView();
        mac = getIntent().getStringExtra("mac");
        productNo = getIntent().getStringExtra("productNo");
        ctvTitle.setBackClick(this);
        ctvTitle.setRightText(getResString(R.string.reset));
        ctvTitle.setRightTextColor(R.color.delete_red);
        // Returns type 1 and closes without calling save(), so nothing is sent and the view model
        // list is left unchanged.
        ctvTitle.setRightClick(view -> {
            Intent intent = new Intent();
            intent.putExtra("type", 1);
            setResult(RESULT_OK, intent);
            finish();
        });
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        pageSortBeanList = new ArrayList<>();
        // Only pages that pass every filter below reach the grid. Once save() clears the view
        // model list and rebuilds it from the grid, the dropped entries are gone from there too.
        for (PageSortInfo pageSortInfo : deviceViewModel.pageSortInfoList) {
            //E1不显示第8页
            if (DeviceHelper.isE1Device(productNo) && pageSortInfo.getPageNum() == 8) {
                continue;
            }
            //大于13的页不显示
            if (pageSortInfo.getPageNum() > 13) {
                continue;
            }
            // Skipping any flag other than 0 or 1 means save() only ever packs a 0 or 1 into bit
            // 6.
            if (pageSortInfo.getShowFlag() != 0 && pageSortInfo.getShowFlag() != 1) {
                continue;
            }
            PageSortBean pageSortBean = new PageSortBean();
            pageSortBean.setPageNum(pageSortInfo.getPageNum());
            pageSortBean.setShowFlag(pageSortInfo.getShowFlag());
            pageSortBean.setTotalPage(pageSortInfo.getTotalPage());
            pageSortBeanList.add(pageSortBean);
        }
        pageSortAdapter = new PageSortAdapter(pageSortBeanList);

        rvContent.setLayoutManager(new GridLayoutManager(this, 2));
        rvContent.setAdapter(pageSortAdapter);
        // 是否可以拖拽
        rvContent.setLongPressDragEnabled(true);
        // 是否可以滑动删除
        rvContent.setItemViewSwipeEnabled(false);
        // 监听拖拽，更新UI。
        rvContent.setOnItemMoveListener(mItemMoveListener);
        // 监听Item状态改变：松手后刷新列表，开始拖拽时振动。
        rvContent.setOnItemStateChangedListener((viewHolder, actionState) -> {
            // After a drop the whole grid is rebound. Posting to the item view's queue runs the
            // refresh after the current state callback returns instead of during it.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        pageSortAdapter.notifyDataSetChanged();
                    }
                });

            } else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {

                long[] pattern = {100, 200};   // 等待100ms后振动200ms

                vibrator.vibrate(pattern, -1); //不重复
            }
        });

        // This view saves and sends the order, unlike the title's right button, which only returns
        // type 1.
        tvReset.setOnClickListener(v -> {
            save();
        });

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Rebuilds deviceViewModel.pageSortInfoList in the grid's current order and packs each page
     * into one byte in that same order. It then appends the hidden pages, sends 12 or 14 bytes
     * through BleClient.setPageSort and returns type 0.
     */
    private void save() {
        deviceViewModel.pageSortInfoList.clear();
        List<Byte> list = new ArrayList<>();
        for (int i = 0; i < pageSortBeanList.size(); i++) {

            int showFlag = pageSortBeanList.get(i).getShowFlag();
            int pageNum = pageSortBeanList.get(i).getPageNum();
            int totalPage = pageSortBeanList.get(i).getTotalPage();
            // The show flag goes in bit 6 and the page number in the low bits. For example,
            // showFlag 1 and page 5 give (1 << 6) | 5 = 69. Grid pages are at most 13, so the
            // number stays below bit 6.
            byte data = (byte) ((showFlag << 6) | pageNum);

            list.add(data);
            PageSortInfo info = new PageSortInfo();
            info.setShowFlag(showFlag);
            info.setPageNum(pageNum);
            info.setTotalPage(totalPage);
            deviceViewModel.pageSortInfoList.add(info);
        }
        //补充隐藏页到后面
        int num = DeviceHelper.isG1Device(productNo) || (DeviceHelper.isL1Device(productNo)
                && DeviceController.getInstance().getCurBleVersion() > 1011) ? 14 : 12;
        // When the grid holds fewer than num pages, every page number from 0 to num - 1 that is
        // missing from the grid is appended with bit 7 set. For example, page 3 becomes 3 | 128,
        // which casts to byte -125. Nothing is appended if the grid already holds num or more
        // entries.
        if (list.size() < num) {
            for (int i = 0; i < num; i++) {
                boolean isShow = false;
                for (PageSortBean bean : pageSortBeanList) {
                    if (bean.getPageNum() == i) {
                        isShow = true;
                        break;
                    }
                }
                if (!isShow) {
                    byte b = (byte) (i | 1 << 7);
                    list.add(b);
                }
            }
        }


        // Each branch copies only the first 12 or 14 bytes of the list; extra entries are dropped
        // and unfilled slots stay 0.
        if (DeviceHelper.isL1Device(productNo)) {
            if (DeviceController.getInstance().getCurBleVersion() > 1011) {
                byte[] bytes = new byte[14];
                for (int i = 0; i < 14; i++) {
                    if (i < list.size()) {
                        bytes[i] = list.get(i);
                    }
                }
                BleClient.setPageSort(bytes);
            } else {
                byte[] bytes = new byte[12];
                for (int i = 0; i < 12; i++) {
                    if (i < list.size()) {
                        bytes[i] = list.get(i);
                    }
                }
                BleClient.setPageSort(bytes);
            }
        } else if (DeviceHelper.isG1Device(productNo)) {
            byte[] bytes = new byte[14];
            for (int i = 0; i < 14; i++) {
                if (i < list.size()) {
                    bytes[i] = list.get(i);
                }
            }
            BleClient.setPageSort(bytes);
        } else {
            byte[] bytes = new byte[12];
            for (int i = 0; i < 12; i++) {
                if (i < list.size()) {
                    bytes[i] = list.get(i);
                }
            }
            BleClient.setPageSort(bytes);
        }
        Intent intent = new Intent();
        intent.putExtra("type", 0);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        rvContent = findViewById(R.id.rv_content);
        tvReset = findViewById(R.id.tv_reset);
    }


    /**
     * Item拖拽换位/侧滑删除的监听。
     */
    private final OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // 此方法在Item拖拽交换位置时被调用。
            // 第一个参数是被拖拽的Item，第二个是目标位置的Item。

            // 交换数据，并更新adapter。
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();
            // Moving by adjacent swaps keeps the other items in order. For example, [A,B,C,D]
            // moved from 0 to 2 becomes [B,A,C,D] and then [B,C,A,D], which is the move that
            // notifyItemMoved reports.
            if (fromPosition < toPosition) {
                // 分别把中间所有的item的位置重新交换
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(pageSortBeanList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(pageSortBeanList, i, i - 1);
                }
            }
            pageSortAdapter.notifyItemMoved(fromPosition, toPosition);

            return true;// 返回true表示处理了并可以换位置，返回false表示你没有处理并不能换位置。
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            // 此方法在Item在侧滑删除时被调用。
            // 从数据源移除该Item对应的数据，并刷新Adapter。
            int position = srcHolder.getAdapterPosition();
            // Removing the entry from the list that save() reads means its page number is absent
            // there, so it is appended as hidden whenever the list is shorter than the expected
            // count.
            pageSortBeanList.remove(position);
            pageSortAdapter.notifyItemRemoved(position);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent devStatusChangeEvent) {
        // Any status change that leaves Bluetooth off or the device not connected closes the
        // screen without saving or sending.
        if (!isBlueEnable() || DeviceController.getInstance().getDeviceStatus() != BluetoothProfile.STATE_CONNECTED) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a drag vibration that may still be running, then unregisters the subscriber added
        // in onCreate so no events reach a destroyed activity.
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
