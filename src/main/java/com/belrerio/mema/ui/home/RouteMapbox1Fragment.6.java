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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonObject;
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
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.XmlUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class RouteMapbox1Fragment extends BaseFragment implements View.OnClickListener {

    private MapView mapView;
    private RelativeLayout viewFix;
    private ImageView ivWpt;
    private LinearLayout llBottom3;

    // 2 = ride route, 1 = drive route
    private int curRideMode;
 
    /**
     * Route markers in drawing order. Index 0 is the start, the last entry is the end.
     */
    private List<PointAnnotation> markerList;
    private Point curLatLng;
    private String curCity;
    private List<WptInfo> wptInfoList;
    private List<RouteLineInfo> routeLineInfoList;
    private DisEleListEleAnalysisVo altitudeChartData;
    private File xmlFile;
 
    private TextView tvDistance;
    private MediumBoldTextView tvAscent,tvDescent;
    private TextView tvDistanceUnit,tvAscentUnit,tvDescentUnit;
    private double sumDistance;
    private int sumAscent;
    private double sumDescent;
    private double avgUpSlope;
    private double minAltitude, maxAltitude;

    private List<MarkPointInfo> markPointInfoList;

    /**
     * Parallel to markPointInfoList: the same index holds the map marker and its data, so every
     * add and remove must touch both lists.
     */
    private List<PointAnnotation> markPointList;

    /**
     * Marker that shows where a new point would be placed.
     */
    private PointAnnotation setPointMark;
    /**
     * Enlarged marker that highlights the mark point currently being added or edited.
     */
    private PointAnnotation selMarker;

    private MarkPointAdapter markPointAdapter;
    private EditMarkPoiDialog addMarkPoiDialog;
    private EditMarkPoiDialog editMarkPoiDialog;
 
    /**
     * Set to -1 on reset.
     */
    private long lastOpId;

    private final ActivityResultLauncher<Intent> launcherAddMarkPointType;
    private final ActivityResultLauncher<Intent> launcherEditMarkPointType;

    private void showAddMarkPoiDialog(Point latLng) {
        MarkPointInfo markPointInfo = new MarkPointInfo();
        // Coordinates are rounded half-up to 6 decimals before they are stored and sent for
        // altitude. For example, 31.2304567 becomes 31.230457.
        double lat = BigDecimal.valueOf(latLng.latitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double lng = BigDecimal.valueOf(latLng.longitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        markPointInfo.setLat(lat);
        markPointInfo.setLng(lng);
        // The default name is the list label plus the next position, so with 2 existing points the
        // suffix is 3.
        markPointInfo.setName(getResString(R.string.poi_list) + (markPointInfoList.size() + 1));
        ivWpt.setVisibility(View.GONE);
        viewFix.setVisibility(View.GONE);
        removePoint(setPointMark);
        addMarkPoiDialog = new EditMarkPoiDialog(context, markPointInfo);
        addMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick())
                    return;
                Intent intent = new Intent(context, SelectPointTypeActivity.class);
                launcherAddMarkPointType.launch(intent);
            }

            @Override
            public void onSave(String name, String altitude, PointTypeEntity pointTypeEntity) {
                addMarkPoiDialog.dismiss();
                // The icon loads asynchronously. The marker and its data are added only once the
                // image is ready, so a failed load adds nothing to either list.
                Glide.with(context).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View markView = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView iv_poi = markView.findViewById(R.id.iv_poi);
                        iv_poi.setImageDrawable(resource);
                        PointAnnotation pointMark = addPoint(markView, latLng);
                        markPointList.add(pointMark);
                        markPointInfo.setName(name);
                        // The altitude must be integer text; anything else, such as "" or "12.5",
                        // makes parseInt throw.
                        markPointInfo.setAltitude(Integer.parseInt(altitude));
                        markPointInfo.setPointTypeEntity(pointTypeEntity);

                        markPointInfoList.add(markPointInfo);
                        //更新列表数据
                        for (int i = 0; i < markPointList.size(); i++) {
                            if (markPointList.get(i) == null) continue;
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("mark_point_id", i);
                            markPointList.get(i).setData(jsonObject);
                        }

                        // Ids are renumbered to list positions so they match the mark_point_id
                        // values set above.
                        for (int i = 0; i < markPointInfoList.size(); i++) {
                            markPointInfoList.get(i).setId(i);
                        }
                        markPointAdapter.notifyDataSetChanged();
                        saveRouteHistroy();
                    }
                });
            }

            @Override
            public void onDel() {

            }
        });
        // However the dialog closes, the enlarged selection marker is taken off the map.
        addMarkPoiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removePoint(selMarker);
            }
        });
        addMarkPoiDialog.show();

        // The first stored point type is the default. Without any stored types no highlight marker
        // is shown.
        List<PointTypeEntity> ptList = DbUtils.getAllPointType();
        if (ptList != null && ptList.size() > 0) {
            PointTypeEntity pointTypeEntity = ptList.get(0);
            addMarkPoiDialog.setTypeInfo(pointTypeEntity);
            Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    View markView = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                    ImageView iv_poi = markView.findViewById(R.id.iv_poi);
                    iv_poi.setPadding(0,0,0,0);
                    iv_poi.setImageDrawable(resource);
                    removePoint(selMarker);
                    //添加选中POI
                    selMarker = addPoint(markView, latLng, 1f);
                }
            });
        }
        getPoiAltitude(lat, lng);
        getRoadName(latLng.latitude(), latLng.longitude());
    }

    /**
     * pos indexes both markPointList and markPointInfoList and must be valid in both.
     */
    private void showEditMarkPoiDialog(int pos) {
        PointAnnotation marker = markPointList.get(pos);
        PointTypeEntity pointTypeEntity = markPointInfoList.get(pos).getPointTypeEntity();
        viewFix.setVisibility(View.GONE);
        removePoint(setPointMark);
        ivWpt.setVisibility(View.GONE);
        Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                View markView = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                ImageView iv_poi = markView.findViewById(R.id.iv_poi);
                iv_poi.setPadding(0,0,0,0);
                iv_poi.setImageDrawable(resource);
                removePoint(selMarker);
                //添加选中POI
                selMarker = addPoint(markView, marker.getPoint(), 1f);
            }
        });
        editMarkPoiDialog = new EditMarkPoiDialog(context, markPointInfoList.get(pos));
        editMarkPoiDialog.setEditInfo(markPointInfoList.get(pos));
        editMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick())
                    return;
                Intent intent = new Intent(context, SelectPointTypeActivity.class);
                // pos travels with the intent so the chosen type can be applied to this entry when
                // the result comes back.
                intent.putExtra("pos", pos);
                launcherEditMarkPointType.launch(intent);
            }

            @Override
            public void onSave(String s, String s1, PointTypeEntity pointTypeEntity) {
                editMarkPoiDialog.dismiss();
                markPointInfoList.get(pos).setName(s);
                markPointInfoList.get(pos).setAltitude(Integer.parseInt(s1));
                markPointInfoList.get(pos).setPointTypeEntity(pointTypeEntity);
                markPointAdapter.notifyDataSetChanged();
                Glide.with(context).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View markView = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView iv_poi = markView.findViewById(R.id.iv_poi);
                        iv_poi.setImageDrawable(resource);
                        PointAnnotation pointAnnotation = markPointList.get(pos);
                        updatePointIcon(pointAnnotation, markView);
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
     * The marker is read by pos before it is removed from markPointList, so the map annotation and
     * both list entries at pos all go together.
     */
    private void removeMarkPoint(int pos) {
        markPointInfoList.remove(pos);
        removePoint(markPointList.get(pos));
        markPointList.remove(pos);
        markPointAdapter.notifyDataSetChanged();
        saveRouteHistroy();
    }
 
    /**
     * Resetting also wipes the stored route history, so an undone session cannot be restored.
     */
    private void reSetState(){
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
     * The placement marker's position becomes the first route point. The panel switches to state 3
     * and the altitude chart is refreshed.
     */
    private void setCreateAPointView() {
        if (setPointMark != null) {
            setBottomViewState(3);
            Point latLng = setPointMark.getPoint();
            View markView = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            PointAnnotation mark = addPoint(markView, latLng);
            markerList.add(mark);
            updateMark();
            getCurCity();
            addWptInfo(latLng.latitude(), latLng.longitude());

            //更新高程统计
            updateChart();
        }
    }

    /**
     * The current location becomes marker "A". It is refused when it exactly equals the last
     * marker's coordinates, using exact double comparison.
     */
    private void setCreateBPointView() {
        if (curLatLng != null) {
            if (markerList.size() > 0) {
                Point point = markerList.get(markerList.size() - 1).getPoint();
                if (curLatLng.longitude() == point.longitude() && curLatLng.latitude() == point.latitude()) {
                    showToast(getResString(R.string.repeat_point));
                    return;
                }
            }
            View markView = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tv_name = markView.findViewById(R.id.tv_name);
            tv_name.setText("A");
            PointAnnotation mark = addPoint(markView, curLatLng);
            markerList.add(mark);
            addWptInfo(curLatLng.latitude(), curLatLng.longitude());
            getCurCity();
            if (setPointMark != null)
                addMark(setPointMark.getPoint());
        }
    }

    /**
     * The first point only moves the placement marker to the start icon (state 2) and is not added
     * to markerList. Later points add a "B" end marker and its waypoint.
     */
    private void addMark(Point point) {
        if (point == null)
            return;
        View markView;
        if (markerList.size() == 0) {//第一个点，起点
            markView = LayoutInflater.from(context).inflate(R.layout.view_first_point, mapView, false);
            removePoint(setPointMark);
            setPointMark = addLocPoint(markView, point);
            setBottomViewState(2);
        } else {
            removePoint(setPointMark);
            markView = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tv_name = markView.findViewById(R.id.tv_name);
            tv_name.setText("B");
            PointAnnotation mark = addPoint(markView, point);
            addWptInfo(point.latitude(), point.longitude());
            markerList.add(mark);
        }
        //第二个点及以上，渐变数字图标
        if (markerList.size() > 2) {
            markView = LayoutInflater.from(context).inflate(R.layout.view_mark_route, mapView, false);
            TextView tv_name = markView.findViewById(R.id.tv_name);
            tv_name.setText(String.valueOf(markerList.size() - 2));
            updatePointIcon(markerList.get(markerList.size() - 2), markView);
        }

        // A route search needs at least a start and one more point.
        if (markerList.size() >= 2) {
            searchRouteResult();
        }
    }

    /**
     * Undo with one marker clears the start and its waypoint and returns to state 1. With more
     * markers it drops the last route segment, end marker and waypoint. With none it either closes
     * the llBottom3 panel or asks whether to give up.
     */
    private void revokePoint() {
        Log.e("RouteFragment", "revokePoint markerList.size() before==" + markerList.size());
        if (markerList.size() > 0) {
            if (markerList.size() == 1) {
                removePoint(markerList.get(0));
                markerList.remove(0);
                setBottomViewState(1);
                wptInfoList.remove(0);
                updateWpt();
                return;
            }

            // The state is chosen from the count before removal: two markers leave only the start
            // (state 3), more leave a route (state 4).
            if (markerList.size() == 2) {
                setBottomViewState(3);
            } else {
                setBottomViewState(4);
            }

            //删除对应路线数据
            delDataByIndex(routeLineInfoList.size() - 1);

            //删除地图点
            if(markerList.size()>0){
                removePoint(markerList.get(markerList.size() - 1));
                markerList.remove(markerList.size() - 1);
            }

            updateMark();

            //删除枢纽点
            wptInfoList.remove(wptInfoList.size() - 1);
            updateWpt();
        } else {
            if (llBottom3.getVisibility() == View.VISIBLE) {
                setBottomViewState(1);
            } else {
                showGiveUpDialog();
            }
        }
    }
 
    private SaveRouteDialog saveRouteDialog;
    private SingleDialog selModeDialog;

    private void showSaveRouteDialog() {
        saveRouteDialog = new SaveRouteDialog(context);
        saveRouteDialog.setRouteType(curRideMode);

        String startPointName = "";
        // The end name needs at least two waypoints, so a one-point route never gets a start-end
        // name.
        if (wptInfoList.size() > 0) {
            startPointName = wptInfoList.get(0).getAddress();
        }
        String endPointName = "";
        if (wptInfoList.size() > 1) {
            endPointName = wptInfoList.get(wptInfoList.size() - 1).getAddress();
        }
        // The route name is filled in only when both addresses are non-empty, giving "start-end".
        if (!TextUtils.isEmpty(startPointName) && !TextUtils.isEmpty(endPointName))
            saveRouteDialog.setRouteName(startPointName + "-" + endPointName);
        else {
            Log.e("RouteFragment", "startPointName==" + startPointName);
            Log.e("RouteFragment", "endPointName==" + endPointName);
            saveRouteDialog.setRouteNameEmpty();
        }
        saveRouteDialog.setRouteState(0);
        saveRouteDialog.setRidingType(0);
        saveRouteDialog.setBikeRecommend(0);
        saveRouteDialog.setAddress(curCity);
        saveRouteDialog.setOnClickCallback(new SaveRouteDialog.OnClickCallback() {
            @Override
            public void onSave(String routeName, int routeSeq) {
                saveRoute();
            }

            @Override
            public void onChangeType() {
                changeModeDialog();
            }
        });
        saveRouteDialog.show();
    }

    /**
     * List index 0 is the ride route (curRideMode 2) and index 1 is the drive route (1). Any mode
     * other than 2 preselects drive.
     */
    private void changeModeDialog() {
        List<String> modeList = new ArrayList<>();
        modeList.add(getResString(R.string.ride_route));
        modeList.add(getResString(R.string.drive_route));
        int selItem = 1;
        if (curRideMode == 2) {
            selItem = 0;
        }
        selModeDialog = new SingleDialog(context, modeList, "", selItem);
        selModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String data, int selItem) {
                if (selItem == 0) {
                    curRideMode = 2;
                } else {
                    curRideMode = 1;
                }
                setCreateRouteMode();

                // Keeps an open save dialog in step with the new mode.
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
            public void doOnUIThread(Void bean) {
                getAliToken();
            }

            @Override
            public void doOnIOThread() {
                xmlFile = createXML();
            }
        });
    }

    /**
     * Per-segment roads, elevations and GPS points are concatenated in routeLineInfoList order.
     * The local wptInfoList shadows the field.
     */
    private File createXML() {
        List<LatLngBean> wptInfoList = new ArrayList<>();
        for (WptInfo wptInfo : this.wptInfoList) {
            wptInfoList.add(new LatLngBean(wptInfo.getLat(), wptInfo.getLng(), wptInfo.getAddress()));
        }
        List<String> startNameList = new ArrayList<>();
        List<ElevationResponse> elevationResponseList = new ArrayList<>();
        List<LatLngBean> latLngList = new ArrayList<>();
        for (RouteLineInfo routeLineInfo : routeLineInfoList) {
            startNameList.addAll(routeLineInfo.getRoadList());
            elevationResponseList.addAll(routeLineInfo.getElevationResponseList());
            latLngList.addAll(routeLineInfo.getGpsList());
        }
        return XmlUtils.createXml(wptInfoList, latLngList, elevationResponseList, startNameList);
    }

    /**
     * Temporary upload credentials come from the server. A failed request hides the loading dialog
     * and shows the save-failed message.
     */
    private void getAliToken() {
        RetrofitUtils.getApiUrl().getAliyunTst()
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject credentialsJsonObject = jsonObject.getJSONObject("credentials");
                            String securityToken = credentialsJsonObject.getString("securityToken");
                            String accessKeySecret = credentialsJsonObject.getString("accessKeySecret");
                            String accessKeyId = credentialsJsonObject.getString("accessKeyId");
                            uploadALiOSS(accessKeyId, accessKeySecret, securityToken);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, int envCode) {
                        hideLoadingDialog();
                        showToast(getResString(R.string.save_failed));
                    }
                });
    }
}
