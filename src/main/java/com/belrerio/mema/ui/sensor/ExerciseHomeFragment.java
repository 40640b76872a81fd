/*
 * Shows seven configurable exercise metrics: one large primary item, six smaller items, and one
 * side panel picked by the primary item's type. Either a moving distance graphic, a timer, a
 * balance view or a zone ring. The layout lives as a comma-separated code string in UserInfoHelper
 * and is parsed into two parallel per-slot lists. In edit mode a tap opens a picker dialog,
 * UpdateExerciseItemEvent rewrites the in-memory string, and saveSetting persists it. Views are
 * bound in onCreateView and must exist before onFragmentFirstVisible. EventBus is registered there
 * and unregistered in onDestroyView.
 */
package com.belrerio.mema.ui.sensor;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.constant.ShowItem;
import com.belrerio.mema.customview.BalanceView;
import com.belrerio.mema.customview.ExerciseItemBigView;
import com.belrerio.mema.customview.ExerciseItemView;
import com.belrerio.mema.customview.ExerciseRingZoneView;
import com.belrerio.mema.customview.TimeRunView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.dialog.ExerciseItemDialog;
import com.belrerio.mema.eventbus.NightModeEvent;
import com.belrerio.mema.eventbus.SaveExSettingEvent;
import com.belrerio.mema.eventbus.SensorDataChangeEvent;
import com.belrerio.mema.eventbus.UpdateExerciseItemEvent;
import com.belrerio.mema.guide.CenterPosCallBack;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.shape.BaseLightShape;

public class ExerciseHomeFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Slot 0; the metric shown here also decides which side panel setShowView makes visible.
     */
    private ExerciseItemBigView sensorItem0;
    private ExerciseItemView sensorItem1;
    private ExerciseItemView sensorItem2;
    private ExerciseItemView sensorItem3;
    private ExerciseItemView sensorItem4;
    private ExerciseItemView sensorItem5;
    private ExerciseItemView sensorItem6;
    private ExerciseRingZoneView ringZone;
    private TimeRunView viewTime;
    private RelativeLayout viewDistance; //其他三个共同占位
    private ImageView ivDistanceBg;
    private TextView tvDistanceMove;
    private ImageView ivDistance;
    private BalanceView viewBalance;

    /**
     * Kept so the guide overlay can remove itself on tap and be removed in onDestroyView.
     */
    private HighLight mHightLight;

    private boolean isDataSetting;//是否为可编辑状态

    /**
     * Metric per slot, index 0–6, kept in step with showItemList; an entry is null when its code
     * has no mapping in getSensorType.
     */
    private List<ShowItem> showShowItemList;
    /**
     * Raw numeric codes per slot, passed to the picker dialog so it knows the current choice.
     */
    private List<Integer> showItemList;

    private TextView tvGuide;

    private String type_group;//类型选择

    private ExerciseItemDialog exerciseItemDialog;

    /**
     * Created at most once, on the first layout pass after the distance panel is chosen; cancelled
     * in onDestroyView.
     */
    private ObjectAnimator objectAnimator;

    public ExerciseHomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_exercise_home, container, false);
        initView(view);
        return view;
    }


    /**
     * Only has an effect on click listeners and arrows if called before onFragmentFirstVisible.
     * After that it still gates updateExerciseItemEvent.
     */
    public void setDataSetting(boolean dataSetting) {
        isDataSetting = dataSetting;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Applies day or night styling to views bound in initView, so the view must already be
        // created.
        initMode();
        showShowItemList = new ArrayList<>();
        showItemList = new ArrayList<>();
        type_group = UserInfoHelper.getInstance().getSensor_type_group();
        // With nothing stored, the default seven-code layout is saved at once, so later reads and
        // saveExSettingEvent see the same value.
        if (TextUtils.isEmpty(type_group)) {
            UserInfoHelper.getInstance().setSensor_type_group("3,0,2,4,6,12,9");
            type_group = "3,0,2,4,6,12,9";
        }
        // Each code fills one slot in order; for the default string, slot 0 becomes speed and slot
        // 1 sport_time. setShowView reads indexes 0–6, so the string needs at least seven codes.
        String[] split = type_group.split(",");
        for (String s : split) {
            ShowItem sensorType = getSensorType(Integer.parseInt(s));
            showShowItemList.add(sensorType);
            showItemList.add(Integer.parseInt(s));
        }
        setShowView();
        // Listeners and edit arrows are attached only in edit mode, with the arrow style chosen by
        // the current night flag.
        if (isDataSetting) {
            sensorItem0.setOnClickListener(this);
            sensorItem1.setOnClickListener(this);
            sensorItem2.setOnClickListener(this);
            sensorItem3.setOnClickListener(this);
            sensorItem4.setOnClickListener(this);
            sensorItem5.setOnClickListener(this);
            sensorItem6.setOnClickListener(this);
            if (Constant.isNightMode) {
                sensorItem0.showArrowNight();
                sensorItem1.showArrowNight();
                sensorItem2.showArrowNight();
                sensorItem3.showArrowNight();
                sensorItem4.showArrowNight();
                sensorItem5.showArrowNight();
                sensorItem6.showArrowNight();
            } else {
                sensorItem0.showArrow();
                sensorItem1.showArrow();
                sensorItem2.showArrow();
                sensorItem3.showArrow();
                sensorItem4.showArrow();
                sensorItem5.showArrow();
                sensorItem6.showArrow();
            }
        }
        // The check avoids a second registration, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The guide is marked as seen before it is shown, so it appears once per user for guide
        // key 3.
        if (DbUtils.needGuide(Constant.comm_user_id, 3)) {
            DbUtils.saveGuide(Constant.comm_user_id, 3);
            showGuideView();
        }
    }

    private void initView(View contentView) {
        sensorItem1 = contentView.findViewById(R.id.sensor_item1);
        sensorItem2 = contentView.findViewById(R.id.sensor_item2);
        sensorItem3 = contentView.findViewById(R.id.sensor_item3);
        sensorItem4 = contentView.findViewById(R.id.sensor_item4);
        sensorItem5 = contentView.findViewById(R.id.sensor_item5);
        sensorItem6 = contentView.findViewById(R.id.sensor_item6);
        sensorItem0 = contentView.findViewById(R.id.sensor_item0);

        ringZone = contentView.findViewById(R.id.ring_zone);
        viewTime = contentView.findViewById(R.id.view_time);
        viewDistance = contentView.findViewById(R.id.view_distance);
        tvDistanceMove = contentView.findViewById(R.id.tv_distance_move);
        ivDistance = contentView.findViewById(R.id.iv_distance);
        ivDistanceBg = contentView.findViewById(R.id.iv_distance_bg);
        tvGuide = contentView.findViewById(R.id.tv_guide);
        viewBalance = contentView.findViewById(R.id.view_balance);
    }

    /**
     * Maps a stored numeric code to its metric, for example 12 to power and 17 to calories; any
     * code outside 0–17 yields null.
     */
    private ShowItem getSensorType(int groupType) {
        switch (groupType) {
            case 0:
                return ShowItem.sport_time;
            case 1:
                return ShowItem.total_time;
            case 2:
                return ShowItem.sport_distance;
            case 3:
                return ShowItem.speed;
            case 4:
                return ShowItem.avg_speed;
            case 5:
                return ShowItem.max_speed;
            case 6:
                return ShowItem.cadence;
            case 7:
                return ShowItem.avg_cadence;
            case 8:
                return ShowItem.max_cadence;
            case 9:
                return ShowItem.hrm;
            case 10:
                return ShowItem.avg_hrm;
            case 11:
                return ShowItem.max_hrm;
            case 12:
                return ShowItem.power;
            case 13:
                return ShowItem.left_right_balance;
            case 14:
                return ShowItem.avg_left_right_balance;

            case 15:
                return ShowItem.avg_power;
            case 16:
                return ShowItem.max_power;

            case 17:
                return ShowItem.calories;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps, as judged by isFastClick, are ignored.
        if (isFastClick()) {
            return;
        }
        int id = v.getId();
        // Starts at slot 0, so an unmatched view id opens the dialog for the primary slot.
        int position = 0;
        if (id == R.id.sensor_item0) {
            position = 0;
        } else if (id == R.id.sensor_item1) {
            position = 1;
        } else if (id == R.id.sensor_item2) {
            position = 2;
        } else if (id == R.id.sensor_item3) {
            position = 3;
        } else if (id == R.id.sensor_item4) {
            position = 4;
        } else if (id == R.id.sensor_item5) {
            position = 5;
        } else if (id == R.id.sensor_item6) {
            position = 6;
        }
        showSelectItemDialog(position, showItemList.get(position));
    }

    /**
     * The dialog is held in a field so onDestroyView can close it; each call replaces the previous
     * reference.
     */
    private void showSelectItemDialog(int layoutType, int itemGroupType) {
        exerciseItemDialog = new ExerciseItemDialog(context, layoutType, itemGroupType);
        exerciseItemDialog.show();
    }

    /**
     * Affects only the seven metric items, not the side panels.
     */
    public void setEnable(boolean isEnable) {
        sensorItem0.setEnabled(isEnable);
        sensorItem1.setEnabled(isEnable);
        sensorItem2.setEnabled(isEnable);
        sensorItem3.setEnabled(isEnable);
        sensorItem4.setEnabled(isEnable);
        sensorItem5.setEnabled(isEnable);
        sensorItem6.setEnabled(isEnable);
    }

    /**
     * Binds all seven slots, then shows exactly one side panel based on slot 0. The balance case
     * is the exception: it leaves both the timer and the balance view visible.
     */
    private void setShowView() {
        sensorItem0.setSensorItemViewData(showShowItemList.get(0), exerciseViewModel);
        sensorItem1.setSensorItemViewData(showShowItemList.get(1), exerciseViewModel);
        sensorItem2.setSensorItemViewData(showShowItemList.get(2), exerciseViewModel);
        sensorItem3.setSensorItemViewData(showShowItemList.get(3), exerciseViewModel);
        sensorItem4.setSensorItemViewData(showShowItemList.get(4), exerciseViewModel);
        sensorItem5.setSensorItemViewData(showShowItemList.get(5), exerciseViewModel);
        sensorItem6.setSensorItemViewData(showShowItemList.get(6), exerciseViewModel);

        // Distance hides the other panels and starts the sliding distance animation.
        if (showShowItemList.get(0) == ShowItem.sport_distance) {
            viewBalance.setVisibility(View.INVISIBLE);
            viewTime.setVisibility(View.INVISIBLE);
            ringZone.setVisibility(View.INVISIBLE);
            viewDistance.setVisibility(View.VISIBLE);
            // Without an attached activity there is no decor view to observe, so the animation is
            // skipped.
            if (getActivity() != null){
                // Tracking heights are only known after layout, so the animator is built inside a
                // global layout callback. This callback removes itself on its first pass, and the
                // null check means only the first such pass creates and starts it. For example, a text
                // height of 40 and an icon height of 60 slide the text from 0 to 100 px every 3 s,
                // repeating forever.
                final View decorView = getActivity().getWindow().getDecorView();
                decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (objectAnimator == null) {
                            int height1 = tvDistanceMove.getHeight();
                            int height = ivDistance.getHeight();
                            objectAnimator = ObjectAnimator.ofFloat(tvDistanceMove, "translationY", 0, height1 + height);
                            objectAnimator.setDuration(3000);
                            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                            objectAnimator.start();
                        }
                    }
                });
            }
        } else if (showShowItemList.get(0) == ShowItem.sport_time || showShowItemList.get(0) == ShowItem.total_time) {
            viewTime.setVisibility(View.VISIBLE);
            ringZone.setVisibility(View.INVISIBLE);
            viewDistance.setVisibility(View.INVISIBLE);
            viewBalance.setVisibility(View.INVISIBLE);
        } else if (showShowItemList.get(0) == ShowItem.avg_left_right_balance || showShowItemList.get(0) == ShowItem.left_right_balance) {
            viewTime.setVisibility(View.VISIBLE);
            ringZone.setVisibility(View.INVISIBLE);
            viewDistance.setVisibility(View.INVISIBLE);

            viewBalance.setVisibility(View.VISIBLE);
            viewBalance.setType(showShowItemList.get(0));
        } else {
            viewBalance.setVisibility(View.INVISIBLE);
            viewTime.setVisibility(View.INVISIBLE);
            viewDistance.setVisibility(View.INVISIBLE);
            ringZone.setVisibility(View.VISIBLE);
            ringZone.setType(showShowItemList.get(0));
            ringZone.setHeartZoneEntity(DbUtils.queryHeartZoneEntity(getUserId()));
            ringZone.setPowerZoneEntity(DbUtils.queryPowerZoneEntity(getUserId()));
            ringZone.setSpeedZoneEntity(DbUtils.querySpeedZoneEntity(getUserId()));
            ringZone.setCadenceZoneEntity(DbUtils.queryCadenceZoneEntity(getUserId()));
        }
    }

    /**
     * Refreshes values without changing panel visibility. The ring and balance views are updated
     * even while hidden.
     */
    private void updateUi() {
        sensorItem0.setSensorItemViewData(showShowItemList.get(0), exerciseViewModel);
        sensorItem1.setSensorItemViewData(showShowItemList.get(1), exerciseViewModel);
        sensorItem2.setSensorItemViewData(showShowItemList.get(2), exerciseViewModel);
        sensorItem3.setSensorItemViewData(showShowItemList.get(3), exerciseViewModel);
        sensorItem4.setSensorItemViewData(showShowItemList.get(4), exerciseViewModel);
        sensorItem5.setSensorItemViewData(showShowItemList.get(5), exerciseViewModel);
        sensorItem6.setSensorItemViewData(showShowItemList.get(6), exerciseViewModel);
        ringZone.upDate();
        viewBalance.upDate();
    }

    /**
     * Delivered on the main thread, so view updates here are allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sensorDataChangeEvent(SensorDataChangeEvent event) {
        updateUi();
    }

    /**
     * Reapplies day or night colours to the panels and items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void nightModeEvent(NightModeEvent event) {
        initMode();
    }

    /**
     * Only acts in edit mode. Example: type_group "3,0,2,4,6,12,9" with position 1 and type 17
     * becomes "3,17,2,4,6,12,9". The change stays in memory until saveSetting, and position must
     * be within the split array.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateExerciseItemEvent(UpdateExerciseItemEvent event) {
        if (event != null && isDataSetting) {
            String[] split = type_group.split(",");
            int position = event.getPosition();
            int type = event.getType();
            split[position] = String.valueOf(type);
            StringBuilder builder = new StringBuilder();
            // Rejoins the codes with commas between them and none at the ends, so the string
            // parses the same way again.
            for (int i = 0; i < split.length; i++) {
                if (i == 0) {
                    builder.append(split[i]);
                } else {
                    builder.append(",").append(split[i]);
                }
            }
            type_group = builder.toString();
            ShowItem sensorType = getSensorType(type);
            // Both lists are updated at the same index so slot metric and slot code stay paired.
            showShowItemList.set(position, sensorType);
            showItemList.set(position, type);
            setShowView();
        }
    }

    /**
     * Rebuilds both lists from the stored string, using the same default when it is empty, and
     * redraws the panels.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void saveExSettingEvent(SaveExSettingEvent event) {
        showShowItemList.clear();
        showItemList.clear();
        String sensor_type_group = UserInfoHelper.getInstance().getSensor_type_group();
        if (TextUtils.isEmpty(sensor_type_group)) {
            UserInfoHelper.getInstance().setSensor_type_group("3,0,2,4,6,12,9");
            sensor_type_group = "3,0,2,4,6,12,9";
        }
        String[] split = sensor_type_group.split(",");
        for (String type : split) {
            ShowItem sensorType = getSensorType(Integer.parseInt(type));
            showShowItemList.add(sensorType);
            showItemList.add(Integer.parseInt(type));
        }
        setShowView();
    }

    /**
     * Persists the in-memory layout, including any edits made through updateExerciseItemEvent.
     */
    public void saveSetting() {
        UserInfoHelper.getInstance().setSensor_type_group(type_group);
    }

    private void initMode() {
        ringZone.loadMode();
        viewTime.loadMode();
        sensorItem0.loadMode();
        sensorItem1.loadMode();
        sensorItem2.loadMode();
        sensorItem3.loadMode();
        sensorItem4.loadMode();
        sensorItem5.loadMode();
        sensorItem6.loadMode();
        viewBalance.loadMode();
        // Night mode swaps the moving label's background and the distance images to their night
        // variants.
        if (Constant.isNightMode) {
            tvDistanceMove.setBackgroundColor(getResColor(R.color.night_mode));
            ivDistanceBg.setImageResource(R.drawable.bg_sensor_distance_1);
            ivDistance.setImageResource(R.drawable.ic_tx_1);
        } else {
            tvDistanceMove.setBackgroundColor(getResColor(R.color.white));
            ivDistanceBg.setImageResource(R.drawable.bg_sensor_distance);
            ivDistance.setImageResource(R.drawable.ic_tx);
        }
    }

    /**
     * Builds an overlay that intercepts touches and stays until tapped. The highlight is added
     * inside the layout callback so the target's position is known. It anchors guide_sensor to
     * tv_guide via CenterPosCallBack(100), and the empty shape draws no cut-out.
     */
    private void showGuideView() {
        mHightLight = new HighLight(context)
                .autoRemove(false)
                .intercept(true)
                .setClickCallback(() -> mHightLight.remove())
                .setOnLayoutCallback(() -> {
                    mHightLight.addHighLight(R.id.tv_guide, R.layout.guide_sensor
                            , new CenterPosCallBack(100), new BaseLightShape() {
                                @Override
                                protected void resetRectF4Shape(RectF rectF, float v, float v1) {

                                }

                                @Override
                                protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {

                                }
                            });
                    mHightLight.show();

                });
    }

    /**
     * Releases the guide overlay, the repeating animation, the timer, the picker dialog and the
     * EventBus subscription together, so none outlive the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHightLight != null) {
            mHightLight.remove();
        }

        if (objectAnimator != null){
            objectAnimator.cancel();
        }
        if (viewTime != null){
            viewTime.stop();
        }
        closeDialogSafety(exerciseItemDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
