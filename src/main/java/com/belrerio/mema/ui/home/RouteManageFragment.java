/*
 * Shows a four-page route screen: a MagicIndicator tab strip bound to a HackyViewPager that holds
 * MineRouteFragment, CollectRouteFragment, NearbyRouteFragment and CompetitionRouteFragment.
 * onCreateView only looks up the views; all wiring waits until onFragmentFirstVisible. The shared
 * filter button opens the RouteFilterDialog of the current page. That dialog sends its conditions
 * to the matching child fragment and sets a per-page flag, which redraws the single filter icon
 * whenever the page changes. The title's add button opens a chooser that starts route creation or
 * import activities. A CreateReverseOkEvent sends the pager back to the first page, and
 * onDestroyView closes the dialogs and drops the EventBus subscription.
 */
package com.belrerio.mema.ui.home;

import android.content.Context;
import android.content.Intent;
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

import com.belrerio.mema.AddRouteActivity;
import com.belrerio.mema.CreateRouteCnActivity;
import com.belrerio.mema.CreateRouteEnActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SearchRouteActivity;
import com.belrerio.mema.ThirdRouteActivity;
import com.belrerio.mema.adapter.RoadBookPagerAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.HackyViewPager;
import com.belrerio.mema.customview.ScaleTransitionPagerTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.dialog.RouteFilterDialog;
import com.belrerio.mema.dialog.SelectAddRouteDialog;
import com.belrerio.mema.eventbus.CreateReverseOkEvent;
import com.belrerio.mema.ui.route.CollectRouteFragment;
import com.belrerio.mema.ui.route.CompetitionRouteFragment;
import com.belrerio.mema.ui.route.MineRouteFragment;
import com.belrerio.mema.ui.route.NearbyRouteFragment;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;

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

public class RouteManageFragment extends BaseFragment implements View.OnClickListener {

  private HackyViewPager vpContent;
  private MagicIndicator magicIndicator;
  private RoadBookPagerAdapter roadBookPagerAdapter;
  private MineRouteFragment mineRouteFragment;
  private CollectRouteFragment collectRouteFragment;
  private NearbyRouteFragment nearbyRouteFragment;
  private CompetitionRouteFragment competitionRouteFragment;
  private List<Fragment> fragmentList;
  private CommonTitleView ctvTitle;
  private RelativeLayout viewFilter;
  private ImageView ivFilter;
  private LinearLayout viewSearch;
  /**
   * Index of the selected page, 0 to 3, updated only in onPageSelected. It starts at 0, so before
   * any swipe the filter button targets the first page.
   */
  private int position;
  /**
   * Holds the most recent chooser dialog so onDestroyView can close it.
   */
  private SelectAddRouteDialog selectAddRouteDialog;
  /**
   * One filter dialog per page, each built on first use and then reused for later shows.
   */
  private RouteFilterDialog collectFilterDialog;
  private RouteFilterDialog mineFilterDialog;
  private RouteFilterDialog nearbyFilterDialog;
  private RouteFilterDialog competitionFilterDialog;
  /**
   * Per-page filter flags: set true on confirm and false on reset. onPageSelected reads them
   * because all four pages share the one ivFilter icon.
   */
  private boolean isInFilterMine;
  private boolean isInFilterCollect;
  private boolean isInFilterNearby;
  private boolean isInFilterCompetition;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Only inflates and binds views here; onFragmentFirstVisible depends on initView having
    // already filled every view field.
    View view = inflater.inflate(R.layout.fm_route_manage, container, false);
    initView(view);
    return view;
  }

  @Override
  protected void onFragmentFirstVisible() {
    super.onFragmentFirstVisible();
    // Hides the back control and turns the right slot into an add button that opens the route
    // chooser.
    ctvTitle.setBackGone();
    ctvTitle.setRightDraw(R.drawable.ic_add_a);
    ctvTitle.setRightClick(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showSelectAddRouteDialog();
      }
    });


    // Title order must match the fragment order built below, because a tab's index is used
    // directly as the pager item index.
    final List<String> mDataList = new ArrayList<>();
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
        // Built once per tab index; clicking the title moves the pager to that same index.
        ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
        titleView.setNormalColor(getResources().getColor(R.color.color_76777D));
        titleView.setSelectedColor(getResources().getColor(R.color.black_2f));
        titleView.setText(mDataList.get(index));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setOnClickListener(view -> {
          vpContent.setCurrentItem(index);
        });
        // No ellipsis and multi-line text let a long title wrap instead of being cut off.
        titleView.setEllipsize(null);
        titleView.setSingleLine(false);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return titleView;
      }

      @Override
      public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // MODE_EXACTLY gives the underline a fixed 13dp width whatever the title width.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineWidth(dipToPx(13));
        indicator.setColors(getResColor(R.color.main_color));
        indicator.setRoundRadius(dipToPx(3));
        indicator.setYOffset(dipToPx(4));
        return indicator;
      }
    });
    magicIndicator.setNavigator(commonNavigator);

    mineRouteFragment = new MineRouteFragment();
    collectRouteFragment = new CollectRouteFragment();
    nearbyRouteFragment = new NearbyRouteFragment();
    competitionRouteFragment = new CompetitionRouteFragment();

    fragmentList = new ArrayList<>();
    fragmentList.add(mineRouteFragment);
    fragmentList.add(collectRouteFragment);
    fragmentList.add(nearbyRouteFragment);
    fragmentList.add(competitionRouteFragment);
    roadBookPagerAdapter = new RoadBookPagerAdapter(getChildFragmentManager(), fragmentList);
    vpContent.setAdapter(roadBookPagerAdapter);
    // A limit equal to the page count (4) keeps every child fragment's page in memory when it is
    // off-screen.
    vpContent.setOffscreenPageLimit(fragmentList.size());
    // Keeps the tab strip's selection and scroll in step with the pager.
    ViewPagerHelper.bind(magicIndicator, vpContent);
    viewFilter.setOnClickListener(this);
    viewSearch.setOnClickListener(this);

    vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {

      }

      @Override
      public void onPageSelected(int i) {
        // Example: swiping to page 2 sets position to 2, then shows ic_filter_sel only if
        // isInFilterNearby is true, otherwise ic_filter.
        position = i;
        // show the filter icon state of the selected page
        if (i == 0) {
          if (isInFilterMine) {
            ivFilter.setImageResource(R.drawable.ic_filter_sel);
          } else {
            ivFilter.setImageResource(R.drawable.ic_filter);
          }
        } else if (i == 1) {
          if (isInFilterCollect) {
            ivFilter.setImageResource(R.drawable.ic_filter_sel);
          } else {
            ivFilter.setImageResource(R.drawable.ic_filter);
          }
        } else if (i == 2) {
          if (isInFilterNearby) {
            ivFilter.setImageResource(R.drawable.ic_filter_sel);
          } else {
            ivFilter.setImageResource(R.drawable.ic_filter);
          }
        } else if (i == 3) {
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

    // The guard stops a second registration, which EventBus rejects with an exception.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.view_search:
        startActivity(new Intent(context, SearchRouteActivity.class));
        break;
      case R.id.view_filter:
        // With four pages, any position other than 0 to 2 is 3, so the else branch opens the
        // competition dialog.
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
    }
  }


  /**
   * 比赛
   */
  private void showCompetitionFilterDialog() {
    // Built once with the current page index, which is 3 whenever this method is reached from
    // onClick.
    if (null == competitionFilterDialog) {
      competitionFilterDialog = new RouteFilterDialog(context, position);
    }
    // The listener is set again on every show. Its callbacks update the competition fragment, the
    // shared icon and the flag. Setting the icon directly is right here because this dialog only
    // opens while its own page is visible.
    competitionFilterDialog.setOnClickListener(new RouteFilterDialog.OnClickListener() {
      @Override
      public void onConfirm(Integer minDistance, Integer maxDistance, Integer minAscend, Integer maxAscend, int mDayScreenType, int mMonthScreenType) {
        competitionRouteFragment.searchByCond(minDistance, maxDistance, minAscend, maxAscend, mDayScreenType, mMonthScreenType);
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
   * Same pattern as the competition dialog, for page 2: it filters or resets NearbyRouteFragment
   * and keeps isInFilterNearby in step with the icon.
   */
  private void showNearbyFilterDialog() {
    if (null == nearbyFilterDialog) {
      nearbyFilterDialog = new RouteFilterDialog(context, position);
    }
    nearbyFilterDialog.setOnClickListener(new RouteFilterDialog.OnClickListener() {
      @Override
      public void onConfirm(Integer minDistance, Integer maxDistance, Integer minAscend, Integer maxAscend, int mDayScreenType, int mMonthScreenType) {
        nearbyRouteFragment.searchByCond(minDistance, maxDistance, minAscend, maxAscend, mDayScreenType, mMonthScreenType);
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
   * Same pattern for page 0: it drives MineRouteFragment and isInFilterMine.
   */
  private void showMineFilterDialog() {
    if (null == mineFilterDialog) {
      mineFilterDialog = new RouteFilterDialog(context, position);
    }
    mineFilterDialog.setOnClickListener(new RouteFilterDialog.OnClickListener() {
      @Override
      public void onConfirm(Integer minDistance, Integer maxDistance, Integer minAscend, Integer maxAscend, int mDayScreenType, int mMonthScreenType) {
        mineRouteFragment.searchByCond(minDistance, maxDistance, minAscend, maxAscend, mDayScreenType, mMonthScreenType);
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
   * Same pattern for page 1: it drives CollectRouteFragment and isInFilterCollect.
   */
  private void showCollectFilterDialog() {
    if (null == collectFilterDialog) {
      collectFilterDialog = new RouteFilterDialog(context, position);
    }
    collectFilterDialog.setOnClickListener(new RouteFilterDialog.OnClickListener() {
      @Override
      public void onConfirm(Integer minDistance, Integer maxDistance, Integer minAscend, Integer maxAscend, int mDayScreenType, int mMonthScreenType) {
        collectRouteFragment.searchByCond(minDistance, maxDistance, minAscend, maxAscend, mDayScreenType, mMonthScreenType);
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

  private void showSelectAddRouteDialog() {
    // A new chooser is built on every click, replacing the stored reference, so onDestroyView
    // closes only the latest one.
    selectAddRouteDialog = new SelectAddRouteDialog(context);
    selectAddRouteDialog.setOnClickListener(new SelectAddRouteDialog.OnClickListener() {
      @Override
      public void onAddRouteClick() {
        jumpAddRoutePage();
      }

      @Override
      public void onImportClick() {
        // Import goes to AddRouteActivity; third-party import goes to ThirdRouteActivity.
        jumpPage(AddRouteActivity.class);
      }

      @Override
      public void onImportThird() {
        jumpPage(ThirdRouteActivity.class);
      }

      // Adding a point of interest does nothing from this screen.
      @Override
      public void onAddPoiClick() {
      }
    });
    selectAddRouteDialog.show();
  }

  private void jumpAddRoutePage() {
    // Returns without starting anything when isFastClick reports true, so rapid repeated taps
    // don't launch the creation page more than once.
    if (isFastClick()) {
      return;
    }
    // Picks the creation activity. The Google Play flag always gives CreateRouteEnActivity.
    // Otherwise a Chinese locale gives CreateRouteCnActivity unless the stored setting has closed
    // the Gaode map. Example: Chinese locale, flag off, setting closed gives
    // CreateRouteEnActivity.
    if (Constant.isGooglePlay) {
      startActivity(new Intent(getContext(), CreateRouteEnActivity.class));
      return;
    }
    if (AppUtils.isChinese()) {
      // 国内用高德
      if (DbUtils.getDefaultLocalData().getIsCloseGaoDeMap()) {
        startActivity(new Intent(getContext(), CreateRouteEnActivity.class));
      } else {
        startActivity(new Intent(getContext(), CreateRouteCnActivity.class));
      }
    } else {
      startActivity(new Intent(getContext(), CreateRouteEnActivity.class));
    }
  }


  /**
   * Delivered on the main thread because it changes the pager's current item. It jumps to index 0,
   * the MineRouteFragment page.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void createReverseOkEvent(CreateReverseOkEvent event) {
    vpContent.setCurrentItem(0);
  }


  /**
   * Looks up every view field used later; called from onCreateView, before onFragmentFirstVisible
   * uses them.
   */
  private void initView(View view) {
    ctvTitle = view.findViewById(R.id.ctv_title);
    viewSearch = view.findViewById(R.id.view_search);
    viewFilter = view.findViewById(R.id.view_filter);
    ivFilter = view.findViewById(R.id.iv_filter);
    magicIndicator = view.findViewById(R.id.magic_indicator);
    vpContent = view.findViewById(R.id.vp_content);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Closes all four filter dialogs and the chooser so none stays attached after the view is
    // gone.
    closeDialogSafety(competitionFilterDialog);
    closeDialogSafety(nearbyFilterDialog);
    closeDialogSafety(mineFilterDialog);
    closeDialogSafety(collectFilterDialog);
    closeDialogSafety(selectAddRouteDialog);
    // Matches the registration made in onFragmentFirstVisible. The check covers a view destroyed
    // before it was ever first visible, which never registered.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }
}
