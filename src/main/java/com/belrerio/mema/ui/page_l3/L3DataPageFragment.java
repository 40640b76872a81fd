/*
 * Shows five data slots whose labels a user can change, each named from
 * deviceViewModel.pageItemMap. The L2PageDetailInfo keeps one value per slot in its show-item
 * array. Every read adds that slot's offset to the value to form the map key; the offset is the
 * array index plus one, times 100. Tapping a slot opens an ItemSelectDialog built with that
 * one-based slot number. The choice is written into the slot's array element, all labels are
 * redrawn, and the object is handed to BleClient.setL3PageDetail. The detail object has to be set
 * before onFragmentFirstVisible, or nothing is labeled and taps are ignored.
 */
package com.belrerio.mema.ui.page_l3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.ItemInfo;
import com.belrerio.mema.bean.L2PageDetailInfo;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.customview.PageItemView;
import com.belrerio.mema.dialog.ItemSelectDialog;

public class L3DataPageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept for callers through its accessors. The number given to the dialog is a separate
     * per-slot value chosen in onClick, not this field.
     */
    private int pageNum;

    private LinearLayout viewDataLine1;
    private LinearLayout viewData1;
    private PageItemView pageItem1;
    private LinearLayout viewLine2;
    private LinearLayout viewDataLine2;
    private LinearLayout viewData3;
    private PageItemView pageItem3;
    private View viewLine3;
    private LinearLayout viewData4;
    private PageItemView pageItem4;

    private LinearLayout viewLine4;
    private LinearLayout viewDataLine3;
    private LinearLayout viewData5;
    private PageItemView pageItem5;
    private View viewLine5;
    private LinearLayout viewData6;
    private PageItemView pageItem6;

    private ItemSelectDialog itemSelectDialog;

    private L2PageDetailInfo l2PageDetailInfo;

    public L3DataPageFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_l3_data_page, container, false);

        initView(view);

        return view;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setL2PageDetailInfo(L2PageDetailInfo l2PageDetailInfo) {
        this.l2PageDetailInfo = l2PageDetailInfo;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The five slots use view ids 1 and 3 through 6, while their array indexes run from 0 to
        // 4. view_data_2 and page_item_2 are never looked up.
        viewData1.setOnClickListener(this);
        viewData3.setOnClickListener(this);
        viewData4.setOnClickListener(this);
        viewData5.setOnClickListener(this);
        viewData6.setOnClickListener(this);
        updateItem();
    }

    private void updateItem() {
        if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
            // Example: if showItem[1] is 3, pageItem3 is labeled from map key 3 + 200 = 203. A key
            // with no entry leaves that label unchanged. The array must hold at least five
            // elements.
            setItemInfo(pageItem1, l2PageDetailInfo.getShowItem()[0] + 100);
            setItemInfo(pageItem3, l2PageDetailInfo.getShowItem()[1] + 200);
            setItemInfo(pageItem4, l2PageDetailInfo.getShowItem()[2] + 300);
            setItemInfo(pageItem5, l2PageDetailInfo.getShowItem()[3] + 400);
            setItemInfo(pageItem6, l2PageDetailInfo.getShowItem()[4] + 500);
        }
    }

    /**
     * Expects a key that already has its offset added, because the caller supplies it.
     */
    private void setItemInfo(PageItemView pageItem, int itemPosition) {
        ItemInfo itemInfo = deviceViewModel.pageItemMap.get(itemPosition);
        if (itemInfo != null) {
            pageItem.setText(itemInfo.getName());
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.view_data_1:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
                    // Each case passes the array index (0 to 4) for the write-back and the
                    // one-based slot number (1 to 5) for the dialog. The offset used here must
                    // match updateItem's, or the dialog would start on a different item than the
                    // label shows.
                    showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[0] + 100), 0, 1);
                }
                break;
            case R.id.view_data_3:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
                    showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[1] + 200), 1, 2);
                }
                break;
            case R.id.view_data_4:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
                    showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[2] + 300), 2, 3);
                }
                break;
            case R.id.view_data_5:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
                    showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[3] + 400), 3, 4);
                }
                break;
            case R.id.view_data_6:
                if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
                    showDialog(deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[4] + 500), 4, 5);
                }
                break;
            default:
                break;
        }
    }

    private void showDialog(ItemInfo selectItem, int selectIndex, int pageNum) {
        itemSelectDialog = new ItemSelectDialog(context, pageNum);
        itemSelectDialog.setCallBack(item -> {
            itemSelectDialog.dismiss();
            // Stored just as the dialog returns it, and updateItem adds the slot's offset when
            // reading it back. For array index 1, a returned 3 is shown from key 203.
            l2PageDetailInfo.getShowItem()[selectIndex] = item;
            updateItem();

            // Sent only after the labels are refreshed, and it carries the whole object rather
            // than just the changed slot.
            BleClient.setL3PageDetail(l2PageDetailInfo);
        });
        itemSelectDialog.setSelectItem(selectItem);
        itemSelectDialog.show();
    }

    private void initView(View view) {
        viewDataLine1 = view.findViewById(R.id.view_data_line_1);
        viewData1 = view.findViewById(R.id.view_data_1);
        pageItem1 = view.findViewById(R.id.page_item_1);

        viewLine2 = view.findViewById(R.id.view_line_2);
        viewDataLine2 = view.findViewById(R.id.view_data_line_2);

        viewData3 = view.findViewById(R.id.view_data_3);
        pageItem3 = view.findViewById(R.id.page_item_3);

        viewLine3 = view.findViewById(R.id.view_line_3);

        viewData4 = view.findViewById(R.id.view_data_4);
        pageItem4 = view.findViewById(R.id.page_item_4);

        viewLine4 = view.findViewById(R.id.view_line_4);
        viewDataLine3 = view.findViewById(R.id.view_data_line_3);

        viewData5 = view.findViewById(R.id.view_data_5);
        pageItem5 = view.findViewById(R.id.page_item_5);

        viewLine5 = view.findViewById(R.id.view_line_5);

        viewData6 = view.findViewById(R.id.view_data_6);
        pageItem6 = view.findViewById(R.id.page_item_6);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the last dialog opened is closed, since each showDialog overwrites the field. The
        // field is null if none was opened.
        closeDialogSafety(itemSelectDialog);
    }
}
