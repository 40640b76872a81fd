/*
 * Fills a record card with one cycling activity's distance and total ascent, each with its unit.
 * onCreateView inflates and binds the views. setMotionId must supply the record id before first
 * visibility, when onFragmentFirstVisible reads the record from recordViewModel and converts the
 * values through UnitConversionUtil. The card is filled only once.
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

public class CardStyle4Fragment extends BaseFragment {

    /**
     * Used as the lookup key for recordViewModel; defaults to 0.
     */
    private long motionId;

    private CusFntTextView ctvDistance;
    private TextView tvDistanceUnit;

    private CusFntTextView tvAltitude;
    private TextView tvAltitudeUnit;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_card_style_4, container, false);
        initView(view);
        return view;
    }

    public void setMotionId(long motionId) {
        // Must be set before the fragment first becomes visible, because no refresh follows a
        // later change.
        this.motionId = motionId;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // A missing record would throw here, since the result is used without a check.
        RecordData recordData = recordViewModel.getRecordData(motionId);
        // Null details leave both the distance and the altitude texts at their layout defaults.
        if (recordData.mMotionDetailsResponse != null && recordData.mMotionDetailsResponse.getMotionCyclingResponseVo() != null) {
            MotionCyclingResponseVoBean motionCyclingResponseVo = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();
            if (motionCyclingResponseVo != null) {
                // Record distance
                UnitBean unitBean = UnitConversionUtil.distanceSetting(motionCyclingResponseVo.getDistance() == null ? 0.0: motionCyclingResponseVo.getDistance());
                // A null distance was converted as 0.0 before reaching these views.
                ctvDistance.setText(unitBean.getValue());
                tvDistanceUnit.setText(unitBean.getUnit());

                // A null ascent still shows a unit label. The value is "0", and the unit comes
                // from getAltitudeUnit instead of a conversion result.
                if(motionCyclingResponseVo.getAscent() != null){
                    UnitBean altitudeBean = UnitConversionUtil.altitudeSetting(motionCyclingResponseVo.getAscent());
                    tvAltitude.setText(altitudeBean.getValue());
                    tvAltitudeUnit.setText(altitudeBean.getUnit());
                }else{
                    tvAltitude.setText(String.valueOf(0));
                    tvAltitudeUnit.setText(UnitConversionUtil.getAltitudeUnit());
                }

            }
        }
    }

    /**
     * The ids must exist in fm_card_style_4.
     */
    private void initView(@androidx.annotation.NonNull View view) {
        ctvDistance = view.findViewById(R.id.ctv_distance);
        tvDistanceUnit = view.findViewById(R.id.tv_distance_unit);
        tvAltitude = view.findViewById(R.id.tv_altitude);
        tvAltitudeUnit = view.findViewById(R.id.tv_altitude_unit);
    }
}
