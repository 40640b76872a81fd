/*
 * Shows one recorded ride on a Mapbox map, with start and end pins, cumulative lap distance
 * labels, a style picker and a 2D/3D tilt toggle. onCreate loads the record named by the intent
 * and restores the saved style and face preference. It then calls loadMap, which builds a style
 * from the route and its speed segments. The style-loaded callback runs updateMap, which places
 * markers, fits the camera, adds lap labels and starts the pitch animation, but only on the first
 * load. After that, a pitch listener keeps curPitch, isShow3d, the toggle label and the stored
 * face setting in step with the camera, while switch3d and style clicks drive changes.
 */
package com.belrerio.mema;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.EdgeInsets;
import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.localization.StyleInterfaceExtensionKt;
import com.mapbox.maps.extension.style.StyleContract;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin;
import com.mapbox.maps.extension.style.layers.properties.generated.SymbolZOrder;
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;
import com.mapbox.maps.plugin.animation.CameraAnimatorChangeListener;
import com.mapbox.maps.plugin.animation.MapAnimationOptions;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.RecordData;
import com.belrerio.mema.customview.MapBottomView;
import com.belrerio.mema.dialog.PermissionDialog;
import com.belrerio.mema.network.bean.LapBean;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.utils.BitmapUtils;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.MapBoxUtils;
import com.belrerio.mema.utils.MapboxHelper;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivMapClose;
    private MapView mapView;
    private ImageView ivMapSelect;
    private MapBottomView mbvSelectMap;
    private TextView tvSwitchMapShow;
    /**
     * True when the map is tilted; the pitch listener overwrites it from the real camera pitch, so
     * it can lag behind switch3d until the animation reports.
     */
    private boolean isShow3d;
    private CameraAnimationsPlugin cameraAnimationsPlugin;
    private PermissionDialog permissionDialog;
    private RecordData recordData;
    /**
     * URL of the style last passed to loadMap past its guards; null until the first load, so the
     * first call is never skipped as a repeat.
     */
    private String curStyle;
    /**
     * Camera insets in pixels, 40dp left/right and 80dp top/bottom, used when fitting the whole
     * route in updateMap.
     */
    private int paddingLR;
    private int paddingTB;
    /**
     * Guards updateMap so markers, camera fit, lap labels and the pitch animation happen once,
     * although loadMap reloads the style on every style switch.
     */
    private boolean isFirst = true;
    private PointAnnotationManager pointAnnotationManager;
    private PolylineAnnotationManager polylineAnnotationManager;
    /**
     * Last pitch reported by myCameraChangeListener; switch3d uses it to compute a relative pitch
     * delta.
     */
    private double curPitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // Falls back to id 0 when the extra is absent.
        long id = getIntent().getLongExtra("motionId", 0L);
        recordData = recordViewModel.getRecordData(id);
        initView();

        // Tapping anywhere on the map closes the style picker; returning false leaves the click
        // unconsumed for other listeners.
        GesturesPlugin gesturesPlugin = (GesturesPlugin) mapView.getPlugin("MAPBOX_GESTURES_PLUGIN_ID");
        if (gesturesPlugin != null) {
            gesturesPlugin.addOnMapClickListener(point -> {
                mbvSelectMap.setVisibility(View.GONE);
                return false;
            });
        }
        MapBoxUtils.setupMap(mapView);
        cameraAnimationsPlugin = (CameraAnimationsPlugin) mapView.getPlugin("MAPBOX_CAMERA_PLUGIN_ID");
        paddingLR = dipToPx(40);
        paddingTB = dipToPx(80);

        String curMapStyle = UserInfoHelper.getInstance().getCurMapStyle();
        // Stored face 1 means 3D; any other value starts in 2D.
        isShow3d = UserInfoHelper.getInstance().getCurMapFace() == 1;
        if (isShow3d) {
            tvSwitchMapShow.setText(getResString(R.string.map_3d));
        } else {
            tvSwitchMapShow.setText(getResString(R.string.map_2d));
        }
        // No saved style means outdoors, picker item 0; a saved URL that is neither outdoors nor
        // satellite is shown as item 2, satellite-streets.
        if (TextUtils.isEmpty(curMapStyle)) {
            String url = "mapbox://styles/mapbox/outdoors-v11";
            loadMap(url);
            mbvSelectMap.setSelect(0);
        } else {
            loadMap(curMapStyle);
            if (curMapStyle.equals("mapbox://styles/mapbox/outdoors-v11")) {
                mbvSelectMap.setSelect(0);
            } else if (curMapStyle.equals("mapbox://styles/mapbox/satellite-v9")) {
                mbvSelectMap.setSelect(1);
            } else {
                mbvSelectMap.setSelect(2);
            }
        }

        ivMapClose.setOnClickListener(this);
        ivMapSelect.setOnClickListener(this);
        mbvSelectMap.setOnClick(this);
        tvSwitchMapShow.setOnClickListener(this);
        setApplyNavigationBars();
    }

    private void loadMap(String url) {
        // Re-selecting the current style does nothing, which keeps picker clicks from reloading an
        // identical map.
        if (!TextUtils.isEmpty(curStyle) && curStyle.equals(url)) return;

        // An empty route stops here before curStyle is stored or any annotation exists, which also
        // protects updateMap, since it reads the first and last route points.
        if (recordData.routeCoordinates.size() == 0) return;
        mapView.getMapboxMap().loadStyleUri("");
        AnnotationPlugin annotationPlugin = (AnnotationPlugin) mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        if (annotationPlugin != null) {
            // The managers are created once and reused for later styles; the line config names
            // point_layer as the layer to sit below, so route polylines draw beneath the markers.
            if (pointAnnotationManager == null) {
                AnnotationConfig pointAnnotationConfig = new AnnotationConfig(
                        "", "point_layer", "point_source");
                pointAnnotationManager = (PointAnnotationManager) annotationPlugin
                        .createAnnotationManager(AnnotationType.PointAnnotation, pointAnnotationConfig);
                AnnotationConfig lineAnnotationConfig = new AnnotationConfig(
                        "point_layer", "line_layer", "line_source");
                polylineAnnotationManager = (PolylineAnnotationManager) annotationPlugin
                        .createAnnotationManager(AnnotationType.PolylineAnnotation, lineAnnotationConfig);
            }
        }
        // Stored and persisted before the asynchronous style load finishes, so the chosen style is
        // remembered even if the activity closes first.
        this.curStyle = url;
        UserInfoHelper.getInstance().setCurMapStyle(url);
        MapboxHelper mapboxHelper = new MapboxHelper();
        StyleContract.StyleExtension styleExtension;
        // With speed segments the route is coloured per segment; otherwise it is drawn in the
        // single main colour.
        if (recordData.speedLineList != null && recordData.speedLineList.size() > 0) {
            styleExtension = mapboxHelper.createStyle(recordData.routeCoordinates, url, recordData.speedLineList);
        } else {
            styleExtension = mapboxHelper.createStyle(recordData.routeCoordinates, url, getResColor(R.color.main_color));
        }
        // Runs after the style is ready: map labels are switched to the device locale, then
        // updateMap adds the annotations.
        mapView.getMapboxMap().loadStyle(styleExtension, style -> {
            StyleInterfaceExtensionKt.localizeLabels(style, Locale.getDefault());
            updateMap();
        });
    }

    private void updateMap() {
        if (isFirst) {
            isFirst = false;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_start_1);
            // Both pins are scaled to 23x30 dp, and the BOTTOM anchor in createPoint puts the pin
            // tip on the coordinate.
            bitmap = Bitmap.createScaledBitmap(bitmap, dipToPx(23), dipToPx(30), true);
            createPoint(recordData.routeCoordinates.get(0), bitmap);
            Bitmap endBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_end_1);
            endBitmap = Bitmap.createScaledBitmap(endBitmap, dipToPx(23), dipToPx(30), true);
            createPoint(recordData.routeCoordinates.get(recordData.routeCoordinates.size() - 1), endBitmap);
            // Fits the full route inside the padding with bearing 0 and pitch 0, so the tilt below
            // always starts from a flat view.
            CameraOptions cameraOptions = mapView.getMapboxMap().cameraForGeometry(
                    LineString.fromLngLats(recordData.routeCoordinates),
                    new EdgeInsets(paddingTB, paddingLR, paddingTB, paddingLR),
                    0.0, 0.0);
            mapView.getMapboxMap().setCamera(cameraOptions);
            initLap();

            // pitchBy is relative: from the flat fit, +70 tilts to 70 degrees over two seconds,
            // while -85 lowers the pitch and so keeps it flat.
            if (isShow3d) {
                if (cameraAnimationsPlugin != null) {
                    cameraAnimationsPlugin.pitchBy(70.0, new MapAnimationOptions
                            .Builder()
                            .duration(2000)
                            .build());
                }
            } else {
                if (cameraAnimationsPlugin != null) {
                    cameraAnimationsPlugin.pitchBy(-85.0, new MapAnimationOptions
                            .Builder()
                            .duration(2000)
                            .build());
                }
            }
            // From here on, each pitch change feeds myCameraChangeListener; onDestroy removes it.
            if (cameraAnimationsPlugin != null)
                cameraAnimationsPlugin.addCameraPitchChangeListener(myCameraChangeListener);
        }
    }

    /**
     * Draws one label per lap end except the last, then the total distance at the route end. Laps
     * whose end coordinates are empty or unparsable get no label, and their distance is not
     * counted. Example: laps of 1000, 1000 and 500 with a total of 2500 give labels for 1000 and
     * 2000 at the first two lap ends, then 2500 at the finish.
     */
    private void initLap() {
        if (recordData.mMotionDetailsResponse != null) {
            MotionCyclingResponseVoBean mMotionCyclingResponseVoBean = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();
            if (mMotionCyclingResponseVoBean != null) {
                String lapJson = mMotionCyclingResponseVoBean.getLap();
                if (!TextUtils.isEmpty(lapJson)) {
                    List<LapBean> lapBeanList = (List<LapBean>) GsonUtils.json2Bean(lapJson, new TypeToken<List<LapBean>>() {
                    }.getType());
                    // A single lap gets no labels at all, not even the total, since its end is the
                    // route end.
                    if (lapBeanList != null && lapBeanList.size() > 1) {
                        int distance = 0;
                        // Stops before the last lap because createTotalPoint labels the finish.
                        for (int i = 0; i < lapBeanList.size() - 1; i++) {
                            if (!TextUtils.isEmpty(lapBeanList.get(i).geteLongitude()) && !TextUtils.isEmpty(lapBeanList.get(i).geteLatitude())) {
                                Point point = null;
                                try {
                                    point = Point.fromLngLat(Double.parseDouble(lapBeanList.get(i).geteLongitude()), Double.parseDouble(lapBeanList.get(i).geteLatitude()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (point != null) {
                                    // Each distance is truncated to int before it is added, so the
                                    // running sum is whole units.
                                    distance += lapBeanList.get(i).getDistance().intValue();
                                    MotionCyclingResponseVoBean m = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();
                                    double motionDistance = m.getDistance() == null ? 0 : m.getDistance().doubleValue();
                                    // A cumulative value equal to the ride total is not drawn
                                    // here, because createTotalPoint already places that value at
                                    // the route end.
                                    if (distance != motionDistance) {
                                        Bitmap bitmap = generateBitmap(UnitConversionUtil.distanceSetting((double) distance).getValue());
                                        createPoint(point, bitmap);
                                    }
                                }
                            }
                        }
                        createTotalPoint();
                    }
                }
            }
        }
    }

    /**
     * The total label is placed at the last route point, the same spot as the end pin, and gets
     * the -20 vertical icon offset.
     */
    private void createTotalPoint() {
        Point point = recordData.routeCoordinates.get(recordData.routeCoordinates.size() - 1);
        MotionCyclingResponseVoBean m = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();
        double motionDistance = m.getDistance() == null ? 0 : m.getDistance().doubleValue();
        // A missing ride distance is shown as 0.
        Bitmap bitmap = generateBitmap(UnitConversionUtil.distanceSetting(motionDistance).getValue());
        createPoint(point, bitmap, -20);
    }

    private View bubbleLayout;
    private TextView titleTextView;

    /**
     * One inflated bubble view is reused for every label: each call overwrites its text and
     * renders it to a new bitmap, so results stay correct only because each bitmap is made before
     * the next call.
     */
    private Bitmap generateBitmap(String text) {
        if (bubbleLayout == null) {
            bubbleLayout = LayoutInflater.from(this).inflate(R.layout.layout_map_lap, null);
            titleTextView = bubbleLayout.findViewById(R.id.tv_lap);
            titleTextView.setText(text);
        }
        titleTextView.setText(text);
        return BitmapUtils.generate(bubbleLayout);
    }

    /**
     * Returns quietly if the annotation plugin was unavailable. SOURCE z-order draws symbols in
     * creation order, so later markers such as lap labels stack above the start and end pins.
     */
    private void createPoint(Point point, Bitmap bitmap) {
        if (pointAnnotationManager == null) return;
        PointAnnotationOptions options = new PointAnnotationOptions()
                .withPoint(point)
                .withIconImage(bitmap)
                .withIconAnchor(IconAnchor.BOTTOM);
        pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
        pointAnnotationManager.create(options);
    }

    /**
     * Same as the two-argument form but with an icon offset of [0, offset]; a negative offset
     * shifts the icon upward.
     */
    private void createPoint(Point point, Bitmap bitmap, int offset) {
        if (pointAnnotationManager == null) return;
        List<Double> offsets = new ArrayList<>();
        offsets.add(0.0);
        offsets.add((double) offset);
        PointAnnotationOptions options = new PointAnnotationOptions()
                .withPoint(point)
                .withIconImage(bitmap)
                .withIconOffset(offsets)
                .withIconAnchor(IconAnchor.BOTTOM);
        pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
        pointAnnotationManager.create(options);
    }

    /**
     * Returns null when no polyline manager exists; otherwise adds a 4-wide round-joined line in
     * color_5b through the given points.
     */
    private PolylineAnnotation createPolyline(List<Point> point) {
        if (polylineAnnotationManager == null) return null;
        PolylineAnnotationOptions polylineAnnotationOptions = new PolylineAnnotationOptions()
                .withPoints(point)
                .withLineJoin(LineJoin.ROUND)
                .withLineColor(getResColor(R.color.color_5b))
                .withLineWidth(4);
        return polylineAnnotationManager.create(polylineAnnotationOptions);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_map_close) {
            finish();
        } else if (id == R.id.iv_map_select) {
            // The picker button toggles the picker's visibility.
            if (mbvSelectMap.getVisibility() == View.VISIBLE) {
                mbvSelectMap.setVisibility(View.GONE);
            } else {
                mbvSelectMap.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.ll_map_item1) {
            // Each style item marks its index, closes the picker and loads its URL; loadMap
            // ignores the click if that style is already shown.
            mbvSelectMap.setSelect(0);
            mbvSelectMap.setVisibility(View.GONE);
            String url = "mapbox://styles/mapbox/outdoors-v11";
            loadMap(url);

        } else if (id == R.id.ll_map_item2) {
            mbvSelectMap.setSelect(1);
            mbvSelectMap.setVisibility(View.GONE);
            String url = "mapbox://styles/mapbox/satellite-v9";//卫星图
            loadMap(url);
        } else if (id == R.id.ll_map_item3) {
            mbvSelectMap.setSelect(2);
            mbvSelectMap.setVisibility(View.GONE);
            String url = "mapbox://styles/mapbox/satellite-streets-v11";//卫星图
            loadMap(url);
        } else if (id == R.id.ll_map_item4) {
            mbvSelectMap.setSelect(3);
            mbvSelectMap.setVisibility(View.GONE);
        } else if (id == R.id.tv_switch_map_show) {
            // Users below level 1 get the unlock dialog naming level 1, and the view is not
            // toggled.
            if (UserInfoHelper.getInstance().getLevel() < 1) {
                showTipDialog(1);
                return;
            }
            mbvSelectMap.setVisibility(View.GONE);
            switch3d();
        }
    }

    /**
     * Flips the mode, persists it as face 1 or 0, then animates the pitch.
     */
    private void switch3d() {
        isShow3d = !isShow3d;
        if (isShow3d) {
            UserInfoHelper.getInstance().setCurMapFace(1);
            // Tilts up to exactly 70 using a relative delta: with curPitch 30 it pitches by 40. It
            // does nothing once the pitch is already 70 or more.
            if (cameraAnimationsPlugin != null && curPitch < 70) {
                cameraAnimationsPlugin.pitchBy(70 - curPitch, new MapAnimationOptions
                        .Builder()
                        .duration(2000)
                        .build());
            }
        } else {
            UserInfoHelper.getInstance().setCurMapFace(0);
            if (cameraAnimationsPlugin != null) {
                // Lowers the pitch by 85 degrees whatever the current tilt, to return to the flat
                // view.
                cameraAnimationsPlugin.pitchBy(-85, new MapAnimationOptions
                        .Builder()
                        .duration(2000)
                        .build());
            }
        }
    }

    private void initView() {
        mapView = findViewById(R.id.mapView);
        ivMapClose = findViewById(R.id.iv_map_close);
        ivMapSelect = findViewById(R.id.iv_map_select);
        mbvSelectMap = findViewById(R.id.mbv_select_map);
        tvSwitchMapShow = findViewById(R.id.tv_switch_map_show);
    }

    /**
     * Builds a new dialog each time; the field keeps only the latest one for onDestroy to close.
     */
    private void showTipDialog(int level) {
        permissionDialog = new PermissionDialog(this);
        // The level fills the format argument in the bg_unlock text.
        String content = String.format(getResString(R.string.bg_unlock), level);
        permissionDialog.getTvContent().setText(content);
        permissionDialog.show();
    }

    /**
     * Treats any non-zero pitch as 3D, so the label and stored face follow the camera, including
     * mid-animation values and tilts made by gestures.
     */
    private final CameraAnimatorChangeListener<Double> myCameraChangeListener = new CameraAnimatorChangeListener<Double>() {
        @Override
        public void onChanged(Double aDouble) {
            curPitch = aDouble;
            isShow3d = curPitch != 0;
            if (isShow3d) {
                tvSwitchMapShow.setText(getResString(R.string.map_3d));
                // Writes the preference only when it differs, avoiding a store on every animation
                // frame.
                if (UserInfoHelper.getInstance().getCurMapFace() != 1 && UserInfoHelper.getInstance() != null) {
                    UserInfoHelper.getInstance().setCurMapFace(1);
                }
            } else {
                tvSwitchMapShow.setText(getResString(R.string.map_2d));
                if (UserInfoHelper.getInstance().getCurMapFace() != 0) {
                    UserInfoHelper.getInstance().setCurMapFace(0);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog still showing, then detaches the pitch listener registered in
        // updateMap.
        closeDialogSafety(permissionDialog);
        if (cameraAnimationsPlugin != null) {
            cameraAnimationsPlugin.removeCameraPitchChangeListener(myCameraChangeListener);
        }
    }
}
