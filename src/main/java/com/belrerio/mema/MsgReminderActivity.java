/*
 * Drives a per-device reminder settings page with a master notification-reminder switch and two
 * sub-switches, one for calls and one for messages. The master switch reads its state from the
 * view model's DeviceSettingBean. Turning it on requires notification-listener access. When access
 * is missing, the user is sent to system settings through two result launchers, and access is
 * checked again on return. Each decision writes 1 or 0 to the bean, DeviceController and BleClient
 * together. The sub-switches persist callEnable and msgEnable in a DeviceSettingEntity looked up
 * by user id and mac. EventBus registration in onCreate and removal in onDestroy let
 * connection-status events close the page.
 */
package com.belrerio.mema;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.ble.bean.DeviceSettingBean;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceSettingEntity;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class MsgReminderActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private TextView tvRemind;
    private ToggleButton tbInformationReminder;
    private LinearLayout viewCall;
    private TextView tvRemindCall;
    private ToggleButton tbCall;
    private LinearLayout viewMsg;
    private TextView tvMsg;
    private ToggleButton tbMsgReminder;
    /**
     * Both come from the launching intent's extras and are null if the extras are absent;
     * productNo picks the device-family layout variant, and mac keys every database lookup
     * together with the user id.
     */
    private String productNo;
    private String mac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_reminder);
        initView();
        // Read before the title check and updateDeviceBean, because both branch on productNo.
        productNo = getIntent().getStringExtra("productNo");
        mac = getIntent().getStringExtra("mac");
        ctvTitle.setBackClick(this);
        // These devices only support call reminders
        if (DeviceHelper.isS1Device(productNo) || DeviceHelper.isM22Device(productNo)
                || DeviceHelper.isL4Device(productNo) || DeviceHelper.isL3Device(productNo)){
            ctvTitle.changeTitle(getResString(R.string.call_remind));
        }
        // Applied before any checked-change listener is attached, so setting the initial switch
        // states here does not send anything to the device or write the database; later calls from
        // the observer do fire listeners whenever a switch actually changes state.
        updateDeviceBean(deviceViewModel.getDeviceSettingBean().getValue());
        deviceViewModel.getDeviceSettingBean().observe(this, this::updateDeviceBean);
        
        tbInformationReminder.setOnCheckedChangeListener(mOnCheckedChangeListener);
        
        // Turning the call switch on only requests the permission check; callEnable is written as
        // 1 in onGetCallSuccess, not here.
        tbCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    checkCallPer(true);
                } else {
                    // The Google Play build needs only READ_PHONE_STATE, while other builds also
                    // need call log and contacts access; this is the same permission set that
                    // updateDeviceBean requires before showing the switch as on.
                    if(Constant.isGooglePlay){
                        String[] permissionGroup = new String[]{
                                Manifest.permission.READ_PHONE_STATE,
                        };
                        boolean permissionOk = EasyPermissions.hasPermissions(getContext(), permissionGroup);
                        // callEnable is set to 0 only when the permissions are held; without them
                        // the stored value is left alone, and updateDeviceBean shows the switch
                        // off anyway because it fails the same permission check.
                        if (permissionOk) {
                            DeviceSettingEntity deviceSettingEntity = DbUtils.queryDeviceSetting(getUserId_2(), mac);
                            if(deviceSettingEntity != null){
                                deviceSettingEntity.setCallEnable(0);
                            }
                            DbUtils.saveDevSetting(deviceSettingEntity);
                        }
                    }else {
                        String[] permissionGroup = new String[]{
                                Manifest.permission.READ_CALL_LOG,
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.READ_PHONE_STATE,
                        };
                        boolean permissionOk = EasyPermissions.hasPermissions(getContext(), permissionGroup);
                        if (permissionOk) {
                            DeviceSettingEntity deviceSettingEntity = DbUtils.queryDeviceSetting(getUserId_2(), mac);
                            if(deviceSettingEntity != null){
                                deviceSettingEntity.setCallEnable(0);
                            }
                            DbUtils.saveDevSetting(deviceSettingEntity);
                        }
                    }

                }
            }
        });
        
        // The message switch has no permission gate and simply stores 1 or 0 in msgEnable for this
        // user and mac.
        tbMsgReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    DeviceSettingEntity deviceSettingEntity = DbUtils.queryDeviceSetting(getUserId_2(), mac);
                    if(deviceSettingEntity != null){
                        deviceSettingEntity.setMsgEnable(1);
                    }
                    DbUtils.saveDevSetting(deviceSettingEntity);
                } else {
                    DeviceSettingEntity deviceSettingEntity = DbUtils.queryDeviceSetting(getUserId_2(), mac);
                    if(deviceSettingEntity != null){
                        deviceSettingEntity.setMsgEnable(0);
                    }
                    DbUtils.saveDevSetting(deviceSettingEntity);
                }
            }
        });
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }
    
    /**
     * Runs when the call-permission check started from the call switch succeeds, and records call
     * reminders as enabled for this device.
     */
    @Override
    public void onGetCallSuccess() {
        super.onGetCallSuccess();
        DeviceSettingEntity deviceSettingEntity = DbUtils.queryDeviceSetting(getUserId_2(), mac);
        if(deviceSettingEntity != null){
            deviceSettingEntity.setCallEnable(1);
        }
        DbUtils.saveDevSetting(deviceSettingEntity);
    }

    /**
     * Reverting the switch fires the call listener with false, which writes callEnable 0 only if
     * the permissions happen to be held.
     */
    @Override
    public void onGetCallFail() {
        super.onGetCallFail();
        tbCall.setChecked(false);
    }

    /**
     * Rebuilds all three switches from the bean and the stored entity, and does nothing for a null
     * bean. The master switch is on only when informationSwitch is 1 and listener access is still
     * granted. For example, informationSwitch 1 with access revoked shows the switch off and hides
     * both rows. S1, M22, L4 and L3 devices use GONE for the message row so it takes no space,
     * while INVISIBLE elsewhere keeps the layout height.
     */
    private void updateDeviceBean(DeviceSettingBean deviceSettingBean) {
        if (deviceSettingBean == null){
            return;
        }
        if (deviceSettingBean.getInformationSwitch() == 1) {
            if (AppUtils.isNotificationListenerEnabled(this)) {
                tbInformationReminder.setChecked(true);
                viewCall.setVisibility(View.VISIBLE);
                if (DeviceHelper.isS1Device(productNo) || DeviceHelper.isM22Device(productNo)
                        || DeviceHelper.isL4Device(productNo) || DeviceHelper.isL3Device(productNo)){
                    viewMsg.setVisibility(View.GONE);
                } else {
                    viewMsg.setVisibility(View.VISIBLE);
                }
            } else {
                // Once listeners are attached, turning an on switch off here fires
                // mOnCheckedChangeListener, which writes informationSwitch 0 and sends 0 to the
                // device.
                tbInformationReminder.setChecked(false);
                viewCall.setVisibility(View.INVISIBLE);
                viewMsg.setVisibility(View.INVISIBLE);
            }
        } else {
            tbInformationReminder.setChecked(false);
            viewCall.setVisibility(View.INVISIBLE);
            viewMsg.setVisibility(View.INVISIBLE);
        }
        // When no entity exists for this user and mac, the call and message switches keep whatever
        // state they already had.
        DeviceSettingEntity deviceSettingEntity = DbUtils.queryDeviceSetting(getUserId_2(), mac);
        if(deviceSettingEntity != null){
            // An unset value counts as enabled
            if (deviceSettingEntity.getCallEnable() == null || deviceSettingEntity.getCallEnable()==1){
                if (Constant.isGooglePlay){
                    boolean permissionOk = EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE);
                    if (permissionOk){
                        tbCall.setChecked(true);
                    }else {
                        tbCall.setChecked(false);
                    }
                }else {
                    boolean permissionOk = EasyPermissions.hasPermissions(this, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
                    if (permissionOk){
                        tbCall.setChecked(true);
                    }else {
                        tbCall.setChecked(false);
                    }
                }
            }else {
                tbCall.setChecked(false);
            }
            if(deviceSettingEntity.getMsgEnable() == null || deviceSettingEntity.getMsgEnable() == 1){
                tbMsgReminder.setChecked(true);
            }else {
                tbMsgReminder.setChecked(false);
            }
        }
    }
    
    /**
     * Handles the user toggling the master switch. Turning it off, or on with listener access
     * already granted, updates the bean, DeviceController and BleClient together so the three
     * never disagree. Turning it on without access first resets the switch, which re-enters this
     * listener with false and sends 0. It then opens settings, and the result launchers finish the
     * decision.
     */
    private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            DeviceSettingBean deviceSettingBean = deviceViewModel.getDeviceSettingBean().getValue();
            // Without a bean there is nothing to update, so the toggle only moves the switch and
            // sends nothing to the device.
            if (deviceSettingBean == null) {
                Log.e("BasicSetting", "deviceSettingBean == null");
                return;
            }
            Log.e("BasicSetting", "isChecked==" + isChecked);
            if (isChecked) {
                if (AppUtils.isNotificationListenerEnabled(getContext())) {
                    Log.e("BasicSetting", "isNotificationListenerEnabled");
                    deviceSettingBean.setInformationSwitch(1);
                    DeviceController.getInstance().updateCall_msg_state(1);
                    BleClient.setMessageReminder(1);
                    viewCall.setVisibility(View.VISIBLE);
                    if (DeviceHelper.isS1Device(productNo) || DeviceHelper.isM22Device(productNo)
                            || DeviceHelper.isL4Device(productNo) || DeviceHelper.isL3Device(productNo)){
                        viewMsg.setVisibility(View.GONE);
                    } else {
                        viewMsg.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Must come before opening settings: the nested call with false hides the rows
                    // and sends 0, so the device stays off until the launcher confirms access.
                    tbInformationReminder.setChecked(false);
                    openNotificationListenSettings();
                    viewCall.setVisibility(View.INVISIBLE);
                    viewMsg.setVisibility(View.INVISIBLE);
                }
            } else {
                deviceSettingBean.setInformationSwitch(0);
                DeviceController.getInstance().updateCall_msg_state(0);
                BleClient.setMessageReminder(0);
                viewCall.setVisibility(View.INVISIBLE);
                viewMsg.setVisibility(View.INVISIBLE);
            }
        }          
    };

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires. It receives the return from the app notification
     * settings page. The result code is only logged; the decision rests on checking listener
     * access again. If access is still missing, it moves on to the listener-access screen through
     * openOld.
     */
    private final ActivityResultLauncher<Intent> launcherNotificationNew = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                DeviceSettingBean deviceSettingBean = deviceViewModel.getDeviceSettingBean().getValue();
                if (deviceSettingBean == null) {
                    return;
                }
                Log.e("BasicSetting", "result.getResultCode()==" + result.getResultCode());
                if (AppUtils.isNotificationListenerEnabled(getContext())) {
                    // When this turns the switch on, it fires mOnCheckedChangeListener, which
                    // finds access granted and sends 1 as well.
                    tbInformationReminder.setChecked(true);
                    viewCall.setVisibility(View.VISIBLE);
                    if (DeviceHelper.isS1Device(productNo) || DeviceHelper.isM22Device(productNo)
                            || DeviceHelper.isL4Device(productNo) || DeviceHelper.isL3Device(productNo)){
                        viewMsg.setVisibility(View.GONE);
                    } else {
                        viewMsg.setVisibility(View.VISIBLE);
                    }
                    DeviceController.getInstance().updateCall_msg_state(1);
                    BleClient.setMessageReminder(1);
                    deviceSettingBean.setInformationSwitch(1);
                } else {
                    openOld();
                }
            }
    );

    /**
     * Final step of the settings flow: whatever the user did, the switch, the rows, the bean and
     * the device are all set to match the current listener access, with no further redirect.
     */
    private final ActivityResultLauncher<Intent> launcherNotification = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                DeviceSettingBean deviceSettingBean = deviceViewModel.getDeviceSettingBean().getValue();
                if (deviceSettingBean == null) {
                    return;
                }
                if (AppUtils.isNotificationListenerEnabled(getContext())) {
                    tbInformationReminder.setChecked(true);
                    viewCall.setVisibility(View.VISIBLE);
                    if (DeviceHelper.isS1Device(productNo) || DeviceHelper.isM22Device(productNo)
                            || DeviceHelper.isL4Device(productNo) || DeviceHelper.isL3Device(productNo)){
                        viewMsg.setVisibility(View.GONE);
                    } else {
                        viewMsg.setVisibility(View.VISIBLE);
                    }
                    DeviceController.getInstance().updateCall_msg_state(1);
                    BleClient.setMessageReminder(1);
                    deviceSettingBean.setInformationSwitch(1);
                } else {
                    tbInformationReminder.setChecked(false);
                    viewCall.setVisibility(View.INVISIBLE);
                    viewMsg.setVisibility(View.INVISIBLE);
                    DeviceController.getInstance().updateCall_msg_state(0);
                    BleClient.setMessageReminder(0);
                    deviceSettingBean.setInformationSwitch(0);
                }
            }
    );
    /**
     * On API 33 and above with the app's notifications enabled, the user goes first to the app
     * notification settings page. Below API 33, when notifications are blocked, or when the
     * service is missing, the user goes straight to the listener-access screen. For example, API
     * 34 with notifications blocked goes to openOld.
     */
    private void openNotificationListenSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                if (notificationManager.areNotificationsEnabled()) {
                    enableNotification(getContext());
                } else {
                    openOld();
                }
            } else {
                openOld();
            }
        } else {
            openOld();
        }
    }

    /**
     * Below API 26 the app details screen is opened instead of the per-app notification page. Both
     * kinds of intent return through launcherNotificationNew, so access is checked again either
     * way.
     */
    private void enableNotification(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
                launcherNotificationNew.launch(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                launcherNotificationNew.launch(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            launcherNotificationNew.launch(intent);
        }
    }

    /**
     * Opens the notification-listener access screen. Results come back to launcherNotification,
     * which settles the final state.
     */
    private void openOld() {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } else {
                intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            }
            launcherNotification.launch(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView and before any listener setup or updateDeviceBean call,
     * because they all use these views.
     */
    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        tvRemind = (TextView) findViewById(R.id.tv_remind);
        tbInformationReminder = (ToggleButton) findViewById(R.id.tb_information_reminder);
        viewCall = (LinearLayout) findViewById(R.id.view_call);
        tvRemindCall = (TextView) findViewById(R.id.tv_remind_call);
        tbCall = (ToggleButton) findViewById(R.id.tb_call);
        viewMsg = (LinearLayout) findViewById(R.id.view_msg);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        tbMsgReminder = (ToggleButton) findViewById(R.id.tb_msg_reminder);
    }

    /**
     * Runs on the main thread for every status event and re-reads the live state instead of
     * trusting the event. The page closes when bluetooth is off or the controller reports any
     * status other than 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        // Close the page once bluetooth is off or the device is no longer connected
        if (!isBlueEnable() || DeviceController.getInstance().getDeviceStatus() != 2) {
            finish();
        }
    }

    /**
     * Pairs with the registration in onCreate so a destroyed activity no longer receives status
     * events; the isRegistered guard keeps it from failing if registration never happened.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
