/*
 * Edits the two data slots of the device page kept under key 7 in the shared view model.
 * showItem[0] feeds tvData8 and showItem[1] feeds tvData9, and each label is the name pageItemMap
 * holds for that id. Tapping a slot opens an item picker, and the chosen id replaces that array
 * entry. The labels are then redrawn and the page is passed to BleClient.setPageDetail.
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

public class NavigatePageFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvData8;
    private TextView tvData9;
    private ItemSelectDialog itemSelectDialog;
    private PageDetailInfo pageDetailInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_navigate_page, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        tvData8.setOnClickListener(this);
        tvData9.setOnClickListener(this);
        // This is null when no page exists under key 7, and then updateItem and onClick do
        // nothing.
        pageDetailInfo = deviceViewModel.pageDetailInfoMap.get(7);
        updateItem();
    }

    /**
     * Only indexes 0 and 1 are read, so showItem needs at least two ids. An unknown id leaves the
     * label as it was.
     */
    private void updateItem() {
        if (pageDetailInfo == null || pageDetailInfo.getShowItem() == null) {
            return;
        }
        ItemInfo itemInfoData8 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[0]);
        if (itemInfoData8 != null) {
            tvData8.setText(itemInfoData8.getName());
        }
        ItemInfo itemInfoData9 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[1]);
        if (itemInfoData9 != null) {
            tvData9.setText(itemInfoData9.getName());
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

    private void showDialog(ItemInfo itemInfo,int index) {
        itemSelectDialog = new ItemSelectDialog(context);
        // Dismisses through the field, which holds the most recently opened picker, then stores
        // the id at the tapped slot's index.
        itemSelectDialog.setCallBack(pageId -> {
            itemSelectDialog.dismiss();
            pageDetailInfo.getShowItem()[index] = pageId;
            updateItem();
            BleClient.setPageDetail(pageDetailInfo);
        });
        itemSelectDialog.setSelectItem(itemInfo);
        itemSelectDialog.show();
    }

    private void initView(View view) {
        tvData8 = (TextView) view.findViewById(R.id.tv_data_8);
        tvData9 = (TextView) view.findViewById(R.id.tv_data_9);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the last opened picker when the view is destroyed.
        closeDialogSafety(itemSelectDialog);
    }
}
