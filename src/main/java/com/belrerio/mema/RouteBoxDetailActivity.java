/*
 * Shows one saved route on a Mapbox map together with an elevation chart, its waypoints and its
 * user mark points, and offers actions on the route such as collect, rename, delete, share,
 * reverse and send to device. Loading runs as a chain. onCreate picks a map style, and the first
 * style load triggers getRouteById. Its result flows through updateData and downLoadGpx into
 * pairXml, which parses the GPX file on an IO thread and then calls upDateMap on the UI thread to
 * draw everything. The chart and the map are linked: dragging across the chart moves a marker
 * along the track until a short delay after the gesture ends. EventBus events keep other screens
 * in step, and isLoadOk gates most buttons until drawing has finished.
 */
package com.belrerio.mema;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.EdgeInsets;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;
import com.mapbox.maps.ViewAnnotationAnchor;
import com.mapbox.maps.ViewAnnotationOptions;
import com.mapbox.maps.extension.localization.StyleInterfaceExtensionKt;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin;
import com.mapbox.maps.extension.style.layers.properties.generated.SymbolZOrder;
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;
import com.mapbox.maps.plugin.animation.CameraAnimatorChangeListener;
import com.mapbox.maps.plugin.animation.MapAnimationOptions;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.plugin.gestures.OnMapClickListener;
import com.mapbox.maps.plugin.gestures.OnMapLongClickListener;
import com.mapbox.maps.viewannotation.ViewAnnotationManager;
import com.belrerio.mema.adapter.MarkPointAdapter;
import com.belrerio.mema.adapter.WptAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.DisEleListEleAnalysisVo;
import com.belrerio.mema.bean.EleAnalysisResponseVo;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.bean.PairXmlResult;
import com.belrerio.mema.bean.RouteInfo;
import com.belrerio.mema.bean.WptInfo;
import com.belrerio.mema.customview.LineChartMarkerView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.customview.MyLineChart;
import com.belrerio.mema.customview.SlideRecyclerView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.PointTypeEntity;
import com.belrerio.mema.db.entity.RouteInfoEntity;
import com.belrerio.mema.dialog.RouteDetailDialog;
import com.belrerio.mema.dialog.RouteMapTypeSelectDialog;
import com.belrerio.mema.dialog.SaveRouteDialog;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.dialog.TipDialog;
import com.belrerio.mema.eventbus.CancelCollectRouteEvent;
import com.belrerio.mema.eventbus.ChangeMapFaceEvent;
import com.belrerio.mema.eventbus.ChangeMapStyleEvent;
import com.belrerio.mema.eventbus.ChangeMarkPointEvent;
import com.belrerio.mema.eventbus.CollectRouteEvent;
import com.belrerio.mema.eventbus.DelMarkPointEvent;
import com.belrerio.mema.eventbus.DelRouteEvent;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.eventbus.ModifyRouteEvent;
import com.belrerio.mema.eventbus.ModifyRouteNameEvent;
import com.belrerio.mema.eventbus.SendRouteToDevEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.MarkPoint;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.request.DeletePointRequest;
import com.belrerio.mema.network.bean.request.DeleteRouteRequest;
import com.belrerio.mema.network.bean.request.QueryRouteRequest;
import com.belrerio.mema.network.bean.request.RouteCollectRequest;
import com.belrerio.mema.network.bean.request.UpdateRouteNameRequest;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.network.download.FileDownloadCallback;
import com.belrerio.mema.ui.EditMarkPointFragment;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BigDecimalUtils;
import com.belrerio.mema.utils.BitmapUtils;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.MapBoxUtils;
import com.belrerio.mema.utils.MapUtils;
import com.belrerio.mema.utils.MapboxHelper;
import com.belrerio.mema.utils.MapboxNaviHelper;
import com.belrerio.mema.utils.SlopeUtil;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.utils.WorkUtils;
import com.belrerio.mema.utils.XmlUtils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, and onClick dispatches on view id. All annotations share
 * one point manager and one polyline manager, which loadMap creates once. markPointInfoList and
 * markPointList are parallel lists: index i in one must name the same mark as index i in the
 * other.
 */
public class RouteBoxDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used by the map and loading steps; some other logs use their own literal tags.
     */
    private static final String TAG = "RouteDetailMapbox";
    /**
     * Main-thread handler that delays runnable after a chart gesture ends; onDestroy clears it of
     * all callbacks.
     */
    private final Handler handler = new Handler();
    private LinearLayout llBack;
    private ImageView ivBack;
    private ImageView ivRouteType;
    private TextView tvName;
    private ImageView ivCollect;
    private LinearLayout llMore;
    private ImageView ivMore;
    private CircleImageView ivAvatar;
    private TextView tvRouteNo;
    private TextView tvDateTime;
    private MapView mapView;
    private LinearLayout llLeft;
    private TextView tv3d;
    private ImageView ivMapSelect;
    private LinearLayout llBottom5;
    private RelativeLayout viewPointSwitch;
    private ImageView ivPoiSwitch;
    private TextView tvUnit;
    private ImageView ivLookOut;
    private MyLineChart lineChart;
    private MediumBoldTextView tvDistance;
    private TextView tvDistanceUnit;
    private MediumBoldTextView tvAscent;
    private TextView tvAscentUnit;
    private MediumBoldTextView tvDescent;
    private TextView tvDescentUnit;
    private SlideRecyclerView rvPoint;
    private View viewShare;
    private View viewSendDev;
    private ImageView ivDetail;
    private LinearLayout viewCer;
    /**
     * maxAltitude and minAltitude are raw altitudes from the parsed GPX. upDateMap converts them
     * to the display unit to size the chart's Y axis, and the look-out button passes them to
     * AltitudeAnalysisActivity.
     */
    private double maxAltitude;
    private double minAltitude;
    /**
     * Chart X span in metres, truncated to int, set by showLineChart. The X-axis formatter uses it
     * to detect the last label, which also gets the unit appended.
     */
    private int totalX;
    private FrameLayout flContent;
    private MediumBoldTextView tvWptTitle;
    private SwipeRecyclerView rvWpt;
    private ImageView ivCloseWptList;
    private LinearLayout viewWptSimple;
    private TextView tvAddressA;
    private LinearLayout viewWptCount;
    private TextView tvWptCount;
    private TextView tvAddressB;
    private LinearLayout viewSlope;
    private LinearLayout viewMark;
    private MediumBoldTextView tvMarkCount;
    private ImageView ivLocation;
    private WptAdapter wptAdapter;
    /**
     * Backing list for wptAdapter, built from wptList in upDateMap. Its A/1/2/…/B labels and
     * addresses are kept current by updateWpt.
     */
    private List<WptInfo> wptInfoList;
    private EditMarkPointFragment editMarkPoiDialog;
    private LinearLayout ctvTitle;
    /**
     * Map annotations for mark points, index-aligned with markPointInfoList. Each holds a JSON
     * "id" used to map a tap back to its list entry.
     */
    private List<PointAnnotation> markPointList;
    private PointAnnotationManager pointAnnotationManager;
    private PolylineAnnotationManager polylineAnnotationManager;
    private List<Point> wptList;
    private ViewAnnotationManager viewAnnotationManager;
    /**
     * Current-location marker. It is created by the first GetLocationEvent and stays null until
     * then, so createBackStart does nothing before a location arrives.
     */
    private PointAnnotation curPoint;
    private MapboxMap mapboxMap;

    /**
     * Track points from the GPX in file order. They feed the polyline, camera fitting, slope
     * analysis and the detail screen.
     */
    private List<Point> trkptList;

    private int routeId;

    private File gpxFile;
    private RouteInfo routeInfo;

    private MarkPointAdapter markPointAdapter;

    private List<MarkPointInfo> markPointInfoList;
    private File shareGpxFile;
    private SaveRouteDialog saveRouteDialog;

    private TipDialog delDialog;
    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;
    private SingleDialog selModeDialog;
    private RouteDetailDialog routeDetailDialog;
    /**
     * Set true only at the end of upDateMap. Most onClick actions return early until then, so they
     * never run on half-built data.
     */
    private boolean isLoadOk;
    private GesturesPlugin gesturesPlugin;
    private CameraAnimationsPlugin cameraAnimationsPlugin;
    /**
     * Last pitch reported by the camera animation listener. switch3d computes its relative pitch
     * change from it.
     */
    private double curPitch;
    /**
     * Whether the bottom panel is in its tall expanded state; setView5Height reads it to pick a
     * height.
     */
    private boolean isShowPoint;
    /**
     * True until the first style load completes. That first load alone fetches the route, and
     * later style switches only reload the style.
     */
    private boolean isFirst = true;
    private long userId;
    /**
     * Zoom used when centring on a mark point. It stays -1 until the first qualifying zoom change,
     * which sets it to that zoom plus 2, capped at 15.
     */
    private double firstZoom = -1;
    /**
     * Map style index, persisted through UserInfoHelper: 0 outdoors, 1 satellite, 2 satellite with
     * streets. onDestroy broadcasts it.
     */
    private int curMapStyle;
    private boolean isShow3d;
    private View viewAnnotation;
    private AsyncLayoutInflater asyncLayoutInflater;
    /**
     * Enlarged highlight marker for the mark point open in the edit panel. It is created once and
     * afterwards moved, or parked at (0,0) when the panel closes.
     */
    private PointAnnotation selMarker;
    private TextView mTvMsg;
    /**
     * Marker that follows the chart selection along the track. It is created on the first chart
     * selection and parked at (0,0) by runnable.
     */
    private PointAnnotation routePoint;
    /**
     * Slope-analysed elevation profile built by slopeAnalysis. It stays null when elevation and
     * track point counts differ, and then no chart is drawn.
     */
    private DisEleListEleAnalysisVo altitudeChartData;
    /**
     * Main elevation dataset. It is the only dataset with highlighting enabled, so chart
     * selections always land on its entries, which carry track Points.
     */
    private LineDataSet lineDataSet;
    /**
     * URL of the style last requested, so loadMap can ignore a request for the style already
     * shown.
     */
    private String curStyle;
    // 隐藏图表选中点对应的地图标记和提示
    private final Runnable runnable = new Runnable() {
        // Runs 200 ms after a chart gesture ends to clear the linked selection. It hides the info
        // window, parks routePoint at (0,0) rather than deleting it so later selections can reuse
        // it, and removes the chart marker and vertical highlight line.
        @Override
        public void run() {
            if (viewAnnotation != null) {
                viewAnnotation.setVisibility(View.GONE);
                viewAnnotationManager.updateViewAnnotation(viewAnnotation,
                        new ViewAnnotationOptions.Builder()
                                .anchor(ViewAnnotationAnchor.BOTTOM)
                                .build());
            }

            if (pointAnnotationManager != null && routePoint != null) {
                updatePoint(routePoint, Point.fromLngLat(0, 0));
            }

            if (lineDataSet != null) {
                lineChart.setMarker(null);
                lineDataSet.setDrawVerticalHighlightIndicator(false);
                lineChart.invalidate();
            }
        }
    };
    /**
     * Result of MarkListActivity. When a "mark_id" comes back, the matching mark's edit panel
     * opens. If no id matches, pos stays 0, so the first mark is shown, which assumes the list is
     * not empty.
     */
    private final ActivityResultLauncher<Intent> launcherMarkPoint = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Intent data = result.getData();
            int markId = data.getIntExtra("mark_id", 0);
            int pos = 0;
            for (int i = 0; i < markPointInfoList.size(); i++) {
                if (markPointInfoList.get(i).getId() == markId) {
                    pos = i;
                    break;
                }
            }
            showEditPoiDialog(pos);
        }
    });
    /**
     * Set in onDestroy. It keeps late async results such as upDateMap and location updates from
     * touching the destroyed screen.
     */
    private boolean isDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_box_detail);
        initView();
        // "userId" falls back to the signed-in user. updateData later overwrites it with the route
        // owner's id, which decides owner-only options in the dialogs.
        routeId = getIntent().getIntExtra("routeId", 0);
        userId = getIntent().getLongExtra("userId", getUserId_2());
        curMapStyle = UserInfoHelper.getInstance().getRouteMapBoxStyle();
        isShow3d = UserInfoHelper.getInstance().getRouteMapFace() == 1;
        if (isShow3d) {
            tv3d.setText(getResString(R.string.map_3d));
        } else {
            tv3d.setText(getResString(R.string.map_2d));
        }
        // All lists are created here before any async step can fill them. pairXml clears and
        // refills them, while the adapters keep referencing these same instances.
        wptList = new ArrayList<>();
        trkptList = new ArrayList<>();
        elevationResponseList = new ArrayList<>();
        roadList = new ArrayList<>();
        markPointInfoList = new ArrayList<>();
        markPointList = new ArrayList<>();
        wptAdressList = new ArrayList<>();
        wptInfoList = new ArrayList<>();
        wptAdapter = new WptAdapter(this, R.layout.item_wpt, wptInfoList, rvWpt);
        wptAdapter.setSwipeEnable(false);
        wptAdapter.setEdit(false);
        rvWpt.setLayoutManager(new LinearLayoutManager(this));
        rvWpt.setAdapter(wptAdapter);
        llBack.setOnClickListener(this);
        llMore.setOnClickListener(this);
        tv3d.setOnClickListener(this);
        ivMapSelect.setOnClickListener(this);
        viewShare.setOnClickListener(this);
        viewSendDev.setOnClickListener(this);
        ivCollect.setOnClickListener(this);
        llBottom5.setOnClickListener(this);
        viewPointSwitch.setOnClickListener(this);
        ivLookOut.setOnClickListener(this);
        ivDetail.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        viewWptCount.setOnClickListener(this);
        ivCloseWptList.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
        viewMark.setOnClickListener(this);
        initLineChart();
        markPointAdapter = new MarkPointAdapter(R.layout.item_mark_point, markPointInfoList);
        // Only the delete child view of a row is wired. Tapping it deletes on the server first,
        // and the local lists change only on success.
        markPointAdapter.addChildClickViewIds(R.id.view_delete);
        markPointAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int pos) {
                if (view.getId() == R.id.view_delete) {
                    showLoadingDialog();
                    delMarkPoint(pos);
                }
            }
        });
        markPointAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                showEditPoiDialog(position);
            }
        });
        rvPoint.setLayoutManager(new LinearLayoutManager(this));
        rvPoint.setAdapter(markPointAdapter);
        markPointAdapter.setEmptyView(R.layout.empty_mark_point);
        // Any stored style index other than 0 or 1 falls back to satellite streets, matching index
        // 2 in showMapTypeDialog.
        if (curMapStyle == 0) {
            loadMap("mapbox://styles/mapbox/outdoors-v11");
        } else if (curMapStyle == 1) {
            loadMap("mapbox://styles/mapbox/satellite-v9");
        } else {
            loadMap("mapbox://styles/mapbox/satellite-streets-v11");
        }
        // Navigation helper used only by createBackStart to compute a route back to the start.
        mapboxNaviHelper = new MapboxNaviHelper();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // Registration is guarded because EventBus throws if the same subscriber registers twice.
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Chart is drag-only: pinch, double-tap and Y scaling are off, and at least 3 metres of X stay
     * visible. Selection and gesture listeners here link chart positions to the map.
     */
    private void initLineChart() {

        lineChart.setVisibleXRangeMinimum(3);

        lineChart.setDrawGridBackground(false);

        lineChart.getLegend().setEnabled(false);

        lineChart.getDescription().setEnabled(false);

        lineChart.getAxisRight().setEnabled(false);
        // A high value-count limit keeps MPAndroidChart from hiding per-point drawing on long
        // tracks, although values are turned off on the datasets anyway.
        lineChart.setMaxVisibleValueCount(2000);
        lineChart.setNoDataText("");
        lineChart.setPinchZoom(false);
        lineChart.setDrawBorders(false);
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setScaleYEnabled(false);
        lineChart.setDragEnabled(true);

        lineChart.setExtraRightOffset(20f);
        lineChart.setExtraTopOffset(0f);
        lineChart.setExtraLeftOffset(10f);


        final YAxis axisLeft = lineChart.getAxisLeft();
        axisLeft.setTextColor(getResColor(R.color.color_76777D));
        axisLeft.setTextSize(10f);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setXOffset(5);
        axisLeft.setDrawGridLines(false);


        final XAxis xLabels = lineChart.getXAxis();
        xLabels.setDrawGridLines(false);
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
        xLabels.setGranularity(1f);
        xLabels.setTextColor(getResColor(R.color.color_76777D));
        xLabels.setTextSize(10f);
        xLabels.setAvoidFirstLastClipping(true);

        // X labels are distances converted by UnitConversionUtil. Only the last label, where value
        // >= totalX, gets the unit in parentheses. When that number is 10 or less, a narrow space
        // is appended, together with avoidFirstLastClipping shifting the shorter end label.
        xLabels.setValueFormatter(new ValueFormatter() {

            // 返回自定义的显示字符串
            @Override
            public String getFormattedValue(float value) {
                if (value >= totalX) {
                    String disStr = UnitConversionUtil.distanceSetting(value).getValue();
                    if (Double.parseDouble(disStr) > 10) {
                        return disStr + "(" + UnitConversionUtil.getUnit() + ")";
                    } else {
                        return disStr + "(" + UnitConversionUtil.getUnit() + ")" + "\u2005";
                    }
                }
                return UnitConversionUtil.distanceSetting(value).getValue();
            }

        });

        // Each entry's data is the track Point set in showLineChart, so a selection moves the map
        // marker to that location. The info window text is the entry's X distance converted to the
        // user's unit.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Object data1 = e.getData();
                if (data1 instanceof Point) {
                    Point point = (Point) data1;
                    // First selection: creates routePoint with sort key 100 and attaches an
                    // asynchronously inflated info window to its feature. viewAnnotation and
                    // mTvMsg stay null until that inflation callback runs.
                    if (routePoint == null) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_show_distance, mapView, false);
                        routePoint = addPoint(view, point, 100);
                        if (viewAnnotationManager != null) {
                            asyncLayoutInflater = new AsyncLayoutInflater(getContext());
                            viewAnnotationManager.addViewAnnotation(R.layout.view_map_infowindow,
                                    new ViewAnnotationOptions.Builder()
                                            .geometry(point)
                                            .anchor(ViewAnnotationAnchor.BOTTOM)
                                            .associatedFeatureId(routePoint.getFeatureIdentifier())
                                            .build(),
                                    asyncLayoutInflater,
                                    annotationView -> {
                                        viewAnnotation = annotationView;
                                        mTvMsg = annotationView.findViewById(R.id.tv_msg);
                                        UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());
                                        String msg = unitBean.getValue() + unitBean.getUnit();
                                        mTvMsg.setText(msg);
                                        return null;
                                    }
                            );
                        }
                    } else {
                        // Later selections reuse the marker and the window. Both are moved to the
                        // new point and made visible again after runnable hid them.
                        updatePoint(routePoint, point);
                        if (viewAnnotation != null) {
                            viewAnnotation.setVisibility(View.VISIBLE);
                            UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());
                            String msg = unitBean.getValue() + unitBean.getUnit();
                            mTvMsg.setText(msg);
                            viewAnnotationManager.updateViewAnnotation(viewAnnotation,
                                    new ViewAnnotationOptions.Builder()
                                            .geometry(point)
                                            .anchor(ViewAnnotationAnchor.BOTTOM)
                                            .build());

                        }
                    }
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });

        lineChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                // runnable removed the marker and the vertical indicator, so each new gesture
                // restores them before selection starts drawing again.
                if (lineDataSet != null) {
                    LineChartMarkerView lineChartMarkerView = new LineChartMarkerView(getContext(), R.layout.view_route_chart_mark);
                    lineChartMarkerView.setChartView(lineChart);
                    lineChart.setMarker(lineChartMarkerView);
                    lineDataSet.setDrawVerticalHighlightIndicator(true);
                    lineChart.invalidate();
                }
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                Log.e("Route", "onChartGestureEnd");
                // Removing first restarts the 200 ms delay. Only the last of several quick
                // gestures then clears the selection.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 200);
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
            }
        });

        // Initial marker, present before any gesture has run.
        LineChartMarkerView lineChartMarkerView = new LineChartMarkerView(getContext(), R.layout.view_route_chart_mark);
        lineChartMarkerView.setChartView(lineChart);
        lineChart.setMarker(lineChartMarkerView);
    }

    // 加载地图
    private void loadMap(String styleUrl) {
        if (!TextUtils.isEmpty(curStyle) && curStyle.equals(styleUrl)) {
            return;
        }
        curStyle = styleUrl;
        // On style switches the current style is first replaced with an empty URI before the new
        // one loads.
        if (!isFirst) {
            mapView.getMapboxMap().loadStyleUri("");
        }
        // 配置地图
        MapBoxUtils.setupMap(mapView);
        AnnotationPlugin plugin = mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        // Managers are made once. The polyline config takes "point_layer" as the layer to sit
        // below, so the route line draws under all point markers.
        if (plugin != null && pointAnnotationManager == null) {
            pointAnnotationManager = (PointAnnotationManager) plugin.createAnnotationManager(AnnotationType.PointAnnotation, new AnnotationConfig("", "point_layer", "point_source"));
            polylineAnnotationManager = (PolylineAnnotationManager) plugin.createAnnotationManager(AnnotationType.PolylineAnnotation, new AnnotationConfig("point_layer", "line_layer", "line_source"));
            // Only mark point annotations carry data with an "id". Taps on waypoints or other
            // markers find no match and are still consumed by returning true.
            pointAnnotationManager.addClickListener(new OnPointAnnotationClickListener() {
                @Override
                public boolean onAnnotationClick(@NonNull PointAnnotation pointAnnotation) {
                    JsonElement data = pointAnnotation.getData();
                    if (data != null && data.isJsonObject()) {
                        JsonObject asJsonObject = data.getAsJsonObject();
                        if (asJsonObject != null) {
                            int id = asJsonObject.get("id").getAsInt();
                            int pos = -1;
                            for (int i = 0; i < markPointInfoList.size(); i++) {
                                if (markPointInfoList.get(i).getId() == id) {
                                    pos = i;
                                    break;
                                }
                            }
                            if (pos != -1) {
                                showEditPoiDialog(pos);
                            }
                            return true;
                        }
                    }
                    return true;
                }
            });
        }
        if (viewAnnotationManager == null) {
            viewAnnotationManager = mapView.getViewAnnotationManager();
        }
        if (gesturesPlugin == null) {
            gesturesPlugin = mapView.getPlugin("MAPBOX_GESTURES_PLUGIN_ID");
            if (gesturesPlugin != null) {
                // A plain map tap closes the edit panel and returns false so it still reaches
                // other handlers. A long press closes it and consumes the event.
                gesturesPlugin.addOnMapClickListener(new OnMapClickListener() {
                    @Override
                    public boolean onMapClick(@NonNull Point point) {
                        if (editMarkPoiDialog != null) {
                            editMarkPoiDialog.dismiss();
                        }
                        return false;
                    }
                });
                gesturesPlugin.addOnMapLongClickListener(new OnMapLongClickListener() {
                    @Override
                    public boolean onMapLongClick(@NonNull Point point) {
                        if (editMarkPoiDialog != null) {
                            editMarkPoiDialog.dismiss();
                        }
                        return true;
                    }
                });
            }
        }
        // Listeners are registered on the camera plugin each time loadMap runs.
        cameraAnimationsPlugin = mapView.getPlugin("MAPBOX_CAMERA_PLUGIN_ID");
        if (cameraAnimationsPlugin != null) {
            // Any non-zero pitch counts as 3D. The label and the stored preference follow the
            // camera, including pitch changes made by the user's gestures.
            cameraAnimationsPlugin.addCameraPitchChangeListener(new CameraAnimatorChangeListener<Double>() {
                @Override
                public void onChanged(@NonNull Double pitch) {
                    Log.e(TAG, "onChanged==" + pitch);
                    if (curPitch == pitch) {
                        return;
                    }
                    curPitch = pitch;
                    isShow3d = curPitch != 0;
                    if (isShow3d) {
                        tv3d.setText(getResString(R.string.map_3d));
                        UserInfoHelper.getInstance().setRouteMapFace(1);
                    } else {
                        tv3d.setText(getResString(R.string.map_2d));
                        UserInfoHelper.getInstance().setRouteMapFace(0);
                    }
                }
            });
            // Records the first zoom change other than exactly 2 as firstZoom, plus 2 and capped
            // at 15. For example, zoom 11.3 gives 13.3 and zoom 14 gives 15. Later changes are
            // ignored once firstZoom is no longer -1.
            cameraAnimationsPlugin.addCameraZoomChangeListener(new CameraAnimatorChangeListener<Double>() {
                @Override
                public void onChanged(@NonNull Double zoom) {
                    if (zoom != null) {
                        if (zoom.doubleValue() == 2) {
                            return;
                        }
                        if (firstZoom == -1) {
                            if (zoom + 2 >= 15) {
                                firstZoom = 15;
                            } else {
                                firstZoom = zoom + 2;
                            }
                        }
                    }
                }
            });
        }
        // 加载图层
        mapboxMap = mapView.getMapboxMap();
        // 构建图层样式
        MapboxHelper mapboxHelper = new MapboxHelper();
        // Labels are localised to the device locale after each load. Only the first completed load
        // fetches the route, so switching styles never reloads route data.
        mapboxMap.loadStyle(mapboxHelper.createStyle(curStyle), (Style.OnStyleLoaded) style -> {
                    Log.e(TAG, "loadStyle");
                    // 本地化图层
                    StyleInterfaceExtensionKt.localizeLabels(style, Locale.getDefault());
                    if (isFirst) {
                        isFirst = false;
                        getRouteById();
                    }
                }
        );
    }

    /**
     * Fetches the route's metadata for routeId as the signed-in user. Success continues the chain
     * in updateData. The loading dialog stays up until upDateMap or a failure hides it.
     */
    private void getRouteById() {
        showLoadingDialog();
        QueryRouteRequest request = new QueryRouteRequest();
        request.setId(routeId);
        request.setSession(getSession());
        request.setUserId(getUserId_2());
        RetrofitUtils.getApiUrl().queryRouteById(request).compose(observableToMain()).subscribe(new MyObserver<RouteInfo>() {
            @Override
            public void onSuccess(RouteInfo data) {
                routeInfo = data;
                updateData();
            }

            @Override
            public void onFailure(int code, int msgId) {
                hideLoadingDialog();
            }
        });
    }

    /**
     * Fills the header and statistics from routeInfo, then starts the GPX download. Certification
     * badges are 20dp images with an 8dp left margin, added to a container that is cleared first
     * so repeat calls do not duplicate them.
     */
    private void updateData() {
        userId = routeInfo.getUserId();
        if (routeInfo.getCertifiUrl() != null && routeInfo.getCertifiUrl().size() > 0) {
            viewCer.setVisibility(View.VISIBLE);
            viewCer.removeAllViews();
            for (int i = 0; i < routeInfo.getCertifiUrl().size(); i++) {
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dipToPx(getContext(), 20), AppUtils.dipToPx(getContext(), 20));
                layoutParams.setMargins(AppUtils.dipToPx(getContext(), 8), 0, 0, 0);
                imageView.setLayoutParams(layoutParams);
                imageView.setId(View.generateViewId());
                GlideUtils.loadImgByUrl(getContext(), imageView, routeInfo.getCertifiUrl().get(i).getCertifiImg());
                viewCer.addView(imageView);
            }
        } else {
            viewCer.setVisibility(View.INVISIBLE);
        }
        // Device-origin routes hide the more-menu, so they cannot be edited, copied or deleted
        // from here.
        if (routeInfo.isFromDev()) {
            llMore.setVisibility(View.INVISIBLE);
        }
        tvName.setText(routeInfo.getName());
        String routeNo = "#" + routeInfo.getRouteNo();
        tvRouteNo.setText(routeNo);
        if (routeInfo.getRouteType() == 1) {
            ivRouteType.setImageResource(R.drawable.ic_route_type_1);
        } else {
            ivRouteType.setImageResource(R.drawable.ic_route_type_2);
        }
        if (routeInfo.getCollectStatus() == 1) {
            ivCollect.setImageResource(R.drawable.ic_has_collect);
        } else {
            ivCollect.setImageResource(R.drawable.ic_collect_normal);
        }
        GlideUtils.loadImgAvatarUrl(this, ivAvatar, routeInfo.getHeaderUrl());
        UnitBean unitBean = UnitConversionUtil.distanceSetting(routeInfo.getDistance());
        tvDistance.setText(unitBean.getValue());
        tvDistanceUnit.setText(unitBean.getUnit());
        // createDate is expected as epoch milliseconds in a string. A parse failure only leaves
        // the date text empty.
        try {
            String dateTime = DateUtils.longToString(Long.parseLong(routeInfo.getCreateDate()), "yyyy-MM-dd HH:mm");
            tvDateTime.setText(dateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        unitBean = UnitConversionUtil.altitudeSetting1(routeInfo.getAscent());
        tvAscent.setText(unitBean.getValue());
        tvAscentUnit.setText(unitBean.getUnit());
        // The third statistic shows average up slope, stored in hundredths of a percent. For
        // example, 1234 becomes 12.3 with "%".
        tvDescent.setText(String.valueOf(BigDecimalUtils.div(routeInfo.getAvgUpSlope(), 100, 1)));
        tvDescentUnit.setText("%");
        // Local GPX cache: external files dir, then the signed-in user's id, then "gpx", then
        // routeNo.gpx. delRoute deletes this same file.
        String gpxFilePath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "gpx" + File.separator + routeInfo.getRouteNo() + ".gpx";
        Log.e(TAG, "gpxFilePath==" + gpxFilePath);
        gpxFile = new File(gpxFilePath);
        Log.e(TAG, "down gpx");
        downLoadGpx(gpxFilePath);
    }

    /**
     * Renders a view to a bitmap and places it centred at point. sortKey orders symbols within the
     * shared layer: -1 for the location, 0 for waypoints, 50 for mark points, 100 for the chart
     * and selection markers. It returns null before the manager exists.
     */
    private PointAnnotation addPoint(View view, Point point, float sortKey) {
        if (pointAnnotationManager != null) {
            PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions().withPoint(point).withIconAnchor(IconAnchor.CENTER)
                    .withSymbolSortKey(sortKey)
                    .withIconImage(BitmapUtils.generate(view));
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            PointAnnotation pointAnnotation = pointAnnotationManager.create(pointAnnotationOptions);
            return pointAnnotation;
        }
        return null;
    }

    /**
     * Draws the track as an 8-width, round-joined line in the main colour. It is called only with
     * at least two points.
     */
    private PolylineAnnotation createPolyline(List<Point> wpList) {
        if (polylineAnnotationManager != null) {
            PolylineAnnotationOptions polylineAnnotationOptions = new PolylineAnnotationOptions()
                    .withPoints(wpList)
                    .withLineJoin(LineJoin.ROUND)
                    .withLineColor(getResColor(R.color.main_color))
                    .withLineWidth(8.0);
            PolylineAnnotation polylineAnnotation = polylineAnnotationManager.create(polylineAnnotationOptions);
            return polylineAnnotation;
        }
        return null;
    }

    /**
     * Parses the GPX off the main thread and refills every route list. It then builds the slope
     * profile and the shareable GPX file, and hands off to upDateMap on the UI thread.
     */
    private void pairXml(File file) {
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void result) {
                upDateMap();
            }

            @Override
            public void doOnIOThread() {
                wptList.clear();
                trkptList.clear();
                elevationResponseList.clear();
                roadList.clear();
                wptAdressList.clear();
                wptInfoList.clear();
                PairXmlResult pareXml = XmlUtils.pareXml(file.getPath());
                // The raw LatLngBean lists are kept as well, because createReverse and the share
                // file need the full GPX data, not just Points.
                wpLatLngBeanList = pareXml.getWptList();
                trkLatLngBeanList = pareXml.getGpsLatLngList();
                for (LatLngBean bean : wpLatLngBeanList) {
                    wptList.add(Point.fromLngLat(bean.longitude, bean.latitude));
                    wptAdressList.add(bean.getAddress());
                }
                for (LatLngBean bean : trkLatLngBeanList) {
                    trkptList.add(Point.fromLngLat(bean.longitude, bean.latitude));
                }
                elevationResponseList.addAll(pareXml.getElevationResponseList());
                roadList.addAll(pareXml.getRoadList());
                Log.e(TAG, "trkptList==" + trkptList.size());
                Log.e(TAG, "roadList==" + roadList.size());
                Log.e(TAG, "elevationResponseList==" + elevationResponseList.size());
                // Runs after both lists are filled, since it pairs track points with elevations by
                // index.
                slopeAnalysis();
                minAltitude = pareXml.getMinAltitude();
                maxAltitude = pareXml.getMaxAltitude();
                shareGpxFile = XmlUtils.createShareAltitudeXML(routeInfo.getRouteNo(), wpLatLngBeanList, trkLatLngBeanList, roadList, elevationResponseList);
            }
        });
    }

    private List<ElevationResponse> elevationResponseList;
    private List<String> roadList;
    private List<String> wptAdressList;
    private List<LatLngBean> wpLatLngBeanList;
    private List<LatLngBean> trkLatLngBeanList;


    /**
     * Builds rows of [cumulative distance, elevation, latitude, longitude] only when every track
     * point has an elevation. For example, segment lengths of 120 and 80 give distances 0, 120 and
     * 200. SlopeUtil then groups the rows into graded segments for the chart.
     */
    private void slopeAnalysis() {
        List<double[]> list = new ArrayList<>();
        double distance = 0;
        if (elevationResponseList.size() > 0 && elevationResponseList.size() == trkptList.size()) {
            for (int i = 0; i < elevationResponseList.size(); i++) {
                // 累计距离, 海拔, 纬度, 经度
                double[] arr = new double[4];
                if (i == 0) {
                    arr[0] = 0;
                    arr[1] = elevationResponseList.get(i).getElevation();
                } else {
                    distance = distance + MapUtils.getDistance(trkptList.get(i - 1).longitude(), trkptList.get(i - 1).latitude(),
                            trkptList.get(i).longitude(), trkptList.get(i).latitude());
                    arr[0] = distance;
                    arr[1] = elevationResponseList.get(i).getElevation();
                }
                arr[2] = trkptList.get(i).latitude();
                arr[3] = trkptList.get(i).longitude();
                list.add(arr);
            }
            List<EleAnalysisResponseVo> eleAnalysis = SlopeUtil.getEleAnalysis(list);
            altitudeChartData = SlopeUtil.extractDisEleList(list, eleAnalysis);
            // Kept on routeViewModel as well, which the look-out button also sets before opening
            // AltitudeAnalysisActivity.
            routeViewModel.altitudeChartData = altitudeChartData;
        }
    }

    /**
     * Draws the parsed route and fills every panel. Steps in order: polyline; waypoint markers and
     * list; address lookups; camera fit and pitch; elevation chart; mark points. It ends by hiding
     * the loading dialog and setting isLoadOk.
     */
    private void upDateMap() {
        Log.e("RouteDetail", "isDestroy==" + isDestroy);
        if (isDestroy) {
            return;
        }
        if (trkptList.size() >= 2) {
            createPolyline(trkptList);
        }
        // A GPX without waypoints still gets A and B markers, taken from the first and last track
        // points.
        if (wptList.size() == 0 && trkptList.size() > 0) {
            wptList.add(trkptList.get(0));
            wptList.add(trkptList.get(trkptList.size() - 1));
        }
        // Labels are A for the first, B for the last, and the index for the others. For example,
        // four waypoints give A, 1, 2, B, matching updateWpt.
        for (int i = 0; i < wptList.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = view.findViewById(R.id.tv_name);
            if (i == 0) {
                tvName.setText("A");
            } else if (i == wptList.size() - 1) {
                tvName.setText("B");
            } else {
                tvName.setText(String.valueOf(i));
            }
            addPoint(view, wptList.get(i), 0);
            WptInfo wptInfo = new WptInfo();
            wptInfo.setLat(wptList.get(i).latitude());
            wptInfo.setLng(wptList.get(i).longitude());
            if (i < wptAdressList.size()) {
                wptInfo.setAddress(wptAdressList.get(i));
            }
            wptInfoList.add(wptInfo);
        }
        updateWpt();
        for (int i = 0; i < wptInfoList.size(); i++) {
            // Empty addresses, or ones starting with the fixed placeholder prefix, are resolved by
            // reverse geocoding, which updates the list when each reply arrives.
            if (TextUtils.isEmpty(wptInfoList.get(i).getAddress()) || wptInfoList.get(i).getAddress().startsWith("途经点")) {
                getWptAddress(wptInfoList.get(i));
            }

        }
        int top = dipToPx(40);
        int right = dipToPx(320);
        int left = dipToPx(40);
        // EdgeInsets takes top, left, bottom, right, so the value held in right pads the bottom by
        // 320dp. This keeps the track clear of the bottom panel.
        CameraOptions cameraOptions = mapboxMap.cameraForGeometry(
                LineString.fromLngLats(trkptList),
                new EdgeInsets(top, left, right, left),
                0.0, 0.0);
        mapboxMap.setCamera(cameraOptions);
        // Both pitch changes are relative and animate over 2 seconds. The pitch listener then
        // syncs tv3d and the stored face preference.
        if (isShow3d) {
            if (cameraAnimationsPlugin != null) {
                cameraAnimationsPlugin.pitchBy(70.0, new MapAnimationOptions.Builder().duration(2 * 1000L).build());
            }
        } else {
            if (cameraAnimationsPlugin != null) {
                cameraAnimationsPlugin.pitchBy(-85.0, new MapAnimationOptions.Builder().duration(2 * 1000L).build());
            }
        }
        String unit = "(" + UnitConversionUtil.getAltitudeUnit() + ")";
        tvUnit.setText(unit);
        setView5Height();
        // Converts raw altitudes to the display unit before ChartUtils picks axis bounds. The
        // chart spans base altitudeDifference[1] up to five steps of altitudeDifference[0]. For
        // example, [100, 200] gives 200 to 700.
        int[] altitudeDifference = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()),
                Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
        showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color),
                altitudeDifference[1] + altitudeDifference[0] * 5, altitudeDifference[1]);
        List<MarkPoint> pointsList = routeInfo.getPointsList();
        if (pointsList != null && pointsList.size() > 0) {
            for (MarkPoint markPoint : pointsList) {
                // Marks whose point type is not in the local database are skipped entirely, so
                // they appear neither on the map nor in the list.
                PointTypeEntity pointTypeEntity = DbUtils.getPointTypeById(markPoint.getPointsTypeNo());
                if (pointTypeEntity != null) {
                    Log.e("Route", "pointTypeEntity");
                    double latitude = markPoint.getLat();
                    double longitude = markPoint.getLon();
                    MarkPointInfo markPointInfo = new MarkPointInfo();
                    // Server altitude is in hundredths. For example, 12345 becomes 123.45, and is
                    // then converted to the display unit and parsed as an integer.
                    double altitude = BigDecimalUtils.div(markPoint.getAltitude(), 100, 2);
                    markPointInfo.setAltitude(Integer.parseInt(UnitConversionUtil.altitudeSetting(altitude).getValue()));
                    markPointInfo.setLat(latitude);
                    markPointInfo.setLng(longitude);
                    markPointInfo.setRoad(markPoint.getRoadName());
                    markPointInfo.setName(markPoint.getPointsName());
                    markPointInfo.setPointTypeEntity(pointTypeEntity);
                    markPointInfo.setId(markPoint.getId());
                    markPointInfo.setLatLng(markPoint.getLatLon());
                    markPointInfoList.add(markPointInfo);
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                    // Each mark is first placed with the default icon view, and loadMarkPointIcon
                    // swaps in the type's image once it downloads.
                    PointAnnotation pointAnnotation = addPoint(view, Point.fromLngLat(longitude, latitude), 50);
                    if (pointAnnotation != null) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("id", markPointInfo.getId());
                        pointAnnotation.setData(jsonObject);
                        markPointList.add(pointAnnotation);
                    }
                }
            }
            for (int i = 0; i < markPointList.size(); i++) {
                loadMarkPointIcon(i);
            }
        }
        markPointAdapter.notifyDataSetChanged();
        if (markPointInfoList.size() > 0) {
            viewMark.setVisibility(View.VISIBLE);
            tvMarkCount.setText("(" + markPointInfoList.size() + ")");
        } else {
            viewMark.setVisibility(View.INVISIBLE);
        }
        ivDetail.setVisibility(View.VISIBLE);
        hideLoadingDialog();
        isLoadOk = true;
    }

    /**
     * Downloads a mark's type icon and re-renders its map marker with it. pos indexes both
     * parallel lists, so it must still be valid when the download completes.
     */
    private void loadMarkPointIcon(int pos) {
        Glide.with(RouteBoxDetailActivity.this).load(markPointInfoList.get(pos).getPointTypeEntity().getPointsTypeUrl()).dontAnimate()
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = view.findViewById(R.id.iv_poi);
                        ivPoi.setImageDrawable(resource);
                        markPointList.get(pos).setIconImageBitmap(BitmapUtils.generate(view));
                        updatePoint(markPointList.get(pos));
                    }
                });
    }

    /**
     * Builds the elevation chart from the slope profile, with X as distance from the first row and
     * Y as altitude in the display unit. It does nothing for a missing or empty profile. For
     * example, rows spanning 0 to 5230.7 metres set totalX and the X maximum to 5230.
     */
    private void showLineChart(DisEleListEleAnalysisVo list, Drawable drawable, int color, double maxAltitude, double minAltitude) {
        Log.i("showLineChart", "max=" + maxAltitude + "min=" + minAltitude);
        if (list == null || list.disEle == null || list.disEle.size() == 0) {
            return;
        }
        lineChart.clear();
        final YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        // Old data and limit lines go first so repeated calls start from an empty chart.
        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 0) {
            lineChart.getData().removeDataSet(0);
        }
        leftAxis.setSpaceBottom(0);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(Math.round(value));
            }
        });
        leftAxis.setAxisMinimum((float) minAltitude);
        leftAxis.setAxisMaximum((float) maxAltitude);
        // With the count forced to 2, only the minimum and maximum altitudes are labelled.
        leftAxis.setLabelCount(2, true);
        List<Entry> values = new ArrayList<>();
        double earliestDis = list.disEle.get(0)[0];
        for (double[] next : list.disEle) {
            Entry entry = new Entry((float) (next[0] - earliestDis), UnitConversionUtil.altitudeData(next[1]));
            entry.setData(Point.fromLngLat(next[3], next[2]));
            values.add(entry);
        }
        double firstDis = list.disEle.get(0)[0];
        totalX = (int) (list.disEle.get(list.disEle.size() - 1)[0] - firstDis);
        final XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(totalX);
        xAxis.setLabelCount(4, true);
        xAxis.setAvoidFirstLastClipping(true);
        lineDataSet = new LineDataSet(values, "");
        lineDataSet.setDrawIcons(true);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);

        lineDataSet.setColor(color);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(5f);
        lineDataSet.setIconsOffset(MPPointF.getInstance(5f, 5f));
        // Fill goes down to the axis minimum, not to zero, so the gradient fills the area under
        // the line within the visible range.
        lineDataSet.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return lineChart.getAxisLeft().getAxisMinimum();
            }
        });
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillDrawable(drawable);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);

        // Slope datasets are added after the main one, so the main dataset keeps index 0, and they
        // draw over it at double width.
        addSlopeLine(dataSets, list.disEle);
        Log.e("AltitudeAnalysis", "dataSets==" + dataSets.size());
        LineData data = new LineData(dataSets);

        lineChart.setData(data);
        lineChart.invalidate();
    }

    /**
     * Adds one coloured dataset per slope segment, holding the rows from its start index to its
     * end index inclusive. For example, indices 3 to 7 give five entries. Levels 0 to 4 map to
     * slope colours and any other level to the main colour. Highlighting is off so selection stays
     * on the main line.
     */
    private void addSlopeLine(ArrayList<ILineDataSet> dataSets, List<double[]> list) {
        List<EleAnalysisResponseVo> eleAnalysis = altitudeChartData.getEleAnalysis();
        if (eleAnalysis != null) {
            for (int i = 0; i < eleAnalysis.size(); i++) {
                List<Entry> values = new ArrayList<>();
                double earliestDis = list.get(0)[0];
                for (int j = 0; j < list.size(); j++) {
                    if (j >= eleAnalysis.get(i).getStartDisIndex() && j <= eleAnalysis.get(i).getEndDisIndex()) {
                        if (j == eleAnalysis.get(i).getEndDisIndex()) {
                            Entry entry = new Entry((float) (list.get(j)[0] - earliestDis), UnitConversionUtil.altitudeData(list.get(j)[1]));
                            values.add(entry);
                        } else {
                            Entry entry = new Entry((float) (list.get(j)[0] - earliestDis), UnitConversionUtil.altitudeData(list.get(j)[1]));
                            values.add(entry);
                        }
                    }
                }
                LineDataSet lineDataSet = new LineDataSet(values, "");
                lineDataSet.setDrawIcons(true);
                lineDataSet.setLineWidth(2f);
                lineDataSet.setDrawCircleHole(false);
                lineDataSet.setDrawValues(false);
                lineDataSet.setDrawCircles(false);

                int level = eleAnalysis.get(i).getLevel();
                if (level == 0) {
                    lineDataSet.setColor(getResColor(R.color.slope_lev_0));
                } else if (level == 1) {
                    lineDataSet.setColor(getResColor(R.color.slope_lev_1));
                } else if (level == 2) {
                    lineDataSet.setColor(getResColor(R.color.slope_lev_2));
                } else if (level == 3) {
                    lineDataSet.setColor(getResColor(R.color.slope_lev_3));
                } else if (level == 4) {
                    lineDataSet.setColor(getResColor(R.color.slope_lev_4));
                } else {
                    lineDataSet.setColor(getResColor(R.color.main_color));
                }
                lineDataSet.setFormLineWidth(1f);
                lineDataSet.setFormSize(5f);
                lineDataSet.setHighlightEnabled(false);
                dataSets.add(lineDataSet);
            }
        }
    }

    /**
     * Downloads the route's GPX URL to savePath and parses the saved file on success. A failure
     * only hides the loading dialog, leaving the screen without track data.
     */
    private void downLoadGpx(String savePath) {
        RetrofitUtils.downloadUrl(routeInfo.getRoute()).execute(savePath, new FileDownloadCallback<File>() {
            @Override
            public void onSuccess(File data) {
                pairXml(data);
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {

            }

            @Override
            public void onFail(Throwable e) {
                hideLoadingDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back) {
            finish();
        } else if (id == R.id.ll_more) {
            // Owner and device checks live in showDetailDialog and updateData. Here only load
            // completion is required.
            if (routeInfo == null || !isLoadOk) {
                return;
            }
            showDetailDialog();
        } else if (id == R.id.tv_3d) {
            if (!isLoadOk) {
                return;
            }
            if (editMarkPoiDialog != null) {
                editMarkPoiDialog.dismiss();
            }
            switch3d();
        } else if (id == R.id.iv_map_select) {
            if (!isLoadOk) {
                return;
            }
            if (editMarkPoiDialog != null) {
                editMarkPoiDialog.dismiss();
            }
            showMapTypeDialog();
        } else if (id == R.id.ll_chart_full) {
            // isFastClick debounces repeated taps that would open duplicate screens.
            if (!isLoadOk || isFastClick()) {
                return;
            }
            Intent intent = new Intent(this, AltitudeAnalysisActivity.class);
            intent.putExtra("mapType", 1);
            startActivity(intent);
        } else if (id == R.id.view_share) {
            if (routeInfo == null || !isLoadOk) {
                return;
            }
            // Shares the altitude-enriched GPX built in pairXml, then records a share in the route
            // statistics (type 1; sending to a device is type 2).
            shareFile(shareGpxFile);
            WorkUtils.updateRouteStatistic(1, routeId);
        } else if (id == R.id.view_send_dev) {
            if (routeInfo == null || !isLoadOk || isFastClick()) {
                return;
            }
            WorkUtils.updateRouteStatistic(2, routeId);
            SendRouteToDevEvent sendRouteToDevEvent = new SendRouteToDevEvent();
            sendRouteToDevEvent.setDistance((int) routeInfo.getDistance());
            sendRouteToDevEvent.setRouteNo(routeInfo.getRouteNo());
            sendRouteToDevEvent.setRouteUrl(routeInfo.getRoute());
            sendRouteToDevEvent.setRouteName(routeInfo.getName());
            EventBus.getDefault().post(sendRouteToDevEvent);
        } else if (id == R.id.iv_collect) {
            if (routeInfo != null) {
                if (routeInfo.getCollectStatus() == 0) {
                    collect();
                } else {
                    cancelCollect();
                }
            }
        } else if (id == R.id.view_point_switch) {
            // Collapsing restores the simple waypoint summary, while expanding only changes the
            // state, icon and panel height.
            if (isShowPoint) {
                isShowPoint = false;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_show);
                rvWpt.setVisibility(View.GONE);
                ivCloseWptList.setVisibility(View.GONE);
                tvWptTitle.setVisibility(View.GONE);
                viewWptSimple.setVisibility(View.VISIBLE);
                setView5Height();
            } else {
                isShowPoint = true;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
                setView5Height();
            }
        } else if (id == R.id.iv_look_out) {
            if (altitudeChartData == null || !isLoadOk || isFastClick()) {
                return;
            }
            routeViewModel.altitudeChartData = altitudeChartData;
            Intent intent = new Intent(this, AltitudeAnalysisActivity.class);
            intent.putExtra("maxAltitude", maxAltitude);
            intent.putExtra("minAltitude", minAltitude);
            startActivity(intent);
        } else if (id == R.id.iv_detail) {
            if (!isLoadOk) {
                return;
            }
            if (editMarkPoiDialog != null) {
                editMarkPoiDialog.dismiss();
            }
            // The detail screen reads its data from routeViewModel, so the lists are handed over
            // before the jump instead of through the intent.
            routeViewModel.markPointInfoList = markPointInfoList;
            routeViewModel.mapbox_wptList = wptList;
            routeViewModel.mapbox_trkptList = trkptList;
            routeViewModel.routeId = routeId;
            routeViewModel.userId = userId;
            jumpPage(RouteFullDetailMapboxActivity.class);
        } else if (id == R.id.iv_avatar) {
            if (isFastClick()) {
                return;
            }
            Intent intent = new Intent(this, PersonalZoneActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
        } else if (id == R.id.view_wpt_count) {
            // Either branch shows the full waypoint list. When the panel was collapsed, it is also
            // expanded and the switch icon updated.
            if (!isShowPoint) {
                rvWpt.setVisibility(View.VISIBLE);
                ivCloseWptList.setVisibility(View.VISIBLE);
                tvWptTitle.setVisibility(View.VISIBLE);
                viewWptSimple.setVisibility(View.GONE);
                isShowPoint = true;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
                setView5Height();
            } else {
                rvWpt.setVisibility(View.VISIBLE);
                tvWptTitle.setVisibility(View.VISIBLE);
                ivCloseWptList.setVisibility(View.VISIBLE);
                viewWptSimple.setVisibility(View.GONE);
                setView5Height();
            }
        } else if (id == R.id.iv_close_wpt_list) {
            ivCloseWptList.setVisibility(View.GONE);
            viewWptSimple.setVisibility(View.VISIBLE);
            rvWpt.setVisibility(View.GONE);
            tvWptTitle.setVisibility(View.GONE);
        } else if (id == R.id.iv_location) {
            // Moves to the last known location unless both coordinates are -1, then asks for
            // location permission to keep updates coming.
            if (LocationHelper.getInstance().getLatitude() != -1 || LocationHelper.getInstance().getLongitude() != -1) {
                moveCamera(Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude()));
                checkLocPermissions(true);
            }
        } else if (id == R.id.view_mark) {
            if (!isLoadOk) {
                return;
            }
            // The mark list screen reads and edits the shared list. Its result reopens the chosen
            // mark through launcherMarkPoint.
            routeViewModel.markPointInfoList = markPointInfoList;
            routeViewModel.routeId = routeId;
            Intent intent = new Intent(this, MarkListActivity.class);
            launcherMarkPoint.launch(intent);
        }
    }

    /**
     * Builds a new menu dialog on each open. Copy opens the editor with source 3 and editType 1,
     * and edit keeps the route's own source with editType 0. Non-owners get a restricted menu
     * through setNotOwner.
     */
    private void showDetailDialog() {
        routeDetailDialog = new RouteDetailDialog(this);
        routeDetailDialog.setOnClickListener(new RouteDetailDialog.OnClickListener() {
            @Override
            public void onCopy() {
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(getContext(), EditMapRouteActivity.class);
                intent.putExtra("routeId", routeId);
                intent.putExtra("source", 3);
                intent.putExtra("editType", 1);
                intent.putExtra("mapType", 1);
                startActivity(intent);
            }

            @Override
            public void onRename() {
                showSaveRouteDialog();
            }

            @Override
            public void onEdit() {
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(getContext(), EditMapRouteActivity.class);
                intent.putExtra("routeId", routeId);
                intent.putExtra("source", routeInfo.getSource());
                intent.putExtra("editType", 0);
                intent.putExtra("mapType", 1);
                startActivity(intent);
            }

            @Override
            public void onDel() {
                showDelDialog();
            }

            @Override
            public void onHelp() {
                showH5(12, 1);
            }

            @Override
            public void onReversal() {
                createReverse();
            }

            @Override
            public void onBackStart() {
                createBackStart();
            }
        });
        if (userId != getUserId_2()) {
            routeDetailDialog.setNotOwner();
        }
        routeDetailDialog.show();
    }

    /**
     * Toggles between 3D at pitch 70 and flat at pitch 0, animated over 2 seconds. Pitch changes
     * are relative. For example, at pitch 20, turning 3D on pitches by 50, and turning it off
     * pitches by -20. No animation runs if the pitch is already at least 70.
     */
    private void switch3d() {
        isShow3d = !isShow3d;
        if (isShow3d) {
            UserInfoHelper.getInstance().setRouteMapFace(1);
            if (cameraAnimationsPlugin != null && !(curPitch >= 70)) {
                cameraAnimationsPlugin.pitchBy(70.0 - curPitch, new MapAnimationOptions.Builder().duration(2 * 1000L).build());
            }
        } else {
            UserInfoHelper.getInstance().setRouteMapFace(0);
            if (cameraAnimationsPlugin != null) {
                cameraAnimationsPlugin.pitchBy(-curPitch, new MapAnimationOptions.Builder().duration(2 * 1000L).build());
            }
        }
    }

    /**
     * The dialog is created once and reused. Each item stores its index, persists it, and reloads
     * the map, and loadMap ignores choosing the current style.
     */
    private void showMapTypeDialog() {
        if (routeMapTypeSelectDialog == null) {
            routeMapTypeSelectDialog = new RouteMapTypeSelectDialog(this, 1);
        }
        routeMapTypeSelectDialog.setSelect(curMapStyle);
        routeMapTypeSelectDialog.getViewMapItem1().setOnClickListener((v) -> {
            curMapStyle = 0;
            UserInfoHelper.getInstance().setRouteMapBoxStyle(0);
            routeMapTypeSelectDialog.setSelect(curMapStyle);
            routeMapTypeSelectDialog.dismiss();
            loadMap("mapbox://styles/mapbox/outdoors-v11");
        });
        routeMapTypeSelectDialog.getViewMapItem2().setOnClickListener((v) -> {
            curMapStyle = 1;
            UserInfoHelper.getInstance().setRouteMapBoxStyle(1);
            routeMapTypeSelectDialog.setSelect(curMapStyle);
            routeMapTypeSelectDialog.dismiss();
            loadMap("mapbox://styles/mapbox/satellite-v9");
        });
        routeMapTypeSelectDialog.getViewMapItem3().setOnClickListener((v) -> {
            curMapStyle = 2;
            UserInfoHelper.getInstance().setRouteMapBoxStyle(2);
            routeMapTypeSelectDialog.setSelect(curMapStyle);
            routeMapTypeSelectDialog.dismiss();
            loadMap("mapbox://styles/mapbox/satellite-streets-v11");
        });
        routeMapTypeSelectDialog.show();
    }

    private void initView() {
        llBack = findViewById(R.id.ll_back);
        ivBack = findViewById(R.id.iv_back);
        ivRouteType = findViewById(R.id.iv_route_type);
        tvName = findViewById(R.id.tv_name);
        ivCollect = findViewById(R.id.iv_collect);
        llMore = findViewById(R.id.ll_more);
        ivMore = findViewById(R.id.iv_more);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvRouteNo = findViewById(R.id.tv_route_no);
        tvDateTime = findViewById(R.id.tv_date_time);
        mapView = findViewById(R.id.mapView);
        llLeft = findViewById(R.id.ll_left);
        tv3d = findViewById(R.id.tv_3d);
        ivMapSelect = findViewById(R.id.iv_map_select);
        llBottom5 = findViewById(R.id.ll_bottom_5);
        viewPointSwitch = findViewById(R.id.view_point_switch);
        ivPoiSwitch = findViewById(R.id.iv_poi_switch);
        tvUnit = findViewById(R.id.tv_unit);
        ivLookOut = findViewById(R.id.iv_look_out);
        lineChart = findViewById(R.id.lineChart);
        tvDistance = findViewById(R.id.tv_distance);
        tvDistanceUnit = findViewById(R.id.tv_distance_unit);
        tvAscent = findViewById(R.id.tv_ascent);
        tvAscentUnit = findViewById(R.id.tv_ascent_unit);
        tvDescent = findViewById(R.id.tv_descent);
        tvDescentUnit = findViewById(R.id.tv_descent_unit);
        rvPoint = findViewById(R.id.rv_point);
        viewShare = findViewById(R.id.view_share);
        viewSendDev = findViewById(R.id.view_send_dev);
        ivDetail = findViewById(R.id.iv_detail);
        viewCer = findViewById(R.id.view_cer);
        flContent = findViewById(R.id.fl_content);
        tvWptTitle = findViewById(R.id.tv_wpt_title);
        rvWpt = findViewById(R.id.rv_wpt);
        ivCloseWptList = findViewById(R.id.iv_close_wpt_list);
        viewWptSimple = findViewById(R.id.view_wpt_simple);
        tvAddressA = findViewById(R.id.tv_address_a);
        viewWptCount = findViewById(R.id.view_wpt_count);
        tvWptCount = findViewById(R.id.tv_wpt_count);
        tvAddressB = findViewById(R.id.tv_address_b);
        viewSlope = findViewById(R.id.view_slope);
        viewMark = findViewById(R.id.view_mark);
        tvMarkCount = findViewById(R.id.tv_mark_count);
        ivLocation = findViewById(R.id.iv_location);
        ctvTitle = findViewById(R.id.ctv_title);
    }

    private void updatePoint(PointAnnotation pointAnnotation) {
        if (pointAnnotationManager != null && pointAnnotation != null) {
            pointAnnotationManager.update(pointAnnotation);
        }
    }

    /**
     * Moves an annotation and pushes the change. Parking at (0,0) is how the chart and selection
     * markers are hidden without being deleted.
     */
    private void updatePoint(PointAnnotation pointAnnotation, Point point) {
        if (pointAnnotation != null && point != null) {
            pointAnnotation.setPoint(point);
            if (pointAnnotationManager != null) {
                pointAnnotationManager.update(pointAnnotation);
            }
        }
    }

    /**
     * Deletes a mark on the server, then removes it at the same index from both parallel lists and
     * from the map. Removing from both keeps later indices aligned.
     */
    private void delMarkPoint(int pos) {
        DeletePointRequest request = new DeletePointRequest();
        request.setPointsId(markPointInfoList.get(pos).getId());
        request.setRouteId(routeId);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().deletePoints(request).compose(observableToMain()).subscribe(new MyObserver<Object>() {

            @Override
            public void onSuccess(Object data) {
                hideLoadingDialog();
                if (editMarkPoiDialog != null) {
                    editMarkPoiDialog.dismiss();
                }
                markPointInfoList.remove(pos);
                removePoint(markPointList.get(pos));
                markPointList.remove(pos);
                markPointAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, int msgId) {
                hideLoadingDialog();
            }
        });
    }

    private void removePoint(PointAnnotation pointAnnotation) {
        if (pointAnnotationManager != null && pointAnnotation != null) {
            pointAnnotationManager.delete(pointAnnotation);
        }
    }

    /**
     * Opens the edit panel for the mark at pos, replacing any previous one. It collapses the
     * waypoint panel, hides the bottom panel, and shows an enlarged selection marker over the
     * mark.
     */
    private void showEditPoiDialog(int pos) {
        if (editMarkPoiDialog != null) {
            editMarkPoiDialog.dismiss();
        }
        editMarkPoiDialog = new EditMarkPointFragment();
        editMarkPoiDialog.setMarkPointInfo(markPointInfoList.get(pos));
        editMarkPoiDialog.setCallBack(new EditMarkPointFragment.CallBack() {
            @Override
            public void onClose() {
                // Closing parks the selection marker off-view and brings back the bottom panel
                // hidden when the panel opened.
                updatePoint(selMarker, Point.fromLngLat(0, 0));
                if (editMarkPoiDialog != null && editMarkPoiDialog.isFragmentVisible()) {
                    getSupportFragmentManager().beginTransaction().hide(editMarkPoiDialog).commitAllowingStateLoss();
                }
                llBottom5.setVisibility(View.VISIBLE);
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, editMarkPoiDialog).commitAllowingStateLoss();
        if (isShowPoint) {
            isShowPoint = false;
            ivPoiSwitch.setImageResource(R.drawable.ic_pull_show);
            setView5Height();
        }
        PointAnnotation marker = markPointList.get(pos);
        PointTypeEntity pointTypeEntity = markPointInfoList.get(pos).getPointTypeEntity();
        Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate()
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point_big, mapView, false);
                        ImageView ivPoi = view.findViewById(R.id.iv_poi);
                        ivPoi.setImageDrawable(resource);
                        if (selMarker == null) {
                            selMarker = addPoint(view, marker.getPoint(), 100);
                        } else {
                            selMarker.setPoint(marker.getPoint());
                            selMarker.setIconImageBitmap(BitmapUtils.generate(view));
                            updatePoint(selMarker);
                        }
                    }
                });
        llBottom5.setVisibility(View.GONE);
        // Centring keeps the current zoom when it is already closer than firstZoom, and zooms in
        // to firstZoom otherwise.
        if (mapboxMap.getCameraState().getZoom() > firstZoom) {
            mapboxMap.setCamera(new CameraOptions.Builder().center(marker.getPoint()).build());
        } else {
            mapboxMap.setCamera(new CameraOptions.Builder().center(marker.getPoint()).zoom(firstZoom).build());
        }
    }

    /**
     * Marks the route as collected on the server. On success it updates the icon and posts
     * CollectRouteEvent so list screens can follow.
     */
    private void collect() {
        showLoadingDialog();
        RouteCollectRequest request = new RouteCollectRequest();
        request.setSession(getSession());
        request.setRouteId(routeId);
        RetrofitUtils.getApiUrl().addRouteCollect(request).compose(observableToMain()).subscribe(new MyObserver<Object>() {
            @Override
            public void onSuccess(Object data) {
                hideLoadingDialog();
                routeInfo.setCollectStatus(1);
                if (routeInfo.getCollectStatus() == 1) {
                    ivCollect.setImageResource(R.drawable.ic_has_collect);
                } else {
                    ivCollect.setImageResource(R.drawable.ic_collect_normal);
                }
                CollectRouteEvent collectRouteEvent = new CollectRouteEvent();
                collectRouteEvent.setId(routeId);
                EventBus.getDefault().post(collectRouteEvent);
            }

            @Override
            public void onFailure(int code, int msgId) {
                hideLoadingDialog();
            }
        });
    }

    /**
     * Reverse of collect. It clears the status, resets the icon and posts CancelCollectRouteEvent.
     */
    private void cancelCollect() {
        showLoadingDialog();
        RouteCollectRequest request = new RouteCollectRequest();
        request.setSession(getSession());
        request.setRouteId(routeId);
        RetrofitUtils.getApiUrl().deleteRouteCollect(request).compose(observableToMain()).subscribe(new MyObserver<Object>() {
            @Override
            public void onSuccess(Object data) {
                hideLoadingDialog();
                routeInfo.setCollectStatus(0);
                if (routeInfo.getCollectStatus() == 1) {
                    ivCollect.setImageResource(R.drawable.ic_has_collect);
                } else {
                    ivCollect.setImageResource(R.drawable.ic_collect_normal);
                }
                CancelCollectRouteEvent cancelCollectRouteEvent = new CancelCollectRouteEvent();
                cancelCollectRouteEvent.setId(routeId);
                EventBus.getDefault().post(cancelCollectRouteEvent);
            }

            @Override
            public void onFailure(int code, int msgId) {
                hideLoadingDialog();
            }
        });
    }

    private void showDelDialog() {
        delDialog = new TipDialog(this);
        delDialog.getTvContent().setText(R.string.del_route_book_tip);
        delDialog.getTvConfirm().setText(R.string.confirm);
        delDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delDialog.dismiss();
                delRoute();
            }
        });
        delDialog.show();
    }

    /**
     * On server success it also removes the cached GPX and the local database row, then posts
     * DelRouteEvent and closes the screen.
     */
    private void delRoute() {
        showLoadingDialog();
        DeleteRouteRequest request = new DeleteRouteRequest();
        request.setId(routeId);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().delRoute(request).compose(observableToMain()).subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String data) {
                hideLoadingDialog();
                try {
                    gpxFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RouteInfoEntity routeInfoEntity = DbUtils.getRouteById(routeId);
                if (routeInfoEntity != null) {
                    DbUtils.delRoute(routeInfoEntity);
                }
                DelRouteEvent delRouteEvent = new DelRouteEvent();
                delRouteEvent.setId(routeId);
                EventBus.getDefault().post(delRouteEvent);
                finish();
            }

            @Override
            public void onFailure(int code, int msgId) {
                hideLoadingDialog();
            }
        });
    }

    /**
     * Fills the dialog from routeInfo. Riding type and bike recommendation are stored 1-based and
     * shown 0-based, so stored 2 becomes index 1. updateRouteInfo adds 1 back. Non-owners get
     * setNoSelf.
     */
    private void showSaveRouteDialog() {
        saveRouteDialog = new SaveRouteDialog(this);
        saveRouteDialog.setRouteType(routeInfo.getRouteType());
        saveRouteDialog.setRouteName(routeInfo.getName());
        saveRouteDialog.setRouteState(routeInfo.getOpen());
        saveRouteDialog.setRidingType(routeInfo.getRidingType() - 1);
        saveRouteDialog.setBikeRecommend(routeInfo.getBikeRecommend() - 1);
        saveRouteDialog.setAddress(routeInfo.getAddress());
        if (userId != getUserId_2()) {
            saveRouteDialog.setNoSelf(routeInfo.getName());
        }
        saveRouteDialog.setOnClickCallback(new SaveRouteDialog.OnClickCallback() {
            @Override
            public void onSave(String name, int openStatus) {
                showLoadingDialog();
                updateRouteInfo(name, openStatus);
            }

            @Override
            public void onChangeType() {
                changeModeDialog();
            }
        });
        saveRouteDialog.show();
    }

    /**
     * Sends name, visibility and the dialog's current selections. Only after success does it
     * update routeInfo, the header, the local database row and ModifyRouteNameEvent subscribers.
     */
    private void updateRouteInfo(String name, int openStatus) {
        UpdateRouteNameRequest request = new UpdateRouteNameRequest();
        request.setId(routeId);
        request.setName(name);
        request.setOpenStatus(openStatus);
        request.setSession(getSession());
        request.setRouteType(saveRouteDialog.getRouteType());
        request.setRidingType(saveRouteDialog.getRidingType() + 1);
        request.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        request.setAddress(saveRouteDialog.getAddress());
        RetrofitUtils.getApiUrl().updateRouteName(request).compose(observableToMain()).subscribe(new MyObserver<Object>() {
            @Override
            public void onSuccess(Object data) {
                hideLoadingDialog();
                routeInfo.setRouteType(saveRouteDialog.getRouteType());
                routeInfo.setRidingType(saveRouteDialog.getRidingType() + 1);
                routeInfo.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
                if (routeInfo.getRouteType() == 1) {
                    ivRouteType.setImageResource(R.drawable.ic_route_type_1);
                } else {
                    ivRouteType.setImageResource(R.drawable.ic_route_type_2);
                }
                closeDialogSafety(saveRouteDialog);
                showToast(R.string.save_success);
                routeInfo.setName(name);
                routeInfo.setOpen(openStatus);
                tvName.setText(name);
                RouteInfoEntity routeInfoEntity = DbUtils.getRouteById(routeId);
                if (routeInfoEntity != null) {
                    routeInfoEntity.setRouteName(name);
                    routeInfoEntity.setUserId(getUserId_2());
                    DbUtils.saveRoute(routeInfoEntity);
                }
                ModifyRouteNameEvent modifyRouteNameEvent = new ModifyRouteNameEvent();
                modifyRouteNameEvent.setId(routeId);
                modifyRouteNameEvent.setName(name);
                EventBus.getDefault().post(modifyRouteNameEvent);
            }

            @Override
            public void onFailure(int code, int msgId) {
                hideLoadingDialog();
            }
        });
    }

    /**
     * An edit saved elsewhere closes this screen instead of refreshing it in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyRouteEvent(ModifyRouteEvent event) {
        finish();
    }

    /**
     * Removes the marker at the event's index from the map and its annotation list, then closes
     * any open edit panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delMarkPointEvent(DelMarkPointEvent event) {
        if (event != null) {
            int pos = event.getPos();
            removePoint(markPointList.get(pos));
            markPointList.remove(pos);
            markPointAdapter.notifyDataSetChanged();
        }
        if (editMarkPoiDialog != null) {
            editMarkPoiDialog.dismiss();
        }
    }

    /**
     * Applies an edit made elsewhere to the mark at the event's index, then swaps its map icon. It
     * also swaps the enlarged selection icon when one exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMarkPointEvent(ChangeMarkPointEvent changeMarkPointEvent) {
        if (changeMarkPointEvent != null) {
            markPointInfoList.get(changeMarkPointEvent.getPos()).setAltitude(changeMarkPointEvent.getAltitude());
            markPointInfoList.get(changeMarkPointEvent.getPos()).setName(changeMarkPointEvent.getName());
            markPointInfoList.get(changeMarkPointEvent.getPos()).setPointTypeEntity(changeMarkPointEvent.getPointTypeEntity());
            markPointAdapter.notifyDataSetChanged();
            Glide.with(getContext()).load(changeMarkPointEvent.getPointTypeEntity().getPointsTypeUrl()).dontAnimate()
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                            ImageView ivPoi = view.findViewById(R.id.iv_poi);
                            ivPoi.setImageDrawable(resource);
                            PointAnnotation pointAnnotation = markPointList.get(changeMarkPointEvent.getPos());
                            pointAnnotation.setIconImageBitmap(BitmapUtils.generate(view));
                            updatePoint(pointAnnotation);
                            if (selMarker != null) {
                                View selView = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point_big, mapView, false);
                                ImageView selIvPoi = selView.findViewById(R.id.iv_poi);
                                selIvPoi.setImageDrawable(resource);
                                selMarker.setIconImageBitmap(BitmapUtils.generate(selView));
                                updatePoint(selMarker);
                            }
                        }
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent event) {
        if (LocationHelper.getInstance().getLatitude() != -1 || LocationHelper.getInstance().getLongitude() != -1) {
            Point point = Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude());
            if (curPoint == null) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.a_map_mark, mapView, false);
                curPoint = addPoint(view, point, -1);
            } else {
                // The current-location marker is moved unless the screen has been destroyed.
                if (!isDestroy) {
                    updatePoint(curPoint, point);
                }
            }
        }
    }

    /**
     * The dialog lists ride first and drive second. Route type 2 maps to position 0 and any other
     * type to position 1. Confirming writes the mapped type into the open save dialog.
     */
    private void changeModeDialog() {
        List<String> list = new ArrayList<>();
        list.add(getResString(R.string.ride_route));
        list.add(getResString(R.string.drive_route));
        int selPos = routeInfo.getRouteType() == 2 ? 0 : 1;
        selModeDialog = new SingleDialog(this, list, "", selPos);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String desc, int pos) {
                if (saveRouteDialog != null) {
                    saveRouteDialog.setRouteType(pos == 0 ? 2 : 1);
                }
            }
        });
        selModeDialog.show();
    }

    /**
     * Back first closes a visible edit panel, and only a second press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (editMarkPoiDialog != null && editMarkPoiDialog.isFragmentVisible()) {
            editMarkPoiDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Writes a GPX with waypoints, track, elevations and road names all reversed. It opens the
     * editor on that file as a new route (editType 4).
     */
    private void createReverse() {
        showNoCancelLoadingDialog();
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String result) {
                hideLoadingDialog();
                if (result != null) {
                    Intent intent = new Intent(getContext(), EditMapRouteActivity.class);
                    intent.putExtra("source", 0);
                    intent.putExtra("editType", 4);
                    intent.putExtra("gpxFilePath", result);
                    intent.putExtra("routeName", routeInfo.getName());
                    intent.putExtra("mapType", 1);
                    startActivity(intent);
                }
            }

            @Override
            public void doOnIOThread() {
                setT(XmlUtils.createXml(AppUtils.reverseList(wpLatLngBeanList), AppUtils.reverseList(trkLatLngBeanList),
                        AppUtils.reverseList(elevationResponseList), AppUtils.reverseList(roadList)).getPath());
            }
        });
    }

    /**
     * Plans a route from the current location to the first waypoint and opens the editor on it
     * (editType 5). The waypoints are just the location and the route start.
     */
    private void createBackStart() {
        if (curPoint == null) {
            return;
        }
        showNoCancelLoadingDialog();
        mapboxNaviHelper.calculateRoute(curPoint.getPoint(), wptList.get(0), 2, new MapboxNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<Point> wpList, List<LatLngBean> gps84List, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                // Waypoints are rebuilt from the current marker position and the first waypoint.
                // The track and elevation data come from the navigation result.
                List<LatLngBean> wpLatLngBeanList = new ArrayList<>();
                wpLatLngBeanList.add(tranLatLngBean(curPoint.getPoint()));
                wpLatLngBeanList.add(tranLatLngBean(wptList.get(0)));
                doTask(new Task<String>() {
                    @Override
                    public void doOnUIThread(String result) {
                        hideLoadingDialog();
                        if (result != null) {
                            Intent intent = new Intent(getContext(), EditMapRouteActivity.class);
                            intent.putExtra("source", 0);
                            intent.putExtra("editType", 5);
                            intent.putExtra("gpxFilePath", result);
                            intent.putExtra("routeName", routeInfo.getName());
                            intent.putExtra("mapType", 1);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void doOnIOThread() {
                        setT(XmlUtils.createXml(wpLatLngBeanList, gps84List,
                                elevationResponseList, roadList).getPath());
                    }
                });
            }
        });
    }

    private MapboxNaviHelper mapboxNaviHelper;

    private LatLngBean tranLatLngBean(Point point) {
        return new LatLngBean(point.latitude(), point.longitude());
    }

    /**
     * Sets the bottom panel height: 560dp when expanded, otherwise 271dp for two or fewer
     * waypoints and 301dp when the waypoint count row is also shown.
     */
    private void setView5Height() {
        if (isShowPoint) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
            layoutParams.height = dipToPx(560);
            llBottom5.setLayoutParams(layoutParams);
        } else {
            if (wptList.size() <= 2) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                layoutParams.height = dipToPx(271);
                llBottom5.setLayoutParams(layoutParams);
            } else {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                layoutParams.height = dipToPx(301);
                llBottom5.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Relabels the waypoints as A, numbers and B, and refreshes the summary. With two waypoints
     * only the endpoint addresses show. With more, the count row shows the middle waypoints, for
     * example 3 for a list of 5.
     */
    private void updateWpt() {
        Log.e(TAG, "wptInfoList==" + wptInfoList.size());
        for (int i = 0; i < wptInfoList.size(); i++) {
            if (i == 0) {
                wptInfoList.get(i).setNum("A");
            } else if (i == wptInfoList.size() - 1) {
                wptInfoList.get(i).setNum("B");
            } else {
                wptInfoList.get(i).setNum(String.valueOf(i));
            }
        }
        wptAdapter.notifyDataSetChanged();
        if (wptInfoList.size() < 2) {
            viewWptCount.setVisibility(View.GONE);
            tvAddressA.setText("");
            tvAddressB.setText("");
        } else if (wptInfoList.size() == 2) {
            viewWptCount.setVisibility(View.GONE);
            tvAddressA.setText(wptInfoList.get(0).getAddress());
            tvAddressB.setText(wptInfoList.get(wptInfoList.size() - 1).getAddress());
        } else {
            viewWptCount.setVisibility(View.VISIBLE);
            tvWptCount.setText(String.format(getResString(R.string.wpt_count), wptInfoList.size() - 2));
            tvAddressA.setText(wptInfoList.get(0).getAddress());
            tvAddressB.setText(wptInfoList.get(wptInfoList.size() - 1).getAddress());
        }
    }

    /**
     * Centres on a location at a fixed zoom of 15.
     */
    private void moveCamera(Point latLng) {
        mapboxMap.setCamera(new CameraOptions.Builder().center(latLng).zoom(15.0).build());
    }

    /**
     * Reverse-geocodes "lng,lat" for locality or address results and keeps the first feature's
     * "text" as the address. Parse errors are caught and network errors ignored, so an unresolved
     * waypoint keeps its old address.
     */
    private void getWptAddress(WptInfo bean) {
        String s = bean.getLng() + "," + bean.getLat();
        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(s, "locality,address", "YOUR_MAPBOX_ACCESS_TOKEN")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.string());
                            JSONArray jsonArray = jsonObject.getJSONArray("features");
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                String address = jsonObject1.getString("text");
                                bean.setAddress(address);
                                updateWpt();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onGetLocSuccess() {
        super.onGetLocSuccess();
    }

    /**
     * isDestroy is set first so late async callbacks stop. The current 3D and style choices are
     * then broadcast, and the dialogs are closed, including the save dialog's nested dialogs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        handler.removeCallbacksAndMessages(null);
        ChangeMapFaceEvent changeMapFaceEvent = new ChangeMapFaceEvent();
        changeMapFaceEvent.setShow3d(isShow3d);
        EventBus.getDefault().post(changeMapFaceEvent);
        ChangeMapStyleEvent changeMapStyleEvent = new ChangeMapStyleEvent();
        changeMapStyleEvent.setStyle(curMapStyle);
        EventBus.getDefault().post(changeMapStyleEvent);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (saveRouteDialog != null) {
            closeDialogSafety(saveRouteDialog.getRecommendDialog());
            closeDialogSafety(saveRouteDialog.getRideTypeDialog());
        }
        closeDialogSafety(routeDetailDialog);
        closeDialogSafety(saveRouteDialog);
        closeDialogSafety(routeMapTypeSelectDialog);
        closeDialogSafety(delDialog);
        closeDialogSafety(selModeDialog);
    }
}
