/*
 * Shows a two-slot page that switches between a chart image and two data labels, driven by an
 * L2PageDetailInfo handed in through setL2PageDetailInfo. updateItem reads the style and the first
 * two codes of getShowItem, looks each code up in deviceViewModel.pageItemMap and writes the names
 * into two PageItemView labels. Tapping a slot opens an ItemSelectDialog whose pick replaces that
 * slot's code. Tapping the switch icon flips the style. Both paths redraw through updateItem and
 * then pass the whole info to BleClient.setL2PageDetail.
 */
package com.belrerio.mema.ui.page_l2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class L2NaiPageFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout viewData;
    private ImageView ivChart;
    private ImageView ivSwitch;
    private LinearLayout viewData1;
    private LinearLayout viewData2;
    private PageItemView pageItem1, pageItem2;
    /**
     * Shared page state. It stays null until setL2PageDetailInfo is called, and every draw and
     * click path does nothing while it is null.
     */
    private L2PageDetailInfo l2PageDetailInfo;

    /**
     * Holds only the most recently opened dialog, so onDestroyView can close only that one.
     */
    private ItemSelectDialog itemSelectDialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fm_l2_nai_page, container, false);
        initView(view);
        return view;
    }

    /**
     * Listeners and the first draw wait until the page is first visible, so the info must be set
     * by then or the page starts blank.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        viewData1.setOnClickListener(this);
        viewData2.setOnClickListener(this);
        ivChart.setOnClickListener(this);
        ivSwitch.setOnClickListener(this);
        updateItem();
    }

    /**
     * Only stores the reference and does not redraw. Call it before first visibility, or the
     * labels keep their old text until the next pick.
     */
    public void setL2PageDetailInfo(L2PageDetailInfo l2PageDetailInfo) {
        this.l2PageDetailInfo = l2PageDetailInfo;
    }

    /**
     * Needs getShowItem to have at least two entries. A code with no entry in pageItemMap leaves
     * that label's previous text unchanged.
     */
    private void updateItem() {
        if (l2PageDetailInfo == null) return;
        if (l2PageDetailInfo.getShowItem() == null) return;

        // Style 1 is chart mode: the chart shows and the data block goes INVISIBLE, which keeps
        // its layout space. Any other value, for example 0, gives data mode.
        if (l2PageDetailInfo.getStyle() == 1) {
            ivChart.setVisibility(View.VISIBLE);
            viewData.setVisibility(View.INVISIBLE);
            ivSwitch.setImageResource(R.drawable.ic_switch_nvi_1);
        } else {
            ivChart.setVisibility(View.INVISIBLE);
            viewData.setVisibility(View.VISIBLE);
            ivSwitch.setImageResource(R.drawable.ic_switch_nvi);
        }

        final ItemInfo itemInfo0 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[0]);
        if (itemInfo0 != null) {
            pageItem1.setText(itemInfo0.getName());
        }
        final ItemInfo itemInfo1 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[1]);
        if (itemInfo1 != null) {
            pageItem2.setText(itemInfo1.getName());
        }
    }

    private void initView(View view) {
        viewData = view.findViewById(R.id.view_data);
        ivChart = view.findViewById(R.id.iv_chart);
        ivSwitch = view.findViewById(R.id.iv_switch);
        viewData1 = view.findViewById(R.id.view_data_1);
        viewData2 = view.findViewById(R.id.view_data_2);
        pageItem1 = view.findViewById(R.id.page_item_1);
        pageItem2 = view.findViewById(R.id.page_item_2);
    }

    @Override
    public void onClick(View v) {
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
            // Toggles 1 to 0 and any other style, say 2, to 1. The page is redrawn before the new
            // state goes to BleClient.
            case R.id.iv_switch:
                if (l2PageDetailInfo != null) {
                    if (l2PageDetailInfo.getStyle() == 1) {
                        l2PageDetailInfo.setStyle(0);
                    } else {
                        l2PageDetailInfo.setStyle(1);
                    }
                    updateItem();
                    BleClient.setL2PageDetail(l2PageDetailInfo);
                }
                break;
        }
    }

    /**
     * Returns without opening a dialog when the slot's code has no pageItemMap entry. The
     * callback's type overwrites the code at itemIndex, so a pick with itemIndex 0 changes what
     * page_item_1 shows on the redraw.
     */
    private void showDialog(ItemInfo itemInfo, final int itemIndex) {
        if (itemInfo == null) return;
        itemSelectDialog = new ItemSelectDialog(context);
        itemSelectDialog.setCallBack(type -> {
            itemSelectDialog.dismiss();
            l2PageDetailInfo.getShowItem()[itemIndex] = type;
            updateItem();
            BleClient.setL2PageDetail(l2PageDetailInfo);
        });
        itemSelectDialog.setSelectItem(itemInfo);
        itemSelectDialog.show();
    }

    /**
     * Passes the last dialog, which is null if no slot was ever tapped, to closeDialogSafety.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeDialogSafety(itemSelectDialog);
    }
}
