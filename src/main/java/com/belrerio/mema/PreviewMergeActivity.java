/*
 * Builds a preview of several stored rides merged into one, then writes, uploads and registers the
 * merged FIT file. onCreate loads the ride list and the user's heart-rate and power zone bounds,
 * then downloads each ride's FIT file in turn. The files are decoded into per-point database rows,
 * read back as coordinate lists, and drawn as one coloured line plus a start, numbered or end
 * marker per ride. Tapping next starts a second chain: encodeFit writes all rows as a single FIT
 * activity while counting zone hits and summing lap and session totals, the file goes to object
 * storage with temporary credentials, and uploadRecord posts the summary before opening the detail
 * screen. Steps pass results through fields (fitFileList, createFilePath, aliossUrl, locations,
 * mergeSessionMesg, the zone arrays), so each step must finish before the next reads them.
 */
package com.belrerio.mema;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.garmin.fit.ActivityMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.LapMesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;
import com.garmin.fit.SubSport;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.EdgeInsets;
import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.localization.StyleInterfaceExtensionKt;
import com.mapbox.maps.extension.style.StyleContract;
import com.mapbox.maps.extension.style.StyleExtensionImpl;
import com.mapbox.maps.extension.style.image.ImageExtensionImpl;
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin;
import com.mapbox.maps.extension.style.layers.properties.generated.SymbolZOrder;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.CyclingRecord;
import com.belrerio.mema.bean.RecordData;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.HeartZoneEntity;
import com.belrerio.mema.db.entity.PowerZoneEntity;
import com.belrerio.mema.db.entity.RecordMergeEntity;
import com.belrerio.mema.db.entity.RecordSessionEntity;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.eventbus.MergeOkEvent;
import com.belrerio.mema.fit.DecodeHelper;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.request.AddRecordRequest;
import com.belrerio.mema.network.download.FileDownloadCallback;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BitmapUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.MapBoxUtils;
import com.belrerio.mema.utils.MapboxHelper;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.utils.WorkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 预览合并页面
 */
public class PreviewMergeActivity extends BaseActivity {

    private CommonTitleView ctvTitle;

    private MapView mapView;

    /**
     * Rides being merged. The order of mergeList decides download order, which file is paired with
     * which record id when decoding, each line's colour, each marker's number and the date shown
     * on it.
     */
    private RecordData recordData;

    /**
     * Downloaded files kept in mergeList order, because startPairFit pairs entry i with the id of
     * mergeList entry i. merge() clears it before a new download run.
     */
    private final List<File> fitFileList = new ArrayList<>();

    /**
     * Created in loadMap from the annotation plugin. While it is null, createPolyline draws
     * nothing and returns null.
     */
    private PolylineAnnotationManager polylineAnnotationManager;

    /**
     * Created in loadMap. Until then addPoint returns null, so location events that arrive before
     * the map is set up leave curPoint empty and the next event tries again.
     */
    private PointAnnotationManager pointAnnotationManager;

    /**
     * Marker for the device location. The first usable location event creates it, and later events
     * move it instead of adding new markers.
     */
    private PointAnnotation curPoint;

    private TextView tvNext;

    private TextView tvMsg;

    /**
     * Wall-clock millis taken when merge() starts. It is read only when the style has loaded, to
     * log the total preparation time in whole seconds.
     */
    private long startTime;

    /**
     * Path of the merged FIT file written by encodeFit. The OSS upload reads it, and WorkUtils
     * gets it after the record is saved.
     */
    private String createFilePath;

    /**
     * Public URL of the uploaded file, set on the IO thread by uploadALiOSS and sent as the fit
     * URL by uploadRecord.
     */
    private String aliossUrl;

    /**
     * Sampled route as "lat,lon|lat,lon" text, built once the style loads. It stays empty when no
     * ride has any coordinates.
     */
    private String locations = "";

    /**
     * Number of records that fall in each of the five heart-rate zones. startMergeNewFit recreates
     * it on every tap, so a retry after a failure does not count records twice.
     */
    private int[] hrDataZone;

    /**
     * Number of records that fall in each of the seven power zones, reset and filled the same way
     * as hrDataZone.
     */
    private int[] powerDataZone;

    /**
     * Five heart-rate bounds read in onCreate. They must be filled before encodeFit calls hrZone.
     */
    private int[] userHeartRateZone;

    /**
     * Seven power bounds read in onCreate and used by powerZone.
     */
    private int[] userPowerZone;

    /**
     * Summary written by encodeFit and read only by uploadRecord, so uploadRecord depends on a
     * finished encodeFit in the same tap.
     */
    private SessionMesg mergeSessionMesg;

    /**
     * Collects the images, sources and symbol layers of all markers during updateMap. It becomes a
     * style only afterwards, so it must be created first.
     */
    private StyleExtensionImpl.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_merge);

        // Views must be bound before the title, text and map calls below use them.
        initView();

        ctvTitle.setBackClick(this);
        // The id defaults to 0 when the extra is missing. The view model turns it into the
        // RecordData whose mergeList drives every later step.
        long motionId = getIntent().getLongExtra("motionId", 0L);
        recordData = recordViewModel.getRecordData(motionId);
        // Sums the stored distance of each ride for the header. For example, rides of 12000 and
        // 8000 give 20000 before unit conversion.
        double totalDistance = 0.0;
        for (CyclingRecord record : recordData.mergeList) {
            totalDistance += record.getRowsBean().getDistance();
        }

        // Converts the summed distance into the value and unit pair that the message line shows.
        UnitBean unitBean = UnitConversionUtil.distanceSetting(totalDistance);

        // The header joins the ride count and the converted distance with two spaces. For example,
        // three rides make the count part end in "3" followed by the item word.
        String amountMsg = getResString(R.string.merge_amount) + "：" + recordData.mergeList.size() + getResString(R.string.item);
        String distanceMsg = getResString(R.string.total_mileage_1) + "：" + unitBean.getValue() + unitBean.getUnit();
        String msg = amountMsg + "  " + distanceMsg;
        tvMsg.setText(msg);

        MapBoxUtils.setupMap(mapView);

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated quick taps are dropped, so the encode and upload chain starts only once
                // per tap burst.
                if (isFastClick()) {
                    return;
                }
                // The dialog can't be cancelled. It stays up until a failure branch or the final
                // upload response hides it.
                showNoCancelLoadingDialog();
                startMergeNewFit();
            }
        });
        userHeartRateZone = new int[5];
        // The five max values from the user's heart zone row become the bounds that hrZone
        // compares against.
        HeartZoneEntity heartZoneEntity = DbUtils.queryHeartZoneEntity(UserInfoHelper.getInstance().getUserId());
        userHeartRateZone[0] = heartZoneEntity.getMaxZoneValue1();
        userHeartRateZone[1] = heartZoneEntity.getMaxZoneValue2();
        userHeartRateZone[2] = heartZoneEntity.getMaxZoneValue3();
        userHeartRateZone[3] = heartZoneEntity.getMaxZoneValue4();
        userHeartRateZone[4] = heartZoneEntity.getMaxZoneValue5();
        logMsg("userHeartRateZone==" + Arrays.toString(userHeartRateZone));

        userPowerZone = new int[7];
        // The seven zone values from the user's power zone row become the bounds used by
        // powerZone.
        PowerZoneEntity powerZoneEntity = DbUtils.queryPowerZoneEntity(UserInfoHelper.getInstance().getUserId());
        userPowerZone[0] = powerZoneEntity.getZoneValue1();
        userPowerZone[1] = powerZoneEntity.getZoneValue2();
        userPowerZone[2] = powerZoneEntity.getZoneValue3();
        userPowerZone[3] = powerZoneEntity.getZoneValue4();
        userPowerZone[4] = powerZoneEntity.getZoneValue5();
        userPowerZone[5] = powerZoneEntity.getZoneValue6();
        userPowerZone[6] = powerZoneEntity.getZoneValue7();
        logMsg("userPowerZone==" + Arrays.toString(userPowerZone));

        // Starts the preparation chain: download, decode, read points, draw.
        merge();

        // EventBus throws when the same subscriber registers twice, so registration is guarded
        // here and undone in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Asks for the current location. The result arrives later as a GetLocationEvent handled by
        // getLocationEvent.
        LocationHelper.getInstance().getCurLocation();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    private void merge() {
        // The loading dialog stays up through download and decode. loadPointData or a failure
        // branch hides it.
        showNoCancelLoadingDialog();
        // Clearing keeps files from an earlier run from shifting the index pairing used in
        // startPairFit.
        fitFileList.clear();
        startTime = System.currentTimeMillis();
        // Downloads start at the first ride, and each success starts the next, so files arrive in
        // list order.
        downloadFit(0);
    }

    /**
     * 下载合并的fit文件
     */
    private void downloadFit(int index) {
        // Index 0 is read without a size check, so this expects mergeList to hold at least one
        // ride.
        String url = recordData.mergeList.get(index).getRowsBean().getFitUrl();
        // Each file is stored under the user's folder in "fit", named after the ride id, for
        // example id 42 gives 42.fit.
        String targetPath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "fit" + File.separator + recordData.mergeList.get(index).getRowsBean().getId() + ".fit";

        RetrofitUtils.downloadUrl(url).execute(targetPath, new FileDownloadCallback<File>() {
            @Override
            public void onProgress(long progress, long total) {

            }

            @Override
            public void onSuccess(File data) {
                fitFileList.add(data);
                // The chain runs in sequence. With three rides it goes 0, then 1, then 2, and only
                // after the success for index 2 does decoding start.
                if (index == recordData.mergeList.size() - 1) {
                    startPairFit();
                } else {
                    downloadFit(index + 1);
                }
            }

            @Override
            public void onFail(Throwable e) {
                // A failure stops the chain: no further downloads start, and the dialog is
                // replaced by the failure toast.
                e.printStackTrace();
                hideLoadingDialog();
                showToast(getResString(R.string.merge_fail));
            }
        });
    }

    private void startPairFit() {
        logMsg("startPairFit");
        // doOnIOThread does the work and passes its result through setT to doOnUIThread on the
        // main thread.
        doTask(new Task<Boolean>() {
            @Override
            public void doOnUIThread(Boolean aBoolean) {
                // Only a non-null true continues to point loading. Anything else counts as
                // failure.
                if (aBoolean != null && aBoolean) {
                    loadPointData();
                } else {
                    hideLoadingDialog();
                    showToast(getResString(R.string.merge_fail));
                }
            }

            @Override
            public void doOnIOThread() {
                // This local shadows the field and only times the decode for the log line.
                long startTime = System.currentTimeMillis();
                // Every merge row is removed first, so the per-ride queries later see only rows
                // from this decode.
                DbUtils.clearAllRecordMerge();
                // Running sum of the values returned so far. It is passed to each file as its
                // starting distance.
                float totalDistance = 0.0f;
                for (int i = 0; i < fitFileList.size(); i++) {
                    File file = fitFileList.get(i);
                    try {
                        DecodeHelper helper = new DecodeHelper();
                        // The value returned for each file is added to the running sum. With
                        // returns of 10000 and 8000, the second file is decoded with 10000 and the
                        // total ends at 18000.
                        float result = helper.decodeFit(file.getPath(), totalDistance, recordData.mergeList.get(i).getRowsBean().getId());
                        totalDistance += result;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // One bad file ends the whole decode with false. Rows already written stay
                        // until the next clear.
                        setT(false);
                        return;
                    }
                }

                long cost = (System.currentTimeMillis() - startTime) / 1000;
                logMsg("解析 cost==" + cost + "S");
                setT(true);
            }
        });
    }

    private void loadPointData() {
        doTask(new Task<List<List<Point>>>() {
            @Override
            public void doOnUIThread(List<List<Point>> lists) {
                hideLoadingDialog();
                if (lists != null) {
                    loadMap(lists);
                } else {
                    showToast(getResString(R.string.merge_fail));
                }
            }

            @Override
            public void doOnIOThread() {
                // Builds one list per ride, even an empty one, so list index i still matches
                // mergeList index i for colours, markers and dates.
                List<List<Point>> listAll = new ArrayList<>();
                for (int i = 0; i < recordData.mergeList.size(); i++) {
                    List<Point> list = new ArrayList<>();
                    // Reads the rows decoded for this ride and this user.
                    List<RecordMergeEntity> entities = DbUtils.queryRecordMergeInfo(recordData.mergeList.get(i).getRowsBean().getId(), getUserId_2());
                    if (entities != null && entities.size() > 0) {
                        for (RecordMergeEntity entity : entities) {
                            // Rows without a longitude or latitude are skipped, so a ride may give
                            // fewer points than rows, or none.
                            if (entity.getLngD() != null && entity.getLatD() != null) {
                                // Point takes longitude first, then latitude.
                                Point point = Point.fromLngLat(entity.getLngD(), entity.getLatD());
                                list.add(point);
                            }
                        }
                    }
                    listAll.add(list);
                }
                setT(listAll);
            }
        });
    }

    private void loadMap(List<List<Point>> listAll) {
        // Without the annotation plugin both managers stay null. Lines and location markers are
        // then skipped, but the style markers are still added.
        AnnotationPlugin annotationPlugin = mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        if (annotationPlugin != null) {
            // Point annotations get their own layer and source, so location markers sit apart from
            // the route lines.
            pointAnnotationManager = (PointAnnotationManager) annotationPlugin.createAnnotationManager(
                    AnnotationType.PointAnnotation,
                    new AnnotationConfig(
                            "",
                            "point_layer",
                            "point_source"));

            // The first config argument names point_layer as the layer to place this one below, so
            // the lines draw under the point markers.
            polylineAnnotationManager = (PolylineAnnotationManager) annotationPlugin.createAnnotationManager(
                    AnnotationType.PolylineAnnotation,
                    new AnnotationConfig(
                            "point_layer",
                            "line_layer",
                            "line_source"
                    ));
        }

        // The builder must exist before updateMap, which adds all marker images, sources and
        // layers to it.
        builder = new StyleExtensionImpl.Builder("mapbox://styles/mapbox/outdoors-v11");
        updateMap(listAll);
        MapboxHelper mapboxHelper = new MapboxHelper();
        // The style is built only after updateMap has filled the builder, so all markers are part
        // of the loaded style.
        StyleContract.StyleExtension styleExtension = mapboxHelper.createCurStyle(builder);

        // The work below runs once the style has loaded: labels follow the device locale, the
        // camera is fitted, and the location string is built.
        mapView.getMapboxMap().loadStyle(styleExtension, style -> {
            StyleInterfaceExtensionKt.localizeLabels(style, Locale.getDefault());
            // All rides are flattened into one list, so the camera framing and the sampled route
            // cover every ride.
            List<Point> list1 = new ArrayList<>();
            for (List<Point> list : listAll) {
                list1.addAll(list);
            }

            int padding = dipToPx(20);
            // Fits the camera to a line through every point with 20 dp of padding on each side, at
            // bearing 0 and pitch 0.
            CameraOptions cameraOptions = mapView.getMapboxMap().cameraForGeometry(LineString.fromLngLats(list1), new EdgeInsets(padding, padding, padding, padding), 0.0, 0.0);
            mapView.getMapboxMap().setCamera(cameraOptions);

            // Sampling reduces the point count before the points are turned into the location
            // string sent with the record.
            List<Point> points = AppUtils.samplingLatLngMapbox(list1);
            StringBuilder locationStr = new StringBuilder();
            for (int j = 0; j < points.size(); j++) {
                double lat = points.get(j).latitude();
                double lon = points.get(j).longitude();
                // Each entry is written latitude first, the reverse of the Point order, for
                // example "30.1,120.2".
                String location = lat + "," + lon;
                locationStr.append(location).append("|");
            }
            // Cuts the trailing bar. With no points the builder stays empty and locations keeps
            // its empty default.
            if (locationStr.length() > 0) {
                locations = locationStr.substring(0, locationStr.length() - 1);
            }

            long cost = (System.currentTimeMillis() - startTime) / 1000;
            logMsg("总的cost==" + cost + "S");
        });
    }

    private void updateMap(List<List<Point>> list) {
        // The first pass places only the start and end markers.
        for (int i = 0; i < list.size(); i++) {
            List<Point> list1 = list.get(i);
            // The start marker goes on the first point of the first segment, titled with the first
            // record's date. A segment without points gets no marker.
            if (i == 0 && !list1.isEmpty()) {
                addStartGeoSource(builder, list1.get(0), recordData.mergeList.get(0).getRecordDate());
            } else if (i == list.size() - 1 && !list1.isEmpty()) {
                // The end marker goes on the last point of the last ride. Because this is an
                // else-if, index 0 never gets the end marker.
                addEndGeoSource(builder, list1.get(list1.size() - 1));
            }
        }
        for (int i = 0; i < list.size(); i++) {
            List<Point> list1 = list.get(i);
            // Every ride gets a line, drawn in the colour for its index, including rides with no
            // points.
            createPolyline(list1, i);
            // Segment 0 carries the start marker. Every later segment with points gets a numbered
            // marker on its first point, labelled i + 1.
            if (i > 0 && !list1.isEmpty()) {
                @SuppressLint("InflateParams")
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_merge, null);
                // For indexes 1 to 9, index i uses background number i + 1, for example index 3
                // uses bg_merge_no_4.
                if (i < 10) {
                    switch (i) {
                        case 1:
                            view.setBackgroundResource(R.drawable.bg_merge_no_2);
                            break;
                        case 2:
                            view.setBackgroundResource(R.drawable.bg_merge_no_3);
                            break;
                        case 3:
                            view.setBackgroundResource(R.drawable.bg_merge_no_4);
                            break;
                        case 4:
                            view.setBackgroundResource(R.drawable.bg_merge_no_5);
                            break;
                        case 5:
                            view.setBackgroundResource(R.drawable.bg_merge_no_6);
                            break;
                        case 6:
                            view.setBackgroundResource(R.drawable.bg_merge_no_7);
                            break;
                        case 7:
                            view.setBackgroundResource(R.drawable.bg_merge_no_8);
                            break;
                        case 8:
                            view.setBackgroundResource(R.drawable.bg_merge_no_9);
                            break;
                        case 9:
                            view.setBackgroundResource(R.drawable.bg_merge_no_10);
                            break;
                    }
                } else {
                    // From index 10 on, the background cycles by i % 9. For example, 10 gives
                    // remainder 1 and bg_merge_no_3, and 18 gives remainder 0 and bg_merge_no_2.
                    // createPolyline picks line colours with the same cycle.
                    switch (i % 9) {
                        case 0:
                            view.setBackgroundResource(R.drawable.bg_merge_no_2);
                            break;
                        case 1:
                            view.setBackgroundResource(R.drawable.bg_merge_no_3);
                            break;
                        case 2:
                            view.setBackgroundResource(R.drawable.bg_merge_no_4);
                            break;
                        case 3:
                            view.setBackgroundResource(R.drawable.bg_merge_no_5);
                            break;
                        case 4:
                            view.setBackgroundResource(R.drawable.bg_merge_no_6);
                            break;
                        case 5:
                            view.setBackgroundResource(R.drawable.bg_merge_no_7);
                            break;
                        case 6:
                            view.setBackgroundResource(R.drawable.bg_merge_no_8);
                            break;
                        case 7:
                            view.setBackgroundResource(R.drawable.bg_merge_no_9);
                            break;
                        case 8:
                            view.setBackgroundResource(R.drawable.bg_merge_no_10);
                            break;
                    }
                }
                TextView textView = view.findViewById(R.id.tv_name);
                // The label is i + 1 because the start marker stands for ride 1. For example,
                // index 1 shows "2".
                textView.setText(String.valueOf(i + 1));
                // The inflated view is turned into a bitmap so it can be registered as a style
                // image.
                Bitmap bitmap = BitmapUtils.generate(view);
                // The marker sits on the ride's first point, with that ride's record date as its
                // title.
                addLapGeoSource(builder, bitmap, i, list1.get(0), recordData.mergeList.get(i).getRecordDate());
            }
        }
    }

    /**
     * 添加起点坐标
     */
    private void addStartGeoSource(StyleExtensionImpl.Builder builder, Point point, String title) {
        // The start pin is scaled to 23 by 30 dp, matching the end pin.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_start_1);
        bitmap = Bitmap.createScaledBitmap(bitmap, dipToPx(23), dipToPx(30), true);
        // These ids are fixed, so the start marker can be added only once per style builder.
        ImageExtensionImpl.Builder startImage = new ImageExtensionImpl.Builder("start_icon_id");
        startImage.bitmap(bitmap);
        builder.addImage(startImage.build());

        // One point source feeds both the date title layer and the pin layer.
        GeoJsonSource.Builder startSource = new GeoJsonSource.Builder("start_source_id");
        startSource.geometry(point);
        builder.addSource(startSource.build());

        String timeTitle = title;
        //创建时间标题bitmap
        Bitmap bitmapTitle = generateBitmap(timeTitle);
        // The date title becomes its own style image, drawn as an icon instead of text.
        ImageExtensionImpl.Builder infoImage = new ImageExtensionImpl.Builder("start_info_icon_id");
        infoImage.bitmap(bitmapTitle);
        //添加时间symbol bitmap
        builder.addImage(infoImage.build());

        //添加时间标题点
        SymbolLayer infoSymbolLayer = new SymbolLayer("start_info_layer_id", "start_source_id");
        // The title layer is added before the pin layer, so the pin draws on top of the title.
        infoSymbolLayer.iconImage("start_info_icon_id");
        infoSymbolLayer.iconAllowOverlap(true);

        // The offset moves the title 42 pixels up and 1 pixel left, so it sits above the pin.
        List<Double> offset = Arrays.asList(-1.0, -42d);
        infoSymbolLayer.iconOffset(offset);
        builder.addLayer(infoSymbolLayer);

        //添加起点
        SymbolLayer startSymbolLayer = new SymbolLayer("start_layer_id", "start_source_id");
        // A bottom anchor puts the pin's tip on the start point.
        startSymbolLayer.iconImage("start_icon_id");
        startSymbolLayer.iconAnchor(IconAnchor.BOTTOM);
        startSymbolLayer.iconAllowOverlap(true);
        builder.addLayer(startSymbolLayer);
    }

    /**
     * 添加结束坐标
     */
    private void addEndGeoSource(StyleExtensionImpl.Builder builder, Point point) {
        // The end pin has no date title; it has only an image, a source and a layer.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_merge_end);
        bitmap = Bitmap.createScaledBitmap(bitmap, dipToPx(23), dipToPx(30), true);
        // These ids are fixed, so the end marker is added at most once.
        ImageExtensionImpl.Builder endImage = new ImageExtensionImpl.Builder("end_icon_id");
        endImage.bitmap(bitmap);
        builder.addImage(endImage.build());
        GeoJsonSource.Builder endSource = new GeoJsonSource.Builder("end_source_id");
        endSource.geometry(point);
        builder.addSource(endSource.build());
        // The later BOTTOM anchor call is the one that stays, so the pin's tip sits on the end
        // point.
        SymbolLayer symbolLayer = new SymbolLayer("end_layer_id", "end_source_id");
        symbolLayer.iconImage("end_icon_id");
        symbolLayer.iconAnchor(IconAnchor.CENTER);
        symbolLayer.iconAnchor(IconAnchor.BOTTOM);
        symbolLayer.iconAllowOverlap(true);
        builder.addLayer(symbolLayer);
    }

    /**
     * 添加lap圆点
     */
    private void addLapGeoSource(StyleExtensionImpl.Builder builder, Bitmap bitmap, int index, Point point, String timeTitle) {
        // Ids include the ride index, so each numbered marker has its own image, source and
        // layers. For example, index 2 uses icon_id_2, source_id_2 and layer_id_2.
        String iconId = "icon_id_" + index;
        String sourceId = "source_id_" + index;
        String layerId = "layer_id_" + index;

        ImageExtensionImpl.Builder imageBuilder = new ImageExtensionImpl.Builder(iconId);
        imageBuilder.bitmap(bitmap);
        builder.addImage(imageBuilder.build());

        GeoJsonSource.Builder geoSourceTmp = new GeoJsonSource.Builder(sourceId);
        geoSourceTmp.geometry(point);
        builder.addSource(geoSourceTmp.build());

        //创建时间标题bitmap
        Bitmap bitmapTitle = generateBitmap(timeTitle);
        // The title ids also carry the index, so dates of different rides don't replace each
        // other.
        String infoTitleId = "info_icon_id_" + index;
        String infoTitleLayerId = "info_layer_id_" + index;
        ImageExtensionImpl.Builder infoImage = new ImageExtensionImpl.Builder(infoTitleId);
        infoImage.bitmap(bitmapTitle);

        //添加时间symbol bitmap
        builder.addImage(infoImage.build());

        //添加时间标题点
        SymbolLayer infoSymbolLayer = new SymbolLayer(infoTitleLayerId, sourceId);
        infoSymbolLayer.iconImage(infoTitleId);
        infoSymbolLayer.iconAllowOverlap(true);

        // Uses the same offset as the start title, so every date label sits at the same height
        // above its pin.
        List<Double> iconOffset = Arrays.asList(-1.0, -42d);
        infoSymbolLayer.iconOffset(iconOffset);
        builder.addLayer(infoSymbolLayer);

        // The pin layer is added after its title layer and anchored at the bottom, so it draws
        // above the title and its tip marks the ride's first point.
        SymbolLayer symbolLayerTmp = new SymbolLayer(layerId, sourceId);
        symbolLayerTmp.iconImage(iconId);
        symbolLayerTmp.iconAnchor(IconAnchor.BOTTOM);
        symbolLayerTmp.iconAllowOverlap(true);
        builder.addLayer(symbolLayerTmp);
    }

    /**
     * 生成时间显示标题
     */
    private Bitmap generateBitmap(String title) {
        // Inflated without a parent because the layout is only rendered to a bitmap.
        @SuppressLint("InflateParams") final LinearLayout customView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.symbol_merge_layer, null);
        TextView titleTextView = customView.findViewById(R.id.info_window_title);
        titleTextView.setText(title);
        titleTextView.setText(title);
        // Renders the filled layout into the bitmap that is used as the date label image.
        return BitmapUtils.generate(customView);
    }

    private PolylineAnnotation createPolyline(List<Point> points, int index) {
        // With no manager, no line is drawn and null is returned. updateMap ignores the return
        // value.
        if (polylineAnnotationManager != null) {
            int color = getResColor(R.color.main_color);
            // For indexes above 9 the colour cycles by index % 9. For example, 10 gives remainder
            // 1 and merge_line_3, and 18 gives remainder 0 and merge_line_2.
            if (index > 9) {
                switch (index % 9) {
                    case 0:
                        color = getResColor(R.color.merge_line_2);
                        break;
                    case 1:
                        color = getResColor(R.color.merge_line_3);
                        break;
                    case 2:
                        color = getResColor(R.color.merge_line_4);
                        break;
                    case 3:
                        color = getResColor(R.color.merge_line_5);
                        break;
                    case 4:
                        color = getResColor(R.color.merge_line_6);
                        break;
                    case 5:
                        color = getResColor(R.color.merge_line_7);
                        break;
                    case 6:
                        color = getResColor(R.color.merge_line_8);
                        break;
                    case 7:
                        color = getResColor(R.color.merge_line_9);
                        break;
                    case 8:
                        color = getResColor(R.color.merge_line_10);
                        break;
                }
            } else {
                // For indexes 0 to 9, index 0 takes the main colour and index k takes
                // merge_line_(k+1). For example, 4 gives merge_line_5.
                switch (index) {
                    case 0:
                        color = getResColor(R.color.main_color);
                        break;
                    case 1:
                        color = getResColor(R.color.merge_line_2);
                        break;
                    case 2:
                        color = getResColor(R.color.merge_line_3);
                        break;
                    case 3:
                        color = getResColor(R.color.merge_line_4);
                        break;
                    case 4:
                        color = getResColor(R.color.merge_line_5);
                        break;
                    case 5:
                        color = getResColor(R.color.merge_line_6);
                        break;
                    case 6:
                        color = getResColor(R.color.merge_line_7);
                        break;
                    case 7:
                        color = getResColor(R.color.merge_line_8);
                        break;
                    case 8:
                        color = getResColor(R.color.merge_line_9);
                        break;
                    case 9:
                        color = getResColor(R.color.merge_line_10);
                        break;
                }
            }
            // All lines are 4 wide with round joins and differ only in colour.
            PolylineAnnotationOptions polygonAnnotationOptions = new PolylineAnnotationOptions()
                    .withPoints(points)
                    .withLineJoin(LineJoin.ROUND)
                    .withLineColor(color)
                    .withLineWidth(4.0);

            return polylineAnnotationManager.create(polygonAnnotationOptions);
        }
        return null;
    }

    private void startMergeNewFit() {
        // Fresh zone arrays must exist before encodeFit, because hrZoneUtils and powerZoneUtils
        // increment them for each record.
        hrDataZone = new int[5];
        powerDataZone = new int[7];
        doTask(new Task<Boolean>() {
            @Override
            public void doOnUIThread(Boolean aBoolean) {
                if (aBoolean != null && aBoolean) {
                    // Only a true result from encoding goes on to the credential request.
                    getAliToken();
                } else {
                    hideLoadingDialog();
                    showToast(getResString(R.string.merge_fail));
                }
            }

            @Override
            public void doOnIOThread() {
                try {
                    // Any exception while encoding, such as a file or database error, becomes a
                    // false result and the failure toast.
                    encodeFit();
                    setT(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    setT(false);
                }
            }
        });
    }

    private void encodeFit() {
        logMsg("encodeFit start");
        // The file is named by the current millis in the user's "merge" folder, so each tap writes
        // a new file.
        String filePath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "merge" + File.separator + System.currentTimeMillis() + ".fit";
        // Saved for the upload step and for WorkUtils once the record is saved.
        createFilePath = filePath;
        // Creates the folders for the path before the encoder opens the file.
        FileUtil.createFolder(filePath);
        FileEncoder encoder = new FileEncoder(new File(filePath), Fit.ProtocolVersion.V2_0);
        // dateTime is the start of the merged activity. It is written as the start time of the lap
        // and the session.
        DateTime dateTime = new DateTime(new Date());

        // 初始化fileid 非常重要
        com.garmin.fit.File type = com.garmin.fit.File.ACTIVITY;
        // One random serial is shared by the file id and device info messages.
        Random random = new Random();
        int serialNumber = random.nextInt();

        // The file id is written first, marking the file as an activity created now.
        FileIdMesg fileIdMesg = new FileIdMesg();
        fileIdMesg.setType(type);
        fileIdMesg.setManufacturer(255);
        fileIdMesg.setProduct(0);
        fileIdMesg.setTimeCreated(dateTime);
        fileIdMesg.setSerialNumber((long) serialNumber);
        encoder.write(fileIdMesg);

        // Device info uses the same random serial, device index 0 and the creation time.
        DeviceInfoMesg deviceInfoMesg = new DeviceInfoMesg();
        deviceInfoMesg.setDeviceIndex((short) 0);
        deviceInfoMesg.setManufacturer(255);
        deviceInfoMesg.setProduct(0);
        deviceInfoMesg.setProductName("Navihood");
        deviceInfoMesg.setSerialNumber(((long) serialNumber));
        deviceInfoMesg.setSoftwareVersion(1.0f);
        deviceInfoMesg.setTimestamp(dateTime);
        encoder.write(deviceInfoMesg);

        // A timer start event at the start time comes before all records.
        EventMesg eventMesg = new EventMesg();
        eventMesg.setTimestamp(dateTime);
        eventMesg.setEvent(Event.TIMER);
        eventMesg.setEventType(EventType.START);
        encoder.write(eventMesg);

        // dateTime1 is a separate cursor built from dateTime. Advancing it for each record leaves
        // the start time untouched, and its final value stamps the stop event, lap, session and
        // activity.
        DateTime dateTime1 = new DateTime(dateTime);
        // One session row per ride is collected here and summed after all records are written.
        List<RecordSessionEntity> sessionEntityList = new ArrayList<>();
        int allCount = 0;
        // A null here means no valid sample has been seen yet, so that field stays unset in the
        // lap and session.
        Float maxSpeed = null;
        Short maxCadence = null;
        Short maxHr = null;
        Short minHr = null;
        Float minAltitude = null;
        Float maxAltitude = null;
        Float minCoreTemp = null;
        Float maxCoreTemp = null;
        Integer maxPower = null;
        Byte minTemp = null;
        Byte maxTemp = null;
        Integer maxMotoPower = null;

        // Each total is paired with a count that decides the divisor of its average.
        Integer cadenceTotal = null;
        int cadenceCount = 0;
        Integer hrTotal = null;
        int hrCount = 0;
        Float altitudeTotal = null;
        int altitudeCount = 0;
        Float coreTempTotal = null;
        int coreTempCount = 0;
        Integer powerTotal = null;
        int powerCount = 0;
        Integer totoPower = null;
        int totoMotoCount = 0;
        Integer tempTotal = null;
        int tempCount = 0;
        for (int i = 0; i < recordData.mergeList.size(); i++) {
            // Rows of each ride are read in the order the database query returns them, and records
            // are written in that order.
            List<RecordMergeEntity> mergeList = DbUtils.queryRecordMergeInfo(recordData.mergeList.get(i).getRowsBean().getId(), getUserId_2());
            if (mergeList != null && mergeList.size() > 0) {
                // allCount includes every row, valid or not, and is used only for logging.
                allCount += mergeList.size();
                // The previous timestamp resets for each ride, so the first row of a ride gets the
                // current cursor. This joins rides end to end without the gap between them.
                Long timestamp = null;
                for (RecordMergeEntity mergeEntity : mergeList) {
                    RecordMesg recordMesg = new RecordMesg();
                    // A row without a timestamp gets the cursor as it is and does not change the
                    // stored previous timestamp.
                    if (mergeEntity.getTimeStamp() == null) {
                        recordMesg.setTimestamp(dateTime1);
                    } else {
                        if (timestamp == null) {
                            timestamp = mergeEntity.getTimeStamp();
                            recordMesg.setTimestamp(dateTime1);
                        } else {
                            //当前时间-上一个时间 = 耗时
                            long time = mergeEntity.getTimeStamp() - timestamp;
                            // Only the gap since the previous row is added to the cursor. For
                            // example, rows at 1000, 1005 and 1012 move it forward by 5 and then
                            // 7.
                            dateTime1.add(time);
                            recordMesg.setTimestamp(dateTime1);
                            timestamp = mergeEntity.getTimeStamp();
                        }
                    }

                    // Every stored field is copied into the record as it is, including values that
                    // the statistics below skip.
                    recordMesg.setDistance(mergeEntity.getDistance());
                    recordMesg.setSpeed(mergeEntity.getSpeed());
                    recordMesg.setAltitude(mergeEntity.getAltitude());
                    recordMesg.setPositionLat(mergeEntity.getLat());
                    recordMesg.setPositionLong(mergeEntity.getLng());
                    recordMesg.setCadence(mergeEntity.getCadence());
                    recordMesg.setHeartRate(mergeEntity.getHeartRate());
                    recordMesg.setPower(mergeEntity.getPower());
                    recordMesg.setTemperature(mergeEntity.getTemperature());
                    recordMesg.setCoreTemperature(mergeEntity.getCoreTemperature());
                    recordMesg.setLeftRightBalance(mergeEntity.getLeftRightBalance());
                    recordMesg.setMotorPower(mergeEntity.getMotorPower());
                    recordMesg.setGrade(mergeEntity.getGrade());

                    // Zone counts are updated per record, before the statistics filters are
                    // applied.
                    hrZoneUtils(mergeEntity.getHeartRate());
                    powerZoneUtils(mergeEntity.getPower());

                    //速度
                    if (mergeEntity.getSpeed() != null && mergeEntity.getSpeed() != 65535f) {
                        // Speed counts toward the max only when present and not 65535. Speed has
                        // no total or average here.
                        if (maxSpeed == null) {
                            maxSpeed = mergeEntity.getSpeed();
                        } else {
                            if (mergeEntity.getSpeed() > maxSpeed) {
                                maxSpeed = mergeEntity.getSpeed();
                            }
                        }
                    }

                    //踏频
                    if (mergeEntity.getCadence() != null && mergeEntity.getCadence() != 255) {

                        // Zero cadence counts toward the total and the max but not the count. For
                        // example, 0, 80 and 90 give a total of 170 over 2, an average of 85.
                        if (mergeEntity.getCadence() > 0) {
                            cadenceCount++;
                        }
                        if (maxCadence == null) {
                            maxCadence = mergeEntity.getCadence();
                        } else {
                            if (mergeEntity.getCadence() > maxCadence) {
                                maxCadence = mergeEntity.getCadence();
                            }
                        }
                        // The first valid sample starts the total, so the total stays null when no
                        // sample is valid.
                        if (cadenceTotal == null) {
                            cadenceTotal = (int) mergeEntity.getCadence();
                        } else {
                            cadenceTotal += mergeEntity.getCadence();
                        }
                    }
                    //心率
                    if (mergeEntity.getHeartRate() != null && mergeEntity.getHeartRate() != 255) {

                        // Heart rate follows the cadence rule: zeros join the total and the min
                        // and max but are not counted.
                        if (mergeEntity.getHeartRate() > 0) {
                            hrCount++;
                        }
                        if (maxHr == null) {
                            maxHr = mergeEntity.getHeartRate();
                        } else {
                            if (mergeEntity.getHeartRate() > maxHr) {
                                maxHr = mergeEntity.getHeartRate();
                            }
                        }

                        // A zero heart rate that passes the 255 filter becomes the minimum.
                        if (minHr == null) {
                            minHr = mergeEntity.getHeartRate();
                        } else {
                            if (mergeEntity.getHeartRate() < minHr) {
                                minHr = mergeEntity.getHeartRate();
                            }
                        }
                        if (hrTotal == null) {
                            hrTotal = (int) mergeEntity.getHeartRate();
                        } else {
                            hrTotal += mergeEntity.getHeartRate();
                        }
                    }

                    //高度
                    if (mergeEntity.getAltitude() != null && mergeEntity.getAltitude() != 65535f) {
                        // Every valid altitude is counted, including zero or negative values, so
                        // the average is over all valid samples.
                        altitudeCount++;
                        if (maxAltitude == null) {
                            maxAltitude = mergeEntity.getAltitude();
                        } else {
                            if (mergeEntity.getAltitude() > maxAltitude) {
                                maxAltitude = mergeEntity.getAltitude();
                            }
                        }
                        if (minAltitude == null) {
                            minAltitude = mergeEntity.getAltitude();
                        } else {
                            if (mergeEntity.getAltitude() < minAltitude) {
                                minAltitude = mergeEntity.getAltitude();
                            }
                        }

                        if (altitudeTotal == null) {
                            altitudeTotal = mergeEntity.getAltitude();
                        } else {
                            altitudeTotal += mergeEntity.getAltitude();
                        }
                    }

                    //核心体温
                    if (mergeEntity.getCoreTemperature() != null && mergeEntity.getCoreTemperature() != 65535f) {
                        // Core temperature counts every valid sample and tracks min, max and total
                        // like altitude.
                        coreTempCount++;
                        if (maxCoreTemp == null) {
                            maxCoreTemp = mergeEntity.getCoreTemperature();
                        } else {
                            if (mergeEntity.getCoreTemperature() > maxCoreTemp) {
                                maxCoreTemp = mergeEntity.getCoreTemperature();
                            }
                        }
                        if (minCoreTemp == null) {
                            minCoreTemp = mergeEntity.getCoreTemperature();
                        } else {
                            if (mergeEntity.getCoreTemperature() < minCoreTemp) {
                                minCoreTemp = mergeEntity.getCoreTemperature();
                            }
                        }
                        if (coreTempTotal == null) {
                            coreTempTotal = mergeEntity.getCoreTemperature();
                        } else {
                            coreTempTotal += mergeEntity.getCoreTemperature();
                        }
                    }

                    //功率
                    if (mergeEntity.getPower() != null && mergeEntity.getPower() != 65535) {

                        // Power counts only positive samples, so zero-power samples pull the
                        // average neither up nor down.
                        if (mergeEntity.getPower() > 0) {
                            powerCount++;
                        }
                        if (maxPower == null) {
                            maxPower = mergeEntity.getPower();
                        } else {
                            if (mergeEntity.getPower() > maxPower) {
                                maxPower = mergeEntity.getPower();
                            }
                        }
                        if (powerTotal == null) {
                            powerTotal = mergeEntity.getPower();
                        } else {
                            powerTotal += mergeEntity.getPower();
                        }
                    }

                    //环境温度
                    if (mergeEntity.getTemperature() != null && mergeEntity.getTemperature() != 127) {
                        // Temperature counts every value other than 127, including zero and
                        // negatives.
                        tempCount++;
                        if (maxTemp == null) {
                            maxTemp = mergeEntity.getTemperature();
                        } else {
                            if (mergeEntity.getTemperature() > maxTemp) {
                                maxTemp = mergeEntity.getTemperature();
                            }
                        }
                        if (minTemp == null) {
                            minTemp = mergeEntity.getTemperature();
                        } else {
                            if (mergeEntity.getTemperature() < minTemp) {
                                minTemp = mergeEntity.getTemperature();
                            }
                        }
                        if (tempTotal == null) {
                            // The byte is widened to int, so the running total can't wrap around
                            // at the byte range.
                            tempTotal = (int) mergeEntity.getTemperature();
                        } else {
                            tempTotal += mergeEntity.getTemperature();
                        }
                    }

                    //助力功率
                    if (mergeEntity.getMotorPower() != null && mergeEntity.getMotorPower() != 65535) {

                        // Motor power follows the power rule and counts only positive samples.
                        if (mergeEntity.getMotorPower() > 0) {
                            totoMotoCount++;
                        }
                        if (maxMotoPower == null) {
                            maxMotoPower = mergeEntity.getMotorPower();
                        } else {
                            if (mergeEntity.getMotorPower() > maxMotoPower) {
                                maxMotoPower = mergeEntity.getMotorPower();
                            }
                        }
                        if (totoPower == null) {
                            totoPower = mergeEntity.getMotorPower();
                        } else {
                            totoPower += mergeEntity.getMotorPower();
                        }
                    }
                    // The record is written only after its statistics are taken, keeping file
                    // order equal to row order.
                    encoder.write(recordMesg);
                }
            }

            // The stored session of each ride is collected, even when null, and null entries are
            // skipped in the summing loop.
            RecordSessionEntity sessionEntity = DbUtils.queryRecordSession(recordData.mergeList.get(i).getRowsBean().getId(), getUserId_2());
            sessionEntityList.add(sessionEntity);
        }

        //计算平均
        Float avgAltitude = null;
        // An average is set only when a total exists and its count is non-zero, so no division by
        // zero can happen.
        if (altitudeTotal != null && altitudeCount != 0) {
            avgAltitude = altitudeTotal / altitudeCount;
        }

        Float avgCoreTemp = null;
        if (coreTempTotal != null && coreTempCount != 0) {
            avgCoreTemp = coreTempTotal / coreTempCount;
        }

        Integer avgPower = null;
        if (powerTotal != null && powerCount != 0) {
            avgPower = powerTotal / powerCount;
        }

        Byte avgTemp = null;
        // The average is truncated by integer division and then narrowed to a byte.
        if (tempTotal != null && tempCount != 0) {
            avgTemp = (byte) (tempTotal / tempCount);
        }

        Integer avgMotoPower = null;
        if (totoPower != null && totoMotoCount != 0) {
            avgMotoPower = totoPower / totoMotoCount;
        }

        //平均心率
        Short avgHeartRate = null;
        if (hrTotal != null && hrCount != 0) {
            // Integer division truncates. For example, a total of 301 over 2 samples gives 150.
            avgHeartRate = (short) (hrTotal / hrCount);
        }

        //平均踏频
        Short avgCadence = null;
        if (cadenceTotal != null && cadenceCount != 0) {
            avgCadence = (short) (cadenceTotal / cadenceCount);
        }

        logMsg("totalMotoPower==" + totoPower);
        logMsg("avgHeartRate==" + avgHeartRate);
        logMsg("avgCadence==" + avgCadence);
        logMsg("allCount==" + allCount);
        logMsg("totalMotoCount==" + totoMotoCount);

        // Stop-all is stamped with the final cursor, after the last record.
        eventMesg = new EventMesg();
        eventMesg.setTimestamp(dateTime1);
        eventMesg.setEvent(Event.TIMER);
        eventMesg.setEventType(EventType.STOP_ALL);
        encoder.write(eventMesg);

        //距离
        Float distanceTotal = null;
        //热量
        Integer totalCalories = null;
        //总时间
        Float totalTime = null;

        Float totalElapsedTime = null;

        //上升
        Integer totalAscent = null;
        //下降
        Integer totalDescent = null;
        // Each ride's distance, ascent, descent, calories, elapsed time and timer time are added
        // to the merged totals.
        for (RecordSessionEntity sessionEntity : sessionEntityList) {
            // A ride without a stored session adds nothing to these totals.
            if (sessionEntity != null) {
                //总距离
                if (sessionEntity.getTotalDistance() != null) {
                    if (distanceTotal == null) {
                        distanceTotal = sessionEntity.getTotalDistance();
                    } else {
                        distanceTotal += sessionEntity.getTotalDistance();
                    }
                }

                //上升距离
                if (sessionEntity.getTotalAscent() != null) {
                    if (totalAscent == null) {
                        totalAscent = sessionEntity.getTotalAscent();
                    } else {
                        totalAscent += sessionEntity.getTotalAscent();
                    }
                }

                //下降
                if (sessionEntity.getTotalDescent() != null) {
                    if (totalDescent == null) {
                        totalDescent = sessionEntity.getTotalDescent();
                    } else {
                        totalDescent += sessionEntity.getTotalDescent();
                    }
                }

                //卡路里
                if (sessionEntity.getTotalCalories() != null) {
                    if (totalCalories == null) {
                        totalCalories = sessionEntity.getTotalCalories();
                    } else {
                        totalCalories += sessionEntity.getTotalCalories();
                    }
                }

                //总时长
                if (sessionEntity.getTotalElapsedTime() != null) {
                    logMsg("getTotalElapsedTime==" + sessionEntity.getTotalElapsedTime());
                    if (totalElapsedTime == null) {
                        totalElapsedTime = sessionEntity.getTotalElapsedTime();
                    } else {
                        totalElapsedTime += sessionEntity.getTotalElapsedTime();
                    }
                }

                if (sessionEntity.getTotalTimerTime() != null) {
                    logMsg("getTotalTimerTime==" + sessionEntity.getTotalTimerTime());
                    if (totalTime == null) {
                        totalTime = sessionEntity.getTotalTimerTime();
                    } else {
                        totalTime += sessionEntity.getTotalTimerTime();
                    }
                }
            }
        }

        Float avgSpeed = null;
        // This is distance over timer time. A timer total of zero gives an infinite float, not an
        // exception.
        if (distanceTotal != null && totalTime != null) {
            avgSpeed = distanceTotal / totalTime;
        }
        logMsg("distanceTotal==" + distanceTotal);
        logMsg("totalTime==" + totalTime);
        logMsg("avgSpeed==" + avgSpeed);
        logMsg("maxSpeed==" + maxSpeed);
        logMsg("totalElapsedTime==" + totalElapsedTime);
        // A single lap, index 0, spans the whole merged activity and carries the same totals as
        // the session.
        LapMesg myLapMesg = new LapMesg();
        myLapMesg.setMessageIndex(0);
        myLapMesg.setTimestamp(dateTime1);
        // The lap runs from the start time to the final cursor.
        myLapMesg.setStartTime(dateTime);
        myLapMesg.setTotalDistance(distanceTotal);
        myLapMesg.setMaxSpeed(maxSpeed);
        myLapMesg.setAvgSpeed(avgSpeed);
        myLapMesg.setTotalAscent(totalAscent);
        myLapMesg.setTotalDescent(totalDescent);
        myLapMesg.setTotalCalories(totalCalories);
        myLapMesg.setTotalElapsedTime(totalElapsedTime);
        myLapMesg.setTotalTimerTime(totalTime);
        myLapMesg.setMaxCadence(maxCadence);
        myLapMesg.setAvgCadence(avgCadence);
        myLapMesg.setMaxHeartRate(maxHr);
        myLapMesg.setAvgHeartRate(avgHeartRate);
        myLapMesg.setMinHeartRate(minHr);
        myLapMesg.setMinAltitude(minAltitude);
        myLapMesg.setMaxAltitude(maxAltitude);
        myLapMesg.setAvgAltitude(avgAltitude);
        myLapMesg.setMinCoreTemperature(minCoreTemp);
        myLapMesg.setMaxCoreTemperature(maxCoreTemp);
        myLapMesg.setAvgCoreTemperature(avgCoreTemp);
        myLapMesg.setMaxPower(maxPower);
        myLapMesg.setAvgPower(avgPower);
        myLapMesg.setMinTemperature(minTemp);
        myLapMesg.setMaxTemperature(maxTemp);
        myLapMesg.setAvgTemperature(avgTemp);
        myLapMesg.setAvgLevMotorPower(avgMotoPower);
        myLapMesg.setMaxLevMotorPower(maxMotoPower);
        encoder.write(myLapMesg);

        // Kept in a field because uploadRecord reads its values after the upload finishes.
        mergeSessionMesg = new SessionMesg();
        mergeSessionMesg.setMessageIndex(0);
        mergeSessionMesg.setTimestamp(dateTime1);
        mergeSessionMesg.setStartTime(dateTime);
        // The merged session is always written as road cycling, whatever the source rides were.
        mergeSessionMesg.setSport(Sport.CYCLING);
        mergeSessionMesg.setSubSport(SubSport.ROAD);
        // The session points at the single lap written above.
        mergeSessionMesg.setFirstLapIndex(0);
        mergeSessionMesg.setNumLaps(1);
        mergeSessionMesg.setTotalDistance(distanceTotal);
        mergeSessionMesg.setMaxSpeed(maxSpeed);
        mergeSessionMesg.setAvgSpeed(avgSpeed);
        mergeSessionMesg.setTotalAscent(totalAscent);
        mergeSessionMesg.setTotalDescent(totalDescent);
        mergeSessionMesg.setTotalCalories(totalCalories);
        mergeSessionMesg.setTotalElapsedTime(totalElapsedTime);
        mergeSessionMesg.setTotalTimerTime(totalTime);
        mergeSessionMesg.setMaxCadence(maxCadence);
        mergeSessionMesg.setAvgCadence(avgCadence);
        mergeSessionMesg.setMaxHeartRate(maxHr);
        mergeSessionMesg.setAvgHeartRate(avgHeartRate);
        mergeSessionMesg.setMinHeartRate(minHr);
        mergeSessionMesg.setMinAltitude(minAltitude);
        mergeSessionMesg.setMaxAltitude(maxAltitude);
        mergeSessionMesg.setAvgAltitude(avgAltitude);
        mergeSessionMesg.setMinCoreTemperature(minCoreTemp);
        mergeSessionMesg.setMaxCoreTemperature(maxCoreTemp);
        mergeSessionMesg.setAvgCoreTemperature(avgCoreTemp);
        mergeSessionMesg.setMaxPower(maxPower);
        mergeSessionMesg.setAvgPower(avgPower);
        mergeSessionMesg.setMinTemperature(minTemp);
        mergeSessionMesg.setMaxTemperature(maxTemp);
        mergeSessionMesg.setAvgTemperature(avgTemp);
        mergeSessionMesg.setAvgLevMotorPower(avgMotoPower);
        mergeSessionMesg.setMaxLevMotorPower(maxMotoPower);
        encoder.write(mergeSessionMesg);

        // One activity message closes the file and refers to the one session.
        ActivityMesg activityMesg = new ActivityMesg();
        activityMesg.setTimestamp(dateTime1);
        activityMesg.setNumSessions(1);
        TimeZone zone = TimeZone.getDefault();
        logMsg("当前时区ID: " + zone.getID());
        long timezoneOffset = AppUtils.getTimeZone();
        logMsg("timezoneOffset==" + timezoneOffset);
        // The local timestamp is the final cursor's timestamp value plus the offset from
        // AppUtils.getTimeZone.
        activityMesg.setLocalTimestamp(dateTime1.getTimestamp() + timezoneOffset);
        // The activity's timer total is set from the summed elapsed time, while the lap and
        // session carry the summed timer time.
        activityMesg.setTotalTimerTime(totalElapsedTime);
        encoder.write(activityMesg);

        // Closing finishes the file, and it must happen before the upload reads createFilePath.
        encoder.close();
        logMsg("encodeFit end");
    }

    private void hrZoneUtils(Short heartRate) {
        // Uses the same 255 filter as the statistics and also skips zero, so only positive rates
        // are placed in a zone.
        if (heartRate != null && heartRate > 0 && heartRate != 255) {
            int zone = hrZone(heartRate);
            // Zones are numbered from 1, so the count goes to index zone - 1.
            hrDataZone[zone - 1]++;
        }
    }

    private void powerZoneUtils(Integer power) {
        // Only positive power values other than 65535 are placed in a zone.
        if (power != null && power > 0 && power != 65535) {
            int zone = powerZone(power);
            powerDataZone[zone - 1]++;
        }
    }

    private int hrZone(int heartRate) {
        // Checks in order of rising bounds. With bounds 120, 140, 155, 170, 185, a rate of 110
        // gives 1, 130 gives 2, 160 gives 3, 175 gives 4 and 200 gives 5.
        if (heartRate <= userHeartRateZone[0]) {
            return 1;
        } else if (heartRate > userHeartRateZone[0] && heartRate < userHeartRateZone[2]) {
            return 2;
        } else if (heartRate >= userHeartRateZone[2] && heartRate < userHeartRateZone[3]) {
            return 3;
        } else if (heartRate >= userHeartRateZone[3] && heartRate < userHeartRateZone[4]) {
            return 4;
        } else {
            return 5;
        }
    }

    private int powerZone(int heartRate) {
        // The argument is a power value. Zone 2 starts just above the first bound; later bands
        // are lower bound inclusive, upper bound exclusive, and anything not matched returns 7.
        if (heartRate <= userPowerZone[0]) {
            // With bounds 100, 150, 200, 250, 300, 350, 400, a power of 120 gives 2, 220 gives 3
            // and 500 gives 7.
            return 1;
        } else if (heartRate > userPowerZone[0] && heartRate < userPowerZone[2]) {
            return 2;
        } else if (heartRate >= userPowerZone[2] && heartRate < userPowerZone[3]) {
            return 3;
        } else if (heartRate >= userPowerZone[3] && heartRate < userPowerZone[4]) {
            return 4;
        } else if (heartRate >= userPowerZone[4] && heartRate < userPowerZone[5]) {
            return 5;
        } else if (heartRate >= userPowerZone[5] && heartRate < userPowerZone[6]) {
            return 6;
        } else {
            return 7;
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        mapView = findViewById(R.id.mapView);
        tvNext = findViewById(R.id.tv_next);
        tvMsg = findViewById(R.id.tv_msg);
    }

    private void getAliToken() {
        // The result is delivered on the main thread and carries the temporary storage credentials
        // as JSON text.
        RetrofitUtils.getApiUrl().getAliyunTst()
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onFailure(int code, int errorCode) {
                        hideLoadingDialog();
                        showToast(getResString(R.string.merge_fail));
                    }

                    @Override
                    public void onSuccess(String data) {
                        // A missing key or bad JSON throws, so the flow ends with the failure
                        // toast.
                        try {
                            JSONObject resultJSON = new JSONObject(data);
                            JSONObject credentials = resultJSON.getJSONObject("credentials");
                            String securityToken = credentials.getString("securityToken");
                            String accessKeySecret = credentials.getString("accessKeySecret");
                            String accessKeyId = credentials.getString("accessKeyId");
                            // Continues with the three strings read from the "credentials" object.
                            uploadALiOSS(accessKeyId, accessKeySecret, securityToken);
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideLoadingDialog();
                            showToast(getResString(R.string.merge_fail));
                        }
                    }
                });
    }

    private void uploadALiOSS(final String accessKeyId, final String accessKeySecret, final String securityToken) {
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String s) {
                // An empty string signals a failed upload. Any URL goes on to the record request.
                if (TextUtils.isEmpty(s)) {
                    hideLoadingDialog();
                    showToast(getResString(R.string.merge_fail));
                } else {
                    //再上传
                    uploadRecord();
                }
            }

            @Override
            public void doOnIOThread() {
                // The client signs requests with the temporary key id, secret and security token.
                OSSStsTokenCredentialProvider aliyunTstProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000); // 连接超时
                conf.setSocketTimeout(15 * 1000); // socket超时
                conf.setMaxConcurrentRequest(5); // 最大并发请求数
                conf.setMaxErrorRetry(2); // 失败后最大重试次数
                OSS oss = new OSSClient(getApplicationContext(), Constant.endpoint, aliyunTstProvider);
                // Object key pattern: fits/fit/user/<uid>/<yyyyMMdd>/<uid><millis>.fit, so each
                // upload gets its own key.
                String str = "fits/fit/user" + "/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + getUserId_2() + System.currentTimeMillis() + ".fit";
                // Uploads the file at createFilePath, which encodeFit must have closed.
                PutObjectRequest request = new PutObjectRequest(Constant.bucketName, str, createFilePath);
                try {
                    oss.putObject(request);
                    // The public URL of the object is stored for uploadRecord and also passed to
                    // the UI callback.
                    aliossUrl = oss.presignPublicObjectURL(Constant.bucketName, str);
                    setT(aliossUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any upload or signing error becomes an empty result, which the UI callback
                    // treats as failure.
                    setT("");
                }
            }
        });
    }

    private void uploadRecord() {
        // Joins the ride ids, each followed by a comma. For example, ids 7 and 9 give "7,9,".
        StringBuilder builder = new StringBuilder();
        for (CyclingRecord record : recordData.mergeList) {
            builder.append(record.getRowsBean().getId()).append(",");
        }
        String mergeIds = builder.toString();

        AddRecordRequest request = new AddRecordRequest();
        request.setSession(getSession());
        request.setMotionType(1);
        request.setDataSource(5);
        request.setTimeZone(AppUtils.getTimeZone());
        // The activity date and the original time both use the session start time in epoch millis.
        request.setActivityDate(mergeSessionMesg.getStartTime().getDate().getTime());
        request.setOriginalTime(mergeSessionMesg.getStartTime().getDate().getTime());
        // The timer total is truncated to a long. A null total stays null.
        request.setActivityTime(mergeSessionMesg.getTotalTimerTime() == null ? null : mergeSessionMesg.getTotalTimerTime().longValue());
        // Elapsed time falls back to the activity time when the session has no elapsed total.
        request.setTotalTime(mergeSessionMesg.getTotalElapsedTime() == null ? request.getActivityTime() : (long) mergeSessionMesg.getTotalElapsedTime().intValue());
        // Distance is truncated to an int.
        request.setDistance(mergeSessionMesg.getTotalDistance() == null ? null : (int) mergeSessionMesg.getTotalDistance().intValue());
        request.setTotalCalories(mergeSessionMesg.getTotalCalories());
        Float avgSpeed = null;
        if (mergeSessionMesg.getTotalDistance() != null && mergeSessionMesg.getTotalTimerTime() != null) {
            // Multiplying m/s by 36 gives ten times km/h. For example, 20000 over 3600 is 5.56,
            // times 36 is 200, which is truncated.
            avgSpeed = (mergeSessionMesg.getTotalDistance() / mergeSessionMesg.getTotalTimerTime()) * 36;
        }
        request.setAvgSpeed(avgSpeed == null ? null : avgSpeed.intValue());

        Float totalAvgSpeed = null;
        if (mergeSessionMesg.getTotalDistance() != null && mergeSessionMesg.getTotalElapsedTime() != null) {
            // This speed uses elapsed time instead of timer time and is rounded instead of
            // truncated.
            totalAvgSpeed = (mergeSessionMesg.getTotalDistance() / mergeSessionMesg.getTotalElapsedTime()) * 36;
        }
        request.setTotalAvgSpeed(totalAvgSpeed == null ? null : Math.round(totalAvgSpeed));
        // The max speed uses the same times-36 scale and is rounded.
        request.setMaxSpeed(mergeSessionMesg.getMaxSpeed() == null ? null : Math.round(mergeSessionMesg.getMaxSpeed() * 36));
        request.setAvgPower(mergeSessionMesg.getAvgPower());
        request.setMaxPower(mergeSessionMesg.getMaxPower());
        request.setAscent(mergeSessionMesg.getTotalAscent());
        request.setDescent(mergeSessionMesg.getTotalDescent());
        // Altitudes are rounded to whole numbers.
        request.setAvgAltitude(mergeSessionMesg.getAvgAltitude() == null ? null : (int) Math.round(mergeSessionMesg.getAvgAltitude()));
        request.setMaxAltitude(mergeSessionMesg.getMaxAltitude() == null ? null : (int) Math.round(mergeSessionMesg.getMaxAltitude()));
        request.setMinAltitude(mergeSessionMesg.getMinAltitude() == null ? null : (int) Math.round(mergeSessionMesg.getMinAltitude()));
        request.setMinHrm(mergeSessionMesg.getMinHeartRate() == null ? null : mergeSessionMesg.getMinHeartRate().intValue());
        request.setAvgHrm(mergeSessionMesg.getAvgHeartRate() == null ? null : mergeSessionMesg.getAvgHeartRate().intValue());
        request.setMaxHrm(mergeSessionMesg.getMaxHeartRate() == null ? null : mergeSessionMesg.getMaxHeartRate().intValue());
        request.setAvgCadence(mergeSessionMesg.getAvgCadence() == null ? null : mergeSessionMesg.getAvgCadence().intValue());
        request.setMaxCadence(mergeSessionMesg.getMaxCadence() == null ? null : mergeSessionMesg.getMaxCadence().intValue());
        // Temperatures are widened from byte to int.
        request.setAvgTemperature(mergeSessionMesg.getAvgTemperature() == null ? null : (int) mergeSessionMesg.getAvgTemperature());
        request.setMaxTemperature(mergeSessionMesg.getMaxTemperature() == null ? null : (int) mergeSessionMesg.getMaxTemperature());
        request.setMinTemperature(mergeSessionMesg.getMinTemperature() == null ? null : (int) mergeSessionMesg.getMinTemperature());

        // All three values must be present for a slope entry. They are written in downhill, flat,
        // uphill order.
        Float downHillDistance = mergeSessionMesg.getFieldFloatValue(251);
        Float flatDistance = mergeSessionMesg.getFieldFloatValue(249);
        Float uphillDistance = mergeSessionMesg.getFieldFloatValue(252);
        if (downHillDistance != null && flatDistance != null && uphillDistance != null) {
            int[] slopeDistance = new int[3];
            slopeDistance[0] = Math.round(downHillDistance);
            slopeDistance[1] = Math.round(flatDistance);
            slopeDistance[2] = Math.round(uphillDistance);
            // Arrays.toString gives text such as "[120, 3400, 980]".
            request.setSlope(Arrays.toString(slopeDistance));
        } else {
            request.setSlope(null);
        }

        request.setMaxPosVerticalSpeed(mergeSessionMesg.getMaxPosVerticalSpeed() == null ? null : Math.round(mergeSessionMesg.getMaxPosVerticalSpeed()));
        request.setMaxNegVerticalSpeed(mergeSessionMesg.getMaxNegVerticalSpeed() == null ? null : Math.round(mergeSessionMesg.getMaxNegVerticalSpeed()));
        request.setMaxPosGrade(mergeSessionMesg.getMaxPosGrade() == null ? null : Math.round(mergeSessionMesg.getMaxPosGrade()));
        request.setAvgPosGrade(mergeSessionMesg.getAvgPosGrade() == null ? null : Math.round(mergeSessionMesg.getAvgPosGrade()));
        request.setMaxNegGrade(mergeSessionMesg.getMaxNegGrade() == null ? null : Math.round(mergeSessionMesg.getMaxNegGrade()));
        request.setAvgNegGrade(mergeSessionMesg.getAvgNegGrade() == null ? null : Math.round(mergeSessionMesg.getAvgNegGrade()));
        request.setAvgMotorPower(mergeSessionMesg.getAvgLevMotorPower());
        request.setMaxMotorPower(mergeSessionMesg.getMaxLevMotorPower());
        request.setLrBalance(mergeSessionMesg.getLeftRightBalance());
        request.setNormalizedPower(mergeSessionMesg.getNormalizedPower());
        request.setIntensityFactor(mergeSessionMesg.getIntensityFactor() == null ? null : mergeSessionMesg.getIntensityFactor().doubleValue());
        request.setTrainingStressScore(mergeSessionMesg.getTrainingStressScore() == null ? null : mergeSessionMesg.getTrainingStressScore().doubleValue());
        request.setThresholdPower(mergeSessionMesg.getThresholdPower());
        request.setTotalWork(mergeSessionMesg.getTotalWork() == null ? null : mergeSessionMesg.getTotalWork().intValue());
        request.setAvgCoreTemp(mergeSessionMesg.getAvgCoreTemperature() == null ? null : mergeSessionMesg.getAvgCoreTemperature().doubleValue());
        request.setMaxCoreTemp(mergeSessionMesg.getMaxCoreTemperature() == null ? null : mergeSessionMesg.getMaxCoreTemperature().doubleValue());
        request.setMinCoreTemp(mergeSessionMesg.getMinCoreTemperature() == null ? null : mergeSessionMesg.getMinCoreTemperature().doubleValue());
        // Sends the sampled route text built after the style loaded. It is empty if there were no
        // points.
        request.setLatLonList(locations);
        // The URL set by uploadALiOSS just before this call.
        request.setFitUrl(aliossUrl);
        // Marks the request as merged data and sends the comma-joined ids of the source rides.
        request.setMergeData(1);
        request.setMergeList(mergeIds);
        // Zone counts are sent as bracketed lists, for example "[10, 200, 35, 0, 0]" for heart
        // rate.
        request.setPowerZone(Arrays.toString(powerDataZone));
        request.setHrmZone(Arrays.toString(hrDataZone));

        RetrofitUtils.getApiUrl().uploadRidingData(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Integer>() {
                    @Override
                    public void onFailure(int code, int errorCode) {
                        hideLoadingDialog();
                        showToast(getResString(R.string.merge_fail));
                    }

                    @Override
                    public void onSuccess(Integer data) {
                        hideLoadingDialog();
                        // A null id counts as a failure even when the request succeeded.
                        if (data == null) {
                            showToast(getResString(R.string.merge_fail));
                        } else {
                            showToast(R.string.strava_share_success);

                            // Opens the details of the new record, passing its id as a long and
                            // flagging it as merged.
                            Intent intent = new Intent(getContext(), DetailsHomeActivity.class);
                            intent.putExtra("motionId", (long) data.intValue());
                            intent.putExtra("type", 1);
                            intent.putExtra("isMerge", true);
                            startActivity(intent);

                            // Lets other screens know the merge finished before this one closes.
                            EventBus.getDefault().post(new MergeOkEvent());
                            finish();
                            // Hands the merged file path to WorkUtils after the screen is
                            // finished.
                            WorkUtils.thirdFileWork("", createFilePath);
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent event) {
        // Skipped only when both coordinates equal -1.0. A fix with just one of them at -1.0 still
        // goes through.
        if (LocationHelper.getInstance().getLatitude() == -1.0 && LocationHelper.getInstance().getLongitude() == -1.0) {
            return;
        }

        // The stored latitude and longitude become a Point, longitude first.
        Point point = Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude());
        // The first accepted fix creates the marker. If the manager isn't ready yet, addPoint
        // returns null and the next event tries again.
        if (curPoint == null) {
            @SuppressLint("InflateParams")
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.a_map_mark, mapView, false);
            // Sort key -1 is passed for the location marker.
            curPoint = addPoint(customView, point, -1);
        } else {
            // Later fixes move the existing marker.
            updatePoint(curPoint, point);
        }
    }

    private PointAnnotation addPoint(View view, Point point, float sortKey) {
        // Without a manager nothing is created and null is returned, so callers must accept null.
        if (pointAnnotationManager != null) {
            PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions()
                    .withPoint(point)
                    .withIconAnchor(IconAnchor.CENTER)
                    .withSymbolSortKey(sortKey);
            // The view is rendered to a bitmap that becomes the icon, centred on the point.
            pointAnnotationOptions.withIconImage(BitmapUtils.generate(view));

            // Sets the z-order of the manager's symbols to source order each time a point is
            // added.
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);

            return pointAnnotationManager.create(pointAnnotationOptions);
        }
        return null;
    }

    private void updatePoint(PointAnnotation pointAnnotation, Point point) {
        // Changes only the position and pushes it through the manager. Null inputs are ignored.
        if (pointAnnotation != null && point != null) {
            pointAnnotation.setPoint(point);
            if (pointAnnotationManager != null) {
                pointAnnotationManager.update(pointAnnotation);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if still registered, matching the guarded registration in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
