/*
 * Shows a bottom dialog for picking one exercise data item from a two-level list: seven categories
 * on the left and, on the right, the items that belong to the chosen category. The constructor
 * builds both lists in memory. It finds the category of the item whose typeNo equals the type
 * argument, then marks and scrolls to that category on the left while filling the right list and
 * marking the matching item. Tapping a left row refilters the right list. Tapping a right row
 * posts an UpdateExerciseItemEvent on the default EventBus, carrying the constructor's position,
 * and closes the dialog. Both adapters mark the selection in sparse boolean arrays keyed by row
 * index.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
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
import com.belrerio.mema.eventbus.UpdateExerciseItemEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ExerciseItemDialog extends BaseBottomDialog {

    private RecyclerView rvContentLeft;
    private RecyclerView rvContent;
    private TextView tvDataOp;
    private ImageView ivClose;
    private Context context;
    /**
     * Categories in insertion order, so the category with typeNo n sits at row n - 1.
     */
    private List<ItemTypeInfo> itemTypeInfoList;
    /**
     * Every selectable item across all categories; each carries its category in type and its own
     * identifier in typeNo, which is the value compared against the constructor's type argument.
     */
    private List<ItemInfo> itemInfoList;
    private ItemSelectAdapter itemSelectAdapter;
    private ItemSelectLeftAdapter itemSelectLeftAdapter;

    /**
     * position is only passed through into the posted event; type names the currently chosen item
     * by its typeNo, for example 10 for the average heart rate entry.
     */
    public ExerciseItemDialog(Context context, int position, int type) {
        super(context);
        this.context = context;
        setContentView(R.layout.dialog_exercise_item);
        initView();
        itemTypeInfoList = new ArrayList<>();
        itemInfoList = new ArrayList<>();
        // Categories are added before the left adapter is created because the adapter is handed
        // this same list.
        addType(1, context.getResources().getString(R.string.time));
        addType(2, context.getResources().getString(R.string.distance));
        addType(3, context.getResources().getString(R.string.speed));
        addType(4, context.getResources().getString(R.string.cadence));
        addType(5, context.getResources().getString(R.string.heart_rate));
        addType(6, context.getResources().getString(R.string.power));
        addType(7, context.getResources().getString(R.string.energy_consumption));
        itemSelectLeftAdapter = new ItemSelectLeftAdapter(R.layout.item_dialog_select_left, itemTypeInfoList);
        itemSelectLeftAdapter.setCallBack(new ItemSelectLeftAdapter.CallBack() {
            @Override
            public void onClick(int clickType) {
                // Rebuilds the right list from scratch with only the items whose category equals
                // the tapped one; for example, clickType 3 yields the items with typeNo 3, 4 and
                // 5.
                List<ItemInfo> itemInfoList1 = new ArrayList<>();
                for (ItemInfo info :itemInfoList) {
                    if (info.getType() == clickType){
                        itemInfoList1.add(info);
                    }
                }
                itemSelectAdapter.setList(itemInfoList1);
                // Cleared because the selection is keyed by row index, so a mark left from the
                // previous category would highlight an unrelated row in the new one.
                itemSelectAdapter.getSparseBooleanArray().clear();
                // keep the currently selected item highlighted if it belongs to this category
                int index = -1;
                for (int i=0; i<itemInfoList1.size(); i++){
                    // Here type is the constructor argument, so the highlight follows the item
                    // chosen when the dialog opened, not a row tapped earlier in this dialog.
                    if (itemInfoList1.get(i).getTypeNo() == type){
                        index = i;
                        break;
                    }
                }
                if (index != -1){
                    itemSelectAdapter.getSparseBooleanArray().put(index, true);
                }
                itemSelectAdapter.notifyDataSetChanged();
            }
        });
        rvContentLeft.setLayoutManager(new LinearLayoutManager(context));
        rvContentLeft.setAdapter(itemSelectLeftAdapter);

        // Items are registered before the preselection below, which searches this list; each
        // category's items are added in their display order.
        String timeSport = context.getResources().getString(R.string.time_sport);
        addItem(1, 0, timeSport);
        addItem(1, 1, context.getResources().getString(R.string.total_time_details));
        addItem(2, 2, context.getResources().getString(R.string.distance_sport));
        addItem(3, 3, context.getResources().getString(R.string.speed));
        addItem(3, 4, context.getResources().getString(R.string.avg_move_speed));
        addItem(3, 5, context.getResources().getString(R.string.maximum_speed));
        addItem(4, 6, context.getResources().getString(R.string.cadence));
        addItem(4, 7, context.getResources().getString(R.string.average_cadence));
        addItem(4, 8, context.getResources().getString(R.string.maximum_cadence));
        addItem(5, 9, context.getResources().getString(R.string.heart_rate));
        addItem(5, 10, context.getResources().getString(R.string.average_heart_rate));
        addItem(5, 11, context.getResources().getString(R.string.maximum_heart_rate));
        addItem(6, 12, context.getResources().getString(R.string.power));
        addItem(6, 13, context.getResources().getString(R.string.left_right_balance));
        addItem(6, 14, context.getResources().getString(R.string.avg_left_right_balance));
        addItem(6, 15, context.getResources().getString(R.string.average_power));
        addItem(6, 16, context.getResources().getString(R.string.maximum_power));
        addItem(7, 17, context.getResources().getString(R.string.calories));


        // Preselection starts by finding the category of the current item: with type 10 the
        // matching item has category 5, so both index and type1 become 5.
        itemSelectLeftAdapter.getSparseBooleanArray().clear();
        int index = -1;
        int type1 = -1;
        for (ItemInfo info : itemInfoList){
            if (info.getTypeNo() == type){
                index = info.getType();
                type1 = index;
                break;
            }
        }
        // Everything below runs only when some item matches type; otherwise no row is preselected
        // and the right-hand list is not filled here.
        if (index != -1){
            int leftIndex = -1;
            // Category 5 sits at row 4, so that left row is marked and scrolled into view.
            for (int i=0; i<itemTypeInfoList.size(); i++){
                if (itemTypeInfoList.get(i) != null && itemTypeInfoList.get(i).getTypeNo() == index){
                    itemSelectLeftAdapter.getSparseBooleanArray().put(i,true);
                    leftIndex = i;
                    break;
                }
            }
            itemSelectLeftAdapter.notifyDataSetChanged();
            if (leftIndex != -1){
                rvContentLeft.scrollToPosition(leftIndex);
            }

            // The same filter as the left callback, applied once for the initial category.
            List<ItemInfo> itemInfoList1 = new ArrayList<>();
            for (ItemInfo info :itemInfoList) {
                if (info.getType() == type1){
                    itemInfoList1.add(info);
                }
            }
            itemSelectAdapter = new ItemSelectAdapter(R.layout.item_dialog_select, itemInfoList1);
            itemSelectAdapter.setCallBack(new ItemSelectAdapter.CallBack() {
                @Override
                public void onClick(int type) {
                    UpdateExerciseItemEvent event = new UpdateExerciseItemEvent();
                    event.setPosition(position);
                    event.setType(type);
                    EventBus.getDefault().post(event);
                    dismiss();
                }
            });
            rvContent.setLayoutManager(new LinearLayoutManager(context));
            rvContent.setAdapter(itemSelectAdapter);

            // index is reused, now as a row in the filtered list: for type 10 that list holds
            // typeNo 9, 10 and 11, so row 1 is marked.
            index = -1;
            for (int i=0; i<itemInfoList1.size(); i++){
                if (itemInfoList1.get(i).getTypeNo() == type){
                    index = i;
                    break;
                }
            }
            if (index != -1){
                itemSelectAdapter.getSparseBooleanArray().put(index, true);
            }
            itemSelectAdapter.notifyDataSetChanged();
        }

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void addType(int typeNo, String name){
        ItemTypeInfo info = new ItemTypeInfo();
        info.setName(name);
        info.setTypeNo(typeNo);
        itemTypeInfoList.add(info);
    }

    /**
     * type is the category and typeNo the item identifier, whereas addType uses typeNo for the
     * category itself.
     */
    private void addItem(int type, int typeNo, String name){
        ItemInfo info = new ItemInfo();
        info.setName(name);
        info.setTypeNo(typeNo);
        info.setType(type);
        itemInfoList.add(info);
    }


    private void initView() {
        tvDataOp = findViewById(R.id.tv_data_op);
        ivClose = findViewById(R.id.iv_close);
        rvContentLeft = findViewById(R.id.rv_content_left);
        rvContent = findViewById(R.id.rv_content);
    }

}
