/*
 * Edits the seven data slots of the device page stored under key 12 in the shared view model. The
 * page's showItem array keeps one item id per slot, from index 0 for tvData2 up to index 6 for
 * tvData8, and pageItemMap turns each id into the label shown. onFragmentFirstVisible wires the
 * click listeners, fetches the page and fills the labels; a tap then opens an item picker on the
 * slot's current item. The chosen id overwrites that entry, the labels are redrawn and the page is
 * handed to BleClient.setPageDetail. The array is thus shared state between the picker callback,
 * updateItem and the BleClient call.
 */
package com.belrerio.mema.ui.page_setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.ItemInfo;
import com.belrerio.mema.bean.PageDetailInfo;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.dialog.ItemSelectDialog;

public class ShiftPageFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout llData2;
    private TextView tvData2;
    private View viewLine1;
    private TextView tvData3;
    private View viewLineBottom2;
    private LinearLayout llData3;
    private TextView tvData4;
    private View viewLine2;
    private TextView tvData5;
    private View viewLineBottom3;
    private LinearLayout llData4;
    private TextView tvData6;
    private View viewLineBottom4;
    private LinearLayout llData5;
    private TextView tvData7;
    private View viewLineBottom5;
    private LinearLayout llData6;
    private TextView tvData8;
    /**
     * Refers to the last picker opened; each tap creates a new one and replaces this reference.
     */
    private ItemSelectDialog itemSelectDialog;
    /**
     * Fetched once from pageDetailInfoMap; the picker callback overwrites its showItem entries.
     */
    private PageDetailInfo pageDetailInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_shift, container, false);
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
        tvData8.setOnClickListener(this);
        // If key 12 has no page, the field stays null and both updateItem and onClick return
        // early.
        pageDetailInfo = deviceViewModel.pageDetailInfoMap.get(12);
        updateItem();
    }

    /**
     * Fills tvData2 to tvData8 from showItem[0] to showItem[6]. The array must hold at least seven
     * ids, and an id missing from pageItemMap leaves that label unchanged.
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
        ItemInfo itemInfoData8 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[6]);
        if (itemInfoData8 != null) {
            tvData8.setText(itemInfoData8.getName());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (pageDetailInfo == null || pageDetailInfo.getShowItem() == null) {
            return;
        }
        // Each branch passes the slot's current item and its index. For example, a tap on
        // tv_data_6 preselects the item for showItem[4], and a pick later replaces showItem[4].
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
        } else if (id == R.id.tv_data_8) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[6]), 6);
        }
    }

    private void showDialog(ItemInfo itemInfo,int index) {
        itemSelectDialog = new ItemSelectDialog(context);
        // The callback reads the field, so it dismisses the picker stored there last. index is
        // captured per call, so the id always lands in the tapped slot. The labels are redrawn
        // before the page is passed to BleClient.
        itemSelectDialog.setCallBack(pageId -> {
            itemSelectDialog.dismiss();
            pageDetailInfo.getShowItem()[index] = pageId;
            updateItem();
            BleClient.setPageDetail(pageDetailInfo);
        });
        itemSelectDialog.setSelectItem(itemInfo);
        itemSelectDialog.show();
    }

    /**
     * Binds the seven slot labels along with the row layouts and divider views of the fm_shift
     * layout.
     */
    private void initView(View view) {
        llData2 = (LinearLayout) view.findViewById(R.id.ll_data_2);
        tvData2 = (TextView) view.findViewById(R.id.tv_data_2);
        viewLine1 = view.findViewById(R.id.view_line_1);
        tvData3 = (TextView) view.findViewById(R.id.tv_data_3);
        viewLineBottom2 = view.findViewById(R.id.view_line_bottom_2);
        llData3 = (LinearLayout) view.findViewById(R.id.ll_data_3);
        tvData4 = (TextView) view.findViewById(R.id.tv_data_4);
        viewLine2 = view.findViewById(R.id.view_line_2);
        tvData5 = (TextView) view.findViewById(R.id.tv_data_5);
        viewLineBottom3 = view.findViewById(R.id.view_line_bottom_3);
        llData4 = (LinearLayout) view.findViewById(R.id.ll_data_4);
        tvData6 = (TextView) view.findViewById(R.id.tv_data_6);
        viewLineBottom4 = view.findViewById(R.id.view_line_bottom_4);
        llData5 = (LinearLayout) view.findViewById(R.id.ll_data_5);
        tvData7 = (TextView) view.findViewById(R.id.tv_data_7);
        viewLineBottom5 = view.findViewById(R.id.view_line_bottom_5);
        llData6 = (LinearLayout) view.findViewById(R.id.ll_data_6);
        tvData8 = (TextView) view.findViewById(R.id.tv_data_8);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the last opened picker through the base class helper when the view is destroyed.
        closeDialogSafety(itemSelectDialog);
    }
}
