/*
 * Shows one activity's distance and draws its recorded route on a RouteWhiteView. setMotionId must
 * be called before the fragment first becomes visible. onFragmentFirstVisible then reads the
 * record from recordViewModel, fills the distance from the cycling data, and converts the route
 * coordinates into latitude and longitude arrays for the view. The two parts run independently, so
 * a route is drawn even when no cycling details are present.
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
import com.belrerio.mema.customview.RouteWhiteView;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.UnitConversionUtil;

public class CardStyle3Fragment extends BaseFragment {
    /**
     * Stays 0 unless setMotionId is called before first visibility.
     */
    private long motionId;

    private TextView tvDistanceUnit;
    private CusFntTextView ctvDistance;

    private RouteWhiteView viewRoute;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_card_style_3, container, false);
        initView(view);
        return view;
    }

    public void setMotionId(long motionId) {
        this.motionId = motionId;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The returned record is dereferenced directly, so it must exist for this id.
        RecordData recordData = recordViewModel.getRecordData(motionId);
        // When the details are missing, only the distance is skipped, and execution continues to
        // the route below.
        if (recordData.mMotionDetailsResponse != null && recordData.mMotionDetailsResponse.getMotionCyclingResponseVo() != null) {
            MotionCyclingResponseVoBean motionCyclingResponseVo = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();
            if (motionCyclingResponseVo == null) {
                return;
            }

            // Record distance
            UnitBean unitBean = UnitConversionUtil.distanceSetting(motionCyclingResponseVo.getDistance() == null ? 0.0: motionCyclingResponseVo.getDistance());
            ctvDistance.setText(unitBean.getValue());
            tvDistanceUnit.setText(unitBean.getUnit());
        }

        // routeCoordinates must be non-null. An empty list leaves the route view without data.
        if (recordData.routeCoordinates.size() > 0) {
            // Builds two parallel arrays in which index i of each holds the same point; for
            // example, three points produce two arrays of length 3.
            double[] llat = new double[recordData.routeCoordinates.size()];
            double[] llon = new double[recordData.routeCoordinates.size()];
            for (int i = 0; i < recordData.routeCoordinates.size(); i++) {
                llat[i] = recordData.routeCoordinates.get(i).latitude();
                llon[i] = recordData.routeCoordinates.get(i).longitude();
            }
            viewRoute.setLatData(llat);
            viewRoute.setLonData(llon);
            // Both arrays are set before this redraw request, so the view draws them as a matched
            // pair.
            viewRoute.postInvalidate();
        }
    }

    /**
     * All three ids must exist in fm_card_style_3.
     */
    private void initView(@androidx.annotation.NonNull View view) {
        ctvDistance = view.findViewById(R.id.ctv_distance);
        tvDistanceUnit = view.findViewById(R.id.tv_distance_unit);
        viewRoute = view.findViewById(R.id.view_route);
    }
}
