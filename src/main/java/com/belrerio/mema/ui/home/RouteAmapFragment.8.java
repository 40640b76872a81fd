package com.belrerio.mema.ui.home;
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
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.RouteAmapDetailActivity;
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
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GPSUtil;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class RouteAmapFragment extends BaseFragment implements View.OnClickListener {
    private LatLng curLatLng;

    private AMap aMap;


    private HomeActivity homeActivity;

    private EditMarkPoiDialog addMarkPoiDialog;
    private LatLng clickMarkLatlng;

    private SaveRouteDialog saveRouteDialog;

    private File xmlFile;
    private String aliossUrl;
    /**
     * 总距离
     */
    private double sumDistance;
    private int sumAscent;
    private double sumDescent;
    /**
     * 平均坡度
     */
    private double avgUpSlope;
    private double maxAltitude;
    private double minAltitude;

    private TextView tvAddress;

    /**
     * 保存的路段信息
     */
    private List<RouteLineInfo> routeLineInfoList;
    private List<WptInfo> wptInfoList;
    /**
     * 临时marker
     */
    private LatLng fixMarker;

    /**
     * 保存marker
     */
    private List<Marker> markerList;
    private List<MarkPointInfo> markPointInfoList;

    private SetPointDialog setPointDialog;
    private Marker setPointMark;

    private void addRoute() {
        List<LatLngBean> calGpsList = new ArrayList<>();
        for (RouteLineInfo routeLineInfo : routeLineInfoList) {
            calGpsList.addAll(routeLineInfo.getGpsList());
        }

        List<LatLngBean> latLngBeans = AppUtils.samplingLatLngImport(calGpsList);
        StringBuilder latLongList = new StringBuilder();
        for (int i = 0; i < latLngBeans.size(); i++) {
            double latitude = latLngBeans.get(i).latitude;
            double longitude = latLngBeans.get(i).longitude;
            latLongList.append(latitude).append(",").append(longitude).append("|");
        }
        // The sampled route must hold at least one point: the loop leaves a trailing "|" that this
        // cut removes, and with no points substring(0, -1) throws.
        String latLongStr = latLongList.substring(0, latLongList.length() - 1);
        // The first marker is the start point; with no markers the combined start field is null.
        String startLatLon = markerList.size() > 0 ? markerList.get(0).getPosition().latitude + "," + markerList.get(0).getPosition().longitude : null;
        Log.e("RouteFragment", "addRoute===============");
        List<MarkPoint> markPointList = new ArrayList<>();
        for (int i = 0; i < markPointInfoList.size(); i++) {
            MarkPoint markPoint = new MarkPoint();
            markPoint.setPointsName(markPointInfoList.get(i).getName());
            // Every mark point needs a point type; its id and number are read without a null
            // check.
            markPoint.setId(markPointInfoList.get(i).getPointTypeEntity().getId());
            // Altitude is held in the display unit and converted to metres for the request.
            markPoint.setAltitude(UnitConversionUtil.altitudeToM(markPointInfoList.get(i).getAltitude()));
            markPoint.setPointsTypeNo(markPointInfoList.get(i).getPointTypeEntity().getPointsNumber());
            markPoint.setLatLon(markPointInfoList.get(i).getLat() + "," + markPointInfoList.get(i).getLng());
            markPoint.setRoadName(markPointInfoList.get(i).getRoad());
            markPoint.setLat(markPointInfoList.get(i).getLat());
            markPoint.setLon(markPointInfoList.get(i).getLng());
            markPointList.add(markPoint);
        }
        AddRouteRequest addRouteRequest = new AddRouteRequest();
        addRouteRequest.setAscent(sumAscent);
        // The slope is kept as a fraction and sent as a percentage with one decimal, e.g. 0.034
        // becomes 3.4.
        addRouteRequest.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100, 1));
        addRouteRequest.setDesc("");
        addRouteRequest.setDescent(sumDescent);
        // The cast truncates, so 1234.9 is sent as 1234.
        addRouteRequest.setDistance((int) sumDistance);
        addRouteRequest.setHeat(1);
        addRouteRequest.setLatLonList(latLongStr);
        addRouteRequest.setMaxAltitude(String.valueOf(maxAltitude));
        addRouteRequest.setMinAltitude(String.valueOf(minAltitude));
        addRouteRequest.setName(saveRouteDialog.getRouteName());
        addRouteRequest.setOpenStatus(saveRouteDialog.getRouteState());
        // The dialog choices are 0-based and the request expects them 1-based, so choice 0 is sent
        // as 1.
        addRouteRequest.setRidingType(saveRouteDialog.getRidingType() + 1);
        addRouteRequest.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        addRouteRequest.setAddress(saveRouteDialog.getAddress());
        addRouteRequest.setPlanUrl(aliossUrl);
        // curRideMode is 2 for the riding route and 1 for the driving route, as set in
        // showSelModeDialog.
        addRouteRequest.setRouteType(curRideMode);
        addRouteRequest.setSession(getSession());
        addRouteRequest.setSource(0);
        addRouteRequest.setStartLatLon(startLatLon);
        // Indexes markerList without the size check used for startLatLon, so the first marker must
        // exist when saving.
        addRouteRequest.setStartLat(String.valueOf(markerList.get(0).getPosition().latitude));
        addRouteRequest.setStartLon(String.valueOf(markerList.get(0).getPosition().longitude));
        addRouteRequest.setTimeZone(DateUtils.getTimeZone());
        addRouteRequest.setMarkPointsList(markPointList);
        addRouteRequest.setMapType("1");
        RetrofitUtils.getApiUrl().addRoute402(addRouteRequest).compose(observableToMain()).subscribe(new MyObserver<RouteInfo>() {
            @Override
            public void onSuccess(RouteInfo data) {
                hideLoadingDialog();
                // The save dialog closes on any success, even if no route comes back.
                closeDialogSafety(saveRouteDialog);
                if (data != null) {
                    reSetState();
                    // The GPX is filed as <external files>/<userId>/gpx/<routeNo>.gpx, so it can
                    // only be moved once the server returns the route number.
                    File dir = new File(FileUtil.getExternalFilesDir() + File.separator + getUserId() + File.separator + "gpx");
                    String fileName = data.getRouteNo() + ".gpx";
                    File movedFile = new File(dir, fileName);
                    FileUtil.createFolder(movedFile);
                    xmlFile.renameTo(movedFile);
                    Intent intent = new Intent(context, RouteAmapDetailActivity.class);
                    intent.putExtra("routeId", data.getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int code, int strId) {
                // A failure shows the server message and then the generic save-failed message.
                showToast(getResString(strId));
                hideLoadingDialog();
                showToast(getResString(R.string.save_failed));
            }
        });

    }

    /**
     * 当前城市
     */
    private String curCity;

    private void showSetPointDialog(LatLng latLng) {
        // Map taps arrive in GCJ-02 and are converted to WGS-84 before being shown and used for
        // the elevation query.
        double[] latLng84 = GPSUtil.gcj02_To_Gps84(latLng.latitude, latLng.longitude);
        // Rounds to 6 decimals (about 0.1 m), e.g. 31.2304567 becomes 31.230457.
        double lat = BigDecimal.valueOf(latLng84[0]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double lng = BigDecimal.valueOf(latLng84[1]).setScale(6, RoundingMode.HALF_UP).doubleValue();

        if (setPointDialog == null) {
            setPointDialog = new SetPointDialog(context);
        }
        setPointDialog.setLatlngInfo(lat, lng);
        // The listener is reset on every call because the dialog is reused. Any dismiss, including
        // the ones in onSetA and onSetB, removes the temporary set-point marker.
        setPointDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                removePoint(setPointMark);
            }
        });
        setPointDialog.setCallBack(new SetPointDialog.CallBack() {
            @Override
            public void onSetA() {
                // A bound navigation or e-bike device is enough. Without one, a navigation device
                // must be connected now, or the dialog stays open and the not-connected dialog
                // appears.
                if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    setPointDialog.dismiss();
                    setCreateAPointView();
                } else {
                    if (!DeviceController.getInstance().hasNaviDevice()) {
                        showNotConnectDialog();
                        return;
                    }
                    setPointDialog.dismiss();
                    setCreateAPointView();
                }
            }

            @Override
            public void onSetB() {
                // Setting B needs the current location. Without it, the location permission check
                // runs and the dialog stays open.
                if (curLatLng == null) {
                    homeActivity.checkLocPermissions(true);
                    return;
                }
                if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
                    showSelModeDialog(latLng);
                } else {
                    if (!DeviceController.getInstance().hasNaviDevice()) {
                        showNotConnectDialog();
                        return;
                    }
                    showSelModeDialog(latLng);
                }

            }

            @Override
            public void onSetPoi() {
            }
        });
        setPointDialog.show();
        getPoiAltitude(lat, lng);
        // The road name is looked up with the map's own coordinates, not the WGS-84 values
        // converted above, so both lookups run for the same tapped point.
        getRoadName(latLng.latitude, latLng.longitude);
    }

    private int curRideMode;

    /**
     * 选择模式
     */
    private SingleDialog selModeDialog;

    private void showSelModeDialog(LatLng latLng) {
        List<String> listData = new ArrayList<>();
        String ride = getResString(R.string.ride_route);
        String drive = getResString(R.string.drive_route);
        listData.add(ride);
        listData.add(drive);
        // Maps the mode to the list row: mode 2 preselects "ride" (row 0), and any other mode,
        // including the initial 0, preselects "drive" (row 1).
        int select = 1;
        if (curRideMode == 2) {
            select = 0;
        } else {
            select = 1;
        }

        selModeDialog = new SingleDialog(context, listData, "", select);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String content, int index) {
                if (index == 0) {
                    curRideMode = 2;
                } else {
                    curRideMode = 1;
                }
                // The point dialog closes only after a mode is confirmed, so leaving the mode
                // dialog keeps the point dialog open.
                setPointDialog.dismiss();
                setCreateBPointView();
            }
        });
        selModeDialog.show();
    }

    private void getPoiAltitude(double lat, double lng) {
        StringBuilder builder = new StringBuilder();
        // Built the same way as the route list, with a trailing "|" that is cut off, which leaves
        // a single "lat,lng".
        builder.append(lat).append(",").append(lng).append("|");
        String latLongStr = builder.substring(0, builder.length() - 1);
        LocationsRequest locationsRequest = new LocationsRequest();
        locationsRequest.setLocations(latLongStr);
        RetrofitUtils.getApiUrl().getElevation(locationsRequest).compose(observableToMain()).subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    List<ElevationResponse> listData = (List<ElevationResponse>) GsonUtils.json2Bean(data, new TypeToken<List<ElevationResponse>>() {
                    }.getType());
                    // The answer arrives later and is written only into whichever dialog is still
                    // showing. The first elevation is used, and an empty list changes nothing.
                    if (listData != null && listData.size() > 0) {
                        if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                            addMarkPoiDialog.setAltitudeInfo(listData.get(0).getElevation());
                        }

                        if (setPointDialog != null && setPointDialog.isShowing()) {
                            setPointDialog.setAltitudeInfo(listData.get(0).getElevation());
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, int strId) {

            }
        });
    }

    private void getRoadName(double lat, double lng) {
        // The geocoding query takes "lng,lat", the reverse of the "lat,lng" order sent for
        // elevation and in the route list. Swapping them would resolve a different place.
        String latLongStr = lng + "," + lat;
        RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, latLongStr, "all").compose(observableToMain()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String data = responseBody.string();
                    JSONObject jsonObject = new JSONObject(data).getJSONObject("regeocode");
                    JSONObject addressComponent = jsonObject.getJSONObject("addressComponent");
                    String city = addressComponent.getString("city");
                    String district = addressComponent.getString("district");
                    JSONArray roadsJsonArray = jsonObject.getJSONArray("roads");
                    String road = "";
                    if (roadsJsonArray.length() > 0) {
                        road = roadsJsonArray.getJSONObject(0).getString("name");
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("pois");
                    String roadName = "";
                    // Only the first POI name is shown. With no POI, the dialogs keep their
                    // current road text.
                    if (jsonArray.length() > 0) {
                        roadName = jsonArray.getJSONObject(0).getString("name");
                        if (addMarkPoiDialog != null && addMarkPoiDialog.isShowing()) {
                            addMarkPoiDialog.setRoadInfo(roadName);
                        }

                        if (setPointDialog != null && setPointDialog.isShowing()) {
                            setPointDialog.setRoadInfo(roadName);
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

    private void checkDev() {
        if (UserInfoHelper.getInstance().getHasBandNavDev() || UserInfoHelper.getInstance().getHasBandEBikeDev()) {
            startPlan();
        } else {
            if (!DeviceController.getInstance().hasNaviDevice()) {
                showNotConnectDialog();
                return;
            }
            startPlan();
        }
    }

    private DeviceNotConnectDialog deviceNotConnectDialog;

    private void showNotConnectDialog() {
        deviceNotConnectDialog = new DeviceNotConnectDialog(context);
        deviceNotConnectDialog.getTvSupportDevice().setOnClickListener(v -> {
            if (isFastClick()) {
                return;
            }
            homeActivity.showH5(8, 0);
        });
        deviceNotConnectDialog.show();
    }

    private void getCurCity() {
        // The city is taken from the first marker, which is the start point.
        String latLongStr = markerList.get(0).getPosition().longitude + "," + markerList.get(0).getPosition().latitude;
        RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, latLongStr, "all").compose(observableToMain()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String data = responseBody.string();
                    JSONObject jsonObject = new JSONObject(data).getJSONObject("regeocode");
                    JSONObject addressComponent = jsonObject.getJSONObject("addressComponent");
                    curCity = addressComponent.getString("city");
                    // When the save dialog does not exist yet, the city is still kept in curCity.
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

    private void addWptInfo(double lat, double lng) {
        WptInfo wptInfo = new WptInfo();
        wptInfo.setLat(lat);
        wptInfo.setLng(lng);
        // The current address text is a placeholder until getWptAddress replaces it with the first
        // POI name.
        wptInfo.setAddress(tvAddress.getText().toString());
        wptInfoList.add(wptInfo);
        updateWpt();

        getWptAddress(wptInfo);
    }

    private void addWptInfo(double lat, double lng, int pos) {
        WptInfo wptInfo = new WptInfo();
        wptInfo.setLat(lat);
        wptInfo.setLng(lng);
        wptInfo.setAddress(tvAddress.getText().toString());
        // pos must be between 0 and the list size, or add throws.
        wptInfoList.add(pos, wptInfo);
        updateWpt();

        getWptAddress(wptInfo);
    }

    private void getWptAddress(WptInfo wptInfo) {
        String latLongStr = wptInfo.getLng() + "," + wptInfo.getLat();
        RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, latLongStr, "all").compose(observableToMain()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String data = responseBody.string();
                    JSONObject jsonObject = new JSONObject(data).getJSONObject("regeocode");
                    JSONArray jsonArray = jsonObject.getJSONArray("pois");
                    String roadName = "";
                    if (jsonArray.length() > 0) {
                        roadName = jsonArray.getJSONObject(0).getString("name");
                        // The waypoint object itself is updated, so the right entry changes even
                        // if the list was reordered meanwhile.
                        wptInfo.setAddress(roadName);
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

    private ImageView ivWpt;
    private LinearLayout llBottom5;
    private LinearLayout llBottom6;
    private LinearLayout llBottom7;
    private RelativeLayout viewFix;

    /**
     * 画图标
     */
    private Marker addPoint(View view, LatLng latLng, float top) {
        // The icon is centred on the point.
        return aMap.addMarker(new MarkerOptions().position(latLng).
                icon(BitmapDescriptorFactory.fromView(view)).anchor(0.5f, 0.5f).zIndex(top));
    }

    /**
     * 画图标
     */
    private Marker addLocPoint(View view, LatLng latLng, float top) {
        // The SDK default anchor is kept rather than centring the icon, unlike addPoint.
        return aMap.addMarker(new MarkerOptions().position(latLng).
                icon(BitmapDescriptorFactory.fromView(view)).zIndex(top));
    }

    /**
     * 移动相机位置
     */
    private void moveCamera(LatLng latLng, float zoom) {
        // Does nothing when no position is known.
        if (latLng != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    /**
     * 移动相机位置
     */
    private void moveCamera(LatLng latLng) {
        if (latLng != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }


    /**
     * 移动相机位置
     */
    private void moveCameraWithAnim(LatLng latLng) {
        if (latLng != null) {
            // The temporary point is fixed only when the 200 ms pan finishes. A cancelled pan
            // leaves fixMarker and the overlays unchanged.
            aMap.animateCamera(CameraUpdateFactory.newLatLng(latLng), 200, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    Log.e("RouteFragment", "animateCamera onFinish");
                    fixMarker = clickMarkLatlng;
                    // The overlay shown depends on which bottom panel is open: panel 7 shows the
                    // fix view, and panels 5 or 6 show the waypoint icon.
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


    /**
     * 移动点位置
     */
    private void updatePoint(Marker marker, LatLng latLng) {
        if (marker != null && latLng != null) {
            marker.setPosition(latLng);
        }
    }

    /**
     * 更新点图标
     */
    private void updatePointIcon(Marker marker, View view) {
        if (marker != null && view != null) {
            marker.setIcon(BitmapDescriptorFactory.fromView(view));
        }
    }

    /**
     * 移除点位置
     */
    private void removePoint(Marker marker) {
        if (marker != null) {
            marker.remove();
        }
    }


    /**
     * 画线
     */
    private Polyline addLine(List<LatLng> latLng) {
        List<BitmapDescriptor> textureList = new ArrayList<>();
        // One texture is used, and index 0 applies it to every segment of the line.
        textureList.add(BitmapDescriptorFactory.fromResource(R.drawable.map_alr));

        List<Integer> texIndexList = new ArrayList<>();
        texIndexList.add(0);
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(30);
        polylineOptions.addAll(latLng);
        polylineOptions.setCustomTextureList(textureList);
        polylineOptions.setCustomTextureIndex(texIndexList);
        // The line is drawn at z-index 99, 30 px wide.
        polylineOptions.zIndex(99);
        return aMap.addPolyline(polylineOptions);
    }

    /**
     * 移除线
     */
    private void removeLine(Polyline polyline) {
        if (polyline != null) {
            polyline.remove();
        }
    }
}
