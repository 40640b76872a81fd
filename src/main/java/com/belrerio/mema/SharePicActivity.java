/*
 * Builds a shareable card for one recorded activity: it shows a static route map or a user-chosen
 * photo, the activity's time, distance, average speed and ascent, and the user's avatar and name,
 * then renders the card view to a bitmap. The bitmap can be saved to the gallery, written as a
 * JPEG and shared, or passed to PostNewsActivity for a community post. The fields filePath and
 * mvDetails's visibility pick the capture path. When the map is visible and no photo was chosen, a
 * map snapshot is first put into ivImage so that the captured card includes the route. EventBus
 * events refresh the user info, and a successful post closes this screen.
 */
package com.belrerio.mema;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.lihang.ShadowLayout;
import com.mapbox.geojson.LineString;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.EdgeInsets;
import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.localization.StyleInterfaceExtensionKt;
import com.mapbox.maps.extension.style.StyleExtensionImpl;
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;
import com.mapbox.maps.plugin.attribution.AttributionPlugin;
import com.mapbox.maps.plugin.compass.CompassPlugin;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.plugin.logo.LogoPlugin;
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.dialog.SelectImageDialogBase;
import com.belrerio.mema.eventbus.PostNewsOkEvent;
import com.belrerio.mema.eventbus.UpdateUserInfoEvent;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BitmapUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reads its data from recordViewModel, which the base activity supplies. Map and camera setup run
 * only once, from onCreate.
 */
public class SharePicActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivClose;
    private ImageView ivImage;
    private ImageView ivAvatar;
    private ImageView ivPhoto;
    private ImageView ivExerciseType;
    private TextView tvDetailsTime;
    private TextView tvDesc;
    private TextView tvTimeValue;
    private TextView tvDetailsTotalDistance;
    private TextView tvUnitDistance;
    private TextView tvAvgSpeed;
    private TextView tvUnitSpeed;
    private TextView tvRiseValue;
    private TextView tvRiseUnit;
    private LinearLayout llSave;
    private LinearLayout llShare;
    private ShadowLayout slContent;
    private LinearLayout llContent;
    private LinearLayout llMy;
    private TextView tvUserName;
    private ImageView ivWater;
    private View viewBg;
    private View viewBg1;
    /**
     * Path of the photo returned by SysTakePhotoActivity. Once set, save, share and shareCommunity
     * skip the map snapshot, because ivImage already holds the photo.
     */
    private String filePath;
    private MapView mvDetails;
    /**
     * Both annotation managers are created together in initMap, so a null
     * polylineAnnotationManager means the annotation plugin was unavailable and no route line is
     * drawn.
     */
    private PolylineAnnotationManager polylineAnnotationManager;
    private PointAnnotationManager pointAnnotationManager;
    /**
     * Delays the camera fit after the map style loads; onDestroy clears its callbacks so a pending
     * fit cannot run on a destroyed map.
     */
    private Handler handler;
    /**
     * Created on first use by showSelectDialog and reused for later taps.
     */
    private SelectImageDialogBase selectImageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStateBarGone1();
        setContentView(R.layout.activity_share_pic);

        initView();
        // Created before initMap, because the style-load callback posts to it.
        handler = new Handler();
        if (recordViewModel != null) {
            // The map is only worth drawing with more than three points; shorter routes hide it
            // with INVISIBLE rather than GONE, so the card layout keeps its size.
            if (recordViewModel.routeCoordinates.size() > 3) {
                initMap();
                // The watermark and background overlays appear only when the card has a picture
                // behind them, either this map or a photo picked later in launcherTakePic.
                ivWater.setVisibility(View.VISIBLE);
                viewBg.setVisibility(View.VISIBLE);
                viewBg1.setVisibility(View.VISIBLE);
            } else {
                mvDetails.setVisibility(View.INVISIBLE);
            }
            if (recordViewModel.mMotionDetailsResponse != null) {
                if (recordViewModel.mMotionDetailsResponse.getMotionCyclingResponseVo() != null) {
                    MotionCyclingResponseVoBean motion = recordViewModel.mMotionDetailsResponse.getMotionCyclingResponseVo();

                    tvTimeValue.setText(UnitConversionUtil.timeToHMS(motion.getActivityTime()));
                    // The stored average speed is divided by 10 before unit conversion, for
                    // example 253 becomes 25.3.
                    UnitBean unitBean2 = UnitConversionUtil.speedSetting((double) motion.getAvgSpeed() / 10);
                    tvAvgSpeed.setText(unitBean2.getValue());
                    tvUnitSpeed.setText(unitBean2.getUnit());

                    UnitBean unitBean3;
                    // A missing ascent shows "--", but its unit label still comes from
                    // altitudeSetting(0), so the unit text stays consistent with the user's unit
                    // setting.
                    if (motion.getAscent() == null) {
                        unitBean3 = UnitConversionUtil.altitudeSetting(0);
                        tvRiseValue.setText("--");
                    } else {
                        unitBean3 = UnitConversionUtil.altitudeSetting(motion.getAscent());
                        tvRiseValue.setText(unitBean3.getValue());
                    }

                    tvRiseUnit.setText(unitBean3.getUnit());
                    // A timeType of "0" formats the date with timeToString and TIME_PATTERN_1;
                    // every other value uses zeroTimeToString and TIME_PATTERN_2.
                    if ("0".equals(motion.getTimeType())) {
                        tvDetailsTime.setText(AppUtils.timeToString(motion.getActivityDate(), Config.TIME_PATTERN_1));
                    } else {
                        tvDetailsTime.setText(AppUtils.zeroTimeToString(motion.getActivityDate(), Config.TIME_PATTERN_2));
                    }

                    UnitBean bean = UnitConversionUtil.distanceSetting(motion.getDistance());
                    tvDetailsTotalDistance.setText(bean.getValue());
                    tvUnitDistance.setText(bean.getUnit());

                    ivExerciseType.setImageDrawable(getResDrawable(AppUtils.getMotionTypeIcon(recordViewModel.motionType)));
                    // The description defaults to the motion type name and is replaced by the
                    // user's own activity name when that is non-empty.
                    tvDesc.setText(getResString(AppUtils.getMotionTypeName(recordViewModel.motionType)));

                    if (!TextUtils.isEmpty(recordViewModel.motionName)) {
                        tvDesc.setText(recordViewModel.motionName);
                    }
                }
            }
        }
        // Called directly with a null event to fill the avatar and name at start; the same method
        // later handles UpdateUserInfoEvent.
        updateUserInfo(null);

        ivClose.setOnClickListener(v -> finish());
        llShare.setOnClickListener(this);
        llSave.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
        llMy.setOnClickListener(this);

        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initMap() {
        AnnotationPlugin annotationPlugin = mvDetails.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        if (annotationPlugin != null) {
            // The polyline manager is created in the same branch, so both managers exist together
            // or not at all.
            if (pointAnnotationManager == null) {// New pointAnnotationManager
                pointAnnotationManager = (PointAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation, new AnnotationConfig(
                        "",
                        "point_layer",
                        "point_source"
                ));
                // Create annotation manager
                polylineAnnotationManager = (PolylineAnnotationManager) annotationPlugin.createAnnotationManager(
                        AnnotationType.PolylineAnnotation,
                        new AnnotationConfig(
                                "point_layer",
                                "line_layer",
                                "line_source"
                        ));
            }
        }

        StyleExtensionImpl.Builder builder = new StyleExtensionImpl.Builder("mapbox://styles/mapbox/outdoors-v11");

        // The card is a static picture, so the scale bar, compass and logo are switched off, and
        // every gesture below is disabled so the framed route cannot be moved.
        ScaleBarPlugin plugin = (ScaleBarPlugin) mvDetails.getPlugin("MAPBOX_SCALEBAR_PLUGIN_ID");
        if (plugin != null) {
            plugin.setEnabled(false);
        }

        AttributionPlugin attributionPlugin = (AttributionPlugin) mvDetails.getPlugin("MAPBOX_ATTRIBUTION_PLUGIN_ID");
        if (attributionPlugin != null) {
            attributionPlugin.setMarginLeft(1000);
        }

        CompassPlugin compassPlugin = (CompassPlugin) mvDetails.getPlugin("MAPBOX_COMPASS_PLUGIN_ID");
        if (compassPlugin != null) {
            compassPlugin.setEnabled(false);
        }

        LogoPlugin logoPlugin = (LogoPlugin) mvDetails.getPlugin("MAPBOX_LOGO_PLUGIN_ID");
        if (logoPlugin != null) {
            logoPlugin.setEnabled(false);
        }


        GesturesPlugin gesturesPlugin = (GesturesPlugin) mvDetails.getPlugin("MAPBOX_GESTURES_PLUGIN_ID");
        if (gesturesPlugin != null) {
            gesturesPlugin.setPitchEnabled(false);
            gesturesPlugin.setRotateEnabled(false);
            gesturesPlugin.setScrollEnabled(false);

            gesturesPlugin.setPinchScrollEnabled(false);
            gesturesPlugin.setQuickZoomEnabled(false);
            gesturesPlugin.setRotateDecelerationEnabled(false);//设置地图的旋转是否有减速度。默认情况下开启
            gesturesPlugin.setPinchToZoomEnabled(false);//是否使能双指捻转手势 以在地图上缩放。 如果设置了这个属性为假的，这个手势将被忽略。默认情况下开启。
            gesturesPlugin.setScrollDecelerationEnabled(false);
            gesturesPlugin.setPinchToZoomDecelerationEnabled(false);
            gesturesPlugin.setDoubleTapToZoomInEnabled(false);
            gesturesPlugin.setSimultaneousRotateAndPinchToZoomEnabled(false);
        }

        mvDetails.getMapboxMap().loadStyle(builder.build(), style -> {
            // Map labels follow the device locale so the snapshot matches the user's language.
            StyleInterfaceExtensionKt.localizeLabels(style, Locale.getDefault());
            // Guards against a route too short to form a line; onCreate already requires more than
            // three points before calling initMap.
            if (recordViewModel.routeCoordinates.size() >= 2) {
                createPolyline();
                // The camera fit is posted 200 ms after the polyline is created rather than run
                // inside the style callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int top = dipToPx(40);
                        int bottom = dipToPx(10);
                        int padding = dipToPx(20);

                        // Fits the whole route with insets of 40 dp top, 20 dp left and right, and
                        // 10 dp bottom; bearing and pitch of 0 keep the map north-up and flat.
                        CameraOptions camera = mvDetails.getMapboxMap().cameraForGeometry(
                                LineString.fromLngLats(recordViewModel.routeCoordinates),
                                new EdgeInsets(top, padding, bottom, padding),
                                0.0,
                                0.0);
                        mvDetails.getMapboxMap().setCamera(camera);
                    }
                }, 200);
            }
        });
    }

    /**
     * 地图显示路线
     * Create polyline
     */
    private void createPolyline() {
        // Does nothing when the annotation plugin was unavailable in initMap.
        if (polylineAnnotationManager != null) {
            PolylineAnnotationOptions polylineAnnotationOptions = (new PolylineAnnotationOptions())
                    .withPoints(recordViewModel.routeCoordinates)//设置经纬度
                    .withLineJoin(LineJoin.ROUND)//设置线连接处的不同风格
                    .withLineColor(getResColor(R.color.main_color))//设置线的颜色
                    .withLineWidth(4.0);//设置线的宽度
            polylineAnnotationManager.create(polylineAnnotationOptions);
        }
    }


    private void initView() {
        ivClose = findViewById(R.id.iv_close);
        ivImage = findViewById(R.id.iv_image);
        ivAvatar = findViewById(R.id.iv_avatar);
        ivPhoto = findViewById(R.id.iv_photo);
        ivExerciseType = findViewById(R.id.iv_exercise_type);
        tvDetailsTime = findViewById(R.id.tv_details_time);
        tvDesc = findViewById(R.id.tv_desc);
        tvTimeValue = findViewById(R.id.tv_time_value);
        tvDetailsTotalDistance = findViewById(R.id.tv_details_total_distance);
        tvUnitDistance = findViewById(R.id.tv_unitDistance);
        tvAvgSpeed = findViewById(R.id.tv_avg_speed);
        tvUnitSpeed = findViewById(R.id.tv_unitSpeed);
        tvRiseValue = findViewById(R.id.tv_rise_value);
        tvRiseUnit = findViewById(R.id.tv_rise_unit);
        llSave = findViewById(R.id.ll_save);
        llShare = findViewById(R.id.ll_share);
        slContent = findViewById(R.id.sl_content);
        llContent = findViewById(R.id.ll_content);
        llMy = findViewById(R.id.ll_my);
        tvUserName = findViewById(R.id.tv_user_name);
        ivWater = findViewById(R.id.iv_water);
        viewBg = findViewById(R.id.view_bg);
        viewBg1 = findViewById(R.id.view_bg_1);
        mvDetails = findViewById(R.id.mv_details);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_share) {
            share();
        } else if (id == R.id.ll_save) {
            save();
        } else if (id == R.id.iv_photo) {
            // The photo button goes through the camera permission check; onGetCameraSuccess opens
            // the picker only after permission is granted.
            checkCameraPer(true);
        } else if (id == R.id.ll_my) {
            shareCommunity();
        }
    }

    /**
     * 保存图片
     */
    private void save() {
        // Snapshot path: the map is on the card and no photo replaced it, so the map view itself
        // will not appear correctly in a view capture. The snapshot is taken in doOnIOThread and
        // handed on with setT, and doOnUIThread receives it as its bitmap argument.
        if (mvDetails.getVisibility() == View.VISIBLE && filePath == null) {
            doTask(new Task<Bitmap>() {
                @Override
                public void doOnUIThread(Bitmap bitmap) {
                    // The snapshot must be in ivImage before slContent is captured, otherwise the
                    // saved card lacks the route.
                    ivImage.setImageBitmap(bitmap);
                    Bitmap bitmapFromView = BitmapUtils.getBitmapFromView(slContent);
                    boolean isSave = AppUtils.saveImageToGallery(getContext(), bitmapFromView);
                    if (isSave) {
                        showToast(R.string.save_success);
                    } else {
                        showToast(R.string.save_failed);
                    }
                }

                @Override
                public void doOnIOThread() {
                    Bitmap snapshot = mvDetails.snapshot();
                    setT(snapshot);
                }
            });
        } else {
            // Direct path: ivImage already shows the chosen photo, or the map is hidden, so the
            // card can be captured as it is.
            Bitmap bitmapFromView = BitmapUtils.getBitmapFromView(slContent);
            boolean isSave = AppUtils.saveImageToGallery(getContext(), bitmapFromView);
            if (isSave) {
                showToast(R.string.save_success);
            } else {
                showToast(R.string.save_failed);
            }
        }
    }

    /**
     * 分享
     */
    private void share() {
        // Same two paths as save(). Here the card is captured on the UI thread after the snapshot
        // is placed in ivImage; JPEG encoding and file write run in a second task.
        if (mvDetails.getVisibility() == View.VISIBLE && filePath == null) {
            doTask(new Task<Bitmap>() {
                @Override
                public void doOnUIThread(Bitmap bitmap) {
                    ivImage.setImageBitmap(bitmap);
                    // The card is drawn to a bitmap here on the UI thread, and the IO task only
                    // encodes it.
                    final Bitmap cardBitmap = BitmapUtils.getBitmapFromView(slContent);
                    doTask(new Task<File>() {
                        @Override
                        public void doOnUIThread(File file) {
                            sharePic(file);
                        }

                        @Override
                        public void doOnIOThread() {
                            Bitmap bitmap = cardBitmap;
                            // Files go under the app's external files directory, in a per-user
                            // share folder, named by the current milliseconds, so repeated shares
                            // create new files.
                            String outputPath = FileUtil.getExternalFilesDir() + File.separator + recordViewModel.userId + File.separator + "share";
                            String name = System.currentTimeMillis() + ".jpg";
                            File file = new File(outputPath, name);
                            // Creates the missing parent folders before the stream opens the file.
                            FileUtil.createFolder(file);
                            try {
                                FileOutputStream fos = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            setT(file);
                        }
                    });
                }

                @Override
                public void doOnIOThread() {
                    Bitmap snapshot = mvDetails.snapshot();
                    setT(snapshot);
                }
            });
        } else {
            // The capture happens before doTask so that view drawing stays on the calling UI
            // thread.
            final Bitmap cardBitmap = BitmapUtils.getBitmapFromView(slContent);
            doTask(new Task<File>() {
                @Override
                public void doOnUIThread(File file) {
                    sharePic(file);
                }

                @Override
                public void doOnIOThread() {
                    Bitmap bitmap = cardBitmap;
                    String outputPath = FileUtil.getExternalFilesDir() + File.separator + recordViewModel.userId + File.separator + "share";
                    String name = System.currentTimeMillis() + ".jpg";
                    File file = new File(outputPath, name);
                    FileUtil.createFolder(file);
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    setT(file);
                }
            });
        }
    }

    /**
     * 分享到社区
     */
    private void shareCommunity() {
        // Ignores rapid repeat taps so that only one post screen and one JPEG are produced.
        if (isFastClick())
            return;
        if (mvDetails.getVisibility() == View.VISIBLE && filePath == null) {
            doTask(new Task<Bitmap>() {
                @Override
                public void doOnUIThread(Bitmap bitmap) {
                    ivImage.setImageBitmap(bitmap);
                    Bitmap bitmap1 = BitmapUtils.getBitmapFromView(slContent);
                    // Unlike share, this path encodes and writes the JPEG on the UI thread,
                    // directly after the capture.
                    File file = new File(FileUtil.getExternalFilesDir() + File.separator + recordViewModel.userId + File.separator + "share" + File.separator + System.currentTimeMillis() + ".jpg");
                    FileUtil.createFolder(file);
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // PostNewsActivity receives the JPEG's absolute path as a one-item list; a
                    // successful post raises PostNewsOkEvent, which closes this screen.
                    Intent intent = new Intent(getContext(), PostNewsActivity.class);
                    ArrayList<String> imageList = new ArrayList<>();
                    imageList.add(file.getAbsolutePath());
                    intent.putExtra("imageList", imageList);
                    intent.putExtra("isInBackUpload", false);
                    SharePicActivity.this.startActivity(intent);
                }

                @Override
                public void doOnIOThread() {
                    Bitmap snapshot = mvDetails.snapshot();
                    setT(snapshot);
                }
            });
        } else {
            // No snapshot is needed here, so capture, JPEG write and launch all happen
            // synchronously.
            Bitmap bitmap = BitmapUtils.getBitmapFromView(slContent);
            File file = new File(FileUtil.getExternalFilesDir() + File.separator + recordViewModel.userId + File.separator + "share" + File.separator + System.currentTimeMillis() + ".jpg");
            FileUtil.createFolder(file);

            try {
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(this, PostNewsActivity.class);
            ArrayList<String> imageList = new ArrayList<>();
            imageList.add(file.getAbsolutePath());
            intent.putExtra("imageList", imageList);
            intent.putExtra("isInBackUpload", false);
            startActivity(intent);
        }
    }

    /**
     * 相机权限通过，显示选择图片弹窗
     */
    @Override
    public void onGetCameraSuccess() {
        super.onGetCameraSuccess();
        // The dialog opens only after the camera permission succeeds.
        showSelectDialog();
    }

    /**
     * SelectDialog
     */
    private void showSelectDialog() {
        // The dialog and its listener are built once; later calls only show it again.
        if (selectImageDialog == null) {
            selectImageDialog = new SelectImageDialogBase(this);
            selectImageDialog.setSelectImageDialogClickListener(new SelectImageDialogBase.SelectImageDialogClickListener() {
                @Override
                public void clickPictures() {
                    if (isFastClick())
                        return;
                    Intent intent = new Intent(getContext(), SysTakePhotoActivity.class);
                    // Both choices open SysTakePhotoActivity, with type 1 for the camera and 2 for
                    // the album, and pass ivImage's current size for the returned image.
                    intent.putExtra("TakePhoto_type", 1);
                    intent.putExtra("width", ivImage.getWidth());
                    intent.putExtra("height", ivImage.getHeight());
                    launcherTakePic.launch(intent);
                }

                @Override
                public void clickAlbum() {
                    if (isFastClick())
                        return;
                    Intent intent = new Intent(getContext(), SysTakePhotoActivity.class);
                    intent.putExtra("TakePhoto_type", 2);
                    intent.putExtra("width", ivImage.getWidth());
                    intent.putExtra("height", ivImage.getHeight());
                    launcherTakePic.launch(intent);
                }
            });
        }
        selectImageDialog.show();
    }

    /**
     * onActivityResultLauncher
     */
    private final ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (result.getData() != null) {
                        // A returned path replaces the map in ivImage and turns on the overlays.
                        // Later captures then skip the map snapshot, since filePath is no longer
                        // null.
                        filePath = result.getData().getStringExtra("TakePhotosActivity_image");
                        if (filePath != null) {
                            GlideUtils.loadLocal(SharePicActivity.this, ivImage, filePath);
                            ivWater.setVisibility(View.VISIBLE);
                            viewBg.setVisibility(View.VISIBLE);
                            viewBg1.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
    );

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UpdateUserInfoEvent event) {
        // Reads the shared user info in Constant; the MAIN thread mode lets events posted from any
        // thread update the views.
        GlideUtils.loadImgAvatarUrl(this, ivAvatar, Constant.userInfoEntityBase.getHeadUrl());
        tvUserName.setText(Constant.userInfoEntityBase.getNickname());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void postNewsOkEvent(PostNewsOkEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops the pending delayed camera fit posted in initMap.
            handler.removeCallbacksAndMessages(null);
        }
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // The dialog is closed here as well, since it may still be showing when the activity is
        // destroyed.
        closeDialogSafety(selectImageDialog);
    }
}
