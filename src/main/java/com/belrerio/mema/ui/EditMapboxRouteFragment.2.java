package com.belrerio.mema.ui;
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
import com.mapbox.maps.CameraState;
import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.localization.StyleInterfaceExtensionKt;
import com.mapbox.maps.extension.observable.eventdata.CameraChangedEventData;
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;
import com.mapbox.maps.plugin.animation.CameraAnimatorChangeListener;
import com.mapbox.maps.plugin.animation.MapAnimationOptions;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener;
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationLongClickListener;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.delegates.listeners.OnCameraChangeListener;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.plugin.gestures.OnMapLongClickListener;
import com.mapbox.maps.viewannotation.ViewAnnotationManager;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.MarkPointAdapter;
import com.belrerio.mema.adapter.WptAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.bean.RouteLineInfo;
import com.belrerio.mema.bean.WptInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.MapBoxUtils;
import com.belrerio.mema.utils.MapboxHelper;
import com.belrerio.mema.utils.MapboxNaviHelper;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class EditMapboxRouteFragment  extends BaseFragment implements View.OnClickListener {
    private int editType;
    private CommonTitleView ctvTitle;
    private MapView mapView;
    private LinearLayout llSetStart;
    private LinearLayout llSetEnd;
    private LinearLayout llBottom2;
    private RelativeLayout rlAltitude;
    private ImageView ivAltitude;
    private TextView tvUnit;
    private LinearLayout llBottom4;
    private LinearLayout llBottom5;
    private LinearLayout llBottom6;
    private RelativeLayout viewPointSwitch;
    private LinearLayout llBottom7;
    private RecyclerView rvPoint;
    private ImageView ivAddPoi;
    private ImageView ivSearch;
    private ImageView ivMapSelect;
    private ImageView ivLocation;
    private View ivRouteList;
    private View ivAddRoute;
    private ImageView ivRideModeSwitch;
    private ImageView ivRouteBack;
    private TextView tvAddress;
    private TextView tv3d;
    private LinearLayout viewSetWpt;
    private LinearLayout viewWptCount;
    private ImageView ivWpt;
    private SwipeRecyclerView rvWpt;
    private ImageView ivCloseWpt;
    private LinearLayout viewSetEnd;
    private ImageView ivLookOut;
    private ImageView ivCloseWptList;
    private ImageView ivCloseWptDetail;
    private ImageView ivDelete;
    private List<RouteLineInfo> routeLineInfoList;
    private String curStyle;
    private String gpxFilePath;
    private BaseActivity homeActivity;
    private boolean isShow3d;
    private boolean isFirst;
    private int curMapStyle;
    private PointAnnotationManager pointAnnotationManager;
    private ViewAnnotationManager viewAnnotationManager;
    private PolylineAnnotationManager polylineAnnotationManager;
    private PointAnnotation setPointMark;
    private CameraAnimationsPlugin cameraAnimationsPlugin;
    private GesturesPlugin gesturesPlugin;
    private Point curLatLng;
    private TextView tvCancel;
    private TextView tvConfirm;
    private LinearLayout viewStartPlan;
    private List<PointAnnotation> markerList;
    private Point fixMarker;
    private Point wptMark;
    private boolean isStartPlan;
    private LinearLayout viewAdd;
    private List<WptInfo> wptInfoList;
    private WptAdapter wptAdapter;
    private int showWptIndex;
    private LinearLayout llLeft;
    private boolean isSelPoi;
    private List<PointAnnotation> markPointList;
    private List<MarkPointInfo> markPointInfoList;
    private MarkPointAdapter markPointAdapter;
    private MapboxNaviHelper mapboxNaviHelper;
    private final Handler handler;
    private final Runnable cameraMoveTask;
    private final CameraAnimatorChangeListener<Double> myCameraChangeListener;
    private final OnItemStateChangedListener onItemStateChangedListener;
    private final OnItemMoveListener mItemMoveListener;

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        routeLineInfoList = new ArrayList<>();

        mapboxNaviHelper = new MapboxNaviHelper();

        routeViewModel.mapType = 1;

        curMapStyle = UserInfoHelper.getInstance().getRouteMapBoxStyle();
        // A route map face of 1 means 3D. Any other value means 2D.
        isShow3d = UserInfoHelper.getInstance().getRouteMapFace() == 1;
        Log.e("RouteFragment", "isShow3d==" + isShow3d);
        if (isShow3d) {
            tv3d.setText(getResString(R.string.map_3d));
        } else {
            tv3d.setText(getResString(R.string.map_2d));
        }
        // Style 0 is outdoors and 1 is satellite. Any other value falls back to satellite with
        // streets.
        if (curMapStyle == 0) {
            loadMap("mapbox://styles/mapbox/outdoors-v11");
        } else if (curMapStyle == 1) {
            loadMap("mapbox://styles/mapbox/satellite-v9");
        } else {
            loadMap("mapbox://styles/mapbox/satellite-streets-v11");
        }

        markPointInfoList = new ArrayList<>();
        markPointList = new ArrayList<>();
        markerList = new ArrayList<>();

        wptInfoList = new ArrayList<>();
        wptAdapter = new WptAdapter(context, R.layout.item_wpt, wptInfoList, rvWpt);
        wptAdapter.setCallBack(new WptAdapter.CallBack() {
            @Override
            public void onDel(int pos) {
                // The swiped row becomes the current waypoint index before the deletion runs.
                showWptIndex = pos;
                delWpt();
            }
        });
        rvWpt.setLayoutManager(new LinearLayoutManager(context));
        // A long press starts drag-to-reorder of waypoints.
        rvWpt.setLongPressDragEnabled(true);
        rvWpt.setOnItemMoveListener(mItemMoveListener);// 监听拖拽，更新UI。
        rvWpt.setOnItemStateChangedListener(onItemStateChangedListener);// 监听拖拽和侧滑删除，更新UI。
        rvWpt.setAdapter(wptAdapter);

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
        ctvTitle.setRightClick((v) -> {
            // This guards against a double tap opening the save dialog twice.
            if (isFastClick()) return;
            showSaveRouteDialog();
        });
        ctvTitle.setBackClickListener((v) -> {
            showGiveUpDialog();
        });

        String altUnit = "(" + UnitConversionUtil.getAltitudeUnit() + ")";
        tvUnit.setText(altUnit);
        initLineChart();

        markPointAdapter = new MarkPointAdapter(R.layout.item_mark_point, markPointInfoList);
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
        // The empty layout is shown while there are no mark points.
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
        viewAdd.setVisibility(View.GONE);


        // The flag is saved before the guide is shown, so this user sees it only once.
        if (DbUtils.needGuide(Constant.comm_user_id, 1)) {
            DbUtils.saveGuide(Constant.comm_user_id, 1);
            showGuideView();
        }

        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void loadMap(String style) {
        // Reloading the style already on screen is skipped, so repeated picks of the current map
        // type cost nothing. curStyle is set before any loading starts.
        if (!TextUtils.isEmpty(curStyle) && curStyle.equals(style)) {
            return;
        }
        curStyle = style;

        // This step runs only on loads after the first. isFirst is cleared only inside the
        // style-loaded callback below, so the first-load setup there runs once.
        if (!isFirst) {
            Log.e("RouteFragment", "loadStyleUri");
            mapView.getMapboxMap().loadStyleUri("");
        }

        MapBoxUtils.setupMap(mapView);

        AnnotationPlugin annotationPlugin = (AnnotationPlugin) mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        // The annotation managers and their listeners are created only once. Later style switches
        // reuse them, so no listener is registered twice.
        if (annotationPlugin != null && pointAnnotationManager == null) {
            pointAnnotationManager =
                    (PointAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation,
                            new AnnotationConfig("", "point_layer",
                                    "point_source"));
            // The polyline manager's layer is placed below "point_layer", so markers draw above
            // the route line.
            polylineAnnotationManager = (PolylineAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PolylineAnnotation,
                    new AnnotationConfig("point_layer",
                            "line_layer", "line_source"));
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
                                // Mark points are found by id, not by position. If no entry has
                                // the id, index stays -1 and no dialog opens.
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
                    // Returning true consumes the tap. The map click listener, and so clickMap,
                    // does not also run for a tap on a marker.
                    return true;
                }
            });
            pointAnnotationManager.addLongClickListener(new OnPointAnnotationLongClickListener() {
                @Override
                public boolean onAnnotationLongClick(PointAnnotation annotation) {
                    Log.e("RouteFragment", "onAnnotationLongClick");
                    // The long press is consumed so it doesn't reach the map long-click listener
                    // and place a point under the marker.
                    return true;
                }
            });

            mapView.getMapboxMap().addOnCameraChangeListener(new OnCameraChangeListener() {
                @Override
                public void onCameraChanged(CameraChangedEventData cameraChangedEventData) {
                    CameraState cameraState = mapView.getMapboxMap().getCameraState();
                    Point center = cameraState.getCenter();
                    // While the llBottom7 panel is shown, fixMarker follows the map centre.
                    // Otherwise, while llBottom6 is shown, wptMark follows it. llBottom7 takes
                    // precedence if both are visible.
                    if (llBottom7.getVisibility() == View.VISIBLE) {
                        fixMarker = center;
                    } else if (llBottom6.getVisibility() == View.VISIBLE) {
                        wptMark = center;
                    }
                    // This is a debounce. Each camera change cancels the pending task, so
                    // cameraMoveTask runs once, 200 ms after the camera stops changing.
                    handler.removeCallbacks(cameraMoveTask);
                    handler.postDelayed(cameraMoveTask, 200L);
                }
            });

        }

        // The camera plugin is fetched again on every load, unlike the managers and the gestures
        // plugin below.
        cameraAnimationsPlugin = (CameraAnimationsPlugin) mapView.getPlugin("MAPBOX_CAMERA_PLUGIN_ID");

        if (viewAnnotationManager == null) {
            viewAnnotationManager = mapView.getViewAnnotationManager();
        }

        if (gesturesPlugin == null) {
            gesturesPlugin = (GesturesPlugin) mapView.getPlugin("MAPBOX_GESTURES_PLUGIN_ID");
            if (gesturesPlugin != null) {
                // Both a tap and a long press go to clickMap. Returning true marks the gesture as
                // handled.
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

        // The background is shown while the style loads and is reset to transparent in the
        // style-loaded callback.
        mapView.getChildAt(0).setBackgroundColor(getResColor(android.R.color.holo_blue_dark));

        MapboxHelper mapBoxHelper = new MapboxHelper();
        mapView.getMapboxMap().loadStyle(mapBoxHelper.createStyle(style), (style1) -> {
            Log.e("RouteFragment", "onStyleLoaded");
            mapView.getChildAt(0).setBackgroundColor(getResColor(android.R.color.transparent));

            // Labels are localized on every style load, because each new style brings its own
            // labels.
            StyleInterfaceExtensionKt.localizeLabels(style1, Locale.getDefault());

            if (isFirst) {
                isFirst = false;

                Log.e("RouteFragment", "isShow3d==" + isShow3d);
                // pitchBy is relative to the current pitch. In 3D mode the map tilts up by 70
                // degrees over 2 s. In 2D mode it drops by 85, enough to flatten any pitch up to
                // 85 degrees.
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
                    // The pitch listener is added only on the first load, so it is registered
                    // once.
                    cameraAnimationsPlugin.addCameraPitchChangeListener(myCameraChangeListener);
                }

                showLoadingDialog();

                // Types 2 to 5 build the route from the GPX file at gpxFilePath. Every other type
                // loads a stored route.
                if (editType == 2 || editType == 3 || editType == 4 || editType == 5) {
                    pairXml(new File(gpxFilePath));
                } else {
                    getRouteById();
                }
            }
            // This is checked on every style load until a location is known.
            if (curLatLng == null) {
                homeActivity.checkLocPermissions(true);
            }
        });
    }

    /**
     * 地图点击
     */
    public void clickMap(Point latLng) {
        // In planning mode a tap never opens the set-point dialog. It adds or moves route points,
        // or starts a mark point.
        if (isStartPlan) {
            if (isSelPoi) {
                showAddMarkPoiDialog(latLng);
                return;
            }
            // Route marks are capped at 100. At exactly 100, every further tap in planning mode is
            // ignored, mark-point taps excepted.
            if (markerList.size() == 100) return;
            // The llBottom5 panel is switched to waypoint state 5 on the first tap. The same tap
            // also places the waypoint.
            if (llBottom5.getVisibility() == View.VISIBLE) {
                setBottomViewState(5);
                wptMark = latLng;
                tvAddress.setText("");
                moveCameraWithAnim(latLng);
                ivWpt.setVisibility(View.VISIBLE);
            } else if (llBottom6.getVisibility() == View.VISIBLE) {
                // While the waypoint panel is open, each tap moves the pending waypoint. The
                // address text is cleared because it described the old spot.
                wptMark = latLng;
                tvAddress.setText("");
                moveCameraWithAnim(latLng);
                ivWpt.setVisibility(View.VISIBLE);
            } else if (llBottom7.getVisibility() == View.VISIBLE) {
                // Here the tap only recentres the map. fixMarker then follows through the camera
                // listener.
                moveCameraWithAnim(latLng);
            } else {
                addMark(latLng);
            }
            return;
        }
        if (isSelPoi) {
            // Leaving point-of-interest selection hides the waypoint panel and restores the route
            // buttons before the dialog opens.
            llBottom6.setVisibility(View.GONE);
            ivAddRoute.setVisibility(View.VISIBLE);
            ivRouteList.setVisibility(View.VISIBLE);
            showAddMarkPoiDialog(latLng);
        } else {
            // The view is inflated against mapView for layout params but is not attached to it.
            View markView = LayoutInflater.from(context).inflate(R.layout.view_first_point, mapView, false);
            // The old marker is removed first, so only one set-point marker is ever on the map.
            removePoint(setPointMark);
            setPointMark = addLocPoint(markView, latLng);
            showSetPointDialog(latLng);
        }
    }

}
