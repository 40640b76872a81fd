/*
 * Shows one saved route. It fetches the route record by the id in the launching intent, downloads
 * the route's GPX file to local storage and parses it. It then draws waypoint markers, a textured
 * track line, an elevation chart with colored slope segments, and mark-point markers alongside a
 * list. The main path is onCreate, getRouteById, updateData, downLoadGpx, pairXml with
 * slopeAnalysis, and upDateMap, and isLoadOk holds back most toolbar actions until that path
 * finishes. markPointInfoList, markPointList and the adapter rows are looked up by the same index.
 * The screen also handles collecting, renaming, deleting, sharing and sending to a device, builds
 * reversed or back-to-start GPX files for CreateRouteActivity, and exchanges EventBus events with
 * other screens.
 */
package com.belrerio.mema;

import android.app.Activity;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles every toolbar click through its own onClick, switching on the view id. It also
 * subscribes to EventBus events between registration in onCreate and unregistration in onDestroy.
 */
public class RouteDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RouteDetail";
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
    private AMap aMap;
    /**
     * Null until getRouteById succeeds. Click handlers that read it check for null or isLoadOk
     * first.
     */
    private RouteInfo routeInfo;
    /**
     * Comes from the "routeId" intent extra and is 0 when the extra is missing. It is reused as
     * the id in every request this screen sends about the route.
     */
    private int routeId;
    /**
     * Route map style index kept in UserInfoHelper. 0 maps to AMap type 1, 1 maps to type 3, and
     * any other value maps to type 2, both in onCreate and in showMapTypeDialog. It is broadcast
     * in a ChangeMapStyleEvent when the screen is destroyed.
     */
    private int curMapStyle;
    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;
    /**
     * Map markers for mark points, kept at the same index as the matching entry in
     * markPointInfoList. Removals must drop the same position from both lists.
     */
    private List<Marker> markPointList;
    /**
     * The same list instance is handed to MarkPointAdapter and to routeViewModel. Changes made in
     * place show up in those places without copying, once notifyDataSetChanged runs.
     */
    private List<MarkPointInfo> markPointInfoList;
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
    private MarkPointAdapter markPointAdapter;
    /**
     * Set to true only at the end of upDateMap. Until then, the more, share, send, altitude,
     * detail, map-type and mark-list clicks are ignored.
     */
    private boolean isLoadOk;
    private ImageView ivDetail;
    private RouteDetailDialog routeDetailDialog;
    private TipDialog delDialog;
    /**
     * Taken from the parse result in pairXml. They are raw values, converted with
     * UnitConversionUtil.altitudeSetting only when the chart range is built. They are also passed
     * unchanged to AltitudeAnalysisActivity.
     */
    private double maxAltitude, minAltitude;
    /**
     * Filled in pairXml from trkLatLngBeanList, each point converted with GPSUtil.gps84_To_Gcj02.
     * It is used for the polyline and the camera bounds.
     */
    private List<LatLng> trkptList; // gcj02
    /**
     * Parsed waypoints converted the same way as the track points. When the file has none,
     * upDateMap adds the first and last track points, so index 0 is the route start that
     * createBackStart relies on.
     */
    private List<LatLng> wptList; // gcj02
    /**
     * Road names from the parsed file. They are reversed together with the other lists in
     * createReverse and written into the share file.
     */
    private List<String> roadList;
    /**
     * Elevation samples from the parsed file. slopeAnalysis uses them only when their count equals
     * gpsLatLngList's count.
     */
    private List<ElevationResponse> elevationResponseList;
    /**
     * Track points in the file's own coordinates, without conversion. They keep the same index as
     * elevationResponseList, so each distance step can be paired with an elevation.
     */
    private List<LatLng> gpsLatLngList;
    /**
     * Unconverted waypoint beans from the parser. They are kept so createReverse and the share
     * file can be written in the file's own coordinates.
     */
    private List<LatLngBean> wpLatLngBeanList;
    private List<LatLngBean> trkLatLngBeanList;
    /**
     * Built by slopeAnalysis. It stays null when elevation and track counts differ, and then no
     * chart is drawn and the altitude button does nothing.
     */
    private DisEleListEleAnalysisVo altitudeChartData;
    /**
     * Created at the end of pairXml. Share clicks return early while it is still null.
     */
    private File shareGpxFile;
    /**
     * Starts as the intent's "userId", falling back to the current user, and is then replaced by
     * the route owner in updateData. It is compared with getUserId_2() to restrict the detail and
     * rename dialogs for routes owned by someone else.
     */
    private long userId;
    private LinearLayout viewCer;
    /**
     * Local path of the downloaded GPX, deleted after the server confirms a route deletion.
     */
    private File gpxFile;
    /**
     * Fragment placed into fl_content by showEditPoiDialog. A new instance replaces the old one
     * each time a point is opened.
     */
    private EditMarkPointFragment editMarkPoiDialog;
    private FrameLayout flContent;
    private SaveRouteDialog saveRouteDialog;
    /**
     * The current-location marker, created on the first fix and moved on later ones.
     */
    private Marker locationMarker;
    private LinearLayout viewMark;
    private MediumBoldTextView tvMarkCount;
    private SingleDialog selModeDialog;
    /**
     * Width of the chart's x range: the last cumulative distance minus the first, truncated to an
     * int. The x-axis formatter adds the unit suffix only to labels at or beyond this value.
     */
    private int totalX;
    private View viewStartPlan;
    private ImageView ivLocation;
    /**
     * Latest location from AMap. It is null until the first fix, and createReverse and
     * createBackStart return early while it is null.
     */
    private LatLng curLatLng;
    private GaodeNaviHelper gaodeNaviHelper;
    private LinearLayout ctvTitle;
    /**
     * True while llBottom5 is pulled up by a negative top margin. Both the switch click and
     * showEditPoiDialog reset it, along with the margin and the arrow icon.
     */
    private boolean isShowPoint;
    private ShareFileDialog shareFileDialog;

    /**
     * Builds the screen in a fixed order. Views are bound first so mapView exists, then the map
     * lifecycle is forwarded, then the map and chart are configured, and then the route request is
     * started. Lists are created before getRouteById so the later asynchronous callbacks always
     * find them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_detail);
        initView();
        // AMap's MapView must get onCreate with the saved state before getMap() is used below.
        mapView.onCreate(savedInstanceState);
        routeId = getIntent().getIntExtra("routeId", 0);
        // This default applies only until updateData replaces it with the route owner's id.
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
        // The adapter is given the list instance itself, not a copy. Later add, remove or set
        // calls followed by notifyDataSetChanged update the rows.
        markPointAdapter = new MarkPointAdapter(R.layout.item_mark_point, markPointInfoList);
        // Only the view_delete child reports child clicks. A tap anywhere else on the row goes to
        // the item click listener below.
        markPointAdapter.addChildClickViewIds(R.id.view_delete);
        markPointAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.view_delete) {
                    // The loading dialog opened here is closed by delMarkPoint on both success and
                    // failure.
                    showLoadingDialog();
                    delMarkPoint(position);
                }
            }
        });
        markPointAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // 编辑兴趣点
                showEditPoiDialog(position);
            }
        });
        rvPoint.setLayoutManager(new LinearLayoutManager(this));
        rvPoint.setAdapter(markPointAdapter);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // The stored style picks the map type with the same mapping as the three options in
        // showMapTypeDialog.
        curMapStyle = UserInfoHelper.getInstance().getRouteMapStyle();
        if (curMapStyle == 0) {
            aMap.setMapType(1);
        } else if (curMapStyle == 1) {
            aMap.setMapType(3);
        } else {
            aMap.setMapType(2);
        }
        // Supplies the info-window view used when the chart selection marker calls showInfoWindow.
        MapInfoWinAdapter adapter = new MapInfoWinAdapter(this);
        aMap.setInfoWindowAdapter(adapter);
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Mark-point markers carry an object string "point_<id>" set in upDateMap. The id
                // after the underscore is parsed and looked up by id rather than by position, so
                // the lookup still works after list removals. For example, "point_42" gives 42.
                // Returning true for every marker tells AMap the click was handled, so its default
                // behavior is skipped even for untagged markers.
                Log.e(TAG, "setOnMarkerClickListener");
                if (marker.getObject() != null) {
                    String markId = marker.getObject().toString();
                    if (!TextUtils.isEmpty(markId)) {
                        if (markId.startsWith("point")) {
                            int id = Integer.parseInt(markId.split("_")[1]);
                            int pos = -1;
                            for (int i = 0; i < markPointInfoList.size(); i++) {
                                if (markPointInfoList.get(i).getId() == id) {
                                    pos = i;
                                    break;
                                }
                            }
                            // pos stays -1 when no entry has that id, for example after the point
                            // was deleted, and then nothing opens.
                            if (pos != -1) {
                                showEditPoiDialog(pos);
                            }
                            return true;
                        }
                    }
                }
                return true;
            }
        });
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap or long press anywhere on the map closes the mark-point editor if one was
                // created.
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
                // firstZoom is set only once, on the first camera settle, which comes after the
                // route is fitted. It is that zoom plus 2, capped at 16. A fit at 11.3 gives 13.3,
                // and a fit at 14.5 gives 16. showEditPoiDialog uses it as the minimum zoom when
                // focusing a point.
                if (firstZoom == -1) {
                    if (cameraPosition.zoom + 2 >= 16) {
                        firstZoom = 16;
                    } else {
                        firstZoom = cameraPosition.zoom + 2;
                    }
                }
            }
        });
        // The 3D toggle stays hidden even though its click listener is registered below.
        tv3d.setVisibility(View.GONE);
        // This loading dialog is closed by the failure callbacks of the request or the download,
        // or at the end of upDateMap.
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
        ivLocation.setOnClickListener(this);
        viewMark.setOnClickListener(this);
        // Location updates start right away, and start again whenever a GetLocSuccessEvent
        // arrives.
        activeLoc();
        // The helper is initialized once here and used only by createBackStart.
        gaodeNaviHelper = new GaodeNaviHelper();
        gaodeNaviHelper.init(this);
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // The guard prevents a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Re-applies the location style and listener after another part of the app reports a
     * successful location fix.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocSuccessEvent(GetLocSuccessEvent event) {
        activeLoc();
    }

    /**
     * Turns on AMap location updates every 2000 ms with the built-in location icon hidden. Each
     * fix goes to updateLoc, which draws a custom marker instead. Calling this again replaces both
     * the style and the listener rather than adding more.
     */
    private void activeLoc() {
        aMap.setMyLocationEnabled(true);
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.interval(2000);
        locationStyle.myLocationType(6);
        locationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(locationStyle);
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (location != null) {
                    updateLoc(location.getLatitude(), location.getLongitude());
                }
            }
        });
    }

    /**
     * Queries the route by routeId with the session and current user id. On success, the result
     * becomes routeInfo and updateData runs. On failure, only the loading dialog is closed and the
     * screen stays empty.
     */
    private void getRouteById() {
        QueryRouteRequest request = new QueryRouteRequest();
        request.setId(routeId);
        request.setSession(getSession());
        request.setUserId(getUserId_2());
        RetrofitUtils.getApiUrl()
                .queryRouteById(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<RouteInfo>() {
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
     * Fills the header from routeInfo and then starts the GPX download. The owner id is copied
     * into userId first, so later ownership checks compare against the route owner.
     */
    private void updateData() {
        userId = routeInfo.getUserId();
        // Each certification image becomes a 20 dp square with an 8 dp left margin. removeAllViews
        // first keeps a repeated call from adding duplicates. With no images, the row stays in the
        // layout as INVISIBLE.
        if (routeInfo.getCertifiUrl() != null && routeInfo.getCertifiUrl().size() > 0) {
            viewCer.setVisibility(View.VISIBLE);
            viewCer.removeAllViews();
            for (int i = 0; i < routeInfo.getCertifiUrl().size(); i++) {
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dipToPx(getContext(), 20), AppUtils.dipToPx(getContext(), 20));
                lp.setMargins(AppUtils.dipToPx(getContext(), 8), 0, 0, 0);
                imageView.setLayoutParams(lp);
                imageView.setId(View.generateViewId());
                GlideUtils.loadImgByUrl(getContext(), imageView, routeInfo.getCertifiUrl().get(i).getCertifiImg());
                viewCer.addView(imageView);
            }
        } else {
            viewCer.setVisibility(View.INVISIBLE);
        }
        // Routes flagged as coming from a device hide the more menu, so the rename, edit, copy and
        // delete options cannot be reached.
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
        UnitBean distanceBean = UnitConversionUtil.distanceSetting(routeInfo.getDistance());
        tvDistance.setText(distanceBean.getValue());
        tvDistanceUnit.setText(distanceBean.getUnit());
        try {
            // createDate is a numeric string. If it does not parse, the exception is caught and
            // the date text keeps its previous content.
            long time = Long.parseLong(routeInfo.getCreateDate());
            String date = DateUtils.longToString(time, "yyyy-MM-dd HH:mm");
            tvDateTime.setText(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Ascent is shown in the user's unit through UnitConversionUtil.
        UnitBean ascentBean = UnitConversionUtil.altitudeSetting1(routeInfo.getAscent());
        tvAscent.setText(ascentBean.getValue());
        tvAscentUnit.setText(ascentBean.getUnit());
        // The descent slot actually shows the average uphill slope: getAvgUpSlope divided by 100
        // with scale 1, followed by "%". For example, 1250 is shown as 12.5 %.
        tvDescent.setText(String.valueOf(BigDecimalUtils.div(routeInfo.getAvgUpSlope(), 100.0, 1)));
        tvDescentUnit.setText("%");
        // The local path is external files dir / current user id / gpx / routeNo.gpx. It uses the
        // viewer's id, not the owner's, so another user's route is stored under the viewer's
        // folder.
        String gpxFilePath = FileUtil.getExternalFilesDir() + File.separator +
                getUserId_2() + File.separator + "gpx" + File.separator + routeInfo.getRouteNo() + ".gpx";
        Log.e(TAG, "gpxFilePath==" + gpxFilePath);
        gpxFile = new File(gpxFilePath);
        Log.e(TAG, "down gpx");
        downLoadGpx(gpxFilePath);
    }

    /**
     * Sets up the chart once, before any data exists. There is no legend, description, right axis
     * or border, dragging is allowed, and all zooming is off. showLineChart later only replaces
     * the data and the axis ranges.
     */
    private void initLineChart() {
        // The visible x range never shrinks below 3 chart units.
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
        lineChart.setHardwareAccelerationEnabled(false);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(getResColor(R.color.color_76777D));
        leftAxis.setTextSize(10f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setXOffset(5);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(getResColor(R.color.color_76777D));
        xAxis.setTextSize(10f);
        // Formats x labels as distances. A label at or beyond totalX also gets the unit in
        // brackets. If that last value is 10 or less it gets a U+2005 space after it as well, as
        // in "8.5(km)" plus the space. Inner labels are plain numbers.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value >= totalX) {
                    String dis = UnitConversionUtil.distanceSetting(value).getValue();
                    if (Double.parseDouble(dis) > 10) {
                        return dis + "(" + UnitConversionUtil.getUnit() + ")";
                    } else {
                        return dis + "(" + UnitConversionUtil.getUnit() + ")" + '\u2005';
                    }
                } else {
                    String dis = UnitConversionUtil.distanceSetting(value).getValue();
                    return dis;
                }
            }
        });
        // The LatLng stored on each entry comes from the unconverted track coordinates. It is
        // converted with GPSUtil.gps84_To_Gcj02 before placing the map marker. The marker is
        // created on the first selection and moved afterwards. Its snippet holds the entry's x
        // value converted to the user's distance unit.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Object data = e.getData();
                if (data instanceof LatLng) {
                    LatLng latLng = (LatLng) data;
                    double[] dGps84 = GPSUtil.gps84_To_Gcj02(latLng.latitude, latLng.longitude);
                    if (showDistanceMark == null) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_show_distance, mapView, false);
                        // zIndex 101 keeps this marker above the waypoint markers at 100 and the
                        // track at 99.
                        showDistanceMark = aMap.addMarker(new MarkerOptions()
                                .position(new LatLng(dGps84[0], dGps84[1]))
                                .zIndex(101)
                                .icon(BitmapDescriptorFactory.fromView(view)));
                    } else {
                        showDistanceMark.setPosition(new LatLng(dGps84[0], dGps84[1]));
                    }
                    UnitBean distanceBean = UnitConversionUtil.distanceSetting(e.getX());
                    showDistanceMark.setSnippet(distanceBean.getValue() + distanceBean.getUnit());
                    showDistanceMark.showInfoWindow();
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
        // When a touch on the chart ends, the marker clean-up is rescheduled for 200 ms later.
        // Removing the pending runnable first means only the last gesture's timer counts.
        lineChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                Log.e("Route", "onChartGestureEnd");
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 200);
            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

            }

            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {

            }
        });
        // The marker view is attached to the chart so it can position itself against the chart's
        // bounds.
        LineChartMarkerView mv = new LineChartMarkerView(this, R.layout.view_route_chart_mark);
        mv.setChartView(lineChart);
        lineChart.setMarker(mv);
    }

    /**
     * Created while the activity is constructed, so it posts to the main thread's looper.
     * onDestroy clears it so the clean-up runnable cannot run after the map is destroyed.
     */
    private final Handler handler = new Handler();
    /**
     * Hides and removes the distance marker and nulls the field. The next chart selection then
     * creates a new marker instead of moving a removed one.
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

    private Marker showDistanceMark;

    /**
     * Downloads the route file from routeInfo.getRoute() to filePath. A successful download goes
     * to pairXml. A failed one only closes the loading dialog, leaving the map empty and isLoadOk
     * false.
     */
    private void downLoadGpx(String filePath) {
        RetrofitUtils.downloadUrl(routeInfo.getRoute())
                .execute(filePath, new FileDownloadCallback<File>() {
                    @Override
                    public void onSuccess(File file) {
                        pairXml(file);
                    }

                    @Override
                    public void onFail(Throwable t) {
                        hideLoadingDialog();
                    }

                    @Override
                    public void onProgress(long bytesRead, long contentLength) {
                    }
                });
    }

    /**
     * Parsing, coordinate conversion, slope analysis and share-file creation go in doOnIOThread.
     * Drawing goes in doOnUIThread through upDateMap, which reads every list and value filled
     * here.
     */
    private void pairXml(File gpxFile) {
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void t) {
                upDateMap();
            }

            @Override
            public void doOnIOThread() {
                // The shared lists are cleared before they are filled, so the parse replaces their
                // contents instead of adding to them.
                wptList.clear();
                trkptList.clear();
                elevationResponseList.clear();
                roadList.clear();
                PairXmlResult result = XmlUtils.pareXml(gpxFile.getPath());
                wpLatLngBeanList = result.getWptList();
                trkLatLngBeanList = result.getGpsLatLngList();
                // Each waypoint is converted to the map's coordinates for drawing, while
                // wpLatLngBeanList keeps the originals.
                for (LatLngBean bean : wpLatLngBeanList) {
                    double[] dGps84 = GPSUtil.gps84_To_Gcj02(bean.latitude, bean.longitude);
                    LatLng latLng = new LatLng(dGps84[0], dGps84[1]);
                    wptList.add(latLng);
                }
                // Each track point is stored twice at the same index: converted in trkptList for
                // drawing, and original in gpsLatLngList for distances and chart coordinates.
                for (LatLngBean bean : trkLatLngBeanList) {
                    double[] dGps84 = GPSUtil.gps84_To_Gcj02(bean.latitude, bean.longitude);
                    LatLng latLng = new LatLng(dGps84[0], dGps84[1]);
                    trkptList.add(latLng);
                    gpsLatLngList.add(new LatLng(bean.latitude, bean.longitude));
                }
                elevationResponseList.addAll(result.getElevationResponseList());
                roadList.addAll(result.getRoadList());
                Log.e(TAG, "trkptList==" + trkptList.size());
                Log.e(TAG, "roadList==" + roadList.size());
                Log.e(TAG, "gpsLatLngList==" + gpsLatLngList.size());
                Log.e(TAG, "elevationResponseList==" + elevationResponseList.size());
                // Must run after gpsLatLngList and elevationResponseList are filled, because it
                // pairs them by index.
                slopeAnalysis(); // 分析坡度信息、
                minAltitude = result.getMinAltitude();
                maxAltitude = result.getMaxAltitude();
                // The share file is written from the unconverted beans, together with the road
                // names and elevations.
                shareGpxFile = XmlUtils.createShareAltitudeXML(routeInfo.getRouteNo(), wpLatLngBeanList,
                        trkLatLngBeanList, roadList, elevationResponseList);
            }
        });
    }

    /**
     * 分析坡度信息
     */
    private void slopeAnalysis() {
        // Builds one row per sample: cumulative distance, elevation, latitude, longitude.
        // Distances add up MapUtils.getDistance between consecutive original points. For example,
        // gaps of 100 and 250 give distances 0, 100 and 350. Nothing is built unless both lists
        // are non-empty and the same length. The rows go to SlopeUtil for segment analysis and
        // then into altitudeChartData, which is also stored in routeViewModel.
        List<double[]> disEleList = new ArrayList<>();
        double distance = 0.0;
        if (elevationResponseList.size() > 0 && elevationResponseList.size() == gpsLatLngList.size()) {
            for (int i = 0; i < elevationResponseList.size(); i++) {
                double[] disEle = new double[4];
                if (i == 0) {
                    disEle[0] = 0;
                    disEle[1] = elevationResponseList.get(i).getElevation();
                } else {
                    double temp = MapUtils.getDistance(
                            gpsLatLngList.get(i - 1).longitude, gpsLatLngList.get(i - 1).latitude,
                            gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude);
                    distance = distance + temp;
                    disEle[0] = distance;
                    disEle[1] = elevationResponseList.get(i).getElevation();
                }
                disEle[2] = gpsLatLngList.get(i).latitude;
                disEle[3] = gpsLatLngList.get(i).longitude;
                disEleList.add(disEle);
            }
            List<EleAnalysisResponseVo> eleAnalysisResponseVos = SlopeUtil.getEleAnalysis(disEleList);
            altitudeChartData = SlopeUtil.extractDisEleList(disEleList, eleAnalysisResponseVos);
            routeViewModel.altitudeChartData = altitudeChartData;
        }
    }

    /**
     * Set in onDestroy. upDateMap checks it because the parse can finish after the screen is gone.
     */
    private boolean isDestroy = false;

    /**
     * Draws everything the parse produced and closes the loading state. It returns at once if the
     * activity was already destroyed, before touching the map.
     */
    private void upDateMap() {
        Log.e(TAG, "isDestroy==" + isDestroy);
        if (isDestroy) {
            return;
        }
        // With no waypoints, A and B markers go on the first and last track points, and those two
        // points are added to wptList. This gives later users of wptList a start and an end. With
        // an empty track as well, no markers are added.
        if (wptList.size() == 0) {
            if (trkptList.size() > 0) {
                // 起点
                View viewA = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
                TextView tvNameA = viewA.findViewById(R.id.tv_name);
                tvNameA.setText("A");
                Marker markStart = aMap.addMarker(new MarkerOptions()
                        .position(trkptList.get(0))
                        .zIndex(100)
                        .icon(BitmapDescriptorFactory.fromView(viewA)));
                markStart.setClickable(false);
                wptList.add(trkptList.get(0));
                // 终点
                View viewB = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
                TextView tvNameB = viewB.findViewById(R.id.tv_name);
                tvNameB.setText("B");
                Marker markEnd = aMap.addMarker(new MarkerOptions()
                        .position(trkptList.get(trkptList.size() - 1))
                        .zIndex(100)
                        .icon(BitmapDescriptorFactory.fromView(viewB)));
                markEnd.setClickable(false);
                wptList.add(trkptList.get(trkptList.size() - 1));
            }
        } else {
            // Waypoint labels run A, 1, 2, …, B. Four waypoints give A, 1, 2, B. A single waypoint
            // gets only A, because the i == 0 check comes first.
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
                Marker marker = aMap.addMarker(new MarkerOptions()
                        .position(wptList.get(i))
                        .zIndex(100)
                        .icon(BitmapDescriptorFactory.fromView(view)));
                marker.setClickable(false);
            }
        }
        // The track is one polyline, 30 px wide, textured with map_alr. Texture index 0 is used
        // for the whole line. Its zIndex of 99 places it below the waypoint markers at 100.
        List<BitmapDescriptor> textureList = new ArrayList<>();
        textureList.add(BitmapDescriptorFactory.fromResource(R.drawable.map_alr));
        List<Integer> textureIndexList = new ArrayList<>();
        textureIndexList.add(0);
        PolylineOptions options = new PolylineOptions();
        options.width(30);
        options.addAll(trkptList);
        options.setCustomTextureList(textureList);
        options.setCustomTextureIndex(textureIndexList);
        options.zIndex(99);
        aMap.addPolyline(options);
        // The camera fits every track point. The padding is 120 px on the left, top and right, and
        // 280 dp at the bottom.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < trkptList.size(); i++) {
            builder.include(new LatLng(trkptList.get(i).latitude, trkptList.get(i).longitude));
        }
        int bottom = dipToPx(280f);
        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), 120, 120, 120, bottom));
        String unit = "(" + UnitConversionUtil.getAltitudeUnit() + ")";
        tvUnit.setText(unit);
        // The y range comes from ChartUtils.getAltitudeDifference on the converted max and min.
        // The minimum is element 1 and the maximum is element 1 plus five times element 0. For
        // example, {20, 100} gives an axis from 100 to 200.
        int[] altitudeDifference = ChartUtils.getAltitudeDifference(
                Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()),
                Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
        showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1),
                getResColor(R.color.main_color), altitudeDifference[0] * 5 + altitudeDifference[1],
                altitudeDifference[1]);
        // 显示兴趣点数据
        List<MarkPoint> pointsList = routeInfo.getPointsList();
        // Each point's type is looked up in the local database. A point whose type is missing gets
        // neither a list entry nor a marker, which keeps markPointInfoList and markPointList the
        // same length.
        if (pointsList != null && pointsList.size() > 0) {
            for (MarkPoint pointsBean : pointsList) {
                // 查询POI信息
                PointTypeEntity pointType = DbUtils.getPointTypeById(pointsBean.getPointsTypeNo());
                if (pointType != null) {
                    double lat = pointsBean.getLat();
                    double lon = pointsBean.getLon();
                    MarkPointInfo info = new MarkPointInfo();
                    // The server altitude is divided by 100 (scale 2), converted to the user's
                    // unit, and then parsed as an int. For example, 123400 becomes 1234.00 before
                    // conversion.
                    String altitudeStr = UnitConversionUtil.altitudeSetting(BigDecimalUtils.div(pointsBean.getAltitude(), 100.0, 2)).getValue();
                    int altitude = Integer.parseInt(altitudeStr);
                    info.setAltitude(altitude);
                    info.setLat(lat);
                    info.setLng(lon);
                    info.setRoad(pointsBean.getRoadName());
                    info.setName(pointsBean.getPointsName());
                    info.setPointTypeEntity(pointType);
                    info.setId(pointsBean.getId());
                    info.setLatLng(pointsBean.getLatLon());
                    markPointInfoList.add(info);
                    // Point coordinates are stored unconverted and converted only for the marker
                    // position. The marker starts with the plain view_mark_point layout until
                    // loadMarkPointIcon replaces its icon.
                    double[] doublesGps84 = GPSUtil.gps84_To_Gcj02(lat, lon);
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                    Marker marker = aMap.addMarker(new MarkerOptions()
                            .position(new LatLng(doublesGps84[0], doublesGps84[1]))
                            .zIndex(99)
                            .icon(BitmapDescriptorFactory.fromView(view)));
                    // This tag format is what the marker click listener in onCreate parses.
                    marker.setObject("point_" + info.getId());
                    markPointList.add(marker);
                }
            }
            // Icons load asynchronously per index. Each callback updates the marker at the same
            // position in markPointList.
            for (int i = 0; i < markPointList.size(); i++) {
                loadMarkPointIcon(i);
            }
        }
        markPointAdapter.notifyDataSetChanged();
        // The mark button shows the count in brackets, for example "(3)", and is hidden when there
        // are no points.
        if (markPointInfoList.size() > 0) {
            viewMark.setVisibility(View.VISIBLE);
            String content = "(" + markPointInfoList.size() + ")";
            tvMarkCount.setText(content);
        } else {
            viewMark.setVisibility(View.INVISIBLE);
        }
        ivDetail.setVisibility(View.VISIBLE);
        hideLoadingDialog();
        // Set last, so any click that checks isLoadOk sees only a fully drawn screen.
        isLoadOk = true;
    }

    /**
     * Loads the point type icon with Glide, bound to this activity. When the drawable arrives, it
     * is put into a new view_mark_point view, which becomes the marker's icon at the same index.
     * If the load fails, the placeholder icon stays.
     */
    private void loadMarkPointIcon(int pos) {
        MarkPointInfo markPointInfo = markPointInfoList.get(pos);
        String url = markPointInfo.getPointTypeEntity().getPointsTypeUrl();
        Glide.with(this)
                .load(url)
                .dontAnimate()
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView imageView = view.findViewById(R.id.iv_poi);
                        imageView.setImageDrawable(resource);
                        markPointList.get(pos).setIcon(BitmapDescriptorFactory.fromView(view));
                    }
                });
    }

    /**
     * Rebuilds the chart from altitudeChartData. It returns without changing the chart when the
     * data or its rows are missing or empty. max and min are the y-axis limits already in the
     * user's altitude unit.
     */
    private void showLineChart(DisEleListEleAnalysisVo altitudeChartData, Drawable drawable, int color,
                               double max, double min) {
        Log.i("showLineChart", "max=" + max + "min=" + min);
        if (altitudeChartData == null) {
            return;
        }
        List<double[]> disEle = altitudeChartData.disEle;
        if (null == disEle || disEle.size() == 0) {
            return;
        }
        lineChart.clear();
        YAxis yAxis = lineChart.getAxisLeft();
        // The label count is first set without forcing and is set again as forced 3 after the
        // limits, so exactly three y labels span min to max.
        yAxis.setLabelCount(3, false);
        yAxis.removeAllLimitLines();
        LineData data1 = (LineData) lineChart.getData();
        if (data1 != null && data1.getDataSetCount() > 0) {
            data1.removeDataSet(0);
        }
        yAxis.setSpaceBottom(0);
        yAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(Math.round(value));
            }
        });
        yAxis.setAxisMinimum((float) min);
        yAxis.setAxisMaximum((float) max);
        yAxis.setLabelCount(3, true);
        ArrayList<Entry> values = new ArrayList<>();
        // x values are relative to the first row's distance, so the chart always starts at 0. Each
        // entry keeps its original coordinate for the selection marker.
        double firstDouble = disEle.get(0)[0];
        for (double[] doubles : disEle) {
            Entry entry = new Entry((float) (doubles[0] - firstDouble), UnitConversionUtil.altitudeData(doubles[1]));
            entry.setData(new LatLng(doubles[2], doubles[3]));
            values.add(entry);
        }
        double distance = disEle.get(0)[0];
        // For example, a last distance of 25300.7 gives totalX 25300, which is both the axis
        // maximum and the formatter's threshold for the unit suffix.
        totalX = (int) (disEle.get(disEle.size() - 1)[0] - distance);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(totalX);
        // Four forced x labels include both ends. setAvoidFirstLastClipping keeps the end labels
        // inside the chart.
        xAxis.setLabelCount(4, true);
        xAxis.setAvoidFirstLastClipping(true);
        LineDataSet set1;
        // create a dataset and give it a type
        set1 = new LineDataSet(values, "");
        set1.setDrawIcons(true);
        set1.setLineWidth(1f);
        set1.setDrawCircleHole(false);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);
        set1.setColor(color);
        set1.setFormLineWidth(1f);
        set1.setFormSize(5f);
        set1.setIconsOffset(MPPointF.getInstance(5f, 5f));
        // The fill reaches down to the axis minimum rather than zero, so the gradient covers the
        // whole area under the line when min is above zero.
        set1.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return lineChart.getAxisLeft().getAxisMinimum();
            }
        });
        // set the filled area
        set1.setDrawFilled(true);
        set1.setFillDrawable(drawable);
        set1.setDrawHorizontalHighlightIndicator(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the data sets
        // Slope segments are added after the base set, so the base set stays at index 0 and the
        // segments draw over it.
        addSlopeLine(dataSets, disEle);
        Log.e("AltitudeAnalysis", "dataSets==" + dataSets.size());
        LineData lineData = new LineData(dataSets);
        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    /**
     * Adds one data set per analyzed segment. Each covers rows from getStartDisIndex to
     * getEndDisIndex inclusive, so start 10 and end 25 give 16 entries. Both branches of the inner
     * check build the same entry. Highlighting is off for these sets, so touches select the base
     * set, whose entries carry coordinates.
     */
    private void addSlopeLine(ArrayList<ILineDataSet> dataSets, List<double[]> disEle) {
        List<EleAnalysisResponseVo> eleAnalysisResponseVoList = altitudeChartData.getEleAnalysis();
        if (eleAnalysisResponseVoList == null) {
            return;
        }
        for (int i = 0; i < eleAnalysisResponseVoList.size(); i++) {
            ArrayList<Entry> values = new ArrayList<>();
            double firstDouble = disEle.get(0)[0];
            for (int j = 0; j < disEle.size(); j++) {
                if (j >= eleAnalysisResponseVoList.get(i).getStartDisIndex() &&
                        j <= eleAnalysisResponseVoList.get(i).getEndDisIndex()) {
                    if (j == eleAnalysisResponseVoList.get(i).getEndDisIndex()) {
                        Entry entry = new Entry((float) (disEle.get(j)[0] - firstDouble), UnitConversionUtil.altitudeData(disEle.get(j)[1]));
                        values.add(entry);
                    } else {
                        Entry entry = new Entry((float) (disEle.get(j)[0] - firstDouble), UnitConversionUtil.altitudeData(disEle.get(j)[1]));
                        values.add(entry);
                    }
                }
            }
            LineDataSet set1;
            set1 = new LineDataSet(values, "");
            set1.setDrawIcons(true);
            set1.setLineWidth(2f);
            set1.setDrawCircleHole(false);
            set1.setDrawValues(false);
            set1.setDrawCircles(false);
            // Levels 0 to 4 each map to their own slope color. Any other level falls back to the
            // main color.
            int level = eleAnalysisResponseVoList.get(i).getLevel();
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
            set1.setHighlightEnabled(false);
            dataSets.add(set1); // add the data sets
        }
    }

    private void initView() {
        ivRouteType = findViewById(R.id.iv_route_type);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        tvRouteNo = (TextView) findViewById(R.id.tv_route_no);
        tvDateTime = (TextView) findViewById(R.id.tv_date_time);
        mapView = (MapView) findViewById(R.id.mapView);
        tv3d = (TextView) findViewById(R.id.tv_3d);
        ivMapSelect = (ImageView) findViewById(R.id.iv_map_select);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llMore = (LinearLayout) findViewById(R.id.ll_more);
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
        viewStartPlan = findViewById(R.id.view_start_plan);
        viewCer = findViewById(R.id.view_cer);
        flContent = findViewById(R.id.fl_content);
        viewMark = findViewById(R.id.view_mark);
        tvMarkCount = findViewById(R.id.tv_mark_count);
        ivLocation = findViewById(R.id.iv_location);
        ctvTitle = findViewById(R.id.ctv_title);
    }

    /**
     * Dispatches by view id. Most branches first check routeInfo and isLoadOk, because the needed
     * data exists only after upDateMap has run.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back) {
            finish();
        } else if (id == R.id.ll_more) {
            if (routeInfo == null || !isLoadOk) {
                return;
            }
            showDetailDialog();
        } else if (id == R.id.iv_map_select) {
            if (!isLoadOk) {
                return;
            }
            if (editMarkPoiDialog != null) {
                editMarkPoiDialog.dismiss();
            }
            showMapTypeDialog();
        } else if (id == R.id.view_share) {
            if (routeInfo == null || !isLoadOk) {
                return;
            }
            if (shareGpxFile == null) {
                return;
            }
            // With Constant.isGooglePlay set, the file goes straight to shareFile. Otherwise a
            // dialog offers the same option plus WeChat. Each share path records statistic code 1.
            if (Constant.isGooglePlay) {
                shareFile(shareGpxFile);
                WorkUtils.updateRouteStatistic(1, routeId);
            } else {
                showShareFileDialog();
            }
        } else if (id == R.id.view_send_dev) {
            if (routeInfo == null || !isLoadOk) {
                return;
            }
            // isFastClick drops repeated taps, so one press posts only one send request.
            if (isFastClick()) {
                return;
            }
            WorkUtils.updateRouteStatistic(2, routeId);
            // The posted event carries the route number, download URL, name and distance cut to an
            // int. Whichever subscriber handles transfer to the device acts on it.
            SendRouteToDevEvent sendRouteToDevEvent = new SendRouteToDevEvent();
            sendRouteToDevEvent.setDistance((int) routeInfo.getDistance());
            sendRouteToDevEvent.setRouteNo(routeInfo.getRouteNo());
            sendRouteToDevEvent.setRouteUrl(routeInfo.getRoute());
            sendRouteToDevEvent.setRouteName(routeInfo.getName());
            EventBus.getDefault().post(sendRouteToDevEvent);
        } else if (id == R.id.iv_collect) {
            if (routeInfo != null) {
                // Collect status 0 means not collected. Any other value leads to the cancel
                // request.
                if (routeInfo.getCollectStatus() == 0) {
                    collect();
                } else {
                    cancelCollect();
                }
            }
        } else if (id == R.id.view_point_switch) {
            // The switch alternates llBottom5's top margin between 16 dp (collapsed) and −150 dp
            // (pulled up), and swaps the arrow icon.
            if (isShowPoint) {
                isShowPoint = false;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_show);
                int marginTop = dipToPx(16);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                params.setMargins(0, marginTop, 0, 0);
                llBottom5.setLayoutParams(params);
            } else {
                isShowPoint = true;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
                int marginTop = dipToPx(150) * -1;
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                params.setMargins(0, marginTop, 0, 0);
                llBottom5.setLayoutParams(params);
            }
        } else if (id == R.id.iv_look_out) {
            if (altitudeChartData == null || !isLoadOk) {
                return;
            }
            // 跳转海拔分析界面
            if (isFastClick()) {
                return;
            }
            // Chart data goes through the shared routeViewModel, while the altitude limits go as
            // extras.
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
            // The full-detail screen gets the same list instances through routeViewModel, not
            // copies.
            routeViewModel.markPointInfoList = markPointInfoList;
            routeViewModel.trkptList = trkptList;
            routeViewModel.wptList = wptList;
            routeViewModel.routeId = routeId;
            routeViewModel.userId = userId;
            jumpPage(RouteFullDetailActivity.class);
        } else if (id == R.id.iv_avatar) {
            if (isFastClick()) {
                return;
            }
            Intent intent1 = new Intent(this, PersonalZoneActivity.class);
            intent1.putExtra("userId", userId);
            startActivity(intent1);
        } else if (id == R.id.iv_location) {
            // The camera centers on the last fix at zoom 16 if one exists. The permission check
            // runs either way.
            if (curLatLng != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, 16));
            }
            checkLocPermissions(true);
        } else if (id == R.id.view_mark) {
            // The mark list screen reads the points from routeViewModel. Its result is handled by
            // launcherMarkPoint.
            if (isLoadOk) {
                routeViewModel.markPointInfoList = markPointInfoList;
                routeViewModel.routeId = routeId;
                Intent intent2 = new Intent(this, MarkListActivity.class);
                launcherMarkPoint.launch(intent2);
            }
        }
    }

    /**
     * Registered as a field initializer, because the activity result API requires registration
     * before the activity is started. A RESULT_OK reply with "mark_id" opens that point in the
     * editor. When the id is not found, pos stays 0.
     */
    private final ActivityResultLauncher<Intent> launcherMarkPoint = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (result.getData() != null) {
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
                }
            }
    );

    /**
     * The dialog is created once and reused, but the three click listeners are set again on each
     * show. Each option stores the style index, persists it, marks the selection, closes the
     * dialog and switches the AMap type.
     */
    private void showMapTypeDialog() {
        if (routeMapTypeSelectDialog == null) {
            routeMapTypeSelectDialog = new RouteMapTypeSelectDialog(this, 0);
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

    /**
     * A new dialog is built on each open. Copy and edit both open EditRouteActivity with routeId,
     * and copy also passes isCopy. Reverse and back-to-start go to the builders below. For routes
     * owned by another user, setNotOwner limits the options.
     */
    private void showDetailDialog() {
        routeDetailDialog = new RouteDetailDialog(this);
        routeDetailDialog.setOnClickListener(new RouteDetailDialog.OnClickListener() {
            @Override
            public void onCopy() {
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(getContext(), EditRouteActivity.class);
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
                Intent intent = new Intent(getContext(), EditRouteActivity.class);
                intent.putExtra("routeId", routeId);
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

    /**
     * Deletes the route on the server. Only after success does it remove the local GPX file and
     * the local database row, post DelRouteEvent with the id, and close the screen. A failure only
     * closes the loading dialog.
     */
    private void delRoute() {
        showLoadingDialog();
        DeleteRouteRequest request = new DeleteRouteRequest();
        request.setId(routeId);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .delRoute(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String data) {
                        hideLoadingDialog();
                        try {
                            gpxFile.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        RouteInfoEntity entity = DbUtils.getRouteById(routeId);
                        if (entity != null) {
                            DbUtils.delRoute(entity);
                        }
                        DelRouteEvent event = new DelRouteEvent();
                        event.setId(routeId);
                        EventBus.getDefault().post(event);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Fills the dialog from routeInfo. Riding type and bike recommendation are 1-based in
     * routeInfo and 0-based in the dialog, so they are shifted down here and back up in
     * updateRouteInfo. For example, riding type 2 becomes index 1.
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
     * Sends the new name and visibility along with the type, riding type, recommendation and
     * address taken from the dialog. On success the same values go back into routeInfo, the header
     * and the local database entry, and ModifyRouteNameEvent tells other screens about the new
     * name.
     */
    private void updateRouteInfo(String name, int open) {
        UpdateRouteNameRequest request = new UpdateRouteNameRequest();
        request.setId(routeId);
        request.setName(name);
        request.setOpenStatus(open);
        request.setSession(getSession());
        request.setRouteType(saveRouteDialog.getRouteType());
        request.setRidingType(saveRouteDialog.getRidingType() + 1);
        request.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        request.setAddress(saveRouteDialog.getAddress());
        RetrofitUtils.getApiUrl()
                .updateRouteName(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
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
                        routeInfo.setOpen(open);
                        tvName.setText(name);
                        RouteInfoEntity entity = DbUtils.getRouteById(routeId);
                        if (entity != null) {
                            entity.setRouteName(name);
                            // The saved local entry is also marked with the current user's id.
                            entity.setUserId(getUserId_2());
                            DbUtils.saveRoute(entity);
                        }
                        ModifyRouteNameEvent routeEvent = new ModifyRouteNameEvent();
                        routeEvent.setId(routeId);
                        routeEvent.setName(name);
                        EventBus.getDefault().post(routeEvent);
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * The remaining lifecycle calls are forwarded to the MapView, which needs them to manage its
     * own resources.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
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
        try {
            mapView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Ignores a fix reported as exactly (-1, -1). Otherwise it records curLatLng and shows it with
     * a single marker, created once and moved afterwards. The marker sits at zIndex 0, below all
     * route markers, and its anchor at 0.7 of the height sits slightly below its center.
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
            locationMarker.setZIndex(0f);
            locationMarker.setClickable(false);
        } else {
            locationMarker.setZIndex(0f);
            locationMarker.setPosition(curLatLng);
        }
    }

    /**
     * Deletion runs only after the confirm button is pressed. The dialog is closed before the
     * request starts.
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
     * Collects the route. The collect status is changed and the icon updated only after the server
     * confirms, and then CollectRouteEvent carries the id to other screens.
     */
    private void collect() {
        showLoadingDialog();
        RouteCollectRequest request = new RouteCollectRequest();
        request.setSession(getSession());
        request.setRouteId(routeId);
        RetrofitUtils.getApiUrl()
                .addRouteCollect(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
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
     * Mirror of collect. It sets status 0, resets the icon and posts CancelCollectRouteEvent after
     * the server confirms.
     */
    private void cancelCollect() {
        showLoadingDialog();
        RouteCollectRequest request = new RouteCollectRequest();
        request.setSession(getSession());
        request.setRouteId(routeId);
        RetrofitUtils.getApiUrl()
                .deleteRouteCollect(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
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
                    public void onFailure(int code, int msgId) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * −1 until the first camera settle in onCameraChangeFinish.
     */
    private float firstZoom = -1;
    /**
     * Enlarged overlay marker drawn over the selected point at zIndex 111. It is removed when the
     * editor's onClose callback fires.
     */
    private Marker selMarker;

    private void showEditPoiDialog(int pos) {
        // Each open replaces the previous editor fragment in fl_content. commitAllowingStateLoss
        // lets the transaction run even after the activity's state has been saved.
        if (editMarkPoiDialog != null) {
            editMarkPoiDialog.dismiss();
        }
        editMarkPoiDialog = new EditMarkPointFragment();
        MarkPointInfo markPointInfo = markPointInfoList.get(pos);
        editMarkPoiDialog.setMarkPointInfo(markPointInfo);
        editMarkPoiDialog.setCallBack(new EditMarkPointFragment.CallBack() {
            @Override
            public void onClose() {
                if (selMarker != null) {
                    selMarker.remove();
                    selMarker = null;
                }
                if (editMarkPoiDialog != null && editMarkPoiDialog.isFragmentVisible()) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(editMarkPoiDialog)
                            .commitAllowingStateLoss();
                }
            }
        });
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_content, editMarkPoiDialog)
                .commitAllowingStateLoss();
        // Opening a point collapses the pulled-up panel, using the same margin and icon as the
        // switch click.
        if (isShowPoint) {
            isShowPoint = false;
            ivPoiSwitch.setImageResource(R.drawable.ic_pull_show);
            int marginTop = dipToPx(16);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
            params.setMargins(0, marginTop, 0, 0);
            llBottom5.setLayoutParams(params);
        }
        Marker marker = markPointList.get(pos);
        PointTypeEntity poi = markPointInfoList.get(pos).getPointTypeEntity();
        // The big icon is drawn once Glide delivers it. The overlay is created on the first
        // selection and moved and re-iconed afterwards, then brought to the top.
        Glide.with(this)
                .load(poi.getPointsTypeUrl())
                .dontAnimate()
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point_big, mapView, false);
                        ImageView imageView = view.findViewById(R.id.iv_poi);
                        imageView.setImageDrawable(resource);
                        if (selMarker == null) {
                            selMarker = aMap.addMarker(new MarkerOptions()
                                    .position(marker.getPosition())
                                    .zIndex(111)
                                    .icon(BitmapDescriptorFactory.fromView(view)));
                        } else {
                            selMarker.setPosition(marker.getPosition());
                            selMarker.setZIndex(111);
                            selMarker.setIcon(BitmapDescriptorFactory.fromView(view));
                        }
                        selMarker.setToTop();
                    }
                });
        // If the current zoom is already closer than firstZoom, the camera only pans. Otherwise it
        // zooms in to firstZoom. With firstZoom 13.3, zoom 15 pans and zoom 12 zooms to 13.3.
        float curZoom = aMap.getCameraPosition().zoom;
        if (curZoom > firstZoom) {
            aMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        } else {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), firstZoom));
        }
    }

    /**
     * Sends a request to delete the point at pos. On success it closes the editor and removes that
     * index from the info list, the map and the marker list, keeping the two lists aligned.
     */
    private void delMarkPoint(int pos) {
        DeletePointRequest request = new DeletePointRequest();
        request.setPointsId(markPointInfoList.get(pos).getId());
        request.setRouteId(routeId);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .deletePoints(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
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
                    public void onFailure(int code, int msgId) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * The event's position indexes both lists. The name, altitude and type are updated in place,
     * the row is refreshed, and the new type icon replaces the small marker and, if present, the
     * enlarged overlay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMarkPointEvent(ChangeMarkPointEvent changeMarkPointEvent) {
        if (changeMarkPointEvent == null) {
            return;
        }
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
                        ImageView imageView = view.findViewById(R.id.iv_poi);
                        imageView.setImageDrawable(resource);
                        markPointList.get(changeMarkPointEvent.getPos()).setIcon(BitmapDescriptorFactory.fromView(view));
                        if (selMarker != null) {
                            View bigView = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point_big, mapView, false);
                            ImageView bigImageView = bigView.findViewById(R.id.iv_poi);
                            bigImageView.setImageDrawable(resource);
                            selMarker.setIcon(BitmapDescriptorFactory.fromView(bigView));
                            selMarker.setToTop();
                        }
                    }
                });
    }

    /**
     * Removes the marker at the event's position and refreshes the list, then closes the editor
     * whether or not the event was null.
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
     * Any route modification event closes this screen. The event's contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyRouteEvent(ModifyRouteEvent modifyRouteEvent) {
        finish();
    }

    /**
     * Index 0 is the ride option and index 1 is the drive option. Route type 2 preselects index 0,
     * and any other type preselects index 1. Confirming maps 0 back to type 2 and 1 to type 1, but
     * only inside the save dialog, so nothing is saved until onSave.
     */
    private void changeModeDialog() {
        List<String> list = new ArrayList<>();
        list.add(getResString(R.string.ride_route));
        list.add(getResString(R.string.drive_route));
        int routeType = routeInfo.getRouteType() == 2 ? 0 : 1;
        selModeDialog = new SingleDialog(this, list, "", routeType);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String selStr, int pos) {
                if (saveRouteDialog != null) {
                    saveRouteDialog.setRouteType(pos == 0 ? 2 : 1);
                }
            }
        });
        selModeDialog.show();
    }

    /**
     * Back closes a visible point editor first, and only otherwise leaves the screen.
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
     * 创建反转路线
     */
    private void createReverse() {
        // Does nothing until a location fix exists. The unconverted waypoint, track, elevation and
        // road lists are reversed and written into a new GPX file. Its path goes to
        // CreateRouteActivity together with isCreateReverse and the route name.
        if (curLatLng == null) {
            return;
        }
        showNoCancelLoadingDialog();
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String gpxFilePath) {
                hideLoadingDialog();
                if (gpxFilePath != null) {
                    Intent intent = new Intent(getContext(), CreateRouteActivity.class);
                    intent.putExtra("source", 0);
                    intent.putExtra("isCreateReverse", true);
                    intent.putExtra("gpxFilePath", gpxFilePath);
                    intent.putExtra("routeName", routeInfo.getName());
                    startActivity(intent);
                }
            }

            @Override
            public void doOnIOThread() {
                // These locals hide the fields of the same name. The reversed copies go only into
                // the new file.
                List<LatLngBean> wptList = AppUtils.reverseList(wpLatLngBeanList);
                List<LatLngBean> trkptList = AppUtils.reverseList(trkLatLngBeanList);
                List<ElevationResponse> elevationResponseList1 = AppUtils.reverseList(elevationResponseList);
                List<String> roadList1 = AppUtils.reverseList(roadList);
                File path = XmlUtils.createXml(wptList, trkptList, elevationResponseList1, roadList1);
                setT(path.getPath());
            }
        });

    }

    /**
     * 创建从当前位置返回起点的路线
     */
    private void createBackStart() {
        // Plans a route from the current position to wptList.get(0), the route start. On success,
        // the two endpoints are turned back through tranLatLngBean to match the returned
        // gps84List, and a GPX file is written. CreateRouteActivity then opens with isBackStart.
        // The planning failure callback shows a toast.
        if (curLatLng == null) {
            return;
        }
        showNoCancelLoadingDialog();
        // The helper's listener is attached before planning and removed only in the success path,
        // once the file path is known.
        gaodeNaviHelper.addListener();
        gaodeNaviHelper.calculateRoute(curLatLng, wptList.get(0), 2,
                new GaodeNaviHelper.CallBack() {
                    @Override
                    public void onFailure() {
                        hideLoadingDialog();
                        showToast(getResString(R.string.route_search_error));
                    }

                    @Override
                    public void onSuccess(List<LatLng> gcj02List, List<LatLngBean> gps84List,
                                          List<String> compassRoadNameList, List<ElevationResponse> elevationResponseList) {
                        List<LatLngBean> wpList = new ArrayList<>();
                        wpList.add(tranLatLngBean(curLatLng));
                        wpList.add(tranLatLngBean(wptList.get(0)));
                        doTask(new Task<String>() {
                            @Override
                            public void doOnUIThread(String gpxFilePath) {
                                hideLoadingDialog();
                                if (gpxFilePath != null) {
                                    gaodeNaviHelper.removeListener();
                                    Intent intent = new Intent(getContext(), CreateRouteActivity.class);
                                    intent.putExtra("source", 0);
                                    intent.putExtra("isBackStart", true);
                                    intent.putExtra("gpxFilePath", gpxFilePath);
                                    intent.putExtra("routeName", routeInfo.getName());
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void doOnIOThread() {
                                File path = XmlUtils.createXml(wpList, gps84List, elevationResponseList, compassRoadNameList);
                                setT(path.getPath());
                            }
                        });
                    }
                });
    }

    /**
     * Converts a map coordinate back with GPSUtil.gcj02_To_Gps84, so it can be stored next to
     * unconverted beans.
     */
    private LatLngBean tranLatLngBean(LatLng gcj02) {
        double[] dousGps84 = GPSUtil.gcj02_To_Gps84(gcj02.latitude, gcj02.longitude);
        return new LatLngBean(dousGps84[0], dousGps84[1]);
    }

    /**
     * Offers the system share and a WeChat file message. Both close the dialog first and record
     * statistic code 1.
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
                // The WeChat message carries the file bytes and path, with the file name as title.
                // It is sent to a chat, and the current time makes the transaction string unique
                // for each send.
                WXFileObject wxFileObject = new WXFileObject();
                wxFileObject.fileData = AppUtils.getBytesByFile(shareGpxFile.getPath());
                wxFileObject.filePath = shareGpxFile.getPath();
                WXMediaMessage msg = new WXMediaMessage(wxFileObject);
                msg.title = shareGpxFile.getName();
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "file_" + System.currentTimeMillis();
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                IWXAPI iwxapi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID", true);
                iwxapi.sendReq(req);
                WorkUtils.updateRouteStatistic(1, routeId);
            }
        });
        shareFileDialog.show();
    }

    /**
     * isDestroy is set first, so a parse finishing later skips drawing. Pending chart clean-up is
     * cancelled and the map style goes out to other screens. The save dialog's nested dialogs are
     * closed before the save dialog itself.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        handler.removeCallbacksAndMessages(null);
        ChangeMapStyleEvent changeMapStyleEvent = new ChangeMapStyleEvent();
        changeMapStyleEvent.setStyle(curMapStyle);
        EventBus.getDefault().post(changeMapStyleEvent);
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
        closeDialogSafety(shareFileDialog);
    }
}
