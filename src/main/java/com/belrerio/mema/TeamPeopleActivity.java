/*
 * Team member screen with two tabs: the member list and members awaiting review. Each tab is a
 * fragment in fl_content, and switching tabs hides and shows them. The leader bar holding the tabs
 * is visible only when the permission value is 1. Fragments are first looked up by their
 * class-name tag, so instances the FragmentManager restores after recreation are reused instead of
 * stacked again. fragmentList tracks the added fragments so switchFragment can hide all but the
 * chosen one.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.network.bean.TeamInfo;
import com.belrerio.mema.ui.team.TeamPeopleFragment;
import com.belrerio.mema.ui.team.TeamPeopleReviewFragment;

import java.util.ArrayList;
import java.util.List;

public class TeamPeopleActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private MediumBoldTextView tvPeople;
    private MediumBoldTextView tvAwaitReview;
    private LinearLayout viewLeader;
    private FrameLayout flContent;

    private TeamInfo teamInfo;

    /**
     * Holds only fragments already added to the manager; switchFragment hides each one that is not
     * the target.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();

    private TeamPeopleFragment teamPeopleFragment;

    private TeamPeopleReviewFragment teamPeopleReviewFragment;
        /**
         * 0 selects the member tab; updateSelItem treats any other value as the review tab.
         */
        private int selItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_people);
        initView();
        teamInfo = (TeamInfo) getIntent().getSerializableExtra("team");
        ctvTitle.setBackClick(this);
        getIntent().getLongExtra("id",0);
        selItem = getIntent().getIntExtra("index", 0);
        // A missing team is tolerated here: the leader bar is simply hidden.
        if (teamInfo == null) {
            viewLeader.setVisibility(View.GONE);
        } else if (teamInfo.getUserPermis() == 1) {// 队长的权限
            viewLeader.setVisibility(View.VISIBLE);
        } else {
            viewLeader.setVisibility(View.GONE);
        }
        // The tag is the class name, matching the tag switchFragment uses when it adds the
        // fragment.
        Fragment restoredPeople = getSupportFragmentManager().findFragmentByTag(TeamPeopleFragment.class.getName());
        teamPeopleFragment = restoredPeople instanceof TeamPeopleFragment ? (TeamPeopleFragment) restoredPeople : new TeamPeopleFragment();
        // setTeamInfo runs on restored and new instances alike, so both get this intent's team.
        teamPeopleFragment.setTeamInfo(teamInfo);
        // Only already-added fragments enter the list now; a new one is attached the first time
        // its tab is selected.
        if (teamPeopleFragment.isAdded()) fragmentList.add(teamPeopleFragment);
        Fragment restoredReview = getSupportFragmentManager().findFragmentByTag(TeamPeopleReviewFragment.class.getName());
        teamPeopleReviewFragment = restoredReview instanceof TeamPeopleReviewFragment ? (TeamPeopleReviewFragment) restoredReview : new TeamPeopleReviewFragment();
        teamPeopleReviewFragment.setTeamInfo(teamInfo);
        if (teamPeopleReviewFragment.isAdded()) fragmentList.add(teamPeopleReviewFragment);
        // Applies the start tab from "index"; with index 1, only the review fragment is attached
        // until the member tab is clicked.
        updateSelItem();
        tvPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selItem = 0;
                updateSelItem();
            }
        });

        tvAwaitReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selItem = 1;
                updateSelItem();
            }
        });

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    private void updateSelItem(){
        if(selItem == 0){
            // 0xFFFFFFFF is opaque white, the text color for the selected tab.
            tvPeople.setTextColor(0xFFFFFFFF);
            tvPeople.setBackgroundResource(R.drawable.bg_team_people_review_sel);
            tvAwaitReview.setTextColor(getResColor(R.color.black_3));
            tvAwaitReview.setBackgroundResource(R.drawable.bg_team_people_review);
            switchFragment(teamPeopleFragment);
        }else{
            tvPeople.setTextColor(getResColor(R.color.black_3));
            tvPeople.setBackgroundResource(R.drawable.bg_team_people_review);
            tvAwaitReview.setTextColor(0xFFFFFFFF);
            tvAwaitReview.setBackgroundResource(R.drawable.bg_team_people_review_sel);
            switchFragment(teamPeopleReviewFragment);
        }
    }

    private void switchFragment(Fragment target){
        // execute transaction between fragment
        if (target != null) {
            if(!target.isAdded()){
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fl_content, target, target.getClass().getName())
                        .commitAllowingStateLoss();
                fragmentList.add(target);
            }
            // Each hide is its own transaction; they queue in order before the show below.
            for (Fragment fragment : fragmentList) {
                if(fragment != target){
                    getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
                }
            }
            getSupportFragmentManager().beginTransaction().show(target).commitAllowingStateLoss();
        }
        // Running the queued transactions now makes isAdded true for the next switch, so a quick
        // second tap cannot add the same fragment twice.
        getSupportFragmentManager().executePendingTransactions();
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        tvPeople = findViewById(R.id.tv_people);
        tvAwaitReview = findViewById(R.id.tv_await_review);
        viewLeader = findViewById(R.id.view_leader);
        flContent = findViewById(R.id.fl_content);
    }
}
