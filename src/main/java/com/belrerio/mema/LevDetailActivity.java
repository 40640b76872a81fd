/*
 * Shows the user's level details: a six-page pager of per-level fragments, a horizontal strip of
 * six progress bars with level icons kept scrolled in step with the pager, and a header with
 * avatar, pendant, nickname, level and points. onCreate builds the pager and fills the strip once
 * from the level and points cached in UserInfoHelper, then asks the server for fresh values. The
 * reply is written back into UserInfoHelper, and updateUserInfo redraws the header and moves the
 * pager to the user's level page. updateUserInfo also runs whenever an UpdateUserInfoEvent is
 * posted while the activity is registered, until onDestroy unregisters it.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.belrerio.mema.adapter.LevDetailPageAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.ShapedImageView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.eventbus.UpdateUserInfoEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.SessionRequest;
import com.belrerio.mema.network.bean.response.LevelIntegralResponse;
import com.belrerio.mema.ui.lev.Lev1Fragment;
import com.belrerio.mema.ui.lev.Lev2Fragment;
import com.belrerio.mema.ui.lev.Lev3Fragment;
import com.belrerio.mema.ui.lev.Lev4Fragment;
import com.belrerio.mema.ui.lev.Lev5Fragment;
import com.belrerio.mema.ui.lev.Lev6Fragment;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.StatusAppUtils;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LevDetailActivity extends BaseActivity {


    /**
     * The view fields are bound once in initView and are null until it has run in onCreate.
     */
    private CommonTitleView ctvTitle;
    private ShapedImageView ivMoreAvatar;
    private ImageView ivPendant;
    private TextView tvName;
    private TextView tvLev;
    private ViewPager2 vpContent;
    private HorizontalScrollView viewHs;
    private ProgressBar pbLev1;
    private ImageView ivLv1;
    private ProgressBar pbLev2;
    private ImageView ivLv2;
    private ProgressBar pbLev3;
    private ImageView ivLv3;
    private ProgressBar pbLev4;
    private ImageView ivLv4;
    private ProgressBar pbLev5;
    private ImageView ivLv5;
    private ProgressBar pbLev6;
    private ImageView ivLv6;
    private TextView tvSore;
    private TextView tvPbLv1;
    private TextView tvPbLv2;
    private TextView tvPbLv3;
    private TextView tvPbLv4;
    private TextView tvPbLv5;
    private TextView tvPbLv6;
    /**
     * Width in pixels of one level slot in the strip. It is set in onCreate before the page
     * callback is registered, so the first scroll event already uses the real width rather than 0.
     */
    private int scroll_len = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to come before initView, because findViewById only finds views in the
        // inflated layout.
        setContentView(R.layout.activity_lev_detail);
        initView();

        int statusBarHeight = StatusAppUtils.getStatusBarHeight(this);
        // Adds the status bar height in pixels as top padding on the title.
        ctvTitle.setPadding(0, statusBarHeight, 0, 0);
        ctvTitle.setBackClick(this);
        ctvTitle.setRightDraw(R.drawable.icon_ride_help);
        // isFastClick drops rapid repeat taps before showH5 is called with 13.
        ctvTitle.setRightClick(v -> {
            if (isFastClick()) {
                return;
            }
            showH5(13);
        });

        // The list order is the page index: page i shows the fragment for level i+1.
        // updateUserInfo relies on this order when it maps a level to a page.
        List<Fragment> list = new ArrayList<>();
        list.add(new Lev1Fragment());
        list.add(new Lev2Fragment());
        list.add(new Lev3Fragment());
        list.add(new Lev4Fragment());
        list.add(new Lev5Fragment());
        list.add(new Lev6Fragment());
        LevDetailPageAdapter pageAdapter = new LevDetailPageAdapter(this, list);
        vpContent.setAdapter(pageAdapter);
        // With the offscreen limit equal to the page count, all six fragments stay alive and
        // swiping never recreates one.
        vpContent.setOffscreenPageLimit(list.size());
        vpContent.setCurrentItem(0);

        // Converts 265dp to pixels for the current screen; at a density of 3.0 this gives 795 px.
        scroll_len = dipToPx(265.0F);

        vpContent.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // keep the level strip in step with the pager
                viewHs.setScrollX(position * scroll_len + (int) (scroll_len * positionOffset));
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        // The strip is filled once here from cached values; the server refresh in getUserlevel
        // redraws only the header and pager. At level N from 1 to 5, bars and icons 1..N show the
        // reached state. Bar N+1 shows the points earned past cond(N), out of the gap cond(N+1) -
        // cond(N). Later bars get the progress_lv_0 drawable. Example: with cond(1)=100,
        // cond(2)=300 and 180 points at level 1, bar 2 has max 200 and progress 80, and its label
        // reads "180/300".
        if (UserInfoHelper.getInstance().getLevel() == 0) {
            // Level 0 has no lower threshold, so bar 1 runs from 0 to cond(1) and shows the raw
            // points.
            pbLev1.setMax(DbUtils.getLevelCond(1));
            pbLev1.setProgress(UserInfoHelper.getInstance().getLevelIntegral());
            pbLev2.setProgressDrawable(getResDrawable(R.drawable.progress_lv_0));
            pbLev3.setProgressDrawable(getResDrawable(R.drawable.progress_lv_0));
            pbLev4.setProgressDrawable(getResDrawable(R.drawable.progress_lv_0));
            pbLev5.setProgressDrawable(getResDrawable(R.drawable.progress_lv_0));
            pbLev6.setProgressDrawable(getResDrawable(R.drawable.progress_lv_0));
            // Each label shows total points over the next threshold, not the offset the bar itself
            // uses.
            tvPbLv1.setText(UserInfoHelper.getInstance().getLevelIntegral() + "/" + DbUtils.getLevelCond(1));
        } else if (UserInfoHelper.getInstance().getLevel() == 1) {
            ivLv1.setImageResource(R.drawable.ic_progress_lv1_1);
            // Bars already passed get a fixed progress of 500 and no max is set here, so how full
            // they look depends on the max from the layout.
            pbLev1.setProgress(500);
            pbLev2.setMax(DbUtils.getLevelCond(2) - DbUtils.getLevelCond(1));
            pbLev2.setProgress(UserInfoHelper.getInstance().getLevelIntegral() - DbUtils.getLevelCond(1));
            pbLev3.setProgressDrawable(getResDrawable(R.drawable.progress_lv_0));
            pbLev4.setProgressDrawable(getResDrawable(R.drawable.progress_lv_0));
            pbLev5.setProgressDrawable(getResDrawable(R.drawable.progress_lv_0));
            pbLev6.setProgressDrawable(getResDrawable(R.drawable.progress_lv_0));
            tvPbLv2.setText(UserInfoHelper.getInstance().getLevelIntegral() + "/" + DbUtils.getLevelCond(2));
        } else if (UserInfoHelper.getInstance().getLevel() == 2) {
            ivLv1.setImageResource(R.drawable.ic_progress_lv1_1);
            ivLv2.setImageResource(R.drawable.ic_progress_lv2_2);
            pbLev1.setProgress(500);
            pbLev2.setProgress(500);
            pbLev3.setMax(DbUtils.getLevelCond(3) - DbUtils.getLevelCond(2));
            pbLev3.setProgress(UserInfoHelper.getInstance().getLevelIntegral() - DbUtils.getLevelCond(2));
            pbLev4.setProgressDrawable(getResDrawable(R.drawable.progress_lv_0));
            pbLev5.setProgressDrawable(getResDrawable(R.drawable.progress_lv_0));
            pbLev6.setProgressDrawable(getResDrawable(R.drawable.progress_lv_0));
            tvPbLv3.setText(UserInfoHelper.getInstance().getLevelIntegral() + "/" + DbUtils.getLevelCond(3));
        } else if (UserInfoHelper.getInstance().getLevel() == 3) {
            ivLv1.setImageResource(R.drawable.ic_progress_lv1_1);
            ivLv2.setImageResource(R.drawable.ic_progress_lv2_2);
            ivLv3.setImageResource(R.drawable.ic_progress_lv3_3);
            pbLev1.setProgress(500);
            pbLev2.setProgress(500);
            pbLev3.setProgress(500);
            pbLev4.setMax(DbUtils.getLevelCond(4) - DbUtils.getLevelCond(3));
            pbLev4.setProgress(UserInfoHelper.getInstance().getLevelIntegral() - DbUtils.getLevelCond(3));
            pbLev5.setProgressDrawable(getResDrawable(R.drawable.progress_lv_0));
            pbLev6.setProgressDrawable(getResDrawable(R.drawable.progress_lv_0));
            tvPbLv4.setText(UserInfoHelper.getInstance().getLevelIntegral() + "/" + DbUtils.getLevelCond(4));
        } else if (UserInfoHelper.getInstance().getLevel() == 4) {
            ivLv1.setImageResource(R.drawable.ic_progress_lv1_1);
            ivLv2.setImageResource(R.drawable.ic_progress_lv2_2);
            ivLv3.setImageResource(R.drawable.ic_progress_lv3_3);
            ivLv4.setImageResource(R.drawable.ic_progress_lv4_4);
            pbLev1.setProgress(500);
            pbLev2.setProgress(500);
            pbLev3.setProgress(500);
            pbLev4.setProgress(500);
            pbLev5.setMax(DbUtils.getLevelCond(5) - DbUtils.getLevelCond(4));
            pbLev5.setProgress(UserInfoHelper.getInstance().getLevelIntegral() - DbUtils.getLevelCond(4));
            pbLev6.setProgressDrawable(getResDrawable(R.drawable.progress_lv_0));
            tvPbLv5.setText(UserInfoHelper.getInstance().getLevelIntegral() + "/" + DbUtils.getLevelCond(5));
        } else if (UserInfoHelper.getInstance().getLevel() == 5) {
            ivLv1.setImageResource(R.drawable.ic_progress_lv1_1);
            ivLv2.setImageResource(R.drawable.ic_progress_lv2_2);
            ivLv3.setImageResource(R.drawable.ic_progress_lv3_3);
            ivLv4.setImageResource(R.drawable.ic_progress_lv4_4);
            ivLv5.setImageResource(R.drawable.ic_progress_lv5_5);
            pbLev1.setProgress(500);
            pbLev2.setProgress(500);
            pbLev3.setProgress(500);
            pbLev4.setProgress(500);
            pbLev5.setProgress(500);
            pbLev6.setMax(DbUtils.getLevelCond(6) - DbUtils.getLevelCond(5));
            pbLev6.setProgress(UserInfoHelper.getInstance().getLevelIntegral() - DbUtils.getLevelCond(5));
            tvPbLv6.setText(UserInfoHelper.getInstance().getLevelIntegral() + "/" + DbUtils.getLevelCond(6));
        } else {
            ivLv1.setImageResource(R.drawable.ic_progress_lv1_1);
            ivLv2.setImageResource(R.drawable.ic_progress_lv2_2);
            ivLv3.setImageResource(R.drawable.ic_progress_lv3_3);
            ivLv4.setImageResource(R.drawable.ic_progress_lv4_4);
            ivLv5.setImageResource(R.drawable.ic_progress_lv5_5);
            ivLv6.setImageResource(R.drawable.ic_progress_lv6_6);
            pbLev1.setProgress(500);
            pbLev2.setProgress(500);
            pbLev3.setProgress(500);
            pbLev4.setProgress(500);
            pbLev5.setProgress(500);
            pbLev6.setProgress(500);
            tvPbLv6.setText(UserInfoHelper.getInstance().getLevelIntegral() + "/" + DbUtils.getLevelCond(6));
        }

        // the level strip only follows the pager, it can't be scrolled by hand
        viewHs.setOnTouchListener((v, event) -> true);

        // Its callbacks call updateUserInfo directly rather than posting an event, so they don't
        // depend on the EventBus registration that follows.
        getUserlevel();


        setApplyNavigationBars();

        // The isRegistered check prevents a second register call for this subscriber, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        ivMoreAvatar = (ShapedImageView) findViewById(R.id.iv_more_avatar);
        ivPendant = (ImageView) findViewById(R.id.iv_pendant);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvLev = (TextView) findViewById(R.id.tv_lev);
        vpContent = (ViewPager2) findViewById(R.id.vp_content);
        viewHs = (HorizontalScrollView) findViewById(R.id.view_hs);
        pbLev1 = (ProgressBar) findViewById(R.id.pb_lev1);
        ivLv1 = (ImageView) findViewById(R.id.iv_lv_1);
        pbLev2 = (ProgressBar) findViewById(R.id.pb_lev2);
        ivLv2 = (ImageView) findViewById(R.id.iv_lv_2);
        pbLev3 = (ProgressBar) findViewById(R.id.pb_lev3);
        ivLv3 = (ImageView) findViewById(R.id.iv_lv_3);
        pbLev4 = (ProgressBar) findViewById(R.id.pb_lev4);
        ivLv4 = (ImageView) findViewById(R.id.iv_lv_4);
        pbLev5 = (ProgressBar) findViewById(R.id.pb_lev5);
        ivLv5 = (ImageView) findViewById(R.id.iv_lv_5);
        pbLev6 = (ProgressBar) findViewById(R.id.pb_lev6);
        ivLv6 = (ImageView) findViewById(R.id.iv_lv_6);
        tvSore = (TextView) findViewById(R.id.tv_sore);
        tvPbLv1 = (TextView) findViewById(R.id.tv_pb_lv1);
        tvPbLv2 = (TextView) findViewById(R.id.tv_pb_lv2);
        tvPbLv3 = (TextView) findViewById(R.id.tv_pb_lv3);
        tvPbLv4 = (TextView) findViewById(R.id.tv_pb_lv4);
        tvPbLv5 = (TextView) findViewById(R.id.tv_pb_lv5);
        tvPbLv6 = (TextView) findViewById(R.id.tv_pb_lv6);

    }

    /**
     * Sends the session to the user-level endpoint. On success with a non-null reply, it stores
     * the level and points in UserInfoHelper first, so the redraw reads the new values. On failure
     * it redraws from whatever is cached. A null reply changes nothing and triggers no redraw.
     */
    private void getUserlevel() {
        SessionRequest sessionRequest = new SessionRequest();
        sessionRequest.setSession(getSession());
        RetrofitUtils.getApiUrl().getUserlevel(sessionRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<LevelIntegralResponse>() {
                    @Override
                    public void onSuccess(LevelIntegralResponse response) {
                        if (response != null) {
                            UserInfoHelper.getInstance().setLevel(response.getLevel());
                            UserInfoHelper.getInstance().setLevelIntegral(response.getLevelIntegral());
                            updateUserInfo(null);
                        }
                    }

                    @Override
                    public void onFailure(int code, int errcode) {
                        updateUserInfo(null);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UpdateUserInfoEvent event) {
        if (TextUtils.isEmpty(UserInfoHelper.getInstance().getPendantUrl())) {
            ivPendant.setVisibility(View.INVISIBLE);
            ivMoreAvatar.setStrokeColor(getResColor(R.color.line_colors));
            ivMoreAvatar.setStrokeWidth(dipToPx(2.0F));
        } else {
            if (UserInfoHelper.getInstance().getPendantUrl().startsWith(Constant.defaultPendant)) {
                ivPendant.setVisibility(View.INVISIBLE);
                ivMoreAvatar.setStrokeColor(getResColor(R.color.line_colors));
                ivMoreAvatar.setStrokeWidth(dipToPx(2.0F));
            } else {
                ivMoreAvatar.setStrokeWidth(0f);
                ivPendant.setVisibility(View.VISIBLE);
                GlideUtils.loadImgByUrl(this, ivPendant, UserInfoHelper.getInstance().getPendantUrl());
            }
        }
        GlideUtils.loadImgAvatarUrl(this, ivMoreAvatar, UserInfoHelper.getInstance().getHeadUrl());
        tvName.setText(UserInfoHelper.getInstance().getNickname());
        tvLev.setText("Lv." + UserInfoHelper.getInstance().getLevel());
        tvSore.setText(String.valueOf(UserInfoHelper.getInstance().getLevelIntegral()));
        // Level N from 0 to 5 maps to page N, matching the fragment order built in onCreate.
        // Levels below 0 go to page 0, and levels above 5 go to page 5, the last page. Changing
        // the page drives onPageScrolled, so the strip moves with it.
        if (UserInfoHelper.getInstance().getLevel() <= 0) {
            vpContent.setCurrentItem(0);
        } else if (UserInfoHelper.getInstance().getLevel() == 1) {
            vpContent.setCurrentItem(1);
        } else if (UserInfoHelper.getInstance().getLevel() == 2) {
            vpContent.setCurrentItem(2);
        } else if (UserInfoHelper.getInstance().getLevel() == 3) {
            vpContent.setCurrentItem(3);
        } else if (UserInfoHelper.getInstance().getLevel() == 4) {
            vpContent.setCurrentItem(4);
        } else if (UserInfoHelper.getInstance().getLevel() == 5) {
            vpContent.setCurrentItem(5);
        } else {
            vpContent.setCurrentItem(5);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from holding and calling into the destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
