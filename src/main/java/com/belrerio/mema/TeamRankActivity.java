/*
 * Shows the current user's rank within one team, taken from the "team" intent extra, across four
 * time-range tabs, each backed by its own TeamRankFragment in a ViewPager2. A MagicIndicator tab
 * strip mirrors the pager through a page-change callback, and tapping a title moves the pager. Two
 * toggle buttons set a shared cyclingDataType (2 for the distance button, 1 for the ascent button)
 * on all four fragments and ask each to reload. The header showing the user's rank and total is
 * filled only by TeamRankEvent posts received over EventBus, which the activity registers for in
 * onCreate and unregisters from in onDestroy.
 */
package com.belrerio.mema;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.belrerio.mema.adapter.TeamRankPagerAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.TeamRankEvent;
import com.belrerio.mema.network.bean.TeamInfo;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.ui.team.TeamRankFragment;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 排行
 */
public class TeamRankActivity extends BaseActivity {
    private CommonTitleView ctvTitle;
    private RelativeLayout viewInfo;
    private ImageView ivAvatar;
    private TextView tvName;
    private LinearLayout viewRankWay;
    private TextView tvDistance;
    private TextView tvSlopUp;
    private TextView tvMyRanking;
    private TextView tvRankDistance;
    private TextView tvDistanceUnit;
    private MagicIndicator magicIndicator;
    private ViewPager2 vpContent;
    private TeamInfo teamInfo;
    private TeamRankFragment rankingFragment1;
    private TeamRankFragment rankingFragment2;
    private TeamRankFragment rankingFragment3;
    private TeamRankFragment rankingFragment4;
    /**
     * Selected ranking metric, shared with all four fragments: 2 is set by the distance button, 1
     * by the ascent button. It starts at 2, so the distance button's handler does nothing until
     * the ascent button has been tapped.
     */
    private int cyclingDataType = 2;
    private int timeType = 1;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_rank);
        initView();
        // The "team" extra must be present, because its id is passed to every fragment below; the
        // fragments are built only after this read.
        teamInfo = (TeamInfo) getIntent().getSerializableExtra("team");
        ctvTitle.setBackClick(this);
        ctvTitle.setBackDraw(R.drawable.ic_back_white);
        ctvTitle.setTitleColor(R.color.white);

        GlideUtils.loadImageUrl(ivAvatar, UserInfoHelper.getInstance().getHeadUrl());
        tvName.setText(UserInfoHelper.getInstance().getNickname());

        // Tab titles; their order must match the fragment list built below, since a title's index
        // is used directly as the pager position.
        final List<String> mDataList = new ArrayList<>();
        mDataList.add(getResString(R.string.last_week));
        mDataList.add(getResString(R.string.last_month));
        mDataList.add(getResString(R.string.last_year));
        mDataList.add(getResString(R.string.total));
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the four titles across the full indicator width instead of letting
        // them scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResColor(R.color.color_6B6F77));
                simplePagerTitleView.setSelectedColor(getResColor(R.color.main_color));
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setTypeface(Typeface.DEFAULT_BOLD);
                simplePagerTitleView.setTextSize(14);
                // Tapping a title only moves the pager; the indicator then follows through the
                // page-change callback registered at the end of onCreate.
                simplePagerTitleView.setOnClickListener(v -> vpContent.setCurrentItem(index));
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(getResColor(R.color.main_color));
                // Offsets are in dp and converted to pixels, so the underline keeps the same look
                // across screen densities.
                indicator.setYOffset(dipToPx(3));
                indicator.setLineHeight(dipToPx(2));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Page i receives type i + 1, so types 1 to 4 line up with the titles last week, last
        // month, last year and total. All four fragments are also kept in fields, so the metric
        // toggles can reach each of them directly.
        List<Fragment> fragments = new ArrayList<>();
        rankingFragment1 = new TeamRankFragment();
        rankingFragment1.setType(1);
        rankingFragment1.setTeamId(teamInfo.getId());
        fragments.add(rankingFragment1);
        rankingFragment2 = new TeamRankFragment();
        rankingFragment2.setType(2);
        rankingFragment2.setTeamId(teamInfo.getId());
        fragments.add(rankingFragment2);
        rankingFragment3 = new TeamRankFragment();
        rankingFragment3.setType(3);
        rankingFragment3.setTeamId(teamInfo.getId());
        fragments.add(rankingFragment3);
        rankingFragment4 = new TeamRankFragment();
        rankingFragment4.setType(4);
        rankingFragment4.setTeamId(teamInfo.getId());
        fragments.add(rankingFragment4);


        tvDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The early return keeps a repeated tap on the selected button from reloading all
                // four lists.
                if (cyclingDataType == 2) {
                    return;
                }
                cyclingDataType = 2;
                tvDistance.setBackgroundResource(R.drawable.bg_team_rank_sel);
                tvSlopUp.setBackgroundResource(0);

                tvDistance.setTextColor(getResColor(R.color.white));
                tvSlopUp.setTextColor(getResColor(R.color.color_25));

                // Every fragment is updated, not just the visible one, so each page shows the new
                // metric when the user swipes to it.
                rankingFragment1.setCyclingDataType(cyclingDataType);
                rankingFragment2.setCyclingDataType(cyclingDataType);
                rankingFragment3.setCyclingDataType(cyclingDataType);
                rankingFragment4.setCyclingDataType(cyclingDataType);
                rankingFragment1.notifyData();
                rankingFragment2.notifyData();
                rankingFragment3.notifyData();
                rankingFragment4.notifyData();
                // This only resets the unit label; the rank and value in the header keep their old
                // numbers until the next TeamRankEvent arrives.
                tvDistanceUnit.setText(getResString(R.string.total_mileage_1) + "/" + UnitConversionUtil.getUnit());
            }
        });
        tvSlopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the distance handler: it switches to metric 1, swaps the highlight
                // background and text colours, and reloads every fragment.
                if (cyclingDataType == 1) {
                    return;
                }
                cyclingDataType = 1;
                tvDistance.setBackgroundResource(0);
                tvSlopUp.setBackgroundResource(R.drawable.bg_team_rank_sel);

                tvDistance.setTextColor(getResColor(R.color.color_25));
                tvSlopUp.setTextColor(getResColor(R.color.white));
                rankingFragment1.setCyclingDataType(cyclingDataType);
                rankingFragment2.setCyclingDataType(cyclingDataType);
                rankingFragment3.setCyclingDataType(cyclingDataType);
                rankingFragment4.setCyclingDataType(cyclingDataType);
                rankingFragment1.notifyData();
                rankingFragment2.notifyData();
                rankingFragment3.notifyData();
                rankingFragment4.notifyData();
                // Uses the altitude unit, not the distance unit, to match the ascent metric.
                tvDistanceUnit.setText(getResString(R.string.total_asent) + "/" + UnitConversionUtil.getAltitudeUnit());
            }
        });
        // Registration comes before the pager adapter is set, so events posted while the fragments
        // load are not missed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        TeamRankPagerAdapter fragmentStateAdapter = new TeamRankPagerAdapter(this, fragments);
        vpContent.setAdapter(fragmentStateAdapter);
        // A limit equal to the page count (4) keeps every page alive once it has been created, so
        // the fragments stay attached while their data is reloaded.
        vpContent.setOffscreenPageLimit(fragments.size());
        vpContent.setCurrentItem(0);
        // ViewPager2 does not drive MagicIndicator by itself, so each scroll, selection and state
        // change is forwarded by hand.
        vpContent.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Runs on the main thread, because it writes to views. Which value is shown depends on
     * cyclingDataType at the moment the event arrives, not when it was posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    public void teamRankEvent(TeamRankEvent event) {
        if (event != null) {
            tvMyRanking.setText(String.valueOf(event.getUserRanking()));
            if (cyclingDataType == 2) {
                // The conversion returns the display value together with its unit, so the label
                // and number stay consistent with the user's unit setting.
                UnitBean bean = UnitConversionUtil.distanceSetting111(event.getDistance());
                tvRankDistance.setText(bean.getValue());
                tvDistanceUnit.setText(getResString(R.string.total_mileage_1)+"/"+bean.getUnit());
            } else {
                UnitBean bean = UnitConversionUtil.altitudeSetting(event.getAscent());
                tvRankDistance.setText(bean.getValue());
                tvDistanceUnit.setText(getResString(R.string.total_asent)+"/"+bean.getUnit());
            }

        }
    }

    /**
     * Must run right after setContentView and before any field is used; onCreate depends on this
     * order.
     */
    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        viewRankWay = findViewById(R.id.view_rank_way);
        tvDistance = findViewById(R.id.tv_distance);
        tvSlopUp = findViewById(R.id.tv_slop_up);
        tvMyRanking = findViewById(R.id.tv_my_ranking);
        tvRankDistance = findViewById(R.id.tv_rank_distance);
        tvDistanceUnit = findViewById(R.id.tv_distance_unit);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        viewInfo = findViewById(R.id.view_info);
        magicIndicator = findViewById(R.id.magic_indicator);
        vpContent = findViewById(R.id.vp_content);
    }

    /**
     * Unregistering keeps EventBus from holding on to the destroyed activity and delivering events
     * to its dead views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
