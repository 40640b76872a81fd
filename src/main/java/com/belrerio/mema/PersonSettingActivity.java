/*
 * Builds the personal settings screen, a list of rows for language, activity privacy, position
 * display, cache clearing, agreements, account safety, app version and logout. onCreate binds the
 * views, fills each row's label from the current UserInfoHelper and Constant state, and starts an
 * app-update query whose answer is held in mAppUpdateResponse. Tapping the version row opens the
 * update dialog, and its confirm button leads either to the store or to downApp. downApp then
 * calls installApp, which may detour through the unknown-sources settings screen
 * (launcherInstallPer) before installNormal launches the package installer (launcherInstall). The
 * EventBus registration made in onCreate is removed in onDestroy, and both logout and destroy
 * close every dialog this screen may have opened.
 */
package com.belrerio.mema;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.LanguageInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.customview.UserItemView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.dialog.AppUpdateDialog;
import com.belrerio.mema.dialog.NoTitleAskDialog;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.eventbus.UpdateUserInfoEvent;
import com.belrerio.mema.eventbus.UserLogoutEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.request.AppUpdateRequest;
import com.belrerio.mema.network.bean.request.UpdatePrivacyRequest;
import com.belrerio.mema.network.bean.response.AppUpdateResponse;
import com.belrerio.mema.network.download.FileDownloadCallback;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.SPUtils;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UserInfoHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonSettingActivity extends BaseActivity implements View.OnClickListener {
    private CommonTitleView ctvTitle;
    /**
     * Rows are found by id in initView, which onCreate must call before any setContent or
     * setOnClickListener call below.
     */
    private UserItemView viewLanguage, viewActivity, viewClearCache, viewPos, viewUserAgreement, viewPrivacyAgreement, viewAppVersion, viewIcp, viewAccountSafe;
    private MediumBoldTextView tvExit;
    /**
     * privacyList and posItemList hold the option labels; a dialog's index into them is what gets
     * mapped to the stored state.
     */
    private List<String> privacyList, posItemList;
    private SingleDialog privacyDialog, posDialog;
    private NoTitleAskDialog logoutDialog;
    private AppUpdateDialog appUpdateDialog;
    private TextView tvNew;
    /**
     * Stays null until the update request succeeds; any non-null value is treated as meaning a
     * newer version exists.
     */
    private AppUpdateResponse mAppUpdateResponse;
    /**
     * Created on the thread that builds the activity; it only carries the delayed end of the
     * cache-clear loading dialog, and onDestroy clears it.
     */
    private final Handler handler = new Handler();
    /**
     * Set only when install permission has to be requested, so launcherInstallPer still knows
     * which APK to install after the settings screen returns.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_setting);
        initView();
        ctvTitle.setBackClick(this);
        // Stays null if no custom language is set or the map has no entry for it, and the row is
        // then given null content.
        String language = null;
        if (Constant.cusLanguage != null) {
            LanguageInfo languageInfo = Constant.languageMap.get(Constant.cusLanguage);
            if (languageInfo != null) {
                language = getResString(languageInfo.getNameRes());
            }
        }
        viewLanguage.setContent(language);
        privacyList = new ArrayList<>();
        privacyList.add(getString(R.string.per_public));
        privacyList.add(getString(R.string.per_only));
        // State 1 maps to index 0 (public); every other value, including 0 or an unset state,
        // shows index 1.
        if (UserInfoHelper.getInstance().getPrivacyState() == 1) {
            viewActivity.setContent(privacyList.get(0));
        } else {
            viewActivity.setContent(privacyList.get(1));
        }
        viewAppVersion.setContent("V" + AppUtils.getVersionName(this));
        // Fixed text passed to the row through setIcpContent, not through setContent.
        viewIcp.setIcpContent("粤ICP备19133866号-2A");
        posItemList = new ArrayList<>();
        posItemList.add(getResString(R.string.show));
        posItemList.add(getResString(R.string.no_show));
        // The mapping is reversed from privacy: state 0 shows index 0, anything else shows index
        // 1.
        if (UserInfoHelper.getInstance().getPosState() == 0) {
            viewPos.setContent(posItemList.get(0));
        } else {
            viewPos.setContent(posItemList.get(1));
        }
        viewActivity.setOnClickListener(this);
        viewLanguage.setOnClickListener(this);
        viewAccountSafe.setOnClickListener(this);
        viewUserAgreement.setOnClickListener(this);
        viewPrivacyAgreement.setOnClickListener(this);
        viewClearCache.setOnClickListener(this);
        tvExit.setOnClickListener(this);
        viewPos.setOnClickListener(this);
        viewAppVersion.setOnClickListener(this);
        // Runs asynchronously, so the "new" badge stays as the layout sets it until showVersion
        // runs.
        getAppVersion();

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // The check keeps a second register call from throwing if this instance is already
        // subscribed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Asks the server whether an update exists for the running version name and stores the answer
     * for showVersion and showUpdateDialog.
     */
    private void getAppVersion() {
        AppUpdateRequest request = new AppUpdateRequest();
        // Area type "2" is sent for the store build and "1" for any other build; client type is
        // always "1".
        if (Constant.isGooglePlay) {
            request.setAreaType("2");
        } else {
            request.setAreaType("1");
        }
        request.setClientType("1");
        request.setClientVersion(AppUtils.getVersionName(this));
        RetrofitUtils.getApiUrl().appUpdate(request).compose(observableToMain()).subscribe(new MyObserver<AppUpdateResponse>() {
            @Override
            public void onFailure(int e, int code) {
                // On failure mAppUpdateResponse is left as it was (null on first load), so the
                // badge is hidden.
                showVersion();
            }

            @Override
            public void onSuccess(AppUpdateResponse appUpdate) {
                mAppUpdateResponse = appUpdate;
                showVersion();
            }
        });
    }

    /**
     * A non-null response shows the badge and blanks the version text that onCreate set, so the
     * badge takes the row's place.
     */
    private void showVersion() {
        if (mAppUpdateResponse == null) {
            tvNew.setVisibility(View.GONE);
        } else {
            tvNew.setVisibility(View.VISIBLE);
            viewAppVersion.setContent("");
        }
    }

    private void showPrivacyDialog() {
        // The preselected index follows the same rule as onCreate: state 1 selects 0, anything
        // else selects 1.
        privacyDialog = new SingleDialog(this, privacyList, getString(R.string.activity), UserInfoHelper.getInstance().getPrivacyState() == 1 ? 0 : 1);
        privacyDialog.setSelectClickListener((name, select) -> {
            // Sets the privacy type to 1 before building the request, because updatePrivacyState
            // reads the type and the state from UserInfoHelper.
            UserInfoHelper.getInstance().setPrivacyType(1);
            // The selected index is shifted by one to get the stored state: index 0 becomes state
            // 1 (public), index 1 becomes state 2.
            UserInfoHelper.getInstance().setPrivacyState(select + 1);
            updatePrivacyState();
            viewActivity.setContent(name);
        });
        privacyDialog.show();
    }

    /**
     * Sends the current privacy type and state with the session; both callbacks are empty, so the
     * local state set just before this call is kept whatever the server answers.
     */
    private void updatePrivacyState() {
        UpdatePrivacyRequest request = new UpdatePrivacyRequest();
        request.setSession(getSession());
        request.setPrivacyType(UserInfoHelper.getInstance().getPrivacyType());
        // The server takes the status as a string, so the numeric state is converted here.
        request.setStatus(String.valueOf(UserInfoHelper.getInstance().getPrivacyState()));
        RetrofitUtils.getApiUrl().insertOrUpdatePrivacy(request).compose(observableToMain()).subscribe(new MyObserver<Object>() {
            @Override
            public void onFailure(int e, int code) {

            }

            @Override
            public void onSuccess(Object info) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exit:
                exit();
                break;
            case R.id.view_activity:
                //动态-----运动隐私
                showPrivacyDialog();
                break;
            case R.id.view_user_agreement:
                // Only the two agreement rows are guarded by isFastClick; the other rows react to
                // every tap.
                if (!isFastClick()) {
                    showUserAgreement();
                }
                break;
            case R.id.view_privacy_agreement:
                if (!isFastClick()) {
                    showPrivacyPolicy();
                }
                break;
            case R.id.view_language:
                jumpPage(LanguageSettingActivity.class);
                break;
            case R.id.view_app_version:
                showUpdateDialog();
                break;
            case R.id.view_account_safe:
                jumpPage(AccountSafeActivity.class);
                break;
            case R.id.view_clear_cache:
                // The loading dialog is closed by the two-second timer below and not by
                // doOnUIThread, which is empty, so its closing does not follow the end of the IO
                // work.
                showLoadingDialog();
                doTask(new Task<Void>() {
                    @Override
                    public void doOnIOThread() {
                        // Every path is under a folder named by getUserId_2, so only the current
                        // user's cached folders are removed: apng, gif, download_led, team,
                        // download, crop and led.
                        FileUtil.deleteDirectory(FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "apng");
                        FileUtil.deleteDirectory(FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "gif");
                        FileUtil.deleteDirectory(FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "download_led");
                        FileUtil.deleteDirectory(FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "team");
                        FileUtil.deleteDirectory(FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "download");
                        FileUtil.deleteDirectory(FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "crop");
                        FileUtil.deleteDirectory(FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "led");
                        // Besides files, the cache clear also drops this user's translations and
                        // the local record and PCA tables, then calls
                        // queryChinaProvinceCity(true).
                        DbUtils.delTranslationByUserId(getUserId_2());
                        DbUtils.clearLocalRecord();
                        DbUtils.clearPCA();
                        RxHelper.queryChinaProvinceCity(true);
                    }

                    @Override
                    public void doOnUIThread(Void info) {
                    }
                });
                // Posted on the member handler so that onDestroy can cancel it if the screen
                // closes within the two seconds.
                handler.postDelayed(() -> {
                    hideLoadingDialog();
                    showToast(R.string.cache_clear_ok);
                }, 2 * 1000);
                break;
            case R.id.view_pos:
                showPosDialog();
                break;
            default:
                break;
        }
    }

    /**
     * With no update response it only shows the latest-version toast; otherwise it saves the
     * current time under APP_TIMESTAMP and opens the update dialog.
     */
    private void showUpdateDialog() {
        if (mAppUpdateResponse == null) {
            showToast(R.string.is_latest);
            return;
        }
        // Chinese locales get getContent and all others get getEnContent.
        String content = AppUtils.isChinese() ? mAppUpdateResponse.getContent() : mAppUpdateResponse.getEnContent();
        SPUtils.putLong(SPUtils.APP_TIMESTAMP, System.currentTimeMillis());
        String googlePlayUrl = "https://play.google.com/store/apps/details?id=com.belrerio.mema";
        String appcnurl = "https://sj.qq.com/appdetail/com.belrerio.mema";
        // getIsUpgrade is passed to the dialog along with the text chosen above.
        appUpdateDialog = new AppUpdateDialog(this, mAppUpdateResponse.getIsUpgrade(), content);
        appUpdateDialog.setAppUpdateConfirmListener(() -> {
            // Store builds hand the update to the store app; other builds download the APK from
            // the server's URL and install it themselves.
            if (Constant.isGooglePlay) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(googlePlayUrl));
                    // Pinning the package makes startActivity throw when the store app is missing,
                    // and the catch then opens the page in a browser instead.
                    intent.setPackage("com.android.vending");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The fallback page depends on the locale: Chinese users get the other
                    // download page, everyone else the store's web page.
                    AppUtils.openWeb(this, AppUtils.isChinese() ? appcnurl : googlePlayUrl);
                }
            } else {
                downApp(mAppUpdateResponse.getDownloadUrl());
            }
        });
        appUpdateDialog.show();
    }

    private void downApp(String url) {
        // This local shadows the field; the same path is rebuilt in launcherInstallPer when the
        // field is empty.
        String filePath = FileUtil.getExternalFilesDir() + File.separator + getResString(R.string.app_name) + ".apk";
        RetrofitUtils.downloadUrl(url).execute(filePath, new FileDownloadCallback<File>() {

            @Override
            public void onSuccess(File file) {
                // Called with the path computed above rather than with the returned File.
                installApp(filePath);
            }

            @Override
            public void onFail(Throwable throwable) {
                showToast(R.string.file_failed);
                if (appUpdateDialog != null) {
                    appUpdateDialog.updateFail();
                }
            }

            @Override
            public void onProgress(long currentProgress, long countProgress) {
                if (appUpdateDialog != null) {
                    // The ratio is taken in float before scaling. For example, 512 of 2048 bytes
                    // gives 0.25 * 100 = 25. A count of 0 makes the float result Infinity or NaN,
                    // which the int cast turns into Integer.MAX_VALUE or 0.
                    appUpdateDialog.updateProgress((int) ((float) currentProgress / countProgress * 100));
                }
            }
        });
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, which
     * registerForActivityResult requires. Any result other than RESULT_OK closes the update
     * dialog.
     */
    private final ActivityResultLauncher<Intent> launcherInstall = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Log.e("About", "launcherInstall RESULT_OK");
                } else {
                    Log.e("About", "launcherInstall RESULT_Fail");
                    closeDialogSafety(appUpdateDialog);
                }
            });

    /**
     * On API 23 and lower the installer gets a plain file Uri. Newer versions get a FileProvider
     * content Uri with a read grant, since passing file Uris to other apps throws there.
     */
    private void installNormal(Context context, String fileName) {
        File file = new File(fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setAction(Intent.ACTION_VIEW);
            try {
                launcherInstall.launch(intent);
            } catch (Exception e) {
                e.printStackTrace();
                closeDialogSafety(appUpdateDialog);
            }
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The authority string must match the provider declared in the manifest, or
            // getUriForFile throws IllegalArgumentException.
            Uri data = FileProvider.getUriForFile(context, "com.belrerio.mema.fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            try {
                launcherInstall.launch(intent);
            } catch (Exception e) {
                e.printStackTrace();
                closeDialogSafety(appUpdateDialog);
            }
        }
    }

    /**
     * Installs only while the update dialog is still showing, so a download that finishes after
     * the user closed the dialog installs nothing.
     */
    private void installApp(String filePath) {
        if (appUpdateDialog != null && appUpdateDialog.isShowing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O the app needs the user's per-app unknown-sources permission;
                // without it the settings page is opened and the install resumes in
                // launcherInstallPer.
                boolean installAllowed = getPackageManager().canRequestPackageInstalls();
                if (installAllowed) {
                    installNormal(this, filePath);
                } else {
                    try {
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        // Saved before leaving for settings because the local path is gone by the
                        // time the result callback runs.
                        this.filePath = filePath;
                        launcherInstallPer.launch(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        closeDialogSafety(appUpdateDialog);
                    }
                }
            } else {
                installNormal(this, filePath);
            }
        }
    }

    /**
     * Handles the return from the unknown-sources settings page. On OK it checks the permission
     * again and installs only if the dialog is still showing. Otherwise it marks the update as
     * failed and shows a toast.
     */
    private final ActivityResultLauncher<Intent> launcherInstallPer = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    if (TextUtils.isEmpty(filePath)) {
                        // Falls back to the same APK path downApp writes to, for when the field
                        // was never set.
                        filePath = FileUtil.getExternalFilesDir() + File.separator + getResString(R.string.app_name) + ".apk";
                    }
                    boolean installAllowed;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        installAllowed = getPackageManager().canRequestPackageInstalls();
                        if (installAllowed && !TextUtils.isEmpty(filePath)) {
                            boolean canInstall = getPackageManager().canRequestPackageInstalls();
                            if (canInstall) {
                                if (appUpdateDialog != null && appUpdateDialog.isShowing()) {
                                    installNormal(this, filePath);
                                }
                            }
                        }
                    } else {
                        // Below O no permission check applies, so only the path and the dialog are
                        // checked.
                        if (!TextUtils.isEmpty(filePath)) {
                            if (appUpdateDialog != null && appUpdateDialog.isShowing()) {
                                installNormal(this, filePath);
                            }
                        }
                    }
                } else {
                    Log.e("About", "安装权限 RESULT_Fail");
                    if (appUpdateDialog != null) {
                        appUpdateDialog.updateFail();
                    }
                    showToast(getResString(R.string.failed_obtain_permission));
                }
            });


    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        viewAccountSafe = findViewById(R.id.view_account_safe);
        viewLanguage = findViewById(R.id.view_language);
        viewActivity = findViewById(R.id.view_activity);
        viewPos = findViewById(R.id.view_pos);
        viewClearCache = findViewById(R.id.view_clear_cache);
        viewUserAgreement = findViewById(R.id.view_user_agreement);
        viewPrivacyAgreement = findViewById(R.id.view_privacy_agreement);
        viewAppVersion = findViewById(R.id.view_app_version);
        viewIcp = findViewById(R.id.view_icp);
        tvExit = findViewById(R.id.tv_exit);
        tvNew = findViewById(R.id.tv_new);
    }

    /**
     * Runs on the main thread when user info changes elsewhere and redraws the privacy row with
     * the same state-1-is-public rule as onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UpdateUserInfoEvent updateUserInfoEvent) {
        if (UserInfoHelper.getInstance().getPrivacyState() == 1) {
            viewActivity.setContent(getString(R.string.per_public));
        } else {
            viewActivity.setContent(getString(R.string.per_only));
        }
    }

    private void exit() {
        // The dialog is built once and reused on later taps.
        if (logoutDialog == null) {
            logoutDialog = new NoTitleAskDialog(PersonSettingActivity.this, getResString(R.string.logout_confirm), getResString(R.string.confirm), getResString(R.string.cancel));
            logoutDialog.setAskNoTitleDialogListener(new NoTitleAskDialog.AskNoTitleDialogListener() {
                @Override
                public void clickLeft() {
                    // The left button is the confirm action and logs the user out; the right
                    // button adds nothing of its own.
                    userLogout();
                }

                @Override
                public void clickRight() {

                }
            });
        }
        logoutDialog.show();
    }

    private void showPosDialog() {
        // The preselected index follows the onCreate rule: state 0 selects 0, anything else
        // selects 1.
        posDialog = new SingleDialog(this, posItemList, getResString(R.string.position), UserInfoHelper.getInstance().getPosState() == 0 ? 0 : 1);
        posDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String name, int type) {
                viewPos.setContent(name);
                // The selected index is stored as the position state as it is, with no shift and
                // no server request here.
                UserInfoHelper.getInstance().setPosState(type);
            }
        });
        posDialog.show();
    }

    /**
     * Closes every dialog this screen may have opened so that none stays over the screen after
     * logout.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userLogoutEvent(UserLogoutEvent event) {
        closeDialogSafety(privacyDialog);
        closeDialogSafety(logoutDialog);
        closeDialogSafety(posDialog);
        closeDialogSafety(appUpdateDialog);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending cache-clear callback so that it cannot touch the dialog or show a
        // toast after destroy.
        handler.removeCallbacksAndMessages(null);
        closeDialogSafety(privacyDialog);
        closeDialogSafety(logoutDialog);
        closeDialogSafety(posDialog);
        closeDialogSafety(appUpdateDialog);
        // Matches the registration in onCreate; the check keeps unregister from being called when
        // this instance was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }


}
