/*
 * Shows two slots whose labels a user can change. Each label is the name of the ItemInfo that
 * deviceViewModel.pageItemMap holds under the key in the matching element of the
 * L2PageDetailInfo's show-item array. Tapping a slot opens an ItemSelectDialog on the current
 * item. The choice is written into that array in place, both labels are refreshed from it, and the
 * changed object goes to BleClient.setL2PageDetail. The detail object must be set through the
 * setter before onFragmentFirstVisible runs, or no labels are filled and taps do nothing.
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

public class L2TrackPageFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout viewData1;
    private LinearLayout viewData2;

    private PageItemView pageItem1;
    private PageItemView pageItem2;

    private ItemSelectDialog itemSelectDialog;

    /**
     * Held by reference, so edits made from the dialog also change the caller's object. It stays
     * null until setL2PageDetailInfo is called.
     */
    private L2PageDetailInfo l2PageDetailInfo;

    public L2TrackPageFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_l2_track_page, container, false);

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

    private void updateItem() {
        if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
            // Elements 0 and 1 of the array are map keys, not names. A key with no map entry
            // leaves that label with the text it already had.
            ItemInfo itemInfo = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[0]);
            if (itemInfo != null) {
                pageItem1.setText(itemInfo.getName());
            }
            ItemInfo itemInfo2 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[1]);
            if (itemInfo2 != null) {
                pageItem2.setText(itemInfo2.getName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.view_data_1:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
                    // The map lookup can return null, in which case the dialog is opened with no
                    // preselected item.
                    showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[0]), 0);
                }
                break;
            case R.id.view_data_2:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
                    showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[1]), 1);
                }
                break;
            default:
                break;
        }
    }

    private void showDialog(ItemInfo selectItem, int selectIndex) {
        itemSelectDialog = new ItemSelectDialog(context);
        itemSelectDialog.setCallBack(item -> {
            itemSelectDialog.dismiss();
            // The array is changed before updateItem runs because updateItem reads the labels'
            // keys from it.
            l2PageDetailInfo.getShowItem()[selectIndex] = item;
            updateItem();

            BleClient.setL2PageDetail(l2PageDetailInfo);
        });
        itemSelectDialog.setSelectItem(selectItem);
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
        // Closes only the most recently created dialog, since each showDialog replaces this field.
        // The field is still null if no slot was ever tapped.
        closeDialogSafety(itemSelectDialog);
    }
}
