/*
 * Shows one competition's detail screen: cover, title, a sign-up button, a live countdown, a
 * tabbed pager holding a leaderboard and a participant list, and a share sheet. The
 * CompetitionInfo passed in the "info" extra seeds the screen. updateUi maps its activity and
 * registration status onto the button and starts a once-per-second countdown on handler, which
 * refetches the detail through getData when its target time passes. getData, the
 * UpdateCompetitionEvent subscriber and a successful joinActivity (which posts that event) all end
 * in updateUi with fresh data, and updateUi also hands that data to both fragments. onCreate must
 * bind views and create the fragments before the first updateUi call, and onDestroy clears both
 * handlers, the dialogs and the EventBus registration.
 */
package com.belrerio.mema;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.belrerio.mema.adapter.CompetitionFragmentPagerAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.customview.ScaleTransitionPagerTitleView;
import com.belrerio.mema.dialog.JoinSuccessDialog;
import com.belrerio.mema.dialog.PrivacyDialog;
import com.belrerio.mema.dialog.ShareWebDialog;
import com.belrerio.mema.eventbus.UpdateCompetitionEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.CompetitionInfo;
import com.belrerio.mema.network.bean.request.SessionAndIdRequest;
import com.belrerio.mema.ui.competitioin.CompetitionRankFragment;
import com.belrerio.mema.ui.competitioin.JoinPeopleFragment;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BitmapUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 活动详情
 */
public class CompetitionRankActivity extends BaseActivity {

    private CommonTitleView ctvTitle;

    private ImageView ivPic;

    private LinearLayout viewBottom;
    private LinearLayout viewLeftDate;

    private MediumBoldTextView tvSign;

    private MagicIndicator magicIndicator;

    private ViewPager2 vpContent;

    private View viewSignUp;

    private LinearLayout viewFinish;

    private MediumBoldTextView tvTimeTip;

    private TextView tvDay;
    private TextView tvHour;
    private TextView tvMin;
    private TextView tvSec;

    private ImageView ivThumb;
    private MediumBoldTextView tvSignUp;


    /**
     * Drives the countdown on the looper of the thread that builds the activity. updateUi and the
     * tick runnable clear all of its callbacks before posting, so only one tick chain runs at a
     * time.
     */
    private final Handler handler = new Handler();
    /**
     * Each tick picks a target time from activityStatus: end time for 4, start time for 3 and 2,
     * registration start for 1. Status 5 clears the handler, and any other value falls through
     * without rescheduling, so the chain stops there.
     */
    private final Runnable timeCountDownTask = new Runnable() {
        @Override
        public void run() {
            // The tick can fire after a refresh, so it reads the current field each time rather
            // than a captured copy.
            if (competitionInfo != null) {
                if (competitionInfo.getActivityStatus() == 5) {
                    //已结束
                    handler.removeCallbacksAndMessages(null);
                } else if (competitionInfo.getActivityStatus() == 4) {
                    //进行中
                    long currentTime = System.currentTimeMillis();
                    long endTime = competitionInfo.getActivityEndTime();
                    // Once the target is reached, pending ticks are dropped and the detail is
                    // refetched a second later so the server can report the next status. The fresh
                    // status then restarts the countdown through updateUi. The return keeps this
                    // tick from rescheduling itself.
                    if (currentTime >= endTime) {
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Re-checked inside the delayed runnable because it runs a second
                                // after it is posted.
                                if (competitionInfo != null) {
                                    getData(competitionInfo.getId());
                                }
                            }
                        }, 1000);
                        return;
                    }

                    // Milliseconds left are cut down to whole seconds and then split into days,
                    // hours, minutes and seconds. For example, 93,784,500 ms becomes 93,784 s,
                    // which is 1 day (86,400) with 7,384 left, then 2 hours (7,200) with 184 left,
                    // then 3 minutes and 4 seconds.
                    long left = endTime - currentTime;

                    left = left / 1000;
                    long day = left / (24 * 60 * 60);
                    left = left - day * (24 * 60 * 60);

                    long hour = left / (60 * 60);
                    left = left - hour * (60 * 60);

                    long min = left / 60;
                    left = left - min * 60;

                    // Values are shown without zero padding, so four seconds appears as "4".
                    tvDay.setText(String.valueOf(day));
                    tvHour.setText(String.valueOf(hour));
                    tvMin.setText(String.valueOf(min));
                    tvSec.setText(String.valueOf(left));

                    // Reschedules itself one second later, so the display refreshes roughly once a
                    // second until the target time passes.
                    handler.postDelayed(this, 1000);
                } else if (competitionInfo.getActivityStatus() == 3) {
                    //开卷中
                    long currentTime = System.currentTimeMillis();
                    // Status 3 counts down to the same start time as status 2; only the tip text
                    // set in updateUi differs.
                    long openTime = competitionInfo.getActivityStartTime();

                    if (currentTime >= openTime) {
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (competitionInfo != null) {
                                    getData(competitionInfo.getId());
                                }
                            }
                        }, 1000);
                        return;
                    }

                    // Same day, hour, minute and second split as the in-progress branch, applied
                    // to the time left until the start time.
                    long left = openTime - currentTime;

                    left = left / 1000;
                    long day = left / (24 * 60 * 60);
                    left = left - day * (24 * 60 * 60);

                    long hour = left / (60 * 60);
                    left = left - hour * (60 * 60);

                    long min = left / 60;
                    left = left - min * 60;

                    tvDay.setText(String.valueOf(day));
                    tvHour.setText(String.valueOf(hour));
                    tvMin.setText(String.valueOf(min));
                    tvSec.setText(String.valueOf(left));

                    handler.postDelayed(this, 1000);
                } else if (competitionInfo.getActivityStatus() == 2) {
                    //未开始
                    long currentTime = System.currentTimeMillis();
                    // Status 2 counts toward the activity start time; reaching it triggers the
                    // same delayed refetch as the other branches.
                    long startTime = competitionInfo.getActivityStartTime();
                    if (currentTime >= startTime) {
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (competitionInfo != null) {
                                    getData(competitionInfo.getId());
                                }
                            }
                        }, 1000);
                        return;
                    }

                    long left = startTime - currentTime;

                    left = left / 1000;
                    long day = left / (24 * 60 * 60);
                    left = left - day * (24 * 60 * 60);

                    long hour = left / (60 * 60);
                    left = left - hour * (60 * 60);

                    long min = left / 60;
                    left = left - min * 60;

                    tvDay.setText(String.valueOf(day));
                    tvHour.setText(String.valueOf(hour));
                    tvMin.setText(String.valueOf(min));
                    tvSec.setText(String.valueOf(left));

                    handler.postDelayed(this, 1000);
                } else if (competitionInfo.getActivityStatus() == 1) {
                    //报名开始倒计时
                    long currentTime = System.currentTimeMillis();
                    // For status 1 the target is the registration start time rather than any
                    // activity time.
                    long endTime = competitionInfo.getRegistStartTime();

                    if (currentTime >= endTime) {
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (competitionInfo != null) {
                                    getData(competitionInfo.getId());
                                }
                            }
                        }, 1000);
                        return;
                    }

                    // Same breakdown as the other branches, applied to the time left until
                    // registration opens.
                    long left = endTime - currentTime;

                    left = left / 1000;
                    long day = left / (24 * 60 * 60);
                    left = left - day * (24 * 60 * 60);

                    long hour = left / (60 * 60);
                    left = left - hour * (60 * 60);

                    long min = left / 60;
                    left = left - min * 60;

                    tvDay.setText(String.valueOf(day));
                    tvHour.setText(String.valueOf(hour));
                    tvMin.setText(String.valueOf(min));
                    tvSec.setText(String.valueOf(left));

                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Current competition detail. getData replaces it wholesale, and it is read by the countdown,
     * the share handlers, the join request and the event subscriber.
     */
    private CompetitionInfo competitionInfo;
    /**
     * Both fragments are created in onCreate even when only one is paged, because updateUi feeds
     * the info to both.
     */
    private CompetitionRankFragment competitionRankFragment;
    private JoinPeopleFragment joinPeopleFragment;
    /**
     * Separate from the countdown handler, so clearing one never cancels the other's pending work.
     */
    private final Handler handlerDialog = new Handler();
    private JoinSuccessDialog joinSuccessDialog;
    private PrivacyDialog privacyDialog;
    //0: 排行榜，1: 参加人员
    private int index;

    /**
     * When true, only the participant tab and its fragment are added, so the pager has a single
     * page.
     */
    private boolean is_look_join;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run after setContentView and before anything below touches the view
        // fields.
        setContentView(R.layout.activity_competition_rank);

        initView();

        // May be null; updateUi and the share button then do nothing, and the screen shows only
        // the empty layout and tabs.
        competitionInfo = (CompetitionInfo) getIntent().getSerializableExtra("info");
        is_look_join = getIntent().getBooleanExtra("is_look_join", false);
        // Initial pager page; 0 is the first tab, which is the participant list when is_look_join
        // is set.
        index = getIntent().getIntExtra("index", 0);

        ctvTitle.setBackClick(this);
        ctvTitle.setRightDraw(R.drawable.ic_share_competition);

        // The titles must match the fragment list built below in count and order, because tapping
        // title i selects pager item i.
        final List<String> mTitleDataList = new ArrayList<>();
        if (is_look_join) {
            mTitleDataList.add(getResString(R.string.join_competition_tab));
        } else {
            mTitleDataList.add(getResString(R.string.leaderboard));
            mTitleDataList.add(getResString(R.string.join_competition_tab));
        }
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles across the full indicator width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.black_6));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.main_color));
                simplePagerTitleView.setText(mTitleDataList.get(index));
                simplePagerTitleView.setTypeface(Typeface.DEFAULT_BOLD);
                // Tapping a title only moves the pager; the indicator then follows through the
                // page-change callback registered below.
                simplePagerTitleView.setOnClickListener(v -> {
                    vpContent.setCurrentItem(index);
                });
                // Titles may wrap onto several lines instead of being cut off with an ellipsis.
                simplePagerTitleView.setEllipsize(null);
                simplePagerTitleView.setSingleLine(false);
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                // Titles of unselected tabs are scaled down to 80% of full size.
                simplePagerTitleView.setMinScale(0.8f);
                simplePagerTitleView.setPadding(0, 0, 0, 0);
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // The underline width follows the title text width rather than the whole tab.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                linePagerIndicator.setColors(getResColor(R.color.main_color));
                linePagerIndicator.setRoundRadius(dipToPx(3));
                linePagerIndicator.setYOffset(dipToPx(4));
                return linePagerIndicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        List<Fragment> fragments = new ArrayList<>();

        competitionRankFragment = new CompetitionRankFragment();
        joinPeopleFragment = new JoinPeopleFragment();

        if (is_look_join) {
            fragments.add(joinPeopleFragment);
        } else {
            fragments.add(competitionRankFragment);
            fragments.add(joinPeopleFragment);
        }

        CompetitionFragmentPagerAdapter adapter = new CompetitionFragmentPagerAdapter(this, fragments);

        vpContent.setAdapter(adapter);
        // The offscreen limit equals the page count, so every page's fragment is kept alive while
        // the user swipes between tabs.
        vpContent.setOffscreenPageLimit(fragments.size());

        // Forwards the pager's scroll, selection and state changes to the indicator so the tab
        // underline tracks swipes as well as taps.
        vpContent.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });

        // Jumps to the requested tab without a smooth-scroll animation.
        vpContent.setCurrentItem(index, false);

        // Signing up always goes through the privacy dialog first; the join request is sent only
        // after the user confirms it.
        viewSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivacyDialog();
            }
        });

        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share only opens once the detail is loaded and carries a share URL; otherwise
                // the tap is ignored.
                if (competitionInfo != null && competitionInfo.getShareUrl() != null) {
                    showShareWebDialog();
                }
            }
        });

        // Called only after both fragments exist, since updateUi calls setCompetitionInfo on each
        // of them.
        updateUi();

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // The Facebook share dialog and callback manager are built once here; onActivityResult
        // forwards results to callbackManager, so it has to exist before any result arrives. The
        // registered callbacks ignore the share outcome.
        shareDialog = new ShareDialog(this);
        callbackManager = CallbackManager.Factory.create();
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    }
                });

        // The check prevents a second registration, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Registration status first sets the button label and whether it is enabled, then activity
     * status can override that. Status 5 disables the button and swaps the label, and any status
     * outside 2 to 5 also disables it. For example, registStatus 0 with activityStatus 1 shows the
     * join label on a disabled button, with a countdown to registration start.
     */
    private void updateUi() {
        if (competitionInfo != null) {
            ctvTitle.changeTitle(competitionInfo.getActivityTitle());
            GlideUtils.loadImgByUrl(this, ivPic, competitionInfo.getCoverUrl());

            // Registration status 1 marks the user as already signed up, so a second join cannot
            // be sent.
            if (competitionInfo.getRegistStatus() == 1) {
                //已经报名
                tvSign.setText(getResString(R.string.entered_nama));
                viewSignUp.setEnabled(false);
            } else {
                tvSign.setText(getResString(R.string.now_join));

                viewSignUp.setEnabled(true);
            }


            if (competitionInfo.getActivityStatus() == 5) {
                //活动已结束
                viewFinish.setVisibility(View.VISIBLE);
                viewLeftDate.setVisibility(View.GONE);

                viewSignUp.setEnabled(false);

                // The countdown stops for a finished activity, and the time view is hidden in
                // favour of the finished view.
                handler.removeCallbacksAndMessages(null);

                // Once the activity has ended, an unregistered user sees the not-signed-up label
                // instead of the join label.
                if (competitionInfo.getRegistStatus() == 1) {
                    tvSign.setText(getResString(R.string.entered_nama));
                } else {
                    tvSign.setText(getResString(R.string.no_sign_up));
                }
            } else if (competitionInfo.getActivityStatus() == 4) {
                //活动进行中
                viewFinish.setVisibility(View.GONE);
                viewLeftDate.setVisibility(View.VISIBLE);
                tvTimeTip.setText(getResString(R.string.end_left_time_tip));

                handler.removeCallbacksAndMessages(null);
                // Posted without delay so the first tick fills the countdown immediately instead
                // of a second later.
                handler.post(timeCountDownTask);
            } else if (competitionInfo.getActivityStatus() == 3) {
                //活动开卷中
                viewFinish.setVisibility(View.GONE);
                viewLeftDate.setVisibility(View.VISIBLE);
                tvTimeTip.setText(getResString(R.string.start_left_time_tip));

                handler.removeCallbacksAndMessages(null);
                handler.post(timeCountDownTask);
            } else if (competitionInfo.getActivityStatus() == 2) {
                //活动未开始
                viewFinish.setVisibility(View.GONE);
                viewLeftDate.setVisibility(View.VISIBLE);
                tvTimeTip.setText(getResString(R.string.start_left_time_tip));

                handler.removeCallbacksAndMessages(null);
                handler.post(timeCountDownTask);
            } else {
                viewFinish.setVisibility(View.GONE);
                viewLeftDate.setVisibility(View.VISIBLE);
                // Covers status 1 and any unknown value; the tick runnable counts down only for
                // status 1.
                tvTimeTip.setText(getResString(R.string.sign_up_left_time_tip_1));

                handler.removeCallbacksAndMessages(null);
                handler.post(timeCountDownTask);

                viewSignUp.setEnabled(false);
            }

            // The cover is also loaded into ivThumb, whose drawable later becomes the WeChat share
            // thumbnail.
            GlideUtils.loadImgByUrl(this, ivThumb, competitionInfo.getCoverUrl());

            // The fragments receive every refreshed detail, not just the first one.
            joinPeopleFragment.setCompetitionInfo(competitionInfo);
            competitionRankFragment.setCompetitionInfo(competitionInfo);
        }
    }

    private void showPrivacyDialog() {
        // The prompt joins the join-privacy text and the disclaimer with a newline.
        String tip = getResString(R.string.privacy_activity_join) + "\n" + getResString(R.string.disclaimer_1);

        privacyDialog = new PrivacyDialog(this, tip);

        privacyDialog.setCallBack(new PrivacyDialog.CallBack() {
            @Override
            public void onConfirm() {
                joinActivity();
            }

            @Override
            public void onPrivacyClick() {
            }
        });
        privacyDialog.show();
    }

    /**
     * Sends the competition id together with the session. On success it shows the success dialog
     * and posts UpdateCompetitionEvent, which this activity also receives, so it refetches and
     * shows the registered label. On failure only the loading dialog closes.
     */
    private void joinActivity() {
        showLoadingDialog();
        SessionAndIdRequest param = new SessionAndIdRequest();
        // Assumes competitionInfo is set, which holds whenever the sign-up button was enabled by
        // updateUi.
        param.setId(competitionInfo.getId());
        param.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .joinActivity(param)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        hideLoadingDialog();
                        showJoinSuccessDialog();
                        EventBus.getDefault().post(new UpdateCompetitionEvent());
                    }

                    @Override
                    public void onFailure(int code, int message) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * The success dialog closes itself after two seconds. Clearing pending work first leaves only
     * one close timer, and that timer reads the field when it runs, so it closes the latest
     * dialog.
     */
    private void showJoinSuccessDialog() {
        joinSuccessDialog = new JoinSuccessDialog(this);
        joinSuccessDialog.show();

        handlerDialog.removeCallbacksAndMessages(null);
        handlerDialog.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeDialogSafety(joinSuccessDialog);
            }
        }, 2000);
    }

    /**
     * Fetches the detail for the given id with the session. On success it replaces competitionInfo
     * and redraws through updateUi; on failure nothing changes and the last shown state stays.
     */
    private void getData(int id) {
        SessionAndIdRequest param = new SessionAndIdRequest();
        param.setId(id);
        param.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .getCompetitionDetail(param)
                .compose(observableToMain())
                .subscribe(new MyObserver<CompetitionInfo>() {
                    @Override
                    public void onSuccess(CompetitionInfo result) {
                        competitionInfo = result;
                        updateUi();
                    }

                    @Override
                    public void onFailure(int code, int message) {
                    }
                });
    }

    private ShareWebDialog shareWebDialog;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    /**
     * A new share dialog is built on each open. Every option closes it first and then shares the
     * same share URL, title and description from competitionInfo.
     */
    private void showShareWebDialog() {

        shareWebDialog = new ShareWebDialog(this);

        shareWebDialog.getLlWx().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogSafety(shareWebDialog);

                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = competitionInfo.getShareUrl();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = competitionInfo.getActivityTitle();
                msg.description = competitionInfo.getActivityDescribe();
                // A thumbnail is attached only when ivThumb already holds a BitmapDrawable, for
                // example after its image has loaded; otherwise the message is sent without one.
                Bitmap thumb = ivThumb.getDrawable() instanceof BitmapDrawable
                        ? ((BitmapDrawable) ivThumb.getDrawable()).getBitmap() : null;
                if (thumb != null) {
                    msg.setThumbImage(BitmapUtils.compressBitmap(thumb, 32));
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the request's transaction id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // WXSceneSession sends the link to a WeChat chat; the friends-circle option below
                // uses WXSceneTimeline instead.
                req.scene = SendMessageToWX.Req.WXSceneSession;

                // A WeChat API object is created for each tap and used for this single request.
                IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID", true);
                api.sendReq(req);
            }
        });

        shareWebDialog.getLlQq().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogSafety(shareWebDialog);

                Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(), "com.belrerio.mema.fileProvider");
                String imgUrl = competitionInfo.getCoverUrl();
                String[] split = imgUrl.split("\\?");
                imgUrl = "";
                if (split.length > 0) {
                    imgUrl = split[0];
                }
                Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", competitionInfo.getActivityTitle());
                params.putString("summary", competitionInfo.getActivityDescribe());
                params.putString("targetUrl", competitionInfo.getShareUrl());
                params.putString("imageUrl", imgUrl);
                params.putInt("cflag", 2);
                // Passes the activity as the host for the QQ share UI; qqShareListener receives
                // the result and ignores it.
                tencent.shareToQQ(CompetitionRankActivity.this, params, qqShareListener);
            }
        });

        shareWebDialog.getLlMore().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogSafety(shareWebDialog);
                // Hands the share URL to shareText, defined outside this class, for the
                // system-level sharing path.
                shareText(competitionInfo.getShareUrl());
            }
        });

        shareWebDialog.getLlWxFrid().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogSafety(shareWebDialog);

                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = competitionInfo.getShareUrl();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = competitionInfo.getActivityTitle();
                msg.description = competitionInfo.getActivityDescribe();
                Bitmap thumb = ivThumb.getDrawable() instanceof BitmapDrawable
                        ? ((BitmapDrawable) ivThumb.getDrawable()).getBitmap() : null;
                if (thumb != null) {
                    msg.setThumbImage(BitmapUtils.compressBitmap(thumb, 32));
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;

                IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID", true);
                api.sendReq(req);
            }
        });

        shareWebDialog.getLlQqZone().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogSafety(shareWebDialog);

                Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(), "com.belrerio.mema.fileProvider");
                String imgUrl = competitionInfo.getCoverUrl();
                // The same query-stripping as the QQ option, applied before the URL is put into a
                // list.
                String[] split = imgUrl.split("\\?");
                imgUrl = "";
                if (split.length > 0) {
                    imgUrl = split[0];
                }
                Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", competitionInfo.getActivityTitle());
                params.putString("summary", competitionInfo.getActivityDescribe());
                params.putString("targetUrl", competitionInfo.getShareUrl());
                ArrayList<String> imgList = new ArrayList<>();
                imgList.add(imgUrl);
                // Qzone takes the image as a list under the same key, holding the single cleaned
                // cover URL.
                params.putStringArrayList("imageUrl", imgList);
                tencent.shareToQzone(CompetitionRankActivity.this, params, qqShareListener);
            }
        });

        shareWebDialog.getLlMore1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogSafety(shareWebDialog);

                // Copies the share URL to the clipboard and confirms with a toast.
                AppUtils.copyText(getContext(), competitionInfo.getShareUrl());
                ToastUtils.show(getResString(R.string.copyed));
            }
        });

        shareWebDialog.getLlFaceBook().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogSafety(shareWebDialog);

                // If the Facebook link dialog cannot be shown, the tap only closes the share
                // sheet.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    // The quote is the activity title and the link is the share URL, tagged with a
                    // fixed hashtag.
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setQuote(competitionInfo.getActivityTitle())
                            .setContentUrl(Uri.parse(competitionInfo.getShareUrl()))
                            .setShareHashtag(new ShareHashtag.Builder()
                                    .setHashtag("#Navihood")
                                    .build())
                            .build();
                    shareDialog.show(linkContent);
                }
            }
        });

        shareWebDialog.getLlMore2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogSafety(shareWebDialog);
                // Same copy-and-toast behaviour as the other copy option; the share dialog decides
                // which of its views is visible.
                AppUtils.copyText(getContext(), competitionInfo.getShareUrl());
                ToastUtils.show(getResString(R.string.copyed));
            }
        });

        shareWebDialog.getLlMoreEn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogSafety(shareWebDialog);

                // Same path as the other more option, sending the share URL to shareText.
                shareText(competitionInfo.getShareUrl());
            }
        });

        shareWebDialog.show();
    }

    /**
     * Runs on the main thread, so getData and updateUi can touch views. The id comes from the
     * current info, so events that arrive before any detail loads are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCompetitionEvent(UpdateCompetitionEvent event) {
        if (competitionInfo != null) {
            getData(competitionInfo.getId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the Facebook SDK report the share dialog's result to the callback
        // registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each cast must match the widget type in the layout, or findViewById's result fails with a
     * ClassCastException here.
     */
    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        viewBottom = (LinearLayout) findViewById(R.id.view_bottom);
        viewLeftDate = (LinearLayout) findViewById(R.id.view_left_date);
        tvSign = (MediumBoldTextView) findViewById(R.id.tv_sign);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        vpContent = (ViewPager2) findViewById(R.id.vp_content);
        viewSignUp = (View) findViewById(R.id.view_sign_up);
        viewFinish = (LinearLayout) findViewById(R.id.view_finish);
        tvTimeTip = (MediumBoldTextView) findViewById(R.id.tv_time_tip);
        tvDay = (TextView) findViewById(R.id.tv_day);
        tvHour = (TextView) findViewById(R.id.tv_hour);
        tvMin = (TextView) findViewById(R.id.tv_min);
        tvSec = (TextView) findViewById(R.id.tv_sec);
        ivThumb = (ImageView) findViewById(R.id.iv_thumb);
        tvSignUp = (MediumBoldTextView) findViewById(R.id.tv_sign_up);
    }

    /**
     * Shared by the QQ and Qzone options; every callback is empty, so share results are ignored.
     */
    private IUiListener qqShareListener = new DefaultUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object object) {

        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onWarning(int i) {

        }
    };

    /**
     * Both handlers are cleared so no countdown tick, refetch or dialog close runs after
     * destruction, and any open dialogs are dismissed. Unregistering stops EventBus from
     * delivering events to this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handlerDialog.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        closeDialogSafety(joinSuccessDialog);
        closeDialogSafety(shareWebDialog);
        closeDialogSafety(privacyDialog);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
