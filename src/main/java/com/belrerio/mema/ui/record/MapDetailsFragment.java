/*
 * Shows one recorded ride: its type, start time, distance, average speed, ascent and either a lap
 * list or a list of merged records, plus a Mapbox map of the route. The caller sets motionId,
 * user_sex, userId and the merge flag first; onFragmentFirstVisible then loads recordData from
 * recordViewModel and runs updateType and updateUi. updateUi stores the lap JSON in the lap field
 * and, when the route has enough points, calls initMap, whose style callback draws markers and lap
 * bubbles from that field. EventBus events later refresh the type label or rebuild the hidden
 * start and end polylines, and onDestroyView unregisters the fragment.
 */
package com.belrerio.mema.ui.record;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.EdgeInsets;
import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.localization.StyleInterfaceExtensionKt;
import com.mapbox.maps.extension.observable.eventdata.MapLoadingErrorEventData;
import com.mapbox.maps.extension.style.StyleContract;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin;
import com.mapbox.maps.extension.style.layers.properties.generated.SymbolZOrder;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;
import com.mapbox.maps.plugin.delegates.listeners.OnMapLoadErrorListener;
import com.belrerio.mema.DetailsHomeActivity;
import com.belrerio.mema.LapDetailsActivity;
import com.belrerio.mema.MapActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.TrackPlayActivity;
import com.belrerio.mema.adapter.MergeRecordAdapter;
import com.belrerio.mema.adapter.RecordLapAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.RecordData;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.MotionDetailEntity;
import com.belrerio.mema.eventbus.UpdateHideLineEvent;
import com.belrerio.mema.eventbus.UpdateRecordEvent;
import com.belrerio.mema.guide.OnLeftTopPosCallback;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.LapBean;
import com.belrerio.mema.network.bean.MergeRecordInfo;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.request.QueryMotionInfoRequest;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BitmapUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.MapBoxUtils;
import com.belrerio.mema.utils.MapUtils;
import com.belrerio.mema.utils.MapboxHelper;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.shape.OvalLightShape;

/**
 * The map, lap and merge views are found once in initView; every later method assumes onCreateView
 * has already run.
 */
public class MapDetailsFragment extends BaseFragment {

    private RelativeLayout rlMap;
    public MapView mvDetails;
    private View viewMap;
    private ImageView ivPlayMap;
    private ImageView ivExerciseType;
    private TextView tvDetailsTime;
    private TextView tvDesc;
    private TextView tvDetailsTotalDistance;
    private TextView tvUnitDistance;
    private TextView tvAvgSpeed;
    private TextView tvUnitSpeed;
    private LinearLayout llLapFull;
    private RecyclerView mrvLap;
    private TextView tvActivityTime;
    private TextView tvRiseAll;
    private TextView tvRiseAllUnit;
    private LinearLayout viewLap;
    private TextView tvLapTitle;
    private View viewLineMap;
    private ImageView ivLap;
    private TextView titleTextView;
    private View bubbleLayout;
    /**
     * Raw lap JSON from the cycling record. It is set inside the condition in updateUi and read
     * again by initLap, so updateUi must run before the map style loads; in merge mode it is never
     * set and initLap returns at once.
     */
    private String lap;
    /**
     * Chooses between the merged-record list and the lap list in updateUi; it must be set before
     * the fragment first becomes visible.
     */
    private boolean isMerge = false;
    private LinearLayout viewMerge;
    private TextView tvMerge;
    private RecyclerView rvMerge;
    private MergeRecordAdapter mergeRecordAdapter;
    /**
     * Passed on to DetailsHomeActivity when a merged record row is tapped.
     */
    private long userId;
    private LinearLayout viewMergeMark;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_details, container, false);
        initView(view);
        return view;
    }

    /**
     * Key for recordViewModel, for the motion detail database row and for every activity this
     * screen opens.
     */
    private long motionId;

    public void setMotionId(long motionId) {
        this.motionId = motionId;
    }

    private int user_sex;

    public void setUser_sex(int user_sex) {
        this.user_sex = user_sex;
    }

    private RecordData recordData;

    public void setMerge(boolean merge) {
        this.isMerge = merge;
    }

    /**
     * Runs once, so recordData is bound to whatever motionId was set before the first display;
     * changing motionId later does not reload it.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        recordData = recordViewModel.getRecordData(motionId);
        ivPlayMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap that isFastClick reports as too quick is dropped, so repeated taps
                // do not stack several playback screens.
                if (isFastClick()) return;
                Intent intent = new Intent(getContext(), TrackPlayActivity.class);
                intent.putExtra("motionId", motionId);
                intent.putExtra("user_sex", user_sex);
                startActivity(intent);
            }
        });
        viewMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) return;
                Intent intent = new Intent(getContext(), MapActivity.class);
                intent.putExtra("motionId", motionId);
                startActivity(intent);
            }
        });

        // updateType runs before updateUi, and both read recordData, which must already be loaded
        // on the line above.
        updateType();
        updateUi();

        // EventBus throws if the same subscriber registers twice, hence the check; onDestroyView
        // undoes this.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Only the type name and icon are refreshed here; totals, laps and the map keep their values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRecordEvent(UpdateRecordEvent data) {
        updateType();
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Guide number 8 is shown only while the database still reports it as needed for the
        // current user; showGuideView marks it as shown.
        if (isVisible && DbUtils.needGuide(Constant.comm_user_id, 8)) {
            showGuideView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateHideLineEvent(UpdateHideLineEvent data) {
        loadHideLine();
    }

    /**
     * The null check skips the update when the views were never found. A non-empty motionName
     * replaces the type name set just before it, while the icon always follows motionType.
     */
    private void updateType() {
        if (tvDesc != null) {
            tvDesc.setText(getResString(AppUtils.getMotionTypeName(recordData.motionType)));
            ivExerciseType.setImageResource(AppUtils.getMotionTypeIcon(recordData.motionType));
            if (!TextUtils.isEmpty(recordData.motionName)) {
                tvDesc.setText(recordData.motionName);
            }
        }
    }

    /**
     * Without a cycling summary the method returns before any stats, lists or map are set up, so
     * the map stays in its layout state.
     */
    private void updateUi() {
        if (recordData.mMotionDetailsResponse == null || recordData.mMotionDetailsResponse.getMotionCyclingResponseVo() == null)
            return;
        MotionCyclingResponseVoBean motionCyclingResponseVo = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();

        String activityTime = UnitConversionUtil.timeToHMS(motionCyclingResponseVo.getActivityTime());
        tvActivityTime.setText(activityTime);

        // Average speed is stored multiplied by ten; for example 253 becomes 25.3 before
        // speedSetting picks the unit and formats it.
        double speed = motionCyclingResponseVo.getAvgSpeed() == null ? 0 : (motionCyclingResponseVo.getAvgSpeed() / 10.0);
        UnitBean speedBean = UnitConversionUtil.speedSetting(speed);
        tvAvgSpeed.setText(speedBean.getValue());
        tvUnitSpeed.setText(speedBean.getUnit());

        UnitBean altitude;
        // A missing ascent shows "--", but the unit label is still taken from altitudeSetting(0)
        // so the unit text is never blank.
        if (motionCyclingResponseVo.getAscent() == null) {
            altitude = UnitConversionUtil.altitudeSetting(0);
            tvRiseAll.setText("--");
        } else {
            altitude = UnitConversionUtil.altitudeSetting(motionCyclingResponseVo.getAscent().intValue());
            tvRiseAll.setText(altitude.getValue());
        }
        tvRiseAllUnit.setText(altitude.getUnit());

        //开始时间
        if (TextUtils.isEmpty(recordData.server_date)) {
            // A server_date on recordData takes priority; otherwise timeType "0" uses timeToString
            // with the first pattern and any other value uses zeroTimeToString with the second.
            if ("0".equals(motionCyclingResponseVo.getTimeType())) {
                tvDetailsTime.setText(AppUtils.timeToString(motionCyclingResponseVo.getActivityDate(), Config.TIME_PATTERN_1));
            } else {
                tvDetailsTime.setText(AppUtils.zeroTimeToString(motionCyclingResponseVo.getActivityDate(), Config.TIME_PATTERN_2));
            }
        } else {
            tvDetailsTime.setText(recordData.server_date);
        }

        //总距离
        double distanceShow = motionCyclingResponseVo.getDistance() == null ? 0 : motionCyclingResponseVo.getDistance();
        UnitBean distanceBean = UnitConversionUtil.distanceSetting(distanceShow);
        // Locale formatting may use a comma as the decimal mark, so "12,5" is shown as "12.5"; a
        // null value shows an empty string.
        tvDetailsTotalDistance.setText(distanceBean.getValue() == null ? "" : distanceBean.getValue().replace(",", "."));
        // The totals and the year and month are written back into the shared recordData so other
        // users of that object see the same figures.
        recordData.totalDistance = motionCyclingResponseVo.getDistance() == null ? 0 : motionCyclingResponseVo.getDistance();
        recordData.totalTime = (int) motionCyclingResponseVo.getActivityTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(motionCyclingResponseVo.getActivityDate());
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so a January date gives 0 + 1 = 1. The date is split in
        // the device's default time zone.
        int month = calendar.get(Calendar.MONTH) + 1;
        recordData.year = year;
        recordData.month = month;
        tvUnitDistance.setText(distanceBean.getUnit());

        if (isMerge) {
            // Merge mode hides the lap section and shows the merge list; the merge mark is made
            // visible only here.
            viewMergeMark.setVisibility(View.VISIBLE);
            viewLap.setVisibility(View.GONE);
            viewMerge.setVisibility(View.VISIBLE);
            tvMerge.setText(getResString(R.string.merge_record));
            mergeRecordAdapter = new MergeRecordAdapter(R.layout.item_merge_record);
            mergeRecordAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    MergeRecordInfo info = mergeRecordAdapter.getItem(position);
                    Intent intent = new Intent(getContext(), DetailsHomeActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("motionId", info.getId());
                    // A merged entry whose mergeData is 1 opens in merge mode itself, so nested
                    // merges can be browsed level by level.
                    intent.putExtra("isMerge", info.getMergeData() == 1);
                    startActivity(intent);
                }
            });
            rvMerge.setLayoutManager(new LinearLayoutManager(context));
            rvMerge.setAdapter(mergeRecordAdapter);
            // The merge list is cached as JSON on the local motion detail row. With no row or an
            // empty cache it is fetched from the server, and getMergeData then writes that cache.
            MotionDetailEntity entity = DbUtils.getMotionDetailById(motionId);
            if (entity != null) {
                String data = entity.getMergeData();
                if (TextUtils.isEmpty(data)) {
                    getMergeData();
                } else {
                    List<MergeRecordInfo> list = GsonUtils.json2Bean(data, new TypeToken<List<MergeRecordInfo>>() {
                    }.getType());
                    mergeRecordAdapter.setList(list);
                    // json2Bean may yield null; the header then shows a count of 0 while the
                    // adapter receives null.
                    if (list != null) {
                        tvMerge.setText(getResString(R.string.merge_record) + "(" + list.size() + ")");
                    } else {
                        tvMerge.setText(getResString(R.string.merge_record) + "(0)");
                    }
                }
            } else {
                getMergeData();
            }
        } else {
            // INVISIBLE rather than GONE keeps the mark's space in the layout, so the rows below
            // do not shift between modes.
            viewMergeMark.setVisibility(View.INVISIBLE);
            List<LapBean> list = null;
            // The assignment inside the condition fills the lap field for initLap. A parse failure
            // is caught and leaves list null, which leads to the single fallback row below.
            if (recordData.mMotionDetailsResponse.getMotionCyclingResponseVo() != null
                    && !TextUtils.isEmpty(lap = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo().getLap())) {
                try {
                    list = (GsonUtils.json2Bean(lap, new TypeToken<List<LapBean>>() {
                    }.getType()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With no laps, one row is built from the record totals. The average speed stays in
            // tenths, as a server lap row holds it, and a missing distance becomes 0.
            if (list == null || list.size() == 0) {
                isLapEmpty = true;
                list = new ArrayList<LapBean>();
                LapBean bean = new LapBean();
                bean.setActivityTime(motionCyclingResponseVo.getTotalTime());
                bean.setDistance(motionCyclingResponseVo.getDistance() != null ? motionCyclingResponseVo.getDistance().intValue() : 0);
                bean.setAvgSpeed(motionCyclingResponseVo.getAvgSpeed() != null ? motionCyclingResponseVo.getAvgSpeed() : 0);
                list.add(bean);
            }
            RecordLapAdapter adapter = new RecordLapAdapter(list);

            // Every row opens the same lap details screen for the whole record; the tapped
            // position is not passed on.
            adapter.setOnItemClickListener((a, v, pos) -> {
                Intent intent = new Intent(getContext(), LapDetailsActivity.class);
                intent.putExtra("motionId", motionId);
                startActivity(intent);
            });
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            mrvLap.setLayoutManager(manager);
            mrvLap.setAdapter(adapter);

            llLapFull.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), LapDetailsActivity.class);
                intent.putExtra("motionId", motionId);
                startActivity(intent);
            });
        }

        //是否有地图数据
        boolean hasMapData = recordData.routeCoordinates.size() > 3;
        if (hasMapData) {
            // 初始化地图
            initMap();
        } else {
            // 不显示地图
            rlMap.setVisibility(View.GONE);
        }
    }

    /**
     * Created once in initMap and shared by every marker and hide-line helper; each helper checks
     * for null first.
     */
    private PointAnnotationManager pointAnnotationManager;
    private PolylineAnnotationManager polylineAnnotationManager;

    private void initMap() {
        AnnotationPlugin annotationPlugin = (AnnotationPlugin) mvDetails.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        if (annotationPlugin != null && pointAnnotationManager == null) {
            // AnnotationConfig takes the below-layer id first, so the polyline layer is placed
            // under point_layer and hide lines draw beneath the markers.
            pointAnnotationManager = (PointAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation, new AnnotationConfig("", "point_layer", "point_source"));
            polylineAnnotationManager = (PolylineAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PolylineAnnotation, new AnnotationConfig("point_layer", "line_layer", "line_source"));
        }

        MapBoxUtils.setupMap(mvDetails);
        MapboxHelper helper = new MapboxHelper();
        StyleContract.StyleExtension styleExtension;
        // When per-segment speed data exists the route is coloured by speed; otherwise it is drawn
        // in the single main colour.
        if (recordData.speedLineList != null && recordData.speedLineList.size() > 0) {
            styleExtension = helper.createStyle(recordData.routeCoordinates, "mapbox://styles/mapbox/outdoors-v11", recordData.speedLineList);
        } else {
            styleExtension = helper.createStyle(recordData.routeCoordinates, "mapbox://styles/mapbox/outdoors-v11", getResColor(R.color.main_color));
        }
        // Markers, lap bubbles and the camera need a loaded style, so they are all placed inside
        // this callback.
        mvDetails.getMapboxMap().loadStyle(styleExtension, style -> {
            if (recordData.routeCoordinates.size() == 0) {
                return;
            }
            StyleInterfaceExtensionKt.localizeLabels(style, Locale.getDefault());
            //初始点和结束点
            Bitmap bitmapStart = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_start_1), dipToPx(23), dipToPx(30), true);
            createPoint(recordData.routeCoordinates.get(0), bitmapStart);
            Bitmap bitmapEnd = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_end_1), dipToPx(23), dipToPx(30), true);
            createPoint(recordData.routeCoordinates.get(recordData.routeCoordinates.size() - 1), bitmapEnd);

            // 初始化里程标记
            initLap();

            // 缩放至线路可见区域
            CameraOptions cameraPosition = mvDetails.getMapboxMap().cameraForGeometry(
                    LineString.fromLngLats(recordData.routeCoordinates),
                    new EdgeInsets(dipToPx(40), dipToPx(20), dipToPx(10), dipToPx(20)), 0.0, 0.0);
            // The camera fits the whole route as a LineString with 40 dp top, 20 dp side and 10 dp
            // bottom padding, with no rotation or tilt.
            mvDetails.getMapboxMap().setCamera(cameraPosition);
        }, new OnMapLoadErrorListener() {
            @Override
            public void onMapLoadError(MapLoadingErrorEventData mapLoadingErrorEventData) {
                logMsg("onMapLoadError");
                // Load errors are only logged and reported to Bugly with the message and error
                // type; the map is left without a style.
                CrashReport.postCatchedException(new Throwable(mapLoadingErrorEventData.getMessage() + "_" + mapLoadingErrorEventData.getType().getValue()));
            }
        });
    }

    /**
     * Needs more than one lap. Each lap except the last gets a bubble at its end coordinate,
     * labelled with the running distance; then the total bubble goes at the route's end. Example:
     * laps of 1000, 1000 and 500 with a total of 2500 give bubbles at 1000 and 2000, plus 2500 at
     * the end.
     */
    private void initLap() {
        if (TextUtils.isEmpty(lap)) {
            return;
        }
        List<LapBean> list = GsonUtils.json2Bean(lap, new TypeToken<List<LapBean>>() {
        }.getType());
        if (list != null && list.size() > 1) {
            int distance = 0;
            for (int i = 0; i < list.size() - 1; i++) {
                // A lap with a missing or unparseable end coordinate is skipped before its
                // distance is added, so later bubbles leave out that lap's length.
                if (TextUtils.isEmpty(list.get(i).geteLongitude()) || TextUtils.isEmpty(list.get(i).geteLatitude())) {
                    continue;
                }
                Point point = null;
                try {
                    point = Point.fromLngLat(Double.parseDouble(list.get(i).geteLongitude()), Double.parseDouble(list.get(i).geteLatitude()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (point == null) {
                    continue;
                }

                LapBean bean = list.get(i);
                distance += bean.getDistance() == null ? 0 : bean.getDistance().intValue();
                MotionCyclingResponseVoBean motionCyclingResponseVo = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();
                double totalDistance = motionCyclingResponseVo.getDistance() == null ? 0 : motionCyclingResponseVo.getDistance();
                // A running sum equal to the record total gets no bubble, so it is not drawn twice
                // next to the total bubble.
                if (distance != totalDistance) {
                    Bitmap bitmap = generateBitmap(UnitConversionUtil.distanceSetting(distance).getValue());
                    createPoint(point, bitmap);
                }
            }
            createTotalPoint();

        }
    }

    /**
     * The offset of -20 lifts the total bubble upward so it sits above the end pin that is drawn
     * at the same coordinate.
     */
    private void createTotalPoint() {
        Point point = recordData.routeCoordinates.get(recordData.routeCoordinates.size() - 1);
        MotionCyclingResponseVoBean motionCyclingResponseVo = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();
        double distance = motionCyclingResponseVo.getDistance() == null ? 0 : motionCyclingResponseVo.getDistance();
        Bitmap bitmap = generateBitmap(UnitConversionUtil.distanceSetting(distance).getValue());
        createPoint(point, bitmap, -20);
    }


    private void createPoint(Point point, Bitmap bitmap, int offsetY) {
        if (pointAnnotationManager != null) {
            // The icon offset is an [x, y] pair; only y is moved, and a negative value shifts the
            // icon up.
            List<Double> offsets = new ArrayList<>();
            offsets.add(0.0);
            offsets.add((double) offsetY);
            PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions()
                    .withPoint(point)
                    .withIconImage(bitmap)
                    .withIconOffset(offsets)
                    .withIconAnchor(IconAnchor.BOTTOM);
            // SOURCE order draws symbols in the order they were created, so bubbles added after
            // the start and end pins draw above them.
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            pointAnnotationManager.create(pointAnnotationOptions);
        }
    }


    /**
     * One inflated bubble view is reused: each call sets the text and renders it to a new bitmap,
     * so a returned bitmap keeps the text it had when rendered.
     */
    private Bitmap generateBitmap(String content) {
        if (bubbleLayout == null) {
            bubbleLayout = LayoutInflater.from(context).inflate(R.layout.layout_map_lap, null);
            titleTextView = bubbleLayout.findViewById(R.id.tv_lap);
            titleTextView.setText(content);
        }
        titleTextView.setText(content);
        return BitmapUtils.generate(bubbleLayout);
    }

    private void createPoint(Point point, Bitmap bitmap) {
        if (pointAnnotationManager != null) {
            PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions()
                    .withPoint(point)
                    .withIconImage(bitmap)
                    .withIconAnchor(IconAnchor.BOTTOM);
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);
            pointAnnotationManager.create(pointAnnotationOptions);
        }
    }

    /**
     * Handles for the start and end hide lines, kept so loadHideLine can delete them before
     * drawing new ones.
     */
    private PolylineAnnotation polylineAnnotation;
    private PolylineAnnotation endPolylineAnnotation;

    /**
     * Returns null when the map was never set up, so the handle fields may stay null.
     */
    private PolylineAnnotation createPolyline(List<Point> list) {
        if (polylineAnnotationManager != null) {
            PolylineAnnotationOptions polylineAnnotationOptions = new PolylineAnnotationOptions()
                    .withPoints(list)
                    .withLineJoin(LineJoin.ROUND)
                    .withLineColor(getResColor(R.color.color_5b))
                    .withLineWidth(4.0);
            return polylineAnnotationManager.create(polylineAnnotationOptions);
        }
        return null;
    }

    /**
     * Old lines and point lists are cleared first, so repeated events do not stack lines. With no
     * database row or hiding turned off, nothing is drawn again and the lines simply disappear.
     */
    private void loadHideLine() {
        recordData.hidePointList.clear();
        recordData.hideEndPointList.clear();
        if (polylineAnnotation != null && polylineAnnotationManager != null) {
            polylineAnnotationManager.delete(polylineAnnotation);
        }
        if (endPolylineAnnotation != null && polylineAnnotationManager != null) {
            polylineAnnotationManager.delete(endPolylineAnnotation);
        }
        MotionDetailEntity entity = DbUtils.getMotionDetailById(motionId);
        if (entity != null && entity.getHideEnable()) {
            // doOnIOThread fills the two point lists, and doOnUIThread turns each list with at
            // least two points into a line.
            doTask(new Task<Void>() {
                @Override
                public void doOnUIThread(Void result) {
                    if (recordData.hidePointList.size() >= 2) {
                        polylineAnnotation = createPolyline(recordData.hidePointList);
                    }
                    if (recordData.hideEndPointList.size() >= 2) {
                        endPolylineAnnotation = createPolyline(recordData.hideEndPointList);
                    }
                }

                @Override
                public void doOnIOThread() {
                    //计算隐藏
                    int hideDistance = entity.getHideDistance();
                    // A hide distance of 0 leaves both lists empty, so no line is drawn.
                    if (hideDistance == 0) return;
                    double distance = 0;
                    // Adds each segment's start point until the running length exceeds
                    // hideDistance. Example: limit 500 with segments of 200, 200 and 200 adds the
                    // first two points and stops at 600, giving one line.
                    for (int i = 0; i < recordData.routeCoordinates.size() - 1; i++) {
                        Point p1 = recordData.routeCoordinates.get(i);
                        Point p2 = recordData.routeCoordinates.get(i + 1);
                        distance += MapUtils.getDistance(p1.longitude(), p1.latitude(), p2.longitude(), p2.latitude());
                        if (distance > hideDistance) {
                            break;
                        }
                        recordData.hidePointList.add(p1);
                    }
                    distance = 0;
                    // The same walk from the last point backward builds the end section; the point
                    // where the limit is crossed is not included.
                    for (int i = recordData.routeCoordinates.size() - 1; i > 0; i--) {
                        Point p1 = recordData.routeCoordinates.get(i);
                        Point p2 = recordData.routeCoordinates.get(i - 1);
                        distance += MapUtils.getDistance(p1.longitude(), p1.latitude(), p2.longitude(), p2.latitude());
                        if (distance > hideDistance) {
                            break;
                        }
                        recordData.hideEndPointList.add(p1);
                    }
                    logMsg("hidePointList==" + recordData.hidePointList.size());
                    logMsg("hideEndPointList==" + recordData.hideEndPointList.size());
                }
            });
        }
    }


    private boolean isLapEmpty;

    /**
     * Query type 0 asks for the merged records of motionId. On success the list is shown and saved
     * as JSON on the database row, so the next visit reads the cache.
     */
    private void getMergeData() {
        QueryMotionInfoRequest request = new QueryMotionInfoRequest();
        request.setMotionId(motionId);
        request.setSession(getSession());
        request.setQueryType(0);
        RetrofitUtils.getApiUrl().queryMergeMotionInfo(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<List<MergeRecordInfo>>() {
                    @Override
                    public void onSuccess(List<MergeRecordInfo> list) {
                        mergeRecordAdapter.setList(list);
                        if (list != null) {
                            tvMerge.setText(getResString(R.string.merge_record) + "(" + list.size() + ")");
                        } else {
                            tvMerge.setText(getResString(R.string.merge_record) + "(0)");
                        }
                        String data = GsonUtils.beanToJson(list);
                        MotionDetailEntity entity = DbUtils.getMotionDetailById(motionId);
                        if (entity != null) {
                            entity.setMergeData(data);
                            DbUtils.saveMotionDetail(entity);
                        }
                    }

                    @Override
                    public void onFailure(int code, int strId) {
                        // On failure only a toast is shown; the cache and the list keep their
                        // previous state.
                        showToast(strId);
                    }
                });
    }

    private void initView(View view) {
        rlMap = view.findViewById(R.id.rl_map);
        mvDetails = view.findViewById(R.id.mv_details);
        viewMap = view.findViewById(R.id.view_map);
        ivPlayMap = view.findViewById(R.id.iv_play_map);
        ivExerciseType = view.findViewById(R.id.iv_exercise_type);
        tvDetailsTime = view.findViewById(R.id.tv_details_time);
        tvDesc = view.findViewById(R.id.tv_desc);
        tvDetailsTotalDistance = view.findViewById(R.id.tv_details_total_distance);
        tvUnitDistance = view.findViewById(R.id.tv_unitDistance);
        tvAvgSpeed = view.findViewById(R.id.tv_avg_speed);
        tvUnitSpeed = view.findViewById(R.id.tv_unitSpeed);
        llLapFull = view.findViewById(R.id.ll_lap_full);
        mrvLap = view.findViewById(R.id.mrv_lap);
        tvActivityTime = view.findViewById(R.id.tv_activity_time);
        tvRiseAll = view.findViewById(R.id.tv_rise_all);
        tvRiseAllUnit = view.findViewById(R.id.tv_rise_all_unit);
        viewLap = view.findViewById(R.id.view_lap);
        viewLineMap = view.findViewById(R.id.view_line_map);
        tvLapTitle = view.findViewById(R.id.tv_lap_title);
        ivLap = view.findViewById(R.id.iv_lap);
        viewMerge = view.findViewById(R.id.view_merge);
        tvMerge = view.findViewById(R.id.tv_merge);
        rvMerge = view.findViewById(R.id.rv_merge);
        viewMergeMark = view.findViewById(R.id.view_merge_mark);
    }


    private HighLight mHightLight;

    private void showGuideView() {
        // The overlay blocks touches and stays until the user taps it, since autoRemove is off.
        mHightLight = new HighLight(context)
                .autoRemove(false)
                .intercept(true)
                .setClickCallback(() -> mHightLight.remove())
                .setOnLayoutCallback(() -> {
                    // The highlight is added only after layout and while the fragment is still
                    // visible. The guide is marked as shown only then, so a guide that was never
                    // displayed will be offered again.
                    if (isFragmentVisible()) {
                        mHightLight.addHighLight(R.id.iv_lap, R.layout.guide_lap, new OnLeftTopPosCallback(), new OvalLightShape(dipToPx(25), dipToPx(25)));
                        mHightLight.show();
                        DbUtils.saveGuide(Constant.comm_user_id, 8);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes any guide overlay still on screen and ends the EventBus subscription made in
        // onFragmentFirstVisible.
        if (mHightLight != null) {
            mHightLight.remove();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
