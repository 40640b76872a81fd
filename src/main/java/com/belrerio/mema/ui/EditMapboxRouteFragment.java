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
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.recyclerview.widget.ItemTouchHelper;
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
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.MapboxNaviHelper;
import com.belrerio.mema.utils.UserInfoHelper;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;
import java.io.File;
import java.util.ArrayList;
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
import com.mapbox.maps.CameraState;
import com.mapbox.maps.extension.localization.StyleInterfaceExtensionKt;
import com.mapbox.maps.extension.observable.eventdata.CameraChangedEventData;
import com.mapbox.maps.plugin.animation.MapAnimationOptions;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener;
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationLongClickListener;
import com.mapbox.maps.plugin.delegates.listeners.OnCameraChangeListener;
import com.mapbox.maps.plugin.gestures.OnMapLongClickListener;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.MapBoxUtils;
import com.belrerio.mema.utils.MapboxHelper;
import com.belrerio.mema.utils.UnitConversionUtil;
import java.util.Locale;
import org.greenrobot.eventbus.EventBus;
import com.belrerio.mema.AltitudeAnalysisActivity;
import com.belrerio.mema.PoiSearchActivity;
import com.belrerio.mema.RouteManageActivity;
import com.belrerio.mema.bean.RouteHistory;
import com.belrerio.mema.db.entity.RouteOpEntity;
import com.belrerio.mema.network.bean.UnitBean;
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
import com.belrerio.mema.AddRouteActivity;
import com.belrerio.mema.ThirdRouteActivity;
import com.belrerio.mema.bean.EleAnalysisResponseVo;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.MapUtils;
import com.belrerio.mema.utils.SlopeUtil;
import java.math.BigDecimal;
import java.math.RoundingMode;
import android.content.DialogInterface;
import android.view.MotionEvent;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.belrerio.mema.SelectPointTypeActivity;
import com.belrerio.mema.customview.LineChartMarkerView;
import com.belrerio.mema.eventbus.ChangeMapStyleEvent;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.guide.OnLeftTopPosCallback;
import com.belrerio.mema.utils.LocationHelper;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import pub.devrel.easypermissions.EasyPermissions;
import zhy.com.highlight.shape.OvalLightShape;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.XmlUtils;
import java.util.Date;
import org.json.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.belrerio.mema.RouteBoxDetailActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.eventbus.ModifyRouteEvent;
import com.belrerio.mema.eventbus.UpdateRouteListEvent;
import com.belrerio.mema.network.bean.MarkPoint;
import com.belrerio.mema.network.bean.request.AddRouteRequest;
import com.belrerio.mema.network.bean.request.LocationsRequest;
import com.belrerio.mema.network.bean.request.UpdateRoutePlanRequest;
import com.belrerio.mema.utils.BigDecimalUtils;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import okhttp3.ResponseBody;
import org.json.JSONArray;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin;
import com.mapbox.maps.extension.style.layers.properties.generated.SymbolZOrder;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;
import com.belrerio.mema.utils.BitmapUtils;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.belrerio.mema.network.bean.request.QueryRouteRequest;
import com.belrerio.mema.network.download.FileDownloadCallback;
import com.mapbox.geojson.LineString;
import com.mapbox.maps.EdgeInsets;
import com.belrerio.mema.bean.PairXmlResult;

/**
 * Also the click listener for every toolbar and panel button; onClick dispatches on the view id,
 * so a newly wired button needs a branch there as well.
 */
public class EditMapboxRouteFragment extends BaseFragment  implements View.OnClickListener {
    private static final String TAG = "RouteFragment";
    /**
     * Created when the distance info window is first attached to the chart marker, and passed to
     * the view annotation manager so that layout is inflated off the main thread.
     */
    private AsyncLayoutInflater asyncLayoutInflater;


    private CommonTitleView ctvTitle;
    private AppBarLayout appBar;
    private RelativeLayout viewFix;
    private LinearLayout llBottom1;
    private LinearLayout llBottom2;
    private LinearLayout llBottom3;
    private LinearLayout llBottom4;
    private LinearLayout llBottom5;
    private LinearLayout llBottom6;
    private LinearLayout llBottom7;
    private RelativeLayout viewPointSwitch;
    private ImageView ivMapSelect;
    private ImageView ivAddPoi;
    private ImageView ivSearch;
    private ImageView ivPoiSwitch;
    private ImageView ivLocation;
    private ImageView ivRouteBack;
    private View ivRouteList;
    private ImageView ivRideModeSwitch;
    private View ivAddRoute;
    private TextView tvConfirm;
    private TextView tvCancel;
    private LinearLayout llSetEnd;
    private LinearLayout llSetStart;
    private LinearLayout llLeft;
    private LinearLayout viewAdd;
    private LinearLayout viewStartPlan;
    private LinearLayout viewSetEnd;
    private LinearLayout viewSetWpt;
    private LinearLayout viewEditWpt;
    private View viewTriangle;
    private TextView tvDistance;
    private TextView tvDistanceUnit;
    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private TextView tvAscentUnit;
    private TextView tvDescentUnit;
    private TextView tvUnit;
    private MediumBoldTextView tvAscent;
    private MediumBoldTextView tvDescent;
    private LinearLayout viewSlope;
    private ImageView ivAltitude;
    private RelativeLayout rlAltitude;
    private MyLineChart lineChart;
    private TextView tv3d;
    private MapView mapView;
    private ImageView ivLookOut;
    private BaseActivity homeActivity;
    private LinearLayout viewWptSimple;
    private ImageView ivWpt;
    private TextView tvWptNum;
    private TextView tvWptName;
    private TextView tvWptCount;
    private LinearLayout viewWptCount;
    private ImageView ivCloseWpt;
    private TextView tvAddress;
    private TextView tvAddressDetail;
    private MediumBoldTextView tvWptTitle;
    private TextView tvAddressB;
    private SwipeRecyclerView rvWpt;
    private TextView tvAddressA;
    private MarkPointAdapter markPointAdapter;
    private WptAdapter wptAdapter;
    private ImageView ivCloseWptList;
    private RecyclerView rvPoint;
    private View viewAnnotation;
    private ViewAnnotationManager viewAnnotationManager;
    /**
     * URI of the last requested style; loadMap returns at once when asked for the same URI again,
     * so re-selecting the current map type does not reload the map.
     */
    private String curStyle;
    /**
     * 0 selects the outdoors style, 1 the satellite style, and any other value the
     * satellite-streets style, both at start-up and when a ChangeMapStyleEvent arrives.
     */
    private int curMapStyle;
    /**
     * Latest camera pitch in degrees from the pitch listener; switch3d uses it to compute how far
     * to tilt, because pitchBy moves relative to the current pitch.
     */
    private double curPitch;
    private TipDialog giveUpDialog;
    private SaveRouteDialog saveRouteDialog;
    private CameraAnimationsPlugin cameraAnimationsPlugin;
    private GesturesPlugin gesturesPlugin;
    private MapboxNaviHelper mapboxNaviHelper;
    /**
     * Total climb as a whole number: rounded HALF_DOWN by updateChart, taken from the server route
     * on load, or restored from a snapshot; shown through altitudeSetting1 and sent as the ascent
     * field on save.
     */
    private int sumAscent = 0;
    /**
     * Route length in the distance unit MapUtils.getDistance returns, summed over consecutive GPS
     * points of all segments; the requests send it truncated with an int cast.
     */
    private double sumDistance;
    /**
     * updateChart sets this to 0.0 on every run; only a restored snapshot can give it another
     * value before it is sent as the descent field.
     */
    private double sumDescent = 0;

    /**
     * True while the full waypoint list and slope bar are expanded; setView5Height then picks the
     * tallest panel, and the delete paths leave the panel state alone so the list stays open.
     */
    private boolean isShowPoint = false;
    /**
     * Mark-point mode: while true a map tap opens the add-mark-point dialog instead of creating a
     * route waypoint, and the ride-mode button acts as the way out of the mode.
     */
    private boolean isSelPoi;
    /**
     * Single manager for every point icon on the map: waypoints, mark points, the location dot,
     * pins and highlights. It is created once in loadMap, and each add, update and remove helper
     * below does nothing while it is still null.
     */
    private PointAnnotationManager pointAnnotationManager;
    /**
     * Current-position icon; created on the first valid location event and moved by later ones.
     */
    private PointAnnotation locationMarker;
    /**
     * Highest and lowest elevation of the route, rounded to whole units; they set the chart's Y
     * range and are handed to the altitude analysis screen.
     */
    private double maxAltitude = 0;
    private double minAltitude = 0;
    private final int zoomLev = 15;
    private ImageView ivCloseWptDetail;
    /**
     * Altitude from LocationHelper at the last location event; null shows the plain altitude icon
     * instead of the numeric readout.
     */
    private Double altitudeReal;
    /**
     * Temporary bottom-anchored pin at the last tapped spot before it becomes a waypoint;
     * setCreateAPointView and addMark read its point, and most panel changes and dialog dismissals
     * remove it.
     */
    private PointAnnotation setPointMark;
    private EditMarkPoiDialog addMarkPoiDialog;
    /**
     * Raised highlight icon (sort key 100) over the mark point being added or edited; both
     * type-picker results redraw it and each mark dialog removes it on dismiss.
     */
    private PointAnnotation selMarker;
    private EditMarkPoiDialog editMarkPoiDialog;

    /**
     * Waypoint index the detail panel, moveWpt and delWpt act on; set by showWptDetail and by the
     * delete button in a list row.
     */
    private int showWptIndex = 0;
    /**
     * Place name of the first waypoint from reverse geocoding with type place; default address
     * shown in the save dialog for routes that are not edits or copies.
     */
    private String curCity;
    /**
     * Last valid device position, null until the first location event with real coordinates;
     * several actions ask for location permission instead of going on while it is null.
     */
    private Point curLatLng;
    /**
     * Map centre recorded while the waypoint detail panel llBottom7 is visible, or the tapped
     * waypoint's position; moveWpt uses it as the new position of waypoint showWptIndex.
     */
    private Point fixMarker;
    private SingleDialog selModeDialog;
    /**
     * Route fetched by id for edit and copy; it stays null for routes built from a GPX path, and
     * upDateMap uses that to choose between server totals and recomputing them.
     */
    private RouteInfo routeInfo;
    /**
     * Distance/elevation rows plus slope sections produced by SlopeUtil; showLineChart and
     * addSlopeLine draw it and every history snapshot stores it.
     */
    private DisEleListEleAnalysisVo altitudeChartData;
    /**
     * Candidate position for a new waypoint: the tapped point, or the camera centre while
     * llBottom6 is visible; insertWpt and insertEndPoint return without routing while it is null.
     */
    private Point wptMark;
    private DeviceNotConnectDialog deviceNotConnectDialog;
    private PolylineAnnotationManager polylineAnnotationManager;
    private SelectRideModeDialog selectRideModeDialog;
    /**
     * Routing profile passed to every calculateRoute call and saved as the route type; the mode
     * dialogs map their first option to 2 and their second to 1, and resetRideMode returns it to
     * 2.
     */
    private int curRideMode = 2;
    /**
     * Map icon marking the chart point under the user's finger; created on the first chart
     * selection, moved on later ones, and deleted and nulled by the hide runnable.
     */
    private PointAnnotation showDistanceMark;
    /**
     * Waypoints and track points as parsed from the GPX in pairXml; the track list also becomes
     * the GPS list of the segments upDateMap builds, either whole or as sublists.
     */
    private List<LatLngBean> wpLatLngBeanList;
    private List<LatLngBean> trkLatLngBeanList;
    /**
     * GPX written by createXML on the worker thread and uploaded afterwards; after a successful
     * add it is renamed into the local gpx folder under the route number.
     */
    private File xmlFile;
    private String gpxFilePath;
    private String routeName;
    /**
     * Id of the newest history snapshot row, or -1 when there is none. saveRouteHistory passes it
     * to DbUtils.saveRouteHistory and keeps the returned id, and revokeRoute reads the earlier id
     * stored in that row to step back one edit.
     */
    private long lastOpId = -1;
    /**
     * Runs the debounced camera-idle task, the chart-hide runnable and the delayed pin display;
     * onDestroyView removes all its pending callbacks.
     */
    private final Handler handler = new Handler();
    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;
    private int routeId;
    /**
     * One segment per gap between consecutive waypoints, in route order. Its order must match
     * markerList: moves, deletes and drags remove entries and insert replacements at positions
     * computed from waypoint indexes.
     */
    private List<RouteLineInfo> routeLineInfoList = new ArrayList<>();
    private SetPointDialog setPointDialog;
    private String aliossUrl;
    private SelectAddRouteDialog selectAddRouteDialog;
    /**
     * 1 copies, 4 reverses, 5 uses the back_start title, 2 and 3 use the add title, anything else
     * edits. Types 2 to 5 load from gpxFilePath and the rest from routeId; type 0 saves through
     * updateRouteInfo and every other type through addRoute.
     */
    private int editType;
    /**
     * Start position and latest target position of the drag in progress in the waypoint list;
     * first_pos is -1 between drags, which is how the drag-end handler tells a real move from a
     * plain press.
     */
    private int first_pos=-1;
    private int end_pos;
    private final String wpt_key="wpt_id";
    private final String mark_point_key="mark_point_id";
    /**
     * Set just before the camera eases to a tapped waypoint, so the camera-idle task shows that
     * waypoint's detail once instead of geocoding the centre as a relocation.
     */
    private boolean isClickWpt=false;
    /**
     * Road name per GPX track point, index-aligned with trkptList so upDateMap can cut it with the
     * same sublist bounds.
     */
    private List<String> roadList;
    /**
     * True until the first style load completes; it guards the initial pitch, the one-time route
     * load and the style reset that later switches perform.
     */
    private boolean isFirst=true;
    /**
     * Waypoint icons in route order, index-aligned with wptInfoList. Each carries a wpt_id data
     * property equal to its index, which the icon click listener reads; updateMark and updateChart
     * rewrite those ids after the order changes.
     */
    private List<PointAnnotation> markerList = new ArrayList<>(); //mapbox 点散点图层
    /**
     * Backing list of wptAdapter, so after onFragmentFirstVisible it is cleared and refilled in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private List<WptInfo> wptInfoList = new ArrayList<>();
    /**
     * Position of the waypoint last opened in the detail panel; it keeps the previous value if the
     * index is outside markerList.
     */
    private Point clickMarkLatlng = null;
    /**
     * Mark-point icons and their data, index-aligned; each icon's mark_point_id and each info id
     * are set to the list position when the lists are rebuilt or appended to.
     */
    private List<PointAnnotation> markPointList;
    private List<MarkPointInfo> markPointInfoList;
    private int source;
    /**
     * Average uphill slope in percent with one decimal; the requests multiply it by 100 and
     * upDateMap divides the server value by 100 on load.
     */
    private double avgUpSlope;
    /**
     * True once planning has started (panel states 1 to 6); map taps then edit waypoints instead
     * of opening the set-point dialog, and state 0 clears it.
     */
    private boolean isStartPlan;

    /**
     * Runs 200 ms after the last camera change, because the camera listener cancels and reposts it
     * on every frame; reverse geocoding therefore happens once per settled camera.
     */
    private final Runnable cameraMoveTask = new Runnable() {
        @Override
        public void run() {//地图移动结束
            logMsg("camera move end");

            // In the detail panel a move caused by tapping a waypoint only shows its detail and
            // clears the flag; any other move means the map was dragged to relocate the waypoint,
            // so the confirm/cancel bar appears and the new centre is geocoded.
            if (llBottom7.getVisibility() == View.VISIBLE) {
                if(isClickWpt){
                    isClickWpt=false;
                    viewEditWpt.setVisibility(View.GONE);
                    ivCloseWptDetail.setVisibility(View.VISIBLE);
                }else{
                    //地址
                    viewEditWpt.setVisibility(View.VISIBLE);
                    ivCloseWptDetail.setVisibility(View.INVISIBLE);
                    getAddress(fixMarker);
                }

            } else if (llBottom6.getVisibility() == View.VISIBLE) {
                // In the add-waypoint panel the centre is the candidate waypoint, so its address
                // fills tvAddress, which addWptInfo later copies as the provisional address.
                getAddress(wptMark);
            }
        }
    };
    /**
     * Wanted 3D state: restored from the saved preference, flipped by switch3d and overwritten by
     * the pitch listener with whether the pitch is non-zero.
     */
    private boolean isShow3d;
    /**
     * Keeps the 2D/3D label and the saved preference in step with the real camera pitch, including
     * pitch changes from gestures or from switch3d's animation.
     */
    private final CameraAnimatorChangeListener<Double> myCameraChangeListener = new CameraAnimatorChangeListener<Double>() {
        @Override
        public void onChanged(@Nullable Double value) {
            // Ignores pitch changes while isFirst is still true; loadMap clears the flag before
            // attaching this listener.
            if (isFirst) {
                return;
            }

            curPitch = value;
            // Any non-zero pitch counts as 3D; for example a pitch of 0.5 degrees part-way through
            // a flatten animation still shows the 3D label until the camera reaches 0.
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

    /**
     * Completes a long-press drag in the waypoint list: restores the row look and, once the drop
     * settles, re-routes the segments the new order breaks.
     */
    private final OnItemStateChangedListener onItemStateChangedListener = new OnItemStateChangedListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            Log.e(TAG, "actionState==" + actionState);
            // IDLE arrives when the finger lifts; the drag handle view_drag is hidden and the row
            // background reset to white.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                View viewDrag = viewHolder.itemView.findViewById(R.id.view_drag);
                viewDrag.setVisibility(View.INVISIBLE);
                // Posted so the check runs after the last onItemMove has been applied to the lists
                // and the adapter.
                viewHolder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "first_pos==" + first_pos);
                        Log.e(TAG, "end_pos==" + end_pos);
                        // Only a real move re-routes; dropping a row back where it started just
                        // clears first_pos. Example: dragging row 3 to row 1 leaves first_pos 3
                        // and end_pos 1, so dragSortWpt gets an upward drag.
                        if (first_pos != -1 && first_pos != end_pos) {
                            // Renumbers the labels A, 1.., B for the new order before segments are
                            // removed and rerouted.
                            updateWpt();
                            updateWpt();
                            //更新wpt
                            dragSortWpt();
                            // Cleared here as well so the next drag records a fresh starting
                            // position.
                            first_pos = -1;
                        } else {
                            first_pos = -1;
                        }
                    }
                });

            } else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                View viewDrag = viewHolder.itemView.findViewById(R.id.view_drag);
                viewDrag.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * Applies each drag step to wptInfoList and markerList together so they stay index-aligned;
     * route segments stay as they are until the drag ends.
     */
    private final OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();


            // Only the first callback of a drag records where it began; later steps only move
            // end_pos.
            if (first_pos == -1) {
                first_pos = fromPosition;
            }
            end_pos = toPosition;

            // A chain of adjacent swaps moves one element and shifts the others by one. Example:
            // moving index 1 to 3 turns [A,x,y,z] into [A,y,z,x].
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

            // notifyItemMoved animates just this row rather than rebinding the whole list during
            // the drag.
            wptAdapter.notifyItemMoved(fromPosition, toPosition);

            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            int position = srcHolder.getAdapterPosition();
            wptInfoList.remove(position);
            wptAdapter.notifyItemRemoved(position);
        }
    };


    /**
     * Result of the POI search screen: the place is saved to the search cache, then handled
     * exactly like a map tap at that point and centred without animation.
     */
    private final ActivityResultLauncher<Intent> launcherPoiSearch = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Log.e("PoiSearchActivity", "getResultCode==" + result.getResultCode());
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            String content = result.getData().getStringExtra("content");
            double lat = result.getData().getDoubleExtra("lat", 0);
            double lng = result.getData().getDoubleExtra("lng", 0);
            Log.e("PoiSearchActivity", "lat==" + lat);
            Log.e("PoiSearchActivity", "lng==" + lng);
            // Search-history entry with the chosen text and coordinates, stored under the current
            // user id.
            SearchCacheEntity searchCacheEntity = new SearchCacheEntity();
            searchCacheEntity.setMapType(0);
            searchCacheEntity.setUserId(getUserId());
            searchCacheEntity.setContent(content);
            searchCacheEntity.setLat(lat);
            searchCacheEntity.setLon(lng);
            DbUtils.saveSearchCache(searchCacheEntity);

            // Point.fromLngLat takes longitude first, so the extras are swapped relative to their
            // lat/lng names.
            Point wptMark = Point.fromLngLat(lng, lat);
            clickMap(wptMark);
            moveCamera(wptMark);
        }
    });


    /**
     * Guide overlay highlighting the add-route button, built in showGuideView and removed in
     * onDestroyView if it is still present.
     */
    private HighLight mHightLight;
    private TextView mTvMsg;
    private ImageView ivDelete;
    /**
     * Track-point indexes where the GPX waypoints fall, with 0 and the last track index added at
     * the ends; each consecutive pair bounds one segment built in upDateMap.
     */
    private List<Integer> indexList = new ArrayList<>();
    /**
     * Hides the chart selection 200 ms after a chart gesture ends: the info window, the map marker
     * and the chart's vertical highlight and marker view.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {//隐藏详情窗口
            if (viewAnnotation != null) {
                viewAnnotation.setVisibility(View.GONE);
                viewAnnotationManager.updateViewAnnotation(viewAnnotation,
                        new ViewAnnotationOptions.Builder()
                                .anchor(ViewAnnotationAnchor.BOTTOM)
                                .build());
            }
            //删除海拔坐标图标
            removePoint(showDistanceMark);
            // Nulled so the next chart selection creates a new marker and info window instead of
            // moving the icon just deleted.
            showDistanceMark = null;

            // lineDataSet is null until the first chart has been drawn, so there is no highlight
            // to switch off before then.
            if (lineDataSet != null) {
                lineChart.setMarker(null);
                lineDataSet.setDrawVerticalHighlightIndicator(false);
                lineChart.invalidate();
            }

        }
    };

    /**
     * Main elevation series of the chart; the gesture handlers toggle its vertical highlight, and
     * it is replaced on every showLineChart call.
     */
    private LineDataSet lineDataSet;

    /**
     * Type chosen for a new mark point: the open add dialog takes the type, and the type image is
     * loaded to redraw the selMarker highlight.
     */
    private final ActivityResultLauncher<Intent> launcherAddMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            int typeNo = result.getData().getIntExtra("pointNo", 0);
            // A type number missing from the local database leaves the dialog and icon unchanged.
            PointTypeEntity m = DbUtils.getPointTypeById(typeNo);
            if (m != null) {
                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                    addMarkPoiDialog.setTypeInfo(m);
                }
                Glide.with(this).load(m.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // Inflated only to be rendered to a bitmap by updatePointIcon; mapView is
                        // passed for layout parameters and the view is not attached.
                        View markerImageView = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi=markerImageView.findViewById(R.id.iv_poi);
                        ivPoi.setPadding(0,0,0,0);
                        ivPoi.setImageDrawable(resource);
                        // Redraws the highlight, not a stored mark point; the mark point itself is
                        // created on save.
                        updatePointIcon(selMarker, markerImageView);
                    }
                });
            }
        }

    });
    /**
     * Same as the add variant but for the edit dialog: the open dialog takes the new type and
     * selMarker is redrawn with its image.
     */
    private final ActivityResultLauncher<Intent> launcherEditMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            int typeNo = result.getData().getIntExtra("pointNo", 0);
            int pos = result.getData().getIntExtra("pos", 0);
            PointTypeEntity m = DbUtils.getPointTypeById(typeNo);
            if (m != null) {
                if (editMarkPoiDialog != null && editMarkPoiDialog.isShowing()) {
                    editMarkPoiDialog.setTypeInfo(m);
                }
                Glide.with(this).load(m.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View markerImageView = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi=markerImageView.findViewById(R.id.iv_poi);
                        ivPoi.setPadding(0,0,0,0);
                        ivPoi.setImageDrawable(resource);
                        updatePointIcon(selMarker, markerImageView);
                    }
                });
            }
        }
    });
    /**
     * Scratch lists that pairXml fills on the worker thread and upDateMap reads on the UI thread;
     * each parse clears them first.
     */
    private List<Point> wptList = new ArrayList<>();
    private List<Point> trkptList = new ArrayList<>();
    /**
     * Elevation per track point from the GPX, index-aligned with trkptList; slopeAnalysis uses it
     * only when both sizes match.
     */
    private List<ElevationResponse> elevationResponseList = new ArrayList<>();
    /**
     * Address of each GPX waypoint, index-aligned with wptList; upDateMap copies entries while the
     * index is in range.
     */
    private List<String> wptAdressList = new ArrayList<>();

    {
        // Instance initializer, so roadList exists before pairXml clears it.
        roadList = new ArrayList<>();
    }

    /**
     * The host must be a BaseActivity; the cast throws otherwise. The activity is used for
     * location-permission checks, finishing and web pages.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        homeActivity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and binds views; map loading, adapters and listeners wait for
        // onFragmentFirstVisible.
        View view = inflater.inflate(R.layout.fm_edit_map_box_route, container, false);
        initView(view);
        return view;
    }

    /**
     * One-time setup when the fragment first becomes visible: restores map style and 3D
     * preference, builds both adapters, wires the buttons, shows the guide and registers for
     * events. The route itself loads later, from the first style-loaded callback in loadMap.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        // Fresh list before loadMap, whose style callback starts the route load that fills it.
        routeLineInfoList = new ArrayList<>();

        mapboxNaviHelper = new MapboxNaviHelper();

        routeViewModel.mapType = 1;

        // Saved map style and 3D preference; the 3D flag is applied to the camera once the first
        // style has loaded.
        curMapStyle = UserInfoHelper.getInstance().getRouteMapBoxStyle();
        isShow3d = UserInfoHelper.getInstance().getRouteMapFace() == 1;
        Log.e("RouteFragment", "isShow3d==" + isShow3d);
        if (isShow3d) {
            tv3d.setText(getResString(R.string.map_3d));
        } else {
            tv3d.setText(getResString(R.string.map_2d));
        }
        // Same mapping as showMapTypeDialog and changeMapStyleEvent: 0 outdoors, 1 satellite,
        // other values satellite-streets.
        if (curMapStyle == 0) {
            loadMap("mapbox://styles/mapbox/outdoors-v11");
        } else if (curMapStyle == 1) {
            loadMap("mapbox://styles/mapbox/satellite-v9");
        } else {
            loadMap("mapbox://styles/mapbox/satellite-streets-v11");
        }

        // All three lists are re-created before any adapter or annotation code uses them.
        markPointInfoList = new ArrayList<>();
        markPointList = new ArrayList<>();
        markerList = new ArrayList<>();

        // Re-created here and handed to the adapter; from now on it must only be changed in place.
        wptInfoList = new ArrayList<>();
        wptAdapter = new WptAdapter(context, R.layout.item_wpt, wptInfoList, rvWpt);
        wptAdapter.setCallBack(new WptAdapter.CallBack() {
            @Override
            public void onDel(int pos) {
                // The row delete button reuses the detail-panel delete path by setting the target
                // index first.
                showWptIndex = pos;
                delWpt();
            }
        });
        rvWpt.setLayoutManager(new LinearLayoutManager(context));
        // Long press drags a row; each step goes to mItemMoveListener and drag start and end go to
        // onItemStateChangedListener.
        rvWpt.setLongPressDragEnabled(true);
        rvWpt.setOnItemMoveListener(mItemMoveListener);// 监听拖拽，更新UI。
        rvWpt.setOnItemStateChangedListener(onItemStateChangedListener);// 监听拖拽和侧滑删除，更新UI。
        rvWpt.setAdapter(wptAdapter);

        // Title follows editType: 1 copy, 2 or 3 add, 4 reversal, 5 back_start, others edit.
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
        // Finish opens the save dialog; isFastClick drops a quick second tap so two dialogs are
        // not stacked.
        ctvTitle.setRightClick((v) -> {
            if (isFastClick()) return;
            showSaveRouteDialog();
        });
        // Back asks before leaving; confirming finishes the activity without saving.
        ctvTitle.setBackClickListener((v) -> {
            showGiveUpDialog();
        });

        // Elevation unit in brackets above the chart, taken from the user's unit setting.
        String altUnit = "(" + UnitConversionUtil.getAltitudeUnit() + ")";
        tvUnit.setText(altUnit);
        initLineChart();

        markPointAdapter = new MarkPointAdapter(R.layout.item_mark_point, markPointInfoList);
        // Only view_delete inside a row is a child click; a tap elsewhere in the row opens the
        // edit dialog below.
        markPointAdapter.addChildClickViewIds(R.id.view_delete);
        markPointAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                if (view.getId() == R.id.view_delete) {
                    removeMarkPoint(position);
                }
            }
        });
        markPointAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {
                if (isFastClick()) return;
                showEditMarkPoiDialog(i);
            }
        });
        rvPoint.setLayoutManager(new LinearLayoutManager(context));
        rvPoint.setAdapter(markPointAdapter);
        // Layout shown while there are no mark points.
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
        // The add panel starts hidden.
        viewAdd.setVisibility(View.GONE);


        // The guide is marked as seen before it is shown, so it is not offered again for this user
        // and guide id.
        if (DbUtils.needGuide(Constant.comm_user_id, 1)) {
            DbUtils.saveGuide(Constant.comm_user_id, 1);
            showGuideView();
        }

        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Loads a map style. The first call also creates the annotation managers and attaches the
     * icon, camera and gesture listeners; its style callback applies the saved pitch and starts
     * loading the route, so route drawing comes after the managers exist. Later calls only swap
     * the style.
     */
    private void loadMap(String style) {
        // Same URI as the current style: nothing to do, e.g. picking outdoors while it is already
        // shown.
        if (!TextUtils.isEmpty(curStyle) && curStyle.equals(style)) {
            return;
        }
        curStyle = style;

        // Skipped on the first call, when no style has been loaded yet.
        if (!isFirst) {
            Log.e("RouteFragment", "loadStyleUri");
            mapView.getMapboxMap().loadStyleUri("");
        }

        // Shared map setup from MapBoxUtils, applied on each style change.
        MapBoxUtils.setupMap(mapView);

        AnnotationPlugin annotationPlugin = (AnnotationPlugin) mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        // Created once; later style loads reuse them. The polyline manager is given point_layer as
        // the layer to stay below, so route lines draw beneath all point icons.
        if (annotationPlugin != null && pointAnnotationManager == null) {
            pointAnnotationManager =
                    (PointAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation,
                            new AnnotationConfig("", "point_layer",
                                    "point_source"));
            polylineAnnotationManager = (PolylineAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PolylineAnnotation,
                    new AnnotationConfig("point_layer",
                            "line_layer", "line_source"));
            // Icon clicks are routed by their data: wpt_id opens the waypoint detail panel,
            // mark_point_id is looked up among MarkPointInfo ids and opens the edit dialog. Icons
            // without data, such as the location dot, do nothing.
            pointAnnotationManager.addClickListener(new OnPointAnnotationClickListener() {
                @Override
                public boolean onAnnotationClick(PointAnnotation annotation) {
                    JsonElement jsonElement = annotation.getData();
                    if (null != jsonElement && jsonElement.isJsonObject()) {
                        JsonObject data = jsonElement.getAsJsonObject();
                        if (null != data) {
                            if (data.has("wpt_id")) {
                                int wptId = data.get("wpt_id").getAsInt();
                                showWptDetail(wptId);
                            } else if (data.has("mark_point_id")) {
                                int markPointId = data.get("mark_point_id").getAsInt();
                                // The stored id is matched against MarkPointInfo ids rather than
                                // used directly as a list position; an id that matches nothing
                                // opens no dialog.
                                int index = -1;
                                for (int i = 0; i < markPointInfoList.size(); i++) {
                                    if (markPointInfoList.get(i).getId() == markPointId) {
                                        index = i;
                                        break;
                                    }
                                }
                                if (index != -1) {
                                    showEditMarkPoiDialog(index);
                                }
                                return true;
                            }
                        }
                    }
                    return true;
                }
            });
            // Long presses on icons are consumed and only logged.
            pointAnnotationManager.addLongClickListener(new OnPointAnnotationLongClickListener() {
                @Override
                public boolean onAnnotationLongClick(PointAnnotation annotation) {
                    Log.e("RouteFragment", "onAnnotationLongClick");
                    return true;
                }
            });

            // Each camera frame records the centre as fixMarker when the detail panel is visible,
            // or as wptMark when the add-waypoint panel is, then restarts the 200 ms wait for
            // cameraMoveTask.
            mapView.getMapboxMap().addOnCameraChangeListener(new OnCameraChangeListener() {
                @Override
                public void onCameraChanged(CameraChangedEventData cameraChangedEventData) {
                    CameraState cameraState = mapView.getMapboxMap().getCameraState();
                    Point center = cameraState.getCenter();
                    if (llBottom7.getVisibility() == View.VISIBLE) {
                        fixMarker = center;
                    } else if (llBottom6.getVisibility() == View.VISIBLE) {
                        wptMark = center;
                    }
                    handler.removeCallbacks(cameraMoveTask);
                    handler.postDelayed(cameraMoveTask, 200L);
                }
            });

        }

        // Fetched on each style load; used for pitch changes and eased camera moves.
        cameraAnimationsPlugin = (CameraAnimationsPlugin) mapView.getPlugin("MAPBOX_CAMERA_PLUGIN_ID");

        if (viewAnnotationManager == null) {
            viewAnnotationManager = mapView.getViewAnnotationManager();
        }

        // Tap and long press both go to clickMap, so they behave the same.
        if (gesturesPlugin == null) {
            gesturesPlugin = (GesturesPlugin) mapView.getPlugin("MAPBOX_GESTURES_PLUGIN_ID");
            if (gesturesPlugin != null) {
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

        // Dark blue background under the map while the style loads; the style callback makes it
        // transparent again.
        mapView.getChildAt(0).setBackgroundColor(getResColor(android.R.color.holo_blue_dark));

        MapboxHelper mapBoxHelper = new MapboxHelper();
        // Style built by MapboxHelper from the URI; once loaded, its labels are localized to the
        // device locale.
        mapView.getMapboxMap().loadStyle(mapBoxHelper.createStyle(style), (style1) -> {
            Log.e("RouteFragment", "onStyleLoaded");
            mapView.getChildAt(0).setBackgroundColor(getResColor(android.R.color.transparent));

            StyleInterfaceExtensionKt.localizeLabels(style1, Locale.getDefault());

            // First load only: apply the saved pitch, attach the pitch listener and start loading
            // the route.
            if (isFirst) {
                isFirst = false;

                Log.e("RouteFragment", "isShow3d==" + isShow3d);
                // pitchBy is relative: +70 tilts the start-up camera by 70 degrees for 3D, while
                // the 2D branch lowers it by 85, more than any tilt this screen sets.
                if (isShow3d) {
                    if (cameraAnimationsPlugin != null) {
                        Log.e("RouteFragment", "pitchBy 70.0");
                        cameraAnimationsPlugin.pitchBy(70.0, new MapAnimationOptions.Builder().duration(2000).build());
                    }
                } else {
                    if (cameraAnimationsPlugin != null) {
                        Log.e("RouteFragment", "pitchBy -85");
                        cameraAnimationsPlugin.pitchBy(-85.0, new MapAnimationOptions.Builder().duration(2000).build());
                    }
                }
                if (cameraAnimationsPlugin != null) {
                    cameraAnimationsPlugin.addCameraPitchChangeListener(myCameraChangeListener);
                }

                // Closed by the route-loading paths when they finish or fail.
                showLoadingDialog();

                // Types 2 to 5 start from a local GPX path given through setGpxFilePath; other
                // types fetch the route by routeId and then download its GPX.
                if (editType == 2 || editType == 3 || editType == 4 || editType == 5) {
                    pairXml(new File(gpxFilePath));
                } else {
                    getRouteById();
                }
            }
            // Asks for location on each style load until a location event has filled curLatLng.
            if (curLatLng == null) {
                homeActivity.checkLocPermissions(true);
            }
        });
    }

    /**
     * 地图点击
     */
    public void clickMap(Point latLng) {
        // Entry point for map taps, long presses and search results. While planning, mark-point
        // mode adds a mark point and otherwise the tap becomes a waypoint candidate, a pan, or a
        // new end point depending on the visible panel.
        if (isStartPlan) {
            if (isSelPoi) {
                showAddMarkPoiDialog(latLng);
                return;
            }
            // At most 100 waypoints: further taps are ignored once markerList holds 100 icons.
            if (markerList.size() == 100) return;
            // In the route summary panel a tap opens the add-waypoint panel (state 5), stores the
            // tap as wptMark and eases the camera there, so the centre pin ivWpt sits on the
            // candidate.
            if (llBottom5.getVisibility() == View.VISIBLE) {
                setBottomViewState(5);
                wptMark = latLng;
                tvAddress.setText("");
                moveCameraWithAnim(latLng);
                ivWpt.setVisibility(View.VISIBLE);
            } else if (llBottom6.getVisibility() == View.VISIBLE) {
                // Already in the add-waypoint panel: the tap replaces the candidate; the old
                // address is cleared until the camera-idle task geocodes the new centre.
                wptMark = latLng;
                tvAddress.setText("");
                moveCameraWithAnim(latLng);
                ivWpt.setVisibility(View.VISIBLE);
            } else if (llBottom7.getVisibility() == View.VISIBLE) {
                // In the detail panel a tap only pans the map; the camera listener then turns the
                // new centre into fixMarker.
                moveCameraWithAnim(latLng);
            } else {
                // No route panel is open: the tap becomes the start pin or the next end point, see
                // addMark.
                addMark(latLng);
            }
            // Return here so the non-planning branch below does not also run.
            return;
        }
        // Not planning: mark-point mode still adds mark points (after showing the route buttons
        // again); any other tap drops a pin and opens the set-point dialog.
        if (isSelPoi) {
            llBottom6.setVisibility(View.GONE);
            ivAddRoute.setVisibility(View.VISIBLE);
            ivRouteList.setVisibility(View.VISIBLE);
            showAddMarkPoiDialog(latLng);
        } else {
            // Only one pending pin at a time: the previous one is removed before the new one is
            // drawn.
            View markView = LayoutInflater.from(context).inflate(R.layout.view_first_point, mapView, false);
            removePoint(setPointMark);
            setPointMark = addLocPoint(markView, latLng);
            showSetPointDialog(latLng);
        }
    }

    /**
     * Inserts wptMark as a new via point just before B. It routes from the end of the
     * second-to-last segment to wptMark, then calculateAgain routes from there to B, and the two
     * legs replace the last segment.
     */
    private void insertWpt() {
        if (wptMark == null) {
            return;
        }
        // Example: markers A,1,B with segments [A-1, 1-B] start the new leg at the end of A-1,
        // which is marker 1; with a single segment the marker before B is used.
        Point startPoint;
        if (routeLineInfoList.size() >= 2) {
            List<Point> points = routeLineInfoList.get(routeLineInfoList.size() - 2).getPolylineAnnotation().getPoints();
            startPoint = points.get(points.size() - 1);
        } else {
            startPoint = markerList.get(markerList.size() - 2).getPoint();
        }

        // Not cancellable, because both route calls must finish before the lists are changed.
        showNoCancelLoadingDialog();
        Point endPoint = wptMark;
        // Session lists collect both legs, so they are inserted together only after the second
        // call succeeds.
        List<List<ElevationResponse>> sessionElevationResponseList = new ArrayList<>();
        List<List<String>> sessionRoadList = new ArrayList<>();
        List<List<LatLngBean>> sessionGpsList = new ArrayList<>();
        List<List<Point>> sessionTrkLatLng = new ArrayList<>();
        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<Point> trkLatLng, List<LatLngBean> list, List<String> roadLabelList, List<ElevationResponse> list1) {
                // First leg stored; the lists are only read in calculateAgain.
                sessionElevationResponseList.add(list1);
                sessionRoadList.add(roadLabelList);
                sessionGpsList.add(list);
                sessionTrkLatLng.add(trkLatLng);
                calculateAgain(sessionElevationResponseList, sessionRoadList, sessionGpsList, sessionTrkLatLng);
            }

            @Override
            public void onFailure() {
                // A failed first leg leaves markers, data and segments untouched.
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }
        });
    }

    /**
     * Second leg of insertWpt: routes from the end of the first new leg to B, then adds the marker
     * and WptInfo before B, removes the old last segment and inserts both new legs in its place.
     */
    private void calculateAgain(List<List<ElevationResponse>> sessionElevationResponseList, List<List<String>> sessionRoadList,
                                List<List<LatLngBean>> sessionGpsList, List<List<Point>> sessionTrkLatLng) {
        // Starts where the first leg ended rather than at wptMark, so the two legs join exactly.
        List<Point> points1 = sessionTrkLatLng.get(sessionTrkLatLng.size() - 1);
        Point startPoint = points1.get(points1.size() - 1);
        Point endPoint = markerList.get(markerList.size() - 1).getPoint();
        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<Point> trkLatLng, List<LatLngBean> list, List<String> roadLabelList, List<ElevationResponse> list1) {
                hideLoadingDialog();
                sessionElevationResponseList.add(list1);
                sessionRoadList.add(roadLabelList);
                sessionGpsList.add(list);
                sessionTrkLatLng.add(trkLatLng);

                // Marker icon for the new via point; updateMark relabels it with its number right
                // after.
                View inflate = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
                PointAnnotation pointAnnotation = addPoint(inflate, wptMark);
                // Inserted before the last marker so B stays last; updateMark then relabels A,
                // 1.., B and resets wpt_id data.
                markerList.add(markerList.size() - 1, pointAnnotation);
                updateMark();

                // Index size-1 puts the new WptInfo just before B, matching the marker insertion.
                addWptInfo(wptMark.latitude(), wptMark.longitude(), wptInfoList.size() - 1);

                // Position of the old last segment. Example: with segments [A-1, 1-B] it is 1, so
                // 1-B is removed and the new legs go in at 1 and 2.
                int startIndex = routeLineInfoList.size() - 1;
                delDataByIndex(startIndex);
                for (int i = 0; i < sessionTrkLatLng.size(); i++) {
                    addRouteInfo(sessionTrkLatLng.get(i), sessionGpsList.get(i), sessionRoadList.get(i), sessionElevationResponseList.get(i), i + startIndex);
                }

                // Back to the summary panel before the totals are recomputed.
                setBottomViewState(4);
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
     * Appends wptMark as a new end point: routes from the end of the last segment to it and
     * appends both marker and segment, so the former B becomes a numbered via point after
     * updateMark.
     */
    private void insertEndPoint() {
        if (wptMark == null) {
            return;
        }
        // Needs at least one segment to start from.
        if (routeLineInfoList.size() <= 0) {
            return;
        }

        // Not cancellable while the route call is running.
        showNoCancelLoadingDialog();
        List<Point> points = routeLineInfoList.get(routeLineInfoList.size() - 1).getPolylineAnnotation().getPoints();
        Point startPoint = points.get(points.size() - 1);
        Point endPoint = wptMark;

        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<Point> trkLatLng, List<LatLngBean> list, List<String> roadLabelList, List<ElevationResponse> list1) {
                hideLoadingDialog();
                View inflate = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
                PointAnnotation pointAnnotation = addPoint(inflate, wptMark);
                // Appended last, so it becomes B when updateMark relabels.
                markerList.add(pointAnnotation);
                updateMark();

                // Provisional address from tvAddress until the geocoding in addWptInfo replaces
                // it.
                addWptInfo(wptMark.latitude(), wptMark.longitude());

                setBottomViewState(4);
                // Appended to match the new last gap between the old B and the new end.
                addRouteInfo(trkLatLng, list, roadLabelList, list1);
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
     * Undo. If the add-waypoint or detail panel is open the first press only closes it; otherwise
     * it loads the previous history snapshot and rebuilds lines, waypoints, mark points and totals
     * from it.
     */
    private void revokeRoute() {
        // Leaving the add or detail panel counts as the undo step, without touching history.
        if (llBottom6.getVisibility() == View.VISIBLE || llBottom7.getVisibility() == View.VISIBLE) {
            setBottomViewState(4);
            return;
        }
        // No row for the current id, or no earlier id in that row, leaves nothing to undo, so the
        // give-up dialog is offered and the chain resets to -1.
        RouteOpEntity opById = DbUtils.loadRouteOp(lastOpId);
        if (opById == null) {
            lastOpId = -1;
            showGiveUpDialog();
            return;
        }
        long opId = opById.getLastOpId();
        logMsg("opId==" + opId);
        if (opId == -1) {
            lastOpId = -1;
            showGiveUpDialog();
            return;
        }
        // Step back one snapshot; the next undo continues from here and the next save chains after
        // it.
        lastOpId = opId;
        logMsg("lastOpId==" + lastOpId);
        RouteOpEntity historyRouteOpEntity = DbUtils.loadRouteOp(opId);
        if (historyRouteOpEntity != null) {
            showNoCancelLoadingDialog();

            // File read and JSON parsing run on the IO thread; the rebuild runs on the UI thread.
            doTask(new Task<RouteHistory>() {
                @Override
                public void doOnUIThread(RouteHistory routeHistory) {
                    hideLoadingDialog();
                    if (routeHistory != null) {
                        // Current lines and waypoints are cleared first, since the rebuild appends
                        // to the lists.
                        clearAllLineAndWpt();
                        sumDistance = routeHistory.getSumDistance();
                        avgUpSlope = routeHistory.getAvgUpSlope();
                        sumAscent = routeHistory.getSumAscent();
                        sumDescent = routeHistory.getSumDescent();
                        minAltitude = routeHistory.getMinAltitude();
                        maxAltitude = routeHistory.getMaxAltitude();
                        // Added into the existing list so the adapter keeps showing wptInfoList.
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

                        // Labels are set from the restored totals rather than recomputed.
                        UnitBean unitBean = UnitConversionUtil.distanceSetting(sumDistance);
                        tvDistance.setText(unitBean.getValue());
                        tvDistanceUnit.setText(unitBean.getUnit());
                        UnitBean unitBean1 = UnitConversionUtil.altitudeSetting1(sumAscent);
                        tvAscent.setText(unitBean1.getValue());
                        tvAscentUnit.setText(unitBean1.getUnit());
                        // The descent label shows the average uphill slope with a percent sign,
                        // matching updateChart.
                        tvDescent.setText(String.valueOf(avgUpSlope));
                        tvDescentUnit.setText("%");
                        //画折线图
                        int[] altitudeDifference = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()),
                                Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                        // Y range from ChartUtils: the axis runs from the second value to the
                        // second plus five times the first, e.g. {20, 100} gives 100 to 200.
                        showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color),
                                altitudeDifference[1] + (altitudeDifference[0] * 5), altitudeDifference[1]);

                        // Renumbers the restored waypoints before their icons are drawn.
                        updateWpt();
                        // Segments are drawn from their stored GPS points, since snapshots hold no
                        // polyline objects.
                        reDrawLine(allGpsList, allRoadList, allElevationResponseList);
                        reDrawWpt();

                        // Mark points are replaced as a whole by the snapshot's list.
                        cleatAllMarkPoint();
                        markPointInfoList.addAll(routeHistory.getMarkPointInfoList());
                        Log.e("RouteFragment", "markPointInfoList==" + markPointInfoList.size());
                        markPointAdapter.notifyDataSetChanged();
                        reDrawMarkPoint();

                        // Panel follows the restored count: none back to panel 1, a lone start to
                        // panel 3, two or more to the summary panel.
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
                    // The snapshot file path comes from the history row; a missing or bad file
                    // gives null and nothing is rebuilt.
                    setT(GsonUtils.json2Bean(FileUtil.readFile(historyRouteOpEntity.getFilePath()), RouteHistory.class));
                }
            });
        }
    }

    /**
     * Redraws each saved segment from its GPS points, appending in order, so the rebuilt list
     * keeps the saved segment order.
     */
    private void reDrawLine(List<List<LatLngBean>> allGpsList, List<List<String>> allRoadList, List<List<ElevationResponse>> allElevationResponseList) {
        for (int i = 0; i < allGpsList.size(); i++) {
            List<Point> points = new ArrayList<>();
            for (LatLngBean latLngBean : allGpsList.get(i)) {
                // Point.fromLngLat takes longitude first.
                points.add(Point.fromLngLat(latLngBean.longitude, latLngBean.latitude));
            }
            // The stored GPS, road and elevation lists stay attached to the rebuilt segment, so
            // later totals use them.
            addRouteInfo(points, allGpsList.get(i), allRoadList.get(i), allElevationResponseList.get(i));
        }
    }

    /**
     * Recreates waypoint icons from wptInfoList with labels A, 1.., B and wpt_id data equal to
     * each index, appending them to markerList in order.
     */
    private void reDrawWpt() {
        for (int i = 0; i < wptInfoList.size(); i++) {
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = inflate.findViewById(R.id.tv_name);
            if (i == 0) {
                tvName.setText("A");
            } else if (i == wptInfoList.size() - 1) {
                tvName.setText("B");
            } else {
                tvName.setText(String.valueOf(i));
            }
            // WptInfo stores lat and lng separately; the point is built longitude first.
            PointAnnotation add = addPoint(inflate, Point.fromLngLat(wptInfoList.get(i).getLng(), wptInfoList.get(i).getLat()));
            // addPoint returns null before the annotation manager exists, so the data is only set
            // on a real icon.
            if (add != null) {
                JsonObject data = new JsonObject();
                data.addProperty("wpt_id", i);
                add.setData(data);
            }
            markerList.add(add);
        }
    }


    /**
     * Dispatches every button wired in onFragmentFirstVisible by view id.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_altitude) {
            //海拔
            homeActivity.checkLocPermissions(true);
        } else if (viewId == R.id.rl_altitude) {
            //海拔
            moveCamera(curLatLng,15);
            // Centres on the last location at zoom 15, then asks for permission or a fresh
            // location.
            homeActivity.checkLocPermissions(true);
        } else if (viewId == R.id.iv_add_route) {
            // Menu to plan a new route or import one.
            showSelectAddRouteDialog();
        } else if (viewId == R.id.iv_route_list) {
            // Opens the route list screen.
            jumpPage(RouteManageActivity.class);
        } else if (viewId == R.id.iv_map_select) {
            //地图类型选择

            showMapTypeDialog();
        } else if (viewId == R.id.iv_location) {
            //定位
            moveCamera(curLatLng,15);
            // Same as tapping the altitude readout: centre on the last fix at zoom 15 and request
            // location.
            homeActivity.checkLocPermissions(true);
        } else if (viewId == R.id.iv_ride_mode_switch) {
            //骑行模式切换入口
            if (isSelPoi) {
                // In mark-point mode this button leaves the mode by restoring the panel for the
                // waypoint count; otherwise it opens the ride-mode picker.
                if (markerList.size() == 0) {
                    setBottomViewState(1);
                } else if (markerList.size() == 1) {
                    setBottomViewState(3);
                } else {
                    setBottomViewState(4);
                }
            } else {
                // The picked mode is used for later route calculations.
                showSelectRideModeDialog();
            }
        } else if (viewId == R.id.iv_route_back) {
            //撤回
            revokeRoute();
        } else if (viewId == R.id.ll_set_start) {
            //创建开始点
            setCreateAPointView();
        } else if (viewId == R.id.ll_set_end) {
            //创建结束点
            setCreateBPointView();
        } else if (viewId == R.id.iv_add_poi) {
            //添加途经点
            if (!isSelPoi) {
                // Entering mark-point mode is ignored when already in it.
                setAddPointMode();
            }
        } else if (viewId == R.id.iv_search) {
            //搜索
            if (!isFastClick()) {
                // Search result comes back through launcherPoiSearch; isFastClick stops a double
                // launch.
                Intent intent = new Intent(context, PoiSearchActivity.class);
                intent.putExtra("mapType", 1);
                launcherPoiSearch.launch(intent);
            }
        } else if (viewId == R.id.view_point_switch) {
            //点击POI箭头
            if (isShowPoint) {
                // Toggles the expanded waypoint list and slope bar.
                closeWptList();
            } else {
                showWptList();
            }
        } else if (viewId == R.id.iv_look_out) {
            // Double taps would open the analysis screen twice.
            if (isFastClick()) {
                return;
            }
            //注意这里用的公用数据源routeViewModel
            routeViewModel.altitudeChartData = altitudeChartData;
            // Altitude extremes travel as extras; the chart data goes through routeViewModel.
            Intent intent1 = new Intent(context, AltitudeAnalysisActivity.class);
            intent1.putExtra("maxAltitude", maxAltitude);
            intent1.putExtra("minAltitude", minAltitude);
            startActivity(intent1);
        } else if (viewId == R.id.iv_close_wpt) {
            // Closing the add-waypoint panel returns to the summary without adding anything.
            setBottomViewState(4);
        } else if (viewId == R.id.view_set_end) {
            // Confirms the candidate as a new end point.
            insertEndPoint();
        } else if (viewId == R.id.view_set_wpt) {
            // Confirms the candidate as a via point inserted before B.
            insertWpt();
        } else if (viewId == R.id.view_wpt_count) {
            // Expands the full waypoint list and slope bar; if the list state is already expanded
            // it only swaps the compact summary for the list.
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
        } else if (viewId == R.id.iv_close_wpt_detail) {
            //沿途途径点详情关闭
            if (markerList.size() == 0) {
                // Closing the detail panel returns to the panel for the current waypoint count.
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else {
                setBottomViewState(4);
            }
        } else if (viewId == R.id.iv_delete) {
            // Deletes waypoint showWptIndex, the one shown in the detail panel.
            delWpt();
        } else if (viewId == R.id.tv_cancel) {
            // Cancelling a relocation also returns by waypoint count; the waypoint keeps its old
            // position.
            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else {
                setBottomViewState(4);
            }
        } else if (viewId == R.id.tv_confirm) {
            // Confirms the relocation to fixMarker.
            moveWpt();
        } else if (viewId == R.id.iv_close_wpt_list) {
            // Collapses the list back to the A/B summary without leaving the expanded slope view.
            ivCloseWptList.setVisibility(View.GONE);
            viewWptSimple.setVisibility(View.VISIBLE);
            rvWpt.setVisibility(View.GONE);
            tvWptTitle.setVisibility(View.GONE);
        } else if (viewId == R.id.tv_3d) {
            // Toggles between flat and tilted camera.
            switch3d();
        }

    }

    /**
     * Rebuilds mark-point icons from markPointInfoList: placeholder icons first, renumbered ids
     * and data, then type images swapped in as Glide loads them.
     */
    private void reDrawMarkPoint() {
        for (int i = 0; i < markPointInfoList.size(); i++) {
            // Ids reset to positions so the click listener's id lookup finds each point.
            markPointInfoList.get(i).setId(i);
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
            Point point = Point.fromLngLat(markPointInfoList.get(i).getLng(), markPointInfoList.get(i).getLat());
            PointAnnotation pointAnnotation = addPoint(customView, point);
            if (pointAnnotation != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("mark_point_id", i);
                pointAnnotation.setData(jsonObject);
            }
            // Appended even when null, so positions in both lists stay aligned.
            markPointList.add(pointAnnotation);
        }

        markPointAdapter.notifyDataSetChanged();

        // Images load only after every icon exists, since loadMarkPointIcon looks icons up by
        // position.
        for (int i = 0; i < markPointInfoList.size(); i++) {
            loadMarkPointIcon(i);
        }
    }

    /**
     * Loads one mark point's type image and replaces its map icon when ready; position must still
     * index the same entry in both mark-point lists when the image arrives.
     */
    private void loadMarkPointIcon(int position) {
        Glide
                .with(this)
                .load(markPointInfoList.get(position).getPointTypeEntity().getPointsTypeUrl())
                .dontAnimate()
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                        // Rendered to a bitmap, so the inflated view is never attached.
                        View customView = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ((ImageView) customView.findViewById(R.id.iv_poi)).setImageDrawable(resource);
                        updatePointIcon(markPointList.get(position), customView);
                    }
                });
    }

    /**
     * Routes the first leg between markers 0 and 1; on failure revokePoint removes the end point
     * just added.
     */
    private void searchRouteResult() {
        logMsg("searchRouteResult");
        showNoCancelLoadingDialog();

        Point start = markerList.get(0).getPoint();
        Point end = markerList.get(1).getPoint();

        mapboxNaviHelper.calculateRoute(start, end, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                // Undoes the point that started this search before reporting the error.
                revokePoint();
                showToast(getResString(R.string.route_search_error));
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(List<Point> wpt, List<LatLngBean> gpsPointList, List<String> roadResPonseList, List<ElevationResponse> elevationResPonseList) {
                hideLoadingDialog();
                // Appended as the first segment.
                addRouteInfo(wpt, gpsPointList, roadResPonseList, elevationResPonseList);
                // View.INVISIBLE is 4, so this selects the route summary panel.
                setBottomViewState(View.INVISIBLE);
                updateChart();
            }
        });
    }

    /**
     * Recomputes everything derived from the segments on the IO thread (distance, chart data,
     * ascent, slope, extremes) and saves a snapshot, then refreshes labels and the chart on the UI
     * thread.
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

                // wpt_id data reset to current positions, since inserts, deletes and drags shift
                // indexes.
                for (int i = 0; i < markerList.size(); i++) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("wpt_id", i);
                    markerList.get(i).setData(jsonObject);
                }

                // Distance restarts at zero and is summed again over all segments.
                sumDistance = 0;
                List<LatLngBean> gpsLatLngList = new ArrayList<>();
                List<ElevationResponse> elevationResponseList = new ArrayList<>();

                // Segments are concatenated in list order, so a wrong order would produce wrong
                // totals and a wrong chart.
                for (int i = 0; i < routeLineInfoList.size(); i++) {
                    List<LatLngBean> latLngBeans = routeLineInfoList.get(i).getGpsList();
                    gpsLatLngList.addAll(latLngBeans);
                    List<ElevationResponse> elevationResponses = routeLineInfoList.get(i).getElevationResponseList();
                    elevationResponseList.addAll(elevationResponses);
                }

                // Fewer than two GPS points give a distance of 0.
                if (gpsLatLngList.size() >= 2) {
                    for (int i = 0; i < gpsLatLngList.size() - 1; i++) {
                        sumDistance = sumDistance + MapUtils.getDistance(gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude, gpsLatLngList.get(i + 1).longitude, gpsLatLngList.get(i + 1).latitude);
                    }
                }

                Log.e("RouteFragment", "gpsLatLngList==" + gpsLatLngList.size());
                Log.e("RouteFragment", "elevationResponseList==" + elevationResponseList.size());

                List<Double> elevationList = new ArrayList<>();
                List<double[]> dis_elelist = new ArrayList<>();

                // Chart rows are built only when every GPS point has an elevation; otherwise
                // dis_elelist stays empty.
                if (elevationResponseList.size() > 0 && elevationResponseList.size() == gpsLatLngList.size()) {
                    double sumDis = 0.0;

                    for (int i = 0; i < elevationResponseList.size(); i++) {
                        // Each row is {cumulative distance, elevation, latitude, longitude};
                        // points 100 and 150 apart give distances 0, 100 and 250.
                        double[] eles = new double[4];

                        if (i == 0) {
                            eles[0] = 0.0;
                            eles[1] = elevationResponseList.get(i).getElevation();
                        } else {
                            sumDis += MapUtils.getDistance(gpsLatLngList.get(i - 1).longitude, gpsLatLngList.get(i - 1).latitude, gpsLatLngList.get(i).longitude, gpsLatLngList.get(i).latitude);
                            eles[0] = sumDis;
                            eles[1] = elevationResponseList.get(i).getElevation();
                        }

                        eles[2] = gpsLatLngList.get(i).latitude;
                        eles[3] = gpsLatLngList.get(i).longitude;

                        dis_elelist.add(eles);
                        elevationList.add(elevationResponseList.get(i).getElevation());
                    }
                }

                // Slope sections from the rows, then combined with them into the chart data.
                List<EleAnalysisResponseVo> list = SlopeUtil.getEleAnalysis(dis_elelist);
                altitudeChartData = SlopeUtil.extractDisEleList(dis_elelist, list);

                // Total rise from the same rows, used for ascent and slope.
                double rise = AppUtils.getSumRise(dis_elelist);
                Log.e("RouteFragment", "rise==" + rise);

                double avgSlope = 0.0;
                // Zero rise keeps the slope at 0.0 and avoids dividing by a zero distance.
                if (rise != 0) {
                    avgSlope = rise / sumDistance * 100;
                }
                Log.e("RouteFragment", "avgUpSlope==" + avgSlope);

                // Through String so BigDecimal sees the printed value: a slope of 2.45 rounds
                // HALF_UP to 2.5. Slope is rise / distance * 100, e.g. 50 over 2000 gives 2.5.
                avgUpSlope = new BigDecimal(String.valueOf(avgSlope)).setScale(1, RoundingMode.HALF_UP).doubleValue();
                // Whole number with HALF_DOWN, so a rise of 120.5 becomes 120 and 120.6 becomes
                // 121.
                sumAscent = new BigDecimal(String.valueOf(rise)).setScale(0, RoundingMode.HALF_DOWN).intValue();
                sumDescent = new BigDecimal(String.valueOf(0.0)).setScale(1, RoundingMode.HALF_UP).doubleValue();

                // Extremes only change when elevations exist; otherwise the previous values
                // remain.
                if (elevationList.size() > 0) {
                    minAltitude = Collections.min(elevationList);
                    maxAltitude = Collections.max(elevationList);

                    minAltitude = new BigDecimal(String.valueOf(minAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                    maxAltitude = new BigDecimal(String.valueOf(maxAltitude)).setScale(0, RoundingMode.HALF_UP).doubleValue();
                }

                // One snapshot per recomputation, giving one undo step per edit.
                saveRouteHistory();
            }

            @Override
            public void doOnUIThread(Void result) {
                hideLoadingDialog();
                Log.e("RouteFragment", "sumDistance==" + sumDistance);

                // Labels use the user's distance and altitude units.
                UnitBean distanceText = UnitConversionUtil.distanceSetting(sumDistance);
                tvDistance.setText(distanceText.getValue());
                tvDistanceUnit.setText(distanceText.getUnit());

                UnitBean ascentText = UnitConversionUtil.altitudeSetting1(sumAscent);
                tvAscent.setText(ascentText.getValue());
                tvAscentUnit.setText(ascentText.getUnit());

                tvDescent.setText(String.valueOf(avgUpSlope));
                tvDescentUnit.setText("%");

                // Same Y range rule as revokeRoute: from the second value up to it plus five times
                // the first.
                int[] maxminDefaultData = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                showLineChart(altitudeChartData, getResDrawable(R.drawable.fade_ele_1), getResColor(R.color.main_color), maxminDefaultData[1] + maxminDefaultData[0] * 5, maxminDefaultData[1]);
            }
        });
    }

    /**
     * Serializes the current plan to a timestamped JSON file under the user's route_history folder
     * and records it through DbUtils chained after lastOpId; revokeRoute and showExchangeFailState
     * read these files back.
     */
    private void saveRouteHistory() {
        doTask(new Task<Void>() {
            @Override
            public void doOnIOThread() {
                // Per-segment lists are saved side by side so the segments can be rebuilt one for
                // one.
                List<List<LatLngBean>> allGpsList = new ArrayList<>();
                List<List<String>> allRoadList = new ArrayList<>();
                List<List<ElevationResponse>> allElevationResponseList = new ArrayList<>();

                for (int i = 0; i < routeLineInfoList.size(); i++) {
                    allGpsList.add(routeLineInfoList.get(i).getGpsList());
                    allRoadList.add(routeLineInfoList.get(i).getRoadList());
                    allElevationResponseList.add(routeLineInfoList.get(i).getElevationResponseList());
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

                // Whole snapshot as one JSON text.
                String mapboxRouteH = GsonUtils.beanToJson(routeHistory);

                // File name is the current time in milliseconds, so snapshots do not overwrite one
                // another.
                String mapboxroute_path = FileUtil.getExternalFilesDir() + File.separator + getUserId() + File.separator + "route_history" + File.separator + System.currentTimeMillis() + ".txt";
                FileUtil.writeFile(mapboxroute_path, mapboxRouteH);

                logMsg("lastOpId==" + lastOpId);
                // The returned id becomes the new head of the undo chain.
                lastOpId = DbUtils.saveRouteHistory(mapboxroute_path, lastOpId);
                logMsg("lastOpId 11111==" + lastOpId);
            }

            @Override
            public void doOnUIThread(Void result) {

            }
        });
    }

    /**
     * Rebuilds the elevation chart: X is distance from the first row, Y is elevation in display
     * units between min and max, and each entry carries its map point for the selection marker.
     */
    private void showLineChart(DisEleListEleAnalysisVo eleListEleAnalysisVo, Drawable fadeDrawable, int color, double max, double min) {
        Log.i("showLineChart", "max=" + max + "min=" + min);

        // Nothing to draw leaves the previous chart as it is.
        if (eleListEleAnalysisVo == null) return;
        List<double[]> dis_ele = eleListEleAnalysisVo.disEle;
        if (dis_ele == null || dis_ele.size() == 0) {
            return;
        }

        // Old data, limit lines and the first data set are removed before the new sets are added.
        lineChart.clear();

        YAxis axisLeft = lineChart.getAxisLeft();
        axisLeft.removeAllLimitLines();

        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            lineChart.getData().removeDataSet(0);
        }

        axisLeft.setSpaceBottom(0);
        axisLeft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(Math.round(value));
            }
        });

        // Fixed Y range, so the chart does not rescale to the data.
        axisLeft.setAxisMinimum((float) min);
        axisLeft.setAxisMaximum((float) max);

        // Forced two labels: only the bottom and top values appear.
        axisLeft.setLabelCount(2, true);

        List<Entry> valueList = new ArrayList<>();
        // X is relative to the first row: distances 300, 800 and 1500 plot at 0, 500 and 1200.
        double defaultX = dis_ele.get(0)[0];

        for (double[] dis_eles : dis_ele) {
            Entry lineEntry = new Entry((float) (dis_eles[0] - defaultX), UnitConversionUtil.altitudeData(dis_eles[1]));
            // The map point stored in each entry is read back by the selection listener to place
            // the marker.
            lineEntry.setData(Point.fromLngLat(dis_eles[3], dis_eles[2]));
            valueList.add(lineEntry);
        }

        double startTimeCE = dis_ele.get(0)[0];
        // Total span truncated to an int, used as the X axis maximum.
        int totalX = (int) (dis_ele.get(dis_ele.size() - 1)[0] - startTimeCE);


        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(totalX);
        // Four forced labels with the last at totalX, which the formatter below detects.
        xAxis.setLabelCount(4, true);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Only the last label gets the unit; values of 10 or less also get a U+2005 space
                // after it.
                if (value >= totalX) {
                    String distanceValue = UnitConversionUtil.distanceSetting(value).getValue();
                    if (Double.parseDouble(distanceValue) > 10)
                        return distanceValue + "(" + UnitConversionUtil.getUnit() + ")";
                    else
                        return distanceValue + "(" + UnitConversionUtil.getUnit() + ")\u2005";
                } else {
                    return UnitConversionUtil.distanceSetting(value).getValue();
                }
            }
        });

        // Main series: thin line in the given colour with no circles or values and a gradient
        // fill.
        lineDataSet = new LineDataSet(valueList, "");
        lineDataSet.setDrawIcons(true);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setColor(color);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(5f);
        lineDataSet.setIconsOffset(MPPointF.getInstance(5f, 5f));
        // Fill reaches down to the axis minimum, so the area under the line fills to the bottom of
        // the range.
        lineDataSet.setFillFormatter((dataSet, dataProvider) -> lineChart.getAxisLeft().getAxisMinimum());
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillDrawable(fadeDrawable);
        // Only the vertical highlight line is used, and the gesture handlers switch it on and off.
        lineDataSet.setDrawHorizontalHighlightIndicator(false);

        ArrayList<ILineDataSet> iLineDataSets = new ArrayList<>();
        iLineDataSets.add(lineDataSet);

        // Slope sections are drawn as extra coloured sets on top of the main series.
        addSlopeLine(iLineDataSets, dis_ele);

        LineData data = new LineData(iLineDataSets);
        lineChart.setData(data);
        lineChart.invalidate();
    }

    /**
     * Adds one line per slope section of altitudeChartData covering rows getStartDisIndex to
     * getEndDisIndex inclusive, coloured by level 0 to 4 or main_color for other levels; the sets
     * cannot be highlighted, so chart selection only hits the main series.
     */
    private void addSlopeLine(ArrayList<ILineDataSet> iLineDataSets, List<double[]> list) {
        List<EleAnalysisResponseVo> eleAnalysis = altitudeChartData.getEleAnalysis();

        if (eleAnalysis == null) return;

        for (int i = 0; i < eleAnalysis.size(); i++) {
            List<Entry> valueList = new ArrayList<>();
            // Same relative X as the main series so the overlays line up with it.
            double defaultX = list.get(0)[0];

            for (int j = 0; j < list.size(); j++) {
                // Example: a section with indexes 10 to 25 takes rows 10 through 25, both ends
                // included.
                if (j >= eleAnalysis.get(i).getStartDisIndex() && j <= eleAnalysis.get(i).getEndDisIndex()) {
                    if (j == eleAnalysis.get(i).getEndDisIndex()) {
                        valueList.add(new Entry((float) (list.get(j)[0] - defaultX), UnitConversionUtil.altitudeData(list.get(j)[1])));
                    } else {
                        valueList.add(new Entry((float) (list.get(j)[0] - defaultX), UnitConversionUtil.altitudeData(list.get(j)[1])));
                    }
                }
            }

            LineDataSet levelSet = new LineDataSet(valueList, "");
            levelSet.setDrawIcons(true);
            levelSet.setLineWidth(2f);
            levelSet.setDrawCircleHole(false);
            levelSet.setDrawValues(false);
            levelSet.setDrawCircles(false);

            int level = eleAnalysis.get(i).getLevel();
            if (level == 0) {
                levelSet.setColor(getResColor(R.color.slope_lev_0));
            } else if (level == 1) {
                levelSet.setColor(getResColor(R.color.slope_lev_1));
            } else if (level == 2) {
                levelSet.setColor(getResColor(R.color.slope_lev_2));
            } else if (level == 3) {
                levelSet.setColor(getResColor(R.color.slope_lev_3));
            } else if (level == 4) {
                levelSet.setColor(getResColor(R.color.slope_lev_4));
            } else {
                levelSet.setColor(getResColor(R.color.main_color));
            }

            levelSet.setFormLineWidth(1f);
            levelSet.setFormSize(5f);
            // Not highlightable, so selection goes to the main series.
            levelSet.setHighlightEnabled(false);
            iLineDataSets.add(levelSet);
        }
    }

    /**
     * Menu with three actions: plan a new route after the device check, or import through
     * ThirdRouteActivity or AddRouteActivity.
     */
    private void showSelectAddRouteDialog() {
        selectAddRouteDialog = new SelectAddRouteDialog(context);
        selectAddRouteDialog.setOnClickListener(new SelectAddRouteDialog.OnClickListener() {

            @Override
            public void onAddRouteClick() {
                checkDev();
            }

            @Override
            public void onImportThird() {
                jumpPage(ThirdRouteActivity.class);
            }
            @Override
            public void onImportClick() {
                jumpPage(AddRouteActivity.class);
            }

            @Override
            public void onAddPoiClick() {
            }

        });
        selectAddRouteDialog.show();
    }

    /**
     * Starts planning only with a known location, both location permissions and the location
     * service on; each missing condition sends the user to checkLocPermissions instead.
     */
    private void startPlan() {
        if (curLatLng == null) {
            homeActivity.checkLocPermissions(true);
            return;
        }
        String[] perms = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        // Both coarse and fine location must be granted.
        if (EasyPermissions.hasPermissions(context, perms)) {
            if (AppUtils.isOpenLocationService(context)) {
                // Panel 1 is the first planning step.
                setBottomViewState(1);
            } else { //没有定位服务时
                homeActivity.checkLocPermissions(true);
            }
        } else { //没有定位权限时
            homeActivity.checkLocPermissions(true);
        }
    }

    private void showMapTypeDialog() {
        // The dialog is reused; its three item listeners are set again on each call.
        if (routeMapTypeSelectDialog == null) {
            routeMapTypeSelectDialog = new RouteMapTypeSelectDialog(context, 0);
        }
        routeMapTypeSelectDialog.setSelect(curMapStyle);
        // Each choice stores the preference, marks the selection, closes the dialog and loads the
        // matching style.
        routeMapTypeSelectDialog.getViewMapItem1().setOnClickListener(v -> {
            curMapStyle = 0;
            UserInfoHelper.getInstance().setRouteMapStyle(0);
            routeMapTypeSelectDialog.setSelect(0);
            routeMapTypeSelectDialog.dismiss();
            loadMap("mapbox://styles/mapbox/outdoors-v11");
        });
        routeMapTypeSelectDialog.getViewMapItem2().setOnClickListener(v -> {
            curMapStyle = 1;
            UserInfoHelper.getInstance().setRouteMapStyle(1);
            routeMapTypeSelectDialog.setSelect(1);
            routeMapTypeSelectDialog.dismiss();
            loadMap("mapbox://styles/mapbox/satellite-v9");
        });

        routeMapTypeSelectDialog.getViewMapItem3().setOnClickListener(v -> {
            curMapStyle = 2;
            UserInfoHelper.getInstance().setRouteMapStyle(2);
            routeMapTypeSelectDialog.setSelect(2);
            routeMapTypeSelectDialog.dismiss();
            loadMap("mapbox://styles/mapbox/satellite-streets-v11");
        });
        routeMapTypeSelectDialog.show();
    }

    /**
     * Confirming closes the host activity, which discards the unsaved plan.
     */
    private void showGiveUpDialog() {
        giveUpDialog = new TipDialog(context);
        giveUpDialog.getTvContent().setText(R.string.give_up_route_book);
        giveUpDialog.getTvConfirm().setText(R.string.confirm);
        giveUpDialog.getTvConfirm().setOnClickListener(v -> {
            giveUpDialog.dismiss();
            homeActivity.finish();
        });
        giveUpDialog.show();
    }

    /**
     * Guide overlay added once layout is done so the target button has its final position; a tap
     * removes it.
     */
    private void showGuideView() {
        mHightLight = new HighLight(context)
                .autoRemove(false)
                .intercept(true)
                .setClickCallback(() -> {
                    mHightLight.remove();
                })
                .setOnLayoutCallback(() -> {
                    //这里要使用addHighLight增添引导图
                    mHightLight.addHighLight(ivAddRoute, R.layout.guide_route, new OnLeftTopPosCallback(), new OvalLightShape());
                    mHightLight.show();
                });
    }

    /**
     * Style change from another screen; unlike the dialog, it does not store the preference here.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent event) {
        // -1 for both coordinates means LocationHelper has no fix yet, so the event is ignored.
        if (LocationHelper.getInstance().getLatitude() == -1 && LocationHelper.getInstance().getLongitude() == -1) {
            return;
        }
        curLatLng = Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude());
        altitudeReal = LocationHelper.getInstance().getAltitude();
        // The first fix creates the location marker. Later fixes move it, and the view model and
        // altitude are updated either way.
        if (locationMarker == null) { // 绘制当前位置
            View view = LayoutInflater.from(context).inflate(R.layout.a_map_mark, mapView, false);
            locationMarker = addPoint(view, curLatLng, -1);
            routeViewModel.myLat = String.valueOf(curLatLng.latitude());
            routeViewModel.myLon = String.valueOf(curLatLng.longitude());
            updateAltitude();

        } else { // 更新当前位置
            updatePoint(locationMarker, curLatLng);

            routeViewModel.myLat = String.valueOf(curLatLng.latitude());
            routeViewModel.myLon = String.valueOf(curLatLng.longitude());
            updateAltitude();
        }
    }

    /**
     * Shows the altitude readout in the user's unit when an altitude exists, otherwise only the
     * icon.
     */
    private void updateAltitude() {
        if (altitudeReal == null) {
            rlAltitude.setVisibility(View.GONE);
            ivAltitude.setVisibility(View.VISIBLE);
        } else {
            rlAltitude.setVisibility(View.VISIBLE);
            ivAltitude.setVisibility(View.GONE);
            UnitBean unitBean = UnitConversionUtil.altitudeSetting(altitudeReal);
            String altitude = unitBean.getValue();
            tvAltitudeUnit.setText(unitBean.getUnit());
            tvAltitude.setText(altitude);
        }

    }

    /**
     * One-time chart setup: horizontal drag without zoom, left axis only, no grid or legend.
     * Selecting a point places a map marker with a distance info window, and the gesture listener
     * shows a marker view during touch and schedules its removal afterwards.
     */
    private void initLineChart() {
        lineChart.setVisibleXRangeMinimum(3);
        lineChart.setDrawGridBackground(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setEnabled(false);

        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDrawBorders(false);
        lineChart.setScaleYEnabled(false);
        lineChart.setExtraRightOffset(20f);
        lineChart.setExtraTopOffset(0);
        lineChart.setExtraLeftOffset(10f);

        // High value so the data set is not hidden for having many points.
        lineChart.setMaxVisibleValueCount(2000);
        lineChart.setNoDataText("");//没有数据的时候不显示文字

        lineChart.setDragEnabled(true);// 是否可以拖拽
        lineChart.setScaleEnabled(false);// 是否可以缩放
        lineChart.setDoubleTapToZoomEnabled(false);//是否可以双击缩放
        lineChart.setPinchZoom(false);//是否可以双指缩放

        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setTextColor(getResColor(R.color.color_76777D));
        yAxis.setTextSize(10);
        yAxis.setDrawAxisLine(false);
        yAxis.setXOffset(5f);//y轴的靠右一点
        yAxis.setDrawGridLines(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(getResColor(R.color.color_76777D));
        xAxis.setTextSize(10);
        xAxis.setAvoidFirstLastClipping(true);

        // Selection moves the map marker to the entry's stored point and shows its distance.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if (e.getData() instanceof Point) {
                    Point point = (Point) e.getData();
                    // First selection creates the marker and an asynchronously inflated view
                    // annotation tied to it; later selections move both.
                    if (showDistanceMark == null) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_show_distance, mapView, false);
                        showDistanceMark = addPoint(view, point, 100f);
                        //添加View标注样式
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
                                    viewAnnotation -> {
                                        // Kept so later selections and the hide runnable can
                                        // update or hide this view.
                                        EditMapboxRouteFragment.this.viewAnnotation = viewAnnotation;
                                        mTvMsg = viewAnnotation.findViewById(R.id.tv_msg);
                                        // getX is the distance from the chart start, shown in the
                                        // user's distance unit.
                                        UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());
                                        String distance = unitBean.getValue() + unitBean.getUnit();
                                        mTvMsg.setText(distance);
                                        return null;
                                    }
                            );
                        }
                    } else {
                        // Marker and info window follow the finger along the route.
                        updatePoint(showDistanceMark, point);
                        if (viewAnnotation != null) {
                            viewAnnotation.setVisibility(View.VISIBLE);
                            UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());
                            String distance = unitBean.getValue() + unitBean.getUnit();
                            mTvMsg.setText(distance);
                            viewAnnotationManager.updateViewAnnotation(
                                    viewAnnotation,
                                    new ViewAnnotationOptions.Builder()
                                            .geometry(point)
                                            .anchor(ViewAnnotationAnchor.BOTTOM)
                                            .build()
                            );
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
                Log.e("Route", "onChartGestureStart");
                // The marker view and vertical highlight are only shown while a chart exists and a
                // touch is in progress.
                if (lineDataSet != null) {
                    //选中值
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
                // Removal is delayed 200 ms and any earlier pending removal is cancelled first.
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
     * The picked mode only affects later route calculations; existing segments stay as routed.
     */
    private void showSelectRideModeDialog() {
        selectRideModeDialog = new SelectRideModeDialog(context, curRideMode);
        selectRideModeDialog.setOnClickListener(new SelectRideModeDialog.OnClickListener() {
            @Override
            public void onSelMode(int mode) {
                curRideMode = mode;
                setCreateRouteMode();
            }
        });
        selectRideModeDialog.show();
    }

    /**
     * Opens the add dialog for a mark point at point: coordinates rounded to six decimals, default
     * name numbered after the list, the first stored type as default, and altitude and road name
     * filled in when their requests return.
     */
    private void showAddMarkPoiDialog(Point point) {
        MarkPointInfo markPointInfo = new MarkPointInfo();
        // Six decimals HALF_UP, e.g. 30.1234567 becomes 30.123457.
        double latitude = BigDecimal.valueOf(point.latitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double longitude = BigDecimal.valueOf(point.longitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        markPointInfo.setLat(latitude);
        markPointInfo.setLng(longitude);
        // Default name is the poi_list string plus the next number, e.g. the fourth point gets 4.
        markPointInfo.setName(getResString(R.string.poi_list) + (markPointInfoList.size() + 1));
        ivWpt.setVisibility(View.GONE);
        viewFix.setVisibility(View.GONE);
        // The pending waypoint pin is removed, since this tap adds a mark point instead.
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
                // The point is only stored once its type image has loaded, because the icon bitmap
                // needs that image.
                addMarkPoiDialog.dismiss();

                //获取图片
                Glide.with(context)
                        .load(pointTypeEntity.getPointsTypeUrl())
                        .dontAnimate()
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                                View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                                ImageView ivPoi = view.findViewById(R.id.iv_poi);
                                ivPoi.setImageDrawable(resource);
                                //添加标点
                                PointAnnotation poiMark = addPoint(view, point);

                                //添加数据
                                markPointList.add(poiMark);
                                markPointInfo.setName(name);
                                // Integer.parseInt needs the dialog altitude to be a whole number;
                                // other text throws.
                                markPointInfo.setAltitude(Integer.parseInt(altitude));
                                markPointInfo.setPointTypeEntity(pointTypeEntity);
                                markPointInfoList.add(markPointInfo);
                                //给标点设置序号
                                for (int i = 0; i < markPointList.size(); i++) {
                                    if (markPointList.get(i) != null) {
                                        JsonObject data = new JsonObject();
                                        data.addProperty("mark_point_id", i);
                                        markPointList.get(i).setData(data);
                                    }
                                }
                                for (int i = 0; i < markPointInfoList.size(); i++) {
                                    markPointInfoList.get(i).setId(i);
                                }
                                markPointAdapter.notifyDataSetChanged();
                                // Adding a mark point is its own undo step.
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
                // Closing the dialog in any way removes the highlight.
                removePoint(selMarker);
            }
        });
        addMarkPoiDialog.show();

        // Pre-selects the first stored type and shows its image at the point with a raised sort
        // key.
        List<PointTypeEntity> pointTypeEntityList = DbUtils.getAllPointType();
        if (pointTypeEntityList != null && pointTypeEntityList.size() > 0) {
            PointTypeEntity pointTypeEntity = pointTypeEntityList.get(0);
            addMarkPoiDialog.setTypeInfo(pointTypeEntity);
            Glide.with(this)
                    .load(pointTypeEntity.getPointsTypeUrl())
                    .dontAnimate()
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                            View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                            ImageView ivPoi = view.findViewById(R.id.iv_poi);
                            ivPoi.setPadding(0, 0, 0, 0);
                            ivPoi.setImageDrawable(resource);
                            //添加标点
                            removePoint(selMarker);
                            selMarker = addPoint(view, point, 100f);
                        }
                    });

        }
        // Both lookups are asynchronous and fill the dialog only if it is still showing.
        getPoiAltitude(latitude, longitude);
        getRoadName(point.latitude(), point.longitude());
    }


    /**
     * Opens the edit dialog for mark point pos: highlights it, and on save writes name, altitude
     * and type into the existing entry and redraws its icon; delete removes it.
     */
    private void showEditMarkPoiDialog(int pos) {
        PointAnnotation marker = markPointList.get(pos);
        PointTypeEntity pointTypeEntity = markPointInfoList.get(pos).getPointTypeEntity();
        viewFix.setVisibility(View.GONE);
        removePoint(setPointMark);
        ivWpt.setVisibility(View.GONE);
        // Highlight drawn over the mark point with a raised sort key until the dialog closes.
        Glide.with(this)
                .load(pointTypeEntity.getPointsTypeUrl())
                .dontAnimate()
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        View viewPOI = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = viewPOI.findViewById(R.id.iv_poi);
                        ivPoi.setPadding(0, 0, 0, 0);
                        ivPoi.setImageDrawable(drawable);
                        removePoint(selMarker);
                        selMarker = addPoint(viewPOI, marker.getPoint(), 100f);
                    }
                });
        editMarkPoiDialog = new EditMarkPoiDialog(context, markPointInfoList.get(pos));
        editMarkPoiDialog.setEditInfo(markPointInfoList.get(pos));
        editMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick()) return;
                Intent intent = new Intent(context, SelectPointTypeActivity.class);
                // pos goes to the picker and comes back in its result.
                intent.putExtra("pos", pos);
                launcherEditMarkPointType.launch(intent);
            }

            @Override
            public void onSave(String markName, String markAlt, PointTypeEntity selPointType) {
                editMarkPoiDialog.dismiss();
                // New values are written into the existing MarkPointInfo before the new icon has
                // loaded.
                markPointInfoList.get(pos).setName(markName);
                markPointInfoList.get(pos).setAltitude(Integer.parseInt(markAlt));
                markPointInfoList.get(pos).setPointTypeEntity(selPointType);
                markPointAdapter.notifyDataSetChanged();
                Glide.with(context)
                        .load(selPointType.getPointsTypeUrl())
                        .dontAnimate()
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                View viewPOI = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                                ImageView ivPoi = viewPOI.findViewById(R.id.iv_poi);
                                ivPoi.setImageDrawable(drawable);
                                // The stored icon at pos gets the new type image.
                                PointAnnotation marker = markPointList.get(pos);
                                updatePointIcon(marker, viewPOI);
                            }
                        });
            }

            @Override
            public void onDel() {
                // Delete closes the dialog first, which also removes the highlight.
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
     * Removes the data entry, its map icon and the icon entry at the same position, then saves a
     * snapshot; the remaining ids are not renumbered here.
     */
    private void removeMarkPoint(int pos) {
        markPointInfoList.remove(pos);
        removePoint(markPointList.get(pos));
        markPointList.remove(pos);
        markPointAdapter.notifyDataSetChanged();
        saveRouteHistory();
    }

    /**
     * Clears the whole plan, the stored history chain and all totals, returning to panel state 0.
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
        // History rows are cleared along with lastOpId so undo cannot reach an older plan.
        DbUtils.clearRouteHistory();
        setBottomViewState(0);
    }

    /**
     * Turns the pending pin into start point A: adds marker and WptInfo, looks up the city, and
     * recomputes totals; does nothing without a pin.
     */
    private void setCreateAPointView() {
        if (setPointMark != null) {
            setBottomViewState(3);
            Point mPoint = setPointMark.getPoint();
            View viewA = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            PointAnnotation markerA = addPoint(viewA, mPoint);
            markerList.add(markerA);
            updateMark();
            // Reads markerList index 0, which the marker added just above provides.
            getCurCity();
            addWptInfo(mPoint.latitude(), mPoint.longitude());
            updateChart();
        }
    }

    /**
     * Uses the device location as A and the pending pin as the destination, so routing starts
     * where the user is; needs a known location.
     */
    private void setCreateBPointView() {
        if (curLatLng == null) return;
        if (markerList.size() > 0) {
            PointAnnotation points = markerList.get(markerList.size() - 1);
            Point pointPoint = points.getPoint();
            // Exact coordinate comparison: the current location is rejected only when it equals
            // the last waypoint.
            if (curLatLng.longitude() == pointPoint.longitude() && curLatLng.latitude() == pointPoint.latitude()) {
                showToast(getResString(R.string.repeat_point));
                return;
            }
        }
        View viewB = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
        TextView tvName = viewB.findViewById(R.id.tv_name);
        // Labelled A because it is the route start.
        tvName.setText("A");
        PointAnnotation markerB = addPoint(viewB, curLatLng);
        markerList.add(markerB);
        addWptInfo(curLatLng.latitude(), curLatLng.longitude());
        getCurCity();
        // With a marker already present, addMark adds B and routes between markers 0 and 1.
        if (setPointMark != null) addMark(setPointMark.getPoint());
    }


    /**
     * With no waypoints, places the start pin and waits in panel 2; otherwise appends an end point
     * B. The previous end is relabelled by number once there are more than two, and from two
     * markers on the first leg is routed.
     */
    private void addMark(Point mPoint) {
        if (mPoint == null) return;
        if (markerList.size() == 0) {
            View viewA = LayoutInflater.from(context).inflate(R.layout.view_first_point, mapView, false);
            removePoint(setPointMark);
            setPointMark = addLocPoint(viewA, mPoint);
            setBottomViewState(2);
        } else {
            // The pending pin is replaced by a real B icon.
            removePoint(setPointMark);
            View view = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = view.findViewById(R.id.tv_name);
            tvName.setText("B");
            PointAnnotation marker = addPoint(view, mPoint);
            addWptInfo(mPoint.latitude(), mPoint.longitude());
            markerList.add(marker);
        }
        // Example: markers A,B and a new tap give A,B,C; the old B at index 1 is relabelled 1.
        if (markerList.size() > 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = view.findViewById(R.id.tv_name);
            tvName.setText(String.valueOf(markerList.size() - 2));
            updatePointIcon(markerList.get(markerList.size() - 2), view);
        }
        // searchRouteResult always routes between markers 0 and 1.
        if (markerList.size() >= 2) {
            searchRouteResult();
        }
    }

    /**
     * Drops the last waypoint and its segment, used after a routing failure; with one waypoint
     * removes it and returns to panel 1; with none either closes panel 3 or offers to give up.
     */
    private void revokePoint() {
        Log.e("RouteFragment", "revokePoint markerList.size() before==" + markerList.size());
        if (markerList.size() > 0) {
            // A single waypoint has no segment to remove.
            if (markerList.size() == 1) {
                removePoint(markerList.get(0));
                markerList.remove(0);
                setBottomViewState(1);
                wptInfoList.remove(0);
                updateWpt();
            } else {
                // Panel chosen from the count before removal: two markers drop back to the
                // lone-start panel.
                if (markerList.size() == 2) {
                    setBottomViewState(3);
                } else {
                    setBottomViewState(4);
                }
                // The last segment is the one ending at the waypoint being removed.
                delDataByIndex(routeLineInfoList.size() - 1);
                if (markerList.size() > 0) {
                    removePoint(markerList.get(markerList.size() - 1));
                    markerList.remove(markerList.size() - 1);
                }
                updateMark();
                // WptInfo removed from the end to stay aligned with markerList.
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
     * Pre-fills the save dialog: reversed and copied routes get a suffix, edits keep the name,
     * other types join the start and end addresses; riding type and bike recommendation are stored
     * one-based and shown zero-based.
     */
    private void showSaveRouteDialog() {
        saveRouteDialog = new SaveRouteDialog(context);
        saveRouteDialog.setRouteType(curRideMode);

        if (editType == 4) {
            saveRouteDialog.setRouteName(routeName + "_" + getResString(R.string.reversal_route_suffix));
        } else if (editType == 1) {
            saveRouteDialog.setRouteName(routeInfo.getName() + "_" + getResString(R.string.copy));
        } else if (editType == 0) {
            saveRouteDialog.setRouteName(routeInfo.getName());
        } else {
            // Example: start address X and end Y give the name X-Y; a missing address leaves the
            // name empty.
            String startPointName = wptInfoList.size() > 0 ? wptInfoList.get(0).getAddress() : "";
            String endPointName = wptInfoList.size() > 1 ? wptInfoList.get(wptInfoList.size() - 1).getAddress() : "";
            if (!TextUtils.isEmpty(startPointName) && !TextUtils.isEmpty(endPointName)) {
                saveRouteDialog.setRouteName(startPointName + "-" + endPointName);
            } else {
                Log.e("RouteFragment", "startPointName==" + startPointName);
                Log.e("RouteFragment", "endPointName==" + endPointName);
                saveRouteDialog.setRouteNameEmpty();
            }
        }

        // Edit and copy reuse the route's settings; other types start from defaults and the
        // looked-up city.
        if (editType == 0 || editType == 1) {
            saveRouteDialog.setRouteState(routeInfo.getOpen());
            // Stored values count from 1, the dialog from 0, so 1 is subtracted here and added
            // back in the requests.
            saveRouteDialog.setRidingType(routeInfo.getRidingType() - 1);
            saveRouteDialog.setBikeRecommend(routeInfo.getBikeRecommend() - 1);
            saveRouteDialog.setAddress(routeInfo.getAddress());
        } else {
            saveRouteDialog.setRouteState(0);
            saveRouteDialog.setRidingType(0);
            saveRouteDialog.setBikeRecommend(0);
            saveRouteDialog.setAddress(curCity);
        }

        // Save reads the name and settings back from the dialog inside addRoute or
        // updateRouteInfo.
        saveRouteDialog.setOnClickCallback(new SaveRouteDialog.OnClickCallback() {
            @Override
            public void onSave(String routeName, int routeType) {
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
     * Same mode mapping as showSelModeDialog: first option 2, second 1; also updates the open save
     * dialog.
     */
    private void changeModeDialog() {
        List<String> list = new ArrayList<String>();
        list.add(getResString(R.string.ride_route));
        list.add(getResString(R.string.drive_route));
        int sel;
        // The current mode decides which option starts selected.
        if (curRideMode == 2) {
            sel = 0;
        } else {
            sel = 1;
        }
        selModeDialog = new SingleDialog(context, list, "", sel);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String select, int position) {
                if (position == 0) {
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

    /**
     * Builds the GPX on the IO thread, then starts the credential, upload and request chain on the
     * UI thread; the loading dialog stays until that chain ends.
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
                // Stored in xmlFile, which the upload reads.
                xmlFile = createXML();
            }
        });
    }

    /**
     * GPX from the waypoints with their addresses plus the concatenated GPS, elevation and road
     * lists of all segments in route order.
     */
    private File createXML() {
        List<LatLngBean> routeList = new ArrayList<>();
        for (WptInfo routeInfo : wptInfoList) {
            LatLngBean latLngBean = new LatLngBean(routeInfo.getLat(), routeInfo.getLng(), routeInfo.getAddress());
            routeList.add(latLngBean);
        }
        List<String> roadList = new ArrayList<>();
        List<ElevationResponse> elevationResponseList = new ArrayList<>();
        List<LatLngBean> gpsList = new ArrayList<>();
        // Segment lists are joined in order to form one continuous track.
        for (RouteLineInfo routeLineInfo : routeLineInfoList) {
            roadList.addAll(routeLineInfo.getRoadList());
            elevationResponseList.addAll(routeLineInfo.getElevationResponseList());
            gpsList.addAll(routeLineInfo.getGpsList());
        }
        return XmlUtils.createXml(routeList, gpsList, elevationResponseList, roadList);
    }

    /**
     * Fetches temporary credentials as JSON under credentials; any parse error or request failure
     * ends the save with a toast.
     */
    private void getAliToken() {
        RetrofitUtils.getApiUrl().getAliyunTst()
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // Missing fields make getString throw, which the catch turns into a
                            // failed save.
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject obj = jsonObject.getJSONObject("credentials");
                            String securityToken = obj.getString("securityToken");
                            String accessKeySecret = obj.getString("accessKeySecret");
                            String accessKeyId = obj.getString("accessKeyId");
                            uploadALiOSS(accessKeyId, accessKeySecret, securityToken);
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideLoadingDialog();
                            showToast(getResString(R.string.save_failed));
                        }
                    }

                    // Request failure also ends the save.
                    @Override
                    public void onFailure(int code, int error) {
                        hideLoadingDialog();
                        showToast(getResString(R.string.save_failed));
                    }
                });
    }

    /**
     * Uploads the GPX to OSS with the temporary credentials and keeps its public URL; an empty
     * result means failure, otherwise type 0 updates the route and every other type adds a new
     * one.
     */
    private void uploadALiOSS(String AccessKeyId, String SecretKeyId, String securityToken) {
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String s) {
                // An empty string comes from the catch below and marks a failed upload.
                if (TextUtils.isEmpty(s)) {
                    hideLoadingDialog();
                    showToast(getResString(R.string.save_failed));
                } else {
                    if (editType == 0) {
                        updateRouteInfo();
                    } else {
                        addRoute();
                    }
                }
            }

            @Override
            public void doOnIOThread() {
                //STS密钥凭证
                OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, SecretKeyId, securityToken);
                //获取ALi上传客户端
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000); // 连接超时
                conf.setSocketTimeout(15 * 1000); // Socket超时
                conf.setMaxConcurrentRequest(5); // 最大并发请求数
                conf.setMaxErrorRetry(2); // 失败后最大重试次数
                // Client built with the service endpoint and the short-lived credentials.
                OSS oss = new OSSClient(context.getApplicationContext(), Constant.endpoint, credentialProvider);
                // Object key is route/<user>/<yyyyMMdd>/<user><millis>.gpx, so uploads by the same
                // user do not collide.
                String fileName = "route/" + getUserId() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + (getUserId() + System.currentTimeMillis()) + ".gpx";
                //构造上传请求
                PutObjectRequest put = new PutObjectRequest(Constant.bucketName, fileName, xmlFile.getPath());
                try {
                    oss.putObject(put);
                    // This URL is sent as the plan URL in the add or update request.
                    aliossUrl = oss.presignPublicObjectURL(Constant.bucketName, fileName);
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
     * Creates a new route on the server: GPS points sampled by AppUtils and joined as lat,lng
     * pairs separated by '|', mark points converted to metres, totals from the last updateChart
     * and fields from the save dialog.
     */
    private void addRoute() {
        List<LatLngBean> list = new ArrayList<>();
        for (RouteLineInfo routeLineInfo : routeLineInfoList) {
            list.addAll(routeLineInfo.getGpsList());
        }
        // Sampling reduces the number of points sent in latLonList.
        List<LatLngBean> latLngBeans = AppUtils.samplingLatLngImport(list);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < latLngBeans.size(); i++) {
            double latitude = latLngBeans.get(i).latitude;
            double longitude = latLngBeans.get(i).longitude;
            builder.append(latitude).append(",").append(longitude).append("|");
        }
        // Drops the trailing '|', e.g. two points give "1.0,2.0|3.0,4.0"; at least one sampled
        // point is needed.
        String latLonList = builder.substring(0, builder.length() - 1);
        String startLatLon = null;
        // Start coordinate from the first marker as "lat,lng".
        if (markerList.size() > 0) {
            startLatLon = markerList.get(0).getPoint().latitude() + "," + markerList.get(0).getPoint().longitude();
        }
        Log.e("RouteFragment", "addRoute===============");
        List<MarkPoint> markPointEntity = new ArrayList<>();
        for (int i = 0; i < markPointInfoList.size(); i++) {
            MarkPoint markPoint = new MarkPoint();
            markPoint.setPointsName(markPointInfoList.get(i).getName());
            markPoint.setId(markPointInfoList.get(i).getPointTypeEntity().getId());
            // Altitude converted back to metres from the display unit.
            markPoint.setAltitude(UnitConversionUtil.altitudeToM(markPointInfoList.get(i).getAltitude()));
            markPoint.setPointsTypeNo(markPointInfoList.get(i).getPointTypeEntity().getPointsNumber());
            markPoint.setLatLon(markPointInfoList.get(i).getLat() + "," + markPointInfoList.get(i).getLng());
            markPoint.setRoadName(markPointInfoList.get(i).getRoad());
            markPoint.setLat(markPointInfoList.get(i).getLat());
            markPoint.setLon(markPointInfoList.get(i).getLng());
            markPointEntity.add(markPoint);
        }
        AddRouteRequest addRequest = new AddRouteRequest();
        // Totals come from the last updateChart or load.
        addRequest.setAscent(sumAscent);
        // Slope scaled by 100 through BigDecimalUtils.mul; upDateMap divides the server value by
        // 100 when loading.
        addRequest.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100.0, 1));
        addRequest.setDesc("");
        addRequest.setDescent(sumDescent);
        // Distance truncated to an int for the request.
        addRequest.setDistance((int) sumDistance);
        addRequest.setHeat(1);
        addRequest.setLatLonList(latLonList);
        addRequest.setMaxAltitude(String.valueOf(maxAltitude));
        addRequest.setMinAltitude(String.valueOf(minAltitude));
        addRequest.setName(saveRouteDialog.getRouteName());
        addRequest.setOpenStatus(saveRouteDialog.getRouteState());
        // Dialog values are zero-based, the server's one-based.
        addRequest.setRidingType(saveRouteDialog.getRidingType() + 1);
        addRequest.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        addRequest.setAddress(saveRouteDialog.getAddress());
        addRequest.setPlanUrl(aliossUrl);
        addRequest.setRouteType(curRideMode);
        addRequest.setSession(getSession());
        addRequest.setSource(0);
        addRequest.setStartLatLon(startLatLon);
        // markerList must not be empty here; the start coordinate is also sent split into two
        // strings.
        addRequest.setStartLat(markerList.get(0).getPoint().latitude() + "");
        addRequest.setStartLon(markerList.get(0).getPoint().longitude() + "");
        addRequest.setTimeZone(DateUtils.getTimeZone());
        addRequest.setMarkPointsList(markPointEntity);
        // Map type "1" on add; the update request sends "2".
        addRequest.setMapType("1");
        RetrofitUtils.getApiUrl()
                .addRoute402(addRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<RouteInfo>() {
                    @Override
                    public void onSuccess(RouteInfo info) {
                        hideLoadingDialog();
                        closeDialogSafety(saveRouteDialog);
                        if (info != null) {
                            // A copy opens the new route's detail after refreshing lists, without
                            // caching the GPX locally.
                            if (editType == 1) {
                                EventBus.getDefault().post(new UpdateRouteListEvent());
                                EventBus.getDefault().post(new ModifyRouteEvent());
                                finish();
                                Intent intent = new Intent(getContext(), RouteBoxDetailActivity.class);
                                intent.putExtra("routeId", info.getId());
                                startActivity(intent);
                                return;
                            }
                            finish();
                            // Keep the planned gpx file under the route number returned by the server
                            File gpxDir = new File(FileUtil.getExternalFilesDir() + File.separator
                                    + getUserId() + File.separator + "gpx");
                            // Same path that getRouteById later downloads to, so reopening this
                            // route can find the file there.
                            String fileName = info.getRouteNo() + ".gpx";
                            File gpxFile = new File(gpxDir, fileName);
                            FileUtil.createFolder(gpxFile);
                            xmlFile.renameTo(gpxFile);
                            Intent intent = new Intent(getContext(), RouteBoxDetailActivity.class);
                            intent.putExtra("routeId", info.getId());
                            startActivity(intent);
                            EventBus.getDefault().post(new UpdateRouteListEvent());
                        }
                    }

                    // Shows the server's message and then the generic save failure.
                    @Override
                    public void onFailure(int code, int msgResId) {
                        showToast(getResString(msgResId));
                        hideLoadingDialog();
                        showToast(getResString(R.string.save_failed));
                    }
                });
    }

    /**
     * Updates the edited route: current mark points are sent with status 3 and the route's
     * existing ones with status 2, together with the recomputed totals and dialog fields.
     */
    private void updateRouteInfo() {
        List<LatLngBean> list = new ArrayList<>();
        for (RouteLineInfo routeLineInfo : routeLineInfoList) {
            list.addAll(routeLineInfo.getGpsList());
        }
        List<LatLngBean> latLngBeans = AppUtils.samplingLatLngImport(list);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < latLngBeans.size(); i++) {
            double latitude = latLngBeans.get(i).latitude;
            double longitude = latLngBeans.get(i).longitude;
            builder.append(latitude).append(",").append(longitude).append("|");
        }
        String latLonList = builder.substring(0, builder.length() - 1);
        String startLatLon = null;
        if (markerList.size() > 0) {
            startLatLon = markerList.get(0).getPoint().latitude() + "," + markerList.get(0).getPoint().longitude();
        }
        Log.e("RouteFragment", "addRoute===============");
        List<MarkPoint> markPointEntity = new ArrayList<>();
        for (int i = 0; i < markPointInfoList.size(); i++) {
            MarkPoint markPoint = new MarkPoint();
            markPoint.setPointsName(markPointInfoList.get(i).getName());
            markPoint.setAltitude(UnitConversionUtil.altitudeToM(markPointInfoList.get(i).getAltitude()));
            markPoint.setPointsTypeNo(markPointInfoList.get(i).getPointTypeEntity().getPointsNumber());
            markPoint.setLatLon(markPointInfoList.get(i).getLat() + "," + markPointInfoList.get(i).getLng());
            markPoint.setRoadName(markPointInfoList.get(i).getRoad());
            markPoint.setLat(markPointInfoList.get(i).getLat());
            markPoint.setLon(markPointInfoList.get(i).getLng());
            // Every current mark point is sent as status 3.
            markPoint.setUpdatePointsStatus(3);
            markPointEntity.add(markPoint);
        }
        // The route's mark points as loaded from the server are appended with status 2.
        List<MarkPoint> pointsList = routeInfo.getPointsList();
        if (pointsList != null) {
            for (MarkPoint markPoint : pointsList) {
                markPoint.setUpdatePointsStatus(2);
                markPointEntity.add(markPoint);
            }
        }
        UpdateRoutePlanRequest addRequest = new UpdateRoutePlanRequest();
        addRequest.setId(routeId);
        // 1 when a history snapshot exists (lastOpId not -1), otherwise 0.
        addRequest.setUpdateRouteStatus(lastOpId == -1 ? 0 : 1);
        addRequest.setSession(getSession());
        addRequest.setAscent(sumAscent);
        addRequest.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100.0, 1));
        addRequest.setDescent(sumDescent);
        addRequest.setDistance((int) sumDistance);
        addRequest.setHeat(1);
        addRequest.setMaxAltitude(String.valueOf(maxAltitude));
        addRequest.setMinAltitude(String.valueOf(minAltitude));
        addRequest.setName(saveRouteDialog.getRouteName());
        addRequest.setOpenStatus(saveRouteDialog.getRouteState());
        addRequest.setRidingType(saveRouteDialog.getRidingType() + 1);
        addRequest.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        addRequest.setAddress(saveRouteDialog.getAddress());
        addRequest.setPlanUrl(aliossUrl);
        addRequest.setRouteType(curRideMode);
        // The route's own source is kept, while addRoute sends 0.
        addRequest.setSource(routeInfo.getSource());
        addRequest.setStartLatLon(startLatLon);
        addRequest.setTimeZone(DateUtils.getTimeZone());
        addRequest.setMarkPointsList(markPointEntity);
        addRequest.setLatLonList(latLonList);
        addRequest.setStartLat(markerList.get(0).getPoint().latitude() + "");
        addRequest.setStartLon(markerList.get(0).getPoint().longitude() + "");
        addRequest.setMapType("2");
        RetrofitUtils.getApiUrl()
                .updatePlanRoute(addRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object s) {
                        hideLoadingDialog();
                        closeDialogSafety(saveRouteDialog);
                        showToast(R.string.save_success);
                        EventBus.getDefault().post(new UpdateRouteListEvent());
                        EventBus.getDefault().post(new ModifyRouteEvent());
                        finish();
                        Intent intent = new Intent(getContext(), RouteBoxDetailActivity.class);
                        intent.putExtra("routeId", routeInfo.getId());
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(int code, int msgResId) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Dialog for a tapped point offering to use it as start A, or as destination with the current
     * location as A; both need a bound navigation or e-bike device, or a device reported as new,
     * otherwise the not-connected dialog appears.
     */
    private void showSetPointDialog(Point point) {
        // Six decimals HALF_UP for display and the altitude request.
        BigDecimal latBig = BigDecimal.valueOf(point.latitude()).setScale(6, RoundingMode.HALF_UP);
        double lat = latBig.doubleValue();
        BigDecimal lngBig = BigDecimal.valueOf(point.longitude()).setScale(6, RoundingMode.HALF_UP);
        double lng = lngBig.doubleValue();
        // The dialog is reused, and its listeners are replaced on each call.
        if (setPointDialog == null) {
            setPointDialog = new SetPointDialog(context);
        }
        setPointDialog.setLatlngInfo(lat, lng);
        // Dismissing the dialog removes the pending pin.
        setPointDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                removePoint(setPointMark);
            }
        });
        setPointDialog.setCallBack(new SetPointDialog.CallBack() {
            @Override
            public void onSetA() {
                if (!UserInfoHelper.getInstance().getHasBandNavDev()
                        && !UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    if (DeviceController.getInstance().isNewDevice()){
                        setPointDialog.dismiss();
                        setCreateAPointView();
                    }else {
                        showNotConnectDialog();
                    }
                } else {
                    setPointDialog.dismiss();
                    setCreateAPointView();
                }
            }

            @Override
            public void onSetB() {
                // The destination option needs a location for A.
                if (curLatLng == null) {
                    homeActivity.checkLocPermissions(true);
                    return;
                }
                if (!UserInfoHelper.getInstance().getHasBandNavDev()
                        && !UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    if (DeviceController.getInstance().isNewDevice()){
                        showSelModeDialog(point);
                    }else {
                        showNotConnectDialog();
                    }
                } else {
                    showSelModeDialog(point);
                }
            }

            @Override
            public void onSetPoi() {

            }
        });
        setPointDialog.show();
        // Altitude and road name are filled in when their requests return.
        getPoiAltitude(lat, lng);
        getRoadName(point.latitude(), point.longitude());
    }

    /**
     * Asks for the routing mode before building A from location and B from the pin.
     */
    private void showSelModeDialog(Point point) {
        List<String> list = new ArrayList<>();
        list.add(getResString(R.string.ride_route));
        list.add(getResString(R.string.drive_route));
        // First option for mode 2, second for anything else.
        int prevselIndex = curRideMode == 2 ? 0 : 1;
        selModeDialog = new SingleDialog(context, list, "", prevselIndex);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String name, int index) {
                if (index == 0) {
                    curRideMode = 2;
                } else {
                    curRideMode = 1;
                }
                // Closes the set-point dialog before building the points.
                setPointDialog.dismiss();
                setCreateBPointView();
            }
        });
        selModeDialog.show();
    }

    /**
     * Requests the elevation of one coordinate and fills whichever of the add-mark or set-point
     * dialogs is showing; failures are ignored.
     */
    private void getPoiAltitude(double lat, double lng) {
        StringBuilder builder = new StringBuilder();
        // Appends a trailing '|' that the next line strips, leaving e.g. "30.1,120.2".
        builder.append(lat).append(",").append(lng).append("|");
        String locations = builder.substring(0, builder.length() - 1);
        LocationsRequest locationsRequest = new LocationsRequest();
        locationsRequest.setLocations(locations);
        RetrofitUtils.getApiUrl()
                .getElevation(locationsRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            // Response is a JSON list; only its first entry is used.
                            List<ElevationResponse> response = (List<ElevationResponse>) GsonUtils.json2Bean(s, new TypeToken<List<ElevationResponse>>() {
                            }.getType());
                            if (response != null && response.size() > 0) {
                                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                                    addMarkPoiDialog.setAltitudeInfo(response.get(0).getElevation());
                                }
                                if (setPointDialog != null && setPointDialog.isShowing()) {
                                    setPointDialog.setAltitudeInfo(response.get(0).getElevation());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, int msgResId) {

                    }
                });
    }

    /**
     * Reverse geocodes longitude,latitude with address and poi types; the first feature's text
     * becomes the road name in the open dialog.
     */
    private void getRoadName(double locationLat, double locationLng) {
        // The geocoding request takes longitude first.
        String ll = locationLng + "," + locationLat;
        RetrofitUtils.getApiUrl()
                .getMapBoxGeoCoding(ll, "address,poi", "YOUR_MAPBOX_ACCESS_TOKEN")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // No features leaves the road name empty; parse errors are caught.
                            JSONArray array = new JSONObject(responseBody.string()).getJSONArray("features");
                            if (array.length() > 0) {
                                JSONObject jsonObject = array.getJSONObject(0);
                                String text = jsonObject.getString("text");
                                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                                    addMarkPoiDialog.setRoadInfo(text);
                                }
                                if (setPointDialog != null && setPointDialog.isShowing()) {
                                    setPointDialog.setRoadInfo(text);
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
     * Same device rule as the set-point dialog, applied before planning starts.
     */
    private void checkDev() {
        if (!UserInfoHelper.getInstance().getHasBandNavDev()
                && !UserInfoHelper.getInstance().getHasBandEBikeDev()) {
            if (DeviceController.getInstance().isNewDevice()){
                startPlan();
            }else {
                showNotConnectDialog();
            }
        } else {
            startPlan();
        }
    }

    private void showNotConnectDialog() {
        deviceNotConnectDialog = new DeviceNotConnectDialog(context);
        // The supported-device link opens a page in the host activity; double taps are ignored.
        deviceNotConnectDialog.getTvSupportDevice().setOnClickListener(view -> {
            if (isFastClick()) return;
            homeActivity.showH5(8, 0);
        });
        deviceNotConnectDialog.show();
    }

    /**
     * Reverse geocodes the first waypoint with type place and stores the name as curCity, also
     * pushing it into an open save dialog; markerList must not be empty.
     */
    private void getCurCity() {
        // Longitude first, as the geocoding request expects.
        String ll = markerList.get(0).getPoint().longitude() + "," + markerList.get(0).getPoint().latitude();
        RetrofitUtils.getApiUrl()
                .getMapBoxGeoCoding(ll, "place", "YOUR_MAPBOX_ACCESS_TOKEN")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONArray array = new JSONObject(responseBody.string()).getJSONArray("features");
                            if (array.length() > 0) {
                                JSONObject jsonObject = array.getJSONObject(0);
                                curCity = jsonObject.getString("text");
                                if (saveRouteDialog != null) {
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
     * Appends a WptInfo with tvAddress as a provisional address, renumbers the labels, then
     * replaces the address from geocoding.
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
     * Inserting variant; index must lie between 0 and the list size.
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

    /**
     * The WptInfo object itself is updated, so the address lands on the right waypoint even if the
     * list was reordered in the meantime.
     */
    private void getWptAddress(WptInfo wptInfo) {
        String coordinates = wptInfo.getLng() + "," + wptInfo.getLat();
        RetrofitUtils.getApiUrl()
                .getMapBoxGeoCoding(coordinates, "locality,address", "YOUR_MAPBOX_ACCESS_TOKEN")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONArray features = new JSONObject(responseBody.string()).getJSONArray("features");
                            if (features.length() > 0) {
                                JSONObject properties = features.getJSONObject(0);
                                String address = properties.getString("text");
                                // Updated in place, then the labels and summary are refreshed.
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
     * Creates a centred icon from a rendered view; returns null before the annotation manager
     * exists.
     */
    private PointAnnotation addPoint(View view, Point latLng) {
        if(pointAnnotationManager != null){
            PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions()
                    .withPoint(latLng)
                    .withIconAnchor(IconAnchor.CENTER)
                    .withIconImage(BitmapUtils.generate(view));
            // Higher sort keys draw above lower ones in SOURCE order: GPX waypoints use 0, loaded
            // mark points 50, highlights and pins 100.
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            return pointAnnotationManager.create(pointAnnotationOptions);
        }
        return null;
    }
    /**
     * Same as above with an explicit sort key, used where an icon must sit above or below others.
     */
    private PointAnnotation addPoint(View view, Point latLng, float zIndex) {


        if(pointAnnotationManager != null){
            PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions()
                    .withPoint(latLng)
                    .withIconAnchor(IconAnchor.CENTER)
                    .withSymbolSortKey(zIndex)
                    .withIconImage(BitmapUtils.generate(view));
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            return pointAnnotationManager.create(pointAnnotationOptions);
        }else {
            return null;
        }
    }

    /**
     * Bottom-anchored so the pin's tip marks the spot; sort key 100 keeps it above route icons.
     */
    private PointAnnotation addLocPoint(View view, Point latLng){
        if(pointAnnotationManager != null){
            PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions()
                    .withPoint(latLng)
                    .withIconAnchor(IconAnchor.BOTTOM)
                    .withSymbolSortKey(100.0)
                    .withIconImage(BitmapUtils.generate(view));
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            return pointAnnotationManager.create(pointAnnotationOptions);
        }
        return null;
    }

    // 移动到目标点位置
    private void moveCamera(Point latLng, double zoom) {
        // A null centre, such as before the first location fix, leaves the camera unchanged.
        if (latLng != null) {
            mapView.getMapboxMap().setCamera(new CameraOptions.Builder().center(latLng).zoom(zoom).build());
        }
    }

    // 移动到目标点位置
    private void moveCamera(Point latLng) {
        // Recentres and keeps the current zoom.
        if (latLng != null) {
            mapView.getMapboxMap().setCamera(new CameraOptions.Builder().center(latLng).build());
        }
    }

    // 移动到目标点位置
    private void moveCameraWithAnim(Point latLng) {
        // 200 ms ease; the camera listener's own 200 ms wait then triggers cameraMoveTask.
        if (latLng != null && cameraAnimationsPlugin != null) {
            cameraAnimationsPlugin.easeTo(new CameraOptions.Builder().center(latLng).build(), new MapAnimationOptions.Builder().duration(200).build());
        }
    }

    //更新mapbox 点散点位置
    private void updatePoint(PointAnnotation pointAnnotation, Point latLng) {
        if (pointAnnotation != null && latLng != null) {
            // Position changed on the object, then pushed to the map with update.
            pointAnnotation.setPoint(latLng);
            if(pointAnnotationManager != null){
                pointAnnotationManager.update(pointAnnotation);
            }
        }
    }

    //更新mapbox 点散点图标
    private void updatePointIcon(PointAnnotation pointAnnotation, View view) {
        if (pointAnnotation != null && view != null) {
            // Annotations take bitmaps, so the view is rendered to one.
            pointAnnotation.setIconImageBitmap(BitmapUtils.generate(view));
            if(pointAnnotationManager != null){
                pointAnnotationManager.update(pointAnnotation);
            }
        }
    }

    // 删除mapbox散点图层 点
    private void removePoint(PointAnnotation pointAnnotation) {
        // Accepts null, so callers pass fields such as setPointMark without checking.
        if (pointAnnotation != null && pointAnnotationManager != null) {
            pointAnnotationManager.delete(pointAnnotation);
        }
    }

    // 添加mapbox折线图层
    private PolylineAnnotation addLine(List<Point> latLngList) {
        // 8-pixel main-colour line with round joins; null before the manager exists.
        if(polylineAnnotationManager == null){
            return null;
        }
        PolylineAnnotationOptions polylineAnnotationOptions = new PolylineAnnotationOptions()
                .withPoints(latLngList)
                .withLineJoin(LineJoin.ROUND)
                .withLineColor(getResColor(R.color.main_color))
                .withLineWidth(8d);
        return polylineAnnotationManager.create(polylineAnnotationOptions);
    }

    // 移除mapbox 折线图层
    private void removeLine(PolylineAnnotation polylineAnnotation) {
        if (polylineAnnotation!= null && polylineAnnotationManager != null) {
            polylineAnnotationManager.delete(polylineAnnotation);
        }
    }

    /**
     * Reverse geocodes a point and writes the first feature's text to both the add-waypoint and
     * the detail address labels.
     */
    private void getAddress(Point latLng) {
        String coordinates = latLng.longitude() + "," + latLng.latitude();
        RetrofitUtils.getApiUrl()
                .getMapBoxGeoCoding(coordinates, "locality,address", "YOUR_MAPBOX_ACCESS_TOKEN")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONArray features = new JSONObject(responseBody.string()).getJSONArray("features");
                            if (features.length() > 0){
                                JSONObject properties = features.getJSONObject(0);
                                String address = properties.getString("text");
                                // Both labels are set; the visible panel decides which one the
                                // user sees.
                                tvAddress.setText(address);
                                tvAddressDetail.setText(address);
                            }

                        }catch (Exception e){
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
     * Opens the detail panel for waypoint index: labels it start, end or by number, eases the
     * camera there and, 200 ms later, shows the centre pin with fixMarker at the waypoint.
     */
    private void showWptDetail(int index){
        showWptIndex = index;
        // An index outside markerList keeps the previous clickMarkLatlng.
        if (index < markerList.size()) {
            clickMarkLatlng = markerList.get(index).getPoint();
        }
        if (index < wptInfoList.size()) {
            // Index 0 is the start and the last index the end; others show their number, e.g.
            // index 2 shows 2.
            if (index == 0){
                tvWptNum.setText(R.string.route_start);
                tvWptName.setText("A");
            }else if (index == wptInfoList.size() - 1){
                tvWptNum.setText(R.string.route_end);
                tvWptName.setText("B");
            }else{
                tvWptNum.setText(String.format(getResString(R.string.wpt_num), index));
                tvWptName.setText(String.valueOf(index));
            }

            tvAddressDetail.setText(wptInfoList.get(index).getAddress());
        }

        if (clickMarkLatlng != null) {
            // Marks the coming camera move as a tap-to-focus so cameraMoveTask shows the detail
            // instead of geocoding.
            isClickWpt = true;
            moveCameraWithAnim(clickMarkLatlng);
            // Delay matches the 200 ms ease, so the pin appears when the camera has arrived.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fixMarker = clickMarkLatlng;
                    viewFix.setVisibility(View.VISIBLE);
                }
            }, 200);
        }
        // Panel 6 hides the edit bar until the user drags the map.
        setBottomViewState(6);
    }

    /**
     * 移动轨迹点
     */
    private void moveWpt() {
        // Relocates waypoint showWptIndex to fixMarker. Start and end points need one new leg
        // (getMoveWptData), middle points two (getDoubleMoveData).
        if (markerList.size() == 0) {
            setBottomViewState(1);
            return;
        }
        //轨迹点只有1个
        if (markerList.size() == 1) {
            // A lone waypoint has no segments, so only its marker and data move.
            updatePoint(markerList.get(0), fixMarker);
            wptInfoList.get(0).setLat(fixMarker.latitude());
            wptInfoList.get(0).setLng(fixMarker.longitude());
            wptInfoList.get(0).setAddress(tvAddressDetail.getText().toString());
            updateWpt();
            saveRouteHistory();
            setBottomViewState(3);
            return;
        }

        showNoCancelLoadingDialog();
        // Start moved: reroute from the new position to B with two markers, otherwise to the start
        // of segment 1.
        if (showWptIndex == 0) {
            if (markerList.size() == 2) {
                getMoveWptData(fixMarker, markerList.get(markerList.size() - 1).getPoint());
            } else {
                getMoveWptData(fixMarker, routeLineInfoList.get(1).getPolylineAnnotation().getPoints().get(0));
            }
        } else if (showWptIndex == markerList.size() - 1) {
            // End moved: reroute from A with two markers, otherwise from the end of the
            // second-to-last segment.
            if (markerList.size() == 2) {
                getMoveWptData(markerList.get(0).getPoint(), fixMarker);
            } else {
                //倒数第二条线的终点到新终点
                List<Point> line1 = routeLineInfoList.get(routeLineInfoList.size() - 2).getPolylineAnnotation().getPoints();
                Point line1LastPoint = line1.get(line1.size() - 1);
                getMoveWptData(line1LastPoint, fixMarker);
            }
        } else {
            // Middle point: the first leg runs from A when the moved point is marker 1, otherwise
            // from the end of segment showWptIndex-2, which ends at the previous waypoint.
            if (markerList.size() == 3) {
                getDoubleMoveData(markerList.get(0).getPoint(), fixMarker,
                        new ArrayList<>(),
                        new ArrayList<>(),
                        new ArrayList<>(),
                        new ArrayList<>()
                );
            } else {
                if (showWptIndex - 1 == 0) {
                    getDoubleMoveData(markerList.get(0).getPoint(), fixMarker,
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>()
                    );
                } else {
                    List<Point> preLine = routeLineInfoList.get(showWptIndex - 2).getPolylineAnnotation().getPoints();
                    Point preLinePoint = preLine.get(preLine.size() - 1);
                    getDoubleMoveData(preLinePoint, fixMarker,
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>(),
                            new ArrayList<>()
                    );
                }
            }
        }
    }

    /**
     * Replaces the one segment touching a moved start or end: deletes segment 0 or the last one,
     * moves the marker and WptInfo to fixMarker, then inserts or appends the new segment.
     */
    private void getMoveWptData(Point start, Point end) {
        mapboxNaviHelper.calculateRoute(start, end, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<Point> trkLatLngList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                hideLoadingDialog();
                // Panel changes before the lists are updated.
                setBottomViewState(4);

                //起点
                if (showWptIndex == 0) {
                    //删除第一条轨迹
                    delDataByIndex(0);
                    //更新起点
                    updatePoint(markerList.get(0), fixMarker);
                    wptInfoList.get(0).setLat(fixMarker.latitude());
                    wptInfoList.get(0).setLng(fixMarker.longitude());
                    wptInfoList.get(0).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();

                    //添加新线
                    addRouteInfo(trkLatLngList, gpsList, roadList, elevationResponseList, 0);
                } else if (showWptIndex == markerList.size() - 1) {
                    //删除最后一条轨迹
                    delDataByIndex(showWptIndex - 1);
                    //更新终点
                    updatePoint(markerList.get(showWptIndex), fixMarker);
                    // Example: markers A,1,B moving B (index 2) deleted segment 1, the one ending
                    // at B.
                    wptInfoList.get(showWptIndex).setLat(fixMarker.latitude());
                    wptInfoList.get(showWptIndex).setLng(fixMarker.longitude());
                    wptInfoList.get(showWptIndex).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();

                    //添加新线
                    addRouteInfo(trkLatLngList, gpsList, roadList, elevationResponseList);
                }
                // Totals and chart follow the new geometry and a snapshot is saved.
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
     * 中间点移动后，依次计算其左右两条新线，fixMarker为新位置
     */
    private void getDoubleMoveData(Point start, Point end, List<List<ElevationResponse>> elevationResponseSessionList,
                                   List<List<String>> roadSessionList, List<List<LatLngBean>> gpsSessionList, List<List<Point>> trkLatLngSessionList) {
        // First call routes into the moved point; its success routes the second leg, passing the
        // session lists along.
        mapboxNaviHelper.calculateRoute(start, end, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onSuccess(List<Point> trkLatLngList, List<LatLngBean> gpsList, List<String> roadList, List<ElevationResponse> elevationResponseList) {
                elevationResponseSessionList.add(elevationResponseList);
                roadSessionList.add(roadList);
                gpsSessionList.add(gpsList);
                trkLatLngSessionList.add(trkLatLngList);

                // After the first leg, the second runs from its end to B when the next point is
                // the end, otherwise to the start of segment showWptIndex+1. Example: markers
                // A,1,2,B moving 1 ends the second leg at the start of 2-B.
                if (trkLatLngSessionList.size() == 1) {
                    if (markerList.size() == 3) {
                        Point startPoint = trkLatLngList.get(trkLatLngList.size() - 1);
                        Point endPoint = markerList.get(markerList.size() - 1).getPoint();
                        getDoubleMoveData(startPoint, endPoint, elevationResponseSessionList, roadSessionList, gpsSessionList, trkLatLngSessionList);
                    } else {
                        if (showWptIndex + 2 == markerList.size()) { //下一个点为终点
                            Point startPoint = trkLatLngList.get(trkLatLngList.size() - 1);
                            Point endPoint = markerList.get(markerList.size() - 1).getPoint();
                            getDoubleMoveData(startPoint, endPoint, elevationResponseSessionList, roadSessionList, gpsSessionList, trkLatLngSessionList);
                        } else {
                            Point startPoint = trkLatLngList.get(trkLatLngList.size() - 1);
                            Point endPoint = routeLineInfoList.get(showWptIndex + 1).getPolylineAnnotation().getPoints().get(0);
                            getDoubleMoveData(startPoint, endPoint, elevationResponseSessionList, roadSessionList, gpsSessionList, trkLatLngSessionList);
                        }
                    }
                } else {
                    // Both legs ready: the same index is removed twice because the list shifts,
                    // which drops both segments around the point. Moving marker 2 removes segments
                    // 1 and 2 and inserts the new legs at 1 and 2.
                    hideLoadingDialog();
                    //删除第一条轨迹
                    delDataByIndex(showWptIndex - 1);
                    //删除第二条轨迹
                    delDataByIndex(showWptIndex - 1);
                    //更新当前点
                    updatePoint(markerList.get(showWptIndex), fixMarker);
                    wptInfoList.get(showWptIndex).setLat(fixMarker.latitude());
                    wptInfoList.get(showWptIndex).setLng(fixMarker.longitude());
                    wptInfoList.get(showWptIndex).setAddress(tvAddressDetail.getText().toString());
                    updateWpt();

                    //添加两条新线
                    for (int i = 0; i < trkLatLngSessionList.size(); i++) {
                        addRouteInfo(trkLatLngSessionList.get(i),
                                gpsSessionList.get(i),
                                roadSessionList.get(i),
                                elevationResponseSessionList.get(i),
                                showWptIndex - 1 + i);
                    }

                    setBottomViewState(4);
                    updateChart();
                }
            }

            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

        });
    }

    /**
     * Deletes waypoint showWptIndex. Start or end simply drop their single segment; a middle point
     * is first rerouted between its neighbours in getDelWptData.
     */
    private void delWpt() {
        Log.e("RouteFragment", "delWpt showWptIndex==" + showWptIndex);
        // Deleting the start removes segment 0 and marker 0; the next marker becomes A after
        // relabelling.
        if (showWptIndex == 0) {
            showNoCancelLoadingDialog();
            //删除第一条轨迹
            delDataByIndex(0);
            //删除第一个点
            delWptByIndex(0);
            if (markerList.size() == 0) {
                setBottomViewState(1);
            } else if (markerList.size() == 1) {
                setBottomViewState(3);
            } else {
                // With the list open the panel is left as is so the list stays visible.
                if (!isShowPoint) {
                    setBottomViewState(4);
                }
            }
            updateChart();
        }
        //点击的是终点
        else if (showWptIndex == wptInfoList.size() - 1) {
            // Segment showWptIndex-1 is the one ending at B.
            showNoCancelLoadingDialog();
            //删除最后一条轨迹
            delDataByIndex(showWptIndex - 1);
            //删除最后一个点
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
        } else { //中间点：重算其左侧线起点与右侧线终点之间的路线
            // A middle waypoint is only removed after the reroute between its neighbours succeeds.
            showNoCancelLoadingDialog();
            if (showWptIndex - 1 == 0) { //上一个是起点
                if (showWptIndex + 2 == markerList.size()) { //只剩下3个点，获取左侧线的起点与右侧线终点之间的数据
                    getDelWptData(markerList.get(0).getPoint(),
                            markerList.get(markerList.size() - 1).getPoint()
                    );
                } else {
                    // The right end is the start of segment showWptIndex+1, i.e. the next
                    // waypoint.
                    Point leftStart = markerList.get(0).getPoint();
                    Point rightEnd = routeLineInfoList.get(showWptIndex + 1).getPolylineAnnotation().getPoints().get(0);
                    getDelWptData(leftStart, rightEnd);
                }
            } else {
                if (showWptIndex + 2 == markerList.size()) { //下一个点为终点
                    // The left start is the end of segment showWptIndex-2, i.e. the previous
                    // waypoint.
                    List<Point> leftLine = routeLineInfoList.get(showWptIndex - 2).getPolylineAnnotation().getPoints();
                    Point leftStart = leftLine.get(leftLine.size() - 1);
                    Point rightEnd = markerList.get(markerList.size() - 1).getPoint();
                    getDelWptData(leftStart, rightEnd);
                } else {
                    List<Point> leftLine = routeLineInfoList.get(showWptIndex - 2).getPolylineAnnotation().getPoints();
                    Point leftStart = leftLine.get(leftLine.size() - 1);
                    Point rightEnd = routeLineInfoList.get(showWptIndex + 1).getPolylineAnnotation().getPoints().get(0);
                    getDelWptData(leftStart, rightEnd);
                }
            }
        }

    }

    /**
     * Shows route-planning mode: mode button highlighted with the icon for curRideMode, the
     * mark-point button in its normal look, and mark-point mode off.
     */
    private void setCreateRouteMode(){
        ivRideModeSwitch.setVisibility(View.VISIBLE);
        viewTriangle.setVisibility(View.VISIBLE);
        ivRideModeSwitch.setBackgroundResource(R.drawable.shape_main_48);
        // Mode 2 uses the ride icon, anything else the other icon.
        if (curRideMode == 2)
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
        else
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
        viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);
        ivAddPoi.setVisibility(View.VISIBLE);
        ivAddPoi.setImageResource(R.drawable.ic_add_poi);
        ivAddPoi.setBackgroundResource(R.drawable.shape_white_50);
        isSelPoi = false;
    }

    /**
     * Enters mark-point mode: highlights the add-POI button, shows only panel 1 and removes
     * pending pins; map taps then open the add-mark dialog.
     */
    private void setAddPointMode() {
        ivAddPoi.setImageResource(R.drawable.ic_add_poi_sel);
        ivAddPoi.setBackgroundResource(R.drawable.shape_main_48);

        ivRideModeSwitch.setBackgroundResource(R.drawable.shape_white_50);
        if (curRideMode == 2)
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride);
        else
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div);
        viewTriangle.setBackgroundResource(R.drawable.shape_triangle_green);

        //隐藏 bottom sheet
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

        // Set last, after the pins are gone, so the next tap goes to showAddMarkPoiDialog.
        isSelPoi = true;
    }

    /**
     * Resets to mode 2 and hides the mode and POI buttons, with their default images set for when
     * they appear again.
     */
    private void resetRideMode() {
        curRideMode = 2;

        ivRideModeSwitch.setVisibility(View.INVISIBLE);
        viewTriangle.setVisibility(View.INVISIBLE);

        ivAddPoi.setVisibility(View.INVISIBLE);


        if (curRideMode == 2)
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_ride_sel);
        else
            ivRideModeSwitch.setImageResource(R.drawable.ic_route_mode_div_sel);
        viewTriangle.setBackgroundResource(R.drawable.shape_triangle_white);
        ivAddPoi.setImageResource(R.drawable.ic_add_poi);
        ivAddPoi.setBackgroundResource(R.drawable.shape_white_50);
    }

    /**
     * Panel state machine. 0 hides all panels and ends planning; 1 shows llBottom2; 2 llBottom3; 3
     * llBottom4 and removes all lines; 4 llBottom5 with the finish button; 5 llBottom6; 6
     * llBottom7. States 1 to 6 set isStartPlan.
     */
    private void setBottomViewState(int curStep) {
        Log.e("RouteFragment", "setBottomViewState  curStep==" + curStep);

        if (curStep == 0) {
            // State 0 leaves both planning and mark-point mode, hides the finish button and
            // collapses the list.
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
            //关闭 wpt 列表
            ivCloseWptList.setVisibility(View.GONE);
            viewWptSimple.setVisibility(View.VISIBLE);
            ctvTitle.setRightGone();
            //wpt
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            removePoint(showDistanceMark);
            showDistanceMark = null;

            //还原 ride 模式
            resetRideMode();
            //还原坡度条
            closeWptList();
        } else if (curStep == 1) {
            // State 1 leaves mark-point mode through setCreateRouteMode.
            llBottom1.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);
            llBottom2.setVisibility(View.VISIBLE);

            ivSearch.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.VISIBLE);

            ivAddRoute.setVisibility(View.INVISIBLE);
            ivRouteList.setVisibility(View.INVISIBLE);
            ctvTitle.setRightGone();
            isStartPlan = true;
            //wpt
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);

            setCreateRouteMode();
        } else if (curStep == 2)//poi锁定
        {
            // State 2 keeps the start pin; only the mark highlight is removed.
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

            ivAddRoute.setVisibility(View.INVISIBLE);
            ivRouteList.setVisibility(View.INVISIBLE);

            isStartPlan = true;
            //wpt
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(selMarker);

            setCreateRouteMode();
        } else if (curStep == 3)//start select poi
        {
            // State 3 follows a lone start point.
            ivSearch.setVisibility(View.VISIBLE);
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.VISIBLE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ivAddRoute.setVisibility(View.INVISIBLE);
            ivRouteList.setVisibility(View.INVISIBLE);
            ctvTitle.setRightGone();
            isStartPlan = true;
            //wpt
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);

            setCreateRouteMode();
            // Removes every segment line and clears the chart.
            clearAllLine();
        } else if (curStep == 4)//有路径 无锁定poi
        {
            // State 4 is the route summary; the list is collapsed and the finish button shown.
            ivSearch.setVisibility(View.VISIBLE);
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.VISIBLE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ivAddRoute.setVisibility(View.INVISIBLE);
            ivRouteList.setVisibility(View.INVISIBLE);
            ctvTitle.setRightVisible();
            isStartPlan = true;
            //wpt
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            setCreateRouteMode();
            closeWptList();
        } else if (curStep == 5) {
            // State 5 keeps ivWpt hidden here; clickMap shows it after choosing a candidate.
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
            //wpt
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);

            setCreateRouteMode();
        } else if (curStep == 6) {
            // State 6 is the waypoint detail; the edit bar appears once the map is dragged.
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
     * Relabels each waypoint icon A, 1.., B by position and resets wpt_id data; needed after any
     * insert, delete or reorder of markerList.
     */
    private void updateMark() {

        Log.e("RouteFragment", "markerList==" + markerList.size());
        // Example: four markers are labelled A, 1, 2, B.
        for (int i = 0; i < markerList.size(); i++) {

            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
            TextView viewById = inflate.findViewById(R.id.tv_name);
            if (i == 0) {
                viewById.setText("A");
            } else if (i == markerList.size() - 1) {
                viewById.setText("B");
            } else {
                viewById.setText(String.valueOf(i));
            }
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("wpt_id", i);
            markerList.get(i).setData(jsonObject);
            updatePointIcon(markerList.get(i), inflate);
        }
    }

    /**
     * Collapses the waypoint list and slope bar and shrinks the panel to match.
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
    }

    /**
     * Expands the app bar so the list and slope bar have room.
     */
    private void showWptList() {
        isShowPoint = true;
        ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
        appBar.setExpanded(true);
        viewSlope.setVisibility(View.VISIBLE);
        setView5Height();
    }

    /**
     * Lines first, then waypoints; mark points are not touched.
     */
    private void clearAllLineAndWpt() {
        clearAllLine();
        clearAllWpt();

    }

    /**
     * Icons are removed from the map before the lists are cleared; the list is cleared in place so
     * the adapter stays attached.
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
     * Same for mark points, including the adapter refresh.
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
     * Removes every segment polyline and clears the chart.
     */
    private void clearAllLine() {
        for (int i = 0; i < routeLineInfoList.size(); i++) {
            removeLine(routeLineInfoList.get(i).getPolylineAnnotation());
        }
        routeLineInfoList.clear();
        lineChart.clear();
    }

    /**
     * Pitch changes are relative: going 3D raises the current pitch to 70 (from 20 it tilts by
     * 50), going 2D lowers by the current pitch to reach 0.
     */
    private void switch3d() {
        isShow3d = !isShow3d;
        if (isShow3d) {
            UserInfoHelper.getInstance().setRouteMapFace(1);
            // Already at 70 or more: no tilt is added.
            if (cameraAnimationsPlugin != null && curPitch < 70)
                cameraAnimationsPlugin.pitchBy(70 - curPitch, new MapAnimationOptions.Builder().duration(2000L).build());
        } else {
            UserInfoHelper.getInstance().setRouteMapFace(0);
            if (cameraAnimationsPlugin != null)
                cameraAnimationsPlugin.pitchBy(-curPitch, new MapAnimationOptions.Builder().duration(2000L).build());

        }
    }

    /**
     * Panel height: 560 dp with the list open, 192 dp for two or fewer waypoints, 222 dp when via
     * points add the count row.
     */
    private void setView5Height() {
        if (isShowPoint) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
            layoutParams.height = dipToPx(560f);
            llBottom5.setLayoutParams(layoutParams);
        } else if (wptInfoList.size() <= 2) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
            layoutParams.height = dipToPx(192f);
            llBottom5.setLayoutParams(layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
            layoutParams.height = dipToPx(222f);
            llBottom5.setLayoutParams(layoutParams);
        }

    }

    /**
     * Draws the segment and appends it; the given lists are stored as they are, so sublists from
     * upDateMap stay views of the parsed lists.
     */
    private void addRouteInfo(List<Point> locationList, List<LatLngBean> gpsList, List<String> namelist, List<ElevationResponse> elevationResponseList) {
        PolylineAnnotation polylineAnnotation = addLine(locationList);
        RouteLineInfo routeLineInfo = new RouteLineInfo();
        routeLineInfo.setGpsList(gpsList);
        routeLineInfo.setRoadList(namelist);
        routeLineInfo.setElevationResponseList(elevationResponseList);
        routeLineInfo.setPolylineAnnotation(polylineAnnotation);
        routeLineInfoList.add(routeLineInfo);
        Log.e("RouteFragment", "addRouteInfo index == " + (routeLineInfoList.size() - 1));

    }

    /**
     * Inserting variant; index must lie between 0 and the list size, and later segments shift
     * right.
     */
    private void addRouteInfo(List<Point> locationList, List<LatLngBean> gpsList, List<String> namelist, List<ElevationResponse> elevationResponseList, int index) {
        Log.e("RouteFragment", "addRouteInfo 111 index = " + index);
        PolylineAnnotation polylineAnnotation = addLine(locationList);
        RouteLineInfo routeLineInfo = new RouteLineInfo();
        routeLineInfo.setGpsList(gpsList);
        routeLineInfo.setRoadList(namelist);
        routeLineInfo.setElevationResponseList(elevationResponseList);
        routeLineInfo.setPolylineAnnotation(polylineAnnotation);
        routeLineInfoList.add(index, routeLineInfo);
    }

    // Replaces the two segments around the deleted waypoint with one route between its neighbours
    private void getDelWptData(Point aLatLng, Point bLatLng) {
        mapboxNaviHelper.calculateRoute(aLatLng, bLatLng, curRideMode, new MapboxNaviHelper.CallBack() {
            @Override
            public void onFailure() {
                hideLoadingDialog();
                showToast(getResString(R.string.route_search_error));
            }

            @Override
            public void onSuccess(List<Point> locationList, List<LatLngBean> gpsList, List<String> namelist, List<ElevationResponse> elevationResponseList) {
                hideLoadingDialog();
                // The same index twice removes both segments touching the deleted point. Deleting
                // marker 2 removes segments 1 and 2, and the new segment goes in at 1.
                delDataByIndex(showWptIndex - 1);
                delDataByIndex(showWptIndex - 1);
                delWptByIndex(showWptIndex);

                // Panel follows the remaining count; with the list open the panel is left alone.
                if (markerList.size() == 0) {
                    setBottomViewState(1);
                } else if (markerList.size() == 1) {
                    setBottomViewState(3);
                } else if (!isShowPoint) {
                    setBottomViewState(4);
                }

                addRouteInfo(locationList, gpsList, namelist, elevationResponseList, showWptIndex - 1);
                updateChart();
            }
        });
    }

    /**
     * Removes one segment's line and entry; negative or past-the-end indexes are ignored.
     */
    private void delDataByIndex(int index) {
        Log.e("RouteFragment", "del index==" + index);
        if (index < 0)
            return;
        if (index < routeLineInfoList.size()) {
            removeLine(routeLineInfoList.get(index).getPolylineAnnotation());
            routeLineInfoList.remove(index);
        }
        Log.e("RouteFragment", "routeLineInfoList==" + routeLineInfoList.size());
    }

    /**
     * Removes the marker and WptInfo at index when present, then relabels icons and list entries.
     */
    private void delWptByIndex(int index) {
        //del mark
        if (index < markerList.size()) {
            removePoint(markerList.get(index));
            markerList.remove(index);
        }

        if (index < wptInfoList.size())
            wptInfoList.remove(index);

        updateMark();
        updateWpt();
    }

    /**
     * Sets display numbers A, 1.., B, refreshes the adapter and the A/B summary; more than two
     * waypoints also show the via-point count, size minus 2.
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
        // Fewer than two waypoints show no start and end addresses.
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
     * 显示转换失败状态
     */
    private void showExchangeFailState() {

        // After a failed reroute during drag sorting, restores the plan from the latest snapshot;
        // the drag order itself was already applied to the lists.
        hideLoadingDialog();
        showToast(getResString(R.string.route_search_error));
        RouteOpEntity routeOpEntity = DbUtils.loadRouteOp(lastOpId);
        if (routeOpEntity != null) {
            doTask(new Task<RouteHistory>() {
                @Override
                public void doOnIOThread() {

                    // Same snapshot format and file path lookup as revokeRoute.
                    setT((RouteHistory) GsonUtils.json2Bean(FileUtil.readFile(routeOpEntity.getFilePath()), RouteHistory.class));
                }

                @Override
                public void doOnUIThread(RouteHistory routePlanBean) {

                    if (routePlanBean != null) {
                        // Current lines and waypoints are cleared so the restore does not append
                        // to them.
                        clearAllLineAndWpt();
                        sumDistance = routePlanBean.getSumDistance();
                        avgUpSlope = routePlanBean.getAvgUpSlope();
                        sumAscent = routePlanBean.getSumAscent();
                        sumDescent = routePlanBean.getSumDescent();
                        minAltitude = routePlanBean.getMinAltitude();
                        maxAltitude = routePlanBean.getMaxAltitude();
                        wptInfoList.addAll(routePlanBean.getWptInfoList());
                        List<List<String>> allRoadList = routePlanBean.getAllRoadList();
                        List<List<LatLngBean>> allGpsList = routePlanBean.getAllGpsList();
                        List<List<ElevationResponse>> allElevationResponseList = routePlanBean.getAllElevationResponseList();
                        altitudeChartData = routePlanBean.getAltitudeChartData();

                        Log.e("RouteFragment", "allGpsList==" + allGpsList.size());
                        Log.e("RouteFragment", "allRoadList==" + allRoadList.size());
                        Log.e("RouteFragment", "allElevationResponseList==" + allElevationResponseList.size());
                        Log.e("RouteFragment", "wptInfoList==" + wptInfoList.size());
                        Log.e("RouteFragment", "sumDistance==" + sumDistance);
                        UnitBean distanceSetting = UnitConversionUtil.distanceSetting(sumDistance);
                        tvDistance.setText(distanceSetting.getValue());
                        tvDistanceUnit.setText(distanceSetting.getUnit());
                        UnitBean altitudeSetting = UnitConversionUtil.altitudeSetting1(sumAscent);
                        tvAscent.setText(altitudeSetting.getValue());
                        tvAscentUnit.setText(altitudeSetting.getUnit());
                        tvDescent.setText(String.valueOf(avgUpSlope));
                        tvDescentUnit.setText("%");
                        int[] altitudeDifference = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()),
                                Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));
                        showLineChart(altitudeChartData,getResDrawable(R.drawable.fade_ele_1),getResColor(R.color.main_color),altitudeDifference[0] * 5 + altitudeDifference[1],
                                altitudeDifference[1]);
                        updateWpt();
                        reDrawLine(allGpsList,allRoadList,allElevationResponseList);
                        reDrawWpt();
                    }
                }
            });
        }
    }



    /**
     * 为一个点心：对一条线进行修改,获取到轨迹后在地图上进行重绘并更新数据
     *
     */
    private void exChangeOne(Point startPoint, Point endPoint, int startIndex, int endIndex) {

        // Reroutes the one segment affected when a drag swaps the ends; the new leg goes in at
        // endIndex for upward drags and is appended for downward ones.
        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {

            @Override
            public void onSuccess(List<Point> points, List<LatLngBean> allGpsList, List<String> allRoadList
                    , List<ElevationResponse> allElevationResponseList) {

                // Upward drag: the new first leg joins marker 0 and belongs at the front.
                if (startIndex > endIndex) {//逆向
                    addRouteInfo(points,allGpsList,allRoadList,allElevationResponseList,endIndex);
                } else {//顺向
                    addRouteInfo(points,allGpsList,allRoadList,allElevationResponseList);
                }

                updateChart();
            }

            @Override
            public void onFailure() {
                showExchangeFailState();
            }
        });

    }

    /**
     * 为两个点心：对两条线段更新绘制与数据
     *
     */
    private void exChangeDouble(Point startPoint, Point endPoint, List<List<ElevationResponse>> sessionElevationResponseList,
                                List<List<String>> sessionRoadList, List<List<LatLngBean>> sessionGpsList, List<List<Point>> sessionTrkLatLng
            , int startIndex, int endIndex) {

        // Two-leg reroute when the start or end changes in a drag. The first success picks the
        // second leg's ends from the drag indexes and recurses; the second success inserts both
        // legs at positions derived from startIndex and endIndex.
        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {

            @Override
            public void onSuccess(List<Point> points, List<LatLngBean> allGpsList, List<String> allRoadList
                    , List<ElevationResponse> allElevationResponseList) {

                sessionElevationResponseList.add(allElevationResponseList);
                sessionRoadList.add(allRoadList);
                sessionGpsList.add(allGpsList);
                sessionTrkLatLng.add(points);

                if (sessionTrkLatLng.size() == 1) {//该轨迹修正完毕，准备修正下一条
                    Log.e("RouteFragment", "exChangeDouble 1 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 1 endIndex==" + endIndex);
                    // Dragging marker 1 to the top swaps A and 1; the second leg ends at the start
                    // of segment 0, or at marker 2 when no segments remain.
                    if(endIndex == 0 && startIndex == 1){
                        Point startPointNext = points.get(points.size() - 1);
                        Point endPointNext = (routeLineInfoList.size() > 0 ? routeLineInfoList.get(0).getPolylineAnnotation()
                                .getPoints().get(0) : markerList.get(startIndex + 1).getPoint());
                        exChangeDouble(startPointNext, endPointNext, sessionElevationResponseList,
                                sessionRoadList, sessionGpsList, sessionTrkLatLng
                                , startIndex, endIndex);
                    } else if (endIndex == 0){
                        // Missing segment before the old position means the plan cannot be
                        // patched, so the snapshot is restored.
                        RouteLineInfo routeLineIndex = getRouteLineIndex(startIndex - 2);
                        if (routeLineIndex == null) {
                            showExchangeFailState();
                            return;
                        }
                        List<Point> pObjs = routeLineIndex.getPolylineAnnotation().getPoints();
                        Point startPointNext = pObjs.get(pObjs.size() - 1);

                        RouteLineInfo routeLineIndex1 = getRouteLineIndex(startIndex + 1);
                        Point endPointNext = (routeLineIndex1 == null ? markerList.get(startIndex + 1).getPoint() :
                                routeLineIndex1.getPolylineAnnotation().getPoints().get(0));
                        exChangeDouble(startPointNext, endPointNext, sessionElevationResponseList,
                                sessionRoadList, sessionGpsList, sessionTrkLatLng
                                , startIndex, endIndex);
                    } else {
                        // Dropped at the end: the second leg runs to the new B.
                        if (endIndex == markerList.size() - 1) {
                            Point startPointNext;

                            if (routeLineInfoList.size() == 0 || startIndex == markerList.size() - 2){
                                startPointNext = points.get(points.size() - 1);
                            } else {
                                List<Point> pObjs = routeLineInfoList.get(routeLineInfoList.size() - 1).getPolylineAnnotation().getPoints();
                                startPointNext = pObjs.get(pObjs.size() - 1);
                            }
                            Point endPointNext = markerList.get(endIndex).getPoint();
                            exChangeDouble(startPointNext, endPointNext, sessionElevationResponseList,
                                    sessionRoadList, sessionGpsList, sessionTrkLatLng
                                    , startIndex, endIndex);
                        }
                    }
                } else {//该轨迹已修正完毕，并更新数据及绘制
                    Log.e("RouteFragment", "exChangeDouble 2 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 2 endIndex==" + endIndex);
                    if (endIndex == 0) {
                        // Both old segments were removed from the front, so the legs go in at 0
                        // and 1.
                        if(startIndex == 1){
                            addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0),
                                    sessionElevationResponseList.get(0),0);
                            addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1),
                                    sessionElevationResponseList.get(1),1);
                        } else {
                            addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0),
                                    sessionElevationResponseList.get(0),0);
                            addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1),
                                    sessionElevationResponseList.get(1),startIndex);
                        }
                    } else {
                        if (endIndex == markerList.size() - 1) {
                            if(startIndex == 1){
                                addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0),
                                        sessionElevationResponseList.get(0),0);
                                addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1),
                                        sessionElevationResponseList.get(1));
                            } else {
                                addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0),
                                        sessionElevationResponseList.get(0),startIndex - 1);
                                addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1),
                                        sessionElevationResponseList.get(1));
                            }
                        }
                    }

                    // Totals and a new snapshot follow once both legs are in place.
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
     * 为两个点心（被夹点）：对两条线段更新绘制与数据
     *
     */
    private void exChangeDoubleMid(Point startPoint, Point endPoint, List<List<ElevationResponse>> sessionElevationResponseList,
                                List<List<String>> sessionRoadList, List<List<LatLngBean>> sessionGpsList, List<List<Point>> sessionTrkLatLng
            , int startIndex, int endIndex) {

        // Two-leg reroute around the drop position: the first leg ends at the moved marker, the
        // second runs from there to the next marker or the start of the following segment; both
        // are inserted at endIndex-1 and endIndex.
        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {

            @Override
            public void onSuccess(List<Point> points, List<LatLngBean> allGpsList, List<String> allRoadList
                    , List<ElevationResponse> allElevationResponseList) {

                sessionElevationResponseList.add(allElevationResponseList);
                sessionRoadList.add(allRoadList);
                sessionGpsList.add(allGpsList);
                sessionTrkLatLng.add(points);

                if (sessionTrkLatLng.size() == 1) {//该轨迹修正完毕，准备修正下一条
                    Log.e("RouteFragment", "exChangeDouble 1 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 1 endIndex==" + endIndex);
                        Point startPointNext = points.get(points.size() - 1);
                        Point endPointNext;
                        // The next waypoint is used directly when no segments remain or it is the
                        // last marker.
                        if (routeLineInfoList.size() == 0 || endIndex == markerList.size() - 2) {
                            endPointNext = markerList.get(endIndex + 1).getPoint();
                        } else {
                            List<Point> pObjs = routeLineInfoList.get(endIndex - 1).getPolylineAnnotation().getPoints();
                            endPointNext = pObjs.get(0);
                        }

                        exChangeDoubleMid(startPointNext, endPointNext, sessionElevationResponseList,
                                sessionRoadList, sessionGpsList, sessionTrkLatLng
                                , startIndex, endIndex);

                } else {//该轨迹已修正完毕，并更新数据及绘制
                    Log.e("RouteFragment", "exChangeDouble 2 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 2 endIndex==" + endIndex);
                        // Inserted in route order, so the second leg lands right after the first.
                        addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0),
                                sessionElevationResponseList.get(0),endIndex - 1);
                        addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1),
                                sessionElevationResponseList.get(1),endIndex);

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
     * 为三个点心的处理：对三条线段更新绘制与数据
     *
     */
    private void exChangeThree(Point startPoint, Point endPoint, List<List<ElevationResponse>> sessionElevationResponseList,
                                List<List<String>> sessionRoadList, List<List<LatLngBean>> sessionGpsList, List<List<Point>> sessionTrkLatLng
            , int startIndex, int endIndex) {

        // Three-leg reroute for a middle drag: two legs around the new position plus one closing
        // the gap left at the old position; the order of calculation and insert positions differ
        // for upward (startIndex greater than endIndex) and downward drags.
        mapboxNaviHelper.calculateRoute(startPoint, endPoint, curRideMode, new MapboxNaviHelper.CallBack() {

            @Override
            public void onSuccess(List<Point> points, List<LatLngBean> allGpsList, List<String> allRoadList
                    , List<ElevationResponse> allElevationResponseList) {

                sessionElevationResponseList.add(allElevationResponseList);
                sessionRoadList.add(allRoadList);
                sessionGpsList.add(allGpsList);
                sessionTrkLatLng.add(points);

                if (sessionTrkLatLng.size() == 1) {//该轨迹修正完毕，准备修正下一条
                    Log.e("RouteFragment", "exChangeDouble 1 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 1 endIndex==" + endIndex);
                    // Upward drag: the second leg goes from the moved marker to the marker after
                    // it.
                    if(startIndex > endIndex){//逆向情况
                        Point startPointNext = points.get(points.size() - 1);
                        Point endPointNext;
                        if (routeLineInfoList.size() == 0 || endIndex == markerList.size() - 2 || (startIndex - endIndex) == 1) {
                            endPointNext = markerList.get(endIndex + 1).getPoint();
                        } else {
                            List<Point> pObjs = routeLineInfoList.get(endIndex - 1).getPolylineAnnotation().getPoints();
                            endPointNext = pObjs.get(0);
                        }

                        exChangeThree(startPointNext, endPointNext, sessionElevationResponseList,
                                sessionRoadList, sessionGpsList, sessionTrkLatLng
                                , startIndex, endIndex);
                    } else {//正向情况

                        Point startPointNext;
                        // Downward drag: the second leg starts where the first ended when the
                        // points are adjacent, otherwise at the end of segment endIndex-3.
                        if (routeLineInfoList.size() == 0 || (endIndex - startIndex) == 1) {
                            startPointNext = points.get(points.size() - 1);
                        } else {
                            List<Point> pObjs = routeLineInfoList.get(endIndex - 3).getPolylineAnnotation().getPoints();
                            startPointNext = pObjs.get(pObjs.size() - 1);
                        }
                        // Reads the end_pos field, equal to endIndex for this call.
                        Point endPointNext = markerList.get(end_pos).getPoint();
                        exChangeThree(startPointNext, endPointNext, sessionElevationResponseList,
                                sessionRoadList, sessionGpsList, sessionTrkLatLng
                                , startIndex, endIndex);
                    }
                } else if(sessionTrkLatLng.size() == 2){//第二条轨迹修正完毕，准备修正第三条
                    Log.e("RouteFragment", "exChangeDouble 2 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 2 endIndex==" + endIndex);
                    // Third leg for an upward drag closes the gap at the old position.
                    if(startIndex > endIndex){//逆向情况
                        Point startPointNext;
                        if (startIndex - endIndex == 1) {
                            startPointNext = points.get(points.size() - 1);
                        } else {
                            List<Point> pObjs = routeLineInfoList.get(endIndex - 1).getPolylineAnnotation().getPoints();
                            startPointNext = pObjs.get(pObjs.size() - 1);
                        }

                        Point endPointNext;
                        if (startIndex == markerList.size() - 2) {
                            endPointNext = markerList.get(markerList.size() - 1).getPoint();
                        } else {
                            List<Point> pObjs = routeLineInfoList.get(endIndex - 1).getPolylineAnnotation().getPoints();
                            endPointNext = pObjs.get(0);
                        }

                        exChangeThree(startPointNext, endPointNext, sessionElevationResponseList,
                                sessionRoadList, sessionGpsList, sessionTrkLatLng
                                , startIndex, endIndex);
                    } else {//正向情况
                        // Third leg for a downward drag runs from the moved marker onward.
                        Point startPointNext = points.get(points.size() - 1);

                        Point endPointNext;
                        if (endIndex == markerList.size() - 2) {
                            endPointNext = markerList.get(endIndex + 1).getPoint();
                        } else {
                            List<Point> pObjs = routeLineInfoList.get(endIndex - 2).getPolylineAnnotation().getPoints();
                            endPointNext = pObjs.get(0);
                        }

                        exChangeThree(startPointNext, endPointNext, sessionElevationResponseList,
                                sessionRoadList, sessionGpsList, sessionTrkLatLng
                                , startIndex, endIndex);
                    }

                }else{
                    Log.e("RouteFragment", "exChangeDouble 3 startIndex==" + startIndex);
                    Log.e("RouteFragment", "exChangeDouble 3 endIndex==" + endIndex);
                    // Upward: legs go in at endIndex-1, endIndex and startIndex.
                    if (startIndex > endIndex) {//逆向
                        addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0),
                                sessionElevationResponseList.get(0), endIndex - 1);
                        addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1),
                                sessionElevationResponseList.get(1), endIndex);
                        addRouteInfo(sessionTrkLatLng.get(2), sessionGpsList.get(2), sessionRoadList.get(2),
                                sessionElevationResponseList.get(2), startIndex);
                    } else {//顺向
                        // Downward: legs go in at startIndex-1, endIndex-1 and endIndex.
                        addRouteInfo(sessionTrkLatLng.get(0), sessionGpsList.get(0), sessionRoadList.get(0),
                                sessionElevationResponseList.get(0), startIndex - 1);
                        addRouteInfo(sessionTrkLatLng.get(1), sessionGpsList.get(1), sessionRoadList.get(1),
                                sessionElevationResponseList.get(1), endIndex - 1);
                        addRouteInfo(sessionTrkLatLng.get(2), sessionGpsList.get(2), sessionRoadList.get(2),
                                sessionElevationResponseList.get(2), endIndex);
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
     * Binds every view field; must run before any listener or helper touches them, which
     * onCreateView guarantees.
     */
    private void initView(View view) {

        // mapView is used both for map access and as the parent passed when inflating marker
        // layouts.
        mapView = view.findViewById(R.id.mapView);
        ivMapSelect = (ImageView) view.findViewById(R.id.iv_map_select);
        ivLocation = (ImageView) view.findViewById(R.id.iv_location);
        ivRouteList = view.findViewById(R.id.iv_route_list);
        ivAddRoute = view.findViewById(R.id.iv_add_route);

        ctvTitle = view.findViewById(R.id.ctv_title);
        llLeft = (LinearLayout) view.findViewById(R.id.ll_left);
        ivRouteBack = (ImageView) view.findViewById(R.id.iv_route_back);

        ivRideModeSwitch = (ImageView) view.findViewById(R.id.iv_ride_mode_switch);

        llBottom2 = (LinearLayout) view.findViewById(R.id.ll_bottom_2);
        llBottom3 = (LinearLayout) view.findViewById(R.id.ll_bottom_3);

        llSetStart = (LinearLayout) view.findViewById(R.id.ll_set_start);
        llSetEnd = (LinearLayout) view.findViewById(R.id.ll_set_end);
        tvAltitude = (TextView) view.findViewById(R.id.tv_altitude);
        ivAltitude = (ImageView) view.findViewById(R.id.iv_altitude);
        tvAltitudeUnit = (TextView) view.findViewById(R.id.tv_altitude_unit);
        rlAltitude = (RelativeLayout) view.findViewById(R.id.rl_altitude);
        llBottom4 = (LinearLayout) view.findViewById(R.id.ll_bottom_4);
        llBottom5 = (LinearLayout) view.findViewById(R.id.ll_bottom_5);
        tvDistance = (TextView) view.findViewById(R.id.tv_distance);
        tvDistanceUnit = (TextView) view.findViewById(R.id.tv_distance_unit);
        lineChart = (MyLineChart) view.findViewById(R.id.lineChart);
        tvAscent = (MediumBoldTextView) view.findViewById(R.id.tv_ascent);
        tvAscentUnit = (TextView) view.findViewById(R.id.tv_ascent_unit);
        tvDescent = (MediumBoldTextView) view.findViewById(R.id.tv_descent);
        tvDescentUnit = (TextView) view.findViewById(R.id.tv_descent_unit);
        ivAddPoi = (ImageView) view.findViewById(R.id.iv_add_poi);
        llBottom6 = (LinearLayout) view.findViewById(R.id.ll_bottom_6);
        ivSearch = (ImageView) view.findViewById(R.id.iv_search);
        viewTriangle = view.findViewById(R.id.view_triangle);
        rvPoint = (RecyclerView) view.findViewById(R.id.rv_point);
        ivPoiSwitch = (ImageView) view.findViewById(R.id.iv_poi_switch);
        viewPointSwitch = (RelativeLayout) view.findViewById(R.id.view_point_switch);
        viewStartPlan = (LinearLayout) view.findViewById(R.id.view_start_plan);
        rvWpt = (SwipeRecyclerView) view.findViewById(R.id.rv_wpt);
        tvAddressA = (TextView) view.findViewById(R.id.tv_address_a);
        tvAddressB = (TextView) view.findViewById(R.id.tv_address_b);
        tvUnit = (TextView) view.findViewById(R.id.tv_unit);
        ivLookOut = (ImageView) view.findViewById(R.id.iv_look_out);
        tvWptCount = (TextView) view.findViewById(R.id.tv_wpt_count);
        viewWptCount = (LinearLayout) view.findViewById(R.id.view_wpt_count);
        ivCloseWpt = (ImageView) view.findViewById(R.id.iv_close_wpt);
        tvAddress = (TextView) view.findViewById(R.id.tv_address);
        viewSetEnd = (LinearLayout) view.findViewById(R.id.view_set_end);
        viewSetWpt = (LinearLayout) view.findViewById(R.id.view_set_wpt);
        viewWptSimple = (LinearLayout) view.findViewById(R.id.view_wpt_simple);
        llBottom7 = (LinearLayout) view.findViewById(R.id.ll_bottom_7);
        tvWptNum = (TextView) view.findViewById(R.id.tv_wpt_num);
        ivCloseWptDetail = (ImageView) view.findViewById(R.id.iv_close_wpt_detail);
        tvAddressDetail = (TextView) view.findViewById(R.id.tv_address_detail);
        ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        llBottom1 = (LinearLayout) view.findViewById(R.id.ll_bottom_1);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        viewEditWpt = (LinearLayout) view.findViewById(R.id.view_edit_wpt);
        appBar = (AppBarLayout) view.findViewById(R.id.app_bar);
        ivCloseWptList = (ImageView) view.findViewById(R.id.iv_close_wpt_list);
        viewSlope = (LinearLayout) view.findViewById(R.id.view_slope);
        tvWptTitle = (MediumBoldTextView) view.findViewById(R.id.tv_wpt_title);
        tv3d = (TextView) view.findViewById(R.id.tv_3d);
        ivWpt = (ImageView) view.findViewById(R.id.iv_wpt);

        viewFix = (RelativeLayout) view.findViewById(R.id.view_fix);
        tvWptName = (TextView) view.findViewById(R.id.tv_wpt_name);
        viewAdd = (LinearLayout) view.findViewById(R.id.view_add);
    }

    /**
     * After a drag from first_pos to end_pos, removes the segments that no longer join their
     * markers and starts the matching reroute: one leg when the ends swap, two when the start or
     * end changes, three for a middle move.
     */
    private void dragSortWpt() {

        // Stays up until updateChart or a failure handler closes it.
        showNoCancelLoadingDialog();

        //向上拖动
        if (first_pos > end_pos) {
            // Upward drag: the row moved to a smaller index.
            Log.e("RouteFragment", "向上拖动");
            // Dropped at the top, so the route has a new start.
            if (end_pos == 0) {
                // B dragged to the top: only the old last segment is removed and one leg added at
                // the front.
                if (first_pos == markerList.size() - 1) {
                    //起点改变
                    delDataByIndex(first_pos - 1);
                    Point startPoint = markerList.get(0).getPoint();
                    Point endPoint = routeLineInfoList.size() == 0 ? markerList.get(0 + 1).getPoint() : routeLineInfoList.get(0).getPolylineAnnotation().getPoints().get(0);
                    exChangeOne(startPoint, endPoint, first_pos, end_pos);
                } else {
                    // Marker 1 dragged to the top: segments 0 and 1 both joined the swapped pair.
                    if (first_pos == 1) {
                        delDataByIndex(0);
                        delDataByIndex(0);
                        Point point1 = markerList.get(0).getPoint();
                        Point end2 = markerList.get(1).getPoint();
                        exChangeDouble(point1, end2, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), first_pos, end_pos);
                    } else {
                        // Same index twice removes the two segments around the old position.
                        delDataByIndex(first_pos - 1);
                        delDataByIndex(first_pos - 1);
                        Point point1 = markerList.get(0).getPoint();
                        Point end2 = routeLineInfoList.get(0).getPolylineAnnotation().getPoints().get(0);
                        exChangeDouble(point1, end2, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), first_pos, end_pos);
                    }
                }
                return;
            }
            if (first_pos == markerList.size() - 1) {
                //终点改变
                delDataByIndex(new int[]{end_pos - 1, first_pos - 1});
                // Indexes in the array refer to the list before any removal; segments are
                // collected first and removed by identity, e.g. {1, 3} removes original segments 1
                // and 3.
                Point point = end_pos - 1 == 0 ? markerList.get(0).getPoint() : routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().get(routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().size() - 1);
                exChangeDoubleMid(point, markerList.get(end_pos).getPoint(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), first_pos, end_pos);
            } else {
                Log.e("RouteFragment", "中间点拖拽排序");
                // Three segments break in a middle move: the one before the drop position and the
                // two around the old position.
                delDataByIndex(new int[]{end_pos - 1, first_pos - 1, first_pos});
                Point point = end_pos - 1 == 0 ? markerList.get(0).getPoint() : routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().get(routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().size() - 1);
                Point point2 = markerList.get(end_pos).getPoint();
                exChangeThree(point, point2, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), first_pos, end_pos);
            }
        } else
            //向下拖动
            {
            // Downward drag: the row moved to a larger index.
            Log.e("RouteFragment", "向下拖动");
            // Dropped at the end, so the route has a new end.
            if (end_pos == markerList.size() - 1) {
                if (first_pos == 0) {
                    //起点改变
                    delDataByIndex(first_pos);
                    // A dragged to the end: the new leg runs from the end of the last remaining
                    // segment to the new B.
                    Point point1 = markerList.get(end_pos).getPoint();
                    Point point2 = routeLineInfoList.size() == 0 ? markerList.get(0).getPoint() : routeLineInfoList.get(routeLineInfoList.size() - 1).getPolylineAnnotation().getPoints().get(routeLineInfoList.get(routeLineInfoList.size() - 1).getPolylineAnnotation().getPoints().size() - 1);
                    exChangeOne(point2, point1, first_pos, end_pos);
                } else {
                    // Marker 1 dragged down to the end with A at index 0 moved: segments 0 and 1
                    // are rebuilt.
                    if (first_pos == 1) {
                        delDataByIndex(0);
                        delDataByIndex(0);
                        Point point1 = markerList.get(0).getPoint();
                        Point point2 = markerList.get(1).getPoint();
                        exChangeDouble(point1, point2, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), first_pos, end_pos);
                    } else {
                        delDataByIndex(first_pos - 1);
                        delDataByIndex(first_pos - 1);

                        // Missing segments fall back to the marker position.
                        RouteLineInfo endLine = getRouteLineIndex(first_pos - 2);
                        Point endPoint;
                        if (endLine == null) {
                            endPoint = markerList.get(first_pos - 2).getPoint();
                        } else {
                            List<Point> points3 = endLine.getPolylineAnnotation().getPoints();
                            endPoint = points3.get(points3.size() - 1);
                        }
                        Point point2 = markerList.get(first_pos).getPoint();
                        exChangeDouble(endPoint, point2, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), first_pos, end_pos);
                    }
                }
            } else {
                if (first_pos == 0) {
                    //起点改变
                    delDataByIndex(new int[]{end_pos, first_pos});
                    // Start moved down: the segment at the drop position and segment 0 are
                    // removed.
                    Point point = end_pos - 1 == 0 ? markerList.get(0).getPoint() : routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().get(routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().size() - 1);
                    exChangeDoubleMid(point, markerList.get(end_pos).getPoint(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), first_pos, end_pos);
                } else {
                    Log.e("RouteFragment", "中间点拖拽排序");
                    // Middle move down: segments at the drop position and both around the old
                    // position are removed.
                    delDataByIndex(new int[]{end_pos, first_pos - 1, first_pos});
                    RouteLineInfo startLine = getRouteLineIndex(first_pos - 2);
                    Point startPoint;
                    if (startLine == null) {
                        startPoint = markerList.get(0).getPoint();
                    } else {
                        List<Point> points3 = startLine.getPolylineAnnotation().getPoints();
                        startPoint = points3.get(points3.size() - 1);
                    }

                    Point endPoint;

                    // Adjacent move: the first leg ends at the marker now at first_pos.
                    if (end_pos - first_pos == 1) {
                        endPoint = markerList.get(first_pos).getPoint();
                    } else {
                        endPoint = routeLineInfoList.get(first_pos - 1).getPolylineAnnotation().getPoints().get(0);
                    }
                    exChangeThree(startPoint , endPoint, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), first_pos, end_pos);

                }
            }
        }
    }

    /**
     * Bounds-checked access: null for negative or past-the-end indexes, which callers treat as a
     * missing segment.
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
     * Removes several segments chosen by their pre-removal indexes; collecting first keeps earlier
     * removals from shifting later indexes. Past-the-end indexes are skipped.
     */
    private void delDataByIndex(int[] indexs) {
        List<RouteLineInfo> deLineInfoList = new ArrayList<>();
        for (int index : indexs) {
            Log.e("RouteFragment", "del index ==" + index);
            if (index < routeLineInfoList.size()) {
                RouteLineInfo routeLineInfo = routeLineInfoList.get(index);
                deLineInfoList.add(routeLineInfo);
            }
        }
        if (deLineInfoList.size() > 0) {
            for (RouteLineInfo routeLineInfo : deLineInfoList) {
                removeLine(routeLineInfo.getPolylineAnnotation());
            }
            // removeAll matches by equality, so each collected entry is removed once.
            routeLineInfoList.removeAll(deLineInfoList);
        }
        Log.e("RouteFragment", "routeLineInfoList==" + routeLineInfoList.size());
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Route to load and update; set before the fragment is first shown.
     */
    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    /**
     * Must be set before the first style load, which chooses the data source from it.
     */
    public void setEditType(int editType) {
        this.editType = editType;
    }

    /**
     * Local GPX read for edit types 2 to 5.
     */
    public void setGpxFilePath(String gpxFilePath) {
        this.gpxFilePath = gpxFilePath;
    }

    /**
     * Base of the reversed-route name in the save dialog.
     */
    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    //查询路线详情，再下载其gpx文件
    private void getRouteById() {
        // Fetches the route, then downloads its GPX into the user's gpx folder and parses it.
        QueryRouteRequest request = new QueryRouteRequest();
        request.setId(routeId);
        request.setSession(getSession());
        request.setUserId(getUserId());
        RetrofitUtils.getApiUrl().queryRouteById(request).compose(observableToMain())
                .subscribe(new MyObserver<RouteInfo>() {
                    @Override
                    public void onSuccess(RouteInfo info) {
                        // Later read by upDateMap and both save paths.
                        routeInfo = info;
                        // Same folder addRoute caches uploads to.
                        String path = FileUtil.getExternalFilesDir() + File.separator + getUserId()
                                + File.separator + "gpx" + File.separator + routeInfo.getRouteNo() + ".gpx";
                        downLoadGpx(path);
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        // Failure only closes the loader, leaving an empty map.
                        hideLoadingDialog();
                    }
                });
    }

    private void downLoadGpx(String path) {
        // Downloads the route's file URL to the given path.
        RetrofitUtils.downloadUrl(routeInfo.getRoute()).execute(path, new FileDownloadCallback<File>() {
            @Override
            public void onSuccess(File file) {
                // Parsed on a worker thread and then drawn.
                pairXml(file);
            }

            @Override
            public void onFail(Throwable e) {
                hideLoadingDialog();
            }

            @Override
            public void onProgress(long progress, long total) {
            }
        });
    }


    /**
     * Parses the GPX on the IO thread into waypoints, track points, elevations and road names,
     * builds the chart data and, for each via point, finds the nearest track point; upDateMap then
     * draws everything on the UI thread.
     */
    private void pairXml(File mapboxRouteXmlFile) {

        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void unused) {
                upDateMap();
            }

            @Override
            public void doOnIOThread() {
                // The shared lists are cleared before the new file fills them.
                wptList.clear();
                trkptList.clear();
                elevationResponseList.clear();
                roadList.clear();
                wptAdressList.clear();
                wptInfoList.clear();
                PairXmlResult result = XmlUtils.pareXml(mapboxRouteXmlFile.getPath());
                wpLatLngBeanList = result.getWptList();
                trkLatLngBeanList = result.getGpsLatLngList();
                //保存地址
                for (LatLngBean latLngBean : wpLatLngBeanList) {
                    wptList.add(Point.fromLngLat(latLngBean.longitude, latLngBean.latitude));
                    wptAdressList.add(latLngBean.getAddress());
                }
                for (LatLngBean latLngBean : trkLatLngBeanList) {
                    trkptList.add(Point.fromLngLat(latLngBean.longitude, latLngBean.latitude));
                }

                elevationResponseList.addAll(result.getElevationResponseList());
                roadList.addAll(result.getRoadList());

                Log.e("RouteFragment", "trkptList==" + trkptList.size());
                Log.e("RouteFragment", "roadList==" + roadList.size());
                Log.e("RouteFragment", "elevationResponseList==" + elevationResponseList.size());


                // Chart data from the parsed track, before drawing.
                slopeAnalysis();

                // Extremes straight from the parse result.
                minAltitude = result.getMinAltitude();
                maxAltitude = result.getMaxAltitude();

                // Split indexes are only needed when there are via points, i.e. more than two
                // waypoints.
                if (wptList.size() > 2) {
                    //需要计算途经点序号
                    //前后各补一个起点和终点
                    for (int i = 0; i < wpLatLngBeanList.size(); i++) {
                        //跳过起点和终点
                        if (i > 0 && i != wpLatLngBeanList.size() - 1) {
                            //遍历gpx最近点
                            double minDistance = 268435455;
                            // Start value larger than any expected distance, so the first track
                            // point becomes the first candidate.
                            int minIndex = 0;
                            // Linear scan over all track points for each via point; 3 via points
                            // and 1000 track points make 3000 distance calls.
                            for (int j = 0; j < trkLatLngBeanList.size(); j++) {
                                double distance = MapUtils.getDistance(trkLatLngBeanList.get(j).longitude, trkLatLngBeanList.get(j).latitude, wpLatLngBeanList.get(i).longitude, wpLatLngBeanList.get(i).latitude);
                                if (distance < minDistance) {
                                    minDistance = distance;
                                    minIndex = j;
                                }
                            }
                            Log.e("RouteFragment", "index==" + minIndex);
                            // Index of the nearest track point for this via point, in waypoint
                            // order.
                            indexList.add(minIndex);
                        }
                    }
                    //添加起点A终点B下标
                    indexList.add(0, 0);
                    // Example: via points nearest to track indexes 40 and 90 in a 150-point track
                    // give [0, 40, 90, 149].
                    indexList.add(trkLatLngBeanList.size() - 1);
                }
            }
        });
    }

    /**
     * 坡度分析
     */
    private void slopeAnalysis() {
        // Builds {distance, elevation, lat, lng} rows when every track point has an elevation,
        // then derives chart data and shares it through routeViewModel.
        List<double[]> gpxLineList = new ArrayList<>();

        // Mismatched sizes leave the chart data unchanged.
        if (elevationResponseList.size() > 0 && elevationResponseList.size() == trkptList.size()) {
            double distance = 0, disItem;
            double elevation = 0;
            for (int i = 0; i < elevationResponseList.size(); i++) {
                // Cumulative distance, e.g. steps of 10 and 15 give 0, 10 and 25.
                double[] point = new double[4];
                if (i == 0) {
                    elevation = elevationResponseList.get(i).getElevation();
                    distance = 0;
                } else {
                    disItem = MapUtils.getDistance(trkptList.get(i - 1).longitude(), trkptList.get(i - 1).latitude(), trkptList.get(i).longitude(), trkptList.get(i).latitude());
                    distance += disItem;
                    elevation = elevationResponseList.get(i).getElevation();
                }
                point[1] = elevation;
                point[0] = distance;
                point[2] = trkptList.get(i).latitude();
                point[3] = trkptList.get(i).longitude();
                gpxLineList.add(point);
            }

            altitudeChartData = SlopeUtil.extractDisEleList(gpxLineList, SlopeUtil.getEleAnalysis(gpxLineList));

            routeViewModel.altitudeChartData = altitudeChartData;
        }
    }

    /**
     * Draws the parsed route. Without GPX waypoints the first and last track points become A and
     * B; each waypoint gets a marker and WptInfo, empty or prefixed addresses are geocoded, the
     * track is split at indexList into one segment per gap, and the camera fits the whole track.
     */
    private void upDateMap() {
        // Ensures at least A and B when the track has points.
        if (wptList.size() == 0) {
            if (trkptList.size() > 0) {
                //添加起点A和终点B
                wptList.add(0, trkptList.get(0));
                wptList.add(trkptList.get(trkptList.size() - 1));
            }
        }
        for (int i = 0; i < wptList.size(); i++) {
            View viewMark = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = viewMark.findViewById(R.id.tv_name);
            if (i == 0) {
                tvName.setText("A");
            } else if (i == wptList.size() - 1) {
                tvName.setText("B");
            } else {
                tvName.setText(String.valueOf(i));
            }

            // Sort key 0 keeps waypoints below mark points and highlights.
            PointAnnotation pointAnnotation = addPoint(viewMark, wptList.get(i), 0);

            if (pointAnnotation != null) {
                JsonObject object = new JsonObject();
                object.addProperty("wpt_id", i);
                pointAnnotation.setData(object);
            }

            markerList.add(pointAnnotation);

            WptInfo wptInfo = new WptInfo();
            wptInfo.setLat(wptList.get(i).latitude());
            wptInfo.setLng(wptList.get(i).longitude());
            // Addresses copied while the parsed list has an entry for this index.
            if (wptAdressList.size() > i) {
                wptInfo.setAddress(wptAdressList.get(i));
            }
            wptInfoList.add(wptInfo);
        }
        // Renumbers the new waypoints before addresses and segments.
        updateWpt();

        //获取地址
        for (int i = 0; i < wptInfoList.size(); i++) {
            // Addresses that are empty or start with the fixed prefix checked here are looked up
            // again.
            if (TextUtils.isEmpty(wptInfoList.get(i).getAddress()) || wptInfoList.get(i).getAddress().startsWith("途经点")) {
                getWptAddress(wptInfoList.get(i));
            }
        }
        // Without split indexes the whole track is one segment; otherwise sublists run i to i+1
        // inclusive, so neighbouring segments share their boundary point. [0, 40, 149] gives
        // points 0-40 and 40-149.
        if (indexList.size() == 0) {
            addRouteInfo(trkptList, trkLatLngBeanList, roadList, elevationResponseList);
        } else {
            for (int i = 0; i < indexList.size() - 1; i++) {
                addRouteInfo(trkptList.subList(indexList.get(i), indexList.get(i + 1) + 1)
                        , trkLatLngBeanList.subList(indexList.get(i), indexList.get(i + 1) + 1)
                        , roadList.subList(indexList.get(i), indexList.get(i + 1) + 1)
                        , elevationResponseList.subList(indexList.get(i), indexList.get(i + 1) + 1));
            }
        }

        // Fits the camera to the whole track with 80 dp top and bottom and 40 dp left and right
        // padding.
        CameraOptions cameraOptions = mapView.getMapboxMap().cameraForGeometry(LineString.fromLngLats(trkptList), new EdgeInsets(dipToPx(80), dipToPx(40), dipToPx(80), dipToPx(40)), 0d, 0d);
        mapView.getMapboxMap().setCamera(cameraOptions);

        // Same pitch rule as the first style load.
        if (isShow3d) {
            if (cameraAnimationsPlugin != null) {
                cameraAnimationsPlugin.pitchBy(70.0, new MapAnimationOptions.Builder().duration(2000).build());
            }
        } else {
            if (cameraAnimationsPlugin != null) {
                cameraAnimationsPlugin.pitchBy(-85.0, new MapAnimationOptions.Builder().duration(2000).build());
            }
        }

        // City of the first waypoint for the save dialog.
        getCurCity();

        // Server route: mode, totals and mark points come from routeInfo and no recomputation
        // runs; GPX-only routes recompute totals with updateChart instead.
        if (routeInfo != null) {
            //更新包含途经点等详情
            curRideMode = routeInfo.getRouteType();


            //更新坡度图
            int[] diffs = ChartUtils.getAltitudeDifference(Float.parseFloat(UnitConversionUtil.altitudeSetting(maxAltitude).getValue()), Float.parseFloat(UnitConversionUtil.altitudeSetting(minAltitude).getValue()));

            DisEleListEleAnalysisVo altitudeChartData1 = altitudeChartData;
            Drawable chartDrawable = getResDrawable(R.drawable.fade_ele_1);
            int lineColor = getResColor(R.color.main_color);
            // Y range: from the second value up to it plus five times the first.
            int eleY = diffs[1];
            int height = diffs[0] * 5 + diffs[1];

            showLineChart(altitudeChartData1, chartDrawable, lineColor, height, eleY);

            // View.INVISIBLE is 4, the route summary panel.
            setBottomViewState(View.INVISIBLE);

            List<MarkPoint> cxMapPointsList = routeInfo.getPointsList();

            if (cxMapPointsList != null && cxMapPointsList.size() > 0) {
                for (int i = 0; i < cxMapPointsList.size(); i++) {
                    MarkPoint cxMapPoint = cxMapPointsList.get(i);
                    // Mark points whose type is missing from the local database are skipped.
                    PointTypeEntity pointTypeEntity = DbUtils.getPointTypeById(cxMapPoint.getPointsTypeNo());

                    if (pointTypeEntity != null) {
                        Log.e("Route", "pointTypeEntity");
                        double latitude = cxMapPoint.getLat();
                        double longitude = cxMapPoint.getLon();

                        MarkPointInfo markPointInfo = new MarkPointInfo();
                        // Server altitude divided by 100, converted to the display unit and parsed
                        // as an int.
                        markPointInfo.setAltitude(Integer.parseInt(UnitConversionUtil.altitudeSetting(BigDecimalUtils.div(cxMapPoint.getAltitude(), 100.0, 2)).getValue()));
                        markPointInfo.setLat(latitude);
                        markPointInfo.setLng(longitude);
                        markPointInfo.setRoad(cxMapPoint.getRoadName());
                        markPointInfo.setName(cxMapPoint.getPointsName());
                        markPointInfo.setPointTypeEntity(pointTypeEntity);
                        // Ids follow the server list position i, so skipped points leave gaps.
                        markPointInfo.setId(i);
                        markPointInfo.setLatLng(cxMapPoint.getLatLon());
                        markPointInfoList.add(markPointInfo);

                        View markPointView = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        // Sort key 50 puts mark points above waypoints.
                        PointAnnotation poiMarkAnnotation = addPoint(markPointView, Point.fromLngLat(longitude, latitude), 50);
                        if (poiMarkAnnotation != null) {
                            JsonObject object = new JsonObject();
                            object.addProperty("mark_point_id", i);
                            poiMarkAnnotation.setData(object);
                            markPointList.add(poiMarkAnnotation);
                        }
                    }
                }

                // Type images are loaded only after all icons exist.
                for (int i = 0; i < markPointList.size(); i++) {
                    loadMarkPointIcon(i);
                }
            }
            markPointAdapter.notifyDataSetChanged();

            // Totals trusted from the server rather than recomputed.
            sumDistance = routeInfo.getDistance();
            sumAscent = routeInfo.getAscent();

            // Server slope divided by 100 with one decimal, the reverse of the request scaling.
            avgUpSlope = BigDecimalUtils.div(routeInfo.getAvgUpSlope(), 100.0, 1);

            //更新数据
            UnitBean unitBean = UnitConversionUtil.distanceSetting(sumDistance);
            tvDistance.setText(unitBean.getValue());
            tvDistanceUnit.setText(unitBean.getUnit());
            //上升，平均坡度处理
            UnitBean ascentUnit = UnitConversionUtil.altitudeSetting1(sumAscent);
            tvAscent.setText(ascentUnit.getValue());
            tvAscentUnit.setText(ascentUnit.getUnit());

            tvDescent.setText(String.valueOf(avgUpSlope));
            tvDescentUnit.setText("%");

            //更新历史记录
            saveRouteHistory();

            // Closes the loader opened in loadMap.
            hideLoadingDialog();
        } else {
            setBottomViewState(View.INVISIBLE);
            // Totals, chart and first snapshot come from the parsed data.
            updateChart();
        }
    }

    /**
     * Unregisters EventBus, removes the guide, cancels pending handler tasks and closes every
     * dialog, including those held inside the save and mark dialogs, so none outlive the view.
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

        // Null token removes all callbacks and messages, including the camera and chart tasks.
        handler.removeCallbacksAndMessages(null);

        // Nested dialogs are closed before their owners.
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

        // closeDialogSafety is called even for dialogs never created.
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
