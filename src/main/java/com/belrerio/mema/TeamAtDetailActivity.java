/*
 * Shows one team activity, fetched by the int id in the launching intent, and lets the user join,
 * leave, navigate to the meeting point, open the route, call or copy contacts, and, as the owner,
 * edit or delete it. onCreate binds views and listeners and starts getDetail. Each successful
 * fetch stores the response in activityInfo and calls updateUi, which redraws every section from
 * it. Join, exit and delete post UpdateActivityEvent on EventBus, and this activity is itself a
 * subscriber, so an event while it is registered starts another getDetail. Several click handlers
 * return early until the first fetch has succeeded.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.belrerio.mema.adapter.AwardDetailAdapter;
import com.belrerio.mema.adapter.LabelAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.LabelInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.dialog.AtDetailDialog;
import com.belrerio.mema.dialog.CommonTipDialog;
import com.belrerio.mema.dialog.NaviSelectDialog;
import com.belrerio.mema.dialog.PrivacyDialog;
import com.belrerio.mema.eventbus.UpdateActivityEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.ActivityInfo;
import com.belrerio.mema.network.bean.CloudRouteInfo;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.request.RouteRequest;
import com.belrerio.mema.network.bean.request.SessionAndIdRequest;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BigDecimalUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.ToastUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One listener serves every clickable view registered in onCreate; onClick dispatches on the view
 * id, and the title bar's back and more items get their own listeners.
 */
public class TeamAtDetailActivity extends BaseActivity implements View.OnClickListener {


    private CommonTitleView ctvTitle;
    private RoundedImageView ivCover;
    private MediumBoldTextView tvName;
    private RecyclerView rvLabel;
    private TextView tvPeopleCount;
    private TextView tvSignTime;
    private TextView tvActivityTime;
    private TextView tvAddress;
    private TextView tvSummary;
    private TextView tvContact;
    private TextView tvContactPhone;
    private RoundedImageView ivRout;
    private MediumBoldTextView tvDistance;
    private MediumBoldTextView tvDistanceUnit;
    private MediumBoldTextView tvAscent;
    private MediumBoldTextView tvAscentUnit;
    private MediumBoldTextView tvAvgSlope;
    private MediumBoldTextView tvAvgSlopeUnit;
    private ImageView ivSelStatement;
    private TextView tvStatement;
    private TextView tvJoin;
    private RecyclerView rvAward;
    private LinearLayout viewAward;
    private LinearLayout viewTeamAtPeople;
    private LinearLayout viewRoute;
    private LinearLayout viewNavi;
    private ImageView ivLottery;
    private LinearLayout viewSummary;
    private LinearLayout viewBottom;
    private MediumBoldTextView tvTeamName;
    private TextView tvRouteNo;
    private TextView tvRouteName;
    private RoundedImageView ivAvatar1;
    private RoundedImageView ivAvatar2;
    private RoundedImageView ivAvatar3;
    private RoundedImageView ivAvatar4;
    private LinearLayout viewPrivacyAgreement;
    private TextView tvPersonState;
    private MediumBoldTextView tvPeopleUnit;
    private LinearLayout viewPhone;
    private LinearLayout viewWechat;
    private TextView tvWechat;
    private ImageView ivCopy;

    /**
     * Id sent by getDetail, postData and exitActivity, read from the "activity_id" extra; it is 0
     * when the extra is absent. delActivity and the people screen use activityInfo.getId()
     * instead.
     */
    private int activity_id;
    /**
     * Latest detail response; null until the first getDetail succeeds and replaced whole on each
     * later success, which is why updateUi redraws every view from it rather than patching.
     */
    private ActivityInfo activityInfo;
    /**
     * Backing list handed to labelAdapter once in onCreate; updateUi clears and refills this same
     * instance and then notifies, so it must not be swapped for a new list.
     */
    private List<LabelInfo> labelInfoList = new ArrayList<>();
    private LabelAdapter labelAdapter;
    /**
     * Replaced by a new adapter on every updateUi whose response has awards.
     */
    private AwardDetailAdapter awardDetailAdapter;

    /**
     * Each dialog field holds the latest instance its show method built, so onDestroy can close
     * whatever is still open; commonTipDialog is written by both the delete and the exit prompt.
     */
    private NaviSelectDialog naviSelectDialog;
    private CommonTipDialog commonTipDialog;
    private AtDetailDialog atDetailDialog;
    private PrivacyDialog privacyDialog;

    // 是否已经勾选同意条款
    private boolean isSelStatement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_at_detail);

        this.initView();

        // Read after initView and before getDetail, which sends it; without the extra the request
        // goes out with id 0.
        activity_id = getIntent().getIntExtra("activity_id", 0);

        ctvTitle.setBackClick(this);
        // Rebuilds the statement text from the layout as a spannable, so the part from the first 《
        // to the end is drawn as a link.
        String str = tvStatement.getText().toString();
        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        spanStr.append(str);
        // The span starts at the first 《 and runs to the end of the text, so the layout text is
        // expected to contain that character.
        int start = str.indexOf("《");
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {

            }

            // Restyles the span only: the main colour replaces the default link colour and the
            // underline is dropped.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResColor(R.color.main_color));
                ds.setUnderlineText(false);
            }
        }, start, str.length(), 0);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod;
        // BufferType.SPANNABLE keeps the span on the stored text.
        tvStatement.setMovementMethod(LinkMovementMethod.getInstance());
        tvStatement.setText(spanStr, TextView.BufferType.SPANNABLE);

        viewTeamAtPeople.setOnClickListener(this);
        viewRoute.setOnClickListener(this);
        tvJoin.setOnClickListener(this);
        viewNavi.setOnClickListener(this);
        ivLottery.setOnClickListener(this);
        ivSelStatement.setOnClickListener(this);
        viewPhone.setOnClickListener(this);
        ivCopy.setOnClickListener(this);

        // The adapter is attached before any data exists; FlexboxLayoutManager wraps label chips
        // onto new lines instead of a single row or column.
        labelAdapter = new LabelAdapter(R.layout.item_label_info_detail_1, labelInfoList);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        rvLabel.setLayoutManager(layoutManager);
        rvLabel.setAdapter(labelAdapter);

        // First fetch; until it returns, views keep their layout defaults and activityInfo stays
        // null.
        getDetail();

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // EventBus throws if the same subscriber registers twice, hence the guard; onDestroy
        // unregisters with the mirror check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Fetches the detail for activity_id with the current session. It runs at start, after a join,
     * and on every UpdateActivityEvent; onSuccess replaces activityInfo and redraws.
     */
    private void getDetail() {
        SessionAndIdRequest request = new SessionAndIdRequest();
        request.setId(activity_id);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().teamActivityDetail(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<ActivityInfo>() {
                    @Override
                    public void onSuccess(ActivityInfo activityInfo) {
                        // Qualified with the outer class because the callback parameter shadows
                        // the field.
                        TeamAtDetailActivity.this.activityInfo = activityInfo;
                        updateUi();
                    }

                    // On failure activityInfo and the views stay as they were.
                    @Override
                    public void onFailure(int code, int errorCode) {

                    }
                });
    }

    /**
     * Redraws the screen from activityInfo. Each optional section is set to visible or gone on
     * every call, so a later fetch hides sections that became empty. With no detail yet it returns
     * without touching any view.
     */
    private void updateUi() {
        if (activityInfo == null) {
            return;
        }
        // A null or empty cover URL falls back to the bundled placeholder instead of handing Glide
        // nothing to load.
        if (TextUtils.isEmpty(activityInfo.getCover())) {
            ivCover.setImageResource(R.drawable.bg_default_cover_event);
        } else {
            GlideUtils.loadImageUrl(ivCover, activityInfo.getCover());
        }
        tvName.setText(activityInfo.getActivityName());
        // Labels arrive as one comma-separated string: "hill,night" becomes two LabelInfo entries.
        // Null or empty leaves the list empty; split keeps inner empty pieces, so "a,,b" gives
        // three entries with an empty middle one, while trailing commas are dropped.
        String labelStr = activityInfo.getActivityLabel();
        labelInfoList.clear();
        if (!TextUtils.isEmpty(labelStr)) {
            String[] s = labelStr.split(",");
            for (String label : s) {
                LabelInfo info = new LabelInfo();
                info.setContent(label);
                labelInfoList.add(info);
            }
        }
        labelAdapter.notifyDataSetChanged();

        // Shown as count over limit, so 12 and 30 give "12/30".
        tvPeopleCount.setText(activityInfo.getPeopleNumber() + "/" + activityInfo.getLimitPeople());

        // All four timestamps use the same DateUtils pattern, and each range is shown as "start -
        // end".
        String registStartTime = DateUtils.longToString1(activityInfo.getRegistStartTime(), DateUtils.format24_1);
        String registEndTime = DateUtils.longToString1(activityInfo.getRegistEndTime(), DateUtils.format24_1);

        String activityStartTime = DateUtils.longToString1(activityInfo.getActivityStartTime(), DateUtils.format24_1);
        String activityEndTime = DateUtils.longToString1(activityInfo.getActivityEndTime(), DateUtils.format24_1);
        tvSignTime.setText(registStartTime + " - " + registEndTime);
        tvActivityTime.setText(activityStartTime + " - " + activityEndTime);
        tvAddress.setText(activityInfo.getCollectionAddress());
        tvSummary.setText(activityInfo.getActivityDesc());

        tvContact.setText(activityInfo.getContactPerson());
        tvContactPhone.setText(activityInfo.getContactInfor());

        GlideUtils.loadImageUrl(ivRout, activityInfo.getRouteCover());
        // UnitConversionUtil returns the value text and its unit together, so each number and its
        // unit label stay matched.
        UnitBean distanceBean = UnitConversionUtil.distanceSetting(activityInfo.getRouteDis());
        tvDistance.setText(distanceBean.getValue());
        tvDistanceUnit.setText(distanceBean.getUnit());

        UnitBean altitudeBean = UnitConversionUtil.altitudeSetting1(activityInfo.getRouteAscent());
        tvAscent.setText(altitudeBean.getValue());
        tvAscentUnit.setText(altitudeBean.getUnit());

        // The raw slope goes to BigDecimalUtils.div with divisor 100.0 and scale argument 1, and
        // the result sits beside a fixed percent sign.
        tvAvgSlope.setText(String.valueOf(BigDecimalUtils.div(activityInfo.getRouteAvgUpSlope(), 100.0d, 1)));
        tvAvgSlopeUnit.setText("%");

        // Null or empty award list hides the section; otherwise a new adapter over the response's
        // own list is attached each time.
        if (activityInfo.getTeamActivityAwardList() == null || activityInfo.getTeamActivityAwardList().size() == 0) {
            viewAward.setVisibility(View.GONE);
        } else {
            viewAward.setVisibility(View.VISIBLE);
            awardDetailAdapter = new AwardDetailAdapter(R.layout.item_award_detail, activityInfo.getTeamActivityAwardList());
            rvAward.setLayoutManager(new LinearLayoutManager(this));
            rvAward.setAdapter(awardDetailAdapter);
        }
        // Route id is a boxed number where null and 0 both mean no route; the row, whose click
        // calls selectRoute, is then hidden. Id 57 shows as "(#57)".
        if (activityInfo.getRouteId() == null || activityInfo.getRouteId() == 0) {
            viewRoute.setVisibility(View.GONE);
        } else {
            viewRoute.setVisibility(View.VISIBLE);
            tvRouteNo.setText("(#" + activityInfo.getRouteId() + ")");
        }

        // Only visibility changes here; the summary text was already set above, even when empty.
        if (TextUtils.isEmpty(activityInfo.getActivityDesc())) {
            viewSummary.setVisibility(View.GONE);
        } else {
            viewSummary.setVisibility(View.VISIBLE);
        }

        tvRouteName.setText(activityInfo.getRouteName());
        tvTeamName.setText(activityInfo.getTeamName());

        // All four avatars are hidden first so a shorter list than the previous fetch leaves no
        // stale images.
        ivAvatar1.setVisibility(View.GONE);
        ivAvatar2.setVisibility(View.GONE);
        ivAvatar3.setVisibility(View.GONE);
        ivAvatar4.setVisibility(View.GONE);
        // Up to four participant avatars are shown, and a longer list still shows the first four.
        // Later avatars get a negative start margin so they overlap the one before, and the
        // overlap grows with the count: 2 dp for two, 5 dp for three, 8 dp for four or more.
        if (activityInfo.getUserHeader() == null || activityInfo.getUserHeader().size() <= 0) {

        } else {
            if (activityInfo.getUserHeader().size() == 1) {
                ivAvatar1.setVisibility(View.VISIBLE);
                GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar1, activityInfo.getUserHeader().get(0));
            } else if (activityInfo.getUserHeader().size() == 2) {
                ivAvatar1.setVisibility(View.VISIBLE);
                ivAvatar2.setVisibility(View.VISIBLE);

                // The params of avatar 2 are changed in place and set back so the view lays out
                // again with the new margin.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)ivAvatar2.getLayoutParams();
                layoutParams.setMarginStart(-1 * AppUtils.dipToPx(getContext(), 2));
                ivAvatar2.setLayoutParams(layoutParams);
                GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar1, activityInfo.getUserHeader().get(0));
                GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar2, activityInfo.getUserHeader().get(1));
            } else if (activityInfo.getUserHeader().size() == 3) {
                ivAvatar1.setVisibility(View.VISIBLE);
                ivAvatar2.setVisibility(View.VISIBLE);
                ivAvatar3.setVisibility(View.VISIBLE);

                // Avatars 2 and 3 are given one shared params object, so both carry the same
                // margin and a later change to it moves both.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)ivAvatar2.getLayoutParams();
                layoutParams.setMarginStart(-1 * AppUtils.dipToPx(getContext(), 5));

                ivAvatar2.setLayoutParams(layoutParams);
                ivAvatar3.setLayoutParams(layoutParams);
                GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar1, activityInfo.getUserHeader().get(0));
                GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar2, activityInfo.getUserHeader().get(1));
                GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar3, activityInfo.getUserHeader().get(2));
            } else {
                ivAvatar1.setVisibility(View.VISIBLE);
                ivAvatar2.setVisibility(View.VISIBLE);
                ivAvatar3.setVisibility(View.VISIBLE);
                ivAvatar4.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)ivAvatar2.getLayoutParams();
                layoutParams.setMarginStart(-1 * AppUtils.dipToPx(getContext(), 8));

                ivAvatar2.setLayoutParams(layoutParams);
                ivAvatar3.setLayoutParams(layoutParams);
                ivAvatar4.setLayoutParams(layoutParams);
                GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar1, activityInfo.getUserHeader().get(0));
                GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar2, activityInfo.getUserHeader().get(1));
                GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar3, activityInfo.getUserHeader().get(2));
                GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar4, activityInfo.getUserHeader().get(3));
            }
        }

        // The status text becomes visible only in the ended, in-progress and pending-start
        // branches below; during registration and other states it stays hidden.
        tvPersonState.setVisibility(View.GONE);
        if (activityInfo.getRegistStatus() == 1) {
            // 已报名
            tvPersonState.setText(getContext().getResources().getString(R.string.entered_nama));
        } else {
            // 未报名
            tvPersonState.setText(getContext().getResources().getString(R.string.no_sign_up));
        }

        // The agreement row is hidden here and shown again only for a user who can still sign up.
        viewPrivacyAgreement.setVisibility(View.GONE);
        // Picks the join button's text, style and enabled state from the activity status and,
        // during registration, from the user's own registration and ownership. Only two cases
        // leave it enabled: a registered non-owner, who can leave, and an unregistered user, who
        // can join.
        if (activityInfo.getActivityStatus() == 5) {
            // 已结束
            tvJoin.setEnabled(false);
            tvJoin.setText(R.string.has_end);
            tvJoin.setBackgroundResource(R.drawable.shape_d4_r_40);
            tvJoin.setTextColor(getResColor(R.color.white));
            tvPersonState.setVisibility(View.VISIBLE);
        } else if (activityInfo.getActivityStatus() == 4) {
            // 进行中
            tvJoin.setEnabled(false);
            tvJoin.setText(R.string.hold_ing);
            tvJoin.setBackgroundResource(R.drawable.shape_main_50_r_20);
            tvJoin.setTextColor(getResColor(R.color.white));
            tvPersonState.setVisibility(View.VISIBLE);
        } else if (activityInfo.getActivityStatus() == 3) {
            // 待开始
            tvJoin.setEnabled(false);
            tvJoin.setText(R.string.wait_start);
            tvJoin.setBackgroundResource(R.drawable.shape_main_10_r20);
            tvJoin.setTextColor(getResColor(R.color.main_color));
            tvPersonState.setVisibility(View.VISIBLE);
        } else if (activityInfo.getActivityStatus() == 2) {
            // 报名中
            if (activityInfo.getRegistStatus() == 1) {
                // 已报名
                if (activityInfo.getUserId() == getUserId_2()) {
                    // 主理人
                    tvJoin.setEnabled(false);
                    // The owner cannot leave their own activity, so the button only shows that
                    // sign-up is open.
                    tvJoin.setText(R.string.sign_up_ing);
                    tvJoin.setBackgroundResource(R.drawable.shape_main_40);
                    tvJoin.setTextColor(getResColor(R.color.white));
                } else {
                    // Enabled so onClick, seeing registStatus 1, shows the exit confirmation.
                    tvJoin.setEnabled(true);
                    tvJoin.setText(R.string.cancel_submit);
                    tvJoin.setBackgroundResource(R.drawable.shape_white_main_1);
                    tvJoin.setTextColor(getResColor(R.color.main_color));
                }
            } else {
                // 未报名
                tvJoin.setEnabled(true);
                // Joining needs the statement box ticked or the privacy dialog accepted, which is
                // why the agreement row is shown only in this branch.
                tvJoin.setText(R.string.now_join);
                tvJoin.setBackgroundResource(R.drawable.shape_main_40);
                tvJoin.setTextColor(getResColor(R.color.white));
                viewPrivacyAgreement.setVisibility(View.VISIBLE);
            }
        } else {
            // 其他状态
            tvJoin.setEnabled(false);
            // Any status outside 2 to 5 shows a disabled waiting label.
            tvJoin.setText(R.string.wait_sign_up);
            tvJoin.setBackgroundResource(R.drawable.shape_f2f3f5_r_30);
            tvJoin.setTextColor(getResColor(R.color.main_color));
        }

        // The WeChat row appears only with a non-empty id; iv_copy copies whatever tvWechat
        // currently holds.
        if (TextUtils.isEmpty(activityInfo.getWeChat())) {
            viewWechat.setVisibility(View.GONE);
        } else {
            viewWechat.setVisibility(View.VISIBLE);
            tvWechat.setText(activityInfo.getWeChat());
        }

        // The more menu appears only when the activity's user id equals the current user's;
        // everyone else has the right item removed. The listener is set again on each redraw.
        if (activityInfo.getUserId() == getUserId_2()) {
            ctvTitle.setRightDraw(R.drawable.ic_more_at);
            ctvTitle.setRightClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreDialog();
                }
            });
        } else {
            ctvTitle.setRightGone();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_team_at_people: {
                // isFastClick drops quick repeat taps so the screen opens once; the people list is
                // keyed by activityInfo.getId() under "eventId".
                if (isFastClick() || activityInfo == null) {
                    return;
                }
                Intent intent = new Intent(this, TeamAtPeopleActivity.class);
                intent.putExtra("eventId", activityInfo.getId());
                startActivity(intent);
                break;
            }
            case R.id.view_route: {
                selectRoute();
                break;
            }
            case R.id.view_navi: {
                showSelectDialog();
                break;
            }
            case R.id.iv_lottery: {
                if (isFastClick()) {
                    return;
                }
                // Passes the whole activityInfo under "info" after the fast-click check.
                Intent intent = new Intent(this, LotteryActivity.class);
                intent.putExtra("info", activityInfo);
                startActivity(intent);
                break;
            }
            case R.id.iv_sel_statement: {
                // Flips the agreement flag and swaps the checkbox icon to match; tv_join reads
                // this flag to decide whether to join at once.
                if (isSelStatement) {
                    isSelStatement = false;
                    ivSelStatement.setImageResource(R.drawable.ic_check_normal);
                } else {
                    isSelStatement = true;
                    ivSelStatement.setImageResource(R.drawable.ic_check_select);
                }
                break;
            }
            case R.id.tv_join: {
                if (activityInfo == null) {
                    return;
                }
                // A registered user leaves through a confirmation dialog; anyone else joins at
                // once when the box is ticked, or after accepting the privacy dialog.
                if (activityInfo.getRegistStatus() == 1) {
                    // 退出活动
                    showExitActivityDialog();
                } else {
                    if (isSelStatement) {
                        postData();
                    } else {
                        showPrivacyDialog();
                    }
                }
                break;
            }
            case R.id.view_phone: {
                if (activityInfo == null) {
                    return;
                }
                // Dials the number from the text updateUi last set rather than reading
                // activityInfo again.
                diallPhone(tvContactPhone.getText().toString());
                break;
            }
            case R.id.iv_copy: {
                // Copies the displayed WeChat id and confirms with a toast; it does not check
                // activityInfo.
                AppUtils.copyText(this, tvWechat.getText().toString());
                ToastUtils.show(getResString(R.string.copyed));
                break;
            }
        }
    }

    /**
     * Builds a new chooser per tap for the meeting point, whose lat and lon are strings in
     * activityInfo. Each callback closes the dialog first and returns if no detail has loaded.
     * Parse errors and ActivityNotFoundException from a missing map app are caught and only
     * printed, so the tap then does nothing.
     */
    private void showSelectDialog() {
        naviSelectDialog = new NaviSelectDialog(this);
        naviSelectDialog.setCallBack(new NaviSelectDialog.CallBack() {
            @Override
            public void onClickGaode() {
                naviSelectDialog.dismiss();
                if (activityInfo == null) {
                    return;
                }
                try {
                    // A null or non-numeric coordinate throws inside the try and skips the launch.
                    // The WGS-84 pair goes through GPSUtil.gps84_To_Gcj02, and the result is used
                    // as [lat, lon]: doubles[0] fills dlat and doubles[1] fills dlon.
                    double lat = Double.parseDouble(activityInfo.getLat());
                    double lon = Double.parseDouble(activityInfo.getLon());
                    double[] doubles = GPSUtil.gps84_To_Gcj02(lat, lon);
                    String uri = "amapuri://route/plan/?dlat="+ doubles[0] + "&dlon=" + doubles[1] + "&dev=0&t=0";
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                    // setPackage limits the intent to that app; when it is absent startActivity
                    // throws and the catch swallows it.
                    intent.setPackage("com.autonavi.minimap");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClickBaidu() {
                naviSelectDialog.dismiss();
                if (activityInfo == null) {
                    return;
                }
                try {
                    // Sends the raw coordinate strings unconverted and declares coord_type=wgs84
                    // in the URI instead, so nothing is parsed in this branch.
                    String uri =
                            "baidumap://map/direction?destination="
                                    + activityInfo.getLat()
                                    + ","
                                    + activityInfo.getLon()
                                    + "&mode=driving&src=com.belrerio.mema&coord_type=wgs84";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClickTx() {
                naviSelectDialog.dismiss();
                if (activityInfo == null) {
                    return;
                }
                try {
                    // Same parsing and conversion as onClickGaode; tocoord gets the converted pair
                    // as lat,lon and referer gets this app's package name.
                    double lat = Double.parseDouble(activityInfo.getLat());
                    double lon = Double.parseDouble(activityInfo.getLon());
                    double[] doubles = GPSUtil.gps84_To_Gcj02(lat, lon);
                    String uri = "qqmap://map/routeplan?type=drive&tocoord="
                            + doubles[0]
                            + ","
                            + doubles[1]
                            + "&referer="
                            + getPackageName();
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClickGoogle() {
                naviSelectDialog.dismiss();
                if (activityInfo == null) {
                    return;
                }
                try {
                    // Constant.isGooglePlay selects raw coordinates for that build and converted
                    // ones otherwise; both paths launch google.navigation pinned to the Google
                    // Maps package.
                    if (Constant.isGooglePlay) {
                        Uri uri = Uri.parse("google.navigation:q=" + activityInfo.getLat() + "," + activityInfo.getLon());
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        intent.setPackage("com.google.android.apps.maps");
                        startActivity(intent);
                    } else {
                        double lat = Double.parseDouble(activityInfo.getLat());
                        double lon = Double.parseDouble(activityInfo.getLon());
                        double[] doubles = GPSUtil.gps84_To_Gcj02(lat, lon);
                        Uri uri = Uri.parse("google.navigation:q=" + doubles[0] + "," + doubles[1]);
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        intent.setPackage("com.google.android.apps.maps");
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        naviSelectDialog.show();
    }

    /**
     * Looks up the activity's route by id and opens a route detail screen with the id the server
     * returns. String.valueOf turns a null route id into "null", but the route row is hidden for
     * null ids, so this click does not come from it then.
     */
    private void selectRoute() {
        if (activityInfo == null) {
            return;
        }
        showLoadingDialog();
        RouteRequest request = new RouteRequest();
        request.setRouteId(String.valueOf(activityInfo.getRouteId()));
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().selectRouteId(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<CloudRouteInfo>() {
                    @Override
                    public void onSuccess(CloudRouteInfo cloudRouteInfo) {
                        // The loading dialog is hidden on success and failure alike, so it never
                        // stays up after a reply.
                        hideLoadingDialog();
                        // A null body only closes the loading dialog and opens nothing.
                        if (cloudRouteInfo != null) {
                            Intent intent;
                            // Play builds always use the Mapbox screen; other builds use
                            // RouteDetailActivity only when AppUtils.isChinese() returns true.
                            if (Constant.isGooglePlay) {
                                intent = new Intent(getContext(), RouteDetailMapBoxActivity.class);
                            } else {
                                if (AppUtils.isChinese()) {
                                    intent = new Intent(getContext(), RouteDetailActivity.class);
                                } else {
                                    intent = new Intent(getContext(), RouteDetailMapBoxActivity.class);
                                }
                            }
                            intent.putExtra("routeId", cloudRouteInfo.getId());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(int code, int errorCode) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Owner-only menu from the title bar. Edit reopens TeamAtPostActivity in edit mode with the
     * team id and the whole activityInfo; delete asks for confirmation first.
     */
    private void showMoreDialog() {
        atDetailDialog = new AtDetailDialog(this);
        atDetailDialog.getViewEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atDetailDialog.dismiss();
                Intent intent = new Intent(getContext(), TeamAtPostActivity.class);
                intent.putExtra("teamId", activityInfo.getTeamId());
                intent.putExtra("isEdit", true);
                intent.putExtra("info", activityInfo);
                startActivity(intent);
            }
        });
        atDetailDialog.getViewDel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atDetailDialog.dismiss();
                showDelDialog();
            }
        });
        atDetailDialog.show();
    }

    /**
     * Only the confirm button gets a listener here; confirming closes the dialog and then deletes.
     */
    private void showDelDialog() {
        commonTipDialog = new CommonTipDialog(this, getResString(R.string.del_at_tip));
        commonTipDialog.setConfirmText(getResString(R.string.confirm));
        commonTipDialog.setCancelText(getResString(R.string.cancel));
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();
                delActivity();
            }
        });
        commonTipDialog.show();
    }

    /**
     * Deletes by activityInfo.getId(). On success it posts UpdateActivityEvent so subscribers
     * refresh, then closes. This screen is still registered, so the event also reaches
     * updateActivityEvent and starts one more getDetail before finish.
     */
    private void delActivity() {
        if (activityInfo == null) {
            return;
        }
        SessionAndIdRequest request = new SessionAndIdRequest();
        request.setId(activityInfo.getId());
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().deleteTeamActivityId(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        EventBus.getDefault().post(new UpdateActivityEvent());
                        finish();
                    }

                    @Override
                    public void onFailure(int code, int errorCode) {

                    }
                });
    }

    /**
     * Shows the join terms and the disclaimer joined by a newline. Confirming joins directly and
     * leaves isSelStatement unchanged, so the statement box stays unticked.
     */
    private void showPrivacyDialog() {
        String content = getResString(R.string.privacy_activity_join) + "\n" + getResString(R.string.disclaimer_1);
        privacyDialog = new PrivacyDialog(this, content);
        privacyDialog.setCallBack(new PrivacyDialog.CallBack() {

            @Override
            public void onConfirm() {
                postData();
            }

            @Override
            public void onPrivacyClick() {

            }
        });
        privacyDialog.show();
    }

    /**
     * Joins the activity identified by activity_id. On success the posted event also reaches this
     * screen's subscriber, which calls getDetail, and the direct getDetail call below fetches
     * again, so the join button moves to its registered state after the reply.
     */
    private void postData() {
        SessionAndIdRequest request = new SessionAndIdRequest();
        request.setId(activity_id);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().addTeamActivity(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        EventBus.getDefault().post(new UpdateActivityEvent());
                        getDetail();
                    }

                    @Override
                    public void onFailure(int code, int errorCode) {

                    }
                });
    }

    /**
     * Leaves the activity; unlike joining, success closes the screen instead of refreshing it.
     */
    private void exitActivity() {
        SessionAndIdRequest request = new SessionAndIdRequest();
        request.setId(activity_id);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().exitTeamActivity(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        EventBus.getDefault().post(new UpdateActivityEvent());
                        finish();
                    }

                    @Override
                    public void onFailure(int code, int errorCode) {

                    }
                });
    }

    /**
     * Writes the shared commonTipDialog field, replacing any delete prompt held there.
     */
    private void showExitActivityDialog() {
        commonTipDialog = new CommonTipDialog(this, getResString(R.string.exit_at_tip));
        commonTipDialog.setConfirmText(getResString(R.string.confirm));
        commonTipDialog.setCancelText(getResString(R.string.cancel));
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();
                exitActivity();
            }
        });
        commonTipDialog.show();
    }

    /**
     * Any UpdateActivityEvent, including ones this screen posts, refetches the detail on the main
     * thread. Registration lasts from onCreate to onDestroy, so refreshes also happen while the
     * screen is in the background.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateActivityEvent(UpdateActivityEvent event) {
        getDetail();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and places no call; an empty number
     * gives a bare "tel:" URI.
     */
    private void diallPhone(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }

    /**
     * Binds each view field by id; it must run after setContentView and before onCreate touches
     * any field.
     */
    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        ivCover = (RoundedImageView) findViewById(R.id.iv_cover);
        tvName = (MediumBoldTextView) findViewById(R.id.tv_name);
        rvLabel = (RecyclerView) findViewById(R.id.rv_label);
        tvPeopleCount = (TextView) findViewById(R.id.tv_people_count);
        tvSignTime = (TextView) findViewById(R.id.tv_sign_time);
        tvActivityTime = (TextView) findViewById(R.id.tv_activity_time);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvSummary = (TextView) findViewById(R.id.tv_summary);
        tvContact = (TextView) findViewById(R.id.tv_contact);
        tvContactPhone = (TextView) findViewById(R.id.tv_contact_phone);
        ivRout = (RoundedImageView) findViewById(R.id.iv_rout);
        tvDistance = (MediumBoldTextView) findViewById(R.id.tv_distance);
        tvDistanceUnit = (MediumBoldTextView) findViewById(R.id.tv_distance_unit);
        tvAscent = (MediumBoldTextView) findViewById(R.id.tv_ascent);
        tvAscentUnit = (MediumBoldTextView) findViewById(R.id.tv_ascent_unit);
        tvAvgSlope = (MediumBoldTextView) findViewById(R.id.tv_avg_slope);
        tvAvgSlopeUnit = (MediumBoldTextView) findViewById(R.id.tv_avg_slope_unit);
        ivSelStatement = (ImageView) findViewById(R.id.iv_sel_statement);
        tvStatement = (TextView) findViewById(R.id.tv_statement);
        tvJoin = (TextView) findViewById(R.id.tv_join);
        rvAward = (RecyclerView) findViewById(R.id.rv_award);
        viewAward = (LinearLayout) findViewById(R.id.view_award);
        viewTeamAtPeople = (LinearLayout) findViewById(R.id.view_team_at_people);
        viewRoute = (LinearLayout) findViewById(R.id.view_route);
        viewNavi = (LinearLayout) findViewById(R.id.view_navi);
        ivLottery = (ImageView) findViewById(R.id.iv_lottery);
        viewSummary = (LinearLayout) findViewById(R.id.view_summary);
        viewBottom = (LinearLayout) findViewById(R.id.view_bottom);
        tvTeamName = (MediumBoldTextView) findViewById(R.id.tv_team_name);
        tvRouteNo = (TextView) findViewById(R.id.tv_route_no);
        tvRouteName = (TextView) findViewById(R.id.tv_route_name);
        ivAvatar1 = (RoundedImageView) findViewById(R.id.iv_avatar_1);
        ivAvatar2 = (RoundedImageView) findViewById(R.id.iv_avatar_2);
        ivAvatar3 = (RoundedImageView) findViewById(R.id.iv_avatar_3);
        ivAvatar4 = (RoundedImageView) findViewById(R.id.iv_avatar_4);
        viewPrivacyAgreement = (LinearLayout) findViewById(R.id.view_privacy_agreement);
        tvPersonState = (TextView) findViewById(R.id.tv_person_state);
        tvPeopleUnit = (MediumBoldTextView) findViewById(R.id.tv_people_unit);
        viewPhone = (LinearLayout) findViewById(R.id.view_phone);
        viewWechat = (LinearLayout) findViewById(R.id.view_wechat);
        tvWechat = (TextView) findViewById(R.id.tv_wechat);
        ivCopy = (ImageView) findViewById(R.id.iv_copy);
    }

    /**
     * Each dialog field may still be null when its dialog was never opened. Unregistering stops
     * events from starting getDetail on a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDialogSafety(naviSelectDialog);
        closeDialogSafety(atDetailDialog);
        closeDialogSafety(commonTipDialog);
        closeDialogSafety(privacyDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
