package com.belrerio.mema.ui;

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
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.belrerio.mema.R;
import com.belrerio.mema.SelectPointTypeActivity;
import com.belrerio.mema.adapter.MarkPointAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.DisEleListEleAnalysisVo;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.bean.RouteInfo;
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
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.XmlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONObject;

/**
 * Map screen for building or editing a route from tapped points, editing mark points, and saving
 * the result as a GPX upload followed by a route record.
 */
public class EditMapboxRouteFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivWpt;
    private MapView mapView;

    private TextView tvDistance;
    private TextView tvDistanceUnit;
    private MediumBoldTextView tvAscent;
    private TextView tvAscentUnit;
    private MediumBoldTextView tvDescent;
    private TextView tvDescentUnit;
    private LinearLayout llBottom3;

    private MarkPointAdapter markPointAdapter;

    private RelativeLayout viewFix;

    private List<PointAnnotation> markerList;
    private List<PointAnnotation> markPointList;

    private PointAnnotation selMarker;

    private List<MarkPointInfo> markPointInfoList;

    private List<WptInfo> wptInfoList;
    private List<RouteLineInfo> routeLineInfoList;


    private SaveRouteDialog saveRouteDialog;
    private SingleDialog selModeDialog;

    private long lastOpId;

    private EditMarkPoiDialog editMarkPoiDialog;
    private DisEleListEleAnalysisVo altitudeChartData;


    private String curCity;

    private int sumAscent;
    private double sumDescent;
    private double avgUpSlope;
    private double sumDistance;
    private double maxAltitude;
    private double minAltitude;


    private String aliossUrl;

    private File xmlFile;

    private PointAnnotation setPointMark;

    private Point curLatLng;//当前视角点

    private int curRideMode;

    private int editType;
    private RouteInfo routeInfo;
    private String routeName;

    private final ActivityResultLauncher<Intent> launcherEditMarkPointType;


    private void showEditMarkPoiDialog(int pos) {
        PointAnnotation marker = markPointList.get(pos);
        PointTypeEntity pointTypeEntity = markPointInfoList.get(pos).getPointTypeEntity();
        // The crosshair, pending pin and waypoint button are hidden so that only the highlighted
        // mark stands out while editing.
        viewFix.setVisibility(View.GONE);
        removePoint(setPointMark);
        ivWpt.setVisibility(View.GONE);
        Glide.with(this)
                .load(pointTypeEntity.getPointsTypeUrl())
                .dontAnimate()
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        View viewPOI = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = viewPOI.findViewById(R.id.iv_poi);
                        ivPoi.setPadding(0, 0, 0, 0);
                        ivPoi.setImageDrawable(drawable);
                        // selMarker is the highlight drawn over the mark being edited; it is
                        // replaced here and removed when the dialog is dismissed.
                        removePoint(selMarker);
                        selMarker = addPoint(viewPOI, marker.getPoint(), 100f);
                    }
                });
        editMarkPoiDialog = new EditMarkPoiDialog(context, markPointInfoList.get(pos));
        editMarkPoiDialog.setEditInfo(markPointInfoList.get(pos));
        editMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick()) return;
                Intent intent = new Intent(context, SelectPointTypeActivity.class);
                // The position goes out with the request so the chosen type can be applied to this
                // same mark.
                intent.putExtra("pos", pos);
                launcherEditMarkPointType.launch(intent);
            }

            @Override
            public void onSave(String markName, String markAlt, PointTypeEntity selPointType) {
                editMarkPoiDialog.dismiss();
                markPointInfoList.get(pos).setName(markName);
                // markAlt must be whole-number text; anything else makes Integer.parseInt throw a
                // NumberFormatException.
                markPointInfoList.get(pos).setAltitude(Integer.parseInt(markAlt));
                markPointInfoList.get(pos).setPointTypeEntity(selPointType);
                markPointAdapter.notifyDataSetChanged();
                Glide.with(context)
                        .load(selPointType.getPointsTypeUrl())
                        .dontAnimate()
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                View viewPOI = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                                ImageView ivPoi = viewPOI.findViewById(R.id.iv_poi);
                                ivPoi.setImageDrawable(drawable);
                                PointAnnotation marker = markPointList.get(pos);
                                updatePointIcon(marker, viewPOI);
                            }
                        });
            }

            @Override
            public void onDel() {
                editMarkPoiDialog.dismiss();
                removeMarkPoint(pos);
            }
        });
        editMarkPoiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removePoint(selMarker);
            }
        });
        editMarkPoiDialog.show();
    }

    /**
     * The mark-point data, annotation and adapter lists are index-aligned, so both lists must lose
     * the same position before the adapter refreshes; removing from only one shifts every later
     * mark onto the wrong annotation.
     */
    private void removeMarkPoint(int pos) {
        markPointInfoList.remove(pos);
        removePoint(markPointList.get(pos));
        markPointList.remove(pos);
        markPointAdapter.notifyDataSetChanged();
        saveRouteHistory();
    }

    private void reSetState() {
        Log.e("RouteFragment", "reSetState");
        // -1 marks that no operation has been recorded.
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
        // Clears the stored edit history, so undo data from before the reset is gone.
        DbUtils.clearRouteHistory();
        setBottomViewState(0);
    }

    /**
     * Turns the pending start pin into the first real route marker and records its waypoint.
     */
    private void setCreateAPointView() {
        if (setPointMark != null) {
            setBottomViewState(3);
            Point mPoint = setPointMark.getPoint();
            View viewA = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            PointAnnotation markerA = addPoint(viewA, mPoint);
            markerList.add(markerA);
            updateMark();
            getCurCity();
            addWptInfo(mPoint.latitude(), mPoint.longitude());
            updateChart();
        }
    }

    private void setCreateBPointView() {
        if (curLatLng == null) return;
        if (markerList.size() > 0) {
            PointAnnotation points = markerList.get(markerList.size() - 1);
            Point pointPoint = points.getPoint();
            // Exact coordinate equality is required, so a point differing by any fraction of a
            // degree is accepted as new.
            if (curLatLng.longitude() == pointPoint.longitude() && curLatLng.latitude() == pointPoint.latitude()) {
                showToast(getResString(R.string.repeat_point));
                return;
            }
        }
        // The current view centre becomes start "A"; any pending pin is then appended as the next
        // point through addMark.
        View viewB = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
        TextView tvName = viewB.findViewById(R.id.tv_name);
        tvName.setText("A");
        PointAnnotation markerB = addPoint(viewB, curLatLng);
        markerList.add(markerB);
        addWptInfo(curLatLng.latitude(), curLatLng.longitude());
        getCurCity();
        if (setPointMark != null) addMark(setPointMark.getPoint());
    }


    private void addMark(Point mPoint) {
        if (mPoint == null) return;
        // With no route markers yet, the first tap only moves the pending start pin held in
        // setPointMark; it is not put in markerList, so no waypoint or route search happens.
        if (markerList.size() == 0) {
            View viewA = LayoutInflater.from(context).inflate(R.layout.view_first_point, mapView, false);
            removePoint(setPointMark);
            setPointMark = addLocPoint(viewA, mPoint);
            setBottomViewState(2);
        } else {
            removePoint(setPointMark);
            View view = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = view.findViewById(R.id.tv_name);
            tvName.setText("B");
            PointAnnotation marker = addPoint(view, mPoint);
            addWptInfo(mPoint.latitude(), mPoint.longitude());
            markerList.add(marker);
        }
        // Once a third marker exists, the marker that was the end until now becomes a via point
        // and is relabeled with its index, e.g. with 3 markers the one at index 1 shows "1".
        if (markerList.size() > 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = view.findViewById(R.id.tv_name);
            tvName.setText(String.valueOf(markerList.size() - 2));
            updatePointIcon(markerList.get(markerList.size() - 2), view);
        }
        // A route line needs a start and an end, so searching starts at two markers.
        if (markerList.size() >= 2) {
            searchRouteResult();
        }
    }

    private void revokePoint() {
        Log.e("RouteFragment", "revokePoint markerList.size() before==" + markerList.size());
        if (markerList.size() > 0) {
            // A single marker has no segment yet, so only the marker and its waypoint are dropped
            // and the start-selection state returns.
            if (markerList.size() == 1) {
                removePoint(markerList.get(0));
                markerList.remove(0);
                setBottomViewState(1);
                wptInfoList.remove(0);
                updateWpt();
            } else {
                // After undo, two markers leave only the start, which is state 3; more leave a
                // route, which is state 4.
                if (markerList.size() == 2) {
                    setBottomViewState(3);
                } else {
                    setBottomViewState(4);
                }
                // Undo drops the newest route segment, the last marker and the last waypoint
                // together, keeping the three lists in step.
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
            // With no markers, the first back step only closes the third bottom panel; a second
            // one asks whether to give up.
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

        // editType 4 names a reversed route, 1 a copy and 0 keeps the stored name; any other type
        // builds "start-end" from the first and last waypoint addresses.
        if (editType == 4) {
            saveRouteDialog.setRouteName(routeName + "_" + getResString(R.string.reversal_route_suffix));
        } else if (editType == 1) {
            saveRouteDialog.setRouteName(routeInfo.getName() + "_" + getResString(R.string.copy));
        } else if (editType == 0) {
            saveRouteDialog.setRouteName(routeInfo.getName());
        } else {
            String startPointName = wptInfoList.size() > 0 ? wptInfoList.get(0).getAddress() : "";
            // An end name needs at least two waypoints, so a single waypoint leaves the name
            // empty.
            String endPointName = wptInfoList.size() > 1 ? wptInfoList.get(wptInfoList.size() - 1).getAddress() : "";
            if (!TextUtils.isEmpty(startPointName) && !TextUtils.isEmpty(endPointName)) {
                saveRouteDialog.setRouteName(startPointName + "-" + endPointName);
            } else {
                Log.e("RouteFragment", "startPointName==" + startPointName);
                Log.e("RouteFragment", "endPointName==" + endPointName);
                saveRouteDialog.setRouteNameEmpty();
            }
        }

        // Only types 0 and 1 read routeInfo, so routeInfo must be set for them.
        if (editType == 0 || editType == 1) {
            saveRouteDialog.setRouteState(routeInfo.getOpen());
            // Stored riding type and bike recommendation are 1-based while the dialog index is
            // 0-based, e.g. stored 1 selects index 0.
            saveRouteDialog.setRidingType(routeInfo.getRidingType() - 1);
            saveRouteDialog.setBikeRecommend(routeInfo.getBikeRecommend() - 1);
            saveRouteDialog.setAddress(routeInfo.getAddress());
        } else {
            saveRouteDialog.setRouteState(0);
            saveRouteDialog.setRidingType(0);
            saveRouteDialog.setBikeRecommend(0);
            saveRouteDialog.setAddress(curCity);
        }

        saveRouteDialog.setOnClickCallback(new SaveRouteDialog.OnClickCallback() {
            @Override
            public void onSave(String routeName, int routeType) {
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
        List<String> list = new ArrayList<String>();
        list.add(getResString(R.string.ride_route));
        list.add(getResString(R.string.drive_route));
        int sel;
        // Any mode other than 2 preselects the drive entry.
        if (curRideMode == 2) {
            sel = 0;
        } else {
            sel = 1;
        }
        selModeDialog = new SingleDialog(context, list, "", sel);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String select, int position) {
                // The list order fixes the mapping: position 0 (ride) sets mode 2 and position 1
                // (drive) sets mode 1.
                if (position == 0) {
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

    private File createXML() {
        List<LatLngBean> routeList = new ArrayList<>();
        for (WptInfo routeInfo : wptInfoList) {
            LatLngBean latLngBean = new LatLngBean(routeInfo.getLat(), routeInfo.getLng(), routeInfo.getAddress());
            routeList.add(latLngBean);
        }
        List<String> roadList = new ArrayList<>();
        List<ElevationResponse> elevationResponseList = new ArrayList<>();
        List<LatLngBean> gpsList = new ArrayList<>();
        // Segments are concatenated in list order, so the GPS, elevation and road data follow the
        // route from start to end.
        for (RouteLineInfo routeLineInfo : routeLineInfoList) {
            roadList.addAll(routeLineInfo.getRoadList());
            elevationResponseList.addAll(routeLineInfo.getElevationResponseList());
            gpsList.addAll(routeLineInfo.getGpsList());
        }
        return XmlUtils.createXml(routeList, gpsList, elevationResponseList, roadList);
    }

    private void getAliToken() {
        RetrofitUtils.getApiUrl().getAliyunTst()
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // The response must contain a "credentials" object with securityToken,
                            // accessKeySecret and accessKeyId, or getJSONObject/getString throw.
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject obj = jsonObject.getJSONObject("credentials");
                            String securityToken = obj.getString("securityToken");
                            String accessKeySecret = obj.getString("accessKeySecret");
                            String accessKeyId = obj.getString("accessKeyId");
                            uploadALiOSS(accessKeyId, accessKeySecret, securityToken);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, int error) {
                        // Closes the no-cancel loading dialog opened by saveRoute, which the user
                        // cannot dismiss.
                        hideLoadingDialog();
                        showToast(getResString(R.string.save_failed));
                    }
                });
    }

    private void uploadALiOSS(String AccessKeyId, String SecretKeyId, String securityToken) {
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String s) {
                // An empty string is the upload's failure signal, set in doOnIOThread when
                // putObject or presigning throws.
                if (TextUtils.isEmpty(s)) {
                    hideLoadingDialog();
                    showToast(getResString(R.string.save_failed));
                } else {
                    // editType 0 updates the route being edited; every other type saves a new
                    // route.
                    if (editType == 0) {
                        updateRouteInfo();
                    } else {
                        addRoute();
                    }
                }
            }

            @Override
            public void doOnIOThread() {
                //STS密钥凭证
                OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, SecretKeyId, securityToken);
                //获取ALi上传客户端
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000); // 连接超时
                conf.setSocketTimeout(15 * 1000); // Socket超时
                conf.setMaxConcurrentRequest(5); // 最大并发请求数
                conf.setMaxErrorRetry(2); // 失败后最大重试次数
                OSS oss = new OSSClient(context.getApplicationContext(), Constant.endpoint, credentialProvider);
                // The object key groups uploads by user and by day as an eight-digit yyyyMMdd
                // folder, and the file name adds the current millisecond time.
                String fileName = "route/" + getUserId() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + (getUserId() + System.currentTimeMillis()) + ".gpx";
                //构造上传请求
                PutObjectRequest put = new PutObjectRequest(Constant.bucketName, fileName, xmlFile.getPath());
                try {
                    oss.putObject(put);
                    aliossUrl = oss.presignPublicObjectURL(Constant.bucketName, fileName);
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
