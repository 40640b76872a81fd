/*
 * Hosts three route point pages in a swipeable pager under a tab strip. onCreateView inflates the
 * layout and binds the indicator and pager; onFragmentFirstVisible then builds the title
 * navigator, the three child fragments and their pager adapter, and links indicator and pager
 * together. Titles and pages are matched by index, so mDataList and fragmentList must keep the
 * same order and size.
 */
package com.belrerio.mema.ui.route;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belrerio.mema.R;
import com.belrerio.mema.adapter.RoadBookPagerAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.customview.HackyViewPager;
import com.belrerio.mema.customview.ScaleTransitionPagerTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class InterestPointFragment extends BaseFragment {

    private MagicIndicator magicIndicator;
    private HackyViewPager vpContent;

    private List<Fragment> fragmentList ;
    private RoadBookPagerAdapter roadBookPagerAdapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fm_interest_point, container, false);
        initView(mRootView);
        return mRootView;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        // Tab titles in page order: index 0 goes with DefaultPointFragment, 1 with
        // LastTimePointFragment and 2 with LastDistancePointFragment.
        List<String> mDataList = new ArrayList<>();
        mDataList.add(getResString(R.string.default_item));
        mDataList.add(getResString(R.string.last_time));
        mDataList.add(getResString(R.string.last_distance));
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                //设置字体颜色
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.black_6));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.black));
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setTypeface(Typeface.DEFAULT_BOLD);
                // Tapping a title jumps the pager to the page with the same index.
                simplePagerTitleView.setOnClickListener(view -> vpContent.setCurrentItem(index));
                // With no ellipsis and multiple lines allowed, a long title wraps at 18 sp instead
                // of being cut off.
                simplePagerTitleView.setEllipsize(null);
                simplePagerTitleView.setSingleLine(false);
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 13 dp width set next, not at the width
                // of the title.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(dipToPx(13.0F));
                indicator.setColors(getResColor(R.color.main_color));
                indicator.setRoundRadius(dipToPx(3.0F));
                indicator.setYOffset(dipToPx(4.0F));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        fragmentList = new ArrayList<>();
        fragmentList.add(new DefaultPointFragment());
        fragmentList.add(new LastTimePointFragment());
        fragmentList.add(new LastDistancePointFragment());

        // Uses the child fragment manager because the pages are nested inside this fragment rather
        // than attached to the activity.
        roadBookPagerAdapter = new RoadBookPagerAdapter(getChildFragmentManager(), fragmentList);

        vpContent.setAdapter(roadBookPagerAdapter);
        // With 3 pages, a limit of 3 keeps every page alive while swiping, so no child view is
        // destroyed and rebuilt.
        vpContent.setOffscreenPageLimit(fragmentList.size());
        // Links indicator and pager so swipes move the tab line and title selection; it comes
        // after the adapter is set on the pager.
        ViewPagerHelper.bind(magicIndicator, vpContent);
    }

    private void initView(View mRootView) {
        magicIndicator= mRootView.findViewById(R.id.magic_indicator);
        vpContent = mRootView.findViewById(R.id.vp_content);
    }
}
