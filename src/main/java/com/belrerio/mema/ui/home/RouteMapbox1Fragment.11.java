package com.belrerio.mema.ui.home;

import android.os.Handler;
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
import com.belrerio.mema.bean.RouteLineInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.customview.MyLineChart;
import com.belrerio.mema.dialog.DeviceNotConnectDialog;
import com.belrerio.mema.dialog.EditMarkPoiDialog;
import com.belrerio.mema.dialog.RouteMapTypeSelectDialog;
import com.belrerio.mema.dialog.SaveRouteDialog;
import com.belrerio.mema.dialog.SelectAddRouteDialog;
import com.belrerio.mema.dialog.SelectRideModeDialog;
import com.belrerio.mema.dialog.SetPointDialog;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.dialog.TipDialog;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import zhy.com.highlight.HighLight;

/**
 * Route-planning screen on a Mapbox MapView. markerList holds the waypoint markers and
 * routeLineInfoList the drawn segments. The index arithmetic in dragSortWpt treats segment k as
 * running from marker k to marker k+1, so both lists must be kept in step.
 */
public class RouteMapbox1Fragment extends BaseFragment implements View.OnClickListener {
    private EditMarkPoiDialog addMarkPoiDialog;
    private AppBarLayout appBar;
    private CommonTitleView ctvTitle;
    private DeviceNotConnectDialog deviceNotConnectDialog;
    private EditMarkPoiDialog editMarkPoiDialog;
    /**
     * Target position of a waypoint drag, as a markerList index. It is compared with first_pos to
     * tell the drag direction.
     */
    private int end_pos;
    private TipDialog giveUpDialog;
    private View ivAddRoute;
    private ImageView ivAltitude;
    private ImageView ivDelete;
    private ImageView ivLocation;
    private ImageView ivMapSelect;
    private ImageView ivRideModeSwitch;
    private ImageView ivRouteBack;
    private View ivRouteList;
    private LinearLayout llBottom1;
    private LinearLayout llBottom2;
    private LinearLayout llBottom3;
    private LinearLayout llBottom4;
    private LinearLayout llBottom5;
    private LinearLayout llBottom6;
    private LinearLayout llBottom7;
    private LinearLayout llLeft;
    private LinearLayout llSetEnd;
    private LinearLayout llSetStart;
    private LinearLayout llTop;
    private HighLight mHightLight;
    private MapView mapView;
    private List<PointAnnotation> markerList;
    private RelativeLayout rlAltitude;
    private List<RouteLineInfo> routeLineInfoList;
    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;
    private SaveRouteDialog saveRouteDialog;
    private SingleDialog selModeDialog;
    private SelectAddRouteDialog selectAddRouteDialog;
    private SelectRideModeDialog selectRideModeDialog;
    private SetPointDialog setPointDialog;
    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private MediumBoldTextView tvWptTitle;
    private LinearLayout viewEditWpt;
    private RelativeLayout viewPointSwitch;
    private LinearLayout viewSlope;
    private LinearLayout viewStartPlan;
    private LinearLayout viewWptSimple;
    /**
     * Final and never null; onDestroyView clears everything posted to it.
     */
    private final Handler handler;
    /**
     * Source position of a waypoint drag, as a markerList index.
     */
    private int first_pos;
    private TextView tvDistance;
    private TextView tvDistanceUnit;
    private MyLineChart lineChart;
    private MediumBoldTextView tvAscent, tvDescent;
    private TextView tvAscentUnit, tvDescentUnit;
    private ImageView ivAddPoi;
    private RecyclerView rvPoint;
    private ImageView ivPoiSwitch;
    private SwipeRecyclerView rvWpt;
    private TextView tvAddressA;
    private TextView tvAddressB;
    private TextView tvUnit;
    private ImageView ivLookOut;
    private ImageView ivSearch;
    private TextView tvWptCount;
    private LinearLayout viewWptCount;
    private ImageView ivCloseWpt,ivCloseWptList;
    private TextView tvAddress;
    private LinearLayout viewSetEnd;
    private LinearLayout viewSetWpt;

    private TextView tvWptNum;
    private ImageView ivCloseWptDetail;
    private TextView tvWptName;
    private TextView tvAddressDetail;
    private LinearLayout viewAdd;

    private RelativeLayout viewFix;
    private ImageView ivWpt;
    private TextView tvCancel;
    private TextView tvConfirm;
    private TextView tv3d;
    private View viewTriangle;

    /**
     * Rebuilds the segments touched by moving the marker at first_pos to end_pos. It deletes every
     * segment whose end marker changes, then passes the endpoints of the surviving neighbours, or
     * the markers when no segment is left, to an exChange method. Segment lookups after a deletion
     * stay valid only because they read positions below the smallest deleted index, or account for
     * the shift, as in the examples below.
     */
    private void dragSortWpt() {
        showNoCancelLoadingDialog();
        // first_pos greater than end_pos means the marker moved toward the start of the list;
        // equal positions fall into the other branch.
        if (first_pos > end_pos) {
            Log.e("RouteFragment", "\u5411\u4e0a\u62d6\u52a8");
            if (end_pos == 0) {
                if (first_pos == markerList.size() - 1) {
                    //删除一个
                    delDataByIndex(first_pos - 1);

                    // The size check guards get(0). With no segment left after the deletion, the
                    // second marker is used instead.
                    exChangeOne(
                            markerList.get(0).getPoint(),
                            routeLineInfoList.size() == 0 ? markerList.get(1).getPoint() : routeLineInfoList.get(0).getPolylineAnnotation().getPoints().get(0),
                            first_pos,
                            end_pos);
                } else if (first_pos == 1) {
                    // The same index is passed twice, so each call acts on the list as the
                    // previous call left it.
                    delDataByIndex(0);

                    delDataByIndex(0);

                    exChangeDouble(
                            markerList.get(0).getPoint(),
                            markerList.get(1).getPoint(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            first_pos,
                            end_pos);
                } else {
                    delDataByIndex(first_pos - 1);

                    delDataByIndex(first_pos - 1);

                    exChangeDouble(markerList.get(0).getPoint(),
                            routeLineInfoList.get(0).getPolylineAnnotation().getPoints().get(0),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(), first_pos, end_pos);
                }
            } else {
                if (first_pos == markerList.size() - 1) {
                    // The array form collects its targets before removing any, so both indices are
                    // positions in the list as it was before the call.
                    delDataByIndex(new int[]{end_pos - 1, first_pos - 1});


                    // Example: with 7 markers and first_pos 6, end_pos 3, segments 2 and 5 are
                    // deleted. Position 1 still holds old segment 1, whose last point sits at
                    // marker 2.
                    exChangeDoubleMid(
                            end_pos - 1 == 0 ? markerList.get(0).getPoint() : routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().get(routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().size() - 1),
                            markerList.get(end_pos).getPoint(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            first_pos,
                            end_pos);
                } else {
                    Log.e("RouteFragment", "\u4e2d\u95f4\u70b9\u62d6\u62fd\u6392\u5e8f");
                    // Example: with first_pos 5 and end_pos 3, segments 2, 4 and 5 are deleted.
                    // Positions 0 and 1 do not shift, so get(end_pos - 2) is still the segment
                    // ending at marker end_pos - 1.
                    delDataByIndex(new int[]{end_pos - 1, first_pos - 1, first_pos});

                    exChangeThree(
                            end_pos - 1 == 0 ? markerList.get(0).getPoint() : routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().get(routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().size() - 1),
                            markerList.get(end_pos).getPoint(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            first_pos,
                            end_pos);
                }
            }
        } else {
            Log.e("RouteFragment", "\u5411\u4e0b\u62d6\u52a8");
            // Dragging onto the last marker touches at most the two segments around the source.
            if (end_pos == markerList.size() - 1) {
                if (first_pos == 0) {
                    delDataByIndex(first_pos);
                    // The last remaining segment's final point anchors the new end. Marker 0 is
                    // used when no segment is left.
                    exChangeOne(
                            routeLineInfoList.size() == 0 ? markerList.get(0).getPoint() : routeLineInfoList.get(routeLineInfoList.size() - 1).getPolylineAnnotation().getPoints().get(routeLineInfoList.get(routeLineInfoList.size() - 1).getPolylineAnnotation().getPoints().size() - 1),
                            markerList.get(end_pos).getPoint(),
                            first_pos, end_pos);
                } else if (first_pos == 1) {
                    delDataByIndex(0);

                    delDataByIndex(0);

                    exChangeDouble(
                            markerList.get(0).getPoint(),
                            markerList.get(1).getPoint(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            first_pos,
                            end_pos);
                } else {
                    delDataByIndex(first_pos - 1);

                    delDataByIndex(first_pos - 1);

                    // Returns null for first_pos 2, since index 0 exists but only if segments
                    // remain. The fallback is the marker at that position.
                    RouteLineInfo info = getRouteLineIndex(first_pos - 2);
                    exChangeDouble(
                            info == null ? markerList.get(first_pos - 2).getPoint() : info.getPolylineAnnotation().getPoints().get(info.getPolylineAnnotation().getPoints().size() - 1),
                            markerList.get(first_pos).getPoint(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(), first_pos, end_pos);
                }
            } else {
                if (first_pos == 0) {
                    // Index 0 is removed as well, so later positions shift down by one. Example:
                    // with end_pos 3, segments 3 and 0 go, and get(1) then holds old segment 2,
                    // which ends at marker 3.
                    delDataByIndex(new int[]{end_pos, first_pos});

                    exChangeDoubleMid(
                            end_pos - 1 == 0 ? markerList.get(0).getPoint() : routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().get(routeLineInfoList.get(end_pos - 2).getPolylineAnnotation().getPoints().size() - 1),
                            markerList.get(end_pos).getPoint(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            first_pos,
                            end_pos);
                } else {
                    // Example: with 8 markers, first_pos 2 and end_pos 5, segments 5, 1 and 2 are
                    // deleted, leaving old 0, 3, 4 and 6. If the markers are not adjacent,
                    // get(first_pos - 1) is old segment 3, starting at marker 3.
                    Log.e("RouteFragment", "\u4e2d\u95f4\u70b9\u62d6\u62fd\u6392\u5e8f");
                    //多个
                    delDataByIndex(new int[]{end_pos, first_pos - 1, first_pos});

                    RouteLineInfo info = getRouteLineIndex(first_pos - 2);
                    exChangeThree(
                            info == null ? markerList.get(0).getPoint() : info.getPolylineAnnotation().getPoints().get(info.getPolylineAnnotation().getPoints().size() - 1),
                            end_pos - first_pos == 1 ? markerList.get(first_pos).getPoint() : routeLineInfoList.get(first_pos - 1).getPolylineAnnotation().getPoints().get(0),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            new ArrayList<Point>(),
                            first_pos,
                            end_pos);
                }
            }
        }
    }

    /**
     * Bounds-checked lookup. It returns null for a negative or too-large index, so callers can
     * fall back to a marker point instead of throwing.
     */
    private RouteLineInfo getRouteLineIndex(int index) {
        Log.e("RouteFragment", "hasRouteLineIndex index==" + index);
        if (index < 0) return null;
        if (index < routeLineInfoList.size()) {
            return routeLineInfoList.get(index);
        }
        Log.e("RouteFragment", "hasRouteLineIndex index== false");
        return null;
    }

    /**
     * Removes the segments at the given positions from the map and from routeLineInfoList. Indices
     * at or past the end are skipped. A negative index passes the size check and makes get throw,
     * so callers must not pass one.
     */
    private void delDataByIndex(int[] indexs) {
        List<RouteLineInfo> delRouteLines = new ArrayList<>();
        for (int index :
                indexs) {
            Log.e("RouteFragment", "del index ==" + index);
            if (index < routeLineInfoList.size()) {
                delRouteLines.add(routeLineInfoList.get(index));
            }
        }
        // Each polyline is taken off the map before its info is dropped. Once it is out of the
        // list, nothing here still holds the annotation.
        if (delRouteLines.size() > 0) {
            for (RouteLineInfo delRouteLine :
                    delRouteLines) {
                removeLine(delRouteLine.getPolylineAnnotation());
            }
            routeLineInfoList.removeAll(delRouteLines);
        }
        Log.e("RouteFragment", "routeLineInfoList==" + routeLineInfoList.size());
    }

    /**
     * Must run on the inflated fragment layout. findViewById returns null for an id missing from
     * it, and that only fails on first use.
     */
    private void initView(View view) {
        mapView = view.findViewById(R.id.mapView);
        ivMapSelect = view.findViewById(R.id.iv_map_select);
        ivLocation = view.findViewById(R.id.iv_location);
        ivRouteList = view.findViewById(R.id.iv_route_list);
        ivAddRoute = view.findViewById(R.id.iv_add_route);
        llTop = view.findViewById(R.id.ll_top);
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
        tvAscent = view.findViewById(R.id.tv_ascent);
        tvAscentUnit = view.findViewById(R.id.tv_ascent_unit);
        tvDescent = view.findViewById(R.id.tv_descent);
        tvDescentUnit = view.findViewById(R.id.tv_descent_unit);
        ivAddPoi = view.findViewById(R.id.iv_add_poi);
        llBottom6 = view.findViewById(R.id.ll_bottom_6);
        ivSearch = view.findViewById(R.id.iv_search);
        viewTriangle = view.findViewById(R.id.view_triangle);
        rvPoint = view.findViewById(R.id.rv_point);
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
        tv3d = view.findViewById(R.id.tv_3d);
        ivWpt = view.findViewById(R.id.iv_wpt);
        viewFix = view.findViewById(R.id.view_fix);
        tvWptName = view.findViewById(R.id.tv_wpt_name);
        viewAdd = view.findViewById(R.id.view_add);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("RouteFragment", "onDestroyView");
        // Checked first so a view destroyed before registration does not unregister a subscriber
        // EventBus never saw.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mHightLight != null) {
            mHightLight.remove();
        }
        // A null token removes every pending callback and message, so nothing posted earlier runs
        // against the destroyed views.
        handler.removeCallbacksAndMessages(null);
        // The nested dialogs are reached through their owners' getters, which would throw if the
        // owner was never created.
        if (saveRouteDialog != null) {
            closeDialogSafety(saveRouteDialog.getRecommendDialog());
            closeDialogSafety(saveRouteDialog.getRideTypeDialog());
        }
        if (editMarkPoiDialog != null) {
            closeDialogSafety(editMarkPoiDialog.getAltitudeDialog());
        }
        if (addMarkPoiDialog != null) {
            closeDialogSafety(addMarkPoiDialog.getAltitudeDialog());
        }
        closeDialogSafety(selectAddRouteDialog);
        closeDialogSafety(routeMapTypeSelectDialog);
        closeDialogSafety(giveUpDialog);
        closeDialogSafety(selectRideModeDialog);
        closeDialogSafety(addMarkPoiDialog);
        closeDialogSafety(saveRouteDialog);
        closeDialogSafety(editMarkPoiDialog);
        closeDialogSafety(setPointDialog);
        closeDialogSafety(selModeDialog);
        closeDialogSafety(deviceNotConnectDialog);
    }
}
