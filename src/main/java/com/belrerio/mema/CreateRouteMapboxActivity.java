/*
 * Lets the user build and publish a route on a Mapbox map, starting from a track read from a GPX
 * file and extended by tapping waypoints, each new leg routed by the Mapbox cycling or driving
 * service. The route is kept as parallel per-leg lists (allGpsList, allElevationResponseList,
 * allRoadList, polylineList) that must grow and shrink together; markerList holds the waypoint
 * annotations, and markPointInfoList with markPointList hold user mark points at matching indexes.
 * loadRecordData, updateMap and updateChart draw the imported track; onMapClick, addMark,
 * searchRoute, dealRouteSearch and getAltitudeData append legs; revokeRoute undoes through
 * historyOpInfoList. Saving runs createXML, getAliToken, uploadALiOSS and addRoute in that order.
 */
package com.belrerio.mema;

import android.animation.ObjectAnimator;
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
import com.belrerio.mema.dialog.RouteMapTypeSelectDialog;
import com.belrerio.mema.dialog.SaveRouteDialog;
import com.belrerio.mema.dialog.SelectRideModeDialog;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.dialog.TipDialog;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.eventbus.UpdateRouteListEvent;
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
import java.util.Locale;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建路线
 */
public class CreateRouteMapboxActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "RouteMapbox";
    private LinearLayout llTop;
    private CommonTitleView ctvTitle;

    private LinearLayout llLeft;
    private RelativeLayout rlAltitude;
    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private TextView tv3d;
    private ImageView ivAltitude;
    private ImageView ivMapSelect;
    private ImageView ivLocation;
    private RelativeLayout ivAddRoute;
    private RelativeLayout ivRouteList;

    // 骑行路线
    private LinearLayout viewStartPlan;
    private ImageView ivRideModeSwitch;
    private View viewTriangle;

    private ImageView ivAddPoi;
    private ImageView ivRouteBack;
    private ImageView ivSearch;

    // 创建路线2
    private LinearLayout llBottom2;
    private TextView tvCreateTip;

    // 创建路线3
    private LinearLayout llBottom3;
    private LinearLayout llSetStart;
    private LinearLayout llSetEnd;

    // 创建路线4
    private LinearLayout llBottom4;
    private View viewCenter;

    // 创建路线5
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
    private View viewLineMark;

    // 创建路线6
    private LinearLayout llBottom6;

    private SlideRecyclerView rvPoint;

    private MapView mapView;
    private int curRideMode = 2; // 路线模式 2：骑行 1：驾驶
    /**
     * Read from the "source" intent extra (default 2) and sent unchanged as the source field of
     * the add-route request.
     */
    private int source;
    /**
     * When true, the title reads as a reversed route, and the save dialog pre-fills routeName with
     * a suffix instead of starting empty.
     */
    private boolean isCreateReverse;
    /**
     * Only changes the title text; the rest of the flow is the same as a normal route.
     */
    private boolean isBackStart;
    private String routeName;
    private Point mStartPoint;
    private Point mEndPoint;
    /**
     * Main-thread handler used only to post runnable with a 200 ms delay after a chart gesture
     * ends; onDestroy clears it.
     */
    private final Handler handler = new Handler();
    /**
     * True while the mark-point list panel is pulled up; view_point_switch toggles it by setting
     * llBottom5's top margin to -150 dp or 16 dp.
     */
    private boolean isShowPoint;
    /**
     * Simplified points of the imported GPX track. updateMap draws them as the first polyline,
     * fits the camera to them, and uses their ends as A and B when the file has no waypoints.
     */
    private List<Point> latLngsT = new ArrayList<>();
    /**
     * Total climb, rounded HALF_DOWN to a whole number in updateChart and shown via
     * altitudeSetting1.
     */
    private int sumAscent;
    /**
     * Sum of MapUtils.getDistance over every consecutive pair of points in all legs; recomputed
     * from zero on each updateChart and truncated to int for the request.
     */
    private double sumDistance;
    private double sumDescent;
    /**
     * Climb divided by sumDistance times 100, rounded HALF_UP to one decimal; shown with a "%" in
     * the descent text view.
     */
    private double avgUpSlope;
    /**
     * minAltitude and maxAltitude are rounded to whole numbers and keep their old values when no
     * leg has usable elevations.
     */
    private double minAltitude;
    private double maxAltitude;
    /**
     * Text of the first "place" feature from reverse geocoding the first waypoint; fills the
     * address in the save dialog.
     */
    private String curCity;
    /**
     * GPX file written by createXML on the IO thread; uploadALiOSS reads its path, and after a
     * successful addRoute it is renamed into the per-user gpx folder.
     */
    private File xmlFile;
    private SaveRouteDialog saveRouteDialog;
    private TipDialog giveUpDialog;
    private String routeDesc;
    /**
     * Presigned public URL of the uploaded GPX object, sent as planUrl in the add-route request.
     */
    private String aliossUrl;
    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;
    private int curMapStyle;// 0:户外 1:卫星 2:卫星街道
    /**
     * Style URI last passed to loadMap, so choosing the style already shown does nothing.
     */
    private String curStyle;
    /**
     * Slope analysis built by updateChart; showLineChart and addSlopeLine draw it, and iv_look_out
     * hands it to AltitudeAnalysisActivity through routeViewModel.
     */
    private DisEleListEleAnalysisVo altitudeChartData;

    /**
     * Undo stack, newest entry last. addMark pushes type 0 and a saved mark point pushes type 1
     * with its list position; revokeRoute pops from the end.
     */
    private final List<HistoryOpInfo> historyOpInfoList = new ArrayList<>(); // 0:addpoint 1:addpoi
    /**
     * markPointInfoList and markPointList are index-aligned: entry i of one describes the
     * annotation at entry i of the other, and every add or remove touches both.
     */
    private final List<MarkPointInfo> markPointInfoList = new ArrayList<>();
    private final List<PointAnnotation> markPointList = new ArrayList<>();

    /**
     * Waypoints read from the GPX file; updateMap turns them into the A, numbered and B markers.
     */
    private final List<Point> wptList = new ArrayList<>();

    /**
     * Waypoint annotations in route order: index 0 is the start, the last is labelled "B", and the
     * ones between are numbered. onMapClick stops adding at 100.
     */
    private final List<PointAnnotation> markerList = new ArrayList<>();

    /**
     * Set once llBottom2 has played its slide-up animation, so later paths that show it do not
     * animate it again.
     */
    private boolean hasShowB2;
    /**
     * When true, map taps open the add-mark-point dialog instead of adding a waypoint.
     */
    private boolean isSelPoi;
    /**
     * Increases by one for each saved mark point and never goes down. It becomes the point's id,
     * the "id" in its annotation data, and the number in the default name.
     */
    private int markIndex;

    private TextView mTvMsg;
    /**
     * Set in onCreate; onMapClick ignores taps while it is false.
     */
    private boolean isStartPlan;
    /**
     * UI step set by addMark and revokePoint: 2 after the first waypoint, 0 once a leg exists, 1
     * or 3 after an undo. onClick uses 1/2 and 3 to choose which bottom panel to restore.
     */
    private int curStep;
    private PointAnnotationManager pointAnnotationManager;
    private PolylineAnnotationManager polylineAnnotationManager;
    private final List<PolylineAnnotation> polylineList = new ArrayList<>();

    /**
     * Read once a leg is appended: if true, the camera moves to the last waypoint and the flag is
     * cleared.
     */
    private boolean isSearch;

    /**
     * One inner list per leg, in leg order. Index 0 is the imported GPX track, and each routed leg
     * appends one entry to every one of these three lists.
     */
    private List<List<Point>> allGpsList;
    private List<List<ElevationResponse>> allElevationResponseList;
    private List<List<String>> allRoadList;

    private EditMarkPoiDialog editMarkPoiDialog;
    private EditMarkPoiDialog addMarkPoiDialog;
    /**
     * Temporary preview annotation showing the chosen type icon while the add or edit mark-point
     * dialog is open.
     */
    private PointAnnotation selMarker;

    // 3d
    private boolean isShow3d;
    /**
     * Last pitch reported by myCameraChangeListener; switch3d animates relative to it.
     */
    private double curPitch;

    private MarkPointAdapter markPointAdapter;
    private PointAnnotation curPoint;
    private SelectRideModeDialog selectRideModeDialog;
    private AsyncLayoutInflater asyncLayoutInflater;
    /**
     * Info window laid out above routePoint that shows the distance of the chart entry currently
     * highlighted.
     */
    private View viewAnnotation;
    /**
     * Map annotation that follows the highlighted chart entry; created on the first selection and
     * moved afterwards.
     */
    private PointAnnotation routePoint;
    /**
     * True until the first style finishes loading. It blocks the pitch listener and makes
     * loadRecordData run only on that first load.
     */
    private boolean isFirst = true;
    private ViewAnnotationManager viewAnnotationManager;
    private CameraAnimationsPlugin cameraAnimationsPlugin;
    private GesturesPlugin gesturesPlugin;

    /**
     * Hides the chart-highlight info window and moves routePoint to longitude 0, latitude 0;
     * posted 200 ms after a chart gesture ends.
     */
    private final Runnable runnable = new Runnable() {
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
                routePoint.setPoint(Point.fromLngLat(0, 0));
                updatePoint(routePoint);
            }
        }
    };

    /**
     * Keeps isShow3d, the 2D/3D label and the stored map-face setting in line with the camera
     * pitch; any pitch other than 0 counts as 3D.
     */
    private final CameraAnimatorChangeListener<Double> myCameraChangeListener = new CameraAnimatorChangeListener<Double>() {
        @Override
        public void onChanged(Double newValue) {
            // Pitch changes during the first style load are ignored, so the saved 2D/3D choice is
            // not overwritten before the route is shown.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_route_mapbox);
        initView();
        int statusBarHeight1 = StatusAppUtils.getStatusBarHeight(this);
        llTop.setPadding(0, statusBarHeight1, 0, 0);
        // Intent extras fix the mode of this screen; they are read before the title and style are
        // set up so both can depend on them.
        source = getIntent().getIntExtra("source", 2);
        isCreateReverse = getIntent().getBooleanExtra("isCreateReverse", false); // 创建逆向路书
        isBackStart = getIntent().getBooleanExtra("isBackStart", false); // 回起点
        routeName = getIntent().getStringExtra("routeName");
        // routeViewModel comes from BaseActivity; mapType 1 is set here before any screen it opens
        // can read it.
        routeViewModel.mapType = 1;
        // Both the map style index and the 2D/3D choice come from UserInfoHelper, so they carry
        // over from the last session.
        curMapStyle = UserInfoHelper.getInstance().getRouteMapBoxStyle();
        isShow3d = UserInfoHelper.getInstance().getRouteMapFace() == 1;
        if (isCreateReverse) {
            ctvTitle.changeTitle(getResString(R.string.reversal_route));
        }
        if (isBackStart) {
            ctvTitle.changeTitle(getResString(R.string.back_start));
        }
        Log.e(TAG, "isShow3d==" + isShow3d);
        if (isShow3d) {
            tv3d.setText(getResString(R.string.map_3d));
        } else {
            tv3d.setText(getResString(R.string.map_2d));
        }

        // Shows the current altitude if LocationHelper already has one, or the fetch-altitude
        // button if not.
        updateAltitude();

        // Starts every list empty and makes fresh leg lists, so the parallel lists all begin at
        // size zero.
        wptList.clear();
        historyOpInfoList.clear();
        markPointInfoList.clear();
        markPointList.clear();
        markerList.clear();
        polylineList.clear();
        allGpsList = new ArrayList<>();
        allElevationResponseList = new ArrayList<>();
        allRoadList = new ArrayList<>();
        String altitudeUnit = "(" + UnitConversionUtil.getAltitudeUnit() + ")";
        tvUnit.setText(altitudeUnit);

        // Only the row's view_delete child is clickable and removes that mark point; a tap
        // elsewhere on the row opens its edit dialog.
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
        rvPoint.setLayoutManager(new LinearLayoutManager(this));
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

        ctvTitle.setBackClickListener(v -> showGiveUpDialog());
        ctvTitle.setRightGone();
        ctvTitle.setRightText(getResString(R.string.finish));
        ctvTitle.setRightClick(v -> {
            if (isFastClick()) {
                return;
            }
            showSaveRouteDialog();
        });

        // Route planning is on from the start; the mode button gets the selected look matching
        // curRideMode.
        isStartPlan = true;
        ivRideModeSwitch.setBackgroundResource(R.drawable.shape_main_48);
        if (curRideMode == 2) {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
        } else {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
        }
        viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);

        // Style index 0 is outdoors, 1 is satellite, and any other value falls back to satellite
        // streets.
        if (curMapStyle == 0) {
            loadMap("mapbox://styles/mapbox/outdoors-v11");
        } else if (curMapStyle == 1) {
            loadMap("mapbox://styles/mapbox/satellite-v9");
        } else {
            loadMap("mapbox://styles/mapbox/satellite-streets-v11");
        }

        setApplyNavigationBars();

        // Registered for GetLocationEvent so getLocationEvent can move the current-location
        // marker; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Loads a Mapbox style, creating the annotation managers and gesture listeners only on the
     * first call. The first finished load also starts loadRecordData.
     */
    private void loadMap(String style) {
        // Selecting the same style again is a no-op, so annotations and camera stay as they are.
        if (!TextUtils.isEmpty(curStyle) && curStyle.equals(style)) {
            return;
        }
        curStyle = style;
        // After the first load the current style is cleared with an empty URI before the new one
        // is requested.
        if (!isFirst) {
            Log.e(TAG, "loadStyleUri");
            mapView.getMapboxMap().loadStyleUri("");
        }
        MapBoxUtils.setupMap(mapView);

        AnnotationPlugin annotationPlugin = mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        // Managers are created only once; later style changes reuse them, so existing markers and
        // lines stay tracked.
        if (annotationPlugin != null && pointAnnotationManager == null) {
            pointAnnotationManager = (PointAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation, new AnnotationConfig("", "point_layer", "point_source"));
            // The line layer is configured to sit below "point_layer", so waypoint and mark icons
            // draw over the route line.
            polylineAnnotationManager = (PolylineAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PolylineAnnotation, new AnnotationConfig("point_layer", "line_layer", "line_source"));
            // Annotations whose data is a JSON object carrying an "id" are mark points and open
            // their edit dialog. Any other annotation is handled as a map tap at its own position,
            // for example tapping a waypoint adds a waypoint there.
            pointAnnotationManager.addClickListener(new OnPointAnnotationClickListener() {
                @Override
                public boolean onAnnotationClick(@NonNull PointAnnotation annotation) {
                    JsonElement data = annotation.getData();
                    if (data != null && data.isJsonObject()) {
                        JsonObject object = data.getAsJsonObject();
                        if (object != null) {
                            int id = object.get("id").getAsInt();
                            // Finds the list position whose MarkPointInfo id matches; if none
                            // matches (pos stays -1) the click is swallowed.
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
                        } else {
                            onMapClick(annotation.getPoint());
                        }
                    } else {
                        onMapClick(annotation.getPoint());
                    }
                    return true;
                }
            });
            pointAnnotationManager.addLongClickListener(new OnPointAnnotationLongClickListener() {
                @Override
                public boolean onAnnotationLongClick(@NonNull PointAnnotation annotation) {
                    Log.e(TAG, "onAnnotationLongClick");
                    return true;
                }
            });
        }
        // The camera plugin is fetched on every call, while the view-annotation manager and
        // gestures plugin are fetched only once.
        cameraAnimationsPlugin = (CameraAnimationsPlugin) mapView.getPlugin("MAPBOX_CAMERA_PLUGIN_ID");
        if (viewAnnotationManager == null) {
            viewAnnotationManager = mapView.getViewAnnotationManager();
        }
        if (gesturesPlugin == null) {
            gesturesPlugin = (GesturesPlugin) mapView.getPlugin("MAPBOX_GESTURES_PLUGIN_ID");
            if (gesturesPlugin != null) {
                // A tap and a long press both go to onMapClick, so either gesture adds a waypoint
                // or mark point.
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

        // The map's first child is tinted while the style loads and made transparent again in
        // onStyleLoaded.
        mapView.getChildAt(0).setBackgroundColor(getResColor(android.R.color.holo_blue_dark));
        MapboxHelper mapboxHelper = new MapboxHelper();
        mapView.getMapboxMap().loadStyle(mapboxHelper.createStyle(style), new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                Log.e(TAG, "onStyleLoaded");
                mapView.getChildAt(0).setBackgroundColor(getResColor(android.R.color.transparent));
                // Map labels are switched to the device locale on every style load, because each
                // new style brings its own labels.
                StyleInterfaceExtensionKt.localizeLabels(style, Locale.getDefault());

                // isFirst is cleared before loadRecordData, so pitch changes from updateMap reach
                // myCameraChangeListener.
                if (isFirst) {
                    isFirst = false;
                    loadRecordData();
                }
            }
        });
    }

    /**
     * Sets up the altitude profile chart: drag only, no zoom, a dashed left axis, a marker view,
     * and links from chart selection to the map.
     */
    private void initLineChart() {
        lineChart.setVisibleXRangeMinimum(3f);
        lineChart.setDrawGridBackground(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDrawBorders(false);
        lineChart.setScaleYEnabled(false);
        lineChart.setExtraRightOffset(20);
        lineChart.setExtraBottomOffset(10);
        lineChart.setExtraTopOffset(0);
        lineChart.setExtraLeftOffset(10);
        lineChart.setMaxVisibleValueCount(2000);
        lineChart.setNoDataText("");
        //开启拖动
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        //双击放大（默认为开启状态）
        lineChart.setDoubleTapToZoomEnabled(false);
        //设置左右放大缩小
        lineChart.setPinchZoom(false);

        YAxis left = lineChart.getAxisLeft();
        left.setTextColor(getResColor(R.color.color_76777D));
        left.setTextSize(10f);
        left.setDrawAxisLine(false);
        left.setXOffset(5f);
        left.enableGridDashedLine(10, 10, 0f);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(getResColor(R.color.color_76777D));
        xAxis.setTextSize(10f);
        xAxis.setAvoidFirstLastClipping(true);
        // Each entry carries its map Point as data. Selecting one shows routePoint and an info
        // window at that spot with the entry's x value (distance from the start) in the user's
        // unit.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Object data = e.getData();
                if (data instanceof Point) {
                    Point point = (Point) data;
                    // The first selection creates routePoint and inflates the info window
                    // asynchronously; mTvMsg is set only when that inflation returns.
                    if (routePoint == null) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_show_distance, mapView, false);
                        routePoint = createPoint(point, view);
                        if (viewAnnotationManager != null) {
                            asyncLayoutInflater = new AsyncLayoutInflater(getContext());
                            viewAnnotationManager.addViewAnnotation(
                                    R.layout.view_map_infowindow,
                                    new ViewAnnotationOptions.Builder()
                                            .geometry(point)
                                            .anchor(ViewAnnotationAnchor.BOTTOM)
                                            .associatedFeatureId(routePoint.getFeatureIdentifier())
                                            .build(),
                                    asyncLayoutInflater,
                                    viewAnnotation -> {
                                        CreateRouteMapboxActivity.this.viewAnnotation = viewAnnotation;
                                        mTvMsg = viewAnnotation.findViewById(R.id.tv_msg);
                                        UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());
                                        String distance = unitBean.getValue() + unitBean.getUnit();
                                        mTvMsg.setText(distance);
                                        return null;
                                    }
                            );
                        }
                    } else {
                        // Later selections reuse routePoint and the window, moving both and making
                        // the window visible again after runnable hid it.
                        routePoint.setPoint(point);
                        updatePoint(routePoint);
                        if (viewAnnotation != null) {
                            viewAnnotation.setVisibility(View.VISIBLE);
                            UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());
                            String distance = unitBean.getValue() + unitBean.getUnit();
                            mTvMsg.setText(distance);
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

            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                // Any pending hide is cancelled before a new one is posted, so the highlight stays
                // until 200 ms after the last gesture ends.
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
        // Marker view drawn at the highlighted entry, bounded by the chart.
        LineChartMarkerView mv = new LineChartMarkerView(this, R.layout.view_route_chart_mark);
        mv.setChartView(lineChart); // For bounds control
        lineChart.setMarker(mv); // Set the marker to the chart
    }

    /**
     * Dispatches the map and panel buttons; several branches restore the same button look that
     * addMark and revokePoint set, so keep them in step when changing a drawable.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_altitude) { // 获取海拔
            checkLocPermissions(true);
        } else if (id == R.id.rl_altitude) { // 展示海拔
            if (curPoint != null) {
                moveCamera(curPoint.getPoint());
            }
            checkLocPermissions(true);
        } else if (id == R.id.iv_add_route || id == R.id.iv_route_list) {
        } else if (id == R.id.tv_3d) { // 2d/3d切换
            switch3d();
        } else if (id == R.id.iv_map_select) { // 切换地图样式
            showMapTypeDialog();
        } else if (id == R.id.iv_location) { // 定位按钮
            if (curPoint != null) {
                moveCamera(curPoint.getPoint());
            }
            checkLocPermissions(true);
        } else if (id == R.id.iv_ride_mode_switch) { // 切换骑行模式
            // Outside mark-point mode the button opens the mode picker. Inside it, the button
            // leaves mark-point mode and restores the waypoint UI instead.
            if (!isSelPoi) {
                showSelectRideModeDialog();
            } else { // 返回点的添加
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
                // At step 1 or 2 the first waypoint is removed and the start-point panel
                // (llBottom2) is shown; at step 3 the leg panel llBottom4 comes back.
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
                        hasShowB2 = !hasShowB2;
                    }
                } else if (curStep == 3) {
                    llBottom4.setVisibility(View.VISIBLE);
                    llBottom3.setVisibility(View.GONE);
                    llBottom2.setVisibility(View.GONE);
                }
            }
        } else if (id == R.id.iv_route_back) { // 撤销
            revokeRoute();
        } else if (id == R.id.iv_add_poi) { // 添加POI点
            // Entering mark-point mode makes later map taps open the add dialog. The mode button
            // is shown unselected, and the start marker is dropped when only it exists.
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
                        hasShowB2 = !hasShowB2;
                    }
                } else if (curStep == 3) {
                    llBottom4.setVisibility(View.GONE);
                    llBottom3.setVisibility(View.GONE);
                    llBottom2.setVisibility(View.VISIBLE);
                    if (!hasShowB2) {
                        ObjectAnimator.ofFloat(llBottom2, "translationY", llBottom2.getHeight(), 0).start();
                        hasShowB2 = !hasShowB2;
                    }
                }
            }
        } else if (id == R.id.view_point_switch) {
            // Toggles the mark-point list by moving llBottom5: a 16 dp top margin collapses it and
            // -150 dp raises it.
            if (isShowPoint) {
                isShowPoint = false;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_show);
                int height = dipToPx(16);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                layoutParams.setMargins(0, height, 0, 0);
                llBottom5.setLayoutParams(layoutParams);
            } else {
                isShowPoint = true;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
                int height = -dipToPx(150);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                layoutParams.setMargins(0, height, 0, 0);
                llBottom5.setLayoutParams(layoutParams);
            }
        } else if (id == R.id.iv_look_out) {
            if (isFastClick()) return;
            // The chart data goes through routeViewModel; the altitude range is sent as extras.
            routeViewModel.altitudeChartData = altitudeChartData;
            Intent intent = new Intent(getContext(), AltitudeAnalysisActivity.class);
            intent.putExtra("maxAltitude", maxAltitude);
            intent.putExtra("minAltitude", minAltitude);
            startActivity(intent);
        } else if (id == R.id.iv_search) {
            if (isFastClick()) return;

            // The search result comes back to launcherPoiSearch, which only moves the camera.
            Intent i = new Intent(this, PoiSearchActivity.class);
            i.putExtra("mapType", 1);
            launcherPoiSearch.launch(i);
        }
    }

    /**
     * Renders the given view to a bitmap and places it as a point annotation; returns null if the
     * point manager is not ready yet.
     */
    private PointAnnotation createPoint(Point point, View view) {
        if (pointAnnotationManager != null) {
            PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions()
                    .withPoint(point)
                    .withIconImage(BitmapUtils.generate(view));
            // SOURCE order draws symbols in the order they were added, so icons created later
            // appear above earlier ones.
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            return pointAnnotationManager.create(pointAnnotationOptions);
        }
        return null;
    }

    private void updatePoint(PointAnnotation point) {
        if (pointAnnotationManager != null && point != null) {
            pointAnnotationManager.update(point);
        }
    }

    /**
     * Flips between 3D and flat and stores the choice. 3D pitches the camera up to 70 degrees from
     * curPitch, for example 30 becomes pitchBy 40; at 70 or more nothing animates. Flat pitches by
     * -curPitch back to 0. The label is updated by myCameraChangeListener.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent pageEvent) {
        // LocationHelper reports -1 for both coordinates when there is no fix; such events change
        // nothing.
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
     * Shows the altitude in the user's unit when LocationHelper has one; when the altitude is null
     * it shows the button that asks for it.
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
            String unit = unitBean.getUnit();
            tvAltitudeUnit.setText(unit);
            tvAltitude.setText(value);
        }
    }

    /**
     * Jumps without animation, centring on the point at zoom 15.
     */
    private void moveCamera(Point mPoint) {
        mapView.getMapboxMap().setCamera(new CameraOptions.Builder().center(mPoint).zoom(15.0).build());
    }


    /**
     * GPX文件导入路书，解析路书，并绘制
     */
    private void loadRecordData() {
        // The dialog is not cancellable, so the user waits until the chart is ready or the error
        // toast shows.
        showNoCancelLoadingDialog();
        doTask(new Task<Boolean>() {
            @Override
            public void doOnUIThread(Boolean result) {
                // The flattened point and elevation counts decide the chart path: if they match,
                // updateChart runs at once; if not, the elevation lists are cleared and
                // getAltitudeData fetches one list for every point.
                if (result) {
                    List<Point> gpsLatLngList = new ArrayList<>();
                    List<ElevationResponse> elevationResponseList = new ArrayList<>();

                    for (List<Point> list : allGpsList) {
                        gpsLatLngList.addAll(list);
                    }
                    for (List<ElevationResponse> list : allElevationResponseList) {
                        if (list != null) {
                            elevationResponseList.addAll(list);
                        }
                    }
                    updateMap();
                    Log.e(TAG, "gpsLatLngList==" + gpsLatLngList.size());
                    Log.e(TAG, "elevationResponseList==" + elevationResponseList.size());
                    if (elevationResponseList.size() == gpsLatLngList.size()) {
                        updateChart();
                    } else {
                        // Clearing first means the single list getAltitudeData adds becomes leg
                        // 0's elevations, keeping the lists aligned with allGpsList.
                        allElevationResponseList.clear();
                        getAltitudeData(gpsLatLngList);
                    }
                } else {
                    hideLoadingDialog();
                    showToast(R.string.error_gpx_file);
                }
            }

            @Override
            public void doOnIOThread() {
                // A missing path, or a track with fewer than 2 points, ends in the error toast on
                // the UI thread.
                String gpxFilePath = getIntent().getStringExtra("gpxFilePath"); // 文件地址
                if (TextUtils.isEmpty(gpxFilePath)) {
                    setT(false);
                    return;
                }
                PairXmlResult pairXmlResult = XmlUtils.pareXml(gpxFilePath); // 解析GPX文件
                List<LatLngBean> wptList = pairXmlResult.getWptList();
                List<LatLngBean> gpsLatLngList = pairXmlResult.getGpsLatLngList();
                List<String> roadList = pairXmlResult.getRoadList();
                List<ElevationResponse> elevationResponseList = pairXmlResult.getElevationResponseList();

                if (gpsLatLngList.size() < 2) {
                    setT(false);
                    return;
                }

                List<PointInfo> pointInfoList = new ArrayList<>();
                for (int i = 0; i < gpsLatLngList.size(); i++) {
                    PointInfo pointInfo = new PointInfo();
                    pointInfo.setLat(gpsLatLngList.get(i).latitude);
                    pointInfo.setLng(gpsLatLngList.get(i).longitude);
                    // A point gets an elevation only when the GPX had one at the same index; road
                    // names are read by the same index.
                    if (i < elevationResponseList.size()) {
                        pointInfo.setEle(elevationResponseList.get(i).getElevation());
                    }
                    pointInfo.setRoadName(roadList.get(i));
                    pointInfoList.add(pointInfo);
                }
                // Douglas-Peucker simplification runs before anything is stored, so latLngsT, the
                // leg lists and the chart all use the reduced points.
                List<PointInfo> list = DouglasPeuckerUtil.dealData(pointInfoList);
                List<String> roadNameList = new ArrayList<>();
                List<Point> gpsList = new ArrayList<>();
                List<ElevationResponse> elevationResponseList1 = new ArrayList<>();
                for (PointInfo pointInfo : list) {
                    roadNameList.add(pointInfo.getRoadName());
                    Point point = Point.fromLngLat(pointInfo.getLng(), pointInfo.getLat());
                    latLngsT.add(point);
                    gpsList.add(point);
                    ElevationResponse elevationResponse = new ElevationResponse();
                    elevationResponse.setElevation(pointInfo.getEle());
                    elevationResponseList1.add(elevationResponse);
                }
                // 海拔全为0时视为无海拔数据
                boolean allZero = true;
                for (ElevationResponse elevationResponse : elevationResponseList1) {
                    if (elevationResponse.getElevation() != 0) {
                        allZero = false;
                        break;
                    }
                }
                // Clearing the all-zero list makes its size differ from the point count, which
                // sends the UI step down the fetch-elevation path.
                if (allZero) {
                    elevationResponseList1.clear();
                }
                for (LatLngBean bean : wptList) {
                    CreateRouteMapboxActivity.this.wptList.add(Point.fromLngLat(bean.longitude, bean.latitude));
                }
                // The GPX track becomes leg 0 of all three leg lists; updateMap adds its matching
                // polyline at polylineList index 0.
                allElevationResponseList.add(elevationResponseList1);
                allRoadList.add(roadNameList);
                allGpsList.add(gpsList);
                setT(true);
            }
        });
    }

    /**
     * Draws the imported track. It places the current-location marker, sets the initial pitch,
     * adds the route polyline, fits the camera and adds the waypoint markers. No history entry is
     * pushed, so undo cannot remove this track.
     */
    private void updateMap() {
        Point point = Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.a_map_mark, mapView, false);
        curPoint = createPoint(point, view);
        Log.e(TAG, "isShow3d==" + isShow3d);
        if (isShow3d) {
            if (cameraAnimationsPlugin != null) {
                Log.e(TAG, "pitchBy 70.0");
                cameraAnimationsPlugin.pitchBy(70.0, new MapAnimationOptions.Builder().duration(2000).build());
            }
        } else {
            // Pitching by -85 takes the camera back to flat from any starting pitch up to 85
            // degrees.
            if (cameraAnimationsPlugin != null) {
                Log.e(TAG, "pitchBy -85");
                cameraAnimationsPlugin.pitchBy(-85.0, new MapAnimationOptions.Builder().duration(2000).build());
            }
        }
        if (cameraAnimationsPlugin != null) {
            // Registered after the initial pitch animation starts, so that animation also updates
            // isShow3d and the label.
            cameraAnimationsPlugin.addCameraPitchChangeListener(myCameraChangeListener);
        }

        polylineList.add(createPolyline(latLngsT));// 默认方向：从开始到结束的方向
        // The track is fitted with an 80 dp margin on three sides and 230 dp at the bottom.
        int top = dipToPx(80);
        int bottom = dipToPx(230);
        int left = dipToPx(80);
        int right = dipToPx(80);

        CameraOptions cameraOptions = mapView.getMapboxMap().cameraForGeometry(
                LineString.fromLngLats(latLngsT),
                new EdgeInsets(top, left, bottom, right),
                0.0, 0.0);
        mapView.getMapboxMap().setCamera(cameraOptions);
        // Without GPX waypoints the first and last track points become A and B. Otherwise waypoint
        // 0 is A, the last is B and the rest are numbered; for 4 waypoints the labels are A, 1, 2,
        // B.
        if (wptList.size() == 0) {// 处理无wpt的轨迹数据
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
        // Reverse-geocodes markerList[0], so it must run after the markers above exist.
        getCurCity();
    }

    /**
     * Adds a labelled waypoint marker to the end of markerList.
     */
    private void addPoint(Point position, String name) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
        TextView textView = view.findViewById(R.id.tv_name);
        textView.setText(name);
        markerList.add(createPoint(position, view));
    }

    /**
     * Creates the route line with round joins at width 8; returns null when the line manager is
     * not ready.
     */
    private PolylineAnnotation createPolyline(List<Point> pointList) {
        if (polylineAnnotationManager != null) {
            PolylineAnnotationOptions polylineAnnotationOptions = new PolylineAnnotationOptions()
                    .withPoints(pointList)
                    .withLineJoin(LineJoin.ROUND)
                    .withLineColor(getResColor(R.color.main_color))
                    .withLineWidth(8.0);
            return polylineAnnotationManager.create(polylineAnnotationOptions);
        }
        return null;
    }

    /**
     * Recomputes distance, climb, slope and altitude range from all legs on the IO thread, then
     * fills the stats and redraws the chart on the UI thread. It runs after every leg is added or
     * undone.
     */
    private void updateChart() {
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void result) {
                hideLoadingDialog();
                ctvTitle.setRightVisible();
                Log.e(TAG, "sumDistance==" + sumDistance);
                UnitBean unitBean = UnitConversionUtil.distanceSetting(sumDistance);
                tvDistance.setText(unitBean.getValue());
                tvDistanceUnit.setText(unitBean.getUnit());

                UnitBean unitBean1 = UnitConversionUtil.altitudeSetting1(sumAscent);
                tvAscent.setText(unitBean1.getValue());
                tvAscentUnit.setText(unitBean1.getUnit());

                // The descent field shows the average upward slope, not sumDescent.
                tvDescent.setText(String.valueOf(avgUpSlope));
                tvDescentUnit.setText("%");

                // The Y range uses ChartUtils.getAltitudeDifference on the unit-converted max and
                // min. The axis runs from d[1] to d[1] + 5·d[0]; for example {20, 100} gives 100
                // to 200.
                String max = UnitConversionUtil.altitudeSetting(maxAltitude).getValue();
                String min = UnitConversionUtil.altitudeSetting(minAltitude).getValue();
                int[] altitudeDifference = ChartUtils.getAltitudeDifference(Float.parseFloat(max), Float.parseFloat(min));
                showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), altitudeDifference[1] + altitudeDifference[0] * 5, altitudeDifference[1]);
            }

            @Override
            public void doOnIOThread() {
                Log.e(TAG, "allGpsList==" + allGpsList.size());
                Log.e(TAG, "allElevationResponseList==" + allElevationResponseList.size());
                Log.e(TAG, "allRoadList==" + allRoadList.size());
                Log.e(TAG, "polylineList==" + polylineList.size());

                List<Point> gpsLatLngList = new ArrayList<>();

                for (List<Point> list : allGpsList) {
                    gpsLatLngList.addAll(list);
                }
                // Leg lists are flattened in leg order, so distance is measured along the whole
                // route including the joins between legs.
                sumDistance = 0.0;
                if (gpsLatLngList.size() >= 2) {
                    for (int i = 0; i < gpsLatLngList.size() - 1; i++) {
                        sumDistance += MapUtils.getDistance(gpsLatLngList.get(i).longitude(), gpsLatLngList.get(i).latitude(), gpsLatLngList.get(i + 1).longitude(), gpsLatLngList.get(i + 1).latitude());
                    }
                }
                List<ElevationResponse> elevationResponseList = new ArrayList<>();

                for (List<ElevationResponse> list : allElevationResponseList) {
                    if (list != null) {
                        elevationResponseList.addAll(list);
                    }
                }

                List<Double> altitudeList = new ArrayList<>();
                List<double[]> doubles = new ArrayList<>();
                // Profile rows are built only when every point has an elevation. Each row is
                // {cumulative distance, elevation, latitude, longitude}; with any mismatch doubles
                // stays empty and the analysis gets no rows.
                if (elevationResponseList.size() > 0 && elevationResponseList.size() == gpsLatLngList.size()) {
                    double dis = 0;
                    double[] data;
                    for (int i = 0; i < elevationResponseList.size(); i++) {
                        data = new double[4];
                        if (i == 0) {
                            data[1] = elevationResponseList.get(i).getElevation();
                            data[0] = 0;
                        } else {
                            dis += MapUtils.getDistance(gpsLatLngList.get(i - 1).longitude(), gpsLatLngList.get(i - 1).latitude(), gpsLatLngList.get(i).longitude(), gpsLatLngList.get(i).latitude());
                            data[1] = elevationResponseList.get(i).getElevation();
                            data[0] = dis;
                        }
                        data[2] = gpsLatLngList.get(i).latitude(); // y
                        data[3] = gpsLatLngList.get(i).longitude(); // x
                        doubles.add(data);
                        altitudeList.add(elevationResponseList.get(i).getElevation());
                    }
                }
                List<EleAnalysisResponseVo> eleAnalysis = SlopeUtil.getEleAnalysis(doubles); // 获取坡度分析数据

                altitudeChartData = SlopeUtil.extractDisEleList(doubles, eleAnalysis); //获取海拔分析的绘制数据.用于上下坡绘制与描述
                double rise = AppUtils.getSumRise(doubles); // 计算上升
                Log.e(TAG, "rise==" + rise);
                double avgUpSlope = 0;
                // Slope is climb over total distance times 100; for example a rise of 120 over a
                // distance of 4000 gives 3.0, stored as 3.0 after one-decimal rounding.
                if (rise != 0) {
                    avgUpSlope = rise / (sumDistance) * 100; // 计算爬升百分比
                }
                Log.e(TAG, "avgUpSlope==" + avgUpSlope);
                // Values go through BigDecimal built from their String form, so rounding works on
                // the printed decimal rather than on the binary double.
                CreateRouteMapboxActivity.this.avgUpSlope = (new BigDecimal(String.valueOf(avgUpSlope))).setScale(1, RoundingMode.HALF_UP).doubleValue();
                sumAscent = (new BigDecimal(String.valueOf(rise))).setScale(0, RoundingMode.HALF_DOWN).intValue();
                sumDescent = (new BigDecimal(String.valueOf(0.0))).setScale(1, RoundingMode.HALF_UP).doubleValue();

                // minAltitude and maxAltitude change only when elevations were usable; otherwise
                // they keep their values from the previous run.
                if (altitudeList.size() > 0) {
                    minAltitude = Collections.min(altitudeList);
                    maxAltitude = Collections.max(altitudeList);
                    minAltitude = (new BigDecimal(String.valueOf(minAltitude))).setScale(0, RoundingMode.HALF_UP).doubleValue();
                    maxAltitude = (new BigDecimal(String.valueOf(maxAltitude))).setScale(0, RoundingMode.HALF_UP).doubleValue();
                }
            }
        });
    }

    /**
     * Draws the elevation profile from vo.disEle: a filled base line plus one coloured overlay per
     * slope segment. Empty or missing data leaves the chart as it was.
     */
    private void showLineChart(DisEleListEleAnalysisVo vo, Drawable fadeDrawable, int ChartColor, double maxY, double minY) {
        Log.i("showLineChart", "max=" + maxY + "min=" + minY);
        if (vo == null || vo.disEle == null || vo.disEle.size() == 0) return;
        List<double[]> disEle = vo.disEle;
        lineChart.clear();
        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setLabelCount(3, false);
        yAxis.removeAllLimitLines();
        // Any existing data set is dropped first so a redraw after undo does not stack on the old
        // line.
        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            lineChart.getData().removeDataSet(0);
        }
        yAxis.setSpaceBottom(0f);
        yAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(Math.round(value)); // 四舍五入
            }
        });
        yAxis.setAxisMinimum((float) minY);
        yAxis.setAxisMaximum((float) maxY);
        yAxis.setLabelCount(3, true);
        final List<Entry> chartValues = new ArrayList<>();
        // X values are measured from the first row's distance, so the profile always starts at 0
        // even if the data did not.
        double disOffset = disEle.get(0)[0];
        for (double[] doubles : disEle) {
            // Y is converted to the user's altitude unit, and each entry keeps its Point so
            // selecting it can show the spot on the map.
            Entry entry = new Entry((float) (doubles[0] - disOffset), UnitConversionUtil.altitudeData(doubles[1]));
            entry.setData(Point.fromLngLat(doubles[3], doubles[2]));
            chartValues.add(entry);
        }
        int startIndex = 0;
        int endIndex = disEle.size() - 1;

        double total = disEle.get(startIndex)[0];
        // The X range is cut to a whole number, and only values at or beyond it are treated as the
        // last label.
        int totalX = (int) (disEle.get(endIndex)[0] - total);
        final XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(totalX);
        xAxis.setLabelCount(4, true);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Only the last label carries the unit. Values of 10 or less get a four-per-em
                // space after the unit, so shorter labels line up with longer ones.
                if (value >= totalX) {
                    String x = UnitConversionUtil.distanceSetting(value).getValue();
                    if (Double.parseDouble(x) > 10) {
                        return x + "(" + UnitConversionUtil.getUnit() + ")";
                    }
                    return x + "(" + UnitConversionUtil.getUnit() + ")\u2005";
                }
                return UnitConversionUtil.distanceSetting(value).getValue();
            }
        });
        LineDataSet set1 = new LineDataSet(chartValues, "");
        set1.setDrawIcons(true);
        set1.setLineWidth(1f);
        set1.setDrawCircleHole(false);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);
        set1.setColor(ChartColor);
        set1.setFormLineWidth(1f);
        set1.setFormSize(5f);
        set1.setIconsOffset(MPPointF.getInstance(5f, 5f));

        // The fill runs down to the axis minimum instead of zero, so high routes still show a
        // shaded area under the line.
        set1.setFillFormatter((dataSet, dataProvider) -> lineChart.getAxisLeft().getAxisMinimum());
        set1.setDrawFilled(true);
        set1.setFillDrawable(fadeDrawable);
        set1.setDrawHorizontalHighlightIndicator(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);// add the data sets
        // Slope overlays are added after the base set, so the base set stays at index 0, where
        // selection and highlight use it.
        addSlopeLine(dataSets, disEle);

        LineData data = new LineData(dataSets);
        lineChart.setData(data);
        lineChart.invalidate();
    }

    /**
     * Adds one coloured line per slope segment, covering rows startDisIndex through endDisIndex
     * inclusive. Levels 0–4 get slope colours and anything else the main colour.
     */
    private void addSlopeLine(ArrayList<ILineDataSet> dataSets, List<double[]> disEle) {
        // Reads from altitudeChartData, so it must be called only after updateChart has set that
        // field.
        List<EleAnalysisResponseVo> eleAnalysis = altitudeChartData.getEleAnalysis();
        if (eleAnalysis != null) {
            for (int i = 0; i < eleAnalysis.size(); i++) {
                final List<Entry> chartValues = new ArrayList<>();
                double disOffset = disEle.get(0)[0];
                for (int j = 0; j < disEle.size(); j++) {
                    if (j >= eleAnalysis.get(i).getStartDisIndex() && j <= eleAnalysis.get(i).getEndDisIndex()) {
                        if (j == eleAnalysis.get(i).getEndDisIndex()) {
                            chartValues.add(new Entry((float) (disEle.get(j)[0] - disOffset), UnitConversionUtil.altitudeData(disEle.get(j)[1])));
                        } else {
                            chartValues.add(new Entry((float) (disEle.get(j)[0] - disOffset), UnitConversionUtil.altitudeData(disEle.get(j)[1])));
                        }
                    }
                }
                LineDataSet set1 = new LineDataSet(chartValues, "");
                set1.setDrawIcons(true);
                set1.setLineWidth(2f);
                set1.setDrawCircleHole(false);
                set1.setDrawValues(false);
                set1.setDrawCircles(false);
                int level = eleAnalysis.get(i).getLevel();
                if (level == 0) {
                    set1.setColor(getResColor(R.color.slope_lev_0));
                } else if (level == 1) {
                    set1.setColor(getResColor(R.color.slope_lev_1));
                } else if (level == 2) {
                    set1.setColor(getResColor(R.color.slope_lev_2));
                } else if (level == 3) {
                    set1.setColor(getResColor(R.color.slope_lev_3));
                } else if (level == 4) {
                    set1.setColor(getResColor(R.color.slope_lev_4));
                } else {
                    set1.setColor(getResColor(R.color.main_color));
                }
                set1.setFormLineWidth(1f);
                set1.setFormSize(5f);
                // Overlays cannot be highlighted, so chart touches always select entries of the
                // base line.
                set1.setHighlightEnabled(false);
                dataSets.add(set1);// add the data sets
            }
        }
    }

    /**
     * 获取海拔数据
     */
    private void getAltitudeData(List<Point> gpsLatLngList) {
        List<ElevationResponse> elevationResponseList = new ArrayList<>();
        StringBuilder locSb = new StringBuilder();
        for (int i = 0; i < gpsLatLngList.size(); i++) {
            double latitude = BigDecimal.valueOf(gpsLatLngList.get(i).latitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
            double longitude = BigDecimal.valueOf(gpsLatLngList.get(i).longitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
            locSb.append(latitude).append(",").append(longitude).append("|");
            // The list of empty responses has one entry per point; it is used when the request or
            // parsing fails, so the leg lists still line up.
            elevationResponseList.add(new ElevationResponse());
        }
        // Drops the trailing "|"; this expects at least one point, which loadRecordData
        // guarantees.
        String gpsString = locSb.substring(0, locSb.length() - 1);
        LocationsRequest request = new LocationsRequest();
        request.setLocations(gpsString);
        RetrofitUtils.getApiUrl().getElevation(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String apiResponse) {
                        hideLoadingDialog();
                        try {
                            List<ElevationResponse> elevationResponses = GsonUtils.json2Bean(apiResponse, new TypeToken<List<ElevationResponse>>() {
                            }.getType());
                            allElevationResponseList.add(elevationResponses);
                            ctvTitle.setRightVisible();
                            updateChart();
                        } catch (Exception e) {
                            e.printStackTrace();
                            allElevationResponseList.add(elevationResponseList);
                            ctvTitle.setRightVisible();
                            updateChart();
                        }
                    }

                    @Override
                    public void onFailure(int code, int resMsg) {
                        hideLoadingDialog();
                        allElevationResponseList.add(elevationResponseList);
                        ctvTitle.setRightVisible();
                        updateChart();
                    }
                });
    }

    /**
     * Undoes the last waypoint. It removes the newest marker, relabels the new last one "B" when
     * two or more remain, and resets the panels by how many markers there were. With no markers it
     * opens the quit dialog. It also undoes a waypoint whose route search failed.
     */
    private void revokePoint() {
        Log.e(TAG, "markerList.size() before==" + markerList.size());
        if (markerList.size() > 0) {
            // With one marker, removing it returns to step 1: the start-point panel and plain
            // waypoint mode. The removal below then finds the list empty.
            if (markerList.size() == 1) {
                removePoint(markerList.get(0));
                markerList.remove(0);

                curStep = 1;
                llBottom5.setVisibility(View.INVISIBLE);
                llBottom4.setVisibility(View.GONE);
                llBottom3.setVisibility(View.GONE);
                llBottom2.setVisibility(View.VISIBLE);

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

                isSelPoi = false;
                ivAddPoi.setImageResource(R.drawable.ic_add_poi);
                ivAddPoi.setBackgroundResource(R.drawable.bg_btn_route);
                tvCreateTip.setText(R.string.create_route_tip_1);

                if (!hasShowB2) {
                    ObjectAnimator.ofFloat(llBottom2, "translationY", llBottom2.getHeight(), 0).start();
                    hasShowB2 = !hasShowB2;
                }
            } else if (markerList.size() == 2) {
                curStep = 3;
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
            // After the removal, for example A,1,2,B becomes A,1,2, and the marker labelled 2 is
            // re-drawn as "B".
            if (markerList.size() >= 2) {
                View view = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
                TextView textView = view.findViewById(R.id.tv_name);
                textView.setText("B");
                markerList.get(markerList.size() - 1).setIconImageBitmap(BitmapUtils.generate(view));
                updatePoint(markerList.get(markerList.size() - 1));
            }
        } else {
            showGiveUpDialog();
        }
    }

    private void removePoint(PointAnnotation point) {
        if (pointAnnotationManager != null && point != null) {
            pointAnnotationManager.delete(point);
        }
    }

    /**
     * Confirming leaves the screen without saving; a new dialog is built on every call.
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
     * The chosen mode applies only to legs routed afterwards; existing legs are not re-routed.
     */
    private void showSelectRideModeDialog() {
        selectRideModeDialog = new SelectRideModeDialog(this, curRideMode);
        selectRideModeDialog.setOnClickListener(new SelectRideModeDialog.OnClickListener() {
            @Override
            public void onSelMode(int type) {
                curRideMode = type;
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
     * Pops one history entry. A mark-point entry removes the newest mark point. A waypoint entry
     * removes the newest marker, polyline and leg from every leg list, then redraws the chart.
     * With empty history it opens the quit dialog.
     */
    private void revokeRoute() {
        Log.e(TAG, "historyOpInfoList.size()==" + historyOpInfoList.size());
        if (historyOpInfoList.size() > 0) {
            if (historyOpInfoList.get(historyOpInfoList.size() - 1).getOpType() == 1) {// POI撤销
                // With no mark points left, the entry only takes the UI out of mark-point mode.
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
                    // The newest mark point is removed from both aligned lists, whatever position
                    // the history entry recorded.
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
                // Finish stays visible while a line remains, including the imported track at index
                // 0.
                if (polylineList.size() > 0) {
                    ctvTitle.setRightVisible();
                } else {
                    ctvTitle.setRightGone();
                }

                // The last leg is dropped from all three leg lists, keeping them the same length
                // as polylineList.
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
            showGiveUpDialog();
        }
    }

    private void removeLine(PolylineAnnotation line) {
        if (polylineAnnotationManager != null && line != null) {
            polylineAnnotationManager.delete(line);
        }
    }

    /**
     * Entry point for map and annotation taps. In mark-point mode it opens the add dialog;
     * otherwise it adds a waypoint, up to 100.
     */
    public void onMapClick(@NonNull Point point) {
        if (isStartPlan) {
            if (isSelPoi) {
                showAddMarkPoiDialog(point);
            } else {
                if (markerList.size() == 100) {
                    return;
                }
                // While the start-point panel is up, only the start marker exists, so a new tap
                // replaces it instead of adding a second point.
                if (llBottom3.getVisibility() == View.VISIBLE) {
                    if (markerList.size() > 0) {
                        removePoint(markerList.get(0));
                        markerList.clear();
                    }
                    addMark(point);
                    return;
                }
                addMark(point);
            }
        }
    }

    /**
     * Adds a waypoint marker and pushes a history entry. The first marker uses the start icon and
     * opens the start panel; each later one is "B", relabels the previous last with its number,
     * and routes a leg from the previous marker.
     */
    private void addMark(Point point) {
        if (markerList.size() == 0) {
            curStep = 2;

            View startView = LayoutInflater.from(this).inflate(R.layout.view_first_point, mapView, false);
            markerList.add(createPoint(point, startView));
            ivRideModeSwitch.setVisibility(View.VISIBLE);
            viewTriangle.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ivAddPoi.setVisibility(View.VISIBLE);
            ctvTitle.setRightGone();

            llBottom4.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom5.setVisibility(View.INVISIBLE);
            llBottom3.setVisibility(View.VISIBLE);
            // Animates from the panel's current offset to 0, so the panel slides back if it was
            // moved off.
            ObjectAnimator.ofFloat(llBottom3, "translationY", llBottom3.getTranslationY(), 0).start();
        } else {
            View view0 = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
            TextView textView = view0.findViewById(R.id.tv_name);
            textView.setText("B");
            markerList.add(createPoint(point, view0));
            llBottom3.setVisibility(View.GONE);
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
        }

        Log.e(TAG, "addMark markerList.size()==" + markerList.size());
        addHistoryWpt();
        // With markers A,B and a new tap the list holds 3 items, so the old B at index 1 is
        // relabelled "1".
        if (markerList.size() > 2) {
            View middleView = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
            TextView textView = middleView.findViewById(R.id.tv_name);
            textView.setText(String.valueOf(markerList.size() - 2));
            markerList.get(markerList.size() - 2).setIconImageBitmap(BitmapUtils.generate(middleView));
            updatePoint(markerList.get(markerList.size() - 2));
        }
        if (markerList.size() >= 2) {
            mStartPoint = markerList.get(markerList.size() - 2).getPoint();
            mEndPoint = markerList.get(markerList.size() - 1).getPoint();
            searchRoute();
        }
    }

    /**
     * Asks the Mapbox directions service for a leg from mStartPoint to mEndPoint, cycling or
     * driving by curRideMode; the result goes to dealRouteSearch.
     */
    private void searchRoute() {
        showLoadingDialog();
        String start = mStartPoint.longitude() + "," + mStartPoint.latitude();
        String end = mEndPoint.longitude() + "," + mEndPoint.latitude();
        // The start is taken from the last point of the previous drawn line, so the new leg joins
        // the existing line even when the routed line did not end exactly on the tapped marker.
        if (polylineList.size() > 0) {
            PolylineAnnotation lastPolylineAnnotation = polylineList.get(polylineList.size() - 1);
            List<Point> points = lastPolylineAnnotation.getPoints();
            if (points.size() > 0) {
                start = points.get(points.size() - 1).longitude() + "," + points.get(points.size() - 1).latitude();
            }
        }
        if (curRideMode == 2) { // 骑行
            RetrofitUtils.getApiUrl().getMapBoxCyclingRoute(start, end, "YOUR_MAPBOX_ACCESS_TOKEN", true, "geojson")
                    .compose(observableToMain())
                    .subscribe(new Observer<ResponseBody>() {// onNext()-> onError/onComplete
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull ResponseBody body) {
                            Log.e(TAG, "onNext");
                            String result = null;
                            // Any parse failure removes the waypoint just added. If the body was
                            // JSON, its "message" is shown.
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
                                        String msg = jsonObject.getString("message");
                                        showToast(msg);
                                    }
                                } catch (Exception error) {
                                    error.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            Log.e(TAG, "onError");
                            // A network error also removes the pending waypoint, so markers and
                            // legs stay aligned.
                            revokePoint();
                            showToast(getResString(R.string.no_internet));
                            hideLoadingDialog();
                        }

                        @Override
                        public void onComplete() {
                            Log.e(TAG, "onComplete");
                        }
                    });
        } else { // 驾驶
            RetrofitUtils.getApiUrl().getMapBoxDrivingRoute(start, end, "YOUR_MAPBOX_ACCESS_TOKEN", "maxspeed", "geojson", "full", true)
                    .compose(observableToMain())
                    .subscribe(new Observer<ResponseBody>() {// onNext()-> onError/onComplete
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
                                        String msg = jsonObject.getString("message");
                                        showToast(msg);
                                    }
                                } catch (Exception error) {
                                    error.printStackTrace();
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
     * Reads routes[0], walks every leg and step, and collects each [lng, lat] coordinate together
     * with its step's "name", so both lists have the same length. No coordinates removes the
     * pending waypoint. JSON errors go to the caller's catch.
     */
    private void dealRouteSearch(String result) throws Exception {
        List<Point> gpsList = new ArrayList<>();
        List<String> roadNameList = new ArrayList<>();

        JSONObject jsonObject = new JSONObject(result);
        JSONObject jsonObject1 = jsonObject.getJSONArray("routes").getJSONObject(0);
        JSONArray legs = jsonObject1.getJSONArray("legs");
        for (int i = 0; i < legs.length(); i++) {
            JSONArray steps = legs.getJSONObject(i).getJSONArray("steps");
            for (int j = 0; j < steps.length(); j++) {
                JSONObject jsonObject2 = steps.getJSONObject(j);
                String name = jsonObject2.getString("name");
                Log.e(TAG, "roadName==" + name);
                JSONArray gpsArray = jsonObject2.getJSONObject("geometry").getJSONArray("coordinates");
                for (int n = 0; n < gpsArray.length(); n++) {
                    JSONArray jsonArray = gpsArray.getJSONArray(n);
                    gpsList.add(Point.fromLngLat(jsonArray.getDouble(0), jsonArray.getDouble(1)));
                    roadNameList.add(name);
                }
            }
        }
        if (gpsList.size() == 0) {
            hideLoadingDialog();
            revokePoint();
        } else {
            getAltitudeData(gpsList, roadNameList);
        }
    }

    /**
     * 获取海拔数据
     */
    private void getAltitudeData(List<Point> gpsLatLngList, List<String> roadList) {
        List<PointInfo> pointInfoList = new ArrayList<>();
        for (int i = 0; i < gpsLatLngList.size(); i++) {
            double latitude = BigDecimal.valueOf(gpsLatLngList.get(i).latitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
            double longitude = BigDecimal.valueOf(gpsLatLngList.get(i).longitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
            PointInfo pointInfo = new PointInfo();
            pointInfo.setLat(latitude);
            pointInfo.setLng(longitude);
            // Missing road names are padded with "", so every point has a name before
            // simplification.
            if (i < roadList.size()) {
                pointInfo.setRoadName(roadList.get(i));
            } else {
                pointInfo.setRoadName("");
            }
            pointInfoList.add(pointInfo);
        }
        List<PointInfo> list = DouglasPeuckerUtil.dealData(pointInfoList);
        List<Point> gpsList = new ArrayList<>();
        List<ElevationResponse> elevationResponseList = new ArrayList<>();
        StringBuilder locSb = new StringBuilder();

        List<Point> trkList = new ArrayList<>();
        List<String> roadNameList = new ArrayList<>();
        for (PointInfo pointInfo : list) {
            locSb.append(pointInfo.getLat()).append(",").append(pointInfo.getLng()).append("|");
            gpsList.add(Point.fromLngLat(pointInfo.getLng(), pointInfo.getLat()));
            trkList.add(Point.fromLngLat(pointInfo.getLng(), pointInfo.getLat()));
            elevationResponseList.add(new ElevationResponse());
            roadNameList.add(pointInfo.getRoadName());
        }
        // Points are rounded to 6 decimals before simplifying; the request, the stored leg and the
        // polyline all use the same reduced points.
        String gpsString = locSb.substring(0, locSb.length() - 1);
        LocationsRequest request = new LocationsRequest();
        request.setLocations(gpsString);
        RetrofitUtils.getApiUrl().getElevation(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String apiResponse) {
                        hideLoadingDialog();
                        try {
                            List<ElevationResponse> elevationResponses = GsonUtils.json2Bean(apiResponse, new TypeToken<List<ElevationResponse>>() {
                            }.getType());
                            allElevationResponseList.add(elevationResponses);
                            // All four lists grow together here, keeping leg i in polylineList and
                            // the other lists at the same index.
                            allGpsList.add(gpsList);
                            allRoadList.add(roadNameList);
                            polylineList.add(createPolyline(trkList));
                            if (isSearch) {
                                isSearch = false;
                                if (markerList.size() > 0) {
                                    moveCamera(markerList.get(markerList.size() - 1).getPoint());
                                }
                            }
                            ctvTitle.setRightVisible();
                            updateChart();
                        } catch (Exception e) {
                            e.printStackTrace();

                            allElevationResponseList.add(elevationResponseList);
                            allGpsList.add(gpsList);
                            allRoadList.add(roadNameList);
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
                    }

                    @Override
                    public void onFailure(int code, int resMsg) {
                        hideLoadingDialog();

                        allElevationResponseList.add(elevationResponseList);
                        allGpsList.add(gpsList);
                        allRoadList.add(roadNameList);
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
                });
    }

    /**
     * Type picked while adding a mark point: updates the open add dialog and re-draws the
     * selMarker preview with the type icon.
     */
    private final ActivityResultLauncher<Intent> launcherAddMarkPointType = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    int id = result.getData().getIntExtra("pointNo", 0);
                    PointTypeEntity pointTypeEntity = DbUtils.getPointTypeById(id);
                    if (pointTypeEntity != null) {
                        if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                            addMarkPoiDialog.setTypeInfo(pointTypeEntity);
                        }
                        Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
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
            }
    );
    /**
     * Type picked while editing a mark point: updates the open edit dialog and re-draws the
     * selMarker preview with the new icon.
     */
    private final ActivityResultLauncher<Intent> launcherEditMarkPointType = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    int id = result.getData().getIntExtra("pointNo", 0);
                    int pos = result.getData().getIntExtra("pos", 0);

                    PointTypeEntity pointTypeEntity = DbUtils.getPointTypeById(id);
                    if (pointTypeEntity != null) {
                        if (editMarkPoiDialog != null && editMarkPoiDialog.isShowing()) {
                            editMarkPoiDialog.setTypeInfo(pointTypeEntity);
                        }

                        Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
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
            }
    );

    /**
     * 添加标记点
     */
    private void showAddMarkPoiDialog(Point point) {
        MarkPointInfo markPointInfo = new MarkPointInfo();
        double lat = BigDecimal.valueOf(point.latitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double lng = BigDecimal.valueOf(point.longitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        markPointInfo.setLat(lat);
        markPointInfo.setLng(lng);
        // Default name is the poi_list text plus markIndex + 1; for example with markIndex 2 the
        // suffix is 3.
        markPointInfo.setName(getResString(R.string.poi_list) + (markIndex + 1));
        addMarkPoiDialog = new EditMarkPoiDialog(this, markPointInfo);
        addMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick()) {
                    return;
                }
                Intent i = new Intent(getContext(), SelectPointTypeActivity.class);
                launcherAddMarkPointType.launch(i);
            }

            @Override
            public void onDel() {

            }

            @Override
            public void onSave(String poiName, String altitude, PointTypeEntity pointPoiRsp) {
                addMarkPoiDialog.dismiss();
                // List entries, the annotation and the history entry are all created inside the
                // image callback, so if the icon never loads nothing is added.
                Glide.with(getContext()).load(pointPoiRsp.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = view.findViewById(R.id.iv_poi);
                        ivPoi.setImageDrawable(resource);
                        PointAnnotation poiPoint = createPoint(point, view);

                        // The same markIndex becomes the list id and the annotation's data "id",
                        // which is how a tapped marker finds its row.
                        markPointInfo.setId(markIndex);
                        if (poiPoint != null) {
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("id", markIndex);
                            poiPoint.setData(jsonObject);
                        }
                        markPointList.add(poiPoint); // 获取新加的地图点标记

                        markPointInfo.setName(poiName);
                        // The altitude text must be a whole number, since it goes through
                        // Integer.parseInt.
                        markPointInfo.setAltitude(Integer.parseInt(altitude));
                        markPointInfo.setPointTypeEntity(pointPoiRsp);
                        markPointInfoList.add(markPointInfo);
                        markPointAdapter.notifyDataSetChanged();
                        markIndex++;

                        addHistoryMarkPoint(markPointInfoList.size() - 1);
                    }
                });
            }
        });
        addMarkPoiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the dialog in any way deletes the preview; a saved point has its own
                // annotation created above.
                removePoint(selMarker);
                selMarker = null;
            }
        });
        addMarkPoiDialog.show();

        List<PointTypeEntity> pointTypeEntityList = DbUtils.getAllPointType();
        if (pointTypeEntityList != null && pointTypeEntityList.size() > 0) {
            PointTypeEntity pointTypeEntity = pointTypeEntityList.get(0); // 设置默认图标
            addMarkPoiDialog.setTypeInfo(pointTypeEntity);
            Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                    ImageView ivPoi = view.findViewById(R.id.iv_poi);
                    ivPoi.setPadding(0, 0, 0, 0);
                    ivPoi.setImageDrawable(resource);
                    selMarker = createPoint(point, view);
                }
            });
        }
        // Both lookups fill fields only if the add dialog is still showing when they return.
        getPoiAltitude(lat, lng); // 获取海拔
        getRoadName(point.latitude(), point.longitude()); // 获取道路名称
    }

    /**
     * Requests the elevation of one point and puts the first value into the add dialog if it is
     * still showing; failures are ignored.
     */
    private void getPoiAltitude(double latitude, double longitude) {
        StringBuilder locSb = new StringBuilder();
        locSb.append(latitude).append(",").append(longitude).append("|");
        String gpsString = locSb.substring(0, locSb.length() - 1);
        LocationsRequest request = new LocationsRequest();
        request.setLocations(gpsString);
        RetrofitUtils.getApiUrl().getElevation(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String apiResponse) {
                        try {
                            List<ElevationResponse> elevationResponses = GsonUtils.json2Bean(apiResponse, new TypeToken<List<ElevationResponse>>() {
                            }.getType());
                            if (elevationResponses != null && elevationResponses.size() > 0 && addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                                addMarkPoiDialog.setAltitudeInfo(elevationResponses.get(0).getElevation());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, int resMsg) {
                    }
                });
    }

    /**
     * Reverse-geocodes for address and POI features and puts the first feature's "text" into the
     * add dialog as its road name; errors are ignored.
     */
    private void getRoadName(double latitude, double longitude) {
        String location = longitude + "," + latitude;
        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(location, "address,poi", "YOUR_MAPBOX_ACCESS_TOKEN", "en")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {// onNext()-> onError/onComplete
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull ResponseBody body) {
                        try {
                            JSONObject jsonObject = new JSONObject(body.string());
                            JSONArray features = jsonObject.getJSONArray("features");

                            if (features.length() > 0) {
                                String roadName = features.getJSONObject(0).getString("text");
                                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                                    addMarkPoiDialog.setRoadInfo(roadName);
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
     * Opens the edit dialog for the mark point at pos in both aligned lists. Save updates its info
     * and icon; delete removes it. A preview marker is placed over it while the dialog is open.
     */
    private void showEditMarkPoiDialog(int pos) {
        editMarkPoiDialog = new EditMarkPoiDialog(getContext(), markPointInfoList.get(pos));
        editMarkPoiDialog.setEditInfo(markPointInfoList.get(pos));
        editMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick()) {
                    return;
                }
                Intent i = new Intent(getContext(), SelectPointTypeActivity.class);
                i.putExtra("pos", pos);
                launcherEditMarkPointType.launch(i);
            }

            @Override
            public void onSave(String poiName, String altitude, PointTypeEntity pointPoiRsp) {
                editMarkPoiDialog.dismiss();

                markPointInfoList.get(pos).setName(poiName);
                markPointInfoList.get(pos).setAltitude(Integer.parseInt(altitude));
                markPointInfoList.get(pos).setPointTypeEntity(pointPoiRsp);
                markPointAdapter.notifyDataSetChanged();

                Glide.with(getContext()).load(pointPoiRsp.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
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
                    // The preview is moved to (-200, -200) instead of being deleted, so the next
                    // edit can move it back.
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
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                ImageView ivPoi = view.findViewById(R.id.iv_poi);
                ivPoi.setPadding(0, 0, 0, 0);
                ivPoi.setImageDrawable(resource);
                // The first edit creates the preview; later edits move and re-icon the existing
                // one.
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
     * Records a waypoint addition (type 0) so revokeRoute undoes it with revokePoint.
     */
    private void addHistoryWpt() {
        HistoryOpInfo historyOpInfo = new HistoryOpInfo();
        historyOpInfo.setOpType(0);
        historyOpInfoList.add(historyOpInfo);
    }

    /**
     * Records a mark-point addition (type 1) with its list position at that time.
     */
    private void addHistoryMarkPoint(int pos) {
        HistoryOpInfo historyOpInfo = new HistoryOpInfo();
        historyOpInfo.setOpType(1);
        historyOpInfo.setMarkPos(pos);
        historyOpInfoList.add(historyOpInfo);
    }

    /**
     * Removes the mark point at pos from both aligned lists and its annotation, then drops the
     * first history entry recorded with that position.
     */
    private void removeMarkPoint(int pos) {
        markPointInfoList.remove(pos);
        removePoint(markPointList.get(pos));
        markPointList.remove(pos);
        markPointAdapter.notifyDataSetChanged();
        delHistoryMarkPoint(pos);
    }

    /**
     * Only the first type-1 entry whose stored position equals pos is removed.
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
     * 提交路书信息
     */
    private void showSaveRouteDialog() {
        saveRouteDialog = new SaveRouteDialog(this);
        saveRouteDialog.setRouteType(curRideMode);
        if (isCreateReverse) {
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
            public void onSave(String name, int state) { // 保存路书

                saveRoute();
            }

            @Override
            public void onChangeType() { // 修改路书类型
                changeModeDialog();
            }

        });
        saveRouteDialog.show();
    }

    private SingleDialog selModeDialog;

    /**
     * Two-item picker: position 0 sets cycling (mode 2) and anything else driving (mode 1). The
     * choice is mirrored into the save dialog and the mode button.
     */
    private void changeModeDialog() {
        List<String> list = new ArrayList<>();
        list.add(getResString(R.string.ride_route));
        list.add(getResString(R.string.drive_route));
        int checkPos = 0; // 0:骑行路线
        if (curRideMode != 2) {
            checkPos = 1; // 1:驾驶路线
        }
        selModeDialog = new SingleDialog(this, list, "", checkPos);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String itemData, int position) {
                if (position == 0) {
                    curRideMode = 2; // 骑行路线
                } else {
                    curRideMode = 1; // 驾驶路线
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
     * Writes the GPX file on the IO thread first; the upload token is requested only after xmlFile
     * exists.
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
     * Flattens every leg into one track with matching elevations and road names, and uses the
     * current markers as waypoints, in route order.
     */
    private File createXML() {
        List<Point> gpsLatLngList = new ArrayList<>();
        List<ElevationResponse> elevationResponseList = new ArrayList<>();
        List<String> roadList = new ArrayList<>();
        List<LatLngBean> wptList = new ArrayList<>();
        List<LatLngBean> gpsLatLngList1 = new ArrayList<>();

        for (List<Point> list : allGpsList) {
            gpsLatLngList.addAll(list);
        }
        for (List<ElevationResponse> list : allElevationResponseList) {
            if (list != null) {
                elevationResponseList.addAll(list);
            }
        }
        for (List<String> list : allRoadList) {
            if (list != null) {
                roadList.addAll(list);
            }
        }

        for (PointAnnotation marker : markerList) {
            wptList.add(new LatLngBean(marker.getPoint().latitude(), marker.getPoint().longitude()));
        }
        for (Point bdLatLng : gpsLatLngList) {
            gpsLatLngList1.add(new LatLngBean(bdLatLng.latitude(), bdLatLng.longitude()));
        }
        return XmlUtils.createXml(wptList, gpsLatLngList1, elevationResponseList, roadList);
    }

    /**
     * Gets temporary storage credentials from the backend (credentials.accessKeyId,
     * accessKeySecret, securityToken) and starts the upload. Any error ends the save with a
     * failure toast.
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
                    public void onFailure(int code, int resMsg) {
                        hideLoadingDialog();
                        showToast(getResString(R.string.save_failed));
                    }
                });
    }

    /**
     * Uploads the GPX file on the IO thread and keeps a presigned public URL. An empty result, set
     * on any upload exception, ends the save with a failure toast; otherwise addRoute runs.
     */
    private void uploadALiOSS(String accessKeyId, String accessKeySecret, String securityToken) {
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String t) {
                if (TextUtils.isEmpty(t)) {
                    hideLoadingDialog();
                    showToast(getResString(R.string.save_failed));
                } else {
                    addRoute();
                }
            }

            @Override
            public void doOnIOThread() {
                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000);
                conf.setSocketTimeout(15 * 1000);
                conf.setMaxConcurrentRequest(5);
                conf.setMaxErrorRetry(2);
                OSS oss = new OSSClient(getApplicationContext(), Constant.endpoint, credentialProvider);
                // Object key is route/<user>/<yyyyMMdd>/<user><epoch millis>.gpx, so each upload
                // gets a new key.
                String name = "route/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + getUserId_2() + System.currentTimeMillis() + ".gpx";
                PutObjectRequest put = new PutObjectRequest(Constant.bucketName, name, xmlFile.getPath());
                try {
                    oss.putObject(put);
                    aliossUrl = oss.presignPublicObjectURL(Constant.bucketName, name);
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
     * Sends the route to the backend: sampled points as "lat,lng" joined by "|", start point from
     * the first marker, mark points, and the stats from updateChart. On success it keeps the GPX
     * locally under the route number and opens the detail screen.
     */
    private void addRoute() {
        List<Point> gpsLatLngList = new ArrayList<>();
        for (List<Point> list : allGpsList) {
            gpsLatLngList.addAll(list);
        }
        List<Point> list = AppUtils.samplingLatLngMapbox(gpsLatLngList);
        StringBuilder locSb1 = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            double latitude = list.get(i).latitude();
            double longitude = list.get(i).longitude();
            locSb1.append(latitude).append(",").append(longitude).append("|");
        }
        String latLonList = locSb1.substring(0, locSb1.length() - 1);

        String startLatLon = null;
        if (markerList.size() > 0) {
            startLatLon = markerList.get(0).getPoint().latitude() + "," + markerList.get(0).getPoint().longitude();
        }

        Log.e(TAG, "addRoute===============");
        List<MarkPoint> markPoints = new ArrayList<>();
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
            markPoints.add(markPoint);
        }

        AddRouteRequest request = new AddRouteRequest();
        request.setAscent(sumAscent);
        // avgUpSlope already holds a percentage; it is passed with 100 and scale 1 to
        // BigDecimalUtils.mul before sending.
        request.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100, 1));
        request.setDesc(routeDesc);
        request.setDescent(sumDescent);
        request.setDistance((int) sumDistance);
        request.setHeat(1);
        request.setLatLonList(latLonList);// 逗号分割，竖线分组
        request.setMaxAltitude(String.valueOf(maxAltitude));
        request.setMinAltitude(String.valueOf(minAltitude));
        request.setName(saveRouteDialog.getRouteName());
        request.setOpenStatus(saveRouteDialog.getRouteState());
        // Dialog choices are 0-based while the request expects them 1-based, so 1 is added to
        // each.
        request.setRidingType(saveRouteDialog.getRidingType() + 1);
        request.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        request.setAddress(saveRouteDialog.getAddress());
        request.setPlanUrl(aliossUrl);
        request.setRouteType(curRideMode);
        request.setSession(getSession());
        request.setSource(source);
        request.setStartLatLon(startLatLon);
        // markerList must not be empty here; the start latitude and longitude are read from index
        // 0 without a check.
        request.setStartLat(String.valueOf(markerList.get(0).getPoint().latitude()));
        request.setStartLon(String.valueOf(markerList.get(0).getPoint().longitude()));
        request.setTimeZone(DateUtils.getTimeZone());
        request.setMarkPointsList(markPoints);
        request.setMapType("2");
        RetrofitUtils.getApiUrl().addRoute402(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<RouteInfo>() {
                    @Override
                    public void onSuccess(RouteInfo response) {
                        hideLoadingDialog();
                        closeDialogSafety(saveRouteDialog);
                        if (response != null) {
                            // The GPX file is moved to <external files>/<user>/gpx/<routeNo>.gpx,
                            // then listeners are told the route list changed.
                            finish();
                            File externalPath = FileUtil.getExternalFilesDir();
                            File folder = new File(externalPath + File.separator + getUserId_2() + File.separator + "gpx");
                            String fileName = response.getRouteNo() + ".gpx";
                            File destFile = new File(folder, fileName);
                            FileUtil.createFolder(destFile);
                            xmlFile.renameTo(destFile);

                            Intent intent = new Intent(getContext(), RouteDetailMapBoxActivity.class);
                            intent.putExtra("routeId", response.getId());
                            startActivity(intent);
                            EventBus.getDefault().post(new UpdateRouteListEvent());
                        }
                    }

                    @Override
                    public void onFailure(int code, int resMsg) {
                        showToast(getResString(resMsg));
                        hideLoadingDialog();
                        showToast(getResString(R.string.save_failed));
                    }
                });
    }

    /**
     * Stores the chosen search result in the local search cache and moves the camera there; it
     * does not add a waypoint.
     */
    private final ActivityResultLauncher<Intent> launcherPoiSearch = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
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
            }
    );

    /**
     * The dialog is built once and reused. Each item stores the style index and calls loadMap,
     * which does nothing if that style is already shown.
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
     * Reverse-geocodes the first waypoint to a place name for the save dialog. A text of "[]"
     * becomes empty, and errors leave curCity unchanged.
     */
    private void getCurCity() {
        String location = markerList.get(0).getPoint().longitude() + "," + markerList.get(0).getPoint().latitude();
        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(location, "place", "YOUR_MAPBOX_ACCESS_TOKEN")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {// onNext()-> onError/onComplete
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull ResponseBody body) {
                        try {
                            JSONObject jsonObject = new JSONObject(body.string());
                            JSONArray features = jsonObject.getJSONArray("features");

                            if (features.length() > 0) {
                                JSONObject object0 = features.getJSONObject(0);
                                curCity = object0.getString("text");
                                if ("[]".equals(curCity)) {
                                    curCity = "";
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

    @Override
    public void onBackPressed() {
        showGiveUpDialog();
    }

    private void initView() {
        mapView = findViewById(R.id.mapView);
        llTop = findViewById(R.id.ll_top);
        ctvTitle = findViewById(R.id.ctv_title);
        llLeft = findViewById(R.id.ll_left);
        rlAltitude = findViewById(R.id.rl_altitude);
        tvAltitude = findViewById(R.id.tv_altitude);
        tvAltitudeUnit = findViewById(R.id.tv_altitude_unit);
        tv3d = findViewById(R.id.tv_3d);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Removes the pending hide runnable so it cannot touch map views after destruction.
        handler.removeCallbacksAndMessages(null);

        if (cameraAnimationsPlugin != null) {
            cameraAnimationsPlugin.removeCameraPitchChangeListener(myCameraChangeListener);
        }
        // Child dialogs opened from the save and mark-point dialogs are closed before their parent
        // dialogs.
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
        closeDialogSafety(selectRideModeDialog);
        closeDialogSafety(addMarkPoiDialog);
        closeDialogSafety(editMarkPoiDialog);
        closeDialogSafety(saveRouteDialog);
        closeDialogSafety(routeMapTypeSelectDialog);
        closeDialogSafety(selModeDialog);
    }

}
