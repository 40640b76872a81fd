/*
 * Plans a ride or drive route with the AMap navigation engine and turns it into a simplified track
 * with road names and elevations. After init and addListener, calculateRoute stores the CallBack
 * and starts the engine; the engine later calls the listener, which gathers every link coordinate
 * with its road name and hands them to getAltitudeData on an IO thread. That method converts
 * points to WGS-84, simplifies them, converts them back to GCJ-02 for display and requests
 * elevations. The callback field is shared by all these steps, so a newer calculateRoute redirects
 * results still pending from an older one.
 */
package com.belrerio.mema.gaode;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLink;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.google.gson.reflect.TypeToken;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.PointInfo;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.request.LocationsRequest;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.DouglasPeuckerUtil;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.RxScheduler;
import com.belrerio.mema.utils.Task;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class GaodeNaviHelper {

    private static final String TAG = "GaodeNaviHelper";
    /**
     * Stays null if getInstance throws; addListener and removeListener check for that,
     * calculateRoute does not.
     */
    private AMapNavi mAMapNavi;
    private CallBack callBack;

    /**
     * Must be called before calculateRoute; a failure is only printed.
     */
    public void init(Context context) {
        try {
            mAMapNavi = AMapNavi.getInstance(context);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }


    /**
     * Registers the same listener instance removeListener later removes; does nothing before a
     * successful init.
     */
    public void addListener() {
        if (mAMapNavi != null) {
            mAMapNavi.addAMapNaviListener(aMapNaviListener);
        }
    }

    /**
     * No-op when init failed.
     */
    public void removeListener() {
        if (mAMapNavi != null) {
            mAMapNavi.removeAMapNaviListener(aMapNaviListener);
        }
    }

    /**
     * Only the int-array success and the int failure callbacks reach CallBack; the
     * AMapCalcRouteResult overloads only log, and the rest are empty.
     */
    private final AMapNaviListener aMapNaviListener = new AMapNaviListener() {
        @Override
        public void onInitNaviFailure() {

        }

        @Override
        public void onInitNaviSuccess() {

        }

        @Override
        public void onStartNavi(int i) {

        }

        @Override
        public void onTrafficStatusUpdate() {

        }

        @Override
        public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

        }

        @Override
        public void onGetNavigationText(int i, String s) {

        }

        @Override
        public void onGetNavigationText(String s) {

        }

        @Override
        public void onEndEmulatorNavi() {

        }

        @Override
        public void onArriveDestination() {

        }

        @Override
        public void onCalculateRouteFailure(int errorCode) {
            Log.e(TAG, "onCalculateRouteFailure");
            if (callBack != null) {
                callBack.onFailure();
            }
        }

        @Override
        public void onCalculateRouteSuccess(int[] ints) {
            Log.e(TAG, "onCalculateRouteSuccess");

            // Reads the path the engine just computed; a missing path is reported as a failure.
            AMapNaviPath naviPath = mAMapNavi.getNaviPath();
            if (naviPath == null) {
                if (callBack != null) {
                    callBack.onFailure();
                }
                return;
            }

            //获取路径坐标点
            List<LatLng>  latLngsT= new ArrayList<>();
            // Kept parallel to latLngsT: one road name per coordinate, so index i names point i.
            List<String> roadList = new ArrayList<>();
            List<AMapNaviStep> steps = naviPath.getSteps();
            if (steps != null) {
                for (AMapNaviStep step : steps) {
                    List<AMapNaviLink> links = step.getLinks();
                    for (AMapNaviLink link : links) {
                        String roadName = link.getRoadName();
                        // Null names and the engine's unnamed-road label both become an empty
                        // string.
                        if (roadName == null || "无名道路".equals(roadName)) {
                            roadName = "";
                        }
                        for (NaviLatLng latLng : link.getCoords()) {
                            roadList.add(roadName);
                            latLngsT.add(new LatLng(latLng.getLatitude(),latLng.getLongitude()));
                        }
                    }
                }

            }

            // Null steps or links without coordinates leave the list empty, which counts as a
            // failure.
            if (latLngsT.size() == 0) {
                if (callBack != null) {
                    callBack.onFailure();
                }
            } else {
                // Without a callback nobody can receive the result, so the elevation work is
                // skipped.
                if (callBack != null) {
                    // Conversion, simplification and the request setup run on the IO thread;
                    // results go out through the network observer, so the UI step is empty.
                    RxScheduler.doTask(new Task<Void>() {
                        @Override
                        public void doOnIOThread() {
                            getAltitudeData(latLngsT, roadList);
                        }

                        @Override
                        public void doOnUIThread(Void unused) {

                        }
                    });

                }
            }

        }

        @Override
        public void notifyParallelRoad(int i) {

        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

        }

        @Override
        public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

        }

        @Override
        public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

        }

        @Override
        public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

        }

        @Override
        public void showCross(AMapNaviCross aMapNaviCross) {

        }

        @Override
        public void hideCross() {

        }

        @Override
        public void showModeCross(AMapModelCross aMapModelCross) {

        }

        @Override
        public void hideModeCross() {

        }

        @Override
        public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

        }

        @Override
        public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

        }

        @Override
        public void hideLaneInfo() {

        }

        @Override
        public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
            // This overload only logs; the int-array version above does the work.
            Log.e(TAG, "onCalculateRouteSuccess aMapCalcRouteResult");
        }

        @Override
        public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
            // Only logs the engine's error code, description and detail; CallBack is not told.
            Log.e(TAG, "onCalculateRouteFailure aMapCalcRouteResult == " + aMapCalcRouteResult.getErrorCode());
            Log.e(TAG, "onCalculateRouteFailure aMapCalcRouteResult == " + aMapCalcRouteResult.getErrorDescription());
            Log.e(TAG, "onCalculateRouteFailure aMapCalcRouteResult == " + aMapCalcRouteResult.getErrorDetail());
        }

        @Override
        public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

        }

        @Override
        public void onGpsOpenStatus(boolean b) {

        }

        @Override
        public void onNaviInfoUpdate(NaviInfo naviInfo) {

        }

        @Override
        public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

        }

        @Override
        public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

        }

        @Override
        public void onPlayRing(int i) {

        }

        @Override
        public void onReCalculateRouteForYaw() {

        }

        @Override
        public void onReCalculateRouteForTrafficJam() {

        }

        @Override
        public void onArrivedWayPoint(int i) {

        }

        @Override
        public void onGpsSignalWeak(boolean b) {

        }
    };


    /**
     * Rounds both points to six decimals HALF_UP, e.g. 116.3974285 becomes 116.397429; mapType 2
     * asks for a ride route, any other value a drive route. The call returns at once and the
     * result arrives through the listener.
     */
    public void calculateRoute(LatLng startPoint, LatLng endPoint, int mapType, CallBack callBack) {
        double sLongitude1 = BigDecimal.valueOf(startPoint.longitude).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double sLatitude1 = BigDecimal.valueOf(startPoint.latitude).setScale(6, RoundingMode.HALF_UP).doubleValue();

        NaviLatLng mNaviLatLng1 = new NaviLatLng(sLatitude1, sLongitude1);
        double sLongitude2 = BigDecimal.valueOf(endPoint.longitude).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double sLatitude2 = BigDecimal.valueOf(endPoint.latitude).setScale(6, RoundingMode.HALF_UP).doubleValue();
        NaviLatLng mNaviLatLng2 = new NaviLatLng(sLatitude2, sLongitude2);

        // Stored before starting the calculation so the listener sees it when the engine answers.
        this.callBack = callBack;

        if (mapType == 2) {
            // Ride routing takes single points rather than lists.
            mAMapNavi.calculateRideRoute(mNaviLatLng1, mNaviLatLng2);
            Log.e(TAG, "calculateRideRoute");
        } else {
            List<NaviLatLng> startPoints = new ArrayList<>();
            startPoints.add(mNaviLatLng1);
            List<NaviLatLng> endPoints = new ArrayList<>();
            endPoints.add(mNaviLatLng2);
            // One start, one end, no waypoints and strategy 0.
            mAMapNavi.calculateDriveRoute(startPoints, endPoints, null, 0);
            Log.e(TAG, "calculateDriveRoute");
        }

    }


    /**
     * Produces the lists for CallBack from the raw route; once the request is sent it ends in
     * onSuccess, with placeholder elevations whenever the request or its parsing fails.
     */
    private void getAltitudeData(List<LatLng> latLngList1, List<String> roadList) {
        List<LatLngBean> latLngList;
        List<LatLng> trkLat84LatLng;
        List<String> roadNameList;
        List<ElevationResponse> elevationAll;

        // Converts each GCJ-02 route point to WGS-84 rounded to six decimals and attaches its road
        // name.
        List<PointInfo> latLngs = new ArrayList<>();
        for (int i = 0; i < latLngList1.size(); i++) {
            // GPSUtil's result is read as latitude then longitude; despite their names,
            // sLongitude1 holds the rounded latitude and sLatitude1 the rounded longitude, and
            // they are stored as lat and lng.
            double a[] = GPSUtil.gcj02_To_Gps84(latLngList1.get(i).latitude, latLngList1.get(i).longitude);
            double latitude = a[0];
            double longitude = a[1];
            double sLongitude1 = BigDecimal.valueOf(latitude).setScale(6, RoundingMode.HALF_UP).doubleValue();
            double sLatitude1 = BigDecimal.valueOf(longitude).setScale(6, RoundingMode.HALF_UP).doubleValue();
            PointInfo pointInfo = new PointInfo();
            pointInfo.setLat(sLongitude1);
            pointInfo.setLng(sLatitude1);
            // Guards index access; the caller builds both lists to the same length.
            if (i < roadList.size()) {
                pointInfo.setRoadName(roadList.get(i));
            } else {
                pointInfo.setRoadName("");
            }
            latLngs.add(pointInfo);
        }

        // Simplification keeps each PointInfo whole, so road names stay with the points that
        // survive.
        List<PointInfo> pointInfoList = DouglasPeuckerUtil.dealData(latLngs);

        StringBuilder str_location = new StringBuilder();
        latLngList = new ArrayList<>();
        elevationAll = new ArrayList<>();
        trkLat84LatLng = new ArrayList<>();
        roadNameList = new ArrayList<>();
        // Fills four index-aligned lists; elevationAll gets one empty ElevationResponse per point
        // as the fallback.
        for (PointInfo pointInfo : pointInfoList) {
            // Display points go back to GCJ-02, while latLngList and the request keep WGS-84.
            double[] a1 = GPSUtil.gps84_To_Gcj02(pointInfo.getLat(), pointInfo.getLng());
            LatLng xlLatLng1 = new LatLng(a1[0], a1[1]);
            trkLat84LatLng.add(xlLatLng1);
            // Builds lat,lng pairs joined by |, e.g. 30.1,120.2|30.3,120.4|.
            str_location.append(pointInfo.getLat()).append(",").append(pointInfo.getLng()).append("|");
            latLngList.add(new LatLngBean(pointInfo.getLat(), pointInfo.getLng()));
            elevationAll.add(new ElevationResponse());
            roadNameList.add(pointInfo.getRoadName());
        }
        // Drops the trailing separator.
        String latLngStr = str_location.substring(0, str_location.length() - 1);
        LocationsRequest request = new LocationsRequest();
        request.setLocations(latLngStr);
        // The observer below reads callBack when the response arrives, not when the request
        // started.
        RetrofitUtils.getApiUrl().getElevation(request)
                .compose(RxHelper.observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // A null parse result or any exception falls back to the placeholders;
                            // a parsed list is passed on without checking its length against the
                            // points.
                            List<ElevationResponse> elevationResponseList = GsonUtils.json2Bean(response, new TypeToken<List<ElevationResponse>>() {
                            }.getType());
                            if (elevationResponseList == null) {
                                if (callBack != null) {
                                    callBack.onSuccess(trkLat84LatLng, latLngList, roadNameList, elevationAll);
                                }
                            } else {
                                if (callBack != null) {
                                    callBack.onSuccess(trkLat84LatLng, latLngList, roadNameList, elevationResponseList);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callBack != null) {
                                callBack.onSuccess(trkLat84LatLng, latLngList, roadNameList, elevationAll);
                            }
                        }
                    }

                    // A failed request still reports success, with the empty placeholder
                    // elevations.
                    @Override
                    public void onFailure(int code, int errorCode) {
                        if (callBack != null) {
                            callBack.onSuccess(trkLat84LatLng, latLngList, roadNameList, elevationAll);
                        }
                    }
                });
    }


    /**
     * Receives the route result: the first three lists share indices, lats in GCJ-02 for the map
     * and latLngList in WGS-84; onFailure comes only from the route stage, never from the
     * elevation lookup.
     */
    public interface CallBack {

        void onSuccess(List<LatLng> lats, List<LatLngBean> latLngList, List<String> roadNameList, List<ElevationResponse> elevationResponseList);

        void onFailure();

    }

}
