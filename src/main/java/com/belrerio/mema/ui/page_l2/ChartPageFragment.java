/*
 * Shows and edits one chart page layout: three data slots plus a chart slot, all item ids in the
 * L2PageDetailInfo show-item array, and a style flag that switches between a chart view and a data
 * view. The host passes the info in with setL2PageDetailInfo; onFragmentFirstVisible then wires
 * the click listeners and draws it once through updateItem. Each click opens an ItemSelectDialog
 * whose callback writes the picked id into the show-item array, redraws with updateItem and sends
 * the whole info with BleClient.setL2PageDetail. The switch icon instead flips the style and
 * follows the same redraw-and-send path.
 */
package com.belrerio.mema.ui.page_l2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrerio.mema.CadenceZoneSettingActivity;
import com.belrerio.mema.HRZoneSettingActivity;
import com.belrerio.mema.PowerZoneSettingActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SpeedZoneSettingActivity;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.ItemInfo;
import com.belrerio.mema.bean.L2PageDetailInfo;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.customview.PageItemView;
import com.belrerio.mema.dialog.ItemSelectDialog;

import java.util.Arrays;

public class ChartPageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Held by reference, so the style changes and slot writes made here act on the same object the
     * host passed in.
     */
    private L2PageDetailInfo l2PageDetailInfo;

    private ImageView ivChartShow;
    private LinearLayout viewData1;
    private PageItemView pageItem1;
    private LinearLayout viewData;
    private LinearLayout viewData2;
    private PageItemView pageItem2;
    private LinearLayout viewData3;
    private PageItemView pageItem3;
    private ImageView ivChart;
    private ImageView ivSwitch;
    private PageItemView pageItem4;

    /**
     * Holds only the most recently opened dialog, which onDestroyView closes.
     */
    private ItemSelectDialog itemSelectDialog;
    /**
     * Slot of the show-item array that holds the chart item id; slots 0 to 2 hold the three data
     * fields, so the array needs at least 8 entries or the reads below throw
     * ArrayIndexOutOfBoundsException.
     */
    private final int chartItemIndex = 7;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fm_l2_chart_page, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * Must be called before the fragment is first visible: while it is null, updateItem returns
     * early and the data-slot clicks do nothing.
     */
    public void setL2PageDetailInfo(L2PageDetailInfo l2PageDetailInfo) {
        this.l2PageDetailInfo = l2PageDetailInfo;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Listeners are set here rather than in onCreateView, so they are registered on first
        // visibility, after initView has bound the views.
        ivChartShow.setOnClickListener(this);
        viewData1.setOnClickListener(this);
        viewData2.setOnClickListener(this);
        viewData3.setOnClickListener(this);
        ivSwitch.setOnClickListener(this);
        pageItem4.setOnClickListener(this);
        updateItem();
    }

    private void updateItem() {
        // With no info or no show-item array the layout keeps its inflated state.
        if (l2PageDetailInfo == null || l2PageDetailInfo.getShowItem() == null) {
            return;
        }

        // Style 1 shows the chart image and its item label and hides the data group; any other
        // style value does the reverse. INVISIBLE keeps the hidden views' space in the layout.
        if (l2PageDetailInfo.getStyle() == 1) {
            ivChart.setVisibility(View.VISIBLE);
            pageItem4.setVisibility(View.VISIBLE);
            viewData.setVisibility(View.INVISIBLE);

            ivSwitch.setImageResource(R.drawable.ic_switch_common_black);

            // Chart ids 110 to 114 each pick a chart background; in this style the switch icon is
            // the same black icon for every id, so only the chart image depends on the id. Any
            // other id leaves the previous chart image.
            if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 110) {
                ivChart.setImageResource(R.drawable.bg_chart_speed);
                ivSwitch.setImageResource(R.drawable.ic_switch_common_black);
            } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 111) {
                ivChart.setImageResource(R.drawable.bg_chart_cadence);
                ivSwitch.setImageResource(R.drawable.ic_switch_common_black);
            } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 112) {
                ivChart.setImageResource(R.drawable.bg_chart_heat_rate);
                ivSwitch.setImageResource(R.drawable.ic_switch_common_black);
            } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 113) {
                ivChart.setImageResource(R.drawable.bg_chart_sw_power);
                ivSwitch.setImageResource(R.drawable.ic_switch_common_black);
            } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 114) {
                ivChart.setImageResource(R.drawable.bg_chart_altitude);
                ivSwitch.setImageResource(R.drawable.ic_switch_common_black);
            }
        } else {
            // The chart image is still updated while hidden, so flipping back to style 1 shows the
            // image for the current chart id.
            ivChart.setVisibility(View.INVISIBLE);
            pageItem4.setVisibility(View.INVISIBLE);
            viewData.setVisibility(View.VISIBLE);
            // The curve icon is the fallback; ids 110 to 114 replace it with an icon matching the
            // chart, and any other id keeps the curve icon.
            ivSwitch.setImageResource(R.drawable.ic_switch_curve);
            if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 110) {
                ivChart.setImageResource(R.drawable.bg_chart_speed);
                ivSwitch.setImageResource(R.drawable.ic_switch_speed);
            } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 111) {
                ivChart.setImageResource(R.drawable.bg_chart_cadence);
                ivSwitch.setImageResource(R.drawable.ic_switch_cadence);
            } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 112) {
                ivChart.setImageResource(R.drawable.bg_chart_heat_rate);
                ivSwitch.setImageResource(R.drawable.ic_switch_hr);
            } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 113) {
                ivChart.setImageResource(R.drawable.bg_chart_sw_power);
                ivSwitch.setImageResource(R.drawable.ic_switch_power);
            } else if (l2PageDetailInfo.getShowItem()[chartItemIndex] == 114) {
                ivChart.setImageResource(R.drawable.bg_chart_altitude);
                ivSwitch.setImageResource(R.drawable.ic_switch_altitude);
            }
        }

        // Logs the whole show-item array at error level on every redraw.
        Log.e("ChartPage", "l2PageDetailInfo.getShowItem()==" + Arrays.toString(l2PageDetailInfo.getShowItem()));
        // Each slot id is looked up in pageItemMap; an id with no entry leaves that label's text
        // unchanged. For example, if slot 1 has no map entry, pageItem2 keeps whatever it showed
        // before.
        ItemInfo itemInfo1 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[0]);
        if (itemInfo1 != null) {
            pageItem1.setText(itemInfo1.getName());
        }

        ItemInfo itemInfo2 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[1]);
        if (itemInfo2 != null) {
            pageItem2.setText(itemInfo2.getName());
        }

        ItemInfo itemInfo3 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[2]);
        if (itemInfo3 != null) {
            pageItem3.setText(itemInfo3.getName());
        }

        // The fourth label names the chart item from slot 7, shown only in style 1.
        ItemInfo itemInfo4 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[chartItemIndex]);
        if (itemInfo4 != null) {
            pageItem4.setText(itemInfo4.getName());
        }

    }

    @Override
    public void onClick(View v) {
        // Slot 0 uses the three-argument dialog with device zones included, so it is the only slot
        // that can open a zone setting screen; slots 1 and 2 use the plain dialog, and the chart
        // label uses showDialog1.
        switch (v.getId()) {
            case R.id.view_data_1:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null)
                    showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[0]), 0, true);
                break;
            case R.id.view_data_2:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null)
                    showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[1]), 1);
                break;
            case R.id.view_data_3:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null)
                    showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[2]), 2);
                break;
            case R.id.page_item_4:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null)
                    showDialog1(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[chartItemIndex]), chartItemIndex);
                break;
            // Only a style of exactly 1 becomes 0; 0 or any other value becomes 1. The screen is
            // redrawn before the new style is sent.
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
            default:
                break;
        }
    }

    /**
     * Plain picker: whatever id the callback returns is written into slot index, after which the
     * page is redrawn and the info sent.
     */
    private void showDialog(ItemInfo itemInfo, int index) {
        itemSelectDialog = new ItemSelectDialog(context);
        itemSelectDialog.setCallBack(id -> {
            itemSelectDialog.dismiss();
            // The write goes into the array returned by getShowItem; updateItem then reads the
            // same array, so the new label and chart appear at once.
            l2PageDetailInfo.getShowItem()[index] = id;
            updateItem();
            BleClient.setL2PageDetail(l2PageDetailInfo);
        });
        itemSelectDialog.setSelectItem(itemInfo);
        itemSelectDialog.show();
    }

    /**
     * Positive ids are item choices and dismiss the dialog; any other id leaves the dialog open
     * and may open a zone setting screen instead of changing a slot.
     */
    private void showDialog(ItemInfo itemInfo, int index, boolean includeDeviceZone) {
        itemSelectDialog = new ItemSelectDialog(context, includeDeviceZone);
        itemSelectDialog.setCallBack(id -> {
            if (id > 0) {
                itemSelectDialog.dismiss();
                l2PageDetailInfo.getShowItem()[index] = id;
                updateItem();
                BleClient.setL2PageDetail(l2PageDetailInfo);
            } else {
                // Negative ids open the matching zone setting screen
                switch (id) {
                    case -1:
                        // Each zone screen opens only when isFastClick returns false, and is told
                        // through the isInDevSetting extra that it was opened from this setting
                        // flow.
                        if (!isFastClick()) {
                            Intent speedZoneSetActivity = new Intent(context, SpeedZoneSettingActivity.class);
                            speedZoneSetActivity.putExtra("isInDevSetting", true);
                            startActivity(speedZoneSetActivity);
                        }
                        break;
                    case -2:
                        if (!isFastClick()) {
                            Intent cadenceZoneSetActivity = new Intent(context, CadenceZoneSettingActivity.class);
                            cadenceZoneSetActivity.putExtra("isInDevSetting", true);
                            startActivity(cadenceZoneSetActivity);
                        }
                        break;
                    case -3:
                        if (!isFastClick()) {
                            Intent hrZoneSetActivity = new Intent(context, HRZoneSettingActivity.class);
                            hrZoneSetActivity.putExtra("isInDevSetting", true);
                            startActivity(hrZoneSetActivity);
                        }
                        break;
                    case -4:
                        if (!isFastClick()) {
                            Intent powerZoneSetActivity = new Intent(context, PowerZoneSettingActivity.class);
                            powerZoneSetActivity.putExtra("isInDevSetting", true);
                            startActivity(powerZoneSetActivity);
                        }
                        break;
                }
            }
        });
        itemSelectDialog.setSelectItem(itemInfo);
        itemSelectDialog.show();
    }

    /**
     * Chart-slot picker: the current item goes both to the constructor and to setSelectItem, and
     * the callback writes the picked id into slot index, which is 7 when called from onClick.
     */
    private void showDialog1(ItemInfo itemInfo, int index) {
        itemSelectDialog = new ItemSelectDialog(context, true, itemInfo);
        itemSelectDialog.setCallBack(id -> {
            itemSelectDialog.dismiss();
            l2PageDetailInfo.getShowItem()[index] = id;
            updateItem();
            BleClient.setL2PageDetail(l2PageDetailInfo);
        });
        itemSelectDialog.setSelectItem(itemInfo);
        itemSelectDialog.show();
    }

    /**
     * Runs from onCreateView; onFragmentFirstVisible and updateItem dereference these views, so
     * they must be bound first.
     */
    private void initView(View rootView) {
        ivChartShow = rootView.findViewById(R.id.iv_chart_show);
        viewData1 = rootView.findViewById(R.id.view_data_1);
        pageItem1 = rootView.findViewById(R.id.page_item_1);
        viewData = rootView.findViewById(R.id.view_data);
        viewData2 = rootView.findViewById(R.id.view_data_2);
        pageItem2 = rootView.findViewById(R.id.page_item_2);
        viewData3 = rootView.findViewById(R.id.view_data_3);
        pageItem3 = rootView.findViewById(R.id.page_item_3);
        ivChart = rootView.findViewById(R.id.iv_chart);
        ivSwitch = rootView.findViewById(R.id.iv_switch);
        pageItem4 = rootView.findViewById(R.id.page_item_4);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passes the last opened dialog, null if none was ever opened, to closeDialogSafety so it
        // is closed along with the view.
        closeDialogSafety(itemSelectDialog);
    }
}
