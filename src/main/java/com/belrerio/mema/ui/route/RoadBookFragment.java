/*
 * Builds a four-tab route list: a pager of route fragments tied to a tab strip with a line
 * indicator, plus a filter button and a search button. The title list and fragment list share one
 * index order (mine, favorites, nearby, competition), and the selected index is kept in position.
 * Tapping filter opens a RouteFilterDialog for the current tab. Confirm or reset sends the filter
 * to that tab's fragment and records per tab whether a filter is active. The filter icon is
 * redrawn from that flag on each tab change.
 */
package com.belrerio.mema.ui.route;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belrerio.mema.R;
import com.belrerio.mema.SearchRouteActivity;
import com.belrerio.mema.adapter.RoadBookPagerAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.customview.ScaleTransitionPagerTitleView;
import com.belrerio.mema.dialog.RouteFilterDialog;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class RoadBookFragment extends BaseFragment implements View.OnClickListener {

    private ViewPager vpContent;
    private MagicIndicator magicIndicator;
    private RelativeLayout viewFilter;
    private LinearLayout viewSearch;
    private RoadBookPagerAdapter roadBookPagerAdapter;
    private MineRouteFragment mineRouteFragment;
    private CollectRouteFragment collectRouteFragment;
    private CompetitionRouteFragment competitionRouteFragment;
    private NearbyRouteFragment nearbyRouteFragment;
    private List<Fragment> fragmentList;

    private ImageView ivFilter;
    /**
     * One flag per tab, true after confirming that tab's filter and false after resetting it;
     * onPageSelected uses them to pick the icon.
     */
    private boolean isInFilterMine, isInFilterCollect, isInFilterNearby, isInFilterCompetition;

    /**
     * Each dialog is created lazily on first use and kept, so its contents persist between
     * openings of the same tab.
     */
    private RouteFilterDialog collectFilterDialog,mineFilterDialog,competitionFilterDialog, nearbyFilterDialog;

    /**
     * Index of the selected page, updated by onPageSelected; starts at 0 to match the pager's
     * first page.
     */
    private int position;

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        // Order must match fragmentList below, since a title's index is used as the page index.
        List<String> mDataList = new ArrayList<>();
        mDataList.add(getResString(R.string.mine));
        mDataList.add(getResString(R.string.my_favorites));
        mDataList.add(getResString(R.string.nearby));
        mDataList.add(getResString(R.string.competition_1));

        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                titleView.setNormalColor(getResources().getColor(R.color.color_76777D));
                titleView.setSelectedColor(getResources().getColor(R.color.black_2f));
                titleView.setText(mDataList.get(index));
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                // A tap on a title jumps the pager to that title's index.
                titleView.setOnClickListener(v -> vpContent.setCurrentItem(index));
                titleView.setEllipsize(null);
                titleView.setSingleLine(false);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                return titleView;
            }
            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // MODE_EXACTLY draws the line at this fixed 13 dp width instead of the title
                // width.
                indicator.setLineWidth(dipToPx(13));
                indicator.setColors(getResColor(R.color.main_color));
                indicator.setRoundRadius(dipToPx(3));
                indicator.setYOffset(dipToPx(4));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        competitionRouteFragment = new CompetitionRouteFragment();
        mineRouteFragment = new MineRouteFragment();
        nearbyRouteFragment = new NearbyRouteFragment();
        collectRouteFragment = new CollectRouteFragment();
        fragmentList = new ArrayList<>();
        fragmentList.add(mineRouteFragment);
        fragmentList.add(collectRouteFragment);
        fragmentList.add(nearbyRouteFragment);
        fragmentList.add(competitionRouteFragment);

        roadBookPagerAdapter = new RoadBookPagerAdapter(getChildFragmentManager(), fragmentList);
        vpContent.setAdapter(roadBookPagerAdapter);
        // With a limit equal to the page count, all four fragments stay alive, so their loaded
        // results and filters survive tab switches.
        vpContent.setOffscreenPageLimit(fragmentList.size());
        // Keeps the indicator in step with pager scrolling and selection.
        ViewPagerHelper.bind(magicIndicator, vpContent);

        viewFilter.setOnClickListener(this);
        viewSearch.setOnClickListener(this);

        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stored for onClick, which picks the dialog to open from it.
                RoadBookFragment.this.position=position;
                // Redraws the shared icon from the new tab's own flag; e.g. a filtered favorites
                // tab and an unfiltered nearby tab swap the icon when moving from index 1 to 2.
                if (position == 0) {
                    if (isInFilterMine) {
                        ivFilter.setImageResource(R.drawable.ic_filter_sel);
                    } else {
                        ivFilter.setImageResource(R.drawable.ic_filter);
                    }
                } else if (position == 1) {
                    if (isInFilterCollect) {
                        ivFilter.setImageResource(R.drawable.ic_filter_sel);
                    } else {
                        ivFilter.setImageResource(R.drawable.ic_filter);
                    }
                } else if (position == 2){
                    if (isInFilterNearby) {
                        ivFilter.setImageResource(R.drawable.ic_filter_sel);
                    } else {
                        ivFilter.setImageResource(R.drawable.ic_filter);
                    }
                } else if(position == 3){
                    if(isInFilterCompetition){
                        ivFilter.setImageResource(R.drawable.ic_filter_sel);
                    } else {
                        ivFilter.setImageResource(R.drawable.ic_filter);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_road_book, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        vpContent = view.findViewById(R.id.vp_content);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        viewFilter = view.findViewById(R.id.view_filter);
        viewSearch = view.findViewById(R.id.view_search);
        ivFilter = view.findViewById(R.id.iv_filter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_filter://筛选
                // Any index other than 0, 1 or 2 opens the competition dialog; with four pages
                // that is index 3.
                if(position==0){
                    showMineFilterDialog();
                }else if(position==1){
                    showCollectFilterDialog();
                }else if(position==2){
                    showNearbyFilterDialog();
                }else{
                    showCompetitionFilterDialog();
                }
                break;
            case R.id.view_search://搜索
                jumpPage(SearchRouteActivity.class);
                break;
        }
    }

    /**
     * The dialog gets the position current at creation; it is only reached from the competition
     * tab, so the first creation is on index 3. The listener is set again on every opening.
     */
    private void showCompetitionFilterDialog(){
        if(competitionFilterDialog==null){
            competitionFilterDialog = new RouteFilterDialog(context, position);
        }
        competitionFilterDialog.setOnClickListener(new RouteFilterDialog.OnClickListener() {
            @Override
            public void onConfirm(Integer filterType, Integer startCityId, Integer startSubCityId, Integer type, int minDistance, int maxDistance) {
                competitionRouteFragment.searchByCond(filterType, startCityId, startSubCityId, type, minDistance, maxDistance);
                ivFilter.setImageResource(R.drawable.ic_filter_sel);
                isInFilterCompetition = true;
            }
            @Override
            public void onReset() {
                competitionRouteFragment.reSetFilter();
                ivFilter.setImageResource(R.drawable.ic_filter);
                isInFilterCompetition = false;
            }
        });
        competitionFilterDialog.show();
    }


    /**
     * Same flow as the competition dialog, reached only from the nearby tab and bound to
     * nearbyRouteFragment and isInFilterNearby.
     */
    private void showNearbyFilterDialog(){
        if(nearbyFilterDialog==null){
            nearbyFilterDialog = new RouteFilterDialog(context, position);
        }
        nearbyFilterDialog.setOnClickListener(new RouteFilterDialog.OnClickListener() {
            @Override
            public void onConfirm(Integer filterType, Integer startCityId, Integer startSubCityId, Integer type, int minDistance, int maxDistance) {
                nearbyRouteFragment.searchByCond(filterType, startCityId, startSubCityId, type, minDistance, maxDistance);
                ivFilter.setImageResource(R.drawable.ic_filter_sel);
                isInFilterNearby = true;
            }
            @Override
            public void onReset() {
                nearbyRouteFragment.reSetFilter();
                ivFilter.setImageResource(R.drawable.ic_filter);
                isInFilterNearby = false;
            }
        });
        nearbyFilterDialog.show();
    }

    /**
     * Same flow, reached only from the mine tab (index 0) and bound to mineRouteFragment and
     * isInFilterMine.
     */
    private void showMineFilterDialog() {
        if (mineFilterDialog == null) {
            mineFilterDialog = new RouteFilterDialog(context, position);
        }
        mineFilterDialog.setOnClickListener(new RouteFilterDialog.OnClickListener() {
            @Override
            public void onConfirm(Integer filterType, Integer startCityId, Integer startSubCityId, Integer type, int minDistance, int maxDistance) {
                mineRouteFragment.searchByCond(filterType, startCityId, startSubCityId, type, minDistance, maxDistance);
                ivFilter.setImageResource(R.drawable.ic_filter_sel);
                isInFilterMine = true;
            }
            @Override
            public void onReset() {
                mineRouteFragment.reSetFilter();
                ivFilter.setImageResource(R.drawable.ic_filter);
                isInFilterMine = false;
            }
        });
        mineFilterDialog.show();
    }


    /**
     * Same flow, reached only from the favorites tab (index 1) and bound to collectRouteFragment
     * and isInFilterCollect.
     */
    private void showCollectFilterDialog(){
        if(collectFilterDialog==null){
            collectFilterDialog = new RouteFilterDialog(context, position);
        }
        collectFilterDialog.setOnClickListener(new RouteFilterDialog.OnClickListener() {
            @Override
            public void onConfirm(Integer filterType, Integer startCityId, Integer startSubCityId, Integer type, int minDistance, int maxDistance) {
                collectRouteFragment.searchByCond(filterType, startCityId, startSubCityId, type, minDistance, maxDistance);
                ivFilter.setImageResource(R.drawable.ic_filter_sel);
                isInFilterCollect = true;
            }
            @Override
            public void onReset() {
                collectRouteFragment.reSetFilter();
                ivFilter.setImageResource(R.drawable.ic_filter);
                isInFilterCollect = false;
            }
        });
        collectFilterDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeDialogSafety(competitionFilterDialog);
        closeDialogSafety(nearbyFilterDialog);
        closeDialogSafety(mineFilterDialog);
        closeDialogSafety(collectFilterDialog);
    }
}
