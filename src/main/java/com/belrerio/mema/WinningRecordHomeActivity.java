/*
 * Shows a vertical list of win records under a title bar whose back button closes the screen. The
 * list starts empty and onCreate adds nothing to it, so the adapter's empty layout is what appears
 * at first.
 */
package com.belrerio.mema;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.WinRecordAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.WinRecordInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.utils.StatusAppUtils;

import java.util.ArrayList;
import java.util.List;

public class WinningRecordHomeActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private RecyclerView rvContent;
    private List<WinRecordInfo> winRecordInfoList;
    private WinRecordAdapter winRecordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winning_record_home);
        // Must run before the lines below, because they use ctvTitle and rvContent, which stay
        // null until initView looks them up.
        initView();
        setApplyNavigationBars();
        // Top padding equal to the status-bar height moves the title contents below the status bar
        // instead of under it.
        int statusBar = StatusAppUtils.getStatusBarHeight(this);
        ctvTitle.setPadding(0, statusBar, 0, 0);
        ctvTitle.setBackClick(this);
        winRecordInfoList = new ArrayList<>();
        winRecordAdapter = new WinRecordAdapter(R.layout.item_win_record_home, winRecordInfoList);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(winRecordAdapter);
        // This layout replaces the rows whenever the adapter's list has no items.
        winRecordAdapter.setEmptyView(R.layout.empty_win_record);
    }

    private void addWinRecord() {
        WinRecordInfo win = new WinRecordInfo();
        win.setPrizeName("M1码表");
        win.setUserName("张三");
        win.setDate(System.currentTimeMillis());
        winRecordInfoList.add(win);
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        rvContent = findViewById(R.id.rv_content);
    }
}
