/*
 * Drives the route-planning map screen. The user taps the map or picks a search result to lay down
 * waypoints, and each new pair of consecutive waypoints is routed by the AMap navigation engine in
 * ride or drive mode. Each routed path is simplified, sent for an elevation lookup, drawn as a
 * textured polyline, and folded into distance, ascent, average climb slope and an elevation chart.
 * Four per-segment lists (polylineList, allGpsList, allElevationResponseList, allRoadList) grow by
 * one entry per routed segment. historyOpInfoList records waypoint and marked-point operations so
 * the back button can undo them newest first. Saving writes a track file off the UI thread,
 * fetches temporary storage credentials, uploads the file to OSS and posts the route data; success
 * resets all state and opens the detail screen.
 */
package com.belrerio.mema.ui.home;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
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
import android.view.ViewGroup;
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
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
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
import com.google.gson.reflect.TypeToken;
import com.belrerio.mema.AddRouteActivity;
import com.belrerio.mema.AltitudeAnalysisActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.PoiSearchActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.RouteDetailActivity;
import com.belrerio.mema.RouteManageActivity;
import com.belrerio.mema.SelectPointTypeActivity;
import com.belrerio.mema.SysTakePhotoActivity;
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
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.PointTypeEntity;
import com.belrerio.mema.db.entity.SearchCacheEntity;
import com.belrerio.mema.dialog.AskDialog;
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
import com.belrerio.mema.eventbus.CancelCreateRouteEvent;
import com.belrerio.mema.eventbus.ChangeMapStyleEvent;
import com.belrerio.mema.eventbus.ChangeUnitEvent;
import com.belrerio.mema.eventbus.GetLocSuccessEvent;
import com.belrerio.mema.eventbus.SetFirstPointEvent;
import com.belrerio.mema.eventbus.StartCreateRouteEvent;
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

import pub.devrel.easypermissions.EasyPermissions;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.shape.OvalLightShape;

/**
 * The host must be a HomeActivity, because onAttach casts the context to it. onCreateView inflates
 * the layout and creates the map. Listeners, map settings and every list field are set up later in
 * onFragmentFirstVisible, so those lists stay null until the fragment has first been shown.
 */
public class RouteFragment extends BaseFragment implements View.OnClickListener {
    public RouteFragment() {
    }

    private static final String TAG = "RouteFragment";

    /**
     * Used to ask the host for location permissions, to open the device-support page, and as the
     * cast target in onAttach.
     */
    private HomeActivity homeActivity;
    /**
     * Guide overlay built by showGuideView; onDestroyView removes it if one was created.
     */
    private HighLight mHightLight;

    /**
     * Map style index kept in UserInfoHelper. Style 0 selects map type 1, style 1 selects type 3,
     * and any other value selects type 2. initMap, showMapTypeDialog and changeMapStyleEvent all
     * use this same mapping.
     */
    private int curMapStyle;
    private AMap aMap;
    private TextureMapView mapView;
    private CommonTitleView ctvTitle;
    private ImageView ivMapSelect, ivLocation, ivRouteBack, ivAltitude, ivPoiSwitch, ivRideModeSwitch,
            ivAddPoi, ivSearch, ivLookOut;
    private TextView tvAltitude, tvAltitudeUnit, tvUnit, tvDistance, tvDistanceUnit, tvCreateTip,
            tvAscentUnit, tvDescentUnit;
    private MediumBoldTextView tvAscent, tvDescent;
    private LinearLayout llLeft, llTop, llBottom2, llBottom3, llBottom4, llBottom5, llBottom6,
            llSetStart, llSetEnd;
    private RelativeLayout rlAltitude, viewPointSwitch;
    private View viewCenter, viewTriangle, ivRouteList, ivAddRoute;
    private MyLineChart lineChart;

    /**
     * Zoom level used each time the camera recenters on the current location, and on the first
     * location fix.
     */
    private final int zoomLev = 16;

    /**
     * Custom current-location marker. updateLoc creates it on the first fix and only moves it
     * afterwards, because the SDK's own location dot is hidden in activeLoc.
     */
    private Marker locationMarker;
    /**
     * The code also sets 2 after the first waypoint (addMark), 3 after an A point is set
     * (setCreateAPointView) and 4 after a B point is set. The ride-mode and add-point buttons use
     * 1 to 3 to choose which bottom bar to restore.
     */
    private int curStep;//0 默认 1 设置中心点
    /**
     * searchRouteResult calls calculateRideRoute when this is 2 and calculateDriveRoute otherwise.
     * It is also sent as the route type when saving, and reSetState puts it back to 2.
     */
    private int curRideMode = 2;//1 驾车 2 骑行

    /**
     * Shared navigation engine, used only to calculate routes. It stays null if getInstance throws
     * in initMap. Results arrive through aMapNaviListener, which is attached while the fragment is
     * visible.
     */
    private AMapNavi mAMapNavi;
    // 路径规划起点坐标点
    private LatLonPoint mStartPoint;
    // 路径规划终点坐标点
    private LatLonPoint mEndPoint;

    /**
     * True once llBottom2 has slid up into view. It stops the slide-in animation from replaying;
     * reSetState clears it after sliding the bar back out.
     */
    private boolean hasShowB2;
    /**
     * Undo stack for the back button. addMark pushes opType 0 for every waypoint, and a saved
     * marked point pushes opType 1 with its list position. revokeRoute pops from the end, and
     * delHistoryMarkPoint removes one entry by position.
     */
    private List<HistoryOpInfo> historyOpInfoList;
    /**
     * Data for the marked-point list. The adapter is built directly on this list, and each index
     * matches the marker at the same index in markPointList. Every add or remove must touch both
     * lists and then notify the adapter.
     */
    private List<MarkPointInfo> markPointInfoList;
    private RecyclerView rvPoint;
    private MarkPointAdapter markPointAdapter;

    /**
     * Route waypoint markers in placement order. Index 0 is the start, the last entry carries the
     * B label, and markers in between are numbered. At most 100 are accepted from taps or search
     * results.
     */
    private List<Marker> markerList;
    private List<Polyline> polylineList;
    /**
     * Next id for a marked point. It is stored on the MarkPointInfo, used in the default name and
     * in the marker tag "point_<id>", and increases by one per saved point. Only reSetState sets
     * it back to 0, so ids are not reused after a deletion.
     */
    private int markIndex;//序号

    /**
     * The six totals below are written by updateChart's background step and read by its UI step
     * and by addRoute. reSetState zeroes them.
     */
    private double sumDistance;
    private int sumAscent;
    private double sumDescent;
    private double avgUpSlope;
    private double minAltitude;
    private double maxAltitude;

    /**
     * Dialog references are kept in fields so onDestroyView can close whichever ones are still
     * open.
     */
    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;
    private TipDialog giveUpDialog;
    private SelectRideModeDialog selectRideModeDialog;
    private SelectImageDialogBase selectImageDialog;
    private SaveRouteDialog saveRouteDialog;
    private EditMarkPoiDialog addMarkPoiDialog, editMarkPoiDialog;
    private SetPointDialog setPointDialog;
    private SingleDialog selModeDialog;
    private DeviceNotConnectDialog deviceNotConnectDialog;
    /**
     * Created only by show2YDialog.
     */
    private AskDialog permissionDialog;

    /**
     * 高度分析图表数据
     */
    private DisEleListEleAnalysisVo altitudeChartData;

    //当前位置
    private LatLng curLatLng;
    //实时海拔
    private Double altitudeReal;
    //起点名称
    private String startPointName;
    //终点名称
    private String endPointName;
    //当前城市
    private String curCity;

    /**
     * Map marker for the point picked on the elevation chart, drawn at z-index 101. The chart
     * gesture handler schedules runnable to remove it 200 ms after a gesture ends.
     */
    private Marker showDistanceMark;
    private SelectAddRouteDialog selectAddRouteDialog;
    /**
     * True while a route is being built. clickMap then adds waypoints or marked points instead of
     * opening the set-point dialog, and onFragmentVisibleChange leaves the navigation listener
     * alone.
     */
    private boolean isStartPlan;
    /**
     * In marked-point mode, map taps and search results open the add-point dialog instead of
     * adding waypoints. The ride-mode button, an undo that empties the marked points, and
     * reSetState all clear it.
     */
    private boolean isSelPoi;//添加兴趣点
    /**
     * Despite its name, this is true after the toggle has set llBottom5's top margin to -150 dp,
     * and false while the margin is 16 dp. reSetState returns it to false and 16 dp.
     */
    private boolean isShowPoint;
    /**
     * One inner list per routed segment, in WGS-84 after simplification. updateChart, createXML
     * and addRoute concatenate the inner lists in order to get the whole track.
     */
    private List<List<LatLng>> allGpsList;
    /**
     * One elevation list per segment, either from the server or placeholders of the same length as
     * the segment. Index i lines up with allGpsList.get(i).
     */
    private List<List<ElevationResponse>> allElevationResponseList;
    /**
     * One road-name list per segment, one name per simplified point, and an empty string where no
     * name was known.
     */
    private List<List<String>> allRoadList;

    /**
     * Temporary marker placed when the map is tapped outside planning mode. The set-point dialog
     * removes it when dismissed. setA and showSelModeDialog add it to markerList as the first
     * waypoint.
     */
    private Marker setPointMark;
    /**
     * GPX track produced by createXML during saveRoute and uploaded by uploadALiOSS. After a
     * successful save, addRoute renames it into the per-user gpx folder under the new route
     * number.
     */
    private File xmlFile;
    private String aliossUrl;
    private String routeDesc;
    /**
     * Preview marker at z-index 111, shown while the add or edit marked-point dialog is open. Each
     * dialog removes it when dismissed, and the type-selection results swap its icon.
     */
    private Marker selMarker;
    /**
     * Set when a search result has been applied. The next polyline drawn then centres the camera
     * once on the newest waypoint.
     */
    private boolean isSearch;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A ClassCastException here means the fragment was attached to a different activity.
        this.homeActivity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_route, container, false);
        initView(view);
        // The map view must get onCreate before getMap is called. Its other lifecycle calls are
        // forwarded in onResume, onPause, onSaveInstanceState and onDestroyView.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Value 0 is the same map type passed to PoiSearchActivity and stored with cached
        // searches.
        routeViewModel.mapType=0;
        // initMap must come before activeLoc: it installs the click listeners and the stored map
        // style on the same map, and obtains the navigation engine.
        initMap();
        activeLoc();
        // All working lists are created here, once, rather than where they are declared;
        // reSetState clears them instead of replacing them.
        historyOpInfoList = new ArrayList<>();
        markPointInfoList = new ArrayList<>();
        markPointList = new ArrayList<>();
        markerList = new ArrayList<>();
        polylineList = new ArrayList<>();
        allGpsList = new ArrayList<>();
        allElevationResponseList = new ArrayList<>();
        allRoadList = new ArrayList<>();
        ctvTitle.changeTitle(getResString(R.string.add_route_1));
        // The finish button stays hidden until addPolylinesWithTexture draws the first segment.
        // revokeRoute hides it again when no polylines are left.
        ctvTitle.setRightGone();
        ctvTitle.setRightText(getResString(R.string.finish));
        ctvTitle.setRightClick(v -> {
            if (isFastClick()) return;
            showSaveRouteDialog();
        });
        // Back from the title asks for confirmation and then runs reSetState, which discards the
        // whole plan.
        ctvTitle.setBackClickListener(v -> showGiveUpDialog());
        String unitStr = "(" + UnitConversionUtil.getAltitudeUnit() + ")";
        tvUnit.setText(unitStr);
        initLineChart();
        // The adapter holds markPointInfoList itself, so later changes to that list only show
        // after notifyDataSetChanged.
        markPointAdapter = new MarkPointAdapter(R.layout.item_mark_point, markPointInfoList);
        markPointAdapter.addChildClickViewIds(R.id.view_delete);
        // The delete icon in a row removes that marked point. Tapping the row itself opens the
        // edit dialog for the same position.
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
        rvPoint.setLayoutManager(new LinearLayoutManager(context));
        rvPoint.setAdapter(markPointAdapter);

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

        // The guide is shown once per user: the flag is saved before the guide opens, so it does
        // not come back on later visits.
        if (DbUtils.needGuide(Constant.comm_user_id, 1)) {
            DbUtils.saveGuide(Constant.comm_user_id, 1);
            showGuideView();
        }
        // The check avoids registering twice, which EventBus rejects with an exception.
        // onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    private void initMap() {
        // Custom info windows are needed for the chart-distance marker, whose snippet is shown by
        // showInfoWindow.
        MapInfoWinAdapter mapInfoWinAdapter = new MapInfoWinAdapter(context);
        aMap.setInfoWindowAdapter(mapInfoWinAdapter);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoBottomMargin(dipToPx(52f));
        // Taps and long-presses on the map both go through clickMap. Which action follows depends
        // on isStartPlan and isSelPoi.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(@NonNull LatLng latLng) {
                Log.e("RouteFragment", "onMapClick");
                clickMap(latLng);
            }
        });
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(@NonNull Marker marker) {
                Log.e("RouteFragment", "setOnMarkerClickListener");
                // Marked-point markers carry the tag "point_<id>". The id is matched against
                // MarkPointInfo.getId instead of being used as an index, because list positions
                // shift after deletions. Example: a tag of "point_3" splits into "point" and "3",
                // so the list is searched for id 3.
                if (marker.getObject() != null) {
                    String info = marker.getObject().toString();
                    if (!TextUtils.isEmpty(info) && info.startsWith("point")) {
                        String[] split = info.split("_");
                        int id = Integer.parseInt(split[1]);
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
                        // The click is consumed even when no matching id is found, so tapping a
                        // marked point never counts as a map tap.
                        return true;
                    }
                }
                // Any other marker, such as a waypoint or the location marker, is treated as a tap
                // on the map at that marker's position.
                clickMap(marker.getPosition());
                return true;
            }
        });
        aMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(@NonNull LatLng latLng) {
                Log.e("RouteFragment", "onMapLongClick");
                clickMap(latLng);
            }
        });
        // Applies the stored style with the same mapping as the style dialog: 0 selects type 1, 1
        // selects type 3, and anything else selects type 2.
        curMapStyle = UserInfoHelper.getInstance().getRouteMapStyle();
        if (curMapStyle == 0) {
            aMap.setMapType(1);
        } else if (curMapStyle == 1) {
            aMap.setMapType(3);
        } else {
            aMap.setMapType(2);
        }

        // If getInstance throws, mAMapNavi stays null; the listener attach and detach calls check
        // for null.
        try {
            mAMapNavi = AMapNavi.getInstance(context);

        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        Log.e(TAG, "isVisible==" + isVisible);
        if (!isStartPlan) {
            if (isVisible) {
                if (curLatLng != null) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, zoomLev));
                }
                if (mAMapNavi != null) {
                    mAMapNavi.addAMapNaviListener(aMapNaviListener);
                }
            } else {
                if (mAMapNavi != null) {
                    mAMapNavi.removeAMapNaviListener(aMapNaviListener);
                }
            }
        }
    }

    /**
     * 激活定位
     */
    private void activeLoc() {
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000); //2s 获取一次位置信息
        // Location type 6 is used as given by the SDK. Only the fix callback below is needed here.
        myLocationStyle.myLocationType(6);
        // The SDK's own dot is hidden; updateLoc draws locationMarker instead.
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        // Each fix moves the custom marker, stores a WGS-84 copy of the position as strings in
        // routeViewModel for other screens, and refreshes the altitude panel. getAltitude returns
        // a primitive, so altitudeReal is no longer null after the first fix.
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (location != null) {
                    updateLoc(location.getLatitude(), location.getLongitude());
                    double[] gps84 = GPSUtil.gcj02_To_Gps84(location.getLatitude(), location.getLongitude());
                    routeViewModel.myLat = String.valueOf(gps84[0]);
                    routeViewModel.myLon = String.valueOf(gps84[1]);
                    altitudeReal = location.getAltitude();
                    updateAltitude();
                }
            }
        });
    }

    public void clickMap(LatLng latLng) {
        // During planning, a tap becomes either a marked point or a waypoint, depending on the
        // mode.
        if (isStartPlan) {//规划中
            if (isSelPoi) {//添加兴趣点
                showAddMarkPoiDialog(latLng);
            } else {
                // Waypoints stop at 100; further taps are ignored without any message.
                if (markerList.size() == 100) {
                    return;
                }
                // llBottom3 is visible only while the start point is the single waypoint. A tap
                // then replaces the start point: the old marker is removed and addMark sees an
                // empty list, so it places a new start point.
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
        } else {//非规划中
            // Outside planning, a tap in marked-point mode restores the idle buttons, tells
            // listeners that creation was cancelled, and then opens the add-point dialog.
            if (isSelPoi) {//添加兴趣点
                llBottom6.setVisibility(View.INVISIBLE);
                ivAddRoute.setVisibility(View.VISIBLE);
                ivRouteList.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new CancelCreateRouteEvent());
                showAddMarkPoiDialog(latLng);
            } else {
                // Otherwise the tap places a temporary marker at z-index 100 and opens the
                // set-point dialog. That dialog can promote the marker to the A point or the B
                // point of a new route.
                View markPoint = LayoutInflater.from(context).inflate(R.layout.view_first_point, mapView, false);
                setPointMark = aMap.addMarker(new MarkerOptions().position(latLng)
                        .zIndex(100).icon(BitmapDescriptorFactory.fromView(markPoint)));
                setPointMark.setToTop();
                showSetPointDialog(latLng);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The altitude icon shows when there is no altitude reading yet; tapping it asks the host
        // to check location permissions. The altitude panel also recentres the map first.
        if (id == R.id.iv_altitude) {
            homeActivity.checkLocPermissions(true);
        } else if (id == R.id.rl_altitude) {
            if (curLatLng != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, zoomLev));
            }
            homeActivity.checkLocPermissions(true);
        } else if (id == R.id.iv_add_route) {
            showSelectAddRouteDialog();
        } else if (id == R.id.iv_route_list) {
            jumpPage(RouteManageActivity.class);
        } else if (id == R.id.iv_map_select) {
            showMapTypeDialog();
        } else if (id == R.id.iv_location) {
            if (curLatLng != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, zoomLev));
            }
            homeActivity.checkLocPermissions(true);
        } else if (id == R.id.iv_ride_mode_switch) {
            // The ride-mode button has two roles: normally it opens the mode picker, but in
            // marked-point mode it leaves that mode and restores the route highlight.
            if (!isSelPoi) {
                showSelectRideModeDialog();
            } else {//取消添加兴趣点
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
                // At steps 1 and 2 the single start marker is dropped, and the screen returns to
                // the bar for choosing a start. At step 3 the A-point bar is shown again.
                if (curStep == 1 || curStep == 2) {
                    if (markerList.size() > 0) {
                        markerList.get(0).remove();
                        markerList.remove(0);
                    }
                    llBottom4.setVisibility(View.GONE);
                    llBottom3.setVisibility(View.GONE);
                    llBottom2.setVisibility(View.VISIBLE);
                    if (!hasShowB2) {
                        // Slides the bar up from below, a distance equal to its height, back to 0.
                        // hasShowB2 makes sure this runs only once until the next reset.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(llBottom2, "translationY", llBottom2.getHeight(), 0);
                        animator.start();
                        hasShowB2 = true;
                    }
                } else if (curStep == 3) {
                    llBottom4.setVisibility(View.VISIBLE);
                    llBottom3.setVisibility(View.GONE);
                    llBottom2.setVisibility(View.GONE);
                }
            }
        } else if (id == R.id.iv_route_back) {
            revokeRoute();
        } else if (id == R.id.ll_set_start) {//计算起点 a 点
            setCreateAPointView();
        } else if (id == R.id.ll_set_end) {//计算终点 b 点
            setCreateBPointView();
        } else if (id == R.id.iv_add_poi) {
            // Entering marked-point mode moves the highlight from the ride-mode button to the
            // add-point button. The bottom bars are then restored the same way as when leaving the
            // mode.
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
                        ObjectAnimator animator = ObjectAnimator.ofFloat(llBottom2, "translationY", llBottom2.getHeight(), 0);
                        animator.start();
                        hasShowB2 = true;
                    }
                } else if (curStep == 3) {
                    // At step 3, entering marked-point mode hides the A-point bar and shows
                    // llBottom2 instead.
                    llBottom4.setVisibility(View.GONE);
                    llBottom3.setVisibility(View.GONE);
                    llBottom2.setVisibility(View.VISIBLE);


                    if (!hasShowB2) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(llBottom2, "translationY", llBottom2.getHeight(), 0);
                        animator.start();
                        hasShowB2 = true;
                    }
                }

            }
        } else if (id == R.id.iv_search) {
            if (isFastClick()) return;
            Intent intent = new Intent(context, PoiSearchActivity.class);
            // launcherPoiSearch handles the chosen place, and adds it as a marked point or a
            // waypoint depending on isSelPoi.
            intent.putExtra("mapType", 0);
            launcherPoiSearch.launch(intent);
        } else if (id == R.id.view_point_switch) {
            // Toggles llBottom5's top margin between 16 dp and -150 dp, and switches the pull icon
            // to match.
            if (isShowPoint) {//显示
                isShowPoint = false;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_show);
                int bottomMargin = dipToPx(16.0f);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                layoutParams.setMargins(0, bottomMargin, 0, 0);
                llBottom5.setLayoutParams(layoutParams);
            } else {//隐藏
                isShowPoint = true;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
                int bottomMargin = dipToPx(150.0f) * -1;
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                layoutParams.setMargins(0, bottomMargin, 0, 0);
                llBottom5.setLayoutParams(layoutParams);
            }
        } else if (id == R.id.iv_look_out) {
            if (isFastClick()) return;
            // The chart data goes through the shared view model, while the rounded minimum and
            // maximum altitude go as intent extras.
            routeViewModel.altitudeChartData = altitudeChartData;
            Intent intent = new Intent(context, AltitudeAnalysisActivity.class);
            intent.putExtra("maxAltitude", maxAltitude);
            intent.putExtra("minAltitude", minAltitude);
            startActivity(intent);
        }
    }

    private void revokeRoute() {
        // Undo for the back button. If there is history, the newest entry decides whether a marked
        // point or a waypoint is undone. Without history, revokePoint acts directly, and with no
        // waypoints left it asks whether to discard the plan.
        Log.e(TAG, "historyOpInfoList.size()==" + historyOpInfoList.size());
        if (historyOpInfoList.size() > 0) {
            int opType = historyOpInfoList.get(historyOpInfoList.size() - 1).getOpType();
            if (opType == 1) {//兴趣点
                // If a marked-point entry is undone after the points were already deleted, the
                // only effect is leaving marked-point mode. Otherwise the last point in the list
                // and its marker are removed together.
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
                    markPointList.get(markPointList.size() - 1).remove();
                    markPointList.remove(markPointList.size() - 1);
                }
            } else {//路点 清理对应的道路
                // Undoing a waypoint removes its marker through revokePoint. It then removes the
                // newest polyline and the newest entry from each segment list, so the four segment
                // lists keep the same length.
                revokePoint();
                if (polylineList.size() > 0) {
                    polylineList.get(polylineList.size() - 1).remove();
                    polylineList.remove(polylineList.size() - 1);
                }
                //更新保存按钮的显示状态
                if (polylineList.size() > 0) {
                    ctvTitle.setRightVisible();
                } else {
                    ctvTitle.setRightGone();
                }

                // The size checks matter because the last waypoint may not have a segment yet. The
                // first waypoint of a route, or one whose elevation request is still running, has
                // no entries in these lists.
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

                // Totals and the chart are recomputed from whatever segments are left.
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
            // The history entry is removed only after the undo has been carried out.
            if (historyOpInfoList.size() > 0) {
                historyOpInfoList.remove(historyOpInfoList.size() - 1);
            }
        } else {
            revokePoint();
        }
    }

    /**
     * 开始搜索路径规划方案
     */
    private void searchRouteResult() {
        // The blocking loading dialog is closed by addPolylinesWithTexture, by the elevation
        // callbacks, or by the route-failure paths in aMapNaviListener.
        showNoCancelLoadingDialog();
        // Coordinates are rounded to 6 decimal places, half up. Example: 116.4073955 becomes
        // 116.407396.
        double startLon = BigDecimal.valueOf(mStartPoint.getLongitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double startLat = BigDecimal.valueOf(mStartPoint.getLatitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        // Once a segment exists, the new segment starts from the last point of the previous
        // polyline, not from the previous marker, so drawn segments join end to end.
        if (polylineList.size() > 0) {
            List<LatLng> points = polylineList.get(polylineList.size() - 1).getPoints();
            int size = points.size();
            if (size > 0) {
                startLat = points.get(size - 1).latitude;
                startLon = points.get(size - 1).longitude;
            }
        }
        double endLon = BigDecimal.valueOf(mEndPoint.getLongitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double endLat = BigDecimal.valueOf(mEndPoint.getLatitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        // Ride mode routes a single start and end. Other modes build one-element start and end
        // lists, pass no intermediate points and strategy 0. Results arrive in aMapNaviListener.
        if (curRideMode == 2) {
            NaviLatLng startLatLng = new NaviLatLng(startLat, startLon);
            NaviLatLng endLatLng = new NaviLatLng(endLat, endLon);
            mAMapNavi.calculateRideRoute(startLatLng, endLatLng);
            Log.e(TAG, "calculateRideRoute");
        } else {
            List<NaviLatLng> startList = new ArrayList<>();

            startList.add(new NaviLatLng(startLat, startLon));
            List<NaviLatLng> endList = new ArrayList<>();
            endList.add(new NaviLatLng(endLat, endLon));
            mAMapNavi.calculateDriveRoute(startList, endList, null, 0);
            Log.e(TAG, "calculateDriveRoute");
        }

    }


    private void getAltitudeData(List<LatLng> latLngList, List<String> roadList) {
        // Runs on the background half of a Task started in onCalculateRouteSuccess. Each point is
        // converted to WGS-84 and rounded to 6 decimals, and paired by index with a road name, or
        // with an empty name once roadList runs out.
        List<PointInfo> points = new ArrayList<>();
        for (int i = 0; i < latLngList.size(); i++) {
            double[] gps84 = GPSUtil.gcj02_To_Gps84(latLngList.get(i).latitude, latLngList.get(i).longitude);
            double lat = BigDecimal.valueOf(gps84[0]).setScale(6, RoundingMode.HALF_UP).doubleValue();
            double lon = BigDecimal.valueOf(gps84[1]).setScale(6, RoundingMode.HALF_UP).doubleValue();
            PointInfo pointInfo = new PointInfo();
            pointInfo.setLat(lat);
            pointInfo.setLng(lon);
            if (i < roadList.size()) {
                pointInfo.setRoadName(roadList.get(i));
            } else {
                pointInfo.setRoadName("");
            }
            points.add(pointInfo);
        }
        // Douglas-Peucker simplification thins the route before the elevation request, so fewer
        // points are sent and stored.
        List<PointInfo> optimizedLatLngList = DouglasPeuckerUtil.dealData(points);
        StringBuilder stringBuilder = new StringBuilder();
        List<LatLng> gps84List = new ArrayList<>();
        List<ElevationResponse> emptyEleList = new ArrayList<>();
        List<LatLng> trkLatLng = new ArrayList<>();
        List<String> compassRoadNameList = new ArrayList<>();
        // Builds four lists of the same length from the simplified points: GCJ-02 points for
        // drawing, WGS-84 points for totals and the saved track, placeholder elevations for use if
        // the lookup fails, and road names.
        for (PointInfo p : optimizedLatLngList) {
            double[] gcj02 = GPSUtil.gps84_To_Gcj02(p.getLat(), p.getLng());
            trkLatLng.add(new LatLng(gcj02[0], gcj02[1]));
            stringBuilder.append(p.getLat()).append(",").append(p.getLng()).append("|");
            gps84List.add(new LatLng(p.getLat(), p.getLng()));
            emptyEleList.add(new ElevationResponse());
            compassRoadNameList.add(p.getRoadName());
        }
        // Drops the trailing separator. Example: "30.1,120.2|30.3,120.4|" becomes
        // "30.1,120.2|30.3,120.4".
        String latLon = stringBuilder.substring(0, stringBuilder.length() - 1);
        LocationsRequest request = new LocationsRequest();
        request.setLocations(latLon);
        RetrofitUtils.getApiUrl().getElevation(request).compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String json) {
                        // Success, parse failure and request failure all append exactly one entry
                        // to each segment list and draw the polyline, so polylineList and the
                        // three data lists stay the same length. Only the elevation values differ:
                        // parsed from the server, or the placeholders.
                        hideLoadingDialog();
                        try {
                            List<ElevationResponse> list = GsonUtils.json2Bean(json, new TypeToken<List<ElevationResponse>>() {
                            }.getType());
                            allElevationResponseList.add(list);
                            allGpsList.add(gps84List);
                            allRoadList.add(compassRoadNameList);
                            addPolylinesWithTexture(trkLatLng);
                        } catch (Exception e) {
                            e.printStackTrace();
                            allElevationResponseList.add(emptyEleList);
                            allGpsList.add(gps84List);
                            allRoadList.add(compassRoadNameList);
                            addPolylinesWithTexture(trkLatLng);
                        }
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        hideLoadingDialog();
                        allElevationResponseList.add(emptyEleList);
                        allGpsList.add(gps84List);
                        allRoadList.add(compassRoadNameList);
                        addPolylinesWithTexture(trkLatLng);
                    }
                });
    }

    //绘制规划路线
    private void addPolylinesWithTexture(List<LatLng> latLngs) {
        // One texture, index 0, covers the whole line. The line is 30 px wide at z-index 99, below
        // the temporary, chart and preview markers.
        List<BitmapDescriptor> textureList = new ArrayList<BitmapDescriptor>();
        textureList.add(BitmapDescriptorFactory.fromResource(R.drawable.map_alr));

        List<Integer> texIndexList = new ArrayList<Integer>();
        texIndexList.add(0);
        PolylineOptions options = new PolylineOptions();
        options.width(30f);
        options.addAll(latLngs);
        options.setCustomTextureList(textureList);
        options.setCustomTextureIndex(texIndexList);
        options.zIndex(99);
        polylineList.add(aMap.addPolyline(options));
        // A drawn segment makes the route saveable, so the finish button appears.
        ctvTitle.setRightVisible();
        hideLoadingDialog();

        // isSearch recentres the camera once on the newest waypoint after a search result has been
        // routed, then clears itself.
        if (isSearch) {
            isSearch = false;
            aMap.moveCamera(CameraUpdateFactory.newLatLng(markerList.get(markerList.size() - 1).getPosition()));
        }
        updateChart();
    }

    private void updateChart() {
        // The background step recomputes every total from the segment lists, and the UI step then
        // writes them to the views and redraws the chart. Both revokeRoute and
        // addPolylinesWithTexture call this after changing the segments.
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void unused) {
                //刷新总里程 爬升 平均坡度
                Log.e(TAG, "sumDistance==" + sumDistance);

                UnitBean data = UnitConversionUtil.distanceSetting(sumDistance);
                tvDistance.setText(data.getValue());
                tvDistanceUnit.setText(data.getUnit());

                data = UnitConversionUtil.altitudeSetting1(sumAscent);
                tvAscent.setText(data.getValue());
                tvAscentUnit.setText(data.getUnit());

                // The second stat slot shows the average climb slope as a percentage, not the
                // descent.
                tvDescent.setText(String.valueOf(avgUpSlope));
                tvDescentUnit.setText("%");
                // The chart's vertical bounds come from ChartUtils.getAltitudeDifference on the
                // unit-converted maximum and minimum. The bottom is element 1, and the top is
                // element 1 plus five times element 0. Example: a result of {20, 100} gives an
                // axis from 100 to 200.
                int[] altitudeDifference = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), altitudeDifference[1] + altitudeDifference[0] * 5, altitudeDifference[1]);
            }

            @Override
            public void doOnIOThread() {
                //所有轨迹点
                List<LatLng> gpsLatLngList = new ArrayList<>();
                // Segments are joined in order into one track.
                for (List<LatLng> latLngs : allGpsList) {
                    gpsLatLngList.addAll(latLngs);
                }
                //计算总路程
                sumDistance = 0;
                if (gpsLatLngList.size() >= 2) {
                    // Adds the distance between each pair of consecutive points, so n points give
                    // n-1 legs. Where one segment ends and the next begins, the leg is also
                    // counted, and it is short because each new segment starts at the previous
                    // end.
                    for (int i = 0; i < gpsLatLngList.size() - 1; i++) {
                        sumDistance += MapUtils.getDistance(gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude, gpsLatLngList.get(i + 1).longitude,
                                gpsLatLngList.get(i + 1).latitude);
                    }
                }

                //所有海拔数据
                List<ElevationResponse> elevationResponseList = new ArrayList<>();
                for (List<ElevationResponse> responseList : allElevationResponseList) {
                    // Null segments are skipped, so the combined count can differ from the track
                    // point count.
                    if (responseList != null) {
                        elevationResponseList.addAll(responseList);
                    }
                }
                Log.e(TAG, "gpsLatLngList==" + gpsLatLngList.size());
                Log.e(TAG, "elevationResponseList==" + elevationResponseList.size());
                // Each disEleList row is {cumulative distance, elevation, latitude, longitude}.
                // Example: points 0, 120 and 250 apart along the track give first columns of 0,
                // 120 and 370.
                List<Double> elevationList = new ArrayList<>();//所有海拔 用于图表展示
                List<double[]> disEleList = new ArrayList<>();//所有海拔 用于坡度分析
                // Elevations are used only when there is exactly one per track point. If the
                // counts differ, both lists stay empty, and the analysis, ascent and chart come
                // out empty.
                if (elevationResponseList.size() > 0 && elevationResponseList.size() == gpsLatLngList.size()) {
                    double disTotal = 0;
                    for (int i = 0; i < elevationResponseList.size(); i++) {
                        if (i != 0) {
                            disTotal += MapUtils.getDistance(gpsLatLngList.get(i - 1).longitude, gpsLatLngList.get(i - 1).latitude, gpsLatLngList.get(i).longitude,
                                    gpsLatLngList.get(i).latitude);
                        }
                        double[] clistL = new double[]{disTotal, elevationResponseList.get(i).getElevation(), gpsLatLngList.get(i).latitude, gpsLatLngList.get(i).longitude};
                        disEleList.add(clistL);
                        elevationList.add(elevationResponseList.get(i).getElevation());
                    }
                }
                // The slope analysis splits the profile into graded sections. showLineChart and
                // addSlopeLine draw from altitudeChartData, and the analysis screen reads it.
                List<EleAnalysisResponseVo> eleAnalysis = SlopeUtil.getEleAnalysis(disEleList);
                altitudeChartData = SlopeUtil.extractDisEleList(disEleList, eleAnalysis);
                double rise = AppUtils.getSumRise(disEleList);
                Log.e(TAG, "rise==" + rise);
                // This local shadows the field, so the rounded value is stored through
                // RouteFragment.this below. It stays 0 when there is no climb. Example: a rise of
                // 50 over a sumDistance of 2000 gives 2.5.
                double avgUpSlope = 0;
                if (rise != 0) {
                    avgUpSlope = rise / sumDistance * 100;
                }
                Log.e(TAG, "avgUpSlope==" + avgUpSlope);
                // The slope is rounded to one decimal, half up. The ascent is rounded to a whole
                // number with HALF_DOWN, so 12.5 becomes 12. The descent is always stored as 0.0
                // here.
                RouteFragment.this.avgUpSlope = new BigDecimal(String.valueOf(avgUpSlope)).setScale(1, RoundingMode.HALF_UP).doubleValue();
                sumAscent = new BigDecimal(String.valueOf(rise)).setScale(0, RoundingMode.HALF_DOWN).intValue();
                sumDescent = new BigDecimal(String.valueOf(0)).setScale(1, RoundingMode.HALF_UP).doubleValue();


                // Minimum and maximum change only when elevations exist; otherwise they keep their
                // earlier values. Both are rounded to whole numbers, half up, so 123.5 becomes
                // 124.
                if (elevationList.size() > 0) {
                    minAltitude = Collections.min(elevationList);
                    maxAltitude = Collections.max(elevationList);
                    minAltitude = new BigDecimal(String.valueOf(minAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                    maxAltitude = new BigDecimal(String.valueOf(maxAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                }
            }
        });


    }


    private void showLineChart(DisEleListEleAnalysisVo disEleListEleAnalysisVo, Drawable drawable, int color, double max, double min) {
        Log.i("showLineChart", "max=" + max + "min=" + min);
        // Without chart data or profile rows, the method returns before clearing, so the chart
        // keeps whatever it last showed.
        if (disEleListEleAnalysisVo == null) return;

        List<double[]> disEle = disEleListEleAnalysisVo.disEle;
        if (disEle == null || disEle.size() == 0) {
            return;
        }

        lineChart.clear();

        YAxis yAxis = lineChart.getAxisLeft();

        yAxis.setLabelCount(3, false);
        yAxis.removeAllLimitLines();
        // Any old first data set is removed and the axis is rebuilt each time, because the same
        // chart object is reused for every update.
        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            lineChart.getData().removeDataSet(0);
        }
        yAxis.setSpaceBottom(0);

        yAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(Math.round(value));
            }
        });


        // The axis range comes from the caller, and the label count is forced to three evenly
        // spaced labels within it.
        yAxis.setAxisMinimum((float) min);
        yAxis.setAxisMaximum((float) max);
        yAxis.setLabelCount(3, true);

        List<Entry> entryList = new ArrayList<>();

        // X values are measured from the first row, so the chart always starts at 0. Y values go
        // through altitudeData to convert them to the user's unit. Each entry keeps its WGS-84
        // position, which the value-selected listener uses to place a map marker.
        double firstKMeter = disEle.get(0)[0];
        for (double[] ints : disEle) {
            Entry entry = new Entry((float) (ints[0] - firstKMeter),
                    UnitConversionUtil.altitudeData(ints[1]));
            entry.setData(new LatLng(ints[2], ints[3]));
            entryList.add(entry);
        }
        double startDisTance = disEle.get(0)[0];
        double endDisTance = disEle.get(disEle.size() - 1)[0];
        // Length of the x range, with the fraction cut off. Example: a last row at 5234.8 gives
        // 5234.
        int totalX = (int) (endDisTance - startDisTance);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(totalX);
        xAxis.setLabelCount(4, true);

        xAxis.setAvoidFirstLastClipping(true);

        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                // Only the last label, at or beyond totalX, shows the unit. Values up to 10 also
                // get a four-per-em space after the unit, and larger values do not.
                if (value >= totalX) {
                    String distanceStr = UnitConversionUtil.distanceSetting(value).getValue();
                    if (Double.parseDouble(distanceStr) > 10) {
                        return distanceStr + "(" + UnitConversionUtil.getUnit() + ")";
                    }
                    return distanceStr + "(" + UnitConversionUtil.getUnit() + ")\u2005";
                }

                return UnitConversionUtil.distanceSetting(value).getValue();

            }
        });

        LineDataSet set1;

        set1 = new LineDataSet(entryList, "");
        set1.setDrawIcons(true);
        set1.setLineWidth(1.0f);
        set1.setDrawCircleHole(false);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);
        set1.setColor(color);
        set1.setFormLineWidth(1f);
        set1.setFormSize(5f);
        set1.setIconsOffset(MPPointF.getInstance(5f, 5f));


        // The fill reaches down to the axis minimum, so the shaded area ends at the bottom of the
        // chart, not at zero.
        set1.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return lineChart.getAxisLeft().getAxisMinimum();
            }
        });
        set1.setDrawFilled(true);
        set1.setFillDrawable(drawable);

        set1.setDrawHorizontalHighlightIndicator(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        // Slope overlays are appended after the base line, so they are drawn over it.
        addSlopeLine(dataSets, disEle);
        // create a data object with the data sets
        LineData data = new LineData(dataSets);

        // set data
        lineChart.setData(data);
        // invalidate is needed for the new data to be drawn.
        lineChart.invalidate();
    }

    private void addSlopeLine(ArrayList<ILineDataSet> dataSets, List<double[]> disEle) {

        // Reads the analysis from the altitudeChartData field, so it must belong to the same data
        // that showLineChart is drawing.
        List<EleAnalysisResponseVo> eleAnalysis = altitudeChartData.getEleAnalysis();
        if (eleAnalysis == null) return;

        // Each analysis section becomes its own data set. It covers rows from getStartDisIndex to
        // getEndDisIndex, both included, with x measured from the first row as in the base line.
        // Example: start 3 and end 7 draw five points.
        for (int i = 0; i < eleAnalysis.size(); i++) {
            List<Entry> entryList = new ArrayList<>();
            double firstKMeter = disEle.get(0)[0];
            for (int index = 0; index < disEle.size(); index++) {
                if (index >= eleAnalysis.get(i).getStartDisIndex() &&
                        index <= eleAnalysis.get(i).getEndDisIndex()) {
                    if (index == eleAnalysis.get(i).getEndDisIndex()) {
                        entryList.add(new Entry((float) (disEle.get(index)[0] - firstKMeter),
                                UnitConversionUtil.altitudeData(disEle.get(index)[1])));
                    } else {
                        entryList.add(new Entry((float) (disEle.get(index)[0] - firstKMeter),
                                UnitConversionUtil.altitudeData(disEle.get(index)[1])));
                    }
                }
            }
            LineDataSet set1;
            set1 = new LineDataSet(entryList, "");
            set1.setDrawIcons(true);
            set1.setLineWidth(2.0f);
            set1.setDrawCircleHole(false);
            set1.setDrawValues(false);
            set1.setDrawCircles(false);
            // Levels 0 to 4 select the matching slope color, and any other level uses the main
            // color.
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
            // Highlighting is turned off on the overlays, so a tap selects the base line, whose
            // entries carry the positions used by the map marker.
            set1.setHighlightEnabled(false);
            dataSets.add(set1);
        }
    }


    private void initView(View view) {
        // Must run before onCreateView uses mapView and before onFragmentFirstVisible attaches
        // listeners to these views.
        mapView = view.findViewById(R.id.mapView);
        ivMapSelect = view.findViewById(R.id.iv_map_select);
        ivLocation = view.findViewById(R.id.iv_location);
        ivRouteList = view.findViewById(R.id.iv_route_list);
        ivAddRoute = view.findViewById(R.id.iv_add_route);
        llTop = view.findViewById(R.id.ll_top);
        ctvTitle = view.findViewById(R.id.ctv_title);
        llLeft = view.findViewById(R.id.ll_left);
        ivRideModeSwitch = view.findViewById(R.id.iv_ride_mode_switch);
        ivRouteBack = view.findViewById(R.id.iv_route_back);
        llBottom2 = view.findViewById(R.id.ll_bottom_2);
        llBottom3 = view.findViewById(R.id.ll_bottom_3);
        llSetStart = view.findViewById(R.id.ll_set_start);
        llSetEnd = view.findViewById(R.id.ll_set_end);
        tvAltitude = view.findViewById(R.id.tv_altitude);
        ivAltitude = view.findViewById(R.id.iv_altitude);
        tvAltitudeUnit = view.findViewById(R.id.tv_altitude_unit);
        rlAltitude = view.findViewById(R.id.rl_altitude);
        llBottom4 = view.findViewById(R.id.ll_bottom_4);
        llBottom5 = view.findViewById(R.id.ll_bottom_5);
        tvUnit = view.findViewById(R.id.tv_unit);
        tvDistance = view.findViewById(R.id.tv_distance);
        tvDistanceUnit = view.findViewById(R.id.tv_distance_unit);
        lineChart = view.findViewById(R.id.lineChart);
        tvAscent = view.findViewById(R.id.tv_ascent);
        tvAscentUnit = view.findViewById(R.id.tv_ascent_unit);
        tvDescent = view.findViewById(R.id.tv_descent);
        tvDescentUnit = view.findViewById(R.id.tv_descent_unit);
        ivAddPoi = view.findViewById(R.id.iv_add_poi);
        llBottom6 = view.findViewById(R.id.ll_bottom_6);
        ivSearch = view.findViewById(R.id.iv_search);
        viewTriangle = view.findViewById(R.id.view_triangle);
        rvPoint = view.findViewById(R.id.rv_point);
        viewCenter = view.findViewById(R.id.view_center);
        ivPoiSwitch = view.findViewById(R.id.iv_poi_switch);
        viewPointSwitch = view.findViewById(R.id.view_point_switch);
        ivLookOut = view.findViewById(R.id.iv_look_out);
        tvCreateTip = view.findViewById(R.id.tv_create_tip);

    }


    private void showSelectAddRouteDialog() {
        selectAddRouteDialog = new SelectAddRouteDialog(context);
        selectAddRouteDialog.setOnClickListener(new SelectAddRouteDialog.OnClickListener() {
            @Override
            public void onAddRouteClick() {
                // Starting a new route first checks for a bound or connected navigation device in
                // checkDev.
                checkDev();
            }

            @Override
            public void onImportClick() {
                jumpPage(AddRouteActivity.class);
            }

            @Override
            public void onImportThird() {
                jumpPage(ThirdRouteActivity.class);
            }

            @Override
            public void onAddPoiClick() {
            }
        });
        selectAddRouteDialog.show();
    }

    private void startPlan() {
        // Planning needs a location fix, both location permissions and the location service to be
        // on. If any is missing, the host's permission check runs and planning does not start.
        if (curLatLng == null) {
            homeActivity.checkLocPermissions(true);
            return;
        }
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(context, perms)) {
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
     * 显示地图风格对话框
     */
    private void showMapTypeDialog() {
        // The dialog is created once and reused. Item listeners are set again on each show, and a
        // choice updates the field, the saved preference and the map type right away.
        if (routeMapTypeSelectDialog == null) {
            routeMapTypeSelectDialog = new RouteMapTypeSelectDialog(context, 0);
        }
        routeMapTypeSelectDialog.setSelect(curMapStyle);
        routeMapTypeSelectDialog.getViewMapItem1().setOnClickListener(v -> {
            curMapStyle = 0;
            UserInfoHelper.getInstance().setRouteMapStyle(0);
            routeMapTypeSelectDialog.setSelect(0);
            routeMapTypeSelectDialog.dismiss();
            if (aMap != null) {
                aMap.setMapType(1);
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
            curMapStyle = 2;
            UserInfoHelper.getInstance().setRouteMapStyle(2);
            routeMapTypeSelectDialog.setSelect(2);
            routeMapTypeSelectDialog.dismiss();
            if (aMap != null) {
                aMap.setMapType(2);
            }
        });
        routeMapTypeSelectDialog.show();
    }

    private void showGiveUpDialog() {
        // Confirming discards the whole plan through reSetState.
        giveUpDialog = new TipDialog(context);
        giveUpDialog.getTvContent().setText(R.string.give_up_route_book);
        giveUpDialog.getTvConfirm().setText(R.string.confirm);
        giveUpDialog.getTvConfirm().setOnClickListener(v -> {
            giveUpDialog.dismiss();
            reSetState();
        });
        giveUpDialog.show();
    }

    private void showGuideView() {
        // The overlay waits for layout before highlighting ivAddRoute, so the view has a position.
        // Any click removes it.
        mHightLight = new HighLight(context)
                .autoRemove(false)
                .intercept(true)
                .setClickCallback(() -> mHightLight.remove())
                .setOnLayoutCallback(() -> {
                    mHightLight.addHighLight(ivAddRoute, R.layout.guide_route, new OnLeftTopPosCallback(), new OvalLightShape());
                    mHightLight.show();
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMapStyleEvent(ChangeMapStyleEvent changeMapStyleEvent) {
        // Uses the same style mapping as initMap, but here only the field changes; the stored
        // preference does not.
        if (changeMapStyleEvent != null) {
            int style = changeMapStyleEvent.getStyle();
            curMapStyle = style;
            if (style == 0) {
                aMap.setMapType(1);
            } else if (style == 1) {
                aMap.setMapType(3);
            } else {
                aMap.setMapType(2);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocSuccessEvent(GetLocSuccessEvent getLocSuccessEvent) {
        // Once the host reports a location, location tracking is turned on again with the same
        // settings and callback.
        activeLoc();
    }

    /**
     * 更新当前位置标记，首次定位时移动地图到当前位置
     */
    private void updateLoc(double lat, double lon) {
        // A fix of exactly 0,0 is ignored. The first real fix creates the marker, anchored below
        // its centre, and moves the camera; later fixes only move the marker.
        if (lat == 0 && lon == 0) return;

        curLatLng = new LatLng(lat, lon);

        if (locationMarker == null) {
            View locView = LayoutInflater.from(context).inflate(R.layout.a_map_mark, mapView, false);
            locationMarker = aMap.addMarker(new MarkerOptions().position(curLatLng)
                    .icon(BitmapDescriptorFactory.fromView(locView)).anchor(0.5f, 0.7f));
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, zoomLev));
            locationMarker.setZIndex(0);
            Log.e(TAG, "updateLoc moveCamera==" + lat);
        } else {
            locationMarker.setZIndex(0);
            locationMarker.setPosition(curLatLng);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeUnitEvent(ChangeUnitEvent changeUnitEvent) {
        // A unit change redraws only the live altitude. Route totals change on the next
        // updateChart.
        updateAltitude();
    }

    /**
     * 更新实时海拔 没有则不展示
     */
    private void updateAltitude() {
        // With no reading, the panel is hidden and the altitude icon stands in; tapping the icon
        // starts a permission check.
        if (altitudeReal == null) {
            rlAltitude.setVisibility(View.GONE);
            ivAltitude.setVisibility(View.VISIBLE);
        } else {
            rlAltitude.setVisibility(View.VISIBLE);
            ivAltitude.setVisibility(View.GONE);
            UnitBean altitudeSetting = UnitConversionUtil.altitudeSetting(altitudeReal);
            String altitude = altitudeSetting.getValue();
            tvAltitudeUnit.setText(altitudeSetting.getUnit());
            tvAltitude.setText(altitude);
        }
    }

    ///////////////////////////////////////////////////////////图表处理////////////////////////////////////////////////

    private void initLineChart() {
        // Dragging is on, and all scaling and double-tap zoom are off, so users can pan but not
        // zoom.
        lineChart.setVisibleXRangeMinimum(3);
        lineChart.setDrawGridBackground(false);
        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);
        Description description = lineChart.getDescription();
        description.setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDrawBorders(false);
        lineChart.setScaleYEnabled(false);
        lineChart.setExtraRightOffset(20);
        lineChart.setExtraBottomOffset(10);
        lineChart.setExtraTopOffset(0);
        lineChart.setExtraLeftOffset(10);
        lineChart.setMaxVisibleValueCount(2000);
        lineChart.setNoDataText("");

        // enable touch gestures
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(false);

        // Only the left axis is shown; the right axis was turned off above.
        YAxis yAxis = lineChart.getAxisLeft();//设置Y轴上面的数值的大小字体等样式

        yAxis.setTextColor(getResColor(R.color.color_76777D));//设置颜色
        yAxis.setTextSize(10f);//字体大小
        yAxis.setDrawAxisLine(false);
        yAxis.setXOffset(5f);
        yAxis.enableGridDashedLine(10f, 10f, 0f);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);//不显示网格线
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(getResColor(R.color.color_76777D));//设置颜色
        xAxis.setTextSize(10f);
        xAxis.setAvoidFirstLastClipping(true);

        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Entries keep their WGS-84 position, so it is converted back to GCJ-02 before a
                // map marker is placed. A single marker is created once and then moved, and its
                // snippet shows the entry's x distance in the user's unit.
                Object data = e.getData();
                if (data instanceof LatLng) {
                    LatLng latLng = (LatLng) data;
                    double[] gcj02 = GPSUtil.gps84_To_Gcj02(latLng.latitude, latLng.longitude);
                    if (showDistanceMark == null) {
                        View markPoint = LayoutInflater.from(context).inflate(R.layout.view_mark_show_distance, mapView, false);
                        showDistanceMark = aMap.addMarker(new MarkerOptions().position(new LatLng(gcj02[0], gcj02[1]))
                                .zIndex(101).icon(BitmapDescriptorFactory.fromView(markPoint)));
                    } else {
                        showDistanceMark.setPosition(new LatLng(gcj02[0], gcj02[1]));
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
                // The pending removal is cancelled before the new one is posted, so only the last
                // gesture's 200 ms timer removes the chart marker.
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

        LineChartMarkerView markerView = new LineChartMarkerView(context, R.layout.view_route_chart_mark);
        markerView.setChartView(lineChart); // For bounds control
        lineChart.setMarker(markerView); // Set the marker to the chart
    }

    /**
     * A plain Handler bound to the thread that builds the fragment. onDestroyView clears it so
     * runnable does not fire after the view is gone.
     */
    private Handler handler = new Handler();
    /**
     * Removes the chart-distance marker and clears the field, so the next chart selection creates
     * a new marker.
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


    private void showSelectRideModeDialog() {
        selectRideModeDialog = new SelectRideModeDialog(context, curRideMode);
        selectRideModeDialog.setOnClickListener(new SelectRideModeDialog.OnClickListener() {
            @Override
            public void onSelMode(int type) {
                // Only the button changes; segments already routed keep their mode, and the next
                // segment uses the new one.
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
     * 添加兴趣点
     */
    private void showAddMarkPoiDialog(LatLng latLng) {
        // The point is stored in WGS-84, rounded to 6 decimals, and named from the list label plus
        // markIndex + 1. Example: with markIndex 2 the suffix is 3.
        MarkPointInfo markPointInfo = new MarkPointInfo();
        double[] gps84 = GPSUtil.gcj02_To_Gps84(latLng.latitude, latLng.longitude);
        double lat = BigDecimal.valueOf(gps84[0]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double lon = BigDecimal.valueOf(gps84[1]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        markPointInfo.setLat(lat);
        markPointInfo.setLng(lon);
        markPointInfo.setName(getResString(R.string.poi_list) + (markIndex + 1));
        addMarkPoiDialog = new EditMarkPoiDialog(context, markPointInfo);
        addMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick()) return;
                Intent intent = new Intent(context, SelectPointTypeActivity.class);
                launcherAddMarkPointType.launch(intent);
            }

            @Override
            public void onSave(String name, String altitude, PointTypeEntity pointTypeEntity) {
                addMarkPoiDialog.dismiss();
                Glide.with((Context) context).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate()
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                View markPoint = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                                ImageView ivPoi = markPoint.findViewById(R.id.iv_poi);
                                ivPoi.setImageDrawable(resource);
                                Marker marker = aMap.addMarker(new MarkerOptions().position(latLng)
                                        .icon(BitmapDescriptorFactory.fromView(markPoint)));
                                markPointInfo.setId(markIndex);
                                marker.setObject("point_" + markIndex);
                                marker.setToTop();
                                markPointList.add(marker);
                                markPointInfo.setName(name);
                                markPointInfo.setAltitude(Integer.parseInt(altitude));
                                markPointInfo.setPointTypeEntity(pointTypeEntity);
                                markPointInfoList.add(markPointInfo);
                                markPointAdapter.notifyDataSetChanged();
                                markIndex++;
                                // History stores the new list position, which delHistoryMarkPoint
                                // later uses to find this entry.
                                addHistoryMarkPoint(markPointInfoList.size() - 1);
                            }
                        });
            }

            @Override
            public void onDel() {

            }
        });
        // Closing the dialog, whether saved or cancelled, removes the preview marker.
        addMarkPoiDialog.setOnDismissListener(dialog -> {
            if (selMarker != null) {
                selMarker.remove();
            }
        });
        addMarkPoiDialog.show();
        // The preview uses the first stored point type, and no preview is drawn when the type
        // table is empty.
        List<PointTypeEntity> allPointType = DbUtils.getAllPointType();
        if (allPointType != null && allPointType.size() > 0) {
            //兴趣点
            PointTypeEntity typeEntity = allPointType.get(0);
            addMarkPoiDialog.setTypeInfo(typeEntity);
            Glide.with(RouteFragment.this).load(typeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    View markPoint = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                    ImageView ivPoi = markPoint.findViewById(R.id.iv_poi);
                    ivPoi.setPadding(0, 0, 0, 0);
                    ivPoi.setImageDrawable(resource);
                    selMarker = aMap.addMarker(new MarkerOptions().position(latLng).zIndex(111)
                            .icon(BitmapDescriptorFactory.fromView(markPoint)));
                    selMarker.setToTop();
                }
            });
        }
        // Altitude and place name are fetched in the background and pushed into the dialog only if
        // it is still showing.
        getPoiAltitude(lat, lon);
        getRoadName(latLng.latitude, latLng.longitude);
    }

    /**
     * Activity result launchers are registered as field initializers, because registration has to
     * happen before the fragment is started.
     */
    private final ActivityResultLauncher<Intent> launcherPoiSearch = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Log.e("PoiSearchActivity", "getResultCode==" + result.getResultCode());
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    String content = result.getData().getStringExtra("content");
                    // A missing coordinate extra falls back to 0.
                    double lat = result.getData().getDoubleExtra("lat", 0);
                    double lng = result.getData().getDoubleExtra("lng", 0);
                    Log.e("PoiSearchActivity", "lat==" + lat);
                    Log.e("PoiSearchActivity", "lng==" + lng);

                    //保存到数据库
                    SearchCacheEntity searchCacheEntity = new SearchCacheEntity();
                            // Every accepted search result is cached with map type 0 and the user
                            // id, whether it ends up as a marked point or a waypoint.
                            searchCacheEntity.setMapType(0);
                            searchCacheEntity.setUserId(getUserId());
                            searchCacheEntity.setContent(content);
                            searchCacheEntity.setLat(lat);
                            searchCacheEntity.setLon(lng);
                    DbUtils.saveSearchCache(searchCacheEntity);


                    LatLng latLng = new LatLng(lat, lng);
                    if (isSelPoi) {//兴趣点
                        showAddMarkPoiDialog(latLng);
                        aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    } else {
                        // Same 100-waypoint limit and start-point replacement as clickMap.
                        if (markerList.size() >= 100) {
                            return;
                        }
                        if (llBottom3.getVisibility() == View.VISIBLE) {
                            if (markerList.size() > 0) {
                                markerList.get(0).remove();
                                markerList.clear();
                            }
                            addMark(latLng);
                        } else {
                            addMark(latLng);
                        }
                        // The camera moves only for the first waypoint. Later search results are
                        // centred by isSearch once their segment is drawn.
                        if (markerList.size() == 1) {
                            aMap.moveCamera(CameraUpdateFactory.newLatLng(markerList.get(0).getPosition()));
                        }
                    }
                    isSearch = true;
                }
            });

    /**
     * 选择图片对话框
     */
    public void showSelectDialog() {
        // Both choices open SysTakePhotoActivity: type 1 for the camera and type 2 for the album.
        // The path that comes back is added to the add-point dialog by launcherTakePic.
        selectImageDialog = new SelectImageDialogBase(context);
        selectImageDialog.setSelectImageDialogClickListener(new SelectImageDialogBase.SelectImageDialogClickListener() {
            @Override
            public void clickPictures() {
                if (isFastClick()) return;
                Intent intent = new Intent(context, SysTakePhotoActivity.class);
                intent.putExtra("TakePhoto_type", 1);
                launcherTakePic.launch(intent);
            }

            @Override
            public void clickAlbum() {
                if (isFastClick()) return;
                Intent intent = new Intent(context, SysTakePhotoActivity.class);
                intent.putExtra("TakePhoto_type", 2);//从相册选取
                launcherTakePic.launch(intent);
            }
        });
        selectImageDialog.show();
    }

    private final ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    String image = result.getData().getStringExtra("TakePhotosActivity_image");
                    if (image != null) {
                        addMarkPoiDialog.addPic(image);
                    }
                }
            });
    private final ActivityResultLauncher<Intent> launcherAddMarkPointType = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    // A missing point type extra falls back to 0, and nothing changes if no type
                    // has that number. Otherwise the dialog shows the new type and the preview
                    // marker gets its icon.
                    int pointNo = result.getData().getIntExtra("pointNo", 0);
                    PointTypeEntity pointTypeEntity = DbUtils.getPointTypeById(pointNo);
                    if (pointTypeEntity != null) {
                        if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                            addMarkPoiDialog.setTypeInfo(pointTypeEntity);
                        }
                        Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                View markPoint = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                                ImageView ivPoi = markPoint.findViewById(R.id.iv_poi);
                                ivPoi.setPadding(0, 0, 0, 0);
                                ivPoi.setImageDrawable(resource);
                                if (selMarker != null) {
                                    selMarker.setIcon(BitmapDescriptorFactory.fromView(markPoint));
                                }
                            }
                        });
                    }
                }
            });

    private final ActivityResultLauncher<Intent> launcherEditMarkPointType = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Same flow as the add-point type result, but for the edit dialog.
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
                                View markPoint = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                                ImageView ivPoi = markPoint.findViewById(R.id.iv_poi);
                                ivPoi.setPadding(0, 0, 0, 0);
                                ivPoi.setImageDrawable(resource);
                                if (selMarker != null) {
                                    selMarker.setIcon(BitmapDescriptorFactory.fromView(markPoint));
                                }
                            }
                        });
                    }
                }
            });

    private void showEditMarkPoiDialog(int pos) {
        // The edit dialog works on the MarkPointInfo object held in the list, at the given
        // position. A preview marker at z-index 111 is drawn over the existing marker once its
        // icon loads.
        Marker marker = markPointList.get(pos);
        PointTypeEntity pointTypeEntity = markPointInfoList.get(pos).getPointTypeEntity();
        Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                View markPoint = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                ImageView ivPoi = markPoint.findViewById(R.id.iv_poi);
                ivPoi.setPadding(0, 0, 0, 0);
                ivPoi.setImageDrawable(resource);
                selMarker = aMap.addMarker(new MarkerOptions().position(marker.getPosition()).zIndex(111)
                        .icon(BitmapDescriptorFactory.fromView(markPoint)));
                selMarker.setToTop();
            }
        });

        editMarkPoiDialog = new EditMarkPoiDialog(context, markPointInfoList.get(pos));
        editMarkPoiDialog.setEditInfo(markPointInfoList.get(pos));
        editMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick()) return;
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
                Glide.with((Context) context).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View markPoint = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = markPoint.findViewById(R.id.iv_poi);
                        ivPoi.setImageDrawable(resource);
                        markPointList.get(pos).setIcon(BitmapDescriptorFactory.fromView(markPoint));
                    }
                });
            }

            @Override
            public void onDel() {
                editMarkPoiDialog.dismiss();
                removeMarkPoint(pos);
            }
        });
        editMarkPoiDialog.setOnDismissListener(dialog -> {
            if (selMarker != null) {
                selMarker.remove();
            }
        });
        editMarkPoiDialog.show();
    }

    private void removeMarkPoint(int pos) {
        // Both lists are trimmed at the same position, so the adapter row and the marker stay
        // paired. The history entry recorded for this position is then removed.
        markPointInfoList.remove(pos);
        markPointList.get(pos).remove();
        markPointList.remove(pos);
        markPointAdapter.notifyDataSetChanged();
        delHistoryMarkPoint(pos);
    }

    private void reSetState() {
        // Returns the screen to idle. It removes every waypoint, polyline and marked-point marker
        // from the map, empties every list and the undo history, zeroes the totals, resets the
        // counters, mode and names, and slides the planning bars out. It also tells listeners that
        // route creation was cancelled.
        Log.e(TAG, "reSetState");
        curStep = 0;
        aMap.getUiSettings().setLogoBottomMargin(dipToPx(52f));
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
        // Ride mode is restored before the icon is chosen below.
        curRideMode = 2;
        ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride);
        EventBus.getDefault().post(new CancelCreateRouteEvent());
        allElevationResponseList.clear();
        allRoadList.clear();
        allGpsList.clear();
        // The left column slides back from its planning offset, the top bar slides up out of view,
        // and bottom bars 2 and 3 slide down by their own height.
        ObjectAnimator animator = ObjectAnimator.ofFloat(llLeft, "translationY", llLeft.getTranslationY(), 0);
        animator.start();
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(llTop, "translationY", 0, -llTop.getHeight());
        animator2.start();
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(llBottom2, "translationY", 0, llBottom2.getHeight());
        animator3.start();
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(llBottom3, "translationY", 0, llBottom3.getHeight());
        animator4.start();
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
        int bottomMargin = dipToPx(16.0f);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
        layoutParams.setMargins(0, bottomMargin, 0, 0);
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
        markIndex = 0;//序号
        startPointName = "";
        endPointName = "";

    }

    /**
     * 开始创建路线
     */
    private void setStartCreateView() {
        // Enters planning with no waypoints yet and posts StartCreateRouteEvent. The top bar
        // slides down, the left column moves down by 100, and llBottom2 slides up.
        curStep = 1;//设置中心点
        llTop.setVisibility(View.VISIBLE);
        ivAddRoute.setVisibility(View.INVISIBLE);
        ivRouteList.setVisibility(View.INVISIBLE);
        ivRideModeSwitch.setVisibility(View.INVISIBLE);
        viewTriangle.setVisibility(View.INVISIBLE);
        llBottom2.setVisibility(View.VISIBLE);
        isStartPlan = true;
        EventBus.getDefault().post(new StartCreateRouteEvent());
        ObjectAnimator animator = ObjectAnimator.ofFloat(llTop, "translationY", -llTop.getHeight(), 0);
        animator.start();
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(llLeft, "translationY", 0, 100);
        animator3.start();
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(llBottom2, "translationY", llBottom2.getHeight(), 0);
        animator2.start();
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
     * 计算起点 a 点
     */
    private void setCreateAPointView() {
        // Expects at least one waypoint, whose position becomes A. The first marker is replaced by
        // an "A" marker at the same place, and the start name and city are fetched for the save
        // dialog.
        curStep = 3;
        llBottom3.setVisibility(View.GONE);
        llBottom4.setVisibility(View.VISIBLE);
        ivRouteBack.setVisibility(View.VISIBLE);
        ctvTitle.setRightGone();

        LatLng oldLatLng = null;
        if (markerList.size() > 0) {
            oldLatLng = markerList.get(0).getPosition();
            markerList.get(0).remove();
        }
        markerList.clear();
        View markPoint;
        markPoint = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
        TextView tvNum = markPoint.findViewById(R.id.tv_name);
        tvNum.setText("A");
        Marker marker = aMap.addMarker(new MarkerOptions().position(oldLatLng)
                .icon(BitmapDescriptorFactory.fromView(markPoint)));
        markerList.add(marker);

        getStartAndEndName(oldLatLng.latitude, oldLatLng.longitude, true);
        marker.setToTop();
        getCurCity();
    }

    private void setCreateBPointView() {
        // Makes the current location the start point A and moves the existing first point to B. It
        // does nothing without a location fix, and shows a toast if the current location equals
        // the last waypoint. The old first position goes through addMark, which routes from A to
        // it.
        if (curLatLng != null) {
            if (markerList.size() > 0) {
                LatLng latLng = markerList.get(markerList.size() - 1).getPosition();
                if (curLatLng.longitude == latLng.longitude && curLatLng.latitude == latLng.latitude) {
                    showToast(getResString(R.string.repeat_point));
                    return;
                }
            }
            curStep = 4;
            LatLng oldLatLng = null;
            if (markerList.size() > 0) {
                oldLatLng = markerList.get(0).getPosition();
                markerList.get(0).remove();
            }
            markerList.clear();

            View markPoint;
            markPoint = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvNum = markPoint.findViewById(R.id.tv_name);
            tvNum.setText("A");
            Marker marker = aMap.addMarker(new MarkerOptions().position(curLatLng)
                    .icon(BitmapDescriptorFactory.fromView(markPoint)));
            markerList.add(marker);

            getStartAndEndName(curLatLng.latitude, curLatLng.longitude, true);
            marker.setToTop();

            addMark(oldLatLng);
            getCurCity();
        }
    }

    /**
     * Same as above, but B is given by the caller. A is still the current location, and any
     * existing first marker is dropped.
     */
    private void setCreateBPointView(LatLng endLatLng) {
        if (curLatLng != null) {
            curStep = 4;
            if (markerList.size() > 0) {
                markerList.get(0).remove();
            }
            markerList.clear();
            View markPoint;
            markPoint = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvNum = markPoint.findViewById(R.id.tv_name);
            tvNum.setText("A");
            Marker marker = aMap.addMarker(new MarkerOptions().position(curLatLng)
                    .icon(BitmapDescriptorFactory.fromView(markPoint)));
            markerList.add(marker);

            getStartAndEndName(curLatLng.latitude, curLatLng.longitude, true);
            marker.setToTop();

            addMark(endLatLng);
            getCurCity();
        }
    }

    private void addMark(LatLng latLng) {
        // A null point is ignored. Each call adds one waypoint, pushes one waypoint history entry,
        // and starts routing once there are at least two waypoints.
        if (latLng != null) {
            View markPoint;
            Marker marker = null;
            // With waypoints on screen, the logo margin is set to 0; reSetState sets it back to 52
            // dp.
            aMap.getUiSettings().setLogoBottomMargin(0);
            if (markerList.size() == 0) {
                //起点
                curStep = 2;
                // The first waypoint gets the start icon, step 2 and the single-point bar
                // llBottom3, and posts SetFirstPointEvent.
                markPoint = LayoutInflater.from(context).inflate(R.layout.view_first_point, mapView, false);
                marker = aMap.addMarker(new MarkerOptions().position(latLng)
                        .icon(BitmapDescriptorFactory.fromView(markPoint)));
                ivRideModeSwitch.setVisibility(View.VISIBLE);
                viewTriangle.setVisibility(View.VISIBLE);
                ivRouteBack.setVisibility(View.VISIBLE);
                ivAddPoi.setVisibility(View.VISIBLE);
                ctvTitle.setRightGone();
                llBottom4.setVisibility(View.GONE);
                llBottom2.setVisibility(View.GONE);
                llBottom5.setVisibility(View.INVISIBLE);
                llBottom3.setVisibility(View.VISIBLE);
                ObjectAnimator animator3 = ObjectAnimator.ofFloat(llBottom3, "translationY", llBottom3.getTranslationY(), 0);
                animator3.start();
                EventBus.getDefault().post(new SetFirstPointEvent());
            } else {
                //终点
                markPoint = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
                // Every later waypoint takes the B label and triggers an end-name lookup for the
                // default route name.
                TextView tvNum = markPoint.findViewById(R.id.tv_name);
                tvNum.setText("B");
                marker = aMap.addMarker(new MarkerOptions().position(latLng)
                        .icon(BitmapDescriptorFactory.fromView(markPoint)));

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

            // The previous end marker loses its B label and is numbered by its position. Example:
            // when a third marker arrives, the second is labelled "1"; with a fourth, the third
            // becomes "2". The first marker keeps its start icon.
            if (markerList.size() > 2) {
                markPoint = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
                TextView tvNum = markPoint.findViewById(R.id.tv_name);
                tvNum.setText(String.valueOf(markerList.size() - 2));
                markerList.get(markerList.size() - 2).setIcon(BitmapDescriptorFactory.fromView(markPoint));
            }
            // The new segment runs from the second-to-last waypoint to the last one.
            if (markerList.size() >= 2) {
                mStartPoint = AMapUtil.convertToLatLonPoint(markerList.get(markerList.size() - 2).getPosition());
                mEndPoint = AMapUtil.convertToLatLonPoint(markerList.get(markerList.size() - 1).getPosition());
                searchRouteResult();
            }
        }
    }

    private void revokePoint() {
        // Removes the last waypoint. The screen it returns to depends on the count before removal:
        // one leaves planning at step 1 with the start bar, two returns to step 3 with the A-point
        // bar, and more keeps the list panel. With no waypoints, the give-up dialog opens.
        Log.e(TAG, "markerList.size() before==" + markerList.size());
        if (markerList.size() > 0) {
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
                    ObjectAnimator animator = ObjectAnimator.ofFloat(llBottom2, "translationY", llBottom2.getHeight(), 0);
                    animator.start();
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
            // The removal happens after the layout switch. If two or more waypoints remain, the
            // new last one takes the B label and its end name is fetched again.
            if (markerList.size() > 0) {
                markerList.get(markerList.size() - 1).remove();
                markerList.remove(markerList.size() - 1);
            }
            if (markerList.size() >= 2) {
                View markPoint;
                markPoint = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
                TextView tvNum = markPoint.findViewById(R.id.tv_name);
                tvNum.setText("B");
                getStartAndEndName(markerList.get(markerList.size() - 1).getPosition().latitude, markerList.get(markerList.size() - 1).getPosition().longitude, false);

                markerList.get(markerList.size() - 1).setIcon(BitmapDescriptorFactory.fromView(markPoint));
            }
        } else {
            showGiveUpDialog();
        }
    }

    private void addHistoryWpt() {
        // opType 0 marks a waypoint. revokeRoute then undoes it with revokePoint and trims the
        // segment lists.
        HistoryOpInfo historyOpInfo = new HistoryOpInfo();
        historyOpInfo.setOpType(0);
        historyOpInfoList.add(historyOpInfo);
    }

    private void addHistoryMarkPoint(int pos) {
        HistoryOpInfo historyOpInfo = new HistoryOpInfo();
        historyOpInfo.setOpType(1);
        historyOpInfo.setMarkPos(pos);
        historyOpInfoList.add(historyOpInfo);
    }

    private void delHistoryMarkPoint(int pos) {
        // Removes only the first entry that matches the position, and later entries keep the
        // positions they were recorded with.
        for (int i = 0; i < historyOpInfoList.size(); i++) {
            if (historyOpInfoList.get(i).getOpType() == 1 && historyOpInfoList.get(i).getMarkPos() == pos) {
                historyOpInfoList.remove(i);
                break;
            }
        }
    }

    /**
     * 显示保存路线对话框
     */
    private void showSaveRouteDialog() {
        // The default name is "<start>-<end>" when both geocoded names are known. Example: start
        // "North Gate" and end "Lake Park" give "North Gate-Lake Park". Otherwise the name field
        // starts empty.
        saveRouteDialog = new SaveRouteDialog(context);
        saveRouteDialog.setRouteType(curRideMode);
        if (!TextUtils.isEmpty(startPointName) && !TextUtils.isEmpty(endPointName)) {
            saveRouteDialog.setRouteName(startPointName + "-" + endPointName);
        } else {
            Log.e(TAG, "startPointName==" + startPointName);
            Log.e(TAG, "endPointName==" + endPointName);
            saveRouteDialog.setRouteNameEmpty();
        }
        // Any dismissal, including a successful save, posts CancelCreateRouteEvent.
        saveRouteDialog.setOnDismissListener(dialog -> {
            EventBus.getDefault().post(new CancelCreateRouteEvent());
        });
        saveRouteDialog.setRouteState(0);
        saveRouteDialog.setRidingType(0);
        saveRouteDialog.setBikeRecommend(0);
        saveRouteDialog.setAddress(curCity);
        saveRouteDialog.setOnClickCallback(new SaveRouteDialog.OnClickCallback() {
            @Override
            public void onSave(String routeName, int routeState) {
                // The name and state passed in are not used here. addRoute reads them from the
                // dialog's getters instead.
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
     * 显示模式选择对话框
     */
    private void changeModeDialog() {
        // Position 0 maps to mode 2 and position 1 to mode 1. Confirming updates the buttons and
        // the save dialog's type. Segments already routed are not recalculated.
        List<String> list = new ArrayList<>();
        list.add(getResString(R.string.ride_route));
        list.add(getResString(R.string.drive_route));
        int position;
        if (curRideMode == 2) {
            position = 0;
        } else {
            position = 1;
        }
        selModeDialog = new SingleDialog(context, list, "", position);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String content, int position) {
                if (position == 0) {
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

    private void saveRoute() {
        // The track file is written first in the background. The credential request starts only in
        // the UI step that follows, so uploadALiOSS always finds xmlFile set.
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

    private File createXML() {
        // The track is already WGS-84, while waypoint markers are GCJ-02 and are converted here.
        // Track points, elevations and road names are joined segment by segment, so their indices
        // line up when every segment has entries of the same length.
        List<LatLng> gpsLatLngList = new ArrayList<>();
        for (List<LatLng> latLngs : allGpsList) {
            gpsLatLngList.addAll(latLngs);
        }

        List<ElevationResponse> elevationResponseList = new ArrayList<>();
        for (List<ElevationResponse> responseList : allElevationResponseList) {
            if (responseList != null) {
                elevationResponseList.addAll(responseList);
            }
        }

        List<String> roadList = new ArrayList<>();
        for (List<String> roads : allRoadList) {
            if (roads != null) {
                roadList.addAll(roads);
            }
        }

        List<LatLngBean> markLatLngList = new ArrayList<>();
        for (Marker marker : markerList) {
            double[] gps84 = GPSUtil.gcj02_To_Gps84(marker.getPosition().latitude, marker.getPosition().longitude);

            markLatLngList.add(new LatLngBean(gps84[0], gps84[1]));
        }

        List<LatLngBean> latLngBeanList = new ArrayList<>();
        for (LatLng latLng : gpsLatLngList) {
            latLngBeanList.add(new LatLngBean(latLng.latitude, latLng.longitude));
        }

        File result = XmlUtils.createXml(markLatLngList, latLngBeanList, elevationResponseList, roadList);
        return result;

    }

    /**
     * Expects {"credentials": {securityToken, accessKeySecret, accessKeyId}}. A parse error ends
     * the loading state and shows the save failure toast.
     */
    private void getAliToken() {
        RetrofitUtils.getApiUrl().getAliyunTst().compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String t) {
                        try {
                            JSONObject rootObj = new JSONObject(t);
                            JSONObject credentialsObj = rootObj.getJSONObject("credentials");
                            String securityToken = credentialsObj.getString("securityToken");
                            String accessKeySecret = credentialsObj.getString("accessKeySecret");
                            String accessKeyId = credentialsObj.getString("accessKeyId");
                            // The three credential values go straight to the upload; any missing
                            // key falls into the catch below.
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
     * 上传 gpx 到阿里OSS
     */
    private void uploadALiOSS(String AccessKeyId, String SecretKeyId, String token) {
        // The upload runs in the background. The object path is
        // route/<user>/<day>/<user><millis>.gpx, for example route/42/<day>/42<millis>.gpx. A
        // successful put stores a presigned public URL and passes it on; any exception passes an
        // empty string, which the UI step reports as a failed save.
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
                OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, SecretKeyId, token);
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000);
                conf.setSocketTimeout(15 * 1000);
                conf.setMaxConcurrentRequest(5);
                conf.setMaxErrorRetry(2);
                OSS oss = new OSSClient(context.getApplicationContext(), Constant.endpoint, credentialProvider);
                String path = "route/" + getUserId() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd")
                        + "/" + getUserId() + System.currentTimeMillis() + ".gpx";
                PutObjectRequest put_obj_req = new PutObjectRequest(Constant.bucketName, path, xmlFile.getPath());
                try {
                    oss.putObject(put_obj_req);
                    aliossUrl = oss.presignPublicObjectURL(Constant.bucketName, path);
                    Log.e("PutObject", "aliossUrl==" + aliossUrl);
                    setT(aliossUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    setT("");
                }
            }
        });
    }

    private void addRoute() {
        List<LatLng> gpsLatLngList = new ArrayList<>();
        for (List<LatLng> latLngs : allGpsList) {
            gpsLatLngList.addAll(latLngs);
        }

        // The full WGS-84 track is thinned by samplingLatLng and sent as "lat,lng" pairs separated
        // by '|'.
        List<LatLng> latLngList = AMapUtil.samplingLatLng(gpsLatLngList);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < latLngList.size(); i++) {
            double lat = latLngList.get(i).latitude;
            double lng = latLngList.get(i).longitude;
            sb.append(lat + "," + lng + "|");
        }
        String latlngStr = sb.substring(0, sb.length() - 1);

        String startLatLng = null;
        // The start point is the first waypoint, in the map's GCJ-02 coordinates.
        if (markerList.size() > 0) {
            startLatLng = markerList.get(0).getPosition().latitude + "," + markerList.get(0).getPosition().longitude;
        }

        Log.e(TAG, "addRoute===============");

        List<MarkPoint> markPointList = new ArrayList<>();
        for (int i = 0; i < markPointInfoList.size(); i++) {
            MarkPoint markPoint = new MarkPoint();
            markPoint.setPointsName(markPointInfoList.get(i).getName());
            // The id sent is the point type's id, not the local marked-point id.
            markPoint.setId(markPointInfoList.get(i).getPointTypeEntity().getId());//关联兴趣点类型表的id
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
        // Distance is sent with its fraction cut off, and the slope goes through
        // BigDecimalUtils.mul with 100.0 and scale 1. The dialog's zero-based riding-type and
        // bike-recommend choices are sent plus one.
        addRouteRequest.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100.0, 1));
        addRouteRequest.setDesc(routeDesc);
        addRouteRequest.setDescent(sumDescent);
        addRouteRequest.setDistance((int) sumDistance);
        addRouteRequest.setHeat(1);
        addRouteRequest.setLatLonList(latlngStr);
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


        addRouteRequest.setStartLatLon(startLatLng);
        // Expects at least one waypoint.
        addRouteRequest.setStartLat(String.valueOf(markerList.get(0).getPosition().latitude));
        addRouteRequest.setStartLon(String.valueOf(markerList.get(0).getPosition().longitude));

        addRouteRequest.setTimeZone(DateUtils.getTimeZone());
        addRouteRequest.setMarkPointsList(markPointList);
        addRouteRequest.setMapType("1");
        RetrofitUtils.getApiUrl().addRoute402(addRouteRequest).compose(observableToMain())
                .subscribe(new MyObserver<RouteInfo>() {
                    @Override
                    public void onSuccess(RouteInfo routeInfo) {
                        // A null route closes the dialogs but keeps the plan. A route object
                        // resets the screen, moves the uploaded track file into the user's gpx
                        // folder as <routeNo>.gpx, and opens the route detail.
                        hideLoadingDialog();
                        closeDialogSafety(saveRouteDialog);
                        if (routeInfo != null) {
                            reSetState();
                            File file = new File(FileUtil.getExternalFilesDir() + File.separator + getUserId() + File.separator + "gpx");
                            String fileName = routeInfo.getRouteNo() + ".gpx";
                            File newFile = new File(file, fileName);
                            FileUtil.createFolder(newFile);
                            xmlFile.renameTo(newFile);
                            Intent intent = new Intent(context, RouteDetailActivity.class);
                            intent.putExtra("routeId", routeInfo.getId());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        // Two toasts follow each other: the server message, then the generic
                        // failure text.
                        showToast(getResString(msgId));
                        hideLoadingDialog();
                        showToast(getResString(R.string.save_failed));
                    }
                });
    }

    private void showSetPointDialog(LatLng latLng) {
        // The dialog shows WGS-84 coordinates rounded to 6 decimals. Dismissing it removes the
        // temporary marker.
        double[] gps84 = GPSUtil.gcj02_To_Gps84(latLng.latitude, latLng.longitude);
        double lat = BigDecimal.valueOf(gps84[0]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double lon = BigDecimal.valueOf(gps84[1]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        setPointDialog = new SetPointDialog(context);
        setPointDialog.setLatlngInfo(lat, lon);
        setPointDialog.setOnDismissListener(dialog -> {
            if (setPointMark != null) {
                setPointMark.remove();
            }
        });
        setPointDialog.setCallBack(new SetPointDialog.CallBack() {
            @Override
            public void onSetA() {
                //设置开始点
                if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    // Setting A or B needs a bound navigation or e-bike device, or a connected
                    // navigation device; otherwise the not-connected dialog opens.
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
                //设置终点
                if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    // B also needs a location fix, because the route starts at the current
                    // location, and it is rejected when the tapped point equals the current
                    // location.
                    if (curLatLng == null) {
                        homeActivity.checkLocPermissions(true);
                    } else if (latLng.longitude == curLatLng.longitude && latLng.latitude == curLatLng.latitude) {
                        showToast(getResString(R.string.repeat_point));
                    } else {
                        showSelModeDialog(latLng);
                    }
                } else {
                    if (DeviceController.getInstance().hasNaviDevice()) {
                        if (curLatLng == null) {
                            homeActivity.checkLocPermissions(true);
                        } else if (latLng.longitude == curLatLng.longitude && latLng.latitude == curLatLng.latitude) {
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

    private void setA() {
        // The temporary marker becomes the first waypoint before planning mode starts.
        // setCreateAPointView then replaces it with an "A" marker at the same place.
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
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(llTop, "translationY", -llTop.getHeight(), 0);
        animator2.start();
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(llLeft, "translationY", 0, 100);
        animator4.start();
        setCreateAPointView();
    }

    /**
     * 选择导航模式并设置终点
     */
    private void showSelModeDialog(LatLng latLng) {
        // After the user picks ride or drive, planning starts with the current location as A and
        // the tapped point as B.
        List<String> list = new ArrayList<>();
        list.add(getResString(R.string.ride_route));
        list.add(getResString(R.string.drive_route));
        int position;
        if (curRideMode == 2) {
            position = 0;
        } else {
            position = 1;
        }
        selModeDialog = new SingleDialog(context, list, "", position);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String content, int position) {
                if (position == 0) {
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
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(llTop, "translationY", -llTop.getHeight(), 0);
                animator2.start();
                ObjectAnimator animator4 = ObjectAnimator.ofFloat(llLeft, "translationY", 0, 100);
                animator4.start();
                setCreateBPointView(latLng);
            }
        });
        selModeDialog.show();
    }

    private void getPoiAltitude(double lat, double lon) {
        // A single point, so the appended separator is removed again, leaving "lat,lon".
        StringBuilder sb = new StringBuilder();
        sb.append(lat + "," + lon + "|");
        String latLon = sb.substring(0, sb.length() - 1);
        LocationsRequest request = new LocationsRequest();
        request.setLocations(latLon);
        RetrofitUtils.getApiUrl().getElevation(request).compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            List<ElevationResponse> list = GsonUtils.json2Bean(json, new TypeToken<List<ElevationResponse>>() {
                            }.getType());
                            // Only the first elevation is used. It goes into whichever point
                            // dialog is still showing, and failures leave the dialog unchanged.
                            if (list != null && list.size() > 0) {
                                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                                    addMarkPoiDialog.setAltitudeInfo(list.get(0).getElevation());
                                }
                                if (setPointDialog != null && setPointDialog.isShowing()) {
                                    setPointDialog.setAltitudeInfo(list.get(0).getElevation());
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

    private void getRoadName(double lat, double lon) {
        // This lookup takes longitude first.
        String localtions = lon + "," + lat;
        RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, localtions, "all").compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {

                            JSONObject json = new JSONObject(responseBody.string());
                            JSONObject regeocode = json.getJSONObject("regeocode");
                            JSONObject addressComponent = regeocode.getJSONObject("addressComponent");
                            String city = addressComponent.getString("city");
                            String district = addressComponent.getString("district");
                            JSONArray roads = regeocode.getJSONArray("roads");
                            String name = "";
                            if (roads.length() > 0) {
                                JSONObject roadJsonObject = roads.getJSONObject(0);
                                name = roadJsonObject.getString("name");
                            }
                            // The dialog gets the name of the first nearby place, not the road
                            // name. Any missing key ends the parse without updating anything.
                            JSONArray pois = regeocode.getJSONArray("pois");
                            if (pois.length() > 0) {
                                JSONObject jsonObject = pois.getJSONObject(0);
                                String poiName = jsonObject.getString("name");
                                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                                    addMarkPoiDialog.setRoadInfo(poiName);
                                }
                                if (setPointDialog != null && setPointDialog.isShowing()) {
                                    setPointDialog.setRoadInfo(poiName);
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

    private void getStartAndEndName(double lat, double lon, boolean isStart) {
        // The old name is cleared first, so a failed lookup leaves it empty, and
        // showSaveRouteDialog then leaves the route name blank.
        if (isStart) {
            startPointName = "";
        } else {
            endPointName = "";
        }
        String localtions = lon + "," + lat;
        RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, localtions, "all").compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {

                            JSONObject json = new JSONObject(responseBody.string());
                            JSONObject regeocode = json.getJSONObject("regeocode");
                            JSONArray pois = regeocode.getJSONArray("pois");
                            if (pois.length() > 0) {
                                JSONObject jsonObject = pois.getJSONObject(0);
                                String poiName = jsonObject.getString("name");
                                if (isStart) {
                                    startPointName = poiName;
                                } else {
                                    endPointName = poiName;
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
     * Map markers for the marked points, index-aligned with markPointInfoList and created in
     * onFragmentFirstVisible.
     */
    private List<Marker> markPointList;

    /**
     * Only the calculate-route callbacks do anything; the others are required by the interface.
     */
    private final AMapNaviListener aMapNaviListener = new AMapNaviListener() {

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

        @Override
        public void onCalculateRouteSuccess(int[] routeIds) {
            Log.e(TAG, "onCalculateRouteSuccess");
            // No path is handled the same way as a failed calculation.
            AMapNaviPath path = mAMapNavi.getNaviPath();
            if (path == null) {
                revokePoint();
                showToast(getResString(R.string.route_search_error));
                hideLoadingDialog();
                return;
            }
            List<LatLng> latLngsT = new ArrayList<>();
            List<String> roadList = new ArrayList<>();
            List<AMapNaviStep> steps = path.getSteps();
            if (steps != null) {
                // Flattens every link's coordinates into one point list. Each coordinate gets its
                // link's road name, so names and points have the same length.
                for (AMapNaviStep step : steps) {
                    List<AMapNaviLink> links = step.getLinks();
                    for (int i = 0; i < links.size(); i++) {
                        AMapNaviLink link = links.get(i);
                        String name = link.getRoadName();
                        Log.e(TAG, "getRoadName==" + name);
                        // A null road name, or the SDK's unnamed-road label, is stored as an empty
                        // string.
                        if (name == null || "无名道路".equals(name)) {
                            name = "";
                        }
                        List<NaviLatLng> coords = link.getCoords();
                        for (int j = 0; j < coords.size(); j++) {
                            roadList.add(name);
                            NaviLatLng naviLatLng = coords.get(j);
                            latLngsT.add(new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude()));
                        }
                    }
                }
            }

            // An empty path removes the new waypoint without a toast.
            if (latLngsT.size() == 0) {
                hideLoadingDialog();
                revokePoint();
            } else {
                doTask(new Task<Void>() {
                    @Override
                    public void doOnIOThread() {
                        // Simplification, coordinate conversion and the elevation request are
                        // started from the background step.
                        getAltitudeData(latLngsT, roadList);
                    }

                    @Override
                    public void doOnUIThread(Void unused) {

                    }
                });

            }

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

    private void checkDev() {
        // A bound navigation or e-bike device is enough. Otherwise a navigation device must be
        // connected right now, or the not-connected dialog opens.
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

    private void showNotConnectDialog() {

        deviceNotConnectDialog = new DeviceNotConnectDialog(context);
        // The support link opens the host's in-app page with arguments 8 and 0.
        deviceNotConnectDialog.getTvSupportDevice().setOnClickListener(v -> {
            if (isFastClick()) return;
            homeActivity.showH5(8, 0);
        });
        deviceNotConnectDialog.show();
    }

    private void show2YDialog() {
        // A confirm-only prompt; closing it opens the add-route choices.
        permissionDialog = new AskDialog(context, getResString(R.string.prompt), getResString(R.string.route_per_2)
        );
        permissionDialog.setOnlyConfirm();
        permissionDialog.setOnDismissListener(dialog -> {
            showSelectAddRouteDialog();
        });
        permissionDialog.show();
    }

    private void getCurCity() {
        // Expects at least one waypoint. The city is geocoded from the first marker and pushed
        // into the save dialog if one exists.
        String localtions = markerList.get(0).getPosition().longitude + "," + markerList.get(0).getPosition().latitude;
        RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, localtions, "all").compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONObject json = new JSONObject(responseBody.string());
                            JSONObject regeocode = json.getJSONObject("regeocode");
                            JSONObject addressComponent = regeocode.getJSONObject("addressComponent");
                            curCity = addressComponent.getString("city");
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here matches the registration in onFragmentFirstVisible.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mHightLight != null) {
            mHightLight.remove();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        // The navigation engine is shared, so the listener is detached to stop callbacks from
        // reaching a destroyed view.
        if (mAMapNavi != null) {
            mAMapNavi.removeAMapNaviListener(aMapNaviListener);
        }
        handler.removeCallbacksAndMessages(null);
        // Child dialogs opened from the save and marked-point dialogs are closed before their
        // parent dialogs.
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
        closeDialogSafety(permissionDialog);
    }
}
