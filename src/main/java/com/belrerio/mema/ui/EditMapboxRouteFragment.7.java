package com.belrerio.mema.ui;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.google.gson.reflect.TypeToken;
import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.belrerio.mema.R;
import com.belrerio.mema.RouteBoxDetailActivity;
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
import com.belrerio.mema.network.bean.request.AddRouteRequest;
import com.belrerio.mema.network.bean.request.LocationsRequest;
import com.belrerio.mema.network.bean.request.UpdateRoutePlanRequest;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BigDecimalUtils;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Route editing on a Mapbox map: collects start and end points, markers and waypoints, then saves
 * the route as new or updates an existing one, together with its computed distance, climb and
 * altitude range.
 */
public class EditMapboxRouteFragment extends BaseFragment implements View.OnClickListener {

    private double maxAltitude;
    private double minAltitude;
    private int sumAscent;
    private double avgUpSlope;
    private double sumDescent;
    private double sumDistance;
    private BaseActivity homeActivity;
    private List<RouteLineInfo> routeLineInfoList;
    private int editType;
    private String aliossUrl;
    private SaveRouteDialog saveRouteDialog;
    private List<MarkPointInfo> markPointInfoList;
    private List<WptInfo> wptInfoList;
    private int routeId;
    private List<PointAnnotation> markerList;
    private long lastOpId;
    private File xmlFile;
    private int curRideMode;
    private SetPointDialog setPointDialog;
    private SingleDialog selModeDialog;
    private RouteInfo routeInfo;
    private PointAnnotation setPointMark;
    private Point curLatLng;
    private TextView tvAddress;

    /**
     * Builds an add request from the sampled track, the markers and the save dialog's choices. On
     * success it either opens the new route's details or moves the planned gpx file under the
     * returned route number first.
     */
    private void addRoute() {
        List<LatLngBean> list = new ArrayList<>();
        for (RouteLineInfo routeLineInfo : routeLineInfoList) {
            list.addAll(routeLineInfo.getGpsList());
        }
        List<LatLngBean> latLngBeans = AppUtils.samplingLatLngImport(list);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < latLngBeans.size(); i++) {
            double latitude = latLngBeans.get(i).latitude;
            double longitude = latLngBeans.get(i).longitude;
            builder.append(latitude).append(",").append(longitude).append("|");
        }
        // Drops the trailing "|" so points read "lat,lng|lat,lng". At least one sampled point is
        // needed: with none the builder is empty, the end index becomes -1 and substring throws.
        String latLonList = builder.substring(0, builder.length() - 1);
        String startLatLon = null;
        if (markerList.size() > 0) {
            startLatLon = markerList.get(0).getPoint().latitude() + "," + markerList.get(0).getPoint().longitude();
        }
        Log.e("RouteFragment", "addRoute===============");
        List<MarkPoint> markPointEntity = new ArrayList<>();
        for (int i = 0; i < markPointInfoList.size(); i++) {
            MarkPoint markPoint = new MarkPoint();
            markPoint.setPointsName(markPointInfoList.get(i).getName());
            markPoint.setId(markPointInfoList.get(i).getPointTypeEntity().getId());
            markPoint.setAltitude(UnitConversionUtil.altitudeToM(markPointInfoList.get(i).getAltitude()));
            markPoint.setPointsTypeNo(markPointInfoList.get(i).getPointTypeEntity().getPointsNumber());
            markPoint.setLatLon(markPointInfoList.get(i).getLat() + "," + markPointInfoList.get(i).getLng());
            markPoint.setRoadName(markPointInfoList.get(i).getRoad());
            markPoint.setLat(markPointInfoList.get(i).getLat());
            markPoint.setLon(markPointInfoList.get(i).getLng());
            markPointEntity.add(markPoint);
        }
        AddRouteRequest addRequest = new AddRouteRequest();
        addRequest.setAscent(sumAscent);
        // Slope is multiplied by 100 before sending, so a stored 0.035 goes out as 3.5.
        addRequest.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100.0, 1));
        addRequest.setDesc("");
        addRequest.setDescent(sumDescent);
        // The cast truncates toward zero: 1234.9 is sent as 1234.
        addRequest.setDistance((int) sumDistance);
        addRequest.setHeat(1);
        addRequest.setLatLonList(latLonList);
        addRequest.setMaxAltitude(String.valueOf(maxAltitude));
        addRequest.setMinAltitude(String.valueOf(minAltitude));
        addRequest.setName(saveRouteDialog.getRouteName());
        addRequest.setOpenStatus(saveRouteDialog.getRouteState());
        // Both dialog selections are shifted up by one before sending, so selection 0 is sent as
        // 1.
        addRequest.setRidingType(saveRouteDialog.getRidingType() + 1);
        addRequest.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        addRequest.setAddress(saveRouteDialog.getAddress());
        addRequest.setPlanUrl(aliossUrl);
        addRequest.setRouteType(curRideMode);
        addRequest.setSession(getSession());
        addRequest.setSource(0);
        addRequest.setStartLatLon(startLatLon);
        // Reads the first marker without a size check, so markerList must hold the start marker by
        // the time a route is saved.
        addRequest.setStartLat(markerList.get(0).getPoint().latitude() + "");
        addRequest.setStartLon(markerList.get(0).getPoint().longitude() + "");
        addRequest.setTimeZone(DateUtils.getTimeZone());
        addRequest.setMarkPointsList(markPointEntity);
        addRequest.setMapType("1");
        RetrofitUtils.getApiUrl()
                .addRoute402(addRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<RouteInfo>() {
                    @Override
                    public void onSuccess(RouteInfo info) {
                        hideLoadingDialog();
                        closeDialogSafety(saveRouteDialog);
                        if (info != null) {
                            // When editType is 1, the save ends here: both list events are posted
                            // and the detail screen opens, but the planned gpx file is not moved.
                            if (editType == 1) {
                                EventBus.getDefault().post(new UpdateRouteListEvent());
                                EventBus.getDefault().post(new ModifyRouteEvent());
                                finish();
                                Intent intent = new Intent(getContext(), RouteBoxDetailActivity.class);
                                intent.putExtra("routeId", info.getId());
                                startActivity(intent);
                                return;
                            }
                            finish();
                            // Keep the planned gpx file under the route number returned by the server
                            File gpxDir = new File(FileUtil.getExternalFilesDir() + File.separator
                                    + getUserId() + File.separator + "gpx");
                            // The file is named after the route number from the server, e.g. route
                            // number 1024 is stored as gpx/1024.gpx under the user's folder.
                            String fileName = info.getRouteNo() + ".gpx";
                            File gpxFile = new File(gpxDir, fileName);
                            FileUtil.createFolder(gpxFile);
                            xmlFile.renameTo(gpxFile);
                            Intent intent = new Intent(getContext(), RouteBoxDetailActivity.class);
                            intent.putExtra("routeId", info.getId());
                            startActivity(intent);
                            EventBus.getDefault().post(new UpdateRouteListEvent());
                        }
                    }

                    @Override
                    public void onFailure(int code, int msgResId) {
                        showToast(getResString(msgResId));
                        hideLoadingDialog();
                        showToast(getResString(R.string.save_failed));
                    }
                });
    }

    /**
     * Same payload as addRoute, but it targets routeId and also resends the route's existing
     * points so the server can tell them apart from the current ones.
     */
    private void updateRouteInfo() {
        List<LatLngBean> list = new ArrayList<>();
        for (RouteLineInfo routeLineInfo : routeLineInfoList) {
            list.addAll(routeLineInfo.getGpsList());
        }
        List<LatLngBean> latLngBeans = AppUtils.samplingLatLngImport(list);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < latLngBeans.size(); i++) {
            double latitude = latLngBeans.get(i).latitude;
            double longitude = latLngBeans.get(i).longitude;
            builder.append(latitude).append(",").append(longitude).append("|");
        }
        String latLonList = builder.substring(0, builder.length() - 1);
        String startLatLon = null;
        if (markerList.size() > 0) {
            startLatLon = markerList.get(0).getPoint().latitude() + "," + markerList.get(0).getPoint().longitude();
        }
        Log.e("RouteFragment", "addRoute===============");
        List<MarkPoint> markPointEntity = new ArrayList<>();
        for (int i = 0; i < markPointInfoList.size(); i++) {
            MarkPoint markPoint = new MarkPoint();
            markPoint.setPointsName(markPointInfoList.get(i).getName());
            markPoint.setAltitude(UnitConversionUtil.altitudeToM(markPointInfoList.get(i).getAltitude()));
            markPoint.setPointsTypeNo(markPointInfoList.get(i).getPointTypeEntity().getPointsNumber());
            markPoint.setLatLon(markPointInfoList.get(i).getLat() + "," + markPointInfoList.get(i).getLng());
            markPoint.setRoadName(markPointInfoList.get(i).getRoad());
            markPoint.setLat(markPointInfoList.get(i).getLat());
            markPoint.setLon(markPointInfoList.get(i).getLng());
            // Every marker currently on the map is sent with update status 3, and the points the
            // route already had are appended after them with status 2, so the server gets both
            // sets in one list.
            markPoint.setUpdatePointsStatus(3);
            markPointEntity.add(markPoint);
        }
        List<MarkPoint> pointsList = routeInfo.getPointsList();
        // A route with no stored points contributes nothing here, so only the status-3 entries are
        // sent.
        if (pointsList != null) {
            for (MarkPoint markPoint : pointsList) {
                markPoint.setUpdatePointsStatus(2);
                markPointEntity.add(markPoint);
            }
        }
        UpdateRoutePlanRequest addRequest = new UpdateRoutePlanRequest();
        addRequest.setId(routeId);
        // lastOpId of -1 sends update status 0; any other value sends 1.
        addRequest.setUpdateRouteStatus(lastOpId == -1 ? 0 : 1);
        addRequest.setSession(getSession());
        addRequest.setAscent(sumAscent);
        addRequest.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100.0, 1));
        addRequest.setDescent(sumDescent);
        addRequest.setDistance((int) sumDistance);
        addRequest.setHeat(1);
        addRequest.setMaxAltitude(String.valueOf(maxAltitude));
        addRequest.setMinAltitude(String.valueOf(minAltitude));
        addRequest.setName(saveRouteDialog.getRouteName());
        addRequest.setOpenStatus(saveRouteDialog.getRouteState());
        addRequest.setRidingType(saveRouteDialog.getRidingType() + 1);
        addRequest.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        addRequest.setAddress(saveRouteDialog.getAddress());
        addRequest.setPlanUrl(aliossUrl);
        addRequest.setRouteType(curRideMode);
        // The update keeps the route's existing source and sends map type "2", where a new route
        // sends source 0 and map type "1".
        addRequest.setSource(routeInfo.getSource());
        addRequest.setStartLatLon(startLatLon);
        addRequest.setTimeZone(DateUtils.getTimeZone());
        addRequest.setMarkPointsList(markPointEntity);
        addRequest.setLatLonList(latLonList);
        addRequest.setStartLat(markerList.get(0).getPoint().latitude() + "");
        addRequest.setStartLon(markerList.get(0).getPoint().longitude() + "");
        addRequest.setMapType("2");
        RetrofitUtils.getApiUrl()
                .updatePlanRoute(addRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object s) {
                        // On success the list and route events are posted before this screen
                        // finishes and the route's detail screen is opened.
                        hideLoadingDialog();
                        closeDialogSafety(saveRouteDialog);
                        showToast(R.string.save_success);
                        EventBus.getDefault().post(new UpdateRouteListEvent());
                        EventBus.getDefault().post(new ModifyRouteEvent());
                        finish();
                        Intent intent = new Intent(getContext(), RouteBoxDetailActivity.class);
                        intent.putExtra("routeId", routeInfo.getId());
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(int code, int msgResId) {
                        hideLoadingDialog();
                    }
                });
    }

    private void showSetPointDialog(Point point) {
        // Rounds both coordinates half-up to 6 decimals before showing them and querying altitude,
        // e.g. 31.2345675 becomes 31.234568. The road-name lookup below still uses the unrounded
        // point.
        BigDecimal latBig = BigDecimal.valueOf(point.latitude()).setScale(6, RoundingMode.HALF_UP);
        double lat = latBig.doubleValue();
        BigDecimal lngBig = BigDecimal.valueOf(point.longitude()).setScale(6, RoundingMode.HALF_UP);
        double lng = lngBig.doubleValue();
        // The dialog is created once and reused. Its dismiss listener and callbacks are replaced
        // on every call, so they always refer to the latest tapped point.
        if (setPointDialog == null) {
            setPointDialog = new SetPointDialog(context);
        }
        setPointDialog.setLatlngInfo(lat, lng);
        setPointDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Closing the dialog by any route removes the temporary marker placed for the
                // tapped point.
                removePoint(setPointMark);
            }
        });
        setPointDialog.setCallBack(new SetPointDialog.CallBack() {
            @Override
            public void onSetA() {
                // A bound navigation or e-bike device lets the action go ahead directly. Without
                // one, it goes ahead only when DeviceController reports a new device, otherwise
                // the not-connected dialog is shown. onSetB and checkDev apply the same rule.
                if (!UserInfoHelper.getInstance().getHasBandNavDev()
                        && !UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    if (DeviceController.getInstance().isNewDevice()){
                        setPointDialog.dismiss();
                        setCreateAPointView();
                    }else {
                        showNotConnectDialog();
                    }
                } else {
                    setPointDialog.dismiss();
                    setCreateAPointView();
                }
            }

            @Override
            public void onSetB() {
                // Setting point B needs the current location. Without it, a location permission
                // check is started and nothing else happens.
                if (curLatLng == null) {
                    homeActivity.checkLocPermissions(true);
                    return;
                }
                if (!UserInfoHelper.getInstance().getHasBandNavDev()
                        && !UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    if (DeviceController.getInstance().isNewDevice()){
                        showSelModeDialog(point);
                    }else {
                        showNotConnectDialog();
                    }
                } else {
                    showSelModeDialog(point);
                }
            }

            @Override
            public void onSetPoi() {

            }
        });
        setPointDialog.show();
        getPoiAltitude(lat, lng);
        getRoadName(point.latitude(), point.longitude());
    }

    private void showSelModeDialog(Point point) {
        List<String> list = new ArrayList<>();
        list.add(getResString(R.string.ride_route));
        list.add(getResString(R.string.drive_route));
        // Ride mode 2 preselects the first entry, "ride route". Any other mode preselects "drive
        // route". The confirm handler maps back the same way: index 0 sets mode 2, anything else
        // sets 1.
        int prevselIndex = curRideMode == 2 ? 0 : 1;
        selModeDialog = new SingleDialog(context, list, "", prevselIndex);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String name, int index) {
                if (index == 0) {
                    curRideMode = 2;
                } else {
                    curRideMode = 1;
                }
                setPointDialog.dismiss();
                setCreateBPointView();
            }
        });
        selModeDialog.show();
    }

    private EditMarkPoiDialog addMarkPoiDialog;

    /**
     * Asks for the elevation of a single point. The trailing "|" is added and then cut off, so the
     * request carries just "lat,lng".
     */
    private void getPoiAltitude(double lat, double lng) {
        StringBuilder builder = new StringBuilder();
        builder.append(lat).append(",").append(lng).append("|");
        String locations = builder.substring(0, builder.length() - 1);
        LocationsRequest locationsRequest = new LocationsRequest();
        locationsRequest.setLocations(locations);
        RetrofitUtils.getApiUrl()
                .getElevation(locationsRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            List<ElevationResponse> response = (List<ElevationResponse>) GsonUtils.json2Bean(s, new TypeToken<List<ElevationResponse>>() {
                            }.getType());
                            // The first elevation goes to whichever of the two dialogs is showing,
                            // or to both. An empty reply or a failed request leaves their altitude
                            // untouched.
                            if (response != null && response.size() > 0) {
                                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                                    addMarkPoiDialog.setAltitudeInfo(response.get(0).getElevation());
                                }
                                if (setPointDialog != null && setPointDialog.isShowing()) {
                                    setPointDialog.setAltitudeInfo(response.get(0).getElevation());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, int msgResId) {

                    }
                });
    }

    private void getRoadName(double locationLat, double locationLng) {
        // Mapbox geocoding takes longitude first, so the pair is built as "lng,lat", the reverse
        // of the other location strings in this class.
        String ll = locationLng + "," + locationLat;
        RetrofitUtils.getApiUrl()
                .getMapBoxGeoCoding(ll, "address,poi", "YOUR_MAPBOX_ACCESS_TOKEN")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // The response body can be read only once, so its text is parsed in a
                            // single pass. The first feature's "text" is used as the road name.
                            JSONArray array = new JSONObject(responseBody.string()).getJSONArray("features");
                            if (array.length() > 0) {
                                JSONObject jsonObject = array.getJSONObject(0);
                                String text = jsonObject.getString("text");
                                if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                                    addMarkPoiDialog.setRoadInfo(text);
                                }
                                if (setPointDialog != null && setPointDialog.isShowing()) {
                                    setPointDialog.setRoadInfo(text);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Geocoding errors are ignored, and the dialogs keep whatever road text they
                    // already show.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void checkDev() {
        if (!UserInfoHelper.getInstance().getHasBandNavDev()
                && !UserInfoHelper.getInstance().getHasBandEBikeDev()) {
            if (DeviceController.getInstance().isNewDevice()){
                startPlan();
            }else {
                showNotConnectDialog();
            }
        } else {
            startPlan();
        }
    }

    private DeviceNotConnectDialog deviceNotConnectDialog;

    private void showNotConnectDialog() {
        // A new dialog is built on each call rather than reusing the previous one.
        deviceNotConnectDialog = new DeviceNotConnectDialog(context);
        deviceNotConnectDialog.getTvSupportDevice().setOnClickListener(view -> {
            // Taps for which isFastClick returns true are ignored.
            if (isFastClick()) return;
            homeActivity.showH5(8, 0);
        });
        deviceNotConnectDialog.show();
    }

    private String curCity;

    private void getCurCity() {
        // The city is looked up from the first marker, so at least one marker must exist before
        // this runs.
        String ll = markerList.get(0).getPoint().longitude() + "," + markerList.get(0).getPoint().latitude();
        RetrofitUtils.getApiUrl()
                .getMapBoxGeoCoding(ll, "place", "YOUR_MAPBOX_ACCESS_TOKEN")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONArray array = new JSONObject(responseBody.string()).getJSONArray("features");
                            if (array.length() > 0) {
                                JSONObject jsonObject = array.getJSONObject(0);
                                curCity = jsonObject.getString("text");
                                // The city is kept in curCity even when the save dialog has not
                                // been created yet. It is pushed into the dialog only if the
                                // dialog exists.
                                if (saveRouteDialog != null) {
                                    saveRouteDialog.setAddress(curCity);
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
     * Appends a waypoint at the end of the list, starting with the address text currently shown,
     * then refreshes the waypoints and requests that waypoint's address.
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

    /**
     * Inserts at index, which must be between 0 and the list size inclusive, or List.add throws
     * IndexOutOfBoundsException.
     */
    private void addWptInfo(double latitude, double longitude, int index) {
        WptInfo wptInfo = new WptInfo();
        wptInfo.setLat(latitude);
        wptInfo.setLng(longitude);
        wptInfo.setAddress(tvAddress.getText().toString());
        wptInfoList.add(index, wptInfo);
        updateWpt();
        getWptAddress(wptInfo);
    }
}
