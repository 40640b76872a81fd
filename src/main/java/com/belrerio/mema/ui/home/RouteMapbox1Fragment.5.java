package com.belrerio.mema.ui.home;

import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.ViewAnnotationAnchor;
import com.mapbox.maps.ViewAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.viewannotation.ViewAnnotationManager;
import com.belrerio.mema.AddRouteActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.ThirdRouteActivity;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.DisEleListEleAnalysisVo;
import com.belrerio.mema.bean.EleAnalysisResponseVo;
import com.belrerio.mema.customview.LineChartMarkerView;
import com.belrerio.mema.customview.MyLineChart;
import com.belrerio.mema.dialog.RouteMapTypeSelectDialog;
import com.belrerio.mema.dialog.SelectAddRouteDialog;
import com.belrerio.mema.dialog.SelectRideModeDialog;
import com.belrerio.mema.dialog.TipDialog;
import com.belrerio.mema.eventbus.ChangeMapStyleEvent;
import com.belrerio.mema.eventbus.ChangeUnitEvent;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.guide.OnLeftTopPosCallback;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.shape.OvalLightShape;

public class RouteMapbox1Fragment extends BaseFragment implements View.OnClickListener {

    private View viewAnnotation;
    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;
    private SelectRideModeDialog selectRideModeDialog;
    private PointAnnotation locationMarker;
    private RelativeLayout rlAltitude;
    private HomeActivity homeActivity;
    private SelectAddRouteDialog selectAddRouteDialog;
    /**
     * Created on the first chart selection and only moved after that.
     */
    private PointAnnotation showDistanceMark;
    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private ImageView ivAltitude;
    private TextView mTvMsg;
    private AsyncLayoutInflater asyncLayoutInflater;
    private View ivAddRoute;
    private MapView mapView;
    private ViewAnnotationManager viewAnnotationManager;
    private int curRideMode;
    private MyLineChart lineChart;
    private final Handler handler;
    private LineDataSet lineDataSet;
    private Point curLatLng;
    private Double altitudeReal;
    private TipDialog giveUpDialog;
    /**
     * Needs to be set before addSlopeLine runs.
     */
    private DisEleListEleAnalysisVo altitudeChartData;
    private HighLight mHightLight;

    private void showSelectAddRouteDialog() {
        selectAddRouteDialog = new SelectAddRouteDialog(context);
        selectAddRouteDialog.setOnClickListener(new SelectAddRouteDialog.OnClickListener() {
            @Override
            public void onAddRouteClick() {
                checkDev();
            }

            @Override
            public void onImportClick() {
                jumpPage(AddRouteActivity.class);
            }

            @Override
            public void onImportThird() {
                jumpPage(ThirdRouteActivity.class);
            }

            @Override
            public void onAddPoiClick() {

            }
        });
        selectAddRouteDialog.show();
    }

    /**
     * Map style index: 0 is outdoors, 1 is satellite, any other value is satellite-streets.
     */
    private int curMapStyle;

    private void startPlan() {
        // Without a position, planning cannot start, so the location permission flow is run
        // instead.
        if (curLatLng == null) {
            homeActivity.checkLocPermissions(true);
            return;
        }
        // Both coarse and fine location are required, and the location service must also be on,
        // before the view switches to state 1.
        String[] perms = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        if (EasyPermissions.hasPermissions(context, perms)) {
            boolean b = AppUtils.isOpenLocationService(context);
            if (b) {
                setBottomViewState(1);
            } else {
                homeActivity.checkLocPermissions(true);
            }
        } else {
            homeActivity.checkLocPermissions(true);
        }

    }

    private void showMapTypeDialog() {
        if (routeMapTypeSelectDialog == null) {
            routeMapTypeSelectDialog = new RouteMapTypeSelectDialog(context, 0);
        }
        // The dialog is created once and reused; listeners are set again on every show, replacing
        // the earlier ones.
        routeMapTypeSelectDialog.setSelect(curMapStyle);
        routeMapTypeSelectDialog.getViewMapItem1().setOnClickListener((v) -> {
            curMapStyle = 0;
            // The choice is saved before the style loads, so the selection is kept even if loading
            // fails.
            UserInfoHelper.getInstance().setRouteMapStyle(curMapStyle);
            routeMapTypeSelectDialog.setSelect(0);
            routeMapTypeSelectDialog.dismiss();
            loadMap("mapbox://styles/mapbox/outdoors-v11");
        });
        routeMapTypeSelectDialog.getViewMapItem2().setOnClickListener((v) -> {
            curMapStyle = 1;
            UserInfoHelper.getInstance().setRouteMapStyle(curMapStyle);
            routeMapTypeSelectDialog.setSelect(1);
            routeMapTypeSelectDialog.dismiss();
            loadMap("mapbox://styles/mapbox/satellite-v9");
        });
        routeMapTypeSelectDialog.getViewMapItem3().setOnClickListener((v) -> {
            curMapStyle = 2;
            UserInfoHelper.getInstance().setRouteMapStyle(curMapStyle);
            routeMapTypeSelectDialog.setSelect(2);
            routeMapTypeSelectDialog.dismiss();
            loadMap("mapbox://styles/mapbox/satellite-streets-v11");
        });
        routeMapTypeSelectDialog.show();
    }

    private void showGiveUpDialog() {
        // A new dialog is built on each call; confirming dismisses it before the state is reset.
        giveUpDialog = new TipDialog(context);
        giveUpDialog.getTvContent().setText(R.string.give_up_route_book);
        giveUpDialog.getTvConfirm().setText(R.string.confirm);
        giveUpDialog.getTvConfirm().setOnClickListener((v) -> {
            giveUpDialog.dismiss();
            reSetState();
        });
        giveUpDialog.show();
    }

    private void showGuideView() {
        // With autoRemove off, the overlay stays until the click callback removes it.
        mHightLight = new HighLight(context)
                .autoRemove(false)
                .intercept(true)
                .setClickCallback(() -> {
                    mHightLight.remove();
                })
                .setOnLayoutCallback(() -> {
                    // The highlight is added from the layout callback so the target view's
                    // position is read after it has been laid out.
                    mHightLight.addHighLight(ivAddRoute, R.layout.guide_route, new OnLeftTopPosCallback(), new OvalLightShape());
                    mHightLight.show();
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMapStyleEvent(ChangeMapStyleEvent event) {
        if (event != null) {
            curMapStyle = event.getStyle();
            // This index-to-style mapping must match the one in showMapTypeDialog, or the map and
            // the dialog's selection will disagree.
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
    public void changeUnitEvent(ChangeUnitEvent event) {
        // The altitude text is rebuilt so it shows in the newly chosen unit.
        updateAltitude();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent event) {
        // A latitude and longitude of both -1 means no fix yet, so the event is ignored and the
        // last known position and altitude stay in place.
        if (LocationHelper.getInstance().getLatitude() == -1 && LocationHelper.getInstance().getLongitude() == -1) {
            return;
        }
        // fromLngLat takes longitude first, the reverse of the getter order used here.
        curLatLng = Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude());
        altitudeReal = LocationHelper.getInstance().getAltitude();
        // Only the first fix creates the marker and centres the camera at zoom 15; later fixes
        // just move the marker, so the user's own panning is not undone on each update.
        if (locationMarker == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.a_map_mark, mapView, false);
            locationMarker = (addPoint(view, curLatLng, -1.0f));
            routeViewModel.myLat = String.valueOf(curLatLng.latitude());
            routeViewModel.myLon = String.valueOf(curLatLng.longitude());
            updateAltitude();
            moveCamera(curLatLng, 15.0);
        } else {
            // The marker is moved only while the map view is activated, but the stored coordinates
            // and altitude are refreshed either way.
            if (mapView.isActivated()) {
                updatePoint(locationMarker, curLatLng);
            }
            routeViewModel.myLat = String.valueOf(curLatLng.latitude());
            routeViewModel.myLon = String.valueOf(curLatLng.longitude());
            updateAltitude();
        }
    }

    private void updateAltitude() {
        // A null altitude hides the value and unit and shows the icon in their place.
        if (altitudeReal == null) {
            rlAltitude.setVisibility(View.GONE);
            ivAltitude.setVisibility(View.VISIBLE);
        } else {
            rlAltitude.setVisibility(View.VISIBLE);
            ivAltitude.setVisibility(View.GONE);
            UnitBean unitBean = UnitConversionUtil.altitudeSetting(altitudeReal);
            String value = unitBean.getValue();
            String unit = unitBean.getUnit();
            tvAltitudeUnit.setText(unit);
            tvAltitude.setText(value);
        }
    }

    private void initLineChart() {
        lineChart.setVisibleXRangeMinimum(3f);
        lineChart.setDrawGridBackground(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDrawBorders(false);
        // Y scaling and all zoom gestures are off; only horizontal dragging is allowed.
        lineChart.setScaleYEnabled(false);
        lineChart.setExtraRightOffset(20f);
        lineChart.setExtraTopOffset(0f);
        lineChart.setExtraLeftOffset(10f);
        lineChart.setMaxVisibleValueCount(2000);
        lineChart.setNoDataText("");
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);

        // 获取左侧坐标轴
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(getResColor(R.color.color_76777D));
        leftAxis.setTextSize(10f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setXOffset(5f);
        leftAxis.setDrawGridLines(false);

        // 获取X轴
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // A granularity of 1 keeps x-axis labels at least one unit apart.
        xAxis.setGranularity(1f);
        xAxis.setTextColor(getResColor(R.color.color_76777D));
        xAxis.setTextSize(10f);
        // Keeps the first and last x labels from being cut off at the chart edges.
        xAxis.setAvoidFirstLastClipping(true);
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Object data = e.getData();
                // Only entries carrying a Point as data can place the map marker; any other entry
                // is ignored.
                if (data instanceof Point) {
                    Point point = (Point) data;
                    if (showDistanceMark == null) {
                        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.view_mark_show_distance, mapView, false);
                        showDistanceMark = addPoint(inflate, point, 1f);
                        // Without an annotation manager the marker is placed with no info window,
                        // and since viewAnnotation then stays null, later selections only move the
                        // marker.
                        if (viewAnnotationManager != null) {
                            // The info window is inflated asynchronously, so viewAnnotation and
                            // mTvMsg stay null until the callback runs; selections made before
                            // then only move the marker.
                            asyncLayoutInflater = new AsyncLayoutInflater(context);
                            viewAnnotationManager.addViewAnnotation(
                                    R.layout.view_map_infowindow,
                                    new ViewAnnotationOptions.Builder()
                                            .geometry(point)
                                            .anchor(ViewAnnotationAnchor.BOTTOM)
                                            .associatedFeatureId(showDistanceMark.getFeatureIdentifier())
                                            .build(),
                                    asyncLayoutInflater,
                                    (it) -> {
                                        viewAnnotation = it;
                                        mTvMsg = it.findViewById(R.id.tv_msg);
                                        // The entry's x is distance from the route's first point,
                                        // because addSlopeLine subtracts the first point's
                                        // distance.
                                        UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());
                                        String s = unitBean.getValue() + unitBean.getUnit();
                                        mTvMsg.setText(s);
                                        return null;
                                    });
                        }
                    } else {
                        updatePoint(showDistanceMark, point);
                        if (viewAnnotation != null) {
                            viewAnnotation.setVisibility(View.VISIBLE);
                            UnitBean unitBean = UnitConversionUtil.distanceSetting(e.getX());
                            String s = unitBean.getValue() + unitBean.getUnit();
                            mTvMsg.setText(s);
                            viewAnnotationManager.updateViewAnnotation(
                                    viewAnnotation,
                                    new ViewAnnotationOptions.Builder()
                                            .geometry(point)
                                            .anchor(ViewAnnotationAnchor.BOTTOM)
                                            .build());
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
                if (lineDataSet != null) {
                    // A fresh marker view is attached at each gesture start, so the chart shows a
                    // marker and a vertical highlight line only once the user touches it.
                    LineChartMarkerView lineChartMarkerView = new LineChartMarkerView(context, R.layout.view_route_chart_mark);
                    lineChartMarkerView.setChartView(lineChart);
                    lineChart.setMarker(lineChartMarkerView);
                    lineDataSet.setDrawVerticalHighlightIndicator(true);
                    lineChart.invalidate();
                }
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                Log.e("Route", "onChartGestureEnd");
                // Removing before posting leaves at most one pending run, so rapid repeated
                // gestures restart the 200 ms delay instead of stacking runs.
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

    private final Runnable runnable;

    private void showSelectRideModeDialog() {
        // The dialog is opened on the current ride mode, and the chosen mode is stored before the
        // create-route mode is reapplied.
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

    private void addSlopeLine(ArrayList<ILineDataSet> dataSets, List<double[]> points) {
        List<EleAnalysisResponseVo> eleAnalysis = altitudeChartData.getEleAnalysis();
        if (eleAnalysis != null) {
            for (int n = 0; n < eleAnalysis.size(); n++) {
                List<Entry> values = new ArrayList<>();
                // The points list must not be empty here, and altitudeChartData must be set. X
                // values are shifted so the route starts at 0; with a first point at 1200 and a
                // later one at 1250, the later entry's x is 50.
                double minDis = points.get(0)[0];
                for (int i = 0; i < points.size(); i++) {
                    // Each analysis segment becomes its own data set covering indices from start
                    // to end inclusive. The full point list is scanned once per segment.
                    if (i >= eleAnalysis.get(n).getStartDisIndex() && i <= eleAnalysis.get(n).getEndDisIndex()) {
                        if (i == eleAnalysis.get(n).getEndDisIndex()) {
                            values.add(new Entry((float) (points.get(i)[0] - minDis), UnitConversionUtil.altitudeData(points.get(i)[1])));
                        }
                        else{
                            values.add(new Entry((float) (points.get(i)[0] - minDis), UnitConversionUtil.altitudeData(points.get(i)[1])));
                        }
                    }
                }
                LineDataSet set1 = new LineDataSet(values, "");
                set1.setDrawIcons(true);
                set1.setLineWidth(2f);
                set1.setDrawCircleHole(false);
                set1.setDrawValues(false);
                set1.setDrawCircles(false);
                // Levels 0 to 4 get their own slope colours; any other level falls back to the
                // main colour.
                int level = eleAnalysis.get(n).getLevel();
                if (level == 0) {
                    set1.setColor(getResColor(R.color.slope_lev_0));
                } else if (level == 1) {
                    set1.setColor(getResColor(R.color.slope_lev_1));
                } else if (level == 2) {
                    set1.setColor(getResColor(R.color.slope_lev_2));
                } else if (level == 3) {
                    set1.setColor(getResColor(R.color.slope_lev_3));
                } else if (level == 4) {
                    set1.setColor(getResColor(R.color.slope_lev_4));
                } else {
                    set1.setColor(getResColor(R.color.main_color));
                }
                set1.setFormLineWidth(1f);
                set1.setFormSize(5.f);
                // Highlighting is off on these segment sets, so touching them never produces a
                // highlight from them.
                set1.setHighlightEnabled(false);
                dataSets.add(set1);
            }
        }
    }

}
