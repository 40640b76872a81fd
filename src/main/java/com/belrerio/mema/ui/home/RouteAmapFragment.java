package com.belrerio.mema.ui.home;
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
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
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
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.MarkPointAdapter;
import com.belrerio.mema.adapter.WptAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.DisEleListEleAnalysisVo;
import com.belrerio.mema.bean.MarkPointInfo;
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
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import zhy.com.highlight.HighLight;
import android.location.Location;
import com.amap.api.maps.model.MyLocationStyle;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.eventbus.GetLocSuccessEvent;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.GPSUtil;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.text.TextUtils;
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
import android.annotation.SuppressLint;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.bumptech.glide.RequestBuilder;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.belrerio.mema.bean.EleAnalysisResponseVo;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.MapUtils;
import com.belrerio.mema.utils.SlopeUtil;
import java.math.BigDecimal;
import java.math.RoundingMode;
import android.Manifest;
import android.content.DialogInterface;
import android.view.MotionEvent;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.belrerio.mema.AddRouteActivity;
import com.belrerio.mema.SelectPointTypeActivity;
import com.belrerio.mema.ThirdRouteActivity;
import com.belrerio.mema.customview.LineChartMarkerView;
import com.belrerio.mema.eventbus.ChangeMapStyleEvent;
import com.belrerio.mema.eventbus.ChangeUnitEvent;
import com.belrerio.mema.guide.OnLeftTopPosCallback;
import pub.devrel.easypermissions.EasyPermissions;
import zhy.com.highlight.shape.OvalLightShape;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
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
import com.belrerio.mema.RouteAmapDetailActivity;
import com.belrerio.mema.bean.RouteInfo;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.network.bean.MarkPoint;
import com.belrerio.mema.network.bean.request.AddRouteRequest;
import com.belrerio.mema.network.bean.request.LocationsRequest;
import com.belrerio.mema.utils.BigDecimalUtils;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import okhttp3.ResponseBody;
import org.json.JSONArray;
import android.animation.ObjectAnimator;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.belrerio.mema.eventbus.CancelCreateRouteEvent;
import com.belrerio.mema.eventbus.StartCreateRouteEvent;

/**
 * The fragment must be attached to a HomeActivity and made visible once before its click, map and
 * EventBus handlers run, because onFragmentFirstVisible creates the route lists, both adapters and
 * gaodeNaviHelper that those handlers use. Map positions held here are GCJ-02 as used by AMap.
 * Segment GPS lists, mark point coordinates and the coordinates written to routeViewModel are
 * WGS-84, and GPSUtil converts between the two wherever data crosses from one side to the other.
 */
public class RouteAmapFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "RouteFragment";
    //固定层级
    private final int zoomLev = 16;
    /**
     * Main-thread Handler used only to delay the chart cleanup runnable after a chart gesture
     * ends; onDestroyView removes every pending callback so nothing touches the chart after the
     * view is gone.
     */
    private final Handler handler = new Handler();
    private HomeActivity homeActivity;
    private TextureMapView mapView;//高德
    private AMap aMap;//高德
    /**
     * Custom marker for the device position, created on the first fix in updateLoc and only moved
     * on later fixes; AMap's own location dot is switched off in activeLoc, so this marker is the
     * only visible position indicator.
     */
    private Marker locationMarker;//当前位置
    private DeviceNotConnectDialog deviceNotConnectDialog;
    /**
     * Waypoint markers in route order: index 0 is labelled A, the last B and the others by their
     * index. The list stays aligned with wptInfoList, and routeLineInfoList holds one segment per
     * adjacent pair, so n markers normally have n-1 segments; most index arithmetic in this class
     * relies on that relation.
     */
    private List<Marker> markerList;
    private MarkPointAdapter markPointAdapter;
    /**
     * Mark point data, index-aligned with markPointList. Each entry's id is reset to its list
     * index when a point is added or the list is rebuilt, and the map marker carries the matching
     * "point_<id>" tag that the marker click handler parses.
     */
    private List<MarkPointInfo> markPointInfoList;
    /**
     * Map markers for the mark points, kept in the same order as markPointInfoList so both lists
     * can be addressed with one position.
     */
    private List<Marker> markPointList;
    /**
     * Routing mode passed to every calculateRoute call. The mode dialogs map list position 0 to 2
     * and position 1 to 1, and the icon code treats 2 as riding. Changing it affects only segments
     * computed afterwards; existing segments are not recalculated.
     */
    private int curRideMode = 2;
    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;
    private AppBarLayout appBar;
    private View viewTriangle;
    private RelativeLayout rlAltitude;
    private ImageView ivRideModeSwitch;
    private ImageView ivMapSelect;
    private ImageView ivAltitude;
    private ImageView ivLocation;
    private ImageView ivRouteBack;
    private View ivRouteList;
    private ImageView ivSearch;
    private ImageView ivWpt;
    private ImageView ivAddPoi;
    private ImageView ivPoiSwitch;
    private ImageView ivLookOut;
    /**
     * Computed route segments in order; entry i joins waypoint i to waypoint i+1 and holds the
     * drawn polyline plus the GPS, road and elevation lists. updateChart, saveRouteHistroy,
     * createXML and addRoute concatenate those lists in list order, so the order here is the order
     * of the exported track.
     */
    private List<RouteLineInfo> routeLineInfoList;
    private SelectRideModeDialog selectRideModeDialog;
    private SetPointDialog setPointDialog;
    private RelativeLayout viewPointSwitch;
    private LinearLayout llLeft;
    private LinearLayout llTop;
    private LinearLayout llSetStart;
    private LinearLayout llSetEnd;
    private LinearLayout llBottom2;
    private LinearLayout llBottom3;
    private LinearLayout llBottom4;
    private LinearLayout llBottom5;
    private LinearLayout llBottom6;
    private LinearLayout llBottom7;
    private TipDialog giveUpDialog;
    private View ivAddRoute;
    private TextView tvAddressA;
    private TextView tvAddressB;
    /**
     * Latest GCJ-02 position from the location listener. It is null until the first fix that is
     * not exactly (0, 0), and startPlan, setCreateBPointView and the set-point dialog ask
     * HomeActivity for location permission instead of continuing while it is null.
     */
    private LatLng curLatLng;   //是否选择兴趣点

    /**
     * Whether the top bar has already slid in; setBottomViewState checks it so switching between
     * planning steps does not replay the slide animation, and step 0 sets it back to false when
     * planning ends.
     */
    private boolean hasShowTop = false;
    private SelectAddRouteDialog selectAddRouteDialog;
    private CommonTitleView ctvTitle;
    private SwipeRecyclerView rvWpt;
    private WptAdapter wptAdapter;
    private RecyclerView rvPoint;
    private LinearLayout viewWptSimple;
    private LinearLayout viewWptCount;
    private LinearLayout viewEditWpt;
    private LinearLayout viewSetEnd;
    private LinearLayout viewSetWpt;
    private ImageView ivCloseWptList;
    private ImageView ivCloseWptDetail;
    private ImageView ivDelete;
    private ImageView ivCloseWpt;
    private SingleDialog selModeDialog;
    private TextView tvCancel;
    private TextView tvConfirm;

    /**
     * True while a route is being planned, that is in steps 1 to 6 of setBottomViewState. clickMap
     * uses it to choose between adding waypoints and opening the set-point dialog, and
     * onFragmentVisibleChange uses it to leave the camera and navigation listeners alone.
     */
    private boolean isStartPlan = false;
    //预估距离
    private double sumDistance;
    private TextView tvDistance;
    private TextView tvDistanceUnit;
    private MediumBoldTextView tvAscent;
    private TextView tvAscentUnit;
    //预估升降
    private double sumDescent;

    private TextView tvAddress;
    private MediumBoldTextView tvDescent;
    private TextView tvDescentUnit;
    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private TextView tvUnit;
    private MyLineChart lineChart;
    private HighLight mHightLight;
    /**
     * Distance-elevation series with slope ranges, built in updateChart or restored from a
     * snapshot. showLineChart and addSlopeLine draw it, snapshots store it, and the altitude
     * button hands it to AltitudeAnalysisActivity through routeViewModel.
     */
    private DisEleListEleAnalysisVo altitudeChartData;
    /**
     * Total climb rounded to a whole number in updateChart, shown through altitudeSetting1 and
     * sent as ascent when the route is saved.
     */
    private int sumAscent;
    /**
     * Waypoint details shown in the list, in the same order as markerList. updateWpt rewrites each
     * entry's num label as A, 1 to n-2 and B, and the address is filled asynchronously by reverse
     * geocoding.
     */
    private List<WptInfo> wptInfoList;

    /**
     * Selected map style: 0 normal, 1 night, any other value satellite, as applied in initMap,
     * showMapTypeDialog and changeMapStyleEvent.
     */
    private int curMapStyle;
    /**
     * Target position while a waypoint is being moved, which is when panel llBottom7 is visible:
     * the camera listener keeps it equal to the map centre, and moveWpt routes the affected legs
     * to it when the move is confirmed.
     */
    private LatLng fixMarker;
    private LinearLayout viewAdd;
    /**
     * Original position of the waypoint opened in showWptDetail. The camera-finish handler
     * compares the map centre with it to decide whether the move controls should appear.
     */
    private LatLng clickMarkLatlng = null;
    private TextView tvWptNum;
    private LinearLayout viewStartPlan;
    /**
     * Average up-slope as a percentage rounded to one decimal, e.g. 3.4 for a route that climbs
     * 3.4 units per 100 units of distance.
     */
    private double avgUpSlope;
    private double maxAltitude;
    private double minAltitude;
    private RelativeLayout viewFix;
    private LinearLayout viewSlope; //是否开始规划路线
    /**
     * True in mark point mode: a map tap opens the add-mark-point dialog for that position instead
     * of adding a waypoint or a flag.
     */
    private boolean isSelPoi = false;

    /**
     * Id of the newest route snapshot written by saveRouteHistroy; -1 means no snapshot exists,
     * which sends revokeRoute to the simpler revokePoint path and makes showExchangeFailState
     * restore nothing.
     */
    private long lastOpId = -1;
    private GaodeNaviHelper gaodeNaviHelper;
    private TextView tvWptName;
    private TextView tvAddressDetail;
    private MediumBoldTextView tvWptTitle;
    /**
     * Temporary flag marker at a tapped position before it becomes a waypoint, drawn with
     * addLocPoint at z-index 3 and removed by most panel changes and by dismissing the set-point
     * dialog.
     */
    private Marker setPointMark;
    private LinearLayout llBottom1;
    /**
     * Preview marker at z-index 2 drawn over a mark point position while its add or edit dialog is
     * open; the dialogs' dismiss listeners remove it, and the type pickers replace its icon.
     */
    private Marker selMarker;
    /**
     * Marker that follows the highlighted point of the elevation chart; created on the first
     * selection, moved on later ones and removed by runnable after the gesture ends.
     */
    private Marker showDistanceMark;
    private TextView tvWptCount;
    private LineDataSet lineDataSet;
    /**
     * Adapter position where the current drag started; -1 while no drag is in progress, so the
     * repeated onItemMove calls of one long drag keep the first source position.
     */
    private int first_pos = -1;
    /**
     * Adapter position of the latest drag target. Compared with first_pos, it tells dragSortWpt
     * whether the item moved up (first_pos > end_pos) or down.
     */
    private int end_pos;
    private SaveRouteDialog saveRouteDialog;
    /**
     * Altitude from the latest location fix. It stays null before the first fix, which makes
     * updateAltitude show the icon instead of a value.
     */
    private Double altitudeReal;
    /**
     * Index of the waypoint opened in the detail panel or picked for deletion. moveWpt, delWpt and
     * their routing callbacks read it after the asynchronous requests return, so it must not
     * change while a request is pending.
     */
    private int showWptIndex;
    private EditMarkPoiDialog addMarkPoiDialog;//新增标点
    /**
     * Public URL of the uploaded GPX file, set during the upload step and sent as planUrl in
     * addRoute.
     */
    private String aliossUrl;
    private EditMarkPoiDialog editMarkPoiDialog;//编辑
    /**
     * Candidate position for a new waypoint while panel llBottom6 is open; taps and camera moves
     * update it, and insertWpt and insertEndPoint read it and do nothing while it is null.
     */
    private LatLng wptMark;
    /**
     * City name of waypoint A from reverse geocoding, used to prefill the address in the save
     * dialog.
     */
    private String curCity; //顶部布局是否展示动画
    /**
     * Whether the expanded waypoint list is shown. It selects the 560 dp panel height in
     * setView5Height and keeps delWpt from switching panels so the list stays open during
     * deletions.
     */
    private boolean isShowPoint = false;
    /**
     * GPX file written by createXML before the upload; after the server accepts the route it is
     * renamed to the route number inside the user's gpx folder.
     */
    private File xmlFile;

    /**
     * Drag handler for the waypoint list. It reorders wptInfoList and markerList together so their
     * positions stay aligned; the segments are rebuilt later, when the row is dropped.
     */
    private final OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {

        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();
            // One long drag fires onItemMove once per row crossed, so only the first call records
            // where the drag started.
            if (first_pos == -1) {
                first_pos = fromPosition;
            }
            end_pos = toPosition;
            // The item bubbles one step at a time, e.g. moving row 1 to row 3 swaps (1,2) and then
            // (2,3), which leaves it at 3 and shifts the old rows 2 and 3 up by one; the same
            // swaps on markerList keep the markers in step.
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
            // Only the adapter is notified here; marker labels and route segments are rebuilt in
            // onSelectedChanged once the drag ends.
            wptAdapter.notifyItemMoved(fromPosition, toPosition);

            return true;// 返回true，表示数据交换成功，ItemView可以交换位置。
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            Log.e(TAG, "onItemDismiss");
            // A swipe-dismiss removes the row from wptInfoList and the adapter by its current
            // position.
            int position = srcHolder.getAdapterPosition();
            wptInfoList.remove(position);
            wptAdapter.notifyItemRemoved(position);
        }
    };

    /**
     * Watches the drag state of a waypoint row to show the drag handle during a drag and to start
     * the route rebuild when the row is released.
     */
    private final OnItemStateChangedListener onItemStateChangedListener = new OnItemStateChangedListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            Log.e(TAG, "actionState==" + actionState);
            // ACTION_STATE_IDLE arrives when the row is dropped: the row's background and drag
            // handle are reset first.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // 拖拽结束，重置数据。
                viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                viewHolder.itemView.findViewById(R.id.view_drag).setVisibility(View.INVISIBLE);
                // Deferred with post so the rebuild runs after the touch helper has finished
                // handling the drop.
                viewHolder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        //排序更新打点
                        Log.e(TAG, "first_pos==" + first_pos);
                        Log.e(TAG, "end_pos==" + end_pos);
                        // Rebuild only when the item landed on a different row; a drop on its
                        // starting row just clears first_pos. updateMark and updateWpt relabel
                        // first because dragSortWpt reads the already reordered markerList, and
                        // first_pos is reset so the next drag records its own start.
                        if (first_pos != -1 && first_pos != end_pos) {
                            //重置标点
                            updateMark();

                            //计算路线
                            updateWpt();
                            dragSortWpt();
                            first_pos = -1;
                        } else {
                            first_pos = -1;
                        }
                    }
                });
            } else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                // While dragging, the row's drag indicator is shown; it is hidden again when the
                // drag ends.
                viewHolder.itemView.findViewById(R.id.view_drag).setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity, otherwise the cast fails; it supplies the location
        // permission checks and the help page used by this fragment.
        homeActivity = (HomeActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_route_amap, container, false);
        initView(view);
        // The TextureMapView gets onCreate with the saved state before getMap is called, and the
        // lifecycle methods below forward resume, pause, save and destroy to it.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        routeLineInfoList = new ArrayList<>();
        gaodeNaviHelper = new GaodeNaviHelper();

        // routeViewModel.mapType is set to 0, the same value this fragment passes to the POI
        // search screen and stores in its search cache entries.
        routeViewModel.mapType = 0;
        initMap();
        // Without a position yet, HomeActivity is asked to check permissions so that location
        // updates can start.
        if (curLatLng == null) {
            homeActivity.checkLocPermissions(true);
        }
        markPointInfoList = new ArrayList<>();
        markPointList = new ArrayList<>();
        markerList = new ArrayList<>();
        wptInfoList = new ArrayList<>();
        // The adapter shares wptInfoList, so list changes show after notifyDataSetChanged; its
        // delete callback records the row index in showWptIndex and deletes through delWpt, the
        // same path as the detail panel.
        wptAdapter = new WptAdapter(context, R.layout.item_wpt, wptInfoList, rvWpt);
        wptAdapter.setCallBack(new WptAdapter.CallBack() {
            @Override
            public void onDel(int position) {
                showWptIndex = position;
                delWpt();
            }
        });

        rvWpt.setLayoutManager(new LinearLayoutManager(context));
        // 开启拖拽
        rvWpt.setLongPressDragEnabled(true);
        // Long-press drag reorders the data live through mItemMoveListener, and
        // onItemStateChangedListener rebuilds the routes when the drag ends.
        rvWpt.setOnItemMoveListener(mItemMoveListener);
        rvWpt.setOnItemStateChangedListener(onItemStateChangedListener);

        rvWpt.setAdapter(wptAdapter);

        // The title's right button finishes planning by opening the save dialog; it starts hidden
        // and setBottomViewState shows it from step 4 on, while the back button asks whether to
        // discard the plan.
        ctvTitle.changeTitle(getResString(R.string.add_route_1));
        ctvTitle.setRightGone();
        ctvTitle.setRightText(getResString(R.string.finish));
        ctvTitle.setRightClick(view -> {
            if (isFastClick()) {
                return;
            }
            showSaveRouteDialog();
        });
        ctvTitle.setBackClickListener(view -> {
            showGiveUpDialog();
        });

        // Wraps the current altitude unit in parentheses for the chart label; it is read once
        // here.
        String altitudeUnit = "(" + UnitConversionUtil.getAltitudeUnit() + ")";
        tvUnit.setText(altitudeUnit);

        initLineChart();

        // Mark point list: the delete icon removes the point, and a row tap opens its edit dialog
        // unless clicks come too fast.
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
        // An empty layout is shown while there are no mark points.
        markPointAdapter.setEmptyView(R.layout.empty_mark_point);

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
        viewAdd.setOnClickListener(this);

        // The guide overlay appears once per user: the flag is saved before the overlay is shown.
        if (DbUtils.needGuide(Constant.comm_user_id, 1)) {
            DbUtils.saveGuide(Constant.comm_user_id, 1);
            showGuideView();
        }

        // Guarded so the fragment is not registered twice; onDestroyView unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Routing support is initialised, then location updates start.
        gaodeNaviHelper.init(context);
        activeLoc();
    }

    //检索
    private final ActivityResultLauncher<Intent> launcherPoiSearch = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Log.e("PoiSearchActivity", "getResultCode==" + result.getResultCode());
        // -1 is Activity.RESULT_OK. The chosen place is saved to the search cache, then handled
        // exactly like a map tap at that position before the camera jumps there, so its effect
        // depends on the current mode and panel.
        if (result.getResultCode() == -1 && result.getData() != null) {
            String searchContent = result.getData().getStringExtra("content");
            double lat = result.getData().getDoubleExtra("lat", 0);
            double lng = result.getData().getDoubleExtra("lng", 0);
            Log.e("PoiSearchActivity", "lat==" + lat);
            Log.e("PoiSearchActivity", "lng==" + lng);

            SearchCacheEntity historyBean = new SearchCacheEntity();
            historyBean.setMapType(0);
            historyBean.setUserId(getUserId());
            historyBean.setContent(searchContent);
            historyBean.setLat(lat);
            historyBean.setLon(lng);

            DbUtils.saveSearchCache(historyBean);
            LatLng latLng = new LatLng(lat, lng);
            clickMap(latLng);
            moveCamera(latLng);
        }
    });

    /**
     * Runs 200 ms after a chart gesture ends: removes the distance marker from the map and turns
     * off the chart's marker view and vertical highlight line, so the highlight stays visible only
     * while the user is touching the chart.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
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

    /**
     * Result of choosing a mark point type while adding a point. The open add dialog gets the new
     * type, and the preview marker selMarker is redrawn with the type's icon; the real marker gets
     * its icon only when the dialog saves.
     */
    private final ActivityResultLauncher<Intent> launcherAddMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == -1 && result.getData() != null) {
            int pointNo = result.getData().getIntExtra("pointNo", 0);
            PointTypeEntity bean = DbUtils.getPointTypeById(pointNo);
            if (bean != null) {
                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                    addMarkPoiDialog.setTypeInfo(bean);
                }

                // The icon is loaded asynchronously and rendered into an inflated marker view,
                // because marker icons are built from a View through
                // BitmapDescriptorFactory.fromView.
                Glide.with(this)
                        .load(bean.getPointsTypeUrl())
                        .dontAnimate()
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                View markerView = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                                ImageView ivPoi = markerView.findViewById(R.id.iv_poi);
                                ivPoi.setPadding(0, 0, 0, 0);
                                ivPoi.setImageDrawable(resource);
                                updatePointIcon(selMarker, markerView);
                            }
                        });
            }
        }
    });

    /**
     * Same flow as the add launcher but for the edit dialog; only the preview marker shows the new
     * icon until the dialog saves.
     */
    private final ActivityResultLauncher<Intent> launcherEditMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == -1 && result.getData() != null) {
            int pointNo = result.getData().getIntExtra("pointNo", 0);
            int pos = result.getData().getIntExtra("pos", 0);

            PointTypeEntity bean = DbUtils.getPointTypeById(pointNo);
            if (bean != null) {
                if (editMarkPoiDialog != null && editMarkPoiDialog.isShowing()) {
                    editMarkPoiDialog.setTypeInfo(bean);
                }

                Glide.with(this)
                        .load(bean.getPointsTypeUrl())
                        .dontAnimate()
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                View markerView = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                                ImageView ivPoi = markerView.findViewById(R.id.iv_poi);
                                ivPoi.setPadding(0, 0, 0, 0);
                                ivPoi.setImageDrawable(resource);
                                updatePointIcon(selMarker, markerView);
                            }
                        });
            }
        }
    });


    /**
     * Restarts location updates after HomeActivity reports a successful location request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocSuccessEvent(GetLocSuccessEvent event) {
        activeLoc();
    }


    /**
     * Turns on AMap location updates every 2000 ms with AMap's own position dot hidden. Each fix
     * moves the custom marker, stores WGS-84 coordinates in routeViewModel and refreshes the
     * altitude readout.
     */
    private void activeLoc() {
        aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(6);
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);

        // The setter holds one listener, so calling activeLoc again replaces the previous listener
        // instead of adding another.
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (location != null) {
                    updateLoc(location.getLatitude(), location.getLongitude());
                    // routeViewModel keeps WGS-84 coordinates as strings, while curLatLng stays in
                    // the map's GCJ-02.
                    double[] gpsPoint = GPSUtil.gcj02_To_Gps84(location.getLatitude(), location.getLongitude());
                    routeViewModel.myLat = String.valueOf(gpsPoint[0]);
                    routeViewModel.myLon = String.valueOf(gpsPoint[1]);

                    // Stored as a Double so updateAltitude can tell that no fix has arrived yet
                    // (null) from a real value.
                    altitudeReal = location.getAltitude();
                    updateAltitude();
                }
            }
        });
    }

    /**
     * Rebuilds the segments touched by a drag. markerList and wptInfoList are already reordered,
     * but routeLineInfoList still holds the old segments, so each branch removes the segments that
     * no longer join neighbours and requests one, two or three replacement legs. first_pos >
     * end_pos means the item moved up the list. Legs usually start at the last polyline point of
     * the previous segment and end at the first point of the next, so new legs join where routing
     * snapped the old ones.
     */
    private void dragSortWpt() {
        // The loading dialog is hidden by updateChart after success or by showExchangeFailState
        // after a failed leg.
        showNoCancelLoadingDialog();
        if (first_pos > end_pos) {
            Log.e("RouteFragment", "向上拖动");
            // Moved to the front: the dragged waypoint is now index 0 and becomes the new A.
            if (end_pos == 0) {
                // Example: dragging B to the top of A,1,2,B gives markerList B,A,1,2; deleting
                // segment first_pos-1 drops the old 2→B, leaving A→1 and 1→2, and one new leg from
                // B to the start of segment 0 is inserted at index 0.
                if (first_pos == markerList.size() - 1) {
                    delDataByIndex(first_pos - 1);
                    LatLng latLng2;//拖动路段的终点
                    // With only two markers no segment remains after the delete, so the second
                    // marker itself is the end of the new leg.
                    if (routeLineInfoList.size() == 0) {
                        latLng2 = markerList.get(1).getPosition();
                    } else {
                        latLng2 = routeLineInfoList.get(0).getPolyline().getPoints().get(0);
                    }
                    // Passing first_pos before end_pos makes exChangeOne insert the new leg at
                    // index 0 instead of appending.
                    exChangeOne(markerList.get(0).getPosition(), latLng2, first_pos, end_pos);
                } else if (first_pos == 1) {
                    // Swapping the first two waypoints invalidates segments 0 and 1; the second
                    // removal sees the shifted list, so both calls use index 0.
                    delDataByIndex(0);
                    delDataByIndex(0);
                    exChangeDouble(markerList.get(0).getPosition(), markerList.get(1).getPosition(),
                            new ArrayList<List<ElevationResponse>>(),
                            new ArrayList<List<String>>(),
                            new ArrayList<List<LatLngBean>>(),
                            new ArrayList<List<LatLng>>(),
                            first_pos,
                            end_pos
                    );
                } else {
                    // A middle waypoint dragged to the front leaves two segments touching it; both
                    // removals use first_pos-1 because the list shifts after the first one.
                    delDataByIndex(first_pos - 1);
                    delDataByIndex(first_pos - 1);


                    // The first leg runs from the moved waypoint to the start of the old first
                    // segment, i.e. to the snapped position of the old A.
                    exChangeDouble(markerList.get(0).getPosition(),
                            routeLineInfoList.get(0).getPolyline().getPoints().get(0),
                            new ArrayList<List<ElevationResponse>>(),
                            new ArrayList<List<String>>(),
                            new ArrayList<List<LatLngBean>>(),
                            new ArrayList<List<LatLng>>(),
                            first_pos,
                            end_pos
                    );
                }
            } else if (first_pos == markerList.size() - 1) {
                // The last waypoint moved up into the middle: the segment it now splits
                // (end_pos-1) and the segment that led to it at the end (first_pos-1) are removed
                // together.
                delDataByIndex(new int[]{end_pos - 1, first_pos - 1});
                LatLng latLng1;//拖动路段的起点
                // When end_pos-1 is 0, the waypoint before the new slot is A and its marker is the
                // start; otherwise the start is the last polyline point of segment end_pos-2.
                if (end_pos - 1 == 0) {
                    latLng1 = markerList.get(0).getPosition();
                } else {
                    List<LatLng> latLngList = routeLineInfoList.get(end_pos - 2).getPolyline().getPoints();
                    latLng1 = latLngList.get(latLngList.size() - 1); //拖动点的前一个点
                }
                // Two legs are needed: from the previous point to the moved waypoint, then on to
                // the next waypoint; exChangeDoubleMid chains them.
                exChangeDoubleMid(latLng1, markerList.get(end_pos).getPosition(),
                        new ArrayList<List<ElevationResponse>>(),
                        new ArrayList<List<String>>(),
                        new ArrayList<List<LatLngBean>>(),
                        new ArrayList<List<LatLng>>(),
                        first_pos,
                        end_pos
                );

            } else {
                Log.e("RouteFragment", "中间点拖拽排序");
                //  移除起点、中间点和拖动点的线段
                delDataByIndex(new int[]{end_pos - 1, first_pos - 1, first_pos});
                // Start of the first leg, chosen the same way as in the branch above.
                LatLng latLng1;//拖动路段的起点
                if (end_pos - 1 == 0) {
                    latLng1 = markerList.get(0).getPosition();
                } else {
                    List<LatLng> latLngList = routeLineInfoList.get(end_pos - 2).getPolyline().getPoints();
                    latLng1 = latLngList.get(latLngList.size() - 1); //拖动点的前一个点
                }
                // Three legs are needed: two around the new position and one that closes the gap
                // left at the old position.
                exChangeThree(latLng1, markerList.get(end_pos).getPosition(),
                        new ArrayList<List<ElevationResponse>>(),
                        new ArrayList<List<String>>(),
                        new ArrayList<List<LatLngBean>>(),
                        new ArrayList<List<LatLng>>(),
                        first_pos,
                        end_pos
                );
            }
        } else {
            Log.e("RouteFragment", "向下拖动");
            // Moved to the end: the dragged waypoint is now the last marker and becomes the new B.
            if (end_pos == markerList.size() - 1) {
                // Example: dragging A to the bottom of A,1,2,B gives 1,2,B,A; segment 0 (A→1) is
                // dropped, the remaining 1→2 and 2→B stay valid, and the new leg runs from the end
                // of the last segment to A and is appended.
                if (first_pos == 0) {
                    delDataByIndex(first_pos);
                    LatLng latLng1 = markerList.get(end_pos).getPosition();
                    LatLng latLng2;
                    // When no segment is left (two markers), the first marker is used as the
                    // start.
                    if (routeLineInfoList.size() == 0) {
                        latLng2 = markerList.get(0).getPosition();
                    } else {
                        latLng2 = routeLineInfoList.get(routeLineInfoList.size() - 1).getPolyline().getPoints().get(routeLineInfoList.get(routeLineInfoList.size() - 1).getPolyline().getPoints().size() - 1);
                    }
                    // Passing first_pos before end_pos with first_pos smaller makes exChangeOne
                    // append the leg.
                    exChangeOne(latLng2, latLng1, first_pos, end_pos);
                } else if (first_pos == 1) {
                    // Same index handling as the upward swap of the first two waypoints: segments
                    // 0 and 1 are both removed through index 0.
                    delDataByIndex(0);
                    delDataByIndex(0);
                    exChangeDouble(markerList.get(0).getPosition(), markerList.get(1).getPosition(),
                            new ArrayList<List<ElevationResponse>>(),
                            new ArrayList<List<String>>(),
                            new ArrayList<List<LatLngBean>>(),
                            new ArrayList<List<LatLng>>(),
                            first_pos,
                            end_pos
                    );
                } else {
                    // The two segments that touched the dragged waypoint are removed; both calls
                    // use first_pos-1 because the list shifts after the first removal.
                    delDataByIndex(first_pos - 1);
                    delDataByIndex(first_pos - 1);

                    // Start of the bridging leg: the end of segment first_pos-2 when it exists,
                    // otherwise the marker before the old slot.
                    RouteLineInfo routeLineInfo = getRouteLineIndex(first_pos - 2);
                    LatLng latLng1;
                    if (routeLineInfo == null) {
                        latLng1 = markerList.get(first_pos - 2).getPosition();//拖动点的前一个点
                    } else {
                        List<LatLng> latLngList = routeLineInfo.getPolyline().getPoints();
                        latLng1 = latLngList.get(latLngList.size() - 1);
                    }

                    // After the reorder, index first_pos holds the waypoint that used to follow
                    // the dragged one, so the bridge ends there.
                    LatLng latLng2 = markerList.get(first_pos).getPosition();//拖动路段的终点
                    exChangeDouble(latLng1, latLng2,
                            new ArrayList<List<ElevationResponse>>(),
                            new ArrayList<List<String>>(),
                            new ArrayList<List<LatLngBean>>(),
                            new ArrayList<List<LatLng>>(),
                            first_pos,
                            end_pos
                    );
                }
            } else if (first_pos == 0) {
                // Moving A into the middle: the segment the item now splits and old segment 0 from
                // A are removed; the array form collects both by their current indices before
                // removing anything.
                delDataByIndex(new int[]{end_pos, first_pos});

                LatLng latLng1;//拖动路段的起点
                LatLng latLng2;//拖动路段的终点------拖动路段的终点，就是拖动路段的下一点!
                if (end_pos - 1 == 0) {
                    latLng1 = markerList.get(0).getPosition();
                } else {
                    List<LatLng> latLngList = routeLineInfoList.get(end_pos - 2).getPolyline().getPoints();
                    latLng1 = latLngList.get(latLngList.size() - 1); //拖动点的前一个点
                }
                // The moved waypoint now sits at end_pos and is the end of the first leg.
                latLng2 = markerList.get(end_pos).getPosition();

                // Two legs: into the moved waypoint and on to its new successor, inserted around
                // end_pos by exChangeDoubleMid.
                exChangeDoubleMid(latLng1, latLng2,
                        new ArrayList<List<ElevationResponse>>(),
                        new ArrayList<List<String>>(),
                        new ArrayList<List<LatLngBean>>(),
                        new ArrayList<List<LatLng>>(),
                        first_pos,
                        end_pos
                );

            } else {
                Log.e("RouteFragment", "中间点拖拽排序");
                //  移除起点、中间点和拖动点的线段
                delDataByIndex(new int[]{end_pos, first_pos - 1, first_pos});

                LatLng latLng1;//拖动路段的起点
                LatLng latLng2;//拖动路段的终点------拖动路段的终点，就是拖动路段的下一点
                // Start of the first leg: the end of segment first_pos-2 after the removals, or
                // the first marker when that segment does not exist.
                RouteLineInfo routeLineInfo1 = getRouteLineIndex(first_pos - 2);
                if (routeLineInfo1 == null) {
                    latLng1 = markerList.get(0).getPosition();
                } else {
                    List<LatLng> latLngList = routeLineInfo1.getPolyline().getPoints();
                    latLng1 = latLngList.get(latLngList.size() - 1);
                }


                // For a one-row move the end is the marker now at first_pos; otherwise it is the
                // start of segment first_pos-1.
                if (end_pos - first_pos == 1) {
                    latLng2 = markerList.get(first_pos).getPosition();
                } else {
                    latLng2 = routeLineInfoList.get(first_pos - 1).getPolyline().getPoints().get(0);
                }

                exChangeThree(latLng1, latLng2,
                        new ArrayList<List<ElevationResponse>>(),
                        new ArrayList<List<String>>(),
                        new ArrayList<List<LatLngBean>>(),
                        new ArrayList<List<LatLng>>(),
                        first_pos,
                        end_pos
                );
            }
        }
    }

    /**
     * 计算一段路段
     */
    private void exChangeOne(LatLng latLng1, LatLng latLng2, final int startIndex, final int endIndex) {
        // Requests a single replacement leg and places it according to the drag direction, then
        // updateChart recomputes totals, writes a snapshot and hides the loading dialog.
        gaodeNaviHelper.calculateRoute(latLng1, latLng2, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<LatLng> latLngs, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                // An upward move inserts the leg at endIndex (0 when called from dragSortWpt); a
                // downward move appends it as the last segment.
                if (startIndex > endIndex) {
                    addRouteInfo(latLngs, gpsList, roadList, elevationResponseList, endIndex);//替换起点
                    updateChart();
                } else {
                    addRouteInfo(latLngs, gpsList, roadList, elevationResponseList);

                    updateChart();
                }
            }

            @Override
            public void onFailure() {
                // A failed request rolls the route back to the last saved snapshot.
                showExchangeFailState();
            }
        });
    }

    /**
     * 计算两段路段
     */
    private void exChangeDouble(LatLng latLng1, LatLng latLng2, List<List<ElevationResponse>> sessionElevationResponseList, List<List<String>> sessionRoadList,
                                List<List<LatLngBean>> sessionGpsList, List<List<LatLng>> sessionTrkLatLng, final int startIndex, final int endIndex) {
        // Chains two routing requests. The four session lists collect the data of each finished
        // leg, and their size after an add tells which leg has just arrived; dragSortWpt passes
        // empty lists, so the first callback sees size 1 and the second sees size 2.
        gaodeNaviHelper.calculateRoute(latLng1, latLng2, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<LatLng> latLngs, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                sessionElevationResponseList.add(elevationResponseList);
                sessionRoadList.add(roadList);
                sessionGpsList.add(gpsList);
                sessionTrkLatLng.add(latLngs);
                // First leg finished: the start and end of the second leg are chosen here, and the
                // method calls itself with the same session lists.
                if (sessionTrkLatLng.size() == 1) {
                    Log.e("RouteFragment", "exChangeDouble 1 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 1 endIndex==" + endIndex);
                    // Moved to the front: the second leg repairs the route around the old
                    // position.
                    if (endIndex == 0) {
                        // Swap of the first two waypoints: the second leg starts where the first
                        // one ended and runs to the start of the current segment 0, or to marker
                        // startIndex+1 when no segment is left.
                        if (startIndex == 1) {
                            LatLng latLngNew1 = latLngs.get(latLngs.size() - 1);
                            LatLng latLngNew2;
                            if (routeLineInfoList.size() > 0) {
                                latLngNew2 = routeLineInfoList.get(0).getPolyline().getPoints().get(0);
                            } else {
                                latLngNew2 = markerList.get(startIndex + 1).getPosition();
                            }
                            exChangeDouble(latLngNew1, latLngNew2,
                                    sessionElevationResponseList,
                                    sessionRoadList,
                                    sessionGpsList,
                                    sessionTrkLatLng,
                                    startIndex,
                                    endIndex
                            );
                        } else {
                            // Middle waypoint moved to the front: the second leg bridges the gap
                            // left at the old position, starting at the end of segment
                            // startIndex-2; when that segment does not exist the route is rolled
                            // back instead.
                            RouteLineInfo routeLineInfo = getRouteLineIndex(startIndex - 2);
                            if (routeLineInfo == null) {
                                showExchangeFailState();
                            } else {
                                List<LatLng> latLngList = routeLineInfo.getPolyline().getPoints();
                                LatLng latLng1 = latLngList.get(latLngList.size() - 1);

                                RouteLineInfo routeLineInfo2 = getRouteLineIndex(startIndex + 1);
                                LatLng latLng2;
                                if (routeLineInfo2 == null) {
                                    latLng2 = markerList.get(startIndex + 1).getPosition();
                                } else {
                                    latLng2 = routeLineInfo2.getPolyline().getPoints().get(0);
                                }

                                exChangeDouble(latLng1, latLng2, sessionElevationResponseList, sessionRoadList, sessionGpsList, sessionTrkLatLng, startIndex, endIndex);
                            }
                        }
                    } else if (endIndex == markerList.size() - 1) {
                        LatLng latLngNew1;
                        // Moved to the end: the second leg ends at the moved waypoint. It starts
                        // where the first leg ended when no segments remain or the item came from
                        // just before the end, otherwise at the end of the last segment.
                        if (routeLineInfoList.size() == 0 || startIndex == markerList.size() - 2) {
                            latLngNew1 = latLngs.get(latLngs.size() - 1);
                        } else {
                            List<LatLng> latLngList = routeLineInfoList.get(routeLineInfoList.size() - 1).getPolyline().getPoints();
                            latLngNew1 = latLngList.get(latLngList.size() - 1);
                        }

                        LatLng latLngNew2 = markerList.get(endIndex).getPosition();

                        exChangeDouble(latLngNew1, latLngNew2,
                                sessionElevationResponseList,
                                sessionRoadList,
                                sessionGpsList,
                                sessionTrkLatLng,
                                startIndex,
                                endIndex
                        );
                    }
                } else {
                    Log.e("RouteFragment", "exChangeDouble 2 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 2 endIndex==" + endIndex);
                    // Both legs have arrived: they are inserted where the removed segments were,
                    // and the chart is recomputed once.
                    if (endIndex == 0) {
                        if (startIndex == 1) {
                            // Swap of the first two waypoints: the two legs become segments 0 and
                            // 1.
                            addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0), sessionElevationResponseList.get(0), 0);
                            addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1), sessionElevationResponseList.get(1), 1);
                        } else {
                            // The leg from the new A becomes segment 0; the bridging leg goes to
                            // startIndex, which counts the leg just inserted at 0.
                            addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0), sessionElevationResponseList.get(0), 0);
                            addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1), sessionElevationResponseList.get(1), startIndex);
                        }
                    } else if (endIndex == markerList.size() - 1) {
                        // Second waypoint moved to the end: the first leg becomes segment 0 and
                        // the leg into the moved waypoint is appended.
                        if (startIndex == 1) {
                            addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0), sessionElevationResponseList.get(0), 0);
                            addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1), sessionElevationResponseList.get(1));
                        } else {
                            // The bridging leg goes to startIndex-1 and the leg into the moved
                            // waypoint is appended at the end.
                            addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0), sessionElevationResponseList.get(0), startIndex - 1);
                            addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1), sessionElevationResponseList.get(1));
                        }
                    }
                    updateChart();
                }
            }

            @Override
            public void onFailure() {
                // A failed leg rolls the whole route back to the last snapshot, discarding any leg
                // already received.
                showExchangeFailState();
            }
        });
    }

    /**
     * 插入两段路段
     */
    private void exChangeDoubleMid(LatLng latLng1, LatLng latLng2, List<List<ElevationResponse>> sessionElevationResponseList, List<List<String>> sessionRoadList,
                                   List<List<LatLngBean>> sessionGpsList, List<List<LatLng>> sessionTrkLatLng, final int startIndex, final int endIndex) {
        // Used when an end waypoint moves into the middle (last upward or first downward). The
        // first leg ends at the moved waypoint at endIndex, the second runs from there to its new
        // successor, and the two become segments endIndex-1 and endIndex.
        gaodeNaviHelper.calculateRoute(latLng1, latLng2, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<LatLng> latLngs, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                sessionElevationResponseList.add(elevationResponseList);
                sessionRoadList.add(roadList);
                sessionGpsList.add(gpsList);
                sessionTrkLatLng.add(latLngs);
                if (sessionTrkLatLng.size() == 1) {
                    Log.e("RouteFragment", "exChangeDouble 1 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 1 endIndex==" + endIndex);
                    // The second leg starts where the first leg's polyline ends.
                    LatLng latLngNew1 = latLngs.get(latLngs.size() - 1);
                    LatLng latLngNew2;
                    // End of the second leg: the next marker when no segments exist or when that
                    // marker is B, otherwise the first polyline point of segment endIndex-1.
                    if (routeLineInfoList.size() == 0 || endIndex == markerList.size() - 2) {
                        latLngNew2 = markerList.get(endIndex + 1).getPosition();
                    } else {
                        latLngNew2 = routeLineInfoList.get(endIndex - 1).getPolyline().getPoints().get(0);
                    }
                    exChangeDoubleMid(latLngNew1, latLngNew2,
                            sessionElevationResponseList,
                            sessionRoadList,
                            sessionGpsList,
                            sessionTrkLatLng,
                            startIndex,
                            endIndex
                    );

                } else {
                    Log.e("RouteFragment", "exChangeDouble 2 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 2 endIndex==" + endIndex);
                    // Example: moving B up to index 2 of A,1,2,B gives A,1,B,2; the segments 1→2
                    // and 2→B are removed, and the legs 1→B and B→2 are inserted at 1 and 2,
                    // leaving A→1, 1→B, B→2.
                    addRouteInfo(sessionTrkLatLng.get(0),
                            sessionGpsList.get(0),
                            sessionRoadList.get(0),
                            sessionElevationResponseList.get(0),
                            endIndex - 1);

                    addRouteInfo(sessionTrkLatLng.get(1),
                            sessionGpsList.get(1),
                            sessionRoadList.get(1),
                            sessionElevationResponseList.get(1),
                            endIndex);
                    updateChart();
                }
            }

            @Override
            public void onFailure() {
                showExchangeFailState();
            }
        });
    }

    /**
     * Chains three routing legs for a drag between two middle positions, collecting them in the
     * session lists. The list size after each callback (1, 2, then 3) selects the next leg, and
     * the third callback inserts all three and refreshes the chart.
     */
    private void exChangeThree(LatLng start, LatLng endLatLng, List<List<ElevationResponse>> sessionElevationResponseList, List<List<String>> sessionRoadList, List<List<LatLngBean>> sessionGpsList,List<List<LatLng>> sessionTrkLatLng, int startIndex, int endIndex) {
        gaodeNaviHelper.calculateRoute(start, endLatLng, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<LatLng> trkLatLng, List<LatLngBean> gpsList, List<String> allCoordsList, List<ElevationResponse> elevationResponseList) {
                sessionElevationResponseList.add(elevationResponseList);
                sessionRoadList.add(allCoordsList);
                sessionGpsList.add(gpsList);
                sessionTrkLatLng.add(trkLatLng);
                if (sessionTrkLatLng.size() == 1) {
                    Log.e("RouteFragment","exChangeDouble 1 startIndex=="+startIndex);
                    Log.e("RouteFragment","exChangeDouble 1 endIndex=="+endIndex);
                    // Upward move: the second leg runs from the moved waypoint to its new
                    // successor.
                    if (startIndex > endIndex) {
                        LatLng start = trkLatLng.get(trkLatLng.size() - 1);
                        LatLng endLatlng;
                        // End of the second leg: the next marker when no segments exist, when that
                        // marker is B or when the item moved by one row; otherwise the start of
                        // segment endIndex-1.
                        if (routeLineInfoList.size() == 0 || endIndex == (markerList.size() - 2) || (startIndex - endIndex) == 1) {
                            endLatlng = markerList.get(endIndex + 1).getPosition();
                        } else {
                            endLatlng = routeLineInfoList.get(endIndex - 1).getPolyline().getPoints().get(0);
                        }
                        exChangeThree(start, endLatlng, sessionElevationResponseList, sessionRoadList, sessionGpsList, sessionTrkLatLng, startIndex, endIndex);
                    } else {
                        // Downward move: the second leg starts where the first ended for a one-row
                        // move or with no segments, else at the end of segment endIndex-3, and
                        // ends at the moved waypoint.
                        LatLng start;
                        if (routeLineInfoList.size() == 0 || (endIndex - startIndex) == 1) {
                            start = trkLatLng.get(trkLatLng.size() - 1);
                        } else {
                            List<LatLng> latLngList = routeLineInfoList.get(endIndex - 3).getPolyline().getPoints();
                            start = latLngList.get(latLngList.size() - 1);
                        }
                        LatLng endLatlng = markerList.get(end_pos).getPosition();
                        exChangeThree(start, endLatlng, sessionElevationResponseList, sessionRoadList, sessionGpsList, sessionTrkLatLng, startIndex, endIndex);
                    }

                } else if (sessionTrkLatLng.size() == 2) {
                    Log.e("RouteFragment","exChangeDouble 2 startIndex=="+startIndex);
                    Log.e("RouteFragment","exChangeDouble 2 endIndex=="+endIndex);

                    // Upward move: the third leg starts where the second ended for a one-row move,
                    // else at the end of segment endIndex-1, and it ends at B when the item came
                    // from just before B, else at the start of segment endIndex-1.
                    if (startIndex > endIndex) {
                        LatLng start;
                        if ((startIndex - endIndex) == 1) {
                            start = trkLatLng.get(trkLatLng.size() - 1);
                        } else {
                            List<LatLng> latLngList = routeLineInfoList.get(endIndex - 1).getPolyline().getPoints();
                            start = latLngList.get(latLngList.size() - 1);
                        }
                        LatLng endLatlng;
                        if (startIndex == (markerList.size() - 2)) {
                            endLatlng = markerList.get(markerList.size() - 1).getPosition();
                        } else {
                            endLatlng = routeLineInfoList.get(endIndex - 1).getPolyline().getPoints().get(0);
                        }

                        exChangeThree(start, endLatlng, sessionElevationResponseList, sessionRoadList, sessionGpsList, sessionTrkLatLng, startIndex, endIndex);
                    } else {
                        // Downward move: the third leg starts where the second ended and runs to B
                        // when the moved waypoint now sits just before it, else to the start of
                        // segment endIndex-2.
                        LatLng start = trkLatLng.get(trkLatLng.size() - 1);
                        LatLng endLatlng;
                        if (endIndex == (markerList.size() - 2)) {
                            endLatlng = markerList.get(endIndex + 1).getPosition();
                        } else {
                            endLatlng = routeLineInfoList.get(endIndex-2).getPolyline().getPoints().get(0);
                        }
                        exChangeThree(start, endLatlng, sessionElevationResponseList, sessionRoadList, sessionGpsList, sessionTrkLatLng, startIndex, endIndex);

                    }
                } else {
                    Log.e("RouteFragment","exChangeDouble 3 startIndex=="+startIndex);
                    Log.e("RouteFragment","exChangeDouble 3 endIndex=="+endIndex);

                    // All three legs have arrived. Upward moves insert them at endIndex-1,
                    // endIndex and startIndex; downward moves at startIndex-1, endIndex-1 and
                    // endIndex; each index counts the legs inserted before it.
                    if (startIndex > endIndex) {
                        addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0), sessionElevationResponseList.get(0), endIndex - 1);
                        addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1), sessionElevationResponseList.get(1), endIndex);
                        addRouteInfo(sessionTrkLatLng.get(2), sessionGpsList.get(2), sessionRoadList.get(2), sessionElevationResponseList.get(2), startIndex);
                    } else {
                        addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0), sessionElevationResponseList.get(0), startIndex - 1);
                        addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1), sessionElevationResponseList.get(1), endIndex - 1);
                        addRouteInfo(sessionTrkLatLng.get(2), sessionGpsList.get(2), sessionRoadList.get(2), sessionElevationResponseList.get(2), endIndex);
                    }
                    updateChart();
                }
            }

            @Override
            public void onFailure() {
                showExchangeFailState();

            }
        });
    }

    /**
     * Handles a failed leg during a drag rebuild: shows an error and restores the route from the
     * snapshot at lastOpId. That snapshot still describes the route before the drag, because
     * snapshots are written only when updateChart runs.
     */
    private void showExchangeFailState() {
        hideLoadingDialog();
        showToast(getResString(R.string.route_search_error));
        // Nothing is restored when lastOpId has no stored snapshot.
        RouteOpEntity  routeOpEntity = DbUtils.loadRouteOp(lastOpId);
        if (routeOpEntity != null){
            // The snapshot file is read and parsed in doOnIOThread and handed through setT to
            // doOnUIThread, which rebuilds the map and labels.
            doTask(new Task<RouteHistory>() {

                @Override
                public void doOnUIThread(RouteHistory routeHistory) {
                    if (routeHistory != null) {
                        // Segments, markers and waypoint info are cleared first so the restored
                        // lists are not appended to stale entries.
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
                        Log.e("RouteFragment", "allGpsList==" + allGpsList.size());
                        Log.e("RouteFragment", "allRoadList==" + allRoadList.size());
                        Log.e("RouteFragment", "allElevationResponseList==" + allElevationResponseList.size());
                        Log.e("RouteFragment", "wptInfoList==" + wptInfoList.size());
                        Log.e("RouteFragment", "sumDistance==" + sumDistance);


                        UnitBean str = UnitConversionUtil.distanceSetting(sumDistance);
                        tvDistance.setText(str.getValue());
                        tvDistanceUnit.setText(str.getUnit());
                        UnitBean altitude = UnitConversionUtil.altitudeSetting1(sumAscent);
                        tvAscent.setText(altitude.getValue());
                        tvAscentUnit.setText(altitude.getUnit());
                        tvDescent.setText(String.valueOf(avgUpSlope));
                        tvDescentUnit.setText("%");


                        // The axis range comes from the rounded extremes in the current altitude
                        // unit: the bottom is the second returned value and the top adds five
                        // times the first, so a result of {20, 100} gives a range from 100 to 200.
                        int[] altitudeDifference = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                        showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), altitudeDifference[0] * 5 + altitudeDifference[1], altitudeDifference[1]);

                        // Labels are refreshed before reDrawLine and reDrawWpt rebuild polylines
                        // and markers from the snapshot data.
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
     * Configures the map once: info window adapter, hidden zoom buttons, logo margin, camera, tap
     * and marker listeners, and the saved map style.
     */
    private void initMap() {
        MapInfoWinAdapter mapInfoWinAdapter = new MapInfoWinAdapter(context);
        aMap.setInfoWindowAdapter(mapInfoWinAdapter);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // 52 dp keeps the AMap logo above the idle layout; setBottomViewState moves it back to 0
        // in steps 1 to 4 and to 52 dp again in step 0.
        aMap.getUiSettings().setLogoBottomMargin(dipToPx(52));
        // While the move panel (llBottom7) or insert panel (llBottom6) is open, the map centre is
        // the chosen point, so every camera change updates fixMarker or wptMark.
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
                // When the camera stops, the centre is stored again and reverse geocoded to fill
                // the address views.
                if (llBottom7.getVisibility() == View.VISIBLE) {
                    if (clickMarkLatlng != null) {
                        // Exact comparison: the move controls stay hidden while the centre is
                        // still the waypoint's original position and appear once the user has
                        // panned away from it.
                        if (cameraPosition.target.latitude == clickMarkLatlng.latitude && cameraPosition.target.longitude == clickMarkLatlng.longitude) {
                            viewEditWpt.setVisibility(View.GONE);
                            ivCloseWptDetail.setVisibility(View.VISIBLE);
                        } else {
                            viewEditWpt.setVisibility(View.VISIBLE);
                            ivCloseWptDetail.setVisibility(View.INVISIBLE);
                        }
                    }
                    fixMarker = cameraPosition.target;
                    getAddress(cameraPosition.target);
                } else if (llBottom6.getVisibility() == View.VISIBLE) {
                    wptMark = cameraPosition.target;
                    getAddress(cameraPosition.target);
                }
            }
        });
        // Taps and long presses both go through clickMap, so they behave the same.
        aMap.setOnMapClickListener(latlng -> {
            Log.e("RouteFragment", "onMapClick");
            clickMap(latlng);
        });
        // Marker tags decide the action: "point_<id>" opens that mark point, "wpt_<index>" opens
        // the waypoint detail, and any other marker acts like a map tap at its position. Returning
        // true tells AMap the click is handled.
        aMap.setOnMarkerClickListener(marker -> {
            Log.e("RouteFragment", "setOnMarkerClickListener");

            if (marker.getObject() != null) {
                String objString = marker.getObject().toString();
                if (!TextUtils.isEmpty(objString)) {
                    if (objString.startsWith("point")) {
                        // The part after the underscore is the id, e.g. "point_3" gives 3; the
                        // mark point is then looked up by id, not by list position.
                        int id = Integer.parseInt(objString.split("_")[1]);
                        int pos = -1;
                        for (int i = 0; i < markPointInfoList.size(); i++) {
                            if (markPointInfoList.get(i).getId() == id) {
                                pos = i;
                                break;
                            }
                        }
                        if (pos != -1){
                            showEditMarkPoiDialog(pos);
                        }
                        return true;
                    } else if (objString.startsWith("wpt")) {
                        // For waypoints the number is the marker's list index, which updateMark
                        // and updateChart keep current after reordering.
                        int pos = Integer.parseInt(objString.split("_")[1]);
                        showWptDetail(pos);
                        return true;
                    }
                }
            }


            clickMap(marker.getPosition());

            return true;
        });
        aMap.setOnMapLongClickListener(latlng -> {
            Log.e("RouteFragment", "onMapLongClick");
            clickMap(latlng);
        });

        // Restores the saved style: 0 normal, 1 night, anything else satellite.
        curMapStyle = UserInfoHelper.getInstance().getRouteMapStyle();
        if (curMapStyle == 0) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        } else if (curMapStyle == 1) {
            aMap.setMapType(AMap.MAP_TYPE_NIGHT);
        } else {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        }

    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        Log.e("RouteFragment", "isVisible==" + isVisible);
        // During planning the camera and the navigation listener are left as they are when the
        // fragment is shown or hidden.
        if (isStartPlan){
            return;
        }
        if (isVisible) {
            // Shown again: the map recentres on the current position at zoom 16 and the navigation
            // listener removed on hide is attached again.
            moveCamera(curLatLng, 16);
            gaodeNaviHelper.addListener();
        } else {
            gaodeNaviHelper.removeListener();


        }
    }

    /**
     * Decides what a map point means, from the planning flag, mark point mode and which bottom
     * panel is visible. Called for taps, long presses, taps on untagged markers and search
     * results.
     */
    public void clickMap(LatLng latLng) {
        if (isStartPlan) {
            if (isSelPoi) {
                showAddMarkPoiDialog(latLng);
            } else {
                // No more waypoints are accepted once markerList holds 100.
                if (markerList.size() == 100) return;
                // With panel llBottom5 open, the tap switches to step 5 (the insert panel) with
                // this point as the candidate; the old address is cleared until geocoding fills
                // it.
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
                    moveCameraWithAnim(latLng);
                } else {
                    // No point-editing panel open: the point becomes the first flag or the next
                    // waypoint through addMark.
                    addMark(latLng);
                }
            }
        } else {
            // Mark point mode outside planning hides the insert panel and restores the add-route
            // and route-list buttons before opening the dialog.
            if (isSelPoi) {
                llBottom6.setVisibility(View.GONE);
                ivAddRoute.setVisibility(View.VISIBLE);
                ivRouteList.setVisibility(View.VISIBLE);
                showAddMarkPoiDialog(latLng);
            } else {
                // Outside planning a tap drops a flag marker and opens the set-point dialog for
                // choosing A or B.
                View view = LayoutInflater.from(context).inflate(R.layout.view_first_point, mapView, false);
                removePoint(setPointMark);
                setPointMark = addLocPoint(view, latLng, 3);
                setPointMark.setToTop();
                showSetPointDialog(latLng);
            }
        }
    }


    /**
     * Lifecycle calls are forwarded to the map view, as AMap's TextureMapView requires.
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
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mapView.onSaveInstanceState(bundle);
    }

    @Override
    public void onClick(View v) {


        int id = v.getId();
        if (id == R.id.iv_altitude) {
            homeActivity.checkLocPermissions(true);
        } else if (id == R.id.rl_altitude) {
            moveCamera(curLatLng, 16);
            homeActivity.checkLocPermissions(true);

        } else if (id == R.id.iv_add_route) {
            showSelectAddRouteDialog();

        } else if (id == R.id.iv_route_list) {
            jumpPage(RouteManageActivity.class);
        } else if (id == R.id.iv_map_select) {
            showMapTypeDialog();
        } else if (id == R.id.iv_location) {
            moveCamera(curLatLng, 16);
            homeActivity.checkLocPermissions(true);
        } else if (id == R.id.iv_ride_mode_switch) {
            // In mark point mode this button leaves it and shows the panel for the waypoint count:
            // none gives step 1, one gives step 3, more give step 4; otherwise it opens the ride
            // mode dialog.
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
        } else if (id == R.id.iv_route_back) {
            // Back arrow: undo the last edit, or close an open insert or move panel.
            revokeRoute();
        } else if (id == R.id.ll_set_start) {
            setCreateAPointView();
        } else if (id == R.id.ll_set_end) {
            setCreateBPointView();
        } else if (id == R.id.iv_add_poi) {
            if (!isSelPoi) {
                setAddPointMode();
            }
        } else if (id == R.id.iv_search) {
            if (!isFastClick()) {
                Intent intent = new Intent(context, PoiSearchActivity.class);
                intent.putExtra("mapType", 0);
                launcherPoiSearch.launch(intent);
            }
        } else if (id == R.id.view_point_switch) {

            // Toggles the expanded waypoint list.
            if (isShowPoint) {
                closeWptList();
            } else {
                showWptList();
            }

        } else if (id == R.id.iv_look_out) {
            // Chart data goes through routeViewModel, while the altitude extremes travel as intent
            // extras.
            if (!isFastClick()) {
                routeViewModel.altitudeChartData = altitudeChartData;
                Intent intent = new Intent(context, AltitudeAnalysisActivity.class);
                intent.putExtra("maxAltitude", maxAltitude);
                intent.putExtra("minAltitude", minAltitude);
                startActivity(intent);
            }

        } else if (id == R.id.iv_close_wpt) {
            setBottomViewState(4);
        } else if (id == R.id.view_set_end) {
            insertEndPoint();
        } else if (id == R.id.view_set_wpt) {
            insertWpt();
        } else if (id == R.id.view_wpt_count) {
            // The first tap expands the list and the app bar, shows the slope view and sets the
            // 560 dp panel height; later taps only reopen the list views.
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
        } else if (id == R.id.iv_close_wpt_detail) {


            // Closing the waypoint detail returns to the panel for the current waypoint count, the
            // same rule as the cancel button.
            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else {
                setBottomViewState(4);
            }


        } else if (id == R.id.iv_delete) {
            delWpt();
        } else if (id == R.id.tv_cancel) {


            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else {
                setBottomViewState(4);
            }

        } else if (id == R.id.tv_confirm) {
            // Confirm applies the move to fixMarker by rerouting the affected legs.
            moveWpt();
        } else if (id == R.id.iv_close_wpt_list) {
            // Collapses the list rows back to the A and B summary without changing isShowPoint.
            ivCloseWptList.setVisibility(View.GONE);
            viewWptSimple.setVisibility(View.VISIBLE);
            rvWpt.setVisibility(View.GONE);
            tvWptTitle.setVisibility(View.GONE);
        }

    }


    // Routes to the new waypoint first; calculateAgain then routes from it to the final marker.
    private void insertWpt() {
        // Nothing is inserted until a candidate point has been chosen.
        if (wptMark == null) {
            return;
        }

        LatLng start;
        // The first leg starts at the end of the segment before the last one, i.e. at the snapped
        // position of the waypoint just before B; with a single segment it starts at the
        // second-to-last marker, which is A.
        if (routeLineInfoList.size() >= 2) {
            List<LatLng> trkLatlngList = routeLineInfoList.get(routeLineInfoList.size() - 2).getPolyline().getPoints();
            start = trkLatlngList.get(trkLatlngList.size() - 1);
        } else {
            start = markerList.get(markerList.size() - 2).getPosition();
        }


        showNoCancelLoadingDialog();


        // Both legs are collected here so calculateAgain can insert them together after the second
        // request succeeds.
        List<List<ElevationResponse>> sessionElevationResponseList = new ArrayList<>();
        List<List<String>> sessionRoadList = new ArrayList<>();
        List<List<LatLngBean>> sessionGpsList = new ArrayList<>();
        List<List<LatLng>> sessionTrkLatLng = new ArrayList<>();

        gaodeNaviHelper.calculateRoute(start, wptMark, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                // A failed first leg leaves the route unchanged.
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));


            }

            @Override
            public void onSuccess(List<LatLng> trkLatLngs, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {

                sessionElevationResponseList.add(elevationResponseList);
                sessionRoadList.add(roadList);
                sessionGpsList.add(gpsList);
                sessionTrkLatLng.add(trkLatLngs);

                calculateAgain(sessionElevationResponseList, sessionRoadList, sessionGpsList, sessionTrkLatLng);


            }
        });


    }


    private void calculateAgain(List<List<ElevationResponse>> sessionElevationResponseList,
                                List<List<String>> sessionRoadList,
                                List<List<LatLngBean>> sessionGpsList, List<List<LatLng>> sessionTrkLatLng) {
        // The second leg starts where the first leg's polyline ended and runs to B.
        List<LatLng> trkLatLngList = sessionTrkLatLng.get(sessionTrkLatLng.size() - 1);
        LatLng start = trkLatLngList.get(trkLatLngList.size() - 1);
        LatLng end = markerList.get(markerList.size() - 1).getPosition();

        gaodeNaviHelper.calculateRoute(start, end, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {

                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));


            }

            @Override
            public void onSuccess(List<LatLng> trkLatLngs, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {

                hideLoadingDialog();


                sessionElevationResponseList.add(elevationResponseList);
                sessionRoadList.add(roadList);
                sessionGpsList.add(gpsList);
                sessionTrkLatLng.add(trkLatLngs);

                LayoutInflater layoutInflaterMark = LayoutInflater.from(context);
                View marker = layoutInflaterMark.inflate(R.layout.view_mark_route, mapView, false);
                Marker markerAdd = addPoint(marker, wptMark, 0);


                // The new marker goes just before B, and addWptInfo uses wptInfoList.size()-1 for
                // the same slot; updateMark then relabels so the new waypoint gets a number and B
                // keeps its label.
                markerList.add(markerList.size() - 1, markerAdd);
                updateMark();

                addWptInfo(wptMark.latitude, wptMark.longitude, wptInfoList.size() - 1);

                // Replace the last route segment with the two new segments through the waypoint.
                int index = routeLineInfoList.size() - 1;
                delDataByIndex(index);


                // Example with A,1,B: the segments are A→1 and 1→B; the legs 1→W and W→B replace
                // index 1, giving A→1, 1→W, W→B.
                for (int i = 0; i < sessionTrkLatLng.size(); i++) {
                    addRouteInfo(sessionTrkLatLng.get(i), sessionGpsList.get(i), sessionRoadList.get(i), sessionElevationResponseList.get(i), index + i);
                }
                setBottomViewState(4);
                updateChart();

            }
        });
    }


    /**
     * Extends the route past B: routes from the end of the last polyline to wptMark, then appends
     * the marker, the waypoint info and the segment, so the old B becomes a numbered waypoint
     * after updateMark.
     */
    private void insertEndPoint() {
        if (wptMark == null) {
            return;
        }

        // At least one segment is needed to have a start point.
        if (routeLineInfoList.size() <= 0) {
            return;
        }

        showNoCancelLoadingDialog();

        // The new leg starts at the last point of the last polyline, where routing ended at B.
        List<LatLng> trkLatlngList = routeLineInfoList.get(routeLineInfoList.size() - 1).getPolyline().getPoints();

        LatLng start = trkLatlngList.get(trkLatlngList.size() - 1);


        gaodeNaviHelper.calculateRoute(start, wptMark, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {

                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));


            }

            @Override
            public void onSuccess(List<LatLng> trkLatLngs, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {

                hideLoadingDialog();


                LayoutInflater layoutInflaterMark = LayoutInflater.from(context);
                View marker = layoutInflaterMark.inflate(R.layout.view_mark_route, mapView, false);
                Marker markerAdd = addPoint(marker, wptMark, 0);


                markerList.add(markerAdd);

                updateMark();

                addWptInfo(wptMark.latitude, wptMark.longitude);
                setBottomViewState(4);
                addRouteInfo(trkLatLngs, gpsList, roadList, elevationResponseList);
                updateChart();

            }
        });


    }


    /**
     * Undo. With the insert or move panel open it only closes the panel. Otherwise it restores the
     * snapshot recorded before the current one and moves lastOpId back to it, so repeated presses
     * walk back through the snapshot chain.
     */
    private void revokeRoute() {
        if (llBottom6.getVisibility() == View.VISIBLE || llBottom7.getVisibility() == View.VISIBLE) {
            setBottomViewState(4);
            return;
        }

        RouteOpEntity historyRouteOpEntity = DbUtils.loadRouteOp(lastOpId);
        // No snapshot exists: undo removes all mark points when there are any, else the last
        // waypoint through revokePoint.
        if (historyRouteOpEntity == null) {
            lastOpId = -1;
            if (markPointInfoList.size() > 0) {
                cleatAllMarkPoint();
            } else {
                revokePoint();
            }
            return;
        }
        // The previous snapshot's id as stored with the current one; -1 means the current snapshot
        // is the first, so the same fallback applies.
        long opId = historyRouteOpEntity.getLastOpId();

        logMsg("opId==" + opId);
        if (opId == -1) {
            lastOpId = -1;
            if (markPointInfoList.size() > 0) {
                cleatAllMarkPoint();
            } else {
                revokePoint();
            }

            return;


        }

        // lastOpId now names the snapshot being restored. Restoring writes no new snapshot, so a
        // later undo steps back again from here.
        lastOpId = opId;
        logMsg("lastOpId==" + lastOpId);


        RouteOpEntity entity = DbUtils.loadRouteOp(lastOpId);

        if (entity != null) {

            showNoCancelLoadingDialog();


            // The file is parsed in doOnIOThread and the route rebuilt in doOnUIThread while the
            // loading dialog is shown.
            doTask(new Task<RouteHistory>() {
                @Override
                public void doOnUIThread(RouteHistory routeHistory) {
                    hideLoadingDialog();
                    if (routeHistory != null) {
                        // Segments, markers and waypoint info are cleared before the restored
                        // lists are added.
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


                        Log.e("RouteFragment", "allGpsList==" + allGpsList.size());
                        Log.e("RouteFragment", "allRoadList==" + allRoadList.size());
                        Log.e("RouteFragment", "allElevationResponseList==" + allElevationResponseList.size());

                        Log.e("RouteFragment", "wptInfoList==" + wptInfoList.size());

                        Log.e("RouteFragment", "sumDistance==" + sumDistance);

                        UnitBean unitBeanDis = UnitConversionUtil.distanceSetting(sumDistance);
                        tvDistance.setText(unitBeanDis.getValue());
                        tvDistanceUnit.setText(unitBeanDis.getUnit());
                        UnitBean unitBeanAscent = UnitConversionUtil.altitudeSetting1(sumAscent);
                        tvAscent.setText(unitBeanAscent.getValue());
                        tvAscentUnit.setText(unitBeanAscent.getUnit());


                        tvDescent.setText(String.valueOf(avgUpSlope));
                        tvDescentUnit.setText("%");

                        int[] altitudeMinMax = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));


                        // Same axis range rule as in updateChart: bottom is the second value, top
                        // adds five times the first.
                        showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), altitudeMinMax[1] + 5 * altitudeMinMax[0], altitudeMinMax[1]);


                        updateWpt();


                        // Polylines and waypoint markers are rebuilt from the snapshot's
                        // per-segment data and waypoint list.
                        reDrawLine(allGpsList, allRoadList, allElevationResponseList);
                        reDrawWpt();

                        // Mark points are cleared and reloaded from the snapshot as well, so undo
                        // also restores them.
                        cleatAllMarkPoint();
                        markPointInfoList.addAll(routeHistory.getMarkPointInfoList());
                        Log.e("RouteFragment", "markPointInfoList==" + markPointInfoList.size());
                        markPointAdapter.notifyDataSetChanged();

                        reDrawMarkPoint();


                        // Panel for the restored waypoint count: none gives step 1, one gives step
                        // 3, more give step 4.
                        if (wptInfoList.size() == 0) {
                            setBottomViewState(1);
                        } else if (wptInfoList.size() == 1) {
                            setBottomViewState(3);
                        } else {
                            setBottomViewState(4);
                        }

                    }
                }

                @Override
                public void doOnIOThread() {


                    setT(GsonUtils.json2Bean(FileUtil.readFile(entity.getFilePath()), RouteHistory.class));
                }
            });


        }


    }

    /**
     * Rebuilds polylines from stored GPS lists. The lists are WGS-84 and the map draws GCJ-02, so
     * each point is converted before drawing; segments are appended in stored order, and the
     * stored lists are kept as the segment data.
     */
    private void reDrawLine(List<List<LatLngBean>> allGpsList, List<List<String>> allRoadList, List<List<ElevationResponse>> allElevationResponseList) {
        for (int i = 0; i < allGpsList.size(); i++) {
            List<LatLng> latLngList = new ArrayList<>();

            List<LatLngBean> gpsList = allGpsList.get(i);
            for (LatLngBean latLngBean : gpsList) {
                double[] dLatLng = GPSUtil.gps84_To_Gcj02(latLngBean.latitude, latLngBean.longitude);
                latLngList.add(new LatLng(dLatLng[0], dLatLng[1]));
            }


            addRouteInfo(latLngList, allGpsList.get(i), allRoadList.get(i), allElevationResponseList.get(i));

        }
    }

    /**
     * Creates one marker per waypoint with its label (A, the index, or B) and a "wpt_<i>" tag,
     * appending to markerList in list order.
     */
    private void reDrawWpt() {
        for (int i = 0; i < wptInfoList.size(); i++) {
            View mark = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = mark.findViewById(R.id.tv_name);
            if (i == 0) {
                tvName.setText("A");
            } else if (i == wptInfoList.size() - 1) {
                tvName.setText("B");
            } else {
                tvName.setText(String.valueOf(i));
            }
            Marker routeMarker = addPoint(mark, new LatLng(wptInfoList.get(i).getLat(), wptInfoList.get(i).getLng()), 0f);
            routeMarker.setObject("wpt_" + (i));
            markerList.add(routeMarker);
        }
    }

    /**
     * Recreates the mark point markers: ids are renumbered to list order, stored WGS-84
     * coordinates are converted to GCJ-02, and a plain marker is added at z-index 1; the type
     * icons load afterwards.
     */
    private void reDrawMarkPoint() {
        for (int i = 0; i < markPointInfoList.size(); i++) {
            markPointInfoList.get(i).setId(i);
            View markPoint = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
            double[] gcj08base = GPSUtil.gps84_To_Gcj02(markPointInfoList.get(i).getLat(), markPointInfoList.get(i).getLng());
            Marker routeMarker = addPoint(markPoint, new LatLng(gcj08base[0], gcj08base[1]), 1f);
            routeMarker.setObject("point_" + (i));
            markPointList.add(routeMarker);
        }
        markPointAdapter.notifyDataSetChanged();
        // Icons are requested after the markers exist so loadMarkPointIcon can find each marker by
        // its index.
        for (int i = 0; i < markPointInfoList.size(); i++) {
            loadMarkPointIcon(i);
        }
    }

    /**
     * Loads a mark point's type icon and, when it arrives, sets it on the marker at the same index
     * in markPointList.
     */
    @SuppressLint("CheckResult")
    private void loadMarkPointIcon(int pos) {
        String imgUrl = markPointInfoList.get(pos).getPointTypeEntity().getPointsTypeUrl();
        ((RequestBuilder) Glide.with(this).load(imgUrl).dontAnimate()).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                View markPoint = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                ImageView ivPoi = markPoint.findViewById(R.id.iv_poi);
                ivPoi.setImageDrawable(resource);
                markPointList.get(pos).setIcon(BitmapDescriptorFactory.fromView(markPoint));
            }
        });
    }

    /**
     * 路线规划
     */
    private void searchRouteResult() {
        // Routes between markerList entries 0 and 1 and appends the result as the last segment; on
        // failure the waypoint just added is removed again through revokePoint.
        logMsg("searchRouteResult");
        showNoCancelLoadingDialog();
        LatLng start = markerList.get(0).getPosition();
        LatLng end = markerList.get(1).getPosition();
        gaodeNaviHelper.calculateRoute(start, end, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                revokePoint();
                showToast(getResString(R.string.route_search_error));
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(List<LatLng> pointList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                hideLoadingDialog();
                addRouteInfo(pointList, gpsList, roadList, elevationResponseList);
                setBottomViewState(4);
                updateChart();
            }
        });
    }

    /**
     * Recomputes totals and chart data from the concatenated segments in doOnIOThread, writes a
     * snapshot, then updates the labels and the chart and hides the loading dialog in
     * doOnUIThread. Most edits end here, so it is also the point where undo history is recorded.
     */
    private void updateChart() {
        doTask(new Task<Void>() {
            @Override
            public void doOnIOThread() {
                Log.e("RouteFragment", "updateChart");
                Log.e("RouteFragment", "routeLineInfoList==" + routeLineInfoList.size());
                Log.e("RouteFragment", "wptInfoList==" + wptInfoList.size());
                Log.e("RouteFragment", "markerList==" + markerList.size());
                Log.e("RouteFragment", "markPointList==" + markPointList.size());
                // Marker tags are renumbered so a tap resolves to the current index after inserts,
                // moves and deletions.
                for(int i = 0; i < markerList.size(); i++){
                    markerList.get(i).setObject("wpt_" + i);
                }
                // Distance sums MapUtils.getDistance over consecutive GPS points of all segments
                // joined in list order, including the step from one segment's last point to the
                // next segment's first.
                sumDistance = 0d;
                List<LatLngBean> gpsLatLngList = new ArrayList<>(); //规划线路所有的GPS信息
                List<ElevationResponse> elevationResponseList = new ArrayList<>(); // 规划线路所有的海拔信息
                for (int i = 0; i < routeLineInfoList.size(); i++) {
                    gpsLatLngList.addAll(routeLineInfoList.get(i).getGpsList());
                    elevationResponseList.addAll(routeLineInfoList.get(i).getElevationResponseList());
                }
                if (gpsLatLngList.size() >= 2) {
                    for (int i = 0; i < gpsLatLngList.size() - 1; i++) {
                        sumDistance += MapUtils.getDistance(gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude, gpsLatLngList.get(i + 1).longitude, gpsLatLngList.get(i + 1).latitude);
                    }
                }
                Log.e("RouteFragment", "gpsLatLngList==" + gpsLatLngList.size());
                Log.e("RouteFragment", "elevationResponseList==" + elevationResponseList.size());
                List<Double> eleList = new ArrayList<>();
                List<double[]> elePointDataList = new ArrayList<>();
                // Chart points are built only when there is exactly one elevation per GPS point
                // and at least one of each; otherwise the series stays empty.
                if (elevationResponseList.size() > 0 && elevationResponseList.size() == gpsLatLngList.size()) {
                    double distance = 0;
                    for (int i = 0; i < elevationResponseList.size(); i++) {
                        // Each point is [cumulative distance, elevation, lat, lng]; with gaps of
                        // 120 and 80 between three points the distances are 0, 120 and 200.
                        double[] elevationPoiData = new double[4];
                        if (i == 0) {
                            elevationPoiData[1] = elevationResponseList.get(i).getElevation();
                            elevationPoiData[0] = 0;
                        } else {
                            distance = distance + MapUtils.getDistance(gpsLatLngList.get(i - 1).longitude, gpsLatLngList.get(i - 1).latitude, gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude);
                            elevationPoiData[1] = elevationResponseList.get(i).getElevation();
                            elevationPoiData[0] = distance;
                        }
                        elevationPoiData[2] = (gpsLatLngList.get(i).latitude);
                        elevationPoiData[3] = (gpsLatLngList.get(i).longitude);
                        elePointDataList.add(elevationPoiData);

                        eleList.add(elevationResponseList.get(i).getElevation());
                    }
                }
                // SlopeUtil derives the slope ranges and the chart series from these points.
                List<EleAnalysisResponseVo> sourceDataList = SlopeUtil.getEleAnalysis(elePointDataList);
                altitudeChartData = SlopeUtil.extractDisEleList(elePointDataList, sourceDataList);

                // avgUpSlope is rise / distance × 100, e.g. a rise of 120 over 4000 gives 3.0; a
                // rise of 0 leaves it at 0 without dividing.
                double rise = AppUtils.getSumRise(elePointDataList);
                Log.e("RouteFragment", "rise==" + rise);
                double avgUpSlope = 0d;//平均爬升
                if (rise != 0) {
                    avgUpSlope = rise / sumDistance * 100;
                }
                Log.e("RouteFragment", "avgUpSlope==" + avgUpSlope);

                // Going through String keeps the decimal as printed, so 3.45 rounds HALF_UP to
                // 3.5; the climb rounds HALF_DOWN to a whole number, so 120.5 gives 120.
                RouteAmapFragment.this.avgUpSlope = new BigDecimal(String.valueOf(avgUpSlope)).setScale(1, RoundingMode.HALF_UP).doubleValue();
                sumAscent = new BigDecimal(String.valueOf(rise)).setScale(0, RoundingMode.HALF_DOWN).intValue();
                sumDescent = new BigDecimal(String.valueOf(0.0)).setScale(1, RoundingMode.HALF_UP).doubleValue();
                // The extremes come from the raw elevations and are rounded HALF_UP to whole
                // numbers; with no elevations the previous values stay.
                if (eleList.size() > 0) {
                    minAltitude = Collections.min(eleList);
                    maxAltitude = Collections.max(eleList);
                    minAltitude = new BigDecimal(String.valueOf(minAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                    maxAltitude = new BigDecimal(String.valueOf(maxAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                }
                // A snapshot is written after every recompute; revokeRoute steps back to the one
                // before it.
                saveRouteHistroy();
            }

            @Override
            public void doOnUIThread(Void unused) {
                hideLoadingDialog();
                Log.e("RouteFragment", "sumDistance==" + sumDistance);
                // Labels use the user's units through UnitConversionUtil; the slope percentage is
                // shown in the tvDescent views.
                UnitBean distanceBean = UnitConversionUtil.distanceSetting(sumDistance);
                tvDistance.setText(distanceBean.getValue());
                tvDistanceUnit.setText(distanceBean.getUnit());

                UnitBean dPlusBean = UnitConversionUtil.altitudeSetting1(sumAscent);
                tvAscent.setText(dPlusBean.getValue());
                tvAscentUnit.setText(dPlusBean.getUnit());

                tvDescent.setText(String.valueOf(avgUpSlope));
                tvDescentUnit.setText("%");

                int[] altitudeDifference = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color),
                        altitudeDifference[0] * 5 + altitudeDifference[1], altitudeDifference[1]);
            }
        });
    }


    /**
     * 将当前规划数据存储到历史航线记录表
     */
    private void saveRouteHistroy() {
        doTask(new Task<Void>() {
            @Override
            public void doOnIOThread() {
                // Each segment's GPS, road and elevation lists are collected separately so a
                // restore can redraw the segments one by one.
                List<List<LatLngBean>> allGpsList = new ArrayList<>(); //规划线路所有的GPS信息
                List<List<String>> allRoadList = new ArrayList<>();
                List<List<ElevationResponse>> allElevationResponseList = new ArrayList<>();
                for (RouteLineInfo vo : routeLineInfoList) {
                    allGpsList.add(vo.getGpsList());
                    allRoadList.add(vo.getRoadList());
                    allElevationResponseList.add(vo.getElevationResponseList());
                }

                // The snapshot holds the waypoint and mark point lists, per-segment data, totals,
                // extremes and chart data, which revokeRoute and showExchangeFailState read back.
                RouteHistory routeHistory = new RouteHistory();
                routeHistory.setWptInfoList(wptInfoList);
                routeHistory.setAllGpsList(allGpsList);
                routeHistory.setMarkPointInfoList(markPointInfoList);
                routeHistory.setAllRoadList(allRoadList);
                routeHistory.setAllElevationResponseList(allElevationResponseList);
                routeHistory.setSumDescent(sumDescent);
                routeHistory.setSumAscent(sumAscent);
                routeHistory.setSumDistance(sumDistance);
                routeHistory.setAvgUpSlope(avgUpSlope);
                routeHistory.setMinAltitude(minAltitude);
                routeHistory.setMaxAltitude(maxAltitude);
                routeHistory.setAltitudeChartData(altitudeChartData);

                String json = GsonUtils.beanToJson(routeHistory);
                // One file per snapshot under <external files>/<userId>/route_history, named by
                // the current time in milliseconds.
                String routePath = FileUtil.getExternalFilesDir() + File.separator + getUserId()
                        + File.separator + "route_history" + File.separator + System.currentTimeMillis() + ".txt";
                FileUtil.writeFile(routePath, json);
                logMsg("lastOpId==" + lastOpId);
                // saveRouteHistory receives the current lastOpId and returns the id that becomes
                // lastOpId, linking each snapshot to the one before it for undo.
                lastOpId = DbUtils.saveRouteHistory(routePath, lastOpId);
                logMsg("lastOpId 11111==" + lastOpId);
            }

            @Override
            public void doOnUIThread(Void unused) {

            }
        });

    }


    /**
     * 显示海拔曲线图
     */
    private void showLineChart(DisEleListEleAnalysisVo data, Drawable drawable, int color, double max, double min) {
        // Draws the elevation profile: a filled base line plus one coloured line per slope range,
        // with the y axis fixed to [min, max] and the x axis as distance from the first point.
        Log.i("showLineChart", "max=" + max + "min=" + min);
        // Null or empty data draws nothing, so the previous chart stays.
        if (data != null) {
            List<double[]> disEleList = data.disEle;
            if (disEleList != null && disEleList.size() != 0) {
                lineChart.clear();
                YAxis yAxis = lineChart.getAxisLeft();
                yAxis.removeAllLimitLines();
                // The old first data set is removed when the chart still holds data.
                if (lineChart.getData() == null || ((LineData) lineChart.getData()).getDataSetCount() <= 0) {
                } else {
                    ((LineData) lineChart.getData()).removeDataSet(0);
                }
                yAxis.setSpaceBottom(0);
                yAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        return String.valueOf(Math.round(value));
                    }
                });
                // Fixed axis range with two labels placed exactly at min and max.
                yAxis.setAxisMinimum((float) min);
                yAxis.setAxisMaximum((float) max);
                yAxis.setLabelCount(2, true);

                List<Entry> values = new ArrayList<>();
                // X values are offsets from the first point's distance, so the axis starts at 0.
                double startX = disEleList.get(0)[0];
                for (double[] tempData : disEleList) {
                    // Each entry carries its WGS-84 position, which the selection listener places
                    // on the map.
                    Entry entry = new Entry((float) (tempData[0] - startX), UnitConversionUtil.altitudeData(tempData[1]));
                    entry.setData(new LatLng(tempData[2], tempData[3]));
                    values.add(entry);
                }
                // totalX truncates the span to whole units, e.g. 4321.7 gives 4321.
                double timeEle = disEleList.get(disEleList.size() - 1)[0];
                double timeMinus = disEleList.get(0)[0];
                int totalX = (int) (timeEle - timeMinus);

                XAxis xAxis = lineChart.getXAxis();
                xAxis.setAxisMinimum(0);
                xAxis.setAxisMaximum(totalX);
                xAxis.setLabelCount(4, true);
                xAxis.setAvoidFirstLastClipping(true);
                xAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // Only the last label carries the unit; values of 10 or less also get a
                        // trailing U+2005 space.
                        if (value >= totalX) {
                            String aimDistance = UnitConversionUtil.distanceSetting(value).getValue();
                            if (Double.parseDouble(aimDistance) > 10) {
                                return aimDistance + "(" + UnitConversionUtil.getUnit() + ")";
                            } else {
                                return aimDistance + "(" + UnitConversionUtil.getUnit() + ")" + "\u2005";
                            }
                        } else {
                            return UnitConversionUtil.distanceSetting(value).getValue();
                        }
                    }
                });

                lineDataSet = new LineDataSet(values, "");
                lineDataSet.setDrawIcons(true);
                lineDataSet.setLineWidth(1.0f);
                lineDataSet.setDrawCircleHole(false);
                lineDataSet.setDrawValues(false);
                lineDataSet.setDrawCircles(false);
                lineDataSet.setColor(color);
                lineDataSet.setFormLineWidth(1f);
                lineDataSet.setFormSize(5.f);
                lineDataSet.setIconsOffset(MPPointF.getInstance(5.f, 5.f));
                // The fill runs down to the axis minimum rather than to zero.
                lineDataSet.setFillFormatter((dataSet, dataProvider) -> lineChart.getAxisLeft().getAxisMinimum());
                lineDataSet.setDrawFilled(true);
                lineDataSet.setFillDrawable(drawable);
                // Only the vertical highlight line is used, and it is turned on during chart
                // gestures.
                lineDataSet.setDrawHorizontalHighlightIndicator(false);

                ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                dataSets.add(lineDataSet);
                // Slope overlays are added after the base line, so the base line stays data set 0.
                addSlopeLine(dataSets, disEleList);

                LineData lineData = new LineData(dataSets);

                lineChart.setData(lineData);
                lineChart.invalidate();
            }
        }
    }

    /**
     * Adds one data set per slope range from altitudeChartData, covering the indices from
     * startDisIndex to endDisIndex inclusive, coloured by level 0 to 4 and in the main colour
     * otherwise.
     */
    private void addSlopeLine(ArrayList<ILineDataSet> lineDataSetList, List<double[]> disEleList) {
        List<EleAnalysisResponseVo> eleAnalysisList = altitudeChartData.getEleAnalysis();
        if (eleAnalysisList != null) {
            for (int i = 0; i < eleAnalysisList.size(); i++) {
                List<Entry> values = new ArrayList<>();
                double startX = disEleList.get(0)[0];
                for (int j = 0; j < disEleList.size(); j++) {
                    // A range from 10 to 15 contributes six points.
                    if (j >= eleAnalysisList.get(i).getStartDisIndex() && j <= eleAnalysisList.get(i).getEndDisIndex()) {
                        if (j == eleAnalysisList.get(i).getEndDisIndex()) {
                            values.add(new Entry((float) (disEleList.get(j)[0] - startX),
                                    UnitConversionUtil.altitudeData(disEleList.get(j)[1])));
                        } else {
                            values.add(new Entry((float) (disEleList.get(j)[0] - startX),
                                    UnitConversionUtil.altitudeData(disEleList.get(j)[1])));
                        }
                    }
                }
                LineDataSet tempLineDataSet = new LineDataSet(values, "");
                tempLineDataSet.setDrawIcons(true);
                tempLineDataSet.setLineWidth(2f);
                tempLineDataSet.setDrawCircleHole(false);
                tempLineDataSet.setDrawValues(false);
                tempLineDataSet.setDrawCircles(false);
                int lev = eleAnalysisList.get(i).getLevel();
                if (lev == 0) {
                    tempLineDataSet.setColor(getResColor(R.color.slope_lev_0));
                } else if (lev == 1) {
                    tempLineDataSet.setColor(getResColor(R.color.slope_lev_1));
                } else if (lev == 2) {
                    tempLineDataSet.setColor(getResColor(R.color.slope_lev_2));
                } else if (lev == 3) {
                    tempLineDataSet.setColor(getResColor(R.color.slope_lev_3));
                } else if (lev == 4) {
                    tempLineDataSet.setColor(getResColor(R.color.slope_lev_4));
                } else {
                    tempLineDataSet.setColor(getResColor(R.color.main_color));
                }
                tempLineDataSet.setFormLineWidth(1f);
                tempLineDataSet.setFormSize(5.f);
                // Highlighting is off on the overlays so a touch selects the base line, whose
                // entries carry positions.
                tempLineDataSet.setHighlightEnabled(false);
                lineDataSetList.add(tempLineDataSet);
            }
        }

    }


    /**
     * Entry dialog for new routes: planning goes through the device check, the import options open
     * other screens, and the POI option does nothing here.
     */
    private void showSelectAddRouteDialog() {
        selectAddRouteDialog = new SelectAddRouteDialog(context);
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

    private void startPlan() {
        // Planning starts only with a location fix, both location permissions and location
        // services on; in every other case HomeActivity is asked to check permissions.
        if (curLatLng == null) {
            homeActivity.checkLocPermissions(true);
            return;
        }
        String gpsPermission = Manifest.permission.ACCESS_COARSE_LOCATION;
        String gpsPermission2 = Manifest.permission.ACCESS_FINE_LOCATION;
        String[] permission = new String[]{gpsPermission, gpsPermission2};
        if (EasyPermissions.hasPermissions(context, permission)) {
            if (AppUtils.isOpenLocationService(context)) {
                setBottomViewState(1);
            } else {
                homeActivity.checkLocPermissions(true);
            }
        } else {
            homeActivity.checkLocPermissions(true);
        }
    }

    private void showMapTypeDialog() {
        // The dialog is created once and reused; its item listeners are set again on each open,
        // and each choice stores the style in UserInfoHelper before switching the map.
        if (routeMapTypeSelectDialog == null) {
            routeMapTypeSelectDialog = new RouteMapTypeSelectDialog(context, 0);
        }
        routeMapTypeSelectDialog.setSelect(curMapStyle);
        routeMapTypeSelectDialog.getViewMapItem1().setOnClickListener(view -> {
            curMapStyle = 0;
            UserInfoHelper.getInstance().setRouteMapStyle(0);
            routeMapTypeSelectDialog.setSelect(0);
            routeMapTypeSelectDialog.dismiss();
            if (aMap != null) aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        });
        routeMapTypeSelectDialog.getViewMapItem2().setOnClickListener(view -> {
            curMapStyle = 1;
            UserInfoHelper.getInstance().setRouteMapStyle(1);
            routeMapTypeSelectDialog.setSelect(1);
            routeMapTypeSelectDialog.dismiss();
            if (aMap != null) aMap.setMapType(AMap.MAP_TYPE_NIGHT);
        });
        routeMapTypeSelectDialog.getViewMapItem3().setOnClickListener(view -> {
            curMapStyle = 2;
            UserInfoHelper.getInstance().setRouteMapStyle(2);
            routeMapTypeSelectDialog.setSelect(2);
            routeMapTypeSelectDialog.dismiss();
            if (aMap != null) aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        });

        routeMapTypeSelectDialog.show();
    }

    private void showGiveUpDialog() {
        giveUpDialog = new TipDialog(context);
        giveUpDialog.getTvContent().setText(R.string.give_up_route_book);
        giveUpDialog.getTvConfirm().setText(R.string.confirm);
        giveUpDialog.getTvConfirm().setOnClickListener(view -> {
            giveUpDialog.dismiss();
            // Confirming clears the whole plan, mark points and stored snapshots through
            // reSetState.
            reSetState();
        });
        giveUpDialog.show();
    }

    private void showGuideView() {

        // Highlights the add-route button once layout is done; a tap removes the overlay.
        mHightLight = new HighLight(context)
                .autoRemove(false)
                .intercept(true)//是否拦截
                .setClickCallback(() -> {
                    mHightLight.remove();
                })
                .setOnLayoutCallback(() -> {
                    // The highlight is positioned with OnLeftTopPosCallback and drawn as an oval
                    // around the button.
                    mHightLight.addHighLight(ivAddRoute, R.layout.guide_route, new OnLeftTopPosCallback(), new OvalLightShape());
                    mHightLight.show();
                });
    }

    /**
     * Applies a style chosen elsewhere; the choice is not saved here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMapStyleEvent(ChangeMapStyleEvent event) {
        if (event != null) {
            int style = event.getStyle();
            curMapStyle = style;
            if (style == 0) {  //显示一般
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            } else if (style == 1) {
                aMap.setMapType(AMap.MAP_TYPE_NIGHT);
            } else { //显示卫星图
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            }
        }
    }


    private void updateLoc(double lat, double lng) {
        // A fix of exactly (0, 0) is treated as no position.
        if (lat == 0 && lng == 0) return;
        curLatLng = new LatLng(lat, lng);
        // The first fix creates the custom marker (z-index -1, not clickable) and centres the map
        // at zoom 16; later fixes only move it.
        if (locationMarker == null) {
            View viewMark = LayoutInflater.from(context).inflate(R.layout.a_map_mark, mapView, false);
            locationMarker = addPoint(viewMark, curLatLng, -1);
            locationMarker.setClickable(false);
            moveCamera(curLatLng, 16f);
            Log.e("RouteFragment", "updateLoc moveCamera==" + lat);
        } else {
            updatePoint(locationMarker, curLatLng);
        }
    }

    /* *
     * 单位转换
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeUnitEvent(ChangeUnitEvent s) {
        // Redraws the altitude readout in the newly chosen unit.
        updateAltitude();
    }

    private void updateAltitude() {
        // Shows the altitude in the current unit, or the icon while no fix has arrived.
        if (altitudeReal == null) {
            rlAltitude.setVisibility(View.GONE);
            ivAltitude.setVisibility(View.VISIBLE);
        } else {
            rlAltitude.setVisibility(View.VISIBLE);
            ivAltitude.setVisibility(View.GONE);
            UnitBean unitBean = UnitConversionUtil.altitudeSetting(altitudeReal);
            String value = unitBean.getValue();
            String unitAlt = unitBean.getUnit();
            tvAltitudeUnit.setText(unitAlt);
            tvAltitude.setText(value);
        }
    }

    private void initLineChart() {
        // Sets the chart style once; data arrives through showLineChart. Dragging moves the
        // highlight, while zooming and double-tap zoom are off.
        lineChart.setVisibleXRangeMinimum(3f);
        lineChart.setDrawGridBackground(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDrawBorders(false);
        lineChart.setScaleYEnabled(false);

        lineChart.setExtraRightOffset(20f);
        lineChart.setExtraTopOffset(0);
        lineChart.setExtraLeftOffset(10f);
        lineChart.setMaxVisibleValueCount(2000);
        // no description text
        lineChart.setNoDataText("");
        // enable touch gestures
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(false);
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(getResColor(R.color.color_76777D));
        leftAxis.setTextSize(10f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setXOffset(5f);
        leftAxis.setDrawGridLines(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(getResColor(R.color.color_76777D));
        xAxis.setTextSize(10f);
        xAxis.setAvoidFirstLastClipping(true);

        // Selecting a point converts its stored WGS-84 position to GCJ-02 and shows a map marker
        // whose info window holds the distance from the start.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Object entryObj = e.getData();
                if (entryObj instanceof LatLng) {
                    LatLng latLng = (LatLng) entryObj;

                    double[] latLngGcj02 = GPSUtil.gps84_To_Gcj02(latLng.latitude, latLng.longitude);
                    if (showDistanceMark == null) {
                        View viewMark = LayoutInflater.from(context).inflate(R.layout.view_mark_show_distance, mapView, false);
                        showDistanceMark = addPoint(viewMark, new LatLng(latLngGcj02[0], latLngGcj02[1]), 100);
                    } else {
                        updatePoint(showDistanceMark, new LatLng(latLngGcj02[0], latLngGcj02[1]));
                    }
                    // e.getX() is the offset from the first point, converted to display units.
                    UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());
                    showDistanceMark.setSnippet(unitBean.getValue() + unitBean.getUnit());
                    showDistanceMark.showInfoWindow();
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
        // A gesture start attaches the marker view and the highlight line; a gesture end schedules
        // runnable to remove them after 200 ms.
        lineChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                Log.e("Route","onChartGestureStart");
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
                Log.e("Route","onChartGestureEnd");
                //当图表手势结束，移除上一个runnable
                handler.removeCallbacks(runnable);
                // Removing the pending callback first leaves only one cleanup scheduled across
                // repeated gestures.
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

    private void showSelectRideModeDialog() {
        // The dialog opens on the current mode; choosing one updates curRideMode and refreshes the
        // mode buttons, leaving mark point mode.
        selectRideModeDialog = new SelectRideModeDialog(context, curRideMode);
        selectRideModeDialog.setOnClickListener(new SelectRideModeDialog.OnClickListener() {
            @Override
            public void onSelMode(int selMode) {
                curRideMode = selMode;
                setCreateRouteMode();
            }
        });
        selectRideModeDialog.show();
    }


    /**
     * Opens the add dialog for a new mark point at a GCJ-02 map position. Coordinates are stored
     * as WGS-84 rounded to six decimals, a preview marker shows the first point type, and altitude
     * and place name load asynchronously into the dialog.
     */
    private void showAddMarkPoiDialog(LatLng latLng) {
        MarkPointInfo markPointInfo = new MarkPointInfo();
        double[] latLngGps84 = GPSUtil.gcj02_To_Gps84(latLng.latitude, latLng.longitude);
        // Six decimals, rounding half up: 30.1234567 becomes 30.123457.
        double lat84 = BigDecimal.valueOf(latLngGps84[0]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double lng84 = BigDecimal.valueOf(latLngGps84[1]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        markPointInfo.setLat(lat84);
        markPointInfo.setLng(lng84);
        // The default name appends the next ordinal, so the third point gets the suffix 3.
        markPointInfo.setName(getResString(R.string.poi_list) + (markPointInfoList.size() + 1));
        ivWpt.setVisibility(View.GONE);
        viewFix.setVisibility(View.GONE);
        // The set-point flag is removed so only the preview marks the position.
        removePoint(setPointMark);
        addMarkPoiDialog = new EditMarkPoiDialog(context, markPointInfo);


        addMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick()) return;
                Intent intent = new Intent(context, SelectPointTypeActivity.class);
                launcherAddMarkPointType.launch(intent);
            }

            @Override
            public void onSave(String name, String alt, PointTypeEntity pointTypeEntity) {
                addMarkPoiDialog.dismiss();

                // On save the marker is drawn after its icon loads, so the point joins both lists
                // only then.
                Glide.with((Context) context).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        View viewMark = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = viewMark.findViewById(R.id.iv_poi);
                        ivPoi.setImageDrawable(resource);
                        Marker marker = addPoint(viewMark, latLng, 1);
                        markPointList.add(marker);

                        markPointInfo.setName(name);
                        // Integer.parseInt expects whole-number altitude text from the dialog.
                        markPointInfo.setAltitude(Integer.parseInt(alt));
                        markPointInfo.setPointTypeEntity(pointTypeEntity);

                        markPointInfoList.add(markPointInfo);
                        // Tags and ids are renumbered to list order after the append, matching
                        // what the marker click handler parses.
                        for (int i = 0; i < markPointList.size(); i++) {
                            Marker pointMark = markPointList.get(i);
                            pointMark.setObject("point_" + i);
                        }

                        for (int i = 0; i < markPointInfoList.size(); i++) {
                            markPointInfoList.get(i).setId(i);
                        }
                        markPointAdapter.notifyDataSetChanged();

                        // A snapshot is saved so undo covers mark points.
                        saveRouteHistroy();
                    }
                });
            }

            @Override
            public void onDel() {
            }
        });

        // Dismissing the dialog removes the preview marker.
        addMarkPoiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removePoint(selMarker);
            }
        });
        addMarkPoiDialog.show();


        // The first stored point type is preselected when any exist.
        List<PointTypeEntity> pointTypeList = DbUtils.getAllPointType();
        if (pointTypeList != null && pointTypeList.size() > 0) {

            PointTypeEntity pointTypeEntity = pointTypeList.get(0);
            addMarkPoiDialog.setTypeInfo(pointTypeEntity);

            Glide.with(this)
                    .load(pointTypeEntity.getPointsTypeUrl())
                    .dontAnimate()
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            View viewMark = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                            ImageView ivPoi = viewMark.findViewById(R.id.iv_poi);
                            ivPoi.setPadding(0, 0, 0, 0);
                            ivPoi.setImageDrawable(resource);

                            removePoint(selMarker);
                            selMarker = addPoint(viewMark, latLng, 2);
                            selMarker.setToTop();
                        }
                    });
        }

        // Altitude is requested with the rounded WGS-84 values, the place name with the GCJ-02 map
        // values.
        getPoiAltitude(lat84, lng84);
        getRoadName(latLng.latitude, latLng.longitude);
    }

    /**
     * Opens the edit dialog for the mark point at pos with a preview of its icon drawn on top.
     * Save updates name, altitude, type and the real marker's icon without writing a snapshot;
     * delete removes the point.
     */
    private void showEditMarkPoiDialog(int pos) {
        Marker mark = markPointList.get(pos);
        PointTypeEntity pointTypeEntity = markPointInfoList.get(pos).getPointTypeEntity();
        // Any earlier preview is removed before the new one loads.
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
                selMarker = addPoint(view, mark.getPosition(), 2);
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
                // pos goes to the type picker and comes back in its result.
                intent.putExtra("pos", pos);
                launcherEditMarkPointType.launch(intent);
            }

            @Override
            public void onSave(String name, String altitudeStr, PointTypeEntity pointTypeEntity) {
                editMarkPoiDialog.dismiss();
                // Edits are applied to the shared MarkPointInfo object in place.
                markPointInfoList.get(pos).setName(name);
                markPointInfoList.get(pos).setAltitude(Integer.parseInt(altitudeStr));
                markPointInfoList.get(pos).setPointTypeEntity(pointTypeEntity);
                markPointAdapter.notifyDataSetChanged();

                Glide.with(context).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = view.findViewById(R.id.iv_poi);
                        ivPoi.setImageDrawable(resource);
                        Marker mark = markPointList.get(pos);
                        updatePointIcon(mark, view);
                    }
                });
            }

            @Override
            public void onDel() {
                editMarkPoiDialog.dismiss();
                // Deletion goes through removeMarkPoint, which also writes a snapshot.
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
     * Removes the point at pos from both aligned lists and the map, then saves a snapshot; the
     * remaining ids and tags keep their values, and the marker click handler finds points by id.
     */
    private void removeMarkPoint(int pos) {
        markPointInfoList.remove(pos);

        removePoint(markPointList.get(pos));
        markPointList.remove(pos);
        markPointAdapter.notifyDataSetChanged();
        saveRouteHistroy();
    }

    /**
     * Returns to the idle screen: clears lines, markers, mark points, totals and chart data,
     * deletes stored snapshots and sets lastOpId back to -1.
     */
    private void reSetState() {
        Log.e("RouteFragment", "reSetState");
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

        // Stored snapshots are deleted, so undo cannot bring the discarded plan back.
        DbUtils.clearRouteHistory();
        setBottomViewState(0);
    }

    private void setCreateAPointView() {
        if (setPointMark != null) {
            // The flag becomes waypoint A: step 3 clears any lines, the marker is added and
            // labelled, the city is looked up, and updateChart writes a snapshot.
            setBottomViewState(3);
            LatLng latLng = setPointMark.getPosition();
            //绘制A点
            View view = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            Marker marker = addPoint(view, latLng, 0);
            markerList.add(marker);
            updateMark();
            getCurCity();

            addWptInfo(latLng.latitude, latLng.longitude);
            updateChart();
        }
    }

    private void setCreateBPointView() {
        if (curLatLng != null) {
            if (markerList.size() > 0) {
                LatLng last = markerList.get(markerList.size() - 1).getPosition();
                // The current position is refused when it equals the last marker's position
                // exactly.
                if (curLatLng.longitude == last.longitude && curLatLng.latitude == last.latitude) {
                    showToast(getResString(R.string.repeat_point));
                    return;
                }
            }
            View view = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = view.findViewById(R.id.tv_name);
            // The current position becomes waypoint A; the flag then goes through addMark, which
            // adds it as B and requests the route between them.
            tvName.setText("A");
            Marker marker = addPoint(view, curLatLng, 0);
            markerList.add(marker);

            addWptInfo(curLatLng.latitude, curLatLng.longitude);
            getCurCity();

            if (setPointMark != null) {
                addMark(setPointMark.getPosition());
            }
        }
    }

    /**
     * Adds a tapped point. With no waypoints it only places the flag and shows step 2; otherwise
     * it adds a new B, relabels the previous last marker with its number, and requests a route
     * once two markers exist.
     */
    private void addMark(LatLng latLng) {
        if (latLng != null) {
            if (markerList.size() == 0) {
                View viewLocation = LayoutInflater.from(context).inflate(R.layout.view_first_point, mapView, false);
                removePoint(setPointMark);
                setPointMark = addLocPoint(viewLocation, latLng, 3);
                setPointMark.setToTop();
                setBottomViewState(2);
            } else {
                removePoint(setPointMark);
                //绘制B点
                View view = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
                TextView tvName = view.findViewById(R.id.tv_name);
                tvName.setText("B");
                Marker marker = addPoint(view, latLng, 0);

                addWptInfo(latLng.latitude, latLng.longitude);
                markerList.add(marker);
            }
            // Adding a fourth marker relabels index 2 from B to 2.
            if (markerList.size() > 2) {
                View view = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
                TextView tvName = view.findViewById(R.id.tv_name);
                tvName.setText(String.valueOf(markerList.size() - 2));
                Marker marker2 = markerList.get(markerList.size() - 2);
                updatePointIcon(marker2, view);
            }
            if (markerList.size() >= 2) {
                searchRouteResult();
            }
        }
    }


    /**
     * Undo without snapshots: removes the last waypoint and the last segment, choosing the panel
     * from the count before removal (one gives step 1, two give step 3, more give step 4).
     */
    private void revokePoint() {
        Log.e("RouteFragment", "revokePoint markerList.size() before==" + markerList.size());
        if (markerList.size() > 0) {
            if (markerList.size() == 1) {
                //从起点开始算的1个标点
                removePoint(markerList.get(0));
                markerList.remove(0);
                setBottomViewState(1);
                wptInfoList.remove(0);
                updateWpt();
                return;
            } else if (markerList.size() == 2) {
                setBottomViewState(3);
            } else {
                setBottomViewState(4);
            }
            // The last segment ends at the waypoint being removed.
            delDataByIndex(routeLineInfoList.size() - 1);
            if (markerList.size() > 0) {
                removePoint(markerList.get(markerList.size() - 1));
                markerList.remove(markerList.size() - 1);
            }
            updateMark();

            wptInfoList.remove(wptInfoList.size() - 1);
            updateWpt();
        } else {
            // No waypoints: a visible flag step goes back to step 1, otherwise the user is asked
            // whether to discard the plan.
            if (llBottom3.getVisibility() == View.VISIBLE) {
                setBottomViewState(1);
            } else {
                showGiveUpDialog();
            }
        }
    }

    private void showSaveRouteDialog() {
        saveRouteDialog = new SaveRouteDialog(context);
        saveRouteDialog.setRouteType(curRideMode);
        // The default route name joins the first and last waypoint addresses with "-"; when either
        // is empty the name is left empty.
        String startName = wptInfoList.size() > 0 ? wptInfoList.get(0).getAddress() : "";
        String endName = wptInfoList.size() > 1 ? wptInfoList.get(wptInfoList.size() - 1).getAddress() : "";
        if (TextUtils.isEmpty(startName) || TextUtils.isEmpty(endName)) {
            Log.e("RouteFragment", "startPointName==" + startName);
            Log.e("RouteFragment", "endPointName==" + endName);
            saveRouteDialog.setRouteNameEmpty();
        } else {
            saveRouteDialog.setRouteName(startName + "-" + endName);
        }
        saveRouteDialog.setRouteState(0);
        saveRouteDialog.setRidingType(0);
        saveRouteDialog.setBikeRecommend(0);
        saveRouteDialog.setAddress(curCity);
        // Saving starts the upload pipeline; changing the type opens the ride or drive selector.
        saveRouteDialog.setOnClickCallback(new SaveRouteDialog.OnClickCallback() {
            @Override
            public void onSave(String routeName, int ridingType) {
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
        List<String> typeList = new ArrayList<>();
        typeList.add(getResString(R.string.ride_route));
        typeList.add(getResString(R.string.drive_route));

        // Dialog position 0 stands for mode 2 and position 1 for mode 1.
        int selectPos = curRideMode == 2 ? 0 : 1;
        selModeDialog = new SingleDialog(context, typeList, "", selectPos);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String name, int pos) {
                if (pos == 0) {
                    curRideMode = 2;
                } else {
                    curRideMode = 1;
                }
                // The save dialog shows the new mode so the saved route type matches it.
                setCreateRouteMode();
                if (saveRouteDialog != null) {
                    saveRouteDialog.setRouteType(curRideMode);
                }
            }
        });
        selModeDialog.show();
    }

    /**
     * Save pipeline: the GPX file is written first, then temporary OSS credentials are fetched,
     * the file is uploaded, and finally the route is posted.
     */
    private void saveRoute() {
        showNoCancelLoadingDialog();
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void aVoid) {
                getAliToken();
            }

            @Override
            public void doOnIOThread() {
                xmlFile = createXML();
            }
        });
    }

    /**
     * Builds the GPX from the waypoints, converted from GCJ-02 to WGS-84 and carrying their
     * addresses, and from the concatenated segment GPS, elevation and road lists.
     */
    private File createXML() {
        List<LatLngBean> wptList = new ArrayList<>();
        for (WptInfo point : wptInfoList) {
            double[] doubles = GPSUtil.gcj02_To_Gps84(point.getLat(), point.getLng());
            wptList.add(new LatLngBean(doubles[0], doubles[1], point.getAddress()));
        }

        List<String> routeDesList = new ArrayList<>();
        List<ElevationResponse> elevationResponseList = new ArrayList<>();
        List<LatLngBean> latLngBeans = new ArrayList<>();
        for (RouteLineInfo routeLineInfo : routeLineInfoList) {
            routeDesList.addAll(routeLineInfo.getRoadList());
            elevationResponseList.addAll(routeLineInfo.getElevationResponseList());
            latLngBeans.addAll(routeLineInfo.getGpsList());
        }
        return XmlUtils.createXml(wptList, latLngBeans, elevationResponseList, routeDesList);
    }

    private void getAliToken() {
        RetrofitUtils.getApiUrl().getAliyunTst()
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String tokenStr) {
                        try {
                            // Reads credentials.securityToken, accessKeySecret and accessKeyId
                            // from the token response; a parse error or request failure ends the
                            // save with a toast.
                            JSONObject tokenObj = new JSONObject(tokenStr);
                            JSONObject res = tokenObj.getJSONObject("credentials");
                            String token = res.getString("securityToken");
                            String AccessKeySecret = res.getString("accessKeySecret");
                            String AccessKeyId = res.getString("accessKeyId");
                            uploadALiOSS(AccessKeyId, AccessKeySecret, token);
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideLoadingDialog();
                            showToast(getResString(R.string.save_failed));
                        }
                    }

                    @Override
                    public void onFailure(int code, int errorCode) {
                        hideLoadingDialog();
                        showToast(getResString(R.string.save_failed));
                    }
                });
    }


    /**
     * Uploads xmlFile and passes the public URL, or "" on failure, to doOnUIThread, which either
     * posts the route or ends the save.
     */
    private void uploadALiOSS(String AccessKeyId, String SecretKeyId, String OSSToken) {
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
                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, SecretKeyId, OSSToken);

                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000); // 连接超时
                conf.setSocketTimeout(15 * 1000); // socket超时
                conf.setMaxConcurrentRequest(5); // 最大并发请求数
                conf.setMaxErrorRetry(2); // 失败后最大重试次数

                OSS oss = new OSSClient(context.getApplicationContext(), Constant.endpoint, credentialProvider);
                // Object key: route/<userId>/<yyyyMMdd>/<userId><millis>.gpx.
                String objectKey = "route/" + getUserId() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd")
                        + "/" + getUserId() + System.currentTimeMillis() + ".gpx";
                PutObjectRequest put = new PutObjectRequest(Constant.bucketName, objectKey, xmlFile.getPath());

                try {
                    oss.putObject(put);
                    // The URL is also kept in aliossUrl for addRoute.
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

    private void addRoute() {
        List<LatLngBean> calGpsList = new ArrayList<>();
        for (RouteLineInfo routeLineInfo : routeLineInfoList) {
            calGpsList.addAll(routeLineInfo.getGpsList());
        }

        // The track string is "lat,lng|lat,lng": points (1.5, 2.5) and (3.0, 4.0) give
        // "1.5,2.5|3.0,4.0" once the trailing bar is cut.
        List<LatLngBean> latLngBeans = AppUtils.samplingLatLngImport(calGpsList);
        StringBuilder latLongList = new StringBuilder();
        for (int i = 0; i < latLngBeans.size(); i++) {
            double latitude = latLngBeans.get(i).latitude;
            double longitude = latLngBeans.get(i).longitude;
            latLongList.append(latitude).append(",").append(longitude).append("|");
        }
        String latLongStr = latLongList.substring(0, latLongList.length() - 1);
        // The start is the first marker's GCJ-02 position as "lat,lng".
        String startLatLon = markerList.size() > 0 ? markerList.get(0).getPosition().latitude + "," + markerList.get(0).getPosition().longitude : null;
        Log.e("RouteFragment", "addRoute===============");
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
        // The slope is kept as a percentage and sent in hundredths of a percent, e.g. 3.4
        // becomes 340.
        addRouteRequest.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100, 1));
        addRouteRequest.setDesc("");
        addRouteRequest.setDescent(sumDescent);
        // The distance is truncated to an int.
        addRouteRequest.setDistance((int) sumDistance);
        addRouteRequest.setHeat(1);
        addRouteRequest.setLatLonList(latLongStr);
        addRouteRequest.setMaxAltitude(String.valueOf(maxAltitude));
        addRouteRequest.setMinAltitude(String.valueOf(minAltitude));
        addRouteRequest.setName(saveRouteDialog.getRouteName());
        addRouteRequest.setOpenStatus(saveRouteDialog.getRouteState());
        // The dialog's values are sent plus one.
        addRouteRequest.setRidingType(saveRouteDialog.getRidingType() + 1);
        addRouteRequest.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        addRouteRequest.setAddress(saveRouteDialog.getAddress());
        addRouteRequest.setPlanUrl(aliossUrl);
        addRouteRequest.setRouteType(curRideMode);
        addRouteRequest.setSession(getSession());
        addRouteRequest.setSource(0);
        addRouteRequest.setStartLatLon(startLatLon);
        addRouteRequest.setStartLat(String.valueOf(markerList.get(0).getPosition().latitude));
        addRouteRequest.setStartLon(String.valueOf(markerList.get(0).getPosition().longitude));
        addRouteRequest.setTimeZone(DateUtils.getTimeZone());
        addRouteRequest.setMarkPointsList(markPointList);
        addRouteRequest.setMapType("1");
        // On success the plan is reset, the GPX file is moved to <external
        // files>/<userId>/gpx/<routeNo>.gpx and the route detail screen opens.
        RetrofitUtils.getApiUrl().addRoute402(addRouteRequest).compose(observableToMain()).subscribe(new MyObserver<RouteInfo>() {
            @Override
            public void onSuccess(RouteInfo data) {
                hideLoadingDialog();
                closeDialogSafety(saveRouteDialog);
                if (data != null) {
                    reSetState();
                    File dir = new File(FileUtil.getExternalFilesDir() + File.separator + getUserId() + File.separator + "gpx");
                    String fileName = data.getRouteNo() + ".gpx";
                    File movedFile = new File(dir, fileName);
                    FileUtil.createFolder(movedFile);
                    xmlFile.renameTo(movedFile);
                    Intent intent = new Intent(context, RouteAmapDetailActivity.class);
                    intent.putExtra("routeId", data.getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int code, int strId) {
                showToast(getResString(strId));
                hideLoadingDialog();
                showToast(getResString(R.string.save_failed));
            }
        });

    }

    private void showSetPointDialog(LatLng latLng) {
        double[] latLng84 = GPSUtil.gcj02_To_Gps84(latLng.latitude, latLng.longitude);
        // Shows the tapped GCJ-02 point as WGS-84 rounded to six decimals.
        double lat = BigDecimal.valueOf(latLng84[0]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double lng = BigDecimal.valueOf(latLng84[1]).setScale(6, RoundingMode.HALF_UP).doubleValue();

        // The dialog is created once; its dismiss listener and callback are replaced on each open,
        // and dismissing it removes the flag.
        if (setPointDialog == null) {
            setPointDialog = new SetPointDialog(context);
        }
        setPointDialog.setLatlngInfo(lat, lng);
        setPointDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                removePoint(setPointMark);
            }
        });
        setPointDialog.setCallBack(new SetPointDialog.CallBack() {
            @Override
            public void onSetA() {
                // A requires getHasBandNavDev or getHasBandEBikeDev, or a navigation device from
                // DeviceController; otherwise the not-connected dialog opens.
                if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    setPointDialog.dismiss();
                    setCreateAPointView();
                } else {
                    if (!DeviceController.getInstance().hasNaviDevice()) {
                        showNotConnectDialog();
                        return;
                    }
                    setPointDialog.dismiss();
                    setCreateAPointView();
                }
            }

            @Override
            public void onSetB() {
                // B needs a location fix, because the current position becomes A.
                if (curLatLng == null) {
                    homeActivity.checkLocPermissions(true);
                    return;
                }
                if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    showSelModeDialog(latLng);
                } else {
                    if (!DeviceController.getInstance().hasNaviDevice()) {
                        showNotConnectDialog();
                        return;
                    }
                    showSelModeDialog(latLng);
                }

            }

            @Override
            public void onSetPoi() {
            }
        });
        setPointDialog.show();
        getPoiAltitude(lat, lng);
        getRoadName(latLng.latitude, latLng.longitude);
    }

    private void showSelModeDialog(LatLng latLng) {
        List<String> listData = new ArrayList<>();
        String ride = getResString(R.string.ride_route);
        String drive = getResString(R.string.drive_route);
        listData.add(ride);
        listData.add(drive);
        int select = 1;
        // The selector opens on the current mode; confirming sets it, dismisses the set-point
        // dialog and builds A and B.
        if (curRideMode == 2) {
            select = 0;
        } else {
            select = 1;
        }

        selModeDialog = new SingleDialog(context, listData, "", select);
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
     * Asks the elevation service for one point and writes the first result into whichever of the
     * two dialogs is open.
     */
    private void getPoiAltitude(double lat, double lng) {
        StringBuilder builder = new StringBuilder();
        builder.append(lat).append(",").append(lng).append("|");
        // Builds "lat,lng" by trimming the trailing bar, e.g. 30.5 and 120.1 give "30.5,120.1".
        String latLongStr = builder.substring(0, builder.length() - 1);
        LocationsRequest locationsRequest = new LocationsRequest();
        locationsRequest.setLocations(latLongStr);
        RetrofitUtils.getApiUrl().getElevation(locationsRequest).compose(observableToMain()).subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    List<ElevationResponse> listData = (List<ElevationResponse>) GsonUtils.json2Bean(data, new TypeToken<List<ElevationResponse>>() {
                    }.getType());
                    if (listData != null && listData.size() > 0) {
                        if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                            addMarkPoiDialog.setAltitudeInfo(listData.get(0).getElevation());
                        }

                        if (setPointDialog != null && setPointDialog.isShowing()) {
                            setPointDialog.setAltitudeInfo(listData.get(0).getElevation());
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, int strId) {

            }
        });
    }

    private void getRoadName(double lat, double lng) {
        // Reverse geocoding takes longitude first; the first POI name becomes the place name in
        // the open dialog, and parse errors are only logged.
        String latLongStr = lng + "," + lat;
        RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, latLongStr, "all").compose(observableToMain()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String data = responseBody.string();
                    JSONObject jsonObject = new JSONObject(data).getJSONObject("regeocode");
                    JSONObject addressComponent = jsonObject.getJSONObject("addressComponent");
                    String city = addressComponent.getString("city");
                    String district = addressComponent.getString("district");
                    JSONArray roadsJsonArray = jsonObject.getJSONArray("roads");
                    String road = "";
                    if (roadsJsonArray.length() > 0) {
                        road = roadsJsonArray.getJSONObject(0).getString("name");
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("pois");
                    String roadName = "";
                    if (jsonArray.length() > 0) {
                        roadName = jsonArray.getJSONObject(0).getString("name");
                        if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                            addMarkPoiDialog.setRoadInfo(roadName);
                        }

                        if (setPointDialog != null && setPointDialog.isShowing()) {
                            setPointDialog.setRoadInfo(roadName);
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
     * Planning is allowed with getHasBandNavDev or getHasBandEBikeDev, or a navigation device from
     * DeviceController; otherwise the not-connected dialog opens.
     */
    private void checkDev() {
        if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
            startPlan();
        } else {
            if (!DeviceController.getInstance().hasNaviDevice()) {
                showNotConnectDialog();
                return;
            }
            startPlan();
        }
    }

    private void showNotConnectDialog() {
        deviceNotConnectDialog = new DeviceNotConnectDialog(context);
        // Its support link opens a help page through HomeActivity.showH5.
        deviceNotConnectDialog.getTvSupportDevice().setOnClickListener(v -> {
            if (isFastClick()) {
                return;
            }
            homeActivity.showH5(8, 0);
        });
        deviceNotConnectDialog.show();
    }

    private void getCurCity() {
        // Reverse geocodes waypoint A for curCity and the save dialog; markerList must not be
        // empty here.
        String latLongStr = markerList.get(0).getPosition().longitude + "," + markerList.get(0).getPosition().latitude;
        RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, latLongStr, "all").compose(observableToMain()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String data = responseBody.string();
                    JSONObject jsonObject = new JSONObject(data).getJSONObject("regeocode");
                    JSONObject addressComponent = jsonObject.getJSONObject("addressComponent");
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

    private void addWptInfo(double lat, double lng) {
        WptInfo wptInfo = new WptInfo();
        wptInfo.setLat(lat);
        wptInfo.setLng(lng);
        // The address shown in tvAddress is a placeholder until reverse geocoding replaces it with
        // the first POI name.
        wptInfo.setAddress(tvAddress.getText().toString());
        wptInfoList.add(wptInfo);
        updateWpt();

        getWptAddress(wptInfo);
    }

    private void addWptInfo(double lat, double lng, int pos) {
        WptInfo wptInfo = new WptInfo();
        wptInfo.setLat(lat);
        wptInfo.setLng(lng);
        wptInfo.setAddress(tvAddress.getText().toString());
        // Same as the overload above but inserts at pos, shifting later waypoints.
        wptInfoList.add(pos, wptInfo);
        updateWpt();

        getWptAddress(wptInfo);
    }

    /**
     * Fills a WptInfo's address asynchronously; the object is updated in place, so the result
     * lands on the right waypoint even if the list was reordered meanwhile.
     */
    private void getWptAddress(WptInfo wptInfo) {
        String latLongStr = wptInfo.getLng() + "," + wptInfo.getLat();
        RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, latLongStr, "all").compose(observableToMain()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String data = responseBody.string();
                    JSONObject jsonObject = new JSONObject(data).getJSONObject("regeocode");
                    JSONArray jsonArray = jsonObject.getJSONArray("pois");
                    String roadName = "";
                    if (jsonArray.length() > 0) {
                        roadName = jsonArray.getJSONObject(0).getString("name");
                        wptInfo.setAddress(roadName);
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
     * 画图标
     */
    private Marker addPoint(View view, LatLng latLng, float top) {
        // Adds a marker centred on the point with the given z-index: -1 for location, 0 for
        // waypoints, 1 for mark points, 2 for previews and 100 for the chart marker.
        return aMap.addMarker(new MarkerOptions().position(latLng).
                icon(BitmapDescriptorFactory.fromView(view)).anchor(0.5f, 0.5f).zIndex(top));
    }

    /**
     * 画图标
     */
    private Marker addLocPoint(View view, LatLng latLng, float top) {
        // Like addPoint but without the centre anchor; used for the flag marker at z-index 3.
        return aMap.addMarker(new MarkerOptions().position(latLng).
                icon(BitmapDescriptorFactory.fromView(view)).zIndex(top));
    }

    /**
     * 移动相机位置
     */
    private void moveCamera(LatLng latLng, float zoom) {
        // Null positions are ignored.
        if (latLng != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    /**
     * 移动相机位置
     */
    private void moveCamera(LatLng latLng) {
        if (latLng != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }


    /**
     * 移动相机位置
     */
    private void moveCameraWithAnim(LatLng latLng) {
        // Animates over 200 ms; on finish fixMarker starts at the waypoint's original position and
        // the centre indicator for the open panel is shown.
        if (latLng != null) {
            aMap.animateCamera(CameraUpdateFactory.newLatLng(latLng), 200, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    Log.e("RouteFragment", "animateCamera onFinish");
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
     * 移动点位置
     */
    private void updatePoint(Marker marker, LatLng latLng) {
        if (marker != null && latLng != null) {
            // Null marker or position leaves the map unchanged.
            marker.setPosition(latLng);
        }
    }

    /**
     * 更新点图标
     */
    private void updatePointIcon(Marker marker, View view) {
        // The icon is rebuilt from the given view.
        if (marker != null && view != null) {
            marker.setIcon(BitmapDescriptorFactory.fromView(view));
        }
    }

    /**
     * 移除点位置
     */
    private void removePoint(Marker marker) {
        if (marker != null) {
            marker.remove();
        }
    }


    /**
     * 画线
     */
    private Polyline addLine(List<LatLng> latLng) {
        // Draws a 30-pixel polyline with a single repeated texture at z-index 99.
        List<BitmapDescriptor> textureList = new ArrayList<>();
        textureList.add(BitmapDescriptorFactory.fromResource(R.drawable.map_alr));

        List<Integer> texIndexList = new ArrayList<>();
        texIndexList.add(0);
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(30);
        polylineOptions.addAll(latLng);
        polylineOptions.setCustomTextureList(textureList);
        polylineOptions.setCustomTextureIndex(texIndexList);
        polylineOptions.zIndex(99);
        return aMap.addPolyline(polylineOptions);
    }

    /**
     * 移除线
     */
    private void removeLine(Polyline polyline) {
        if (polyline != null) {
            polyline.remove();
        }
    }

    private void getAddress(LatLng point) {
        // Reverse geocodes with longitude first and shows the first POI name in both address
        // views; no POIs leaves them unchanged.
        String latlng = point.longitude + "," + point.latitude;
        RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, latlng, "all")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONObject object = new JSONObject(responseBody.string());
                            JSONObject regeocode = object.getJSONObject("regeocode");
                            JSONArray pois = regeocode.getJSONArray("pois");
                            if (pois.length() > 0){
                                JSONObject obj = pois.getJSONObject(0);
                                String name = obj.getString("name");
                                tvAddress.setText(name);
                                tvAddressDetail.setText(name);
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
     * Opens the waypoint detail panel (step 6): records the index and original position, labels
     * the waypoint start, end or by number, and centres the map on it.
     */
    private void showWptDetail(int position) {
        showWptIndex = position;
        if (showWptIndex < markerList.size()) {
            clickMarkLatlng = markerList.get(position).getPosition();
        }
        if (showWptIndex < wptInfoList.size()) {
            if (showWptIndex == 0) {
                tvWptNum.setText(R.string.route_start);
                tvWptName.setText("A");
            } else if (showWptIndex == wptInfoList.size() - 1) {
                tvWptNum.setText(R.string.route_end);
                tvWptName.setText("B");
            } else {
                tvWptNum.setText(String.format(getResString(R.string.wpt_num), showWptIndex));
                tvWptName.setText(String.valueOf(showWptIndex));
            }
            tvAddressDetail.setText(wptInfoList.get(position).getAddress());

        }

        if (clickMarkLatlng != null) {
            moveCameraWithAnim(clickMarkLatlng);
            getAddress(clickMarkLatlng);
        }
        setBottomViewState(6);
    }

    /**
     * Applies a move to fixMarker. A single waypoint is moved directly and saved; the first or
     * last needs one new leg, a middle waypoint two.
     */
    private void moveWpt() {
        if (markerList.size() == 0) {
            setBottomViewState(1);
        } else if (markerList.size() == 1) {
            // With one waypoint there is no segment to reroute, so only the marker and its info
            // move.
            updatePoint(markerList.get(0), fixMarker);
            wptInfoList.get(0).setLat(fixMarker.latitude);
            wptInfoList.get(0).setLng(fixMarker.longitude);
            wptInfoList.get(0).setAddress(tvAddressDetail.getText().toString());
            updateWpt();
            saveRouteHistroy();
            setBottomViewState(3);
        } else {
            showNoCancelLoadingDialog();
            if (showWptIndex == 0) {
                // Moving A: route to B when only two waypoints exist, else to the start of segment
                // 1.
                if (markerList.size() == 2) {
                    getMoveWptData(fixMarker, markerList.get(markerList.size() - 1).getPosition());
                } else {
                    getMoveWptData(fixMarker, routeLineInfoList.get(1).getPolyline().getPoints().get(0));
                }
            } else if (showWptIndex == markerList.size() - 1) {
                // Moving B: from A, or from the end of the segment before the last.
                if (markerList.size() == 2) {
                    getMoveWptData(markerList.get(0).getPosition(), fixMarker);
                } else {
                    List<LatLng> points = routeLineInfoList.get(routeLineInfoList.size() - 2).getPolyline().getPoints();
                    getMoveWptData(points.get(points.size() - 1), fixMarker);
                }
            } else {
                // Middle waypoint: the first leg starts at A when it is waypoint 1 or when there
                // are three waypoints, else at the end of segment index-2.
                if (markerList.size() == 3) {
                    getDoubleMoveData(markerList.get(0).getPosition(), fixMarker, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                } else {
                    if (showWptIndex - 1 == 0) {//前一段，从起点开始
                        getDoubleMoveData(markerList.get(0).getPosition(), fixMarker, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                    } else {
                        List<LatLng> points = routeLineInfoList.get(showWptIndex - 2).getPolyline().getPoints();
                        getDoubleMoveData(points.get(points.size() - 1), fixMarker, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                    }

                }
            }
        }
    }

    /**
     * Commits a first- or last-waypoint move: replaces segment 0 or the last segment, moves the
     * marker and updates its info.
     */
    private void getMoveWptData(LatLng start, LatLng end) {
        gaodeNaviHelper.calculateRoute(start, end, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<LatLng> trkLatLng, List<LatLngBean> gpsList, List<String> statusList,List<ElevationResponse> elevationResponseList) {
                hideLoadingDialog();
                setBottomViewState(4);
                if (showWptIndex == 0) {
                    // The new segment from the moved A replaces segment 0.
                    delDataByIndex(0);
                    updatePoint(markerList.get(0), fixMarker);
                    wptInfoList.get(0).setLat(fixMarker.latitude);
                    wptInfoList.get(0).setLng(fixMarker.longitude);
                    wptInfoList.get(0).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();
                    addRouteInfo(trkLatLng, gpsList, statusList,elevationResponseList, 0);

                } else if (showWptIndex == markerList.size() - 1) {
                    // The new segment into the moved B replaces the last one and is appended.
                    delDataByIndex(showWptIndex - 1);
                    updatePoint(markerList.get(showWptIndex), fixMarker);
                    wptInfoList.get(showWptIndex).setLat(fixMarker.latitude);
                    wptInfoList.get(showWptIndex).setLng(fixMarker.longitude);
                    wptInfoList.get(showWptIndex).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();
                    addRouteInfo(trkLatLng, gpsList, statusList,elevationResponseList);
                }
                updateChart();
            }
        });
    }

    /**
     * Two-leg move for a middle waypoint: the second leg runs from the snapped new position to B,
     * or to the start of segment index+1; then segments index-1 and index are replaced.
     */
    private void getDoubleMoveData(LatLng start, LatLng end, List<List<ElevationResponse>> sessionElevationResponseList, List<List<String>> sessionStatusList, List<List<LatLngBean>> sessionGpsList, List<List<LatLng>> sessionTrkLatLng) {
        gaodeNaviHelper.calculateRoute(start, end, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<LatLng> trkLatLng, List<LatLngBean> gpsList, List<String> statusList, List<ElevationResponse> elevationResponseList) {
                sessionElevationResponseList.add(elevationResponseList);
                sessionStatusList.add(statusList);
                sessionGpsList.add(gpsList);
                sessionTrkLatLng.add(trkLatLng);
                if (sessionTrkLatLng.size() == 1) {
                    if (markerList.size() == 3) {//只有一个点，前后都需要重新获取数据
                        LatLng start2 = trkLatLng.get(trkLatLng.size() - 1);
                        LatLng end2 = markerList.get(markerList.size() - 1).getPosition();
                        getDoubleMoveData(start2, end2, sessionElevationResponseList, sessionStatusList, sessionGpsList, sessionTrkLatLng);
                    } else {
                        if (showWptIndex + 2 == markerList.size()) {//后一条路线为B
                            LatLng start2 = trkLatLng.get(trkLatLng.size() - 1);
                            LatLng end2 = markerList.get(markerList.size() - 1).getPosition();
                            getDoubleMoveData(start2, end2, sessionElevationResponseList, sessionStatusList, sessionGpsList, sessionTrkLatLng);
                        } else {//后一条路线不需要更新
                            LatLng start2 = trkLatLng.get(trkLatLng.size() - 1);
                            LatLng end2 = routeLineInfoList.get(showWptIndex + 1).getPolyline().getPoints().get(0);
                            getDoubleMoveData(start2, end2, sessionElevationResponseList, sessionStatusList, sessionGpsList, sessionTrkLatLng);
                        }
                    }
                } else {
                    // Moving waypoint 1 in A,1,2,B removes A→1 and 1→2 and inserts the two new
                    // legs at 0 and 1.
                    hideLoadingDialog();

                    delDataByIndex(showWptIndex - 1);

                    delDataByIndex(showWptIndex - 1);

                    updatePoint(markerList.get(showWptIndex), fixMarker);
                    wptInfoList.get(showWptIndex).setLat(fixMarker.latitude);
                    wptInfoList.get(showWptIndex).setLng(fixMarker.longitude);
                    wptInfoList.get(showWptIndex).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();

                    for (int i = 0; i < sessionTrkLatLng.size(); i++) {
                        addRouteInfo(sessionTrkLatLng.get(i), sessionGpsList.get(i), sessionStatusList.get(i), sessionElevationResponseList.get(i), showWptIndex - 1 + i);
                    }
                    setBottomViewState(4);
                    updateChart();
                }
            }
        });
    }

    /**
     * Deletes the waypoint at showWptIndex. Removing A or B drops only the adjacent segment; a
     * middle waypoint needs a new leg joining its neighbours.
     */
    private void delWpt() {
        Log.e("RouteFragment", "delWpt showWptIndex==" + showWptIndex);

        if (showWptIndex == 0) {
            showNoCancelLoadingDialog();
            // Segment 0 ran from A to the next waypoint, which becomes the new A.
            delDataByIndex(0);
            delWptByIndex(0);
            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else if (!isShowPoint) {
                setBottomViewState(4);
            }
            updateChart();
        } else if (showWptIndex == wptInfoList.size() - 1) {
            // The last segment ran into B, so the previous waypoint becomes the new B.
            showNoCancelLoadingDialog();
            delDataByIndex(showWptIndex - 1);
            delWptByIndex(showWptIndex);
            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else if (!isShowPoint) {
                setBottomViewState(4);
            }
            updateChart();

        } else {
            showNoCancelLoadingDialog();
            // The new leg starts at A or at the end of segment index-2, and ends at B or at the
            // start of segment index+1.
            if (showWptIndex - 1 == 0) {
                if (showWptIndex + 2 == markerList.size()) {
                    getDelWptData(markerList.get(0).getPosition(), markerList.get(markerList.size() - 1).getPosition());
                } else {
                    getDelWptData(markerList.get(0).getPosition(), routeLineInfoList.get(showWptIndex + 1).getPolyline().getPoints().get(0));
                }
            } else {
                if (showWptIndex + 2 == markerList.size()) {
                    List<LatLng> points = routeLineInfoList.get(showWptIndex - 2).getPolyline().getPoints();
                    getDelWptData(points.get(points.size() - 1), markerList.get(markerList.size() - 1).getPosition());
                } else {
                    List<LatLng> points = routeLineInfoList.get(showWptIndex - 2).getPolyline().getPoints();
                    getDelWptData(points.get(points.size() - 1), routeLineInfoList.get(showWptIndex + 1).getPolyline().getPoints().get(0));
                }
            }
        }
    }

    /**
     * Example: deleting 1 from A,1,2,B removes A→1 and 1→2 and inserts the new A→2 at 0.
     */
    private void getDelWptData(LatLng start, LatLng end) {
        gaodeNaviHelper.calculateRoute(start, end, curRideMode, new GaodeNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<LatLng> trkLatLng, List<LatLngBean> gpsList, List<String> statusList,List<ElevationResponse> elevationResponseList) {
                hideLoadingDialog();
                delDataByIndex(showWptIndex - 1);

                delDataByIndex(showWptIndex - 1);

                delWptByIndex(showWptIndex);

                if (markerList.size() == 0) {
                    setBottomViewState(1);
                } else if (markerList.size() == 1) {
                    setBottomViewState(3);
                } else if (!isShowPoint) {
                    setBottomViewState(4);
                }

                addRouteInfo(trkLatLng, gpsList, statusList,elevationResponseList, showWptIndex - 1);

                updateChart();

            }
        });
    }


    /**
     * Removes one segment and its polyline; negative or out-of-range indices are ignored.
     */
    private void delDataByIndex(int index) {
        Log.e("RouteFragment", "del index==" + index);
        if (index < 0) {
            return;
        }
        if (index < routeLineInfoList.size()) {
            removeLine(routeLineInfoList.get(index).getPolyline());
            routeLineInfoList.remove(index);
            Log.e("RouteFragment", "del index 111==" + index);
        }
        Log.e("RouteFragment", "routeLineInfoList==" + routeLineInfoList.size());

    }

    /**
     * Removes several segments named by their indices in the current list. They are collected
     * first so one removal does not shift the next index: {2,3,4} removes the original segments 2,
     * 3 and 4. Out-of-range indices are skipped.
     */
    private void delDataByIndex(int[] index) {
        List<RouteLineInfo> delList = new ArrayList<>();
        for (int i : index) {
            Log.e("RouteFragment", "del index ==" + i);
            if (i < routeLineInfoList.size()) {
                delList.add(routeLineInfoList.get(i));
            }
        }
        if (delList.size() > 0) {
            for (RouteLineInfo routeLineInfo : delList) {
                removeLine(routeLineInfo.getPolyline());
            }
            routeLineInfoList.removeAll(delList);
        }
        Log.e("RouteFragment", "routeLineInfoList==" + routeLineInfoList.size());
    }

    /**
     * Segment at index, or null when the index is out of range.
     */
    private RouteLineInfo getRouteLineIndex(int index) {
        Log.e("RouteFragment", "hasRouteLineIndex index==" + index);
        if (index < 0) {
            return null;
        }
        if (index < routeLineInfoList.size()) {
            return routeLineInfoList.get(index);
        }
        Log.e("RouteFragment", "hasRouteLineIndex index== false");
        return null;
    }

    /**
     * Removes the marker and info at index when present, then relabels both lists.
     */
    private void delWptByIndex(int index) {
        if (index < markerList.size()) {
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
     * Relabels waypoints as A, 1 to n-2 and B, then updates the summary: fewer than two waypoints
     * show no addresses, two show A and B, more also show the intermediate count.
     */
    private void updateWpt() {
        Log.e("RouteFragment", "wptInfoList==" + wptInfoList.size());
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
            // Five waypoints show a count of three.
            tvWptCount.setText(String.format(getResString(R.string.wpt_count), wptInfoList.size() - 2));
            tvAddressA.setText(wptInfoList.get(0).getAddress());
            tvAddressB.setText(wptInfoList.get(wptInfoList.size() - 1).getAddress());
        }


    }    //底部布局5是否显示兴趣点列表

    /**
     * Normal planning mode: ride mode button highlighted and mark point mode off.
     */
    private void setCreateRouteMode() {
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
     * Mark point mode: hides every bottom panel except llBottom1 and removes the flag and preview.
     */
    private void setAddPointMode() {  //添加兴趣点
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
     * Back to riding mode (2) with the mode and mark point buttons hidden.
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
     * Bottom panel state machine: 0 idle, 1 llBottom2, 2 llBottom3, 3 llBottom4 and clears lines,
     * 4 llBottom5, 5 llBottom6 (new waypoint), 6 llBottom7 (waypoint detail). Steps 1 to 6 set
     * isStartPlan and post StartCreateRouteEvent.
     */
    private void setBottomViewState(int curStep) { //底部布局切换
        Log.e("RouteFragment", "setBottomViewState  curStep==" + curStep);
        if (curStep == 0) {  //默认状态
            isSelPoi = false;
            isStartPlan = false;
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);
            ivAddRoute.setVisibility(View.VISIBLE);
            ivRouteList.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.INVISIBLE);
            ivSearch.setVisibility(View.INVISIBLE);
            ivCloseWptList.setVisibility(View.GONE);
            viewWptSimple.setVisibility(View.VISIBLE);
            ctvTitle.setRightGone();
            hasShowTop = false;
            // The left column slides back and the top bar slides out.
            ObjectAnimator.ofFloat(llLeft, "translationY", llLeft.getTranslationY(), 0).start();
            ObjectAnimator.ofFloat(llTop, "translationY", 0, -llTop.getHeight()).start();
            // Other components are told planning has ended.
            EventBus.getDefault().post(new CancelCreateRouteEvent());
            aMap.getUiSettings().setLogoBottomMargin(dipToPx(52));
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            removePoint(showDistanceMark);
            resetRideMode();
            closeWptList();
        } else if (curStep == 1) {  //步骤1
            llBottom1.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);
            llTop.setVisibility(View.VISIBLE);
            llBottom2.setVisibility(View.VISIBLE);
            ivSearch.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.VISIBLE);

            ivAddRoute.setVisibility(View.INVISIBLE);
            ivRouteList.setVisibility(View.INVISIBLE);
            ctvTitle.setRightGone();
            // Step 1 turns planning on; the top bar slides in only the first time.
            isStartPlan = true;
            EventBus.getDefault().post(new StartCreateRouteEvent());
            if (!hasShowTop) {
                ObjectAnimator.ofFloat(llTop, "translationY", -llTop.getHeight(), 0).start();
                ObjectAnimator.ofFloat(llLeft, "translationY", 0, 100).start();
            }
            hasShowTop = true;
            aMap.getUiSettings().setLogoBottomMargin(0);
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            setCreateRouteMode();
        } else if (curStep == 2) {
            // Step 2 keeps the flag marker on the map, unlike the other planning steps.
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
            llTop.setVisibility(View.VISIBLE);
            ivAddRoute.setVisibility(View.INVISIBLE);
            ivRouteList.setVisibility(View.INVISIBLE);
            isStartPlan = true;
            EventBus.getDefault().post(new StartCreateRouteEvent());
            if (!hasShowTop) {
                ObjectAnimator.ofFloat(llTop, "translationY", -llTop.getHeight(), 0).start();
                ObjectAnimator.ofFloat(llLeft, "translationY", 0, 100).start();
            }
            hasShowTop = true;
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
            llTop.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ivAddRoute.setVisibility(View.INVISIBLE);
            ivRouteList.setVisibility(View.INVISIBLE);

            ctvTitle.setRightGone();
            isStartPlan = true;
            EventBus.getDefault().post(new StartCreateRouteEvent());
            if (!hasShowTop) {
                ObjectAnimator.ofFloat(llTop, "translationY", -llTop.getHeight(), 0).start();
                ObjectAnimator.ofFloat(llLeft, "translationY", 0, 100).start();
            }
            hasShowTop = true;
            aMap.getUiSettings().setLogoBottomMargin(0);
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            setCreateRouteMode();
            // Callers pick step 3 when one waypoint is left, and the lines are cleared.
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
            llTop.setVisibility(View.VISIBLE);

            ivAddRoute.setVisibility(View.INVISIBLE);
            ivRouteList.setVisibility(View.INVISIBLE);
            // From step 4 the title's finish button is visible.
            ctvTitle.setRightVisible();
            isStartPlan = true;
            EventBus.getDefault().post(new StartCreateRouteEvent());
            if (!hasShowTop) {
                ObjectAnimator.ofFloat(llTop, "translationY", -llTop.getHeight(), 0).start();
                ObjectAnimator.ofFloat(llLeft, "translationY", 0, 100).start();
            }
            hasShowTop = true;
            aMap.getUiSettings().setLogoBottomMargin(0);
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            setCreateRouteMode();
            closeWptList();
        } else if (curStep == 5) {
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.VISIBLE);
            llBottom7.setVisibility(View.GONE);
            llTop.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ctvTitle.setRightVisible();
            isStartPlan = true;
            EventBus.getDefault().post(new StartCreateRouteEvent());
            if (!hasShowTop) {
                ObjectAnimator.ofFloat(llTop, "translationY", -llTop.getHeight(), 0).start();
                ObjectAnimator.ofFloat(llLeft, "translationY", 0, 100).start();
            }
            hasShowTop = true;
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
            llTop.setVisibility(View.VISIBLE);
            // Step 6 opens with the close icon and the move controls hidden until the map is
            // panned.
            ivCloseWptDetail.setVisibility(View.VISIBLE);
            viewEditWpt.setVisibility(View.GONE);
            ctvTitle.setRightVisible();
            isStartPlan = true;
            EventBus.getDefault().post(new StartCreateRouteEvent());
            if (!hasShowTop) {
                ObjectAnimator.ofFloat(llTop, "translationY", -llTop.getHeight(), 0).start();
                ObjectAnimator.ofFloat(llLeft, "translationY", 0, 100).start();
            }
            hasShowTop = true;
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
        }
    }

    /**
     * Regenerates marker icons and "wpt_<i>" tags from list order, e.g. four markers become A, 1,
     * 2 and B.
     */
    private void updateMark() {
        Log.e("RouteFragment", "markerList==" + markerList.size());
        for (int i = 0; i < markerList.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = view.findViewById(R.id.tv_name);
            if (i == 0) {
                tvName.setText("A");
            } else if (i == (markerList.size() - 1)) {
                tvName.setText("B");
            } else {
                tvName.setText(String.valueOf(i));
            }
            markerList.get(i).setObject("wpt_" + i);
            updatePointIcon(markerList.get(i), view);
        }
    }

    /**
     * Collapses the waypoint list and resets the panel height.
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
        this.appBar.setExpanded(true);

    }

    /**
     * Expands the list state and slope view without changing row visibility.
     */
    private void showWptList() {
        isShowPoint = true;
        ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
        this.appBar.setExpanded(true);
        viewSlope.setVisibility(View.VISIBLE);
        setView5Height();
    }

    /**
     * Removes segments and waypoints; mark points stay.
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
     * Removes every polyline and clears the chart.
     */
    private void clearAllLine() {
        for (int i = 0; i < routeLineInfoList.size(); i++) {
            removeLine(routeLineInfoList.get(i).getPolyline());
        }
        routeLineInfoList.clear();
        lineChart.clear();
    }

    /**
     * Panel heights: 560 dp expanded, 192 dp with two or fewer waypoints, 222 dp otherwise.
     */
    private void setView5Height() {
        if (isShowPoint) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
            layoutParams.height = dipToPx(560);
            llBottom5.setLayoutParams(layoutParams);
        } else if (wptInfoList.size() <= 2) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
            layoutParams.height = dipToPx(192);
            llBottom5.setLayoutParams(layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
            layoutParams.height = dipToPx(222);
            llBottom5.setLayoutParams(layoutParams);
        }
    }

    /**
     * Appends a segment: the polyline is drawn at once from GCJ-02 points, and the other lists are
     * stored for totals and export.
     */
    private void addRouteInfo(List<LatLng> pointList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) { //添加路线
        Polyline lin = addLine(pointList);
        RouteLineInfo routeLineInfo = new RouteLineInfo();
        routeLineInfo.setGpsList(gpsList);
        routeLineInfo.setRoadList(roadList);
        routeLineInfo.setElevationResponseList(elevationResponseList);
        routeLineInfo.setPolyline(lin);
        routeLineInfoList.add(routeLineInfo);

        Log.e("RouteFragment", "addRouteInfo index == " + (routeLineInfoList.size() - 1));
    }

    /**
     * Inserts at index, shifting later segments; index must lie between 0 and the list size.
     */
    private void addRouteInfo(List<LatLng> pointList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList, int index) { //添加路线至指定位置
        Log.e("RouteFragment", "addRouteInfo 111 index = " + index);
        Polyline lin = addLine(pointList);
        RouteLineInfo routeLineInfo = new RouteLineInfo();
        routeLineInfo.setGpsList(gpsList);
        routeLineInfo.setRoadList(roadList);
        routeLineInfo.setElevationResponseList(elevationResponseList);
        routeLineInfo.setPolyline(lin);
        routeLineInfoList.add(index, routeLineInfo);
    }

    /**
     * Binds views from fm_route_amap; runs before mapView.onCreate.
     */
    private void initView(View view) {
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
        viewAdd = view.findViewById(R.id.view_add);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters EventBus, removes the guide, destroys the map, detaches the navigation
        // listener, drops pending chart callbacks and closes the dialogs and their nested dialogs.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (mHightLight != null) {
            mHightLight.remove();
        }
        if (null != mapView) {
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
    }

}
