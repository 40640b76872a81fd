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

/**
 * 编辑或添加 路线
 */
public class EditRouteFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "EditRoute";
    private AMap aMap;
    private EditMarkPoiDialog addMarkPoiDialog;
    private String aliossUrl;
    private DisEleListEleAnalysisVo altitudeChartData;
    private AppBarLayout appBar;
    private double avgUpSlope;
    private CommonTitleView ctvTitle;
    private String curCity;
    private LatLng curLatLng;
    private int curMapStyle;
    private DeviceNotConnectDialog deviceNotConnectDialog;
    private EditMarkPoiDialog editMarkPoiDialog;
    private int editType;
    private int end_pos;
    private LatLng fixMarker;
    private GaodeNaviHelper gaodeNaviHelper;
    private TipDialog giveUpDialog;
    private String gpxFilePath;
    private BaseActivity homeActivity;
    private boolean isSelPoi;
    private boolean isShowPoint;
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
    private Marker locationMarker;
    private TextureMapView mapView;
    private MarkPointAdapter markPointAdapter;
    private List<MarkPointInfo> markPointInfoList;
    private List<Marker> markPointList;
    private List<Marker> markerList;
    private double maxAltitude;
    private double minAltitude;
    private RelativeLayout rlAltitude;
    private int routeId;
    private RouteInfo routeInfo;
    private List<RouteLineInfo> routeLineInfoList;
    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;
    private String routeName;
    private RecyclerView rvPoint;
    private SwipeRecyclerView rvWpt;
    private SaveRouteDialog saveRouteDialog;
    private Marker selMarker;
    private SingleDialog selModeDialog;
    private SelectAddRouteDialog selectAddRouteDialog;
    private SelectRideModeDialog selectRideModeDialog;
    private SetPointDialog setPointDialog;
    private Marker setPointMark;
    private Marker showDistanceMark;
    private int showWptIndex;
    private int source;
    private int sumAscent;
    private double sumDescent;
    private double sumDistance;
    private List<LatLngBean> trkLatLngBeanList;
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
    private List<LatLngBean> wpLatLngBeanList;
    private WptAdapter wptAdapter;
    private List<WptInfo> wptInfoList;
    private LatLng wptMark;
    private File xmlFile;
    private final int zoomLev;
    private int curRideMode;
    private long lastOpId;
    private final Handler handler;
    private LatLng clickMarkLatlng;
    private int first_pos;
    private final OnItemMoveListener mItemMoveListener;
    private final OnItemStateChangedListener onItemStateChangedListener;
    private final ActivityResultLauncher<Intent> launcherPoiSearch;
    private final Runnable runnable;
    private final ActivityResultLauncher<Intent> launcherAddMarkPointType;
    private final ActivityResultLauncher<Intent> launcherEditMarkPointType;
    private List<LatLng> wptList;
    private List<LatLng> trkptList;
    private List<String> wptAdressList;
    private List<ElevationResponse> elevationResponseList;
    private List<LatLng> gpsLatLngList;
    private List<String> roadList;
    private List<Integer> indexList;

    /**
     * first_pos of -1 means no drag is in progress, and lastOpId starts at -1. The zoom level is
     * fixed at 16 and the ride mode starts at 2.
     */
    public EditRouteFragment() {
        zoomLev = 16;
        curRideMode = 2;
        lastOpId = -1L;
        // A Handler built without a Looper uses the looper of the thread that constructs the
        // fragment.
        handler = new Handler();
        clickMarkLatlng = null;
        first_pos = -1;
        // Reorders waypoints during a long-press drag. onItemMove fires once per row crossed, so
        // one gesture produces several calls. wptInfoList and markerList are swapped together so
        // that index i names the same waypoint in both.
        mItemMoveListener = new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                // A value of -1 means no drag is under way, so only the first step of a gesture
                // records where it began. end_pos is overwritten on every step and keeps the last
                // target.
                if (first_pos == -1) {
                    first_pos = fromPosition;
                }
                end_pos = toPosition;
                // Adjacent swaps move one item and shift the ones in between by one place. A
                // single swap would exchange the two ends. For example, moving from 1 to 3 swaps
                // (1,2) and then (2,3): the dragged item lands at 3 and the old items 2 and 3 move
                // to 1 and 2.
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
                    // Posted so it runs after the current state-change callback returns, once the
                    // drag has fully ended.
                    viewHolder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "first_pos==" + first_pos);
                            Log.e(TAG, "end_pos==" + end_pos);
                            // A drag that ends where it began, or that never moved, skips the
                            // rebuild. first_pos goes back to -1 on both paths, so the next
                            // gesture starts fresh.
                            if (first_pos != -1 && first_pos != end_pos) {
                                updateMark();
                                updateWpt();
                                // These three calls run only after both lists hold the final
                                // order.
                                dragSortWpt();
                                first_pos = -1;
                                return;
                            }
                            first_pos = -1;
                        }
                    });
                    return;
                }
                // Shows the drag handle while a row is being dragged.
                if (actionState == 2) {
                    viewHolder.itemView.findViewById(R.id.view_drag).setVisibility(View.VISIBLE);
                }
            }
        };
        // registerForActivityResult must be called before the fragment is started, which is why
        // all launchers are registered in the constructor. A result counts only with RESULT_OK and
        // a non-null Intent. A missing lat or lng extra becomes 0.0.
        launcherPoiSearch = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Log.e("PoiSearchActivity", "getResultCode==" + result.getResultCode());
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
                // The picked place is stored in the search cache with map type 0 for the current
                // user. The location is then handled like a tap on the map and the camera moves
                // there.
                DbUtils.saveSearchCache(searchCacheEntity);
                LatLng latLng = new LatLng(lat, lng);
                clickMap(latLng);
                moveCamera(latLng);
            }
        });
        // Clears the distance marker and the chart highlight. Both steps check for null and reset
        // their state, so running it again does nothing more.
        runnable = new Runnable() {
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
        // A missing pointNo reads as 0. If no point type is found, nothing changes. The open add
        // dialog gets the new type only while it is showing.
        launcherAddMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                PointTypeEntity pointTypeEntity = DbUtils.getPointTypeById(result.getData().getIntExtra("pointNo", 0));
                if (pointTypeEntity != null) {
                    if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                        addMarkPoiDialog.setTypeInfo(pointTypeEntity);
                    }
                    // Glide.with(this) ties the load to this fragment's lifecycle. When the icon
                    // arrives it replaces the icon of selMarker as selMarker is at that moment.
                    Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                            // Inflated against mapView without attaching, so the view gets layout
                            // params but is used only to build the marker icon.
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

    /**
     * The host must be a BaseActivity, otherwise this cast throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        homeActivity = (BaseActivity) context;
    }

    /**
     * initView has to run first because it binds mapView. The map view then needs its onCreate
     * with the saved state before getMap is called.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_edit_route, container, false);
        initView(view);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        return view;
    }

    /**
     * The lists and adapters are created here rather than in onCreateView. Code that reads them
     * before the fragment is first visible finds them null.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        routeLineInfoList = new ArrayList<>();
        gaodeNaviHelper = new GaodeNaviHelper();
        routeViewModel.mapType = 0;
        initMap();
        // Location permission is requested only while no current position is known.
        if (curLatLng == null) {
            homeActivity.checkLocPermissions(true);
        }

        markPointInfoList = new ArrayList<>();
        markPointList = new ArrayList<>();

        markerList = new ArrayList<>();
        wptInfoList = new ArrayList<>();

        wptAdapter = new WptAdapter(context, R.layout.item_wpt, wptInfoList, rvWpt);
        wptAdapter.setCallBack(new WptAdapter.CallBack() {
            @Override
            public void onDel(int pos) {
                showWptIndex = pos;
                delWpt();
            }
        });
        rvWpt.setLayoutManager(new LinearLayoutManager(context));
        rvWpt.setLongPressDragEnabled(true);
        rvWpt.setOnItemMoveListener(mItemMoveListener);
        rvWpt.setOnItemStateChangedListener(onItemStateChangedListener);
        rvWpt.setAdapter(wptAdapter);

        // editType picks the title: 1 copy, 2 or 3 add, 4 reversal, 5 back to start, any other
        // value edit.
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
        ctvTitle.setRightClick(new androidx.arch.core.util.Function<TextView, Void>() {
            @Override
            public Void apply(TextView textView) {
                // Ignores rapid repeat taps so the save dialog is not opened twice.
                if (isFastClick()) {
                    return null;
                }
                showSaveRouteDialog();
                return null;
            }
        });
        ctvTitle.setBackClickListener(new androidx.arch.core.util.Function<ImageView, Void>() {
            @Override
            public Void apply(ImageView imageView) {
                showGiveUpDialog();
                return null;
            }
        });
        // The altitude unit is wrapped in parentheses. If getAltitudeUnit returns "m", the label
        // reads "(m)".
        String altitudeUnit = "(" + UnitConversionUtil.getAltitudeUnit() + ")";
        tvUnit.setText(altitudeUnit);
        initLineChart();

        markPointAdapter = new MarkPointAdapter(R.layout.item_mark_point, markPointInfoList);
        // Only taps on the delete view remove a mark point. A tap anywhere else on the row opens
        // its edit dialog.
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
        // The empty layout is shown while markPointInfoList has no items.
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


        // The helper is initialised before its listener is added.
        gaodeNaviHelper.init(context);
        gaodeNaviHelper.addListener();

        // The loading dialog is shown before either load path starts.
        showLoadingDialog();
        // types 2 to 5 start from a route file, the others load the saved route
        if (editType != 2 && editType != 3 && editType != 4 && editType != 5) {
            getRouteById();
        } else {
            // gpxFilePath must be set for types 2 to 5. new File(null) throws
            // NullPointerException.
            pairXml(new File(gpxFilePath));
        }

        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        activeLoc();
    }
}
