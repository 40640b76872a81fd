/*
 * Shows and edits a device's automatic lap setting: off, by time, by distance, at the start point
 * or at a marked point, plus a manual lap and a mark-point refresh. The screen reads the shared
 * AutoLapSetting from deviceViewModel's autoLap live data and draws it in updateAutoLap. Each
 * click handler either changes that held object in place or builds a new one (types 4 and 5), then
 * sends it with BleClient.setAutoLap. No handler calls updateAutoLap itself, so the screen only
 * changes when the live data is set again. EventBus events close the screen on disconnect, report
 * mark-lap results and fill in the lap address; the registration made in onCreate is removed in
 * onDestroy.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.ble.bean.AutoLapSetting;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.dialog.CommonTipDialog;
import com.belrerio.mema.dialog.WarningDistanceDialog;
import com.belrerio.mema.dialog.WarningTimeDialog;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.GetLapAddressEvent;
import com.belrerio.mema.eventbus.MarkLapEvent;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.UnitConversionUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutoLapActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout viewClose;
    private ImageView ivClose;
    private LinearLayout viewTime;
    private ImageView ivTime;
    private LinearLayout viewDistance;
    private ImageView ivDistance;
    private LinearLayout viewStartPoi;
    private ImageView ivStartPoi;
    private LinearLayout viewMarkPoi;
    private ImageView ivMarkPoi;

    private TextView tvTime;
    private TextView tvDistance;
    private TextView tvAddress;
    private LinearLayout viewSelTime;
    private LinearLayout viewSelDistance;
    private LinearLayout viewSelMark;

    private ImageView ivRefresh;

    private LinearLayout viewMarkAddress;
    private TextView tvMarkAddress;
    private View viewManualLap;
    private TextView tvManualLap;

    private WarningTimeDialog warningTimeDialog;
    private WarningDistanceDialog warningDistanceDialog;
    private String mac;
    /**
     * Only used here to decide whether the manual lap row is shown.
     */
    private String productNo;
    private CommonTitleView ctvTitle;
    private CommonTipDialog commonTipDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_activity);
        initView();
        mac = getIntent().getStringExtra("mac");
        productNo = getIntent().getStringExtra("productNo");
        ctvTitle.setBackClick(this);
        viewClose.setOnClickListener(this);
        viewTime.setOnClickListener(this);
        viewDistance.setOnClickListener(this);
        viewStartPoi.setOnClickListener(this);
        viewMarkPoi.setOnClickListener(this);
        viewSelTime.setOnClickListener(this);
        viewSelDistance.setOnClickListener(this);
        viewSelMark.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        viewMarkAddress.setOnClickListener(this);
        tvManualLap.setOnClickListener(this);

        // Draws whatever value is already held; updateAutoLap ignores null, so a missing value
        // leaves the layout as inflated.
        updateAutoLap(deviceViewModel.getAutoLap().getValue());

        deviceViewModel.getAutoLap().observe(this, this::updateAutoLap);

        // The manual lap row is only made visible for product numbers that DeviceHelper puts in
        // one of these three groups.
        if (DeviceHelper.isL4Device(productNo) || DeviceHelper.isS1Device(productNo) || DeviceHelper.isM22Device(productNo)) {
            viewManualLap.setVisibility(View.VISIBLE);
        }
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Resets every row to the unselected look and then selects one row. With state 1, type 0
     * selects time, 1 distance, 2 start point and 3 marked point; any other state selects the
     * close row. Under state 1, types 4 and 5 select nothing. For example, state 1 with type 2
     * only swaps the start-point icon, and all three texts stay grey. Time and distance texts are
     * filled in both branches, so they still show the stored values while laps are off.
     */
    private void updateAutoLap(AutoLapSetting autoLapSetting) {
        if (autoLapSetting == null) {
            return;
        }
        viewMarkAddress.setVisibility(View.GONE);
        tvTime.setTextColor(getResColor(R.color.color_af));
        tvAddress.setTextColor(getResColor(R.color.color_af));
        tvDistance.setTextColor(getResColor(R.color.color_af));
        ivClose.setImageResource(R.drawable.ic_check_normal);
        ivTime.setImageResource(R.drawable.ic_check_normal);
        ivDistance.setImageResource(R.drawable.ic_check_normal);
        ivStartPoi.setImageResource(R.drawable.ic_check_normal);
        ivMarkPoi.setImageResource(R.drawable.ic_check_normal);
        ivRefresh.setImageResource(R.drawable.ic_no_loc);

        if (autoLapSetting.getState() == 1) {
            // The stored time is 60 times the value the time dialog edits; timeToHM turns it into
            // the hours:minutes text.
            String timeStr = UnitConversionUtil.timeToHM(autoLapSetting.getTime()) + " h:m";
            tvTime.setText(timeStr);

            String distanceStr = UnitConversionUtil.distance2Int(autoLapSetting.getDistance()) + UnitConversionUtil.getUnit();
            tvDistance.setText(distanceStr);
            if (autoLapSetting.getType() == 0) {
                ivTime.setImageResource(R.drawable.ic_check_select);
                tvTime.setTextColor(getResColor(R.color.black_6));
            } else if (autoLapSetting.getType() == 1) {
                ivDistance.setImageResource(R.drawable.ic_check_select);
                tvDistance.setTextColor(getResColor(R.color.black_6));
            } else if (autoLapSetting.getType() == 2) {
                ivStartPoi.setImageResource(R.drawable.ic_check_select);
            } else if (autoLapSetting.getType() == 3) {
                ivMarkPoi.setImageResource(R.drawable.ic_check_select);
                tvAddress.setTextColor(getResColor(R.color.black_6));
            }

        } else {
            String timeStr = UnitConversionUtil.timeToHM(autoLapSetting.getTime()) + " h:m";
            tvTime.setText(timeStr);

            String distanceStr = UnitConversionUtil.distance2Int(autoLapSetting.getDistance()) + UnitConversionUtil.getUnit();
            tvDistance.setText(distanceStr);

            ivClose.setImageResource(R.drawable.ic_check_select);
        }

        // Both coordinates at -1 mean no mark point is stored. If only one is -1, the point counts
        // as set and the address row is shown.
        if (autoLapSetting.getLat() == -1 && autoLapSetting.getLng() == -1){
            ivRefresh.setImageResource(R.drawable.ic_no_loc);
            viewMarkAddress.setVisibility(View.GONE);
            tvMarkAddress.setText("");
        }else{
            ivRefresh.setImageResource(R.drawable.ic_has_loc);
            viewMarkAddress.setVisibility(View.VISIBLE);
            // With no current device the previous address text is kept; a later GetLapAddressEvent
            // can also replace it.
            if (DeviceController.getInstance().getCurrentDevice() != null) {
                tvMarkAddress.setText(DeviceController.getInstance().getCurrentDevice().getLapAddress());
            }
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        viewClose = findViewById(R.id.view_close);
        ivClose = findViewById(R.id.iv_close);
        viewTime = findViewById(R.id.view_time);
        ivTime = findViewById(R.id.iv_time);
        viewDistance = findViewById(R.id.view_distance);
        ivDistance = findViewById(R.id.iv_distance);
        viewStartPoi = findViewById(R.id.view_start_poi);
        ivStartPoi = findViewById(R.id.iv_start_poi);
        viewMarkPoi = findViewById(R.id.view_mark_poi);
        ivMarkPoi = findViewById(R.id.iv_mark_poi);

        tvTime = findViewById(R.id.tv_time);
        tvDistance = findViewById(R.id.tv_distance);
        tvAddress = findViewById(R.id.tv_address);
        viewSelTime = findViewById(R.id.view_sel_time);
        viewSelDistance = findViewById(R.id.view_sel_distance);
        viewSelMark = findViewById(R.id.view_sel_mark);

        ivRefresh = findViewById(R.id.iv_refresh);

        viewMarkAddress = findViewById(R.id.view_mark_address);
        tvMarkAddress = findViewById(R.id.tv_mark_address);
        viewManualLap = findViewById(R.id.view_manual_lap);
        tvManualLap = findViewById(R.id.tv_manual_lap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_close:
            case R.id.iv_close:
                closeLap();
                break;
            case R.id.view_sel_time:
                setLapByTime();
                break;
            case R.id.view_time:
                showLapTimeDialog();
                break;
            case R.id.view_distance:
                showLapDistanceDialog();
                break;
            case R.id.view_sel_distance:
                setLapByDistance();
                break;
            case R.id.view_start_poi:
            case R.id.iv_start_poi:
                setStartPoiLap();
                break;
            case R.id.view_sel_mark:
                markPolyLap();
                break;
            case R.id.view_mark_poi:
            case R.id.iv_refresh:
                refreshPolyLap();
                break;
            case R.id.view_mark_address:
                gotoSetPoiPoint();
                break;
            case R.id.tv_manual_lap:
                setManualLap();
                break;
        }
    }

    /**
     * Does nothing when laps are already off; otherwise it changes the held object and sends it
     * with type, time and distance unchanged.
     */
    private void closeLap(){
        AutoLapSetting a = deviceViewModel.getAutoLap().getValue();
        if (a == null) return;
        if (a.getState() == 0) return;
        a.setState(0);
        BleClient.setAutoLap(a);
    }

    /**
     * Does not resend when start-point laps are already active; otherwise it switches the held
     * object to state 1, type 2.
     */
    private void setStartPoiLap(){
        AutoLapSetting a = deviceViewModel.getAutoLap().getValue();
        if (a == null) return;
        if (a.getState() == 1 && a.getType() == 2) return;
        a.setState(1);
        a.setType(2);
        BleClient.setAutoLap(a);
    }

    /**
     * Only acts while marked-point laps are active (state 1, type 3). It asks for confirmation
     * first, and the confirm button runs refreshMarkPoint.
     */
    private void refreshPolyLap(){
        AutoLapSetting a = deviceViewModel.getAutoLap().getValue();
        if (a == null) return;
        if (a.getState() == 0){
            return;
        }
        if (a.getType() != 3) return;
        showLapTip();
    }

    /**
     * Builds a new setting with type 4 instead of editing the held one, so the stored mode is left
     * as it was. Coordinates, time and distance are copied from it. This runs whatever the current
     * state is, and it is sent through the two-argument overload with true.
     */
    private void setManualLap(){
        AutoLapSetting a = deviceViewModel.getAutoLap().getValue();
        if (a == null) return;
        AutoLapSetting autoLapSetting = new AutoLapSetting();
        autoLapSetting.setState(1);
        autoLapSetting.setType(4);
        autoLapSetting.setLat(a.getLat());
        autoLapSetting.setLng(a.getLng());
        autoLapSetting.setTime(a.getTime());
        autoLapSetting.setDistance(a.getDistance());
        BleClient.setAutoLap(autoLapSetting,true);
    }

    /**
     * Skips the send when time laps are already active; otherwise it sets state 1, type 0 on the
     * held object.
     */
    private void setLapByTime() {
        AutoLapSetting a = deviceViewModel.getAutoLap().getValue();
        if (a == null) return;
        if (a.getState() == 1 && a.getType() == 0) return;
        a.setState(1);
        a.setType(0);
        BleClient.setAutoLap(a);
    }

    /**
     * Same pattern as setLapByTime, for type 1 (distance).
     */
    private void setLapByDistance() {
        AutoLapSetting a = deviceViewModel.getAutoLap().getValue();
        if (a == null) return;
        if (a.getState() == 1 && a.getType() == 1) return;
        a.setState(1);
        a.setType(1);
        BleClient.setAutoLap(a);
    }

    /**
     * Only switches the mode to type 3 with the stored coordinates; the point itself is chosen
     * through the address row in gotoSetPoiPoint.
     */
    private void markPolyLap() {
        AutoLapSetting a = deviceViewModel.getAutoLap().getValue();
        if (a == null) return;
        if (a.getState() == 1 && a.getType() == 3) return;
        a.setState(1);
        a.setType(3);
        BleClient.setAutoLap(a) ;
    }

    /**
     * Opens only while time laps are active. The dialog starts at time / 60 and its result is
     * stored times 60: a stored 1800 opens at 30, and choosing 45 sends 2700. The lambda changes
     * the held object directly.
     */
    private void showLapTimeDialog() {
        AutoLapSetting a = deviceViewModel.getAutoLap().getValue();
        if (a == null) return;
        if (a.getState() == 0) return;
        if (a.getType() != 0) return;
        warningTimeDialog = new WarningTimeDialog(getContext(), a.getTime() / 60);
        warningTimeDialog.setOnConfirmListener(time -> {
            a.setTime(time * 60);
            BleClient.setAutoLap(a);
        });
        warningTimeDialog.show();
    }

    /**
     * Opens only while distance laps are active. The dialog edits the value in the display unit
     * from distance2Int, and distance2m converts the confirmed value back before it is stored and
     * sent.
     */
    private void showLapDistanceDialog() {
        AutoLapSetting a = deviceViewModel.getAutoLap().getValue();
        if (a == null) return;
        if (a.getState() == 0) return;
        if (a.getType() != 1) return;
        int distance = UnitConversionUtil.distance2Int(a.getDistance());
        warningDistanceDialog = new WarningDistanceDialog(getContext(), distance);
        warningDistanceDialog.setDistanceDialogListener(d -> {
            a.setDistance(UnitConversionUtil.distance2m(d));
            BleClient.setAutoLap(a);
        });
        warningDistanceDialog.show();
    }

    /**
     * One-shot type 5 command built like setManualLap; reached only from the confirm button of
     * showLapTip.
     */
    private void refreshMarkPoint(){
        AutoLapSetting a = deviceViewModel.getAutoLap().getValue();
        if (a == null) return;
        AutoLapSetting autoLapSetting = new AutoLapSetting();
        autoLapSetting.setState(1);
        autoLapSetting.setType(5);
        autoLapSetting.setLat(a.getLat());
        autoLapSetting.setLng(a.getLng());
        autoLapSetting.setTime(a.getTime());
        autoLapSetting.setDistance(a.getDistance());
        BleClient.setAutoLap(autoLapSetting,true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent devStatusChangeEvent) {
        if (!isBlueEnable() || DeviceController.getInstance().getDeviceStatus() != 2) {
            finish();
        }
    }

    /**
     * commonTipDialog is shared with the success and fail dialogs. Each show method replaces the
     * content and the confirm listener, so the method called last decides what confirm does.
     */
    private void showLapTip(){
        if (commonTipDialog == null) {
            commonTipDialog = new CommonTipDialog(getContext());
        }
        commonTipDialog.setContent(getResString(R.string.lap_tip));
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshMarkPoint();
                commonTipDialog.dismiss();
            }
        });
        commonTipDialog.setConfirmText();
        commonTipDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void markLapEvent(MarkLapEvent markLapEvent) {
        if (markLapEvent == null) return;
        if (markLapEvent.getState() == 1) {
            showSuccessDialog();
        } else {
            showFailDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLapAddressEvent(GetLapAddressEvent getLapAddressEvent) {
        if (getLapAddressEvent == null) return;
        tvMarkAddress.setText(getLapAddressEvent.getContent());
    }

    /**
     * Confirm only dismisses. Unlike showLapTip, this also calls setNoClose on the shared dialog.
     */
    private void showSuccessDialog() {
        if (commonTipDialog == null) {
            commonTipDialog = new CommonTipDialog(getContext());
        }
        commonTipDialog.setContent(getResString(R.string.lap_success_tip));
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();
            }
        });
        commonTipDialog.setConfirmText();
        commonTipDialog.setNoClose();
        commonTipDialog.show();
    }

    /**
     * Same as showSuccessDialog apart from the message text.
     */
    private void showFailDialog() {
        if (commonTipDialog == null) {
            commonTipDialog = new CommonTipDialog(getContext());
        }
        commonTipDialog.setContent(getResString(R.string.lap_fail_tip));
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();
            }
        });
        commonTipDialog.setConfirmText();
        commonTipDialog.setNoClose();
        commonTipDialog.show();
    }

    /**
     * isFastClick drops repeated taps so the map screen is not opened twice. A Google Play build
     * always uses the Mapbox screen; otherwise isChinese selects MarkLapPointActivity and anything
     * else falls back to Mapbox. The stored coordinates are passed as they are, including -1 when
     * no point is set.
     */
    private void gotoSetPoiPoint() {
        AutoLapSetting a = deviceViewModel.getAutoLap().getValue();
        if (a == null) return;
        if (isFastClick()) return;
        if (Constant.isGooglePlay) {
            Intent intent = new Intent(this, MarkLapPointMapboxActivity.class);
            intent.putExtra("lat", a.getLat());
            intent.putExtra("lng", a.getLng());
            startActivity(intent);
        }else if (Constant.isChinese) {
            Intent intent = new Intent(this, MarkLapPointActivity.class);
            intent.putExtra("lat", a.getLat());
            intent.putExtra("lng", a.getLng());
            startActivity(intent);
        }else{
            Intent intent = new Intent(this, MarkLapPointMapboxActivity.class);
            intent.putExtra("lat", a.getLat());
            intent.putExtra("lng", a.getLng());
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDialogSafety(commonTipDialog);
        closeDialogSafety(warningTimeDialog);
        closeDialogSafety(warningDistanceDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
