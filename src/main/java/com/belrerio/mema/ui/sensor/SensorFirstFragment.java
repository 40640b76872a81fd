/*
 * Runs the cycling sensor screen: a four-page ViewPager2 of sensor pages with dot indicators,
 * above bottom control bars that are swapped for the ready, running, paused and locked states.
 * Button taps move the screen between those states, keep lastState and the static isRunning flag
 * in step, and post MessageEvents on the default EventBus for other components to handle. The
 * indoor/outdoor choice in type and motionType picks the bottom bar, the GPS indicator and the
 * record type used on save. Saving a ride writes the bytes gathered in JniBleController.mList to a
 * .fit file, parses it and opens the details screen. GPS count and night mode events from the bus
 * refresh icons and colors.
 */
package com.belrerio.mema.ui.sensor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.legacy.widget.Space;
import androidx.viewpager2.widget.ViewPager2;

import com.belrerio.mema.DetailsHomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SensorHomeActivity;
import com.belrerio.mema.SensorListActivity;
import com.belrerio.mema.adapter.SensorPageAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.ble.sensor.JniBleController;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.db.entity.WarningEntity;
import com.belrerio.mema.dialog.AskDialog;
import com.belrerio.mema.dialog.LockDialog;
import com.belrerio.mema.dialog.SensorLapDialog;
import com.belrerio.mema.dialog.SensorResultDialog;
import com.belrerio.mema.dialog.SportWarnDialog;
import com.belrerio.mema.eventbus.GpsCountEvent;
import com.belrerio.mema.eventbus.MessageEvent;
import com.belrerio.mema.eventbus.NightModeEvent;
import com.belrerio.mema.fit.FitHelper;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.FileUploadUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick handles every button registered in onFragmentFirstVisible, branching on the view id.
 */
public class SensorFirstFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root view kept so initMode can recolor the whole screen background.
     */
    private View view;

    private ImageView ivGps;
    private ImageView ivSwitch;
    private ImageView ivBack;
    private ImageView ivContinue;
    private ImageView ivEnd;
    private ImageView ivLock;
    private ImageView ivLock1;
    private ImageView ivMap;
    private ImageView ivPause;
    private ImageView ivSetting;
    private ImageView ivSetting1;
    private ImageView ivUnlock;
    private LinearLayout llGps;
    private LinearLayout llBack;
    private LinearLayout llIndex;
    private LinearLayout llSwitch;
    private LinearLayout viewBottom3;
    private LinearLayout viewBottom4;
    private LinearLayout viewIndoorBottom;
    private LinearLayout viewOutdoorBottom;
    private RelativeLayout rlLap;
    private RelativeLayout viewBottom;
    private RelativeLayout viewBottom1;
    private RelativeLayout viewBottom2;
    private Space spMap;
    private TextView tvLap;
    private TextView tvStart;
    private TextView tvTitle;
    private TextView tvUnlockTip;
    private View viewItem0;
    private View viewItem1;
    private View viewItem2;
    private View viewItem3;
    private View viewItem4;
    private View viewTitle;
    private ViewPager2 vpSensor;

    /**
     * Id of the MotionInfoEntity parsed in uploadFile; sent to DetailsHomeActivity as the
     * "motionId" extra.
     */
    private long fitId;
    private int type;//0-室内骑行 1-户外骑行
    private int motionType;//记录运动类型:0-室内骑行 1-户外骑行
    /**
     * Set in uploadFile from motionType (0 gives 3, anything else gives 1) and read again on the
     * UI thread for the details intent.
     */
    private int recordType; //1-骑行 3-室内
    /**
     * Set true on SETTLING and false on DRAGGING, so an IDLE state that arrives while it is still
     * false means a drag ended without the pager moving.
     */
    private boolean mIsScrolled;
    /**
     * Static, so the value is shared by every instance and survives this fragment; true from start
     * or continue until pause or the end of a save.
     */
    public static boolean isRunning;
    private SensorLapDialog sensorLapDialog;
    private SensorResultDialog sensorResultDialog;
    private AskDialog askDialog;
    private LockDialog lockDialog;
    private SportWarnDialog sportWarnDialog;
    /**
     * Kept apart from mFragments so setEnable can forward lock state to the home page.
     */
    private SensorHomeFragment mSensorHomeFragment;
    private String filePath;
    /**
     * Loaded for Constant.userId when the fragment first becomes visible and exposed as a public
     * field.
     */
    public WarningEntity mWarningEntity;


    /**
     * Page list given to SensorPageAdapter; its order sets the indices that onPageSelected and
     * showSelectView switch on.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private SensorHomeActivity sensorHomeActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the host is not a SensorHomeActivity; onClick and the pager callback
        // need it for selectMapFragment and checkLocPermissions.
        sensorHomeActivity = (SensorHomeActivity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must bind every field before initMode or any listener setup touches the views.
        view = inflater.inflate(R.layout.fragment_sensor_first, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The static flag may still hold a value from an earlier instance, so it is cleared before
        // any state checks read it.
        isRunning = false;
        viewBottom1.setVisibility(View.VISIBLE);
        motionType = 0;
        mWarningEntity = DbUtils.queryWarningEntity(Constant.userId);
        mSensorHomeFragment = new SensorHomeFragment();
        HeartRateFragment heartRateFragment = new HeartRateFragment();
        PowerFragment powerFragment = new PowerFragment();
        PowerTwoFragment powerTwoFragment = new PowerTwoFragment();
        // Page indices follow this order: 0 home, 1 heart rate, 2 and 3 power, matching the title
        // switch in onPageSelected.
        mFragments.add(mSensorHomeFragment);
        mFragments.add(heartRateFragment);
        mFragments.add(powerFragment);
        mFragments.add(powerTwoFragment);
        SensorPageAdapter sportViewPagerAdapter = new SensorPageAdapter(this, mFragments);
        vpSensor.setAdapter(sportViewPagerAdapter);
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
        ivLock1.setOnClickListener(this);
        ivSetting1.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        // A touch listener rather than a click: pressing shows the LockDialog and releasing or
        // cancelling dismisses it, so the user must hold the button. Returning true consumes
        // ACTION_DOWN so that ACTION_UP is still delivered here.
        ivUnlock.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    showLockDialog();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dismissLockDialog();
                    break;
            }
            return true;
        });
        // Applies the night or day palette once all views are bound.
        initMode();
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Gives the dot at position the shape_circle_main drawable and the other three the inactive
     * drawable of the current theme; a position outside 0 to 3 leaves the dots unchanged.
     * viewItem4 is styled in initMode instead.
     */
    private void showSelectView(int position) {
        if (Constant.isNightMode) {
            switch (position) {
                case 0:
                    viewItem0.setBackground(getResDrawable(R.drawable.shape_circle_main));
                    viewItem1.setBackground(getResDrawable(R.drawable.shape_circle_night));
                    viewItem2.setBackground(getResDrawable(R.drawable.shape_circle_night));
                    viewItem3.setBackground(getResDrawable(R.drawable.shape_circle_night));
                    break;
                case 1:
                    viewItem0.setBackground(getResDrawable(R.drawable.shape_circle_night));
                    viewItem1.setBackground(getResDrawable(R.drawable.shape_circle_main));
                    viewItem2.setBackground(getResDrawable(R.drawable.shape_circle_night));
                    viewItem3.setBackground(getResDrawable(R.drawable.shape_circle_night));
                    break;
                case 2:
                    viewItem0.setBackground(getResDrawable(R.drawable.shape_circle_night));
                    viewItem1.setBackground(getResDrawable(R.drawable.shape_circle_night));
                    viewItem2.setBackground(getResDrawable(R.drawable.shape_circle_main));
                    viewItem3.setBackground(getResDrawable(R.drawable.shape_circle_night));
                    break;
                case 3:
                    viewItem0.setBackground(getResDrawable(R.drawable.shape_circle_night));
                    viewItem1.setBackground(getResDrawable(R.drawable.shape_circle_night));
                    viewItem2.setBackground(getResDrawable(R.drawable.shape_circle_night));
                    viewItem3.setBackground(getResDrawable(R.drawable.shape_circle_main));
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    viewItem0.setBackground(getResDrawable(R.drawable.shape_circle_main));
                    viewItem1.setBackground(getResDrawable(R.drawable.shape_circle_99));
                    viewItem2.setBackground(getResDrawable(R.drawable.shape_circle_99));
                    viewItem3.setBackground(getResDrawable(R.drawable.shape_circle_99));
                    break;
                case 1:
                    viewItem0.setBackground(getResDrawable(R.drawable.shape_circle_99));
                    viewItem1.setBackground(getResDrawable(R.drawable.shape_circle_main));
                    viewItem2.setBackground(getResDrawable(R.drawable.shape_circle_99));
                    viewItem3.setBackground(getResDrawable(R.drawable.shape_circle_99));
                    break;
                case 2:
                    viewItem0.setBackground(getResDrawable(R.drawable.shape_circle_99));
                    viewItem1.setBackground(getResDrawable(R.drawable.shape_circle_99));
                    viewItem2.setBackground(getResDrawable(R.drawable.shape_circle_main));
                    viewItem3.setBackground(getResDrawable(R.drawable.shape_circle_99));
                    break;
                case 3:
                    viewItem0.setBackground(getResDrawable(R.drawable.shape_circle_99));
                    viewItem1.setBackground(getResDrawable(R.drawable.shape_circle_99));
                    viewItem2.setBackground(getResDrawable(R.drawable.shape_circle_99));
                    viewItem3.setBackground(getResDrawable(R.drawable.shape_circle_main));
                    break;
            }
        }
    }

    /**
     * The dialog is created once and reused; its dismiss listener is the only place the lock is
     * lifted.
     */
    private void showLockDialog() {
        if (lockDialog == null) {
            lockDialog = new LockDialog(context);
            lockDialog.setOnDismissListener(dialog -> {
                // Stopping first fixes the progress value before it is checked.
                lockDialog.stop();
                // Only a completed hold (progress 100 or more) unlocks; releasing early dismisses
                // the dialog and the screen stays locked.
                if (lockDialog.getProgress() >= 100) {
                    viewBottom2.setVisibility(View.INVISIBLE);
                    // setLockState leaves lastState untouched, so the bar from before the lock
                    // comes back; for example locking while paused keeps lastState 2 and
                    // viewBottom4 is shown again.
                    if (lastState == SPORT_READY) {
                        viewBottom1.setVisibility(View.VISIBLE);
                        viewBottom3.setVisibility(View.INVISIBLE);
                        viewBottom4.setVisibility(View.INVISIBLE);
                    } else if (lastState == SPORT_RUNNING) {
                        viewBottom1.setVisibility(View.INVISIBLE);
                        viewBottom3.setVisibility(View.VISIBLE);
                        viewBottom4.setVisibility(View.INVISIBLE);
                    } else if (lastState == SPORT_PAUSE) {
                        viewBottom1.setVisibility(View.INVISIBLE);
                        viewBottom3.setVisibility(View.INVISIBLE);
                        viewBottom4.setVisibility(View.VISIBLE);
                    }
                    // setLockState hid both mode bars, so the one matching type is shown again.
                    if (type == 0) {
                        viewIndoorBottom.setVisibility(View.VISIBLE);
                        viewOutdoorBottom.setVisibility(View.INVISIBLE);
                    } else {
                        viewIndoorBottom.setVisibility(View.INVISIBLE);
                        viewOutdoorBottom.setVisibility(View.VISIBLE);
                    }
                    ivSetting.setVisibility(View.VISIBLE);
                    ivLock.setVisibility(View.VISIBLE);
                    setEnable(true);
                }
            });
        }
        // Guards against showing a dialog that is already on screen.
        if (lockDialog.isShowing()) return;
        lockDialog.show();
    }

    private void dismissLockDialog() {
        if (lockDialog != null && lockDialog.isShowing()) lockDialog.dismiss();
    }

    /**
     * Locks or unlocks back, mode switch, page swiping and the home page controls together;
     * mSensorHomeFragment is set in onFragmentFirstVisible and must exist before this runs.
     */
    private void setEnable(boolean b) {
        ivBack.setEnabled(b);
        ivSwitch.setEnabled(b);
        vpSensor.setUserInputEnabled(b);
        mSensorHomeFragment.setEnable(b);
    }

    /**
     * Defaults to 0, so the screen counts as SPORT_READY until a ride starts.
     */
    private int lastState;
    private static final int SPORT_READY = 0;
    private static final int SPORT_RUNNING = 1;
    private static final int SPORT_PAUSE = 2;

    public int getLastState() {
        return lastState;
    }

    /**
     * Hides every control bar and shows only the unlock bar; lastState is kept so unlocking can
     * restore the previous bar.
     */
    private void setLockState() {
        viewBottom2.setVisibility(View.VISIBLE);
        viewBottom1.setVisibility(View.INVISIBLE);
        ivSetting.setVisibility(View.INVISIBLE);
        ivLock.setVisibility(View.INVISIBLE);
        viewBottom3.setVisibility(View.INVISIBLE);
        viewBottom4.setVisibility(View.INVISIBLE);
        viewIndoorBottom.setVisibility(View.INVISIBLE);
        viewOutdoorBottom.setVisibility(View.INVISIBLE);
        setEnable(false);
    }

    /**
     * Also hides the mode switch and back controls; setPauseState does not show them again, so
     * they stay hidden for the rest of the ride.
     */
    private void setRunState() {
        lastState = SPORT_RUNNING;
        viewBottom1.setVisibility(View.INVISIBLE);
        viewBottom2.setVisibility(View.INVISIBLE);
        viewBottom3.setVisibility(View.VISIBLE);
        viewBottom4.setVisibility(View.INVISIBLE);
        ivSetting.setVisibility(View.VISIBLE);
        ivLock.setVisibility(View.VISIBLE);
        ivSwitch.setVisibility(View.INVISIBLE);
        llBack.setVisibility(View.INVISIBLE);
    }

    private void setPauseState() {
        lastState = SPORT_PAUSE;
        viewBottom1.setVisibility(View.INVISIBLE);
        viewBottom2.setVisibility(View.INVISIBLE);
        viewBottom3.setVisibility(View.INVISIBLE);
        viewBottom4.setVisibility(View.VISIBLE);
        ivSetting.setVisibility(View.VISIBLE);
        ivLock.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_map) {
            // The map is reachable only in outdoor mode; any exception from selectMapFragment is
            // printed and ignored.
            if (type == 1) {
                try {
                    sensorHomeActivity.selectMapFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (viewId == R.id.ll_back) {
            finish();

        } else if (viewId == R.id.iv_lock || viewId == R.id.iv_lock_1) {
            setLockState();

        } else if (viewId == R.id.tv_start) {
            // If the app is not exempt from battery optimization, outdoor rides show a warning
            // first; indoor rides start straight away either way.
            if (AppUtils.isIgnoringBatteryOptimizations(context)) {
                startExercise();
            } else {
                if (type == 1) {
                    showRunPermissionDialog();
                } else {
                    startExercise();
                }
            }

        } else if (viewId == R.id.iv_pause) {
            // Pause and continue post events with matching value and code (1012 and 1010) and flip
            // isRunning along with the bar.
            setPauseState();
            isRunning = false;
            EventBus.getDefault().post(new MessageEvent(1012L, 1012));

        } else if (viewId == R.id.iv_continue) {
            setRunState();
            isRunning = true;
            EventBus.getDefault().post(new MessageEvent(1010L, 1010));

        } else if (viewId == R.id.iv_end) {
            showResultDialog();

        } else if (viewId == R.id.rl_lap) {
            // The lap dialog reads Constant.lapData; the stored max speed is divided by 10.0F, so
            // a stored 253 is shown as 25.3.
            sensorLapDialog = new SensorLapDialog(context,
                    getResString(R.string.road_section) + number,
                    Constant.lapData.getElapsed_time(),
                    Constant.lapData.getDist_travelled(),
                    Constant.lapData.getMax_speed() / 10.0F);
            sensorLapDialog.show();
            // Auto-dismisses after 2000 ms; onDestroyView removes this callback if the view goes
            // away first.
            mHandler.postDelayed(sensorLapDialog::dismiss, 2 * 1000);
            // Pre-increment: on the first lap tap the dialog title uses 1 and tvLap then shows 2.
            tvLap.setText(String.valueOf(++number));
            EventBus.getDefault().post(new MessageEvent(1011L, 1011));

        } else if (viewId == R.id.iv_setting || viewId == R.id.iv_setting_1) {
            jumpPage(SensorListActivity.class);

        } else if (viewId == R.id.tv_title || viewId == R.id.ll_switch) {
            // The indoor and outdoor mode cannot change once a ride has started, even while paused.
            if (isRunning || lastState != SPORT_READY) return;
            if (type == 0) {
                type = 1;
                // Outdoor mode adds the extra dot and GPS indicator and asks the activity to check
                // location permissions.
                viewItem4.setVisibility(View.VISIBLE);
                llGps.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new MessageEvent(1L, 1015));
                motionType = 1;
                tvTitle.setText(getResString(R.string.cycling_outdoor));
                viewIndoorBottom.setVisibility(View.GONE);
                viewOutdoorBottom.setVisibility(View.VISIBLE);
                sensorHomeActivity.checkLocPermissions(true);
            } else {
                type = 0;
                viewItem4.setVisibility(View.GONE);
                llGps.setVisibility(View.INVISIBLE);
                EventBus.getDefault().post(new MessageEvent(0L, 1015));
                motionType = 0;
                tvTitle.setText(getResString(R.string.cycling_indoor));
                viewIndoorBottom.setVisibility(View.VISIBLE);
                viewOutdoorBottom.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A new warning dialog each time; the ride starts only when its close view is tapped.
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
     * Switches to the running bar and posts a code 1013 event carrying the user id.
     */
    private void startExercise() {
        setRunState();
        isRunning = true;
        EventBus.getDefault().post(new MessageEvent(Constant.userId, 1013));

    }

    /**
     * Delete posts code 1014 and leaves without saving; save posts 1014 and then writes and parses
     * the file; carry on resumes the ride.
     */
    private void showResultDialog() {
        sensorResultDialog = new SensorResultDialog(context);
        sensorResultDialog.setSensorResultDialogClickListener(new SensorResultDialog.SensorResultDialogClickListener() {
            @Override
            public void deleteClickListener() {
                EventBus.getDefault().post(new MessageEvent(Constant.userId, 1014));
                finish();
            }

            @Override
            public void saveClickListener() {
                EventBus.getDefault().post(new MessageEvent(Constant.userId, 1014));
                // The loading dialog is hidden again in uploadFile's doOnUIThread.
                showLoadingDialog();
                uploadFile();
            }

            @Override
            public void carryOnClickListener() {
                setRunState();
                isRunning = true;
                EventBus.getDefault().post(new MessageEvent(Constant.userId, 1010));
            }
        });
        sensorResultDialog.show();
    }

    private void uploadFile() {
        Log.e("RxScheduler", "uploadFile");
        // doOnIOThread writes and parses the file, and doOnUIThread then acts on the Boolean
        // outcome.
        doTask(new Task<Boolean>() {
            @Override
            public void doOnUIThread(Boolean b) {
                hideLoadingDialog();
                isRunning = false;
                // A null or false result shows a toast; a success opens the details screen; the
                // fragment finishes in both cases.
                if (b == null || !b) {
                    showToast(getString(R.string.CODE_130001));

                } else {
                    Intent intent = new Intent(context, DetailsHomeActivity.class);
                    intent.putExtra("isFromImport", true);
                    intent.putExtra("motionId", fitId);
                    intent.putExtra("type", recordType);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void doOnIOThread() {
                // byteValue keeps only the low 8 bits of each number, so a stored 300 becomes 44.
                byte[] mList = new byte[JniBleController.mList.size()];
                for (int i = 0; i < JniBleController.mList.size(); i++) {
                    mList[i] = JniBleController.mList.get(i).byteValue();
                }
                // The file name is the current time in Config.DEFAULT_PATTERN_COMPLETE_2 format
                // plus ".fit", so saves at different times get different names.
                String fileName = AppUtils.timeToString(System.currentTimeMillis(), Config.DEFAULT_PATTERN_COMPLETE_2) + ".fit";

                // Files go under the external files directory in a per-user "fit_app" folder,
                // created before the bytes are written.
                filePath = FileUtil.getExternalFilesDir() + File.separator + Constant.userId + File.separator + "fit_app"
                        + File.separator + fileName;
                FileUtil.createFolder(filePath);
                AppUtils.saveBytesToFile(filePath, mList);
                // motionType is mapped here rather than read from type directly; indoor (0) saves
                // as 3, outdoor as 1.
                recordType = (motionType == 0) ? 3 : 1;
                MotionInfoEntity fan = FitHelper.pareAnyFit(filePath, recordType, null, 4, getUserId());
                // A null parse result marks failure and nothing is registered with
                // FileUploadUtils; otherwise the entity id and fit number are kept.
                if (fan == null) {
                    setT(false);
                } else {
                    fitId = fan.getId();
                    FileUploadUtils.saveFile(Constant.userId, recordType, fileName, filePath, null, fan.getFitNumber(), 4);
                    setT(true);
                }
            }
        });
    }

    /**
     * Runs the delayed lap dialog dismissal; all its callbacks are removed in onDestroyView.
     */
    private final Handler mHandler = new Handler();
    /**
     * Number of the next lap, starting at 1 and raised on each lap tap.
     */
    private int number = 1;

    private final ViewPager2.OnPageChangeCallback mOnPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Remembered so initMode can highlight the right dot again after a theme change.
            curPosition = position;
            showSelectView(position);
            switch (position) {
                case 0:
                    if (type == 0) {
                        tvTitle.setText(getResString(R.string.cycling_indoor));
                    } else {
                        tvTitle.setText(getResString(R.string.cycling_outdoor));
                    }
                    // The mode switch icon appears only on the first page, and only before a ride
                    // has started.
                    if (isRunning || lastState != SPORT_READY) {
                        ivSwitch.setVisibility(View.INVISIBLE);
                    } else {
                        ivSwitch.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    tvTitle.setText(getResString(R.string.heart_rate));
                    ivSwitch.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                case 3:
                    tvTitle.setText(getResString(R.string.power));
                    ivSwitch.setVisibility(View.INVISIBLE);
                    break;
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            switch (state) {
                case ViewPager2.SCROLL_STATE_SETTLING:
                    mIsScrolled = true;
                    break;
                case ViewPager2.SCROLL_STATE_DRAGGING:
                    mIsScrolled = false;
                    break;
                case ViewPager2.SCROLL_STATE_IDLE:
                    // an idle state without a settle means an over-scroll on the first page
                    if (!mIsScrolled && vpSensor.getCurrentItem() == 0 && type == 1) {
                        try {
                            sensorHomeActivity.selectMapFragment();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reset so that a later IDLE not preceded by a new drag does not open the map
                    // again.
                    mIsScrolled = true;
                    break;
            }
        }
    };
    private int curPosition;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gpsCountEvent(GpsCountEvent event) {
        if (event == null) return;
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void nightModeEvent(NightModeEvent event) {
        if (event == null) return;
        initMode();
    }

    /**
     * Recolors the background, title, icons and unlock tip for Constant.isNightMode, then calls
     * showSelectView so the page dots use the same theme.
     */
    private void initMode() {
        if (Constant.isNightMode) {
            view.setBackgroundResource(R.color.night_mode);
            tvTitle.setTextColor(getResColor(R.color.black_6));
            ivSwitch.setImageResource(R.drawable.icon_ride_switch_ye);
            ivSetting.setImageResource(R.drawable.icon_ride_set_up_ye);
            ivSetting1.setImageResource(R.drawable.icon_ride_set_up_ye);
            ivLock.setImageResource(R.drawable.icon_ride_lock_ye);
            ivLock1.setImageResource(R.drawable.icon_ride_lock_ye);
            ivMap.setImageResource(R.drawable.icon_ride_map_ye);
            viewItem4.setBackground(getResDrawable(R.drawable.shape_circle_night));
            tvUnlockTip.setTextColor(getResColor(R.color.night_text_color));
        } else {
            view.setBackgroundResource(R.color.white);
            tvTitle.setTextColor(getResColor(R.color.black));
            ivSwitch.setImageResource(R.drawable.icon_ride_switch);
            ivSetting.setImageResource(R.drawable.icon_ride_settings);
            ivSetting1.setImageResource(R.drawable.icon_ride_settings);
            ivLock.setImageResource(R.drawable.icon_ride_lock);
            ivLock1.setImageResource(R.drawable.icon_ride_lock);
            ivMap.setImageResource(R.drawable.icon_ride_map);
            viewItem4.setBackground(getResDrawable(R.drawable.shape_circle_99));
            tvUnlockTip.setTextColor(getResColor(R.color.black));
        }
        showSelectView(curPosition);
    }

    /**
     * Binds every view field by id; it must run before onFragmentFirstVisible or initMode touch
     * them.
     */
    private void initView(View view) {
        viewTitle = view.findViewById(R.id.view_title);
        ivBack = view.findViewById(R.id.iv_back);
        tvTitle = view.findViewById(R.id.tv_title);
        ivSwitch = view.findViewById(R.id.iv_switch);
        llIndex = (LinearLayout) view.findViewById(R.id.ll_index);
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
        spMap = view.findViewById(R.id.sp_map);
        ivMap = view.findViewById(R.id.iv_map);
        viewIndoorBottom = view.findViewById(R.id.view_indoor_bottom);
        viewOutdoorBottom = view.findViewById(R.id.view_outdoor_bottom);
        ivSetting1 = view.findViewById(R.id.iv_setting_1);
        ivLock1 = view.findViewById(R.id.iv_lock_1);
        tvUnlockTip = view.findViewById(R.id.tv_unlock_tip);
        llBack = view.findViewById(R.id.ll_back);
        llSwitch = view.findViewById(R.id.ll_switch);
    }

    /**
     * Cancel resumes the ride like carry on in the result dialog; confirm posts code 1014 and
     * leaves.
     */
    private void showSaveWarnDialog() {
        askDialog = new AskDialog(context, getResString(R.string.prompt), getResString(R.string.sport_save_warn));
        askDialog.setStartAndEnd();
        askDialog.setAskDialogListener(new AskDialog.AskDialogListener() {
            @Override
            public void clickCancel() {
                setRunState();
                isRunning = true;
                EventBus.getDefault().post(new MessageEvent(Constant.userId, 1010));
            }

            @Override
            public void clickConfirm() {
                EventBus.getDefault().post(new MessageEvent(Constant.userId, 1014));
                finish();
            }
        });
        askDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
        closeDialogSafety(askDialog);
        closeDialogSafety(lockDialog);
        closeDialogSafety(sensorLapDialog);
        closeDialogSafety(sensorResultDialog);
        closeDialogSafety(sportWarnDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
