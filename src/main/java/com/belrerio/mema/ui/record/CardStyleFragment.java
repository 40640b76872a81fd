/*
 * Fills a record card with a cycling activity's date, distance and total activity time.
 * setMotionId must be called before the fragment first becomes visible. onFragmentFirstVisible
 * then fetches the record from recordViewModel and, if cycling data is present, formats the date
 * with one of two AppUtils formatters chosen by the time type. It then converts the distance and
 * duration through UnitConversionUtil. The views are filled once and not refreshed.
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
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.customview.CusFntTextView;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

public class CardStyleFragment extends BaseFragment {
    /**
     * Defaults to 0 until setMotionId is called.
     */
    private long motionId;


    private CusFntTextView tvTime;
    private CusFntTextView tvDate;
    private CusFntTextView ctvDistance;
    private TextView tvDistanceUnit;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_card_style, container, false);
        initView(view);
        return view;
    }

    /**
     * Has no effect on views that were already filled, because the data is read only on first
     * visibility.
     */
    public void setMotionId(long motionId) {
        this.motionId = motionId;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The record for motionId must exist, since it is dereferenced without a check.
        RecordData recordData = recordViewModel.getRecordData(motionId);
        if (recordData.mMotionDetailsResponse != null && recordData.mMotionDetailsResponse.getMotionCyclingResponseVo() != null) {
            MotionCyclingResponseVoBean motionCyclingResponseVo = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();
            if (motionCyclingResponseVo != null) {

                // Comparing from the literal handles a null time type without throwing. Only "0"
                // selects timeToString; every other value, including null, selects
                // zeroTimeToString. Both formatters use the Config.TIME_RECORD pattern.
                if ("0".equals(motionCyclingResponseVo.getTimeType())) {
                    tvDate.setText(AppUtils.timeToString(motionCyclingResponseVo.getActivityDate(), Config.TIME_RECORD));
                } else {
                    tvDate.setText(AppUtils.zeroTimeToString(motionCyclingResponseVo.getActivityDate(), Config.TIME_RECORD));

                }

                // Record distance
                UnitBean unitBean = UnitConversionUtil.distanceSetting(motionCyclingResponseVo.getDistance() == null ? 0.0: motionCyclingResponseVo.getDistance());
                // The distance is converted as 0.0 when the record has none.
                ctvDistance.setText(unitBean.getValue());
                tvDistanceUnit.setText(unitBean.getUnit());

                //time
                tvTime.setText(UnitConversionUtil.timeToHMS(motionCyclingResponseVo.getActivityTime()));
            }
        }
    }

    /**
     * Each of these ids must exist in fm_card_style.
     */
    private void initView(@androidx.annotation.NonNull View view) {

        tvTime = view.findViewById(R.id.tv_time);
        ctvDistance = view.findViewById(R.id.ctv_distance);
        tvDistanceUnit = view.findViewById(R.id.tv_distance_unit);
        tvDate = view.findViewById(R.id.tv_date);

    }
}
