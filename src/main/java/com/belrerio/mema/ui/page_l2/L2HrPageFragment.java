/*
 * Shows a page with two configurable data slots plus a chart slot whose item decides the chart
 * image and switch icon. The page's L2PageDetailInfo arrives through setL2PageDetailInfo. Its
 * showItem array holds the slot codes at indexes 0, 1 and chartItemIndex. Its style value picks
 * one of two layouts: style 1 shows the chart with its label, and any other value shows the data
 * rows instead. updateItem redraws everything from that object. The switch icon toggles the style,
 * and the pickers rewrite slot codes. After either change the page is redrawn and the whole detail
 * is passed to BleClient.setL2PageDetail.
 */
package com.belrerio.mema.ui.page_l2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.ItemInfo;
import com.belrerio.mema.bean.L2PageDetailInfo;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.customview.PageItemView;
import com.belrerio.mema.dialog.ItemSelectDialog;

public class L2HrPageFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout viewData1;
    private PageItemView pageItem1;
    private LinearLayout viewData2;
    private PageItemView pageItem2;
    /**
     * Container shown in place of the chart when style is not 1, and hidden when style is 1.
     */
    private LinearLayout viewData;
    private ImageView ivChart;
    private PageItemView pageItem3;
    private L2PageDetailInfo l2PageDetailInfo;
    /**
     * Tapping this toggles the style; its icon reflects both the style and the chart item.
     */
    private ImageView ivSwitch;
    /**
     * Holds the latest picker from either showDialog or showDialog1, so onDestroyView can close
     * it.
     */
    private ItemSelectDialog itemSelectDialog;
    // slot in showItem that holds the chart item
    private final int chartItemIndex = 7;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fm_l2_hr_page, container, false);
        initView(view);
        return view;
    }

    public void setL2PageDetailInfo(L2PageDetailInfo l2PageDetailInfo) {
        this.l2PageDetailInfo = l2PageDetailInfo;
    }

    /**
     * Listeners and the first redraw wait for the first-visible hook; ivChart is registered as
     * well, but onClick has no case for it.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        viewData1.setOnClickListener(this);
        viewData2.setOnClickListener(this);
        ivChart.setOnClickListener(this);
        ivSwitch.setOnClickListener(this);
        pageItem3.setOnClickListener(this);
        updateItem();
    }

    /**
     * Needs both the detail and its showItem array, and reads indexes 0, 1 and chartItemIndex.
     */
    private void updateItem() {
        if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
            // INVISIBLE rather than GONE keeps the hidden views' space, so the layout does not
            // shift when the style toggles.
            if (l2PageDetailInfo.getStyle() == 1) {
                ivChart.setVisibility(View.VISIBLE);
                pageItem3.setVisibility(View.VISIBLE);
                viewData.setVisibility(View.INVISIBLE);
                // Default switch icon, kept when the chart code matches none of the branches
                // below.
                ivSwitch.setImageResource(R.drawable.ic_switch_common_black);
                if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 0x6e) {// speed
                    ivChart.setImageResource(R.drawable.bg_chart_speed);
                    ivSwitch.setImageResource(R.drawable.ic_switch_common_black);
                } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 0x6f) {// cad
                    ivChart.setImageResource(R.drawable.bg_chart_cadence);
                    ivSwitch.setImageResource(R.drawable.ic_switch_common_black);
                } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 0x70) {// hrm
                    ivChart.setImageResource(R.drawable.bg_chart_heat_rate);
                    ivSwitch.setImageResource(R.drawable.ic_switch_common_black);
                } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 0x71) {// pw
                    ivChart.setImageResource(R.drawable.bg_chart_sw_power);
                    ivSwitch.setImageResource(R.drawable.ic_switch_common_black);
                } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 0x72) {// altitude
                    ivChart.setImageResource(R.drawable.bg_chart_altitude);
                    ivSwitch.setImageResource(R.drawable.ic_switch_common_black);
                }
            } else {
                // Outside style 1, the switch icon names the chart item instead. For example,
                // style 0 with showItem[chartItemIndex] = 0x70 shows the data rows and uses
                // ic_switch_hr.
                ivChart.setVisibility(View.INVISIBLE);
                pageItem3.setVisibility(View.INVISIBLE);
                viewData.setVisibility(View.VISIBLE);
                ivSwitch.setImageResource(R.drawable.ic_switch_curve);
                if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 0x6e) {// speed
                    ivChart.setImageResource(R.drawable.bg_chart_speed);
                    ivSwitch.setImageResource(R.drawable.ic_switch_speed);
                } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 0x6f) {// cad
                    ivChart.setImageResource(R.drawable.bg_chart_cadence);
                    ivSwitch.setImageResource(R.drawable.ic_switch_cadence);
                } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 0x70) {// hrm
                    ivChart.setImageResource(R.drawable.bg_chart_heat_rate);
                    ivSwitch.setImageResource(R.drawable.ic_switch_hr);
                } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 0x71) {// pw
                    ivChart.setImageResource(R.drawable.bg_chart_sw_power);
                    ivSwitch.setImageResource(R.drawable.ic_switch_power);
                } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 0x72) {// altitude
                    ivChart.setImageResource(R.drawable.bg_chart_altitude);
                    ivSwitch.setImageResource(R.drawable.ic_switch_altitude);
                }
            }
            // Labels are set only for codes found in pageItemMap, so an unknown code leaves the
            // old text.
            ItemInfo itemInfo1 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[0]);
            if (itemInfo1 != null) {
                pageItem1.setText(itemInfo1.getName());
            }
            ItemInfo itemInfo2 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[1]);
            if (itemInfo2 != null) {
                pageItem2.setText(itemInfo2.getName());
            }
            // The chart slot's label is set in both styles, even while it is hidden.
            ItemInfo itemInfo3 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[chartItemIndex]);
            if (itemInfo3 != null) {
                pageItem3.setText(itemInfo3.getName());
            }
        }
    }

    /**
     * Binds every view the other methods use.
     */
    private void initView(View view) {
        viewData = view.findViewById(R.id.view_data);
        ivChart = view.findViewById(R.id.iv_chart);
        ivSwitch = view.findViewById(R.id.iv_switch);
        viewData1 = view.findViewById(R.id.view_data_1);
        viewData2 = view.findViewById(R.id.view_data_2);
        pageItem2 = view.findViewById(R.id.page_item_2);
        pageItem1 = view.findViewById(R.id.page_item_1);
        pageItem3 = view.findViewById(R.id.page_item_3);
    }

    @Override
    public void onClick(View v) {
        // Data rows use showDialog, while the chart label uses showDialog1 with chartItemIndex as
        // the slot to overwrite.
        switch (v.getId()) {
            case R.id.view_data_1:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
                    ItemInfo itemInfo = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[0]);
                    showDialog(itemInfo, 0);
                }
                break;
            case R.id.view_data_2:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
                    ItemInfo itemInfo = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[1]);
                    showDialog(itemInfo, 1);
                }
                break;
            case R.id.page_item_3:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
                    ItemInfo itemInfo = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[chartItemIndex]);
                    showDialog1(itemInfo, chartItemIndex);
                }
                break;
            case R.id.iv_switch:
                // Any style other than 1 becomes 1, and 1 becomes 0. The page is redrawn before
                // the changed detail is passed to BleClient.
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
     * Used for the two ordinary slots. The callback writes the chosen code into showItem[i],
     * redraws, then sends the detail.
     */
    private void showDialog(ItemInfo itemInfo, int i) {
        itemSelectDialog = new ItemSelectDialog(context);
        itemSelectDialog.setCallBack(integer -> {
            itemSelectDialog.dismiss();
            l2PageDetailInfo.getShowItem()[i] = integer;
            updateItem();
            BleClient.setL2PageDetail(l2PageDetailInfo);
        });
        itemSelectDialog.setSelectItem(itemInfo);
        itemSelectDialog.show();
    }

    /**
     * Same flow as showDialog, but the dialog is built with the three-argument constructor,
     * passing true and the current chart item.
     */
    private void showDialog1(ItemInfo itemInfo, int i) {
        itemSelectDialog = new ItemSelectDialog(context, true, itemInfo);
        itemSelectDialog.setCallBack(integer -> {
            itemSelectDialog.dismiss();
            l2PageDetailInfo.getShowItem()[i] = integer;
            updateItem();
            BleClient.setL2PageDetail(l2PageDetailInfo);
        });
        itemSelectDialog.setSelectItem(itemInfo);
        itemSelectDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes whichever picker was opened last, through the BaseFragment helper.
        closeDialogSafety(itemSelectDialog);
    }
}
