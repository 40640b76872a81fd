/*
 * Fills a record card with one cycling activity's distance, total activity time and average speed,
 * each with its unit. onCreateView inflates the layout and binds the views. setMotionId must be
 * called before the fragment first becomes visible, because onFragmentFirstVisible uses that id to
 * fetch the record from recordViewModel. The card is filled once, on first visibility, and is not
 * refreshed afterwards.
 */
package com.belrerio.mema.ui.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.RecordData;
import com.belrerio.mema.customview.CusFntTextView;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.UnitConversionUtil;

public class CardStyle2Fragment extends BaseFragment {
    /**
     * Key used to look up the record. It stays 0 unless setMotionId is called.
     */
    private long motionId;

    private CusFntTextView ctvDistance;
    private TextView tvDistanceUnit;

    private CusFntTextView tvSpeed;
    private TextView tvSpeedUnit;
    private CusFntTextView tvTime;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_card_style_2, container, false);
        // Binding here ensures the view fields are set before onFragmentFirstVisible writes to
        // them.
        initView(view);
        return view;
    }

    /**
     * Only takes effect if called before first visibility, since a later call does not refill the
     * views.
     */
    public void setMotionId(long motionId) {
        this.motionId = motionId;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // recordData is used without a null check, so the view model must already hold a record
        // for this id.
        RecordData recordData = recordViewModel.getRecordData(motionId);
        // If the details or the cycling data are null, the layout's default texts stay in place.
        if (recordData.mMotionDetailsResponse != null && recordData.mMotionDetailsResponse.getMotionCyclingResponseVo() != null) {
            MotionCyclingResponseVoBean motionCyclingResponseVo = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();
            // A null distance is converted as 0.0 and a null average speed as 0. A non-null speed
            // is divided by 10 before conversion, so a stored 253 is converted as 25.3.
            if (motionCyclingResponseVo != null) {
                // Record distance
                UnitBean unitBean = UnitConversionUtil.distanceSetting(motionCyclingResponseVo.getDistance() == null ? 0.0: motionCyclingResponseVo.getDistance());
                ctvDistance.setText(unitBean.getValue());
                tvDistanceUnit.setText(unitBean.getUnit());

                //time
                tvTime.setText(UnitConversionUtil.timeToHMS(motionCyclingResponseVo.getActivityTime()));

                // avg speed
                UnitBean speedBean = UnitConversionUtil.speedSetting(motionCyclingResponseVo.getAvgSpeed() != null ? ((double) motionCyclingResponseVo.getAvgSpeed() / 10) : 0);
                tvSpeed.setText(speedBean.getValue());
                tvSpeedUnit.setText(speedBean.getUnit());
            }
        }
    }

    /**
     * Every id must exist in fm_card_style_2, because the fields are later used without null
     * checks.
     */
    private void initView(@androidx.annotation.NonNull View view) {
        ctvDistance = view.findViewById(R.id.ctv_distance);
        tvDistanceUnit = view.findViewById(R.id.tv_distance_unit);
        tvSpeedUnit = view.findViewById(R.id.tv_speed_unit);
        tvSpeed = view.findViewById(R.id.tv_speed);
        tvTime = view.findViewById(R.id.tv_time);
    }
}
