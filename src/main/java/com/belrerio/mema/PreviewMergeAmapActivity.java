/*
 * Builds one merged cycling record out of several earlier rides. It downloads each ride's FIT file
 * in turn, decodes the files into a local merge table, and draws every ride's track in its own
 * colour on an AMap with numbered labels and an overall start and end marker. When the user taps
 * next, encodeFit writes a new FIT activity from the stored points, recomputing maxima, averages
 * and heart-rate and power zone counts, and keeps the summary in mergeSessionMesg. That file goes
 * to Aliyun OSS using temporary credentials from the server, and uploadRecord then posts the
 * summary, the route string and the file URL as a new merged record. Each step starts the next
 * only on success, and every failure hides the loading dialog and shows the same merge-failed
 * toast.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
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
import com.garmin.fit.Manufacturer;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;
import com.garmin.fit.SubSport;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.CyclingRecord;
import com.belrerio.mema.bean.RecordData;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.HeartZoneEntity;
import com.belrerio.mema.db.entity.PowerZoneEntity;
import com.belrerio.mema.db.entity.RecordMergeEntity;
import com.belrerio.mema.db.entity.RecordSessionEntity;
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
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.utils.WorkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The dialog opened by merge() stays up through downloading and decoding and is hidden in
 * loadPointData's UI step or at the first failure. The one opened by the next button stays up
 * until uploadRecord gets its response or an earlier step fails.
 */
public class PreviewMergeAmapActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private MapView mapView;
    private TextView tvNext;
    private TextView tvMsg;

    /**
     * Obtained from mapView in onCreate. Every marker and polyline in this screen is added through
     * it.
     */
    private AMap aMap;

    /**
     * Created on the first location fix and only moved afterwards, so the screen never shows more
     * than one own-position marker.
     */
    private Marker locationMarker;
    /**
     * The order of recordData.mergeList is the ride order used everywhere: download order, decode
     * distance offsets, line colours, numbered labels, and the order of records in the merged FIT
     * file.
     */
    private RecordData recordData;

    /**
     * Filled by downloadFit in mergeList order, so index i here and index i in mergeList describe
     * the same ride. startPairFit relies on this.
     */
    private final List<File> fitFileList = new ArrayList<>();

    //合并数据
    private SessionMesg mergeSessionMesg;
    //心区
    private int[] hrDataZone;
    //功率区间
    private int[] powerDataZone;

    //心区
    private int[] userHeartRateZone;
    //功率区间
    private int[] userPowerZone;
    //途经点经纬度
    private String locations = "";
    //新合并的FIt全地址
    private String createFilePath;

    /**
     * Set by uploadALiOSS to the presigned URL of the uploaded merged file, and sent by
     * uploadRecord as the record's FIT URL.
     */
    private String aliossUrl;

    /**
     * Taken when merge() starts, so the cost logged at the end of loadMap covers downloading,
     * decoding and drawing together.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_merge_amap);

        initView();
        ctvTitle.setBackClick(this);
        // MapView must get its onCreate before getMap is used. The later lifecycle overrides
        // forward onResume, onPause, onSaveInstanceState, onLowMemory and onDestroy in the same
        // way.
        mapView.onCreate(savedInstanceState);
        //初始化地图控制器对象
        aMap = mapView.getMap();
        //不显示缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);

        // A missing extra gives 0. The record data must carry at least one ride, because merge()
        // always starts the download chain with mergeList.get(0).
        long motionId = getIntent().getLongExtra("motionId", 0);
        recordData = recordViewModel.getRecordData(motionId);

        activeLoc();

        // Adds up the distances as the ride rows report them. UnitConversionUtil then picks the
        // value and unit shown in the summary line, for example three rides summed into one total.
        double distance = 0;
        for (CyclingRecord merge : recordData.mergeList) {
            distance = distance + merge.getRowsBean().getDistance();
        }
        UnitBean unitBean = UnitConversionUtil.distanceSetting(distance);
        //合计数量和总里程
        String str = getResString(R.string.merge_amount) + "：" + recordData.mergeList.size() + getResString(R.string.item) + "  " + getResString(R.string.total_mileage_1) + "：" + unitBean.getValue() + unitBean.getUnit();
        tvMsg.setText(str);

        //心区的权重
        int[] hrZones = new int[5];
        // The five stored upper bounds are copied in order into userHeartRateZone. hrZone later
        // compares samples against indexes 0, 2, 3 and 4 of this array.
        HeartZoneEntity heartZoneEntity = DbUtils.queryHeartZoneEntity(UserInfoHelper.getInstance().getUserId());
        hrZones[0] = heartZoneEntity.getMaxZoneValue1();
        hrZones[1] = heartZoneEntity.getMaxZoneValue2();
        hrZones[2] = heartZoneEntity.getMaxZoneValue3();
        hrZones[3] = heartZoneEntity.getMaxZoneValue4();
        hrZones[4] = heartZoneEntity.getMaxZoneValue5();
        userHeartRateZone = hrZones;

        logMsg("userHeartRateZone==" + Arrays.toString(userHeartRateZone));

        // Seven power bounds for powerZone, copied in the same order as they are stored for the
        // user.
        int[] powerZones = new int[7];
        PowerZoneEntity powerZoneEntity = DbUtils.queryPowerZoneEntity(UserInfoHelper.getInstance().getUserId());
        powerZones[0] = powerZoneEntity.getZoneValue1();
        powerZones[1] = powerZoneEntity.getZoneValue2();
        powerZones[2] = powerZoneEntity.getZoneValue3();
        powerZones[3] = powerZoneEntity.getZoneValue4();
        powerZones[4] = powerZoneEntity.getZoneValue5();
        powerZones[5] = powerZoneEntity.getZoneValue6();
        powerZones[6] = powerZoneEntity.getZoneValue7();

        userPowerZone = powerZones;
        logMsg("userPowerZone==" + Arrays.toString(userPowerZone));

        //开始下载文件
        merge();

        // isFastClick drops a quick second tap, so the encode and upload chain is not started
        // twice. The non-cancellable dialog then blocks the screen until that chain ends.
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                showNoCancelLoadingDialog();
                //开始合并FIT
                startMergeNewFit();
            }
        });

        //状态栏，底部虚拟键盘
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    /**
     * 激活定位
     */
    private void activeLoc() {
        // Requests a location update every 2000 ms. The own position is drawn by updateLoc as a
        // custom marker instead of by the map's built-in indicator.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);

        myLocationStyle.myLocationType(6);
        myLocationStyle.showMyLocation(false);

        // Each fix moves the custom marker, and null fixes are ignored. The map camera is not
        // moved here; loadMap frames the routes instead.
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (location != null) {
                    updateLoc(location.getLatitude(), location.getLongitude());
                }
            }
        });
    }

    /**
     * 更新个人定位
     */
    private void updateLoc(double Lat, double Lng) {
        // A pair of exactly -1, -1 is treated as no fix and ignored. A fix with only one
        // coordinate equal to -1 is still drawn.
        if (Lat == -1 && Lng == -1) return;
        LatLng locLatLng = new LatLng(Lat, Lng);
        // The first fix inflates the marker layout and centres it on the point with anchor 0.5,
        // 0.5. Later fixes only move it, keeping z-index 0 so the route markers added at z-index 1
        // stay on top.
        if (locationMarker == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.a_map_mark, mapView, false);
            locationMarker = aMap.addMarker(new MarkerOptions().position(locLatLng).icon(BitmapDescriptorFactory.fromView(view)).anchor(0.5f, 0.5f));
            locationMarker.setZIndex(0);
            locationMarker.setClickable(false);
        } else {
            locationMarker.setPosition(locLatLng);
            locationMarker.setZIndex(0);
        }
    }

    /**
     * Entry point of the preview. It is called once from onCreate and restarts the download chain
     * from index 0.
     */
    private void merge() {
        //开始下载
        showNoCancelLoadingDialog();
        // Emptied so that files from an earlier run cannot shift the index pairing with mergeList.
        fitFileList.clear();
        startTime = System.currentTimeMillis();
        downloadFit(0);
    }

    /**
     * Downloads one ride and, on success, calls itself for the next index. The files therefore
     * arrive strictly one after another and in list order.
     */
    private void downloadFit(int index) {
        String url = recordData.mergeList.get(index).getRowsBean().getFitUrl();
        // Each file is stored under the user's folder and named by the ride id, for example
        // fit/57.fit for ride id 57, so a later run writes to the same path for the same ride.
        String path = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "fit" + File.separator + recordData.mergeList.get(index).getRowsBean().getId() + ".fit";
        RetrofitUtils.downloadUrl(url)
                .execute(path, new FileDownloadCallback<File>() {
                    @Override
                    public void onSuccess(File file) {
                        fitFileList.add(file);
                        // Only the success of the last index moves on to decoding. With three
                        // rides, indexes 0 and 1 recurse, and index 2 calls startPairFit.
                        if (index == recordData.mergeList.size() - 1) {
                            startPairFit();
                        } else {
                            downloadFit(index + 1);
                        }
                    }

                    @Override
                    public void onProgress(long current, long total) {

                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        throwable.printStackTrace();
                        hideLoadingDialog();
                        showToast(getResString(R.string.merge_fail));
                    }
                });
    }


    //开始解析每个FIT文件
    private void startPairFit() {
        logMsg("startPairFit");
        // Decoding runs in doOnIOThread. The Boolean passed to setT is the state checked in
        // doOnUIThread, where null or false ends the flow with the failure toast and true moves on
        // to loadPointData.
        doTask(new Task<Boolean>() {
            @Override
            public void doOnUIThread(Boolean state) {
                if (state != null && state) {
                    loadPointData();
                } else {
                    hideLoadingDialog();
                    showToast(getResString(R.string.merge_fail));
                }
            }

            @Override
            public void doOnIOThread() {
                // The merge table is emptied before decoding so that points from an earlier merge
                // cannot mix into this one. loadPointData and encodeFit read the table back by
                // ride id.
                long time = System.currentTimeMillis();

                //开始先清空合并表的所有数据
                DbUtils.clearAllRecordMerge();
                //针对合并的话需要加上前置里程
                float totalDistance = 0;

                //遍历本地的缓存文件，解析失败时停止
                for (int i = 0; i < fitFileList.size(); i++) {
                    //解析数据
                    File file = fitFileList.get(i);
                    try {
                        DecodeHelper decodeHelper = new DecodeHelper();
                        // Each ride is decoded with the running total of the distances returned
                        // for the rides before it. If the first file returns 12000, the second is
                        // decoded with 12000 as its offset, and the third with 12000 plus whatever
                        // the second returned.
                        float decodeDistance = decodeHelper.decodeFit(file.getPath(), totalDistance, recordData.mergeList.get(i).getRowsBean().getId());
                        totalDistance = totalDistance + decodeDistance;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A file that fails to decode ends the decoding and reports failure, so the
                        // files after it are not decoded.
                        setT(false);
                        return;
                    }
                }
                // Whole seconds, truncated, so a run under one second logs 0.
                long cost = ((System.currentTimeMillis() - time) / 1000);
                logMsg("解析 cost==" + cost + "S");
                setT(true);
            }
        });
    }

    /**
     * Reads each ride's stored points back from the merge table. It builds one list of map points
     * per ride and the single route string for the upload, then draws the map on the UI thread.
     */
    private void loadPointData() {
        doTask(new Task<List<List<LatLng>>>() {
            @Override
            public void doOnUIThread(List<List<LatLng>> pointIds) {
                hideLoadingDialog();
                if (pointIds != null) {
                    loadMap(pointIds);
                } else {
                    showToast(getResString(R.string.merge_fail));
                }
            }

            @Override
            public void doOnIOThread() {
                StringBuilder locationString = new StringBuilder();
                List<List<LatLng>> pointIds = new ArrayList<>();
                for (int i = 0; i < recordData.mergeList.size(); i++) {
                    //不同颜色的线
                    List<LatLng> linePoints = new ArrayList<>();
                    // Points are queried per ride id and user, so each ride's list keeps the order
                    // the query returns.
                    List<RecordMergeEntity> records = DbUtils.queryRecordMergeInfo(recordData.mergeList.get(i).getRowsBean().getId(), getUserId_2());
                    if (records != null && records.size() > 0) {
                        for (RecordMergeEntity r : records) {
                            // Points without both coordinates are left out of both the route
                            // string and the drawn line. Other fields of those points still reach
                            // the FIT file in encodeFit.
                            if (r.getLngD() == null || r.getLatD() == null) {
                                continue;
                            }
                            //途经点数据
                            locationString.append(r.getLatD()).append(",").append(r.getLngD()).append("|");

                            // The route string keeps the stored coordinates, while the map gets
                            // the converted pair. The first element of the converted pair is used
                            // as latitude and the second as longitude.
                            double[] gcj02 = GPSUtil.gps84_To_Gcj02(r.getLatD(), r.getLngD());
                            LatLng latLng = new LatLng(gcj02[0], gcj02[1]);
                            linePoints.add(latLng);
                        }
                    }
                    // A ride with no located points still adds an empty list. This keeps pointIds
                    // aligned with mergeList, which loadMap uses to look up each ride's date and
                    // colour.
                    pointIds.add(linePoints);
                }

                // The trailing separator is dropped. For example, "30.1,120.2|30.2,120.3|" becomes
                // "30.1,120.2|30.2,120.3". When no ride has a point, locations stays the empty
                // string it was set to.
                if (locationString.length() > 0) {
                    //排除最后一个竖杠|
                    locations = locationString.substring(0, locationString.length() - 1);
                }
                setT(pointIds);
            }
        });
    }

    /**
     * Draws one coloured line per ride. Rides after the first get a numbered label; the first ride
     * gets a start marker and the last ride an end marker. The camera is then fitted to all points
     * together.
     */
    private void loadMap(List<List<LatLng>> points) {
        // Flattened only for the camera bounds. Lines and markers use the per-ride lists.
        List<LatLng> allLatLng = new ArrayList<>();
        for (List<LatLng> l : points) {
            allLatLng.addAll(l);
        }

        //绘制线条
        for (int i = 0; i < points.size(); i++) {
            List<LatLng> linePoints = points.get(i);
            // The colour is chosen by the ride's position; see addLine.
            addLine(linePoints, i);
            if (i > 0) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_merge_amap, null);
                RelativeLayout r = view.findViewById(R.id.view_name);
                TextView tv_name = view.findViewById(R.id.tv_name);
                TextView infoWindowTitle = view.findViewById(R.id.info_window_title);
                // Positions 1 to 9 pick a numbered background drawable. From position 10 onward no
                // case matches, so the layout's own background stays.
                switch (i) {
                    case 1:
                        r.setBackgroundResource(R.drawable.bg_merge_no_2);
                        break;
                    case 2:
                        r.setBackgroundResource(R.drawable.bg_merge_no_3);
                        break;
                    case 3:
                        r.setBackgroundResource(R.drawable.bg_merge_no_4);
                        break;
                    case 4:
                        r.setBackgroundResource(R.drawable.bg_merge_no_5);
                        break;
                    case 5:
                        r.setBackgroundResource(R.drawable.bg_merge_no_6);
                        break;
                    case 6:
                        r.setBackgroundResource(R.drawable.bg_merge_no_7);
                        break;
                    case 7:
                        r.setBackgroundResource(R.drawable.bg_merge_no_8);
                        break;
                    case 8:
                        r.setBackgroundResource(R.drawable.bg_merge_no_9);
                        break;
                    case 9:
                        r.setBackgroundResource(R.drawable.bg_merge_no_10);
                        break;
                }
                // Shows the ride's 1-based position, so the second ride (i = 1) is labelled 2.
                tv_name.setText(String.valueOf(i + 1));
                // The popup title shows the date the ride row carries for this position in
                // mergeList.
                infoWindowTitle.setText(recordData.mergeList.get(i).getRecordDate());
                // Each ride after the first gets a numbered label at its first point; a ride
                // without located points gets none. Ride 0 gets the start marker instead.
                if (!linePoints.isEmpty()) addPoint(BitmapUtils.generate(view), linePoints.get(0), 1);
            }
        }

        //起始点与结束点
        for (int i = 0; i < points.size(); i++) {
            List<LatLng> linePoints = points.get(i);
            // The first ride's start gets the start marker. The numbered-label loop above skipped
            // it.
            if (i == 0) {
                //第一次的起始点
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_merge_amap, null);
                RelativeLayout r = view.findViewById(R.id.view_name);
                r.setBackgroundResource(R.drawable.map_start_1);
                TextView infoWindowTitle = view.findViewById(R.id.info_window_title);
                infoWindowTitle.setText(recordData.mergeList.get(i).getRecordDate());
                // Uses the first point of the first ride's list; nothing is drawn if that ride has
                // no located points.
                if (!linePoints.isEmpty()) addPoint(BitmapUtils.generate(view), linePoints.get(0), 1);
            } else if (i == points.size() - 1) {
                //最后一个结束点
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_merge_amap_end, null);
                // This is an else-if after the i == 0 test. With a single ride the end marker is
                // therefore not drawn, because index 0 is both first and last.
                RelativeLayout r = view.findViewById(R.id.view_name);
                r.setBackgroundResource(R.drawable.ic_merge_end);
                // Placed on the last point of the last ride's list.
                if (!linePoints.isEmpty()) addPoint(BitmapUtils.generate(view), linePoints.get(linePoints.size() - 1), 1);
            }
        }

        //缩放
        LatLngBounds.Builder build = LatLngBounds.builder();
        // Every drawn point goes into the bounds, so the camera frames all rides at once.
        for (int i = 0; i < allLatLng.size(); i++) {
            LatLng latLng = allLatLng.get(i);
            build.include(new LatLng(latLng.latitude, latLng.longitude));
        }

        // Keeps 40 dp of space on each side so that lines and markers at the edges are not
        // clipped.
        int padding = dipToPx(40);
        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(build.build(), padding, padding, padding, padding));
        // Time since merge() started, in whole seconds.
        long cost = ((System.currentTimeMillis() - startTime) / 1000);
        logMsg("总的cost==" + cost + "S");
    }


    /**
     * Adds a marker from a prebuilt bitmap, such as one made by BitmapUtils.generate from an
     * inflated layout. The marker is made non-clickable so taps fall through to the map.
     */
    private Marker addPoint(Bitmap Bitmap, LatLng latLng, float indexZ) {
        Marker pointMarker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(Bitmap)).zIndex(indexZ));
        pointMarker.setClickable(false);
        return pointMarker;
    }

    /**
     * Same as the bitmap overload, except that the icon comes straight from a view.
     */
    private Marker addPoint(View view, LatLng latLng, float indexZ) {
        Marker pointMarker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(view)).zIndex(indexZ));
        pointMarker.setClickable(false);
        return pointMarker;
    }

    /**
     * Returns the added line. Position 0 and any position above 9 use the main colour, because
     * default falls through to case 0.
     */
    private Polyline addLine(List<LatLng> latLngs, int index) {
        int color;
        switch (index) {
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
            default:
            case 0:
                color = getResColor(R.color.main_color);
                break;
        }
        // Lines are 15 px wide and all share z-index 99.
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(15f);
        polylineOptions.addAll(latLngs);
        polylineOptions.color(color);
        polylineOptions.zIndex(99f);
        return aMap.addPolyline(polylineOptions);
    }


    //开始合并文件数据
    private void startMergeNewFit() {
        //心区的
        hrDataZone = new int[5];
        // Both counters are re-created before every encode. hrZoneUtils and powerZoneUtils only
        // increment them, so a second tap would otherwise add to the counts of the first.
        powerDataZone = new int[7];
        // Any exception from encodeFit, including file creation or writing, is reported as false.
        // False ends the flow with the failure toast; true goes on to fetch upload credentials.
        doTask(new Task<Boolean>() {
            @Override
            public void doOnUIThread(Boolean state) {
                if (state != null && state) {
                    getAliToken();
                } else {
                    hideLoadingDialog();
                    showToast(getResString(R.string.merge_fail));
                }
            }

            @Override
            public void doOnIOThread() {
                try {
                    //开始合并文件数据
                    encodeFit();
                    setT(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    setT(false);
                }
            }
        });
    }

    /**
     * Asks the server for temporary OSS credentials. The response body is read as JSON on success,
     * and any failure here ends the merge.
     */
    private void getAliToken() {
        RetrofitUtils.getApiUrl()
                .getAliyunTst()
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            // Expects a "credentials" object holding securityToken,
                            // accessKeySecret and accessKeyId strings. A missing key throws, which
                            // lands in the catch below and shows the failure toast.
                            JSONObject jsonObject = new JSONObject(data);
                            JSONObject cJson = jsonObject.getJSONObject("credentials");
                            String securityToken = cJson.getString("securityToken");
                            String accessKeySecret = cJson.getString("accessKeySecret");
                            String accessKeyId = cJson.getString("accessKeyId");
                            uploadALiOSS(accessKeyId, accessKeySecret, securityToken);
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideLoadingDialog();
                            showToast(getResString(R.string.merge_fail));
                        }
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        hideLoadingDialog();
                        showToast(getResString(R.string.merge_fail));
                    }
                });
    }

    /**
     * Uploads the file written by encodeFit (createFilePath) on a background thread. An empty
     * result string means failure; any other value continues to uploadRecord.
     */
    private void uploadALiOSS(String AccessKeyId, String SecretKeyId, String token) {
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String url) {
                if (TextUtils.isEmpty(url)) {
                    hideLoadingDialog();
                    showToast(getResString(R.string.merge_fail));
                    return;
                }
                uploadRecord();
            }

            @Override
            public void doOnIOThread() {
                // Uses the three temporary values from getAliToken; the argument order is key id,
                // secret, token.
                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, SecretKeyId, token);
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15000); // 连接超时
                conf.setSocketTimeout(15000); // socket超时
                conf.setMaxConcurrentRequest(5); // 最大并发请求数
                conf.setMaxErrorRetry(2); // 失败后最大重试次数
                // The client is built from the endpoint in Constant and the STS provider.
                OSS s3Client = new OSSClient(getApplicationContext(), Constant.endpoint, credentialProvider);

                // The key groups uploads by user id and by the current day formatted as yyyyMMdd.
                // The file name is the user id followed by the current millisecond count.
                String objectKey = "fits/fit/user/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + getUserId_2() + System.currentTimeMillis() + ".fit";
                PutObjectRequest put = new PutObjectRequest(Constant.bucketName, objectKey, createFilePath);
                try {
                    // putObject blocks until the upload ends, which is why this runs in
                    // doOnIOThread. A thrown exception goes to the catch and yields the
                    // empty-string failure.
                    s3Client.putObject(put);

                    // The presigned public URL is kept in aliossUrl as well as passed on, because
                    // uploadRecord reads the field.
                    aliossUrl = s3Client.presignPublicObjectURL(Constant.bucketName, objectKey);
                    setT(aliossUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    setT("");
                }
            }
        });
    }


    /**
     * Builds the add-record request from mergeSessionMesg, which encodeFit filled, together with
     * the route string, the OSS URL and the zone counts. On success it opens the new record's
     * details.
     */
    private void uploadRecord() {
        //合并的骑行数据list
        StringBuilder mergeL = new StringBuilder();
        // Ride ids joined in mergeList order, each followed by a comma; ids 11 and 12 give
        // "11,12,".
        for (CyclingRecord d : recordData.mergeList) {
            mergeL.append(d.getRowsBean().getId()).append(",");
        }
        String mergeList = mergeL.toString();
        AddRecordRequest request = new AddRecordRequest();
        request.setSession(getSession());
        request.setMotionType(1);
        request.setDataSource(5);
        request.setTimeZone(AppUtils.getTimeZone());
        // Start time of the merged session, which encodeFit set to the moment encoding began. The
        // value is in epoch milliseconds from Date.getTime().
        request.setActivityDate(mergeSessionMesg.getStartTime().getDate().getTime());
        request.setOriginalTime(mergeSessionMesg.getStartTime().getDate().getTime());
        request.setActivityTime(mergeSessionMesg.getTotalTimerTime() == null ? null : mergeSessionMesg.getTotalTimerTime().longValue());
        // Uses the summed elapsed time when the session has one, truncated to whole seconds.
        // Otherwise it falls back to the activity (timer) time set just above.
        request.setTotalTime(mergeSessionMesg.getTotalElapsedTime() == null ? request.getActivityTime().longValue() : (long) mergeSessionMesg.getTotalElapsedTime().intValue());
        // The summed total distance, truncated with intValue, for example 12345.9 gives 12345.
        request.setDistance(mergeSessionMesg.getTotalDistance() == null ? null : mergeSessionMesg.getTotalDistance().intValue());
        //千卡
        request.setTotalCalories(mergeSessionMesg.getTotalCalories());
        //里程除以时间
        Float totalAvgSpeed = (mergeSessionMesg.getTotalDistance() == null || mergeSessionMesg.getTotalTimerTime() == null) ? null : ((mergeSessionMesg.getTotalDistance() / mergeSessionMesg.getTotalTimerTime()) * 36.0f);
        // Distance over timer time, times 36. With 10000 m over 2000 s that is 5 × 36 = 180, and
        // intValue truncates any fraction.
        request.setAvgSpeed(totalAvgSpeed == null ? null : totalAvgSpeed.intValue());
        //里程除以总耗时
        Float totalAvgSpeed2 = (mergeSessionMesg.getTotalDistance() == null || mergeSessionMesg.getTotalElapsedTime() == null) ? null : ((mergeSessionMesg.getTotalDistance() / mergeSessionMesg.getTotalElapsedTime()) * 36.0f);
        // Same formula over elapsed time, but rounded rather than truncated. With 10000 m over
        // 2500 s the result is 144.
        request.setTotalAvgSpeed(totalAvgSpeed2 == null ? null : Math.round(totalAvgSpeed2));
        // Scaled by the same factor of 36 as the averages, then rounded.
        request.setMaxSpeed(mergeSessionMesg.getMaxSpeed() == null ? null : Math.round(mergeSessionMesg.getMaxSpeed() * 36.0f));
        //瓦特
        request.setAvgPower(mergeSessionMesg.getAvgPower());
        request.setMaxPower(mergeSessionMesg.getMaxPower());

        //累计上升(m)
        request.setAscent(mergeSessionMesg.getTotalAscent());
        //累计下降(m)
        request.setDescent(mergeSessionMesg.getTotalDescent());
        //平均海拔
        request.setAvgAltitude(mergeSessionMesg.getAvgAltitude() == null ? null : Math.round(mergeSessionMesg.getAvgAltitude()));
        request.setMaxAltitude(mergeSessionMesg.getMaxAltitude() == null ? null : Math.round(mergeSessionMesg.getMaxAltitude()));
        request.setMinAltitude(mergeSessionMesg.getMinAltitude() == null ? null : Math.round(mergeSessionMesg.getMinAltitude()));

        //心率
        request.setMinHrm(mergeSessionMesg.getMinHeartRate() == null ? null : (int) mergeSessionMesg.getMinHeartRate());
        request.setAvgHrm(mergeSessionMesg.getAvgHeartRate() == null ? null : (int) mergeSessionMesg.getAvgHeartRate());
        request.setMaxHrm(mergeSessionMesg.getMaxHeartRate() == null ? null : (int) mergeSessionMesg.getMaxHeartRate());

        //踏频
        request.setAvgCadence(mergeSessionMesg.getAvgCadence() == null ? null : (int) mergeSessionMesg.getAvgCadence());
        request.setMaxCadence(mergeSessionMesg.getMaxCadence() == null ? null : (int) mergeSessionMesg.getMaxCadence());

        //平均骑行温度
        request.setAvgTemperature(mergeSessionMesg.getAvgTemperature() == null ? null : (int) mergeSessionMesg.getAvgTemperature());
        //最大骑行温度
        request.setMaxTemperature(mergeSessionMesg.getMaxTemperature() == null ? null : (int) mergeSessionMesg.getMaxTemperature());
        //最小骑行温度
        request.setMinTemperature(mergeSessionMesg.getMinTemperature() == null ? null : (int) mergeSessionMesg.getMinTemperature());

        //上坡下坡比例
        Float downhillDistance = mergeSessionMesg.getFieldFloatValue(251);
        Float flatDistance = mergeSessionMesg.getFieldFloatValue(249);
        Float uphillDistance = mergeSessionMesg.getFieldFloatValue(252);
        // Slope is sent only when all three custom session fields are present. Otherwise it is
        // null.
        if (downhillDistance == null || flatDistance == null || uphillDistance == null) {
            request.setSlope(null);
        } else {
            int downhill = Math.round(downhillDistance);
            int flat = Math.round(flatDistance);
            int uphill = Math.round(uphillDistance);
            // Sent as the rounded values in downhill, flat, uphill order, for example "[120, 3400,
            // 800]".
            request.setSlope(Arrays.toString(new int[]{downhill, flat, uphill}));
        }

        //最大正垂直速度
        request.setMaxPosVerticalSpeed(mergeSessionMesg.getMaxPosVerticalSpeed() == null ? null : Math.round(mergeSessionMesg.getMaxPosVerticalSpeed()));
        //最大负垂直速度
        request.setMaxNegVerticalSpeed(mergeSessionMesg.getMaxNegVerticalSpeed() == null ? null : Math.round(mergeSessionMesg.getMaxNegVerticalSpeed()));

        //最大正坡度
        request.setMaxPosGrade(mergeSessionMesg.getMaxPosGrade() == null ? null : Math.round(mergeSessionMesg.getMaxPosGrade()));
        //平均正坡度
        request.setAvgPosGrade(mergeSessionMesg.getAvgPosGrade() == null ? null : Math.round(mergeSessionMesg.getAvgPosGrade()));

        //最大负坡度
        request.setMaxNegGrade(mergeSessionMesg.getMaxNegGrade() == null ? null : Math.round(mergeSessionMesg.getMaxNegGrade()));
        //平均负坡度
        request.setAvgNegGrade(mergeSessionMesg.getAvgNegGrade() == null ? null : Math.round(mergeSessionMesg.getAvgNegGrade()));

        //电机功率(W)
        request.setAvgMotorPower(mergeSessionMesg.getAvgLevMotorPower());
        request.setMaxMotorPower(mergeSessionMesg.getMaxLevMotorPower());

        //左右平衡
        request.setLrBalance(mergeSessionMesg.getLeftRightBalance());
        //标准化功率
        request.setNormalizedPower(mergeSessionMesg.getNormalizedPower());
        //强度因子
        request.setIntensityFactor(mergeSessionMesg.getIntensityFactor() == null ? null : (double) mergeSessionMesg.getIntensityFactor());
        //压力分数
        request.setTrainingStressScore(mergeSessionMesg.getTrainingStressScore() == null ? null : (double) mergeSessionMesg.getTrainingStressScore());
        //FTP
        request.setThresholdPower(mergeSessionMesg.getThresholdPower());

        //总工作量
        request.setTotalWork(mergeSessionMesg.getTotalWork() == null ? null : mergeSessionMesg.getTotalWork().intValue());

        //平均核心体温
        request.setAvgCoreTemp(mergeSessionMesg.getAvgCoreTemperature() == null ? null : (double) mergeSessionMesg.getAvgCoreTemperature());
        //最大核心体温
        request.setMaxCoreTemp(mergeSessionMesg.getMaxCoreTemperature() == null ? null : (double) mergeSessionMesg.getMaxCoreTemperature());
        //最小核心体温
        request.setMinCoreTemp(mergeSessionMesg.getMinCoreTemperature() == null ? null : (double) mergeSessionMesg.getMinCoreTemperature());
        //途经点
        request.setLatLonList(locations);
        //阿里路径
        request.setFitUrl(aliossUrl);
        //合并标志位
        request.setMergeData(1);
        request.setMergeList(mergeList);
        //合并新增字段
        request.setPowerZone(Arrays.toString(powerDataZone));
        // Both zone arrays are sent as Arrays.toString text, for example "[0, 12, 40, 7, 1]" for
        // the five heart-rate zones.
        request.setHrmZone(Arrays.toString(hrDataZone));

        // The request is sent after the OSS upload, so the FIT URL is always the one just
        // uploaded.
        RetrofitUtils.getApiUrl()
                .uploadRidingData(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Integer>() {
                    @Override
                    public void onSuccess(Integer id) {
                        hideLoadingDialog();
                        // A null id counts as failure even though the call succeeded.
                        if (id == null) {
                            showToast(getResString(R.string.merge_fail));
                            return;
                        }

                        showToast(R.string.strava_share_success);
                        // Opens the details screen for the id the server returned. MergeOkEvent is
                        // then posted so that subscribers elsewhere can react, and this screen
                        // finishes.
                        Intent intent = new Intent(getContext(), DetailsHomeActivity.class);
                        intent.putExtra("motionId", id.longValue());
                        intent.putExtra("type", 1);
                        intent.putExtra("isMerge", true);
                        startActivity(intent);
                        EventBus.getDefault().post(new MergeOkEvent());
                        finish();

                        // The path of the merged FIT file is handed to WorkUtils.thirdFileWork
                        // after the screen has finished.
                        WorkUtils.thirdFileWork("", createFilePath);
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        hideLoadingDialog();
                        showToast(getResString(R.string.merge_fail));
                    }
                });
    }


    //合并NEW FIT文件
    private void encodeFit() {
        // Writes the merged FIT activity. Messages go in this order: file id, device info, timer
        // start, every stored point of every ride in mergeList order, timer stop, one lap, one
        // session and one activity. Exceptions propagate to startMergeNewFit.
        logMsg("encodeFit start");
        // The file is named by the current millisecond count inside the user's merge folder. Each
        // tap on next therefore writes a new file, and uploadALiOSS and uploadRecord read the path
        // from this field.
        createFilePath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "merge" + File.separator + System.currentTimeMillis() + ".fit";
        // createFolder gets the full file path, not just the folder.
        FileUtil.createFolder(createFilePath);

        // The encoder must be closed at the end (encode.close()) before the file is complete;
        // uploadALiOSS only runs after this method returns.
        FileEncoder encode = new FileEncoder(new File(createFilePath), Fit.ProtocolVersion.V2_0);

        // The encoding moment becomes the start time of the lap and session and the first record
        // timestamp. The merged activity is dated now, not at the first ride's original time.
        DateTime dateTime = new DateTime(new Date());

        //1==========开始生成合并的FIt文件======>写FileId
        com.garmin.fit.File file = com.garmin.fit.File.ACTIVITY;
        Random random = new Random();
        // One random serial number is shared by the file id and the device info messages.
        int serial = random.nextInt();
        FileIdMesg fileIdMesg = new FileIdMesg();
        fileIdMesg.setType(file);
        fileIdMesg.setManufacturer(Manufacturer.DEVELOPMENT);
        fileIdMesg.setProduct(0);
        fileIdMesg.setTimeCreated(dateTime);
        fileIdMesg.setSerialNumber((long) serial);
        encode.write(fileIdMesg);

        //2.DeviceInfo
        DeviceInfoMesg deviceInfoMesg = new DeviceInfoMesg();
        deviceInfoMesg.setDeviceIndex((short) 0);
        deviceInfoMesg.setManufacturer(Manufacturer.DEVELOPMENT);
        deviceInfoMesg.setProduct(0);
        deviceInfoMesg.setProductName("Navihood");
        deviceInfoMesg.setSerialNumber((long) serial);
        deviceInfoMesg.setSoftwareVersion(1.0f);
        deviceInfoMesg.setTimestamp(dateTime);
        encode.write(deviceInfoMesg);

        //3.写Event  start
        EventMesg eventMesg = new EventMesg();
        eventMesg.setTimestamp(dateTime);
        eventMesg.setEvent(Event.TIMER);
        eventMesg.setEventType(EventType.START);
        // The start event is stamped with the same moment as the first record.
        encode.write(eventMesg);

        //record time
        DateTime recordTime = new DateTime(dateTime);

        // Collects one stored session per ride, possibly null, for the distance, time, climb and
        // calorie totals summed after the record loop.
        List<RecordSessionEntity> mergeRecordList = new ArrayList<>();

        // Running max, min, total and count for each channel. null means no valid sample has been
        // seen yet.
        Float maxAltitude = null;
        Float minAltitude = null;
        Float totalAltitude = null;
        int altitudeCount = 0;
        Float maxCoreTemp = null;
        Float minCoreTemp = null;
        Float totalCoreTemp = null;
        int coreTempCount = 0;
        Integer maxPower = null;
        Integer totalPower = null;

        int powerCount = 0;
        Byte maxTemp = null;
        Byte minTemp = null;
        Integer totalTemp = null;
        int tempCount = 0;
        Integer maxPowerMoto = null;
        Integer totalPowerMoto = null;
        int PowerMotoCount = 0;
        Short maxHeartRate = null;
        Short minHeartRate = null;
        Integer totalHeartRate = null;
        int heartRateCount = 0;
        Short maxCadence = null;
        Integer totalCadence = null;
        int cadenceCount = 0;
        Float maxSpeed = null;

        int allCount = 0;//所有点数

        // Only rides whose stored point list is non-empty add records; a ride's session is still
        // queried either way.
        for (int i = 0; i < recordData.mergeList.size(); i++) {
            List<RecordMergeEntity> records = DbUtils.queryRecordMergeInfo(recordData.mergeList.get(i).getRowsBean().getId(), getUserId_2());
            if (records != null && records.size() > 0) {
                allCount = allCount + records.size();
                // preTime is reset for each ride. The gap between the end of one ride and the
                // start of the next therefore adds no time, and the rides are joined back to back.
                Long preTime = null;
                for (RecordMergeEntity record : records) {
                    RecordMesg recordMesg = new RecordMesg();
                    // A point with no timestamp reuses the current recordTime and leaves preTime
                    // unchanged.
                    if (record.getTimeStamp() == null) {
                        recordMesg.setTimestamp(recordTime);
                    } else {
                        // The first timed point of each ride keeps the current recordTime. Later
                        // points add their difference to the previous timed point. For stored
                        // timestamps 1000, 1005 and 1012, recordTime advances by 5 and then by 7;
                        // a next ride starting at 5000 adds nothing for its first point.
                        if (preTime == null) {
                            preTime = record.getTimeStamp();
                            recordMesg.setTimestamp(recordTime);
                        } else {
                            long d = record.getTimeStamp() - preTime;
                            recordTime.add(d);
                            recordMesg.setTimestamp(recordTime);
                            preTime = record.getTimeStamp();
                        }
                    }

                    recordMesg.setDistance(record.getDistance());
                    recordMesg.setSpeed(record.getSpeed());

                    recordMesg.setAltitude(record.getAltitude());
                    recordMesg.setPositionLat(record.getLat());
                    recordMesg.setPositionLong(record.getLng());
                    recordMesg.setCadence(record.getCadence());
                    recordMesg.setHeartRate(record.getHeartRate());
                    recordMesg.setPower(record.getPower());
                    //设置温度
                    recordMesg.setTemperature(record.getTemperature());
                    //设置骑行核心体温
                    recordMesg.setCoreTemperature(record.getCoreTemperature());
                    //设置左右平衡
                    recordMesg.setLeftRightBalance(record.getLeftRightBalance());
                    //设置电机功率
                    recordMesg.setMotorPower(record.getMotorPower());
                    //坡度
                    recordMesg.setGrade(record.getGrade());

                    //心区
                    hrZoneUtils(record.getHeartRate());
                    //功率区间
                    powerZoneUtils(record.getPower());

                    //处理最大均值
                    if (record.getSpeed() != null && record.getSpeed() != 65535) {
                        // The value 65535 is skipped like a missing speed. Only the maximum speed
                        // is kept; the average speed comes from the session totals instead.
                        if (maxSpeed == null) {
                            maxSpeed = record.getSpeed();
                        } else {
                            if (record.getSpeed() > maxSpeed) {
                                maxSpeed = record.getSpeed();
                            }
                        }
                    }

                    // The value 255 is skipped. A zero cadence still goes into the total and the
                    // maximum but not into the count, so the average is taken over non-zero
                    // samples. For example, 0, 80 and 90 give 170 / 2 = 85.
                    if (record.getCadence() != null && record.getCadence() != 255) {
                        if (record.getCadence() > 0) {
                            cadenceCount++;
                        }

                        if (maxCadence == null) {
                            maxCadence = record.getCadence();
                        } else {
                            if (record.getCadence() > maxCadence) {
                                maxCadence = record.getCadence();
                            }
                        }

                        if (totalCadence == null) {
                            totalCadence = (int) record.getCadence();
                        } else {
                            totalCadence = (int) (totalCadence + record.getCadence());
                        }
                    }
                    // Same rule as cadence with 255 skipped: zeros add to the total and can set
                    // the minimum, but the count only grows for rates above 0.
                    if (record.getHeartRate() != null && record.getHeartRate() != 255) {
                        if (record.getHeartRate() > 0) {
                            heartRateCount++;
                        }

                        if (maxHeartRate == null) {
                            maxHeartRate = record.getHeartRate();
                        } else {
                            if (record.getHeartRate() > maxHeartRate) {
                                maxHeartRate = record.getHeartRate();
                            }
                        }

                        if (minHeartRate == null) {
                            minHeartRate = record.getHeartRate();
                        } else {
                            if (record.getHeartRate() < minHeartRate) {
                                minHeartRate = record.getHeartRate();
                            }
                        }

                        if (totalHeartRate == null) {
                            totalHeartRate = (int) record.getHeartRate();
                        } else {
                            totalHeartRate = (int) (totalHeartRate + record.getHeartRate());
                        }
                    }
                    // Every altitude other than 65535 is counted, including 0 and negative values.
                    // The average is therefore over all valid samples.
                    if (record.getAltitude() != null && record.getAltitude() != 65535) {
                        altitudeCount++;
                        if (maxAltitude == null) {
                            maxAltitude = record.getAltitude();
                        } else {
                            if (record.getAltitude() > maxAltitude) {
                                maxAltitude = record.getAltitude();
                            }
                        }

                        if (minAltitude == null) {
                            minAltitude = record.getAltitude();
                        } else {
                            if (record.getAltitude() < minAltitude) {
                                minAltitude = record.getAltitude();
                            }
                        }

                        if (totalAltitude == null) {
                            totalAltitude = record.getAltitude();
                        } else {
                            totalAltitude = totalAltitude + record.getAltitude();
                        }
                    }
                    // Same as altitude: every value other than 65535 counts toward the maximum,
                    // minimum and average.
                    if (record.getCoreTemperature() != null && record.getCoreTemperature() != 65535) {
                        coreTempCount++;
                        if (maxCoreTemp == null) {
                            maxCoreTemp = record.getCoreTemperature();
                        } else {
                            if (record.getCoreTemperature() > maxCoreTemp) {
                                maxCoreTemp = record.getCoreTemperature();
                            }
                        }

                        if (minCoreTemp == null) {
                            minCoreTemp = record.getCoreTemperature();
                        } else {
                            if (record.getCoreTemperature() < minCoreTemp) {
                                minCoreTemp = record.getCoreTemperature();
                            }
                        }

                        if (totalCoreTemp == null) {
                            totalCoreTemp = record.getCoreTemperature();
                        } else {
                            totalCoreTemp = totalCoreTemp + record.getCoreTemperature();
                        }
                    }

                    // The value 65535 is skipped. As with cadence, zero power is summed but not
                    // counted, so 0, 200 and 300 average to 250.
                    if (record.getPower() != null && record.getPower() != 65535) {
                        if (record.getPower() > 0) {
                            powerCount++;
                        }

                        if (maxPower == null) {
                            maxPower = record.getPower();
                        } else {
                            if (record.getPower() > maxPower) {
                                maxPower = record.getPower();
                            }
                        }

                        if (totalPower == null) {
                            totalPower = record.getPower();
                        } else {
                            totalPower = totalPower + record.getPower();
                        }
                    }
                    // The value 127 is skipped. Every other temperature, including 0, is counted.
                    if (record.getTemperature() != null && record.getTemperature() != 127) {
                        tempCount++;
                        if (maxTemp == null) {
                            maxTemp = record.getTemperature();
                        } else {
                            if (record.getTemperature() > maxTemp) {
                                maxTemp = record.getTemperature();
                            }
                        }

                        if (minTemp == null) {
                            minTemp = record.getTemperature();
                        } else {
                            if (record.getTemperature() < minTemp) {
                                minTemp = record.getTemperature();
                            }
                        }

                        if (totalTemp == null) {
                            totalTemp = (int) record.getTemperature();
                        } else {
                            totalTemp = totalTemp + record.getTemperature();
                        }
                    }
                    // Same rule as power: 65535 is skipped, and zeros are summed but not counted.
                    if (record.getMotorPower() != null && record.getMotorPower() != 65535) {
                        if (record.getMotorPower() > 0) {
                            PowerMotoCount++;
                        }

                        if (maxPowerMoto == null) {
                            maxPowerMoto = record.getMotorPower();
                        } else {
                            if (record.getMotorPower() > maxPowerMoto) {
                                maxPowerMoto = record.getMotorPower();
                            }
                        }

                        if (totalPowerMoto == null) {
                            totalPowerMoto = record.getMotorPower();
                        } else {
                            totalPowerMoto = totalPowerMoto + record.getMotorPower();
                        }
                    }

                    // Every stored point is written as a record, whether or not it had valid
                    // values for the statistics above.
                    encode.write(recordMesg);
                }
            }
            // Queried per ride; a null result is kept in the list and skipped later.
            mergeRecordList.add(DbUtils.queryRecordSession(recordData.mergeList.get(i).getRowsBean().getId(), getUserId_2()));
        }

        // Each average is null when no valid sample was counted, which also avoids dividing by
        // zero. The integer averages truncate, for example 510 / 4 gives 127.
        Float avgAlt = (totalAltitude == null || altitudeCount == 0) ? null : totalAltitude / altitudeCount;
        Float avgCoreTemp = (totalCoreTemp == null || coreTempCount == 0) ? null : totalCoreTemp / coreTempCount;
        Integer totalPowerAAv = (totalPower == null || powerCount == 0) ? null : totalPower / powerCount;
        // The temperature average is cast to byte after integer division, so 59 / 3 gives 19.
        Byte totalTempAVg = (totalTemp == null || tempCount == 0) ? null : (byte) (totalTemp / tempCount);
        Integer totalPowerMotoAVg = (totalPowerMoto == null || PowerMotoCount == 0) ? null : totalPowerMoto / PowerMotoCount;
        Short avgHeartRate = (totalHeartRate == null || heartRateCount == 0) ? null : (short) (totalHeartRate / heartRateCount);
        Short totalCadenceAge = (totalCadence == null || cadenceCount == 0) ? null : (short) (totalCadence / cadenceCount);

        logMsg("totalMotoPower==" + totalPowerMoto);
        logMsg("avgHeartRate==" + avgHeartRate);
        logMsg("avgCadence==" + totalCadenceAge);

        logMsg("allCount==" + allCount);
        logMsg("totalMotoCount==" + PowerMotoCount);

        //4.写Event  stop
        EventMesg eventMesg3 = new EventMesg();
        // Stamped with the last record time, so the stop event coincides with the final record.
        eventMesg3.setTimestamp(recordTime);
        eventMesg3.setEvent(Event.TIMER);
        eventMesg3.setEventType(EventType.STOP_ALL);
        encode.write(eventMesg3);

        /**
         * ****写lap****
         */
        Float distanceTotal = null;
        Float totalTime = null;
        Float avgSpeed;
        Integer totalAscent = null;
        Integer totalDescent = null;
        Integer kCalorie = null;
        //总的耗时
        Float totalElapsedTime = null;

        // Sums each total over the rides' stored sessions. A field stays null only if no session
        // had it, and null sessions are skipped.
        for (RecordSessionEntity session : mergeRecordList) {
            if (session == null) continue;
            if (session.getTotalDistance() != null) {
                distanceTotal = distanceTotal == null ? session.getTotalDistance() : distanceTotal + session.getTotalDistance();
            }
            if (session.getTotalAscent() != null) {
                totalAscent = totalAscent == null ? session.getTotalAscent() : totalAscent + session.getTotalAscent();
            }
            if (session.getTotalDescent() != null) {
                totalDescent = totalDescent == null ? session.getTotalDescent() : totalDescent + session.getTotalDescent();
            }
            if (session.getTotalCalories() != null) {
                kCalorie = kCalorie == null ? session.getTotalCalories() : kCalorie + session.getTotalCalories();
            }
            if (session.getTotalElapsedTime() != null) {
                logMsg("getTotalElapsedTime==" + session.getTotalElapsedTime());
                totalElapsedTime = totalElapsedTime == null ? session.getTotalElapsedTime() : totalElapsedTime + session.getTotalElapsedTime();
            }
            if (session.getTotalTimerTime() != null) {
                logMsg("getTotalTimerTime==" + session.getTotalTimerTime());
                totalTime = totalTime == null ? session.getTotalTimerTime() : totalTime + session.getTotalTimerTime();
            }
        }

        // Distance over summed timer time. For example, 20000 over 4000 gives 5.0. The value is
        // null unless both totals exist.
        avgSpeed = (distanceTotal == null || totalTime == null) ? null : distanceTotal / totalTime;

        logMsg("distanceTotal==" + distanceTotal);
        logMsg("totalTime==" + totalTime);
        logMsg("avgSpeed==" + avgSpeed);
        logMsg("maxSpeed==" + maxSpeed);
        logMsg("totalElapsedTime==" + totalElapsedTime);

        LapMesg lapMesg = new LapMesg();
        lapMesg.setMessageIndex(0);
        // The lap ends at the last record time and starts at the encoding moment, matching the
        // session written next.
        lapMesg.setTimestamp(recordTime);
        lapMesg.setStartTime(dateTime);

        //总里程
        lapMesg.setTotalDistance(distanceTotal);
        lapMesg.setMaxSpeed(maxSpeed);
        //平均速度
        lapMesg.setAvgSpeed(avgSpeed);
        lapMesg.setTotalAscent(totalAscent);
        lapMesg.setTotalDescent(totalDescent);
        //总热量
        lapMesg.setTotalCalories(kCalorie);
        //总耗时
        lapMesg.setTotalElapsedTime(totalElapsedTime);
        //总骑行时间
        lapMesg.setTotalTimerTime(totalTime);

        lapMesg.setMaxCadence(maxCadence);
        lapMesg.setAvgCadence(totalCadenceAge);

        lapMesg.setMaxHeartRate(maxHeartRate);
        lapMesg.setAvgHeartRate(avgHeartRate);
        lapMesg.setMinHeartRate(minHeartRate);

        lapMesg.setMinAltitude(minAltitude);
        lapMesg.setMaxAltitude(maxAltitude);
        lapMesg.setAvgAltitude(avgAlt);

        lapMesg.setMinCoreTemperature(minCoreTemp);
        lapMesg.setMaxCoreTemperature(maxCoreTemp);
        lapMesg.setAvgCoreTemperature(avgCoreTemp);

        lapMesg.setMaxPower(maxPower);
        lapMesg.setAvgPower(totalPowerAAv);

        lapMesg.setMinTemperature(minTemp);
        lapMesg.setMaxTemperature(maxTemp);
        lapMesg.setAvgTemperature(totalTempAVg);

        lapMesg.setAvgLevMotorPower(totalPowerMotoAVg);
        lapMesg.setMaxLevMotorPower(maxPowerMoto);

        encode.write(lapMesg);


        /**
         * ****写session
         */
        mergeSessionMesg = new SessionMesg();
        //写session
        mergeSessionMesg.setMessageIndex(0);
        // The session repeats the lap's figures. uploadRecord later reads this same object, so any
        // field it sends must be set here.
        mergeSessionMesg.setTimestamp(recordTime);
        mergeSessionMesg.setStartTime(dateTime);
        mergeSessionMesg.setSport(Sport.CYCLING);
        mergeSessionMesg.setSubSport(SubSport.ROAD);
        // The file holds a single lap (index 0) and a single session.
        mergeSessionMesg.setFirstLapIndex(0);
        mergeSessionMesg.setNumLaps(1);

        mergeSessionMesg.setTotalDistance(distanceTotal);
        mergeSessionMesg.setMaxSpeed(maxSpeed);
        mergeSessionMesg.setAvgSpeed(avgSpeed);
        mergeSessionMesg.setTotalAscent(totalAscent);
        mergeSessionMesg.setTotalDescent(totalDescent);
        mergeSessionMesg.setTotalCalories(kCalorie);

        mergeSessionMesg.setTotalElapsedTime(totalElapsedTime);
        mergeSessionMesg.setTotalTimerTime(totalTime);

        mergeSessionMesg.setMaxCadence(maxCadence);
        mergeSessionMesg.setAvgCadence(totalCadenceAge);

        mergeSessionMesg.setMaxHeartRate(maxHeartRate);
        mergeSessionMesg.setAvgHeartRate(avgHeartRate);
        mergeSessionMesg.setMinHeartRate(minHeartRate);

        mergeSessionMesg.setMinAltitude(minAltitude);
        mergeSessionMesg.setMaxAltitude(maxAltitude);
        mergeSessionMesg.setAvgAltitude(avgAlt);

        mergeSessionMesg.setMinCoreTemperature(minCoreTemp);
        mergeSessionMesg.setMaxCoreTemperature(maxCoreTemp);
        mergeSessionMesg.setAvgCoreTemperature(avgCoreTemp);

        mergeSessionMesg.setMaxPower(maxPower);
        mergeSessionMesg.setAvgPower(totalPowerAAv);

        mergeSessionMesg.setMinTemperature(minTemp);
        mergeSessionMesg.setMaxTemperature(maxTemp);
        mergeSessionMesg.setAvgTemperature(totalTempAVg);
        mergeSessionMesg.setAvgLevMotorPower(totalPowerMotoAVg);
        mergeSessionMesg.setMaxLevMotorPower(maxPowerMoto);
        encode.write(mergeSessionMesg);


        /**
         * ****写activity
         */
        ActivityMesg activityMesg = new ActivityMesg();
        // Closes the activity at the last record time.
        activityMesg.setTimestamp(recordTime);
        activityMesg.setNumSessions(1);

        String defaultTimeZoneId = TimeZone.getDefault().getID();
        logMsg("当前时区ID: " + defaultTimeZoneId);
        //获取当前时区（包括夏令时）
        long timezoneOffset = AppUtils.getTimeZone();
        logMsg("timezoneOffset==" + timezoneOffset);

        // The offset from AppUtils.getTimeZone is added directly to the FIT timestamp, so it must
        // use the same unit as that timestamp.
        activityMesg.setLocalTimestamp(recordTime.getTimestamp() + timezoneOffset);
        //耗时
        activityMesg.setTotalTimerTime(totalElapsedTime);
        // The activity's timer time takes the summed elapsed time, while the session keeps the
        // summed timer time.
        encode.write(activityMesg);

        // Closing finishes the file. If an exception is thrown before this point, the method ends
        // without reaching it.
        encode.close();
        logMsg("encodeFit end");
    }


    /**
     * 统计心率所在心区
     */
    private void hrZoneUtils(Short hr) {
        // Null, zero, negative and 255 are not counted. Zone n increments hrDataZone[n - 1]; for
        // example, 150 in zone 2 increments hrDataZone[1].
        if (hr == null || hr <= 0 || hr == 255) return;
        int zone = hrZone(hr);
        switch (zone) {
            case 1:
                hrDataZone[0]++;
                break;
            case 2:
                hrDataZone[1]++;
                break;
            case 3:
                hrDataZone[2]++;
                break;
            case 4:
                hrDataZone[3]++;
                break;
            case 5:
                hrDataZone[4]++;
                break;
        }
    }

    /**
     * 统计功率所在区间
     */
    private void powerZoneUtils(Integer power) {
        // Null, zero, negative and 65535 are not counted. Zone n increments powerDataZone[n - 1],
        // for seven buckets in all.
        if (power == null || power <= 0 || power == 65535) return;
        int zone = powerZone(power);
        switch (zone) {
            case 1:
                powerDataZone[0]++;
                break;
            case 2:
                powerDataZone[1]++;
                break;
            case 3:
                powerDataZone[2]++;
                break;
            case 4:
                powerDataZone[3]++;
                break;
            case 5:
                powerDataZone[4]++;
                break;
            case 6:
                powerDataZone[5]++;
                break;
            case 7:
                powerDataZone[6]++;
                break;
        }
    }

    /**
     * Zone 1 is at or below the first bound. Zone 2 runs from above the first bound up to, but not
     * including, the third. Zones 3 and 4 run from one bound up to, but not including, the next.
     * Anything else is zone 5. With bounds 120, 140, 155, 170, 185, a rate of
     * 150 is zone 2, 170 is zone 4 and 190 is zone 5.
     */
    private int hrZone(int hr) {
        if (hr <= userHeartRateZone[0]) {
            return 1;
        } else if (hr > userHeartRateZone[0] && hr < userHeartRateZone[2]) {
            return 2;
        } else if (hr >= userHeartRateZone[2] && hr < userHeartRateZone[3]) {
            return 3;
        } else if (hr >= userHeartRateZone[3] && hr < userHeartRateZone[4]) {
            return 4;
        } else {
            return 5;
        }
    }

    /**
     * Same rule with seven bounds. With 100, 150, 200, 250, 300, 350, 400, a power of 220 is zone
     * 3 and 420 is zone 7.
     */
    private int powerZone(int power) {
        if (power <= userPowerZone[0]) {
            return 1;
        } else if (power > userPowerZone[0] && power < userPowerZone[2]) {
            return 2;
        } else if (power >= userPowerZone[2] && power < userPowerZone[3]) {
            return 3;
        } else if (power >= userPowerZone[3] && power < userPowerZone[4]) {
            return 4;
        } else if (power >= userPowerZone[4] && power < userPowerZone[5]) {
            return 5;
        } else if (power >= userPowerZone[5] && power < userPowerZone[6]) {
            return 6;
        } else {
            return 7;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }


    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // An exception from the map's pause is printed and swallowed, so the activity's own pause
        // still completes.
        try {
            mapView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


    /**
     * Must run after setContentView and before any field here is used. onCreate calls it before
     * touching the title or the map.
     */
    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        mapView = findViewById(R.id.mapView);
        tvNext = findViewById(R.id.tv_next);
        tvMsg = findViewById(R.id.tv_msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // As in onPause, a failure while destroying the map is only logged.
        try {
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
