/*
 * Shows one configurable data page whose layout has nine slots, of which 2, 3, 5, 7 or 9 are shown
 * depending on the page style. When the fragment first becomes visible, it looks up the page's
 * PageDetailInfo in the shared device view model by pageNum, so setPageNum must be called before
 * then. Each shown slot displays the name of the item whose number sits in the showItem array.
 * Tapping a slot opens ItemSelectDialog, and the chosen number is written back into that array,
 * redrawn and sent with BleClient.setPageDetail. changeStyle cycles the style, announces it on the
 * EventBus and sends the updated page too.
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
import com.belrerio.mema.eventbus.SetPageStyleEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 普通页面布局
 * style：2、3、5、7、9 屏
 */
public class CommPageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Row containers and divider lines whose visibility updateItem switches per style; the nine
     * TextViews below are the slots themselves.
     */
    private LinearLayout llData2;
    private LinearLayout llData3;
    private LinearLayout llData4;
    private LinearLayout llData5;

    private TextView tvData1;
    private TextView tvData2;
    private TextView tvData3;
    private TextView tvData4;
    private TextView tvData5;
    private TextView tvData6;
    private TextView tvData7;
    private TextView tvData8;
    private TextView tvData9;
    private View viewLine1;
    private View viewLine2;
    private View viewLine3;
    private View viewLine4;
    private View viewLineBottom1;
    private View viewLineBottom2;
    private View viewLineBottom3;
    private View viewLineBottom4;

    /**
     * Null until onFragmentFirstVisible finds a matching entry for pageNum; while it is null,
     * updateItem and onClick return without doing anything.
     */
    private PageDetailInfo pageDetailInfo;
    private ItemSelectDialog itemSelectDialog;
    /**
     * Key into pageDetailInfoMap, set through setPageNum before the fragment is first shown; it
     * stays 0 if never set.
     */
    private int pageNum;

    /**
     * Number of visible slots as read from the page detail. It stays 0 when no matching page
     * detail was found, and changeStyle's cycle does not move it off 0.
     */
    private int style;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_comm_page, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Listeners are attached here rather than in onCreateView; onClick ignores any tap that
        // arrives before pageDetailInfo is loaded.
        tvData1.setOnClickListener(this);
        tvData2.setOnClickListener(this);
        tvData3.setOnClickListener(this);
        tvData4.setOnClickListener(this);
        tvData5.setOnClickListener(this);
        tvData6.setOnClickListener(this);
        tvData7.setOnClickListener(this);
        tvData8.setOnClickListener(this);
        tvData9.setOnClickListener(this);

        pageDetailInfo = deviceViewModel.pageDetailInfoMap.get(pageNum);
        // The second check rejects an entry stored under this key that carries a different page
        // number. If either check fails, style, slot texts and visibility all stay as inflated.
        if (pageDetailInfo != null && pageNum == pageDetailInfo.getPageNum()) {
            style = pageDetailInfo.getStyle();
            updateItem();

            // Announces the loaded style on the EventBus; changeStyle posts the same event type
            // whenever the style cycles.
            SetPageStyleEvent setPageStyleEvent = new SetPageStyleEvent();
            setPageStyleEvent.setStyle(style);
            EventBus.getDefault().post(setPageStyleEvent);
        }
    }

    /**
     * Opens the item picker preset to the slot's current item, which is null when its number is
     * not in pageItemMap. index is the position in showItem, not the TextView number: under style
     * 3, tvData4 passes index 2.
     */
    private void showDialog(ItemInfo itemInfo, final int index) {
        itemSelectDialog = new ItemSelectDialog(context);
        // The callback closes the dialog first and then applies the chosen item number to this
        // page.
        itemSelectDialog.setCallBack(itemNum -> {
            itemSelectDialog.dismiss();
            //更改指令
            pageDetailInfo.getShowItem()[index] = itemNum;

            updateItem();

            //发送指令
            BleClient.setPageDetail(pageDetailInfo);
        });
        itemSelectDialog.setSelectItem(itemInfo);
        itemSelectDialog.show();
    }

    /**
     * Fills the slot texts from showItem through pageItemMap, then sets visibility for the current
     * style. It reads showItem indexes 0 to style-1, so the array needs at least style entries. A
     * slot whose item number is missing from pageItemMap keeps its previous text.
     */
    private void updateItem() {
        if (pageDetailInfo == null || pageDetailInfo.getShowItem() == null) {
            return;
        }

        // Each branch reads exactly as many showItem entries as the style has slots; for example,
        // style 5 copies indexes 0 to 4 into tvData1 to tvData5.
        if (style == 2) {
            ItemInfo itemInfo1 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[0]);
            if (itemInfo1 != null) {
                tvData1.setText(itemInfo1.getName());
            }

            ItemInfo itemInfo2 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[1]);
            if (itemInfo2 != null) {
                tvData2.setText(itemInfo2.getName());
            }
        } else if (style == 3) {
            // With three slots, the third item goes into tvData4 rather than tvData3, because
            // tvData3 is hidden under style 3.
            ItemInfo itemInfo1 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[0]);
            if (itemInfo1 != null) {
                tvData1.setText(itemInfo1.getName());
            }

            ItemInfo itemInfo2 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[1]);
            if (itemInfo2 != null) {
                tvData2.setText(itemInfo2.getName());
            }

            ItemInfo itemInfo3 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[2]);
            if (itemInfo3 != null) {
                tvData4.setText(itemInfo3.getName());
            }
        } else if (style == 5) {
            ItemInfo itemInfo1 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[0]);
            if (itemInfo1 != null) {
                tvData1.setText(itemInfo1.getName());
            }

            ItemInfo itemInfo2 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[1]);
            if (itemInfo2 != null) {
                tvData2.setText(itemInfo2.getName());
            }

            ItemInfo itemInfo3 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[2]);
            if (itemInfo3 != null) {
                tvData3.setText(itemInfo3.getName());
            }

            ItemInfo itemInfo4 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[3]);
            if (itemInfo4 != null) {
                tvData4.setText(itemInfo4.getName());
            }

            ItemInfo itemInfo5 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[4]);
            if (itemInfo5 != null) {
                tvData5.setText(itemInfo5.getName());
            }
        } else if (style == 7) {
            ItemInfo itemInfo1 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[0]);
            if (itemInfo1 != null) {
                tvData1.setText(itemInfo1.getName());
            }

            ItemInfo itemInfo2 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[1]);
            if (itemInfo2 != null) {
                tvData2.setText(itemInfo2.getName());
            }

            ItemInfo itemInfo3 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[2]);
            if (itemInfo3 != null) {
                tvData3.setText(itemInfo3.getName());
            }

            ItemInfo itemInfo4 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[3]);
            if (itemInfo4 != null) {
                tvData4.setText(itemInfo4.getName());
            }

            ItemInfo itemInfo5 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[4]);
            if (itemInfo5 != null) {
                tvData5.setText(itemInfo5.getName());
            }

            ItemInfo itemInfo6 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[5]);
            if (itemInfo6 != null) {
                tvData6.setText(itemInfo6.getName());
            }

            ItemInfo itemInfo7 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[6]);
            if (itemInfo7 != null) {
                tvData7.setText(itemInfo7.getName());
            }
        } else if (style == 9) {
            ItemInfo itemInfo1 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[0]);
            if (itemInfo1 != null) {
                tvData1.setText(itemInfo1.getName());
            }

            ItemInfo itemInfo2 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[1]);
            if (itemInfo2 != null) {
                tvData2.setText(itemInfo2.getName());
            }

            ItemInfo itemInfo3 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[2]);
            if (itemInfo3 != null) {
                tvData3.setText(itemInfo3.getName());
            }

            ItemInfo itemInfo4 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[3]);
            if (itemInfo4 != null) {
                tvData4.setText(itemInfo4.getName());
            }

            ItemInfo itemInfo5 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[4]);
            if (itemInfo5 != null) {
                tvData5.setText(itemInfo5.getName());
            }

            ItemInfo itemInfo6 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[5]);
            if (itemInfo6 != null) {
                tvData6.setText(itemInfo6.getName());
            }

            ItemInfo itemInfo7 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[6]);
            if (itemInfo7 != null) {
                tvData7.setText(itemInfo7.getName());
            }

            ItemInfo itemInfo8 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[7]);
            if (itemInfo8 != null) {
                tvData8.setText(itemInfo8.getName());
            }

            ItemInfo itemInfo9 = deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[8]);
            if (itemInfo9 != null) {
                tvData9.setText(itemInfo9.getName());
            }
        }

        //所有都显示，根据style隐藏
        tvData1.setVisibility(View.VISIBLE);
        // Resetting every view first lets a change to a larger style bring back views that a
        // smaller style hid. For example, going from 7 to 9 restores llData5 and viewLineBottom4,
        // which the style 7 branch had set to GONE.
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
        //根据style隐藏
        if (style == 2) {
            // Style 2 hides tvData3, llData3, llData4, llData5 and their dividers, leaving tvData1
            // and tvData2.
            viewLine1.setVisibility(View.GONE);
            tvData3.setVisibility(View.GONE);
            viewLineBottom2.setVisibility(View.GONE);
            llData3.setVisibility(View.GONE);

            llData4.setVisibility(View.GONE);
            llData5.setVisibility(View.GONE);
            viewLineBottom3.setVisibility(View.GONE);
            viewLineBottom4.setVisibility(View.GONE);
        } else if (style == 3) {
            // Style 3 hides tvData3 and tvData5 with their dividers but keeps llData3 and tvData4,
            // which is why tvData4 carries the third item.
            viewLine1.setVisibility(View.GONE);
            tvData3.setVisibility(View.GONE);

            viewLine2.setVisibility(View.GONE);
            tvData5.setVisibility(View.GONE);
            viewLineBottom3.setVisibility(View.GONE);
            llData4.setVisibility(View.GONE);

            llData5.setVisibility(View.GONE);
            viewLineBottom4.setVisibility(View.GONE);
        } else if (style == 5) {
            viewLineBottom3.setVisibility(View.GONE);
            llData4.setVisibility(View.GONE);
            llData5.setVisibility(View.GONE);
            viewLineBottom4.setVisibility(View.GONE);
        } else if (style == 7) {
            // Style 7 drops only the last row. Style 9, and any other value such as 0, matches no
            // branch and leaves everything visible.
            llData5.setVisibility(View.GONE);
            viewLineBottom4.setVisibility(View.GONE);
        }
    }

    /**
     * Advances style through the cycle 2, 3, 5, 7, 9 and back to 2; any other value stays as it
     * is. The new style is then posted on the EventBus, stored in pageDetailInfo, rendered and
     * sent to the device. It expects pageDetailInfo to be loaded.
     */
    public void changeStyle() {
        if (style == 2) {
            style = 3;
        } else if (style == 3) {
            style = 5;
        } else if (style == 5) {
            style = 7;
        } else if (style == 7) {
            style = 9;
        } else if (style == 9) {
            style = 2;
        }

        SetPageStyleEvent styleChangeEvent = new SetPageStyleEvent();
        styleChangeEvent.setStyle(style);
        EventBus.getDefault().post(styleChangeEvent);
        // Stored before setPageDetail so the sent page carries the new style. showItem is left as
        // is, so going from 9 to 2 keeps the now-unshown item numbers in the array.
        pageDetailInfo.setStyle(style);
        updateItem();
        BleClient.setPageDetail(pageDetailInfo);
    }

    /**
     * Binds each field to its view in the inflated fm_comm_page layout. It is called from
     * onCreateView, before any other method here touches the views.
     */
    private void initView(View view) {
        tvData1 = view.findViewById(R.id.tv_data_1);
        viewLineBottom1 = view.findViewById(R.id.view_line_bottom_1);
        llData2 = view.findViewById(R.id.ll_data_2);
        tvData2 = view.findViewById(R.id.tv_data_2);
        viewLine1 = view.findViewById(R.id.view_line_1);
        tvData3 = view.findViewById(R.id.tv_data_3);
        viewLineBottom2 = view.findViewById(R.id.view_line_bottom_2);
        llData3 = view.findViewById(R.id.ll_data_3);
        tvData4 = view.findViewById(R.id.tv_data_4);
        viewLine2 = view.findViewById(R.id.view_line_2);
        tvData5 = view.findViewById(R.id.tv_data_5);
        viewLineBottom3 = view.findViewById(R.id.view_line_bottom_3);
        llData4 = view.findViewById(R.id.ll_data_4);
        tvData6 = view.findViewById(R.id.tv_data_6);
        viewLine3 = view.findViewById(R.id.view_line_3);
        tvData7 = view.findViewById(R.id.tv_data_7);
        viewLineBottom4 = view.findViewById(R.id.view_line_bottom_4);
        llData5 = view.findViewById(R.id.ll_data_5);
        tvData8 = view.findViewById(R.id.tv_data_8);
        viewLine4 = view.findViewById(R.id.view_line_4);
        tvData9 = view.findViewById(R.id.tv_data_9);
    }

    public int getStyle() {
        return style;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageNum() {
        return pageNum;
    }

    @Override
    public void onClick(View v) {
        // tvData1 to tvData9 map to showItem indexes 0 to 8, except for tvData4 under style 3.
        // Taps on views with any other id fall through without action.
        int id = v.getId();
        if (pageDetailInfo == null || pageDetailInfo.getShowItem() == null) {
            return;
        }

        if (id == R.id.tv_data_1) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[0]), 0);
        } else if (id == R.id.tv_data_2) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[1]), 1);
        } else if (id == R.id.tv_data_3) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[2]), 2);
        } else if (id == R.id.tv_data_4) {
            // 3屏布局时第三个模块显示在tvData4
            if (style == 3) {
                showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[2]), 2);
            } else {
                showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[3]), 3);
            }
        } else if (id == R.id.tv_data_5) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[4]), 4);
        } else if (id == R.id.tv_data_6) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[5]), 5);
        } else if (id == R.id.tv_data_7) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[6]), 6);
        } else if (id == R.id.tv_data_8) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[7]), 7);
        } else if (id == R.id.tv_data_9) {
            showDialog(deviceViewModel.pageItemMap.get(pageDetailInfo.getShowItem()[8]), 8);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hands the last created item dialog to the base class's closeDialogSafety when the view
        // is torn down. itemSelectDialog is still null if no slot was ever tapped.
        closeDialogSafety(itemSelectDialog);
    }
}
