/*
 * Hosts a Mapbox map on which the user plans a route by tapping points. For each new pair of
 * points it fetches a directions segment, thins it with Douglas-Peucker, looks up elevations,
 * draws it as a polyline and plots an elevation profile with slope-colored overlays. It can also
 * place typed points of interest, then writes the route to a file, uploads it to OSS with
 * temporary credentials and registers it with the app's server. State lives in fields: markerList
 * holds the route markers in order, while allGpsList, allElevationResponseList, allRoadList and
 * polylineList hold one entry per routed segment at matching indices, and each added waypoint or
 * point of interest pushes a HistoryOpInfo so the back button can undo steps in reverse. Network
 * replies arrive asynchronously and feed updateMapLine and updateChart, which recompute totals
 * over every segment, and reSetState tears everything down after giving up or after a successful
 * save.
 */
package com.belrerio.mema.ui.home;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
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
import android.view.ViewGroup;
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
import com.google.gson.reflect.TypeToken;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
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
import com.belrerio.mema.AddRouteActivity;
import com.belrerio.mema.AltitudeAnalysisActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.PoiSearchActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.RouteDetailMapBoxActivity;
import com.belrerio.mema.RouteManageActivity;
import com.belrerio.mema.SelectPointTypeActivity;
import com.belrerio.mema.ThirdRouteActivity;
import com.belrerio.mema.adapter.MarkPointAdapter;
import com.belrerio.mema.base.BaseFragment;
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
import com.belrerio.mema.eventbus.CancelCreateRouteEvent;
import com.belrerio.mema.eventbus.ChangeMapFaceEvent;
import com.belrerio.mema.eventbus.ChangeMapStyleEvent;
import com.belrerio.mema.eventbus.ChangeUnitEvent;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.eventbus.SetFirstPointEvent;
import com.belrerio.mema.eventbus.StartCreateRouteEvent;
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

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.shape.OvalLightShape;

public class RouteMapboxFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "RouteMapbox";

    /**
     * Set by casting the attaching Context in onAttach, so this fragment can only live inside a
     * HomeActivity; used to request location permission checks and to open the support page.
     */
    private HomeActivity homeActivity;

    private MapView mapView;
    /**
     * Marker for the device's current location. It is created on the first style load or the first
     * GetLocationEvent that has a fix, and moved on later events. Starting a plan, using the
     * current location as start A and the "set end" choice all return early while it is null.
     */
    private PointAnnotation curPoint;
    /**
     * Marker that follows the point selected on the elevation chart; created on the first
     * selection and moved to longitude 0, latitude 0 by runnable after a chart gesture ends.
     */
    private PointAnnotation routePoint;
    private CameraAnimationsPlugin cameraAnimationsPlugin;
    private GesturesPlugin gesturesPlugin;
    private MapboxMap mapboxMap;

    private LinearLayout llTop;
    private CommonTitleView ctvTitle;
    private LinearLayout llLeft;
    private RelativeLayout rlAltitude;
    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private ImageView ivAltitude;
    private TextView tv3d;
    private ImageView ivMapSelect;
    private ImageView ivLocation;

    private RelativeLayout ivAddRoute;
    private RelativeLayout ivRouteList;

    private LinearLayout llBottom2;

    private LinearLayout viewStartPlan;
    /**
     * Planning step: 1 after planning starts with nothing placed, 2 once a first tapped point
     * exists and the start/end chooser llBottom3 shows, 3 once that point became start A and an
     * end is awaited, 4 when the current location became A and a tapped point the end. reSetState
     * sets 0. onClick branches on 1, 2 and 3 only.
     */
    private int curStep;
    /**
     * True while a route is being planned; it makes onMapClick add route markers instead of
     * opening SetPointDialog, and suppresses the recentering in onFragmentVisibleChange.
     */
    private boolean isStartPlan;
    /**
     * True while taps create points of interest instead of route markers; toggled by the add-POI
     * and ride-mode buttons and cleared by undo and reset.
     */
    private boolean isSelPoi;
    /**
     * Whether llBottom2 has already slid in, so its entrance animation plays only once per plan;
     * reSetState clears it.
     */
    private boolean hasShowB2;
    private TextView tvCreateTip;
    private ImageView ivRideModeSwitch;
    private View viewTriangle;
    private ImageView ivAddPoi;
    private ImageView ivRouteBack;
    private ImageView ivSearch;

    private LinearLayout llBottom3;
    private LinearLayout llSetStart;
    private LinearLayout llSetEnd;

    private LinearLayout llBottom4;

    private View viewCenter;

    private LinearLayout llBottom5;
    private RelativeLayout viewPointSwitch;
    private ImageView ivPoiSwitch;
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
    private View viewLineMark;

    private SlideRecyclerView rvPoint;
    private MarkPointAdapter markPointAdapter;

    private LinearLayout llBottom6;

    /**
     * Profile rows combined with slope segments, written by updateChart and read by showLineChart,
     * addSlopeLine and the altitude analysis screen; null until the first profile and after
     * reSetState.
     */
    private DisEleListEleAnalysisVo altitudeChartData;

    /**
     * Undo stack: op type 0 for each route marker added by addMark, op type 1 with a list position
     * for each saved point of interest. revokeRoute pops from the end.
     */
    private List<HistoryOpInfo> historyOpInfoList;

    /**
     * Per-segment lists, each appended once by updateMapLine per routed pair of markers. Index i
     * of allGpsList, allElevationResponseList, allRoadList and polylineList describes the same
     * segment, so they are grown and shrunk together.
     */
    private List<List<Point>> allGpsList;
    private List<List<ElevationResponse>> allElevationResponseList;
    private List<List<String>> allRoadList;

    /**
     * Points of interest and their map markers at matching indices; each marker carries a JSON id
     * equal to its MarkPointInfo id so a tap on the marker can find its entry.
     */
    private List<MarkPointInfo> markPointInfoList;
    private List<PointAnnotation> markPointList;

    private SelectRideModeDialog selectRideModeDialog;

    /**
     * Route markers in route order: index 0 is start A, the last is the current end B, and those
     * between carry numbers. An entry may be null when createPoint ran before the annotation
     * managers existed.
     */
    private List<PointAnnotation> markerList;
    /**
     * Endpoints of the next segment to route, set by addMark from the last two markers just before
     * searchRoute reads them.
     */
    private Point mStartPoint;
    private Point mEndPoint;
    private List<PolylineAnnotation> polylineList;

    private PointAnnotationManager pointAnnotationManager;
    /**
     * Created once in loadMap; every marker and polyline helper in this class is a no-op while
     * these are null.
     */
    private PolylineAnnotationManager polylineAnnotationManager;

    /**
     * The current add and edit dialogs for points of interest; the type-picker results and the
     * asynchronous altitude and road lookups check these to decide which dialog to update.
     */
    private EditMarkPoiDialog addMarkPoiDialog;
    private EditMarkPoiDialog editMarkPoiDialog;

    private DeviceNotConnectDialog deviceNotConnectDialog;

    /**
     * Route totals recomputed by updateChart over all segments and sent with the saved route;
     * sumDescent is always set to 0 there.
     */
    private int sumAscent;
    private double sumDescent;
    private double minAltitude;
    private double maxAltitude;
    private double avgUpSlope;
    private double sumDistance;
    /**
     * Next id for a point of interest. It is incremented after each save and reset to 0 only in
     * reSetState, so ids stay distinct within one plan even after deletions.
     */
    private int markIndex;
    private SaveRouteDialog saveRouteDialog;
    private SetPointDialog setPointDialog;
    /**
     * Preview marker: while adding it shows the chosen type at the tapped point, while editing it
     * highlights the edited point of interest.
     */
    private PointAnnotation selMarker;
    /**
     * Temporary marker dropped by a tap outside planning. It is removed when SetPointDialog is
     * dismissed, or adopted into markerList by setA or showSelModeDialog.
     */
    private PointAnnotation setPointMark;
    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;
    /**
     * Style URI last passed to loadMap, used to skip reloading the style already shown.
     */
    private String curStyle;
    private AskDialog permissionDialog;
    private HighLight mHightLight;
    /**
     * Route file built by createXML during saveRoute, uploaded by uploadALiOSS and renamed after
     * addRoute succeeds.
     */
    private File xmlFile;
    private String curCity;
    /**
     * Reverse-geocoded names of the start and end markers; when both are non-empty they prefill
     * the route name as "start-end".
     */
    private String startPointName;
    private String endPointName;
    private TextView mTvMsg;
    private String routeDesc;
    /**
     * Presigned URL of the uploaded route file, sent as the request's plan URL.
     */
    private String aliossUrl;
    /**
     * Whether the camera is tilted; mirrored into UserInfoHelper's route map face, 1 for tilted
     * and 0 for flat.
     */
    private boolean isShow3d;
    /**
     * Set when a search result adds a route marker so the next updateMapLine recenters once on the
     * last marker, then clears it.
     */
    private boolean isSearch;
    /**
     * Last pitch reported by the pitch listener; switch3d and changeMapFaceEvent animate by
     * differences from it.
     */
    private double curPitch;

    private int curMapStyle;//0 Outdoor 1 Satellite 2 Streets

    /**
     * 2 selects the cycling directions request and ride icons; any other value (the dialogs set 1)
     * selects driving. Sent as the route type on save.
     */
    private int curRideMode = 2;

    private SingleDialog selModeDialog;
    private View viewAnnotation;
    private SelectAddRouteDialog selectAddRouteDialog;
    private TipDialog giveUpDialog;

    /**
     * Used to delay hiding the chart selection; onDestroyView removes anything still pending.
     */
    private final Handler handler = new Handler();
    /**
     * True until the first style finishes loading; gates one-time setup in onStyleLoaded, the
     * style reset in loadMap and the pitch listener below.
     */
    private boolean isFirst = true;
    /**
     * Hides the distance info window and moves routePoint to longitude 0, latitude 0, taking the
     * chart-selection marker out of view once a chart gesture has ended.
     */
    private final Runnable runnable = new Runnable() {
        public void run() {
            if (viewAnnotation != null) {
                viewAnnotation.setVisibility(View.GONE);
                viewAnnotationManager.updateViewAnnotation(viewAnnotation, new ViewAnnotationOptions.Builder().anchor(ViewAnnotationAnchor.BOTTOM).build());
            }
            if (pointAnnotationManager != null) {
                if (routePoint != null) {
                    routePoint.setPoint(Point.fromLngLat(0,0));
                    updatePoint(routePoint);
                }
            }
        }
    };

    /**
     * Receives camera pitch changes: any non-zero pitch counts as 3D, so the label and the stored
     * map face follow the camera rather than the button alone.
     */
    private final CameraAnimatorChangeListener<Double> myCameraChangeListener = new CameraAnimatorChangeListener<Double>() {
        @Override
        public void onChanged(Double value) {
            // Changes reported before the first style load completes are ignored.
            if(isFirst) return;
            curPitch = value;
            isShow3d = curPitch != 0;
            Log.e("RouteMapbox", "onChanged  isShow3d==" + isShow3d);
            if (isShow3d) {
                tv3d.setText(getResString(R.string.map_3d));
                UserInfoHelper.getInstance().setRouteMapFace(1);
            } else {
                UserInfoHelper.getInstance().setRouteMapFace(0);
                tv3d.setText(getResString(R.string.map_2d));
            }
        }
    };

    private AsyncLayoutInflater asyncLayoutInflater;
    /**
     * Manages the info window shown above routePoint; obtained once in loadMap.
     */
    private ViewAnnotationManager viewAnnotationManager;

    /**
     * Handles a place picked in PoiSearchActivity. The result is first saved to the local search
     * cache with map type 1 and the user id, then treated like a map tap: in POI mode it opens the
     * add-point-of-interest dialog and recenters, otherwise it adds a route marker.
     */
    private final ActivityResultLauncher<Intent> launcherPoiSearch = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Log.e("PoiSearchActivity", "getResultCode==" + result.getResultCode());
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                String content = result.getData().getStringExtra("content");
                double lat = result.getData().getDoubleExtra("lat", 0.0);
                double lng = result.getData().getDoubleExtra("lng", 0.0);

                Log.e("PoiSearchActivity", "lat==" + lat);
                Log.e("PoiSearchActivity", "lng==" + lng);

                SearchCacheEntity entity = new SearchCacheEntity();
                entity.setMapType(1);
                entity.setUserId(getUserId());
                entity.setContent(content);
                entity.setLat(lat);
                entity.setLon(lng);
                DbUtils.saveSearchCache(entity);

                Point point = Point.fromLngLat(lng, lat);
                if (isSelPoi) {
                    showAddMarkPoiDialog(point);
                    moveCamera(point);
                } else {
                    // Caps the route at 100 markers; a result beyond that is dropped before
                    // isSearch is set.
                    if (markerList.size() >= 100) {
                        return;
                    }
                    // llBottom3 visible means only an unassigned first point exists, so the result
                    // replaces it instead of becoming a second marker.
                    if (llBottom3.getVisibility() == View.VISIBLE) {
                        if (markerList.size() > 0) {
                            removePoint(markerList.get(0));
                            markerList.clear();
                        }
                        addMark(point);
                    } else {
                        addMark(point);
                    }
                    // Only the first marker recenters here; later markers recenter in
                    // updateMapLine via isSearch once their segment is drawn.
                    if (markerList.size() == 1) {
                        //添加第一个标记点
                        moveCamera(markerList.get(0).getPoint());
                    }
                }
                // Tells updateMapLine to recenter on the last marker after the segment reply
                // arrives.
                isSearch = true;
            }
        }
    });

    /**
     * Result of picking a type while adding a point of interest: the dialog shows the new type,
     * and once Glide delivers its icon the preview marker selMarker is redrawn with it.
     */
    private final ActivityResultLauncher<Intent> launcherAddMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                int pointNo = result.getData().getIntExtra("pointNo", 0);
                PointTypeEntity entity = DbUtils.getPointTypeById(pointNo);
                if (entity != null) {
                    if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                        addMarkPoiDialog.setTypeInfo(entity);
                    }
                    Glide.with(this).load(entity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                            ImageView ivPoi = view.findViewById(R.id.iv_poi);
                            // Padding is removed for the preview icon; the saved marker built in
                            // showAddMarkPoiDialog's onSave keeps the layout's padding.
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
        }
    });

    /**
     * Same as the add case but for the edit dialog; the edited point's own marker in markPointList
     * keeps its old icon until the dialog's onSave redraws it.
     */
    private final ActivityResultLauncher<Intent> launcherEditMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                int pointNo = result.getData().getIntExtra("pointNo", 0);
                int pos = result.getData().getIntExtra("pos", 0);
                PointTypeEntity entity = DbUtils.getPointTypeById(pointNo);
                if (entity != null) {

                    if (editMarkPoiDialog != null && editMarkPoiDialog.isShowing()) {
                        editMarkPoiDialog.setTypeInfo(entity);
                    }

                    Glide.with(this).load(entity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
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
        }
    });

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        homeActivity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only views are bound here; the map, lists, adapter and listeners are set up in
        // onFragmentFirstVisible.
        View view = inflater.inflate(R.layout.fm_route_mapbox, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Marks the shared route view model as using map type 1, the same value stored with search
        // cache entries and passed to PoiSearchActivity.
        routeViewModel.mapType = 1;
        // Restores the last chosen style and tilt from UserInfoHelper; style 0 is outdoor, 1
        // satellite and anything else satellite-streets.
        curMapStyle = UserInfoHelper.getInstance().getRouteMapBoxStyle();
        isShow3d = UserInfoHelper.getInstance().getRouteMapFace() == 1;
        Log.e("RouteMapbox", "isShow3d==" + isShow3d);
        if (isShow3d) {
            tv3d.setText(getResString(R.string.map_3d));
        } else {
            tv3d.setText(getResString(R.string.map_2d));
        }
        if (curMapStyle == 0) {
            loadMap(MAPBOX_OUTDOOR);
        } else if (curMapStyle == 1) {
            loadMap(MAPBOX_SATELLITE);
        } else {
            loadMap(MAPBOX_STREETS);
        }

        updateAltitude();

        // Working state for one plan; reSetState clears these lists in place rather than replacing
        // them.
        historyOpInfoList = new ArrayList<>();
        markPointInfoList = new ArrayList<>();
        markPointList = new ArrayList<>();
        markerList = new ArrayList<>();
        polylineList = new ArrayList<>();

        allGpsList = new ArrayList<>();
        allElevationResponseList = new ArrayList<>();
        allRoadList = new ArrayList<>();

        // The title bar's right button is the finish action that opens the save dialog; it stays
        // hidden until a segment is drawn in updateMapLine. Back asks whether to give up the plan.
        ctvTitle.changeTitle(getResString(R.string.add_route_1));
        ctvTitle.setRightGone();
        ctvTitle.setRightText(getResString(R.string.finish));
        ctvTitle.setRightClick(v -> {
            if (isFastClick()) {
                return;
            }
            showSaveRouteDialog();
        });
        ctvTitle.setBackClickListener(v -> {
            showGiveUpDialog();
        });

        // The profile's y-axis unit label follows the user's altitude unit, e.g. "(m)" when that
        // unit string is "m".
        String altitudeUnit = UnitConversionUtil.getAltitudeUnit();
        String unit = "(" + altitudeUnit + ")";
        tvUnit.setText(unit);

        // Row delete buttons remove a point of interest through removeMarkPoint; a row tap opens
        // its edit dialog unless it follows another click too quickly.
        markPointAdapter = new MarkPointAdapter(R.layout.item_mark_point, markPointInfoList);
        markPointAdapter.addChildClickViewIds(R.id.view_delete);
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
                if (isFastClick()) {
                    return;
                }
                showEditMarkPoiDialog(position);
            }
        });

        rvPoint.setLayoutManager(new LinearLayoutManager(context));
        rvPoint.setAdapter(markPointAdapter);

        initLineChart();

        tv3d.setOnClickListener(this);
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

        // The guide highlight around the add-route button is shown once per stored user id;
        // saveGuide is written before showing, so it is not repeated even if the guide is closed
        // early.
        if (DbUtils.needGuide(Constant.comm_user_id, 1)) {
            DbUtils.saveGuide(Constant.comm_user_id, 1);
            showGuideView();
        }

        // Registers the Subscribe handlers below; onDestroyView unregisters them.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        Log.e(TAG, "isVisible==" + isVisible);
        // Outside planning, each time the fragment becomes visible it requests a fresh location,
        // recenters on the last known marker and copies its coordinates into routeViewModel as
        // strings.
        if (!isStartPlan && isVisible) {
            LocationHelper.getInstance().getCurLocation();
            if (curPoint != null) {
                moveCamera(curPoint.getPoint());
                routeViewModel.myLat = String.valueOf(curPoint.getPoint().latitude());
                routeViewModel.myLon = String.valueOf(curPoint.getPoint().longitude());
            }
        }
    }

    /**
     * Style URIs for the three map choices; curMapStyle 0, 1 and 2 select outdoor, satellite and
     * satellite-streets respectively.
     */
    private static final String MAPBOX_SATELLITE = "mapbox://styles/mapbox/satellite-v9";
    private static final String MAPBOX_OUTDOOR = "mapbox://styles/mapbox/outdoors-v11";
    private static final String MAPBOX_STREETS = "mapbox://styles/mapbox/satellite-streets-v11";

    /**
     * Access token passed with each Mapbox directions and geocoding request in this class.
     */
    private static final String MAPBOX_TOKEN = "YOUR_MAPBOX_ACCESS_TOKEN";

    /**
     * Switches the map to the given style and, on the first call, wires up the annotation
     * managers, camera plugin, view annotation manager and tap listeners. Managers and gesture
     * listeners sit behind null checks so repeated style changes do not add duplicates. The style
     * loads asynchronously; onStyleLoaded then does the first-load work of placing the location
     * marker and applying the saved pitch.
     */
    private void loadMap(String style) {
        // The style already shown is not reloaded.
        if (!TextUtils.isEmpty(curStyle) && curStyle.equals(style)) {
            return;
        }
        curStyle = style;
        if (!isFirst) {
            Log.e(TAG, "loadStyleUri");
            mapView.getMapboxMap().loadStyleUri("");
        }
        MapBoxUtils.setupMap(mapView);

        AnnotationPlugin annotationPlugin = (AnnotationPlugin) mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        if (annotationPlugin != null) {
            if (pointAnnotationManager == null) {
                // The point manager is created once. The line manager's AnnotationConfig names
                // point_layer as the layer to sit below, so route lines render beneath the
                // markers.
                pointAnnotationManager = (PointAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation, new AnnotationConfig("", "point_layer", "point_source"));
                polylineAnnotationManager = (PolylineAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PolylineAnnotation, new AnnotationConfig("point_layer", "line_layer", "line_source"));
                pointAnnotationManager.addClickListener(new OnPointAnnotationClickListener() {
                    @Override
                    public boolean onAnnotationClick(@NonNull PointAnnotation annotation) {
                        // Markers whose data holds an id are points of interest, tagged in
                        // showAddMarkPoiDialog; the id is matched to a list position to open the
                        // edit dialog. Any other marker, such as a route marker, forwards its
                        // coordinates to onMapClick as if the map itself had been tapped there.
                        JsonElement data = annotation.getData();
                        if (data != null && data.isJsonObject()) {
                            JsonObject jsonObject = data.getAsJsonObject();
                            if (jsonObject != null) {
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
                            } else {
                                onMapClick(annotation.getPoint());
                            }
                        } else {
                            onMapClick(annotation.getPoint());
                        }
                        return true;
                    }
                });
                // Returning true marks long presses on markers as handled; nothing else is done
                // with them.
                pointAnnotationManager.addLongClickListener(new OnPointAnnotationLongClickListener() {
                    @Override
                    public boolean onAnnotationLongClick(@NonNull PointAnnotation annotation) {
                        Log.e(TAG, "onAnnotationLongClick");
                        return true;
                    }
                });
            }
        }

        cameraAnimationsPlugin = (CameraAnimationsPlugin) mapView.getPlugin("MAPBOX_CAMERA_PLUGIN_ID");
        if (viewAnnotationManager == null) {
            viewAnnotationManager = mapView.getViewAnnotationManager();
        }

        if (gesturesPlugin == null) {
            gesturesPlugin = (GesturesPlugin) mapView.getPlugin("MAPBOX_GESTURES_PLUGIN_ID");
            if (gesturesPlugin != null) {
                // A tap and a long press on the map both go through onMapClick and are reported as
                // handled.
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
        // The map's first child gets a solid background while the style loads; onStyleLoaded makes
        // it transparent again.
        mapView.getChildAt(0).setBackgroundColor(getResColor(android.R.color.holo_blue_dark));
        MapboxHelper helper = new MapboxHelper();
        mapboxMap.loadStyle(helper.createStyle(style), new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                Log.e(TAG, "onStyleLoaded");
                mapView.getChildAt(0).setBackgroundColor(getResColor(android.R.color.transparent));

                // Map labels follow the device locale.
                StyleInterfaceExtensionKt.localizeLabels(style, Locale.getDefault());

                // One-time setup after the first style load: place the location marker if
                // LocationHelper already has coordinates, center on it, then tilt to the saved
                // face.
                if (isFirst) {
                    isFirst = false;
                    if (LocationHelper.getInstance().getLongitude1() != null && LocationHelper.getInstance().getLatitude1() != null && curPoint == null) {
                        Point myPoint = Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude());
                        View view = LayoutInflater.from(context).inflate(R.layout.a_map_mark, mapView, false);
                        curPoint = createPoint(myPoint, view);
                        if (curPoint != null) {
                            routeViewModel.myLat = String.valueOf(curPoint.getPoint().latitude());
                            routeViewModel.myLon = String.valueOf(curPoint.getPoint().longitude());
                        }
                        moveCamera(myPoint);
                    }
                    Log.e("RouteMapbox", "isShow3d==" + isShow3d);
                    if (isShow3d) {
                        if (cameraAnimationsPlugin != null) {
                            Log.e("RouteMapbox", "pitchBy 70.0");
                            // pitchBy is relative, so 70 tilts up from the freshly loaded pitch
                            // and -85 flattens it; both animate over 2000 ms.
                            cameraAnimationsPlugin.pitchBy(70.0,new MapAnimationOptions.Builder().duration(2000).build());
                        }
                    } else {
                        if (cameraAnimationsPlugin != null) {
                            Log.e("RouteMapbox", "pitchBy -85");
                            cameraAnimationsPlugin.pitchBy(-85.0,new MapAnimationOptions.Builder().duration(2000).build());
                        }
                    }
                    if (cameraAnimationsPlugin != null) {
                        // The pitch listener is attached only after isFirst has been cleared, so
                        // it receives the tilt animation started just above.
                        cameraAnimationsPlugin.addCameraPitchChangeListener(myCameraChangeListener);
                    }
                }
            }
        });

    }

    /**
     * Central tap handler for map and marker taps. While planning it either opens the
     * point-of-interest dialog or adds a route marker, at most 100 and replacing a lone unassigned
     * first point while llBottom3 shows. Outside planning, POI mode first restores the home
     * buttons and posts CancelCreateRouteEvent before opening the dialog; otherwise a temporary
     * marker is dropped and SetPointDialog offers the point as start or end.
     */
    public void onMapClick(Point point) {
        if (isStartPlan) {
            if (isSelPoi) {
                showAddMarkPoiDialog(point);
                return;
            }
            if (markerList.size() == 100) {
                return;
            }
            if (llBottom3.getVisibility() == View.VISIBLE) {
                if (markerList.size() > 0) {
                    removePoint(markerList.get(0));
                    markerList.clear();
                }
                addMark(point);
            } else {
                addMark(point);
            }
            return;
        }
        if (isSelPoi) {
            llBottom6.setVisibility(View.INVISIBLE);
            ivAddRoute.setVisibility(View.VISIBLE);
            ivRouteList.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new CancelCreateRouteEvent());
            showAddMarkPoiDialog(point);
            return;
        }
        // The temporary marker is kept in setPointMark so the dialog can either adopt it into
        // markerList or remove it on dismiss.
        View view = LayoutInflater.from(context).inflate(R.layout.view_first_point, mapView, false);
        setPointMark = createPoint(point, view);
        showSetPointDialog(point);
    }

    /**
     * Configures the elevation chart once: no legend, description, right axis, vertical scaling,
     * zoom or double-tap zoom; horizontal drag only; a dashed horizontal grid on the left axis;
     * distance labels at the bottom. Selecting a value maps it back to a map position and a
     * distance label, and the marker view draws the popup on the chart itself.
     */
    private void initLineChart() {
        lineChart.setVisibleXRangeMinimum(3);
        lineChart.setDrawGridBackground(false);
        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);
        Description des = lineChart.getDescription();
        des.setEnabled(false);
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);
        lineChart.setDrawBorders(false);
        lineChart.setScaleYEnabled(false);
        lineChart.setExtraRightOffset(20);
        lineChart.setExtraBottomOffset(10);
        lineChart.setExtraTopOffset(0);
        lineChart.setExtraLeftOffset(10);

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
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1);
        xAxis.setTextColor(getResColor(R.color.color_76777D));
        xAxis.setTextSize(10);
        xAxis.setAvoidFirstLastClipping(true);//图标自动缩放  绘制在chart 边缘


        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // 获取图标上存储的数据
                Object data = e.getData();

                // Only entries built in showLineChart carry a Point; entries of the slope overlays
                // carry none and are ignored here.
                if (data instanceof Point) {
                    Point point = (Point) data;
                    // First selection: create the route marker, then asynchronously inflate the
                    // info window anchored above it and bound to its feature id. mTvMsg is only
                    // assigned once that inflation completes.
                    if (routePoint == null) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_show_distance, mapView, false);
                        routePoint = createPoint(point, view);
                        if (viewAnnotationManager != null) {
                            asyncLayoutInflater = new AsyncLayoutInflater(context);
                            viewAnnotationManager.addViewAnnotation(R.layout.view_map_infowindow,
                                    new ViewAnnotationOptions.Builder().geometry(point).anchor(ViewAnnotationAnchor.BOTTOM)
                                            .associatedFeatureId(routePoint.getFeatureIdentifier())
                                            .build(), asyncLayoutInflater, new Function1<View, Unit>() {
                                        @Override
                                        public Unit invoke(View view) {
                                            viewAnnotation = view;
                                            mTvMsg = viewAnnotation.findViewById(R.id.tv_msg);

                                            // e.getX() is the distance from the profile's start,
                                            // formatted with the user's distance unit as value
                                            // followed by unit.
                                            UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());
                                            String value = unitBean.getValue() + unitBean.getUnit();
                                            mTvMsg.setText(value);
                                            return null;
                                        }
                                    });
                        }
                    } else {
                        // Later selections move the existing marker and info window and make the
                        // window visible again after runnable hid it.
                        routePoint.setPoint(point);
                        updatePoint(routePoint);
                        if (viewAnnotation != null) {
                            viewAnnotation.setVisibility(View.VISIBLE);
                            UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());
                            String value = unitBean.getValue() + unitBean.getUnit();
                            mTvMsg.setText(value);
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
                // Removing before posting restarts the 200 ms delay, so only the last gesture end
                // in a quick series hides the selection.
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

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        LineChartMarkerView lineChartMarkerView = new LineChartMarkerView(context, R.layout.view_route_chart_mark);
        // setChartView lets the marker view place its popup relative to this chart.
        lineChartMarkerView.setChartView(lineChart);
        lineChart.setMarker(lineChartMarkerView);
    }

    /**
     * Reacts to a location update. When both coordinates read -1 no fix is known yet and the event
     * is ignored. Otherwise the location marker moves, or is created and centered on for the first
     * fix, the coordinates are copied into routeViewModel as strings and the altitude badge
     * refreshes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent event) {
        if (LocationHelper.getInstance().getLatitude() == -1 && LocationHelper.getInstance().getLongitude() == -1) {
            return;
        }
        if (curPoint != null) {
            curPoint.setPoint(Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude()));
            updatePoint(curPoint);
            routeViewModel.myLat = String.valueOf(curPoint.getPoint().latitude());
            routeViewModel.myLon = String.valueOf(curPoint.getPoint().longitude());
        } else {
            Point myPoint = Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude());
            View view = LayoutInflater.from(context).inflate(R.layout.a_map_mark, mapView, false);
            curPoint = createPoint(myPoint, view);
            if (curPoint != null) {
                routeViewModel.myLat = String.valueOf(curPoint.getPoint().latitude());
                routeViewModel.myLon = String.valueOf(curPoint.getPoint().longitude());
            }
            // Only the first fix recenters; later fixes leave the camera where the user moved it.
            moveCamera(myPoint);
        }
        updateAltitude();
    }

    /**
     * Adds a route marker at the given point. The first marker is an unassigned point shown while
     * llBottom3 asks whether it is the start or end. Each later marker becomes the new end "B",
     * its name is reverse geocoded into endPointName and the previous end is renumbered; the
     * segment between the last two markers is then requested. Every call pushes an undo entry of
     * type 0.
     */
    private void addMark(Point point) {
        if (markerList.size() == 0) {
            //添加起点A Marker
            curStep = 2;
            View view = LayoutInflater.from(context).inflate(R.layout.view_first_point, mapView, false);
            markerList.add(createPoint(point, view));
            ivRideModeSwitch.setVisibility(View.VISIBLE);
            viewTriangle.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ivAddPoi.setVisibility(View.VISIBLE);

            ctvTitle.setRightGone();
            llBottom4.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom5.setVisibility(View.INVISIBLE);
            llBottom3.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(llBottom3, "translationY", llBottom3.getTranslationY(), 0).start();

            EventBus.getDefault().post(new SetFirstPointEvent());
        } else {
            //添加途径点
            View view = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView textView = view.findViewById(R.id.tv_name);
            textView.setText("B");
            // The lookup is asynchronous; endPointName stays empty until the reply arrives.
            getStartAndEndName(point.latitude(), point.longitude(), false);
            markerList.add(createPoint(point, view));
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
        addHistoryWpt();
        // With three or more markers the one just before the new end is relabeled with its
        // position: for markers A, B, C the old B at index 1 becomes "1"; adding a fourth relabels
        // index 2 as "2".
        if (markerList.size() > 2) {
            //修改之前B点 +当前B
            View view = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView textView = view.findViewById(R.id.tv_name);
            textView.setText(String.valueOf(markerList.size() - 2));
            markerList.get(markerList.size() - 2).setIconImageBitmap(BitmapUtils.generate(view));
            updatePoint(markerList.get(markerList.size() - 2));
        }

        // Routing runs only once there is a pair; with a single marker the user still has to
        // choose start or end.
        if (markerList.size() >= 2) {
            mStartPoint = markerList.get(markerList.size() - 2).getPoint();
            mEndPoint = markerList.get(markerList.size() - 1).getPoint();
            searchRoute();
        }
    }

    /**
     * Requests directions for mStartPoint to mEndPoint, cycling when curRideMode is 2 and driving
     * otherwise, with coordinates sent as "longitude,latitude". A reply goes to dealRouteSearch;
     * any failure removes the marker that triggered the request through revokePoint, closes the
     * loading dialog and shows a toast.
     */
    private void searchRoute() {
        showLoadingDialog();
        String locations = mStartPoint.longitude() + "," + mStartPoint.latitude();
        String locations2 = mEndPoint.longitude() + "," + mEndPoint.latitude();
        // The segment starts where the previous polyline actually ended rather than at the tapped
        // marker, so consecutive segments join end to start even when the service moved the point
        // onto a road.
        if (polylineList.size() > 0) {
            List<Point> points = polylineList.get(polylineList.size() - 1).getPoints();
            if (points.size() > 0) {
                locations = points.get(points.size() - 1).longitude() + "," + points.get(points.size() - 1).latitude();
            }
        }

        if (curRideMode == 2) {
            RetrofitUtils.getApiUrl().getMapBoxCyclingRoute(locations, locations2, MAPBOX_TOKEN, true, "geojson")
                    .compose(observableToMain())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull ResponseBody body) {
                            Log.e(TAG, "onNext");
                            // result is declared outside the try so that, when parsing fails, a
                            // reply carrying a "message" field can still be shown to the user.
                            String result = null;
                            try {
                                result = body.string();
                                dealRouteSearch(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Undoing the triggering marker keeps markerList one longer than
                                // polylineList, the shape revokeRoute and the next searchRoute
                                // expect.
                                revokePoint();
                                hideLoadingDialog();
                                try {
                                    if (!TextUtils.isEmpty(result)) {
                                        JSONObject jsonObject = new JSONObject(result);
                                        String message = jsonObject.getString("message");
                                        showToast(message);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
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
        } else {
            // The driving request also passes "maxspeed", "geojson" and "full"; the reply is
            // handled exactly like the cycling one.
            RetrofitUtils.getApiUrl().getMapBoxDrivingRoute(locations, locations2, MAPBOX_TOKEN, "maxspeed", "geojson", "full", true)
                    .compose(observableToMain())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull ResponseBody body) {
                            Log.e(TAG, "onNext");
                            String result = null;
                            try {
                                result = body.string();
                                dealRouteSearch(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                revokePoint();
                                hideLoadingDialog();
                                try {
                                    if (!TextUtils.isEmpty(result)) {
                                        JSONObject jsonObject = new JSONObject(result);
                                        String message = jsonObject.getString("message");
                                        showToast(message);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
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
     * Walks routes[0].legs[].steps[].geometry.coordinates of the GeoJSON directions reply; each
     * coordinate is [longitude, latitude] and gets its step's road name at the same index in
     * roadList. A missing key throws, which searchRoute's handler treats as a failed search. An
     * empty geometry undoes the marker. Elevation lookup and drawing continue in getAltitudeData,
     * and the loading dialog is closed by updateMapLine.
     */
    private void dealRouteSearch(String result) throws Exception {
        List<Point> pointList = new ArrayList<>();
        List<String> roadList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(result);
        JSONArray jsonArray = jsonObject.getJSONArray("routes").getJSONObject(0).getJSONArray("legs");
        for (int i1 = 0; i1 < jsonArray.length(); i1++) {
            JSONObject jsonObject1 = jsonArray.getJSONObject(i1);
            JSONArray steps = jsonObject1.getJSONArray("steps");
            for (int j = 0; j < steps.length(); j++) {
                JSONObject jsonObject2 = steps.getJSONObject(j);
                String roadName = jsonObject2.getString("name");
                Log.e(TAG, "roadName==" + roadName);
                JSONObject jsonObject3 = jsonObject2.getJSONObject("geometry");
                JSONArray coordinates = jsonObject3.getJSONArray("coordinates");
                for (int k = 0; k < coordinates.length(); k++) {
                    JSONArray location = coordinates.getJSONArray(k);
                    pointList.add(Point.fromLngLat(location.getDouble(0), location.getDouble(1)));
                    roadList.add(roadName);
                }
            }
        }
        if (pointList.size() == 0) {
            hideLoadingDialog();
            revokePoint();
            return;
        }

        //优化（利用Douglas-Peucker进行压缩轨迹）
        doTask(new Task<Void>() {

            @Override
            public void doOnUIThread(Void data) {
            }

            @Override
            public void doOnIOThread() {
                getAltitudeData(pointList, roadList);
            }
        });
    }


    /**
     * Rounds each point to six decimals with HALF_UP, so 120.1234565 becomes 120.123457, pairs it
     * with its road name, thins the list with DouglasPeuckerUtil and requests one elevation per
     * remaining point. The request string is "lat,lng" pairs joined by "|", for example
     * "30.1,120.2|30.3,120.4". Success, a parse failure and a request failure all end in
     * updateMapLine.
     */
    private void getAltitudeData(List<Point> pointList, List<String> roadList) {
        List<PointInfo> sourcePoints = new ArrayList<>();
        for (int i = 0; i < pointList.size(); i++) {
            double lat = BigDecimal.valueOf(pointList.get(i).latitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
            double lng = BigDecimal.valueOf(pointList.get(i).longitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
            PointInfo pointInfo = new PointInfo();
            pointInfo.setLat(lat);
            pointInfo.setLng(lng);
            // Road names fall back to an empty string when roadList is shorter than pointList.
            if (i < roadList.size()) {
                pointInfo.setRoadName(roadList.get(i));
            } else {
                pointInfo.setRoadName("");
            }
            sourcePoints.add(pointInfo);
        }

        List<PointInfo> resultPoints = DouglasPeuckerUtil.dealData(sourcePoints);

        List<Point> gpsLatLngList = new ArrayList<>();
        List<ElevationResponse> elevationResponseList = new ArrayList<>();
        StringBuilder locations = new StringBuilder();
        // points and gpsLatLngList hold the same coordinates; one becomes the drawn polyline, the
        // other the segment's entry in allGpsList.
        List<Point> points = new ArrayList<>();

        List<String> allRoadList = new ArrayList<>();
        for (PointInfo pointInfo : resultPoints) {
            locations.append(pointInfo.getLat()).append(",")
                    .append(pointInfo.getLng()).append("|");
            gpsLatLngList.add(Point.fromLngLat(pointInfo.getLng(), pointInfo.getLat()));
            points.add(Point.fromLngLat(pointInfo.getLng(), pointInfo.getLat()));
            // Default ElevationResponse objects, one per point, are what updateMapLine receives if
            // the elevation call fails, keeping the counts equal.
            elevationResponseList.add(new ElevationResponse());
            allRoadList.add(pointInfo.getRoadName());
        }
        // Drops the trailing "|".
        String latlngStr = locations.substring(0, locations.length() - 1);
        LocationsRequest locationsRequest = new LocationsRequest();
        locationsRequest.setLocations(latlngStr);
        RetrofitUtils.getApiUrl().getElevation(locationsRequest).compose(observableToMain()).subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String s) {

                try {
                    List<ElevationResponse> elevationResponses = GsonUtils.json2Bean(s, new TypeToken<List<ElevationResponse>>() {
                    }.getType());
                    // A reply whose length differs from the points is still stored; updateChart
                    // then skips the profile because the counts do not match.
                    updateMapLine(elevationResponses, gpsLatLngList, allRoadList, points);
                } catch (Exception e) {
                    e.printStackTrace();
                    updateMapLine(elevationResponseList, gpsLatLngList, allRoadList, points);
                }

            }

            @Override
            public void onFailure(int code, int msg) {
                updateMapLine(elevationResponseList, gpsLatLngList, allRoadList, points);
            }
        });
    }

    /**
     * Appends one segment to every per-segment list at the same index, draws its polyline and
     * reveals the finish button. It runs on elevation success and failure alike, so a segment is
     * drawn whenever routing itself succeeded.
     */
    private void updateMapLine(List<ElevationResponse> elevationResponseList, List<Point> gpsLatLngList, List<String> allRoadList, List<Point> points) {
        hideLoadingDialog();
        allElevationResponseList.add(elevationResponseList);
        allGpsList.add(gpsLatLngList);
        this.allRoadList.add(allRoadList);
        polylineList.add(createPolyline(points));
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
     * Recomputes route totals and the elevation profile from every stored segment. doOnIOThread
     * concatenates the segments, sums distances, builds the distance-elevation rows and derives
     * ascent, slope and altitude range; doOnUIThread writes the totals into the text views and
     * redraws the chart. The UI step reads fields the IO step writes, so both belong to the same
     * task in that order.
     */
    private void updateChart() {
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void data) {
                Log.e(TAG, "sumDistance==" + sumDistance);
                UnitBean unitBean = UnitConversionUtil.distanceSetting(sumDistance);
                tvDistance.setText(unitBean.getValue());
                tvDistanceUnit.setText(unitBean.getUnit());

                // Ascent is formatted with the user's altitude unit.
                UnitBean unitBean1 = UnitConversionUtil.altitudeSetting1(sumAscent);
                tvAscent.setText(unitBean1.getValue());
                tvAscentUnit.setText(unitBean1.getUnit());

                // The third figure shows avgUpSlope followed by "%".
                tvDescent.setText(String.valueOf(avgUpSlope));
                tvDescentUnit.setText("%");
                // The y-axis range comes from ChartUtils.getAltitudeDifference on the converted
                // max and min altitudes: it starts at ints[1] and spans five times ints[0], so for
                // ints {20, 100} it runs from 100 to 200.
                int[] ints = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));

                showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), ints[1] + ints[0] * 5, ints[1]);

            }

            @Override
            public void doOnIOThread() {
                List<Point> gpsLatLngList = new ArrayList<>();
                for (List<Point> pointList : allGpsList) {
                    gpsLatLngList.addAll(pointList);
                }
                sumDistance = 0;
                // Distances are summed between consecutive points across segment boundaries too,
                // so the gap where two segments meet counts toward the total.
                if (gpsLatLngList.size() >= 2) {
                    for (int i = 0; i < gpsLatLngList.size() - 1; i++) {
                        sumDistance += MapUtils.getDistance
                                (gpsLatLngList.get(i).longitude(), gpsLatLngList.get(i).latitude(),
                                        gpsLatLngList.get(i + 1).longitude(), gpsLatLngList.get(i + 1).latitude());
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
                List<Double> altitudeList = new ArrayList<>();
                List<double[]> disEleList = new ArrayList<>();
                // The profile is built only when every point has an elevation; otherwise
                // disEleList stays empty and the slope analysis receives no rows.
                if (elevationResponseList.size() > 0 && elevationResponseList.size() == gpsLatLngList.size()) {
                    double distance = 0.00;
                    for (int i = 0; i < elevationResponseList.size(); i++) {
                        //四维数组[累计距离,海拔高度，纬度,经度]
                        double[] disEle = new double[4];
                        // Row 0 sits at distance 0 and each later row adds the step from its
                        // predecessor: with steps of 100 and 150 and elevations 10, 12, 15 the
                        // rows begin [0, 10], [100, 12], [250, 15].
                        if (i == 0) {
                            disEle[1] = elevationResponseList.get(i).getElevation();
                            disEle[0] = 0;
                        } else {
                            distance += MapUtils.getDistance(gpsLatLngList.get(i - 1).longitude(), gpsLatLngList.get(i - 1).latitude(), gpsLatLngList.get(i).longitude(), gpsLatLngList.get(i).latitude());
                            disEle[1] = elevationResponseList.get(i).getElevation();
                            disEle[0] = distance;
                        }

                        disEle[2] = gpsLatLngList.get(i).latitude();
                        disEle[3] = gpsLatLngList.get(i).longitude();

                        disEleList.add(disEle);
                        altitudeList.add(elevationResponseList.get(i).getElevation());
                    }
                }
                // altitudeChartData combines the rows with the slope segments; showLineChart,
                // addSlopeLine and the altitude analysis screen read it.
                List<EleAnalysisResponseVo> eleAnalysisResponseVoList = SlopeUtil.getEleAnalysis(disEleList);
                altitudeChartData = SlopeUtil.extractDisEleList(disEleList, eleAnalysisResponseVoList);

                // Average climbing slope is total rise divided by total distance times 100: 150 of
                // rise over 5000 of distance gives 3.0. With no rise it stays 0.
                double upRise = AppUtils.getSumRise(disEleList);
                double avgSlope = 0;
                if (upRise != 0) {
                    avgSlope = upRise / sumDistance * 100;
                }
                Log.e(TAG, "avgUpSlope==" + avgSlope);
                // Rounding goes through BigDecimal built from the decimal string: the slope keeps
                // one decimal with HALF_UP (2.96 becomes 3.0) and the ascent becomes a whole
                // number with HALF_DOWN (120.5 becomes 120).
                avgUpSlope = new BigDecimal(String.valueOf(avgSlope)).setScale(1, RoundingMode.HALF_UP).doubleValue();
                sumAscent = new BigDecimal(String.valueOf(upRise)).setScale(0, RoundingMode.HALF_DOWN).intValue();
                sumDescent = new BigDecimal(String.valueOf(0.0)).setScale(1, RoundingMode.HALF_UP).doubleValue();

                // Minimum and maximum keep their previous values when no profile rows were built.
                if (altitudeList.size() > 0) {
                    minAltitude = Collections.min(altitudeList);
                    maxAltitude = Collections.max(altitudeList);

                    minAltitude = new BigDecimal(String.valueOf(minAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                    maxAltitude = new BigDecimal(String.valueOf(maxAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                }

            }
        });
    }


    /**
     * 显示折线图
     */
    private void showLineChart(DisEleListEleAnalysisVo data, Drawable drawable, int mainColor, double max, double min) {
        // Redraws the profile: one filled base line of altitude against distance, then one colored
        // overlay per slope segment. max and min fix the y-axis, and each base entry keeps its map
        // Point as data for the selection listener.
        Log.i("showLineChart", "max=" + max + "min=" + min);
        // Missing data or no rows returns before clearing, leaving whatever the chart showed
        // before.
        if (data == null) {
            return;
        }

        List<double[]> disEleList = data.disEle;

        if (disEleList == null || disEleList.size() == 0) {
            return;
        }

        lineChart.clear();
        YAxis yAxis = lineChart.getAxisLeft();
        // The label count is set again with force enabled after the bounds, giving exactly three
        // labels: minimum, middle and maximum.
        yAxis.setLabelCount(3, false);
        yAxis.removeAllLimitLines();
        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            lineChart.getData().removeDataSet(0);
        }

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

        // X values are measured from the first row's distance; with updateChart's rows that offset
        // is 0.
        double curDis = disEleList.get(0)[0];
        for (double[] item : disEleList) {

            // Altitude is converted to the user's unit here, matching the axis bounds computed
            // from converted values.
            Entry entry = new Entry((float) (item[0] - curDis), UnitConversionUtil.altitudeData(item[1]));
            entry.setData(Point.fromLngLat(item[3], item[2]));
            entries.add(entry);
        }


        double startDis = disEleList.get(0)[0];
        double endDis = disEleList.get(disEleList.size() - 1)[0];
        // The axis end is truncated to a whole number, so 1234.9 becomes 1234 and the last entry
        // can sit slightly past it.
        int xAxisMax = (int) (endDis - startDis);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(xAxisMax);

        xAxis.setLabelCount(4, true);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Only labels at or beyond the axis end carry the unit in parentheses; when the
                // converted value is 10 or less a U+2005 four-per-em space follows, e.g.
                // "5.2(unit)" plus that space.
                if (value >= xAxisMax) {
                    UnitBean unitBean = UnitConversionUtil.distanceSetting(value);
                    String unit = unitBean.getValue();
                    double m = Double.parseDouble(unit);
                    if (m > 10) {
                        return unit + "(" + UnitConversionUtil.getUnit() + ")";
                    } else {
                        return unit + "(" + UnitConversionUtil.getUnit() + ")\u2005";
                    }

                } else {
                    return UnitConversionUtil.distanceSetting(value).getValue();
                }

            }
        });

        LineDataSet lineDataSet = new LineDataSet(entries, "");
        lineDataSet.setDrawIcons(true);
        lineDataSet.setLineWidth(1f);//折线线宽
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setColor(mainColor);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(5.f);
        lineDataSet.setIconsOffset(MPPointF.getInstance(5, 5));
        // The fill runs down to the axis minimum instead of zero, so it stays inside the fixed
        // y-range.
        lineDataSet.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return lineChart.getAxisLeft().getAxisMinimum();
            }
        });

        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillDrawable(drawable);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(lineDataSet);

        // Slope overlays follow the base set in the list and draw over it.
        addSlopeLine(lineDataSets, disEleList);

        LineData lineData = new LineData(lineDataSets);
        lineChart.setData(lineData);
        lineChart.invalidate();

    }


    /**
     * Adds one line per slope segment from altitudeChartData, taking rows whose index lies between
     * the segment's start and end indices inclusive; levels 0 to 4 pick a slope color and any
     * other level the main color. Highlighting is off on these sets so selection lands on the base
     * set, whose entries carry map points. It reads the altitudeChartData field, so it must run
     * after updateChart has set it.
     */
    private void addSlopeLine(ArrayList<ILineDataSet> lineDataSets, List<double[]> disEleList) {
        List<EleAnalysisResponseVo> eleAnalysisList = altitudeChartData.getEleAnalysis();
        if (eleAnalysisList == null) {
            return;
        }


        for (int i = 0; i < eleAnalysisList.size(); i++) {
            List<Entry> entries = new ArrayList<>();
            double startDis = disEleList.get(0)[0];
            for (int j = 0; j < disEleList.size(); j++) {
                // Both branches add the same entry; including the end index makes adjacent slope
                // segments meet at a shared row.
                if (j >= eleAnalysisList.get(i).getStartDisIndex() && j <= eleAnalysisList.get(i).getEndDisIndex()) {
                    if (j == eleAnalysisList.get(i).getEndDisIndex()) {
                        entries.add(new Entry((float) (disEleList.get(j)[0] - startDis), UnitConversionUtil.altitudeData(disEleList.get(j)[1])));
                    } else {
                        entries.add(new Entry((float) (disEleList.get(j)[0] - startDis), UnitConversionUtil.altitudeData(disEleList.get(j)[1])));
                    }
                }
            }

            LineDataSet lineDataSet = new LineDataSet(entries, "");
            lineDataSet.setDrawIcons(true);
            lineDataSet.setLineWidth(2f);
            lineDataSet.setDrawCircleHole(false);
            lineDataSet.setDrawValues(false);
            lineDataSet.setDrawCircles(false);

            int level = eleAnalysisList.get(i).getLevel();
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

            lineDataSet.setHighlightEnabled(false);

            lineDataSets.add(lineDataSet);
        }
    }

    //Common methods of Marker
    private PointAnnotation createPoint(Point point, View view) {
        // Renders the view to a bitmap used as the icon. Returns null until loadMap has created
        // the manager, so callers can receive null. SymbolZOrder.SOURCE draws symbols in the order
        // they appear in the source.
        if (pointAnnotationManager != null) {
            PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions().withPoint(point).withIconImage(BitmapUtils.generate(view));
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            return pointAnnotationManager.create(pointAnnotationOptions);
        }
        return null;
    }

    /**
     * Draws one route segment with width 8, round joins and the main color; returns null before
     * the manager exists.
     */
    private PolylineAnnotation createPolyline(List<Point> points) {
        if (polylineAnnotationManager != null) {
            PolylineAnnotationOptions polylineAnnotationOptions = new PolylineAnnotationOptions()
                    .withPoints(points)
                    .withLineJoin(LineJoin.ROUND)

                    // Style the line that will be added to the map.
                    .withLineColor(getResColor(R.color.main_color))
                    .withLineWidth(8.0);
            return polylineAnnotationManager.create(polylineAnnotationOptions);
        }
        return null;
    }

    /**
     * Routes clicks by view id. Views without a branch here, such as llTop and the bottom panels,
     * are given this listener so that taps on them are consumed rather than reaching the map
     * beneath.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_altitude) {
            // The altitude icon only asks HomeActivity to check location permission and service;
            // the altitude badge and locate button also recenter first when a location marker
            // exists.
            homeActivity.checkLocPermissions(true);

        } else if (i == R.id.rl_altitude) {
            if (curPoint != null) {
                moveCamera(curPoint.getPoint());
            }
            homeActivity.checkLocPermissions(true);

        } else if (i == R.id.iv_add_route) {
            showSelectAddRouteDialog();

        } else if (i == R.id.iv_route_list) {
            jumpPage(RouteManageActivity.class);

        } else if (i == R.id.tv_3d) {
            switch3d();

        } else if (i == R.id.iv_map_select) {
            showMapTypeDialog();

        } else if (i == R.id.iv_location) {
            if (curPoint != null) {
                moveCamera(curPoint.getPoint());
            }
            homeActivity.checkLocPermissions(true);

        } else if (i == R.id.iv_ride_mode_switch) {
            // In POI mode this button leaves it and restores the route-mode visuals; otherwise it
            // opens the ride mode chooser.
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

                // At steps 1 and 2 only an unassigned first point can exist; it is removed and the
                // start prompt llBottom2 shows again. At step 3 the "set end" panel llBottom4
                // returns.
                if (curStep == 1 || curStep == 2) {
                    if (markerList.size() > 0) {
                        removePoint(markerList.get(0));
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
                    llBottom4.setVisibility(View.VISIBLE);
                    llBottom3.setVisibility(View.GONE);
                    llBottom2.setVisibility(View.GONE);
                }
            } else {
                showSelectRideModeDialog();
            }
        } else if (i == R.id.iv_route_back) {
            revokeRoute();
        } else if (i == R.id.ll_set_start) {
            setCreateAPointView();
        } else if (i == R.id.ll_set_end) {
            setCreateBPointView();
        } else if (i == R.id.iv_add_poi) {
            // Entering POI mode switches the icons and tip and shows llBottom2; at steps 1 and 2
            // the unassigned first point is discarded. Pressing again while already in POI mode
            // does nothing.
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
                        removePoint(markerList.get(0));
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
        } else if (i == R.id.iv_search) {
            if (isFastClick()) {
                return;
            }
            // mapType 1 matches the map type saved with this screen's search cache entries.
            Intent intent = new Intent(context, PoiSearchActivity.class);
            intent.putExtra("mapType", 1);
            launcherPoiSearch.launch(intent);
        } else if (i == R.id.view_point_switch) {
            // Toggles llBottom5's top margin between 16 dp and -150 dp, swapping the handle icon
            // to match; reSetState returns it to 16 dp.
            if (isShowPoint) {
                isShowPoint = false;
                //拉出状态
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_show);
                int height = dipToPx(16);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                layoutParams.setMargins(0, height, 0, 0);
                llBottom5.setLayoutParams(layoutParams);
            } else {
                isShowPoint = true;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
                int height = -dipToPx(100 + 50);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                layoutParams.setMargins(0, height, 0, 0);
                llBottom5.setLayoutParams(layoutParams);
            }
        } else if (i == R.id.iv_look_out) {
            if (isFastClick()) {
                return;
            }
            // The profile travels through the shared routeViewModel rather than the intent; only
            // the altitude extremes go as extras.
            routeViewModel.altitudeChartData = altitudeChartData;
            Intent intent = new Intent(context, AltitudeAnalysisActivity.class);
            intent.putExtra("maxAltitude", maxAltitude);
            intent.putExtra("minAltitude", minAltitude);
            startActivity(intent);
        }

    }


    /**
     * Turns the first tapped point into start "A": step 3, the "set end" panel shows, the marker
     * is recreated with an "A" label at the same coordinates, and the start name and city are
     * looked up. It needs at least one marker in markerList, since that marker's point is
     * dereferenced.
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

        View view = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
        TextView textView = view.findViewById(R.id.tv_name);
        textView.setText("A");

        getStartAndEndName(point.latitude(), point.longitude(), true);

        markerList.add(createPoint(point, view));
        getCurCity();
    }

    /**
     * Uses the current location as start "A" and the first tapped point as the end, routing
     * between them through addMark. Does nothing without a location fix, and shows a toast instead
     * when the last marker equals the current location exactly.
     */
    private void setCreateBPointView() {
        if (curPoint != null) {
            if (markerList.size() > 0) {
                Point latLng = markerList.get(markerList.size() - 1).getPoint();
                if (curPoint.getPoint().longitude() == latLng.longitude() && curPoint.getPoint().latitude() == latLng.latitude()) {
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

            View view = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView textView = view.findViewById(R.id.tv_name);
            textView.setText("A");

            markerList.add(createPoint(curPoint.getPoint(), view));
            getStartAndEndName(curPoint.getPoint().latitude(), curPoint.getPoint().longitude(), true);
            // With only "A" left in markerList, addMark takes its second-marker branch and
            // requests the A-to-point segment.
            addMark(point);
            getCurCity();
        }
    }

    /**
     * Undo for the back button, driven by historyOpInfoList. Type 1 removes the last point of
     * interest, or only leaves POI mode when none remain. Type 0 removes the last route marker
     * through revokePoint, drops the last segment from every per-segment list and recomputes the
     * chart. The entry is popped afterwards; with an empty history it falls back to revokePoint,
     * which offers to give up when no marker is left.
     */
    private void revokeRoute() {
        Log.e(TAG, "historyOpInfoList.size()==" + historyOpInfoList.size());
        if (historyOpInfoList.size() > 0) {
            if (historyOpInfoList.get(historyOpInfoList.size() - 1).getOpType() == 1) {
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
                    // Removes the last point of interest from the adapter data and its marker from
                    // the map.
                    markPointInfoList.remove(markPointInfoList.size() - 1);
                    markPointAdapter.notifyDataSetChanged();
                    removePoint(markPointList.get(markPointList.size() - 1));
                    markPointList.remove(markPointList.size() - 1);
                }
            } else {
                revokePoint();
                if (polylineList.size() > 0) {
                    removeLine(polylineList.get(polylineList.size() - 1));
                    polylineList.remove(polylineList.size() - 1);
                }
                // The finish button stays visible only while at least one segment remains.
                if (polylineList.size() > 0) {
                    ctvTitle.setRightVisible();
                } else {
                    ctvTitle.setRightGone();
                }
                if (allElevationResponseList.size() > 0) {
                    // The parallel lists are trimmed together with the polyline to keep segment
                    // indices aligned.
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
     * Removes the last route marker and sets the panels to match what remains. One marker: back to
     * step 1 with the start prompt. Two: the end goes, the chart is cleared and the "set end"
     * panel returns at step 3. More: the last goes and the new last is relabeled "B" and becomes
     * the end name, so A, 1, 2, B turns into A, 1, B. With no markers it opens the give-up dialog.
     * Polylines and segment lists are left to revokeRoute.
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
                    ObjectAnimator.ofFloat(llBottom2, "translationY", llBottom2.getHeight(), 0).start();
                    hasShowB2 = true;
                }
            } else {
                if (markerList.size() == 2) {
                    //当前处于编辑B状态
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

                if (markerList.size() > 0) {
                    removePoint(markerList.get(markerList.size() - 1));
                    markerList.remove(markerList.size() - 1);
                }

                if (markerList.size() >= 2) {
                    View view = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
                    TextView textView = view.findViewById(R.id.tv_name);
                    textView.setText("B");
                    markerList.get(markerList.size() - 1).setIconImageBitmap(BitmapUtils.generate(view));
                    updatePoint(markerList.get(markerList.size() - 1));
                    getStartAndEndName(markerList.get(markerList.size() - 1).getPoint().latitude(), markerList.get(markerList.size() - 1).getPoint().longitude(), false);
                }
            }
        } else {
            showGiveUpDialog();
        }
    }

    /**
     * Opens the chooser: planning on the map passes the device check in checkDev, while the import
     * choices open AddRouteActivity or ThirdRouteActivity.
     */
    private void showSelectAddRouteDialog() {
        selectAddRouteDialog = new SelectAddRouteDialog(context);
        selectAddRouteDialog.setOnClickListener(new SelectAddRouteDialog.OnClickListener() {
            @Override
            public void onAddRouteClick() {
                //创建路书
                checkDev();
            }

            @Override
            public void onImportClick() {
                //导入路线
                jumpPage(AddRouteActivity.class);
            }

            @Override
            public void onImportThird() {
                //第三方导入
                jumpPage(ThirdRouteActivity.class);
            }

            @Override
            public void onAddPoiClick() {
                //添加POI

            }
        });
        selectAddRouteDialog.show();
    }

    /**
     * Planning starts only with a known location, both location permissions granted and location
     * services on; in every other case HomeActivity is asked to check permissions instead.
     */
    private void startPlan() {
        if (curPoint == null) {
            homeActivity.checkLocPermissions(true);
            return;
        }
        String[] locPermissions = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        if (EasyPermissions.hasPermissions(context, locPermissions)) {
            if (AppUtils.isOpenLocationService(context)) {
                setStartCreateView();
            } else {
                homeActivity.checkLocPermissions(true);
            }
        } else {
            homeActivity.checkLocPermissions(true);
        }
    }

    /**
     * Step 1 layout: hides the home buttons, shows the title bar, start prompt llBottom2 and
     * planning tools, posts StartCreateRouteEvent, and animates the title bar in from above its
     * height, the left column 100 px down and llBottom2 up from below.
     */
    private void setStartCreateView() {
        curStep = 1;
        llTop.setVisibility(View.VISIBLE);
        ivAddRoute.setVisibility(View.INVISIBLE);
        ivRouteList.setVisibility(View.INVISIBLE);
        ivRideModeSwitch.setVisibility(View.INVISIBLE);
        viewTriangle.setVisibility(View.INVISIBLE);
        llBottom2.setVisibility(View.VISIBLE);
        isStartPlan = true;
        EventBus.getDefault().post(new StartCreateRouteEvent());
        ObjectAnimator.ofFloat(llTop, "translationY", -llTop.getHeight(), 0).start();
        ObjectAnimator.ofFloat(llLeft, "translationY", 0, 100).start();
        ObjectAnimator.ofFloat(llBottom2, "translationY", llBottom2.getHeight(), 0).start();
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
     * Toggles tilt and stores the choice. Turning 3D on pitches by the difference to 70, so from
     * 25 it pitches by 45, and does nothing at 70 or above; turning it off pitches by -curPitch
     * back to flat. The label updates through the pitch listener.
     */
    private void switch3d() {
        isShow3d = !isShow3d;
        if (isShow3d) {
            UserInfoHelper.getInstance().setRouteMapFace(1);

            if (cameraAnimationsPlugin == null) return;
            if (curPitch >= 70) return;
            cameraAnimationsPlugin.pitchBy( 70 - curPitch,new MapAnimationOptions.Builder().duration(2000).build());
        } else {
            UserInfoHelper.getInstance().setRouteMapFace(0);
            if (cameraAnimationsPlugin == null) return;
            cameraAnimationsPlugin.pitchBy( -curPitch,new MapAnimationOptions.Builder().duration(2000).build());
        }
    }

    /**
     * The dialog is created once and its item listeners reassigned on every show; a pick stores
     * the style number, closes the dialog and loads that style, which loadMap skips when it is
     * already shown.
     */
    private void showMapTypeDialog() {
        if (routeMapTypeSelectDialog == null) {
            routeMapTypeSelectDialog = new RouteMapTypeSelectDialog(context, 1);
        }
        routeMapTypeSelectDialog.setSelect(curMapStyle);
        routeMapTypeSelectDialog.getViewMapItem1().setOnClickListener(v -> {
            curMapStyle = 0;
            UserInfoHelper.getInstance().setRouteMapBoxStyle(0);
            routeMapTypeSelectDialog.setSelect(curMapStyle);
            routeMapTypeSelectDialog.dismiss();
            loadMap(MAPBOX_OUTDOOR);
        });
        routeMapTypeSelectDialog.getViewMapItem2().setOnClickListener(v -> {
            curMapStyle = 1;
            UserInfoHelper.getInstance().setRouteMapBoxStyle(1);
            routeMapTypeSelectDialog.setSelect(curMapStyle);
            routeMapTypeSelectDialog.dismiss();
            loadMap(MAPBOX_SATELLITE);
        });
        routeMapTypeSelectDialog.getViewMapItem3().setOnClickListener(v -> {
            curMapStyle = 2;
            UserInfoHelper.getInstance().setRouteMapBoxStyle(2);
            routeMapTypeSelectDialog.setSelect(curMapStyle);
            routeMapTypeSelectDialog.dismiss();
            loadMap(MAPBOX_STREETS);
        });
        routeMapTypeSelectDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The MapView is forwarded the fragment's lifecycle; onDestroyView does the same for
        // destroy.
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
     * Ends planning and restores the home state: deletes every route marker, polyline,
     * point-of-interest marker and the preview marker, clears all per-segment lists, history and
     * totals, restores cycling mode, posts CancelCreateRouteEvent and slides the title bar and
     * bottom panels out. The location marker curPoint is kept.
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
        ivRouteList.setVisibility(View.VISIBLE);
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
        // Ride mode is reset before the icon branch below, so the cycling icon is the one chosen.
        curRideMode = 2;
        ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride);
        EventBus.getDefault().post(new CancelCreateRouteEvent());
        allElevationResponseList.clear();
        allRoadList.clear();
        allGpsList.clear();
        ObjectAnimator.ofFloat(llLeft, "translationY", llLeft.getTranslationY(), 0).start();
        ObjectAnimator.ofFloat(llTop, "translationY", 0, -llTop.getHeight()).start();
        ObjectAnimator.ofFloat(llBottom2, "translationY", 0, llBottom2.getHeight()).start();
        ObjectAnimator.ofFloat(llBottom3, "translationY", 0, llBottom3.getHeight()).start();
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
        int height = dipToPx(16);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
        layoutParams.setMargins(0, height, 0, 0);
        llBottom5.setLayoutParams(layoutParams);
        markPointInfoList.clear();
        markPointAdapter.notifyDataSetChanged();
        historyOpInfoList.clear();
        sumDistance = 0;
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
     * Delete is skipped before the manager exists or for a null marker, so callers may pass
     * entries that createPoint returned as null.
     */
    private void removePoint(PointAnnotation marker) {
        if (pointAnnotationManager != null && marker != null) {
            pointAnnotationManager.delete(marker);

        }
    }

    /**
     * Pushes a changed position or icon to the map; changing the annotation's fields alone does
     * not redraw it.
     */
    private void updatePoint(PointAnnotation marker) {
        if (pointAnnotationManager != null && marker != null) {
            pointAnnotationManager.update(marker);
        }
    }

    private void removeLine(PolylineAnnotation line) {
        if (polylineAnnotationManager != null && line != null) {
            polylineAnnotationManager.delete(line);
        }
    }


    /**
     * Confirming discards the whole plan through reSetState.
     */
    private void showGiveUpDialog() {
        giveUpDialog = new TipDialog(context);
        giveUpDialog.getTvContent().setText(R.string.give_up_route_book);
        giveUpDialog.getTvConfirm().setText(R.string.confirm);
        giveUpDialog.getTvConfirm().setOnClickListener(v -> {
            giveUpDialog.dismiss();
            reSetState();
        });
        giveUpDialog.show();
    }

    /**
     * Prefills the save dialog: the name "start-end" only when both geocoded names arrived, route
     * type from curRideMode, riding type, bike recommendation and state at 0, and the geocoded
     * city. Saving starts the upload chain, and addRoute later reads the entered values back from
     * this dialog, so it must stay assigned until the request is built. Dismissal posts
     * CancelCreateRouteEvent.
     */
    private void showSaveRouteDialog() {
        saveRouteDialog = new SaveRouteDialog(context);
        saveRouteDialog.setRouteType(curRideMode);
        if (!TextUtils.isEmpty(startPointName) && !TextUtils.isEmpty(endPointName)) {
            saveRouteDialog.setRouteName(startPointName + "-" + endPointName);
        } else {
            Log.e(TAG, "startPointName==" + startPointName);
            Log.e(TAG, "endPointName==" + endPointName);
            saveRouteDialog.setRouteNameEmpty();
        }
        saveRouteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().post(new CancelCreateRouteEvent());
            }
        });
        saveRouteDialog.setRidingType(0);
        saveRouteDialog.setBikeRecommend(0);
        saveRouteDialog.setRouteState(0);
        saveRouteDialog.setAddress(curCity);
        saveRouteDialog.setOnClickCallback(new SaveRouteDialog.OnClickCallback() {
            @Override
            public void onSave(String name, int routeState) {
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
     * List position 0 means cycling (mode 2), position 1 driving (mode 1). Picking updates the
     * icons and the save dialog's route type; segments already drawn are not re-routed.
     */
    private void changeModeDialog() {
        List<String> itemList = new ArrayList<>();
        itemList.add(getResString(R.string.ride_route));
        itemList.add(getResString(R.string.drive_route));
        int pos = 0;
        if (curRideMode == 2) {
            pos = 0;
        } else {
            pos = 1;
        }
        selModeDialog = new SingleDialog(context, itemList, "", pos);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String itemName, int pos) {
                if (pos == 0) {
                    curRideMode = 2;
                } else {
                    curRideMode = 1;
                }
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
     * Flattens all segments into one list each of points, elevations and road names, adds the
     * route markers as a separate list, and passes them to XmlUtils.createXml; the returned file
     * is uploaded under a .gpx name.
     */
    private File createXML() {
        List<Point> gpsLatLngList = new ArrayList<>();
        for (List<Point> pointList : allGpsList) {
            gpsLatLngList.addAll(pointList);
        }
        List<ElevationResponse> elevationResponseList = new ArrayList<>();
        for (List<ElevationResponse> responseList : allElevationResponseList) {
            if (responseList != null) {
                elevationResponseList.addAll(responseList);
            }
        }

        List<String> allRoadName = new ArrayList<>();
        for (List<String> roadList : allRoadList) {
            if (roadList != null) {
                allRoadName.addAll(roadList);
            }
        }

        List<LatLngBean> markPointList = new ArrayList<>();
        for (PointAnnotation marker : markerList) {
            markPointList.add(new LatLngBean(marker.getPoint().latitude(), marker.getPoint().longitude()));
        }
        List<LatLngBean> gpsList = new ArrayList<>();
        for (Point latLng : gpsLatLngList) {
            gpsList.add(new LatLngBean(latLng.latitude(), latLng.longitude()));
        }
        return XmlUtils.createXml(markPointList, gpsList, elevationResponseList, allRoadName);
    }

    /**
     * Builds the file in doOnIOThread and only then, in doOnUIThread, requests upload credentials,
     * so xmlFile is set before uploadALiOSS reads it. The loading dialog cannot be cancelled and
     * is closed on each failure path or when addRoute answers.
     */
    private void saveRoute() {
        showNoCancelLoadingDialog();
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void data) {
                getAliToken();
            }

            @Override
            public void doOnIOThread() {
                xmlFile = createXML();
            }
        });
    }

    /**
     * Fetches temporary credentials; the reply's "credentials" object must hold accessKeyId,
     * accessKeySecret and securityToken, otherwise saving stops with a failure toast.
     */
    private void getAliToken() {
        RetrofitUtils.getApiUrl().getAliyunTst()
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject jsonObject1 = jsonObject.getJSONObject("credentials");
                            String SecurityToken = jsonObject1.getString("securityToken");
                            String SecretKeyId = jsonObject1.getString("accessKeySecret");
                            String AccessKeyId = jsonObject1.getString("accessKeyId");
                            uploadALiOSS(AccessKeyId, SecretKeyId, SecurityToken);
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
     * Uploads xmlFile to OSS under "route/<userId>/<yyyyMMdd>/<userId><millis>.gpx", so user 42
     * gets "route/42/<yyyyMMdd>/42<millis>.gpx", then obtains a presigned public URL for it. setT
     * passes that URL, or an empty string on any exception, to doOnUIThread, which continues to
     * addRoute only for a non-empty value.
     */
    private void uploadALiOSS(String AccessKeyId, String SecretKeyId, String SecurityToken) {
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String data) {
                if (TextUtils.isEmpty(data)) {
                    hideLoadingDialog();
                    showToast(getResString(R.string.save_failed));
                } else {
                    addRoute();
                }
            }

            @Override
            public void doOnIOThread() {
                OSSStsTokenCredentialProvider stsTokenCredentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, SecretKeyId, SecurityToken);
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000); // 连接超时
                conf.setSocketTimeout(15 * 1000); // socket超时
                conf.setMaxConcurrentRequest(5); // 最大并发请求数
                conf.setMaxErrorRetry(2); // 失败后最大重试次数
                String endpoint = Constant.endpoint;
                OSS oss = new OSSClient(context.getApplicationContext(), endpoint, stsTokenCredentialProvider);
                String Url = "route/" + getUserId() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + getUserId() + System.currentTimeMillis() + ".gpx";
                PutObjectRequest put = new PutObjectRequest(Constant.bucketName, Url, xmlFile.getPath());
                try {
                    oss.putObject(put);
                    aliossUrl = oss.presignPublicObjectURL(Constant.bucketName, Url);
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
     * Builds and posts the AddRouteRequest. All segment points are sampled by
     * AppUtils.samplingLatLngMapbox and joined as "lat,lng|lat,lng"; the start comes from the
     * first route marker; each point of interest sends its type, altitude converted back to
     * meters, road and coordinates. Dialog choices are sent offset by one, so index 0 becomes 1.
     * On success the plan is reset, the local file is renamed to "<routeNo>.gpx" in the user's gpx
     * folder and the route detail opens.
     */
    private void addRoute() {
        List<Point> gpsLatLngList = new ArrayList<>();
        for (List<Point> pointList : allGpsList) {
            gpsLatLngList.addAll(pointList);
        }
        List<Point> latLngList = AppUtils.samplingLatLngMapbox(gpsLatLngList);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0, size = latLngList.size(); i < size; i++) {
            double lat = latLngList.get(i).latitude();
            double lng = latLngList.get(i).longitude();
            stringBuilder.append(lat);
            stringBuilder.append(",");
            stringBuilder.append(lng);
            stringBuilder.append("|");
        }
        String latLonList = stringBuilder.substring(0, stringBuilder.length() - 1);
        String startLatLon = null;
        if (markerList.size() > 0) {
            startLatLon = markerList.get(0).getPoint().latitude() + "," + markerList.get(0).getPoint().longitude();
        }
        Log.e(TAG, "addRoute===============");
        List<MarkPoint> markPointList = new ArrayList<>();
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
            markPointList.add(markPoint);
        }
        AddRouteRequest addRouteRequest = new AddRouteRequest();
        addRouteRequest.setAscent(sumAscent);
        // avgUpSlope and 100 are passed to BigDecimalUtils.mul with scale 1.
        addRouteRequest.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100, 1));
        addRouteRequest.setDesc(routeDesc);
        addRouteRequest.setDescent(sumDescent);
        addRouteRequest.setDistance((int) sumDistance);
        addRouteRequest.setHeat(1);
        addRouteRequest.setLatLonList(latLonList);
        addRouteRequest.setMaxAltitude(String.valueOf(maxAltitude));
        addRouteRequest.setMinAltitude(String.valueOf(minAltitude));
        addRouteRequest.setName(saveRouteDialog.getRouteName());
        addRouteRequest.setOpenStatus(saveRouteDialog.getRouteState());
        addRouteRequest.setRidingType(saveRouteDialog.getRidingType() + 1);
        addRouteRequest.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        addRouteRequest.setAddress(saveRouteDialog.getAddress());
        addRouteRequest.setPlanUrl(aliossUrl);
        addRouteRequest.setRouteType(curRideMode);
        addRouteRequest.setSession(getSession());
        addRouteRequest.setSource(0);
        addRouteRequest.setStartLatLon(startLatLon);
        addRouteRequest.setStartLat(String.valueOf(markerList.get(0).getPoint().latitude()));
        addRouteRequest.setStartLon(String.valueOf(markerList.get(0).getPoint().longitude()));
        addRouteRequest.setTimeZone(DateUtils.getTimeZone());
        addRouteRequest.setMarkPointsList(markPointList);
        addRouteRequest.setMapType("2");
        RetrofitUtils.getApiUrl().addRoute402(addRouteRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<RouteInfo>() {
                    @Override
                    public void onSuccess(RouteInfo routeInfo) {
                        hideLoadingDialog();
                        closeDialogSafety(saveRouteDialog);
                        if (routeInfo != null) {
                            // reSetState leaves xmlFile untouched, so the rename below still finds
                            // the uploaded file.
                            reSetState();
                            File file = new File(FileUtil.getExternalFilesDir() + File.separator + getUserId() + File.separator + "gpx");
                            String filename = routeInfo.getRouteNo() + ".gpx";//自定义文件名称
                            File fileThree = new File(file, filename);
                            FileUtil.createFolder(fileThree);
                            xmlFile.renameTo(fileThree);
                            Intent intent = new Intent(context, RouteDetailMapBoxActivity.class);
                            intent.putExtra("routeId", routeInfo.getId());
                            startActivity(intent);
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
     * Builds a highlight around the add-route button once layout is done; any tap removes it, and
     * onDestroyView removes it if still shown.
     */
    private void showGuideView() {
        mHightLight = new HighLight(context)
                .autoRemove(false)
                .intercept(true)
                .setClickCallback(() -> {
                    mHightLight.remove();
                })
                .setOnLayoutCallback(() -> {
                    mHightLight.addHighLight(R.id.iv_add_route, R.layout.guide_route, new OnLeftTopPosCallback(), new OvalLightShape());
                    mHightLight.show();
                });
    }

    /**
     * Applies a style chosen elsewhere; unlike showMapTypeDialog it does not store the choice in
     * UserInfoHelper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMapStyleEvent(ChangeMapStyleEvent event) {
        if (event != null) {
            curMapStyle = event.getStyle();
            if (curMapStyle == 0) {
                loadMap(MAPBOX_OUTDOOR);
            } else if (curMapStyle == 1) {
                loadMap(MAPBOX_SATELLITE);
            } else {
                loadMap(MAPBOX_STREETS);
            }
        }
    }

    /**
     * Applies a tilt choice made elsewhere with the same pitch arithmetic as switch3d, without
     * storing it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMapFaceEvent(ChangeMapFaceEvent event) {
        if (event != null) {
            isShow3d = event.isShow3d();
            if (isShow3d) {
                tv3d.setText(getResString(R.string.map_3d));
                if (cameraAnimationsPlugin == null) return;
                if (curPitch >= 70) return;
                cameraAnimationsPlugin.pitchBy( 70 - curPitch,new MapAnimationOptions.Builder().duration(2000).build());
            } else {
                tv3d.setText(getResString(R.string.map_2d));
                if (cameraAnimationsPlugin == null) return;
                cameraAnimationsPlugin.pitchBy( -curPitch,new MapAnimationOptions.Builder().duration(2000).build());
            }
        }
    }

    /**
     * Only the altitude badge is refreshed here; chart and totals pick up the new unit on their
     * next redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeUnitEvent(ChangeUnitEvent event) {
        updateAltitude();
    }

    /**
     * A null altitude from LocationHelper shows the plain altitude icon; otherwise the badge shows
     * the altitude and unit from the user's setting.
     */
    private void updateAltitude() {
        Double altitude = LocationHelper.getInstance().getAltitude();
        if (altitude == null) {
            rlAltitude.setVisibility(View.GONE);
            ivAltitude.setVisibility(View.VISIBLE);
        } else {
            rlAltitude.setVisibility(View.VISIBLE);
            ivAltitude.setVisibility(View.GONE);
            UnitBean unitBean = UnitConversionUtil.altitudeSetting(altitude);
            String value = unitBean.getValue();
            tvAltitudeUnit.setText(unitBean.getUnit());
            tvAltitude.setText(value);
        }
    }

    private void initView(View view) {
        mapView = view.findViewById(R.id.mapView);
        llTop = view.findViewById(R.id.ll_top);
        ctvTitle = view.findViewById(R.id.ctv_title);
        llLeft = view.findViewById(R.id.ll_left);
        rlAltitude = view.findViewById(R.id.rl_altitude);
        tvAltitude = view.findViewById(R.id.tv_altitude);
        tvAltitudeUnit = view.findViewById(R.id.tv_altitude_unit);
        ivAltitude = view.findViewById(R.id.iv_altitude);
        tv3d = view.findViewById(R.id.tv_3d);
        ivMapSelect = view.findViewById(R.id.iv_map_select);
        ivLocation = view.findViewById(R.id.iv_location);
        ivAddRoute = view.findViewById(R.id.iv_add_route);
        ivRouteList = view.findViewById(R.id.iv_route_list);
        viewStartPlan = view.findViewById(R.id.view_start_plan);
        ivRideModeSwitch = view.findViewById(R.id.iv_ride_mode_switch);
        viewTriangle = view.findViewById(R.id.view_triangle);
        ivAddPoi = view.findViewById(R.id.iv_add_poi);
        ivRouteBack = view.findViewById(R.id.iv_route_back);
        ivSearch = view.findViewById(R.id.iv_search);
        llBottom2 = view.findViewById(R.id.ll_bottom_2);
        tvCreateTip = view.findViewById(R.id.tv_create_tip);
        llBottom3 = view.findViewById(R.id.ll_bottom_3);
        llSetStart = view.findViewById(R.id.ll_set_start);
        llSetEnd = view.findViewById(R.id.ll_set_end);
        llBottom4 = view.findViewById(R.id.ll_bottom_4);
        viewCenter = view.findViewById(R.id.view_center);
        llBottom5 = view.findViewById(R.id.ll_bottom_5);
        viewPointSwitch = view.findViewById(R.id.view_point_switch);
        ivPoiSwitch = view.findViewById(R.id.iv_poi_switch);
        tvUnit = view.findViewById(R.id.tv_unit);
        ivLookOut = view.findViewById(R.id.iv_look_out);
        lineChart = view.findViewById(R.id.lineChart);
        tvDistance = view.findViewById(R.id.tv_distance);
        tvDistanceUnit = view.findViewById(R.id.tv_distance_unit);
        tvAscent = view.findViewById(R.id.tv_ascent);
        tvAscentUnit = view.findViewById(R.id.tv_ascent_unit);
        tvDescent = view.findViewById(R.id.tv_descent);
        tvDescentUnit = view.findViewById(R.id.tv_descent_unit);
        viewLineMark = view.findViewById(R.id.view_line_mark);
        rvPoint = view.findViewById(R.id.rv_point);
        llBottom6 = view.findViewById(R.id.ll_bottom_6);
    }

    /**
     * Undo entry for a route marker; revokeRoute treats type 0 as removing the last marker and its
     * segment.
     */
    private void addHistoryWpt() {
        HistoryOpInfo historyOpInfo = new HistoryOpInfo();
        historyOpInfo.setOpType(0);
        historyOpInfoList.add(historyOpInfo);
    }

    /**
     * Jumps without animation to the point at zoom 15. Needs mapboxMap, which is assigned in
     * loadMap.
     */
    private void moveCamera(Point point) {
        mapboxMap.setCamera(new CameraOptions.Builder().
                center(point)
                .zoom(15.0)
                .build());
    }

    /**
     * Stores the chosen mode for segments requested later and updates the mode icon; segments
     * already drawn keep their routing.
     */
    private void showSelectRideModeDialog() {
        selectRideModeDialog = new SelectRideModeDialog(context, curRideMode);
        selectRideModeDialog.setOnClickListener(new SelectRideModeDialog.OnClickListener() {
            @Override
            public void onSelMode(int rideMode) {
                curRideMode = rideMode;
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

    //Add a route point of interest
    private void showAddMarkPoiDialog(Point point) {
        // Opens the dialog for a new point of interest at the tapped point, rounded to six
        // decimals and named with the list label plus markIndex + 1. The first stored type is
        // preselected and shown as a preview marker; altitude and road name fill in
        // asynchronously. Saving creates the real marker only once its icon loads, tags it with
        // markIndex as id, appends to both lists and records an undo entry. Dismissing removes the
        // preview.
        MarkPointInfo markPointInfo = new MarkPointInfo();
        double lat = BigDecimal.valueOf(point.latitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double lng = BigDecimal.valueOf(point.longitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        markPointInfo.setLat(lat);
        markPointInfo.setLng(lng);
        markPointInfo.setName(getResString(R.string.poi_list) + (markIndex + 1));
        addMarkPoiDialog = new EditMarkPoiDialog(context, markPointInfo);
        addMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(context, SelectPointTypeActivity.class);
                launcherAddMarkPointType.launch(intent);
            }

            @Override
            public void onSave(String name, String altitude, PointTypeEntity pointTypeEntity) {
                addMarkPoiDialog.dismiss();
                Glide.with(context).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = view.findViewById(R.id.iv_poi);
                        ivPoi.setImageDrawable(resource);
                        PointAnnotation marker = createPoint(point, view);
                        // The id is read when the icon finishes loading and markIndex is
                        // incremented right after, so each saved point gets its own id.
                        markPointInfo.setId(markIndex);
                        if (marker != null) {
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("id",markIndex);
                            marker.setData(jsonObject);
                        }
                        markPointList.add(marker);
                        markPointInfo.setName(name);
                        markPointInfo.setAltitude(Integer.parseInt(altitude));
                        markPointInfo.setPointTypeEntity(pointTypeEntity);
                        markPointInfoList.add(markPointInfo);
                        markPointAdapter.notifyDataSetChanged();
                        markIndex++;
                        // Records the new list position so delHistoryMarkPoint can drop this entry
                        // if the point is deleted.
                        addHistoryMarkPoint(markPointInfoList.size() - 1);
                    }
                });
            }

            @Override
            public void onDel() {}
        });
        addMarkPoiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal, whether by saving or cancelling, removes the preview marker.
                removePoint(selMarker);
                selMarker = null;
            }
        });
        addMarkPoiDialog.show();
        // With no stored point types, neither a default type nor a preview marker is set.
        List<PointTypeEntity> allPointType = DbUtils.getAllPointType();
        if (allPointType != null && allPointType.size() > 0) {
            PointTypeEntity pointTypeEntity = allPointType.get(0);
            addMarkPoiDialog.setTypeInfo(pointTypeEntity);
            Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                    ImageView ivPoi = view.findViewById(R.id.iv_poi);
                    ivPoi.setPadding(0, 0, 0, 0);
                    ivPoi.setImageDrawable(resource);
                    selMarker = createPoint(point, view);
                }
            });
        }
        getPoiAltitude(lat, lng);
        getRoadName(point.latitude(), point.longitude());
    }

    /**
     * Looks up the elevation of one point and writes it into whichever point dialog is still open;
     * a failure or an empty reply leaves the dialog's altitude as it was.
     */
    private void getPoiAltitude(double latitude, double longitude) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(latitude).append(",").append(longitude).append("|");
        String latlngStr = stringBuilder.substring(0, stringBuilder.length() - 1);

        LocationsRequest locationsRequest = new LocationsRequest();
        locationsRequest.setLocations(latlngStr);
        RetrofitUtils.getApiUrl().getElevation(locationsRequest).compose(observableToMain()).subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    List<ElevationResponse> elevationResponses = GsonUtils.json2Bean(s, new TypeToken<List<ElevationResponse>>() {
                    }.getType());
                    if (elevationResponses != null && elevationResponses.size() > 0) {
                        if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                            addMarkPoiDialog.setAltitudeInfo(elevationResponses.get(0).getElevation());
                        }
                        if (setPointDialog != null && setPointDialog.isShowing()) {
                            setPointDialog.setAltitudeInfo(elevationResponses.get(0).getElevation());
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
     * Reverse geocodes "longitude,latitude" for address and POI features in English and writes the
     * first feature's text into whichever point dialog is open; errors are ignored.
     */
    private void getRoadName(double latitude, double longitude) {
        String location = longitude + "," + latitude;
        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(location, "address,poi", MAPBOX_TOKEN, "en")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull ResponseBody body) {
                        try {
                            JSONObject jsonObject = new JSONObject(body.string());
                            JSONArray jsonArray = jsonObject.getJSONArray("features");
                            if (jsonArray.length() > 0) {
                                String address = jsonArray.getJSONObject(0).getString("text");
                                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                                    addMarkPoiDialog.setRoadInfo(address);
                                }
                                if (setPointDialog != null && setPointDialog.isShowing()) {
                                    setPointDialog.setRoadInfo(address);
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
     * The start or end name is cleared first so a failed lookup leaves it empty rather than stale;
     * the first feature's text fills it when the reply arrives. An empty name makes the save
     * dialog leave the route name blank.
     */
    private void getStartAndEndName(double latitude, double longitude, boolean isStart) {
        if (isStart) {
            startPointName = "";
        } else {
            endPointName = "";
        }
        String location = longitude + "," + latitude;
        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(location, "address,poi", MAPBOX_TOKEN, "en")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ResponseBody body) {
                        try {
                            JSONObject jsonObject = new JSONObject(body.string());
                            JSONArray jsonArray = jsonObject.getJSONArray("features");
                            if (jsonArray.length() > 0) {
                                String address = jsonArray.getJSONObject(0).getString("text");
                                if (isStart) {
                                    startPointName = address;
                                } else {
                                    endPointName = address;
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
     * Undo entry for a point of interest, storing its list position.
     */
    private void addHistoryMarkPoint(int markPos) {
        HistoryOpInfo historyOpInfo = new HistoryOpInfo();
        historyOpInfo.setOpType(1);
        historyOpInfo.setMarkPos(markPos);
        historyOpInfoList.add(historyOpInfo);
    }

    /**
     * Deletes the entry and the marker at the same index from both lists, then drops the matching
     * undo entry.
     */
    private void removeMarkPoint(int pos) {
        markPointInfoList.remove(pos);
        removePoint(markPointList.get(pos));
        markPointList.remove(pos);
        markPointAdapter.notifyDataSetChanged();
        delHistoryMarkPoint(pos);
    }

    /**
     * Removes the first type-1 entry whose stored position equals pos and stops there.
     */
    private void delHistoryMarkPoint(int pos) {
        for (int i = 0; i < historyOpInfoList.size(); i++) {
            if (historyOpInfoList.get(i).getOpType() == 1) {
                if (historyOpInfoList.get(i).getMarkPos() == pos) {
                    historyOpInfoList.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Opens the editor for the point of interest at pos. After the dialog shows, selMarker is
     * placed over the point with its type icon without padding, reusing one marker across edits.
     * Saving updates name, altitude and type and redraws that point's own marker once the icon
     * loads; deleting goes through removeMarkPoint.
     */
    private void showEditMarkPoiDialog(int pos) {
        editMarkPoiDialog = new EditMarkPoiDialog(context, markPointInfoList.get(pos));
        editMarkPoiDialog.setEditInfo(markPointInfoList.get(pos));
        editMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(context, SelectPointTypeActivity.class);
                intent.putExtra("pos", pos);
                launcherEditMarkPointType.launch(intent);
            }

            @Override
            public void onSave(String name, String altitude, PointTypeEntity pointTypeEntity) {
                editMarkPoiDialog.dismiss();
                markPointInfoList.get(pos).setName(name);
                markPointInfoList.get(pos).setAltitude(Integer.parseInt(altitude));
                markPointInfoList.get(pos).setPointTypeEntity(pointTypeEntity);
                markPointAdapter.notifyDataSetChanged();

                Glide.with(context).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = view.findViewById(R.id.iv_poi);
                        ivPoi.setImageDrawable(resource);
                        PointAnnotation marker = markPointList.get(pos);
                        marker.setIconImageBitmap(BitmapUtils.generate(view));
                        updatePoint(marker);
                    }
                });
            }

            @Override
            public void onDel() {
                removeMarkPoint(pos);
                editMarkPoiDialog.dismiss();
            }
        });
        editMarkPoiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (selMarker != null) {
                    // The highlight is moved to (-200, -200) rather than deleted, so the next edit
                    // repositions it through the else branch below.
                    selMarker.setPoint(Point.fromLngLat(-200, -200));
                    updatePoint(selMarker);
                }
            }
        });
        editMarkPoiDialog.show();
        PointAnnotation marker = markPointList.get(pos);
        PointTypeEntity pointTypeEntity = markPointInfoList.get(pos).getPointTypeEntity();
        Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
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
     * Offers the tapped point as start or end outside planning. Both choices need a bound
     * navigation or e-bike device, or a connected navigation device, otherwise the not-connected
     * dialog appears. "Set end" also needs a location fix, rejects the current location itself,
     * then asks for the ride mode. Dismissal removes the temporary marker setPointMark.
     */
    private void showSetPointDialog(Point point) {
        double lat = BigDecimal.valueOf(point.latitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double lng = BigDecimal.valueOf(point.longitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        setPointDialog = new SetPointDialog(context);
        setPointDialog.setLatlngInfo(lat, lng);
        setPointDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removePoint(setPointMark);
            }
        });
        setPointDialog.setCallBack(new SetPointDialog.CallBack() {
            @Override
            public void onSetA() {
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
            public void onSetB() {
                if (curPoint == null) return;
                if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    if (point.longitude() == curPoint.getPoint().longitude() && point.latitude() == curPoint.getPoint().latitude()) {
                        showToast(getResString(R.string.repeat_point));
                        return;
                    }
                    showSelModeDialog(point);
                } else {
                    if (DeviceController.getInstance().hasNaviDevice()) {
                        if (point.longitude() == curPoint.getPoint().longitude() && point.latitude() == curPoint.getPoint().latitude()) {
                            showToast(getResString(R.string.repeat_point));
                            return;
                        }
                        showSelModeDialog(point);
                    } else {
                        showNotConnectDialog();
                    }
                }
            }

            @Override
            public void onSetPoi() {}
        });

        setPointDialog.show();


        // Altitude and road name fill into the dialog when the lookups answer.
        getPoiAltitude(lat, lng);
        getRoadName(point.latitude(), point.longitude());
    }

    /**
     * Starts planning with the tapped point as start "A": adopts setPointMark into markerList,
     * shows the planning tools and title bar, and lets setCreateAPointView relabel it and move to
     * step 3.
     */
    private void setA() {
        setPointDialog.dismiss();
        isStartPlan = true;
        markerList.add(setPointMark);
        EventBus.getDefault().post(new StartCreateRouteEvent());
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
        ivAddPoi.setVisibility(View.VISIBLE);
        llTop.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(llTop, "translationY", -llTop.getHeight(), 0).start();
        ObjectAnimator.ofFloat(llLeft, "translationY", 0, 100).start();
        setCreateAPointView();
    }


    /**
     * Once a mode is confirmed, starts planning like setA but routes from the current location to
     * the tapped point through setCreateBPointView(point).
     */
    private void showSelModeDialog(Point point) {
        List<String> itemList = new ArrayList<>();
        itemList.add(getResString(R.string.ride_route));
        itemList.add(getResString(R.string.drive_route));
        int pos = 0;
        if (curRideMode == 2) {
            pos = 0;
        } else {
            pos = 1;
        }
        selModeDialog = new SingleDialog(context, itemList, "", pos);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String itemName, int pos) {
                if (pos == 0) {
                    curRideMode = 2;
                } else {
                    curRideMode = 1;
                }
                setPointDialog.dismiss();
                isStartPlan = true;
                markerList.add(setPointMark);
                EventBus.getDefault().post(new StartCreateRouteEvent());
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
                ivAddPoi.setVisibility(View.VISIBLE);

                llTop.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(llTop, "translationY", -llTop.getHeight(), 0).start();
                ObjectAnimator.ofFloat(llLeft, "translationY", 0, 100).start();
                setCreateBPointView(point);
            }
        });
        selModeDialog.show();
    }

    /**
     * Replaces any first marker with an "A" at the current location, then adds the given point
     * through addMark, which requests the segment. The equality check against the current location
     * was already done in onSetB.
     */
    private void setCreateBPointView(Point point) {
        if (curPoint != null) {
            curStep = 4;
            if (markerList.size() > 0) {
                removePoint(markerList.get(0));
            }
            markerList.clear();

            View view = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView textView = view.findViewById(R.id.tv_name);
            textView.setText("A");
            PointAnnotation marker = createPoint(curPoint.getPoint(), view);
            markerList.add(marker);
            getStartAndEndName(curPoint.getPoint().latitude(), curPoint.getPoint().longitude(), true);
            addMark(point);
            getCurCity();
        }
    }

    /**
     * Planning needs a bound navigation or e-bike device, or a connected navigation device
     * reported by DeviceController; otherwise the not-connected dialog shows.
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
     * Its support-device link calls HomeActivity.showH5(8, 0) unless it follows another click too
     * quickly.
     */
    private void showNotConnectDialog() {
        deviceNotConnectDialog = new DeviceNotConnectDialog(context);
        deviceNotConnectDialog.getTvSupportDevice().setOnClickListener(v -> {
            if (isFastClick()) {
                return;
            }
            homeActivity.showH5(8, 0);

        });
        deviceNotConnectDialog.show();
    }

    /**
     * Confirm-only prompt that reopens the add-route chooser when dismissed.
     */
    private void show2YDialog() {
        permissionDialog = new AskDialog(context, getResString(R.string.prompt), getResString(R.string.route_per_2));
        permissionDialog.setOnlyConfirm();
        permissionDialog.setOnDismissListener(dialog -> {
            showSelectAddRouteDialog();
        });
        permissionDialog.show();
    }

    /**
     * Reverse geocodes the first route marker for a "place" feature and stores its text as
     * curCity, also updating an existing save dialog. Needs at least one marker in markerList.
     */
    private void getCurCity() {
        String location = markerList.get(0).getPoint().longitude() + "," + markerList.get(0).getPoint().latitude();
        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(location, "place", MAPBOX_TOKEN)
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ResponseBody body) {
                        try {
                            JSONObject jsonObject = new JSONObject(body.string());
                            JSONArray jsonArray = jsonObject.getJSONArray("features");
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                curCity = jsonObject1.getString("text");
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
     * Releases what the view created: destroys the MapView, unregisters from EventBus, removes the
     * guide, cancels the pending chart runnable, detaches the pitch listener and closes the
     * dialogs, the nested dialogs of the save and point dialogs first.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
