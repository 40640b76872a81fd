package com.belrerio.mema.ui.home;
import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.belrerio.mema.AddRouteActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SelectPointTypeActivity;
import com.belrerio.mema.ThirdRouteActivity;
import com.belrerio.mema.adapter.MarkPointAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.customview.LineChartMarkerView;
import com.belrerio.mema.customview.MyLineChart;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.PointTypeEntity;
import com.belrerio.mema.dialog.EditMarkPoiDialog;
import com.belrerio.mema.dialog.RouteMapTypeSelectDialog;
import com.belrerio.mema.dialog.SelectAddRouteDialog;
import com.belrerio.mema.dialog.SelectRideModeDialog;
import com.belrerio.mema.dialog.TipDialog;
import com.belrerio.mema.eventbus.ChangeMapStyleEvent;
import com.belrerio.mema.eventbus.ChangeUnitEvent;
import com.belrerio.mema.guide.OnLeftTopPosCallback;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.shape.OvalLightShape;

public class RouteAmapFragment extends BaseFragment implements View.OnClickListener {

    private AMap aMap;
    private View ivAddRoute;
    private ImageView ivAltitude;
    private ImageView ivWpt;
    private RelativeLayout viewFix;
    private RelativeLayout rlAltitude;
    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private MyLineChart lineChart;
    private TextureMapView mapView;

    private EditMarkPoiDialog addMarkPoiDialog;
    private HomeActivity homeActivity;

    private HighLight mHightLight;
    private LineDataSet lineDataSet;

    private Marker selMarker;

    private Marker locationMarker;

    private Marker setPointMark;

    private Marker showDistanceMark;

    private LatLng curLatLng;

    private Double altitudeReal;

    private int curRideMode;//当前的骑行模式

    private int curMapStyle;

    private TipDialog giveUpDialog;

    private MarkPointAdapter markPointAdapter;

    private List<MarkPointInfo> markPointInfoList;

    private List<Marker> markPointList;

    private SelectRideModeDialog selectRideModeDialog;
    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;

    private final Runnable runnable;

    private final Handler handler;

    private final ActivityResultLauncher<Intent> launcherAddMarkPointType;


    private void showSelectAddRouteDialog() {
        selectAddRouteDialog = new SelectAddRouteDialog(context);
        selectAddRouteDialog.setOnClickListener(new SelectAddRouteDialog.OnClickListener() {
            @Override
            public void onAddRouteClick() {
                checkDev();
            }

            @Override
            public void onAddPoiClick() {
            }

            @Override
            public void onImportClick() {
                jumpPage(AddRouteActivity.class);
            }

            @Override
            public void onImportThird() {
                jumpPage(ThirdRouteActivity.class);
            }
        });
        selectAddRouteDialog.show();
    }

    /**
     * Planning starts only when a location is known, both location permissions are granted and the
     * location service is on. Every other case goes back to the permission check.
     */
    private void startPlan() {
        if (curLatLng == null) {
            homeActivity.checkLocPermissions(true);
            return;
        }
        String gpsPermission = Manifest.permission.ACCESS_COARSE_LOCATION;
        String gpsPermission2 = Manifest.permission.ACCESS_FINE_LOCATION;
        String[] permission = new String[]{gpsPermission, gpsPermission2};
        if (EasyPermissions.hasPermissions(context, permission)) {
            if (AppUtils.isOpenLocationService(context)) {
                setBottomViewState(1);
            } else {
                homeActivity.checkLocPermissions(true);
            }
        } else {
            homeActivity.checkLocPermissions(true);
        }
    }

    private SelectAddRouteDialog selectAddRouteDialog;

    private void showMapTypeDialog() {
        // The dialog is created once and reused. Its item listeners are set again on every show.
        if (routeMapTypeSelectDialog == null) {
            routeMapTypeSelectDialog = new RouteMapTypeSelectDialog(context, 0);
        }
        routeMapTypeSelectDialog.setSelect(curMapStyle);
        // Styles are 0 for normal, 1 for night and 2 for satellite. Each choice is saved to
        // UserInfoHelper and applied to the map.
        routeMapTypeSelectDialog.getViewMapItem1().setOnClickListener(view -> {
            curMapStyle = 0;
            UserInfoHelper.getInstance().setRouteMapStyle(0);
            routeMapTypeSelectDialog.setSelect(0);
            routeMapTypeSelectDialog.dismiss();
            if (aMap != null) aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        });
        routeMapTypeSelectDialog.getViewMapItem2().setOnClickListener(view -> {
            curMapStyle = 1;
            UserInfoHelper.getInstance().setRouteMapStyle(1);
            routeMapTypeSelectDialog.setSelect(1);
            routeMapTypeSelectDialog.dismiss();
            if (aMap != null) aMap.setMapType(AMap.MAP_TYPE_NIGHT);
        });
        routeMapTypeSelectDialog.getViewMapItem3().setOnClickListener(view -> {
            curMapStyle = 2;
            UserInfoHelper.getInstance().setRouteMapStyle(2);
            routeMapTypeSelectDialog.setSelect(2);
            routeMapTypeSelectDialog.dismiss();
            if (aMap != null) aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        });

        routeMapTypeSelectDialog.show();
    }

    private void showGiveUpDialog() {
        giveUpDialog = new TipDialog(context);
        giveUpDialog.getTvContent().setText(R.string.give_up_route_book);
        giveUpDialog.getTvConfirm().setText(R.string.confirm);
        giveUpDialog.getTvConfirm().setOnClickListener(view -> {
            giveUpDialog.dismiss();
            // The state is reset only after the user confirms.
            reSetState();
        });
        giveUpDialog.show();
    }

    private void showGuideView() {

        // autoRemove is off, so the overlay stays until it is tapped. The click callback removes
        // it.
        mHightLight = new HighLight(context)
                .autoRemove(false)
                .intercept(true)//是否拦截
                .setClickCallback(() -> {
                    mHightLight.remove();
                })
                .setOnLayoutCallback(() -> {
                    // The highlight is added in the layout callback, so the anchor view has its
                    // final position when the overlay is placed.
                    mHightLight.addHighLight(ivAddRoute, R.layout.guide_route, new OnLeftTopPosCallback(), new OvalLightShape());
                    mHightLight.show();
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMapStyleEvent(ChangeMapStyleEvent event) {
        if (event != null) {
            int style = event.getStyle();
            curMapStyle = style;
            if (style == 0) {  //显示一般
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            } else if (style == 1) {
                aMap.setMapType(AMap.MAP_TYPE_NIGHT);
            } else { //显示卫星图
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            }
        }
    }


    private void updateLoc(double lat, double lng) {
        // (0, 0) is treated as "no fix" and dropped.
        if (lat == 0 && lng == 0) return;
        curLatLng = new LatLng(lat, lng);
        // Only the first fix moves the camera, at zoom 16. Later fixes move just the marker, so
        // the view does not follow the rider.
        if (locationMarker == null) {
            View viewMark = LayoutInflater.from(context).inflate(R.layout.a_map_mark, mapView, false);
            locationMarker = addPoint(viewMark, curLatLng, -1);
            // The location marker does not react to taps.
            locationMarker.setClickable(false);
            moveCamera(curLatLng, 16f);
            Log.e("RouteFragment", "updateLoc moveCamera==" + lat);
        } else {
            updatePoint(locationMarker, curLatLng);
        }
    }

    /* *
     * 单位转换
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeUnitEvent(ChangeUnitEvent s) {
        updateAltitude();
    }

    private void updateAltitude() {
        // With no altitude yet, the icon is shown in place of the value.
        if (altitudeReal == null) {
            rlAltitude.setVisibility(View.GONE);
            ivAltitude.setVisibility(View.VISIBLE);
        } else {
            rlAltitude.setVisibility(View.VISIBLE);
            ivAltitude.setVisibility(View.GONE);
            // Called again on a unit change, so the value and its unit label are re-formatted from
            // the stored raw altitude.
            UnitBean unitBean = UnitConversionUtil.altitudeSetting(altitudeReal);
            String value = unitBean.getValue();
            String unitAlt = unitBean.getUnit();
            tvAltitudeUnit.setText(unitAlt);
            tvAltitude.setText(value);
        }
    }

    private void initLineChart() {
        // Drag is enabled, but scaling on both axes and double-tap zoom are off. The chart can be
        // panned but not zoomed.
        lineChart.setVisibleXRangeMinimum(3f);
        lineChart.setDrawGridBackground(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDrawBorders(false);
        lineChart.setScaleYEnabled(false);

        lineChart.setExtraRightOffset(20f);
        lineChart.setExtraTopOffset(0);
        lineChart.setExtraLeftOffset(10f);
        // MPAndroidChart draws value labels only while the visible entry count stays below this
        // limit.
        lineChart.setMaxVisibleValueCount(2000);
        // no description text
        lineChart.setNoDataText("");
        // enable touch gestures
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(false);
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(getResColor(R.color.color_76777D));
        leftAxis.setTextSize(10f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setXOffset(5f);
        leftAxis.setDrawGridLines(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // A granularity of 1 keeps x-axis labels at least one unit apart.
        xAxis.setGranularity(1f);
        xAxis.setTextColor(getResColor(R.color.color_76777D));
        xAxis.setTextSize(10f);
        xAxis.setAvoidFirstLastClipping(true);

        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Entries with no LatLng data are ignored. The point is stored in WGS-84 and
                // converted to GCJ-02 before it is placed on the map.
                Object entryObj = e.getData();
                if (entryObj instanceof LatLng) {
                    LatLng latLng = (LatLng) entryObj;

                    double[] latLngGcj02 = GPSUtil.gps84_To_Gcj02(latLng.latitude, latLng.longitude);
                    if (showDistanceMark == null) {
                        View viewMark = LayoutInflater.from(context).inflate(R.layout.view_mark_show_distance, mapView, false);
                        showDistanceMark = addPoint(viewMark, new LatLng(latLngGcj02[0], latLngGcj02[1]), 100);
                    } else {
                        updatePoint(showDistanceMark, new LatLng(latLngGcj02[0], latLngGcj02[1]));
                    }
                    // The entry's x value is the distance along the route, formatted in the
                    // current unit for the info window.
                    UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());
                    showDistanceMark.setSnippet(unitBean.getValue() + unitBean.getUnit());
                    showDistanceMark.showInfoWindow();
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
        lineChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                Log.e("Route","onChartGestureStart");
                // The marker view and the vertical highlight line are turned on only once data
                // exists. They are set up at the first touch, not at init.
                if (lineDataSet != null) {
                    LineChartMarkerView mv = new LineChartMarkerView(context, R.layout.view_route_chart_mark);
                    mv.setChartView(lineChart);
                    lineChart.setMarker(mv);
                    lineDataSet.setDrawVerticalHighlightIndicator(true);
                    lineChart.invalidate();
                }

            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                Log.e("Route","onChartGestureEnd");
                //当图表手势结束，移除上一个runnable
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 200);
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {
            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {
            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
            }
        });
    }

    private void showSelectRideModeDialog() {
        // A new dialog is built each time, seeded with the current ride mode.
        selectRideModeDialog = new SelectRideModeDialog(context, curRideMode);
        selectRideModeDialog.setOnClickListener(new SelectRideModeDialog.OnClickListener() {
            @Override
            public void onSelMode(int selMode) {
                curRideMode = selMode;
                setCreateRouteMode();
            }
        });
        selectRideModeDialog.show();
    }


    /**
     * Opens the dialog for a new marked point at a map tap. latLng is in GCJ-02, the map's
     * coordinate system; the stored point is kept in WGS-84.
     */
    private void showAddMarkPoiDialog(LatLng latLng) {
        MarkPointInfo markPointInfo = new MarkPointInfo();
        double[] latLngGps84 = GPSUtil.gcj02_To_Gps84(latLng.latitude, latLng.longitude);
        // Rounds to 6 decimal places, half up, so the saved coordinate is fixed at that precision,
        // e.g. 31.2304567 becomes 31.230457.
        double lat84 = BigDecimal.valueOf(latLngGps84[0]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double lng84 = BigDecimal.valueOf(latLngGps84[1]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        markPointInfo.setLat(lat84);
        markPointInfo.setLng(lng84);
        // The default name is the list label plus the next position, e.g. the label followed by 3
        // when two points already exist.
        markPointInfo.setName(getResString(R.string.poi_list) + (markPointInfoList.size() + 1));
        ivWpt.setVisibility(View.GONE);
        viewFix.setVisibility(View.GONE);
        // The centre pin is taken off the map before the dialog opens.
        removePoint(setPointMark);
        addMarkPoiDialog = new EditMarkPoiDialog(context, markPointInfo);


        addMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                // Ignores quick repeat taps so the type picker is not launched twice.
                if (isFastClick()) return;
                Intent intent = new Intent(context, SelectPointTypeActivity.class);
                launcherAddMarkPointType.launch(intent);
            }

            @Override
            public void onSave(String name, String alt, PointTypeEntity pointTypeEntity) {
                addMarkPoiDialog.dismiss();

                // The marker is built only after the type icon has loaded; if the load never
                // completes, no point is added or saved.
                Glide.with((Context) context).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        View viewMark = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPoi = viewMark.findViewById(R.id.iv_poi);
                        ivPoi.setImageDrawable(resource);
                        Marker marker = addPoint(viewMark, latLng, 1);
                        markPointList.add(marker);

                        markPointInfo.setName(name);
                        // alt must be integer text, because Integer.parseInt throws
                        // NumberFormatException on anything else, including an empty string.
                        markPointInfo.setAltitude(Integer.parseInt(alt));
                        markPointInfo.setPointTypeEntity(pointTypeEntity);

                        markPointInfoList.add(markPointInfo);
                        // Every marker's tag is rewritten to "point_" plus its index. This keeps
                        // each tag equal to its position, and it relies on markPointList and
                        // markPointInfoList staying in the same order.
                        for (int i = 0; i < markPointList.size(); i++) {
                            Marker pointMark = markPointList.get(i);
                            pointMark.setObject("point_" + i);
                        }

                        // Ids are renumbered from 0 in the same way, so an id always matches its
                        // index in markPointInfoList.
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

        addMarkPoiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any way of closing the dialog, whether save or cancel, removes the preview
                // marker.
                removePoint(selMarker);
            }
        });
        addMarkPoiDialog.show();


        // The first stored point type is preselected. With no types, no preview marker is drawn.
        List<PointTypeEntity> pointTypeList = DbUtils.getAllPointType();
        if (pointTypeList != null && pointTypeList.size() > 0) {

            PointTypeEntity pointTypeEntity = pointTypeList.get(0);
            addMarkPoiDialog.setTypeInfo(pointTypeEntity);

            Glide.with(this)
                    .load(pointTypeEntity.getPointsTypeUrl())
                    .dontAnimate()
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            View viewMark = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                            ImageView ivPoi = viewMark.findViewById(R.id.iv_poi);
                            ivPoi.setPadding(0, 0, 0, 0);
                            ivPoi.setImageDrawable(resource);

                            // Removes the old preview before adding the new one, so only one
                            // selMarker is on the map at a time.
                            removePoint(selMarker);
                            selMarker = addPoint(viewMark, latLng, 2);
                            selMarker.setToTop();
                        }
                    });
        }

        // Altitude is looked up with the rounded WGS-84 values. The road name is looked up with
        // the raw GCJ-02 values.
        getPoiAltitude(lat84, lng84);
        getRoadName(latLng.latitude, latLng.longitude);
    }

}
