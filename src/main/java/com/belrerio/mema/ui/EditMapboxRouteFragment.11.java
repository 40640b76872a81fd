package com.belrerio.mema.ui;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.RouteInfo;
import com.belrerio.mema.bean.RouteLineInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.customview.MyLineChart;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.QueryRouteRequest;
import com.belrerio.mema.network.download.FileDownloadCallback;
import com.belrerio.mema.utils.FileUtil;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑规划路线
 */
public class EditMapboxRouteFragment extends BaseFragment implements View.OnClickListener {

    private View ivAddRoute;
    private View ivRouteList;
    private ImageView ivMapSelect;
    private ImageView ivLocation;
    private MapView mapView;
    private CommonTitleView ctvTitle;
    private ImageView ivRouteBack;
    private LinearLayout llLeft;

    private ImageView ivRideModeSwitch;

    //起点、终点标记点
    private List<PointAnnotation> markerList;

    //路线线段list
    private List<RouteLineInfo> routeLineInfoList;

    private int source;
    private int routeId;
    private int editType;
    private String gpxFilePath;
    private String routeName;
    private RouteInfo routeInfo;

    private void initView(View view) {

        // Each cast must match the view type in the layout, or a ClassCastException is thrown when
        // the view is created.
        mapView = view.findViewById(R.id.mapView);
        ivMapSelect = (ImageView) view.findViewById(R.id.iv_map_select);
        ivLocation = (ImageView) view.findViewById(R.id.iv_location);
        ivRouteList = view.findViewById(R.id.iv_route_list);
        ivAddRoute = view.findViewById(R.id.iv_add_route);

        ctvTitle = view.findViewById(R.id.ctv_title);
        llLeft = (LinearLayout) view.findViewById(R.id.ll_left);
        ivRouteBack = (ImageView) view.findViewById(R.id.iv_route_back);

        ivRideModeSwitch = (ImageView) view.findViewById(R.id.iv_ride_mode_switch);

        llBottom2 = (LinearLayout) view.findViewById(R.id.ll_bottom_2);
        llBottom3 = (LinearLayout) view.findViewById(R.id.ll_bottom_3);

        llSetStart = (LinearLayout) view.findViewById(R.id.ll_set_start);
        llSetEnd = (LinearLayout) view.findViewById(R.id.ll_set_end);
        tvAltitude = (TextView) view.findViewById(R.id.tv_altitude);
        ivAltitude = (ImageView) view.findViewById(R.id.iv_altitude);
        tvAltitudeUnit = (TextView) view.findViewById(R.id.tv_altitude_unit);
        rlAltitude = (RelativeLayout) view.findViewById(R.id.rl_altitude);
        llBottom4 = (LinearLayout) view.findViewById(R.id.ll_bottom_4);
        llBottom5 = (LinearLayout) view.findViewById(R.id.ll_bottom_5);
        tvDistance = (TextView) view.findViewById(R.id.tv_distance);
        tvDistanceUnit = (TextView) view.findViewById(R.id.tv_distance_unit);
        lineChart = (MyLineChart) view.findViewById(R.id.lineChart);
        tvAscent = (MediumBoldTextView) view.findViewById(R.id.tv_ascent);
        tvAscentUnit = (TextView) view.findViewById(R.id.tv_ascent_unit);
        tvDescent = (MediumBoldTextView) view.findViewById(R.id.tv_descent);
        tvDescentUnit = (TextView) view.findViewById(R.id.tv_descent_unit);
        ivAddPoi = (ImageView) view.findViewById(R.id.iv_add_poi);
        llBottom6 = (LinearLayout) view.findViewById(R.id.ll_bottom_6);
        ivSearch = (ImageView) view.findViewById(R.id.iv_search);
        viewTriangle = view.findViewById(R.id.view_triangle);
        rvPoint = (RecyclerView) view.findViewById(R.id.rv_point);
        ivPoiSwitch = (ImageView) view.findViewById(R.id.iv_poi_switch);
        viewPointSwitch = (RelativeLayout) view.findViewById(R.id.view_point_switch);
        viewStartPlan = (LinearLayout) view.findViewById(R.id.view_start_plan);
        rvWpt = (SwipeRecyclerView) view.findViewById(R.id.rv_wpt);
        tvAddressA = (TextView) view.findViewById(R.id.tv_address_a);
        tvAddressB = (TextView) view.findViewById(R.id.tv_address_b);
        tvUnit = (TextView) view.findViewById(R.id.tv_unit);
        ivLookOut = (ImageView) view.findViewById(R.id.iv_look_out);
        tvWptCount = (TextView) view.findViewById(R.id.tv_wpt_count);
        viewWptCount = (LinearLayout) view.findViewById(R.id.view_wpt_count);
        ivCloseWpt = (ImageView) view.findViewById(R.id.iv_close_wpt);
        tvAddress = (TextView) view.findViewById(R.id.tv_address);
        viewSetEnd = (LinearLayout) view.findViewById(R.id.view_set_end);
        viewSetWpt = (LinearLayout) view.findViewById(R.id.view_set_wpt);
        viewWptSimple = (LinearLayout) view.findViewById(R.id.view_wpt_simple);
        llBottom7 = (LinearLayout) view.findViewById(R.id.ll_bottom_7);
        tvWptNum = (TextView) view.findViewById(R.id.tv_wpt_num);
        ivCloseWptDetail = (ImageView) view.findViewById(R.id.iv_close_wpt_detail);
        tvAddressDetail = (TextView) view.findViewById(R.id.tv_address_detail);
        ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        llBottom1 = (LinearLayout) view.findViewById(R.id.ll_bottom_1);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        viewEditWpt = (LinearLayout) view.findViewById(R.id.view_edit_wpt);
        appBar = (AppBarLayout) view.findViewById(R.id.app_bar);
        ivCloseWptList = (ImageView) view.findViewById(R.id.iv_close_wpt_list);
        viewSlope = (LinearLayout) view.findViewById(R.id.view_slope);
        tvWptTitle = (MediumBoldTextView) view.findViewById(R.id.tv_wpt_title);
        tv3d = (TextView) view.findViewById(R.id.tv_3d);
        ivWpt = (ImageView) view.findViewById(R.id.iv_wpt);

        viewFix = (RelativeLayout) view.findViewById(R.id.view_fix);
        tvWptName = (TextView) view.findViewById(R.id.tv_wpt_name);
        viewAdd = (LinearLayout) view.findViewById(R.id.view_add);
    }

    private LinearLayout llBottom3;
    private LinearLayout llSetEnd;
    private LinearLayout llSetStart;
    private LinearLayout llBottom4;
    private LinearLayout llBottom5;
    private LinearLayout llBottom6;
    private LinearLayout llBottom7;
    private LinearLayout llBottom2;
    private LinearLayout llBottom1;
    private LinearLayout viewAdd;
    private LinearLayout viewSetWpt;
    private LinearLayout viewSetEnd;
    private RelativeLayout rlAltitude;
    private ImageView ivAltitude;

    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private TextView tvDistance;
    private TextView tvDistanceUnit;
    private MediumBoldTextView tvAscent;
    private TextView tvAscentUnit;
    private MediumBoldTextView tvDescent;
    private TextView tvDescentUnit;

    private ImageView ivAddPoi;
    private ImageView ivSearch;

    private MyLineChart lineChart;
    private View viewTriangle;
    private RecyclerView rvPoint;
    private ImageView ivPoiSwitch;
    private RelativeLayout viewPointSwitch;
    private LinearLayout viewStartPlan;
    private SwipeRecyclerView rvWpt;
    private TextView tvAddressA;
    private TextView tvAddressB;
    private TextView tvUnit;
    private ImageView ivLookOut;
    private TextView tvWptCount;
    private ImageView ivCloseWpt;
    private LinearLayout viewWptCount;
    private TextView tvAddress;
    private LinearLayout viewWptSimple;

    private TextView tvWptNum;
    private ImageView ivCloseWptDetail;
    private TextView tvAddressDetail;
    private ImageView ivDelete;
    private TextView tvCancel;
    private TextView tvConfirm;

    private LinearLayout viewEditWpt;
    private AppBarLayout appBar;
    private ImageView ivCloseWptList;
    private LinearLayout viewSlope;
    private MediumBoldTextView tvWptTitle;
    private TextView tv3d;
    private ImageView ivWpt;
    private RelativeLayout viewFix;
    private TextView tvWptName;

    private void dragSortWpt() {

        // The dialog is shown before any segment is removed and is not hidden in this method.
        showNoCancelLoadingDialog();

        //向上拖动
        if (first_pos > end_pos) {
            Log.e("RouteFragment", "向上拖动");
            if (end_pos == 0) {
                // The last marker moved to the front, so only the segment entering it is removed.
                if (first_pos == markerList.size() - 1) {
                    //起点改变
                    delDataByIndex(first_pos - 1);
                    Point startPoint = markerList.get(0).getPoint();
                    // Once the last segment is gone, the next marker gives the end point in place
                    // of a segment's first point.
                    Point endPoint = routeLineInfoList.size() == 0 ? markerList.get(0 + 1).getPoint() : routeLineInfoList.get(0).getPolylineAnnotation().getPoints().get(0);
                    exChangeOne(startPoint, endPoint, first_pos, end_pos);
                } else {
                    if (first_pos == 1) {
                        delDataByIndex(0);
                        delDataByIndex(0);
                        Point point1 = markerList.get(0).getPoint();
                        Point end2 = markerList.get(1).getPoint();
                        exChangeDouble(point1, end2, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), first_pos, end_pos);
                    } else {
                        delDataByIndex(first_pos - 1);
                        delDataByIndex(first_pos - 1);
                        Point point1 = markerList.get(0).getPoint();
                        Point end2 = routeLineInfoList.get(0).getPolylineAnnotation().getPoints().get(0);
                        exChangeDouble(point1, end2, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), first_pos, end_pos);
                    }
                }
                // Returning here keeps the drop-onto-start case from also running the middle-row
                // handling below.
                return;
            }
            if (first_pos == markerList.size() - 1) {
                //终点改变
                delDataByIndex(new int[]{end_pos - 1, first_pos - 1});
                // Indexes here are into the shortened list. When the drop slot is 1 the new piece
                // starts at marker 0; otherwise it starts at the last point of the segment now at
                // end_pos - 2.
                Point point = end_pos - 1 == 0 ? markerList.get(0).getPoint() : routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().get(routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().size() - 1);
                exChangeDoubleMid(point, markerList.get(end_pos).getPoint(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), first_pos, end_pos);
            } else {
                Log.e("RouteFragment", "中间点拖拽排序");
                // Removes the segment leading into the drop slot and both segments touching the
                // moved marker. With five markers (segments 0 to 3), dragging index 3 to index 1
                // removes segments 0, 2 and 3.
                delDataByIndex(new int[]{end_pos - 1, first_pos - 1, first_pos});
                Point point = end_pos - 1 == 0 ? markerList.get(0).getPoint() : routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().get(routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().size() - 1);
                Point point2 = markerList.get(end_pos).getPoint();
                exChangeThree(point, point2, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), first_pos, end_pos);
            }
        } else
            //向下拖动
            {
            Log.e("RouteFragment", "向下拖动");
            // A drop onto the last slot makes the moved marker the new end point.
            if (end_pos == markerList.size() - 1) {
                if (first_pos == 0) {
                    //起点改变
                    delDataByIndex(first_pos);
                    Point point1 = markerList.get(end_pos).getPoint();
                    // Once no segment is left, marker 0 stands in for the end of the last segment.
                    Point point2 = routeLineInfoList.size() == 0 ? markerList.get(0).getPoint() : routeLineInfoList.get(routeLineInfoList.size() - 1).getPolylineAnnotation().getPoints().get(routeLineInfoList.get(routeLineInfoList.size() - 1).getPolylineAnnotation().getPoints().size() - 1);
                    exChangeOne(point2, point1, first_pos, end_pos);
                } else {
                    if (first_pos == 1) {
                        delDataByIndex(0);
                        delDataByIndex(0);
                        Point point1 = markerList.get(0).getPoint();
                        Point point2 = markerList.get(1).getPoint();
                        exChangeDouble(point1, point2, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), first_pos, end_pos);
                    } else {
                        delDataByIndex(first_pos - 1);
                        delDataByIndex(first_pos - 1);

                        // first_pos is at least 2 in this branch, so the index is never negative;
                        // a null result means no segment remains at that slot.
                        RouteLineInfo endLine = getRouteLineIndex(first_pos - 2);
                        Point endPoint;
                        if (endLine == null) {
                            endPoint = markerList.get(first_pos - 2).getPoint();
                        } else {
                            List<Point> points3 = endLine.getPolylineAnnotation().getPoints();
                            endPoint = points3.get(points3.size() - 1);
                        }
                        Point point2 = markerList.get(first_pos).getPoint();
                        exChangeDouble(endPoint, point2, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), first_pos, end_pos);
                    }
                }
            } else {
                if (first_pos == 0) {
                    //起点改变
                    delDataByIndex(new int[]{end_pos, first_pos});
                    Point point = end_pos - 1 == 0 ? markerList.get(0).getPoint() : routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().get(routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().size() - 1);
                    exChangeDoubleMid(point, markerList.get(end_pos).getPoint(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), first_pos, end_pos);
                } else {
                    Log.e("RouteFragment", "中间点拖拽排序");
                    // With five markers, dragging index 1 to index 3 removes segments 3, 0 and 1.
                    delDataByIndex(new int[]{end_pos, first_pos - 1, first_pos});
                    // first_pos can be 1 here, giving index -1, for which getRouteLineIndex
                    // returns null and marker 0 becomes the start.
                    RouteLineInfo startLine = getRouteLineIndex(first_pos - 2);
                    Point startPoint;
                    if (startLine == null) {
                        startPoint = markerList.get(0).getPoint();
                    } else {
                        List<Point> points3 = startLine.getPolylineAnnotation().getPoints();
                        startPoint = points3.get(points3.size() - 1);
                    }

                    Point endPoint;

                    // With a one-step move, the segment after the moved marker was removed along
                    // with segment end_pos, so no segment start is left to use and the marker
                    // itself supplies the end point.
                    if (end_pos - first_pos == 1) {
                        endPoint = markerList.get(first_pos).getPoint();
                    } else {
                        // Segments first_pos - 1 and first_pos were removed and end_pos lies at
                        // least two past first_pos, so the segment that was at first_pos + 1
                        // survives and now sits at first_pos - 1; its first point is where the
                        // rebuilt piece must end.
                        endPoint = routeLineInfoList.get(first_pos - 1).getPolylineAnnotation().getPoints().get(0);
                    }
                    exChangeThree(startPoint , endPoint, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), first_pos, end_pos);

                }
            }
        }
    }

    private int first_pos;
    private int end_pos;

    /**
     * Returns null instead of throwing for a negative index or one past the end, so callers can
     * fall back to a marker's point.
     */
    private RouteLineInfo getRouteLineIndex(int index) {
        Log.e("RouteFragment", "hasRouteLineIndex index==" + index);
        if (index < 0) {
            return null;
        }
        if (index < routeLineInfoList.size()) {
            return routeLineInfoList.get(index);
        }
        Log.e("RouteFragment", "hasRouteLineIndex index== false");
        return null;
    }

    /**
     * Every segment is looked up before any is removed, so all indexes refer to the list as it was
     * on entry; removing one at a time would shift the later indexes. Indexes at or past the end
     * are skipped, but a negative one reaches get and throws.
     */
    private void delDataByIndex(int[] indexs) {
        List<RouteLineInfo> deLineInfoList = new ArrayList<>();
        for (int index : indexs) {
            Log.e("RouteFragment", "del index ==" + index);
            if (index < routeLineInfoList.size()) {
                RouteLineInfo routeLineInfo = routeLineInfoList.get(index);
                deLineInfoList.add(routeLineInfo);
            }
        }
        if (deLineInfoList.size() > 0) {
            for (RouteLineInfo routeLineInfo : deLineInfoList) {
                removeLine(routeLineInfo.getPolylineAnnotation());
            }
            routeLineInfoList.removeAll(deLineInfoList);
        }
        Log.e("RouteFragment", "routeLineInfoList==" + routeLineInfoList.size());
    }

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

    //查询路线详情，再下载其gpx文件
    private void getRouteById() {
        QueryRouteRequest request = new QueryRouteRequest();
        request.setId(routeId);
        request.setSession(getSession());
        request.setUserId(getUserId());
        RetrofitUtils.getApiUrl().queryRouteById(request).compose(observableToMain())
                .subscribe(new MyObserver<RouteInfo>() {
                    @Override
                    public void onSuccess(RouteInfo info) {
                        routeInfo = info;
                        // The file goes to <external files dir>/<userId>/gpx/<routeNo>.gpx, for
                        // example .../42/gpx/R100.gpx.
                        String path = FileUtil.getExternalFilesDir() + File.separator + getUserId()
                                + File.separator + "gpx" + File.separator + routeInfo.getRouteNo() + ".gpx";
                        downLoadGpx(path);
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        // Only the failure path hides the dialog here; on success it stays up
                        // through the download.
                        hideLoadingDialog();
                    }
                });
    }

    private void downLoadGpx(String path) {
        // routeInfo must already be set, which getRouteById does before calling here; its route
        // value is the download address.
        RetrofitUtils.downloadUrl(routeInfo.getRoute()).execute(path, new FileDownloadCallback<File>() {
            @Override
            public void onSuccess(File file) {
                // The dialog is left open here and hidden only on failure in this method.
                pairXml(file);
            }

            @Override
            public void onFail(Throwable e) {
                // A failed download hides the dialog and nothing is parsed.
                hideLoadingDialog();
            }

            @Override
            public void onProgress(long progress, long total) {
            }
        });
    }

}
