/*
 * Lets the user reorder the page list of one mode and send that order to the connected device.
 * onCreate reads the mode from the intent and copies the eligible entries of that mode's
 * L2PageInfo into pageSortBeanList. It shows them in a two-column grid, where a long-press drag
 * reorders the list in place through mItemMoveListener. save() writes the new order back into the
 * shared L2PageInfo list, packs it into a 14-byte array for BleClient and returns result type 0,
 * while the title's right button returns type 1 without saving. Any device status event that finds
 * Bluetooth off, or a status other than 2, closes the screen.
 */
package com.belrerio.mema;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.L2PageSortAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.L2PageInfo;
import com.belrerio.mema.bean.L2PageSortInfo;
import com.belrerio.mema.bean.PageSortBean;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.DeviceController;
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

/**
 * L2页面排序
 */
public class L2PageSortActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private SwipeRecyclerView rvContent;
    private TextView tvReset;
    private Vibrator vibrator;

    /**
     * Working copy backing the adapter; drag moves reorder it directly, and save() reads it in its
     * current order.
     */
    private List<PageSortBean> pageSortBeanList;
    private L2PageSortAdapter pageSortAdapter;
    /**
     * Key into deviceViewModel.modePageMap, taken from the "mode" extra with a default of 0.
     */
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_l2_page_sort);
        initView();
        mode = getIntent().getIntExtra("mode", 0);
        ctvTitle.setBackClick(this);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        pageSortBeanList = new ArrayList<>();
        // When the map has no entry for this mode, the title button, adapter and listeners below
        // are never set up, so the grid stays empty.
        L2PageInfo l2PageInfo = deviceViewModel.modePageMap.get(mode);
        if (l2PageInfo != null) {
            ctvTitle.setRightText(getResString(R.string.reset));
            ctvTitle.setRightTextColor(R.color.delete_red);
            // Returns type 1 without changing the device or the stored list; the calling screen
            // acts on that type.
            ctvTitle.setRightClick(v -> {
                Intent intent = new Intent();
                intent.putExtra("type", 1);
                setResult(Activity.RESULT_OK, intent);
                finish();
            });
            List<L2PageSortInfo> list = l2PageInfo.getL2PageSortInfoList();
            for (L2PageSortInfo bean : list) {
                // Only page numbers up to 13 and show flags 0 or 1 are kept, which keeps both
                // values inside the bit fields that save() packs them into.
                if (bean.getPageNum() > 13) {
                    continue;
                }
                if (bean.getShowFlag() != 0 && bean.getShowFlag() != 1) {
                    continue;
                }
                PageSortBean pageSortBean = new PageSortBean();
                pageSortBean.setPageNum(bean.getPageNum());
                pageSortBean.setShowFlag(bean.getShowFlag());
                pageSortBean.setTotalPage(bean.getTotalPage());
                pageSortBeanList.add(pageSortBean);
            }
            pageSortAdapter = new L2PageSortAdapter(pageSortBeanList);
            pageSortAdapter.setL2PageInfo(l2PageInfo);
            rvContent.setLayoutManager(new GridLayoutManager(this, 2));
            rvContent.setAdapter(pageSortAdapter);
            rvContent.setLongPressDragEnabled(true);
            rvContent.setItemViewSwipeEnabled(false);
            rvContent.setOnItemMoveListener(mItemMoveListener);
            // In ItemTouchHelper terms, action state 0 is idle (the drop has finished) and 2 is a
            // drag in progress.
            rvContent.setOnItemStateChangedListener((viewHolder, actionState) -> {
                if (actionState == 0) {
                    // After a drop the whole grid is rebound; posting defers that rebind until
                    // this state callback has returned.
                    viewHolder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            pageSortAdapter.notifyDataSetChanged();
                        }
                    });
                } else if (actionState == 2) {
                    // Waits 100 ms, then vibrates for 200 ms; a repeat index of -1 plays the
                    // pattern once.
                    long[] pattern = new long[]{100, 200};
                    vibrator.vibrate(pattern, -1);
                }
            });
            // The bottom button commits the current order through save().
            tvReset.setOnClickListener(v -> {
                save();
            });
        }
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // EventBus throws when an already registered subscriber registers again, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Rebuilds the mode's stored sort list in displayed order, so the calling screen sees the new
     * order, then sends the packed order to the device and returns type 0.
     */
    private void save() {
        L2PageInfo l2PageInfo = deviceViewModel.modePageMap.get(mode);
        if (l2PageInfo == null) {
            return;
        }
        List<L2PageSortInfo> list = l2PageInfo.getL2PageSortInfoList();
        // Clears the list inside the shared L2PageInfo in place rather than replacing it.
        list.clear();
        List<Byte> pageList = new ArrayList<>();
        for (int i = 0; i < pageSortBeanList.size(); i++) {
            int flag = pageSortBeanList.get(i).getShowFlag();
            int page = pageSortBeanList.get(i).getPageNum();
            int total = pageSortBeanList.get(i).getTotalPage();
            // show flag in the top bits, page number in the low bits
            int newPage = flag << 6 | page;
            pageList.add((byte) newPage);

            L2PageSortInfo pageSortInfo = new L2PageSortInfo();
            pageSortInfo.setShowFlag(flag);
            pageSortInfo.setPageNum(page);
            pageSortInfo.setTotalPage(total);
            list.add(pageSortInfo);
        }

        // Always 14 bytes: entries past the fourteenth are dropped, and slots with no entry stay
        // 0.
        byte[] sort = new byte[14];
        for (int i = 0; i < 14; i++) {
            if (i < pageList.size()) {
                sort[i] = pageList.get(i);
            }
        }
        BleClient.setL2PageSort(mode, sort);

        Intent intent = new Intent();
        intent.putExtra("type", 0);
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        rvContent = findViewById(R.id.rv_content);
        tvReset = findViewById(R.id.tv_reset);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        // Closes the screen when Bluetooth is off or the device status is anything other than 2.
        if (!isBlueEnable() || DeviceController.getInstance().getDeviceStatus() != 2) {
            finish();
        }
    }

    private final OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // Adjacent swaps shift the items in between by one. Example: from 0 to 3 swaps (0,1),
            // (1,2), (2,3), leaving the dragged item at index 3 and the old items 1 to 3 at
            // indices 0 to 2.
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(pageSortBeanList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(pageSortBeanList, i, i - 1);
                }
            }
            pageSortAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            // Drops the swiped entry from the working list, so a later save() leaves it out.
            int position = srcHolder.getAdapterPosition();
            pageSortBeanList.remove(position);
            pageSortAdapter.notifyItemRemoved(position);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any vibration still playing from a drag start.
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
