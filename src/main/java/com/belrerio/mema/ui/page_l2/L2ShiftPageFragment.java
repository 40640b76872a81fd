/*
 * Shows a page of five data slots with no chart or style switch. updateItem maps the first five
 * codes of the showItem array to names from deviceViewModel.pageItemMap. The codes come from the
 * L2PageDetailInfo set through setL2PageDetailInfo, and the names go into five PageItemView
 * labels. Each slot container opens an ItemSelectDialog. The chosen type overwrites that slot's
 * code, the page redraws, and the info goes to BleClient.setL2PageDetail.
 */
package com.belrerio.mema.ui.page_l2;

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

public class L2ShiftPageFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout viewData1;
    private LinearLayout viewData2;
    private LinearLayout viewData3;
    private LinearLayout viewData4;
    private LinearLayout viewData5;
    private PageItemView pageItem1, pageItem2, pageItem3, pageItem4, pageItem5;
    /**
     * Null until setL2PageDetailInfo is called. While it is null, drawing and taps do nothing.
     */
    private L2PageDetailInfo l2PageDetailInfo;

    /**
     * Only the latest dialog is kept, because each tap replaces it.
     */
    private ItemSelectDialog itemSelectDialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fm_l2_shift_page, container, false);
        initView(view);
        return view;
    }

    /**
     * Listeners and the first draw wait until the page is first visible, so the info must already
     * be set by then or the labels start empty.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        viewData1.setOnClickListener(this);
        viewData2.setOnClickListener(this);
        viewData3.setOnClickListener(this);
        viewData4.setOnClickListener(this);
        viewData5.setOnClickListener(this);
        updateItem();
    }

    /**
     * Stores the reference only. A later call leaves the labels showing the old names until the
     * next pick triggers updateItem.
     */
    public void setL2PageDetailInfo(L2PageDetailInfo l2PageDetailInfo) {
        this.l2PageDetailInfo = l2PageDetailInfo;
    }

    /**
     * Requires at least five entries in the showItem array. Slot n, from 0 to 4, feeds pageItem
     * n+1, and a code absent from pageItemMap keeps that label's current text.
     */
    private void updateItem() {
        if (l2PageDetailInfo == null) return;
        if (l2PageDetailInfo.getShowItem() == null) return;

        final ItemInfo itemInfo0 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[0]);
        if (itemInfo0 != null) {
            pageItem1.setText(itemInfo0.getName());
        }
        final ItemInfo itemInfo1 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[1]);
        if (itemInfo1 != null) {
            pageItem2.setText(itemInfo1.getName());
        }
        final ItemInfo itemInfo2 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[2]);
        if (itemInfo2 != null) {
            pageItem3.setText(itemInfo2.getName());
        }
        final ItemInfo itemInfo3 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[3]);
        if (itemInfo3 != null) {
            pageItem4.setText(itemInfo3.getName());
        }
        final ItemInfo itemInfo4 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[4]);
        if (itemInfo4 != null) {
            pageItem5.setText(itemInfo4.getName());
        }
    }

    @Override
    public void onClick(View v) {
        // Each container id maps to one array index, view_data_1 to 0 through view_data_5 to 4. A
        // null array ends onClick without opening a dialog.
        switch (v.getId()) {
            case R.id.view_data_1:
                if (l2PageDetailInfo != null) {
                    if (l2PageDetailInfo.getShowItem() == null) return;
                    final ItemInfo itemInfo = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[0]);
                    showDialog(itemInfo, 0);
                }
                break;
            case R.id.view_data_2:
                if (l2PageDetailInfo != null) {
                    if (l2PageDetailInfo.getShowItem() == null) return;
                    final ItemInfo itemInfo = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[1]);
                    showDialog(itemInfo, 1);
                }
                break;
            case R.id.view_data_3:
                if (l2PageDetailInfo != null) {
                    if (l2PageDetailInfo.getShowItem() == null) return;
                    final ItemInfo itemInfo = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[2]);
                    showDialog(itemInfo, 2);
                }
                break;
            case R.id.view_data_4:
                if (l2PageDetailInfo != null) {
                    if (l2PageDetailInfo.getShowItem() == null) return;
                    final ItemInfo itemInfo = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[3]);
                    showDialog(itemInfo, 3);
                }
                break;
            case R.id.view_data_5:
                if (l2PageDetailInfo != null) {
                    if (l2PageDetailInfo.getShowItem() == null) return;
                    final ItemInfo itemInfo = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[4]);
                    showDialog(itemInfo, 4);
                }
                break;
        }
    }

    /**
     * A fresh dialog is built on every tap and replaces the field, with the slot's current item
     * preselected. A pick with itemIndex 2 rewrites index 2, so the redraw relabels pageItem3.
     */
    private void showDialog(ItemInfo itemInfo, final int itemIndex) {
        itemSelectDialog = new ItemSelectDialog(context);
        itemSelectDialog.setCallBack(type -> {
            // The dialog is dismissed before the state changes. The code is written before
            // updateItem so the redraw reads the new value, and BleClient receives the info only
            // after the screen shows it.
            itemSelectDialog.dismiss();
            l2PageDetailInfo.getShowItem()[itemIndex] = type;
            updateItem();
            BleClient.setL2PageDetail(l2PageDetailInfo);
        });
        itemSelectDialog.setSelectItem(itemInfo);
        itemSelectDialog.show();
    }

    /**
     * Looks up each container together with its label. A missing id returns null, and the listener
     * setup in onFragmentFirstVisible then throws NullPointerException.
     */
    private void initView(View view) {
        viewData1 = view.findViewById(R.id.view_data_1);
        pageItem1 = view.findViewById(R.id.page_item_1);
        viewData2 = view.findViewById(R.id.view_data_2);
        pageItem2 = view.findViewById(R.id.page_item_2);
        viewData3 = view.findViewById(R.id.view_data_3);
        pageItem3 = view.findViewById(R.id.page_item_3);
        viewData4 = view.findViewById(R.id.view_data_4);
        pageItem4 = view.findViewById(R.id.page_item_4);
        viewData5 = view.findViewById(R.id.view_data_5);
        pageItem5 = view.findViewById(R.id.page_item_5);
    }

    /**
     * Closes the last opened dialog, which is null if no slot was tapped before the view is
     * destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeDialogSafety(itemSelectDialog);
    }
}
