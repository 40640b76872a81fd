/*
 * Shows one row per configurable page, numbered by its position, with an eye icon that toggles the
 * page's show flag and a preview naming the data items the page displays. convert looks up the
 * page's L2PageDetailInfo in l2PageInfo by page number. initView then caches that row's views in
 * shared fields, and updateItem fills them through setStyle or setItemInfo using names from the
 * device view model's pageItemMap. Because those fields are reassigned on every bind, initView
 * must run before updateItem within the same convert call. Hiding one of the data pages 0 to 4 is
 * refused when it would leave none of them visible.
 */
package com.belrerio.mema.adapter;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.ItemInfo;
import com.belrerio.mema.bean.L2PageDetailInfo;
import com.belrerio.mema.bean.L2PageInfo;
import com.belrerio.mema.bean.PageSortBean;
import com.belrerio.mema.viewmodel.ViewModelHelper;

import java.util.List;

public class L2PageSortAdapter extends BaseMultiItemQuickAdapter<PageSortBean, BaseViewHolder> {
    /**
     * Same list instance given to the superclass. It is kept so click handlers can count visible
     * data pages and remove rows directly.
     */
    private final List<PageSortBean> data;
    /**
     * Per-page detail keyed by page number. It must be set before the first bind, because convert
     * and every helper read it without a null check.
     */
    private L2PageInfo l2PageInfo;

    public void setL2PageInfo(L2PageInfo l2PageInfo) {
        this.l2PageInfo = l2PageInfo;
    }

    public L2PageSortAdapter(List<PageSortBean> data) {
        super(data);
        this.data = data;
        // Item types 0 to 4 share the data page layout. Types 5 to 13 each map to their own
        // preview layout.
        addItemType(0, R.layout.item_l2_data_page);
        addItemType(1, R.layout.item_l2_data_page);
        addItemType(2, R.layout.item_l2_data_page);
        addItemType(3, R.layout.item_l2_data_page);
        addItemType(4, R.layout.item_l2_data_page);
        addItemType(5, R.layout.item_page_altitude);
        addItemType(6, R.layout.item_page_track);
        addItemType(7, R.layout.item_page_lap);
        addItemType(8, R.layout.item_page_nav);
        addItemType(9, R.layout.item_page_hr);
        addItemType(10, R.layout.item_page_power);
        addItemType(11, R.layout.item_chart_page);
        addItemType(12, R.layout.item_page_di2);
        addItemType(13, R.layout.item_page_shift);
    }

    @Override
    protected void convert(BaseViewHolder helper, PageSortBean item) {
        int pos = getItemPosition(item);
        // The row number is the 1-based position, so the first row shows 1 whatever its page
        // number is.
        helper.setText(R.id.tv_page_no, String.valueOf(pos + 1));
        // Detail is looked up by page number, not position. A page with no detail or no showItem
        // array gets only its row number, with no eye state, previews or listeners.
        L2PageDetailInfo l2PageDetailInfo = l2PageInfo.getL2PageDetailInfoSparseArray().get(item.getPageNum());
        if (l2PageDetailInfo == null || l2PageDetailInfo.getShowItem() == null) {
            return;
        }
        // Kept in a field for setStyle. For pages 0 to 4 it chooses how many text slots are
        // filled; for example, 3 fills tv_data_1, tv_data_7 and tv_data_8.
        style = l2PageDetailInfo.getVisibleItem();

        // Snapshot of the flag at bind time. The icon uses it, and the click handler uses it to
        // compute the new value.
        int showFlag = item.getShowFlag();
        ImageView ivEdit = helper.getView(R.id.iv_edit);
        if (showFlag == 1) {
            ivEdit.setImageResource(R.drawable.ic_open_eye);
        } else {
            ivEdit.setImageResource(R.drawable.ic_close_eye);
        }

        // On these pages the eye icon is made invisible but keeps its space, so the toggle is not
        // offered.
        if (item.getPageNum() == 8 || item.getPageNum() == 9 || item.getPageNum() == 10 || item.getPageNum() == 12 || item.getPageNum() == 13) {
            ivEdit.setVisibility(View.INVISIBLE);
        }

        // This must come before updateItem, which writes into the views this call stores in the
        // shared fields.
        initView(helper, item.getPageNum(), pos);

        updateItem(item.getPageNum());
        ivEdit.setOnClickListener(v -> {
            Log.e("PageSort", "pageSortInfo.getPageNum()==" + item.getPageNum());
            if (item.getShowFlag() == 1) {
                // Data pages are guarded. The flag flips only when at least two of pages 0 to 4
                // are currently shown, so one always stays visible. For example, with pages 0 and
                // 3 shown, dataPageNum is 2 and hiding page 0 succeeds. With only page 0 shown,
                // the count is 1 and the tap changes nothing.
                if (item.getPageNum() == 0 || item.getPageNum() == 1 || item.getPageNum() == 2 || item.getPageNum() == 3 || item.getPageNum() == 4) {
                    // at least one data page must stay visible
                    int dataPageNum = 0;
                    for (PageSortBean itemBean : data) {
                        if (itemBean.getShowFlag() == 1 && (itemBean.getPageNum() == 0 || itemBean.getPageNum() == 1 || itemBean.getPageNum() == 2 || itemBean.getPageNum() == 3 || itemBean.getPageNum() == 4)) {
                            dataPageNum++;
                        }
                    }
                    Log.e("PageSort", "dataPageNum==" + dataPageNum);
                    if (dataPageNum >= 2) {
                        if (showFlag == 1) {
                            item.setShowFlag(0);
                        } else {
                            item.setShowFlag(1);
                        }
                        // A full redraw is needed because the flags of other rows can decide
                        // whether later taps are allowed.
                        notifyDataSetChanged();
                    }
                } else {
                    // Pages other than 0 to 4 can always be hidden.
                    if (showFlag == 1) {
                        item.setShowFlag(0);
                    } else {
                        item.setShowFlag(1);
                    }
                    notifyDataSetChanged();
                }
            } else {
                // Showing a hidden page is never restricted.
                if (showFlag == 1) {
                    item.setShowFlag(0);
                } else {
                    item.setShowFlag(1);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Fills the views cached by initView for one page. Pages 0 to 4 go through setStyle, and the
     * other pages map fixed text slots to showItem indices. On pages 9, 10 and 11, index 7
     * supplies both the last caption and the chart image.
     */
    private void updateItem(int pageNum) {
        switch (pageNum) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                setStyle(style, pageNum);
                break;
            case 5:
                // tv_data_1 and tv_data_2 take showItem entries 0 and 1, the only slots this
                // preview fills.
                setItemInfo(tv_data_1, pageNum, 0);
                setItemInfo(tv_data_2, pageNum, 1);
                break;
            case 6:
                setItemInfo(tv_data_1, pageNum, 0);
                setItemInfo(tv_data_2, pageNum, 1);
                break;
            case 7:
                setItemInfo(tv_data_1, pageNum, 0);
                setItemInfo(tv_data_2, pageNum, 1);
                break;
            case 8:
                // Page 8's preview names two items; its chart visibility was already set in
                // initView.
                setItemInfo(tv_data_1, pageNum, 0);
                setItemInfo(tv_data_2, pageNum, 1);
                break;
            case 9:
                setItemInfo(tv_data_1, pageNum, 0);
                setItemInfo(tv_data_2, pageNum, 1);
                // tv_data_3 takes entry 7, not entry 2, because it captions the chart.
                setItemInfo(tv_data_3, pageNum, 7);
                L2PageDetailInfo nav = l2PageInfo.getL2PageDetailInfoSparseArray().get(pageNum);
                // Codes 110 to 114 in slot 7 each pick one chart drawable. Any other code leaves
                // whatever image the recycled view already shows.
                if (nav.getShowItem()[7] == 110) {
                    iv_chart.setImageResource(R.drawable.bg_chart_speed);
                } else if (nav.getShowItem()[7] == 111) {
                    iv_chart.setImageResource(R.drawable.bg_chart_cadence);
                } else if (nav.getShowItem()[7] == 112) {
                    iv_chart.setImageResource(R.drawable.bg_chart_heat_rate);
                } else if (nav.getShowItem()[7] == 113) {
                    iv_chart.setImageResource(R.drawable.bg_chart_sw_power);
                } else if (nav.getShowItem()[7] == 114) {
                    iv_chart.setImageResource(R.drawable.bg_chart_altitude);
                }
                break;
            case 10:
                setItemInfo(tv_data_1, pageNum, 0);
                setItemInfo(tv_data_2, pageNum, 1);
                setItemInfo(tv_data_3, pageNum, 7);
                L2PageDetailInfo hr = l2PageInfo.getL2PageDetailInfoSparseArray().get(pageNum);
                // Same slot-7 chart mapping as page 9.
                if (hr.getShowItem()[7] == 110) {
                    iv_chart.setImageResource(R.drawable.bg_chart_speed);
                } else if (hr.getShowItem()[7] == 111) {
                    iv_chart.setImageResource(R.drawable.bg_chart_cadence);
                } else if (hr.getShowItem()[7] == 112) {
                    iv_chart.setImageResource(R.drawable.bg_chart_heat_rate);
                } else if (hr.getShowItem()[7] == 113) {
                    iv_chart.setImageResource(R.drawable.bg_chart_sw_power);
                } else if (hr.getShowItem()[7] == 114) {
                    iv_chart.setImageResource(R.drawable.bg_chart_altitude);
                }
                break;
            case 11:

                setItemInfo(tv_data_1, pageNum, 0);
                setItemInfo(tv_data_2, pageNum, 1);
                setItemInfo(tv_data_3, pageNum, 2);
                // Here the chart caption is tv_data_4, since slots 0 to 2 fill three text fields
                // first.
                setItemInfo(tv_data_4, pageNum, 7);
                L2PageDetailInfo power = l2PageInfo.getL2PageDetailInfoSparseArray().get(pageNum);
                // Slot 0 picks the upper preview: code 109 selects the power chart drawable, and
                // any other code selects the common one.
                if (power.getShowItem()[0] == 109) {
                    iv_chart_show.setImageResource(R.drawable.bg_chart_power);
                } else {
                    iv_chart_show.setImageResource(R.drawable.bg_chart_comm);
                }
                if (power.getShowItem()[7] == 110) {
                    iv_chart.setImageResource(R.drawable.bg_chart_speed);
                } else if (power.getShowItem()[7] == 111) {
                    iv_chart.setImageResource(R.drawable.bg_chart_cadence);
                } else if (power.getShowItem()[7] == 112) {
                    iv_chart.setImageResource(R.drawable.bg_chart_heat_rate);
                } else if (power.getShowItem()[7] == 113) {
                    iv_chart.setImageResource(R.drawable.bg_chart_sw_power);
                } else if (power.getShowItem()[7] == 114) {
                    iv_chart.setImageResource(R.drawable.bg_chart_altitude);
                }
                break;
            // Pages 12 and 13 skip tv_data_2, so showItem entries 1 to 4 land in tv_data_3 through
            // tv_data_6.
            case 12://di2
            case 13://shift
                setItemInfo(tv_data_1, pageNum, 0);
                setItemInfo(tv_data_3, pageNum, 1);
                setItemInfo(tv_data_4, pageNum, 2);
                setItemInfo(tv_data_5, pageNum, 3);
                setItemInfo(tv_data_6, pageNum, 4);
                break;
            default:
                break;
        }
    }

    /**
     * Shared across rows. style and the view fields below are overwritten on every convert and
     * refer only to the row bound most recently. A handler running later would see whichever row
     * was bound last, not its own row.
     */
    private int style;
    private TextView tv_data_1;
    private TextView tv_data_2;
    private TextView tv_data_3;
    private TextView tv_data_4;
    private TextView tv_data_5;
    private TextView tv_data_6;
    private TextView tv_data_7;
    private TextView tv_data_8;

    private View view_data;
    private View view_data_1;
    private View view_data_2;
    private View view_data_3;
    private View view_data_4;
    private View view_data_5;
    private View view_data_6;
    private View view_data_7;
    private View view_data_8;

    private View view_data_line_1;
    private View view_data_line_2;
    private View view_data_line_3;
    private View view_data_line_4;

    private ImageView iv_chart;
    private ImageView iv_chart_show;

    private View view_line_1;
    private View view_line_2;
    private View view_line_3;
    private View view_line_4;
    private View view_line_5;
    private View view_line_6;
    private View view_line_7;

    /**
     * Caches only the views that this page's layout uses. Fields for other layouts keep references
     * from earlier binds. Chart pages 8 to 11 also set chart versus data visibility here from the
     * detail's style.
     */
    private void initView(BaseViewHolder helper, int pageNum, int pos) {
        switch (pageNum) {
            case 13://shift
            case 12://di2
                // The di2 and shift previews have no tv_data_2 lookup here, matching updateItem,
                // which never writes it for pages 12 and 13.
                tv_data_1 = helper.getView(R.id.tv_data_1);
                tv_data_3 = helper.getView(R.id.tv_data_3);
                tv_data_4 = helper.getView(R.id.tv_data_4);
                tv_data_5 = helper.getView(R.id.tv_data_5);
                tv_data_6 = helper.getView(R.id.tv_data_6);
                break;
            case 11:
                tv_data_1 = helper.getView(R.id.tv_data_1);
                tv_data_2 = helper.getView(R.id.tv_data_2);
                tv_data_3 = helper.getView(R.id.tv_data_3);
                tv_data_4 = helper.getView(R.id.tv_data_4);
                iv_chart = helper.getView(R.id.iv_chart);
                view_data = helper.getView(R.id.view_data);
                iv_chart_show = helper.getView(R.id.iv_chart_show);
                // Page 11 uses tv_data_4 as its chart caption, which is shown only when the chart
                // is.
                setItemChart(iv_chart, view_data, pageNum, tv_data_4);
                break;
            case 10:
            case 9:
                tv_data_1 = helper.getView(R.id.tv_data_1);
                tv_data_2 = helper.getView(R.id.tv_data_2);
                tv_data_3 = helper.getView(R.id.tv_data_3);
                iv_chart = helper.getView(R.id.iv_chart);
                view_data = helper.getView(R.id.view_data);
                setItemChart(iv_chart, view_data, pageNum, tv_data_3);
                break;
            case 8:
                tv_data_1 = helper.getView(R.id.tv_data_1);
                tv_data_2 = helper.getView(R.id.tv_data_2);
                iv_chart = helper.getView(R.id.iv_chart);
                view_data = helper.getView(R.id.view_data);
                setItemChart(iv_chart, view_data, pageNum);
                break;
            case 7:
            case 6:
            case 5:
                tv_data_1 = helper.getView(R.id.tv_data_1);
                tv_data_2 = helper.getView(R.id.tv_data_2);
                break;
            case 4:
            case 3:
            case 2:
            case 1:
            case 0:
                view_data_line_1 = helper.getView(R.id.view_data_line_1);
                view_data_line_2 = helper.getView(R.id.view_data_line_2);
                view_data_line_3 = helper.getView(R.id.view_data_line_3);
                view_data_line_4 = helper.getView(R.id.view_data_line_4);
                view_data_1 = helper.getView(R.id.view_data_1);
                view_data_2 = helper.getView(R.id.view_data_2);
                view_data_3 = helper.getView(R.id.view_data_3);
                view_data_4 = helper.getView(R.id.view_data_4);
                view_data_5 = helper.getView(R.id.view_data_5);
                view_data_6 = helper.getView(R.id.view_data_6);
                view_data_7 = helper.getView(R.id.view_data_7);
                view_data_8 = helper.getView(R.id.view_data_8);

                tv_data_1 = helper.getView(R.id.tv_data_1);
                tv_data_2 = helper.getView(R.id.tv_data_2);
                tv_data_3 = helper.getView(R.id.tv_data_3);
                tv_data_4 = helper.getView(R.id.tv_data_4);
                tv_data_5 = helper.getView(R.id.tv_data_5);
                tv_data_6 = helper.getView(R.id.tv_data_6);
                tv_data_7 = helper.getView(R.id.tv_data_7);
                tv_data_8 = helper.getView(R.id.tv_data_8);

                view_line_1 = helper.getView(R.id.view_line_1);
                view_line_2 = helper.getView(R.id.view_line_2);
                view_line_3 = helper.getView(R.id.view_line_3);
                view_line_4 = helper.getView(R.id.view_line_4);
                view_line_5 = helper.getView(R.id.view_line_5);
                view_line_6 = helper.getView(R.id.view_line_6);
                view_line_7 = helper.getView(R.id.view_line_7);

                // Only data pages get a delete handler.
                ImageView ivDelete = helper.getView(R.id.iv_delete);
                // Removes the entry at the position captured when this row was bound from the
                // shared list, then redraws every row.
                ivDelete.setOnClickListener(v -> {
                    data.remove(pos);
                    notifyDataSetChanged();
                });
                break;
            default:
                break;
        }
    }


    /**
     * Resets every cell and divider to visible first, because views are recycled and an earlier
     * bind may have hidden some. Each case then hides unused cells and dividers and writes
     * showItem entries, in order, into the chosen text views.
     */
    private void setStyle(int style, int pageNum) {
        setAllVisible();
        switch (style) {
            // Two fields: entry 0 goes to tv_data_1 and entry 1 to tv_data_3, while cells 2 and 4
            // and their dividers are hidden.
            case 2://2
                view_data_2.setVisibility(View.GONE);
                view_data_4.setVisibility(View.GONE);

                view_data_line_3.setVisibility(View.GONE);
                view_data_line_4.setVisibility(View.GONE);

                view_line_1.setVisibility(View.GONE);
                view_line_3.setVisibility(View.GONE);
                view_line_4.setVisibility(View.GONE);
                view_line_6.setVisibility(View.GONE);

                setItemInfo(tv_data_1, pageNum, 0);
                setItemInfo(tv_data_3, pageNum, 1);
                break;

            case 4://4
                // Four fields in tv_data_1 to tv_data_4; the lower dividers are hidden and cells 5
                // to 8 stay visible with no new names.
                view_data_line_3.setVisibility(View.GONE);
                view_data_line_4.setVisibility(View.GONE);

                view_line_4.setVisibility(View.GONE);
                view_line_5.setVisibility(View.GONE);
                view_line_6.setVisibility(View.GONE);
                view_line_7.setVisibility(View.GONE);

                setItemInfo(tv_data_1, pageNum, 0);
                setItemInfo(tv_data_2, pageNum, 1);
                setItemInfo(tv_data_3, pageNum, 2);
                setItemInfo(tv_data_4, pageNum, 3);
                break;

            case 5://5
                // Five fields: cell 2 is hidden, and entries 0 to 4 go to tv_data_1, then
                // tv_data_5 to tv_data_8.
                view_data_2.setVisibility(View.GONE);

                view_data_line_2.setVisibility(View.GONE);

                view_line_1.setVisibility(View.GONE);
                view_line_2.setVisibility(View.GONE);

                setItemInfo(tv_data_1, pageNum, 0);
                setItemInfo(tv_data_5, pageNum, 1);
                setItemInfo(tv_data_6, pageNum, 2);
                setItemInfo(tv_data_7, pageNum, 3);
                setItemInfo(tv_data_8, pageNum, 4);
                break;

            case 6://6
                // Six fields: entries 0 to 3 fill tv_data_1 to tv_data_4, and entries 4 and 5 skip
                // ahead to tv_data_7 and tv_data_8.
                view_data_line_3.setVisibility(View.GONE);
                view_line_4.setVisibility(View.GONE);
                setItemInfo(tv_data_1, pageNum, 0);
                setItemInfo(tv_data_2, pageNum, 1);
                setItemInfo(tv_data_3, pageNum, 2);
                setItemInfo(tv_data_4, pageNum, 3);
                setItemInfo(tv_data_7, pageNum, 4);
                setItemInfo(tv_data_8, pageNum, 5);
                break;

            case 7://7
                // Seven fields: only cell 2 is hidden, so entries 0 to 6 go to tv_data_1 and then
                // tv_data_3 through tv_data_8.
                view_data_2.setVisibility(View.GONE);

                view_line_1.setVisibility(View.GONE);

                setItemInfo(tv_data_1, pageNum, 0);
                setItemInfo(tv_data_3, pageNum, 1);
                setItemInfo(tv_data_4, pageNum, 2);
                setItemInfo(tv_data_5, pageNum, 3);
                setItemInfo(tv_data_6, pageNum, 4);
                setItemInfo(tv_data_7, pageNum, 5);
                setItemInfo(tv_data_8, pageNum, 6);
                break;

            case 3://3
                // Three fields: entry 0 goes to tv_data_1, and entries 1 and 2 go to tv_data_7 and
                // tv_data_8.
                view_data_2.setVisibility(View.GONE);
                view_line_1.setVisibility(View.GONE);
                view_line_2.setVisibility(View.GONE);

                view_data_line_2.setVisibility(View.GONE);
                view_data_line_3.setVisibility(View.GONE);
                view_line_3.setVisibility(View.GONE);
                view_line_4.setVisibility(View.GONE);
                setItemInfo(tv_data_1, pageNum, 0);
                setItemInfo(tv_data_7, pageNum, 1);
                setItemInfo(tv_data_8, pageNum, 2);
                break;

            case 8://8
                // Eight fields: every slot stays visible, and entries 0 to 7 are written in order.
                setItemInfo(tv_data_1, pageNum, 0);
                setItemInfo(tv_data_2, pageNum, 1);
                setItemInfo(tv_data_3, pageNum, 2);
                setItemInfo(tv_data_4, pageNum, 3);
                setItemInfo(tv_data_5, pageNum, 4);
                setItemInfo(tv_data_6, pageNum, 5);
                setItemInfo(tv_data_7, pageNum, 6);
                setItemInfo(tv_data_8, pageNum, 7);
                break;

            // Any other style leaves all slots visible and their text unchanged.
            default:
                break;
        }
    }

    /**
     * This sets only the data-page views, so the fields must already hold the current row's views
     * from initView.
     */
    private void setAllVisible() {
        view_data_line_1.setVisibility(View.VISIBLE);
        view_data_line_2.setVisibility(View.VISIBLE);
        view_data_line_3.setVisibility(View.VISIBLE);
        view_data_line_4.setVisibility(View.VISIBLE);

        view_data_1.setVisibility(View.VISIBLE);
        view_data_2.setVisibility(View.VISIBLE);
        view_data_3.setVisibility(View.VISIBLE);
        view_data_4.setVisibility(View.VISIBLE);
        view_data_5.setVisibility(View.VISIBLE);
        view_data_6.setVisibility(View.VISIBLE);
        view_data_7.setVisibility(View.VISIBLE);
        view_data_8.setVisibility(View.VISIBLE);

        view_line_1.setVisibility(View.VISIBLE);
        view_line_2.setVisibility(View.VISIBLE);
        view_line_3.setVisibility(View.VISIBLE);
        view_line_4.setVisibility(View.VISIBLE);
        view_line_5.setVisibility(View.VISIBLE);
        view_line_6.setVisibility(View.VISIBLE);
        view_line_7.setVisibility(View.VISIBLE);
    }

    /**
     * Reads showItem[pos] for the page and shows the name of the matching ItemInfo from the device
     * view model's pageItemMap. An unknown code leaves the text as it was. The array must have
     * more than pos entries; index 7, for example, needs at least 8.
     */
    private void setItemInfo(TextView tvData, int pageNum, int pos) {
        L2PageDetailInfo info = l2PageInfo.getL2PageDetailInfoSparseArray().get(pageNum);
        int showItem = info.getShowItem()[pos];
        ItemInfo itemInfo = ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.get(showItem);
        if (itemInfo != null) {
            tvData.setText(itemInfo.getName());
        }
    }

    /**
     * Detail style 1 shows the chart image and its caption and hides the data view; any other
     * style does the reverse. Using INVISIBLE rather than GONE keeps the row the same size either
     * way.
     */
    private void setItemChart(ImageView ivChart, View viewData, int pageNum, TextView tvName) {
        L2PageDetailInfo hr = l2PageInfo.getL2PageDetailInfoSparseArray().get(pageNum);
        int type = hr.getStyle();
        if (type == 1) {
            ivChart.setVisibility(View.VISIBLE);
            viewData.setVisibility(View.INVISIBLE);
            tvName.setVisibility(View.VISIBLE);
        } else {
            ivChart.setVisibility(View.INVISIBLE);
            viewData.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Variant for page 8, whose layout has no chart caption to toggle.
     */
    private void setItemChart(ImageView ivChart, View viewData, int pageNum) {
        L2PageDetailInfo hr = l2PageInfo.getL2PageDetailInfoSparseArray().get(pageNum);
        int type = hr.getStyle();
        if (type == 1) {
            ivChart.setVisibility(View.VISIBLE);
            viewData.setVisibility(View.INVISIBLE);
        } else {
            ivChart.setVisibility(View.INVISIBLE);
            viewData.setVisibility(View.VISIBLE);
        }
    }
}
