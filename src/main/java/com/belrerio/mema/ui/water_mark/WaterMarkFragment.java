/*
 * Fills a fixed activity-summary overlay with one recorded activity's figures: motion type name
 * and white icon, title, date, distance, duration, average speed and ascent. onCreateView inflates
 * the layout and caches its views through initView, and setMotionId must be called before
 * onFragmentFirstVisible, which looks the record up in the shared recordViewModel and writes each
 * formatted value into its view. Every number passes through UnitConversionUtil, which returns a
 * value together with the unit label to show beside it.
 */
package com.belrerio.mema.ui.water_mark;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.RecordData;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.customview.CusFntTextView;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

public class WaterMarkFragment extends BaseFragment {
    private TextView tvTime;
    private TextView tvSpeed;
    private TextView tvSpeedUnit;
    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private ImageView ivType;
    private TextView tvMapDate;
    private TextView tvDesc;
    private CusFntTextView ctvDistance;
    private TextView tvDistanceUnit;

    /**
     * Key passed to recordViewModel.getRecordData; stays 0 unless setMotionId runs before the
     * fragment is first shown.
     */
    private long motionId;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fm_water_mark, container, false);
        initView(root);
        return root;
    }

    /**
     * Call before the fragment becomes visible, as onFragmentFirstVisible reads motionId only
     * once.
     */
    public void setMotionId(long mMotionId) {
        this.motionId = mMotionId;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Type name and icon are set before the details check, so they still show when the record
        // has no detail response.
        RecordData recordData = recordViewModel.getRecordData(motionId);
        tvDesc.setText(getResString(AppUtils.getMotionTypeName(recordData.motionType)));
        ivType.setImageDrawable(getResDrawable(AppUtils.getMotionTypeIconWhite(recordData.motionType)));
        // Without cycling details the date, distance, time, speed and ascent views keep their
        // layout defaults.
        if (recordData.mMotionDetailsResponse == null || recordData.mMotionDetailsResponse.getMotionCyclingResponseVo() == null) {
            return;
        }

        // A non-empty user title replaces the type name set above; an empty or null title keeps
        // the type name.
        if (!TextUtils.isEmpty(recordData.motionName)) tvDesc.setText(recordData.motionName);
        MotionCyclingResponseVoBean motionCyclingResponseVoBean = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();
        if (motionCyclingResponseVoBean == null) {
            return;
        }
        // timeType "0" formats activityDate with timeToString and TIME_PATTERN_1; any other value,
        // null included, uses zeroTimeToString with TIME_PATTERN_2.
        if ("0".equals(motionCyclingResponseVoBean.getTimeType())) {
            tvMapDate.setText(AppUtils.timeToString(motionCyclingResponseVoBean.getActivityDate(), Config.TIME_PATTERN_1));
        } else {
            tvMapDate.setText(AppUtils.zeroTimeToString(motionCyclingResponseVoBean.getActivityDate(), Config.TIME_PATTERN_2));
        }
        // A null distance is shown as a converted 0 rather than left blank.
        UnitBean distanceSetting = UnitConversionUtil.distanceSetting(motionCyclingResponseVoBean.getDistance() == null ? 0 : motionCyclingResponseVoBean.getDistance());
        ctvDistance.setText(distanceSetting.getValue());
        tvDistanceUnit.setText(distanceSetting.getUnit());

        tvTime.setText(UnitConversionUtil.timeToHMS(motionCyclingResponseVoBean.getActivityTime()));
        // Stored speed is divided by ten before conversion, so a stored 253 is passed as 25.3;
        // null becomes 0.
        UnitBean speed = UnitConversionUtil.speedSetting(motionCyclingResponseVoBean.getAvgSpeed() != null ? motionCyclingResponseVoBean.getAvgSpeed()/10.0 : 0d);
        tvSpeed.setText(speed.getValue());
        tvSpeedUnit.setText(speed.getUnit());

        // Ascent goes through intValue before conversion; when absent, "0" is shown with the
        // current altitude unit so the label still matches the user's setting.
        if (motionCyclingResponseVoBean.getAscent() != null) {
            UnitBean altitude = UnitConversionUtil.altitudeSetting(motionCyclingResponseVoBean.getAscent().intValue());
            tvAltitude.setText(altitude.getValue());
            tvAltitudeUnit.setText(altitude.getUnit());
        } else {
            tvAltitude.setText(String.valueOf(0));
            tvAltitudeUnit.setText(UnitConversionUtil.getAltitudeUnit());
        }
    }

    /**
     * Must run before onFragmentFirstVisible, since every field used there is assigned here.
     */
    private void initView(View root) {
        tvTime = (TextView) root.findViewById(R.id.tv_time);
        tvSpeed = (TextView) root.findViewById(R.id.tv_speed);
        tvSpeedUnit = (TextView) root.findViewById(R.id.tv_speed_unit);
        tvAltitude = (TextView) root.findViewById(R.id.tv_altitude);
        tvAltitudeUnit = (TextView) root.findViewById(R.id.tv_altitude_unit);
        ivType = (ImageView) root.findViewById(R.id.iv_type);
        tvMapDate = (TextView) root.findViewById(R.id.tv_map_date);
        tvDesc = (TextView) root.findViewById(R.id.tv_desc);
        ctvDistance = (CusFntTextView) root.findViewById(R.id.ctv_distance);
        tvDistanceUnit = (TextView) root.findViewById(R.id.tv_distance_unit);
    }
}
