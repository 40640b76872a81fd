/*
 * Renders the page-sort list for level-three data pages, one row per PageSortBean, and lets the
 * user show or hide a page with the eye icon or remove it with the delete icon. For each row,
 * convert looks up the page's detail info in the L2PageInfo, so setL2PageInfo must be called
 * before the list first binds. initView stores the row's five text views in adapter fields and
 * updateItem fills them from those fields, so the two must run in that order for the same row.
 * Every change edits the shared data list directly and then refreshes the whole list.
 */
package com.belrerio.mema.adapter;

import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.ItemInfo;
import com.belrerio.mema.bean.L2PageInfo;
import com.belrerio.mema.bean.PageSortBean;
import com.belrerio.mema.viewmodel.ViewModelHelper;

import java.util.List;

public class L3PageSortAdapter extends BaseMultiItemQuickAdapter<PageSortBean, BaseViewHolder> {

    /**
     * Source of the per-page detail info, read on every bind, so it must be set before the first
     * bind.
     */
    private L2PageInfo l2PageInfo;
    /**
     * The same list handed to the base adapter, kept here so the click handlers can count shown
     * pages and remove rows from it.
     */
    private final List<PageSortBean> data;
    public void setL2PageInfo(L2PageInfo l2PageInfo){
        this.l2PageInfo=l2PageInfo;
    }

    /**
     * Hold the views of the row being bound: initView sets them and updateItem reads them straight
     * after, so they only make sense within one convert call.
     */
    private TextView tv_data_1, tv_data_3, tv_data_4, tv_data_5, tv_data_6;

    public L3PageSortAdapter(List<PageSortBean> data){
        super(data);
        this.data=data;
        // All ten item types map to the same layout, so the type value does not change how a row
        // looks.
        addItemType(0, R.layout.item_l3_data_page);
        addItemType(1, R.layout.item_l3_data_page);
        addItemType(2, R.layout.item_l3_data_page);
        addItemType(3, R.layout.item_l3_data_page);
        addItemType(4, R.layout.item_l3_data_page);
        addItemType(5, R.layout.item_l3_data_page);
        addItemType(6, R.layout.item_l3_data_page);
        addItemType(7, R.layout.item_l3_data_page);
        addItemType(8, R.layout.item_l3_data_page);
        addItemType(9, R.layout.item_l3_data_page);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, PageSortBean selectBean) {
        // Index in the list, shown 1-based, so the third row reads 3 whatever its page number is.
        int position = getItemPosition(selectBean);
        // PageNum
        helper.setText(R.id.tv_page_no, String.valueOf(position + 1));
        // No detail info for this page: both click listeners are cleared so a recycled row cannot
        // act on this item, and the icon and texts are skipped.
        if (l2PageInfo.getL2PageDetailInfoSparseArray().get(selectBean.getPageNum())==null){
            helper.getView(R.id.iv_edit).setOnClickListener(null);
            helper.getView(R.id.iv_delete).setOnClickListener(null);
            return;
        }
        // Captured at bind time and used by the click handler below to choose the new flag.
        int itemId = selectBean.getShowFlag();

        ImageView iv_edit = helper.getView(R.id.iv_edit);
        if(itemId==1){
            iv_edit.setImageResource(R.drawable.ic_open_eye);
        }else{
            iv_edit.setImageResource(R.drawable.ic_close_eye);
        }

        //设置数据内容
            initView(helper, selectBean.getPageNum(), position);
            updateItem(selectBean.getPageNum());


        iv_edit.setOnClickListener(view -> {
            // Hiding is allowed only while at least two pages are shown, so one page always stays
            // visible. With three shown the count is 3 and the page hides; with only this one
            // shown the count is 1 and the click does nothing.
            if(selectBean.getShowFlag()==1){
                int dataPageNum=0;
                for(PageSortBean pageSortBean:data){
                    if(pageSortBean.getShowFlag()==1){
                        dataPageNum++;
                    }
                }
                Log.e("PageSort", "dataPageNum==" + dataPageNum);
                if(dataPageNum>=2){
                    if(itemId==1){
                        selectBean.setShowFlag(0);
                    }else{
                        selectBean.setShowFlag(1);
                    }
                    notifyDataSetChanged();
                }
            }else{
                // Showing a hidden page has no limit.
                if(itemId==1){
                    selectBean.setShowFlag(0);
                }else{
                    selectBean.setShowFlag(1);
                }
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Only page numbers 0 to 9 store the text views and set up delete; other numbers leave the
     * fields and the listener as they were.
     */
    private void initView(BaseViewHolder helper, int dataPageNum, int position) {
        switch (dataPageNum) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                tv_data_1 = helper.getView(R.id.tv_data_1);
                tv_data_3 = helper.getView(R.id.tv_data_3);
                tv_data_4 = helper.getView(R.id.tv_data_4);
                tv_data_5 = helper.getView(R.id.tv_data_5);
                tv_data_6 = helper.getView(R.id.tv_data_6);

                ImageView iv_delete = helper.getView(R.id.iv_delete);
                // position is the index captured at bind time. Removing it shifts later rows up,
                // and the full refresh rebinds them with their new indices.
                iv_delete.setOnClickListener(view -> {
                    data.remove(position);
                    notifyDataSetChanged();
                });
                break;
        }
    }

    private void updateItem(int dataPageNum) {
        switch (dataPageNum) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // Each call pairs one slot of the page's showItem array (0 to 4) with an item
                // group (1 to 5) to build the lookup key.
                setItemInfo(tv_data_1, dataPageNum, 0, 1);
                setItemInfo(tv_data_3, dataPageNum, 1, 2);
                setItemInfo(tv_data_4, dataPageNum, 2, 3);
                setItemInfo(tv_data_5, dataPageNum, 3, 4);
                setItemInfo(tv_data_6, dataPageNum, 4, 5);
                break;
        }
    }

    /**
     * Reads showItem[k] of page i and looks up the name under the key itemL * 100 + value, so
     * itemL 2 and value 7 give 207. A missing entry leaves the view's text unchanged.
     */
    private void setItemInfo(TextView view, int i, int k, int itemL) {

        int value = l2PageInfo.getL2PageDetailInfoSparseArray().get(i).getShowItem()[k];
        int indexK = itemL * 100 + value;
        ItemInfo itemInfo = ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.get(indexK);
        if (itemInfo != null) {
            view.setText(itemInfo.getName());
        }

    }

}
