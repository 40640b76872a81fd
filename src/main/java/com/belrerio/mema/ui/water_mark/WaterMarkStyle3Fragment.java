/*
 * Fills an activity summary overlay with a recorded activity's stats and a white outline of its
 * route. As in the other overlays, onCreateView inflates and caches views, setMotionId must be
 * called first, and onFragmentFirstVisible reads the record from recordViewModel, writing the
 * type, title, date, distance, duration, average speed and ascent. Unlike those overlays, missing
 * detail data does not stop the method: the route is still drawn from the record's coordinates.
 * The route is handed to RouteWhiteView as two parallel arrays of latitudes and longitudes.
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
import com.belrerio.mema.customview.RouteWhiteView;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

public class WaterMarkStyle3Fragment extends BaseFragment {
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
    private RouteWhiteView viewRoute;

    /**
     * Record key used by onFragmentFirstVisible; defaults to 0 when setMotionId was not called
     * beforehand.
     */
    private long motionId;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fm_water_mark_3, container, false);
        initView(root);
        return root;
    }

    public void setMotionId(long mMotionId) {
        this.motionId = mMotionId;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        RecordData recordData = recordViewModel.getRecordData(motionId);
        // Type name and icon go in before any detail check so they are shown even without detail
        // data.
        tvDesc.setText(getResString(AppUtils.getMotionTypeName(recordData.motionType)));
        ivType.setImageDrawable(getResDrawable(AppUtils.getMotionTypeIconWhite(recordData.motionType)));
        // The empty branch only skips the stats block; control falls through to the route drawing
        // below rather than returning.
        if (recordData.mMotionDetailsResponse == null || recordData.mMotionDetailsResponse.getMotionCyclingResponseVo() == null) {
        } else {
            // A non-empty title replaces the type name; empty or null leaves it.
            if (!TextUtils.isEmpty(recordData.motionName))
                tvDesc.setText(recordData.motionName);
            MotionCyclingResponseVoBean motionCyclingResponseVoBean = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();
            if (motionCyclingResponseVoBean == null) {
                return;
            }
            // timeType "0" uses timeToString with TIME_PATTERN_1; any other value, null included,
            // uses zeroTimeToString with TIME_PATTERN_2.
            if ("0".equals(motionCyclingResponseVoBean.getTimeType())) {
                tvMapDate.setText(AppUtils.timeToString(motionCyclingResponseVoBean.getActivityDate(), Config.TIME_PATTERN_1));
            } else {
                tvMapDate.setText(AppUtils.zeroTimeToString(motionCyclingResponseVoBean.getActivityDate(), Config.TIME_PATTERN_2));
            }
            // A null distance becomes a converted 0.
            UnitBean distanceSetting = UnitConversionUtil.distanceSetting(motionCyclingResponseVoBean.getDistance() == null ? 0 : motionCyclingResponseVoBean.getDistance());
            ctvDistance.setText(distanceSetting.getValue());
            tvDistanceUnit.setText(distanceSetting.getUnit());

            tvTime.setText(UnitConversionUtil.timeToHMS(motionCyclingResponseVoBean.getActivityTime()));
            // Stored speed is divided by ten before conversion, so 253 is passed as 25.3; null
            // becomes 0.
            UnitBean speed = UnitConversionUtil.speedSetting(motionCyclingResponseVoBean.getAvgSpeed() != null ? motionCyclingResponseVoBean.getAvgSpeed() / 10.0 : 0d);
            tvSpeed.setText(speed.getValue());
            tvSpeedUnit.setText(speed.getUnit());

            // A null ascent shows "0" with the currently selected altitude unit.
            if (motionCyclingResponseVoBean.getAscent() != null) {
                UnitBean altitude = UnitConversionUtil.altitudeSetting(motionCyclingResponseVoBean.getAscent().intValue());
                tvAltitude.setText(altitude.getValue());
                tvAltitudeUnit.setText(altitude.getUnit());
            } else {
                tvAltitude.setText(String.valueOf(0));
                tvAltitudeUnit.setText(UnitConversionUtil.getAltitudeUnit());
            }
        }

        // With no coordinates the route view gets no data and draws nothing new.
        if (recordData.routeCoordinates.size() > 0) {
            // Both arrays have the coordinate count, and index i in each refers to the same point,
            // so the view can pair them.
            double[] lat = new double[recordData.routeCoordinates.size()];
            double[] lon = new double[recordData.routeCoordinates.size()];

            for (int i = 0; i < recordData.routeCoordinates.size(); i++) {
                lat[i] = recordData.routeCoordinates.get(i).latitude();
                lon[i] = recordData.routeCoordinates.get(i).longitude();
            }

            // Latitudes and longitudes must be set as a matching pair before the redraw is
            // requested.
            viewRoute.setLatData(lat);
            viewRoute.setLonData(lon);
            // postInvalidate queues a redraw so the view paints the newly set arrays.
            viewRoute.postInvalidate();
        }
    }

    /**
     * Assigns every view field, the route view included; must run before onFragmentFirstVisible
     * touches them.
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
        viewRoute = (RouteWhiteView) root.findViewById(R.id.view_route);
    }

}
