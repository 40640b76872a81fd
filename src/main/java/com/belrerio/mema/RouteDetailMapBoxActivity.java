/*
 * Shows one saved route: it fetches the route record by id, downloads its GPX file, parses it into
 * track, waypoint, elevation and road lists, then draws the track, its A/B waypoint markers and
 * the user's mark points on a Mapbox map, with an altitude chart whose slope segments are coloured
 * by level. The load chain is onCreate → loadMap → first onStyleLoaded → getRouteById → updateData
 * → downLoadGpx → pareXml (which runs slopeAnalysis) → upDateMap, and isLoadOk gates most buttons
 * until that chain ends. markPointInfoList and markPointList are filled in the same loop and
 * looked up by the same index from the adapter, the annotation click listener, the edit panel and
 * the EventBus handlers. Selecting a chart entry moves a distance marker and an info window on the
 * map. Header actions send requests or build new GPX files, open other screens and post EventBus
 * events so other screens can update.
 */
package com.belrerio.mema;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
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
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.DisEleListEleAnalysisVo;
import com.belrerio.mema.bean.EleAnalysisResponseVo;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.bean.PairXmlResult;
import com.belrerio.mema.bean.RouteInfo;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the one View.OnClickListener for the header, map and bottom-panel buttons;
 * onClick tells them apart by view id.
 */
public class RouteDetailMapBoxActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RouteDetailMapbox";


    private ImageView ivBack;

    private LinearLayout llBack;

    private ImageView ivRouteType;

    private TextView tvName;
    private ImageView ivCollect;

    private ImageView ivMore;
    private LinearLayout llMore;

    private CircleImageView ivAvatar;
    private TextView tvRouteNo;
    private TextView tvDateTime;

    private MapView mapView;
    private LinearLayout llLeft;

    private TextView tv3d;
    private ImageView ivMapSelect;
    private View viewStartPlan;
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
    private FrameLayout flContent;
    private LinearLayout viewMark;
    private MediumBoldTextView tvMarkCount;
    private ImageView ivLocation;

    private long userId;
    /**
     * Distance marker that follows the chart selection; created on the first selected entry, then
     * moved on later selections and moved to (0,0) by runnable once a chart gesture ends.
     */
    private PointAnnotation routePoint;

    /**
     * Inflater handed to the view-annotation manager, so the info window is inflated off the
     * calling path and only reachable through the callback.
     */
    private AsyncLayoutInflater asyncLayoutInflater;

    private MarkPointAdapter markPointAdapter;

    /**
     * Null until getRouteById succeeds, which is why several click branches check it before
     * reading route fields.
     */
    private RouteInfo routeInfo;

    /**
     * True while the bottom panel is pulled up by a negative top margin; toggled by
     * view_point_switch and cleared whenever the mark-point edit panel opens.
     */
    private boolean isShowPoint;

    private MapboxNaviHelper mapboxNaviHelper;

    /**
     * Local copy of the downloaded GPX; set in updateData and deleted from disk in delRoute after
     * the server confirms deletion.
     */
    private File gpxFile;

    private MapboxMap mapboxMap;
    private PolylineAnnotationManager polylineAnnotationManager;
    private PointAnnotationManager pointAnnotationManager;
    private ViewAnnotationManager viewAnnotationManager;
    private TextView mTvMsg;
    /**
     * Info-window view for the distance marker; stays null until the async inflate callback runs,
     * so every use checks it first.
     */
    private View viewAnnotation;
    private LinearLayout ctvTitle;

    private int routeId;
    /**
     * Main-thread handler used to delay runnable; onDestroy removes all its callbacks so runnable
     * never fires after the screen is gone.
     */
    private final Handler handler = new Handler();
    /**
     * True until the first style finishes loading; it makes getRouteById run exactly once and
     * tells loadMap whether a style was already loaded.
     */
    private boolean isFirst = true;
    /**
     * Zoom the edit panel moves to; -1 until the first accepted zoom change, then that zoom plus 2
     * capped at 15, e.g. 11.3 gives 13.3 and 14 gives 15.
     */
    private double firstZoom = -1;
    private EditMarkPointFragment editMarkPoiDialog;
    /**
     * Span of the chart's x axis (last distance minus first, truncated to int); the x-label
     * formatter uses it to recognise the last label.
     */
    private int totalX;
    private SaveRouteDialog saveRouteDialog;
    private SingleDialog selModeDialog;
    private TipDialog delDialog;

    /**
     * Map style choice: 0 outdoors, 1 satellite, any other value satellite-streets; read from and
     * written to UserInfoHelper and posted in onDestroy.
     */
    private int curMapStyle;

    private RouteDetailDialog routeDetailDialog;

    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;

    private CameraAnimationsPlugin cameraAnimationsPlugin;
    /**
     * Last pitch reported by the camera pitch listener; switch3d turns it into a relative pitch
     * step.
     */
    private double curPitch;

    private GesturesPlugin gesturesPlugin;

    /**
     * Map annotations for the mark points, indexed like markPointInfoList; each carries a JSON
     * object with the mark id so taps can be mapped back to a row.
     */
    private List<PointAnnotation> markPointList;

    private List<MarkPointInfo> markPointInfoList;

    /**
     * GPX with altitude data built in pareXml from the parsed lists; the share button sends this
     * file.
     */
    private File shareGpxFile;
    /**
     * Raw parsed lists kept so createReverse can rebuild a reversed GPX from the same data.
     */
    private List<LatLngBean> wpLatLngBeanList;
    private List<LatLngBean> trkLatLngBeanList;
    private List<String> roadList;

    /**
     * Waypoints as Mapbox points; when the GPX has none, upDateMap adds the first and last track
     * point, so index 0 is the start used by createBackStart.
     */
    private List<Point> wptList;
    private List<Point> trkptList;

    /**
     * Per-track-point elevations; slopeAnalysis only runs when this list has the same length as
     * trkptList.
     */
    private List<ElevationResponse> elevationResponseList;

    /**
     * Runs 200 ms after a chart gesture ends: hides the info window and moves the distance marker
     * to (0,0) until the next chart selection brings it back.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (viewAnnotation != null) {
                viewAnnotation.setVisibility(View.GONE);
                viewAnnotationManager.updateViewAnnotation(viewAnnotation, new ViewAnnotationOptions.Builder().anchor(ViewAnnotationAnchor.BOTTOM).build());
            }
            if (pointAnnotationManager != null && routePoint != null) {
                //暂时隐藏
                routePoint.setPoint(Point.fromLngLat(0, 0));
                updatePoint(routePoint);
            }
        }
    };

    /**
     * Enlarged marker placed over the selected mark point; created once and then moved and
     * re-iconed, and moved to (-200,-200) when the edit panel closes.
     */
    private PointAnnotation selMarker;

    /**
     * Whether the map should be tilted; starts from the saved preference (1 means 3D) and
     * afterwards follows the camera pitch listener, where any non-zero pitch counts as 3D.
     */
    private boolean isShow3d;

    /**
     * Handles the result from MarkListActivity: finds the row whose id matches the returned
     * mark_id and opens its edit panel; if no row matches, pos stays 0 and the first row is
     * opened.
     */
    private final ActivityResultLauncher<Intent> launcherMarkPoint = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                Intent intent = result.getData();
                int id = intent.getIntExtra("mark_id", 0);
                int pos = 0;
                for (int i = 0; i < markPointInfoList.size(); i++) {
                    if (markPointInfoList.get(i).getId() == id) {
                        pos = i;
                        break;
                    }
                }
                showEditPoiDialog(pos);
            }
        }
    });

    /**
     * Chart data from slopeAnalysis; stays null when there is no elevation data or its count
     * differs from the track's, and then the chart stays empty and iv_look_out does nothing.
     */
    private DisEleListEleAnalysisVo altitudeChartData;

    /**
     * Altitude range reported by the GPX parser; used for the y-axis scale and passed on to
     * AltitudeAnalysisActivity.
     */
    private double maxAltitude;
    private double minAltitude;

    /**
     * Marker for the user's location; created on the first GetLocationEvent with a known position,
     * and required by createBackStart.
     */
    private PointAnnotation curPoint;

    /**
     * Set only at the end of upDateMap; until then most buttons ignore clicks because the lists
     * and chart are not ready.
     */
    private boolean isLoadOk;

    /**
     * Style URI last passed to loadMap; a repeat request for the same URI returns at once.
     */
    private String curStyle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before anything below, because the listeners and chart setup
        // dereference the view fields it assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_detail_map_box);
        initView();

        // Missing routeId defaults to 0; userId defaults to the logged-in user and is replaced by
        // the route owner in updateData.
        routeId = getIntent().getIntExtra("routeId", 0);
        userId = getIntent().getLongExtra("userId", getUserId_2());
        curMapStyle = UserInfoHelper.getInstance().getRouteMapBoxStyle();
        isShow3d = UserInfoHelper.getInstance().getRouteMapFace() == 1;
        // The 3D/2D label is set from the preference now; the actual tilt is applied in upDateMap
        // after the route loads.
        if (isShow3d) {
            tv3d.setText(getResString(R.string.map_3d));
        } else {
            tv3d.setText(getResString(R.string.map_2d));
        }


        // The lists are created before the adapter and the map load because the adapter, parser
        // and annotation callbacks all read them.
        wptList = new ArrayList<>();
        trkptList = new ArrayList<>();
        elevationResponseList = new ArrayList<>();
        roadList = new ArrayList<>();
        markPointInfoList = new ArrayList<>();
        markPointList = new ArrayList<>();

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
        ivLocation.setOnClickListener(this);
        viewMark.setOnClickListener(this);
        initLineChart();

        // The adapter is bound to markPointInfoList itself, so changing that list and calling
        // notifyDataSetChanged is enough to refresh the rows.
        markPointAdapter = new MarkPointAdapter(R.layout.item_mark_point, markPointInfoList);
        markPointAdapter.addChildClickViewIds(R.id.view_delete);
        markPointAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.view_delete) {
                    // The loading dialog shown here is hidden by delMarkPoint's success or failure
                    // callback.
                    showLoadingDialog();
                    delMarkPoint(position);
                }
            }
        });

        markPointAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {

                // A row tap opens the edit panel for that same index, which also addresses
                // markPointList.
                showEditPoiDialog(position);
            }
        });


        rvPoint.setLayoutManager(new LinearLayoutManager(this));
        rvPoint.setAdapter(markPointAdapter);


        // Picks the style URI from the saved choice; the first loadMap call also creates the
        // annotation managers and listeners.
        if (curMapStyle == 0) {
            loadMap("mapbox://styles/mapbox/outdoors-v11");
        } else if (curMapStyle == 1) {
            loadMap("mapbox://styles/mapbox/satellite-v9");
        } else {
            loadMap("mapbox://styles/mapbox/satellite-streets-v11");
        }

        // Route calculator used only by createBackStart.
        mapboxNaviHelper = new MapboxNaviHelper();


        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // Checked first because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Asks LocationHelper for a position; getLocationEvent reads LocationHelper's coordinates
        // when a GetLocationEvent arrives and draws curPoint.
        LocationHelper.getInstance().getCurLocation();

    }


    private void initLineChart() {
        // Keeps at least 3 x units visible when the chart is panned.
        lineChart.setVisibleXRangeMinimum(3f);


        lineChart.setDrawGridBackground(false);
        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);

        Description description = lineChart.getDescription();
        description.setEnabled(false);

        lineChart.getAxisRight().setEnabled(false);

        lineChart.setDrawBorders(false);
        // Y scaling, pinch zoom and double-tap zoom are all off while drag stays on, so the user
        // can only pan along x and select entries.
        lineChart.setScaleYEnabled(false);
        lineChart.setExtraRightOffset(20f);
        lineChart.setExtraBottomOffset(10);
        lineChart.setExtraTopOffset(0);
        lineChart.setExtraLeftOffset(10);
        lineChart.setMaxVisibleValueCount(2000);

        // Empty no-data text keeps the chart area blank while the route is still loading or when
        // there is no elevation data.
        lineChart.setNoDataText("");


        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(getResColor(R.color.color_76777D));
        leftAxis.setTextSize(10f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setXOffset(5);
        // Dashed horizontal grid lines: 10-pixel dashes with 10-pixel gaps.
        leftAxis.enableGridDashedLine(10f, 10f, 0f);


        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(getResColor(R.color.color_76777D));
        xAxis.setTextSize(10f);
        xAxis.setAvoidFirstLastClipping(true);
        // Labels below totalX show only the converted distance; the label at totalX (the axis
        // maximum) also gets the unit, e.g. "12(unit)", and values of 10 or less get a U+2005
        // space appended, e.g. "8.5(unit) ".
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value >= totalX) {
                    UnitBean unitBean = UnitConversionUtil.distanceSetting(value);
                    if (Double.parseDouble(unitBean.getValue()) > 10) {
                        return unitBean.getValue() + "(" + UnitConversionUtil.getUnit() + ")";
                    } else {
                        return unitBean.getValue() + "(" + UnitConversionUtil.getUnit() + ")" + "\u2005";
                    }
                } else {
                    return UnitConversionUtil.distanceSetting(value).getValue();
                }

            }
        });

        // Each base-set entry carries the track Point set in showLineChart; the slope datasets
        // have highlighting off, so selections land on base entries.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Bitmap bitmap;
                Object data = e.getData();
                if (data instanceof Point) {
                    Point point = (Point) data;
                    // First selection: renders the marker layout to a bitmap, creates the marker,
                    // and adds an info window linked to the marker's feature id.
                    if (routePoint == null) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_show_distance, mapView, false);
                        bitmap = BitmapUtils.generate(view);
                        routePoint = createPoint(point, bitmap);

                        if (viewAnnotationManager != null) {
                            asyncLayoutInflater = new AsyncLayoutInflater(getContext());
                            // The info window's text is filled in the inflate callback; until it
                            // runs, viewAnnotation is null and the else branch only moves the
                            // marker.
                            viewAnnotationManager.addViewAnnotation(R.layout.view_map_infowindow, new ViewAnnotationOptions.Builder().geometry(point).anchor(ViewAnnotationAnchor.BOTTOM).associatedFeatureId(routePoint.getFeatureIdentifier()).build(), asyncLayoutInflater, new Function1<View, Unit>() {
                                @Override
                                public Unit invoke(View view) {
                                    viewAnnotation = view;
                                    mTvMsg = ((TextView) view.findViewById(R.id.tv_msg));
                                    // The entry's x is the distance from the route start, so the
                                    // window shows how far along the track the selected point is.
                                    UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());

                                    String text = unitBean.getValue() + unitBean.getUnit();
                                    mTvMsg.setText(text);
                                    return null;
                                }
                            });
                        }

                    } else {
                        // Later selections reuse the marker and window: move both to the new
                        // point, make the window visible again and refresh its text.
                        routePoint.setPoint(point);
                        updatePoint(routePoint);

                        if (viewAnnotation != null) {
                            viewAnnotation.setVisibility(View.VISIBLE);
                            UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());

                            String text = unitBean.getValue() + unitBean.getUnit();
                            mTvMsg.setText(text);
                            viewAnnotationManager.updateViewAnnotation(viewAnnotation, new ViewAnnotationOptions.Builder().geometry(point).anchor(ViewAnnotationAnchor.BOTTOM).build());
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

            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                Log.e("Route", "onChartGestureEnd");
                // Removing before posting restarts the 200 ms delay, so a quick run of gestures
                // hides the marker only once, after the last one ends.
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

        // Marker view drawn over the highlighted chart entry.
        LineChartMarkerView mv = new LineChartMarkerView(getContext(), R.layout.view_route_chart_mark);
        mv.setChartView(lineChart);
        lineChart.setMarker(mv);

    }

    private void loadMap(String style) {
        // Choosing the style already shown does nothing, so the dialog can be confirmed on the
        // current item without a reload.
        if (!TextUtils.isEmpty(curStyle) && curStyle.equals(style)) {
            return;
        }

        curStyle = style;

        // Skipped on the first call; isFirst is cleared only in the first onStyleLoaded, so only
        // later style switches take this step.
        if (!isFirst) {
            mapView.getMapboxMap().loadStyleUri("");
        }
        MapBoxUtils.setupMap(mapView);

        // Annotation managers are created only once, so annotations survive later style switches;
        // the polyline layer is placed below point_layer so markers draw above the track.
        AnnotationPlugin annotationPlugin = mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        if (annotationPlugin != null && pointAnnotationManager == null) {
            pointAnnotationManager = (PointAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation, new AnnotationConfig("", "point_layer", "point_source"));
            polylineAnnotationManager = (PolylineAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PolylineAnnotation, new AnnotationConfig("point_layer", "line_layer", "line_source"));
            // Mark points are the only annotations given JSON data, so taps on the A/B markers,
            // the distance marker or the location marker hit the early returns; every path returns
            // true to consume the tap.
            pointAnnotationManager.addClickListener(new OnPointAnnotationClickListener() {
                @Override
                public boolean onAnnotationClick(@NonNull PointAnnotation annotation) {
                    JsonElement jsonElement = annotation.getData();
                    if (jsonElement == null || !jsonElement.isJsonObject()) {
                        return true;
                    }
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    if (jsonObject == null) {
                        return true;
                    }
                    // Maps the stored mark id back to a list index; pos stays -1 when no row with
                    // that id is in the list, and then no panel opens.
                    int id = jsonObject.get("id").getAsInt();

                    int pos = -1;
                    for (int i = 0; i < markPointInfoList.size(); i++) {
                        if (markPointInfoList.get(i).getId() == id) {
                            pos = i;
                            break;
                        }
                    }
                    if (pos == -1) {
                        return true;
                    }
                    showEditPoiDialog(pos);

                    return true;
                }
            });
        }

        // Fetched once and reused by the chart's info-window code.
        if (viewAnnotationManager == null) {
            viewAnnotationManager = mapView.getViewAnnotationManager();
        }
        if (gesturesPlugin == null) {
            gesturesPlugin = mapView.getPlugin("MAPBOX_GESTURES_PLUGIN_ID");
            if (gesturesPlugin != null) {
                // A map tap closes the edit panel and returns false so other listeners still
                // receive the tap; a long press does the same but returns true.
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

        cameraAnimationsPlugin = mapView.getPlugin("MAPBOX_CAMERA_PLUGIN_ID");
        if (cameraAnimationsPlugin != null) {
            // Keeps isShow3d, the button label and the saved face preference in step with the real
            // pitch, including tilts made by hand gestures.
            cameraAnimationsPlugin.addCameraPitchChangeListener(new CameraAnimatorChangeListener<Double>() {
                @Override
                public void onChanged(@NonNull Double pitch) {
                    // Repeated reports of the same pitch are ignored, so the preference is written
                    // only on a change.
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

            cameraAnimationsPlugin.addCameraZoomChangeListener(new CameraAnimatorChangeListener<Double>() {
                @Override
                public void onChanged(@NonNull Double zoom) {
                    if (zoom == null) {
                        return;
                    }
                    if (zoom == 2) {
                        return;
                    }

                    // Only the first accepted zoom sets firstZoom: zoom + 2, capped at 15; e.g. 12
                    // gives 14 and 13.5 gives 15.
                    if (firstZoom == -1) {
                        if (zoom + 2 >= 15) {
                            firstZoom = 15;
                        } else {
                            firstZoom = zoom + 2;
                        }
                    }
                }
            });
        }
        mapboxMap = mapView.getMapboxMap();

        MapboxHelper mapboxHelper = new MapboxHelper();
        // After each style load, map labels are localised to the device locale; only the first
        // load requests the route, so route data is fetched once and only after a style exists.
        mapboxMap.loadStyle(mapboxHelper.createStyle(style), new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                Log.e("RouteDetailMapbox", "loadStyle");
                StyleInterfaceExtensionKt.localizeLabels(style, Locale.getDefault());
                if (isFirst) {
                    isFirst = false;
                    getRouteById();
                }

            }
        });
    }


    /**
     * The loading dialog opened here stays up through download and parsing and is hidden in
     * upDateMap; a failure hides it and leaves isLoadOk false, so the screen stays inactive.
     */
    private void getRouteById() {
        showLoadingDialog();
        QueryRouteRequest queryRouteRequest = new QueryRouteRequest();
        queryRouteRequest.setId(routeId);
        queryRouteRequest.setSession(getSession());
        queryRouteRequest.setUserId(getUserId_2());
        RetrofitUtils.getApiUrl().queryRouteById(queryRouteRequest).compose(observableToMain()).subscribe(new MyObserver<RouteInfo>() {
            @Override
            public void onSuccess(RouteInfo routeInfo) {
                // The route is stored before updateData because updateData and the later load
                // steps all read the field.
                RouteDetailMapBoxActivity.this.routeInfo = routeInfo;
                updateData();
            }

            @Override
            public void onFailure(int errorCode, int requestCode) {
                hideLoadingDialog();

            }
        });
    }

    private void updateData() {
        // userId becomes the route owner; showDetailDialog and showSaveRouteDialog compare it with
        // the logged-in user to restrict non-owners, and the avatar click opens the owner's page.
        userId = routeInfo.getUserId();
        // Certificate icons are rebuilt from scratch each time: 20 dp square with an 8 dp left
        // margin, loaded with Glide.
        if (routeInfo.getCertifiUrl() != null && routeInfo.getCertifiUrl().size() > 0) {
            viewCer.setVisibility(View.VISIBLE);
            viewCer.removeAllViews();
            for (int i = 0; i < routeInfo.getCertifiUrl().size(); i++) {
                ImageView ivCer = new ImageView(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dipToPx(getContext(), 20), AppUtils.dipToPx(getContext(), 20));
                layoutParams.setMargins(AppUtils.dipToPx(getContext(), 8), 0, 0, 0);
                ivCer.setLayoutParams(layoutParams);
                ivCer.setId(View.generateViewId());
                GlideUtils.loadImgByUrl(getContext(), ivCer, routeInfo.getCertifiUrl().get(i).getCertifiImg());
                viewCer.addView(ivCer);
            }
        } else {
            // INVISIBLE rather than GONE keeps the row's space, so the header layout does not
            // shift.
            viewCer.setVisibility(View.INVISIBLE);

        }
        // Routes that came from a device hide the more menu, so copy, edit, rename and delete are
        // not offered.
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
        // createDate is parsed as epoch milliseconds; text that does not parse leaves the date
        // field empty instead of failing the load.
        try {
            String date = DateUtils.longToString(Long.parseLong(routeInfo.getCreateDate()), "yyyy-MM-dd HH:mm");
            tvDateTime.setText(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        unitBean = UnitConversionUtil.altitudeSetting1(routeInfo.getAscent());
        tvAscent.setText(unitBean.getValue());
        tvAscentUnit.setText(unitBean.getUnit());

        // This field shows avgUpSlope divided by 100 to one decimal with a percent sign, e.g. 345
        // shows about 3.5%.
        tvDescent.setText(String.valueOf(BigDecimalUtils.div(routeInfo.getAvgUpSlope(), 100.0, 1)));
        tvDescentUnit.setText("%");

        // The file path is built from the logged-in user's id, not the owner's: <external
        // files>/<userId>/gpx/<routeNo>.gpx.
        String gpxFilePath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "gpx" + File.separator + routeInfo.getRouteNo() + ".gpx";
        Log.e("RouteDetailMapbox", "gpxFilePath==" + gpxFilePath);
        gpxFile = new File(gpxFilePath);
        Log.e("RouteDetailMapbox", "down gpx");
        downLoadGpx(gpxFilePath);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent event) {
        // -1 marks an unknown coordinate; the marker is drawn when either coordinate is known,
        // created on the first event and moved afterwards.
        if (LocationHelper.getInstance().getLatitude() != -1 || LocationHelper.getInstance().getLongitude() != -1) {
            if (curPoint == null) {
                View view = LayoutInflater.from(this).inflate(R.layout.a_map_mark, mapView, false);
                curPoint = createPoint(Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude()), BitmapUtils.generate(view));
            } else {
                curPoint.setPoint(Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude()));
                updatePoint(curPoint);
            }
        }
    }

    /**
     * 地图加点
     */
    private PointAnnotation createPoint(Point point, Bitmap bitmap) {
        // Returns null when the point manager was not created, so callers null-check the result.
        if (pointAnnotationManager != null) {
            // 设置自定义标记
            PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions().withPoint(point).withIconImage(bitmap);
            // SOURCE order draws symbols in the order they are in the source, so markers created
            // later, such as selMarker, draw over earlier ones.
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            return pointAnnotationManager.create(pointAnnotationOptions);

        }
        return null;
    }

    /**
     * Draws the track as an 8-pixel line in the main colour with round joins; returns null when
     * the line manager was not created.
     */
    private PolylineAnnotation createPolyline(List<Point> points) {
        if (polylineAnnotationManager != null) {
            PolylineAnnotationOptions polylineAnnotationOptions = new PolylineAnnotationOptions().withPoints(points)
                    .withLineJoin(LineJoin.ROUND)
                    // Style the line that will be added to the map.
                    .withLineColor(getResColor(R.color.main_color))
                    .withLineWidth(8D);
            // Add the resulting polyline to the map.
            return polylineAnnotationManager.create(polylineAnnotationOptions);
        }
        return null;
    }


    /**
     * Parsing and the slope analysis run in doOnIOThread; upDateMap runs in doOnUIThread once the
     * lists are filled.
     */
    private void pareXml(File xmlPath) {
        doTask(new Task<Void>() {

            @Override
            public void doOnUIThread(Void aVoid) {
                upDateMap();
            }

            @Override
            public void doOnIOThread() {
                // Cleared first so the parsed data replaces, and does not add to, anything already
                // in the lists.
                wptList.clear();
                trkptList.clear();
                elevationResponseList.clear();
                roadList.clear();

                PairXmlResult result = XmlUtils.pareXml(xmlPath.getPath());
                wpLatLngBeanList = result.getWptList();
                trkLatLngBeanList = result.getGpsLatLngList();
                for (LatLngBean latLngBean : wpLatLngBeanList) {
                    // Point.fromLngLat takes longitude first, the reverse of how LatLngBean fields
                    // are usually read.
                    wptList.add(Point.fromLngLat(latLngBean.longitude, latLngBean.latitude));
                }
                for (LatLngBean latLngBean : trkLatLngBeanList) {
                    trkptList.add(Point.fromLngLat(latLngBean.longitude, latLngBean.latitude));
                }
                elevationResponseList.addAll(result.getElevationResponseList());
                roadList.addAll(result.getRoadList());

                Log.e(TAG, "trkptList==" + trkptList.size());
                Log.e(TAG, "roadList==" + roadList.size());
                Log.e(TAG, "elevationResponseList==" + elevationResponseList.size());
                // Runs after both lists are filled because it pairs track points and elevations by
                // index.
                slopeAnalysis();
                minAltitude = result.getMinAltitude();
                maxAltitude = result.getMaxAltitude();


                // The share file is built from the same lists as the map, so what is shared
                // matches what is drawn.
                shareGpxFile = XmlUtils.createShareAltitudeXML(routeInfo.getRouteNo(), wpLatLngBeanList, trkLatLngBeanList, roadList, elevationResponseList);
            }
        });
    }

    /**
     * Builds one row per track point: [distance from start, elevation, latitude, longitude]; e.g.
     * legs of 120 and 80 give x values 0, 120 and 200.
     */
    private void slopeAnalysis() {
        List<double[]> disAltArr = new ArrayList<>();
        // With no elevations, or a count that differs from the track's, altitudeChartData is not
        // assigned, so the chart stays empty.
        if (elevationResponseList.size() <= 0) {
            return;
        }
        if (elevationResponseList.size() != trkptList.size()) {
            return;
        }
        double distance = 0.0d;
        for (int i = 0; i < elevationResponseList.size(); i++) {

            double[] data;
            if (i == 0) {
                data = new double[4];
                data[1] = elevationResponseList.get(i).getElevation();
                data[0] = 0;
            } else {
                distance += MapUtils.getDistance(trkptList.get(i - 1).longitude(), trkptList.get(i - 1).latitude(), trkptList.get(i).longitude(), trkptList.get(i).latitude());
                data = new double[4];
                data[1] = elevationResponseList.get(i).getElevation();
                data[0] = distance;
            }
            data[2] = trkptList.get(i).latitude();
            data[3] = trkptList.get(i).longitude();
            disAltArr.add(data);
        }
        // SlopeUtil splits the rows into graded segments used by addSlopeLine; the result is also
        // kept on routeViewModel.
        altitudeChartData = SlopeUtil.extractDisEleList(disAltArr, SlopeUtil.getEleAnalysis(disAltArr));
        routeViewModel.altitudeChartData = altitudeChartData;
    }

    private void upDateMap() {
        // Guarded because this runs after an asynchronous download and parse and may arrive after
        // onDestroy has set isDestroy.
        Log.e("RouteDetail", "isDestroy==" + isDestroy);

        if (isDestroy) {
            return;
        }

        // A line needs at least two points, so a one-point track gets markers but no polyline.
        if (trkptList.size() >= 2) {
            createPolyline(trkptList);
        }
        // With no GPX waypoints, the first and last track points become A and B and are added to
        // wptList so createBackStart and the full-detail screen see a start point.
        if (wptList.size() == 0) {
            if (trkptList.size() > 0) {
                //加上a和b点
                View view = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
                TextView tvName = view.findViewById(R.id.tv_name);
                tvName.setText("A");
                createPoint(trkptList.get(0), BitmapUtils.generate(view));
                wptList.add(trkptList.get(0));
                view = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
                tvName = view.findViewById(R.id.tv_name);
                tvName.setText("B");
                createPoint(trkptList.get(trkptList.size() - 1), BitmapUtils.generate(view));
                wptList.add(trkptList.get(trkptList.size() - 1));
            }

        } else {
            // Waypoints are labelled A first and B last, numbers in between: four waypoints give
            // A, 1, 2, B; a single waypoint gets only A.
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
                createPoint(wptList.get(i), BitmapUtils.generate(view));
            }
        }
        // Padding keeps the fitted track clear of the title (40 dp top), the bottom panel (280 dp)
        // and the side buttons (80 dp).
        int topPadding = dipToPx(40);
        int bottomPadding = dipToPx(280);
        int sidePadding = dipToPx(80);

        CameraOptions cameraPosition = mapboxMap.cameraForGeometry(LineString.fromLngLats(trkptList), new EdgeInsets(topPadding, sidePadding, bottomPadding, sidePadding), 0.0, 0.0);

        mapboxMap.setCamera(cameraPosition);

        // pitchBy is relative: 3D tilts 70 degrees from the fitted camera, and 2D steps back 85
        // degrees, which leaves the map flat; each takes 2 seconds.
        if (isShow3d) {
            if (cameraAnimationsPlugin != null) {
                cameraAnimationsPlugin.pitchBy(70.0, new MapAnimationOptions.Builder().duration(2000).build());
            }
        } else {
            if (cameraAnimationsPlugin != null) {
                cameraAnimationsPlugin.pitchBy(-85.0, new MapAnimationOptions.Builder().duration(2000).build());
            }
        }


        String sUnit = "(" + UnitConversionUtil.getAltitudeUnit() + ")";
        tvUnit.setText(sUnit);
        // The y range is eleDatas[1] up to eleDatas[1] + 5 × eleDatas[0]; e.g. {100, 200} gives an
        // axis from 200 to 700.
        int[] eleDatas = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
        showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), eleDatas[1] + (eleDatas[0] * 5), eleDatas[1]);


        // Only marks whose type is in the local DB are kept; unknown types are skipped in both
        // lists, so the two lists stay index-aligned.
        List<MarkPoint> marks = routeInfo.getPointsList();
        if (marks != null && marks.size() > 0) {
            for (MarkPoint markPoint : marks) {
                PointTypeEntity pointTypeEntity = DbUtils.getPointTypeById(markPoint.getPointsTypeNo());
                if (pointTypeEntity == null) {
                    continue;
                }
                Log.e("Route", "pointTypeEntity");
                double lat = markPoint.getLat();
                double lon = markPoint.getLon();
                MarkPointInfo markPointInfo = new MarkPointInfo();

                // Server altitude is divided by 100, converted to the user's unit and parsed as an
                // int, so altitudeSetting must return whole-number text here; e.g. 12345 becomes
                // 123.45 before conversion.
                markPointInfo.setAltitude(Integer.parseInt(UnitConversionUtil.altitudeSetting(BigDecimalUtils.div(markPoint.getAltitude(), 100d, 2)).getValue()));
                markPointInfo.setLat(lat);
                markPointInfo.setLng(lon);
                markPointInfo.setRoad(markPoint.getRoadName());
                markPointInfo.setName(markPoint.getPointsName());
                markPointInfo.setPointTypeEntity(pointTypeEntity);
                markPointInfo.setId(markPoint.getId());
                markPointInfo.setLatLng(markPoint.getLatLon());
                markPointInfoList.add(markPointInfo);


                // A placeholder icon is drawn now; loadMarkPointIcon swaps in the real type icon
                // once Glide has loaded it.
                View viewPoint = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                PointAnnotation markPointAnnotation = createPoint(Point.fromLngLat(lon, lat), BitmapUtils.generate(viewPoint));
                if (markPointAnnotation != null) {
                    // The mark id is stored on the annotation so the point click listener can find
                    // the matching row.
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("id", markPointInfo.getId());
                    markPointAnnotation.setData(jsonObject);
                    markPointList.add(markPointAnnotation);
                }
            }
            for (int i = 0; i < markPointList.size(); i++) {
                loadMarkPointIcon(i);
            }
        }

        // Refreshes the list rows once after all marks have been added.
        markPointAdapter.notifyDataSetChanged();

        // The mark-list button shows the count, e.g. "(3)", and is hidden (keeping its space) when
        // there are no marks.
        if (markPointInfoList.size() > 0) {
            viewMark.setVisibility(View.VISIBLE);
            tvMarkCount.setText("(" + markPointInfoList.size() + ")");
        } else {
            viewMark.setVisibility(View.INVISIBLE);
        }
        // The remaining steps run only on a completed load: the detail button appears, the loading
        // dialog closes and isLoadOk unlocks the buttons.
        ivDetail.setVisibility(View.VISIBLE);
        hideLoadingDialog();
        isLoadOk = true;
    }

    /**
     * Renders the type icon into the small marker layout and replaces the icon of the annotation
     * at pos; the Glide callback is asynchronous, so pos still has to refer to the same row when
     * it fires.
     */
    private void loadMarkPointIcon(int pos) {
        Glide.with(this).load(markPointInfoList.get(pos).getPointTypeEntity().getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                View viewPoint = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                ImageView ivPoi = viewPoint.findViewById(R.id.iv_poi);
                ivPoi.setImageDrawable(resource);
                markPointList.get(pos).setIconImageBitmap(BitmapUtils.generate(viewPoint));
                updatePoint(markPointList.get(pos));
            }
        });
    }

    /**
     * Returns early with no data; otherwise rebuilds the chart from scratch using the max/min
     * range worked out in upDateMap.
     */
    private void showLineChart(DisEleListEleAnalysisVo altitudeChartData, Drawable fadeDrawable, int color, double max, double min) {
        Log.i("showLineChart", "max=" + max + "min=" + min);
        if (altitudeChartData == null || altitudeChartData.disEle == null || altitudeChartData.disEle.size() == 0) {
            return;
        }


        lineChart.clear();
        YAxis yAxis = lineChart.getAxisLeft();
        // The final setLabelCount(3, true) forces exactly three labels at min, middle and max,
        // e.g. 200, 450 and 700.
        yAxis.setLabelCount(3, false);
        yAxis.removeAllLimitLines();

        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 0) {
            lineChart.getData().removeDataSet(0);
        }

        // Zero bottom space makes the axis start exactly at min, which is also where the fill
        // formatter ends the filled area.
        yAxis.setSpaceBottom(0);
        yAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Y labels are rounded to whole numbers.
                return String.valueOf(Math.round(value));
            }
        });
        yAxis.setAxisMinimum((float) min);
        yAxis.setAxisMaximum((float) max);
        yAxis.setLabelCount(3, true);
        List<Entry> entries = new ArrayList<>();
        // X values are measured from the first row, so the axis starts at 0; each entry keeps the
        // track Point (latLng[3] longitude, latLng[2] latitude) for map selection.
        double startX = altitudeChartData.disEle.get(0)[0];
        for (double[] latLng : altitudeChartData.disEle) {
            // altitudeData converts the raw elevation to the user's altitude unit.
            Entry entry = new Entry((float) (latLng[0] - startX), (float) (UnitConversionUtil.altitudeData(latLng[1])));
            Point point = Point.fromLngLat(latLng[3], latLng[2]);
            entry.setData(point);
            entries.add(entry);
        }

        startX = altitudeChartData.disEle.get(0)[0];
        double endX = altitudeChartData.disEle.get(altitudeChartData.disEle.size() - 1)[0];
        // Truncated to int: a span of 12345.7 gives totalX = 12345, which is also the axis maximum
        // the x formatter compares with.
        totalX = (int) (endX - startX);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(totalX);
        // Four evenly spaced labels from 0 to totalX, so the last label lands on totalX and gets
        // the unit suffix.
        xAxis.setLabelCount(4, true);
        xAxis.setAvoidFirstLastClipping(true);


        // 新建一个数据集并给它一个类型
        LineDataSet set1 = new LineDataSet(entries, "");

        set1.setDrawIcons(true);
        set1.setLineWidth(1);
        set1.setDrawCircleHole(false);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);
        set1.setColor(color);
        set1.setFormLineWidth(1f);
        set1.setFormSize(5.f);
        set1.setIconsOffset(MPPointF.getInstance(5f, 5f));


        // Fills from the line down to the y-axis minimum rather than to zero.
        set1.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return lineChart.getAxisLeft().getAxisMinimum();
            }
        });

        set1.setDrawFilled(true);
        set1.setFillDrawable(fadeDrawable);

        // Only the vertical highlight line is drawn on selection.
        set1.setDrawHorizontalHighlightIndicator(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // 添加 数据集
        // Slope overlays are added after the base set so they are drawn over it.
        addSlopeLine(dataSets, altitudeChartData.disEle);
        Log.e("AltitudeAnalysis", "dataSets==" + dataSets.size());


        //创建一个数据集的数据对象
        LineData data = new LineData(dataSets);


        // 在图标中设置数据
        lineChart.setData(data);
        lineChart.invalidate();
    }

    /**
     * Turns each analysis segment into its own dataset covering rows startDisIndex to endDisIndex
     * inclusive, e.g. 3 to 7 gives 5 entries; it reads the altitudeChartData field, not a
     * parameter.
     */
    private void addSlopeLine(ArrayList<ILineDataSet> dataSets, List<double[]> altitudeList) {

        List<EleAnalysisResponseVo> eleAnalysisList = altitudeChartData.getEleAnalysis();
        if (eleAnalysisList == null) {
            return;
        }

        for (int i = 0; i < eleAnalysisList.size(); i++) {
            List<Entry> entries = new ArrayList<>();
            double startX;
            startX = altitudeList.get(0)[0];

            for (int j = 0; j < altitudeList.size(); j++) {
                if (j >= eleAnalysisList.get(i).getStartDisIndex() && j <= eleAnalysisList.get(i).getEndDisIndex()) {
                    if (j == eleAnalysisList.get(i).getEndDisIndex()) {
                        entries.add(new Entry((float) (altitudeList.get(j)[0] - startX), UnitConversionUtil.altitudeData(altitudeList.get(j)[1])));
                    } else {
                        entries.add(new Entry((float) (altitudeList.get(j)[0] - startX), UnitConversionUtil.altitudeData(altitudeList.get(j)[1])));
                    }
                }
            }
            // Line width 2 against the base line's 1, so the graded segments stand out.
            LineDataSet set = new LineDataSet(entries, "");
            set.setDrawIcons(true);
            set.setLineWidth(2);
            set.setDrawCircleHole(false);
            set.setDrawValues(false);
            set.setDrawCircles(false);
            int lineColor;
            // Levels 0 to 4 get their own slope colours; any other level falls back to the main
            // colour.
            int level = eleAnalysisList.get(i).getLevel();
            if (level == 0) {
                lineColor = getResColor(R.color.slope_lev_0);
            } else if (level == 1) {
                lineColor = getResColor(R.color.slope_lev_1);
            } else if (level == 2) {
                lineColor = getResColor(R.color.slope_lev_2);
            } else if (level == 3) {
                lineColor = getResColor(R.color.slope_lev_3);
            } else if (level == 4) {
                lineColor = getResColor(R.color.slope_lev_4);
            } else {
                lineColor = getResColor(R.color.main_color);
            }
            set.setColor(lineColor);
            set.setFormLineWidth(1f);
            set.setFormSize(5.f);
            // Highlighting is off so chart taps select the base set, whose entries carry the map
            // Points.
            set.setHighlightEnabled(false);

            dataSets.add(set);
        }
    }

    /**
     * Saves the route URL to filePath and parses the result; a failure hides the loading dialog
     * and isLoadOk stays false.
     */
    private void downLoadGpx(String filePath) {
        RetrofitUtils.downloadUrl(routeInfo.getRoute()).execute(filePath, new FileDownloadCallback<File>() {
            @Override
            public void onProgress(long progress, long total) {

            }

            @Override
            public void onSuccess(File file) {
                pareXml(file);
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoadingDialog();
            }
        });
    }


    @Override
    public void onClick(View v) {


        // Most branches check isLoadOk or routeInfo first because they use data that exists only
        // after the load chain finishes.
        int id = v.getId();
        if (id == R.id.ll_back) {
            finish();
        } else if (id == R.id.ll_more) {
            if (routeInfo != null) {
                if (isLoadOk) {
                    showDetailDialog();
                }
            }
        } else if (id == R.id.tv_3d) {
            if (isLoadOk) {
                if (editMarkPoiDialog != null) {
                    editMarkPoiDialog.dismiss();
                }
                switch3d();
            }
        } else if (id == R.id.iv_map_select) {
            if (isLoadOk) {
                if (editMarkPoiDialog != null) {
                    editMarkPoiDialog.dismiss();
                }
                showMapTypeDialog();
            }
        } else if (id == R.id.ll_chart_full) {
            // Opens the altitude analysis screen with mapType 1; isFastClick stops a double tap
            // from opening two screens.
            if (!isLoadOk) {
                return;
            }
            if (isFastClick()) {
                return;
            }

            Intent intent = new Intent(this, AltitudeAnalysisActivity.class);
            intent.putExtra("mapType", 1);
            startActivity(intent);
        } else if (id == R.id.view_share) {
            if (routeInfo != null) {
                if (isLoadOk) {

                    shareFile(shareGpxFile);
                    WorkUtils.updateRouteStatistic(1, routeId);
                }
            }
        } else if (id == R.id.view_send_dev) {
            if (routeInfo == null) {
                return;
            }
            if (!isLoadOk) {
                return;
            }

            if (isFastClick()) {
                return;
            }
            WorkUtils.updateRouteStatistic(2, routeId);

            // The event carries the distance truncated to int along with the route number, URL and
            // name.
            SendRouteToDevEvent sendRouteToDevEvent = new SendRouteToDevEvent();
            sendRouteToDevEvent.setDistance((int) routeInfo.getDistance());
            sendRouteToDevEvent.setRouteNo(routeInfo.getRouteNo());
            sendRouteToDevEvent.setRouteUrl(routeInfo.getRoute());
            sendRouteToDevEvent.setRouteName(routeInfo.getName());
            EventBus.getDefault().post(sendRouteToDevEvent);


        } else if (id == R.id.iv_collect) {
            if (routeInfo == null) {
                return;
            }
            // A status of 0 means not collected, so the tap collects; any other value cancels.
            if (routeInfo.getCollectStatus() == 0) {
                collect();
            } else {
                cancelCollect();
            }

        } else if (id == R.id.view_point_switch) {
            if (isShowPoint) {
                isShowPoint = false;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_show);
                int margin = dipToPx(16);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                layoutParams.setMargins(0, margin, 0, 0);
                llBottom5.setLayoutParams(layoutParams);
            } else {
                isShowPoint = true;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
                int margin = dipToPx(150) * -1;
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                layoutParams.setMargins(0, margin, 0, 0);
                llBottom5.setLayoutParams(layoutParams);
            }
        } else if (id == R.id.iv_look_out) {
            // Needs chart data; hands it to the analysis screen through routeViewModel and passes
            // the altitude range as extras.
            if (altitudeChartData == null) {
                return;
            }
            if (!isLoadOk) {
                return;
            }

            if (isFastClick()) {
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
            // The lists are handed over by reference, so the full-detail screen sees the same
            // objects, including any A/B points added in upDateMap.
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
        } else if (id == R.id.iv_location) {


            // Both coordinates at -1 means no position is known; otherwise the camera centres on
            // the user at zoom 15 and permissions are checked.
            if (LocationHelper.getInstance().getLatitude() == -1 && LocationHelper.getInstance().getLongitude() == -1) {
                return;
            }

            moveCamera(Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude()));

            checkLocPermissions(true);
        } else if (id == R.id.view_mark) {
            if (!isLoadOk) {
                return;
            }

            // The mark list reads the same list object from routeViewModel; its result is handled
            // by launcherMarkPoint.
            routeViewModel.markPointInfoList = markPointInfoList;
            routeViewModel.routeId = routeId;
            Intent intent = new Intent(this, MarkListActivity.class);
            launcherMarkPoint.launch(intent);
        }


    }


    /**
     * A new dialog is built on each open; copy and edit both open EditRouteMapboxActivity and
     * differ only in the isCopy extra.
     */
    private void showDetailDialog() {
        routeDetailDialog = new RouteDetailDialog(this);
        routeDetailDialog.setOnClickListener(new RouteDetailDialog.OnClickListener() {

            @Override
            public void onCopy() {
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(getContext(), EditRouteMapboxActivity.class);
                intent.putExtra("routeId", routeId);
                intent.putExtra("isCopy", true);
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

                Intent intent = new Intent(getContext(), EditRouteMapboxActivity.class);
                intent.putExtra("routeId", routeId);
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

        // Non-owners get a reduced dialog, using the owner id set in updateData.
        if (userId != getUserId_2()) {
            routeDetailDialog.setNotOwner();
        }
        routeDetailDialog.show();
    }

    /**
     * Turning 3D on tilts up to 70 degrees by the missing amount (e.g. curPitch 20 gives +50) and
     * does nothing when already at 70 or more; turning it off pitches back by curPitch to 0.
     */
    private void switch3d() {
        isShow3d = !isShow3d;
        if (isShow3d) {
            UserInfoHelper.getInstance().setRouteMapFace(1);
            if (cameraAnimationsPlugin != null && curPitch < 70) {
                cameraAnimationsPlugin.pitchBy(70 - curPitch, new MapAnimationOptions.Builder().duration(2000).build());
            }

        } else {
            UserInfoHelper.getInstance().setRouteMapFace(0);
            if (cameraAnimationsPlugin != null) {
                cameraAnimationsPlugin.pitchBy(-curPitch, new MapAnimationOptions.Builder().duration(2000).build());
            }
        }
    }

    /**
     * 显示选择地图类型dialog
     */
    private void showMapTypeDialog() {
        if (routeMapTypeSelectDialog == null) {
            routeMapTypeSelectDialog = new RouteMapTypeSelectDialog(this, 1);
        }
        routeMapTypeSelectDialog.setSelect(curMapStyle);
        routeMapTypeSelectDialog.getViewMapItem1().setOnClickListener(v -> {
            curMapStyle = 0;
            UserInfoHelper.getInstance().setRouteMapBoxStyle(0);
            routeMapTypeSelectDialog.setSelect(0);
            routeMapTypeSelectDialog.dismiss();
            loadMap("mapbox://styles/mapbox/outdoors-v11");
        });

        routeMapTypeSelectDialog.getViewMapItem2().setOnClickListener(v -> {
            curMapStyle = 1;

            UserInfoHelper.getInstance().setRouteMapBoxStyle(1);
            routeMapTypeSelectDialog.setSelect(1);
            routeMapTypeSelectDialog.dismiss();
            loadMap("mapbox://styles/mapbox/satellite-v9");
        });

        routeMapTypeSelectDialog.getViewMapItem3().setOnClickListener(v -> {
            curMapStyle = 2;

            UserInfoHelper.getInstance().setRouteMapBoxStyle(2);
            routeMapTypeSelectDialog.setSelect(2);
            routeMapTypeSelectDialog.dismiss();
            loadMap("mapbox://styles/mapbox/satellite-streets-v11");
        });

        routeMapTypeSelectDialog.show();
    }

    /**
     * Binds every view field from the layout; onCreate calls it first.
     */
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
        viewStartPlan = findViewById(R.id.view_start_plan);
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
        viewMark = findViewById(R.id.view_mark);
        tvMarkCount = findViewById(R.id.tv_mark_count);
        ivLocation = findViewById(R.id.iv_location);
        ctvTitle = findViewById(R.id.ctv_title);
    }


    /**
     * Changes made to a PointAnnotation show on the map only after it is passed to update; null
     * markers and a missing manager are ignored.
     */
    private void updatePoint(PointAnnotation point) {
        if (pointAnnotationManager != null && point != null) {
            pointAnnotationManager.update(point);
        }
    }

    /**
     * pos is captured when the request is sent; on success the same index is removed from both
     * lists and the annotation deleted, so both lists must still line up with the server row.
     */
    private void delMarkPoint(int pos) {
        DeletePointRequest deletePointRequest = new DeletePointRequest();
        deletePointRequest.setPointsId(markPointInfoList.get(pos).getId());
        deletePointRequest.setRouteId(routeId);
        deletePointRequest.setSession(getSession());
        RetrofitUtils.getApiUrl().deletePoints(deletePointRequest).compose(observableToMain()).subscribe(new MyObserver<Object>() {
            @Override
            public void onSuccess(Object o) {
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
            public void onFailure(int errorCode, int requestCode) {
                hideLoadingDialog();
            }
        });
    }

    /**
     * Ignores a null marker or a missing manager, like updatePoint.
     */
    private void removePoint(PointAnnotation point) {
        if (pointAnnotationManager != null && point != null) {
            pointAnnotationManager.delete(point);
        }
    }

    /**
     * Replaces any open panel with a new one in fl_content, collapses the bottom panel, draws the
     * enlarged marker and centres the camera on the mark.
     */
    private void showEditPoiDialog(int pos) {
        if (editMarkPoiDialog != null) {
            editMarkPoiDialog.dismiss();
        }
        editMarkPoiDialog = new EditMarkPointFragment();
        editMarkPoiDialog.setMarkPointInfo(markPointInfoList.get(pos));


        editMarkPoiDialog.setCallBack(new EditMarkPointFragment.CallBack() {


            // Closing moves selMarker away instead of deleting it, so the next selection can reuse
            // it, and hides the fragment only while it is visible.
            @Override
            public void onClose() {

                if (selMarker != null) {
                    selMarker.setPoint(Point.fromLngLat(-200, -200));
                    updatePoint(selMarker);
                }

                if (editMarkPoiDialog != null && editMarkPoiDialog.isFragmentVisible()) {
                    getSupportFragmentManager().beginTransaction().hide(editMarkPoiDialog).commitAllowingStateLoss();
                }
            }
        });

        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved, where commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, editMarkPoiDialog).commitAllowingStateLoss();
        if (isShowPoint) {
            isShowPoint = false;
            ivPoiSwitch.setImageResource(R.drawable.ic_pull_show);
            int margin = dipToPx(16);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
            layoutParams.setMargins(0, margin, 0, 0);
            llBottom5.setLayoutParams(layoutParams);
        }


        // The marker is taken from the same index as the info row, relying on the two lists
        // staying aligned.
        PointAnnotation marker = markPointList.get(pos);
        PointTypeEntity pointTypeEntity = markPointInfoList.get(pos).getPointTypeEntity();

        Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                View viewPoint = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point_big, mapView, false);
                ImageView ivPoi = viewPoint.findViewById(R.id.iv_poi);
                ivPoi.setImageDrawable(resource);
                if (selMarker == null) {
                    selMarker = createPoint(marker.getPoint(), BitmapUtils.generate(viewPoint));
                } else {
                    selMarker.setPoint(marker.getPoint());
                    selMarker.setIconImageBitmap(BitmapUtils.generate(viewPoint));
                    updatePoint(selMarker);
                }
            }
        });

        // Only zooms in: at zoom 10 with firstZoom 13.3 the camera goes to 13.3; at zoom 14 it
        // just recentres.
        if (mapboxMap.getCameraState().getZoom() > firstZoom) {
            mapboxMap.setCamera(new CameraOptions.Builder().center(marker.getPoint()).build());
        } else {
            mapboxMap.setCamera(new CameraOptions.Builder().center(marker.getPoint()).zoom(firstZoom).build());
        }

    }


    /**
     * On success marks the route collected, updates the star and posts CollectRouteEvent with the
     * route id for other screens.
     */
    private void collect() {
        showLoadingDialog();
        RouteCollectRequest routeCollectRequest = new RouteCollectRequest();
        routeCollectRequest.setSession(getSession());
        routeCollectRequest.setRouteId(routeId);
        RetrofitUtils.getApiUrl().addRouteCollect(routeCollectRequest).compose(observableToMain()).subscribe(new MyObserver<Object>() {
            @Override
            public void onSuccess(Object o) {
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
            public void onFailure(int errorCode, int requestCode) {
                hideLoadingDialog();
            }
        });
    }

    /**
     * Mirror of collect: on success sets status 0, resets the icon and posts
     * CancelCollectRouteEvent.
     */
    private void cancelCollect() {
        showLoadingDialog();
        RouteCollectRequest routeCollectRequest = new RouteCollectRequest();
        routeCollectRequest.setSession(getSession());
        routeCollectRequest.setRouteId(routeId);
        RetrofitUtils.getApiUrl().deleteRouteCollect(routeCollectRequest).compose(observableToMain()).subscribe(new MyObserver<Object>() {
            @Override
            public void onSuccess(Object o) {
                hideLoadingDialog();
                routeInfo.setCollectStatus(0);
                if (routeInfo.getCollectStatus() == 1) {
                    ivCollect.setImageResource(R.drawable.ic_has_collect);
                } else {
                    ivCollect.setImageResource(R.drawable.ic_collect_normal);
                }
                CancelCollectRouteEvent collectRouteEvent = new CancelCollectRouteEvent();
                collectRouteEvent.setId(routeId);
                EventBus.getDefault().post(collectRouteEvent);
            }

            @Override
            public void onFailure(int errorCode, int requestCode) {
                hideLoadingDialog();
            }
        });
    }

    /**
     * Deletion goes through a confirmation dialog; only its confirm button calls delRoute.
     */
    private void showDelDialog() {
        delDialog = new TipDialog(this);
        delDialog.getTvContent().setText(R.string.del_route_book_tip);
        delDialog.getTvConfirm().setText(R.string.confirm);
        delDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delDialog.dismiss();
                delRoute();
            }
        });
        delDialog.show();
    }

    /**
     * On success removes the local GPX and the local DB record, posts DelRouteEvent and closes the
     * screen; a failure only hides the loading dialog.
     */
    private void delRoute() {
        showLoadingDialog();
        DeleteRouteRequest deleteRouteRequest = new DeleteRouteRequest();
        deleteRouteRequest.setId(routeId);
        deleteRouteRequest.setSession(getSession());
        RetrofitUtils.getApiUrl().delRoute(deleteRouteRequest).compose(observableToMain()).subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String s) {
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
            public void onFailure(int errorCode, int requestCode) {
                hideLoadingDialog();
            }
        });
    }


    /**
     * The dialog uses 0-based indexes while the route stores riding type and bike recommendation
     * 1-based, e.g. stored 2 shows index 1; updateRouteInfo adds 1 back.
     */
    private void showSaveRouteDialog() {
        saveRouteDialog = new SaveRouteDialog(this);
        saveRouteDialog.setRouteType(routeInfo.getRouteType());
        saveRouteDialog.setRouteName(routeInfo.getName());
        saveRouteDialog.setRouteState(routeInfo.getOpen());
        saveRouteDialog.setRidingType(routeInfo.getRidingType() - 1);
        saveRouteDialog.setBikeRecommend(routeInfo.getBikeRecommend() - 1);
        saveRouteDialog.setAddress(routeInfo.getAddress());
        // Non-owners get the dialog in its non-owner mode, seeded with the current name.
        if (userId != getUserId_2()) {
            saveRouteDialog.setNoSelf(routeInfo.getName());
        }
        saveRouteDialog.setOnClickCallback(new SaveRouteDialog.OnClickCallback() {
            @Override
            public void onSave(String name, int open) {
                showLoadingDialog();
                updateRouteInfo(name, open);
            }

            @Override
            public void onChangeType() {
                changeModeDialog();
            }
        });
        saveRouteDialog.show();
    }


    /**
     * Sends the dialog's values; on success copies them into routeInfo, updates the header and the
     * local DB name, and posts ModifyRouteNameEvent.
     */
    private void updateRouteInfo(String name, int open) {

        UpdateRouteNameRequest updateRouteNameRequest = new UpdateRouteNameRequest();
        updateRouteNameRequest.setId(routeId);
        updateRouteNameRequest.setName(name);
        updateRouteNameRequest.setOpenStatus(open);
        updateRouteNameRequest.setSession(getSession());
        updateRouteNameRequest.setRouteType(saveRouteDialog.getRouteType());
        updateRouteNameRequest.setRidingType(saveRouteDialog.getRidingType() + 1);
        updateRouteNameRequest.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        updateRouteNameRequest.setAddress(saveRouteDialog.getAddress());
        RetrofitUtils.getApiUrl().updateRouteName(updateRouteNameRequest).compose(observableToMain()).subscribe(new MyObserver<Object>() {
            @Override
            public void onSuccess(Object o) {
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
                routeInfo.setOpen(open);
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
            public void onFailure(int errorCode, int requestCode) {
                hideLoadingDialog();
            }
        });
    }


    /**
     * When the route is modified elsewhere this screen just closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyRouteEvent(ModifyRouteEvent modifyRouteEvent) {
        finish();
    }

    /**
     * Removes the annotation at the event's index and refreshes the list, then closes the edit
     * panel whether or not an event was given.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delMarkPointEvent(DelMarkPointEvent delMarkPointEvent) {
        if (delMarkPointEvent != null) {
            int pos = delMarkPointEvent.getPos();
            removePoint(markPointList.get(pos));
            markPointList.remove(pos);
            markPointAdapter.notifyDataSetChanged();
        }
        if (editMarkPoiDialog != null) {
            editMarkPoiDialog.dismiss();
        }
    }

    /**
     * Applies the edited altitude, name and type to the row at the event's index, then reloads the
     * type icon into both the small marker and, if present, the enlarged selMarker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMarkPointEvent(ChangeMarkPointEvent changeMarkPointEvent) {
        if (changeMarkPointEvent != null) {
            markPointInfoList.get(changeMarkPointEvent.getPos()).setAltitude(changeMarkPointEvent.getAltitude());
            markPointInfoList.get(changeMarkPointEvent.getPos()).setName(changeMarkPointEvent.getName());
            markPointInfoList.get(changeMarkPointEvent.getPos()).setPointTypeEntity(changeMarkPointEvent.getPointTypeEntity());
            markPointAdapter.notifyDataSetChanged();


            Glide.with(getContext()).load(changeMarkPointEvent.getPointTypeEntity().getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    View viewPoint = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                    ImageView ivPoi = viewPoint.findViewById(R.id.iv_poi);
                    ivPoi.setImageDrawable(resource);
                    PointAnnotation mark = markPointList.get(changeMarkPointEvent.getPos());
                    mark.setIconImageBitmap(BitmapUtils.generate(viewPoint));
                    updatePoint(mark);

                    if (selMarker != null) {
                        View viewSel = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point_big, mapView, false);
                        ImageView ivPoiSel = viewSel.findViewById(R.id.iv_poi);
                        ivPoiSel.setImageDrawable(resource);
                        selMarker.setIconImageBitmap(BitmapUtils.generate(viewSel));
                        updatePoint(selMarker);
                    }
                }
            });
        }
    }

    /**
     * 变更路线类型
     */
    private void changeModeDialog() {
        List<String> lists = new ArrayList<>();
        lists.add(getResString(R.string.ride_route));
        lists.add(getResString(R.string.drive_route));
        int select;
        if (routeInfo.getRouteType() == 2) {
            select = 0;
        } else {
            select = 1;
        }

        selModeDialog = new SingleDialog(this, lists, "", select);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {

            @Override
            public void confirm(String item, int pos) {
                if (saveRouteDialog != null) {
                    saveRouteDialog.setRouteType(pos == 0 ? 2 : 1);
                }
            }
        });

        selModeDialog.show();
    }

    /**
     * Back closes the mark-point panel first; a second back leaves the screen.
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
     * 创建反向路线
     */
    private void createReverse() {
        showNoCancelLoadingDialog();

        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String filePath) {
                hideLoadingDialog();
                if (filePath != null) {
                    Intent intent = new Intent(getContext(), CreateRouteMapboxActivity.class);
                    intent.putExtra("source", 0);
                    intent.putExtra("isCreateReverse", true);
                    intent.putExtra("gpxFilePath", filePath);
                    intent.putExtra("routeName", routeInfo.getName());
                    startActivity(intent);
                }
            }

            @Override
            public void doOnIOThread() {

                File file = XmlUtils.createXml(AppUtils.reverseList(wpLatLngBeanList), AppUtils.reverseList(trkLatLngBeanList), AppUtils.reverseList(elevationResponseList), AppUtils.reverseList(roadList));
                setT(file.getPath());
            }
        });
    }

    /**
     * 回起点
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
            public void onSuccess(List<Point> points, List<LatLngBean> latLngBeanList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                List<LatLngBean> wpLatLngBeanList = new ArrayList<>();
                wpLatLngBeanList.add(tranLatLngBean(curPoint.getPoint()));
                wpLatLngBeanList.add(tranLatLngBean(wptList.get(0)));
                doTask(new Task<String>() {
                    @Override
                    public void doOnUIThread(String filePath) {
                        hideLoadingDialog();
                        if (filePath != null) {
                            Intent intent = new Intent(getContext(), CreateRouteMapboxActivity.class);
                            intent.putExtra("source", 0);
                            intent.putExtra("isBackStart", true);
                            intent.putExtra("gpxFilePath", filePath);
                            intent.putExtra("routeName", routeInfo.getName());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void doOnIOThread() {
                        File file = XmlUtils.createXml(wpLatLngBeanList, latLngBeanList, elevationResponseList, roadList);
                        setT(file.getPath());
                    }
                });


            }
        });
    }

    /**
     * LatLngBean takes latitude first, the reverse of Point's coordinate order.
     */
    private LatLngBean tranLatLngBean(Point point) {
        return new LatLngBean(point.latitude(), point.longitude());
    }

    /**
     * Centres on the point at a fixed zoom of 15.
     */
    private void moveCamera(Point point) {
        mapboxMap.setCamera(new CameraOptions.Builder().center(point).zoom(15D).build());
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    public void onGetLocSuccess() {
        super.onGetLocSuccess();
    }

    /**
     * Set in onDestroy and checked by upDateMap, which can arrive after the screen is gone.
     */
    private boolean isDestroy = false;

    /**
     * Clears pending callbacks, posts the final 3D flag and style so other screens can adopt them,
     * unregisters from EventBus and closes every dialog, including the save dialog's nested ones.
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
