/*
 * Hosts a four-tab statistics screen. A MagicIndicator tab strip picks one of four child
 * fragments, which is shown in the fl_record_top container by hiding the previous child rather
 * than replacing it, so each child keeps its own state. The children are created once with the
 * host and reused for its whole life. The public getRecordDate and getFirstRecordDate query the
 * motion totals service and hand the response, or null on failure, to the week, month or year
 * child chosen by their type argument. Setup waits until the fragment first becomes visible, and
 * the EventBus registration made there is paired with unregistration in onDestroyView.
 */
package com.belrerio.mema.ui.statistics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.eventbus.UpdateRecordEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.MotionRequest;
import com.belrerio.mema.network.bean.response.MotionTotalResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.DateUtils;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * getSession, showLoadingDialog, hideLoadingDialog, observableToMain and the resource and dip
 * helpers used below are inherited from BaseFragment or its ancestors.
 */
public class StatisticsRecordHomeFragment extends BaseFragment {

    /**
     * Bound in initView during onCreateView, so it is set before onFragmentFirstVisible builds the
     * navigator on it.
     */
    private MagicIndicator miRecord;
    /**
     * One instance per tab for the host's lifetime; updateRecordEvent reaches all four even if a
     * tab was never opened.
     */
    private final TotalTopFragment mTotalTopFragment = new TotalTopFragment();
    private final WeekTopFragment mWeekTopFragment = new WeekTopFragment();
    private final MonthTopFragment mMonthTopFragment = new MonthTopFragment();
    private final YearTopFragment mYearTopFragment = new YearTopFragment();
    /**
     * Fragment for the fl_record_details container; changeFragment() resets it to null after every
     * tab switch.
     */
    private Fragment fromFragment;
    /**
     * Child currently visible in fl_record_top, used as the side to hide on the next switch.
     */
    private Fragment topFromFragment;
    /**
     * Selected tab index, 0 to 3, in the same order as the titles array and the switch in
     * changeFragment().
     */
    private int position;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View inflate = inflater.inflate(R.layout.fragment_statistics_record, container, false);
        initView(inflate);
        return inflate;
    }


    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        initMagicIndicator();
        topFromFragment = mWeekTopFragment;
        FragmentManager fragmentManage = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManage.beginTransaction();
        // Replace clears whatever is in the top container and adds the week child; the commit is
        // queued, not run yet.
        transaction.replace(R.id.fl_record_top, mWeekTopFragment, mWeekTopFragment.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
        // With position 0 and topFromFragment already the week child, changeFragment(week, week)
        // skips its transaction and only runs executePendingTransactions, which flushes the
        // replace above so the week child counts as added before any tab click.
        position = 0;
        changeFragment();
        // The guard keeps a repeated first-visible call from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread so the children can touch their views; it fans out to all four
     * children whatever tab is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRecordEvent(UpdateRecordEvent event) {
        mTotalTopFragment.deleteRecord();
        mWeekTopFragment.deleteRecord();
        mMonthTopFragment.deleteRecord();
        mYearTopFragment.deleteRecord();
    }


    private void initMagicIndicator() {
        // Title order fixes what each index means: 0 week child, 1 month child, 2 year child, 3
        // total child, matching changeFragment(); reordering one without the other shows the wrong
        // child under a title.
        String[] recordList = new String[]{getResString(R.string.week), getResString(R.string.month), getResString(R.string.ranking_central), getResString(R.string.total)};
        CommonNavigator commonNavigator = new CommonNavigator(context);
        // Adjust mode spreads the four titles evenly across the strip's width.
        commonNavigator.setAdjustMode(true);
        CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return recordList.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ClipPagerTitleView clipPagerTitleView = new ClipPagerTitleView(context);
                clipPagerTitleView.setText(recordList[index]);
                clipPagerTitleView.setTextColor(getResColor(R.color.black_6));
                clipPagerTitleView.setClipColor(getResColor(R.color.main_color));
                // setTextSize here takes pixels, so 16sp is converted first.
                clipPagerTitleView.setTextSize(AppUtils.spToPx(context, 16));
                clipPagerTitleView.setOnClickListener(view -> {
                    // No ViewPager drives this indicator, so selection and scroll are pushed by
                    // hand; an offset of 0 puts the line fully under the tapped title.
                    miRecord.onPageSelected(index);
                    miRecord.onPageScrolled(index, 0, 0);
                    // Must be set before changeFragment(), which reads position to choose the
                    // child.
                    position = index;
                    changeFragment();
                });
                return clipPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(dipToPx(2));
                // In match-edge mode the line spans the title width, and the 5dp x offset insets
                // it 5dp on each side.
                indicator.setMode(LinePagerIndicator.MODE_MATCH_EDGE);
                indicator.setYOffset(0);
                indicator.setXOffset(dipToPx(5));
                indicator.setColors(getResColor(R.color.main_color));
                return indicator;
            }
        };
        commonNavigator.setAdapter(commonNavigatorAdapter);
        miRecord.setNavigator(commonNavigator);
    }

    /**
     * A position outside 0 to 3 leaves toFragment null, and the two-argument changeFragment then
     * does nothing, so the current child stays visible.
     */
    private void changeFragment() {
        Fragment toFragment = null;
        switch (position) {
            case 0:
                toFragment = mWeekTopFragment;
                break;
            case 1:
                toFragment = mMonthTopFragment;
                break;
            case 2:
                toFragment = mYearTopFragment;
                break;
            case 3:
                toFragment = mTotalTopFragment;
                break;
        }
        // With a null target the transaction branch is skipped, so this call only flushes pending
        // child transactions.
        switchFragment(fromFragment, null);
        fromFragment = null;
        changeFragment(topFromFragment, toFragment);
        // Example: week shown and index 1 tapped, so the month child is added (or shown) in
        // fl_record_top, week is hidden, and month becomes the next one to hide.
        topFromFragment = toFragment;


    }

    /**
     * Same hide-then-add-or-show logic as the two-argument changeFragment, but for the
     * fl_record_details container.
     */
    private void switchFragment(Fragment fromFragment, Fragment toFragment) {
        // Switching to the same fragment, or to null, commits nothing.
        if (fromFragment != toFragment && toFragment != null) {
            FragmentManager fragmentManage = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManage.beginTransaction();
            // A child is added only the first time; later it was hidden, not removed, so it is
            // just shown again with its state intact.
            if (!toFragment.isAdded()) {
                if (fromFragment != null) {
                    transaction.hide(fromFragment);
                }
                transaction.add(R.id.fl_record_details, toFragment, toFragment.getClass().getName()).commitAllowingStateLoss();
            } else {
                if (fromFragment != null) {
                    transaction.hide(fromFragment);
                }
                transaction.show(toFragment).commitAllowingStateLoss();
            }
        }
        // Runs queued commits now so isAdded is current for the next switch; otherwise a quick
        // second tap could add the same fragment again, which the fragment manager rejects.
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Variant used by the tabs; it swaps children inside fl_record_top.
     */
    private void changeFragment(Fragment fromFragment, Fragment toFragment) {
        if (fromFragment != toFragment && toFragment != null) {
            FragmentManager fragmentManage = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManage.beginTransaction();
            if (!toFragment.isAdded()) {
                if (fromFragment != null) {
                    transaction.hide(fromFragment);
                }
                transaction.add(R.id.fl_record_top, toFragment, toFragment.getClass().getName()).commitAllowingStateLoss();
            } else {
                if (fromFragment != null) {
                    transaction.hide(fromFragment);
                }
                transaction.show(toFragment).commitAllowingStateLoss();
            }
        }
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Type selects both request shape and receiver: 0 week child, 1 month child, 2 year child.
     */
    public void getRecordDate(int type, long startTime, long endTime) {
        showLoadingDialog();
        MotionRequest motionRequest = new MotionRequest();
        // Motion type 0 is sent for every query in this class.
        motionRequest.setMotionType(0);
        motionRequest.setTimeZone(DateUtils.getCurrentTimeZone());
        motionRequest.setSession(getSession());
        // Types 0 and 1 both send dataType 3 with dates in the default pattern; type 2 sends
        // dataType 2 with dates in the year pattern. Any other type leaves dataType and dates
        // unset, the request still goes out, and the result reaches no child though the dialog is
        // hidden.
        switch (type) {
            case 0:
            case 1:
                motionRequest.setDataType(3);
                motionRequest.setEndDate(AppUtils.timeToString(endTime, Config.DEFAULT_PATTERN));
                motionRequest.setStartDate(AppUtils.timeToString(startTime, Config.DEFAULT_PATTERN));
                break;
            case 2:
                motionRequest.setDataType(2);
                motionRequest.setEndDate(AppUtils.timeToString(endTime, Config.DEFAULT_PATTERN_YEAR));
                motionRequest.setStartDate(AppUtils.timeToString(startTime, Config.DEFAULT_PATTERN_YEAR));
                break;

        }

        RetrofitUtils.getApiUrl().queryMotionTotalData(motionRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<MotionTotalResponse>() {
                    @Override
                    public void onSuccess(MotionTotalResponse motionTotalResponse) {
                        hideLoadingDialog();
                        switch (type) {
                            case 0:
                                // The original start and end times are handed back unchanged along
                                // with the response.
                                mWeekTopFragment.updateData(motionTotalResponse, startTime, endTime);
                                break;
                            case 1:
                                mMonthTopFragment.updateData(motionTotalResponse, startTime, endTime);
                                break;
                            case 2:
                                mYearTopFragment.updateData(motionTotalResponse, startTime, endTime);
                                break;
                        }
                    }

                    @Override
                    public void onFailure(int code, int errorMsg) {
                        hideLoadingDialog();
                        showToast(getResString(errorMsg));
                        switch (type) {
                            case 0:
                                mWeekTopFragment.updateData(null, startTime, endTime);
                                break;
                            case 1:
                                mMonthTopFragment.updateData(null, startTime, endTime);
                                break;
                            case 2:
                                mYearTopFragment.updateData(null, startTime, endTime);
                                break;
                        }
                    }
                });
    }

    /**
     * Same request and dispatch as getRecordDate, but no loading dialog is shown before the query;
     * hideLoadingDialog is still called when it completes.
     */
    public void getFirstRecordDate(int type, long startTime, long endTime) {
        MotionRequest motionRequest = new MotionRequest();
        motionRequest.setMotionType(0);
        motionRequest.setTimeZone(DateUtils.getCurrentTimeZone());
        motionRequest.setSession(getSession());
        switch (type) {
            case 0:
            case 1:
                motionRequest.setDataType(3);
                motionRequest.setEndDate(AppUtils.timeToString(endTime, Config.DEFAULT_PATTERN));
                motionRequest.setStartDate(AppUtils.timeToString(startTime, Config.DEFAULT_PATTERN));
                break;
            case 2:
                motionRequest.setDataType(2);
                motionRequest.setEndDate(AppUtils.timeToString(endTime, Config.DEFAULT_PATTERN_YEAR));
                motionRequest.setStartDate(AppUtils.timeToString(startTime, Config.DEFAULT_PATTERN_YEAR));
                break;

        }

        RetrofitUtils.getApiUrl().queryMotionTotalData(motionRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<MotionTotalResponse>() {
                    @Override
                    public void onSuccess(MotionTotalResponse motionTotalResponse) {
                        hideLoadingDialog();
                        switch (type) {
                            case 0:
                                mWeekTopFragment.updateData(motionTotalResponse, startTime, endTime);
                                break;
                            case 1:
                                mMonthTopFragment.updateData(motionTotalResponse, startTime, endTime);
                                break;
                            case 2:
                                mYearTopFragment.updateData(motionTotalResponse, startTime, endTime);
                                break;
                        }
                    }

                    @Override
                    public void onFailure(int code, int errorMsg) {
                        hideLoadingDialog();
                        showToast(getResString(errorMsg));
                        switch (type) {
                            case 0:
                                mWeekTopFragment.updateData(null, startTime, endTime);
                                break;
                            case 1:
                                mMonthTopFragment.updateData(null, startTime, endTime);
                                break;
                            case 2:
                                mYearTopFragment.updateData(null, startTime, endTime);
                                break;
                        }
                    }
                });
    }

    /**
     * Only the indicator is looked up; the fragment containers are used by id inside the
     * transactions.
     */
    private void initView(View view) {
        miRecord = view.findViewById(R.id.mi_record);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The guard covers a view destroyed before the first-visible callback ever registered this
        // fragment.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
