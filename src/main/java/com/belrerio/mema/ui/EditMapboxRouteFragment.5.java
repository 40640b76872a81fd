package com.belrerio.mema.ui;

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
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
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
import com.google.gson.JsonObject;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.ViewAnnotationAnchor;
import com.mapbox.maps.ViewAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.viewannotation.ViewAnnotationManager;
import com.belrerio.mema.R;
import com.belrerio.mema.SelectPointTypeActivity;
import com.belrerio.mema.adapter.MarkPointAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.customview.LineChartMarkerView;
import com.belrerio.mema.customview.MyLineChart;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.PointTypeEntity;
import com.belrerio.mema.dialog.EditMarkPoiDialog;
import com.belrerio.mema.dialog.RouteMapTypeSelectDialog;
import com.belrerio.mema.dialog.SelectRideModeDialog;
import com.belrerio.mema.dialog.TipDialog;
import com.belrerio.mema.eventbus.ChangeMapStyleEvent;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.guide.OnLeftTopPosCallback;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.LocationHelper;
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

public class EditMapboxRouteFragment extends BaseFragment implements View.OnClickListener {

    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;
    private TipDialog giveUpDialog;
    private BaseActivity homeActivity;
    private PointAnnotation locationMarker, selMarker, showDistanceMark, setPointMark;
    private Point curLatLng;
    private HighLight mHightLight;
    private View ivAddRoute;//创建路径
    private Double altitudeReal;//海拔
    private RelativeLayout viewFix;
    private LineDataSet lineDataSet;
    private EditMarkPoiDialog addMarkPoiDialog;
    private AsyncLayoutInflater asyncLayoutInflater;
    private int curMapStyle;
    private ImageView ivAltitude;
    private ImageView ivWpt;
    private MyLineChart lineChart;
    private TextView mTvMsg;
    private MapView mapView;
    private List<PointAnnotation> markPointList;
    private RelativeLayout rlAltitude;
    private SelectRideModeDialog selectRideModeDialog;
    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private View viewAnnotation;
    private ViewAnnotationManager viewAnnotationManager;

    private final Handler handler;
    private final Runnable runnable;
    private final ActivityResultLauncher<Intent> launcherAddMarkPointType;

    private void startPlan() {
        // Planning starts only when a location is known, both location permissions are granted and
        // the location service is on. Otherwise the host activity is asked to check permissions.
        if (curLatLng == null) {
            homeActivity.checkLocPermissions(true);
            return;
        }
        String[] perms = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        if (EasyPermissions.hasPermissions(context, perms)) {
            if (AppUtils.isOpenLocationService(context)) {
                setBottomViewState(1);
            } else { //没有定位服务时
                homeActivity.checkLocPermissions(true);
            }
        } else { //没有定位权限时
            homeActivity.checkLocPermissions(true);
        }
    }

    private void showMapTypeDialog() {
        // The dialog is built once and reused. Its click listeners are set again on every show.
        if (routeMapTypeSelectDialog == null) {
            routeMapTypeSelectDialog = new RouteMapTypeSelectDialog(context, 0);
        }
        routeMapTypeSelectDialog.setSelect(curMapStyle);
        // Each choice stores its style index and loads the same style that changeMapStyleEvent
        // maps to that index, so the two must stay in step.
        routeMapTypeSelectDialog.getViewMapItem1().setOnClickListener(v -> {
            curMapStyle = 0;
            UserInfoHelper.getInstance().setRouteMapStyle(0);
            routeMapTypeSelectDialog.setSelect(0);
            routeMapTypeSelectDialog.dismiss();
            loadMap("mapbox://styles/mapbox/outdoors-v11");
        });
        routeMapTypeSelectDialog.getViewMapItem2().setOnClickListener(v -> {
            curMapStyle = 1;
            UserInfoHelper.getInstance().setRouteMapStyle(1);
            routeMapTypeSelectDialog.setSelect(1);
            routeMapTypeSelectDialog.dismiss();
            loadMap("mapbox://styles/mapbox/satellite-v9");
        });

        routeMapTypeSelectDialog.getViewMapItem3().setOnClickListener(v -> {
            curMapStyle = 2;
            UserInfoHelper.getInstance().setRouteMapStyle(2);
            routeMapTypeSelectDialog.setSelect(2);
            routeMapTypeSelectDialog.dismiss();
            loadMap("mapbox://styles/mapbox/satellite-streets-v11");
        });
        routeMapTypeSelectDialog.show();
    }

    private void showGiveUpDialog() {
        giveUpDialog = new TipDialog(context);
        giveUpDialog.getTvContent().setText(R.string.give_up_route_book);
        giveUpDialog.getTvConfirm().setText(R.string.confirm);
        giveUpDialog.getTvConfirm().setOnClickListener(v -> {
            giveUpDialog.dismiss();
            // Confirming leaves the editor by finishing the host activity.
            homeActivity.finish();
        });
        giveUpDialog.show();
    }

    /**
     * The guide is removed in the click callback because autoRemove is off. The highlight is added
     * and shown in the layout callback.
     */
    private void showGuideView() {
        mHightLight = new HighLight(context)
                .autoRemove(false)
                .intercept(true)
                .setClickCallback(() -> {
                    mHightLight.remove();
                })
                .setOnLayoutCallback(() -> {
                    //这里要使用addHighLight增添引导图
                    mHightLight.addHighLight(ivAddRoute, R.layout.guide_route, new OnLeftTopPosCallback(), new OvalLightShape());
                    mHightLight.show();
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMapStyleEvent(ChangeMapStyleEvent event) {
        // Style 0 is outdoors and 1 is satellite. Any other value falls back to satellite streets.
        if (event != null) {
            curMapStyle = event.getStyle();
            if (curMapStyle == 0) {
                loadMap("mapbox://styles/mapbox/outdoors-v11");
            } else if (curMapStyle == 1) {
                loadMap("mapbox://styles/mapbox/satellite-v9");
            } else {
                loadMap("mapbox://styles/mapbox/satellite-streets-v11");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent event) {
        // A reading of -1 for both latitude and longitude means there is no fix yet, so the event
        // is ignored.
        if (LocationHelper.getInstance().getLatitude() == -1 && LocationHelper.getInstance().getLongitude() == -1) {
            return;
        }
        curLatLng = Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude());
        altitudeReal = LocationHelper.getInstance().getAltitude();
        // The first fix creates the location marker. Later fixes move it only while the map view
        // is activated, but the view model and altitude are updated either way.
        if (locationMarker == null) { // 绘制当前位置
            View view = LayoutInflater.from(context).inflate(R.layout.a_map_mark, mapView, false);
            locationMarker = addPoint(view, curLatLng, -1);
            routeViewModel.myLat = String.valueOf(curLatLng.latitude());
            routeViewModel.myLon = String.valueOf(curLatLng.longitude());
            updateAltitude();

        } else { // 更新当前位置
            if (mapView.isActivated()) {
                updatePoint(locationMarker, curLatLng);
            }

            routeViewModel.myLat = String.valueOf(curLatLng.latitude());
            routeViewModel.myLon = String.valueOf(curLatLng.longitude());
            updateAltitude();
        }
    }

    private void updateAltitude() {
        // Without an altitude, the value and unit are hidden and only the icon is shown.
        if (altitudeReal == null) {
            rlAltitude.setVisibility(View.GONE);
            ivAltitude.setVisibility(View.VISIBLE);
        } else {
            rlAltitude.setVisibility(View.VISIBLE);
            ivAltitude.setVisibility(View.GONE);
            UnitBean unitBean = UnitConversionUtil.altitudeSetting(altitudeReal);
            String altitude = unitBean.getValue();
            tvAltitudeUnit.setText(unitBean.getUnit());
            tvAltitude.setText(altitude);
        }

    }

    private void initLineChart() {
        // Dragging is on, but all zoom and scale gestures are off, so the visible range is fixed
        // by the data.
        lineChart.setVisibleXRangeMinimum(3);
        lineChart.setDrawGridBackground(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setEnabled(false);

        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDrawBorders(false);
        lineChart.setScaleYEnabled(false);
        lineChart.setExtraRightOffset(20f);
        lineChart.setExtraTopOffset(0);
        lineChart.setExtraLeftOffset(10f);

        lineChart.setMaxVisibleValueCount(2000);
        lineChart.setNoDataText("");//没有数据的时候不显示文字

        lineChart.setDragEnabled(true);// 是否可以拖拽
        lineChart.setScaleEnabled(false);// 是否可以缩放
        lineChart.setDoubleTapToZoomEnabled(false);//是否可以双击缩放
        lineChart.setPinchZoom(false);//是否可以双指缩放

        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setTextColor(getResColor(R.color.color_76777D));
        yAxis.setTextSize(10);
        yAxis.setDrawAxisLine(false);
        yAxis.setXOffset(5f);//y轴的靠右一点
        yAxis.setDrawGridLines(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(getResColor(R.color.color_76777D));
        xAxis.setTextSize(10);
        xAxis.setAvoidFirstLastClipping(true);

        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Only entries that carry a Point as their data move the map marker. Other entries
                // are ignored.
                if (e.getData() instanceof Point) {
                    Point point = (Point) e.getData();
                    // The first selection creates the distance marker and its info window. Later
                    // selections only move both.
                    if (showDistanceMark == null) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_show_distance, mapView, false);
                        showDistanceMark = addPoint(view, point, 100f);
                        //添加View标注样式
                        if (viewAnnotationManager != null) {
                            asyncLayoutInflater = new AsyncLayoutInflater(context);
                            viewAnnotationManager.addViewAnnotation(
                                    R.layout.view_map_infowindow,
                                    new ViewAnnotationOptions.Builder()
                                            .geometry(point)
                                            .anchor(ViewAnnotationAnchor.BOTTOM)
                                            .associatedFeatureId(showDistanceMark.getFeatureIdentifier())
                                            .build(),
                                    asyncLayoutInflater,
                                    viewAnnotation -> {
                                        // The annotation view arrives from the async inflater.
                                        // Until then viewAnnotation and mTvMsg are null, so later
                                        // selections move the marker but cannot update the label.
                                        EditMapboxRouteFragment.this.viewAnnotation = viewAnnotation;
                                        mTvMsg = viewAnnotation.findViewById(R.id.tv_msg);
                                        // The entry's x value is the distance at that point, so
                                        // the label shows the distance along the route.
                                        UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());
                                        String distance = unitBean.getValue() + unitBean.getUnit();
                                        mTvMsg.setText(distance);
                                        return null;
                                    }
                            );
                        }
                    } else {
                        updatePoint(showDistanceMark, point);
                        if (viewAnnotation != null) {
                            viewAnnotation.setVisibility(View.VISIBLE);
                            UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());
                            String distance = unitBean.getValue() + unitBean.getUnit();
                            mTvMsg.setText(distance);
                            viewAnnotationManager.updateViewAnnotation(
                                    viewAnnotation,
                                    new ViewAnnotationOptions.Builder()
                                            .geometry(point)
                                            .anchor(ViewAnnotationAnchor.BOTTOM)
                                            .build()
                            );
                        }
                    }

                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
        lineChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                Log.e("Route", "onChartGestureStart");
                // A new marker view is attached on each gesture start, and only once data is
                // loaded.
                if (lineDataSet != null) {
                    //选中值
                    LineChartMarkerView mv = new LineChartMarkerView(context, R.layout.view_route_chart_mark);
                    mv.setChartView(lineChart);
                    lineChart.setMarker(mv);
                    lineDataSet.setDrawVerticalHighlightIndicator(true);
                    lineChart.invalidate();
                }
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                Log.e("Route", "onChartGestureEnd");
                // Removing any pending runnable before posting restarts the 200 ms delay, so a
                // quick run of gestures leads to one run, 200 ms after the last gesture ends.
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

    private int curRideMode;

    private void showSelectRideModeDialog() {
        // A new dialog opens on the current mode. Picking a mode applies it right away through
        // setCreateRouteMode.
        selectRideModeDialog = new SelectRideModeDialog(context, curRideMode);
        selectRideModeDialog.setOnClickListener(new SelectRideModeDialog.OnClickListener() {
            @Override
            public void onSelMode(int mode) {
                curRideMode = mode;
                setCreateRouteMode();
            }
        });
        selectRideModeDialog.show();
    }

    private List<MarkPointInfo> markPointInfoList;
    private MarkPointAdapter markPointAdapter;

    private void showAddMarkPoiDialog(Point point) {
        MarkPointInfo markPointInfo = new MarkPointInfo();
        // Coordinates are rounded half-up to 6 decimals, e.g. 31.2345678 becomes 31.234568.
        double latitude = BigDecimal.valueOf(point.latitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double longitude = BigDecimal.valueOf(point.longitude()).setScale(6, RoundingMode.HALF_UP).doubleValue();
        markPointInfo.setLat(latitude);
        markPointInfo.setLng(longitude);
        // The default name is the list label plus the next count, e.g. with 2 saved points the
        // suffix is 3.
        markPointInfo.setName(getResString(R.string.poi_list) + (markPointInfoList.size() + 1));
        ivWpt.setVisibility(View.GONE);
        viewFix.setVisibility(View.GONE);
        // The pending pick marker and its UI are cleared before the dialog opens, so only the
        // dialog's preview marker stays on the map.
        removePoint(setPointMark);
        addMarkPoiDialog = new EditMarkPoiDialog(context, markPointInfo);
        addMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(context, SelectPointTypeActivity.class);
                launcherAddMarkPointType.launch(intent);
            }

            @Override
            public void onSave(String name, String altitude, PointTypeEntity pointTypeEntity) {
                addMarkPoiDialog.dismiss();

                //获取图片
                Glide.with(context)
                        .load(pointTypeEntity.getPointsTypeUrl())
                        .dontAnimate()
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                                View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                                ImageView ivPoi = view.findViewById(R.id.iv_poi);
                                ivPoi.setImageDrawable(resource);
                                //添加标点
                                PointAnnotation poiMark = addPoint(view, point);

                                //添加数据
                                markPointList.add(poiMark);
                                markPointInfo.setName(name);
                                // The altitude text must parse as a whole number. Integer.parseInt
                                // throws NumberFormatException on empty or decimal text.
                                markPointInfo.setAltitude(Integer.parseInt(altitude));
                                markPointInfo.setPointTypeEntity(pointTypeEntity);
                                markPointInfoList.add(markPointInfo);
                                //给标点设置序号
                                for (int i = 0; i < markPointList.size(); i++) {
                                    if (markPointList.get(i) != null) {
                                        JsonObject data = new JsonObject();
                                        data.addProperty("mark_point_id", i);
                                        markPointList.get(i).setData(data);
                                    }
                                }
                                // Info ids are also positions. They match the mark_point_id values
                                // only while both lists hold the same points in the same order.
                                for (int i = 0; i < markPointInfoList.size(); i++) {
                                    markPointInfoList.get(i).setId(i);
                                }
                                markPointAdapter.notifyDataSetChanged();
                                saveRouteHistory();

                            }
                        });

            }

            @Override
            public void onDel() {

            }
        });
        // Whether the point was saved or cancelled, the preview marker is removed on dismiss. A
        // saved point has its own marker.
        addMarkPoiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removePoint(selMarker);
            }
        });
        addMarkPoiDialog.show();

        // The first stored point type is the default. With no types stored, no default is set and
        // no preview marker is drawn.
        List<PointTypeEntity> pointTypeEntityList = DbUtils.getAllPointType();
        if (pointTypeEntityList != null && pointTypeEntityList.size() > 0) {
            PointTypeEntity pointTypeEntity = pointTypeEntityList.get(0);
            addMarkPoiDialog.setTypeInfo(pointTypeEntity);
            Glide.with(this)
                    .load(pointTypeEntity.getPointsTypeUrl())
                    .dontAnimate()
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                            View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                            ImageView ivPoi = view.findViewById(R.id.iv_poi);
                            ivPoi.setPadding(0, 0, 0, 0);
                            ivPoi.setImageDrawable(resource);
                            //添加标点
                            removePoint(selMarker);
                            selMarker = addPoint(view, point, 100f);
                        }
                    });

        }
        // Altitude is looked up with the rounded coordinates, and the road name with the unrounded
        // ones.
        getPoiAltitude(latitude, longitude);
        getRoadName(point.latitude(), point.longitude());
    }

}
