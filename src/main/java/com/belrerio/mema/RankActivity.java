/*
 * Shows a ranking screen with one pager page per region scope (worldwide, then the user's country
 * and, in one branch, province, city and county), each page a RankDetailFragment. Two selectors, a
 * time range (month, year, all) and a metric (distance or climb), are held in dataType and
 * timeType. When either changes, the new values and matching date string are pushed into every
 * fragment and each is told to reload. The page titles and fragments live in two parallel lists
 * that must stay aligned by index, because the indicator reads titles and the pager reads
 * fragments at the same position.
 */
package com.belrerio.mema;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belrerio.mema.adapter.RankDetailPageAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.HackyViewPager;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.customview.ScaleTransitionPagerTitleView;
import com.belrerio.mema.eventbus.RankingUpdateEvent;
import com.belrerio.mema.ui.ranking.RankDetailFragment;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.StatusAppUtils;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the pager and indicator and acts as the click listener for the time chips, the metric tabs
 * and the title bar's back button.
 */
public class RankActivity extends BaseActivity implements View.OnClickListener {

    private CommonTitleView ctvTitle;
    private HackyViewPager vpContent;
    private RelativeLayout viewMonth;
    private MediumBoldTextView tvMonth;
    private RelativeLayout viewYear;
    private MediumBoldTextView tvYear;
    private RelativeLayout viewAll;
    private MediumBoldTextView tvAll;
    private MagicIndicator magicIndicator1;
    private LinearLayout viewDistance;
    private TextView tvDistance;
    private View viewLineDistance;
    private LinearLayout viewClimb;
    private TextView tvClimb;
    private View viewClimbLine;
    /**
     * Current month as the year, a dash and a two-digit month, filled in by setSecondNavi before
     * any fragment is created.
     */
    private String monthInfo;
    /**
     * Current year as a plain digit string, sent to fragments when the year range is chosen.
     */
    private String yearInfo;
    /**
     * Metric selector: 1 when the distance tab is active, 2 when the climb tab is active, as set
     * in onClick.
     */
    private int dataType = 1;
    /**
     * Time range selector: 1 month, 2 year, 3 all time; only setRankType writes it.
     */
    private int timeType = 1;

    /**
     * Pages in display order; index i here must match title index i in mTitleDataList.
     */
    private List<RankDetailFragment> fragmentList = new ArrayList<>();
    private List<String> mTitleDataList = new ArrayList<>();

    /**
     * The order matters: the layout must be set before initView looks up views, and views must
     * exist before padding, listeners or the pager are configured.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        setApplyNavigationBars();
        initView();
        // Offsets the title bar's contents downward by the status bar height.
        int statusBarHeight = StatusAppUtils.getStatusBarHeight(this);
        ctvTitle.setPadding(0, statusBarHeight, 0, 0);
        ctvTitle.setBackClick(this);

        List titleList = new ArrayList<>();
        titleList.add(getResString(R.string.distance));
        titleList.add(getResString(R.string.slop_up_1));
        setSecondNavi();

        viewMonth.setOnClickListener(this);
        viewYear.setOnClickListener(this);
        viewAll.setOnClickListener(this);
        viewDistance.setOnClickListener(this);
        viewClimb.setOnClickListener(this);

        // Highlights the month chip; timeType is already 1 here, so the fragments built in
        // setSecondNavi carry the same range the chips show.
        setRankType(1);
        // The isRegistered guard prevents a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Builds the date strings and both parallel lists, then wires the indicator and pager to them;
     * it must run once, since another call would append duplicate pages.
     */
    private void setSecondNavi() {
        // One Calendar snapshot is read for both month and year, so they agree with each other.
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1, and single digits get a leading zero: MONTH
        // 2 gives "-03" after the year, while MONTH 10 gives "-11" unpadded.
        if ((calendar.get(Calendar.MONTH) + 1) < 10) {
            monthInfo = calendar.get(Calendar.YEAR) + "-0" + (calendar.get(Calendar.MONTH) + 1);
        } else {
            monthInfo = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);
        }
        yearInfo = calendar.get(Calendar.YEAR) + "";

        // The worldwide page is always first and is the only page when no usable country is
        // stored.
        RankDetailFragment worldWindFragment = new RankDetailFragment();
        worldWindFragment.setDataType(dataType);
        worldWindFragment.setTimeType(timeType);
        worldWindFragment.setDateInfo(monthInfo);
        worldWindFragment.setLocatType(1);
        mTitleDataList.add(getResString(R.string.world_wide));
        fragmentList.add(worldWindFragment);

        String country = UserInfoHelper.getInstance().getCountry();
        String[] split = null;
        // A null country leaves split null, which skips every regional page below.
        if (country != null) {
            split = country.split("&");
        }
        // country is stored as "Chinese name&English name"
        if (split != null && split.length > 1) {
            // Each branch adds one country page with locat type 2, picking split[0] or split[1] as
            // its title; only the branch where isGooglePlay is false and isChinese is true also
            // adds sub-country pages.
            if (Constant.isGooglePlay) {
                if (Constant.isChinese) {
                    mTitleDataList.add(split[0]);
                    RankDetailFragment fragment = new RankDetailFragment();
                    fragment.setDataType(dataType);
                    fragment.setTimeType(timeType);
                    fragment.setDateInfo(monthInfo);
                    fragment.setLocatType(2);
                    // The country id is sent as a string by concatenating it with an empty string.
                    fragment.setLocatId(UserInfoHelper.getInstance().getCountryId()+"");
                    fragmentList.add(fragment);
                } else {
                    mTitleDataList.add(split[1]);
                    RankDetailFragment fragment = new RankDetailFragment();
                    fragment.setDataType(dataType);
                    fragment.setTimeType(timeType);
                    fragment.setDateInfo(monthInfo);
                    fragment.setLocatType(2);
                    fragment.setLocatId(UserInfoHelper.getInstance().getCountryId()+"");
                    fragmentList.add(fragment);
                }
            } else {
                if (Constant.isChinese) {
                    mTitleDataList.add(split[0]);
                    RankDetailFragment fragment = new RankDetailFragment();
                    fragment.setDataType(dataType);
                    fragment.setTimeType(timeType);
                    fragment.setDateInfo(monthInfo);
                    fragment.setLocatType(2);
                    fragment.setLocatId(UserInfoHelper.getInstance().getCountryId()+"");
                    fragmentList.add(fragment);

                    // The ids are boxed values; each null check keeps unboxing into addFragment's
                    // int parameter from throwing, and a missing level just omits that page. Locat
                    // types rise with depth: 3 province, 4 city, 5 county.
                    if (UserInfoHelper.getInstance().getProvinceId() != null) {
                        addFragment(UserInfoHelper.getInstance().getProvinceName(), 3, UserInfoHelper.getInstance().getProvinceId());
                    }
                    if (UserInfoHelper.getInstance().getCityId() != null) {
                        addFragment(UserInfoHelper.getInstance().getCityName(), 4, UserInfoHelper.getInstance().getCityId());
                    }
                    if (UserInfoHelper.getInstance().getCountyId() != null) {
                        addFragment(UserInfoHelper.getInstance().getCountyName(), 5, UserInfoHelper.getInstance().getCountyId());
                    }

                } else {
                    mTitleDataList.add(split[1]);
                    RankDetailFragment fragment = new RankDetailFragment();
                    fragment.setDataType(dataType);
                    fragment.setTimeType(timeType);
                    fragment.setDateInfo(monthInfo);
                    fragment.setLocatType(2);
                    fragment.setLocatId(UserInfoHelper.getInstance().getCountryId()+"");
                    fragmentList.add(fragment);
                }
            }
        }

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count comes from the title list, so it matches the pager only while both
                // lists stay the same length.
                return mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.color_525A65));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.black));
                simplePagerTitleView.setText(mTitleDataList.get(index));
                simplePagerTitleView.setTypeface(Typeface.DEFAULT_BOLD);
                // Tapping a title selects the pager page at the same index, relying on the two
                // lists being aligned.
                simplePagerTitleView.setOnClickListener((view -> {
                    vpContent.setCurrentItem(index);
                }));
                // Disabling ellipsis and single-line mode lets long region names wrap instead of
                // being cut off.
                simplePagerTitleView.setEllipsize(null);
                simplePagerTitleView.setSingleLine(false);
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 14dp width below, whatever the
                // title's width.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setColors(getResColor(R.color.black));
                linePagerIndicator.setLineWidth(dipToPx(14));
                linePagerIndicator.setRoundRadius(dipToPx(2));
                linePagerIndicator.setYOffset(dipToPx(4));
                return linePagerIndicator;
            }
        });
        magicIndicator1.setNavigator(commonNavigator);
        // The adapter receives the same list object this activity later loops over in onClick, so
        // those loops reach the pager's pages.
        RankDetailPageAdapter fragmentPagerAdapter = new RankDetailPageAdapter(getSupportFragmentManager(), fragmentList);
        vpContent.setAdapter(fragmentPagerAdapter);
        // A limit equal to the page count keeps every page retained when off screen, so all pages
        // stay alive to reload when the selectors change.
        vpContent.setOffscreenPageLimit(fragmentList.size());
        // Forwards each pager scroll, selection and state change to the indicator so the underline
        // and title scaling follow swipes.
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator1.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator1.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator1.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Appends a title and a matching fragment together, keeping the two lists aligned; the
     * fragment starts with the current dataType, timeType and monthInfo.
     */
    private void addFragment(String provinceName, int locatProvin, int provinId) {
        mTitleDataList.add(provinceName);
        RankDetailFragment fragment = new RankDetailFragment();
        fragment.setDataType(dataType);
        fragment.setTimeType(timeType);
        fragment.setDateInfo(monthInfo);
        fragment.setLocatType(locatProvin);
        fragment.setLocatId(provinId+"");
        fragmentList.add(fragment);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_month:
                //本月
                if (timeType == 1) {
                    return;
                }
                // setRankType updates timeType before the loop, so the fragments receive the new
                // range rather than the old one.
                setRankType(1);
                for (RankDetailFragment fragment: fragmentList){
                    fragment.setDataType(dataType);
                    fragment.setTimeType(timeType);
                    fragment.setDateInfo(monthInfo);
                    fragment.reGetData();
                }
                break;
            case R.id.view_year:
                //本年
                if (timeType == 2) {
                    return;
                }
                setRankType(2);
                for (RankDetailFragment fragment: fragmentList){
                    fragment.setDataType(dataType);
                    // For the year range the date becomes the bare year string.
                    fragment.setDateInfo(yearInfo);
                    fragment.setTimeType(timeType);
                    fragment.reGetData();
                }
                break;
            case R.id.view_all:
                //全部
                if (timeType == 3) {
                    return;
                }
                setRankType(3);
                for (RankDetailFragment fragment: fragmentList){
                    fragment.setDataType(dataType);
                    // The all-time range sends a null date.
                    fragment.setDateInfo(null);
                    fragment.setTimeType(timeType);
                    fragment.reGetData();
                }
                break;
            case R.id.view_distance:
                //骑行
                if (dataType == 1) {
                    return;
                }
                // Switching metric swaps text colors and moves the underline to the distance tab,
                // then sets dataType before the loop so fragments get the new value.
                tvDistance.setTextColor(getResColor(R.color.black_3));
                tvClimb.setTextColor(getResColor(R.color.color_525A65));
                viewLineDistance.setVisibility(View.VISIBLE);
                viewClimbLine.setVisibility(View.INVISIBLE);
                dataType = 1;
                for (RankDetailFragment fragment: fragmentList){
                    fragment.setDataType(dataType);
                    fragment.setTimeType(timeType);
                    // The time range is unchanged here, so the date is rebuilt from timeType:
                    // month string for 1, year string for 2, null otherwise.
                    if (timeType == 1) {
                        fragment.setDateInfo(monthInfo);
                    } else if(timeType == 2) {
                        fragment.setDateInfo(yearInfo);
                    } else {
                        fragment.setDateInfo(null);
                    }
                    fragment.reGetData();
                }
                break;
            case R.id.view_climb:
                //爬升
                if (dataType == 2) {
                    return;
                }
                // Mirrors the distance case for the climb tab, with dataType becoming 2.
                tvDistance.setTextColor(getResColor(R.color.color_525A65));
                tvClimb.setTextColor(getResColor(R.color.black_3));
                viewLineDistance.setVisibility(View.INVISIBLE);
                viewClimbLine.setVisibility(View.VISIBLE);
                dataType = 2;
                for (RankDetailFragment fragment: fragmentList){
                    fragment.setDataType(dataType);
                    fragment.setTimeType(timeType);
                    if (timeType == 1) {
                        fragment.setDateInfo(monthInfo);
                    } else if(timeType == 2) {
                        fragment.setDateInfo(yearInfo);
                    } else {
                        fragment.setDateInfo(null);
                    }
                    fragment.reGetData();
                }
                break;
        }
    }


    /**
     * Resets all three chips to the unselected look and then highlights the one for type; an
     * unknown type still sets timeType but leaves no chip highlighted.
     */
    private void setRankType(int type) {
        timeType = type;
        viewMonth.setBackgroundResource(R.drawable.shape_white_50_r10);
        viewYear.setBackgroundResource(R.drawable.shape_white_50_r10);
        viewAll.setBackgroundResource(R.drawable.shape_white_50_r10);
        tvMonth.setTextColor(getResColor(R.color.color_20));
        tvYear.setTextColor(getResColor(R.color.color_20));
        tvAll.setTextColor(getResColor(R.color.color_20));
        switch (type) {
            case 1:
                viewMonth.setBackgroundResource(R.drawable.shape_white_10);
                tvMonth.setTextColor(getResColor(R.color.main_color));
                break;
            case 2:
                viewYear.setBackgroundResource(R.drawable.shape_white_10);
                tvYear.setTextColor(getResColor(R.color.main_color));
                break;
            case 3:
                viewAll.setBackgroundResource(R.drawable.shape_white_10);
                tvAll.setTextColor(getResColor(R.color.main_color));
                break;
            default:
                break;
        }
    }

    /**
     * Casts each looked-up view to the type the layout is expected to use, so a mismatch there
     * fails at startup with a ClassCastException.
     */
    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        vpContent = (HackyViewPager) findViewById(R.id.vp_content);
        viewMonth = (RelativeLayout) findViewById(R.id.view_month);
        tvMonth = (MediumBoldTextView) findViewById(R.id.tv_month);
        viewYear = (RelativeLayout) findViewById(R.id.view_year);
        tvYear = (MediumBoldTextView) findViewById(R.id.tv_year);
        viewAll = (RelativeLayout) findViewById(R.id.view_all);
        tvAll = (MediumBoldTextView) findViewById(R.id.tv_all);
        magicIndicator1 = (MagicIndicator) findViewById(R.id.magic_indicator_1);
        viewDistance = (LinearLayout) findViewById(R.id.view_distance);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        viewLineDistance = (View) findViewById(R.id.view_line_distance);
        viewClimb = (LinearLayout) findViewById(R.id.view_climb);
        tvClimb = (TextView) findViewById(R.id.tv_climb);
        viewClimbLine = (View) findViewById(R.id.view_climb_line);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering on destroy stops EventBus from keeping a reference to this activity after
        // it is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void rankingUpdateEvent(RankingUpdateEvent rankingUpdateEvent) {
    }
}
