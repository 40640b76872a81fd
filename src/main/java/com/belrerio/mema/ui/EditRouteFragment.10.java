package com.belrerio.mema.ui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.google.android.material.appbar.AppBarLayout;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.MarkPointAdapter;
import com.belrerio.mema.adapter.WptAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.bean.RouteInfo;
import com.belrerio.mema.bean.RouteLineInfo;
import com.belrerio.mema.bean.WptInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.customview.MyLineChart;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.QueryRouteRequest;
import com.belrerio.mema.network.bean.response.ElevationResponse;
import com.belrerio.mema.network.download.FileDownloadCallback;
import com.belrerio.mema.utils.FileUtil;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.util.List;

public class EditRouteFragment extends BaseFragment implements
        View.OnClickListener {

    private TextureMapView mapView;
    private AMap aMap;
    private Marker selMarker;
    private ImageView ivMapSelect;
    private ImageView ivLocation;
    private CommonTitleView ctvTitle;
    private ImageView ivRideModeSwitch;
    private ImageView ivRouteBack;
    private LinearLayout llBottom2;
    private LinearLayout llBottom3;
    private LinearLayout llBottom4;
    private ImageView ivSearch;
    private TextView tvUnit;
    private TextView tvDistance;
    private ImageView ivAltitude;
    private TextView tvDistanceUnit;
    private MyLineChart lineChart;
    private LinearLayout llBottom5;
    private LinearLayout llSetStart;
    private LinearLayout llSetEnd;
    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private RelativeLayout rlAltitude;

    private int routeId;//路线id

    private LinearLayout llLeft;

    private ImageView ivAddPoi;

    private RecyclerView rvPoint;

    private LinearLayout llBottom6;
    private View viewTriangle;
    private RelativeLayout viewPointSwitch;
    /**
     * True while the waypoint list is expanded. setView5Height reads it, so change it before
     * calling that method.
     */
    private boolean isShowPoint;

    private ImageView ivPoiSwitch;

    private TextView tvAddressA;
    private TextView tvAddressB;

    private LinearLayout viewStartPlan;

    private RouteInfo routeInfo;
    private Marker setPointMark;
    private Marker showDistanceMark;


    private boolean isSelPoi;

    private int source;

    private SwipeRecyclerView rvWpt;
    private ImageView ivLookOut;
    private LinearLayout viewWptCount;
    private ImageView ivCloseWpt;
    private TextView tvAddress;

    private RelativeLayout viewFix;
    private LinearLayout viewWptSimple;
    private LinearLayout viewSetEnd;
    private LinearLayout viewSetWpt;
    private TextView tvWptCount;
    private ImageView ivWpt;

    private LinearLayout llBottom7;
    private TextView tvWptNum;
    private ImageView ivCloseWptDetail;
    private TextView tvAddressDetail;
    private ImageView ivDelete;
    private LinearLayout llBottom1;
    private TextView tvCancel;
    private TextView tvConfirm;

    private LinearLayout viewEditWpt;
    /**
     * True in every planning step from 1 to 6, and false only in step 0.
     */
    private boolean isStartPlan;
    private String gpxFilePath;
    private MediumBoldTextView tvAscent;
    private MediumBoldTextView tvDescent;
    private TextView tvAscentUnit;
    private TextView tvDescentUnit;
    private String routeName;
    private int editType;
    /**
     * markPointInfoList and markPointList are cleared together in cleatAllMarkPoint.
     */
    private List<MarkPointInfo> markPointInfoList;
    private List<Marker> markPointList;
    private MarkPointAdapter markPointAdapter;
    /**
     * Map markers for waypoints, in route order. Index 0 is labelled A and the last index is
     * labelled B.
     */
    private List<Marker> markerList;
    /**
     * One entry per drawn segment, in route order. Each entry holds its own polyline so it can be
     * removed from the map.
     */
    private List<RouteLineInfo> routeLineInfoList;
    private List<WptInfo> wptInfoList;
    private WptAdapter wptAdapter;

    private AppBarLayout appBar;
    private ImageView ivCloseWptList;
    private LinearLayout viewSlope;
    private MediumBoldTextView tvWptTitle;
    private TextView tvWptName;


    public void setSource(int source) {
        this.source = source;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    public void setGpxFilePath(String gpxFilePath) {
        this.gpxFilePath = gpxFilePath;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    /**
     * Drives the bottom panels as numbered steps. Each step from 1 to 6 shows exactly one of
     * llBottom2 to llBottom7, and step 0 shows none of them. Step 0 is the only step that sets
     * isStartPlan and isSelPoi to false; steps 1 to 6 set isStartPlan to true. Any other curStep
     * value only logs and changes nothing.
     */
    private void setBottomViewState(int curStep) {
        Log.e("EditRoute", "setBottomViewState  curStep==" + curStep);
        if (curStep == 0) {
            isSelPoi = false;
            isStartPlan = false;
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);
            ivRouteBack.setVisibility(View.INVISIBLE);
            ivSearch.setVisibility(View.INVISIBLE);
            ivCloseWptList.setVisibility(View.GONE);
            viewWptSimple.setVisibility(View.VISIBLE);
            ctvTitle.setRightGone();
            aMap.getUiSettings().setLogoBottomMargin(dipToPx(52));
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            // Leaving planning drops all three transient markers, then resets the ride mode and
            // closes the waypoint list, so re-entering always starts from a collapsed list.
            removePoint(setPointMark);
            removePoint(selMarker);
            removePoint(showDistanceMark);
            resetRideMode();
            closeWptList();
        } else if (curStep == 1) {
            llBottom1.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);
            llBottom2.setVisibility(View.VISIBLE);
            ivSearch.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ctvTitle.setRightGone();
            isStartPlan = true;
            aMap.getUiSettings().setLogoBottomMargin(0);
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            setCreateRouteMode();
        } else if (curStep == 2) {
            ivSearch.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ivAddPoi.setVisibility(View.VISIBLE);
            ctvTitle.setRightGone();
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.VISIBLE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);
            isStartPlan = true;
            aMap.getUiSettings().setLogoBottomMargin(0);
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            // Unlike the other planning steps, step 2 keeps setPointMark on the map and only
            // removes selMarker.
            removePoint(selMarker);
            setCreateRouteMode();
        } else if (curStep == 3) {
            ivSearch.setVisibility(View.VISIBLE);
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.VISIBLE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ctvTitle.setRightGone();
            isStartPlan = true;
            aMap.getUiSettings().setLogoBottomMargin(0);
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            setCreateRouteMode();

            // Step 3 removes every drawn segment and clears the elevation chart, but leaves the
            // waypoint markers in place.
            clearAllLine();
        } else if (curStep == 4) {
            ivSearch.setVisibility(View.VISIBLE);
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.VISIBLE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.GONE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ctvTitle.setRightVisible();
            isStartPlan = true;
            aMap.getUiSettings().setLogoBottomMargin(0);
            viewFix.setVisibility(View.GONE);
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            setCreateRouteMode();

            // Step 4 shows llBottom5, so the list is collapsed here and setView5Height recomputes
            // the panel height.
            closeWptList();
        } else if (curStep == 5){
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.VISIBLE);
            llBottom7.setVisibility(View.GONE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ctvTitle.setRightVisible();
            isStartPlan = true;
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
            setCreateRouteMode();
        } else if (curStep == 6) {
            llBottom1.setVisibility(View.GONE);
            llBottom2.setVisibility(View.GONE);
            llBottom3.setVisibility(View.GONE);
            llBottom4.setVisibility(View.GONE);
            llBottom5.setVisibility(View.GONE);
            llBottom6.setVisibility(View.GONE);
            llBottom7.setVisibility(View.VISIBLE);
            ivRouteBack.setVisibility(View.VISIBLE);
            ivCloseWptDetail.setVisibility(View.VISIBLE);
            viewEditWpt.setVisibility(View.GONE);
            ctvTitle.setRightVisible();
            isStartPlan = true;
            ivWpt.setVisibility(View.GONE);
            removePoint(setPointMark);
            removePoint(selMarker);
        }
    }

    /**
     * Relabels every waypoint marker by its current position, so it must run again after any
     * insert or removal. For example, four markers are labelled A, 1, 2, B. A single marker gets
     * "A", because the first-index check runs before the last-index check.
     */
    private void updateMark() {
        Log.e("EditRoute", "markerList==" + markerList.size());
        for (int i = 0; i < markerList.size(); i++) {
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_route, mapView, false);
            TextView tvName = inflate.findViewById(R.id.tv_name);
            if (i == 0) {
                tvName.setText("A");
            } else if (i == markerList.size() - 1) {
                tvName.setText("B");
            } else {
                tvName.setText(String.valueOf(i));
            }
            // The tag is rewritten on every call, so "wpt_" + i always matches the marker's
            // current index in markerList, not its original one.
            markerList.get(i).setObject("wpt_" + i);
            updatePointIcon(markerList.get(i), inflate);
        }
    }

    /**
     * isShowPoint must be set before setView5Height, because that method reads it to choose the
     * panel height.
     */
    private void closeWptList() {
        isShowPoint = false;
        ivPoiSwitch.setImageResource(R.drawable.ic_pull_show);
        rvWpt.setVisibility(View.GONE);
        ivCloseWptList.setVisibility(View.GONE);
        tvWptTitle.setVisibility(View.GONE);
        viewWptSimple.setVisibility(View.VISIBLE);
        viewSlope.setVisibility(View.GONE);

        setView5Height();

        appBar.setExpanded(true);
    }
    /**
     * Only flips the flag, icon and slope view before resizing. The list views hidden by
     * closeWptList are not made visible here.
     */
    private void showWptList() {
        isShowPoint = true;
        ivPoiSwitch.setImageResource(R.drawable.ic_pull_close);
        appBar.setExpanded(true);
        viewSlope.setVisibility(View.VISIBLE);
        setView5Height();
    }


    private void clearAllLineAndWpt() {
        clearAllLine();
        clearAllWpt();
    }

    /**
     * Markers are removed from the map before markerList is cleared, otherwise they would stay
     * drawn with no reference left to remove them. wptInfoList is cleared in the same pass, so the
     * two lists stay the same length.
     */
    private void clearAllWpt() {
        for (int i = 0; i < markerList.size(); i++) {
            removePoint(markerList.get(i));
        }
        markerList.clear();
        wptInfoList.clear();
        wptAdapter.notifyDataSetChanged();
    }

    private void cleatAllMarkPoint() {
        for (int i = 0; i < markPointList.size(); i++) {
            removePoint(markPointList.get(i));
        }
        markPointList.clear();
        markPointInfoList.clear();
        markPointAdapter.notifyDataSetChanged();
    }

    /**
     * Each RouteLineInfo owns one polyline on the map. The polylines are removed first, then the
     * list is cleared, then the chart is cleared, so no segment is left drawn without an entry.
     */
    private void clearAllLine() {
        for (int i = 0; i < routeLineInfoList.size(); i++) {
            removeLine(routeLineInfoList.get(i).getPolyline());
        }
        routeLineInfoList.clear();
        lineChart.clear();
    }
    /**
     * The llBottom5 height depends on list state. It is 560dp while the waypoint list is open.
     * When the list is closed, it is 192dp with at most two waypoint entries and 222dp with three
     * or more. With an empty wptInfoList it uses 192dp.
     */
    private void setView5Height(){
        if (isShowPoint) {
            ConstraintLayout.LayoutParams rlParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
            rlParams.height = dipToPx(560);
            llBottom5.setLayoutParams(rlParams);
        } else {
            if (wptInfoList.size() <= 2) {
                ConstraintLayout.LayoutParams rlParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                rlParams.height = dipToPx(192);
                llBottom5.setLayoutParams(rlParams);
            } else {
                ConstraintLayout.LayoutParams rlParams = (ConstraintLayout.LayoutParams) llBottom5.getLayoutParams();
                rlParams.height = dipToPx(222);
                llBottom5.setLayoutParams(rlParams);
            }
        }
    }

    /**
     * Appends a new segment at the end. The log runs after the add, so size() - 1 is the index of
     * this segment.
     */
    private void addRouteInfo(List<LatLng> lineList, List<LatLngBean> latLngBeanList, List<String> distantList, List<ElevationResponse> elevationResponseList) {
        Polyline polyline = addLine(lineList);
        RouteLineInfo routeLineInfo = new RouteLineInfo();
        routeLineInfo.setGpsList(latLngBeanList);
        routeLineInfo.setRoadList(distantList);
        routeLineInfo.setElevationResponseList(elevationResponseList);
        routeLineInfo.setPolyline(polyline);
        routeLineInfoList.add(routeLineInfo);
        Log.e("EditRoute", "addRouteInfo index == " + (routeLineInfoList.size() - 1));
    }

    /**
     * Inserts a segment at the given position and shifts later segments up by one. Per
     * List.add(int, E), index must be between 0 and routeLineInfoList.size(), otherwise
     * IndexOutOfBoundsException is thrown after the polyline has already been drawn.
     */
    private void addRouteInfo(List<LatLng> lineList, List<LatLngBean> latLngBeanList, List<String> distantList, List<ElevationResponse> elevationResponseList, int index) {
        Log.e("EditRoute", "addRouteInfo 111 index = " + index);
        Polyline polyline = addLine(lineList);
        RouteLineInfo routeLineInfo = new RouteLineInfo();
        routeLineInfo.setGpsList(latLngBeanList);
        routeLineInfo.setRoadList(distantList);
        routeLineInfo.setElevationResponseList(elevationResponseList);
        routeLineInfo.setPolyline(polyline);
        routeLineInfoList.add(index, routeLineInfo);
    }

    private void initView(View view) {
        mapView = view.findViewById(R.id.mapView);//地图
        ivMapSelect = view.findViewById(R.id.iv_map_select);
        ivLocation = view.findViewById(R.id.iv_location);
        ctvTitle = view.findViewById(R.id.ctv_title);
        llLeft = view.findViewById(R.id.ll_left);

        ivRideModeSwitch = view.findViewById(R.id.iv_ride_mode_switch);
        ivRouteBack = view.findViewById(R.id.iv_route_back);
        llBottom2 = view.findViewById(R.id.ll_bottom_2);
        llBottom3 = view.findViewById(R.id.ll_bottom_3);

        llSetStart = view.findViewById(R.id.ll_set_start);
        llSetEnd = view.findViewById(R.id.ll_set_end);
        tvAltitude = view.findViewById(R.id.tv_altitude);
        ivAltitude = view.findViewById(R.id.iv_altitude);
        tvAltitudeUnit = view.findViewById(R.id.tv_altitude_unit);
        rlAltitude = view.findViewById(R.id.rl_altitude);

        llBottom4 = view.findViewById(R.id.ll_bottom_4);
        llBottom5 = view.findViewById(R.id.ll_bottom_5);
        tvDistance = view.findViewById(R.id.tv_distance);
        tvDistanceUnit = view.findViewById(R.id.tv_distance_unit);
        lineChart = view.findViewById(R.id.lineChart);
        tvAscent = view.findViewById(R.id.tv_ascent); //上升高度
        tvAscentUnit = view.findViewById(R.id.tv_ascent_unit);//上升高度 单位
        tvDescent = view.findViewById(R.id.tv_descent);//下降高度
        tvDescentUnit = view.findViewById(R.id.tv_descent_unit);//下降高度 单位
        ivAddPoi = view.findViewById(R.id.iv_add_poi);
        llBottom6 = view.findViewById(R.id.ll_bottom_6);
        ivSearch = view.findViewById(R.id.iv_search);
        viewTriangle = view.findViewById(R.id.view_triangle);
        rvPoint = view.findViewById(R.id.rv_point);//显示列表poi
        ivPoiSwitch = view.findViewById(R.id.iv_poi_switch);
        viewPointSwitch = view.findViewById(R.id.view_point_switch);
        viewStartPlan = view.findViewById(R.id.view_start_plan);


        rvWpt = view.findViewById(R.id.rv_wpt);
        tvAddressA = view.findViewById(R.id.tv_address_a);
        tvAddressB = view.findViewById(R.id.tv_address_b);
        tvUnit = view.findViewById(R.id.tv_unit);
        ivLookOut = view.findViewById(R.id.iv_look_out);
        tvWptCount = view.findViewById(R.id.tv_wpt_count);
        viewWptCount = view.findViewById(R.id.view_wpt_count);
        ivCloseWpt = view.findViewById(R.id.iv_close_wpt);
        tvAddress = view.findViewById(R.id.tv_address);
        viewSetEnd = view.findViewById(R.id.view_set_end);
        viewSetWpt = view.findViewById(R.id.view_set_wpt);

        viewWptSimple = view.findViewById(R.id.view_wpt_simple);

        llBottom7 = view.findViewById(R.id.ll_bottom_7);
        tvWptNum = view.findViewById(R.id.tv_wpt_num);
        ivCloseWptDetail = view.findViewById(R.id.iv_close_wpt_detail);
        tvAddressDetail = view.findViewById(R.id.tv_address_detail);
        ivDelete = view.findViewById(R.id.iv_delete);
        llBottom1 = view.findViewById(R.id.ll_bottom_1);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvConfirm = view.findViewById(R.id.tv_confirm);
        viewEditWpt = view.findViewById(R.id.view_edit_wpt);

        appBar = view.findViewById(R.id.app_bar);
        ivCloseWptList = view.findViewById(R.id.iv_close_wpt_list);
        viewSlope = view.findViewById(R.id.view_slope);
        tvWptTitle = view.findViewById(R.id.tv_wpt_title);
        ivWpt = view.findViewById(R.id.iv_wpt);
        viewFix = view.findViewById(R.id.view_fix);
        tvWptName = view.findViewById(R.id.tv_wpt_name);
    }

    /**
     * Loads a saved route by routeId, then downloads its GPX file. On a request failure the only
     * action is hiding the loading dialog.
     */
    private void getRouteById() {
        QueryRouteRequest queryRouteRequest = new QueryRouteRequest();
        queryRouteRequest.setId(routeId);
        queryRouteRequest.setSession(getSession());
        queryRouteRequest.setUserId(getUserId());
        RetrofitUtils.getApiUrl()
                .queryRouteById(queryRouteRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<RouteInfo>() {
                    @Override
                    public void onSuccess(RouteInfo routeInfo) {
                        // The outer field must be set before downLoadGpx, because downLoadGpx
                        // reads routeInfo.getRoute() from the field, not from this parameter.
                        EditRouteFragment.this.routeInfo = routeInfo;
                        // The file is stored per user and per route number. For example, user 12
                        // and route number 345 give <external files dir>/12/gpx/345.gpx. A second
                        // download of the same route targets the same path.
                        String gpxPath = FileUtil.getExternalFilesDir() + File.separator + getUserId() + File.separator + "gpx" + File.separator + routeInfo.getRouteNo() + ".gpx";
                        downLoadGpx(gpxPath);
                    }

                    @Override
                    public void onFailure(int code, int status) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Downloads routeInfo.getRoute() to routePath. routeInfo must already be set. Progress updates
     * are ignored. Success hands the file to pairXml, and failure only hides the loading dialog.
     */
    private void downLoadGpx(String routePath) {
        RetrofitUtils.downloadUrl(routeInfo.getRoute())
                .execute(routePath, new FileDownloadCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        pairXml(result);
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        hideLoadingDialog();
                    }

                    @Override
                    public void onProgress(long progress, long total) {

                    }
                });
    }
}
