package com.belrerio.mema.ui.home;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.localization.StyleInterfaceExtensionKt;
import com.mapbox.maps.extension.observable.eventdata.CameraChangedEventData;
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;
import com.mapbox.maps.plugin.animation.CameraAnimatorChangeListener;
import com.mapbox.maps.plugin.animation.MapAnimationOptions;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.delegates.listeners.OnCameraChangeListener;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.plugin.gestures.OnMapLongClickListener;
import com.mapbox.maps.viewannotation.ViewAnnotationManager;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.MarkPointAdapter;
import com.belrerio.mema.adapter.WptAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.bean.RouteLineInfo;
import com.belrerio.mema.bean.WptInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.MapBoxUtils;
import com.belrerio.mema.utils.MapboxHelper;
import com.belrerio.mema.utils.MapboxNaviHelper;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Route-planning screen on a Mapbox map.
 */
public class RouteMapbox1Fragment extends BaseFragment implements View.OnClickListener {

    //region view
    private CommonTitleView ctvTitle;
    private MapView mapView;
    private RelativeLayout rlAltitude;
    private ImageView ivAltitude;
    private ImageView ivMapSelect;
    private TextView tvUnit;
    private LinearLayout llTop;
    private LinearLayout llBottom2,llBottom4,llBottom5,llBottom6,llBottom7;
    private View ivRouteList;
    private ImageView ivAddPoi;
    private ImageView ivSearch;
    private RecyclerView rvPoint;
    private RelativeLayout viewPointSwitch;
    private TextView tv3d;
    private LinearLayout viewStartPlan;
    private LinearLayout viewSetEnd;
    private TextView tvAddress;
    private LinearLayout viewWptCount;
    private LinearLayout viewSetWpt;
    private ImageView ivLookOut;
    private ImageView ivLocation;
    private ImageView ivDelete;
    private View ivAddRoute;
    private ImageView ivRouteBack;
    private ImageView ivRideModeSwitch;
    private ImageView ivCloseWpt;
    private ImageView ivCloseWptDetail;
    private TextView tvCancel;
    private TextView tvConfirm;
    private ImageView ivCloseWptList;
    private SwipeRecyclerView rvWpt;
    private ImageView ivWpt;
    private LinearLayout llSetStart;
    private LinearLayout llSetEnd;

    private LinearLayout llLeft;
    private LinearLayout viewAdd;

    //endregion view

    private String curStyle;
    private PointAnnotationManager pointAnnotationManager;
    private PolylineAnnotationManager polylineAnnotationManager;
    private int curMapStyle;
    private MapboxNaviHelper mapboxNaviHelper;
    private ViewAnnotationManager viewAnnotationManager;
    private GesturesPlugin gesturesPlugin;
    private Point curLatLng;
    private boolean isStartPlan;
    private boolean isSelPoi;
    private List<MarkPointInfo> markPointInfoList;
    private MarkPointAdapter markPointAdapter;
    private PointAnnotation setPointMark;
    private Point fixMarker;
    private List<RouteLineInfo> routeLineInfoList;
    private HomeActivity homeActivity;
    private Point wptMark;
    private WptAdapter wptAdapter;
    private int showWptIndex;
    private List<WptInfo> wptInfoList;
    private boolean isShow3d;
    private List<PointAnnotation> markPointList;
    private List<PointAnnotation> markerList;
    private CameraAnimationsPlugin cameraAnimationsPlugin;
    private final Handler handler;

    private final Runnable cameraMoveTask;
    private boolean isFirst;
    private final CameraAnimatorChangeListener<Double> myCameraChangeListener;
    private final OnItemStateChangedListener onItemStateChangedListener;
    private final OnItemMoveListener mItemMoveListener;

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        routeLineInfoList =new ArrayList<>();
        mapboxNaviHelper = new MapboxNaviHelper();
        // Style index 0 loads outdoors and 1 loads satellite; any other stored value falls through
        // to satellite-streets.
        routeViewModel.mapType = 1;
        curMapStyle = UserInfoHelper.getInstance().getRouteMapBoxStyle();
        // A stored face value of 1 means 3D; every other value, including an unset one, starts in
        // 2D.
        isShow3d = UserInfoHelper.getInstance().getRouteMapFace()==1;
        Log.e("RouteFragment","isShow3d=="+isShow3d);
        if (isShow3d){
            tv3d.setText(getResString(R.string.map_3d));
        }else {
            tv3d.setText(getResString(R.string.map_2d));
        }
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
        wptAdapter = new WptAdapter(context,R.layout.item_wpt,wptInfoList,rvWpt);
        wptAdapter.setCallBack(new WptAdapter.CallBack() {
            @Override
            public void onDel(int index) {
                showWptIndex = index;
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
        ctvTitle.setRightClick(v -> {
            // isFastClick drops rapid repeat taps so the save dialog is not opened twice.
            if (isFastClick()){
                return;
            }
            showSaveRouteDialog();
        });
        ctvTitle.setBackClickListener(v -> {
            showGiveUpDialog();
        });
        String altitudeUnit = UnitConversionUtil.getAltitudeUnit();
        String yAlt = "("+altitudeUnit+")";
        tvUnit.setText(yAlt);
        initLineChart();
        markPointAdapter = new MarkPointAdapter(R.layout.item_mark_point, markPointInfoList);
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
        // The guide is recorded as shown before it is displayed, so it appears at most once per
        // user even if it is left without being closed.
        if (DbUtils.needGuide(Constant.comm_user_id,1)){
            DbUtils.saveGuide(Constant.comm_user_id,1);
            showGuideView();
        }
        // EventBus throws when the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Only outside planning mode, so the camera is not pulled off a route being edited. The
        // camera moves only if a location was already known.
        if (!isStartPlan && isVisible ){
            LocationHelper.getInstance().getCurLocation();
            if (curLatLng!=null){
                moveCamera(curLatLng);
                routeViewModel.myLat = curLatLng+"";
                routeViewModel.myLon = curLatLng+"";
            }

        }
    }

    /**
     * Reloading an identical style is skipped. The managers, camera listener and gesture listeners
     * below are guarded by null checks, so switching style reloads only the style and never adds a
     * second set of listeners.
     */
    private void loadMap(String style){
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
        if (annotationPlugin!=null && pointAnnotationManager==null){
            pointAnnotationManager = (PointAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation,
                    new AnnotationConfig("", "point_layer","point_source"));
            // The first AnnotationConfig argument is the layer to sit below, so route lines are
            // drawn underneath the point markers.
            polylineAnnotationManager = (PolylineAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PolylineAnnotation, new AnnotationConfig("point_layer","line_layer","line_source"));

            // Returning true consumes the tap, so the map click handler does not also run and add
            // a point under the marker.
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

            // The long press is consumed only so the map long-click handler does not run; markers
            // have no long-press action.
            pointAnnotationManager.addLongClickListener((annotation)->{
                Log.e("RouteFragment","onAnnotationLongClick");
                return true;
            });
            mapView.getMapboxMap().addOnCameraChangeListener(new OnCameraChangeListener() {
                @Override
                public void onCameraChanged(CameraChangedEventData cameraChangedEventData) {
                    Point centerPoint = mapView.getMapboxMap().getCameraState().getCenter();
                    // The map center follows whichever panel is open. If both are visible,
                    // llBottom7 takes precedence and wptMark is left unchanged.
                    if (llBottom7.getVisibility() == View.VISIBLE){
                        fixMarker = centerPoint;
                    }else if (llBottom6.getVisibility() == View.VISIBLE){
                        wptMark = centerPoint;
                    }
                    // Debounce: handle the new center only once the camera has settled
                    handler.removeCallbacks(cameraMoveTask);
                    // Every camera event restarts the 200 ms delay. For example, a pan that ends
                    // at 1.0 s runs the task once, at about 1.2 s.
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
        // The blue background covers the map while the style loads; the style callback sets it
        // back to transparent.
        mapView.getChildAt(0).setBackgroundColor(getResColor(android.R.color.holo_blue_dark));
            MapboxHelper mapboxHelper = new MapboxHelper();
        mapView.getMapboxMap().loadStyle(mapboxHelper.createStyle(style),style1 ->{
            Log.e("RouteFragment","onStyleLoaded");
            mapView.getChildAt(0).setBackgroundColor(getResColor(android.R.color.transparent));
            // Labels are localized on every style load because each new style brings its own
            // labels.
            StyleInterfaceExtensionKt.localizeLabels(style1, Locale.getDefault());
            // The first pitch animation and the pitch listener run only on the first style load;
            // later style switches keep the current pitch.
            if (isFirst){
                isFirst = false;
                Log.e("RouteFragment","isShow3d=="+isShow3d);
                if (isShow3d){
                    if (cameraAnimationsPlugin!=null){
                        Log.e("RouteFragment","pitchBy 70.0");
                        // Tilts by 70 degrees over 2 seconds, from the current pitch.
                        cameraAnimationsPlugin.pitchBy(70.0,new MapAnimationOptions.Builder().duration(2000L).build());
                    }
                }else {
                    if (cameraAnimationsPlugin!=null){
                        Log.e("RouteFragment","pitchBy -85");
                        // Pitch cannot go below 0, so subtracting 85 flattens the view from any
                        // starting tilt.
                        cameraAnimationsPlugin.pitchBy(-85.0,new MapAnimationOptions.Builder().duration(2000L).build());
                    }
                }
                if (cameraAnimationsPlugin!=null){
                    cameraAnimationsPlugin.addCameraPitchChangeListener(myCameraChangeListener);
                }
            }
            // Without a known position, the activity is asked again on every style load to check
            // location permission.
            if (curLatLng==null){
                homeActivity.checkLocPermissions(true);
            }
        });
    }

    /**
     * Handles a tap or long press. In planning mode, POI selection opens the add dialog. Otherwise
     * the open bottom panel decides whether the tap picks a waypoint, recenters the map, or adds a
     * route point. Outside planning mode, the tap places the single start marker.
     */
    public void clickMap(Point latLng){
        if (isStartPlan){
            if (isSelPoi){
                showAddMarkPoiDialog(latLng);
                return;
            }
            // Once 100 route points exist, further taps are ignored. POI taps are handled above
            // and are not counted.
            if (markerList.size()==100){
                return;
            }
            if (llBottom5.getVisibility() == View.VISIBLE){
                // Tapping while panel 5 is open switches to state 5's follow-up and starts
                // waypoint picking at the tapped point.
                setBottomViewState(5);
                wptMark = latLng;
                // Cleared so the previous point's address is not shown for the new one.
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
                    if (llBottom7.getVisibility() == View.VISIBLE){
                        // Here the marker stays fixed at the screen center, so moving the camera
                        // is how the point is chosen; the camera listener records it as fixMarker.
                        moveCameraWithAnim(latLng);
                    }else {
                        addMark(latLng);
                    }

                }
            }
        }else {
            if (isSelPoi){
                llBottom6.setVisibility(View.GONE);
                ivAddRoute.setVisibility(View.VISIBLE);
                ivRouteList.setVisibility(View.VISIBLE);
                showAddMarkPoiDialog(latLng);
                return;
            }
            View view = LayoutInflater.from(context).inflate(R.layout.view_first_point,mapView,false);
            // The old start marker is removed first, so at most one is ever on the map.
            removePoint(setPointMark);
            setPointMark = addLocPoint(view,latLng);
            showSetPointDialog(latLng);
        }
    }

}
