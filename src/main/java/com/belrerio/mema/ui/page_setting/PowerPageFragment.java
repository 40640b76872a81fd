/*
 * Lets the user set which item each of six data slots shows on the device page stored under key 11
 * in the shared view model. showItem holds the slot ids in order, from index 0 for tvData2 through
 * index 5 for tvData7, and pageItemMap supplies the name shown for each id. Selecting a slot opens
 * an item picker on its current item. The picked id replaces that entry, the labels are refreshed
 * and the whole page is sent through BleClient.setPageDetail. The page object is read once in
 * onFragmentFirstVisible and reused for every later edit.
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

public class PowerPageFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvData2;
    private TextView tvData3;
    private TextView tvData4;
    private TextView tvData5;
    private TextView tvData6;
    private TextView tvData7;
    /**
     * Only the latest picker is kept, and onDestroyView closes that one.
     */
    private ItemSelectDialog itemSelectDialog;
    private PageDetailInfo pageDetailInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_power_page, container, false);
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
        tvData6.setOnClickListener(this);
        tvData7.setOnClickListener(this);
        // Without an entry under key 11 the field stays null, and updateItem and onClick then
        // return without doing anything.
        pageDetailInfo = deviceViewModel.pageDetailInfoMap.get(11);
        updateItem();
    }

    /**
     * Reads indexes 0 to 5 with no bounds check, so showItem must hold at least six ids. An id
     * absent from pageItemMap keeps the slot's current text.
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
        ItemInfo itemInfoData6 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[4]);
        if (itemInfoData6 != null) {
            tvData6.setText(itemInfoData6.getName());
        }
        ItemInfo itemInfoData7 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[5]);
        if (itemInfoData7 != null) {
            tvData7.setText(itemInfoData7.getName());
        }
    }

    private void initView(View view) {
        tvData2 = (TextView) view.findViewById(R.id.tv_data_2);
        tvData3 = (TextView) view.findViewById(R.id.tv_data_3);
        tvData4 = (TextView) view.findViewById(R.id.tv_data_4);
        tvData5 = (TextView) view.findViewById(R.id.tv_data_5);
        tvData6 = (TextView) view.findViewById(R.id.tv_data_6);
        tvData7 = (TextView) view.findViewById(R.id.tv_data_7);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (pageDetailInfo == null || pageDetailInfo.getShowItem() == null) {
            return;
        }
        // Each slot passes its item for preselection plus its index; for example, tv_data_7 uses
        // showItem[5] and index 5.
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
        }
    }

    private void showDialog(ItemInfo itemInfo,int index) {
        itemSelectDialog = new ItemSelectDialog(context);
        // The lambda captures index, so the pick lands in the slot that was tapped. The labels are
        // redrawn before the updated page goes to BleClient.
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
        // Closes the picker the field refers to when the view is torn down.
        closeDialogSafety(itemSelectDialog);
    }
}
