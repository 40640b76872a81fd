/*
 * Lets the user plan a cycling or driving route on a Mapbox map, add typed mark points to it and
 * save it to the server. Map taps or search results add waypoints to markerList, and each new pair
 * of consecutive waypoints triggers a directions request. The returned geometry is simplified,
 * given elevations, drawn as a polyline and appended to three parallel per-segment lists, from
 * which updateChart recomputes distance, ascent, slope and the elevation profile.
 * historyOpInfoList is one undo stack for waypoints and mark points. Saving writes a track file,
 * uploads it to Alibaba OSS with temporary credentials, then posts the route with its statistics
 * and mark points.
 */
package com.belrerio.mema;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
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
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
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
import com.belrerio.mema.bean.PointInfo;
import com.belrerio.mema.bean.RouteInfo;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.LineChartMarkerView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.customview.MyLineChart;
import com.belrerio.mema.customview.SlideRecyclerView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.PointTypeEntity;
import com.belrerio.mema.db.entity.SearchCacheEntity;
import com.belrerio.mema.dialog.AskDialog;
import com.belrerio.mema.dialog.DeviceNotConnectDialog;
import com.belrerio.mema.dialog.EditMarkPoiDialog;
import com.belrerio.mema.dialog.RouteMapTypeSelectDialog;
import com.belrerio.mema.dialog.SaveRouteDialog;
import com.belrerio.mema.dialog.SelectAddRouteDialog;
import com.belrerio.mema.dialog.SelectRideModeDialog;
import com.belrerio.mema.dialog.SetPointDialog;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.dialog.TipDialog;
import com.belrerio.mema.eventbus.ChangeMapFaceEvent;
import com.belrerio.mema.eventbus.ChangeMapStyleEvent;
import com.belrerio.mema.eventbus.ChangeUnitEvent;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.guide.OnLeftTopPosCallback;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.MarkPoint;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.request.AddRouteRequest;
import com.belrerio.mema.network.bean.request.LocationsRequest;
import com.belrerio.mema.network.bean.response.ElevationResponse;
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

import pub.devrel.easypermissions.EasyPermissions;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.shape.OvalLightShape;

/**
 * Every view registered in onCreate with setOnClickListener(this) ends up in the single onClick
 * method below, which dispatches on the view id.
 */
public class CreateRouteEnActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "RouteMapbox";

    /**
     * Created once in loadMap and shared by every point on the map: the location marker, route
     * waypoints, mark points, the chart-follow point and the preview markers. createPoint,
     * removePoint and updatePoint all do nothing while it is still null.
     */
    private MapView mapView;
    private PointAnnotationManager pointAnnotationManager;
    /**
     * Holds one polyline per successfully searched segment; entries in polylineList are created
     * and deleted only through this manager.
     */
    private PolylineAnnotationManager polylineAnnotationManager;
    /**
     * Stays true until the first style load finishes. It gates the one-time location marker and
     * pitch animation in the style callback, and makes the pitch listener ignore changes until
     * then.
     */
    private boolean isFirst = true;
    private CommonTitleView ctvTitle;
    private RelativeLayout rlAltitude;
    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private ImageView ivAltitude;
    private ImageView ivMapSelect;
    private TextView tv3d;
    private ImageView ivLocation;
    private RelativeLayout ivAddRoute;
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
    private MyLineChart lineChart;
    private MediumBoldTextView tvDistance;
    private TextView tvDistanceUnit;
    private MediumBoldTextView tvAscent;
    private TextView tvAscentUnit;
    private MediumBoldTextView tvDescent;
    private TextView tvDescentUnit;
    private View viewLineMark;
    private View viewAnnotation;

    private LinearLayout llBottom6;
    private CameraAnimationsPlugin cameraAnimationsPlugin;
    private MapboxMap mapboxMap;
    private GesturesPlugin gesturesPlugin;
    private ImageView ivLookOut;
    private TextView mTvMsg;
    private TextView tvUnit;
    private SelectAddRouteDialog selectAddRouteDialog;
    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;

    /**
     * Starts from the persisted map face and is then changed by switch3d, changeMapFaceEvent and
     * the pitch listener, which treats any non-zero pitch as 3D.
     */
    private boolean isShow3d;

    /**
     * Route waypoints in route order: index 0 is the start and the last entry is the current end.
     * addMark appends, revokePoint removes from the end, and the A/B setup methods rebuild the
     * list from scratch.
     */
    private List<PointAnnotation> markerList;
    private SelectRideModeDialog selectRideModeDialog;

    /**
     * 路线规划步骤
     * 0 未开始
     * 1 开始规划
     * 2 已添加起点
     * 3 已设置A点
     * 4 已设置A点和B点
     */
    private int curStep;

    /**
     * 2 骑行
     * 1 驾车
     */
    private int curRideMode = 2;

    /**
     * 标记点列表
     */
    private List<PointAnnotation> markPointList;

    /**
     * 线列表
     */
    private List<PolylineAnnotation> polylineList;


    /**
     * 当前pitch角度
     */
    private double curPitch;

    /**
     * Recreated on every back press or undo past the first waypoint, so the field always refers to
     * the most recent give-up dialog.
     */
    private TipDialog giveUpDialog;
    /**
     * Read again by addRoute after upload, which takes the route name, visibility, riding type,
     * bike recommendation and address from it, so it must outlive the save flow.
     */
    private SaveRouteDialog saveRouteDialog;

    /**
     * Created on the first chart selection and used to inflate the map info window off the main
     * thread.
     */
    private AsyncLayoutInflater asyncLayoutInflater;

    /**
     * Marker at the user's current location, created on the first style load or on the first
     * location event and then only moved. Its coordinates are mirrored into routeViewModel, and
     * startPlan and both setCreateBPointView variants refuse to continue while it is null.
     */
    private PointAnnotation curPoint;

    /**
     * Preview marker dropped by a tap made before planning starts. Its dismiss listener removes
     * it, and setA and showSelModeDialog push it into markerList so the A/B setup can read its
     * coordinates before replacing it with a labelled marker.
     */
    private PointAnnotation setPointMark;
    /**
     * Dialog for a new mark point. Asynchronous altitude, road-name and type results only write
     * into it while isShowing() is true, so late responses for a closed dialog are dropped.
     */
    private EditMarkPoiDialog addMarkPoiDialog;
    /**
     * Place name from reverse geocoding of the first waypoint, shown as the address in the save
     * dialog; it stays null until getCurCity gets a response.
     */
    private String curCity;
    /**
     * Last style URI passed to loadMap, so picking the style that is already shown does not reload
     * the map.
     */
    private String curStyle;

    /**
     * Public URL of the uploaded track file, written on the IO thread in uploadALiOSS and sent by
     * addRoute as the plan URL.
     */
    private String aliossUrl;
    private MarkPointAdapter markPointAdapter;
    /**
     * Mark point data, index-aligned with markPointList annotations and with the adapter rows.
     * removeMarkPoint and revokeRoute delete the same index from both lists so the alignment
     * holds.
     */
    private List<MarkPointInfo> markPointInfoList;

    /**
     * 是否开始规划路线
     */
    private boolean isStartPlan;

    /**
     * Elevation profile and slope segments built by updateChart. showLineChart and addSlopeLine
     * read it, the altitude analysis screen receives it through routeViewModel, and reSetState
     * sets it back to null.
     */
    private DisEleListEleAnalysisVo altitudeChartData;

    /**
     * Undo stack. Waypoint additions push opType 0 and saved mark points push opType 1 with their
     * list position; revokeRoute pops the top entry.
     */
    private List<HistoryOpInfo> historyOpInfoList;
    /**
     * Temporary marker that previews a mark point's icon and position while the add or edit dialog
     * is open.
     */
    private PointAnnotation selMarker;
    /**
     * Only ever incremented when a mark point is saved, and reset to 0 by reSetState. It supplies
     * both the id stored in the annotation's data and the number in the default mark name, so ids
     * stay distinct even after deletions.
     */
    private int markIndex;
    /**
     * When true, map taps and search results open the mark point dialog instead of adding route
     * waypoints.
     */
    private boolean isSelPoi;
    /**
     * Whether the mark point list is expanded; the view_point_switch branch of onClick toggles it
     * by changing llBottom5's top margin.
     */
    private boolean isShowPoint;

    /**
     * 0 selects the outdoors style, 1 satellite and any other value satellite with streets.
     * onCreate, showMapTypeDialog and changeMapStyleEvent all use this mapping.
     */
    private int curMapStyle;
    private EditMarkPoiDialog editMarkPoiDialog;
    private ViewAnnotationManager viewAnnotationManager;
    /**
     * Track file written by createXML on the IO thread, uploaded by uploadALiOSS and renamed after
     * the server accepts the route.
     */
    private File xmlFile;

    private SetPointDialog setPointDialog;
    private SlideRecyclerView rvPoint;
    private SingleDialog selModeDialog;
    private String routeDesc;
    /**
     * Reverse-geocoded names of the start and end waypoints. The save dialog joins them as
     * "start-end" only when both are non-empty.
     */
    private String startPointName,endPointName;

    /**
     * The order matters: views must be looked up before the map is loaded and listeners are
     * attached, and the lists must exist before any tap, search result or chart callback can touch
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_route_en);
        initView();

        routeViewModel.mapType = 1;
        curMapStyle = UserInfoHelper.getInstance().getRouteMapBoxStyle();
        isShow3d = UserInfoHelper.getInstance().getRouteMapFace() == 1;
        Log.e(TAG, "isShow3d==" + isShow3d);
        if (isShow3d) {
            tv3d.setText(getResString(R.string.map_3d));
        } else {
            tv3d.setText(getResString(R.string.map_2d));
        }
        // Chooses the initial style from the persisted preference with the same three-way mapping
        // documented on curMapStyle.
        if (curMapStyle == 0) {
            loadMap("mapbox://styles/mapbox/outdoors-v11");
        } else if (curMapStyle == 1) {
            loadMap("mapbox://styles/mapbox/satellite-v9");
        } else {
            loadMap("mapbox://styles/mapbox/satellite-streets-v11");
        }

        updateAltitude();

        historyOpInfoList = new ArrayList<>();
        markPointInfoList = new ArrayList<>();
        markPointList = new ArrayList<>();
        markerList = new ArrayList<>();
        polylineList = new ArrayList<>();

        allGpsList = new ArrayList<>();
        allElevationResponseList = new ArrayList<>();
        allRoadList = new ArrayList<>();
        // The right-hand finish button starts hidden and only becomes visible in updateMapLine,
        // once at least one segment has been drawn; isFastClick drops repeated taps so the save
        // dialog opens once.
        ctvTitle.changeTitle(getResString(R.string.add_route_1));
        ctvTitle.setRightGone();
        ctvTitle.setRightText(getResString(R.string.finish));
        ctvTitle.setRightClick(v -> {
            if (isFastClick()) return;
            showSaveRouteDialog();
        });
        ctvTitle.setBackClickListener(v -> showGiveUpDialog());
        String unitText = "(" + UnitConversionUtil.getAltitudeUnit() + ")";
        tvUnit.setText(unitText);

        // The adapter is given markPointInfoList itself, so the notifyDataSetChanged calls made
        // after editing that list are enough to refresh the rows.
        markPointAdapter = new MarkPointAdapter(R.layout.item_mark_point, markPointInfoList);
        markPointAdapter.addChildClickViewIds(R.id.view_delete);
        // The delete control in a row removes both the data and its map annotation at that
        // position.
        markPointAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.view_delete) {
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

        initLineChart();

        tv3d.setOnClickListener(this);
        ivMapSelect.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
        ivAddRoute.setOnClickListener(this);

        ivRideModeSwitch.setOnClickListener(this);
        ivRouteBack.setOnClickListener(this);
        llSetStart.setOnClickListener(this);
        llSetEnd.setOnClickListener(this);
        llBottom2.setOnClickListener(this);
        rlAltitude.setOnClickListener(this);
        ivAltitude.setOnClickListener(this);
        llBottom4.setOnClickListener(this);
        llBottom5.setOnClickListener(this);
        ivAddPoi.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        viewPointSwitch.setOnClickListener(this);
        ivLookOut.setOnClickListener(this);

        // The guide overlay is marked as shown before it is displayed, so it appears at most once
        // for each user id that needGuide reports.
        if (DbUtils.needGuide(Constant.comm_user_id, 1)) {
            DbUtils.saveGuide(Constant.comm_user_id, 1);

            showGuideView();
        }

        // Guarded so a second registration cannot throw; onDestroy unregisters under the same
        // check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Per-segment data in segment order: one entry is appended to each list by updateMapLine and
     * the last one is removed from each by revokeRoute. updateChart, createXML and addRoute
     * concatenate them into whole-route lists, relying on each segment's elevation list matching
     * its point list.
     */
    private List<List<ElevationResponse>> allElevationResponseList;
    private List<List<Point>> allGpsList;
    private List<List<String>> allRoadList;

    /**
     * Loads a map style and sets up, once only, the annotation managers and the click and gesture
     * listeners. Later calls only change the style, because every setup step is guarded by a null
     * check and listeners would otherwise be added twice. The camera plugin is fetched again on
     * every call.
     */
    private void loadMap(String style) {
        // Asking for the style that is already loaded does nothing.
        if (!TextUtils.isEmpty(curStyle) && curStyle.equals(style)) return;
        curStyle = style;
        if (!isFirst) {
            Log.e(TAG, "loadStyleUri");
            mapView.getMapboxMap().loadStyleUri("");
        }
        MapBoxUtils.setupMap(mapView);
        AnnotationPlugin mAnnotationApi = mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        // The polyline manager is configured to sit below the point layer, so markers are drawn on
        // top of route lines.
        if (mAnnotationApi != null && pointAnnotationManager == null) {
            pointAnnotationManager = (PointAnnotationManager) mAnnotationApi.createAnnotationManager(AnnotationType.PointAnnotation, new AnnotationConfig("", "point_layer", "point_source"));
            polylineAnnotationManager = (PolylineAnnotationManager) mAnnotationApi.createAnnotationManager(AnnotationType.PolylineAnnotation, new AnnotationConfig("point_layer", "line_layer", "line_source"));

            // An annotation whose data is a JSON object carrying an "id" is a mark point: its
            // position in markPointInfoList is looked up by id and the edit dialog opens. Any
            // other annotation, such as a waypoint or the location marker, is treated as a map tap
            // at its coordinate. For example, with mark ids [0, 1, 3] a tap on the annotation
            // tagged 3 opens position 2. Every branch returns true to report the click as handled.
            pointAnnotationManager.addClickListener(new OnPointAnnotationClickListener() {
                @Override
                public boolean onAnnotationClick(@NonNull PointAnnotation point) {
                    JsonElement data = point.getData();
                    if (data != null && data.isJsonObject()) {
                        JsonObject markerJo = data.getAsJsonObject();
                        if (markerJo != null) {
                            int id = markerJo.get("id").getAsInt();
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
                        } else {
                            onMapClick(point.getPoint());
                            return true;
                        }
                    } else {
                        onMapClick(point.getPoint());
                        return true;
                    }
                }
            });

            // Long presses on annotations are only logged; long presses on the bare map go through
            // the gestures plugin listener below.
            pointAnnotationManager.addLongClickListener(new OnPointAnnotationLongClickListener() {
                @Override
                public boolean onAnnotationLongClick(@NonNull PointAnnotation pointAnnotation) {
                    Log.e(TAG, "onAnnotationLongClick");
                    return true;
                }
            });
        }
        cameraAnimationsPlugin = mapView.getPlugin("MAPBOX_CAMERA_PLUGIN_ID");

        if (viewAnnotationManager == null) {
            viewAnnotationManager = mapView.getViewAnnotationManager();
        }

        // Both tap and long press on the map are routed to onMapClick, so either gesture adds a
        // waypoint or opens a dialog.
        if (gesturesPlugin == null) {
            gesturesPlugin = mapView.getPlugin("MAPBOX_GESTURES_PLUGIN_ID");
            if (gesturesPlugin != null) {
                gesturesPlugin.addOnMapClickListener(point -> {
                    onMapClick(point);
                    return true;
                });

                gesturesPlugin.addOnMapLongClickListener(new OnMapLongClickListener() {
                    @Override
                    public boolean onMapLongClick(@NonNull Point point) {
                        onMapClick(point);
                        return true;
                    }
                });
            }
        }
        mapboxMap = mapView.getMapboxMap();

        // The map's first child is painted solid while the style loads and turned transparent in
        // the style callback.
        mapView.getChildAt(0).setBackgroundColor(getResColor(android.R.color.holo_blue_dark));

        MapboxHelper mapboxHelper = new MapboxHelper();
        // The style is built by MapboxHelper from the URI. Once loaded, map labels are localized
        // to the device locale.
        mapboxMap.loadStyle(mapboxHelper.createStyle(style), style1 -> {
            Log.e(TAG, "onStyleLoaded");
            mapView.getChildAt(0).setBackgroundColor(getResColor(android.R.color.transparent));
            StyleInterfaceExtensionKt.localizeLabels(style1, Locale.getDefault());

            // First-load work only: places the location marker if the location helper already has
            // coordinates and no marker exists yet, centres the camera on it and then animates the
            // pitch. A change of +70 gives the 3D view, while −85 flattens any pitch of up to 85
            // degrees to 0. The pitch listener is registered last.
            if (isFirst) {
                isFirst = false;
                if (LocationHelper.getInstance().getLongitude1() != null
                        && LocationHelper.getInstance().getLatitude1() != null
                        && curPoint == null) {
                    Point point = Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude());
                    View v = LayoutInflater.from(getContext()).inflate(R.layout.a_map_mark, mapView, false);
                    curPoint = createPoint(point, v);
                    if (curPoint != null) {
                        routeViewModel.myLat = String.valueOf(curPoint.getPoint().latitude());
                        routeViewModel.myLon = String.valueOf(curPoint.getPoint().longitude());
                    }

                    moveCamera(point);
                }
                Log.e(TAG, "isShow3d==" + isShow3d);
                if (isShow3d) {
                    if (cameraAnimationsPlugin != null) {
                        Log.e(TAG, "pitchBy 70.0");
                        cameraAnimationsPlugin.pitchBy(70.0, new MapAnimationOptions.Builder()
                                .duration(2000L)
                                .build());
                    }
                } else {
                    if (cameraAnimationsPlugin != null) {
                        Log.e(TAG, "pitchBy -85");
                        cameraAnimationsPlugin.pitchBy(-85.0, new MapAnimationOptions.Builder()
                                .duration(2000L)
                                .build());
                    }
                }
                if (cameraAnimationsPlugin != null) {
                    cameraAnimationsPlugin.addCameraPitchChangeListener(myCameraChangeListener);
                }
            }
        });
    }

    /**
     * Handles a map tap according to the current mode. While planning, mark mode opens the mark
     * dialog and otherwise the tap becomes a waypoint. While llBottom3 is visible only an
     * unconfirmed start exists, so it is replaced instead of appended, which lets the user move
     * the start by tapping again. Before planning, a tap drops a preview marker and opens
     * SetPointDialog to choose start or end.
     */
    public void onMapClick(Point point) {
        if (isStartPlan) {
            if (isSelPoi) {
                showAddMarkPoiDialog(point);
                return;
            }
            // Waypoints stop being added once the list holds 100 entries.
            if (markerList.size() == 100) return;
            if (llBottom3.getVisibility() == View.VISIBLE) {
                //移除起始点
                if (markerList.size() > 0) {
                    removePoint(markerList.get(0));
                    markerList.clear();
                }
                addMark(point);
            } else {
                addMark(point);
            }
        } else {
            // Before planning, mark mode hides llBottom6 and brings back the add-route button
            // before opening the mark dialog.
            if (isSelPoi) {
                llBottom6.setVisibility(View.INVISIBLE);
                ivAddRoute.setVisibility(View.VISIBLE);
                showAddMarkPoiDialog(point);
                return;
            }
            View v = LayoutInflater.from(this).inflate(R.layout.view_first_point, mapView, false);
            setPointMark = createPoint(point, v);
            showSetPointDialog(point);
        }
    }

    /**
     * Sets up the elevation profile chart for horizontal dragging only: y scaling, pinch zoom and
     * double-tap zoom are off and only the left axis is drawn. Selecting a value mirrors that
     * point on the map, and the end of a chart gesture schedules that mirror to be hidden.
     */
    private void initLineChart() {
        lineChart.setVisibleXRangeMinimum(3);
        lineChart.setDrawGridBackground(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setEnabled(false);
        //去掉 右侧的 y 轴设置
        lineChart.getAxisRight().setEnabled(false);
        // 图表周围的绘图
        lineChart.setDrawBorders(false);
        lineChart.setScaleYEnabled(false);

        lineChart.setExtraRightOffset(20);
        lineChart.setExtraBottomOffset(10);
        //顶部 预留 的 高度
        lineChart.setExtraTopOffset(0);
        //左侧 预留 label 的 宽度
        lineChart.setExtraLeftOffset(10);
        lineChart.setMaxVisibleValueCount(2000);
        lineChart.setNoDataText("");

        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);


        lineChart.setDoubleTapToZoomEnabled(false);
        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(false);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(getResColor(R.color.color_76777D));
        leftAxis.setTextSize(10);
        // 不绘制轴线
        leftAxis.setDrawAxisLine(false);
        leftAxis.setXOffset(5);
        leftAxis.enableGridDashedLine(10, 10, 0);

        XAxis xAxis = lineChart.getXAxis();//获取x轴
        //是否启用x轴上的网格线（X）
        xAxis.setDrawGridLines(false);
        //x轴显示在底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //x轴最小间隔
        xAxis.setGranularity(1f);
        //x轴字体颜色
        xAxis.setTextColor(getResColor(R.color.color_76777D));
        xAxis.setTextSize(10);
        xAxis.setAvoidFirstLastClipping(true);

        // Each main-line entry carries its map Point as data (set in showLineChart). Slope overlay
        // entries carry no data and cannot be highlighted, so they never reach this branch.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Object data = e.getData();
                if (data instanceof Point) {
                    Point p = (Point) data;
                    // On the first selection a point annotation is created and a view annotation
                    // is attached to it. Inflation is asynchronous, so viewAnnotation and mTvMsg
                    // are only set inside the callback. Until that callback runs, later selections
                    // only move the point.
                    if (routePoint == null) {
                        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_show_distance, mapView, false);
                        routePoint = createPoint(p, v);

                        if (viewAnnotationManager != null) {
                            asyncLayoutInflater = new AsyncLayoutInflater(getContext());
                            viewAnnotationManager.addViewAnnotation(
                                    R.layout.view_map_infowindow,
                                    new ViewAnnotationOptions.Builder()
                                            .geometry(p)
                                            .anchor(ViewAnnotationAnchor.BOTTOM)
                                            .associatedFeatureId(routePoint.getFeatureIdentifier())
                                            .build(),
                                    asyncLayoutInflater,
                                    viewAnnotation -> {
                                        CreateRouteEnActivity.this.viewAnnotation = viewAnnotation;
                                        mTvMsg = viewAnnotation.findViewById(R.id.tv_msg);
                                        // The entry's x value is the distance from the route
                                        // start, because showLineChart subtracts the first
                                        // distance, so the info window shows the distance along
                                        // the route at the touched point.
                                        UnitBean distanceSetting = UnitConversionUtil.distanceSetting(e.getX());
                                        String msg = distanceSetting.getValue() + distanceSetting.getUnit();
                                        mTvMsg.setText(msg);
                                        return null;
                                    }
                            );
                        }
                    } else {
                        // Later selections reuse the same annotation and info window and move
                        // them, instead of creating new ones on every drag.
                        routePoint.setPoint(p);
                        updatePoint(routePoint);
                        if (viewAnnotation != null) {
                            viewAnnotation.setVisibility(View.VISIBLE);
                            UnitBean distanceSetting = UnitConversionUtil.distanceSetting(e.getX());
                            String msg = distanceSetting.getValue() + distanceSetting.getUnit();
                            mTvMsg.setText(msg);
                            viewAnnotationManager.updateViewAnnotation(
                                    viewAnnotation,
                                    new ViewAnnotationOptions.Builder()
                                            .geometry(p)
                                            .anchor(ViewAnnotationAnchor.BOTTOM).build());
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

            // Every gesture end cancels the pending hide and schedules a new one 200 ms later, so
            // a run of quick gestures leaves exactly one pending hide.
            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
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

        // The marker view draws the chart-side highlight label for the selected entry.
        LineChartMarkerView lineChartMarkerView = new LineChartMarkerView(getContext(), R.layout.view_route_chart_mark);
        lineChartMarkerView.setChartView(lineChart);
        lineChart.setMarker(lineChartMarkerView);

    }

    /**
     * Created while the activity is being built on the main thread, so the hide runnable runs on
     * the main thread; onDestroy clears anything still pending.
     */
    private final Handler handler = new Handler();
    private PointAnnotation routePoint;
    /**
     * Hides the info window and parks the chart-follow point at (0, 0) instead of deleting it.
     * routePoint stays non-null, so the next chart selection moves the existing annotation.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (viewAnnotation != null) {
                viewAnnotation.setVisibility(View.GONE);
                viewAnnotationManager.updateViewAnnotation(viewAnnotation, new ViewAnnotationOptions.Builder()
                        .anchor(ViewAnnotationAnchor.BOTTOM).build());
            }
            if (pointAnnotationManager != null && routePoint != null) {
                routePoint.setPoint(Point.fromLngLat(0, 0));
                updatePoint(routePoint);
            }
        }
    };

    /**
     * Delivered on the main thread by EventBus. When both coordinates are -1 the event is ignored.
     * The location marker is moved in place; the camera is only centred when the marker is first
     * created, so later location updates do not pull the map away from where the user has panned.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent event) {
        if (LocationHelper.getInstance().getLatitude() == -1
                && LocationHelper.getInstance().getLongitude() == -1) {
            return;
        }
        if (curPoint != null) {
            curPoint.setPoint(Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude()));
            updatePoint(curPoint);
            routeViewModel.myLat = String.valueOf(curPoint.getPoint().latitude());
            routeViewModel.myLon = String.valueOf(curPoint.getPoint().longitude());
        } else {
            Point point = Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude());
            View v = LayoutInflater.from(this).inflate(R.layout.a_map_mark, mapView, false);
            curPoint = createPoint(point, v);
            if (curPoint != null) {
                routeViewModel.myLat = String.valueOf(curPoint.getPoint().latitude());
                routeViewModel.myLon = String.valueOf(curPoint.getPoint().longitude());
            }

            moveCamera(point);
        }
        updateAltitude();

    }

    /**
     * Whole-route statistics, recomputed from scratch in the IO part of updateChart, shown by its
     * UI part and sent by addRoute; reSetState zeroes them.
     */
    private double maxAltitude;
    private double minAltitude;
    private int sumAscent;
    private double sumDescent;
    private double sumDistance;
    private double avgUpSlope;

    /**
     * 地图上添加标记
     *
     * @param point
     */
    private void addMark(Point point) {
        if (markerList.size() == 0) {
            curStep = 2;
            View v = LayoutInflater.from(this).inflate(R.layout.view_first_point, mapView, false);
            PointAnnotation pointAnnotation = createPoint(point, v);
            markerList.add(pointAnnotation);

            ivRideModeSwitch.setVisibility(View.VISIBLE);
            viewTriangle.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ivAddPoi.setVisibility(View.VISIBLE);
            ctvTitle.setRightGone();

            llBottom4.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom5.setVisibility(View.INVISIBLE);
            llBottom3.setVisibility(View.VISIBLE);

            // Slides the panel from wherever it currently is back to its resting position.
            ObjectAnimator bottom3Anim = ObjectAnimator.ofFloat(llBottom3, "translationY", llBottom3.getTranslationY(), 0);
            bottom3Anim.start();
        } else {
            View v = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = v.findViewById(R.id.tv_name);
            tvName.setText("B");
            // The end name is looked up for every new end waypoint, so endPointName follows the
            // latest end.
            getStartAndEndName(point.latitude(), point.longitude(), false);

            PointAnnotation pointAnnotation = createPoint(point, v);
            markerList.add(pointAnnotation);

            llBottom3.setVisibility(View.GONE);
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
        }
        Log.e(TAG, "addMark markerList.size()==" + markerList.size());

        // One undo entry is pushed per waypoint before the route search runs.
        addHistoryWpt();
        // The previous end loses its "B" label and is renumbered: with three waypoints, index 1
        // becomes "1"; with four, index 2 becomes "2". Intermediate waypoints are therefore
        // numbered 1, 2, … in route order.
        if (markerList.size() > 2) {
            View v = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = v.findViewById(R.id.tv_name);
            int k = markerList.size() - 2;
            tvName.setText(String.valueOf(k));
            Bitmap bitmap = BitmapUtils.generate(v);
            markerList.get(markerList.size() - 2).setIconImageBitmap(bitmap);
            updatePoint(markerList.get(markerList.size() - 2));
        }

        // Only a new pair of waypoints triggers a search, always between the last two entries.
        if (markerList.size() >= 2) {
            mStartPoint = markerList.get(markerList.size() - 2).getPoint();
            mEndPoint = markerList.get(markerList.size() - 1).getPoint();
            searchRoute();
        }

    }

    private Point mStartPoint;
    private Point mEndPoint;

    /**
     * Requests a route from mStartPoint to mEndPoint with coordinates written as "lng,lat". If a
     * segment already exists, the start is the last coordinate of the last polyline rather than
     * the marker, so the new segment joins the drawn line exactly where the previous road-snapped
     * route ended. Ride mode 2 uses the cycling endpoint and any other mode uses the driving
     * endpoint with extra options.
     */
    private void searchRoute() {
        showLoadingDialog();
        String beginPointLineGis = mStartPoint.longitude() + "," + mStartPoint.latitude();
        String endPointLineGis = mEndPoint.longitude() + "," + mEndPoint.latitude();
        if (polylineList.size() > 0) {
            List<Point> points = polylineList.get(polylineList.size() - 1).getPoints();
            if (points.size() > 0) {
                beginPointLineGis = points.get(points.size() - 1).longitude() + "," + points.get(points.size() - 1).latitude();
            }
        }
        if (curRideMode == 2) {
            RetrofitUtils.getApiUrl().getMapBoxCyclingRoute(beginPointLineGis, endPointLineGis, "YOUR_MAPBOX_ACCESS_TOKEN", true, "geojson")
                    .compose(observableToMain())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        // Any parse error, including a response without routes, removes the
                        // waypoint that triggered the search and hides the loading dialog. If the
                        // body is JSON with a "message" field, that text is shown.
                        @Override
                        public void onNext(ResponseBody responseBody) {
                            Log.e(TAG, "onNext");
                            String string = null;
                            try {
                                string = responseBody.string();
                                dealRouteSearch(string);
                            } catch (Exception e) {
                                e.printStackTrace();
                                revokePoint();
                                hideLoadingDialog();
                                try {
                                    if (!TextUtils.isEmpty(string)) {

                                        JSONObject jsonObject = new JSONObject(string);
                                        String message = jsonObject.getString("message");
                                        showToast(message);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        // A transport failure also removes the triggering waypoint, so markers and
                        // segments stay in step.
                        @Override
                        public void onError(Throwable e) {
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
            RetrofitUtils.getApiUrl().getMapBoxDrivingRoute(beginPointLineGis, endPointLineGis, "YOUR_MAPBOX_ACCESS_TOKEN",
                            "maxspeed", "geojson", "full", true)
                    .compose(observableToMain())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            Log.e(TAG, "onNext");
                            String string = null;
                            try {
                                string = responseBody.string();
                                dealRouteSearch(string);
                            } catch (Exception e) {
                                e.printStackTrace();
                                revokePoint();
                                hideLoadingDialog();
                                try {
                                    if (!TextUtils.isEmpty(string)) {

                                        JSONObject jsonObject = new JSONObject(string);
                                        String message = jsonObject.getString("message");
                                        showToast(message);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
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
     * Reads only the first route, walking legs, then steps, then each step's coordinate pairs.
     * Every point gets its step's road name, so pointList and roadList stay index-aligned: a step
     * with three coordinates followed by one with two gives five points with three and two copies
     * of the two names. With no points the waypoint is removed. Otherwise elevation work moves to
     * the IO thread and the loading dialog stays up until updateMapLine.
     */
    private void dealRouteSearch(String string) throws Exception {
        JSONObject jo = new JSONObject(string);
        JSONArray routes = jo.getJSONArray("routes");
        JSONObject routesJO = routes.getJSONObject(0);
        JSONArray legsJA = routesJO.getJSONArray("legs");

        List<Point> pointList = new ArrayList<>();
        List<String> roadList = new ArrayList<>();
        for (int i = 0; i < legsJA.length(); i++) {
            JSONObject legJO = legsJA.getJSONObject(i);
            JSONArray stepsJA = legJO.getJSONArray("steps");
            for (int j = 0; j < stepsJA.length(); j++) {
                JSONObject stepJO = stepsJA.getJSONObject(j);
                String roadName = stepJO.getString("name");
                Log.e(TAG, "roadName==" + roadName);
                JSONObject geometryJO = stepJO.getJSONObject("geometry");
                JSONArray coordinatesJA = geometryJO.getJSONArray("coordinates");
                for (int k = 0; k < coordinatesJA.length(); k++) {
                    JSONArray lJa = coordinatesJA.getJSONArray(k);
                    pointList.add(Point.fromLngLat(lJa.getDouble(0), lJa.getDouble(1)));
                    roadList.add(roadName);
                }
            }
        }

        if (pointList.size() == 0) {
            hideLoadingDialog();
            revokePoint();
            return;
        }

        doTask(new Task<Void>() {
            @Override
            public void doOnIOThread() {
                getAltitudeData(pointList, roadList);
            }

            @Override
            public void doOnUIThread(Void unused) {
            }
        });
    }

    /**
     * Rounds each coordinate to 6 decimals with HALF_UP (31.2304567 becomes 31.230457) and
     * simplifies the track with DouglasPeuckerUtil. It then asks for one elevation per kept point,
     * in a request string of the form "lat,lng|lat,lng" (latitude first, unlike the directions
     * request). The same simplified points fill a list kept for statistics and a list drawn as the
     * polyline.
     */
    private void getAltitudeData(List<Point> pointList, List<String> roadList) {
        List<PointInfo> gpsInfoList = new ArrayList<>();
        for (int i = 0; i < pointList.size(); i++) {
            BigDecimal lat = BigDecimal.valueOf(pointList.get(i).latitude()).setScale(6, RoundingMode.HALF_UP);
            BigDecimal lon = BigDecimal.valueOf(pointList.get(i).longitude()).setScale(6, RoundingMode.HALF_UP);
            PointInfo pointInfo = new PointInfo();
            pointInfo.setLat(lat.doubleValue());
            pointInfo.setLng(lon.doubleValue());
            // Guards against roadList being shorter than pointList by falling back to an empty
            // road name.
            if (i < roadList.size()) {
                pointInfo.setRoadName(roadList.get(i));
            } else {
                pointInfo.setRoadName("");
            }
            gpsInfoList.add(pointInfo);
        }

        List<PointInfo> pointInfos = DouglasPeuckerUtil.dealData(gpsInfoList);
        List<Point> gps84List = new ArrayList<>();
        List<ElevationResponse> emptyEleList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        List<Point> trkList = new ArrayList<>();
        List<String> compassRoadNameList = new ArrayList<>();
        for (PointInfo point : pointInfos) {
            sb.append(point.getLat())
                    .append(",")
                    .append(point.getLng())
                    .append("|");
            gps84List.add(Point.fromLngLat(point.getLng(), point.getLat()));

            trkList.add(Point.fromLngLat(point.getLng(), point.getLat()));
            ElevationResponse response = new ElevationResponse();
            emptyEleList.add(response);
            compassRoadNameList.add(point.getRoadName());
        }

        // Drops the trailing "|" added after the last point.
        String locations = sb.substring(0, sb.length() - 1);
        LocationsRequest request = new LocationsRequest();
        request.setLocations(locations);

        RetrofitUtils.getApiUrl().getElevation(request).compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    // Whether the elevation call succeeds or fails, updateMapLine runs. If the
                    // body cannot be parsed, or the request fails, a list of blank responses of
                    // the same length is used, so the segment is still drawn and the per-segment
                    // lists stay aligned.
                    @Override
                    public void onSuccess(String s) {
                        try {
                            List<ElevationResponse> responseList = GsonUtils.json2Bean(s, new TypeToken<List<ElevationResponse>>() {
                            }.getType());
                            updateMapLine(responseList, gps84List, compassRoadNameList, trkList);
                        } catch (Exception e) {
                            e.printStackTrace();
                            updateMapLine(emptyEleList, gps84List, compassRoadNameList, trkList);
                        }
                    }

                    @Override
                    public void onFailure(int i, int i1) {
                        updateMapLine(emptyEleList, gps84List, compassRoadNameList, trkList);
                    }
                });
    }

    /**
     * Appends the segment to all four per-segment collections together and draws it. After a
     * search result it recentres once on the newest waypoint. It then shows the finish button and
     * recomputes the statistics.
     */
    private void updateMapLine(List<ElevationResponse> responseList, List<Point> gps84List, List<String> roadList, List<Point> trkList) {
        hideLoadingDialog();

        allElevationResponseList.add(responseList);
        allGpsList.add(gps84List);
        allRoadList.add(roadList);

        polylineList.add(createPolyline(trkList));

        if (isSearch) {
            isSearch = false;
            if (markerList.size() > 0) {
                moveCamera(markerList.get(markerList.size() - 1).getPoint());
            }
        }

        ctvTitle.setRightVisible();
        updateChart();
    }


    /**
     * The doOnIOThread part recomputes every statistic over the concatenated segments and the
     * doOnUIThread part renders them, so the UI part relies on the fields the IO part wrote.
     */
    private void updateChart() {
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void unused) {

                Log.e(TAG, "sumDistance==" + sumDistance);
                UnitBean distanceSetting = UnitConversionUtil.distanceSetting(sumDistance);
                //距离
                tvDistance.setText(distanceSetting.getValue());
                //距离单位
                tvDistanceUnit.setText(distanceSetting.getUnit());
                UnitBean altitudeSetting1 = UnitConversionUtil.altitudeSetting1(sumAscent);
                //爬升
                tvAscent.setText(altitudeSetting1.getValue());
                //单位 这里用爬升的单位
                tvAscentUnit.setText(altitudeSetting1.getUnit());
                //平均上坡坡度
                tvDescent.setText(String.valueOf(avgUpSlope));

                //单位
                tvDescentUnit.setText("%");

                // The y-axis range comes from the converted extremes: for a result of {20, 100}
                // the axis runs from 100 to 20×5+100 = 200.
                int[] altitudeDifference = ChartUtils.getAltitudeDifference(
                        Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()),
                        Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                showLineChart(
                        altitudeChartData,
                        getResDrawable(R.drawable.fade_ele_1),
                        getResColor(R.color.main_color),
                        altitudeDifference[0] * 5 + altitudeDifference[1],
                        altitudeDifference[1]
                );
            }

            @Override
            public void doOnIOThread() {
                List<Point> gpsLatLngList = new ArrayList<>();
                for (List<Point> points : allGpsList) {
                    gpsLatLngList.addAll(points);
                }

                // Total distance is the sum of distances between consecutive points across all
                // segments, including the join between one segment's last point and the next one's
                // first.
                sumDistance = 0;
                if (gpsLatLngList.size() >= 2) {
                    for (int i = 0; i < gpsLatLngList.size() - 1; i++) {
                        sumDistance += MapUtils.getDistance(gpsLatLngList.get(i).longitude(),
                                gpsLatLngList.get(i).latitude(),
                                gpsLatLngList.get(i + 1).longitude(),
                                gpsLatLngList.get(i + 1).latitude());
                    }
                }

                List<ElevationResponse> elevationResponseList = new ArrayList<>();
                for (List<ElevationResponse> responseList : allElevationResponseList) {
                    if (responseList != null) {
                        elevationResponseList.addAll(responseList);
                    }
                }
                Log.e(TAG, "gpsLatLngList==" + gpsLatLngList.size());
                Log.e(TAG, "elevationResponseList==" + elevationResponseList.size());

                List<Double> altitudes = new ArrayList<>();
                List<double[]> sportAltitudeChartData = new ArrayList<>();
                double tempDis = 0;
                // Profile rows are only built when there is exactly one elevation per point. Each
                // row is [cumulative distance, elevation, lat, lng], so gaps of 120 and 250
                // between three points give distances 0, 120 and 370. On a mismatch the profile
                // stays empty and showLineChart returns without drawing.
                if (elevationResponseList.size() > 0 && elevationResponseList.size() == gpsLatLngList.size()) {
                    for (int i = 0; i < elevationResponseList.size(); i++) {
                        double[] ele = new double[4];
                        if (i == 0) {
                            ele[0] = 0;
                            ele[1] = elevationResponseList.get(i).getElevation();
                        } else {
                            tempDis += MapUtils.getDistance(gpsLatLngList.get(i - 1).longitude(),
                                    gpsLatLngList.get(i - 1).latitude(),
                                    gpsLatLngList.get(i).longitude(),
                                    gpsLatLngList.get(i).latitude());
                            ele[0] = tempDis;
                            ele[1] = elevationResponseList.get(i).getElevation();
                        }
                        ele[2] = gpsLatLngList.get(i).latitude();
                        ele[3] = gpsLatLngList.get(i).longitude();
                        sportAltitudeChartData.add(ele);
                        altitudes.add(elevationResponseList.get(i).getElevation());
                    }
                }
                List<EleAnalysisResponseVo> eleAnalysis = SlopeUtil.getEleAnalysis(sportAltitudeChartData);
                DisEleListEleAnalysisVo disEleListEleAnalysisVo = SlopeUtil.extractDisEleList(sportAltitudeChartData, eleAnalysis);
                altitudeChartData = disEleListEleAnalysisVo;

                // Average uphill slope is total ascent over total distance as a percentage; ascent
                // 45 over distance 3000 gives 1.5. A zero ascent skips the division and leaves 0.
                double ascent = AppUtils.getSumRise(sportAltitudeChartData);
                double upS = 0;
                if (ascent != 0) {
                    double upDs = (ascent / sumDistance) * 100;
                    upS = upDs;
                }


                Log.e(TAG, "avgUpSlope==" + upS);
                // The slope is rounded to one decimal with HALF_UP. Ascent is rounded to a whole
                // number with HALF_DOWN, so 12.5 becomes 12 and 12.6 becomes 13.
                BigDecimal avgUpDs = new BigDecimal(String.valueOf(upS)).setScale(1, RoundingMode.HALF_UP);
                avgUpSlope = avgUpDs.doubleValue();
                BigDecimal bg1 = new BigDecimal(String.valueOf(ascent)).setScale(0, RoundingMode.HALF_DOWN);
                sumAscent = bg1.intValue();
                double sumDescent = 0;
                BigDecimal bg2 = new BigDecimal(String.valueOf(sumDescent)).setScale(1, RoundingMode.HALF_UP);
                CreateRouteEnActivity.this.sumDescent = bg2.doubleValue();

                // Minimum and maximum elevation are only updated when at least one elevation
                // exists; both are rounded to whole numbers.
                if (altitudes.size() > 0) {
                    minAltitude = Collections.min(altitudes);
                    maxAltitude = Collections.max(altitudes);
                    BigDecimal bg3 = new BigDecimal(String.valueOf(minAltitude)).setScale(0, RoundingMode.HALF_UP);
                    minAltitude = bg3.doubleValue();

                    BigDecimal bg4 = new BigDecimal(String.valueOf(maxAltitude)).setScale(0, RoundingMode.HALF_UP);
                    maxAltitude = bg4.doubleValue();
                }

            }
        });
    }


    /**
     * Rebuilds the chart from the profile, drawing nothing when there are no rows. The main line's
     * x values are distances relative to the first row, its y values are converted by
     * UnitConversionUtil.altitudeData, and each entry carries its map Point for the selection
     * listener. Slope segments are added as extra colored data sets on top.
     */
    private void showLineChart(DisEleListEleAnalysisVo disEleList, Drawable color, int colorNum, double max, double min) {

        Log.i("showLineChart", "max=" + max + "min=" + min);
        if (disEleList == null || disEleList.disEle == null || disEleList.disEle.size() == 0) {
            return;
        }
        lineChart.clear();

        YAxis axisLeft = lineChart.getAxisLeft();
        axisLeft.setLabelCount(3, false);

        axisLeft.removeAllLimitLines();


        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            lineChart.getData().removeDataSet(0);
        }

        //设置最小y轴值
        axisLeft.setSpaceBottom(0);

        axisLeft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                long round = Math.round(value);
                return String.valueOf(round);
            }
        });
        axisLeft.setAxisMinimum((float) min);
        axisLeft.setAxisMaximum((float) max);
        axisLeft.setLabelCount(3, true);
        List<Entry> entries = new ArrayList<Entry>();

        // Offsets every distance by the first row so the axis starts at 0 even if the profile did
        // not.
        double firstX = disEleList.disEle.get(0)[0];
        for (double[] dis : disEleList.disEle) {
            Entry entry = new Entry((float) (dis[0] - firstX), UnitConversionUtil.altitudeData(dis[1]));
            entry.setData(Point.fromLngLat(dis[3], dis[2]));
            entries.add(entry);
        }

        double startDis = disEleList.disEle.get(0)[0];
        double endDis = disEleList.disEle.get(disEleList.disEle.size() - 1)[0];
        // The x-axis maximum is the route length truncated to an integer, which is what the label
        // formatter compares against to find the last label.
        int total = (int) (endDis - startDis);
        final XAxis xAxis = lineChart.getXAxis();
        // 设置x轴的最小值
        xAxis.setAxisMinimum(0);
        // 设置x轴的最大值
        xAxis.setAxisMaximum(total);
        xAxis.setLabelCount(4, true);
        xAxis.setAvoidFirstLastClipping(true);
        // Only the last label also carries the unit in parentheses. When that value is at most 10,
        // an extra space character is appended, so a final 8 gets the trailing space and a final
        // 12 does not.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value >= total) {
                    UnitBean lastLabel = UnitConversionUtil.distanceSetting(value);
                    String label = lastLabel.getValue();
                    if (Double.parseDouble(label) > 10) {
                        return label + "(" + UnitConversionUtil.getUnit() + ")";
                    } else {
                        return label + "(" + UnitConversionUtil.getUnit() + ")" + "\u2005";
                    }
                } else {
                    return UnitConversionUtil.distanceSetting(value).getValue();
                }
            }
        });
        LineDataSet lineDataSet = new LineDataSet(entries, "");
        // 绘制图表
        lineDataSet.setDrawIcons(true);
        lineDataSet.setLineWidth(1f);

        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setColor(colorNum);
        //form ： 图例的样式，默认为正方形
        lineDataSet.setFormLineWidth(1f);
        //formSize: 图例的大小
        lineDataSet.setFormSize(5.f);
        lineDataSet.setIconsOffset(MPPointF.getInstance(5, 5));
        // The fill reaches down to the axis minimum instead of zero, because the y-axis starts at
        // the route's lowest value.
        lineDataSet.setFillFormatter((dataSet, dataProvider) -> {
            //设置范围Y数据最小值 下拉到 X轴
            //  因为Y轴设置了 最小值  所以 设置 0 f的话 就是到了  我的最小值 底部
            return lineChart.getAxisLeft().getAxisMinimum();
        });
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillDrawable(color);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(lineDataSet);

        // Slope overlays are added after the main line, so the main line stays data set 0.
        addSlopeLine(lineDataSets, disEleList.disEle);

        LineData strip = new LineData(lineDataSets);
        lineChart.setData(strip);
        lineChart.invalidate();

    }

    /**
     * Adds one line per slope segment from altitudeChartData, covering row indices startDisIndex
     * through endDisIndex inclusive; a segment from 3 to 7 gives five entries. Levels 0 to 4 each
     * have their own color and any other level uses the main color. Highlighting is off, so
     * touches always select the main line.
     */
    private void addSlopeLine(ArrayList<ILineDataSet> list, List<double[]> dbList) {
        List<EleAnalysisResponseVo> eleAnalysis = altitudeChartData.getEleAnalysis();
        if (eleAnalysis != null) {
            for (int i = 0; i < eleAnalysis.size(); i++) {
                List<Entry> entries = new ArrayList<>();
                double startDis = dbList.get(0)[0];
                for (int j = 0; j < dbList.size(); j++) {
                    if (j >= eleAnalysis.get(i).getStartDisIndex() && j <= eleAnalysis.get(i).getEndDisIndex()) {
                        if (j == eleAnalysis.get(i).getEndDisIndex()) {
                            Entry entry = new Entry((float) (dbList.get(j)[0] - startDis), UnitConversionUtil.altitudeData(dbList.get(j)[1]));
                            entries.add(entry);
                        } else {
                            Entry entry = new Entry((float) (dbList.get(j)[0] - startDis), UnitConversionUtil.altitudeData(dbList.get(j)[1]));
                            entries.add(entry);
                        }
                    }
                }
                LineDataSet dataSet = new LineDataSet(entries, "");
                // 绘制图表
                dataSet.setDrawIcons(true);
                dataSet.setLineWidth(2f);
                dataSet.setDrawCircleHole(false);
                dataSet.setDrawValues(false);
                dataSet.setDrawCircles(false);

                // Maps the segment's slope level to its color resource.
                int level = eleAnalysis.get(i).getLevel();
                if (level == 0) {
                    dataSet.setColor(getResColor(R.color.slope_lev_0));
                } else if (level == 1) {
                    dataSet.setColor(getResColor(R.color.slope_lev_1));
                } else if (level == 2) {
                    dataSet.setColor(getResColor(R.color.slope_lev_2));
                } else if (level == 3) {
                    dataSet.setColor(getResColor(R.color.slope_lev_3));
                } else if (level == 4) {
                    dataSet.setColor(getResColor(R.color.slope_lev_4));
                } else {
                    dataSet.setColor(getResColor(R.color.main_color));
                }
                //form ： 图例的样式，默认为正方形
                dataSet.setFormLineWidth(1f);
                //formSize: 图例的大小
                dataSet.setFormSize(5.f);
                dataSet.setHighlightEnabled(false);
                list.add(dataSet);
            }
        }
    }

    /**
     * Returns null until loadMap has created the manager, so callers that store the result can
     * hold null. The view is rendered into a bitmap for the icon. SymbolZOrder.SOURCE draws
     * symbols in the order they were created instead of sorting them by screen position.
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
     * Returns null before the manager exists. polylineList can then hold a null entry, which
     * removeLine ignores.
     */
    private PolylineAnnotation createPolyline(List<Point> listPoint) {
        if (polylineAnnotationManager != null) {
            PolylineAnnotationOptions polylineAnnotationOptions = new PolylineAnnotationOptions()
                    .withPoints(listPoint)
                    .withLineJoin(LineJoin.ROUND)
                    .withLineColor(getResColor(R.color.main_color))
                    .withLineWidth(8.0);
            return polylineAnnotationManager.create(polylineAnnotationOptions);
        }
        return null;
    }

    /**
     * Tracks the map pitch once the first style load is over: any non-zero pitch counts as 3D. The
     * flag is persisted and the 3D/2D label updated, so manual tilt gestures and animations both
     * keep the button in step.
     */
    private final CameraAnimatorChangeListener<Double> myCameraChangeListener = new CameraAnimatorChangeListener<Double>() {
        @Override
        public void onChanged(Double newValue) {
            if (isFirst) {
                return;
            }
            curPitch = newValue;
            isShow3d = curPitch != 0;
            Log.e(TAG, "onChanged  isShow3d==" + isShow3d);
            if (isShow3d) {
                tv3d.setText(getResString(R.string.map_3d));
                UserInfoHelper.getInstance().setRouteMapFace(1);
            } else {
                UserInfoHelper.getInstance().setRouteMapFace(0);
                tv3d.setText(getResString(R.string.map_2d));
            }

        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The altitude views and the location button re-run the location permission check, which
        // can also start location updates; the location buttons first centre on the user if a
        // marker exists.
        if (id == R.id.iv_altitude) {
            checkLocPermissions(true);
        } else if (id == R.id.rl_altitude) {
            if (curPoint != null) {
                moveCamera(curPoint.getPoint());
            }
            checkLocPermissions(true);
        } else if (id == R.id.iv_add_route) {
            showSelectAddRouteDialog();
        } else if (id == R.id.tv_3d) {
            switch3d();
        } else if (id == R.id.iv_map_select) {
            showMapTypeDialog();
        } else if (id == R.id.iv_location) {
            if (curPoint != null) {
                moveCamera(curPoint.getPoint());
            }
            checkLocPermissions(true);
        } else if (id == R.id.iv_ride_mode_switch) {
            // While mark mode is on, this button turns it off and restores the route-mode styling
            // instead of opening the ride mode picker. At steps 1 and 2 an unconfirmed start
            // waypoint is dropped and the tap prompt llBottom2 shown; at step 3 the A/B panel
            // llBottom4 comes back.
            if (isSelPoi) {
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
                if (curStep == 1 || curStep == 2) {
                    //移除起始点
                    if (markerList.size() > 0) {
                        removePoint(markerList.get(0));
                        markerList.remove(0);
                    }
                    llBottom4.setVisibility(View.GONE);
                    llBottom3.setVisibility(View.GONE);
                    llBottom2.setVisibility(View.VISIBLE);
                    // The prompt panel's slide-in plays only once per planning session; hasShowB2
                    // is reset by reSetState.
                    if (!hasShowB2) {
                        ObjectAnimator bottom2Anim = ObjectAnimator.ofFloat(llBottom2, "translationY", llBottom2.getHeight(), 0);
                        bottom2Anim.start();
                        hasShowB2 = true;
                    }
                } else if (curStep == 3) {
                    llBottom4.setVisibility(View.VISIBLE);
                    llBottom3.setVisibility(View.GONE);
                    llBottom2.setVisibility(View.GONE);
                }
            } else {
                showSelectRideModeDialog();
            }

        } else if (id == R.id.iv_route_back) {
            revokeRoute();
        } else if (id == R.id.ll_set_start) {
            setCreateAPointView();
        } else if (id == R.id.ll_set_end) {
            setCreateBPointView();
        } else if (id == R.id.iv_add_poi) {
            // Turns on mark mode and restyles the buttons, doing nothing if it is already on. At
            // steps 1 and 2 an unconfirmed start waypoint is removed; at step 3 the A/B panel is
            // hidden. Either way the tap prompt is shown with its one-time slide-in.
            if (isSelPoi) return;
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
                //移除起始点
                if (markerList.size() > 0) {
                    removePoint(markerList.get(0));
                    markerList.remove(0);
                }
                llBottom4.setVisibility(View.GONE);
                llBottom3.setVisibility(View.GONE);
                llBottom2.setVisibility(View.VISIBLE);
                if (!hasShowB2) {
                    ObjectAnimator bottom2Anim = ObjectAnimator.ofFloat(llBottom2, "translationY", llBottom2.getHeight(), 0);
                    bottom2Anim.start();
                    hasShowB2 = true;
                }
            } else if (curStep == 3) {
                llBottom4.setVisibility(View.GONE);
                llBottom3.setVisibility(View.GONE);
                llBottom2.setVisibility(View.VISIBLE);
                if (!hasShowB2) {
                    ObjectAnimator bottom2Anim = ObjectAnimator.ofFloat(llBottom2, "translationY", llBottom2.getHeight(), 0);
                    bottom2Anim.start();
                    hasShowB2 = true;
                }
            }

        } else if (id == R.id.iv_search) {
            if (isFastClick()) return;
            Intent poiIntent = new Intent(this, PoiSearchActivity.class);
            poiIntent.putExtra("mapType", 1);
            launcherPoiSearch.launch(poiIntent);
        } else if (id == R.id.view_point_switch) {
            // Collapsing sets llBottom5's top margin to 16dp; expanding sets it to −150dp so the
            // panel moves up and shows the mark point list.
            if (isShowPoint) {
                isShowPoint = false;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_show);
                int dis = dipToPx(16);
                ConstraintLayout.LayoutParams bottom5lp = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                bottom5lp.setMargins(0, dis, 0, 0);
                llBottom5.setLayoutParams(bottom5lp);
            } else {
                isShowPoint = true;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
                int dis = dipToPx(150) * -1;
                ConstraintLayout.LayoutParams bottom5lp = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                bottom5lp.setMargins(0, dis, 0, 0);
                llBottom5.setLayoutParams(bottom5lp);
            }
        } else if (id == R.id.iv_look_out) {
            if (isFastClick()) return;
            // The profile object goes through the shared view model while the extremes go as
            // intent extras.
            routeViewModel.altitudeChartData = altitudeChartData;
            Intent intent = new Intent(this, AltitudeAnalysisActivity.class);
            intent.putExtra("maxAltitude", maxAltitude);
            intent.putExtra("minAltitude", minAltitude);
            startActivity(intent);
        }
    }

    /**
     * Turns the single tapped waypoint into the route start "A" at the same coordinates and moves
     * to step 3, showing llBottom4. It then geocodes the start name and the city. It relies on
     * markerList holding that waypoint, because the new marker's coordinates are read from it.
     */
    private void setCreateAPointView() {
        curStep = 3;
        llBottom3.setVisibility(View.GONE);
        llBottom4.setVisibility(View.VISIBLE);

        ivRouteBack.setVisibility(View.VISIBLE);

        ctvTitle.setRightGone();
        Point point = null;
        if (markerList.size() > 0) {
            point = markerList.get(0).getPoint();
            removePoint(markerList.get(0));
        }
        markerList.clear();

        View v = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
        TextView tvName = v.findViewById(R.id.tv_name);
        tvName.setText("A");
        getStartAndEndName(point.latitude(), point.longitude(), true);
        PointAnnotation pointAnnotation = createPoint(point, v);
        markerList.add(pointAnnotation);

        getCurCity();
    }

    /**
     * "Navigate from here": the current location becomes A and the previously tapped waypoint
     * becomes the end through addMark, which also starts the route search. For [P] the list
     * becomes [A at the user's position], then addMark(P) makes it [A, B] and searches A→P. An end
     * that exactly equals the current location is rejected with a toast.
     */
    private void setCreateBPointView() {
        if (curPoint == null) return;
        if (markerList.size() > 0) {
            Point lastPoint = markerList.get(markerList.size() - 1).getPoint();
            if (curPoint.getPoint().longitude() == lastPoint.longitude()
                    && curPoint.getPoint().latitude() == lastPoint.latitude()) {
                showToast(getResString(R.string.repeat_point));
                return;
            }
        }
        curStep = 4;

        Point point = null;
        if (markerList.size() > 0) {
            point = markerList.get(0).getPoint();
            removePoint(markerList.get(0));
        }
        markerList.clear();

        View v = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
        TextView tvName = v.findViewById(R.id.tv_name);
        tvName.setText("A");

        PointAnnotation pointAnnotation = createPoint(curPoint.getPoint(), v);
        markerList.add(pointAnnotation);
        getStartAndEndName(curPoint.getPoint().latitude(), curPoint.getPoint().longitude(), true);
        addMark(point);
        getCurCity();
    }

    /**
     * Whether llBottom2's slide-in has played since the last reset.
     */
    private boolean hasShowB2;

    /**
     * Undoes the top history entry. For a mark point entry it removes the most recently listed
     * mark point, or just leaves mark mode if there are none. For a waypoint entry it removes the
     * last waypoint, then the last polyline and the last entry of each per-segment list, and
     * recomputes the statistics. With an empty history it falls back to revokePoint, which offers
     * to give up when no waypoints remain.
     */
    private void revokeRoute() {
        Log.e(TAG, "historyOpInfoList.size()==" + historyOpInfoList.size());
        if (historyOpInfoList.size() > 0) {
            HistoryOpInfo historyOpInfo = historyOpInfoList.get(historyOpInfoList.size() - 1);
            if (historyOpInfo.getOpType() == 1) {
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
                } else {
                    markPointInfoList.remove(markPointInfoList.size() - 1);
                    markPointAdapter.notifyDataSetChanged();
                    removePoint(markPointList.get(markPointList.size() - 1));
                    markPointList.remove(markPointList.size() - 1);
                }
            } else {
                // The waypoint is removed before its segment; both are the last entries, so the
                // two steps do not interfere.
                revokePoint();

                if (polylineList.size() > 0) {
                    removeLine(polylineList.get(polylineList.size() - 1));
                    polylineList.remove(polylineList.size() - 1);
                }
                // The finish button is only offered while at least one segment remains.
                if (polylineList.size() > 0) {
                    ctvTitle.setRightVisible();
                } else {
                    ctvTitle.setRightGone();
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
            if (historyOpInfoList.size() > 0) {
                historyOpInfoList.remove(historyOpInfoList.size() - 1);
            }
        } else {
            revokePoint();
        }
    }

    /**
     * Removes the last waypoint, choosing the UI state by the count before removal. From 1 it goes
     * back to step 1 with the tap prompt. From 2 it returns to step 3 with the A/B panel and an
     * empty chart. From more it keeps the statistics panel. With no waypoints it shows the give-up
     * dialog. It also undoes a waypoint whose route search failed.
     */
    private void revokePoint() {
        Log.e(TAG, "markerList.size() before==" + markerList.size());
        if (markerList.size() > 0) {
            if (markerList.size() == 1) {
                removePoint(markerList.get(0));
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
                    ObjectAnimator bottom2Anim = ObjectAnimator.ofFloat(llBottom2, "translationY", llBottom2.getHeight(), 0);
                    bottom2Anim.start();
                    hasShowB2 = true;
                }
            } else if (markerList.size() == 2) {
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
                llBottom2.setVisibility(View.GONE);
                llBottom3.setVisibility(View.GONE);

                llBottom4.setVisibility(View.GONE);
                llBottom5.setVisibility(View.VISIBLE);
                ivRideModeSwitch.setVisibility(View.VISIBLE);
                viewTriangle.setVisibility(View.VISIBLE);
                ivAddPoi.setVisibility(View.VISIBLE);
            }


            // In the single-waypoint branch the list is already empty here, so this removal only
            // affects the two-or-more cases.
            if (markerList.size() > 0) {
                removePoint(markerList.get(markerList.size() - 1));
                markerList.remove(markerList.size() - 1);
            }

            // The new last waypoint takes over the "B" label and its name becomes the end name;
            // for [A, 1, 2, B] the waypoint labelled "2" becomes "B".
            if (markerList.size() >= 2) {
                View v = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
                TextView tvName = v.findViewById(R.id.tv_name);
                tvName.setText("B");
                Bitmap bitmap = BitmapUtils.generate(v);
                markerList.get(markerList.size() - 1).setIconImageBitmap(bitmap);
                updatePoint(markerList.get(markerList.size() - 1));
                double lat = markerList.get(markerList.size() - 1).getPoint().latitude();
                getStartAndEndName(lat, markerList.get(markerList.size() - 1).getPoint().longitude(), false);
            }
        } else {
            showGiveUpDialog();
        }
    }

    /**
     * A new dialog is built on every call. Starting a new route goes through the device check; the
     * two import choices open their own screens.
     */
    private void showSelectAddRouteDialog() {
        selectAddRouteDialog = new SelectAddRouteDialog(this);
        selectAddRouteDialog.setOnClickListener(new SelectAddRouteDialog.OnClickListener() {
            @Override
            public void onAddRouteClick() {
                checkDev();
            }

            @Override
            public void onAddPoiClick() {

            }

            @Override
            public void onImportClick() {
                jumpPage(AddRouteActivity.class);
            }

            @Override
            public void onImportThird() {
                jumpPage(ThirdRouteActivity.class);
            }
        });
        selectAddRouteDialog.show();
    }

    /**
     * Planning starts only with a location marker, both location permissions and location services
     * turned on; in every other case the permission check runs instead.
     */
    private void startPlan() {
        if (curPoint == null) {
            checkLocPermissions(true);
            return;
        }
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            boolean openLocationService = AppUtils.isOpenLocationService(this);
            if (openLocationService) {
                setStartCreateView();
            } else {
                checkLocPermissions(true);
            }
        } else {
            checkLocPermissions(true);
        }
    }

    /**
     * Enters step 1 of planning: taps now add waypoints, the add-route button is hidden, the tap
     * prompt slides up from below by its own height, and the search, undo, ride mode and mark
     * buttons appear.
     */
    private void setStartCreateView() {
        curStep = 1;
        ivAddRoute.setVisibility(View.INVISIBLE);
        ivRideModeSwitch.setVisibility(View.INVISIBLE);
        viewTriangle.setVisibility(View.INVISIBLE);
        llBottom2.setVisibility(View.VISIBLE);
        isStartPlan = true;

        ObjectAnimator bottom2Anim = ObjectAnimator.ofFloat(llBottom2, "translationY", llBottom2.getHeight(), 0);
        bottom2Anim.start();
        hasShowB2 = true;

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


        ivAddPoi.setVisibility(View.VISIBLE);
    }

    /**
     * 切换3D
     */
    private void switch3d() {
        isShow3d = !isShow3d;
        if (isShow3d) {
            UserInfoHelper.getInstance().setRouteMapFace(1);
            // Pitches up by whatever is left to reach 70 degrees (from 25 that is +45) and does
            // nothing when already at 70 or more. The label is updated by the pitch listener as
            // the animation runs.
            if (cameraAnimationsPlugin != null && !(curPitch >= 70)) {
                double last = 70 - curPitch;
                cameraAnimationsPlugin.pitchBy(last,
                        new MapAnimationOptions.Builder()
                                .duration(2000L)
                                .build());
            }
        } else {
            UserInfoHelper.getInstance().setRouteMapFace(0);
            if (cameraAnimationsPlugin != null) {
                // Pitches down by the current pitch, which lands on 0.
                double last = -curPitch;
                cameraAnimationsPlugin.pitchBy(last,
                        new MapAnimationOptions.Builder()
                                .duration(2000L)
                                .build());
            }
        }
    }

    /**
     * The dialog is kept between calls but its three item listeners are reassigned each time. Each
     * choice persists the style index and reloads the map; loadMap ignores a choice equal to the
     * current style.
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
     * The map view's lifecycle is forwarded from the matching activity callbacks.
     */
    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Returns the screen to step 0 after a successful save. All waypoints, segments, mark points
     * and the preview marker are deleted from the map before their lists are cleared. Panels slide
     * out by their own heights, the statistics and names are blanked and the ride mode goes back
     * to 2. The user's location marker is kept.
     */
    private void reSetState() {
        Log.e(TAG, "reSetState");
        curStep = 0;

        for (int i = 0; i < markerList.size(); i++) {
            removePoint(markerList.get(i));
        }
        for (int i = 0; i < polylineList.size(); i++) {
            removeLine(polylineList.get(i));
        }

        for (int i = 0; i < markPointList.size(); i++) {
            removePoint(markPointList.get(i));
        }
        markPointList.clear();

        markerList.clear();
        polylineList.clear();

        ivAddRoute.setVisibility(View.VISIBLE);
        ivRideModeSwitch.setVisibility(View.INVISIBLE);
        viewTriangle.setVisibility(View.INVISIBLE);
        ivAddPoi.setVisibility(View.INVISIBLE);
        ivRouteBack.setVisibility(View.INVISIBLE);

        ctvTitle.setRightGone();

        isStartPlan = false;
        isSelPoi = false;

        tvCreateTip.setText(R.string.create_route_tip_1);
        ivAddPoi.setImageResource(R.drawable.ic_add_poi);
        ivAddPoi.setBackgroundResource(R.drawable.bg_btn_route);
        curRideMode = 2;
        ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride);

        allElevationResponseList.clear();
        allRoadList.clear();
        allGpsList.clear();

        // Slides the prompt and A/B panels down out of view; hasShowB2 is cleared so the next
        // session slides them in again.
        ObjectAnimator bottom2Anim = ObjectAnimator.ofFloat(llBottom2, "translationY", 0, llBottom2.getHeight());
        bottom2Anim.start();

        ObjectAnimator bottom3Anim = ObjectAnimator.ofFloat(llBottom3, "translationY", 0, llBottom3.getHeight());
        bottom3Anim.start();
        hasShowB2 = false;
        llBottom4.setVisibility(View.GONE);
        llBottom5.setVisibility(View.INVISIBLE);
        lineChart.clear();
        tvDistance.setText("");
        tvDistanceUnit.setText("");
        tvAscent.setText("");
        tvAscentUnit.setText("");
        tvDescent.setText("");
        tvDescentUnit.setText("");

        ivSearch.setVisibility(View.INVISIBLE);
        ivRideModeSwitch.setBackgroundResource(R.drawable.shape_main_48);
        if (curRideMode == 2) {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
        } else {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
        }
        viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);

        isShowPoint = false;
        ivPoiSwitch.setImageResource(R.drawable.ic_pull_show);
        int dis = dipToPx(16);
        ConstraintLayout.LayoutParams bottom5lp = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
        bottom5lp.setMargins(0, dis, 0, 0);
        llBottom5.setLayoutParams(bottom5lp);

        markPointInfoList.clear();
        markPointAdapter.notifyDataSetChanged();

        historyOpInfoList.clear();
        sumDistance = 0d;
        sumAscent = 0;
        sumDescent = 0;
        avgUpSlope = 0;
        minAltitude = 0;
        maxAltitude = 0;
        altitudeChartData = null;
        markIndex = 0;
        startPointName = "";
        endPointName = "";
        removePoint(selMarker);
        selMarker = null;
    }

    /**
     * These three helpers accept null and do nothing before the managers exist, so callers can
     * pass annotations that createPoint or createPolyline returned as null.
     */
    private void removePoint(PointAnnotation annotation) {
        if (pointAnnotationManager != null && annotation != null) {
            pointAnnotationManager.delete(annotation);
        }
    }

    private void updatePoint(PointAnnotation annotation) {
        if (pointAnnotationManager != null && annotation != null) {
            pointAnnotationManager.update(annotation);
        }
    }

    private void removeLine(PolylineAnnotation annotation) {
        if (polylineAnnotationManager != null && annotation != null) {
            polylineAnnotationManager.delete(annotation);
        }
    }

    /**
     * Confirming finishes the activity and discards the unsaved plan.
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
     * The name is prefilled as "start-end" only when both geocoded names have arrived; otherwise
     * the dialog gets an empty name. curCity may still be null here, and getCurCity updates the
     * dialog if its response arrives later.
     */
    private void showSaveRouteDialog() {
        saveRouteDialog = new SaveRouteDialog(this);
        saveRouteDialog.setRouteType(curRideMode);
        if (TextUtils.isEmpty(startPointName) || TextUtils.isEmpty(endPointName)) {
            Log.e(TAG, "startPointName==" + startPointName);
            Log.e(TAG, "endPointName==" + endPointName);
            saveRouteDialog.setRouteNameEmpty();
        } else {
            saveRouteDialog.setRouteName(startPointName + "-" + endPointName);
        }
        saveRouteDialog.setRidingType(0);
        saveRouteDialog.setBikeRecommend(0);
        saveRouteDialog.setRouteState(0);
        saveRouteDialog.setAddress(curCity);
        saveRouteDialog.setOnClickCallback(new SaveRouteDialog.OnClickCallback() {
            @Override
            public void onSave(String name, int type) {
                // The name and type passed in are not used here; addRoute reads the final values
                // from the dialog after the upload.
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
     * Option 0 sets ride mode 2 and option 1 sets ride mode 1. The choice updates the buttons and
     * the save dialog's route type; segments already drawn are not searched again, so the new mode
     * only affects later segments and the saved route type.
     */
    private void changeModeDialog() {
        List<String> labels = new ArrayList<>();
        labels.add(getResString(R.string.ride_route));
        labels.add(getResString(R.string.drive_route));
        int select = 0;
        if (curRideMode == 2) {
            select = 0;
        } else {
            select = 1;
        }
        selModeDialog = new SingleDialog(this, labels, "", select);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String label, int select) {
                if (select == 0) {
                    curRideMode = 2;
                } else {
                    curRideMode = 1;
                }

                ivAddRoute.setVisibility(View.INVISIBLE);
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
     * The track file is written in the IO part before the UI part asks for upload credentials, so
     * xmlFile exists by the time uploadALiOSS reads it. The loading dialog cannot be cancelled.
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
     * Concatenates the segments in order: all track points, their elevations and road names form
     * the track, and the waypoints come from markerList. The file is then written by
     * XmlUtils.createXml.
     */
    private File createXML() {
        List<Point> gpsLatLngList = new ArrayList<>();
        for (List<Point> points : allGpsList) {
            gpsLatLngList.addAll(points);
        }

        List<ElevationResponse> elevationResponseList = new ArrayList<>();
        for (List<ElevationResponse> responseList : allElevationResponseList) {
            if (responseList != null) {
                elevationResponseList.addAll(responseList);
            }
        }

        List<String> roadNameList = new ArrayList<>();
        for (List<String> roadList : allRoadList) {
            if (roadList != null) {
                roadNameList.addAll(roadList);
            }
        }

        List<LatLngBean> wptList = new ArrayList<>();
        for (PointAnnotation markers : markerList) {
            wptList.add(new LatLngBean(markers.getPoint().latitude(), markers.getPoint().longitude()));
        }

        List<LatLngBean> tarList = new ArrayList<>();
        for (Point point : gpsLatLngList) {
            tarList.add(new LatLngBean(point.latitude(), point.longitude()));
        }

        File xmlFile = XmlUtils.createXml(wptList, tarList, elevationResponseList, roadNameList);
        return xmlFile;
    }

    /**
     * Reads the temporary credentials from the "credentials" object. A missing field, a parse
     * error or a failed request ends the save with a failure toast.
     */
    private void getAliToken() {
        RetrofitUtils.getApiUrl().getAliyunTst()
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            JSONObject credentialsJo = jo.getJSONObject("credentials");
                            String securityToken = credentialsJo.getString("securityToken");
                            String accessKeySecret = credentialsJo.getString("accessKeySecret");
                            String accessKeyId = credentialsJo.getString("accessKeyId");

                            uploadALiOSS(accessKeyId, accessKeySecret, securityToken);

                        } catch (Exception e) {
                            e.printStackTrace();
                            hideLoadingDialog();
                            showToast(getResString(R.string.save_failed));
                        }
                    }

                    @Override
                    public void onFailure(int i, int i1) {
                        hideLoadingDialog();
                        showToast(getResString(R.string.save_failed));
                    }
                });
    }

    /**
     * Runs a blocking upload on the IO thread with temporary credentials and a client limited to
     * 15 s timeouts, 5 concurrent requests and 2 retries. The presigned URL goes to the UI part;
     * an empty string signals failure and stops the save.
     */
    private void uploadALiOSS(String AccessKeyId, String SecretKeyId, String Security) {
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String aliossUrl) {
                if (TextUtils.isEmpty(aliossUrl)) {
                    hideLoadingDialog();
                    showToast(getResString(R.string.save_failed));
                } else {
                    addRoute();
                }
            }

            @Override
            public void doOnIOThread() {
                //OSSStsTokenCredentialProvider：使用STS临时凭证
                OSSCredentialProvider ossCredentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, SecretKeyId, Security);
                ClientConfiguration clientConfigurationb = new ClientConfiguration();
                clientConfigurationb.setConnectionTimeout(15000); // 连接超时，默认15秒。
                clientConfigurationb.setSocketTimeout(15000); // socket超时，默认15秒。
                clientConfigurationb.setMaxConcurrentRequest(5); // 最大并发请求数，默认5个。
                clientConfigurationb.setMaxErrorRetry(2); // 失败后最大重试次数，默认2次。

                //创建OSSClient 实例
                OSS oss = new OSSClient(getContext().getApplicationContext(), Constant.endpoint, ossCredentialProvider);
                String dateFormat = DateUtils.dateToString(new Date(), "yyyyMMdd");

                //文件名 保证唯一
                String objectKey = "route/" + getUserId_2() + "/" + dateFormat + "/" + getUserId_2() + System.currentTimeMillis() + ".gpx";
                // The object key is built from the user id, the current date folder and a
                // millisecond timestamp, and the local xmlFile is uploaded under it.
                PutObjectRequest request = new PutObjectRequest(Constant.bucketName, objectKey, xmlFile.getPath());
                try {
                    //同步上传
                    oss.putObject(request);
                    aliossUrl = oss.presignPublicObjectURL(Constant.bucketName, objectKey);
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
     * Builds the add-route request. The whole track is sampled by AppUtils.samplingLatLngMapbox
     * and joined as "lat,lng|lat,lng"; the start is the first waypoint. Mark point altitudes are
     * converted back to metres and the dialog's riding type and bike recommendation are shifted up
     * by one. On success the screen is reset, the track file renamed after the route number, and
     * the detail screen opened.
     */
    private void addRoute() {
        //地图gps
        List<Point> pointList = new ArrayList<>();
        for (List<Point> points : allGpsList) {
            pointList.addAll(points);
        }

        pointList = AppUtils.samplingLatLngMapbox(pointList);
        StringBuilder latLngStringSb = new StringBuilder();
        for (int i = 0; i < pointList.size(); i++) {
            double lat = pointList.get(i).latitude();
            double lng = pointList.get(i).longitude();
            latLngStringSb.append(lat)
                    .append(",")
                    .append(lng)
                    .append("|");
        }
        // Drops the trailing "|" from the sampled point list.
        String latlonList = latLngStringSb.substring(0, latLngStringSb.length() - 1);
        String startPoint = null;
        if (markerList.size() > 0) {
            startPoint = markerList.get(0).getPoint().latitude() + "," + markerList.get(0).getPoint().longitude();
        }
        Log.e(TAG, "addRoute===============");

        List<MarkPoint> markPointRequestList = new ArrayList<>();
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
            markPointRequestList.add(markPoint);
        }
        AddRouteRequest request = new AddRouteRequest();
        request.setAscent(sumAscent);
        request.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100, 1));
        request.setDesc(routeDesc);
        request.setDescent(sumDescent);
        request.setDistance((int) sumDistance);
        request.setHeat(1);
        request.setLatLonList(latlonList);
        request.setMaxAltitude(String.valueOf(maxAltitude));
        request.setMinAltitude(String.valueOf(minAltitude));
        request.setName(saveRouteDialog.getRouteName());
        request.setOpenStatus(saveRouteDialog.getRouteState());
        request.setRidingType(saveRouteDialog.getRidingType() + 1);
        request.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        request.setAddress(saveRouteDialog.getAddress());
        request.setPlanUrl(aliossUrl);
        request.setRouteType(curRideMode);
        request.setSession(getSession());
        request.setSource(0);
        request.setStartLatLon(startPoint);
        request.setStartLat(String.valueOf(markerList.get(0).getPoint().latitude()));
        request.setStartLon(String.valueOf(markerList.get(0).getPoint().longitude()));
        request.setTimeZone(DateUtils.getTimeZone());
        request.setMarkPointsList(markPointRequestList);
        request.setMapType("2");

        RetrofitUtils.getApiUrl().addRoute402(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<RouteInfo>() {
                    @Override
                    public void onSuccess(RouteInfo routeInfo) {
                        hideLoadingDialog();
                        closeDialogSafety(saveRouteDialog);
                        if (routeInfo != null) {
                            // The reset runs before the rename and navigation; xmlFile is not part
                            // of the reset, so it can still be renamed afterwards.
                            reSetState();
                            //重命名
                            File routeDir = new File(FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "gpx");
                            String routeFileName = routeInfo.getRouteNo() + ".gpx";
                            File routeFileTar = new File(routeDir, routeFileName);
                            FileUtil.createFolder(routeFileTar);
                            xmlFile.renameTo(routeFileTar);
                            Intent intent = new Intent(getContext(), RouteDetailMapBoxActivity.class);
                            intent.putExtra("routeId", routeInfo.getId());
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int i, int i1) {
                        // The second callback argument is treated as a string resource id and
                        // shown before the generic failure toast.
                        showToast(getResString(i1));
                        hideLoadingDialog();
                        showToast(getResString(R.string.save_failed));
                    }
                });

    }

    /**
     * Highlights the add-route button once layout is done. autoRemove is off, so the overlay is
     * removed by the tap callback or in onDestroy.
     */
    private void showGuideView() {
        mHightLight = new HighLight(this)
                .autoRemove(false)
                .intercept(true)
                .setClickCallback(() -> mHightLight.remove())
                .setOnLayoutCallback(() -> {
                    //这里就是我们需要添加的高亮引导层布局了
                    mHightLight.addHighLight(R.id.iv_add_route, R.layout.guide_route, new OnLeftTopPosCallback(), new OvalLightShape());
                    mHightLight.show();
                });
    }

    private HighLight mHightLight;

    /**
     * Reverse-geocodes the first waypoint, limited to places, and keeps the first feature's text
     * as the city, also pushing it into the save dialog if that exists. It reads
     * markerList.get(0), so it must only run after a start waypoint exists. Errors are ignored.
     */
    private void getCurCity() {
        String curLocationGis = "";
        curLocationGis = markerList.get(0).getPoint().longitude() + "," + markerList.get(0).getPoint().latitude();
        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(curLocationGis, "place", "YOUR_MAPBOX_ACCESS_TOKEN")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String string = responseBody.string();
                            JSONObject jo = new JSONObject(string);
                            JSONArray featuresJa = jo.getJSONArray("features");
                            if (featuresJa.length() > 0) {
                                JSONObject obj = featuresJa.getJSONObject(0);
                                curCity = obj.getString("text");
                                if (saveRouteDialog != null) {
                                    saveRouteDialog.setAddress(curCity);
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

    private AskDialog permissionDialog;

    /**
     * Dismissing this one-button prompt reopens the route choice dialog.
     */
    private void show2YDialog() {
        permissionDialog = new AskDialog(this, getResString(R.string.prompt), getResString(R.string.route_per_2));
        permissionDialog.setOnlyConfirm();
        permissionDialog.setOnDismissListener(dialog -> {
            showSelectAddRouteDialog();
        });
        permissionDialog.show();
    }

    /**
     * Delivered on the main thread. It applies the same style mapping as the dialog but does not
     * write the preference.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMapStyleEvent(ChangeMapStyleEvent event) {
        if (event != null) {
            int style = event.getStyle();
            curMapStyle = style;
            if (style == 0) {
                loadMap("mapbox://styles/mapbox/outdoors-v11");
            } else if (style == 1) {
                loadMap("mapbox://styles/mapbox/satellite-v9");
            } else {
                loadMap("mapbox://styles/mapbox/satellite-streets-v11");
            }
        }
    }

    /**
     * Applies the same pitch arithmetic as switch3d and sets the label directly, without writing
     * the preference.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMapFaceEvent(ChangeMapFaceEvent event) {
        if (event != null) {
            isShow3d = event.isShow3d();
            if (isShow3d) {
                tv3d.setText(getResString(R.string.map_3d));
                if (cameraAnimationsPlugin != null && !(curPitch >= 70)) {
                    double last = 70 - curPitch;
                    cameraAnimationsPlugin.pitchBy(last,
                            new MapAnimationOptions.Builder()
                                    .duration(2000L)
                                    .build());
                }
            } else {
                tv3d.setText(getResString(R.string.map_2d));
                if (cameraAnimationsPlugin != null) {
                    double last = -curPitch;
                    cameraAnimationsPlugin.pitchBy(last,
                            new MapAnimationOptions.Builder()
                                    .duration(2000L)
                                    .build());
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeUnitEvent(ChangeUnitEvent event) {
        updateAltitude();
    }

    /**
     * 更新高程数据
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

        UnitBean altitudeBean = UnitConversionUtil.altitudeSetting(altitude);
        String value = altitudeBean.getValue();
        tvAltitudeUnit.setText(altitudeBean.getUnit());
        tvAltitude.setText(value);
    }

    /**
     * Pushes a waypoint undo entry (opType 0).
     */
    private void addHistoryWpt() {
        HistoryOpInfo historyOpInfo = new HistoryOpInfo();
        historyOpInfo.setOpType(0);
        historyOpInfoList.add(historyOpInfo);
    }


    /**
     * Set after a search result so that the next updateMapLine recentres on the newest waypoint
     * once.
     */
    private boolean isSearch;

    /**
     * Handles a place picked on the search screen; coordinates default to 0 if the extras are
     * missing. Each result is cached to the database first. In mark mode it opens the mark dialog
     * there; otherwise it applies the same waypoint rules as a map tap, with a limit of 100
     * waypoints, and centres on the start when it is the first waypoint.
     */
    private final ActivityResultLauncher<Intent> launcherPoiSearch = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Log.e("PoiSearchActivity", "getResultCode==" + result.getResultCode());
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                String content = result.getData().getStringExtra("content");
                double lat = result.getData().getDoubleExtra("lat", 0d);
                double lng = result.getData().getDoubleExtra("lng", 0d);
                Log.e("PoiSearchActivity", "lat==" + lat);
                Log.e("PoiSearchActivity", "lng==" + lng);

                SearchCacheEntity searchCacheEntity = new SearchCacheEntity();
                searchCacheEntity.setMapType(1);
                searchCacheEntity.setUserId(getUserId_2());
                searchCacheEntity.setContent(content);
                searchCacheEntity.setLat(lat);
                searchCacheEntity.setLon(lng);
                DbUtils.saveSearchCache(searchCacheEntity);
                Point point = Point.fromLngLat(lng, lat);
                //添加标记点
                if (isSelPoi) {
                    showAddMarkPoiDialog(point);
                    moveCamera(point);
                } else {
                    if (markerList.size() >= 100) return;
                    if (llBottom3.getVisibility() == View.VISIBLE) {
                        //移除起始点
                        if (markerList.size() > 0) {
                            removePoint(markerList.get(0));
                            markerList.clear();
                        }
                        addMark(point);
                    } else {
                        addMark(point);
                    }
                    if (markerList.size() == 1) {
                        moveCamera(markerList.get(0).getPoint());
                    }
                }
                isSearch = true;
            }
        }
    });

    /**
     * Jumps straight to zoom 15 on the point, without animation. mapboxMap is only set in loadMap,
     * which onCreate calls.
     */
    private void moveCamera(Point point) {
        mapboxMap.setCamera(new CameraOptions.Builder()
                .center(point)
                .zoom(15.0)
                .build());
    }

    /**
     * The chosen mode only affects segments searched afterwards; the button's icon is updated to
     * match.
     */
    private void showSelectRideModeDialog() {
        selectRideModeDialog = new SelectRideModeDialog(this, curRideMode);
        selectRideModeDialog.setOnClickListener(new SelectRideModeDialog.OnClickListener() {
            @Override
            public void onSelMode(int mode) {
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
     * Looks up the point type chosen for a new mark by its "pointNo" id. If the add dialog is
     * still showing it gets the new type, and the preview marker is redrawn with the type's icon
     * once Glide delivers it.
     */
    private final ActivityResultLauncher<Intent> launcherAddMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            int pointNo = result.getData().getIntExtra("pointNo", 0);
            PointTypeEntity pointTypeEntity = DbUtils.getPointTypeById(pointNo);
            if (pointTypeEntity != null) {
                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                    addMarkPoiDialog.setTypeInfo(pointTypeEntity);
                }
                Glide.with(this)
                        .load(pointTypeEntity.getPointsTypeUrl())
                        .dontAnimate()
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                View v = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                                ((ImageView) v.findViewById(R.id.iv_poi)).setPadding(0, 0, 0, 0);
                                ((ImageView) v.findViewById(R.id.iv_poi)).setImageDrawable(resource);
                                if (selMarker != null) {
                                    Bitmap bitmap = BitmapUtils.generate(v);
                                    selMarker.setIconImageBitmap(bitmap);
                                    updatePoint(selMarker);
                                }
                            }
                        });
            }
        }

    });

    /**
     * Opens the dialog for a new mark point with coordinates rounded to 6 decimals and a default
     * name ending in markIndex + 1 (markIndex 2 gives 3). The first stored point type is
     * preselected and drawn as a preview marker. Altitude and road name are fetched at the same
     * time and fill the dialog when they arrive.
     */
    private void showAddMarkPoiDialog(Point latLng) {
        MarkPointInfo markPointInfo = new MarkPointInfo();
        BigDecimal bgLat = BigDecimal.valueOf(latLng.latitude()).setScale(6, RoundingMode.HALF_UP);
        BigDecimal bgLng = BigDecimal.valueOf(latLng.longitude()).setScale(6, RoundingMode.HALF_UP);
        markPointInfo.setLat(bgLat.doubleValue());
        markPointInfo.setLng(bgLng.doubleValue());
        markPointInfo.setName(getResString(R.string.poi_list) + (markIndex + 1));

        addMarkPoiDialog = new EditMarkPoiDialog(this, markPointInfo);
        addMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick()) return;
                Intent intent = new Intent(getContext(), SelectPointTypeActivity.class);
                launcherAddMarkPointType.launch(intent);
            }

            @Override
            public void onSave(String name, String altitude, PointTypeEntity pointType) {
                // The mark is only recorded once Glide delivers the type icon: the annotation is
                // tagged with {"id": markIndex}, info and annotation are appended at the same
                // index, the counter moves on and an undo entry is pushed.
                addMarkPoiDialog.dismiss();
                Glide.with(getContext())
                        .load(pointType.getPointsTypeUrl())
                        .dontAnimate()
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                View v = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                                ((ImageView) v.findViewById(R.id.iv_poi)).setImageDrawable(resource);
                                PointAnnotation pointAnnotation = createPoint(latLng, v);
                                markPointInfo.setId(markIndex);
                                if (pointAnnotation != null) {
                                    JsonObject markerJo = new JsonObject();
                                    markerJo.addProperty("id", markIndex);
                                    pointAnnotation.setData(markerJo);
                                }
                                markPointList.add(pointAnnotation);
                                markPointInfo.setName(name);
                                markPointInfo.setAltitude(Integer.parseInt(altitude));
                                markPointInfo.setPointTypeEntity(pointType);
                                markPointInfoList.add(markPointInfo);
                                markPointAdapter.notifyDataSetChanged();
                                markIndex++;
                                addHistoryMarkPoint(markPointInfoList.size() - 1);
                            }
                        });

            }

            @Override
            public void onDel() {

            }
        });
        // Closing the dialog, whether saved or not, deletes the preview marker; a saved mark has
        // its own annotation.
        addMarkPoiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removePoint(selMarker);
                selMarker = null;
            }
        });
        addMarkPoiDialog.show();
        List<PointTypeEntity> allPointType = DbUtils.getAllPointType();
        if (allPointType != null && allPointType.size() > 0) {
            PointTypeEntity pointTypeEntity = allPointType.get(0);
            addMarkPoiDialog.setTypeInfo(pointTypeEntity);
            Glide.with(this)
                    .load(pointTypeEntity.getPointsTypeUrl())
                    .dontAnimate()
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            View v = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                            ((ImageView) v.findViewById(R.id.iv_poi)).setPadding(0, 0, 0, 0);
                            ((ImageView) v.findViewById(R.id.iv_poi)).setImageDrawable(resource);
                            selMarker = createPoint(latLng, v);

                        }
                    });
        }
        getPoiAltitude(bgLat.doubleValue(), bgLng.doubleValue());
        getRoadName(latLng.latitude(), latLng.longitude());
    }

    /**
     * Requests the elevation of a single point and writes it into whichever of the mark or
     * set-point dialogs is still showing; failures and empty results are ignored.
     */
    private void getPoiAltitude(double lat, double lng) {
        StringBuilder sb = new StringBuilder();
        sb.append(lat)
                .append(",")
                .append(lng)
                .append("|");
        String locations = sb.substring(0, sb.length() - 1);
        LocationsRequest request = new LocationsRequest();
        request.setLocations(locations);

        RetrofitUtils.getApiUrl().getElevation(request).compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            List<ElevationResponse> responseList = GsonUtils.json2Bean(s, new TypeToken<List<ElevationResponse>>() {
                            }.getType());

                            if (responseList != null && responseList.size() > 0) {
                                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                                    addMarkPoiDialog.setAltitudeInfo(responseList.get(0).getElevation());
                                }
                                if (setPointDialog != null && setPointDialog.isShowing()) {
                                    setPointDialog.setAltitudeInfo(responseList.get(0).getElevation());
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, int i1) {

                    }
                });
    }

    /**
     * Reverse-geocodes addresses and places in English and puts the first feature's text into
     * whichever dialog is still showing.
     */
    private void getRoadName(double lat, double lng) {
        String loc = lng + "," + lat;
        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(loc, "address,poi", "YOUR_MAPBOX_ACCESS_TOKEN", "en")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONObject jo = new JSONObject(responseBody.string());
                            JSONArray featuresJa = jo.getJSONArray("features");
                            if (featuresJa.length() > 0) {
                                JSONObject obj = featuresJa.getJSONObject(0);
                                String name = obj.getString("text");
                                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                                    addMarkPoiDialog.setRoadInfo(name);
                                }
                                if (setPointDialog != null && setPointDialog.isShowing()) {
                                    setPointDialog.setRoadInfo(name);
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
     * The stored name is cleared before the lookup, so a failed or pending lookup leaves it empty
     * and the save dialog falls back to an empty route name instead of showing an old one. The
     * isStart flag is captured by the callback to decide which name gets the answer.
     */
    private void getStartAndEndName(double lat, double lng, boolean isStart) {
        if (isStart) {
            startPointName = "";
        } else {
            endPointName = "";
        }
        String loc = lng + "," + lat;
        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(loc, "address,poi", "YOUR_MAPBOX_ACCESS_TOKEN", "en")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONObject jo = new JSONObject(responseBody.string());
                            JSONArray featuresJa = jo.getJSONArray("features");
                            if (featuresJa.length() > 0) {
                                JSONObject obj = featuresJa.getJSONObject(0);
                                String name = obj.getString("text");

                                if (isStart) {
                                    startPointName = name;
                                } else {
                                    endPointName = name;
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
     * 添加历史记录
     *
     * @param position
     */
    private void addHistoryMarkPoint(int position) {
        HistoryOpInfo historyOpInfo = new HistoryOpInfo();
        historyOpInfo.setOpType(1);
        historyOpInfo.setMarkPos(position);
        historyOpInfoList.add(historyOpInfo);
    }

    /**
     * 移除标记点
     *
     * @param position
     */
    private void removeMarkPoint(int position) {
        markPointInfoList.remove(position);
        removePoint(markPointList.get(position));
        markPointList.remove(position);
        markPointAdapter.notifyDataSetChanged();

        delHistoryMarkPoint(position);
    }

    /**
     * 删除撤销里面的标记
     *
     * @param position
     */
    private void delHistoryMarkPoint(int position) {
        for (int i = 0; i < historyOpInfoList.size(); i++) {
            if (historyOpInfoList.get(i).getOpType() == 1 && historyOpInfoList.get(i).getMarkPos() == position) {
                historyOpInfoList.remove(i);
                break;
            }
        }
    }

    /**
     * Edits the mark point at position. Saving updates its data and row, then redraws its
     * annotation with the chosen type's icon once loaded; deleting removes it. While the dialog is
     * open a preview marker with the current icon sits on the mark's position, reusing selMarker
     * if it already exists.
     */
    private void showEditMarkPoiDialog(int position) {
        editMarkPoiDialog = new EditMarkPoiDialog(this, markPointInfoList.get(position));
        editMarkPoiDialog.setEditInfo(markPointInfoList.get(position));
        editMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick()) return;
                Intent intent = new Intent(getContext(), SelectPointTypeActivity.class);
                intent.putExtra("pos", position);
                launcherEditMarkPointType.launch(intent);
            }

            @Override
            public void onSave(String name, String altitude, PointTypeEntity pointType) {
                editMarkPoiDialog.dismiss();

                markPointInfoList.get(position).setName(name);
                markPointInfoList.get(position).setAltitude(Integer.parseInt(altitude));
                markPointInfoList.get(position).setPointTypeEntity(pointType);
                markPointAdapter.notifyDataSetChanged();

                Glide.with(getContext())
                        .load(pointType.getPointsTypeUrl())
                        .dontAnimate()
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                View v = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                                ((ImageView) v.findViewById(R.id.iv_poi)).setImageDrawable(resource);
                                PointAnnotation pointAnnotation = markPointList.get(position);
                                Bitmap bitmap = BitmapUtils.generate(v);
                                pointAnnotation.setIconImageBitmap(bitmap);
                                updatePoint(pointAnnotation);
                            }
                        });

            }

            @Override
            public void onDel() {
                removeMarkPoint(position);
                editMarkPoiDialog.dismiss();
            }
        });

        // Instead of deleting it, the preview marker is moved to longitude −200, outside the
        // normal −180 to 180 range, so the next edit can reposition and reuse it.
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
        PointAnnotation marker = markPointList.get(position);
        PointTypeEntity pointTypeEntity = markPointInfoList.get(position).getPointTypeEntity();
        Glide.with(this)
                .load(pointTypeEntity.getPointsTypeUrl())
                .dontAnimate()
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ((ImageView) v.findViewById(R.id.iv_poi)).setPadding(0, 0, 0, 0);
                        ((ImageView) v.findViewById(R.id.iv_poi)).setImageDrawable(resource);
                        if (selMarker == null) {
                            selMarker = createPoint(marker.getPoint(), v);
                        } else {
                            selMarker.setPoint(marker.getPoint());
                            Bitmap bitmap = BitmapUtils.generate(v);
                            selMarker.setIconImageBitmap(bitmap);
                            updatePoint(selMarker);
                        }
                    }
                });
    }

    private void showSetPointDialog(Point latLng) {
        BigDecimal bgLat = BigDecimal.valueOf(latLng.latitude()).setScale(6, RoundingMode.HALF_UP);
        BigDecimal bgLng = BigDecimal.valueOf(latLng.longitude()).setScale(6, RoundingMode.HALF_UP);
        setPointDialog = new SetPointDialog(this);
        setPointDialog.setLatlngInfo(bgLat.doubleValue(), bgLng.doubleValue());
        setPointDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removePoint(setPointMark);
            }
        });
        setPointDialog.setCallBack(new SetPointDialog.CallBack() {

            @Override
            public void onSetA() {
                // Setting the start needs a bound navigation or e-bike device, or a connected
                // navigation device; otherwise the not-connected dialog opens.
                if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    setA();
                } else {
                    if (DeviceController.getInstance().hasNaviDevice()) {
                        setA();
                    } else {
                        showNotConnectDialog();
                    }
                }
            }

            @Override
            public void onSetPoi() {
            }

            // Besides the same device check, the end is rejected with a toast when it exactly
            // equals the current location; otherwise the mode picker opens and then routes from
            // the current location.
            @Override
            public void onSetB() {
                if (curPoint == null) return;
                if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    if (latLng.longitude() == curPoint.getPoint().longitude()
                            && latLng.latitude() == curPoint.getPoint().latitude()) {
                        showToast(getResString(R.string.repeat_point));
                    } else {
                        showSelModeDialog(latLng);
                    }
                } else {
                    if (DeviceController.getInstance().hasNaviDevice()) {
                        if (latLng.longitude() == curPoint.getPoint().longitude()
                                && latLng.latitude() == curPoint.getPoint().latitude()) {
                            showToast(getResString(R.string.repeat_point));
                        } else {
                            showSelModeDialog(latLng);
                        }
                    } else {
                        showNotConnectDialog();
                    }
                }
            }
        });
        setPointDialog.show();
        getPoiAltitude(bgLat.doubleValue(), bgLng.doubleValue());
        getRoadName(latLng.latitude(), latLng.longitude());
    }

    /**
     * Hands the preview marker to markerList so setCreateAPointView can read its coordinates and
     * replace it with an "A" marker, then shows the planning buttons.
     */
    private void setA() {
        setPointDialog.dismiss();
        isStartPlan = true;
        markerList.add(setPointMark);
        ivAddRoute.setVisibility(View.INVISIBLE);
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
        ivAddPoi.setVisibility(View.VISIBLE);
        setCreateAPointView();
    }

    /**
     * After a mode is picked, the same planning setup as setA runs, followed by routing from the
     * current location to the tapped point.
     */
    private void showSelModeDialog(Point point) {
        List<String> labels = new ArrayList<>();
        labels.add(getResString(R.string.ride_route));
        labels.add(getResString(R.string.drive_route));
        int select = 0;
        if (curRideMode == 2) {
            select = 0;
        } else {
            select = 1;
        }
        selModeDialog = new SingleDialog(this, labels, "", select);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String label, int select) {
                if (select == 0) {
                    curRideMode = 2;
                } else {
                    curRideMode = 1;
                }

                setPointDialog.dismiss();
                isStartPlan = true;
                markerList.add(setPointMark);
                ivAddRoute.setVisibility(View.INVISIBLE);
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
                ivAddPoi.setVisibility(View.VISIBLE);
                setCreateBPointView(point);
            }
        });
        selModeDialog.show();
    }

    /**
     * Same as the no-argument version but with an explicit end point, and without the duplicate
     * check, which onSetB has already done. It does nothing without a location marker.
     */
    private void setCreateBPointView(Point point) {
        if (curPoint != null) {
            curStep = 4;

            if (markerList.size() > 0) {
                removePoint(markerList.get(0));
            }
            markerList.clear();

            View v = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = v.findViewById(R.id.tv_name);
            tvName.setText("A");

            PointAnnotation pointAnnotation = createPoint(curPoint.getPoint(), v);
            markerList.add(pointAnnotation);
            getStartAndEndName(curPoint.getPoint().latitude(), curPoint.getPoint().longitude(), true);
            addMark(point);
            getCurCity();
        }
    }


    private DeviceNotConnectDialog deviceNotConnectDialog;

    /**
     * Only updates the edit dialog's type and the preview marker; the mark's own annotation is
     * redrawn when the dialog is saved.
     */
    private final ActivityResultLauncher<Intent> launcherEditMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            int pointNo = result.getData().getIntExtra("pointNo", 0);
            int pos = result.getData().getIntExtra("pos", 0);
            PointTypeEntity pointTypeEntity = DbUtils.getPointTypeById(pointNo);
            if (pointTypeEntity != null) {
                if (editMarkPoiDialog != null && editMarkPoiDialog.isShowing()) {
                    editMarkPoiDialog.setTypeInfo(pointTypeEntity);
                }
                Glide.with(this)
                        .load(pointTypeEntity.getPointsTypeUrl())
                        .dontAnimate()
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                View v = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                                ((ImageView) v.findViewById(R.id.iv_poi)).setPadding(0, 0, 0, 0);
                                ((ImageView) v.findViewById(R.id.iv_poi)).setImageDrawable(resource);
                                if (selMarker != null) {
                                    Bitmap bitmap = BitmapUtils.generate(v);
                                    selMarker.setIconImageBitmap(bitmap);
                                    updatePoint(selMarker);
                                }
                            }
                        });
            }
        }
    });

    /**
     * Planning starts only with a bound navigation or e-bike device, or a connected navigation
     * device.
     */
    private void checkDev() {
        if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
            startPlan();
        } else {
            if (DeviceController.getInstance().hasNaviDevice()) {
                startPlan();
            } else {
                showNotConnectDialog();
            }
        }
    }


    /**
     * The support-device link opens a help web page, ignoring repeated taps.
     */
    private void showNotConnectDialog() {
        deviceNotConnectDialog = new DeviceNotConnectDialog(this);
        deviceNotConnectDialog.getTvSupportDevice().setOnClickListener(v -> {
            if (isFastClick()) return;
            showH5(8, 0);
        });
        deviceNotConnectDialog.show();
    }

    /**
     * While no route is being planned, resuming refreshes the location and recentres on the user;
     * during planning the camera is left where it was.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isStartPlan) {
            LocationHelper.getInstance().getCurLocation();
            if (curPoint != null) {
                moveCamera(curPoint.getPoint());
                routeViewModel.myLat = String.valueOf(curPoint.getPoint().latitude());
                routeViewModel.myLon = String.valueOf(curPoint.getPoint().longitude());
            }
        }
    }

    /**
     * Back always asks before leaving, so an unsaved plan is never dropped silently.
     */
    @Override
    public void onBackPressed() {
        showGiveUpDialog();
    }

    private void initView() {
        mapView = findViewById(R.id.mapView);
        ctvTitle = findViewById(R.id.ctv_title);
        rlAltitude = findViewById(R.id.rl_altitude);
        tvAltitude = findViewById(R.id.tv_altitude);
        tvAltitudeUnit = findViewById(R.id.tv_altitude_unit);
        ivAltitude = findViewById(R.id.iv_altitude);
        tv3d = findViewById(R.id.tv_3d);
        ivMapSelect = findViewById(R.id.iv_map_select);
        ivLocation = findViewById(R.id.iv_location);
        ivAddRoute = findViewById(R.id.iv_add_route);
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
     * Cleans up in this order: map view, event bus, guide overlay, pending chart hide and pitch
     * listener. Dialogs owned by other dialogs are closed before their owners, and every dialog
     * field is then closed through closeDialogSafety.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mHightLight != null) {
            mHightLight.remove();
        }

        handler.removeCallbacksAndMessages(null);

        if (cameraAnimationsPlugin != null) {
            cameraAnimationsPlugin.removeCameraPitchChangeListener(myCameraChangeListener);
        }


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


        closeDialogSafety(selectAddRouteDialog);
        closeDialogSafety(routeMapTypeSelectDialog);

        closeDialogSafety(selectRideModeDialog);
        closeDialogSafety(giveUpDialog);
        closeDialogSafety(saveRouteDialog);
        closeDialogSafety(selectRideModeDialog);

        closeDialogSafety(addMarkPoiDialog);
        closeDialogSafety(editMarkPoiDialog);
        closeDialogSafety(setPointDialog);
        closeDialogSafety(selModeDialog);
        closeDialogSafety(deviceNotConnectDialog);
        closeDialogSafety(permissionDialog);
    }
}
