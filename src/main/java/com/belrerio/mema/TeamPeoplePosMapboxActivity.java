/*
 * Shows a team's members on a Mapbox map, along with the device's own position. onCreate sets up
 * the map, creates one PointAnnotationManager and starts loading the style. Only once the style
 * has loaded are the labels localised and the member positions requested. Each member becomes a
 * point annotation that shows the nickname, and Glide later redraws it with the avatar;
 * markPointList and teamPeoplePosInfoList stay index-aligned for this. The device's position comes
 * from LocationHelper whenever a GetLocationEvent arrives, and it is drawn as curPoint, which
 * later events move. All annotation creates and updates go through pointAnnotationManager and are
 * skipped when it is null.
 */
package com.belrerio.mema;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.localization.StyleInterfaceExtensionKt;
import com.mapbox.maps.extension.style.StyleContract;
import com.mapbox.maps.extension.style.StyleExtensionImpl;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.extension.style.layers.properties.generated.SymbolZOrder;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.TeamInfo;
import com.belrerio.mema.network.bean.TeamPeoplePosInfo;
import com.belrerio.mema.network.bean.request.SessionAndIdRequest;
import com.belrerio.mema.utils.BitmapUtils;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.MapBoxUtils;
import com.belrerio.mema.utils.MapboxHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeamPeoplePosMapboxActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private MapView mapView;
    private ImageView ivLocation;

    /**
     * Kept parallel to teamPeoplePosInfoList. An entry is null when no annotation manager exists,
     * and updatePoint ignores such entries.
     */
    private List<PointAnnotation> markPointList = new ArrayList<>();
    private List<TeamPeoplePosInfo> teamPeoplePosInfoList = new ArrayList<>();

    private TeamInfo teamInfo;
    /**
     * Annotation for the device's own position; it stays null until the first GetLocationEvent
     * with a usable fix.
     */
    private PointAnnotation curPoint;
    private StyleExtensionImpl.Builder builder;
    /**
     * Stays null if the annotation plugin is missing, and then addPoint and updatePoint do
     * nothing.
     */
    private PointAnnotationManager pointAnnotationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_people_pos_mapbox);
        initView();

        ctvTitle.setBackClick(this);

        teamInfo = (TeamInfo) getIntent().getSerializableExtra("team");

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        MapBoxUtils.setupMap(mapView);

        AnnotationPlugin annotationPlugin = (AnnotationPlugin) mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        if (annotationPlugin != null) {
            // Member and own-position annotations share this manager, in the layer "point_layer"
            // backed by the source "point_source".
            AnnotationConfig annotationConfig = new AnnotationConfig("", "point_layer", "point_source");
            pointAnnotationManager = (PointAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation, annotationConfig);
        }

        // Base style URL, which MapboxHelper.createCurStyle turns into the style extension loaded
        // below.
        builder = new StyleExtensionImpl.Builder("mapbox://styles/mapbox/outdoors-v11");
        StyleContract.StyleExtension extension = new MapboxHelper().createCurStyle(builder);
        // loadStyle finishes asynchronously, and getData runs in the callback, so annotations are
        // created only after the style is ready.
        mapView.getMapboxMap().loadStyle(extension, style -> {

            //这里可以设置语言
            StyleInterfaceExtensionKt.localizeLabels(style, Locale.getDefault());

            getData();
        });

        ivLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Recentres at zoom 15 only once the own position is drawn; the permission check
                // below runs in either case.
                if (curPoint != null) {
                    moveCamera(curPoint.getPoint());
                }
                checkLocPermissions(true);
            }
        });


        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Empties both lists and requests the team's member positions. onSuccess creates one
     * bottom-anchored annotation per member, holding a name-only bitmap, and then starts the
     * avatar loads.
     */
    private void getData() {

        markPointList.clear();
        teamPeoplePosInfoList.clear();

        SessionAndIdRequest request = new SessionAndIdRequest();
        request.setSession(getSession());
        request.setId(teamInfo.getId());
        RetrofitUtils.getApiUrl()
                .selectTeamUserPositionList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<List<TeamPeoplePosInfo>>() {
                    @Override
                    public void onSuccess(List<TeamPeoplePosInfo> list) {
                        if (list != null) {
                            for (TeamPeoplePosInfo item : list) {
                                String latLon = item.getLatLon();
                                if (TextUtils.isEmpty(latLon))
                                    continue;

                                // No coordinate conversion happens here: "120.1,30.2" becomes
                                // Point.fromLngLat(120.1, 30.2), with longitude first.
                                String[] split = latLon.split(",");
                                double lat = Double.parseDouble(split[1]);
                                double lon = Double.parseDouble(split[0]);

                                // A -1 in either coordinate skips the member in both lists.
                                if (lat == -1 || lon == -1)
                                    continue;

                                // Inflated without a parent, because the view is only rendered
                                // into a bitmap by BitmapUtils.generate.
                                View v = LayoutInflater.from(getContext()).inflate(R.layout.view_pos_team_people_mapbox, null);
                                TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
                                tv_name.setText(item.getNickName());

                                Point point = Point.fromLngLat(lon, lat);
                                Bitmap bitmap = BitmapUtils.generate(v);
                                PointAnnotation marker = addPoint(point, bitmap);

                                // The annotation is added even when addPoint returned null, which
                                // keeps the indices in line with teamPeoplePosInfoList.
                                markPointList.add(marker);
                                teamPeoplePosInfoList.add(item);
                            }

                            // Avatars are requested only after the loop, once both lists are
                            // complete.
                            for (int i = 0; i < markPointList.size(); i++) {
                                loadMarkPointIcon(i);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Loads the avatar of the member at pos with Glide and, when it is ready, rebuilds the layout
     * with the name and the avatar and replaces the bitmap of the annotation at the same index. If
     * loading fails, the name-only icon stays. Glide.with(this) ties the request to this
     * activity's lifecycle.
     */
    private void loadMarkPointIcon(int pos) {

        String headerUrl = teamPeoplePosInfoList.get(pos).getHeaderUrl();

        SimpleTarget<Drawable> simpleTarget = new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(@NonNull Drawable drawable, @NonNull Transition<? super Drawable> transition) {

                View v = LayoutInflater.from(getContext()).inflate(R.layout.view_pos_team_people_mapbox, null);
                ImageView iv_avatar = (ImageView) v.findViewById(R.id.iv_avatar);
                TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
                tv_name.setText(teamPeoplePosInfoList.get(pos).getNickName());
                iv_avatar.setImageDrawable(drawable);

                updatePoint(markPointList.get(pos), v);
            }
        };
        RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                .load(headerUrl).dontAnimate();
        requestBuilder.into(simpleTarget);
    }

    /**
     * Reads the latest fix from the LocationHelper singleton on the main thread. It goes on unless
     * both coordinates are -1, and Point.fromLngLat takes the longitude first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent event) {

        if (LocationHelper.getInstance().getLatitude() != -1 || LocationHelper.getInstance().getLongitude() != -1) {

            Point point = Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude());
            if (curPoint == null) {
                //聚焦移动
                View v = LayoutInflater.from(getContext()).inflate(R.layout.a_map_mark, mapView, false);
                // The first usable fix creates a centred annotation with sort key -1 and moves the
                // camera to it; later events only move it.
                curPoint = addPoint(v, point, -1f);
                moveCamera(curPoint.getPoint());
            } else {
                // Later fixes move the existing marker.
                updatePoint(curPoint, point);
            }
        }
    }

    /**
     * Centres the map on point at zoom 15 in one step, without an animated transition.
     */
    private void moveCamera(Point point) {

        mapView.getMapboxMap().setCamera(
                new CameraOptions.Builder()
                        .center(point)
                        .zoom(15.0)
                        .build()
        );
    }

    /**
     * Used for the own-position mark: the icon is centred on the point and carries the given
     * symbol sort key. Returns null when there is no manager.
     */
    private PointAnnotation addPoint(View view, Point point, float sort) {

        PointAnnotation pointAnnotation = null;
        if (pointAnnotationManager != null) {
            PointAnnotationOptions pointAnnotationOptions =
                    new PointAnnotationOptions()
                            .withPoint(point)
                            .withIconAnchor(IconAnchor.CENTER)
                            .withSymbolSortKey(sort)
                            .withIconImage(BitmapUtils.generate(view));

            // Z-order is a setting of the whole annotation layer and is applied again on each
            // creation. With SOURCE order, symbols that have a sort key are drawn in order of that
            // key.
            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);

            pointAnnotation = pointAnnotationManager.create(pointAnnotationOptions);
        }
        return pointAnnotation;
    }

    /**
     * Used for member markers: the bitmap is anchored by its bottom edge so that the marker stands
     * on the position. Returns null when there is no manager.
     */
    private PointAnnotation addPoint(Point point, Bitmap bitmap) {

        PointAnnotation pointAnnotation = null;
        if (pointAnnotationManager != null) {
            PointAnnotationOptions pointAnnotationOptions =
                    new PointAnnotationOptions()
                            .withPoint(point)
                            .withIconImage(bitmap)
                            .withIconAnchor(IconAnchor.BOTTOM);

            pointAnnotationManager.setSymbolZOrder(SymbolZOrder.SOURCE);

            pointAnnotation = pointAnnotationManager.create(pointAnnotationOptions);
        }
        return pointAnnotation;
    }

    /**
     * Moves an existing annotation; the manager's update call is what pushes the new position to
     * the map. Null arguments are ignored.
     */
    private void updatePoint(PointAnnotation pointAnnotation, Point point) {
        if (pointAnnotation != null && point != null) {
            pointAnnotation.setPoint(point);
            if (pointAnnotationManager != null) {
                pointAnnotationManager.update(pointAnnotation);
            }
        }
    }

    /**
     * Replaces the annotation's icon with a bitmap rendered from view, then pushes the change
     * through the manager. Null arguments are ignored.
     */
    private void updatePoint(PointAnnotation pointAnnotation, View view) {

        if (pointAnnotation != null && view != null) {
            pointAnnotation.setIconImageBitmap(BitmapUtils.generate(view));
            if (pointAnnotationManager != null) {
                pointAnnotationManager.update(pointAnnotation);
            }
        }
    }

    /**
     * Must run right after setContentView, because onCreate uses these views straight away.
     */
    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        mapView = (MapView) findViewById(R.id.mapView);
        ivLocation = (ImageView) findViewById(R.id.iv_location);
    }

    /**
     * Unregisters from EventBus so no further GetLocationEvent reaches a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
