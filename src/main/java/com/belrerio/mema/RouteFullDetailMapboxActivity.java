/*
 * Shows a recorded route full screen on a Mapbox map. It draws the track as a polyline, labels the
 * waypoints, places user mark points whose icons Glide loads, and keeps a current-location marker
 * that location events move. onCreate takes the lists from routeViewModel, picks a style and calls
 * loadMap. loadMap creates the annotation managers and gesture listeners, then builds every
 * annotation once the style has loaded. Tapping a mark point looks up its MarkPointInfo by the id
 * stored on the annotation, opens an EditMarkPointFragment in fl_content and overlays an enlarged
 * icon. Map taps, long presses, the location button and Back dismiss that fragment.
 */
package com.belrerio.mema;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.EdgeInsets;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.extension.localization.StyleInterfaceExtensionKt;
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin;
import com.mapbox.maps.extension.style.layers.properties.generated.SymbolZOrder;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.plugin.gestures.OnMapClickListener;
import com.mapbox.maps.plugin.gestures.OnMapLongClickListener;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.db.entity.PointTypeEntity;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.ui.EditMarkPointFragment;
import com.belrerio.mema.utils.BitmapUtils;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.MapBoxUtils;
import com.belrerio.mema.utils.MapboxHelper;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RouteFullDetailMapboxActivity extends BaseActivity {

    private MapView mapView;
    private MapboxMap mapboxMap;
    private ImageView ivClose;
    private ImageView ivLocation;
    /**
     * Both lists are taken from routeViewModel. trkptList is drawn as the line and sets the camera
     * fit; wptList only supplies labelled markers.
     */
    private List<Point> wptList;
    private List<Point> trkptList;

  // 轨迹
    private PolylineAnnotationManager polylineAnnotationManager;
  // marker
    private PointAnnotationManager pointAnnotationManager;
    /**
     * markPointList holds only the annotations made for entries with a non-null point type, so its
     * indices can differ from markPointInfoList's. Each annotation stores {"id": ...} as data, and
     * that id is the only link back to its MarkPointInfo.
     */
    private List<MarkPointInfo> markPointInfoList;
    private List<PointAnnotation> markPointList;
    /**
     * One enlarged-icon annotation reused for every selection. It is created on the first image
     * load and later moved and re-iconed instead of recreated.
     */
    private PointAnnotation selMarker;
    private EditMarkPointFragment editMarkPoiDialog;
    /**
     * Current-location marker. It stays null until the style callback runs, so location events and
     * the location button do nothing before then.
     */
    private PointAnnotation curPoint;
    /**
     * Kept in a field so the map click listeners are added only once.
     */
    private GesturesPlugin gesturesPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_full_detail_mapbox);
        initView();

        wptList = routeViewModel.mapbox_wptList;
        trkptList = routeViewModel.mapbox_trkptList;
        markPointInfoList = routeViewModel.markPointInfoList;
        markPointList = new ArrayList<PointAnnotation>();
        // If either list is null the activity returns here. The map is never loaded, the buttons
        // get no listeners and EventBus is not registered.
        if(wptList == null || trkptList == null) return;
        // 0 selects outdoors, 1 satellite, and any other value satellite-streets.
        int style = UserInfoHelper.getInstance().getRouteMapBoxStyle();
        if (style == 0) {
            loadMap("mapbox://styles/mapbox/outdoors-v11");
        } else if (style == 1) {
            loadMap("mapbox://styles/mapbox/satellite-v9");
        } else {
            loadMap("mapbox://styles/mapbox/satellite-streets-v11");
        }
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit fragment is dismissed before the camera recentres on the
                // current-location marker at zoom 15.
                if (editMarkPoiDialog != null) {
                    editMarkPoiDialog.dismiss();
                }
                if (curPoint != null)
                    moveCamera(curPoint.getPoint());
            }
        });

        setApplyNavigationBars();
        // Registration is guarded so a second call cannot throw. onDestroy removes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        LocationHelper.getInstance().getCurLocation();
    }

    private void loadMap(String url) {
        MapBoxUtils.setupMap(mapView);
        // Managers are created only while pointAnnotationManager is null, so a repeated loadMap
        // call does not stack extra layers or click listeners. The polyline config passes
        // "point_layer" as its below-layer id, which keeps the track under the markers.
        AnnotationPlugin annotationPlugin = (AnnotationPlugin) mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        if (annotationPlugin != null) {
            if (pointAnnotationManager == null) {
                pointAnnotationManager = (PointAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation,
                        new AnnotationConfig("", "point_layer", "point_source"));
                polylineAnnotationManager = (PolylineAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PolylineAnnotation,
                        new AnnotationConfig("point_layer", "line_layer", "line_source"));
                pointAnnotationManager.addClickListener(new OnPointAnnotationClickListener() {
                    @Override
                    public boolean onAnnotationClick(@NonNull PointAnnotation annotation) {
                        // Only mark points carry object data. Taps on waypoint labels, the
                        // location marker or selMarker still return true and are consumed without
                        // action.
                        JsonElement data = annotation.getData();
                        if (data != null && data.isJsonObject()) {
                            JsonObject obj = data.getAsJsonObject();
                            if (obj != null) {
                                int index = -1;
                                // Linear search for the matching id. The index found belongs to
                                // markPointInfoList, which is what showEditPoiDialog expects, not
                                // markPointList.
                                int id = obj.get("id").getAsInt();
                                for (int i = 0; i < markPointInfoList.size(); i++) {
                                    MarkPointInfo markPointInfo = markPointInfoList.get(i);
                                    if (markPointInfo.getId() == id) {
                                        index = i;
                                        break;
                                    }
                                }
                                if (index != -1) {
                                    showEditPoiDialog(index);
                                }
                                return true;
                            }
                        }
                        return true;
                    }
                });
            }
        }

        if (gesturesPlugin == null) {
            gesturesPlugin = (GesturesPlugin) mapView.getPlugin("MAPBOX_GESTURES_PLUGIN_ID");
            if (gesturesPlugin != null) {
                // Returns false so the tap is not consumed and other handlers still see it. The
                // long-press handler below returns true.
                gesturesPlugin.addOnMapClickListener((OnMapClickListener) point -> {
                    if (editMarkPoiDialog != null) {
                        editMarkPoiDialog.dismiss();
                    }
                    return false;
                });
                gesturesPlugin.addOnMapLongClickListener(new OnMapLongClickListener() {
                    @Override
                    public boolean onMapLongClick(@NonNull Point point) {
                        if (editMarkPoiDialog != null) {
                            editMarkPoiDialog.dismiss();
                        }
                        return true;
                    }
                });
            }
        }

        mapboxMap = mapView.getMapboxMap();
        MapboxHelper helper = new MapboxHelper();
        // Everything below needs the loaded style. The current-location marker is created first at
        // (0,0) until a fix arrives. With SOURCE z-order, annotations created later draw over
        // earlier ones, so the route markers sit above it.
        mapboxMap.loadStyle(helper.createStyle(url), style -> {
            StyleInterfaceExtensionKt.localizeLabels(style, Locale.getDefault());
            View view = LayoutInflater.from(this).inflate(R.layout.a_map_mark, mapView, false);
            Bitmap createBitmap = BitmapUtils.generate(view);
            curPoint = createPoint(Point.fromLngLat(0, 0), createBitmap);
            // With no waypoints only the track ends are marked. For 50 track points, A goes on
            // trkptList[0] and B on trkptList[49].
            if (wptList.size() == 0) {
                if (trkptList.size() > 0) {
                    View viewMark = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
                    TextView tvName = viewMark.findViewById(R.id.tv_name);
                    tvName.setText("A");
                    Bitmap createBitmapMark = BitmapUtils.generate(viewMark);
                    createPoint(trkptList.get(0), createBitmapMark);

                    View viewMarkEnd = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
                    TextView tvName2 = viewMarkEnd.findViewById(R.id.tv_name);
                    tvName2.setText("B");
                    Bitmap createBitmapMarkEnd = BitmapUtils.generate(viewMarkEnd);
                    createPoint(trkptList.get(trkptList.size() - 1), createBitmapMarkEnd);
                }
            } else {
                // Labels run A, 1, 2, …, B. For 4 waypoints that gives A, 1, 2, B. A single
                // waypoint gets only A, because the i == 0 branch wins.
                for (int i = 0; i < wptList.size(); i++) {
                    View viewMark = LayoutInflater.from(this).inflate(R.layout.view_mark_route, mapView, false);
                    TextView tvName = viewMark.findViewById(R.id.tv_name);
                    if (i == 0) {
                        tvName.setText("A");
                    } else if (i == wptList.size() - 1) {
                        tvName.setText("B");
                    } else {
                        tvName.setText(String.valueOf(i));
                    }
                    Bitmap createBitmapMark = BitmapUtils.generate(viewMark);
                    createPoint(wptList.get(i), createBitmapMark);
                }
            }

            // Fits the whole track with 100 dp padding on each side, bearing 0 and pitch 0, before
            // the line itself is drawn.
            CameraOptions cameraOptions = mapboxMap.cameraForGeometry(
                    LineString.fromLngLats(trkptList),
                    new EdgeInsets(dipToPx(100.0F), dipToPx(100.0F), dipToPx(100.0F), dipToPx(100.0F)), 0.0, 0.0);
            mapboxMap.setCamera(cameraOptions);
            createPolyline(trkptList);
            // Each mark point first gets a plain view_mark_point bitmap and its id tag. Its real
            // icon replaces the bitmap asynchronously once every annotation exists.
            if (markPointInfoList != null && markPointInfoList.size() > 0) {
                for (MarkPointInfo info : markPointInfoList) {
                    if (info.getPointTypeEntity() == null) continue;
                    double lat = info.getLat();
                    double lng = info.getLng();
                    View view1 = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                    Bitmap createBitmapMark = BitmapUtils.generate(view1);
                    PointAnnotation pointAnnotation = createPoint(Point.fromLngLat(lng, lat), createBitmapMark);
                    if (pointAnnotation != null) {
                        JsonObject obj = new JsonObject();
                        obj.addProperty("id", info.getId());
                        pointAnnotation.setData(obj);
                        markPointList.add(pointAnnotation);
                    }
                }
                for (int i = 0; i < markPointList.size(); i++) {
                    loadMarkPointIcon(i);
                }
            }
        });
    }

    /**
     * Replaces the placeholder icon of markPointList[pos] once Glide delivers the image. The URL
     * is read from the MarkPointInfo whose id the annotation stores.
     */
    private void loadMarkPointIcon(int pos) {
        // pos is captured, so the callback updates the same annotation however late the image
        // arrives. The drawable is rendered into a fresh view_mark_point layout. updatePoint then
        // pushes the new bitmap, because changing the annotation object alone does not redraw it.
        Glide.with(this).load(findMarkPointInfo(markPointList.get(pos)).getPointTypeEntity().getPointsTypeUrl())
                .dontAnimate()
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivMark = view.findViewById(R.id.iv_poi);
                        ivMark.setImageDrawable(resource);
                        markPointList.get(pos).setIconImageBitmap(BitmapUtils.generate(view));
                        updatePoint(markPointList.get(pos));
                    }
                });
    }

    /**
     * Returns the first entry whose id matches and whose point type is set. It returns null when
     * none does.
     */
    private MarkPointInfo findMarkPointInfo(PointAnnotation annotation) {
        int id = annotation.getData().getAsJsonObject().get("id").getAsInt();
        for (MarkPointInfo info : markPointInfoList) {
            if (info.getId() == id && info.getPointTypeEntity() != null) return info;
        }
        return null;
    }

    /**
     * Matches on the id stored in each annotation's data and returns null when no annotation
     * carries that id.
     */
    private PointAnnotation findMarkPoint(int id) {
        for (PointAnnotation annotation : markPointList) {
            if (annotation.getData().getAsJsonObject().get("id").getAsInt() == id) return annotation;
        }
        return null;
    }

    /**
     * Draws the track with round joins, width 8, in main_color. It returns null when the manager
     * was never created.
     */
    private PolylineAnnotation createPolyline(List<Point> list) {
        if (polylineAnnotationManager != null) {
            PolylineAnnotationOptions options = new PolylineAnnotationOptions().withPoints(list)
                    .withLineJoin(LineJoin.ROUND).withLineColor(getResColor(R.color.main_color)).withLineWidth(8);
            return polylineAnnotationManager.create(options);
        }
        return null;
    }

    /**
     * Re-applies SOURCE z-order on every call. It returns null when the manager is missing, which
     * the mark point loop checks before tagging.
     */
    private PointAnnotation createPoint(Point point, Bitmap bitmap) {
        if (pointAnnotationManager != null) {
            PointAnnotationOptions options = new PointAnnotationOptions().withPoint(point).withIconImage(bitmap);
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            return pointAnnotationManager.create(options);
        }
        return null;
    }

    /**
     * Changes only the centre and zoom and leaves bearing and pitch as they are.
     */
    private void moveCamera(Point point) {
        CameraOptions cameraOptions = new CameraOptions.Builder()
                .center(point)
                .zoom(15.0)
                .build();
        mapboxMap.setCamera(cameraOptions);
    }

    /**
     * Runs on the main thread. The marker is skipped only when both latitude and longitude equal
     * -1. It is then moved to the helper's latest coordinates and redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent event) {
        if (LocationHelper.getInstance().getLatitude() != -1 || LocationHelper.getInstance().getLongitude() != -1) {
            if (curPoint != null) {
                curPoint.setPoint(Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude()));
                updatePoint(curPoint);
            }
        }
    }

    /**
     * Null checks let callers pass the result of createPoint or a lookup directly.
     */
    private void updatePoint(PointAnnotation pointAnnotation) {
        if (pointAnnotationManager != null && pointAnnotation != null) {
            pointAnnotationManager.update(pointAnnotation);
        }
    }

    private void initView() {
        mapView = findViewById(R.id.mapView);
        ivClose = findViewById(R.id.iv_close);
        ivLocation = findViewById(R.id.iv_location);
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible edit fragment and leaves the activity only when none is
        // showing.
        if (editMarkPoiDialog != null && editMarkPoiDialog.isFragmentVisible()) {
            editMarkPoiDialog.dismiss();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * pos indexes markPointInfoList. Any previous fragment is dismissed, and a new one replaces
     * whatever is in fl_content.
     */
    private void showEditPoiDialog(int pos) {
        if (editMarkPoiDialog != null) {
            editMarkPoiDialog.dismiss();
        }

        editMarkPoiDialog = new EditMarkPointFragment();
        editMarkPoiDialog.setMarkPointInfo(markPointInfoList.get(pos));
        editMarkPoiDialog.setCallBack(new EditMarkPointFragment.CallBack() {
            @Override
            public void onClose() {
                if (selMarker != null) {
                    // On close, selMarker is moved to (-200, -200) rather than deleted, so the
                    // next selection can reuse it. The fragment is then hidden if it is visible.
                    selMarker.setPoint(Point.fromLngLat(-200, -200));
                    updatePoint(selMarker);
                }
                if (editMarkPoiDialog != null && editMarkPoiDialog.isFragmentVisible()) {
                    getSupportFragmentManager().beginTransaction().hide(editMarkPoiDialog).commitAllowingStateLoss();
                }
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, editMarkPoiDialog).commitAllowingStateLoss();

        // The tapped mark point's annotation is found by id. Once the type image loads, selMarker
        // is placed at that annotation's position with the view_mark_point_big icon. It is created
        // the first time and moved on later selections.
        PointAnnotation marker = findMarkPoint(markPointInfoList.get(pos).getId());
        PointTypeEntity pointTypeEntity = markPointInfoList.get(pos).getPointTypeEntity();
        Glide.with(this).load(pointTypeEntity.getPointsTypeUrl())
                .dontAnimate()
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_point_big, mapView, false);
                        ImageView ivMark = view.findViewById(R.id.iv_poi);
                        ivMark.setImageDrawable(resource);
                        if (selMarker == null) {
                            selMarker = createPoint(marker.getPoint(), BitmapUtils.generate(view));
                        } else {
                            selMarker.setPoint(marker.getPoint());
                            selMarker.setIconImageBitmap(BitmapUtils.generate(view));
                            updatePoint(selMarker);
                        }
                    }
                });
    }
}
