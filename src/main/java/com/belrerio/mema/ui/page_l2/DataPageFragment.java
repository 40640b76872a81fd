/*
 * Shows a configurable data page as a grid of up to eight cells, where style (2 to 8) is the
 * number of cells in use and decides which cells, viewDataLine groups and line views stay visible.
 * The config l2PageDetailInfo holds a showItem array of item ids plus that count; updateItem reads
 * both and labels cells from deviceViewModel.pageItemMap. A tapped cell is mapped to its showItem
 * slot for the current style and opens ItemSelectDialog; a pick writes that slot, redraws and
 * sends the config through BleClient. changeStyle cycles the count by device type and BLE version,
 * and both it and first display post a SetPageStyleEvent.
 */
package com.belrerio.mema.ui.page_l2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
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
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.customview.PageItemView;
import com.belrerio.mema.dialog.ItemSelectDialog;
import com.belrerio.mema.eventbus.SetPageStyleEvent;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("NonConstantResourceId")
public class DataPageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tappable cells 1 to 8; which ones are shown depends on style, and a cell set to GONE
     * receives no taps.
     */
    private LinearLayout viewData1, viewData2, viewData3, viewData4, viewData5, viewData6, viewData7, viewData8;
    /**
     * The viewLine and viewDataLine views are hidden or shown per style together with the cells;
     * updateItem resets them all to VISIBLE before hiding any.
     */
    private View viewLine1, viewLine2, viewLine3, viewLine4, viewLine5, viewLine6, viewLine7;
    private LinearLayout viewDataLine1, viewDataLine2, viewDataLine3, viewDataLine4;
    /**
     * Labels for the cells; pageItemN is written only when the current style binds a slot to cell
     * N, and otherwise keeps its old text.
     */
    private PageItemView pageItem1, pageItem2, pageItem3, pageItem4, pageItem5, pageItem6, pageItem7, pageItem8;
    //当前显示的第几个页面
    private int pageNum;
    //当前显示的样式
    private int style;

    /**
     * Holds the most recently created dialog so onDestroyView can close it; each showDialog call
     * replaces it.
     */
    private ItemSelectDialog itemSelectDialog;

    /**
     * Page config that is edited here and sent over BLE; it must be set before
     * onFragmentFirstVisible, since updateItem and onClick do nothing while it or its showItem
     * array is null.
     */
    private L2PageDetailInfo l2PageDetailInfo;

    /**
     * Only inflates and binds views; click listeners and item labels are attached later in
     * onFragmentFirstVisible.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_l2_data_page, container, false);
        initView(view);
        return view;
    }

    /**
     * Keeps the reference as given; this same object is updated by changeStyle and the dialog
     * callback and passed to BleClient.setL2PageDetail.
     */
    public void setL2PageDetailInfo(L2PageDetailInfo l2PageDetailInfo) {
        this.l2PageDetailInfo = l2PageDetailInfo;
    }

    /**
     * pageNum is only stored here and returned by getPageNum; nothing in this class reads it.
     */
    public void setPageNum(int num) {
        this.pageNum = num;
    }

    public int getPageNum() {
        return pageNum;
    }

    /**
     * 获取style
     */
    public int getStyle(){
        // Returns 0 until updateItem has run with a config present, since style starts at the int
        // default.
        return style;
    }

    /**
     * Runs once on first display: listeners first, then updateItem, which loads style from the
     * config, so the SetPageStyleEvent posted afterwards carries the loaded count rather than the
     * default 0.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        viewData1.setOnClickListener(this);
        viewData2.setOnClickListener(this);
        viewData3.setOnClickListener(this);
        viewData4.setOnClickListener(this);
        viewData5.setOnClickListener(this);
        viewData6.setOnClickListener(this);
        viewData7.setOnClickListener(this);
        viewData8.setOnClickListener(this);
        updateItem();
        SetPageStyleEvent event = new SetPageStyleEvent();
        event.setStyle(style);
        EventBus.getDefault().post(event);
    }

    /**
     * Redraws the grid from l2PageDetailInfo and copies its visible count into style. showItem
     * must hold at least style entries, because the case for style N reads indexes 0 to N-1.
     */
    private void updateItem() {
        if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {

            // Everything is made VISIBLE first, so switching from a smaller style to a larger one
            // brings back views that an earlier pass set to GONE.
            viewDataLine1.setVisibility(View.VISIBLE);
            viewDataLine2.setVisibility(View.VISIBLE);
            viewDataLine3.setVisibility(View.VISIBLE);
            viewDataLine4.setVisibility(View.VISIBLE);
            viewData1.setVisibility(View.VISIBLE);
            viewData2.setVisibility(View.VISIBLE);
            viewData3.setVisibility(View.VISIBLE);
            viewData4.setVisibility(View.VISIBLE);
            viewData5.setVisibility(View.VISIBLE);
            viewData6.setVisibility(View.VISIBLE);
            viewData7.setVisibility(View.VISIBLE);
            viewData8.setVisibility(View.VISIBLE);
            viewLine1.setVisibility(View.VISIBLE);
            viewLine2.setVisibility(View.VISIBLE);
            viewLine3.setVisibility(View.VISIBLE);
            viewLine4.setVisibility(View.VISIBLE);
            viewLine5.setVisibility(View.VISIBLE);
            viewLine6.setVisibility(View.VISIBLE);
            viewLine7.setVisibility(View.VISIBLE);

            // style is overwritten here from the config, which is why changeStyle stores its new
            // value with setVisibleItem before calling updateItem. A value outside 2 to 8 matches
            // no case, so every view stays visible and no label is written.
            style = l2PageDetailInfo.getVisibleItem();
            switch (style) {
                // Two cells, 1 and 3, take slots 0 and 1; cells 2 and 4 and the viewDataLine3 and
                // viewDataLine4 groups are hidden.
                case 2:
                    viewData2.setVisibility(View.GONE);
                    viewData4.setVisibility(View.GONE);
                    viewDataLine3.setVisibility(View.GONE);
                    viewDataLine4.setVisibility(View.GONE);
                    viewLine1.setVisibility(View.GONE);
                    viewLine3.setVisibility(View.GONE);
                    viewLine4.setVisibility(View.GONE);
                    viewLine6.setVisibility(View.GONE);

                    setItemInfo(pageItem1, l2PageDetailInfo.getShowItem()[0]);
                    setItemInfo(pageItem3, l2PageDetailInfo.getShowItem()[1]);
                    break;
                // Three cells: slot 0 goes to cell 1, and slots 1 and 2 go to cells 7 and 8.
                case 3:
                    viewData2.setVisibility(View.GONE);
                    viewDataLine2.setVisibility(View.GONE);
                    viewDataLine3.setVisibility(View.GONE);
                    viewLine1.setVisibility(View.GONE);
                    viewLine2.setVisibility(View.GONE);
                    viewLine3.setVisibility(View.GONE);
                    viewLine4.setVisibility(View.GONE);
                    setItemInfo(pageItem1, l2PageDetailInfo.getShowItem()[0]);
                    setItemInfo(pageItem7, l2PageDetailInfo.getShowItem()[1]);
                    setItemInfo(pageItem8, l2PageDetailInfo.getShowItem()[2]);

                    break;
                // Four cells, 1 to 4, take slots 0 to 3 in order, and both lower viewDataLine
                // groups are hidden.
                case 4:
                    viewDataLine3.setVisibility(View.GONE);
                    viewDataLine4.setVisibility(View.GONE);
                    viewLine4.setVisibility(View.GONE);
                    viewLine5.setVisibility(View.GONE);
                    viewLine6.setVisibility(View.GONE);
                    viewLine7.setVisibility(View.GONE);
                    setItemInfo(pageItem1, l2PageDetailInfo.getShowItem()[0]);
                    setItemInfo(pageItem2, l2PageDetailInfo.getShowItem()[1]);
                    setItemInfo(pageItem3, l2PageDetailInfo.getShowItem()[2]);
                    setItemInfo(pageItem4, l2PageDetailInfo.getShowItem()[3]);
                    break;
                // Cell 1 takes slot 0 and cells 5 to 8 take slots 1 to 4; for example, showItem[3]
                // goes to pageItem7.
                case 5:
                    viewData2.setVisibility(View.GONE);
                    viewDataLine2.setVisibility(View.GONE);
                    viewLine1.setVisibility(View.GONE);
                    viewLine2.setVisibility(View.GONE);
                    setItemInfo(pageItem1, l2PageDetailInfo.getShowItem()[0]);
                    setItemInfo(pageItem5, l2PageDetailInfo.getShowItem()[1]);
                    setItemInfo(pageItem6, l2PageDetailInfo.getShowItem()[2]);
                    setItemInfo(pageItem7, l2PageDetailInfo.getShowItem()[3]);
                    setItemInfo(pageItem8, l2PageDetailInfo.getShowItem()[4]);

                    break;
                // Six cells: cells 1 to 4 take slots 0 to 3, and cells 7 and 8 take slots 4 and 5.
                case 6:
                    viewDataLine3.setVisibility(View.GONE);
                    viewLine4.setVisibility(View.GONE);
                    setItemInfo(pageItem1, l2PageDetailInfo.getShowItem()[0]);
                    setItemInfo(pageItem2, l2PageDetailInfo.getShowItem()[1]);
                    setItemInfo(pageItem3, l2PageDetailInfo.getShowItem()[2]);
                    setItemInfo(pageItem4, l2PageDetailInfo.getShowItem()[3]);
                    setItemInfo(pageItem7, l2PageDetailInfo.getShowItem()[4]);
                    setItemInfo(pageItem8, l2PageDetailInfo.getShowItem()[5]);
                    break;
                // Only cell 2 is hidden, so cells 3 to 8 take slots 1 to 6, each one below its
                // cell number.
                case 7:
                    viewData2.setVisibility(View.GONE);
                    viewLine1.setVisibility(View.GONE);
                    setItemInfo(pageItem1, l2PageDetailInfo.getShowItem()[0]);
                    setItemInfo(pageItem3, l2PageDetailInfo.getShowItem()[1]);
                    setItemInfo(pageItem4, l2PageDetailInfo.getShowItem()[2]);
                    setItemInfo(pageItem5, l2PageDetailInfo.getShowItem()[3]);
                    setItemInfo(pageItem6, l2PageDetailInfo.getShowItem()[4]);
                    setItemInfo(pageItem7, l2PageDetailInfo.getShowItem()[5]);
                    setItemInfo(pageItem8, l2PageDetailInfo.getShowItem()[6]);
                    break;
                // All eight cells are used, and cell N shows slot N-1.
                case 8:
                    setItemInfo(pageItem1, l2PageDetailInfo.getShowItem()[0]);
                    setItemInfo(pageItem2, l2PageDetailInfo.getShowItem()[1]);
                    setItemInfo(pageItem3, l2PageDetailInfo.getShowItem()[2]);
                    setItemInfo(pageItem4, l2PageDetailInfo.getShowItem()[3]);
                    setItemInfo(pageItem5, l2PageDetailInfo.getShowItem()[4]);
                    setItemInfo(pageItem6, l2PageDetailInfo.getShowItem()[5]);
                    setItemInfo(pageItem7, l2PageDetailInfo.getShowItem()[6]);
                    setItemInfo(pageItem8, l2PageDetailInfo.getShowItem()[7]);
                    break;
            }

        }
    }

    /**
     * Looks up the item's display info by id; an id missing from pageItemMap leaves the label's
     * previous text in place.
     */
    private void setItemInfo(PageItemView pageItemView, int itemId) {
        ItemInfo info = deviceViewModel.pageItemMap.get(itemId);
        if (info != null) {
            pageItemView.setText(info.getName());
        }
    }

    /**
     * Binds every cell, line view and label by id; this must run before updateItem or
     * onFragmentFirstVisible touches these fields.
     */
    private void initView(View view) {
        viewData1 = view.findViewById(R.id.view_data_1);
        viewLine1 = view.findViewById(R.id.view_line_1);
        viewData2 = view.findViewById(R.id.view_data_2);
        viewLine2 = view.findViewById(R.id.view_line_2);
        viewData3 = view.findViewById(R.id.view_data_3);
        viewLine3 = view.findViewById(R.id.view_line_3);
        viewData4 = view.findViewById(R.id.view_data_4);
        viewLine4 = view.findViewById(R.id.view_line_4);
        viewData5 = view.findViewById(R.id.view_data_5);
        viewLine5 = view.findViewById(R.id.view_line_5);
        viewData6 = view.findViewById(R.id.view_data_6);
        viewDataLine1 = view.findViewById(R.id.view_data_line_1);
        viewDataLine2 = view.findViewById(R.id.view_data_line_2);
        viewDataLine3 = view.findViewById(R.id.view_data_line_3);
        viewLine6 = view.findViewById(R.id.view_line_6);
        viewDataLine4 = view.findViewById(R.id.view_data_line_4);
        viewData7 = view.findViewById(R.id.view_data_7);
        viewLine7 = view.findViewById(R.id.view_line_7);
        viewData8 = view.findViewById(R.id.view_data_8);
        pageItem1 = view.findViewById(R.id.page_item_1);
        pageItem2 = view.findViewById(R.id.page_item_2);
        pageItem3 = view.findViewById(R.id.page_item_3);
        pageItem4 = view.findViewById(R.id.page_item_4);
        pageItem5 = view.findViewById(R.id.page_item_5);
        pageItem6 = view.findViewById(R.id.page_item_6);
        pageItem7 = view.findViewById(R.id.page_item_7);
        pageItem8 = view.findViewById(R.id.page_item_8);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The slot opened for a cell must match the slot updateItem drew into that cell for the
        // same style. For example, with style 7 cell 5 opens slot 3, the same showItem[3] shown on
        // pageItem5. Changing a layout case in updateItem needs the matching change here.
        switch (v.getId()) {
            case R.id.view_data_1:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
                    showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[0]), 0);
                }
                break;
            case R.id.view_data_2:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
                    showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[1]), 1);
                }
                break;
            case R.id.view_data_3:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
                    // Cell 3 holds slot 1 in styles 2 and 7, where cell 2 is hidden, and slot 2
                    // otherwise.
                    if (style == 2 || style == 7) {
                        showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[1]), 1);
                    } else {
                        showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[2]), 2);
                    }
                }
                break;
            case R.id.view_data_4:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
                    // Style 7 shifts cell 4 down to slot 2; every other style uses slot 3.
                    if (style == 7) {
                        showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[2]), 2);
                    } else {
                        showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[3]), 3);
                    }
                }
                break;
            case R.id.view_data_5:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
                    // Cell 5 is slot 1 in style 5 and slot 3 in style 7; otherwise it is slot 4,
                    // as in style 8.
                    if (style == 5) {
                        showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[1]), 1);
                    } else if (style == 7) {
                        showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[3]), 3);
                    } else {
                        showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[4]), 4);
                    }
                }
                break;
            case R.id.view_data_6:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
                    // Cell 6 is one slot after cell 5: slot 2 in style 5, slot 4 in style 7, and
                    // slot 5 otherwise.
                    if (style == 5) {
                        showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[2]), 2);
                    } else if (style == 7) {
                        showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[4]), 4);
                    } else {
                        showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[5]), 5);
                    }
                }
                break;
            case R.id.view_data_7:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
                    // Cell 7's slot is its position among the visible cells: 4 for style 6, 3 for
                    // style 5, 1 for styles 2 and 3, 5 for style 7, and otherwise 6, as in style
                    // 8.
                    if (style == 6) {
                        showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[4]), 4);
                    } else if(style == 5){
                        showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[3]), 3);
                    }else if(style == 2 || style == 3){
                        showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[1]), 1);
                    }else if (style == 7) {
                        showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[5]), 5);
                    } else {
                        showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[6]), 6);
                    }
                }
                break;
            case R.id.view_data_8:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
                    // In styles 6, 5, 3 and 7 the slot is style minus 1 (5, 4, 2 and 6); any other
                    // style uses slot 7.
                    if (style == 6) {
                        showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[5]), 5);
                    }else if(style == 5){
                        showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[4]), 4);
                    }else if(style == 3){
                        showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[2]), 2);
                    } else if (style == 7) {
                        showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[6]), 6);
                    } else {
                        showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[7]), 7);
                    }
                }
                break;
        }
    }

    /**
     * 切换style
     */
    public void changeStyle(){
        // Advances style one step in a cycle, then posts it, stores it in the config, redraws and
        // sends the config. Expects l2PageDetailInfo to be set before it is called.
        Log.e("DataPage", "style=="+style);
        // L2 devices and other devices use the same two cycles, but switch to the full cycle at
        // different BLE version thresholds: above 0x842 in this branch and above 0xBBD in the
        // other.
        if (DeviceController.getInstance().isL2Device()) {
            if (DeviceController.getInstance().getCurBleVersion() > 0x842) {
                // Newer versions step through every count from 2 to 8 and wrap from 8 back to 2.
                switch (style) {
                    case 2:
                        style = 3;
                        break;
                    case 3:
                        style = 4;
                        break;
                    case 4:
                        style = 5;
                        break;
                    case 5:
                        style = 6;
                        break;
                    case 6:
                        style = 7;
                        break;
                    case 7:
                        style = 8;
                        break;
                    case 8:
                        style = 2;
                        break;
                }
            } else {
                // Older versions skip 4 and 7, going 2, 3, 5, 6, 8 and then back to 2. A current
                // style of 4 or 7, or 0 before any config was loaded, matches no case and is left
                // as it is.
                switch (style) {
                    case 2:
                        style = 3;
                        break;
                    case 3:
                        style = 5;
                        break;
                    case 5:
                        style = 6;
                        break;
                    case 6:
                        style = 8;
                        break;
                    case 8:
                        style = 2;
                        break;
                }
            }
        } else {
            if (DeviceController.getInstance().getCurBleVersion() > 0xBBD) {
                switch (style) {
                    case 2:
                        style = 3;
                        break;
                    case 3:
                        style = 4;
                        break;
                    case 4:
                        style = 5;
                        break;
                    case 5:
                        style = 6;
                        break;
                    case 6:
                        style = 7;
                        break;
                    case 7:
                        style = 8;
                        break;
                    case 8:
                        style = 2;
                        break;
                }
            } else {
                switch (style) {
                    case 2:
                        style = 3;
                        break;
                    case 3:
                        style = 5;
                        break;
                    case 5:
                        style = 6;
                        break;
                    case 6:
                        style = 8;
                        break;
                    case 8:
                        style = 2;
                        break;
                }
            }
        }
        // The event is posted with the new style before the config is updated and the grid
        // redrawn.
        SetPageStyleEvent event = new SetPageStyleEvent();
        event.setStyle(style);
        EventBus.getDefault().post(event);

        // This must come before updateItem, which reloads style from getVisibleItem and would
        // otherwise restore the old value. The whole config, with its new count, is then sent by
        // BleClient.setL2PageDetail.
        l2PageDetailInfo.setVisibleItem(style);
        updateItem();
        BleClient.setL2PageDetail(l2PageDetailInfo);
    }

    /**
     * Opens a fresh dialog preselected on the item currently in slot index; itemInfo may be null
     * when that id is not in pageItemMap.
     */
    private void showDialog(ItemInfo itemInfo, int index) {
        itemSelectDialog = new ItemSelectDialog(context);
        itemSelectDialog.setCallBack(new ItemSelectDialog.CallBack() {
            @Override
            public void onClick(int item) {
                // On a pick the dialog closes, the chosen id is written into slot index of
                // showItem, the grid is redrawn and the full config is sent over BLE. index is the
                // slot chosen in onClick, not the cell number.
                itemSelectDialog.dismiss();
                l2PageDetailInfo.getShowItem()[index] = item;
                updateItem();
                BleClient.setL2PageDetail(l2PageDetailInfo);
            }
        });
        itemSelectDialog.setSelectItem(itemInfo);
        itemSelectDialog.show();
    }

    @Override
    public void onDestroyView() {
        // Closes the last dialog opened, so it does not outlive the view; itemSelectDialog is
        // still null here if no cell was ever tapped.
        super.onDestroyView();
        closeDialogSafety(itemSelectDialog);
    }
}
