/*
 * Android Application subclass that sets up the app only in its main process: onCreate compares
 * the process name read from /proc with the package name and, on a match, runs three startup tasks
 * through StartupManager and waits on them. initFirst, initSecond and initThird hold the setup
 * work: shared view models, server settings, optional SDKs, database cleanup, video options and
 * one system broadcast receiver. That receiver handles screen, Bluetooth and call-state broadcasts
 * and forwards caller names to the connected device through sendToDev. Lifecycle callbacks
 * registered from initFirst's SDK block track the current activity and whether the app is in the
 * background.
 */
package com.belrerio.mema;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.multidex.MultiDex;
import androidx.startup.AppInitializer;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.mapbox.common.MapboxSDKCommonInitializer;
import com.mapbox.maps.loader.MapboxMapsInitializer;
import com.belrerio.mema.app.FirstStartUp;
import com.belrerio.mema.app.SecondStartUp;
import com.belrerio.mema.app.ThirdStartup;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.LedController;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceSettingEntity;
import com.belrerio.mema.db.entity.UserInfoEntity;
import com.belrerio.mema.db.entity.WarningEntity;
import com.belrerio.mema.eventbus.BleStatusChaneEvent;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.JumpCommDetailEvent;
import com.belrerio.mema.eventbus.JumpFollowEvent;
import com.belrerio.mema.eventbus.PushNotifyEvent;
import com.belrerio.mema.eventbus.UpdateLedEvent;
import com.belrerio.mema.network.NetworkStatusCallback;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.ninegrid.NineGridView;
import com.belrerio.mema.richtext.IImageLoader;
import com.belrerio.mema.richtext.XRichText;
import com.belrerio.mema.utils.ACache;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BleUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.SPUtils;
import com.belrerio.mema.utils.TransformationScale;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.utils.WorkUtils;
import com.belrerio.mema.viewmodel.CommunityViewModel;
import com.belrerio.mema.viewmodel.DeviceViewModel;
import com.belrerio.mema.viewmodel.ExerciseViewModel;
import com.belrerio.mema.viewmodel.HomeViewModel;
import com.belrerio.mema.viewmodel.RecordViewModel;
import com.belrerio.mema.viewmodel.RouteViewModel;
import com.belrerio.mema.viewmodel.ViewModelHelper;
import com.mob.MobSDK;
import com.mob.OperationCallback;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;
import com.rousetime.android_startup.StartupManager;
import com.rousetime.android_startup.model.LoggerLevel;
import com.rousetime.android_startup.model.StartupConfig;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.onAdaptListener;
import me.jessyan.autosize.utils.AutoSizeLog;
import me.jessyan.autosize.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    /**
     * Assigned in onCreate before the main-process check, so every process of the app has it once
     * onCreate has run, even though only the main process runs init.
     */
    public static MyApplication mInstance;
    /**
     * Incremented in onActivityCreated for every created activity; nothing in this class decreases
     * it.
     */
    public static int mAliveActivityCount = 0;
    /**
     * Holds the last activity seen in onActivityCreated, onActivityStarted or onActivityResumed,
     * and stays null unless registerActivityListener has been called.
     */
    private Activity app_activity;
    /**
     * resumeCount and pauseCount only grow, and the app counts as in the background whenever a
     * pause brings pauseCount level with resumeCount. Example: A resumes (1, 0), then A pauses (1,
     * 1), so isInBack becomes true; B resumes (2, 1), which clears isInBack and cancels
     * notifications. Moving from A to B passes through the background state too, because A pauses
     * before B resumes.
     */
    private int resumeCount;
    private int pauseCount;
    private boolean isInBack;
    /**
     * Fetched lazily on the first resume after the app was in the background.
     */
    private NotificationManager mNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
        mInstance = this;
        String packageName = mInstance.getPackageName();
        // When /proc cannot be read below API 28 the result is null, which fails the equals check
        // below, so init is skipped in that case as well.
        String processName = getProcessName(android.os.Process.myPid());
        Log.e(TAG, "processName==" + processName);
        // Other processes of this app skip all setup.
        if (packageName.equals(processName)) {
            init();
        }

    }

    /**
     * Runs the three startup tasks in one StartupManager with debug logging, and build(this) binds
     * the manager to this Application. start().await() is called from onCreate, so any waiting it
     * does blocks the main thread before onCreate returns.
     */
    private void init() {
        StartupConfig config = new StartupConfig.Builder()
                .setLoggerLevel(LoggerLevel.DEBUG)
                .build();
        new StartupManager.Builder()
                .setConfig(config)
                .addStartup(new FirstStartUp())
                .addStartup(new SecondStartUp())
                .addStartup(new ThirdStartup())
                .build(this)
                .start().await();
    }

    /**
     * Creates six view models through AndroidViewModelFactory.create, which puts them in no
     * ViewModelStore, so they live as long as ViewModelHelper holds them and are not cleared with
     * any activity. WorkManager.initialize throws IllegalStateException if WorkManager is already
     * initialized, so this method must not run twice in one process.
     */
    public void initFirst() {
        //初始化
        CommunityViewModel communityViewModel = new ViewModelProvider.AndroidViewModelFactory(this).create(CommunityViewModel.class);
        ViewModelHelper.getInstance().setCommunityViewModel(communityViewModel);
        RouteViewModel routeViewModel = new ViewModelProvider.AndroidViewModelFactory(this).create(RouteViewModel.class);
        ViewModelHelper.getInstance().setRouteViewModel(routeViewModel);
        DeviceViewModel deviceViewModel = new ViewModelProvider.AndroidViewModelFactory(this).create(DeviceViewModel.class);
        ViewModelHelper.getInstance().setDeviceViewModel(deviceViewModel);
        RecordViewModel recordViewModel = new ViewModelProvider.AndroidViewModelFactory(this).create(RecordViewModel.class);
        ViewModelHelper.getInstance().setRecordViewModel(recordViewModel);
        ExerciseViewModel exerciseViewModel = new ViewModelProvider.AndroidViewModelFactory(this).create(ExerciseViewModel.class);
        ViewModelHelper.getInstance().setExerciseViewModel(exerciseViewModel);
        HomeViewModel homeViewModel = new ViewModelProvider.AndroidViewModelFactory(this).create(HomeViewModel.class);
        ViewModelHelper.getInstance().setHomeViewModel(homeViewModel);
        //初始化WorkManager
        WorkManager.initialize(this, new Configuration.Builder()
                .setMinimumLoggingLevel(android.util.Log.DEBUG)
                .build());

        // isGooglePlay is assigned here, before the two checks below that read it.
        Constant.isGooglePlay = false;
        // Debug builds take their server settings from the saved environment choice, while release
        // builds use fixed sets.
        Constant.isInDebug = AppUtils.isApkInDebug(this);
        Constant.isUpdating = false;
        if (Constant.isInDebug) {
            // A cur_env value of 0, 1 or 2 selects one of three sets of the five server fields;
            // any other value leaves all five fields as they were.
            int curEnv = SPUtils.getInt("cur_env");
            switch (curEnv) {
                case 0:
                    Constant.endpoint = "cnweb.vendor.example";
                    Constant.bucketName = "vendor-oss";
                    Constant.defaultPendant = "http://cnweb.vendor.example/images/avatarPendant/0";
                    Constant.serverUrl = "https://test.vendor.example/password/";
                    Constant.mqttServer = "tcp://mqtt.vendor.example:1883";
                    break;
                case 1:
                    Constant.bucketName = "hk-vendor-oss";
                    Constant.endpoint = "oss-accelerate.aliyuncs.com";
                    Constant.defaultPendant = "http://hk-vendor-oss.oss-accelerate.aliyuncs.com/images/avatarPendant/0";
                    Constant.serverUrl = "https://dalu.vendor.example/password/";
                    Constant.mqttServer = "tcp://mqtt.vendor.example:1883";

                    break;
                case 2:
                    Constant.bucketName = "hk-vendor-oss";
                    Constant.endpoint = "enweb.vendor.example";
                    Constant.defaultPendant = "http://enweb.vendor.example/images/avatarPendant/0";
                    Constant.serverUrl = "https://api.vendor.example/password/";
                    Constant.mqttServer = "tcp://mqtt.vendor.example:1883";
                    break;
            }
        } else {
            // Release builds choose one of two fixed sets by isGooglePlay.
            if (Constant.isGooglePlay) {
                Constant.bucketName = "hk-vendor-oss";
                Constant.endpoint = "enweb.vendor.example";
                Constant.defaultPendant = "http://enweb.vendor.example/images/avatarPendant/0";
                Constant.serverUrl = "https://api.vendor.example/password/";
                Constant.mqttServer = "tcp://mqtt.vendor.example:1883";
            } else {
                Constant.bucketName = "hk-vendor-oss";
                Constant.endpoint = "oss-accelerate.aliyuncs.com";
                Constant.defaultPendant = "http://hk-vendor-oss.oss-accelerate.aliyuncs.com/images/avatarPendant/0";
                Constant.serverUrl = "https://dalu.vendor.example/password/";
                Constant.mqttServer = "tcp://mqtt.vendor.example:1883";
            }
        }


        // The SDK block runs every time when isGooglePlay is true, and otherwise only while the
        // isFirst preference is true. When it is skipped there is no crash reporting, push
        // receiver, network callback, activity tracking, Mapbox or screen adaptation, and
        // getCurrentActivity returns null.
        if (Constant.isGooglePlay) {
            //初始化腾讯bugly
            initCrash();
            //初始化facebox
            initFacebox();
            //隐私状态合规
            submitPolicyGrantResult();
            //判断网络状态
            initNetState();
            //注册所有activity监听
            registerActivityListener();
            //初始化mapbox
            initMapbox();
            //初始化屏幕适配方案
            initScreenAdapter();
        } else {
            if (SPUtils.getBoolean("isFirst")) {
                //初始化腾讯bugly
                initCrash();
                //初始化facebox
                initFacebox();
                //隐私状态合规
                submitPolicyGrantResult();
                //判断网络状态
                initNetState();
                //注册所有activity监听
                registerActivityListener();
                //初始化mapbox
                initMapbox();
                //初始化屏幕适配方案
                initScreenAdapter();
            }
        }

        // Installs the image loader that XRichText uses. Remote paths are fetched once as a bitmap
        // and, when that load succeeds, fetched again into the view; other paths go straight into
        // the view. In both cases imageHeight picks the layout: above 0, the view gets
        // MATCH_PARENT width, that fixed height, a 10 px bottom margin and centerCrop; at 0 or
        // below, it keeps its layout params and loads through TransformationScale. Both cases use
        // img_load_fail as the placeholder and error image.
        XRichText.getInstance().setImageLoader(new IImageLoader() {
            @Override
            public void loadImage(String imagePath, ImageView imageView, int imageHeight) {
                Log.e("---", "imageHeight: " + imageHeight);
                if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
                    // onResourceReady starts the request that fills the view, so the view changes
                    // only after this first load of the same path has succeeded.
                    Glide.with(MyApplication.this.getApplicationContext()).asBitmap().load(imagePath).dontAnimate()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    if (imageHeight > 0) {
                                        RelativeLayout.LayoutParams parmas = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
                                        // LayoutParams margins are in pixels, so this is 10 px,
                                        // not 10 dp.
                                        parmas.bottomMargin = 10;
                                        imageView.setLayoutParams(parmas);
                                        Glide.with(MyApplication.this.getApplicationContext()).asBitmap().load(imagePath).centerCrop().placeholder(R.drawable.img_load_fail).error(R.drawable.img_load_fail).into(imageView);
                                    } else {
                                        Glide.with(MyApplication.this.getApplicationContext()).asBitmap().load(imagePath).placeholder(R.drawable.img_load_fail).error(R.drawable.img_load_fail).into(new TransformationScale(imageView));
                                    }
                                }
                            });
                } else {
                    // Applies the same height rule as the remote branch, without the preliminary
                    // load.
                    if (imageHeight > 0) {
                        RelativeLayout.LayoutParams parmas = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
                        parmas.bottomMargin = 10;
                        imageView.setLayoutParams(parmas);
                        Glide.with(MyApplication.this.getApplicationContext()).asBitmap().load(imagePath).centerCrop().placeholder(R.drawable.img_load_fail).error(R.drawable.img_load_fail).into(imageView);
                    } else {
                        Glide.with(MyApplication.this.getApplicationContext()).asBitmap().load(imagePath).placeholder(R.drawable.img_load_fail).error(R.drawable.img_load_fail).into(new TransformationScale(imageView));
                    }
                }

            }
        });
    }

    /**
     * Loads user preferences and language, installs the RxJava error handler, then sets up
     * networking, the GreenDao database, sensors and Bluetooth before reading any user data. The
     * DbUtils queries later in this method all come after initGreenDao. When there is no stored
     * user, only the per-user steps are skipped.
     */
    public void initSecond() {
        Constant.isReadMul = SPUtils.getBoolean("Key_read_mul", true);
        String aa = AppUtils.getLanguageLocal(this);
        // Chinese is assumed when the app locale equals Config.CHINESE or the literal zh_CN; any
        // other value, null included, gives false.
        Constant.isChinese = Config.CHINESE.equals(aa) || "zh_CN".equals(aa);
        Constant.cusLanguage = aa;
        Log.e(TAG, "cusLanguage==" + Constant.cusLanguage);
        Constant.loadAllDevice();
        Constant.initLanguage();
        // After this call, errors that RxJava cannot deliver to a subscriber are printed instead
        // of reaching the thread's uncaught-exception handler.
        setRxJavaErrorHandler();
        //初始化网络请求
        RetrofitUtils.init();
        //初始化GreenDao
        DbUtils.initGreenDao(this);
        //初始化所有的传感器
        DbUtils.initAllSensor();
        //初始化蓝牙
        BleUtils.initBle(this);
        // The saved current-user id selects the profile; when DbUtils finds no user for it, the
        // per-user steps in this block are skipped.
        long userId = SPUtils.getLong("current_user");
        UserInfoEntity userInfoEntity = DbUtils.getUsrById(userId);
        if (userInfoEntity != null) {
            UserInfoHelper.getInstance().setUserInfoEntity(userInfoEntity);
            // A temperature unit of -1 is replaced by the general unit, so later reads of
            // getUnitTemperature return the same unit as getUnit.
            if (UserInfoHelper.getInstance().getUnitTemperature() == -1) {
                UserInfoHelper.getInstance().setUnitTemperature(UserInfoHelper.getInstance().getUnit());
            }
            //删除未配对的设备
            DbUtils.deleteNoPairDevice(userInfoEntity.getUserId());
            WarningEntity warningEntity = DbUtils.queryWarningEntity(userInfoEntity.getUserId());
            //处理异常数据
            if (warningEntity.getMaxCadenceValue() > 300) {
                warningEntity.setMaxCadenceValue(300);
            }
            if (warningEntity.getMaxHeartValue() > 250) {
                warningEntity.setMaxHeartValue(250);
            }
            DbUtils.updateWarningEntity(warningEntity);
            // Night mode is read from the same warning record, so with no user it keeps its
            // previous value.
            Constant.isNightMode = warningEntity.getIsNightMode();
        }
        //删除路书历史数据
        DbUtils.clearRouteHistory();
        // Only the call to ACache.get matters here, and its return value is dropped.
        ACache.get(this);
        WorkUtils.getStravaSecretWork();
        // NineGridView images load through GlideUtils with the Application instead of the context
        // passed in, and getCacheImage returns null, so no cached bitmap is offered.
        NineGridView.setImageLoader(new NineGridView.ImageLoader() {
            @Override
            public void onDisplayImage(Context context, ImageView imageView, String url) {
                GlideUtils.loadImgByUrl(MyApplication.mInstance, imageView, url);
            }

            @Override
            public Bitmap getCacheImage(String url) {
                return null;
            }
        });
        DbUtils.clearAllRecordMerge();
        DbUtils.reSetAllLedDev();
    }

    /**
     * Sets a one-entry option list on GSYVideoManager and makes IjkPlayerManager the player. It
     * then registers broadcastReceiver for screen on and off, Bluetooth state and call state.
     */
    public void initThird() {
        VideoOptionModel videoOptionModel =
                new VideoOptionModel(4, "enable-accurate-seek", 1);
        List<VideoOptionModel> list = new ArrayList<>();
        list.add(videoOptionModel);
        GSYVideoManager.instance().setOptionModelList(list);
        PlayerFactory.setPlayManager(IjkPlayerManager.class);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // From API 33 the receiver is registered through ApiCompat with RECEIVER_NOT_EXPORTED;
        // earlier versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            ApiCompat.registerReceiver(this, broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }
    }

    /**
     * Sends a call notice to the connected device only when all three conditions hold. The
     * DeviceViewModel's setting value must exist with informationSwitch 1, a DeviceSettingEntity
     * must exist for the current user and the controller's MAC, and that entity's callEnable must
     * be null or 1. Example: callEnable 0 sends nothing. ViewModelHelper must already hold the
     * DeviceViewModel, which initFirst stores, before a call broadcast arrives.
     */
    private void sendToDev(int notificationType, String notificationTitle, final String notificationText) {
        Log.e(TAG, "notificationText==" + notificationText);
        if (ViewModelHelper.getInstance().getDeviceViewModel().getDeviceSettingBean().getValue() != null &&
                ViewModelHelper.getInstance().getDeviceViewModel().getDeviceSettingBean().getValue().getInformationSwitch() == 1) {
            final DeviceSettingEntity deviceSettingEntity = DbUtils.queryDeviceSetting(UserInfoHelper.getInstance().getUserId(), DeviceController.getInstance().getMac());
            if (deviceSettingEntity != null) {
                if (deviceSettingEntity.getCallEnable() == null || deviceSettingEntity.getCallEnable() == 1) {
                    DeviceController.getInstance().sendNoticeMsg(notificationType, notificationTitle, notificationText);
                }
            }
        }
    }


    /**
     * Receives the four actions registered in initThird and dispatches on the action string; an
     * intent with any other action does nothing.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {//context:上下文对象，intent:意图

            if (null != intent) {//当传递过来的intent不为null时
                // Screen off and screen on both trigger the same location refresh.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    Log.e("HomeActivity", "ACTION_SCREEN_OFF");
                    LocationHelper.getInstance().getCurLocation();
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    Log.e("HomeActivity", "ACTION_SCREEN_ON");
                    LocationHelper.getInstance().getCurLocation();
                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    // A missing EXTRA_STATE reads as 10. States 10 and 13 take the disabled path
                    // and 11 and 12 the enabled path; any other value changes no flags, but the
                    // three events below are still posted.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 10);
                    Log.e(TAG, "state==" + state);
                    switch (state) {
                        case 10:
                        case 13:
                            Constant.isBleEnable = false;
                            DeviceController.getInstance().onBluetoothDisabled();
                            LedController.onBluetoothDisabled();
                            // isUpdating is cleared only on the disabled path.
                            Constant.isUpdating = false;
                            break;
                        case 11:
                        case 12:
                            Constant.isBleEnable = true;
                            DeviceController.getInstance().onBluetoothEnabled();
                            LedController.onBluetoothEnabled();
                            break;
                        default:
                            break;
                    }
                    // These three events are posted on the default EventBus for every Bluetooth
                    // state broadcast, whichever branch ran above.
                    EventBus.getDefault().post(new BleStatusChaneEvent());
                    EventBus.getDefault().post(new DevStatusChangeEvent());
                    EventBus.getDefault().post(new UpdateLedEvent());
                } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                    // Call-state broadcasts are ignored without READ_PHONE_STATE, and also when
                    // they carry no incoming number.
                    if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                        // phoneNumber and contactName are public fields that each call-state
                        // broadcast overwrites, so they hold the latest call.
                        phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                        Log.e(TAG, "phoneNumber==" + phoneNumber);
                        if (phoneNumber != null) {
                            try {
                                String str = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                                Log.e(TAG, "state==" + str);
                                // Without READ_CONTACTS the name is null, and getCallerName
                                // returns an empty string when no contact matches.
                                // TextUtils.isEmpty treats both cases alike, so the number is sent
                                // in either case.
                                if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_CONTACTS)) {
                                    contactName = getCallerName(phoneNumber);
                                } else {
                                    contactName = null;
                                }
                                Log.e(TAG, "contactName==" + contactName);
                                // IDLE sends type 1 and RINGING sends type 0, each with the same
                                // string as title and text; other states, such as OFFHOOK, send
                                // nothing. Example: a ringing call from a number not in contacts
                                // gives sendToDev(0, number, number).
                                if (TelephonyManager.EXTRA_STATE_IDLE.equals(str)) {
                                    if (TextUtils.isEmpty(contactName)) {
                                        sendToDev(1, phoneNumber, phoneNumber);
                                    } else {
                                        sendToDev(1, contactName, contactName);
                                    }
                                } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(str)) {
                                    if (TextUtils.isEmpty(contactName)) {
                                        sendToDev(0, phoneNumber, phoneNumber);
                                    } else {
                                        sendToDev(0, contactName, contactName);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }

        }
    };

    public String phoneNumber;
    public String contactName;

    /**
     * Looks the number up through ContactsContract.PhoneLookup, whose filter URI takes the
     * Uri-encoded number as its last segment, and returns DISPLAY_NAME from the first row. Returns
     * an empty string, never null, when the query gives no cursor, no rows or no such column. An
     * exception from query is not caught here; in the receiver it falls into the surrounding
     * catch.
     */
    private String getCallerName(String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        String sortOrder = null;
        String callerName = null;
        Cursor cursor = getContentResolver().query(uri, projection, null, null, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                if (index != -1) {
                    callerName = cursor.getString(index);
                }
            }
            // Closed after the read on every path where a cursor was returned.
            cursor.close();
        }
        return callerName != null ? callerName : "";
    }


    /**
     * Registers NetworkStatusCallback for networks with Wi-Fi or cellular transport; a request
     * with several transport types matches a network that has any one of them. Nothing is
     * registered without ACCESS_NETWORK_STATE.
     */
    public void initNetState() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_NETWORK_STATE)) {
            NetworkStatusCallback networkCallback = new NetworkStatusCallback();
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.registerNetworkCallback(
                        new NetworkRequest.Builder()
                                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                                .build(),
                        networkCallback);
            }
        }
    }


    /**
     * Reads the name from /proc/<pid>/cmdline. The file pads the name with NUL characters, which
     * trim() removes because they are below U+0020. For example, "com.x\0\0" becomes "com.x".
     * Where /proc can't be read (a host that is not Android), the name the framework gives the
     * process is used.
     */
    private static String getProcessName(int pid) {
        String processName = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            // cmdline holds no line break, so readLine returns its whole content.
            processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // The framework name is used only when the read gave null and the device runs API 28 or
        // later; otherwise null is returned.
        if (processName == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        }
        return processName;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by onCreate and everything it starts.
        MultiDex.install(this);
    }

    private void setRxJavaErrorHandler() {

        // Replaces any global RxJava error handler set earlier; this handler only prints the stack
        // trace.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 初始化屏幕适配方案
     */
    public void initScreenAdapter() {
        // Sizes scale by width from a 375 x 812 dp design.
        AutoSizeConfig.getInstance().setBaseOnWidth(true)
                .setDesignWidthInDp(375)
                .setDesignHeightInDp(812)
                .setOnAdaptListener(new onAdaptListener() {
                    @Override
                    public void onAdaptBefore(Object target, Activity activity) {

                        // Before each activity is adapted, the shared AutoSizeConfig takes that
                        // activity's current screen size and orientation. Landscape swaps the
                        // design to 812 x 375 dp and portrait restores 375 x 812, so a landscape
                        // activity scales against a design width of 812 dp.
                        AutoSizeConfig.getInstance().setScreenWidth(ScreenUtils.getScreenSize(activity)[0]);
                        AutoSizeConfig.getInstance().setScreenHeight(ScreenUtils.getScreenSize(activity)[1]);
                        if (activity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                            //横向
                            AutoSizeConfig.getInstance().setDesignWidthInDp(812).setDesignHeightInDp(375);
                        } else {
                            //竖向
                            AutoSizeConfig.getInstance().setDesignWidthInDp(375).setDesignHeightInDp(812);

                        }
                    }

                    @Override
                    public void onAdaptAfter(Object target, Activity activity) {
                        AutoSizeLog.e(String.format(Locale.ENGLISH, "%s onAdaptAfter!", target.getClass().getName()));
                    }
                });
    }

    /**
     * Both branches return mInstance; a null instance is only logged, so callers still receive
     * null.
     */
    public static MyApplication getInstance() {
        if (mInstance != null) {
            return mInstance;
        } else {
            Log.e(TAG, "mInstance==NULL");
            return mInstance;
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.e(TAG, "onTerminate");
    }

    /**
     * Null until registerActivityListener has been called and an activity has been created,
     * started or resumed.
     */
    public Activity getCurrentActivity() {
        return app_activity;
    }

    /**
     * Called from initFirst's SDK block in this class. Its callbacks keep app_activity, the resume
     * and pause counts, and isInBack current.
     */
    public void registerActivityListener() {
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                app_activity = activity;
                Log.e(TAG, "onActivityCreated==" + activity.getClass().getSimpleName() + ",savedInstanceState==" + savedInstanceState);

                mAliveActivityCount++;
                // A non-null savedInstanceState means the system is recreating this activity from
                // saved state. Instead of restoring it, the activity is finished and this
                // package's launch intent is started with FLAG_ACTIVITY_CLEAR_TOP from the
                // application context.
                if (savedInstanceState != null) {
                    activity.finish();
                    Intent i = MyApplication.this.getApplicationContext().getPackageManager().
                            getLaunchIntentForPackage(MyApplication.this.getApplicationContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    MyApplication.this.getApplicationContext().startActivity(i);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                app_activity = activity;
                Log.e(TAG, "onActivityStarted==" + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                app_activity = activity;
                resumeCount++;
                Log.e(TAG, "onActivityResumed==" + activity.getClass().getSimpleName());
                Log.e(TAG, "resumeCount==" + resumeCount);
                // The first resume after the app was in the background clears isInBack and cancels
                // all notifications this app has shown.
                if (isInBack) {
                    isInBack = false;
                    if (mNotificationManager == null) {
                        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    }
                    mNotificationManager.cancelAll();
                    Log.e(TAG, "mNotificationManager.cancelAll()");
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                pauseCount++;
                Log.e(TAG, "onActivityPaused==" + activity.getClass().getSimpleName());
                Log.e(TAG, "pauseCount==" + pauseCount);
                // Equal counts mean every activity that resumed has since paused.
                if (pauseCount == resumeCount) {
                    isInBack = true;
                }
                Log.e(TAG, "isInBack==" + isInBack);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.e(TAG, "onActivityStopped==" + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.e(TAG, "onActivitySaveInstanceState==" + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.e(TAG, "onActivityDestroyed==" + activity.getClass().getSimpleName());
            }
        });
    }

    /**
     * Initializes the Facebook SDK, then reports app activation to AppEventsLogger.
     */
    public void initFacebox() {
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);
    }

    /**
     * Runs the two Mapbox initializers on demand through AppInitializer.
     */
    public void initMapbox() {
        //初始化mapbox
        AppInitializer.getInstance(this).initializeComponent(MapboxMapsInitializer.class);
        AppInitializer.getInstance(this).initializeComponent(MapboxSDKCommonInitializer.class);
    }

    /**
     * Starts Bugly crash reporting with the device model attached to reports.
     */
    public void initCrash() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setUploadProcess(true); // 允许主进程上传数据
        strategy.setDeviceModel(Build.MODEL);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true, strategy);
    }

    /**
     * Tells MobSDK the privacy policy was accepted, then adds the push receiver; the outcome of
     * the submit is only logged.
     */
    public void submitPolicyGrantResult() {
        MobSDK.submitPolicyGrantResult(true, new OperationCallback<Void>() {
            public void onComplete(Void data) {
                Log.e("MyApplication", "submitPolicyGrantResult  onComplete");
            }

            public void onFailure(Throwable t) {
                Log.e("MyApplication", "submitPolicyGrantResult  onFailure");
            }
        });
        MobPush.addPushReceiver(new MobPushReceiver() {
            public void onCustomMessageReceive(Context context, MobPushCustomMessage message) {
                System.out.println("MobPush onCustomMessageReceive:" + message.toString());
            }

            // Each received notification posts a PushNotifyEvent on the default EventBus.
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage message) {
                System.out.println("MobPush onNotifyMessageReceive:" + message.toString());
                //刷新消息
                EventBus.getDefault().post(new PushNotifyEvent());
            }

            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage message) {
                System.out.println("MobPush onNotifyMessageOpenedReceive:" + message.toString());
                // The pushData extra must be JSON with integer type and page and a string param.
                // Type 0 returns before the badge update. Type 1 with page 1 posts
                // JumpCommDetailEvent with param parsed as an int, page 2 posts JumpFollowEvent
                // with a long, and other pages post nothing. Any other type opens param as a web
                // address. Example: {"type":1,"page":2,"param":"42"} posts JumpFollowEvent(42). A
                // missing key, a null pushData or an unparsable param throws, is printed by the
                // catch, and skips setBadgeCounts.
                try {
                    Map<String, String> map = message.getExtrasMap();
                    String pushData = map.get("pushData");
                    JSONObject pushDataObj = new JSONObject(pushData);
                    int type = pushDataObj.getInt("type");
                    int page = pushDataObj.getInt("page");
                    String param = pushDataObj.getString("param");
                    Log.e(TAG, "MobPush type==" + type);
                    Log.e(TAG, "MobPush page==" + page);
                    Log.e(TAG, "MobPush param==" + param);
                    switch (type) {
                        case 0:
                            return;
                        case 1:
                            if (page == 1) {
                                EventBus.getDefault().post(new JumpCommDetailEvent(Integer.parseInt(param)));
                            } else if (page == 2) {
                                EventBus.getDefault().post(new JumpFollowEvent(Long.parseLong(param)));
                            }
                            break;
                        default:
                            //打开网页
                            AppUtils.openWeb(MyApplication.this, param);
                            break;
                    }
                    MobPush.setBadgeCounts(message.getAndroidBadge());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onTagsCallback(Context context, String[] tags, int operation, int errorCode) {
                System.out.println("MobPush onTagsCallback:" + operation + "  " + errorCode);
            }

            public void onAliasCallback(Context context, String alias, int operation, int errorCode) {
                System.out.println("MobPush onAliasCallback:" + alias + "  " + operation + "  " + errorCode);
            }
        });
    }


}
