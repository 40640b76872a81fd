/*
 * Edits a saved cycling or driving route on a map. It loads the route by id, downloads its GPX
 * track and parses it off the UI thread. It then draws the track with A and B markers and plots an
 * altitude and slope chart. Tapping the map appends a waypoint and asks the navigation engine for
 * a ride or drive route from the end of the drawn line. Dragging A or B re-plans the first or last
 * segment, and each result is simplified, given elevations and stored as one segment.
 * polylineList, allGpsList, allRoadList and allElevationResponseList must stay index-aligned, one
 * entry per segment. Saving writes a GPX from those lists, uploads it with temporary
 * object-storage credentials, then updates the route or, in copy mode, creates a new one.
 */
package com.belrerio.mema;

import android.app.Activity;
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
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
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
import com.belrerio.mema.eventbus.ModifyRouteEvent;
import com.belrerio.mema.eventbus.UpdateRouteListEvent;
import com.belrerio.mema.gaode.AMapUtil;
import com.belrerio.mema.gaode.MapInfoWinAdapter;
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

/**
 * Holds the whole edit session as mutable fields on the UI thread: waypoint markers, per-segment
 * track data, mark points and an undo stack. Network, navigation and image-loading callbacks all
 * read and write these fields, so the order in which they fire matters.
 */
public class EditRouteActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "EditRoute";
    private CommonTitleView ctvTitle;
    private MapView mapView;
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
    /**
     * Mark points exactly as the server returned them. On a normal save each one is sent back with
     * update status 2, after the current local list, whose entries carry status 3.
     */
    private List<MarkPoint> serverMarkPoint;
    private RouteInfo routeInfo;
    /**
     * True while the point list panel is pulled up, which is done by giving llBottom5 a negative
     * top margin in onClick.
     */
    private boolean isShowPoint;
    private int routeId;
    private LinearLayout llLeft;
    private RelativeLayout rlAltitude;
    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private ImageView ivLocation;
    private ImageView ivAltitude;
    private AMap aMap;
    private AMapNavi mAMapNavi;
    private LinearLayout viewStartPlan;
    private ImageView ivRideModeSwitch;
    private ImageView ivAddPoi;
    private ImageView ivRouteBack;
    private View viewTriangle;
    /**
     * Add-point mode flag. While it is true, a map tap opens the add-mark-point dialog instead of
     * extending the route.
     */
    private boolean isSelPoi;
    /**
     * False until B is first dragged on a route with more than two markers. That first drag cuts
     * the loaded track at its nearest point. Later drags re-plan from the end of the
     * second-to-last polyline instead.
     */
    private boolean hasMoveB;
    /**
     * Last position reported by the location listener. It stays null until the first fix, so
     * before then the locate button does nothing.
     */
    private LatLng curLatLng;
    private int sumAscent;
    private double sumDescent;
    private double avgUpSlope;
    /**
     * Running local id for mark points. It is used both as MarkPointInfo id and in the marker tag
     * "point_<id>". It only grows, so a deleted point's id is never handed out again.
     */
    private int markIndex;
    private EditMarkPoiDialog addMarkPoiDialog;
    private EditMarkPoiDialog editMarkPoiDialog;
    private Marker setPointMark;
    private List<LatLng> wptList;
    /**
     * Loaded GPX track in display coordinates. It is searched for the point nearest a neighbouring
     * marker when A or B is dragged. dealAltitude may later replace it with a subList view of
     * itself.
     */
    private List<LatLng> trkptList;
    /**
     * Same loaded track in its raw GPX coordinates. It is index-aligned with elevationResponseList
     * and roadList, and these three lists form segment 0 of the all*List collections.
     */
    private List<LatLng> gpsLatLngList;
    private boolean hasMoveA;
    private List<String> roadList;
    /**
     * Temporary enlarged marker shown while a mark-point dialog is open. Each dialog's dismiss
     * listener removes it.
     */
    private Marker selMarker;
    private List<ElevationResponse> elevationResponseList;
    private MarkPointAdapter markPointAdapter;
    /**
     * Map markers for mark points. Entry i draws markPointInfoList entry i, so every add and
     * remove must change both lists together.
     */
    private List<Marker> markPointList;
    private DisEleListEleAnalysisVo altitudeChartData;
    /**
     * Route waypoint markers in order. Index 0 is A and the last entry is B. Most planning code
     * reads get(0), get(1) and the last two entries, so it assumes at least two markers.
     */
    private List<Marker> markerList;
    private List<MarkPointInfo> markPointInfoList;
    private double sumDistance;
    private double maxAltitude;
    private double minAltitude;
    /**
     * One drawn polyline per route segment, in route order, matched by index with allGpsList,
     * allRoadList and allElevationResponseList.
     */
    private List<Polyline> polylineList;
    private TipDialog giveUpDialog;
    private List<List<String>> allRoadList;
    private List<List<LatLng>> allGpsList;
    private List<List<ElevationResponse>> allElevationResponseList;
    /**
     * Chart x span in whole metres, taken from the last cumulative distance. The x-axis formatter
     * appends the unit to any label at or beyond this value.
     */
    private int totalX;
    private SaveRouteDialog saveRouteDialog;
    private boolean isCopy;
    private String aliossUrl;
    private File xmlFile;
    private SingleDialog selModeDialog;
    private SelectRideModeDialog selectRideModeDialog;
    /**
     * Set by undo before it re-plans A or B. addPolylinesWithTexture then skips adding a new
     * history entry for that re-plan, and resets the flag afterwards.
     */
    private boolean isRevokeOp;
    /**
     * Undo stack. The op types used here are 0 = waypoint added by tap, 1 = mark point added, 2 =
     * mark point removed, 3 = B moved and 4 = A moved.
     */
    private List<HistoryOpInfo> historyOpInfoList;
    /**
     * Waypoint count right after loading. When undo brings the count back to this, the last marker
     * becomes draggable again.
     */
    private int oldMarkSize;
    private String curCity;
    /**
     * Positions of A and B after the last successful plan. revokePoint puts a dragged A or B back
     * there when planning fails.
     */
    private LatLng lastLatLngA;
    private LatLng lastLatLngB;
    private int curMapStyle;
    private boolean isDestroy = false;
    /**
     * Sent as updateRouteStatus: 1 if any re-plan happened. It is cleared when the undo stack
     * empties.
     */
    private boolean hasChange;
    private Marker locationMarker;
    private boolean isSearch;
    /**
     * Tell the shared navigation callback which end a pending plan belongs to. Both false means a
     * segment appended after a tap. dealAltitude, addPolylinesWithTexture and revokePoint all
     * branch on them.
     */
    private boolean isSearchStart;
    private boolean isSearchEnd;
    /**
     * Map marker that mirrors the chart selection. The runnable removes it 200 ms after a chart
     * gesture ends.
     */
    private Marker showDistanceMark;
    /**
     * A and B positions as first drawn. Undo falls back to these when no earlier move of the same
     * end is left in history.
     */
    private LatLng oldLatLngA;
    private LatLng oldLatLngB;

    /**
     * Re-plans the affected end when A or B is released. Markers are told apart by the string
     * stored with setObject.
     */
    AMap.OnMarkerDragListener markerDragListener = new AMap.OnMarkerDragListener() {
        @Override
        public void onMarkerDragStart(Marker marker) {
            Log.e(TAG, "onMarkerDragStart");
        }

        @Override
        public void onMarkerDrag(Marker marker) {
        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            Log.e(TAG, "onMarkerDragEnd");
            if (marker.getObject() != null) {
                String tag = marker.getObject().toString();
                // With only two markers, the whole A–B route is re-planned from A, passing -1 so
                // no track point is used. With more markers, the first B drag snaps the new
                // segment's start to the loaded track point nearest the marker before B.
                if ("mark_b".equals(tag)) {
                    Log.e(TAG, "markerList==" + markerList.size());
                    if (markerList.size() == 2) {
                        searchRouteResultB(-1);
                    } else {
                        Log.e(TAG, "hasMoveB==" + hasMoveB);
                        if (!hasMoveB) {
                            LatLng tempLatLng = markerList.get(markerList.size() - 2).getPosition();//获取 start
                            int index = -1;
                            // Points 10000 m or farther from the reference marker are never
                            // picked. If none is closer, index stays -1 and the marker's own
                            // position is used as the start.
                            double minLen = 10000;
                            for (int i = 0; i < trkptList.size(); i++) {
                                LatLng latLng = trkptList.get(i);
                                double len = AMapUtils.calculateLineDistance(tempLatLng, latLng);
                                if (len < minLen) {
                                    minLen = len;
                                    index = i;
                                }
                            }
                            searchRouteResultB(index);
                        } else {
                            searchRouteResultB(-1);
                        }
                    }
                } else if ("mark_a".equals(tag)) {
                    Log.e(TAG, "markerList==" + markerList.size());
                    if (markerList.size() == 2) {
                        searchRouteResultForStart(-1);
                    } else {
                        Log.e(TAG, "hasMoveA==" + hasMoveA);
                        // Mirrors the B case. On A's first drag the new segment ends at the track
                        // point nearest markerList.get(1), so the rest of the loaded track can be
                        // kept from there on.
                        if (!hasMoveA) {
                            LatLng tempLatLng = markerList.get(1).getPosition();//获取end
                            int index = -1;
                            double minLen = 10000;
                            for (int i = 0; i < trkptList.size(); i++) {
                                LatLng latLng = trkptList.get(i);
                                double len = AMapUtils.calculateLineDistance(tempLatLng, latLng);
                                if (len < minLen) {
                                    minLen = len;
                                    index = i;
                                }
                            }
                            searchRouteResultForStart(index);
                        } else {
                            searchRouteResultForStart(-1);
                        }
                    }
                }
            }
        }
    };

    /**
     * Track index picked by the nearest-point search in the drag listener. dealAltitude reads it
     * later, once planning succeeds, to cut the loaded track.
     */
    private int index;
    private final Handler handler = new Handler();
    /**
     * Removes the chart-to-map distance marker. It is posted with a delay from the chart gesture
     * listener.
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

    /**
     * When the location event arrives, the map's location layer and listener are set up again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocSuccessEvent(GetLocSuccessEvent event) {
        activeLoc();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_route);
        initView();
        // In copy mode the title changes, and saving creates a new route instead of updating this
        // one.
        isCopy = getIntent().getBooleanExtra("isCopy", false);
        if (isCopy) {
            ctvTitle.changeTitle(getResString(R.string.copy_route));
        }
        // MapView needs its lifecycle onCreate before getMap and any drawing. The remaining
        // lifecycle calls are forwarded further down.
        mapView.onCreate(savedInstanceState);
        // The planning toolbar and the finish button stay hidden until upDateMap has drawn the
        // loaded route.
        viewStartPlan.setVisibility(View.INVISIBLE);
        ctvTitle.setRightGone();
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        curMapStyle = UserInfoHelper.getInstance().getRouteMapStyle();
        // Saved route map style 0 maps to map type 1, style 1 to type 3, and any other value to
        // type 2.
        if (curMapStyle == 0) {
            aMap.setMapType(1);
        } else if (curMapStyle == 1) {
            aMap.setMapType(3);
        } else {
            aMap.setMapType(2);
        }
        MapInfoWinAdapter infoWinAdapter = new MapInfoWinAdapter(this);
        aMap.setInfoWindowAdapter(infoWinAdapter);
        // Markers tagged "point_<id>" open the edit dialog for the MarkPointInfo with that id.
        // Every other marker is handled like a map tap at its position. Returning true consumes
        // the click in both cases.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Log.e(TAG, "setOnMarkerClickListener");
                if (marker.getObject() != null) {
                    String tag = marker.getObject().toString();
                    // The id is parsed from the text after the underscore. For "point_3" that
                    // gives 3, and if no info has id 3, pos stays -1 and nothing opens.
                    if (!TextUtils.isEmpty(tag) && tag.startsWith("point")) {
                        String[] s = tag.split("_");
                        int id = Integer.parseInt(s[1]);
                        int pos = -1;
                        for (int i = 0; i < markPointInfoList.size(); i++) {
                            if (markPointInfoList.get(i).getId() == id) {
                                pos = i;
                                break;
                            }
                        }
                        if (pos != -1) {
                            showEditPoiDialog(pos);
                        }
                        return true;
                    }
                }
                onClickMap(marker.getPosition());
                return true;
            }
        });
        // A tap and a long press both go to onClickMap, so either one adds a waypoint or, in
        // add-point mode, a mark point.
        aMap.setOnMapClickListener(latLng -> {
            Log.e(TAG, "onMapClick");
            onClickMap(latLng);
        });
        aMap.setOnMapLongClickListener(latLng -> {
            Log.e(TAG, "onMapLongClick");
            onClickMap(latLng);
        });

        aMap.setOnMarkerDragListener(markerDragListener);

        // The route to edit. It defaults to 0 when the intent has no extra.
        routeId = getIntent().getIntExtra("routeId", 0);

        ctvTitle.setRightText(getResString(R.string.finish));
        ctvTitle.setRightTextColor(R.color.main_color);
        ctvTitle.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiveUpDialog();
            }
        });
        viewPointSwitch.setOnClickListener(this);
        ivLookOut.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
        ivRideModeSwitch.setOnClickListener(this);
        ivRouteBack.setOnClickListener(this);
        ivAddPoi.setOnClickListener(this);
        llBottom5.setOnClickListener(this);
        llLeft.setOnClickListener(this);
        ivSearch.setOnClickListener(this);


        // All collections are created here, before getRouteById starts its async chain that fills
        // them.
        historyOpInfoList = new ArrayList<>();
        wptList = new ArrayList<>();
        trkptList = new ArrayList<>();
        gpsLatLngList = new ArrayList<>();
        elevationResponseList = new ArrayList<>();
        roadList = new ArrayList<>();
        markPointList = new ArrayList<>();
        markPointInfoList = new ArrayList<>();
        markerList = new ArrayList<>();
        polylineList = new ArrayList<>();
        allRoadList = new ArrayList<>();
        allGpsList = new ArrayList<>();
        allElevationResponseList = new ArrayList<>();

        // The adapter is given markPointInfoList itself, so changes to that list show after
        // notifyDataSetChanged.
        markPointAdapter = new MarkPointAdapter(R.layout.item_mark_point, markPointInfoList);
        markPointAdapter.addChildClickViewIds(R.id.view_delete);
        markPointAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.view_delete) {
                    removeMarkPoint(position);
                }
            }
        });
        markPointAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                showEditPoiDialog(position);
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

        initLineChart();
        // The loading dialog stays up until upDateMap finishes or a request in the load chain
        // fails.
        showLoadingDialog();
        getRouteById();

        // getInstance can throw. In that case the navigation listener is not registered and
        // mAMapNavi stays null.
        try {
            mAMapNavi = AMapNavi.getInstance(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }

        if (mAMapNavi != null) {
            mAMapNavi.addAMapNaviListener(aMapNaviListener);
        }

        // Registration is checked first so the subscriber is never registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        activeLoc();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }


    /**
     * Turns on location updates every 2000 ms with the built-in location icon hidden. Each fix
     * then moves the custom marker and refreshes the altitude readout.
     */
    private void activeLoc() {
        aMap.setMyLocationEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(6);
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (location != null) {
                    updateLoc(location.getLatitude(), location.getLongitude());
                    updateAltitude(location.getAltitude());
                }
            }
        });
    }

    private void updateLoc(double latitude, double longitude) {
        // A position of (-1, -1) is treated as "no fix" and ignored.
        if (latitude == -1 && longitude == -1) {
            return;
        }
        curLatLng = new LatLng(latitude, longitude);
        // The marker is inflated and added only once and then just moved. Z-index 0 keeps it under
        // route markers, and being non-clickable means taps on it never reach the marker click
        // handler.
        if (locationMarker == null) {
            View markerView = LayoutInflater.from(this).inflate(R.layout.a_map_mark, mapView, false);
            locationMarker = aMap.addMarker(new MarkerOptions().position(curLatLng)
                    .icon(BitmapDescriptorFactory.fromView(markerView)).anchor(0.5f, 0.7f));
            locationMarker.setZIndex(0);
            locationMarker.setClickable(false);
        } else {
            locationMarker.setZIndex(0);
            locationMarker.setPosition(curLatLng);
            locationMarker.setClickable(false);
        }
    }

    /**
     * Sets up the altitude chart once. Scaling, double-tap zoom and y scaling are off, dragging is
     * on, and the left axis, bottom axis and marker view are styled. showLineChart supplies the
     * data later.
     */
    private void initLineChart() {
        //交互系统
        //设置可见范围最小X轴长度
        lineChart.setVisibleXRangeMinimum(3);
        lineChart.setDrawGridBackground(false);
        lineChart.getLegend().setEnabled(false);  //去掉左下角的图例
        lineChart.getDescription().setEnabled(false);

        lineChart.getAxisRight().setEnabled(false);          //右侧的Y轴是否显示
        lineChart.setDrawBorders(false);//是否绘制折线图的边框(顶部和右侧会绘制黑色的线条)
        lineChart.setScaleYEnabled(false);//是否可以缩放 仅y轴
        //x、y轴外部的偏移量，避免出现 x 轴值的一半在屏幕之外
        lineChart.setExtraRightOffset(20);
        lineChart.setExtraBottomOffset(10);
        lineChart.setExtraTopOffset(0);
        lineChart.setExtraLeftOffset(10);

        // Value drawing is allowed for up to 2000 entries. Data sets turn value text off anyway.
        lineChart.setMaxVisibleValueCount(2000);
        lineChart.setNoDataText("");//没有数据时显示的文字
        lineChart.setHardwareAccelerationEnabled(false);
        lineChart.setDragEnabled(true);//是否可以拖拽
        lineChart.setScaleEnabled(false);//是否可以缩放
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);//false，x轴和y轴可以分别缩放。true，x轴和y轴同时缩放

        //Y轴配置
        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setTextColor(getResColor(R.color.color_76777D));
        yAxis.setTextSize(10f);//设置字体
        yAxis.setDrawAxisLine(false);//不显示Y轴
        yAxis.setXOffset(5f);
        yAxis.enableGridDashedLine(10f, 10f, 0f); //Y轴水平方向虚线

        //X轴配置
        final XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);//不显示网格
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);// 设置最小间隔，防止当放大时，出现重复标签。
        xAxis.setTextColor(getResColor(R.color.color_76777D));
        xAxis.setTextSize(10f);//设置字体
        // Only the last label, at or beyond totalX, carries the unit suffix. If the converted
        // value is 10 or less, a U+2005 space is added. For example, a value of 8.0 shows as
        // "8.0(unit)" plus that space, while 12.0 gets no space.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value >= totalX) {
                    String costResult = UnitConversionUtil.distanceSetting(value).getValue();
                    if (Double.parseDouble(costResult) > 10) {
                        return UnitConversionUtil.distanceSetting(value).getValue() + "(" + UnitConversionUtil.getUnit() + ")";
                    } else {
                        return UnitConversionUtil.distanceSetting(value).getValue() + "(" + UnitConversionUtil.getUnit() + ")" + "\u2005";
                    }
                } else {
                    return UnitConversionUtil.distanceSetting(value).getValue();
                }
            }
        });

        // Each entry carries the raw coordinates of its point. Selecting one converts them with
        // gps84_To_Gcj02 and shows or moves a z-index 101 marker there, with the entry's x
        // distance as the info window text.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Object data = e.getData();
                if (data instanceof LatLng) {
                    LatLng latLng = (LatLng) e.getData();
                    double[] location = GPSUtil.gps84_To_Gcj02(latLng.latitude, latLng.longitude);
                    if (null == showDistanceMark) {
                        View distanceMarkView = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_show_distance, mapView, false);
                        showDistanceMark = aMap.addMarker(new MarkerOptions()
                                .position(new LatLng(location[0], location[1]))
                                .zIndex(101)
                                .icon(BitmapDescriptorFactory.fromView(distanceMarkView)));
                    } else {
                        showDistanceMark.setPosition(new LatLng(location[0], location[1]));
                    }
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

            // The pending removal is cancelled before it is posted again, so the distance marker
            // goes 200 ms after the last gesture ends, not after the first.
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

        LineChartMarkerView markerView = new LineChartMarkerView(this, R.layout.view_route_chart_mark);
        markerView.setChartView(lineChart);  // For bounds control
        lineChart.setMarker(markerView);
    }

    /**
     * Fetches the route by id with the session and user id. On success, updateData continues the
     * load chain. On failure only the loading dialog is hidden, so the map stays empty and the
     * finish button hidden.
     */
    private void getRouteById() {
        QueryRouteRequest routeRequest = new QueryRouteRequest();
        routeRequest.setId(routeId);
        routeRequest.setSession(getSession());
        routeRequest.setUserId(getUserId_2());
        RetrofitUtils.getApiUrl().queryRouteById(routeRequest).compose(observableToMain()).subscribe(new MyObserver<RouteInfo>() {
            @Override
            public void onSuccess(RouteInfo info) {
                routeInfo = info;
                updateData();
            }

            @Override
            public void onFailure(int code, int subCode) {
                hideLoadingDialog();
            }
        });
    }


    /**
     * Fills the summary from the server record before the track is parsed. The descent text view
     * actually shows average uphill slope in percent. The server stores slope times 100, so 350 is
     * shown as 3.5.
     */
    private void updateData() {
        UnitBean unitBean = UnitConversionUtil.distanceSetting(routeInfo.getDistance());
        tvDistance.setText(unitBean.getValue());
        tvDistanceUnit.setText(unitBean.getUnit());

        UnitBean altitude = UnitConversionUtil.altitudeSetting1(routeInfo.getAscent());
        tvAscent.setText(altitude.getValue());
        tvAscentUnit.setText(altitude.getUnit());

        tvDescent.setText(String.valueOf(BigDecimalUtils.div(routeInfo.getAvgUpSlope(), 100, 1)));
        tvDescentUnit.setText("%");
        Log.e(TAG, "down gpx");
        setRouteMode();
        sumDistance = routeInfo.getDistance();
        sumAscent = routeInfo.getAscent();
        avgUpSlope = BigDecimalUtils.div(routeInfo.getAvgUpSlope(), 100, 1);
        sumDescent = routeInfo.getDescent();
        // The GPX is stored under the app's external files directory as
        // <userId>/gpx/<routeNo>.gpx.
        String filePath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2()
                + File.separator + "gpx" + File.separator + routeInfo.getRouteNo() + ".gpx";
        Log.e(TAG, "gpxFilePath==" + filePath);
        downLoadGpx(filePath);
    }

    /**
     * Downloads the route file to the given path and passes the saved file to pairXml. A failed
     * download only hides the loading dialog, and progress is ignored.
     */
    private void downLoadGpx(String gpxFilePath) {
        RetrofitUtils.downloadUrl(routeInfo.getRoute()).execute(gpxFilePath, new FileDownloadCallback<File>() {

            @Override
            public void onSuccess(File data) {
                pairXml(data);
            }

            @Override
            public void onProgress(long progress, long total) {
            }

            @Override
            public void onFail(Throwable t) {
                hideLoadingDialog();
            }
        });

    }

    /**
     * Parses the GPX on the IO thread and calls upDateMap on the UI thread afterwards. Waypoints
     * and track points are converted with gps84_To_Gcj02 for display, while the raw track goes to
     * gpsLatLngList for distance and chart work.
     */
    private void pairXml(File data) {
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void parsedPoints) {
                upDateMap();
            }

            @Override
            public void doOnIOThread() {
                wptList.clear();
                trkptList.clear();
                elevationResponseList.clear();
                roadList.clear();
                PairXmlResult xmlResult = XmlUtils.pareXml(data.getPath());

                List<LatLngBean> wptLatLngList = xmlResult.getWptList();
                List<LatLngBean> trkptLatLngList = xmlResult.getGpsLatLngList();
                for (LatLngBean latLngBean : wptLatLngList) {
                    double[] location = GPSUtil.gps84_To_Gcj02(latLngBean.latitude, latLngBean.longitude);
                    LatLng latLng = new LatLng(location[0], location[1]);
                    wptList.add(latLng);
                }

                for (LatLngBean latLngBean : trkptLatLngList) {
                    double[] location = GPSUtil.gps84_To_Gcj02(latLngBean.latitude, latLngBean.longitude);
                    LatLng latLng = new LatLng(location[0], location[1]);
                    trkptList.add(latLng);
                    gpsLatLngList.add(new LatLng(latLngBean.latitude, latLngBean.longitude));
                }

                elevationResponseList.addAll(xmlResult.getElevationResponseList());
                roadList.addAll(xmlResult.getRoadList());
                Log.e(TAG, "trkptList==" + trkptList.size());
                Log.e(TAG, "roadList==" + roadList.size());
                Log.e(TAG, "gpsLatLngList==" + gpsLatLngList.size());
                Log.e(TAG, "elevationResponseList==" + elevationResponseList.size());
                // Slope analysis runs here, off the UI thread, so altitudeChartData is ready
                // before upDateMap draws the chart.
                slopeAnalysis();
                minAltitude = xmlResult.getMinAltitude();
                maxAltitude = xmlResult.getMaxAltitude();
            }
        });
    }

    /**
     * Builds one row per track point: cumulative distance, elevation, latitude and longitude.
     * These rows feed SlopeUtil, which yields the chart data and uphill ranges. Nothing is built
     * unless there are elevations and their count equals the point count, so a mismatched file
     * leaves altitudeChartData unchanged.
     */
    private void slopeAnalysis() {
        List<double[]> disEleList = new ArrayList<>();
        double sum = 0;
        if (elevationResponseList.size() > 0 && elevationResponseList.size() == gpsLatLngList.size()) {
            for (int i = 0; i < elevationResponseList.size(); i++) {
                double[] pt = new double[4];
                if (i == 0) {
                    pt[1] = elevationResponseList.get(i).getElevation();
                    pt[0] = 0;
                } else {
                    // Distance accumulates from the first point. For legs of 120 m and 130 m, rows
                    // 0, 1 and 2 get x values 0, 120 and 250. MapUtils.getDistance takes longitude
                    // before latitude.
                    sum = sum + MapUtils.getDistance(gpsLatLngList.get(i - 1).longitude, gpsLatLngList.get(i - 1).latitude, gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude);
                    pt[1] = elevationResponseList.get(i).getElevation();
                    pt[0] = sum;
                }
                pt[2] = gpsLatLngList.get(i).latitude;
                pt[3] = gpsLatLngList.get(i).longitude;
                disEleList.add(pt);
            }
            Log.e(TAG, "gpsLatLngList==" + gpsLatLngList.size());
            Log.e(TAG, "elevationResponseList==" + elevationResponseList.size());
            List<EleAnalysisResponseVo> dataAnalysisResponses = SlopeUtil.getEleAnalysis(disEleList);
            altitudeChartData = SlopeUtil.extractDisEleList(disEleList, dataAnalysisResponses);
        }
    }


    /**
     * Runs after the async parse. Once onDestroy has set isDestroy it returns at once, so nothing
     * is drawn on a destroyed map.
     */
    private void upDateMap() {
        Log.e("RouteDetail", "isDestroy==" + isDestroy);
        if (isDestroy) {
            return;
        }
        // A GPX without waypoints gets draggable A and B markers on the first and last track
        // points. Otherwise every waypoint becomes a marker labelled A, 1…n-2, B, and only the two
        // ends are tagged and draggable.
        if (wptList.size() == 0) {
            if (trkptList.size() > 0) {
                View markerViewA = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
                TextView tvName = markerViewA.findViewById(R.id.tv_name);
                tvName.setText("A");
                Marker pointMarkerA = aMap.addMarker(new MarkerOptions().position(trkptList.get(0)).zIndex(100).icon(BitmapDescriptorFactory.fromView(markerViewA)));
                pointMarkerA.setObject("mark_a");
                pointMarkerA.setDraggable(true);
                pointMarkerA.setToTop();
                markerList.add(pointMarkerA);

                View markerViewB = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
                TextView tvNameB = markerViewB.findViewById(R.id.tv_name);
                tvNameB.setText("B");
                Marker pointMarkerB = aMap.addMarker(new MarkerOptions().position(trkptList.get(trkptList.size() - 1)).zIndex(100).icon(BitmapDescriptorFactory.fromView(markerViewB)));
                pointMarkerB.setObject("mark_b");
                pointMarkerB.setDraggable(true);
                pointMarkerB.setToTop();
                markerList.add(pointMarkerB);
            }
        } else {
            for (int i = 0; i < wptList.size(); i++) {
                View markerView = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
                TextView tvName = markerView.findViewById(R.id.tv_name);
                if (i == 0) {
                    tvName.setText("A");
                } else if (i == wptList.size() - 1) {
                    tvName.setText("B");
                } else {
                    tvName.setText(String.valueOf(i));
                }
                Marker pointMarker = aMap.addMarker(new MarkerOptions().position(wptList.get(i)).zIndex(100).icon(BitmapDescriptorFactory.fromView(markerView)));
                if (i == 0) {
                    pointMarker.setObject("mark_a");
                    pointMarker.setDraggable(true);
                } else if (i == wptList.size() - 1) {
                    tvName.setText("B");
                    pointMarker.setObject("mark_b");
                    pointMarker.setDraggable(true);
                }
                pointMarker.setToTop();
                markerList.add(pointMarker);
            }
        }
        // The waypoint count and the A and B positions are recorded here. Undo uses them as its
        // floor and fallback, and revokePoint restores the lastLatLng pair after a failed plan.
        oldMarkSize = markerList.size();
        oldLatLngB = new LatLng(markerList.get(markerList.size() - 1).getPosition().latitude, markerList.get(markerList.size() - 1).getPosition().longitude);
        oldLatLngA = new LatLng(markerList.get(0).getPosition().latitude, markerList.get(0).getPosition().longitude);
        lastLatLngB = new LatLng(markerList.get(markerList.size() - 1).getPosition().latitude, markerList.get(markerList.size() - 1).getPosition().longitude);
        lastLatLngA = new LatLng(markerList.get(0).getPosition().latitude, markerList.get(0).getPosition().longitude);

        // The whole loaded track becomes one textured polyline, 30 wide at z-index 99, just under
        // the route markers at 100.
        List<BitmapDescriptor> textures = new ArrayList<>();
        textures.add(BitmapDescriptorFactory.fromResource(R.drawable.map_alr));
        List<Integer> texIndex = new ArrayList<>();
        texIndex.add(0);
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(30);
        polylineOptions.addAll(trkptList);
        polylineOptions.setCustomTextureList(textures);
        polylineOptions.setCustomTextureIndex(texIndex);
        polylineOptions.zIndex(99);
        polylineList.add(aMap.addPolyline(polylineOptions));


        // The loaded lists become segment 0 of each per-segment collection. The list objects
        // themselves are stored, not copies.
        allGpsList.add(gpsLatLngList);
        allRoadList.add(roadList);
        allElevationResponseList.add(elevationResponseList);
        Log.e(TAG, "allGpsList==" + allGpsList.size());
        Log.e(TAG, "allElevationResponseList==" + allElevationResponseList.size());
        Log.e(TAG, "allRoadList==" + allRoadList.size());
        Log.e(TAG, "polylineList==" + polylineList.size());

        // The camera fits every track point with 120 px padding on three sides. A 250 dp bottom
        // inset keeps the route above the bottom panel.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < trkptList.size(); i++) {
            builder.include(new LatLng(trkptList.get(i).latitude, trkptList.get(i).longitude));
        }
        int bottom = dipToPx(250);
        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), 120, 120, 120, bottom));

        String unit = "(" + (UnitConversionUtil.getAltitudeUnit()) + ")";
        tvUnit.setText(unit);
        // The y-axis runs from maxMin[1] to maxMin[1] plus five times maxMin[0]. For example, {50,
        // 100} gives an axis from 100 to 350.
        float eleMax = Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue());
        float eleMin = Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue());
        int[] maxMin = ChartUtils.getAltitudeDifference(eleMax, eleMin);
        showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), maxMin[1] + 5 * maxMin[0], maxMin[1]);
        // Only server points whose type exists in the local database are shown. Their raw
        // coordinates stay in the info and are converted only to place the marker.
        List<MarkPoint> points = routeInfo.getPointsList();
        serverMarkPoint = points;
        if (points != null && points.size() > 0) {
            for (MarkPoint point : points) {
                PointTypeEntity pointTypeEntity = DbUtils.getPointTypeById(point.getPointsTypeNo());
                if (pointTypeEntity != null) {
                    Log.e("Route", "pointTypeEntity");
                    double lat = point.getLat();
                    double lon = point.getLon();
                    MarkPointInfo markPointInfo = new MarkPointInfo();
                    // The server altitude is divided by 100 and converted to the display unit.
                    // Integer.parseInt then needs that value to be a whole-number string.
                    UnitBean altitude = UnitConversionUtil.altitudeSetting(BigDecimalUtils.div(point.getAltitude(), 100, 2));
                    markPointInfo.setAltitude(Integer.parseInt(altitude.getValue()));
                    markPointInfo.setLat(lat);
                    markPointInfo.setLng(lon);
                    markPointInfo.setRoad(point.getRoadName());
                    markPointInfo.setName(point.getPointsName());
                    markPointInfo.setPointTypeEntity(pointTypeEntity);
                    markPointInfo.setId(point.getId());
                    markPointInfo.setLatLng(point.getLatLon());
                    double[] location = GPSUtil.gps84_To_Gcj02(lat, lon);
                    View viewMarkPoint = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                    Marker marker = aMap.addMarker(new MarkerOptions()
                            .position(new LatLng(location[0], location[1]))
                            .zIndex(99)
                            .icon(BitmapDescriptorFactory.fromView(viewMarkPoint)));
                    // The server id set just above is replaced by the local markIndex. That keeps
                    // the marker tag, the id lookup in the click handler and undo consistent with
                    // each other.
                    markPointInfo.setId(markIndex);
                    marker.setObject("point_" + markIndex);
                    markPointList.add(marker);
                    markPointInfoList.add(markPointInfo);
                    markIndex++;
                }
            }
            // Icons are loaded only after every marker exists, because loadMarkPointIcon looks
            // markers up by index.
            for (int i = 0; i < markPointList.size(); i++) {
                loadMarkPointIcon(i);
            }
        }
        markPointAdapter.notifyDataSetChanged();
        viewStartPlan.setVisibility(View.VISIBLE);
        ctvTitle.setRightVisible();
        hideLoadingDialog();
    }

    /**
     * Loads the point-type icon for list index i and then replaces that marker's placeholder icon.
     * The index is captured when the call is made, not when the image arrives.
     */
    private void loadMarkPointIcon(int i) {
        RequestBuilder<Drawable> builder = Glide.with(this).load(markPointInfoList.get(i).getPointTypeEntity().getPointsTypeUrl()).dontAnimate();
        builder.into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                ImageView ivPoi = view.findViewById(R.id.iv_poi);
                ivPoi.setImageDrawable(resource);
                markPointList.get(i).setIcon(BitmapDescriptorFactory.fromView(view));
            }
        });
    }


    /**
     * Redraws the chart from the distance–elevation rows. It returns without touching the chart
     * when there is no data or no rows. The base line is drawn first, then the coloured slope
     * ranges, and maxY and minY fix the y range.
     */
    private void showLineChart(DisEleListEleAnalysisVo mDisEleListDataAnalysisResponseVo, Drawable mFadeD, int mainColor, double maxY, double minY) {
        Log.i("showLineChart", "max=" + maxY + "min=" + minY);
        if (mDisEleListDataAnalysisResponseVo == null) {
            return;
        }
        if (mDisEleListDataAnalysisResponseVo.disEle == null || mDisEleListDataAnalysisResponseVo.disEle.size() == 0) {
            return;
        }
        lineChart.clear();
        List<double[]> listStat = mDisEleListDataAnalysisResponseVo.disEle;
        YAxis yAxis = lineChart.getAxisLeft();
        float labelCount = 3;
        yAxis.setLabelCount((int) labelCount, false);
        yAxis.removeAllLimitLines();
        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            lineChart.getData().removeDataSet(0);
        }
        yAxis.setSpaceBottom(0f);
        // axis range
        yAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(Math.round(value));
            }
        });
        yAxis.setAxisMinimum((float) minY);
        yAxis.setAxisMaximum((float) maxY);
        yAxis.setLabelCount((int) labelCount, true);

        List<Entry> values = new ArrayList<Entry>();
        // x values are shifted so the first row sits at 0. Since slopeAnalysis and updateChart
        // start at 0, the offset is normally 0.
        double offsetX = listStat.get(0)[0];
        for (double[] doubles : listStat) {
            Entry entry = new Entry((float) (doubles[0] - offsetX), UnitConversionUtil.altitudeData(doubles[1]));
            entry.setData(new LatLng(doubles[2], doubles[3]));
            values.add(entry);
        }
        // Example: rows ending at 12345.6 m give totalX 12345. The x-axis is then 0 to 12345 with
        // exactly four labels.
        double startX = listStat.get(0)[0];
        double endX = listStat.get(listStat.size() - 1)[0];
        totalX = (int) (endX - startX);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(totalX);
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
        set1.setColor(mainColor);
        set1.setFormLineWidth(1f);
        set1.setFormSize(5);
        set1.setIconsOffset(MPPointF.getInstance(5, 5));
        // The gradient fills down to the axis minimum instead of zero, so a route at 800–900 m is
        // not filled from 0.
        set1.setFillFormatter((dataSet, dataProvider) -> lineChart.getAxisLeft().getAxisMinimum());
        set1.setDrawFilled(true);
        set1.setFillDrawable(mFadeD);
        set1.setDrawHorizontalHighlightIndicator(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1);

        // Slope sets go after the base set and have highlighting off. A tap therefore always
        // selects a base entry, which carries the coordinates used by the selection listener.
        addSlopeLine(dataSets, listStat);
        // create a data object with the datasets
        LineData lineData = new LineData(dataSets);

        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    /**
     * Adds one coloured line per uphill range from the analysis. Each range covers rows
     * startDisIndex through endDisIndex inclusive, so a range of 10..25 gives 16 entries. The
     * lines are 2 px, over the 1 px base line.
     */
    private void addSlopeLine(ArrayList<ILineDataSet> dataSets, List<double[]> listStat) {
        List<EleAnalysisResponseVo> responses = altitudeChartData.getEleAnalysis();
        if (responses != null) {
            for (int i = 0; i < responses.size(); i++) {
                List<Entry> values = new ArrayList<>();
                double offsetX = listStat.get(0)[0];
                for (int j = 0; j < listStat.size(); j++) {
                    if (j >= responses.get(i).getStartDisIndex() && j <= responses.get(i).getEndDisIndex()) {
                        if (j == responses.get(i).getEndDisIndex()) {
                            Entry entry = new Entry((float) (listStat.get(j)[0] - offsetX), UnitConversionUtil.altitudeData(listStat.get(j)[1]));
                            values.add(entry);
                        } else {
                            Entry entry = new Entry((float) (listStat.get(j)[0] - offsetX), UnitConversionUtil.altitudeData(listStat.get(j)[1]));
                            values.add(entry);
                        }
                    }
                }
                LineDataSet set1 = new LineDataSet(values, "");
                set1.setDrawIcons(true);
                set1.setLineWidth(2f);
                set1.setDrawCircleHole(false);
                set1.setDrawValues(false);
                set1.setDrawCircles(false);
                // Levels 0 to 4 each have their own colour. Any other level is drawn in the main
                // colour.
                int level = responses.get(i).getLevel();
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
                set1.setFormSize(5);
                set1.setHighlightEnabled(false);
                dataSets.add(set1);
            }

        }
    }

    /**
     * Opens the edit dialog for mark point pos. After the type icon loads, a highlight marker at
     * z-index 111 is placed over it, and dismissing the dialog removes it again. pos is captured
     * by every callback, so they all act on the same list index.
     */
    private void showEditPoiDialog(int pos) {
        Marker marker = markPointList.get(pos);
        PointTypeEntity pointTypeEntity = markPointInfoList.get(pos).getPointTypeEntity();
        // The highlight icon has no padding, unlike the normal marker layout, so the selected
        // point looks larger.
        RequestBuilder<Drawable> builder = Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate();
        builder.into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                ImageView ivPoi = view.findViewById(R.id.iv_poi);
                ivPoi.setPadding(0, 0, 0, 0);
                ivPoi.setImageDrawable(resource);
                selMarker = aMap.addMarker(new MarkerOptions().position(marker.getPosition()).zIndex(111).icon(BitmapDescriptorFactory.fromView(view)));
                selMarker.setToTop();
            }
        });

        editMarkPoiDialog = new EditMarkPoiDialog(this, markPointInfoList.get(pos));
        editMarkPoiDialog.setEditInfo(markPointInfoList.get(pos));
        // Choosing a type opens the picker and passes pos along. The info itself changes only in
        // onSave.
        editMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(getContext(), SelectPointTypeActivity.class);
                intent.putExtra("pos", pos);
                launcherMarkPointType.launch(intent);
            }

            // Saving writes name, altitude and type into the info, refreshes the list, then
            // replaces both the point's marker icon and the highlight once the new icon loads.
            @Override
            public void onSave(String name, String altitude, PointTypeEntity pointTypeEntity) {
                editMarkPoiDialog.dismiss();
                markPointInfoList.get(pos).setName(name);
                markPointInfoList.get(pos).setAltitude(Integer.parseInt(altitude));
                markPointInfoList.get(pos).setPointTypeEntity(pointTypeEntity);
                markPointAdapter.notifyDataSetChanged();
                RequestBuilder<Drawable> builder = Glide.with(getContext()).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate();
                builder.into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = view.findViewById(R.id.iv_poi);
                        ivPoi.setImageDrawable(resource);
                        markPointList.get(pos).setIcon(BitmapDescriptorFactory.fromView(view));
                        if (null != selMarker) {
                            View selView = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                            ImageView ivSelPoi = selView.findViewById(R.id.iv_poi);
                            ivSelPoi.setImageDrawable(resource);
                            ivSelPoi.setPadding(0, 0, 0, 0);
                            selMarker.setIcon(BitmapDescriptorFactory.fromView(selView));
                            selMarker.setToTop();
                        }
                    }
                });
            }

            // Deleting goes through removeMarkPoint, so it is recorded and can be undone.
            @Override
            public void onDel() {
                editMarkPoiDialog.dismiss();
                removeMarkPoint(pos);
            }
        });
        editMarkPoiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (selMarker != null) {
                    selMarker.remove();
                }
            }
        });
        editMarkPoiDialog.show();
    }


    /**
     * MapView needs each Activity lifecycle event forwarded to it. onPause and onDestroy also
     * catch any exception it throws.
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Handles the toolbar buttons and the point-panel toggle. The panel toggle moves llBottom5 by
     * changing its top margin. The ride-mode button either leaves add-point mode or opens the mode
     * picker.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_point_switch) {
            // A top margin of -150 dp pulls the panel up over the chart, and 16 dp puts it back.
            if (isShowPoint) {
                isShowPoint = false;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_show);
                int margin = dipToPx(16);
                ConstraintLayout.LayoutParams layoutParamsStat = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                layoutParamsStat.setMargins(0, margin, 0, 0);
                llBottom5.setLayoutParams(layoutParamsStat);
            } else {
                isShowPoint = true;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
                int margin = dipToPx(150) * -1;
                ConstraintLayout.LayoutParams layoutParamsStat = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                layoutParamsStat.setMargins(0, margin, 0, 0);
                llBottom5.setLayoutParams(layoutParamsStat);
            }
        } else if (id == R.id.iv_look_out) {
            if (isFastClick()) {
                return;
            }
            // The chart data goes through routeViewModel rather than the intent. Only the altitude
            // bounds are put into extras.
            routeViewModel.altitudeChartData = altitudeChartData;
            Intent altitudeIntent = new Intent(this, AltitudeAnalysisActivity.class);
            altitudeIntent.putExtra("maxAltitude", maxAltitude);
            altitudeIntent.putExtra("minAltitude", minAltitude);
            startActivity(altitudeIntent);
        } else if (id == R.id.iv_location) {
            if (curLatLng != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, 16));
            }
        } else if (id == R.id.iv_ride_mode_switch) {
            // In add-point mode the first press only returns to route-planning mode. The picker
            // opens only when the button is pressed outside that mode.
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
        } else if (id == R.id.iv_search) {
            if (isFastClick()) {
                return;
            }
            Intent intent = new Intent(this, PoiSearchActivity.class);
            intent.putExtra("mapType", 0);
            launcherPoiSearch.launch(intent);
        }
    }

    /**
     * Stores the chosen place in the search history and centres the map on it. No waypoint is
     * added. A missing coordinate becomes 0.
     */
    private final ActivityResultLauncher<Intent> launcherPoiSearch = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Log.e("PoiSearchActivity", "getResultCode==" + result.getResultCode());
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                String content = result.getData().getStringExtra("content");
                double lat = result.getData().getDoubleExtra("lat", 0);
                double lng = result.getData().getDoubleExtra("lng", 0);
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
     * With no altitude the readout is hidden and an icon shown instead. Values from the location
     * listener are an autoboxed primitive, so the readout branch is the one taken there.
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
            tvAltitudeUnit.setText(unitBean.getUnit());
            tvAltitude.setText(value);
        }
    }

    /**
     * Puts the toolbar into route-planning mode: mode button highlighted, add-point button plain,
     * add-point mode off. Route type 2 picks the ride icons and any other type the drive icons.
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
     * Enters add-point mode. From now on, map taps and non-point marker taps open the add dialog
     * until the mode is left.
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
     * Appends a waypoint at the tap and plans a segment to it. Nothing happens once there are 100
     * markers, and tapping exactly on the current last marker only shows a toast.
     */
    private void onClickMap(LatLng latLng) {
        if (isSelPoi) {
            showAddPoiDialog(latLng);
            return;
        }
        if (markerList.size() >= 100) {
            return;
        }
        LatLng lastLatLng = markerList.get(markerList.size() - 1).getPosition();
        Log.e(TAG, "lastLatLng==" + lastLatLng.longitude + "，" + lastLatLng.latitude);
        Log.e(TAG, "latLng==" + latLng.longitude + "，" + latLng.latitude);
        if (latLng.longitude == lastLatLng.longitude && latLng.latitude == lastLatLng.latitude) {
            showToast(getResString(R.string.repeat_point));
            return;
        }


        // The new end is a plain, non-draggable B marker without a tag. It is added before the
        // relabel below, so the previous last marker is at size-2.
        View markerViewB = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
        TextView tvNameB = markerViewB.findViewById(R.id.tv_name);
        tvNameB.setText("B");
        Marker pointMarkerB = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(markerViewB)));
        pointMarkerB.setDraggable(false);
        pointMarkerB.setToTop();
        markerList.add(pointMarkerB);

        // The previous end gets its index as a label and loses dragging. With [A, B] plus a tap,
        // the list becomes [A, "1", B].
        View markerView = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
        TextView tvName = markerView.findViewById(R.id.tv_name);
        tvName.setText(String.valueOf(markerList.size() - 2));
        markerList.get(markerList.size() - 2).setIcon(BitmapDescriptorFactory.fromView(markerView));
        markerList.get(markerList.size() - 2).setDraggable(false);

        // History is recorded before planning. If planning fails, revokePoint pops this type-0
        // entry together with the marker.
        addHistoryWpt();
        searchRouteResult();
    }

    /**
     * Plans the segment to the newest marker. The start is the last point of the last drawn
     * polyline when there is one, so the new line continues exactly where the drawn route ends.
     * Route type 2 asks for a riding route and any other type a driving route. The result arrives
     * in aMapNaviListener.
     */
    private void searchRouteResult() {
        showNoCancelLoadingDialog();
        hasChange = true;
        LatLonPoint temp = AMapUtil.convertToLatLonPoint(markerList.get(markerList.size() - 2).getPosition());
        LatLonPoint end = AMapUtil.convertToLatLonPoint(markerList.get(markerList.size() - 1).getPosition());
        double startLon = temp.getLongitude();
        double startLat = temp.getLatitude();
        if (polylineList.size() > 0) {
            List<LatLng> oldLatLngList = polylineList.get(polylineList.size() - 1).getPoints();
            if (oldLatLngList.size() > 0) {
                startLat = oldLatLngList.get(oldLatLngList.size() - 1).latitude;
                startLon = oldLatLngList.get(oldLatLngList.size() - 1).longitude;
            }
        }

        double endLon = end.getLongitude();
        double endLat = end.getLatitude();
        if (routeInfo.getRouteType() == 2) {
            NaviLatLng startLatLng = new NaviLatLng(startLat, startLon);
            NaviLatLng endLatLng = new NaviLatLng(endLat, endLon);
            mAMapNavi.calculateRideRoute(startLatLng, endLatLng);
        } else {
            List<NaviLatLng> startList = new ArrayList<>();
            startList.add(new NaviLatLng(startLat, startLon));
            List<NaviLatLng> endList = new ArrayList<>();
            endList.add(new NaviLatLng(endLat, endLon));
            mAMapNavi.calculateDriveRoute(startList,
                    endList, null, 0);
        }


    }

    /**
     * Re-plans the last segment after B moved. Its end is B's new position and its start the
     * previous marker, with two possible overrides. The first move of B starts at the nearest
     * track point. Later moves start where the second-to-last polyline ends.
     */
    private void searchRouteResultB(int end_index) {
        showNoCancelLoadingDialog();
        hasChange = true;
        isSearchEnd = true;
        LatLonPoint temp = AMapUtil.convertToLatLonPoint(markerList.get(markerList.size() - 2).getPosition());
        LatLonPoint end = AMapUtil.convertToLatLonPoint(markerList.get(markerList.size() - 1).getPosition());

        double startLon = temp.getLongitude();
        double startLat = temp.getLatitude();
        // The overrides apply only when there are intermediate markers and drawn segments. With
        // just A and B, the plan runs from A to B unchanged.
        if (markerList.size() > 2 && polylineList.size() > 0) {
            if (!hasMoveB) {
                if (end_index != -1) {
                    index = end_index;
                    startLat = trkptList.get(end_index).latitude;
                    startLon = trkptList.get(end_index).longitude;
                }
            } else {
                List<LatLng> oldLatLngList = polylineList.get(polylineList.size() - 2).getPoints();
                if (oldLatLngList.size() > 0) {
                    startLat = oldLatLngList.get(oldLatLngList.size() - 1).latitude;
                    startLon = oldLatLngList.get(oldLatLngList.size() - 1).longitude;
                }
            }
        }

        double endLon = end.getLongitude();
        double endLat = end.getLatitude();
        if (routeInfo.getRouteType() == 2) {

            NaviLatLng startLatLng = new NaviLatLng(startLat, startLon);
            NaviLatLng endLatLng = new NaviLatLng(endLat, endLon);
            mAMapNavi.calculateRideRoute(startLatLng, endLatLng);
        } else {
            List<NaviLatLng> startList = new ArrayList<>();
            startList.add(new NaviLatLng(startLat, startLon));
            List<NaviLatLng> endList = new ArrayList<>();
            endList.add(new NaviLatLng(endLat, endLon));
            mAMapNavi.calculateDriveRoute(startList,
                    endList, null, 0);
        }


    }

    /**
     * Re-plans the first segment after A moved. The start is A's new position and the end
     * markerList.get(1), adjusted like the B case. The first move ends at the nearest track point,
     * later moves at the first point of polyline 1.
     */
    private void searchRouteResultForStart(int start_index) {
        // The address shown when saving is refreshed from A's new position in the background.
        getCurCity();
        hasChange = true;
        isSearchStart = true;
        showNoCancelLoadingDialog();
        LatLonPoint temp = AMapUtil.convertToLatLonPoint(markerList.get(0).getPosition());
        LatLonPoint end = AMapUtil.convertToLatLonPoint(markerList.get(1).getPosition());
        double startLon = temp.getLongitude();
        double startLat = temp.getLatitude();

        double endLon = end.getLongitude();
        double endLat = end.getLatitude();
        if (markerList.size() > 2 && polylineList.size() > 0) {
            if (!hasMoveA) {
                if (start_index != -1) {
                    index = start_index;
                    endLat = trkptList.get(start_index).latitude;
                    endLon = trkptList.get(start_index).longitude;
                }
            } else {
                List<LatLng> oldLatLngList = polylineList.get(1).getPoints();
                if (oldLatLngList.size() > 0) {
                    endLat = oldLatLngList.get(0).latitude;
                    endLon = oldLatLngList.get(0).longitude;
                }
            }
        }
        if (routeInfo.getRouteType() == 2) {

            NaviLatLng startLatLng = new NaviLatLng(startLat, startLon);
            NaviLatLng endLatLng = new NaviLatLng(endLat, endLon);
            mAMapNavi.calculateRideRoute(startLatLng, endLatLng);
        } else {
            List<NaviLatLng> startList = new ArrayList<>();
            startList.add(new NaviLatLng(startLat, startLon));
            List<NaviLatLng> endList = new ArrayList<>();
            endList.add(new NaviLatLng(endLat, endLon));
            mAMapNavi.calculateDriveRoute(startList,
                    endList, null, 0);
        }

    }

    /**
     * Turns a planned path into a stored segment. Points are converted with gcj02_To_Gps84,
     * rounded to 6 decimals and simplified with Douglas–Peucker. Elevations for the kept points
     * are then fetched, and dealAltitude always receives the points whether or not that fetch
     * succeeds.
     */
    private void getAltitudeData(List<LatLng> trkList, List<String> roadNameList) {
        List<PointInfo> trkptList = new ArrayList<>();
        for (int i = 0; i < trkList.size(); i++) {
            double[] location = GPSUtil.gcj02_To_Gps84(trkList.get(i).latitude, trkList.get(i).longitude);
            double lat = BigDecimal.valueOf(location[0]).setScale(6, RoundingMode.HALF_UP).doubleValue();
            double lng = BigDecimal.valueOf(location[1]).setScale(6, RoundingMode.HALF_UP).doubleValue();
            PointInfo pointInfo = new PointInfo();
            pointInfo.setLat(lat);
            pointInfo.setLng(lng);
            // Names are matched to points by index. Points without a name get an empty string, so
            // the name list stays as long as the point list.
            if (i < roadNameList.size()) {
                pointInfo.setRoadName(roadNameList.get(i));
            } else {
                pointInfo.setRoadName("");
            }
            trkptList.add(pointInfo);
        }

        // Only points kept by the simplification are drawn, stored and sent for elevation. The
        // display, raw, name and placeholder lists built below all have the same length.
        List<PointInfo> simpleList = DouglasPeuckerUtil.dealData(trkptList);

        StringBuilder builder = new StringBuilder();
        List<LatLng> trkLatLng = new ArrayList<>();
        List<LatLng> gpsLatLng = new ArrayList<>();
        List<String> roadNameList1 = new ArrayList<>();
        List<ElevationResponse> responseList = new ArrayList<>();
        for (PointInfo pointInfo : simpleList) {
            double[] location = GPSUtil.gps84_To_Gcj02(pointInfo.getLat(), pointInfo.getLng());
            trkLatLng.add(new LatLng(location[0], location[1]));
            builder.append(pointInfo.getLat());
            builder.append(",");
            builder.append(pointInfo.getLng());
            builder.append("|");
            gpsLatLng.add(new LatLng(pointInfo.getLat(), pointInfo.getLng()));
            responseList.add(new ElevationResponse());
            roadNameList1.add(pointInfo.getRoadName());
        }

        // The trailing "|" is cut off, giving a string like "30.1,120.2|30.3,120.4". The callers
        // pass a non-empty path, which this cut relies on.
        String locations = builder.substring(0, builder.length() - 1);
        LocationsRequest request = new LocationsRequest();
        request.setLocations(locations);
        // On success the JSON is parsed into elevations. If parsing throws or the request fails,
        // the placeholder list of empty ElevationResponse objects is used, so segment lists keep
        // matching point counts.
        RetrofitUtils.getApiUrl().getElevation(request).compose(observableToMain()).subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String data) {
                hideLoadingDialog();
                try {
                    List<ElevationResponse> list = (List<ElevationResponse>) GsonUtils.json2Bean(data, new TypeToken<List<ElevationResponse>>() {
                    }.getType());
                    dealAltitude(trkLatLng, roadNameList1, gpsLatLng, list);
                } catch (Exception e) {
                    e.printStackTrace();
                    dealAltitude(trkLatLng, roadNameList1, gpsLatLng, responseList);
                }

            }

            @Override
            public void onFailure(int code, int subCode) {
                hideLoadingDialog();
                dealAltitude(trkLatLng, roadNameList1, gpsLatLng, responseList);
            }
        });
    }

    /**
     * Merges a planned segment into the per-segment lists, according to which end was planned.
     * trkptList holds the display points to draw, disEleList the raw points, and list their
     * elevations. Start plans insert at index 0, end plans and tap plans append. The polyline is
     * drawn afterwards by addPolylinesWithTexture.
     */
    private void dealAltitude(List<LatLng> trkptList, List<String> roadNameList, List<LatLng> disEleList, List<ElevationResponse> list) {

        Log.e(TAG, "isSearchStart==" + isSearchStart);
        Log.e(TAG, "isSearchEnd==" + isSearchEnd);
        Log.e(TAG, "markerList.size()==" + markerList.size());
        Log.e(TAG, "isRevokeOp==" + isRevokeOp);
        Log.e(TAG, "polylineList.size()==" + polylineList.size());
        if (isSearchStart) {
            // With only A and B, the new A-to-B plan replaces the whole loaded route. Segment 0
            // and all loaded track lists are dropped.
            if (markerList.size() == 2) {
                polylineList.get(0).remove();
                polylineList.remove(0);
                allElevationResponseList.remove(0);
                allGpsList.remove(0);
                allRoadList.remove(0);
                this.trkptList.clear();
                gpsLatLngList.clear();
                roadList.clear();
                elevationResponseList.clear();
            } else {
                // On A's first move the loaded track is cut to begin at the stored index,
                // including that point, and segment 0 and its polyline are rebuilt from the
                // shorter lists. On later moves, the segment at index 0 is simply removed.
                if (polylineList.size() > 0) {
                    if (!hasMoveA) {
                        if (index != -1) {
                            Log.e(TAG, "index==" + index);
                            // subList returns views backed by the previous lists, and the fields
                            // now point at those views. Example: 500 points and index 200 keep
                            // points 200–499.
                            this.trkptList = this.trkptList.subList(index, this.trkptList.size());
                            if (index < gpsLatLngList.size()) {
                                gpsLatLngList = gpsLatLngList.subList(index, gpsLatLngList.size());
                            }
                            if (index < roadList.size()) {
                                roadList = roadList.subList(index, roadList.size());
                            }
                            if (index < elevationResponseList.size()) {
                                elevationResponseList = elevationResponseList.subList(index, elevationResponseList.size());
                            }
                            Log.e(TAG, "trkptList==" + this.trkptList.size());
                            Log.e(TAG, "gpsLatLngList==" + gpsLatLngList.size());
                            Log.e(TAG, "elevationResponseList==" + elevationResponseList.size());

                            allGpsList.remove(0);
                            allRoadList.remove(0);
                            allElevationResponseList.remove(0);

                            allGpsList.add(0, gpsLatLngList);
                            allRoadList.add(0, roadList);
                            allElevationResponseList.add(0, elevationResponseList);

                            polylineList.get(0).remove();
                            List<BitmapDescriptor> textures = new ArrayList<>();
                            textures.add(BitmapDescriptorFactory.fromResource(R.drawable.map_alr));
                            List<Integer> texIndex = new ArrayList<>();
                            texIndex.add(0);
                            PolylineOptions polylineOptions = new PolylineOptions();
                            polylineOptions.width(30);
                            polylineOptions.addAll(this.trkptList);
                            polylineOptions.setCustomTextureList(textures);
                            polylineOptions.setCustomTextureIndex(texIndex);
                            polylineOptions.zIndex(99);
                            polylineList.remove(0);
                            polylineList.add(0, aMap.addPolyline(polylineOptions));
                            // After this, later A moves take the else branch and replace only the
                            // planned first segment.
                            hasMoveA = true;
                        }
                    } else {
                        polylineList.get(0).remove();
                        polylineList.remove(0);
                        allElevationResponseList.remove(0);
                        allGpsList.remove(0);
                        allRoadList.remove(0);

                    }
                }
            }
            // The new segment goes in front. Together with the polyline insert at index 0 in
            // addPolylinesWithTexture, this keeps all four lists aligned.
            allElevationResponseList.add(0, list);
            allRoadList.add(0, roadNameList);
            allGpsList.add(0, disEleList);
        } else {
            if (isSearchEnd) {
                // The end case mirrors the start case. Two markers replace everything, the first B
                // move cuts the loaded track, and later B moves drop the last segment.
                if (markerList.size() == 2) {
                    polylineList.get(polylineList.size() - 1).remove();
                    polylineList.remove(polylineList.size() - 1);
                    allElevationResponseList.remove(allElevationResponseList.size() - 1);
                    allGpsList.remove(allGpsList.size() - 1);
                    allRoadList.remove(allRoadList.size() - 1);
                    this.trkptList.clear();
                    gpsLatLngList.clear();
                    roadList.clear();
                    elevationResponseList.clear();
                } else {
                    if (polylineList.size() > 0) {
                        if (!hasMoveB) {
                            if (index != -1) {
                                Log.e(TAG, "index==" + index);
                                // The end bound of subList is exclusive. With index 200, points
                                // 0–199 stay, and the new segment starts at point 200's location.
                                this.trkptList = this.trkptList.subList(0, index);
                                if (index < gpsLatLngList.size()) {
                                    gpsLatLngList = gpsLatLngList.subList(0, index);
                                }
                                if (index < roadList.size()) {
                                    roadList = roadList.subList(0, index);
                                }
                                if (index < elevationResponseList.size()) {
                                    elevationResponseList = elevationResponseList.subList(0, index);
                                }
                                Log.e(TAG, "trkptList==" + this.trkptList.size());
                                Log.e(TAG, "gpsLatLngList==" + gpsLatLngList.size());
                                Log.e(TAG, "elevationResponseList==" + elevationResponseList.size());

                                // the truncated track is the last segment
                                allGpsList.remove(allGpsList.size() - 1);
                                allRoadList.remove(allRoadList.size() - 1);
                                allElevationResponseList.remove(allElevationResponseList.size() - 1);

                                allGpsList.add(gpsLatLngList);
                                allRoadList.add(roadList);
                                allElevationResponseList.add(elevationResponseList);

                                polylineList.get(polylineList.size() - 1).remove();
                                List<BitmapDescriptor> textures = new ArrayList<>();
                                textures.add(BitmapDescriptorFactory.fromResource(R.drawable.map_alr));
                                List<Integer> texIndex = new ArrayList<>();
                                texIndex.add(0);
                                PolylineOptions polylineOptions = new PolylineOptions();
                                polylineOptions.width(30);
                                polylineOptions.addAll(this.trkptList);
                                polylineOptions.setCustomTextureList(textures);
                                polylineOptions.setCustomTextureIndex(texIndex);
                                polylineOptions.zIndex(99);
                                polylineList.remove(polylineList.size() - 1);
                                polylineList.add(aMap.addPolyline(polylineOptions));
                                hasMoveB = true;
                            }
                        } else {
                            polylineList.get(polylineList.size() - 1).remove();
                            polylineList.remove(polylineList.size() - 1);
                            allElevationResponseList.remove(allElevationResponseList.size() - 1);
                            allGpsList.remove(allGpsList.size() - 1);
                            allRoadList.remove(allRoadList.size() - 1);
                        }
                    }
                }
                // The new end segment is appended after the others.
                allElevationResponseList.add(list);
                allRoadList.add(roadNameList);
                allGpsList.add(disEleList);
            } else {
                // A tap-added segment is simply appended.
                allElevationResponseList.add(list);
                allRoadList.add(roadNameList);
                allGpsList.add(disEleList);
            }
        }
        addPolylinesWithTexture(trkptList);
    }

    /**
     * Draws a planned segment with the same texture and z-index as the loaded track. It then
     * updates the chart and records history, and clears the per-plan flags. Start plans insert the
     * polyline at index 0 so it stays aligned with the segment data dealAltitude put in front.
     */
    private void addPolylinesWithTexture(List<LatLng> latLngList) {
        List<BitmapDescriptor> textures = new ArrayList<>();
        textures.add(BitmapDescriptorFactory.fromResource(R.drawable.map_alr));
        List<Integer> texIndex = new ArrayList<>();
        texIndex.add(0);

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(30);
        polylineOptions.addAll(latLngList);
        polylineOptions.setCustomTextureList(textures);
        polylineOptions.setCustomTextureIndex(texIndex);
        polylineOptions.zIndex(99);
        if (isSearchStart) {
            polylineList.add(0, aMap.addPolyline(polylineOptions));
        } else {
            polylineList.add(aMap.addPolyline(polylineOptions));
        }
        hideLoadingDialog();
        if (isSearch) {
            isSearch = false;
            aMap.moveCamera(CameraUpdateFactory.newLatLng(markerList.get(markerList.size() - 1).getPosition()));
        }
        // The chart and totals are recomputed from all segments every time a plan is applied.
        updateChart();
        // User moves of A or B are pushed as type 4 or 3 entries with the new position.
        // Undo-driven re-plans are not recorded again.
        if (!isRevokeOp) {
            if (isSearchStart) {
                addHistoryMarkPointA(new LatLng(markerList.get(0).getPosition().latitude, markerList.get(0).getPosition().longitude));
            }
            if (isSearchEnd) {
                addHistoryMarkPointB(new LatLng(markerList.get(markerList.size() - 1).getPosition().latitude, markerList.get(markerList.size() - 1).getPosition().longitude));
            }
        }
        // Flags are cleared and the A and B positions saved, so the next failed plan can restore
        // them.
        isRevokeOp = false;
        isSearchStart = false;
        isSearchEnd = false;
        lastLatLngB = new LatLng(markerList.get(markerList.size() - 1).getPosition().latitude, markerList.get(markerList.size() - 1).getPosition().longitude);
        lastLatLngA = new LatLng(markerList.get(0).getPosition().latitude, markerList.get(0).getPosition().longitude);
    }

    /**
     * Recomputes distance, ascent, slope, altitude bounds and chart data from all segments on the
     * IO thread, then refreshes the header and chart on the UI thread.
     */
    private void updateChart() {
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void parsedPoints) {
                Log.e("EditRoute", "sumDistance==" + sumDistance);
                UnitBean unitBean = UnitConversionUtil.distanceSetting(sumDistance);
                tvDistance.setText(unitBean.getValue());
                tvDistanceUnit.setText(unitBean.getUnit());

                UnitBean altitude = UnitConversionUtil.altitudeSetting1(sumAscent);
                tvAscent.setText(altitude.getValue());
                tvAscentUnit.setText(altitude.getUnit());

                tvDescent.setText(String.valueOf(avgUpSlope));
                tvDescentUnit.setText("%");

                float eleMax = Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue());
                float eleMin = Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue());
                int[] maxMin = ChartUtils.getAltitudeDifference(eleMax, eleMin);
                showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), maxMin[1] + 5 * maxMin[0], maxMin[1]);

            }

            @Override
            public void doOnIOThread() {
                Log.e(TAG, "allGpsList==" + allGpsList.size());
                Log.e(TAG, "allElevationResponseList==" + allElevationResponseList.size());
                Log.e(TAG, "allRoadList==" + allRoadList.size());
                Log.e(TAG, "polylineList==" + polylineList.size());

                // Distance is summed over the joined raw points of every segment, including the
                // step between one segment's last point and the next one's first.
                sumDistance = 0.0;
                List<LatLng> gpsLatLngList = new ArrayList<>();
                for (List<LatLng> latLngList : allGpsList) {
                    gpsLatLngList.addAll(latLngList);
                }

                if (gpsLatLngList.size() >= 2) {
                    // 计算里程
                    for (int i = 0; i < gpsLatLngList.size() - 1; i++) {
                        sumDistance = sumDistance + MapUtils.getDistance(gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude, gpsLatLngList.get(i + 1).longitude, gpsLatLngList.get(i + 1).latitude);
                    }
                }

                // Segments stored as null are skipped here, so the elevation count can end up
                // differing from the point count.
                List<ElevationResponse> elevationResponseList = new ArrayList<>();
                for (List<ElevationResponse> elevationResponses : allElevationResponseList) {
                    if (elevationResponses != null) {
                        elevationResponseList.addAll(elevationResponses);
                    }
                }
                Log.e(TAG, "gpsLatLngList==" + gpsLatLngList.size());
                Log.e(TAG, "elevationResponseList==" + elevationResponseList.size());
                List<Double> altitudeList = new ArrayList<>();
                List<double[]> disEleList = new ArrayList<>();
                double sum = 0;
                // Rows are built only when there are elevations for every point. Otherwise
                // disEleList stays empty, and the analysis and ascent below get no rows.
                if (elevationResponseList.size() > 0 && elevationResponseList.size() == gpsLatLngList.size()) {
                    for (int i = 0; i < elevationResponseList.size(); i++) {
                        double[] pt = new double[4];
                        if (i == 0) {
                            pt[1] = elevationResponseList.get(i).getElevation();
                            pt[0] = 0;
                        } else {
                            sum = sum + MapUtils.getDistance(gpsLatLngList.get(i - 1).longitude, gpsLatLngList.get(i - 1).latitude, gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude);
                            pt[1] = elevationResponseList.get(i).getElevation();
                            pt[0] = sum;
                        }
                        pt[2] = gpsLatLngList.get(i).latitude;
                        pt[3] = gpsLatLngList.get(i).longitude;
                        disEleList.add(pt);

                        altitudeList.add(elevationResponseList.get(i).getElevation());
                    }
                }
                List<EleAnalysisResponseVo> dataAnalysisResponses = SlopeUtil.getEleAnalysis(disEleList);
                altitudeChartData = SlopeUtil.extractDisEleList(disEleList, dataAnalysisResponses);
                // Average uphill slope is total rise over total distance in percent, rounded to
                // one decimal. For 150 m of rise over 10000 m this gives 1.5.
                double rise = AppUtils.getSumRise(disEleList);
                Log.e(TAG, "rise==" + rise);
                double avgUpSlope = 0;
                // With no rise the slope stays 0. This also avoids dividing by a zero distance in
                // that case.
                if (rise != 0)
                    avgUpSlope = rise / sumDistance * 100;
                Log.e(TAG, "avgUpSlope==" + avgUpSlope);
                EditRouteActivity.this.avgUpSlope = new BigDecimal(String.valueOf(avgUpSlope)).setScale(1, RoundingMode.HALF_UP).doubleValue();
                // Ascent is rounded half-down to whole units, so 150.5 becomes 150. Descent is
                // always reset to 0.0 here.
                sumAscent = new BigDecimal(String.valueOf(rise)).setScale(0, RoundingMode.HALF_DOWN).intValue();
                sumDescent = new BigDecimal(String.valueOf(0.0)).setScale(1, RoundingMode.HALF_UP).doubleValue();
                // Altitude bounds change only when elevations exist. Otherwise the previous min
                // and max remain, and they are rounded to whole units.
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
     * Undoes the marker change that preceded a failed plan. A moved A or B goes back to its last
     * planned position. A tapped waypoint is removed along with its type-0 history entry, and the
     * new last marker is relabelled B.
     */
    private void revokePoint() {
        if (isSearchStart) {
            if (markerList.size() > 0) {
                markerList.get(0).setPosition(lastLatLngA);
            }
        } else if (isSearchEnd) {
            if (markerList.size() > 0) {
                markerList.get(markerList.size() - 1).setPosition(lastLatLngB);
            }
        } else {
            if (markerList.size() > 0) {
                markerList.get(markerList.size() - 1).remove();
                markerList.remove(markerList.size() - 1);

            }
            // Only a type-0 entry on top is popped, so a failure in another kind of plan never
            // removes unrelated history.
            if (historyOpInfoList.size() > 0 && historyOpInfoList.get(historyOpInfoList.size() - 1).getOpType() == 0) {
                historyOpInfoList.remove(historyOpInfoList.size() - 1);
            }

            if (markerList.size() >= 2) {
                View markerViewB = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
                TextView tvNameB = markerViewB.findViewById(R.id.tv_name);
                tvNameB.setText("B");
                markerList.get(markerList.size() - 1).setIcon(BitmapDescriptorFactory.fromView(markerViewB));
            }
        }
        isSearchStart = false;
        isSearchEnd = false;
    }

    /**
     * Confirming leaves the screen and discards every edit made in this session.
     */
    private void showGiveUpDialog() {
        giveUpDialog = new TipDialog(this);
        giveUpDialog.getTvContent().setText(R.string.give_up_route_book);
        giveUpDialog.getTvConfirm().setText(R.string.confirm);
        giveUpDialog.getTvConfirm().setOnClickListener(view -> {
            giveUpDialog.dismiss();
            finish();
        });
        giveUpDialog.show();
    }

    /**
     * Fills the save dialog from the route record. Riding type and bike recommendation are 1-based
     * on the server and 0-based in the dialog, so 1 is subtracted here and added back when saving.
     */
    private void showSaveRouteDialog() {
        saveRouteDialog = new SaveRouteDialog(this);
        saveRouteDialog.setRouteType(routeInfo.getRouteType());
        // A copy is named after the original plus a localized "copy" suffix.
        if (isCopy) {
            saveRouteDialog.setRouteName(routeInfo.getName() + "_" + getResString(R.string.copy));
        } else {
            saveRouteDialog.setRouteName(routeInfo.getName());
        }
        saveRouteDialog.setRouteState(routeInfo.getOpen());
        saveRouteDialog.setRidingType(routeInfo.getRidingType() - 1);
        saveRouteDialog.setBikeRecommend(routeInfo.getBikeRecommend() - 1);
        saveRouteDialog.setAddress(routeInfo.getAddress());
        // The name, state and other values are read back from the dialog in the update methods.
        // The save chain runs markXml, getAliToken, uploadALiOSS, then updateRouteInfo or
        // updateRouteInfoCopy.
        saveRouteDialog.setOnClickCallback(new SaveRouteDialog.OnClickCallback() {
            @Override
            public void onSave(String content, int state) {
                // Save
                showNoCancelLoadingDialog();
                markXml();
            }

            @Override
            public void onChangeType() {
                // Change Type
                changeModeDialog();
            }
        });
        saveRouteDialog.show();
    }

    /**
     * Lets the route type be changed from the save dialog. Position 0 means ride (type 2) and
     * position 1 drive (type 1). The toolbar icons and the open save dialog are updated to match.
     */
    private void changeModeDialog() {
        List<String> ModeList = new ArrayList<>();
        ModeList.add(getResString(R.string.ride_route));
        ModeList.add(getResString(R.string.drive_route));
        int mode = 0;
        if (routeInfo.getRouteType() == 2) {
            mode = 0;
        } else {
            mode = 1;
        }
        selModeDialog = new SingleDialog(this, ModeList, "", mode);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String dialogComfirmBack, int pos) {
                // Only routeInfo's type changes here. Segments already drawn are not re-planned,
                // and the new type applies to the next plan and to the saved request.
                if (pos == 0) {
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
     * Writes the GPX file on the IO thread, then starts the credential request on the UI thread.
     * xmlFile must be set before uploadALiOSS reads it.
     */
    private void markXml() {
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void parsedPoints) {
                getAliToken();
            }

            @Override
            public void doOnIOThread() {
                xmlFile = createXML();
            }
        });
    }

    /**
     * Builds the saved GPX from the current state. The track is every segment's raw points in
     * order, with matching elevations and road names. The waypoints are the route markers
     * converted back with gcj02_To_Gps84.
     */
    private File createXML() {
        List<LatLng> trkptList = new ArrayList<>();
        // Track points come from allGpsList, which already holds raw coordinates, so no conversion
        // is needed. Null elevation and road segments are skipped, but point segments are not.
        for (List<LatLng> latLngList : allGpsList) {
            trkptList.addAll(latLngList);
        }
        List<ElevationResponse> elevationResponseList = new ArrayList<>();
        for (List<ElevationResponse> elevationResponses : allElevationResponseList) {
            if (elevationResponses != null) {
                elevationResponseList.addAll(elevationResponses);
            }
        }
        List<String> roadList = new ArrayList<>();
        for (List<String> roads : allRoadList) {
            if (roads != null) {
                roadList.addAll(roads);
            }
        }

        List<LatLngBean> wptList = new ArrayList<>();
        for (Marker marker : markerList) {
            double[] location = GPSUtil.gcj02_To_Gps84(marker.getPosition().latitude, marker.getPosition().longitude);
            wptList.add(new LatLngBean(location[0], location[1]));
        }
        List<LatLngBean> trkptLatLngList = new ArrayList<>();
        for (LatLng latLng : trkptList) {
            trkptLatLngList.add(new LatLngBean(latLng.latitude, latLng.longitude));
        }

        return XmlUtils.createXml(wptList, trkptLatLngList, elevationResponseList, roadList);
    }

    /**
     * Gets temporary storage credentials as JSON. The three values under "credentials" are passed
     * to the upload. A bad response or a failed request hides the loading dialog and shows a
     * save-failed toast.
     */
    private void getAliToken() {
        RetrofitUtils.getApiUrl().getAliyunTst().compose(observableToMain()).subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    JSONObject credentials = object.getJSONObject("credentials");
                    String SecurityToken = credentials.getString("securityToken");
                    String AccessKeySecret = credentials.getString("accessKeySecret");
                    String AccessKeyId = credentials.getString("accessKeyId");
                    uploadALiOSS(AccessKeyId, AccessKeySecret, SecurityToken);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                    showToast(getResString(R.string.save_failed));
                }

            }

            @Override
            public void onFailure(int code, int subCode) {
                hideLoadingDialog();
                showToast(getResString(R.string.save_failed));
            }
        });
    }


    /**
     * Uploads xmlFile on the IO thread with the temporary credentials. After a successful upload
     * its public URL is stored in aliossUrl. The UI step then saves the route record, or shows
     * save-failed when the URL is empty.
     */
    private void uploadALiOSS(String AccessKeyId, String SecretKeyId, String token) {

        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String url) {
                // An empty URL is what the IO step hands over when the upload throws.
                if (TextUtils.isEmpty(url)) {
                    hideLoadingDialog();
                    Log.e("EditRoute", "doOnUIThread");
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
                // STS临时凭证
                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, SecretKeyId, token);
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
                conf.setSocketTimeout(15 * 1000); // socket超时15秒
                conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
                conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
                // The client is built from Constant.endpoint and the credential provider only.
                OSS oss = new OSSClient(getApplicationContext(), Constant.endpoint, credentialProvider);

                // 构造上传请求
                //路径前不需要 /
                //yyyyMMdd为年月日，格式为8位
                String dateStr = DateUtils.dateToString(new Date(), "yyyyMMdd");
                // The object key has the form route/<userId>/<yyyyMMdd>/<userId><millis>.gpx. The
                // millisecond suffix keeps keys from the same user on the same day apart.
                String key = "route/" + getUserId_2() + "/" + dateStr + "/" + getUserId_2() + System.currentTimeMillis() + ".gpx";
                PutObjectRequest putObjectRequest = new PutObjectRequest(Constant.bucketName, key, xmlFile.getPath());
                // putObject runs synchronously here, which is why it sits in doOnIOThread.
                try {
                    oss.putObject(putObjectRequest);
                    aliossUrl = oss.presignPublicObjectURL(Constant.bucketName, key);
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
     * Sends the edited route to update the existing record. It carries the full raw track string,
     * the recomputed totals, the values from the save dialog, the uploaded file URL, and the mark
     * points with update status codes. On success it refreshes other screens through EventBus and
     * opens the route detail.
     */
    private void updateRouteInfo() {
        List<LatLng> latLngList = new ArrayList<>();
        for (List<LatLng> latLngList1 : allGpsList) {
            latLngList.addAll(latLngList1);
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < latLngList.size(); i++) {
            double lat = latLngList.get(i).latitude;
            double lng = latLngList.get(i).longitude;
            builder.append(lat);
            builder.append(",");
            builder.append(lng);
            builder.append("|");
        }
        // The track is sent unsampled as "lat,lng|lat,lng…", and the last "|" is dropped. This
        // needs at least one point.
        String latLonList = builder.substring(0, builder.length() - 1);
        String startLatLon = null;
        if (markerList.size() > 0) {
            startLatLon = markerList.get(0).getPosition().latitude + "," + markerList.get(0).getPosition().longitude;
        }
        Log.e(TAG, "addRoute===============");
        List<MarkPoint> markPointList = new ArrayList<>();
        // Current mark points are sent with status 3. Altitude goes back to metres through
        // altitudeToM, and coordinates are the raw ones stored in the info.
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
            markPointList.add(markPoint);
        }
        // The originally loaded points follow with status 2, even if they were edited or deleted
        // locally.
        if (serverMarkPoint != null) {
            for (MarkPoint markPoint : serverMarkPoint) {
                markPoint.setUpdatePointsStatus(2);
                markPointList.add(markPoint);
            }
        }

        UpdateRoutePlanRequest request = new UpdateRoutePlanRequest();
        request.setId(routeId);
        // 1 tells the server the track was re-planned in this session. 0 means only other fields
        // changed.
        request.setUpdateRouteStatus(hasChange ? 1 : 0);
        request.setSession(getSession());
        request.setAscent(sumAscent);
        // Slope is multiplied by 100 back to the server's stored form, so 3.5 becomes 350.
        // Distance is then cut to whole metres.
        request.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100, 1));
        request.setDescent(sumDescent);
        request.setDistance((int) sumDistance);
        request.setHeat(1);
        request.setMaxAltitude(String.valueOf(maxAltitude));
        request.setMinAltitude(String.valueOf(minAltitude));
        request.setName(saveRouteDialog.getRouteName());
        request.setOpenStatus(saveRouteDialog.getRouteState());
        request.setRidingType(saveRouteDialog.getRidingType() + 1);
        request.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        request.setAddress(saveRouteDialog.getAddress());
        request.setPlanUrl(aliossUrl);
        request.setRouteType(routeInfo.getRouteType());
        request.setSource(routeInfo.getSource());
        request.setStartLatLon(startLatLon);
        request.setTimeZone(DateUtils.getTimeZone());
        request.setMarkPointsList(markPointList);
        request.setLatLonList(latLonList);
        // Start coordinates come from marker A in display coordinates, unlike the raw coordinates
        // used in the track string.
        request.setStartLat(String.valueOf(markerList.get(0).getPosition().latitude));
        request.setStartLon(String.valueOf(markerList.get(0).getPosition().longitude));
        request.setMapType("1");
        RetrofitUtils.getApiUrl().updatePlanRoute(request).compose(observableToMain()).subscribe(new MyObserver<Object>() {
            @Override
            public void onSuccess(Object data) {
                hideLoadingDialog();
                closeDialogSafety(saveRouteDialog);
                showToast(R.string.save_success);
                EventBus.getDefault().post(new UpdateRouteListEvent());
                EventBus.getDefault().post(new ModifyRouteEvent());
                finish();
                Intent intent = new Intent(getContext(), RouteDetailActivity.class);
                intent.putExtra("routeId", routeInfo.getId());
                startActivity(intent);
            }

            @Override
            public void onFailure(int code, int subCode) {
                hideLoadingDialog();
            }
        });
    }

    /**
     * Creates a new route from the edited data. Unlike updateRouteInfo, it samples the track with
     * samplingLatLng, sends mark points without status codes, and sets source 3. The detail screen
     * opens with the id the server returns.
     */
    private void updateRouteInfoCopy() {
        List<LatLng> latLngList = new ArrayList<>();
        for (List<LatLng> latLngList1 : allGpsList) {
            latLngList.addAll(latLngList1);
        }
        // The combined raw track is thinned with samplingLatLng before it is joined, so the copy's
        // point list can be shorter than the GPX file.
        List<LatLng> dealData = AMapUtil.samplingLatLng(latLngList);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < dealData.size(); i++) {
            double lat = dealData.get(i).latitude;
            double lng = dealData.get(i).longitude;
            builder.append(lat);
            builder.append(",");
            builder.append(lng);
            builder.append("|");
        }
        String latLonList = builder.substring(0, builder.length() - 1);
        String startLatLon = null;
        if (markerList.size() > 0) {
            startLatLon = markerList.get(0).getPosition().latitude + "," + markerList.get(0).getPosition().longitude;
        }
        Log.e(TAG, "addRoute===============");
        List<MarkPoint> markPointList = new ArrayList<>();
        for (int i = 0; i < markPointInfoList.size(); i++) {
            MarkPoint markPoint = new MarkPoint();
            markPoint.setPointsName(markPointInfoList.get(i).getName());
            markPoint.setAltitude(UnitConversionUtil.altitudeToM(markPointInfoList.get(i).getAltitude()));
            markPoint.setPointsTypeNo(markPointInfoList.get(i).getPointTypeEntity().getPointsNumber());
            markPoint.setLatLon(markPointInfoList.get(i).getLat() + "," + markPointInfoList.get(i).getLng());
            markPoint.setRoadName(markPointInfoList.get(i).getRoad());
            markPoint.setLat(markPointInfoList.get(i).getLat());
            markPoint.setLon(markPointInfoList.get(i).getLng());
            markPointList.add(markPoint);
        }
        AddRouteRequest addRouteRequest = new AddRouteRequest();
        addRouteRequest.setSession(getSession());
        addRouteRequest.setAscent(sumAscent);
        addRouteRequest.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100, 1));
        addRouteRequest.setDescent(sumDescent);
        addRouteRequest.setDistance((int) sumDistance);
        addRouteRequest.setHeat(1);
        addRouteRequest.setMaxAltitude(String.valueOf(maxAltitude));
        addRouteRequest.setMinAltitude(String.valueOf(minAltitude));
        addRouteRequest.setName(saveRouteDialog.getRouteName());
        addRouteRequest.setOpenStatus(saveRouteDialog.getRouteState());
        addRouteRequest.setRidingType(saveRouteDialog.getRidingType() + 1);
        addRouteRequest.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        addRouteRequest.setAddress(saveRouteDialog.getAddress());
        addRouteRequest.setPlanUrl(aliossUrl);
        addRouteRequest.setRouteType(routeInfo.getRouteType());
        // A copy is always saved with source 3, instead of reusing the original route's source.
        addRouteRequest.setSource(3);
        addRouteRequest.setStartLatLon(startLatLon);
        addRouteRequest.setTimeZone(DateUtils.getTimeZone());
        addRouteRequest.setMarkPointsList(markPointList);
        addRouteRequest.setLatLonList(latLonList);
        addRouteRequest.setStartLat(String.valueOf(markerList.get(0).getPosition().latitude));
        addRouteRequest.setStartLon(String.valueOf(markerList.get(0).getPosition().longitude));
        addRouteRequest.setMapType("1");
        RetrofitUtils.getApiUrl().addRoute402(addRouteRequest).compose(observableToMain()).subscribe(new MyObserver<RouteInfo>() {
            @Override
            public void onSuccess(RouteInfo routeInfo) {
                hideLoadingDialog();
                if (routeInfo != null) {
                    closeDialogSafety(saveRouteDialog);
                    EventBus.getDefault().post(new UpdateRouteListEvent());
                    EventBus.getDefault().post(new ModifyRouteEvent());
                    finish();
                    Intent intent = new Intent(getContext(), RouteDetailActivity.class);
                    intent.putExtra("routeId", routeInfo.getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int code, int subCode) {
                hideLoadingDialog();
            }
        });
    }


    /**
     * Opens the dialog for a new mark point at the tapped position. The dialog is prefilled with
     * raw coordinates rounded to 6 decimals, a numbered default name and the first local point
     * type. Its elevation and nearby name are filled in when they arrive.
     */
    private void showAddPoiDialog(LatLng latLng) {
        MarkPointInfo markPointInfo = new MarkPointInfo();
        double[] location = GPSUtil.gcj02_To_Gps84(latLng.latitude, latLng.longitude);
        double lat = BigDecimal.valueOf(location[0]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double lng = BigDecimal.valueOf(location[1]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        markPointInfo.setLat(lat);
        markPointInfo.setLng(lng);
        // The default number is markIndex + 1. Ids are never reused, so after three points the
        // next one is numbered 4 even if some were deleted.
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

            // The marker, info and history entry are created only after the chosen type's icon
            // loads. If the icon never loads, nothing is added.
            @Override
            public void onSave(String content, String altitude, PointTypeEntity pointTypeEntity) {
                addMarkPoiDialog.dismiss();
                RequestBuilder<Drawable> builder = Glide.with(getContext()).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate();
                builder.into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = view.findViewById(R.id.iv_poi);
                        ivPoi.setImageDrawable(resource);

                        // The marker uses the tapped display position, while the info keeps the
                        // raw coordinates computed above.
                        Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(view)));
                        markPointInfo.setId(markIndex);
                        marker.setObject("point_" + markIndex);
                        marker.setToTop();
                        markPointList.add(marker);
                        markPointInfo.setName(content);
                        markPointInfo.setAltitude(Integer.parseInt(altitude));
                        markPointInfo.setPointTypeEntity(pointTypeEntity);
                        markPointInfoList.add(markPointInfo);
                        markPointAdapter.notifyDataSetChanged();
                        // History entry type 1 records the id. markIndex is then increased, so the
                        // next point gets a new id.
                        addHistoryMarkPoint(markIndex);
                        markIndex++;
                    }
                });
            }

            @Override
            public void onDel() {
            }
        });
        addMarkPoiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (selMarker != null) {
                    selMarker.remove();
                }
            }
        });
        addMarkPoiDialog.show();
        // The first point type in the local database is the default. With no types stored, the
        // dialog shows no type and no highlight marker is drawn.
        List<PointTypeEntity> pointTypeList = DbUtils.getAllPointType();
        if (pointTypeList != null && pointTypeList.size() > 0) {
            PointTypeEntity pointTypeEntity = pointTypeList.get(0);
            addMarkPoiDialog.setTypeInfo(pointTypeEntity);
            RequestBuilder<Drawable> builder = Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate();
            builder.into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                    ImageView ivPoi = view.findViewById(R.id.iv_poi);
                    ivPoi.setPadding(0, 0, 0, 0);
                    ivPoi.setImageDrawable(resource);
                    selMarker = aMap.addMarker(new MarkerOptions().position(latLng).zIndex(111).icon(BitmapDescriptorFactory.fromView(view)));
                    selMarker.setToTop();
                }
            });
        }

        // Both lookups update the dialog only if it is still showing when the reply comes back.
        getPoiAltitude(lat, lng);
        getRoadName(latLng.latitude, latLng.longitude);
    }

    /**
     * Removes mark point position from the list and the map. The info and the marker object are
     * kept in a type-2 history entry, so undo can rebuild the marker from its options.
     */
    private void removeMarkPoint(int position) {
        // The entry is recorded before the lists shrink, while position still points at the item
        // being removed.
        HistoryOpInfo info = new HistoryOpInfo();
        info.setOpType(2);
        info.setMarkPointInfo(markPointInfoList.get(position));
        info.setMarker(markPointList.get(position));
        historyOpInfoList.add(info);
        markPointInfoList.remove(position);
        markPointList.get(position).remove();
        markPointList.remove(position);
        markPointAdapter.notifyDataSetChanged();
    }


    /**
     * Records a tap-added waypoint (type 0). Undo removes the last marker and the last segment for
     * it.
     */
    private void addHistoryWpt() {
        HistoryOpInfo info = new HistoryOpInfo();
        info.setOpType(0);
        historyOpInfoList.add(info);
    }

    /**
     * Records an added mark point (type 1) with its id. Undo removes the last entry of both
     * mark-point lists.
     */
    private void addHistoryMarkPoint(int index) {
        HistoryOpInfo info = new HistoryOpInfo();
        info.setOpType(1);
        info.setMarkPos(index);
        historyOpInfoList.add(info);
    }

    /**
     * Records B's new position (type 3). Undoing a later B move reads it back as the place to
     * return to.
     */
    private void addHistoryMarkPointB(LatLng latLng) {
        HistoryOpInfo info = new HistoryOpInfo();
        info.setOpType(3);
        info.setLastMarkBLatLon(latLng);
        historyOpInfoList.add(info);
    }

    /**
     * Records A's new position (type 4). The position is stored through the same setter that B
     * uses.
     */
    private void addHistoryMarkPointA(LatLng latLng) {
        HistoryOpInfo info = new HistoryOpInfo();
        info.setOpType(4);
        info.setLastMarkBLatLon(latLng);
        historyOpInfoList.add(info);
    }

    /**
     * Undoes the newest history entry. The entry is popped right away, even when a re-plan it
     * starts finishes later. With an empty history, the give-up dialog is shown instead.
     */
    private void revokeRoute() {
        Log.e(TAG, "historyOpInfoList.size()==" + historyOpInfoList.size());
        if (historyOpInfoList.size() > 0) {
            HistoryOpInfo info = historyOpInfoList.get(historyOpInfoList.size() - 1);
            int opType = info.getOpType();
            // A goes back to the position in the nearest earlier type-4 entry, or to its loaded
            // position if there is none. For history [4(P1), 0, 4(P2)], undo puts A back at P1 and
            // re-plans.
            if (opType == 4) {
                int lastIndex = -1;
                for (int i = historyOpInfoList.size() - 2; i >= 0; i--) {
                    if (historyOpInfoList.get(i).getOpType() == 4) {
                        lastIndex = i;
                        break;
                    }
                }
                Log.e(TAG, "lastIndex" + lastIndex);
                LatLng lastLatLng;
                if (lastIndex < 0) {
                    lastLatLng = oldLatLngA;
                } else {
                    lastLatLng = historyOpInfoList.get(lastIndex).getLastMarkBLatLon();
                }
                markerList.get(0).setPosition(lastLatLng);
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
                LatLng lastLatLng;
                if (lastIndex < 0) {
                    lastLatLng = oldLatLngB;
                } else {
                    lastLatLng = historyOpInfoList.get(lastIndex).getLastMarkBLatLon();
                }
                markerList.get(markerList.size() - 1).setPosition(lastLatLng);
                isRevokeOp = true;
                searchRouteResultB(-1);
            } else if (opType == 2) {
                Marker marker = info.getMarker();
                // The removed point is rebuilt from its saved marker options and appended at the
                // end of both lists, not at its old index.
                Marker pointMarker = aMap.addMarker(marker.getOptions());
                pointMarker.setObject("point_" + info.getMarkPointInfo().getId());
                pointMarker.setToTop();
                markPointList.add(pointMarker);
                markPointInfoList.add(info.getMarkPointInfo());
                markPointAdapter.notifyDataSetChanged();
            } else if (opType == 1) {
                // If no mark points are left, only add-point mode is switched off. Otherwise the
                // newest point is removed, on the assumption that it is the one this entry added.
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

                    markPointList.get(markPointList.size() - 1).remove();
                    markPointList.remove(markPointList.size() - 1);
                }
            } else {
                // Undoing a tap removes the last marker and the last segment from all four lists,
                // relabels the new last marker B, and recomputes the totals.
                if (markerList.size() > 0) {
                    markerList.get(markerList.size() - 1).remove();
                    markerList.remove(markerList.size() - 1);
                }

                if (markerList.size() > 0) {
                    View markerViewB = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
                    TextView tvNameB = markerViewB.findViewById(R.id.tv_name);
                    tvNameB.setText("B");
                    markerList.get(markerList.size() - 1).setIcon(BitmapDescriptorFactory.fromView(markerViewB));

                    // Once the count is back to the loaded one, the last marker is the original B
                    // again and can be dragged.
                    if (markerList.size() == oldMarkSize) {
                        markerList.get(markerList.size() - 1).setDraggable(true);
                    }
                }

                if (polylineList.size() > 0) {
                    polylineList.get(polylineList.size() - 1).remove();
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
            if (historyOpInfoList.size() > 0) {
                historyOpInfoList.remove(historyOpInfoList.size() - 1);
            }

            // With no history left, the session counts as unchanged for the next save.
            if (historyOpInfoList.size() == 0) {
                hasChange = false;
            }

        } else {
            hasChange = false;
            showGiveUpDialog();
        }
    }

    /**
     * Back asks for confirmation instead of leaving at once.
     */
    @Override
    public void onBackPressed() {
        showGiveUpDialog();
    }


    /**
     * Asks for the elevation of one raw point and puts it into the add dialog if that dialog is
     * still open. Failures are ignored.
     */
    private void getPoiAltitude(double lat, double lng) {
        StringBuilder builder = new StringBuilder();
        builder.append(lat);
        builder.append(",");
        builder.append(lng);
        builder.append("|");
        // A single point gives the string "lat,lng" once the trailing "|" is removed.
        String locations = builder.substring(0, builder.length() - 1);
        LocationsRequest request = new LocationsRequest();
        request.setLocations(locations);
        RetrofitUtils.getApiUrl().getElevation(request).compose(observableToMain()).subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    List<ElevationResponse> list = (List<ElevationResponse>) GsonUtils.json2Bean(data, new TypeToken<List<ElevationResponse>>() {
                    }.getType());
                    if (list != null && list.size() > 0) {
                        if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                            addMarkPoiDialog.setAltitudeInfo(list.get(0).getElevation());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int code, int subCode) {
            }
        });
    }

    /**
     * Reverse-geocodes the tapped point, passing longitude before latitude, and puts the first
     * nearby POI name into the add dialog's road field. Nothing is filled when there is no POI or
     * the reply cannot be parsed.
     */
    private void getRoadName(double latitude, double longitude) {
        String location = longitude + "," + latitude;
        RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, location, "all").compose(observableToMain()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody.string());
                    JSONObject regeocode = jsonObject.getJSONObject("regeocode");
                    JSONObject addressComponent = regeocode.getJSONObject("addressComponent");
                    String city = addressComponent.getString("city");
                    String district = addressComponent.getString("district");
                    JSONArray roads = regeocode.getJSONArray("roads");
                    String road = null;
                    if (roads.length() > 0) {
                        road = roads.getJSONObject(0).getString("name");
                    }
                    JSONArray pois = regeocode.getJSONArray("pois");
                    String poiName = null;
                    if (pois.length() > 0) {
                        poiName = pois.getJSONObject(0).getString("name");
                        if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                            addMarkPoiDialog.setRoadInfo(poiName);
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
     * Lets the user pick ride or drive mode for future segments. The chosen type is written into
     * routeInfo and the mode icon updated. Segments already drawn stay as they are.
     */
    private void showSelectRideModeDialog() {
        selectRideModeDialog = new SelectRideModeDialog(this, routeInfo.getRouteType());
        selectRideModeDialog.setOnClickListener(new SelectRideModeDialog.OnClickListener() {
            @Override
            public void onSelMode(int rideMode) {
                routeInfo.setRouteType(rideMode);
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

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        mapView = findViewById(R.id.mapView);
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
        llLeft = findViewById(R.id.ll_left);
        rlAltitude = findViewById(R.id.rl_altitude);
        tvAltitude = findViewById(R.id.tv_altitude);
        tvAltitudeUnit = findViewById(R.id.tv_altitude_unit);
        ivAltitude = findViewById(R.id.iv_altitude);
        ivLocation = findViewById(R.id.iv_location);
        viewStartPlan = findViewById(R.id.view_start_plan);
        ivRideModeSwitch = findViewById(R.id.iv_ride_mode_switch);
        viewTriangle = findViewById(R.id.view_triangle);
        ivAddPoi = findViewById(R.id.iv_add_poi);
        ivRouteBack = findViewById(R.id.iv_route_back);
        ivSearch = findViewById(R.id.iv_search);
    }

    /**
     * Reverse-geocodes marker A and stores the city as the route address. It also updates the save
     * dialog if one exists. Errors and parse failures are ignored.
     */
    private void getCurCity() {
        String location = markerList.get(0).getPosition().longitude + "," + markerList.get(0).getPosition().latitude;
        RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, location, "all").compose(observableToMain()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody.string());
                    JSONObject regeocode = jsonObject.getJSONObject("regeocode");
                    JSONObject addressComponent = regeocode.getJSONObject("addressComponent");
                    // The city is written into routeInfo, so a save dialog opened later also
                    // starts with it.
                    curCity = addressComponent.getString("city");
                    if (routeInfo != null) {
                        routeInfo.setAddress(curCity);
                    }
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
     * Applies a point type picked for the edit dialog. The dialog and the highlight icon change
     * here. The mark point itself changes only when the dialog is saved.
     */
    private final ActivityResultLauncher<Intent> launcherMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                int type = result.getData().getIntExtra("pointNo", 0);
                int pos = result.getData().getIntExtra("pos", 0);

                PointTypeEntity pointTypeEntity = DbUtils.getPointTypeById(type);
                if (pointTypeEntity != null) {
                    // The picker result is shown only if the edit dialog is still open. The
                    // highlight marker is swapped whenever one exists.
                    if (editMarkPoiDialog != null && editMarkPoiDialog.isShowing()) {
                        editMarkPoiDialog.setTypeInfo(pointTypeEntity);
                    }
                    RequestBuilder<Drawable> builder = Glide.with(EditRouteActivity.this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate();
                    builder.into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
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
     * Same as launcherMarkPointType, but for the add dialog opened by showAddPoiDialog.
     */
    private final ActivityResultLauncher<Intent> launcherAddMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                int type = result.getData().getIntExtra("pointNo", 0);
                PointTypeEntity pointTypeEntity = DbUtils.getPointTypeById(type);
                if (pointTypeEntity != null) {
                    if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                        addMarkPoiDialog.setTypeInfo(pointTypeEntity);
                    }
                    RequestBuilder<Drawable> builder = Glide.with(EditRouteActivity.this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate();
                    builder.into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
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

    private ImageView ivSearch;
    /**
     * Receives the navigation engine's route-calculation results, which every planning method
     * shares. Only the int-based calculation callbacks change state. The others are empty or only
     * log.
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

        // A failed plan undoes the marker change that started it, shows a toast and hides the
        // loading dialog.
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

        // Flattens the calculated path into points and a road name per point. Each link's name is
        // repeated for every one of its coordinates, so both lists keep the same length, and the
        // result goes to getAltitudeData.
        @Override
        public void onCalculateRouteSuccess(int[] ints) {
            Log.e(TAG, "onCalculateRouteSuccess");
            // A missing path is handled like a failed calculation.
            AMapNaviPath aMapNaviPath = mAMapNavi.getNaviPath();
            if (aMapNaviPath == null) {
                revokePoint();
                showToast(getResString(R.string.route_search_error));
                hideLoadingDialog();
                return;
            }
            List<LatLng> latLngList = new ArrayList<>();
            List<String> roadList = new ArrayList<>();
            List<AMapNaviStep> naviSteps = aMapNaviPath.getSteps();
            if (naviSteps != null) {
                for (AMapNaviStep naviStep : naviSteps) {
                    List<AMapNaviLink> naviLinks = naviStep.getLinks();
                    for (AMapNaviLink naviLink : naviLinks) {
                        String name = naviLink.getRoadName();
                        Log.e(TAG, "getRoadName==" + name);
                        // A null name, or one equal to the literal placeholder compared here, is
                        // stored as an empty string.
                        if (name == null || "无名道路".equals(name)) {
                            name = "";
                        }
                        List<NaviLatLng> naviLatLngList = naviLink.getCoords();
                        for (NaviLatLng naviLatLng : naviLatLngList) {
                            roadList.add(name);
                            latLngList.add(new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude()));
                        }
                    }
                }
            }
            // A path without coordinates is rolled back and not stored. This also guarantees
            // getAltitudeData receives at least one point.
            if (latLngList.size() == 0) {
                hideLoadingDialog();
                revokePoint();
                return;
            }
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
        public void onPlayRing(int i) {

        }

        // The result-object variants only log. The int-based callbacks above do the actual work.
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
     * Tears down in a fixed order: EventBus, pending delayed removal, MapView, navigation
     * listener, then every dialog. Nested dialogs inside the save and mark-point dialogs are
     * closed before their parents.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Set before the map is destroyed, so an upDateMap still pending from the parse returns at
        // once.
        isDestroy = true;
        // Drops the pending removal of the distance marker so it never runs after the map is gone.
        handler.removeCallbacksAndMessages(null);
        try {
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mAMapNavi != null) {
            mAMapNavi.removeAMapNaviListener(aMapNaviListener);
        }
        // The nested pickers of the save and mark-point dialogs are closed first, then the dialogs
        // themselves.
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
        closeDialogSafety(editMarkPoiDialog);
        closeDialogSafety(giveUpDialog);
        closeDialogSafety(saveRouteDialog);
        closeDialogSafety(addMarkPoiDialog);
        closeDialogSafety(selModeDialog);
        closeDialogSafety(selectRideModeDialog);
    }
}
