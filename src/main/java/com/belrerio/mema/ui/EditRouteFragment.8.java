package com.belrerio.mema.ui;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.reflect.TypeToken;
import com.belrerio.mema.R;
import com.belrerio.mema.RouteAmapDetailActivity;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.bean.RouteInfo;
import com.belrerio.mema.bean.RouteLineInfo;
import com.belrerio.mema.bean.WptInfo;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.dialog.DeviceNotConnectDialog;
import com.belrerio.mema.dialog.EditMarkPoiDialog;
import com.belrerio.mema.dialog.SaveRouteDialog;
import com.belrerio.mema.dialog.SetPointDialog;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.eventbus.ModifyRouteEvent;
import com.belrerio.mema.eventbus.UpdateRouteListEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.MarkPoint;
import com.belrerio.mema.network.bean.request.LocationsRequest;
import com.belrerio.mema.network.bean.request.UpdateRoutePlanRequest;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BigDecimalUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class EditRouteFragment extends BaseFragment implements View.OnClickListener{
    private AMap aMap;
    private String aliossUrl;
    private RouteInfo routeInfo;
    private DeviceNotConnectDialog deviceNotConnectDialog;
    private BaseActivity homeActivity;
    private SaveRouteDialog saveRouteDialog;
    private EditMarkPoiDialog addMarkPoiDialog;
    private List<WptInfo> wptInfoList;
    private List<Marker> markerList;
    private List<MarkPointInfo> markPointInfoList;
    private int routeId;
    private int sumAscent;
    private double avgUpSlope;
    private double minAltitude;
    private double maxAltitude;
    private double sumDistance;
    private double sumDescent;
    private int curRideMode;
    private SingleDialog selModeDialog;
    private SetPointDialog setPointDialog;
    private Marker setPointMark;
    private String curCity;
    private ImageView ivWpt;
    private long lastOpId;
    private RelativeLayout viewFix;
    private List<RouteLineInfo> routeLineInfoList;

    private TextView tvAddress, tvAddressDetail;
    private LinearLayout llBottom5, llBottom6, llBottom7;

    private LatLng curLatLng;
    private LatLng clickMarkLatlng;
    private LatLng fixMarker;


    /**
     * Uploads the edited route with its stats, marked points and the choices from saveRouteDialog.
     * On success it refreshes route lists, closes this screen and opens the route detail.
     */
    private void updateRouteInfo() {
        List<LatLngBean> gpsList = new ArrayList<>();
        // Joins the GPS points of every route segment, in segment order, into one track.
        for (RouteLineInfo rli : routeLineInfoList) {
            gpsList.addAll(rli.getGpsList());
        }
        gpsList = AppUtils.samplingLatLngImport(gpsList);
        StringBuilder sbLatLngList = new StringBuilder();
        for (int i = 0; i < gpsList.size(); i++) {
            double temLat = gpsList.get(i).latitude;
            double temLng = gpsList.get(i).longitude;
            sbLatLngList.append(temLat).append(",").append(temLng).append("|");
        }
        // Cuts off the trailing "|", so gpsList must hold at least one point after sampling.
        // Example: two points give "30.1,120.2|30.3,120.4".
        String latLngList = sbLatLngList.substring(0, sbLatLngList.length() - 1);

        String startLatLon = null;
        // startLatLon stays null when there are no markers, but setStartLat and setStartLon below
        // read markerList.get(0) without this check.
        if (markerList.size() > 0) {
            startLatLon = String.valueOf(markerList.get(0).getPosition().latitude) + "," + String.valueOf(markerList.get(0).getPosition().longitude);
        }

        Log.e("EditRoute", "addRoute===============");
        List<MarkPoint> cloudPoiList = new ArrayList<>();
        for (int i = 0; i < markPointInfoList.size(); i++) {
            MarkPoint markPoint = new MarkPoint();
            markPoint.setPointsName(markPointInfoList.get(i).getName());
            // Point altitude is converted to metres before upload.
            markPoint.setAltitude(UnitConversionUtil.altitudeToM(markPointInfoList.get(i).getAltitude()));
            markPoint.setPointsTypeNo(markPointInfoList.get(i).getPointTypeEntity().getPointsNumber());
            markPoint.setLatLon(markPointInfoList.get(i).getLat() + "," + markPointInfoList.get(i).getLng());
            markPoint.setRoadName(markPointInfoList.get(i).getRoad());
            markPoint.setLat(markPointInfoList.get(i).getLat());
            markPoint.setLon(markPointInfoList.get(i).getLng());
            // Points in markPointInfoList are sent with status 3.
            markPoint.setUpdatePointsStatus(3);
            cloudPoiList.add(markPoint);
        }
        // Points already stored on routeInfo are sent again with status 2. setUpdatePointsStatus
        // changes the objects in routeInfo's own list.
        List<MarkPoint> oldMarkPointTypeList = routeInfo.getPointsList();
        if (oldMarkPointTypeList != null) {
            for (MarkPoint markPoint : oldMarkPointTypeList) {
                markPoint.setUpdatePointsStatus(2);
                cloudPoiList.add(markPoint);
            }
        }
        UpdateRoutePlanRequest updateRoutePlanRequest = new UpdateRoutePlanRequest();
        updateRoutePlanRequest.setId(routeId);
        // A lastOpId of -1 sends status 0. Any other value sends 1.
        updateRoutePlanRequest.setUpdateRouteStatus(lastOpId == -1 ? 0 : 1);
        updateRoutePlanRequest.setSession(getSession());
        updateRoutePlanRequest.setAscent(sumAscent);
        // Slope goes up as a percentage: avgUpSlope times 100, with 1 as the scale argument. For
        // example, 0.034 becomes 3.4.
        updateRoutePlanRequest.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100.0, 1));
        updateRoutePlanRequest.setDescent(sumDescent);
        // The cast truncates, so 1234.9 becomes 1234.
        updateRoutePlanRequest.setDistance((int) sumDistance);
        updateRoutePlanRequest.setHeat(1);
        updateRoutePlanRequest.setMaxAltitude(String.valueOf(maxAltitude));
        updateRoutePlanRequest.setMinAltitude(String.valueOf(minAltitude));


        updateRoutePlanRequest.setName(saveRouteDialog.getRouteName());
        updateRoutePlanRequest.setOpenStatus(saveRouteDialog.getRouteState());
        // The dialog's indices start at 0, and the request codes are those indices plus 1.
        updateRoutePlanRequest.setRidingType(saveRouteDialog.getRidingType() + 1);
        updateRoutePlanRequest.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);

        updateRoutePlanRequest.setAddress(saveRouteDialog.getAddress());
        updateRoutePlanRequest.setPlanUrl(aliossUrl);
        updateRoutePlanRequest.setRouteType(curRideMode);
        updateRoutePlanRequest.setSource(routeInfo.getSource());
        updateRoutePlanRequest.setStartLatLon(startLatLon);
        updateRoutePlanRequest.setTimeZone(DateUtils.getTimeZone());
        updateRoutePlanRequest.setMarkPointsList(cloudPoiList);
        updateRoutePlanRequest.setLatLonList(latLngList);
        updateRoutePlanRequest.setStartLat(String.valueOf(markerList.get(0).getPosition().latitude));
        updateRoutePlanRequest.setStartLon(String.valueOf(markerList.get(0).getPosition().longitude));
        updateRoutePlanRequest.setMapType("1");

        RetrofitUtils.getApiUrl()
                .updatePlanRoute(updateRoutePlanRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        hideLoadingDialog();
                        closeDialogSafety(saveRouteDialog);
                        showToast(R.string.save_success);
                        EventBus.getDefault().post(new UpdateRouteListEvent());
                        EventBus.getDefault().post(new ModifyRouteEvent());
                        // finish() only schedules the close, so the detail activity below is still
                        // started.
                        finish();
                        Intent intent = new Intent(getContext(), RouteAmapDetailActivity.class);
                        intent.putExtra("routeId", routeInfo.getId());
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(int errorNo, int errorCode) {
                        hideLoadingDialog();
                    }
                });

    }

    private void showSetPointDialog(LatLng point) {
        // The map works in GCJ-02 coordinates. The dialog and the elevation lookup get WGS-84
        // values rounded to 6 decimals, so 30.1234567 becomes 30.123457.
        double[] latLngGps84 = GPSUtil.gcj02_To_Gps84(point.latitude, point.longitude);
        double lat = BigDecimal.valueOf(latLngGps84[0]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double lng = BigDecimal.valueOf(latLngGps84[1]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        // The dialog is reused, so both listeners are set again on every call and use this call's
        // point.
        if (setPointDialog == null) {
            setPointDialog = new SetPointDialog(context);
        }
        setPointDialog.setLatlngInfo(lat, lng);
        setPointDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removePoint(setPointMark);
            }
        });
        setPointDialog.setCallBack(new SetPointDialog.CallBack() {
            @Override
            public void onSetA() {
                if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    setPointDialog.dismiss();
                    setCreateAPointView();
                } else {
                    if (DeviceController.getInstance().isNewDevice()) {
                        setPointDialog.dismiss();
                        setCreateAPointView();
                    } else {
                        showNotConnectDialog();
                    }
                }
            }

            @Override
            public void onSetB() {
                // Without a known current location, the user is asked for location permission and
                // the dialog stays open.
                if (curLatLng == null) {
                    homeActivity.checkLocPermissions(true);
                    return;
                }
                if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    showSelModeDialog(point);
                } else {
                    if (DeviceController.getInstance().isNewDevice()) {
                        showSelModeDialog(point);
                    } else {
                        showNotConnectDialog();
                    }
                }
            }

            @Override
            public void onSetPoi() {
            }
        });
        setPointDialog.show();
        // Elevation is looked up with the converted WGS-84 values. The road name is looked up with
        // the original map point.
        getPoiAltitude(lat, lng);
        getRoadName(point.latitude, point.longitude);
    }

    private void showSelModeDialog(LatLng curLatLng) {
        List<String> modeList = new ArrayList<>();
        modeList.add(getResString(R.string.ride_route));
        modeList.add(getResString(R.string.drive_route));
        // curRideMode 2 selects the first entry (ride). Any other mode selects the second (drive).
        // The confirm handler maps back the same way.
        int defIndex = curRideMode == 2 ? 0 : 1;
        selModeDialog = new SingleDialog(context, modeList, "", defIndex);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String content, int index) {
                if (index == 0) {
                    curRideMode = 2;
                } else {
                    curRideMode = 1;
                }
                // Dismissing also removes setPointMark through the dismiss listener.
                setPointDialog.dismiss();
                setCreateBPointView();
            }
        });
        selModeDialog.show();
    }

    private void getPoiAltitude(double lat, double lng) {
        StringBuilder sbLatLng = new StringBuilder();
        // Builds the same "lat,lng" format as the route list. With one point, trimming the "|"
        // leaves "lat,lng".
        sbLatLng.append(lat).append(",").append(lng).append("|");
        String latLngList = sbLatLng.substring(0, sbLatLng.length() - 1);

        LocationsRequest locationsRequest = new LocationsRequest();
        locationsRequest.setLocations(latLngList);
        RetrofitUtils.getApiUrl()
                .getElevation(locationsRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            List<ElevationResponse> elevationResponseList = GsonUtils.json2Bean(response, new TypeToken<List<ElevationResponse>>() {
                            }.getType());
                            // The reply can arrive after either dialog has closed. Only the
                            // dialogs still showing get the first elevation.
                            if (elevationResponseList != null && elevationResponseList.size() > 0) {
                                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                                    addMarkPoiDialog.setAltitudeInfo(elevationResponseList.get(0).getElevation());
                                }
                                if (setPointDialog != null && setPointDialog.isShowing()) {
                                    setPointDialog.setAltitudeInfo(elevationResponseList.get(0).getElevation());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, int errorCode) {
                    }
                });
    }

    private void getRoadName(double latitude, double longitude) {
        // The geocoding request takes longitude first.
        String location = longitude + "," + latitude;
        RetrofitUtils.getApiUrl()
                .getAMapGeoCoding(Constant.a_map_web_key, location, "all")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            jsonObject = jsonObject.getJSONObject("regeocode");
                            JSONObject infoObj = jsonObject.getJSONObject("addressComponent");
                            // These reads discard their values. getString and getJSONArray throw
                            // when the key is absent, so a missing city, district or roads field
                            // skips the POI update through the catch.
                            infoObj.getString("city");
                            infoObj.getString("district");
                            JSONArray roadArray = jsonObject.getJSONArray("roads");
                            if (roadArray.length() > 0) {
                                roadArray.getJSONObject(0).getString("name");
                            }

                            // The first POI name is used as the road text. With no POIs, both
                            // dialogs keep their current text.
                            JSONArray poiArray = jsonObject.getJSONArray("pois");
                            if (poiArray.length() > 0) {
                                String poi = poiArray.getJSONObject(0).getString("name");
                                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                                    addMarkPoiDialog.setRoadInfo(poi);
                                }
                                if (setPointDialog != null && setPointDialog.isShowing()) {
                                    setPointDialog.setRoadInfo(poi);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Planning is allowed when a navigation or e-bike device is bound, or when DeviceController
     * reports a new device. Otherwise the not-connected dialog is shown.
     */
    private void checkDev() {
        if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
            startPlan();
        } else {
            if (DeviceController.getInstance().isNewDevice()) {
                startPlan();
            } else {
                showNotConnectDialog();
            }
        }
    }

    private void showNotConnectDialog() {
        // A new dialog is created on every call.
        deviceNotConnectDialog = new DeviceNotConnectDialog(context);
        deviceNotConnectDialog.getTvSupportDevice().setOnClickListener(v -> {
            // Repeated fast taps are ignored.
            if (isFastClick()) {
                return;
            }
            homeActivity.showH5(8, 0);
        });
        deviceNotConnectDialog.show();
    }

    /**
     * Requires at least one marker. The city comes from the first marker's position.
     */
    private void getCurCity() {
        String location = markerList.get(0).getPosition().longitude + "," + markerList.get(0).getPosition().latitude;
        RetrofitUtils.getApiUrl()
                .getAMapGeoCoding(Constant.a_map_web_key, location, "all")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            JSONObject addressComponentObj = jsonObject.getJSONObject("regeocode").getJSONObject("addressComponent");
                            // curCity is stored even when saveRouteDialog does not exist yet. In
                            // that case, only the field holds it.
                            curCity = addressComponentObj.getString("city");
                            if (saveRouteDialog != null) {
                                saveRouteDialog.setAddress(curCity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Appends a waypoint and shows it at once, using the current address text as a placeholder.
     * The geocoded POI name replaces it when the reply arrives.
     */
    private void addWptInfo(double latitude, double longitude) {
        WptInfo wptInfo = new WptInfo();
        wptInfo.setLat(latitude);
        wptInfo.setLng(longitude);
        wptInfo.setAddress(tvAddress.getText().toString());
        wptInfoList.add(wptInfo);
        updateWpt();
        getWptAddress(wptInfo);
    }

    private void addWptInfo(double latitude, double longitude, int index) {
        WptInfo wptInfo = new WptInfo();
        wptInfo.setLat(latitude);
        wptInfo.setLng(longitude);
        wptInfo.setAddress(tvAddress.getText().toString());
        // index must be between 0 and wptInfoList.size(), or add throws IndexOutOfBoundsException.
        wptInfoList.add(index, wptInfo);
        updateWpt();
        getWptAddress(wptInfo);
    }

    /**
     * Updates the given WptInfo object in place, so the POI name still lands on the right waypoint
     * after the list is reordered. No POIs leaves the placeholder address.
     */
    private void getWptAddress(WptInfo wptInfo) {
        String location = wptInfo.getLng() + "," + wptInfo.getLat();
        RetrofitUtils.getApiUrl()
                .getAMapGeoCoding(Constant.a_map_web_key, location, "all")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            JSONArray poiArray = jsonObject.getJSONObject("regeocode").getJSONArray("pois");
                            if (poiArray.length() > 0) {
                                String poi = poiArray.getJSONObject(0).getString("name");
                                wptInfo.setAddress(poi);
                                updateWpt();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Centres the icon on the position with a 0.5/0.5 anchor.
     */
    private Marker addPoint(View view, LatLng marker, float zIndex) {
        Marker mark = aMap.addMarker(new MarkerOptions()
                .position(marker)
                .icon(BitmapDescriptorFactory.fromView(view))
                .anchor(0.5f, 0.5f)
                .zIndex(zIndex));
        return mark;
    }

    /**
     * Same as addPoint, but keeps the marker's default anchor.
     */
    private Marker addLocPoint(View view, LatLng marker, float zIndex) {
        Marker mark = aMap.addMarker(new MarkerOptions()
                .position(marker)
                .icon(BitmapDescriptorFactory.fromView(view))
                .zIndex(zIndex));
        return mark;
    }

    private void moveCamera(LatLng latLng, float zoom) {
        // A null position is ignored instead of moving the camera.
        if (latLng != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    private void moveCamera(LatLng latLng) {
        if (latLng != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    private void moveCameraWithAnim(LatLng latLng) {
        if (latLng != null) {
            // A 200 ms pan. fixMarker reads clickMarkLatlng when the animation ends, not when it
            // starts.
            aMap.animateCamera(CameraUpdateFactory.newLatLng(latLng), 200, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    Log.e("EditRoute", "animateCamera onFinish");
                    fixMarker = clickMarkLatlng;
                    // The fixed-point overlay shows only while llBottom7 is visible. The waypoint
                    // pin shows only while llBottom5 or llBottom6 is visible.
                    if (llBottom7.getVisibility() == View.VISIBLE) {
                        viewFix.setVisibility(View.VISIBLE);
                    }
                    if (llBottom5.getVisibility() == View.VISIBLE || llBottom6.getVisibility() == View.VISIBLE) {
                        ivWpt.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    private void updatePoint(Marker marker, LatLng latlng) {
        // A null marker or position makes this a no-op.
        if (marker != null && latlng != null) {
            marker.setPosition(latlng);
        }
    }

    private void updatePointIcon(Marker marker, View view) {
        if (marker != null && view != null) {
            marker.setIcon(BitmapDescriptorFactory.fromView(view));
        }
    }

    private void removePoint(Marker marker) {
        if (marker != null) {
            marker.remove();
        }
    }

    /**
     * One texture at index 0 covers the whole line. The line is drawn 30 pixels wide with zIndex
     * 99.
     */
    private Polyline addLine(List<LatLng> list) {
        List<BitmapDescriptor> bitmapDescriptorList = new ArrayList<>();
        bitmapDescriptorList.add(BitmapDescriptorFactory.fromResource(R.drawable.map_alr));
        List<Integer> textureIndex = new ArrayList<>();
        textureIndex.add(0);
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(30);
        polylineOptions.addAll(list);
        polylineOptions.setCustomTextureList(bitmapDescriptorList);
        polylineOptions.setCustomTextureIndex(textureIndex);
        polylineOptions.zIndex(99);
        Polyline polyline = aMap.addPolyline(polylineOptions);
        return polyline;
    }

    private void removeLine(Polyline polyline) {
        if (polyline != null) {
            polyline.remove();
        }
    }

    /**
     * Shows the first POI name near the point in both address views. With no POIs or a failed
     * request, the previous text stays.
     */
    private void getAddress(LatLng point) {
        String location = point.longitude + "," + point.latitude;
        RetrofitUtils.getApiUrl()
                .getAMapGeoCoding(Constant.a_map_web_key, location, "all")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            JSONArray poiArray = jsonObject.getJSONObject("regeocode").getJSONArray("pois");
                            if (poiArray.length() > 0) {
                                String poi = poiArray.getJSONObject(0).getString("name");
                                tvAddress.setText(poi);
                                tvAddressDetail.setText(poi);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
