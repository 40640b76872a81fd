package com.belrerio.mema.ui;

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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.belrerio.mema.R;
import com.belrerio.mema.SelectPointTypeActivity;
import com.belrerio.mema.adapter.MarkPointAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.DisEleListEleAnalysisVo;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.customview.LineChartMarkerView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.customview.MyLineChart;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.PointTypeEntity;
import com.belrerio.mema.dialog.EditMarkPoiDialog;
import com.belrerio.mema.dialog.RouteMapTypeSelectDialog;
import com.belrerio.mema.dialog.SelectRideModeDialog;
import com.belrerio.mema.dialog.TipDialog;
import com.belrerio.mema.eventbus.ChangeMapStyleEvent;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditRouteFragment extends BaseFragment implements View.OnClickListener {

    private TextureMapView mapView;
    private AMap aMap;

    private TextView tvDistance, tvDistanceUnit;
    private MediumBoldTextView tvAscent;
    private TextView tvAscentUnit;
    private MediumBoldTextView tvDescent;
    private TextView tvDescentUnit;

    private ImageView ivAltitude;

    private RelativeLayout rlAltitude;
    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private LatLng curLatLng;

    private Marker locationMarker;

    private List<Marker> markPointList;

    /**
     * Map style index, 0 to 2, as stored in the user settings.
     */
    private int curMapStyle;

    private ImageView ivWpt;

    private BaseActivity homeActivity;

    /**
     * Parallel to markPointList: index i in both lists refers to the same point.
     */
    private List<MarkPointInfo> markPointInfoList;
    private MarkPointAdapter markPointAdapter;

    private TipDialog giveUpDialog;

    private RelativeLayout viewFix;
    private Marker setPointMark;

    private int curRideMode;

    private SelectRideModeDialog selectRideModeDialog;

    private RouteMapTypeSelectDialog routeMapTypeSelectDialog;

    private EditMarkPoiDialog addMarkPoiDialog;

    private Marker selMarker;

    private EditMarkPoiDialog editMarkPoiDialog;

    private final ActivityResultLauncher<Intent> launcherEditMarkPointType;

    private Marker showDistanceMark;

    private double minAltitude;
    private double maxAltitude;

    private double sumDistance;
    private double sumDescent;
    private int sumAscent;
    private double avgUpSlope;

    private DisEleListEleAnalysisVo altitudeChartData;

    private MyLineChart lineChart;

    private LineDataSet lineDataSet;
    private final Handler handler;
    private final Runnable runnable;

    /**
     * Id of the last recorded edit operation, or -1 when there is none.
     */
    private long lastOpId;

    private final ActivityResultLauncher<Intent> launcherAddMarkPointType;

    private void showMapTypeDialog() {
        // The dialog is created once and reused. Its listeners are set again on every show.
        if (routeMapTypeSelectDialog == null) {
            routeMapTypeSelectDialog = new RouteMapTypeSelectDialog(context, 0);
        }
        routeMapTypeSelectDialog.setSelect(curMapStyle);
        // Stored style index and AMap map type do not share numbering: style 0 uses type 1, style
        // 1 uses type 3, style 2 uses type 2. changeMapStyleEvent repeats this mapping, so change
        // both together.
        routeMapTypeSelectDialog.getViewMapItem1().setOnClickListener(view -> {
            curMapStyle = 0;
            UserInfoHelper.getInstance().setRouteMapStyle(0);
            routeMapTypeSelectDialog.setSelect(0);
            routeMapTypeSelectDialog.dismiss();
            if (aMap != null) {
                aMap.setMapType(1);
            }
        });
        routeMapTypeSelectDialog.getViewMapItem2().setOnClickListener(view -> {
            curMapStyle = 1;
            UserInfoHelper.getInstance().setRouteMapStyle(1);
            routeMapTypeSelectDialog.setSelect(1);
            routeMapTypeSelectDialog.dismiss();
            if (aMap != null) {
                aMap.setMapType(3);
            }
        });
        routeMapTypeSelectDialog.getViewMapItem3().setOnClickListener(view -> {
            curMapStyle = 2;
            UserInfoHelper.getInstance().setRouteMapStyle(2);
            routeMapTypeSelectDialog.setSelect(2);
            routeMapTypeSelectDialog.dismiss();
            if (aMap != null) {
                aMap.setMapType(2);
            }
        });
        routeMapTypeSelectDialog.show();
    }

    private void showGiveUpDialog() {
        giveUpDialog = new TipDialog(context);
        giveUpDialog.getTvContent().setText(R.string.give_up_route_book);
        giveUpDialog.getTvConfirm().setText(R.string.confirm);
        // Confirming finishes the host activity, which discards the route being edited.
        giveUpDialog.getTvConfirm().setOnClickListener(view -> {
            giveUpDialog.dismiss();
            homeActivity.finish();
        });
        giveUpDialog.show();
    }

    /**
     * Delivered on the main thread because it changes the map. Any style other than 0 or 1 falls
     * through to map type 2, the same type that style 2 uses in the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMapStyleEvent(ChangeMapStyleEvent changeMapStyleEvent) {
        if (changeMapStyleEvent != null) {
            curMapStyle = changeMapStyleEvent.getStyle();
            if (curMapStyle == 0) {
                aMap.setMapType(1);
            } else if (curMapStyle == 1) {
                aMap.setMapType(3);
            } else {
                aMap.setMapType(2);
            }
        }
    }

    private void updateLoc(double lat, double lng) {
        // A position of exactly (0, 0) is treated as no fix and ignored.
        if (lat == 0 && lng == 0) {
            return;
        }
        curLatLng = new LatLng(lat, lng);
        // The location marker is created once, made unclickable so taps do not select it, and only
        // moved after that.
        if (locationMarker == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.a_map_mark, mapView, false);
            locationMarker = addPoint(view, curLatLng, -1);
            locationMarker.setClickable(false);
            Log.e("EditRoute", "updateLoc moveCamera==" + lat);
        } else {
            updatePoint(locationMarker, curLatLng);
        }
    }

    private void updateAltitude(Double altitude) {
        // A null altitude hides the value row and shows the icon instead.
        if (altitude == null) {
            rlAltitude.setVisibility(View.GONE);
            ivAltitude.setVisibility(View.VISIBLE);
        } else {
            rlAltitude.setVisibility(View.VISIBLE);
            ivAltitude.setVisibility(View.GONE);
            UnitBean unitBean = UnitConversionUtil.altitudeSetting(altitude);
            String value = unitBean.getValue();
            tvAltitudeUnit.setText(unitBean.getUnit());
            tvAltitude.setText(value);
        }
    }


    private void initLineChart() {
        // At least 3 x units stay visible. Dragging is allowed, while zoom, pinch and double tap
        // are off, so the scale set elsewhere stays fixed.
        lineChart.setVisibleXRangeMinimum(3f);
        lineChart.setDrawGridBackground(false);
        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);
        Description description = lineChart.getDescription();
        description.setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDrawBorders(false);
        lineChart.setScaleYEnabled(false);
        lineChart.setExtraRightOffset(20f);
        lineChart.setExtraTopOffset(0f);
        lineChart.setExtraLeftOffset(10f);
        // Value labels are drawn only while fewer than 2000 entries are visible.
        lineChart.setMaxVisibleValueCount(2000);
        // An empty chart shows nothing instead of the library's default text.
        lineChart.setNoDataText("");
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);
        YAxis leftYAxis = lineChart.getAxisLeft();
        leftYAxis.setTextColor(getResColor(R.color.color_76777D));
        leftYAxis.setTextSize(10f);
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setXOffset(5f);
        leftYAxis.setDrawGridLines(false);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(getResColor(R.color.color_76777D));
        xAxis.setTextSize(10f);
        xAxis.setAvoidFirstLastClipping(true);
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry de, Highlight h) {
                Object data = de.getData();
                if (data instanceof LatLng) {
                    LatLng latLng = (LatLng) data;
                    double[] doubles = GPSUtil.gps84_To_Gcj02(latLng.latitude, latLng.longitude);
                    // A single distance marker is created on first selection and then only moved.
                    if (showDistanceMark == null) {
                        View view = LayoutInflater.from(context).inflate(R.layout.view_mark_show_distance, mapView, false);
                        LatLng latLng1 = new LatLng(doubles[0], doubles[1]);
                        showDistanceMark = addPoint(view, latLng1, 100);
                    } else {
                        updatePoint(showDistanceMark, new LatLng(doubles[0], doubles[1]));
                    }
                    // The chart x value is the distance, formatted with the user's unit setting.
                    UnitBean unitBean = UnitConversionUtil.distanceSetting(de.getX());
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
                Log.e("Route", "onChartGestureStart");
                // The highlight marker view is attached only once chart data exists.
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
                Log.e("Route", "onChartGestureEnd");
                // Any pending run is removed before posting, so only the last gesture end fires
                // the runnable, 200 ms later.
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
        // A new dialog is built each time, preselected with the current ride mode. Picking a mode
        // reapplies the route creation mode.
        selectRideModeDialog = new SelectRideModeDialog(context, curRideMode);
        selectRideModeDialog.setOnClickListener(new SelectRideModeDialog.OnClickListener() {
            @Override
            public void onSelMode(int rideMode) {
                curRideMode = rideMode;
                setCreateRouteMode();
            }
        });
        selectRideModeDialog.show();
    }

    private void showAddMarkPoiDialog(LatLng latLng) {
        MarkPointInfo markPointInfo = new MarkPointInfo();
        // The map tap arrives in GCJ-02 and the point is stored in WGS-84, rounded to 6 decimals
        // with HALF_UP, for example 30.12345678 becomes 30.123457.
        double[] doubles = GPSUtil.gcj02_To_Gps84(latLng.latitude, latLng.longitude);
        double latitude = BigDecimal.valueOf(doubles[0]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        double longitude = BigDecimal.valueOf(doubles[1]).setScale(6, RoundingMode.HALF_UP).doubleValue();
        markPointInfo.setLat(latitude);
        markPointInfo.setLng(longitude);
        // The default name appends the next position, so with 3 points already saved the new one
        // gets suffix 4.
        markPointInfo.setName(getResString(R.string.poi_list) + (markPointInfoList.size() + 1));
        ivWpt.setVisibility(View.GONE);
        viewFix.setVisibility(View.GONE);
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
                // The marker and its info are only added once the type icon has loaded. The point
                // is not saved until then.
                Glide.with((Context) context).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPop = view.findViewById(R.id.iv_poi);
                        ivPop.setImageDrawable(resource);
                        Marker marker = addPoint(view, latLng, 1);
                        markPointList.add(marker);
                        markPointInfo.setName(name);
                        // The altitude text must parse as a plain integer. A blank or decimal
                        // value makes parseInt throw.
                        markPointInfo.setAltitude(Integer.parseInt(altitude));
                        markPointInfo.setPointTypeEntity(pointTypeEntity);
                        markPointInfoList.add(markPointInfo);
                        // Both lists are renumbered after each append so the marker tag "point_i"
                        // and the info id both equal the shared index i. Other code can then map a
                        // marker back to its MarkPointInfo.
                        for (int i = 0; i < markPointList.size(); i++) {
                            markPointList.get(i).setObject("point_" + i);
                        }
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
        // The temporary selection marker is removed on every dismiss, whether the point was saved
        // or the dialog was cancelled.
        addMarkPoiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removePoint(selMarker);
            }
        });
        addMarkPoiDialog.show();
        // The first stored point type is the default. With no types stored, the dialog opens with
        // no type and no preview marker.
        List<PointTypeEntity> allPointType = DbUtils.getAllPointType();
        if (allPointType != null && allPointType.size() > 0) {
            PointTypeEntity pointTypeEntity = allPointType.get(0);
            addMarkPoiDialog.setTypeInfo(pointTypeEntity);
            // The preview icon loads asynchronously, so any earlier selection marker is removed
            // again right before the new one is placed.
            Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                    ImageView ivPoi = view.findViewById(R.id.iv_poi);
                    ivPoi.setPadding(0, 0, 0, 0);
                    ivPoi.setImageDrawable(resource);
                    removePoint(selMarker);
                    selMarker = addPoint(view, latLng, 2);
                    selMarker.setToTop();
                }
            });
        }

        // Altitude lookup gets the rounded WGS-84 values. Road name lookup gets the original
        // GCJ-02 tap position.
        getPoiAltitude(latitude, longitude);
        getRoadName(latLng.latitude, latLng.longitude);
    }

    /**
     * pos indexes markPointList and markPointInfoList in parallel, so both lists must hold the
     * same point at the same index.
     */
    private void showEditMarkPoiDialog(int pos) {
        Marker marker = markPointList.get(pos);
        PointTypeEntity pointTypeEntity = markPointInfoList.get(pos).getPointTypeEntity();
        removePoint(selMarker);
        viewFix.setVisibility(View.GONE);
        removePoint(setPointMark);
        ivWpt.setVisibility(View.GONE);
        // Shows a highlighted copy of the point's icon at the marker's position while the dialog
        // is open. The real marker stays in place underneath.
        Glide.with(this).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                ImageView ivPoi = view.findViewById(R.id.iv_poi);
                ivPoi.setPadding(0, 0, 0, 0);
                ivPoi.setImageDrawable(resource);
                selMarker = addPoint(view, marker.getPosition(), 2);
                selMarker.setToTop();
            }
        });
        editMarkPoiDialog = new EditMarkPoiDialog(context, markPointInfoList.get(pos));
        editMarkPoiDialog.setEditInfo(markPointInfoList.get(pos));
        editMarkPoiDialog.setCallBack(new EditMarkPoiDialog.CallBack() {
            @Override
            public void onSelectType() {
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(context, SelectPointTypeActivity.class);
                intent.putExtra("pos", pos);
                launcherEditMarkPointType.launch(intent);
            }

            @Override
            public void onSave(String name, String altitude, PointTypeEntity pointTypeEntity) {
                editMarkPoiDialog.dismiss();
                markPointInfoList.get(pos).setName(name);
                markPointInfoList.get(pos).setAltitude(Integer.parseInt(altitude));
                markPointInfoList.get(pos).setPointTypeEntity(pointTypeEntity);
                markPointAdapter.notifyDataSetChanged();
                // Only the icon of the existing marker is swapped. Its position and list index
                // stay the same.
                Glide.with((Context) context).load(pointTypeEntity.getPointsTypeUrl()).dontAnimate().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        View view = LayoutInflater.from(context).inflate(R.layout.view_mark_point, mapView, false);
                        ImageView ivPop = view.findViewById(R.id.iv_poi);
                        ivPop.setImageDrawable(resource);
                        Marker pM = markPointList.get(pos);
                        updatePointIcon(pM, view);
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
     * Removes the entry at pos from both parallel lists so they stay aligned, and removes its
     * marker from the map.
     */
    private void removeMarkPoint(int pos) {
        markPointInfoList.remove(pos);
        Marker pM = markPointList.get(pos);
        removePoint(pM);
        markPointList.remove(pos);
        markPointAdapter.notifyDataSetChanged();
        saveRouteHistory();
    }

    /**
     * Returns the editor to an empty route. It clears markers, lines, totals and chart data, and
     * deletes the stored route history.
     */
    private void reSetState() {
        Log.e("EditRoute", "reSetState");
        // -1 marks that no operation has been recorded yet.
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

}
