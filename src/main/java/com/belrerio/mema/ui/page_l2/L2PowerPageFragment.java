/*
 * Drives a page with two data slots and a chart whose subject is the code stored at index 7 of the
 * showItem array. updateItem reads the style and codes from the L2PageDetailInfo given through
 * setL2PageDetailInfo. It picks the chart background and switch icon from the index-7 code and
 * fills three labels from deviceViewModel.pageItemMap. Slot taps open an ItemSelectDialog, the
 * chart label opens the variant built by showDialog1, and the switch toggles the style. Each path
 * writes into the info, redraws, and then hands the info to BleClient.setL2PageDetail.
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

public class L2PowerPageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Slot of the showItem array that selects the chart. updateItem also reads index 7 directly
     * for pageItem3, so both must change together, and getShowItem needs at least eight entries.
     */
    private final int chartItemIndex = 7;
    private LinearLayout viewData;
    private ImageView ivChart;
    private ImageView ivSwitch;
    private LinearLayout viewData1;
    private LinearLayout viewData2;
    private PageItemView pageItem1, pageItem2, pageItem3;
    private L2PageDetailInfo l2PageDetailInfo;

    private ItemSelectDialog itemSelectDialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fm_l2_power_page, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        // As on the navigation page, the stored style is kept here and not reset on first
        // display.
        super.onFragmentFirstVisible();
        viewData1.setOnClickListener(this);
        viewData2.setOnClickListener(this);
        ivChart.setOnClickListener(this);
        ivSwitch.setOnClickListener(this);
        // pageItem3 itself is the tap target for changing the chart's item, and it is routed to
        // showDialog1 instead of showDialog.
        pageItem3.setOnClickListener(this);
        updateItem();
    }

    /**
     * Stores the reference only. If it is called after first visibility, the labels and chart keep
     * their old state until a pick or a switch tap redraws them.
     */
    public void setL2PageDetailInfo(L2PageDetailInfo l2PageDetailInfo) {
        this.l2PageDetailInfo = l2PageDetailInfo;
    }

    private void updateItem() {
        if (l2PageDetailInfo == null) return;
        if (l2PageDetailInfo.getShowItem() == null) return;

        // In style 1 the chart and its label pageItem3 show and the data block goes INVISIBLE.
        // Every chart code keeps the same ic_switch_common_black icon here, so only the chart
        // image varies.
        if (l2PageDetailInfo.getStyle() == 1) {
            ivChart.setVisibility(View.VISIBLE);
            pageItem3.setVisibility(View.VISIBLE);
            viewData.setVisibility(View.INVISIBLE);
            ivSwitch.setImageResource(R.drawable.ic_switch_common_black);
            // Codes 110 to 114 each pick one chart image. Any other code leaves the image from the
            // previous draw in place.
            if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 110) {//速度
                ivChart.setImageResource(R.drawable.bg_chart_speed);
                ivSwitch.setImageResource(R.drawable.ic_switch_common_black);
            } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 111) {//踏频
                ivChart.setImageResource(R.drawable.bg_chart_cadence);
                ivSwitch.setImageResource(R.drawable.ic_switch_common_black);
            } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 112) {//心率
                ivChart.setImageResource(R.drawable.bg_chart_heat_rate);
                ivSwitch.setImageResource(R.drawable.ic_switch_common_black);
            } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 113) {//功率
                ivChart.setImageResource(R.drawable.bg_chart_sw_power);
                ivSwitch.setImageResource(R.drawable.ic_switch_common_black);
            } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 114) {//高度
                ivChart.setImageResource(R.drawable.bg_chart_altitude);
                ivSwitch.setImageResource(R.drawable.ic_switch_common_black);
            }
        } else {
            // In data style the chart image is still updated while hidden, so flipping back to
            // style 1 shows the matching chart at once. The switch icon defaults to
            // ic_switch_curve and is replaced per code: code 112 sets bg_chart_heat_rate and
            // ic_switch_hr, while code 115 keeps ic_switch_curve and the old chart image.
            ivChart.setVisibility(View.INVISIBLE);
            pageItem3.setVisibility(View.INVISIBLE);
            viewData.setVisibility(View.VISIBLE);
            ivSwitch.setImageResource(R.drawable.ic_switch_curve);
            if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 110) {//速度
                ivChart.setImageResource(R.drawable.bg_chart_speed);
                ivSwitch.setImageResource(R.drawable.ic_switch_speed);
            } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 111) {//踏频
                ivChart.setImageResource(R.drawable.bg_chart_cadence);
                ivSwitch.setImageResource(R.drawable.ic_switch_cadence);
            } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 112) {//心率
                ivChart.setImageResource(R.drawable.bg_chart_heat_rate);
                ivSwitch.setImageResource(R.drawable.ic_switch_hr);
            } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 113) {//功率
                ivChart.setImageResource(R.drawable.bg_chart_sw_power);
                ivSwitch.setImageResource(R.drawable.ic_switch_power);
            } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 114) {//高度
                ivChart.setImageResource(R.drawable.bg_chart_altitude);
                ivSwitch.setImageResource(R.drawable.ic_switch_altitude);
            }
        }

        // Fills the labels in slot order. A code missing from pageItemMap leaves that label's
        // current text.
        final ItemInfo itemInfo0 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[0]);
        if (itemInfo0 != null) {
            pageItem1.setText(itemInfo0.getName());
        }
        final ItemInfo itemInfo1 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[1]);
        if (itemInfo1 != null) {
            pageItem2.setText(itemInfo1.getName());
        }
        final ItemInfo itemInfo7 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[7]);
        if (itemInfo7 != null) {
            pageItem3.setText(itemInfo7.getName());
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
        pageItem3 = view.findViewById(R.id.page_item_3);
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
            // pageItem3 is INVISIBLE outside style 1, and an INVISIBLE view takes no touches, so
            // this case runs only in chart style.
            case R.id.page_item_3:
                if (l2PageDetailInfo != null) {
                    if (l2PageDetailInfo.getShowItem() == null) return;
                    final ItemInfo itemInfo = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[chartItemIndex]);
                    showDialog1(itemInfo, chartItemIndex);
                }
                break;
            // Flips 1 to 0 and any other value to 1. The redraw happens before the info is sent
            // through BleClient, so the icon and chart already match the new style.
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
     * Used for the two data slots with the one-argument constructor. The picked type overwrites
     * the code at itemIndex, then the page redraws and the info goes to BleClient.
     */
    private void showDialog(ItemInfo itemInfo, final int itemIndex) {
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
     * Builds the dialog with the three-argument constructor, passing true and the current item,
     * and still calls setSelectItem. The pick is stored at itemIndex, always chartItemIndex here,
     * so the redraw changes the chart image, the switch icon in data style, and pageItem3's name.
     */
    private void showDialog1(ItemInfo itemInfo, final int itemIndex) {
        itemSelectDialog = new ItemSelectDialog(context, true, itemInfo);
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
     * Closes whichever dialog was opened last, because itemSelectDialog is overwritten by both
     * showDialog and showDialog1.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeDialogSafety(itemSelectDialog);
    }
}
