/*
 * Binds the page-order list: each PageSortBean row shows its 1-based position, an eye toggle for
 * its show flag and the names of the items configured for that page. convert looks up the page's
 * PageDetailInfo by page number and keeps its style and showItem in fields. initView then finds
 * the row's views into shared fields and updateItem fills them, so these steps must run in that
 * order within one bind. Tapping the eye flips the show flag and refreshes the list, but the last
 * visible data page (0, 1, 2, 9 or 10) cannot be hidden. Data pages can also be deleted.
 */
package com.belrerio.mema.adapter;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.PageDetailInfo;
import com.belrerio.mema.bean.PageSortBean;
import com.belrerio.mema.viewmodel.ViewModelHelper;

import java.util.List;

public class PageSortAdapter extends BaseMultiItemQuickAdapter<PageSortBean, BaseViewHolder> {
    /**
     * The same list passed to the base adapter; the eye toggle counts visible pages in it and the
     * delete button removes rows from it directly.
     */
    private final List<PageSortBean> data;
    /**
     * These view references are shared by all rows: initView reassigns them on each bind, so they
     * point at the row being bound only while convert runs.
     */
    private View viewLineBottom1, viewLineBottom2, viewLineBottom3, viewLineBottom4, viewLine1, viewLine2, viewLine3, viewLine4;
    private TextView tvData1, tvData2, tvData3, tvData4, tvData5, tvData6, tvData7, tvData8, tvData9;
    /**
     * These containers hold the second to fifth lines of slots; setStyle hides whole lines through
     * them.
     */
    private LinearLayout llData2, llData3, llData4, llData5;
    /**
     * Layout style of the page being bound, copied from its PageDetailInfo; setStyle and
     * updateItem branch on it.
     */
    private int style;
    /**
     * Item ids for the page being bound; getPageItemName reads entry i as the item for slot i in
     * display order.
     */
    private int[] showItem;

    public PageSortAdapter(List<PageSortBean> data) {
        super(data);
        this.data = data;

        // Each bean's item type picks one of these layouts. Types 0, 1 and 2 share one layout and
        // 9 and 10 share another; these are the data pages that initView and updateItem treat
        // alike.
        addItemType(0, R.layout.item_page_sort_1);
        addItemType(1, R.layout.item_page_sort_1);
        addItemType(2, R.layout.item_page_sort_1);
        addItemType(3, R.layout.item_page_sort_3);
        addItemType(4, R.layout.item_page_sort_4);
        addItemType(5, R.layout.item_page_sort_5);
        addItemType(6, R.layout.item_page_sort_6);
        addItemType(7, R.layout.item_page_sort_7);
        addItemType(8, R.layout.item_page_sort_8);
        addItemType(9, R.layout.item_page_sort);
        addItemType(10, R.layout.item_page_sort);
        addItemType(11, R.layout.item_page_sort_11);
        addItemType(12, R.layout.item_page_sort_12);
        addItemType(13, R.layout.item_page_sort_13);
    }

    @Override
    protected void convert(BaseViewHolder holder, PageSortBean pageSortInfo) {
        // Index of this bean in the backing list, shown 1-based, so the first row reads "1".
        int position = getItemPosition(pageSortInfo);

        holder.setText(R.id.tv_page_no, String.valueOf(position + 1));

        // Page details are keyed by page number. Without details or a showItem array, the row gets
        // only its number and the remaining steps are skipped.
        PageDetailInfo pageDetailInfo = ViewModelHelper.getInstance().getDeviceViewModel().pageDetailInfoMap.get(pageSortInfo.getPageNum());
        if (pageDetailInfo == null) return;
        showItem = pageDetailInfo.getShowItem();
        if (showItem == null) return;
        style = pageDetailInfo.getStyle();

        int showFlag = pageSortInfo.getShowFlag();
        ImageView ivShow = holder.getView(R.id.iv_edit);
        View viewHide = holder.getView(R.id.view_hide_layer);
        // A flag of 1 means shown, with an open eye and no overlay; any other value draws the hide
        // layer over the row.
        if (showFlag == 1) {
            ivShow.setImageResource(R.drawable.ic_open_eye);
            viewHide.setVisibility(View.INVISIBLE);
        } else {
            viewHide.setVisibility(View.VISIBLE);
            ivShow.setImageResource(R.drawable.ic_close_eye);
        }

        // Pages 6, 7, 8, 11, 12 and 13 show neither the eye icon nor the overlay, so they always
        // look shown.
        if (pageSortInfo.getPageNum() == 6 || pageSortInfo.getPageNum() == 7 || pageSortInfo.getPageNum() == 8 || pageSortInfo.getPageNum() == 11 || pageSortInfo.getPageNum() == 12 || pageSortInfo.getPageNum() == 13) {
            ivShow.setVisibility(View.INVISIBLE);
            viewHide.setVisibility(View.INVISIBLE);
        }

        // initView must come first because updateItem writes into the view fields it assigns.
        initView(holder, pageSortInfo.getPageNum(), position);
        updateItem(pageSortInfo.getPageNum());

        ivShow.setOnClickListener(v -> {
            // Taps on pages 7 and 8 change nothing.
            if (pageSortInfo.getPageNum() == 7 || pageSortInfo.getPageNum() == 8) {
                return;
            }

            Log.e("PageSort", "pageSortInfo.getPageNum()==" + pageSortInfo.getPageNum());
            // Only hiding a data page is restricted; hiding any other page, or showing any page,
            // just flips the flag.
            if (pageSortInfo.getShowFlag() == 1) {
                if (pageSortInfo.getPageNum() == 0 || pageSortInfo.getPageNum() == 1 || pageSortInfo.getPageNum() == 2 || pageSortInfo.getPageNum() == 9 || pageSortInfo.getPageNum() == 10) {
                    // At least one data page has to stay visible
                    int dataPageNum = 0;
                    // The count includes the tapped page itself, since it is still shown. For
                    // example, with data pages 0 and 9 shown the count is 2, so page 0 may be
                    // hidden; with only page 0 shown the count is 1 and the tap does nothing.
                    for (PageSortBean info : data) {
                        if (info.getShowFlag() == 1) {
                            if (info.getPageNum() == 0 || info.getPageNum() == 1 || info.getPageNum() == 2 || info.getPageNum() == 9 || info.getPageNum() == 10) {
                                dataPageNum++;
                            }
                        }
                    }
                    Log.e("PageSort", "dataPageNum==" + dataPageNum);
                    if (dataPageNum >= 2) {
                        // showFlag was captured at bind time. The full refresh after each change
                        // rebinds the row, so it matches the bean's current flag.
                        if (showFlag == 1) {
                            pageSortInfo.setShowFlag(0);
                        } else {
                            pageSortInfo.setShowFlag(1);
                        }
                        // A full refresh rebinds every row, so each eye icon and overlay reflects
                        // the new flags.
                        notifyDataSetChanged();
                    }
                } else {
                    if (showFlag == 1) {
                        pageSortInfo.setShowFlag(0);
                    } else {
                        pageSortInfo.setShowFlag(1);
                    }
                    notifyDataSetChanged();
                }

            } else {
                if (showFlag == 1) {
                    pageSortInfo.setShowFlag(0);
                } else {
                    pageSortInfo.setShowFlag(1);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Starts from everything visible, then hides the slots and dividers a style does not use. The
     * visible slots are 1 and 2 for style 2; 1, 2 and 4 for style 3; 1 to 5 for style 5; 1 to 7
     * for style 7; and all nine for any other style.
     */
    private void setStyle(int style) {
        setAllVisible();
        switch (style) {
            case 5:
                viewLineBottom3.setVisibility(View.GONE);
                llData4.setVisibility(View.GONE);
                llData5.setVisibility(View.GONE);
                viewLineBottom4.setVisibility(View.GONE);
                break;
            case 7:
                llData5.setVisibility(View.GONE);
                viewLineBottom4.setVisibility(View.GONE);
                break;
            case 2:
                viewLine1.setVisibility(View.GONE);
                tvData3.setVisibility(View.GONE);
                viewLineBottom2.setVisibility(View.GONE);
                llData3.setVisibility(View.GONE);
                llData4.setVisibility(View.GONE);
                llData5.setVisibility(View.GONE);
                viewLineBottom3.setVisibility(View.GONE);
                viewLineBottom4.setVisibility(View.GONE);
                break;
            case 3:
                viewLine1.setVisibility(View.GONE);
                tvData3.setVisibility(View.GONE);
                viewLine2.setVisibility(View.GONE);
                tvData5.setVisibility(View.GONE);
                viewLineBottom3.setVisibility(View.GONE);
                llData4.setVisibility(View.GONE);
                llData5.setVisibility(View.GONE);
                viewLineBottom4.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Everything is reset first because a reused row may still have views hidden by the style of
     * the row it showed before.
     */
    private void setAllVisible() {
        tvData1.setVisibility(View.VISIBLE);
        viewLineBottom1.setVisibility(View.VISIBLE);
        llData2.setVisibility(View.VISIBLE);
        tvData2.setVisibility(View.VISIBLE);
        viewLine1.setVisibility(View.VISIBLE);
        tvData3.setVisibility(View.VISIBLE);
        viewLineBottom2.setVisibility(View.VISIBLE);
        llData3.setVisibility(View.VISIBLE);
        tvData4.setVisibility(View.VISIBLE);
        viewLine2.setVisibility(View.VISIBLE);
        tvData5.setVisibility(View.VISIBLE);
        viewLineBottom3.setVisibility(View.VISIBLE);
        llData4.setVisibility(View.VISIBLE);
        tvData6.setVisibility(View.VISIBLE);
        viewLine3.setVisibility(View.VISIBLE);
        tvData7.setVisibility(View.VISIBLE);
        viewLineBottom4.setVisibility(View.VISIBLE);
        llData5.setVisibility(View.VISIBLE);
        tvData8.setVisibility(View.VISIBLE);
        viewLine4.setVisibility(View.VISIBLE);
        tvData9.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up only the views each page type's layout uses. Data pages need all nine slots, the
     * row containers and the dividers, while other pages take a fixed subset of text slots, and
     * updateItem touches only the fields set here for the same page.
     */
    private void initView(BaseViewHolder holder, int pageNum, int position) {
        switch (pageNum) {
            case 0:
            case 1:
            case 2:
            case 9:
            case 10:
                tvData1 = holder.findView(R.id.tv_data_1);
                viewLineBottom1 = holder.findView(R.id.view_line_bottom_1);
                llData2 = holder.findView(R.id.ll_data_2);
                tvData2 = holder.findView(R.id.tv_data_2);
                viewLine1 = holder.findView(R.id.view_line_1);
                tvData3 = holder.findView(R.id.tv_data_3);
                viewLineBottom2 = holder.findView(R.id.view_line_bottom_2);
                llData3 = holder.findView(R.id.ll_data_3);
                tvData4 = holder.findView(R.id.tv_data_4);
                viewLine2 = holder.findView(R.id.view_line_2);
                tvData5 = holder.findView(R.id.tv_data_5);
                viewLineBottom3 = holder.findView(R.id.view_line_bottom_3);
                llData4 = holder.findView(R.id.ll_data_4);
                tvData6 = holder.findView(R.id.tv_data_6);
                viewLine3 = holder.findView(R.id.view_line_3);
                tvData7 = holder.findView(R.id.tv_data_7);
                viewLineBottom4 = holder.findView(R.id.view_line_bottom_4);
                llData5 = holder.findView(R.id.ll_data_5);
                tvData8 = holder.findView(R.id.tv_data_8);
                viewLine4 = holder.findView(R.id.view_line_4);
                tvData9 = holder.findView(R.id.tv_data_9);
                // Delete is wired only for data pages. It removes the row at the position captured
                // at bind time and refreshes the whole list, so the numbers of later rows shift
                // down by one.
                ImageView ivDelete = holder.getView(R.id.iv_delete);
                ivDelete.setOnClickListener(v -> {
                    data.remove(position);
                    notifyDataSetChanged();
                });
                break;
            case 3:
                tvData6 = holder.findView(R.id.tv_data_6);
                tvData7 = holder.findView(R.id.tv_data_7);
                tvData8 = holder.findView(R.id.tv_data_8);
                tvData9 = holder.findView(R.id.tv_data_9);
                break;
            case 4:
            case 7:
                tvData8 = holder.findView(R.id.tv_data_8);
                tvData9 = holder.findView(R.id.tv_data_9);
                break;
            case 5:
            case 6:
                tvData2 = holder.findView(R.id.tv_data_2);
                tvData3 = holder.findView(R.id.tv_data_3);
                tvData4 = holder.findView(R.id.tv_data_4);
                tvData5 = holder.findView(R.id.tv_data_5);
                break;
            case 11:
                tvData2 = holder.findView(R.id.tv_data_2);
                tvData3 = holder.findView(R.id.tv_data_3);
                tvData4 = holder.findView(R.id.tv_data_4);
                tvData5 = holder.findView(R.id.tv_data_5);
                tvData6 = holder.findView(R.id.tv_data_6);
                tvData7 = holder.findView(R.id.tv_data_7);
                break;
            case 12:
            case 13:
                tvData2 = holder.findView(R.id.tv_data_2);
                tvData3 = holder.findView(R.id.tv_data_3);
                tvData4 = holder.findView(R.id.tv_data_4);
                tvData5 = holder.findView(R.id.tv_data_5);
                tvData6 = holder.findView(R.id.tv_data_6);
                tvData7 = holder.findView(R.id.tv_data_7);
                tvData8 = holder.findView(R.id.tv_data_8);
                break;
            default:
                break;
        }
    }

    /**
     * Writes item names into the slots setStyle left visible. Data pages follow the style, while
     * other pages fill a fixed run of slots; for example, page 3 puts items 0 to 3 into slots 6 to
     * 9. A data page with a style other than 2, 3, 5, 7 or 9 shows all slots but gets no text.
     */
    private void updateItem(int pageNum) {
        switch (pageNum) {
            case 0:
            case 1:
            case 2:
            case 9:
            case 10:
                setStyle(style);
                if (style == 2) {
                    if (showItem == null) return;
                    tvData1.setText(getPageItemName(0));
                    tvData2.setText(getPageItemName(1));

                } else if (style == 3) {
                    if (showItem == null) return;
                    tvData1.setText(getPageItemName(0));
                    tvData2.setText(getPageItemName(1));
                    tvData4.setText(getPageItemName(2));
                } else if (style == 5) {
                    if (showItem == null) return;
                    tvData1.setText(getPageItemName(0));
                    tvData2.setText(getPageItemName(1));
                    tvData3.setText(getPageItemName(2));
                    tvData4.setText(getPageItemName(3));
                    tvData5.setText(getPageItemName(4));
                } else if (style == 7) {
                    if (showItem == null) return;
                    tvData1.setText(getPageItemName(0));
                    tvData2.setText(getPageItemName(1));
                    tvData3.setText(getPageItemName(2));
                    tvData4.setText(getPageItemName(3));
                    tvData5.setText(getPageItemName(4));
                    tvData6.setText(getPageItemName(5));
                    tvData7.setText(getPageItemName(6));
                } else if (style == 9) {
                    if (showItem == null) return;
                    tvData1.setText(getPageItemName(0));
                    tvData2.setText(getPageItemName(1));
                    tvData3.setText(getPageItemName(2));
                    tvData4.setText(getPageItemName(3));
                    tvData5.setText(getPageItemName(4));
                    tvData6.setText(getPageItemName(5));
                    tvData7.setText(getPageItemName(6));
                    tvData8.setText(getPageItemName(7));
                    tvData9.setText(getPageItemName(8));
                }
                break;
            case 3:
                if (showItem == null) return;
                tvData6.setText(getPageItemName(0));
                tvData7.setText(getPageItemName(1));
                tvData8.setText(getPageItemName(2));
                tvData9.setText(getPageItemName(3));
                break;
            case 4:
            case 7:
                if (showItem == null) return;
                tvData8.setText(getPageItemName(0));
                tvData9.setText(getPageItemName(1));
                break;
            case 5:
            case 6:
                if (showItem == null) return;
                tvData2.setText(getPageItemName(0));
                tvData3.setText(getPageItemName(1));
                tvData4.setText(getPageItemName(2));
                tvData5.setText(getPageItemName(3));
                break;
            case 11:
                if (showItem == null) return;
                tvData2.setText(getPageItemName(0));
                tvData3.setText(getPageItemName(1));
                tvData4.setText(getPageItemName(2));
                tvData5.setText(getPageItemName(3));
                tvData6.setText(getPageItemName(4));
                tvData7.setText(getPageItemName(5));
                break;
            case 12:
            case 13:
                if (showItem == null) return;
                tvData2.setText(getPageItemName(0));
                tvData3.setText(getPageItemName(1));
                tvData4.setText(getPageItemName(2));
                tvData5.setText(getPageItemName(3));
                tvData6.setText(getPageItemName(4));
                tvData7.setText(getPageItemName(5));
                tvData8.setText(getPageItemName(6));
                break;
            default:
                break;
        }
    }

    /**
     * Maps a slot index to the name of the item whose id sits at showItem[index]; an id missing
     * from pageItemMap gives an empty string. index must be below the length of showItem, or the
     * array access throws.
     */
    private String getPageItemName(int index) {
        if (showItem == null) return "";
        if (ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.get(showItem[index]) == null) {
            return "";
        }
        return ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.get(showItem[index]).getName();
    }
}
