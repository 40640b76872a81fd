/*
 * Builds a lottery screen with three lists: a three-column grid of prize cards, a list of award
 * details taken from the ActivityInfo passed in the intent, and a list of winning records. The
 * title bar is padded by the status bar height so that its content sits below the status bar.
 */
package com.belrerio.mema;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.AwardDetailAdapter;
import com.belrerio.mema.adapter.PrizeAdapter;
import com.belrerio.mema.adapter.WinningRecordsAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.PrizeInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.network.bean.ActivityInfo;
import com.belrerio.mema.utils.StatusAppUtils;

import java.util.ArrayList;
import java.util.List;

public class LotteryActivity extends BaseActivity {

    private RecyclerView rvWinningRecords;
    private CommonTitleView ctvTitle;
    private RecyclerView rvContent;
    private RecyclerView rvAward;
    private WinningRecordsAdapter winningRecordsAdapter;
    private PrizeAdapter prizeAdapter;
    private AwardDetailAdapter awardDetailAdapter;

    private List<PrizeInfo> prizeInfoList = new ArrayList<>();
    private ActivityInfo activityInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);

        initView();
        // The launching intent needs an ActivityInfo under "info", since its award list is read a
        // few lines below.
        activityInfo = (ActivityInfo) getIntent().getSerializableExtra("info");
        int statusBarHeight = StatusAppUtils.getStatusBarHeight(this);
        ctvTitle.setPadding(0, statusBarHeight, 0, 0);

        ctvTitle.setBackClick(this);

        // Six default-constructed PrizeInfo objects fill the grid; with three columns they form
        // two rows.
        prizeInfoList.add(new PrizeInfo());
        prizeInfoList.add(new PrizeInfo());
        prizeInfoList.add(new PrizeInfo());
        prizeInfoList.add(new PrizeInfo());
        prizeInfoList.add(new PrizeInfo());
        prizeInfoList.add(new PrizeInfo());
        prizeAdapter = new PrizeAdapter(R.layout.item_prize, prizeInfoList);
        rvContent.setLayoutManager(new GridLayoutManager(this, 3));
        rvContent.setAdapter(prizeAdapter);


        awardDetailAdapter = new AwardDetailAdapter(R.layout.item_award_detail_lottery, activityInfo.getTeamActivityAwardList());
        rvAward.setLayoutManager(new LinearLayoutManager(this));
        rvAward.setAdapter(awardDetailAdapter);


        // Built with a layout id only and no data list.
        winningRecordsAdapter = new WinningRecordsAdapter(R.layout.item_winning_records);
        rvWinningRecords.setLayoutManager(new LinearLayoutManager(this));
        rvWinningRecords.setAdapter(winningRecordsAdapter);

        // Only navigation-bar insets are applied here; the status bar is covered by the padding
        // set above.
        setApplyNavigationBars();

    }


    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        rvContent = findViewById(R.id.rv_content);
        rvAward = findViewById(R.id.rv_award);
        rvWinningRecords = findViewById(R.id.rv_winning_records);
    }
}
