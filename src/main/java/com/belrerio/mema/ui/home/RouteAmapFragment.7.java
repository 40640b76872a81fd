package com.belrerio.mema.ui.home;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belrerio.mema.R;
import com.belrerio.mema.SelectPointTypeActivity;
import com.belrerio.mema.adapter.MarkPointAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.DisEleListEleAnalysisVo;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.bean.RouteLineInfo;
import com.belrerio.mema.bean.WptInfo;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.PointTypeEntity;
import com.belrerio.mema.dialog.EditMarkPoiDialog;
import com.belrerio.mema.dialog.SaveRouteDialog;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.XmlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONObject;

/**
 * 规划
 */
public class RouteAmapFragment extends BaseFragment implements View.OnClickListener {

    private TextureMapView mapView;

    private SaveRouteDialog saveRouteDialog;

    //创建标点
    private List<Marker> markPointList;
    private MarkPointAdapter markPointAdapter;

    //更改类型
    private EditMarkPoiDialog editMarkPoiDialog;
    private Marker selMarker;


    private File xmlFile;
    private String aliossUrl;
    private String curCity;
    private DisEleListEleAnalysisVo altitudeChartData;
    private double avgUpSlope;//爬升度
    private SingleDialog selModeDialog;
    private RelativeLayout viewFix;
    private ImageView ivWpt;
    private LinearLayout llBottom3;
    private List<Marker> markerList;
    private Marker setPointMark;
    private double sumDistance;
    private int sumAscent;
    private double sumDescent;
    private double minAltitude;
    private double maxAltitude;
    private LatLng curLatLng;
    private TextView tvDistance, tvDistanceUnit, tvAscentUnit, tvDescentUnit;
    private MediumBoldTextView tvAscent, tvDescent;
    private int curRideMode;
    private List<WptInfo> wptInfoList;
    private List<RouteLineInfo> routeLineInfoList;
    private List<MarkPointInfo> markPointInfoList;
    private long lastOpId;

    //创建标点保存时修改类型
    private final ActivityResultLauncher<Intent> launcherEditMarkPointType;

    /**
     * markPointList and markPointInfoList are parallel lists, so pos must index the same point in
     * both. Any earlier highlight and the pending location marker are removed before the dialog
     * opens.
     */
    private void showEditMarkPoiDialog(int pos) {
        Marker mark = markPointList.get(pos);
        PointTypeEntity pointTypeEntity = markPointInfoList.get(pos).getPointTypeEntity();
        removePoint(selMarker);

        viewFix.setVisibility(View.GONE);
        removePoint(setPointMark);
        ivWpt.setVisibility(View.GONE);
        // The icon loads asynchronously, so the highlight marker is added only once the image
        // arrives. It is raised to the top so it covers the regular marker at the same position.
        Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                ImageView ivPoi = view.findViewById(R.id.iv_poi);
                ivPoi.setPadding(0, 0, 0, 0);
                ivPoi.setImageDrawable(resource);
                selMarker = addPoint(view, mark.getPosition(), 2);
                selMarker.setToTop();
            }
        });
        editMarkPoiDialog = new EditMarkPoiDialog(context, markPointInfoList.get(pos));
        editMarkPoiDialog.setEditInfo(markPointInfoList.get(pos));
        editMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick()) return;
                Intent intent = new Intent(context, SelectPointTypeActivity.class);
                intent.putExtra("pos", pos);
                launcherEditMarkPointType.launch(intent);
            }

            @Override
            public void onSave(String name, String altitudeStr, PointTypeEntity pointTypeEntity) {
                editMarkPoiDialog.dismiss();
                markPointInfoList.get(pos).setName(name);
                // parseInt throws on an empty or non-integer string, so the dialog must return
                // whole digits for the altitude.
                markPointInfoList.get(pos).setAltitude(Integer.parseInt(altitudeStr));
                markPointInfoList.get(pos).setPointTypeEntity(pointTypeEntity);
                markPointAdapter.notifyDataSetChanged();

                Glide.with(context).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = view.findViewById(R.id.iv_poi);
                        ivPoi.setImageDrawable(resource);
                        // The marker is looked up by pos when the image arrives, not when the
                        // dialog opened.
                        Marker mark = markPointList.get(pos);
                        updatePointIcon(mark, view);
                    }
                });
            }

            @Override
            public void onDel() {
                editMarkPoiDialog.dismiss();
                removeMarkPoint(pos);
            }
        });
        // Closing the dialog by any path, including save or delete, removes the highlight marker.
        editMarkPoiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removePoint(selMarker);
            }
        });
        editMarkPoiDialog.show();
    }

    /**
     * Removes the same index from both parallel lists so they stay aligned, then persists the
     * changed history.
     */
    private void removeMarkPoint(int pos) {
        markPointInfoList.remove(pos);

        removePoint(markPointList.get(pos));
        markPointList.remove(pos);
        markPointAdapter.notifyDataSetChanged();
        saveRouteHistroy();
    }

    /**
     * Clears the map, the totals, the stored route history and the chart data, and returns the
     * bottom panel to state 0.
     */
    private void reSetState() {
        Log.e("RouteFragment", "reSetState");
        lastOpId = -1;
        cleatAllMarkPoint();
        clearAllLineAndWpt();
        tvDistance.setText("");
        tvDistanceUnit.setText("");
        tvAscent.setText("");
        tvAscentUnit.setText("");
        tvDescent.setText("");
        tvDescentUnit.setText("");

        sumDistance = 0;
        sumAscent = 0;
        sumDescent = 0;
        avgUpSlope = 0;
        minAltitude = 0;
        maxAltitude = 0;
        altitudeChartData = null;

        DbUtils.clearRouteHistory();
        setBottomViewState(0);
    }

    /**
     * Turns the pending location marker into the first route point. It does nothing while no
     * location has been picked.
     */
    private void setCreateAPointView() {
        if (setPointMark != null) {
            setBottomViewState(3);
            LatLng latLng = setPointMark.getPosition();
            //绘制A点
            View view = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            Marker marker = addPoint(view, latLng, 0);
            markerList.add(marker);
            updateMark();
            getCurCity();

            addWptInfo(latLng.latitude, latLng.longitude);
            updateChart();
        }
    }

    /**
     * Adds the current location as point A, then appends the pending marker as the next point. An
     * exact coordinate match with the last point is rejected as a repeat.
     */
    private void setCreateBPointView() {
        if (curLatLng != null) {
            if (markerList.size() > 0) {
                LatLng last = markerList.get(markerList.size() - 1).getPosition();
                if (curLatLng.longitude == last.longitude && curLatLng.latitude == last.latitude) {
                    showToast(getResString(R.string.repeat_point));
                    return;
                }
            }
            View view = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = view.findViewById(R.id.tv_name);
            tvName.setText("A");
            Marker marker = addPoint(view, curLatLng, 0);
            markerList.add(marker);

            addWptInfo(curLatLng.latitude, curLatLng.longitude);
            getCurCity();

            if (setPointMark != null) {
                addMark(setPointMark.getPosition());
            }
        }
    }

    /**
     * With no route points yet, only the pending location marker is moved. Otherwise the point is
     * appended as B, and the route is searched once there are at least two points.
     */
    private void addMark(LatLng latLng) {
        if (latLng != null) {
            if (markerList.size() == 0) {
                View viewLocation = LayoutInflater.from(context).inflate(R.layout.view_first_point, mapView, false);
                removePoint(setPointMark);
                setPointMark = addLocPoint(viewLocation, latLng, 3);
                setPointMark.setToTop();
                setBottomViewState(2);
            } else {
                removePoint(setPointMark);
                //绘制B点
                View view = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
                TextView tvName = view.findViewById(R.id.tv_name);
                tvName.setText("B");
                Marker marker = addPoint(view, latLng, 0);

                addWptInfo(latLng.latitude, latLng.longitude);
                markerList.add(marker);
            }
            // The former last point loses its B label and gets its index. For example, with 4
            // markers, index 2 becomes "2", so the middle points read 1..n-2 and the last always
            // reads B.
            if (markerList.size() > 2) {
                View view = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
                TextView tvName = view.findViewById(R.id.tv_name);
                tvName.setText(String.valueOf(markerList.size() - 2));
                Marker marker2 = markerList.get(markerList.size() - 2);
                updatePointIcon(marker2, view);
            }
            if (markerList.size() >= 2) {
                searchRouteResult();
            }
        }
    }


    /**
     * Undoes the newest point. A single start point has no route segment, so only the marker and
     * its waypoint go. Otherwise the last segment, marker and waypoint are dropped together.
     */
    private void revokePoint() {
        Log.e("RouteFragment", "revokePoint markerList.size() before==" + markerList.size());
        if (markerList.size() > 0) {
            if (markerList.size() == 1) {
                //从起点开始算的1个标点
                removePoint(markerList.get(0));
                markerList.remove(0);
                setBottomViewState(1);
                wptInfoList.remove(0);
                updateWpt();
                return;
            } else if (markerList.size() == 2) {
                // After removal one point remains, so the panel goes back to the single-point
                // state 3. With more points it uses state 4.
                setBottomViewState(3);
            } else {
                setBottomViewState(4);
            }
            delDataByIndex(routeLineInfoList.size() - 1);
            if (markerList.size() > 0) {
                removePoint(markerList.get(markerList.size() - 1));
                markerList.remove(markerList.size() - 1);
            }
            updateMark();

            wptInfoList.remove(wptInfoList.size() - 1);
            updateWpt();
        } else {
            // With no points, the first undo closes the extra bottom panel, and a later one asks
            // to give up.
            if (llBottom3.getVisibility() == View.VISIBLE) {
                setBottomViewState(1);
            } else {
                showGiveUpDialog();
            }
        }
    }

    private void showSaveRouteDialog() {
        saveRouteDialog = new SaveRouteDialog(context);
        saveRouteDialog.setRouteType(curRideMode);
        // The end name needs at least two waypoints. If either address is empty, the route name is
        // left blank instead of building "start-end".
        String startName = wptInfoList.size() > 0 ? wptInfoList.get(0).getAddress() : "";
        String endName = wptInfoList.size() > 1 ? wptInfoList.get(wptInfoList.size() - 1).getAddress() : "";
        if (TextUtils.isEmpty(startName) || TextUtils.isEmpty(endName)) {
            Log.e("RouteFragment", "startPointName==" + startName);
            Log.e("RouteFragment", "endPointName==" + endName);
            saveRouteDialog.setRouteNameEmpty();
        } else {
            saveRouteDialog.setRouteName(startName + "-" + endName);
        }
        saveRouteDialog.setRouteState(0);
        saveRouteDialog.setRidingType(0);
        saveRouteDialog.setBikeRecommend(0);
        saveRouteDialog.setAddress(curCity);
        saveRouteDialog.setOnClickCallback(new SaveRouteDialog.OnClickCallback() {
            @Override
            public void onSave(String routeName, int ridingType) {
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
        List<String> typeList = new ArrayList<>();
        typeList.add(getResString(R.string.ride_route));
        typeList.add(getResString(R.string.drive_route));

        // Mode 2 maps to list position 0, the ride option, and any other mode to position 1.
        // confirm maps back 0 to 2 and everything else to 1.
        int selectPos = curRideMode == 2 ? 0 : 1;
        selModeDialog = new SingleDialog(context, typeList, "", selectPos);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String name, int pos) {
                if (pos == 0) {
                    curRideMode = 2;
                } else {
                    curRideMode = 1;
                }
                setCreateRouteMode();
                if (saveRouteDialog != null) {
                    saveRouteDialog.setRouteType(curRideMode);
                }
            }
        });
        selModeDialog.show();
    }

    /**
     * The GPX file is written on the IO thread first. The token request starts on the UI thread
     * afterwards, because the upload reads xmlFile.
     */
    private void saveRoute() {
        showNoCancelLoadingDialog();
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void aVoid) {
                getAliToken();
            }

            @Override
            public void doOnIOThread() {
                xmlFile = createXML();
            }
        });
    }

    /**
     * Waypoints come from AMap in GCJ-02 and are converted to WGS-84 for the GPX file. Segment
     * roads, elevations and track points are concatenated in segment order.
     */
    private File createXML() {
        List<LatLngBean> wptList = new ArrayList<>();
        for (WptInfo point : wptInfoList) {
            // The converted pair keeps the input order: latitude first, then longitude.
            double[] doubles = GPSUtil.gcj02_To_Gps84(point.getLat(), point.getLng());
            wptList.add(new LatLngBean(doubles[0], doubles[1], point.getAddress()));
        }

        List<String> routeDesList = new ArrayList<>();
        List<ElevationResponse> elevationResponseList = new ArrayList<>();
        List<LatLngBean> latLngBeans = new ArrayList<>();
        for (RouteLineInfo routeLineInfo : routeLineInfoList) {
            routeDesList.addAll(routeLineInfo.getRoadList());
            elevationResponseList.addAll(routeLineInfo.getElevationResponseList());
            latLngBeans.addAll(routeLineInfo.getGpsList());
        }
        return XmlUtils.createXml(wptList, latLngBeans, elevationResponseList, routeDesList);
    }

    private void getAliToken() {
        RetrofitUtils.getApiUrl().getAliyunTst()
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String tokenStr) {
                        try {
                            // Expects
                            // {"credentials":{"securityToken","accessKeySecret","accessKeyId"}}. A
                            // missing key throws JSONException, which is caught here.
                            JSONObject tokenObj = new JSONObject(tokenStr);
                            JSONObject res = tokenObj.getJSONObject("credentials");
                            String token = res.getString("securityToken");
                            String AccessKeySecret = res.getString("accessKeySecret");
                            String AccessKeyId = res.getString("accessKeyId");
                            uploadALiOSS(AccessKeyId, AccessKeySecret, token);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, int errorCode) {
                        hideLoadingDialog();
                        showToast(getResString(R.string.save_failed));
                    }
                });
    }


    /**
     * Uploads the GPX file to OSS with temporary STS credentials. Any failure hands an empty
     * string to the UI thread, which reports the save as failed.
     */
    private void uploadALiOSS(String AccessKeyId, String SecretKeyId, String OSSToken) {
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String aliossUrl) {
                // An empty URL means the upload threw.
                if (TextUtils.isEmpty(aliossUrl)) {
                    hideLoadingDialog();
                    showToast(getResString(R.string.save_failed));
                } else {
                    addRoute();
                }
            }

            @Override
            public void doOnIOThread() {
                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, SecretKeyId, OSSToken);

                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000); // 连接超时
                conf.setSocketTimeout(15 * 1000); // socket超时
                conf.setMaxConcurrentRequest(5); // 最大并发请求数
                conf.setMaxErrorRetry(2); // 失败后最大重试次数

                OSS oss = new OSSClient(context.getApplicationContext(), Constant.endpoint, credentialProvider);
                // Key shape is route/<userId>/<yyyyMMdd>/<userId><millis>.gpx. The user id and the
                // millisecond time are joined with no separator.
                String objectKey = "route/" + getUserId() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd")
                        + "/" + getUserId() + System.currentTimeMillis() + ".gpx";
                PutObjectRequest put = new PutObjectRequest(Constant.bucketName, objectKey, xmlFile.getPath());

                try {
                    oss.putObject(put);
                    // Builds an unsigned public URL for the object. It is stored in aliossUrl and
                    // also passed to doOnUIThread.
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

}
