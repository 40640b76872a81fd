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

/**
 * Map screen for planning a route on the AMap (Gaode) map: waypoints, mark points, the altitude
 * chart and the dialogs that edit them. It must be hosted by HomeActivity.
 */
public class RouteAmapFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "RouteFragment";
    //固定层级
    private final int zoomLev = 16;
    private final Handler handler = new Handler();
    private HomeActivity homeActivity;
    private TextureMapView mapView;//高德
    private AMap aMap;//高德
    private Marker locationMarker;//当前位置
    private DeviceNotConnectDialog deviceNotConnectDialog;
    private List<Marker> markerList;
    private MarkPointAdapter markPointAdapter;
    private List<MarkPointInfo> markPointInfoList;
    private List<Marker> markPointList;
    private int curRideMode = 2;
    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;
    private AppBarLayout appBar;
    private View viewTriangle;
    private RelativeLayout rlAltitude;
    private ImageView ivRideModeSwitch, ivMapSelect, ivAltitude, ivLocation, ivRouteBack;
    private View ivRouteList;
    private ImageView ivSearch, ivWpt, ivAddPoi, ivPoiSwitch, ivLookOut;
    private List<RouteLineInfo> routeLineInfoList;
    private SelectRideModeDialog selectRideModeDialog;
    private SetPointDialog setPointDialog;
    private RelativeLayout viewPointSwitch;
    private LinearLayout llLeft, llTop;
    private LinearLayout llSetStart, llSetEnd, llBottom2, llBottom3, llBottom4, llBottom5, llBottom6, llBottom7;
    private TipDialog giveUpDialog;
    private View ivAddRoute;
    private TextView tvAddressA, tvAddressB;
    private LatLng curLatLng;
    private boolean hasShowTop;
    private SelectAddRouteDialog selectAddRouteDialog;
    private CommonTitleView ctvTitle;
    private SwipeRecyclerView rvWpt;
    private WptAdapter wptAdapter;
    private RecyclerView rvPoint;
    private LinearLayout viewWptSimple, viewWptCount, viewEditWpt, viewSetEnd, viewSetWpt;
    private ImageView ivCloseWptList, ivCloseWptDetail, ivDelete, ivCloseWpt;
    private SingleDialog selModeDialog;
    private TextView tvCancel, tvConfirm;
    private boolean isStartPlan;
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
    private DisEleListEleAnalysisVo altitudeChartData;
    private int sumAscent;
    private List<WptInfo> wptInfoList;

    private int curMapStyle;
    private LatLng fixMarker;
    private LinearLayout viewAdd;
    private LatLng clickMarkLatlng = null;
    private TextView tvWptNum;
    private LinearLayout viewStartPlan;
    private double avgUpSlope;
    private double maxAltitude;
    private double minAltitude;
    private RelativeLayout viewFix;
    private LinearLayout viewSlope;
    private boolean isSelPoi;

    private long lastOpId = -1;
    private GaodeNaviHelper gaodeNaviHelper;
    private TextView tvWptName;
    private TextView tvAddressDetail;
    private MediumBoldTextView tvWptTitle;
    private Marker setPointMark;
    private LinearLayout llBottom1;
    private Marker selMarker;
    private Marker showDistanceMark;
    private TextView tvWptCount;
    private LineDataSet lineDataSet;
    /**
     * Position where the current drag started, or -1 when no drag is in progress. It is set on the
     * first move of a drag and reset to -1 when the drag ends.
     */
    private int first_pos = -1;
    /**
     * Position of the last move target in the current drag. It is only meaningful while first_pos
     * is not -1.
     */
    private int end_pos;
    private SaveRouteDialog saveRouteDialog;
    private Double altitudeReal;
    private int showWptIndex;
    private EditMarkPoiDialog addMarkPoiDialog;//新增标点
    private String aliossUrl;
    private EditMarkPoiDialog editMarkPoiDialog;//编辑
    private LatLng wptMark;
    private String curCity;
    private boolean isShowPoint;
    private File xmlFile;

    /**
     * Keeps wptInfoList and markerList in the same order while the user drags a waypoint row, so
     * index i in both lists refers to the same waypoint.
     */
    private final OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {

        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();
            // A single drag fires many moves. Only the first one records the starting position, so
            // dropping the row back where it started leaves first_pos equal to end_pos.
            if (first_pos == -1) {
                first_pos = fromPosition;
            }
            end_pos = toPosition;
            // Adjacent swaps carry the item to its target and shift the rows in between by one.
            // Moving 1 to 3 swaps (1,2) then (2,3): the old item 1 ends at 3, and old items 2 and
            // 3 end at 1 and 2.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(wptInfoList, i, i + 1);
                    // markerList gets the same swaps as wptInfoList. If only one list were
                    // reordered, markers would no longer match their waypoints.
                    Collections.swap(markerList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(wptInfoList, i, i - 1);
                    Collections.swap(markerList, i, i - 1);
                }
            }
            wptAdapter.notifyItemMoved(fromPosition, toPosition);

            return true;// 返回true，表示数据交换成功，ItemView可以交换位置。
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            Log.e(TAG, "onItemDismiss");
            int position = srcHolder.getAdapterPosition();
            wptInfoList.remove(position);
            wptAdapter.notifyItemRemoved(position);
        }
    };

    private final OnItemStateChangedListener onItemStateChangedListener = new OnItemStateChangedListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            Log.e(TAG, "actionState==" + actionState);
            // Idle means the drag has finished, so the row's drag styling is restored.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // 拖拽结束，重置数据。
                viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                viewHolder.itemView.findViewById(R.id.view_drag).setVisibility(View.INVISIBLE);
                // Posted so the recalculation runs after the drop has been handled, instead of
                // inside the touch-state callback.
                viewHolder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        //排序更新打点
                        Log.e(TAG, "first_pos==" + first_pos);
                        Log.e(TAG, "end_pos==" + end_pos);
                        // Recalculate only when the drag actually changed the order. A drag that
                        // ends at its start position is ignored.
                        if (first_pos != -1 && first_pos != end_pos) {
                            //重置标点
                            updateMark();

                            //计算路线
                            updateWpt();
                            dragSortWpt();
                            // Reset on both paths so the next drag records a fresh start position.
                            first_pos = -1;
                        } else {
                            first_pos = -1;
                        }
                    }
                });
            } else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                viewHolder.itemView.findViewById(R.id.view_drag).setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not HomeActivity.
        homeActivity = (HomeActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_route_amap, container, false);
        initView(view);
        // The map view needs the saved state forwarded before the map is fetched. aMap comes from
        // this view and stays tied to it.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        // Runs once, the first time the fragment is visible. The lists and adapters below are
        // created here, so they are null before that.
        super.onFragmentFirstVisible();

        routeLineInfoList = new ArrayList<>();
        gaodeNaviHelper = new GaodeNaviHelper();

        // Same map type value that is stored with search cache entries in launcherPoiSearch.
        routeViewModel.mapType = 0;
        initMap();
        // With no known position yet, the activity checks location permissions before the location
        // is used.
        if (curLatLng == null) {
            homeActivity.checkLocPermissions(true);
        }
        markPointInfoList = new ArrayList<>();
        markPointList = new ArrayList<>();
        markerList = new ArrayList<>();
        wptInfoList = new ArrayList<>();
        // The adapter shares wptInfoList itself, so the drag swaps above change its data directly.
        wptAdapter = new WptAdapter(context, R.layout.item_wpt, wptInfoList, rvWpt);
        wptAdapter.setCallBack(new WptAdapter.CallBack() {
            @Override
            public void onDel(int position) {
                // onDel stores the position first, because delWpt works from showWptIndex rather
                // than from an argument.
                showWptIndex = position;
                delWpt();
            }
        });

        rvWpt.setLayoutManager(new LinearLayoutManager(context));
        // 开启拖拽
        rvWpt.setLongPressDragEnabled(true);
        rvWpt.setOnItemMoveListener(mItemMoveListener);
        rvWpt.setOnItemStateChangedListener(onItemStateChangedListener);

        rvWpt.setAdapter(wptAdapter);

        ctvTitle.changeTitle(getResString(R.string.add_route_1));
        ctvTitle.setRightGone();
        ctvTitle.setRightText(getResString(R.string.finish));
        ctvTitle.setRightClick(view -> {
            // Ignores repeated taps so the save dialog does not open twice.
            if (isFastClick()) {
                return;
            }
            showSaveRouteDialog();
        });
        ctvTitle.setBackClickListener(view -> {
            showGiveUpDialog();
        });

        String altitudeUnit = "(" + UnitConversionUtil.getAltitudeUnit() + ")";
        tvUnit.setText(altitudeUnit);

        initLineChart();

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

        // The guide is marked as seen before it is shown, so it appears once per user even if
        // showing it is interrupted.
        if (DbUtils.needGuide(Constant.comm_user_id, 1)) {
            DbUtils.saveGuide(Constant.comm_user_id, 1);
            showGuideView();
        }

        // EventBus throws if the same subscriber registers twice, so the registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        gaodeNaviHelper.init(context);
        activeLoc();
    }

    //检索
    private final ActivityResultLauncher<Intent> launcherPoiSearch = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Log.e("PoiSearchActivity", "getResultCode==" + result.getResultCode());
        // -1 is Activity.RESULT_OK. Cancelled results and results with no data are ignored.
        if (result.getResultCode() == -1 && result.getData() != null) {
            String searchContent = result.getData().getStringExtra("content");
            // Missing coordinates default to 0, so a result without lat/lng still produces a point
            // at (0, 0).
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

            // The search is saved to the cache before the map reacts. The point is then handled
            // like a map tap, and the camera is moved to it.
            DbUtils.saveSearchCache(historyBean);
            LatLng latLng = new LatLng(lat, lng);
            clickMap(latLng);
            moveCamera(latLng);
        }
    });

    /**
     * Clears the temporary distance marker and the chart highlight. The null checks make repeated
     * runs harmless.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (showDistanceMark != null) {
                showDistanceMark.hideInfoWindow();
                removePoint(showDistanceMark);
                // Cleared so a later run does not remove the same marker again.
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
     * Result from choosing a point type for a new mark point.
     */
    private final ActivityResultLauncher<Intent> launcherAddMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == -1 && result.getData() != null) {
            // A missing pointNo reads as 0. If no type is found for it, nothing changes.
            int pointNo = result.getData().getIntExtra("pointNo", 0);
            PointTypeEntity bean = DbUtils.getPointTypeById(pointNo);
            if (bean != null) {
                // The dialog is updated only while it is still open. The map icon below is updated
                // either way.
                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                    addMarkPoiDialog.setTypeInfo(bean);
                }

                // Glide.with(this) ties the load to the fragment lifecycle, so the request is
                // dropped if the fragment goes away first.
                Glide.with(this)
                        .load(bean.getPointsTypeUrl())
                        .dontAnimate()
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                View markerView = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                                ImageView ivPoi = markerView.findViewById(R.id.iv_poi);
                                // Padding is cleared so the type image fills the marker icon.
                                ivPoi.setPadding(0, 0, 0, 0);
                                ivPoi.setImageDrawable(resource);
                                // selMarker is read when the image finishes loading, not when the
                                // result arrives. If it changed in between, the newer marker gets
                                // the icon.
                                updatePointIcon(selMarker, markerView);
                            }
                        });
            }
        }
    });

    /**
     * Result from changing the type of an existing mark point. The icon is again applied to
     * selMarker.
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

}
