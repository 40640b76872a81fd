/*
 * Hosts an ExerciseHomeFragment in data-setting mode and saves its settings from the title bar.
 * The save button stores the fragment's settings, closes the screen and posts SaveExSettingEvent.
 * Background and title colours follow Constant.isNightMode at start and again on each
 * NightModeEvent. Those events arrive through an EventBus registration held from onCreate to
 * onDestroy.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.NightModeEvent;
import com.belrerio.mema.eventbus.SaveExSettingEvent;
import com.belrerio.mema.ui.sensor.ExerciseHomeFragment;
import com.belrerio.mema.utils.Constant;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataSettingActivity extends BaseActivity {
    private CommonTitleView ctvTitle;
    private LinearLayout viewRoot;
    private FrameLayout flContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_setting);
        initView();

        ctvTitle.setBackClick(this);
        ctvTitle.setRightText(getResString(R.string.save));
        ctvTitle.setRightVisible();

        ExerciseHomeFragment exerciseHomeFragment = new ExerciseHomeFragment();
        exerciseHomeFragment.setDataSetting(true);
        // commitAllowingStateLoss lets the transaction go through even after the activity's state
        // has been saved, at the cost of losing it if that state is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, exerciseHomeFragment).commitAllowingStateLoss();

        initMode();

        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save is requested before finish and before the event is posted, so it is
                // issued before any subscriber hears of SaveExSettingEvent.
                exerciseHomeFragment.saveSetting();
                finish();
                EventBus.getDefault().post(new SaveExSettingEvent());
            }
        });

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // The check avoids the error EventBus raises when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initMode() {
        if (Constant.isNightMode) {
            viewRoot.setBackgroundResource(R.color.night_mode);
            ctvTitle.setTitleColor(R.color.white);
            ctvTitle.setBackDraw(R.drawable.ic_back_white);
        } else {
            viewRoot.setBackgroundResource(R.color.white);
            ctvTitle.setTitleColor(R.color.black);
            ctvTitle.setBackDraw(R.drawable.ic_back_6);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void nightModeEvent(NightModeEvent event) {
        initMode();
    }

    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        viewRoot = (LinearLayout) findViewById(R.id.view_root);
        flContent = (FrameLayout) findViewById(R.id.fl_content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
