/*
 * Replays a recorded ride on a Mapbox satellite map. The route line grows step by step, an avatar
 * icon follows the current point, the camera tracks it, and the bottom panel shows live time,
 * distance, speed and altitude while a progress series fills the altitude chart. onCreate loads
 * the record, fills a summary panel and builds a style whose sources startPlay and updateByIndex
 * later rewrite. A main-thread Handler reruns updateRouteTask, which moves a shared sample index
 * forward until the last sample; the camera is then refitted to the whole route and resetView
 * restores the summary. Passing a recorded maximum or a lap boundary drops a marker, and a maximum
 * also holds playback for a second. Optionally the replay is captured to video: screen-capture
 * consent starts and binds RecordService, its connection starts playback, and the end of playback
 * stops the service and offers the file for sharing.
 */
package com.belrerio.mema;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.reflect.TypeToken;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.EdgeInsets;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.extension.localization.StyleInterfaceExtensionKt;
import com.mapbox.maps.extension.observable.eventdata.MapLoadingErrorEventData;
import com.mapbox.maps.extension.style.StyleExtensionImpl;
import com.mapbox.maps.extension.style.image.ImageExtensionImpl;
import com.mapbox.maps.extension.style.layers.generated.LineLayer;
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.extension.style.layers.properties.generated.SymbolZOrder;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;
import com.mapbox.maps.plugin.animation.MapAnimationOptions;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.delegates.listeners.OnMapLoadErrorListener;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.AltitudeVos;
import com.belrerio.mema.bean.RecordData;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.network.bean.LapBean;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.service.RecordService;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BitmapUtils;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.MapBoxUtils;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One onClick handles back, save or share, tap-to-pause on the content area, and play or resume.
 */
public class TrackPlayActivity extends BaseActivity implements View.OnClickListener {

    private MapView mapView;
    private MapboxMap mapboxMap;
    private View viewBg;
    private ImageView ivMapBack;
    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvMapDate;
    private RelativeLayout viewTitle;
    private TextView ctvDistanceBottom;
    private TextView tvDistanceUnitBottom;
    private TextView tvTime;
    private TextView tvSpeed;
    private TextView tvSpeedUnit;
    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private TextView tvSave;
    private ImageView ivStart;
    private RelativeLayout llContent;
    private TextView tvHr;
    private TextView tvHrUnit;
    private TextView tvCadence;
    private TextView tvCadenceUnit;
    private TextView tvAltitudeReal;
    private TextView tvAltitudeRealUnit;
    private TextView tvSpeedReal;
    private TextView tvSpeedRealUnit;
    private LinearLayout viewRealDate;
    private LinearLayout viewRealHr;
    private LinearLayout viewRealCadence;
    private LinearLayout viewRealAltitude;
    private LinearLayout viewRealSpeed;
    private LinearLayout viewRealPower;
    private TextView tvPower;
    private View bubbleLayout3;
    private TextView titleTextView3;

    private LineChart lineChart;
    /**
     * Full altitude profile, one entry per altitude sample, with x measured from the first
     * sample's time; updateByIndex copies a prefix of it into lineDataSet1.
     */
    private List<Entry> entryList;
    /**
     * Progress series drawn over the full profile. It stays null until showLineChart1 runs, which
     * happens only for rides with altitude samples, so playback checks it before use.
     */
    private LineDataSet lineDataSet1;

    private RecordService recordService;
    private int user_sex;
    private RecordData recordData;
    private CameraAnimationsPlugin cameraAnimationsPlugin;
    /**
     * Built with the no-argument constructor during field setup on the main thread, so it posts to
     * the main looper. Every playback step, resume after a maximum and end-of-play reset is queued
     * here, which is why the remove calls can cancel all of them.
     */
    private final Handler handler = new Handler();
    /**
     * Padding in pixels, 40 dp left and right and 120 dp top and bottom, used whenever the camera
     * is fitted to the whole route.
     */
    private int paddingLR;
    private int paddingTB;
    /**
     * Every annotation createPoint adds, lap labels and maximum markers alike; a fresh startPlay
     * deletes them all through the manager, so each replay starts with no markers.
     */
    private List<PointAnnotation> pointAnnotationList = new ArrayList<>();
    private PointAnnotationManager pointAnnotationManager;
    /**
     * Made fresh by startPlay with zoom fixed at 13; updateByIndex only changes its center, so the
     * zoom stays put while the camera follows the rider.
     */
    private CameraOptions.Builder cameraBuilder;
    /**
     * Set only after a recorded playback has finished; it switches the save button from starting a
     * recording to sharing the file at saveVideoPath.
     */
    private boolean isRecordOk;
    /**
     * Set once RecordService has started recording; the end-of-playback reset reads it to decide
     * whether to stop and unbind the service.
     */
    private boolean isRecording;
    /**
     * Non-null from binding until the recording ends; onDestroy uses it to tell whether a
     * recording is still bound.
     */
    private MapConnection mMapConnection;
    private int dpiValue;

    private String saveVideoPath;

    /**
     * Registered as a field initializer because result callbacks must be registered before the
     * activity is started. On consent with a data Intent it starts the recording service and binds
     * to it; playback itself begins later, in MapConnection.onServiceConnected.
     */
    private final ActivityResultLauncher<Intent> launcherRecord =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                // The controls are hidden and tap-to-pause is disabled for the
                                // whole recording; the reset after playback brings them back only
                                // when isRecording was set.
                                ivStart.setVisibility(View.INVISIBLE);
                                tvSave.setVisibility(View.INVISIBLE);
                                ivMapBack.setVisibility(View.INVISIBLE);
                                llContent.setEnabled(false);
                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                // Kept in a field because the end-of-playback reset hands this
                                // path to the media scanner and the share button opens it later.
                                saveVideoPath = AppUtils.getVideoFilePath(this);
                                Intent intent = new Intent(getContext(), RecordService.class);
                                // -1 is the value of Activity.RESULT_OK, sent together with the
                                // consent Intent under the key data; path, density and the screen
                                // size in pixels follow, the width under the key with.
                                intent.putExtra("code", -1);
                                intent.putExtra("data", data);
                                intent.putExtra("path", saveVideoPath);
                                intent.putExtra("dpi", dpiValue);
                                intent.putExtra("with", displayMetrics.widthPixels);
                                intent.putExtra("height", displayMetrics.heightPixels);
                                // From Android 8.0 a service that must run in the foreground has
                                // to be started with startForegroundService; older versions use
                                // startService.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startForegroundService(intent);
                                } else {
                                    startService(intent);
                                }
                                // Binding as well as starting yields the binder; the connection,
                                // not this callback, calls startRecord and startPlay.
                                mMapConnection = new MapConnection();
                                bindService(intent, mMapConnection, Service.BIND_AUTO_CREATE);
                            }
                        }
                    });
    /**
     * Laps parsed by initLap from the lap JSON; initLap writes running distance and time totals
     * into every entry but the last, and updateByIndex compares those distance totals with the
     * distance samples.
     */
    private List<LapBean> lapList;
    /**
     * Next lap whose marker updateByIndex may place during playback; each fresh startPlay sets it
     * back to 0.
     */
    private int lapIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lays content out behind hidden navigation with sticky immersive mode; on Android 6.0 and
        // later the light status bar flag is cleared so status bar icons are drawn light.
        View decorView = getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
        setContentView(R.layout.activity_track_play);
        initView();
        // Defaults to 1, which picks the male fallback avatar in getUserBitmap; any other value
        // picks the female one.
        user_sex = getIntent().getIntExtra("user_sex", 1);
        long motionId = getIntent().getLongExtra("motionId", 0);
        // recordViewModel comes from the base class; init and initMap both read recordData, so it
        // must be set before they run.
        recordData = recordViewModel.getRecordData(motionId);

        // init fills the summary and chart; initMap then builds the style, whose start, end and
        // line sources depend on recordData.routeCoordinates.
        init();
        initMap();

        // The density read here is handed to RecordService when a recording starts.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        dpiValue = metrics.densityDpi;
        ivStart.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        ivMapBack.setOnClickListener(this);
        llContent.setOnClickListener(this);
        keepScreenOn(true);
    }

    /**
     * Fills the title and summary panel from the record and, once all samples are present, the
     * altitude chart. Without detail data it returns after the avatar and name, so no chart is
     * drawn. When samples are not loaded yet it shows a loading dialog, loads them off the main
     * thread through doTask and calls updateView back on the UI thread.
     */
    private void init() {
        // The avatar is looked for as userId/userId.jpg under the external files directory;
        // getUserBitmap builds the same path for the map icon.
        String url = FileUtil.getExternalFilesDir() + File.separator + recordData.userId + File.separator + recordData.userId + ".jpg";
        GlideUtils.loadImgAvatarUrl(this, ivAvatar, url);
        tvName.setText(recordData.nickName);

        if (recordData.mMotionDetailsResponse == null) {
            return;
        }
        if (recordData.mMotionDetailsResponse.getMotionCyclingResponseVo() != null) {
            MotionCyclingResponseVoBean motionCyclingResponseVo = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();
            if (motionCyclingResponseVo == null) {
                return;
            }
            String timeType = motionCyclingResponseVo.getTimeType();
            // A timeType of "0" formats with timeToString and TIME_PATTERN_1; any other value,
            // null included, uses zeroTimeToString with TIME_PATTERN_2.
            if ("0".equals(timeType)) {
                tvMapDate.setText(AppUtils.timeToString(motionCyclingResponseVo.getActivityDate(), Config.TIME_PATTERN_1));
            } else {
                tvMapDate.setText(AppUtils.zeroTimeToString(motionCyclingResponseVo.getActivityDate(), Config.TIME_PATTERN_2));
            }
            // A missing distance shows as 0; distanceSetting returns value text and unit text
            // together.
            double distance = motionCyclingResponseVo.getDistance() == null ? 0 : motionCyclingResponseVo.getDistance().doubleValue();
            UnitBean unitBean = UnitConversionUtil.distanceSetting(distance);
            ctvDistanceBottom.setText(unitBean.getValue());
            tvDistanceUnitBottom.setText(unitBean.getUnit());

            tvTime.setText(UnitConversionUtil.timeToHMS(motionCyclingResponseVo.getActivityTime()));

            // Average speed is divided by 10 before unit conversion, so a stored 253 becomes 25.3;
            // per-sample and maximum speeds in updateByIndex get the same scaling.
            double speed = motionCyclingResponseVo.getAvgSpeed() == null ? 0 : (motionCyclingResponseVo.getAvgSpeed().doubleValue() / 10);
            UnitBean speedUnitBean = UnitConversionUtil.speedSetting(speed);
            tvSpeed.setText(speedUnitBean.getValue());
            tvSpeedUnit.setText(speedUnitBean.getUnit());

            // Without an ascent the panel shows 0 with the current altitude unit.
            if (motionCyclingResponseVo.getAscent() != null) {
                UnitBean altitudeUnitBean = UnitConversionUtil.altitudeSetting(motionCyclingResponseVo.getAscent().intValue());
                tvAltitude.setText(altitudeUnitBean.getValue());
                tvAltitudeUnit.setText(altitudeUnitBean.getUnit());
            } else {
                tvAltitude.setText(String.valueOf(0));
                tvAltitudeUnit.setText(UnitConversionUtil.getAltitudeUnit());
            }

            // loadOtherData fills the per-sample lists; a record that already has them skips the
            // background load.
            if (recordData.hasLoadAllData) {
                updateView();
            } else {
                showLoadingDialog();
                doTask(new Task<Void>() {
                    @Override
                    public void doOnUIThread(Void data) {
                        hideLoadingDialog();
                        updateView();
                    }

                    @Override
                    public void doOnIOThread() {
                        recordData.loadOtherData();
                    }
                });
            }
        }
    }

    /**
     * Hides every maximum box and, when altitude samples exist, draws the full altitude profile.
     * The y range comes from ChartUtils.getAltitudeDifference, which returns a step and a minimum;
     * the top is placed five steps above, so step 20 and minimum 100 give a range of 100 to 200
     * that the six forced labels split into steps of 20.
     */
    private void updateView() {
        viewRealCadence.setVisibility(View.GONE);
        viewRealHr.setVisibility(View.GONE);
        viewRealAltitude.setVisibility(View.GONE);
        viewRealSpeed.setVisibility(View.GONE);
        viewRealPower.setVisibility(View.GONE);

        if (recordData.altitudeFlag && recordData.altitudeVosList.size() > 0) {
            //海拔有数据
            initLineChart();
            // The detail response and its cycling data are non-null here because init reaches
            // updateView only after checking both.
            MotionCyclingResponseVoBean motionCyclingResponseVo = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();
            double minAltitude = motionCyclingResponseVo.getMinAltitude() == null ? 0 : motionCyclingResponseVo.getMinAltitude().doubleValue();
            double maxAltitude = motionCyclingResponseVo.getMaxAltitude() == null ? 0 : motionCyclingResponseVo.getMaxAltitude().doubleValue();
            // Bounds go through the same altitudeData conversion as the samples, so chart limits
            // and points share one unit.
            minAltitude = UnitConversionUtil.altitudeData(minAltitude);
            maxAltitude = UnitConversionUtil.altitudeData(maxAltitude);
            int[] difference = ChartUtils.getAltitudeDifference(maxAltitude, minAltitude);
            int step = difference[0];
            float min1 = difference[1];
            float max1 = 5 * step + min1;

            List<Entry> list = new ArrayList<>();
            // X values are offsets from the first sample time: times 1000, 1005 and 1010 give x of
            // 0, 5 and 10, and the x axis then spans 0 to 10.
            long startTime = recordData.altitudeVosList.get(0).getTime();
            for (AltitudeVos altitudeVo : recordData.altitudeVosList) {
                float value = UnitConversionUtil.altitudeData(altitudeVo.getValue());
                list.add(new Entry(altitudeVo.getTime() - startTime, value));
            }
            // Entry i stands for altitude sample i, and updateByIndex uses the playback index
            // straight into this list, so the progress fill follows the same index as timeVos.
            showLineChart1(list, recordData.altitudeVosList.get(0).getTime(), recordData.altitudeVosList.get(recordData.altitudeVosList.size() - 1).getTime(), max1, min1);

        }
    }

    /**
     * Switches off the legend, description, right axis, borders, grid and every touch gesture,
     * leaving a display-only strip.
     */
    private void initLineChart() {
        // The chart never shows an x span narrower than 6 units.
        lineChart.setVisibleXRangeMinimum(6);
        lineChart.setDrawGridBackground(false);

        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);
        Description description = lineChart.getDescription();
        description.setEnabled(false);

        lineChart.getAxisRight().setEnabled(false);//右侧的轴
        lineChart.setDrawBorders(false);
        //关闭硬件加速
        lineChart.setHardwareAccelerationEnabled(false);

        lineChart.setDragEnabled(false);// 是否可以拖拽
        lineChart.setScaleEnabled(false);// 是否可以缩放
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);// x,y轴能否同时缩放。默认是否
        lineChart.setTouchEnabled(false);// 是否可以触摸

        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置x轴数据在底部
        // Granularity 1 keeps x label steps at whole units.
        xAxis.setGranularity(1f);
        // An empty no-data text keeps the chart blank rather than showing a message before data
        // arrives.
        lineChart.setNoDataText("");
    }

    /**
     * Replaces the chart data with two series: the full profile in white and an empty progress
     * series in the main color that playback fills in. Both axes are pinned to the given bounds, x
     * from 0 to endTime minus startTime, so the progress series grows inside a fixed frame instead
     * of rescaling.
     */
    private void showLineChart1(List<Entry> list, long startTime, long endTime, double maxAltitude, double minAltitude) {
        entryList = list;
        // Clearing first drops any data from an earlier call before the axes are reset.
        lineChart.clear();

        YAxis yAxisLeft = lineChart.getAxisLeft();
        // The formatter prints nothing, so labels keep their positions but show no text.
        yAxisLeft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });
        yAxisLeft.setAxisMinimum((float) minAltitude);
        yAxisLeft.setAxisMaximum((float) maxAltitude);
        // Forcing six labels spreads them evenly over the pinned range, matching the five-step
        // range built in updateView.
        yAxisLeft.setLabelCount(6, true);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(endTime - startTime);
        xAxis.setLabelCount(5, true);

        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });
        LineDataSet lineDataSet = new LineDataSet(list, "");
        lineDataSet.setDrawIcons(false);
        // 设置曲线宽
        lineDataSet.setLineWidth(1f);
        // 关闭圆孔
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setColor(Color.WHITE);

        // 播放进度曲线，初始为空
        List<Entry> list1 = new ArrayList<>();
        lineDataSet1 = new LineDataSet(list1, "");
        lineDataSet1.setDrawIcons(false);
        // 设置曲线宽
        lineDataSet1.setLineWidth(1f);
        // 关闭圆孔
        lineDataSet1.setDrawCircleHole(false);
        lineDataSet1.setDrawValues(false);
        lineDataSet1.setDrawCircles(false);
        lineDataSet1.setColor(getResColor(R.color.main_color));
        lineDataSet1.setDrawFilled(true);//设置包括的范围区域填充颜色
        // The fill reaches down to the left axis minimum rather than to zero, so with a minimum of
        // 100 the shaded area runs from 100 up to the line.
        lineDataSet1.setFillFormatter((dataSet, dataProvider) -> lineChart.getAxisLeft().getAxisMinimum());//设置区域充点

        lineDataSet1.setFillColor(getContext().getResources().getColor(R.color.main_color_50));
        List<ILineDataSet> chartLineDataSets = new ArrayList<>();
        // The full profile is added first, so the progress series is drawn over it.
        chartLineDataSets.add(lineDataSet);
        chartLineDataSets.add(lineDataSet1);
        //设置具体每个线条的数据集合
        LineData lineData = new LineData(chartLineDataSets);
        lineChart.setData(lineData);
        lineChart.invalidate();

    }

    /**
     * Adds route, current-position, start and end sources with their images and layers to a
     * satellite style, then loads it. Layers stack in the order added, so the start and end icons
     * sit above the avatar and the route line. Once the style is ready, labels follow the device
     * locale, the camera is fitted to the whole route 200 ms later, and lap markers are placed.
     */
    private void initMap() {
        paddingLR = dipToPx(40);
        paddingTB = dipToPx(120);
        // Either plugin lookup can return null; only the annotation manager is guarded, and
        // createPoint skips markers when it is null.
        AnnotationPlugin annotationApi = (AnnotationPlugin) mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        if (annotationApi != null) {
            pointAnnotationManager = (PointAnnotationManager) annotationApi.createAnnotationManager(AnnotationType.PointAnnotation, null);
        }
        cameraAnimationsPlugin = (CameraAnimationsPlugin) mapView.getPlugin("MAPBOX_CAMERA_PLUGIN_ID");
        //路线
        StyleExtensionImpl.Builder builder = new StyleExtensionImpl.Builder("mapbox://styles/mapbox/satellite-v9");
        addLineGeoSource(builder);
        //当前跑动 点（头像）
        addCurGeoSource(builder);
        //开始 点
        addStartGeoSource(builder);
        //结束 点
        addEndGeoSource(builder);
        MapBoxUtils.setupMap(mapView);
        mapboxMap = mapView.getMapboxMap();

        mapboxMap.loadStyle(
                builder.build(),
                style -> {
                    StyleInterfaceExtensionKt.localizeLabels(style, Locale.getDefault());
                    // EdgeInsets takes top, left, bottom and right, so the fitted route keeps 120
                    // dp above and below and 40 dp at each side, with bearing and pitch of 0.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // move camera
                            CameraOptions cameraPosition = mapboxMap.cameraForGeometry(LineString.fromLngLats(recordData.routeCoordinates), new EdgeInsets(paddingTB, paddingLR, paddingTB, paddingLR), 0.0, 0.0);
                            mapboxMap.setCamera(cameraPosition);
                        }
                    }, 200);
                    // Lap markers are placed only after the style has loaded, so a style that
                    // fails to load gets none.
                    initLap();
                }, new OnMapLoadErrorListener() {
                    @Override
                    public void onMapLoadError(@NonNull MapLoadingErrorEventData mapLoadingErrorEventData) {
                        // A load failure is logged and reported as a caught exception whose text
                        // joins the message and the error type with an underscore.
                        logMsg("onMapLoadError");
                        CrashReport.postCatchedException(new Throwable(mapLoadingErrorEventData.getMessage() + "_" + mapLoadingErrorEventData.getType().getValue()));
                    }
                });

    }

    /**
     * Parses the lap list and marks the end of each lap but the last with its cumulative distance,
     * then marks the route end with the total distance. Running sums are written back into each
     * LapBean as distanceSum and timestamp, which updateByIndex later uses to re-place these
     * markers. With no detail data, no lap text or only one lap, nothing is placed, not even the
     * total marker.
     */
    private void initLap() {
        if (recordData.mMotionDetailsResponse == null) {
            return;
        }
        MotionCyclingResponseVoBean motionCyclingResponseVo = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();
        if (motionCyclingResponseVo == null) {
            return;
        }
        String lap = motionCyclingResponseVo.getLap();
        if (TextUtils.isEmpty(lap)) {
            return;
        }
        lapList = GsonUtils.json2Bean(lap, new TypeToken<List<LapBean>>() {
        }.getType());
        if (lapList == null || lapList.size() <= 1) {
            return;
        }
        Point point = null;
        int dis = 0;
        long time = 0;
        // The last lap is left out because its end is the route end, which createTotalPoint
        // labels. With three laps of 1000 each, the first two get sums of 1000 and 2000.
        for (int i = 0; i < lapList.size() - 1; i++) {
            if (!TextUtils.isEmpty(lapList.get(i).geteLongitude()) && !TextUtils.isEmpty(lapList.get(i).geteLatitude())) {
                // A lap whose coordinates are missing or fail to parse is skipped and adds nothing
                // to the running sums, so later sums leave out its distance and time.
                try {
                    double longitude = Double.parseDouble(lapList.get(i).geteLongitude());
                    double latitude = Double.parseDouble(lapList.get(i).geteLatitude());
                    point = Point.fromLngLat(longitude, latitude);
                } catch (Exception e) {
                    e.printStackTrace();
                    point = null;
                }
                if (point != null) {
                    LapBean lapBean = lapList.get(i);
                    int distance = lapBean.getDistance().intValue();
                    dis = dis + distance;
                    long activityTime = lapBean.getActivityTime();
                    time = time + activityTime;
                    lapBean.setTimestamp(time);
                    lapBean.setDistanceSum(dis);

                    // The label shows the cumulative distance up to this lap end, not the length
                    // of the lap itself.
                    UnitBean unitBean = UnitConversionUtil.distanceSetting(dis);
                    createPoint(point, generateBitmap3(unitBean.getValue()));
                }
            }
        }
        createTotalPoint();
    }

    /**
     * Anchored at the bottom so the marker's lower edge sits on the point; no offset is applied.
     */
    private void createPoint(Point point, Bitmap bitmap) {
        if (pointAnnotationManager != null) {
            PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions()
                    .withPoint(point)
                    .withIconImage(bitmap)
                    .withIconAnchor(IconAnchor.BOTTOM);
            PointAnnotation pointAnnotation = pointAnnotationManager.create(pointAnnotationOptions);
            pointAnnotationList.add(pointAnnotation);
        }
    }

    /**
     * Labels the last route point with the ride's total distance, raised by an offset. It reads
     * the last route point and the detail response, and both callers reach it only with more than
     * one lap.
     */
    private void createTotalPoint() {
        //加总结
        Point point = recordData.routeCoordinates.get(recordData.routeCoordinates.size() - 1);
        MotionCyclingResponseVoBean motionCyclingResponseVo = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();
        double distance = motionCyclingResponseVo.getDistance() == null ? 0 : motionCyclingResponseVo.getDistance().doubleValue();
        UnitBean unitBean = UnitConversionUtil.distanceSetting(distance);
        createPoint(point, generateBitmap3(unitBean.getValue()), -20);
    }

    /**
     * The icon offset is [0, i]; a negative i such as -20 lifts the icon upward.
     */
    private void createPoint(Point point, Bitmap bitmap, int i) {
        if (pointAnnotationManager != null) {
            List<Double> list = new ArrayList<>();
            list.add(0.0);
            list.add((double) i);
            PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions()
                    .withPoint(point)
                    .withIconImage(bitmap)
                    .withIconOffset(list)
                    .withIconAnchor(IconAnchor.BOTTOM);
            // SOURCE z-order draws symbols in the order they were created rather than by screen
            // position, so newer markers overlap older ones.
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            PointAnnotation pointAnnotation = pointAnnotationManager.create(pointAnnotationOptions);
            pointAnnotationList.add(pointAnnotation);
        }
    }

    /**
     * Inflates the lap bubble once and reuses that single view, setting the text before each
     * render, so every call renders the current label.
     */
    private Bitmap generateBitmap3(String s) {
        if (bubbleLayout3 == null) {
            bubbleLayout3 = (View) LayoutInflater.from(this)
                    .inflate(R.layout.layout_map_lap, null);
            titleTextView3 = bubbleLayout3.findViewById(R.id.tv_lap);
            titleTextView3.setText(s);
        }
        titleTextView3.setText(s);
        return BitmapUtils.generate(bubbleLayout3);
    }

    /**
     * The start icon is scaled to 23 by 30 dp and anchored at its bottom on the first route point.
     * The image is always registered, but the source and layer exist only for a non-empty route.
     */
    private void addStartGeoSource(StyleExtensionImpl.Builder builder) {
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.map_start_1);
        Bitmap bit = Bitmap.createScaledBitmap(b, dipToPx(23), dipToPx(30), true);
        ImageExtensionImpl.Builder imageBuilder = new ImageExtensionImpl.Builder("start_icon_id");
        imageBuilder.bitmap(bit);
        builder.addImage(imageBuilder.build());
        if (recordData.routeCoordinates != null && recordData.routeCoordinates.size() > 0) {
            GeoJsonSource geoJsonSource = new GeoJsonSource.Builder("start_source_id").geometry(recordData.routeCoordinates.get(0)).build();
            builder.addSource(geoJsonSource);
            SymbolLayer symbolLayer = new SymbolLayer("start_layer_id", "start_source_id").iconImage("start_icon_id").iconAnchor(IconAnchor.BOTTOM);
            builder.addLayer(symbolLayer);
        }
    }

    /**
     * Same as the start icon but on the last route point; the source is kept in a field so
     * playback can move it.
     */
    private void addEndGeoSource(StyleExtensionImpl.Builder builder) {
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.map_end_1);
        Bitmap bit = Bitmap.createScaledBitmap(b, dipToPx(23), dipToPx(30), true);
        ImageExtensionImpl.Builder imageBuilder = new ImageExtensionImpl.Builder("end_icon_id");
        imageBuilder.bitmap(bit);
        builder.addImage(imageBuilder.build());
        if (recordData.routeCoordinates != null && recordData.routeCoordinates.size() > 0) {
            // Stays null for an empty route; its uses in startPlay and resetView run only after
            // startPlay's empty-route check.
            endGeoJsonSource = new GeoJsonSource.Builder("end_source_id").geometry(recordData.routeCoordinates.get(recordData.routeCoordinates.size() - 1)).build();
            builder.addSource(endGeoJsonSource);
            SymbolLayer symbolLayer = new SymbolLayer("end_layer_id", "end_source_id").iconImage("end_icon_id").iconAnchor(IconAnchor.BOTTOM);
            builder.addLayer(symbolLayer);
        }
    }

    /**
     * Holds the whole route until playback replaces it with a growing prefix; like the end source,
     * it is only set for a non-empty route.
     */
    private GeoJsonSource lineGeoJsonSource;

    private void addLineGeoSource(StyleExtensionImpl.Builder builder) {
        // The source is added whenever the route has a point, as startPlay and updateByIndex set
        // its line; without a point there is no line source or layer.
        if (recordData.routeCoordinates != null && recordData.routeCoordinates.size() > 0) {
            lineGeoJsonSource = new GeoJsonSource.Builder("line_source_id")
                    .feature(Feature.fromGeometry(LineString.fromLngLats(recordData.routeCoordinates)))
                    .build();
            builder.addSource(lineGeoJsonSource);
            LineLayer lineLayer = new LineLayer("line_layer_id", "line_source_id");
            lineLayer.lineColor(getResColor(R.color.main_color));
            lineLayer.lineWidth(4);
            builder.addLayer(lineLayer);
        }
    }

    /**
     * Built without geometry, so the avatar icon shows nothing until startPlay sets the first
     * route point.
     */
    private GeoJsonSource curGeoJsonSource;
    private GeoJsonSource endGeoJsonSource;

    private void addCurGeoSource(StyleExtensionImpl.Builder builder) {
        Bitmap bitmap = getUserBitmap();
        ImageExtensionImpl.Builder imageBuilder = new ImageExtensionImpl.Builder("cur_icon_id");
        imageBuilder.bitmap(bitmap);
        builder.addImage(imageBuilder.build());
        curGeoJsonSource = new GeoJsonSource.Builder("cur_source_id").build();
        builder.addSource(curGeoJsonSource);
        SymbolLayer symbolLayer = new SymbolLayer("cur_layer_id", "cur_source_id").iconImage("cur_icon_id");
        builder.addLayer(symbolLayer);

    }

    /**
     * Scales the stored avatar to 20 dp, wraps it in the play-head layout and renders that layout
     * to a bitmap. If the file is absent the gender drawable is used; if it exists but cannot be
     * decoded, decodeFile returns null, createScaledBitmap throws, and the catch falls back to the
     * same drawable.
     */
    private Bitmap getUserBitmap() {
        Bitmap fit;
        //获取地图界面当前头像
        String url = FileUtil.getExternalFilesDir() + File.separator + recordData.userId + File.separator + recordData.userId + ".jpg";
        File file = new File(url);
        if (file.exists()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(url);
                fit = Bitmap.createScaledBitmap(bitmap, dipToPx(20), dipToPx(20), true);
            } catch (Exception e) {
                e.printStackTrace();
                fit = BitmapFactory.decodeResource(getResources(), user_sex == 1 ? R.drawable.ic_head_man : R.drawable.ic_head_woman);
                fit = Bitmap.createScaledBitmap(fit, dipToPx(20), dipToPx(20), true);
            }
        } else {
            fit = BitmapFactory.decodeResource(getResources(), user_sex == 1 ? R.drawable.ic_head_man : R.drawable.ic_head_woman);
            fit = Bitmap.createScaledBitmap(fit, dipToPx(20), dipToPx(20), true);
        }
        LinearLayout bubbleLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.layout_play_head, null);
        ImageView ivAvatar = bubbleLayout.findViewById(R.id.iv_avatar);
        ivAvatar.setImageBitmap(fit);
        return BitmapUtils.generate(bubbleLayout);
    }

    /**
     * Binds every view from activity_track_play; it must run before init, which writes to them.
     */
    private void initView() {
        mapView = (MapView) findViewById(R.id.mapView);
        viewBg = (View) findViewById(R.id.view_bg);
        ivMapBack = (ImageView) findViewById(R.id.iv_map_back);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvMapDate = (TextView) findViewById(R.id.tv_map_date);
        viewTitle = (RelativeLayout) findViewById(R.id.view_title);

        ctvDistanceBottom = (TextView) findViewById(R.id.ctv_distance_bottom);
        tvDistanceUnitBottom = (TextView) findViewById(R.id.tv_distance_unit_bottom);
        tvTime = (TextView) findViewById(R.id.tv_time);

        tvSpeed = (TextView) findViewById(R.id.tv_speed);
        tvSpeedUnit = (TextView) findViewById(R.id.tv_speed_unit);
        tvAltitude = (TextView) findViewById(R.id.tv_altitude);
        tvAltitudeUnit = (TextView) findViewById(R.id.tv_altitude_unit);
        tvSave = (TextView) findViewById(R.id.tv_save);
        ivStart = (ImageView) findViewById(R.id.iv_start);
        llContent = (RelativeLayout) findViewById(R.id.ll_content);
        tvHr = (TextView) findViewById(R.id.tv_hr);
        tvHrUnit = (TextView) findViewById(R.id.tv_hr_unit);
        tvCadence = (TextView) findViewById(R.id.tv_cadence);
        tvCadenceUnit = (TextView) findViewById(R.id.tv_cadence_unit);
        tvAltitudeReal = (TextView) findViewById(R.id.tv_altitude_real);
        tvAltitudeRealUnit = (TextView) findViewById(R.id.tv_altitude_real_unit);
        tvSpeedReal = (TextView) findViewById(R.id.tv_speed_real);
        tvSpeedRealUnit = (TextView) findViewById(R.id.tv_speed_real_unit);
        viewRealDate = (LinearLayout) findViewById(R.id.view_real_date);
        viewRealHr = (LinearLayout) findViewById(R.id.view_real_hr);
        viewRealCadence = (LinearLayout) findViewById(R.id.view_real_cadence);
        viewRealAltitude = (LinearLayout) findViewById(R.id.view_real_altitude);
        viewRealSpeed = (LinearLayout) findViewById(R.id.view_real_speed);
        viewRealPower = (LinearLayout) findViewById(R.id.view_real_power);
        tvPower = (TextView) findViewById(R.id.tv_power);
        lineChart = (LineChart) findViewById(R.id.lineChart);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_map_back:
                stopPlay();
                finish();
                break;
            case R.id.tv_save:
                // Before any finished recording this asks for recording permission through the
                // base class; afterwards it shares the saved video.
                if (isRecordOk) {
                    shareFile(new File(saveVideoPath));
                } else {
                    checkRecordPer(true);
                }
                break;
            // Tapping the content pauses and shows the resume icon; the launcher disables this tap
            // while recording.
            case R.id.ll_content:
                stopPlay();
                break;
            case R.id.iv_start:
                startPlay();
                break;
        }
    }

    /**
     * Runs when the base class reports success, asks the system for screen-capture consent, and
     * passes the outcome to launcherRecord.
     */
    @Override
    public void onGetRecordSuccess() {
        super.onGetRecordSuccess();
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
        launcherRecord.launch(captureIntent);
    }

    /**
     * Playback state: 0 idle, 1 running, 2 paused, 3 finished until resetView sets it back to 0.
     */
    private int playState;
    /**
     * Sample position shared by startPlay, updateRouteTask and updateByIndex; it indexes every
     * per-sample list in recordData at once.
     */
    private int index;
    /**
     * Samples skipped per playback step, set by startPlay from the number of time samples.
     */
    private int step;

    /**
     * From idle it resets the panel, chart, route line and markers, eases the camera to the first
     * point and schedules the first step. From paused it resumes after 200 ms. Running and
     * finished states are left untouched, and an empty route does nothing.
     */
    private void startPlay() {
        if (recordData.routeCoordinates.size() == 0) {
            return;
        }
        if (playState == 0) {
            playState = 1;
            cameraBuilder = new CameraOptions.Builder();
            cameraBuilder.zoom(13.0);
            ivStart.setVisibility(View.INVISIBLE);
            // Live boxes stay hidden until a maximum is passed, and each maximum box goes back to
            // GONE here, which lets it fire once more in the new replay.
            viewRealDate.setVisibility(View.INVISIBLE);
            tvSave.setVisibility(View.INVISIBLE);
            if (recordData.altitudeFlag) {
                lineChart.setVisibility(View.VISIBLE);
            }

            viewRealCadence.setVisibility(View.GONE);
            viewRealHr.setVisibility(View.GONE);
            viewRealAltitude.setVisibility(View.GONE);
            viewRealSpeed.setVisibility(View.GONE);
            viewRealPower.setVisibility(View.GONE);

            // The camera eases to the start at zoom 13 over 2000 ms.
            CameraOptions cameraPosition = new CameraOptions.Builder().zoom(13.0).center(recordData.routeCoordinates.get(0)).build();
            cameraAnimationsPlugin.easeTo(cameraPosition, new MapAnimationOptions.Builder().duration(2000).build());
            tvHr.setText("0");
            tvCadence.setText("0");
            tvAltitudeReal.setText("0");
            tvAltitudeRealUnit.setText(UnitConversionUtil.getAltitudeUnit());

            tvAltitude.setText("0");
            tvAltitudeUnit.setText(UnitConversionUtil.getAltitudeUnit());
            tvSpeed.setText("0");
            tvSpeedUnit.setText(UnitConversionUtil.getSpeedUnit());
            tvSpeedReal.setText("0");
            tvSpeedRealUnit.setText(UnitConversionUtil.getSpeedUnit());
            tvTime.setText("00:00:00");
            tvPower.setText("0");
            ctvDistanceBottom.setText("0");
            tvDistanceUnitBottom.setText(UnitConversionUtil.getUnit());

            // The line starts as two copies of the first point, a zero-length line, so no route
            // shows before the first step.
            List<Point> points = new CopyOnWriteArrayList<>();
            points.add(recordData.routeCoordinates.get(0));
            points.add(recordData.routeCoordinates.get(0));
            lineGeoJsonSource.feature(Feature.fromGeometry(LineString.fromLngLats(points)));
            // The end icon is parked at a coordinate outside the valid longitude and latitude
            // range while the route is redrawn; resetView puts it back on the last route point.
            endGeoJsonSource.feature(Feature.fromGeometry(Point.fromLngLat(1000, 1000)));
            curGeoJsonSource.feature(Feature.fromGeometry(recordData.routeCoordinates.get(0)));
            if (lineDataSet1 != null) {
                lineDataSet1.getValues().clear();
                lineChart.invalidate();
            }

            // Aims at about 500 steps, clamped to 1 through 20 samples per step: 3000 samples give
            // 6, 200 give 0 and become 1, and 15000 give 30 and are cut to 20.
            step = recordData.timeVos.size() / 500;
            if (step == 0) {
                step = 1;
            }
            if (step > 20) {
                step = 20;
            }
            logMsg("step==" + step);

            if (pointAnnotationList != null) {
                if (pointAnnotationManager != null) {
                    pointAnnotationManager.delete(pointAnnotationList);
                    pointAnnotationList.clear();
                }
            }
            lapIndex = 0;
            index = 0;
            // The first step comes 2200 ms later, 200 ms after the 2000 ms ease to the start has
            // ended.
            handler.postDelayed(updateRouteTask, 2200);
        } else if (playState == 2) {
            playState = 1;
            handler.postDelayed(updateRouteTask, 200);
            ivStart.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the resume icon only when playback was running, and always cancels a pending step, so
     * it can be called in any state.
     */
    private void stopPlay() {
        if (playState == 1) {
            ivStart.setImageResource(R.drawable.icon_trajectory_suspend);
            ivStart.setVisibility(View.VISIBLE);
            playState = 2;
        }
        handler.removeCallbacks(updateRouteTask);
    }

    /**
     * Used by the maximum pauses, which resume on their own, so the play icon stays hidden.
     */
    private void stopPlayNoIcon() {
        if (playState == 1) {
            playState = 2;
        }
        handler.removeCallbacks(updateRouteTask);
    }

    /**
     * Moves index forward by step, renders it and re-queues itself at once until index passes the
     * last time sample. With 1000 samples and step 2 it shows 2, 4 and so on up to 998, then
     * clamps to 999 for the final render.
     */
    private final Runnable updateRouteTask = new Runnable() {

        @Override
        public void run() {
            if (playState == 2) {//暂停
                handler.removeCallbacks(updateRouteTask);
                return;
            }
            index = index + step;
            if (index < recordData.timeVos.size()) {
                updateByIndex();
                // updateByIndex may have paused at a maximum and queued its own resume, so the
                // task must not re-queue itself here.
                if (playState == 2) {
                    handler.removeCallbacks(this);
                    return;
                }
            } else {
                playState = 3;
                handler.removeCallbacks(updateRouteTask);
                // Clamping to the last sample makes the final render show the end of the ride.
                index = recordData.timeVos.size() - 1;
                updateByIndex();
                CameraOptions cameraPosition = mapboxMap.cameraForGeometry(LineString.fromLngLats(recordData.routeCoordinates), new EdgeInsets(paddingTB, paddingLR, paddingTB, paddingLR), 0.0, 0.0);
                cameraAnimationsPlugin.easeTo(cameraPosition,
                        new MapAnimationOptions.Builder().duration(2000).build());
                // Dropping every queued message also removes any resume that the final
                // updateByIndex queued for a maximum, so only the reset below remains.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // resetView runs 2200 ms later, after the 2000 ms ease back to the full
                        // route.
                        resetView();
                        if (isRecording) {
                            isRecording = false;
                            recordService.stop();
                            unbindService(mMapConnection);
                            // Clearing the connection keeps onDestroy from unbinding it a second
                            // time, which would throw for a connection that is no longer bound.
                            mMapConnection = null;
                            //确保停止recordService
                            recordService.stopSelf();
                            ivStart.setVisibility(View.VISIBLE);
                            tvSave.setVisibility(View.VISIBLE);
                            ivMapBack.setVisibility(View.VISIBLE);
                            llContent.setEnabled(true);
                            tvSave.setText(getResString(R.string.share));
                            isRecordOk = true;
                            // Scanning adds the new video to the media library so other apps can
                            // see it.
                            MediaScannerConnection.scanFile(getContext(),new String[]{saveVideoPath},null,null);
                        }
                    }
                }, 2200);
                return;
            }
            handler.post(this);
        }
    };

    /**
     * Renders the state at index. Every field checks index against its own list, so a shorter list
     * just stops updating that field. When index passes a recorded maximum it drops a marker,
     * fills that box and pauses playback for about a second.
     */
    private void updateByIndex() {
        if (index < recordData.routeCoordinates.size()) {
            // The drawn line is the prefix before the current point; the avatar marks the point at
            // index.
            lineGeoJsonSource.feature(Feature.fromGeometry(LineString.fromLngLats(recordData.routeCoordinates.subList(0, index))));
            curGeoJsonSource.feature(Feature.fromGeometry(recordData.routeCoordinates.get(index)));
            if (recordData.routeCoordinates.get(index) != null) {
                cameraBuilder.center(recordData.routeCoordinates.get(index));
            }
            // The camera jumps rather than eases on each step, keeping zoom 13 from startPlay.
            mapboxMap.setCamera(cameraBuilder.build());
        }
        if (index < recordData.timeVos.size()) {
            long time = recordData.timeVos.get(index);
            tvTime.setText(UnitConversionUtil.timeToHMS((int) time));
        }
        if (index < recordData.distanceList.size()) {
            Long distanceItem = recordData.distanceList.get(index);
            double distance = UnitConversionUtil.distanceConvert(distanceItem);
            ctvDistanceBottom.setText(String.valueOf(distance));

            // Lap ends are checked one at a time: with a distanceSum of 5000, a sample of 5010
            // places that lap's label and moves lapIndex on, so at most one lap is marked per
            // step.
            if (lapList != null && lapList.size() > 1 && lapIndex < lapList.size()) {
                LapBean lapBean = lapList.get(lapIndex);
                if (distanceItem > lapBean.getDistanceSum() && lapBean.getDistanceSum() > 0) {
                    if (!TextUtils.isEmpty(lapBean.geteLongitude()) && !TextUtils.isEmpty(lapBean.geteLatitude())) {
                        double longitude = Double.parseDouble(lapBean.geteLongitude());
                        double latitude = Double.parseDouble(lapBean.geteLatitude());
                        Point point = Point.fromLngLat(longitude, latitude);
                        createPoint(point, generateBitmap3(UnitConversionUtil.distanceSetting(lapBean.getDistanceSum()).getValue()));
                        lapIndex++;
                    }
                }
            }
        }
        if (index < recordData.speedVosList.size()) {
            // Per-sample speed uses the same divide-by-10 scaling as the average speed in init.
            double speed = UnitConversionUtil.speedSetting2((double) recordData.speedVosList.get(index).getValue() / 10);
            tvSpeed.setText(String.valueOf(speed));
        }

        if (recordData.altitudeFlag && index < recordData.altitudeVosList.size()) {
            float altitude = UnitConversionUtil.altitudeData(recordData.altitudeVosList.get(index).getValue());
            tvAltitude.setText(String.valueOf((int) altitude));
        }



        // Fires once per replay because the box turns VISIBLE and only a fresh startPlay sets it
        // back to GONE. The pause goes through stopPlayNoIcon, and startPlay from the paused state
        // resumes after another 200 ms.
        if (index > recordData.maxSpeedIndex && viewRealSpeed.getVisibility() == View.GONE) {
            viewRealSpeed.setVisibility(View.VISIBLE);
            viewRealDate.setVisibility(View.VISIBLE);
            double speed = UnitConversionUtil.speedSetting2((double) recordData.playMaxSpeed / 10);
            tvSpeedReal.setText(String.valueOf(speed));
            if (index < recordData.routeCoordinates.size()) {
                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_play_max_speed);
                b = Bitmap.createScaledBitmap(b, dipToPx(30), dipToPx(30), true);
                createPoint(recordData.routeCoordinates.get(index), b);
            }
            stopPlayNoIcon();
            // Clearing every queued message also drops a resume queued by an earlier maximum in
            // this same step, so crossing several maxima at once still gives a single one-second
            // pause.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPlay();
                }
            }, 1000);
        }
        // Cadence maximum follows the speed pattern, and only when the record has cadence data.
        if (recordData.cadenceFlag && index > recordData.maxCadenceIndex && viewRealCadence.getVisibility() == View.GONE) {
            viewRealCadence.setVisibility(View.VISIBLE);
            viewRealDate.setVisibility(View.VISIBLE);
            tvCadence.setText(String.valueOf(recordData.playMaxCadence));
            if (index < recordData.routeCoordinates.size()) {
                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_play_max_cadence);
                b = Bitmap.createScaledBitmap(b, dipToPx(30), dipToPx(30), true);
                createPoint(recordData.routeCoordinates.get(index), b);
            }
            stopPlayNoIcon();
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPlay();
                }
            }, 1000);

        }
        // Altitude maximum follows the same pattern, converting the stored value to the display
        // unit and showing it as a whole number.
        if (recordData.altitudeFlag && index > recordData.maxAltitudeIndex && viewRealAltitude.getVisibility() == View.GONE) {
            viewRealAltitude.setVisibility(View.VISIBLE);
            viewRealDate.setVisibility(View.VISIBLE);
            float altitude = UnitConversionUtil.altitudeData(recordData.playMaxAltitude);
            tvAltitudeReal.setText(String.valueOf((int) altitude));

            if (index < recordData.routeCoordinates.size()) {
                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_play_max_altitude);
                b = Bitmap.createScaledBitmap(b, dipToPx(30), dipToPx(30), true);
                createPoint(recordData.routeCoordinates.get(index), b);
            }
            stopPlayNoIcon();
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPlay();
                }
            }, 1000);
        }
        // Heart-rate maximum follows the same pattern, only when heart-rate data is present.
        if (recordData.hrmFlag && index > recordData.maxHrIndex && viewRealHr.getVisibility() == View.GONE) {
            viewRealHr.setVisibility(View.VISIBLE);
            viewRealDate.setVisibility(View.VISIBLE);
            tvHr.setText(String.valueOf(recordData.playMaxHr));
            if (index < recordData.routeCoordinates.size()) {
                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_play_max_hr);
                b = Bitmap.createScaledBitmap(b, dipToPx(30), dipToPx(30), true);
                createPoint(recordData.routeCoordinates.get(index), b);
            }
            stopPlayNoIcon();
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPlay();
                }
            }, 1000);

        }
        // Power maximum follows the same pattern, only when power data is present.
        if (recordData.powerFlag && index > recordData.maxPowerIndex && viewRealPower.getVisibility() == View.GONE) {
            viewRealPower.setVisibility(View.VISIBLE);
            viewRealDate.setVisibility(View.VISIBLE);
            tvPower.setText(String.valueOf(recordData.playMaxPower));
            if (index < recordData.routeCoordinates.size()) {
                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_play_max_power);
                b = Bitmap.createScaledBitmap(b, dipToPx(30), dipToPx(30), true);
                createPoint(recordData.routeCoordinates.get(index), b);
            }
            stopPlayNoIcon();
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPlay();
                }
            }, 1000);

        }
        // The progress series is rebuilt as entries 0 to index minus 1 of the full profile, so the
        // shaded area ends just behind the playback point.
        if (lineDataSet1 != null && entryList != null) {
            if (index < entryList.size()) {
                lineDataSet1.getValues().clear();
                lineDataSet1.getValues().addAll(entryList.subList(0, index));
                lineChart.invalidate();
            }
        }
    }

    /**
     * Puts the ride totals back into the fields that playback overwrote, returns to idle, hides
     * the chart, restores the end icon and re-adds the total marker that startPlay deleted. Lap
     * labels placed during playback stay on the map.
     */
    private void resetView() {
        if (recordData.mMotionDetailsResponse != null && recordData.mMotionDetailsResponse.getMotionCyclingResponseVo() != null) {
            MotionCyclingResponseVoBean motionCyclingResponseVo = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();

            double distance = motionCyclingResponseVo.getDistance() == null ? 0 : motionCyclingResponseVo.getDistance().doubleValue();
            UnitBean unitBean = UnitConversionUtil.distanceSetting(distance);
            ctvDistanceBottom.setText(unitBean.getValue());
            tvDistanceUnitBottom.setText(unitBean.getUnit());

            tvTime.setText(UnitConversionUtil.timeToHMS(motionCyclingResponseVo.getActivityTime()));

            double speed = motionCyclingResponseVo.getAvgSpeed() == null ? 0 : (motionCyclingResponseVo.getAvgSpeed().doubleValue() / 10);
            UnitBean speedUnitBean = UnitConversionUtil.speedSetting(speed);
            tvSpeed.setText(speedUnitBean.getValue());
            tvSpeedUnit.setText(speedUnitBean.getUnit());

            if (motionCyclingResponseVo.getAscent() != null) {
                UnitBean altitudeUnitBean = UnitConversionUtil.altitudeSetting(motionCyclingResponseVo.getAscent().intValue());
                tvAltitude.setText(altitudeUnitBean.getValue());
                tvAltitudeUnit.setText(altitudeUnitBean.getUnit());
            } else {
                tvAltitude.setText(String.valueOf(0));
                tvAltitudeUnit.setText(UnitConversionUtil.getAltitudeUnit());
            }
        }
        playState = 0;
        ivStart.setVisibility(View.VISIBLE);
        ivStart.setImageResource(R.drawable.play_map);
        viewRealDate.setVisibility(View.INVISIBLE);
        tvSave.setVisibility(View.VISIBLE);
        if (recordData.altitudeFlag) {
            lineChart.setVisibility(View.INVISIBLE);
        }
        // The end icon returns from its parked position to the last route point.
        endGeoJsonSource.feature(Feature.fromGeometry(recordData.routeCoordinates.get(recordData.routeCoordinates.size() - 1)));
        if (lapList != null && lapList.size() > 1) {
            createTotalPoint();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The immersive flags are applied again each time the activity returns to the foreground.
        View decorView = getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(flags);
    }

    @Override
    public void onBackPressed() {
        // Pausing before finishing cancels the pending step so it cannot run against a closing
        // activity.
        stopPlay();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the frame callback and any pending resume or reset so none runs after
        // destruction. While mMapConnection is still set, a recording was started and not ended,
        // so the service is unbound and stopped too.
        stopPlay();
        handler.removeCallbacksAndMessages(null);
        if (mMapConnection != null) {
            unbindService(mMapConnection);
            stopService(new Intent(getContext(), RecordService.class));
        }
    }

    /**
     * Receives the binder from RecordService, starts recording and then starts playback, so the
     * recording covers the replay from its first frame.
     */
    private class MapConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RecordService.RecordBinder binder = (RecordService.RecordBinder) service;
            recordService = binder.getService();
            // If startRecord throws, isRecording stays false and playback is not started.
            try {
                recordService.startRecord();
                isRecording = true;
                startPlay();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    }
}
