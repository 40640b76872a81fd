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

public class RouteMapbox1Fragment extends BaseFragment implements View.OnClickListener {
    private final static String TAG = "RouteFragment";
    private HomeActivity homeActivity;

    private MapView mapView;
    private MapboxNaviHelper mapboxNaviHelper;//导航工具类
    private PointAnnotationManager pointAnnotationManager;//添加点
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
    private LinearLayout viewSetWpt, viewSlope, viewSetEnd, viewAdd;
    private LinearLayout viewEditWpt;
    private RelativeLayout viewFix;//地图中心视图
    private LinearLayout llTop, llBottom1, llBottom2, llBottom3, llBottom4, llBottom5, llBottom6, llBottom7;
    private ImageView ivCloseWpt, ivPoiSwitch, ivCloseWptDetail, ivMapSelect;
    private TextView tvConfirm, tvCancel;
    private TextView tvDistance, tvAltitude;//里程，海拔
    private TextView tvDistanceUnit, tvAltitudeUnit, tvAscentUnit, tvDescentUnit;//单位

    private AppBarLayout appBar;
    private CommonTitleView ctvTitle;
    private ImageView ivRouteBack, ivRideModeSwitch;
    private View ivRouteList;
    private ImageView ivSearch;
    private ImageView ivAltitude;
    private ImageView ivLookOut;

    private String curStyle;
    private MarkPointAdapter markPointAdapter;
    private List<MarkPointInfo> markPointInfoList;
    private RecyclerView rvPoint;

    private final int zoomLev = 15;
    private Point fixMarker;
    /**
     * Center point of the map.
     */
    private Point curLatLng;//地图中心点
    private double curPitch;
    private boolean isShow3d;
    private final Runnable cameraMoveTask;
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
     * Ride mode starts at 2.
     */
    private int curRideMode = 2;
    private long lastOpId = -1;

    private final Handler handler = new Handler();

    private AsyncLayoutInflater asyncLayoutInflater;

    private PointAnnotation showDistanceMark;

    private View viewAnnotation;

    private TextView tvAddressDetail;

    private PointAnnotation selMarker;

    private MyLineChart lineChart;
    private LineDataSet lineDataSet;

    private Point wptMark;
    private PointAnnotation locationMarker;
    private View viewTriangle;
    private TextView tvWptName;
    private ImageView ivWpt;
    private TextView tvWptNum;
    private int curMapStyle;
    private PointAnnotation setPointMark;
    private MediumBoldTextView tvWptTitle;
    private TextView tvWptCount;
    private LinearLayout viewWptSimple;
    private TextView tvAddress;
    private SetPointDialog setPointDialog;
    private TextView tvAddressA, tvAddressB;
    private ImageView ivCloseWptList;
    private LinearLayout viewStartPlan;
    private boolean isStartPlan;
    private boolean hasShowTop;
    private final String wpt_key = "wpt_id";
    private final String mark_point_key = "mark_point_id";

    private Point clickMarkLatlng = null;
    //拖动排序的起始和结束位置
    private int first_pos = -1;
    private int end_pos;

    private boolean isClickWpt = false;//是否点击了路点
    private boolean isFirst = true;//是否第一次加载地图

    private DisEleListEleAnalysisVo altitudeChartData;//高程图数据
    private double maxAltitude, minAltitude, avgUpSlope;
    private Double altitudeReal;///当前海拔
    private int sumAscent;
    private double sumDescent;
    private double sumDistance;
    private List<RouteLineInfo> routeLineInfoList;

    private String aliossUrl;
    private String curCity;


    private int showWptIndex;//途径点编号

    private List<WptInfo> wptInfoList;

    private WptAdapter wptAdapter;

    private File xmlFile;

    private TextView tvUnit;
    /**
     * Waypoint markers, kept in their own list apart from markPointList.
     */
    private List<PointAnnotation> markerList;//途径点集合
    private LinearLayout llLeft;
    private List<PointAnnotation> markPointList;
    private ImageView ivDelete;
    private boolean isShowPoint;
    private SwipeRecyclerView rvWpt;
    private MediumBoldTextView tvDescent, tvAscent;
    private TextView tv3d;
    private HighLight mHightLight;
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
     * Every launcher is registered here, in the constructor, because AndroidX only allows
     * registerForActivityResult before the fragment reaches the CREATED state; registering later
     * throws.
     */
    public RouteMapbox1Fragment() {
        //地图移动结束后刷新底部视图和地址
        cameraMoveTask = new Runnable() {
            @Override
            public void run() {
                logMsg("camera move end");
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
                if (llBottom6.getVisibility() == View.VISIBLE) {
                    getAddress(wptMark);
                }
            }
        };
        myCameraChangeListener = new CameraAnimatorChangeListener<Double>() {
            @Override
            public void onChanged(Double pitch) {
                // Pitch changes are ignored while isFirst is true, so the saved map face and the
                // 2D/3D label stay as they are.
                if (isFirst) {
                    return;
                }
                curPitch = pitch;
                // Any non-zero pitch counts as 3D; the saved map face is 1 for 3D and 0 for 2D.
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
                // State 0 is idle, reached when a drag or swipe ends; state 2 is an active drag.
                if (actionState == 0) {
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                    holder.itemView.findViewById(R.id.view_drag).setVisibility(View.INVISIBLE);
                    // Posted so it runs after the last onItemMove has been handled and end_pos is
                    // final.
                    holder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "first_pos==" + first_pos);
                            Log.e(TAG, "end_pos==" + end_pos);
                            // first_pos of -1 means no move was recorded; dropping a row back
                            // where it started also skips the re-sort. Either way first_pos
                            // returns to -1 so the next drag records a new start.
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
                if (actionState == 2) {
                    holder.itemView.findViewById(R.id.view_drag).setVisibility(View.VISIBLE);
                }
            }
        };
        // onItemMove fires once per step while a row is dragged, so first_pos keeps only the first
        // source and end_pos is overwritten with the latest target.
        mItemMoveListener = new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                if (first_pos == -1) {
                    first_pos = fromPosition;
                }
                end_pos = toPosition;
                // Walking the item with adjacent swaps keeps the other rows in order. Example:
                // from 1 to 4 swaps (1,2), (2,3), (3,4), so the item lands at 4 and the old rows 2
                // to 4 each move up one place.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(wptInfoList, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(wptInfoList, i, i - 1);
                    }
                }
                wptAdapter.notifyItemMoved(fromPosition, toPosition);
                // Returning true accepts the move so the drag keeps following the finger.
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder holder) {
                // The row is removed from wptInfoList, the list the adapter reads, at the position
                // it held when swiped.
                int position = holder.getAdapterPosition();
                wptInfoList.remove(position);
                wptAdapter.notifyItemRemoved(position);
            }
        };
        launcherPoiSearch = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Log.e("PoiSearchActivity", "getResultCode==" + result.getResultCode());
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                String content = result.getData().getStringExtra("content");
                // A missing extra reads as 0.0, so an incomplete result still moves the map to
                // latitude 0, longitude 0.
                double lat = result.getData().getDoubleExtra("lat", 0.0);
                double lng = result.getData().getDoubleExtra("lng", 0.0);
                Log.e("PoiSearchActivity", "lat==" + lat);
                Log.e("PoiSearchActivity", "lng==" + lng);
                // The search is cached with map type 0 before the map reacts to it.
                SearchCacheEntity entity = new SearchCacheEntity();
                entity.setMapType(0);
                entity.setUserId(getUserId());
                entity.setContent(content);
                entity.setLat(lat);
                entity.setLon(lng);
                DbUtils.saveSearchCache(entity);
                // Point.fromLngLat takes longitude first, the reverse of the extras' lat/lng
                // order.
                Point point = Point.fromLngLat(lng, lat);
                clickMap(point);
                moveCamera(point);
            }
        });
        // Clears the chart selection: hides the view annotation, removes the distance marker and
        // drops the chart's marker and vertical highlight.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (viewAnnotation != null) {
                    viewAnnotation.setVisibility(View.GONE);
                    viewAnnotationManager.updateViewAnnotation(viewAnnotation,
                            new ViewAnnotationOptions.Builder().anchor(ViewAnnotationAnchor.BOTTOM).build());
                }
                removePoint(showDistanceMark);
                // Set to null so a later run does not remove the same marker again.
                showDistanceMark = null;
                // The chart is touched only after a data set exists.
                if (lineDataSet != null) {
                    lineChart.setMarker(null);
                    lineDataSet.setDrawVerticalHighlightIndicator(false);
                    lineChart.invalidate();
                }
            }
        };
        launcherAddMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                // A missing pointNo reads as 0; if no type matches, neither the dialog nor the
                // marker changes.
                PointTypeEntity pointType = DbUtils.getPointTypeById(result.getData().getIntExtra("pointNo", 0));
                if (pointType != null) {
                    // The dialog gets the new type only while it is still showing; the marker icon
                    // is updated either way.
                    if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                        addMarkPoiDialog.setTypeInfo(pointType);
                    }
                    Glide.with(this).load(pointType.getPointsTypeUrl()).dontAnimate()
                            .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            // Inflated with mapView as parent only for layout params and not
                            // attached; the view is passed to updatePointIcon as the marker's new
                            // icon.
                            View view = LayoutInflater.from(context)
                                    .inflate(R.layout.view_mark_point, mapView, false);
                            ImageView ivPoi = view.findViewById(R.id.iv_poi);
                            // Padding is cleared so the loaded drawable fills the icon view.
                            ivPoi.setPadding(0, 0, 0, 0);
                            ivPoi.setImageDrawable(drawable);
                            // Applied to selMarker as it is when the image finishes loading, not
                            // when the result arrived.
                            updatePointIcon(selMarker, view);
                        }
                    });
                }
            }
        });
        launcherEditMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                // Same flow as adding a mark point, but the type goes to the edit dialog; a
                // missing pointNo reads as 0.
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
        // The host activity must be a HomeActivity; any other host throws ClassCastException here.
        homeActivity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_route_maxbox_1, container, false);
        // Views are bound before the root is returned, so later lifecycle callbacks find them set.
        initView(view);
        return view;
    }

}
