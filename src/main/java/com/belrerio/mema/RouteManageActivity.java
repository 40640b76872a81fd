/*
 * Shows four route lists (own, favorites, nearby, competition) as pages in a swipeable pager, with
 * a tab indicator above them and one shared filter button. The integer "type" extra from the
 * launching intent goes to every page fragment and is passed on to the search screen. A
 * page-change listener keeps the current page index in a field, and that index decides which of
 * four lazily created filter dialogs opens. Each dialog's confirm and reset callbacks run its
 * fragment's search, set a per-page flag, and swap the shared filter icon. The activity listens on
 * the EventBus between onCreate and onDestroy: one event jumps back to the first page and another
 * closes the screen.
 */
package com.belrerio.mema;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belrerio.mema.adapter.RoadBookPagerAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.HackyViewPager;
import com.belrerio.mema.customview.ScaleTransitionPagerTitleView;
import com.belrerio.mema.dialog.RouteFilterDialog;
import com.belrerio.mema.eventbus.CreateReverseOkEvent;
import com.belrerio.mema.eventbus.SelectLinkRoteEvent;
import com.belrerio.mema.ui.route.CollectRouteFragment;
import com.belrerio.mema.ui.route.CompetitionRouteFragment;
import com.belrerio.mema.ui.route.MineRouteFragment;
import com.belrerio.mema.ui.route.NearbyRouteFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks on the filter and search views itself, so onClick must tell them apart by view
 * id.
 */
public class RouteManageActivity extends BaseActivity implements View.OnClickListener {
    private CommonTitleView ctvTitle;
    private LinearLayout viewSearch;
    private RelativeLayout viewFilter;
    private ImageView ivFilter;

    private HackyViewPager vpContent;
    /**
     * Read from the intent extra "type", with 0 when it is absent, and passed unchanged to all
     * four fragments and to SearchRouteActivity.
     */
    private int type;

    /**
     * The order of this list must match the order of the tab titles and the index checks in
     * onPageSelected and onClick: 0 is the own-routes page, 1 is favorites, 2 is nearby and 3 is
     * competition.
     */
    private List<Fragment> fragmentList;
    private MineRouteFragment mineRouteFragment;
    private CollectRouteFragment collectRouteFragment;
    private NearbyRouteFragment nearbyRouteFragment;
    private CompetitionRouteFragment competitionRouteFragment;
    private RoadBookPagerAdapter roadBookPagerAdapter;

    /**
     * Starts at 0 because the pager opens on its first page, and it changes only in
     * onPageSelected. Before any swipe, the filter button therefore opens the own-routes dialog.
     */
    private int position;

    /**
     * Each dialog is built the first time its page's filter is opened, then reused for later opens
     * from that page.
     */
    private RouteFilterDialog mineFilterDialog;
    private RouteFilterDialog collectFilterDialog;
    private RouteFilterDialog nearbyFilterDialog;
    private RouteFilterDialog competitionFilterDialog;

    /**
     * One flag per page records whether that page has an applied filter. Only a single ivFilter
     * icon exists, so onPageSelected needs these flags to restore the right icon when pages
     * change.
     */
    private boolean isInFilterMine;
    private boolean isInFilterCollect;
    private boolean isInFilterNearby;
    private boolean isInFilterCompetition;
    private MagicIndicator magicIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_manage);
        // Must run after setContentView and before anything below touches the view fields, or
        // those fields would still be null.
        initView();
        type = getIntent().getIntExtra("type", 0);

        ctvTitle.setBackClick(this);

        // Tab titles, in the same order as fragmentList.
        final List<String> mDataList = new ArrayList<>();
        mDataList.add(getResString(R.string.mine));
        mDataList.add(getResString(R.string.my_favorites));
        mDataList.add(getResString(R.string.nearby));
        mDataList.add(getResString(R.string.competition_1));
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView scaleTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
                scaleTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.color_76777D));
                scaleTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.black_2f));
                scaleTransitionPagerTitleView.setText(mDataList.get(index));
                scaleTransitionPagerTitleView.setTypeface(Typeface.DEFAULT_BOLD);
                // Tapping a tab moves the pager to that index. The indicator then follows through
                // the ViewPagerHelper binding made further down.
                scaleTransitionPagerTitleView.setOnClickListener(view -> vpContent.setCurrentItem(index));
                // Long titles wrap onto several lines instead of being cut off with an ellipsis.
                scaleTransitionPagerTitleView.setEllipsize(null);
                scaleTransitionPagerTitleView.setSingleLine(false);
                scaleTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                return scaleTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws a line of fixed width, 13dp here with rounded 3dp ends,
                // whatever the title's width.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setLineWidth(dipToPx(13));
                linePagerIndicator.setColors(getResColor(R.color.main_color));
                linePagerIndicator.setRoundRadius(dipToPx(3));
                linePagerIndicator.setYOffset(dipToPx(4));
                return linePagerIndicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        mineRouteFragment = new MineRouteFragment();
        collectRouteFragment = new CollectRouteFragment();
        nearbyRouteFragment = new NearbyRouteFragment();
        competitionRouteFragment = new CompetitionRouteFragment();
        // All four fragments get the same type before they are handed to the adapter.
        mineRouteFragment.setType(type);
        collectRouteFragment.setType(type);
        nearbyRouteFragment.setType(type);
        competitionRouteFragment.setType(type);
        fragmentList = new ArrayList<>();
        fragmentList.add(mineRouteFragment);
        fragmentList.add(collectRouteFragment);
        fragmentList.add(nearbyRouteFragment);
        fragmentList.add(competitionRouteFragment);
        roadBookPagerAdapter = new RoadBookPagerAdapter(getSupportFragmentManager(), fragmentList);
        vpContent.setAdapter(roadBookPagerAdapter);
        // The limit equals the page count (4). The farthest page is only 3 away, so once a
        // fragment is created it stays attached while the user swipes. Filters applied to one page
        // survive visits to the others.
        vpContent.setOffscreenPageLimit(fragmentList.size());
        // Links the indicator to the pager's scroll and selection callbacks so the underline moves
        // with swipes.
        ViewPagerHelper.bind(magicIndicator, vpContent);

        viewFilter.setOnClickListener(this);
        viewSearch.setOnClickListener(this);

        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The parameter hides the field of the same name, so the outer instance is named
                // explicitly.
                RouteManageActivity.this.position = position;
                // Restores the shared icon from the page's own flag. For example, after filtering
                // the nearby page, swiping to page 0 with isInFilterMine false shows the plain
                // icon. Swiping back to page 2 shows the selected icon again.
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
                } else if (position == 2) {
                    if (isInFilterNearby) {
                        ivFilter.setImageResource(R.drawable.ic_filter_sel);
                    } else {
                        ivFilter.setImageResource(R.drawable.ic_filter);
                    }
                } else if (position == 3) {
                    if (isInFilterCompetition) {
                        ivFilter.setImageResource(R.drawable.ic_filter_sel);
                    } else {
                        ivFilter.setImageResource(R.drawable.ic_filter);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_filter:
                // Any index other than 0, 1 or 2 falls to the competition dialog in the else
                // branch.
                if (position == 0) {
                    showMineFilterDialog();
                } else if (position == 1) {
                    showCollectFilterDialog();
                } else if (position == 2) {
                    showNearbyFilterDialog();
                } else {
                    showCompetitionFilterDialog();
                }
                break;
            case R.id.view_search:
                // 路书搜索
                Intent intent = new Intent(RouteManageActivity.this, SearchRouteActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
        }
    }

    /**
     * The dialog gets position when it is created. Since this runs only while page 3 is current,
     * that value is 3. The listener is set again on every open, replacing the previous one.
     */
    private void showCompetitionFilterDialog() {
        if (competitionFilterDialog == null) {
            competitionFilterDialog = new RouteFilterDialog(this, position);
        }
        competitionFilterDialog.setOnClickListener(new RouteFilterDialog.OnClickListener() {
            @Override
            public void onConfirm(Integer countryIdx, Integer provinceIdx, Integer cityIdx, Integer distIdx, int distT, int distanceIdx) {
                competitionRouteFragment.searchByCond(countryIdx, provinceIdx, cityIdx, distIdx, distT, distanceIdx);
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
     * Same pattern as the competition dialog, bound to page 2 and nearbyRouteFragment.
     */
    private void showNearbyFilterDialog() {
        if (nearbyFilterDialog == null) {
            nearbyFilterDialog = new RouteFilterDialog(this, position);
        }
        nearbyFilterDialog.setOnClickListener(new RouteFilterDialog.OnClickListener() {
            @Override
            public void onConfirm(Integer countryIdx, Integer provinceIdx, Integer cityIdx, Integer distIdx, int distT, int distanceIdx) {
                nearbyRouteFragment.searchByCond(countryIdx, provinceIdx, cityIdx, distIdx, distT, distanceIdx);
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
     * Same pattern, bound to page 0 and mineRouteFragment. The last onConfirm value is forwarded
     * as is, under a different parameter name.
     */
    private void showMineFilterDialog() {
        if (mineFilterDialog == null) {
            mineFilterDialog = new RouteFilterDialog(this, position);
        }
        mineFilterDialog.setOnClickListener(new RouteFilterDialog.OnClickListener() {
            @Override
            public void onConfirm(Integer countryIdx, Integer provinceIdx, Integer cityIdx, Integer distIdx, int distT, int create) {
                mineRouteFragment.searchByCond(countryIdx, provinceIdx, cityIdx, distIdx, distT, create);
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
     * Same pattern, bound to page 1 and collectRouteFragment.
     */
    private void showCollectFilterDialog() {
        if (collectFilterDialog == null) {
            collectFilterDialog = new RouteFilterDialog(this, position);
        }
        collectFilterDialog.setOnClickListener(new RouteFilterDialog.OnClickListener() {
            @Override
            public void onConfirm(Integer countryIdx, Integer provinceIdx, Integer cityIdx, Integer distIdx, int distT, int create) {
                collectRouteFragment.searchByCond(countryIdx, provinceIdx, cityIdx, distIdx, distT, create);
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

    /**
     * Delivered on the main thread because it moves the pager. If the page actually changes,
     * onPageSelected then updates position and the filter icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void createReverseOkEvent(CreateReverseOkEvent createReverseOkEvent) {
        vpContent.setCurrentItem(0);
    }

    /**
     * Closes this screen when the event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectLinkRoteEvent(SelectLinkRoteEvent event) {
        finish();
    }

    /**
     * Binds every view field used elsewhere. It runs once, from onCreate.
     */
    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        viewSearch = findViewById(R.id.view_search);
        viewFilter = findViewById(R.id.view_filter);
        ivFilter = findViewById(R.id.iv_filter);

        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        vpContent = findViewById(R.id.vp_content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All four dialogs are passed on, including any that were never opened and are still null.
        closeDialogSafety(competitionFilterDialog);
        closeDialogSafety(nearbyFilterDialog);
        closeDialogSafety(mineFilterDialog);
        closeDialogSafety(collectFilterDialog);
        // Unregisters so no events reach this activity after it is destroyed. The isRegistered
        // check keeps the pair symmetric with the guarded registration in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
