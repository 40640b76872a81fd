/*
 * Hosts the home screen: a five-tab bottom bar swaps fragments inside one container, while the
 * activity listens on EventBus for device, route, medal, community and logout events and answers
 * them with dialogs or new screens. Route sending is a chain: a send request or the last-route
 * prompt fills routeNo, routeUrl and routeName; showSendDeviceDialog prepares a GPX without
 * elevation on an IO thread, taken from a cache, a local GPX or a download; DeviceController then
 * posts storage, progress, result and failure events that open, update or close the progress
 * dialog. Files shared or opened from other apps arrive through onCreate and onNewIntent, are
 * copied into a per-user import folder, and go to AddRecordActivity or AddRouteActivity by
 * extension or by sniffing FIT and XML content. onCreate must run initView before it touches the
 * tab views, and it registers with EventBus last; onDestroy unregisters, clears the handler and
 * closes the dialogs it holds.
 */
package com.belrerio.mema;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.garmin.fit.Decode;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.LatLngBean;
import com.belrerio.mema.bean.PairXmlResult;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.LedController;
import com.belrerio.mema.customview.HomeBottomView;
import com.belrerio.mema.customview.WindowInsertFrameLayout;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.dialog.AskDialog;
import com.belrerio.mema.dialog.DeviceNotConnectDialog;
import com.belrerio.mema.dialog.LastRouteDialog;
import com.belrerio.mema.dialog.MedalDialog;
import com.belrerio.mema.dialog.PrivacyHomeDialog;
import com.belrerio.mema.dialog.ReAuthDialog;
import com.belrerio.mema.dialog.RouteStorageDialog;
import com.belrerio.mema.dialog.RouteWarnDialog;
import com.belrerio.mema.dialog.SendToDeviceDialog;
import com.belrerio.mema.dialog.TipAndCloseDialog;
import com.belrerio.mema.eventbus.AppSwitchEvent;
import com.belrerio.mema.eventbus.CancelCreateRouteEvent;
import com.belrerio.mema.eventbus.CloseDialogEvent;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.ErrorFitEvent;
import com.belrerio.mema.eventbus.FileSendFailEvent;
import com.belrerio.mema.eventbus.FileSendProgressEvent;
import com.belrerio.mema.eventbus.FileSendResultEvent;
import com.belrerio.mema.eventbus.FileStorageEvent;
import com.belrerio.mema.eventbus.ForceLogoutEvent;
import com.belrerio.mema.eventbus.JumpCommDetailEvent;
import com.belrerio.mema.eventbus.JumpFollowEvent;
import com.belrerio.mema.eventbus.LedUpgradeReconnectEvent;
import com.belrerio.mema.eventbus.MedalTipEvent;
import com.belrerio.mema.eventbus.NeedBlePREvent;
import com.belrerio.mema.eventbus.PushNotifyEvent;
import com.belrerio.mema.eventbus.ReGetAuthEvent;
import com.belrerio.mema.eventbus.SendRouteToDevEvent;
import com.belrerio.mema.eventbus.SetFirstPointEvent;
import com.belrerio.mema.eventbus.ShowInputPwDialogEvent;
import com.belrerio.mema.eventbus.StartCreateRouteEvent;
import com.belrerio.mema.eventbus.ToastEvent;
import com.belrerio.mema.eventbus.UnlockSuccessEvent;
import com.belrerio.mema.gaode.AMapUtil;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.MedalInfo;
import com.belrerio.mema.network.bean.NewsInfo;
import com.belrerio.mema.network.bean.request.CommunityDetailRequest;
import com.belrerio.mema.network.download.FileDownloadCallback;
import com.belrerio.mema.recyler.PreInflateHelper;
import com.belrerio.mema.ui.MainFragment;
import com.belrerio.mema.ui.home.CommunityFragment;
import com.belrerio.mema.ui.home.CommunityOldFragment;
import com.belrerio.mema.ui.home.MoreFragment;
import com.belrerio.mema.ui.home.RouteFragment;
import com.belrerio.mema.ui.home.RouteManageFragment;
import com.belrerio.mema.ui.home.RouteMapboxFragment;
import com.belrerio.mema.ui.home.SquareFragment;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.FileSizeUtil;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.MqttHelper;
import com.belrerio.mema.utils.SPUtils;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UriUtils;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.utils.XmlUtils;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Tab clicks arrive through onClick, because onCreate sets this activity as the click listener on
 * each of the five bottom items.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "HomeActivity";
    /**
     * Created with the activity on the main thread, so everything posted here runs on the UI: the
     * tip auto-dismiss, the delayed LED reconnect and the download-failure cleanup. onDestroy
     * drops every pending task.
     */
    private final Handler handler = new Handler();
    private WindowInsertFrameLayout flContent;
    private LinearLayout llBottom;
    private View viewLine;
    /**
     * The tab fragments below are all created in onCreate, but switchFragment adds each one to the
     * container only on its first visit.
     */
    private MainFragment mainFragment;
    private SquareFragment squareFragment;
    private CommunityFragment communityFragment;
    private CommunityOldFragment communityOldFragment;
    private MoreFragment moreFragment;
    private RouteFragment routeFragment;
    private RouteMapboxFragment routeMapboxFragment;
    private RouteManageFragment routeManageFragment;
    /**
     * The dialog fields hold the last instance built, so later events, closeDialogEvent and
     * onDestroy can check isShowing on them and close them.
     */
    private DeviceNotConnectDialog deviceNotConnectDialog;
    private LastRouteDialog lastRouteDialog;
    private SendToDeviceDialog sendToDeviceDialog;
    private AskDialog askDialog;
    /**
     * Number of the route being offered or sent. It names the cached GPX files and labels the
     * progress dialog, and a null value makes startSendFile and showRouteTipDialog return without
     * showing anything.
     */
    private String routeNo;
    /**
     * Road list parsed by pairXml from the route GPX and handed, with wptList and gpsLatLngList,
     * to XmlUtils.createNoAltitudeXML.
     */
    private List<String> roadList;
    private RouteWarnDialog routeWarnDialog;
    private RouteStorageDialog routeStorageDialog;
    private TipAndCloseDialog routeTipDialog;
    private AlertDialog exitDialog;
    private ReAuthDialog reAuthDialog;
    /**
     * Label for the progress dialog; when it is null, startSendFile uses routeNo instead.
     * showLastRouteDialog sets it to null, so a resend from the last-route prompt shows the
     * number.
     */
    private String routeName;
    /**
     * Download URL of the route. downLoadGpx uses it when no local GPX exists, and it is stored
     * through DeviceController.setLastRoute.
     */
    private String routeUrl;
    private HomeBottomView bvHomeItem1, bvHomeItem2, bvHomeItem3, bvHomeItem4, bvHomeItem5;
    /**
     * Set when a send has to wait for the device to be unlocked (status 3). unlockSuccessEvent
     * checks and clears it to resume the send, and both a dismissed progress dialog and a failed
     * download reset it.
     */
    private boolean isClickSend;
    private PrivacyHomeDialog privacyHomeDialog;
    /**
     * Registered in a field initializer, so registration happens before the activity starts, as
     * registerForActivityResult requires. The callback only logs whether the permission was
     * granted.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted != null && isGranted) {
                    logMsg("权限被授予，可以发送通知了");
                } else {
                    logMsg("通知权限被拒绝");
                }
            });
    /**
     * Medal dialogs that are open. medalTipEvent scans this list by medal id so the same medal
     * does not stack, confirm removes the entry, and closeDialogEvent and onDestroy close whatever
     * remains.
     */
    private final List<MedalDialog> medalDialogList = new ArrayList<>();
    /**
     * Posted 2000 ms after showRouteTipDialog. It reads the field when it runs, so it closes
     * whichever tip dialog is the newest.
     */
    private final Runnable routeTipTask = new Runnable() {
        @Override
        public void run() {
            if (routeTipDialog != null && routeTipDialog.isShowing()) {
                routeTipDialog.dismiss();
            }
        }
    };
    /**
     * Path of the no-elevation GPX chosen for sending. fileStorageEvent reads its bytes to compare
     * the file size with the space the device reports.
     */
    private String sendFilePath;
    /**
     * Waypoints from the latest pairXml call. Like gpsLatLngList and roadList, it is overwritten
     * on every parse and read right after by createNoAltitudeXML in the same IO task.
     */
    private List<LatLngBean> wptList;
    private List<LatLngBean> gpsLatLngList;
    /**
     * Set at the start of onDestroy, so startDialog does not build the privacy dialog on a
     * finishing activity.
     */
    private boolean isDestroy;

    /**
     * Every fragment that switchFragment has added, so it can hide all but the one being shown.
     * isAdded gates the add, so each fragment appears here once.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView must fill the tab fields before setCheckData and the listeners
        // use them, and the view models inherited from BaseActivity are reset before any fragment
        // is created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initView();
        //清除社区缓存
        communityViewModel.clearData();
        deviceViewModel.init();
        deviceViewModel.clearData();
        routeViewModel.clear();

        // With no logged-in user, the exit dialog forces a logout. The rest of onCreate still runs
        // while the dialog is open.
        if (UserInfoHelper.getInstance().getUserInfoEntity() == null) {
            showExitDialog(R.string.CODE_20201);
        }
        UserInfoHelper.getInstance().setLogout(false);
        //清除未配对的设备
        DbUtils.deleteNoPairDevice(getUserId_2());
        // After unpaired devices are removed, the connected-device, trainer-sensor and LED records
        // are initialised for the same user id.
        DbUtils.initConnectDevice(getUserId_2());
        DbUtils.initBikeTrainerSensor(getUserId_2());
        DbUtils.initLedState(getUserId_2());
        //设置单位
        if (UserInfoHelper.getInstance().getUnitTemperature() == -1) {
            UserInfoHelper.getInstance().setUnitTemperature(UserInfoHelper.getInstance().getUnit());
        }
        logMsg("userId==" + getUserId_2());
        logMsg("getSession==" + getSession());

        mainFragment = new MainFragment();
        moreFragment = new MoreFragment();
        routeFragment = new RouteFragment();
        routeMapboxFragment = new RouteMapboxFragment();
        routeManageFragment = new RouteManageFragment();
        //隐藏社区入口
        bvHomeItem2.setVisibility(View.GONE);
        communityFragment = new CommunityFragment();
        communityOldFragment = new CommunityOldFragment();
        // Tab 1 starts checked to match the initial switchFragment(mainFragment). The second
        // argument runs from 0 to 4 in tab order.
        bvHomeItem1.setCheckData(true, 0);
        bvHomeItem2.setCheckData(false, 1);
        bvHomeItem3.setCheckData(false, 2);
        bvHomeItem4.setCheckData(false, 3);
        bvHomeItem5.setCheckData(false, 4);
        bvHomeItem1.setOnClickListener(this);
        bvHomeItem2.setOnClickListener(this);
        bvHomeItem3.setOnClickListener(this);
        bvHomeItem4.setOnClickListener(this);
        bvHomeItem5.setOnClickListener(this);

        // The first switch adds mainFragment to fl_content and records it in fragmentList.
        switchFragment(mainFragment);

        // When Constant.isGooglePlay is set, the notification permission is requested; otherwise
        // AMapUtil.initMapPrivacy runs.
        if (Constant.isGooglePlay) {
            askNotificationPermission();
        }else{
            AMapUtil.initMapPrivacy(this);
        }

        MobPush.setShowBadge(true);
        // The push alias is the user id converted to a string.
        MobPush.setAlias("" + getUserId_2());
        // Both push callbacks only print their result to standard output.
        MobPush.getRegistrationId(new MobPushCallback<String>() {
            @Override
            public void onCallback(String o) {
                System.out.println("MobPush RegistrationId==" + o);
            }
        });
        MobPush.checkTcpStatus(new MobPushCallback<Boolean>() {
            @Override
            public void onCallback(Boolean o) {
                System.out.println("MobPush checkTcpStatus==" + o);
            }
        });
        // getInstance is called only for its side effect of creating the helper, and no reference
        // is kept here.
        MqttHelper.getInstance();

        LocationHelper.getInstance().getCurLocation();

        DbUtils.setDefaultBindInfo(getUserId_2());
        // When the flag is set, location and storage permissions are checked. Otherwise the
        // privacy dialog appears only while IS_AGREE_PRIVACY is false.
        if (Constant.isGooglePlay) {
            checkLocAndStoragePer(true);
        } else {
            if (!SPUtils.getBoolean(SPUtils.IS_AGREE_PRIVACY)) {
                startDialog();
            }
        }
        // A file carried by the launching intent is handled here; files that arrive while the
        // activity is running come through onNewIntent.
        dealFileOpen(getIntent());
        setApplyNavigationBars();
        // The isRegistered guard is needed because EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onClick(View v) {

        // Each branch checks exactly one tab and unchecks the other four before switching, so the
        // bar always shows a single selection.
        int id = v.getId();
        if (id == R.id.bv_home_item1) {
            bvHomeItem1.setCheckData(true, 0);
            bvHomeItem2.setCheckData(false, 1);
            bvHomeItem3.setCheckData(false, 2);
            bvHomeItem4.setCheckData(false, 3);
            bvHomeItem5.setCheckData(false, 4);
            switchFragment(mainFragment);
        } else if (id == R.id.bv_home_item2) {
            bvHomeItem1.setCheckData(false, 0);
            bvHomeItem2.setCheckData(true, 1);
            bvHomeItem3.setCheckData(false, 2);
            bvHomeItem4.setCheckData(false, 3);
            bvHomeItem5.setCheckData(false, 4);
            switchFragment(squareFragment);
        } else if (id == R.id.bv_home_item3) {
            bvHomeItem1.setCheckData(false, 0);
            bvHomeItem2.setCheckData(false, 1);
            bvHomeItem3.setCheckData(true, 2);
            bvHomeItem4.setCheckData(false, 3);
            bvHomeItem5.setCheckData(false, 4);
            switchFragment(communityOldFragment);
        } else if (id == R.id.bv_home_item4) {
            bvHomeItem1.setCheckData(false, 0);
            bvHomeItem2.setCheckData(false, 1);
            bvHomeItem3.setCheckData(false, 2);
            bvHomeItem4.setCheckData(true, 3);
            bvHomeItem5.setCheckData(false, 4);
            switchFragment(moreFragment);
        } else if (id == R.id.bv_home_item5) {

            bvHomeItem1.setCheckData(false, 0);
            bvHomeItem2.setCheckData(false, 1);
            bvHomeItem3.setCheckData(false, 2);
            bvHomeItem4.setCheckData(false, 3);
            bvHomeItem5.setCheckData(true, 4);
            // Tab 5 chooses a map fragment. With the flag, with a non-Chinese locale, or when
            // getIsCloseGaoDeMap is true, it shows routeMapboxFragment; only a Chinese locale with
            // that setting false gets routeFragment. Every path checks location permissions.
            if(Constant.isGooglePlay){
                switchFragment(routeMapboxFragment);
                checkLocPermissions(true);
            }else{
                if (AppUtils.isChinese()) {
                    if (DbUtils.getDefaultLocalData().getIsCloseGaoDeMap()) {
                        switchFragment(routeMapboxFragment);
                        checkLocPermissions(true);
                    } else {
                        switchFragment(routeFragment);
                        checkLocPermissions(true);
                    }
                } else {
                    switchFragment(routeMapboxFragment);
                    checkLocPermissions(true);
                }
            }
            // After the switch, the last-route prompt may appear; showLastRouteDialog decides with
            // its own guards.
            showLastRouteDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startCreateRouteEvent(StartCreateRouteEvent event) {
        // INVISIBLE, unlike GONE, keeps the space of the bar and divider, so the container does
        // not resize while a route is being created. cancelCreateRouteEvent restores them.
        llBottom.setVisibility(View.INVISIBLE);
        viewLine.setVisibility(View.INVISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelCreateRouteEvent(CancelCreateRouteEvent event) {
        llBottom.setVisibility(View.VISIBLE);
        viewLine.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setFirstPointEvent(SetFirstPointEvent event) {
        // Placing the first point hides the bar the same way as starting route creation.
        llBottom.setVisibility(View.INVISIBLE);
        viewLine.setVisibility(View.INVISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void medalTipEvent(MedalTipEvent event) {
        // An open dialog with the same medal id turns the event into a no-op. The list only holds
        // open dialogs, so a medal can show again after its dialog has been confirmed.
        if (event != null && event.getMedalInfo() != null) {
            for (MedalDialog dialog : medalDialogList) {
                if (dialog.getId() == event.getMedalInfo().getId()) {
                    return;
                }
            }
            showMedalDialog(event.getMedalInfo());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void jumpCommDetailEvent(JumpCommDetailEvent event) {
        if (event != null) {
            // Opens the post with privacy status "0"; the post is fetched first, and the detail
            // screen starts only on success.
            getCommunityData(event.getCommId(), "0");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void jumpFollowEvent(JumpFollowEvent event) {
        if (event != null) {
            // Opens FAFActivity for the current user with index 1, and sets FLAG_ACTIVITY_NEW_TASK
            // on the intent.
            Intent intent = new Intent(this, FAFActivity.class);
            intent.putExtra("userId", getUserId_2());
            intent.putExtra("index", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pushNotifyEvent(PushNotifyEvent event) {
        // Only refreshes the notice count; the event's contents are not read.
        RxHelper.getNoticeCount();
    }

    /**
     * On success, the creation date is converted to display text and the whole NewsInfo is stored
     * in communityViewModel, while the intent carries only its id. A null body or a failure opens
     * nothing.
     */
    private void getCommunityData(int commId, String privacyStatus) {
        CommunityDetailRequest request = new CommunityDetailRequest();
        request.setCommunityId(commId);
        request.setSession(getSession());
        request.setPrivacyStatus(privacyStatus);
        RetrofitUtils.getApiUrl().selectCommunityKeyId(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<NewsInfo>() {
                    @Override
                    public void onSuccess(NewsInfo info) {
                        if (info != null) {
                            info.setCreateDateStr(DateUtils.convertTo(info.getCreateDate(), getContext()));
                            communityViewModel.setCurNewsInfo(info);
                            Intent intent = new Intent(getContext(), CommunityDetailActivity.class);
                            intent.putExtra("info_id", info.getId());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, int msgRes) {

                    }
                });
    }

    /**
     * Title and condition depend on two fields. Medal types "2" and "3" use ride-count strings.
     * For any other type, medalNo 1, 2 and 3 get their own titles, and any other number uses the
     * cycling-rank condition with the medal name, titled year_medal from 7 up and mouth_medal
     * below. Example: type "1" with medalNo 8 gives year_medal, and medalNo 5 gives mouth_medal.
     */
    private void showMedalDialog(MedalInfo medalInfo) {
        // Built on the application's current activity, not on this one; the other dialogs in this
        // class do the same.
        MedalDialog dialog = new MedalDialog(MyApplication.getInstance().getCurrentActivity());
        dialog.setId(medalInfo.getId());
        String cond = "";
        if ("2".equals(medalInfo.getMedalType())) {
            dialog.getTvTitle().setText(getResString(R.string.medal_type_1));
            cond = String.format(getResString(R.string.cond_count_ride), medalInfo.getMedalCondition());
            dialog.getTvCondition().setText(cond);
        } else if ("3".equals(medalInfo.getMedalType())) {
            dialog.getTvTitle().setText(getResString(R.string.medal_type_2));
            cond = String.format(getResString(R.string.cond_count_ride_1), medalInfo.getMedalCondition());

            dialog.getTvCondition().setText(cond);
        } else {
            if (medalInfo.getMedalNo() == 1) {
                cond = String.format(getResString(R.string.cond_charm_man), medalInfo.getMedalCondition());
                dialog.getTvTitle().setText(getResString(R.string.charm_man));
            } else if (medalInfo.getMedalNo() == 2) {
                cond = String.format(getResString(R.string.cond_social_man), medalInfo.getMedalCondition());
                dialog.getTvTitle().setText(getResString(R.string.social_man));
            } else if (medalInfo.getMedalNo() == 3) {
                cond = String.format(getResString(R.string.cond_glory), medalInfo.getMedalCondition());
                dialog.getTvTitle().setText(getResString(R.string.glory_medal));
            } else {
                cond = String.format(getResString(R.string.cond_cycle_rank), medalInfo.getMedalCondition(), medalInfo.getMedalName());
                if (medalInfo.getMedalNo() >= 7) {
                    dialog.getTvTitle().setText(getResString(R.string.year_medal));
                } else {
                    dialog.getTvTitle().setText(getResString(R.string.mouth_medal));
                }
            }
            dialog.getTvCondition().setText(cond);
        }

        // Status "1" shows the unlocked label; any other value, including null, shows the locked
        // one.
        if ("1".equals(medalInfo.getStatus())) {
            dialog.getTvState().setText(getResString(R.string.unlock_medal));
        } else {
            dialog.getTvState().setText(getResString(R.string.lock_medal));
        }

        GlideUtils.loadImgUrlNoCache(MyApplication.getInstance().getCurrentActivity(), dialog.getIvShow(), medalInfo.getMedalUrl());
        // Confirm removes the dialog from the open list before dismissing it, then reports the
        // medal id through RxHelper.updateUserMedalTips.
        dialog.getTvConfirm().setOnClickListener(v -> {
            medalDialogList.remove(dialog);
            dialog.dismiss();
            RxHelper.updateUserMedalTips(medalInfo.getId());
        });
        // Back and outside taps are disabled, so the dialog closes through confirm or through
        // closeDialogSafety.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Added after show; medalTipEvent checks against this list to skip duplicates.
        medalDialogList.add(dialog);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void errorFitEvent(ErrorFitEvent event) {
        // Every FIT error event shows the same fixed message, whatever the event carries.
        showToast(getResString(R.string.CODE_130001));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toastEvent(ToastEvent event) {
        if (event != null) {
            showToast(event.getRes());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reGetAuthEvent(ReGetAuthEvent event) {
        showReAuthDialog();
    }

    private void showReAuthDialog() {
        // The dialog is built once and reused, but the confirm listener is set again on each call,
        // replacing the old one. Confirm opens AuthorizeActivity with reGetToken true and platform
        // 1.
        if (reAuthDialog == null) {
            reAuthDialog = new ReAuthDialog(MyApplication.getInstance().getCurrentActivity(), 1);
        }
        reAuthDialog.getTvConfirm().setOnClickListener(v -> {
            reAuthDialog.dismiss();
            Intent intent = new Intent(getContext(), AuthorizeActivity.class);
            intent.putExtra("reGetToken", true);
            intent.putExtra("platform", 1);
            startActivity(intent);
        });
        reAuthDialog.show();
    }

    /**
     * 显示上一条路线提示
     */
    private void showLastRouteDialog() {
        // Returns with no prompt when a send dialog is open, the device is not new, its status is
        // neither 2 nor 3, or it has no stored last route.
        if (sendToDeviceDialog != null && sendToDeviceDialog.isShowing()) {
            return;
        }
        if (!DeviceController.getInstance().isNewDevice()) {
            return;
        }
        if (DeviceController.getInstance().getDeviceStatus() != 2
                && DeviceController.getInstance().getDeviceStatus() != 3) {
            return;
        }
        String routeName = DeviceController.getInstance().getCurrentDevice().getLastRouteE1();
        if (TextUtils.isEmpty(routeName)) {
            return;
        }
        // Clearing routeName makes the progress dialog fall back to the route number. The local
        // routeName above is used only for the warning text.
        this.routeName = null;
        // routeNo and routeUrl are reloaded even when the prompt is already visible, so its
        // confirm sends the device's current values.
        routeNo = DeviceController.getInstance().getCurrentDevice().getRouteNo();
        routeUrl = DeviceController.getInstance().getCurrentDevice().getRouteUrl();
        if (lastRouteDialog != null && lastRouteDialog.isShowing()) {
            return;
        }
        lastRouteDialog = new LastRouteDialog(MyApplication.getInstance().getCurrentActivity());
        String warnInfo = String.format(getResString(R.string.last_route_warn), routeName);
        lastRouteDialog.setContent(warnInfo);
        lastRouteDialog.setCancelable(false);
        lastRouteDialog.setCanceledOnTouchOutside(false);
        // The prompt closes before the fast-click check, so a fast click closes it without
        // sending. After that, status 3 asks for a password and defers through isClickSend, status
        // 2 sends at once, and anything else shows the not-connected dialog.
        lastRouteDialog.getTvConfirm().setOnClickListener(v -> {
            lastRouteDialog.dismiss();
            if (isFastClick()) {
                return;
            }
            if (DeviceController.getInstance().isNewDevice()) {
                if (DeviceController.getInstance().getDeviceStatus() == 3) {
                    isClickSend = true;
                    EventBus.getDefault().post(new ShowInputPwDialogEvent());
                } else if (DeviceController.getInstance().getDeviceStatus() == 2) {
                    showSendDeviceDialog();
                } else {
                    showNotConnectDialog();
                }
            } else {
                showNotConnectDialog();
            }
        });
        lastRouteDialog.getTvCancel().setOnClickListener(v -> {
            lastRouteDialog.dismiss();
            //记录已经取消的路线
            DeviceController.getInstance().setLastRoute("", routeUrl);
        });
        lastRouteDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendRouteToDevEvent(SendRouteToDevEvent event) {
        if (event != null) {
            // The route identity is copied into fields because every later send step reads
            // routeNo, routeUrl and routeName from them, not from the event.
            routeNo = event.getRouteNo();
            routeUrl = event.getRouteUrl();
            routeName = event.getRouteName();
            sendToConnectDevice(event.getDistance());
        }
    }

    /**
     * Status 3 defers the send until unlock. Status 2 sends, but first shows a warning when
     * distance is above 300000. No navigation device, or any other status, shows the not-connected
     * dialog. Example: status 2 with distance 350000 shows the big-file warning, and its confirm
     * continues to showSendDeviceDialog.
     */
    public void sendToConnectDevice(int distance) {
        if (DeviceController.getInstance().hasNaviDevice()) {
            if (DeviceController.getInstance().getDeviceStatus() == 3) {
                isClickSend = true;
                EventBus.getDefault().post(new ShowInputPwDialogEvent());
                return;
            } else if (DeviceController.getInstance().getDeviceStatus() == 2) {
                if (distance > 300000) {
                    showBigFileWarnDialog();
                    return;
                }
                showSendDeviceDialog();
                return;
            }
        }
        showNotConnectDialog();
    }

    private void showBigFileWarnDialog() {
        routeWarnDialog = new RouteWarnDialog(MyApplication.getInstance().getCurrentActivity());
        // The warning names the route as "#" plus routeNo; the link calls showH5(9, 0) unless the
        // click is too fast.
        String warnDesc = String.format(getResString(R.string.big_file_copy_warn), "#" + routeNo);
        routeWarnDialog.setContent(warnDesc);
        routeWarnDialog.setLinkVisibility(true);
        routeWarnDialog.getTvConfirm().setOnClickListener(v -> {
            routeWarnDialog.dismiss();
            showSendDeviceDialog();
        });
        routeWarnDialog.getTvLink().setOnClickListener(v -> {
            if (isFastClick()) {
                return;
            }
            showH5(9, 0);
        });
        routeWarnDialog.show();
    }

    private void showNotConnectDialog() {
        // A new dialog is built on every call; its support-device link calls showH5(8, 0) unless
        // the click is too fast.
        deviceNotConnectDialog = new DeviceNotConnectDialog(MyApplication.getInstance().getCurrentActivity());
        deviceNotConnectDialog.getTvSupportDevice().setOnClickListener(v -> {
            if (isFastClick()){
                return;
            }
            showH5(8, 0);
        });
        deviceNotConnectDialog.show();
    }

    /**
     * 发送路线文件到设备
     */
    private void showSendDeviceDialog() {
        // startSendGpxToDevice runs on the calling thread before the IO work begins. The IO task
        // tries three sources in order: a cached no-elevation GPX is sent as it is; otherwise a
        // local GPX is parsed and rewritten without elevation; otherwise the route is downloaded
        // and downLoadGpx finishes the job.
        DeviceController.getInstance().startSendGpxToDevice();
        doTask(new Task<Void>() {
            @Override
            public void doOnIOThread() {
                // Example: with external directory D, user 42 and routeNo R7, the cache is
                // D/42/gpx_no_ele/R7.gpx and the fallback source is D/42/gpx/R7.gpx. The path
                // stays in sendFilePath for the later size check.
                sendFilePath = FileUtil.getExternalFilesDir() + File.separator
                        + getUserId_2() + File.separator + "gpx_no_ele" + File.separator + routeNo + ".gpx";
                if (new File(sendFilePath).exists()) {
                    DeviceController.getInstance().sendGpxToDevice(sendFilePath);
                } else {
                    showLoadingDialog();
                    String gpxPath = FileUtil.getExternalFilesDir() + File.separator
                            + getUserId_2() + File.separator + "gpx" + File.separator + routeNo + ".gpx";
                    File gpxFile = new File(gpxPath);
                    if (gpxFile.exists()) {
                        pairXml(gpxFile);
                        File file = XmlUtils.createNoAltitudeXML(routeNo, wptList, gpsLatLngList, roadList);
                        // The loading dialog closes here after a local rewrite; after a download,
                        // the downLoadGpx callbacks close it.
                        hideLoadingDialog();
                        DeviceController.getInstance().sendGpxToDevice(file.getPath());
                    } else {
                        // The download is saved to the gpx path, so the next send of this route
                        // finds it in the local branch.
                        downLoadGpx(gpxPath);
                    }
                }
            }

            @Override
            public void doOnUIThread(Void response) {

            }
        });
    }

    private void startSendFile() {
        // Runs once the device reports room for the route. It also closes the loading dialog that
        // showSendDeviceDialog may have left open.
        hideLoadingDialog();
        if (sendToDeviceDialog != null && sendToDeviceDialog.isShowing()) {
            return;
        }
        // A null routeNo logs and returns, so no progress dialog appears and the last route stays
        // unchanged.
        if (routeNo == null) {
            Log.e("HomeActivity", "传输星历文件");
            return;
        }
        // The route is stored as the last route before the dialog opens; confirming a cancel in
        // showCancelSendDialog overwrites it with an empty number.
        DeviceController.getInstance().setLastRoute(routeNo, routeUrl);
        sendToDeviceDialog = new SendToDeviceDialog(MyApplication.getInstance().getCurrentActivity(), routeName == null ? String.valueOf(routeNo) : routeName, "#" + routeNo);
        // Every dismissal, whether after success, failure, cancel or disconnect, clears
        // isClickSend and calls cancelSendGpx and reUploadFile, so closing this dialog always ends
        // the transfer state.
        sendToDeviceDialog.setOnDismissListener(dialog -> {
            isClickSend = false;
            DeviceController.getInstance().cancelSendGpx();
            DeviceController.getInstance().reUploadFile();
        });
        sendToDeviceDialog.getIvClose().setOnClickListener(v -> {
            // The close icon asks for confirmation instead of dismissing directly.
            showCancelSendDialog();
        });
        sendToDeviceDialog.show();
    }

    private void showCancelSendDialog() {
        // Confirm dismisses the progress dialog, which fires its dismiss listener and cancels the
        // transfer, then clears the stored route number. Cancel leaves the transfer running.
        askDialog = new AskDialog(MyApplication.getInstance().getCurrentActivity(), getResString(R.string.prompt), getResString(R.string.cancel_send_gpx));
        askDialog.setAskDialogListener(new AskDialog.AskDialogListener() {
            @Override
            public void clickConfirm() {
                sendToDeviceDialog.dismiss();
                // 记录已经取消的路线
                DeviceController.getInstance().setLastRoute("", routeUrl);
            }

            @Override
            public void clickCancel() {

            }
        });
        askDialog.changConfirmAndCancel();
        askDialog.setCancelable(false);
        askDialog.setCanceledOnTouchOutside(false);
        askDialog.show();
    }

    private void downLoadGpx(String path) {
        // onProgress is ignored. Success starts a new IO task that parses the file, rebuilds it
        // without elevation and sends it, then hides the loading dialog on the UI. Failure resets
        // the send state the same way a dismissed progress dialog does and shows the failure tip.
        RetrofitUtils.downloadUrl(routeUrl).execute(path, new FileDownloadCallback<File>() {
            @Override
            public void onProgress(long current, long total) {

            }

            @Override
            public void onSuccess(File file) {
                doTask(new Task<Void>() {
                    @Override
                    public void doOnIOThread() {
                        pairXml(file);
                        File file1 = XmlUtils.createNoAltitudeXML(routeNo, wptList, gpsLatLngList, roadList);
                        DeviceController.getInstance().sendGpxToDevice(file1.getPath());
                    }

                    @Override
                    public void doOnUIThread(Void response) {
                        hideLoadingDialog();
                    }
                });
            }

            @Override
            public void onFail(Throwable error) {
                // handler.post moves the cleanup onto the main thread, whichever thread delivers
                // the callback.
                handler.post(() -> {
                    hideLoadingDialog();
                    isClickSend = false;
                    DeviceController.getInstance().cancelSendGpx();
                    DeviceController.getInstance().reUploadFile();
                    showRouteTipDialog(getResString(R.string.route_send_fail));
                });
            }
        });
    }

    private void pairXml(File file) {
        // Fills the three shared lists from XmlUtils.pareXml. Callers use them through
        // createNoAltitudeXML right away, before another parse can overwrite them.
        PairXmlResult pairXmlResult = XmlUtils.pareXml(file.getPath());
        wptList = pairXmlResult.getWptList();
        gpsLatLngList = pairXmlResult.getGpsLatLngList();
        roadList = pairXmlResult.getRoadList();
    }

    private void showStorageDialog(String storageState) {
        // Only one storage dialog at a time, and none while the progress dialog is open. Confirm
        // opens FileManageActivity with type 1 unless the click is too fast.
        if (routeStorageDialog != null && routeStorageDialog.isShowing()) {
            return;
        }
        if (sendToDeviceDialog != null && sendToDeviceDialog.isShowing()) {
            return;
        }
        routeStorageDialog = new RouteStorageDialog(MyApplication.getInstance().getCurrentActivity());
        routeStorageDialog.getTvContent().setText(storageState);
        routeStorageDialog.getTvCancel().setOnClickListener(v -> {
            routeStorageDialog.dismiss();
        });
        routeStorageDialog.getTvConfirm().setOnClickListener(v -> {
            routeStorageDialog.dismiss();
            if (isFastClick()){
                return;
            }
            Intent intent = new Intent(this, FileManageActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        });
        routeStorageDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fileStorageEvent(FileStorageEvent event) {
        if(event == null){
            return;
        }
        // Only file type 0 is handled. State 0 starts the send; state 1 closes the progress and
        // cancel dialogs and shows route_exist; state 2 compares the reported remaining space with
        // the file size.
        if (event.getFileType() == 0) {
            if (event.getState() == 0) {
                startSendFile();
            } else if (event.getState() == 1) {
                if (sendToDeviceDialog != null && sendToDeviceDialog.isShowing()) {
                    sendToDeviceDialog.dismiss();
                }
                if (askDialog != null && askDialog.isShowing()) {
                    askDialog.dismiss();
                }
                showRouteTipDialog(getResString(R.string.route_exist));
            } else if (event.getState() == 2) {
                //存储空间不足
                int remainSpace = event.getRemain();
                // Example: remaining 1000 and a 1500-byte file give a shortfall of 500, formatted
                // by FormetFileSize for the warning. An unreadable file counts as size 0, so any
                // positive remaining space starts the send.
                byte[] sendBytes = AppUtils.getBytesByFile(sendFilePath);
                int fileSize = 0;
                if (sendBytes != null) {
                    fileSize = sendBytes.length;
                }
                if (remainSpace > fileSize) {
                    startSendFile();
                } else {
                    String remainStorage = FileSizeUtil.FormetFileSize(fileSize - remainSpace);
                    showStorageDialog(String.format(getResString(R.string.warn_storage), remainStorage));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fileSendProgressEvent(FileSendProgressEvent event) {
        if(event == null){
            return;
        }
        // Progress only reaches an open progress dialog; other file types, or events with no
        // dialog open, are dropped.
        if (event.getFileType() == 0) {
            if (sendToDeviceDialog != null && sendToDeviceDialog.isShowing()) {
                sendToDeviceDialog.setProgress(event.getTotal(), event.getCur());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fileSendResultEvent(FileSendResultEvent event) {
        if(event == null){
            return;
        }
        if (event.getFileType() == 0) {
            // Only state 0 of type 0 counts as success; other states are ignored. Dismissing the
            // progress dialog runs its dismiss listener before the success tip appears.
            if (event.getState() == 0) {
                if (sendToDeviceDialog != null && sendToDeviceDialog.isShowing()) {
                    sendToDeviceDialog.dismiss();
                }
                if (askDialog != null && askDialog.isShowing()) {
                    askDialog.dismiss();
                }
                showRouteTipDialog(getResString(R.string.route_send_ok));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fileSendFailEvent(FileSendFailEvent event) {
        if(event == null){
            return;
        }
        // For type 0, the progress and cancel-confirm dialogs close, and the dismiss listener
        // resets the transfer state before the failure tip shows.
        if (event.getFileType() == 0) {
            if (sendToDeviceDialog != null && sendToDeviceDialog.isShowing()) {
                sendToDeviceDialog.dismiss();
            }
            if (askDialog != null && askDialog.isShowing()) {
                askDialog.dismiss();
            }
            showRouteTipDialog(getResString(R.string.route_send_fail));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unlockSuccessEvent(UnlockSuccessEvent event) {
        // Resumes a send only when one of this activity's send paths asked for the unlock; with
        // isClickSend false, the event does nothing.
        if (isClickSend) {
            isClickSend = false;
            showSendDeviceDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        // Reads the status from DeviceController instead of the event. At status 0, the progress,
        // cancel, last-route and storage dialogs close; the not-connected and warning dialogs stay
        // open.
        if (DeviceController.getInstance().getDeviceStatus() == 0) {
            if (sendToDeviceDialog != null && sendToDeviceDialog.isShowing()) {
                sendToDeviceDialog.dismiss();
            }
            if (askDialog != null && askDialog.isShowing()) {
                askDialog.dismiss();
            }
            if (lastRouteDialog != null && lastRouteDialog.isShowing()) {
                lastRouteDialog.dismiss();
            }
            if (routeStorageDialog != null && routeStorageDialog.isShowing()) {
                routeStorageDialog.dismiss();
            }
        }
    }

    private void showRouteTipDialog(String str) {
        // With no route number, no tip is shown. Removing the earlier callback before posting
        // again gives each new tip the full 2000 ms.
        if (routeNo == null) {
            return;
        }
        routeTipDialog = new TipAndCloseDialog(MyApplication.getInstance().getCurrentActivity(), str);
        routeTipDialog.show();
        handler.removeCallbacks(routeTipTask);
        handler.postDelayed(routeTipTask, 2000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeDialogEvent(CloseDialogEvent event) {
        // Closes every dialog field except exitDialog and routeWarnDialog. showExitDialog posts
        // this event, so leaving exitDialog out keeps the logout prompt on screen.
        closeDialogSafety(reAuthDialog);
        closeDialogSafety(sendToDeviceDialog);
        closeDialogSafety(deviceNotConnectDialog);
        closeDialogSafety(lastRouteDialog);
        closeDialogSafety(routeStorageDialog);
        closeDialogSafety(askDialog);
        closeDialogSafety(routeTipDialog);
        closeDialogSafety(privacyHomeDialog);
        for (MedalDialog dialog : medalDialogList) {
            closeDialogSafety(dialog);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void needBlePREvent(NeedBlePREvent event) {
        // Passes the request to the Bluetooth permission check inherited from the base class.
        checkBlePermissions();
    }

    private void startDialog() {
        Log.e("HomeActivity", "isDestroy==" + isDestroy);
        // Cancel logs the user out. Confirm saves IS_AGREE_PRIVACY, so onCreate skips this dialog
        // on later launches. The user and privacy links call showUserAgreement and
        // showPrivacyPolicy.
        if (isDestroy) {
            return;
        }
        privacyHomeDialog = new PrivacyHomeDialog(this);
        privacyHomeDialog.setCallBack(new PrivacyHomeDialog.CallBack() {

            @Override
            public void onUserClick() {
                showUserAgreement();
            }

            @Override
            public void onPrivacyClick() {
                showPrivacyPolicy();
            }

            @Override
            public void onCancel() {
                userLogout();
            }

            @Override
            public void onConfirm() {
                SPUtils.putBoolean(SPUtils.IS_AGREE_PRIVACY, true);
            }

        });
        showDialogSafety(privacyHomeDialog);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ledUpgradeReconnectEvent(LedUpgradeReconnectEvent ledUpgradeReconnectEvent) {
        if (ledUpgradeReconnectEvent != null) {
            // Waits 2000 ms, then reconnects using the event's MAC and product number; onDestroy
            // drops the runnable if it has not run yet.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LedController.connectDev(ledUpgradeReconnectEvent.getMac(), ledUpgradeReconnectEvent.getProductNo());
                }
            }, 2000);
        }
    }

    private void askNotificationPermission() {
        // This is only necessary for API 33 and higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    private void switchFragment(Fragment to) {
        // Adds the target once, tagged with its class name, hides every other tracked fragment and
        // shows the target, each in its own commitAllowingStateLoss transaction so it can still
        // commit after state is saved. executePendingTransactions then applies them at once. A
        // null target only flushes the pending transactions.
        if (to != null) {
            if (!to.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_content, to, to.getClass().getName())
                        .commitAllowingStateLoss();
                fragmentList.add(to);
            }
            for (Fragment fragment : fragmentList) {
                if (fragment != to) {
                    getSupportFragmentManager().beginTransaction()
                            .hide(fragment)
                            .commitAllowingStateLoss();
                }
            }
            getSupportFragmentManager().beginTransaction()
                    .show(to)
                    .commitAllowingStateLoss();
        }
        getSupportFragmentManager().executePendingTransactions();
    }

    private void showExitDialog(int message) {
        // Built once and kept. Later calls reuse it with the first message, because setMessage
        // only runs when it is created. Confirm logs the user out, and the CloseDialogEvent posted
        // after showing closes the other dialogs.
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.getInstance().getCurrentActivity());
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton(getResString(R.string.confirm), (dialog, which) -> {
                dialog.dismiss();
                userLogout();
            });
            exitDialog = builder.create();
        }
        showDialogSafety(exitDialog);
        EventBus.getDefault().post(new CloseDialogEvent());
    }

    /**
     * Subscribed, but the event triggers no work here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appSwitchEvent(AppSwitchEvent event) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Files shared or opened while this activity is already running arrive here and take the
        // same path as in onCreate.
        super.onNewIntent(intent);
        logMsg("home onNewIntent");
        dealFileOpen(intent);
    }

    private void dealFileOpen(Intent intent) {
        // With no logged-in user, the method logs out before reading any file. ACTION_SEND carries
        // the file in EXTRA_STREAM; any other action uses getData, and a null Uri makes dealUri do
        // nothing.
        if (UserInfoHelper.getInstance().getUserInfoEntity() == null) {
            userLogout();
            return;
        }
        if (intent != null) {
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                Log.e("HomeActivity", "系统分享");
                Uri data = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                dealUri(data);
            } else {
                Log.e("HomeActivity", "系统打开");
                Uri data = intent.getData();
                dealUri(data);
            }
        }
    }

    /**
     * Results of content sniffing in the third import branch, written on the IO thread and read in
     * doOnUIThread. isFit is checked first, and isXml is reassigned on every run where isFit comes
     * out false.
     */
    private boolean isFit;
    private boolean isXml;

    private void dealUri(Uri data) {
        // Routing goes by file name. .fit or .fit..bin is copied into import_fit and opens
        // AddRecordActivity; .gpx, .kml and their ..bin forms are copied into import_gpx and open
        // AddRouteActivity; any other name is copied into import_fit and sniffed. A null Uri or
        // name does nothing.
        if (data != null) {
            Log.e("HomeActivity", "getScheme==" + data.getScheme());
            Log.e("HomeActivity", "getAuthority==" + data.getAuthority());

            final String fileName = UriUtils.getFileNameForUri(getContext(), data);
            if (fileName != null) {
                Log.e("HomeActivity", "fileName==" + fileName);
                if (fileName.endsWith(".fit") || fileName.endsWith(".fit..bin")) {
                    showLoadingDialog();
                    doTask(new Task<String>() {
                        @Override
                        public void doOnIOThread() {

                            try {
                                ContentResolver contentResolver = getContentResolver();
                                String fitPath = FileUtil.getExternalFilesDir() + File.separator
                                        + getUserId_2() + File.separator + "import_fit";
                                File file = new File(fitPath);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                // resolveInside rejects names that would land outside the import
                                // folder. Its IOException falls into the catch, which gives a null
                                // result, so no screen opens.
                                File destFile = resolveInside(file, fileName);
                                InputStream inputStream = contentResolver.openInputStream(data);
                                FileOutputStream fileOutputStream = new FileOutputStream(destFile);
                                FileUtil.copyStream(inputStream, fileOutputStream);
                                String path = destFile.getPath();
                                Log.e("HomeActivity", "filePath==" + path);
                                // The copied path becomes the response that doOnUIThread receives.
                                // Null, from any exception, only closes the loading dialog.
                                setT(path);
                                fileOutputStream.close();
                                inputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                setT(null);
                            }
                        }

                        @Override
                        public void doOnUIThread(String response) {
                            hideLoadingDialog();
                            if (response != null) {
                                Intent intent = new Intent(getContext(), AddRecordActivity.class);
                                intent.putExtra("path", response);
                                intent.putExtra("name", fileName);
                                startActivity(intent);
                            }
                        }
                    });
                } else if (fileName.endsWith(".gpx") || fileName.endsWith(".gpx..bin")
                        || fileName.endsWith(".kml") || fileName.endsWith(".kml..bin")) {
                    showLoadingDialog();
                    doTask(new Task<String>() {
                        @Override
                        public void doOnIOThread() {
                            try {
                                ContentResolver contentResolver = getContentResolver();
                                String gpxPath = FileUtil.getExternalFilesDir() + File.separator
                                        + getUserId_2() + File.separator + "import_gpx";
                                File file = new File(gpxPath);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                File destFile = resolveInside(file, fileName);
                                InputStream inputStream = contentResolver.openInputStream(data);
                                FileOutputStream fileOutputStream = new FileOutputStream(destFile);
                                FileUtil.copyStream(inputStream, fileOutputStream);
                                String path = destFile.getPath();
                                Log.e("HomeActivity", "filePath==" + path);
                                setT(path);
                                fileOutputStream.close();
                                inputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                setT(null);
                            }
                        }

                        @Override
                        public void doOnUIThread(String response) {
                            hideLoadingDialog();
                            if (response != null) {
                                Intent intent = new Intent(getContext(), AddRouteActivity.class);
                                intent.putExtra("path", response);
                                intent.putExtra("name", fileName);
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    showLoadingDialog();
                    doTask(new Task<String>() {
                        @Override
                        public void doOnIOThread() {
                            try {
                                ContentResolver contentResolver = getContentResolver();
                                String fitPath = FileUtil.getExternalFilesDir() + File.separator
                                        + getUserId_2() + File.separator + "import_fit";
                                File file = new File(fitPath);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                File destFile = resolveInside(file, fileName);
                                InputStream inputStream = contentResolver.openInputStream(data);
                                FileOutputStream fileOutputStream = new FileOutputStream(destFile);
                                FileUtil.copyStream(inputStream, fileOutputStream);
                                String path = destFile.getPath();
                                Log.e("HomeActivity", "filePath==" + path);
                                // An unknown extension is tested as FIT first with
                                // Decode.isFileFit; if it is not FIT, isXmlFile decides. A file
                                // that is neither gives a null result and nothing opens.
                                Decode fitDecode = new Decode();
                                FileInputStream fitInput = new FileInputStream(path);
                                isFit = fitDecode.isFileFit(fitInput);
                                Log.e("HomeActivity", "isFit==" + isFit);
                                if (isFit) {
                                    setT(path);
                                } else {
                                    isXml = isXmlFile(new File(path));
                                    if (isXml) {
                                        setT(path);
                                    } else {
                                        setT(null);
                                    }
                                }
                                fileOutputStream.close();
                                inputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                setT(null);
                            }
                        }

                        @Override
                        public void doOnUIThread(String response) {
                            hideLoadingDialog();
                            if (response != null) {
                                if (isFit) {
                                    Intent intent = new Intent(getContext(), AddRecordActivity.class);
                                    intent.putExtra("path", response);
                                    intent.putExtra("name", fileName);
                                    startActivity(intent);
                                } else if (isXml) {
                                    Intent intent = new Intent(getContext(), AddRouteActivity.class);
                                    intent.putExtra("path", response);
                                    intent.putExtra("name", fileName);
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    private static File resolveInside(File baseDir, String name) throws IOException {
        // Example: base /d/import_fit with name "../x.fit" resolves to /d/x.fit, which lacks the
        // prefix /d/import_fit/, so it throws. The trailing separator also stops a sibling such as
        // /d/import_fit2 from passing.
        File dest = new File(baseDir, name);
        String basePath = baseDir.getCanonicalPath() + File.separator;
        if (!dest.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + name);
        }
        return dest;
    }

    private boolean isXmlFile(File file) {
        // Counts the file as XML when a pull parser takes it as input and reports an initial event
        // type other than -1. Missing files, directories and any parser exception give false;
        // parsing stops at the initial event.
        if (!file.exists() || file.isDirectory()) {
            return false;
        }
        try {
            FileInputStream input = new FileInputStream(file);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser pullParser = factory.newPullParser();
            pullParser.setInput(input, null);
            int eventType = pullParser.getEventType();
            input.close();
            if (eventType != -1) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void forceLogoutEvent(ForceLogoutEvent event) {
        if (event != null) {
            // Any loading dialog closes before the forced-logout prompt shows the event's message.
            hideLoadingDialog();
            showExitDialog(event.getTip());
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing the activity; with false, this
        // happens only when the activity is the task root.
        moveTaskToBack(false);
    }

    @Override
    public void onGetLocAndStorageSuccess() {
        // Fetches the location again through LocationHelper.
        LocationHelper.getInstance().getCurLocation();
    }

    @Override
    public void onGetLocSuccess() {
        super.onGetLocSuccess();
    }

    @Override
    public void onGetStorageSuccess() {
        // Forwarded to moreFragment, and ignored if it has not been created.
        if (moreFragment != null) {
            moreFragment.onGetStorageSuccess();
        }
    }

    private void initView() {
        // Must run before onCreate touches the tabs, the bar or the divider.
        flContent = findViewById(R.id.fl_content);
        viewLine = findViewById(R.id.view_line);
        llBottom = findViewById(R.id.ll_bottom);
        bvHomeItem1 = findViewById(R.id.bv_home_item1);
        bvHomeItem5 = findViewById(R.id.bv_home_item5);
        bvHomeItem2 = findViewById(R.id.bv_home_item2);
        bvHomeItem3 = findViewById(R.id.bv_home_item3);
        bvHomeItem4 = findViewById(R.id.bv_home_item4);
    }

    @Override
    protected void onDestroy() {
        // isDestroy is set first, so a late startDialog call returns. Pending handler tasks are
        // dropped, so no tip dismissal or reconnect fires afterwards. Dialogs close, EventBus
        // unregisters, and exitDialog closes last before super.onDestroy.
        isDestroy = true;
        handler.removeCallbacksAndMessages(null);
        PreInflateHelper.getInstance().clearCache();
        deviceViewModel.clearData();
        communityViewModel.clearData();
        routeViewModel.clear();
        LocationHelper.getInstance().removeListener();
        closeDialogSafety(reAuthDialog);
        closeDialogSafety(sendToDeviceDialog);
        closeDialogSafety(deviceNotConnectDialog);
        closeDialogSafety(lastRouteDialog);
        closeDialogSafety(routeStorageDialog);
        closeDialogSafety(askDialog);
        closeDialogSafety(routeTipDialog);
        closeDialogSafety(privacyHomeDialog);
        for (MedalDialog dialog : medalDialogList) {
            closeDialogSafety(dialog);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        closeDialogSafety(exitDialog);
        super.onDestroy();
    }
}
