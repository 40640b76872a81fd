/*
 * Shows a medal screen with three tabs, each a fragment showing one medal category for the user
 * whose id arrives in the "userId" extra. A MagicIndicator title bar and a ViewPager2 are kept in
 * step both ways: tapping a title moves the pager, and the pager's scroll and selection callbacks
 * are passed on to the indicator so that it follows swipes. The titles and the fragments are built
 * in the same order, so the first title labels AbilityMedalFragment, the second
 * AchievementMedalFragment and the third ActivityMedalFragment.
 */
package com.belrerio.mema;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.belrerio.mema.adapter.MedalPagerAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.ui.medal.AbilityMedalFragment;
import com.belrerio.mema.ui.medal.AchievementMedalFragment;
import com.belrerio.mema.ui.medal.ActivityMedalFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 勋章中心
 */
public class MedalActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private MagicIndicator magicIndicator;
    private ViewPager2 vpContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal);

        initView();


        // Falls back to 0 when the caller passes no userId, and this one value is handed to all
        // three fragments.
        long userId = getIntent().getLongExtra("userId", 0);

        ctvTitle.setBackClick(this);

        List<String> mDataList = new ArrayList<>();
        mDataList.add(getResString(R.string.medal_type_1));
        mDataList.add(getResString(R.string.medal_type_2));
        mDataList.add(getResString(R.string.medal_type_3));

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode shares the bar's width among the three titles instead of letting them scroll
        // sideways.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // ColorTransitionPagerTitleView blends from the normal color to the selected color
                // as the page scrolls, instead of switching at once.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResColor(R.color.black_9));
                simplePagerTitleView.setSelectedColor(getResColor(R.color.black_3));
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                simplePagerTitleView.setTypeface(Typeface.DEFAULT_BOLD);
                simplePagerTitleView.setOnClickListener(view -> vpContent.setCurrentItem(index));
                // With no ellipsis and more than one line allowed, a long title wraps onto further
                // lines instead of being cut off.
                simplePagerTitleView.setEllipsize(null);
                simplePagerTitleView.setSingleLine(false);
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineWidth(dipToPx(2f));
                indicator.setColors(getResColor(R.color.main_color));
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);

        // Without this forwarding the indicator would change only when a title is tapped, not when
        // the user swipes between pages.
        vpContent.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });

        // The fragments are added in the same order as the titles in mDataList, so index i of the
        // pager matches title i.
        List<Fragment> fragmentList = new ArrayList<>();

        AbilityMedalFragment abilityMedalFragment = new AbilityMedalFragment();
        abilityMedalFragment.setUserId(userId);
        fragmentList.add(abilityMedalFragment);

        AchievementMedalFragment achievementMedalFragment = new AchievementMedalFragment();
        achievementMedalFragment.setUserId(userId);
        fragmentList.add(achievementMedalFragment);

        ActivityMedalFragment activityMedalFragment = new ActivityMedalFragment();
        activityMedalFragment.setUserId(userId);
        fragmentList.add(activityMedalFragment);

        MedalPagerAdapter adapter = new MedalPagerAdapter(this, fragmentList);
        vpContent.setAdapter(adapter);
        // A limit equal to the fragment count, here 3, keeps every tab's page alive once it has
        // been created, so switching tabs does not recreate them.
        vpContent.setOffscreenPageLimit(fragmentList.size());



        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        magicIndicator = findViewById(R.id.magic_indicator);
        vpContent = findViewById(R.id.vp_content);
    }

}
