/*
 * Builds a new team from a form. The user sets the name and summary in child screens, and picks a
 * logo and a background image through a camera-or-album dialog. The city is filled in by reverse
 * geocoding the device location. Each child screen returns its value through its own
 * ActivityResultLauncher, which writes into a TextView or into the shared teamInfoEntity. On
 * submit, the team row is stored first so its id can key a member row and a settings row, and an
 * UpdateTeamEvent is posted before the screen closes.
 */
package com.belrerio.mema;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.makeramen.roundedimageview.RoundedImageView;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.TeamInfoEntity;
import com.belrerio.mema.db.entity.TeamPeopleEntity;
import com.belrerio.mema.network.bean.TeamSettingEntity;
import com.belrerio.mema.dialog.SelectImageDialogBase;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.eventbus.UpdateTeamEvent;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.UserInfoHelper;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class CreateTeamActivity extends BaseActivity implements View.OnClickListener {

    private CommonTitleView ctvTitle;
    private RelativeLayout viewSummary;
    private TextView tvSummary;
    private LinearLayout viewName;
    private TextView tvName;
    private TextView tvPosition;
    private RelativeLayout viewAddress;
    private LinearLayout viewLogo;
    private ImageView ivLogo;
    private LinearLayout viewBg;
    private RoundedImageView ivBg;
    private ToggleButton tbReview;
    private TextView tvSubmit;

    /**
     * Holds the most recently shown image picker; each show call replaces it, and onDestroy closes
     * whichever one is current.
     */
    private SelectImageDialogBase selectImageDialog;

    /**
     * Collects the logo and background paths as images come back, then receives the text fields on
     * submit; it is the object passed to DbUtils.saveTeamInfo.
     */
    private TeamInfoEntity teamInfoEntity = new TeamInfoEntity();
    /**
     * When true, getCurCity clears it and looks the city up again even though a position is
     * already shown; when false, an existing position text is kept.
     */
    private boolean needReGet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStateBarWhite();
        setContentView(R.layout.activity_create_team);
        // Views must be bound before the listeners below are attached, since every setter call
        // needs a non-null view.
        initView();

        ctvTitle.setBackClick(this);
        viewSummary.setOnClickListener(this);
        viewName.setOnClickListener(this);
        viewAddress.setOnClickListener(this);
        viewLogo.setOnClickListener(this);
        viewBg.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        tbReview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        // Asks for a fresh fix, then tries the lookup at once with whatever coordinates
        // LocationHelper already holds; a later GetLocationEvent or onGetLocSuccess calls
        // getCurCity again.
        LocationHelper.getInstance().getCurLocation();
        getCurCity();

        // Guarded so the same subscriber is never registered twice, which EventBus rejects with an
        // exception; onDestroy does the matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; the summary and name rows open a child editor
        // preloaded with the current text, and the matching result launcher writes the edited text
        // back.
        switch (v.getId()) {
            case R.id.view_summary:
                // Drops rapid repeat taps so two editor screens are not stacked on top of each
                // other.
                if (isFastClick()) {
                    return;
                }
                Intent intentSummary = new Intent(this,TeamSummaryActivity.class);
                intentSummary.putExtra("content",tvSummary.getText().toString());
                launcherSummary.launch(intentSummary);
                break;
            case R.id.view_name:
                if (isFastClick()) {
                    return;
                }
                Intent intentName = new Intent(this,TeamNameActivity.class);
                intentName.putExtra("content",tvName.getText().toString());
                launcherName.launch(intentName);
                break;
            case R.id.view_address:
                checkLocPermissions(true);
                break;
            // Logo and background use separate pickers because their results go to different
            // launchers, and the background picker also sends a target size.
            case R.id.view_logo:
                showSelectDialog();
                break;
            case R.id.view_bg:
                showSelectDialog1();
                break;
            case R.id.tv_submit:
                String name = tvName.getText().toString();
                String summary = tvSummary.getText().toString();
                String address = tvPosition.getText().toString();
                // Each required value is checked in turn, and a missing one ends the submit with
                // no message. The images are checked for null because their setters only run after
                // a picker returns a path; the texts are checked for empty.
                if (teamInfoEntity.getLogo() == null) {
                    return;
                }
                if (teamInfoEntity.getBg() == null) {
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                if (TextUtils.isEmpty(summary)) {
                    return;
                }
                if (TextUtils.isEmpty(address)) {
                    return;
                }
                teamInfoEntity.setName(name);
                teamInfoEntity.setSummary(summary);
                teamInfoEntity.setAddress(address);
                teamInfoEntity.setUserId(getUserId_2());
                teamInfoEntity.setTimeStamp(System.currentTimeMillis());
                teamInfoEntity.setNotice("参与10月27日骑行，前三名可以抽奖G1码表骑行");
                teamInfoEntity.setNoticeDate(System.currentTimeMillis());
                // The team is saved first because its returned id is what links the member and
                // settings rows below to it.
                long id = DbUtils.saveTeamInfo(teamInfoEntity);

                // Adds the creator as the first member, using the avatar and nickname cached for
                // the logged-in user.
                TeamPeopleEntity teamPeopleEntity = new TeamPeopleEntity();
                teamPeopleEntity.setAvatar(UserInfoHelper.getInstance().getHeadUrl());
                teamPeopleEntity.setUserId(getUserId_2());
                teamPeopleEntity.setNickName(UserInfoHelper.getInstance().getNickname());
                teamPeopleEntity.setTeamId(id);
                DbUtils.saveTeamPeople(teamPeopleEntity);

                TeamSettingEntity teamSettingEntity = new TeamSettingEntity();
                teamSettingEntity.setTeamId(id);
                teamSettingEntity.setUserId(getUserId_2());
                // The review flag is read from the toggle's state at submit time.
                teamSettingEntity.setIsReview(tbReview.isChecked());
                DbUtils.saveTeamSetting(teamSettingEntity);

                // Tells subscribers that the team data changed before this screen closes.
                EventBus.getDefault().post(new UpdateTeamEvent());


                finish();
                break;
        }
    }

    /**
     * Runs when the base class reports location success; it requests the location again and
     * retries the city lookup.
     */
    @Override
    public void onGetLocSuccess() {
        super.onGetLocSuccess();
        LocationHelper.getInstance().getCurLocation();
        getCurCity();
    }

    /**
     * Delivered on the main thread, so getCurCity can read tvPosition and start the request from
     * the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent getLocationEvent) {
        getCurCity();
    }

    /**
     * Fills tvPosition with a place name for the current coordinates, using AMap when
     * Constant.isChinese is set and Mapbox otherwise. Both calls are asynchronous and only onNext
     * writes the text; errors are ignored and leave the field as it was.
     */
    private void getCurCity() {
        // -1 marks an unknown coordinate; the lookup goes ahead when either value differs from it.
        if (LocationHelper.getInstance().getLatitude() != -1 || LocationHelper.getInstance().getLongitude() != -1) {
            // Unless a refresh was requested, an existing position text is kept, so repeated
            // location events neither overwrite it nor send new requests.
            if (needReGet) {
                needReGet = false;
            } else {
                if (!TextUtils.isEmpty(tvPosition.getText().toString())) {
                    return;
                }
            }
            if (Constant.isChinese) {
                // AMap expects GCJ-02 coordinates in "lng,lat" order
                double lonLat[] = GPSUtil.gps84_To_Gcj02(LocationHelper.getInstance().getLatitude(), LocationHelper.getInstance().getLongitude());
                // lonLat[1] is written first, so a converted pair {a, b} becomes the string "b,a";
                // the empty string turns the first double into text before the comma is appended.
                String location = lonLat[1] + "" + "," + lonLat[0];
                RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, location, "all").compose(observableToMain()).subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    //请求成功
                    @Override
                    public void onNext(ResponseBody response) {

                        try {
                            // Reads regeocode.addressComponent and shows country and city
                            // separated by a space, e.g. X and Y give "X Y". A missing key throws
                            // a JSONException that is only printed, leaving the field untouched.
                            JSONObject responseBody = new JSONObject(response.string());
                            JSONObject regeocode = responseBody.getJSONObject("regeocode");
                            JSONObject addressComponent = regeocode.getJSONObject("addressComponent");
                            String country = addressComponent.getString("country");
                            String city = addressComponent.getString("city");
                            String city_location = country + " " + city;
                            tvPosition.setText(city_location);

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
                // The raw coordinates are joined longitude first, with no conversion step as in
                // the AMap branch.
                String location = LocationHelper.getInstance().getLongitude() + "" + "," + LocationHelper.getInstance().getLatitude();
                RetrofitUtils.getApiUrl().getMapBoxGeoCoding(location, "place", "YOUR_MAPBOX_ACCESS_TOKEN").compose(observableToMain()).subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    //请求成功
                    @Override
                    public void onNext(ResponseBody response) {

                        try {
                            JSONObject responseBody = new JSONObject(response.string());
                            JSONArray features = responseBody.getJSONArray("features");
                            // Only the first feature is used; an empty array leaves the position
                            // text as it was.
                            if (features.length() > 0) {
                                String place_name = features.getJSONObject(0).getString("place_name");
                                tvPosition.setText(place_name);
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
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        viewSummary = (RelativeLayout) findViewById(R.id.view_summary);
        tvSummary = (TextView) findViewById(R.id.tv_summary);
        viewName = (LinearLayout) findViewById(R.id.view_name);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPosition = (TextView) findViewById(R.id.tv_position);
        viewAddress = (RelativeLayout) findViewById(R.id.view_address);
        viewLogo = (LinearLayout) findViewById(R.id.view_logo);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        viewBg = (LinearLayout) findViewById(R.id.view_bg);
        ivBg = (RoundedImageView) findViewById(R.id.iv_bg);
        tbReview = (ToggleButton) findViewById(R.id.tb_review);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
    }

    /**
     * The launchers are created in field initializers because registerForActivityResult must be
     * called before the activity reaches the started state.
     */
    private final ActivityResultLauncher<Intent> launcherSummary = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled editor, or one that returns no data, leaves the current summary text
                // unchanged.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    String summary = result.getData().getStringExtra("result");
                    tvSummary.setText(summary);
                }
            });

    private final ActivityResultLauncher<Intent> launcherName = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    String name = result.getData().getStringExtra("result");
                    tvName.setText(name);
                }
            });

    /**
     * Receives the logo from either picker mode; the path both shows the preview and marks the
     * logo as set for the submit check.
     */
    private final ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    String icoPath = result.getData().getStringExtra("TakePhotosActivity_image");
                    if (icoPath != null) {
                        GlideUtils.loadImageUrl(ivLogo, icoPath);
                        teamInfoEntity.setLogo(icoPath);
                    }
                }
            }
    );

    /**
     * Same flow as the logo launcher, but it writes to the background preview and to the entity's
     * bg value.
     */
    private final ActivityResultLauncher<Intent> launcherBg = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    String icoPath = result.getData().getStringExtra("TakePhotosActivity_image");
                    if (icoPath != null) {
                        GlideUtils.loadImageUrl(ivBg, icoPath);
                        teamInfoEntity.setBg(icoPath);
                    }
                }
            }
    );

    /**
     * Opens the picker for the logo. The camera choice sends TakePhoto_type 1 and the album choice
     * sends 2, and both results arrive in launcherTakePic.
     */
    private void showSelectDialog() {
        selectImageDialog = new SelectImageDialogBase(this);
        selectImageDialog.setSelectImageDialogClickListener(new SelectImageDialogBase.SelectImageDialogClickListener() {
            @Override
            public void clickPictures() {
                Intent i = new Intent(getContext(), SysTakePhotoActivity.class);
                i.putExtra("TakePhoto_type", 1);
                launcherTakePic.launch(i);
            }

            @Override
            public void clickAlbum() {
                Intent i = new Intent(getContext(), SysTakePhotoActivity.class);
                i.putExtra("TakePhoto_type", 2);
                launcherTakePic.launch(i);
            }
        });
        selectImageDialog.show();
    }

    /**
     * Background version of the picker: same type codes, plus a width of 1920 and a height of 1080
     * passed to SysTakePhotoActivity, with results sent to launcherBg.
     */
    private void showSelectDialog1() {
        selectImageDialog = new SelectImageDialogBase(this);
        selectImageDialog.setSelectImageDialogClickListener(new SelectImageDialogBase.SelectImageDialogClickListener() {
            @Override
            public void clickPictures() {
                Intent i = new Intent(getContext(), SysTakePhotoActivity.class);
                i.putExtra("TakePhoto_type", 1);
                i.putExtra("width",1920);
                i.putExtra("height",1080);
                launcherBg.launch(i);
            }

            @Override
            public void clickAlbum() {
                Intent i = new Intent(getContext(), SysTakePhotoActivity.class);
                i.putExtra("TakePhoto_type", 2);
                i.putExtra("width",1920);
                i.putExtra("height",1080);
                launcherBg.launch(i);
            }
        });
        selectImageDialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the last picker dialog, if any, and unregisters from EventBus so no events reach
        // a destroyed activity.
        closeDialogSafety(selectImageDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
