/*
 * Shows one route's detail screen: it fetches the route's metadata from the server by id,
 * downloads its GPX file, parses it on a background thread, and then draws the track, waypoints,
 * user mark points and an elevation chart with colored slope segments. Control runs onCreate →
 * getRouteById → updateData → downLoadGpx → pairXml (IO thread) → upDateMap (UI thread), and
 * isLoadOk turns true only at the end of that chain. The coordinate and elevation lists that
 * pairXml fills are reused later for sharing, reversing, the back-to-start route and the detail
 * screens, which receive them through routeViewModel. Touching the chart moves a distance marker
 * along the map track. EventBus subscriptions, registered in onCreate and removed in onDestroy,
 * keep mark points in sync with edits made on other screens.
 */
package com.belrerio.mema;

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
import android.widget.FrameLayout;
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

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.github.mikephil.charting.components.Legend;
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
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.PointTypeEntity;
import com.belrerio.mema.db.entity.RouteInfoEntity;
import com.belrerio.mema.dialog.RouteDetailDialog;
import com.belrerio.mema.dialog.RouteMapTypeSelectDialog;
import com.belrerio.mema.dialog.SaveRouteDialog;
import com.belrerio.mema.dialog.ShareFileDialog;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.dialog.TipDialog;
import com.belrerio.mema.eventbus.CancelCollectRouteEvent;
import com.belrerio.mema.eventbus.ChangeMapStyleEvent;
import com.belrerio.mema.eventbus.ChangeMarkPointEvent;
import com.belrerio.mema.eventbus.CollectRouteEvent;
import com.belrerio.mema.eventbus.DelMarkPointEvent;
import com.belrerio.mema.eventbus.DelRouteEvent;
import com.belrerio.mema.eventbus.GetLocSuccessEvent;
import com.belrerio.mema.eventbus.ModifyRouteEvent;
import com.belrerio.mema.eventbus.ModifyRouteNameEvent;
import com.belrerio.mema.eventbus.SendRouteToDevEvent;
import com.belrerio.mema.gaode.GaodeNaviHelper;
import com.belrerio.mema.gaode.MapInfoWinAdapter;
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
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.MapUtils;
import com.belrerio.mema.utils.SlopeUtil;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.utils.WorkUtils;
import com.belrerio.mema.utils.XmlUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that every clickable view in the layout goes through the
 * single onClick dispatcher, which branches on the view id.
 */
public class RouteAmapDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RouteDetail";
    /**
     * Span of the chart's x axis: the last cumulative distance minus the first, truncated to an
     * int. The x-axis formatter compares tick values against it so that only the final tick gets a
     * unit suffix.
     */
    private int totalX;

    private ImageView ivRouteType;
    private TextView tvName;
    private TextView tvDistance;
    private TextView tvRouteNo;
    private TextView tvDateTime;
    private MapView mapView;
    private TextView tv3d;
    private ImageView ivMapSelect;
    private LinearLayout llBack;
    private LinearLayout llMore;
    private CircleImageView ivAvatar;
    private ImageView ivBack;
    private ImageView ivMore;
    private LinearLayout llLeft;
    private LinearLayout viewShare;
    private LinearLayout viewSendDev;
    private ImageView ivCollect;
    private LinearLayout llBottom5;
    private RelativeLayout viewPointSwitch;
    private ImageView ivPoiSwitch;
    private TextView tvUnit;
    private ImageView ivLookOut;
    private MyLineChart lineChart;
    private TextView tvDistanceUnit;
    private MediumBoldTextView tvAscent;
    private TextView tvAscentUnit;
    private MediumBoldTextView tvDescent;
    private TextView tvDescentUnit;
    private RecyclerView rvPoint;
    private ImageView ivDetail;
    private LinearLayout viewCer;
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
    private TextView tvMarkCount;
    /**
     * Map controller taken from mapView in onCreate. Every marker, polyline, camera move and
     * listener on this screen goes through it.
     */
    private AMap aMap;
    private Marker locationMarker;
    private MarkPointAdapter markPointAdapter;
    /**
     * Mark point data shown in the list. Entries are added in upDateMap in the same order as the
     * markers in markPointList, so an index into one list addresses the same point in the other.
     */
    private List<MarkPointInfo> markPointInfoList;
    /**
     * Map markers for the mark points, kept in step by index with markPointInfoList.
     * loadMarkPointIcon, showEditPoiDialog and the deletion paths all look up a marker by that
     * shared position.
     */
    private List<Marker> markPointList;
    private ImageView ivLocation;
    private LinearLayout ctvTitle;
    private int routeId;
    private long userId;
    private GaodeNaviHelper gaodeNaviHelper;
    /**
     * Raw track points parsed from the GPX, in the GPX's own coordinates. They are kept so the
     * shared and reversed GPX files can be rebuilt without converting back from map coordinates.
     */
    private List<LatLngBean> trkLatLngBeanList;
    /**
     * Raw waypoints parsed from the GPX. They are reused by createReverse and when the share file
     * is built.
     */
    private List<LatLngBean> wpLatLngBeanList;
    private WptAdapter wptAdapter;
    private List<WptInfo> wptInfoList;
    /**
     * True while the bottom panel is expanded. setView5Height reads it to choose the panel height,
     * and onClick and showEditPoiDialog flip it.
     */
    private boolean isShowPoint;
    /**
     * Set only as the last step of upDateMap. Most buttons check it, so they do nothing until the
     * GPX has been parsed and drawn.
     */
    private boolean isLoadOk;
    private double maxAltitude;
    private double minAltitude;
    /**
     * GPX file for sharing, written on the IO thread in pairXml. The share button requires it to
     * be non-null.
     */
    private File shareGpxFile;
    private RouteInfo routeInfo;
    private List<String> roadList;
    /**
     * Waypoint positions converted for drawing on the map. When the GPX has no waypoints,
     * upDateMap fills it with the first and last track points so the route still shows an A and a
     * B.
     */
    private List<LatLng> wptList;
    /**
     * One elevation per track point. slopeAnalysis uses it only when its size matches
     * gpsLatLngList.
     */
    private List<ElevationResponse> elevationResponseList;
    private File gpxFile;
    /**
     * Track points converted for drawing the polyline and fitting the camera.
     */
    private List<LatLng> trkptList;
    /**
     * Unconverted track points, in the same order as trkptList. They are used for distance sums in
     * slopeAnalysis.
     */
    private List<LatLng> gpsLatLngList;
    /**
     * Main elevation dataset of the chart. The chart gesture callbacks and the delayed runnable
     * switch its vertical highlight line on and off.
     */
    private LineDataSet lineDataSet;
    private EditMarkPointFragment editMarkPoiDialog;
    /**
     * Last location reported through updateLoc. It stays null until the first fix, and both the
     * locate button and createBackStart depend on it.
     */
    private LatLng curLatLng;
    private List<String> wptAdressList;
    /**
     * Zoom level used when focusing a mark point. -1 means it has not been set yet; the first
     * finished camera move sets it once.
     */
    private float firstZoom = -1;
    /**
     * Chart data built by slopeAnalysis. It stays null when the elevation and track lists are
     * empty or differ in size; then showLineChart draws nothing and the analysis button does
     * nothing.
     */
    private DisEleListEleAnalysisVo altitudeChartData;
    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * activity. It is used only to delay the chart-marker cleanup, and onDestroy clears it.
     */
    private final Handler handler = new Handler();
    /**
     * Map marker that follows the point selected on the chart. It is created on the first
     * selection and removed by runnable.
     */
    private Marker showDistanceMark;
    /**
     * Cleanup run 200 ms after a chart gesture ends. It removes the follow marker from the map and
     * takes the marker view and vertical highlight off the chart.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (showDistanceMark != null) {
                showDistanceMark.hideInfoWindow();
                showDistanceMark.remove();
                showDistanceMark = null;
            }
            // lineDataSet is null until showLineChart has run, so before that there is no chart
            // highlight to clear.
            if (lineDataSet != null) {
                lineChart.setMarker(null);
                lineDataSet.setDrawVerticalHighlightIndicator(false);
                lineChart.invalidate();
            }
        }
    };

    /**
     * Handles the result of MarkListActivity. The returned mark_id is searched for in
     * markPointInfoList. If no entry matches, pos keeps its initial value 0 and the first mark
     * point is opened.
     */
    private final ActivityResultLauncher<Intent> launcherMarkPoint = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_amap_detail);
        initView();
        // The map view needs the activity's lifecycle calls forwarded; this one must come before
        // mapView.getMap() below.
        mapView.onCreate(savedInstanceState);
        routeId = getIntent().getIntExtra("routeId", 0);
        // Defaults to the current user's id. updateData later replaces it with the route owner's
        // id, which the ownership checks compare against getUserId_2().
        userId = getIntent().getLongExtra("userId", getUserId_2());
        aMap = mapView.getMap();
        initLineChart();
        markPointList = new ArrayList<>();
        markPointInfoList = new ArrayList<>();
        wptList = new ArrayList<>();
        trkptList = new ArrayList<>();
        gpsLatLngList = new ArrayList<>();
        elevationResponseList = new ArrayList<>();
        roadList = new ArrayList<>();
        wptAdressList = new ArrayList<>();
        wptInfoList = new ArrayList<>();
        // The adapter keeps this same list instance. That is why pairXml clears and refills
        // wptInfoList instead of assigning a new list.
        wptAdapter = new WptAdapter(this, R.layout.item_wpt, wptInfoList, rvWpt);
        wptAdapter.setSwipeEnable(false);
        wptAdapter.setEdit(false);
        rvWpt.setLayoutManager(new LinearLayoutManager(this));
        rvWpt.setAdapter(wptAdapter);

        markPointAdapter = new MarkPointAdapter(R.layout.item_mark_point, markPointInfoList);
        // Registers the delete button inside each row so the child-click listener below receives
        // its taps separately from taps on the whole row.
        markPointAdapter.addChildClickViewIds(R.id.view_delete);
        markPointAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.view_delete) {
                    showLoadingDialog();
                    delMarkPoint(position);
                }
            }
        });
        markPointAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                showEditPoiDialog(position);
            }
        });
        rvPoint.setLayoutManager(new LinearLayoutManager(this));
        rvPoint.setAdapter(markPointAdapter);
        // Shown by the adapter while markPointInfoList is empty.
        markPointAdapter.setEmptyView(R.layout.empty_mark_point);

        aMap.getUiSettings().setZoomControlsEnabled(false);
        // Stored style codes: 0 is the normal map, 1 the night map, and any other value satellite.
        // showMapTypeDialog writes the same codes.
        curMapStyle = UserInfoHelper.getInstance().getRouteMapStyle();
        if (curMapStyle == 0) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        } else if (curMapStyle == 1) {
            aMap.setMapType(AMap.MAP_TYPE_NIGHT);
        } else {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        }

        MapInfoWinAdapter myInfoWindowAdapter = new MapInfoWinAdapter(this);
        aMap.setInfoWindowAdapter(myInfoWindowAdapter);
        // Only mark point markers carry an object tag, in the form "point_<id>". Waypoint and
        // location markers are set non-clickable, and the distance marker has no object, so
        // neither gets past the checks. Returning true tells the map the click has been handled.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Log.e(TAG, "setOnMarkerClickListener");
                if (marker.getObject() != null) {
                    String markerTag = marker.getObject().toString();
                    if (!TextUtils.isEmpty(markerTag) && markerTag.startsWith("point")) {
                        // The id is the part after the underscore, so for a tag of "point_42"
                        // markerId is 42.
                        int markerId = Integer.parseInt(markerTag.split("_")[1]);
                        int pos = -1;
                        for (int i = 0; i < markPointInfoList.size(); i++) {
                            if (markPointInfoList.get(i).getId() == markerId) {
                                pos = i;
                                break;
                            }
                        }
                        if (pos != -1) {
                            showEditPoiDialog(pos);
                        }
                    }
                }
                return true;
            }
        });
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap anywhere on the map closes the mark point panel if one is open.
                if (editMarkPoiDialog != null) {
                    editMarkPoiDialog.dismiss();
                }
            }
        });
        aMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                if (editMarkPoiDialog != null) {
                    editMarkPoiDialog.dismiss();
                }
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // firstZoom is set only once: two levels deeper than the first settled zoom,
                // capped at 16. For example, an initial zoom of 12.5 gives 14.5, and 15 gives 16
                // because 17 ≥ 16.
                if (firstZoom == -1) {
                    if (cameraPosition.zoom + 2 >= 16) {
                        firstZoom = 16;
                    } else {
                        firstZoom = cameraPosition.zoom + 2;
                    }
                }
            }
        });

        // tv3d still gets a click listener below but is never visible on this screen.
        tv3d.setVisibility(View.GONE);
        // The loading dialog stays up through the whole fetch, download and parse chain. It is
        // hidden on any failure in that chain or at the end of upDateMap.
        showLoadingDialog();
        getRouteById();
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
        viewMark.setOnClickListener(this);
        ivLocation.setOnClickListener(this);

        // Starts location updates now. getLocSuccessEvent calls it again when the event arrives.
        activeLoc();

        gaodeNaviHelper = new GaodeNaviHelper();
        gaodeNaviHelper.init(this);
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // The guard prevents a double registration, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Re-applies the location setup when another component posts GetLocSuccessEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocSuccessEvent(GetLocSuccessEvent event) {
        activeLoc();
    }

    /**
     * Turns on the map's location source with a 2000 ms interval, but with showMyLocation(false)
     * so the SDK draws no indicator of its own. Each non-null fix goes to updateLoc, which draws
     * the custom locationMarker and stores curLatLng.
     */
    private void activeLoc() {
        aMap.setMyLocationEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(6);
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);// 设置定位蓝点的Style
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (location == null) {
                    return;
                }
                updateLoc(location.getLatitude(), location.getLongitude());
            }
        });
    }

    /**
     * Queries the route by routeId using the current user's session and id. On success it stores
     * routeInfo and continues with updateData. On failure it only hides the loading dialog, so
     * isLoadOk stays false and the action buttons stay inactive.
     */
    private void getRouteById() {
        QueryRouteRequest queryRouteRequest = new QueryRouteRequest();
        queryRouteRequest.setId(routeId);
        queryRouteRequest.setSession(getSession());
        queryRouteRequest.setUserId(getUserId_2());
        RetrofitUtils.getApiUrl().queryRouteById(queryRouteRequest).compose(observableToMain()).subscribe(new MyObserver<RouteInfo>() {
            @Override
            public void onSuccess(RouteInfo routeInfo) {
                RouteAmapDetailActivity.this.routeInfo = routeInfo;
                updateData();
            }

            @Override
            public void onFailure(int code, int msg) {
                hideLoadingDialog();
            }
        });
    }

    /**
     * Fills the header and summary views from routeInfo, then starts the GPX download. userId is
     * switched to the route owner here, so the later owner checks in showDetailDialog and
     * showSaveRouteDialog compare the owner against the signed-in user.
     */
    private void updateData() {
        userId = routeInfo.getUserId();
        if (routeInfo.getCertifiUrl() != null && routeInfo.getCertifiUrl().size() > 0) {
            viewCer.setVisibility(View.VISIBLE);
            // Cleared first so that calling this again does not duplicate the certification icons.
            viewCer.removeAllViews();
            for (int i = 0; i < routeInfo.getCertifiUrl().size(); i++) {
                ImageView imageView = new ImageView(getContext());
                // Each icon is 20×20 dp with an 8 dp left margin.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dipToPx(getContext(), 20), AppUtils.dipToPx(getContext(), 20));
                layoutParams.setMargins(AppUtils.dipToPx(getContext(), 8), 0, 0, 0);
                imageView.setLayoutParams(layoutParams);
                imageView.setId(View.generateViewId());
                GlideUtils.loadImgByUrl(getContext(), imageView, routeInfo.getCertifiUrl().get(i).getCertifiImg());
                viewCer.addView(imageView);
            }
        } else {
            // INVISIBLE rather than GONE keeps the row's space in the layout.
            viewCer.setVisibility(View.INVISIBLE);
        }
        // The "more" menu is hidden for routes that came from a device, which blocks the rename,
        // edit and delete actions below.
        if (routeInfo.isFromDev()) {
            llMore.setVisibility(View.INVISIBLE);
        }
        tvName.setText(routeInfo.getName());
        tvRouteNo.setText("#" + routeInfo.getRouteNo());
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
        try {
            // createDate holds epoch milliseconds as text. If it does not parse, the date view is
            // simply left unchanged.
            String dateStr = DateUtils.longToString(Long.parseLong(routeInfo.getCreateDate()), "yyyy-MM-dd HH:mm");
            tvDateTime.setText(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UnitBean unitBean1 = UnitConversionUtil.altitudeSetting1(routeInfo.getAscent());
        tvAscent.setText(unitBean1.getValue());
        tvAscentUnit.setText(unitBean1.getUnit());

        // Shows the average uphill slope divided by 100, to one decimal, with a "%" unit. For
        // example, a stored 350 is shown as 3.5%.
        tvDescent.setText(String.valueOf(BigDecimalUtils.div(routeInfo.getAvgUpSlope(), 100, 1)));
        tvDescentUnit.setText("%");
        // Local cache path: <external files dir>/<current user id>/gpx/<routeNo>.gpx. delRoute
        // deletes this same file.
        String gpxFilePath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "gpx" + File.separator + routeInfo.getRouteNo() + ".gpx";
        Log.e(TAG, "gpxFilePath==" + gpxFilePath);
        gpxFile = new File(gpxFilePath);
        Log.e(TAG, "down gpx");
        downLoadGpx(gpxFilePath);
    }

    /**
     * Sets up a chart that can only be dragged: scaling, pinch zoom and double-tap zoom are all
     * off. It has only a left y axis, a bottom x axis without grid lines, and touch feedback that
     * links the chart to the map.
     */
    private void initLineChart() {
        lineChart.setVisibleXRangeMinimum(3f);
        lineChart.setDrawGridBackground(false);
        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDrawBorders(false);
        lineChart.setScaleYEnabled(false);
        lineChart.setExtraRightOffset(20);
        lineChart.setExtraTopOffset(0);
        lineChart.setExtraLeftOffset(10);
        lineChart.setMaxVisibleValueCount(2000);
        lineChart.setNoDataText("");
        lineChart.setHardwareAccelerationEnabled(false);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);

        YAxis yAxisLeft = lineChart.getAxisLeft();
        yAxisLeft.setTextColor(getResColor(R.color.color_76777D));
        yAxisLeft.setTextSize(10);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setXOffset(5);
        yAxisLeft.setDrawGridLines(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);//最小间隔
        xAxis.setTextColor(getResColor(R.color.color_76777D));
        xAxis.setTextSize(10);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Only the last tick, where value ≥ totalX, gets the "(unit)" suffix. Values of 10
                // or less also get a trailing U+2005 space, so a last value of "8.5" becomes
                // "8.5(unit)" plus the space, while "12.3" gets no space.
                if (value >= totalX) {
                    String v = UnitConversionUtil.distanceSetting(value).getValue();
                    if (Double.parseDouble(v) > 10) {
                        return v + "(" + UnitConversionUtil.getUnit() + ")";
                    } else {
                        return v + "(" + UnitConversionUtil.getUnit() + ")\u2005";
                    }
                } else {
                    return UnitConversionUtil.distanceSetting(value).getValue();
                }
            }
        });

        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Each main-dataset entry carries the track point's unconverted coordinates, set
                // in showLineChart from disEle columns 2 and 3. They are converted to map
                // coordinates before the marker is placed.
                Object entryData = e.getData();
                if (entryData instanceof LatLng) {
                    LatLng latLng = (LatLng) entryData;
                    double[] doubles = GPSUtil.gps84_To_Gcj02(latLng.latitude, latLng.longitude);
                    if (showDistanceMark == null) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_show_distance, mapView, false);
                        // The follow marker is created on the first selection and only moved after
                        // that. Its zIndex of 101 keeps it above the track (99) and the waypoint
                        // markers (100).
                        showDistanceMark = aMap.addMarker(new MarkerOptions().position(new LatLng(doubles[0], doubles[1])).zIndex(101).icon(BitmapDescriptorFactory.fromView(view)).anchor(0.5f, 0.5f));
                    } else {
                        showDistanceMark.setPosition(new LatLng(doubles[0], doubles[1]));
                    }
                    // The info window shows the distance along the route at the selected x value,
                    // in the configured unit.
                    UnitBean showDistance = UnitConversionUtil.distanceSetting(e.getX());
                    showDistanceMark.setSnippet(showDistance.getValue() + showDistance.getUnit());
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
                // When a touch starts, the chart gets its marker view and the vertical highlight
                // line. A new marker view is built for each gesture because the runnable removes
                // it afterwards.
                if (lineDataSet != null) {
                    LineChartMarkerView vMarker = new LineChartMarkerView(getContext(), R.layout.view_route_chart_mark);
                    vMarker.setChartView(lineChart);
                    lineChart.setMarker(vMarker);
                    lineDataSet.setDrawVerticalHighlightIndicator(true);
                    lineChart.invalidate();
                }
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                Log.e("Route", "onChartGestureEnd");
                // Removing the pending runnable before posting it again restarts the 200 ms delay,
                // so a quick second touch does not get its highlight cleared by the earlier
                // gesture.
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
    }

    /**
     * Downloads the file at routeInfo.getRoute() to filePath. On success it parses the file; on
     * failure it only hides the loading dialog.
     */
    private void downLoadGpx(String filePath) {
        RetrofitUtils.downloadUrl(routeInfo.getRoute()).execute(filePath, new FileDownloadCallback<File>() {
            @Override
            public void onSuccess(File object) {
                pairXml(object);
            }

            @Override
            public void onProgress(long completeBytes, long totalBytes) {

            }

            @Override
            public void onFail(Throwable e) {
                hideLoadingDialog();
            }
        });
    }

    /**
     * Parsing runs in doOnIOThread and drawing in doOnUIThread, in that order. The lists are
     * cleared first so that a second load does not stack old points under the new ones. Waypoints
     * and track points are converted into map coordinates for drawing, and the unconverted points
     * are kept for distances and GPX output.
     */
    private void pairXml(File file) {
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void t) {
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
                PairXmlResult pairXmlResult = XmlUtils.pareXml(file.getPath());
                // The parsed lists themselves are kept in fields, not copies, because
                // createReverse and the share file both read them later.
                wpLatLngBeanList = pairXmlResult.getWptList();
                trkLatLngBeanList = pairXmlResult.getGpsLatLngList();
                for (LatLngBean latLngBean : wpLatLngBeanList) {
                    double[] doubles = GPSUtil.gps84_To_Gcj02(latLngBean.latitude, latLngBean.longitude);
                    LatLng latLng = new LatLng(doubles[0], doubles[1]);
                    wptList.add(latLng);
                    wptAdressList.add(latLngBean.getAddress());
                }
                for (LatLngBean latLngBean : trkLatLngBeanList) {
                    double[] doubles = GPSUtil.gps84_To_Gcj02(latLngBean.latitude, latLngBean.longitude);
                    LatLng latLng = new LatLng(doubles[0], doubles[1]);
                    trkptList.add(latLng);
                    gpsLatLngList.add(new LatLng(latLngBean.latitude, latLngBean.longitude));
                }
                // Elevations and road names are kept in the same order as the track points;
                // createReverse reverses all of these lists together.
                elevationResponseList.addAll(pairXmlResult.getElevationResponseList());
                roadList.addAll(pairXmlResult.getRoadList());
                Log.e(TAG, "trkptList==" + trkptList.size());
                Log.e(TAG, "roadList==" + roadList.size());
                Log.e(TAG, "gpsLatLngList==" + gpsLatLngList.size());
                Log.e(TAG, "elevationResponseList==" + elevationResponseList.size());
                // Must run after gpsLatLngList and elevationResponseList are filled, because it
                // pairs them index by index.
                slopeAnalysis();
                minAltitude = pairXmlResult.getMinAltitude();
                maxAltitude = pairXmlResult.getMaxAltitude();
                // Writes the share copy from the unconverted beans, so the shared GPX keeps the
                // file's original coordinates.
                shareGpxFile = XmlUtils.createShareAltitudeXML(routeInfo.getRouteNo(), wpLatLngBeanList, trkLatLngBeanList, roadList, elevationResponseList);
            }
        });
    }

    /**
     * Builds one row per track point: [cumulative distance, elevation, lat, lon]. The distance is
     * a running sum of the gaps between neighbouring points. For example, gaps of 120 and 80 give
     * x values 0, 120 and 200. It runs only when the elevation and track lists are non-empty and
     * the same size.
     */
    private void slopeAnalysis() {
        List<double[]> disEleList = new ArrayList<>();
        if (elevationResponseList.size() > 0 && elevationResponseList.size() == gpsLatLngList.size()) {
            double distance = 0;
            for (int i = 0; i < elevationResponseList.size(); i++) {
                double[] disEle = new double[4];
                if (i == 0) {
                    disEle[1] = elevationResponseList.get(i).getElevation();
                    disEle[0] = 0;
                } else {
                    // MapUtils.getDistance takes longitude before latitude for each endpoint.
                    distance = distance + MapUtils.getDistance(gpsLatLngList.get(i - 1).longitude, gpsLatLngList.get(i - 1).latitude,
                            gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude);
                    disEle[1] = elevationResponseList.get(i).getElevation();
                    disEle[0] = distance;
                }
                disEle[2] = gpsLatLngList.get(i).latitude;
                disEle[3] = gpsLatLngList.get(i).longitude;
                disEleList.add(disEle);
            }
            // The result is also put in routeViewModel so AltitudeAnalysisActivity can read it
            // without passing it through the Intent.
            altitudeChartData = SlopeUtil.extractDisEleList(disEleList, SlopeUtil.getEleAnalysis(disEleList));
            routeViewModel.altitudeChartData = altitudeChartData;
        }
    }

    /**
     * Runs on the UI thread after parsing. It returns early if the activity was destroyed while
     * parsing, because map calls on a destroyed MapView are unsafe. It draws waypoints, the track,
     * the chart and mark points in that order, and finally sets isLoadOk.
     */
    private void upDateMap() {
        Log.e(TAG, "isDestroy==" + isDestroy);
        if (isDestroy) {
            return;
        }
        // Falls back to the track's first and last points when the GPX has no waypoints.
        if (wptList.size() == 0 && trkptList.size() > 0) {
            wptList.add(trkptList.get(0));
            wptList.add(trkptList.get(trkptList.size() - 1));
        }
        // Labels are A for the first waypoint, B for the last, and the index for each one in
        // between. For example, four waypoints are labelled A, 1, 2, B. A single waypoint only
        // gets A.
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
            Marker marker = aMap.addMarker(new MarkerOptions().position(wptList.get(i)).zIndex(100).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromView(view)));
            // Waypoint markers are made non-clickable so the marker click listener only ever sees
            // mark point markers.
            marker.setClickable(false);
            WptInfo wptInfo = new WptInfo();
            wptInfo.setLat(wptList.get(i).latitude);
            wptInfo.setLng(wptList.get(i).longitude);
            // The fallback endpoints have no stored address, so they are left empty here and
            // filled in later by reverse geocoding.
            if (i < wptAdressList.size()) {
                wptInfo.setAddress(wptAdressList.get(i));
            }
            wptInfoList.add(wptInfo);
        }
        // Refreshes the list at once with whatever addresses the GPX had. Each reverse-geocode
        // reply then calls updateWpt again.
        updateWpt();
        for (int i = 0; i < wptInfoList.size(); i++) {
            // Looks up a place name for waypoints with no address or with an address starting with
            // the fixed prefix string.
            if (TextUtils.isEmpty(wptInfoList.get(i).getAddress()) || wptInfoList.get(i).getAddress().startsWith("途经点")) {
                getWptAddress(wptInfoList.get(i));
            }
        }
        // A single texture at index 0 is used for every segment of the track line. Its zIndex of
        // 99 keeps it under the waypoint markers at 100.
        List<BitmapDescriptor> textureList = new ArrayList<>();
        textureList.add(BitmapDescriptorFactory.fromResource(R.drawable.map_alr));
        List<Integer> textureIndex = new ArrayList<>();
        textureIndex.add(0);
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(30);
        polylineOptions.addAll(trkptList);
        polylineOptions.setCustomTextureList(textureList);
        polylineOptions.setCustomTextureIndex(textureIndex);
        polylineOptions.zIndex(99);
        aMap.addPolyline(polylineOptions);
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < trkptList.size(); i++) {
            builder.include(new LatLng(trkptList.get(i).latitude, trkptList.get(i).longitude));
        }
        int right = dipToPx(30);
        int bottom = dipToPx(320);
        // Fits the camera to the whole track, with pixel paddings of 120 and 120 followed by 30 dp
        // and 320 dp converted to pixels.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), 120, 120, right, bottom));

        String unit = "(" + UnitConversionUtil.getAltitudeUnit() + ")";
        tvUnit.setText(unit);

        // Must come after the fallback above, because the collapsed panel height depends on the
        // final wptList size.
        setView5Height();

        // ChartUtils returns a pair {step, base} from the maximum and minimum altitudes in display
        // units. The y axis then runs from base to base + 5 × step; for example, a step of 50 and
        // a base of 100 give 100..350.
        int[] spanSizeAndY = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()),
                Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
        showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), spanSizeAndY[1] + spanSizeAndY[0] * 5, spanSizeAndY[1]);

        // Only mark points whose type is found in the local database are shown. Points with an
        // unknown type are skipped in both lists, so the two lists stay aligned.
        List<MarkPoint> pointsList = routeInfo.getPointsList();
        if (pointsList != null && pointsList.size() > 0) {
            for (MarkPoint markPoint : pointsList) {
                PointTypeEntity pointTypeEntity = DbUtils.getPointTypeById(markPoint.getPointsTypeNo());
                if (pointTypeEntity != null) {
                    Log.e("Route", "pointTypeEntity");
                    double lat = markPoint.getLat();
                    double lng = markPoint.getLon();
                    MarkPointInfo markPointInfo = new MarkPointInfo();
                    // The stored altitude is divided by 100 to two decimals, converted to the
                    // display unit, and then stored as an int.
                    markPointInfo.setAltitude(Integer.parseInt(UnitConversionUtil.altitudeSetting(BigDecimalUtils.div(markPoint.getAltitude(), 100, 2)).getValue()));
                    markPointInfo.setLat(lat);
                    markPointInfo.setLng(lng);
                    markPointInfo.setRoad(markPoint.getRoadName());
                    markPointInfo.setName(markPoint.getPointsName());
                    markPointInfo.setPointTypeEntity(pointTypeEntity);
                    markPointInfo.setId(markPoint.getId());
                    markPointInfo.setLatLng(markPoint.getLatLon());
                    markPointInfoList.add(markPointInfo);

                    // MarkPointInfo keeps the unconverted coordinates. Only the marker position is
                    // converted into map coordinates.
                    double[] doubles = GPSUtil.gps84_To_Gcj02(lat, lng);

                    View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                    // The marker first gets the default layout icon; loadMarkPointIcon swaps in
                    // the type image once it has loaded.
                    Marker marker = aMap.addMarker(new MarkerOptions().position(new LatLng(doubles[0], doubles[1])).zIndex(99).anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromView(view)));
                    // This tag is what the marker click listener parses to find the point by id.
                    marker.setObject("point_" + markPointInfo.getId());
                    markPointList.add(marker);
                }
            }
            // Icons are requested only after every marker exists, so each asynchronous callback
            // can index markPointList by its position.
            for (int i = 0; i < markPointList.size(); i++) {
                loadMarkPointIcon(i);
            }
        }

        markPointAdapter.notifyDataSetChanged();

        if (markPointInfoList.size() > 0) {
            viewMark.setVisibility(View.VISIBLE);
            tvMarkCount.setText("(" + markPointInfoList.size() + ")");
        } else {
            // INVISIBLE keeps the layout space even when the route has no mark points.
            viewMark.setVisibility(View.INVISIBLE);
        }

        ivDetail.setVisibility(View.VISIBLE);
        hideLoadingDialog();
        // Set last, after all views and lists are filled, because the click handlers use it to
        // decide that the data is complete.
        isLoadOk = true;
    }

    /**
     * Loads the point type image for the mark point at pos and, when it arrives, puts it into a
     * fresh marker layout and sets it as that marker's icon. The index is captured now and read
     * when the load completes, so the lists must still be aligned at that point.
     */
    private void loadMarkPointIcon(int pos) {
        String url = markPointInfoList.get(pos).getPointTypeEntity().getPointsTypeUrl();
        Glide.with(this)
                .load(url)
                .dontAnimate()
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = view.findViewById(R.id.iv_poi);
                        ivPoi.setImageDrawable(resource);
                        markPointList.get(pos).setIcon(BitmapDescriptorFactory.fromView(view));
                    }
                });
    }

    /**
     * Replaces the chart contents with a filled elevation line plus the slope overlays. It does
     * nothing when there is no chart data, which leaves the chart showing its empty no-data text.
     * The y range comes from the caller. The x values are shifted so the first row sits at 0.
     */
    private void showLineChart(DisEleListEleAnalysisVo altitudeChartDataVo, Drawable drawable, int color, double maxY, double minY) {
        Log.i("showLineChart", "max=" + maxY + "min=" + minY);
        if (altitudeChartDataVo == null || altitudeChartDataVo.disEle == null || altitudeChartDataVo.disEle.size() == 0) {
            return;
        }
        lineChart.clear();
        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.removeAllLimitLines();
        // Removes any dataset left from an earlier call before the new data is set.
        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            lineChart.getData().removeDataSet(0);
        }
        yAxis.setSpaceBottom(0f);
        yAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(Math.round(value));
            }
        });
        yAxis.setAxisMinimum((float) minY);
        yAxis.setAxisMaximum((float) maxY);
        // Forcing two labels shows only the axis minimum and maximum.
        yAxis.setLabelCount(2, true);
        List<Entry> values = new ArrayList<>();
        double minX = altitudeChartDataVo.disEle.get(0)[0];
        for (double[] latLng : altitudeChartDataVo.disEle) {
            // The y value is converted to the display altitude unit, while the entry's data keeps
            // the coordinates that onValueSelected turns into a map position.
            Entry entry = new Entry((float) (latLng[0] - minX), UnitConversionUtil.altitudeData(latLng[1]));
            entry.setData(new LatLng(latLng[2], latLng[3]));
            values.add(entry);
        }

        double maxX = altitudeChartDataVo.disEle.get(altitudeChartDataVo.disEle.size() - 1)[0];
        minX = altitudeChartDataVo.disEle.get(0)[0];
        // Truncated, so for example 12345.6 becomes 12345. The x-axis formatter compares its
        // values against this number.
        totalX = (int) (maxX - minX);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(totalX);
        // Forcing four evenly spaced labels makes the last one land exactly on totalX, which is
        // where the unit suffix is added.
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
        lineDataSet.setIconsOffset(MPPointF.getInstance(5, 5));
        // Fills down to the y axis minimum rather than to zero, so the area reaches the bottom of
        // the visible range even for high altitudes.
        lineDataSet.setFillFormatter((dataSet, dataProvider) -> lineChart.getAxisLeft().getAxisMinimum());
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillDrawable(drawable);
        // Only the vertical highlight line is used. The gesture handlers switch it on and off.
        lineDataSet.setDrawHorizontalHighlightIndicator(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);
        // Slope overlays are added after the main dataset so they draw on top of it. Their
        // highlighting is off, so chart selection always lands on the main dataset's entries.
        addSlopeLine(dataSets, altitudeChartDataVo.disEle);

        Log.e("AltitudeAnalysis", "dataSets==" + dataSets.size());
        LineData lineData = new LineData(dataSets);
        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    /**
     * Adds one coloured line per slope segment from altitudeChartData. Each line covers rows
     * startDisIndex through endDisIndex, both included; for example, 10..25 gives 16 entries.
     * Levels 0 to 4 map to their own colours and any other level uses the main colour.
     */
    private void addSlopeLine(ArrayList<ILineDataSet> dataSets, List<double[]> latLngElevations) {
        List<EleAnalysisResponseVo> slopeAnalysis = altitudeChartData.getEleAnalysis();
        if (slopeAnalysis != null) {
            for (int i = 0; i < slopeAnalysis.size(); i++) {
                List<Entry> entries = new ArrayList<>();
                double minX = latLngElevations.get(0)[0];
                for (int j = 0; j < latLngElevations.size(); j++) {
                    if (j >= slopeAnalysis.get(i).getStartDisIndex() && j <= slopeAnalysis.get(i).getEndDisIndex()) {
                        if (j == slopeAnalysis.get(i).getEndDisIndex()) {
                            entries.add(new Entry((float) (latLngElevations.get(j)[0] - minX), UnitConversionUtil.altitudeData(latLngElevations.get(j)[1])));
                        } else {
                            entries.add(new Entry((float) (latLngElevations.get(j)[0] - minX), UnitConversionUtil.altitudeData(latLngElevations.get(j)[1])));
                        }
                    }
                }
                LineDataSet lineDataSet = new LineDataSet(entries, "");
                lineDataSet.setDrawIcons(true);
                lineDataSet.setLineWidth(2f);
                lineDataSet.setDrawCircleHole(false);
                lineDataSet.setDrawValues(false);
                lineDataSet.setDrawCircles(false);
                int level = slopeAnalysis.get(i).getLevel();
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
     * Binds every view field from the layout. It must run after setContentView and before any
     * field is used in onCreate.
     */
    private void initView() {
        ivRouteType = findViewById(R.id.iv_route_type);
        tvName = findViewById(R.id.tv_name);
        tvDistance = findViewById(R.id.tv_distance);
        tvRouteNo = findViewById(R.id.tv_route_no);
        tvDateTime = findViewById(R.id.tv_date_time);
        mapView = findViewById(R.id.mapView);
        tv3d = findViewById(R.id.tv_3d);
        ivMapSelect = findViewById(R.id.iv_map_select);
        llBack = findViewById(R.id.ll_back);
        llMore = findViewById(R.id.ll_more);
        ivAvatar = findViewById(R.id.iv_avatar);
        ivBack = findViewById(R.id.iv_back);
        ivMore = findViewById(R.id.iv_more);
        llLeft = findViewById(R.id.ll_left);
        viewShare = findViewById(R.id.view_share);
        viewSendDev = findViewById(R.id.view_send_dev);
        ivCollect = findViewById(R.id.iv_collect);
        llBottom5 = findViewById(R.id.ll_bottom_5);
        viewPointSwitch = findViewById(R.id.view_point_switch);
        ivPoiSwitch = findViewById(R.id.iv_poi_switch);
        tvUnit = findViewById(R.id.tv_unit);
        ivLookOut = findViewById(R.id.iv_look_out);
        lineChart = findViewById(R.id.lineChart);
        tvDistanceUnit = findViewById(R.id.tv_distance_unit);
        tvAscent = findViewById(R.id.tv_ascent);
        tvAscentUnit = findViewById(R.id.tv_ascent_unit);
        tvDescent = findViewById(R.id.tv_descent);
        tvDescentUnit = findViewById(R.id.tv_descent_unit);
        rvPoint = findViewById(R.id.rv_point);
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

    /**
     * Dispatches on the clicked view's id. Most branches require routeInfo and isLoadOk, so they
     * are inactive until the whole load chain has finished.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            finish();
        } else if (v.getId() == R.id.ll_more) {
            if (routeInfo != null && isLoadOk) {
                showDetailDialog();
            }
        } else if (v.getId() == R.id.iv_map_select) {
            if (isLoadOk) {
                if (editMarkPoiDialog != null) {
                    editMarkPoiDialog.dismiss();
                }
                showMapTypeDialog();
            }
        } else if (v.getId() == R.id.view_share) {
            if (routeInfo != null && isLoadOk && shareGpxFile != null) {
                // With the store flag set, the file goes straight to the system share path;
                // otherwise a dialog also offers WeChat. Both paths record a share statistic of
                // type 1.
                if (Constant.isGooglePlay) {
                    shareFile(shareGpxFile);
                    WorkUtils.updateRouteStatistic(1, routeId);
                } else {
                    showShareFileDialog();
                }
            }
        } else if (v.getId() == R.id.view_send_dev) {
            // Sends the route's number, URL, name and distance (cut to an int) to whoever handles
            // SendRouteToDevEvent, after recording a statistic of type 2. isFastClick drops
            // repeated taps.
            if (routeInfo != null && isLoadOk && !isFastClick()) {
                WorkUtils.updateRouteStatistic(2, routeId);
                SendRouteToDevEvent sendRouteToDevEvent = new SendRouteToDevEvent();
                sendRouteToDevEvent.setDistance((int) routeInfo.getDistance());
                sendRouteToDevEvent.setRouteNo(routeInfo.getRouteNo());
                sendRouteToDevEvent.setRouteUrl(routeInfo.getRoute());
                sendRouteToDevEvent.setRouteName(routeInfo.getName());
                EventBus.getDefault().post(sendRouteToDevEvent);
            }
        } else if (v.getId() == R.id.iv_collect) {
            if (routeInfo != null) {
                // A collect status of 0 means the route is not collected; any other value is
                // treated as collected and triggers the cancel request.
                if (routeInfo.getCollectStatus() == 0) {
                    collect();
                } else {
                    cancelCollect();
                }
            }
        } else if (v.getId() == R.id.view_point_switch) {
            // Collapsing hides the list and shows the compact A/B summary. Expanding only changes
            // the height and icon; the list appears only through the waypoint-count view.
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
        } else if (v.getId() == R.id.iv_look_out) {
            if (altitudeChartData != null && isLoadOk && !isFastClick()) {
                // Chart data goes through routeViewModel; only the altitude range travels in the
                // Intent.
                routeViewModel.altitudeChartData = altitudeChartData;
                Intent intent = new Intent(this, AltitudeAnalysisActivity.class);
                intent.putExtra("maxAltitude", maxAltitude);
                intent.putExtra("minAltitude", minAltitude);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.iv_detail) {
            if (isLoadOk) {
                if (editMarkPoiDialog != null) {
                    editMarkPoiDialog.dismiss();
                }
                // These lists are handed over by reference through routeViewModel, so the detail
                // screen works on the same objects this activity holds.
                routeViewModel.markPointInfoList = markPointInfoList;
                routeViewModel.trkptList = trkptList;
                routeViewModel.wptList = wptList;
                routeViewModel.routeId = routeId;
                routeViewModel.userId = userId;
                jumpPage(RouteFullDetailActivity.class);
            }
        } else if (v.getId() == R.id.iv_avatar) {
            if (!isFastClick()) {
                Intent intent = new Intent(this, PersonalZoneActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.view_wpt_count) {
            // Both branches show the full list. The first also marks the panel as expanded so
            // setView5Height gives it the tall height.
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
        } else if (v.getId() == R.id.iv_close_wpt_list) {
            // Hides the list without changing isShowPoint or the panel height.
            ivCloseWptList.setVisibility(View.GONE);
            viewWptSimple.setVisibility(View.VISIBLE);
            rvWpt.setVisibility(View.GONE);
            tvWptTitle.setVisibility(View.GONE);
        } else if (v.getId() == R.id.view_mark) {
            if (isLoadOk) {
                routeViewModel.markPointInfoList = markPointInfoList;
                routeViewModel.routeId = routeId;
                Intent intent = new Intent(this, MarkListActivity.class);
                launcherMarkPoint.launch(intent);
            }
        } else if ((v.getId() == R.id.iv_location)) {
            // Pans to the last known position at zoom 16 when there is one, then checks location
            // permissions in either case.
            if (curLatLng != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, 16));
            }
            checkLocPermissions(true);
        }
    }

    /**
     * Current map style code: 0 normal, 1 night, 2 satellite. It is saved to user settings on each
     * change and posted in onDestroy.
     */
    private int curMapStyle;
    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;

    /**
     * The dialog is created once and reused, but its item listeners are set again on every show.
     * Each item saves its style code, marks it selected, closes the dialog and switches the map
     * type.
     */
    private void showMapTypeDialog() {
        if (routeMapTypeSelectDialog == null) {
            routeMapTypeSelectDialog = new RouteMapTypeSelectDialog(this, 0);
        }
        routeMapTypeSelectDialog.setSelect(curMapStyle);
        routeMapTypeSelectDialog.getViewMapItem1().setOnClickListener(view -> {
            curMapStyle = 0;
            UserInfoHelper.getInstance().setRouteMapStyle(0);
            routeMapTypeSelectDialog.setSelect(curMapStyle);
            routeMapTypeSelectDialog.dismiss();
            if (aMap != null) {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            }
        });
        routeMapTypeSelectDialog.getViewMapItem2().setOnClickListener(view -> {
            curMapStyle = 1;
            UserInfoHelper.getInstance().setRouteMapStyle(curMapStyle);
            routeMapTypeSelectDialog.setSelect(curMapStyle);
            routeMapTypeSelectDialog.dismiss();
            if (aMap != null) {
                aMap.setMapType(AMap.MAP_TYPE_NIGHT);
            }
        });
        routeMapTypeSelectDialog.getViewMapItem3().setOnClickListener(view -> {
            curMapStyle = 2;
            UserInfoHelper.getInstance().setRouteMapStyle(curMapStyle);
            routeMapTypeSelectDialog.setSelect(curMapStyle);
            routeMapTypeSelectDialog.dismiss();
            if (aMap != null) {
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            }
        });
        routeMapTypeSelectDialog.show();
    }

    private RouteDetailDialog routeDetailDialog;

    /**
     * Builds a new menu dialog each time. Copy opens the editor with editType 1 and source 3; edit
     * uses editType 0 and the route's own source. When the route owner is not the signed-in user,
     * setNotOwner is applied before showing.
     */
    private void showDetailDialog() {
        routeDetailDialog = new RouteDetailDialog(this);
        routeDetailDialog.setOnClickListener(new RouteDetailDialog.OnClickListener() {
            @Override
            public void onCopy() {
                if (isFastClick()) return;
                Intent intent = new Intent(getContext(), EditMapRouteActivity.class);
                intent.putExtra("routeId", routeId);
                intent.putExtra("source", 3);
                intent.putExtra("editType", 1);
                startActivity(intent);
            }

            @Override
            public void onRename() {
                showSaveRouteDialog();
            }

            @Override
            public void onEdit() {
                if (isFastClick()) return;
                Intent intent = new Intent(getContext(), EditMapRouteActivity.class);
                intent.putExtra("routeId", routeId);
                intent.putExtra("source", routeInfo.getSource());
                intent.putExtra("editType", 0);
                startActivity(intent);
            }

            @Override
            public void onDel() {
                showDelDialog();
            }

            @Override
            public void onHelp() {
                showH5(12, 0);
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

    private TipDialog delDialog;

    /**
     * After the server confirms, it removes the cached GPX file and any local database entry,
     * posts DelRouteEvent with the route id so other screens can drop it, and closes this screen.
     * On failure nothing changes except that the loading dialog is hidden.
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
            public void onFailure(int code, int msg) {
                hideLoadingDialog();
            }
        });
    }

    private SaveRouteDialog saveRouteDialog;

    /**
     * The route stores riding type and bike recommendation starting at 1, while the dialog indexes
     * them from 0. Hence the −1 here and the +1 in updateRouteInfo; for example, a ridingType of 2
     * selects dialog index 1.
     */
    private void showSaveRouteDialog() {
        saveRouteDialog = new SaveRouteDialog(this);
        saveRouteDialog.setRouteType(routeInfo.getRouteType());
        saveRouteDialog.setRouteName(routeInfo.getName());
        saveRouteDialog.setRouteState(routeInfo.getOpen());
        saveRouteDialog.setRidingType(routeInfo.getRidingType() - 1);
        saveRouteDialog.setBikeRecommend(routeInfo.getBikeRecommend() - 1);
        saveRouteDialog.setAddress(routeInfo.getAddress());
        // For a route owned by someone else, the dialog is put into its not-own mode with the
        // current name.
        if (userId != getUserId_2()) {
            saveRouteDialog.setNoSelf(routeInfo.getName());
        }
        saveRouteDialog.setOnClickCallback(new SaveRouteDialog.OnClickCallback() {
            @Override
            public void onSave(String name, int status) {
                showLoadingDialog();
                updateRouteInfo(name, status);
            }

            @Override
            public void onChangeType() {
                changeModeDialog();
            }
        });
        saveRouteDialog.show();
    }

    /**
     * Sends the edited name, open status, route type, riding type, bike recommendation and
     * address. On success it updates the same fields in routeInfo, the header views, and the local
     * database entry if there is one. It then posts ModifyRouteNameEvent so other screens can show
     * the new name.
     */
    private void updateRouteInfo(String name, int status) {
        UpdateRouteNameRequest updateRouteNameRequest = new UpdateRouteNameRequest();
        updateRouteNameRequest.setId(routeId);
        updateRouteNameRequest.setName(name);
        updateRouteNameRequest.setOpenStatus(status);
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
                routeInfo.setOpen(status);
                tvName.setText(name);
                // The local entry is only updated when this route already exists in the database;
                // no new entry is created.
                RouteInfoEntity routeInfoEntity = DbUtils.getRouteById(routeId);
                if (routeInfoEntity != null) {
                    routeInfoEntity.setRouteName(name);
                    routeInfoEntity.setUserId(getUserId_2());
                    DbUtils.saveRoute(routeInfoEntity);
                }
                ModifyRouteNameEvent nameEvent = new ModifyRouteNameEvent();
                nameEvent.setId(routeId);
                nameEvent.setName(name);
                EventBus.getDefault().post(nameEvent);
            }

            @Override
            public void onFailure(int code, int msg) {
                hideLoadingDialog();
            }
        });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The map view needs these lifecycle calls forwarded from the activity.
        mapView.onLowMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Exceptions from pausing the map are caught and only logged, so the activity's own pause
        // still completes.
        try {
            mapView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view save its state into the same bundle that onCreate later passes to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * (-1, -1) is treated as "no position" and ignored. The custom marker is created on the first
     * real fix and moved after that. zIndex 0 keeps it beneath the track and all route markers,
     * and the 0.7 vertical anchor places the point below the icon's centre.
     */
    private void updateLoc(double lat, double lng) {
        if (lat == -1 && lng == -1) {
            return;
        }
        curLatLng = new LatLng(lat, lng);
        if (locationMarker == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.a_map_mark, mapView, false);
            locationMarker = aMap.addMarker(new MarkerOptions()
                    .position(curLatLng)
                    .icon(BitmapDescriptorFactory.fromView(view))
                    .anchor(0.5f, 0.7f));
            locationMarker.setZIndex(0);
            locationMarker.setClickable(false);
        } else {
            locationMarker.setZIndex(0);
            locationMarker.setPosition(curLatLng);
        }
    }

    /**
     * Deletion only happens through the confirm button, which closes the dialog and then calls
     * delRoute.
     */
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
     * After the server confirms, it marks routeInfo as collected, switches the icon and posts
     * CollectRouteEvent with the route id. On failure nothing but the loading dialog changes.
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
            public void onFailure(int code, int msg) {
                hideLoadingDialog();
            }
        });
    }

    /**
     * Mirror of collect: on success the status becomes 0, the icon returns to normal and
     * CancelCollectRouteEvent is posted.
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
            public void onFailure(int code, int msg) {
                hideLoadingDialog();
            }
        });
    }

    /**
     * Enlarged copy of the marker being edited, drawn on top at zIndex 111. The panel's onClose
     * removes it.
     */
    private Marker selMarker;

    /**
     * Opens the edit panel for the mark point at markerPosition by replacing the fragment in
     * fl_content. It also collapses the bottom panel and then hides it, draws an enlarged marker
     * over the chosen one once its icon loads, and centres the camera on the point. Any earlier
     * panel is dismissed first so only one is open.
     */
    private void showEditPoiDialog(int markerPosition) {
        if (editMarkPoiDialog != null) {
            editMarkPoiDialog.dismiss();
        }
        editMarkPoiDialog = new EditMarkPointFragment();
        editMarkPoiDialog.setMarkPointInfo(markPointInfoList.get(markerPosition));
        editMarkPoiDialog.setCallBack(new EditMarkPointFragment.CallBack() {
            @Override
            public void onClose() {
                if (selMarker != null) {
                    selMarker.remove();
                    selMarker = null;
                }
                if (editMarkPoiDialog != null && editMarkPoiDialog.isFragmentVisible()) {
                    // commitAllowingStateLoss lets the transaction go through even after the
                    // activity's state has been saved, instead of throwing.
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
        Marker marker = markPointList.get(markerPosition);
        PointTypeEntity pointTypeEntity = markPointInfoList.get(markerPosition).getPointTypeEntity();
        Glide.with(this)
                .load(pointTypeEntity.getPointsTypeUrl())
                .dontAnimate()
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point_big, mapView, false);
                        ImageView ivPoi = view.findViewById(R.id.iv_poi);
                        ivPoi.setImageDrawable(resource);
                        if (selMarker == null) {
                            selMarker = aMap.addMarker(new MarkerOptions().position(marker.getPosition()).zIndex(111).icon(BitmapDescriptorFactory.fromView(view)).anchor(0.5f, 0.5f));
                        } else {
                            selMarker.setPosition(marker.getPosition());
                            selMarker.setZIndex(111);
                            selMarker.setIcon(BitmapDescriptorFactory.fromView(view));
                        }
                        selMarker.setToTop();
                    }
                });
        llBottom5.setVisibility(View.GONE);
        // Pans only when the map is already zoomed in past firstZoom; otherwise it zooms to
        // firstZoom. With firstZoom 14.5, a current zoom of 16 just pans, while a zoom of 12 jumps
        // to 14.5. While firstZoom is still -1, any zoom exceeds it, so the camera only pans.
        if (aMap.getCameraPosition().zoom > firstZoom) {
            aMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        } else {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), firstZoom));
        }
    }

    /**
     * Deletes the mark point at pos on the server. On success it closes the edit panel and removes
     * the entry, the marker from the map, and the marker from markPointList, all at the same
     * index, so the two lists stay aligned.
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
                markPointList.get(pos).remove();
                markPointList.remove(pos);
                markPointAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, int msg) {
                hideLoadingDialog();
            }
        });

    }

    /**
     * Applies edits made in the edit panel to the entry at the event's position. When the new type
     * image loads, both the normal marker and, if it exists, the enlarged selected marker get the
     * new icon. The event's pos must be a valid index into both lists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMarkPointEvent(ChangeMarkPointEvent changeMarkPointEvent) {
        if (changeMarkPointEvent != null) {
            markPointInfoList.get(changeMarkPointEvent.getPos()).setAltitude(changeMarkPointEvent.getAltitude());
            markPointInfoList.get(changeMarkPointEvent.getPos()).setName(changeMarkPointEvent.getName());
            markPointInfoList.get(changeMarkPointEvent.getPos()).setPointTypeEntity(changeMarkPointEvent.getPointTypeEntity());
            markPointAdapter.notifyDataSetChanged();
            Glide.with(getContext())
                    .load(changeMarkPointEvent.getPointTypeEntity().getPointsTypeUrl())
                    .dontAnimate()
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                            ImageView ivPoi = view.findViewById(R.id.iv_poi);
                            ivPoi.setImageDrawable(resource);
                            markPointList.get(changeMarkPointEvent.getPos()).setIcon(BitmapDescriptorFactory.fromView(view));
                            if (selMarker != null) {
                                View view1 = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point_big, mapView, false);
                                ImageView ivPoi1 = view1.findViewById(R.id.iv_poi);
                                ivPoi1.setImageDrawable(resource);
                                selMarker.setIcon(BitmapDescriptorFactory.fromView(view1));
                                selMarker.setToTop();
                            }
                        }
                    });
        }
    }

    /**
     * Removes the map marker at the event's position and refreshes the list. The edit panel is
     * dismissed even when the event is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delMarkPointEvent(DelMarkPointEvent delMarkPointEvent) {
        if (delMarkPointEvent != null) {
            int pos = delMarkPointEvent.getPos();
            markPointList.get(pos).remove();
            markPointList.remove(pos);
            markPointAdapter.notifyDataSetChanged();
        }
        if (editMarkPoiDialog != null) {
            editMarkPoiDialog.dismiss();
        }
    }

    /**
     * Any route modification made elsewhere closes this screen instead of refreshing it in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyRouteEvent(ModifyRouteEvent modifyRouteEvent) {
        finish();
    }

    private SingleDialog selModeDialog;

    /**
     * The option list is ride first and drive second. A route type of 2 preselects option 0, and
     * any other type preselects option 1. Confirm maps back the same way, so pos 0 becomes type 2
     * and pos 1 becomes type 1, and stores it in the save dialog.
     */
    private void changeModeDialog() {
        List<String> modes = new ArrayList<>();
        modes.add(getResString(R.string.ride_route));
        modes.add(getResString(R.string.drive_route));
        int initPos = routeInfo.getRouteType() == 2 ? 0 : 1;
        selModeDialog = new SingleDialog(this, modes, "", initPos);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String data, int pos) {
                if (saveRouteDialog != null) {
                    saveRouteDialog.setRouteType(pos == 0 ? 2 : 1);
                }
            }
        });
        selModeDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open mark point panel; only a second press leaves the screen.
        if (editMarkPoiDialog != null && editMarkPoiDialog.isFragmentVisible()) {
            editMarkPoiDialog.dismiss();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Writes a new GPX with waypoints, track points, elevations and road names all reversed
     * together, so their indexes still line up. It then opens the editor with editType 4 and the
     * new file. This depends on pairXml having filled the lists; the loading dialog cannot be
     * cancelled while the file is written.
     */
    private void createReverse() {
        showNoCancelLoadingDialog();
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String gpxPath) {
                hideLoadingDialog();
                if (gpxPath != null) {
                    Intent intent = new Intent(getContext(), EditMapRouteActivity.class);
                    intent.putExtra("source", 0);
                    intent.putExtra("editType", 4);
                    intent.putExtra("gpxFilePath", gpxPath);
                    intent.putExtra("routeName", routeInfo.getName());
                    startActivity(intent);
                }
            }

            @Override
            public void doOnIOThread() {
                List<LatLngBean> wptList = AppUtils.reverseList(wpLatLngBeanList);
                List<LatLngBean> gpsLatLngList = AppUtils.reverseList(trkLatLngBeanList);
                List<ElevationResponse> elevationResponseList = AppUtils.reverseList(RouteAmapDetailActivity.this.elevationResponseList);
                List<String> roadList = AppUtils.reverseList(RouteAmapDetailActivity.this.roadList);
                File file = XmlUtils.createXml(wptList, gpsLatLngList, elevationResponseList, roadList);
                setT(file.getPath());
            }
        });
    }

    /**
     * Does nothing without a location fix. Otherwise it plans a route from the current position to
     * the first waypoint with mode 2, writes the result with the two endpoints as waypoints, and
     * opens the editor with editType 5. On failure it hides the dialog and shows an error toast.
     */
    private void createBackStart() {
        if (curLatLng == null) {
            return;
        }
        showNoCancelLoadingDialog();
        gaodeNaviHelper.addListener();
        gaodeNaviHelper.calculateRoute(curLatLng, wptList.get(0), 2, new GaodeNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<LatLng> latLngList, List<LatLngBean> gps84List, List<String> compassRoadNameList, List<ElevationResponse> elevationResponseList) {
                List<LatLngBean> wpList = new ArrayList<>();
                // The endpoints are converted back from map coordinates so they match the GPS84
                // track points returned in gps84List.
                wpList.add(tranLatLngBean(curLatLng));
                wpList.add(tranLatLngBean(wptList.get(0)));
                doTask(new Task<String>() {
                    @Override
                    public void doOnUIThread(String gpxPath) {
                        hideLoadingDialog();
                        if (gpxPath != null) {
                            // The navigation listener is removed only after a file has been
                            // written successfully.
                            gaodeNaviHelper.removeListener();
                            Intent intent = new Intent(getContext(), EditMapRouteActivity.class);
                            intent.putExtra("source", 0);
                            intent.putExtra("editType", 5);
                            intent.putExtra("gpxFilePath", gpxPath);
                            intent.putExtra("routeName", routeInfo.getName());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void doOnIOThread() {
                        File file = XmlUtils.createXml(wpList, gps84List, elevationResponseList, compassRoadNameList);
                        setT(file.getPath());
                    }
                });
            }

            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }
        });
    }

    /**
     * Converts a map-coordinate point to GPS84 using GPSUtil, the reverse of the conversion
     * pairXml applies when loading.
     */
    private LatLngBean tranLatLngBean(LatLng latLng) {
        double[] doubles = GPSUtil.gcj02_To_Gps84(latLng.latitude, latLng.longitude);
        return new LatLngBean(doubles[0], doubles[1]);
    }

    /**
     * Expanded, the panel is 560 dp tall. Collapsed, it is 271 dp for two or fewer waypoints and
     * 301 dp otherwise, which leaves room for the intermediate-waypoint count row.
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

    private void getWptAddress(WptInfo wptInfo) {
        // The reverse-geocoding query expects "longitude,latitude", in that order.
        String loc = wptInfo.getLng() + "," + wptInfo.getLat();
        // Reverse-geocodes one waypoint. The first POI name in the reply becomes its address and
        // the list is redrawn. Empty POI lists, parse errors and network errors all leave the
        // address unchanged.
        RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, loc, "all").compose(observableToMain()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                try {
                    JSONObject object = new JSONObject(responseBody.string());
                    JSONArray pois = object.getJSONObject("regeocode").getJSONArray("pois");
                    if (pois.length() > 0) {
                        JSONObject jsonObject = pois.getJSONObject(0);
                        String poiName = jsonObject.getString("name");
                        wptInfo.setAddress(poiName);
                        updateWpt();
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
     * Renumbers every waypoint A, 1…n−2, B and refreshes the list and the compact summary. With
     * fewer than two entries the addresses are blanked. With exactly two, the count row is hidden.
     * With more, it shows the number of intermediate points; for example, 5 waypoints give 3.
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
        } else {
            if (wptInfoList.size() == 2) {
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
    }

    private ShareFileDialog shareFileDialog;

    /**
     * Offers two share paths for shareGpxFile. "More" uses the generic shareFile path. The WeChat
     * path sends the file's bytes and path as a file message to a chat session, with a transaction
     * id made unique by the current time. Both paths record share statistic type 1.
     */
    private void showShareFileDialog() {
        shareFileDialog = new ShareFileDialog(this);
        shareFileDialog.getLlMore().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogSafety(shareFileDialog);
                shareFile(shareGpxFile);
                WorkUtils.updateRouteStatistic(1, routeId);
            }
        });
        shareFileDialog.getLlWx().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogSafety(shareFileDialog);
                WXFileObject fileObject = new WXFileObject();
                fileObject.fileData = AppUtils.getBytesByFile(shareGpxFile.getPath());
                fileObject.filePath = shareGpxFile.getPath();
                WXMediaMessage wxMediaMessage = new WXMediaMessage(fileObject);
                wxMediaMessage.title = shareGpxFile.getName();
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "file_" + System.currentTimeMillis();
                req.message = wxMediaMessage;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);
                api.sendReq(req);
                WorkUtils.updateRouteStatistic(1, routeId);
            }
        });
        shareFileDialog.show();
    }

    /**
     * Set in onDestroy. upDateMap checks it so a parse that finishes after the screen closes does
     * not touch the destroyed map.
     */
    private boolean isDestroy = false;

    /**
     * Teardown: it stops the delayed chart cleanup, posts the chosen map style so other screens
     * can follow it, unregisters from EventBus, and destroys the map view with exceptions caught.
     * It then closes every dialog this screen may have open, including the two nested inside
     * saveRouteDialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        handler.removeCallbacksAndMessages(null);
        ChangeMapStyleEvent event = new ChangeMapStyleEvent();
        event.setStyle(curMapStyle);
        EventBus.getDefault().post(event);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        try {
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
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
