package com.belrerio.mema.ui.home;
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
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.appbar.AppBarLayout;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.ViewAnnotationAnchor;
import com.mapbox.maps.ViewAnnotationOptions;
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;
import com.mapbox.maps.plugin.animation.CameraAnimatorChangeListener;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.viewannotation.ViewAnnotationManager;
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
import com.belrerio.mema.utils.MapboxNaviHelper;
import com.belrerio.mema.utils.UserInfoHelper;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;
import java.io.File;
import java.util.Collections;
import java.util.List;
import zhy.com.highlight.HighLight;
import android.text.TextUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mapbox.maps.extension.localization.StyleInterfaceExtensionKt;
import com.mapbox.maps.extension.observable.eventdata.CameraChangedEventData;
import com.mapbox.maps.plugin.animation.MapAnimationOptions;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.delegates.listeners.OnCameraChangeListener;
import com.mapbox.maps.plugin.gestures.OnMapLongClickListener;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.MapBoxUtils;
import com.belrerio.mema.utils.MapboxHelper;
import com.belrerio.mema.utils.UnitConversionUtil;
import java.util.ArrayList;
import java.util.Locale;
import org.greenrobot.eventbus.EventBus;
import com.belrerio.mema.AltitudeAnalysisActivity;
import com.belrerio.mema.PoiSearchActivity;
import com.belrerio.mema.RouteManageActivity;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.RouteHistory;
import com.belrerio.mema.db.entity.RouteOpEntity;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.ChartUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.Task;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.belrerio.mema.bean.EleAnalysisResponseVo;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.MapUtils;
import com.belrerio.mema.utils.SlopeUtil;
import java.math.BigDecimal;
import java.math.RoundingMode;
import android.view.MotionEvent;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.belrerio.mema.AddRouteActivity;
import com.belrerio.mema.ThirdRouteActivity;
import com.belrerio.mema.customview.LineChartMarkerView;
import com.belrerio.mema.eventbus.ChangeMapStyleEvent;
import com.belrerio.mema.eventbus.ChangeUnitEvent;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.guide.OnLeftTopPosCallback;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import pub.devrel.easypermissions.EasyPermissions;
import zhy.com.highlight.shape.OvalLightShape;
import android.content.DialogInterface;
import androidx.annotation.Nullable;
import com.belrerio.mema.SelectPointTypeActivity;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.utils.XmlUtils;
import org.json.JSONObject;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.extension.style.layers.properties.generated.SymbolZOrder;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.belrerio.mema.RouteBoxDetailActivity;
import com.belrerio.mema.bean.RouteInfo;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.network.bean.MarkPoint;
import com.belrerio.mema.network.bean.request.AddRouteRequest;
import com.belrerio.mema.network.bean.request.LocationsRequest;
import com.belrerio.mema.utils.BigDecimalUtils;
import com.belrerio.mema.utils.BitmapUtils;
import com.belrerio.mema.utils.DateUtils;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import java.util.Date;
import okhttp3.ResponseBody;
import org.json.JSONArray;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;
import android.animation.ObjectAnimator;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.belrerio.mema.eventbus.CancelCreateRouteEvent;
import com.belrerio.mema.eventbus.StartCreateRouteEvent;

/**
 * Implements View.OnClickListener so that a single onClick, switching on view id, handles all the
 * buttons registered in onFragmentFirstVisible.
 */
public class RouteMapbox1Fragment extends BaseFragment implements View.OnClickListener {
    private final static String TAG = "RouteFragment";
    /**
     * Set in onAttach by casting the host context, so this fragment only works when attached to
     * HomeActivity. It is used for the location permission flow and for opening the
     * supported-device page.
     */
    private HomeActivity homeActivity;

    private MapView mapView;
    private MapboxNaviHelper mapboxNaviHelper;//导航工具类
    /**
     * Created once in loadMap. Every waypoint, point-of-interest, location and temporary pin on
     * the map is a PointAnnotation from this manager. While it is still null, the add helpers
     * return null and the update and remove helpers do nothing.
     */
    private PointAnnotationManager pointAnnotationManager;//添加点
    /**
     * Draws one polyline per routed segment held in routeLineInfoList; it is created alongside the
     * point manager in loadMap.
     */
    private PolylineAnnotationManager polylineAnnotationManager;//添加线
    private ViewAnnotationManager viewAnnotationManager;//添加view
    private GesturesPlugin gesturesPlugin;//地图监听器
    private CameraAnimationsPlugin cameraAnimationsPlugin;//地图视角动画


    private LinearLayout viewWptCount;
    private LinearLayout llSetStart;
    private LinearLayout llSetEnd;
    private ImageView ivLocation;
    private ImageView ivAddPoi;
    private View ivAddRoute;
    private RelativeLayout rlAltitude;
    private RelativeLayout viewPointSwitch;
    private LinearLayout viewSetWpt;
    private LinearLayout viewSlope;
    private LinearLayout viewSetEnd;
    private LinearLayout viewAdd;
    private LinearLayout viewEditWpt;
    private RelativeLayout viewFix;//地图中心视图
    private LinearLayout llTop;
    /**
     * Bottom panels, one per planning step of setBottomViewState: llBottom2 is step 1, llBottom3
     * step 2, llBottom4 step 3, llBottom5 step 4, llBottom6 step 5 and llBottom7 step 6. llBottom1
     * appears only in point-of-interest mode. Many handlers test which of these is visible to
     * decide what a tap means, so their visibility serves as the current step.
     */
    private LinearLayout llBottom1;
    private LinearLayout llBottom2;
    private LinearLayout llBottom3;
    private LinearLayout llBottom4;
    private LinearLayout llBottom5;
    private LinearLayout llBottom6;
    private LinearLayout llBottom7;
    private ImageView ivCloseWpt;
    private ImageView ivPoiSwitch;
    private ImageView ivCloseWptDetail;
    private ImageView ivMapSelect;
    private TextView tvConfirm;
    private TextView tvCancel;
    private TextView tvDistance;
    private TextView tvAltitude;//里程，海拔
    private TextView tvDistanceUnit;
    private TextView tvAltitudeUnit;
    private TextView tvAscentUnit;
    private TextView tvDescentUnit;//单位

    private AppBarLayout appBar;
    private CommonTitleView ctvTitle;
    private ImageView ivRouteBack;
    private ImageView ivRideModeSwitch;
    private View ivRouteList;
    private ImageView ivSearch;
    private ImageView ivAltitude;
    private ImageView ivLookOut;

    /**
     * Style URI last given to loadMap; a second request for the same URI returns before touching
     * the map.
     */
    private String curStyle;
    private MarkPointAdapter markPointAdapter;
    private List<MarkPointInfo> markPointInfoList;
    private RecyclerView rvPoint;

    private final int zoomLev = 15;
    /**
     * Target of a waypoint being moved. The camera listener overwrites it with the map centre on
     * every camera change while llBottom7 is visible, and moveWpt and the re-routing callbacks
     * read it when the move is confirmed.
     */
    private Point fixMarker;
    /**
     * Filled only by getLocationEvent from LocationHelper's latest device position, and null until
     * the first valid reading. While it is null, startPlan, onSetB and the style-load callback
     * start the permission flow.
     */
    private Point curLatLng;//地图中心点
    /**
     * Latest camera pitch in degrees, reported by myCameraChangeListener; switch3d uses it to
     * compute the relative pitch change.
     */
    private double curPitch;
    /**
     * Mirrors the stored route map face preference, where 1 means 3D and 0 means 2D.
     */
    private boolean isShow3d;
    /**
     * Debounced action run 200 ms after the last camera change; it decides what the newly settled
     * map centre means for the open panel.
     */
    private final Runnable cameraMoveTask;
    /**
     * Listens to camera pitch changes and keeps isShow3d, its saved preference and the 2D/3D label
     * in step with the actual pitch.
     */
    private final CameraAnimatorChangeListener<Double> myCameraChangeListener;
    private SaveRouteDialog saveRouteDialog;
    private SingleDialog selModeDialog;
    private DeviceNotConnectDialog deviceNotConnectDialog;
    private TipDialog giveUpDialog;
    private SelectAddRouteDialog selectAddRouteDialog;//路线添加类型选择
    private SelectRideModeDialog selectRideModeDialog;
    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;

    private EditMarkPoiDialog addMarkPoiDialog;//添加标点弹窗
    private EditMarkPoiDialog editMarkPoiDialog;//编辑标点弹窗

    /**
     * Routing mode passed to every calculateRoute call. The mode dialogs treat 2 as the ride
     * option and 1 as the drive option, and the value is sent as the route type when saving.
     */
    private int curRideMode = 2;
    /**
     * Id of the newest route snapshot row in DbUtils, or -1 when none exists. saveRouteHistroy
     * passes this id as the previous one when saving and stores the returned id here; revokeRoute
     * follows those links backwards for undo.
     */
    private long lastOpId = -1;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment,
     * normally the main thread, so its delayed tasks can touch views. onDestroyView clears
     * everything still queued on it.
     */
    private final Handler handler = new Handler();

    private AsyncLayoutInflater asyncLayoutInflater;

    /**
     * Map marker that follows the point touched on the elevation chart. It is created on the first
     * selection and moved on later ones; runnable and step 0 delete it and set it to null.
     */
    private PointAnnotation showDistanceMark;

    /**
     * Info window inflated asynchronously beside showDistanceMark to show the distance of the
     * chart point. It is null until the first inflation finishes, and is then hidden and shown
     * rather than recreated.
     */
    private View viewAnnotation;

    private TextView tvAddressDetail;

    /**
     * Temporary highlighted icon for the point of interest whose add or edit dialog is open. Both
     * dialogs delete it when dismissed, and steps 1 to 6 delete it too.
     */
    private PointAnnotation selMarker;

    private MyLineChart lineChart;
    /**
     * Main elevation profile data set, null until the first chart is drawn. The chart gesture
     * listener and runnable switch its vertical highlight line on and off.
     */
    private LineDataSet lineDataSet;

    /**
     * Candidate location for a new waypoint while llBottom6 is visible. clickMap sets it from a
     * tap, and the camera listener then keeps it equal to the map centre, so dragging the map
     * moves the candidate.
     */
    private Point wptMark;
    /**
     * Device location marker, created on the first location event and moved on later ones.
     */
    private PointAnnotation locationMarker;
    private View viewTriangle;
    private TextView tvWptName;
    private ImageView ivWpt;
    private TextView tvWptNum;
    private int curMapStyle;
    /**
     * The single pin outside planning, or the provisional start pin at step 2. It is drawn
     * bottom-anchored with sort key 100, and each new tap replaces it rather than adding another.
     */
    private PointAnnotation setPointMark;
    private MediumBoldTextView tvWptTitle;
    private TextView tvWptCount;
    private LinearLayout viewWptSimple;
    private TextView tvAddress;
    private SetPointDialog setPointDialog;
    private TextView tvAddressA;
    private TextView tvAddressB;
    private ImageView ivCloseWptList;
    private LinearLayout viewStartPlan;
    /**
     * True in steps 1 to 6 and false in step 0. clickMap extends the route only while it is true,
     * and onFragmentVisibleChange leaves the camera alone while it is true.
     */
    private boolean isStartPlan;
    /**
     * Lets the slide-in animation of the top bar and left column run once per planning session;
     * step 0 resets it.
     */
    private boolean hasShowTop;
    private final String wpt_key = "wpt_id";
    private final String mark_point_key = "mark_point_id";

    /**
     * Position of the waypoint opened by showWptDetail; it keeps its previous value when the index
     * is outside markerList.
     */
    private Point clickMarkLatlng = null;
    //拖动排序的起始和结束位置
    private int first_pos = -1;
    /**
     * first_pos is -1 when no drag is in progress and otherwise holds the row where the drag
     * began. end_pos is overwritten on each move step, so after the drop it holds the final row.
     */
    private int end_pos;

    /**
     * Set by showWptDetail so that cameraMoveTask treats the next settle, caused by the animated
     * centring on the waypoint, as not being a user drag. It is reset after that one settle.
     */
    private boolean isClickWpt = false;//是否点击了路点
    /**
     * True until the first style load completes. loadMap uses it to skip resetting the style URI
     * on the first call and to run the initial pitch animation only once.
     */
    private boolean isFirst = true;//是否第一次加载地图

    /**
     * Distance-elevation series plus slope analysis built by updateChart. It drives showLineChart
     * and addSlopeLine, is stored in each snapshot and is handed to the altitude analysis screen.
     */
    private DisEleListEleAnalysisVo altitudeChartData;//高程图数据
    private double maxAltitude;
    private double minAltitude;
    /**
     * Average uphill slope in percent with one decimal, computed as rise divided by distance times
     * 100; it is shown in the tvDescent view.
     */
    private double avgUpSlope;
    private Double altitudeReal;///当前海拔
    /**
     * Total climb rounded to a whole number; it is sent as the route ascent.
     */
    private int sumAscent;
    private double sumDescent;
    private double sumDistance;
    /**
     * One RouteLineInfo per routed segment, in route order: segment i leads from waypoint i to
     * waypoint i + 1. Each holds its polyline plus the GPS, road and elevation lists used for
     * statistics, snapshots and the saved file.
     */
    private List<RouteLineInfo> routeLineInfoList;

    /**
     * Public URL of the uploaded track file, set by uploadALiOSS and sent as the plan URL by
     * addRoute.
     */
    private String aliossUrl;
    /**
     * Place name of waypoint A from reverse geocoding, used as the prefilled area in the save
     * dialog.
     */
    private String curCity;


    /**
     * Index into markerList and wptInfoList of the waypoint being shown, moved or deleted. It is
     * set by showWptDetail and by the list's delete callback, and read later by the asynchronous
     * re-routing callbacks.
     */
    private int showWptIndex;//途径点编号

    /**
     * Coordinates, address and label of each waypoint, kept in the same order and length as
     * markerList and shown by wptAdapter.
     */
    private List<WptInfo> wptInfoList;

    private WptAdapter wptAdapter;

    /**
     * Track file written by createXML during saving. It is uploaded, then renamed after the route
     * number once the server accepts the route.
     */
    private File xmlFile;

    private TextView tvUnit;
    /**
     * Index i matches wptInfoList index i. The first marker is labelled A, the last B and the rest
     * with their index, and clickMap stops adding once the list holds 100.
     */
    private List<PointAnnotation> markerList;//途径点集合
    private LinearLayout llLeft;
    /**
     * Map annotations for points of interest, kept at the same indexes as markPointInfoList.
     */
    private List<PointAnnotation> markPointList;
    private ImageView ivDelete;
    /**
     * True while the full waypoint list and slope view are expanded; setView5Height then uses the
     * 560 dp panel height.
     */
    private boolean isShowPoint;
    private SwipeRecyclerView rvWpt;
    private MediumBoldTextView tvDescent;
    private MediumBoldTextView tvAscent;
    private TextView tv3d;
    private HighLight mHightLight;
    /**
     * True in point-of-interest mode, where map taps open the add-point dialog instead of
     * extending the route. setCreateRouteMode and step 0 turn it off.
     */
    private boolean isSelPoi;
    private TextView mTvMsg;

    private final OnItemStateChangedListener onItemStateChangedListener;
    private final OnItemMoveListener mItemMoveListener;
    private final ActivityResultLauncher<Intent> launcherPoiSearch;
    //隐藏高程图选中点的提示
    private final Runnable runnable;
    private final ActivityResultLauncher<Intent> launcherAddMarkPointType;
    private final ActivityResultLauncher<Intent> launcherEditMarkPointType;

    /**
     * Builds all the final listeners and result launchers. registerForActivityResult must be
     * called before the fragment is created, so the three launchers are registered here. The
     * listeners capture the fragment and read its view fields only when they fire, after initView
     * has run.
     */
    public RouteMapbox1Fragment() {
        //地图移动结束后刷新底部视图和地址
        cameraMoveTask = new Runnable() {
            @Override
            public void run() {
                logMsg("camera move end");
                // While the waypoint detail panel shows, the first settle after tapping a waypoint
                // only shows the detail with a close button. Any later settle means the user
                // dragged the map, so the move controls appear and the new centre is
                // reverse-geocoded into the address views.
                if (llBottom7.getVisibility() == View.VISIBLE) {
                    if (isClickWpt) {
                        isClickWpt = false;
                        viewEditWpt.setVisibility(View.GONE);
                        ivCloseWptDetail.setVisibility(View.VISIBLE);
                        return;
                    }
                    viewEditWpt.setVisibility(View.VISIBLE);
                    ivCloseWptDetail.setVisibility(View.INVISIBLE);
                    getAddress(fixMarker);
                    return;
                }
                // While the new-waypoint panel shows, the settled centre is the candidate; its
                // address is looked up so the new WptInfo can start with it.
                if (llBottom6.getVisibility() == View.VISIBLE) {
                    getAddress(wptMark);
                }
            }
        };
        myCameraChangeListener = new CameraAnimatorChangeListener<Double>() {
            @Override
            public void onChanged(Double pitch) {
                if (isFirst) {
                    return;
                }
                // Any pitch other than exactly 0 counts as 3D. The state is saved so the next
                // visit starts the same way, and the label follows it.
                curPitch = pitch;
                isShow3d = curPitch != 0.0;
                Log.e(TAG, "onChanged  isShow3d==" + isShow3d);
                if (isShow3d) {
                    tv3d.setText(getResString(R.string.map_3d));
                    UserInfoHelper.getInstance().setRouteMapFace(1);
                    return;
                }
                UserInfoHelper.getInstance().setRouteMapFace(0);
                tv3d.setText(getResString(R.string.map_2d));
            }
        };
        onItemStateChangedListener = new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
                Log.e(TAG, "actionState==" + actionState);
                // actionState follows ItemTouchHelper: 0 is idle, which arrives when a dragged row
                // is released, and 2 is dragging.
                if (actionState == 0) {
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                    holder.itemView.findViewById(R.id.view_drag).setVisibility(View.INVISIBLE);
                    // Posted so the reorder runs after the RecyclerView finishes handling the
                    // drop. A drag that ends where it began, or no drag at all, only resets
                    // first_pos.
                    holder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "first_pos==" + first_pos);
                            Log.e(TAG, "end_pos==" + end_pos);
                            // Rows and markers were already swapped during the drag. The list is
                            // relabelled, and dragSortWpt then rebuilds the map segments around
                            // the old and new positions.
                            if (first_pos != -1 && first_pos != end_pos) {
                                updateWpt();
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
                // The drag handle shows while dragging and is hidden again on release.
                if (actionState == 2) {
                    holder.itemView.findViewById(R.id.view_drag).setVisibility(View.VISIBLE);
                }
            }
        };
        // Reorders wptInfoList and markerList live while a row is dragged, so both lists already
        // hold the new order when the drop arrives.
        mItemMoveListener = new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                // Only the first move step of a drag records where it began.
                if (first_pos == -1) {
                    first_pos = fromPosition;
                }
                end_pos = toPosition;
                // Adjacent swaps shift every row between the two positions by one, the same result
                // as removing and reinserting. Moving 1 to 3 in 0,1,2,3: swap(1,2) gives 0,2,1,3
                // and swap(2,3) gives 0,2,3,1. markerList gets the same swaps, so each annotation
                // keeps the index of its row.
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
                // Returning true tells the library the move was accepted, so the row follows the
                // finger.
                wptAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder holder) {
                int position = holder.getAdapterPosition();
                wptInfoList.remove(position);
                wptAdapter.notifyItemRemoved(position);
            }
        };
        // A chosen search result is cached with DbUtils for the search history. It is then handled
        // exactly like a map tap at that spot, followed by an instant camera jump to it.
        launcherPoiSearch = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Log.e("PoiSearchActivity", "getResultCode==" + result.getResultCode());
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                String content = result.getData().getStringExtra("content");
                // Missing extras fall back to 0.0 for both coordinates.
                double lat = result.getData().getDoubleExtra("lat", 0.0);
                double lng = result.getData().getDoubleExtra("lng", 0.0);
                Log.e("PoiSearchActivity", "lat==" + lat);
                Log.e("PoiSearchActivity", "lng==" + lng);
                SearchCacheEntity entity = new SearchCacheEntity();
                entity.setMapType(0);
                entity.setUserId(getUserId());
                entity.setContent(content);
                entity.setLat(lat);
                entity.setLon(lng);
                DbUtils.saveSearchCache(entity);
                // Mapbox points take longitude first.
                Point point = Point.fromLngLat(lng, lat);
                clickMap(point);
                moveCamera(point);
            }
        });
        // Posted 200 ms after a chart touch ends. It hides the info window, removes the map marker
        // that followed the chart, and turns off the chart's marker view and vertical line, so the
        // next chart touch starts clean.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (viewAnnotation != null) {
                    viewAnnotation.setVisibility(View.GONE);
                    viewAnnotationManager.updateViewAnnotation(viewAnnotation,
                            new ViewAnnotationOptions.Builder().anchor(ViewAnnotationAnchor.BOTTOM).build());
                }
                // removePoint ignores null; clearing the field makes the next selection create a
                // new marker.
                removePoint(showDistanceMark);
                showDistanceMark = null;
                if (lineDataSet != null) {
                    lineChart.setMarker(null);
                    lineDataSet.setDrawVerticalHighlightIndicator(false);
                    lineChart.invalidate();
                }
            }
        };
        // Receives the chosen point type number from SelectPointTypeActivity. The open add dialog
        // shows the type, and the temporary selMarker gets the type's image once Glide delivers
        // it. A number that DbUtils cannot find changes nothing.
        launcherAddMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                PointTypeEntity pointType = DbUtils.getPointTypeById(result.getData().getIntExtra("pointNo", 0));
                if (pointType != null) {
                    if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                        addMarkPoiDialog.setTypeInfo(pointType);
                    }
                    // Glide loads asynchronously. The image is put into an inflated view, which
                    // updatePointIcon renders to a bitmap.
                    Glide.with(this).load(pointType.getPointsTypeUrl()).dontAnimate()
                            .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            View view = LayoutInflater.from(context)
                                    .inflate(R.layout.view_mark_point, mapView, false);
                            ImageView ivPoi = view.findViewById(R.id.iv_poi);
                            // Padding is cleared only for the temporary highlighted icon;
                            // permanent point icons keep the layout's padding.
                            ivPoi.setPadding(0, 0, 0, 0);
                            ivPoi.setImageDrawable(drawable);
                            updatePointIcon(selMarker, view);
                        }
                    });
                }
            }
        });
        // Same flow as the add launcher but for the edit dialog. The edited point's permanent icon
        // changes only when the dialog is saved.
        launcherEditMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                int pointNo = result.getData().getIntExtra("pointNo", 0);
                result.getData().getIntExtra("pos", 0);
                PointTypeEntity pointType = DbUtils.getPointTypeById(pointNo);
                if (pointType != null) {
                    if (editMarkPoiDialog != null && editMarkPoiDialog.isShowing()) {
                        editMarkPoiDialog.setTypeInfo(pointType);
                    }
                    Glide.with(this).load(pointType.getPointsTypeUrl()).dontAnimate()
                            .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            View view = LayoutInflater.from(context)
                                    .inflate(R.layout.view_mark_point, mapView, false);
                            ImageView ivPoi = view.findViewById(R.id.iv_poi);
                            ivPoi.setPadding(0, 0, 0, 0);
                            ivPoi.setImageDrawable(drawable);
                            updatePointIcon(selMarker, view);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        homeActivity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and binds views here; the map, lists and listeners are set up in
        // onFragmentFirstVisible.
        View view = inflater.inflate(R.layout.fm_route_maxbox_1, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        // One-time setup when the tab is first shown: creates the route lists, restores the saved
        // style and 2D/3D choice, loads the map, and wires the adapters, title bar and click
        // listeners. Everything that touches routeLineInfoList, markerList or the adapters depends
        // on this having run.
        super.onFragmentFirstVisible();
        routeLineInfoList =new ArrayList<>();
        mapboxNaviHelper = new MapboxNaviHelper();
        routeViewModel.mapType = 1;
        curMapStyle = UserInfoHelper.getInstance().getRouteMapBoxStyle();
        // The label is set before the map loads; the map pitch catches up in the first style
        // callback.
        isShow3d = UserInfoHelper.getInstance().getRouteMapFace()==1;
        Log.e("RouteFragment","isShow3d=="+isShow3d);
        if (isShow3d){
            tv3d.setText(getResString(R.string.map_3d));
        }else {
            tv3d.setText(getResString(R.string.map_2d));
        }
        // Stored style 0 is outdoors, 1 is satellite and any other value is satellite with
        // streets. showMapTypeDialog and changeMapStyleEvent use the same mapping.
        if (curMapStyle ==0){
            loadMap("mapbox://styles/mapbox/outdoors-v11");
        }else  if (curMapStyle ==1){
            loadMap("mapbox://styles/mapbox/satellite-v9");
        }else {
            loadMap("mapbox://styles/mapbox/satellite-streets-v11");
        }
        markPointInfoList = new ArrayList<>();
        markPointList = new ArrayList<>();
        markerList = new ArrayList<>();
        wptInfoList = new ArrayList<>();
        // wptAdapter shows wptInfoList itself, so every change to that list needs a notify call
        // afterwards; updateWpt does this.
        wptAdapter = new WptAdapter(context,R.layout.item_wpt,wptInfoList,rvWpt);
        wptAdapter.setCallBack(new WptAdapter.CallBack() {
            @Override
            public void onDel(int index) {
                // showWptIndex is set first so delWpt works on the tapped row, through the same
                // index used when deleting from the map.
                showWptIndex = index;
                delWpt();
            }
        });
        rvWpt.setLayoutManager(new LinearLayoutManager(context));
        // 开启拖拽
        rvWpt.setLongPressDragEnabled(true);
        // Drag reordering goes through mItemMoveListener, and the drop is handled by
        // onItemStateChangedListener.
        rvWpt.setOnItemMoveListener(mItemMoveListener);
        rvWpt.setOnItemStateChangedListener(onItemStateChangedListener);
        rvWpt.setAdapter(wptAdapter);
        ctvTitle.changeTitle(getResString(R.string.add_route_1));
        ctvTitle.setRightGone();
        ctvTitle.setRightText(getResString(R.string.finish));
        // The finish button, visible from step 4 on, opens the save dialog; isFastClick drops
        // repeated taps.
        ctvTitle.setRightClick(v -> {
            if (isFastClick()){
                return;
            }
            showSaveRouteDialog();
        });
        ctvTitle.setBackClickListener(v -> {
            showGiveUpDialog();
        });
        // The chart's altitude axis label shows the unit chosen in the settings, in parentheses.
        String altitudeUnit = UnitConversionUtil.getAltitudeUnit();
        String yAlt = "("+altitudeUnit+")";
        tvUnit.setText(yAlt);
        initLineChart();
        markPointAdapter = new MarkPointAdapter(R.layout.item_mark_point, markPointInfoList);
        // Only view_delete is registered as a child click, so a tap elsewhere on a row reaches the
        // item click listener and opens the edit dialog.
        markPointAdapter.addChildClickViewIds(R.id.view_delete);
        markPointAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.view_delete){
                    removeMarkPoint(position);
                }
            }
        });
        markPointAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (isFastClick()){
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
        tv3d.setOnClickListener(this);
        viewStartPlan.setOnClickListener(this);
        llLeft.setOnClickListener(this);
        viewAdd.setOnClickListener(this);
        // The guide is shown at most once: DbUtils marks it as seen before it is displayed.
        if (DbUtils.needGuide(Constant.comm_user_id,1)){
            DbUtils.saveGuide(Constant.comm_user_id,1);
            showGuideView();
        }
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first; onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Each time the tab becomes visible outside planning, a new location is requested and the
        // camera jumps to the last known position. During planning the map stays where the user
        // left it.
        if (!isStartPlan && isVisible ){
            LocationHelper.getInstance().getCurLocation();
            if (curLatLng!=null){
                moveCamera(curLatLng);
                routeViewModel.myLat = String.valueOf(curLatLng.latitude());
                routeViewModel.myLon = String.valueOf(curLatLng.longitude());
            }

        }
    }

    private void loadMap(String style){
        // TextUtils.isEmpty covers the first call, when curStyle is still null.
        if (!TextUtils.isEmpty(curStyle) && curStyle.equals(style)){
            return;
        }
        curStyle = style;
        if (!isFirst){
            Log.e("RouteFragment","loadStyleUri");
            mapView.getMapboxMap().loadStyleUri("");
        }
        MapBoxUtils.setupMap(mapView);
        AnnotationPlugin annotationPlugin = (AnnotationPlugin) mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        // The null check makes the managers, the annotation click and long-click listeners and the
        // camera listener a one-time setup, even though loadMap runs for every style change.
        if (annotationPlugin!=null && pointAnnotationManager==null){
            pointAnnotationManager = (PointAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation,
                    new AnnotationConfig("", "point_layer","point_source"));
            // The line manager is placed below point_layer, so route lines draw under the waypoint
            // and point-of-interest icons.
            polylineAnnotationManager = (PolylineAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PolylineAnnotation, new AnnotationConfig("point_layer","line_layer","line_source"));

            // Annotation data decides what a tap means: wpt_id opens the waypoint detail for that
            // index, and mark_point_id opens the edit dialog of the point of interest with that
            // id. Returning true consumes the tap, so the map click listener does not also treat
            // it as a new point.
            pointAnnotationManager.addClickListener((annotation) -> {
                JsonElement data = annotation.getData();
                if ( data != null && data.isJsonObject()){
                    JsonObject jsonObject = data.getAsJsonObject();
                    if (jsonObject!=null){
                        if (jsonObject.has("wpt_id")){
                            int wpt_id = jsonObject.get("wpt_id").getAsInt();
                            showWptDetail(wpt_id);
                        }else if (jsonObject.has("mark_point_id")){
                            int mark_point_id = jsonObject.get("mark_point_id").getAsInt();
                            // Ids are list positions assigned when points are added, and
                            // removeMarkPoint does not renumber them. The entry is therefore found
                            // by id rather than used as an index, and no match opens nothing.
                            int pos = -1 ;
                            for (int i = 0; i < markPointInfoList.size(); i++) {
                                if (markPointInfoList.get(i).getId()==mark_point_id){
                                    pos = i;
                                    break;
                                }
                            }
                            if (pos != -1){
                                showEditMarkPoiDialog(pos);
                            }
                            return true;
                        }
                    }
                }
                return true;
            });

            // Long presses on an annotation are consumed so they do not reach the map long-click
            // handler.
            pointAnnotationManager.addLongClickListener((annotation)->{
                Log.e("RouteFragment","onAnnotationLongClick");
                return true;
            });
            // Fires on every camera frame. It stores the centre as the target of whichever edit
            // panel is open (fixMarker for a waypoint move, wptMark for a new waypoint), then
            // restarts the 200 ms timer so cameraMoveTask runs once after movement stops.
            mapView.getMapboxMap().addOnCameraChangeListener(new OnCameraChangeListener() {
                @Override
                public void onCameraChanged(CameraChangedEventData cameraChangedEventData) {
                    Point centerPoint = mapView.getMapboxMap().getCameraState().getCenter();
                    if (llBottom7.getVisibility() == View.VISIBLE){
                        fixMarker = centerPoint;
                    }else if (llBottom6.getVisibility() == View.VISIBLE){
                        wptMark = centerPoint;
                    }
                    // Debounce: handle the new center only once the camera has settled
                    handler.removeCallbacks(cameraMoveTask);
                    handler.postDelayed(cameraMoveTask,200);

                }
            });
        }
        cameraAnimationsPlugin = (CameraAnimationsPlugin) mapView.getPlugin("MAPBOX_CAMERA_PLUGIN_ID");
        if (viewAnnotationManager==null){
            viewAnnotationManager = mapView.getViewAnnotationManager();
        }
        if (gesturesPlugin == null){
            gesturesPlugin = (GesturesPlugin) mapView.getPlugin("MAPBOX_GESTURES_PLUGIN_ID");
            if (gesturesPlugin != null){
                gesturesPlugin.addOnMapClickListener(point -> {
                    clickMap(point);
                    return true;
                });
               gesturesPlugin.addOnMapLongClickListener(new OnMapLongClickListener() {
                   @Override
                   public boolean onMapLongClick(Point point) {
                       clickMap(point);
                       return true;
                   }
               });
            }
        }
        // The map's first child gets a solid background while the style loads and turns
        // transparent in the load callback.
        mapView.getChildAt(0).setBackgroundColor(getResColor(android.R.color.holo_blue_dark));
            MapboxHelper mapboxHelper = new MapboxHelper();
        mapView.getMapboxMap().loadStyle(mapboxHelper.createStyle(style),style1 ->{
            Log.e("RouteFragment","onStyleLoaded");
            mapView.getChildAt(0).setBackgroundColor(getResColor(android.R.color.transparent));
            // Map labels switch to the device's language.
            StyleInterfaceExtensionKt.localizeLabels(style1, Locale.getDefault());
            // Only on the first load: pitch toward the saved 2D or 3D state over 2 seconds, then
            // attach the pitch listener. pitchBy is relative to the current pitch: +70 for 3D and
            // -85 for 2D.
            if (isFirst){
                isFirst = false;
                Log.e("RouteFragment","isShow3d=="+isShow3d);
                if (isShow3d){
                    if (cameraAnimationsPlugin!=null){
                        Log.e("RouteFragment","pitchBy 70.0");
                        cameraAnimationsPlugin.pitchBy(70.0,new MapAnimationOptions.Builder().duration(2000L).build());
                    }
                }else {
                    if (cameraAnimationsPlugin!=null){
                        Log.e("RouteFragment","pitchBy -85");
                        cameraAnimationsPlugin.pitchBy(-85.0,new MapAnimationOptions.Builder().duration(2000L).build());
                    }
                }
                if (cameraAnimationsPlugin!=null){
                    cameraAnimationsPlugin.addCameraPitchChangeListener(myCameraChangeListener);
                }
            }
            // Without a device position yet, HomeActivity's permission flow is started from here.
            if (curLatLng==null){
                homeActivity.checkLocPermissions(true);
            }
        });
    }

    /**
     * Gives a map tap, long press or search result its meaning. Outside planning it drops a single
     * pin and opens SetPointDialog, or opens the add dialog in point-of-interest mode. During
     * planning it opens the add dialog in point-of-interest mode, starts or moves a new-waypoint
     * candidate in steps 4 and 5, only pans during a waypoint move, and otherwise adds the next
     * route point.
     */
    public void clickMap(Point latLng){
        if (isStartPlan){
            if (isSelPoi){
                showAddMarkPoiDialog(latLng);
                return;
            }
            // At 100 markers, route taps are ignored; the point-of-interest branch above still
            // works.
            if (markerList.size()==100){
                return;
            }
            // From the preview panel, a tap opens step 5 with the tapped spot as the candidate.
            // tvAddress is cleared and the camera eases there; the camera listener and
            // cameraMoveTask then keep wptMark at the centre and fill in its address, while ivWpt
            // marks the centre.
            if (llBottom5.getVisibility() == View.VISIBLE){
                setBottomViewState(5);
                wptMark = latLng;
                tvAddress.setText("");
                moveCameraWithAnim(wptMark);
                ivWpt.setVisibility(View.VISIBLE);
            }else {
                if (llBottom6.getVisibility() == View.VISIBLE){
                    wptMark = latLng;
                    tvAddress.setText("");
                    moveCameraWithAnim(wptMark);
                    ivWpt.setVisibility(View.VISIBLE);
                }else {
                    // During a waypoint move a tap only pans; the camera listener turns the new
                    // centre into fixMarker.
                    if (llBottom7.getVisibility() == View.VISIBLE){
                        moveCameraWithAnim(latLng);
                    }else {
                        // In steps 1 to 3 the tap becomes the next route point through addMark.
                        addMark(latLng);
                    }

                }
            }
        }else {
            // Outside planning, point-of-interest mode closes the candidate panel and restores the
            // route buttons before opening the add dialog.
            if (isSelPoi){
                llBottom6.setVisibility(View.GONE);
                ivAddRoute.setVisibility(View.VISIBLE);
                ivRouteList.setVisibility(View.VISIBLE);
                showAddMarkPoiDialog(latLng);
                return;
            }
            // Each tap replaces the previous pin; the dialog offers setting it as start A or end
            // B.
            View view = LayoutInflater.from(context).inflate(R.layout.view_first_point,mapView,false);
            removePoint(setPointMark);
            setPointMark = addLocPoint(view,latLng);
            showSetPointDialog(latLng);
        }
    }


    @Override
    public void onClick(View v) {
        // Handlers that open screens use isFastClick to drop repeated taps.
        int id = v.getId();
        if (id == R.id.iv_altitude) {
            homeActivity.checkLocPermissions(true);
        } else if (id == R.id.rl_altitude) {
            // moveCamera returns early while curLatLng is null, so before the first position these
            // buttons only start the permission check.
            moveCamera(curLatLng, 15);
            homeActivity.checkLocPermissions(true);
        } else if (id == R.id.iv_add_route) {
            showSelectAddRouteDialog();
        } else if (id == R.id.iv_route_list) {
            jumpPage(RouteManageActivity.class);
        } else if (id == R.id.iv_map_select) {
            showMapTypeDialog();
        } else if (id == R.id.iv_location) {
            moveCamera(curLatLng, 15);
            homeActivity.checkLocPermissions(true);
        } else if (id == R.id.iv_ride_mode_switch) {
            // In point-of-interest mode this button leaves that mode by returning to the step that
            // fits the waypoint count: none gives step 1, one gives step 3, and two or more give
            // step 4. Each of these steps calls setCreateRouteMode. The same count-to-step mapping
            // is used after closing a detail, cancelling a move and undoing.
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
            //先隐藏编辑中界面
            revokeRoute();
        } else if (id == R.id.ll_set_start) {
            setCreateAPointView();
        } else if (id == R.id.ll_set_end) {
            setCreateBPointView();
        } else if (id == R.id.iv_add_poi) {
            // A second tap while already in point-of-interest mode does nothing.
            if (!isSelPoi) {
                setAddPointMode();
            }
        } else if (id == R.id.iv_search) {
            if (!isFastClick()) {
                Intent intent = new Intent(context, PoiSearchActivity.class);
                // mapType 1 is passed to the search screen, and the result arrives in
                // launcherPoiSearch.
                intent.putExtra("mapType", 1);
                launcherPoiSearch.launch(intent);
            }
        } else if (id == R.id.view_point_switch) {
            if (isShowPoint) {
                closeWptList();
            } else {
                showWptList();
            }
        } else if (id == R.id.iv_look_out) {
            if (!isFastClick()) {
                // The chart data travels through the shared routeViewModel; only the altitude
                // range goes in the Intent.
                routeViewModel.altitudeChartData = altitudeChartData;
                Intent intent = new Intent(context, AltitudeAnalysisActivity.class);
                intent.putExtra("maxAltitude", maxAltitude);
                intent.putExtra("minAltitude", minAltitude);
                startActivity(intent);
            }
        } else if (id == R.id.iv_close_wpt) {
            // Closing the new-waypoint panel returns to the preview step without adding anything.
            setBottomViewState(4);
        } else if (id == R.id.view_set_end) {
            insertEndPoint();
        } else if (id == R.id.view_set_wpt) {
            insertWpt();
        } else if (id == R.id.view_wpt_count) {
            // The first tap expands the full list, the slope view and the larger panel. When
            // already expanded, this only brings back the list views that iv_close_wpt_list hid,
            // without changing isShowPoint.
            if (!isShowPoint) {
                rvWpt.setVisibility(View.VISIBLE);
                ivCloseWptList.setVisibility(View.VISIBLE);
                tvWptTitle.setVisibility(View.VISIBLE);
                viewWptSimple.setVisibility(View.GONE);
                isShowPoint = true;
                ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
                //展开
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
            //关闭航点完整信息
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
            // Cancelling a move leaves the waypoint where it was and returns to the step that fits
            // the count.
            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else {
                setBottomViewState(4);
            }
        } else if (id == R.id.tv_confirm) {
            // Commits the move of waypoint showWptIndex to fixMarker.
            moveWpt();
        } else if (id == R.id.iv_close_wpt_list) {
            //关闭航点列表
            ivCloseWptList.setVisibility(View.GONE);
            // Collapses to the one-line summary while isShowPoint stays true.
            viewWptSimple.setVisibility(View.VISIBLE);
            rvWpt.setVisibility(View.GONE);
            tvWptTitle.setVisibility(View.GONE);
        } else if (id == R.id.tv_3d) {
            switch3d();
        }
    }


    /**
     * Adds the candidate wptMark as a via point just before the last waypoint B. The leg from the
     * previous waypoint's track to the candidate is routed here, and the leg from the candidate to
     * B in calculateAgain. The old last segment is replaced only after both succeed, so a failure
     * of either leaves the route as it was.
     */
    private void insertWpt() {
        if (wptMark == null) {
            return;
        }

        // The leg starts at the last track point of the second-to-last segment, which ends at the
        // waypoint before B; with fewer than two segments it starts at the marker before B. For
        // A,1,B with segments A→1 and 1→B, it starts at the end of A→1. At least two markers are
        // expected.
        Point lastPoint;
        //如果道路的条数不少于2的话
        if (routeLineInfoList.size() >= 2) {
            List<Point> trkLatLng = routeLineInfoList.get(routeLineInfoList.size() - 2).getPolylineAnnotation().getPoints();
            lastPoint = trkLatLng.get(trkLatLng.size() - 1);
        } else {
            lastPoint = markerList.get(markerList.size() - 2).getPoint();
        }

        showNoCancelLoadingDialog();
        Point nextPoint = wptMark;
        // Both legs are collected here in route order and inserted together once the second one
        // returns.
        List<List<ElevationResponse>> sessionElevationResponseList = new ArrayList<>();
        List<List<String>> sessionRoadList = new ArrayList<>();
        List<List<LatLngBean>> sessionGpsList = new ArrayList<>();
        List<List<Point>> sessionTrkLatLng = new ArrayList<>();
        // 请求路线
        mapboxNaviHelper.calculateRoute(lastPoint, nextPoint, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<Point> trkLatLng, List<LatLngBean> newPoints, List<String> angleList, List<ElevationResponse> dataList) {
                sessionElevationResponseList.add(dataList);
                sessionRoadList.add(angleList);
                sessionGpsList.add(newPoints);
                sessionTrkLatLng.add(trkLatLng);

                calculateAgain(sessionElevationResponseList, sessionRoadList, sessionGpsList, sessionTrkLatLng);
            }

            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }
        });
    }

    /**
     * Second leg of insertWpt: routes from the end of the first new leg to the current B, then
     * commits. The new marker goes just before B and the WptInfo just before the last entry; the
     * old last segment is removed and both new legs are inserted at its index. With A,B and one
     * segment, index 0 is removed and the legs land at 0 and 1, giving A,1,B.
     */
    private void calculateAgain(List<List<ElevationResponse>> sessionElevationResponseList,
                                List<List<String>> sessionRoadList,
                                List<List<LatLngBean>> sessionGpsList,
                                List<List<Point>> sessionTrkLatLng) {
        Point nextPoint;
        Point lastPoint;
        List<Point> trkLatLng = sessionTrkLatLng.get(sessionTrkLatLng.size() - 1);
        lastPoint = trkLatLng.get(trkLatLng.size() - 1);

        nextPoint = markerList.get(markerList.size() - 1).getPoint();

        mapboxNaviHelper.calculateRoute(lastPoint, nextPoint, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<Point> trkLatLng, List<LatLngBean> newPoints, List<String> angleList, List<ElevationResponse> dataList) {
                hideLoadingDialog();
                sessionElevationResponseList.add(dataList);
                sessionRoadList.add(angleList);
                sessionGpsList.add(newPoints);
                sessionTrkLatLng.add(trkLatLng);

                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.view_mark_route, mapView, false);
                PointAnnotation pointAnnotation = addPoint(view, wptMark);
                // Inserting at size - 1 keeps B last; updateMark then relabels all markers and
                // refreshes their wpt_id data.
                markerList.add(markerList.size() - 1, pointAnnotation);
                updateMark();

                // Inserting at size - 1 keeps B's WptInfo last, matching the marker order.
                addWptInfo(wptMark.latitude(), wptMark.longitude(), wptInfoList.size() - 1);

                int index = routeLineInfoList.size() - 1;

                delDataByIndex(index);

                // index + i puts the first new leg at the removed segment's index and the second
                // right after it.
                for (int i = 0; i < sessionTrkLatLng.size(); i++) {
                    //画线
                    addRouteInfo(sessionTrkLatLng.get(i), sessionGpsList.get(i), sessionRoadList.get(i), sessionElevationResponseList.get(i), index + i);
                }
                // Returns to the preview before updateChart recomputes the totals and saves a
                // snapshot.
                setBottomViewState(4);

                //刷新爬升曲线
                updateChart();
            }

            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }
        });
    }

    /**
     * Appends the candidate as the new last waypoint. It routes from the final track point of the
     * last segment to the candidate and, on success, adds a marker, a WptInfo and a segment at the
     * end. updateMark moves the B label to the new marker and numbers the old B.
     */
    private void insertEndPoint() {
        if (wptMark == null) {
            return;
        }
        // With no segment there is no track end to extend from, so nothing happens.
        if (routeLineInfoList.size() <= 0) {
            return;
        }
        showNoCancelLoadingDialog();
        List<Point> trkLatLng = routeLineInfoList.get(routeLineInfoList.size() - 1).getPolylineAnnotation().getPoints();
        Point lastPoint = trkLatLng.get(trkLatLng.size() - 1);
        Point nextPoint = wptMark;
        // 请求路线
        mapboxNaviHelper.calculateRoute(lastPoint, nextPoint, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<Point> trkLatLng, List<LatLngBean> newPoints, List<String> angleList, List<ElevationResponse> dataList) {
                hideLoadingDialog();
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.view_mark_route, mapView, false);
                PointAnnotation pointAnnotation = addPoint(view, wptMark);
                markerList.add(pointAnnotation);
                updateMark();
                addWptInfo(wptMark.latitude(), wptMark.longitude());
                setBottomViewState(4);
                //画线
                addRouteInfo(trkLatLng, newPoints, angleList, dataList);

                //刷新爬升曲线
                updateChart();
            }

            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }
        });


    }


    /**
     * Undo. An open candidate or move panel is closed first. Otherwise lastOpId steps back one
     * snapshot and the whole route is rebuilt from that snapshot's JSON file. When no earlier
     * snapshot exists, the points of interest are cleared if there are any, or else the last
     * waypoint is removed by hand.
     */
    private void revokeRoute() {
        if (llBottom6.getVisibility() == View.VISIBLE || llBottom7.getVisibility() == View.VISIBLE) {
            setBottomViewState(4);
            return;
        }
        // The row for lastOpId is the current snapshot; its getLastOpId is the id that was passed
        // as the previous one when it was saved.
        RouteOpEntity routeOpEntity = DbUtils.loadRouteOp(lastOpId);
        //没有记录了，直接将当前显示编辑的内容清除
        if (routeOpEntity == null) {
            lastOpId = -1;
            if (markPointInfoList.size() > 0) {
                cleatAllMarkPoint();
            } else {
                revokePoint();
            }

            return;
        }
        long opId = routeOpEntity.getLastOpId();
        logMsg("opId==" + opId);
        // -1 marks the first snapshot of the chain, so there is nothing earlier to restore.
        if (opId == -1) {
            lastOpId = -1;
            if (markPointInfoList.size() > 0) {
                cleatAllMarkPoint();
            } else {
                revokePoint();
            }
            return;
        }
        // lastOpId moves back before the file is read, so the next saveRouteHistroy links its
        // snapshot onto the restored one.
        lastOpId = opId;
        logMsg("lastOpId==" + lastOpId);
        RouteOpEntity historyRouteOpEntity = DbUtils.loadRouteOp(lastOpId);
        if (historyRouteOpEntity == null) {
            return;
        }
        showNoCancelLoadingDialog();
        // The file is read and parsed in doOnIOThread; the parsed RouteHistory, handed over with
        // setT, is applied in doOnUIThread.
        doTask(new Task<RouteHistory>() {
            @Override
            public void doOnIOThread() {
                //读取文件，取出数据
                setT(GsonUtils.json2Bean(FileUtil.readFile(historyRouteOpEntity.getFilePath()), RouteHistory.class));
            }

            @Override
            public void doOnUIThread(RouteHistory history) {
                hideLoadingDialog();
                if (history != null) {
                    // Markers, lines and the waypoint list are cleared and rebuilt from the
                    // snapshot, not compared with the current state.
                    clearAllLineAndWpt();

                    sumDistance = history.getSumDistance();
                    avgUpSlope = history.getAvgUpSlope();
                    sumAscent = history.getSumAscent();
                    sumDescent = history.getSumDescent();
                    minAltitude = history.getMinAltitude();
                    maxAltitude = history.getMaxAltitude();
                    wptInfoList.addAll(history.getWptInfoList());

                    List<List<String>> allRoadList = history.getAllRoadList();
                    List<List<LatLngBean>> allGpsList = history.getAllGpsList();
                    List<List<ElevationResponse>> allElevationResponseList = history.getAllElevationResponseList();
                    altitudeChartData = history.getAltitudeChartData();

                    Log.e("RouteFragment", "allGpsList==" + allGpsList.size());
                    Log.e("RouteFragment", "allRoadList==" + allRoadList.size());
                    Log.e("RouteFragment", "allElevationResponseList==" + allElevationResponseList.size());
                    Log.e("RouteFragment", "wptInfoList==" + wptInfoList.size());
                    Log.e("RouteFragment", "sumDistance==" + sumDistance);

                    UnitBean unitBean = UnitConversionUtil.distanceSetting(sumDistance);
                    tvDistance.setText(unitBean.getValue());
                    tvDistanceUnit.setText(unitBean.getUnit());

                    UnitBean unitBean1 = UnitConversionUtil.altitudeSetting1(sumAscent);
                    tvAscent.setText(unitBean1.getValue());
                    tvAscentUnit.setText(unitBean1.getUnit());
                    // The third statistic is the average uphill slope in percent, written into the
                    // descent views.
                    tvDescent.setText(String.valueOf(avgUpSlope));
                    tvDescentUnit.setText("%");
                    //绘制高程分析图表
                    int[] altitudeDifference = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()),
                            Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                    // These locals shadow the altitude fields. The y axis runs from element 1 up
                    // to element 1 plus five times element 0, so [50, 200] gives 200 to 450.
                    int maxAltitude = altitudeDifference[0];
                    int minAltitude = altitudeDifference[1];
                    showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), minAltitude + maxAltitude * 5, minAltitude);

                    // updateWpt relabels the restored WptInfo entries and refreshes the list and
                    // summary.
                    updateWpt();

                    // Segments are redrawn from their stored GPS points; later routing reads track
                    // ends from these new polylines.
                    reDrawLine(allGpsList, allRoadList, allElevationResponseList);

                    //绘制航点
                    reDrawWpt();

                    // Points of interest are replaced with the snapshot's list and redrawn with
                    // ids reset to list positions.
                    cleatAllMarkPoint();
                    markPointInfoList.addAll(history.getMarkPointInfoList());

                    Log.e("RouteFragment", "markPointInfoList==" + markPointInfoList.size());
                    markPointAdapter.notifyDataSetChanged();

                    //绘制兴趣点
                    reDrawMarkPoint();

                    // Picks the step from the restored waypoint count, using the same mapping as
                    // elsewhere.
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
     * Rebuilds one polyline per segment from its stored GPS points and appends it with its road
     * and elevation lists. The three lists must have matching sizes, one entry per segment.
     */
    private void reDrawLine(List<List<LatLngBean>> allGpsList, List<List<String>> allRoadList, List<List<ElevationResponse>> allElevationResponseList) {
        for (int i = 0; i < allGpsList.size(); i++) {
            List<Point> trkLatLng = new ArrayList<>();

            List<LatLngBean> latLngBeanList = allGpsList.get(i);
            for (LatLngBean latLngBean : latLngBeanList) {
                trkLatLng.add(Point.fromLngLat(latLngBean.longitude, latLngBean.latitude));
            }

            addRouteInfo(trkLatLng, allGpsList.get(i), allRoadList.get(i), allElevationResponseList.get(i));

        }
    }

    /**
     * Draws a labelled marker for each WptInfo and tags it with wpt_id = index. A null annotation
     * is still added, so markerList and wptInfoList keep the same length.
     */
    private void reDrawWpt() {
        for (int i = 0; i < wptInfoList.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);

            // The first marker is A, the last B and the rest their index; a single waypoint is A.
            if (i == 0) {
                tvName.setText("A");
            } else if (i == wptInfoList.size() - 1) {
                tvName.setText("B");
            } else {
                tvName.setText(String.valueOf(i));
            }

            PointAnnotation pointAnnotation = addPoint(view, Point.fromLngLat(wptInfoList.get(i).getLng(), wptInfoList.get(i).getLat()));

            if (pointAnnotation != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("wpt_id", i);
                pointAnnotation.setData(jsonObject);
            }
            markerList.add(pointAnnotation);

        }
    }

    /**
     * Resets each point's id to its list position, draws it with the plain layout icon and tags it
     * with the same id. It then starts one Glide load per point, which swaps in the type's image
     * when it arrives.
     */
    private void reDrawMarkPoint() {
        for (int i = 0; i < markPointInfoList.size(); i++) {
            markPointInfoList.get(i).setId(i);

            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);

            PointAnnotation pointAnnotation = addPoint(view, Point.fromLngLat(markPointInfoList.get(i).getLng(), markPointInfoList.get(i).getLat()));
            if (pointAnnotation != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("mark_point_id", i);
                pointAnnotation.setData(jsonObject);
            }

            markPointList.add(pointAnnotation);

        }
        markPointAdapter.notifyDataSetChanged();
        for (int i = 0; i < markPointInfoList.size(); i++) {
            loadMarkPointIcon(i);
        }
    }

    /**
     * Loads the type image for point pos and redraws that annotation's icon when the image
     * arrives. pos is used as an index again at that moment, and updatePointIcon ignores a null
     * annotation.
     */
    private void loadMarkPointIcon(int pos) {
        //加载地图标记图片
        Glide.with(this)
                .load(markPointInfoList.get(pos).getPointTypeEntity().getPointsTypeUrl())
                .dontAnimate()
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = view.findViewById(R.id.iv_poi);
                        ivPoi.setImageDrawable(resource);
                        updatePointIcon(markPointList.get(pos), view);
                    }
                });
    }


    /**
     * Routes the first segment between markers 0 and 1. On failure, revokePoint removes the
     * just-added end point B, leaving a single start point.
     */
    private void searchRouteResult() {
        logMsg("searchRouteResult");
        showNoCancelLoadingDialog();
        Point origin = markerList.get(0).getPoint();
        Point destination = markerList.get(1).getPoint();
        mapboxNaviHelper.calculateRoute(origin, destination, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<Point> waypoints, List<LatLngBean> gpsLatLngList, List<String> roadTypeList, List<ElevationResponse> elevationResponseList) {
                hideLoadingDialog();
                addRouteInfo(waypoints, gpsLatLngList, roadTypeList, elevationResponseList);
                // BottomSheetBehavior.STATE_COLLAPSED has the value 4, so this shows the preview
                // step.
                setBottomViewState(BottomSheetBehavior.STATE_COLLAPSED);
                updateChart();

            }

            @Override
            public void onFailure() {
                revokePoint();
                showToast(getResString(R.string.route_search_error));
                hideLoadingDialog();
            }
        });
    }

    /**
     * Recomputes every route statistic from the segments, then shows them. doOnIOThread re-tags
     * the waypoints, joins all segments' GPS and elevation samples, sums the distance, builds the
     * distance-elevation series and slope analysis, derives ascent, slope and altitude range, and
     * writes a snapshot. doOnUIThread then closes the loading dialog and refreshes the labels and
     * chart.
     */
    private void updateChart() {
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void unused) {
                // The loading dialog opened by the calling edit is closed here, after the
                // recompute.
                hideLoadingDialog();

                Log.e("RouteFragment", "sumDistance==" + sumDistance);

                UnitBean unitBean = UnitConversionUtil.distanceSetting(sumDistance);
                tvDistance.setText(unitBean.getValue());
                tvDistanceUnit.setText(unitBean.getUnit());
                UnitBean ascentBean = UnitConversionUtil.altitudeSetting1(sumAscent);
                tvAscent.setText(ascentBean.getValue());
                tvAscentUnit.setText(ascentBean.getUnit());
                tvDescent.setText(String.valueOf(avgUpSlope));
                tvDescentUnit.setText("%");
                int[] altitudeDifference = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), altitudeDifference[1] + altitudeDifference[0] * 5, altitudeDifference[1]);

            }

            @Override
            public void doOnIOThread() {
                Log.e("RouteFragment", "updateChart");
                Log.e("RouteFragment", "routeLineInfoList==" + routeLineInfoList.size());
                Log.e("RouteFragment", "wptInfoList==" + wptInfoList.size());
                Log.e("RouteFragment", "markerList==" + markerList.size());
                Log.e("RouteFragment", "markPointList==" + markPointList.size());

                // Tags are rebuilt so tap indexes match the current order after inserts, moves,
                // deletions and drags.
                for (int i = 0; i < markerList.size(); i++) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("wpt_id", i);
                    markerList.get(i).setData(jsonObject);
                }

                // Distance is recomputed from zero each time.
                sumDistance = 0;

                List<LatLngBean> gpsLatLngList = new ArrayList<>();
                List<ElevationResponse> elevationResponseList = new ArrayList<>();
                for (int i = 0; i < routeLineInfoList.size(); i++) {
                    gpsLatLngList.addAll(routeLineInfoList.get(i).getGpsList());
                    elevationResponseList.addAll(routeLineInfoList.get(i).getElevationResponseList());
                }

                // Distance is the sum of leg lengths between consecutive GPS samples across all
                // segments, so a segment's first sample joins the previous segment's last. Fewer
                // than two samples give 0.
                if (gpsLatLngList.size() >= 2) {
                    for (int i = 0; i < gpsLatLngList.size() - 1; i++) {
                        sumDistance += MapUtils.getDistance(gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude, gpsLatLngList.get(i + 1).longitude, gpsLatLngList.get(i + 1).latitude);
                    }
                }

                Log.e("RouteFragment", "gpsLatLngList==" + gpsLatLngList.size());
                Log.e("RouteFragment", "elevationResponseList==" + elevationResponseList.size());

                List<Double> allEleList = new ArrayList<>();
                double distance = 0;
                List<double[]> distanceEleLatLngList = new ArrayList<>();
                if (elevationResponseList.size() > 0) {
                    // The series is built only when every GPS sample has an elevation; otherwise
                    // it stays empty.
                    if (elevationResponseList.size() == gpsLatLngList.size()) {
                        for (int i = 0; i < elevationResponseList.size(); i++) {
                            //距离 高度 纬度 经度
                            double[] disEleLatLngData = new double[4];
                            // Each row is {cumulative distance, elevation, latitude, longitude},
                            // and the first row is at distance 0. Two samples 120 apart with
                            // elevations 10 and 14 give {0, 10, …} and {120, 14, …}.
                            if (i == 0) {
                                disEleLatLngData[0] = 0;
                                disEleLatLngData[1] = elevationResponseList.get(i).getElevation();
                            } else {
                                distance += MapUtils.getDistance(gpsLatLngList.get(i - 1).longitude, gpsLatLngList.get(i - 1).latitude, gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude);
                                disEleLatLngData[0] = distance;
                                disEleLatLngData[1] = elevationResponseList.get(i).getElevation();
                            }
                            disEleLatLngData[2] = gpsLatLngList.get(i).latitude;
                            disEleLatLngData[3] = gpsLatLngList.get(i).longitude;
                            distanceEleLatLngList.add(disEleLatLngData);
                            allEleList.add(elevationResponseList.get(i).getElevation());
                        }
                    }
                }

                // SlopeUtil splits the series into graded stretches; altitudeChartData keeps the
                // series with that analysis for the chart and the altitude analysis screen.
                List<EleAnalysisResponseVo> eleAnalysisResponseVoList = SlopeUtil.getEleAnalysis(distanceEleLatLngList);
                altitudeChartData = SlopeUtil.extractDisEleList(distanceEleLatLngList, eleAnalysisResponseVoList);

                // rise is the total climb over the series, from AppUtils.getSumRise.
                double rise = AppUtils.getSumRise(distanceEleLatLngList);
                Log.e("RouteFragment", "rise==" + rise);
                // Slope stays 0 when rise is 0. A rise of 50 over a distance of 3000 gives 1.666…,
                // which the next step rounds to 1.7.
                double upSlope = 0;
                if (rise != 0) {
                    upSlope = rise / sumDistance * 100;
                }
                Log.e("RouteFragment", "avgUpSlope==" + upSlope);
                // Building the BigDecimal from the String keeps the decimal value as printed
                // before rounding.
                avgUpSlope = new BigDecimal(String.valueOf(upSlope)).setScale(1, RoundingMode.HALF_UP).doubleValue();
                // HALF_DOWN rounds an exact half down: 12.5 becomes 12, while 12.6 becomes 13.
                sumAscent = new BigDecimal(String.valueOf(rise)).setScale(0, RoundingMode.HALF_DOWN).intValue();
                sumDescent = new BigDecimal(String.valueOf(0.0)).setScale(1, RoundingMode.HALF_UP).doubleValue();
                // With no elevations, min and max keep their previous values. Otherwise both are
                // rounded to whole units with HALF_UP, so 812.5 becomes 813.
                if (allEleList.size() > 0) {
                    minAltitude = Collections.min(allEleList);
                    maxAltitude = Collections.max(allEleList);
                    minAltitude = new BigDecimal(String.valueOf(minAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                    maxAltitude = new BigDecimal(String.valueOf(maxAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                }

                // Each recompute ends with a snapshot, which gives revokeRoute a state to return
                // to.
                saveRouteHistroy();
            }
        });
    }

    /**
     * Writes the current route to a JSON file named after the current time, under the user's
     * route_history folder. The file holds the waypoints, the per-segment GPS, road and elevation
     * lists, the points of interest, the statistics and the chart data. DbUtils records the file
     * linked to the previous lastOpId and returns the new id.
     */
    private void saveRouteHistroy() {
        doTask(new Task<Void>() {
            @Override
            public void doOnIOThread() {
                List<List<LatLngBean>> allGpsList = new ArrayList<>();
                List<List<String>> allRoadList = new ArrayList<>();
                List<List<ElevationResponse>> allElevationResponseList = new ArrayList<>();
                // Per-segment lists keep their boundaries, so reDrawLine can rebuild exactly one
                // polyline per segment.
                for (RouteLineInfo bean : routeLineInfoList) {
                    allGpsList.add(bean.getGpsList());
                    allRoadList.add(bean.getRoadList());
                    allElevationResponseList.add(bean.getElevationResponseList());
                }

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
                //存储到本地文件
                String path = FileUtil.getExternalFilesDir() + File.separator + getUserId() + File.separator + "route_history" + File.separator + System.currentTimeMillis() + ".txt";
                FileUtil.writeFile(path, json);
                logMsg("lastOpId==" + lastOpId);
                // The returned id becomes the head of the undo chain.
                lastOpId = DbUtils.saveRouteHistory(path, lastOpId);
                logMsg("lastOpId 11111==" + lastOpId);
            }

            @Override
            public void doOnUIThread(Void unused) {

            }
        });
    }

    /**
     * Draws the elevation profile. x is the distance from the first sample and y the altitude
     * converted to the user's unit; each entry carries its map Point so a selection can mark the
     * map. Null or empty data leaves the chart as it was, and max and min fix the y-axis range.
     */
    private void showLineChart(DisEleListEleAnalysisVo dataBean, Drawable fillDrawable, int fillColor, double max, double min) {
        Log.i("showLineChart", "max=" + max + "min=" + min);
        if (dataBean == null) {
            return;
        }
        List<double[]> disEle = dataBean.disEle;
        if (disEle == null || disEle.size() == 0) {
            return;
        }

        // Clears first so the new data set and axis settings replace the old ones.
        lineChart.clear();

        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.removeAllLimitLines();

        // 移除旧的数据集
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
        yAxis.setAxisMinimum((float) min);
        yAxis.setAxisMaximum((float) max);
        // The range is fixed and exactly two labels are forced, so only the bottom and top values
        // are printed, each rounded to a whole number.
        yAxis.setLabelCount(2, true);


        List<Entry> values = new ArrayList<>();
        // x values are shifted so the first sample sits at 0.
        double beginDistance = disEle.get(0)[0];
        for (double[] pointData : disEle) {
            Entry entry = new Entry((float) (pointData[0] - beginDistance), UnitConversionUtil.altitudeData(pointData[1]));
            // Series rows store latitude at index 2 and longitude at index 3; Point takes
            // longitude first.
            entry.setData(Point.fromLngLat(pointData[3], pointData[2]));
            values.add(entry);
        }


        double beginX = disEle.get(0)[0];
        double endX = disEle.get(disEle.size() - 1)[0];
        // The axis length is truncated to an int, so a profile from 0 to 2345.8 gets an axis from
        // 0 to 2345.
        int size = (int) (endX - beginX);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(size);
        xAxis.setLabelCount(4, true);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Only a label at or past the axis end carries the unit. When its value is 10 or
                // less, an extra space character follows the unit.
                if (value >= size) {
                    UnitBean distanceBean = UnitConversionUtil.distanceSetting(value);
                    double v = Double.parseDouble(distanceBean.getValue());
                    if (v > 10) {
                        return distanceBean.getValue() + "(" + UnitConversionUtil.getUnit() + ")";
                    } else {
                        return distanceBean.getValue() + "(" + UnitConversionUtil.getUnit() + ")\u2005";
                    }
                } else {
                    return UnitConversionUtil.distanceSetting(value).getValue();
                }
            }
        });

        // 设置数据1  参数1：数据源 参数2：图例名称
        lineDataSet = new LineDataSet(values, "");
        lineDataSet.setDrawIcons(true);                     // 设置是否显示圆点处的资源文件

        lineDataSet.setLineWidth(1f);                       // 设置线的宽度
        lineDataSet.setDrawCircleHole(false);               // 设置是否显示空心圆点
        lineDataSet.setDrawValues(false);                   // 设置是否显示线上资源的字体值

        lineDataSet.setDrawCircles(false);                   // 设置是否显示圆点

        lineDataSet.setColor(fillColor);
        lineDataSet.setFormLineWidth(1f);                   // 设置图例线条宽度
        lineDataSet.setFormSize(5f);                        // 设置图例形状大小

        lineDataSet.setIconsOffset(MPPointF.getInstance(5, 5));
        // Fill is drawn down to the y-axis minimum instead of 0, so the area under a high-altitude
        // profile reaches the bottom of the chart.
        lineDataSet.setFillFormatter((iLineDataSet, lineDataProvider) -> {
            return lineChart.getAxisLeft().getAxisMinimum();
        });
        // 如果是false的话就不绘制填充
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillDrawable(fillDrawable);
        // Only the vertical guide is used, and a chart touch switches it on.
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);
        // Slope-coloured overlays are added after the main set, so they draw over it.
        addSlopeLine(dataSets, disEle);
        // 将数据插入
        LineData lineData = new LineData(dataSets);
        // 设置数据
        lineChart.setData(lineData);
        // 刷新
        lineChart.invalidate();

    }

    /**
     * Offers three ways to add a route: plan on the map after the device check, import a file, or
     * import from another service.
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
     * Enters step 1 only when a position exists, both location permissions are granted and the
     * location service is on. Any failed check starts HomeActivity's permission flow instead.
     */
    private void startPlan() {
        if (curLatLng == null) {
            homeActivity.checkLocPermissions(true);
            return;
        }
        String[] perms = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        if (EasyPermissions.hasPermissions(context, perms)) {
            boolean b = AppUtils.isOpenLocationService(context);
            if (b) {
                setBottomViewState(1);
            } else {
                homeActivity.checkLocPermissions(true);
            }
        } else {
            homeActivity.checkLocPermissions(true);
        }

    }

    /**
     * The dialog is reused, but its item listeners are set again on each call. Each item saves the
     * choice, moves the selection mark, closes the dialog and reloads the style with the mapping
     * used in onFragmentFirstVisible.
     */
    private void showMapTypeDialog() {
        if (routeMapTypeSelectDialog == null) {
            routeMapTypeSelectDialog = new RouteMapTypeSelectDialog(context, 0);
        }
        routeMapTypeSelectDialog.setSelect(curMapStyle);
        routeMapTypeSelectDialog.getViewMapItem1().setOnClickListener((v) -> {
            curMapStyle = 0;
            UserInfoHelper.getInstance().setRouteMapStyle(curMapStyle);
            routeMapTypeSelectDialog.setSelect(0);
            routeMapTypeSelectDialog.dismiss();
            loadMap("mapbox://styles/mapbox/outdoors-v11");
        });
        routeMapTypeSelectDialog.getViewMapItem2().setOnClickListener((v) -> {
            curMapStyle = 1;
            UserInfoHelper.getInstance().setRouteMapStyle(curMapStyle);
            routeMapTypeSelectDialog.setSelect(1);
            routeMapTypeSelectDialog.dismiss();
            loadMap("mapbox://styles/mapbox/satellite-v9");
        });
        routeMapTypeSelectDialog.getViewMapItem3().setOnClickListener((v) -> {
            curMapStyle = 2;
            UserInfoHelper.getInstance().setRouteMapStyle(curMapStyle);
            routeMapTypeSelectDialog.setSelect(2);
            routeMapTypeSelectDialog.dismiss();
            loadMap("mapbox://styles/mapbox/satellite-streets-v11");
        });
        routeMapTypeSelectDialog.show();
    }

    /**
     * Confirming discards the plan through reSetState, which also deletes the stored route
     * history.
     */
    private void showGiveUpDialog() {
        giveUpDialog = new TipDialog(context);
        giveUpDialog.getTvContent().setText(R.string.give_up_route_book);
        giveUpDialog.getTvConfirm().setText(R.string.confirm);
        giveUpDialog.getTvConfirm().setOnClickListener((v) -> {
            giveUpDialog.dismiss();
            reSetState();
        });
        giveUpDialog.show();
    }

    /**
     * Shows a one-time highlight over the add-route button once layout is known. autoRemove is
     * off, so the click callback removes the overlay.
     */
    private void showGuideView() {
        mHightLight = new HighLight(context)
                .autoRemove(false)
                .intercept(true)
                .setClickCallback(() -> {
                    mHightLight.remove();
                })
                .setOnLayoutCallback(() -> {
                    mHightLight.addHighLight(ivAddRoute, R.layout.guide_route, new OnLeftTopPosCallback(), new OvalLightShape());
                    mHightLight.show();
                });
    }

    /**
     * Applies a style chosen elsewhere; it is not saved to UserInfoHelper here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMapStyleEvent(ChangeMapStyleEvent event) {
        if (event != null) {
            curMapStyle = event.getStyle();
            if (curMapStyle == 0) {
                loadMap("mapbox://styles/mapbox/outdoors-v11");
            } else if (curMapStyle == 1) {
                loadMap("mapbox://styles/mapbox/satellite-v9");
            } else {
                loadMap("mapbox://styles/mapbox/satellite-streets-v11");
            }
        }
    }

    /**
     * Only the location altitude is redrawn in the new unit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeUnitEvent(ChangeUnitEvent event) {
        updateAltitude();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent event) {
        // -1 for both coordinates is treated as no position yet.
        if (LocationHelper.getInstance().getLatitude() == -1 && LocationHelper.getInstance().getLongitude() == -1) {
            return;
        }
        curLatLng = Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude());
        // May be null, in which case updateAltitude shows the plain button instead of a value.
        altitudeReal = LocationHelper.getInstance().getAltitude();
        // On the first position, the marker is created with sort key -1, the lowest used here; the
        // coordinates go to routeViewModel and the camera jumps there at zoom 15.
        if (locationMarker == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.a_map_mark, mapView, false);
            locationMarker = (addPoint(view, curLatLng, -1.0f));
            routeViewModel.myLat = String.valueOf(curLatLng.latitude());
            routeViewModel.myLon = String.valueOf(curLatLng.longitude());
            updateAltitude();
            moveCamera(curLatLng, 15.0);
        } else {
            // The marker follows each fix, and the stored coordinates and altitude are refreshed
            // as well.
            updatePoint(locationMarker, curLatLng);
            routeViewModel.myLat = String.valueOf(curLatLng.latitude());
            routeViewModel.myLon = String.valueOf(curLatLng.longitude());
            updateAltitude();
        }
    }

    /**
     * Shows the altitude box when an altitude is known, otherwise the plain altitude button. The
     * value is converted with the current unit setting each time, which is why unit changes call
     * this.
     */
    private void updateAltitude() {
        if (altitudeReal == null) {
            rlAltitude.setVisibility(View.GONE);
            ivAltitude.setVisibility(View.VISIBLE);
        } else {
            rlAltitude.setVisibility(View.VISIBLE);
            ivAltitude.setVisibility(View.GONE);
            UnitBean unitBean = UnitConversionUtil.altitudeSetting(altitudeReal);
            String value = unitBean.getValue();
            String unit = unitBean.getUnit();
            tvAltitudeUnit.setText(unit);
            tvAltitude.setText(value);
        }
    }

    /**
     * One-time chart setup: no legend, description, right axis, grid, borders or zoom. Horizontal
     * drag stays on so a finger can slide along the profile.
     */
    private void initLineChart() {
        lineChart.setVisibleXRangeMinimum(3f);
        lineChart.setDrawGridBackground(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setEnabled(false);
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

        // 获取左侧坐标轴
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(getResColor(R.color.color_76777D));
        leftAxis.setTextSize(10f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setXOffset(5f);
        leftAxis.setDrawGridLines(false);

        // 获取X轴
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(getResColor(R.color.color_76777D));
        xAxis.setTextSize(10f);
        xAxis.setAvoidFirstLastClipping(true);
        // Mirrors a chart selection onto the map. The first selection creates a marker at the
        // entry's Point and an info window tied to that marker's feature, inflated asynchronously.
        // Later selections move both and update the distance text; a selection before the
        // inflation finishes only moves the marker.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Object data = e.getData();
                if (data instanceof Point) {
                    Point point = (Point) data;
                    if (showDistanceMark == null) {
                        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_show_distance, mapView, false);
                        showDistanceMark = addPoint(inflate, point, 1f);
                        if (viewAnnotationManager != null) {
                            asyncLayoutInflater = new AsyncLayoutInflater(context);
                            viewAnnotationManager.addViewAnnotation(
                                    R.layout.view_map_infowindow,
                                    new ViewAnnotationOptions.Builder()
                                            .geometry(point)
                                            .anchor(ViewAnnotationAnchor.BOTTOM)
                                            .associatedFeatureId(showDistanceMark.getFeatureIdentifier())
                                            .build(),
                                    asyncLayoutInflater,
                                    (it) -> {
                                        viewAnnotation = it;
                                        mTvMsg = it.findViewById(R.id.tv_msg);
                                        // The entry's x is the distance from the start, shown in
                                        // the user's distance unit.
                                        UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());
                                        String s = unitBean.getValue() + unitBean.getUnit();
                                        mTvMsg.setText(s);
                                        return null;
                                    });
                        }
                    } else {
                        updatePoint(showDistanceMark, point);
                        if (viewAnnotation != null) {
                            viewAnnotation.setVisibility(View.VISIBLE);
                            UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());
                            String s = unitBean.getValue() + unitBean.getUnit();
                            mTvMsg.setText(s);
                            viewAnnotationManager.updateViewAnnotation(
                                    viewAnnotation,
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
        // A touch on the chart turns on the marker view and the vertical guide line. Each time a
        // touch ends, the hide runnable is rescheduled to run 200 ms later.
        lineChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                Log.e("Route", "onChartGestureStart");
                if (lineDataSet != null) {
                    LineChartMarkerView lineChartMarkerView = new LineChartMarkerView(context, R.layout.view_route_chart_mark);
                    lineChartMarkerView.setChartView(lineChart);
                    lineChart.setMarker(lineChartMarkerView);
                    lineDataSet.setDrawVerticalHighlightIndicator(true);
                    lineChart.invalidate();
                }
            }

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
    }

    private void showSelectRideModeDialog() {
        selectRideModeDialog = new SelectRideModeDialog(context, curRideMode);
        selectRideModeDialog.setOnClickListener(new SelectRideModeDialog.OnClickListener() {
            @Override
            public void onSelMode(int mode) {
                // The new mode applies to segments routed from now on; existing segments stay as
                // they are.
                curRideMode = mode;
                setCreateRouteMode();
            }
        });
        selectRideModeDialog.show();
    }

    /**
     * Adds one coloured line per analysed stretch, built from samples getStartDisIndex to
     * getEndDisIndex inclusive. Levels 0 to 4 pick the slope colours and any other level gets the
     * main colour. Highlighting is off on these sets, so chart touches select the main profile.
     */
    private void addSlopeLine(ArrayList<ILineDataSet> dataSets, List<double[]> points) {
        List<EleAnalysisResponseVo> eleAnalysis = altitudeChartData.getEleAnalysis();
        if (eleAnalysis != null) {
            for (int n = 0; n < eleAnalysis.size(); n++) {
                List<Entry> values = new ArrayList<>();
                // Uses the same x offset as the main profile, so the overlays line up with it.
                double minDis = points.get(0)[0];
                for (int i = 0; i < points.size(); i++) {
                    if (i >= eleAnalysis.get(n).getStartDisIndex() && i <= eleAnalysis.get(n).getEndDisIndex()) {
                        if (i == eleAnalysis.get(n).getEndDisIndex()) {
                            values.add(new Entry((float) (points.get(i)[0] - minDis), UnitConversionUtil.altitudeData(points.get(i)[1])));
                        }
                        else{
                            values.add(new Entry((float) (points.get(i)[0] - minDis), UnitConversionUtil.altitudeData(points.get(i)[1])));
                        }
                    }
                }
                LineDataSet set1 = new LineDataSet(values, "");
                set1.setDrawIcons(true);
                set1.setLineWidth(2f);
                set1.setDrawCircleHole(false);
                set1.setDrawValues(false);
                set1.setDrawCircles(false);
                int level = eleAnalysis.get(n).getLevel();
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
                set1.setFormSize(5.f);
                set1.setHighlightEnabled(false);
                dataSets.add(set1);
            }
        }
    }

    /**
     * Opens the dialog for a new point of interest at the tapped spot, with coordinates rounded to
     * 6 decimals and a default name of the list label plus the next number. The first stored point
     * type is preselected and shown as the temporary selMarker. Altitude and road name are fetched
     * and fill the dialog if it is still open. Nothing is added until onSave.
     */
    private void showAddMarkPoiDialog(Point latLng) {
        MarkPointInfo markPointInfo = new MarkPointInfo();
        // Rounding to 6 decimals turns 30.1234567 into 30.123457.
        double lat = BigDecimal.valueOf(latLng.latitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double lng = BigDecimal.valueOf(latLng.longitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        markPointInfo.setLat(lat);
        markPointInfo.setLng(lng);
        // With two points already listed, the new one is numbered 3.
        markPointInfo.setName(getResString(R.string.poi_list) + (markPointInfoList.size() + 1));
        ivWpt.setVisibility(View.GONE);
        viewFix.setVisibility(View.GONE);
        removePoint(setPointMark);
        addMarkPoiDialog = new EditMarkPoiDialog(context, markPointInfo);
        addMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick())
                    return;
                Intent intent = new Intent(context, SelectPointTypeActivity.class);
                launcherAddMarkPointType.launch(intent);
            }

            @Override
            public void onSave(String name, String altitude, PointTypeEntity pointTypeEntity) {
                addMarkPoiDialog.dismiss();
                // The annotation, the list entry and the renumbered ids are created only in the
                // Glide callback, so if the image never loads, nothing is added.
                Glide.with(context).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View markView = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView iv_poi = markView.findViewById(R.id.iv_poi);
                        iv_poi.setImageDrawable(resource);
                        PointAnnotation pointMark = addPoint(markView, latLng);
                        markPointList.add(pointMark);
                        markPointInfo.setName(name);
                        // parseInt throws unless the altitude text is a whole number.
                        markPointInfo.setAltitude(Integer.parseInt(altitude));
                        markPointInfo.setPointTypeEntity(pointTypeEntity);

                        markPointInfoList.add(markPointInfo);
                        //更新列表数据
                        for (int i = 0; i < markPointList.size(); i++) {
                            // Ids on the annotations and on the infos are both reset to list
                            // positions, so tap lookups and the list agree; null annotations are
                            // skipped.
                            if (markPointList.get(i) == null) continue;
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("mark_point_id", i);
                            markPointList.get(i).setData(jsonObject);
                        }

                        for (int i = 0; i < markPointInfoList.size(); i++) {
                            markPointInfoList.get(i).setId(i);
                        }
                        markPointAdapter.notifyDataSetChanged();
                        // Points of interest are part of each snapshot, so an added point can be
                        // undone.
                        saveRouteHistroy();
                    }
                });
            }

            @Override
            public void onDel() {

            }
        });
        // The temporary highlight is removed however the dialog closes.
        addMarkPoiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removePoint(selMarker);
            }
        });
        addMarkPoiDialog.show();

        // The first stored type is the default. With no stored types, no type is set and no
        // highlight is drawn.
        List<PointTypeEntity> ptList = DbUtils.getAllPointType();
        if (ptList != null && ptList.size() > 0) {
            PointTypeEntity pointTypeEntity = ptList.get(0);
            addMarkPoiDialog.setTypeInfo(pointTypeEntity);
            Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    View markView = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                    ImageView iv_poi = markView.findViewById(R.id.iv_poi);
                    iv_poi.setPadding(0,0,0,0);
                    iv_poi.setImageDrawable(resource);
                    removePoint(selMarker);
                    //添加选中POI
                    selMarker = addPoint(markView, latLng, 1f);
                }
            });
        }
        // Both lookups fill the dialog only if it is still showing when they return.
        getPoiAltitude(lat, lng);
        getRoadName(latLng.latitude(), latLng.longitude());
    }

    /**
     * Edits point pos: shows a highlighted copy of its icon while open and allows renaming,
     * changing altitude or type, or deleting. Saving updates the info in place, refreshes the list
     * and redraws that annotation's icon once Glide has loaded it.
     */
    private void showEditMarkPoiDialog(int pos) {
        PointAnnotation marker = markPointList.get(pos);
        PointTypeEntity pointTypeEntity = markPointInfoList.get(pos).getPointTypeEntity();
        viewFix.setVisibility(View.GONE);
        removePoint(setPointMark);
        ivWpt.setVisibility(View.GONE);
        Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                View markView = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                ImageView iv_poi = markView.findViewById(R.id.iv_poi);
                iv_poi.setPadding(0,0,0,0);
                iv_poi.setImageDrawable(resource);
                removePoint(selMarker);
                //添加选中POI
                selMarker = addPoint(markView, marker.getPoint(), 1f);
            }
        });
        editMarkPoiDialog = new EditMarkPoiDialog(context, markPointInfoList.get(pos));
        editMarkPoiDialog.setEditInfo(markPointInfoList.get(pos));
        editMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick())
                    return;
                Intent intent = new Intent(context, SelectPointTypeActivity.class);
                // pos is passed along to the type picker.
                intent.putExtra("pos", pos);
                launcherEditMarkPointType.launch(intent);
            }

            @Override
            public void onSave(String s, String s1, PointTypeEntity pointTypeEntity) {
                editMarkPoiDialog.dismiss();
                markPointInfoList.get(pos).setName(s);
                markPointInfoList.get(pos).setAltitude(Integer.parseInt(s1));
                markPointInfoList.get(pos).setPointTypeEntity(pointTypeEntity);
                markPointAdapter.notifyDataSetChanged();
                Glide.with(context).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View markView = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView iv_poi = markView.findViewById(R.id.iv_poi);
                        iv_poi.setImageDrawable(resource);
                        PointAnnotation pointAnnotation = markPointList.get(pos);
                        updatePointIcon(pointAnnotation, markView);
                    }
                });
            }

            @Override
            public void onDel() {
                // Deleting closes the dialog first, and its dismiss listener removes the
                // highlight.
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
     * Removes index pos from both parallel lists and from the map, then saves a snapshot. Later
     * points keep their ids, which is why the annotation tap handler looks entries up by id.
     */
    private void removeMarkPoint(int pos) {
        markPointInfoList.remove(pos);
        removePoint(markPointList.get(pos));
        markPointList.remove(pos);
        markPointAdapter.notifyDataSetChanged();
        saveRouteHistroy();
    }
 
    /**
     * Ends planning completely: resets the undo chain to -1, clears points of interest, markers,
     * lines, statistics and chart data, deletes the stored route history and returns to step 0.
     */
    private void reSetState(){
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

        DbUtils.clearRouteHistory();
        setBottomViewState(0);
    }
    /**
     * Turns the pinned spot into start waypoint A. Step 3 is shown, a marker and a WptInfo are
     * added, the city name is requested for the save dialog, and updateChart saves the first
     * snapshot. Without a pin nothing happens.
     */
    private void setCreateAPointView() {
        if (setPointMark != null) {
            setBottomViewState(3);
            Point latLng = setPointMark.getPoint();
            View markView = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            PointAnnotation mark = addPoint(markView, latLng);
            markerList.add(mark);
            updateMark();
            // getCurCity reads markerList index 0, so it runs after the marker is added.
            getCurCity();
            addWptInfo(latLng.latitude(), latLng.longitude());

            //更新高程统计
            updateChart();
        }
    }

    /**
     * Uses the device position as start A and the pin as end B. The A marker is added at
     * curLatLng; addMark then sees one existing marker, labels the pin B and routes A to B. If the
     * current position equals the last existing marker, a toast reports the repeat and nothing
     * changes.
     */
    private void setCreateBPointView() {
        if (curLatLng != null) {
            if (markerList.size() > 0) {
                Point point = markerList.get(markerList.size() - 1).getPoint();
                if (curLatLng.longitude() == point.longitude() && curLatLng.latitude() == point.latitude()) {
                    showToast(getResString(R.string.repeat_point));
                    return;
                }
            }
            View markView = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tv_name = markView.findViewById(R.id.tv_name);
            tv_name.setText("A");
            PointAnnotation mark = addPoint(markView, curLatLng);
            markerList.add(mark);
            addWptInfo(curLatLng.latitude(), curLatLng.longitude());
            getCurCity();
            if (setPointMark != null)
                addMark(setPointMark.getPoint());
        }
    }

    /**
     * Adds the next route point. With no markers, the point becomes the provisional start pin at
     * step 2, not yet a waypoint. Otherwise it is appended as B with a WptInfo, the previous last
     * marker is relabelled if it is not A, and once two or more markers exist the route is
     * searched.
     */
    private void addMark(Point point) {
        if (point == null)
            return;
        View markView;
        if (markerList.size() == 0) {//第一个点，起点
            markView = LayoutInflater.from(context).inflate(R.layout.view_first_point, mapView, false);
            removePoint(setPointMark);
            setPointMark = addLocPoint(markView, point);
            setBottomViewState(2);
        } else {
            removePoint(setPointMark);
            markView = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tv_name = markView.findViewById(R.id.tv_name);
            tv_name.setText("B");
            PointAnnotation mark = addPoint(markView, point);
            addWptInfo(point.latitude(), point.longitude());
            markerList.add(mark);
        }
        //第二个点及以上，渐变数字图标
        if (markerList.size() > 2) {
            // When a fourth marker is added, the marker at index 2, the old B, is relabelled 2.
            markView = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tv_name = markView.findViewById(R.id.tv_name);
            tv_name.setText(String.valueOf(markerList.size() - 2));
            updatePointIcon(markerList.get(markerList.size() - 2), markView);
        }

        if (markerList.size() >= 2) {
            searchRouteResult();
        }
    }

    /**
     * Removes the last waypoint by hand. With one marker, it drops that marker and its WptInfo and
     * returns to step 1. With more, it removes the last segment, marker and WptInfo, choosing step
     * 3 when two markers existed and step 4 otherwise. With none, it backs out of step 2 to step
     * 1, or offers to give up.
     */
    private void revokePoint() {
        Log.e("RouteFragment", "revokePoint markerList.size() before==" + markerList.size());
        if (markerList.size() > 0) {
            if (markerList.size() == 1) {
                removePoint(markerList.get(0));
                markerList.remove(0);
                setBottomViewState(1);
                wptInfoList.remove(0);
                updateWpt();
                return;
            }

            if (markerList.size() == 2) {
                setBottomViewState(3);
            } else {
                setBottomViewState(4);
            }

            //删除对应路线数据
            delDataByIndex(routeLineInfoList.size() - 1);

            //删除地图点
            if(markerList.size()>0){
                // updateMark then moves the B label to the new last marker.
                removePoint(markerList.get(markerList.size() - 1));
                markerList.remove(markerList.size() - 1);
            }

            updateMark();

            //删除枢纽点
            wptInfoList.remove(wptInfoList.size() - 1);
            updateWpt();
        } else {
            // llBottom3 means step 2, where only a provisional start pin exists.
            if (llBottom3.getVisibility() == View.VISIBLE) {
                setBottomViewState(1);
            } else {
                showGiveUpDialog();
            }
        }
    }

    /**
     * Prefills the save dialog. The name is the start address, a hyphen and the end address when
     * both are known, otherwise empty; the area is curCity.
     */
    private void showSaveRouteDialog() {
        saveRouteDialog = new SaveRouteDialog(context);
        saveRouteDialog.setRouteType(curRideMode);

        String startPointName = "";
        if (wptInfoList.size() > 0) {
            startPointName = wptInfoList.get(0).getAddress();
        }
        String endPointName = "";
        if (wptInfoList.size() > 1) {
            endPointName = wptInfoList.get(wptInfoList.size() - 1).getAddress();
        }
        if (!TextUtils.isEmpty(startPointName) && !TextUtils.isEmpty(endPointName))
            saveRouteDialog.setRouteName(startPointName + "-" + endPointName);
        else {
            Log.e("RouteFragment", "startPointName==" + startPointName);
            Log.e("RouteFragment", "endPointName==" + endPointName);
            saveRouteDialog.setRouteNameEmpty();
        }
        saveRouteDialog.setRouteState(0);
        saveRouteDialog.setRidingType(0);
        saveRouteDialog.setBikeRecommend(0);
        saveRouteDialog.setAddress(curCity);
        saveRouteDialog.setOnClickCallback(new SaveRouteDialog.OnClickCallback() {
            @Override
            public void onSave(String routeName, int routeSeq) {
                // The entered name and choices are read back from the dialog in addRoute.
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
        // Index 0 is ride, mapped to mode 2, and index 1 is drive, mapped to mode 1; the current
        // mode is preselected.
        int selItem = 1;
        if (curRideMode == 2) {
            selItem = 0;
        }
        selModeDialog = new SingleDialog(context, modeList, "", selItem);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String data, int selItem) {
                if (selItem == 0) {
                    curRideMode = 2;
                } else {
                    curRideMode = 1;
                }
                // Only the mode buttons and the save dialog change; existing segments are not
                // re-routed.
                setCreateRouteMode();

                if (saveRouteDialog != null) {
                    saveRouteDialog.setRouteType(curRideMode);
                }
            }
        });
        selModeDialog.show();
    }

    /**
     * Save pipeline: createXML builds the track file off the UI thread, then getAliToken fetches
     * temporary storage credentials, uploadALiOSS uploads the file and addRoute posts the route.
     * The loading dialog stays up until addRoute finishes or a step fails.
     */
    private void saveRoute() {
        showNoCancelLoadingDialog();
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void bean) {
                getAliToken();
            }

            @Override
            public void doOnIOThread() {
                xmlFile = createXML();
            }
        });
    }

    private File createXML() {
        // This local list shadows the field and holds the waypoints as LatLngBean with their
        // addresses.
        List<LatLngBean> wptInfoList = new ArrayList<>();
        for (WptInfo wptInfo : this.wptInfoList) {
            wptInfoList.add(new LatLngBean(wptInfo.getLat(), wptInfo.getLng(), wptInfo.getAddress()));
        }
        List<String> startNameList = new ArrayList<>();
        List<ElevationResponse> elevationResponseList = new ArrayList<>();
        List<LatLngBean> latLngList = new ArrayList<>();
        // Track points, elevations and road names are flattened across all segments in route
        // order.
        for (RouteLineInfo routeLineInfo : routeLineInfoList) {
            startNameList.addAll(routeLineInfo.getRoadList());
            elevationResponseList.addAll(routeLineInfo.getElevationResponseList());
            latLngList.addAll(routeLineInfo.getGpsList());
        }
        return XmlUtils.createXml(wptInfoList, latLngList, elevationResponseList, startNameList);
    }

    private void getAliToken() {
        RetrofitUtils.getApiUrl().getAliyunTst()
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            // Credentials are read from credentials.securityToken, accessKeySecret
                            // and accessKeyId. A missing field throws JSONException, which ends
                            // the save with a failure toast.
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject credentialsJsonObject = jsonObject.getJSONObject("credentials");
                            String securityToken = credentialsJsonObject.getString("securityToken");
                            String accessKeySecret = credentialsJsonObject.getString("accessKeySecret");
                            String accessKeyId = credentialsJsonObject.getString("accessKeyId");
                            uploadALiOSS(accessKeyId, accessKeySecret, securityToken);

                        } catch (Exception e) {
                            e.printStackTrace();
                            hideLoadingDialog();
                            showToast(getResString(R.string.save_failed));
                        }
                    }

                    @Override
                    public void onFailure(int code, int envCode) {
                        hideLoadingDialog();
                        showToast(getResString(R.string.save_failed));
                    }
                });
    }

    // Uploads the GPX file to OSS and, on success, saves the route with the file URL
    private void uploadALiOSS(String AccessKeyId, String SecretKeyId, String token) {
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String s) {
                // An empty result means the upload failed.
                if (TextUtils.isEmpty(s)) {
                    hideLoadingDialog();
                    showToast(getResString(R.string.save_failed));
                } else {
                    addRoute();
                }
            }

            @Override
            public void doOnIOThread() {
                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, SecretKeyId, token);
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000);
                conf.setSocketTimeout(15 * 1000);
                conf.setMaxConcurrentRequest(5);
                conf.setMaxErrorRetry(2);
                OSS oss = new OSSClient(context.getApplicationContext(), Constant.endpoint, credentialProvider);
                // The object key is built from route, the user id, the date as yyyyMMdd, and the
                // user id plus milliseconds with .gpx. Each user's uploads are grouped per day and
                // named uniquely by time.
                String objectName = "route/" + getUserId() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + getUserId() + System.currentTimeMillis() + ".gpx";
                PutObjectRequest put = new PutObjectRequest(Constant.bucketName, objectName, xmlFile.getPath());
                try {
                    oss.putObject(put);
                    // presignPublicObjectURL builds the object's public URL; that URL is saved
                    // with the route.
                    aliossUrl = oss.presignPublicObjectURL(Constant.bucketName, objectName);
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
     * Builds the create-route request from the current route and the save dialog's choices, and
     * sends it. On success the planner is reset, the track file is moved to the user's gpx folder
     * and named by route number, and the route's detail screen opens.
     */
    private void addRoute() {
        List<LatLngBean> list = new ArrayList<>();
        for (RouteLineInfo routeLineInfo : routeLineInfoList) {
            list.addAll(routeLineInfo.getGpsList());
        }
        // The joined track is thinned by AppUtils.samplingLatLngImport and written as lat,lon
        // pairs separated by |.
        List<LatLngBean> list1 = AppUtils.samplingLatLngImport(list);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < list1.size(); i++) {
            double lat = list1.get(i).latitude;
            double lon = list1.get(i).longitude;
            stringBuilder.append(lat).append(",").append(lon).append("|");
        }

        // Drops the trailing separator, so two points give 30.1,120.2|30.3,120.4.
        stringBuilder = new StringBuilder(stringBuilder.substring(0, stringBuilder.length() - 1));

        String startLatLon = null;
        if (markerList.size() > 0) {
            startLatLon = markerList.get(0).getPoint().latitude() + "," + markerList.get(0).getPoint().longitude();
        }

        Log.e("RouteFragment", "addRoute===============");
        List<MarkPoint> markerInfoList = new ArrayList<>();

        for (int i = 0; i < markPointInfoList.size(); i++) {
            MarkPoint markerInfo;
            markerInfo = new MarkPoint();
            markerInfo.setPointsName(markPointInfoList.get(i).getName());
            // The id sent for each point is its point type's id.
            markerInfo.setId(markPointInfoList.get(i).getPointTypeEntity().getId());

            markerInfo.setAltitude(UnitConversionUtil.altitudeToM(markPointInfoList.get(i).getAltitude()));
            markerInfo.setPointsTypeNo(markPointInfoList.get(i).getPointTypeEntity().getPointsNumber());
            markerInfo.setLatLon(markPointInfoList.get(i).getLat() + "," + markPointInfoList.get(i).getLng());
            markerInfo.setRoadName(markPointInfoList.get(i).getRoad());
            markerInfo.setLat(markPointInfoList.get(i).getLat());
            markerInfo.setLon(markPointInfoList.get(i).getLng());

            markerInfoList.add(markerInfo);
        }

        AddRouteRequest addRouteRequest = new AddRouteRequest();
        addRouteRequest.setAscent(sumAscent);
        // avgUpSlope is already a percentage, sent in hundredths of a percent, e.g. 3.5 becomes
        // 350.
        addRouteRequest.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100.0, 1));
        addRouteRequest.setDesc("");
        addRouteRequest.setDescent(sumDescent);
        // Distance is truncated: 12345.9 is sent as 12345.
        addRouteRequest.setDistance((int) sumDistance);
        addRouteRequest.setHeat(1);
        addRouteRequest.setLatLonList(stringBuilder.toString());
        addRouteRequest.setMaxAltitude(String.valueOf(maxAltitude));
        addRouteRequest.setMinAltitude(String.valueOf(minAltitude));
        addRouteRequest.setName(saveRouteDialog.getRouteName());
        addRouteRequest.setOpenStatus(saveRouteDialog.getRouteState());
        // Dialog choices are zero-based, and the request expects them plus one.
        addRouteRequest.setRidingType(saveRouteDialog.getRidingType() + 1);
        addRouteRequest.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        addRouteRequest.setAddress(saveRouteDialog.getAddress());
        addRouteRequest.setPlanUrl(aliossUrl);

        addRouteRequest.setRouteType(curRideMode);

        addRouteRequest.setSession(getSession());
        addRouteRequest.setSource(0);
        addRouteRequest.setStartLatLon(startLatLon);
        // Start coordinates come from marker A, so at least one marker must exist.
        addRouteRequest.setStartLat(String.valueOf(markerList.get(0).getPoint().latitude()));
        addRouteRequest.setStartLon(String.valueOf(markerList.get(0).getPoint().longitude()));
        addRouteRequest.setTimeZone(DateUtils.getTimeZone());
        addRouteRequest.setMarkPointsList(markerInfoList);
        addRouteRequest.setMapType("1");

        RetrofitUtils.getApiUrl().addRoute402(addRouteRequest).compose(observableToMain()).subscribe(new MyObserver<RouteInfo>() {
            @Override
            public void onSuccess(RouteInfo info) {
                hideLoadingDialog();
                closeDialogSafety(saveRouteDialog);
                if (info != null) {
                    // reSetState runs before the file is moved; xmlFile still refers to the
                    // written file.
                    reSetState();
                    File targetFile = new File(FileUtil.getExternalFilesDir() + File.separator + getUserId() + File.separator + "gpx");
                    String newName = info.getRouteNo() + ".gpx";
                    File oldFile = new File(targetFile, newName);
                    FileUtil.createFolder(oldFile);
                    xmlFile.renameTo(oldFile);

                    Intent intent = new Intent(context, RouteBoxDetailActivity.class);
                    intent.putExtra("routeId", info.getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int code, int msgCode) {
                showToast(getResString(msgCode));
                hideLoadingDialog();
                showToast(getResString(R.string.save_failed));
            }
        });

    }

    /**
     * Shows a tapped pin's coordinates rounded to 6 decimals, with set-as-start and set-as-end
     * options. Both need a bound navigation or e-bike device, or a connected navigation device;
     * otherwise the not-connected dialog opens. Dismissing removes the pin. The dialog object is
     * reused, so its listeners are set again on each call.
     */
    private void showSetPointDialog(Point latlngMarker) {
        double lat = BigDecimal.valueOf(latlngMarker.latitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double lng = BigDecimal.valueOf(latlngMarker.longitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();

        if (setPointDialog == null) {
            setPointDialog = new SetPointDialog(context);
        }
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
                // A bound device skips the live connection check.
                if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    setPointDialog.dismiss();
                    setCreateAPointView();
                    return;
                }
                if (DeviceController.getInstance().hasNaviDevice()) {
                    setPointDialog.dismiss();
                    setCreateAPointView();
                } else {
                    showNotConnectDialog();
                }
            }

            @Override
            public void onSetB() {
                // The end option needs the device position, which becomes A.
                if (curLatLng == null) {
                    homeActivity.checkLocPermissions(true);
                    return;
                }
                if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    showSelModeDialog(latlngMarker);
                    return;
                }

                if (DeviceController.getInstance().hasNaviDevice()) {
                    showSelModeDialog(latlngMarker);
                    return;
                } else {
                    showNotConnectDialog();
                }
            }

            @Override
            public void onSetPoi() {

            }
        });
        setPointDialog.show();

        getPoiAltitude(lat, lng);

        getRoadName(latlngMarker.latitude(), latlngMarker.longitude());
    }

    /**
     * Asks ride or drive before the pin becomes the end point. Confirming sets curRideMode, closes
     * the pin dialog, and builds A at the device position and B at the pin.
     */
    private void showSelModeDialog(Point latlngMarker) {
        List<String> list = new ArrayList<>();
        list.add(getResString(R.string.ride_route));
        list.add(getResString(R.string.drive_route));
        int pos = 1;
        if (curRideMode == 2) {
            pos = 0;
        }
        selModeDialog = new SingleDialog(context, list, "", pos);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String wheelSize, int index) {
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
     * Requests the elevation of one coordinate. The first result fills whichever of the add-point
     * and set-point dialogs is still showing; failures and unreadable replies are ignored.
     */
    private void getPoiAltitude(double lat, double lng) {
        StringBuilder stringBuilder = new StringBuilder();
        // The separator is appended and then cut off again, leaving just lat,lng.
        stringBuilder.append(lat).append(",").append(lng).append("|");
        String locations = stringBuilder.substring(0, stringBuilder.length() - 1);
        LocationsRequest request = new LocationsRequest();
        request.setLocations(locations);
        RetrofitUtils.getApiUrl().getElevation(request).compose(observableToMain()).subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String info) {
                try {
                    List<ElevationResponse> list = GsonUtils.json2Bean(info, new TypeToken<List<ElevationResponse>>() {
                    }.getType());
                    if (list != null) {
                        if (list.size() > 0) {
                            if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                                addMarkPoiDialog.setAltitudeInfo(list.get(0).getElevation());
                            }
                            if (setPointDialog != null && setPointDialog.isShowing()) {
                                setPointDialog.setAltitudeInfo(list.get(0).getElevation());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, int msgCode) {
            }
        });


    }

    /**
     * Reverse geocodes the spot, limited to address and poi features, and puts the first feature's
     * text into whichever dialogs are still showing; errors are ignored.
     */
    private void getRoadName(double lat, double lng) {
        StringBuilder sb = new StringBuilder();
        // The geocoding query takes longitude first.
        sb.append(lng).append(",").append(lat);
        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(sb.toString(), "address,poi", "YOUR_MAPBOX_ACCESS_TOKEN")
                .compose(observableToMain()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String json = responseBody.string();
                    JSONObject rootJson = new JSONObject(json);
                    JSONArray jsonArray = rootJson.getJSONArray("features");
                    if (jsonArray.length() >0){
                        JSONObject jsonPro = jsonArray.getJSONObject(0);
                        String road  = jsonPro.getString("text");
                        if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                            addMarkPoiDialog.setRoadInfo(road);
                        }
                        if (setPointDialog != null && setPointDialog.isShowing()) {
                            setPointDialog.setRoadInfo(road);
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
     * Planning needs a bound navigation or e-bike device, or a currently connected navigation
     * device.
     */
    private void checkDev() {
        if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
            startPlan();
            return;
        }
        if (DeviceController.getInstance().hasNaviDevice()) {
            startPlan();
        } else {
            showNotConnectDialog();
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
     * Looks up the place name of marker A, stores it in curCity and pushes it into the save dialog
     * if one exists. At least one marker is needed.
     */
    private void getCurCity() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(markerList.get(0).getPoint().longitude())
                .append(",")
                .append(markerList.get(0).getPoint().latitude());

        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(stringBuilder.toString(),
                "place", "YOUR_MAPBOX_ACCESS_TOKEN").compose(observableToMain()).subscribe(new Observer<ResponseBody>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String json = responseBody.string();
                    JSONObject rootJson = new JSONObject(json);
                    JSONArray jsonArray = rootJson.getJSONArray("features");
                    if (jsonArray.length() > 0) {
                        JSONObject jsonPro = jsonArray.getJSONObject(0);
                        curCity = jsonPro.getString("text");

                        if (saveRouteDialog != null
                        ) {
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

    /**
     * Appends a WptInfo with the current tvAddress text as its starting address and relabels the
     * list. The address is replaced with the first locality or address result when geocoding
     * returns.
     */
    private void addWptInfo(double lat, double lng) {
        WptInfo wptInfo = new WptInfo();
        wptInfo.setLat(lat);
        wptInfo.setLng(lng);
        wptInfo.setAddress(tvAddress.getText().toString());
        wptInfoList.add(wptInfo);
        updateWpt();
        getWptAddress(wptInfo);
    }

    /**
     * Same as above, but inserts at pos; used for via points placed before B.
     */
    private void addWptInfo(double lat, double lng, int pos) {
        WptInfo wptInfo = new WptInfo();
        wptInfo.setLat(lat);
        wptInfo.setLng(lng);
        wptInfo.setAddress(tvAddress.getText().toString());
        wptInfoList.add(pos, wptInfo);
        updateWpt();
        getWptAddress(wptInfo);
    }

    /**
     * The WptInfo object itself is captured, so the address reaches the right entry even if the
     * list is reordered or grows meanwhile. The list is relabelled and refreshed afterwards.
     */
    private void getWptAddress(WptInfo wptInfo) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(wptInfo.getLng())
                .append(",")
                .append(wptInfo.getLat());
        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(stringBuilder.toString(),
                "locality,address", "YOUR_MAPBOX_ACCESS_TOKEN").compose(observableToMain()).subscribe(new Observer<ResponseBody>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String json = responseBody.string();
                    JSONObject rootJson = new JSONObject(json);
                    JSONArray jsonArray = rootJson.getJSONArray("features");
                    if (jsonArray.length() > 0) {
                        JSONObject jsonPro = jsonArray.getJSONObject(0);
                        String address = jsonPro.getString("text");
                        wptInfo.setAddress(address);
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
     * Renders the view to a bitmap and places it centred on the point. Returns null before loadMap
     * has created the manager, and some callers add that null to their lists.
     */
    private PointAnnotation addPoint(View view, Point point) {
        if (pointAnnotationManager != null) {
            PointAnnotationOptions mOption = new PointAnnotationOptions()
                    .withPoint(point).withIconAnchor(IconAnchor.CENTER)
                    .withIconImage(BitmapUtils.generate(view));
            // With source order, symbols that have a sort key are drawn in key order, so the keys
            // used by the other helpers decide the stacking.
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            return pointAnnotationManager.create(mOption);
        } else {
            return null;
        }

    }


    /**
     * Same as addPoint plus a symbol sort key z that decides the stacking: 1 for highlights and -1
     * for the location marker.
     */
    private PointAnnotation addPoint(View view, Point point, float z) {
        if (pointAnnotationManager != null) {
            PointAnnotationOptions mOption = new PointAnnotationOptions()
                    .withPoint(point).withIconAnchor(IconAnchor.CENTER).withSymbolSortKey(z)
                    .withIconImage(BitmapUtils.generate(view));
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            return pointAnnotationManager.create(mOption);
        } else {
            return null;
        }
    }

    /**
     * Pin style: the bottom of the image marks the point, and sort key 100 keeps it above the
     * other markers.
     */
    private PointAnnotation addLocPoint(View view, Point point) {
        if (pointAnnotationManager != null) {
            PointAnnotationOptions mOption = new PointAnnotationOptions()
                    .withPoint(point)
                    .withIconAnchor(IconAnchor.BOTTOM)
                    .withSymbolSortKey(100.0).withIconImage(BitmapUtils.generate(view));
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            return pointAnnotationManager.create(mOption);
        } else {
            return null;
        }
    }


    //移动地图位置，并设置缩放等级
    private void moveCamera(Point point, double zoom) {
        if (point == null) {
            return;
        }
        // Jumps without animation.
        mapView.getMapboxMap().setCamera(new CameraOptions.Builder()
                .center(point)
                .zoom(zoom)
                .build());
    }

    //移动地图位置
    private void moveCamera(Point point) {
        if (point == null) {
            return;
        }
        MapboxMap mMapboxMap = mapView.getMapboxMap();
        mMapboxMap.setCamera(new CameraOptions.Builder().center(point).build());
    }

    //移动地图位置，带动画效果
    private void moveCameraWithAnim(Point point) {
        if (point == null) {
            return;
        }
        // A 200 ms ease; nothing happens before the camera plugin exists.
        if (cameraAnimationsPlugin != null) {
            cameraAnimationsPlugin.easeTo(new CameraOptions.Builder().center(point).build(),
                    new MapAnimationOptions.Builder().duration(200).build());
        }
    }

    //更新marker位置
    private void updatePoint(PointAnnotation pointAnnotation, Point point) {
        if (pointAnnotation == null || point == null) {
            return;
        }
        // Changes reach the map only through update on the manager.
        pointAnnotation.setPoint(point);
        if (pointAnnotationManager != null) {
            pointAnnotationManager.update(pointAnnotation);
        }
    }

    //更新marker icon
    private void updatePointIcon(PointAnnotation pointAnnotation, View markerView) {
        if (pointAnnotation == null || markerView == null) {
            return;
        }
        pointAnnotation.setIconImageBitmap(BitmapUtils.generate(markerView));
        if (pointAnnotationManager != null) {
            pointAnnotationManager.update(pointAnnotation);
        }
    }

    //移除地图上的marker
    private void removePoint(PointAnnotation pointAnnotation) {
        // The caller's field is not cleared; callers of showDistanceMark reset it to null
        // themselves.
        if (pointAnnotation == null) {
            return;
        }
        if (pointAnnotationManager != null) {
            pointAnnotationManager.delete(pointAnnotation);
        }
    }

    //添加地图路线
    private PolylineAnnotation addLine(List<Point> routeCoordinates) {
        // Drawn 8 wide in the main colour with round joins.
        if (polylineAnnotationManager != null) {
            PolylineAnnotationOptions polylineAnnotationOptions = new PolylineAnnotationOptions()
                    .withPoints(routeCoordinates)
                    .withLineJoin(LineJoin.ROUND)
                    .withLineColor(getResColor(R.color.main_color))
                    .withLineWidth(8.0);
            PolylineAnnotation polylineAnnotation = polylineAnnotationManager.create(polylineAnnotationOptions);
            return polylineAnnotation;
        }
        return null;
    }

    //移除地图路线
    private void removeLine(PolylineAnnotation polylineAnnotation) {
        if (polylineAnnotation == null) {
            return;
        }
        if (polylineAnnotationManager != null) {
            polylineAnnotationManager.delete(polylineAnnotation);
        }
    }

    //坐标转地址，获取地址
    private void getAddress(Point pStart) {
        // Reverse geocodes the point, limited to locality and address, and writes the first
        // feature's text into both the candidate and detail address views. No result or an error
        // leaves them unchanged.
        String latLng = pStart.longitude() + "," + pStart.latitude();
        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(latLng, "locality,address", "YOUR_MAPBOX_ACCESS_TOKEN")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }


                    @Override
                    public void onNext(@NonNull ResponseBody coordResponse) {
                        try {
                            JSONObject jsonObject = new JSONObject(coordResponse.string());
                            String feature = jsonObject.getString("features");
                            JSONArray jsonArray = new JSONArray(feature);
                            if (jsonArray.length() > 0) {
                                JSONObject featureStart = jsonArray.getJSONObject(0);
                                String outStart = featureStart.getString("text");
                                tvAddress.setText(outStart);
                                tvAddressDetail.setText(outStart);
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
    }//当前用户选中的点

    //显示点信息
    private void showWptDetail(int index) {
        // Opens step 6 for waypoint index: labels it start, end or via number, shows its stored
        // address and eases the camera onto it. After 200 ms, the length of the ease, fixMarker
        // becomes that point and the centre overlay appears. isClickWpt stops cameraMoveTask from
        // treating the ease as a user drag.
        showWptIndex = index;
        if (showWptIndex < markerList.size()) {
            clickMarkLatlng = markerList.get(showWptIndex).getPoint();
        }
        if (showWptIndex < wptInfoList.size()) {
            // Index 0 is the start A and the last index the end B; the rest show their number
            // through the wpt_num format.
            if (showWptIndex == 0) {
                tvWptNum.setText(R.string.route_start);
                tvWptName.setText("A");
            } else if (showWptIndex == wptInfoList.size() - 1) {
                tvWptNum.setText(R.string.route_end);
                tvWptName.setText("B");
            } else {
                tvWptNum.setText(String.format(getResString(R.string.wpt_num), showWptIndex));
                tvWptName.setText("" + showWptIndex);
            }
            tvAddressDetail.setText(wptInfoList.get(showWptIndex).getAddress());
        }
        if (clickMarkLatlng != null) {
            isClickWpt = true;
            moveCameraWithAnim(clickMarkLatlng);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fixMarker = clickMarkLatlng;
                    viewFix.setVisibility(View.VISIBLE);
                }
            }, 200);
        }
        setBottomViewState(6);
    }

    //移动点，根据移动原则分类处理
    private void moveWpt() {
        // Commits moving waypoint showWptIndex to fixMarker. A lone marker is updated in place and
        // saved. Otherwise the route is recalculated: an end point needs one new segment to its
        // neighbouring anchor, and a via point needs two, one on each side. Track ends of the
        // neighbouring segments serve as anchors, so the kept segments still meet the new ones.
        if (markerList.size() == 0) {
            setBottomViewState(1);
        } else if (markerList.size() == 1) {
            // A single waypoint has no segment, so the marker and WptInfo are updated directly and
            // a snapshot is saved.
            updatePoint(markerList.get(0), fixMarker);
            wptInfoList.get(0).setLat(fixMarker.latitude());
            wptInfoList.get(0).setLng(fixMarker.longitude());
            wptInfoList.get(0).setAddress(tvAddressDetail.getText().toString());
            updateWpt();
            saveRouteHistroy();
            setBottomViewState(3);
        } else {
            showNoCancelLoadingDialog();
            if (showWptIndex == 0) {
                // Moving A when only A and B exist: route from the new spot to B.
                if (markerList.size() == 2) {//只剩下两点
                    getMoveWptData(fixMarker, markerList.get(markerList.size() - 1).getPoint());
                } else {//剩下3个以上点
                    // Moving A when more points exist: route to the first point of segment 1,
                    // which leaves the old waypoint 1.
                    getMoveWptData(fixMarker, routeLineInfoList.get(1).getPolylineAnnotation().getPoints().get(0));
                }

            } else if (showWptIndex == markerList.size() - 1) {
                // Moving B when only two points exist: route from A.
                if (markerList.size() == 2) {//只剩下两点
                    getMoveWptData(markerList.get(0).getPoint(), fixMarker);
                } else {//剩下3个以上点
                    // Moving B when more points exist: route from the end of the second-to-last
                    // segment, which arrives at the waypoint before B.
                    List<Point> points = routeLineInfoList.get(routeLineInfoList.size() - 2).getPolylineAnnotation().getPoints();
                    getMoveWptData(points.get(points.size() - 1), fixMarker);
                }
            } else {
                // Via point with three markers: route from A to the new spot, then
                // getDoubleMoveData continues to B.
                if (markerList.size() == 3) {//只剩下3点
                    getDoubleMoveData(markerList.get(0).getPoint(), fixMarker, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                } else {//剩下4个以上点
                    // Via point 1 starts from A itself. Others start from the end of segment
                    // showWptIndex - 2, which arrives at the previous waypoint; moving waypoint 3
                    // starts from the end of segment 1.
                    if (showWptIndex - 1 == 0) {
                        getDoubleMoveData(markerList.get(0).getPoint(), fixMarker, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                    } else {
                        List<Point> points = routeLineInfoList.get(showWptIndex - 2).getPolylineAnnotation().getPoints();
                        getDoubleMoveData(points.get(points.size() - 1), fixMarker, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                    }
                }

            }
        }

    }

    //移动点请求路线方法
    private void getMoveWptData(Point start, Point end) {
        // One-segment move. On success, segment 0 is replaced for A (reinserted at 0), or the last
        // segment for B (appended). The marker and WptInfo take fixMarker and the detail view's
        // address. On failure the route is left as it was.
        mapboxNaviHelper.calculateRoute(start, end, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<Point> points, List<LatLngBean> latLngBeans, List<String> roadList, List<ElevationResponse> elevationResponses) {
                hideLoadingDialog();

                setBottomViewState(4);

                if (showWptIndex == 0) {//点0，移除点0和点1信息，由路线替代
                    delDataByIndex(0);
                    updatePoint(markerList.get(0), fixMarker);
                    wptInfoList.get(0).setLat(fixMarker.latitude());
                    wptInfoList.get(0).setLng(fixMarker.longitude());
                    wptInfoList.get(0).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();
                    addRouteInfo(points, latLngBeans, roadList, elevationResponses, 0);
                } else if (showWptIndex == markerList.size() - 1) {//最后一点，移除倒数第二点信息，由路线替代
                    delDataByIndex(showWptIndex - 1);
                    updatePoint(markerList.get(showWptIndex), fixMarker);
                    wptInfoList.get(showWptIndex).setLat(fixMarker.latitude());
                    wptInfoList.get(showWptIndex).setLng(fixMarker.longitude());
                    wptInfoList.get(showWptIndex).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();
                    addRouteInfo(points, latLngBeans, roadList, elevationResponses);
                }

                // Recomputes the totals, saves a snapshot and closes the loading dialog.
                updateChart();
            }
        });
    }

    //移动点，返回多条路线计算结果方法
    private void getDoubleMoveData(Point start, Point end, List<List<ElevationResponse>> elevationResponseList, List<List<String>> roadListList, List<List<LatLngBean>> latLngBeansList, List<List<Point>> pointList) {
        // Two-step routing for a moved via point, collecting results into the passed lists. The
        // first call routes from the previous anchor to the new spot, and the second from that
        // leg's end to the next anchor. After both, the two old segments around the point are
        // removed and the new ones are inserted at showWptIndex - 1 and showWptIndex.
        mapboxNaviHelper.calculateRoute(start, end, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<Point> points, List<LatLngBean> latLngBeans, List<String> roadList, List<ElevationResponse> elevationResponses) {
                elevationResponseList.add(elevationResponses);
                roadListList.add(roadList);
                latLngBeansList.add(latLngBeans);
                pointList.add(points);

                if (pointList.size() == 1) {
                    if (markerList.size() == 3) {//只剩下3个点
                        getDoubleMoveData(points.get(points.size() - 1), markerList.get(markerList.size() - 1).getPoint(), elevationResponseList, roadListList, latLngBeansList, pointList);
                    } else {//剩下4个以上
                        // showWptIndex + 2 == size means the next waypoint is B; with 5 markers
                        // that is index 3. Otherwise the next anchor is the start of segment
                        // showWptIndex + 1, which leaves the next waypoint.
                        if (showWptIndex + 2 == markerList.size()) {
                            getDoubleMoveData(points.get(points.size() - 1), markerList.get(markerList.size() - 1).getPoint(), elevationResponseList, roadListList, latLngBeansList, pointList);
                        } else {
                            getDoubleMoveData(points.get(points.size() - 1), routeLineInfoList.get(showWptIndex + 1).getPolylineAnnotation().getPoints().get(0), elevationResponseList, roadListList, latLngBeansList, pointList);
                        }
                    }
                } else {
                    hideLoadingDialog();

                    // Removing at the same index twice drops segments showWptIndex - 1 and
                    // showWptIndex, because the second shifts into the first's place; for index 2
                    // these are segments 1 and 2.
                    delDataByIndex(showWptIndex - 1);
                    delDataByIndex(showWptIndex - 1);
                    updatePoint(markerList.get(showWptIndex), fixMarker);
                    wptInfoList.get(showWptIndex).setLat(fixMarker.latitude());
                    wptInfoList.get(showWptIndex).setLng(fixMarker.longitude());
                    wptInfoList.get(showWptIndex).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();
                    for (int j = 0; j < pointList.size(); j++) {
                        addRouteInfo(pointList.get(j), latLngBeansList.get(j), roadListList.get(j), elevationResponseList.get(j), showWptIndex - 1 + j);
                    }

                    setBottomViewState(4);

                    updateChart();
                }

            }
        });
    }

    //删除点方法
    private void delWpt() {
        // Deletes waypoint showWptIndex. Deleting A drops segment 0 and the marker, so the old
        // waypoint 1 becomes A. Deleting B drops the last segment and the marker. A via point
        // first gets a bridging segment routed between its neighbours; only then does
        // getDelWptData remove the old segments and the point.
        Log.e("RouteFragment", "delWpt showWptIndex==" + showWptIndex);
        //根据不同原则删除点
        if (showWptIndex == 0) {
            showNoCancelLoadingDialog();

            //删除点0信息
            delDataByIndex(0);
            // delWptByIndex also relabels the markers and the list.
            delWptByIndex(0);
            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else {
                // While the full list is expanded the panel is left unchanged, so the list stays
                // open.
                if (!isShowPoint) {
                    setBottomViewState(4);
                }
            }

            updateChart();
        } else if (showWptIndex == wptInfoList.size() - 1) {
            showNoCancelLoadingDialog();

            //删除倒数第二点信息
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
            showNoCancelLoadingDialog();

            // The bridge runs from the previous anchor (A itself, or the end of segment
            // showWptIndex - 2) to the next anchor (B itself, or the start of segment showWptIndex
            // + 1).
            if (showWptIndex - 1 == 0) {
                if (showWptIndex + 2 == markerList.size()) {
                    getDelWptData(markerList.get(0).getPoint(), markerList.get(markerList.size() - 1).getPoint());
                } else {
                    getDelWptData(markerList.get(0).getPoint(), routeLineInfoList.get(showWptIndex + 1).getPolylineAnnotation().getPoints().get(0));
                }
            } else {
                if (showWptIndex + 2 == markerList.size()) {
                    List<Point> points = routeLineInfoList.get(showWptIndex - 2).getPolylineAnnotation().getPoints();
                    getDelWptData(points.get(points.size() - 1), markerList.get(markerList.size() - 1).getPoint());
                } else {
                    List<Point> points = routeLineInfoList.get(showWptIndex - 2).getPolylineAnnotation().getPoints();
                    getDelWptData(points.get(points.size() - 1), routeLineInfoList.get(showWptIndex + 1).getPolylineAnnotation().getPoints().get(0));
                }
            }
        }
    }

    //删除点请求路线方法
    private void getDelWptData(Point start, Point end) {
        // Bridge for a deleted via point. On success it removes segments showWptIndex - 1 and
        // showWptIndex, deletes the waypoint, and inserts the bridge at showWptIndex - 1. Deleting
        // waypoint 2 of A,1,2,3,B removes 1→2 and 2→3 and inserts 1→3 at index 1. On failure
        // nothing is removed.
        mapboxNaviHelper.calculateRoute(start, end, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<Point> points, List<LatLngBean> latLngBeans, List<String> roadList, List<ElevationResponse> elevationResponses) {
                hideLoadingDialog();

                //删除需删除点两段之间的路线
                delDataByIndex(showWptIndex - 1);
                delDataByIndex(showWptIndex - 1);
                //删除当前点
                delWptByIndex(showWptIndex);
                //根据剩余点数更新底部视图状态
                if (markerList.size() == 0) {
                    setBottomViewState(1);
                } else if (markerList.size() == 1) {
                    setBottomViewState(3);
                } else {
                    if (!isShowPoint) {
                        setBottomViewState(4);
                    }
                }

                addRouteInfo(points, latLngBeans, roadList, elevationResponses, showWptIndex - 1);

                updateChart();
            }
        });
    }

    //删除地图按distance顺序的路线
    private void delDataByIndex(int index) {
        // Removes one segment and its polyline. Negative and out-of-range indexes are ignored, so
        // callers may pass showWptIndex - 1 for A, or the last index of an empty list.
        Log.e("RouteFragment", "del index==" + index);
        if (index < 0) {
            return;
        }
        if (index < routeLineInfoList.size()) {
            removeLine(routeLineInfoList.get(index).getPolylineAnnotation());
            routeLineInfoList.remove(index);
        }
        Log.e("RouteFragment", "routeLineInfoList==" + routeLineInfoList.size());
    }


    /**
     * 删除指定index的wpt点
     *
     * @param index index
     */
    private void delWptByIndex(int index) {
        // Each list is trimmed only when the index is in range for it; markers and list entries
        // are then relabelled.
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

    private void updateWpt() {
        Log.e("RouteFragment", "wptInfoList==" + wptInfoList.size());
        // Labels follow position: A first, B last and the rest their index; a single waypoint is
        // A.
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
        // Fewer than two waypoints clear the A and B address lines. Exactly two show them without
        // a count, and more also show the via-point count, which is 3 for 5 waypoints.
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
     * 设置编辑轨迹模式下的模式切换
     */
    private void setCreateRouteMode() {
        // Shows the ride mode button highlighted, with the icon for curRideMode (2 for ride,
        // anything else for drive). It also resets the add-point button and leaves
        // point-of-interest mode.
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
     * 设置添加地点模式
     */
    private void setAddPointMode() {
        // Highlights the add-point button, returns the mode button to plain, shows only llBottom1,
        // and clears the centre overlay and temporary pins before taps start adding points of
        // interest.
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
     * 重置模式切换
     */
    private void resetRideMode() {
        // Returns to the default ride mode 2 and hides the mode and add-point buttons until
        // planning starts again.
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
     * 设置底部布局显示
     *
     * @param curStep 0为初始状态，其余为规划路线的各个步骤
     */
    private void setBottomViewState(int curStep) {
        // Each step shows one bottom panel and hides the rest: 1 shows llBottom2, 2 llBottom3, 3
        // llBottom4, 4 llBottom5, 5 llBottom6 and 6 llBottom7, while step 0 shows none. Steps 1 to
        // 6 set isStartPlan and post StartCreateRouteEvent on every call; step 0 clears planning
        // and posts CancelCreateRouteEvent. Values outside 0 to 6 change nothing.
        Log.e("RouteFragment", "setBottomViewState  curStep==" + curStep);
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
            ivAddRoute.setVisibility(View.VISIBLE);
            ivRouteList.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.INVISIBLE);
            ivSearch.setVisibility(View.INVISIBLE);
            ivCloseWptList.setVisibility(View.GONE);
            viewWptSimple.setVisibility(View.VISIBLE);
            ctvTitle.setRightGone();
            hasShowTop = false;

            // Slides the left column back and the top bar up by its own height; setting hasShowTop
            // to false lets the next step slide them in again.
            ObjectAnimator.ofFloat(llLeft, "translationY", llLeft.getTranslationY(), 0).start();
            ObjectAnimator.ofFloat(llTop, "translationY", 0, -llTop.getHeight()).start();

            EventBus.getDefault().post(new CancelCreateRouteEvent());
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            removePoint(showDistanceMark);
            showDistanceMark = null;
            resetRideMode();
            closeWptList();


            return;
        }
        if (curStep == 1) {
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
            isStartPlan = true;
            EventBus.getDefault().post(new StartCreateRouteEvent());
            // The top bar slides in from above and the left column moves down 100 px only on the
            // first planning step of a session.
            if (!hasShowTop) {
                ObjectAnimator.ofFloat(llTop, "translationY", -llTop.getHeight(), 0).start();
                ObjectAnimator.ofFloat(llLeft, "translationY", 0, 100).start();
            }

            hasShowTop = true;
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);

            setCreateRouteMode();

            return;
        }
        //选择骑行模式
        if (curStep == 2) {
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
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(selMarker);

            setCreateRouteMode();
            return;
        }
        //选择编辑轨迹模式
        if (curStep == 3) {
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
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            setCreateRouteMode();
            // Step 3 is used when only a start point exists, so all segments and the chart are
            // cleared.
            clearAllLine();
            return;
        }
        //预览轨迹状态
        if (curStep == 4) {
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
            // The finish button becomes visible from step 4 on.
            ctvTitle.setRightVisible();
            isStartPlan = true;
            EventBus.getDefault().post(new StartCreateRouteEvent());
            if (!hasShowTop) {
                ObjectAnimator.ofFloat(llTop, "translationY", -llTop.getHeight(), 0).start();
                ObjectAnimator.ofFloat(llLeft, "translationY", 0, 100).start();
            }
            hasShowTop = true;

            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            setCreateRouteMode();
            // The preview always opens with the waypoint list collapsed.
            closeWptList();
            return;
        }
        if (curStep == 5) {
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
            return;
        }
        if (curStep == 6) {
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.VISIBLE);
            llTop.setVisibility(View.VISIBLE);
            // The detail opens with only the close button; cameraMoveTask shows the move controls
            // once the user drags the map.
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
     * Redraws every waypoint icon with its label and re-tags it with wpt_id = index. Needed after
     * any change to the order or size of markerList.
     */
    private void updateMark() {
        Log.e("RouteFragment", "markerList==" + markerList.size());
        for (int i = 0; i < markerList.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = view.findViewById(R.id.tv_name);
            if (i == 0) {
                tvName.setText("A");
            } else if (i == markerList.size() - 1) {
                tvName.setText("B");
            } else {
                tvName.setText(String.valueOf(i));
            }
            JsonObject data = new JsonObject();
            data.addProperty("wpt_id", i);
            markerList.get(i).setData(data);
            updatePointIcon(markerList.get(i), view);
        }
    }

    /**
     * 收起wpt的列表
     */
    private void closeWptList() {
        // Collapses the list to the summary line, hides the slope view and resizes the panel.
        isShowPoint = false;
        ivPoiSwitch.setImageResource(R.drawable.ic_pull_show);
        rvWpt.setVisibility(View.GONE);
        ivCloseWptList.setVisibility(View.GONE);
        tvWptTitle.setVisibility(View.GONE);
        viewWptSimple.setVisibility(View.VISIBLE);
        viewSlope.setVisibility(View.GONE);
        setView5Height();
    }

    /**
     * 显示wpt点列表
     */
    private void showWptList() {
        // Marks the list as expanded, expands the app bar and shows the slope view; view_wpt_count
        // shows the list views themselves.
        isShowPoint = true;
        ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
        appBar.setExpanded(true);
        viewSlope.setVisibility(View.VISIBLE);
        setView5Height();
    }

    private void clearAllLineAndWpt() {
        clearAllLine();
        clearAllWpt();
    }

    /**
     * Clears the markers from the map and both waypoint lists together, keeping the lists the same
     * length.
     */
    private void clearAllWpt() {
        for (int i = 0; i < markerList.size(); i++) {
            removePoint(markerList.get(i));
        }
        markerList.clear();
        wptInfoList.clear();
        wptAdapter.notifyDataSetChanged();


    }

    /**
     * Clears the point-of-interest annotations and both of their lists.
     */
    private void cleatAllMarkPoint() {
        for (int i = 0; i < markPointList.size(); i++) {
            removePoint(markPointList.get(i));
        }
        markPointList.clear();
        markPointInfoList.clear();
        markPointAdapter.notifyDataSetChanged();
    }

    /**
     * Removes every segment polyline, empties the segment list and clears the chart.
     */
    private void clearAllLine() {
        for (int i = 0; i < routeLineInfoList.size(); i++) {
            removeLine(routeLineInfoList.get(i).getPolylineAnnotation());
        }
        routeLineInfoList.clear();
        lineChart.clear();
    }

    /**
     * Toggles and saves the 2D/3D choice, then pitches relative to curPitch over 2 seconds: up to
     * 70 degrees if lower, or back to 0. From 20 degrees, 3D pitches by 50; from 70, 2D pitches by
     * -70. The pitch listener then updates the label.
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


    private void setView5Height() {
        // Preview panel heights in dp: 560 with the list expanded; otherwise 192 for up to two
        // waypoints and 222 when the via-point count row is shown.
        if (isShowPoint) {
            //动态重置布局的高度
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
            params.height = dipToPx(560);
            llBottom5.setLayoutParams(params);
        } else {
            if (wptInfoList.size() <= 2) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                params.height = dipToPx(192);
                llBottom5.setLayoutParams(params);
            } else {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                params.height = dipToPx(222);
                llBottom5.setLayoutParams(params);
            }
        }
    }


    /**
     * Draws the segment and appends it, with its GPS, road and elevation lists, as the new last
     * segment.
     */
    private void addRouteInfo(List<Point> points, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
        PolylineAnnotation polylineAnnotation = addLine(points);
        RouteLineInfo routeLineInfo = new RouteLineInfo();
        routeLineInfo.setGpsList(gpsList);
        routeLineInfo.setRoadList(roadList);
        routeLineInfo.setElevationResponseList(elevationResponseList);
        routeLineInfo.setPolylineAnnotation(polylineAnnotation);
        routeLineInfoList.add(routeLineInfo);
        Log.e("RouteFragment", "addRouteInfo index == " + (routeLineInfoList.size() - 1));
    }

    /**
     * Same, but inserts at index, which must lie between 0 and the list size.
     */
    private void addRouteInfo(List<Point> points, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList, int index) {
        Log.e("RouteFragment", "addRouteInfo 111 index = " + index);
        PolylineAnnotation polylineAnnotation = addLine(points);
        RouteLineInfo routeLineInfo = new RouteLineInfo();
        routeLineInfo.setGpsList(gpsList);
        routeLineInfo.setRoadList(roadList);
        routeLineInfo.setElevationResponseList(elevationResponseList);
        routeLineInfo.setPolylineAnnotation(polylineAnnotation);
        routeLineInfoList.add(index, routeLineInfo);
    }

    /**
     * After a failed drag re-route, shows the error and rebuilds waypoints and segments from the
     * snapshot at lastOpId, the latest one saved, which predates the drag. It does not move back
     * in the chain, and points of interest are left as they are.
     */
    private void showExchangeFailState() {
        hideLoadingDialog();
        showToast(getResString(R.string.route_search_error));
        RouteOpEntity routeOpEntity = DbUtils.loadRouteOp(lastOpId);
        if (routeOpEntity != null) {
            // restore the last saved route state
            doTask(new Task<RouteHistory>() {
                @Override
                public void doOnUIThread(RouteHistory routeHistory) {
                    if (routeHistory != null) {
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
                        Log.e("RouteFragment","allGpsList=="+allGpsList.size());
                        Log.e("RouteFragment","allRoadList=="+allRoadList.size());
                        Log.e("RouteFragment","allElevationResponseList=="+allElevationResponseList.size());
                        Log.e("RouteFragment","wptInfoList=="+wptInfoList.size());
                        Log.e("RouteFragment","sumDistance=="+sumDistance);
//            distance   km,ft,mi
                        UnitBean unitBean = UnitConversionUtil.distanceSetting(sumDistance);
                        tvDistance.setText(unitBean.getValue());
                        tvDistanceUnit.setText(unitBean.getUnit());
                        UnitBean altitudeBean = UnitConversionUtil.altitudeSetting1(sumAscent);
                        tvAscent.setText(altitudeBean.getValue());
                        tvAscentUnit.setText(altitudeBean.getUnit());
                        tvDescent.setText(String.valueOf(avgUpSlope));
                        tvDescentUnit.setText("%");

                        int[] altitudeDifference = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()),
                                Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                        // The top is the lower bound plus five steps, written as four steps plus
                        // one.
                        showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color),
                                altitudeDifference[1] + altitudeDifference[0] * 4 + altitudeDifference[0], altitudeDifference[1]);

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
     * One re-route after a drag that moved an end point. When the point is dragged up to A, the
     * new segment is inserted at endIndex; when dragged down to B, it is appended. The totals are
     * then recomputed.
     */
    private void exChangeOne(Point startPoint, Point endPoint, int startIndex, int endIndex) {
        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                showExchangeFailState();
            }

            @Override
            public void onSuccess(List<Point> route_trkpt, List<LatLngBean> gpsArrayList, List<String> roadNameList, List<ElevationResponse> allElevationResponseList) {
                if (startIndex > endIndex) {
                    addRouteInfo(route_trkpt, gpsArrayList, roadNameList, allElevationResponseList, endIndex);
                    updateChart();
                } else {
                    addRouteInfo(route_trkpt, gpsArrayList, roadNameList, allElevationResponseList);
                    updateChart();
                }
            }
        });
    }

    // Calculates two segments one after the other and adds them once both are done.
    private void exChangeDouble(Point startPoint, Point endPoint, List<List<ElevationResponse>> allElevationResponseListSession, List<List<String>> allRoadListSession, List<List<LatLngBean>> allGpsListSession, List<List<Point>> segmentTrkLatLngListSession, int startIndex, int endIndex) {
        // Used for drags to or from A or B where two segments are rebuilt. The first result
        // decides where the second leg starts and ends. The second result inserts both: at 0 and
        // 1, or at 0 and startIndex, when the target is A; at 0 or startIndex - 1 plus an appended
        // segment when the target is B.
        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                showExchangeFailState();
            }

            @Override
            public void onSuccess(List<Point> route_trkpt, List<LatLngBean> gpsArrayList, List<String> roadNameList, List<ElevationResponse> allElevationResponseList) {

                allElevationResponseListSession.add(allElevationResponseList);
                allRoadListSession.add(roadNameList);
                allGpsListSession.add(gpsArrayList);
                segmentTrkLatLngListSession.add(route_trkpt);
                if (segmentTrkLatLngListSession.size() == 1) {
                    Log.e("RouteFragment","exChangeDouble 1 startIndex=="+startIndex);
                    Log.e("RouteFragment","exChangeDouble 1 endIndex=="+endIndex);
                    // Dragged to A from position 1: the second leg runs to the start of the
                    // remaining first segment, or to marker 2 when no segments remain.
                    if (endIndex == 0) {
                        if (startIndex == 1) {
                            Point nextRouteStartPoint;
                            if (routeLineInfoList.size() > 0) {
                                nextRouteStartPoint = routeLineInfoList.get(0).getPolylineAnnotation().getPoints().get(0);
                            } else {
                                nextRouteStartPoint = markerList.get(startIndex + 1).getPoint();
                            }
                            exChangeDouble(route_trkpt.get(route_trkpt.size() - 1), nextRouteStartPoint, allElevationResponseListSession, allRoadListSession, allGpsListSession, segmentTrkLatLngListSession, startIndex, endIndex);
                        }else {
                            // Dragged to A from further down: the second leg starts at the end of
                            // segment startIndex - 2 and runs to the start of segment startIndex +
                            // 1, or to marker startIndex + 1 when that segment is missing. A
                            // missing start segment restores the snapshot instead.
                            RouteLineInfo routeLineInfo = getRouteLineIndex(startIndex - 2);
                            if (routeLineInfo == null) {
                                showExchangeFailState();
                                return;
                            }
                            List<Point> routeList = routeLineInfo.getPolylineAnnotation().getPoints();
                            Point nextRouteStartPoint;
                            RouteLineInfo nextRouteLineInfo= getRouteLineIndex(startIndex + 1);
                            if (nextRouteLineInfo == null) {
                                nextRouteStartPoint = markerList.get(startIndex + 1).getPoint();
                            } else {
                                nextRouteStartPoint = nextRouteLineInfo.getPolylineAnnotation().getPoints().get(0);
                            }

                            exChangeDouble(routeList.get(routeList.size() - 1), nextRouteStartPoint, allElevationResponseListSession, allRoadListSession, allGpsListSession, segmentTrkLatLngListSession, startIndex, endIndex);
                        }
                        return;
                    }
                    // Dragged to B: the second leg runs from the end of the last remaining
                    // segment, or from the first leg's end, to the new B.
                    if (endIndex == markerList.size() - 1) {
                        Point nextRouteEndPoint;
                        Point nextRouteStartPoint;
                        if (routeLineInfoList.size() != 0 && startIndex != markerList.size() - 2) {
                            List<Point> routeList1 = routeLineInfoList.get(routeLineInfoList.size() - 1).getPolylineAnnotation().getPoints();
                            nextRouteStartPoint = routeList1.get(routeList1.size() - 1);
                        } else {
                            nextRouteStartPoint = route_trkpt.get(route_trkpt.size() - 1);
                        }
                        nextRouteEndPoint = markerList.get(endIndex).getPoint();
                        exChangeDouble(nextRouteStartPoint, nextRouteEndPoint, allElevationResponseListSession, allRoadListSession, allGpsListSession, segmentTrkLatLngListSession, startIndex, endIndex);
                    }
                } else {
                    Log.e("RouteFragment","exChangeDouble 2 startIndex=="+startIndex);
                    Log.e("RouteFragment","exChangeDouble 2 endIndex=="+endIndex);
                    if (endIndex == 0) {
                        if (startIndex == 1) {
                            addRouteInfo(segmentTrkLatLngListSession.get(0), allGpsListSession.get(0), allRoadListSession.get(0), allElevationResponseListSession.get(0), 0);
                            addRouteInfo(segmentTrkLatLngListSession.get(1), allGpsListSession.get(1), allRoadListSession.get(1), allElevationResponseListSession.get(1), 1);
                        } else {
                            addRouteInfo(segmentTrkLatLngListSession.get(0), allGpsListSession.get(0), allRoadListSession.get(0), allElevationResponseListSession.get(0), 0);
                            addRouteInfo(segmentTrkLatLngListSession.get(1), allGpsListSession.get(1), allRoadListSession.get(1), allElevationResponseListSession.get(1), startIndex);
                        }

                    } else if (endIndex == markerList.size() - 1) {
                        //保留上一段，拆分为两段
                        if (startIndex == 1) {
                            addRouteInfo(segmentTrkLatLngListSession.get(0), allGpsListSession.get(0), allRoadListSession.get(0), allElevationResponseListSession.get(0), 0);
                            addRouteInfo(segmentTrkLatLngListSession.get(1), allGpsListSession.get(1), allRoadListSession.get(1), allElevationResponseListSession.get(1));
                        } else {
                            addRouteInfo(segmentTrkLatLngListSession.get(0), allGpsListSession.get(0), allRoadListSession.get(0), allElevationResponseListSession.get(0), startIndex - 1);
                            addRouteInfo(segmentTrkLatLngListSession.get(1), allGpsListSession.get(1), allRoadListSession.get(1), allElevationResponseListSession.get(1));
                        }

                    }
                    updateChart();
                }
            }
        });
    }
    /**
     * Two re-routes for a drag between an end and a middle position. The first leg runs from
     * startPoint to the dragged point's new spot. The second runs from its end to marker endIndex
     * + 1 when no segments remain or the next point is B, and otherwise to the start of segment
     * endIndex - 1. Both are inserted at endIndex - 1 and endIndex.
     */
    private void exChangeDoubleMid(Point startPoint, Point endPoint, List<List<ElevationResponse>> allElevationResponseListSession, List<List<String>> allRoadListSession, List<List<LatLngBean>> allGpsListSession, List<List<Point>> segmentTrkLatLngListSession, int startIndex, int endIndex) {
        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                showExchangeFailState();
            }

            @Override
            public void onSuccess(List<Point> route_trkpt, List<LatLngBean> gpsArrayList, List<String> roadNameList, List<ElevationResponse> allElevationResponseList) {

                allElevationResponseListSession.add(allElevationResponseList);
                allRoadListSession.add(roadNameList);
                allGpsListSession.add(gpsArrayList);
                segmentTrkLatLngListSession.add(route_trkpt);
                if (segmentTrkLatLngListSession.size() == 1) {
                    Log.e("RouteFragment","exChangeDouble 1 startIndex=="+startIndex);
                    Log.e("RouteFragment","exChangeDouble 1 endIndex=="+endIndex);
                    Point nextRouteStartPoint = route_trkpt.get(route_trkpt.size() - 1);
                    Point nextRouteEndPoint;
                    if (routeLineInfoList.size() == 0 || endIndex == markerList.size() - 2) {

                        nextRouteEndPoint = markerList.get(endIndex + 1).getPoint();
                    } else {
                        RouteLineInfo routeLineInfo = routeLineInfoList.get(endIndex - 1);
                        List<Point> routeList = routeLineInfo.getPolylineAnnotation().getPoints();
                        nextRouteEndPoint = routeList.get(0);
                    }

                    exChangeDoubleMid(nextRouteStartPoint, nextRouteEndPoint, allElevationResponseListSession, allRoadListSession, allGpsListSession, segmentTrkLatLngListSession, startIndex, endIndex);

                } else {
                    Log.e("RouteFragment","exChangeDouble 2 startIndex=="+startIndex);
                    Log.e("RouteFragment","exChangeDouble 2 endIndex=="+endIndex);
                    addRouteInfo(segmentTrkLatLngListSession.get(0), allGpsListSession.get(0), allRoadListSession.get(0), allElevationResponseListSession.get(0), endIndex - 1);
                    addRouteInfo(segmentTrkLatLngListSession.get(1), allGpsListSession.get(1), allRoadListSession.get(1), allElevationResponseListSession.get(1), endIndex);
                    updateChart();
                }
            }
        });
    }

    // Calculates three segments one after the other and adds them once all are done.
    private void exChangeThree(Point startPoint, Point endPoint, List<List<ElevationResponse>> allElevationResponseListSession, List<List<String>> allRoadListSession, List<List<LatLngBean>> allGpsListSession, List<List<Point>> segmentTrkLatLngListSession, int startIndex, int endIndex) {
        // Used for drags between two middle positions, where the segments on both sides of the old
        // position and the one at the new position are rebuilt. startIndex greater than endIndex
        // is an upward drag. Each leg picks the next leg's ends from its own result, and all three
        // are inserted in route order once the third arrives.
        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                showExchangeFailState();
            }

            @Override
            public void onSuccess(List<Point> route_trkpt, List<LatLngBean> gpsArrayList, List<String> roadNameList, List<ElevationResponse> allElevationResponseList) {

                allElevationResponseListSession.add(allElevationResponseList);
                allRoadListSession.add(roadNameList);
                allGpsListSession.add(gpsArrayList);
                segmentTrkLatLngListSession.add(route_trkpt);
                if (segmentTrkLatLngListSession.size() == 1) {
                    Log.e("RouteFragment","exChangeDouble 1 startIndex=="+startIndex);
                    Log.e("RouteFragment","exChangeDouble 1 endIndex=="+endIndex);
                    if (startIndex > endIndex) {
                        Point nextRouteStartPoint = route_trkpt.get(route_trkpt.size() - 1);
                        Point nextRouteEndPoint;
                        // Upward drag: after the first leg, route from its end to marker endIndex
                        // + 1 when the points are adjacent, the next point is B or no segments
                        // remain; otherwise route to the start of segment endIndex - 1.
                        if (routeLineInfoList.size() == 0 || endIndex == markerList.size() - 2 || (startIndex - endIndex) == 1) {
                            nextRouteEndPoint = markerList.get(endIndex + 1).getPoint();
                        } else {
                            RouteLineInfo routeLineInfo = routeLineInfoList.get(endIndex - 1);
                            List<Point> routeList = routeLineInfo.getPolylineAnnotation().getPoints();
                            nextRouteEndPoint = routeList.get(0);
                        }

                        exChangeThree(nextRouteStartPoint, nextRouteEndPoint, allElevationResponseListSession, allRoadListSession, allGpsListSession, segmentTrkLatLngListSession, startIndex, endIndex);
                    } else {
                        Point nextRouteStartPoint;
                        Point nextRouteEndPoint;
                        if (routeLineInfoList.size() == 0 || (endIndex - startIndex) == 1) {
                            nextRouteStartPoint = route_trkpt.get(route_trkpt.size() - 1);
                        } else {
                            RouteLineInfo routeLineInfo = routeLineInfoList.get(endIndex - 3);
                            List<Point> routeList = routeLineInfo.getPolylineAnnotation().getPoints();
                            nextRouteStartPoint = routeList.get(routeList.size() - 1);
                        }
                        nextRouteEndPoint = markerList.get(end_pos).getPoint();
                        exChangeThree(nextRouteStartPoint, nextRouteEndPoint, allElevationResponseListSession, allRoadListSession, allGpsListSession, segmentTrkLatLngListSession, startIndex, endIndex);
                    }

                } else if (segmentTrkLatLngListSession.size() == 2) {
                    Log.e("RouteFragment","exChangeDouble 2 startIndex=="+startIndex);
                    Log.e("RouteFragment","exChangeDouble 2 endIndex=="+endIndex);
                    if (startIndex > endIndex) {
                        Point nextRouteStartPoint;
                        if ((startIndex - endIndex) == 1) {
                            nextRouteStartPoint = route_trkpt.get(route_trkpt.size() - 1);
                        } else {
                            RouteLineInfo routeLineInfo = routeLineInfoList.get(endIndex - 1);
                            List<Point> routeList = routeLineInfo.getPolylineAnnotation().getPoints();
                            nextRouteStartPoint = routeList.get(routeList.size() - 1);
                        }
                        Point nextRouteEndPoint;
                        if (startIndex == markerList.size() - 2) {
                            nextRouteEndPoint = markerList.get(markerList.size() - 1).getPoint();
                        } else {
                            nextRouteEndPoint = routeLineInfoList.get(endIndex - 1).getPolylineAnnotation().getPoints().get(0);
                        }
                        exChangeThree(nextRouteStartPoint, nextRouteEndPoint, allElevationResponseListSession, allRoadListSession, allGpsListSession, segmentTrkLatLngListSession, startIndex, endIndex);
                    } else {
                        Point nextRouteStartPoint = route_trkpt.get(route_trkpt.size() - 1);
                        Point nextRouteEndPoint;
                        if (endIndex == markerList.size() - 2) {
                            nextRouteEndPoint = markerList.get(endIndex + 1).getPoint();
                        } else {
                            nextRouteEndPoint = routeLineInfoList.get(endIndex - 2).getPolylineAnnotation().getPoints().get(0);
                        }
                        exChangeThree(nextRouteStartPoint, nextRouteEndPoint, allElevationResponseListSession, allRoadListSession, allGpsListSession, segmentTrkLatLngListSession, startIndex, endIndex);
                    }

                } else {
                    Log.e("RouteFragment","exChangeDouble 3 startIndex=="+startIndex);
                    Log.e("RouteFragment","exChangeDouble 3 endIndex=="+endIndex);
                    // An upward drag inserts at endIndex - 1, endIndex and startIndex; a downward
                    // drag at startIndex - 1, endIndex - 1 and endIndex.
                    if (startIndex > endIndex) {
                        addRouteInfo(segmentTrkLatLngListSession.get(0), allGpsListSession.get(0), allRoadListSession.get(0), allElevationResponseListSession.get(0), endIndex - 1);
                        addRouteInfo(segmentTrkLatLngListSession.get(1), allGpsListSession.get(1), allRoadListSession.get(1), allElevationResponseListSession.get(1), endIndex);
                        addRouteInfo(segmentTrkLatLngListSession.get(2), allGpsListSession.get(2), allRoadListSession.get(2), allElevationResponseListSession.get(2), startIndex);

                    } else {
                        addRouteInfo(segmentTrkLatLngListSession.get(0), allGpsListSession.get(0), allRoadListSession.get(0), allElevationResponseListSession.get(0), startIndex - 1);
                        addRouteInfo(segmentTrkLatLngListSession.get(1), allGpsListSession.get(1), allRoadListSession.get(1), allElevationResponseListSession.get(1), endIndex - 1);
                        addRouteInfo(segmentTrkLatLngListSession.get(2), allGpsListSession.get(2), allRoadListSession.get(2), allElevationResponseListSession.get(2), endIndex);
                    }
                    updateChart();
                }
            }
        });
    }

    /**
     * Rebuilds segments after a drop moved a waypoint from first_pos to end_pos, with both lists
     * already reordered by mItemMoveListener. It removes the segments that touched the old and new
     * positions and re-routes them through exChangeOne, exChangeDouble, exChangeDoubleMid or
     * exChangeThree, depending on whether either position is A or B. The loading dialog stays
     * until updateChart runs or a failure restores the snapshot.
     */
    private void dragSortWpt() {
        showNoCancelLoadingDialog();
        // first_pos greater than end_pos is an upward drag.
        if (first_pos > end_pos) {
            Log.e("RouteFragment", "\u5411\u4e0a\u62d6\u52a8");
            if (end_pos == 0) {
                // B dragged to A: only the old last segment goes, and one segment is routed from
                // the new A to the start of segment 0.
                if (first_pos == markerList.size() - 1) {
                    //删除一个
                    delDataByIndex(first_pos - 1);

                    exChangeOne(
                            markerList.get(0).getPoint(),
                            routeLineInfoList.size() == 0 ? markerList.get(1).getPoint() : routeLineInfoList.get(0).getPolylineAnnotation().getPoints().get(0),
                            first_pos,
                            end_pos);
                } else if (first_pos == 1) {
                    // Waypoint 1 dragged to A: the first two segments go and are rebuilt from the
                    // new A through the new waypoint 1.
                    delDataByIndex(0);

                    delDataByIndex(0);

                    exChangeDouble(
                            markerList.get(0).getPoint(),
                            markerList.get(1).getPoint(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            first_pos,
                            end_pos);
                } else {
                    // A deeper waypoint dragged to A: the two segments around its old position go,
                    // and the rebuild starts at the new A.
                    delDataByIndex(first_pos - 1);

                    delDataByIndex(first_pos - 1);

                    exChangeDouble(markerList.get(0).getPoint(),
                            routeLineInfoList.get(0).getPolylineAnnotation().getPoints().get(0),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>(), first_pos, end_pos);
                }
            } else {
                if (first_pos == markerList.size() - 1) {
                    // The array form resolves all indexes before removing any, so they refer to
                    // positions as they stood before this removal.
                    delDataByIndex(new int[]{end_pos - 1, first_pos - 1});


                    exChangeDoubleMid(
                            end_pos - 1 == 0 ? markerList.get(0).getPoint() : routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().get(routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().size() - 1),
                            markerList.get(end_pos).getPoint(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            first_pos,
                            end_pos);
                } else {
                    Log.e("RouteFragment", "\u4e2d\u95f4\u70b9\u62d6\u62fd\u6392\u5e8f");
                    delDataByIndex(new int[]{end_pos - 1, first_pos - 1, first_pos});

                    exChangeThree(
                            end_pos - 1 == 0 ? markerList.get(0).getPoint() : routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().get(routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().size() - 1),
                            markerList.get(end_pos).getPoint(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            first_pos,
                            end_pos);
                }
            }
        } else {
            Log.e("RouteFragment", "\u5411\u4e0b\u62d6\u52a8");
            // Downward drag; a drop on the last row makes the dragged point the new B.
            if (end_pos == markerList.size() - 1) {
                if (first_pos == 0) {
                    // A dragged to B: segment 0 goes, and one segment is routed from the end of
                    // the last segment to the new B.
                    delDataByIndex(first_pos);
                    exChangeOne(
                            routeLineInfoList.size() == 0 ? markerList.get(0).getPoint() : routeLineInfoList.get(routeLineInfoList.size() - 1).getPolylineAnnotation().getPoints().get(routeLineInfoList.get(routeLineInfoList.size() - 1).getPolylineAnnotation().getPoints().size() - 1),
                            markerList.get(end_pos).getPoint(),
                            first_pos, end_pos);
                } else if (first_pos == 1) {
                    delDataByIndex(0);

                    delDataByIndex(0);

                    exChangeDouble(
                            markerList.get(0).getPoint(),
                            markerList.get(1).getPoint(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            first_pos,
                            end_pos);
                } else {
                    delDataByIndex(first_pos - 1);

                    delDataByIndex(first_pos - 1);

                    RouteLineInfo info = getRouteLineIndex(first_pos - 2);
                    exChangeDouble(
                            info == null ? markerList.get(first_pos - 2).getPoint() : info.getPolylineAnnotation().getPoints().get(info.getPolylineAnnotation().getPoints().size() - 1),
                            markerList.get(first_pos).getPoint(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>(), first_pos, end_pos);
                }
            } else {
                if (first_pos == 0) {
                    // A dragged to a middle row: segments end_pos and 0 go before the two-leg
                    // rebuild.
                    delDataByIndex(new int[]{end_pos, first_pos});

                    exChangeDoubleMid(
                            end_pos - 1 == 0 ? markerList.get(0).getPoint() : routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().get(routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().size() - 1),
                            markerList.get(end_pos).getPoint(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            first_pos,
                            end_pos);
                } else {
                    Log.e("RouteFragment", "\u4e2d\u95f4\u70b9\u62d6\u62fd\u6392\u5e8f");
                    //多个
                    delDataByIndex(new int[]{end_pos, first_pos - 1, first_pos});

                    // Downward drag between middle rows: the three legs start from the end of
                    // segment first_pos - 2, or from A when that segment does not exist.
                    RouteLineInfo info = getRouteLineIndex(first_pos - 2);
                    exChangeThree(
                            info == null ? markerList.get(0).getPoint() : info.getPolylineAnnotation().getPoints().get(info.getPolylineAnnotation().getPoints().size() - 1),
                            end_pos - first_pos == 1 ? markerList.get(first_pos).getPoint() : routeLineInfoList.get(first_pos - 1).getPolylineAnnotation().getPoints().get(0),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            first_pos,
                            end_pos);
                }
            }
        }
    }

    /**
     * Bounds-checked lookup that returns null for a negative or out-of-range index.
     */
    private RouteLineInfo getRouteLineIndex(int index) {
        Log.e("RouteFragment", "hasRouteLineIndex index==" + index);
        if (index < 0) return null;
        if (index < routeLineInfoList.size()) {
            return routeLineInfoList.get(index);
        }
        Log.e("RouteFragment", "hasRouteLineIndex index== false");
        return null;
    }

    /**
     * Collects every in-range segment first and removes them together, so {1, 3} removes the
     * second and fourth segments as they stood before the call. Out-of-range entries are skipped.
     */
    private void delDataByIndex(int[] indexs) {
        List<RouteLineInfo> delRouteLines = new ArrayList<>();
        for (int index :
                indexs) {
            Log.e("RouteFragment", "del index ==" + index);
            if (index < routeLineInfoList.size()) {
                delRouteLines.add(routeLineInfoList.get(index));
            }
        }
        if (delRouteLines.size() > 0) {
            for (RouteLineInfo delRouteLine :
                    delRouteLines) {
                removeLine(delRouteLine.getPolylineAnnotation());
            }
            routeLineInfoList.removeAll(delRouteLines);
        }
        Log.e("RouteFragment", "routeLineInfoList==" + routeLineInfoList.size());
    }

    /**
     * Binds view fields only; listeners are attached in onFragmentFirstVisible.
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
        tv3d = view.findViewById(R.id.tv_3d);
        ivWpt = view.findViewById(R.id.iv_wpt);
        viewFix = view.findViewById(R.id.view_fix);
        tvWptName = view.findViewById(R.id.tv_wpt_name);
        viewAdd = view.findViewById(R.id.view_add);
    }

    /**
     * Unregisters from EventBus, removes the guide overlay, and drops queued debounced tasks so
     * none run against destroyed views. It then closes every dialog, nested ones first, so none
     * outlive the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("RouteFragment", "onDestroyView");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mHightLight != null) {
            mHightLight.remove();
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
        closeDialogSafety(saveRouteDialog);
        closeDialogSafety(editMarkPoiDialog);
        closeDialogSafety(setPointDialog);
        closeDialogSafety(selModeDialog);
        closeDialogSafety(deviceNotConnectDialog);
    }

}
