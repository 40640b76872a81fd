/*
 * Hosts two fragments in one container: a record home view and a calendar. A single tap target
 * toggles between them, and the type field records which one is visible. The home icon and today's
 * day-of-month label show only with the home fragment. Back from the calendar returns to home
 * rather than closing the screen, and a one-time guide highlights the home icon.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.ui.statistics.CalendarFragment;
import com.belrerio.mema.ui.statistics.StatisticsRecordHomeFragment;
import com.belrerio.mema.utils.Constant;

import java.util.Calendar;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.shape.OvalLightShape;

public class StatisticsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivHome;
    private TextView tvDate;
    private ConstraintLayout llRecordType;
    private CommonTitleView ctvTitle;
    private LinearLayout viewTitle;
    private FrameLayout recordHomeContent;
    /**
     * Both fragments are created once and reused. switchFragment hides and shows them rather than
     * recreating them, so each keeps its state across toggles.
     */
    private final StatisticsRecordHomeFragment mStatisticsRecordHomeFragment = new StatisticsRecordHomeFragment();
    private final CalendarFragment mCalendarFragment = new CalendarFragment();
    /**
     * It is changed only right after switchFragment, so it matches the fragment now visible.
     */
    private int type;// 0:首页 1:日历

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        initView();
        // The home fragment is placed with replace, so a later switchFragment only hides or shows
        // it; the calendar is added there on its first switch.
        getSupportFragmentManager().beginTransaction().replace(R.id.record_home_content, mStatisticsRecordHomeFragment, mStatisticsRecordHomeFragment.getClass().getSimpleName()).commitAllowingStateLoss();
        type = 0;
        ivHome.setVisibility(View.VISIBLE);
        tvDate.setVisibility(View.VISIBLE);
        Calendar instance = Calendar.getInstance();
        // Calendar.DATE is the day of the month, e.g. 9 on the ninth. It is set once here and not
        // refreshed while the screen stays open.
        tvDate.setText(String.valueOf(instance.get(Calendar.DATE)));
        // The title's back button goes through onBackPressed, so it first leaves the calendar
        // instead of closing the activity.
        ctvTitle.setBackClickListener(view -> {
            onBackPressed();
        });
        llRecordType.setOnClickListener(this);
        if (DbUtils.needGuide(Constant.comm_user_id, 12)) {
            DbUtils.saveGuide(Constant.comm_user_id, 12);
            showGuideView();
        }
        setApplyStatusBars(viewTitle);
        setApplyNavigationBars();
    }

    /**
     * Does nothing when from equals to or to is null. On the first switch to a fragment it is
     * added, later it is only shown, and the other fragment is hidden in both cases.
     */
    private void switchFragment(Fragment from, Fragment to) {
        if (from != to && to != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) {
                if (from != null) {
                    transaction.hide(from);
                }
                transaction.add(R.id.record_home_content, to, to.getClass().getName()).commitAllowingStateLoss();
            } else {

                if (from != null) {
                    transaction.hide(from);
                }
                transaction.show(to).commitAllowingStateLoss();
            }
        }
        // Runs the committed transaction at once, so the fragment change has happened before the
        // caller continues.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onBackPressed() {
        // From the calendar, back restores the home views and title; only from home does it leave
        // the activity.
        if (type == 1) {
            ivHome.setVisibility(View.VISIBLE);
            tvDate.setVisibility(View.VISIBLE);
            ctvTitle.changeTitle(getResString(R.string.statistics));
            switchFragment(mCalendarFragment, mStatisticsRecordHomeFragment);
            type = 0;

        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View view) {
        // Each tap flips between the two states and sets the icon, date, title and fragment to
        // match.
        if (type == 0) {
            ivHome.setVisibility(View.GONE);
            tvDate.setVisibility(View.GONE);
            ctvTitle.changeTitle(getResString(R.string.calendar));
            switchFragment(mStatisticsRecordHomeFragment, mCalendarFragment);
            type = 1;
        } else {
            ivHome.setVisibility(View.VISIBLE);
            tvDate.setVisibility(View.VISIBLE);
            ctvTitle.changeTitle(getResString(R.string.statistics));
            switchFragment(mCalendarFragment, mStatisticsRecordHomeFragment);
            type = 0;
        }

    }


    private void initView() {
        llRecordType = (ConstraintLayout) findViewById(R.id.ll_record_type);
        ivHome = (ImageView) findViewById(R.id.iv_home);
        tvDate = (TextView) findViewById(R.id.tv_date);
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        viewTitle = (LinearLayout) findViewById(R.id.view_title);
        recordHomeContent = (FrameLayout) findViewById(R.id.record_home_content);
    }

    private HighLight mHightLight;

    /**
     * A single-step guide on ivHome, added after layout; a click removes it.
     */
    private void showGuideView() {
        mHightLight = new HighLight(this)
                .autoRemove(false)
                .intercept(true)
                .setClickCallback(() -> {
                    mHightLight.remove();
                })
                .setOnLayoutCallback(() -> {
                    mHightLight
                            .addHighLight(ivHome, R.layout.guide_static_detail, new OnBottomPosCallback(dipToPx(10)), new OvalLightShape(dipToPx(28), dipToPx(28)));
                    mHightLight.show();
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the guide was never shown; autoRemove is false, so it is removed here.
        if (mHightLight != null) {
            mHightLight.remove();
        }
    }
}
