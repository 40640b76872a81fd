/*
 * Lets the user drag the pages of one device mode into a new order and send that order over BLE.
 * onCreate copies the mode's L2PageSortInfo entries from deviceViewModel.modePageMap into
 * pageSortBeanList, which the grid adapter shows and the move listener reorders in place. save()
 * writes that list back into the same L2PageInfo, packs it into a 10-byte buffer for
 * BleClient.setL3PageSort, and finishes with result type 0. The title's right action finishes with
 * type 1 and saves nothing. The screen also closes when a device status event arrives while
 * Bluetooth is off or the device is not in status 2.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.L3PageSortAdapter;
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

public class L3PageSortActivity extends BaseActivity {
    private CommonTitleView ctvTitle;
    private SwipeRecyclerView rvContent;
    private TextView tvReset;

    private Vibrator vibrator;

    private L3PageSortAdapter pageSortAdapter;
    /**
     * Backing list shared by the adapter, the move listener and save(); its order when save() runs
     * is the order sent to the device.
     */
    private List<PageSortBean> pageSortBeanList;

    private int mode;//模式  对应L2PageInfo中的mode

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_l3_page_sort);

        initView();
        // Defaults to 0 when the launching intent carries no mode extra.
        mode = getIntent().getIntExtra("mode",0);
        ctvTitle.setBackClick(this);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        pageSortBeanList = new ArrayList<>();

        // When the mode has no entry in the map, the list stays empty and none of the adapter,
        // drag handling, right title action or tvReset listener is set up.
        L2PageInfo l2PageInfo = deviceViewModel.modePageMap.get(mode);

        if(l2PageInfo != null){
            ctvTitle.setRightText(getResString(R.string.reset));
            ctvTitle.setRightTextColor(R.color.delete_red);
            //设置右边的点击事件
            ctvTitle.setRightClick(view -> {
                Intent intent = new Intent();
                // Type 1 comes back without any change to the stored order and without a BLE
                // write; save() returns type 0, so the caller can tell the two apart.
                intent.putExtra("type",1);
                setResult(RESULT_OK,intent);
                finish();
            });

            List<L2PageSortInfo> infoList = l2PageInfo.getL2PageSortInfoList();
            for(L2PageSortInfo info : infoList){
                // Pages numbered above 9 are skipped, and only show flags 0 and 1 are kept, so
                // each entry fits one byte when save() packs it.
                if(info.getPageNum() > 9){
                    continue;
                }
                if(info.getShowFlag() == 0  || info.getShowFlag() == 1){
                    PageSortBean bean = new PageSortBean();
                    bean.setPageNum(info.getPageNum());
                    bean.setShowFlag(info.getShowFlag());
                    bean.setTotalPage(info.getTotalPage());
                    pageSortBeanList.add(bean);
                }
            }

            pageSortAdapter = new L3PageSortAdapter(pageSortBeanList);
            pageSortAdapter.setL2PageInfo(l2PageInfo);
            rvContent.setLayoutManager(new GridLayoutManager(this, 2));// 布局管理器。
            rvContent.setAdapter(pageSortAdapter);

            // Long-press drag is on and swipe is off, so items can be reordered but not swiped
            // away.
            rvContent.setLongPressDragEnabled(true);
            rvContent.setItemViewSwipeEnabled(false);
            rvContent.setOnItemMoveListener(mItemMoveListener);
            rvContent.setOnItemStateChangedListener((viewHolder, actionState) -> {
                // When a drag ends, the whole grid is rebound, because notifyItemMoved only moves
                // views without rebinding them; post defers this until after the touch helper's
                // current callback.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            pageSortAdapter.notifyDataSetChanged();
                        }
                    });
                } else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    // Pattern means wait 100 ms, then vibrate 200 ms; -1 plays it once without
                    // repeating.
                    long[] pattern = {100, 200};
                    vibrator.vibrate(pattern, -1);
                }
            });

            // Clicking tvReset runs save(), which commits the current order.
            tvReset.setOnClickListener(view -> {
                save();
            });
        }

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void save(){
        L2PageInfo l2PageInfo = deviceViewModel.modePageMap.get(mode);
        if(l2PageInfo != null){
            List<L2PageSortInfo> infoList = l2PageInfo.getL2PageSortInfoList();
            // The stored list is cleared and rebuilt from pageSortBeanList, so entries filtered
            // out in onCreate are no longer in it afterwards.
            infoList.clear();

            List<Byte> sortList = new ArrayList<>();
            for(int i = 0; i < pageSortBeanList.size(); i++){
                int flag = pageSortBeanList.get(i).getShowFlag();
                int pageNum = pageSortBeanList.get(i).getPageNum();
                int totalPage = pageSortBeanList.get(i).getTotalPage();
                // Each page becomes one byte, with the show flag shifted to bit 6 and the page
                // number in the low bits; for example, flag 1 and page 3 give 64 | 3 = 67.
                sortList.add((byte) ((flag << 6) | pageNum));

                //更新本地对象的数据
                L2PageSortInfo info = new L2PageSortInfo();
                info.setShowFlag(flag);
                info.setPageNum(pageNum);
                info.setTotalPage(totalPage);
                infoList.add(info);
            }

            // The buffer always has 10 bytes: entries past the tenth are left out, and unused
            // slots stay 0.
            byte[] buff = new byte[10];
            for(int i = 0; i < 10; i++){
                if(i < sortList.size()){
                    buff[i] = sortList.get(i);
                }
            }
            BleClient.setL3PageSort(mode,buff);

            Intent intent = new Intent();
            intent.putExtra("type",0);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        rvContent = findViewById(R.id.rv_content);
        tvReset = findViewById(R.id.tv_reset);
    }

    /**
     * RecyclerView移动的监听。
     */
    private final OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // The list is updated before notifyItemMoved, so the data matches what the grid shows.
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();

            // 更新数据源
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(pageSortBeanList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(pageSortBeanList, i, i - 1);
                }
            }
            // 更新UI
            pageSortAdapter.notifyItemMoved(fromPosition, toPosition);

            // Returning true accepts the move so the drag goes on.
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            int position = srcHolder.getAdapterPosition();
            // 从数据源移除该Item对应的数据
            pageSortBeanList.remove(position);
            // 通知RecyclerView移除该Item
            pageSortAdapter.notifyItemRemoved(position);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        // 2: device connected
        if(!isBlueEnable() || DeviceController.getInstance().getDeviceStatus() != 2){
            // Any status change that finds Bluetooth off or the device in a status other than 2
            // closes the screen without sending the current order.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(vibrator != null){
            // Stops a drag vibration that may still be running.
            vibrator.cancel();
        }

        // Matches the registration in onCreate so the destroyed activity receives no further
        // events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
