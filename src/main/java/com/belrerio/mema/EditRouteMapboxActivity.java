package com.belrerio.mema;

import android.content.DialogInterface;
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

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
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
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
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
import com.mapbox.maps.plugin.animation.MapAnimationOptions;
import com.mapbox.maps.plugin.annotation.Annotation;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener;
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationDragListener;
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationLongClickListener;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.plugin.gestures.OnMapLongClickListener;
import com.mapbox.maps.viewannotation.ViewAnnotationManager;
import com.belrerio.mema.adapter.MarkPointAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.DisEleListEleAnalysisVo;
import com.belrerio.mema.bean.EleAnalysisResponseVo;
import com.belrerio.mema.bean.HistoryOpInfo;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.bean.PairXmlResult;
import com.belrerio.mema.bean.PointInfo;
import com.belrerio.mema.bean.RouteInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.LineChartMarkerView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.customview.MyLineChart;
import com.belrerio.mema.customview.SlideRecyclerView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.PointTypeEntity;
import com.belrerio.mema.db.entity.SearchCacheEntity;
import com.belrerio.mema.dialog.EditMarkPoiDialog;
import com.belrerio.mema.dialog.SaveRouteDialog;
import com.belrerio.mema.dialog.SelectRideModeDialog;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.dialog.TipDialog;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.eventbus.ModifyRouteEvent;
import com.belrerio.mema.eventbus.UpdateRouteListEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.MarkPoint;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.request.AddRouteRequest;
import com.belrerio.mema.network.bean.request.LocationsRequest;
import com.belrerio.mema.network.bean.request.QueryRouteRequest;
import com.belrerio.mema.network.bean.request.UpdateRoutePlanRequest;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.network.download.FileDownloadCallback;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BigDecimalUtils;
import com.belrerio.mema.utils.BitmapUtils;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.DouglasPeuckerUtil;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.MapBoxUtils;
import com.belrerio.mema.utils.MapUtils;
import com.belrerio.mema.utils.MapboxHelper;
import com.belrerio.mema.utils.SlopeUtil;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.utils.XmlUtils;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class EditRouteMapboxActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "EditRouteMapbox";

    private CommonTitleView ctvTitle;
    private MapView mapView;
    private LinearLayout llLeft;
    private RelativeLayout rlAltitude;
    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private ImageView ivAltitude;
    private ImageView ivLocation;
    private LinearLayout viewStartPlan;
    private ImageView ivRideModeSwitch;
    private View viewTriangle;
    private ImageView ivAddPoi;
    private ImageView ivRouteBack;
    private LinearLayout llBottom5;
    private RelativeLayout viewPointSwitch;
    private ImageView ivPoiSwitch;
    /**
     * True while the bottom panel is pulled up; onClick toggles it and sets llBottom5's top margin
     * to -150dp when true and 16dp when false.
     */
    private boolean isShowPoint;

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
    private TextView tv3d;
    private ImageView ivSearch;

    private PointAnnotationManager pointAnnotationManager;
    /**
     * Temporary preview annotation shown while the add or edit mark-point dialog is open. The
     * type-result launchers replace its icon, the add dialog's dismiss deletes it, and the edit
     * dialog's dismiss parks it off the map instead.
     */
    private PointAnnotation selMarker;
    private PolylineAnnotationManager polylineAnnotationManager;
    /**
     * Mark-point mode: while true, onClickMap opens the add-mark-point dialog instead of appending
     * a route waypoint. setAddPoint sets it; setRouteMode, the ride-mode button and revokeRoute
     * clear it.
     */
    private boolean isSelPoi;
    /**
     * Route waypoint annotations in travel order. Index 0 carries the data id "mark_a"; the loaded
     * end point carries "mark_b". Route search, drag handling and undo all read positions 0, 1,
     * size()-2 and size()-1 of this list.
     */
    private List<PointAnnotation> markerList;
    /**
     * Map annotations for mark points, kept at the same positions as markPointInfoList so that a
     * list or adapter position also indexes the annotation.
     */
    private List<PointAnnotation> markPointList;
    /**
     * One polyline per route segment, in route order, kept parallel to allGpsList, allRoadList and
     * allElevationResponseList; dealAltitude and revokeRoute add and remove entries in all four
     * together.
     */
    private List<PolylineAnnotation> polylineList;

    private DisEleListEleAnalysisVo altitudeChartData;
    private boolean isDestroy = false;
    /**
     * Track index picked as nearest to the neighbouring waypoint on the first drag of A or B.
     * searchRouteResult* store it here, and dealAltitude reads it later when the async search
     * returns, to trim the loaded track at that point.
     */
    private int index;

    private MarkPointAdapter markPointAdapter;
    private List<MarkPointInfo> markPointInfoList;
    private EditMarkPoiDialog addMarkPoiDialog;
    private EditMarkPoiDialog editMarkPoiDialog;
    private TextView mTvMsg;

    private TipDialog giveUpDialog;
    /**
     * Altitude range for the chart axis and the save request: first read from the parsed GPX,
     * later replaced by updateChart with whole-number values.
     */
    private double maxAltitude;
    private double minAltitude;
    private RouteInfo routeInfo;

    /**
     * Route totals shown in the stat row and sent on save. They start from the server record in
     * updateData and are recomputed by updateChart after every edit.
     */
    private double sumDistance;
    private double sumAscent;
    private double sumDescent;
    /**
     * Average upward slope in percent with one decimal; the server stores it multiplied by 100, so
     * 350 from the server becomes 3.5 here and 3.5 is sent back as 350.
     */
    private double avgUpSlope;
    /**
     * Current-location marker: created at (0,0) in upDateMap, moved by getLocationEvent, and used
     * by the locate button to centre the camera.
     */
    private PointAnnotation curPoint;
    private SaveRouteDialog saveRouteDialog;

    private SingleDialog selModeDialog;
    private String aliossUrl;
    /**
     * GPX written on the IO thread by markXml; uploadALiOSS reads its path afterwards, so the
     * upload must start only after markXml's IO step has finished.
     */
    private File xmlFile;

    /**
     * Set by revokeRoute before rerouting A or B, so that dealAltitude skips recording a new
     * history entry for the undo itself.
     */
    private boolean isRevokeOp;
    /**
     * isSearchStart and isSearchEnd mark which endpoint is being rerouted; dealAltitude and
     * revokePoint branch on them, and both reset them when finished.
     */
    private boolean isSearchStart;
    private boolean isSearchEnd;
    /**
     * Annotation marking the track point selected on the chart, paired with a view annotation that
     * shows its distance. The delayed runnable parks it at (0,0) to hide it.
     */
    private PointAnnotation routePoint;
    private SelectRideModeDialog selectRideModeDialog;
    /**
     * Chooses the routing profile in searchByApi: 2 requests the cycling route, any other value
     * the driving route.
     */
    private int curRideMode = 2;
    private final Handler handler = new Handler();
    /**
     * Posted 200 ms after a chart gesture ends; hides the distance info window and moves
     * routePoint to (0,0) so the chart-selection highlight disappears from the map.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (viewAnnotation != null) {
                viewAnnotation.setVisibility(View.GONE);
                ViewAnnotationOptions options = new ViewAnnotationOptions.Builder()
                        .anchor(ViewAnnotationAnchor.BOTTOM)
                        .build();
                viewAnnotationManager.updateViewAnnotation(viewAnnotation, options);
            }
            if (pointAnnotationManager != null && routePoint != null) {
                routePoint.setPoint(Point.fromLngLat(0, 0));
                updatePoint(routePoint);
            }
        }
    };
    private View viewAnnotation;
    private AsyncLayoutInflater asyncLayoutInflater;

    /**
     * Running counter for mark points: incremented once per server mark point shown in upDateMap
     * and once per point added by the user. A new point gets markIndex as its id and markIndex + 1
     * in its default name, e.g. after 3 server points the next one gets id 3 and the number 4.
     */
    private int markIndex;
    /**
     * Snapshot of the loaded state, taken in upDateMap. revokeRoute moves A or B back to
     * oldLatLngA/oldLatLngB when no earlier move of that endpoint is in the history, and makes B
     * draggable again when the marker count returns to oldMarkSize.
     */
    private Point oldLatLngB;
    private Point oldLatLngA;
    private int oldMarkSize;
    /**
     * Set by every route search; sent as updateRouteStatus 1 or 0 on save, and cleared once the
     * undo history empties.
     */
    private boolean hasChange;
    /**
     * Style URI currently loaded; loadMap returns early when asked to load the same one.
     */
    private String curStyle;

    private boolean isShow3d;
    /**
     * Last camera pitch reported by the pitch listener; switch3d animates by differences from it,
     * and a non-zero pitch counts as 3D.
     */
    private double curPitch;
    private CameraAnimationsPlugin cameraAnimationsPlugin;

    /**
     * Stored map style preference: 0 selects outdoors, 1 satellite, anything else
     * satellite-streets.
     */
    private int curMapStyle;
    private List<String> roadList;
    /**
     * True until the first style load finishes; only that first load fetches the route, and later
     * loadMap calls load an empty style before the new one.
     */
    private boolean isFirst = true;
    private ViewAnnotationManager viewAnnotationManager;

    private MapboxMap mapboxMap;
    private GesturesPlugin gesturesPlugin;
    private int routeId;

    private String curCity;
    /**
     * Endpoint positions that revokePoint restores when an endpoint reroute fails; they are
     * assigned only in upDateMap, so a failed reroute returns A or B to its loaded position.
     */
    private Point lastLatLngA;
    private Point lastLatLngB;
    /**
     * False until the first drag of A (or B) has trimmed the loaded track at the nearest point;
     * afterwards the first (or last) segment is replaced as a whole on each new drag.
     */
    private boolean hasMoveA;
    private boolean hasMoveB;
    /**
     * Track points from the GPX. upDateMap adds this same list object as the first entry of
     * allGpsList; dealAltitude later reassigns the field to subList views of it when trimming.
     */
    private List<Point> trkptList;
    private List<ElevationResponse> elevationResponseList;
    private boolean isSearch;
    private boolean isCopy;
    /**
     * Route waypoints read from the GPX; upDateMap turns them into the A, numbered and B markers.
     */
    private List<Point> wptList;
    /**
     * Undo stack. Op types: 0 waypoint added, 1 mark point added, 2 mark point removed (with the
     * removed info and annotation), 3 B moved and 4 A moved (each with the new endpoint position).
     */
    private List<HistoryOpInfo> historyOpInfoList;

    /**
     * Per-segment geometry, road names and elevations in route order, parallel to polylineList.
     * createXML, updateChart and the save requests read the concatenation of all segments.
     */
    private List<List<Point>> allGpsList;
    private List<List<ElevationResponse>> allElevationResponseList;
    private List<List<String>> allRoadList;

    /**
     * Mark points from the server record; on update they are sent back with updatePointsStatus 2.
     */
    private List<MarkPoint> serverMarkPoint;
    /**
     * Length of the chart's x range in route distance, truncated to an int by showLineChart; the
     * x-axis formatter adds the unit to labels at or beyond it.
     */
    private int totalX;

    /**
     * Result of picking a type for a new mark point: the type is looked up by pointNo (default 0);
     * if found, it is pushed into the open add dialog and its icon, loaded by Glide with padding
     * removed, replaces the preview marker's bitmap. An unknown pointNo changes nothing.
     */
    private final ActivityResultLauncher<Intent> launcherAddMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            int pointNo = result.getData().getIntExtra("pointNo", 0);
            PointTypeEntity pointType = DbUtils.getPointTypeById(pointNo);
            if (pointType != null) {
                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                    addMarkPoiDialog.setTypeInfo(pointType);
                }
                Glide.with(EditRouteMapboxActivity.this).load(pointType.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = view.findViewById(R.id.iv_poi);
                        ivPoi.setPadding(0, 0, 0, 0);
                        ivPoi.setImageDrawable(resource);
                        if (selMarker != null) {
                            selMarker.setIconImageBitmap(BitmapUtils.generate(view));
                            updatePoint(selMarker);
                        }
                    }
                });

            }
        }
    });

    /**
     * Same flow as the add launcher, for the edit dialog: it updates the dialog's type and redraws
     * the preview marker with the new icon.
     */
    private final ActivityResultLauncher<Intent> launcherEditMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            int pointNo = result.getData().getIntExtra("pointNo", 0);
            int pos = result.getData().getIntExtra("pos", 0);
            PointTypeEntity pointType = DbUtils.getPointTypeById(pointNo);
            if (pointType != null) {
                if (editMarkPoiDialog != null && editMarkPoiDialog.isShowing()) {
                    editMarkPoiDialog.setTypeInfo(pointType);
                }

                Glide.with(EditRouteMapboxActivity.this).load(pointType.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = view.findViewById(R.id.iv_poi);
                        ivPoi.setPadding(0, 0, 0, 0);
                        ivPoi.setImageDrawable(resource);
                        if (selMarker != null) {
                            selMarker.setIconImageBitmap(BitmapUtils.generate(view));
                            updatePoint(selMarker);
                        }

                    }
                });

            }
        }
    });

    /**
     * Search result: the place is saved to the search cache with mapType 1 for the current user,
     * and the camera moves to it at zoom 15. Missing extras fall back to lat/lng 0.
     */
    private final ActivityResultLauncher<Intent> launcherPoiSearch = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Log.e("PoiSearchActivity", "getResultCode==" + result.getResultCode());
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            String content = result.getData().getStringExtra("content");
            double lat = result.getData().getDoubleExtra("lat", 0);
            double lng = result.getData().getDoubleExtra("lng", 0);
            Log.e("PoiSearchActivity", "lat==" + lat);
            Log.e("PoiSearchActivity", "lng==" + lng);
            SearchCacheEntity searchCacheEntity = new SearchCacheEntity();
            searchCacheEntity.setMapType(1);
            searchCacheEntity.setUserId(getUserId_2());
            searchCacheEntity.setContent(content);
            searchCacheEntity.setLat(lat);
            searchCacheEntity.setLon(lng);
            DbUtils.saveSearchCache(searchCacheEntity);
            moveCamera(Point.fromLngLat(lng, lat));
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_route_mapbox);
        initView();
        // isCopy changes the title here and later makes saving create a new route through
        // updateRouteInfoCopy instead of updating this one.
        isCopy = getIntent().getBooleanExtra("isCopy", false);
        if (isCopy) {
            ctvTitle.changeTitle(getResString(R.string.copy_route));
        }
        // The planning controls and the finish button stay hidden until upDateMap has drawn the
        // route, so saving cannot start before the route data exists.
        viewStartPlan.setVisibility(View.INVISIBLE);
        ctvTitle.setRightGone();
        curMapStyle = UserInfoHelper.getInstance().getRouteMapBoxStyle();

        // Route to load; getRouteById sends it once the first style has loaded, and
        // updateRouteInfo sends it back as the id to update.
        routeId = getIntent().getIntExtra("routeId", 0);
        ctvTitle.setRightText(getResString(R.string.finish));
        ctvTitle.setRightTextColor(R.color.main_color);
        ctvTitle.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiveUpDialog();
            }
        });

        // Every list is created before loadMap, because the style callback starts the load chain
        // that fills them and the map listeners read them.
        historyOpInfoList = new ArrayList<>();
        wptList = new ArrayList<>();
        trkptList = new ArrayList<>();
        elevationResponseList = new ArrayList<>();
        roadList = new ArrayList<>();
        markPointList = new ArrayList<>();
        markPointInfoList = new ArrayList<>();
        markerList = new ArrayList<>();
        polylineList = new ArrayList<>();
        allRoadList = new ArrayList<>();
        allGpsList = new ArrayList<>();
        allElevationResponseList = new ArrayList<>();

        // The adapter shares markPointInfoList, so notifyDataSetChanged is needed after every
        // change to that list. The delete child view removes the point; tapping a row opens the
        // edit dialog.
        markPointAdapter = new MarkPointAdapter(R.layout.item_mark_point, markPointInfoList);
        markPointAdapter.addChildClickViewIds(R.id.view_delete);
        markPointAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int i) {
                if (view.getId() == R.id.view_delete) {
                    removeMarkPoint(i);
                }
            }
        });
        markPointAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                showEditMarkPoiDialog(i);
            }
        });

        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveRouteDialog();
            }
        });


        rvPoint.setLayoutManager(new LinearLayoutManager(this));
        rvPoint.setAdapter(markPointAdapter);

        viewPointSwitch.setOnClickListener(this);
        ivLookOut.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
        ivRideModeSwitch.setOnClickListener(this);
        ivRouteBack.setOnClickListener(this);
        ivAddPoi.setOnClickListener(this);
        llBottom5.setOnClickListener(this);
        llLeft.setOnClickListener(this);
        tv3d.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        initLineChart();

        // Picks the style URI from the stored preference, as described at curMapStyle.
        if (curMapStyle == 0) {
            loadMap("mapbox://styles/mapbox/outdoors-v11");
        } else if (curMapStyle == 1) {
            loadMap("mapbox://styles/mapbox/satellite-v9");
        } else {
            loadMap("mapbox://styles/mapbox/satellite-streets-v11");
        }

        // Registration is guarded because registering the same subscriber twice makes EventBus
        // throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Requests a location fix; the result arrives through getLocationEvent.
        LocationHelper.getInstance().getCurLocation();

        // Shows the altitude known so far, or the placeholder icon when none is known yet.
        updateAltitude();

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    private void initLineChart() {
        // Drag is enabled but scaling and zoom are off, so the user pans along the profile while
        // the y-axis range stays fixed.
        lineChart.setVisibleXRangeMinimum(3.0f);
        lineChart.setDrawGridBackground(false);
        lineChart.getLegend().setEnabled(false);
        //关闭描述文本
        lineChart.getDescription().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        //去掉上下左右边框
        lineChart.setDrawBorders(false);
        lineChart.setScaleYEnabled(false);
        lineChart.setExtraRightOffset(20);
        lineChart.setExtraBottomOffset(10);
        lineChart.setExtraTopOffset(0);
        lineChart.setExtraLeftOffset(10);
        //设置最大条目数，超过后就算要显示也不显示
        lineChart.setMaxVisibleValueCount(2000);
        lineChart.setNoDataText("");
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(getResColor(R.color.color_76777D));
        leftAxis.setTextSize(10);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setXOffset(5);
        leftAxis.enableGridDashedLine(10f, 10f, 0);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(getResColor(R.color.color_76777D));
        xAxis.setTextSize(10);
        xAxis.setAvoidFirstLastClipping(true);
        // Labels at or beyond totalX get the distance unit in brackets; labels before it show only
        // the number. When the converted value is 10 or less, a narrow space (U+2005) is appended
        // after the unit.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value >= totalX) {
                    UnitBean unitBean = UnitConversionUtil.distanceSetting(value);
                    String data = unitBean.getValue();
                    if (Double.parseDouble(data) > 10) {
                        return data + "(" + UnitConversionUtil.getUnit() + ")";
                    } else {
                        return data + "(" + UnitConversionUtil.getUnit() + ")" + "\u2005";//此字符里面是空格
                    }
                } else {
                    return UnitConversionUtil.distanceSetting(value).getValue();
                }
            }
        });
        //点击提示
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Object data = e.getData();
                if (data instanceof Point) {
                    Point point = (Point) data;
                    if (routePoint == null) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_show_distance, mapView, false);
                        routePoint = createPoint(point, view);
                        if (viewAnnotationManager != null) {
                            // The distance view is inflated asynchronously, so viewAnnotation and
                            // mTvMsg stay null until this callback runs; the update branch below
                            // checks viewAnnotation for that reason.
                            asyncLayoutInflater = new AsyncLayoutInflater(getContext());
                            viewAnnotationManager.addViewAnnotation(
                                    R.layout.view_map_infowindow,
                                    new ViewAnnotationOptions.Builder()
                                            .geometry(point)
                                            .anchor(ViewAnnotationAnchor.BOTTOM)
                                            .associatedFeatureId(routePoint.getFeatureIdentifier())
                                            .build(),
                                    asyncLayoutInflater,
                                    view1 -> {
                                        viewAnnotation = view1;
                                        mTvMsg = viewAnnotation.findViewById(R.id.tv_msg);
                                        UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());
                                        String value = unitBean.getValue();
                                        mTvMsg.setText(value + unitBean.getUnit());
                                        return null;
                                    }
                            );

                        }
                    } else {
                        // Moves the existing marker and info window instead of creating new ones,
                        // and makes the window visible again after the runnable hid it.
                        routePoint.setPoint(point);
                        updatePoint(routePoint);
                        if (viewAnnotation != null) {
                            viewAnnotation.setVisibility(View.VISIBLE);
                            UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());
                            String value = unitBean.getValue();
                            mTvMsg.setText(value + unitBean.getUnit());
                            ViewAnnotationOptions options = new ViewAnnotationOptions.Builder()
                                    .geometry(point)
                                    .anchor(ViewAnnotationAnchor.BOTTOM)
                                    .build();
                            viewAnnotationManager.updateViewAnnotation(viewAnnotation, options);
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
                // Hides the selection 200 ms after the finger lifts; removing pending callbacks
                // first keeps only one hide scheduled when gestures end in quick succession.
                Log.e("Route", "onChartGestureEnd");
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 200L);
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
        // Chart marker popup; binding it to the chart keeps it inside the chart's bounds.
        LineChartMarkerView mv = new LineChartMarkerView(getContext(), R.layout.view_route_chart_mark);
        mv.setChartView(lineChart); // For bounds control
        lineChart.setMarker(mv); // Set the marker to the chart

    }

    private void loadMap(String newStyle) {

        // Reloading the style in use is skipped; annotation managers and listeners below are
        // created only when still null.
        if (!TextUtils.isEmpty(curStyle) && curStyle.equals(newStyle)) {
            return;
        }

        curStyle = newStyle;

        // On every call after the first, the map is given an empty style URI before the new style
        // is loaded.
        if (!isFirst) {
            mapView.getMapboxMap().loadStyleUri("");
        }

        MapBoxUtils.setupMap(mapView);

        AnnotationPlugin annotationPlugin = (AnnotationPlugin) mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        if (annotationPlugin != null) {
            // Annotation managers are created once. In the polyline config, "point_layer" is
            // passed as the below-layer id, so route lines render underneath the markers.
            if (pointAnnotationManager == null) {
                pointAnnotationManager = (PointAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation, new AnnotationConfig("", "point_layer", "point_source"));
                polylineAnnotationManager = (PolylineAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PolylineAnnotation, new AnnotationConfig("point_layer", "line_layer", "line_source"));
                // Taps on A or B are consumed without action. Other markers with an id are looked
                // up in markPointInfoList and open the edit dialog when found. A marker with no
                // data, such as a numbered waypoint, is treated like a tap on the map at its
                // position.
                pointAnnotationManager.addClickListener(new OnPointAnnotationClickListener() {
                    @Override
                    public boolean onAnnotationClick(@NonNull PointAnnotation pointAnnotation) {
                        Log.e(TAG, "onAnnotationClick");
                        JsonElement jsonElement = pointAnnotation.getData();
                        if (jsonElement != null && jsonElement.isJsonObject()) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            if (jsonObject != null) {
                                //点击marker开始点和结束点不需要移动
                                String flag = jsonObject.get("id").getAsString();
                                if ("mark_a".equals(flag) || "mark_b".equals(flag)) {
                                    return true;
                                }
                                int id = jsonObject.get("id").getAsInt();
                                int pos = -1;
                                for (int i = 0; i < markPointInfoList.size(); i++) {
                                    if (markPointInfoList.get(i).getId() == id) {
                                        pos = i;
                                        break;
                                    }
                                }
                                if (pos != -1) {
                                    showEditMarkPoiDialog(pos);
                                }
                                return true;
                            }
                            onClickMap(pointAnnotation.getPoint());
                        } else {
                            onClickMap(pointAnnotation.getPoint());
                        }
                        return true;
                    }
                });

                // Long presses on markers are consumed so they do not also reach the map's
                // long-click listener.
                pointAnnotationManager.addLongClickListener(new OnPointAnnotationLongClickListener() {
                    @Override
                    public boolean onAnnotationLongClick(@NonNull PointAnnotation pointAnnotation) {
                        Log.e(TAG, "onAnnotationLongClick");
                        return true;
                    }
                });

                pointAnnotationManager.addDragListener(new OnPointAnnotationDragListener() {
                    @Override
                    public void onAnnotationDrag(@NonNull Annotation<?> annotation) {
                    }

                    @Override
                    public void onAnnotationDragStarted(@NonNull Annotation<?> annotation) {
                        Log.e(TAG, "onAnnotationDragStarted");
                    }

                    @Override
                    public void onAnnotationDragFinished(@NonNull Annotation<?> annotation) {
                        Log.e(TAG, "onAnnotationDragFinished");
                        JsonElement jsonElement = annotation.getData();
                        if (jsonElement != null && jsonElement.isJsonObject()) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            if (jsonObject != null) {
                                String flag = jsonObject.get("id").getAsString();
                                if ("mark_b".equals(flag)) {
                                    Log.e(TAG, "markerList==" + markerList.size());
                                    if (markerList.size() == 2) {
                                        //如果只有两个点
                                        searchRouteResultB(-1);
                                        return;
                                    }
                                    Log.e(TAG, "hasMoveB==" + hasMoveB);
                                    // First drag of B: finds the loaded-track point nearest the
                                    // waypoint before B, so the new last segment starts there and
                                    // the track beyond it can be cut. No point within 10000 leaves
                                    // index -1, and the start falls back to that waypoint.
                                    if (!hasMoveB) {
                                        int index = -1;
                                        double distance = 10000;
                                        //倒数第二个点
                                        Point point = markerList.get(markerList.size() - 2).getPoint();
                                        for (int i = 0; i < trkptList.size(); i++) {
                                            double tempDistance = MapUtils.getDistance(point.longitude(), point.latitude(), trkptList.get(i).longitude(), trkptList.get(i).latitude());
                                            if (tempDistance < distance) {
                                                distance = tempDistance;
                                                index = i;
                                            }
                                        }
                                        searchRouteResultB(index);
                                    } else {
                                        //第二次开始
                                        searchRouteResultB(-1);
                                    }
                                } else if ("mark_a".equals(flag)) {
                                    Log.e(TAG, "markerList==" + markerList.size());
                                    if (markerList.size() == 2) {
                                        //如果只有两个点
                                        searchRouteResultForStart(-1);
                                        return;
                                    }
                                    Log.e(TAG, "hasMoveA==" + hasMoveA);
                                    // Mirror of the B case: on A's first drag the nearest
                                    // loaded-track point to the second waypoint becomes the end of
                                    // the new first segment.
                                    if (!hasMoveA) {
                                        int index = -1;
                                        double distance = 10000;
                                        //第二个点
                                        Point point = markerList.get(1).getPoint();
                                        for (int i = 0; i < trkptList.size(); i++) {
                                            double tempDistance = MapUtils.getDistance(point.longitude(), point.latitude(), trkptList.get(i).longitude(), trkptList.get(i).latitude());
                                            if (tempDistance < distance) {
                                                distance = tempDistance;
                                                index = i;
                                            }
                                        }
                                        searchRouteResultForStart(index);
                                    } else {
                                        //第二次开始
                                        searchRouteResultForStart(-1);
                                    }

                                }
                            }
                        }

                    }
                });

            }
        }

        // View annotations host the chart-selection distance window.
        if (viewAnnotationManager == null) {
            viewAnnotationManager = mapView.getViewAnnotationManager();
        }

        // Keeps the 3D state in step with the pitch the camera actually reaches, whether from
        // switch3d, the pitch animations in upDateMap or a user gesture; the equality check
        // ignores repeated reports of the same pitch.
        cameraAnimationsPlugin = (CameraAnimationsPlugin) mapView.getPlugin("MAPBOX_CAMERA_PLUGIN_ID");
        if (cameraAnimationsPlugin != null) {

            cameraAnimationsPlugin.addCameraPitchChangeListener(pitch -> {
                Log.e(TAG, "onChanged==" + pitch);
                if (curPitch == pitch.doubleValue()) {
                    return;
                }
                curPitch = pitch.doubleValue();
                isShow3d = curPitch != 0;
                if (isShow3d) {
                    tv3d.setText(getResString(R.string.map_3d));
                    UserInfoHelper.getInstance().setRouteMapFace(1);
                } else {
                    tv3d.setText(getResString(R.string.map_2d));
                    UserInfoHelper.getInstance().setRouteMapFace(0);
                }
            });
        }

        // Plain taps and long taps on the map both go to onClickMap, so either one adds a waypoint
        // or, in mark-point mode, opens the add dialog.
        if (gesturesPlugin == null) {
            gesturesPlugin = (GesturesPlugin) mapView.getPlugin("MAPBOX_GESTURES_PLUGIN_ID");
            if (gesturesPlugin != null) {
                gesturesPlugin.addOnMapClickListener(point -> {
                    Log.e(TAG, "onClickMap");
                    onClickMap(point);
                    return true;
                });

                gesturesPlugin.addOnMapLongClickListener(new OnMapLongClickListener() {
                    @Override
                    public boolean onMapLongClick(@NonNull Point point) {
                        Log.e(TAG, "onMapLongClick");
                        onClickMap(point);
                        return true;
                    }
                });
            }
        }

        mapboxMap = mapView.getMapboxMap();
        MapboxHelper mapboxHelper = new MapboxHelper();
        // Labels are localized to the device locale on every style load; only the first load
        // starts the route fetch.
        mapboxMap.loadStyle(mapboxHelper.createStyle(newStyle), new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                Log.e(TAG, "loadStyle");
                StyleInterfaceExtensionKt.localizeLabels(style, Locale.getDefault());
                if (isFirst) {
                    isFirst = false;
                    getRouteById();
                }
            }
        });

    }

    /**
     * Loads the route record; on success updateData continues the load chain, on failure the
     * loading dialog is hidden and the screen stays without a route.
     */
    private void getRouteById() {
        showLoadingDialog();
        QueryRouteRequest request = new QueryRouteRequest();
        request.setId(routeId);
        request.setSession(getSession());
        request.setUserId(getUserId_2());
        RetrofitUtils.getApiUrl().queryRouteById(request).compose(observableToMain())
                .subscribe(new MyObserver<RouteInfo>() {
                    @Override
                    public void onSuccess(RouteInfo response) {
                        routeInfo = response;
                        updateData();
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        hideLoadingDialog();
                    }
                });
    }

    private void updateData() {

        // Stats start from the server values; tvDescent shows the average up-slope in percent, not
        // descent, with the server value divided by 100.
        UnitBean unitBean = UnitConversionUtil.distanceSetting(routeInfo.getDistance());
        tvDistance.setText(unitBean.getValue());
        tvDistanceUnit.setText(unitBean.getUnit());

        UnitBean unitBean2 = UnitConversionUtil.altitudeSetting1(routeInfo.getAscent());
        tvAscent.setText(unitBean2.getValue());
        tvAscentUnit.setText(unitBean2.getUnit());

        tvDescent.setText(String.valueOf(BigDecimalUtils.div(routeInfo.getAvgUpSlope(), 100d, 1)));
        tvDescentUnit.setText("%");


        setRouteMode();

        sumDistance = routeInfo.getDistance();
        sumAscent = routeInfo.getAscent();
        avgUpSlope = BigDecimalUtils.div(routeInfo.getAvgUpSlope(), 100d, 1);
        sumDescent = routeInfo.getDescent();

        // Local path is <external files dir>/<user id>/gpx/<routeNo>.gpx, so each user's downloads
        // are kept apart.
        String filePath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "gpx" + File.separator + routeInfo.getRouteNo() + ".gpx";
        Log.e(TAG, "gpxFilePath==" + filePath);
        downLoadGpx(filePath);
    }

    /**
     * Downloads the GPX from the route's URL to the given path; success passes the file to
     * pairXml, failure only hides the loading dialog.
     */
    private void downLoadGpx(String fileName) {
        RetrofitUtils.downloadUrl(routeInfo.getRoute()).execute(fileName, new FileDownloadCallback<File>() {
            @Override
            public void onSuccess(File response) {
                pairXml(response);
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoadingDialog();
            }

            @Override
            public void onProgress(long currentByte, long totalByte) {
            }

        });
    }

    /**
     * Parsing runs on the IO thread and fills the shared lists there; upDateMap reads them
     * afterwards on the UI thread.
     */
    private void pairXml(File file) {
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void result) {
                upDateMap();
            }

            @Override
            public void doOnIOThread() {
                // The lists are cleared first so a repeated parse does not append to earlier data.
                wptList.clear();
                trkptList.clear();
                elevationResponseList.clear();
                roadList.clear();
                PairXmlResult pairXmlResult = XmlUtils.pareXml(file.getPath());
                List<LatLngBean> latLngBeanList = pairXmlResult.getWptList();
                List<LatLngBean> gpsLatLngList = pairXmlResult.getGpsLatLngList();
                for (LatLngBean latLngBean : latLngBeanList) {
                    wptList.add(Point.fromLngLat(latLngBean.longitude, latLngBean.latitude));
                }
                for (LatLngBean latLngBean : gpsLatLngList) {
                    trkptList.add(Point.fromLngLat(latLngBean.longitude, latLngBean.latitude));
                }
                elevationResponseList.addAll(pairXmlResult.getElevationResponseList());
                roadList.addAll(pairXmlResult.getRoadList());
                Log.e(TAG, "trkptList==" + trkptList.size());
                Log.e(TAG, "roadList==" + roadList.size());
                Log.e(TAG, "elevationResponseList==" + elevationResponseList.size());
                // Slope analysis needs the track and elevation lists filled above, so it must stay
                // after them.
                slopeAnalysis();
                minAltitude = pairXmlResult.getMinAltitude();
                maxAltitude = pairXmlResult.getMaxAltitude();
            }
        });

    }

    /**
     * Builds rows of [cumulative distance, elevation, latitude, longitude] for the slope analysis.
     * Points 100 apart give distances 0, 100, 200. Nothing is computed unless the elevation and
     * track counts match and are non-zero.
     */
    private void slopeAnalysis() {
        List<double[]> dataList = new ArrayList<>();
        if (elevationResponseList.size() > 0 && elevationResponseList.size() == trkptList.size()) {
            double sumDistance = 0;
            for (int i = 0; i < elevationResponseList.size(); i++) {
                double[] dataDouble = new double[4];
                if (i == 0) {
                    dataDouble[1] = elevationResponseList.get(i).getElevation();
                    dataDouble[0] = 0;
                } else {
                    sumDistance += MapUtils.getDistance(trkptList.get(i - 1).longitude(), trkptList.get(i - 1).latitude(), trkptList.get(i).longitude(), trkptList.get(i).latitude());
                    dataDouble[1] = elevationResponseList.get(i).getElevation();
                    dataDouble[0] = sumDistance;
                }
                dataDouble[2] = trkptList.get(i).latitude();
                dataDouble[3] = trkptList.get(i).longitude();
                dataList.add(dataDouble);
            }
            List<EleAnalysisResponseVo> eleAnalysisVoList = SlopeUtil.getEleAnalysis(dataList);
            altitudeChartData = SlopeUtil.extractDisEleList(dataList, eleAnalysisVoList);
            routeViewModel.altitudeChartData = altitudeChartData;
        }
    }

    /**
     * Async work can finish after the activity is gone; isDestroy is set in onDestroy and stops
     * drawing onto a destroyed map.
     */
    private void upDateMap() {
        Log.e("RouteDetail", "isDestroy==" + isDestroy);
        if (isDestroy) {
            return;
        }
        // A polyline needs at least two points.
        if (trkptList.size() >= 2) {
            PolylineAnnotation polylineAnnotation = createPolyline(trkptList);
            polylineList.add(polylineAnnotation);
        }

        View inflate = LayoutInflater.from(this).inflate(R.layout.a_map_mark, mapView, false);
        // Location marker starts at (0,0) and is moved when a location event arrives.
        curPoint = createPoint(Point.fromLngLat(0, 0), inflate);

        // A GPX without waypoints still gets draggable A and B markers at the first and last track
        // points, tagged mark_a and mark_b for the drag and click listeners.
        if (wptList.size() == 0) {
            if (trkptList.size() > 0) {
                View viewA = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
                TextView tvNameA = viewA.findViewById(R.id.tv_name);
                tvNameA.setText("A");
                PointAnnotation pointA = createPoint(trkptList.get(0), viewA);
                if (pointA != null) {
                    pointA.setDraggable(true);
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("id", "mark_a");
                    pointA.setData(jsonObject);
                }
                markerList.add(pointA);

                View viewB = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
                TextView tvNameB = viewB.findViewById(R.id.tv_name);
                tvNameB.setText("B");
                PointAnnotation pointB = createPoint(trkptList.get(trkptList.size() - 1), viewB);
                if (pointB != null) {
                    pointB.setDraggable(true);
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("id", "mark_b");
                    pointB.setData(jsonObject);
                }
                markerList.add(pointB);
            }
        } else {
            //addMarker，更改id
            for (int i = 0; i < wptList.size(); i++) {
                // Waypoints are labelled A, 1 … n-2, B; only the two ends are draggable and carry
                // mark ids.
                View view = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
                TextView tvName = view.findViewById(R.id.tv_name);
                if (i == 0) {
                    tvName.setText("A");
                } else if (i == wptList.size() - 1) {
                    tvName.setText("B");
                } else {
                    tvName.setText(String.valueOf(i));
                }
                PointAnnotation point = createPoint(wptList.get(i), view);
                if (i == 0) {
                    if (point != null) {
                        point.setDraggable(true);
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("id", "mark_a");
                        point.setData(jsonObject);
                    }
                } else if (i == wptList.size() - 1) {
                    if (point != null) {
                        point.setDraggable(true);
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("id", "mark_b");
                        point.setData(jsonObject);
                    }
                }
                markerList.add(point);
            }
        }

        // The larger bottom inset frames the track in the map area left clear of the bottom
        // controls.
        int topPadding = (int) dipToPx(40);
        int bottomPadding = (int) dipToPx(280);
        int leftPadding = (int) dipToPx(80);
        int rightPadding = (int) dipToPx(80);

        CameraOptions cameraPosition = mapboxMap.cameraForGeometry(
                LineString.fromLngLats(trkptList),
                new EdgeInsets(topPadding, leftPadding, bottomPadding, rightPadding),
                0.0,
                0.0
        );
        mapboxMap.setCamera(cameraPosition);
        // Starts the pitch animation from the stored 3D state: pitchBy 70 tilts the map, -85
        // flattens it.
        if (isShow3d) {
            if (cameraAnimationsPlugin != null)
                cameraAnimationsPlugin.pitchBy(70.0, new MapAnimationOptions.Builder().duration(2000).build());
        } else {
            if (cameraAnimationsPlugin != null)
                cameraAnimationsPlugin.pitchBy(-85.0, new MapAnimationOptions.Builder().duration(2000).build());
        }

        // The loaded track becomes segment 0 of the per-segment lists; later edits add segments
        // after it or replace the first or last one.
        allGpsList.add(trkptList);
        allRoadList.add(roadList);
        allElevationResponseList.add(elevationResponseList);

        Log.e(TAG, "allGpsList==" + allGpsList.size());
        Log.e(TAG, "allElevationResponseList==" + allElevationResponseList.size());
        Log.e(TAG, "allRoadList==" + allRoadList.size());
        Log.e(TAG, "polylineList==" + polylineList.size());

        // Records the loaded marker count and endpoints for undo (old*) and for restoring a failed
        // endpoint reroute (last*).
        oldMarkSize = markerList.size();
        oldLatLngB = Point.fromLngLat(markerList.get(markerList.size() - 1).getPoint().longitude(), markerList.get(markerList.size() - 1).getPoint().latitude());
        oldLatLngA = Point.fromLngLat(markerList.get(0).getPoint().longitude(), markerList.get(0).getPoint().latitude());

        lastLatLngA = Point.fromLngLat(markerList.get(0).getPoint().longitude(), markerList.get(0).getPoint().latitude());
        lastLatLngB = Point.fromLngLat(markerList.get(markerList.size() - 1).getPoint().longitude(), markerList.get(markerList.size() - 1).getPoint().latitude());

        String heightUnit = UnitConversionUtil.getAltitudeUnit();
        heightUnit = "(" + heightUnit + ")";
        tvUnit.setText(heightUnit);
        UnitBean unitBeanMax = UnitConversionUtil.altitudeSetting(maxAltitude);
        UnitBean unitBeanMin = UnitConversionUtil.altitudeSetting(minAltitude);
        // ChartUtils returns a pair used as step and base: the axis runs from ints1[1] to ints1[1]
        // + 5 × ints1[0], e.g. step 50 and base 100 give 100 to 350.
        int[] ints1 = ChartUtils.getAltitudeDifference(Float.parseFloat(unitBeanMax.getValue()), Float.parseFloat(unitBeanMin.getValue()));
        showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), ints1[1] + ints1[0] * 5, ints1[1]);
        serverMarkPoint = routeInfo.getPointsList();
        // Only server mark points whose type exists in the local database are shown. Altitude
        // comes from the server multiplied by 100, so it is divided back, converted to the user's
        // unit and stored as an int.
        if (serverMarkPoint != null && serverMarkPoint.size() > 0) {
            for (MarkPoint markPoint : serverMarkPoint) {
                PointTypeEntity pointType = DbUtils.getPointTypeById(markPoint.getPointsTypeNo());
                if (pointType != null) {
                    Log.e("Route", "pointTypeEntity");
                    double latitude = markPoint.getLat();
                    double longitude = markPoint.getLon();
                    MarkPointInfo markPointInfo = new MarkPointInfo();
                    markPointInfo.setAltitude(Integer.parseInt(UnitConversionUtil.altitudeSetting(BigDecimalUtils.div(markPoint.getAltitude(), 100d, 2)).getValue()));
                    markPointInfo.setLat(latitude);
                    markPointInfo.setLng(longitude);
                    markPointInfo.setRoad(markPoint.getRoadName());
                    markPointInfo.setName(markPoint.getPointsName());
                    markPointInfo.setPointTypeEntity(pointType);
                    markPointInfo.setId(markPoint.getId());
                    markPointInfo.setLatLng(markPoint.getLatLon());
                    markPointInfoList.add(markPointInfo);

                    inflate = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                    PointAnnotation pointAnnotation = createPoint(Point.fromLngLat(longitude, latitude), inflate);
                    if (pointAnnotation != null) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("id", markPointInfo.getId());
                        pointAnnotation.setData(jsonObject);
                        markPointList.add(pointAnnotation);
                        // Server points advance markIndex, so new points get ids and names after
                        // them.
                        markIndex += 1;
                    }

                }
            }
        }


        // Markers were created with a blank layout; the real type icons arrive asynchronously per
        // position.
        for (int i = 0; i < markPointList.size(); i++) {
            loadMarkPointIcon(i);

        }
        markPointAdapter.notifyDataSetChanged();
        // Planning controls and the finish button appear only now that the route is drawn.
        viewStartPlan.setVisibility(View.VISIBLE);
        ctvTitle.setRightVisible();
        hideLoadingDialog();

    }

    /**
     * Replaces the icon at position pos once Glide delivers the type image; pos is read when the
     * image arrives, so it must still point to the same mark point then.
     */
    private void loadMarkPointIcon(final int pos) {
        Glide.with(EditRouteMapboxActivity.this).load(markPointInfoList.get(pos).getPointTypeEntity().getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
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
     * isLeftAlt is the y-axis maximum and min the minimum. An empty or missing profile returns
     * without clearing, so the previous chart stays visible.
     */
    private void showLineChart(DisEleListEleAnalysisVo chartData, Drawable shade_color, int line_color, double isLeftAlt, double min) {
        Log.i("showLineChart", "max=" + isLeftAlt + "min=" + min);
        if (chartData == null || chartData.disEle == null || chartData.disEle.size() == 0) {
            return;
        }
        List<double[]> disEle = chartData.disEle;
        lineChart.clear();

        YAxis axisleft = lineChart.getAxisLeft();
        axisleft.setLabelCount(3, false);

        axisleft.removeAllLimitLines();

        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            LineData lineData = (LineData) lineChart.getData();
            lineData.removeDataSet(0);
        }
        //底部标签和图的偏移量
        axisleft.setSpaceBottom(0);
        axisleft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(Math.round(value));
            }
        });
        axisleft.setAxisMinimum((float) min);
        axisleft.setAxisMaximum((float) isLeftAlt);
        axisleft.setLabelCount(3, true);

        List<Entry> values = new ArrayList<>();
        // X values are measured from the first row's distance, so the chart always starts at 0.
        double sumDistance = disEle.get(0)[0];
        for (double[] ds : disEle) {
            Entry entry = new Entry((float) (ds[0] - sumDistance), (float) UnitConversionUtil.altitudeData(ds[1]));
            // Stores the track point (longitude from ds[3], latitude from ds[2]) on each entry so
            // a chart selection can show it on the map.
            entry.setData(Point.fromLngLat(ds[3], ds[2]));
            values.add(entry);
        }

        double start = disEle.get(0)[0];
        // E.g. first distance 0 and last 12345.6 give totalX 12345, which also becomes the x-axis
        // maximum.
        totalX = (int) (disEle.get(disEle.size() - 1)[0] - start);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(totalX);
        xAxis.setLabelCount(4, true);
        xAxis.setAvoidFirstLastClipping(true);

        LineDataSet lineDataSet = new LineDataSet(values, "");
        lineDataSet.setDrawIcons(true);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setColor(line_color);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(5.f);
        lineDataSet.setIconsOffset(MPPointF.getInstance(5, 5));
        // Fills down to the axis minimum rather than zero, so the shading starts at the bottom of
        // the visible range.
        lineDataSet.setFillFormatter((dataSet, dataProvider) -> lineChart.getAxisLeft().getAxisMinimum());
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillDrawable(shade_color);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);

        // Slope overlays are added after the base line, so they draw on top of it.
        addSlopeLine(dataSets, disEle);
        Log.e("AltitudeAnalysis", "dataSets==" + dataSets.size());
        LineData data = new LineData(dataSets);
        lineChart.setData(data);
        lineChart.invalidate();
    }

    //线路上不同坡度添加线条
    private void addSlopeLine(ArrayList<ILineDataSet> dataSets, List<double[]> disEle) {
        // Each analysis item covers track rows startDisIndex to endDisIndex inclusive and is drawn
        // as its own thicker line, colored by slope level 0–4; other levels use the main color.
        List<EleAnalysisResponseVo> start = altitudeChartData.getEleAnalysis();
        if (start != null) {
            for (int i = 0; i < start.size(); i++) {
                List<Entry> values = new ArrayList<>();
                double sumDistance = disEle.get(0)[0];
                for (int j = 0; j < disEle.size(); j++) {
                    if (j >= start.get(i).getStartDisIndex() && j <= start.get(i).getEndDisIndex()) {
                        if (j == start.get(i).getEndDisIndex()) {
                            values.add(new Entry((float) (disEle.get(j)[0] - sumDistance), (float) UnitConversionUtil.altitudeData(disEle.get(j)[1])));
                        } else {
                            values.add(new Entry((float) (disEle.get(j)[0] - sumDistance), (float) UnitConversionUtil.altitudeData(disEle.get(j)[1])));
                        }
                    }
                }
                LineDataSet lineDataSet = new LineDataSet(values, "");
                lineDataSet.setDrawIcons(true);
                lineDataSet.setLineWidth(2f);
                lineDataSet.setDrawCircleHole(false);
                lineDataSet.setDrawValues(false);
                lineDataSet.setDrawCircles(false);
                int level = start.get(i).getLevel();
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
                lineDataSet.setFormSize(5.f);
                // Overlays take no highlight, so chart selections land on the base dataset, whose
                // entries carry the map points.
                lineDataSet.setHighlightEnabled(false);

                dataSets.add(lineDataSet);
            }
        }


    }

    /**
     * Returns null when no manager exists yet; callers add the result to polylineList either way.
     */
    private PolylineAnnotation createPolyline(List<Point> points) {
        if (polylineAnnotationManager != null) {
            PolylineAnnotationOptions polylineAnnotationOptions = new PolylineAnnotationOptions()
                    .withPoints(points)
                    .withLineJoin(LineJoin.ROUND)
                    .withLineColor(getResColor(R.color.main_color))
                    .withLineWidth(8.0);
            return polylineAnnotationManager.create(polylineAnnotationOptions);
        }
        return null;
    }

    /**
     * Source z-order draws symbols in creation order instead of sorting them by screen position,
     * so later markers cover earlier ones. This overload reuses an existing bitmap when undo
     * re-creates a removed mark point.
     */
    private PointAnnotation createPoint(Point point, Bitmap bitmap) {
        if (pointAnnotationManager != null) {
            PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions()
                    .withPoint(point)
                    .withIconImage(bitmap);
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            return pointAnnotationManager.create(pointAnnotationOptions);
        }
        return null;
    }

    /**
     * Renders the inflated view into a bitmap to use as the marker icon.
     */
    private PointAnnotation createPoint(Point point, View view) {
        if (pointAnnotationManager != null) {
            PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions()
                    .withPoint(point)
                    .withIconImage(BitmapUtils.generate(view));
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            return pointAnnotationManager.create(pointAnnotationOptions);
        }
        return null;
    }

    /**
     * Pushes a changed annotation (position, icon, draggable) to the map; null annotations are
     * ignored.
     */
    private void updatePoint(PointAnnotation point) {
        if (pointAnnotationManager != null && point != null) {
            pointAnnotationManager.update(point);
        }
    }

    /**
     * A position of (-1,-1) means no fix yet and is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent event) {
        if (LocationHelper.getInstance().getLatitude() == -1 && LocationHelper.getInstance().getLongitude() == -1) {
            return;
        }
        if (curPoint != null) {
            curPoint.setPoint(Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude()));
            updatePoint(curPoint);
        }
        updateAltitude();
    }

    /**
     * Binds layout views to fields; it must run before any listener or chart setup in onCreate.
     */
    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        mapView = (MapView) findViewById(R.id.mapView);
        llLeft = (LinearLayout) findViewById(R.id.ll_left);
        rlAltitude = (RelativeLayout) findViewById(R.id.rl_altitude);
        tvAltitude = (TextView) findViewById(R.id.tv_altitude);
        tvAltitudeUnit = (TextView) findViewById(R.id.tv_altitude_unit);
        ivAltitude = (ImageView) findViewById(R.id.iv_altitude);
        ivLocation = (ImageView) findViewById(R.id.iv_location);
        viewStartPlan = (LinearLayout) findViewById(R.id.view_start_plan);
        ivRideModeSwitch = (ImageView) findViewById(R.id.iv_ride_mode_switch);
        viewTriangle = (View) findViewById(R.id.view_triangle);
        ivAddPoi = (ImageView) findViewById(R.id.iv_add_poi);
        ivRouteBack = (ImageView) findViewById(R.id.iv_route_back);
        llBottom5 = (LinearLayout) findViewById(R.id.ll_bottom_5);
        viewPointSwitch = (RelativeLayout) findViewById(R.id.view_point_switch);
        ivPoiSwitch = (ImageView) findViewById(R.id.iv_poi_switch);
        tvUnit = (TextView) findViewById(R.id.tv_unit);
        ivLookOut = (ImageView) findViewById(R.id.iv_look_out);
        lineChart = (MyLineChart) findViewById(R.id.lineChart);
        tvDistance = (MediumBoldTextView) findViewById(R.id.tv_distance);
        tvDistanceUnit = (TextView) findViewById(R.id.tv_distance_unit);
        tvAscent = (MediumBoldTextView) findViewById(R.id.tv_ascent);
        tvAscentUnit = (TextView) findViewById(R.id.tv_ascent_unit);
        tvDescent = (MediumBoldTextView) findViewById(R.id.tv_descent);
        tvDescentUnit = (TextView) findViewById(R.id.tv_descent_unit);
        rvPoint = (SlideRecyclerView) findViewById(R.id.rv_point);
        tv3d = (TextView) findViewById(R.id.tv_3d);
        ivSearch = (ImageView) findViewById(R.id.iv_search);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Toggles the bottom panel between collapsed (16dp top margin) and pulled up (-150dp).
        if (id == R.id.view_point_switch) {
            if (isShowPoint) {
                isShowPoint = false;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_show);
                int length = (int) dipToPx(16);

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                layoutParams.setMargins(0, length, 0, 0);
                llBottom5.setLayoutParams(layoutParams);
            } else {
                isShowPoint = true;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
                int length = (int) dipToPx(150) * -1;

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                layoutParams.setMargins(0, length, 0, 0);
                llBottom5.setLayoutParams(layoutParams);
            }

        } else if (id == R.id.iv_look_out) {
            if (isFastClick()) {
                return;
            }
            // The altitude chart data is handed over through routeViewModel, the altitude range as
            // extras.
            routeViewModel.altitudeChartData = altitudeChartData;
            Intent intent1 = new Intent(this, AltitudeAnalysisActivity.class);
            intent1.putExtra("maxAltitude", maxAltitude);
            intent1.putExtra("minAltitude", minAltitude);
            startActivity(intent1);
        } else if (id == R.id.iv_location) {
            if (curPoint != null) {
                moveCamera(curPoint.getPoint());
            }
            checkLocPermissions(true);
        } else if (id == R.id.iv_ride_mode_switch) {
            // While mark-point mode is on, this button only leaves that mode and restores the
            // route-mode styling; otherwise it opens the ride-mode dialog.
            if (isSelPoi) {
                ivRideModeSwitch.setBackgroundResource(R.drawable.shape_main_48);
                if (routeInfo.getRouteType() == 2) {
                    ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
                } else {
                    ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
                }
                viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);
                isSelPoi = false;
                ivAddPoi.setImageResource(R.drawable.ic_add_poi);
                ivAddPoi.setBackgroundResource(R.drawable.shape_white_50);
            } else {
                showSelectRideModeDialog();
            }
        } else if (id == R.id.iv_add_poi) {
            setAddPoint();
        } else if (id == R.id.iv_route_back) {
            revokeRoute();
        } else if (id == R.id.tv_3d) {
            switch3d();
        } else if (id == R.id.iv_search) {
            if (isFastClick()) {
                return;
            }
            Intent intent = new Intent(this, PoiSearchActivity.class);
            intent.putExtra("mapType", 1);
            launcherPoiSearch.launch(intent);
        }
    }

    /**
     * Going to 3D tilts by the difference to 70 degrees, e.g. pitch 20 gives pitchBy 50; already
     * 70 or more does nothing. Going to 2D pitches by -curPitch, back to 0. The pitch listener
     * then updates the label.
     */
    private void switch3d() {
        isShow3d = !isShow3d;
        if (isShow3d) {
            UserInfoHelper.getInstance().setRouteMapFace(1);
            if (cameraAnimationsPlugin != null && !(curPitch >= 70)) {
                double delta = 70 - curPitch;
                cameraAnimationsPlugin.pitchBy(delta, new MapAnimationOptions.Builder().duration(2000).build());
            }
        } else {
            UserInfoHelper.getInstance().setRouteMapFace(0);
            if (cameraAnimationsPlugin != null) {
                cameraAnimationsPlugin.pitchBy(-curPitch, new MapAnimationOptions.Builder().duration(2000).build());
            }
        }
    }

    /**
     * Centers at zoom 15 without animation.
     */
    private void moveCamera(Point point) {
        mapboxMap.setCamera(new CameraOptions.Builder().center(point).zoom(15.0).build());
    }

    /**
     * Enters mark-point mode and swaps the button styles so the add button appears selected and
     * the ride-mode button unselected.
     */
    private void setAddPoint() {
        isSelPoi = true;
        ivAddPoi.setImageResource(R.drawable.ic_add_poi_sel);
        ivAddPoi.setBackgroundResource(R.drawable.shape_main_48);
        ivRideModeSwitch.setBackgroundResource(R.drawable.shape_white_50);
        if (routeInfo.getRouteType() == 2) {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride);
        } else {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div);
        }
        viewTriangle.setBackgroundResource(R.drawable.shape_triangle_green);
    }

    /**
     * Confirming finishes the activity without saving.
     */
    private void showGiveUpDialog() {
        giveUpDialog = new TipDialog(this);
        giveUpDialog.getTvContent().setText(R.string.give_up_route_book);
        giveUpDialog.getTvConfirm().setText(R.string.confirm);
        giveUpDialog.getTvConfirm().setOnClickListener(v -> {
            giveUpDialog.dismiss();
            finish();
        });
        giveUpDialog.show();
    }

    /**
     * No known altitude shows the icon in place of the value.
     */
    private void updateAltitude() {
        Double altitude = LocationHelper.getInstance().getAltitude();
        if (altitude == null) {
            rlAltitude.setVisibility(View.GONE);
            ivAltitude.setVisibility(View.VISIBLE);
            return;
        }
        rlAltitude.setVisibility(View.VISIBLE);
        ivAltitude.setVisibility(View.GONE);
        UnitBean unitBean = UnitConversionUtil.altitudeSetting(altitude);
        String value = unitBean.getValue();
        tvAltitudeUnit.setText(unitBean.getUnit());
        tvAltitude.setText(value);
    }

    /**
     * Normal route-editing state: ride-mode button selected, mark-point mode off.
     */
    private void setRouteMode() {
        ivRideModeSwitch.setBackgroundResource(R.drawable.shape_main_48);
        if (routeInfo.getRouteType() == 2) {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
        } else {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
        }
        viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);
        isSelPoi = false;
        ivAddPoi.setImageResource(R.drawable.ic_add_poi);
        ivAddPoi.setBackgroundResource(R.drawable.shape_white_50);
    }

    /**
     * Appends a waypoint and requests the leg to it. A 100-marker cap applies, and a tap exactly
     * on the last marker's coordinates is rejected with a toast.
     */
    private void onClickMap(Point point) {
        if (isSelPoi) {
            showAddMarkPoiDialog(point);
            return;
        }
        if (markerList.size() == 100) {
            return;
        }

        Point lastLatLng = markerList.get(markerList.size() - 1).getPoint();
        Log.e(TAG, "lastLatLng==" + lastLatLng.longitude() + "，" + lastLatLng.latitude());
        Log.e(TAG, "latLng==" + point.longitude() + "，" + point.latitude());
        if (point.longitude() == lastLatLng.longitude() && point.latitude() == lastLatLng.latitude()) {
            showToast(getResString(R.string.repeat_point));
            return;
        }
        View viewB = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
        TextView tvNameB = viewB.findViewById(R.id.tv_name);
        tvNameB.setText("B");
        PointAnnotation pointB = createPoint(point, viewB);

        if (pointB != null) {
            // The new end marker is not draggable; only the loaded endpoints carry the drag ids.
            pointB.setDraggable(false);
        }

        markerList.add(pointB);

        // The previous end is relabelled with its position: after the add, markerList [A, B, new]
        // turns the old B into "1".
        View view = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
        TextView tvName = view.findViewById(R.id.tv_name);
        tvName.setText(String.valueOf(markerList.size() - 2));
        markerList.get(markerList.size() - 2).setIconImageBitmap(BitmapUtils.generate(view));
        markerList.get(markerList.size() - 2).setDraggable(false);
        updatePoint(markerList.get(markerList.size() - 2));

        // History is recorded before the async search; revokePoint removes the entry again if the
        // search fails.
        addHistoryWpt();
        searchRoute();
    }

    /**
     * The start is the last point of the last polyline when there is one, so the new leg joins the
     * routed line rather than the tapped marker. Coordinates are sent as "longitude,latitude".
     */
    private void searchRoute() {
        showNoCancelLoadingDialog();
        hasChange = true;
        Point start = markerList.get(markerList.size() - 2).getPoint();
        Point end = markerList.get(markerList.size() - 1).getPoint();
        String startLatLng = start.longitude() + "," + start.latitude();
        String endLatLng = end.longitude() + "," + end.latitude();
        if (polylineList.size() > 0) {
            List<Point> pointList = polylineList.get(polylineList.size() - 1).getPoints();
            if (pointList.size() > 0) {
                startLatLng = pointList.get(pointList.size() - 1).longitude() + "," + pointList.get(pointList.size() - 1).latitude();
            }
        }
        searchByApi(startLatLng, endLatLng);
    }

    /**
     * Reroutes the segment ending at B. With more than two markers, the first move starts from the
     * nearest loaded-track point (or the waypoint before B when index is -1); later moves start
     * from the end of the second-last polyline.
     */
    private void searchRouteResultB(int index) {
        isSearchEnd = true;
        showNoCancelLoadingDialog();
        hasChange = true;
        Point start = markerList.get(markerList.size() - 2).getPoint();
        Point end = markerList.get(markerList.size() - 1).getPoint();
        String startLatLng = start.longitude() + "," + start.latitude();
        String endLatLng = end.longitude() + "," + end.latitude();
        if (markerList.size() > 2 && polylineList.size() > 0) {
            if (!hasMoveB) {
                this.index = index;
                if (index != -1) {
                    startLatLng = trkptList.get(index).longitude() + "," + trkptList.get(index).latitude();
                }
            } else {
                List<Point> pointList = polylineList.get(polylineList.size() - 2).getPoints();
                if (pointList.size() > 0) {
                    startLatLng = pointList.get(pointList.size() - 1).longitude() + "," + pointList.get(pointList.size() - 1).latitude();
                }
            }
        }
        searchByApi(startLatLng, endLatLng);
    }

    /**
     * Reroutes the segment starting at A and refreshes the city name from A. With more than two
     * markers, the first move ends at the nearest loaded-track point; later moves end at the first
     * point of polyline 1.
     */
    private void searchRouteResultForStart(int index) {
        isSearchStart = true;
        showNoCancelLoadingDialog();
        getCurCity();
        Point start = markerList.get(0).getPoint();
        Point end = markerList.get(1).getPoint();
        String startLatLng = start.longitude() + "," + start.latitude();
        String endLatLng = end.longitude() + "," + end.latitude();
        if (markerList.size() > 2 && polylineList.size() > 0) {
            if (!hasMoveA) {
                if (index != -1) {
                    this.index = index;
                    endLatLng = trkptList.get(index).longitude() + "," + trkptList.get(index).latitude();
                }
            } else {
                List<Point> pointList = polylineList.get(1).getPoints();
                if (pointList.size() > 0) {
                    endLatLng = pointList.get(0).longitude() + "," + pointList.get(0).latitude();
                }
            }
        }
        searchByApi(startLatLng, endLatLng);
    }

    /**
     * Both branches hand the body to dealRouteSearch; they differ only in the endpoint and the
     * extra query arguments.
     */
    private void searchByApi(String startLatLng, String endLatLng) {
        if (curRideMode == 2) {
            RetrofitUtils.getApiUrl().getMapBoxCyclingRoute(
                    startLatLng,
                    endLatLng,
                    "YOUR_MAPBOX_ACCESS_TOKEN",
                    true,
                    "geojson"
            ).compose(observableToMain()).subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull ResponseBody responseBody) {
                            Log.e(TAG, "onNext");
                            String result = null;
                            try {
                                // Any exception from reading or parsing the routes undoes the
                                // pending edit through revokePoint; the server's "message" field,
                                // when the body is JSON with one, is shown as a toast.
                                result = responseBody.string();
                                dealRouteSearch(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                revokePoint();
                                hideLoadingDialog();
                                try {
                                    if (!TextUtils.isEmpty(result)) {
                                        JSONObject jsonObject = new JSONObject(result);
                                        String errorMsg = jsonObject.getString("message");
                                        showToast(errorMsg);
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // A network error also undoes the pending edit.
                            Log.e(TAG, "onError");
                            revokePoint();
                            showToast(getResString(R.string.no_internet));
                            hideLoadingDialog();
                        }

                        @Override
                        public void onComplete() {
                            Log.e(TAG, "onComplete");
                        }
                    });
        } else {
            RetrofitUtils.getApiUrl().getMapBoxDrivingRoute(
                    startLatLng,
                    endLatLng,
                    "YOUR_MAPBOX_ACCESS_TOKEN",
                    "maxspeed",
                    "geojson",
                    "full",
                    true
            ).compose(observableToMain()).subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull ResponseBody responseBody) {
                            Log.e(TAG, "onNext");
                            String result = null;
                            try {
                                result = responseBody.string();
                                dealRouteSearch(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                revokePoint();
                                hideLoadingDialog();
                                try {
                                    if (!TextUtils.isEmpty(result)) {
                                        JSONObject jsonObject = new JSONObject(result);
                                        String errorMsg = jsonObject.getString("message");
                                        showToast(errorMsg);
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            Log.e(TAG, "onError");
                            revokePoint();
                            showToast(getResString(R.string.no_internet));
                            hideLoadingDialog();
                        }

                        @Override
                        public void onComplete() {
                            Log.e(TAG, "onComplete");
                        }
                    });
        }

    }

    /**
     * Collects every coordinate of every step of the first route, pairing each point with its
     * step's road name so both lists stay the same length. A missing key throws to the caller,
     * which reverts the edit; an empty route also reverts.
     */
    private void dealRouteSearch(String result) throws Exception {

        JSONObject jsonObject = new JSONObject(result);
        JSONArray routes = jsonObject.getJSONArray("routes");
        JSONObject dataJson = routes.getJSONObject(0);
        JSONArray legs = dataJson.getJSONArray("legs");

        List<Point> points = new ArrayList<>();
        List<String> roadList = new ArrayList<>();
        for (int i = 0; i < legs.length(); i++) {
            JSONObject legsJson = legs.getJSONObject(i);
            JSONArray steps = legsJson.getJSONArray("steps");
            for (int j = 0; j < steps.length(); j++) {
                JSONObject stepsJson = steps.getJSONObject(j);
                String roadName = stepsJson.getString("name");
                Log.e(TAG, "roadName==" + roadName);
                JSONObject geometry = stepsJson.getJSONObject("geometry");
                JSONArray coordinates = geometry.getJSONArray("coordinates");
                for (int k = 0; k < coordinates.length(); k++) {
                    JSONArray jsonArray = coordinates.getJSONArray(k);
                    Point point = Point.fromLngLat(jsonArray.getDouble(0), jsonArray.getDouble(1));
                    points.add(point);
                    roadList.add(roadName);
                }
            }
        }

        if (points.size() == 0) {
            hideLoadingDialog();
            revokePoint();
            return;
        }

        getAltitudeData(points, roadList);

    }

    /**
     * Rounds to 6 decimals with HALF_UP (31.2345675 becomes 31.234568), simplifies the points, and
     * requests elevations as "lat,lng|lat,lng…" with the trailing pipe cut off.
     */
    private void getAltitudeData(List<Point> points, List<String> roadList) {

        List<PointInfo> list = new ArrayList<>();

        for (int j = 0; j < points.size(); j++) {
            double lat = BigDecimal.valueOf(points.get(j).latitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
            double lng = BigDecimal.valueOf(points.get(j).longitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
            PointInfo pointInfo = new PointInfo();
            pointInfo.setLat(lat);
            pointInfo.setLng(lng);
            if (j < roadList.size()) {
                pointInfo.setRoadName(roadList.get(j));
            } else {
                pointInfo.setRoadName("");
            }

            list.add(pointInfo);

        }

        // The simplified list decides the segment's points, so geometry, road names and elevations
        // all come from it and stay the same length.
        List<PointInfo> dealDate = DouglasPeuckerUtil.dealData(list);

        List<Point> gpsList = new ArrayList<>();
        List<ElevationResponse> responseList = new ArrayList<>();
        StringBuilder param = new StringBuilder();
        List<Point> gpsLatLngList = new ArrayList<>();
        List<String> roadNameList = new ArrayList<>();
        for (PointInfo pointInfo : dealDate) {
            param.append(pointInfo.getLat()).append(",").append(pointInfo.getLng()).append("|");
            gpsList.add(Point.fromLngLat(pointInfo.getLng(), pointInfo.getLat()));
            gpsLatLngList.add(Point.fromLngLat(pointInfo.getLng(), pointInfo.getLat()));
            // Blank ElevationResponse placeholders keep the lists aligned, so the segment is still
            // added when the elevation request fails or its parse throws.
            responseList.add(new ElevationResponse());
            roadNameList.add(pointInfo.getRoadName());
        }

        String locations = param.substring(0, param.length() - 1);
        LocationsRequest request1 = new LocationsRequest();
        request1.setLocations(locations);
        RetrofitUtils.getApiUrl().getElevation(request1).compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String response) {
                        hideLoadingDialog();
                        try {
                            List<ElevationResponse> elistall = (List<ElevationResponse>) GsonUtils.json2Bean(response, new TypeToken<List<ElevationResponse>>() {
                            }.getType());
                            dealAltitude(gpsLatLngList, roadNameList, gpsList, elistall);
                        } catch (Exception e) {
                            e.printStackTrace();
                            dealAltitude(gpsLatLngList, roadNameList, gpsList, responseList);
                        }
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        hideLoadingDialog();
                        dealAltitude(gpsLatLngList, roadNameList, gpsList, responseList);
                    }
                });
    }

    /**
     * Applies a routed segment to the per-segment lists: it replaces the first segment for an A
     * move, the last for a B move, and otherwise appends one. It then refreshes totals and records
     * the endpoint move in history unless this call comes from an undo.
     */
    private void dealAltitude(List<Point> gpsLatLngList1, List<String> roadNameList, List<Point> gpsList, List<ElevationResponse> elistall) {
        Log.e("EditRouteMapbox", "isSearchStart==" + isSearchStart);
        Log.e("EditRouteMapbox", "isSearchEnd==" + isSearchEnd);
        Log.e("EditRouteMapbox", "markerList.size()==" + markerList.size());
        Log.e("EditRouteMapbox", "isRevokeOp==" + isRevokeOp);
        Log.e("EditRouteMapbox", "polylineList.size()==" + polylineList.size());
        if (isSearchStart) {//如果移动起点
            // Only A and B: the single segment is replaced whole. The removal above also drops the
            // loaded track from allGpsList before trkptList is cleared.
            if (markerList.size() == 2) {
                removeLine(polylineList.get(0));
                polylineList.remove(0);

                allElevationResponseList.remove(0);
                allGpsList.remove(0);
                allRoadList.remove(0);
                trkptList.clear();
                roadList.clear();
                elevationResponseList.clear();
            } else if (polylineList.size() > 0) {
                if (!hasMoveA) {
                    if (index != -1) {
                        Log.e("EditRouteMapbox", "index==" + index);
                        // First move of A: the loaded track is cut to start at the chosen index,
                        // e.g. 500 points with index 40 keep points 40–499, and it replaces
                        // segment 0. The new A segment is then inserted in front of it below.
                        trkptList = trkptList.subList(index, trkptList.size());
                        if (index < roadList.size()) {
                            roadList = roadList.subList(index, roadList.size());
                        }
                        if (index < elevationResponseList.size()) {
                            elevationResponseList = elevationResponseList.subList(index, elevationResponseList.size());
                        }
                        Log.e("EditRouteMapbox", "trkptList==" + trkptList.size());
                        Log.e("EditRouteMapbox", "elevationResponseList==" + elevationResponseList.size());

                        allGpsList.remove(0);
                        allRoadList.remove(0);
                        allElevationResponseList.remove(0);

                        allGpsList.add(0, trkptList);
                        allRoadList.add(0, roadList);
                        allElevationResponseList.add(0, elevationResponseList);

                        removeLine(polylineList.get(0));
                        polylineList.remove(0);
                        polylineList.add(0, createPolyline(trkptList));
                        hasMoveA = true;
                    }
                } else {
                    // Later moves of A drop the previously routed first segment before the new one
                    // is inserted.
                    removeLine(polylineList.get(0));
                    polylineList.remove(0);

                    allElevationResponseList.remove(0);
                    allGpsList.remove(0);
                    allRoadList.remove(0);
                }

            }

            // The new first segment goes in at index 0 in all four lists.
            allElevationResponseList.add(0, elistall);
            allGpsList.add(0, gpsList);
            allRoadList.add(0, roadNameList);

            polylineList.add(0, createPolyline(gpsLatLngList1));

        } else if (isSearchEnd) {//如果移动终点
            if (markerList.size() == 2) {
                removeLine(polylineList.get(polylineList.size() - 1));
                polylineList.remove(polylineList.size() - 1);

                allElevationResponseList.remove(allElevationResponseList.size() - 1);
                allGpsList.remove(allGpsList.size() - 1);
                allRoadList.remove(allRoadList.size() - 1);
                trkptList.clear();
                roadList.clear();
                elevationResponseList.clear();

            } else if (polylineList.size() > 0) {
                if (!hasMoveB) {

                    if (index != -1) {
                        Log.e("EditRouteMapbox", "index==" + index);
                        // First move of B: subList(0, index) keeps points before the index, so 500
                        // points with index 460 keep 0–459, and the new B segment starts at point
                        // 460.
                        trkptList = trkptList.subList(0, index);
                        if (index < roadList.size()) {
                            roadList = roadList.subList(0, index);
                        }
                        if (index < elevationResponseList.size()) {
                            elevationResponseList = elevationResponseList.subList(0, index);
                        }
                        Log.e("EditRouteMapbox", "trkptList==" + trkptList.size());
                        Log.e("EditRouteMapbox", "elevationResponseList==" + elevationResponseList.size());

                        // The trimmed track replaces the last segment, which still holds the
                        // loaded track.
                        allGpsList.remove(allGpsList.size() - 1);
                        allRoadList.remove(allRoadList.size() - 1);
                        allElevationResponseList.remove(allElevationResponseList.size() - 1);
                        allGpsList.add(trkptList);
                        allRoadList.add(roadList);
                        allElevationResponseList.add(elevationResponseList);

                        removeLine(polylineList.get(polylineList.size() - 1));
                        polylineList.remove(polylineList.size() - 1);
                        polylineList.add(createPolyline(trkptList));
                        hasMoveB = true;
                    }

                } else {
                    // Later moves of B drop the previously routed last segment before the new one
                    // is appended.
                    removeLine(polylineList.get(polylineList.size() - 1));
                    polylineList.remove(polylineList.size() - 1);

                    allElevationResponseList.remove(allElevationResponseList.size() - 1);
                    allGpsList.remove(allGpsList.size() - 1);
                    allRoadList.remove(allRoadList.size() - 1);
                }

            }
            allElevationResponseList.add(elistall);
            allGpsList.add(gpsList);
            allRoadList.add(roadNameList);

            polylineList.add(createPolyline(gpsLatLngList1));

        } else {
            // Plain waypoint add: the new leg becomes the last segment.
            allElevationResponseList.add(elistall);
            allGpsList.add(gpsList);
            allRoadList.add(roadNameList);
            polylineList.add(createPolyline(gpsLatLngList1));
        }

        // When isSearch is set, the camera moves to the newest marker once and the flag is
        // cleared.
        if (isSearch) {//第一次搜索需要切换镜头
            isSearch = false;
            if (markerList.size() > 0) {
                moveCamera(markerList.get(markerList.size() - 1).getPoint());
            }
        }

        updateChart();

        // The new endpoint position is stored so a later undo can move back to it.
        if (!isRevokeOp) {
            if (isSearchStart) {
                addHistoryMarkPointA(Point.fromLngLat(markerList.get(0).getPoint().longitude(), markerList.get(0).getPoint().latitude()));
            }
            if (isSearchEnd) {
                addHistoryMarkPointB(Point.fromLngLat(markerList.get(markerList.size() - 1).getPoint().longitude(), markerList.get(markerList.size() - 1).getPoint().latitude()));
            }
        }

        // The flags are reset here on success, and by revokePoint on failure.
        isRevokeOp = false;
        isSearchStart = false;
        isSearchEnd = false;
    }

    /**
     * Recomputes totals on the IO thread from all segments joined in order, then updates the stats
     * and chart on the UI thread.
     */
    private void updateChart() {
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void result) {
                Log.e(TAG, "sumDistance==" + sumDistance);
                UnitBean unitBean = UnitConversionUtil.distanceSetting(sumDistance);
                tvDistance.setText(unitBean.getValue());
                tvDistanceUnit.setText(unitBean.getUnit());

                UnitBean unitBean2 = UnitConversionUtil.altitudeSetting1(sumAscent);
                tvAscent.setText(unitBean2.getValue());
                tvAscentUnit.setText(unitBean2.getUnit());

                tvDescent.setText(String.valueOf(avgUpSlope));
                tvDescentUnit.setText("%");

                int[] ints1 = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), ints1[1] + ints1[0] * 5, ints1[1]);
            }

            @Override
            public void doOnIOThread() {

                Log.e(TAG, "allGpsList==" + allGpsList.size());
                Log.e(TAG, "allElevationResponseList==" + allElevationResponseList.size());
                Log.e(TAG, "allRoadList==" + allRoadList.size());
                Log.e(TAG, "polylineList==" + polylineList.size());

                List<Point> gpsLatLngList = new ArrayList<>();
                for (List<Point> latLngList : allGpsList) {
                    gpsLatLngList.addAll(latLngList);
                }
                Log.e(TAG, "gpsLatLngList==" + gpsLatLngList.size());


                // The field sumDistance adds every consecutive pair, including the joints between
                // segments.
                sumDistance = 0;
                if (gpsLatLngList.size() >= 2) {
                    for (int i = 0; i < gpsLatLngList.size() - 1; i++) {
                        sumDistance += MapUtils.getDistance(gpsLatLngList.get(i).longitude(), gpsLatLngList.get(i).latitude(), gpsLatLngList.get(i + 1).longitude(), gpsLatLngList.get(i + 1).latitude());
                    }
                }


                List<ElevationResponse> elevationResponseList_3 = new ArrayList<>();
                for (List<ElevationResponse> elevationList : allElevationResponseList) {
                    if (elevationList != null) {
                        elevationResponseList_3.addAll(elevationList);
                    }
                }


                List<Double> elevationList5 = new ArrayList<>();
                List<double[]> dataList = new ArrayList<>();
                // This local sumDistance shadows the field; it only builds the chart's cumulative
                // x values, while the average slope below divides by the field.
                double sumDistance = 0;
                // Elevation rows are built only when the joined elevation and point counts match;
                // otherwise dataList stays empty and the altitude range keeps its previous values.
                if (elevationResponseList_3.size() > 0 && elevationResponseList_3.size() == gpsLatLngList.size()) {

                    for (int i = 0; i < elevationResponseList_3.size(); i++) {
                        double[] dataDouble = new double[4];
                        if (i == 0) {
                            dataDouble[1] = elevationResponseList_3.get(i).getElevation();
                            dataDouble[0] = 0;
                        } else {
                            sumDistance += MapUtils.getDistance(gpsLatLngList.get(i - 1).longitude(), gpsLatLngList.get(i - 1).latitude(),
                                    gpsLatLngList.get(i).longitude(), gpsLatLngList.get(i).latitude());
                            dataDouble[1] = elevationResponseList_3.get(i).getElevation();
                            dataDouble[0] = sumDistance;
                        }
                        dataDouble[2] = gpsLatLngList.get(i).latitude();
                        dataDouble[3] = gpsLatLngList.get(i).longitude();
                        dataList.add(dataDouble);
                        elevationList5.add(elevationResponseList_3.get(i).getElevation());
                    }
                }
                List<EleAnalysisResponseVo> eleAnalysisVoList = SlopeUtil.getEleAnalysis(dataList);
                altitudeChartData = SlopeUtil.extractDisEleList(dataList, eleAnalysisVoList);

                double rise = AppUtils.getSumRise(dataList);
                Log.e(TAG, "rise==" + rise);
                double avg = 0;
                // Slope percent = rise / distance × 100, e.g. rise 120 over distance 8000 gives
                // 1.5 after rounding to one decimal; zero rise gives 0 without dividing.
                if (rise != 0) {
                    avg = rise / EditRouteMapboxActivity.this.sumDistance;
                    avg = avg * 100;
                }

                Log.e(TAG, "avgUpSlope==" + avg);

                avgUpSlope = new BigDecimal(String.valueOf(avg)).setScale(1, RoundingMode.HALF_UP).doubleValue();
                // Ascent rounds HALF_DOWN and descent is set to 0.0 here.
                sumAscent = new BigDecimal(String.valueOf(rise)).setScale(1, RoundingMode.HALF_DOWN).doubleValue();
                sumDescent = new BigDecimal(String.valueOf(0.0)).setScale(1, RoundingMode.HALF_UP).doubleValue();


                if (elevationList5.size() > 0) {
                    minAltitude = Collections.min(elevationList5);
                    maxAltitude = Collections.max(elevationList5);
                    minAltitude = new BigDecimal(String.valueOf(minAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                    maxAltitude = new BigDecimal(String.valueOf(maxAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                }

            }
        });
    }


    /**
     * Undoes the visible effect of a failed search: for an endpoint move, A or B goes back to its
     * loaded position; for a waypoint add, the new marker and its history entry are removed and
     * the previous marker is relabelled B.
     */
    private void revokePoint() {

        if (isSearchStart) {
            if (markerList.size() > 0) {
                markerList.get(0).setPoint(lastLatLngA);
                updatePoint(markerList.get(0));
            }

        } else if (isSearchEnd) {
            if (markerList.size() > 0) {
                markerList.get(markerList.size() - 1).setPoint(lastLatLngB);
                updatePoint(markerList.get(markerList.size() - 1));
            }
        } else {

            if (markerList.size() > 0) {
                removePoint(markerList.get(markerList.size() - 1));
                markerList.remove(markerList.size() - 1);
            }
            if (historyOpInfoList.size() > 0) {
                historyOpInfoList.remove(historyOpInfoList.size() - 1);
            }

            if (markerList.size() >= 2) {
                View view = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
                TextView tvName = view.findViewById(R.id.tv_name);
                tvName.setText("B");
                markerList.get(markerList.size() - 1).setIconImageBitmap(BitmapUtils.generate(view));
                updatePoint(markerList.get(markerList.size() - 1));
            }

        }
        isSearchStart = false;
        isSearchEnd = false;

    }

    private void removePoint(PointAnnotation pointAnnotation) {
        if (pointAnnotationManager != null && pointAnnotation != null) {
            pointAnnotationManager.delete(pointAnnotation);
        }
    }

    /**
     * Type 0 entry; revokeRoute undoes it by dropping the last marker and the last segment.
     */
    private void addHistoryWpt() {
        HistoryOpInfo historyOpInfo = new HistoryOpInfo();
        historyOpInfo.setOpType(0);
        historyOpInfoList.add(historyOpInfo);
    }

    /**
     * Pops one history entry and undoes it; with an empty history the give-up dialog opens
     * instead.
     */
    private void revokeRoute() {
        Log.e(TAG, "historyOpInfoList.size()==" + historyOpInfoList.size());
        if (historyOpInfoList.size() > 0) {

            HistoryOpInfo opInfo = historyOpInfoList.get(historyOpInfoList.size() - 1);
            int opType = opInfo.getOpType();
            // Undo an A move: the previous type-4 entry holds the position before this move, else
            // the loaded start applies. For history [4(P1), 0, 4(P2)], A goes back to P1. The
            // reroute runs with isRevokeOp set, so no new entry is added.
            if (opType == 4) {
                int lastIndex = -1;
                for (int i = historyOpInfoList.size() - 2; i >= 0; i--) {
                    if (historyOpInfoList.get(i).getOpType() == 4) {
                        lastIndex = i;
                        break;
                    }
                }
                Log.e(TAG, "lastIndex" + lastIndex);
                Point lastPoint = null;
                if (lastIndex < 0) {
                    lastPoint = oldLatLngA;
                } else {
                    lastPoint = historyOpInfoList.get(lastIndex).getLastMarkBPoint();
                }

                markerList.get(0).setPoint(lastPoint);
                updatePoint(markerList.get(0));
                isRevokeOp = true;
                searchRouteResultForStart(-1);
            } else if (opType == 3) {
                int lastIndex = -1;
                for (int i = historyOpInfoList.size() - 2; i >= 0; i--) {
                    if (historyOpInfoList.get(i).getOpType() == 3) {
                        lastIndex = i;
                        break;
                    }
                }
                Log.e(TAG, "lastIndex" + lastIndex);
                Point lastPoint = null;
                if (lastIndex < 0) {
                    lastPoint = oldLatLngB;
                } else {
                    lastPoint = historyOpInfoList.get(lastIndex).getLastMarkBPoint();
                }

                markerList.get(markerList.size() - 1).setPoint(lastPoint);
                updatePoint(markerList.get(markerList.size() - 1));
                isRevokeOp = true;
                searchRouteResultB(-1);
            } else if (opType == 2) {
                PointAnnotation pointAnnotation = opInfo.getPoint();
                PointAnnotation pointAnnotation_new = createPoint(pointAnnotation.getPoint(), pointAnnotation.getIconImageBitmap());
                if (pointAnnotation_new != null) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("id", opInfo.getMarkPointInfo().getId());
                    pointAnnotation_new.setData(jsonObject);
                    markPointList.add(pointAnnotation_new);
                }
                markPointInfoList.add(opInfo.getMarkPointInfo());
                markPointAdapter.notifyDataSetChanged();
            } else if (opType == 1) {

                if (markPointInfoList.size() == 0) {
                    isSelPoi = false;
                    ivAddPoi.setImageResource(R.drawable.ic_add_poi);
                    ivAddPoi.setBackgroundResource(R.drawable.shape_white_50);
                    ivRideModeSwitch.setBackgroundResource(R.drawable.shape_main_48);
                    if (routeInfo.getRouteType() == 2) {
                        ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
                    } else {
                        ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
                    }
                    viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);
                } else {
                    markPointInfoList.remove(markPointInfoList.size() - 1);
                    markPointAdapter.notifyDataSetChanged();
                    removePoint(markPointList.get(markPointList.size() - 1));
                    markPointList.remove(markPointList.size() - 1);
                }
            } else {
                // Undo a waypoint add: the last marker goes, the new last one is relabelled B, and
                // it becomes draggable again once the count is back to the loaded count; the last
                // segment is removed from all four lists and totals are recomputed.
                if (markerList.size() > 0) {
                    removePoint(markerList.get(markerList.size() - 1));
                    markerList.remove(markerList.size() - 1);
                }

                if (markerList.size() > 0) {
                    View viewB = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
                    TextView tvNameB = viewB.findViewById(R.id.tv_name);
                    tvNameB.setText("B");
                    markerList.get(markerList.size() - 1).setIconImageBitmap(BitmapUtils.generate(viewB));
                    updatePoint(markerList.get(markerList.size() - 1));
                    if (markerList.size() == oldMarkSize) {
                        markerList.get(markerList.size() - 1).setDraggable(true);
                    }
                }

                if (polylineList.size() > 0) {
                    removeLine(polylineList.get(polylineList.size() - 1));
                    polylineList.remove(polylineList.size() - 1);
                }

                if (allElevationResponseList.size() > 0) {
                    allElevationResponseList.remove(allElevationResponseList.size() - 1);
                }

                if (allGpsList.size() > 0) {
                    allGpsList.remove(allGpsList.size() - 1);
                }

                if (allRoadList.size() > 0) {
                    allRoadList.remove(allRoadList.size() - 1);
                }

                updateChart();
            }
            // The entry is popped right away, although an A or B reroute finishes asynchronously.
            if (historyOpInfoList.size() > 0) {
                historyOpInfoList.remove(historyOpInfoList.size() - 1);
            }
            if (historyOpInfoList.size() == 0) {
                hasChange = false;
            }
        } else {
            hasChange = false;
            showGiveUpDialog();
        }
    }

    private void removeLine(PolylineAnnotation polylineAnnotation) {
        if (polylineAnnotationManager != null && polylineAnnotation != null) {
            polylineAnnotationManager.delete(polylineAnnotation);
        }
    }

    /**
     * Rounds the tapped position to 6 decimals and proposes the name poi_list + (markIndex + 1).
     * Altitude and road name are fetched in parallel and filled into the dialog if it is still
     * showing.
     */
    private void showAddMarkPoiDialog(Point latLng) {
        MarkPointInfo markPointInfo = new MarkPointInfo();
        double lat = BigDecimal.valueOf(latLng.latitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double lng = BigDecimal.valueOf(latLng.longitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        markPointInfo.setLat(lat);
        markPointInfo.setLng(lng);
        markPointInfo.setName(getResString(R.string.poi_list) + (markIndex + 1));

        addMarkPoiDialog = new EditMarkPoiDialog(this, markPointInfo);
        addMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(getContext(), SelectPointTypeActivity.class);
                launcherAddMarkPointType.launch(intent);
            }

            @Override
            public void onDel() {

            }

            // The marker is created only once Glide delivers the type icon; at that point it takes
            // id markIndex, joins both lists, and the add is recorded as history type 1.
            @Override
            public void onSave(String name, String altitude, PointTypeEntity pointTypeEntity) {
                addMarkPoiDialog.dismiss();
                RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate();
                requestBuilder.into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = view.findViewById(R.id.iv_poi);
                        ivPoi.setImageDrawable(resource);

                        PointAnnotation point = createPoint(latLng, view);
                        markPointInfo.setId(markIndex);
                        if (point != null) {
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("id", markIndex);
                            point.setData(jsonObject);
                        }

                        markPointList.add(point);
                        markPointInfo.setName(name);
                        markPointInfo.setAltitude(Integer.parseInt(altitude));
                        markPointInfo.setPointTypeEntity(pointTypeEntity);
                        markPointInfoList.add(markPointInfo);
                        markPointAdapter.notifyDataSetChanged();
                        markIndex++;

                        addHistoryMarkPoint(markPointInfoList.size() - 1);
                    }
                });

            }
        });

        // Dismissing, whether by save or cancel, deletes the preview marker.
        addMarkPoiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removePoint(selMarker);
                selMarker = null;
            }
        });
        addMarkPoiDialog.show();
        List<PointTypeEntity> pointTypeList = DbUtils.getAllPointType();
        // The first local type is preselected and a preview marker is placed at the tapped point
        // with its icon.
        if (pointTypeList != null && pointTypeList.size() > 0) {
            PointTypeEntity pointTypeEntity = pointTypeList.get(0);
            addMarkPoiDialog.setTypeInfo(pointTypeEntity);
            Glide.with(EditRouteMapboxActivity.this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                    ImageView ivPoi = view.findViewById(R.id.iv_poi);
                    ivPoi.setPadding(0, 0, 0, 0);
                    ivPoi.setImageDrawable(resource);
                    selMarker = createPoint(latLng, view);
                }
            });

        }
        getPoiAltitude(lat, lng);
        getRoadName(latLng.latitude(), latLng.longitude());
    }

    /**
     * markPos is stored, although undo of type 1 removes the last mark point.
     */
    private void addHistoryMarkPoint(int pos) {
        HistoryOpInfo historyOpInfo = new HistoryOpInfo();
        historyOpInfo.setOpType(1);
        historyOpInfo.setMarkPos(pos);
        historyOpInfoList.add(historyOpInfo);
    }

    /**
     * Sends a single "lat,lng" location; only the first returned elevation is used, and failures
     * leave the dialog's altitude unchanged.
     */
    private void getPoiAltitude(double lat, double lng) {
        StringBuilder param = new StringBuilder();
        param.append(lat).append(",").append(lng).append("|");
        String locations = param.substring(0, param.length() - 1);
        LocationsRequest request1 = new LocationsRequest();
        request1.setLocations(locations);
        RetrofitUtils.getApiUrl().getElevation(request1).compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            List<ElevationResponse> elistall = (List<ElevationResponse>) GsonUtils.json2Bean(response, new TypeToken<List<ElevationResponse>>() {
                            }.getType());
                            if (elistall != null && elistall.size() > 0) {
                                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                                    addMarkPoiDialog.setAltitudeInfo(elistall.get(0).getElevation());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, int msgId) {

                    }
                });
    }

    /**
     * Reverse-geocodes "longitude,latitude" and uses the first feature's text as the road; no
     * result or an error leaves the road unset.
     */
    private void getRoadName(double lat, double lng) {
        String locations = lng + "," + lat;
        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(
                locations,
                "address,poi",
                "YOUR_MAPBOX_ACCESS_TOKEN",
                "en"
        ).compose(observableToMain()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                try {
                    String result = responseBody.string();
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray features = jsonObject.getJSONArray("features");
                    if (features.length() > 0) {
                        JSONObject dataJson = features.getJSONObject(0);
                        String addressText = dataJson.getString("text");
                        if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                            addMarkPoiDialog.setRoadInfo(addressText);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Edits the mark point at list position pos; a preview marker is placed on it while the dialog
     * is open.
     */
    private void showEditMarkPoiDialog(final int pos) {

        editMarkPoiDialog = new EditMarkPoiDialog(getContext(), markPointInfoList.get(pos));
        editMarkPoiDialog.setEditInfo(markPointInfoList.get(pos));
        editMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(getContext(), SelectPointTypeActivity.class);
                intent.putExtra("pos", pos);
                launcherEditMarkPointType.launch(intent);
            }

            @Override
            public void onDel() {
                removeMarkPoint(pos);
                editMarkPoiDialog.dismiss();
            }

            // The fields are updated at once; the map icon is replaced when Glide delivers the new
            // type image.
            @Override
            public void onSave(String name, String altitude, PointTypeEntity pointTypeEntity) {
                editMarkPoiDialog.dismiss();
                markPointInfoList.get(pos).setName(name);
                markPointInfoList.get(pos).setAltitude(Integer.parseInt(altitude));
                markPointInfoList.get(pos).setAltitude(Integer.parseInt(altitude));
                markPointInfoList.get(pos).setPointTypeEntity(pointTypeEntity);
                markPointAdapter.notifyDataSetChanged();
                RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate();
                requestBuilder.into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = view.findViewById(R.id.iv_poi);
                        ivPoi.setImageDrawable(resource);
                        PointAnnotation pointAnnotation = markPointList.get(pos);
                        pointAnnotation.setIconImageBitmap(BitmapUtils.generate(view));
                        updatePoint(pointAnnotation);
                    }
                });

            }

        });
        // The preview is parked at (-200,-200) rather than deleted, so the next edit can reuse it.
        editMarkPoiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (selMarker != null) {
                    selMarker.setPoint(Point.fromLngLat(-200, -200));
                    updatePoint(selMarker);
                }
            }
        });
        editMarkPoiDialog.show();
        PointAnnotation marker = markPointList.get(pos);


        PointTypeEntity pointTypeEntity = markPointInfoList.get(pos).getPointTypeEntity();

        Glide.with(EditRouteMapboxActivity.this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                ImageView ivPoi = view.findViewById(R.id.iv_poi);
                ivPoi.setPadding(0, 0, 0, 0);
                ivPoi.setImageDrawable(resource);
                if (selMarker == null) {
                    selMarker = createPoint(marker.getPoint(), view);
                } else {
                    selMarker.setPoint(marker.getPoint());
                    selMarker.setIconImageBitmap(BitmapUtils.generate(view));
                    updatePoint(selMarker);
                }
            }
        });

    }

    /**
     * All of the removal runs inside the Glide callback: the current icon is saved into the
     * annotation, a type-2 history entry keeps the info and annotation for undo, and then both
     * lists lose position pos. A point with no type is not removed.
     */
    private void removeMarkPoint(int pos) {

        PointTypeEntity pointTypeEntity = markPointInfoList.get(pos).getPointTypeEntity();
        if (pointTypeEntity != null) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate();
            requestBuilder.into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                    ImageView ivPoi = view.findViewById(R.id.iv_poi);
                    ivPoi.setImageDrawable(resource);
                    markPointList.get(pos).setIconImageBitmap(BitmapUtils.generate(view));
                    updatePoint(markPointList.get(pos));

                    HistoryOpInfo historyOpInfo = new HistoryOpInfo();
                    historyOpInfo.setOpType(2);
                    historyOpInfo.setMarkPointInfo(markPointInfoList.get(pos));
                    historyOpInfo.setPoint(markPointList.get(pos));
                    historyOpInfoList.add(historyOpInfo);

                    markPointInfoList.remove(pos);
                    removePoint(markPointList.get(pos));
                    markPointList.remove(pos);
                    markPointAdapter.notifyDataSetChanged();
                }
            });
        }


    }

    /**
     * A and B moves both store the new position through setLastMarkBPoint; the op type tells them
     * apart.
     */
    private void addHistoryMarkPointB(Point point) {
        HistoryOpInfo historyOpInfo = new HistoryOpInfo();
        historyOpInfo.setOpType(3);
        historyOpInfo.setLastMarkBPoint(point);
        historyOpInfoList.add(historyOpInfo);
    }

    private void addHistoryMarkPointA(Point point) {
        HistoryOpInfo historyOpInfo = new HistoryOpInfo();
        historyOpInfo.setOpType(4);
        historyOpInfo.setLastMarkBPoint(point);
        historyOpInfoList.add(historyOpInfo);
    }

    /**
     * Prefills the dialog from the route; riding type and bike recommendation are 1-based on the
     * server and 0-based in the dialog, and the save paths add 1 back. The onSave arguments are
     * not read; the saved name and state come from the dialog's getters later.
     */
    private void showSaveRouteDialog() {
        saveRouteDialog = new SaveRouteDialog(this);
        saveRouteDialog.setRouteType(routeInfo.getRouteType());
        if (isCopy) {
            saveRouteDialog.setRouteName(routeInfo.getName() + "_" + getResString(R.string.copy));

        } else {
            saveRouteDialog.setRouteName(routeInfo.getName());
        }
        saveRouteDialog.setRouteState(routeInfo.getOpen());
        saveRouteDialog.setRidingType(routeInfo.getRidingType() - 1);
        saveRouteDialog.setBikeRecommend(routeInfo.getBikeRecommend() - 1);
        saveRouteDialog.setAddress(routeInfo.getAddress());
        saveRouteDialog.setOnClickCallback(new SaveRouteDialog.OnClickCallback() {
            @Override
            public void onSave(String routeName, int routeState1) {
                showNoCancelLoadingDialog();
                markXml();
            }

            @Override
            public void onChangeType() {
                changeModeDialog();
            }

        });
        saveRouteDialog.show();

    }

    /**
     * Position 0 maps to route type 2 and any other position to type 1; the choice is also pushed
     * to the open save dialog.
     */
    private void changeModeDialog() {
        List<String> modeList = new ArrayList<>();
        modeList.add(getResString(R.string.ride_route));
        modeList.add(getResString(R.string.drive_route));

        int pos = 0;
        if (routeInfo.getRouteType() == 2) {
            pos = 0;
        } else {
            pos = 1;
        }

        selModeDialog = new SingleDialog(this, modeList, "", pos);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String content, int position) {

                if (position == 0) {
                    routeInfo.setRouteType(2);
                } else {
                    routeInfo.setRouteType(1);
                }
                ivRideModeSwitch.setVisibility(View.INVISIBLE);
                viewTriangle.setVisibility(View.INVISIBLE);
                ivRouteBack.setVisibility(View.VISIBLE);
                ivRideModeSwitch.setVisibility(View.VISIBLE);
                viewTriangle.setVisibility(View.VISIBLE);
                ivRideModeSwitch.setBackgroundResource(R.drawable.shape_main_48);
                if (routeInfo.getRouteType() == 2) {
                    ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
                } else {
                    ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
                }
                viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);
                if (saveRouteDialog != null) {
                    saveRouteDialog.setRouteType(routeInfo.getRouteType());
                }
            }
        });
        selModeDialog.show();
    }

    /**
     * The GPX must exist before the upload, so the token request starts only after the IO step has
     * written xmlFile.
     */
    private void markXml() {
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void result) {
                getAliToken();
            }

            @Override
            public void doOnIOThread() {
                xmlFile = createXML();
            }
        });
    }

    /**
     * Writes the GPX from current state: waypoints from the marker positions, track, elevations
     * and road names from the segments joined in order. LatLngBean takes latitude first.
     */
    private File createXML() {

        List<Point> gpsLatLngList = new ArrayList<>();
        for (List<Point> latLngList : allGpsList) {
            gpsLatLngList.addAll(latLngList);
        }
        List<ElevationResponse> elevationResponseList_4 = new ArrayList<>();
        for (List<ElevationResponse> elevationList : allElevationResponseList) {
            if (elevationList != null) {
                elevationResponseList_4.addAll(elevationList);
            }
        }

        List<String> roadList = new ArrayList<>();
        for (List<String> roadNameList : allRoadList) {
            if (roadNameList != null) {
                roadList.addAll(roadNameList);
            }
        }

        List<LatLngBean> latlngList = new ArrayList<>();
        for (PointAnnotation pointAnnotation : markerList) {
            LatLngBean latLngBean = new LatLngBean(pointAnnotation.getPoint().latitude(), pointAnnotation.getPoint().longitude());
            latlngList.add(latLngBean);
        }

        List<LatLngBean> gpsLatLngList1 = new ArrayList<>();
        for (Point latLng : gpsLatLngList) {
            LatLngBean latLngBean = new LatLngBean(latLng.latitude(), latLng.longitude());
            gpsLatLngList1.add(latLngBean);
        }
        return XmlUtils.createXml(latlngList, gpsLatLngList1, elevationResponseList_4, roadList);
    }

    /**
     * Fetches temporary OSS credentials; a request failure or a missing credentials field ends the
     * save with a failure toast.
     */
    private void getAliToken() {
        RetrofitUtils.getApiUrl().getAliyunTst()
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject credentials = jsonObject.getJSONObject("credentials");
                            String securityToken = credentials.getString("securityToken");
                            String accessKeySecret = credentials.getString("accessKeySecret");
                            String accessKeyId = credentials.getString("accessKeyId");
                            uploadALiOSS(accessKeyId, accessKeySecret, securityToken);
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideLoadingDialog();
                            showToast(getResString(R.string.save_failed));
                        }

                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        hideLoadingDialog();
                        showToast(getResString(R.string.save_failed));
                    }
                });
    }

    /**
     * Uploads on the IO thread to route/<userId>/<yyyyMMdd>/<userId><millis>.gpx and stores the
     * URL for the save request; an upload error yields an empty result, which the UI step reports
     * as a failed save.
     */
    private void uploadALiOSS(String AccessKeyId, String SecretKeyId, String Token) {


        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String result) {
                if (TextUtils.isEmpty(result)) {
                    hideLoadingDialog();
                    Log.e("EditRouteMapbox", "doOnUIThread");
                    showToast(getResString(R.string.save_failed));
                } else {
                    if (isCopy) {
                        updateRouteInfoCopy();
                    } else {
                        updateRouteInfo();
                    }
                }
            }

            @Override
            public void doOnIOThread() {
                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, SecretKeyId, Token);
                //configuration
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000); // connection timeout 15s
                conf.setSocketTimeout(15 * 1000); // socket timeout 15s
                conf.setMaxConcurrentRequest(5); // max concurrent requests 5
                conf.setMaxErrorRetry(2); // retry 2
                OSS oss = new OSSClient(getApplicationContext(), Constant.endpoint, credentialProvider);
                String route = "route/";
                String userId = String.valueOf(getUserId_2());
                String fileType = ".gpx";
                String time = DateUtils.dateToString(new Date(), "yyyyMMdd");
                String id = userId + System.currentTimeMillis();
                String filePath = route + userId + "/" + time + "/" + id + fileType;
                PutObjectRequest put = new PutObjectRequest(Constant.bucketName, filePath, xmlFile.getPath());

                try {
                    oss.putObject(put);
                    aliossUrl = oss.presignPublicObjectURL(Constant.bucketName, filePath);
                    Log.e("PutObject", "aliossUrl==" + aliossUrl);
                    setT(aliossUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    setT("");

                }
            }
        });

    }

    /**
     * Sends the edited route as an update: all track points joined as "lat,lng|…", mark points
     * from the list with status 3 plus the server's points with status 2, and totals converted
     * back to server scale.
     */
    private void updateRouteInfo() {
        List<Point> gpsLatLngList = new ArrayList<>();
        for (List<Point> latLngList : allGpsList) {
            gpsLatLngList.addAll(latLngList);
        }
        StringBuilder latLonList = new StringBuilder();
        for (int i = 0; i < gpsLatLngList.size(); i++) {
            double lat = gpsLatLngList.get(i).latitude();
            double lng = gpsLatLngList.get(i).longitude();
            latLonList.append(lat).append(",").append(lng).append("|");
        }
        String locations = latLonList.substring(0, latLonList.length() - 1);
        String startLatLon = null;
        if (markerList.size() > 0) {
            startLatLon = markerList.get(0).getPoint().latitude() + "," + markerList.get(0).getPoint().longitude();
        }

        Log.e(TAG, "addRoute===============");
        List<MarkPoint> markPoints = new ArrayList<>();
        for (int i = 0; i < markPointInfoList.size(); i++) {
            MarkPoint markPoint = new MarkPoint();
            markPoint.setPointsName(markPointInfoList.get(i).getName());
            markPoint.setAltitude(UnitConversionUtil.altitudeToM(markPointInfoList.get(i).getAltitude()));
            markPoint.setPointsTypeNo(markPointInfoList.get(i).getPointTypeEntity().getPointsNumber());
            markPoint.setLatLon(markPointInfoList.get(i).getLat() + "," + markPointInfoList.get(i).getLng());
            markPoint.setRoadName(markPointInfoList.get(i).getRoad());
            markPoint.setLat(markPointInfoList.get(i).getLat());
            markPoint.setLon(markPointInfoList.get(i).getLng());
            markPoint.setUpdatePointsStatus(3);
            markPoints.add(markPoint);
        }

        if (serverMarkPoint != null) {
            for (MarkPoint item : serverMarkPoint) {
                item.setUpdatePointsStatus(2);
                markPoints.add(item);
            }
        }

        UpdateRoutePlanRequest request2 = new UpdateRoutePlanRequest();
        request2.setId(routeId);
        request2.setUpdateRouteStatus(hasChange ? 1 : 0);
        request2.setSession(getSession());
        request2.setAscent(sumAscent);
        // The slope goes back to the server scale: 1.5 becomes 150.
        request2.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100d, 1));
        request2.setDescent(sumDescent);
        // Distance is truncated to an int.
        request2.setDistance((int) sumDistance);
        request2.setHeat(1);
        request2.setMaxAltitude(String.valueOf(maxAltitude));
        request2.setMinAltitude(String.valueOf(minAltitude));
        request2.setName(saveRouteDialog.getRouteName());
        request2.setOpenStatus(saveRouteDialog.getRouteState());
        request2.setRidingType(saveRouteDialog.getRidingType() + 1);
        request2.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        request2.setAddress(saveRouteDialog.getAddress());
        request2.setPlanUrl(aliossUrl);
        request2.setRouteType(routeInfo.getRouteType());
        request2.setSource(routeInfo.getSource());
        request2.setStartLatLon(startLatLon);
        request2.setTimeZone(DateUtils.getTimeZone());
        request2.setMarkPointsList(markPoints);
        request2.setLatLonList(locations);
        request2.setStartLat(String.valueOf(markerList.get(0).getPoint().latitude()));
        request2.setStartLon(String.valueOf(markerList.get(0).getPoint().longitude()));
        request2.setMapType("2");
        RetrofitUtils.getApiUrl().updatePlanRoute(request2).compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        hideLoadingDialog();
                        closeDialogSafety(saveRouteDialog);
                        showToast(R.string.save_success);
                        // On success both list and detail listeners are notified, this screen
                        // closes and the route's detail screen opens.
                        EventBus.getDefault().post(new UpdateRouteListEvent());
                        EventBus.getDefault().post(new ModifyRouteEvent());
                        finish();
                        Intent intent = new Intent(getContext(), RouteDetailMapBoxActivity.class);
                        intent.putExtra("routeId", routeInfo.getId());
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        hideLoadingDialog();
                    }
                });

    }

    /**
     * Back asks for confirmation instead of leaving directly.
     */
    @Override
    public void onBackPressed() {
        showGiveUpDialog();
    }

    /**
     * The chosen type updates the route record used by the save requests and the mode icons.
     */
    private void showSelectRideModeDialog() {
        selectRideModeDialog = new SelectRideModeDialog(this, routeInfo.getRouteType());
        selectRideModeDialog.setOnClickListener(new SelectRideModeDialog.OnClickListener() {
            @Override
            public void onSelMode(int type) {
                routeInfo.setRouteType(type);
                ivRideModeSwitch.setBackgroundResource(R.drawable.shape_main_48);
                if (routeInfo.getRouteType() == 2) {
                    ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
                } else {
                    ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
                }
                viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);
            }
        });
        selectRideModeDialog.show();
    }

    /**
     * Reverse-geocodes A with the place type; the first feature's text becomes the route address
     * and fills the save dialog if one exists.
     */
    private void getCurCity() {
        String locations = markerList.get(0).getPoint().longitude() + "," + markerList.get(0).getPoint().latitude();
        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(
                locations,
                "place",
                "YOUR_MAPBOX_ACCESS_TOKEN"
        ).compose(observableToMain()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                try {
                    String result = responseBody.string();
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray features = jsonObject.getJSONArray("features");
                    if (features.length() > 0) {
                        JSONObject dataJson = features.getJSONObject(0);
                        curCity = dataJson.getString("text");
                        if (routeInfo != null) {
                            routeInfo.setAddress(curCity);
                        }
                        if (saveRouteDialog != null) {
                            saveRouteDialog.setAddress(curCity);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Creates a new route from the edited data: the track is sampled before it is sent, the source
     * is 3, and the new route's id opens in the detail screen. A null response leaves the screen
     * open.
     */
    private void updateRouteInfoCopy() {
        List<Point> gpsLatLngList = new ArrayList<>();
        for (List<Point> latLngList : allGpsList) {
            gpsLatLngList.addAll(latLngList);
        }
        gpsLatLngList = AppUtils.samplingLatLngMapbox(gpsLatLngList);
        StringBuilder latLonList = new StringBuilder();
        for (int i = 0; i < gpsLatLngList.size(); i++) {
            double lat = gpsLatLngList.get(i).latitude();
            double lng = gpsLatLngList.get(i).longitude();
            latLonList.append(lat).append(",").append(lng).append("|");
        }
        String locations = latLonList.substring(0, latLonList.length() - 1);
        String startLatLon = null;
        if (markerList.size() > 0) {
            startLatLon = markerList.get(0).getPoint().latitude() + "," + markerList.get(0).getPoint().longitude();
        }

        Log.e(TAG, "addRoute===============");
        List<MarkPoint> markPoints = new ArrayList<>();
        for (int i = 0; i < markPointInfoList.size(); i++) {
            MarkPoint markPoint = new MarkPoint();
            markPoint.setPointsName(markPointInfoList.get(i).getName());
            markPoint.setAltitude(UnitConversionUtil.altitudeToM(markPointInfoList.get(i).getAltitude()));
            markPoint.setPointsTypeNo(markPointInfoList.get(i).getPointTypeEntity().getPointsNumber());
            markPoint.setLatLon(markPointInfoList.get(i).getLat() + "," + markPointInfoList.get(i).getLng());
            markPoint.setRoadName(markPointInfoList.get(i).getRoad());
            markPoint.setLat(markPointInfoList.get(i).getLat());
            markPoint.setLon(markPointInfoList.get(i).getLng());
            markPoints.add(markPoint);
        }

        AddRouteRequest request1 = new AddRouteRequest();
        request1.setSession(getSession());
        request1.setAscent(sumAscent);
        request1.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100d, 1));
        request1.setDescent(sumDescent);
        request1.setDistance((int) sumDistance);
        request1.setHeat(1);
        request1.setMaxAltitude(String.valueOf(maxAltitude));
        request1.setMinAltitude(String.valueOf(minAltitude));
        request1.setName(saveRouteDialog.getRouteName());
        request1.setOpenStatus(saveRouteDialog.getRouteState());
        request1.setRidingType(saveRouteDialog.getRidingType() + 1);
        request1.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        request1.setAddress(saveRouteDialog.getAddress());
        request1.setPlanUrl(aliossUrl);
        request1.setRouteType(routeInfo.getRouteType());
        request1.setSource(3);
        request1.setStartLatLon(startLatLon);
        request1.setTimeZone(DateUtils.getTimeZone());
        request1.setMarkPointsList(markPoints);
        request1.setLatLonList(locations);
        request1.setStartLat(String.valueOf(markerList.get(0).getPoint().latitude()));
        request1.setStartLon(String.valueOf(markerList.get(0).getPoint().longitude()));
        request1.setMapType("2");
        RetrofitUtils.getApiUrl().addRoute402(request1).compose(observableToMain())
                .subscribe(new MyObserver<RouteInfo>() {
                    @Override
                    public void onSuccess(RouteInfo response) {
                        hideLoadingDialog();
                        if (response != null) {
                            closeDialogSafety(saveRouteDialog);
                            EventBus.getDefault().post(new UpdateRouteListEvent());
                            EventBus.getDefault().post(new ModifyRouteEvent());
                            finish();
                            Intent intent = new Intent(getContext(), RouteDetailMapBoxActivity.class);
                            intent.putExtra("routeId", response.getId());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * isDestroy stops a late upDateMap; the cleared handler drops a pending hide runnable, and
     * nested dialogs are closed along with their owners.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        handler.removeCallbacksAndMessages(null);
        if (saveRouteDialog != null) {
            closeDialogSafety(saveRouteDialog.getRecommendDialog());
            closeDialogSafety(saveRouteDialog.getRideTypeDialog());
        }
        if (editMarkPoiDialog != null) {
            closeDialogSafety(editMarkPoiDialog.getAltitudeDialog());
        }
        if (addMarkPoiDialog != null) {
            closeDialogSafety(addMarkPoiDialog.getAltitudeDialog());
        }
        closeDialogSafety(giveUpDialog);
        closeDialogSafety(addMarkPoiDialog);
        closeDialogSafety(editMarkPoiDialog);
        closeDialogSafety(saveRouteDialog);
        closeDialogSafety(selModeDialog);
        closeDialogSafety(selectRideModeDialog);
    }

}
