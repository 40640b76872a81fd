/*
 * Builds a shareable picture of one recorded activity and lets the user save it to the gallery,
 * share it, or post it to the community. On first visibility it fetches the RecordData for the
 * motionId set beforehand from recordViewModel and fills the layout: a route map or placeholder,
 * cycling stats, the user's avatar and name, and an optional chart child fragment. Each output
 * path renders slContent to a bitmap. When the map is showing, it first takes an asynchronous map
 * snapshot and copies it into ivImage so the route appears in that bitmap. A photo picked through
 * launcherTakePic replaces the map. EventBus keeps the avatar and name current until
 * onDestroyView.
 */
package com.belrerio.mema.ui.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.mapbox.geojson.LineString;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.EdgeInsets;
import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.localization.StyleInterfaceExtensionKt;
import com.mapbox.maps.extension.style.StyleContract;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.belrerio.mema.PostNewsActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SysTakePhotoActivity;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.RecordData;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.dialog.SelectImageDialogBase;
import com.belrerio.mema.eventbus.UpdateUserInfoEvent;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BitmapUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.MapBoxUtils;
import com.belrerio.mema.utils.MapboxHelper;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 记录详情-另存为分享图片
 */
public class SharePicFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach by casting the host context, so hosting this fragment outside a BaseActivity
     * throws ClassCastException; used for the storage permission check and to hop onto the UI
     * thread after map snapshots.
     */
    private BaseActivity baseActivity;
    /**
     * Key used to look up recordData and passed on to the chart fragment; it must be set through
     * setMotionId before the fragment first becomes visible.
     */
    private long motionId;
    private RecordData recordData;
    private LinearLayout slContent;
    private MapView mvDetails;
    private ImageView ivImage;
    private View viewBg;
    private View viewBg1;
    private ImageView ivWater;
    private ImageView ivAvatar;
    private TextView tvUserName;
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
    private View viewLineMap;
    private FrameLayout flContent2;
    private ShareChartListFragment shareChartListFragment;
    private SelectImageDialogBase selectImageDialog;

    /**
     * Set in onDestroyView and checked by the chart-loading callback, so a load that finishes
     * after the view is gone does not commit a fragment transaction.
     */
    private boolean isDestroy;

    private ImageView ivPhoto;
    private LinearLayout llSave;
    private LinearLayout llMy;
    private LinearLayout llShare;
    private RelativeLayout viewNavi;


    /**
     * Created at most once in initMap; the null check there stops a second manager being added if
     * initMap runs again on the same map view.
     */
    private PointAnnotationManager pointAnnotationManager;
    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the fragment is created. A successful result carrying an image path shows that photo in
     * ivImage with the watermark and overlay views, and makes the map INVISIBLE, so save, share
     * and community posting skip the snapshot and capture the photo instead.
     */
    private final ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (result.getData() != null) {
                        String imagePath = result.getData().getStringExtra("TakePhotosActivity_image");
                        if (imagePath != null) {
                            GlideUtils.loadLocal(context, ivImage, imagePath);
                            ivWater.setVisibility(View.VISIBLE);
                            viewBg.setVisibility(View.VISIBLE);
                            viewBg1.setVisibility(View.VISIBLE);
                            mvDetails.setVisibility(View.INVISIBLE);
                        }
                    }

                }
            });

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        baseActivity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_share_pic, container, false);
        initView(view);
        return view;
    }

    /**
     * Must run before onFragmentFirstVisible, which reads the record for this id; with the default
     * of 0 the lookup uses id 0.
     */
    public void setMotionId(long motionId) {
        this.motionId = motionId;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Order matters here: recordData must be loaded before loadData reads it. updateUserInfo
        // gets a null event because it ignores its argument and only reads UserInfoHelper.
        recordData = recordViewModel.getRecordData(motionId);
        loadData();
        updateUserInfo(null);

        llSave.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
        llMy.setOnClickListener(this);
        llShare.setOnClickListener(this);

        // The isRegistered guard avoids EventBus throwing on a second register of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Only recordViewModel is null-checked; recordData and its routeCoordinates are dereferenced
     * directly. The map branch, the stats block and the chart block are independent, so a record
     * can show stats without a map or a chart.
     */
    private void loadData() {
        if (recordViewModel == null) {
            return;
        }
        // 如果有地图数据
        if (recordData.routeCoordinates.size() > 3) {
            // A route needs more than three points to get a map: 4 coordinates show the map with
            // the watermark and overlay, while 3 or fewer hide the map and show viewNavi instead.
            ivWater.setVisibility(View.VISIBLE);
            viewBg.setVisibility(View.VISIBLE);
            viewBg1.setVisibility(View.VISIBLE);
            viewNavi.setVisibility(View.INVISIBLE);
            mvDetails.setVisibility(View.VISIBLE);
            initMap();
        } else {
            mvDetails.setVisibility(View.INVISIBLE);
            viewNavi.setVisibility(View.VISIBLE);
        }

        if (recordData.mMotionDetailsResponse != null) {
            if (recordData.mMotionDetailsResponse.getMotionCyclingResponseVo() != null) {
                MotionCyclingResponseVoBean motionCyclingResponseVo = recordData.mMotionDetailsResponse.getMotionCyclingResponseVo();

                tvTimeValue.setText(UnitConversionUtil.timeToHMS(motionCyclingResponseVo.getActivityTime()));

                UnitBean speedBean;
                // The stored average speed is divided by ten before unit conversion; for example,
                // a stored 253 is converted as 25.3.
                speedBean = UnitConversionUtil.speedSetting(motionCyclingResponseVo.getAvgSpeed() / 10.0);
                tvAvgSpeed.setText(speedBean.getValue());
                tvUnitSpeed.setText(speedBean.getUnit());

                UnitBean riseBean;
                // With no ascent, altitudeSetting(0.0) is still called only to get the unit label,
                // while the value shows "--" instead of a converted zero.
                if (motionCyclingResponseVo.getAscent() == null) {
                    riseBean = UnitConversionUtil.altitudeSetting(0.0);
                    tvRiseValue.setText("--");
                } else {
                    riseBean = UnitConversionUtil.altitudeSetting(motionCyclingResponseVo.getAscent().intValue());
                    tvRiseValue.setText(riseBean.getValue());
                }
                tvRiseUnit.setText(riseBean.getUnit());

                // A timeType of exactly "0" formats the activity date with TIME_PATTERN_1 through
                // timeToString; any other value, including null, uses zeroTimeToString with
                // TIME_PATTERN_2.
                if ("0".equals(motionCyclingResponseVo.getTimeType())) {
                    tvDetailsTime.setText(AppUtils.timeToString(motionCyclingResponseVo.getActivityDate(), Config.TIME_PATTERN_1));
                } else {
                    tvDetailsTime.setText(AppUtils.zeroTimeToString(motionCyclingResponseVo.getActivityDate(), Config.TIME_PATTERN_2));
                }

                UnitBean distanceBean = UnitConversionUtil.distanceSetting(motionCyclingResponseVo.getDistance());
                tvDetailsTotalDistance.setText(distanceBean.getValue());
                tvUnitDistance.setText(distanceBean.getUnit());
                // The icon and default title come from motionType. A non-empty motionName then
                // overrides the title. Both are set only when the cycling response exists.
                ivExerciseType.setImageDrawable(getResDrawable(AppUtils.getMotionTypeIcon(recordData.motionType)));
                tvDesc.setText(getResString(AppUtils.getMotionTypeName(recordData.motionType)));
                if (!TextUtils.isEmpty(recordData.motionName)) {
                    tvDesc.setText(recordData.motionName);
                }

            }
        }

        // 显示图表数据
        if (recordData.isShowChart) {
            // A new ShareChartListFragment is built on each call and placed into fl_content_2. If
            // the chart data is already loaded, it is attached at once. Otherwise a loading dialog
            // is shown and the attach waits for loadChartData. commitAllowingStateLoss avoids an
            // exception when state has already been saved, at the cost of possibly losing the
            // transaction.
            viewLineMap.setVisibility(View.VISIBLE);
            shareChartListFragment = new ShareChartListFragment();
            shareChartListFragment.setMotionId(motionId);
            // 如果图表数据已经加载完毕
            if (recordData.hasLoadAllData) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fl_content_2, shareChartListFragment)
                        .commitAllowingStateLoss();
            } else {
                // 加载图表数据
                showLoadingDialog();
                loadChartData();
            }
        }

    }

    /**
     * Prepares the map as a static picture of the route: an annotation manager created once, every
     * gesture disabled so the framing cannot be moved, a route style, and a camera fitted to the
     * route once the style loads. Legacy snapshot mode is set because the save, share and
     * community paths call snapshot on this view.
     */
    private void initMap() {
        mvDetails.setSnapshotLegacyMode(true);
        AnnotationPlugin annotationPlugin = (AnnotationPlugin) mvDetails.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        if (annotationPlugin != null && pointAnnotationManager == null) {
            pointAnnotationManager = (PointAnnotationManager) annotationPlugin.createAnnotationManager(
                    AnnotationType.PointAnnotation,
                    new AnnotationConfig("", "point_layer", "point_source"));
        }

        MapBoxUtils.setupMap(mvDetails);

        // The gesture plugin may be absent; in that case the map keeps its default gestures.
        GesturesPlugin gesturesPlugin = (GesturesPlugin) mvDetails.getPlugin("MAPBOX_GESTURES_PLUGIN_ID");
        if (gesturesPlugin != null) {
            gesturesPlugin.setPitchEnabled(false);
            gesturesPlugin.setRotateEnabled(false);
            gesturesPlugin.setScrollEnabled(false);
            gesturesPlugin.setPinchScrollEnabled(false);
            gesturesPlugin.setQuickZoomEnabled(false);
            gesturesPlugin.setRotateDecelerationEnabled(false);
            gesturesPlugin.setPinchToZoomEnabled(false);
            gesturesPlugin.setScrollDecelerationEnabled(false);
            gesturesPlugin.setPinchToZoomDecelerationEnabled(false);
            gesturesPlugin.setDoubleTapToZoomInEnabled(false);
            gesturesPlugin.setSimultaneousRotateAndPinchToZoomEnabled(false);
        }

        MapboxHelper mServiceHelper = new MapboxHelper();
        StyleContract.StyleExtension styleExtension;
        // A non-empty speedLineList draws the route with the per-segment speed data. Null or empty
        // falls back to one line in main_color. Both use the outdoors style.
        if (recordData.speedLineList != null && recordData.speedLineList.size() > 0) {
            styleExtension = mServiceHelper.createStyle(recordData.routeCoordinates, "mapbox://styles/mapbox/outdoors-v11", recordData.speedLineList);
        } else {
            styleExtension = mServiceHelper.createStyle(recordData.routeCoordinates, "mapbox://styles/mapbox/outdoors-v11", getResColor(R.color.main_color));
        }

        mvDetails.getMapboxMap().loadStyle(
                styleExtension,
                style -> {
                    StyleInterfaceExtensionKt.localizeLabels(style, Locale.getDefault());
                    // The camera is fitted only inside the style-loaded callback, with 40dp top,
                    // 20dp side and 10dp bottom padding, and zero bearing and pitch. The two-point
                    // check always passes here because initMap runs only for routes of more than
                    // three points.
                    if (recordData.routeCoordinates.size() >= 2) {
                        int top = dipToPx(40);
                        int bottom = dipToPx(10);
                        CameraOptions cameraOptions = mvDetails.getMapboxMap().cameraForGeometry(
                                LineString.fromLngLats(recordData.routeCoordinates),
                                new EdgeInsets(top, dipToPx(20), bottom, dipToPx(20)),
                                0.0,
                                0.0
                        );
                        mvDetails.getMapboxMap().setCamera(cameraOptions);
                    }
                }
        );

    }

    /**
     * Runs recordData.loadOtherData on the IO thread, then attaches the prepared chart fragment on
     * the UI thread. The loading dialog is hidden before the isDestroy check, so it is dismissed
     * even when the view is already gone and the attach is skipped.
     */
    private void loadChartData() {
        doTask(new Task<Void>() {
            @Override
            public void doOnIOThread() {
                recordData.loadOtherData();
            }

            @Override
            public void doOnUIThread(Void unused) {
                hideLoadingDialog();
                if (isDestroy) {
                    return;
                }

                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fl_content_2, shareChartListFragment)
                        .commitAllowingStateLoss();
            }
        });
    }

    /**
     * Runs on the main thread for UpdateUserInfoEvent and also directly with null at first
     * visibility; it always re-reads the avatar URL and nickname from UserInfoHelper rather than
     * from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UpdateUserInfoEvent updateUserInfoEvent) {
        GlideUtils.loadImgAvatarUrl(context, ivAvatar, UserInfoHelper.getInstance().getHeadUrl());
        tvUserName.setText(UserInfoHelper.getInstance().getNickname());
    }

    private void initView(View view) {
        slContent = view.findViewById(R.id.sl_content);
        mvDetails = view.findViewById(R.id.mv_details);
        ivImage = view.findViewById(R.id.iv_image);
        viewBg = view.findViewById(R.id.view_bg);
        viewBg1 = view.findViewById(R.id.view_bg_1);
        ivWater = view.findViewById(R.id.iv_water);
        ivAvatar = view.findViewById(R.id.iv_avatar);
        tvUserName = view.findViewById(R.id.tv_user_name);
        ivExerciseType = view.findViewById(R.id.iv_exercise_type);
        tvDetailsTime = view.findViewById(R.id.tv_details_time);
        tvDesc = view.findViewById(R.id.tv_desc);
        tvTimeValue = view.findViewById(R.id.tv_time_value);
        tvDetailsTotalDistance = view.findViewById(R.id.tv_details_total_distance);
        tvUnitDistance = view.findViewById(R.id.tv_unitDistance);
        tvAvgSpeed = view.findViewById(R.id.tv_avg_speed);
        tvUnitSpeed = view.findViewById(R.id.tv_unitSpeed);
        tvRiseValue = view.findViewById(R.id.tv_rise_value);
        tvRiseUnit = view.findViewById(R.id.tv_rise_unit);
        viewLineMap = view.findViewById(R.id.view_line_map);
        flContent2 = view.findViewById(R.id.fl_content_2);

        ivPhoto = view.findViewById(R.id.iv_photo);
        llSave = view.findViewById(R.id.ll_save);
        llMy = view.findViewById(R.id.ll_my);
        llShare = view.findViewById(R.id.ll_share);

        viewNavi = view.findViewById(R.id.view_navi);
    }

    /**
     * Saving is indirect: ll_save only asks baseActivity to check storage permission, and the
     * actual save happens in onGetStorageSuccess, which this class never calls itself.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_share) {//分享
            share();

        } else if (id == R.id.ll_save) { //保存相册
            baseActivity.checkStorePer(true);

        } else if (id == R.id.iv_photo) { //选择图片
            showSelectDialog();

        } else if (id == R.id.ll_my) { //我的社区
            shareCommunity();
        }

    }

    /**
     * Public entry point for the host activity once storage permission is granted; it just runs
     * save.
     */
    public void onGetStorageSuccess() {
        save();
    }

    /**
     * With the map visible, snapshot delivers its bitmap in a callback, which is posted to the UI
     * thread before touching views. A non-null snapshot is put into ivImage, overwriting any
     * earlier image there, and then slContent is rendered and saved. A null snapshot still saves,
     * with whatever ivImage already held. Without the map, the layout is rendered and saved at
     * once.
     */
    private void save() {
        if (mvDetails.getVisibility() == View.VISIBLE) {
            mvDetails.snapshot(new MapView.OnSnapshotReady() {
                @Override
                public void onSnapshotReady(Bitmap mapBitmap) {
                    baseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mapBitmap != null) {
                                ivImage.setImageBitmap(mapBitmap);
                            }
                            //获取布局的bitmap
                            Bitmap bitmapFromView = BitmapUtils.getBitmapFromView(slContent);
                            if (AppUtils.saveImageToGallery(getContext(), bitmapFromView)) {
                                showToast(R.string.save_success);
                            } else {
                                showToast(R.string.save_failed);
                            }
                        }
                    });
                }
            });
        } else {
            //获取布局的bitmap
            Bitmap bitmapFromView = BitmapUtils.getBitmapFromView(slContent);
            if (AppUtils.saveImageToGallery(getContext(), bitmapFromView)) {
                showToast(R.string.save_success);
            } else {
                showToast(R.string.save_failed);
            }
        }
    }

    /**
     * Writes the rendered layout as a quality-100 JPEG named by the current millisecond time,
     * under userId/share in the external files directory. For example, user 42 at time 1700 gives
     * 42/share/1700.jpg. An IOException is only printed, and sharePic still receives the file, so
     * a failed write can hand on an empty or missing file. The stream is not closed if compress or
     * flush throws.
     */
    private void share() {
        if (mvDetails.getVisibility() == View.VISIBLE) {
            mvDetails.snapshot(new MapView.OnSnapshotReady() {
                @Override
                public void onSnapshotReady(Bitmap mapBitmap) {
                    baseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mapBitmap != null) {
                                ivImage.setImageBitmap(mapBitmap);
                            }
                            //获取布局的bitmap
                            Bitmap bitmapFromView = BitmapUtils.getBitmapFromView(slContent);
                            // The path is built in the snapshot callback, so the file name's
                            // timestamp is taken when the snapshot arrives, not when the button
                            // was pressed.
                            File dir = new File(FileUtil.getExternalFilesDir() + File.separator + recordData.userId + File.separator + "share");
                            String imageName = System.currentTimeMillis() + ".jpg";
                            File file = new File(dir, imageName);
                            //文件夹
                            FileUtil.createFolder(file);

                            try {
                                FileOutputStream out = new FileOutputStream(file);
                                bitmapFromView.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            sharePic(file);
                        }
                    });
                }
            });
        } else {
            //获取布局的bitmap
            Bitmap bitmapFromView = BitmapUtils.getBitmapFromView(slContent);
            File dir = new File(FileUtil.getExternalFilesDir() + File.separator + recordData.userId + File.separator + "share");
            String imageName = System.currentTimeMillis() + ".jpg";
            File file = new File(dir, imageName);
            //文件夹
            FileUtil.createFolder(file);

            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmapFromView.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            sharePic(file);
        }

    }

    /**
     * Writes the same kind of JPEG as share, then opens PostNewsActivity with a one-element
     * imageList holding that file's absolute path and isInBackUpload set to false. The write
     * failure handling is the same, so the activity starts even if the file was not written.
     */
    private void shareCommunity() {
        if (mvDetails.getVisibility() == View.VISIBLE) {
            mvDetails.snapshot(new MapView.OnSnapshotReady() {
                @Override
                public void onSnapshotReady(Bitmap mapBitmap) {
                    baseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mapBitmap != null) {
                                ivImage.setImageBitmap(mapBitmap);
                            }
                            //获取布局的bitmap
                            Bitmap bitmapFromView = BitmapUtils.getBitmapFromView(slContent);
                            File dir = new File(FileUtil.getExternalFilesDir() + File.separator + recordData.userId + File.separator + "share");
                            String imageName = System.currentTimeMillis() + ".jpg";
                            File file = new File(dir, imageName);
                            //文件夹
                            FileUtil.createFolder(file);

                            try {
                                FileOutputStream out = new FileOutputStream(file);
                                bitmapFromView.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            Intent postNews = new Intent(getContext(), PostNewsActivity.class);
                            ArrayList<String> images = new ArrayList<>();
                            images.add(file.getAbsolutePath());
                            postNews.putExtra("imageList", images);
                            postNews.putExtra("isInBackUpload", false);

                            startActivity(postNews);
                        }
                    });
                }
            });
        } else {
            //获取布局的bitmap
            Bitmap bitmapFromView = BitmapUtils.getBitmapFromView(slContent);
            // Here dir is the full path of the JPEG itself, not its folder; it is passed to
            // createFolder, opened for writing and sent as the image path.
            File dir = new File(FileUtil.getExternalFilesDir() + File.separator + recordData.userId + File.separator + "share" + File.separator + System.currentTimeMillis() + ".jpg");
            //文件夹
            FileUtil.createFolder(dir);
            try {
                FileOutputStream out = new FileOutputStream(dir);
                bitmapFromView.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent postNews = new Intent(getContext(), PostNewsActivity.class);
            ArrayList<String> images = new ArrayList<>();
            images.add(dir.getAbsolutePath());
            postNews.putExtra("imageList", images);
            postNews.putExtra("isInBackUpload", false);

            startActivity(postNews);
        }

    }

    /**
     * The dialog is built once and reused on later taps. Both options open SysTakePhotoActivity
     * with ivImage's current pixel size; "pictures" sends TakePhoto_type 1 and "album" sends 2.
     * isFastClick drops quick repeat taps, and the chosen image comes back through
     * launcherTakePic.
     */
    private void showSelectDialog() {
        if (selectImageDialog == null) {
            selectImageDialog = new SelectImageDialogBase(context);
            selectImageDialog.setSelectImageDialogClickListener(new SelectImageDialogBase.SelectImageDialogClickListener() {
                @Override
                public void clickPictures() {
                    if (isFastClick()) {
                        return;
                    }
                    Intent intent = new Intent(getContext(), SysTakePhotoActivity.class);
                    intent.putExtra("TakePhoto_type", 1);
                    intent.putExtra("width", ivImage.getWidth());
                    intent.putExtra("height", ivImage.getHeight());
                    launcherTakePic.launch(intent);
                }

                @Override
                public void clickAlbum() {
                    if (isFastClick()) {
                        return;
                    }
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
     * Marks the fragment destroyed so a pending chart load does not commit, closes the picture
     * dialog, and unregisters from EventBus. The isRegistered check matches the guarded register
     * in onFragmentFirstVisible, which may never have run.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestroy = true;
        closeDialogSafety(selectImageDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }
}
