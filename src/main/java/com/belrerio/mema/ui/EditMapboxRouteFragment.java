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

public class EditMapboxRouteFragment extends BaseFragment  implements View.OnClickListener {
    private static final String TAG = "RouteFragment";
    private AsyncLayoutInflater asyncLayoutInflater;


    private CommonTitleView ctvTitle;
    private AppBarLayout appBar;
    private RelativeLayout viewFix;
    private LinearLayout llBottom1, llBottom2, llBottom3,llBottom4, llBottom5,llBottom6,llBottom7;
    private RelativeLayout viewPointSwitch;
    private ImageView ivMapSelect, ivAddPoi, ivSearch, ivPoiSwitch, ivLocation, ivRouteBack;
    private View ivRouteList;
    private ImageView ivRideModeSwitch;
    private View ivAddRoute;
    private TextView tvConfirm, tvCancel;
    private LinearLayout llSetEnd, llSetStart, llLeft;
    private LinearLayout viewAdd, viewStartPlan, viewSetEnd, viewSetWpt, viewEditWpt;
    private View viewTriangle;
    private TextView tvDistance, tvDistanceUnit, tvAltitude, tvAltitudeUnit, tvAscentUnit, tvDescentUnit, tvUnit;
    private MediumBoldTextView tvAscent, tvDescent;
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
    private TextView tvWptNum, tvWptName;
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
    private String curStyle;
    private int curMapStyle;
    private double curPitch;
    private TipDialog giveUpDialog;
    private SaveRouteDialog saveRouteDialog;
    private CameraAnimationsPlugin cameraAnimationsPlugin;
    private GesturesPlugin gesturesPlugin;
    private MapboxNaviHelper mapboxNaviHelper;
    private int sumAscent;
    private double sumDistance;
    private double sumDescent;
    private boolean isShowPoint;
    private boolean isSelPoi;
    private PointAnnotationManager pointAnnotationManager;
    private PointAnnotation locationMarker;
    private double maxAltitude, minAltitude;
    private final int zoomLev = 15;
    private ImageView ivCloseWptDetail;
    private Double altitudeReal;
    private PointAnnotation setPointMark;
    private EditMarkPoiDialog addMarkPoiDialog;
    private PointAnnotation selMarker;
    private EditMarkPoiDialog editMarkPoiDialog;
    private int showWptIndex;
    private String curCity;
    private Point curLatLng;
    private Point fixMarker;
    private SingleDialog selModeDialog;
    private RouteInfo routeInfo;
    private DisEleListEleAnalysisVo altitudeChartData;
    private Point wptMark;
    private DeviceNotConnectDialog deviceNotConnectDialog;
    private PolylineAnnotationManager polylineAnnotationManager;
    private SelectRideModeDialog selectRideModeDialog;
    private int curRideMode = 2;
    private PointAnnotation showDistanceMark;
    private List<LatLngBean> wpLatLngBeanList;
    private List<LatLngBean> trkLatLngBeanList;
    private File xmlFile;
    private String gpxFilePath, routeName;
    private long lastOpId = -1;
    /**
     * Bound to the looper of the thread that constructs the fragment; the camera and hide tasks
     * are posted to it.
     */
    private final Handler handler = new Handler();
    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;
    private int routeId;
    private List<RouteLineInfo> routeLineInfoList;
    private SetPointDialog setPointDialog;
    private String aliossUrl;
    private SelectAddRouteDialog selectAddRouteDialog;
    private int editType;
    /**
     * first_pos starts at -1, meaning no drag has begun.
     */
    private int first_pos=-1,end_pos;
    private final String wpt_key="wpt_id";
    private final String mark_point_key="mark_point_id";
    private boolean isClickWpt=false;
    private List<String> roadList;
    private boolean isFirst=true;
    private List<PointAnnotation> markerList;
    private List<WptInfo> wptInfoList;
    private Point clickMarkLatlng = null;
    private List<PointAnnotation> markPointList;
    private List<MarkPointInfo> markPointInfoList;
    private int source;
    private double avgUpSlope;
    private boolean isStartPlan;

    /**
     * Runs when camera movement ends. With llBottom7 shown, a move started by tapping a waypoint
     * only consumes isClickWpt and shows the detail close button; any other move looks up the
     * address of fixMarker.
     */
    private final Runnable cameraMoveTask = new Runnable() {
        @Override
        public void run() {//地图移动结束
            logMsg("camera move end");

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
                getAddress(wptMark);
            }
        }
    };
    private boolean isShow3d;
    private final CameraAnimatorChangeListener<Double> myCameraChangeListener = new CameraAnimatorChangeListener<Double>() {
        @Override
        public void onChanged(@Nullable Double value) {
            // While isFirst is true, pitch changes are ignored, so neither curPitch nor the saved
            // map face is touched.
            if (isFirst) {
                return;
            }

            curPitch = value;
            // Any nonzero pitch counts as 3D; the saved route map face is 1 for 3D and 0 for 2D.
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

    private final OnItemStateChangedListener onItemStateChangedListener = new OnItemStateChangedListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            Log.e(TAG, "actionState==" + actionState);
            // On release, the row gets its white background back and the drag handle is hidden
            // again. During a drag, the handle is shown.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                View viewDrag = viewHolder.itemView.findViewById(R.id.view_drag);
                viewDrag.setVisibility(View.INVISIBLE);
                // The check is posted so it runs after this state callback returns rather than
                // inside it.
                viewHolder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "first_pos==" + first_pos);
                        Log.e(TAG, "end_pos==" + end_pos);
                        // The waypoint order is rewritten only if the row ended somewhere other
                        // than where it started; dragging away and back leaves first_pos equal to
                        // end_pos. Both branches reset first_pos so the next drag records a new
                        // start.
                        if (first_pos != -1 && first_pos != end_pos) {
                            updateWpt();
                            updateWpt();
                            //更新wpt
                            dragSortWpt();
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

    private final OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();


            // first_pos is set only on the first move of a drag, so it keeps the row's starting
            // position while end_pos follows every later target; -1 means no drag is in progress.
            if (first_pos == -1) {
                first_pos = fromPosition;
            }
            end_pos = toPosition;

            // Adjacent swaps shift every row in between by one, which is what notifyItemMoved
            // expects. For example, moving 1 to 4 swaps (1,2), (2,3), (3,4): the item ends at 4
            // and the old rows 2 to 4 move up to 1 to 3.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(wptInfoList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(wptInfoList, i, i - 1);
                }
            }

            // The list is reordered before notifying, so adapter positions match wptInfoList when
            // rows are rebound.
            wptAdapter.notifyItemMoved(fromPosition, toPosition);

            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            // A swiped row is removed from wptInfoList first, then the adapter is told, keeping
            // positions aligned.
            int position = srcHolder.getAdapterPosition();
            wptInfoList.remove(position);
            wptAdapter.notifyItemRemoved(position);
        }
    };


    /**
     * Result launchers are registered as field initializers because registerForActivityResult must
     * be called before the fragment is created.
     */
    private final ActivityResultLauncher<Intent> launcherPoiSearch = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Log.e("PoiSearchActivity", "getResultCode==" + result.getResultCode());
        // Missing coordinates default to 0. A returned place is saved to the search cache with map
        // type 0, then handled like a tap on the map before the camera moves there.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            String content = result.getData().getStringExtra("content");
            double lat = result.getData().getDoubleExtra("lat", 0);
            double lng = result.getData().getDoubleExtra("lng", 0);
            Log.e("PoiSearchActivity", "lat==" + lat);
            Log.e("PoiSearchActivity", "lng==" + lng);
            SearchCacheEntity searchCacheEntity = new SearchCacheEntity();
            searchCacheEntity.setMapType(0);
            searchCacheEntity.setUserId(getUserId());
            searchCacheEntity.setContent(content);
            searchCacheEntity.setLat(lat);
            searchCacheEntity.setLon(lng);
            DbUtils.saveSearchCache(searchCacheEntity);

            // Point.fromLngLat takes longitude first. This local shadows the wptMark field.
            Point wptMark = Point.fromLngLat(lng, lat);
            clickMap(wptMark);
            moveCamera(wptMark);
        }
    });


    private HighLight mHightLight;
    private TextView mTvMsg;
    private ImageView ivDelete;
    private List<Integer> indexList = new ArrayList<>();
    /**
     * Hides the detail annotation, removes the elevation position icon and clears the chart
     * highlight.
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
            // Cleared so a later elevation icon is created anew instead of reusing the removed
            // one.
            showDistanceMark = null;

            // The chart is left alone until a data set exists.
            if (lineDataSet != null) {
                lineChart.setMarker(null);
                lineDataSet.setDrawVerticalHighlightIndicator(false);
                lineChart.invalidate();
            }

        }
    };

    private LineDataSet lineDataSet;

    private final ActivityResultLauncher<Intent> launcherAddMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            // A missing type number defaults to 0. When no point type matches, neither the dialog
            // nor the marker icon changes.
            int typeNo = result.getData().getIntExtra("pointNo", 0);
            PointTypeEntity m = DbUtils.getPointTypeById(typeNo);
            if (m != null) {
                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                    addMarkPoiDialog.setTypeInfo(m);
                }
                // Glide.with(this) ties the icon download to this fragment's lifecycle.
                Glide.with(this).load(m.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // Inflated against mapView for layout params only. With attachToRoot
                        // false, the view is not added to the map.
                        View markerImageView = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi=markerImageView.findViewById(R.id.iv_poi);
                        // Padding is cleared so the downloaded type image fills the icon.
                        ivPoi.setPadding(0,0,0,0);
                        ivPoi.setImageDrawable(resource);
                        // The new icon is always applied to selMarker, whichever dialog started
                        // the pick.
                        updatePointIcon(selMarker, markerImageView);
                    }
                });
            }
        }

    });
    private final ActivityResultLauncher<Intent> launcherEditMarkPointType = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            // Same flow as launcherAddMarkPointType, but it updates the edit dialog instead of the
            // add dialog.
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
    private List<Point> wptList = new ArrayList<>();
    private List<Point> trkptList = new ArrayList<>();
    private List<ElevationResponse> elevationResponseList = new ArrayList<>();
    private List<String> wptAdressList = new ArrayList<>();

    {
        roadList = new ArrayList<>();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must extend BaseActivity; any other host fails this cast.
        homeActivity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here, because the fragment manager adds the returned view to the container.
        View view = inflater.inflate(R.layout.fm_edit_map_box_route, container, false);
        initView(view);
        return view;
    }

}
