/*
 * Lets the user build a new team from a logo image, a background image, a name, an optional
 * summary, an address and a review toggle, then submits it. The address starts as a
 * reverse-geocoded guess from the device location, or comes from an address-picker screen.
 * Submitting runs a strict chain: upload the logo, then the background, then send the request with
 * both returned URLs. Each step starts only from the previous step's success callback, and any
 * failure hides the loading dialog and shows a toast. setPostState is re-run after every change so
 * the submit button is enabled only while all required inputs are present.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.makeramen.roundedimageview.RoundedImageView;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.dialog.CommonTipDialog;
import com.belrerio.mema.dialog.SelectPicDialog;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.eventbus.UpdateTeamEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.TeamInfo;
import com.belrerio.mema.network.bean.request.AddOrUpdateTeamRequest;
import com.belrerio.mema.network.bean.response.IdResponse;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.UploadOssHelper;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.util.Date;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class TeamCreateActivity extends BaseActivity implements View.OnClickListener {

    private CommonTitleView ctvTitle;
    private View viewAddress;
    private LinearLayout viewLogo;
    private ImageView ivLogo;
    private LinearLayout viewBg;
    private RoundedImageView ivBg;
    private ToggleButton tbReview;
    private TextView tvSubmit;
    private EditText etName;
    private TextView tvNameCount;
    private EditText etSummary;
    private TextView tvSummaryCount;
    private TextView tvPosition;
    private TextView tvPositionName;
    private LinearLayout viewName;
    private LinearLayout viewSummary;

    /**
     * Coordinates kept as strings. They are filled either from the address picker's result or from
     * LocationHelper in getCurCity. They are passed to the picker as its starting point and sent
     * with the create request, so they can still be null if neither source has answered.
     */
    private String lat;
    private String lon;

    /**
     * Local file paths returned by the photo screen. Each stays null until an image is picked, and
     * a null path keeps the submit button disabled.
     */
    private String logoFilePath;//头像
    private String bgFilePath;//背景

    // oss地址
    private String logoOssUrl;
    /**
     * Together with logoOssUrl, this holds the remote URL from an upload callback. logoOssUrl is
     * set before the background upload begins, and uploadToServer reads both.
     */
    private String bgOssUrl;

    private CommonTipDialog commonTipDialog;
    /**
     * When true, getCurCity overwrites an address already on screen and resets the flag. When
     * false, an address already shown is kept.
     */
    private boolean needReGet;
    /**
     * Handles the address picker's result. "content" becomes the full address. The short place
     * name is the city alone in the isGooglePlay build or a non-Chinese locale; otherwise it is
     * province and city joined with no separator, e.g. "Zhejiang" + "Hangzhou" gives
     * "ZhejiangHangzhou". A cancelled pick or missing data leaves all fields untouched.
     */
    private final ActivityResultLauncher<Intent> launcherSelAddress = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    if (result.getData() != null) {
                        String content = result.getData().getStringExtra("content");
                        tvPosition.setText(content);
                        String city = result.getData().getStringExtra("city");
                        String province = result.getData().getStringExtra("province");
                        lat = result.getData().getStringExtra("lat");
                        lon = result.getData().getStringExtra("lon");
                        String provinceCity = province + city;
                        if (Constant.isGooglePlay) {
                            tvPositionName.setText(city);
                        } else {
                            if (Constant.isChinese) {
                                tvPositionName.setText(provinceCity);
                            } else {
                                tvPositionName.setText(city);
                            }
                        }

                        // The position may have just become non-empty, so the submit button's
                        // state must be recomputed.
                        setPostState();
                    }
                }
            });


    /**
     * Holds whichever picture dialog was opened last, by either picker, so onDestroy can close it.
     * Each open replaces the reference.
     */
    private SelectPicDialog selectPicDialog;
    /**
     * Receives the logo image path under the "TakePhotosActivity_image" extra. A cancel or a null
     * path keeps any earlier logo.
     */
    private final ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    if (result.getData() != null) {
                        String imagePath = result.getData().getStringExtra("TakePhotosActivity_image");
                        if (imagePath != null) {
                            GlideUtils.loadImageUrl(ivLogo, imagePath);
                            logoFilePath = imagePath;
                            setPostState();
                        }
                    }
                }
            });

    /**
     * Same as the logo launcher, but it feeds the background image and is launched only from
     * showSelectDialog1.
     */
    private final ActivityResultLauncher<Intent> launcherBg = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    if (result.getData() != null) {
                        String imagePath = result.getData().getStringExtra("TakePhotosActivity_image");
                        if (imagePath != null) {
                            GlideUtils.loadImageUrl(ivBg, imagePath);
                            bgFilePath = imagePath;
                            setPostState();
                        }
                    }
                }
            });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_create);
        // Views must be bound before any listener is attached, because the fields stay null until
        // initView runs.
        initView();
        // Like the system back key, the title's back arrow asks for confirmation instead of
        // finishing at once.
        ctvTitle.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });
        viewAddress.setOnClickListener(this);
        viewLogo.setOnClickListener(this);
        viewBg.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        viewName.setOnClickListener(this);
        viewSummary.setOnClickListener(this);

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This counts the whole current text rather than using the changed-range
                // arguments. The name is required, so the button state is refreshed on every edit.
                tvNameCount.setText(String.valueOf(etName.getText().toString().length()));
                setPostState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The summary only updates its counter and never calls setPostState, because an empty
        // summary does not block submission.
        etSummary.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                tvSummaryCount.setText(String.valueOf(etSummary.getText().toString().length()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // getCurCity reads whatever location LocationHelper already holds. If that is still
        // unknown, nothing is filled until onGetLocSuccess or a GetLocationEvent calls it again.
        LocationHelper.getInstance().getCurLocation();
        getCurCity();
        // Starts with the button disabled unless everything is already present.
        setPostState();

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // Guarded so that a repeated registration of this subscriber is avoided.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_address:
                // Rapid repeat taps are ignored so the picker is not launched twice.
                if (isFastClick()) {
                    return;
                }
                // Picker choice: the MapBox-based screen is used unless the build is not
                // isGooglePlay and the locale is Chinese, in which case SelectAddressActivity is
                // used. Every branch sends type 1 plus the current lat/lng, which may be null.
                if (Constant.isGooglePlay) {
                    Intent intent = new Intent(this, SelectAddressMapBoxActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("lat", lat);
                    intent.putExtra("lng", lon);
                    launcherSelAddress.launch(intent);
                } else {
                    if (Constant.isChinese) {
                        Intent intent = new Intent(this, SelectAddressActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("lat", lat);
                        intent.putExtra("lng", lon);
                        launcherSelAddress.launch(intent);
                    } else {
                        Intent intent = new Intent(this, SelectAddressMapBoxActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("lat", lat);
                        intent.putExtra("lng", lon);
                        launcherSelAddress.launch(intent);
                    }
                }

                break;
            case R.id.view_logo:
                showSelectDialog();
                break;
            case R.id.view_bg:
                showSelectDialog1();
                break;
            //上传头像
            case R.id.tv_submit:
                // This repeats the checks in setPostState, so a submit with a missing input does
                // nothing. The loading dialog cannot be cancelled, which keeps the user on screen
                // while the upload chain runs.
                String name = etName.getText().toString();
                String position = tvPosition.getText().toString();
                if (logoFilePath != null && bgFilePath != null) {
                    if (!TextUtils.isEmpty(name)) {
                        if (!TextUtils.isEmpty(position)) {
                            showNoCancelLoadingDialog();
                            uploadLogoToOss();
                        }
                    }
                }

                break;
            case R.id.view_name:
                showSoftInput(etName);
                break;
            case R.id.view_summary:
                showSoftInput(etSummary);
                break;
        }
    }

    private void uploadLogoToOss() {
        File file = new File(logoFilePath);
        String name = file.getName();
        String id = "team/" + getUserId_2() + "/";
        String filePath = id + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + name;
        UploadOssHelper uploadOssHelper = new UploadOssHelper();
        uploadOssHelper.uploadData(logoFilePath, filePath, new UploadOssHelper.CallBack() {
            @Override
            public void onSuccess(String url) {
                logoOssUrl = url;
                uploadBgToOss();
            }

            @Override
            public void onFail() {
                hideLoadingDialog();
                showToast(R.string.save_failed);
            }
        });
    }

    /**
     * Uses the same key scheme as the logo upload. Success moves on to the server request. A
     * failure here leaves the logo already uploaded but creates no team.
     */
    private void uploadBgToOss() {
        File file = new File(bgFilePath);
        String name = file.getName();
        String id = "team/" + getUserId_2() + "/";
        String filePath = id + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + name;
        UploadOssHelper uploadOssHelper = new UploadOssHelper();
        uploadOssHelper.uploadData(bgFilePath, filePath, new UploadOssHelper.CallBack() {
            @Override
            public void onSuccess(String url) {
                bgOssUrl = url;
                uploadToServer();
            }

            @Override
            public void onFail() {
                hideLoadingDialog();
                showToast(R.string.save_failed);
            }
        });
    }

    /**
     * Builds the create request. The full address text is sent as teamAddress, and the short place
     * name as teamCity. The review toggle maps to "1" when checked and "0" otherwise.
     */
    private void uploadToServer() {
        String name = etName.getText().toString();
        String describe = etSummary.getText().toString();
        String position = tvPosition.getText().toString();
        String address = tvPositionName.getText().toString();

        AddOrUpdateTeamRequest request = new AddOrUpdateTeamRequest();
        request.setTeamLogo(logoOssUrl);
        request.setTeamBackground(bgOssUrl);
        request.setTeamName(name);
        request.setTeamDesc(describe);
        request.setTeamAddress(position);
        request.setTeamCity(address);
        request.setLat(lat);
        request.setLon(lon);
        request.setSession(getSession());
        request.setReviewStatus(tbReview.isChecked() ? "1" : "0");

        RetrofitUtils.getApiUrl().addTeamInfo(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<IdResponse>() {
                    @Override
                    public void onSuccess(IdResponse response) {
                        hideLoadingDialog();
                        // Posted before anything else so listeners can refresh team data. It is
                        // sent even when the response body is null.
                        UpdateTeamEvent event = new UpdateTeamEvent();
                        EventBus.getDefault().post(event);

                        // Opens the detail screen with a TeamInfo that carries only the new id. An
                        // exception here is logged, and the screen still finishes below.
                        if (response != null) {
                            try {
                                int id = response.getId();
                                TeamInfo teamInfo = new TeamInfo();
                                teamInfo.setId(id);
                                Intent intent = new Intent(getContext(), TeamDetailActivity.class);
                                intent.putExtra("team", teamInfo);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        TeamCreateActivity.this.finish();
                    }

                    @Override
                    public void onFailure(int code, int errMessage) {
                        hideLoadingDialog();
                        showToast(R.string.save_failed);
                    }
                });
    }

    /**
     * Once a location fix arrives, this asks for the current location again and retries the
     * prefill.
     */
    @Override
    public void onGetLocSuccess() {
        super.onGetLocSuccess();
        LocationHelper.getInstance().getCurLocation();
        getCurCity();
    }

    /**
     * Runs on the main thread and simply retries the address prefill.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent event) {
        getCurCity();
    }

    /**
     * Prefills the address from the device location. It does nothing while both coordinates are
     * -1. If an address is already shown and needReGet is false, it returns so that an address the
     * user chose is not overwritten. lat/lon always keep the raw location values, even when a
     * converted pair is used for the query.
     */
    private void getCurCity() {
        if (LocationHelper.getInstance().getLatitude() != -1
                || LocationHelper.getInstance().getLongitude() != -1) {
            if (needReGet) {
                needReGet = false;
            } else {
                if (!TextUtils.isEmpty(tvPosition.getText().toString())) {
                    return;
                }
            }

            lat = String.valueOf(LocationHelper.getInstance().getLatitude());
            lon = String.valueOf(LocationHelper.getInstance().getLongitude());

            // The Chinese-locale path converts the coordinates to GCJ-02 and queries the AMap
            // service. The query string is element 1 of the converted pair, a comma, then element
            // 0. From the reply, formatted_address becomes the full address and province + city
            // becomes the short name. A missing key throws, is caught and logged, and leaves the
            // fields unchanged. Network errors are ignored in onError.
            if (Constant.isChinese) {
                // gps to GCJ-02
                double[] getLatlon = GPSUtil.gps84_To_Gcj02(LocationHelper.getInstance().getLatitude(), LocationHelper.getInstance().getLongitude());
                StringBuilder build = new StringBuilder();
                String getLat = getLatlon[1] + "";
                String getLon = getLatlon[0] + "";
                build.append(getLat);
                build.append(",");
                build.append(getLon);
                RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, build.toString(), "all")
                        .compose(observableToMain())
                        .subscribe(new Observer<ResponseBody>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                try {
                                    JSONObject json = new JSONObject(responseBody.string());
                                    JSONObject regeocode = json.getJSONObject("regeocode");
                                    JSONObject addressComponent = regeocode.getJSONObject("addressComponent");
                                    String formattedAddress = regeocode.getString("formatted_address");
                                    String province = addressComponent.getString("province");
                                    String city = addressComponent.getString("city");
                                    String provinceCity = province + city;
                                    tvPositionName.setText(provinceCity);
                                    tvPosition.setText(formattedAddress);
                                    setPostState();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } else {
                // The other path sends "longitude,latitude" with type "place". The first feature's
                // place_name becomes the full address and its text becomes the short name. An
                // empty features array, a parse error or a network error leaves the fields
                // unchanged.
                String lonLat = LocationHelper.getInstance().getLongitude() + "," + LocationHelper.getInstance().getLatitude();
                RetrofitUtils.getApiUrl().getMapBoxGeoCoding(lonLat, "place", "YOUR_MAPBOX_ACCESS_TOKEN")
                        .compose(observableToMain())
                        .subscribe(new Observer<ResponseBody>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                try {
                                    JSONObject json = new JSONObject(responseBody.string());
                                    JSONArray features = json.getJSONArray("features");
                                    if (features.length() > 0) {
                                        JSONObject jsonObject = features.getJSONObject(0);
                                        String placeName = jsonObject.getString("place_name");
                                        String text = jsonObject.getString("text");
                                        tvPosition.setText(placeName);
                                        tvPositionName.setText(text);
                                        setPostState();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            }
        }
    }


    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        tvPosition = findViewById(R.id.tv_position);
        viewAddress = findViewById(R.id.view_address);
        viewLogo = findViewById(R.id.view_logo);
        ivLogo = findViewById(R.id.iv_logo);
        viewBg = findViewById(R.id.view_bg);
        ivBg = findViewById(R.id.iv_bg);
        tbReview = findViewById(R.id.tb_review);
        tvSubmit = findViewById(R.id.tv_submit);
        etName = findViewById(R.id.et_name);
        tvNameCount = findViewById(R.id.tv_name_count);
        etSummary = findViewById(R.id.et_summary);
        tvSummaryCount = findViewById(R.id.tv_summary_count);
        tvPositionName = findViewById(R.id.tv_position_name);
        viewName = findViewById(R.id.view_name);
        viewSummary = findViewById(R.id.view_summary);
    }


    /**
     * Opens the picture dialog for the logo. Camera and album both open SysTakePhotoActivity, with
     * TakePhoto_type 1 or 2 respectively, and route the result to launcherTakePic.
     */
    private void showSelectDialog() {
        selectPicDialog = new SelectPicDialog(this, 1);
        selectPicDialog.setSelectClickListener(new SelectPicDialog.SelectClickListener() {
            @Override
            public void clickPictures() {
                Intent intent = new Intent(getContext(), SysTakePhotoActivity.class);
                intent.putExtra("TakePhoto_type", 1);
                launcherTakePic.launch(intent);
            }

            @Override
            public void clickAlbum() {
                Intent intent = new Intent(getContext(), SysTakePhotoActivity.class);
                intent.putExtra("TakePhoto_type", 2);
                launcherTakePic.launch(intent);
            }
        });
        selectPicDialog.show();

    }

    /**
     * Same as showSelectDialog, but it also requests width 1920 and height 1080 and routes the
     * result to launcherBg.
     */
    private void showSelectDialog1() {
        selectPicDialog = new SelectPicDialog(this, 1);
        selectPicDialog.setSelectClickListener(new SelectPicDialog.SelectClickListener() {
            @Override
            public void clickPictures() {
                Intent intent = new Intent(getContext(), SysTakePhotoActivity.class);
                intent.putExtra("TakePhoto_type", 1);
                intent.putExtra("width", 1920);
                intent.putExtra("height", 1080);
                launcherBg.launch(intent);
            }

            @Override
            public void clickAlbum() {
                Intent intent = new Intent(getContext(), SysTakePhotoActivity.class);
                intent.putExtra("TakePhoto_type", 2);
                intent.putExtra("width", 1920);
                intent.putExtra("height", 1080);
                launcherBg.launch(intent);
            }
        });
        selectPicDialog.show();

    }

    /**
     * Disables the button first, then re-enables it only when the logo path, background path, name
     * and position are all present. Summary and review toggle are not checked. For example, with a
     * name, a position and a logo but no background, the button stays disabled with the unable
     * background.
     */
    private void setPostState() {
        tvSubmit.setEnabled(false);
        tvSubmit.setBackgroundResource(R.drawable.shape_main_unable);
        String name = etName.getText().toString();
        String position = tvPosition.getText().toString();
        if (logoFilePath != null && bgFilePath != null) {
            if (!TextUtils.isEmpty(name)) {
                if (!TextUtils.isEmpty(position)) {
                    tvSubmit.setEnabled(true);
                    tvSubmit.setBackgroundResource(R.drawable.shape_main_40);
                }
            }
        }
    }


    /**
     * A new dialog is built on every call and kept so onDestroy can close it. Confirm dismisses
     * the dialog and finishes without saving. Cancel keeps the dialog's default behaviour.
     */
    private void showExitDialog() {
        commonTipDialog = new CommonTipDialog(this, getResString(R.string.create_team_tip));
        commonTipDialog.setConfirmText(getResString(R.string.confirm));
        commonTipDialog.setCancelText(getResString(R.string.cancel));
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonTipDialog.dismiss();
                TeamCreateActivity.this.finish();
            }
        });
        commonTipDialog.show();
    }

    /**
     * The system back key goes through the same confirmation as the title's back arrow.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Closes both dialogs if they are still showing and unregisters from EventBus, matching the
     * registration made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDialogSafety(selectPicDialog);
        closeDialogSafety(commonTipDialog);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
