/*
 * Shows five configurable data slots of one page and lets the user change each slot from a picker
 * dialog. The page's L2PageDetailInfo is handed in through setL2PageDetailInfo, and its showItem
 * array holds one item code per slot in positions 0 to 4. updateItem turns each code into a label
 * through the inherited deviceViewModel.pageItemMap. onClick maps a tapped row to its slot index
 * and opens showDialog. When an item is picked, that slot of the same array is overwritten, the
 * labels are redrawn and the whole detail object is passed to BleClient.setL2PageDetail.
 */
package com.belrerio.mema.ui.page_l2;

import android.os.Bundle;
import android.util.Log;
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

import java.util.Arrays;

public class L2Di2PageFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Each clickable row viewDataN is paired with the label pageItemN inside it, and N maps to
     * showItem index N-1.
     */
    private LinearLayout viewData1;
    private PageItemView pageItem1;
    private LinearLayout viewData2;
    private PageItemView pageItem2;
    private LinearLayout viewData3;
    private PageItemView pageItem3;
    private LinearLayout viewData4;
    private PageItemView pageItem4;
    private LinearLayout viewData5;
    private PageItemView pageItem5;
    /**
     * Held by reference, so writes into its showItem array also change the object the caller
     * passed in.
     */
    private L2PageDetailInfo l2PageDetailInfo;
    /**
     * Keeps the most recently opened picker so onDestroyView can close it.
     */
    private ItemSelectDialog itemSelectDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_l2_di2_page,container,false);
        initView(view);
        return view;
    }

    public void setL2PageDetailInfo(L2PageDetailInfo l2PageDetailInfo) {
        this.l2PageDetailInfo = l2PageDetailInfo;
    }

    /**
     * Listeners are attached here rather than in onCreateView, so row taps do nothing until the
     * first-visible hook has run; the labels are filled at the same point.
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
     * Does nothing while no detail or no showItem array is set, and reads only indexes 0 to 4.
     */
    private void updateItem(){
        if (l2PageDetailInfo != null && l2PageDetailInfo.getShowItem() != null) {
            Log.e("L2Di2","l2PageDetailInfo.getShowItem()=="+Arrays.toString(l2PageDetailInfo.getShowItem()));
            // A code with no entry in pageItemMap leaves that label's previous text in place
            // rather than clearing it.
            ItemInfo itemInfo1 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[0]);
            if(itemInfo1!=null){
                pageItem1.setText(itemInfo1.getName());
            }
            ItemInfo itemInfo2 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[1]);
            if(itemInfo2!=null){
                pageItem2.setText(itemInfo2.getName());
            }
            ItemInfo itemInfo3 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[2]);
            if(itemInfo3!=null){
                pageItem3.setText(itemInfo3.getName());
            }
            ItemInfo itemInfo4 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[3]);
            if(itemInfo4!=null){
                pageItem4.setText(itemInfo4.getName());
            }
            ItemInfo itemInfo5 = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[4]);
            if(itemInfo5!=null){
                pageItem5.setText(itemInfo5.getName());
            }
        }
    }

    /**
     * Each case reads the current code of its slot and passes its index to showDialog, so the
     * callback knows which array position to overwrite.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.view_data_1:
                if(l2PageDetailInfo!=null && l2PageDetailInfo.getShowItem()!=null){
                    ItemInfo itemInfo = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[0]);
                    showDialog(itemInfo,0);
                }
                break;
            case R.id.view_data_2:
                if(l2PageDetailInfo!=null && l2PageDetailInfo.getShowItem()!=null){
                    ItemInfo itemInfo = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[1]);
                    showDialog(itemInfo,1);
                }
                break;
            case R.id.view_data_3:
                if(l2PageDetailInfo!=null && l2PageDetailInfo.getShowItem()!=null){
                    ItemInfo itemInfo = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[2]);
                    showDialog(itemInfo,2);
                }
                break;
            case R.id.view_data_4:
                if(l2PageDetailInfo!=null && l2PageDetailInfo.getShowItem()!=null){
                    ItemInfo itemInfo = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[3]);
                    showDialog(itemInfo,3);
                }
                break;
            case R.id.view_data_5:
                if(l2PageDetailInfo!=null && l2PageDetailInfo.getShowItem()!=null){
                    ItemInfo itemInfo = deviceViewModel.pageItemMap.get(l2PageDetailInfo.getShowItem()[4]);
                    showDialog(itemInfo,4);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A new dialog is created on each tap, replacing the reference in itemSelectDialog; the dialog
     * is pre-selected with the slot's current item.
     */
    private void showDialog(ItemInfo itemInfo, int i) {
        itemSelectDialog = new ItemSelectDialog(context);
        // Order matters: the array is updated before updateItem redraws from it, and the detail is
        // sent to BleClient only after the new code is in place.
        itemSelectDialog.setCallBack(integer -> {
            itemSelectDialog.dismiss();
            // For example, tapping view_data_3 opens the picker for index 2; choosing code 5
            // stores showItem[2] = 5, and pageItem3 then shows pageItemMap.get(5)'s name.
            l2PageDetailInfo.getShowItem()[i] = integer;
            updateItem();
            BleClient.setL2PageDetail(l2PageDetailInfo);
        });
        itemSelectDialog.setSelectItem(itemInfo);
        itemSelectDialog.show();
    }

    /**
     * Looks up every row and label once; all later methods rely on these fields being set here.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any open picker through the BaseFragment helper, so the dialog does not outlive
        // the view.
        closeDialogSafety(itemSelectDialog);
    }
}
