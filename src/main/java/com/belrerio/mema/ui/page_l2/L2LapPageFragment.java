/*
 * Shows a page with two configurable data slots, fed by the L2PageDetailInfo passed to
 * setL2PageDetailInfo. Indexes 0 and 1 of its showItem array hold the item codes, which updateItem
 * resolves to labels through deviceViewModel.pageItemMap. Tapping a row opens a picker for that
 * slot. A choice overwrites the code in place, refreshes the labels and passes the detail to
 * BleClient.setL2PageDetail.
 */
package com.belrerio.mema.ui.page_l2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.ItemInfo;
import com.belrerio.mema.bean.L2PageDetailInfo;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.customview.PageItemView;
import com.belrerio.mema.dialog.ItemSelectDialog;

public class L2LapPageFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout viewData1;
    private PageItemView pageItem1;
    private LinearLayout viewData2;
    private PageItemView pageItem2;
    /**
     * Kept by reference, so picker choices modify the caller's object directly.
     */
    private L2PageDetailInfo l2PageDetailInfo;
    private ItemSelectDialog itemSelectDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_l2_lap_page, container, false);
        initView(view);
        return view;
    }

    public void setL2PageDetailInfo(L2PageDetailInfo l2PageDetailInfo) {
        this.l2PageDetailInfo = l2PageDetailInfo;
    }

    /**
     * Clicks are wired only once the first-visible hook runs, together with the first label fill.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        viewData1.setOnClickListener(this);
        viewData2.setOnClickListener(this);
        updateItem();
    }

    /**
     * Skipped when no detail or array is set; a code missing from pageItemMap leaves that label
     * unchanged.
     */
    private void updateItem() {
        if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
            ItemInfo itemInfo1 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[0]);
            if (itemInfo1 != null) {
                pageItem1.setText(itemInfo1.getName());
            }
            ItemInfo itemInfo2 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[1]);
            if (itemInfo2 != null) {
                pageItem2.setText(itemInfo2.getName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each row passes its slot index so the picker callback writes back to the matching
        // position.
        switch (v.getId()) {
            case R.id.view_data_1:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
                    ItemInfo itemInfo = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[0]);
                    showDialog(itemInfo, 0);
                }
                break;
            case R.id.view_data_2:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
                    ItemInfo itemInfo = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[1]);
                    showDialog(itemInfo, 1);
                }
                break;
            default:
                break;
        }
    }

    private void showDialog(ItemInfo itemInfo, int i) {
        // A slot whose current code has no entry in pageItemMap opens no picker.
        if (itemInfo == null) return;
        itemSelectDialog = new ItemSelectDialog(context);
        // For example, choosing code 3 on row 2 sets showItem[1] = 3, redraws pageItem2, then
        // sends the updated detail.
        itemSelectDialog.setCallBack(integer -> {
            itemSelectDialog.dismiss();
            l2PageDetailInfo.getShowItem()[i] = integer;
            updateItem();
            BleClient.setL2PageDetail(l2PageDetailInfo);
        });
        itemSelectDialog.setSelectItem(itemInfo);
        itemSelectDialog.show();
    }

    private void initView(View view) {
        viewData1 = view.findViewById(R.id.view_data_1);
        viewData2 = view.findViewById(R.id.view_data_2);
        pageItem1 = view.findViewById(R.id.page_item_1);
        pageItem2 = view.findViewById(R.id.page_item_2);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the last picker opened through the BaseFragment helper, so it does not outlive
        // the view.
        closeDialogSafety(itemSelectDialog);
    }
}
