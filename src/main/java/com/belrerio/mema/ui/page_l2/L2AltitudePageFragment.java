/*
 * Shows an altitude page with two fixed cells whose labels come from slots 0 and 1 of the config's
 * showItem array, looked up in deviceViewModel.pageItemMap. Tapping a cell opens ItemSelectDialog
 * for its slot; a pick writes that slot, redraws both labels and sends the config through
 * BleClient.
 */
package com.belrerio.mema.ui.page_l2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.ItemInfo;
import com.belrerio.mema.bean.L2PageDetailInfo;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.customview.PageItemView;
import com.belrerio.mema.dialog.ItemSelectDialog;

@SuppressLint("NonConstantResourceId")
public class L2AltitudePageFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout viewData1,viewData2;
    private PageItemView pageItem1,pageItem2;

    /**
     * Must be set before the fragment is first visible; while it or its showItem array is null,
     * labels stay unset and taps do nothing.
     */
    private L2PageDetailInfo l2PageDetailInfo;

    private ItemSelectDialog itemSelectDialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_l2_altitude_page, container, false);
        initView(view);
        return view;
    }

    public void setL2PageDetailInfo(L2PageDetailInfo l2PageDetailInfo) {
        this.l2PageDetailInfo = l2PageDetailInfo;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        viewData1.setOnClickListener(this);
        viewData2.setOnClickListener(this);
        updateItem();
    }

    /**
     * showItem needs at least two entries, and cell N shows slot N-1; an id missing from
     * pageItemMap keeps the label's old text.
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
        // Both cells share one null check, and each tapped cell opens the slot with the same index
        // as its label.
        if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
            switch (v.getId()) {
                case R.id.view_data_1:
                    showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[0]), 0);
                    break;
                case R.id.view_data_2:
                    showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[1]), 1);
                    break;
            }
        }
    }

    /**
     * Creates a new dialog for each tap, replacing the field, preselected on the slot's current
     * item; in the callback, index is the slot (0 or 1) that is overwritten before the redraw and
     * BLE send.
     */
    private void showDialog(ItemInfo itemInfo, int index) {
        itemSelectDialog = new ItemSelectDialog(context);
        itemSelectDialog.setCallBack(new ItemSelectDialog.CallBack() {
            @Override
            public void onClick(int item) {
                itemSelectDialog.dismiss();
                l2PageDetailInfo.getShowItem()[index] = item;
                updateItem();
                BleClient.setL2PageDetail(l2PageDetailInfo);
            }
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

    /**
     * Closes the most recent dialog along with the view; the field is still null if no cell was
     * tapped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeDialogSafety(itemSelectDialog);
    }
}
