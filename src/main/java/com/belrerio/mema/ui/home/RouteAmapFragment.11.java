package com.belrerio.mema.ui.home;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.amap.api.maps.TextureMapView;
import com.google.android.material.appbar.AppBarLayout;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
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
import com.belrerio.mema.gaode.GaodeNaviHelper;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.greenrobot.eventbus.EventBus;

import zhy.com.highlight.HighLight;

/**
 * Route screen built on an AMap TextureMapView; it handles its own clicks as a
 * View.OnClickListener.
 */
public class RouteAmapFragment extends BaseFragment implements View.OnClickListener {

    private EditMarkPoiDialog addMarkPoiDialog;
    private DeviceNotConnectDialog deviceNotConnectDialog;
    private EditMarkPoiDialog editMarkPoiDialog;
    private GaodeNaviHelper gaodeNaviHelper;
    private TipDialog giveUpDialog;
    private HighLight mHightLight;
    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;
    private SaveRouteDialog saveRouteDialog;
    private SingleDialog selModeDialog;
    private SelectAddRouteDialog selectAddRouteDialog;
    private SelectRideModeDialog selectRideModeDialog;
    private SetPointDialog setPointDialog;
    /**
     * Its pending work is always cleared in onDestroyView.
     */
    private final Handler handler;

    private TextureMapView mapView;
    private ImageView ivMapSelect;
    private ImageView ivLocation;
    private View ivRouteList;
    private View ivAddRoute;
    private LinearLayout llTop;
    private CommonTitleView ctvTitle;
    private LinearLayout llLeft;
    private ImageView ivRideModeSwitch;
    private ImageView ivRouteBack;
    private LinearLayout llBottom2;
    private LinearLayout llBottom3;
    private LinearLayout llSetStart;
    private LinearLayout llSetEnd;
    private TextView tvAltitude;
    private ImageView ivAltitude;
    private TextView tvAltitudeUnit;
    private RelativeLayout rlAltitude;
    private LinearLayout llBottom4;
    private LinearLayout llBottom5;
    private TextView tvDistance;
    private TextView tvDistanceUnit;
    private MyLineChart lineChart;
    private MediumBoldTextView tvAscent;
    private TextView tvAscentUnit;
    private MediumBoldTextView tvDescent;
    private TextView tvDescentUnit;
    private ImageView ivAddPoi;
    private LinearLayout llBottom6;
    private ImageView ivSearch;
    private View viewTriangle;
    private RecyclerView rvPoint;
    private ImageView ivPoiSwitch;
    private RelativeLayout viewPointSwitch;
    //默认开始页
    private LinearLayout viewStartPlan;
    private SwipeRecyclerView rvWpt;
    //判断途径点有几个
    private TextView tvAddressA;
    private TextView tvAddressB;
    private TextView tvUnit;
    private ImageView ivLookOut;
    //有途径点
    private TextView tvWptCount;
    private LinearLayout viewWptCount;
    private ImageView ivCloseWpt;
    //无途径点
    private TextView tvAddress;
    private LinearLayout viewSetEnd;
    private LinearLayout viewSetWpt;
    //添加途径点
    private LinearLayout viewWptSimple;
    private LinearLayout llBottom7;
    private TextView tvWptNum;
    private ImageView ivCloseWptDetail;
    private TextView tvAddressDetail;
    private ImageView ivDelete;
    //取消确认
    private LinearLayout llBottom1;
    private TextView tvCancel;
    private TextView tvConfirm;
    //编辑途径点
    private LinearLayout viewEditWpt;

    private AppBarLayout appBar;
    private ImageView ivCloseWptList;
    private LinearLayout viewSlope;
    private MediumBoldTextView tvWptTitle;
    private ImageView ivWpt;
    private RelativeLayout viewFix;
    private TextView tvWptName;
    private LinearLayout viewAdd;

    /**
     * Binds every view field from the inflated layout. It must run before any field below is used,
     * and findViewById gives null for an id this layout lacks.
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
        ivWpt = view.findViewById(R.id.iv_wpt);
        viewFix = view.findViewById(R.id.view_fix);
        tvWptName = view.findViewById(R.id.tv_wpt_name);
        viewAdd = view.findViewById(R.id.view_add);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregister only when registered, so a fragment that never subscribed passes through
        // without an EventBus complaint.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Take down any highlight overlay before its anchor views go away.
        if (mHightLight != null) {
            mHightLight.remove();
        }
        // The map view gets its destroy call here to release its map resources; the null check
        // covers a view that initView never bound.
        if (null != mapView) {
            mapView.onDestroy();
        }

        // There is no null check here, so gaodeNaviHelper must already be created whenever the
        // view is destroyed.
        gaodeNaviHelper.removeListener();

        // A null token removes every pending callback and message on this handler, so nothing
        // posted earlier runs against views that are being torn down.
        handler.removeCallbacksAndMessages(null);


        // Dialogs opened from inside other dialogs are reached through their parent, so they are
        // closed here first, while the parents are still available below.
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
        // closeDialogSafety is given fields that may never have been assigned, so it has to accept
        // null.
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
