/*
 * Edits the four data slots of the device page kept under key 5 in the shared view model. Its
 * showItem array stores one item id per slot, with indexes 0 to 3 for tvData2 to tvData5, and each
 * id is shown as the name found for it in pageItemMap. Tapping a slot opens an item picker on that
 * slot's current item. A pick overwrites that array entry, refreshes the labels and hands the page
 * to BleClient.setPageDetail.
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

public class LapPageFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvData2;
    private TextView tvData3;
    private TextView tvData4;
    private TextView tvData5;
    /**
     * Holds only the most recent picker; opening another one replaces this reference.
     */
    private ItemSelectDialog itemSelectDialog;
    private PageDetailInfo pageDetailInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_lap_page, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        tvData2.setOnClickListener(this);
        tvData3.setOnClickListener(this);
        tvData4.setOnClickListener(this);
        tvData5.setOnClickListener(this);
        // The page is fetched once here. A missing entry leaves it null, which turns updateItem
        // and onClick into no-ops.
        pageDetailInfo = deviceViewModel.pageDetailInfoMap.get(5);
        updateItem();
    }

    /**
     * Ids with no entry in pageItemMap leave the slot's text unchanged. Indexes 0 to 3 are read
     * without a length check, so the array needs at least four entries.
     */
    private void updateItem() {
        if (pageDetailInfo == null || pageDetailInfo.getShowItem() == null) {
            return;
        }
        ItemInfo itemInfoData2 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[0]);
        if (itemInfoData2 != null) {
            tvData2.setText(itemInfoData2.getName());
        }
        ItemInfo itemInfoData3 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[1]);
        if (itemInfoData3 != null) {
            tvData3.setText(itemInfoData3.getName());
        }
        ItemInfo itemInfoData4 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[2]);
        if (itemInfoData4 != null) {
            tvData4.setText(itemInfoData4.getName());
        }
        ItemInfo itemInfoData5 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[3]);
        if (itemInfoData5 != null) {
            tvData5.setText(itemInfoData5.getName());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (pageDetailInfo == null || pageDetailInfo.getShowItem() == null) {
            return;
        }
        // The view id picks both the item to preselect and the index to overwrite; for example,
        // tv_data_3 uses showItem[1].
        if (id == R.id.tv_data_2) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[0]), 0);
        } else if (id == R.id.tv_data_3) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[1]), 1);
        } else if (id == R.id.tv_data_4) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[2]), 2);
        } else if (id == R.id.tv_data_5) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[3]), 3);
        }
    }

    private void initView(View view) {
        tvData2 = (TextView) view.findViewById(R.id.tv_data_2);
        tvData3 = (TextView) view.findViewById(R.id.tv_data_3);
        tvData4 = (TextView) view.findViewById(R.id.tv_data_4);
        tvData5 = (TextView) view.findViewById(R.id.tv_data_5);
    }

    private void showDialog(ItemInfo itemInfo,int index) {
        itemSelectDialog = new ItemSelectDialog(context);
        // pageId is the id the picker reports. The labels are refreshed first, then the edited
        // page is handed to BleClient.
        itemSelectDialog.setCallBack(pageId -> {
            itemSelectDialog.dismiss();
            pageDetailInfo.getShowItem()[index] = pageId;
            updateItem();
            BleClient.setPageDetail(pageDetailInfo);
        });
        itemSelectDialog.setSelectItem(itemInfo);
        itemSelectDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the picker last stored in the field when the view goes away.
        closeDialogSafety(itemSelectDialog);
    }
}
