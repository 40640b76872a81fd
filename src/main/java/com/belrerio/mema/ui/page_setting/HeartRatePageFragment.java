/*
 * Lets the user choose which item each of four data slots shows on one device page, using the page
 * stored under key 6 in the shared view model. The page's showItem array holds one item id per
 * slot, with indexes 0 to 3 feeding tvData2 to tvData5, and pageItemMap turns each id into a
 * label. A tap opens an item picker preset to that slot's item. The chosen id is written into the
 * array, the labels are redrawn and the page is passed to BleClient.setPageDetail.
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

public class HeartRatePageFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvData2;
    private TextView tvData3;
    private TextView tvData4;
    private TextView tvData5;
    /**
     * Holds the last picker opened so onDestroyView can close it.
     */
    private ItemSelectDialog itemSelectDialog;
    private PageDetailInfo pageDetailInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_heart_page, container, false);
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
        // If no page is stored under this key, the field stays null and both updateItem and
        // onClick return at once.
        pageDetailInfo = deviceViewModel.pageDetailInfoMap.get(6);
        updateItem();
    }

    /**
     * A slot's text changes only when its id is found in pageItemMap, so an unknown id keeps the
     * current label. Indexes 0 to 3 are read directly, so showItem must hold at least four ids.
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
        // For example, a tap on tv_data_4 presets the picker with the item for showItem[2] and
        // passes index 2, so the choice replaces that entry.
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
        // The callback reads the field, so it dismisses the dialog stored there last. The label is
        // redrawn from the new id before the page goes to BleClient.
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
        closeDialogSafety(itemSelectDialog);
    }
}
