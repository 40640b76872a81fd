/*
 * Runs an interactive route-planning screen on an AMap map. Map taps, POI search results or the
 * A/B buttons place waypoint markers, and each time a marker joins an earlier one, AMapNavi
 * calculates a ride or drive route between the last two. Each calculated path is simplified and
 * sent to an elevation endpoint. It is then drawn as a textured polyline and appended as one
 * segment to parallel per-segment lists, whose flattened contents drive the distance, ascent and
 * slope figures and the elevation chart. markerList, polylineList, the marked-point lists and
 * historyOpInfoList together hold the editing state, and the back button pops the newest history
 * entry to undo either a segment or a marked point. Saving writes a GPX file, fetches temporary
 * OSS credentials, uploads the file and posts the route with the file's URL before opening the
 * detail screen.
 */
package com.belrerio.mema;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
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
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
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
import com.belrerio.mema.dialog.DeviceNotConnectDialog;
import com.belrerio.mema.dialog.EditMarkPoiDialog;
import com.belrerio.mema.dialog.RouteMapTypeSelectDialog;
import com.belrerio.mema.dialog.SaveRouteDialog;
import com.belrerio.mema.dialog.SelectAddRouteDialog;
import com.belrerio.mema.dialog.SelectImageDialogBase;
import com.belrerio.mema.dialog.SelectRideModeDialog;
import com.belrerio.mema.dialog.SetPointDialog;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.dialog.TipDialog;
import com.belrerio.mema.eventbus.ChangeMapStyleEvent;
import com.belrerio.mema.eventbus.ChangeUnitEvent;
import com.belrerio.mema.eventbus.GetLocSuccessEvent;
import com.belrerio.mema.gaode.AMapUtil;
import com.belrerio.mema.gaode.MapInfoWinAdapter;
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
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.DouglasPeuckerUtil;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.MapUtils;
import com.belrerio.mema.utils.SlopeUtil;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.utils.XmlUtils;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.math.BigDecimal;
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

import pub.devrel.easypermissions.EasyPermissions;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.shape.OvalLightShape;

/**
 * Acts as the single View.OnClickListener for the tool buttons and bottom panels wired in
 * onCreate, and onClick dispatches on the view id. Most other state changes arrive through map
 * callbacks, AMapNavi callbacks, dialog callbacks and the activity-result launchers declared near
 * the end of the class.
 */
public class CreateRouteCnActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CreateRouteCnActivity";

    private TextureMapView mapView;
    private CommonTitleView ctvTitle;
    private LinearLayout llLeft;
    private RelativeLayout rlAltitude;
    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private ImageView ivAltitude;
    private ImageView ivMapSelect;
    private ImageView ivLocation;
    private RelativeLayout ivAddRoute;
    private LinearLayout viewStartPlan;
    private ImageView ivRideModeSwitch;
    private View viewTriangle;
    private ImageView ivAddPoi;
    private ImageView ivRouteBack;
    private ImageView ivSearch;
    /**
     * llBottom2 to llBottom5 swap by planning stage. llBottom2 appears when planning starts with
     * no point yet, and llBottom3 appears when the first point is placed. llBottom4 appears once
     * that point is fixed as A (curStep 3, or after undoing back to two markers). llBottom5
     * appears as soon as a B marker exists, and its top margin is moved by view_point_switch.
     */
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
    private MediumBoldTextView tvDistance;
    private TextView tvDistanceUnit;
    private MediumBoldTextView tvAscent;
    private TextView tvAscentUnit;
    private MediumBoldTextView tvDescent;
    private TextView tvDescentUnit;
    private View viewLineMark;
    private SlideRecyclerView rvPoint;
    private LinearLayout llBottom6;

    /**
     * Guide overlay built by showGuideView on a user's first visit. It is removed when tapped, and
     * onDestroy removes it again if it is still attached.
     */
    private HighLight mHightLight;

    /**
     * Latest device position in the map's coordinate frame, set by updateLoc and null until the
     * first fix. Recentering, startPlan, the set-B path and both setCreateBPointView variants
     * either return or ask for location permission while it is null.
     */
    private LatLng curLatLng;
    /**
     * Navigation engine used here only to calculate routes. It stays null if getInstance throws in
     * initMap, so onResume, onPause and onDestroy check it before adding or removing
     * aMapNaviListener.
     */
    private AMapNavi mAMapNavi;
    // 2: 骑行, 1: 驾车
    private int curRideMode = 2;

    /**
     * Becomes true once the user enters planning, through setStartCreateView, setA or the mode
     * dialog confirm. clickMap uses it to choose between adding a waypoint and offering the
     * set-point dialog, and reSetState clears it.
     */
    private boolean isStartPlan;
    /**
     * While true, map taps and search results create marked points instead of waypoints.
     * iv_add_poi turns it on; iv_ride_mode_switch, revokeRoute (once no marked points remain),
     * revokePoint and reSetState turn it off.
     */
    private boolean isSelPoi;
    /**
     * Tracks whether llBottom5 is pulled up by a negative top margin (true) or sits at its normal
     * 16dp margin (false).
     */
    private boolean isShowPoint;
    /**
     * Keeps the slide-in animation of llBottom2 from replaying each time the panel is shown again.
     * It is set after the first animation and cleared only by reSetState.
     */
    private boolean hasShowB2;
    /**
     * Sent as the description field of AddRouteRequest in addRoute.
     */
    private String routeDesc;
    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;
    private SelectAddRouteDialog selectAddRouteDialog;
    private TipDialog giveUpDialog;

    /**
     * Map style index. 0 selects the normal map, 1 is passed to setMapType as 3, and any other
     * value selects satellite. It is loaded from UserInfoHelper in initMap, written back by
     * showMapTypeDialog and replaced by ChangeMapStyleEvent.
     */
    private int curMapStyle;

    /**
     * Undo stack. addMark pushes an opType 0 entry for each waypoint it places, and each saved
     * marked point pushes an opType 1 entry with its list index. revokeRoute pops from the end,
     * and removeMarkPoint deletes the matching opType 1 entry.
     */
    private List<HistoryOpInfo> historyOpInfoList;
    /**
     * Data of user-marked points. Index i matches marker i in markPointList, so each add or remove
     * updates both lists at the same index and then calls notifyDataSetChanged on
     * markPointAdapter.
     */
    private List<MarkPointInfo> markPointInfoList;
    private MarkPointAdapter markPointAdapter;
    /**
     * Dialog shown for a tap before planning starts. getPoiAltitude and getRoadName fill in its
     * altitude and place name only while it is showing.
     */
    private SetPointDialog setPointDialog;
    private SingleDialog selModeDialog;
    private EditMarkPoiDialog addMarkPoiDialog;
    private EditMarkPoiDialog editMarkPoiDialog;
    private SaveRouteDialog saveRouteDialog;
    private SelectRideModeDialog selectRideModeDialog;
    private SelectImageDialogBase selectImageDialog;
    /**
     * Temporary marker drawn where the user tapped before planning started. The set-point dialog's
     * dismiss listener removes it from the map, while setA and the mode dialog first put it into
     * markerList so its position becomes the first waypoint.
     */
    private Marker setPointMark;

    private DeviceNotConnectDialog deviceNotConnectDialog;
    /**
     * Waypoint markers in route order: index 0 is A, the last one is B, and the ones in between
     * are relabelled with their index by addMark. clickMap and the search result stop adding
     * waypoints once 100 are present.
     */
    private List<Marker> markerList;
    // 路线规划结果
    private List<Polyline> polylineList;
    //路线规划坐标点,保存每个轨迹的gps坐标点
    private List<List<LatLng>> allGpsList;
    //路线规划高程数据,保存每个轨迹的高程点
    private List<List<ElevationResponse>> allElevationResponseList;

    /**
     * Zoom level used every time the camera recentres on curLatLng.
     */
    private final int zoomLev = 16;
    private AMap aMap;
    /**
     * Custom marker for the device position, needed because activeLoc hides AMap's own location
     * dot. updateLoc creates it on the first fix and only moves it afterwards.
     */
    private Marker locationMarker;

    /**
     * Planning stage: 0 after reSetState, 1 once planning starts with no point, 2 once a first
     * point is placed, 3 when that point is fixed as A, and 4 when the current location becomes A
     * with a chosen B. onClick compares against 1, 2 and 3 to decide which bottom panel to show.
     */
    private int curStep;
    /**
     * Map markers of marked points, index-aligned with markPointInfoList. Each carries the object
     * string "point_<id>" that the marker click listener parses.
     */
    private List<Marker> markPointList;
    /**
     * Counter that gives each new marked point its id and default name. It increases after each
     * successful save and is reset to 0 only by reSetState, so ids stay distinct after removals.
     */
    private int markIndex;

    /**
     * Set when a search result adds a point, so the next addPolylinesWithTexture moves the camera
     * to the last marker and clears the flag.
     */
    private boolean isSearch;

    /**
     * Altitude from the latest location fix. It stays null until the first fix, and updateAltitude
     * shows either the altitude badge or the plain icon depending on it.
     */
    private Double altitudeReal;

    /**
     * Chart series and slope segments produced in updateChart's background step. onClick also
     * hands it to AltitudeAnalysisActivity through routeViewModel; reSetState sets it to null.
     */
    private DisEleListEleAnalysisVo altitudeChartData;

    /**
     * Main-thread handler that delays removal of showDistanceMark by 200 ms after a chart gesture
     * ends. onDestroy clears its pending callbacks.
     */
    private Handler handler = new Handler();
    /**
     * Marker placed on the map at the chart point the user touches. onValueSelected creates it
     * lazily, and runnable removes it.
     */
    private Marker showDistanceMark;

    /**
     * GPX file written by saveRoute's background step and read by uploadALiOSS. After a successful
     * save it is renamed into the per-user gpx folder.
     */
    private File xmlFile;

    /**
     * Presigned URL of the uploaded GPX file, sent as planUrl in addRoute.
     */
    private String aliossUrl;
    /**
     * Applies the mode chosen in SelectRideModeDialog and redraws the mode button in its selected
     * style. Only later calls to searchRouteResult and the saved routeType use the new mode;
     * segments already drawn stay as they were calculated.
     */
    private SelectRideModeDialog.OnClickListener mOnClickListener = new SelectRideModeDialog.OnClickListener() {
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
    };

    /**
     * Names of the first POI near A and near B, filled asynchronously by getStartAndEndName. If
     * either is empty when the save dialog opens, the dialog gets no default route name.
     */
    private String startPointName;
    private String endPointName;

    /**
     * Sum of MapUtils.getDistance over consecutive flattened track points, recomputed by
     * updateChart. addRoute sends it truncated to an int.
     */
    private double sumDistance;
    //总上升
    private int sumAscent;
    //总下降
    private double sumDescent;
    //平均上升坡度
    private double avgUpSlope;
    //海拔最小值
    private double minAltitude;
    //最大海拔
    private double maxAltitude;

    /**
     * City from reverse geocoding of the first marker, used to prefill the save dialog's address.
     */
    private String curCity;

    /**
     * Hides and removes the chart's distance marker. Nulling the field makes the next chart
     * selection create a fresh marker rather than move a removed one.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (showDistanceMark != null) {
                showDistanceMark.hideInfoWindow();
                showDistanceMark.remove();
                showDistanceMark = null;
            }
        }
    };

    /**
     * Setup order matters here. Views are bound before the map is created, the map is created
     * before initMap and activeLoc read aMap, and the editing lists exist before the user can
     * reach clickMap or revokeRoute.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_route_cn);
        initView();

        // TextureMapView needs onCreate with the saved state before getMap returns a usable AMap.
        // onResume, onPause, onSaveInstanceState and onDestroy forward the rest of the lifecycle.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        routeViewModel.mapType = 0;
        initMap();
        activeLoc();

        historyOpInfoList = new ArrayList<>();
        markPointInfoList = new ArrayList<>();
        markPointList = new ArrayList<>();
        markerList = new ArrayList<>();
        polylineList = new ArrayList<>();
        //路线规划坐标点
        allGpsList = new ArrayList<>();
        // These lists grow and shrink together with polylineList, one entry per drawn segment.
        allElevationResponseList = new ArrayList<>();
        allRoadList = new ArrayList<>();

        // The title's right-hand "finish" button opens the save dialog. It stays hidden until
        // addPolylinesWithTexture draws a segment, and revokeRoute, addMark and reSetState hide it
        // again.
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
        // The altitude unit label is wrapped in parentheses, so a unit string u is shown as "(u)"
        // above the chart.
        String altitudeUnit = UnitConversionUtil.getAltitudeUnit();
        altitudeUnit = "(" + altitudeUnit + ")";
        tvUnit.setText(altitudeUnit);
        initLineChart();
        // markPointInfoList is passed to the adapter. The code changes that list in place and then
        // calls notifyDataSetChanged to refresh the rows.
        markPointAdapter = new MarkPointAdapter(R.layout.item_mark_point, markPointInfoList);
        markPointAdapter.addChildClickViewIds(R.id.view_delete);
        // A tap on a row's delete view removes the marked point at that adapter position, the same
        // index used in markPointList.
        markPointAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int viewId = view.getId();
                if (viewId == R.id.view_delete) {
                    removeMarkPoint(position);
                }
            }
        });
        // A row tap opens the edit dialog for the point at that position. isFastClick drops rapid
        // repeated taps.
        markPointAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int pos) {
                if (isFastClick()) {
                    return;
                }
                showEditMarkPoiDialog(pos);
            }
        });
        rvPoint.setLayoutManager(new LinearLayoutManager(this));
        rvPoint.setAdapter(markPointAdapter);

        // All of these views share this activity's onClick. Ids it does not handle, such as
        // ll_bottom_2, ll_bottom_4 and ll_bottom_5, reach onClick and do nothing there.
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
        // The guide is marked as seen before it is shown, so it appears only once per user even if
        // the screen closes while it is visible.
        if (DbUtils.needGuide(Constant.comm_user_id, 1)) {
            DbUtils.saveGuide(Constant.comm_user_id, 1);
            // 显示引导页
            showGuideView();
        }
        // Registers for ChangeMapStyleEvent, GetLocSuccessEvent and ChangeUnitEvent, with the
        // check preventing a second registration. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Configures the map: a custom info-window adapter, no zoom buttons, a raised logo, tap and
     * long-press handling, and the saved map style. It also obtains the AMapNavi instance used by
     * searchRouteResult.
     */
    private void initMap() {
        MapInfoWinAdapter adapter = new MapInfoWinAdapter(this);
        aMap.setInfoWindowAdapter(adapter);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        //地图上logo区域下移
        uiSettings.setLogoBottomMargin(dipToPx(52));
        //点击地图事件
        aMap.setOnMapClickListener(latLng -> {
            // Tap and long press (below) both go through clickMap, so they behave the same.
            Log.e(TAG, "onMapClick");
            clickMap(latLng);
        });
        // Marked-point markers carry an object such as "point_3". The part after the underscore is
        // parsed as id 3 and looked up by id rather than by index, because removals shift indices.
        // Any other marker tap, including a tap on a waypoint marker, is passed to clickMap at
        // that marker's position. Returning true in both paths consumes the tap, so the map does
        // not run its default marker handling.
        aMap.setOnMarkerClickListener(marker -> {
            Log.e(TAG, "setOnMarkerClickListener");
            if (marker.getObject() != null) {
                String obj = marker.getObject().toString();
                if (!TextUtils.isEmpty(obj) && obj.startsWith("point")) {
                    String[] arr = obj.split("_");
                    int id = Integer.parseInt(arr[1]);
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
            //点击地图事件
            clickMap(marker.getPosition());
            return true;
        });
        aMap.setOnMapLongClickListener(latLng -> {
            Log.e(TAG, "onMapLongClick");
            //长按地图事件
            clickMap(latLng);
        });
        // 设置地图类型
        curMapStyle = UserInfoHelper.getInstance().getRouteMapStyle();
        // Same style mapping as showMapTypeDialog and changeMapStyleEvent: 0 normal, 1 passed as
        // type 3, anything else satellite.
        if (curMapStyle == 0) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        } else if (curMapStyle == 1) {
            aMap.setMapType(3);
        } else {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        }
        // If AMapNavi cannot be created, the exception is printed and mAMapNavi stays null.
        try {
            mAMapNavi = AMapNavi.getInstance(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns on AMap's location layer with a 2000 ms interval but hides its built-in dot, so fixes
     * reach the screen only through the change listener. GetLocSuccessEvent calls this again,
     * which sets the listener anew.
     */
    private void activeLoc() {
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(6);
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Each non-null fix moves the custom marker, stores converted coordinates for
                // other screens, and refreshes the altitude badge.
                if (location != null) {
                    updateLoc(location.getLatitude(), location.getLongitude());
                    // routeViewModel receives the coordinates after gcj02_To_Gps84, as strings,
                    // while curLatLng keeps the map-frame values used for drawing.
                    double[] locArr = GPSUtil.gcj02_To_Gps84(location.getLatitude(), location.getLongitude());
                    routeViewModel.myLat = String.valueOf(locArr[0]);
                    routeViewModel.myLon = String.valueOf(locArr[1]);
                    altitudeReal = location.getAltitude();
                    updateAltitude();
                }
            }
        });
    }

    /**
     * Only the route-calculation callbacks do work in this screen; the navigation, traffic and
     * lane callbacks are empty. onResume attaches the listener and onPause removes it, so results
     * arrive only while the screen is in the foreground.
     */
    private AMapNaviListener aMapNaviListener = new AMapNaviListener() {
        @Override
        public void onInitNaviFailure() {

        }

        @Override
        public void onInitNaviSuccess() {

        }

        @Override
        public void onStartNavi(int i) {

        }

        @Override
        public void onTrafficStatusUpdate() {

        }

        @Override
        public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

        }

        @Override
        public void onGetNavigationText(int i, String s) {

        }

        @Override
        public void onGetNavigationText(String s) {

        }

        @Override
        public void onEndEmulatorNavi() {

        }

        @Override
        public void onArriveDestination() {

        }

        // On failure, revokePoint takes back the marker that triggered the calculation. Without
        // that, markerList would hold one more point than there are segments, and later searches
        // would start from the wrong pair.
        @Override
        public void onCalculateRouteFailure(int errorCode) {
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
        public void onArrivedWayPoint(int i) {

        }

        @Override
        public void onGpsOpenStatus(boolean b) {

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
        public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

        }

        @Override
        public void showCross(AMapNaviCross aMapNaviCross) {

        }

        @Override
        public void hideCross() {

        }

        @Override
        public void showModeCross(AMapModelCross aMapModelCross) {

        }

        @Override
        public void hideModeCross() {

        }

        @Override
        public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

        }

        @Override
        public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

        }

        @Override
        public void hideLaneInfo() {

        }

        // Flattens the calculated path into coordinates, steps then links then coordinates. A null
        // path is handled like a failure: the last marker is revoked and an error toast is shown.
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
            // roadList gets one entry per coordinate, so index i in roadList names the road of
            // point i in latLngsT. getAltitudeData relies on this.
            List<LatLng> latLngsT = new ArrayList<>();
            List<String> roadList = new ArrayList<>();
            //拿到规划好的路线在地图上绘制
            List<AMapNaviStep> list = path.getSteps();
            // Road names that are null or equal to the placeholder compared below are stored as
            // empty strings.
            if (list != null) {
                for (AMapNaviStep aMapNaviStep : list) {
                    List<AMapNaviLink> linkList = aMapNaviStep.getLinks();
                    for (AMapNaviLink aMapNaviLink : linkList) {
                        String roadName = aMapNaviLink.getRoadName();
                        Log.e(TAG, "getRoadName==" + roadName);
                        if (roadName == null || "无名道路".equals(roadName)) {
                            roadName = "";
                        }
                        List<NaviLatLng> latLngs = aMapNaviLink.getCoords();
                        for (NaviLatLng latLng : latLngs) {
                            roadList.add(roadName);
                            latLngsT.add(new LatLng(latLng.getLatitude(), latLng.getLongitude()));
                        }
                    }
                }
            }
            //gps坐标点
            if (latLngsT.size() == 0) {
                // A path without coordinates can be neither drawn nor measured. The triggering
                // marker is taken back and no segment is appended, which keeps markers and
                // segments in step.
                hideLoadingDialog();
                revokePoint();
                return;
            }
            // The conversion and simplification in getAltitudeData run off the UI thread, and its
            // elevation request then completes asynchronously.
            doTask(new Task<Void>() {
                @Override
                public void doOnUIThread(Void data) {

                }

                @Override
                public void doOnIOThread() {
                    getAltitudeData(latLngsT, roadList);
                }
            });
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
        public void onPlayRing(int i) {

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
    };

    /**
     * Before planning (isStartPlan false), a tap either opens the add-marked-point dialog in POI
     * mode or shows a temporary marker with the set-point dialog. During planning it adds a marked
     * point in POI mode, otherwise a waypoint.
     */
    public void clickMap(LatLng latLng) {
        if (isStartPlan) {
            if (isSelPoi) {
                showAddMarkPoiDialog(latLng);
            } else {
                // Waypoints are capped at 100; a tap at the cap is ignored.
                if (markerList.size() == 100) {
                    return;
                }
                //显示b点信息
                if (llBottom3.getVisibility() == View.VISIBLE) {
                    // llBottom3 is visible only while a lone first point waits for "set start" or
                    // "set end". A new tap replaces that point, so addMark sees an empty list and
                    // treats the tap as a fresh first point instead of calculating a route.
                    if (markerList.size() > 0) {
                        markerList.get(0).remove();
                        markerList.clear();
                    }
                    addMark(latLng);
                } else {
                    addMark(latLng);
                }
            }
        } else {
            // In POI mode before planning, the start panel is hidden and the add-route button
            // shown, and the tap becomes a marked point without starting planning.
            if (isSelPoi) {
                llBottom6.setVisibility(View.INVISIBLE);
                ivAddRoute.setVisibility(View.VISIBLE);
                showAddMarkPoiDialog(latLng);
                return;
            }
            // The temporary marker uses zIndex 100, above the route polylines at 99, and is
            // removed when the set-point dialog is dismissed.
            View view = LayoutInflater.from(this).inflate(R.layout.view_first_point, mapView, false);
            setPointMark = aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .zIndex(100)
                    .icon(BitmapDescriptorFactory.fromView(view)));
            setPointMark.setToTop();
            showSetPointDialog(latLng);
        }
    }

    /**
     * The camera recentres on the device only before planning, so returning to the screen does not
     * jump away from a route being edited.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        if (!isStartPlan) {
            if (curLatLng != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, zoomLev));
            }
        }
        if (mAMapNavi != null) {
            mAMapNavi.addAMapNaviListener(aMapNaviListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        if (mAMapNavi != null) {
            mAMapNavi.removeAMapNaviListener(aMapNaviListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Dispatches every click wired in onCreate by view id.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The altitude icon, the altitude badge and the locate button all end in
        // checkLocPermissions(true); the badge and locate button first recentre if a fix exists.
        if (viewId == R.id.iv_altitude) {
            checkLocPermissions(true);
        } else if (viewId == R.id.rl_altitude) {
            if (curLatLng != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, zoomLev));
            }
            checkLocPermissions(true);
        } else if (viewId == R.id.iv_add_route) {
            showSelectAddRouteDialog();
        } else if (viewId == R.id.iv_map_select) {
            showMapTypeDialog();
        } else if (viewId == R.id.iv_location) {
            if (curLatLng != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, zoomLev));
            }
            checkLocPermissions(true);
        } else if (viewId == R.id.iv_ride_mode_switch) {
            // In POI mode the first tap only leaves POI mode and restores the mode button. It
            // opens the mode dialog only when POI mode is already off.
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
                // At stages 1 and 2, leaving POI mode removes the lone first point and shows the
                // start panel again. At stage 3, the A panel is shown again.
                if (curStep == 1 || curStep == 2) {
                    if (markerList.size() > 0) {
                        markerList.get(0).remove();
                        markerList.remove(0);
                    }
                    llBottom4.setVisibility(View.GONE);
                    llBottom3.setVisibility(View.GONE);
                    llBottom2.setVisibility(View.VISIBLE);
                    if (!hasShowB2) {
                        ObjectAnimator.ofFloat(llBottom2, "translationY", new float[]{llBottom2.getHeight(), 0}).start();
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
        } else if (viewId == R.id.iv_route_back) {
            revokeRoute();
        } else if (viewId == R.id.ll_set_start) {
            setCreateAPointView();
        } else if (viewId == R.id.ll_set_end) {
            setCreateBPointView();
        } else if (viewId == R.id.iv_add_poi) {
            //底部控件变化
            if (!isSelPoi) {
                // Entering POI mode turns the POI button green, unhighlights the mode button and
                // switches the tip text. Tapping the button again while in POI mode does nothing;
                // leaving goes through iv_ride_mode_switch or revokeRoute.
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
                // At stages 1 to 3, entering POI mode hides the start/end panels and shows
                // llBottom2 with the POI tip. At stages 1 and 2 it also drops a lone first point.
                if (curStep == 1 || curStep == 2) {
                    if (markerList.size() > 0) {
                        markerList.get(0).remove();
                        markerList.remove(0);
                    }
                    llBottom4.setVisibility(View.GONE);
                    llBottom3.setVisibility(View.GONE);
                    llBottom2.setVisibility(View.VISIBLE);
                    if (!hasShowB2) {
                        ObjectAnimator.ofFloat(llBottom2, "translationY", new float[]{llBottom2.getHeight(), 0}).start();
                        hasShowB2 = true;
                    }
                } else if (curStep == 3) {
                    llBottom4.setVisibility(View.GONE);
                    llBottom3.setVisibility(View.GONE);
                    llBottom2.setVisibility(View.VISIBLE);
                    if (!hasShowB2) {
                        ObjectAnimator.ofFloat(llBottom2, "translationY", new float[]{llBottom2.getHeight(), 0}).start();
                        hasShowB2 = true;
                    }
                }
            }
        } else if (viewId == R.id.iv_search) {
            if (isFastClick()) {
                return;
            }
            // The search result returns through launcherPoiSearch, which adds either a marked
            // point or a waypoint depending on isSelPoi.
            Intent intent = new Intent(this, PoiSearchActivity.class);
            intent.putExtra("mapType", 0);
            launcherPoiSearch.launch(intent);
        } else if (viewId == R.id.view_point_switch) {
            // Pulling the panel up applies a top margin of -150dp so the marked-point list shows;
            // pushing it down restores the 16dp margin.
            if (isShowPoint) {
                isShowPoint = false;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_show);
                int marginInPixels = dipToPx(16);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                layoutParams.setMargins(0, marginInPixels, 0, 0);
                llBottom5.setLayoutParams(layoutParams);
            } else {
                isShowPoint = true;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
                int marginInPixels = -dipToPx(150);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                layoutParams.setMargins(0, marginInPixels, 0, 0);
                llBottom5.setLayoutParams(layoutParams);
            }
        } else if (viewId == R.id.iv_look_out) {
            if (isFastClick()) {
                return;
            }
            // The chart data is too large for intent extras, so it goes through routeViewModel,
            // while the rounded min and max altitudes travel as extras.
            routeViewModel.altitudeChartData = altitudeChartData;
            Intent intent = new Intent(this, AltitudeAnalysisActivity.class);
            intent.putExtra("maxAltitude", maxAltitude);
            intent.putExtra("minAltitude", minAltitude);
            startActivity(intent);
        }
    }

    /**
     * Undoes the newest operation in historyOpInfoList. An opType 1 entry removes the last marked
     * point, or leaves POI mode when none are left. An opType 0 entry removes the last waypoint
     * and its segment from all four per-segment lists and recomputes the chart. For example, with
     * 3 markers and 2 segments, one undo leaves 2 markers and 1 segment. With an empty history it
     * falls back to revokePoint, which shows the give-up dialog when no marker remains either.
     */
    private void revokeRoute() {
        //撤销之前的路线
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
                    // Removes the last marked point from both index-aligned lists and from the
                    // map.
                    markPointInfoList.remove(markPointInfoList.size() - 1);
                    markPointAdapter.notifyDataSetChanged();
                    markPointList.get(markPointList.size() - 1).remove();
                    markPointList.remove(markPointList.size() - 1);
                }
            } else {
                // revokePoint removes the last marker before the matching polyline and list
                // entries are dropped, keeping markers one more than segments.
                revokePoint();
                if (polylineList.size() > 0) {
                    polylineList.get(polylineList.size() - 1).remove();
                    polylineList.remove(polylineList.size() - 1);
                }
                // The finish button stays available only while at least one segment remains.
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
                // The chart and totals are recomputed from the shortened lists.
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
            // The entry is popped only after its effect is undone. The size check covers
            // removeMarkPoint having already deleted entries from the stack.
            if (historyOpInfoList.size() > 0) {
                historyOpInfoList.remove(historyOpInfoList.size() - 1);
            }
        } else {
            revokePoint();
        }
    }

    /**
     * Starts an AMapNavi calculation between mStartPoint and mEndPoint (set by addMark) using
     * curRideMode. It shows a loading dialog that cannot be cancelled; aMapNaviListener's
     * callbacks hide it, or getAltitudeData's callback and addPolylinesWithTexture hide it after a
     * success.
     */
    private void searchRouteResult() {
        showNoCancelLoadingDialog();
        // 起点 终点坐标
        NaviLatLng mStartLatlng;
        // Both points are rounded to 6 decimal places. startLat and endLat hold the longitude and
        // startLon and endLon the latitude, so each NaviLatLng below is built latitude first.
        NaviLatLng mEndLatlng;
        double startLat = BigDecimal.valueOf(mStartPoint.getLongitude()).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        double startLon = BigDecimal.valueOf(mStartPoint.getLatitude()).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        // When earlier segments exist, the new one starts from the last drawn point of the
        // previous polyline. Consecutive segments therefore meet where the previous calculated
        // path ended rather than at the marker itself.
        if (polylineList.size() > 0) {
            List<LatLng> list = polylineList.get(polylineList.size() - 1).getPoints();
            if (list.size() > 0) {
                startLon = list.get(list.size() - 1).latitude;
                startLat = list.get(list.size() - 1).longitude;
            }
        }
        double endLat = BigDecimal.valueOf(mEndPoint.getLongitude()).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        double endLon = BigDecimal.valueOf(mEndPoint.getLatitude()).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();

        // Ride mode (2) uses a single start and end; any other mode uses drive calculation with
        // single-item lists and no waypoints.
        if (curRideMode == 2) {
            mStartLatlng = new NaviLatLng(startLon, startLat);
            mEndLatlng = new NaviLatLng(endLon, endLat);
            mAMapNavi.calculateRideRoute(mStartLatlng, mEndLatlng);
            Log.e(TAG, "calculateRideRoute");
        } else {
            List<NaviLatLng> startList = new ArrayList<>();
            startList.add(new NaviLatLng(startLon, startLat));
            List<NaviLatLng> endList = new ArrayList<>();
            endList.add(new NaviLatLng(endLon, endLat));
            mAMapNavi.calculateDriveRoute(startList, endList, null, 0);
            Log.e(TAG, "calculateDriveRoute");
        }
    }

    /**
     * 获取海拔数据
     */
    private void getAltitudeData(List<LatLng> latLngsT, List<String> roadList) {
        // Each path point passes through gcj02_To_Gps84 and is rounded to 6 decimals, giving the
        // frame sent to the elevation endpoint. Road names are taken by index, and points beyond
        // roadList's length get an empty name.
        List<PointInfo> trlist = new ArrayList<>();
        for (int i = 0; i < latLngsT.size(); i++) {
            double[] locArr = GPSUtil.gcj02_To_Gps84(latLngsT.get(i).latitude, latLngsT.get(i).longitude);
            double lat = BigDecimal.valueOf(locArr[0]).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
            double lon = BigDecimal.valueOf(locArr[1]).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
            PointInfo pointInfo = new PointInfo();
            pointInfo.setLat(lat);
            pointInfo.setLng(lon);
            if (i < roadList.size()) {
                pointInfo.setRoadName(roadList.get(i));
            } else {
                pointInfo.setRoadName("");
            }
            trlist.add(pointInfo);
        }
        // Only the output of DouglasPeuckerUtil.dealData is used from here on, so the drawn
        // polyline, the stored track and the elevation request all share the same point count.
        List<PointInfo> pointTrlist = DouglasPeuckerUtil.dealData(trlist);
        // 高程接口
        StringBuilder sb = new StringBuilder();
        // For each kept point, the map-frame coordinate (converted back with gps84_To_Gcj02) is
        // kept for drawing, and the stored frame for distances, the request and the GPX. A blank
        // ElevationResponse is added per point as a fallback. The request string joins "lat,lng"
        // pairs with "|" and drops the trailing pipe; for example, two points give
        // "30.1,120.2|30.3,120.4".
        List<LatLng> gpsList = new ArrayList<>();
        List<ElevationResponse> elevationResponseList = new ArrayList<>();
        List<LatLng> latLngList = new ArrayList<>();
        List<String> roadNameList = new ArrayList<>();
        for (PointInfo pointInfo : pointTrlist) {
            double[] loc = GPSUtil.gps84_To_Gcj02(pointInfo.getLat(), pointInfo.getLng());
            LatLng gcj02 = new LatLng(loc[0], loc[1]);
            latLngList.add(gcj02);

            sb.append(pointInfo.getLat()).append(",").append(pointInfo.getLng()).append("|");
            gpsList.add(new LatLng(pointInfo.getLat(), pointInfo.getLng()));
            elevationResponseList.add(new ElevationResponse());
            roadNameList.add(pointInfo.getRoadName());
        }
        String locations = sb.substring(0, sb.length() - 1);
        LocationsRequest request = new LocationsRequest();
        request.setLocations(locations);
        RetrofitUtils.getApiUrl().getElevation(request).compose(observableToMain()).subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String s) {
                hideLoadingDialog();
                try {
                    List<ElevationResponse> elevationResponseList = (List<ElevationResponse>) GsonUtils.json2Bean(s, new TypeToken<List<ElevationResponse>>() {
                    }.getType());
                    // Success, parse failure and network failure all append one entry to each of
                    // the three lists and draw the segment. This keeps entry i aligned with
                    // polyline i. When the parsed list's size differs from gpsList, updateChart
                    // skips the elevation series because the flattened sizes no longer match.
                    allElevationResponseList.add(elevationResponseList);
                    allGpsList.add(gpsList);
                    allRoadList.add(roadNameList);
                    addPolylinesWithTexture(latLngList);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A response that cannot be parsed falls back to the blank placeholders, so
                    // the segment is still drawn and stored.
                    allElevationResponseList.add(elevationResponseList);
                    allGpsList.add(gpsList);
                    allRoadList.add(roadNameList);
                    addPolylinesWithTexture(latLngList);
                }
            }

            @Override
            public void onFailure(int code, int err) {
                hideLoadingDialog();
                allElevationResponseList.add(elevationResponseList);
                allGpsList.add(gpsList);
                allRoadList.add(roadNameList);
                addPolylinesWithTexture(latLngList);
            }
        });
    }

    /**
     * 绘制带纹理的路径
     */
    private void addPolylinesWithTexture(List<LatLng> points) {
        //对应 points 的绘制纹理 list
        List<BitmapDescriptor> bitmapDescriptorList = new ArrayList<>();
        // A single texture at index 0 covers the whole line. zIndex 99 keeps it under the
        // temporary tap marker (100), the chart distance marker (101) and the preview marker
        // (111).
        BitmapDescriptor ic_launcher_round = BitmapDescriptorFactory.fromResource(R.drawable.map_alr);
        bitmapDescriptorList.add(ic_launcher_round);
        //绘制纹理索引 list
        List<Integer> textureIndexList = new ArrayList<>();
        textureIndexList.add(0);
        // 创建 PolylineOptions 对象并设置相关参数
        PolylineOptions polylineOptions = new PolylineOptions()
                //设置线段宽度
                .width(30)
                //设置要绘制的线段经纬度点集合
                .addAll(points)
                //设置绘制纹理 list
                .setCustomTextureList(bitmapDescriptorList)
                //设置绘制纹理索引 list
                .setCustomTextureIndex(textureIndexList)
                // 设置折线的层级
                .zIndex(99);
        // 在 AMap 对象上添加折线并获取 Polyline 对象
        Polyline polyline = aMap.addPolyline(polylineOptions);
        polylineList.add(polyline);
        // Once a segment exists, the route can be saved.
        ctvTitle.setRightVisible();
        hideLoadingDialog();
        // After a search-driven point, the camera follows the newest marker, since the search
        // result may lie outside the current view.
        if (isSearch) {
            isSearch = false;
            aMap.moveCamera(CameraUpdateFactory.newLatLng(markerList.get(markerList.size() - 1).getPosition()));
        }
        updateChart();
    }

    //修改图表
    private void updateChart() {
        // The background step runs first and fills the summary fields and altitudeChartData; the
        // UI step then renders them. Values shown on screen are therefore always those of the last
        // completed computation.
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void data) {
                //更新统计数据
                Log.e(TAG, "sumDistance==" + sumDistance);
                // The distance and ascent are converted to the user's unit, and the descent slot
                // shows the average up-slope as a percentage.
                UnitBean distanceBean = UnitConversionUtil.distanceSetting(sumDistance);
                tvDistance.setText(distanceBean.getValue());
                tvDistanceUnit.setText(distanceBean.getUnit());
                UnitBean sumAscentBean = UnitConversionUtil.altitudeSetting1(sumAscent);
                tvAscent.setText(sumAscentBean.getValue());
                tvAscentUnit.setText(sumAscentBean.getUnit());
                tvDescent.setText(String.valueOf(avgUpSlope));
                tvDescentUnit.setText("%");
                int maxY = 0;
                int minY = 0;
                // 设置坐标轴最大和最大值 及间距
                int[] arr = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()),
                        Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                // ChartUtils returns a pair of ints. The axis spans arr[1] to arr[1] + 5 × arr[0];
                // for example, {20, 100} gives a range of 100 to 200.
                maxY = arr[1] + arr[0] * 5;
                minY = arr[1];


                showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), maxY, minY);
            }

            @Override
            public void doOnIOThread() {
                // 计算轨迹点间的总距离
                List<LatLng> gpsLatLngList = new ArrayList<>();
                // Segments are flattened in order, and the distance includes the hop between the
                // last point of one segment and the first of the next. With fewer than two points,
                // the distance stays 0.
                for (List<LatLng> list : allGpsList) {
                    gpsLatLngList.addAll(list);
                }
                sumDistance = 0;
                if (gpsLatLngList.size() >= 2) {
                    for (int i = 0; i < gpsLatLngList.size() - 1; i++) {
                        double distance = MapUtils.getDistance(gpsLatLngList.get(i).longitude,
                                gpsLatLngList.get(i).latitude,
                                gpsLatLngList.get(i + 1).longitude,
                                gpsLatLngList.get(i + 1).latitude);
                        sumDistance = sumDistance + distance;
                    }
                }

                List<ElevationResponse> elevationResponseList = new ArrayList<>();
                for (List<ElevationResponse> list : allElevationResponseList) {
                    if (list != null) {
                        elevationResponseList.addAll(list);
                    }
                }
                Log.e(TAG, "gpsLatLngList==" + gpsLatLngList.size());
                Log.e(TAG, "elevationResponseList==" + elevationResponseList.size());
                List<Double> elevationList = new ArrayList<>();
                List<double[]> eleListT = new ArrayList<>();
                // The elevation series is built only when every point has exactly one elevation.
                if (elevationResponseList.size() > 0 && elevationResponseList.size() == gpsLatLngList.size()) {
                    double sumDis = 0;
                    for (int i = 0; i < elevationResponseList.size(); i++) {
                        // 每个采样点需要 4个数值 ：分别是 [0]点间距离 [1]海拔高度 [2]纬度 [3]经度
                        double[] disEle = new double[4];
                        // Each sample stores [cumulative distance, elevation, lat, lon]. For
                        // example, points 100 and then 50 apart with elevations 10, 20 and 15 give
                        // [0,10,…], [100,20,…] and [150,15,…].
                        if (i == 0) {
                            disEle[1] = elevationResponseList.get(i).getElevation();
                            disEle[0] = 0;
                        } else {
                            double distance = MapUtils.getDistance(gpsLatLngList.get(i - 1).longitude,
                                    gpsLatLngList.get(i - 1).latitude,
                                    gpsLatLngList.get(i).longitude,
                                    gpsLatLngList.get(i).latitude);
                            sumDis = sumDis + distance;
                            disEle[1] = elevationResponseList.get(i).getElevation();
                            disEle[0] = sumDis;
                        }
                        disEle[2] = gpsLatLngList.get(i).latitude;
                        disEle[3] = gpsLatLngList.get(i).longitude;
                        eleListT.add(disEle);
                        elevationList.add(elevationResponseList.get(i).getElevation());
                    }
                }
                List<EleAnalysisResponseVo> eleAnalysis = SlopeUtil.getEleAnalysis(eleListT);
                // 绘制表格数据
                altitudeChartData = SlopeUtil.extractDisEleList(eleListT, eleAnalysis);
                // 计算总上升
                double sumRise = AppUtils.getSumRise(eleListT);
                // The average up-slope is total rise ÷ total distance × 100, rounded to one
                // decimal; for example, a rise of 50 over 2000 gives 2.5. Ascent is rounded
                // HALF_DOWN to an int, so 12.5 becomes 12. Descent is set to 0.0.
                Log.e(TAG, "rise==" + sumRise);
                double avgUpSlope = 0;
                if (sumRise != 0) {
                    avgUpSlope = sumRise / sumDistance * 100;
                }
                Log.e(TAG, "avgUpSlope==" + avgUpSlope);
                CreateRouteCnActivity.this.avgUpSlope = new BigDecimal(String.valueOf(avgUpSlope)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                sumAscent = new BigDecimal(String.valueOf(sumRise)).setScale(0, BigDecimal.ROUND_HALF_DOWN).intValue();
                sumDescent = new BigDecimal(String.valueOf(0.0)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                // Min and max are rounded HALF_UP to whole numbers, so 12.5 becomes 13. When no
                // elevations exist, both keep their previous values.
                if (elevationList.size() > 0) {
                    minAltitude = Collections.min(elevationList);
                    maxAltitude = Collections.max(elevationList);
                    minAltitude = new BigDecimal(String.valueOf(minAltitude)).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
                    maxAltitude = new BigDecimal(String.valueOf(maxAltitude)).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
                }
            }
        });

    }

    /**
     * 绘制图表
     */
    private void showLineChart(DisEleListEleAnalysisVo data, Drawable drawable, int color, double max, double min) {
        // Draws the altitude profile plus the coloured slope overlays. For null or empty data it
        // returns before clear(), so the chart keeps whatever it already shows.
        Log.i("showLineChart", "max=" + max + "min=" + min);
        if (data == null || data.disEle == null || data.disEle.size() == 0) {
            return;
        }
        lineChart.clear();
        YAxis axis = lineChart.getAxisLeft();
        axis.setLabelCount(3, false);
        axis.removeAllLimitLines();
        // Removes the previous profile dataset before the new one is built. The Y axis is fixed to
        // the min and max from updateChart, with exactly 3 labels.
        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            lineChart.getData().removeDataSet(0);
        }
        //设置Y轴底部不留白
        axis.setSpaceBottom(0);
        // Y labels are rounded to whole numbers.
        axis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // 四舍五入取整
                return String.valueOf(Math.round(value));
            }
        });
        axis.setAxisMinimum((float) min);
        axis.setAxisMaximum((float) max);
        axis.setLabelCount(3, true);
        List<Entry> values = new ArrayList<Entry>();
        double firstX = 0;
        //xData[0]是数据数组到左起始数据距离里程
        firstX = data.disEle.get(0)[0];
        // X values are measured from the first sample, so the axis starts at 0. Each entry carries
        // its stored LatLng for the selection listener in initLineChart.
        for (double[] point : data.disEle) {
            Entry entry = new Entry((float) (point[0] - firstX), UnitConversionUtil.altitudeData(point[1]));
            entry.setData(new LatLng(point[2], point[3]));
            values.add(entry);
        }
        double lastX = data.disEle.get(0)[0];
        // totalX is the span truncated to an int, for example 1234.7 becomes 1234. The axis
        // maximum, and the test for the last label, both use this value.
        int totalX = (int) (data.disEle.get(data.disEle.size() - 1)[0] - lastX);

        // 设置X轴属性
        XAxis xAxis = lineChart.getXAxis();
        // Four evenly placed labels. The label at or beyond totalX gets the unit appended.
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(totalX);
        xAxis.setLabelCount(4, true);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float val) {
                if (val >= totalX) {
                    // 最后一个标签带单位
                    String dis = UnitConversionUtil.distanceSetting(val).getValue();
                    // Last-label values of 10 or less also get an extra space character after the
                    // unit.
                    if (Double.parseDouble(dis) > 10) {
                        return dis + "(" + UnitConversionUtil.getUnit() + ")";
                    } else {
                        return dis + "(" + UnitConversionUtil.getUnit() + ")" + "\u2005";
                    }
                } else {
                    return UnitConversionUtil.distanceSetting(val).getValue();
                }
            }
        });

        LineDataSet set1 = new LineDataSet(values, "");
        set1.setDrawIcons(true);
        set1.setLineWidth(1f);
        set1.setDrawCircleHole(false);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);
        set1.setColor(color);
        set1.setFormLineWidth(1f);
        set1.setFormSize(5f);
        set1.setIconsOffset(MPPointF.getInstance(5, 5));//图标偏移
        // The fill is drawn down to the Y-axis minimum rather than to zero, so the shaded area
        // stays inside the fixed range.
        set1.setFillFormatter((dataSet, dataProvider) -> lineChart.getAxisLeft().getAxisMinimum());
        set1.setDrawFilled(true);
        set1.setFillDrawable(drawable);
        set1.setDrawHorizontalHighlightIndicator(false);
        //设置数据集的集合
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        addSlopeLine(dataSets, data.disEle);
        LineData lineData = new LineData(dataSets);
        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    /**
     * Adds one dataset per slope segment from altitudeChartData. Each dataset covers the samples
     * from startDisIndex to endDisIndex inclusive, shifted by the same first X as the profile.
     * Levels 0 to 4 map to their slope colours, and anything else uses the main colour.
     * Highlighting is off on these sets, so chart selection only hits the profile.
     */
    private void addSlopeLine(ArrayList<ILineDataSet> dataSets, List<double[]> disEle) {
        List<EleAnalysisResponseVo> eleAnalysis = altitudeChartData.getEleAnalysis();
        if (eleAnalysis != null) {
            for (int j = 0; j < eleAnalysis.size(); j++) {
                List<Entry> values2 = new ArrayList<Entry>();
                //xData 起点到横坐标起点
                double leftFirstX = disEle.get(0)[0];
                for (int m = 0; m < disEle.size(); m++) {
                    if (m >= eleAnalysis.get(j).getStartDisIndex() && m <= eleAnalysis.get(j).getEndDisIndex()) {
                        if (m == eleAnalysis.get(j).getEndDisIndex()) {
                            Entry entry = new Entry((float) (disEle.get(m)[0] - leftFirstX), UnitConversionUtil.altitudeData(disEle.get(m)[1]));
                            values2.add(entry);
                        } else {
                            Entry secondEntry = new Entry((float) (disEle.get(m)[0] - leftFirstX), UnitConversionUtil.altitudeData(disEle.get(m)[1]));
                            values2.add(secondEntry);
                        }
                    }
                }
                LineDataSet set2 = new LineDataSet(values2, "");
                set2.setDrawIcons(true);
                set2.setLineWidth(2f);
                set2.setDrawCircleHole(false);
                set2.setDrawValues(false);
                set2.setDrawCircles(false);
                if (eleAnalysis.get(j).getLevel() == 0) {
                    set2.setColor(getResColor(R.color.slope_lev_0));
                } else if (eleAnalysis.get(j).getLevel() == 1) {
                    set2.setColor(getResColor(R.color.slope_lev_1));
                } else if (eleAnalysis.get(j).getLevel() == 2) {
                    set2.setColor(getResColor(R.color.slope_lev_2));
                } else if (eleAnalysis.get(j).getLevel() == 3) {
                    set2.setColor(getResColor(R.color.slope_lev_3));
                } else if (eleAnalysis.get(j).getLevel() == 4) {
                    set2.setColor(getResColor(R.color.slope_lev_4));
                } else {
                    set2.setColor(getResColor(R.color.main_color));
                }
                set2.setFormLineWidth(1f);
                set2.setFormSize(5f);
                set2.setHighlightEnabled(false);
                dataSets.add(set2);
            }
        }
    }

    /**
     * "Add route" goes through checkDev and startPlan. The two import options leave for other
     * screens and keep the current state.
     */
    private void showSelectAddRouteDialog() {
        selectAddRouteDialog = new SelectAddRouteDialog(this);
        selectAddRouteDialog.setOnClickListener(new SelectAddRouteDialog.OnClickListener() {
            @Override
            public void onAddRouteClick() {
                checkDev();
            }

            @Override
            public void onImportClick() {
                //导入路书
                jumpPage(AddRouteActivity.class);
            }

            @Override
            public void onImportThird() {
                //导入第三方
                jumpPage(ThirdRouteActivity.class);
            }

            @Override
            public void onAddPoiClick() {

            }
        });
        selectAddRouteDialog.show();
    }

    /**
     * Planning needs a location fix, location permissions and the location service switched on. If
     * any is missing, checkLocPermissions(true) runs instead of setStartCreateView.
     */
    private void startPlan() {
        if (curLatLng == null) {
            checkLocPermissions(true);
            return;
        }

        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (AppUtils.isOpenLocationService(this)) {
                setStartCreateView();
            } else {
                checkLocPermissions(true);
            }
        } else {
            checkLocPermissions(true);
        }
    }

    /**
     * The dialog is created once and reused. Its three item listeners are set again on each show;
     * each one stores the style in the field and in UserInfoHelper, then applies it to the map.
     */
    private void showMapTypeDialog() {
        if (routeMapTypeSelectDialog == null) {
            routeMapTypeSelectDialog = new RouteMapTypeSelectDialog(this, 0);
        }
        routeMapTypeSelectDialog.setSelect(curMapStyle);
        routeMapTypeSelectDialog.getViewMapItem1().setOnClickListener(v -> {
            //标准地图
            curMapStyle = 0;
            // Keeps the selection persistent, so initMap restores it on the next visit.
            UserInfoHelper.getInstance().setRouteMapStyle(0);
            routeMapTypeSelectDialog.setSelect(0);
            routeMapTypeSelectDialog.dismiss();
            if (aMap != null) {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            }
        });
        routeMapTypeSelectDialog.getViewMapItem2().setOnClickListener(v -> {
            curMapStyle = 1;
            UserInfoHelper.getInstance().setRouteMapStyle(1);
            routeMapTypeSelectDialog.setSelect(1);
            routeMapTypeSelectDialog.dismiss();
            if (aMap != null) {
                aMap.setMapType(3);
            }
        });
        routeMapTypeSelectDialog.getViewMapItem3().setOnClickListener(v -> {
            //卫星地图
            curMapStyle = 2;
            UserInfoHelper.getInstance().setRouteMapStyle(2);
            routeMapTypeSelectDialog.setSelect(2);
            routeMapTypeSelectDialog.dismiss();
            if (aMap != null) {
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            }
        });
        routeMapTypeSelectDialog.show();
    }

    /**
     * Confirming finishes the screen and discards unsaved points. Back press, the title back
     * button, and undo with no markers left all lead here.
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
     * Highlights the add-route button once layout is done. intercept(true) blocks other touches
     * until the overlay is tapped and removed.
     */
    private void showGuideView() {
        mHightLight = new HighLight(this)
                .autoRemove(false)
                .intercept(true)
                .setClickCallback(() -> {
                    mHightLight.remove();

                }).setOnLayoutCallback(() -> {
                    mHightLight.addHighLight(ivAddRoute,
                            R.layout.guide_route,
                            new OnLeftTopPosCallback(),
                            new OvalLightShape());
                    mHightLight.show();
                });
    }

    /**
     * The last two markers at the time addMark triggers a calculation; searchRouteResult reads
     * them.
     */
    private LatLonPoint mStartPoint;
    private LatLonPoint mEndPoint;

    /**
     * Applies a style chosen elsewhere to this map without writing UserInfoHelper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMapStyleEvent(ChangeMapStyleEvent event) {
        if (event != null) {
            curMapStyle = event.getStyle();
            if (curMapStyle == 0) {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            } else if (curMapStyle == 1) {
                aMap.setMapType(3);
            } else {
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocSuccessEvent(GetLocSuccessEvent event) {
        activeLoc();
    }

    /**
     * A (0, 0) fix is treated as no fix. The first real fix creates the location marker and
     * centres the camera; later fixes only move the marker.
     */
    private void updateLoc(double latitude, double longitude) {
        if (latitude == 0 && longitude == 0) {
            return;
        }
        curLatLng = new LatLng(latitude, longitude);
        if (locationMarker == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.a_map_mark, mapView, false);
            locationMarker = aMap.addMarker(new MarkerOptions()
                    .position(curLatLng)
                    .icon(BitmapDescriptorFactory.fromView(view))
                    .anchor(0.5f, 0.7f));
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, zoomLev));
            locationMarker.setZIndex(0);
            Log.e(TAG, "updateLoc moveCamera==" + latitude);
        } else {
            locationMarker.setZIndex(0);
            locationMarker.setPosition(curLatLng);
        }
    }

    /**
     * After a unit change, only the altitude badge is refreshed here. The chart and totals keep
     * the old unit until updateChart runs again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeUnitEvent(ChangeUnitEvent event) {
        updateAltitude();
    }

    private void updateAltitude() {
        if (altitudeReal == null) {
            rlAltitude.setVisibility(View.GONE);
            ivAltitude.setVisibility(View.VISIBLE);
        } else {
            rlAltitude.setVisibility(View.VISIBLE);
            ivAltitude.setVisibility(View.GONE);
            UnitBean unitBean = UnitConversionUtil.altitudeSetting(altitudeReal);
            String value = unitBean.getValue();
            tvAltitudeUnit.setText(unitBean.getUnit());
            tvAltitude.setText(value);
        }
    }

    /**
     * Sets up a drag-only chart with no zoom, a single left axis, and a marker view. Selecting a
     * point shows a matching marker on the map, and releasing the chart hides it after 200 ms.
     */
    private void initLineChart() {
        //限制缩放比例最小为3
        lineChart.setVisibleXRangeMinimum(3);
        lineChart.setDrawGridBackground(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDrawBorders(false);
        //禁止上下缩放
        lineChart.setScaleYEnabled(false);
        lineChart.setExtraRightOffset(20);
        lineChart.setExtraBottomOffset(10);
        lineChart.setExtraTopOffset(0);
        lineChart.setExtraLeftOffset(10);
        lineChart.setMaxVisibleValueCount(2000);
        lineChart.setNoDataText("");
        lineChart.setDragEnabled(true);
        // 禁用缩放
        lineChart.setScaleEnabled(false);
        // 禁用双击缩放
        lineChart.setDoubleTapToZoomEnabled(false);
        // 禁止双指缩放
        lineChart.setPinchZoom(false);

        // Left axis with dashed grid lines and no axis line. updateChart and showLineChart set its
        // range.
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(getResColor(R.color.color_76777D));
        leftAxis.setTextSize(10f);
        // 不绘制坐标轴的线
        leftAxis.setDrawAxisLine(false);
        leftAxis.setXOffset(5f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        // X轴绘制
        XAxis xAxis = lineChart.getXAxis();
        //不绘制网格线
        xAxis.setDrawGridLines(false);
        // X轴设置显示位置在底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // A granularity of 1 keeps X labels from repeating fractional distances.
        xAxis.setGranularity(1f);
        xAxis.setTextColor(getResColor(R.color.color_76777D));
        xAxis.setTextSize(10f);
        xAxis.setAvoidFirstLastClipping(true);
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Object object = e.getData();
                if (object instanceof LatLng) {
                    // 需要转换成高德的坐标
                    LatLng latLng = (LatLng) object;
                    // Entries hold coordinates in the stored frame, so they are converted with
                    // gps84_To_Gcj02 before the map marker is placed. The snippet shows e.getX(),
                    // the distance from the start of the chart, in the user's unit.
                    double[] locArr = GPSUtil.gps84_To_Gcj02(latLng.latitude, latLng.longitude);
                    if (showDistanceMark == null) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_show_distance, mapView, false);
                        showDistanceMark = aMap.addMarker(new MarkerOptions()
                                .position(new LatLng(locArr[0], locArr[1]))
                                .zIndex(101)
                                .icon(BitmapDescriptorFactory.fromView(view)));
                    } else {
                        showDistanceMark.setPosition(new LatLng(locArr[0], locArr[1]));
                    }

                    showDistanceMark.setToTop();

                    UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());
                    showDistanceMark.setSnippet(unitBean.getValue() + unitBean.getUnit());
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
                Log.e("Route", "onChartGestureEnd");
                //利用handel延时再处理
                handler.removeCallbacks(runnable);
                // Pending removals are cancelled first, so only the timer from the latest gesture
                // runs.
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
        LineChartMarkerView mv = new LineChartMarkerView(getContext(), R.layout.view_route_chart_mark);
        mv.setChartView(lineChart);
        lineChart.setMarker(mv);
    }

    /**
     * A new dialog is created on each open and starts on curRideMode; mOnClickListener applies the
     * choice.
     */
    private void showSelectRideModeDialog() {
        selectRideModeDialog = new SelectRideModeDialog(this, curRideMode);
        selectRideModeDialog.setOnClickListener(mOnClickListener);
        selectRideModeDialog.show();
    }

    /**
     * Prepares a new marked point with rounded, converted coordinates and a default name of the
     * list label plus markIndex + 1 (markIndex 2 gives suffix 3). Nothing is stored until onSave.
     * The dialog is then filled with the first point type from the database, the altitude and a
     * nearby place name.
     */
    private void showAddMarkPoiDialog(LatLng latLng) {
        MarkPointInfo info = new MarkPointInfo();

        double[] locArr = GPSUtil.gcj02_To_Gps84(latLng.latitude, latLng.longitude);
        double lat = BigDecimal.valueOf(locArr[0]).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        double lon = BigDecimal.valueOf(locArr[1]).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        info.setLat(lat);
        info.setLng(lon);
        info.setName(getResString(R.string.poi_list) + (markIndex + 1));
        addMarkPoiDialog = new EditMarkPoiDialog(this, info);
        addMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onDel() {

            }

            @Override
            public void onSelectType() {
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(getContext(), SelectPointTypeActivity.class);
                launcherAddMarkPointType.launch(intent);
            }

            @Override
            public void onSave(String name, String altitude, PointTypeEntity pointTypeEntity) {
                // The marker and list entry are added only inside Glide's onResourceReady, so a
                // failed icon load adds nothing. The id comes from markIndex before it is
                // increased, and the marker gets the object "point_<id>" for later lookup. The
                // altitude text is parsed with Integer.parseInt.
                addMarkPoiDialog.dismiss();
                Glide.with(getContext()).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(CreateRouteCnActivity.this.getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView img = view.findViewById(R.id.iv_poi);
                        img.setImageDrawable(resource);
                        Marker marker = aMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromView(view)));
                        info.setId(markIndex);
                        marker.setObject("point_" + markIndex);
                        marker.setToTop();
                        markPointList.add(marker);
                        info.setName(name);
                        info.setAltitude(Integer.parseInt(altitude));
                        info.setPointTypeEntity(pointTypeEntity);
                        markPointInfoList.add(info);
                        markPointAdapter.notifyDataSetChanged();
                        markIndex++;
                        // Records the new point's index, its last position in the list, for undo.
                        addHistoryMarkPoint(markPointInfoList.size() - 1);
                    }
                });
            }
        });
        addMarkPoiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Dismissing the dialog, by saving or cancelling, removes the preview marker.
                if (selMarker != null) {
                    selMarker.remove();
                }
            }
        });
        addMarkPoiDialog.show();
        List<PointTypeEntity> list = DbUtils.getAllPointType();
        if (list != null && list.size() > 0) {
            PointTypeEntity entity = list.get(0);
            addMarkPoiDialog.setTypeInfo(entity);
            // The preview marker (zIndex 111) shows the default type's icon at the tapped spot;
            // the type launchers swap its icon.
            Glide.with(this).load(entity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    View view = LayoutInflater.from(CreateRouteCnActivity.this.getContext()).inflate(R.layout.view_mark_point, mapView, false);
                    ImageView img = view.findViewById(R.id.iv_poi);
                    img.setPadding(0, 0, 0, 0);
                    img.setImageDrawable(resource);
                    selMarker = aMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .zIndex(111)
                            .icon(BitmapDescriptorFactory.fromView(view)));
                    selMarker.setToTop();
                }
            });
        }
        // Altitude and place name arrive asynchronously and fill the dialog only if it is still
        // showing.
        getPoiAltitude(lat, lon);
        getRoadName(latLng.latitude, latLng.longitude);
    }

    /**
     * Opens a photo picker. clickPictures sends TakePhoto_type 1 and clickAlbum sends 2, and
     * launcherTakePic adds the returned path to addMarkPoiDialog.
     */
    public void showSelectDialog() {
        selectImageDialog = new SelectImageDialogBase(getContext());
        selectImageDialog.setSelectImageDialogClickListener(new SelectImageDialogBase.SelectImageDialogClickListener() {
            @Override
            public void clickPictures() {
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(getContext(), SysTakePhotoActivity.class);
                intent.putExtra("TakePhoto_type", 1);
                launcherTakePic.launch(intent);
            }

            @Override
            public void clickAlbum() {
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(getContext(), SysTakePhotoActivity.class);
                intent.putExtra("TakePhoto_type", 2);
                launcherTakePic.launch(intent);
            }
        });

        selectImageDialog.show();
    }

    /**
     * Edits the marked point at pos, a position captured when the dialog opens. It remains correct
     * only while the lists are not changed until the dialog closes. A preview marker of the
     * current type is drawn over the point.
     */
    private void showEditMarkPoiDialog(int pos) {
        Marker marker = markPointList.get(pos);
        // 查询类型
        PointTypeEntity pointTypeEntity = markPointInfoList.get(pos).getPointTypeEntity();
        Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                View view = LayoutInflater.from(CreateRouteCnActivity.this.getContext()).inflate(R.layout.view_mark_point, mapView, false);
                ImageView img = view.findViewById(R.id.iv_poi);
                img.setPadding(0, 0, 0, 0);
                img.setImageDrawable(resource);
                selMarker = aMap.addMarker(new MarkerOptions()
                        .position(marker.getPosition())
                        .zIndex(111)
                        .icon(BitmapDescriptorFactory.fromView(view)));
                selMarker.setToTop();
            }
        });
        editMarkPoiDialog = new EditMarkPoiDialog(getContext(), markPointInfoList.get(pos));
        editMarkPoiDialog.setEditInfo(markPointInfoList.get(pos));
        // Delete goes through removeMarkPoint, keeping both lists and the history in step.
        editMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onDel() {
                editMarkPoiDialog.dismiss();
                removeMarkPoint(pos);
            }

            @Override
            public void onSelectType() {
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(getContext(), SelectPointTypeActivity.class);
                // pos is passed to the type picker and comes back in the result intent.
                intent.putExtra("pos", pos);
                launcherEditMarkPointType.launch(intent);
            }

            @Override
            public void onSave(String name, String altitude, PointTypeEntity pointTypeEntity) {
                editMarkPoiDialog.dismiss();
                // Name, altitude and type are updated in place. The map marker's icon is replaced
                // only after Glide loads the new type image.
                markPointInfoList.get(pos).setName(name);
                markPointInfoList.get(pos).setAltitude(Integer.parseInt(altitude));
                markPointInfoList.get(pos).setPointTypeEntity(pointTypeEntity);
                markPointAdapter.notifyDataSetChanged();
                Glide.with(getContext()).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(CreateRouteCnActivity.this.getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView img = view.findViewById(R.id.iv_poi);
                        img.setImageDrawable(resource);
                        markPointList.get(pos).setIcon(BitmapDescriptorFactory.fromView(view));
                    }
                });
            }
        });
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
     * The info entry and marker at pos are removed together. delHistoryMarkPoint then drops the
     * first opType 1 history entry recorded with that position.
     */
    private void removeMarkPoint(int pos) {
        markPointInfoList.remove(pos);
        markPointList.get(pos).remove();
        markPointList.remove(pos);
        markPointAdapter.notifyDataSetChanged();
        delHistoryMarkPoint(pos);
    }

    /**
     * Returns the screen to stage 0. It removes every waypoint, polyline and marked-point marker,
     * empties the per-segment lists and undo history, and zeroes the totals. It also resets the
     * ride mode to 2 and slides the panels away. Called after a successful save.
     */
    private void reSetState() {
        Log.e(TAG, "reSetState");
        curStep = 0;
        aMap.getUiSettings().setLogoBottomMargin(dipToPx(52));
        for (int i = 0; i < markerList.size(); i++) {
            markerList.get(i).remove();
        }
        for (int i = 0; i < polylineList.size(); i++) {
            polylineList.get(i).remove();
        }
        for (int i = 0; i < markPointList.size(); i++) {
            markPointList.get(i).remove();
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

        // llBottom2 and llBottom3 slide down by their own height, and hasShowB2 is cleared so the
        // next start plays the slide-in again.
        ObjectAnimator.ofFloat(llBottom2, "translationY", new float[]{0, llBottom2.getHeight()}).start();
        ObjectAnimator.ofFloat(llBottom3, "translationY", new float[]{0, llBottom3.getHeight()}).start();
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
        int marginInPixels = dipToPx(16);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
        layoutParams.setMargins(0, marginInPixels, 0, 0);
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
        if (selMarker != null) {
            selMarker.remove();
        }
        markIndex = 0;

        startPointName = "";
        endPointName = "";
    }

    //开始规划
    private void setStartCreateView() {
        // Stage 1: planning has started with no point yet. Map taps now go through addMark, and
        // llBottom2 slides in.
        curStep = 1;
        ivAddRoute.setVisibility(View.INVISIBLE);
        ivRideModeSwitch.setVisibility(View.INVISIBLE);
        viewTriangle.setVisibility(View.INVISIBLE);
        llBottom2.setVisibility(View.VISIBLE);
        isStartPlan = true;
        ObjectAnimator.ofFloat(llBottom2, "translationY", new float[]{llBottom2.getHeight(), 0}).start();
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

    //设置A点
    private void setCreateAPointView() {
        // Stage 3: the pending first point is redrawn as the labelled "A" marker. Precondition:
        // markerList holds that point, since its position is read here.
        curStep = 3;
        llBottom3.setVisibility(View.GONE);
        llBottom4.setVisibility(View.VISIBLE);
        ivRouteBack.setVisibility(View.VISIBLE);
        ctvTitle.setRightGone();
        //保存之前b点
        LatLng latLng = null;
        // The old marker is removed and replaced rather than relabelled, so markerList holds only
        // the new A.
        if (markerList.size() > 0) {
            latLng = markerList.get(0).getPosition();
            markerList.get(0).remove();
        }
        markerList.clear();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
        TextView tvName = view.findViewById(R.id.tv_name);
        tvName.setText("A");
        Marker marker = aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromView(view)));
        markerList.add(marker);
        //获取起点名字
        getStartAndEndName(latLng.latitude, latLng.longitude, true);
        // A's place name and the city are looked up asynchronously for the save dialog.
        marker.setToTop();
        getCurCity();
    }

    //设置B点
    private void setCreateBPointView() {
        // Makes the current location A and the pending first point B. A point exactly equal to the
        // current position is rejected with a toast.
        if (curLatLng != null) {
            if (markerList.size() > 0) {
                LatLng latLng = markerList.get(markerList.size() - 1).getPosition();
                if (curLatLng.longitude == latLng.longitude
                        && curLatLng.latitude == latLng.latitude) {
                    showToast(getResString(R.string.repeat_point));
                    return;
                }
            }
            curStep = 4;
            //保存之前b点
            LatLng latLng = null;
            // The pending point is kept as latLng. The A marker is drawn without addMark, so it
            // gets no history entry; addMark then adds the kept point as B, which records the
            // history entry and starts the route calculation.
            if (markerList.size() > 0) {
                latLng = markerList.get(0).getPosition();
                markerList.get(0).remove();
            }
            markerList.clear();
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = view.findViewById(R.id.tv_name);
            tvName.setText("A");
            Marker marker = aMap.addMarker(new MarkerOptions()
                    .position(curLatLng)
                    .icon(BitmapDescriptorFactory.fromView(view)));
            markerList.add(marker);
            //获取起点名字
            getStartAndEndName(curLatLng.latitude, curLatLng.longitude, true);
            marker.setToTop();
            addMark(latLng);
            //当前地址
            getCurCity();
        }
    }

    /**
     * Same as the variant above, but B is the tapped point passed in by showSelModeDialog rather
     * than the pending first point.
     */
    private void setCreateBPointView(LatLng latLng) {
        if (curLatLng != null) {
            curStep = 4;
            if (markerList.size() > 0) {
                markerList.get(0).remove();
            }
            markerList.clear();
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = view.findViewById(R.id.tv_name);
            tvName.setText("A");
            Marker marker = aMap.addMarker(new MarkerOptions()
                    .position(curLatLng)
                    .icon(BitmapDescriptorFactory.fromView(view)));
            markerList.add(marker);
            //获取起点名字
            getStartAndEndName(curLatLng.latitude, curLatLng.longitude, true);
            marker.setToTop();
            addMark(latLng);
            //当前地址
            getCurCity();
        }
    }

    /**
     * Adds a waypoint. The first one becomes a plain point with the start/end choice; any later
     * one becomes a "B" marker with its place name and the stats panel. Each call pushes an opType
     * 0 history entry. Once two or more markers exist, a route is calculated between the last two.
     */
    private void addMark(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        // The logo margin drops to 0 because the bottom panels now cover that area; reSetState
        // restores 52dp.
        aMap.getUiSettings().setLogoBottomMargin(0);
        Marker marker;
        if (markerList.size() == 0) {
            curStep = 2;
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_first_point, mapView, false);
            marker = aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromView(view)));
            ivRideModeSwitch.setVisibility(View.VISIBLE);
            viewTriangle.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ivAddPoi.setVisibility(View.VISIBLE);
            ctvTitle.setRightGone();
            //显示b点信息
            llBottom4.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom5.setVisibility(View.INVISIBLE);
            llBottom3.setVisibility(View.VISIBLE);
            // llBottom3 slides up from wherever it currently sits, including the offset left by
            // reSetState.
            ObjectAnimator.ofFloat(llBottom3, "translationY", new float[]{llBottom3.getTranslationY(), 0}).start();
        } else {
            // 绘制 Marker 并设置图标
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = view.findViewById(R.id.tv_name);
            tvName.setText("B");
            marker = aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromView(view)));
            //显示b点信息
            getStartAndEndName(latLng.latitude, latLng.longitude, false);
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
        markerList.add(marker);
        marker.setToTop();
        addHistoryWpt();
        // The previous "B" gets its index as a number label; for example, with 4 markers, the one
        // at index 2 becomes "2".
        if (markerList.size() > 2) {
            // 绘制 Marker 并设置图标
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = view.findViewById(R.id.tv_name);
            tvName.setText(String.valueOf(markerList.size() - 2));
            markerList.get(markerList.size() - 2).setIcon(BitmapDescriptorFactory.fromView(view));
        }
        if (markerList.size() >= 2) {
            mStartPoint = AMapUtil.convertToLatLonPoint(markerList.get(markerList.size() - 2).getPosition());
            mEndPoint = AMapUtil.convertToLatLonPoint(markerList.get(markerList.size() - 1).getPosition());
            searchRouteResult();
        }
    }

    /**
     * Removes the newest waypoint and sets the panels for the remaining count. One marker returns
     * to stage 1 with the start panel. Two markers return to stage 3 with A fixed and the chart
     * cleared. More markers keep the stats panel and relabel the new last marker as "B". With no
     * markers, the give-up dialog is offered.
     */
    private void revokePoint() {
        Log.e(TAG, "markerList.size() before==" + markerList.size());
        if (markerList.size() > 0) {
            //撤销到只有一个点的状态
            if (markerList.size() == 1) {
                // In the single-marker case, the list is already empty here, so the shared removal
                // step further down is skipped.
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
                    ObjectAnimator.ofFloat(llBottom2, "translationY", new float[]{llBottom2.getHeight(), 0}).start();
                    hasShowB2 = true;
                }
            } else if (markerList.size() == 2) {
                // With two markers, the remaining one is A, so the A panel returns and the
                // now-stale chart is cleared.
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
            // Removes the newest marker for the two-or-more-marker cases.
            if (markerList.size() > 0) {
                markerList.get(markerList.size() - 1).remove();
                markerList.remove(markerList.size() - 1);
            }
            if (markerList.size() >= 2) {
                // 绘制 Marker 并设置图标
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
                // The new last marker becomes "B" again, and its place name replaces the end name.
                TextView tvName = view.findViewById(R.id.tv_name);
                tvName.setText("B");
                getStartAndEndName(markerList.get(markerList.size() - 1).getPosition().latitude, markerList.get(markerList.size() - 1).getPosition().longitude, false);
                markerList.get(markerList.size() - 1).setIcon(BitmapDescriptorFactory.fromView(view));
            }
        } else {
            //弹窗询问是否放弃创建
            showGiveUpDialog();
        }
    }

    /**
     * Pushes an opType 0 undo entry for a waypoint.
     */
    private void addHistoryWpt() {
        HistoryOpInfo info = new HistoryOpInfo();
        info.setOpType(0);
        historyOpInfoList.add(info);
    }

    /**
     * Pushes an opType 1 undo entry holding the marked point's list index.
     */
    private void addHistoryMarkPoint(int pos) {
        HistoryOpInfo info = new HistoryOpInfo();
        info.setOpType(1);
        info.setMarkPos(pos);
        historyOpInfoList.add(info);
    }

    /**
     * Removes only the first matching entry, and does nothing when none matches.
     */
    private void delHistoryMarkPoint(int pos) {
        for (int i = 0; i < historyOpInfoList.size(); i++) {
            if (historyOpInfoList.get(i).getOpType() == 1 && historyOpInfoList.get(i).getMarkPos() == pos) {
                historyOpInfoList.remove(i);
                return;
            }
        }
    }

    /**
     * Prefills the save dialog as "start-end" when both names are known, otherwise with an empty
     * name. The state, riding type and bike options start at 0, and the address is curCity.
     * addRoute reads the final values back from the dialog.
     */
    private void showSaveRouteDialog() {
        saveRouteDialog = new SaveRouteDialog(getContext());
        saveRouteDialog.setRouteType(curRideMode);
        if (TextUtils.isEmpty(startPointName) || TextUtils.isEmpty(endPointName)) {
            Log.e(TAG, "startPointName==" + startPointName);
            Log.e(TAG, "endPointName==" + endPointName);
            saveRouteDialog.setRouteNameEmpty();
        } else {
            saveRouteDialog.setRouteName(startPointName + "-" + endPointName);
        }
        saveRouteDialog.setRouteState(0);
        saveRouteDialog.setRidingType(0);
        saveRouteDialog.setBikeRecommend(0);
        saveRouteDialog.setAddress(curCity);
        saveRouteDialog.setOnClickCallback(new SaveRouteDialog.OnClickCallback() {
            @Override
            public void onSave(String name, int singleRouteState) {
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
     * Maps list position 0 to mode 2 and any other position to mode 1. It only updates the mode
     * button and the save dialog's type; calculated segments are unchanged.
     */
    private void changeModeDialog() {
        List<String> list = new ArrayList<>();
        list.add(getResString(R.string.ride_route));
        list.add(getResString(R.string.drive_route));
        int pos = 0;
        if (curRideMode == 2) {
            pos = 0;
        } else {
            pos = 1;
        }
        selModeDialog = new SingleDialog(getContext(), list, "", pos);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String mode, int pos) {
                if (pos == 0) {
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
     * The GPX file is written in the background before credentials are fetched, so xmlFile is set
     * before uploadALiOSS reads it. The loading dialog stays up until addRoute or a failure path
     * hides it.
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
     * 生成路线 gpx 文件
     */
    private File createXML() {
        // gps坐标 高程数据 道路名称
        List<LatLng> gpsLatLngList = new ArrayList<>();
        // Flattens the per-segment lists in order. Waypoints are converted with gcj02_To_Gps84 so
        // they share the stored frame with the track points; XmlUtils then builds the file from
        // waypoints, track, elevations and road names.
        for (List<LatLng> list : allGpsList) {
            gpsLatLngList.addAll(list);
        }
        List<ElevationResponse> elevationResponseList = new ArrayList<>();
        for (List<ElevationResponse> list : allElevationResponseList) {
            if (list != null) {
                elevationResponseList.addAll(list);
            }
        }
        List<String> roadNameList = new ArrayList<>();
        for (List<String> list : allRoadList) {
            if (list != null) {
                roadNameList.addAll(list);
            }
        }
        List<LatLngBean> latLngBeanList = new ArrayList<>();
        for (Marker marker : markerList) {
            double[] locArr = GPSUtil.gcj02_To_Gps84(marker.getPosition().latitude, marker.getPosition().longitude);
            latLngBeanList.add(new LatLngBean(locArr[0], locArr[1]));
        }
        List<LatLngBean> gpsLatLngBeanList = new ArrayList<>();
        for (LatLng latLng : gpsLatLngList) {
            gpsLatLngBeanList.add(new LatLngBean(latLng.latitude, latLng.longitude));
        }
        return XmlUtils.createXml(latLngBeanList, gpsLatLngBeanList, elevationResponseList, roadNameList);
    }

    /**
     * 获取阿里云 oss 秘钥
     */
    private void getAliToken() {
        // Expects a "credentials" object with securityToken, accessKeySecret and accessKeyId. A
        // missing key throws a JSONException, which ends the save with a failure toast.
        RetrofitUtils.getApiUrl().getAliyunTst().compose(observableToMain()).subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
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
            public void onFailure(int ret, int errId) {
                hideLoadingDialog();
                showToast(getResString(R.string.save_failed));
            }
        });
    }

    /**
     * 上传阿里云 oss
     */
    private void uploadALiOSS(String accessKeyId, String accessKeySecret, String securityToken) {
        // The upload runs in the background. The object key is
        // route/<user>/<yyyyMMdd>/<user><millis>.gpx, so repeated saves do not overwrite one
        // another. Success hands setT the presigned URL, and any exception hands it an empty
        // string, which the UI step treats as a failed save.
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String data) {
                if (!TextUtils.isEmpty(data)) {
                    addRoute();
                } else {
                    hideLoadingDialog();
                    showToast(getResString(R.string.save_failed));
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
                OSS oss = new OSSClient(getContext().getApplicationContext(), Constant.endpoint, credentialProvider);
                String uploadFile = "route/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + getUserId_2() + System.currentTimeMillis() + ".gpx";
                PutObjectRequest put = new PutObjectRequest(Constant.bucketName, uploadFile, xmlFile.getPath());
                try {
                    oss.putObject(put);
                    aliossUrl = oss.presignPublicObjectURL(Constant.bucketName, uploadFile);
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
     * 上传路线
     */
    private void addRoute() {
        // Sends the sampled track, joined as "lat,lon" pairs separated by "|", together with the
        // totals and marked points. The start coordinates are taken from the first marker's on-map
        // position, unlike latLonList, which comes from allGpsList.
        List<LatLng> gpsLatLngList = new ArrayList<>();
        for (List<LatLng> list : allGpsList) {
            gpsLatLngList.addAll(list);
        }
        List<LatLng> sampleLatLngList = AMapUtil.samplingLatLng(gpsLatLngList);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sampleLatLngList.size(); i++) {
            double lat = sampleLatLngList.get(i).latitude;
            double lon = sampleLatLngList.get(i).longitude;
            sb.append(lat).append(",").append(lon).append("|");
        }

        String latLonList = sb.substring(0, sb.length() - 1);


        String startLatLon = null;
        if (markerList.size() > 0) {
            startLatLon = markerList.get(0).getPosition().latitude + "," + markerList.get(0).getPosition().longitude;
        }
        Log.e(TAG, "addRoute===============");
        List<MarkPoint> markPointList = new ArrayList<>();
        for (int i = 0; i < markPointInfoList.size(); i++) {
            MarkPoint markPoint = new MarkPoint();
            markPoint.setPointsName(markPointInfoList.get(i).getName());
            markPoint.setId(markPointInfoList.get(i).getPointTypeEntity().getId());
            // Marked-point altitudes are converted to meters, and each point's type id and number
            // come from its PointTypeEntity.
            markPoint.setAltitude(UnitConversionUtil.altitudeToM(markPointInfoList.get(i).getAltitude()));
            markPoint.setPointsTypeNo(markPointInfoList.get(i).getPointTypeEntity().getPointsNumber());
            markPoint.setLatLon(markPointInfoList.get(i).getLat() + "," + markPointInfoList.get(i).getLng());
            markPoint.setRoadName(markPointInfoList.get(i).getRoad());
            markPoint.setLat(markPointInfoList.get(i).getLat());
            markPoint.setLon(markPointInfoList.get(i).getLng());
            markPointList.add(markPoint);
        }
        AddRouteRequest request = new AddRouteRequest();
        request.setAscent(sumAscent);
        request.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100.0, 1));
        request.setDesc(routeDesc);
        request.setDescent(sumDescent);
        // The cast truncates, so 1234.9 becomes 1234.
        request.setDistance((int) sumDistance);
        request.setHeat(1);
        request.setLatLonList(latLonList);
        request.setMaxAltitude(String.valueOf(maxAltitude));
        request.setMinAltitude(String.valueOf(minAltitude));
        request.setName(saveRouteDialog.getRouteName());
        request.setOpenStatus(saveRouteDialog.getRouteState());
        // The dialog's zero-based choices are sent shifted by one, so index 0 becomes 1.
        request.setRidingType(saveRouteDialog.getRidingType() + 1);
        request.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        request.setAddress(saveRouteDialog.getAddress());
        request.setPlanUrl(aliossUrl);
        request.setRouteType(curRideMode);
        request.setSession(getSession());
        request.setSource(0);
        request.setStartLatLon(startLatLon);
        request.setStartLat(String.valueOf(markerList.get(0).getPosition().latitude));
        request.setStartLon(String.valueOf(markerList.get(0).getPosition().longitude));
        request.setTimeZone(DateUtils.getTimeZone());
        request.setMarkPointsList(markPointList);
        request.setMapType("1");
        RetrofitUtils.getApiUrl()
                .addRoute402(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<RouteInfo>() {
                    @Override
                    public void onSuccess(RouteInfo routeInfo) {
                        // A null routeInfo only closes the dialogs. Otherwise the state is reset,
                        // the GPX file is moved to gpx/<routeNo>.gpx under the user's folder, and
                        // the detail screen replaces this one.
                        hideLoadingDialog();
                        closeDialogSafety(saveRouteDialog);
                        if (routeInfo != null) {
                            reSetState();
                            //gpx文件
                            File folder = new File(FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "gpx");
                            String fileName = routeInfo.getRouteNo() + ".gpx";
                            File itemGpx = new File(folder, fileName);
                            FileUtil.createFolder(itemGpx);
                            xmlFile.renameTo(itemGpx);
                            //保存并跳转详情
                            Intent intent = new Intent(getContext(), RouteDetailActivity.class);
                            intent.putExtra("routeId", routeInfo.getId());
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int ret, int errId) {
                        showToast(getResString(errId));
                        hideLoadingDialog();
                        showToast(getResString(R.string.save_failed));
                    }
                });
    }

    /**
     * Offers A or B for a tap made before planning, showing rounded converted coordinates plus an
     * altitude and place name fetched asynchronously. Both choices require a bound device (either
     * flag) or a connected navigation device; otherwise the not-connected dialog appears.
     */
    private void showSetPointDialog(LatLng latLng) {
        double[] locArr = GPSUtil.gcj02_To_Gps84(latLng.latitude, latLng.longitude);
        double lat = BigDecimal.valueOf(locArr[0]).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        double lon = BigDecimal.valueOf(locArr[1]).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();

        setPointDialog = new SetPointDialog(getContext());
        setPointDialog.setLatlngInfo(lat, lon);
        setPointDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (setPointMark != null) {
                    setPointMark.remove();
                }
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
                // Setting B also needs a location fix, because the current location becomes A. A
                // tap exactly on the current position is rejected.
                if (curLatLng == null) {
                    checkLocPermissions(true);
                    return;
                }
                if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    if (latLng.longitude == curLatLng.longitude && latLng.latitude == curLatLng.latitude) {
                        showToast(getResString(R.string.repeat_point));
                    } else {
                        showSelModeDialog(latLng);
                    }
                } else {
                    if (DeviceController.getInstance().hasNaviDevice()) {
                        if (latLng.longitude == curLatLng.longitude && latLng.latitude == curLatLng.latitude) {
                            showToast(getResString(R.string.repeat_point));
                        } else {
                            showSelModeDialog(latLng);
                        }
                    } else {
                        showNotConnectDialog();
                    }
                }
            }

            @Override
            public void onSetPoi() {

            }
        });
        setPointDialog.show();

        getPoiAltitude(lat, lon);
        getRoadName(latLng.latitude, latLng.longitude);
    }

    /**
     * The temporary tap marker is put into markerList so that setCreateAPointView reads its
     * position and redraws it as A.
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
     * Confirming applies the mode, starts planning with the temporary marker in markerList, and
     * then makes the current location A and the tapped point B.
     */
    private void showSelModeDialog(LatLng latLng) {
        List<String> list = new ArrayList<>();
        list.add(getResString(R.string.ride_route));
        list.add(getResString(R.string.drive_route));
        int pos = 0;
        if (curRideMode == 2) {
            pos = 0;
        } else {
            pos = 1;
        }
        selModeDialog = new SingleDialog(getContext(), list, "", pos);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String mode, int pos) {
                if (pos == 0) {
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
                setCreateBPointView(latLng);
            }
        });
        selModeDialog.show();
    }

    /**
     * Requests one elevation for a single point. The first value fills whichever point dialog is
     * still showing; failures and empty results leave the dialogs unchanged.
     */
    private void getPoiAltitude(double lat, double lon) {
        StringBuilder sb = new StringBuilder();
        sb.append(lat).append(",").append(lon).append("|");
        String locations = sb.substring(0, sb.length() - 1);
        LocationsRequest request = new LocationsRequest();
        request.setLocations(locations);
        RetrofitUtils.getApiUrl().getElevation(request).compose(observableToMain()).subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    List<ElevationResponse> elevationResponseList = (List<ElevationResponse>) GsonUtils.json2Bean(s, new TypeToken<List<ElevationResponse>>() {
                    }.getType());
                    if (elevationResponseList != null && elevationResponseList.size() > 0) {
                        if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                            addMarkPoiDialog.setAltitudeInfo(elevationResponseList.get(0).getElevation());
                        }
                        if (setPointDialog != null && setPointDialog.isShowing()) {
                            setPointDialog.setAltitudeInfo(elevationResponseList.get(0).getElevation());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int ret, int errId) {

            }
        });
    }

    /**
     * Reverse-geocodes a map-frame point passed as "lon,lat". Only the first POI's name reaches
     * the showing dialog; other fields are read but not stored.
     */
    private void getRoadName(double lat, double lon) {
        String location = lon + "," + lat;
        RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, location, "all").compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String jsonString = responseBody.string();

                            JSONObject jsonObj = new JSONObject(jsonString);
                            JSONObject regeocodeObj = jsonObj.getJSONObject("regeocode");
                            JSONObject addressObj = regeocodeObj.getJSONObject("addressComponent");
                            addressObj.getString("city");
                            addressObj.getString("district");
                            JSONArray roadsArray = regeocodeObj.getJSONArray("roads");
                            if (roadsArray.length() > 0) {
                                JSONObject roadsObj = roadsArray.getJSONObject(0);
                                roadsObj.getString("name");
                            }
                            JSONArray poisArray;
                            String poin;
                            poisArray = regeocodeObj.getJSONArray("pois");
                            if (poisArray.length() > 0) {
                                JSONObject firstPoi = poisArray.getJSONObject(0);
                                poin = firstPoi.getString("name");
                                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                                    addMarkPoiDialog.setRoadInfo(poin);
                                }
                                if (setPointDialog != null && setPointDialog.isShowing()) {
                                    setPointDialog.setRoadInfo(poin);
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
     * Clears the target name first, so a failed lookup or a result with no POIs leaves it empty.
     * The first POI's name is stored when the response arrives.
     */
    private void getStartAndEndName(double lat, double lon, boolean isStart) {
        if (isStart) {
            startPointName = "";
        } else {
            endPointName = "";
        }

        String location = lon + "," + lat;
        RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, location, "all").compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String jsonString = responseBody.string();
                            JSONObject jsonObj = new JSONObject(jsonString);
                            JSONObject regeocodeObj = jsonObj.getJSONObject("regeocode");
                            JSONArray poisArray;
                            poisArray = regeocodeObj.getJSONArray("pois");
                            if (poisArray.length() > 0) {
                                JSONObject firstPoi = poisArray.getJSONObject(0);
                                String poin = firstPoi.getString("name");
                                if (isStart) {
                                    startPointName = poin;
                                } else {
                                    endPointName = poin;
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
     * Per-segment road names, index-aligned with allGpsList. createXML flattens it, and
     * revokeRoute pops it together with the other segment lists.
     */
    private List<List<String>> allRoadList;

    /**
     * Each returned place is cached for the search history. In POI mode it opens the marked-point
     * dialog and centres on it. Otherwise it follows clickMap's waypoint path with the 100-marker
     * cap. A lone first point is centred immediately, and isSearch makes the next drawn segment
     * recentre on the newest marker.
     */
    private ActivityResultLauncher<Intent> launcherPoiSearch = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Log.e("PoiSearchActivity", "getResultCode==" + result.getResultCode());
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            String content = result.getData().getStringExtra("content");
            double lat = result.getData().getDoubleExtra("lat", 0);
            double lng = result.getData().getDoubleExtra("lng", 0);
            Log.e("PoiSearchActivity", "lat==" + lat);
            Log.e("PoiSearchActivity", "lng==" + lng);

            SearchCacheEntity entity = new SearchCacheEntity();
            entity.setMapType(0);
            entity.setUserId(getUserId_2());
            entity.setContent(content);
            entity.setLat(lat);
            entity.setLon(lng);
            DbUtils.saveSearchCache(entity);
            LatLng latLng = new LatLng(lat, lng);
            if (isSelPoi) {
                showAddMarkPoiDialog(latLng);
                aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            } else {
                if (markerList.size() >= 100) {
                    return;
                }
                //显示b点信息
                if (llBottom3.getVisibility() == View.VISIBLE) {
                    if (markerList.size() > 0) {
                        markerList.get(0).remove();
                        markerList.clear();
                    }
                    addMark(latLng);
                } else {
                    addMark(latLng);
                }
                if (markerList.size() == 1) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLng(markerList.get(0).getPosition()));
                }
            }
            isSearch = true;
        }
    });
    /**
     * Preview marker for the point being added or edited. Each dialog creates a new one and its
     * dismiss listener removes it, while the type launchers swap its icon.
     */
    private Marker selMarker;

    /**
     * Shows the chosen type in the edit dialog and on the preview marker. The real marker changes
     * only when the edit is saved.
     */
    private ActivityResultLauncher<Intent> launcherEditMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            int pointNo = result.getData().getIntExtra("pointNo", 0);
            int pos = result.getData().getIntExtra("pos", 0);
            PointTypeEntity pointTypeEntity = DbUtils.getPointTypeById(pointNo);
            if (pointTypeEntity != null) {
                if (editMarkPoiDialog != null && editMarkPoiDialog.isShowing()) {
                    editMarkPoiDialog.setTypeInfo(pointTypeEntity);
                }
                Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(CreateRouteCnActivity.this.getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView img = view.findViewById(R.id.iv_poi);
                        img.setPadding(0, 0, 0, 0);
                        img.setImageDrawable(resource);
                        if (selMarker != null) {
                            selMarker.setIcon(BitmapDescriptorFactory.fromView(view));
                        }
                    }
                });
            }
        }
    });

    /**
     * Adds the returned image path to addMarkPoiDialog.
     */
    private ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            String filePath = result.getData().getStringExtra("TakePhotosActivity_image");
            if (filePath != null) {
                addMarkPoiDialog.addPic(filePath);
            }
        }
    });

    /**
     * Same as the edit launcher, but for the add dialog.
     */
    private ActivityResultLauncher<Intent> launcherAddMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            int pointNo = result.getData().getIntExtra("pointNo", 0);
            PointTypeEntity pointTypeEntity = DbUtils.getPointTypeById(pointNo);
            if (pointTypeEntity != null) {
                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                    addMarkPoiDialog.setTypeInfo(pointTypeEntity);
                }
                Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(CreateRouteCnActivity.this.getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView img = view.findViewById(R.id.iv_poi);
                        img.setPadding(0, 0, 0, 0);
                        img.setImageDrawable(resource);
                        if (selMarker != null) {
                            selMarker.setIcon(BitmapDescriptorFactory.fromView(view));
                        }
                    }
                });
            }
        }
    });

    /**
     * Planning is allowed when the user has a bound navigation or e-bike device, or when
     * DeviceController reports a navigation device; otherwise the not-connected dialog is shown.
     */
    private void checkDev() {
        if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
            startPlan();
        } else {
            if (DeviceController.getInstance().hasNaviDevice()) {
                startPlan();
            } else {
                //无设备
                showNotConnectDialog();
            }
        }
    }

    /**
     * The support link opens a web page through showH5, guarded against rapid repeated taps.
     */
    private void showNotConnectDialog() {
        deviceNotConnectDialog = new DeviceNotConnectDialog(getContext());
        deviceNotConnectDialog.getTvSupportDevice().setOnClickListener(v -> {
            if (isFastClick()) {
                return;
            }
            showH5(8, 0);
        });
        deviceNotConnectDialog.show();
    }

    /**
     * Precondition: markerList is not empty, since the first marker is geocoded. The city also
     * updates an existing save dialog.
     */
    private void getCurCity() {
        String location = markerList.get(0).getPosition().longitude + "," + markerList.get(0).getPosition().latitude;
        RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, location, "all").compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String jsonString = responseBody.string();
                            JSONObject jsonObj = new JSONObject(jsonString);
                            JSONObject regeocodeObj = jsonObj.getJSONObject("regeocode");
                            JSONObject addressObj = regeocodeObj.getJSONObject("addressComponent");
                            curCity = addressObj.getString("city");
                            if (saveRouteDialog != null) {
                                saveRouteDialog.setAddress(curCity);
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
     * Back goes through the give-up dialog instead of closing the screen directly.
     */
    @Override
    public void onBackPressed() {
        showGiveUpDialog();
    }

    /**
     * Binds every view field. It must run right after setContentView and before anything else in
     * onCreate touches the views.
     */
    private void initView() {
        mapView = (TextureMapView) findViewById(R.id.mapView);
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        llLeft = (LinearLayout) findViewById(R.id.ll_left);
        rlAltitude = (RelativeLayout) findViewById(R.id.rl_altitude);
        tvAltitude = (TextView) findViewById(R.id.tv_altitude);
        tvAltitudeUnit = (TextView) findViewById(R.id.tv_altitude_unit);
        ivAltitude = (ImageView) findViewById(R.id.iv_altitude);
        ivMapSelect = (ImageView) findViewById(R.id.iv_map_select);
        ivLocation = (ImageView) findViewById(R.id.iv_location);
        ivAddRoute = (RelativeLayout) findViewById(R.id.iv_add_route);
        viewStartPlan = (LinearLayout) findViewById(R.id.view_start_plan);
        ivRideModeSwitch = (ImageView) findViewById(R.id.iv_ride_mode_switch);
        viewTriangle = (View) findViewById(R.id.view_triangle);
        ivAddPoi = (ImageView) findViewById(R.id.iv_add_poi);
        ivRouteBack = (ImageView) findViewById(R.id.iv_route_back);
        ivSearch = (ImageView) findViewById(R.id.iv_search);
        llBottom2 = (LinearLayout) findViewById(R.id.ll_bottom_2);
        tvCreateTip = (TextView) findViewById(R.id.tv_create_tip);
        llBottom3 = (LinearLayout) findViewById(R.id.ll_bottom_3);
        llSetStart = (LinearLayout) findViewById(R.id.ll_set_start);
        llSetEnd = (LinearLayout) findViewById(R.id.ll_set_end);
        llBottom4 = (LinearLayout) findViewById(R.id.ll_bottom_4);
        viewCenter = (View) findViewById(R.id.view_center);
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
        viewLineMark = (View) findViewById(R.id.view_line_mark);
        rvPoint = (SlideRecyclerView) findViewById(R.id.rv_point);
        llBottom6 = (LinearLayout) findViewById(R.id.ll_bottom_6);
    }

    /**
     * Clears pending handler callbacks so the runnable cannot touch map objects after the map is
     * destroyed. Nested dialogs are closed before the dialogs that own them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mHightLight != null) {
            mHightLight.remove();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (mAMapNavi != null) {
            mAMapNavi.removeAMapNaviListener(aMapNaviListener);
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
        closeDialogSafety(selectAddRouteDialog);
        closeDialogSafety(routeMapTypeSelectDialog);
        closeDialogSafety(giveUpDialog);
        closeDialogSafety(selectRideModeDialog);
        closeDialogSafety(addMarkPoiDialog);
        closeDialogSafety(selectImageDialog);
        closeDialogSafety(saveRouteDialog);
        closeDialogSafety(editMarkPoiDialog);
        closeDialogSafety(setPointDialog);
        closeDialogSafety(selModeDialog);
        closeDialogSafety(deviceNotConnectDialog);
    }
}
