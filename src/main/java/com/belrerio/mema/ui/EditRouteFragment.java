/*
 * Runs a map screen for creating and editing a route. The user places ordered waypoints on the
 * map, the navigation helper computes a segment between each adjacent pair, and the user can
 * attach mark points. Three structures share one order: markerList and wptInfoList hold one entry
 * per waypoint, and routeLineInfoList holds the segments, where segment k normally joins waypoint
 * k to waypoint k+1. Most waypoint edits remove the affected segments, request new ones
 * asynchronously, insert them at matching indices, then call updateChart, which recomputes the
 * statistics and chart and writes a JSON snapshot that undo walks back through. An existing route
 * is read from a route file, which is downloaded first when editing, and on save the route is
 * written as XML, uploaded to object storage and sent to the server with the upload URL.
 */
package com.belrerio.mema.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.appbar.AppBarLayout;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.MarkPointAdapter;
import com.belrerio.mema.adapter.WptAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.DisEleListEleAnalysisVo;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.bean.RouteInfo;
import com.belrerio.mema.bean.RouteLineInfo;
import com.belrerio.mema.bean.WptInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.customview.MyLineChart;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.PointTypeEntity;
import com.belrerio.mema.db.entity.SearchCacheEntity;
import com.belrerio.mema.dialog.DeviceNotConnectDialog;
import com.belrerio.mema.dialog.EditMarkPoiDialog;
import com.belrerio.mema.dialog.RouteMapTypeSelectDialog;
import com.belrerio.mema.dialog.SaveRouteDialog;
import com.belrerio.mema.dialog.SelectAddRouteDialog;
import com.belrerio.mema.dialog.SelectRideModeDialog;
import com.belrerio.mema.dialog.SetPointDialog;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.dialog.TipDialog;
import com.belrerio.mema.gaode.GaodeNaviHelper;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import android.location.Location;
import com.amap.api.maps.model.MyLocationStyle;
import com.belrerio.mema.eventbus.GetLocSuccessEvent;
import com.belrerio.mema.utils.GPSUtil;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.text.TextUtils;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.belrerio.mema.bean.RouteHistory;
import com.belrerio.mema.db.entity.RouteOpEntity;
import com.belrerio.mema.gaode.MapInfoWinAdapter;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.AltitudeAnalysisActivity;
import com.belrerio.mema.PoiSearchActivity;
import com.belrerio.mema.RouteManageActivity;
import android.Manifest;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.belrerio.mema.AddRouteActivity;
import com.belrerio.mema.ThirdRouteActivity;
import com.belrerio.mema.bean.EleAnalysisResponseVo;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.MapUtils;
import com.belrerio.mema.utils.SlopeUtil;
import java.math.BigDecimal;
import java.math.RoundingMode;
import pub.devrel.easypermissions.EasyPermissions;
import android.content.DialogInterface;
import android.view.MotionEvent;
import androidx.annotation.Nullable;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.belrerio.mema.SelectPointTypeActivity;
import com.belrerio.mema.customview.LineChartMarkerView;
import com.belrerio.mema.eventbus.ChangeMapStyleEvent;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.belrerio.mema.RouteAmapDetailActivity;
import com.belrerio.mema.eventbus.ModifyRouteEvent;
import com.belrerio.mema.eventbus.UpdateRouteListEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.MarkPoint;
import com.belrerio.mema.network.bean.request.AddRouteRequest;
import com.belrerio.mema.utils.BigDecimalUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.XmlUtils;
import java.util.Date;
import org.json.JSONObject;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.reflect.TypeToken;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.network.bean.request.LocationsRequest;
import com.belrerio.mema.network.bean.request.UpdateRoutePlanRequest;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import okhttp3.ResponseBody;
import org.json.JSONArray;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.belrerio.mema.network.bean.request.QueryRouteRequest;
import com.belrerio.mema.network.download.FileDownloadCallback;
import com.amap.api.maps.model.LatLngBounds;
import com.belrerio.mema.bean.PairXmlResult;

/**
 * 编辑或添加 路线
 */
public class EditRouteFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "EditRoute";
    /**
     * Map controller taken from mapView in onCreateView. Every marker, polyline, camera move and
     * listener on this screen goes through it, so no map work can run before onCreateView has
     * finished.
     */
    private AMap aMap;
    /**
     * Dialog for a mark point that is being created. It is kept in a field so the type picker
     * result, the elevation lookup and the place name lookup can fill it in while it is still
     * showing.
     */
    private EditMarkPoiDialog addMarkPoiDialog;
    /**
     * Public URL of the uploaded route XML. uploadALiOSS sets it on the IO thread, and addRoute or
     * updateRouteInfo sends it as the plan URL afterwards.
     */
    private String aliossUrl;
    /**
     * Distance and elevation rows plus the slope analysis for the whole route. updateChart or
     * slopeAnalysis produces it, each snapshot stores it, and showLineChart and addSlopeLine draw
     * it.
     */
    private DisEleListEleAnalysisVo altitudeChartData;
    private AppBarLayout appBar;
    /**
     * Average climbing slope as a percentage rounded to one decimal, for example 1.5. It is
     * multiplied by 100 when sent to the server and divided by 100 when a server record is loaded.
     */
    private double avgUpSlope;
    private CommonTitleView ctvTitle;
    /**
     * City name from reverse geocoding the first waypoint. It becomes the prefilled address of a
     * new route in the save dialog.
     */
    private String curCity;
    /**
     * Latest device position in map coordinates, and null until the first fix arrives. Starting a
     * plan and building a route from the current position both wait for it.
     */
    private LatLng curLatLng;
    /**
     * Stored map style index. The code treats 0 and 1 as special cases, and any other value falls
     * through to the last map type branch.
     */
    private int curMapStyle;
    private DeviceNotConnectDialog deviceNotConnectDialog;
    private EditMarkPoiDialog editMarkPoiDialog;
    /**
     * Mode of the screen, set by the host before the fragment is first shown. Values 2 to 5 parse
     * the local file in gpxFilePath, and any other value downloads the route with routeId. On
     * save, 0 updates the existing route and every other value creates a new one.
     */
    private int editType;
    /**
     * Target adapter position of the latest step move in the current drag gesture. When the drag
     * ends it is compared with first_pos.
     */
    private int end_pos;
    /**
     * Camera centre while the waypoint detail panel llBottom7 is visible. Confirming the move
     * places the selected waypoint here.
     */
    private LatLng fixMarker;
    /**
     * Computes the route between two points for the current ride mode. It reports the track for
     * drawing, the gps form of the track, the road list and the elevation list through its
     * callback.
     */
    private GaodeNaviHelper gaodeNaviHelper;
    private TipDialog giveUpDialog;
    /**
     * Local route file that is parsed directly when editType is 2 to 5.
     */
    private String gpxFilePath;
    private BaseActivity homeActivity;
    /**
     * True while mark-point mode is on. In that mode a map tap opens the mark point dialog instead
     * of adding a waypoint.
     */
    private boolean isSelPoi;
    /**
     * Whether the waypoint list panel is expanded. It sets the bottom sheet height in
     * setView5Height and decides whether a deletion returns to step 4.
     */
    private boolean isShowPoint = false;
    /**
     * False in step 0 and before any step has been set. While it is false, a map tap offers the
     * set-point dialog instead of editing the route.
     */
    private boolean isStartPlan;
    private ImageView ivAddPoi;
    private ImageView ivAltitude;
    private ImageView ivCloseWpt;
    private ImageView ivCloseWptDetail;
    private ImageView ivCloseWptList;
    private ImageView ivDelete;
    private ImageView ivLocation;
    private ImageView ivLookOut;
    private ImageView ivMapSelect;
    private ImageView ivPoiSwitch;
    private ImageView ivRideModeSwitch;
    private ImageView ivRouteBack;
    private ImageView ivSearch;
    private ImageView ivWpt;
    private MyLineChart lineChart;
    private LineDataSet lineDataSet;
    private LinearLayout llBottom1;
    private LinearLayout llBottom2;
    private LinearLayout llBottom3;
    private LinearLayout llBottom4;
    private LinearLayout llBottom5;
    private LinearLayout llBottom6;
    private LinearLayout llBottom7;
    private LinearLayout llLeft;
    private LinearLayout llSetEnd;
    private LinearLayout llSetStart;
    /**
     * Custom marker for the device position. It is created on the first fix and moved on later
     * ones, because activeLoc turns off the map's built-in location indicator.
     */
    private Marker locationMarker;
    private TextureMapView mapView;
    private MarkPointAdapter markPointAdapter;
    /**
     * Mark point data. Index i here and index i in markPointList describe the same point, and its
     * map marker carries the tag point_ followed by the point's id.
     */
    private List<MarkPointInfo> markPointInfoList;
    /**
     * Map markers for the mark points, parallel to markPointInfoList.
     */
    private List<Marker> markPointList;
    /**
     * Waypoint markers in route order. Index 0 is labelled A, the last one B, and the ones between
     * show their index. Each carries the tag wpt_ plus its index for click handling. This list
     * must keep the same length and order as wptInfoList.
     */
    private List<Marker> markerList;
    /**
     * Highest and lowest route elevation rounded to whole numbers. Through
     * ChartUtils.getAltitudeDifference they set the vertical range of the chart.
     */
    private double maxAltitude;
    private double minAltitude;
    private RelativeLayout rlAltitude;
    /**
     * Server id of the route being edited or copied. Queried in getRouteById and sent back by
     * updateRouteInfo.
     */
    private int routeId;
    /**
     * Server record of the route being edited or copied. It stays null when editType is 2 to 5,
     * which is how upDateMap tells the two loading paths apart.
     */
    private RouteInfo routeInfo;
    /**
     * Route segments in order. Each one holds its polyline and its gps, road and elevation lists.
     * Segment k joins waypoint k to waypoint k+1, so a planned route has one segment fewer than
     * markerList has markers.
     */
    private List<RouteLineInfo> routeLineInfoList;
    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;
    /**
     * Name of the source route. It is used only when editType is 4, to build the suggested name.
     */
    private String routeName;
    private RecyclerView rvPoint;
    private SwipeRecyclerView rvWpt;
    private SaveRouteDialog saveRouteDialog;
    /**
     * Temporary highlighted marker at the mark point being added or edited. It is removed when its
     * dialog is dismissed and on most bottom state changes.
     */
    private Marker selMarker;
    private SingleDialog selModeDialog;
    private SelectAddRouteDialog selectAddRouteDialog;
    private SelectRideModeDialog selectRideModeDialog;
    private SetPointDialog setPointDialog;
    /**
     * Temporary marker at a tapped place before that place becomes a waypoint. setCreateAPointView
     * and setCreateBPointView read its position.
     */
    private Marker setPointMark;
    /**
     * Marker on the map for the chart value under the user's finger. It is created on the first
     * selection, moved on later ones, and removed by runnable after the gesture ends.
     */
    private Marker showDistanceMark;
    /**
     * Index of the waypoint opened in the detail panel or chosen for deletion. moveWpt, delWpt and
     * their route callbacks all read it, so it must not change while a recalculation is pending.
     */
    private int showWptIndex;
    private int source;
    /**
     * Total climb as a whole number, rounded with HALF_DOWN. A rise of 150.5 becomes 150 and a
     * rise of 150.6 becomes 151.
     */
    private int sumAscent;
    /**
     * Set to 0.0 by updateChart. It is also restored from snapshots and sent with the route.
     */
    private double sumDescent;
    /**
     * Sum of the distances between consecutive points over all segment gps lists, in the units
     * that MapUtils.getDistance returns. It is truncated to int when sent to the server.
     */
    private double sumDistance;
    /**
     * Track points as parsed from the route file, before conversion. They become the gps lists of
     * the segments built in upDateMap.
     */
    private List<LatLngBean> trkLatLngBeanList;
    /**
     * Shows the place name found for the point under the camera. New waypoints copy this text as
     * their first address.
     */
    private TextView tvAddress;
    private TextView tvAddressA;
    private TextView tvAddressB;
    private TextView tvAddressDetail;
    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private MediumBoldTextView tvAscent;
    private TextView tvAscentUnit;
    private TextView tvCancel;
    private TextView tvConfirm;
    private MediumBoldTextView tvDescent;
    private TextView tvDescentUnit;
    private TextView tvDistance;
    private TextView tvDistanceUnit;
    private TextView tvUnit;
    private TextView tvWptCount;
    private TextView tvWptName;
    private TextView tvWptNum;
    private MediumBoldTextView tvWptTitle;
    private LinearLayout viewEditWpt;
    private RelativeLayout viewFix;
    private RelativeLayout viewPointSwitch;
    private LinearLayout viewSetEnd;
    private LinearLayout viewSetWpt;
    private LinearLayout viewSlope;
    private LinearLayout viewStartPlan;
    private View viewTriangle;
    private LinearLayout viewWptCount;
    private LinearLayout viewWptSimple;
    /**
     * Waypoints as parsed from the route file, before conversion. pairXml uses them to find the
     * track split points.
     */
    private List<LatLngBean> wpLatLngBeanList;
    /**
     * Adapter for the draggable waypoint list, backed directly by wptInfoList.
     */
    private WptAdapter wptAdapter;
    /**
     * Waypoint data in route order, kept parallel to markerList. Each entry stores map
     * coordinates, an address and the label that updateWpt assigns.
     */
    private List<WptInfo> wptInfoList;
    /**
     * Point picked for a new waypoint. It follows the camera centre while the add panel llBottom6
     * is shown, and a tap in that panel sets it directly.
     */
    private LatLng wptMark;
    /**
     * Route XML that createXML writes on the IO thread in saveRoute. It is uploaded, and after a
     * new route is created it is renamed into the gpx folder.
     */
    private File xmlFile;
    private final int zoomLev;
    /**
     * Mode passed to every route calculation. In the mode dialogs, 2 pairs with the ride_route
     * option and 1 with drive_route.
     */
    private int curRideMode;
    /**
     * Id of the newest undo snapshot, or -1 when there is none. saveRouteHistory replaces it with
     * the id stored for the new snapshot, and that new record links back to this value.
     */
    private long lastOpId;
    /**
     * Handler bound to the looper of the thread that constructs the fragment. It schedules
     * runnable, and onDestroyView clears it.
     */
    private final Handler handler;
    /**
     * Position of the waypoint opened with showWptDetail. onCameraChangeFinish compares the camera
     * target with it to decide whether the point has been moved.
     */
    private LatLng clickMarkLatlng;
    /**
     * Start position of the current drag, or -1 between drags. Only the first step move of a
     * gesture sets it, so a multi-row drag keeps its original index.
     */
    private int first_pos;
    /**
     * Drag-to-reorder handler for the waypoint list. It reorders the data live, and
     * onItemStateChangedListener rebuilds the route once the drag ends.
     */
    private final OnItemMoveListener mItemMoveListener;
    private final OnItemStateChangedListener onItemStateChangedListener;
    /**
     * Opens the place search screen. The chosen place is handled like a map tap.
     */
    private final ActivityResultLauncher<Intent> launcherPoiSearch;
    /**
     * Hides the chart selection and its map marker. It is posted 200 ms after a chart gesture
     * ends.
     */
    private final Runnable runnable;
    /**
     * Type picker launchers for a new mark point and for an edited one. Both change the icon of
     * selMarker.
     */
    private final ActivityResultLauncher<Intent> launcherAddMarkPointType;
    private final ActivityResultLauncher<Intent> launcherEditMarkPointType;
    /**
     * Waypoints from the parsed file converted with gps84_To_Gcj02. upDateMap turns them into
     * markers.
     */
    private List<LatLng> wptList;
    /**
     * Track points from the parsed file converted for drawing on the map.
     */
    private List<LatLng> trkptList;
    /**
     * Waypoint addresses from the file, index-aligned with wptList.
     */
    private List<String> wptAdressList;
    /**
     * Elevation values parsed from the file, one per track point when the file is consistent.
     */
    private List<ElevationResponse> elevationResponseList;
    /**
     * Unconverted track points wrapped as LatLng. pairXml uses them for distances and for the
     * nearest-point search.
     */
    private List<LatLng> gpsLatLngList;
    /**
     * Road entries parsed from the file, index-aligned with the track points.
     */
    private List<String> roadList;
    /**
     * Track indices where the file's waypoints fall: 0 first, then the nearest track point for
     * each intermediate waypoint, then the last index. It stays empty when the file has two
     * waypoints or fewer.
     */
    private List<Integer> indexList;

    /**
     * Sets the defaults and registers the three activity result launchers.
     * registerForActivityResult must be called before the fragment reaches its created state, and
     * the constructor satisfies that.
     */
    public EditRouteFragment() {
        zoomLev = 16;
        curRideMode = 2;
        lastOpId = -1L;
        handler = new Handler();
        clickMarkLatlng = null;
        first_pos = -1;
        mItemMoveListener = new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // Adapter positions of the dragged row and the row it passed over. The library
                // calls this once for each row crossed, so a long drag arrives as a chain of
                // one-step moves.
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                // Only the first step move of a gesture records the origin. Example: dragging row
                // 4 up to row 1 arrives as 4→3, 3→2 and 2→1, which leaves first_pos 4 and end_pos
                // 1.
                if (first_pos == -1) {
                    first_pos = fromPosition;
                }
                end_pos = toPosition;
                // The adjacent swaps shift every row between the two positions by one, which is
                // the same as removing at fromPosition and inserting at toPosition. markerList is
                // swapped in the same steps so it stays aligned with wptInfoList.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(wptInfoList, i, i + 1);
                        Collections.swap(markerList, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(wptInfoList, i, i - 1);
                        Collections.swap(markerList, i, i - 1);
                    }
                }
                wptAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
                Log.e(TAG, "onItemDismiss");
                // A swipe removes the row from wptInfoList and from the adapter only. markerList
                // and routeLineInfoList are not changed here.
                int position = srcHolder.getAdapterPosition();
                wptInfoList.remove(position);
                wptAdapter.notifyItemRemoved(position);
            }
        };
        onItemStateChangedListener = new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                Log.e(TAG, "actionState==" + actionState);
                // 0: idle, 2: drag
                if (actionState == 0) {
                    viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                    viewHolder.itemView.findViewById(R.id.view_drag).setVisibility(View.INVISIBLE);
                    // Posting runs this after the current callback returns. The route is then
                    // rebuilt once per finished gesture rather than once per step move.
                    viewHolder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "first_pos==" + first_pos);
                            Log.e(TAG, "end_pos==" + end_pos);
                            // A drag that never moved, or that ended where it started, only resets
                            // first_pos. Otherwise the labels and tags are refreshed first, so
                            // dragSortWpt reads the new order from markerList.
                            if (first_pos != -1 && first_pos != end_pos) {
                                updateMark();
                                updateWpt();
                                dragSortWpt();
                                first_pos = -1;
                                return;
                            }
                            first_pos = -1;
                        }
                    });
                    return;
                }
                if (actionState == 2) {
                    viewHolder.itemView.findViewById(R.id.view_drag).setVisibility(View.VISIBLE);
                }
            }
        };
        launcherPoiSearch = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Log.e("PoiSearchActivity", "getResultCode==" + result.getResultCode());
            // If the lat or lng extra is missing it falls back to 0.0. The picked place is saved
            // in the search cache with map type 0, then handled like a map tap and centred without
            // animation.
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                String content = result.getData().getStringExtra("content");
                double lat = result.getData().getDoubleExtra("lat", 0.0);
                double lng = result.getData().getDoubleExtra("lng", 0.0);
                Log.e("PoiSearchActivity", "lat==" + lat);
                Log.e("PoiSearchActivity", "lng==" + lng);
                SearchCacheEntity searchCacheEntity = new SearchCacheEntity();
                searchCacheEntity.setMapType(0);
                searchCacheEntity.setUserId(getUserId());
                searchCacheEntity.setContent(content);
                searchCacheEntity.setLat(lat);
                searchCacheEntity.setLon(lng);
                DbUtils.saveSearchCache(searchCacheEntity);
                LatLng latLng = new LatLng(lat, lng);
                clickMap(latLng);
                moveCamera(latLng);
            }
        });
        runnable = new Runnable() {
            @Override
            public void run() {
                // The distance marker is removed and the field is nulled, so the next chart
                // selection creates a fresh marker.
                if (showDistanceMark != null) {
                    showDistanceMark.hideInfoWindow();
                    removePoint(showDistanceMark);
                    showDistanceMark = null;
                }
                if (lineDataSet != null) {
                    lineChart.setMarker(null);
                    lineDataSet.setDrawVerticalHighlightIndicator(false);
                    lineChart.invalidate();
                }
            }
        };
        launcherAddMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                // A missing pointNo extra reads as 0 and is looked up like any other id. If no
                // type matches, nothing changes. The icon goes onto selMarker, the preview marker,
                // and not onto a saved point.
                PointTypeEntity pointTypeEntity = DbUtils.getPointTypeById(result.getData().getIntExtra("pointNo", 0));
                if (pointTypeEntity != null) {
                    if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                        addMarkPoiDialog.setTypeInfo(pointTypeEntity);
                    }
                    Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                            View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                            ImageView ivPoi = view.findViewById(R.id.iv_poi);
                            ivPoi.setPadding(0, 0, 0, 0);
                            ivPoi.setImageDrawable(resource);
                            updatePointIcon(selMarker, view);
                        }
                    });
                }
            }
        });
        launcherEditMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                // Same flow as the add launcher, but it updates the edit dialog. The new icon
                // reaches the saved marker only when the dialog's save runs.
                int pointNo = result.getData().getIntExtra("pointNo", 0);
                result.getData().getIntExtra("pos", 0);
                PointTypeEntity pointTypeEntity = DbUtils.getPointTypeById(pointNo);
                if (pointTypeEntity != null) {
                    if (editMarkPoiDialog != null && editMarkPoiDialog.isShowing()) {
                        editMarkPoiDialog.setTypeInfo(pointTypeEntity);
                    }
                    Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                            View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                            ImageView ivPoi = view.findViewById(R.id.iv_poi);
                            ivPoi.setPadding(0, 0, 0, 0);
                            ivPoi.setImageDrawable(resource);
                            updatePointIcon(selMarker, view);
                        }
                    });
                }
            }
        });
        wptList = new ArrayList<>();
        trkptList = new ArrayList<>();
        wptAdressList = new ArrayList<>();
        elevationResponseList = new ArrayList<>();
        gpsLatLngList = new ArrayList<>();
        roadList = new ArrayList<>();
        indexList = new ArrayList<>();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        homeActivity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mapView must receive onCreate before getMap is called. The other lifecycle overrides
        // forward onResume, onPause, onSaveInstanceState and onDestroy to keep the map in step
        // with the fragment.
        View view = inflater.inflate(R.layout.fm_edit_route, container, false);
        initView(view);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        routeLineInfoList = new ArrayList<>();
        gaodeNaviHelper = new GaodeNaviHelper();
        routeViewModel.mapType = 0;
        initMap();
        // Without a fix, the host is asked to check location permissions. activeLoc, called at the
        // end, then fills curLatLng when updates arrive.
        if (curLatLng == null) {
            homeActivity.checkLocPermissions(true);
        }

        markPointInfoList = new ArrayList<>();
        markPointList = new ArrayList<>();

        markerList = new ArrayList<>();
        wptInfoList = new ArrayList<>();

        // The adapter is given wptInfoList itself, so changes to that list appear after a notify
        // call such as the one in updateWpt.
        wptAdapter = new WptAdapter(context, R.layout.item_wpt, wptInfoList, rvWpt);
        wptAdapter.setCallBack(new WptAdapter.CallBack() {
            @Override
            public void onDel(int pos) {
                // Deleting from a list row reuses the detail panel path by setting showWptIndex
                // before delWpt reads it.
                showWptIndex = pos;
                delWpt();
            }
        });
        rvWpt.setLayoutManager(new LinearLayoutManager(context));
        // Long-press dragging feeds mItemMoveListener, and the state listener fires when the drag
        // starts and ends.
        rvWpt.setLongPressDragEnabled(true);
        rvWpt.setOnItemMoveListener(mItemMoveListener);
        rvWpt.setOnItemStateChangedListener(onItemStateChangedListener);
        rvWpt.setAdapter(wptAdapter);

        // editType picks the title: 1 shows copy_route, 2 and 3 show add_route_1, 4 shows
        // reversal_route, 5 shows back_start, and any other value shows edit_route.
        if (editType == 1) {
            ctvTitle.changeTitle(getResString(R.string.copy_route));
        } else if (editType == 2 || editType == 3) {
            ctvTitle.changeTitle(getResString(R.string.add_route_1));
        } else if (editType == 4) {
            ctvTitle.changeTitle(getResString(R.string.reversal_route));
        } else if (editType == 5) {
            ctvTitle.changeTitle(getResString(R.string.back_start));
        } else {
            ctvTitle.changeTitle(getResString(R.string.edit_route));
        }
        ctvTitle.setRightText(getResString(R.string.finish));
        // isFastClick drops a repeated tap, so the save dialog does not open twice.
        ctvTitle.setRightClick(view -> {
            if (isFastClick()) {
                return;
            }
            showSaveRouteDialog();
        });
        ctvTitle.setBackClickListener(view -> showGiveUpDialog());
        String altitudeUnit = "(" + UnitConversionUtil.getAltitudeUnit() + ")";
        tvUnit.setText(altitudeUnit);
        initLineChart();

        // The mark point adapter shares markPointInfoList, so a row position equals the index into
        // markPointList used by removeMarkPoint and showEditMarkPoiDialog.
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
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (isFastClick()) {
                    return;
                }
                showEditMarkPoiDialog(position);
            }
        });
        rvPoint.setLayoutManager(new LinearLayoutManager(context));
        rvPoint.setAdapter(markPointAdapter);
        markPointAdapter.setEmptyView(R.layout.empty_mark_point);


        ivMapSelect.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
        ivRideModeSwitch.setOnClickListener(this);
        ivRouteBack.setOnClickListener(this);
        llSetStart.setOnClickListener(this);
        llSetEnd.setOnClickListener(this);
        llBottom2.setOnClickListener(this);
        rlAltitude.setOnClickListener(this);
        ivAltitude.setOnClickListener(this);
        llBottom4.setOnClickListener(this);
        llBottom5.setOnClickListener(this);
        llBottom6.setOnClickListener(this);
        llBottom7.setOnClickListener(this);
        ivAddPoi.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        viewPointSwitch.setOnClickListener(this);
        ivLookOut.setOnClickListener(this);
        ivCloseWpt.setOnClickListener(this);
        viewSetEnd.setOnClickListener(this);
        viewSetWpt.setOnClickListener(this);
        viewWptCount.setOnClickListener(this);
        ivCloseWptDetail.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        ivCloseWptList.setOnClickListener(this);
        viewStartPlan.setOnClickListener(this);
        llLeft.setOnClickListener(this);


        // The helper's listener is added here and removed in onDestroyView.
        gaodeNaviHelper.init(context);
        gaodeNaviHelper.addListener();

        // The loading dialog stays up while the route loads. It is hidden by upDateMap or by
        // updateChart on success, and by the query or download failure callbacks otherwise.
        showLoadingDialog();
        // types 2 to 5 start from a route file, the others load the saved route
        if (editType != 2 && editType != 3 && editType != 4 && editType != 5) {
            getRouteById();
        } else {
            pairXml(new File(gpxFilePath));
        }

        // EventBus throws when the same subscriber registers twice, so registration is checked
        // first. onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        activeLoc();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocSuccessEvent(GetLocSuccessEvent event) {
        activeLoc();
    }

    /**
     * Turns on map location updates every 2000 ms with the built-in indicator hidden. Each fix
     * moves locationMarker, stores a copy converted by gcj02_To_Gps84 in routeViewModel as
     * strings, and refreshes the altitude readout. Calling this again replaces the style and the
     * listener.
     */
    private void activeLoc() {
        aMap.setMyLocationEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000L);
        myLocationStyle.myLocationType(6);
        myLocationStyle.showMyLocation(false);
        // 设置定位蓝点的Style
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (location != null) {
                    updateLoc(location.getLatitude(), location.getLongitude());
                    double[] latLon = GPSUtil.gcj02_To_Gps84(location.getLatitude(), location.getLongitude());
                    routeViewModel.myLat = String.valueOf(latLon[0]);
                    routeViewModel.myLon = String.valueOf(latLon[1]);
                    updateAltitude(location.getAltitude());
                }
            }
        });
    }

    /**
     * Rebuilds the segments affected by a drag from first_pos to end_pos. markerList already holds
     * the new order when this runs. Each branch deletes the old segments that touched the moved
     * point's old and new neighbours. It then takes the endpoints of the new legs from a marker or
     * from the first or last vertex of a remaining segment, so new polylines meet the old ones
     * exactly. The exChange methods request the legs and insert them.
     */
    private void dragSortWpt() {
        showNoCancelLoadingDialog();
        // first_pos greater than end_pos means the row moved up the list, toward A.
        if (first_pos > end_pos) {
            Log.e("EditRoute", "向上拖动");
            //上拖
            if (end_pos == 0) {
                // The last point moved to the front. Only the old last segment goes, and one new
                // leg joins the moved point to the old first waypoint, which is now at index 1.
                if (first_pos == markerList.size() - 1) {
                    //拖首独头
                    delDataByIndex(first_pos - 1);
                    // With no segment left, as with two waypoints, the leg ends at the other
                    // marker. Otherwise it ends at the first vertex of the remaining first
                    // segment.
                    LatLng start = markerList.get(0).getPosition();
                    LatLng end;
                    if (routeLineInfoList.size() == 0) {
                        end = markerList.get(1).getPosition();
                    } else {
                        end = routeLineInfoList.get(0).getPolyline().getPoints().get(0);
                    }
                    exChangeOne(start, end, first_pos, end_pos);
                    return;
                }

                // Deleting the same index twice removes two consecutive segments, because the
                // second call sees the shifted list. Example: first_pos 3 removes old segments 2
                // and 3, the two that touched the moved point.
                if (first_pos == 1) {
                    //拖尾双头 del(0,1)
                    delDataByIndex(0);
                    delDataByIndex(0);
                } else {
                    //拖普通中点双头
                    delDataByIndex(first_pos - 1);
                    delDataByIndex(first_pos - 1);
                }
                // The moved point is now at index 0, so the first new leg starts at its marker.
                LatLng start = markerList.get(0).getPosition();
                LatLng end;
                if (first_pos == 1) {
                    end = markerList.get(1).getPosition();
                } else {
                    end = routeLineInfoList.get(0).getPolyline().getPoints().get(0);
                }
                // The four empty lists collect the two legs across the chained requests inside
                // exChangeDouble.
                exChangeDouble(start, end, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                        new ArrayList<>(), first_pos, end_pos);
                return;
            }

            // The last point moved into the middle. This removes the segment that entered the
            // insertion point and the old last segment. The int[] overload removes both by
            // identity, so neither index shifts the other.
            if (first_pos == markerList.size() - 1) {
                //拖拽尾点
                delDataByIndex(new int[]{end_pos - 1, first_pos - 1});
                LatLng start;
                // The start is the moved point's new predecessor: marker 0 when that is the first
                // waypoint, otherwise the last vertex of segment end_pos-2, which still ends
                // there.
                if (end_pos - 1 == 0) {
                    start = markerList.get(0).getPosition();
                } else {
                    start = routeLineInfoList.get(end_pos - 2).getPolyline().getPoints().get(routeLineInfoList.get(end_pos - 2).getPolyline().getPoints().size() - 1);
                }
                LatLng end = markerList.get(end_pos).getPosition();
                exChangeDoubleMid(start, end, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                        new ArrayList<>(), first_pos, end_pos);

                return;
            }


            // A middle point moved up. Three segments go: the one entering the insertion point and
            // the two on either side of the old slot, so three new legs are needed.
            Log.e("EditRoute", "中间点拖拽排序");
            //拖拽中间点
            delDataByIndex(new int[]{end_pos - 1, first_pos - 1, first_pos});
            LatLng start;
            if (end_pos - 1 == 0) {
                start = markerList.get(0).getPosition();
            } else {
                start = routeLineInfoList.get(end_pos - 2).getPolyline().getPoints().get(routeLineInfoList.get(end_pos - 2).getPolyline().getPoints().size() - 1);
            }
            LatLng end = markerList.get(end_pos).getPosition();
            exChangeThree(start, end, new ArrayList<>(), new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>(), first_pos, end_pos);

        } else {
            // Otherwise the row moved down the list, toward B.
            Log.e("EditRoute", "向下拖动");
            //下拖
            if (end_pos == markerList.size() - 1) {
                // The first point moved to the end. Segment 0 is dropped, and one leg runs from
                // the last vertex of the current final segment, or from marker 0 when none remain,
                // to the moved point, which is now last.
                if (first_pos == 0) {
                    //拖首独头
                    delDataByIndex(first_pos);
                    LatLng end = markerList.get(end_pos).getPosition();
                    LatLng start;
                    if (routeLineInfoList.size() == 0) {
                        start = markerList.get(0).getPosition();
                    } else {
                        start = routeLineInfoList.get(routeLineInfoList.size() - 1).getPolyline().getPoints().get(routeLineInfoList.get(routeLineInfoList.size() - 1).getPolyline().getPoints().size() - 1);
                    }

                    exChangeOne(start, end, first_pos, end_pos);
                    return;
                }

                // Same two-segment removal as the upward case, around the moved point's old slot.
                if (first_pos == 1) {
                    //拖尾双头 del(0,1)
                    delDataByIndex(0);
                    delDataByIndex(0);
                } else {
                    //拖普通中点双头
                    delDataByIndex(first_pos - 1);
                    delDataByIndex(first_pos - 1);
                }
                LatLng start;
                LatLng end;
                // When first_pos is 1, both legs start from the new first marker.
                if (first_pos == 1) {
                    start = markerList.get(0).getPosition();
                    end = markerList.get(1).getPosition();
                } else {
                    // getRouteLineIndex returns null for a negative or missing index. In that case
                    // the start falls back to the marker that precedes the old slot.
                    RouteLineInfo routeLineInfo = getRouteLineIndex(first_pos - 2);
                    if (routeLineInfo == null) {
                        start = markerList.get(first_pos - 2).getPosition();
                    } else {
                        start = routeLineInfo.getPolyline().getPoints().get(routeLineInfo.getPolyline().getPoints().size() - 1);
                    }
                    end = markerList.get(first_pos).getPosition();
                }
                exChangeDouble(start, end, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                        new ArrayList<>(), first_pos, end_pos);
                return;
            }

            // The first point moved into the middle. This removes the segment that left the
            // insertion point and the old segment 0. exChangeDoubleMid then builds the two legs
            // around the moved point.
            if (first_pos == 0) {
                //拖拽首点
                delDataByIndex(new int[]{end_pos, first_pos});
                LatLng start;
                if (end_pos - 1 == 0) {
                    start = markerList.get(0).getPosition();
                } else {
                    start = routeLineInfoList.get(end_pos - 2).getPolyline().getPoints().get(routeLineInfoList.get(end_pos - 2).getPolyline().getPoints().size() - 1);
                }
                LatLng end = markerList.get(end_pos).getPosition();
                exChangeDoubleMid(start, end, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                        new ArrayList<>(), first_pos, end_pos);

                return;
            }


            // A middle point moved down. The segment leaving the insertion point and the two
            // around the old slot are removed together by identity.
            Log.e("EditRoute", "中间点拖拽排序");
            //拖拽中间点
            delDataByIndex(new int[]{end_pos, first_pos - 1, first_pos});
            LatLng start;
            RouteLineInfo routeLineInfo = getRouteLineIndex(first_pos - 2);
            if (routeLineInfo == null) {
                start = markerList.get(0).getPosition();
            } else {
                start = routeLineInfo.getPolyline().getPoints().get(routeLineInfo.getPolyline().getPoints().size() - 1);
            }
            LatLng end;
            // For a move of one place, the old next waypoint is now at first_pos. Otherwise the
            // leg ends at the first vertex of the segment that now sits at first_pos-1.
            if (end_pos - first_pos == 1) {
                end = markerList.get(first_pos).getPosition();
            } else {
                end = routeLineInfoList.get(first_pos - 1).getPolyline().getPoints().get(0);
            }

            exChangeThree(start, end, new ArrayList<>(), new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>(), first_pos, end_pos);
        }

    }

    /**
     * Requests the single leg for a drag that took an end point to the opposite end. An upward
     * drag inserts it at endIndex, which is 0, and a downward drag appends it. On failure the
     * whole route is restored from the last snapshot.
     */
    private void exChangeOne(LatLng latLng1, LatLng latLng2, int startIndex, int endIndex) {

        gaodeNaviHelper.calculateRoute(latLng1, latLng2, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                showExchangeFailState();
            }

            @Override
            public void onSuccess(List<LatLng> latLngList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {

                if (startIndex>endIndex){
                    //上拖
                    addRouteInfo(latLngList, gpsList, roadList, elevationResponseList, endIndex);
                    updateChart();
                }else {
                    //下拖
                    addRouteInfo(latLngList, gpsList, roadList, elevationResponseList);
                    updateChart();
                }
            }
        });
    }

    /**
     * Two-leg chained request. The first callback stores leg one and requests leg two from leg
     * one's last vertex or from a fixed point. The second callback inserts both legs and refreshes
     * the chart. The session lists are shared across both calls, and their size tells the callback
     * which leg has just arrived.
     */
    private void exChangeDouble(LatLng latLng1, LatLng latLng2
            , List<List<ElevationResponse>> sessionElevationResponseList
            , List<List<String>> sessionRoadList
            , List<List<LatLngBean>> sessionGpsList
            , List<List<LatLng>> sessionTrkLatLng
            , int startIndex, int endIndex) {

        gaodeNaviHelper.calculateRoute(latLng1, latLng2, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                showExchangeFailState();
            }

            @Override
            public void onSuccess(List<LatLng> latLngList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {

                sessionElevationResponseList.add(elevationResponseList);
                sessionRoadList.add(roadList);
                sessionGpsList.add(gpsList);
                sessionTrkLatLng.add(latLngList);

                // Size 1 means only leg one exists, so the endpoints of leg two are chosen and the
                // method calls itself again.
                if (sessionTrkLatLng.size() == 1) {
                    Log.e("EditRoute", "exChangeDouble 1 startIndex==" + startIndex);
                    Log.e("EditRoute", "exChangeDouble 1 endIndex==" + endIndex);
                    //生成第二段数据   终点为首点
                    if (endIndex == 0) {
                        // When point 1 moved to the front, leg two runs from leg one's end to the
                        // first vertex of the current first segment, or to marker 2 when no
                        // segment remains.
                        if (startIndex == 1) {
                            LatLng start = sessionTrkLatLng.get(0).get(sessionTrkLatLng.get(0).size() - 1);
                            LatLng end;
                            if (routeLineInfoList.size() > 0) {
                                end = routeLineInfoList.get(0).getPolyline().getPoints().get(0);
                            } else {
                                end = markerList.get(startIndex + 1).getPosition();
                            }

                            exChangeDouble(start, end
                                    , sessionElevationResponseList
                                    , sessionRoadList
                                    , sessionGpsList
                                    , sessionTrkLatLng
                                    , startIndex, endIndex);
                        } else {
                            // If the segment before the old slot is gone, there is no start
                            // vertex, and the drag is rolled back through showExchangeFailState.
                            RouteLineInfo routeLineInfo = getRouteLineIndex(startIndex - 2);
                            if (routeLineInfo == null) {
                                showExchangeFailState();
                                return;
                            }

                            LatLng start = routeLineInfo.getPolyline().getPoints().get(routeLineInfo.getPolyline().getPoints().size() - 1);
                            RouteLineInfo routeLineInfo2 = getRouteLineIndex(startIndex + 1);
                            LatLng end;
                            if (routeLineInfo2 == null) {
                                end = markerList.get(startIndex + 1).getPosition();
                            } else {
                                end = routeLineInfo2.getPolyline().getPoints().get(0);
                            }
                            exChangeDouble(start, end
                                    , sessionElevationResponseList
                                    , sessionRoadList
                                    , sessionGpsList
                                    , sessionTrkLatLng
                                    , startIndex, endIndex);
                        }


                    } else if (endIndex == markerList.size() - 1) {
                        //生成第二段数据   终点为尾点
                        LatLng start;
                        // Leg two starts at leg one's end when no segments remain or when the
                        // point came from just before the last waypoint. Otherwise it starts at
                        // the last vertex of the current final segment.
                        if (routeLineInfoList.size() == 0 || startIndex == markerList.size() - 2) {
                            start = sessionTrkLatLng.get(0).get(sessionTrkLatLng.get(0).size() - 1);
                        } else {
                            start = routeLineInfoList.get(routeLineInfoList.size() - 1).getPolyline().getPoints().get(routeLineInfoList.get(routeLineInfoList.size() - 1).getPolyline().getPoints().size() - 1);
                        }
                        LatLng end = markerList.get(endIndex).getPosition();
                        exChangeDouble(start, end
                                , sessionElevationResponseList
                                , sessionRoadList
                                , sessionGpsList
                                , sessionTrkLatLng
                                , startIndex, endIndex);
                    }

                } else {
                    Log.e("EditRoute", "exChangeDouble 2 startIndex==" + startIndex);
                    Log.e("EditRoute", "exChangeDouble 2 endIndex==" + endIndex);

                    //首点拖尾点
                    if (endIndex == 0) {

                        // Legs are inserted at ascending indices, so each add sees the list as the
                        // previous add left it.
                        if (startIndex == 1) {
                            addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0)
                                    , sessionRoadList.get(0)
                                    , sessionElevationResponseList.get(0)
                                    , 0);

                            addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1)
                                    , sessionRoadList.get(1)
                                    , sessionElevationResponseList.get(1), 1);
                        } else {
                            addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0)
                                    , sessionRoadList.get(0)
                                    , sessionElevationResponseList.get(0), 0);
                            addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1)
                                    , sessionRoadList.get(1)
                                    , sessionElevationResponseList.get(1), startIndex);
                        }

                    } else if (endIndex == markerList.size() - 1) {
                        //拖拽尾点
                        if (startIndex == 1) {
                            addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0)
                                    , sessionRoadList.get(0)
                                    , sessionElevationResponseList.get(0), 0);
                            addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1)
                                    , sessionRoadList.get(1)
                                    , sessionElevationResponseList.get(1));
                        } else {
                            addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0)
                                    , sessionRoadList.get(0)
                                    , sessionElevationResponseList.get(0), startIndex - 1);

                            addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1)
                                    , sessionRoadList.get(1)
                                    , sessionElevationResponseList.get(1));
                        }

                    }

                    // Runs once both legs are in place. It recomputes the statistics and saves a
                    // snapshot.
                    updateChart();

                }

            }
        });
    }

    /**
     * Two-leg request for an end point moved into the middle. Leg one runs into the moved point,
     * leg two runs from its last vertex to the next waypoint, and both are inserted at endIndex-1
     * and endIndex.
     */
    private void exChangeDoubleMid(LatLng latLng1, LatLng latLng2
            , List<List<ElevationResponse>> sessionElevationResponseList
            , List<List<String>> sessionRoadList
            , List<List<LatLngBean>> sessionGpsList
            , List<List<LatLng>> sessionTrkLatLng
            , int startIndex, int endIndex) {

        gaodeNaviHelper.calculateRoute(latLng1, latLng2, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                showExchangeFailState();
            }

            @Override
            public void onSuccess(List<LatLng> latLngList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {

                sessionElevationResponseList.add(elevationResponseList);
                sessionRoadList.add(roadList);
                sessionGpsList.add(gpsList);
                sessionTrkLatLng.add(latLngList);

                if (sessionTrkLatLng.size() == 1) {
                    Log.e("EditRoute", "exChangeDouble 1 startIndex==" + startIndex);
                    Log.e("EditRoute", "exChangeDouble 1 endIndex==" + endIndex);
                    //生成第二段数据
                    LatLng start = sessionTrkLatLng.get(0).get(sessionTrkLatLng.get(0).size() - 1);
                    LatLng end;
                    // Leg two ends at the next marker when no segments remain or when the moved
                    // point now sits just before the last waypoint. Otherwise it ends at the first
                    // vertex of segment endIndex-1.
                    if (routeLineInfoList.size() == 0 || endIndex == markerList.size() - 2) {
                        end = markerList.get(endIndex + 1).getPosition();
                    } else {
                        end = routeLineInfoList.get(endIndex - 1).getPolyline().getPoints().get(0);
                    }
                    exChangeDoubleMid(start, end
                            , sessionElevationResponseList
                            , sessionRoadList
                            , sessionGpsList
                            , sessionTrkLatLng
                            , startIndex, endIndex);
                } else {
                    Log.e("EditRoute", "exChangeDouble 2 startIndex==" + startIndex);
                    Log.e("EditRoute", "exChangeDouble 2 endIndex==" + endIndex);
                    addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0)
                            , sessionRoadList.get(0)
                            , sessionElevationResponseList.get(0), endIndex - 1);

                    addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1)
                            , sessionRoadList.get(1)
                            , sessionElevationResponseList.get(1), endIndex);


                    updateChart();

                }

            }
        });
    }

    /**
     * Three chained requests for a middle point dragged to another middle position. The size of
     * the shared lists, 1, 2 and then 3, tells each callback which leg to request next. The third
     * callback inserts all three legs and refreshes the chart.
     */
    private void exChangeThree(LatLng startLatLng, LatLng endLatLng, List<List<ElevationResponse>> allElevationResponseList, List<List<String>> allRoadList, List<List<LatLngBean>> allGpsList, List<List<LatLng>> allTrkLatLng, int startIndex, int endIndex) {
        gaodeNaviHelper.calculateRoute(startLatLng, endLatLng, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                showExchangeFailState();
            }

            @Override
            public void onSuccess(List<LatLng> trkLatLng, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                allElevationResponseList.add(elevationResponseList);
                allRoadList.add(roadList);
                allGpsList.add(gpsList);
                allTrkLatLng.add(trkLatLng);
                if (allTrkLatLng.size() == 1) {
                    Log.e("EditRoute", "exChangeDouble 1 startIndex==" + startIndex);
                    Log.e("EditRoute", "exChangeDouble 1 endIndex==" + endIndex);
                    // For an upward move, leg two starts at the end of leg one and ends at the
                    // waypoint after the moved point's new slot.
                    if (startIndex > endIndex) {
                        LatLng startLatLng2 = trkLatLng.get(trkLatLng.size() - 1);
                        LatLng latLng2;
                        if (routeLineInfoList.size() == 0 || endIndex == markerList.size() - 2 || startIndex - (endIndex) == 1) {
                            latLng2 = markerList.get(endIndex + 1).getPosition();
                        } else {
                            List<LatLng> curTrkList = routeLineInfoList.get(endIndex - 1).getPolyline().getPoints();
                            latLng2 = curTrkList.get(0);
                        }
                        exChangeThree(startLatLng2, latLng2, allElevationResponseList, allRoadList, allGpsList, allTrkLatLng, startIndex, endIndex);
                    } else {
                        LatLng startLatLng2;
                        if (routeLineInfoList.size() == 0 || endIndex - (startIndex) == 1) {
                            startLatLng2 = trkLatLng.get(trkLatLng.size() - 1);
                        } else {
                            List<LatLng> curTrkList = routeLineInfoList.get(endIndex - 3).getPolyline().getPoints();
                            startLatLng2 = curTrkList.get(curTrkList.size() - 1);
                        }
                        // This reads the field end_pos, which holds the same value as endIndex for
                        // the length of the chain.
                        LatLng latLng2 = markerList.get(end_pos).getPosition();
                        exChangeThree(startLatLng2, latLng2, allElevationResponseList, allRoadList, allGpsList, allTrkLatLng, startIndex, endIndex);
                    }
                } else if (allTrkLatLng.size() == 2) {
                    Log.e("EditRoute", "exChangeDouble 2 startIndex==" + startIndex);
                    Log.e("EditRoute", "exChangeDouble 2 endIndex==" + endIndex);
                    if (startIndex > endIndex) {
                        LatLng startLatLng2;
                        if (startIndex - endIndex == 1) {
                            startLatLng2 = trkLatLng.get(trkLatLng.size() - 1);
                        } else {
                            List<LatLng> curTrkList = routeLineInfoList.get(endIndex - 1).getPolyline().getPoints();
                            startLatLng2 = curTrkList.get(curTrkList.size() - 1);
                        }
                        LatLng latLng2;
                        if (startIndex == markerList.size() - 2) {
                            latLng2 = markerList.get(markerList.size() - 1).getPosition();
                        } else {
                            latLng2 = routeLineInfoList.get(endIndex - 1).getPolyline().getPoints().get(0);
                        }
                        exChangeThree(startLatLng2, latLng2, allElevationResponseList, allRoadList, allGpsList, allTrkLatLng, startIndex, endIndex);
                    } else {
                        LatLng startLatLng2 = trkLatLng.get(trkLatLng.size() - 1);

                        LatLng latLng2;
                        if (endIndex == markerList.size() - 2) {
                            latLng2 = markerList.get(endIndex + 1).getPosition();
                        } else {
                            latLng2 = routeLineInfoList.get(endIndex - 2).getPolyline().getPoints().get(0);
                        }
                        exChangeThree(startLatLng2, latLng2, allElevationResponseList, allRoadList, allGpsList, allTrkLatLng, startIndex, endIndex);
                    }
                } else {
                    Log.e("EditRoute", "exChangeDouble 3 startIndex==" + startIndex);
                    Log.e("EditRoute", "exChangeDouble 3 endIndex==" + endIndex);
                    // Upward moves insert at endIndex-1, endIndex and startIndex, and downward
                    // moves at startIndex-1, endIndex-1 and endIndex. Both run in ascending order,
                    // so each insert shifts only later entries.
                    if (startIndex > endIndex) {
                        addRouteInfo(allTrkLatLng.get(0), allGpsList.get(0), allRoadList.get(0), allElevationResponseList.get(0), endIndex - 1);
                        addRouteInfo(allTrkLatLng.get(1), allGpsList.get(1), allRoadList.get(1), allElevationResponseList.get(1), endIndex);
                        addRouteInfo(allTrkLatLng.get(2), allGpsList.get(2), allRoadList.get(2), allElevationResponseList.get(2), startIndex);
                    } else {
                        addRouteInfo(allTrkLatLng.get(0), allGpsList.get(0), allRoadList.get(0), allElevationResponseList.get(0), startIndex - 1);
                        addRouteInfo(allTrkLatLng.get(1), allGpsList.get(1), allRoadList.get(1), allElevationResponseList.get(1), endIndex - 1);
                        addRouteInfo(allTrkLatLng.get(2), allGpsList.get(2), allRoadList.get(2), allElevationResponseList.get(2), endIndex);
                    }
                    updateChart();
                }
            }
        });
    }

    /**
     * Rolls the screen back after a drag recalculation fails. The snapshot for lastOpId holds the
     * last saved state, which was written before the drag. It rebuilds markers, segments,
     * statistics and the chart, because markerList and wptInfoList were already reordered.
     */
    private void showExchangeFailState() {
        hideLoadingDialog();
        showToast(getResString(R.string.route_search_error));
        RouteOpEntity routeOpEntity = DbUtils.loadRouteOp(lastOpId);
        if (null != routeOpEntity) {
            // The snapshot file is read and parsed on the IO thread. setT hands the result to
            // doOnUIThread, which checks for null before using it.
            doTask(new Task<RouteHistory>() {

                @Override
                public void doOnUIThread(RouteHistory routeHistory) {
                    if (null != routeHistory) {
                        // Map objects and lists are cleared first, so the snapshot's data is not
                        // appended to stale entries.
                        clearAllLineAndWpt();
                        sumDistance = routeHistory.getSumDistance();
                        avgUpSlope = routeHistory.getAvgUpSlope();
                        sumAscent = routeHistory.getSumAscent();
                        sumDescent = routeHistory.getSumDescent();
                        minAltitude = routeHistory.getMinAltitude();
                        maxAltitude = routeHistory.getMaxAltitude();
                        wptInfoList.addAll(routeHistory.getWptInfoList());
                        List<List<String>> allRoadList = routeHistory.getAllRoadList();
                        List<List<LatLngBean>> allGpsList = routeHistory.getAllGpsList();
                        List<List<ElevationResponse>> allElevationResponseList = routeHistory.getAllElevationResponseList();
                        altitudeChartData = routeHistory.getAltitudeChartData();

                        Log.e("EditRoute", "allGpsList==" + allGpsList.size());
                        Log.e("EditRoute", "allRoadList==" + allRoadList.size());
                        Log.e("EditRoute", "allElevationResponseList==" + allElevationResponseList.size());
                        Log.e("EditRoute", "wptInfoList==" + wptInfoList.size());
                        Log.e("EditRoute", "sumDistance==" + sumDistance);

                        UnitBean unitBean = UnitConversionUtil.distanceSetting(sumDistance);
                        tvDistance.setText(unitBean.getValue());
                        tvDistanceUnit.setText(unitBean.getUnit());

                        UnitBean unitBean1 = UnitConversionUtil.altitudeSetting1(sumAscent);
                        tvAscent.setText(unitBean1.getValue());
                        tvAscentUnit.setText(unitBean1.getUnit());

                        // The descent field on screen shows the average slope with a percent sign.
                        tvDescent.setText(String.valueOf(avgUpSlope));
                        tvDescentUnit.setText("%");

                        // Altitudes pass through the user's unit setting before the range is
                        // chosen. For a result {a, b} the axis spans b to b + 5a, so {20, 100}
                        // gives 100 to 200.
                        int[] verticalMaxAndMinValue = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                        showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), verticalMaxAndMinValue[0] * 5 + verticalMaxAndMinValue[1], verticalMaxAndMinValue[1]);
                        // wptInfoList is relabelled before reDrawWpt reads it, and segments are
                        // redrawn from their stored gps lists.
                        updateWpt();
                        reDrawLine(allGpsList, allRoadList, allElevationResponseList);
                        reDrawWpt();
                    }
                }

                @Override
                public void doOnIOThread() {
                    setT(GsonUtils.json2Bean(FileUtil.readFile(routeOpEntity.getFilePath()), RouteHistory.class));
                }
            });
        }
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // Installs the info window adapter used by the distance marker, hides the zoom buttons and
        // raises the logo above the bottom bar. The listeners below send taps and camera moves
        // into the planning state.
        MapInfoWinAdapter mapInfoWinAdapter = new MapInfoWinAdapter(context);
        aMap.setInfoWindowAdapter(mapInfoWinAdapter);

        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);

        uiSettings.setLogoBottomMargin(dipToPx(52f));

        // Camera moves drive point picking. While llBottom7 is up, the camera centre is where the
        // selected waypoint would move. While llBottom6 is up, it is the point to add.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (llBottom7.getVisibility() == View.VISIBLE) {
                    fixMarker = cameraPosition.target;
                } else if (llBottom6.getVisibility() == View.VISIBLE) {
                    wptMark = cameraPosition.target;
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if (llBottom7.getVisibility() == View.VISIBLE) {
                    if (clickMarkLatlng != null) {
                        // Exact equality means the camera still rests on the opened waypoint, so
                        // the confirm and cancel bar stays hidden. Any pan shows it.
                        if (cameraPosition.target.latitude == clickMarkLatlng.latitude && cameraPosition.target.longitude == clickMarkLatlng.longitude) {
                            viewEditWpt.setVisibility(View.GONE);
                            ivCloseWptDetail.setVisibility(View.VISIBLE);
                        } else {
                            viewEditWpt.setVisibility(View.VISIBLE);
                            ivCloseWptDetail.setVisibility(View.INVISIBLE);
                        }
                    }

                    fixMarker = cameraPosition.target;
                    // Reverse geocoding runs only when the motion finishes, not on every camera
                    // frame.
                    getAddress(cameraPosition.target);
                } else if (llBottom6.getVisibility() == View.VISIBLE) {
                    wptMark = cameraPosition.target;
                    getAddress(cameraPosition.target);
                }
            }
        });

        aMap.setOnMapClickListener(latLng -> {
            Log.e("EditRoute", "onMapClick");
            clickMap(latLng);
        });

        // Marker tags decide the action. point_<id> opens the mark point with that id, found by
        // search because removeMarkPoint does not renumber. wpt_<index> opens that waypoint's
        // detail panel. An untagged marker acts as a tap at its position. Returning true consumes
        // the click in each case.
        aMap.setOnMarkerClickListener(marker -> {
            Log.e("EditRoute", "setOnMarkerClickListener");
            if (marker.getObject() != null) {
                String pointType = marker.getObject().toString();
                if (!TextUtils.isEmpty(pointType)) {
                    if (pointType.startsWith("point")) {
                        // The text after the underscore is parsed as an int, so point_3 gives id
                        // 3.
                        int markPointId = Integer.parseInt(pointType.split("_")[1]);
                        int markPointIndex = -1;

                        for (int i = 0; i < markPointInfoList.size(); i++) {
                            MarkPointInfo markPointInfo = markPointInfoList.get(i);
                            if (markPointInfo.getId() == markPointId) {
                                markPointIndex = i;
                                break;
                            }
                        }
                        if (markPointIndex != -1) {
                            showEditMarkPoiDialog(markPointIndex);
                        }
                        return true;
                    } else if (pointType.startsWith("wpt")) {
                        int wptIndex = Integer.parseInt(pointType.split("_")[1]);
                        showWptDetail(wptIndex);
                        return true;
                    }
                }
            }
            clickMap(marker.getPosition());
            return true;
        });
        aMap.setOnMapLongClickListener(latLng -> {
            Log.e("EditRoute", "onMapLongClick");
            clickMap(latLng);
        });

        // Applies the stored style at startup: 0 normal, 1 night, and any other value satellite.
        curMapStyle = UserInfoHelper.getInstance().getRouteMapStyle();
        if (curMapStyle == 0) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        } else if (curMapStyle == 1) {
            aMap.setMapType(AMap.MAP_TYPE_NIGHT);
        } else {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        }
    }


    /**
     * Shared handler for taps, long presses, search results and untagged marker clicks. While
     * planning it opens the mark point dialog, aims the camera for the add or detail panel, or
     * adds a waypoint. Before planning it drops a temporary marker and opens the set-point dialog.
     */
    public void clickMap(LatLng latLng) {
        if (isStartPlan) {
            if (isSelPoi) {
                showAddMarkPoiDialog(latLng);
            } else {
                // Caps the route at 100 waypoints. Further taps are ignored.
                if (markerList.size() == 100) return;
                // From the summary panel, a tap switches to the add panel (step 5) and aims at the
                // tapped place. The address is cleared until getAddress fills it after the camera
                // stops.
                if (llBottom5.getVisibility() == View.VISIBLE) {
                    setBottomViewState(5);
                    wptMark = latLng;
                    tvAddress.setText("");
                    moveCameraWithAnim(latLng);
                } else if (llBottom6.getVisibility() == View.VISIBLE) {
                    wptMark = latLng;
                    tvAddress.setText("");
                    moveCameraWithAnim(latLng);
                } else if (llBottom7.getVisibility() == View.VISIBLE) {
                    // In the detail panel a tap only recentres the map. fixMarker follows through
                    // onCameraChange.
                    moveCameraWithAnim(latLng);
                } else {
                    addMark(latLng);
                }
            }
        } else {
            if (isSelPoi) {
                // Mark-point mode also works before planning starts, and the add panel is hidden
                // first.
                llBottom6.setVisibility(View.GONE);
                showAddMarkPoiDialog(latLng);
            } else {
                View v = LayoutInflater.from(context).inflate(R.layout.view_first_point, mapView, false);
                removePoint(setPointMark);
                setPointMark = addLocPoint(v, latLng, 3.0f);
                setPointMark.setToTop();
                showSetPointDialog(latLng);
            }
        }
    }

    /**
     * The TextureMapView needs the host lifecycle forwarded. Without these calls the map keeps
     * rendering while paused or loses its state.
     */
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
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        mapView.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Single click dispatcher for every view registered in onFragmentFirstVisible, keyed by view
     * id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_altitude) {
            homeActivity.checkLocPermissions(true);
        } else if (v.getId() == R.id.rl_altitude) {
            moveCamera(curLatLng, 16f);
            homeActivity.checkLocPermissions(true);
        } else if (v.getId() == R.id.iv_add_route) {
            showSelectAddRouteDialog();
        } else if (v.getId() == R.id.iv_route_list) {
            jumpPage(RouteManageActivity.class);
        } else if (v.getId() == R.id.iv_map_select) {
            showMapTypeDialog();
        } else if (v.getId() == R.id.iv_location) {
            moveCamera(curLatLng, 16f);
            homeActivity.checkLocPermissions(true);
        } else if (v.getId() == R.id.iv_ride_mode_switch) {
            // In mark-point mode the mode button leaves that mode and returns to the step that
            // matches the marker count: 0 goes to step 1, 1 to step 3, and more to step 4.
            if (isSelPoi) {
                if (markerList.size() == 0) {
                    setBottomViewState(1);
                } else if (markerList.size() == 1) {
                    setBottomViewState(3);
                } else {
                    setBottomViewState(4);
                }
            } else {
                showSelectRideModeDialog();
            }
        } else if (v.getId() == R.id.iv_route_back) {
            revokeRoute();
        } else if (v.getId() == R.id.ll_set_start) {
            setCreateAPointView();
        } else if (v.getId() == R.id.ll_set_end) {
            setCreateBPointView();
        } else if (v.getId() == R.id.iv_add_poi) {
            if (!isSelPoi) {
                setAddPointMode();
            }
        } else if (v.getId() == R.id.iv_search) {
            if (!isFastClick()) {
                Intent intent = new Intent(context, PoiSearchActivity.class);
                intent.putExtra("mapType", 0);
                launcherPoiSearch.launch(intent);
            }
        } else if (v.getId() == R.id.view_point_switch) {
            if (isShowPoint) {
                closeWptList();
            } else {
                showWptList();
            }
        } else if (v.getId() == R.id.iv_look_out) {
            if (!isFastClick()) {
                // The chart data goes to the analysis screen through the shared routeViewModel,
                // and the altitude bounds go as extras.
                routeViewModel.altitudeChartData = altitudeChartData;
                Intent intent2 = new Intent(context, AltitudeAnalysisActivity.class);
                intent2.putExtra("maxAltitude", maxAltitude);
                intent2.putExtra("minAltitude", minAltitude);
                startActivity(intent2);
            }
        } else if (v.getId() == R.id.iv_close_wpt) {
            setBottomViewState(4);
        } else if (v.getId() == R.id.view_set_end) {
            insertEndPoint();
        } else if (v.getId() == R.id.view_set_wpt) {
            //在A-B之间插入
            insertWpt();
        } else if (v.getId() == R.id.view_wpt_count) {
            // Opening from the compact count view expands the sheet the way showWptList does, and
            // also reveals the full list rows.
            if (!isShowPoint) {
                rvWpt.setVisibility(View.VISIBLE);
                ivCloseWptList.setVisibility(View.VISIBLE);
                tvWptTitle.setVisibility(View.VISIBLE);
                viewWptSimple.setVisibility(View.GONE);
                isShowPoint = true;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
                appBar.setExpanded(true);
                viewSlope.setVisibility(View.VISIBLE);
                setView5Height();
            } else {
                rvWpt.setVisibility(View.VISIBLE);
                tvWptTitle.setVisibility(View.VISIBLE);
                ivCloseWptList.setVisibility(View.VISIBLE);
                viewWptSimple.setVisibility(View.GONE);
                setView5Height();
            }
        } else if (v.getId() == R.id.iv_close_wpt_detail) {
            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else {
                setBottomViewState(4);
            }
        } else if (v.getId() == R.id.iv_delete) {
            delWpt();
        } else if (v.getId() == R.id.tv_cancel) {
            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else {
                setBottomViewState(4);
            }
        } else if (v.getId() == R.id.tv_confirm) {
            moveWpt();
        } else if (v.getId() == R.id.iv_close_wpt_list) {
            ivCloseWptList.setVisibility(View.GONE);
            viewWptSimple.setVisibility(View.VISIBLE);
            rvWpt.setVisibility(View.GONE);
            tvWptTitle.setVisibility(View.GONE);
        }
    }

    //在B点前插入一个点
    private void insertWpt() {
        // A picked point is required. wptMark stays null until a tap or a camera move in the add
        // panel sets it.
        if (wptMark == null) {
            return;
        }
        // The new point goes just before B, so leg one starts at the penultimate waypoint: the
        // last vertex of the second-to-last segment, or that marker itself when fewer than two
        // segments exist.
        LatLng pointA;
        if (routeLineInfoList.size() >= 2) {
            List<LatLng> tempList = routeLineInfoList.get(routeLineInfoList.size() - 2).getPolyline().getPoints();
            pointA = tempList.get(tempList.size() - 1);
        } else {
            pointA = markerList.get(markerList.size() - 2).getPosition();
        }
        showNoCancelLoadingDialog();
        List<List<ElevationResponse>> sessionElevationResponseList = new ArrayList<>();
        List<List<String>> sessionRoadList = new ArrayList<>();
        List<List<LatLngBean>> sessionGpsList = new ArrayList<>();
        List<List<LatLng>> sessionTrkLatLng = new ArrayList<>();
        // Leg one runs to the picked point. calculateAgain then routes from its last vertex to B,
        // and only after both succeed does any state change, so a failure leaves the route as it
        // was.
        gaodeNaviHelper.calculateRoute(pointA, wptMark, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<LatLng> trkList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                sessionElevationResponseList.add(elevationResponseList);
                sessionRoadList.add(roadList);
                sessionGpsList.add(gpsList);
                sessionTrkLatLng.add(trkList);
                calculateAgain(sessionElevationResponseList, sessionRoadList, sessionGpsList, sessionTrkLatLng);
            }
        });
    }

    //继续于B点重新计算路线
    private void calculateAgain(List<List<ElevationResponse>> sessionElevationResponseList, List<List<String>> sessionRoadList, List<List<LatLngBean>> sessionGpsList, List<List<LatLng>> sessionTrkLatLng) {
        // Leg two starts at leg one's last vertex so the two polylines join, and it ends at the
        // last marker, B.
        List<LatLng> latLngList = sessionTrkLatLng.get(sessionTrkLatLng.size() - 1);
        LatLng pointB = latLngList.get(latLngList.size() - 1);
        LatLng pointC = markerList.get(markerList.size() - 1).getPosition();
        gaodeNaviHelper.calculateRoute(pointB, pointC, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<LatLng> trkList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                hideLoadingDialog();
                sessionElevationResponseList.add(elevationResponseList);
                sessionRoadList.add(roadList);
                sessionGpsList.add(gpsList);
                sessionTrkLatLng.add(trkList);

                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View view = layoutInflater.inflate(R.layout.view_mark_route, mapView, false);
                Marker marker = addPoint(view, wptMark, 0);
                // Inserting before the last marker keeps B last. updateMark then relabels and
                // re-tags every marker.
                markerList.add(markerList.size() - 1, marker);
                updateMark();
                //添加新点记录
                addWptInfo(wptMark.latitude, wptMark.longitude, wptInfoList.size() - 1);

                // The old final segment into B is replaced. It is removed at index, and the two
                // legs are inserted at index and index+1. Example: with 3 segments, index is 2,
                // segments 0 and 1 stay, and the new legs become 2 and 3.
                int index = routeLineInfoList.size() - 1;
                //清除前边计算的一段
                delDataByIndex(index);

                for (int i = 0; i < sessionTrkLatLng.size(); i++) {
                    addRouteInfo(sessionTrkLatLng.get(i), sessionGpsList.get(i), sessionRoadList.get(i), sessionElevationResponseList.get(i), index + i);
                }
                setBottomViewState(4);
                //更新海拔图
                updateChart();
            }
        });
    }

    //继续于B点连线
    private void insertEndPoint() {
        // Appends the picked point as the new B. At least one segment must exist, because the new
        // leg starts at the last vertex of the current final segment.
        if (wptMark == null) {
            return;
        }
        if (routeLineInfoList.size() > 0) {
            showNoCancelLoadingDialog();
            List<LatLng> latLngList = routeLineInfoList.get(routeLineInfoList.size() - 1).getPolyline().getPoints();
            LatLng pointA = latLngList.get(latLngList.size() - 1);
            gaodeNaviHelper.calculateRoute(pointA, wptMark, curRideMode, new GaodeNaviHelper.CallBack() {
                @Override
                public void onFailure() {
                    hideLoadingDialog();
                    showToast(getResString(R.string.route_search_error));
                }

                @Override
                public void onSuccess(List<LatLng> trkList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                    hideLoadingDialog();
                    LayoutInflater layoutInflater = LayoutInflater.from(context);
                    View view = layoutInflater.inflate(R.layout.view_mark_route, mapView, false);
                    Marker marker = addPoint(view, wptMark, 0);
                    markerList.add(marker);
                    updateMark();
                    addWptInfo(wptMark.latitude, wptMark.longitude);
                    setBottomViewState(4);
                    addRouteInfo(trkList, gpsList, roadList, elevationResponseList);
                    updateChart();
                }
            });
        }
    }

    /**
     * Undo. In the add or detail panel it only returns to step 4. Otherwise it follows the
     * snapshot chain: the current snapshot's getLastOpId names the previous snapshot, which is
     * loaded and fully restored, mark points included. When there is no previous snapshot, the
     * give-up dialog is offered.
     */
    private void revokeRoute() {
        if (llBottom6.getVisibility() == View.VISIBLE || llBottom7.getVisibility() == View.VISIBLE) {
            setBottomViewState(4);
            return;
        }
        // A missing record, or a previous id of -1, means nothing is left to undo.
        RouteOpEntity routeOpEntity = DbUtils.loadRouteOp(lastOpId);
        if (routeOpEntity == null) {
            lastOpId = -1;
            logMsg("revokeRoute routeOpEntity==null");
            showGiveUpDialog();
            return;
        }
        long opId = routeOpEntity.getLastOpId();
        logMsg("revokeRoute opId==" + opId);
        if (opId == -1) {
            lastOpId = -1;
            showGiveUpDialog();
            return;
        }
        // lastOpId moves back before loading, so the next undo goes one step further and the next
        // save links from the restored state.
        lastOpId = opId;
        logMsg("revokeRoute lastOpId==" + lastOpId);
        RouteOpEntity historyRouteOpEntity = DbUtils.loadRouteOp(lastOpId);
        if (historyRouteOpEntity == null) {
            return;
        }
        showNoCancelLoadingDialog();
        doTask(new Task<RouteHistory>() {
            @Override
            public void doOnIOThread() {
                setT((RouteHistory) GsonUtils.json2Bean(FileUtil.readFile(historyRouteOpEntity.getFilePath()), RouteHistory.class));
            }

            @Override
            public void doOnUIThread(RouteHistory t) {
                hideLoadingDialog();
                if (t != null) {
                    clearAllLineAndWpt();
                    sumDistance = t.getSumDistance();
                    avgUpSlope = t.getAvgUpSlope();
                    sumAscent = t.getSumAscent();
                    sumDescent = t.getSumDescent();
                    minAltitude = t.getMinAltitude();
                    maxAltitude = t.getMaxAltitude();
                    wptInfoList.addAll(t.getWptInfoList());
                    List<List<String>> allRoadList = t.getAllRoadList();
                    List<List<LatLngBean>> allGpsList = t.getAllGpsList();
                    List<List<ElevationResponse>> allElevationResponseList = t.getAllElevationResponseList();
                    altitudeChartData = t.getAltitudeChartData();
                    Log.e("EditRoute", "allGpsList==" + allGpsList.size());
                    Log.e("EditRoute", "allRoadList==" + allRoadList.size());
                    Log.e("EditRoute", "allElevationResponseList==" + allElevationResponseList.size());
                    Log.e("EditRoute", "wptInfoList==" + wptInfoList.size());
                    Log.e("EditRoute", "sumDistance==" + sumDistance);


                    UnitBean dis = UnitConversionUtil.distanceSetting(sumDistance);
                    tvDistance.setText(dis.getValue());
                    tvDistanceUnit.setText(dis.getUnit());
                    UnitBean ele = UnitConversionUtil.altitudeSetting1(sumAscent);
                    tvAscent.setText(ele.getValue());
                    tvAscentUnit.setText(ele.getUnit());
                    tvDescent.setText(String.valueOf(avgUpSlope));
                    tvDescentUnit.setText("%");

                    int[] mode = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                    showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), mode[1] + mode[0] * 5, mode[1]);

                    updateWpt();
                    reDrawLine(allGpsList, allRoadList, allElevationResponseList);
                    reDrawWpt();

                    // Mark points are cleared and reloaded from the snapshot, and their ids and
                    // tags are renumbered by reDrawMarkPoint.
                    cleatAllMarkPoint();
                    markPointInfoList.addAll(t.getMarkPointInfoList());
                    Log.e("EditRoute", "markPointInfoList==" + markPointInfoList.size());
                    markPointAdapter.notifyDataSetChanged();
                    reDrawMarkPoint();
                    // The bottom step is chosen from the restored waypoint count.
                    if (wptInfoList.size() == 0) {
                        setBottomViewState(1);
                    } else if (wptInfoList.size() == 1) {
                        setBottomViewState(3);
                    } else {
                        setBottomViewState(4);
                    }
                }
            }
        });
    }


    /**
     * Rebuilds segment polylines from the stored gps lists, converting each point with
     * gps84_To_Gcj02 for drawing. Segments are appended, so routeLineInfoList must be empty first.
     */
    private void reDrawLine(List<List<LatLngBean>> allGpsList, List<List<String>> allRoadList, List<List<ElevationResponse>> allElevationResponseList) {
        for (int i = 0; i < allGpsList.size(); i++) {
            List<LatLng> latLngList = new ArrayList<>();
            for (LatLngBean latLngBean : allGpsList.get(i)) {
                double[] gcj = GPSUtil.gps84_To_Gcj02(latLngBean.latitude, latLngBean.longitude);
                latLngList.add(new LatLng(gcj[0], gcj[1]));
            }
            addRouteInfo(latLngList, allGpsList.get(i), allRoadList.get(i), allElevationResponseList.get(i));
        }
    }

    /**
     * wptInfoList already holds map coordinates, so markers are placed without conversion. Labels
     * and tags follow list order.
     */
    private void reDrawWpt() {
        for (int i = 0; i < wptInfoList.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = view.findViewById(R.id.tv_name);
            if (i == 0) {
                tvName.setText("A");
            } else if (i == wptInfoList.size() - 1) {
                tvName.setText("B");
            } else {
                tvName.setText(String.valueOf(i));
            }
            Marker marker = addPoint(view, new LatLng(wptInfoList.get(i).getLat(), wptInfoList.get(i).getLng()), 0);
            marker.setObject("wpt_" + i);
            markerList.add(marker);
        }
    }


    /**
     * Renumbers ids to list positions so that tag point_i matches, places markers with the plain
     * icon view, then loads each type icon asynchronously.
     */
    private void reDrawMarkPoint() {
        for (int i = 0; i < markPointInfoList.size(); i++) {
            markPointInfoList.get(i).setId(i);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
            double[] gcj = GPSUtil.gps84_To_Gcj02(markPointInfoList.get(i).getLat(), markPointInfoList.get(i).getLng());
            Marker marker = addPoint(view, new LatLng(gcj[0], gcj[1]), 1);
            marker.setObject("point_" + i);
            markPointList.add(marker);
        }
        markPointAdapter.notifyDataSetChanged();
        for (int i = 0; i < markPointInfoList.size(); i++) {
            loadMarkPointIcon(i);
        }
    }

    /**
     * Replaces the icon of the marker at markPointList index pos when the image arrives. pos is
     * captured, so the list must not shrink or reorder before the load finishes.
     */
    private void loadMarkPointIcon(int pos) {
        String pointsTypeUrl = markPointInfoList.get(pos).getPointTypeEntity().getPointsTypeUrl();
        Glide.with(this).load(pointsTypeUrl).dontAnimate().into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                View markerView = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                ImageView imageView = markerView.findViewById(R.id.iv_poi);
                imageView.setImageDrawable(resource);
                markPointList.get(pos).setIcon(BitmapDescriptorFactory.fromView(markerView));
            }
        });
    }

    /**
     * Routes between the first two markers. Only addMark calls it, when the second point has just
     * been added. On failure revokePoint takes that point away again.
     */
    private void searchRouteResult() {
        logMsg("searchRouteResult");
        showNoCancelLoadingDialog();
        LatLng origin = markerList.get(0).getPosition();
        LatLng dest = markerList.get(1).getPosition();
        gaodeNaviHelper.calculateRoute(origin, dest, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                revokePoint();
                showToast(getResString(R.string.route_search_error));
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(List<LatLng> routeList, List<LatLngBean> gpsLatLngList, List<String> disList, List<ElevationResponse> elevationResponseList) {
                hideLoadingDialog();
                addRouteInfo(routeList, gpsLatLngList, disList, elevationResponseList);
                setBottomViewState(4);
                updateChart();
            }
        });
    }

    /**
     * Recomputes the route statistics on the IO thread from all segments joined in order, then
     * shows them on the UI thread. It also re-tags markers and writes an undo snapshot, so it is
     * the commit step after each segment change.
     */
    private void updateChart() {
        doTask(new Task<Void>() {
            @Override
            public void doOnIOThread() {
                Log.e("EditRoute", "updateChart");
                Log.e("EditRoute", "routeLineInfoList==" + routeLineInfoList.size());
                Log.e("EditRoute", "wptInfoList==" + wptInfoList.size());
                Log.e("EditRoute", "markerList==" + markerList.size());
                Log.e("EditRoute", "markPointList==" + markPointList.size());

                for (int i = 0; i < markerList.size(); i++) {
                    markerList.get(i).setObject("wpt_" + i);
                }
                //计算总距离
                sumDistance = 0;
                // The segments' gps lists are concatenated in order. Boundary points shared by
                // adjacent segments are kept twice, which adds a zero-length step.
                List<LatLngBean> gpsLatLngList = new ArrayList<>();
                List<ElevationResponse> elevationResponseList = new ArrayList<>();
                for (int i = 0; i < routeLineInfoList.size(); i++) {
                    gpsLatLngList.addAll(routeLineInfoList.get(i).getGpsList());
                    elevationResponseList.addAll(routeLineInfoList.get(i).getElevationResponseList());
                }
                if (gpsLatLngList.size() >= 2) {
                    for (int i = 0; i < gpsLatLngList.size() - 1; i++) {
                        sumDistance = sumDistance + MapUtils.getDistance(gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude,
                                gpsLatLngList.get(i + 1).longitude, gpsLatLngList.get(i + 1).latitude);
                    }
                }

                Log.e("EditRoute", "gpsLatLngList==" + gpsLatLngList.size());
                Log.e("EditRoute", "elevationResponseList==" + elevationResponseList.size());
                List<Double> altitudeList = new ArrayList<>();
                List<double[]> disEleList = new ArrayList<>();
                // Elevation and gps lists are paired by index, so both must have the same length,
                // otherwise the chart input stays empty. Each row is {distance from start,
                // elevation, lat, lon}.
                if (elevationResponseList.size() > 0 && (elevationResponseList.size() == gpsLatLngList.size())) {
                    double sumDistance1 = 0;
                    for (int i = 0; i < elevationResponseList.size(); i++) {
                        double[] itemDisEle = new double[4];
                        if (i == 0) {
                            itemDisEle[0] = 0;
                            itemDisEle[1] = elevationResponseList.get(i).getElevation();
                        } else {
                            sumDistance1 = sumDistance1 +
                                    MapUtils.getDistance(gpsLatLngList.get(i - 1).longitude, gpsLatLngList.get(i - 1).latitude,
                                            gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude);
                            itemDisEle[0] = sumDistance1;
                            itemDisEle[1] = elevationResponseList.get(i).getElevation();
                        }
                        itemDisEle[2] = gpsLatLngList.get(i).latitude;
                        itemDisEle[3] = gpsLatLngList.get(i).longitude;
                        disEleList.add(itemDisEle);
                        altitudeList.add(elevationResponseList.get(i).getElevation());
                    }
                }

                //坡度分析
                List<EleAnalysisResponseVo> eleAnalysisResponseVos = SlopeUtil.getEleAnalysis(disEleList);
                //装入数据到前台
                altitudeChartData = SlopeUtil.extractDisEleList(disEleList, eleAnalysisResponseVos);
                //计算平均爬升坡度
                double rise = AppUtils.getSumRise(disEleList);
                Log.e("EditRoute", "rise==" + rise);
                double avgSlope;
                // Example: a rise of 150 over a sumDistance of 10000 gives 1.5. A zero rise skips
                // the division, which also covers an empty route.
                if (rise != 0) {
                    avgSlope = rise / sumDistance * 100;
                } else {
                    avgSlope = 0;
                }
                Log.e("EditRoute", "avgUpSlope==" + avgSlope);
                BigDecimal bigDecimal = new BigDecimal(String.valueOf(avgSlope));
                avgUpSlope = bigDecimal.setScale(1, RoundingMode.HALF_UP).doubleValue();

                // Building the BigDecimal from the String form avoids binary rounding noise in the
                // scale step.
                sumAscent = new BigDecimal(String.valueOf(rise)).setScale(0, RoundingMode.HALF_DOWN).intValue();
                sumDescent = new BigDecimal(String.valueOf(0.0)).setScale(1, RoundingMode.HALF_UP).doubleValue();


                // With no elevations, the previous minimum and maximum are kept.
                if (altitudeList.size() > 0) {
                    minAltitude = Collections.min(altitudeList);
                    maxAltitude = Collections.max(altitudeList);
                    BigDecimal bd = new BigDecimal(String.valueOf(minAltitude));
                    minAltitude = bd.setScale(0, RoundingMode.HALF_UP).doubleValue();
                    BigDecimal bd2 = new BigDecimal(String.valueOf(maxAltitude));
                    maxAltitude = bd2.setScale(0, RoundingMode.HALF_UP).doubleValue();
                }

                // Writes the snapshot from a separate task once these values are set.
                saveRouteHistory();
            }

            @Override
            public void doOnUIThread(Void result) {
                hideLoadingDialog();
                Log.e("EditRoute", "sumDistance==" + sumDistance);
                UnitBean distanceUnit = UnitConversionUtil.distanceSetting(sumDistance);
                tvDistance.setText(distanceUnit.getValue());
                tvDistanceUnit.setText(distanceUnit.getUnit());

                UnitBean altitudeUnit = UnitConversionUtil.altitudeSetting1(sumAscent);
                tvAscent.setText(altitudeUnit.getValue());
                tvAscentUnit.setText(altitudeUnit.getUnit());

                tvDescent.setText(String.valueOf(avgUpSlope));
                tvDescentUnit.setText("%");

                int[] difference = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), difference[1] + (difference[0] * 5), difference[1]);
            }
        });
    }

    /**
     * Writes the current route as JSON to a new file under the user's route_history folder, then
     * records it in the database linked to the previous lastOpId. The id returned becomes
     * lastOpId, which undo and showExchangeFailState later read.
     */
    private void saveRouteHistory() {
        doTask(new Task<Void>() {
            @Override
            public void doOnIOThread() {
                List<List<LatLngBean>> allGpsList = new ArrayList<>();
                List<List<String>> allRoadList = new ArrayList<>();
                List<List<ElevationResponse>> allElevationResponseList = new ArrayList<>();
                for (RouteLineInfo routeLineInfo : routeLineInfoList) {
                    allGpsList.add(routeLineInfo.getGpsList());
                    allRoadList.add(routeLineInfo.getRoadList());
                    allElevationResponseList.add(routeLineInfo.getElevationResponseList());
                }
                RouteHistory history = new RouteHistory();
                history.setWptInfoList(wptInfoList);
                history.setAllGpsList(allGpsList);
                history.setMarkPointInfoList(markPointInfoList);
                history.setAllRoadList(allRoadList);
                history.setAllElevationResponseList(allElevationResponseList);
                history.setSumDescent(sumDescent);
                history.setSumAscent(sumAscent);
                history.setSumDistance(sumDistance);
                history.setAvgUpSlope(avgUpSlope);
                history.setMinAltitude(minAltitude);
                history.setMaxAltitude(maxAltitude);
                history.setAltitudeChartData(altitudeChartData);
                String json = GsonUtils.beanToJson(history);
                // The file name is the current time in milliseconds, so each call creates a new
                // file.
                String routeHistoryPath = FileUtil.getExternalFilesDir() + File.separator + getUserId()
                        + File.separator + "route_history" + File.separator + System.currentTimeMillis() + ".txt";
                FileUtil.writeFile(routeHistoryPath, json);
                logMsg("lastOpId==" + lastOpId);
                lastOpId = DbUtils.saveRouteHistory(routeHistoryPath, lastOpId);
                logMsg("lastOpId 11111==" + lastOpId);
            }

            @Override
            public void doOnUIThread(Void result) {
            }
        });
    }

    /**
     * 显示统计图信息
     */
    private void showLineChart(DisEleListEleAnalysisVo altitudeChartData, Drawable drawable, int lineColor, double totalY, double minY) {
        // Draws the elevation profile. x is the distance from the first sample and y the elevation
        // in the user's unit, and each entry carries its lat and lon so a touch can be shown on
        // the map. Missing or empty data returns before clearing, which leaves the previous chart
        // in place.
        Log.i("showLineChart", "max=" + totalY + "min=" + minY);
        if (altitudeChartData == null || altitudeChartData.disEle == null || altitudeChartData.disEle.size() == 0) {
            return;
        }
        List<double[]> disEleList = altitudeChartData.disEle;
        lineChart.clear();


        YAxis left = lineChart.getAxisLeft();
        left.removeAllLimitLines();

        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 0) {
            lineChart.getData().removeDataSet(0);
        }


        left.setSpaceBottom(0);
        left.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(Math.round(value));
            }
        });
        // The y range comes from the caller, so the profile is not autoscaled.
        left.setAxisMinimum((float) minY);
        left.setAxisMaximum((float) totalY);
        left.setLabelCount(2, true);


        List<Entry> entries = new ArrayList<>();
        // Distances are shifted by the first sample so the axis starts at 0.
        double mark = disEleList.get(0)[0];
        for (double[] eleItem : disEleList) {
            Entry entry = new Entry((float) (eleItem[0] - mark), UnitConversionUtil.altitudeData(eleItem[1]));
            entry.setData(new LatLng(eleItem[2], eleItem[3]));
            entries.add(entry);
        }

        double left1 = disEleList.get(0)[0];
        double right1 = disEleList.get(disEleList.size() - 1)[0];

        // Example: first sample 0 and last 12345.6 give totalX 12345, and four labels are forced
        // across that span.
        int totalX = (int) (right1 - left1);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(totalX);
        xAxis.setLabelCount(4, true);
        xAxis.setAvoidFirstLastClipping(true);

        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Only the last label gets the unit suffix. Values of 10 or less also get a
                // trailing U+2005 space.
                if (value >= totalX) {
                    String val = UnitConversionUtil.distanceSetting(value).getValue();
                    if (Double.parseDouble(val) > 10) {
                        val = val + "(" + UnitConversionUtil.getUnit() + ")";
                    } else {
                        val = val + "(" + UnitConversionUtil.getUnit() + ")" + "\u2005";
                    }
                    return val;
                } else {
                    return UnitConversionUtil.distanceSetting(value).getValue();
                }
            }
        });

        lineDataSet = new LineDataSet(entries, "");

        lineDataSet.setDrawIcons(true);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);

        lineDataSet.setColor(lineColor);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(5f);

        // set the filled area
        lineDataSet.setDrawFilled(true);
        lineDataSet.setIconsOffset(MPPointF.getInstance(5f, 5f));
        // The fill reaches down to the current axis minimum rather than to zero.
        lineDataSet.setFillFormatter((dataSet, dataProvider) -> lineChart.getAxisLeft().getAxisMinimum());

        lineDataSet.setFillDrawable(drawable);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet); // add the data sets

        // 坡度分段线
        addSlopeLine(dataSets, disEleList);

        // create a data object with the data sets
        LineData data = new LineData(dataSets);
        lineChart.setData(data);
        lineChart.invalidate();
    }

    /**
     * 添加坡度线
     */
    private void addSlopeLine(ArrayList<ILineDataSet> dataSets, List<double[]> disEleList) {
        // Overlays one coloured line per slope section, from startDisIndex to endDisIndex
        // inclusive. Levels 0 to 4 get their own colours and other levels the main colour. It
        // reads the field altitudeChartData, which callers also pass to showLineChart.
        // Highlighting is off, so touch selection lands on the main line.
        List<EleAnalysisResponseVo> eleAnalysisList = altitudeChartData.getEleAnalysis();
        if (eleAnalysisList == null) {
            return;
        }
        for (int i = 0; i < eleAnalysisList.size(); i++) {

            List<Entry> sublist1 = new ArrayList<>();
            double mark2 = disEleList.get(0)[0];
            for (int j = 0; j < disEleList.size(); j++) {
                if (j < eleAnalysisList.get(i).getStartDisIndex() || j > eleAnalysisList.get(i).getEndDisIndex()) {
                    continue;
                }
                if (j == eleAnalysisList.get(i).getEndDisIndex()) {
                    sublist1.add(new Entry((float) (disEleList.get(j)[0] - mark2),
                            UnitConversionUtil.altitudeData(disEleList.get(j)[1])));
                } else {
                    sublist1.add(new Entry((float) (disEleList.get(j)[0] - mark2),
                            UnitConversionUtil.altitudeData(disEleList.get(j)[1])));
                }
            }
            LineDataSet lineDataSetAscent = new LineDataSet(sublist1, "");
            lineDataSetAscent.setDrawIcons(true);
            lineDataSetAscent.setLineWidth(2f);
            lineDataSetAscent.setDrawCircleHole(false);
            lineDataSetAscent.setDrawValues(false);
            lineDataSetAscent.setDrawCircles(false);

            int level = eleAnalysisList.get(i).getLevel();
            if (level == 0) {
                lineDataSetAscent.setColor(getResColor(R.color.slope_lev_0));

            } else if (level == 1) {
                lineDataSetAscent.setColor(getResColor(R.color.slope_lev_1));
            } else if (level == 2) {
                lineDataSetAscent.setColor(getResColor(R.color.slope_lev_2));
            } else if (level == 3) {
                lineDataSetAscent.setColor(getResColor(R.color.slope_lev_3));
            } else if (level == 4) {
                lineDataSetAscent.setColor(getResColor(R.color.slope_lev_4));
            } else {
                lineDataSetAscent.setColor(getResColor(R.color.main_color));
            }

            lineDataSetAscent.setFormLineWidth(1f);
            lineDataSetAscent.setFormSize(5f);
            lineDataSetAscent.setHighlightEnabled(false);
            dataSets.add(lineDataSetAscent);
        }
    }


    /**
     * Menu for starting a route. A new plan checks the device first, and the import choices open
     * other screens.
     */
    private void showSelectAddRouteDialog() {
        selectAddRouteDialog = new SelectAddRouteDialog(context);
        selectAddRouteDialog.setOnClickListener(new SelectAddRouteDialog.OnClickListener() {
            @Override
            public void onAddRouteClick() {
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

    /**
     * Moves to step 1 only with a position fix, both location permissions and the location service
     * on. In every other case it asks the host to check permissions.
     */
    private void startPlan() {
        if (curLatLng == null) {
            homeActivity.checkLocPermissions(true);
            return;
        }
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(context, perms)) {
            if (AppUtils.isOpenLocationService(context)) {
                setBottomViewState(1);
            } else {
                homeActivity.checkLocPermissions(true);
            }
        } else {
            homeActivity.checkLocPermissions(true);
        }
    }

    /**
     * The dialog is created once and reused, and its item listeners are replaced on each open.
     * Each choice stores the style index and applies the same map type number that
     * changeMapStyleEvent uses for that index.
     */
    private void showMapTypeDialog() {
        if (routeMapTypeSelectDialog == null) {
            routeMapTypeSelectDialog = new RouteMapTypeSelectDialog(context, 0);
        }
        routeMapTypeSelectDialog.setSelect(curMapStyle);
        routeMapTypeSelectDialog.getViewMapItem1().setOnClickListener(view -> {
            curMapStyle = 0;
            UserInfoHelper.getInstance().setRouteMapStyle(0);
            routeMapTypeSelectDialog.setSelect(0);
            routeMapTypeSelectDialog.dismiss();
            if (aMap != null) {
                aMap.setMapType(1);
            }
        });
        routeMapTypeSelectDialog.getViewMapItem2().setOnClickListener(view -> {
            curMapStyle = 1;
            UserInfoHelper.getInstance().setRouteMapStyle(1);
            routeMapTypeSelectDialog.setSelect(1);
            routeMapTypeSelectDialog.dismiss();
            if (aMap != null) {
                aMap.setMapType(3);
            }
        });
        routeMapTypeSelectDialog.getViewMapItem3().setOnClickListener(view -> {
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
     * Confirming closes the host activity, which discards unsaved edits.
     */
    private void showGiveUpDialog() {
        giveUpDialog = new TipDialog(context);
        giveUpDialog.getTvContent().setText(R.string.give_up_route_book);
        giveUpDialog.getTvConfirm().setText(R.string.confirm);
        giveUpDialog.getTvConfirm().setOnClickListener(view -> {
            giveUpDialog.dismiss();
            homeActivity.finish();
        });
        giveUpDialog.show();
    }

    /**
     * Applies a style change posted on the bus, using the same index to map type mapping as the
     * map type dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMapStyleEvent(ChangeMapStyleEvent changeMapStyleEvent) {
        if (changeMapStyleEvent != null) {
            curMapStyle = changeMapStyleEvent.getStyle();
            if (curMapStyle == 0) {
                aMap.setMapType(1);
            } else if (curMapStyle == 1) {
                aMap.setMapType(3);
            } else {
                aMap.setMapType(2);
            }
        }
    }

    /**
     * A position of exactly (0, 0) is treated as no fix and ignored.
     */
    private void updateLoc(double lat, double lng) {
        if (lat == 0 && lng == 0) {
            return;
        }
        curLatLng = new LatLng(lat, lng);
        if (locationMarker == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.a_map_mark, mapView, false);
            locationMarker = addPoint(view, curLatLng, -1);
            locationMarker.setClickable(false);
            Log.e("EditRoute", "updateLoc moveCamera==" + lat);
        } else {
            updatePoint(locationMarker, curLatLng);
        }
    }

    /**
     * Null hides the altitude readout and shows the icon in its place.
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
     * Fixed chart setup: horizontal drag only, no zoom, no legend and no right axis. Selecting a
     * value shows the matching spot on the map, and ending a gesture hides it after 200 ms.
     */
    private void initLineChart() {
        lineChart.setVisibleXRangeMinimum(3f);
        lineChart.setDrawGridBackground(false);
        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);
        Description description = lineChart.getDescription();
        description.setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDrawBorders(false);
        lineChart.setScaleYEnabled(false);
        lineChart.setExtraRightOffset(20f);
        lineChart.setExtraTopOffset(0f);
        lineChart.setExtraLeftOffset(10f);
        lineChart.setMaxVisibleValueCount(2000);
        lineChart.setNoDataText("");
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);
        YAxis leftYAxis = lineChart.getAxisLeft();
        leftYAxis.setTextColor(getResColor(R.color.color_76777D));
        leftYAxis.setTextSize(10f);
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setXOffset(5f);
        leftYAxis.setDrawGridLines(false);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(getResColor(R.color.color_76777D));
        xAxis.setTextSize(10f);
        xAxis.setAvoidFirstLastClipping(true);
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry de, Highlight h) {
                Object data = de.getData();
                if (data instanceof LatLng) {
                    LatLng latLng = (LatLng) data;
                    // Entry data holds the gps form stored in disEle, so it is converted back
                    // before going on the map.
                    double[] doubles = GPSUtil.gps84_To_Gcj02(latLng.latitude, latLng.longitude);
                    if (showDistanceMark == null) {
                        View view = LayoutInflater.from(context).inflate(R.layout.view_mark_show_distance, mapView, false);
                        LatLng latLng1 = new LatLng(doubles[0], doubles[1]);
                        showDistanceMark = addPoint(view, latLng1, 100);
                    } else {
                        updatePoint(showDistanceMark, new LatLng(doubles[0], doubles[1]));
                    }
                    // The entry's x value is the distance from the start, formatted with its unit
                    // for the info window.
                    UnitBean unitBean = UnitConversionUtil.distanceSetting(de.getX());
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
                Log.e("Route", "onChartGestureStart");
                // A fresh marker view is set at each gesture start, because runnable removes it
                // afterwards.
                if (lineDataSet != null) {
                    LineChartMarkerView mv = new LineChartMarkerView(context, R.layout.view_route_chart_mark);
                    mv.setChartView(lineChart);
                    lineChart.setMarker(mv);
                    lineDataSet.setDrawVerticalHighlightIndicator(true);
                    lineChart.invalidate();
                }
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                Log.e("Route", "onChartGestureEnd");
                // Removing first keeps at most one hide pending, so a quick second gesture is not
                // hidden by the first one's delay.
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
     * Picking a mode stores it and refreshes the mode button. Segments already drawn keep the mode
     * they were computed with.
     */
    private void showSelectRideModeDialog() {
        selectRideModeDialog = new SelectRideModeDialog(context, curRideMode);
        selectRideModeDialog.setOnClickListener(new SelectRideModeDialog.OnClickListener() {
            @Override
            public void onSelMode(int rideMode) {
                curRideMode = rideMode;
                setCreateRouteMode();
            }
        });
        selectRideModeDialog.show();
    }

    /**
     * Prepares a new mark point at the tapped place, stored in gps form rounded to 6 decimals with
     * HALF_UP and named poi_list plus the next count. It joins the two lists only on save. Then
     * every tag and id is renumbered so that index i, id i and tag point_i agree, and a snapshot
     * is saved.
     */
    private void showAddMarkPoiDialog(LatLng latLng) {
        MarkPointInfo markPointInfo = new MarkPointInfo();
        double[] doubles = GPSUtil.gcj02_To_Gps84(latLng.latitude, latLng.longitude);
        double latitude = BigDecimal.valueOf(doubles[0]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double longitude = BigDecimal.valueOf(doubles[1]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        markPointInfo.setLat(latitude);
        markPointInfo.setLng(longitude);
        // Example: with 2 existing points the default name is the poi_list text followed by 3.
        markPointInfo.setName(getResString(R.string.poi_list) + (markPointInfoList.size() + 1));
        ivWpt.setVisibility(View.GONE);
        viewFix.setVisibility(View.GONE);
        removePoint(setPointMark);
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
                Glide.with((Context) context).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPop = view.findViewById(R.id.iv_poi);
                        ivPop.setImageDrawable(resource);
                        Marker marker = addPoint(view, latLng, 1);
                        markPointList.add(marker);
                        markPointInfo.setName(name);
                        // Integer.parseInt throws NumberFormatException if the dialog returns an
                        // altitude that is not an integer.
                        markPointInfo.setAltitude(Integer.parseInt(altitude));
                        markPointInfo.setPointTypeEntity(pointTypeEntity);
                        markPointInfoList.add(markPointInfo);
                        for (int i = 0; i < markPointList.size(); i++) {
                            markPointList.get(i).setObject("point_" + i);
                        }
                        for (int i = 0; i < markPointInfoList.size(); i++) {
                            markPointInfoList.get(i).setId(i);
                        }
                        markPointAdapter.notifyDataSetChanged();
                        saveRouteHistory();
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
                // Closing the dialog in any way removes the preview marker.
                removePoint(selMarker);
            }
        });
        addMarkPoiDialog.show();
        // Preselects the first stored type and shows a preview marker with its icon. When no types
        // are stored, no preview is placed.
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
                    removePoint(selMarker);
                    selMarker = addPoint(view, latLng, 2);
                    selMarker.setToTop();
                }
            });
        }

        // The elevation lookup uses the rounded gps form, and the place name lookup uses map
        // coordinates.
        getPoiAltitude(latitude, longitude);
        getRoadName(latLng.latitude, latLng.longitude);
    }

    /**
     * Edits mark point pos in place. A preview selMarker is drawn over the existing marker and
     * removed on dismiss. Saving updates name, altitude, type and icon without writing a snapshot,
     * while deleting goes through removeMarkPoint, which does write one.
     */
    private void showEditMarkPoiDialog(int pos) {
        Marker marker = markPointList.get(pos);
        PointTypeEntity pointTypeEntity = markPointInfoList.get(pos).getPointTypeEntity();
        removePoint(selMarker);
        viewFix.setVisibility(View.GONE);
        removePoint(setPointMark);
        ivWpt.setVisibility(View.GONE);
        Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                ImageView ivPoi = view.findViewById(R.id.iv_poi);
                ivPoi.setPadding(0, 0, 0, 0);
                ivPoi.setImageDrawable(resource);
                selMarker = addPoint(view, marker.getPosition(), 2);
                selMarker.setToTop();
            }
        });
        editMarkPoiDialog = new EditMarkPoiDialog(context, markPointInfoList.get(pos));
        editMarkPoiDialog.setEditInfo(markPointInfoList.get(pos));
        editMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(context, SelectPointTypeActivity.class);
                // pos is sent to the picker as an extra, and selMarker receives the chosen icon
                // when the result returns.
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
                        View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPop = view.findViewById(R.id.iv_poi);
                        ivPop.setImageDrawable(resource);
                        Marker pM = markPointList.get(pos);
                        updatePointIcon(pM, view);
                    }
                });
            }

            @Override
            public void onDel() {
                editMarkPoiDialog.dismiss();
                removeMarkPoint(pos);
            }
        });
        editMarkPoiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removePoint(selMarker);
            }
        });
        editMarkPoiDialog.show();
    }

    /**
     * Removes index pos from both parallel lists and from the map, then saves a snapshot. The
     * remaining ids and tags keep their old numbers, and the click handler finds points by id, not
     * by position.
     */
    private void removeMarkPoint(int pos) {
        markPointInfoList.remove(pos);
        Marker pM = markPointList.get(pos);
        removePoint(pM);
        markPointList.remove(pos);
        markPointAdapter.notifyDataSetChanged();
        saveRouteHistory();
    }

    /**
     * Returns to the idle state: clears all map objects and statistics, drops the undo history in
     * the database and the in-memory lastOpId, then goes to step 0.
     */
    private void reSetState() {
        Log.e("EditRoute", "reSetState");
        lastOpId = -1;
        cleatAllMarkPoint();
        clearAllLineAndWpt();
        tvDistance.setText("");
        tvDistanceUnit.setText("");
        tvAscent.setText("");
        tvAscentUnit.setText("");
        tvDescent.setText("");
        tvDescentUnit.setText("");

        sumDistance = 0;
        sumAscent = 0;
        sumDescent = 0;
        avgUpSlope = 0;
        minAltitude = 0;
        maxAltitude = 0;
        altitudeChartData = null;
        DbUtils.clearRouteHistory();
        setBottomViewState(0);
    }

    /**
     * 设置A点
     */
    private void setCreateAPointView() {
        // Turns the temporary tapped point into waypoint A and moves to step 3. No segment exists
        // yet, so updateChart only records a snapshot of the one-point route.
        if (setPointMark == null) {
            return;
        }
        setBottomViewState(3);
        LatLng latLng = setPointMark.getPosition();
        Marker carFirstMarker = addPoint(LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false), latLng, 0);
        markerList.add(carFirstMarker);
        updateMark();
        getCurCity();
        //添加WPT点
        addWptInfo(latLng.latitude, latLng.longitude);
        updateChart();
    }

    /**
     * 设置B点
     */
    private void setCreateBPointView() {
        // Builds a route from the device position. The current location becomes the first
        // waypoint, labelled A, and addMark then adds the tapped point as B and requests the
        // segment. It refuses when the current location exactly equals the last waypoint.
        if (curLatLng == null) {
            return;
        }
        if (markerList.size() > 0) {
            LatLng latLng = markerList.get(markerList.size() - 1).getPosition();
            if (curLatLng.longitude == latLng.longitude && curLatLng.latitude == latLng.latitude) {
                showToast(getResString(R.string.repeat_point));
                return;
            }
        }
        View view = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
        TextView tvName = view.findViewById(R.id.tv_name);
        tvName.setText("A");
        Marker carSecondMarker = addPoint(view, curLatLng, 0);
        markerList.add(carSecondMarker);
        //添加WPT点
        addWptInfo(curLatLng.latitude, curLatLng.longitude);

        getCurCity();
        if (setPointMark != null) {
            addMark(setPointMark.getPosition());
        }
    }

    /**
     * With no waypoints, this only moves the temporary marker and shows step 2. Otherwise it adds
     * a B marker and its waypoint data. From the third point on, the previous B is relabelled with
     * its index, so the 3rd point relabels marker 1 as 1. Two or more markers trigger a segment
     * request.
     */
    private void addMark(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        if (markerList.size() == 0) {
            View view1 = LayoutInflater.from(context).inflate(R.layout.view_first_point, mapView, false);
            removePoint(setPointMark);
            setPointMark = addLocPoint(view1, latLng, 3);
            setPointMark.setToTop();

            setBottomViewState(2);
        } else {
            removePoint(setPointMark);
            View view2 = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = view2.findViewById(R.id.tv_name);
            tvName.setText("B");
            Marker carEndMarker = addPoint(view2, latLng, 0);
            addWptInfo(latLng.latitude, latLng.longitude);
            markerList.add(carEndMarker);
        }

        //当添加第三个及以上点
        if (markerList.size() > 2) {
            View viewPass = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvPassName = viewPass.findViewById(R.id.tv_name);
            tvPassName.setText(String.valueOf(markerList.size() - 2));
            updatePointIcon(markerList.get(markerList.size() - 2), viewPass);
        }

        if (markerList.size() >= 2) {
            //搜索规划路线
            searchRouteResult();
        }
    }

    /**
     * 撤销
     */
    private void revokePoint() {
        // Removes the last waypoint. With one point it clears that point and returns to step 1.
        // With more, it removes the final segment and the last marker and data, then goes to step
        // 3 or step 4. With none, the step 3 panel returns to step 1, and any other state offers
        // the give-up dialog.
        Log.e("EditRoute", "revokePoint markerList.size() before==" + markerList.size());
        if (markerList.size() > 0) {
            if (markerList.size() == 1) {
                removePoint(markerList.get(0));
                markerList.remove(0);
                setBottomViewState(1);
                wptInfoList.remove(0);
                updateWpt();
            } else if (markerList.size() == 2) {
                //取消B点
                setBottomViewState(3);
                delDataByIndex(routeLineInfoList.size() - 1);
                if (markerList.size() > 0) {
                    removePoint(markerList.get(markerList.size() - 1));
                    markerList.remove(markerList.size() - 1);
                }
                updateMark();
                wptInfoList.remove(wptInfoList.size() - 1);
                updateWpt();

            } else {
                setBottomViewState(4);
                delDataByIndex(routeLineInfoList.size() - 1);
                if (markerList.size() > 0) {
                    removePoint(markerList.get(markerList.size() - 1));
                    markerList.remove(markerList.size() - 1);
                }
                updateMark();
                wptInfoList.remove(wptInfoList.size() - 1);
                updateWpt();
            }
        } else {
            if (llBottom3.getVisibility() == View.VISIBLE) {
                setBottomViewState(1);
            } else {
                showGiveUpDialog();
            }
        }
    }

    /**
     * 显示保存路线弹窗
     */
    private void showSaveRouteDialog() {
        // Prefills the save dialog. The name comes from routeName plus a suffix for editType 4,
        // the copied name for 1, the existing name for 0, and otherwise the start and end
        // addresses when both are known. Types in the server record are one higher than the dialog
        // indices, hence the -1.
        saveRouteDialog = new SaveRouteDialog(context);
        saveRouteDialog.setRouteType(curRideMode);
        if (editType == 4) {//反转生路线
            saveRouteDialog.setRouteName(routeName + "_" + getResString(R.string.reversal_route_suffix));
        } else if (editType == 1) {//复制路线
            saveRouteDialog.setRouteName(routeInfo.getName() + "_" + getResString(R.string.copy));
        } else if (editType == 0) {//编辑路线
            saveRouteDialog.setRouteName(routeInfo.getName());
        } else {
            String startPointName = "";
            if (wptInfoList.size() > 0) {
                startPointName = wptInfoList.get(0).getAddress();
            }
            String endPointName = "";
            if (wptInfoList.size() > 1) {
                endPointName = wptInfoList.get(wptInfoList.size() - 1).getAddress();
            }
            if (!TextUtils.isEmpty(startPointName) && !TextUtils.isEmpty(endPointName)) {
                saveRouteDialog.setRouteName(startPointName + "-" + endPointName);
            } else {
                Log.e("EditRoute", "startPointName==" + startPointName);
                Log.e("EditRoute", "endPointName==" + endPointName);
                saveRouteDialog.setRouteNameEmpty();
            }
        }
        if (editType == 0 || (editType == 1)) {
            saveRouteDialog.setRouteState(routeInfo.getOpen());//路线状态
            saveRouteDialog.setRidingType(routeInfo.getRidingType() - 1);//骑行类型
            saveRouteDialog.setBikeRecommend(routeInfo.getBikeRecommend() - 1);//适合的车辆类型
            saveRouteDialog.setAddress(routeInfo.getAddress());
        } else {
            saveRouteDialog.setRouteState(0);//路线状态
            saveRouteDialog.setRidingType(0);//骑行类型
            saveRouteDialog.setBikeRecommend(0);//适合的车辆类型
            saveRouteDialog.setAddress(curCity);
        }
        saveRouteDialog.setOnClickCallback(new SaveRouteDialog.OnClickCallback() {
            @Override
            public void onSave(String name, int open) {
                saveRoute();
            }

            @Override
            public void onChangeType() {
                changeModeDialog();
            }
        });
        saveRouteDialog.show();
    }

    private void changeModeDialog() {
        List<String> modeList = new ArrayList<>();
        modeList.add(getResString(R.string.ride_route));
        modeList.add(getResString(R.string.drive_route));
        // Mode 2 maps to option 0 (ride_route) and any other mode to option 1.
        int curSelType = curRideMode == 2 ? 0 : 1;
        selModeDialog = new SingleDialog(context, modeList, "", curSelType);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String select, int pos) {
                if (pos == 0) {
                    curRideMode = 2;
                } else {
                    curRideMode = 1;
                }
                setCreateRouteMode();
                if (saveRouteDialog != null) {
                    saveRouteDialog.setRouteType(curRideMode);
                }
            }
        });
        selModeDialog.show();
    }

    //保存路线

    private void saveRoute() {
        // Save pipeline: write the XML on the IO thread, fetch temporary storage credentials,
        // upload, then create or update the route on the server. Each step starts only from the
        // previous step's success path, so xmlFile and aliossUrl are set before they are read.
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
        // Waypoints are converted with gcj02_To_Gps84 because wptInfoList holds map coordinates.
        // Track, elevation and road lists are already in gps form and are concatenated in segment
        // order.
        List<LatLngBean> route = new ArrayList<>();
        for (WptInfo wptInfo : wptInfoList
        ) {
            double[] gp = GPSUtil.gcj02_To_Gps84(wptInfo.getLat(), wptInfo.getLng());
            LatLngBean latLngBean = new LatLngBean(gp[0], gp[1], wptInfo.getAddress());
            route.add(latLngBean);
        }

        List<String> rideRoadList = new ArrayList<>();
        List<ElevationResponse> rideElevationList = new ArrayList<>();
        List<LatLngBean> rideList = new ArrayList<>();

        for (RouteLineInfo routeInfo : routeLineInfoList
        ) {
            rideRoadList.addAll(routeInfo.getRoadList());
            rideElevationList.addAll(routeInfo.getElevationResponseList());
            rideList.addAll(routeInfo.getGpsList());
        }
        return XmlUtils.createXml(route, rideList, rideElevationList, rideRoadList);
    }

    private void getAliToken() {
        // Expects credentials with securityToken, accessKeySecret and accessKeyId. A missing key
        // throws into the catch, which ends the save with a failure toast.
        RetrofitUtils.getApiUrl().getAliyunTst().compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jsonObject1 = jsonObject.getJSONObject("credentials");
                            String securityToken = jsonObject1.getString("securityToken");
                            String accessKeySecret = jsonObject1.getString("accessKeySecret");
                            String accessKeyId = jsonObject1.getString("accessKeyId");
                            uploadALiOSS(accessKeyId, accessKeySecret, securityToken);
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideLoadingDialog();
                            showToast(getResString(R.string.save_failed));
                        }
                    }

                    @Override
                    public void onFailure(int code, int errorMessageId) {
                        hideLoadingDialog();
                        showToast(getResString(R.string.save_failed));
                    }
                });
    }

    /**
     * Uploads xmlFile on the IO thread and yields its public URL, or an empty string on any
     * exception, which the UI treats as a failed save. On success, editType 0 updates the existing
     * route and every other type creates a new one.
     */
    private void uploadALiOSS(String AccessKeyId, String SecretKeyId, String token) {
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String s) {
                if (TextUtils.isEmpty(s)) {
                    hideLoadingDialog();
                    showToast(getResString(R.string.save_failed));
                } else {
                    if (editType == 0) {//修改
                        updateRouteInfo();
                    } else {
                        addRoute();
                    }
                }
            }

            @Override
            public void doOnIOThread() {
                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, SecretKeyId, token);
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000); // 连接超时
                conf.setSocketTimeout(15 * 1000); // socket超时
                conf.setMaxConcurrentRequest(5); // 最大并发请求数
                conf.setMaxErrorRetry(2); // 失败后最大重试次数
                OSS oss = new OSSClient(context.getApplicationContext(), Constant.endpoint, credentialProvider);
                // Object key layout: route/<userId>/<yyyyMMdd>/<userId><millis>.gpx.
                String objectKey = "route/" + getUserId() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + getUserId() + System.currentTimeMillis() + ".gpx";
                // 构造上传请求。
                PutObjectRequest put = new PutObjectRequest(Constant.bucketName, objectKey, xmlFile.getPath());
                try {
                    oss.putObject(put);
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
     * 创建路线
     */
    private void addRoute() {
        // Creates the route on the server from the current state. Track points from all segments
        // are thinned by AppUtils.samplingLatLngImport and joined as lat,lon pairs separated by |.
        // For example, (1,2) and (3,4) give 1.0,2.0|3.0,4.0 once the trailing | is cut.
        List<LatLngBean> pointList = new ArrayList<>();
        for (RouteLineInfo routeInfo : routeLineInfoList
        ) {
            pointList.addAll(routeInfo.getGpsList());
        }
        List<LatLngBean> samplingList = AppUtils.samplingLatLngImport(pointList);
        StringBuilder Location = new StringBuilder();
        for (int i = 0; i < samplingList.size(); i++) {
            LatLngBean location = samplingList.get(i);
            double lat = location.latitude;
            double lon = location.longitude;
            Location.append(lat).append(",").append(lon).append("|");
        }
        String latLonList = Location.substring(0, Location.length() - 1);
        String pointStr = null;
        // The start position is taken from the first marker as it is shown on the map.
        if (markerList.size() > 0) {
            LatLng center = markerList.get(0).getPosition();
            pointStr = center.latitude + "," + center.longitude;
        }

        Log.e("EditRoute", "addRoute===============");

        List<MarkPoint> markPointsList = new ArrayList<>();
        for (int i = 0; i < markPointInfoList.size(); i++) {
            MarkPoint point = new MarkPoint();
            point.setPointsName(markPointInfoList.get(i).getName());
            point.setId(markPointInfoList.get(i).getPointTypeEntity().getId());
            point.setAltitude(UnitConversionUtil.altitudeToM(markPointInfoList.get(i).getAltitude()));
            point.setPointsTypeNo(markPointInfoList.get(i).getPointTypeEntity().getPointsNumber());
            point.setLatLon(markPointInfoList.get(i).getLat() + "," + markPointInfoList.get(i).getLng());
            point.setRoadName(markPointInfoList.get(i).getRoad());
            point.setLat(markPointInfoList.get(i).getLat());
            point.setLon(markPointInfoList.get(i).getLng());
            markPointsList.add(point);
        }

        AddRouteRequest addRouteRequest = new AddRouteRequest();
        addRouteRequest.setAscent(sumAscent);
        // The average slope is sent multiplied by 100 with one decimal, so 1.5 becomes 150.0.
        // upDateMap divides it back when the route is loaded.
        addRouteRequest.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100.0, 1));
        addRouteRequest.setDesc("");
        addRouteRequest.setDescent(sumDescent);
        addRouteRequest.setDistance((int) sumDistance);
        addRouteRequest.setHeat(1);
        addRouteRequest.setLatLonList(latLonList);
        addRouteRequest.setMaxAltitude(String.valueOf(maxAltitude));
        addRouteRequest.setMinAltitude(String.valueOf(minAltitude));
        addRouteRequest.setName(saveRouteDialog.getRouteName());
        addRouteRequest.setOpenStatus(saveRouteDialog.getRouteState());
        // Dialog indices start at 0, and the server values are one higher.
        addRouteRequest.setRidingType(saveRouteDialog.getRidingType() + 1);
        addRouteRequest.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        addRouteRequest.setAddress(saveRouteDialog.getAddress());
        addRouteRequest.setPlanUrl(aliossUrl);
        addRouteRequest.setRouteType(curRideMode);
        addRouteRequest.setSession(getSession());
        addRouteRequest.setSource(0);
        addRouteRequest.setStartLatLon(pointStr);
        addRouteRequest.setStartLat(String.valueOf(markerList.get(0).getPosition().latitude));
        addRouteRequest.setStartLon(String.valueOf(markerList.get(0).getPosition().longitude));
        addRouteRequest.setTimeZone(DateUtils.getTimeZone());
        addRouteRequest.setMarkPointsList(markPointsList);
        addRouteRequest.setMapType("1");// 高德地图 1

        RetrofitUtils.getApiUrl().addRoute402(addRouteRequest).compose(observableToMain())
                .subscribe(new MyObserver<RouteInfo>() {
                    @Override
                    public void onSuccess(RouteInfo response) {
                        hideLoadingDialog();
                        if (response != null) {
                            closeDialogSafety(saveRouteDialog);
                            // A copy refreshes the route lists and opens the new route. Other
                            // types first keep the uploaded file locally as gpx/<routeNo>.gpx in
                            // the user folder, then open it.
                            if (editType == 1) {
                                EventBus.getDefault().post(new UpdateRouteListEvent());
                                EventBus.getDefault().post(new ModifyRouteEvent());
                                finish();
                                Intent intent = new Intent(getContext(), RouteAmapDetailActivity.class);
                                intent.putExtra("routeId", response.getId());
                                startActivity(intent);
                            } else {
                                File file = new File(FileUtil.getExternalFilesDir() + File.separator + getUserId() + File.separator + "gpx");
                                String fileName = response.getRouteNo() + ".gpx";
                                File file2 = new File(file, fileName);
                                FileUtil.createFolder(file2);
                                xmlFile.renameTo(file2);

                                Intent intent = new Intent(getContext(), RouteAmapDetailActivity.class);
                                intent.putExtra("routeId", response.getId());
                                startActivity(intent);
                                finish();
                                EventBus.getDefault().post(new UpdateRouteListEvent());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int errorMessageId) {
                        showToast(getResString(errorMessageId));
                        hideLoadingDialog();
                        showToast(getResString(R.string.save_failed));
                    }
                });
    }


    /**
     * Updates the existing route with routeId. Track points are sampled and joined as in addRoute.
     * Mark points are sent as the current list, each tagged with status 3, followed by every point
     * from the loaded record tagged with status 2.
     */
    private void updateRouteInfo() {
        List<LatLngBean> gpsList = new ArrayList<>();
        for (RouteLineInfo rli : routeLineInfoList) {
            gpsList.addAll(rli.getGpsList());
        }
        gpsList = AppUtils.samplingLatLngImport(gpsList);
        StringBuilder sbLatLngList = new StringBuilder();
        for (int i = 0; i < gpsList.size(); i++) {
            double temLat = gpsList.get(i).latitude;
            double temLng = gpsList.get(i).longitude;
            sbLatLngList.append(temLat).append(",").append(temLng).append("|");
        }
        String latLngList = sbLatLngList.substring(0, sbLatLngList.length() - 1);

        String startLatLon = null;
        if (markerList.size() > 0) {
            startLatLon = String.valueOf(markerList.get(0).getPosition().latitude) + "," + String.valueOf(markerList.get(0).getPosition().longitude);
        }

        Log.e("EditRoute", "addRoute===============");
        List<MarkPoint> cloudPoiList = new ArrayList<>();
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
            cloudPoiList.add(markPoint);
        }
        List<MarkPoint> oldMarkPointTypeList = routeInfo.getPointsList();
        if (oldMarkPointTypeList != null) {
            for (MarkPoint markPoint : oldMarkPointTypeList) {
                markPoint.setUpdatePointsStatus(2);
                cloudPoiList.add(markPoint);
            }
        }
        UpdateRoutePlanRequest updateRoutePlanRequest = new UpdateRoutePlanRequest();
        updateRoutePlanRequest.setId(routeId);
        // The status is 1 when lastOpId holds a snapshot id and 0 when it is -1.
        updateRoutePlanRequest.setUpdateRouteStatus(lastOpId == -1 ? 0 : 1);
        updateRoutePlanRequest.setSession(getSession());
        updateRoutePlanRequest.setAscent(sumAscent);
        updateRoutePlanRequest.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100.0, 1));
        updateRoutePlanRequest.setDescent(sumDescent);
        updateRoutePlanRequest.setDistance((int) sumDistance);
        updateRoutePlanRequest.setHeat(1);
        updateRoutePlanRequest.setMaxAltitude(String.valueOf(maxAltitude));
        updateRoutePlanRequest.setMinAltitude(String.valueOf(minAltitude));


        updateRoutePlanRequest.setName(saveRouteDialog.getRouteName());
        updateRoutePlanRequest.setOpenStatus(saveRouteDialog.getRouteState());
        updateRoutePlanRequest.setRidingType(saveRouteDialog.getRidingType() + 1);
        updateRoutePlanRequest.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);

        updateRoutePlanRequest.setAddress(saveRouteDialog.getAddress());
        updateRoutePlanRequest.setPlanUrl(aliossUrl);
        updateRoutePlanRequest.setRouteType(curRideMode);
        updateRoutePlanRequest.setSource(routeInfo.getSource());
        updateRoutePlanRequest.setStartLatLon(startLatLon);
        updateRoutePlanRequest.setTimeZone(DateUtils.getTimeZone());
        updateRoutePlanRequest.setMarkPointsList(cloudPoiList);
        updateRoutePlanRequest.setLatLonList(latLngList);
        updateRoutePlanRequest.setStartLat(String.valueOf(markerList.get(0).getPosition().latitude));
        updateRoutePlanRequest.setStartLon(String.valueOf(markerList.get(0).getPosition().longitude));
        updateRoutePlanRequest.setMapType("1");

        RetrofitUtils.getApiUrl()
                .updatePlanRoute(updateRoutePlanRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        hideLoadingDialog();
                        closeDialogSafety(saveRouteDialog);
                        showToast(R.string.save_success);
                        EventBus.getDefault().post(new UpdateRouteListEvent());
                        EventBus.getDefault().post(new ModifyRouteEvent());
                        finish();
                        Intent intent = new Intent(getContext(), RouteAmapDetailActivity.class);
                        intent.putExtra("routeId", routeInfo.getId());
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(int errorNo, int errorCode) {
                        hideLoadingDialog();
                    }
                });

    }

    /**
     * Offers choices for a tapped place before planning starts. Both choices need getHasBandNavDev
     * or getHasBandEBikeDev to be true, or DeviceController to report isNewDevice, otherwise the
     * not-connected dialog opens. The dialog is reused, so its listeners are replaced on each
     * call.
     */
    private void showSetPointDialog(LatLng point) {
        double[] latLngGps84 = GPSUtil.gcj02_To_Gps84(point.latitude, point.longitude);
        double lat = BigDecimal.valueOf(latLngGps84[0]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double lng = BigDecimal.valueOf(latLngGps84[1]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        if (setPointDialog == null) {
            setPointDialog = new SetPointDialog(context);
        }
        setPointDialog.setLatlngInfo(lat, lng);
        setPointDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the dialog in any way also removes the temporary tapped marker.
                removePoint(setPointMark);
            }
        });
        setPointDialog.setCallBack(new SetPointDialog.CallBack() {
            @Override
            public void onSetA() {
                if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    setPointDialog.dismiss();
                    setCreateAPointView();
                } else {
                    if (DeviceController.getInstance().isNewDevice()) {
                        setPointDialog.dismiss();
                        setCreateAPointView();
                    } else {
                        showNotConnectDialog();
                    }
                }
            }

            @Override
            public void onSetB() {
                if (curLatLng == null) {
                    homeActivity.checkLocPermissions(true);
                    return;
                }
                if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    showSelModeDialog(point);
                } else {
                    if (DeviceController.getInstance().isNewDevice()) {
                        showSelModeDialog(point);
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
        getPoiAltitude(lat, lng);
        getRoadName(point.latitude, point.longitude);
    }

    /**
     * Option 0 sets mode 2 and option 1 sets mode 1. Then the route is built from the device
     * position to the tapped marker.
     */
    private void showSelModeDialog(LatLng curLatLng) {
        List<String> modeList = new ArrayList<>();
        modeList.add(getResString(R.string.ride_route));
        modeList.add(getResString(R.string.drive_route));
        int defIndex = curRideMode == 2 ? 0 : 1;
        selModeDialog = new SingleDialog(context, modeList, "", defIndex);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String content, int index) {
                if (index == 0) {
                    curRideMode = 2;
                } else {
                    curRideMode = 1;
                }
                setPointDialog.dismiss();
                setCreateBPointView();
            }
        });
        selModeDialog.show();
    }

    /**
     * Requests the elevation of one point. The string becomes lat,lng once the trailing | is
     * removed, for example 30.5,120.25. The first result fills whichever of the two point dialogs
     * is showing, and failures are ignored.
     */
    private void getPoiAltitude(double lat, double lng) {
        StringBuilder sbLatLng = new StringBuilder();
        sbLatLng.append(lat).append(",").append(lng).append("|");
        String latLngList = sbLatLng.substring(0, sbLatLng.length() - 1);

        LocationsRequest locationsRequest = new LocationsRequest();
        locationsRequest.setLocations(latLngList);
        RetrofitUtils.getApiUrl()
                .getElevation(locationsRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            List<ElevationResponse> elevationResponseList = GsonUtils.json2Bean(response, new TypeToken<List<ElevationResponse>>() {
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
                    public void onFailure(int errorNo, int errorCode) {
                    }
                });
    }

    /**
     * Reverse geocodes the point, longitude first, and puts the first POI name into whichever
     * dialog is showing. Each getString throws when its key is absent, which lands in the catch
     * and skips the update.
     */
    private void getRoadName(double latitude, double longitude) {
        String location = longitude + "," + latitude;
        RetrofitUtils.getApiUrl()
                .getAMapGeoCoding(Constant.a_map_web_key, location, "all")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            jsonObject = jsonObject.getJSONObject("regeocode");
                            JSONObject infoObj = jsonObject.getJSONObject("addressComponent");
                            infoObj.getString("city");
                            infoObj.getString("district");
                            JSONArray roadArray = jsonObject.getJSONArray("roads");
                            if (roadArray.length() > 0) {
                                roadArray.getJSONObject(0).getString("name");
                            }

                            JSONArray poiArray = jsonObject.getJSONArray("pois");
                            if (poiArray.length() > 0) {
                                String poi = poiArray.getJSONObject(0).getString("name");
                                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                                    addMarkPoiDialog.setRoadInfo(poi);
                                }
                                if (setPointDialog != null && setPointDialog.isShowing()) {
                                    setPointDialog.setRoadInfo(poi);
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
     * Same device check as the set-point dialog, applied before planning starts.
     */
    private void checkDev() {
        if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
            startPlan();
        } else {
            if (DeviceController.getInstance().isNewDevice()) {
                startPlan();
            } else {
                showNotConnectDialog();
            }
        }
    }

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
     * Needs at least one waypoint, because it reads marker 0. The city goes into curCity and also
     * into the save dialog if that dialog has been created.
     */
    private void getCurCity() {
        String location = markerList.get(0).getPosition().longitude + "," + markerList.get(0).getPosition().latitude;
        RetrofitUtils.getApiUrl()
                .getAMapGeoCoding(Constant.a_map_web_key, location, "all")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            JSONObject addressComponentObj = jsonObject.getJSONObject("regeocode").getJSONObject("addressComponent");
                            curCity = addressComponentObj.getString("city");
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
     * Appends waypoint data using the address currently on screen, then replaces it with the first
     * POI name when geocoding returns. The callback updates this same object, so the name lands on
     * the right waypoint even if the list is reordered in the meantime.
     */
    private void addWptInfo(double latitude, double longitude) {
        WptInfo wptInfo = new WptInfo();
        wptInfo.setLat(latitude);
        wptInfo.setLng(longitude);
        wptInfo.setAddress(tvAddress.getText().toString());
        wptInfoList.add(wptInfo);
        updateWpt();
        getWptAddress(wptInfo);
    }

    /**
     * Same as the overload above, but inserts at index. insertWpt passes size-1 so that B stays
     * last.
     */
    private void addWptInfo(double latitude, double longitude, int index) {
        WptInfo wptInfo = new WptInfo();
        wptInfo.setLat(latitude);
        wptInfo.setLng(longitude);
        wptInfo.setAddress(tvAddress.getText().toString());
        wptInfoList.add(index, wptInfo);
        updateWpt();
        getWptAddress(wptInfo);
    }

    private void getWptAddress(WptInfo wptInfo) {
        String location = wptInfo.getLng() + "," + wptInfo.getLat();
        RetrofitUtils.getApiUrl()
                .getAMapGeoCoding(Constant.a_map_web_key, location, "all")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            JSONArray poiArray = jsonObject.getJSONObject("regeocode").getJSONArray("pois");
                            if (poiArray.length() > 0) {
                                String poi = poiArray.getJSONObject(0).getString("name");
                                wptInfo.setAddress(poi);
                                updateWpt();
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
     * Creates a marker from an inflated view, centred on the position. zIndex orders overlaps: the
     * location marker uses -1, waypoints 0, mark points 1, the preview 2, and the distance marker
     * 100.
     */
    private Marker addPoint(View view, LatLng marker, float zIndex) {
        Marker mark = aMap.addMarker(new MarkerOptions()
                .position(marker)
                .icon(BitmapDescriptorFactory.fromView(view))
                .anchor(0.5f, 0.5f)
                .zIndex(zIndex));
        return mark;
    }

    /**
     * Like addPoint, but keeps the marker's default anchor. It is used for the temporary tapped
     * point with zIndex 3.
     */
    private Marker addLocPoint(View view, LatLng marker, float zIndex) {
        Marker mark = aMap.addMarker(new MarkerOptions()
                .position(marker)
                .icon(BitmapDescriptorFactory.fromView(view))
                .zIndex(zIndex));
        return mark;
    }

    /**
     * Both moveCamera overloads ignore a null target, such as curLatLng before the first fix.
     */
    private void moveCamera(LatLng latLng, float zoom) {
        if (latLng != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    private void moveCamera(LatLng latLng) {
        if (latLng != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    /**
     * Animates to the point over 200 ms. On finish, fixMarker is reset to the opened waypoint, and
     * the centre crosshair appears for whichever panel is showing.
     */
    private void moveCameraWithAnim(LatLng latLng) {
        if (latLng != null) {
            aMap.animateCamera(CameraUpdateFactory.newLatLng(latLng), 200, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    Log.e("EditRoute", "animateCamera onFinish");
                    fixMarker = clickMarkLatlng;
                    if (llBottom7.getVisibility() == View.VISIBLE) {
                        viewFix.setVisibility(View.VISIBLE);
                    }
                    if (llBottom5.getVisibility() == View.VISIBLE || llBottom6.getVisibility() == View.VISIBLE) {
                        ivWpt.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * These helpers ignore null markers, so removing a marker that was never created is harmless.
     */
    private void updatePoint(Marker marker, LatLng latlng) {
        if (marker != null && latlng != null) {
            marker.setPosition(latlng);
        }
    }

    private void updatePointIcon(Marker marker, View view) {
        if (marker != null && view != null) {
            marker.setIcon(BitmapDescriptorFactory.fromView(view));
        }
    }

    private void removePoint(Marker marker) {
        if (marker != null) {
            marker.remove();
        }
    }

    /**
     * Draws a segment 30 wide with one repeating texture at zIndex 99, above the waypoint and mark
     * point markers and below the distance marker.
     */
    private Polyline addLine(List<LatLng> list) {
        List<BitmapDescriptor> bitmapDescriptorList = new ArrayList<>();
        bitmapDescriptorList.add(BitmapDescriptorFactory.fromResource(R.drawable.map_alr));
        List<Integer> textureIndex = new ArrayList<>();
        textureIndex.add(0);
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(30);
        polylineOptions.addAll(list);
        polylineOptions.setCustomTextureList(bitmapDescriptorList);
        polylineOptions.setCustomTextureIndex(textureIndex);
        polylineOptions.zIndex(99);
        Polyline polyline = aMap.addPolyline(polylineOptions);
        return polyline;
    }

    private void removeLine(Polyline polyline) {
        if (polyline != null) {
            polyline.remove();
        }
    }

    /**
     * Fills both the add-panel and the detail-panel address text with the name of the first POI
     * near the point.
     */
    private void getAddress(LatLng point) {
        String location = point.longitude + "," + point.latitude;
        RetrofitUtils.getApiUrl()
                .getAMapGeoCoding(Constant.a_map_web_key, location, "all")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            JSONArray poiArray = jsonObject.getJSONObject("regeocode").getJSONArray("pois");
                            if (poiArray.length() > 0) {
                                String poi = poiArray.getJSONObject(0).getString("name");
                                tvAddress.setText(poi);
                                tvAddressDetail.setText(poi);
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
     * Opens the detail panel for waypoint pos. It remembers the waypoint's position for move
     * detection, labels it A, B or its index, recentres the map and refreshes the address.
     */
    private void showWptDetail(int pos) {
        showWptIndex = pos;
        if (pos < markerList.size()) {
            clickMarkLatlng = markerList.get(pos).getPosition();
        }
        if (pos < wptInfoList.size()) {
            if (pos == 0) {
                tvWptNum.setText(R.string.route_start);
                tvWptName.setText("A");
            } else if (pos == wptInfoList.size() - 1) {
                tvWptNum.setText(R.string.route_end);
                tvWptName.setText("B");
            } else {
                tvWptNum.setText(String.format(getResString(R.string.wpt_num), pos));
                tvWptName.setText(String.valueOf(pos));
            }
            tvAddressDetail.setText(wptInfoList.get(pos).getAddress());
        }
        if (clickMarkLatlng != null) {
            moveCameraWithAnim(clickMarkLatlng);
            getAddress(clickMarkLatlng);
        }
        setBottomViewState(6);
    }

    /**
     * Moves waypoint showWptIndex to fixMarker. A single waypoint is updated directly. Otherwise
     * the neighbouring legs are recalculated first, and state changes only in the callbacks.
     */
    private void moveWpt() {
        if (markerList.size() == 0) {
            setBottomViewState(1);
        } else if (markerList.size() == 1) {
            // 只有1个点
            updatePoint(markerList.get(0), fixMarker);
            wptInfoList.get(0).setLat(fixMarker.latitude);
            wptInfoList.get(0).setLng(fixMarker.longitude);
            wptInfoList.get(0).setAddress(tvAddressDetail.getText().toString());
            updateWpt();
            saveRouteHistory();
            setBottomViewState(3);
        } else {
            // 多个点
            showNoCancelLoadingDialog();
            if (0 == showWptIndex) {
                // 修改的第一个点
                if (markerList.size() == 2) {
                    getMoveWptData(fixMarker, markerList.get(markerList.size() - 1).getPosition());
                } else {
                    // For the first point, the leg ends at the first vertex of segment 1, which
                    // lies on waypoint 1.
                    getMoveWptData(fixMarker, routeLineInfoList.get(0 + 1).getPolyline().getPoints().get(0));
                }
            } else if (showWptIndex == markerList.size() - 1) {
                // 修改的最后一个点
                if (markerList.size() == 2) {
                    getMoveWptData(markerList.get(0).getPosition(), fixMarker);
                } else {
                    // For the last point, the leg starts at the last vertex of the segment before
                    // the final one.
                    LatLng latLng = routeLineInfoList.get(routeLineInfoList.size() - 2).getPolyline().getPoints().get(routeLineInfoList.get(routeLineInfoList.size() - 2).getPolyline().getPoints().size() - 1);
                    getMoveWptData(latLng, fixMarker);
                }
            } else {
                // 中间点
                if (markerList.size() == 3) {
                    getDoubleMoveData(markerList.get(0).getPosition(), fixMarker, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                } else if (showWptIndex - 1 == 0) {
                    // With the previous waypoint being A, leg one starts at marker 0. Otherwise it
                    // starts where segment showWptIndex-2 ends.
                    getDoubleMoveData(markerList.get(0).getPosition(), fixMarker, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                } else {
                    LatLng latLng = routeLineInfoList.get(showWptIndex - 2).getPolyline().getPoints().get(routeLineInfoList.get(showWptIndex - 2).getPolyline().getPoints().size() - 1);
                    getDoubleMoveData(latLng, fixMarker, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                }
            }
        }
    }

    /**
     * Single replacement leg for an end waypoint. The first point replaces segment 0 at index 0,
     * and the last point replaces the final segment by appending.
     */
    private void getMoveWptData(LatLng startPoint, LatLng endPoint) {
        gaodeNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<LatLng> trkLatLng, List<LatLngBean> gpsBean, List<String> roadRecordList, List<ElevationResponse> elevationResponseList) {
                hideLoadingDialog();
                setBottomViewState(4);
                if (0 == showWptIndex) {
                    // 第一个点
                    delDataByIndex(0);
                    updatePoint(markerList.get(0), fixMarker);
                    wptInfoList.get(0).setLat(fixMarker.latitude);
                    wptInfoList.get(0).setLng(fixMarker.longitude);
                    wptInfoList.get(0).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();
                    addRouteInfo(trkLatLng, gpsBean, roadRecordList, elevationResponseList, 0);
                } else if (showWptIndex == markerList.size() - 1) {
                    // 最后一个点
                    delDataByIndex(showWptIndex - 1);
                    updatePoint(markerList.get(showWptIndex), fixMarker);
                    wptInfoList.get(showWptIndex).setLat(fixMarker.latitude);
                    wptInfoList.get(showWptIndex).setLng(fixMarker.longitude);
                    wptInfoList.get(showWptIndex).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();
                    addRouteInfo(trkLatLng, gpsBean, roadRecordList, elevationResponseList);
                }
                updateChart();
            }
        });
    }

    /**
     * Two legs for a middle waypoint: one into fixMarker and one from leg one's end to the next
     * waypoint. The second callback removes the two old segments around the point by deleting the
     * same index twice, then inserts the legs at showWptIndex-1 and showWptIndex.
     */
    private void getDoubleMoveData(LatLng startPoint, LatLng endPoint, List<List<ElevationResponse>> dataList,
                                   List<List<String>> roadList, List<List<LatLngBean>> gpsList, List<List<LatLng>> trkList) {
        gaodeNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<LatLng> trkLatLng, List<LatLngBean> gpsBean, List<String> roadRecordList, List<ElevationResponse> elevationResponseList) {
                dataList.add(elevationResponseList);
                roadList.add(roadRecordList);
                gpsList.add(gpsBean);
                trkList.add(trkLatLng);

                if (trkList.size() == 1) {
                    // 第一段完成，继续搜索第二段
                    if (markerList.size() == 3) {
                        // 3个点
                        LatLng startLatLng = trkLatLng.get(trkLatLng.size() - 1);
                        LatLng endLatLng = markerList.get(markerList.size() - 1).getPosition();
                        getDoubleMoveData(startLatLng, endLatLng, dataList, roadList, gpsList, trkList);
                    } else if (showWptIndex + 2 == markerList.size()) {
                        // 修改的倒数第2个点
                        LatLng startLatLng = trkLatLng.get(trkLatLng.size() - 1);
                        LatLng endLatLng = markerList.get(markerList.size() - 1).getPosition();
                        getDoubleMoveData(startLatLng, endLatLng, dataList, roadList, gpsList, trkList);
                    } else {
                        // 中间点
                        LatLng startLatLng = trkLatLng.get(trkLatLng.size() - 1);
                        LatLng endLatLng = routeLineInfoList.get(showWptIndex + 1).getPolyline().getPoints().get(0);
                        getDoubleMoveData(startLatLng, endLatLng, dataList, roadList, gpsList, trkList);
                    }
                } else {
                    hideLoadingDialog();
                    delDataByIndex(showWptIndex - 1);
                    delDataByIndex(showWptIndex - 1);
                    updatePoint(markerList.get(showWptIndex), fixMarker);
                    wptInfoList.get(showWptIndex).setLat(fixMarker.latitude);
                    wptInfoList.get(showWptIndex).setLng(fixMarker.longitude);
                    wptInfoList.get(showWptIndex).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();

                    for (int i = 0; i < trkList.size(); i++) {
                        addRouteInfo(trkList.get(i), gpsList.get(i), roadList.get(i), dataList.get(i), showWptIndex - 1 + i);
                    }
                    setBottomViewState(4);
                    updateChart();
                }
            }
        });
    }

    /**
     * Deletes waypoint showWptIndex. An end point just loses its adjacent segment. A middle point
     * needs a bridge leg from the previous waypoint to the next, and that leg is computed before
     * anything is removed.
     */
    private void delWpt() {
        Log.e("EditRoute", "delWpt showWptIndex==" + showWptIndex);
        if (showWptIndex == 0) {
            // 删除第一个点
            showNoCancelLoadingDialog();
            delDataByIndex(0);
            delWptByIndex(0);
            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else {
                if (!isShowPoint) {
                    setBottomViewState(4);
                }
            }
            updateChart();
        } else if (showWptIndex == wptInfoList.size() - 1) {
            // 最后一个点
            showNoCancelLoadingDialog();
            delDataByIndex(showWptIndex - 1);
            delWptByIndex(showWptIndex);
            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else {
                if (!isShowPoint) {
                    setBottomViewState(4);
                }
            }
            updateChart();
        } else {
            // 中间的点
            showNoCancelLoadingDialog();
            if (showWptIndex - 1 == 0) {
                // 前一个点是第一个点
                if ((showWptIndex + 2) == markerList.size()) {
                    // 后一个点是最后一个点
                    getDelWptData(markerList.get(0).getPosition(), markerList.get(markerList.size() - 1).getPosition());
                } else {
                    getDelWptData(markerList.get(0).getPosition(), routeLineInfoList.get(showWptIndex + 1).getPolyline().getPoints().get(0));
                }
            } else {
                if (showWptIndex + 2 == markerList.size()) {
                    // 后一个点是最后一个点
                    LatLng latLng = routeLineInfoList.get(showWptIndex - 2).getPolyline().getPoints().get(routeLineInfoList.get(showWptIndex - 2).getPolyline().getPoints().size() - 1);
                    getDelWptData(latLng, markerList.get(markerList.size() - 1).getPosition());
                } else {
                    LatLng startPoint = routeLineInfoList.get(showWptIndex - 2).getPolyline().getPoints().get(routeLineInfoList.get(showWptIndex - 2).getPolyline().getPoints().size() - 1);
                    LatLng endPoint = routeLineInfoList.get(showWptIndex + 1).getPolyline().getPoints().get(0);
                    getDelWptData(startPoint, endPoint);
                }
            }
        }
    }

    /**
     * On success, removes the two segments around the point and the point itself, then inserts the
     * bridge at showWptIndex-1. Example: deleting waypoint 2 of 5 removes segments 1 and 2 and
     * inserts the bridge as segment 1.
     */
    private void getDelWptData(LatLng startPoint, LatLng endPoint) {
        // 删除中间的点
        gaodeNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<LatLng> trkLatLng, List<LatLngBean> gpsBean, List<String> roadRecordList, List<ElevationResponse> elevationResponseList) {
                hideLoadingDialog();
                delDataByIndex(showWptIndex - 1);
                delDataByIndex(showWptIndex - 1);
                delWptByIndex(showWptIndex);

                if (markerList.size() == 0) {
                    setBottomViewState(1);
                } else if (markerList.size() == 1) {
                    setBottomViewState(3);
                } else {
                    if (!isShowPoint) {
                        setBottomViewState(4);
                    }
                }
                addRouteInfo(trkLatLng, gpsBean, roadRecordList, elevationResponseList, showWptIndex - 1);
                updateChart();
            }
        });
    }

    /**
     * 删除相应的线
     */
    private void delDataByIndex(int index) {
        // Removes segment index and its polyline. A negative index or one past the end does
        // nothing.
        Log.e("EditRoute", "del index==" + index);
        if (index < 0) {
            return;
        }

        if (index < routeLineInfoList.size()) {
            Polyline polyline = routeLineInfoList.get(index).getPolyline();
            removeLine(polyline);
            routeLineInfoList.remove(index);
            Log.e("EditRoute", "del index 111==" + index);
        }
        Log.e("EditRoute", "routeLineInfoList==" + routeLineInfoList.size());
    }

    /**
     * Collects the segments first and removes them by identity afterwards, so every given index
     * refers to the list as it was on entry. Indices past the end are skipped.
     */
    private void delDataByIndex(int[] indexArray) {
        List<RouteLineInfo> delList = new ArrayList<>();
        for (int i : indexArray) {
            Log.e("EditRoute", "del index ==" + i);
            if (i < routeLineInfoList.size()) {
                delList.add(routeLineInfoList.get(i));
            }
        }

        if (delList.size() > 0) {
            for (RouteLineInfo routeLineInfo : delList) {
                Polyline polyline = routeLineInfo.getPolyline();
                removeLine(polyline);
            }
            routeLineInfoList.removeAll(delList);
        }
        Log.e("EditRoute", "routeLineInfoList==" + routeLineInfoList.size());
    }

    /**
     * Returns null instead of throwing for a negative or missing index, and callers fall back to a
     * marker position.
     */
    private RouteLineInfo getRouteLineIndex(int index) {
        Log.e("EditRoute", "hasRouteLineIndex index==" + index);
        if (index < 0) {
            return null;
        }

        if (index < routeLineInfoList.size()) {
            return routeLineInfoList.get(index);
        } else {
            Log.e("EditRoute", "hasRouteLineIndex index== false");
            return null;
        }
    }

    /**
     * Removes the marker and the data at index when each is in range, then relabels both.
     */
    private void delWptByIndex(int index) {
        if (index < markerList.size()) {
            //删除对应点
            removePoint(markerList.get(index));
            markerList.remove(index);
        }

        if (index < wptInfoList.size()) {
            wptInfoList.remove(index);
        }


        updateMark();
        updateWpt();
    }

    /**
     * Relabels the waypoints A, then numbers, then B, and updates the summary. Fewer than 2
     * waypoints clears the addresses, exactly 2 shows both ends, and more also shows the
     * intermediate count, so 5 waypoints show 3.
     */
    private void updateWpt() {
        Log.e("EditRoute", "wptInfoList==" + wptInfoList.size());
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
        } else if (wptInfoList.size() == 2) {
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

    /**
     * Shows the mode button as selected and the mark-point button as unselected, and leaves
     * mark-point mode.
     */
    private void setCreateRouteMode() {
        // 编辑模式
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
        ivAddPoi.setImageResource(R.drawable.ic_add_poi);
        ivAddPoi.setBackgroundResource(R.drawable.shape_white_50);
        isSelPoi = false;
    }

    /**
     * Enters mark-point mode. It shows only llBottom1 among the panels, removes the temporary
     * markers and sets isSelPoi so map taps create mark points.
     */
    private void setAddPointMode() {
        // 添加点模式
        ivAddPoi.setImageResource(R.drawable.ic_add_poi_sel);
        ivAddPoi.setBackgroundResource(R.drawable.shape_main_48);

        ivRideModeSwitch.setBackgroundResource(R.drawable.shape_white_50);
        if (curRideMode == 2) {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride);
        } else {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div);
        }
        viewTriangle.setBackgroundResource(R.drawable.shape_triangle_green);

        llBottom1.setVisibility(View.VISIBLE);
        llBottom2.setVisibility(View.GONE);
        llBottom3.setVisibility(View.GONE);
        llBottom4.setVisibility(View.GONE);
        llBottom5.setVisibility(View.GONE);
        llBottom6.setVisibility(View.GONE);
        llBottom7.setVisibility(View.GONE);

        viewFix.setVisibility(View.GONE);

        ivWpt.setVisibility(View.GONE);

        removePoint(setPointMark);
        removePoint(selMarker);

        isSelPoi = true;
    }

    /**
     * Resets the mode to 2 and hides the mode controls. This is used by step 0.
     */
    private void resetRideMode() {
        curRideMode = 2;
        ivRideModeSwitch.setVisibility(View.INVISIBLE);
        viewTriangle.setVisibility(View.INVISIBLE);
        ivAddPoi.setVisibility(View.INVISIBLE);

        if (curRideMode == 2) {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
        } else {
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
        }
        viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);
        ivAddPoi.setImageResource(R.drawable.ic_add_poi);
        ivAddPoi.setBackgroundResource(R.drawable.shape_white_50);
    }


    /**
     * editType, routeId and gpxFilePath must be set before onFragmentFirstVisible runs, because
     * that is where they are read.
     */
    public void setSource(int source) {
        this.source = source;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    public void setGpxFilePath(String gpxFilePath) {
        this.gpxFilePath = gpxFilePath;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    /**
     * Single switch for the planning steps. Step 0 hides every panel, step 1 shows llBottom2, step
     * 2 llBottom3, step 3 llBottom4, step 4 llBottom5, step 5 llBottom6, and step 6 llBottom7.
     * Steps 1 to 6 set isStartPlan, and step 3 also clears all segments and the chart. Other
     * values change nothing.
     */
    private void setBottomViewState(int curStep) {
        Log.e("EditRoute", "setBottomViewState  curStep==" + curStep);
        if (curStep == 0) {
            isSelPoi = false;
            isStartPlan = false;
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);
            ivRouteBack.setVisibility(View.INVISIBLE);
            ivSearch.setVisibility(View.INVISIBLE);
            ivCloseWptList.setVisibility(View.GONE);
            viewWptSimple.setVisibility(View.VISIBLE);
            ctvTitle.setRightGone();
            aMap.getUiSettings().setLogoBottomMargin(dipToPx(52));
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            removePoint(showDistanceMark);
            resetRideMode();
            closeWptList();
        } else if (curStep == 1) {
            llBottom1.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);
            llBottom2.setVisibility(View.VISIBLE);
            ivSearch.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ctvTitle.setRightGone();
            isStartPlan = true;
            aMap.getUiSettings().setLogoBottomMargin(0);
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            setCreateRouteMode();
        } else if (curStep == 2) {
            ivSearch.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ivAddPoi.setVisibility(View.VISIBLE);
            ctvTitle.setRightGone();
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.VISIBLE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);
            isStartPlan = true;
            aMap.getUiSettings().setLogoBottomMargin(0);
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(selMarker);
            setCreateRouteMode();
        } else if (curStep == 3) {
            ivSearch.setVisibility(View.VISIBLE);
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.VISIBLE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ctvTitle.setRightGone();
            isStartPlan = true;
            aMap.getUiSettings().setLogoBottomMargin(0);
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            setCreateRouteMode();

            clearAllLine();
        } else if (curStep == 4) {
            ivSearch.setVisibility(View.VISIBLE);
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.VISIBLE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ctvTitle.setRightVisible();
            isStartPlan = true;
            aMap.getUiSettings().setLogoBottomMargin(0);
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            setCreateRouteMode();

            closeWptList();
        } else if (curStep == 5){
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.VISIBLE);
            llBottom7.setVisibility(View.GONE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ctvTitle.setRightVisible();
            isStartPlan = true;
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            setCreateRouteMode();
        } else if (curStep == 6) {
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ivCloseWptDetail.setVisibility(View.VISIBLE);
            viewEditWpt.setVisibility(View.GONE);
            ctvTitle.setRightVisible();
            isStartPlan = true;
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
        }
    }

    /**
     * Redraws every waypoint icon with its label and resets the tags to wpt_<index>, so clicks
     * keep matching list positions after an insert, delete or drag.
     */
    private void updateMark() {
        Log.e("EditRoute", "markerList==" + markerList.size());
        for (int i = 0; i < markerList.size(); i++) {
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = inflate.findViewById(R.id.tv_name);
            if (i == 0) {
                tvName.setText("A");
            } else if (i == markerList.size() - 1) {
                tvName.setText("B");
            } else {
                tvName.setText(String.valueOf(i));
            }
            markerList.get(i).setObject("wpt_" + i);
            updatePointIcon(markerList.get(i), inflate);
        }
    }

    /**
     * Collapses the waypoint list and restores the compact summary and height.
     */
    private void closeWptList() {
        isShowPoint = false;
        ivPoiSwitch.setImageResource(R.drawable.ic_pull_show);
        rvWpt.setVisibility(View.GONE);
        ivCloseWptList.setVisibility(View.GONE);
        tvWptTitle.setVisibility(View.GONE);
        viewWptSimple.setVisibility(View.VISIBLE);
        viewSlope.setVisibility(View.GONE);

        setView5Height();

        appBar.setExpanded(true);
    }
    private void showWptList() {
        isShowPoint = true;
        ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
        appBar.setExpanded(true);
        viewSlope.setVisibility(View.VISIBLE);
        setView5Height();
    }


    /**
     * Clears segments and waypoints but leaves mark points, which callers clear separately when
     * needed.
     */
    private void clearAllLineAndWpt() {
        clearAllLine();
        clearAllWpt();
    }

    private void clearAllWpt() {
        for (int i = 0; i < markerList.size(); i++) {
            removePoint(markerList.get(i));
        }
        markerList.clear();
        wptInfoList.clear();
        wptAdapter.notifyDataSetChanged();
    }

    private void cleatAllMarkPoint() {
        for (int i = 0; i < markPointList.size(); i++) {
            removePoint(markPointList.get(i));
        }
        markPointList.clear();
        markPointInfoList.clear();
        markPointAdapter.notifyDataSetChanged();
    }

    /**
     * Removes every polyline, empties routeLineInfoList and clears the chart.
     */
    private void clearAllLine() {
        for (int i = 0; i < routeLineInfoList.size(); i++) {
            removeLine(routeLineInfoList.get(i).getPolyline());
        }
        routeLineInfoList.clear();
        lineChart.clear();
    }
    /**
     * Sets the summary panel height: 560 dp when the list is expanded, 192 dp with at most 2
     * waypoints, and 222 dp otherwise.
     */
    private void setView5Height(){
        if (isShowPoint) {
            ConstraintLayout.LayoutParams rlParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
            rlParams.height = dipToPx(560);
            llBottom5.setLayoutParams(rlParams);
        } else {
            if (wptInfoList.size() <= 2) {
                ConstraintLayout.LayoutParams rlParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                rlParams.height = dipToPx(192);
                llBottom5.setLayoutParams(rlParams);
            } else {
                ConstraintLayout.LayoutParams rlParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                rlParams.height = dipToPx(222);
                llBottom5.setLayoutParams(rlParams);
            }
        }
    }

    /**
     * Appends a segment with a new polyline built from the map-coordinate list, storing the given
     * lists as they are.
     */
    private void addRouteInfo(List<LatLng> lineList, List<LatLngBean> latLngBeanList, List<String> distantList, List<ElevationResponse> elevationResponseList) {
        Polyline polyline = addLine(lineList);
        RouteLineInfo routeLineInfo = new RouteLineInfo();
        routeLineInfo.setGpsList(latLngBeanList);
        routeLineInfo.setRoadList(distantList);
        routeLineInfo.setElevationResponseList(elevationResponseList);
        routeLineInfo.setPolyline(polyline);
        routeLineInfoList.add(routeLineInfo);
        Log.e("EditRoute", "addRouteInfo index == " + (routeLineInfoList.size() - 1));
    }

    /**
     * Inserts at index, so later segments shift up by one. Callers that add several legs do so in
     * ascending index order.
     */
    private void addRouteInfo(List<LatLng> lineList, List<LatLngBean> latLngBeanList, List<String> distantList, List<ElevationResponse> elevationResponseList, int index) {
        Log.e("EditRoute", "addRouteInfo 111 index = " + index);
        Polyline polyline = addLine(lineList);
        RouteLineInfo routeLineInfo = new RouteLineInfo();
        routeLineInfo.setGpsList(latLngBeanList);
        routeLineInfo.setRoadList(distantList);
        routeLineInfo.setElevationResponseList(elevationResponseList);
        routeLineInfo.setPolyline(polyline);
        routeLineInfoList.add(index, routeLineInfo);
    }

    /**
     * Binds the view fields. It must run before any listener or state method touches them.
     */
    private void initView(View view) {
        mapView = view.findViewById(R.id.mapView);//地图
        ivMapSelect = view.findViewById(R.id.iv_map_select);
        ivLocation = view.findViewById(R.id.iv_location);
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
        tvDistance = view.findViewById(R.id.tv_distance);
        tvDistanceUnit = view.findViewById(R.id.tv_distance_unit);
        lineChart = view.findViewById(R.id.lineChart);
        tvAscent = view.findViewById(R.id.tv_ascent); //上升高度
        tvAscentUnit = view.findViewById(R.id.tv_ascent_unit);//上升高度 单位
        tvDescent = view.findViewById(R.id.tv_descent);//下降高度
        tvDescentUnit = view.findViewById(R.id.tv_descent_unit);//下降高度 单位
        ivAddPoi = view.findViewById(R.id.iv_add_poi);
        llBottom6 = view.findViewById(R.id.ll_bottom_6);
        ivSearch = view.findViewById(R.id.iv_search);
        viewTriangle = view.findViewById(R.id.view_triangle);
        rvPoint = view.findViewById(R.id.rv_point);//显示列表poi
        ivPoiSwitch = view.findViewById(R.id.iv_poi_switch);
        viewPointSwitch = view.findViewById(R.id.view_point_switch);
        viewStartPlan = view.findViewById(R.id.view_start_plan);


        rvWpt = view.findViewById(R.id.rv_wpt);
        tvAddressA = view.findViewById(R.id.tv_address_a);
        tvAddressB = view.findViewById(R.id.tv_address_b);
        tvUnit = view.findViewById(R.id.tv_unit);
        ivLookOut = view.findViewById(R.id.iv_look_out);
        tvWptCount = view.findViewById(R.id.tv_wpt_count);
        viewWptCount = view.findViewById(R.id.view_wpt_count);
        ivCloseWpt = view.findViewById(R.id.iv_close_wpt);
        tvAddress = view.findViewById(R.id.tv_address);
        viewSetEnd = view.findViewById(R.id.view_set_end);
        viewSetWpt = view.findViewById(R.id.view_set_wpt);

        viewWptSimple = view.findViewById(R.id.view_wpt_simple);

        llBottom7 = view.findViewById(R.id.ll_bottom_7);
        tvWptNum = view.findViewById(R.id.tv_wpt_num);
        ivCloseWptDetail = view.findViewById(R.id.iv_close_wpt_detail);
        tvAddressDetail = view.findViewById(R.id.tv_address_detail);
        ivDelete = view.findViewById(R.id.iv_delete);
        llBottom1 = view.findViewById(R.id.ll_bottom_1);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvConfirm = view.findViewById(R.id.tv_confirm);
        viewEditWpt = view.findViewById(R.id.view_edit_wpt);

        appBar = view.findViewById(R.id.app_bar);
        ivCloseWptList = view.findViewById(R.id.iv_close_wpt_list);
        viewSlope = view.findViewById(R.id.view_slope);
        tvWptTitle = view.findViewById(R.id.tv_wpt_title);
        ivWpt = view.findViewById(R.id.iv_wpt);
        viewFix = view.findViewById(R.id.view_fix);
        tvWptName = view.findViewById(R.id.tv_wpt_name);
    }

    /**
     * Loads the route record and keeps it in routeInfo, then downloads its file to
     * gpx/<routeNo>.gpx under the user folder. Any failure just hides the loading dialog.
     */
    private void getRouteById() {
        QueryRouteRequest queryRouteRequest = new QueryRouteRequest();
        queryRouteRequest.setId(routeId);
        queryRouteRequest.setSession(getSession());
        queryRouteRequest.setUserId(getUserId());
        RetrofitUtils.getApiUrl()
                .queryRouteById(queryRouteRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<RouteInfo>() {
                    @Override
                    public void onSuccess(RouteInfo routeInfo) {
                        EditRouteFragment.this.routeInfo = routeInfo;
                        String gpxPath = FileUtil.getExternalFilesDir() + File.separator + getUserId() + File.separator + "gpx" + File.separator + routeInfo.getRouteNo() + ".gpx";
                        downLoadGpx(gpxPath);
                    }

                    @Override
                    public void onFailure(int code, int status) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * On success the downloaded file goes to pairXml. On failure only the loading dialog is
     * hidden.
     */
    private void downLoadGpx(String routePath) {
        RetrofitUtils.downloadUrl(routeInfo.getRoute())
                .execute(routePath, new FileDownloadCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        pairXml(result);
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        hideLoadingDialog();
                    }

                    @Override
                    public void onProgress(long progress, long total) {

                    }
                });
    }

    /**
     * Parses the route file on the IO thread. Waypoints and track are converted with
     * gps84_To_Gcj02 for drawing while gps copies are kept, slope analysis runs, and with more
     * than two waypoints the split indices are found. upDateMap then runs on the UI thread.
     */
    private void pairXml(File file) {
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void data) {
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
                gpsLatLngList.clear();
                PairXmlResult result = XmlUtils.pareXml(file.getPath());
                wpLatLngBeanList = result.getWptList();
                trkLatLngBeanList = result.getGpsLatLngList();
                for (LatLngBean bean : wpLatLngBeanList) {
                    double[] doubles = GPSUtil.gps84_To_Gcj02(bean.latitude, bean.longitude);
                    LatLng latLng = new LatLng(doubles[0], doubles[1]);
                    wptList.add(latLng);
                    wptAdressList.add(bean.getAddress());
                }
                for (LatLngBean bean : trkLatLngBeanList) {
                    double[] doubles = GPSUtil.gps84_To_Gcj02(bean.latitude, bean.longitude);
                    LatLng latLng = new LatLng(doubles[0], doubles[1]);
                    trkptList.add(latLng);
                    gpsLatLngList.add(new LatLng(bean.latitude, bean.longitude));
                }
                elevationResponseList.addAll(result.getElevationResponseList());
                roadList.addAll(result.getRoadList());
                Log.e("EditRoute", "trkptList==" + trkptList.size());
                Log.e("EditRoute", "roadList==" + roadList.size());
                Log.e("EditRoute", "gpsLatLngList==" + gpsLatLngList.size());
                Log.e("EditRoute", "elevationResponseList==" + elevationResponseList.size());
                slopeAnalysis();
                minAltitude = result.getMinAltitude();
                maxAltitude = result.getMaxAltitude();
                // Finds the nearest track point for each intermediate waypoint by a linear search.
                // Example: 3 waypoints over 100 track points, with the middle one nearest point
                // 40, give indexList [0, 40, 99].
                if (wptList.size() > 2) {
                    // for each intermediate waypoint, find the index of the nearest track point
                    for (int i = 0; i < wpLatLngBeanList.size(); i++) {
                        if (i > 0 && i != wpLatLngBeanList.size() - 1) {
                            // A large starting minimum, so the first measured distance replaces
                            // it.
                            double minDistance = 268435455D;
                            int index = 0;
                            for (int j = 0; j < gpsLatLngList.size(); j++) {
                                if (j > 0) {
                                    double distance = MapUtils.getDistance(gpsLatLngList.get(j - 1).longitude, gpsLatLngList.get(j - 1).latitude, gpsLatLngList.get(j).longitude, gpsLatLngList.get(j).latitude);
                                }
                                double distance = MapUtils.getDistance(gpsLatLngList.get(j).longitude, gpsLatLngList.get(j).latitude, wpLatLngBeanList.get(i).longitude, wpLatLngBeanList.get(i).latitude);
                                if (distance < minDistance) {
                                    minDistance = distance;
                                    index = j;
                                }
                            }
                            Log.e("EditRoute", "index==" + index);
                            indexList.add(index);
                        }
                    }
                    indexList.add(0, 0);
                    indexList.add(gpsLatLngList.size() - 1);
                }
            }
        });
    }

    /**
     * Builds the same distance and elevation rows as updateChart, {distance, elevation, lat, lon}.
     * It only does so when every track point has an elevation, and it shares the result through
     * routeViewModel.
     */
    private void slopeAnalysis() {
        List<double[]> doubleList = new ArrayList<>();
        if (elevationResponseList.size() > 0 && (elevationResponseList.size() == gpsLatLngList.size())) {
            double totalDistance = 0;
            for (int i = 0; i < elevationResponseList.size(); i++) {
                double[] latLngListData = new double[4];
                if (i == 0) {
                    latLngListData[1] = elevationResponseList.get(i).getElevation();
                    latLngListData[0] = 0;
                } else {
                    totalDistance += MapUtils.getDistance(
                            gpsLatLngList.get(i - 1).longitude, gpsLatLngList.get(i - 1).latitude,
                            gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude);
                    latLngListData[1] = elevationResponseList.get(i).getElevation();
                    latLngListData[0] = totalDistance;
                }
                latLngListData[2] = gpsLatLngList.get(i).latitude;
                latLngListData[3] = gpsLatLngList.get(i).longitude;
                doubleList.add(latLngListData);
            }
            altitudeChartData = SlopeUtil.extractDisEleList(doubleList, SlopeUtil.getEleAnalysis(doubleList));
            routeViewModel.altitudeChartData = altitudeChartData;
        }
    }

    /**
     * Builds markers, waypoint data and segments from the parsed file and fits the camera. Then it
     * either takes the statistics from the server record or computes them. A file without
     * waypoints uses the first and last track points as A and B.
     */
    private void upDateMap() {
        if (wptList.size() == 0) {
            if (trkptList.size() > 0) {
                wptList.add(trkptList.get(0));
                wptList.add(trkptList.get(trkptList.size() - 1));
            }
        }
        for (int i = 0; i < wptList.size(); i++) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = inflate.findViewById(R.id.tv_name);
            if (i == 0) {
                tvName.setText("A");
            } else if (i == wptList.size() - 1) {
                tvName.setText("B");
            } else {
                tvName.setText(String.valueOf(i));
            }
            Marker marker = addPoint(inflate, wptList.get(i), 0f);
            marker.setObject("wpt_" + i);
            markerList.add(marker);
            WptInfo wptInfo = new WptInfo();
            wptInfo.setLat(wptList.get(i).latitude);
            wptInfo.setLng(wptList.get(i).longitude);
            if (i < wptAdressList.size()) {
                wptInfo.setAddress(wptAdressList.get(i));
            }
            wptInfoList.add(wptInfo);
        }

        updateWpt();
        for (int i = 0; i < wptInfoList.size(); i++) {
            // Addresses that are empty, or that start with the literal prefix checked here, are
            // refreshed by reverse geocoding.
            if (TextUtils.isEmpty(wptInfoList.get(i).getAddress()) || wptInfoList.get(i).getAddress().startsWith("途经点")) {
                getWptAddress(wptInfoList.get(i));
            }
        }
        if (indexList.size() == 0) {
            addRouteInfo(trkptList, trkLatLngBeanList, roadList, elevationResponseList);
        } else {
            // subList's end is exclusive, so the +1 puts each split point in both neighbouring
            // segments: [0, 40, 99] gives points 0..40 and 40..99. The segments keep views over
            // the full lists, which must not be structurally changed afterwards.
            for (int i = 0; i < indexList.size() - 1; i++) {
                int endIndex = i + 1;
                addRouteInfo(trkptList.subList(indexList.get(i), indexList.get(endIndex) + 1), trkLatLngBeanList.subList(indexList.get(i), indexList.get(endIndex) + 1), roadList.subList(indexList.get(i), indexList.get(endIndex) + 1), elevationResponseList.subList(indexList.get(i), indexList.get(endIndex) + 1));
            }
        }
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        for (int i = 0; i < trkptList.size(); i++) {
            LatLng latLng = new LatLng(trkptList.get(i).latitude, trkptList.get(i).longitude);
            boundsBuilder.include(latLng);
        }
        // The camera fits the whole track, with 120 px side padding and larger top and bottom
        // margins that leave room for the title and the bottom panel.
        int bootMargin = dipToPx(280f);
        int topMargin = dipToPx(90f);
        LatLngBounds latLngBounds = boundsBuilder.build();
        //地图视野变换
        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(latLngBounds, 120, 120, topMargin, bootMargin));
        getCurCity();
        if (routeInfo != null) {
            // The saved route type replaces the default ride mode for later recalculations.
            curRideMode = routeInfo.getRouteType();
            int[] altitudeDifference = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
            showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), (altitudeDifference[0] * 5) + altitudeDifference[1], altitudeDifference[1]);
            // View.INVISIBLE equals 4, so this selects step 4.
            setBottomViewState(View.INVISIBLE);
            List<MarkPoint> pointsList = routeInfo.getPointsList();
            if (pointsList != null && pointsList.size() > 0) {
                for (int i = 0; i < pointsList.size(); i++) {
                    MarkPoint markPoint = pointsList.get(i);
                    PointTypeEntity pointTypeById = DbUtils.getPointTypeById(markPoint.getPointsTypeNo());
                    if (pointTypeById != null) {
                        Log.e("Route", "pointTypeEntity");
                        double lat = markPoint.getLat();
                        double lon = markPoint.getLon();
                        MarkPointInfo markPointInfo = new MarkPointInfo();
                        // The server altitude is divided by 100 to two decimals, then converted to
                        // the user's unit. parseInt needs that converted value to be an integer
                        // string.
                        markPointInfo.setAltitude(Integer.parseInt(UnitConversionUtil.altitudeSetting(BigDecimalUtils.div(markPoint.getAltitude(), 100.0, 2)).getValue()));
                        markPointInfo.setLat(lat);
                        markPointInfo.setLng(lon);
                        markPointInfo.setRoad(markPoint.getRoadName());
                        markPointInfo.setName(markPoint.getPointsName());
                        markPointInfo.setPointTypeEntity(pointTypeById);
                        markPointInfo.setId(i);
                        markPointInfo.setLatLng(markPoint.getLatLon());
                        markPointInfoList.add(markPointInfo);
                        double[] latLngDouble = GPSUtil.gps84_To_Gcj02(lat, lon);
                        Marker marker = addPoint(LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false), new LatLng(latLngDouble[0], latLngDouble[1]), 1);
                        marker.setObject("point_" + i);
                        markPointList.add(marker);
                    }
                }
                for (int i = 0; i < markPointList.size(); i++) {
                    loadMarkPointIcon(i);
                }
            }
            markPointAdapter.notifyDataSetChanged();

            sumDistance = routeInfo.getDistance();
            sumAscent = routeInfo.getAscent();
            avgUpSlope = BigDecimalUtils.div(routeInfo.getAvgUpSlope(), 100.0, 1);

            UnitBean unitBean1 = UnitConversionUtil.distanceSetting(sumDistance);
            tvDistance.setText(unitBean1.getValue());
            tvDistanceUnit.setText(unitBean1.getUnit());

            UnitBean unitBean2 = UnitConversionUtil.altitudeSetting1(sumAscent);
            tvAscent.setText(unitBean2.getValue());
            tvAscentUnit.setText(unitBean2.getUnit());

            tvDescent.setText(String.valueOf(avgUpSlope));
            tvDescentUnit.setText("%");

            // Saves the loaded state as the first snapshot, which becomes the base for undo.
            saveRouteHistory();
            hideLoadingDialog();
        } else {
            setBottomViewState(View.INVISIBLE);
            // Without a server record, the statistics are computed here. updateChart also writes
            // the first snapshot and hides the loading dialog.
            updateChart();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        gaodeNaviHelper.removeListener();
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
        closeDialogSafety(saveRouteDialog);
        closeDialogSafety(editMarkPoiDialog);
        closeDialogSafety(setPointDialog);
        closeDialogSafety(selModeDialog);
        closeDialogSafety(deviceNotConnectDialog);
        gaodeNaviHelper.removeListener();
    }
}
