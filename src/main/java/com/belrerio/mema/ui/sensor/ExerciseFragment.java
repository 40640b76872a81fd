/*
 * A fragment hosted by SensorHomeActivity that drives one exercise recording: it shows four sensor
 * pages in a ViewPager2, moves the bottom controls through start, run, pause, lock and end states,
 * and reports each transition to other components as an EventBus MessageEvent. The ride mode
 * stored in DbUtils decides the record type, the title, and whether the outdoor GPS and map
 * controls appear. When the user saves, the bytes collected in JniBleController.mList are written
 * to a .fit file and parsed into a MotionInfoEntity, and the details screen is opened. Setup runs
 * in onFragmentFirstVisible, and both EventBus registration and dialog cleanup end in
 * onDestroyView.
 */
package com.belrerio.mema.ui.sensor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.belrerio.mema.DataSettingActivity;
import com.belrerio.mema.DetailsHomeActivity;
import com.belrerio.mema.ExSportModeChangeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SensorHomeActivity;
import com.belrerio.mema.SensorListActivity;
import com.belrerio.mema.adapter.SensorPageAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.ble.sensor.JniBleController;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.db.entity.SensorEntity;
import com.belrerio.mema.db.entity.WarningEntity;
import com.belrerio.mema.dialog.LockDialog;
import com.belrerio.mema.dialog.SensorLapDialog;
import com.belrerio.mema.dialog.SensorResultDialog;
import com.belrerio.mema.dialog.SportWarnDialog;
import com.belrerio.mema.eventbus.GpsCountEvent;
import com.belrerio.mema.eventbus.MessageEvent;
import com.belrerio.mema.eventbus.NightModeEvent;
import com.belrerio.mema.eventbus.SensorDataChangeEvent;
import com.belrerio.mema.fit.FitHelper;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.FileUploadUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.StatusAppUtils;
import com.belrerio.mema.utils.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExerciseFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout viewPadding;
    private View viewTitle;
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSwitch;
    private LinearLayout llIndex;
    private View viewItem0;
    private View viewItem1;
    private View viewItem2;
    private View viewItem3;
    private ViewPager2 vpSensor;
    private RelativeLayout viewBottom;
    private ImageView ivSetting;
    private ImageView ivLock;
    private RelativeLayout viewBottom1;
    private TextView tvStart;
    private RelativeLayout viewBottom2;
    private ImageView ivUnlock;
    private LinearLayout viewBottom3;
    private TextView tvLap;
    private LinearLayout viewBottom4;
    private ImageView ivEnd;
    private ImageView ivPause;
    private ImageView ivContinue;
    private RelativeLayout rlLap;
    private LinearLayout llGps;
    private ImageView ivGps;
    private ImageView ivMap;
    private TextView tvUnlockTip;
    private LinearLayout llBack;
    private LinearLayout llSwitch;
    private ImageView ivSwitchItem;
    private LinearLayout viewState;
    private ImageView ivSpeed;
    private ImageView ivCadence;
    private ImageView ivHrm;
    private ImageView ivPower;
    private LinearLayout viewSensor;

    private View view;
    private SensorHomeActivity sensorHomeActivity;

    private final List<Fragment> mFragments = new ArrayList<>();

    /**
     * Index of the page now shown in vpSensor, from 0 to 3. It is kept by onPageSelected and read
     * by setTitle, setCurRideMode and initMode to decide whether page-0 views may be touched.
     */
    private int curPosition;
    /**
     * 0 for indoor mode and 1 for every other mode, set only in setCurRideMode. Until that runs it
     * holds the Java default 0.
     */
    private int type;

    private SensorResultDialog sensorResultDialog;

    private LockDialog lockDialog;
    private SensorLapDialog sensorLapDialog;

    private ExerciseHomeFragment mSensorHomeFragment;
    /**
     * Bottom-bar state that unlocking restores: 0 before any start (the default), 1 after
     * setRunState, 2 after setPauseState. setLockState does not change it.
     */
    private int lastState;

    private SportWarnDialog sportWarnDialog;

    /**
     * Static, so every instance of this fragment shares it. It is reset to false on first
     * visibility and checked by the mode-switch click so the mode cannot change during a
     * recording.
     */
    public static boolean isRunning = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SensorHomeActivity, because this cast throws ClassCastException for
        // any other context. The reference is later used to switch to the map page.
        sensorHomeActivity = (SensorHomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fm_exercise, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();


        // Pads the top container by the status bar height so the title is not drawn under the
        // status bar.
        int statusBarHeight = StatusAppUtils.getStatusBarHeight(context);
        viewPadding.setPadding(0, statusBarHeight, 0, 0);

        isRunning = false;
        viewBottom1.setVisibility(View.VISIBLE);

        mWarningEntity = DbUtils.queryWarningEntity(getUserId());


        // The page order fixed here (home, heart rate, power, second power) is what onPageSelected
        // and showSelectView assume for positions 0 to 3. mSensorHomeFragment is kept as a field
        // because setEnable calls it, so setEnable must not run before this point.
        mSensorHomeFragment = new ExerciseHomeFragment();
        HeartRateFragment mHeartRateFragment = new HeartRateFragment();
        PowerFragment mPowerFragment = new PowerFragment();
        PowerTwoFragment mPowerTwoFragment = new PowerTwoFragment();
        mFragments.add(mSensorHomeFragment);
        mFragments.add(mHeartRateFragment);
        mFragments.add(mPowerFragment);
        mFragments.add(mPowerTwoFragment);
        SensorPageAdapter adapter = new SensorPageAdapter(this, mFragments);
        vpSensor.setAdapter(adapter);
        // A limit equal to the page count keeps all four pages created, so switching pages does
        // not rebuild them.
        vpSensor.setOffscreenPageLimit(mFragments.size());

        vpSensor.registerOnPageChangeCallback(mOnPageChangeCallback);
        llBack.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        ivLock.setOnClickListener(this);
        tvStart.setOnClickListener(this);
        ivPause.setOnClickListener(this);
        ivContinue.setOnClickListener(this);
        ivEnd.setOnClickListener(this);
        llSwitch.setOnClickListener(this);
        rlLap.setOnClickListener(this);
        ivMap.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        ivSwitchItem.setOnClickListener(this);
        viewSensor.setOnClickListener(this);


        // A touch listener is used here instead of a click listener so that holding the unlock
        // button keeps the LockDialog open and releasing it closes the dialog. The unlock itself
        // is decided in the dialog's dismiss listener.
        ivUnlock.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    showLockDialog();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    dismissLockDialog();
                    break;
            }
            return true;															// 自行处理
        });


        // initMode and setCurRideMode both need the views bound in initView. setCurRideMode also
        // reads curPosition, which is still 0 at this point, so the page-0 controls are set for
        // the current mode.
        initMode();

        setCurRideMode();


        // Registration happens only on first visibility and is guarded because EventBus throws if
        // the same subscriber is registered twice. The matching unregister is in onDestroyView.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * 根据 position 设置指示点的选中状态
     */
    private void showSelectView(int position) {
        // Exactly one of the four indicator dots gets shape_circle_main. The others get the night
        // or the day inactive shape. A position outside 0 to 3 leaves all dots as they were.
        if (Constant.isNightMode) {
            if (position == 0) {
                viewItem0.setBackground(getResDrawable(R.drawable.shape_circle_main));
                viewItem1.setBackground(getResDrawable(R.drawable.shape_circle_night));
                viewItem2.setBackground(getResDrawable(R.drawable.shape_circle_night));
                viewItem3.setBackground(getResDrawable(R.drawable.shape_circle_night));
            } else if (position == 1) {
                viewItem0.setBackground(getResDrawable(R.drawable.shape_circle_night));
                viewItem1.setBackground(getResDrawable(R.drawable.shape_circle_main));
                viewItem2.setBackground(getResDrawable(R.drawable.shape_circle_night));
                viewItem3.setBackground(getResDrawable(R.drawable.shape_circle_night));
            } else if (position == 2) {
                viewItem0.setBackground(getResDrawable(R.drawable.shape_circle_night));
                viewItem1.setBackground(getResDrawable(R.drawable.shape_circle_night));
                viewItem2.setBackground(getResDrawable(R.drawable.shape_circle_main));
                viewItem3.setBackground(getResDrawable(R.drawable.shape_circle_night));
            } else if (position == 3) {
                viewItem0.setBackground(getResDrawable(R.drawable.shape_circle_night));
                viewItem1.setBackground(getResDrawable(R.drawable.shape_circle_night));
                viewItem2.setBackground(getResDrawable(R.drawable.shape_circle_night));
                viewItem3.setBackground(getResDrawable(R.drawable.shape_circle_main));
            }
        } else {
            if (position == 0) {
                viewItem0.setBackground(getResDrawable(R.drawable.shape_circle_main));
                viewItem1.setBackground(getResDrawable(R.drawable.shape_circle_99));
                viewItem2.setBackground(getResDrawable(R.drawable.shape_circle_99));
                viewItem3.setBackground(getResDrawable(R.drawable.shape_circle_99));
            } else if (position == 1) {
                viewItem0.setBackground(getResDrawable(R.drawable.shape_circle_99));
                viewItem1.setBackground(getResDrawable(R.drawable.shape_circle_main));
                viewItem2.setBackground(getResDrawable(R.drawable.shape_circle_99));
                viewItem3.setBackground(getResDrawable(R.drawable.shape_circle_99));
            } else if (position == 2) {
                viewItem0.setBackground(getResDrawable(R.drawable.shape_circle_99));
                viewItem1.setBackground(getResDrawable(R.drawable.shape_circle_99));
                viewItem2.setBackground(getResDrawable(R.drawable.shape_circle_main));
                viewItem3.setBackground(getResDrawable(R.drawable.shape_circle_99));
            } else if (position == 3) {
                viewItem0.setBackground(getResDrawable(R.drawable.shape_circle_99));
                viewItem1.setBackground(getResDrawable(R.drawable.shape_circle_99));
                viewItem2.setBackground(getResDrawable(R.drawable.shape_circle_99));
                viewItem3.setBackground(getResDrawable(R.drawable.shape_circle_main));
            }
        }

    }

    /**
     * 展示长按对话框
     */
    private void showLockDialog() {
        // The dialog is created once and reused, so the dismiss listener is attached only once.
        if (null == lockDialog) {
            lockDialog = new LockDialog(context);
            lockDialog.setOnDismissListener(dialog -> {
                lockDialog.stop();
                // Dismissing happens when the finger lifts. The screen unlocks only if the
                // dialog's progress had reached 100 by then, so a short press dismisses it without
                // unlocking.
                if (lockDialog.getProgress() >= 100) {
                    setUnLockState();
                }
            });
        }

        // Guards against repeated ACTION_DOWN events stacking a second show on a dialog that is
        // already visible.
        if (lockDialog.isShowing()) return;

        lockDialog.show();
    }

    private void dismissLockDialog() {
        if (lockDialog != null && lockDialog.isShowing())
            lockDialog.dismiss();
    }

    private final ViewPager2.OnPageChangeCallback mOnPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            curPosition = position;
            showSelectView(position);
            // Page 0 restores the mode title and the sensor-state row. The GPS row returns only in
            // outdoor mode (type 1), because llGps is hidden on other pages and in indoor mode.
            if (position == 0) {
                setTitle();
                viewState.setVisibility(View.VISIBLE);
                ivSwitchItem.setVisibility(View.VISIBLE);
                if (type == 1) {
                    llGps.setVisibility(View.VISIBLE);
                } else {
                    llGps.setVisibility(View.GONE);
                }
            } else if (position == 1) {
                tvTitle.setText(getResString(R.string.heart_rate));
                viewState.setVisibility(View.INVISIBLE);
                ivSwitchItem.setVisibility(View.GONE);
            } else if (position == 2 || position == 3) {
                tvTitle.setText(getResString(R.string.power));
                viewState.setVisibility(View.INVISIBLE);
                ivSwitchItem.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            switch (state) {
                case ViewPager2.SCROLL_STATE_IDLE:
                    // mIsScrolled detects an over-swipe at the first page. Dragging sets it false,
                    // and a real page change passes through SETTLING, which sets it true. So a
                    // drag that reaches IDLE without SETTLING while on page 0 in outdoor mode
                    // opens the map. For example, DRAGGING then IDLE on page 0 opens the map,
                    // while DRAGGING, SETTLING, IDLE moves pages without opening it.
                    if (!mIsScrolled && vpSensor.getCurrentItem() == 0 && type == 1) {
                        try {
                            sensorHomeActivity.selectMapFragment();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // Set back to true after handling, so a later IDLE with no drag before it
                    // cannot open the map again.
                    mIsScrolled = true;
                    break;
                case ViewPager2.SCROLL_STATE_DRAGGING:
                    mIsScrolled = false;
                    break;
                case ViewPager2.SCROLL_STATE_SETTLING:
                    mIsScrolled = true;
                    break;
            }
        }
    };

    private boolean mIsScrolled;
    /**
     * Used only for the delayed dismissal of the lap dialog. Its pending callbacks are cleared in
     * onDestroyView.
     */
    private final Handler mHandler = new Handler();

    /**
     * Locking disables back, mode switching, page swiping, the home page's own controls, settings
     * and the data-item switch together. Passing true undoes all of them.
     */
    private void setEnable(boolean enable) {
        ivBack.setEnabled(enable);
        llSwitch.setEnabled(enable);
        vpSensor.setUserInputEnabled(enable);
        mSensorHomeFragment.setEnable(enable);
        ivSetting.setEnabled(enable);
        ivSwitchItem.setEnabled(enable);
    }

    public int getLastState() {
        return lastState;
    }

    /**
     * Shows only the unlock bar (viewBottom2) and hides the other bars, the lock button and the
     * map button. lastState is left untouched so setUnLockState can return to the same bar.
     */
    private void setLockState() {
        viewBottom2.setVisibility(View.VISIBLE);
        viewBottom1.setVisibility(View.INVISIBLE);
        ivLock.setVisibility(View.INVISIBLE);
        viewBottom3.setVisibility(View.INVISIBLE);
        viewBottom4.setVisibility(View.INVISIBLE);
        ivMap.setVisibility(View.INVISIBLE);
        setEnable(false);
    }

    private void setUnLockState() {
        viewBottom2.setVisibility(View.INVISIBLE);
        // Brings back the bar matching lastState. For example, locking while paused (lastState 2)
        // and then unlocking shows viewBottom4 with end and continue again.
        if (lastState == 0) {
            viewBottom1.setVisibility(View.VISIBLE);
            viewBottom3.setVisibility(View.INVISIBLE);
            viewBottom4.setVisibility(View.INVISIBLE);
        } else if (lastState == 1) {
            viewBottom1.setVisibility(View.INVISIBLE);
            viewBottom3.setVisibility(View.VISIBLE);
            viewBottom4.setVisibility(View.INVISIBLE);
        } else if (lastState == 2) {
            viewBottom1.setVisibility(View.INVISIBLE);
            viewBottom3.setVisibility(View.INVISIBLE);
            viewBottom4.setVisibility(View.VISIBLE);
        }
        // The map button is shown again only outside indoor mode, matching what setCurRideMode
        // shows on page 0.
        if (type == 0) {
            ivMap.setVisibility(View.INVISIBLE);
        } else {
            ivMap.setVisibility(View.VISIBLE);
        }
        ivSetting.setVisibility(View.VISIBLE);
        ivLock.setVisibility(View.VISIBLE);
        setEnable(true);
    }

    /**
     * Records lastState 1 and shows the running bar with the lap control.
     */
    private void setRunState() {
        lastState = 1;
        viewBottom1.setVisibility(View.INVISIBLE);
        viewBottom2.setVisibility(View.INVISIBLE);
        viewBottom3.setVisibility(View.VISIBLE);
        viewBottom4.setVisibility(View.INVISIBLE);
        ivSetting.setVisibility(View.VISIBLE);
        ivLock.setVisibility(View.VISIBLE);
        // Back and mode switching are hidden once running starts. Nothing in the running, pause or
        // unlock paths shows them again.
        llSwitch.setVisibility(View.INVISIBLE);
        llBack.setVisibility(View.INVISIBLE);
    }

    /**
     * Records lastState 2 and shows the bar holding end and continue.
     */
    private void setPauseState() {
        lastState = 2;
        viewBottom1.setVisibility(View.INVISIBLE);
        viewBottom2.setVisibility(View.INVISIBLE);
        viewBottom3.setVisibility(View.INVISIBLE);
        viewBottom4.setVisibility(View.VISIBLE);
        ivSetting.setVisibility(View.VISIBLE);
        ivLock.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Map navigation applies only in outdoor mode. Any exception from the host is printed and
        // ignored so the click cannot crash the fragment.
        if (id == R.id.iv_map) {
            if (type == 1) {
                try {
                    sensorHomeActivity.selectMapFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.ll_back) {
            finish();
        } else if (id == R.id.iv_lock) {
            setLockState();
        } else if (id == R.id.tv_start) {
            // When the app is not exempt from battery optimization and the mode is outdoor, a
            // warning dialog comes first and exercise starts only from that dialog's close button.
            // Indoor mode, or an app already exempt, starts at once.
            if (!AppUtils.isIgnoringBatteryOptimizations(context)) {
                if (type == 1) {
                    showRunPermissionDialog();
                } else {
                    startExercise();
                }
            } else {
                startExercise();
            }
        } else if (id == R.id.iv_pause) {
            // Pausing sets lastState to 2, clears the shared running flag and posts code 1012 for
            // other subscribers.
            setPauseState();
            isRunning = false;
            EventBus.getDefault().post(new MessageEvent(1012L, 1012));
        } else if (id == R.id.iv_continue) {
            setRunState();
            isRunning = true;
            EventBus.getDefault().post(new MessageEvent(1010L, 1010));
        } else if (id == R.id.iv_end) {
            showResultDialog();
        } else if (id == R.id.rl_lap) {

            // The lap dialog shows the data held in exerciseViewModel.lapData. Max speed is
            // divided by 10f, so a stored 253 is shown as 25.3.
            sensorLapDialog = new SensorLapDialog(context, getResString(R.string.road_section) + number,
                    exerciseViewModel.lapData.getElapsed_time(),
                    exerciseViewModel.lapData.getDist_travelled(),
                    exerciseViewModel.lapData.getMax_speed() / 10f);
            sensorLapDialog.show();
            // The dialog dismisses itself after 2000 ms. A new dialog is created on every tap, and
            // the field keeps only the latest one.
            mHandler.postDelayed(sensorLapDialog::dismiss, 2000);
            // The pre-increment means the dialog uses the old count while tvLap shows the next
            // one. With number starting at 1, the first tap titles the dialog with 1 and sets
            // tvLap to 2.
            tvLap.setText(String.valueOf(++number));

            EventBus.getDefault().post(new MessageEvent(1011L, 1011));
        } else if (id == R.id.iv_setting) {
            jumpPage(SensorListActivity.class);
        } else if (id == R.id.ll_switch) {
            // Mode changes are allowed only while not running, and isFastClick drops rapid repeat
            // taps so only one mode screen opens. The result returns through launcherChangeMode.
            if (!isRunning) {
                if (isFastClick()) return;
                Intent intent = new Intent(context, ExSportModeChangeActivity.class);
                launcherChangeMode.launch(intent);
            }
        } else if (id == R.id.iv_switch_item) {
            jumpPage(DataSettingActivity.class);
        } else if (id == R.id.view_sensor) {
            jumpPage(SensorListActivity.class);
        }
    }

    /**
     * Only the close button starts the exercise. Dismissing the dialog any other way leaves the
     * fragment in its pre-start state.
     */
    private void showRunPermissionDialog() {
        sportWarnDialog = new SportWarnDialog(context);
        sportWarnDialog.getTvClose().setOnClickListener(view -> {
            sportWarnDialog.dismiss();
            startExercise();
        });
        sportWarnDialog.show();
    }

    /**
     * Sets the running bar and flag, then posts code 1013 with the user id.
     */
    private void startExercise() {
        setRunState();
        isRunning = true;
        EventBus.getDefault().post(new MessageEvent(getUserId(), 1013));
    }

    /**
     * Lap counter shown in tvLap and in the lap dialog title. It starts at 1 and only goes up.
     */
    private int number = 1;

    /**
     * The result dialog offers three paths. Delete and save both post code 1014. Delete then
     * closes without writing anything, save continues into uploadFile, and carry-on returns to the
     * running state and posts code 1010.
     */
    private void showResultDialog() {
        sensorResultDialog = new SensorResultDialog(context);
        sensorResultDialog.setSensorResultDialogClickListener(new SensorResultDialog.SensorResultDialogClickListener() {
            @Override
            public void deleteClickListener() {

                EventBus.getDefault().post(new MessageEvent(getUserId(), 1014));
                finish();
            }

            @Override
            public void saveClickListener() {
                // The loading dialog stays up until uploadFile's UI-thread callback hides it.
                EventBus.getDefault().post(new MessageEvent(getUserId(), 1014));
                showLoadingDialog();
                uploadFile();
            }

            @Override
            public void carryOnClickListener() {
                // Carry-on repeats the continue-button steps, except that the event's first value
                // is the user id instead of 1010L.
                setRunState();
                isRunning = true;
                EventBus.getDefault().post(new MessageEvent(getUserId(), 1010));
            }
        });
        sensorResultDialog.show();
    }

    /**
     * Both are written in doOnIOThread, and fitId is read afterwards in doOnUIThread to open the
     * saved record.
     */
    private String filePath;
    private long fitId;

    /**
     * Writes the recorded bytes to a timestamped .fit file, parses it into a motion record, and
     * then opens the record's details or shows an error. On both paths the fragment then finishes.
     */
    private void uploadFile() {
        doTask(new Task<Boolean>() {
            @Override
            public void doOnUIThread(Boolean result) {
                hideLoadingDialog();
                isRunning = false;

                // A null result is treated the same as false, so any failure shows the CODE_130001
                // message instead of opening details.
                if (result == null || !result) {
                    showToast(getString(R.string.CODE_130001));
                } else {

                    Intent intent = new Intent(context, DetailsHomeActivity.class);
                    intent.putExtra("isFromImport", true);
                    intent.putExtra("motionId", fitId);
                    intent.putExtra("type", recordType);

                    startActivity(intent);
                }
                // finish runs on both the success and the failure path, so after saving the user
                // never returns to this screen.
                finish();

            }

            @Override
            public void doOnIOThread() {
                // Each element of JniBleController.mList is narrowed with byteValue into one byte
                // of the file, in list order. An empty list produces an empty file.
                byte[] bytes = new byte[JniBleController.mList.size()];
                for (int i = 0; i < JniBleController.mList.size(); i++) {
                    bytes[i] = JniBleController.mList.get(i).byteValue();
                }
                // The name comes from the current time formatted with
                // Config.DEFAULT_PATTERN_COMPLETE_2. The file goes under the external files
                // directory in a per-user fit_app folder.
                String fitName = AppUtils.timeToString(System.currentTimeMillis(), Config.DEFAULT_PATTERN_COMPLETE_2) + ".fit";
                filePath = FileUtil.getExternalFilesDir() + File.separator + getUserId() + File.separator + "fit_app" + File.separator +
                        fitName;

                // createFolder is given the full file path, so the folders above it exist before
                // saveBytesToFile writes.
                FileUtil.createFolder(filePath);


                AppUtils.saveBytesToFile(filePath, bytes);

                // The file is parsed with the current recordType. A null entity means parsing
                // produced no record, so the result is set to false and the file is not registered
                // with FileUploadUtils.
                MotionInfoEntity motionInfoEntity = FitHelper.pareAnyFit(filePath, recordType, null, 4, getUserId());
                if (motionInfoEntity != null) {

                    fitId = motionInfoEntity.getId();

                    //保存存储文件
                    FileUploadUtils.saveFile(getUserId(), recordType, fitName, filePath, null, motionInfoEntity.getFitNumber(), 4);
                    setT(true);
                } else {
                    setT(false);
                }


            }
        });
    }

    /**
     * Record-type code chosen from the stored ride mode in setCurRideMode. It is passed to the FIT
     * parser, the file store and the details screen.
     */
    private int recordType;


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gpsCountEvent(GpsCountEvent event) {
        if (event != null) {
            // Maps the satellite count to five signal icons: 0 gives signal0, 1 to 5 signal1, 6 to
            // 10 signal2, 11 to 15 signal3, and above 15 signal4. For example, a count of 8 shows
            // signal2.
            if (event.getCount() == 0) {
                ivGps.setImageResource(R.drawable.icon_ride_signal0);
            } else if (event.getCount() <= 5) {
                ivGps.setImageResource(R.drawable.icon_ride_signal1);
            } else if (event.getCount() <= 10) {
                ivGps.setImageResource(R.drawable.icon_ride_signal2);
            } else if (event.getCount() <= 15) {
                ivGps.setImageResource(R.drawable.icon_ride_signal3);
            } else {
                ivGps.setImageResource(R.drawable.icon_ride_signal4);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void nightModeEvent(NightModeEvent event) {
        initMode();
    }

    /**
     * Sets the background, icons, text colours and the fifth dot for the current
     * Constant.isNightMode. It then redraws the four page dots, because their inactive colour also
     * depends on the mode.
     */
    private void initMode() {
        if (Constant.isNightMode) {
            view.setBackgroundResource(R.color.night_mode);

            ivSetting.setImageResource(R.drawable.ic_ride_setting_white);
            ivLock.setImageResource(R.drawable.ic_ride_unlock);

            ivMap.setImageResource(R.drawable.ic_ride_map);

            viewItem4.setBackground(getResDrawable(R.drawable.shape_circle_night));

            tvUnlockTip.setTextColor(getResColor(R.color.night_text_color));

            ivSwitchItem.setImageResource(R.drawable.ic_ex_switch_white);
            tvTitle.setTextColor(getResColor(R.color.night_text_color));

        } else {
            view.setBackgroundResource(R.color.white);

            ivSetting.setImageResource(R.drawable.ic_ride_setting);
            ivLock.setImageResource(R.drawable.ic_ride_unlock);
            ivMap.setImageResource(R.drawable.ic_ride_map);

            viewItem4.setBackground(getResDrawable(R.drawable.shape_circle_99));

            tvUnlockTip.setTextColor(getResColor(R.color.black));

            ivSwitchItem.setImageResource(R.drawable.ic_ex_switch);
            tvTitle.setTextColor(getResColor(R.color.black));
        }
        showSelectView(curPosition);
    }

    /**
     * Binds every view field from the inflated layout. It runs in onCreateView, before any method
     * that touches these fields.
     */
    private void initView(View view) {
        viewTitle = view.findViewById(R.id.view_title);
        ivBack = view.findViewById(R.id.iv_back);
        tvTitle = view.findViewById(R.id.tv_title);
        ivSwitch = view.findViewById(R.id.iv_switch);
        llIndex = view.findViewById(R.id.ll_index);
        viewItem0 = view.findViewById(R.id.view_item0);
        viewItem1 = view.findViewById(R.id.view_item1);
        viewItem2 = view.findViewById(R.id.view_item2);
        viewItem3 = view.findViewById(R.id.view_item3);
        vpSensor = view.findViewById(R.id.vp_sensor);
        viewBottom = view.findViewById(R.id.view_bottom);
        ivSetting = view.findViewById(R.id.iv_setting);
        ivLock = view.findViewById(R.id.iv_lock);
        viewBottom1 = view.findViewById(R.id.view_bottom1);
        tvStart = view.findViewById(R.id.tv_start);
        viewBottom2 = view.findViewById(R.id.view_bottom2);
        ivUnlock = view.findViewById(R.id.iv_unlock);
        viewBottom3 = view.findViewById(R.id.view_bottom3);
        tvLap = view.findViewById(R.id.tv_lap);
        viewBottom4 = view.findViewById(R.id.view_bottom4);
        ivEnd = view.findViewById(R.id.iv_end);
        ivPause = view.findViewById(R.id.iv_pause);
        ivContinue = view.findViewById(R.id.iv_continue);
        rlLap = view.findViewById(R.id.rl_lap);
        llGps = view.findViewById(R.id.ll_gps);
        viewItem4 = view.findViewById(R.id.view_item4);
        ivGps = view.findViewById(R.id.iv_gps);
        ivMap = view.findViewById(R.id.iv_map);
        tvUnlockTip = view.findViewById(R.id.tv_unlock_tip);
        llBack = view.findViewById(R.id.ll_back);
        llSwitch = view.findViewById(R.id.ll_switch);
        ivSwitchItem = view.findViewById(R.id.iv_switch_item);
        viewState = view.findViewById(R.id.view_state);
        ivSpeed = view.findViewById(R.id.iv_speed);
        ivCadence = view.findViewById(R.id.iv_cadence);
        ivHrm = view.findViewById(R.id.iv_hrm);
        ivPower = view.findViewById(R.id.iv_power);
        viewSensor = view.findViewById(R.id.view_sensor);
        viewPadding = view.findViewById(R.id.view_padding);
    }

    /**
     * Shown only in non-indoor modes by setCurRideMode and recoloured by initMode.
     */
    private View viewItem4;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sensorDataChangeEvent(SensorDataChangeEvent event) {
        boolean isSpeedCon = false;
        boolean isCadenceCon = false;
        boolean isHrmCon = false;
        boolean isPowerCon = false;
        List<SensorEntity> mDevices = DbUtils.querySensorEntityList(getUserId());
        // sensorType: 0 心率, 1 速度踏频, 2 踏频, 3 速度, 4 功率; connectStatus 1 为已连接
        for (SensorEntity entity : mDevices) {
            if (entity.getSensorType() == 3 && entity.getConnectStatus() == 1) {
                isSpeedCon = true;
            }
            if (entity.getSensorType() == 2 && entity.getConnectStatus() == 1) {
                isCadenceCon = true;
            }
            if (entity.getSensorType() == 0 && entity.getConnectStatus() == 1) {
                isHrmCon = true;
            }
            if (entity.getSensorType() == 4 && entity.getConnectStatus() == 1) {
                isPowerCon = true;
            }
            // A combined speed-and-cadence sensor (type 1) turns on both the speed and the cadence
            // icon.
            if (entity.getSensorType() == 1 && entity.getConnectStatus() == 1) {
                isSpeedCon = true;
                isCadenceCon = true;
            }
        }

        ivSpeed.setVisibility(isSpeedCon ? View.VISIBLE : View.GONE);
        ivCadence.setVisibility(isCadenceCon ? View.VISIBLE : View.GONE);
        ivHrm.setVisibility(isHrmCon ? View.VISIBLE : View.GONE);
        ivPower.setVisibility(isPowerCon ? View.VISIBLE : View.GONE);
    }

    public WarningEntity mWarningEntity;

    /**
     * A null stored mode is treated as the road mode: road icon, recordType 1 and outdoor. Modes 0
     * to 7 each map to an icon and a record type; for example, mode 3 gives the commuting icon and
     * recordType 5. A value above 7 keeps the previous icon and recordType.
     */
    private void setCurRideMode() {
        // This local curPosition holds the stored ride mode and hides the page-index field, which
        // is reached below as this.curPosition.
        Integer curPosition = DbUtils.getDefaultLocalData().getExerciseSportMode();

        if (curPosition == null) {
            ivSwitch.setImageResource(R.drawable.ic_sports_road);
            recordType = 1;
        } else {
            switch (curPosition) {
                case 0:
                    ivSwitch.setImageResource(R.drawable.ic_sports_e_bike);
                    recordType = 4;
                    break;
                case 1:
                    ivSwitch.setImageResource(R.drawable.ic_sports_road);
                    recordType = 1;
                    break;
                case 2:
                    ivSwitch.setImageResource(R.drawable.ic_sports_mountain);
                    recordType = 2;
                    break;
                case 3:
                    ivSwitch.setImageResource(R.drawable.ic_sports_commuting);
                    recordType = 5;
                    break;
                case 4:
                    ivSwitch.setImageResource(R.drawable.ic_sports_tour);
                    recordType = 6;
                    break;
                case 5:
                    ivSwitch.setImageResource(R.drawable.ic_sports_indoor);
                    recordType = 3;
                    break;
                case 6:
                    ivSwitch.setImageResource(R.drawable.ic_sports_competition);
                    recordType = 7;
                    break;
                case 7:
                    ivSwitch.setImageResource(R.drawable.ic_sports_gravel);
                    recordType = 8;
                    break;
                default:
                    break;
            }

        }

        // Only mode 5 counts as indoor (type 0) and hides the fifth dot, GPS and map. Every other
        // mode, null included, is type 1. Page-0 views change only while page 0 is showing, and
        // onPageSelected applies the GPS rule later otherwise.
        if (curPosition == null) {
            type = 1;
            viewItem4.setVisibility(View.VISIBLE);
            if (this.curPosition == 0){
                viewState.setVisibility(View.VISIBLE);
                llGps.setVisibility(View.VISIBLE);
                ivMap.setVisibility(View.VISIBLE);
            }
            // Code 1015 carries 1L for outdoor and 0L for indoor, matching the type just chosen.
            EventBus.getDefault().post(new MessageEvent(1L, 1015));
        } else {
            if (curPosition == 5) { //判断是否为室内骑行
                type = 0;
                viewItem4.setVisibility(View.GONE);
                if (this.curPosition == 0){
                    viewState.setVisibility(View.VISIBLE);
                    llGps.setVisibility(View.GONE);
                    ivMap.setVisibility(View.INVISIBLE);
                }
                EventBus.getDefault().post(new MessageEvent(0L, 1015));
            } else {
                type = 1;
                viewItem4.setVisibility(View.VISIBLE);
                if (this.curPosition == 0){
                    viewState.setVisibility(View.VISIBLE);
                    llGps.setVisibility(View.VISIBLE);
                    ivMap.setVisibility(View.VISIBLE);
                }
                EventBus.getDefault().post(new MessageEvent(1L, 1015));
            }
        }
        setTitle();
    }

    /**
     * Changes the title only while page 0 is showing, because pages 1 to 3 have fixed titles from
     * onPageSelected. The mode is read from the database again rather than from recordType.
     */
    private void setTitle() {
        if (this.curPosition == 0){
            Integer curPosition = DbUtils.getDefaultLocalData().getExerciseSportMode();
            if (curPosition == null) {
                tvTitle.setText(getResString(R.string.cycling_outdoor));
            } else {
                switch (curPosition) {
                    case 0:
                        tvTitle.setText(getResString(R.string.cycling_ebike));
                        break;
                    case 1:
                        tvTitle.setText(getResString(R.string.cycling_outdoor));
                        break;
                    case 2:
                        tvTitle.setText(getResString(R.string.cycling_mountain));
                        break;
                    case 3:
                        tvTitle.setText(getResString(R.string.cycling_commuter));
                        break;
                    case 4:
                        tvTitle.setText(getResString(R.string.cycling_tour));
                        break;
                    case 5:
                        tvTitle.setText(getResString(R.string.cycling_indoor));
                        break;
                    case 6:
                        tvTitle.setText(getResString(R.string.cycling_competition));
                        break;
                    case 7:
                        tvTitle.setText(getResString(R.string.cycling_gravel));
                        break;
                    // An unknown mode leaves the title text unchanged.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Registered in a field initializer, because activity-result launchers must be registered
     * before the fragment is started. A RESULT_OK return re-reads the mode so icon, record type,
     * title and GPS controls follow the new choice.
     */
    private final ActivityResultLauncher<Intent> launcherChangeMode = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) setCurRideMode();
    });

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the pending lap-dialog dismissal so it cannot run after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
        // Each dialog field may still be null if that dialog was never opened.
        closeDialogSafety(lockDialog);
        closeDialogSafety(sensorLapDialog);
        closeDialogSafety(sensorResultDialog);
        closeDialogSafety(sportWarnDialog);
        // Unregistering here stops the GPS, night-mode and sensor events from reaching views that
        // no longer exist.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

}
