/*
 * Shows seven sensor tiles, one large tile at index 0 and six small ones, whose metric types come
 * from a comma-separated code string kept on the user record (default "3,0,2,4,6,12,9"). On first
 * visibility the codes are parsed into showShowItemList and bound to the tiles. The type of tile 0
 * decides which companion visual is shown: a time view, a balance view, an animated distance view
 * or a ring zone. Tapping a tile opens the chooser with its position, and the result replaces one
 * code, saves it and rebinds the tiles. Sensor-data events refresh the values, night-mode events
 * reapply colours, and onDestroyView tears everything down.
 */
package com.belrerio.mema.ui.sensor;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrerio.mema.R;
import com.belrerio.mema.SensorChooseActivity;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.constant.ShowItem;
import com.belrerio.mema.customview.BalanceView;
import com.belrerio.mema.customview.BigSensorItemView;
import com.belrerio.mema.customview.RingZoneView;
import com.belrerio.mema.customview.SensorItemView;
import com.belrerio.mema.customview.TimeRunView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.eventbus.NightModeEvent;
import com.belrerio.mema.eventbus.SensorDataChangeEvent;
import com.belrerio.mema.guide.CenterPosCallBack;
import com.belrerio.mema.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.shape.BaseLightShape;

/**
 * The fragment itself is the click listener for all seven tiles and tells them apart by view id.
 */
public class SensorHomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Small tiles; each tile's number is its index in showShowItemList and the "position" extra
     * sent to the chooser.
     */
    private SensorItemView sensorItem1, sensorItem2, sensorItem3, sensorItem4, sensorItem5, sensorItem6;
    /**
     * Large tile at index 0; its ShowItem also selects the companion visual in setShowView.
     */
    private BigSensorItemView sensorItem0;
    private RingZoneView ringZone;
    private TimeRunView viewTime;
    private BalanceView viewBalance;
    /**
     * Distance visual: tvDistanceMove is slid downward across ivDistance by objectAnimator.
     */
    private RelativeLayout viewDistance;
    private ImageView ivDistance, ivDistanceBg;
    private TextView tvDistanceMove;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_sensor_home, container, false);
        // Binds every view field here, before onFragmentFirstVisible and initMode, which use them
        // without null checks.
        initView(view);
        return view;
    }

    /**
     * One ShowItem per tile, indexed by tile position. setShowView and updateUi read indices 0–6,
     * so the code string needs at least seven entries. A code outside 0–17 leaves a null entry.
     */
    private List<ShowItem> showShowItemList;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        // Colours are applied before any data is bound.
        initMode();

        showShowItemList = new ArrayList<>();
        String str;
        // With no user record the string is empty, which selects the default below.
        if (Constant.userInfoEntityBase != null) {
            str = Constant.userInfoEntityBase.getSensor_type_group();
        } else {
            str = "";
        }
        // The default is written back and saved, so the result callback later reads the same seven
        // codes.
        if (TextUtils.isEmpty(str)) {
            if (Constant.userInfoEntityBase != null) {
                Constant.userInfoEntityBase.setSensor_type_group("3,0,2,4,6,12,9");
                DbUtils.saveUser(Constant.userInfoEntityBase);
            }
            str = "3,0,2,4,6,12,9";
        }

        // Each piece must be a bare integer; Integer.parseInt throws on text or padded pieces such
        // as " 3". Example: "3,0,2,4,6,12,9" gives speed, sport_time, sport_distance, avg_speed,
        // cadence, power, hrm, so tile 0 is speed and the ring zone is shown.
        String[] split = str.split(",");

        for (String s : split) {
            int type = Integer.parseInt(s);
            showShowItemList.add(getSensorType(type));
        }

        setShowView();

        sensorItem0.setOnClickListener(this);
        sensorItem1.setOnClickListener(this);
        sensorItem2.setOnClickListener(this);
        sensorItem3.setOnClickListener(this);
        sensorItem4.setOnClickListener(this);
        sensorItem5.setOnClickListener(this);
        sensorItem6.setOnClickListener(this);

        // EventBus throws if the same subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Guide 3 is marked in the database for this user before it is displayed.
        if (DbUtils.needGuide(Constant.comm_user_id, 3)) {
            DbUtils.saveGuide(Constant.comm_user_id, 3);
            showGuideView();
        }
    }

    /**
     * Kept so that both the overlay's click callback and onDestroyView can remove it.
     */
    private HighLight mHightLight;


    private void initView(View view) {
        sensorItem1 = view.findViewById(R.id.sensor_item1);
        sensorItem2 = view.findViewById(R.id.sensor_item2);
        sensorItem3 = view.findViewById(R.id.sensor_item3);
        sensorItem4 = view.findViewById(R.id.sensor_item4);
        sensorItem5 = view.findViewById(R.id.sensor_item5);
        sensorItem6 = view.findViewById(R.id.sensor_item6);
        sensorItem0 = view.findViewById(R.id.sensor_item0);
        ringZone = view.findViewById(R.id.ring_zone);
        viewTime = view.findViewById(R.id.view_time);
        viewBalance = view.findViewById(R.id.view_balance);
        viewDistance = view.findViewById(R.id.view_distance);
        tvDistanceMove = view.findViewById(R.id.tv_distance_move);
        ivDistance = view.findViewById(R.id.iv_distance);
        ivDistanceBg = view.findViewById(R.id.iv_distance_bg);
    }

    /**
     * Maps a stored numeric code to its ShowItem, for example 12 gives power. Codes outside 0–17
     * fall through the switch and return null.
     */
    private ShowItem getSensorType(int type) {
        ShowItem showItem = null;
        switch (type) {
            case 0:
                showItem = ShowItem.sport_time;
                break;
            case 1:
                showItem = ShowItem.total_time;
                break;
            case 2:
                showItem = ShowItem.sport_distance;
                break;
            case 3:
                showItem = ShowItem.speed;
                break;
            case 4:
                showItem = ShowItem.avg_speed;
                break;
            case 5:
                showItem = ShowItem.max_speed;
                break;
            case 6:
                showItem = ShowItem.cadence;
                break;
            case 7:
                showItem = ShowItem.avg_cadence;
                break;
            case 8:
                showItem = ShowItem.max_cadence;
                break;
            case 9:
                showItem = ShowItem.hrm;
                break;
            case 10:
                showItem = ShowItem.avg_hrm;
                break;
            case 11:
                showItem = ShowItem.max_hrm;
                break;
            case 12:
                showItem = ShowItem.power;
                break;
            case 13:
                showItem = ShowItem.left_right_balance;
                break;
            case 14:
                showItem = ShowItem.avg_left_right_balance;
                break;
            case 15:
                showItem = ShowItem.avg_power;
                break;
            case 16:
                showItem = ShowItem.max_power;
                break;
            case 17:
                showItem = ShowItem.calories;
                break;
        }
        return showItem;
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeated taps, as decided by the base class.
        if (isFastClick()) return;
        // The result callback reads "position" and "type" from the returned intent; a missing
        // "position" there defaults to 0.
        Intent intent = new Intent(context, SensorChooseActivity.class);
        if (v.getId() == R.id.sensor_item0) {
            intent.putExtra("position", 0);
        } else if (v.getId() == R.id.sensor_item1) {
            intent.putExtra("position", 1);
        } else if (v.getId() == R.id.sensor_item2) {
            intent.putExtra("position", 2);
        } else if (v.getId() == R.id.sensor_item3) {
            intent.putExtra("position", 3);
        } else if (v.getId() == R.id.sensor_item4) {
            intent.putExtra("position", 4);
        } else if (v.getId() == R.id.sensor_item5) {
            intent.putExtra("position", 5);
        } else if (v.getId() == R.id.sensor_item6) {
            intent.putExtra("position", 6);
        }
        launcherSensor.launch(intent);
    }

    /**
     * Only the seven tiles are toggled; the companion visuals are left as they are.
     */
    public void setEnable(boolean enable) {
        sensorItem0.setEnabled(enable);
        sensorItem1.setEnabled(enable);
        sensorItem2.setEnabled(enable);
        sensorItem3.setEnabled(enable);
        sensorItem4.setEnabled(enable);
        sensorItem5.setEnabled(enable);
        sensorItem6.setEnabled(enable);
    }

    /**
     * Binds all tiles, then makes exactly one of the four companion visuals visible according to
     * tile 0's type.
     */
    private void setShowView() {
        sensorItem0.setSensorItemViewData(showShowItemList.get(0));
        sensorItem1.setSensorItemViewData(showShowItemList.get(1));
        sensorItem2.setSensorItemViewData(showShowItemList.get(2));
        sensorItem3.setSensorItemViewData(showShowItemList.get(3));
        sensorItem4.setSensorItemViewData(showShowItemList.get(4));
        sensorItem5.setSensorItemViewData(showShowItemList.get(5));
        sensorItem6.setSensorItemViewData(showShowItemList.get(6));

        // The branches are checked in order: distance, time, balance, and everything else (speed,
        // cadence, heart rate, power, calories) goes to the ring zone.
        if(showShowItemList.get(0)==ShowItem.sport_distance){

            viewBalance.setVisibility(View.INVISIBLE);
            viewTime.setVisibility(View.INVISIBLE);
            ringZone.setVisibility(View.INVISIBLE);
            viewDistance.setVisibility(View.VISIBLE);
            // The animator is built in a global layout listener because view heights are 0 until
            // layout. The listener stays attached and fires on later layouts too, and the null
            // check keeps it to a single animator.
            if (getActivity() != null) {
                getActivity().getWindow()
                        .getDecorView()
                        .getViewTreeObserver()
                        .addOnGlobalLayoutListener(() -> {
                            if (objectAnimator == null) {
                                int tvDistanceHeight = tvDistanceMove.getHeight();
                                int ivDistanceHeight = ivDistance.getHeight();
                                // Slides from 0 down by the two heights combined, e.g. 40 + 60 =
                                // 100 px. Each cycle lasts 3000 ms and repeats without end,
                                // restarting from the top.
                                objectAnimator = ObjectAnimator.ofFloat(
                                        tvDistanceMove, "translationY",
                                        0, tvDistanceHeight + ivDistanceHeight);
                                objectAnimator.setDuration(3 * 1000);
                                objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                                objectAnimator.start();
                            }
                        });
            }

        }else if (showShowItemList.get(0) == ShowItem.sport_time || showShowItemList.get(0) == ShowItem.total_time) {
            // Both time types share the time view.
            viewTime.setVisibility(View.VISIBLE);
            ringZone.setVisibility(View.INVISIBLE);
            viewBalance.setVisibility(View.INVISIBLE);
            viewDistance.setVisibility(View.INVISIBLE);
        } else if (showShowItemList.get(0) == ShowItem.avg_left_right_balance || showShowItemList.get(0) == ShowItem.left_right_balance) {
            viewTime.setVisibility(View.INVISIBLE);
            ringZone.setVisibility(View.INVISIBLE);
            viewDistance.setVisibility(View.INVISIBLE);
            viewBalance.setVisibility(View.VISIBLE);
            // The balance view is told whether it shows current or average balance.
            viewBalance.setType(showShowItemList.get(0));
        } else {
            viewBalance.setVisibility(View.INVISIBLE);
            viewTime.setVisibility(View.INVISIBLE);
            viewDistance.setVisibility(View.INVISIBLE);
            ringZone.setVisibility(View.VISIBLE);
            ringZone.setType(showShowItemList.get(0));
            // The ring zone gets the heart-rate and power zones stored for Constant.userId.
            ringZone.setHeartZoneEntity(DbUtils.queryHeartZoneEntity(Constant.userId));
            ringZone.setPowerZoneEntity(DbUtils.queryPowerZoneEntity(Constant.userId));
        }
    }

    /**
     * Rebinds tile values and refreshes the ring zone and balance view, but changes no visibility.
     * The time view and the distance animation are not touched here.
     */
    private void updateUi() {
        sensorItem0.setSensorItemViewData(showShowItemList.get(0));
        sensorItem1.setSensorItemViewData(showShowItemList.get(1));
        sensorItem2.setSensorItemViewData(showShowItemList.get(2));
        sensorItem3.setSensorItemViewData(showShowItemList.get(3));
        sensorItem4.setSensorItemViewData(showShowItemList.get(4));
        sensorItem5.setSensorItemViewData(showShowItemList.get(5));
        sensorItem6.setSensorItemViewData(showShowItemList.get(6));
        ringZone.upDate();
        viewBalance.upDate();
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is started.
     */
    private final ActivityResultLauncher<Intent> launcherSensor = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled chooser or a result without data changes nothing.
                if (result.getResultCode() == Activity.RESULT_OK
                        && result.getData() != null) {

                    String str;
                    if (Constant.userInfoEntityBase != null) {
                        str = Constant.userInfoEntityBase.getSensor_type_group();
                    } else {
                        str = "";
                    }
                    // The current layout is re-read from the user record rather than rebuilt from
                    // showShowItemList.
                    if (TextUtils.isEmpty(str)) {
                        str = "3,0,2,4,6,12,9";
                    }
                    String[] split = str.split(",");
                    int position = result.getData().getIntExtra("position", 0);
                    int type = result.getData().getIntExtra("type", 0);
                    // position must be below the number of codes, or this throws. Example:
                    // position 2 with type 17 turns "3,0,2,4,6,12,9" into "3,0,17,4,6,12,9".
                    split[position] = String.valueOf(type);
                    // Joins the codes back together with commas and no trailing separator.
                    StringBuilder tempStr = new StringBuilder();
                    for (int i = 0; i < split.length; i++) {
                        if (i == 0) {
                            tempStr.append(split[i]);
                        } else {
                            tempStr.append(",").append(split[i]);
                        }
                    }
                    str = tempStr.toString();
                    // Without a user record only the in-memory list changes, and the edit is lost
                    // on the next first-visible pass.
                    if (Constant.userInfoEntityBase != null) {
                        Constant.userInfoEntityBase.setSensor_type_group(str);
                        DbUtils.saveUser(Constant.userInfoEntityBase);
                    }
                    ShowItem sensorType = getSensorType(type);
                    showShowItemList.set(position, sensorType);
                    // A full setShowView rather than updateUi, so a new type on tile 0 switches
                    // the companion visual.
                    setShowView();
                }
            });

    /**
     * MAIN thread mode lets the handler touch views even when the event is posted from a
     * background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sensorDataChangeEvent(SensorDataChangeEvent event) {
        updateUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void nightModeEvent(NightModeEvent event) {
        initMode();
    }

    /**
     * Most views restyle themselves through loadMode; the distance text and images are switched
     * here between the night and day resources.
     */
    private void initMode() {
        viewBalance.loadMode();
        viewTime.loadMode();
        ringZone.loadMode();
        sensorItem0.loadMode();
        sensorItem1.loadMode();
        sensorItem2.loadMode();
        sensorItem3.loadMode();
        sensorItem4.loadMode();
        sensorItem5.loadMode();
        sensorItem6.loadMode();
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



    private void showGuideView() {
        // The overlay stays up until clicked (autoRemove false) and swallows touches underneath
        // (intercept true). Once layout is done it anchors guide_sensor on tv_guide, positioned by
        // CenterPosCallBack(100). The empty shape overrides draw no highlight cut-out.
        mHightLight = new HighLight(context)
                .autoRemove(false)
                .intercept(true)
                .setClickCallback(() -> mHightLight.remove())
                .setOnLayoutCallback(() -> {
                    //Add the sensor guide layer
                    mHightLight.addHighLight(R.id.tv_guide, R.layout.guide_sensor, new CenterPosCallBack(100), new BaseLightShape() {
                        @Override
                        protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {

                        }
                        @Override
                        protected void resetRectF4Shape(RectF rectF, float padding, float round) {

                        }
                    });
                    mHightLight.show();
                });
    }



    /**
     * Created at most once in setShowView and cancelled in onDestroyView.
     */
    private ObjectAnimator objectAnimator;
    @Override
    public void onDestroyView() {
        // Removes the guide overlay, cancels the distance animation, stops the time view, then
        // stops receiving events.
        super.onDestroyView();
        if (mHightLight != null) mHightLight.remove();
        if (objectAnimator != null) objectAnimator.cancel();
        if (viewTime != null) viewTime.stop();
        // Registration happens only in onFragmentFirstVisible, which may never have run, so
        // unregistering is guarded.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
