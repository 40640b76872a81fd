/*
 * Shows a fixed seven-slot page stored under key 13 in the device view model's pageDetailInfoMap.
 * Slots tvData2 to tvData8 display the names of the items whose numbers sit in showItem positions
 * 0 to 6, looked up in pageItemMap. Tapping a slot opens ItemSelectDialog, and the chosen number
 * is written into showItem. The texts are then redrawn and the whole page detail is sent with
 * BleClient.setPageDetail. Unlike the common page, there is no style switching and no slot is ever
 * hidden.
 */
package com.belrerio.mema.ui.page_setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.ItemInfo;
import com.belrerio.mema.bean.PageDetailInfo;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.dialog.ItemSelectDialog;

/**
 * DI2布局
 */
public class DI2PageFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout llData2;
    private LinearLayout llData3;
    private LinearLayout llData4;
    private LinearLayout llData5;
    private LinearLayout llData6;

    private TextView tvData2;
    private TextView tvData3;
    private TextView tvData4;
    private TextView tvData5;
    private TextView tvData6;
    private TextView tvData7;
    private TextView tvData8;
    private View viewLine1;
    private View viewLine2;
    private View viewLineBottom2;
    private View viewLineBottom3;
    private View viewLineBottom4;
    private View viewLineBottom5;

    /**
     * Null until onFragmentFirstVisible finds an entry under key 13; while it is null, updateItem
     * and onClick do nothing.
     */
    private PageDetailInfo pageDetailInfo;
    private ItemSelectDialog itemSelectDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_di2, container, false);

        initView(view);

        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Listeners are attached only on first visibility; onClick ignores taps that arrive before
        // the page detail is loaded.
        tvData2.setOnClickListener(this);
        tvData3.setOnClickListener(this);
        tvData4.setOnClickListener(this);
        tvData5.setOnClickListener(this);
        tvData6.setOnClickListener(this);
        tvData7.setOnClickListener(this);
        tvData8.setOnClickListener(this);

        // DI2页面编号
        pageDetailInfo = deviceViewModel.pageDetailInfoMap.get(13);
        updateItem();
    }

    /**
     * index is the showItem position, which is two less than the number in the tapped slot's
     * tvData name.
     */
    private void showDialog(ItemInfo itemInfo, final int index) {
        itemSelectDialog = new ItemSelectDialog(context);
        itemSelectDialog.setCallBack(itemNum -> {
            itemSelectDialog.dismiss();
            //更改指令
            pageDetailInfo.getShowItem()[index] = itemNum;

            updateItem();

            //发送指令
            BleClient.setPageDetail(pageDetailInfo);
        });
        itemSelectDialog.setSelectItem(itemInfo);
        itemSelectDialog.show();
    }

    /**
     * Reads showItem positions 0 to 6, so the array needs at least seven entries. A number missing
     * from pageItemMap leaves that slot's text unchanged.
     */
    private void updateItem() {
        if (pageDetailInfo == null || pageDetailInfo.getShowItem() == null) {
            return;
        }

        ItemInfo itemInfo1 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[0]);
        if (itemInfo1 != null) {
            tvData2.setText(itemInfo1.getName());
        }

        ItemInfo itemInfo2 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[1]);
        if (itemInfo2 != null) {
            tvData3.setText(itemInfo2.getName());
        }

        ItemInfo itemInfo3 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[2]);
        if (itemInfo3 != null) {
            tvData4.setText(itemInfo3.getName());
        }

        ItemInfo itemInfo4 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[3]);
        if (itemInfo4 != null) {
            tvData5.setText(itemInfo4.getName());
        }

        ItemInfo itemInfo5 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[4]);
        if (itemInfo5 != null) {
            tvData6.setText(itemInfo5.getName());
        }

        ItemInfo itemInfo6 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[5]);
        if (itemInfo6 != null) {
            tvData7.setText(itemInfo6.getName());
        }

        ItemInfo itemInfo7 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[6]);
        if (itemInfo7 != null) {
            tvData8.setText(itemInfo7.getName());
        }
    }

    @Override
    public void onClick(View v) {
        // tvDataN maps to showItem[N-2], for example tvData5 to index 3. Taps on views with any
        // other id are ignored.
        int id = v.getId();
        if (pageDetailInfo == null || pageDetailInfo.getShowItem() == null) {
            return;
        }

        if (id == R.id.tv_data_2) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[0]), 0);
        } else if (id == R.id.tv_data_3) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[1]), 1);
        } else if (id == R.id.tv_data_4) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[2]), 2);
        } else if (id == R.id.tv_data_5) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[3]), 3);
        } else if (id == R.id.tv_data_6) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[4]), 4);
        } else if (id == R.id.tv_data_7) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[5]), 5);
        } else if (id == R.id.tv_data_8) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[6]), 6);
        }
    }

    /**
     * Binds the fields to the views of the inflated fm_di2 layout. It is called from onCreateView,
     * so the views exist before listeners and texts are set.
     */
    private void initView(View view) {
        llData2 = view.findViewById(R.id.ll_data_2);
        tvData2 = view.findViewById(R.id.tv_data_2);
        viewLine1 = view.findViewById(R.id.view_line_1);
        tvData3 = view.findViewById(R.id.tv_data_3);
        viewLineBottom2 = view.findViewById(R.id.view_line_bottom_2);
        llData3 = view.findViewById(R.id.ll_data_3);
        tvData4 = view.findViewById(R.id.tv_data_4);
        viewLine2 = view.findViewById(R.id.view_line_2);
        tvData5 = view.findViewById(R.id.tv_data_5);
        viewLineBottom3 = view.findViewById(R.id.view_line_bottom_3);
        llData4 = view.findViewById(R.id.ll_data_4);
        tvData6 = view.findViewById(R.id.tv_data_6);
        viewLineBottom4 = view.findViewById(R.id.view_line_bottom_4);
        llData5 = view.findViewById(R.id.ll_data_5);
        tvData7 = view.findViewById(R.id.tv_data_7);
        viewLineBottom5 = view.findViewById(R.id.view_line_bottom_5);
        llData6 = view.findViewById(R.id.ll_data_6);
        tvData8 = view.findViewById(R.id.tv_data_8);
    }

    @Override
    public void onDestroyView() {
        // Closes the last created item dialog through the base class helper before the view is
        // torn down. itemSelectDialog is null if no slot was ever tapped.
        closeDialogSafety(itemSelectDialog);

        super.onDestroyView();
    }
}
