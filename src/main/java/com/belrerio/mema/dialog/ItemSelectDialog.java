/*
 * Shows a bottom dialog with two linked lists for picking a data item: the left list holds
 * categories (ItemTypeInfo) and the right list holds the items (ItemInfo) of the chosen category,
 * read from the shared device view model's itemTypeMap, keyed by category typeNo. Each constructor
 * records its mode flag, inflates the layout, binds views and then runs initData, which picks the
 * left categories from the flags and the connected device type. setSelectItem then marks the
 * caller's current item in both lists. A tap on a right-hand row is reported to the registered
 * CallBack by its position in that list.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.R;
import com.belrerio.mema.adapter.ItemSelectAdapter;
import com.belrerio.mema.adapter.ItemSelectLeftAdapter;
import com.belrerio.mema.base.BaseBottomDialog;
import com.belrerio.mema.bean.ItemInfo;
import com.belrerio.mema.bean.ItemTypeInfo;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.viewmodel.ViewModelHelper;

import java.util.ArrayList;
import java.util.List;

public class ItemSelectDialog extends BaseBottomDialog {


    private ImageView ivClose;
    private RecyclerView rvContent;
    private RecyclerView rvContentLeft;
    private ItemSelectAdapter itemSelectAdapter;
    private ItemSelectLeftAdapter itemSelectLeftAdapter;
    private Context context;
    private List<ItemInfo> itemInfoList;
    private List<ItemTypeInfo> itemTypeInfoList;
    /**
     * Selects the initData branch that shows the second-to-last view-model category plus a
     * synthetic interval-setting category; isShowExChartData is checked first and wins if both
     * flags are set.
     */
    private boolean isShowChartData;
    private boolean isShowExChartData;
    /**
     * Item kept marked in the lists; set only by setSelectItem and checked again each time the
     * user switches category on the left.
     */
    private ItemInfo itemInfo;
    private View viewTop;
    /**
     * Category typeNo that some devices filter on in initData; stays 0 unless the int constructor
     * is used.
     */
    private int itemType;
    private TextView tvDataOp;
    public ItemSelectDialog(Context context) {
        super(context);
        this.context = context;
        // setContentView must come before initView, whose findViewById lookups need the inflated
        // layout, and initView must come before initData, which configures the found views.
        setContentView(R.layout.dialog_item_select);
        initView();
        initData();
    }

    public ItemSelectDialog(Context context, boolean currentData) {
        super(context);
        this.context = context;
        this.isShowChartData = currentData;
        setContentView(R.layout.dialog_item_select);
        initView();
        initData();
    }
    public ItemSelectDialog(Context context, boolean currentData, ItemInfo itemInfo) {
        super(context);
        this.context = context;
        this.isShowExChartData = currentData;
        setContentView(R.layout.dialog_item_select);
        initView();
        initData();
    }

    public ItemSelectDialog(Context context,int type) {
        super(context);
        this.context = context;
        this.itemType = type;
        setContentView(R.layout.dialog_item_select);
        initView();
        initData();
    }
    /**
     * Wires both adapters to their lists, then fills the left category list; the right list stays
     * empty until a category is tapped or setSelectItem runs.
     */
    private void initData() {
        itemTypeInfoList = new ArrayList<>();
        itemSelectLeftAdapter = new ItemSelectLeftAdapter(R.layout.item_dialog_select_left, itemTypeInfoList);
        itemSelectLeftAdapter.setCallBack(new ItemSelectLeftAdapter.CallBack() {
            @Override
            public void onClick(int position) {
                // Replaces the right list with the tapped category's items and clears the checked
                // rows; itemTypeMap must hold a list for that category's typeNo, since addAll of a
                // missing entry throws.
                itemInfoList.clear();
                itemSelectAdapter.getSparseBooleanArray().clear();
                itemInfoList.addAll(ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.get(itemTypeInfoList.get(position).getTypeNo()));
                // Marks the remembered item only if it is in this category; the break means only
                // the first row with a matching typeNo is checked.
                if(itemInfo!=null){
                    for (int i = 0; i < itemInfoList.size(); i++) {
                        if (itemInfoList.get(i).getTypeNo() == itemInfo.getTypeNo()) {
                            itemSelectAdapter.getSparseBooleanArray().put(i,true);
                            break;
                        }
                    }
                }
                itemSelectAdapter.notifyDataSetChanged();
            }
        });
        rvContentLeft.setLayoutManager(new LinearLayoutManager(context));
        rvContentLeft.setAdapter(itemSelectLeftAdapter);


        // Created after the left callback that uses it, which works because that callback runs
        // only on a later tap.
        itemInfoList = new ArrayList<>();
        itemSelectAdapter = new ItemSelectAdapter(R.layout.item_dialog_select, itemInfoList);
        itemSelectAdapter.setCallBack(new ItemSelectAdapter.CallBack() {
            @Override
            public void onClick(int position) {
                // Passes the position within the right list as it is now shown, not the item, so
                // the receiver must resolve it against the same category's list.
                if (callBack != null) {
                    callBack.onClick(position);
                }
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(itemSelectAdapter);


        // Cleared first so the left list holds only the entries chosen by one of the branches
        // below.
        itemTypeInfoList.clear();
        if(isShowExChartData){
            List<ItemTypeInfo> tempList = new ArrayList<>();
            // Uses only the last view-model category, so that list must not be empty.
            tempList.add(ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.get(ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.size()-1));
            itemTypeInfoList.addAll(tempList);
        }else if(isShowChartData){
            List<ItemTypeInfo> tempList = new ArrayList<>();
            // Uses the second-to-last category; with 5 entries this is index 3, so at least two
            // entries are needed.
            tempList.add(ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.get(ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.size()-2));
            itemTypeInfoList.addAll(tempList);

            // Synthetic category with typeNo -9999; its items are stored in itemTypeMap under the
            // same key, so the left-click handler and setSelectItem find them like real
            // categories.
            ItemTypeInfo itemTypeInfo = new ItemTypeInfo();
            itemTypeInfo.setTypeNo(-9999);
            itemTypeInfo.setName(context.getResources().getString(R.string.interval_setting));
            itemTypeInfoList.add(itemTypeInfo);

            // Each synthetic item has type -9999, its category, and its own negative typeNo from
            // -1 to -4; the map entry is replaced each time a dialog takes this branch.
            List<ItemInfo> tempList1 = new ArrayList<>();
            tempList1.add(addItemInfo(R.string.speed_zone,-9999,-1));
            tempList1.add(addItemInfo(R.string.cadence_zone,-9999,-2));
            tempList1.add(addItemInfo(R.string.heart_rate_zone,-9999,-3));
            tempList1.add(addItemInfo(R.string.power_range,-9999, -4));
            ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.put(-9999,tempList1);
        }else {
            // These devices get every category except the last two. For example, 10 view-model
            // entries give indices 0 to 7.
            if(DeviceController.getInstance().isL2Device() || DeviceController.getInstance().isL2PlusDevice() || DeviceController.getInstance().isS2Device()){
                List<ItemTypeInfo> list1=new ArrayList<>();
                for(int i = 0; i< ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.size()-2; i++){
                    list1.add(ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.get(i));
                }
                itemTypeInfoList.addAll(list1);

                Log.e("ItemSelect", "itemTypeInfoList==" + itemTypeInfoList.size());
            }else{

                if(DeviceController.getInstance().isL3Device() || DeviceController.getInstance().isS2Device() || DeviceController.getInstance().isL4Device()
                        || DeviceController.getInstance().isS1Device() || DeviceController.getInstance().isM22Device()) {
                    // Keeps only categories whose typeNo equals itemType.
                    List<ItemTypeInfo> list1=new ArrayList<>();
                    for(int i = 0; i< ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.size(); i++){
                        if(ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.get(i).getTypeNo() == itemType){
                            list1.add(ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.get(i));
                        }
                    }
                    itemTypeInfoList.addAll(list1);
                }else {
                    // Any other device sees every view-model category.
                    List<ItemTypeInfo> tempList = new ArrayList<>(ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList);
                    itemTypeInfoList.addAll(tempList);
                }

            }
        }

        // Only the left adapter is refreshed here, because the right list is still empty.
        itemSelectLeftAdapter.notifyDataSetChanged();


        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * A null item returns before any state changes. Besides marking, this is the only place
     * viewTop gets its tap-to-dismiss listener.
     */
    public void setSelectItem(ItemInfo itemInfo){
        if(itemInfo==null){
            return;
        }
        this.itemInfo=itemInfo;
        int checkLeft=-1;
        itemSelectLeftAdapter.getSparseBooleanArray().clear();
        // An ItemInfo's type is compared with a category's typeNo; null category entries are
        // skipped and only the first match is checked.
        for (int i = 0; i < itemTypeInfoList.size(); i++) {
            if(itemTypeInfoList.get(i)!=null){
                if(itemTypeInfoList.get(i).getTypeNo()==itemInfo.getType()){
                    checkLeft=i;
                    itemSelectLeftAdapter.getSparseBooleanArray().put(i,true);
                    break;
                }
            }

        }
        itemSelectLeftAdapter.notifyDataSetChanged();

        // Scrolls only when a category matched; otherwise no left row is checked.
        if(checkLeft!=-1){
            rvContentLeft.scrollToPosition(checkLeft);
        }

        itemInfoList.clear();
        itemSelectAdapter.getSparseBooleanArray().clear();
        // Filled from the item's own type even when no left row matched, so itemTypeMap must hold
        // an entry for that type.
        itemInfoList.addAll(ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.get(itemInfo.getType()));
        int checkRight=-1;
        for (int i = 0; i < itemInfoList.size(); i++) {
            if (itemInfoList.get(i).getTypeNo() == itemInfo.getTypeNo()) {
                checkRight=i;
                itemSelectAdapter.getSparseBooleanArray().put(i,true);
                break;
            }
        }
        itemSelectAdapter.notifyDataSetChanged();

        if(checkRight!=-1){
            rvContent.scrollToPosition(checkRight);
        }

        viewTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // INVISIBLE hides the text but keeps its space, so the rest of the layout does not move.
        if(DeviceController.getInstance().isL3Device() || DeviceController.getInstance().isS2Device() || DeviceController.getInstance().isL4Device() || DeviceController.getInstance().isS1Device() || DeviceController.getInstance().isM22Device()) {
            tvDataOp.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Builds a synthetic item from a string resource id, a category key and an item number; used
     * only for the interval-setting entries.
     */
    private ItemInfo addItemInfo(int name,int type,int typeNo){
        ItemInfo itemInfo = new ItemInfo();
        itemInfo.setName(context.getResources().getString(name));
        itemInfo.setType(type);
        itemInfo.setTypeNo(typeNo);
        return itemInfo;
    }



    @Override
    public void show() {
        super.show();
    }

    private void initView() {
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContentLeft = (RecyclerView) findViewById(R.id.rv_content_left);
        ivClose = findViewById(R.id.iv_close);
        viewTop = findViewById(R.id.view_top);
        tvDataOp = findViewById(R.id.tv_data_op);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private CallBack callBack;

    public interface CallBack {

        void onClick(int position);

    }
}
