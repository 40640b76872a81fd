/*
 * Provides an abstract base for the app's screens. It bundles loading and toast helpers, a
 * per-screen language override, runtime permission flows, in-app update download and install, and
 * window-inset helpers. onCreate registers a locale-change receiver and this object as an EventBus
 * subscriber, and takes the shared view models from ViewModelHelper; onDestroy undoes the
 * registrations and closes the dialogs it owns. Each check method either fires its matching onGet
 * hook or requests permissions under a request code. onPermissionsGranted and onActivityResult
 * send that code back into the same check with needPer false, so a grant re-enters the check and
 * reaches the hook.
 */
package com.belrerio.mema.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.belrerio.mema.LoginActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SlopeHelpActivity;
import com.belrerio.mema.MyWebViewActivity;
import com.belrerio.mema.bean.SensorValueBean;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.bean.CommandEntity;
import com.belrerio.mema.constant.PermissionRequestCode;
import com.belrerio.mema.dialog.AppUpdateDialog;
import com.belrerio.mema.dialog.LoadingDialog;
import com.belrerio.mema.dialog.PermissionsTipDialog;
import com.belrerio.mema.eventbus.AppUpdateEvent;
import com.belrerio.mema.eventbus.GetLocSuccessEvent;
import com.belrerio.mema.eventbus.UserLogoutEvent;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.response.AppUpdateResponse;
import com.belrerio.mema.network.download.FileDownloadCallback;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BleUtils;
import com.belrerio.mema.utils.ClickUtil;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.IntentUtils;
import com.belrerio.mema.utils.KeyboardUtil;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.SPUtils;
import com.belrerio.mema.utils.ShareUtil;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.ToastUtils;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.viewmodel.CommunityViewModel;
import com.belrerio.mema.viewmodel.DeviceViewModel;
import com.belrerio.mema.viewmodel.ExerciseViewModel;
import com.belrerio.mema.viewmodel.HomeViewModel;
import com.belrerio.mema.viewmodel.RecordViewModel;
import com.belrerio.mema.viewmodel.RouteViewModel;
import com.belrerio.mema.viewmodel.ViewModelHelper;
import com.trello.rxlifecycle4.android.ActivityEvent;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Subclasses override the empty onGet and onGet...Fail hooks to react to permission results. They
 * call the check methods, dialogs and navigation helpers instead of repeating them per screen; all
 * state here is per activity except the view models, which are shared.
 */
public abstract class BaseActivity extends RxAppCompatActivity
        implements EasyPermissions.PermissionCallbacks, PermissionCallBack, PermissionRequestCode {
    private static final String TAG = "BaseActivity";
    /**
     * Created on first use and reused by both show methods, so the most recent call decides
     * whether the spinner can be cancelled.
     */
    private LoadingDialog loading;
    /**
     * Holds only the most recent settings prompt; each permanent denial replaces it with a new
     * one.
     */
    private AppSettingsDialog appSettingsDialog;
    /**
     * Last location-service prompt built by the check methods; onDestroy closes it so the window
     * does not outlive the activity.
     */
    private Dialog alertDialog;
    /**
     * Also acts as a gate: installApp and launcherInstallPer only start the installer while this
     * dialog is still showing, so closing it cancels the install step.
     */
    private AppUpdateDialog appUpdateDialog;
    /**
     * Carries the APK path across the trip to the unknown-sources settings screen; installApp sets
     * it just before launching launcherInstallPer, which reads it on return.
     */
    private String filePath;
    private PermissionsTipDialog permissionsTipDialog;
    /**
     * These six references come from the ViewModelHelper singleton in onCreate, so every activity
     * sees the same instances and they stay null until onCreate has run.
     */
    public RouteViewModel routeViewModel;
    public CommunityViewModel communityViewModel;
    public RecordViewModel recordViewModel;
    public DeviceViewModel deviceViewModel;
    public ExerciseViewModel exerciseViewModel;
    public HomeViewModel homeViewModel;

    /**
     * 显示loading
     */
    public void showLoadingDialog() {
        // The first check avoids posting work for a screen that is already closing.
        if (isFinishing() || isDestroyed()) return;
        runOnUiThread(() -> {
            // Repeated inside the runnable because, when called off the main thread, the runnable
            // is queued and the activity may start finishing before it runs; showing a dialog on a
            // dead window would fail.
            if (isFinishing() || isDestroyed()) return;
            if (loading == null) {
                loading = new LoadingDialog(BaseActivity.this);
            }
            // The flags are reset on every show because the same instance is shared with
            // showNoCancelLoadingDialog, which sets them to false.
            loading.setCancelable(true);
            loading.setCanceledOnTouchOutside(true);
            loading.show();
        });
    }

    /**
     * 显示不可取消的loading
     */
    public void showNoCancelLoadingDialog() {
        if (isFinishing() || isDestroyed()) return;
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) return;
            if (loading == null) {
                loading = new LoadingDialog(BaseActivity.this);
            }
            loading.setCancelable(false);
            loading.setCanceledOnTouchOutside(false);
            loading.show();
        });
    }

    /**
     * 隐藏loading
     */
    public void hideLoadingDialog() {
        // There is no finishing check here, because onDestroy calls this too. Any exception from
        // hideDialog is printed and swallowed so hiding never throws to the caller.
        runOnUiThread(() -> {
            try {
                if (loading != null && loading.isShowing()) {
                    loading.hideDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void showToast(final String msg) {
        // Posting to the UI thread lets background callbacks, such as the download failure
        // handler, show toasts directly.
        runOnUiThread(() -> ToastUtils.show(msg));
    }

    public void showToast(final int resId) {
        // The string is resolved inside the runnable, so it uses the resources as configured when
        // the toast actually runs.
        runOnUiThread(() -> ToastUtils.show(getString(resId)));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content draws under the system bars from here on; setApplyStatusBars and
        // setApplyNavigationBars add the bar sizes back as padding where a screen needs it.
        EdgeToEdge.enable(this);
        //注册广播-监听系统语言改变
        IntentFilter filter = new IntentFilter();
        // Only the system locale-change action is filtered, so baseReceiverC reacts to nothing
        // else.
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // From API 33 a receiver registered at runtime has to state whether it is exported;
        // NOT_EXPORTED still receives system broadcasts such as this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(baseReceiverC, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(baseReceiverC, filter);
        }

        // All six come from one singleton, so a change made in one screen, for example to
        // deviceViewModel.mSensorList, is visible in every other screen.
        routeViewModel = ViewModelHelper.getInstance().getRouteViewModel();
        communityViewModel = ViewModelHelper.getInstance().getCommunityViewModel();
        recordViewModel = ViewModelHelper.getInstance().getRecordViewModel();
        deviceViewModel = ViewModelHelper.getInstance().getDeviceViewModel();
        exerciseViewModel = ViewModelHelper.getInstance().getExerciseViewModel();
        homeViewModel = ViewModelHelper.getInstance().getHomeViewModel();
        // EventBus throws if the same subscriber registers twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        // Only calls super; subclasses override this as needed.
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Only calls super; subclasses override this as needed.
        super.onPause();
    }


    /**
     * 接收语言改变的通知,关闭页面
     */
    private final BroadcastReceiver baseReceiverC = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is rechecked even though the filter already limits it. Finishing closes
            // the screen on any system language change; a screen opened later goes through
            // attachBaseContext and changeAppLanguage again.
            if (intent != null && Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping happens before onCreate, so layouts inflated later already resolve strings in
        // the language chosen in Constant.cusLanguage.
        super.attachBaseContext(changeAppLanguage(newBase));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can bring the system locale back into the resources, so the
        // custom locale is applied again; the returned context is ignored because the method
        // changes the shared Resources in place.
        changeAppLanguage(BaseActivity.this);
    }

    /**
     * Reads Constant.cusLanguage and maps each known tag to a Locale, for example "zh_rTW" to
     * zh-TW, or "zh" and "zh_CN" to one Chinese locale. A null or empty tag returns the context
     * untouched, and an unknown tag leaves locale null, so the configuration is not changed. It
     * always returns the same context object it was given, after updating its Resources
     * configuration in place.
     */
    private Context changeAppLanguage(Context context) {
        String sta = Constant.cusLanguage;
        Log.e("BaseActivity", "sta==" + sta);
        if (sta == null || "".equals(sta)) {
            return context;
        }
        //未匹配的语言不修改配置
        Locale locale = null;
        switch (sta) {
            case "zh_rTW":
                locale = new Locale("zh", "TW");
                break;
            case "en":
            case "en_US":
                locale = new Locale("en", Locale.ENGLISH.getCountry());
                break;
            case "zh":
            case "zh_CN":
                locale = new Locale("zh", Locale.CHINESE.getCountry());
                break;
            case "fr":
                locale = new Locale("fr", "FR");
                break;
            case "de":
                locale = new Locale("de", "DE");
                break;
            case "it":
                locale = new Locale("it", "IT");
                break;
            case "es":
                locale = new Locale("es", "ES");
                break;
            case "pl":
                locale = new Locale("pl", "PL");
                break;
            case "nl":
                locale = new Locale("nl", "NL");
                break;
            case "pt":
                locale = new Locale("pt", "PT");
                break;
            case "tr":
                locale = new Locale("tr", "TR");
                break;
            case "ru":
                locale = new Locale("ru", "RU");
                break;
            case "ro":
                locale = new Locale("ro", "RO");
                break;
            case "in":
                locale = new Locale("in", "IN");
                break;
            case "vi":
                locale = new Locale("vi", "VI");
                break;
            case "ko":
                locale = new Locale("ko", "KR");
                break;
            case "ja":
                locale = new Locale("ja", "JA");
                break;
            case "th":
                locale = new Locale("th", "th");
                break;
        }
        // getConfiguration returns the live Configuration of these resources; it is changed and
        // then pushed back through updateConfiguration with the current display metrics.
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        // Only a matched tag writes the locale, so an unsupported value keeps whatever language
        // the resources already had.
        if (locale != null) {
            config.locale = locale;
            resources.updateConfiguration(config, dm);
        }
        return context;
    }

    protected void changeDevice() {
        // Delegates to the DeviceController singleton, so the switch affects every screen, not
        // just this one.
        DeviceController.getInstance().changeDevice();
    }

    /**
     * 向穿戴设备发送指令
     *
     * @param commandEntity
     */
    public void sendCommandData(CommandEntity commandEntity) {
        // Forwards to the DeviceController singleton; the command is not queued or checked here.
        DeviceController.getInstance().sendCommandEntity(commandEntity);
    }

    /**
     * 登出用户
     */
    public void userLogout() {
        // The order matters. The spinner is hidden, the stored current user is set to -1, the
        // cached user info is cleared, the login screen is started, and then UserLogoutEvent is
        // posted. In userLogoutEvent every registered screen other than LoginActivity finishes,
        // including this one.
        hideLoadingDialog();
        SPUtils.putLong("current_user", -1);
        UserInfoHelper.getInstance().setUserInfoEntity(null);
        startActivity(new Intent(this, LoginActivity.class));

        EventBus.getDefault().post(new UserLogoutEvent());
    }

    /**
     * 更新传感器列表中指定位置的数据
     *
     * @param sensorValueBean
     * @param position
     */
    protected void updateSensorList(@NonNull SensorValueBean sensorValueBean, int position) {
        // Replaces the entry at position in the shared list in deviceViewModel, so every screen
        // that reads that list sees the new value.
        deviceViewModel.mSensorList.set(position,sensorValueBean);
    }

    protected void deleteSensorList(@NonNull SensorValueBean sensorValueBean) {
        // Removes by the bean's equality, so the entry does not need to be at a known position.
        deviceViewModel.mSensorList.remove(sensorValueBean);
    }

    protected void clearScanList() {
        // Empties the shared scan results for every screen at once.
        deviceViewModel.mScanList.clear();
    }


    //跳转页面------------------start-------------------------
    public void showUserAgreement(){
        // showType is sent as a String extra; the helpers below use the values "1" to "4" and "6".
        Intent intent = new Intent(this,MyWebViewActivity.class);
        intent.putExtra("showType","1");
        startActivity(intent);
    }

    public void showUserLogout(){
        Intent intent = new Intent(this,MyWebViewActivity.class);
        intent.putExtra("showType","2");
        // Only the logout page also passes a confirm-button label through IntentUtils.confirmText.
        intent.putExtra(IntentUtils.confirmText,getString(R.string.agree_cancel));
        startActivity(intent);
    }

    public void showPrivacyPolicy(){
        Intent intent = new Intent(this,MyWebViewActivity.class);
        intent.putExtra("showType","3");
        startActivity(intent);
    }

    public void showSensorHelp(){
        Intent intent = new Intent(this,MyWebViewActivity.class);
        intent.putExtra("showType","4");
        startActivity(intent);
    }

    public void showConnectHelp(){
        Intent intent = new Intent(this,MyWebViewActivity.class);
        intent.putExtra("showType","6");
        startActivity(intent);
    }

    /**
     * Converts the int to a String so the extra keeps the same type as in the fixed-page helpers
     * above.
     */
    public void showH5(int showType){
        Intent intent = new Intent(this,MyWebViewActivity.class);
        intent.putExtra("showType",String.valueOf(showType));
        startActivity(intent);
    }

    public void showH5(int showType,int mapType){
        Intent intent;
        // showType 10 opens SlopeHelpActivity without mapType; any other value opens
        // MyWebViewActivity and also carries mapType as an int extra.
        if (showType == 10){
            intent = new Intent(this,SlopeHelpActivity.class);
        }else{
            intent = new Intent(this,MyWebViewActivity.class);
            intent.putExtra("mapType",mapType);
        }
        intent.putExtra("showType",String.valueOf(showType));
        startActivity(intent);
    }

    //跳转页面------------------end------------------------------


    //申请权限-----------------start---------------------------
    public void checkLocAndNotifPermissions(boolean needPer) {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.POST_NOTIFICATIONS"};
        } else {
            permissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        }

        if (EasyPermissions.hasPermissions(this, permissions)) {
            if (AppUtils.isOpenLocationService(this)) {
                LocationHelper.getInstance().getCurLocation();
                onGetLocSuccess();
                EventBus.getDefault().post(new GetLocSuccessEvent());
            } else {
                alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.prompt)
                        .setMessage(R.string.no_access_location)
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            dialog.dismiss();
                            showToast(R.string.openGPSFailure);
                        })
                        .setPositiveButton(R.string.confirm, (dialog, which) -> {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            launcherLocService.launch(intent);
                        })
                        .setCancelable(false)
                        .show();
            }
            // Returns after either branch, so a granted screen never falls through to a new
            // request.
            return;
        }
        if (needPer) {
            // Builds with Constant.isGooglePlay ask the system directly; other builds first show
            // an explanation dialog whose confirm button makes the same request with the same
            // code.
            if (Constant.isGooglePlay) {
                EasyPermissions.requestPermissions(this, getString(R.string.authorization), 1122, permissions);
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    showPermissionsTipDialog(permissions, "权限提示", "为了保证记录完整的运动轨迹，需要向您申请定位及通知权限", 1122);
                }else {
                    showPermissionsTipDialog(permissions, "权限提示", "请允许Navihood始终使用您的位置，来记录轨迹和在地图上绘制轨迹\nNavihood会收集位置数据，以便即使在应用关闭或使用时也能在地图上显示骑行情况。", 1122);
                }
            }
        }
    }

    /**
     * Only on API 31 and above, where scan and connect are runtime permissions; on older versions
     * nothing happens. The 1113 grant result is only logged, so no hook follows.
     */
    public void checkBlePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String[] permissions = new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
            EasyPermissions.requestPermissions(this, getString(R.string.authorization),
                    1113, permissions);
        }
    }

    /**
     * Same flow as checkLocAndNotifPermissions without the notification permission, under code
     * 1114.
     */
    public void checkLocPermissions(boolean needPer) {
        String[] permissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        if (EasyPermissions.hasPermissions(this, permissions)) {
            if (AppUtils.isOpenLocationService(this)) {
                LocationHelper.getInstance().getCurLocation();
                onGetLocSuccess();
                EventBus.getDefault().post(new GetLocSuccessEvent());
            } else {
                alertDialog = new AlertDialog.Builder(BaseActivity.this)
                        .setTitle(R.string.prompt)
                        .setMessage(R.string.no_access_location)
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            dialog.dismiss();
                            showToast(R.string.openGPSFailure);
                        })
                        .setPositiveButton(R.string.confirm, (dialog, which) -> {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            launcherLocService.launch(intent);
                        })
                        .setCancelable(false)
                        .show();
            }
            return;
        }
        if (needPer) {
            if (Constant.isGooglePlay) {
                EasyPermissions.requestPermissions(this, getString(R.string.authorization), 1114, permissions);
            } else {
                showPermissionsTipDialog(permissions, "权限提示", "请允许Navihood始终使用您的位置，来记录轨迹和在地图上绘制轨迹\nNavihood会收集位置数据，以便即使在应用关闭或使用时也能在地图上显示骑行情况。", 1114);
            }
        }
    }

    public void checkStorePer(boolean needPer) {
        // From API 29 no storage permission is requested and onGetStorageSuccess fires at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            onGetStorageSuccess();
            return;
        }
        String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        if (EasyPermissions.hasPermissions(this, permissions)) {
            onGetStorageSuccess();
            return;
        }
        // needPer false with missing permissions returns without any hook, so callers see neither
        // success nor failure.
        if (needPer) {
            if (Constant.isGooglePlay) {
                EasyPermissions.requestPermissions(this, getResString(R.string.authorization), 1120, permissions);
            } else {
                showPermissionsTipDialog(permissions, "权限提示", "为了保证Navihood的截图保存及分享图片功能正常使用，需要向您申请存储权限权限", 1120);
            }
        }
    }

    public void checkCallPer(boolean needPer) {
        String[] permissions;
        // Builds with Constant.isGooglePlay ask only for phone state; other builds also ask for
        // call log and contacts, and all listed permissions must be granted for success.
        if (Constant.isGooglePlay) {
            permissions = new String[]{"android.permission.READ_PHONE_STATE"};
        } else {
            permissions = new String[]{"android.permission.READ_CALL_LOG", "android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE"};
        }
        if (EasyPermissions.hasPermissions(this, permissions)) {
            onGetCallSuccess();
            return;
        }
        if (needPer) {
            if (Constant.isGooglePlay) {
                EasyPermissions.requestPermissions(this, getResString(R.string.authorization), 1121, permissions);
            } else {
                showPermissionsTipDialog(permissions, "权限提示", "为了保证Navihood的接收来电消息推送至设备，需要向您申请读取通话记录、联系人、通话状态等权限", 1121);
            }
        } else {
            onGetCallFail();
        }
    }

    public void checkRecordPer(boolean needPer) {
        String[] permissions;
        // From API 33 broad storage permissions give way to media video and audio permissions;
        // code 1117 has no failure hook.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{"android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"};
        } else {
            permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        }
        if (EasyPermissions.hasPermissions(this, permissions)) {
            onGetRecordSuccess();
            return;
        }
        if (needPer) {
            if (Constant.isGooglePlay) {
                EasyPermissions.requestPermissions(this, getResString(R.string.authorization), 1117, permissions);
            } else {
                showPermissionsTipDialog(permissions, "权限提示", "为了保证Navihood的录制轨迹视频功能正常使用，需要向您申请存储权限及录屏权限", 1117);
            }
        }
    }

    public void checkCameraPer(boolean needPer) {
        String[] permissions = new String[]{"android.permission.CAMERA"};
        if (EasyPermissions.hasPermissions(this, permissions)) {
            onGetCameraSuccess();
            return;
        }
        if (needPer) {
            if (Constant.isGooglePlay) {
                EasyPermissions.requestPermissions(this, getString(R.string.authorization), 1115, permissions);
            } else {
                showPermissionsTipDialog(permissions, "权限提示", "为了保证Navihood的拍照功能正常使用，需要向您申请相机权限", 1115);
            }
        } else {
            onGetCameraFail();
        }
    }

    public void checkAlbumStoragePer(boolean needPer) {
        String[] permissions;
        // Three tiers: API 34 adds the user-selected visual media permission; API 33 uses the
        // three media permissions; older versions use storage. Every listed permission must be
        // held for success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissions = new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO"};
        } else {
            permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        }
        if (EasyPermissions.hasPermissions(this, permissions)) {
            onGetAlbumSuccess();
            return;
        }
        if (needPer) {
            if (Constant.isGooglePlay) {
                EasyPermissions.requestPermissions(this, getString(R.string.authorization), 1119, permissions);
            } else {
                showPermissionsTipDialog(permissions, "权限提示", "为了保证Navihood的选图功能正常使用，需要向您申请存储权限", 1119);
            }
        } else {
            onGetAlbumFail();
        }
    }

    /**
     * From API 31 the scan and connect permissions join location under code 1118. When granted but
     * location services are off, the settings screen goes through launcherLoc, which only fires
     * onGetBleAndLocSuccess and does not fetch a location.
     */
    public void checkBleAndLocPer(boolean needPer) {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
        } else {
            permissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        }
        if (EasyPermissions.hasPermissions(this, permissions)) {
            if (AppUtils.isOpenLocationService(this)) {
                onGetBleAndLocSuccess();
                return;
            }

            alertDialog = new AlertDialog.Builder(BaseActivity.this)
                    .setTitle(R.string.prompt)
                    .setMessage(R.string.scan_device_permission)
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        dialog.dismiss();
                        showToast(R.string.openGPSFailure);
                    })
                    .setPositiveButton(R.string.confirm, (dialog, which) -> {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        launcherLoc.launch(intent);
                    })
                    .setCancelable(false)
                    .show();
            return;
        }
        if (needPer) {
            if (Constant.isGooglePlay) {
                EasyPermissions.requestPermissions(this, getString(R.string.authorization), 1118, permissions);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    showPermissionsTipDialog(permissions, "权限提示", "请允许Navihood始终使用您的位置，来记录轨迹和在地图上绘制轨迹\n获取附近设备信息，用于连接蓝牙导航设备。", 1118);
                } else {
                    showPermissionsTipDialog(permissions, "权限提示", "请允许Navihood始终使用您的位置，用于连接蓝牙导航设备", 1118);
                }
            }
        }

    }

    /**
     * Both build types request directly here without a tip dialog. A denial of code 1116 still
     * calls onGetLocAndStorageSuccess, so that hook cannot assume the permissions are held.
     */
    public void checkLocAndStoragePer(boolean needPer) {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        } else {
            permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        }
        if (EasyPermissions.hasPermissions(this, permissions)) {
            onGetLocAndStorageSuccess();
            return;
        }
        if (needPer) {
            EasyPermissions.requestPermissions(this, getString(R.string.authorization), 1116, permissions);
        }
    }


    /**
     * @param requestCode  权限请求的识别码
     * @param permissions  申请的权限
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions splits the results and calls onPermissionsGranted and
        // onPermissionsDenied on this object, since it is passed as the callback.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 请求权限成功
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // The granted list may be only part of what was asked for, so each branch runs its check
        // again with needPer false. For example, if 1115 is granted, checkCameraPer finds the
        // camera held and calls onGetCameraSuccess; a partial grant fails that check and does not
        // ask again.
        Log.e(TAG, "onPermissionsGranted requestCode==" + requestCode);
        Log.e(TAG, "onPermissionsGranted perms==" + perms);
        if (requestCode == 1113) {
            Log.e(TAG, "蓝牙扫描和连接授权");
        } else if (requestCode == 1114) {
            checkLocPermissions(false);
        } else if (requestCode == 1115) {
            checkCameraPer(false);
        } else if (requestCode == 1117) {
            checkRecordPer(false);
        } else if (requestCode == 1118) {
            checkBleAndLocPer(false);
        } else if (requestCode == 1116) {
            checkLocAndStoragePer(false);
        } else if (requestCode == 1119) {
            checkAlbumStoragePer(false);
        } else if (requestCode == 1120) {
            checkStorePer(false);
        } else if (requestCode == 1121) {
            checkCallPer(false);
        } else if (requestCode == 1122) {
            checkLocAndNotifPermissions(false);
        }
    }

    /**
     * Default hooks do nothing; subclasses override the ones they need.
     */
    @Override
    public void onGetLocSuccess() {
    }

    @Override
    public void onGetAlbumSuccess() {
    }

    @Override
    public void onGetAlbumFail() {

    }

    @Override
    public void onGetCameraSuccess() {

    }

    @Override
    public void onGetCameraFail() {

    }

    @Override
    public void onGetStorageSuccess() {

    }

    @Override
    public void onGetCallSuccess() {

    }

    @Override
    public void onGetCallFail() {

    }

    @Override
    public void onGetRecordSuccess() {

    }

    @Override
    public void onGetBleAndLocSuccess() {

    }

    @Override
    public void onGetLocAndStorageSuccess() {

    }

    /**
     * 请求权限失败
     *
     * @param requestCode
     * @param perms
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // For most codes, a permanent denial opens AppSettingsDialog with the same request code,
        // and its result comes back through onActivityResult to rerun the check. A plain denial
        // does nothing more, except for 1116, which calls the success hook, and 1121, which always
        // calls onGetCallFail.
        Log.e(TAG, "onPermissionsDenied requestCode==" + requestCode);
        Log.e(TAG, "onPermissionsDenied perms==" + perms);
        if (requestCode == 1115) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                appSettingsDialog = new AppSettingsDialog.Builder(this).setRequestCode(1115).build();
                appSettingsDialog.show();
            }
        } else if (requestCode == 1117) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                appSettingsDialog = new AppSettingsDialog.Builder(this).setRequestCode(1117).build();
                appSettingsDialog.show();
            }
        } else if (requestCode == 1118) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                appSettingsDialog = new AppSettingsDialog.Builder(this).setRequestCode(1118).build();
                appSettingsDialog.show();
            }
        } else if (requestCode == 1114) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                appSettingsDialog = new AppSettingsDialog.Builder(this).setRequestCode(1114).build();
                appSettingsDialog.show();
            }
        } else if (requestCode == 1116) {
            onGetLocAndStorageSuccess();
        } else if (requestCode == 1119) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                appSettingsDialog = new AppSettingsDialog.Builder(this).setRequestCode(1119).build();
                appSettingsDialog.show();
            }
        } else if (requestCode == 1120) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                appSettingsDialog = new AppSettingsDialog.Builder(this).setRequestCode(1120).build();
                appSettingsDialog.show();
            }
        } else if (requestCode == 1121) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                appSettingsDialog = new AppSettingsDialog.Builder(this).setRequestCode(1121).build();
                appSettingsDialog.show();
            }
            onGetCallFail();
        }

        // 1122 is handled outside the else-if chain but follows the same rule: the settings prompt
        // appears only on a permanent denial.
        if (requestCode == 1122) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                appSettingsDialog = new AppSettingsDialog.Builder(this).setRequestCode(1122).build();
                appSettingsDialog.show();
            }
        }
    }

    /**
     * Registered in a field initializer, which satisfies the rule that launchers must be
     * registered before the activity starts. The result code is ignored; only whether location
     * services are on after returning decides whether the success path runs.
     */
    private ActivityResultLauncher<Intent> launcherLocService = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (AppUtils.isOpenLocationService(BaseActivity.this)) {
            LocationHelper.getInstance().getCurLocation();
            onGetLocSuccess();
            EventBus.getDefault().post(new GetLocSuccessEvent());
        }
    });

    private ActivityResultLauncher<Intent> launcherLoc = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // The same pattern as launcherLocService, used by checkBleAndLocPer, and it fires only
        // onGetBleAndLocSuccess.
        Log.e("SearchDevice", "result==" + result.getResultCode());
        if (AppUtils.isOpenLocationService(BaseActivity.this)) {
            onGetBleAndLocSuccess();
        }
    });

    /**
     * Returns from the unknown-sources settings screen. On RESULT_OK the path falls back to the
     * APK name that downApp writes when the field is empty. On API 26 and above, install starts
     * only when the app may now request installs and the update dialog is still showing; any other
     * result marks the update failed and shows a toast.
     */
    private ActivityResultLauncher<Intent> launcherInstallPer = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if(TextUtils.isEmpty(filePath)){
                filePath = FileUtil.getExternalFilesDir()+ File.separator+ getResString(R.string.app_name)+".apk";
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getPackageManager().canRequestPackageInstalls() && !TextUtils.isEmpty(filePath)) {
                    if (getPackageManager().canRequestPackageInstalls()) {
                        // 已经授权
                        if (appUpdateDialog != null && appUpdateDialog.isShowing()) {
                            installNormal(this, filePath);
                        }
                    } else {
                        showToast(getResString(R.string.failed_obtain_permission));
                        if (appUpdateDialog != null) {
                            appUpdateDialog.updateFail();
                        }
                    }
                }
            } else {
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                if (appUpdateDialog != null && appUpdateDialog.isShowing()) {
                    installNormal(this, filePath);
                }
            }
        } else {
            Log.e(TAG, "result.getResultCode()==" + result.getResultCode());
            if (appUpdateDialog != null) {
                appUpdateDialog.updateFail();
            }
            showToast(getResString(R.string.failed_obtain_permission));
        }
    });


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The AppSettingsDialog results come back here with their request code, and each rerun
        // uses needPer false so an unchanged denial does not prompt again; codes 1113 and 1116 are
        // not rerun.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1115) {
            checkCameraPer(false);
        } else if (requestCode == 1117) {
            checkRecordPer(false);
        } else if (requestCode == 1118) {
            checkBleAndLocPer(false);
        } else if (requestCode == 1114) {
            checkLocPermissions(false);
        } else if (requestCode == 1119) {
            checkAlbumStoragePer(false);
        } else if (requestCode == 1120) {
            checkStorePer(false);
        } else if (requestCode == 1121) {
            checkCallPer(false);
        } else if (requestCode == 1122) {
            checkLocAndNotifPermissions(false);
        }

    }
    //申请权限-----------------end---------------------------


    public void closeDialogSafety(Dialog dialog) {
        // Delegates to AppUtils, which is given this activity along with the dialog.
        AppUtils.closeDialogSafety(this, dialog);
    }

    public void showDialogSafety(final Dialog dialog) {
        AppUtils.showDialogSafety(this, dialog);
    }

    public boolean isFastClick() {
        // Delegates to ClickUtil; the timing state lives there, so it is shared by every caller.
        return ClickUtil.isFastClick();
    }

    public void hideSoftInput() {
        KeyboardUtil.hideSoftInput(this);
    }

    public void showSoftInput(View view) {
        KeyboardUtil.showSoftInput(this, view);
    }

    public void shareFile(File file) {
        ShareUtil.shareFile(this, file);
    }

    public void shareText(String content) {
        ShareUtil.shareText(this, content);
    }

    public void sharePic(File file) {
        ShareUtil.sharePic(this, file);
    }

    public void sharePicToWx(File file) {
        ShareUtil.sharePicToWx(this, file);
    }

    public Drawable getResDrawable(int id) {
        return ContextCompat.getDrawable(this, id);
    }

    public int getResColor(int id) {
        return ContextCompat.getColor(this, id);
    }

    public String getResString(int id) {
        return getResources().getString(id);
    }

    public void jumpPage(Class<?> classType) {
        IntentUtils.startActivity(this, classType);
    }

    public void keepScreenOn(boolean keepScreenOn) {
        // The flag lives on this window, so it holds only while this screen is showing and has to
        // be cleared by the caller.
        if (keepScreenOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public int dipToPx(float dpValue) {
        // Converts using this activity's display metrics through AppUtils.
        return AppUtils.dipToPx(this, dpValue);
    }

    public boolean isBlueEnable() {
        return BleUtils.isBlueEnable();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userLogoutEvent(UserLogoutEvent userLogout) {
        // Compares the simple class name from getName, so LoginActivity stays open and every other
        // live screen, including the one that called userLogout, closes.
        if (!"LoginActivity".equals(getName())) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appUpdateEvent(AppUpdateEvent updateEvent) {

        // No update prompt while logged out or when the event carries no result.
        if (UserInfoHelper.getInstance().isLogout())
            return;

        if (updateEvent == null || updateEvent.getResult() == null)
            return;
        Log.e(TAG, "getIsUpgrade==" + updateEvent.getResult().getIsUpgrade());
        //强制升级每次都提示，否则一天内只提示一次
        if (updateEvent.getResult().getIsUpgrade() == 2) {
            showUpdateDialog(updateEvent.getResult());
        } else {
            long appUpdateTime = SPUtils.getLong(SPUtils.APP_TIMESTAMP);
            if (appUpdateTime + 1000 * 60 * 60 * 24L < System.currentTimeMillis()) {
                showUpdateDialog(updateEvent.getResult());
            }
        }
    }

    private void showUpdateDialog(AppUpdateResponse response) {
        String content;
        // The dialog text is chosen by AppUtils.isChinese, using the Chinese content or the
        // English content.
        if (AppUtils.isChinese()) {
            content = response.getContent();
        } else {
            content = response.getEnContent();
        }
        appUpdateDialog = new AppUpdateDialog(this,
                response.getIsUpgrade(),
                content);
        // On confirm, builds with Constant.isGooglePlay open the store listing in the Play Store
        // app. If that launch throws, it falls back to a web page in the browser, chosen by
        // language. Other builds download the APK from the response URL.
        appUpdateDialog.setAppUpdateConfirmListener(() -> {
            final String url = "https://play.google.com/store/apps/details?id=com.belrerio.mema";
            if (Constant.isGooglePlay) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setPackage("com.android.vending");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (AppUtils.isChinese()) {
                        openWeb("https://sj.qq.com/appdetail/com.belrerio.mema");
                    } else {
                        openWeb(url);
                    }
                }
            } else {
                downApp(response.getDownloadUrl());
            }
        });
        // Shown only if the screen is not finishing; each event builds a new dialog and replaces
        // the field, so only the newest one takes part in install gating.
        if (!isFinishing() && !appUpdateDialog.isShowing()) appUpdateDialog.show();

        // The timestamp is written even when the dialog was not shown, which restarts the one-day
        // window.
        SPUtils.putLong(SPUtils.APP_TIMESTAMP, System.currentTimeMillis());
    }

    private void downApp(final String url) {
        // A local path that shadows the field; the field is only set later, in installApp, when
        // the settings round trip is needed.
        String filePath = FileUtil.getExternalFilesDir()+ File.separator+ getResString(R.string.app_name)+".apk";
        RetrofitUtils.downloadUrl(url)
                .execute(filePath, new FileDownloadCallback<File>() {
                    @Override
                    public void onSuccess(File file) {
                        // installApp still checks that the dialog is showing, so a download that
                        // finishes after the user closed it installs nothing.
                        installApp(filePath);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        showToast(getString(R.string.file_failed));
                        if (appUpdateDialog != null) appUpdateDialog.updateFail();
                    }

                    @Override
                    public void onProgress(long progress, long total) {
                        // Progress is a whole percentage computed in long arithmetic, for example
                        // 512 of 2048 bytes gives 25.
                        if (appUpdateDialog != null)
                            appUpdateDialog.updateProgress((int) (progress * 100 / total));
                    }
                });
    }

    private void installApp(String filePath) {
        //下载完毕后，dialog还显示着才调用安装接口，否则不要调用安装接口
        if (appUpdateDialog != null && appUpdateDialog.isShowing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getPackageManager().canRequestPackageInstalls()) {
                    installNormal(this, filePath);
                } else {
                    try {
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        this.filePath = filePath;
                        launcherInstallPer.launch(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (appUpdateDialog != null) appUpdateDialog.updateFail();
                    }
                }
            } else {
                installNormal(this, filePath);
            }
        }
    }


    private ActivityResultLauncher<Intent> launcherInstall = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // Only a non-OK installer result changes state, by marking the update as failed; success
        // is only logged.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Log.e(TAG, "launcherInstall RESULT_OK");
        } else {
            if (appUpdateDialog != null) appUpdateDialog.updateFail();
        }
    });

    private void installNormal(Context context, String filePath) {
        File file = new File(filePath);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);

        // Up to API 23 a plain file URI is passed to the installer.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            //android6.0及以前采用这种方法
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            installIntent.setAction(Intent.ACTION_VIEW);

            try {
                launcherInstall.launch(installIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // From API 24 the APK is shared as a content URI with a read grant; getUriForFile
            // throws unless a provider with this authority covers the APK's directory.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //android7.0以上必须使用provider
            Uri apkUri = FileProvider.getUriForFile(context, "com.belrerio.mema.fileProvider", file);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setAction(Intent.ACTION_VIEW);
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");

            try {
                launcherInstall.launch(installIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Creates an Observable that runs task.doOnIOThread and then only completes, emitting no
     * items, so onNext never runs. onComplete calls task.doOnUIThread(task.getT()), so
     * doOnIOThread must store its result where getT can return it. If doOnIOThread throws, the
     * error goes to onError and doOnUIThread is skipped. Threading comes from
     * RxHelper.observableToMain, not from the method of the same name below.
     */
    public <T> void doTask(final Task<T> task) {
        Observable.create((ObservableOnSubscribe<T>) observer -> {
                    task.doOnIOThread();
                    observer.onComplete();
                })
                .compose(RxHelper.<T>observableToMain())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.e("RxScheduler", getName() + " onSubscribe");
                    }

                    @Override
                    public void onNext(@NonNull T t) {
                        Log.e("RxScheduler", getName() + " onNext");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("RxScheduler", getName() + " onError");
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        Log.e("RxScheduler", getName() + " onComplete");
                        task.doOnUIThread(task.getT());
                    }
                });
    }

    protected String getName() {
        // Used by userLogoutEvent to recognise LoginActivity and as a prefix in the RxScheduler
        // logs.
        return this.getClass().getSimpleName();
    }


    public <T> ObservableTransformer<T, T> observableToMain() {
        // Subscribes on the IO scheduler, delivers on the main thread, and ends the stream at the
        // DESTROY event through RxLifecycle, so results never reach a destroyed screen.
        return observable -> observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .unsubscribeOn(Schedulers.io());
    }

    public void showPermissionsTipDialog(String[] perms, String tit, String content, int requestCode) {
        // A new dialog is built on every call and replaces the field, so onDestroy closes only the
        // latest one.
        permissionsTipDialog = new PermissionsTipDialog(this);
        permissionsTipDialog.setTitle(tit);
        permissionsTipDialog.setContent(content);
        permissionsTipDialog.setOnClickCallBack(new PermissionsTipDialog.OnClickCallBack() {
            @Override
            public void onConfirm() {
                // Confirm asks with the same request code, so the result flows through
                // onPermissionsGranted or onPermissionsDenied like a direct request.
                EasyPermissions.requestPermissions(BaseActivity.this,
                        getString(R.string.authorization), requestCode, perms);
            }

            @Override
            public void onCancel() {
                //相机/选图/通话权限取消申请时直接回调失败
                if (requestCode == 1115) {
                    onGetCameraFail();
                } else if (requestCode == 1119) {
                    onGetAlbumFail();
                } else if (requestCode == 1121) {
                    onGetCallFail();
                }
            }
        });
        permissionsTipDialog.show();
    }



    public void setApplyStatusBars(View view) {
        // Pads the given view by the status bar insets on all four sides and returns the insets
        // unconsumed, so child views still receive them; a later listener on the same view
        // replaces this one.
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                view.setPadding(statusBars.left, statusBars.top, statusBars.right, statusBars.bottom);
                return insets;
            }
        });
    }

    public void setApplyNavigationBars() {
        // The same as setApplyStatusBars, but it uses the navigation bar insets and the content
        // root view.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                v.setPadding(statusBars.left, statusBars.top, statusBars.right, statusBars.bottom);
                return insets;
            }
        });
    }

    /**
     * 打开网页
     *
     * @param url
     */
    public void openWeb(String url) {
        AppUtils.openWeb(this, url);
    }

    public void logMsg(String msg) {
        DeviceController.getInstance().logMsg(msg);
    }

    public String getSession() {
        return UserInfoHelper.getInstance().getSession();
    }

    public long getUserId_2() {
        return UserInfoHelper.getInstance().getUserId();
    }

    /**
     * 白色状态栏：状态栏图标改为深色
     */
    public void setStateBarWhite() {
        // Makes the status bar icons dark for use over a light background.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(true);
    }

    /**
     * 隐藏状态栏
     */
    public void setStateBarGone() {
        // Hides the status bar without changing how it can be brought back.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .hide(WindowInsetsCompat.Type.statusBars());
    }

    /**
     * 隐藏状态栏，从顶部下滑时临时显示
     */
    public void setStateBarGone1() {
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // The behavior is set before hiding, so a swipe from the top shows the bar only for a
        // moment.
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        controller.hide(WindowInsetsCompat.Type.statusBars());
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate: it unregisters baseReceiverC and the EventBus subscriber, then hides
        // the spinner and closes the dialogs this class may have opened.
        super.onDestroy();
        unregisterReceiver(baseReceiverC);
        hideLoadingDialog();
        closeDialogSafety(alertDialog);
        closeDialogSafety(appUpdateDialog);
        closeDialogSafety(permissionsTipDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public Context getContext() {
        // Lets lambdas and anonymous classes get the activity as a Context without qualifying
        // this.
        return this;
    }
}
