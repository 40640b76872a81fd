/*
 * Runs the home screen: a pager of device cards with a status header, a seven-day distance chart,
 * and a paged, month-grouped list of rides that opens ride details on tap. onFragmentFirstVisible
 * does the one-time setup: it builds the device pages with updateDev, fetches the week totals and
 * the first record page, inserts locally held records and subscribes to EventBus. macList,
 * devTypeList and fragmentList are parallel lists indexed by pager position, and loadDeviceState
 * reads them to redraw the header icon, status dot, spinner and upload progress. EventBus handlers
 * run on the main thread and react to Bluetooth, upload, unlock, unit and record changes by
 * redrawing that header or reloading the lists. Rows with a negative id are rebuilt by
 * addLocalData, while rows with a positive id are server rows that a first-page load replaces.
 */
package com.belrerio.mema.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.clj.fastble.BleManager;
import com.google.android.material.appbar.AppBarLayout;
import com.belrerio.mema.DetailsHomeActivity;
import com.belrerio.mema.DevManageActivity;
import com.belrerio.mema.LedSettingActivity;
import com.belrerio.mema.MergeRecordActivity;
import com.belrerio.mema.MyApplication;
import com.belrerio.mema.R;
import com.belrerio.mema.SelectDeviceTypeActivity;
import com.belrerio.mema.StatisticsActivity;
import com.belrerio.mema.adapter.CyclingRecordAdapter;
import com.belrerio.mema.adapter.DevSwitchPagerAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.CyclingRecord;
import com.belrerio.mema.bean.DeviceModel;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.LedController;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.customview.DeviceUploadView;
import com.belrerio.mema.customview.HomeWeekChartView;
import com.belrerio.mema.customview.MyCircleNavigator;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.dialog.InputDevicePwDialog;
import com.belrerio.mema.eventbus.BleStatusChaneEvent;
import com.belrerio.mema.eventbus.ChangeUnitEvent;
import com.belrerio.mema.eventbus.DataProgressEvent;
import com.belrerio.mema.eventbus.DevPowerChangeEvent;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.DeviceOpChangeEvent;
import com.belrerio.mema.eventbus.FaultReportEvent;
import com.belrerio.mema.eventbus.FileUploadFailEvent;
import com.belrerio.mema.eventbus.FitUploadEvent;
import com.belrerio.mema.eventbus.FitUploadFailEvent;
import com.belrerio.mema.eventbus.FitUploadOkEvent;
import com.belrerio.mema.eventbus.MergeOkEvent;
import com.belrerio.mema.eventbus.ShowInputPwDialogEvent;
import com.belrerio.mema.eventbus.UnlockFailEvent;
import com.belrerio.mema.eventbus.UnlockSuccessEvent;
import com.belrerio.mema.eventbus.UpdateLedEvent;
import com.belrerio.mema.eventbus.UpdateRecordEvent;
import com.belrerio.mema.eventbus.UploadAllFitOkEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.request.MotionInfoRequest;
import com.belrerio.mema.network.bean.request.MotionRequest;
import com.belrerio.mema.network.bean.response.CurrentWeekResponse;
import com.belrerio.mema.network.bean.response.MotionCyclingNodeResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BleUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.IntentUtils;
import com.belrerio.mema.utils.RecyclerViewUtils;
import com.belrerio.mema.utils.StatusAppUtils;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.WorkUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.shape.OvalLightShape;

/**
 * context, getUserId, getSession, isFastClick, showToast and the first-visible and visibility
 * callbacks come from the base class chain, not from this class.
 */
public class MainFragment extends BaseFragment {
    private FrameLayout rlStateBg;//头部背景
    private ImageView ivAnim;//设备连接动画
    private ImageView ivProduct;//设备或者添加设备图标
    private ImageView ivProduct1;//配件图标
    private ImageView ivState;//连接状态
    private AppBarLayout appBar;
    private LinearLayout ll;
    private HomeWeekChartView scvWeek;
    private ClassicSmoothRefreshLayout srHomeRecord;
    private RecyclerView rvHome;

    private CyclingRecordAdapter cyclingRecordAdapter;
    /**
     * Seven day slots for the current week, Sunday first, each keyed by an eight-digit yyyyMMdd
     * integer. getCurrentWeekDate overwrites their distances in place, and the same list is passed
     * to scvWeek again when the unit changes.
     */
    private List<CurrentWeekResponse.SumListData> listData;

    /**
     * First and last day of that week, formatted with Config.DEFAULT_PATTERN. Both stay empty
     * strings until onFragmentFirstVisible fills them, and every week-total request reuses them.
     */
    private String startDate="", endDate ="";

    private final Handler handler = new Handler();

    /**
     * Spinner rotation for ivAnim, created once in showConnected and reused. loadDeviceState can
     * run before showConnected has ever created it, so every cancel is null-checked.
     */
    private Animation anim;

    /**
     * Raw week distance from the server, kept so that changeUnitEvent can reformat tvKm in the new
     * unit without a new request.
     */
    private int sumDistance;

    private TextView tvKm;
    private TextView tvTime;
    /**
     * 125 dp in pixels, set in onFragmentFirstVisible. The app bar listener treats a collapse of
     * at least this many pixels as the half-visible header state.
     */
    private int px125;

    /**
     * Status of the selected bike computer: Bluetooth flag, product number, update status, mac,
     * power, upload progress and fault text. dataUploaded and fileUploadFailEvent write the
     * progress, faultEvent and devStatusChangeEvent write the fault, and loadDeviceState and
     * showGuideView read them.
     */
    private final DeviceModel deviceModel = new DeviceModel();

    /**
     * Next page to request for the record list. Refresh paths reset it to 1, and a successful load
     * sets it to the returned page plus one while more pages remain.
     */
    private int pageNum = 1;

    private InputDevicePwDialog inputDevicePwDialog;

    /**
     * Counts showLockDialog calls since the dialog was last dismissed. Only the first call creates
     * a dialog, and the dismiss listener resets the count to 0.
     */
    private int showCount;

    private DeviceUploadView duv;

    private Toolbar toolbar;
    private RelativeLayout viewHead;
    private ImageView ivMore;

    private ViewPager2 vpContent;
    private List<Fragment> fragmentList;
    private DevSwitchPagerAdapter devSwitchPagerAdapter;

    private MagicIndicator magicIndicator;

    /**
     * Shares its index with fragmentList and the pager: macList holds each device address and
     * devTypeList its kind, 0 for a bike computer page and 1 for an LED sensor page. updateDev
     * clears and refills all three together, so they must not be changed separately.
     */
    private List<String> macList = new ArrayList<>();
    private List<Integer> devTypeList = new ArrayList<>();

    private ImageView ivDeviceSwitch;

    private LinearLayout viewDevEmpty;

    /**
     * Guide overlay built in showGuideView; it is kept so that onDestroyView can remove it.
     */
    private HighLight mHightLight;

    private ImageView ivMerge;

    private View viewDevSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_main, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Pads the toolbar and the header row by the status bar height so their content starts
        // below the status bar.
        int statusBarHeight = StatusAppUtils.getStatusBarHeight(context);
        toolbar.setPadding(0,statusBarHeight,0,0);
        ll.setPadding(0,statusBarHeight,0,0);
        // Stores the current Bluetooth on/off state in the shared Constant flag before any device
        // drawing happens.
        Constant.isBleEnable= BleManager.getInstance().isBlueEnable();
        px125 = dipToPx(125);

        fragmentList = new ArrayList<>();
        devSwitchPagerAdapter = new DevSwitchPagerAdapter(this, fragmentList);
        vpContent.setAdapter(devSwitchPagerAdapter);

        // Picks which device page to select first: the first connected bike computer, else the
        // first connected LED sensor, else null, which makes updateDev keep position 0.
        List<DeviceInformationEntity> deviceInformationEntities = DbUtils.queryConnectDevice(getUserId());
        if (deviceInformationEntities != null && deviceInformationEntities.size() > 0){
            DeviceInformationEntity deviceInformationEntity = deviceInformationEntities.get(0);
            updateDev(deviceInformationEntity.getMacAddress());
        }else {
            List<LedSensorEntity> ledSensorEntities = DbUtils.queryConnectLedDevice(getUserId());
            if (ledSensorEntities != null && ledSensorEntities.size() > 0){
                LedSensorEntity ledSensorEntity = ledSensorEntities.get(0);
                updateDev(ledSensorEntity.getMacAddress());
            }else {
                updateDev(null);
            }
        }

        // Needed even though updateDev redraws the header, because updateDev skips loadDeviceState
        // when there are no devices; this call then draws the add-device icon.
        loadDeviceState();

        rvHome.setLayoutManager(new LinearLayoutManager(context));
        Calendar currentDate = Calendar.getInstance();
        // With Sunday as the first day, getFirstDayOfWeek returns Calendar.SUNDAY, which is 1. The
        // loop therefore sets DAY_OF_WEEK to 1 through 7 and walks from Sunday to Saturday of the
        // current week.
        currentDate.setFirstDayOfWeek(Calendar.SUNDAY);
        int firstDayOfWeek = currentDate.getFirstDayOfWeek() ; // 获取当前年的本周第一天
        listData = new ArrayList<>();
        DateFormat df = new SimpleDateFormat(Config.DEFAULT_PATTERN, Locale.getDefault());

        for (int i = 0; i < 7; i++) {
            int days=firstDayOfWeek+i ;
            currentDate.set(Calendar.DAY_OF_WEEK,days);
            CurrentWeekResponse.SumListData sumListData = new CurrentWeekResponse.SumListData();
            sumListData.setDistance(0);
            Date time = currentDate.getTime();
            // Stores the day as an eight-digit yyyyMMdd integer because getCurrentWeekDate matches
            // server rows to slots by comparing this integer with the server's motionDate.
            sumListData.setMotionDate(Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(time)));
            // Slot 0 (Sunday) gives startDate and slot 6 (Saturday) gives endDate for the week
            // request.
            if (i==0){
                startDate = df.format(time);
            }
            if (i==6){
                endDate = df.format(time);
            }
            listData.add(sumListData);
        }

        // Draws the week with zero distances right away; the chart is drawn again when the server
        // totals arrive.
        scvWeek.setData(listData);

        cyclingRecordAdapter = new CyclingRecordAdapter(context);
        // Tapping a month header does nothing. Tapping a ride opens DetailsHomeActivity with the
        // ride's id, name, type, competition flag, fit and route image urls, a merge flag, and the
        // formatted date shown in the row.
        cyclingRecordAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (cyclingRecordAdapter.getItem(position).isHeader()){
                return;
            }
            if (isFastClick()){
                return;
            }
            MotionInfoEntity mobj = cyclingRecordAdapter.getItem(position).getRowsBean();
            Intent intent = new Intent(context, DetailsHomeActivity.class);
            intent.putExtra("motionId", mobj.getId());
            intent.putExtra("title", mobj.getMotionName());
            intent.putExtra("type", mobj.getMotionType());
            intent.putExtra("isCompetition", mobj.getIsCompetition());
            intent.putExtra("fitUrl", mobj.getFitUrl());
            intent.putExtra("routeImageUrl", mobj.getRouteImg());
            // The merge extra is true only when mergeData is exactly 1.
            intent.putExtra("isMerge", mobj.getMergeData()==1);
            intent.putExtra("server_date", cyclingRecordAdapter.getItem(position).getRecordDate());
            startActivity(intent);
        });

        rvHome.setAdapter(cyclingRecordAdapter);
        rvHome.setItemViewCacheSize(20);
        RecyclerViewUtils.ScrollSuspend(context,rvHome);

        ivMore.setOnClickListener(v -> {
            if (isFastClick()){
                return;
            }
            context.startActivity(new Intent(context, StatisticsActivity.class));
        });

        // Opens device setup for the selected page. With no devices or an empty address it goes to
        // SelectDeviceTypeActivity. For a bike computer it passes 0 to intoDeviceSetting when the
        // stored update status is 2 or the device is marked connected, and 2 otherwise. For an LED
        // sensor it opens LedSettingActivity. If the database row for the address is missing, or
        // the type is neither 0 nor 1, nothing happens.
        rlStateBg.setOnClickListener(v -> {
            if (isFastClick()){
                return;
            }
            if (macList.size() <= 0){
                startActivity(new Intent(context, SelectDeviceTypeActivity.class));
                return;
            }
            String mac = macList.get(vpContent.getCurrentItem());
            if (TextUtils.isEmpty(mac)){
                startActivity(new Intent(getContext(), SelectDeviceTypeActivity.class));
                return;
            }
            int devType = devTypeList.get(vpContent.getCurrentItem());
            if (devType == 0){
                DeviceInformationEntity deviceInformationEntity = DbUtils.queryDeviceInfoUnique(getUserId(), mac);
                if (deviceInformationEntity != null){
                    if (deviceInformationEntity.getDeviceUpdate() == 2){
                        IntentUtils.intoDeviceSetting(getContext(), 0, deviceInformationEntity.getProductNo(), deviceInformationEntity.getMacAddress());
                        return ;
                    }
                    if (deviceInformationEntity.getIsConnectDev()){
                        IntentUtils.intoDeviceSetting(getContext(), 0, deviceInformationEntity.getProductNo(), deviceInformationEntity.getMacAddress());
                    }else {
                        IntentUtils.intoDeviceSetting(getContext(), 2, deviceInformationEntity.getProductNo(), deviceInformationEntity.getMacAddress());
                    }
                }
            }else if (devType == 1){
                LedSensorEntity deviceInformationEntity = DbUtils.queryLedDev(mac, getUserId());
                if (deviceInformationEntity != null){
                    Intent intent = new Intent(getContext(), LedSettingActivity.class);
                    intent.putExtra("mac", deviceInformationEntity.getMacAddress());
                    intent.putExtra("productNo", deviceInformationEntity.getProductNo());
                    startActivity(intent);
                }
            }
        });

        srHomeRecord.setDisableLoadMore(false);
        // Pull to refresh resets to page 1 and reloads both the record list and the week totals.
        // Loading more only requests the next page; it relies on pageNum having been advanced by
        // the previous successful load.
        srHomeRecord.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                pageNum = 1;
                listCyclingInfo();
                getCurrentWeekDate(startDate, endDate);
            }

            @Override
            public void onLoadingMore() {
                listCyclingInfo();
            }
        });

        // Load-more stays off while the list does not fill the screen.
        srHomeRecord.setDisableLoadMoreWhenContentNotFull(true);

        getCurrentWeekDate(startDate, endDate);
        addLocalData();
        listCyclingInfo();

        // Sets one of three header states by collapse offset. At offset 0, fully expanded, the
        // header strip is hidden and not clickable, the chart shows and the toolbar is hidden. At
        // full collapse the strip is opaque and clickable on a white head, and the chart is
        // hidden. From px125 up to full collapse the strip is 30% visible. Offsets between 0 and
        // px125 match no branch, so the last state stays: scrolling back from the half state to
        // just under px125 keeps the 30% look until the offset reaches 0.
        appBar.addOnOffsetChangedListener((layout, verticalOffset) -> {
            if (verticalOffset == 0){
                rlStateBg.setAlpha(0f);
                rlStateBg.setEnabled(false);
                viewHead.setBackgroundColor(getResColor(R.color.transparent));
                scvWeek.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.INVISIBLE);
            }else if (Math.abs(verticalOffset) >= layout.getTotalScrollRange()){
                rlStateBg.setAlpha(1f);
                rlStateBg.setEnabled(true);
                viewHead.setBackgroundColor(getResColor(R.color.white));
                scvWeek.setVisibility(View.INVISIBLE);
                toolbar.setVisibility(View.VISIBLE);
            }else if (Math.abs(verticalOffset) >= px125){
                rlStateBg.setAlpha(0.3f);
                rlStateBg.setEnabled(true);
                scvWeek.setVisibility(View.VISIBLE);
                viewHead.setBackgroundColor(getResColor(R.color.transparent));
                toolbar.setVisibility(View.VISIBLE);
            }
        });

        viewDevSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpPage(DevManageActivity.class);
            }
        });

        ivMerge.setOnClickListener(v -> jumpPage(MergeRecordActivity.class));

        viewDevEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpPage(SelectDeviceTypeActivity.class);
            }
        });

        // EventBus throws when the same subscriber registers twice, so registration is guarded.
        // onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Initializes the shared DeviceController and starts a scan; onDestroyView calls its
        // onDestroy to match.
        DeviceController.getInstance().init();
        DeviceController.getInstance().scanDevice(10000);
        changeDevice();
        WorkUtils.updateDbWork();
        WorkUtils.syncRecord();
        WorkUtils.uploadNewsWork();

        logMsg("userId=="+getUserId());
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (isVisible) {
            showGuideView();
        }
    }

    /**
     * Opens the device password dialog at most once until it is dismissed. Every call increments
     * showCount, so a second call while the count is 1 finds 2 and does nothing; dismissing resets
     * the count to 0. The dialog is built on MyApplication's current activity. Its confirm button
     * needs at least 4 characters before it passes the code to DeviceController.unLock.
     * unlockSuccessEvent and unlockFailEvent below close the dialog or show its error tip.
     */
    private void showLockDialog(){
        showCount ++;
        if (showCount <= 1){
            // Empty branch: when a dialog is already showing, no new one is created.
            if (inputDevicePwDialog != null && inputDevicePwDialog.isShowing()){
            }else {
                inputDevicePwDialog = new InputDevicePwDialog(MyApplication.getInstance().getCurrentActivity());
                inputDevicePwDialog.getTvConfirm().setOnClickListener(v -> {
                    String s = inputDevicePwDialog.getViewVerifyCode().getEditContent();
                    if (TextUtils.isEmpty(s) || s.length() < 4) {
                        showToast(getString(R.string.init_pw_length_error));
                        return;
                    }
                    DeviceController.getInstance().unLock(s);
                });
                inputDevicePwDialog.setOnDismissListener(dialog -> showCount = 0);
                inputDevicePwDialog.show();
            }
        }
    }

    /**
     * Redraws the header for the current pager page. An empty device list, an empty address or an
     * unknown type shows the add-device icon and clears the spinner, the dot and the progress. A
     * bike computer page refreshes deviceModel from the database and, when the device is marked
     * connected, hands off to showConnected; otherwise it shows a red dot. An LED sensor page
     * switches to the accessory icon and shows the main-stroke dot only when LedController reports
     * state 1, red otherwise.
     */
    private void loadDeviceState(){
        if (macList.size() > 0){
            String mac = macList.get(vpContent.getCurrentItem());
            if (TextUtils.isEmpty(mac)){
                ivProduct.setVisibility(View.VISIBLE);
                ivProduct1.setVisibility(View.GONE);
                if (anim != null) {
                    anim.cancel();
                }
                ivAnim.clearAnimation();
                ivAnim.setVisibility(View.GONE);
                duv.setProgress(0);
                ivState.clearAnimation();
                ivState.setVisibility(View.GONE);
                ivProduct.setImageDrawable(getResDrawable(R.drawable.nav_icon_home_addto));
                return;
            }
            int devType = devTypeList.get(vpContent.getCurrentItem());
            if (devType == 0){
                ivProduct.setVisibility(View.VISIBLE);
                ivProduct1.setVisibility(View.GONE);
                deviceModel.setBleStatus(BleUtils.isBlueEnable());
                DeviceInformationEntity deviceInformationEntity = DbUtils.queryDeviceInfoUnique(getUserId(), mac);
                if (deviceInformationEntity != null) {
                    deviceModel.setProductNo(deviceInformationEntity.getProductNo());
                    deviceModel.setUpdateStatus(deviceInformationEntity.getDeviceUpdate());
                    deviceModel.setMac(deviceInformationEntity.getMacAddress());
                    // productNo must parse as an integer and be a key in
                    // Constant.deviceInfoSparseArray. Otherwise parseInt throws, or get returns
                    // null and the following getDevOnRes call fails.
                    ivProduct.setImageDrawable(getResDrawable(Constant.deviceInfoSparseArray.get(Integer.parseInt(deviceModel.getProductNo())).getDevOnRes()));
                    if (deviceInformationEntity.getIsConnectDev()) {
                        // Live status and power come from the controller and the view model.
                        // Progress comes from deviceModel, as last set by dataUploaded or
                        // fileUploadFailEvent.
                        deviceModel.setDeviceStatus(DeviceController.getInstance().getDeviceStatus());
                        deviceModel.setPower(deviceViewModel.getCurrentPower());
                        showConnected(deviceModel.getProductNo(), deviceModel.isBleStatus(), deviceModel.getDeviceStatus(),
                                deviceModel.getProgress(), deviceModel.getUpdateStatus());
                    } else {
                        ivAnim.clearAnimation();
                        ivAnim.setVisibility(View.GONE);
                        ivState.setVisibility(View.VISIBLE);
                        ivState.setImageResource(R.drawable.shape_circle_red);
                    }
                }
            }else if (devType == 1){
                LedSensorEntity deviceInformationEntity = DbUtils.queryLedDev(mac, getUserId());
                if (deviceInformationEntity != null){
                    ivProduct.setVisibility(View.GONE);
                    ivProduct1.setVisibility(View.VISIBLE);
                    ivAnim.clearAnimation();
                    ivAnim.setVisibility(View.GONE);
                    ivState.setVisibility(View.VISIBLE);
                    int connectState = LedController.getConnectState(mac);
                    if (connectState == 1){
                        ivState.setImageResource(R.drawable.shape_circle_main_2stroke);
                    }else {
                        ivState.setImageResource(R.drawable.shape_circle_red);
                    }
                    // The same productNo rule applies here: it must be numeric and present in
                    // deviceInfoSparseArray.
                    ivProduct1.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(deviceInformationEntity.getProductNo())).getDevOnRes());
                }
            }else{
                ivProduct.setVisibility(View.VISIBLE);
                ivProduct1.setVisibility(View.GONE);
                if (anim != null) {
                    anim.cancel();
                }
                ivAnim.clearAnimation();
                ivAnim.setVisibility(View.GONE);
                duv.setProgress(0);
                ivState.clearAnimation();
                ivState.setVisibility(View.GONE);
                ivProduct.setImageDrawable(getResDrawable(R.drawable.nav_icon_home_addto));
            }
        }else {
            ivProduct.setVisibility(View.VISIBLE);
            ivProduct1.setVisibility(View.GONE);
            if (anim != null) {
                anim.cancel();
            }
            ivAnim.clearAnimation();
            ivAnim.setVisibility(View.GONE);
            duv.setProgress(0);
            ivState.clearAnimation();
            ivState.setVisibility(View.GONE);
            ivProduct.setImageDrawable(getResDrawable(R.drawable.nav_icon_home_addto));
        }
    }

    /**
     * Draws the connected-device indicator through a sequence of blocks, where later blocks
     * override earlier ones. The first block works from the device status: 2 or 3 gives a static
     * dot, replaced by the upload bar when progress is not 0; otherwise a long disconnection gives
     * a gray dot, and anything else the spinner. After that, update status 2 forces a blue dot, an
     * empty product number or Bluetooth off forces a red dot, and no current device hides the dot.
     * For example, status 2 with progress 40 and Bluetooth off first shows the bar at 40, then the
     * Bluetooth block resets it to 0 with a red dot.
     */
    private void showConnected(String productNo, boolean isBleStatus, int deviceStatus, int progress, int updateStatus) {
        if (anim == null) {
            // Rotates from 90 to 450 degrees: one full turn every 2000 ms, repeated without end,
            // around the point at half the parent's width and height. Each turn speeds up from a
            // slow start, and fill-after keeps the last frame.
            anim = new RotateAnimation(90, 450, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
            anim.setFillAfter(true);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(2000);
            anim.setInterpolator(new AccelerateInterpolator());
        }
         if (deviceStatus == 2 || deviceStatus == 3){
             if (anim != null) {
                 anim.cancel();
             }
             ivAnim.clearAnimation();
             ivAnim.setVisibility(View.GONE);
             ivState.setImageResource(R.drawable.shape_circle_main_2stroke);
             // A nonzero progress hides the dot so the upload bar in duv takes its place.
             // dataUploaded raises a 0% start to 1, which keeps this branch in bar mode.
             if (progress != 0) {
                 ivState.setVisibility(View.GONE);
                 duv.setProgress(progress);
             } else {
                 ivState.setVisibility(View.VISIBLE);
                 duv.setProgress(0);
             }
         }else {
             if (DeviceController.getInstance().isIsLongNotConnect()) {
                 if (anim != null) {
                     anim.cancel();
                 }
                 ivAnim.clearAnimation();
                 ivAnim.setVisibility(View.GONE);
                 ivState.setImageResource(R.drawable.shape_circle_gray);
                 ivState.setVisibility(View.VISIBLE);
                 duv.setProgress(0);
             } else {
                 ivState.setVisibility(View.GONE);
                 ivAnim.setVisibility(View.VISIBLE);
                 ivAnim.startAnimation(anim);
                 ivState.setImageResource(R.drawable.shape_circle_red);
                 duv.setProgress(0);
             }
        }
        if (updateStatus == 2) {
            ivState.setVisibility(View.VISIBLE);
            ivAnim.setVisibility(View.GONE);
            if (anim != null) {
                anim.cancel();
            }
            ivAnim.clearAnimation();
            ivState.setImageResource(R.drawable.shape_circle_blue);
            duv.setProgress(0);
         }
        if (TextUtils.isEmpty(productNo)) {
            ivState.setVisibility(View.VISIBLE);
            ivAnim.setVisibility(View.GONE);
            if (anim != null) {
                anim.cancel();
            }
            ivAnim.clearAnimation();
            ivState.setImageResource(R.drawable.shape_circle_red);
            duv.setProgress(0);
         }
        if (!isBleStatus){
            ivState.setVisibility(View.VISIBLE);
            ivAnim.setVisibility(View.GONE);
            if (anim != null) {
                anim.cancel();
            }
            ivAnim.clearAnimation();
            ivState.setImageResource(R.drawable.shape_circle_red);
            duv.setProgress(0);
        }
        // With no current device in the controller, the spinner animation is cleared and the dot
        // is hidden, whatever the earlier blocks chose.
        if (DeviceController.getInstance().getCurrentDevice() == null){
            if (anim != null) {
                anim.cancel();
            }
            ivAnim.clearAnimation();
            ivState.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches totals for startDate to endDate (data type 3, with the session and the device time
     * zone) and fills the week. Every slot is reset to 0 first; then each server day is copied
     * into the slot with the same yyyyMMdd integer. Server days outside the week are ignored, and
     * a repeated day keeps the last distance. For example, a server list holding only Wednesday at
     * 1500 leaves six slots at zero and 1500 in slot 3.
     */
    private void getCurrentWeekDate(String startDate,String endDate) {

        MotionRequest motionRequest = new MotionRequest();
        motionRequest.setDataType(3);
        motionRequest.setSession(getSession());
        motionRequest.setStartDate(startDate);
        motionRequest.setEndDate(endDate);
        motionRequest.setTimeZone(DateUtils.getCurrentTimeZone());
        RetrofitUtils.getApiUrl().queryWeekTotalData(motionRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<CurrentWeekResponse>() {
                    @Override
                    public void onSuccess(CurrentWeekResponse result) {
                        if (result != null) {
                            List<CurrentWeekResponse.SumListData> sumListData = result.getSumListData();
                            // The loop variable shadows the field, but the iterated expression is
                            // outside its scope, so this walks the field list. Inside the next
                            // loop, listData again means the field.
                            for (CurrentWeekResponse.SumListData listData : listData) {
                                listData.setDistance(0);
                            }
                            for (int i = 0; i < sumListData.size(); i++) {
                                int motionDate = sumListData.get(i).getMotionDate();
                                int distance = sumListData.get(i).getDistance();
                                for (int j = 0; j < listData.size(); j++) {
                                    if (motionDate==listData.get(j).getMotionDate()) {
                                        listData.get(j).setDistance(distance);
                                    }
                                }
                            }

                            scvWeek.setData(listData);
                            // getCyclingSumData must be present whenever the result is. The raw
                            // distance is kept in sumDistance for later unit changes, and the
                            // total time is formatted through timeToHM.
                            sumDistance = result.getCyclingSumData().getSumDistance();
                            UnitBean distance = UnitConversionUtil.distanceSetting(sumDistance);
                            String distanceStr = distance.getValue()+" "+distance.getUnit();
                            tvKm.setText(distanceStr);
                            String kTime = UnitConversionUtil.timeToHM(result.getCyclingSumData().getSumTime())+" "+getResString(R.string.total_time);
                            tvTime.setText(kTime);
                        }
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        showToast(getResString(msg));
                    }
                });
    }

    /**
     * Requests page pageNum with 10 non-competition records. On page 1, every row with a positive
     * id is removed first, leaving only local rows; headers are included because each header
     * carries its first ride as rowsBean. Server rows arrive grouped by month. Each ride gets its
     * month's totals copied in, a header is added before it when needed, and then a detail row is
     * appended. Page 1 also expands the app bar and scrolls to the top.
     */
    private void listCyclingInfo() {
        MotionInfoRequest motionInfoRequest = new MotionInfoRequest();
        motionInfoRequest.setSession(getSession());
        motionInfoRequest.setPageNum(pageNum);
        motionInfoRequest.setPageSize(10);
        motionInfoRequest.setIsCompetition("0");
        RetrofitUtils.getApiUrl().queryCyclinNodeList(motionInfoRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<MotionCyclingNodeResponse>() {
                    @Override
                    public void onSuccess(MotionCyclingNodeResponse result) {
                        hideLoadingDialog();
                        srHomeRecord.refreshComplete(200);
                        if (pageNum == 1) {
                            List<CyclingRecord> t = cyclingRecordAdapter.getData();
                            List<CyclingRecord> collect = new ArrayList<>();
                            for (CyclingRecord cyclingRecord : t) {
                                if (cyclingRecord.getRowsBean().getId()>0){
                                    collect.add(cyclingRecord);
                                }
                            }
                            if (collect.size() > 0){
                                t.removeAll(collect);
                            }
                            cyclingRecordAdapter.setList(t);
                        }
                        if (result != null) {
                            if (result.getRows() != null) {
                                for (int i = 0; i < result.getRows().size(); i++) {
                                    MotionCyclingNodeResponse.Rows rowsDTO = result.getRows().get(i);
                                    List<MotionInfoEntity> mList = rowsDTO.getMotionList();
                                    String motionDateMonth = rowsDTO.getMotionDate();
                                    if (mList != null && !mList.isEmpty()) {
                                        for (int j = 0; j < mList.size(); j++) {
                                            MotionInfoEntity rowsBean = mList.get(j);
                                            rowsBean.setMotionDateMonth(motionDateMonth);
                                            rowsBean.setSumDistance(rowsDTO.getSumDistance());
                                            rowsBean.setSumTime(rowsDTO.getSumTime());
                                            rowsBean.setSumMotion(rowsDTO.getSumMotion());
                                            // A new month header is added when the list is empty,
                                            // when the last row is local (negative id), when the
                                            // month is null, or when the month differs from the
                                            // last row's month. A page that starts with the month
                                            // the previous page ended on therefore continues under
                                            // the existing header instead of repeating it.
                                            if (cyclingRecordAdapter.getData().size() == 0 || cyclingRecordAdapter.getData().get(cyclingRecordAdapter.getData().size() - 1).getRowsBean().getId() < 0
                                                    || motionDateMonth == null
                                                    || !motionDateMonth.equals(cyclingRecordAdapter.getData().get(cyclingRecordAdapter.getData().size() - 1).getRowsBean().getMotionDateMonth())) {
                                                CyclingRecord cyclingRecord = new CyclingRecord();
                                                cyclingRecord.setHeader(true);
                                                String monthTitle = "";
                                                try {
                                                    if (rowsBean.getMotionDateMonth()!=null){
                                                        // The month string is split into its first four
                                                        // characters as the year and the rest as the month.
                                                        // The Chinese layout puts R.string.ranking_central
                                                        // between them and R.string.month after; other
                                                        // locales use year/month. If substring fails, the
                                                        // title stays empty. If only parseInt fails, the
                                                        // title is kept but year and month stay unset, which
                                                        // matters because updateRecordEvent matches headers
                                                        // by year and month.
                                                        if (AppUtils.isChinese()){
                                                            monthTitle = rowsBean.getMotionDateMonth().substring(0,4)+
                                                                    getString(R.string.ranking_central)+ rowsBean.getMotionDateMonth().substring(4)+getString(R.string.month);
                                                        }else {
                                                            monthTitle = rowsBean.getMotionDateMonth().substring(0,4)+
                                                                    "/"+ rowsBean.getMotionDateMonth().substring(4);
                                                        }
                                                        int year = Integer.parseInt(rowsBean.getMotionDateMonth().substring(0,4));
                                                        int month = Integer.parseInt(rowsBean.getMotionDateMonth().substring(4));
                                                        cyclingRecord.setYear(year);
                                                        cyclingRecord.setMonth(month);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                cyclingRecord.setMonthTitle(monthTitle);
                                                cyclingRecord.setRowsBean(rowsBean);
                                                // Header totals come from the month group. sumC
                                                // holds the value from getSumMotion, which
                                                // updateRecordEvent lowers by 1 per deletion, and
                                                // sumM holds the group's merge count.
                                                cyclingRecord.setSumD(rowsBean.getSumDistance());
                                                cyclingRecord.setSumT(rowsBean.getSumTime());
                                                cyclingRecord.setSumC(rowsBean.getSumMotion());
                                                cyclingRecord.setSumM(rowsDTO.getSumMerge());
                                                cyclingRecordAdapter.addData(cyclingRecord);
                                            }

                                            CyclingRecord detailRecord = new CyclingRecord();
                                            detailRecord.setRecordTypeRes(AppUtils.getMotionTypeIcon(rowsBean.getMotionType()));
                                            if (rowsBean.getMotionName() == null || rowsBean.getMotionName().isEmpty()) {
                                                detailRecord.setRecordTitle(getResString(AppUtils.getMotionTypeName(rowsBean.getMotionType())));
                                            } else {
                                                detailRecord.setRecordTitle(rowsBean.getMotionName());
                                            }

                                            // A timeType of "0" formats the timestamp with
                                            // timeToString and TIME_PATTERN_1. Any other value,
                                            // null included, goes through zeroTimeToString with
                                            // TIME_PATTERN_2.
                                            if ("0".equals(rowsBean.getTimeType())) {
                                                detailRecord.setRecordDate(AppUtils.timeToString(rowsBean.getMotionDate(), Config.TIME_PATTERN_1));
                                            } else {
                                                detailRecord.setRecordDate(AppUtils.zeroTimeToString(rowsBean.getMotionDate(), Config.TIME_PATTERN_2));
                                            }
                                            UnitBean distance = UnitConversionUtil.distanceSetting(rowsBean.getDistance());
                                            detailRecord.setDistance(distance.getValue());
                                            detailRecord.setDistanceUnit(distance.getUnit());
                                            String activeTime = UnitConversionUtil.timeToHMS(rowsBean.getActiveTime());
                                            detailRecord.setActiveTime(activeTime);
                                            // Average speed is divided by 10 before unit
                                            // conversion, so a stored 253 is passed on as 25.3.
                                            UnitBean unitBean = UnitConversionUtil.speedSetting(rowsBean.getAvgSpeed() / 10d);
                                            detailRecord.setSpeed(unitBean.getValue());
                                            detailRecord.setSpeedUnit(unitBean.getUnit());
                                            detailRecord.setRouteImageUrl(rowsBean.getRouteImg());
                                            detailRecord.setHeader(false);
                                            detailRecord.setRowsBean(rowsBean);
                                            cyclingRecordAdapter.addData(detailRecord);
                                        }
                                    }
                                }
                            }
                            if (pageNum == 1) {
                                appBar.setExpanded(true);
                                rvHome.scrollToPosition(0);
                            }
                            // Paging uses the page number the server returns, not the one
                            // requested, to choose the next page. When that page reaches the page
                            // count, load-more reports no more data.
                            if (result.getPageNum() >= result.getPages()) {
                                srHomeRecord.setEnableNoMoreData(true);
                            }else {
                                srHomeRecord.setEnableNoMoreData(false);
                                pageNum = result.getPageNum() + 1;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        hideLoadingDialog();
                        srHomeRecord.refreshComplete(200);
                        showToast(getResString(msg));
                        // Code 1005 on page 1 clears server rows the same way a success does,
                        // leaving only local rows; other failures keep the list as it was. The
                        // empty layout is set after every failure.
                        if (code  == 1005){
                            if (pageNum == 1) {
                                List<CyclingRecord> t = cyclingRecordAdapter.getData();
                                List<CyclingRecord> collect = new ArrayList<>();
                                for (CyclingRecord cyclingRecord : t) {
                                    if (cyclingRecord.getRowsBean().getId()>0){
                                        collect.add(cyclingRecord);
                                    }
                                }
                                if (collect.size() > 0){
                                    t.removeAll(collect);
                                }
                                cyclingRecordAdapter.setList(t);
                            }
                        }
                        cyclingRecordAdapter.setEmptyView(R.layout.empty_home);
                    }

                    // Sets the empty layout and hides the loading dialog after a completed request
                    // as well.
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        hideLoadingDialog();
                        cyclingRecordAdapter.setEmptyView(R.layout.empty_home);
                    }
                });
    }

    /**
     * Rebuilds the local rows. Every row with a negative id is removed, then each record from
     * DbUtils.getUnloadMotionInfo is inserted at index 0, so the database order ends up reversed
     * at the top of the list: for rows A, B and C, the list starts C, B, A. These rows get no
     * month header, and in this class they are the only rows given a fit number. The final setList
     * hands the same list back to the adapter so it redraws.
     */
    private void addLocalData() {
        List<CyclingRecord> t = cyclingRecordAdapter.getData();
        List<CyclingRecord> collect = new ArrayList<>();
        for (CyclingRecord cyclingRecord : t) {
            if (cyclingRecord.getRowsBean().getId()<0){
                collect.add(cyclingRecord);
            }
        }
        if (collect.size() > 0){
            t.removeAll(collect);
        }

        List<MotionInfoEntity> unLoadMotionInfo = DbUtils.getUnloadMotionInfo(getUserId());
        if (unLoadMotionInfo != null) {
            for (MotionInfoEntity motionInfoEntity : unLoadMotionInfo) {
                CyclingRecord detailRecord = new CyclingRecord();
                detailRecord.setRecordTypeRes(AppUtils.getMotionTypeIcon(motionInfoEntity.getMotionType()));
                if (motionInfoEntity.getMotionName() == null || motionInfoEntity.getMotionName().isEmpty()) {
                    detailRecord.setRecordTitle(getResString(AppUtils.getMotionTypeName(motionInfoEntity.getMotionType())));
                } else {
                    detailRecord.setRecordTitle(motionInfoEntity.getMotionName());
                }
                if ("0".equals(motionInfoEntity.getTimeType())) {
                    detailRecord.setRecordDate(AppUtils.timeToString(motionInfoEntity.getMotionDate(), Config.TIME_PATTERN_1));
                } else {
                    detailRecord.setRecordDate(AppUtils.zeroTimeToString(motionInfoEntity.getMotionDate(), Config.TIME_PATTERN_2));
                }
                UnitBean distance = UnitConversionUtil.distanceSetting(motionInfoEntity.getDistance());
                detailRecord.setDistance(distance.getValue());
                detailRecord.setDistanceUnit(distance.getUnit());
                String activeTime = UnitConversionUtil.timeToHMS(motionInfoEntity.getActiveTime());
                detailRecord.setActiveTime(activeTime);
                UnitBean s = UnitConversionUtil.speedSetting(motionInfoEntity.getAvgSpeed() / 10d);
                detailRecord.setSpeed(s.getValue());
                detailRecord.setSpeedUnit(s.getUnit());
                detailRecord.setRouteImageUrl(motionInfoEntity.getRouteImg());
                detailRecord.setHeader(false);
                detailRecord.setRowsBean(motionInfoEntity);
                detailRecord.setFitNumber(motionInfoEntity.getFitNumber());
                cyclingRecordAdapter.getData().add(0, detailRecord);
            }
        }
        cyclingRecordAdapter.setList(cyclingRecordAdapter.getData());
    }

    /**
     * Turns a current/total count into a 0–100 percent for the header bar. Progress at or past the
     * total ends the upload view and resets it to 0. Otherwise progress is current*100/total with
     * integer division, and 0 is raised to 1 so showConnected still shows the bar: total 8 with
     * current 3 gives 37, and current 0 gives 1. A zero total with a nonnegative current falls
     * into the first branch. The product current*100 is int arithmetic, so counts above about 21
     * million would overflow. The uploading flag is set here and cleared by the fit upload events.
     */
    private void dataUploaded(int total, int progresss) {
        int progress;
        if (progresss >= total){
            progress = 0;
            deviceModel.setProgress(0);
        }else {
            if (total == 0){
                progress = 0;
            }else {
                progress = progresss *100/total;
            }
            if (progress == 0){
                progress = 1;
            }
            Constant.isFileUploading = true;
            deviceModel.setProgress(progress);
        }
        loadDeviceState();
    }

    /**
     * Binds every view field. It runs from onCreateView, so the fields are null until the view
     * exists.
     */
    private void initView(View view) {
        rlStateBg = (FrameLayout) view.findViewById(R.id.rl_state_bg);
        duv = (DeviceUploadView) view.findViewById(R.id.duv);
        ivProduct = (ImageView) view.findViewById(R.id.iv_product);
        ivAnim = (ImageView) view.findViewById(R.id.iv_anim);
        ivState = (ImageView) view.findViewById(R.id.iv_state);
        appBar = (AppBarLayout) view.findViewById(R.id.app_bar);
        ll = (LinearLayout) view.findViewById(R.id.ll);
        tvKm = (TextView) view.findViewById(R.id.tv_km);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        ivMore = (ImageView) view.findViewById(R.id.iv_more);
        scvWeek = (HomeWeekChartView) view.findViewById(R.id.scv_week);
        srHomeRecord = (ClassicSmoothRefreshLayout) view.findViewById(R.id.sr_homeRecord);
        rvHome = (RecyclerView) view.findViewById(R.id.rvHome);
        vpContent = (ViewPager2) view.findViewById(R.id.vp_content);
        ivDeviceSwitch = (ImageView) view.findViewById(R.id.iv_device_switch);
        viewDevEmpty = (LinearLayout) view.findViewById(R.id.view_dev_empty);
        magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        ivMerge = (ImageView) view.findViewById(R.id.iv_merge);
        viewHead = (RelativeLayout) view.findViewById(R.id.view_head);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        viewDevSwitch = (View) view.findViewById(R.id.view_dev_switch);
        ivProduct1 = (ImageView) view.findViewById(R.id.iv_product_1);
    }

    /**
     * Reformats the unit-dependent text from raw values: each ride row's distance and speed, the
     * week total in tvKm, and the week chart. Header rows are skipped, and the total time text is
     * left as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeUnitEvent(ChangeUnitEvent event) {
        if (cyclingRecordAdapter != null) {
            for (CyclingRecord record : cyclingRecordAdapter.getData()) {
                if (!record.isHeader()) {
                    UnitBean distance = UnitConversionUtil.distanceSetting(record.getRowsBean().getDistance());
                    record.setDistance(distance.getValue());
                    record.setDistanceUnit(distance.getUnit());
                    UnitBean s = UnitConversionUtil.speedSetting(record.getRowsBean().getAvgSpeed() / 10d);
                    record.setSpeed(s.getValue());
                    record.setSpeedUnit(s.getUnit());
                }
            }
            cyclingRecordAdapter.notifyDataSetChanged();
        }
        UnitBean distance = UnitConversionUtil.distanceSetting(sumDistance);
        String distanceStr = distance.getValue()+" "+distance.getUnit();
        tvKm.setText(distanceStr);
        scvWeek.setData(listData);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fileUploadFailEvent(FileUploadFailEvent event) {
        deviceModel.setProgress(0);
        loadDeviceState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fitUploadOkEvent(FitUploadOkEvent event) {
        if (event != null) {
            Log.e("MainFragment", "fitUploadOkEvent==" + event.getFitNumber());
            addLocalData();
            pageNum = 1;
            srHomeRecord.autoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void uploadAllFitOkEvent(UploadAllFitOkEvent event) {
        Log.e("MainFragment", "uploadAllFitOkEvent" );
        Constant.isFileUploading = false;
        loadDeviceState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fitUploadEvent(FitUploadEvent event) {
        appBar.setExpanded(true);
        rvHome.scrollToPosition(0);
        addLocalData();
        Constant.isFileUploading = false;
        loadDeviceState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fitUploadFailEvent(FitUploadFailEvent event) {
        addLocalData();
        Constant.isFileUploading = false;
        loadDeviceState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unlockFailEvent(UnlockFailEvent event) {
        if (inputDevicePwDialog != null && inputDevicePwDialog.isShowing()){
            inputDevicePwDialog.showErrorTip();
        }else {
            showLockDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showInputPwDialogEvent(ShowInputPwDialogEvent event) {
        showLockDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dataProgressEvent(DataProgressEvent event) {
        if (event != null) {
            dataUploaded(event.getTotal(), event.getCurrent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devPowerChangeEvent(DevPowerChangeEvent event) {
        if (DeviceController.getInstance().getDeviceStatus() ==0) {
            if (inputDevicePwDialog != null && inputDevicePwDialog.isShowing()) {
                inputDevicePwDialog.dismiss();
            }
        }

        loadDeviceState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        if (DeviceController.getInstance().getDeviceStatus() == 0) {
            deviceModel.setFault("");
            if (inputDevicePwDialog != null && inputDevicePwDialog.isShowing()){
                inputDevicePwDialog.dismiss();
            }
        }

        loadDeviceState();

    }

    /**
     * Builds a new guide overlay on each call. Targets are added in the layout callback, when the
     * views are laid out. Each guide key is checked with needGuide and saved with saveGuide as its
     * highlight is added. The device-switch guide needs at least one device. The fault guide needs
     * all of these: the current page is a bike computer marked connected, the controller status is
     * 2, and the fault text is not empty. The overlay is shown only when at least one guide was
     * added, and each click moves to the next.
     */
    private void showGuideView() {
        mHightLight = new HighLight(context)
                .autoRemove(false)
                .intercept(true)
                .enableNext()
                .setClickCallback(() -> mHightLight.next())
                .setOnLayoutCallback(() -> {
                    int guideCount = 0;
                    if (DbUtils.needGuide(Constant.comm_user_id, 11)) {
                        DbUtils.saveGuide(Constant.comm_user_id, 11);
                        mHightLight.addHighLight(ivMore, R.layout.guide_static,
                                new OnBottomPosCallback(dipToPx(2f)),
                                new OvalLightShape(dipToPx(32f), dipToPx(32f)));
                        guideCount ++;
                    }

                    if (DbUtils.needGuide(Constant.comm_user_id, 18)) {
                        DbUtils.saveGuide(Constant.comm_user_id, 18);
                        mHightLight.addHighLight(ivMerge, R.layout.guide_merge,
                                new OnBottomPosCallback(dipToPx(2f)),
                                new OvalLightShape(dipToPx(32f), dipToPx(32f)));
                        guideCount ++;
                    }

                    if (macList.size() > 0) {

                        if (DbUtils.needGuide(Constant.comm_user_id, 13)) {
                            DbUtils.saveGuide(Constant.comm_user_id, 13);
                            mHightLight.addHighLight(ivDeviceSwitch,
                                    R.layout.guide_device_manage,
                                    new OnBottomPosCallback(dipToPx(10f)),
                                    new OvalLightShape(dipToPx(30f), dipToPx(30f)));
                            guideCount ++;
                        }

                        String mac = macList.get(vpContent.getCurrentItem());
                        int devType = devTypeList.get(vpContent.getCurrentItem());
                        if (devType == 0){
                            DeviceInformationEntity deviceInformationEntity = DbUtils.queryDeviceInfoUnique(getUserId(), mac);
                            if (deviceInformationEntity != null && deviceInformationEntity.getIsConnectDev() &&
                                    DeviceController.getInstance().getDeviceStatus() == 2) {

                                if (!TextUtils.isEmpty(deviceModel.fault)) {

                                    if (DbUtils.needGuide(Constant.comm_user_id, 14)){
                                        DbUtils.saveGuide(Constant.comm_user_id, 14);
                                        // The cast holds because updateDev puts a
                                        // DevSwitchFragment at every devType 0 position.
                                        DevSwitchFragment fragment = (DevSwitchFragment) fragmentList.get(vpContent.getCurrentItem());
                                        mHightLight.addHighLight(fragment.getLlFault(),
                                                R.layout.guide_fault,
                                                new OnBottomPosCallback(dipToPx(10f)),
                                                new OvalLightShape(dipToPx(30f), dipToPx(30f)));
                                        guideCount ++;
                                    }
                                }
                            }
                        }
                    }

                    if (guideCount > 0){
                        mHightLight.show();
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unlockSuccessEvent(UnlockSuccessEvent event) {
        if (inputDevicePwDialog != null && inputDevicePwDialog.isShowing()){
            inputDevicePwDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRecordEvent(UpdateRecordEvent event) {
        if (event != null) {
            if (event.isDel()){
                addLocalData();
            }
            if (event.isDel()) {
                // Rows are collected first and removed after the loop, because removing from the
                // adapter's data while iterating it would break the for-each.
                List<CyclingRecord> mList = new ArrayList<>();
                if (event.isMerge()){
                    logMsg("删除合并数据");
                    for (CyclingRecord record : cyclingRecordAdapter.getData()) {
                        if (record.getRowsBean().getId() == event.getMotionId()) {
                            mList.add(record);
                        }
                    }
                }else {
                    for (CyclingRecord record : cyclingRecordAdapter.getData()) {
                        if (record.isHeader()) {
                            if (record.getYear() == event.getYear() && record.getMonth() == event.getMonth()) {
                                if (record.getSumC() - 1 <= 0 && record.getSumM() <= 0) {
                                    mList.add(record);
                                }
                                if (record.getSumC() - 1 <= 0) {
                                    record.setSumC(0);
                                } else {
                                    record.setSumC(record.getSumC() - 1);
                                }
                                record.setSumD((int) (record.getSumD() - event.getDistance()));
                                record.setSumT(record.getSumT() - event.getTime());
                            }
                        } else {
                            if (record.getRowsBean().getId() == event.getMotionId()) {
                                logMsg("删除ID=="+record.getRowsBean().getId());
                                mList.add(record);
                            }
                        }
                    }
                }
                for (CyclingRecord item : mList) {
                    cyclingRecordAdapter.remove(item);
                }
            } else {
                // Any record change other than a deletion reloads page 1 and the week totals.
                pageNum = 1;
                listCyclingInfo();
                getCurrentWeekDate(startDate, endDate);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mergeOkEvent(MergeOkEvent event) {
        pageNum = 1;
        listCyclingInfo();
        getCurrentWeekDate(startDate, endDate);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceOpChangeEvent(DeviceOpChangeEvent event) {
        if (event != null) {
            if (event.getType() == 0) {
                updateDev(event.getMac());
            } else if (event.getType() == 1) {
                updateDev(event.getMac());
            }else {
                if (macList.size() > 0){
                    String mac = event.getMac();
                    int selectPosition = 0;
                    for (int i = 0; i < macList.size(); i++) {
                        if (mac != null && mac.equals(macList.get(i))){
                            selectPosition = i;
                            break;
                        }
                    }
                    vpContent.setCurrentItem(selectPosition);
                    vpContent.setOffscreenPageLimit(fragmentList.size());
                    loadDeviceState();
                    List<LedSensorEntity> ledSensorEntities = DbUtils.queryLedDevByUserId(getUserId());
                    if (ledSensorEntities != null && ledSensorEntities.size() > 0){
                        for (LedSensorEntity ledSensorEntity : ledSensorEntities) {
                            if (ledSensorEntity.getIsConnectDev()){
                                LedController.connectDev(ledSensorEntity.getMacAddress(), ledSensorEntity.getProductNo());
                            }else {
                                LedController.delDev(ledSensorEntity.getMacAddress());
                            }
                        }
                    }
                }
            }
        }
        loadDeviceState();
    }

    /**
     * Rebuilds the device pages from the database. Bike computers come first with type 0, then LED
     * sensors with type 1. For bike computers A and B and sensor C the lists are [A, B, C] and [0,
     * 0, 1], and mac C selects position 2; a null or unknown mac selects 0. The first bike
     * computer becomes the controller's current device, and each LED sensor is connected or
     * dropped by its connected flag. Each call creates new fragment instances and a new adapter.
     */
    private void updateDev(String mac){
        fragmentList.clear();
        macList.clear();
        devTypeList.clear();
        List<DeviceInformationEntity> deviceInformationEntities = DbUtils.deviceInfoList(getUserId());
        List<LedSensorEntity> ledSensorEntities = DbUtils.queryLedDevByUserId(getUserId());
        if (deviceInformationEntities != null && deviceInformationEntities.size() > 0){
            DeviceController.getInstance().setCurrentDevice(deviceInformationEntities.get(0));
            for (int i = 0; i < deviceInformationEntities.size(); i++) {
                DeviceInformationEntity devInfo = deviceInformationEntities.get(i);
                DevSwitchFragment devSwitchFragment = new DevSwitchFragment();
                devSwitchFragment.setMac(devInfo.getMacAddress());
                fragmentList.add(devSwitchFragment);
                macList.add(devInfo.getMacAddress());
                devTypeList.add(0);
            }
        }
        if (ledSensorEntities != null && ledSensorEntities.size() > 0){
            for (int i = 0; i < ledSensorEntities.size(); i++) {
                LedSensorEntity ledSensorEntity = ledSensorEntities.get(i);
                LedSensorSwitchFragment ledSensorSwitchFragment = new LedSensorSwitchFragment();
                ledSensorSwitchFragment.setMac(ledSensorEntity.getMacAddress());
                ledSensorSwitchFragment.setProductNo(ledSensorEntity.getProductNo());
                fragmentList.add(ledSensorSwitchFragment);
                macList.add(ledSensorEntity.getMacAddress());
                devTypeList.add(1);
                if (ledSensorEntity.getIsConnectDev()) {
                    LedController.connectDev(ledSensorEntity.getMacAddress(), ledSensorEntity.getProductNo());
                } else {
                    LedController.delDev(ledSensorEntity.getMacAddress());
                }
            }
        }

        // With no devices, the empty-device view shows, and the switch icon, its touch area and
        // the page dots are hidden. The dots show only for two or more devices.
        if (macList.size() == 0){
            viewDevEmpty.setVisibility(View.VISIBLE);
            ivDeviceSwitch.setVisibility(View.INVISIBLE);
            viewDevSwitch.setVisibility(View.INVISIBLE);
            magicIndicator.setVisibility(View.INVISIBLE);
        }else {
            viewDevEmpty.setVisibility(View.INVISIBLE);
            ivDeviceSwitch.setVisibility(View.VISIBLE);
            viewDevSwitch.setVisibility(View.VISIBLE);
            if (macList.size() > 1){
                magicIndicator.setVisibility(View.VISIBLE);
            }else {
                magicIndicator.setVisibility(View.INVISIBLE);
            }
            MyCircleNavigator circleNavigator = new MyCircleNavigator(context);
            circleNavigator.setCircleCount(fragmentList.size());
            circleNavigator.setCircleColor(getResColor(R.color.color_d3));
            magicIndicator.setNavigator(circleNavigator);
            // Keeps the page dots in step with swipes and redraws the header for the newly
            // selected page. A callback is registered on every call that finds at least one
            // device.
            vpContent.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback(){
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    magicIndicator.onPageScrolled(position,positionOffset,positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    magicIndicator.onPageSelected(position);

                    loadDeviceState();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    magicIndicator.onPageScrollStateChanged(state);
                }
            });

        }

        devSwitchPagerAdapter = new DevSwitchPagerAdapter(this, fragmentList);
        vpContent.setAdapter(devSwitchPagerAdapter);

        if (fragmentList.size() > 0){
            int selectPosition = 0;

            for (int i = 0; i < macList.size(); i++) {
                if (mac != null && mac.equals(macList.get(i))){
                    selectPosition = i;
                    break;
                }
            }

            vpContent.setCurrentItem(selectPosition);
            // Sets the offscreen limit to the page count, so every device page stays alive while
            // swiping.
            vpContent.setOffscreenPageLimit(fragmentList.size());
            loadDeviceState();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bleStatusChaneEvent(BleStatusChaneEvent event) {

        // Acts only when Bluetooth is on after the change, calling DbUtils.initLedState for this
        // user.
        if (BleUtils.isBlueEnable()){
            DbUtils.initLedState(getUserId());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLedEvent(UpdateLedEvent event) {
        loadDeviceState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void faultEvent(FaultReportEvent event) {
        if (DeviceController.getInstance().getCurrentDevice() == null){
            return;
        }
        if (event != null) {
            deviceModel.setFault(event.getContent());
        }

        loadDeviceState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        DeviceController.getInstance().onDestroy();
        if (srHomeRecord != null) {
            srHomeRecord.refreshComplete();
        }
        if (mHightLight != null){
            mHightLight.remove();
        }
        LedController.clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
