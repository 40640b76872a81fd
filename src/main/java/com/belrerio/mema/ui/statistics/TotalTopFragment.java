/*
 * Shows all-time motion totals by querying the service with dataType 4 and only the session, then
 * passing the response to a MotionTotalDataView in mode 3. The query runs the first time the
 * fragment becomes visible and again on every deleteRecord call.
 */
package com.belrerio.mema.ui.statistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.customview.MotionTotalDataView;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.MotionRequest;
import com.belrerio.mema.network.bean.response.MotionTotalResponse;

public class TotalTopFragment extends BaseFragment {
    private MotionTotalDataView totalView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_total_top, container, false);
        initView(inflate);
        return inflate;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        getTopData();
    }

    /**
     * Ignores which record changed and simply fetches the totals again.
     */
    public void deleteRecord() {
        getTopData();
    }

    private void getTopData() {
        MotionRequest motionRequest = new MotionRequest();
        // No dates or time zone are set, unlike the host's range queries, because this request
        // covers all records.
        motionRequest.setDataType(4);
        motionRequest.setSession(getSession());
        RetrofitUtils.getApiUrl().queryMotionTotalData(motionRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<MotionTotalResponse>() {
                    @Override
                    public void onSuccess(MotionTotalResponse motionTotalResponse) {
                        hideLoadingDialog();
                        // totalView stays null until onCreateView runs; the host's event handler
                        // can call deleteRecord on this child before its view exists, and then the
                        // response is dropped.
                        if (totalView !=null){
                            totalView.motiontotalRecordData(3,motionTotalResponse);
                        }
                    }

                    @Override
                    public void onFailure(int code, int errorMsg) {
                        // errorMsg is a string resource id; on failure the view keeps whatever it
                        // showed before.
                        hideLoadingDialog();
                        showToast(getResString(errorMsg));
                    }
                });
    }

    private void initView(View view) {
        totalView = view.findViewById(R.id.total_view);
    }
}
