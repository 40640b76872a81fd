/*
 * Shows one competition: it takes a CompetitionInfo passed under the "info" extra, fetches full
 * details from the server by its id, and redraws the sign-up button, status panels, participant
 * avatars, cover, title and an embedded web page from the response. One Handler drives a
 * once-per-second countdown whose target time depends on the activity status. When the target
 * passes, the countdown stops and the details are fetched again after one second, and updateUi
 * then starts the countdown for the new status. Signing up goes through a privacy dialog and then
 * a join request; on success it posts UpdateCompetitionEvent, which this activity also subscribes
 * to and answers with another fetch. A share dialog sends the share URL to WeChat, QQ, Qzone or
 * Facebook, passes it to shareText, or copies it.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.dialog.JoinSuccessDialog;
import com.belrerio.mema.dialog.PrivacyDialog;
import com.belrerio.mema.dialog.ShareWebDialog;
import com.belrerio.mema.eventbus.UpdateCompetitionEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.CompetitionInfo;
import com.belrerio.mema.network.bean.request.SessionAndIdRequest;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity that also handles clicks on the sign-up button, the ranking row and the participants
 * row. competitionInfo is the state shared by the clicks, the share handlers and the countdown,
 * and the click and countdown paths check it for null before use.
 */
public class CompetitionDetailActivity extends BaseActivity implements View.OnClickListener {
    private CommonTitleView ctvTitle;
    private MediumBoldTextView tvPeopleCount;
    private MediumBoldTextView tvSign;
    private LinearLayout viewRank;
    private LinearLayout viewBottom;
    private LinearLayout viewLeftDate;
    private WebView webView;
    /**
     * Starts as the intent extra and is replaced by each successful fetch, so the countdown,
     * clicks and shares read the latest server response once one has arrived.
     */
    private CompetitionInfo competitionInfo;
    private ImageView ivThumb;
    private JoinSuccessDialog joinSuccessDialog;
    private ShareWebDialog shareWebDialog;
    private LinearLayout viewFinish;
    private MediumBoldTextView tvTimeTip;
    private TextView tvDay;
    private TextView tvHour;
    private TextView tvMin;
    private TextView tvSec;
    private RoundedImageView ivAvatar1;
    private RoundedImageView ivAvatar2;
    private RoundedImageView ivAvatar3;
    private LinearLayout viewJoin;
    private ImageView ivAdd;
    private PrivacyDialog privacyDialog;
    /**
     * Kept apart from the countdown handler, so clearing the countdown with
     * removeCallbacksAndMessages(null) does not also cancel the pending auto-close of the join
     * success dialog, and clearing this one does not stop the countdown.
     */
    private final Handler handlerDialog = new Handler();
    private ShareDialog shareDialog; // fb
    /**
     * Gets activity results forwarded from onActivityResult and routes them to the callback
     * registered on shareDialog.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_detail);
        // Must run before any view field is used below, because every view field stays null until
        // initView looks it up in the layout just set.
        initView();
        ctvTitle.setBackClick(this);
        // Can be null if the extra is missing. Then no fetch starts and the screen keeps its
        // layout defaults.
        competitionInfo = (CompetitionInfo) getIntent().getSerializableExtra("info");
        tvSign.setOnClickListener(this);
        viewRank.setOnClickListener(this);
        viewJoin.setOnClickListener(this);
        // JavaScript, DOM storage and database storage are turned on for the activity page that
        // updateUi loads. Zoom is turned off, both by gesture and by controls.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        //自适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels navigations that the page starts itself, such as tapped
                // links, so the WebView keeps showing the URL passed to loadUrl.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        ctvTitle.setRightDraw(R.drawable.ic_share_competition);
        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share icon does nothing until a share URL is known. This protects the
                // handlers in showShareWebDialog, which read competitionInfo and its share URL
                // without checks.
                if (competitionInfo != null && competitionInfo.getShareUrl() != null) {
                    showShareWebDialog();
                }
            }
        });
        // Tells the QQ SDK that permission is granted, passing the device model. This happens
        // before any QQ or Qzone share can be tapped.
        Tencent.setIsPermissionGranted(true, Build.MODEL);
        if (competitionInfo != null) {
            // The first fetch uses only the id from the extra. The screen is filled from the
            // server response, not from the extra itself.
            getData(competitionInfo.getId());
        }
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        shareDialog = new ShareDialog(this);
        callbackManager = CallbackManager.Factory.create();
        // Results come through callbackManager, fed by onActivityResult. All three outcomes are
        // ignored.
        shareDialog.registerCallback(
                callbackManager,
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
        // EventBus throws if the same subscriber is registered twice, so the check keeps a
        // repeated register from crashing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Sends the id together with the session. On success it replaces competitionInfo and redraws
     * through updateUi; this is how status changes from the countdown refetch and from join events
     * reach the screen. A failure is ignored and leaves the earlier data on screen. After a
     * deadline refetch fails, no countdown is running any more.
     */
    private void getData(int id) {
        SessionAndIdRequest request = new SessionAndIdRequest();
        request.setId(id);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().getCompetitionDetail(request).compose(observableToMain())
                .subscribe(new MyObserver<CompetitionInfo>() {
                    @Override
                    public void onSuccess(CompetitionInfo o) {
                        competitionInfo = o;
                        updateUi();
                    }

                    @Override
                    public void onFailure(int code, int ret) {

                    }
                });
    }

    /**
     * Redraws everything from competitionInfo in order. First the sign-up button is set from
     * registration status, then status-specific branches may override it, then avatars, cover,
     * title, people count and web page follow. Each branch that starts the countdown clears the
     * handler first, so repeated calls leave one ticking chain, not several.
     */
    private void updateUi() {
        if (competitionInfo != null) {
            // The ranking row is hidden by default and shown again only for status 5 and 4 below.
            viewRank.setVisibility(View.GONE);
            tvSign.setVisibility(View.VISIBLE);
            // Registered users get a disabled button here. The status branches below can still
            // disable it for users who are not registered.
            if (competitionInfo.getRegistStatus() == 1) { // 1 已报名
                tvSign.setText(getResString(R.string.entered_nama));
                tvSign.setEnabled(false);
                tvSign.setBackgroundResource(R.drawable.shape_c8f3e3_20);

            } else {
                tvSign.setText(getResString(R.string.now_join));
                tvSign.setEnabled(true);
                tvSign.setBackgroundResource(R.drawable.shape_white_20);

            }
            // For an ended activity, the button is disabled whatever the registration is, and the
            // countdown is cleared and not posted again. The finished panel replaces the date
            // panel, and the text only says whether the user had registered.
            if (competitionInfo.getActivityStatus() == 5) { // 5 结束
                viewFinish.setVisibility(View.VISIBLE);
                viewLeftDate.setVisibility(View.GONE);
                tvSign.setEnabled(false);
                viewRank.setVisibility(View.VISIBLE);
                tvSign.setBackgroundResource(R.drawable.shape_c8f3e3_20);
                handler.removeCallbacksAndMessages(null);
                if (competitionInfo.getRegistStatus() == 1) { // 1 已报名
                    tvSign.setText(getResString(R.string.entered_nama));
                } else {
                    tvSign.setText(getResString(R.string.no_sign_up));
                }
            } else if (competitionInfo.getActivityStatus() == 4) { // 4 活动进行中
                viewRank.setVisibility(View.VISIBLE);
                viewFinish.setVisibility(View.GONE);
                viewLeftDate.setVisibility(View.VISIBLE);
                tvTimeTip.setText(getResString(R.string.end_left_time_tip));
                handler.removeCallbacksAndMessages(null);
                handler.post(timeCountDownTask);
            } else if (competitionInfo.getActivityStatus() == 3) { // 3 活动未开始
                viewFinish.setVisibility(View.GONE);
                viewLeftDate.setVisibility(View.VISIBLE);
                tvTimeTip.setText(getResString(R.string.start_left_time_tip));
                handler.removeCallbacksAndMessages(null);
                handler.post(timeCountDownTask);
            } else if (competitionInfo.getActivityStatus() == 2) { // 2 报名结束
                viewFinish.setVisibility(View.GONE);
                viewLeftDate.setVisibility(View.VISIBLE);
                tvTimeTip.setText(getResString(R.string.start_left_time_tip));
                handler.removeCallbacksAndMessages(null);
                handler.post(timeCountDownTask);
            } else {
                viewFinish.setVisibility(View.GONE);
                viewLeftDate.setVisibility(View.VISIBLE);
                tvTimeTip.setText(getResString(R.string.sign_up_left_time_tip_1));
                tvSign.setEnabled(false);
                tvSign.setBackgroundResource(R.drawable.shape_c8f3e3_20);
                handler.removeCallbacksAndMessages(null);
                handler.post(timeCountDownTask);
            }

            // All three avatars are hidden first, so a list that got shorter between fetches does
            // not leave old avatars showing.
            ivAvatar1.setVisibility(View.GONE);
            ivAvatar2.setVisibility(View.GONE);
            ivAvatar3.setVisibility(View.GONE);

            if (competitionInfo.getUserHeader() != null && competitionInfo.getUserHeader().size() > 0) { // 头像

                // One URL shows only the first slot, and two URLs fill the first two. The slots
                // always fill from left to right.
                if (competitionInfo.getUserHeader().size() == 1) {
                    ivAvatar1.setVisibility(View.VISIBLE);

                    GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar1, competitionInfo.getUserHeader().get(0));
                } else if (competitionInfo.getUserHeader().size() == 2) {
                    ivAvatar1.setVisibility(View.VISIBLE);
                    ivAvatar2.setVisibility(View.VISIBLE);

                    GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar1, competitionInfo.getUserHeader().get(0));
                    GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar2, competitionInfo.getUserHeader().get(1));
                } else {
                    ivAvatar1.setVisibility(View.VISIBLE);
                    ivAvatar2.setVisibility(View.VISIBLE);
                    ivAvatar3.setVisibility(View.VISIBLE);
                    GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar1, competitionInfo.getUserHeader().get(0));
                    GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar2, competitionInfo.getUserHeader().get(1));
                    GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar3, competitionInfo.getUserHeader().get(2));
                }
            }
            GlideUtils.loadImgByUrl(this, ivThumb, competitionInfo.getCoverUrl());
            ctvTitle.changeTitle(competitionInfo.getActivityTitle());
            // The people count is passed as the format argument of join_competition_people_1.
            String tip = String.format(getContext().getResources().getString(R.string.join_competition_people_1), competitionInfo.getPeopleNumber());
            tvPeopleCount.setText(tip);
            // Reloads on every successful fetch, including those started by the countdown and by
            // join events.
            webView.loadUrl(competitionInfo.getActivityUrl());

            // The add icon shows only when the count is zero or less. Any positive count hides it.
            if (competitionInfo.getPeopleNumber() <= 0) {
                ivAdd.setVisibility(View.VISIBLE);
            } else {
                ivAdd.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_sign) {
            if (competitionInfo != null) {
                showPrivacyDialog();
            }
        } else if (id == R.id.view_rank) {
            // Opens the ranking screen with only the info extra, behind the isFastClick guard.
            if (competitionInfo != null && !isFastClick()) {
                Intent intent = new Intent(this, CompetitionRankActivity.class);
                intent.putExtra("info", competitionInfo);
                startActivity(intent);
            }
        } else if (id == R.id.view_join) {
            if (competitionInfo != null && !isFastClick()) {
                // Once the activity is running (4) or ended (5), the participants row opens the
                // ranking screen with index 1. Before that it opens the ranking screen with
                // is_look_join set to true.
                if (competitionInfo.getActivityStatus() == 5 || competitionInfo.getActivityStatus() == 4) {
                    Intent intent = new Intent(this, CompetitionRankActivity.class);
                    intent.putExtra("info", competitionInfo);
                    intent.putExtra("index", 1);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, CompetitionRankActivity.class);
                    intent.putExtra("info", competitionInfo);
                    intent.putExtra("is_look_join", true);
                    startActivity(intent);
                }
            }
        }
    }


    /**
     * Called only from the privacy dialog's confirm. It uses competitionInfo without a check,
     * which relies on the tv_sign click having checked it before showing the dialog. The loading
     * dialog is hidden on both success and failure.
     */
    private void joinActivity() {
        showLoadingDialog();
        SessionAndIdRequest request = new SessionAndIdRequest();
        request.setId(competitionInfo.getId());
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().joinActivity(request).compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        hideLoadingDialog();
                        showJoinSuccessDialog();
                        // This activity receives this event too, in updateCompetitionEvent, and
                        // fetches again so the button can show the new registration status.
                        EventBus.getDefault().post(new UpdateCompetitionEvent());
                    }

                    @Override
                    public void onFailure(int code, int ret) {
                        hideLoadingDialog();
                    }
                });
    }


    /**
     * Shows the success dialog and closes it after 2000 ms. Clearing handlerDialog first cancels a
     * close still pending from an earlier success, so each new dialog stays up for its full two
     * seconds.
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
     * Builds a new share dialog on each open and wires every target. Each handler closes the
     * dialog first and then uses competitionInfo's share URL, title, description or cover.
     */
    private void showShareWebDialog() {
        shareWebDialog = new ShareWebDialog(this);
        shareWebDialog.getLlWx().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogSafety(shareWebDialog);
                WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl = competitionInfo.getShareUrl();
                WXMediaMessage msg = new WXMediaMessage(webpageObject);
                msg.title = competitionInfo.getActivityTitle();
                msg.description = competitionInfo.getActivityDescribe();
                // The thumbnail is set only when the cover image is already loaded into ivThumb as
                // a bitmap.
                if (ivThumb.getDrawable() instanceof BitmapDrawable) {
                    msg.setThumbImage(BitmapUtils.compressBitmap(((BitmapDrawable) ivThumb.getDrawable()).getBitmap(), 32));
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds gives each request its own transaction id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // WXSceneSession sends the page to a WeChat chat. The Moments handler below
                // differs only in using WXSceneTimeline.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                // The last argument asks the WeChat SDK to check the app signature. A new API
                // object is made on each tap.
                IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "WX_APP_ID_PLACEHOLDER", true);
                api.sendReq(req);
            }
        });
        shareWebDialog.getLlQq().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogSafety(shareWebDialog);
                // A new Tencent instance is made on each tap. The third argument is the
                // FileProvider authority the SDK uses for shared files.
                Tencent tencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", getApplicationContext(), "com.belrerio.mema.fileProvider");
                // Drops the query string from the cover URL, so "cover.jpg?w=100" becomes
                // "cover.jpg". The length check covers a URL made only of '?' characters, which
                // split returns as an empty array.
                String[] imageUrls = competitionInfo.getCoverUrl().split("\\?");
                String iconUrl = "";
                if (imageUrls.length > 0) {
                    iconUrl = imageUrls[0];
                }
                Bundle bundle = new Bundle();
                bundle.putInt("req_type", 1);
                bundle.putString("title", competitionInfo.getActivityTitle());
                bundle.putString("summary", competitionInfo.getActivityDescribe());
                bundle.putString("targetUrl", competitionInfo.getShareUrl());
                bundle.putString("imageUrl", iconUrl);
                bundle.putInt("cflag", 2);
                // Results go to qqShareListener, whose callbacks all do nothing.
                tencent.shareToQQ(CompetitionDetailActivity.this, bundle, qqShareListener);
            }
        });


        shareWebDialog.getLlMore().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the share URL to shareText. getLlMoreEn below does the same, and
                // getLlMore1 and getLlMore2 share an identical copy handler.
                closeDialogSafety(shareWebDialog);
                shareText(competitionInfo.getShareUrl());
            }
        });

        shareWebDialog.getLlWxFrid().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogSafety(shareWebDialog);
                WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl = competitionInfo.getShareUrl();
                WXMediaMessage msg = new WXMediaMessage(webpageObject);
                msg.title = competitionInfo.getActivityTitle();
                msg.description = competitionInfo.getActivityDescribe();
                // Builds the same message and thumbnail as the chat share; only the scene below
                // differs.
                if (ivThumb.getDrawable() instanceof BitmapDrawable) {
                    msg.setThumbImage(BitmapUtils.compressBitmap(((BitmapDrawable) ivThumb.getDrawable()).getBitmap(), 32));
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "WX_APP_ID_PLACEHOLDER", true);
                api.sendReq(req);
            }
        });

        shareWebDialog.getLlQqZone().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogSafety(shareWebDialog);
                Tencent tencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", getApplicationContext(), "com.belrerio.mema.fileProvider");
                String[] imageUrls = competitionInfo.getCoverUrl().split("\\?");
                String iconUrl = "";
                if (imageUrls.length > 0) {
                    iconUrl = imageUrls[0];
                }
                Bundle bundle = new Bundle();
                // Qzone gets the image as a one-element list under "imageUrl", while the QQ share
                // above puts a single string under that key.
                ArrayList<String> imgs = new ArrayList<>();
                bundle.putInt("req_type", 1);
                bundle.putString("title", competitionInfo.getActivityTitle());
                bundle.putString("summary", competitionInfo.getActivityDescribe());
                bundle.putString("targetUrl", competitionInfo.getShareUrl());
                imgs.add(iconUrl);
                bundle.putStringArrayList("imageUrl", imgs);
                tencent.shareToQzone(CompetitionDetailActivity.this, bundle, qqShareListener);
            }
        });

        shareWebDialog.getLlMore1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogSafety(shareWebDialog);
                // Copies the share URL through AppUtils.copyText and then shows the copied toast.
                AppUtils.copyText(getContext(), competitionInfo.getShareUrl());
                ToastUtils.show(getResString(R.string.copyed));
            }
        });

        shareWebDialog.getLlFaceBook().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogSafety(shareWebDialog);
                // If the Facebook dialog cannot show link content, the tap only closes the share
                // dialog.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setQuote(competitionInfo.getActivityTitle())
                            .setContentUrl(Uri.parse(competitionInfo.getShareUrl()))
                            .setShareHashtag(new ShareHashtag.Builder()
                                    .setHashtag("#Cyclora")
                                    .build())
                            .build();
                    // The outcome comes back through callbackManager and is ignored by the
                    // registered callback.
                    shareDialog.show(linkContent);
                }
            }
        });

        shareWebDialog.getLlMore2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogSafety(shareWebDialog);
                AppUtils.copyText(getContext(), competitionInfo.getShareUrl());
                ToastUtils.show(getResString(R.string.copyed));
            }
        });

        shareWebDialog.getLlMoreEn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogSafety(shareWebDialog);
                shareText(competitionInfo.getShareUrl());
            }
        });
        shareWebDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result here is how shareDialog's registered callback receives the share
        // outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared by the QQ and Qzone shares. Every outcome, including warnings, is ignored.
     */
    private IUiListener qqShareListener = new DefaultUiListener() {
        @Override
        public void onWarning(int type) {

        }

        @Override
        public void onComplete(Object o) {

        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };


    /**
     * Runs on the main thread for any UpdateCompetitionEvent, including the one joinActivity
     * posts. It fetches again so the counts, avatars and registration status are redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCompetitionEvent(UpdateCompetitionEvent event) {
        if (competitionInfo != null) {
            getData(competitionInfo.getId());
        }
    }


    /**
     * Joins the join privacy text and the disclaimer with a newline. The join request goes out
     * only on confirm, and the privacy-link callback does nothing.
     */
    private void showPrivacyDialog() {
        String privacy = getResString(R.string.privacy_activity_join) + "\n" + getResString(R.string.disclaimer_1);
        privacyDialog = new PrivacyDialog(this, privacy);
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

    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        tvPeopleCount = (MediumBoldTextView) findViewById(R.id.tv_people_count);
        tvSign = (MediumBoldTextView) findViewById(R.id.tv_sign);
        viewRank = (LinearLayout) findViewById(R.id.view_rank);
        viewBottom = (LinearLayout) findViewById(R.id.view_bottom);
        viewLeftDate = (LinearLayout) findViewById(R.id.view_left_date);
        webView = (WebView) findViewById(R.id.webView);
        ivThumb = findViewById(R.id.iv_thumb);
        viewFinish = (LinearLayout) findViewById(R.id.view_finish);
        tvTimeTip = (MediumBoldTextView) findViewById(R.id.tv_time_tip);
        tvDay = (TextView) findViewById(R.id.tv_day);
        tvHour = (TextView) findViewById(R.id.tv_hour);
        tvMin = (TextView) findViewById(R.id.tv_min);
        tvSec = (TextView) findViewById(R.id.tv_sec);
        ivAvatar1 = (RoundedImageView) findViewById(R.id.iv_avatar_1);
        ivAvatar2 = (RoundedImageView) findViewById(R.id.iv_avatar_2);
        ivAvatar3 = (RoundedImageView) findViewById(R.id.iv_avatar_3);
        viewJoin = (LinearLayout) findViewById(R.id.view_join);
        ivAdd = (ImageView) findViewById(R.id.iv_add);
    }

    /**
     * Shared by the countdown ticks and the delayed refetches. Any
     * removeCallbacksAndMessages(null) on it cancels both kinds.
     */
    private final Handler handler = new Handler();
    /**
     * On each run it picks a target by status: the end time for 4, the activity start for 3 and 2,
     * and the registration start for 1. It shows the time left as days, hours, minutes and seconds
     * and reposts itself in 1000 ms. Once the target is reached, it clears the handler and fetches
     * again one second later, so the server's new status chooses the next countdown.
     */
    private final Runnable timeCountDownTask = new Runnable() {
        @Override
        public void run() {
            if (competitionInfo != null) {
                if (competitionInfo.getActivityStatus() == 5) {
                    // Ended activities need no countdown, so the chain stops here without
                    // reposting.
                    handler.removeCallbacksAndMessages(null);
                } else if (competitionInfo.getActivityStatus() == 4) {// 5 结束 4 活动进行中 3 活动未开始 2 报名结束
                    long now = System.currentTimeMillis();
                    long endTime = competitionInfo.getActivityEndTime();
                    // The comparison is in epoch milliseconds, so getActivityEndTime must be in
                    // milliseconds too. Clearing first drops anything else queued, leaving the
                    // one-second refetch as the only pending work.
                    if (now >= endTime) {
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (competitionInfo != null) {
                                    getData(competitionInfo.getId());
                                }
                            }
                        }, 1000);
                    } else {
                        // Whole seconds left are split with integer division. For example, 93784 s
                        // gives day 1 (93784/86400), hour 2 (7384/3600), min 3 (184/60) and sec 4.
                        // Less than a second left shows as 0 s.
                        long tip = endTime - now;
                        tip /= 1000;
                        long day = tip / 24 / 60 / 60;
                        long hour = (tip - day * 24 * 60 * 60) / 60 / 60;
                        long min = (tip - day * 24 * 60 * 60 - hour * 60 * 60) / 60;
                        long sec = tip - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
                        tvDay.setText(String.valueOf(day));
                        tvHour.setText(String.valueOf(hour));
                        tvMin.setText(String.valueOf(min));
                        tvSec.setText(String.valueOf(sec));
                        // Reposting this same runnable keeps one tick per second until the target
                        // time is reached.
                        handler.postDelayed(this, 1000);
                    }
                } else if (competitionInfo.getActivityStatus() == 3) {
                    long now = System.currentTimeMillis();
                    long startTime = competitionInfo.getActivityStartTime();
                    if (now >= startTime) {
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (competitionInfo != null) {
                                    getData(competitionInfo.getId());
                                }
                            }
                        }, 1000);
                    } else {
                        // Uses the same split as the running branch, but counts down to the
                        // activity start time.
                        long tip = startTime - now;
                        tip /= 1000;
                        long day = tip / 24 / 60 / 60;
                        long hour = (tip - day * 24 * 60 * 60) / 60 / 60;
                        long min = (tip - day * 24 * 60 * 60 - hour * 60 * 60) / 60;
                        long sec = tip - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
                        tvDay.setText(String.valueOf(day));
                        tvHour.setText(String.valueOf(hour));
                        tvMin.setText(String.valueOf(min));
                        tvSec.setText(String.valueOf(sec));
                        handler.postDelayed(this, 1000);
                    }
                } else if (competitionInfo.getActivityStatus() == 2) {
                    long now = System.currentTimeMillis();
                    long startTime = competitionInfo.getActivityStartTime();
                    if (now >= startTime) {
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (competitionInfo != null) {
                                    getData(competitionInfo.getId());
                                }
                            }
                        }, 1000);
                    } else {
                        // Status 2 also counts down to the activity start time, like status 3.
                        long tip = startTime - now;
                        tip /= 1000;
                        long day = tip / 24 / 60 / 60;
                        long hour = (tip - day * 24 * 60 * 60) / 60 / 60;
                        long min = (tip - day * 24 * 60 * 60 - hour * 60 * 60) / 60;
                        long sec = tip - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
                        tvDay.setText(String.valueOf(day));
                        tvHour.setText(String.valueOf(hour));
                        tvMin.setText(String.valueOf(min));
                        tvSec.setText(String.valueOf(sec));
                        handler.postDelayed(this, 1000);
                    }
                } else if (competitionInfo.getActivityStatus() == 1) {
                    long now = System.currentTimeMillis();
                    // Status 1 counts down to the registration start time, not the activity start.
                    long startTime = competitionInfo.getRegistStartTime();
                    if (now >= startTime) {
                        handler.removeCallbacksAndMessages(null);
                        // 重新调一次接口
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (competitionInfo != null) {
                                    getData(competitionInfo.getId());
                                }
                            }
                        }, 1000);
                    } else {
                        long tip = startTime - now;
                        tip /= 1000;
                        long day = tip / 24 / 60 / 60;
                        long hour = (tip - day * 24 * 60 * 60) / 60 / 60;
                        long min = (tip - day * 24 * 60 * 60 - hour * 60 * 60) / 60;
                        long sec = tip - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
                        tvDay.setText(String.valueOf(day));
                        tvHour.setText(String.valueOf(hour));
                        tvMin.setText(String.valueOf(min));
                        tvSec.setText(String.valueOf(sec));
                        handler.postDelayed(this, 1000);
                    }
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing both handlers stops pending ticks, refetches and the dialog auto-close from
        // running on views after destruction.
        handler.removeCallbacksAndMessages(null);
        handlerDialog.removeCallbacksAndMessages(null);
        closeDialogSafety(joinSuccessDialog);
        closeDialogSafety(shareWebDialog);
        closeDialogSafety(privacyDialog);
        // Removing the subscription means this activity gets no more events after it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
