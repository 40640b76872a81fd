/*
 * Builds both tab pages once, stacks them in one container and shows one at a time, so switching
 * tabs keeps each page's loaded state. The two tab labels carry the selected state, and selectTab
 * keeps the labels and the pages in step.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.ui.team.MyTeamFragment;
import com.belrerio.mema.ui.team.NearbyTeamFragment;

/**
 * Teams: the user's own teams and the teams nearby, in two tabs; the title's search icon opens
 * the team search.
 */
public class TeamActivity extends BaseActivity {
    private TextView tvMyTeam;
    private TextView tvNearbyTeam;
    /**
     * Always new instances; onCreate removes any restored copies, so these are the only pages in
     * the container.
     */
    private final Fragment myTeamFragment = new MyTeamFragment();
    private final Fragment nearbyTeamFragment = new NearbyTeamFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);
        CommonTitleView ctvTitle = findViewById(R.id.ctv_title);
        tvMyTeam = findViewById(R.id.tv_my_team);
        tvNearbyTeam = findViewById(R.id.tv_nearby_team);
        ctvTitle.setBackClick(this);
        ctvTitle.changeTitle(getResString(R.string.screens_team));
        ctvTitle.setRightDraw(R.drawable.ic_search_black);
        ctvTitle.setRightClick(v -> jumpPage(TeamSearchActivity.class));
        // After recreation the fragment manager brings back the old pages; removing them first
        // prevents two copies of each tab from stacking in the container.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored.getId() == R.id.fl_content) {
                transaction.remove(restored);
            }
        }
        transaction
                .add(R.id.fl_content, myTeamFragment)
                .add(R.id.fl_content, nearbyTeamFragment)
                .hide(nearbyTeamFragment)
                .commitAllowingStateLoss();
        // Matches the starting state, in which the nearby page is hidden.
        tvMyTeam.setSelected(true);
        tvMyTeam.setOnClickListener(this::selectTab);
        tvNearbyTeam.setOnClickListener(this::selectTab);
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    private void selectTab(View tab) {
        // Any view other than the my-teams label counts as the nearby tab.
        boolean my = tab == tvMyTeam;
        tvMyTeam.setSelected(my);
        tvNearbyTeam.setSelected(!my);
        getSupportFragmentManager().beginTransaction()
                .show(my ? myTeamFragment : nearbyTeamFragment)
                .hide(my ? nearbyTeamFragment : myTeamFragment)
                .commitAllowingStateLoss();
    }
}
