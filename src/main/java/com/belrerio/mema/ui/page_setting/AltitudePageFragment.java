/*
 * Lets the user choose which item each of four text slots on a settings page shows. The
 * PageDetailInfo comes from deviceViewModel.pageDetailInfoMap under key 3, not from a setter. Each
 * element of its show-item array is used directly as a key into deviceViewModel.pageItemMap to
 * label the matching text view. A tap opens an ItemSelectDialog for that slot. The chosen item
 * replaces the array element in place, the labels are redrawn, and the object is passed to
 * BleClient.setPageDetail.
 */
package com.belrerio.mema.ui.page_setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.ItemInfo;
import com.belrerio.mema.bean.PageDetailInfo;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.dialog.ItemSelectDialog;

public class AltitudePageFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvData6;
    private TextView tvData7;
    private TextView tvData8;
    private TextView tvData9;

    /**
     * Null until onFragmentFirstVisible reads it from the map, and it stays null if the map has no
     * entry for key 3.
     */
    private PageDetailInfo pageDetailInfo;

    private ItemSelectDialog itemSelectDialog;

    public AltitudePageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_altitude_page, container, false);

        initView(view);

        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        tvData6.setOnClickListener(this);
        tvData7.setOnClickListener(this);
        tvData8.setOnClickListener(this);
        tvData9.setOnClickListener(this);

        // Fetched before updateItem, which reads it. It is not copied here, so the in-place edits
        // in showDialog act on the same object this call returns.
        pageDetailInfo = deviceViewModel.pageDetailInfoMap.get(3);

        updateItem();
    }

    private void updateItem() {
        if (pageDetailInfo != null && pageDetailInfo.getShowItem() != null) {
            // Indexes 0 to 3 map to tvData6 through tvData9 in order. An index whose key has no
            // map entry leaves that view's old text.
            ItemInfo itemInfo = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[0]);
            if (itemInfo != null) {
                tvData6.setText(itemInfo.getName());
            }
            ItemInfo itemInfo2 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[1]);
            if (itemInfo2 != null) {
                tvData7.setText(itemInfo2.getName());
            }
            ItemInfo itemInfo3 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[2]);
            if (itemInfo3 != null) {
                tvData8.setText(itemInfo3.getName());
            }
            ItemInfo itemInfo4 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[3]);
            if (itemInfo4 != null) {
                tvData9.setText(itemInfo4.getName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // A single guard covers all four views, so taps do nothing while no detail info is
        // available.
        if (pageDetailInfo != null && pageDetailInfo.getShowItem() != null) {
            if (viewId == R.id.tv_data_6) {
                showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[0]), 0);
            } else if (viewId == R.id.tv_data_7) {
                showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[1]), 1);
            } else if (viewId == R.id.tv_data_8) {
                showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[2]), 2);
            } else if (viewId == R.id.tv_data_9) {
                showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[3]), 3);
            }
        }
    }

    private void showDialog(ItemInfo selectItem, int selectIndex) {
        itemSelectDialog = new ItemSelectDialog(context);
        itemSelectDialog.setCallBack(item -> {
            itemSelectDialog.dismiss();
            // Written before updateItem, which rereads all four keys from the array.
            pageDetailInfo.getShowItem()[selectIndex] = item;
            updateItem();

            BleClient.setPageDetail(pageDetailInfo);
        });
        itemSelectDialog.setSelectItem(selectItem);
        itemSelectDialog.show();
    }

    private void initView(View view) {
        tvData6 = view.findViewById(R.id.tv_data_6);
        tvData7 = view.findViewById(R.id.tv_data_7);
        tvData8 = view.findViewById(R.id.tv_data_8);
        tvData9 = view.findViewById(R.id.tv_data_9);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes only the dialog created last, since each showDialog replaces the field. The field
        // may still be null.
        closeDialogSafety(itemSelectDialog);
    }
}
