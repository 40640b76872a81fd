/*
 * Drives the home screen: a device status panel, a seven-day distance chart with weekly totals,
 * and a paged list of activity records that mixes unsent local records with records fetched from
 * the server. Setup runs once in onFragmentFirstVisible, after onCreateView has bound the views
 * through initView; it picks a current device, builds the week buckets, wires the adapter and
 * pull-to-refresh, then starts the first week and list requests. Device state is gathered into the
 * shared deviceModel by loadDeviceState, dataUploaded and the event handlers, which then push it
 * to homeDevice and loadDevice. EventBus handlers, registered during setup and removed in
 * onDestroyView, reload the list, reformat units or redraw the device panel, and local and server
 * records share cyclingRecordList, told apart by the sign of their ids.
 */
package com.belrerio.mema.ui.home;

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
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;
import com.google.android.material.appbar.AppBarLayout;
import com.belrerio.mema.DetailsHomeActivity;
import com.belrerio.mema.MergeRecordActivity;
import com.belrerio.mema.MyApplication;
import com.belrerio.mema.R;
import com.belrerio.mema.SelectDeviceTypeActivity;
import com.belrerio.mema.StatisticsActivity;
import com.belrerio.mema.adapter.CyclingRecordAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.CyclingRecord;
import com.belrerio.mema.bean.DeviceModel;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.customview.DeviceUploadView;
import com.belrerio.mema.customview.HomeDeviceView;
import com.belrerio.mema.customview.HomeWeekChartView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.dialog.InputDevicePwDialog;
import com.belrerio.mema.eventbus.ChangeUnitEvent;
import com.belrerio.mema.eventbus.DataProgressEvent;
import com.belrerio.mema.eventbus.DevPowerChangeEvent;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.FaultRepairEvent;
import com.belrerio.mema.eventbus.FaultReportEvent;
import com.belrerio.mema.eventbus.FileUploadFailEvent;
import com.belrerio.mema.eventbus.FitUploadEvent;
import com.belrerio.mema.eventbus.FitUploadFailEvent;
import com.belrerio.mema.eventbus.FitUploadOkEvent;
import com.belrerio.mema.eventbus.MaintainTipEvent;
import com.belrerio.mema.eventbus.MergeOkEvent;
import com.belrerio.mema.eventbus.ShowInputPwDialogEvent;
import com.belrerio.mema.eventbus.UnlockFailEvent;
import com.belrerio.mema.eventbus.UnlockSuccessEvent;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.shape.OvalLightShape;

public class HomeFragment extends BaseFragment {

    private static final String TAG = "HomeFragment";
    /**
     * First and last day of the current Sunday-to-Saturday week, formatted with
     * Config.DEFAULT_PATTERN; empty until onFragmentFirstVisible fills them, then reused by every
     * later week request.
     */
    private String startDate = "";
    private String endDate = "";

    private FrameLayout rlStateBg;
    private DeviceUploadView duv;
    private ImageView ivProduct;
    private ImageView ivAnim;
    private ImageView ivState;
    private CyclingRecordAdapter cyclingRecordAdapter;
    /**
     * Everything the adapter shows: unsent local records with negative ids at the top, followed by
     * server rows and month headers. It is created in onFragmentFirstVisible, so handlers that
     * touch it rely on setup having run.
     */
    private List<CyclingRecord> cyclingRecordList;
    /**
     * 125dp in pixels; collapsing the app bar at least this far makes the compact status button
     * partly visible.
     */
    private int px125;
    private AppBarLayout appBar;
    private LinearLayout ll;
    /**
     * One mutable model shared by all device updates; each handler changes some fields and rebinds
     * the whole model, so values set by one event survive later ones.
     */
    private final DeviceModel deviceModel = new DeviceModel();
    private final Handler handler = new Handler();
    private InputDevicePwDialog inputDevicePwDialog;
    private HomeDeviceView homeDevice;
    private TextView tvKm;
    private TextView tvTime;
    private ImageView ivMore;
    private HomeWeekChartView scvWeek;
    /**
     * Raw weekly distance from the last week response, kept so a unit change can reformat it
     * without another request.
     */
    private int sumDistance;
    /**
     * Seven buckets, Sunday first, keyed by a yyyyMMdd integer; the objects are reused and only
     * their distances are rewritten.
     */
    private List<CurrentWeekResponse.SumListData> listData;
    private ClassicSmoothRefreshLayout srHomeRecord;
    private RecyclerView rvHome;
    /**
     * Next server page to request; reset to 1 for a refresh and advanced from the response's own
     * page number, not by local counting.
     */
    private int pageNum = 1;
    /**
     * Server rows and headers from page 1 up to the last loaded page; each success appends this
     * whole list to cyclingRecordList again, so pages accumulate here rather than in the adapter
     * list.
     */
    private List<CyclingRecord> onlineCycleList = new ArrayList<>();
    private HighLight mHightLight;
    private CoordinatorLayout viewZhe;
    /**
     * Rotation for the connecting indicator, built once on first use in showConnected and
     * afterwards only cancelled or restarted.
     */
    private Animation anim;
    /**
     * Counts showLockDialog calls since the last dismissal; only the first of them builds a
     * dialog.
     */
    private int showCount;
    private TextView tvTest;
    private ImageView ivMerge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_home, container, false);
        // initView must run before setup or any event handler, since they all use the views it
        // binds.
        initView(inflate);
        return inflate;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        Constant.isBleEnable = BleManager.getInstance().isBlueEnable();

        cyclingRecordList = new ArrayList<>();
        px125 = dipToPx(125);

        // If no device is current yet, this user's first stored device becomes current; a null or
        // empty list leaves it null.
        if (DeviceController.getInstance().getCurrentDevice() == null) {
            List<DeviceInformationEntity> deviceInformationEntityList = DbUtils.deviceInfoList(getUserId());
            if (deviceInformationEntityList == null || deviceInformationEntityList.size() == 0) {
                DeviceController.getInstance().setCurrentDevice(null);
            } else {
                DeviceController.getInstance().setCurrentDevice(deviceInformationEntityList.get(0));
            }
        }

        // Draws the device panel for the device just chosen, before the list and chart are wired.
        loadDeviceState();

        rvHome.setLayoutManager(new LinearLayoutManager(context));

        Calendar cal = Calendar.getInstance();

        // With Sunday as first day, getFirstDayOfWeek returns Calendar.SUNDAY (1), so setting
        // DAY_OF_WEEK to 1 through 7 walks Sunday to Saturday of the week that contains today.
        cal.setFirstDayOfWeek(Calendar.SUNDAY);

        int firstDayOfWeek = cal.getFirstDayOfWeek();

        listData = new ArrayList<>();

        DateFormat format = new SimpleDateFormat(Config.DEFAULT_PATTERN, Locale.getDefault());
        for (int i = 0; i < 7; i++) {
            cal.set(Calendar.DAY_OF_WEEK, firstDayOfWeek + i);
            CurrentWeekResponse.SumListData sumListData = new CurrentWeekResponse.SumListData();
            sumListData.setDistance(0);
            Date date = cal.getTime();
            // Each day becomes an eight-digit int, year then month then day, which is how server
            // totals are matched to buckets in getCurrentWeekDate.
            String dt = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date);
            sumListData.setMotionDate(Integer.parseInt(dt));

            // Only the first and last days are kept, as the range for the week request.
            if (i == 0)
                startDate = format.format(date);
            if (i == 6)
                endDate = format.format(date);

            listData.add(sumListData);
        }

        // The chart starts with seven zero bars until the server answers.
        scvWeek.setData(listData);

        cyclingRecordAdapter = new CyclingRecordAdapter(context);
        cyclingRecordAdapter.setOnItemClickListener((adapter, view, position) -> {

            // Month header rows have no detail to open, so clicks on them are ignored.
            if (cyclingRecordAdapter.getItem(position).isHeader()) {
                return;
            }

            if (isFastClick()) {
                return;
            }

            // Local and server records open the detail screen with the same extras; isMerge is
            // true only when mergeData is exactly 1.
            MotionInfoEntity rowsBean = cyclingRecordAdapter.getItem(position).getRowsBean();
            Intent intent = new Intent(context, DetailsHomeActivity.class);
            intent.putExtra("motionId", rowsBean.getId());
            intent.putExtra("title", rowsBean.getMotionName());
            intent.putExtra("type", rowsBean.getMotionType());
            intent.putExtra("isCompetition", rowsBean.getIsCompetition());
            intent.putExtra("fitUrl", rowsBean.getFitUrl());
            intent.putExtra("routeImageUrl", rowsBean.getRouteImg());
            intent.putExtra("isMerge", rowsBean.getMergeData() == 1);
            intent.putExtra("server_date", cyclingRecordAdapter.getItem(position).getRecordDate());
            startActivity(intent);
        });
        rvHome.setAdapter(cyclingRecordAdapter);

        // Keeps 20 off-screen rows bound, so scrolling back over them does not rebind.
        rvHome.setItemViewCacheSize(20);
        RecyclerViewUtils.ScrollSuspend(context, rvHome);
        closeDefaultAnimator(rvHome);

        ivMore.setOnClickListener(v -> {
            if (isFastClick()) {
                return;
            }
            context.startActivity(new Intent(context, StatisticsActivity.class));
        });

        ivMerge.setOnClickListener(v -> {
            if (isFastClick()) {
                return;
            }
            context.startActivity(new Intent(context, MergeRecordActivity.class));
        });

        rlStateBg.setOnClickListener(v -> {
            if (isFastClick()) {
                return;
            }

            // The compact status button opens the current device's settings when a product number
            // is known, otherwise the device-type picker to add a device.
            if (!TextUtils.isEmpty(deviceModel.getProductNo())) {
                IntentUtils.intoDeviceSetting(context, 0, deviceModel.getProductNo(), deviceModel.getMac());
            } else {
                startActivity(new Intent(context, SelectDeviceTypeActivity.class));
            }
        });

        srHomeRecord.setDisableLoadMore(false);
        srHomeRecord.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // Pull-to-refresh restarts paging at page 1 and also reloads the weekly chart.
                pageNum = 1;
                listCyclingInfo();
                getCurrentWeekDate(startDate, endDate);
            }

            @Override
            public void onLoadingMore() {
                // Load-more asks for the page stored in pageNum by the last successful response.
                listCyclingInfo();
            }
        });
        srHomeRecord.setDisableLoadMoreWhenContentNotFull(true);

        // The first week request uses the range computed above.
        getCurrentWeekDate(startDate, endDate);

        // Local records go in first so the server response appends after them; addLocalData needs
        // the adapter created above.
        addLocalData();
        listCyclingInfo();

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the app bar is fully expanded and grows negative as it
                // collapses: at 0 the button is hidden and disabled, at the full scroll range it
                // is opaque, and from 125dp up to that point it shows at 0.3 alpha. Offsets
                // between 0 and 125dp match no branch and keep the previous alpha and enabled
                // state.
                if (verticalOffset == 0) {
                    rlStateBg.setAlpha(0f);
                    rlStateBg.setEnabled(false);
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    rlStateBg.setAlpha(1f);
                    rlStateBg.setEnabled(true);
                } else if (Math.abs(verticalOffset) >= px125) {
                    rlStateBg.setAlpha(0.3f);
                    rlStateBg.setEnabled(true);
                }
            }
        });

        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        // Device controller start-up and the WorkUtils jobs are started last, once the list, chart
        // and subscriptions exist.
        DeviceController.getInstance().init();
        changeDevice();
        WorkUtils.updateDbWork();
        WorkUtils.syncRecord();
        WorkUtils.uploadNewsWork();
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // The guide is rebuilt on every change to visible; showGuideView itself skips steps
        // already recorded as seen.
        if (isVisible) {
            showGuideView();
        }
    }


    private void showLockDialog() {
        // The counter is bumped before any check, so every call after the first returns here until
        // the dismiss listener below sets it back to 0.
        showCount++;
        if (showCount > 1) {
            return;
        }

        if (inputDevicePwDialog != null && inputDevicePwDialog.isShowing()) {
            return;
        }

        // The dialog is attached to the activity MyApplication reports as current, not taken from
        // this fragment.
        inputDevicePwDialog = new InputDevicePwDialog(MyApplication.getInstance().getCurrentActivity());
        inputDevicePwDialog.getTvConfirm().setOnClickListener(v -> {
            String s = inputDevicePwDialog.getViewVerifyCode().getEditContent();
            // Codes shorter than four characters, or empty, are refused with a toast; anything
            // longer goes to DeviceController.unLock.
            if (!TextUtils.isEmpty(s) && s.length() >= 4) {
                DeviceController.getInstance().unLock(s);
            } else {
                showToast(getString(R.string.init_pw_length_error));
            }
        });
        inputDevicePwDialog.setOnDismissListener(dialog -> {
            showCount = 0;
        });
        inputDevicePwDialog.show();
    }

    private void loadDeviceState() {
        // Without a current device only the product number is cleared here; update and device
        // status keep their earlier values in the model.
        deviceModel.setBleStatus(BleUtils.isBlueEnable());

        if (DeviceController.getInstance().getCurrentDevice() == null) {
            deviceModel.setProductNo(null);
        } else {
            logMsg("getDeviceUpdateState==" + DeviceController.getInstance().getDeviceUpdateState());
            deviceModel.setProductNo(DeviceController.getInstance().getCurrentDevice().getProductNo());
            deviceModel.setUpdateStatus(DeviceController.getInstance().getDeviceUpdateState());
            deviceModel.setDeviceStatus(DeviceController.getInstance().getDeviceStatus());
        }

        // Battery level comes from the shared device view model in both branches.
        deviceModel.setPower(deviceViewModel.getCurrentPower());
        homeDevice.bindData(deviceModel);
        loadDevice(deviceModel, ivProduct, ivState, duv);
    }

    /**
     * Draws the product image and status dot; a null model and a null product number both reset to
     * the add-device image with no spinner, dot or progress.
     */
    private void loadDevice(DeviceModel model, ImageView ivProduct, ImageView ivState, DeviceUploadView duv) {
        if (model != null) {
            if (model.getProductNo() != null) {
                // The product number must parse as an int that is a key of
                // Constant.deviceInfoSparseArray, whose entry supplies the connected product
                // image.
                ivProduct.setImageDrawable(getResDrawable(Constant.deviceInfoSparseArray.get(Integer.parseInt(model.getProductNo())).getDevOnRes()));
                showConnected(model.getProductNo(), model.isBleStatus(), model.getDeviceStatus(), model.getProgress(), model.getUpdateStatus(), ivState, duv);
            } else {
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
        } else {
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
     * The blocks run in order and later ones override earlier ones: device status sets the base
     * look, then an update status of 2, an empty product number, Bluetooth off and finally no
     * current device each force their own state. For example, status 2 with no progress and
     * Bluetooth off first shows the main-color dot, then ends with the red dot.
     */
    private void showConnected(String productNo, boolean isBleStatus, int deviceStatus, int progress, int updateStatus, ImageView ivState, DeviceUploadView duv) {
        if (anim == null) {
            // One full turn, from 90 to 450 degrees around the parent's center, every two seconds,
            // repeating without end and speeding up within each turn; fillAfter keeps the last
            // frame.
            anim = new RotateAnimation(90, 450, Animation.RELATIVE_TO_PARENT, 0.5f
                    , Animation.RELATIVE_TO_PARENT, 0.5f);
            anim.setFillAfter(true);
            anim.setRepeatCount(-1);
            anim.setDuration(2000L);
            anim.setInterpolator(new AccelerateInterpolator());
        }

        // For status 2 or 3 the spinner stops; a non-zero upload progress replaces the dot with
        // the progress ring, otherwise the main-color dot shows.
        if (deviceStatus == 2 || deviceStatus == 3) {
            if (anim != null) {
                anim.cancel();
            }
            ivAnim.clearAnimation();
            ivAnim.setVisibility(View.GONE);
            ivState.setImageResource(R.drawable.shape_circle_main);
            if (progress != 0) {
                ivState.setVisibility(View.GONE);
                duv.setProgress(progress);
            } else {
                duv.setProgress(0);
                ivState.setVisibility(View.VISIBLE);
            }
        } else {
            // For any other status, a device flagged as long unconnected gets a gray dot;
            // otherwise the spinner runs with the dot hidden.
            if (DeviceController.getInstance().isIsLongNotConnect()) {
                if (anim != null) {
                    anim.cancel();
                }
                ivAnim.clearAnimation();
                ivAnim.setVisibility(View.GONE);
                ivState.setImageResource(R.drawable.shape_circle_gray);
                duv.setProgress(0);
                ivState.setVisibility(View.VISIBLE);
            } else {
                ivState.setVisibility(View.GONE);
                ivAnim.setVisibility(View.VISIBLE);
                ivAnim.startAnimation(anim);
                ivState.setImageResource(R.drawable.shape_circle_red);
                duv.setProgress(0);
            }
        }

        // Update status 2 ends with a blue dot and no spinner or progress, whatever the device
        // status was, unless a later block overrides it.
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

        if (!isBleStatus) {
            ivState.setVisibility(View.VISIBLE);
            ivAnim.setVisibility(View.GONE);
            if (anim != null) {
                anim.cancel();
            }
            ivAnim.clearAnimation();
            ivState.setImageResource(R.drawable.shape_circle_red);
            duv.setProgress(0);
        }

        // Without a current device only the dot is hidden; the product image set by the caller
        // stays.
        if (DeviceController.getInstance().getCurrentDevice() == null) {
            if (anim != null) {
                anim.cancel();
            }
            ivAnim.clearAnimation();
            ivState.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the totals for startDate to endDate in the device's time zone and writes them into
     * the seven existing buckets and the two summary texts.
     */
    private void getCurrentWeekDate(String startDate, String endDate) {

        MotionRequest request = new MotionRequest();
        request.setDataType(3);
        request.setSession(getSession());
        request.setStartDate(startDate);
        request.setEndDate(endDate);
        request.setTimeZone(DateUtils.getCurrentTimeZone());

        RetrofitUtils.getApiUrl()
                .queryWeekTotalData(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<CurrentWeekResponse>() {
                    @Override
                    public void onSuccess(CurrentWeekResponse response) {
                        if (response != null) {
                            List<CurrentWeekResponse.SumListData> sumListData = response.getSumListData();

                            // Every bucket is zeroed first so days missing from the response show
                            // 0 instead of an older value.
                            for (CurrentWeekResponse.SumListData l : listData) {
                                l.setDistance(0);
                            }

                            // Each server entry is matched to a bucket by its yyyyMMdd int;
                            // entries outside the week match nothing and are dropped, and if two
                            // entries share a day the later one wins.
                            for (int i = 0; i < sumListData.size(); i++) {
                                int motionDate = sumListData.get(i).getMotionDate();
                                int distance = sumListData.get(i).getDistance();

                                for (int j = 0; j < listData.size(); j++) {
                                    if (motionDate == listData.get(j).getMotionDate()) {
                                        listData.get(j).setDistance(distance);
                                    }
                                }
                            }
                            scvWeek.setData(listData);

                            // The raw total is stored for changeUnitEvent, then formatted through
                            // distanceSetting into a value and a unit label.
                            sumDistance = response.getCyclingSumData().getSumDistance();

                            UnitBean unitBean = UnitConversionUtil.distanceSetting(sumDistance);
                            tvKm.setText(unitBean.getValue() + " " + unitBean.getUnit());

                            tvTime.setText(UnitConversionUtil.timeToHM(response.getCyclingSumData().getSumTime()) + " " + getResString(R.string.total_time));
                        }
                    }

                    @Override
                    public void onFailure(int code, int errorMsgId) {
                        showToast(getResString(errorMsgId));
                    }
                });
    }

    /**
     * Fetches one page of ten non-competition records, grouped by month on the server, and
     * rebuilds the server part of the list from all pages loaded so far.
     */
    private void listCyclingInfo() {
        MotionInfoRequest request = new MotionInfoRequest();
        request.setSession(getSession());
        request.setPageNum(pageNum);
        // The requested page is captured because pageNum may change before the response arrives,
        // for example when a refresh starts meanwhile.
        final int requestPageNum = pageNum;
        request.setPageSize(10);
        request.setIsCompetition("0");

        RetrofitUtils.getApiUrl()
                .queryCyclinNodeList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<MotionCyclingNodeResponse>() {
                    @Override
                    public void onSuccess(MotionCyclingNodeResponse response) {
                        hideLoadingDialog();
                        srHomeRecord.refreshComplete(200);

                        // Server rows and headers (ids above 0) are removed first; local records
                        // with negative ids stay, and the whole onlineCycleList is appended after
                        // them below. Headers share their first record's entity, so the same id
                        // test applies to them.
                        List<CyclingRecord> removeList = new ArrayList<>();
                        for (CyclingRecord cr : cyclingRecordList) {
                            if (cr.getRowsBean().getId() > 0) {
                                removeList.add(cr);
                            }
                        }
                        if (removeList.size() > 0) {
                            cyclingRecordList.removeAll(removeList);
                        }

                        // Page 1 starts a new accumulation; later pages add to the rows already in
                        // onlineCycleList.
                        if (requestPageNum == 1) {
                            onlineCycleList.clear();
                        }


                        if (response != null) {
                            if (response.getRows() != null) {
                                List<MotionInfoEntity> tempList = new ArrayList<>();
                                for (int i = 0; i < response.getRows().size(); i++) {
                                    MotionCyclingNodeResponse.Rows rows = response.getRows().get(i);
                                    List<MotionInfoEntity> motionList = rows.getMotionList();
                                    String motionDate = rows.getMotionDate();
                                    // The month totals of each group are copied onto every record
                                    // of that group, so whichever record starts a header can
                                    // supply them.
                                    if (motionList != null && !motionList.isEmpty())
                                        for (int j = 0; j < motionList.size(); j++) {
                                            MotionInfoEntity motionInfoEntity = motionList.get(j);
                                            motionInfoEntity.setMotionDateMonth(motionDate);
                                            motionInfoEntity.setSumDistance(rows.getSumDistance());
                                            motionInfoEntity.setSumTime(rows.getSumTime());
                                            motionInfoEntity.setSumMotion(rows.getSumMotion());
                                        }
                                    if (motionList != null) {
                                        tempList.addAll(motionList);
                                    }
                                }

                                for (int i = 0; i < tempList.size(); i++) {
                                    MotionInfoEntity rowsBean = tempList.get(i);

                                    // a month header is added whenever the month differs from the last added record
                                    boolean newRecord;
                                    // Example: if the last item in onlineCycleList belongs to
                                    // month A and the next record is also month A, no header is
                                    // added; a month B record gets a header first. Across pages
                                    // the comparison is with the last item of the previous page,
                                    // so a month split over two pages keeps one header.
                                    if (onlineCycleList.size() == 0) {
                                        newRecord = true;
                                    } else {
                                        String motionDateMonth = tempList.get(i).getMotionDateMonth();
                                        newRecord = motionDateMonth == null || !motionDateMonth.equals(onlineCycleList.get(onlineCycleList.size() - 1).getRowsBean().getMotionDateMonth());
                                    }


                                    if (newRecord) {
                                        CyclingRecord cyclingRecord = new CyclingRecord();
                                        cyclingRecord.setHeader(true);
                                        String year = "";
                                        try {
                                            if (rowsBean.getMotionDateMonth() != null) {
                                                if (AppUtils.isChinese()) {
                                                    // The month string is split after its fourth
                                                    // character into year and month; the Chinese locale
                                                    // joins them with localized words, other locales
                                                    // with a slash. A string shorter than four
                                                    // characters throws, is caught, and leaves an empty
                                                    // title.
                                                    year = rowsBean.getMotionDateMonth().substring(0, 4) + getString(R.string.ranking_central) +  rowsBean.getMotionDateMonth().substring(4) + getString(R.string.month);
                                                } else {
                                                    year = rowsBean.getMotionDateMonth().substring(0, 4) + "/" + rowsBean.getMotionDateMonth().substring(4) ;
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        cyclingRecord.setSumD(rowsBean.getSumDistance());
                                        cyclingRecord.setSumT(rowsBean.getSumTime());
                                        cyclingRecord.setMonthTitle(year);
                                        cyclingRecord.setSumC(rowsBean.getSumMotion());
                                        cyclingRecord.setRowsBean(rowsBean);
                                        onlineCycleList.add(cyclingRecord);
                                    }

                                    CyclingRecord cyclingRecord = new CyclingRecord();
                                    // The title falls back to the localized type name when the
                                    // record has no name.
                                    cyclingRecord.setRecordTypeRes(AppUtils.getMotionTypeIcon(rowsBean.getMotionType()));
                                    if (rowsBean.getMotionName() != null && !rowsBean.getMotionName().isEmpty()) {
                                        cyclingRecord.setRecordTitle(rowsBean.getMotionName());
                                    } else {
                                        cyclingRecord.setRecordTitle(getResString(AppUtils.getMotionTypeName(rowsBean.getMotionType())));
                                    }
                                    // timeType "0" formats through timeToString with
                                    // TIME_PATTERN_1; any other value, null included, uses
                                    // zeroTimeToString with TIME_PATTERN_2.
                                    if ("0".equals(rowsBean.getTimeType())) {
                                        cyclingRecord.setRecordDate(AppUtils.timeToString(rowsBean.getMotionDate(), Config.TIME_PATTERN_1));
                                    } else {
                                        cyclingRecord.setRecordDate(AppUtils.zeroTimeToString(rowsBean.getMotionDate(), Config.TIME_PATTERN_2));
                                    }
                                    UnitBean unitBean = UnitConversionUtil.distanceSetting(rowsBean.getDistance());
                                    cyclingRecord.setDistance(unitBean.getValue());
                                    cyclingRecord.setDistanceUnit(unitBean.getUnit());
                                    cyclingRecord.setActiveTime(UnitConversionUtil.timeToHMS(rowsBean.getActiveTime()));
                                    // Average speed is divided by ten before conversion, so a
                                    // stored 253 is converted as 25.3.
                                    UnitBean speedUnit = UnitConversionUtil.speedSetting(rowsBean.getAvgSpeed() / 10.0);
                                    cyclingRecord.setSpeed(speedUnit.getValue());
                                    cyclingRecord.setSpeedUnit(speedUnit.getUnit());
                                    cyclingRecord.setRouteImageUrl(rowsBean.getRouteImg());
                                    cyclingRecord.setHeader(false);
                                    cyclingRecord.setRowsBean(rowsBean);
                                    onlineCycleList.add(cyclingRecord);
                                }


                                cyclingRecordList.addAll(onlineCycleList);

                                cyclingRecordAdapter.setList(cyclingRecordList);

                            }

                            // Only first-page responses expand the app bar and jump to the top;
                            // pageNum has not yet been advanced at this point.
                            if (pageNum == 1) {
                                appBar.setExpanded(true);
                                rvHome.scrollToPosition(0);
                            }

                            // With no rows the header block loses its scroll flag and stays fixed;
                            // with rows it scrolls away with the list.
                            if (cyclingRecordAdapter.getData().size() == 0) {
                                AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) ll.getLayoutParams();
                                layoutParams.setScrollFlags(0);
                                ll.setLayoutParams(layoutParams);
                            } else {
                                AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) ll.getLayoutParams();
                                layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
                                ll.setLayoutParams(layoutParams);
                            }

                            // On the last page load-more is switched off; otherwise the next
                            // request asks for the page after the one returned.
                            if (response.getPageNum() >= response.getPages()) {
                                srHomeRecord.setEnableNoMoreData(true);
                            } else {
                                srHomeRecord.setEnableNoMoreData(false);
                                pageNum = response.getPageNum() + 1;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int errorMsgId) {
                        hideLoadingDialog();
                        srHomeRecord.refreshComplete(200);
                        showToast(getResString(errorMsgId));
                        // For error code 1005 on the first page, server rows are cleared and only
                        // local records remain; other codes leave the list as it was.
                        if (code == 1005) {
                            if (pageNum == 1) {
                                List<CyclingRecord> removeList = new ArrayList<>();
                                for (CyclingRecord cr : cyclingRecordList) {
                                    if (cr.getRowsBean().getId() > 0) {
                                        removeList.add(cr);
                                    }
                                }
                                if (removeList.size() > 0) {
                                    cyclingRecordList.removeAll(removeList);
                                }

                                cyclingRecordAdapter.setList(cyclingRecordList);
                            }
                        }

                        if (cyclingRecordAdapter.getData().size() == 0) {
                            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) ll.getLayoutParams();
                            layoutParams.setScrollFlags(0);
                            ll.setLayoutParams(layoutParams);
                            cyclingRecordAdapter.setEmptyView(R.layout.empty_home);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        hideLoadingDialog();

                        if (cyclingRecordAdapter.getData().size() == 0) {
                            cyclingRecordAdapter.setEmptyView(R.layout.empty_home);
                        }
                    }
                });
    }

    /**
     * Rebuilds only the local part of the list from the database and pushes the whole list to the
     * adapter; server rows keep their place.
     */
    private void addLocalData() {
        // local records that are not uploaded yet carry negative ids
        List<CyclingRecord> removeList = new ArrayList<>();
        for (CyclingRecord cr : cyclingRecordList) {
            if (cr.getRowsBean().getId() < 0) {
                removeList.add(cr);
            }
        }
        if (removeList.size() > 0) {
            cyclingRecordList.removeAll(removeList);
        }

        // re-add the not yet uploaded records from the database at the top
        List<MotionInfoEntity> unloadList = DbUtils.getUnloadMotionInfo(getUserId());
        if (unloadList != null) {
            for (int i = 0; i < unloadList.size(); i++) {
                MotionInfoEntity rowsBean = unloadList.get(i);
                CyclingRecord cyclingRecord = new CyclingRecord();
                cyclingRecord.setRecordTypeRes(AppUtils.getMotionTypeIcon(rowsBean.getMotionType()));
                if (rowsBean.getMotionName() != null && !rowsBean.getMotionName().isEmpty()) {
                    cyclingRecord.setRecordTitle(rowsBean.getMotionName());
                } else {
                    cyclingRecord.setRecordTitle(getResString(AppUtils.getMotionTypeName(rowsBean.getMotionType())));
                }
                if ("0".equals(rowsBean.getTimeType())) {
                    cyclingRecord.setRecordDate(AppUtils.timeToString(rowsBean.getMotionDate(), Config.TIME_PATTERN_1));
                } else {
                    cyclingRecord.setRecordDate(AppUtils.zeroTimeToString(rowsBean.getMotionDate(), Config.TIME_PATTERN_2));
                }
                UnitBean unitBean = UnitConversionUtil.distanceSetting(rowsBean.getDistance());
                cyclingRecord.setDistance(unitBean.getValue());
                cyclingRecord.setDistanceUnit(unitBean.getUnit());
                cyclingRecord.setActiveTime(UnitConversionUtil.timeToHMS(rowsBean.getActiveTime()));
                UnitBean speedUnit = UnitConversionUtil.speedSetting(rowsBean.getAvgSpeed() / 10.0);
                cyclingRecord.setSpeed(speedUnit.getValue());
                cyclingRecord.setSpeedUnit(speedUnit.getUnit());
                cyclingRecord.setRouteImageUrl(rowsBean.getRouteImg());
                cyclingRecord.setHeader(false);
                cyclingRecord.setRowsBean(rowsBean);
                // Unlike server rows, local rows carry their fit number.
                cyclingRecord.setFitNumber(rowsBean.getFitNumber());
                // Inserting each at index 0 puts the database list above everything else in
                // reverse order: for A, B, C the list starts C, B, A.
                cyclingRecordList.add(0, cyclingRecord);
            }
        }


        cyclingRecordAdapter.setList(cyclingRecordList);
    }

    /**
     * Turns upload counts into a percentage for the progress ring. need at or above total resets
     * it to 0; otherwise need*100/total in integer math, so 37 of 200 gives 18, and a result of 0,
     * such as 1 of 300, is raised to 1 so the ring shows that an upload is running.
     */
    private void dataUploaded(int total, int need) {

        if (need >= total) {
            deviceModel.setProgress(0);
        } else {
            int progress = total == 0 ? 0 : need * 100 / total;
            if (progress == 0) {
                progress = 1;
            }

            // Only this branch sets the uploading flag; the fit upload handlers below clear it.
            Constant.isFileUploading = true;

            deviceModel.setProgress(progress);
        }

        homeDevice.bindData(deviceModel);
        loadDevice(deviceModel, ivProduct, ivState, duv);
    }

    private void initView(View inflate) {
        rlStateBg = inflate.findViewById(R.id.rl_state_bg);
        duv = inflate.findViewById(R.id.duv);
        ivProduct = inflate.findViewById(R.id.iv_product);
        ivAnim = inflate.findViewById(R.id.iv_anim);
        ivState = inflate.findViewById(R.id.iv_state);
        appBar = inflate.findViewById(R.id.app_bar);
        ll = inflate.findViewById(R.id.ll);
        homeDevice = inflate.findViewById(R.id.home_device);
        tvKm = inflate.findViewById(R.id.tv_km);
        tvTime = inflate.findViewById(R.id.tv_time);
        ivMore = inflate.findViewById(R.id.iv_more);
        scvWeek = inflate.findViewById(R.id.scv_week);
        srHomeRecord = inflate.findViewById(R.id.sr_homeRecord);
        rvHome = inflate.findViewById(R.id.rvHome);
        viewZhe = inflate.findViewById(R.id.view_zhe);
        tvTest = inflate.findViewById(R.id.tv_test);
        ivMerge = inflate.findViewById(R.id.iv_merge);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeUnitEvent(ChangeUnitEvent event) {
        if (cyclingRecordAdapter != null) {
            for (CyclingRecord cc : cyclingRecordList) {
                if (cc.isHeader()) {
                    cc.setSumD(cc.getRowsBean().getSumDistance());
                } else {
                    UnitBean unitBean = UnitConversionUtil.distanceSetting(cc.getRowsBean().getDistance());
                    cc.setDistance(unitBean.getValue());
                    cc.setDistanceUnit(unitBean.getUnit());
                    UnitBean speedUnit = UnitConversionUtil.speedSetting(cc.getRowsBean().getAvgSpeed() / 10.0);
                    cc.setSpeed(speedUnit.getValue());
                    cc.setSpeedUnit(speedUnit.getUnit());
                }
            }

            cyclingRecordAdapter.notifyDataSetChanged();
        }


        UnitBean unitBean = UnitConversionUtil.distanceSetting(sumDistance);
        tvKm.setText(unitBean.getValue() + " " + unitBean.getUnit());
        scvWeek.setData(listData);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void faultEvent(FaultReportEvent event) {
        // Fault reports are ignored without a current device; otherwise the fault text is stored
        // and the panel redrawn.
        if (DeviceController.getInstance().getCurrentDevice() == null) {
            return;
        }
        if (event != null) {
            deviceModel.setFault(event.getContent());
            homeDevice.bindData(deviceModel);
            loadDevice(deviceModel, ivProduct, ivState, duv);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void maintainTipEvent(MaintainTipEvent event) {
        if (event != null) {
            deviceModel.setMaintainState(event.getMaintainState());
            deviceModel.setWholeMaintain(event.getWholeMaintain());
            deviceModel.setCommonMaintain(event.getCommonMaintain());
            homeDevice.bindData(deviceModel);
            loadDevice(deviceModel, ivProduct, ivState, duv);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void faultRepairEvent(FaultRepairEvent event) {
        if (event != null) {
            deviceModel.setRepair(event.isShow());
            homeDevice.bindData(deviceModel);
            loadDevice(deviceModel, ivProduct, ivState, duv);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fileUploadFailEvent(FileUploadFailEvent event) {
        // A failed file upload clears the progress ring.
        deviceModel.setProgress(0);
        homeDevice.bindData(deviceModel);
        loadDevice(deviceModel, ivProduct, ivState, duv);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fitUploadOkEvent(FitUploadOkEvent event) {
        if (event != null) {
            // After one fit upload succeeds the local part is rebuilt, and autoRefresh starts the
            // refresh listener above, which reloads page 1 and the week.
            Log.e("HomeFragment", "fitUploadOkEvent==" + event.getFitNumber());
            addLocalData();
            pageNum = 1;
            srHomeRecord.autoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void uploadAllFitOkEvent(UploadAllFitOkEvent event) {
        Log.e("HomeFragment", "uploadAllFitOkEvent");
        // Once all fit files are uploaded the uploading flag is cleared and the panel redrawn from
        // the controller.
        Constant.isFileUploading = false;
        loadDeviceState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fitUploadEvent(FitUploadEvent event) {
        // Scrolls to the top so the new local record is visible, then redraws the device panel
        // with the uploading flag cleared.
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
        // A wrong code while the dialog is open shows its error tip; otherwise the dialog is
        // opened.
        if (inputDevicePwDialog != null && inputDevicePwDialog.isShowing()) {
            inputDevicePwDialog.showErrorTip();
        } else {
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
            // The event's current count is passed as need, its total as total.
            dataUploaded(event.getTotal(), event.getCurrent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devPowerChangeEvent(DevPowerChangeEvent event) {
        // When the controller reports status 0, any open password dialog is closed before the
        // panel is redrawn.
        if (DeviceController.getInstance().getDeviceStatus() == 0) {
            if (inputDevicePwDialog != null && inputDevicePwDialog.isShowing()) {
                inputDevicePwDialog.dismiss();
            }
        }
        loadDeviceState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {

        // Status 0 also clears the maintenance state and fault text, so the panel and the fault
        // guide step no longer use them.
        if (DeviceController.getInstance().getDeviceStatus() == 0) {
            deviceModel.setMaintainState(0);
            deviceModel.setFault("");
            if (inputDevicePwDialog != null && inputDevicePwDialog.isShowing()) {
                inputDevicePwDialog.dismiss();
            }
        }

        loadDeviceState();
    }

    /**
     * Builds the highlight guide on each visible change; steps are added in the layout callback,
     * each only if the user has not seen it, and each is saved as seen as soon as it is added. The
     * guide is shown only when at least one step was added, and each click moves to the next step.
     */
    private void showGuideView() {
        mHightLight = new HighLight(context)
                .autoRemove(false)
                .intercept(true)
                .enableNext()
                .setClickCallback(() -> {
            mHightLight.next();
        })
                .setOnLayoutCallback(() -> {
                    int index = 0;

                    if (DbUtils.needGuide(Constant.comm_user_id, 11)) {
                        index++;
                        DbUtils.saveGuide(Constant.comm_user_id, 11);
                        mHightLight.addHighLight(ivMore, R.layout.guide_static, new OnBottomPosCallback(dipToPx(2)), new OvalLightShape(dipToPx(32), dipToPx(32)));
                    }

                    if (DbUtils.needGuide(Constant.comm_user_id, 18)) {
                        index++;
                        DbUtils.saveGuide(Constant.comm_user_id, 18);
                        mHightLight.addHighLight(ivMerge, R.layout.guide_merge, new OnBottomPosCallback(dipToPx(2)), new OvalLightShape(dipToPx(32), dipToPx(32)));
                    }

                    // Device steps need a current device: the device-manage step also needs a
                    // stored device, and the fault step needs status 2 and a non-empty fault text.
                    if (DeviceController.getInstance().getCurrentDevice() != null) {
                        List<DeviceInformationEntity> deviceList = DbUtils.deviceInfoList(getUserId());
                        if (deviceList != null && deviceList.size() > 0) {
                            if (DbUtils.needGuide(Constant.comm_user_id, 13)) {
                                index++;
                                DbUtils.saveGuide(Constant.comm_user_id, 13);
                                mHightLight.addHighLight(homeDevice.getTvDevice(), R.layout.guide_device_manage, new OnBottomPosCallback(dipToPx(10)), new OvalLightShape(dipToPx(30), dipToPx(30)));
                            }
                        }

                        if (DeviceController.getInstance().getDeviceStatus() == 2
                                && !TextUtils.isEmpty(deviceModel.fault)
                                && DbUtils.needGuide(Constant.comm_user_id, 14)) {
                            index++;
                            DbUtils.saveGuide(Constant.comm_user_id, 14);
                            mHightLight.addHighLight(homeDevice.getLlFault(), R.layout.guide_fault, new OnBottomPosCallback(dipToPx(10)), new OvalLightShape(dipToPx(30), dipToPx(30)));
                        }
                    }

                    if (index > 0) {
                        mHightLight.show();
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unlockSuccessEvent(UnlockSuccessEvent event) {
        // A successful unlock closes the password dialog if it is open.
        if (inputDevicePwDialog != null && inputDevicePwDialog.isShowing()) {
            inputDevicePwDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRecordEvent(UpdateRecordEvent event) {
        // A deletion also rebuilds the local part before page 1 and the week are reloaded.
        if (event != null && event.isDel()) {
            addLocalData();
        }

        pageNum = 1;
        listCyclingInfo();
        getCurrentWeekDate(startDate, endDate);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mergeOkEvent(MergeOkEvent event) {
        // After a merge, page 1 and the week totals are reloaded.
        pageNum = 1;
        listCyclingInfo();
        getCurrentWeekDate(startDate, endDate);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DeviceController.getInstance().onDestroy();
        if (srHomeRecord != null) {
            srHomeRecord.refreshComplete();
        }
        if (homeDevice != null) {
            homeDevice.clearAnim();
        }
        handler.removeCallbacksAndMessages(null);
        if (mHightLight != null) {
            mHightLight.remove();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
