/*
 * Shows offline events in two swipeable tabs, nearby and recommended, with a search icon in the
 * title bar that opens SearchEventActivity. onCreate builds the tab labels, a MagicIndicator
 * navigator whose adapter draws each title and the underline, and a pager holding the two
 * fragments. Label i and fragment i are added in the same order, so title index and page index
 * line up, and ViewPagerHelper.bind keeps swiping and tapping in sync.
 */
package com.belrerio.mema;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belrerio.mema.adapter.EventPageAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.HackyViewPager;
import com.belrerio.mema.customview.ScaleTransitionPagerTitleView;
import com.belrerio.mema.ui.event_offline.NearbyOfflineEventFragment;
import com.belrerio.mema.ui.event_offline.RecommendOfflineEventFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class OfflineEventListActivity extends BaseActivity {
    private CommonTitleView ctvTitle;
    private MagicIndicator magicIndicator;
    private HackyViewPager vpContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_event);
        initView();
        ctvTitle.setBackClick(this);
        ctvTitle.setRightDraw(R.drawable.ic_search_black);
        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpPage(SearchEventActivity.class);
            }
        });
        // 2 dp converted to pixels pads the search icon on every side.
        int dp2 = dipToPx(2);
        ctvTitle.getIvCommonRight().setPadding(dp2, dp2, dp2, dp2);
        // Order matters: index 0 is nearby and index 1 is recommend, matching fragmentList below.
        List<String> mDataList = new ArrayList<>();
        mDataList.add(getResString(R.string.nearby));
        mDataList.add(getResString(R.string.recommend));
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count comes from the label list and must equal the pager's page count
                // for indexes to line up.
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.color_6B6F77));
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.main_color));
                colorTransitionPagerTitleView.setText(mDataList.get(index));
                colorTransitionPagerTitleView.setTypeface(Typeface.DEFAULT_BOLD);
                // Tapping title i switches the pager to page i.
                colorTransitionPagerTitleView.setOnClickListener(v -> vpContent.setCurrentItem(index));
                // With no ellipsis and a single line, each label is drawn whole on one line.
                colorTransitionPagerTitleView.setEllipsize(null);
                colorTransitionPagerTitleView.setSingleLine(true);
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY fixes the underline at 14 dp wide whatever the title width; it is 2
                // dp tall with 2 dp rounded corners and a 10 dp Y offset.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(dipToPx(14));
                indicator.setColors(getResColor(R.color.main_color));
                indicator.setRoundRadius(dipToPx(2));
                indicator.setYOffset(dipToPx(10));
                indicator.setLineHeight(dipToPx(2));
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        NearbyOfflineEventFragment nearbyOfflineEventFragment = new NearbyOfflineEventFragment();
        RecommendOfflineEventFragment recommendOfflineEventFragment = new RecommendOfflineEventFragment();

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(nearbyOfflineEventFragment);
        fragmentList.add(recommendOfflineEventFragment);
        EventPageAdapter eventPageAdapter = new EventPageAdapter(getSupportFragmentManager(), fragmentList);
        vpContent.setAdapter(eventPageAdapter);
        // A limit equal to the page count, 2 here, keeps both fragments alive when switching tabs.
        vpContent.setOffscreenPageLimit(fragmentList.size());
        // Forwards pager scroll and selection events to the indicator so the selected title and
        // underline follow swipes.
        ViewPagerHelper.bind(magicIndicator, vpContent);
        // Title bar padded by status bar insets, content root by navigation bar insets.
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        vpContent = (HackyViewPager) findViewById(R.id.vp_content);
    }
}
