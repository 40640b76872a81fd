package com.belrerio.mema.ui.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.extension.style.layers.properties.generated.SymbolZOrder;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.RouteBoxDetailActivity;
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
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.MarkPoint;
import com.belrerio.mema.network.bean.request.AddRouteRequest;
import com.belrerio.mema.network.bean.request.LocationsRequest;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BigDecimalUtils;
import com.belrerio.mema.utils.BitmapUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for picking route points on the map. It reverse-geocodes them, uploads the GPX file to
 * OSS and saves the route.
 */
public class RouteMapbox1Fragment extends BaseFragment implements View.OnClickListener {
    private EditMarkPoiDialog addMarkPoiDialog;

    private SingleDialog selModeDialog;
    private Point curLatLng;
    private HomeActivity homeActivity;
    private DeviceNotConnectDialog deviceNotConnectDialog;
    private String curCity;

    private TextView tvAddress;

    private PointAnnotationManager pointAnnotationManager;

    private PointAnnotation setPointMark;
    private List<PointAnnotation> markerList;
    private List<MarkPointInfo> markPointInfoList;

    private List<WptInfo> wptInfoList;
    private SetPointDialog setPointDialog;

    private double sumDistance;
    private double maxAltitude;
    private double minAltitude;
    private int sumAscent;
    private double sumDescent;
    private List<RouteLineInfo> routeLineInfoList;

    private double avgUpSlope;

    private SaveRouteDialog saveRouteDialog;
    private File xmlFile;
    private int curRideMode;

    private String aliossUrl;

    // Uploads the GPX file to OSS and, on success, saves the route with the file URL
    private void uploadALiOSS(String AccessKeyId, String SecretKeyId, String token) {
        // The result is handed from the IO step to the UI step with setT. An empty string means
        // failure, and then the route is never saved.
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String s) {
                if (TextUtils.isEmpty(s)) {
                    hideLoadingDialog();
                    showToast(getResString(R.string.save_failed));
                } else {
                    addRoute();
                }
            }

            @Override
            public void doOnIOThread() {
                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, SecretKeyId, token);
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000);
                conf.setSocketTimeout(15 * 1000);
                conf.setMaxConcurrentRequest(5);
                conf.setMaxErrorRetry(2);
                OSS oss = new OSSClient(context.getApplicationContext(), Constant.endpoint, credentialProvider);
                // Key pattern is route/<userId>/<yyyyMMdd>/<userId><millis>.gpx. The id and millis
                // are joined with no separator. The millis keeps two uploads by the same user on
                // the same day apart.
                String objectName = "route/" + getUserId() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + getUserId() + System.currentTimeMillis() + ".gpx";
                PutObjectRequest put = new PutObjectRequest(Constant.bucketName, objectName, xmlFile.getPath());
                try {
                    oss.putObject(put);
                    // Stored in the field because addRoute sends it as the plan URL.
                    aliossUrl = oss.presignPublicObjectURL(Constant.bucketName, objectName);
                    Log.e("PutObject", "aliossUrl==" + aliossUrl);
                    setT(aliossUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    setT("");
                }
            }
        });
    }

    /**
     * Builds the save request from every route segment, the marked points and the choices in the
     * save dialog. On success the local GPX is renamed after the route number.
     */
    private void addRoute() {
        // Segments are joined in list order, so the encoded track follows the order they were
        // drawn.
        List<LatLngBean> list = new ArrayList<>();
        for (RouteLineInfo routeLineInfo : routeLineInfoList) {
            list.addAll(routeLineInfo.getGpsList());
        }
        List<LatLngBean> list1 = AppUtils.samplingLatLngImport(list);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < list1.size(); i++) {
            double lat = list1.get(i).latitude;
            double lon = list1.get(i).longitude;
            // Each point is written as "lat,lon|", e.g. 31.2,121.5|31.3,121.6|.
            stringBuilder.append(lat).append(",").append(lon).append("|");
        }

        // Drops the trailing "|": "31.2,121.5|31.3,121.6|" becomes "31.2,121.5|31.3,121.6".
        stringBuilder = new StringBuilder(stringBuilder.substring(0, stringBuilder.length() - 1));

        // The first marker is the start point, sent as "lat,lon".
        String startLatLon = null;
        if (markerList.size() > 0) {
            startLatLon = markerList.get(0).getPoint().latitude() + "," + markerList.get(0).getPoint().longitude();
        }

        Log.e("RouteFragment", "addRoute===============");
        List<MarkPoint> markerInfoList = new ArrayList<>();

        for (int i = 0; i < markPointInfoList.size(); i++) {
            MarkPoint markerInfo;
            markerInfo = new MarkPoint();
            markerInfo.setPointsName(markPointInfoList.get(i).getName());
            markerInfo.setId(markPointInfoList.get(i).getPointTypeEntity().getId());

            // Altitude is held in the user's display unit and converted to metres for the request.
            markerInfo.setAltitude(UnitConversionUtil.altitudeToM(markPointInfoList.get(i).getAltitude()));
            markerInfo.setPointsTypeNo(markPointInfoList.get(i).getPointTypeEntity().getPointsNumber());
            markerInfo.setLatLon(markPointInfoList.get(i).getLat() + "," + markPointInfoList.get(i).getLng());
            markerInfo.setRoadName(markPointInfoList.get(i).getRoad());
            markerInfo.setLat(markPointInfoList.get(i).getLat());
            markerInfo.setLon(markPointInfoList.get(i).getLng());

            markerInfoList.add(markerInfo);
        }

        AddRouteRequest addRouteRequest = new AddRouteRequest();
        addRouteRequest.setAscent(sumAscent);
        // avgUpSlope is a fraction, sent as a percentage with one decimal, e.g. 0.0347 becomes
        // 3.5.
        addRouteRequest.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100.0, 1));
        addRouteRequest.setDesc("");
        addRouteRequest.setDescent(sumDescent);
        // Distance is cut to a whole number, e.g. 1234.9 becomes 1234.
        addRouteRequest.setDistance((int) sumDistance);
        addRouteRequest.setHeat(1);
        addRouteRequest.setLatLonList(stringBuilder.toString());
        addRouteRequest.setMaxAltitude(String.valueOf(maxAltitude));
        addRouteRequest.setMinAltitude(String.valueOf(minAltitude));
        addRouteRequest.setName(saveRouteDialog.getRouteName());
        addRouteRequest.setOpenStatus(saveRouteDialog.getRouteState());
        // The dialog indices start at 0, while the request values start at 1.
        addRouteRequest.setRidingType(saveRouteDialog.getRidingType() + 1);
        addRouteRequest.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        addRouteRequest.setAddress(saveRouteDialog.getAddress());
        addRouteRequest.setPlanUrl(aliossUrl);

        // 2 for the ride option and 1 for the drive option, as set in showSelModeDialog.
        addRouteRequest.setRouteType(curRideMode);

        addRouteRequest.setSession(getSession());
        addRouteRequest.setSource(0);
        addRouteRequest.setStartLatLon(startLatLon);
        addRouteRequest.setStartLat(String.valueOf(markerList.get(0).getPoint().latitude()));
        addRouteRequest.setStartLon(String.valueOf(markerList.get(0).getPoint().longitude()));
        addRouteRequest.setTimeZone(DateUtils.getTimeZone());
        addRouteRequest.setMarkPointsList(markerInfoList);
        addRouteRequest.setMapType("1");

        RetrofitUtils.getApiUrl().addRoute402(addRouteRequest).compose(observableToMain()).subscribe(new MyObserver<RouteInfo>() {
            @Override
            public void onSuccess(RouteInfo info) {
                hideLoadingDialog();
                closeDialogSafety(saveRouteDialog);
                if (info != null) {
                    reSetState();
                    // The file ends up at <external files>/<userId>/gpx/<routeNo>.gpx. The folder
                    // is created before renameTo, which cannot move into a missing directory.
                    File targetFile = new File(FileUtil.getExternalFilesDir() + File.separator + getUserId() + File.separator + "gpx");
                    String newName = info.getRouteNo() + ".gpx";
                    File oldFile = new File(targetFile, newName);
                    FileUtil.createFolder(oldFile);
                    xmlFile.renameTo(oldFile);

                    Intent intent = new Intent(context, RouteBoxDetailActivity.class);
                    intent.putExtra("routeId", info.getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int code, int msgCode) {
                showToast(getResString(msgCode));
                hideLoadingDialog();
                showToast(getResString(R.string.save_failed));
            }
        });

    }

    /**
     * Dialog for a tapped map point. Coordinates are rounded half-up to 6 decimals, e.g.
     * 31.23456789 becomes 31.234568.
     */
    private void showSetPointDialog(Point latlngMarker) {
        double lat = BigDecimal.valueOf(latlngMarker.latitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double lng = BigDecimal.valueOf(latlngMarker.longitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();

        if (setPointDialog == null) {
            setPointDialog = new SetPointDialog(context);
        }
        setPointDialog.setLatlngInfo(lat, lng);
        // Closing the dialog in any way removes the temporary marker at the tapped point.
        setPointDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removePoint(setPointMark);
            }
        });

        setPointDialog.setCallBack(new SetPointDialog.CallBack() {
            @Override
            public void onSetA() {
                // A bound navigation or e-bike device is enough. Otherwise a navigation device
                // must be connected.
                if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    setPointDialog.dismiss();
                    setCreateAPointView();
                    return;
                }
                if (DeviceController.getInstance().hasNaviDevice()) {
                    setPointDialog.dismiss();
                    setCreateAPointView();
                } else {
                    showNotConnectDialog();
                }
            }

            @Override
            public void onSetB() {
                // Without a current location, location permission is requested and the end point
                // is not set.
                if (curLatLng == null) {
                    homeActivity.checkLocPermissions(true);
                    return;
                }
                if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    showSelModeDialog(latlngMarker);
                    return;
                }

                if (DeviceController.getInstance().hasNaviDevice()) {
                    showSelModeDialog(latlngMarker);
                    return;
                } else {
                    showNotConnectDialog();
                }
            }

            @Override
            public void onSetPoi() {

            }
        });
        setPointDialog.show();

        // Both lookups run after show(), because their replies only fill dialogs that are showing.
        getPoiAltitude(lat, lng);

        // The road lookup uses the unrounded coordinates.
        getRoadName(latlngMarker.latitude(), latlngMarker.longitude());
    }

    private void showSelModeDialog(Point latlngMarker) {
        List<String> list = new ArrayList<>();
        list.add(getResString(R.string.ride_route));
        list.add(getResString(R.string.drive_route));
        // Preselects the ride option only when curRideMode is 2. Every other value preselects the
        // drive option.
        int pos = 1;
        if (curRideMode == 2) {
            pos = 0;
        }
        selModeDialog = new SingleDialog(context, list, "", pos);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String wheelSize, int index) {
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

    private void getPoiAltitude(double lat, double lng) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(lat).append(",").append(lng).append("|");
        // Same encoding as the route track but with one point, so the result is just "lat,lng".
        String locations = stringBuilder.substring(0, stringBuilder.length() - 1);
        LocationsRequest request = new LocationsRequest();
        request.setLocations(locations);
        RetrofitUtils.getApiUrl().getElevation(request).compose(observableToMain()).subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String info) {
                try {
                    List<ElevationResponse> list = GsonUtils.json2Bean(info, new TypeToken<List<ElevationResponse>>() {
                    }.getType());
                    if (list != null) {
                        if (list.size() > 0) {
                            // The reply goes to whichever point dialog is still open. If both were
                            // closed first, it is dropped. A failed request leaves the altitude
                            // unfilled.
                            if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                                addMarkPoiDialog.setAltitudeInfo(list.get(0).getElevation());
                            }
                            if (setPointDialog != null && setPointDialog.isShowing()) {
                                setPointDialog.setAltitudeInfo(list.get(0).getElevation());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, int msgCode) {
            }
        });


    }

    private void getRoadName(double lat, double lng) {
        StringBuilder sb = new StringBuilder();
        // The geocoding query puts longitude first: "lng,lat".
        sb.append(lng).append(",").append(lat);
        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(sb.toString(), "address,poi", "YOUR_MAPBOX_ACCESS_TOKEN")
                .compose(observableToMain()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String json = responseBody.string();
                    JSONObject rootJson = new JSONObject(json);
                    JSONArray jsonArray = rootJson.getJSONArray("features");
                    // Only the "text" of the first feature is used. An empty feature list leaves
                    // the dialogs unchanged.
                    if (jsonArray.length() >0){
                        JSONObject jsonPro = jsonArray.getJSONObject(0);
                        String road  = jsonPro.getString("text");
                        if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                            addMarkPoiDialog.setRoadInfo(road);
                        }
                        if (setPointDialog != null && setPointDialog.isShowing()) {
                            setPointDialog.setRoadInfo(road);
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
     * Same device rule as choosing the start point: a bound device, or else a connected navigation
     * device.
     */
    private void checkDev() {
        if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
            startPlan();
            return;
        }
        if (DeviceController.getInstance().hasNaviDevice()) {
            startPlan();
        } else {
            showNotConnectDialog();
        }
    }


    private void showNotConnectDialog() {
        deviceNotConnectDialog = new DeviceNotConnectDialog(context);
        deviceNotConnectDialog.getTvSupportDevice().setOnClickListener(v -> {
            // Ignores rapid repeat taps so the support page is not opened twice.
            if (isFastClick()) {
                return;
            }
            homeActivity.showH5(8, 0);
        });
        deviceNotConnectDialog.show();
    }

    /**
     * Looks up the city of the first marker with the "place" type. It is kept in curCity and also
     * pushed into the save dialog when that dialog exists.
     */
    private void getCurCity() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(markerList.get(0).getPoint().longitude())
                .append(",")
                .append(markerList.get(0).getPoint().latitude());

        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(stringBuilder.toString(),
                "place", "YOUR_MAPBOX_ACCESS_TOKEN").compose(observableToMain()).subscribe(new Observer<ResponseBody>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String json = responseBody.string();
                    JSONObject rootJson = new JSONObject(json);
                    JSONArray jsonArray = rootJson.getJSONArray("features");
                    if (jsonArray.length() > 0) {
                        JSONObject jsonPro = jsonArray.getJSONObject(0);
                        curCity = jsonPro.getString("text");

                        if (saveRouteDialog != null
                        ) {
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
     * The text in tvAddress serves as the address until geocoding replies. updateWpt then runs a
     * second time with the real address.
     */
    private void addWptInfo(double lat, double lng) {
        WptInfo wptInfo = new WptInfo();
        wptInfo.setLat(lat);
        wptInfo.setLng(lng);
        wptInfo.setAddress(tvAddress.getText().toString());
        wptInfoList.add(wptInfo);
        updateWpt();
        getWptAddress(wptInfo);
    }

    /**
     * Inserts at pos, which must be between 0 and the list size.
     */
    private void addWptInfo(double lat, double lng, int pos) {
        WptInfo wptInfo = new WptInfo();
        wptInfo.setLat(lat);
        wptInfo.setLng(lng);
        wptInfo.setAddress(tvAddress.getText().toString());
        wptInfoList.add(pos, wptInfo);
        updateWpt();
        getWptAddress(wptInfo);
    }

    private void getWptAddress(WptInfo wptInfo) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(wptInfo.getLng())
                .append(",")
                .append(wptInfo.getLat());
        RetrofitUtils.getApiUrl().getMapBoxGeoCoding(stringBuilder.toString(),
                "locality,address", "YOUR_MAPBOX_ACCESS_TOKEN").compose(observableToMain()).subscribe(new Observer<ResponseBody>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String json = responseBody.string();
                    JSONObject rootJson = new JSONObject(json);
                    JSONArray jsonArray = rootJson.getJSONArray("features");
                    if (jsonArray.length() > 0) {
                        JSONObject jsonPro = jsonArray.getJSONObject(0);
                        String address = jsonPro.getString("text");
                        // Changes the same object that is already in wptInfoList, so the new
                        // address appears even if waypoints were added or moved meanwhile.
                        wptInfo.setAddress(address);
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
     * Returns null while the annotation manager is not ready, so callers must allow for that.
     * SOURCE ordering lets sort keys decide overlap, and without a key, creation order does.
     */
    private PointAnnotation addPoint(View view, Point point) {
        if (pointAnnotationManager != null) {
            PointAnnotationOptions mOption = new PointAnnotationOptions()
                    .withPoint(point).withIconAnchor(IconAnchor.CENTER)
                    .withIconImage(BitmapUtils.generate(view));
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            return pointAnnotationManager.create(mOption);
        } else {
            return null;
        }

    }


    /**
     * z becomes the symbol sort key, and higher keys draw above lower ones.
     */
    private PointAnnotation addPoint(View view, Point point, float z) {
        if (pointAnnotationManager != null) {
            PointAnnotationOptions mOption = new PointAnnotationOptions()
                    .withPoint(point).withIconAnchor(IconAnchor.CENTER).withSymbolSortKey(z)
                    .withIconImage(BitmapUtils.generate(view));
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            return pointAnnotationManager.create(mOption);
        } else {
            return null;
        }
    }

    /**
     * Anchored at the bottom so the pin tip sits on the point. Sort key 100 keeps it above markers
     * with lower keys.
     */
    private PointAnnotation addLocPoint(View view, Point point) {
        if (pointAnnotationManager != null) {
            PointAnnotationOptions mOption = new PointAnnotationOptions()
                    .withPoint(point)
                    .withIconAnchor(IconAnchor.BOTTOM)
                    .withSymbolSortKey(100.0).withIconImage(BitmapUtils.generate(view));
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            return pointAnnotationManager.create(mOption);
        } else {
            return null;
        }
    }
}
