/*
 * Shows one user's profile zone. The user comes from the "userId", "lev" and "pendantUrl" Intent
 * extras. onCreate sets up three fragment tabs in a pager that only the radio group can switch,
 * wires a collapsing header, and calls getUserInfo, whose reply fills the header and feeds the
 * community and record fragments. Follow and unfollow go through RxHelper. A background change
 * runs ChangeBgActivity, gets a path back through launcherTakePic, and uploads it in updateBg.
 * Three EventBus events re-run getUserInfo, and onDestroy undoes the handler, dialog and EventBus
 * state set up here.
 */
package com.belrerio.mema;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.belrerio.mema.adapter.CommunityPagerAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.HackyViewPager;
import com.belrerio.mema.customview.ShapedImageView;
import com.belrerio.mema.dialog.CommonDialog;
import com.belrerio.mema.eventbus.FollowEvent;
import com.belrerio.mema.eventbus.UpdateRideAgeEvent;
import com.belrerio.mema.eventbus.UpdateUserInfoEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.CerInfo;
import com.belrerio.mema.network.bean.request.SessionAndIdRequest;
import com.belrerio.mema.network.bean.response.UserInfoResponse;
import com.belrerio.mema.ui.zone.MyBikeFragment;
import com.belrerio.mema.ui.zone.MyCommunityFragment;
import com.belrerio.mema.ui.zone.MyRecordFragment;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.StatusAppUtils;
import com.belrerio.mema.utils.UserInfoHelper;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the single click listener for every tappable header view; onClick tells them apart by
 * view id.
 */
public class PersonalZoneActivity extends BaseActivity implements View.OnClickListener {
    private HackyViewPager vpContent;
    private ShapedImageView ivAvatar;
    private TextView tvName, tvFollowing, tvFollowers, tvLike, tvRideAge, tvFocus, tvRideAgeUnit;
    private LinearLayout llFollowing, llFollowers, llFocus, llFocus1, llRideAge;
    private ImageView ivBack, ivBg, ivLev, ivXz, ivNationalFlag, ivAvatar1, ivMore, ivPendant, ivPendant1;
    private TextView tvName1, tvUserId, tvFocus1, tvCountry;
    private RelativeLayout rlSmallAvatar, rlUser, viewAvatar;
    private AppBarLayout appBar;
    /**
     * Scroll distance in pixels (188dp converted in onCreate) at which the header counts as
     * collapsed.
     */
    private int imageHeight;
    private Toolbar toolbar;
    private RadioGroup rgZone;
    private RadioButton rb1, rb2, rb3;
    private MyCommunityFragment myCommunityFragment;
    private MyRecordFragment myRecordFragment;
    /**
     * Follow status from the last getUserInfo reply: 0 means not followed, any other value means
     * followed; onClick uses it to choose between following and asking to unfollow.
     */
    private int followState;
    private CommonDialog commonDialog;
    /**
     * Profile owner id, read from the Intent with 0L when the extra is absent; it is sent with
     * every request and passed to each fragment.
     */
    private long userId;
    /**
     * Local image path handed back by launcherTakePic and read by updateBg, so it must be set
     * before updateBg runs.
     */
    private String filePath;
    /**
     * country_cn and country_en stay null until a reply carries a non-empty national name.
     */
    private String country_cn, country_en, userName;
    private LinearLayout llCenter, viewCer;
    private View viewLine;
    /**
     * Posts runnable, which hides the country label again after the delay set in onClick.
     */
    private final Handler handler = new Handler();
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            tvCountry.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Avatar URL from the last reply, used by the avatar viewer and by RxHelper.downLoadHead.
     */
    private String headUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_zone);
        initView();
        int status = StatusAppUtils.getStatusBarHeight(this);
        toolbar.setPadding(0, status, 0, 0);

        // These extras seed the community fragment before the network reply arrives; onSuccess
        // later replaces level and pendant with server values.
        int lev = getIntent().getIntExtra("lev", 0);
        String pendantUrl = getIntent().getStringExtra("pendantUrl");

        userId = getIntent().getLongExtra("userId", 0L);
        List<Fragment> list = new ArrayList<>();
        myCommunityFragment = new MyCommunityFragment();
        myCommunityFragment.setUserId(userId);
        myCommunityFragment.setLev(lev);
        myCommunityFragment.setPendantUrl(pendantUrl);
        list.add(myCommunityFragment);
        myRecordFragment = new MyRecordFragment();
        myRecordFragment.setUserId(userId);
        list.add(myRecordFragment);
        MyBikeFragment myBikeFragment = new MyBikeFragment();
        myBikeFragment.setUserId(userId);
        list.add(myBikeFragment);
        CommunityPagerAdapter communityAdapter = new CommunityPagerAdapter(getSupportFragmentManager(), list);
        // Swiping is off, so the pager changes page only through the radio group listener below.
        vpContent.setCanSwipe(false);
        vpContent.setAdapter(communityAdapter);
        // A limit equal to the page count (3) keeps every fragment alive, so the fragment fields
        // stay usable when onSuccess calls their setters, whatever tab is showing.
        vpContent.setOffscreenPageLimit(list.size());
        // Checked before the listener is attached, so no page change fires; the pager already
        // starts on item 0.
        rb1.setChecked(true);
        rgZone.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_1) {
                vpContent.setCurrentItem(0);
            } else if (checkedId == R.id.rb_2) {
                vpContent.setCurrentItem(1);
            } else if (checkedId == R.id.rb_3) {
                vpContent.setCurrentItem(2);
            }
        });

        // Once the header is scrolled away, show the compact toolbar with the small avatar
        imageHeight = dipToPx(188);
        // verticalOffset is 0 when fully expanded and grows negative while collapsing. For
        // example, at 3x density imageHeight is 564px, so an offset of -600 shows the compact bar
        // and -300 restores the full header. Visibility of rlSmallAvatar acts as the state flag,
        // so each swap runs once per crossing rather than on every scroll tick.
        appBar.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            if (Math.abs(verticalOffset) >= imageHeight) {
                if (rlSmallAvatar.getVisibility() == View.INVISIBLE) {
                    toolbar.setBackgroundResource(R.color.white);
                    rlUser.setVisibility(View.INVISIBLE);
                    rlSmallAvatar.setVisibility(View.VISIBLE);
                    tvName1.setVisibility(View.VISIBLE);
                    ivMore.setVisibility(View.INVISIBLE);
                    ivBack.setImageResource(R.drawable.ic_back_a);
                    // The compact follow button appears only when userId differs from
                    // getUserId_2(), which matches the rule for llFocus in onSuccess.
                    if (userId != getUserId_2()) {
                        llFocus1.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (rlSmallAvatar.getVisibility() == View.VISIBLE) {
                    ivBack.setImageResource(R.drawable.ic_back_white_6);
                    rlSmallAvatar.setVisibility(View.INVISIBLE);
                    // ivMore comes back only in the matching-user case, which keeps the rule from
                    // the initial visibility check below.
                    if (userId == getUserId_2()) {
                        ivMore.setVisibility(View.VISIBLE);
                    }
                    llFocus1.setVisibility(View.INVISIBLE);
                    tvName1.setVisibility(View.INVISIBLE);
                    rlUser.setVisibility(View.VISIBLE);
                    toolbar.setBackgroundColor(0x00000000);
                }
            }
        });

        // The more button (background change) exists only when userId equals getUserId_2().
        // Otherwise it is GONE, and the scroll listener only toggles it between INVISIBLE and
        // VISIBLE in the matching case.
        if (userId == getUserId_2()) {
            ivMore.setVisibility(View.VISIBLE);
        } else {
            ivMore.setVisibility(View.GONE);
        }

        llFollowing.setOnClickListener(this);
        llFollowers.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        llFocus.setOnClickListener(this);
        llFocus1.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        ivXz.setOnClickListener(this);
        ivLev.setOnClickListener(this);
        viewAvatar.setOnClickListener(this);
        rlSmallAvatar.setOnClickListener(this);
        ivNationalFlag.setOnClickListener(this);
        llRideAge.setOnClickListener(this);
        tvName.setOnClickListener(this);
        // The first load. Later reloads come from the EventBus subscribers below.
        getUserInfo();
        setApplyNavigationBars();
        // The registration guard avoids a double register. onDestroy unregisters with the same
        // check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }

    /**
     * Fetches the profile for userId with the current session and fills both the full header and
     * the compact toolbar from one reply. It runs again on each subscribed event. Each step
     * overwrites earlier values, and certificate icons are removed before being re-added, so
     * repeated calls do not pile up views.
     */
    private void getUserInfo() {
        SessionAndIdRequest request = new SessionAndIdRequest();
        request.setSession(getSession());
        request.setId(userId);
        RetrofitUtils.getApiUrl()
                .getUserInfo(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<UserInfoResponse>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(UserInfoResponse data) {
                        if (data != null) {
                            String id = "ID:" + data.getUserCode();
                            tvUserId.setText(id);
                            if (!TextUtils.isEmpty(data.getMedalUrl())) {
                                GlideUtils.loadImageUrl(ivXz, data.getMedalUrl());
                            }
                            if (!TextUtils.isEmpty(data.getNationalName())) {
                                // The national name is split on "&". The first part is shown when
                                // AppUtils.isChinese() is true and the second part otherwise. When
                                // the name is empty, both fields keep their previous values.
                                String[] list = data.getNationalName().split("&");
                                country_cn = list[0];
                                country_en = list[1];
                            }
                            if (TextUtils.isEmpty(data.getBackgroundUrl())) {
                                GlideUtils.loadRes(getContext(), ivBg, R.drawable.bg_default_zone);
                            } else {
                                GlideUtils.loadImgByUrl(getContext(), ivBg, data.getBackgroundUrl());
                            }
                            GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar, data.getHeaderUrl());
                            GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar1, data.getHeaderUrl());
                            // headUrl is kept for the avatar viewer and for the download at the
                            // end of this method.
                            headUrl = data.getHeaderUrl();
                            tvName.setText(data.getNickName());
                            tvName1.setText(data.getNickName());
                            userName = data.getNickName();
                            myRecordFragment.setNickName(data.getNickName());
                            GlideUtils.loadImgByUrl(getContext(), ivNationalFlag, data.getNationalFlag());
                            tvFollowing.setText(String.valueOf(data.getFollowing()));
                            tvFollowers.setText(String.valueOf(data.getFollowers()));
                            tvLike.setText(String.valueOf(data.getGiveSum()));
                            // ridingAge is parsed with pattern "yyyyMM" (e.g. "201905"), and
                            // DateUtils.getAge turns it into the displayed number. An empty value
                            // or a ParseException leaves the text at "0".
                            String age = "0";
                            if (!TextUtils.isEmpty(data.getRidingAge())) {
                                try {
                                    age = "" + DateUtils.getAge(DateUtils.stringToDate(data.getRidingAge(), "yyyyMM"));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            tvRideAge.setText(age);
                            // followState is only updated for other users. In the matching case it
                            // keeps its last value (0 at first), and the follow buttons stay
                            // hidden.
                            if (userId == getUserId_2()) {
                                llFocus.setVisibility(View.INVISIBLE);
                            } else {
                                followState = data.getFollowStatus();
                                llFocus.setVisibility(View.VISIBLE);
                                // Both follow buttons, the header one and the compact toolbar one,
                                // get the same text, background and colour so they never disagree:
                                // 0 shows the follow style, and any other status shows the
                                // followed style.
                                if (data.getFollowStatus() == 0) {
                                    tvFocus.setText(R.string.follow);
                                    llFocus.setBackgroundResource(R.drawable.bg_follow);
                                    tvFocus1.setText(R.string.follow);
                                    llFocus1.setBackgroundResource(R.drawable.bg_follow);
                                    tvFocus.setTextColor(getResColor(R.color.main_color));
                                    tvFocus1.setTextColor(getResColor(R.color.main_color));
                                } else {
                                    tvFocus.setText(R.string.has_focus);
                                    llFocus.setBackgroundResource(R.drawable.bg_un_follow);
                                    tvFocus1.setText(R.string.has_focus);
                                    llFocus1.setBackgroundResource(R.drawable.bg_un_follow);
                                    tvFocus.setTextColor(getResColor(R.color.black_3_80));
                                    tvFocus1.setTextColor(getResColor(R.color.black_3_80));
                                }
                            }

                            // The ride-age unit label is shown only for the Chinese locale.
                            if (AppUtils.isChinese()) {
                                tvRideAgeUnit.setVisibility(View.VISIBLE);
                            } else {
                                tvRideAgeUnit.setVisibility(View.GONE);
                            }

                            // Server values replace the Intent-supplied level and pendant. The
                            // fragment gets the follow state and certificates, then updateData
                            // refreshes it with everything set.
                            myCommunityFragment.setLev(data.getLevel());
                            myCommunityFragment.setPendantUrl(data.getPendantUrl());
                            myCommunityFragment.setFollowState(followState);
                            myCommunityFragment.setCerInfoList(data.getCertifiUrl());
                            myCommunityFragment.updateData();

                            // No pendant, or one starting with Constant.defaultPendant, gets a 2dp
                            // border on the avatar. Any other pendant removes the border and is
                            // drawn on both the large and the small avatar.
                            if (TextUtils.isEmpty(data.getPendantUrl())) {
                                ivAvatar.setStrokeColor(getResColor(R.color.line_colors));
                                ivAvatar.setStrokeWidth(dipToPx(2f));
                            } else if (data.getPendantUrl().startsWith(Constant.defaultPendant)) {
                                ivAvatar.setStrokeColor(getResColor(R.color.line_colors));
                                ivAvatar.setStrokeWidth(dipToPx(2f));
                            } else {
                                ivAvatar.setStrokeWidth(0);
                                GlideUtils.loadImgByUrl(getContext(), ivPendant, data.getPendantUrl());
                                GlideUtils.loadImgByUrl(getContext(), ivPendant1, data.getPendantUrl());
                            }
                            // Levels 0 to 5 map to their own icons. Level 6 and any other value,
                            // including negative numbers or values above 6, fall through to the
                            // lv6 icon.
                            switch (data.getLevel()) {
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
                                case 6:
                                default:
                                    ivLev.setImageResource(R.drawable.ic_lv6);
                                    break;
                            }
                            RxHelper.downLoadHead(userId, headUrl);

                            // One 20x20dp icon with an 8dp left margin is added per certificate.
                            // Existing icons are removed first, so a refresh replaces rather than
                            // appends. A null or empty list hides the row but keeps its space
                            // (INVISIBLE).
                            List<CerInfo> certifiUrl = data.getCertifiUrl();
                            if (certifiUrl != null && certifiUrl.size() > 0) {
                                viewCer.setVisibility(View.VISIBLE);
                                viewCer.removeAllViews();
                                for (int i = 0; i < certifiUrl.size(); i++) {
                                    ImageView v = new ImageView(getContext());
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dipToPx(getContext(), 20), AppUtils.dipToPx(getContext(), 20));
                                    layoutParams.setMargins(AppUtils.dipToPx(getContext(), 8), 0, 0, 0);
                                    v.setLayoutParams(layoutParams);
                                    // generateViewId gives each dynamic icon a unique id without
                                    // clashing with layout ids.
                                    v.setId(View.generateViewId());
                                    GlideUtils.loadImgByUrl(getContext(), v, certifiUrl.get(i).getCertifiImg());
                                    viewCer.addView(v);
                                }
                            } else {
                                viewCer.setVisibility(View.INVISIBLE);
                            }

                        }
                    }

                    // On failure the views keep whatever the previous successful reply put there.
                    @Override
                    public void onFailure(int code, int subError) {

                    }
                });
    }

    /**
     * Dispatches by view id. Navigation branches are wrapped in isFastClick() so a quick double
     * tap does not open two screens.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_following) {
            if (!isFastClick()) {
                Intent intent = new Intent(this, FAFActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.ll_followers) {
            if (!isFastClick()) {
                Intent intent = new Intent(this, FAFActivity.class);
                intent.putExtra("userId", userId);
                // Both counters open FAFActivity. Followers also pass index 1, while following
                // leaves the extra out.
                intent.putExtra("index", 1);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.ll_focus || v.getId() == R.id.ll_focus_1) {
            // With status 0 the follow request is sent at once; any other status asks first. The
            // buttons are not changed here. They are redrawn by getUserInfo, which followEvent
            // runs when a FollowEvent is posted.
            if (followState == 0) {
                RxHelper.followUser(userId);
            } else {
                showAskDialog();
            }
        } else if (v.getId() == R.id.iv_more) {
            // ivMore is only visible in this case, but the id check still stops the background
            // screen from opening for other users. The current background size is passed along.
            if (userId == getUserId_2()) {
                if (!isFastClick()) {
                    Intent intent = new Intent(this, ChangeBgActivity.class);
                    intent.putExtra("width", ivBg.getWidth());
                    intent.putExtra("height", ivBg.getHeight());
                    launcherTakePic.launch(intent);
                }
            }
        } else if (v.getId() == R.id.iv_xz) {
            if (!isFastClick()) {
                Intent intent = new Intent(this, MedalActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.view_avatar || v.getId() == R.id.rl_small_avatar) {
            if (!isFastClick()) {
                if (userId == getUserId_2()) {
                    startActivity(new Intent(PersonalZoneActivity.this, PersonalInfoActivity.class));
                } else {
                    // Other users' avatars open the image viewer only when a header URL has
                    // arrived. Before the first reply, a tap does nothing.
                    if (!TextUtils.isEmpty(headUrl)) {
                        Intent intent = new Intent(this, ShowImageActivity.class);
                        intent.putExtra("index", 0);
                        intent.putExtra("is_head", true);
                        ArrayList<String> list = new ArrayList<>();
                        list.add(headUrl);
                        intent.putStringArrayListExtra("imageList", list);
                        startActivity(intent);
                    }
                }
            }
        } else if (v.getId() == R.id.iv_national_flag || v.getId() == R.id.tv_name) {
            // Shows the country name in the current language. Both country fields are null until a
            // reply supplies a national name.
            if (AppUtils.isChinese()) {
                tvCountry.setText(country_cn);
            } else {
                tvCountry.setText(country_en);
            }
            tvCountry.setVisibility(View.VISIBLE);
            // Removing the pending runnable first restarts the 3000 ms timer. For example, taps at
            // 0 s and 1 s hide the label at 4 s, not 3 s.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 3000);
        } else if (v.getId() == R.id.iv_lev) {
            if (!isFastClick()) {
                if (userId == getUserId_2()) {
                    startActivity(new Intent(this, LevDetailActivity.class));
                }
            }
        } else if (v.getId() == R.id.ll_ride_age) {
            // Ride age is editable only in the matching-user case, through PersonalInfoActivity.
            if (userId == getUserId_2()) {
                jumpPage(PersonalInfoActivity.class);
            }
        }
    }

    /**
     * Builds a new confirmation dialog on each call and stores it in commonDialog so onDestroy can
     * close it. The right button sends the unfollow request, and the left button adds no action.
     */
    private void showAskDialog() {
        commonDialog = new CommonDialog(this, getResString(R.string.cancel_follow));
        commonDialog.setOnClickViewListener(new CommonDialog.OnClickViewListener() {
            @Override
            public void clickRight() {
                RxHelper.unFollowUser(userId);
            }

            @Override
            public void clickLeft() {

            }

        });
        commonDialog.show();
    }

    /**
     * Binds every view field. onCreate calls it right after setContentView and before any listener
     * or request touches the views.
     */
    private void initView() {
        appBar = findViewById(R.id.app_bar);
        ivBg = findViewById(R.id.iv_bg);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        ivNationalFlag = findViewById(R.id.iv_national_flag);
        vpContent = findViewById(R.id.vp_content);
        ivLev = findViewById(R.id.iv_lev);
        ivXz = findViewById(R.id.iv_xz);
        tvFollowing = findViewById(R.id.tv_following);
        tvFollowers = findViewById(R.id.tv_followers);
        tvLike = findViewById(R.id.tv_like);
        tvRideAge = findViewById(R.id.tv_ride_age);
        tvFocus = findViewById(R.id.tv_focus);
        llFollowing = findViewById(R.id.ll_following);
        llFollowers = findViewById(R.id.ll_followers);
        ivBack = findViewById(R.id.iv_back);
        toolbar = findViewById(R.id.toolbar);
        rlUser = findViewById(R.id.rl_user);
        ivAvatar1 = findViewById(R.id.iv_avatar_1);
        tvName1 = findViewById(R.id.tv_name_1);
        ivPendant = findViewById(R.id.iv_pendant);
        rlSmallAvatar = findViewById(R.id.rl_small_avatar);
        ivPendant1 = findViewById(R.id.iv_pendant_1);
        viewAvatar = findViewById(R.id.view_avatar);
        tvRideAgeUnit = findViewById(R.id.tv_ride_age_unit);
        ivMore = findViewById(R.id.iv_more);
        tvUserId = findViewById(R.id.tv_user_id);
        tvFocus1 = findViewById(R.id.tv_focus_1);
        tvCountry = findViewById(R.id.tv_country);
        llRideAge = findViewById(R.id.ll_ride_age);
        llFocus = findViewById(R.id.ll_focus);
        llFocus1 = findViewById(R.id.ll_focus_1);
        rgZone = findViewById(R.id.rg_zone);
        rb1 = findViewById(R.id.rb_1);
        rb2 = findViewById(R.id.rb_2);
        rb3 = findViewById(R.id.rb_3);
        llCenter = findViewById(R.id.ll_center);
        viewCer = findViewById(R.id.view_cer);
        viewLine = findViewById(R.id.view_line);
    }

    /**
     * Uploads the chosen background as a multipart request: the session, a "backgroundId" of -1,
     * and the file at filePath. Only on success is the local file shown in ivBg and its path
     * stored in UserInfoHelper. The loading dialog is hidden on both outcomes.
     */
    private void updateBg() {
        showLoadingDialog();
        Map<String, RequestBody> map = new HashMap<>();
        map.put("session", RetrofitUtils.createPartFromString(getSession()));
        map.put("backgroundId", RetrofitUtils.createPartFromString(String.valueOf(-1)));
        MultipartBody.Part part = RetrofitUtils.createFilePart("backgroundFile", new File(filePath));
        RetrofitUtils.getApiUrl().updatePendantOrBackground(map, part)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        hideLoadingDialog();
                        GlideUtils.loadLocal(getContext(), ivBg, filePath);
                        UserInfoHelper.getInstance().setBackgroundUrl(filePath);
                    }

                    @Override
                    public void onFailure(int code, int subError) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Registered in a field initializer so registration happens during construction, before the
     * activity starts, as the Activity Result API requires. It acts only on RESULT_OK with a
     * non-empty "TakePhotosActivity_image" path, which then drives updateBg.
     */
    private final ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (result.getData() != null) {
                        String path = result.getData().getStringExtra("TakePhotosActivity_image");
                        if (!TextUtils.isEmpty(path)) {
                            filePath = path;
                            updateBg();
                        }
                    }
                }
            });

    /**
     * Each of the three subscribers reloads the whole profile on the main thread, so header and
     * fragments pick up the change together.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UpdateUserInfoEvent event) {
        getUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void followEvent(FollowEvent event) {
        getUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRideAgeEvent(UpdateRideAgeEvent event) {
        getUserInfo();
    }

    /**
     * Dropping all handler callbacks stops a pending country-hide runnable from touching views
     * after destroy. The confirm dialog is closed, and the EventBus registration from onCreate is
     * released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        closeDialogSafety(commonDialog);
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
