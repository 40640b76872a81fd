/*
 * Lets the user choose which item is shown in each of two slots, tvData8 and tvData9. On first
 * visibility it takes the page detail stored under key 4 in deviceViewModel.pageDetailInfoMap and
 * labels each slot with the name of the ItemInfo that the slot's id maps to in pageItemMap.
 * Tapping a slot opens an ItemSelectDialog. The chosen id is written into that slot, the labels
 * are refreshed and the page detail is sent through BleClient.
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

public class TrackPageFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvData8, tvData9;

    /**
     * Holds the most recently opened dialog so onDestroyView can close it; each tap replaces it
     * with a new one.
     */
    private ItemSelectDialog itemSelectDialog;

    private PageDetailInfo pageDetailInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_track_page, container, false);
        initView(view);
        return view;
    }


    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        tvData8.setOnClickListener(this);
        tvData9.setOnClickListener(this);

        pageDetailInfo = deviceViewModel.pageDetailInfoMap.get(4);

        updateItem();
    }

    private void updateItem() {
        // Both this method and onClick return early when there is no detail or item array, so the
        // labels keep their inflated text. Entries 0 and 1 are read, so the array needs at least
        // two.
        if (pageDetailInfo == null || pageDetailInfo.getShowItem() == null) {
            return;
        }

        ItemInfo data8 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[0]);
        // An id with no match in pageItemMap leaves the previous label unchanged.
        if (data8 != null) {
            tvData8.setText(data8.getName());
        }

        ItemInfo data9 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[1]);
        if (data9 != null) {
            tvData9.setText(data9.getName());
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (pageDetailInfo == null || pageDetailInfo.getShowItem() == null) {
            return;
        }

        if (id == R.id.tv_data_8) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[0]), 0);
        } else if (id == R.id.tv_data_9) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[1]), 1);
        }
    }

    private void showDialog(ItemInfo itemInfo, int index) {
        itemSelectDialog = new ItemSelectDialog(context);
        itemSelectDialog.setCallBack(id -> {
            itemSelectDialog.dismiss();
            // This write comes before updateItem and setPageDetail, so both the refreshed label
            // and the data sent through BleClient carry the newly chosen id.
            pageDetailInfo.getShowItem()[index] = id;
            updateItem();
            BleClient.setPageDetail(pageDetailInfo);
        });

        itemSelectDialog.setSelectItem(itemInfo);

        itemSelectDialog.show();
    }

    private void initView(View view) {
        tvData8 = view.findViewById(R.id.tv_data_8);
        tvData9 = view.findViewById(R.id.tv_data_9);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        closeDialogSafety(itemSelectDialog);
    }
}
