/*
 * Drives the profile tab of the home screen. It fills the header from cached values in
 * UserInfoHelper and refreshes follow counts and level from the server each time the tab becomes
 * visible. Taps on its rows open other screens or external pages. Changing the avatar runs a
 * chain: the photo screen returns a file path, getAliToken fetches temporary storage credentials
 * and builds the OSS client, uploadAliOss puts the file on an IO thread, and uploadPic registers
 * the resulting URL with the server, then posts an event that reloads the header. The event-bus
 * subscription starts on first visibility and ends in onDestroyView, while the image-saving path
 * hands off to HomeActivity's storage permission check, and onGetStorageSuccess does the save once
 * invoked.
 */
package com.belrerio.mema.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.belrerio.mema.AddRecordActivity;
import com.belrerio.mema.AuthorizeActivity;
import com.belrerio.mema.BikeManageActivity;
import com.belrerio.mema.ChatSessionActivity;
import com.belrerio.mema.FAFActivity;
import com.belrerio.mema.FitManagerActivity;
import com.belrerio.mema.HelpCenterActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.LevDetailActivity;
import com.belrerio.mema.MedalActivity;
import com.belrerio.mema.MyApplication;
import com.belrerio.mema.PendantActivity;
import com.belrerio.mema.PersonSettingActivity;
import com.belrerio.mema.PersonalInfoActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SensorHomeActivity;
import com.belrerio.mema.SysTakePhotoActivity;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.customview.ShapedImageView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.AuthorEntity;
import com.belrerio.mema.dialog.SavePictureDialog;
import com.belrerio.mema.dialog.SelectImageDialogBase;
import com.belrerio.mema.eventbus.UpdateAuthEvent;
import com.belrerio.mema.eventbus.UpdateUserInfoEvent;
import com.belrerio.mema.guide.CenterPosCallBack;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.CerInfo;
import com.belrerio.mema.network.bean.request.SessionRequest;
import com.belrerio.mema.network.bean.response.FollowCountResponse;
import com.belrerio.mema.network.bean.response.LevelIntegralResponse;
import com.belrerio.mema.network.bean.response.UserHeadResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.shape.BaseLightShape;

/**
 * The fragment is its own click listener, so one onClick dispatches every row by view id;
 * listeners are attached only in onFragmentFirstVisible, not when the view is created.
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {
    private ShapedImageView ivMoreAvatar;
    private TextView tvMoreNickName;
    private View llSelectPersonSetting;
    private LinearLayout llShare, llAddActivity, llFileManage, llAccount, llHelp;
    private ImageView ivStrava, ivKomoot, ivTp;
    private TextView tvFollowing, tvFollowers, tvSore;
    private LinearLayout llFollowing, llFollowers;
    private ImageView ivPendant, ivLev, ivMedal;
    private TextView tvUserId;
    private LinearLayout llMyBike;
    /**
     * Guide overlay, kept in a field so its click callback and onDestroyView can remove it.
     */
    private HighLight mHightLight;
    private TextView tvGuidePerson;
    private LinearLayout viewWeb, viewWeibo, viewDouyin, viewWeixin, viewStrava;
    private LinearLayout viewAboutCh, viewAboutEn;
    private LinearLayout viewWebEn, viewFacebook, viewYoutobe, viewTwitter, viewStravaEn;
    /**
     * Replaced on each avatar tap; only the last instance is closed in onDestroyView.
     */
    private SelectImageDialogBase selectImageDialog;
    /**
     * Built in getAliToken from freshly fetched temporary credentials before each upload;
     * uploadAliOss reads it on the IO thread, so it must be assigned first.
     */
    private OSS oss;
    /**
     * Local path of the chosen photo, set by the result launcher and read later on the IO thread
     * by uploadAliOss.
     */
    private String filePath;
    private LinearLayout viewCer, llExercise;

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the fragment is created; the camera and album requests share it. The path
     * comes back in the TakePhotosActivity_image extra, and a cancelled result or missing path
     * leaves filePath unchanged and starts nothing.
     */
    private final ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            filePath = result.getData().getStringExtra("TakePhotosActivity_image");
            if (filePath != null) {
                // The loading dialog stays up through the whole token, upload and register chain;
                // each failure branch further down hides it again.
                showLoadingDialog();
                getAliToken();
            }
        }
    });
    private HomeActivity homeActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if attached to any other activity; the reference is used only
        // by the storage check in showWxDialog.
        homeActivity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_more, container, false);
        // Only looks up views here; data loading and listeners wait until the tab is first
        // visible.
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Paints the header from cached values without a network call, so something shows before
        // the server refresh arrives.
        loadUserInfo();
        // Called with a null event, which is fine because the handler never reads its argument;
        // this just sets the three authorization icons.
        updateAuthEvent(null);
        // Records guide 4 for this user before showing it, so the record is kept even if the
        // overlay is never completed.
        if (DbUtils.needGuide(Constant.comm_user_id, 4)) {
            DbUtils.saveGuide(Constant.comm_user_id, 4);
            showGuideView();
        }

        // Listeners are attached here rather than in initView, so rows do not react to taps until
        // the tab has first been visible.
        llSelectPersonSetting.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llAddActivity.setOnClickListener(this);
        llFileManage.setOnClickListener(this);
        llAccount.setOnClickListener(this);
        llHelp.setOnClickListener(this);
        ivMoreAvatar.setOnClickListener(this);
        llFollowing.setOnClickListener(this);
        llFollowers.setOnClickListener(this);
        ivLev.setOnClickListener(this);
        ivMedal.setOnClickListener(this);
        llMyBike.setOnClickListener(this);

        viewWeb.setOnClickListener(this);
        viewWeibo.setOnClickListener(this);
        viewDouyin.setOnClickListener(this);
        viewWeixin.setOnClickListener(this);
        viewStrava.setOnClickListener(this);
        viewWebEn.setOnClickListener(this);
        viewFacebook.setOnClickListener(this);
        viewYoutobe.setOnClickListener(this);
        viewTwitter.setOnClickListener(this);
        viewStravaEn.setOnClickListener(this);
        llExercise.setOnClickListener(this);

        // Only one of the two social-link blocks is shown, picked by the app language flag; rows
        // in both blocks get listeners either way.
        if (Constant.isChinese) {
            viewAboutCh.setVisibility(View.VISIBLE);
            viewAboutEn.setVisibility(View.GONE);
        } else {
            viewAboutCh.setVisibility(View.GONE);
            viewAboutEn.setVisibility(View.VISIBLE);
        }
        // The check avoids the exception EventBus throws on double registration; the matching
        // unregister is in onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Runs on every switch to visible, so counts and level are refetched each time the tab is
        // shown; becoming hidden does nothing.
        if (isVisible) {
            getFollowCount();
            getUserlevel();
        }
    }

    @Override
    public void onClick(View v) {
        // Returns early when isFastClick reports a rapid tap, before any branch runs.
        if (isFastClick()) {
            return;
        }
        int id = v.getId();
        // The avatar opens the image-source dialog instead of a screen.
        if (id == R.id.iv_more_avatar) {
            showSelectDialog();
        } else if (id == R.id.ll_select_person_setting) {
            startActivity(new Intent(context, PersonalInfoActivity.class));
        } else if (id == R.id.ll_share) {
            startActivity(new Intent(context, AuthorizeActivity.class));
        } else if (id == R.id.ll_add_activity) {
            startActivity(new Intent(context, AddRecordActivity.class));
        } else if (id == R.id.ll_file_manage) {
            startActivity(new Intent(context, FitManagerActivity.class));
        } else if (id == R.id.ll_account) {
            startActivity(new Intent(context, PersonSettingActivity.class));
        } else if (id == R.id.ll_help) {
            startActivity(new Intent(context, HelpCenterActivity.class));
        } else if (id == R.id.ll_following) {
            // Following and followers open the same screen with the user id; followers also passes
            // index 1, while following leaves index unset.
            Intent intent = new Intent(context, FAFActivity.class);
            intent.putExtra("userId", getUserId());
            startActivity(intent);
        } else if (id == R.id.ll_followers) {
            Intent intent = new Intent(context, FAFActivity.class);
            intent.putExtra("userId", getUserId());
            intent.putExtra("index", 1);
            startActivity(intent);
        } else if (id == R.id.iv_lev) {
            startActivity(new Intent(context, LevDetailActivity.class));
        } else if (id == R.id.iv_medal) {
            Intent intent = new Intent(context, MedalActivity.class);
            intent.putExtra("userId", getUserId());
            startActivity(intent);
        } else if (id == R.id.ll_my_bike) {
            startActivity(new Intent(context, BikeManageActivity.class));
        } else if (id == R.id.view_web) {
            // External pages open through openWeb; the home and club rows in the two language
            // blocks pass the same addresses.
            openWeb("http://www.vendor-home.example/");
        } else if (id == R.id.view_weibo) {
            openWeb("https://www.xiaohongshu.com/user/profile/000000000000000000000001");
        } else if (id == R.id.view_douyin) {
            openWeb("https://www.douyin.com/user/EXAMPLE_USER_ID");
        } else if (id == R.id.view_weixin) {
            // This row saves an image rather than opening a page; see showWxDialog.
            showWxDialog();
        } else if (id == R.id.view_strava) {
            openWeb("https://www.strava.com/clubs/100000");
        } else if (id == R.id.view_web_en) {
            openWeb("http://www.vendor-home.example/");
        } else if (id == R.id.view_facebook) {
            openWeb("https://www.facebook.com/examplebrand");
        } else if (id == R.id.view_youtobe) {
            openWeb("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID?view_as=subscriber");
        } else if (id == R.id.view_twitter) {
            openWeb("https://www.instagram.com/example_official?igsh=EXAMPLE==");
        } else if (id == R.id.view_strava_en) {
            openWeb("https://www.strava.com/clubs/100000");
        } else if (id == R.id.ll_exercise) {
            startActivity(new Intent(context, SensorHomeActivity.class));
        } else if (id == R.id.view_notice) {
            startActivity(new Intent(context, ChatSessionActivity.class));
        }
    }

    /**
     * Builds a new dialog on every call and overwrites the field, so only the most recent one is
     * closed in onDestroyView; the pendant entry is made visible and opens PendantActivity.
     */
    private void showSelectDialog() {
        selectImageDialog = new SelectImageDialogBase(context);
        selectImageDialog.getTvPendant().setVisibility(View.VISIBLE);
        selectImageDialog.getTvPendant().setOnClickListener(v -> {
            selectImageDialog.dismiss();
            jumpPage(PendantActivity.class);
        });
        selectImageDialog.setSelectImageDialogClickListener(new SelectImageDialogBase.SelectImageDialogClickListener() {
            @Override
            public void clickPictures() {
                // The dialog's buttons do not pass through onClick, so each one repeats the
                // fast-click check.
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(context, SysTakePhotoActivity.class);
                // Camera and album requests differ only in TakePhoto_type, 1 here and 2 in
                // clickAlbum; both results return through launcherTakePic.
                intent.putExtra("TakePhoto_type", 1);
                launcherTakePic.launch(intent);
            }

            @Override
            public void clickAlbum() {
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(context, SysTakePhotoActivity.class);
                intent.putExtra("TakePhoto_type", 2);
                launcherTakePic.launch(intent);
            }
        });
        selectImageDialog.show();
    }

    /**
     * Fetches temporary credentials as a JSON string, builds a new OSS client from them and starts
     * the upload; a parse error or request failure hides the loading dialog and ends the chain.
     */
    private void getAliToken() {
        RetrofitUtils.getApiUrl().getAliyunTst()
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // Expects the three fields inside a credentials object; a missing
                            // field throws JSONException, which the catch turns into hiding the
                            // dialog.
                            JSONObject jsondata = json.getJSONObject("credentials");
                            String SecurityToken = jsondata.getString("securityToken");
                            String AccessKeySecret = jsondata.getString("accessKeySecret");
                            String AccessKeyId = jsondata.getString("accessKeyId");
                            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, AccessKeySecret, SecurityToken);
                            // The timeouts below work out to 15 * 4 * 1000 = 60000 ms, one minute
                            // each.
                            ClientConfiguration conf = new ClientConfiguration();
                            // 连接超时
                            conf.setConnectionTimeout(15 * 4 * 1000);
                            // socket超时
                            conf.setSocketTimeout(15 * 4 * 1000);
                            // 最大并发请求数
                            conf.setMaxConcurrentRequest(6);
                            // 失败后最大重试次数
                            conf.setMaxErrorRetry(2);
                            // A fresh client is created per upload from that call's credentials;
                            // uploadAliOss must run only after this assignment.
                            oss = new OSSClient(MyApplication.getInstance(), Constant.endpoint, credentialProvider);
                            uploadAliOss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailure(int failureCode, int resId) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Runs the blocking put on the IO thread through doTask and hands the object's public URL back
     * to the UI thread, where an empty string signals failure.
     */
    private void uploadAliOss() {
        // 构造上传请求。
        // bucketName: 上传到OSS的哪个桶；
        // objectKey: 上传到OSS之后文件名是什么；
        // uploadFilePath: 要上传的文件本地绝对路径；
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String result) {
                // Empty means the IO step caught an exception, so only the dialog is closed and no
                // server call follows.
                if (TextUtils.isEmpty(result)) {
                    hideLoadingDialog();
                } else {
                    uploadPic(result);
                }
            }

            @Override
            public void doOnIOThread() {
                try {
                    // Nests the user id and a yyyyMMdd day folder, then names the file by the
                    // current millisecond, e.g. images/user/header/42/<day>/<millis>.jpg, so
                    // uploads by one user only collide within the same millisecond.
                    String objectKey = "images/user/header/" + getUserId() + "/" +
                            DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + System.currentTimeMillis() + ".jpg";
                    PutObjectRequest put = new PutObjectRequest(Constant.bucketName, objectKey, filePath);
                    // putObject blocks until the upload finishes or throws, which is why this step
                    // runs off the main thread.
                    oss.putObject(put);
                    // It is this URL, not the file, that uploadPic later sends to the server.
                    String aliossUrl = oss.presignPublicObjectURL(Constant.bucketName, objectKey);
                    Log.e("uploadAliOss", "aliossUrl==" + aliossUrl);
                    // setT carries the value to doOnUIThread.
                    setT(aliossUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    setT("");
                }
            }
        });
    }

    /**
     * Sends the session and the uploaded URL as multipart string parts; the server replies with
     * the stored header URL, which replaces the cached one.
     */
    private void uploadPic(String url) {
        Map<String, RequestBody> map = new HashMap<>(8);
        map.put("session", RetrofitUtils.createPartFromString(getSession()));
        map.put("url", RetrofitUtils.createPartFromString(url));
        RetrofitUtils.getApiUrl().uploadPic(map)
                .compose(observableToMain())
                .subscribe(new MyObserver<UserHeadResponse>() {
                    @Override
                    public void onSuccess(UserHeadResponse response) {
                        hideLoadingDialog();
                        UserInfoHelper.getInstance().setHeadUrl(response.getHeaderUrl());
                        // The cached head URL is updated before the event is posted, so the reload
                        // in updateUserInfo reads the new value.
                        RxHelper.downLoadHead();
                        EventBus.getDefault().post(new UpdateUserInfoEvent());//更新头像
                    }

                    @Override
                    public void onFailure(int failureCode, int resId) {
                        // On failure the cached avatar is untouched and only the server's message
                        // resource is shown.
                        showToast(resId);
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Delivered on the main thread so views can be touched; any UpdateUserInfoEvent, including the
     * one posted by uploadPic, redraws the whole header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UpdateUserInfoEvent event) {
        loadUserInfo();
    }

    /**
     * Reads everything from the UserInfoHelper cache and makes no network call, so it shows
     * whatever was last stored.
     */
    private void loadUserInfo() {
        // The medal image is replaced only when a URL exists; otherwise the previous image stays.
        if (!TextUtils.isEmpty(UserInfoHelper.getInstance().getMedalUrl())) {
            GlideUtils.loadImageUrl(ivMedal, UserInfoHelper.getInstance().getMedalUrl());
        }
        logMsg("getHeadUrl==" + UserInfoHelper.getInstance().getHeadUrl());
        GlideUtils.loadImgAvatarUrl(context, ivMoreAvatar, UserInfoHelper.getInstance().getHeadUrl());
        tvMoreNickName.setText(UserInfoHelper.getInstance().getNickname());
        // An empty pendant URL, or one starting with the default-pendant prefix, gets a 2dp stroke
        // and a hidden pendant; any other URL removes the stroke and loads the pendant over the
        // avatar.
        if (TextUtils.isEmpty(UserInfoHelper.getInstance().getPendantUrl())) {
            ivMoreAvatar.setStrokeColor(getResColor(R.color.line_colors));
            ivMoreAvatar.setStrokeWidth(dipToPx(2.0F));
            // INVISIBLE rather than GONE keeps the pendant's space in the layout.
            ivPendant.setVisibility(View.INVISIBLE);
        } else if (UserInfoHelper.getInstance().getPendantUrl().startsWith(Constant.defaultPendant)) {
            ivMoreAvatar.setStrokeColor(getResColor(R.color.line_colors));
            ivMoreAvatar.setStrokeWidth(dipToPx(2.0F));
            ivPendant.setVisibility(View.INVISIBLE);
        } else {
            ivMoreAvatar.setStrokeWidth(0);
            GlideUtils.loadImgNoDefault(context, ivPendant, UserInfoHelper.getInstance().getPendantUrl());
            ivPendant.setVisibility(View.VISIBLE);
        }
        tvFollowing.setText(String.valueOf(UserInfoHelper.getInstance().getFollowing()));
        tvFollowers.setText(String.valueOf(UserInfoHelper.getInstance().getFollowers()));
        tvSore.setText(String.valueOf(UserInfoHelper.getInstance().getLevelIntegral()));
        // Levels 0 to 5 map to their own icon; any other value, negatives included, falls to the
        // level 6 icon, so level 7 shows ic_lv6. The same table is repeated in getUserlevel and
        // both must change together.
        switch (UserInfoHelper.getInstance().getLevel()) {
            case 0:
                ivLev.setImageResource(R.drawable.ic_lv0);
                break;
            case 1:
                ivLev.setImageResource(R.drawable.ic_lv1);
                break;
            case 2:
                ivLev.setImageResource(R.drawable.ic_lv2);
                break;
            case 3:
                ivLev.setImageResource(R.drawable.ic_lv3);
                break;
            case 4:
                ivLev.setImageResource(R.drawable.ic_lv4);
                break;
            case 5:
                ivLev.setImageResource(R.drawable.ic_lv5);
                break;
            default:
                ivLev.setImageResource(R.drawable.ic_lv6);
                break;
        }
        String code = "ID:" + UserInfoHelper.getInstance().getUserCode();
        tvUserId.setText(code);

        // The certification field holds a JSON array of CerInfo and the parsed result is cast
        // unchecked; a null or empty list hides the row.
        List<CerInfo> cerInfos = (List<CerInfo>) GsonUtils.json2Bean(UserInfoHelper.getInstance().getCertifiUrl(), new TypeToken<List<CerInfo>>() {
        }.getType());
        if (cerInfos != null && cerInfos.size() > 0) {
            viewCer.setVisibility(View.VISIBLE);
            // Cleared first so a repeated call after an event does not append duplicate badges.
            viewCer.removeAllViews();
            for (int i = 0; i < cerInfos.size(); i++) {
                ImageView img = new ImageView(context);
                // Each badge is 20dp square with an 8dp left margin, so three badges take 3 × 28 =
                // 84dp of width.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        AppUtils.dipToPx(context, 20.0F),
                        AppUtils.dipToPx(context, 20.0F));
                layoutParams.setMargins(AppUtils.dipToPx(context, 8.0F), 0, 0, 0);
                img.setLayoutParams(layoutParams);
                img.setId(View.generateViewId());
                GlideUtils.loadImgByUrl(context, img, cerInfos.get(i).getCertifiImg());
                viewCer.addView(img);
            }
        } else {
            // INVISIBLE keeps the row's space when there are no badges.
            viewCer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The event argument is never read, which is why onFragmentFirstVisible can pass null.
     * Authorization types 1, 2 and 4 are looked up for the current user; a null row shows the
     * default icon and any stored row the authorized one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAuthEvent(UpdateAuthEvent event) {
        AuthorEntity strava = DbUtils.queryAuthorEntity(getUserId(), 1);
        AuthorEntity komoot = DbUtils.queryAuthorEntity(getUserId(), 2);
        AuthorEntity tp = DbUtils.queryAuthorEntity(getUserId(), 4);
        if (strava == null) {
            ivStrava.setImageResource(R.drawable.icon_my_strava_default);
        } else {
            ivStrava.setImageResource(R.drawable.ic_auth_strava);
        }
        if (komoot == null) {
            ivKomoot.setImageResource(R.drawable.icon_my_komoot_default);
        } else {
            ivKomoot.setImageResource(R.drawable.share_kom);
        }
        if (tp == null) {
            ivTp.setImageResource(R.drawable.icon_my_tp_default);
        } else {
            ivTp.setImageResource(R.drawable.setting_tp);
        }
    }

    /**
     * autoRemove(false) leaves removal to the click callback, and intercept(true) lets the overlay
     * take touches. The highlight is added in the layout callback, once views are laid out,
     * centered on the guide text view with an offset of 10.
     */
    private void showGuideView() {
        mHightLight = new HighLight(context)
                .autoRemove(false)
                .intercept(true)
                .setClickCallback(() -> {
                    // Since the overlay is not removed automatically, any tap on it removes it
                    // here.
                    mHightLight.remove();
                })
                .setOnLayoutCallback(() -> {
                    mHightLight.addHighLight(tvGuidePerson,
                            R.layout.guide_person,
                            new CenterPosCallBack(10), new BaseLightShape() {
                                @Override
                                protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {

                                }

                                @Override
                                protected void resetRectF4Shape(RectF rectF, float padding, float v1) {

                                }
                            });
                    mHightLight.show();
                });
    }

    /**
     * Updates both the labels and the cached counts, so a later loadUserInfo shows the same
     * numbers; failures are ignored and the previous values stay on screen.
     */
    private void getFollowCount() {
        SessionRequest request = new SessionRequest();
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().followCount(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<FollowCountResponse>() {
                    @Override
                    public void onSuccess(FollowCountResponse entity) {
                        if (entity != null) {
                            tvFollowing.setText(String.valueOf(entity.getFollowing()));
                            tvFollowers.setText(String.valueOf(entity.getFollowers()));
                            UserInfoHelper.getInstance().setFollowing(entity.getFollowing());
                            UserInfoHelper.getInstance().setFollowers(entity.getFollowers());
                        }
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                    }
                });
    }

    /**
     * Stores level and points in the cache, then reads the level back to pick the icon with the
     * same 0 to 5 plus default mapping as loadUserInfo; failures leave the cached display as it
     * was.
     */
    private void getUserlevel() {
        SessionRequest request = new SessionRequest();
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().getUserlevel(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<LevelIntegralResponse>() {
                    @Override
                    public void onSuccess(LevelIntegralResponse entity) {
                        if (entity != null) {
                            tvSore.setText(String.valueOf(entity.getLevelIntegral()));
                            UserInfoHelper.getInstance().setLevel(entity.getLevel());
                            UserInfoHelper.getInstance().setLevelIntegral(entity.getLevelIntegral());
                            switch (UserInfoHelper.getInstance().getLevel()) {
                                case 0:
                                    ivLev.setImageResource(R.drawable.ic_lv0);
                                    break;
                                case 1:
                                    ivLev.setImageResource(R.drawable.ic_lv1);
                                    break;
                                case 2:
                                    ivLev.setImageResource(R.drawable.ic_lv2);
                                    break;
                                case 3:
                                    ivLev.setImageResource(R.drawable.ic_lv3);
                                    break;
                                case 4:
                                    ivLev.setImageResource(R.drawable.ic_lv4);
                                    break;
                                case 5:
                                    ivLev.setImageResource(R.drawable.ic_lv5);
                                    break;
                                default:
                                    ivLev.setImageResource(R.drawable.ic_lv6);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                    }
                });
    }

    /**
     * Only looks up views; a new row needs both a lookup here and a listener in
     * onFragmentFirstVisible to respond to taps.
     */
    private void initView(View view) {
        ivMoreAvatar = view.findViewById(R.id.iv_more_avatar);
        tvMoreNickName = view.findViewById(R.id.tv_more_nickName);
        llSelectPersonSetting = view.findViewById(R.id.ll_select_person_setting);
        llShare = view.findViewById(R.id.ll_share);
        llAddActivity = view.findViewById(R.id.ll_add_activity);
        llFileManage = view.findViewById(R.id.ll_file_manage);
        llAccount = view.findViewById(R.id.ll_account);
        llHelp = view.findViewById(R.id.ll_help);
        ivStrava = view.findViewById(R.id.iv_strava);
        ivKomoot = view.findViewById(R.id.iv_komoot);
        ivTp = view.findViewById(R.id.iv_tp);
        tvFollowing = view.findViewById(R.id.tv_following);
        tvFollowers = view.findViewById(R.id.tv_followers);
        tvSore = view.findViewById(R.id.tv_sore);
        llFollowing = view.findViewById(R.id.ll_following);
        llFollowers = view.findViewById(R.id.ll_followers);
        ivPendant = view.findViewById(R.id.iv_pendant);
        ivLev = view.findViewById(R.id.iv_lev);
        ivMedal = view.findViewById(R.id.iv_medal);
        tvUserId = view.findViewById(R.id.tv_user_id);
        llMyBike = view.findViewById(R.id.ll_my_bike);
        tvGuidePerson = view.findViewById(R.id.tv_guide_person);
        viewWeb = view.findViewById(R.id.view_web);
        viewWeibo = view.findViewById(R.id.view_weibo);
        viewDouyin = view.findViewById(R.id.view_douyin);
        viewWeixin = view.findViewById(R.id.view_weixin);
        viewStrava = view.findViewById(R.id.view_strava);
        viewAboutCh = view.findViewById(R.id.view_about_ch);
        viewAboutEn = view.findViewById(R.id.view_about_en);
        viewWebEn = view.findViewById(R.id.view_web_en);
        viewFacebook = view.findViewById(R.id.view_facebook);
        viewYoutobe = view.findViewById(R.id.view_youtobe);
        viewTwitter = view.findViewById(R.id.view_twitter);
        viewStravaEn = view.findViewById(R.id.view_strava_en);
        viewCer = view.findViewById(R.id.view_cer);
        llExercise = view.findViewById(R.id.ll_exercise);
    }

    /**
     * Created once and reused on later calls, unlike the image dialog.
     */
    private SavePictureDialog savePictureDialog;

    /**
     * The save listener is set again on each show, replacing the previous one; it asks
     * HomeActivity to check storage permission, passing true.
     */
    private void showWxDialog() {
        if (savePictureDialog == null) {
            savePictureDialog = new SavePictureDialog(context);
        }
        savePictureDialog.setSavePictureListener(() -> {
            homeActivity.checkStorePer(true);
        });
        savePictureDialog.show();
    }

    /**
     * Decodes the bundled image and saves it to the gallery on the calling thread, toasting the
     * outcome; it does nothing when context is null.
     */
    public void onGetStorageSuccess() {
        if (context != null) {
            showLoadingDialog();
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wechat_public, null);
            if (AppUtils.saveImageToGallery(context, bitmap)) {
                showToast(R.string.save_success);
            } else {
                showToast(R.string.save_failed);
            }
            hideLoadingDialog();
        }
    }

    /**
     * Tears down what this fragment created after its view: the guide overlay, the event-bus
     * subscription and both dialogs, with each step guarded for the case where it was never
     * created or registered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHightLight != null) {
            mHightLight.remove();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        closeDialogSafety(selectImageDialog);
        closeDialogSafety(savePictureDialog);
    }
}
