package com.belrerio.mema.ui;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belrerio.mema.R;
import com.belrerio.mema.RouteAmapDetailActivity;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.bean.RouteInfo;
import com.belrerio.mema.bean.RouteLineInfo;
import com.belrerio.mema.bean.WptInfo;
import com.belrerio.mema.dialog.SaveRouteDialog;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.eventbus.ModifyRouteEvent;
import com.belrerio.mema.eventbus.UpdateRouteListEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.MarkPoint;
import com.belrerio.mema.network.bean.request.AddRouteRequest;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BigDecimalUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.XmlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class EditRouteFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout llBottom3;
    private TextureMapView mapView;


    //创建路线起始点标志
    private Marker setPointMark;
    private int curRideMode;//路线类型
    //路线点（规划地点）信息列表
    private List<WptInfo> wptInfoList;
    //路线段信息列表（每段独立）
    private List<RouteLineInfo> routeLineInfoList;
    //标志点信息列表
    private List<MarkPointInfo> markPointInfoList;
    //标志点列表
    private List<Marker> markerList;
    private SingleDialog selModeDialog;
    private int sumAscent;
    private double sumDescent;
    private double sumDistance;
    private double maxAltitude;
    private double minAltitude;
    private double avgUpSlope;
    private LatLng curLatLng;
    private String curCity;
    /**
     * Any other value is treated as a new route when saving.
     */
    private int editType;//0编辑，1复制，4反转
    private SaveRouteDialog saveRouteDialog;
    private String routeName;
    private String aliossUrl;
    private RouteInfo routeInfo;
    private File xmlFile;

    /**
     * 设置A点
     */
    private void setCreateAPointView() {
        // Nothing to confirm until the locator marker exists.
        if (setPointMark == null) {
            return;
        }
        setBottomViewState(3);
        LatLng latLng = setPointMark.getPosition();
        // The start marker goes into markerList before its waypoint is added, so marker i matches
        // waypoint i.
        Marker carFirstMarker = addPoint(LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false), latLng, 0);
        markerList.add(carFirstMarker);
        updateMark();
        getCurCity();
        //添加WPT点
        addWptInfo(latLng.latitude, latLng.longitude);
        updateChart();
    }

    /**
     * 设置B点
     */
    private void setCreateBPointView() {
        if (curLatLng == null) {
            return;
        }
        // A point exactly equal to the last marker is rejected. The check uses exact double
        // equality, so nearly equal points pass.
        if (markerList.size() > 0) {
            LatLng latLng = markerList.get(markerList.size() - 1).getPosition();
            if (curLatLng.longitude == latLng.longitude && curLatLng.latitude == latLng.latitude) {
                showToast(getResString(R.string.repeat_point));
                return;
            }
        }
        View view = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
        TextView tvName = view.findViewById(R.id.tv_name);
        tvName.setText("A");
        Marker carSecondMarker = addPoint(view, curLatLng, 0);
        markerList.add(carSecondMarker);
        //添加WPT点
        addWptInfo(curLatLng.latitude, curLatLng.longitude);

        getCurCity();
        // Also places the locator's current position as the next point, after the one at
        // curLatLng.
        if (setPointMark != null) {
            addMark(setPointMark.getPosition());
        }
    }

    /**
     * With no route points yet, this only moves the start-point locator (state 2). Otherwise it
     * replaces the locator with a new end point "B" and adds its waypoint.
     */
    private void addMark(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        if (markerList.size() == 0) {
            View view1 = LayoutInflater.from(context).inflate(R.layout.view_first_point, mapView, false);
            removePoint(setPointMark);
            setPointMark = addLocPoint(view1, latLng, 3);
            setPointMark.setToTop();

            setBottomViewState(2);
        } else {
            removePoint(setPointMark);
            View view2 = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = view2.findViewById(R.id.tv_name);
            tvName.setText("B");
            Marker carEndMarker = addPoint(view2, latLng, 0);
            addWptInfo(latLng.latitude, latLng.longitude);
            markerList.add(carEndMarker);
        }

        //当添加第三个及以上点
        if (markerList.size() > 2) {
            View viewPass = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvPassName = viewPass.findViewById(R.id.tv_name);
            tvPassName.setText(String.valueOf(markerList.size() - 2));
            updatePointIcon(markerList.get(markerList.size() - 2), viewPass);
        }

        // Route planning needs at least a start and one further point.
        if (markerList.size() >= 2) {
            //搜索规划路线
            searchRouteResult();
        }
    }

    /**
     * 撤销
     */
    private void revokePoint() {
        Log.e("EditRoute", "revokePoint markerList.size() before==" + markerList.size());
        if (markerList.size() > 0) {
            if (markerList.size() == 1) {
                removePoint(markerList.get(0));
                markerList.remove(0);
                setBottomViewState(1);
                wptInfoList.remove(0);
                updateWpt();
            } else if (markerList.size() == 2) {
                //取消B点
                setBottomViewState(3);
                // Drops the last planned segment, the one ending at the removed point.
                delDataByIndex(routeLineInfoList.size() - 1);
                if (markerList.size() > 0) {
                    removePoint(markerList.get(markerList.size() - 1));
                    markerList.remove(markerList.size() - 1);
                }
                updateMark();
                wptInfoList.remove(wptInfoList.size() - 1);
                updateWpt();

            } else {
                setBottomViewState(4);
                delDataByIndex(routeLineInfoList.size() - 1);
                if (markerList.size() > 0) {
                    removePoint(markerList.get(markerList.size() - 1));
                    markerList.remove(markerList.size() - 1);
                }
                updateMark();
                wptInfoList.remove(wptInfoList.size() - 1);
                updateWpt();
            }
        } else {
            // With no points, undo first closes the point-setting panel and only then offers to
            // abandon the route.
            if (llBottom3.getVisibility() == View.VISIBLE) {
                setBottomViewState(1);
            } else {
                showGiveUpDialog();
            }
        }
    }

    /**
     * 显示保存路线弹窗
     */
    private void showSaveRouteDialog() {
        saveRouteDialog = new SaveRouteDialog(context);
        saveRouteDialog.setRouteType(curRideMode);
        // Reverse uses routeName; copy and edit read routeInfo, which must be set for editType 0
        // and 1. Any other editType counts as a new route.
        if (editType == 4) {//反转生路线
            saveRouteDialog.setRouteName(routeName + "_" + getResString(R.string.reversal_route_suffix));
        } else if (editType == 1) {//复制路线
            saveRouteDialog.setRouteName(routeInfo.getName() + "_" + getResString(R.string.copy));
        } else if (editType == 0) {//编辑路线
            saveRouteDialog.setRouteName(routeInfo.getName());
        } else {
            String startPointName = "";
            // A new route is named "<start address>-<end address>". With fewer than two waypoints
            // the end stays empty and the name is cleared.
            if (wptInfoList.size() > 0) {
                startPointName = wptInfoList.get(0).getAddress();
            }
            String endPointName = "";
            if (wptInfoList.size() > 1) {
                endPointName = wptInfoList.get(wptInfoList.size() - 1).getAddress();
            }
            if (!TextUtils.isEmpty(startPointName) && !TextUtils.isEmpty(endPointName)) {
                saveRouteDialog.setRouteName(startPointName + "-" + endPointName);
            } else {
                Log.e("EditRoute", "startPointName==" + startPointName);
                Log.e("EditRoute", "endPointName==" + endPointName);
                saveRouteDialog.setRouteNameEmpty();
            }
        }
        if (editType == 0 || (editType == 1)) {
            saveRouteDialog.setRouteState(routeInfo.getOpen());//路线状态
            // Stored types are one-based and the dialog uses zero-based indexes, so 1 maps to the
            // first option.
            saveRouteDialog.setRidingType(routeInfo.getRidingType() - 1);//骑行类型
            saveRouteDialog.setBikeRecommend(routeInfo.getBikeRecommend() - 1);//适合的车辆类型
            saveRouteDialog.setAddress(routeInfo.getAddress());
        } else {
            saveRouteDialog.setRouteState(0);//路线状态
            saveRouteDialog.setRidingType(0);//骑行类型
            saveRouteDialog.setBikeRecommend(0);//适合的车辆类型
            saveRouteDialog.setAddress(curCity);
        }
        saveRouteDialog.setOnClickCallback(new SaveRouteDialog.OnClickCallback() {
            @Override
            public void onSave(String name, int open) {
                saveRoute();
            }

            @Override
            public void onChangeType() {
                changeModeDialog();
            }
        });
        saveRouteDialog.show();
    }

    private void changeModeDialog() {
        List<String> modeList = new ArrayList<>();
        modeList.add(getResString(R.string.ride_route));
        modeList.add(getResString(R.string.drive_route));
        // List position 0 is the ride route (mode 2) and position 1 is the drive route (mode 1).
        // This keeps the selection and the stored mode in step both ways.
        int curSelType = curRideMode == 2 ? 0 : 1;
        selModeDialog = new SingleDialog(context, modeList, "", curSelType);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String select, int pos) {
                if (pos == 0) {
                    curRideMode = 2;
                } else {
                    curRideMode = 1;
                }
                setCreateRouteMode();
                // Keeps an open save dialog showing the newly chosen mode.
                if (saveRouteDialog != null) {
                    saveRouteDialog.setRouteType(curRideMode);
                }
            }
        });
        selModeDialog.show();
    }

    //保存路线

    private void saveRoute() {
        showNoCancelLoadingDialog();

        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void unused) {
                getAliToken();
            }

            @Override
            public void doOnIOThread() {
                xmlFile = createXML();
            }
        });
    }

    /**
     * Waypoints are converted from the map's GCJ-02 coordinates to WGS-84 for the GPX. Segment
     * tracks, elevations and road names are appended in segment order, so every list follows
     * routeLineInfoList.
     */
    private File createXML() {
        List<LatLngBean> route = new ArrayList<>();
        for (WptInfo wptInfo : wptInfoList
        ) {
            double[] gp = GPSUtil.gcj02_To_Gps84(wptInfo.getLat(), wptInfo.getLng());
            LatLngBean latLngBean = new LatLngBean(gp[0], gp[1], wptInfo.getAddress());
            route.add(latLngBean);
        }

        List<String> rideRoadList = new ArrayList<>();
        List<ElevationResponse> rideElevationList = new ArrayList<>();
        List<LatLngBean> rideList = new ArrayList<>();

        for (RouteLineInfo routeInfo : routeLineInfoList
        ) {
            rideRoadList.addAll(routeInfo.getRoadList());
            rideElevationList.addAll(routeInfo.getElevationResponseList());
            rideList.addAll(routeInfo.getGpsList());
        }
        return XmlUtils.createXml(route, rideList, rideElevationList, rideRoadList);
    }

    private void getAliToken() {
        RetrofitUtils.getApiUrl().getAliyunTst().compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jsonObject1 = jsonObject.getJSONObject("credentials");
                            String securityToken = jsonObject1.getString("securityToken");
                            String accessKeySecret = jsonObject1.getString("accessKeySecret");
                            String accessKeyId = jsonObject1.getString("accessKeyId");
                            uploadALiOSS(accessKeyId, accessKeySecret, securityToken);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, int errorMessageId) {
                        hideLoadingDialog();
                        showToast(getResString(R.string.save_failed));
                    }
                });
    }

    /**
     * Uploads xmlFile to OSS and passes the object URL to the UI step. An empty string means
     * failure: setT("") on any exception, and the UI side then hides the loading dialog and
     * reports a failed save.
     */
    private void uploadALiOSS(String AccessKeyId, String SecretKeyId, String token) {
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String s) {
                if (TextUtils.isEmpty(s)) {
                    hideLoadingDialog();
                    showToast(getResString(R.string.save_failed));
                } else {
                    // Only editType 0 updates an existing route. Copy (1), reverse (4) and new
                    // routes all create a new one.
                    if (editType == 0) {//修改
                        updateRouteInfo();
                    } else {
                        addRoute();
                    }
                }
            }

            @Override
            public void doOnIOThread() {
                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, SecretKeyId, token);
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000); // 连接超时
                conf.setSocketTimeout(15 * 1000); // socket超时
                conf.setMaxConcurrentRequest(5); // 最大并发请求数
                conf.setMaxErrorRetry(2); // 失败后最大重试次数
                OSS oss = new OSSClient(context.getApplicationContext(), Constant.endpoint, credentialProvider);
                // Key layout: route/<userId>/<yyyyMMdd>/<userId><currentTimeMillis>.gpx. The
                // millisecond suffix keeps repeated saves by one user on the same day under
                // distinct keys.
                String objectKey = "route/" + getUserId() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + getUserId() + System.currentTimeMillis() + ".gpx";
                // 构造上传请求。
                PutObjectRequest put = new PutObjectRequest(Constant.bucketName, objectKey, xmlFile.getPath());
                try {
                    oss.putObject(put);
                    aliossUrl = oss.presignPublicObjectURL(Constant.bucketName, objectKey);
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
     * 创建路线
     */
    private void addRoute() {
        List<LatLngBean> pointList = new ArrayList<>();
        for (RouteLineInfo routeInfo : routeLineInfoList
        ) {
            pointList.addAll(routeInfo.getGpsList());
        }
        List<LatLngBean> samplingList = AppUtils.samplingLatLngImport(pointList);
        StringBuilder Location = new StringBuilder();
        for (int i = 0; i < samplingList.size(); i++) {
            LatLngBean location = samplingList.get(i);
            double lat = location.latitude;
            double lon = location.longitude;
            Location.append(lat).append(",").append(lon).append("|");
        }
        // Drops the trailing "|". For example, (1.0,2.0) and (3.0,4.0) become "1.0,2.0|3.0,4.0".
        // This needs at least one sampled point, since an empty builder makes substring(0, -1)
        // throw.
        String latLonList = Location.substring(0, Location.length() - 1);
        String pointStr = null;
        if (markerList.size() > 0) {
            LatLng center = markerList.get(0).getPosition();
            pointStr = center.latitude + "," + center.longitude;
        }

        Log.e("EditRoute", "addRoute===============");

        List<MarkPoint> markPointsList = new ArrayList<>();
        for (int i = 0; i < markPointInfoList.size(); i++) {
            MarkPoint point = new MarkPoint();
            point.setPointsName(markPointInfoList.get(i).getName());
            point.setId(markPointInfoList.get(i).getPointTypeEntity().getId());
            point.setAltitude(UnitConversionUtil.altitudeToM(markPointInfoList.get(i).getAltitude()));
            point.setPointsTypeNo(markPointInfoList.get(i).getPointTypeEntity().getPointsNumber());
            point.setLatLon(markPointInfoList.get(i).getLat() + "," + markPointInfoList.get(i).getLng());
            point.setRoadName(markPointInfoList.get(i).getRoad());
            point.setLat(markPointInfoList.get(i).getLat());
            point.setLon(markPointInfoList.get(i).getLng());
            markPointsList.add(point);
        }

        AddRouteRequest addRouteRequest = new AddRouteRequest();
        addRouteRequest.setAscent(sumAscent);
        // Stores the slope as a percentage with one decimal, e.g. 0.034 becomes 3.4.
        addRouteRequest.setAvgUpSlope(BigDecimalUtils.mul(avgUpSlope, 100.0, 1));
        addRouteRequest.setDesc("");
        addRouteRequest.setDescent(sumDescent);
        // The cast truncates the distance, e.g. 1234.9 becomes 1234.
        addRouteRequest.setDistance((int) sumDistance);
        addRouteRequest.setHeat(1);
        addRouteRequest.setLatLonList(latLonList);
        addRouteRequest.setMaxAltitude(String.valueOf(maxAltitude));
        addRouteRequest.setMinAltitude(String.valueOf(minAltitude));
        // Name, state, type and address are read back from the dialog here, because the onSave
        // callback ignores its own arguments.
        addRouteRequest.setName(saveRouteDialog.getRouteName());
        addRouteRequest.setOpenStatus(saveRouteDialog.getRouteState());
        // The dialog holds zero-based indexes and the request uses one-based values, the reverse
        // of the "- 1" in showSaveRouteDialog.
        addRouteRequest.setRidingType(saveRouteDialog.getRidingType() + 1);
        addRouteRequest.setBikeRecommend(saveRouteDialog.getBikeRecommend() + 1);
        addRouteRequest.setAddress(saveRouteDialog.getAddress());
        addRouteRequest.setPlanUrl(aliossUrl);
        addRouteRequest.setRouteType(curRideMode);
        addRouteRequest.setSession(getSession());
        addRouteRequest.setSource(0);
        addRouteRequest.setStartLatLon(pointStr);
        // markerList.get(0) is not guarded here, unlike pointStr above, so addRoute needs at least
        // one marker.
        addRouteRequest.setStartLat(String.valueOf(markerList.get(0).getPosition().latitude));
        addRouteRequest.setStartLon(String.valueOf(markerList.get(0).getPosition().longitude));
        addRouteRequest.setTimeZone(DateUtils.getTimeZone());
        addRouteRequest.setMarkPointsList(markPointsList);
        addRouteRequest.setMapType("1");// 高德地图 1

        RetrofitUtils.getApiUrl().addRoute402(addRouteRequest).compose(observableToMain())
                .subscribe(new MyObserver<RouteInfo>() {
                    @Override
                    public void onSuccess(RouteInfo response) {
                        hideLoadingDialog();
                        if (response != null) {
                            closeDialogSafety(saveRouteDialog);
                            // A copied route only refreshes lists and opens the new route's
                            // detail. Other routes first move the uploaded GPX into the user's
                            // local gpx folder as <routeNo>.gpx.
                            if (editType == 1) {
                                EventBus.getDefault().post(new UpdateRouteListEvent());
                                EventBus.getDefault().post(new ModifyRouteEvent());
                                finish();
                                Intent intent = new Intent(getContext(), RouteAmapDetailActivity.class);
                                intent.putExtra("routeId", response.getId());
                                startActivity(intent);
                            } else {
                                File file = new File(FileUtil.getExternalFilesDir() + File.separator + getUserId() + File.separator + "gpx");
                                String fileName = response.getRouteNo() + ".gpx";
                                File file2 = new File(file, fileName);
                                FileUtil.createFolder(file2);
                                xmlFile.renameTo(file2);

                                Intent intent = new Intent(getContext(), RouteAmapDetailActivity.class);
                                intent.putExtra("routeId", response.getId());
                                startActivity(intent);
                                finish();
                                EventBus.getDefault().post(new UpdateRouteListEvent());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int errorMessageId) {
                        showToast(getResString(errorMessageId));
                        hideLoadingDialog();
                        showToast(getResString(R.string.save_failed));
                    }
                });
    }

}
