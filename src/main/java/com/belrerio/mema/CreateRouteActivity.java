/*
 * Builds a route on an AMap map, either from tapped points joined by ride or drive route planning
 * or from an imported GPX track, and shows its distance, climb, average slope and an elevation
 * chart. Each planned segment is converted to WGS-84, simplified, given elevations, and appended
 * as one entry to allGpsList, allElevationResponseList, allRoadList and polylineList. updateChart
 * then recomputes every figure from those lists. historyOpInfoList lets the undo button remove
 * route points and points of interest in reverse order. Saving writes a GPX file off the UI
 * thread, fetches STS credentials, uploads the file to OSS, and then posts the route with the
 * uploaded URL.
 */
package com.belrerio.mema;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLink;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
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
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.gson.reflect.TypeToken;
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
import com.belrerio.mema.eventbus.GetLocSuccessEvent;
import com.belrerio.mema.eventbus.SetFirstPointEvent;
import com.belrerio.mema.eventbus.UpdateRouteListEvent;
import com.belrerio.mema.gaode.AMapUtil;
import com.belrerio.mema.gaode.MapInfoWinAdapter;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.MarkPoint;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.request.AddRouteRequest;
import com.belrerio.mema.network.bean.request.LocationsRequest;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BigDecimalUtils;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.DouglasPeuckerUtil;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.MapUtils;
import com.belrerio.mema.utils.SlopeUtil;
import com.belrerio.mema.utils.StatusAppUtils;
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

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the toolbar and bottom-panel views, and is registered on EventBus
 * from onCreate until onDestroy so that location-fix events can re-enable the location layer.
 */
public class CreateRouteActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "CreateRoute";

    private TextureMapView mapView;
    private AMap aMap;

    private LinearLayout llTop;
    private CommonTitleView ctvTitle;
    private LinearLayout llLeft;

    private RelativeLayout rlAltitude;
    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private ImageView ivAltitude;
    private ImageView ivMapSelect;
    private ImageView ivLocation;
    private RelativeLayout ivAddRoute;
    private RelativeLayout ivRouteList;

    private LinearLayout viewStartPlan;
    private ImageView ivRideModeSwitch;
    private View viewTriangle;
    private ImageView ivAddPoi;
    private ImageView ivRouteBack;
    private ImageView ivSearch;

    private LinearLayout llBottom2;
    private TextView tvCreateTip;
    private LinearLayout llBottom3;
    private LinearLayout llSetStart;
    private LinearLayout llSetEnd;
    private LinearLayout llBottom4;
    private View viewCenter;
    private LinearLayout llBottom5;
    private RelativeLayout viewPointSwitch;
    private ImageView ivPoiSwitch;
    private TextView tvUnit;
    private ImageView ivLookOut;
    private MyLineChart lineChart;

    // 总距离
    private MediumBoldTextView tvDistance;
    private TextView tvDistanceUnit;
    // 总上升
    private MediumBoldTextView tvAscent;
    private TextView tvAscentUnit;
    // 均坡
    private MediumBoldTextView tvDescent;
    private TextView tvDescentUnit;
    private View viewLineMark;
    private SlideRecyclerView rvPoint;
    private LinearLayout llBottom6;

    // 2 骑行, 1 驾车
    private int curRideMode = 2;
    /**
     * Read from UserInfoHelper in initMap: 0 and 1 each select a specific AMap map type, and any
     * other stored value falls back to a third type.
     */
    private int curMapStyle;
    /**
     * Filled asynchronously by getCurCity from a reverse geocode of the first route marker. It
     * stays null until that reply arrives, so a save dialog opened earlier gets a null address
     * until getCurCity pushes the city into it.
     */
    private String curCity;
    /**
     * curStep is 2 once the start is placed, 0 once a later marker is placed, 1 after undoing the
     * last marker, and 3 after undoing from two markers to one.
     */
    private int curStep;
    /**
     * True while the map is in point-of-interest mode. In that mode onMapClick opens the add-POI
     * dialog instead of placing route markers; the ride-mode button and undo with no POIs left
     * turn it off again.
     */
    private boolean isSelPoi;
    /**
     * When set, the next polyline drawn by addPolylinesWithTexture clears it and moves the camera
     * to the newest route marker.
     */
    private boolean isSearch;
    /**
     * Tracks which of the two top margins llBottom5 currently uses: 16 dp when collapsed, minus
     * 150 dp when the point-of-interest list is pulled open.
     */
    private boolean isShowPoint;
    /**
     * Taken from the "source" intent extra, defaulting to 2, and sent unchanged as the source of
     * the add-route request.
     */
    private int source;
    /**
     * The create and edit dialogs are kept in separate fields so that asynchronous altitude,
     * road-name and type results are written only into the dialog that is still showing.
     */
    private EditMarkPoiDialog addMarkPoiDialog;
    private EditMarkPoiDialog editMarkPoiDialog;
    private MarkPointAdapter markPointAdapter;
    /**
     * Temporary highlight marker at zIndex 111, drawn over the point being added or edited while a
     * POI dialog is open. Type-picker results swap its icon, and each dialog's dismiss listener
     * removes it from the map.
     */
    private Marker selMarker;
    /**
     * Custom marker for the device position. It is created on the first non-zero fix and moved on
     * later ones, because activeLoc hides the map's own location dot.
     */
    private Marker locationMarker;

    private SingleDialog selModeDialog;
    private SaveRouteDialog saveRouteDialog;

    /**
     * Ensures the slide-up animation of llBottom2 plays at most once per activity, even though
     * several paths make that panel visible.
     */
    private boolean hasShowB2;

    /**
     * The two newest route markers, converted by addMark immediately before searchRouteResult
     * reads them as the segment's end points.
     */
    private LatLonPoint mStartPoint;
    private LatLonPoint mEndPoint;

    /**
     * GPX track points kept after simplification and converted to GCJ-02 for drawing. Only
     * loadRecordData fills this list, and only updateMap draws it.
     */
    private List<LatLng> latLngsT;

    /**
     * GPX file written by createXML on the IO thread. uploadALiOSS uploads it from its path, and
     * after a successful save addRoute moves it to a folder named after the returned route number.
     */
    private File xmlFile;
    private String routeName;
    /**
     * Public object URL returned by OSS after the upload, sent as the route's plan URL.
     */
    private String aliossUrl;
    private String routeDesc;

    /**
     * Intent flags that only change behaviour in two places: the title text in onCreate and, for a
     * reversed route, the default name offered in the save dialog.
     */
    private boolean isCreateReverse;
    private boolean isBackStart;

    private TipDialog giveUpDialog;
    /**
     * Parallel lists for points of interest: the map marker and its data sit at the same index in
     * both. Every add and remove must therefore touch both lists at that index, or taps and edits
     * will address the wrong marker.
     */
    private List<Marker> markPointList;
    private List<MarkPointInfo> markPointInfoList;
    /**
     * Undo stack. opType 0 is a route point pushed by addMark. opType 1 is a point of interest,
     * pushed with its list position. revokeRoute pops the newest entry and undoes the matching
     * kind of action.
     */
    private List<HistoryOpInfo> historyOpInfoList;
    /**
     * One polyline per planned segment, in order. searchRouteResult starts the next segment from
     * the last point of the newest polyline, and revokeRoute removes the newest one.
     */
    private List<Polyline> polylineList;
    /**
     * One entry per planned segment, or one for an imported track, holding WGS-84 points. Index i
     * in allGpsList, allElevationResponseList and allRoadList belongs to the same segment. Segment
     * code adds or removes one entry in each list together; the GPX path only replaces the
     * elevation entry.
     */
    private List<List<LatLng>> allGpsList;
    private List<List<ElevationResponse>> allElevationResponseList;
    private List<List<String>> allRoadList;

    /**
     * Set to true in onCreate. onMapClick ignores every tap while this is false.
     */
    private boolean isStartPlan;

    // 总距离
    private double sumDistance;
    // 总上升
    private int sumAscent;
    // 平均上升坡度
    private double avgUpSlope;
    // 总下降
    private double sumDescent;

    /**
     * Lowest and highest elevation of the whole route, rounded to whole units. updateChart sets
     * them only when elevation data exists, so an empty result leaves the previous values in
     * place. They feed the chart axis, the analysis screen and the save request.
     */
    private double minAltitude;
    private double maxAltitude;

    /**
     * Single map marker that mirrors the chart point the user selected. It is created on the first
     * selection, moved on later ones, and removed 200 ms after a chart gesture ends.
     */
    private Marker showDistanceMark;
    /**
     * GPX waypoints converted to GCJ-02. When present, they replace the track's first and last
     * points as the labelled markers drawn by updateMap.
     */
    private List<LatLng> wptList;

    /**
     * Receives the type picked for an existing point of interest. The new type is pushed into the
     * open edit dialog, and the highlight marker's icon is swapped once Glide has loaded the type
     * image. The POI's stored marker only changes when the dialog is saved.
     */
    private final ActivityResultLauncher<Intent> launcherEditMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                // The "pos" extra is read but not used here; the edit dialog's onSave still works
                // on the position captured when the dialog was opened.
                int pointNo = result.getData().getIntExtra("pointNo", 0);
                int pos = result.getData().getIntExtra("pos", 0);
                PointTypeEntity typeInfo = DbUtils.getPointTypeById(pointNo);
                if (typeInfo != null) {
                    if (editMarkPoiDialog != null && editMarkPoiDialog.isShowing()) {
                        editMarkPoiDialog.setTypeInfo(typeInfo);
                    }
                    Glide.with(this)
                            .load(typeInfo.getPointsTypeUrl())
                            .dontAnimate()
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                                    ImageView ivPoi = view.findViewById(R.id.iv_poi);
                                    ivPoi.setPadding(0, 0, 0, 0);
                                    ivPoi.setImageDrawable(resource);
                                    if (selMarker != null) {
                                        selMarker.setIcon(BitmapDescriptorFactory.fromView(view));
                                    }
                                }
                            });
                }
            }
        }
    });

    /**
     * Same flow as the edit launcher, but for the dialog that creates a new point of interest: the
     * chosen type fills the add dialog and recolours the highlight marker.
     */
    private final ActivityResultLauncher<Intent> launcherAddMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                int pointNo = result.getData().getIntExtra("pointNo", 0);
                PointTypeEntity typeInfo = DbUtils.getPointTypeById(pointNo);
                if (typeInfo != null) {
                    if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                        addMarkPoiDialog.setTypeInfo(typeInfo);
                    }
                    Glide.with(this)
                            .load(typeInfo.getPointsTypeUrl())
                            .dontAnimate()
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                                    ImageView ivPoi = view.findViewById(R.id.iv_poi);
                                    ivPoi.setPadding(0, 0, 0, 0);
                                    ivPoi.setImageDrawable(resource);
                                    if (selMarker != null) {
                                        selMarker.setIcon(BitmapDescriptorFactory.fromView(view));
                                    }
                                }
                            });
                }
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtity_create_route);
        initView();
        int statusBarHeight = StatusAppUtils.getStatusBarHeight(this);
        // 手动增加状态栏高度
        llTop.setPadding(0, statusBarHeight, 0, 0);
        // Tells the shared routeViewModel to use map type 0. The look-out button passes chart data
        // to the analysis screen through the same view model.
        routeViewModel.mapType = 0;

        // The source extra defaults to 2. When both title flags are true, the back-to-start title
        // wins because it is applied last.
        source = getIntent().getIntExtra("source", 2);
        isCreateReverse = getIntent().getBooleanExtra("isCreateReverse", false);
        isBackStart = getIntent().getBooleanExtra("isBackStart", false);

        if (isCreateReverse) {
            ctvTitle.changeTitle(getResString(R.string.reversal_route));
        }
        if (isBackStart) {
            ctvTitle.changeTitle(getResString(R.string.back_start));
        }
        // Used only to build the default name of a reversed route in showSaveRouteDialog.
        routeName = getIntent().getStringExtra("routeName");
        // The map view must receive onCreate before initMap calls getMap. The other lifecycle
        // forwards live in onResume, onPause, onSaveInstanceState, onLowMemory and onDestroy.
        mapView.onCreate(savedInstanceState);
        // All working lists are created before initMap and loadRecordData run, because map
        // callbacks and the GPX IO task write into them.
        historyOpInfoList = new ArrayList<>();
        markPointInfoList = new ArrayList<>();

        markPointList = new ArrayList<>();
        markerList = new ArrayList<>();
        polylineList = new ArrayList<>();
        latLngsT = new ArrayList<>();

        allGpsList = new ArrayList<>();
        allElevationResponseList = new ArrayList<>();
        allRoadList = new ArrayList<>();
        wptList = new ArrayList<>();
        initMap();

        String altitudeUnit = "(" + UnitConversionUtil.getAltitudeUnit() + ")";
        tvUnit.setText(altitudeUnit);
        initLineChart();

        // The adapter wraps markPointInfoList directly, so edits to that list show up after
        // notifyDataSetChanged. The delete icon on a row and the row itself lead to removal and
        // editing of the same index.
        markPointAdapter = new MarkPointAdapter(R.layout.item_mark_point, markPointInfoList);
        markPointAdapter.addChildClickViewIds(R.id.view_delete);
        markPointAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                int id = view.getId();
                if (id == R.id.view_delete) {
                    removeMarkPoint(position);
                }
            }
        });
        markPointAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (isFastClick()) return;
                showEditMarkPoiDialog(position);
            }
        });
        rvPoint.setLayoutManager(new LinearLayoutManager(this));
        rvPoint.setAdapter(markPointAdapter);
        // Pressing back in the title bar never leaves directly; it always asks for confirmation
        // through the give-up dialog.
        ctvTitle.setBackClickListener(v -> showGiveUpDialog());

        // The finish button stays hidden until updateChart's UI step makes it visible, so saving
        // becomes possible only after route figures have been computed once.
        ctvTitle.setRightGone();
        ctvTitle.setRightText(getResString(R.string.finish));
        ctvTitle.setRightClick(v -> {
            if (isFastClick()) return;
            showSaveRouteDialog();
        });

        // If AMapNavi cannot be created, the exception is only logged, mAMapNavi stays null, and
        // no route-calculation callbacks are attached.
        try {
            mAMapNavi = AMapNavi.getInstance(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        if (mAMapNavi != null) {
            mAMapNavi.addAMapNaviListener(aMapNaviListener);
        }
        ivMapSelect.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
        ivRouteList.setOnClickListener(this);
        ivAddRoute.setOnClickListener(this);
        ivRideModeSwitch.setOnClickListener(this);
        ivRouteBack.setOnClickListener(this);

        llSetStart.setOnClickListener(this);
        llSetEnd.setOnClickListener(this);
        llBottom2.setOnClickListener(this);
        rlAltitude.setOnClickListener(this);
        ivAltitude.setOnClickListener(this);
        llTop.setOnClickListener(this);
        llBottom4.setOnClickListener(this);
        llBottom5.setOnClickListener(this);
        ivAddPoi.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        viewPointSwitch.setOnClickListener(this);
        ivLookOut.setOnClickListener(this);

        // Enables map taps for route planning from the start; onMapClick checks this flag first.
        isStartPlan = true;

        // Starts in route mode with the selected mode icon, matching the default curRideMode of 2
        // (riding).
        ivRideModeSwitch.setBackgroundResource(R.drawable.shape_main_48);
        if (curRideMode == 2) {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
        } else {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
        }
        viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);
        // 判断是否导入GPX
        loadRecordData();
        // The guard avoids the exception EventBus throws when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Turns on the location layer now; the location-fix event handler below calls it again
        // later.
        activeLoc();
        setApplyNavigationBars();
    }

    /**
     * Re-applies the location layer and style whenever another component reports a location fix.
     * The handler runs on the main thread because it touches the map.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocSuccessEvent(GetLocSuccessEvent event) {
        activeLoc();
    }

    /**
     * Asks the map for a location update every 2000 ms while hiding the built-in location dot.
     * Each non-null fix goes to updateLoc, which moves the custom marker, and to updateAltitude,
     * which fills the altitude panel.
     */
    private void activeLoc() {
        aMap.setMyLocationEnabled(true);
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.interval(2000);
        locationStyle.myLocationType(6);
        locationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(locationStyle);
        aMap.setOnMyLocationChangeListener(location -> {
            if (location != null) {
                updateLoc(location.getLatitude(), location.getLongitude());
                updateAltitude(location.getAltitude());
            }
        });
    }

    /**
     * Binds the map and sets up the info window adapter used by the chart's distance marker. Taps,
     * long presses and clicks on any marker that is not a point of interest all go into
     * onMapClick.
     */
    private void initMap() {
        aMap = mapView.getMap();
        MapInfoWinAdapter mapInfoWinAdapter = new MapInfoWinAdapter(this);
        aMap.setInfoWindowAdapter(mapInfoWinAdapter);

        aMap.getUiSettings().setZoomControlsEnabled(false);
        // The logo is lifted 52 dp to clear the bottom panel; addMark sets the margin back to 0
        // once a route point exists.
        aMap.getUiSettings().setLogoBottomMargin(dipToPx(52));

        curMapStyle = UserInfoHelper.getInstance().getRouteMapStyle();

        if (curMapStyle == 0) {
            aMap.setMapType(1);
        } else if (curMapStyle == 1) {
            aMap.setMapType(3);
        } else {
            aMap.setMapType(2);
        }

        aMap.setOnMapClickListener(latLng -> {
            Log.e(TAG, "onMapClick");
            onMapClick(latLng);
        });
        // Markers tagged "point_<id>" are points of interest. The id after the underscore is
        // matched against MarkPointInfo ids rather than used as a position, because positions
        // shift when POIs are deleted while ids do not. Example: tag "point_3" with id 3 stored at
        // index 1 opens the edit dialog for index 1.
        aMap.setOnMarkerClickListener(marker -> {
            Log.e(TAG, "setOnMarkerClickListener");
            if (marker.getObject() != null) {
                String tag = marker.getObject().toString();
                if (!TextUtils.isEmpty(tag) && tag.startsWith("point")) {
                    int id = Integer.parseInt(tag.split("_")[1]);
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
            }
            // Any other marker, such as a route marker or the location marker, is handled like a
            // tap at its position. Returning true stops the default info-window behaviour.
            onMapClick(marker.getPosition());
            return true;
        });
        // A long press does the same as a short tap.
        aMap.setOnMapLongClickListener(latLng -> {
            Log.e(TAG, "onMapLongClick");
            onMapClick(latLng);
        });
    }

    // 从GPX文件中获取数据
    private void loadRecordData() {
        // The dialog cannot be cancelled and stays up until either updateChart's UI step or the
        // failure branch below hides it. This also covers the wait for the network elevation
        // request.
        showNoCancelLoadingDialog();
        doTask(new Task<Boolean>() {
            @Override
            public void doOnUIThread(Boolean unused) {
                // The value passed to setT in the IO step arrives here. false means no path was
                // given or fewer than two track points were parsed.
                if (unused) {
                    List<LatLng> gpsLatLngList = new ArrayList<>();
                    List<ElevationResponse> elevationResponseList = new ArrayList<>();
                    for (List<LatLng> ll : allGpsList) {
                        gpsLatLngList.addAll(ll);
                    }
                    for (List<ElevationResponse> ll : allElevationResponseList) {
                        if (ll != null) {
                            elevationResponseList.addAll(ll);
                        }
                    }
                    // The track and its markers are drawn at once, before elevation data is known.
                    updateMap();
                    Log.e(TAG, "gpsLatLngList==" + gpsLatLngList.size());
                    Log.e(TAG, "elevationResponseList==" + elevationResponseList.size());
                    // GPX elevations are reused only when there is one elevation for every
                    // simplified point. An all-zero track was emptied on the IO side, so it fails
                    // this check and is looked up online.
                    if (elevationResponseList.size() == gpsLatLngList.size()) {
                        updateChart();
                        return;
                    }
                    // The single imported elevation entry is dropped so that getAltitudeData can
                    // add a replacement list at the same index as the track in allGpsList.
                    allElevationResponseList.clear();
                    getAltitudeData(gpsLatLngList);
                    return;
                }
                // Reached whenever the IO step reported false, including when the intent has no
                // gpxFilePath at all.
                hideLoadingDialog();
                showToast(R.string.error_gpx_file);
            }

            @Override
            public void doOnIOThread() {
                String gpxFilePath = getIntent().getStringExtra("gpxFilePath");
                if (TextUtils.isEmpty(gpxFilePath)) {
                    setT(false);
                    return;
                }
                // Parses the GPX file into track points, waypoints, road names and elevations,
                // which are indexed in parallel.
                PairXmlResult pairXmlResult = XmlUtils.pareXml(gpxFilePath);
                List<LatLngBean> latLngListWpt = pairXmlResult.getWptList();
                List<LatLngBean> gpsLatLngList = pairXmlResult.getGpsLatLngList();
                List<String> roadList = pairXmlResult.getRoadList();
                List<ElevationResponse> elevationResponseList = pairXmlResult.getElevationResponseList();
                if (gpsLatLngList.size() < 2) {
                    setT(false);
                    return;
                }
                List<PointInfo> recordSaveList = new ArrayList<>();
                // Points are copied into PointInfo so that DouglasPeuckerUtil can thin them while
                // keeping elevation and road name attached. When the elevation list is shorter,
                // the later points keep whatever default elevation PointInfo has.
                for (int i = 0; i < gpsLatLngList.size(); i++) {
                    PointInfo pointInfo = new PointInfo();
                    pointInfo.setLat(gpsLatLngList.get(i).latitude);
                    pointInfo.setLng(gpsLatLngList.get(i).longitude);
                    if (i < elevationResponseList.size()) {
                        pointInfo.setEle(elevationResponseList.get(i).getElevation());
                    }
                    pointInfo.setRoadName(roadList.get(i));
                    recordSaveList.add(pointInfo);
                }
                // Only the points returned by dealData are kept from here on. The road, WGS-84 and
                // elevation lists built below therefore all have the same length as gpsPointList.
                List<PointInfo> gpsPointList = DouglasPeuckerUtil.dealData(recordSaveList);
                List<String> simpleRoadList = new ArrayList<>();
                List<LatLng> simpleGpsLatLngList = new ArrayList<>();
                List<ElevationResponse> simpleElevationResponseList = new ArrayList<>();
                for (PointInfo pointInfo : gpsPointList) {
                    simpleRoadList.add(pointInfo.getRoadName());
                    LatLng srcLatLng = new LatLng(pointInfo.getLat(), pointInfo.getLng());
                    // Two copies of each point are kept: WGS-84 in simpleGpsLatLngList for
                    // distance, elevation and the saved GPX file, and GCJ-02 in latLngsT because
                    // the map draws in GCJ-02.
                    double[] doubles = GPSUtil.gps84_To_Gcj02(pointInfo.getLat(), pointInfo.getLng());
                    LatLng latLng = new LatLng(doubles[0], doubles[1]);
                    latLngsT.add(latLng);
                    simpleGpsLatLngList.add(srcLatLng);
                    ElevationResponse elevationResponse = new ElevationResponse();
                    elevationResponse.setElevation(pointInfo.getEle());
                    simpleElevationResponseList.add(elevationResponse);
                }

                // Waypoints are only displayed and never enter the distance or elevation lists, so
                // they are converted straight to map coordinates.
                for (LatLngBean latLngBean : latLngListWpt) {
                    double[] doubles = GPSUtil.gps84_To_Gcj02(latLngBean.latitude, latLngBean.longitude);
                    LatLng latLng = new LatLng(doubles[0], doubles[1]);
                    wptList.add(latLng);
                }
                // 数据全0 不显示
                boolean isEmpty = true;
                // An empty list makes the UI step fetch elevations online. Example: 500 simplified
                // points that all read 0 leave 0 elevations, and 0 does not equal 500.
                for (ElevationResponse elv : simpleElevationResponseList) {
                    if (elv.getElevation() != 0) {
                        isEmpty = false;
                        break;
                    }
                }
                if (isEmpty) {
                    simpleElevationResponseList.clear();
                }
                // One entry is appended to each segment list, so the imported track occupies index
                // 0 in all three lists.
                allElevationResponseList.add(simpleElevationResponseList);
                allRoadList.add(simpleRoadList);
                allGpsList.add(simpleGpsLatLngList);
                setT(true);
            }
        });
    }

    /**
     * Elevation lookup for an imported track. The reply becomes one new elevation entry that lines
     * up with the track already stored in allGpsList, and updateChart runs whether or not the
     * lookup succeeds.
     */
    private void getAltitudeData(List<LatLng> gpsLatLngList) {
        StringBuilder latLonSb = new StringBuilder();
        List<ElevationResponse> emptyElevationResponseList = new ArrayList<>();
        for (int i = 0; i < gpsLatLngList.size(); i++) {
            // Coordinates are rounded to 6 decimals and joined as "lat,lng|lat,lng". Example:
            // (30.1234567, 120.9876543) and (30.2, 120.3) give "30.123457,120.987654|30.2,120.3".
            double lat = BigDecimal.valueOf(gpsLatLngList.get(i).latitude).setScale(6, RoundingMode.HALF_UP).doubleValue();
            double lng = BigDecimal.valueOf(gpsLatLngList.get(i).longitude).setScale(6, RoundingMode.HALF_UP).doubleValue();
            latLonSb.append(lat);
            latLonSb.append(",");
            latLonSb.append(lng);
            latLonSb.append("|");
            // One blank ElevationResponse per point. This list stands in on failure, so the
            // elevation count still equals the point count and the chart can be built.
            emptyElevationResponseList.add(new ElevationResponse());
        }
        // Drops the trailing "|" left by the loop.
        String locationsStr = latLonSb.substring(0, latLonSb.length() - 1);
        LocationsRequest locationsRequest = new LocationsRequest();
        locationsRequest.setLocations(locationsStr);
        RetrofitUtils.getApiUrl()
                .getElevation(locationsRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String result) {
                        hideLoadingDialog();
                        try {
                            List<ElevationResponse> elevationResponseList = GsonUtils.json2Bean(result, new TypeToken<List<ElevationResponse>>() {
                            }.getType());
                            // Whatever list the service returns is stored as-is. If its length
                            // differs from the point count, updateChart skips the elevation
                            // analysis but still shows the distance.
                            allElevationResponseList.add(elevationResponseList);
                            updateChart();
                        } catch (Exception e) {
                            e.printStackTrace();
                            allElevationResponseList.add(emptyElevationResponseList);
                            updateChart();
                        }
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        hideLoadingDialog();
                        allElevationResponseList.add(emptyElevationResponseList);
                        updateChart();
                    }
                });
    }

    /**
     * Draws the imported track, fits the camera to it, and places labelled markers. These markers
     * go into markerList, which later becomes the saved waypoints and provides the start position.
     */
    private void updateMap() {
        addPolylinesWithTexture(latLngsT);
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
        for (int i = 0; i < latLngsT.size(); i++) {
            boundBuilder.include(new LatLng(latLngsT.get(i).latitude, latLngsT.get(i).longitude));
        }
        // The bounding box is padded by 150 px on the first two sides and by 120 dp and 240 dp on
        // the last two, leaving room for the top bar and the bottom panel.
        int bottom = dipToPx(240);
        int dp_100 = dipToPx(120);
        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(boundBuilder.build(), 150, 150, dp_100, bottom));
        // Without waypoints, the first and last track points become A and B. With waypoints, the
        // first is A, the last is B, and those between are numbered from 1. Example: four
        // waypoints are labelled A, 1, 2, B; a single waypoint gets only A.
        if (wptList.size() == 0) {
            addPoint(latLngsT.get(0), "A");
            addPoint(latLngsT.get(latLngsT.size() - 1), "B");
        } else {
            for (int i = 0; i < wptList.size(); i++) {
                if (i == 0) {
                    addPoint(wptList.get(0), "A");
                } else if (i == wptList.size() - 1) {
                    addPoint(wptList.get(wptList.size() - 1), "B");
                } else {
                    addPoint(wptList.get(i), String.valueOf(i));
                }
            }
        }
        // getCurCity reads markerList's first entry; the branches above add at least one marker
        // before this call.
        getCurCity();
    }

    /**
     * Recomputes every route figure from the concatenated segment lists on the IO step, then fills
     * the summary texts and redraws the chart on the UI step. It runs after each added, undone or
     * imported segment, so the figures always cover the whole route.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void updateChart() {
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void unused) {
                hideLoadingDialog();
                // The finish button first becomes reachable here, once figures exist.
                ctvTitle.setRightVisible();
                //距离
                Log.e(TAG, "sumDistance==" + sumDistance);
                // Total distance is formatted in the user's distance unit; the climb is formatted
                // by altitudeSetting1 in the user's altitude unit.
                UnitBean unit = UnitConversionUtil.distanceSetting(sumDistance);
                tvDistance.setText(unit.getValue());
                tvDistanceUnit.setText(unit.getUnit());
                // 爬升
                UnitBean unit1 = UnitConversionUtil.altitudeSetting1(sumAscent);// 爬升
                tvAscent.setText(unit1.getValue());
                tvAscentUnit.setText(unit1.getUnit());

                // The third summary field shows the average uphill slope as a percentage with one
                // decimal.
                tvDescent.setText(String.valueOf(avgUpSlope));
                tvDescentUnit.setText("%");
                // Axis bounds come from the converted max and min altitudes. Element 1 of the
                // result is used as the axis minimum, and element 1 plus five times element 0 as
                // the maximum, so the y axis spans five steps of element 0.
                int[] altitudeArray = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), altitudeArray[1] + altitudeArray[0] * 5, altitudeArray[1]);
            }

            @Override
            public void doOnIOThread() {
                List<LatLng> gpsLatLngList = new ArrayList<>();
                List<ElevationResponse> elevationResponseList = new ArrayList<>();
                for (List<LatLng> ll : allGpsList) {
                    gpsLatLngList.addAll(ll);
                }
                // Distance is summed again from zero over consecutive WGS-84 points;
                // MapUtils.getDistance takes longitude before latitude. A route with fewer than
                // two points stays at 0.
                sumDistance = 0;
                if (gpsLatLngList.size() >= 2) {
                    for (int i = 0; i < gpsLatLngList.size() - 1; i++) {
                        sumDistance += MapUtils.getDistance(gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude, gpsLatLngList.get(i + 1).longitude, gpsLatLngList.get(i + 1).latitude);
                    }
                }
                for (List<ElevationResponse> ll : allElevationResponseList) {
                    if (ll != null) {
                        elevationResponseList.addAll(ll);
                    }
                }
                Log.e(TAG, "gpsLatLngList==" + gpsLatLngList.size());
                Log.e(TAG, "elevationResponseList==" + elevationResponseList.size());
                List<Double> allEle = new ArrayList<>();
                List<double[]> disEleList = new ArrayList<>();
                // Each row is {cumulative distance, elevation, latitude, longitude}. Rows are
                // built only when every point has an elevation; otherwise disEleList stays empty
                // and the slope, climb and chart derive from no data.
                if (elevationResponseList.size() > 0 && elevationResponseList.size() == gpsLatLngList.size()) {
                    double dis = 0d;
                    for (int i = 0; i < elevationResponseList.size(); i++) {
                        double[] array = new double[4];
                        if (i == 0) {
                            array[1] = elevationResponseList.get(i).getElevation();
                            array[0] = 0;
                        } else {
                            dis += MapUtils.getDistance(gpsLatLngList.get(i - 1).longitude, gpsLatLngList.get(i - 1).latitude, gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude);
                            array[1] = elevationResponseList.get(i).getElevation();
                            array[0] = dis;
                        }
                        array[2] = gpsLatLngList.get(i).latitude;
                        array[3] = gpsLatLngList.get(i).longitude;

                        disEleList.add(array);
                        allEle.add(elevationResponseList.get(i).getElevation());
                    }
                }
                // SlopeUtil splits the profile into graded sections. extractDisEleList bundles
                // them with the rows for showLineChart and the analysis screen.
                List<EleAnalysisResponseVo> elevationAnalysisVoList = SlopeUtil.getEleAnalysis(disEleList);
                altitudeChartData = SlopeUtil.extractDisEleList(disEleList, elevationAnalysisVoList);
                // 爬升
                double sumRiseEle = AppUtils.getSumRise(disEleList);
                Log.e(TAG, "rise==" + sumRiseEle);
                // 平均坡度
                double slopeAvg = 0.0d;
                // Average slope is climb divided by distance, times 100. Example: 150 of climb
                // over 4200 gives 3.5714, which is stored as 3.6 after rounding to one decimal
                // HALF_UP. With no climb it stays 0.
                if (sumRiseEle != 0) {
                    slopeAvg = sumRiseEle / sumDistance * 100;
                }
                Log.e(TAG, "avgUpSlope==" + slopeAvg);
                avgUpSlope = new BigDecimal(String.valueOf(slopeAvg)).setScale(1, RoundingMode.HALF_UP).doubleValue();
                // The ascent is rounded to a whole number with HALF_DOWN, so 150.5 becomes 150 and
                // 150.6 becomes 151.
                sumAscent = new BigDecimal(String.valueOf(sumRiseEle)).setScale(0, RoundingMode.HALF_DOWN).intValue();

                // The descent is set to 0.0 here and is not computed from the profile.
                sumDescent = new BigDecimal(String.valueOf(0.0d)).setScale(1, RoundingMode.HALF_UP).doubleValue();
                // Min and max are updated only when elevations exist, and are rounded to whole
                // units HALF_UP. Example: 12.5 becomes 13.
                if (allEle.size() > 0) {
                    minAltitude = Collections.min(allEle);
                    maxAltitude = Collections.max(allEle);
                    minAltitude = new BigDecimal(String.valueOf(minAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                    maxAltitude = new BigDecimal(String.valueOf(maxAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                }
            }
        });
    }

    /**
     * Route markers in placement order: index 0 is the start, the last one carries "B", and those
     * in between carry their index number. createXML writes them as GPX waypoints, and addRoute
     * and getCurCity read the start from index 0.
     */
    private List<Marker> markerList;

    /**
     * Adds a labelled route marker at zIndex 99 and puts it on top, so it is drawn over the track
     * polyline, which has the same zIndex.
     */
    private void addPoint(LatLng latLng, String name) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
        TextView tvName = view.findViewById(R.id.tv_name);
        tvName.setText(name);
        Marker marker = aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .zIndex(99)
                .icon(BitmapDescriptorFactory.fromView(view)));
        markerList.add(marker);
        marker.setToTop();
    }

    /**
     * Chart data produced on the IO step of updateChart. showLineChart and addSlopeLine read it,
     * and the look-out button hands it to the analysis screen through routeViewModel.
     */
    private DisEleListEleAnalysisVo altitudeChartData;
    /**
     * Created during construction on the main thread. It delays removal of the chart's distance
     * marker, and onDestroy empties its queue.
     */
    private Handler handler = new Handler();

    /**
     * Draws the elevation profile as a filled base line plus one coloured overlay per slope
     * section. It returns without changes when there is no profile, so an empty route leaves the
     * chart as it was.
     */
    private void showLineChart(DisEleListEleAnalysisVo altitudeChartData, Drawable drawable, int chartColor, double max, double min) {
        Log.i("showLineChart", "max=" + max + "min=" + min);
        if (altitudeChartData == null) return;
        List<double[]> elevationList = altitudeChartData.disEle;
        if (elevationList == null || elevationList.size() == 0) return;
        // Clearing first, and removing any leftover first data set, keeps data sets from earlier
        // calls from stacking up.
        lineChart.clear();
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setLabelCount(3, false);
        leftAxis.removeAllLimitLines();

        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            lineChart.getData().removeDataSet(0);
        }
        leftAxis.setSpaceBottom(0);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(Math.round(value));
            }
        });
        // Fixed bounds with forced label placement give exactly three evenly spaced y labels
        // between the computed minimum and maximum.
        leftAxis.setAxisMinimum((float) min);
        leftAxis.setAxisMaximum((float) max);
        leftAxis.setLabelCount(3, true);
        List<Entry> entryList = new ArrayList<>();
        // X values are distances from the first row, so the profile starts at 0. Y values are
        // converted to the user's altitude unit.
        double sx = elevationList.get(0)[0];

        for (double[] ele : elevationList) {
            Entry entry = new Entry((float) (ele[0] - sx), UnitConversionUtil.altitudeData(ele[1]));
            // Each entry carries its WGS-84 position, so selecting a point on the chart can place
            // a marker on the map.
            entry.setData(new LatLng(ele[2], ele[3]));
            entryList.add(entry);
        }
        double ex = elevationList.get(0)[0];
        double sxe = elevationList.get(elevationList.size() - 1)[0] - ex;
        // The axis end is the total distance truncated to an integer. With four forced labels, a
        // total of 12345 puts labels at 0, 4115, 8230 and 12345.
        int totalX = (int) sxe;
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(totalX);
        xAxis.setLabelCount(4, true);
        xAxis.setAvoidFirstLastClipping(true);
        // Only the last label, where value reaches totalX, gets the unit in parentheses. For
        // values of 10 or less a narrow space character is added after it.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value >= totalX) {
                    String distance = UnitConversionUtil.distanceSetting(value).getValue();
                    if (Double.parseDouble(distance) > 10) {
                        return distance + "(" + UnitConversionUtil.getUnit() + ")";
                    } else {
                        return distance + "(" + UnitConversionUtil.getUnit() + ")" + "\u2005";
                    }
                } else {
                    return UnitConversionUtil.distanceSetting(value).getValue();
                }
            }
        });
        LineDataSet set = new LineDataSet(entryList, "");
        set.setDrawIcons(true);
        set.setLineWidth(1f);
        set.setDrawCircleHole(false);
        set.setDrawValues(false);
        set.setDrawCircles(false);
        set.setColor(chartColor);
        set.setFormLineWidth(1f);
        set.setFormSize(5f);

        set.setIconsOffset(MPPointF.getInstance(5f, 5f));
        // The fill runs down to the axis minimum, so the gradient covers the whole area under the
        // line rather than stopping at zero.
        set.setFillFormatter((dataSet, dataProvider) ->
                lineChart.getAxisLeft().getAxisMinimum()
        );
        set.setDrawFilled(true);
        set.setFillDrawable(drawable);
        set.setDrawHorizontalHighlightIndicator(false);


        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(set);
        // Slope overlays are added after the base set, so the base set keeps index 0 and is drawn
        // first.
        addSlopeLine(lineDataSets, elevationList);
        LineData lineData = new LineData(lineDataSets);
        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    /**
     * Builds one overlay line per slope section from the rows whose index lies in the section's
     * inclusive range. Example: startDisIndex 3 and endDisIndex 7 give five entries, from rows 3
     * to 7.
     */
    private void addSlopeLine(ArrayList<ILineDataSet> lineDataSets, List<double[]> elevationList) {
        List<EleAnalysisResponseVo> slopeList = altitudeChartData.getEleAnalysis();
        if (slopeList == null) return;
        for (int i = 0; i < slopeList.size(); i++) {
            List<Entry> entryList = new ArrayList<>();
            double sx = elevationList.get(0)[0];
            for (int j = 0; j < elevationList.size(); j++) {
                if (j >= slopeList.get(i).getStartDisIndex() && j <= slopeList.get(i).getEndDisIndex()) {
                    // Both branches build the same entry, so every row in the range is added the
                    // same way.
                    if (j == slopeList.get(i).getEndDisIndex()) {
                        Entry entry = new Entry((float) (elevationList.get(j)[0] - sx), UnitConversionUtil.altitudeData(elevationList.get(j)[1]));
                        entryList.add(entry);
                    } else {
                        Entry entry = new Entry((float) (elevationList.get(j)[0] - sx), UnitConversionUtil.altitudeData(elevationList.get(j)[1]));
                        entryList.add(entry);
                    }
                }
            }
            LineDataSet set = new LineDataSet(entryList, "");
            set.setDrawIcons(true);
            set.setLineWidth(2f);
            set.setDrawCircleHole(false);
            set.setDrawValues(false);
            set.setDrawCircles(false);
            // Levels 0 to 4 each have their own slope colour; any other level uses the main
            // colour.
            int level = slopeList.get(i).getLevel();
            if (level == 0) {
                set.setColor(getResColor(R.color.slope_lev_0));
            } else if (level == 1) {
                set.setColor(getResColor(R.color.slope_lev_1));
            } else if (level == 2) {
                set.setColor(getResColor(R.color.slope_lev_2));
            } else if (level == 3) {
                set.setColor(getResColor(R.color.slope_lev_3));
            } else if (level == 4) {
                set.setColor(getResColor(R.color.slope_lev_4));
            } else {
                set.setColor(getResColor(R.color.main_color));
            }
            set.setFormLineWidth(1f);
            set.setFormSize(5f);
            // Turning off highlighting on the overlays means taps select entries of the base set,
            // which are the only entries that carry a LatLng for the map marker.
            set.setHighlightEnabled(false);
            lineDataSets.add(set);
        }
    }

    /**
     * One-time chart setup: the chart scrolls horizontally but does not zoom. A selected value is
     * mirrored by a marker on the map, and that marker is removed shortly after the gesture ends.
     */
    private void initLineChart() {
        lineChart.setVisibleXRangeMinimum(3f);
        lineChart.setDrawGridBackground(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDrawBorders(false);
        lineChart.setScaleYEnabled(false);
        lineChart.setExtraRightOffset(20f);
        lineChart.setExtraBottomOffset(10f);
        lineChart.setExtraTopOffset(0f);
        lineChart.setExtraLeftOffset(10f);
        lineChart.setMaxVisibleValueCount(2000);
        lineChart.setNoDataText("");
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(getResColor(R.color.color_76777D));
        leftAxis.setTextSize(10f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setXOffset(5f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(getResColor(R.color.color_76777D));
        xAxis.setTextSize(10f);
        xAxis.setAvoidFirstLastClipping(true);
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Object data = e.getData();
                if (data instanceof LatLng) {
                    LatLng latLng = (LatLng) data;
                    // Entry data holds the raw WGS-84 track point. It is converted to GCJ-02 here
                    // because map markers use map coordinates.
                    double[] doubles = GPSUtil.gps84_To_Gcj02(latLng.latitude, latLng.longitude);
                    // The marker is created once at zIndex 101, above the route markers, and then
                    // moved on later selections.
                    if (showDistanceMark == null) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_show_distance, mapView, false);
                        showDistanceMark = aMap.addMarker(new MarkerOptions()
                                .position(new LatLng(doubles[0], doubles[1]))
                                .zIndex(101)
                                .icon(BitmapDescriptorFactory.fromView(view)));
                    } else {
                        showDistanceMark.setPosition(new LatLng(doubles[0], doubles[1]));
                    }
                    showDistanceMark.setToTop();
                    // The info window shows the selected distance from the route start in the
                    // user's distance unit.
                    UnitBean unit = UnitConversionUtil.distanceSetting(e.getX());
                    showDistanceMark.setSnippet(unit.getValue() + unit.getUnit());
                    showDistanceMark.showInfoWindow();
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
                // Cancelling before re-posting means only the last gesture's 200 ms delay counts,
                // so the marker stays visible during repeated drags.
                Log.e("Route", "onChartGestureEnd");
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
        // Attaches the custom marker view that draws the selected value on the chart itself.
        LineChartMarkerView mv = new LineChartMarkerView(this, R.layout.view_route_chart_mark);
        mv.setChartView(lineChart);
        lineChart.setMarker(mv);
    }

    /**
     * Hides and removes the distance marker and clears the reference, so the next selection
     * creates a new marker.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (showDistanceMark != null) {
                showDistanceMark.hideInfoWindow();
                showDistanceMark.remove();
                showDistanceMark = null;
            }
        }
    };

    // 自定义纹理绘制线段
    private void addPolylinesWithTexture(List<LatLng> latLngList) {
        // A single texture at index 0 is used for every piece of the line, so the whole segment is
        // drawn with one pattern.
        List<BitmapDescriptor> customTextureList = new ArrayList<>();
        customTextureList.add(BitmapDescriptorFactory.fromResource(R.drawable.map_alr));

        // 指定使用哪些纹理绘制线段
        List<Integer> textureIndex = new ArrayList<>();
        textureIndex.add(0);

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(30);
        polylineOptions.addAll(latLngList);
        polylineOptions.setCustomTextureList(customTextureList);
        polylineOptions.setCustomTextureIndex(textureIndex);
        polylineOptions.zIndex(99);

        Polyline polyline = aMap.addPolyline(polylineOptions);
        // Keeping the polyline lets undo remove it and lets the next segment start from its last
        // point.
        polylineList.add(polyline);
        if (isSearch) {
            isSearch = false;
            aMap.moveCamera(CameraUpdateFactory.newLatLng(markerList.get(markerList.size() - 1).getPosition()));
        }
    }

    // 兴趣点编号
    private int markIndex;

    /**
     * Dispatches the clicks of every view registered in onCreate. Several panels, such as llTop
     * and llBottom2, are registered but have no branch here, so their clicks do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the altitude icon or on the location button re-checks location permission.
        // rl_altitude and iv_location first centre the map on the last fix at zoom 16 when one is
        // known.
        if (id == R.id.iv_altitude) {
            checkLocPermissions(true);
        } else if (id == R.id.rl_altitude) {
            if (curLatLng != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, 16));
            }
            checkLocPermissions(true);
        } else if (id == R.id.iv_map_select) {
        } else if (id == R.id.iv_location) {
            if (curLatLng != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, 16));
            }
            checkLocPermissions(true);
        } else if (id == R.id.iv_ride_mode_switch) {
            // Outside point-of-interest mode this button opens the ride/drive picker. Inside that
            // mode it only switches back to route mode.
            if (!isSelPoi) {
                showSelectRideModeDialog();
            } else {
                isSelPoi = false;
                ivAddPoi.setImageResource(R.drawable.ic_add_poi);
                ivAddPoi.setBackgroundResource(R.drawable.shape_white_50);
                ivRideModeSwitch.setBackgroundResource(R.drawable.shape_main_48);
                if (curRideMode == 2) {
                    ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
                } else {
                    ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
                }
                viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);
                tvCreateTip.setText(R.string.create_route_tip_1);
                // In steps 1 and 2 the first route marker is removed and the map returns to the
                // initial start panel. After undo down to one marker (step 3) the panel with
                // llBottom4 is shown instead. Step 0 only gets the icon changes.
                if (curStep == 1 || curStep == 2) {
                    if (markerList.size() > 0) {
                        markerList.get(0).remove();
                        markerList.remove(0);
                    }
                    llBottom4.setVisibility(View.GONE);
                    llBottom3.setVisibility(View.GONE);
                    llBottom2.setVisibility(View.VISIBLE);
                    if (!hasShowB2) {
                        // The panel slides up from its own height to 0 the first time it appears.
                        ObjectAnimator.ofFloat(llBottom2, "translationY", llBottom2.getHeight(), 0).start();
                        hasShowB2 = true;
                    }

                } else if (curStep == 3) {
                    llBottom4.setVisibility(View.VISIBLE);
                    llBottom3.setVisibility(View.GONE);
                    llBottom2.setVisibility(View.GONE);
                }
            }
        } else if (id == R.id.iv_route_back) {
            // The undo button pops the newest history entry; with no history left it opens the
            // give-up dialog.
            revokeRoute();
        } else if (id == R.id.iv_add_poi) {
            // Entering point-of-interest mode changes the hint and icons. In steps 1 and 2 it also
            // removes the first route marker, and in steps 1 to 3 it shows the start panel.
            // Pressing it again while already in the mode does nothing.
            if (!isSelPoi) {
                isSelPoi = true;
                tvCreateTip.setText(R.string.click_create_mark);
                ivAddPoi.setImageResource(R.drawable.ic_add_poi_sel);
                ivAddPoi.setBackgroundResource(R.drawable.shape_main_48);
                ivRideModeSwitch.setBackgroundResource(R.drawable.shape_white_50);
                if (curRideMode == 2) {
                    ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride);
                } else {
                    ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div);
                }
                viewTriangle.setBackgroundResource(R.drawable.shape_triangle_green);
                if (curStep == 1 || curStep == 2) {
                    if (markerList.size() > 0) {
                        markerList.get(0).remove();
                        markerList.remove(0);
                    }
                    llBottom4.setVisibility(View.GONE);
                    llBottom3.setVisibility(View.GONE);
                    llBottom2.setVisibility(View.VISIBLE);
                    if (!hasShowB2) {
                        ObjectAnimator.ofFloat(llBottom2, "translationY", llBottom2.getHeight(), 0).start();
                        hasShowB2 = true;
                    }
                } else if (curStep == 3) {
                    llBottom4.setVisibility(View.GONE);
                    llBottom3.setVisibility(View.GONE);
                    llBottom2.setVisibility(View.VISIBLE);
                    if (!hasShowB2) {
                        ObjectAnimator.ofFloat(llBottom2, "translationY", llBottom2.getHeight(), 0).start();
                        hasShowB2 = true;
                    }
                }
            }
        } else if (id == R.id.iv_look_out) {
            // Chart data goes through the shared view model, while the altitude bounds travel as
            // intent extras.
            if (!isFastClick()) {
                routeViewModel.altitudeChartData = altitudeChartData;
                Intent intent = new Intent(getContext(), AltitudeAnalysisActivity.class);
                intent.putExtra("maxAltitude", maxAltitude);
                intent.putExtra("minAltitude", minAltitude);
                startActivity(intent);
            }
        } else if (id == R.id.view_point_switch) {
            // Switches llBottom5's top margin between 16 dp and minus 150 dp, which pulls the
            // panel up over the list area.
            if (isShowPoint) {
                isShowPoint = false;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_show);
                int marginOffset = dipToPx(16);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                layoutParams.setMargins(0, marginOffset, 0, 0);
                llBottom5.setLayoutParams(layoutParams);
            } else {
                isShowPoint = true;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
                int marginOffset = dipToPx(150) * -1;
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                layoutParams.setMargins(0, marginOffset, 0, 0);
                llBottom5.setLayoutParams(layoutParams);
            }
        } else if (id == R.id.iv_search) {
            // Opens place search for map type 0; the result only moves the camera (see
            // launcherPoiSearch).
            if (isFastClick()) {
                return;
            }
            Intent intent = new Intent(this, PoiSearchActivity.class);
            intent.putExtra("mapType", 0);
            launcherPoiSearch.launch(intent);
        }
    }

    private void initView() {
        mapView = findViewById(R.id.mapView);
        llTop = findViewById(R.id.ll_top);
        ctvTitle = findViewById(R.id.ctv_title);
        llLeft = findViewById(R.id.ll_left);
        rlAltitude = findViewById(R.id.rl_altitude);
        tvAltitude = findViewById(R.id.tv_altitude);
        tvAltitudeUnit = findViewById(R.id.tv_altitude_unit);
        ivAltitude = findViewById(R.id.iv_altitude);
        ivMapSelect = findViewById(R.id.iv_map_select);
        ivLocation = findViewById(R.id.iv_location);
        ivAddRoute = findViewById(R.id.iv_add_route);
        ivRouteList = findViewById(R.id.iv_route_list);
        viewStartPlan = findViewById(R.id.view_start_plan);
        ivRideModeSwitch = findViewById(R.id.iv_ride_mode_switch);
        viewTriangle = findViewById(R.id.view_triangle);
        ivAddPoi = findViewById(R.id.iv_add_poi);
        ivRouteBack = findViewById(R.id.iv_route_back);
        ivSearch = findViewById(R.id.iv_search);
        llBottom2 = findViewById(R.id.ll_bottom_2);
        tvCreateTip = findViewById(R.id.tv_create_tip);
        llBottom3 = findViewById(R.id.ll_bottom_3);
        llSetStart = findViewById(R.id.ll_set_start);
        llSetEnd = findViewById(R.id.ll_set_end);
        llBottom4 = findViewById(R.id.ll_bottom_4);
        viewCenter = findViewById(R.id.view_center);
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
        viewLineMark = findViewById(R.id.view_line_mark);
        rvPoint = findViewById(R.id.rv_point);
        llBottom6 = findViewById(R.id.ll_bottom_6);
    }

    /**
     * Low-memory and lifecycle calls are forwarded to the map view, as the AMap map view requires.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    /**
     * Exceptions thrown by the map view while pausing are logged and not rethrown.
     */
    @Override
    public void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        try {
            mapView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Builds a new confirmation dialog on each call and keeps it in giveUpDialog so onDestroy can
     * close it. Confirming closes the activity without saving.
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
     * Opens a new save dialog preset with the current mode, a name (empty unless reversed), option
     * indexes 0 and the city known so far. The dialog stays the source of truth: addRoute later
     * reads the name, visibility, riding type, bike recommendation and address back from it.
     */
    private void showSaveRouteDialog() {
        saveRouteDialog = new SaveRouteDialog(this);
        saveRouteDialog.setRouteType(curRideMode);
        if (isCreateReverse) {
            // A reversed route is offered the original name plus a suffix. Example: "Lake loop"
            // becomes "Lake loop_" followed by the localised reversal suffix.
            saveRouteDialog.setRouteName(routeName + "_" + getResString(R.string.reversal_route_suffix));
        } else {
            saveRouteDialog.setRouteNameEmpty();
        }
        saveRouteDialog.setRouteState(0);
        saveRouteDialog.setRidingType(0);
        saveRouteDialog.setBikeRecommend(0);
        saveRouteDialog.setAddress(curCity);
        saveRouteDialog.setOnClickCallback(new SaveRouteDialog.OnClickCallback() {
            @Override
            public void onSave(String routeName, int isPublish) {
                saveRoute();
            }

            @Override
            public void onChangeType() {
                changeModeDialog();
            }
        });
        saveRouteDialog.show();
    }

    /**
     * Offers ride or drive as a two-item list. Position 0 maps to mode 2 (ride) and any other
     * position to mode 1 (drive). The choice also updates the save dialog's route type and affects
     * later route searches.
     */
    private void changeModeDialog() {
        List<String> iceList = new ArrayList<>();
        iceList.add(getResString(R.string.ride_route));
        iceList.add(getResString(R.string.drive_route));
        int selectPos = curRideMode == 2 ? 0 : 1;
        selModeDialog = new SingleDialog(this, iceList, "", selectPos);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String value, int position) {
                if (position == 0) {
                    curRideMode = 2;
                } else {
                    curRideMode = 1;
                }
                // The net effect is that the add and list buttons become invisible while search,
                // undo, the mode switch and its triangle become visible; the switch and triangle
                // are hidden and then shown again.
                ivAddRoute.setVisibility(View.INVISIBLE);
                ivRouteList.setVisibility(View.INVISIBLE);
                ivRideModeSwitch.setVisibility(View.INVISIBLE);
                viewTriangle.setVisibility(View.INVISIBLE);
                ivSearch.setVisibility(View.VISIBLE);
                ivRouteBack.setVisibility(View.VISIBLE);
                ivRideModeSwitch.setVisibility(View.VISIBLE);
                viewTriangle.setVisibility(View.VISIBLE);
                ivRideModeSwitch.setBackgroundResource(R.drawable.shape_main_48);
                if (curRideMode == 2) {
                    ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
                } else {
                    ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
                }
                viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);
                if (saveRouteDialog != null) {
                    saveRouteDialog.setRouteType(curRideMode);
                }
            }
        });
        selModeDialog.show();
    }

    /**
     * Save chain, part one: the GPX file is written on the IO step, and only then is the token
     * requested. The upload reads xmlFile, so it must not start before the file exists.
     */
    private void saveRoute() {
        showNoCancelLoadingDialog();
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void unused) {
                getAliToken();
            }

            @Override
            public void doOnIOThread() {
                xmlFile = createXML();
            }
        });
    }

    /**
     * Flattens the segment lists into one track and writes the GPX file. Route markers become
     * waypoints, and elevations and road names are passed in the same point order as the track.
     */
    private File createXML() {
        List<LatLng> gpsLatLngList = new ArrayList<>();
        List<ElevationResponse> elevationResponseList = new ArrayList<>();
        List<String> compassRoadNameList = new ArrayList<>();
        List<LatLngBean> gpxWptList = new ArrayList<>();

        for (List<LatLng> ll : allGpsList) {
            gpsLatLngList.addAll(ll);
        }
        for (List<ElevationResponse> ll : allElevationResponseList) {
            if (ll != null) {
                elevationResponseList.addAll(ll);
            }
        }
        for (List<String> ll : allRoadList) {
            if (ll != null) {
                compassRoadNameList.addAll(ll);
            }
        }
        // Marker positions are GCJ-02 map coordinates and are converted back to WGS-84 for the
        // file.
        for (Marker marker : markerList) {
            double[] doubles = GPSUtil.gcj02_To_Gps84(marker.getPosition().latitude, marker.getPosition().longitude);
            gpxWptList.add(new LatLngBean(doubles[0], doubles[1]));
        }
        // Track points are already WGS-84 in allGpsList, so they are copied without conversion.
        List<LatLngBean> gpxTrkLatLngList = new ArrayList<>();
        for (LatLng gpsLatLng : gpsLatLngList) {
            gpxTrkLatLngList.add(new LatLngBean(gpsLatLng.latitude, gpsLatLng.longitude));
        }
        return XmlUtils.createXml(gpxWptList, gpxTrkLatLngList, elevationResponseList, compassRoadNameList);
    }

    /**
     * Save chain, part two: fetches temporary OSS credentials. A failure at any step, including
     * missing JSON fields, hides the loading dialog and shows the save-failed toast, ending the
     * chain.
     */
    private void getAliToken() {
        RetrofitUtils.getApiUrl().getAliyunTst().compose(observableToMain()).subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsonObjectCredentials = jsonObject.getJSONObject("credentials");
                    String securityToken = jsonObjectCredentials.getString("securityToken");
                    String secretKeyId = jsonObjectCredentials.getString("accessKeySecret");
                    String accessKeyId = jsonObjectCredentials.getString("accessKeyId");
                    // The arguments are passed in the order key id, key secret, security token, as
                    // uploadALiOSS expects.
                    uploadALiOSS(accessKeyId, secretKeyId, securityToken);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                    showToast(getResString(R.string.save_failed));
                }

            }

            @Override
            public void onFailure(int code, int msg) {
                hideLoadingDialog();
                showToast(getResString(R.string.save_failed));
            }
        });
    }

    /**
     * Save chain, part three: uploads xmlFile with the temporary credentials on the IO step. The
     * UI step continues to addRoute only when a URL came back; an empty result means the upload
     * failed.
     */
    private void uploadALiOSS(String AccessKeyId, String SecretKeyId, String token) {
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String unused) {
                if (TextUtils.isEmpty(unused)) {
                    hideLoadingDialog();
                    showToast(getResString(R.string.save_failed));
                    return;
                }
                addRoute();
            }

            @Override
            public void doOnIOThread() {
                // The client uses 15-second connection and socket timeouts, at most 5 concurrent
                // requests and up to 2 retries.
                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, SecretKeyId, token);
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
                conf.setSocketTimeout(15 * 1000); // socket超时15秒
                conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
                conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
                OSS oss = new OSSClient(getApplicationContext(), Constant.endpoint, credentialProvider); // 初始化
                // The object key has the form route/<user id>/<today as yyyyMMdd>/<user
                // id><current millis>.gpx. The millisecond suffix keeps repeated saves by one user
                // from overwriting each other on the same day.
                String objectKeyPath = "route/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + getUserId_2() + System.currentTimeMillis() + ".gpx";

                PutObjectRequest put = new PutObjectRequest(Constant.bucketName, objectKeyPath, xmlFile.getPath());

                try {
                    oss.putObject(put);
                    // After a successful put, the public URL of the object is kept in aliossUrl
                    // and handed to the UI step.
                    aliossUrl = oss.presignPublicObjectURL(Constant.bucketName, objectKeyPath);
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
     * Save chain, part four: builds the add-route request from the computed figures, the sampled
     * track, the points of interest and the save dialog's choices. On success it moves the local
     * GPX file and opens the detail screen.
     */
    private void addRoute() {
        List<LatLng> gpsLatLngList = new ArrayList<>();
        for (List<LatLng> ll : allGpsList) {
            gpsLatLngList.addAll(ll);
        }

        // The track sent in the request is a sample of the WGS-84 points joined as "lat,lng|…"
        // without rounding; the full track travels in the uploaded file.
        List<LatLng> gpsLatLngListT = AMapUtil.samplingLatLng(gpsLatLngList);
        StringBuilder latLonSb = new StringBuilder();
        for (int i = 0; i < gpsLatLngListT.size(); i++) {
            double lat = gpsLatLngListT.get(i).latitude;
            double lng = gpsLatLngListT.get(i).longitude;
            latLonSb.append(lat);
            latLonSb.append(",");
            latLonSb.append(lng);
            latLonSb.append("|");
        }
        String latLonList = latLonSb.substring(0, latLonSb.length() - 1);
        // startLatLng stays null without markers, but setStartLat and setStartLon below read index
        // 0 directly, so a save needs at least one route marker.
        String startLatLng = null;
        if (markerList.size() > 0) {
            startLatLng = markerList.get(0).getPosition().latitude + "," + markerList.get(0).getPosition().longitude;
        }
        Log.e(TAG, "addRoute===============");
        List<MarkPoint> markPointsList = new ArrayList<>();
        // POI coordinates are the rounded WGS-84 values stored when the point was created;
        // altitude goes through UnitConversionUtil.altitudeToM.
        for (int i = 0; i < markPointInfoList.size(); i++) {
            MarkPoint markPoint = new MarkPoint();
            markPoint.setPointsName(markPointInfoList.get(i).getName());
            markPoint.setId(markPointInfoList.get(i).getPointTypeEntity().getId());
            markPoint.setAltitude(UnitConversionUtil.altitudeToM(markPointInfoList.get(i).getAltitude()));
            markPoint.setPointsTypeNo(markPointInfoList.get(i).getPointTypeEntity().getPointsNumber());
            markPoint.setLatLon(markPointInfoList.get(i).getLat() + "," + markPointInfoList.get(i).getLng());
            markPoint.setRoadName(markPointInfoList.get(i).getRoad());
            markPoint.setLat(markPointInfoList.get(i).getLat());
            markPoint.setLon(markPointInfoList.get(i).getLng());
            markPointsList.add(markPoint);
        }

        AddRouteRequest addRouteRequest = new AddRouteRequest();
        addRouteRequest.setAscent(sumAscent);
        // The slope sent is avgUpSlope combined with 100 at scale 1 by BigDecimalUtils.mul, not
        // the one-decimal percentage shown on screen.
        addRouteRequest.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100, 1));
        addRouteRequest.setDesc(routeDesc);
        addRouteRequest.setDescent(sumDescent);
        // Distance is truncated to an integer, so 1234.9 is sent as 1234.
        addRouteRequest.setDistance((int) sumDistance);
        addRouteRequest.setHeat(1);
        addRouteRequest.setLatLonList(latLonList);
        addRouteRequest.setMaxAltitude(String.valueOf(maxAltitude));
        addRouteRequest.setMinAltitude(String.valueOf(minAltitude));
        addRouteRequest.setName(saveRouteDialog.getRouteName());
        addRouteRequest.setOpenStatus(saveRouteDialog.getRouteState());
        // The dialog's 0-based choices are sent as 1-based values.
        addRouteRequest.setRidingType(saveRouteDialog.getRidingType() + 1);
        addRouteRequest.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        addRouteRequest.setAddress(saveRouteDialog.getAddress());
        addRouteRequest.setPlanUrl(aliossUrl);
        addRouteRequest.setRouteType(curRideMode);
        addRouteRequest.setSession(getSession());
        addRouteRequest.setSource(source);
        addRouteRequest.setStartLatLon(startLatLng);
        addRouteRequest.setStartLat(String.valueOf(markerList.get(0).getPosition().latitude));
        addRouteRequest.setStartLon(String.valueOf(markerList.get(0).getPosition().longitude));
        addRouteRequest.setTimeZone(DateUtils.getTimeZone());
        addRouteRequest.setMarkPointsList(markPointsList);
        addRouteRequest.setMapType("1");

        RetrofitUtils.getApiUrl().addRoute402(addRouteRequest).compose(observableToMain())
                .subscribe(new MyObserver<RouteInfo>() {
                    // A null result hides the loading dialog and closes the save dialog but leaves
                    // the user on this screen.
                    @Override
                    public void onSuccess(RouteInfo result) {
                        hideLoadingDialog();
                        closeDialogSafety(saveRouteDialog);
                        if (result != null) {
                            // The uploaded file is moved to <external files>/<user id>/gpx/<route
                            // number>.gpx so the route can find a local copy under its number.
                            File file = new File(FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "gpx");
                            String fileName = result.getRouteNo() + ".gpx";
                            File xmlNewFile = new File(file, fileName);
                            FileUtil.createFolder(xmlNewFile);
                            xmlFile.renameTo(xmlNewFile);
                            Intent intent = new Intent(getContext(), RouteDetailActivity.class);
                            intent.putExtra("routeId", result.getId());
                            startActivity(intent);
                            // The list-refresh event is posted after this screen finishes, so
                            // other screens reload their route lists.
                            finish();
                            EventBus.getDefault().post(new UpdateRouteListEvent());
                        }
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        showToast(getResString(msg));
                        hideLoadingDialog();
                        showToast(getResString(R.string.save_failed));
                    }
                });
    }

    /**
     * Last non-zero device position in map coordinates, used by the centre-on-me buttons.
     */
    private LatLng curLatLng;

    /**
     * A fix of exactly (0, 0) is ignored as having no position. The marker is anchored at 0.5, 0.7
     * so the lower part of its icon points at the location.
     */
    private void updateLoc(double latitude, double longitude) {
        if (latitude == 0 && longitude == 0) return;
        curLatLng = new LatLng(latitude, longitude);
        if (locationMarker == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.a_map_mark, mapView, false);
            locationMarker = aMap.addMarker(new MarkerOptions()
                    .position(curLatLng)
                    .icon(BitmapDescriptorFactory.fromView(view))
                    .anchor(0.5f, 0.7f)
            );
        } else {
            locationMarker.setPosition(curLatLng);
        }
    }

    /**
     * Without an altitude, the panel is hidden and the plain icon is shown. Otherwise the value is
     * shown in the user's altitude unit.
     */
    private void updateAltitude(Double altitude) {
        if (altitude == null) {
            rlAltitude.setVisibility(View.GONE);
            ivAltitude.setVisibility(View.VISIBLE);
        } else {
            rlAltitude.setVisibility(View.VISIBLE);
            ivAltitude.setVisibility(View.GONE);
            UnitBean unitBean = UnitConversionUtil.altitudeSetting(altitude);
            String value = unitBean.getValue();
            String unit1 = unitBean.getUnit();
            tvAltitudeUnit.setText(unit1);
            tvAltitude.setText(value);
        }
    }

    /**
     * In point-of-interest mode a tap opens the add dialog. Otherwise it places a route marker
     * unless markerList holds exactly 100 markers.
     */
    public void onMapClick(LatLng latLng) {
        if (isStartPlan) {
            if (isSelPoi) {
                showAddMarkPoiDialog(latLng);
            } else {
                if (markerList.size() != 100) {
                    // While llBottom3, the panel shown after the first point, is visible, a tap
                    // moves the start: the old start marker is removed and the list cleared before
                    // addMark places the new one.
                    if (llBottom3.getVisibility() == View.VISIBLE) {
                        if (markerList.size() > 0) {
                            markerList.get(0).remove();
                            markerList.clear();
                        }
                        addMark(latLng);
                    } else {
                        addMark(latLng);
                    }
                }
            }
        }
    }

    /**
     * Opens the edit dialog for the point of interest at pos. A highlight marker is placed over it
     * once the type icon loads. Saving rewrites the data and the map icon at the same index;
     * deleting removes both.
     */
    private void showEditMarkPoiDialog(int pos) {
        Marker marker = markPointList.get(pos);
        PointTypeEntity typeEntity = markPointInfoList.get(pos).getPointTypeEntity();

        // The highlight copy is added only after Glide delivers the image, so it appears a moment
        // after the dialog opens.
        Glide.with(this)
                .load(typeEntity.getPointsTypeUrl())
                .dontAnimate()
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = view.findViewById(R.id.iv_poi);
                        ivPoi.setPadding(0, 0, 0, 0);
                        ivPoi.setImageDrawable(resource);
                        selMarker = aMap.addMarker(new MarkerOptions()
                                .position(marker.getPosition())
                                .zIndex(111)
                                .icon(BitmapDescriptorFactory.fromView(view)));
                        selMarker.setToTop();
                    }
                });
        editMarkPoiDialog = new EditMarkPoiDialog(getContext(), markPointInfoList.get(pos));
        editMarkPoiDialog.setEditInfo(markPointInfoList.get(pos));
        editMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                // The position travels with the picker intent, and the edit launcher routes the
                // chosen type back to this dialog.
                if (isFastClick()) return;
                Intent intent = new Intent(getContext(), SelectPointTypeActivity.class);
                intent.putExtra("pos", pos);
                launcherEditMarkPointType.launch(intent);
            }

            @Override
            public void onSave(String markPoiName, String altitude, PointTypeEntity pointType) {
                editMarkPoiDialog.dismiss();
                markPointInfoList.get(pos).setName(markPoiName);
                markPointInfoList.get(pos).setAltitude(Integer.parseInt(altitude));
                markPointInfoList.get(pos).setPointTypeEntity(pointType);
                markPointAdapter.notifyDataSetChanged();
                Glide.with(getContext())
                        .load(pointType.getPointsTypeUrl())
                        .dontAnimate()
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                                ((ImageView) view.findViewById(R.id.iv_poi)).setImageDrawable(resource);
                                markPointList.get(pos).setIcon(BitmapDescriptorFactory.fromView(view));
                            }
                        });
            }

            @Override
            public void onDel() {
                editMarkPoiDialog.dismiss();
                removeMarkPoint(pos);
            }
        });
        // Removes the highlight marker however the dialog closes: by saving, by deleting or by
        // backing out.
        editMarkPoiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (selMarker != null) {
                    selMarker.remove();
                }
            }
        });
        editMarkPoiDialog.show();
    }

    /**
     * Removes the data and the map marker at the same index, so the parallel lists stay aligned.
     * It then discards the undo entry recorded for that position.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void removeMarkPoint(int pos) {
        markPointInfoList.remove(pos);
        markPointList.get(pos).remove();
        markPointList.remove(pos);
        markPointAdapter.notifyDataSetChanged();
        delHistoryMarkPoint(pos);
    }

    /**
     * Deletes only the first POI history entry whose stored position equals pos. Example: entries
     * for positions 0, 2 and 2 lose only the first 2.
     */
    private void delHistoryMarkPoint(int pos) {
        for (int i = 0; i < historyOpInfoList.size(); i++) {
            if (historyOpInfoList.get(i).getOpType() == 1) {
                if (historyOpInfoList.get(i).getMarkPos() == pos) {
                    historyOpInfoList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Opens the create dialog for a tapped point. The position is stored as WGS-84 rounded to 6
     * decimals, and the default type, altitude and road name are filled in as their lookups
     * complete. The POI and its marker exist only after onSave.
     */
    private void showAddMarkPoiDialog(LatLng latLng) {
        MarkPointInfo markPointInfo = new MarkPointInfo();
        double[] doubles = GPSUtil.gcj02_To_Gps84(latLng.latitude, latLng.longitude);
        double lat = BigDecimal.valueOf(doubles[0]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double lng = BigDecimal.valueOf(doubles[1]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        markPointInfo.setLat(lat);
        markPointInfo.setLng(lng);
        // The default name is the list label followed by markIndex + 1. Example: with markIndex 2
        // the suggested name ends in 3.
        markPointInfo.setName(getResString(R.string.poi_list) + (markIndex + 1));
        addMarkPoiDialog = new EditMarkPoiDialog(getContext(), markPointInfo);
        addMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick()) return;
                Intent intent = new Intent(getContext(), SelectPointTypeActivity.class);
                launcherAddMarkPointType.launch(intent);
            }

            @Override
            public void onSave(String markPoiName, String altitude, PointTypeEntity pointType) {
                addMarkPoiDialog.dismiss();
                Glide.with(getContext())
                        .load(pointType.getPointsTypeUrl())
                        .dontAnimate()
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                                ((ImageView) view.findViewById(R.id.iv_poi)).setImageDrawable(resource);
                                // The marker is placed at the tapped GCJ-02 position, not at the
                                // rounded WGS-84 value stored in the data.
                                Marker marker = aMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .zIndex(99)
                                        .icon(BitmapDescriptorFactory.fromView(view)));
                                // The id and the marker tag share markIndex, and markIndex only
                                // ever increases. This keeps "point_<id>" unique after deletions,
                                // so the marker click handler can find the right row.
                                markPointInfo.setId(markIndex);
                                marker.setObject("point_" + markIndex);
                                marker.setToTop();
                                markPointList.add(marker);
                                markPointInfo.setName(markPoiName);
                                markPointInfo.setAltitude(Integer.parseInt(altitude));
                                markPointInfo.setPointTypeEntity(pointType);
                                markPointInfoList.add(markPointInfo);
                                markPointAdapter.notifyDataSetChanged();
                                markIndex++;
                                // The history entry records the new point's position: the last
                                // index after the add.
                                addHistoryMarkPoint(markPointInfoList.size() - 1);
                            }
                        });
            }

            // Nothing to delete yet, because the point is stored only on save.
            @Override
            public void onDel() {

            }
        });
        addMarkPoiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (selMarker != null) {
                    selMarker.remove();
                }
            }
        });
        addMarkPoiDialog.show();
        // The first stored point type is preselected, and its icon is used for the highlight
        // marker. If no types are stored, the dialog gets no default type and no highlight marker.
        List<PointTypeEntity> pointTypeEntities = DbUtils.getAllPointType();
        if (pointTypeEntities != null && pointTypeEntities.size() > 0) {
            PointTypeEntity pointType = pointTypeEntities.get(0);
            addMarkPoiDialog.setTypeInfo(pointType);
            Glide.with(this)
                    .load(pointType.getPointsTypeUrl())
                    .dontAnimate()
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                            ImageView ivPoi = view.findViewById(R.id.iv_poi);
                            ivPoi.setPadding(0, 0, 0, 0);
                            ivPoi.setImageDrawable(resource);
                            selMarker = aMap.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .zIndex(111)
                                    .icon(BitmapDescriptorFactory.fromView(view)));
                            selMarker.setToTop();
                        }
                    });
        }
        // The altitude lookup uses the rounded WGS-84 position, while the road lookup uses the
        // tapped map coordinates.
        getPoiAltitude(lat, lng);
        getRoadName(latLng.latitude, latLng.longitude);
    }

    /**
     * Pushes a POI undo entry (opType 1) with the list position that removeMarkPoint later uses to
     * find it.
     */
    private void addHistoryMarkPoint(int pos) {
        HistoryOpInfo historyOpInfo = new HistoryOpInfo();
        historyOpInfo.setOpType(1);
        historyOpInfo.setMarkPos(pos);
        historyOpInfoList.add(historyOpInfo);
    }

    /**
     * Places a route marker. The first one becomes the start, and every later one becomes the new
     * end "B". The previous end is renumbered, and planning then starts for the segment between
     * the last two markers. A null position does nothing.
     */
    private void addMark(LatLng latLng) {
        if (latLng != null) {
            // The logo drops to the bottom edge once a point exists; initMap had raised it by 52
            // dp.
            aMap.getUiSettings().setLogoBottomMargin(0);
            Marker marker;
            // For the first marker only the start panel (llBottom3) is shown, sliding from its
            // current offset to 0, and other components are told through SetFirstPointEvent.
            if (markerList.size() == 0) {
                curStep = 2;
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_first_point, mapView, false);
                marker = aMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .zIndex(99)
                        .icon(BitmapDescriptorFactory.fromView(view)));
                ivRideModeSwitch.setVisibility(View.VISIBLE);
                viewTriangle.setVisibility(View.VISIBLE);
                ivRouteBack.setVisibility(View.VISIBLE);
                ivAddPoi.setVisibility(View.VISIBLE);
                // 设置起始点点开始标签，只展示起点
                llBottom4.setVisibility(View.GONE);
                llBottom2.setVisibility(View.GONE);
                llBottom5.setVisibility(View.INVISIBLE);
                llBottom3.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(llBottom3, "translationY", llBottom3.getTranslationY(), 0).start();
                EventBus.getDefault().post(new SetFirstPointEvent());
            } else {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
                TextView tvName = view.findViewById(R.id.tv_name);
                llBottom3.setVisibility(View.GONE);
                // From the second marker on, the summary panel llBottom5 becomes visible and the
                // step returns to 0.
                curStep = 0;
                llBottom4.setVisibility(View.GONE);
                llBottom5.setVisibility(View.VISIBLE);
                ivRouteBack.setVisibility(View.VISIBLE);
                ivRideModeSwitch.setVisibility(View.VISIBLE);
                viewTriangle.setVisibility(View.VISIBLE);
                ivRideModeSwitch.setBackgroundResource(R.drawable.shape_main_48);
                if (curRideMode == 2) {
                    ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
                } else {
                    ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
                }
                viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);
                ivAddPoi.setVisibility(View.VISIBLE);
                // 终点名称为B
                tvName.setText("B");
                marker = aMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .zIndex(99)
                        .icon(BitmapDescriptorFactory.fromView(view)));
            }
            markerList.add(marker);
            marker.setToTop();
            // Each marker pushes a route undo entry, even the start, so undo can take it away
            // again.
            addHistoryWpt();
            // The old end marker is renumbered with its index. Example: with A, B and a new tap
            // the list size is 3, so index 1 is relabelled "1"; the next tap relabels index 2 as
            // "2".
            if (markerList.size() > 2) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
                TextView tvName = view.findViewById(R.id.tv_name);
                tvName.setText(String.valueOf(markerList.size() - 2));
                markerList.get(markerList.size() - 2).setIcon(BitmapDescriptorFactory.fromView(view));
            }
            // Only the newest pair is planned, so each tap adds one segment and earlier segments
            // stay untouched.
            if (markerList.size() >= 2) {
                mStartPoint = AMapUtil.convertToLatLonPoint(markerList.get(markerList.size() - 2).getPosition());
                mEndPoint = AMapUtil.convertToLatLonPoint(markerList.get(markerList.size() - 1).getPosition());
                searchRouteResult();
            }

        }
    }

    private void addHistoryWpt() {
        HistoryOpInfo historyOpInfo = new HistoryOpInfo();
        historyOpInfo.setOpType(0);
        historyOpInfoList.add(historyOpInfo);
    }

    /**
     * 通过路线搜索开始路线规划
     */
    private void searchRouteResult() {
        // The loading dialog stays up until the elevation reply for this segment, or a route
        // failure, hides it.
        showNoCancelLoadingDialog();

        // Marker coordinates are rounded to 6 decimals before being sent to the planner.
        double startLon = BigDecimal.valueOf(mStartPoint.getLongitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double startLat = BigDecimal.valueOf(mStartPoint.getLatitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();

        // 以上一段路线的终点作为起点
        if (polylineList.size() > 0) {
            // Planned paths follow roads, so the previous segment can end away from its marker.
            // Starting from that segment's last point, which is not rounded, keeps consecutive
            // polylines joined.
            List<LatLng> latLngList = polylineList.get(polylineList.size() - 1).getPoints();
            if (latLngList.size() > 0) {
                startLat = latLngList.get(latLngList.size() - 1).latitude;
                startLon = latLngList.get(latLngList.size() - 1).longitude;
            }
        }
        double endLon = BigDecimal.valueOf(mEndPoint.getLongitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double endLat = BigDecimal.valueOf(mEndPoint.getLatitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();


        // Mode 2 plans a riding route. Any other mode plans a driving route with no waypoints and
        // strategy 0. The result arrives asynchronously through aMapNaviListener.
        if (curRideMode == 2) {
            NaviLatLng sNaviLatLng = new NaviLatLng(startLat, startLon);
            NaviLatLng eNaviLatLng = new NaviLatLng(endLat, endLon);
            mAMapNavi.calculateRideRoute(sNaviLatLng, eNaviLatLng);
        } else {
            List<NaviLatLng> startList = new ArrayList<>();
            startList.add(new NaviLatLng(startLat, startLon));
            List<NaviLatLng> endList = new ArrayList<>();
            endList.add(new NaviLatLng(endLat, endLon));
            mAMapNavi.calculateDriveRoute(startList, endList, null, 0);
        }
    }

    /**
     * Shared navigation instance obtained in onCreate; its listener is removed in onDestroy.
     */
    private AMapNavi mAMapNavi;
    /**
     * Of all the callbacks, only the route-calculation success and failure variants that take an
     * int array or an int do work; the AMapCalcRouteResult variants only log, and the rest are
     * empty.
     */
    private final AMapNaviListener aMapNaviListener = new AMapNaviListener() {

        @Override
        public void onInitNaviFailure() {
        }

        @Override
        public void onInitNaviSuccess() {
        }

        @Override
        public void onStartNavi(int type) {
        }

        @Override
        public void onTrafficStatusUpdate() {
        }

        @Override
        public void onLocationChange(AMapNaviLocation location) {
        }

        @Override
        public void onGetNavigationText(int type, String text) {
        }

        @Override
        public void onGetNavigationText(String text) {
        }

        @Override
        public void onEndEmulatorNavi() {
        }

        @Override
        public void onArriveDestination() {
        }

        // A failed plan removes the marker that triggered it, so markers and segments stay in
        // step. The undo entry that addMark pushed is not removed here.
        @Override
        public void onCalculateRouteFailure(int errorInfo) {
            Log.e(TAG, "onCalculateRouteFailure");
            revokePoint();
            showToast(getResString(R.string.route_search_error));
            hideLoadingDialog();
        }

        @Override
        public void onReCalculateRouteForYaw() {
        }

        @Override
        public void onReCalculateRouteForTrafficJam() {
        }

        @Override
        public void onArrivedWayPoint(int wayID) {
        }

        @Override
        public void onGpsOpenStatus(boolean enabled) {
        }

        @Override
        public void onNaviInfoUpdate(NaviInfo naviInfo) {
        }

        @Override
        public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
        }

        @Override
        public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {
        }

        @Override
        public void onServiceAreaUpdate(AMapServiceAreaInfo[] amapServiceAreaInfos) {
        }

        @Override
        public void showCross(AMapNaviCross aMapNaviCross) {
        }

        @Override
        public void hideCross() {
        }

        @Override
        public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
        }

        @Override
        public void showLaneInfo(AMapLaneInfo laneInfo) {
        }

        @Override
        public void hideLaneInfo() {
        }

        // Flattens the planned path into GCJ-02 points with a road name for each point. A missing
        // path is handled like a failure, and an empty path removes the marker without a message.
        @Override
        public void onCalculateRouteSuccess(int[] ints) {
            Log.e(TAG, "onCalculateRouteSuccess");
            AMapNaviPath path = mAMapNavi.getNaviPath();
            if (path == null) {
                revokePoint();
                showToast(getResString(R.string.route_search_error));
                hideLoadingDialog();
                return;
            }
            List<LatLng> latLngList = new ArrayList<>();
            List<String> roadList = new ArrayList<>();
            // Each coordinate of a link gets that link's road name, so roadList and latLngList
            // stay the same length.
            List<AMapNaviStep> steps = path.getSteps();
            if (steps != null) {
                for (AMapNaviStep step : steps) {
                    List<AMapNaviLink> links = step.getLinks();
                    for (AMapNaviLink link : links) {
                        String name = link.getRoadName();
                        Log.e(TAG, "getRoadName==" + name);
                        // A null name, or the planner's fixed placeholder for unnamed roads, is
                        // stored as an empty string.
                        if (name == null || "无名道路".equals(name)) {
                            name = "";
                        }
                        List<NaviLatLng> linkList = link.getCoords();
                        for (NaviLatLng info : linkList) {
                            roadList.add(name);
                            latLngList.add(new LatLng(info.getLatitude(), info.getLongitude()));
                        }
                    }
                }
            }
            if (latLngList.size() == 0) {
                hideLoadingDialog();
                revokePoint();
                return;
            }
            // Hands the segment over for conversion, simplification and elevation lookup. Nothing
            // is stored until that reply arrives.
            getAltitudeData(latLngList, roadList);
        }

        @Override
        public void notifyParallelRoad(int i) {
        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
        }

        @Override
        public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
        }

        @Override
        public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
        }

        @Override
        public void onPlayRing(int type) {
        }

        @Override
        public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
            Log.e(TAG, "onCalculateRouteSuccess aMapCalcRouteResult");
        }

        @Override
        public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
            Log.e(TAG, "onCalculateRouteFailure aMapCalcRouteResult");
        }

        @Override
        public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {
        }

        @Override
        public void onGpsSignalWeak(boolean b) {
        }

        @Override
        public void showModeCross(AMapModelCross aMapModelCross) {
        }

        @Override
        public void hideModeCross() {
        }
    };

    // 撤销路点
    private void revokePoint() {
        // Removes the newest route marker and restores the panels that match the new marker count:
        // none, one or more. With no markers at all it opens the give-up dialog instead. It
        // changes only markers and panels; the caller handles polylines and segment data.
        Log.e(TAG, "markerList.size() before==" + markerList.size());
        if (markerList.size() > 0) {
            // Removing the only marker leaves point-of-interest mode, shows the initial hint and
            // sets step 1.
            if (markerList.size() == 1) {
                markerList.get(0).remove();
                markerList.remove(0);
                llBottom5.setVisibility(View.INVISIBLE);
                llBottom4.setVisibility(View.GONE);
                llBottom3.setVisibility(View.GONE);
                llBottom2.setVisibility(View.VISIBLE);
                ivRideModeSwitch.setBackgroundResource(R.drawable.shape_main_48);
                if (curRideMode == 2) {
                    ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
                } else {
                    ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
                }
                viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);
                ivRideModeSwitch.setVisibility(View.VISIBLE);
                viewTriangle.setVisibility(View.VISIBLE);
                ivAddPoi.setVisibility(View.VISIBLE);
                ivRouteBack.setVisibility(View.VISIBLE);
                isSelPoi = false;
                ivAddPoi.setImageResource(R.drawable.ic_add_poi);
                ivAddPoi.setBackgroundResource(R.drawable.bg_btn_route);
                tvCreateTip.setText(R.string.create_route_tip_1);
                curStep = 1;
                if (!hasShowB2) {
                    ObjectAnimator.ofFloat(llBottom2, "translationY", llBottom2.getHeight(), 0).start();
                    hasShowB2 = true;
                }
            } else {
                // Going from two markers to one hides the chart, shows llBottom4 and sets step 3.
                if (markerList.size() == 2) {
                    llBottom4.setVisibility(View.VISIBLE);
                    llBottom5.setVisibility(View.INVISIBLE);
                    lineChart.clear();
                    ivRideModeSwitch.setVisibility(View.VISIBLE);
                    viewTriangle.setVisibility(View.VISIBLE);
                    ivAddPoi.setVisibility(View.VISIBLE);
                    ivRouteBack.setVisibility(View.VISIBLE);
                    ivRideModeSwitch.setBackgroundResource(R.drawable.shape_main_48);
                    if (curRideMode == 2) {
                        ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
                    } else {
                        ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
                    }
                    viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);
                    curStep = 3;
                } else {
                    // With more than two markers, the summary panel stays visible after the
                    // removal.
                    llBottom2.setVisibility(View.GONE);
                    llBottom3.setVisibility(View.GONE);
                    llBottom4.setVisibility(View.GONE);
                    llBottom5.setVisibility(View.VISIBLE);
                    ivRideModeSwitch.setVisibility(View.VISIBLE);
                    viewTriangle.setVisibility(View.VISIBLE);
                    ivAddPoi.setVisibility(View.VISIBLE);
                }
                if (markerList.size() > 0) {
                    markerList.get(markerList.size() - 1).remove();
                    markerList.remove(markerList.size() - 1);
                }
                // 新的最后一个点显示为终点B
                if (markerList.size() >= 2) {
                    // The new last marker takes the "B" label. Its old number label no longer
                    // applies.
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
                    TextView tvName = view.findViewById(R.id.tv_name);
                    tvName.setText("B");
                    markerList.get(markerList.size() - 1).setIcon(BitmapDescriptorFactory.fromView(view));
                }
            }
        } else {
            showGiveUpDialog();
        }
    }

    /**
     * Stores a planned segment. GCJ-02 path points are converted to WGS-84, rounded to 6 decimals
     * and simplified. Their elevations are then requested, and on any outcome the segment is
     * appended to all three segment lists and drawn in GCJ-02. updateChart then recomputes the
     * totals.
     */
    private void getAltitudeData(List<LatLng> latLngList, List<String> roadList) {
        List<PointInfo> pointInfoList = new ArrayList<>();
        for (int i = 0; i < latLngList.size(); i++) {
            double[] doubles = GPSUtil.gcj02_To_Gps84(latLngList.get(i).latitude, latLngList.get(i).longitude);
            double lat = BigDecimal.valueOf(doubles[0]).setScale(6, RoundingMode.HALF_UP).doubleValue();
            double lng = BigDecimal.valueOf(doubles[1]).setScale(6, RoundingMode.HALF_UP).doubleValue();
            PointInfo pointInfo = new PointInfo();
            pointInfo.setLat(lat);
            pointInfo.setLng(lng);
            // When the planner returns fewer names than points, the extra points get an empty road
            // name.
            if (i < roadList.size()) {
                pointInfo.setRoadName(roadList.get(i));
            } else {
                pointInfo.setRoadName("");
            }
            pointInfoList.add(pointInfo);
        }
        // Only the simplified points go on. The request string, the WGS-84 list, the drawing list,
        // the placeholder elevations and the road names below all come from the same loop, so they
        // share one length.
        List<PointInfo> gpsPointList = DouglasPeuckerUtil.dealData(pointInfoList);
        StringBuilder latLonSb = new StringBuilder();
        List<LatLng> gps84List = new ArrayList<>();
        List<ElevationResponse> emptyElevationResponseList = new ArrayList<>();
        List<LatLng> trkLatLng = new ArrayList<>();
        List<String> compassRoadNameList = new ArrayList<>();
        for (PointInfo pointInfo : gpsPointList) {
            double[] doubles = GPSUtil.gps84_To_Gcj02(pointInfo.getLat(), pointInfo.getLng());
            trkLatLng.add(new LatLng(doubles[0], doubles[1]));
            latLonSb.append(pointInfo.getLat());
            latLonSb.append(",");
            latLonSb.append(pointInfo.getLng());
            latLonSb.append("|");
            gps84List.add(new LatLng(pointInfo.getLat(), pointInfo.getLng()));
            emptyElevationResponseList.add(new ElevationResponse());
            compassRoadNameList.add(pointInfo.getRoadName());
        }
        // Drops the trailing "|" left by the loop.
        String locationsStr = latLonSb.substring(0, latLonSb.length() - 1);
        LocationsRequest locationsRequest = new LocationsRequest();
        locationsRequest.setLocations(locationsStr);
        RetrofitUtils.getApiUrl()
                .getElevation(locationsRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String result) {
                        hideLoadingDialog();
                        try {
                            List<ElevationResponse> elevationResponseList = GsonUtils.json2Bean(result, new TypeToken<List<ElevationResponse>>() {
                            }.getType());
                            // Stored together so allGpsList, allElevationResponseList and
                            // allRoadList gain one entry each, at the same index as the polyline
                            // drawn next.
                            allElevationResponseList.add(elevationResponseList);
                            allGpsList.add(gps84List);
                            allRoadList.add(compassRoadNameList);
                            addPolylinesWithTexture(trkLatLng);
                            updateChart();
                        } catch (Exception e) {
                            // On a parse error or a network failure the placeholder elevations are
                            // stored instead, so the segment is still kept and drawn.
                            e.printStackTrace();
                            allElevationResponseList.add(emptyElevationResponseList);
                            allGpsList.add(gps84List);
                            allRoadList.add(compassRoadNameList);
                            addPolylinesWithTexture(trkLatLng);
                            updateChart();
                        }
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        hideLoadingDialog();
                        allElevationResponseList.add(emptyElevationResponseList);
                        allGpsList.add(gps84List);
                        allRoadList.add(compassRoadNameList);
                        addPolylinesWithTexture(trkLatLng);
                        updateChart();
                    }
                });
    }

    // 撤销路线
    private void revokeRoute() {
        // Undoes the newest history entry. A POI entry removes the last point of interest. A route
        // entry removes the newest marker, polyline and segment data, and the totals are then
        // recomputed. With an empty history it opens the give-up dialog.
        Log.e(TAG, "historyOpInfoList.size()==" + historyOpInfoList.size());
        if (historyOpInfoList.size() > 0) {
            if (historyOpInfoList.get(historyOpInfoList.size() - 1).getOpType() == 1) {
                // 删除兴趣点操作
                if (markPointInfoList.size() == 0) {
                    // With no points of interest left, undoing a POI entry only leaves
                    // point-of-interest mode and restores the route-mode icons and hint.
                    isSelPoi = false;
                    ivAddPoi.setImageResource(R.drawable.ic_add_poi);
                    ivAddPoi.setBackgroundResource(R.drawable.shape_white_50);
                    ivRideModeSwitch.setBackgroundResource(R.drawable.shape_main_48);
                    if (curRideMode == 2) {
                        ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
                    } else {
                        ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
                    }
                    viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);
                    tvCreateTip.setText(R.string.create_route_tip_1);
                } else {
                    // The newest point of interest is removed from both parallel lists by
                    // position, not by the markPos stored in the entry.
                    markPointInfoList.remove(markPointInfoList.size() - 1);
                    markPointAdapter.notifyDataSetChanged();
                    markPointList.get(markPointList.size() - 1).remove();
                    markPointList.remove(markPointList.size() - 1);
                }
            } else {
                // 删除路线操作
                revokePoint();
                // Each list is guarded separately, because undoing the start marker has no segment
                // to remove.
                if (polylineList.size() > 0) {
                    polylineList.get(polylineList.size() - 1).remove();
                    polylineList.remove(polylineList.size() - 1);
                }
                if (allElevationResponseList.size() > 0) {
                    allElevationResponseList.remove(allElevationResponseList.size() - 1);
                }
                if (allRoadList.size() > 0) {
                    allRoadList.remove(allRoadList.size() - 1);
                }
                if (allGpsList.size() > 0) {
                    allGpsList.remove(allGpsList.size() - 1);
                }
                Log.e(TAG, "markerList.size()==" + markerList.size());
                // Totals and chart are recomputed from the remaining segments.
                updateChart();
                if (markPointInfoList.size() == 0) {
                    isSelPoi = false;
                    ivAddPoi.setImageResource(R.drawable.ic_add_poi);
                    ivAddPoi.setBackgroundResource(R.drawable.shape_white_50);
                    ivRideModeSwitch.setBackgroundResource(R.drawable.shape_main_48);
                    if (curRideMode == 2) {
                        ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
                    } else {
                        ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
                    }
                    viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);
                    tvCreateTip.setText(R.string.create_route_tip_1);
                }
            }
            // The history entry is popped after its action has been undone, whichever kind it was.
            if (historyOpInfoList.size() > 0) {
                historyOpInfoList.remove(historyOpInfoList.size() - 1);
            }
        } else {
            showGiveUpDialog();
        }
    }

    /**
     * Looks up the elevation of one point and writes it into the add dialog, if that dialog is
     * still showing when the reply arrives. Failures are ignored, leaving the altitude field as it
     * was.
     */
    private void getPoiAltitude(double lat, double lng) {
        StringBuilder latLonSb = new StringBuilder();
        latLonSb.append(lat);
        latLonSb.append(",");
        latLonSb.append(lng);
        latLonSb.append("|");
        // For a single point the trailing "|" is dropped again, leaving "lat,lng".
        String locationsStr = latLonSb.substring(0, latLonSb.length() - 1);
        LocationsRequest locationsRequest = new LocationsRequest();
        locationsRequest.setLocations(locationsStr);

        RetrofitUtils.getApiUrl().getElevation(locationsRequest).compose(observableToMain()).subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    List<ElevationResponse> elevationResponseList = GsonUtils.json2Bean(result, new TypeToken<List<ElevationResponse>>() {
                    }.getType());
                    if (elevationResponseList != null && elevationResponseList.size() > 0) {
                        if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                            addMarkPoiDialog.setAltitudeInfo(elevationResponseList.get(0).getElevation());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, int msg) {
            }
        });
    }

    /**
     * Reverse-geocodes the tapped point with the web service and writes the name of the first
     * nearby place into the add dialog as its road info. Errors and empty results leave the field
     * unchanged.
     */
    private void getRoadName(double lat, double lng) {
        // The service expects longitude first, so the string is "lng,lat".
        String location = lng + "," + lat;
        RetrofitUtils.getApiUrl()
                .getAMapGeoCoding(Constant.a_map_web_key, location, "all")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        try {
                            JSONObject jsonObject = new JSONObject(value.string());
                            JSONObject regeocode = jsonObject.getJSONObject("regeocode");
                            JSONObject addressComponent = regeocode.getJSONObject("addressComponent");
                            String city = addressComponent.getString("city");
                            String district = addressComponent.getString("district");
                            JSONArray roadsArray = regeocode.getJSONArray("roads");
                            if (roadsArray.length() > 0) {
                                JSONObject jsonObject2 = roadsArray.getJSONObject(0);
                                String road = jsonObject2.getString("name");
                            }
                            // Only the first entry of the pois array is used; the city, district
                            // and road read above do not reach the dialog.
                            JSONArray poisArray = regeocode.getJSONArray("pois");
                            if (poisArray.length() > 0) {
                                JSONObject jsonObject2 = poisArray.getJSONObject(0);
                                String name = jsonObject2.getString("name");
                                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                                    addMarkPoiDialog.setRoadInfo(name);
                                }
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

    /**
     * Mode picker opened from the ride-mode button; kept in a field so onDestroy can close it.
     */
    private SelectRideModeDialog selectRideModeDialog;

    private void showSelectRideModeDialog() {
        selectRideModeDialog = new SelectRideModeDialog(this, curRideMode);
        selectRideModeDialog.setOnClickListener(new SelectRideModeDialog.OnClickListener() {
            @Override
            public void onSelMode(int mode) {
                // The new mode applies only to segments planned from now on; segments already
                // drawn are not recalculated.
                curRideMode = mode;
                ivRideModeSwitch.setBackgroundResource(R.drawable.shape_main_48);
                if (curRideMode == 2) {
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
     * Reverse-geocodes the first route marker to get the city offered as the route's address.
     * Callers must ensure markerList is not empty.
     */
    private void getCurCity() {
        String location = markerList.get(0).getPosition().longitude + ","
                + markerList.get(0).getPosition().latitude;

        RetrofitUtils.getApiUrl()
                .getAMapGeoCoding(Constant.a_map_web_key, location, "all")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ResponseBody value) {
                        try {
                            JSONObject jsonObject = new JSONObject(value.string());
                            JSONObject regeocode = jsonObject.getJSONObject("regeocode");
                            JSONObject addressComponent = regeocode.getJSONObject("addressComponent");
                            curCity = addressComponent.getString("city");
                            // A literal "[]" in the city field is treated as no city.
                            if ("[]".equals(curCity)) {
                                curCity = "";
                            }
                            // If the save dialog already exists, it is updated in place, so a
                            // reply that arrives after the dialog opened still fills the address.
                            if (saveRouteDialog != null) {
                                saveRouteDialog.setAddress(curCity);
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
     * Receives a place chosen in search. It stores the query and position in the search cache for
     * map type 0 and the current user, then centres the camera there. No marker is added.
     */
    private final ActivityResultLauncher<Intent> launcherPoiSearch = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Log.e("PoiSearchActivity", "getResultCode==" + result.getResultCode());
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                String content = result.getData().getStringExtra("content");
                double lat = result.getData().getDoubleExtra("lat", 0.0d);
                double lng = result.getData().getDoubleExtra("lng", 0.0d);
                Log.e("PoiSearchActivity", "lat==" + lat);
                Log.e("PoiSearchActivity", "lng==" + lng);
                SearchCacheEntity searchCacheEntity = new SearchCacheEntity();
                searchCacheEntity.setMapType(0);
                searchCacheEntity.setUserId(getUserId_2());
                searchCacheEntity.setContent(content);
                searchCacheEntity.setLat(lat);
                searchCacheEntity.setLon(lng);
                DbUtils.saveSearchCache(searchCacheEntity);
                LatLng latLng = new LatLng(lat, lng);
                aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

            }
        }
    });

    /**
     * The system back action also asks before leaving, so a half-built route is not lost silently.
     */
    @Override
    public void onBackPressed() {
        showGiveUpDialog();
    }

    /**
     * Unregisters from EventBus, drops any pending marker-removal runnable, closes every dialog
     * this screen may have opened, detaches the navigation listener and destroys the map view
     * last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        handler.removeCallbacksAndMessages(null);

        // The save and POI dialogs' own sub-dialogs are closed before their parents.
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
        closeDialogSafety(saveRouteDialog);
        closeDialogSafety(addMarkPoiDialog);
        closeDialogSafety(editMarkPoiDialog);
        closeDialogSafety(selModeDialog);
        closeDialogSafety(selectRideModeDialog);
        // The navigation instance is shared, so the listener must be removed here, or route
        // callbacks could still reach this finished activity.
        if (mAMapNavi != null) {
            mAMapNavi.removeAMapNaviListener(aMapNaviListener);
        }

        // Exceptions thrown by the map view while it is destroyed are logged and not rethrown.
        try {
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
