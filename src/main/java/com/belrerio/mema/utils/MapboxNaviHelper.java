/*
 * Requests a route from the Directions API through RetrofitUtils, parses it into points on an IO
 * thread and simplifies them with DouglasPeuckerUtil.dealData. Then, on the main thread, it asks
 * the elevation endpoint for every kept point. The callback can fail only before the elevation
 * step: a request error, malformed JSON or a route without coordinates all reach onFailure.
 * getAltitudeData builds all the per-point lists in one pass, so they line up by index.
 */
package com.belrerio.mema.utils;

import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.PointInfo;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.request.LocationsRequest;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.google.gson.reflect.TypeToken;
import com.mapbox.geojson.Point;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.ResponseBody;

/**
 * Plans a route between two points with the Mapbox Directions API, thins it out with
 * Douglas-Peucker and looks up the elevations, the way GaodeNaviHelper does with AMap.
 */
public class MapboxNaviHelper {

    private static final String MAPBOX_TOKEN = "YOUR_MAPBOX_ACCESS_TOKEN";

    /**
     * rideMode 2 plans a cycling route, any other value a driving route. The callback is called
     * on the main thread.
     */
    public void calculateRoute(Point startPoint, Point endPoint, int rideMode, CallBack callBack) {
        // Coordinates are written longitude first, as "lng,lat", which is the order the Directions
        // request takes.
        String start = startPoint.longitude() + "," + startPoint.latitude();
        String end = endPoint.longitude() + "," + endPoint.latitude();
        Observable<ResponseBody> route = rideMode == 2
                ? RetrofitUtils.getApiUrl().getMapBoxCyclingRoute(start, end, MAPBOX_TOKEN, true, "geojson")
                : RetrofitUtils.getApiUrl().getMapBoxDrivingRoute(start, end, MAPBOX_TOKEN, "maxspeed", "geojson", "full", true);
        // Reading body.string() and parsing run on the IO thread set by subscribeOn; any exception
        // there, including the no-route one, goes to the error handler.
        route.subscribeOn(Schedulers.io())
                .map(body -> DouglasPeuckerUtil.dealData(parseRoute(body.string())))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(points -> getAltitudeData(points, callBack), e -> {
                    e.printStackTrace();
                    callBack.onFailure();
                });
    }

    /**
     * Takes the first route. Each coordinate, rounded to 6 decimals, carries the name of its step.
     * A reply without coordinates throws.
     */
    private static List<PointInfo> parseRoute(String result) throws Exception {
        List<PointInfo> pointList = new ArrayList<>();
        // Only routes[0] is used; a missing routes or legs key, or an empty routes array, throws a
        // JSONException.
        JSONArray legs = new JSONObject(result).getJSONArray("routes").getJSONObject(0).getJSONArray("legs");
        for (int i = 0; i < legs.length(); i++) {
            JSONArray steps = legs.getJSONObject(i).getJSONArray("steps");
            for (int j = 0; j < steps.length(); j++) {
                JSONObject step = steps.getJSONObject(j);
                // optString gives an empty string when the step has no name key.
                String roadName = step.optString("name");
                JSONArray coordinates = step.getJSONObject("geometry").getJSONArray("coordinates");
                for (int k = 0; k < coordinates.length(); k++) {
                    JSONArray location = coordinates.getJSONArray(k);
                    PointInfo pointInfo = new PointInfo();
                    // HALF_UP turns 116.3974285 into 116.397429; BigDecimal.valueOf works on the
                    // double's printed decimal digits.
                    pointInfo.setLng(BigDecimal.valueOf(location.getDouble(0)).setScale(6, RoundingMode.HALF_UP).doubleValue());
                    pointInfo.setLat(BigDecimal.valueOf(location.getDouble(1)).setScale(6, RoundingMode.HALF_UP).doubleValue());
                    pointInfo.setRoadName(roadName);
                    pointList.add(pointInfo);
                }
            }
        }
        if (pointList.isEmpty()) {
            throw new IllegalStateException("no route");
        }
        return pointList;
    }

    /**
     * Always ends in onSuccess. When the elevation request fails, each point gets an empty
     * ElevationResponse, so the lists stay the same length.
     */
    private void getAltitudeData(List<PointInfo> pointInfoList, CallBack callBack) {
        List<Point> trkList = new ArrayList<>();
        List<LatLngBean> latLngList = new ArrayList<>();
        List<String> roadNameList = new ArrayList<>();
        List<ElevationResponse> elevationAll = new ArrayList<>();
        StringBuilder locations = new StringBuilder();
        for (PointInfo pointInfo : pointInfoList) {
            // 高程接口的格式为 "lat,lng|lat,lng"
            locations.append(pointInfo.getLat()).append(",").append(pointInfo.getLng()).append("|");
            trkList.add(Point.fromLngLat(pointInfo.getLng(), pointInfo.getLat()));
            latLngList.add(new LatLngBean(pointInfo.getLat(), pointInfo.getLng()));
            roadNameList.add(pointInfo.getRoadName());
            elevationAll.add(new ElevationResponse());
        }
        LocationsRequest request = new LocationsRequest();
        // Drops the trailing separator, so two points become "39.9,116.4|39.91,116.41".
        request.setLocations(locations.substring(0, locations.length() - 1));
        RetrofitUtils.getApiUrl().getElevation(request)
                .compose(RxHelper.observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String response) {
                        List<ElevationResponse> elevationList = null;
                        try {
                            // A body that Gson cannot parse leaves elevationList null, and the
                            // placeholder list is passed on instead.
                            elevationList = GsonUtils.json2Bean(response, new TypeToken<List<ElevationResponse>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callBack.onSuccess(trkList, latLngList, roadNameList, elevationList != null ? elevationList : elevationAll);
                    }

                    @Override
                    public void onFailure(int code, int errMsgRes) {
                        callBack.onSuccess(trkList, latLngList, roadNameList, elevationAll);
                    }
                });
    }

    /**
     * The lists in onSuccess are read by index, one entry per point.
     */
    public interface CallBack {
        void onSuccess(List<Point> trkLatLng, List<LatLngBean> latLngList, List<String> roadNameList, List<ElevationResponse> elevationResponseList);

        void onFailure();
    }
}
