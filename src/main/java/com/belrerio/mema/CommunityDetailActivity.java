/*
 * Shows one community post, looked up by the "info_id" intent extra in the shared
 * communityViewModel, with its author header, text, pictures, linked motion record, like avatars
 * and a paged comment list with an input bar. onCreate binds the views, paints the header through
 * update(), setPicture() and updateUserInfo(), then loads comment page 1 through getData(). User
 * actions either call Retrofit directly or go through RxHelper, and the results come back as
 * EventBus events; the @Subscribe handlers patch newsInfo and repaint the header or reload the
 * comments. The reply button, the debounce runnable, the send click and addComment share the
 * atUserName, atUserId and isAt state. The activity registers with EventBus at the end of onCreate
 * and unregisters in onDestroy, which also drops the cached post from the view model.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.ctetin.expandabletextviewlibrary.app.LinkType;
import com.google.android.material.appbar.AppBarLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.belrerio.mema.adapter.CommentAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.customview.ShapedImageView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.dialog.CommonDialog;
import com.belrerio.mema.dialog.CommunityDialog;
import com.belrerio.mema.dialog.ReportDialog;
import com.belrerio.mema.eventbus.CommentEvent;
import com.belrerio.mema.eventbus.DelCommunityEvent;
import com.belrerio.mema.eventbus.FollowEvent;
import com.belrerio.mema.eventbus.SetPrivacyEvent;
import com.belrerio.mema.eventbus.TransEvent;
import com.belrerio.mema.eventbus.UpdateCommunityEvent;
import com.belrerio.mema.eventbus.UpdateUserInfoEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.Comment;
import com.belrerio.mema.network.bean.CommunityPicInfo;
import com.belrerio.mema.network.bean.CommunityRecordInfo;
import com.belrerio.mema.network.bean.NewsInfo;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.request.AddCommentRequest;
import com.belrerio.mema.network.bean.request.DeleteCommunityRequest;
import com.belrerio.mema.network.bean.request.GetCommentRequest;
import com.belrerio.mema.network.bean.request.TranslationTextRequest;
import com.belrerio.mema.network.bean.response.CommentResponse;
import com.belrerio.mema.ninegrid.ImageInfo;
import com.belrerio.mema.ninegrid.NineGridView;
import com.belrerio.mema.ninegrid.NineGridViewClickAdapter;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.KeyboardHeightUtils;
import com.belrerio.mema.utils.StatusAppUtils;
import com.belrerio.mema.utils.ToastUtils;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick dispatches on view id for every header view, the like and send controls, the
 * keyboard overlay and the record card; comment rows use the adapter's child-click listener
 * instead.
 */
public class CommunityDetailActivity extends BaseActivity implements View.OnClickListener {
    private CommonTitleView ctvTitle;
    private LinearLayout viewTop;
    private RecyclerView rvContent;
    private ClassicSmoothRefreshLayout srContent;
    private ShapedImageView ivAvatar;
    private ImageView ivAvatarPendant;
    private TextView tvName;
    private ImageView ivLev;
    private TextView tvLocation;
    private TextView tvFocus;
    private ExpandableTextView tvDesc;
    private TextView tvTime;
    private TextView tvComment;
    private LinearLayout llFocus;
    private TextView tvLike1;
    private LinearLayout viewLikeList;
    private AppBarLayout appBar;
    private ConstraintLayout viewPostMan;
    private TextView tvTrans;
    private NineGridView nineGridView;
    private CircleImageView ivLike1;
    private CircleImageView ivLike2;
    private CircleImageView ivLike3;
    private EditText etComment;
    private RelativeLayout viewLike;
    private CircleImageView ivAvatarComment;
    private ImageView ivPendantComment;
    private ImageView ivLike;
    private TextView tvSend;
    private View viewRoot;
    private LinearLayout viewBottom;
    private LinearLayout viewRecord;
    private ImageView ivNoMap;
    private RoundedImageView ivRecord;
    private MediumBoldTextView tvRecordDate;
    private MediumBoldTextView tvRecordDistance;
    private TextView tvRecordDistanceUnit;
    private TextView tvRecordTime;
    private TextView tvRecordSpeed;
    private TextView tvRecordSpeedUnit;
    private LinearLayout viewCer;
    private ImageView ivMerge;

    private CommentAdapter commentAdapter;
    /**
     * Next comment page to request. Refreshes and new comments reset it to 1, and getData advances
     * it only when the server reports that more pages remain.
     */
    private int pageNum = 1;
    /**
     * Post being shown, taken from the view model rather than from the intent; the event handlers
     * change its fields in place and then repaint from it.
     */
    private NewsInfo newsInfo;
    private KeyboardHeightUtils keyboardHeightUtils;
    /**
     * Id of the shown post, copied from newsInfo in onCreate and sent with the comment-list,
     * add-comment and delete-comment calls.
     */
    private int commId;
    /**
     * -1000 means no keyboard height has been reported yet; the first callback stores the real
     * height and opens the keyboard if a reply is pending.
     */
    private int firstHeight = -1000;
    /**
     * Set from the intent; the first time the keyboard is reported hidden, the app bar is
     * collapsed so the comment list fills the screen, and then the flag is cleared so this only
     * happens once.
     */
    private boolean isFromComment;
    private String atUserName;
    /**
     * User id of the replied-to commenter, sent as commUserId only while isAt is true.
     */
    private long atUserId;
    /**
     * Posts the debounce runnable that recolors the send button.
     */
    private final Handler handler = new Handler();
    /**
     * Dialogs are kept in fields so onDestroy can close whichever was last shown.
     */
    private CommonDialog commonDialog;
    private CommunityDialog communityDialog;
    private ReportDialog reportDialog;
    /**
     * True when the input text still starts with atUserName; the runnable and the send click set
     * it, and addComment reads it to strip the prefix and attach atUserId.
     */
    private boolean isAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_detail);
        initView();
        setApplyNavigationBars();
        // The title is padded down by the status bar height so its buttons are not drawn under the
        // status bar.
        int statusBarHeight = StatusAppUtils.getStatusBarHeight(this);
        ctvTitle.setPadding(0, statusBarHeight, 0, 0);
        isFromComment = getIntent().getBooleanExtra("isFromComment", false);
        ctvTitle.setBackClick(this);
        ctvTitle.setRightDraw(R.drawable.ic_detail_2);
        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Owner check by user id: the author gets privacy and delete options, while
                // everyone else gets only the complaint option.
                if (getUserId_2() == newsInfo.getUserId()) {
                    showMoreDialog();
                } else {
                    showReportDialog();
                }
            }
        });
        // With no cached post for the id (the default is 0), only the right action is hidden and
        // onCreate stops. No listeners, comment loading, keyboard tracking or EventBus
        // registration are set up in that case.
        int infoId = getIntent().getIntExtra("info_id", 0);
        newsInfo = communityViewModel.getCurNewsInfo(infoId);
        if (newsInfo == null) {
            ctvTitle.setRightGone();
            return;
        }
        commId = newsInfo.getId();
        // Order matters only in that update() stores createDateStr, which updateUserInfo then
        // reads back for the time label. Null is passed because updateUserInfo ignores its event.
        update();
        setPicture();
        updateUserInfo(null);
        ivAvatar.setOnClickListener(this);
        tvName.setOnClickListener(this);
        llFocus.setOnClickListener(this);
        tvTrans.setOnClickListener(this);
        viewLikeList.setOnClickListener(this);
        viewLike.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke cancels the pending check and schedules a new one 200 ms later,
                // so the send button color is recomputed once typing pauses.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 200);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        appBar.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            // Example: with a total scroll range of 300 px, an offset of -300 counts as fully
            // collapsed and hides the right action, while -120 shows it again.
            if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                // 完全折叠
                ctvTitle.setRightGone();
            } else {
                // 展开状态
                ctvTitle.setRightVisible();
            }
        });

        commentAdapter = new CommentAdapter(this);
        // Only these child view ids reach the child-click listener below.
        commentAdapter.addChildClickViewIds(R.id.iv_avatar, R.id.view_more, R.id.tv_reply, R.id.tv_at_name, R.id.tv_trans);
        commentAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.iv_avatar) {
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(this, PersonalZoneActivity.class);
                intent.putExtra("userId", commentAdapter.getItem(position).getUserId());
                intent.putExtra("pendantUrl", commentAdapter.getItem(position).getPendantUrl());
                startActivity(intent);
            } else if (view.getId() == R.id.view_more) {
                // The keyboard is hidden first so it does not stay over the dialog.
                hideSoftInput();
                showReportDialog(position);
            } else if (view.getId() == R.id.tv_reply) {
                // Tapping reply on a comment by "Ann" builds "@Ann " (5 chars), stores it with her
                // id, fills the input and puts the caret at index 5 so typing continues after the
                // mention.
                Comment comment = commentAdapter.getItem(position);
                String content = "@" + comment.getNickName() + " ";
                showSoftInput(etComment);
                atUserName = content;
                atUserId = comment.getUserId();
                etComment.setText(atUserName);
                etComment.setSelection(atUserName.length());
            } else if (view.getId() == R.id.tv_at_name) {
                if (isFastClick()) {
                    return;
                }
                // The @name inside a comment opens the profile of getPersonUserId, the mentioned
                // user, not the comment's author.
                Comment comment = commentAdapter.getItem(position);
                //跳转到个人中心
                Intent intent = new Intent(getContext(), PersonalZoneActivity.class);
                intent.putExtra("userId", comment.getPersonUserId());
                startActivity(intent);
            } else if (view.getId() == R.id.tv_trans) {
                // The first tap fetches a translation; later taps only toggle between the original
                // and translated text.
                transComment(commentAdapter.getItem(position), position);
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(commentAdapter);
        // A change duration of 0 stops notifyItemChanged, used for translation toggles, from
        // cross-fading the row.
        if (rvContent.getItemAnimator() != null) {
            rvContent.getItemAnimator().setChangeDuration(0);
        }

        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // A pull-to-refresh restarts at page 1, while load-more reuses the pageNum left by
                // the last successful response.
                pageNum = 1;
                getData();
            }

            @Override
            public void onLoadingMore() {
                getData();
            }
        });
        // Load-more is not offered while the list is shorter than the screen.
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        pageNum = 1;
        getData();
        // The keyboard height drives the input bar layout, so the listener is registered before
        // start() begins reporting.
        keyboardHeightUtils = new KeyboardHeightUtils(this);
        keyboardHeightUtils.registerKeyboardHeightListener(new KeyboardHeightUtils.KeyboardHeightListener() {
            @Override
            public void onKeyboardHeightChanged(int height) {
                if (firstHeight == -1000) {
                    firstHeight = height;
                    if (isAt) {
                        showSoftInput(etComment);
                    }
                }
                // The bottom bar's bottom margin is set to the keyboard height, lifting the input
                // above the keyboard; when the height is 0 the bar drops back to the bottom.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewBottom.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, height);
                viewBottom.setLayoutParams(layoutParams);
                // Heights above 400 px are treated as an open keyboard: Send replaces the like
                // button and the overlay viewRoot appears, and a tap on the overlay closes the
                // keyboard. Smaller values count as closed.
                if (height > 400) {
                    tvSend.setVisibility(View.VISIBLE);
                    viewLike.setVisibility(View.GONE);
                    viewRoot.setVisibility(View.VISIBLE);
                } else {
                    tvSend.setVisibility(View.GONE);
                    viewLike.setVisibility(View.VISIBLE);
                    viewRoot.setVisibility(View.INVISIBLE);
                    if (isFromComment) {
                        isFromComment = false;
                        appBar.setExpanded(false);
                    }
                }
            }
        });
        viewRoot.setOnClickListener(this);
        keyboardHeightUtils.start();
        // The guard avoids a second registration, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Requests page pageNum of 20 comments for commId. On success, page 1 replaces the list and
     * later pages append to it. If the server's pageNum is at or past its page count, load-more is
     * marked finished; otherwise pageNum becomes the next page. Example: with 3 pages, the
     * responses for page 1 and then page 2 move pageNum to 2 and then 3, and the response for page
     * 3 marks no more data.
     */
    private void getData() {
        GetCommentRequest request = new GetCommentRequest();
        request.setCommId(commId);
        request.setPageNum(pageNum);
        request.setPageSize(20);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().commentsList(request).compose(observableToMain()).subscribe(new MyObserver<CommentResponse>() {
            @Override
            public void onSuccess(CommentResponse response) {
                // The spinner is ended in both callbacks, so a failed load never leaves it
                // running.
                srContent.refreshComplete(200);
                if (response != null) {
                    if (pageNum == 1) {
                        commentAdapter.setList(response.getRows());
                    } else {
                        if (response.getRows() != null)
                            commentAdapter.addData(response.getRows());
                    }
                    if (response.getPageNum() >= response.getPages()) {
                        srContent.setEnableNoMoreData(true);
                    } else {
                        srContent.setEnableNoMoreData(false);
                        pageNum = response.getPageNum() + 1;
                    }
                }
                if (commentAdapter.getData().size() == 0) {
                    commentAdapter.setEmptyView(R.layout.empty_comment_1);
                }
            }

            @Override
            public void onFailure(int code, int errorId) {
                srContent.refreshComplete(200);
                // A failed first page clears the list so stale comments are not shown; a failed
                // later page keeps what is already loaded.
                if (pageNum == 1) {
                    commentAdapter.setList(null);
                }
                if (commentAdapter.getData().size() == 0) {
                    commentAdapter.setEmptyView(R.layout.empty_comment_1);
                }
            }
        });
    }

    /**
     * Paints the header, like bar and record card from newsInfo. It is called again after follow
     * and like events, so every part of it resets views rather than adding to them.
     */
    private void update() {
        int level = newsInfo.getLevel();
        // Levels 0 to 5 map to their own badge, and any other value, including 6, negatives or
        // larger numbers, shows the level-6 badge.
        int lev = (level == 0 ? R.drawable.ic_lv0 : (level == 1 ? R.drawable.ic_lv1 : (level == 2 ? R.drawable.ic_lv2 : (level == 3 ? R.drawable.ic_lv3 : (level == 4 ? R.drawable.ic_lv4 : (level == 5 ? R.drawable.ic_lv5 : R.drawable.ic_lv6))))));
        ivLev.setImageResource(lev);

        if (newsInfo.getCertifiUrl() != null && newsInfo.getCertifiUrl().size() > 0) {
            viewCer.setVisibility(View.VISIBLE);
            // Removing the old icons first keeps repeated update() calls from stacking duplicate
            // certificate badges; each badge is a 20 dp square with an 8 dp left gap.
            viewCer.removeAllViews();
            for (int i = 0; i < newsInfo.getCertifiUrl().size(); i++) {
                ImageView iv = new ImageView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dipToPx(this, 20), AppUtils.dipToPx(this, 20));
                layoutParams.setMargins(AppUtils.dipToPx(this, 8), 0, 0, 0);
                iv.setLayoutParams(layoutParams);
                iv.setId(View.generateViewId());
                GlideUtils.loadImgByUrl(this, iv, newsInfo.getCertifiUrl().get(i).getCertifiImg());
                viewCer.addView(iv);
            }
        } else {
            // INVISIBLE rather than GONE keeps the row's space, so the header layout does not
            // shift.
            viewCer.setVisibility(View.INVISIBLE);
        }

        // The formatted date is written back onto newsInfo because updateUserInfo and
        // setPrivacyEvent later read createDateStr instead of formatting it again.
        newsInfo.setCreateDateStr(DateUtils.convertTo(newsInfo.getCreateDate(), this));
        // An empty pendant URL, or one starting with the default pendant prefix, gets a plain 2 dp
        // ring. Any other pendant is loaded over the avatar, and the ring is dropped.
        if (TextUtils.isEmpty(newsInfo.getPendantUrl())) {
            ivAvatar.setStrokeColor(getResColor(R.color.line_colors));
            ivAvatar.setStrokeWidth(dipToPx(2));
            ivAvatarPendant.setVisibility(View.INVISIBLE);
        } else {
            if (newsInfo.getPendantUrl().startsWith(Constant.defaultPendant)) {
                ivAvatar.setStrokeColor(getResColor(R.color.line_colors));
                ivAvatar.setStrokeWidth(dipToPx(2));
                ivAvatarPendant.setVisibility(View.INVISIBLE);
            } else {
                GlideUtils.loadImgByUrl(this, ivAvatarPendant, newsInfo.getPendantUrl());
                ivAvatar.setStrokeWidth(0);
                ivAvatarPendant.setVisibility(View.VISIBLE);
            }
        }
        GlideUtils.loadImgAvatarUrl(this, ivAvatar, newsInfo.getHeaderUrl());
        tvName.setText(newsInfo.getNickName());
        tvLocation.setText(newsInfo.getAddress());
        tvDesc.setContractString(getResString(R.string.pack_up));
        tvDesc.setExpandString(getResString(R.string.expand_1));
        tvDesc.setLinkClickListener(linkClickListener);
        tvDesc.bind(newsInfo);
        tvDesc.setContent(newsInfo.getDesc());
        // Long press copies the post text; returning false leaves the event unconsumed.
        tvDesc.setOnLongClickListener(v -> {
            AppUtils.copyText(this, newsInfo.getDesc());
            ToastUtils.show(getResString(R.string.copyed));
            return false;
        });
        tvTime.setText(newsInfo.getCreateDateStr());

        // Users cannot follow themselves, so the button is hidden on their own posts. A
        // followStatus of 0 shows "follow", and any other value shows the followed style.
        if (getUserId_2() == newsInfo.getUserId()) {
            llFocus.setVisibility(View.INVISIBLE);
        } else {
            llFocus.setVisibility(View.VISIBLE);
            if (newsInfo.getFollowStatus() == 0) {
                tvFocus.setText(R.string.follow);
                llFocus.setBackgroundResource(R.drawable.bg_follow);
                tvFocus.setTextColor(getResColor(R.color.main_color));
            } else {
                tvFocus.setText(R.string.has_focus);
                llFocus.setBackgroundResource(R.drawable.bg_un_follow);
                tvFocus.setTextColor(getResColor(R.color.black_3_80));
            }
        }
        String comment = newsInfo.getCommentsCount() + getResString(R.string.comment);
        tvComment.setText(comment);
        if (TextUtils.isEmpty(newsInfo.getTrans())) {
            tvTrans.setText(R.string.look_trans);
        } else {
            tvTrans.setText(newsInfo.getTrans());
        }
        // The translate label is hidden when the post is already in the app language,
        // Constant.cusLanguage.
        if (Constant.cusLanguage.equals(newsInfo.getLanguage())) {
            tvTrans.setVisibility(View.GONE);
        } else {
            tvTrans.setVisibility(View.VISIBLE);
        }

        // Up to three liker avatars are shown in list order; with five likers only the first three
        // appear, and the total comes from getGiveCount.
        if (newsInfo.getGiveUserheaderList() == null || newsInfo.getGiveUserheaderList().size() == 0) {
            ivLike1.setVisibility(View.GONE);
            ivLike2.setVisibility(View.GONE);
            ivLike3.setVisibility(View.GONE);
        } else {
            if (newsInfo.getGiveUserheaderList().size() == 1) {
                ivLike1.setVisibility(View.VISIBLE);
                ivLike2.setVisibility(View.GONE);
                ivLike3.setVisibility(View.GONE);
                GlideUtils.loadImgAvatarUrl(this, ivLike1, newsInfo.getGiveUserheaderList().get(0));
            } else if (newsInfo.getGiveUserheaderList().size() == 2) {
                ivLike1.setVisibility(View.VISIBLE);
                ivLike2.setVisibility(View.VISIBLE);
                ivLike3.setVisibility(View.GONE);
                GlideUtils.loadImgAvatarUrl(this, ivLike1, newsInfo.getGiveUserheaderList().get(0));
                GlideUtils.loadImgAvatarUrl(this, ivLike2, newsInfo.getGiveUserheaderList().get(1));
            } else {
                ivLike1.setVisibility(View.VISIBLE);
                ivLike2.setVisibility(View.VISIBLE);
                ivLike3.setVisibility(View.VISIBLE);
                GlideUtils.loadImgAvatarUrl(this, ivLike1, newsInfo.getGiveUserheaderList().get(0));
                GlideUtils.loadImgAvatarUrl(this, ivLike2, newsInfo.getGiveUserheaderList().get(1));
                GlideUtils.loadImgAvatarUrl(this, ivLike3, newsInfo.getGiveUserheaderList().get(2));
            }
        }
        tvLike1.setText(String.format(getResString(R.string.like_people), newsInfo.getGiveCount()));
        // A giveStatus of 0 means the current user has not liked the post.
        if (newsInfo.getGiveStatus() == 0) {
            ivLike.setImageResource(R.drawable.ic_like_normal);
        } else {
            ivLike.setImageResource(R.drawable.ic_like_sel_1);
        }

        CommunityRecordInfo recordInfo = newsInfo.getResponseV303();
        if (recordInfo == null) {
            viewRecord.setVisibility(View.GONE);
        } else {
            viewRecord.setVisibility(View.VISIBLE);
            // A record with no route image shows the no-map placeholder in place of the map.
            if (recordInfo.getRouteImg() == null) {
                ivNoMap.setVisibility(View.VISIBLE);
                ivRecord.setVisibility(View.INVISIBLE);
            } else {
                ivNoMap.setVisibility(View.INVISIBLE);
                ivRecord.setVisibility(View.VISIBLE);
                GlideUtils.loadImageUrl(ivRecord, recordInfo.getRouteImg());
            }
            if (recordInfo.getMergeData() == 1) {
                ivMerge.setVisibility(View.VISIBLE);
            } else {
                ivMerge.setVisibility(View.INVISIBLE);
            }
            // A timeType of 0 formats the motion date with pattern 1 through timeToString; any
            // other value uses pattern 2 through zeroTimeToString.
            if (recordInfo.getTimeType() == 0) {
                tvRecordDate.setText(AppUtils.timeToString(recordInfo.getMotionDate(), Config.TIME_PATTERN_1));
            } else {
                tvRecordDate.setText(AppUtils.zeroTimeToString(recordInfo.getMotionDate(), Config.TIME_PATTERN_2));
            }

            String time = UnitConversionUtil.timeToHMS(recordInfo.getActiveTime());
            tvRecordTime.setText(time);
            UnitBean dis = UnitConversionUtil.distanceSetting(recordInfo.getDistance());

            // A locale comma in the distance value is turned into a dot, so "3,25" shows as
            // "3.25"; a null value shows as empty.
            tvRecordDistance.setText(dis.getValue() == null ? "" : dis.getValue().replace(",", "."));
            tvRecordDistanceUnit.setText(dis.getUnit());

            // avgSpeed is divided by 10 as a double before unit conversion, so a stored 125
            // becomes 12.5.
            UnitBean speed = UnitConversionUtil.speedSetting(((double) recordInfo.getAvgSpeed()) / 10);
            tvRecordSpeed.setText(speed.getValue());
            tvRecordSpeedUnit.setText(speed.getUnit());
        }
        // The listener is attached even when the card is gone; a gone view cannot be clicked, so
        // this is harmless.
        viewRecord.setOnClickListener(this);
    }

    /**
     * Builds the nine-grid from the post's pictures, using each URL as both the thumbnail and the
     * full image. A single picture is sized from its declared shape; several pictures use the
     * grid's own defaults.
     */
    private void setPicture() {
        List<ImageInfo> infoList = new ArrayList<>();
        for (CommunityPicInfo picInfo : newsInfo.getPictureList()) {
            ImageInfo info = new ImageInfo();
            info.setBigImageUrl(picInfo.getPicture());
            info.setThumbnailUrl(picInfo.getPicture());
            infoList.add(info);
        }
        NineGridViewClickAdapter nineGridViewClickAdapter = new NineGridViewClickAdapter(this, infoList);
        if (infoList.size() == 1) {
            // specifications is read as "width*height", split on a literal asterisk. Without it,
            // 345x225 is assumed. A parse failure keeps whatever was already parsed, so "1080*"
            // keeps x=1080 and y=225.
            String specifications = newsInfo.getSpecifications();
            int x = 345;
            int y = 225;
            if (specifications != null) {
                try {
                    String[] split = specifications.split("\\*");
                    x = Integer.parseInt(split[0]);
                    y = Integer.parseInt(split[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A square image shows at 200 dp with a 1:1 ratio, a landscape one at 250 dp with 4:3,
            // and a portrait one at 230 dp with 3:4. For example, "1080*1920" is portrait and
            // takes the 230 dp, 3:4 branch.
            if (x == y) {
                int px = dipToPx(200);
                nineGridView.setSingleImageSize(px);
                nineGridView.setSingleImageRatio(1f);
            } else if (x > y) {
                int px = dipToPx(250);
                nineGridView.setSingleImageSize(px);
                nineGridView.setSingleImageRatio(4 / 3f);
            } else {
                int px = dipToPx(230);
                nineGridView.setSingleImageSize(px);
                nineGridView.setSingleImageRatio(3 / 4f);
            }
        }
        nineGridView.setAdapter(nineGridViewClickAdapter);
    }

    /**
     * Binds every view field; it must run before any other setup, since everything else reads
     * these fields.
     */
    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        srContent = (ClassicSmoothRefreshLayout) findViewById(R.id.sr_content);
        ivAvatar = (ShapedImageView) findViewById(R.id.iv_avatar);
        ivAvatarPendant = (ImageView) findViewById(R.id.iv_avatar_pendant);
        tvName = (TextView) findViewById(R.id.tv_name);
        ivLev = (ImageView) findViewById(R.id.iv_lev);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvFocus = (TextView) findViewById(R.id.tv_focus);
        tvDesc = (ExpandableTextView) findViewById(R.id.tv_desc);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvComment = (TextView) findViewById(R.id.tv_comment);
        llFocus = (LinearLayout) findViewById(R.id.ll_focus);
        tvLike1 = (TextView) findViewById(R.id.tv_like_1);
        viewLikeList = (LinearLayout) findViewById(R.id.view_like_list);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        viewPostMan = (ConstraintLayout) findViewById(R.id.view_post_man);
        tvTrans = (TextView) findViewById(R.id.tv_trans);
        nineGridView = (NineGridView) findViewById(R.id.nine_grid_view);
        ivLike1 = (CircleImageView) findViewById(R.id.iv_like_1);
        ivLike2 = (CircleImageView) findViewById(R.id.iv_like_2);
        ivLike3 = (CircleImageView) findViewById(R.id.iv_like_3);
        etComment = (EditText) findViewById(R.id.et_comment);
        viewLike = (RelativeLayout) findViewById(R.id.view_like);
        ivAvatarComment = (CircleImageView) findViewById(R.id.iv_avatar_comment);
        ivPendantComment = (ImageView) findViewById(R.id.iv_pendant_comment);
        ivLike = (ImageView) findViewById(R.id.iv_like);
        tvSend = (TextView) findViewById(R.id.tv_send);
        viewRoot = findViewById(R.id.view_root);
        viewTop = (LinearLayout) findViewById(R.id.view_top);
        viewBottom = (LinearLayout) findViewById(R.id.view_bottom);
        viewRecord = (LinearLayout) findViewById(R.id.view_record);
        ivNoMap = (ImageView) findViewById(R.id.iv_no_map);
        ivRecord = (RoundedImageView) findViewById(R.id.iv_record);
        tvRecordDate = (MediumBoldTextView) findViewById(R.id.tv_record_date);
        tvRecordDistance = (MediumBoldTextView) findViewById(R.id.tv_record_distance);
        tvRecordDistanceUnit = (TextView) findViewById(R.id.tv_record_distance_unit);
        tvRecordTime = (TextView) findViewById(R.id.tv_record_time);
        tvRecordSpeed = (TextView) findViewById(R.id.tv_record_speed);
        tvRecordSpeedUnit = (TextView) findViewById(R.id.tv_record_speed_unit);
        viewCer = findViewById(R.id.view_cer);
        ivMerge = findViewById(R.id.iv_merge);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UpdateUserInfoEvent event) {
        if (TextUtils.isEmpty(newsInfo.getPendantUrl())) {
            ivAvatar.setStrokeColor(getResources().getColor(R.color.line_colors));
            ivAvatar.setStrokeWidth(dipToPx(2));
            ivAvatarPendant.setVisibility(View.INVISIBLE);
        } else {
            if (newsInfo.getPendantUrl().startsWith(Constant.defaultPendant)) {
                ivAvatar.setStrokeColor(getResources().getColor(R.color.line_colors));
                ivAvatar.setStrokeWidth(dipToPx(2));
                ivAvatarPendant.setVisibility(View.INVISIBLE);
            } else {
                GlideUtils.loadImgByUrl(this, ivAvatarPendant, newsInfo.getPendantUrl());
                ivAvatar.setStrokeWidth(0);
                ivAvatarPendant.setVisibility(View.VISIBLE);
            }
        }
        tvTime.setText(newsInfo.getCreateDateStr());

        GlideUtils.loadImgAvatarUrl(this, ivAvatarComment, UserInfoHelper.getInstance().getHeadUrl());
        if (TextUtils.isEmpty(UserInfoHelper.getInstance().getPendantUrl())) {
            ivAvatarComment.setBorderColor(getResColor(R.color.line_colors));
            ivAvatarComment.setBorderWidth(dipToPx(2));
            ivPendantComment.setVisibility(View.INVISIBLE);
        } else {
            if (UserInfoHelper.getInstance().getPendantUrl().startsWith(Constant.defaultPendant)) {
                ivAvatarComment.setBorderColor(getResColor(R.color.line_colors));
                ivAvatarComment.setBorderWidth(dipToPx(2));
                ivPendantComment.setVisibility(View.INVISIBLE);
            } else {
                ivAvatarComment.setBorderWidth(0);
                GlideUtils.loadImgByUrl(this, ivPendantComment, UserInfoHelper.getInstance().getPendantUrl());
                ivPendantComment.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delCommunityEvent(DelCommunityEvent event) {
        if (event == null) {
            return;
        }
        // Closes the screen when the shown post is deleted anywhere, including by this activity's
        // own delDy, which posts this event.
        if (event.getCommId() == newsInfo.getId()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_name || v.getId() == R.id.iv_avatar) {
            if (isFastClick()) {
                return;
            }
            Intent intent = new Intent(this, PersonalZoneActivity.class);
            intent.putExtra("userId", newsInfo.getUserId());
            intent.putExtra("lev", newsInfo.getLevel());
            intent.putExtra("pendantUrl", newsInfo.getPendantUrl());
            startActivity(intent);
        } else if (v.getId() == R.id.ll_focus) {
            // A followStatus of 0 follows at once, while unfollowing asks for confirmation first.
            // followStatus itself is not changed here; followEvent updates it.
            if (newsInfo.getFollowStatus() == 0) {
                RxHelper.followUser(newsInfo.getUserId());
            } else {
                showAskDialog();
            }
        } else if (v.getId() == R.id.tv_trans) {
            // Once a translation is stored, tapping the label does nothing more; the result
            // arrives through transEvent.
            if (TextUtils.isEmpty(newsInfo.getTrans())) {
                RxHelper.translationText(commId, newsInfo.getLanguage(), newsInfo.getDesc());
            }
        } else if (v.getId() == R.id.view_like_list) {
            if (isFastClick()) {
                return;
            }
            Intent intent = new Intent(this, LikeListActivity.class);
            intent.putExtra("commId", newsInfo.getId());
            startActivity(intent);
        } else if (v.getId() == R.id.view_like) {
            // The like state is flipped by RxHelper, not here; updateCommunityEvent brings back
            // the new status and count.
            if (newsInfo.getGiveStatus() == 0) {
                RxHelper.giveALike(newsInfo.getId());
            } else {
                RxHelper.cancelLike(newsInfo.getId());
            }
        } else if (v.getId() == R.id.tv_send) {
            String comment = etComment.getText().toString();
            // The reply prefix is cut off before the empty check, so "@nick " with no other text
            // sends nothing. isAt is checked again on the text being sent, not taken from the last
            // debounced check.
            isAt = atUserName != null && comment.startsWith(atUserName);
            if (isAt) {
                comment = comment.substring(atUserName.length());
            }
            if (TextUtils.isEmpty(comment.trim())) {
                return;
            }
            // The loading dialog shown here is hidden in both of addComment's callbacks.
            showLoadingDialog();
            addComment();
        } else if (v.getId() == R.id.view_root) {
            // The overlay is only visible while the keyboard is open, so tapping it just closes
            // the keyboard.
            hideSoftInput();
            return;
        } else if (v.getId() == R.id.view_record) {
            if (isFastClick()) {
                return;
            }
            // Opens the motion record details: the record id is passed as a long, and the merged
            // flag is turned into a boolean from mergeData == 1.
            RxHelper.downLoadHead(newsInfo.getUserId(), newsInfo.getHeaderUrl());
            Intent intent = new Intent(this, DetailsHomeActivity.class);
            intent.putExtra("userId", newsInfo.getUserId());
            intent.putExtra("nickName", newsInfo.getNickName());
            intent.putExtra("motionId", (long) newsInfo.getRecordId());
            intent.putExtra("title", "");
            intent.putExtra("type", newsInfo.getResponseV303().getMotionType());
            intent.putExtra("isCompetition", newsInfo.getResponseV303().getIsCompetition());
            intent.putExtra("isMerge", newsInfo.getResponseV303().getMergeData() == 1);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void transEvent(TransEvent event) {
        if (event == null) {
            return;
        }
        // Only a translation for this post is kept. An empty result puts the "look translation"
        // label back, which lets the label request again.
        if (newsInfo.getId() == event.getCommId()) {
            newsInfo.setTrans(event.getTrans());
            if (TextUtils.isEmpty(newsInfo.getTrans())) {
                tvTrans.setText(R.string.look_trans);
            } else {
                tvTrans.setText(newsInfo.getTrans());
            }
        }
    }

    /**
     * Confirms an unfollow; only the right button sends the request.
     */
    private void showAskDialog() {
        commonDialog = new CommonDialog(this, getResString(R.string.cancel_follow));
        commonDialog.setOnClickViewListener(new CommonDialog.OnClickViewListener() {
            @Override
            public void clickLeft() {

            }

            @Override
            public void clickRight() {
                RxHelper.unFollowUser(newsInfo.getUserId());
            }
        });
        commonDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void followEvent(FollowEvent event) {
        if (event == null) {
            return;
        }
        // Stores the new follow state and re-runs the whole update(), which also rebuilds the
        // certificates and like avatars.
        if (newsInfo.getUserId() == event.getUserId()) {
            newsInfo.setFollowStatus(event.getState());
            update();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPrivacyEvent(SetPrivacyEvent event) {
        if (event == null) {
            return;
        }
        if (event.getCommId() == newsInfo.getId()) {
            // The state is stored as a string because showMoreDialog compares the privacy status
            // with "1".
            newsInfo.setPrivacyStatus(String.valueOf(event.getState()));
        }
        tvTime.setText(newsInfo.getCreateDateStr());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCommunityEvent(UpdateCommunityEvent event) {
        if (event == null || event.getNewsInfo() == null) {
            return;
        }
        // Copies only the comment count and like fields from the event's post; the other fields of
        // newsInfo stay as they were.
        if (newsInfo.getId() == event.getNewsInfo().getId()) {
            newsInfo.setCommentsCount(event.getNewsInfo().getCommentsCount());
            newsInfo.setGiveUserheaderList(event.getNewsInfo().getGiveUserheaderList());
            newsInfo.setGiveStatus(event.getNewsInfo().getGiveStatus());
            newsInfo.setGiveCount(event.getNewsInfo().getGiveCount());
            update();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void commentEvent(CommentEvent event) {
        if (event == null) {
            return;
        }
        // Type 1 removes the comment with the given id locally, without a network call, and an
        // unknown id changes nothing. Every other type reloads the list from page 1.
        if (event.getType() == 1) {
            int commentId = event.getCommentId();
            List<Comment> data = commentAdapter.getData();
            int position = -1;
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getId() == commentId) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                data.remove(position);
                commentAdapter.setList(data);
            }
        } else {
            pageNum = 1;
            getData();
        }
    }

    private void showMoreDialog() {
        communityDialog = new CommunityDialog(this);
        // An empty or "1" privacy status offers "set private"; any other value offers "set
        // public". The current status is sent as-is, and newsInfo changes only when
        // setPrivacyEvent arrives.
        if (TextUtils.isEmpty(newsInfo.getPrivacyStatus()) || "1".equals(newsInfo.getPrivacyStatus())) {
            communityDialog.getTvReport().setText(R.string.set_privacy);
            communityDialog.getIvReport().setImageResource(R.drawable.ic_privacy);
        } else {
            communityDialog.getTvReport().setText(R.string.set_public);
            communityDialog.getIvReport().setImageResource(R.drawable.ic_open);
        }
        communityDialog.getView1().setOnClickListener(v -> {
            communityDialog.dismiss();
            RxHelper.modifyPrivacyState(newsInfo.getId(), newsInfo.getPrivacyStatus());
        });
        // Deletion goes through a second confirmation dialog before delDy runs.
        communityDialog.getView2().setOnClickListener(v -> {
            communityDialog.dismiss();
            showDelDialog();
        });
        communityDialog.show();
    }

    private void showDelDialog() {
        commonDialog = new CommonDialog(this, getResString(R.string.del_dy));
        commonDialog.setOnClickViewListener(new CommonDialog.OnClickViewListener() {
            @Override
            public void clickLeft() {

            }

            @Override
            public void clickRight() {
                delDy();
            }
        });
        commonDialog.show();
    }

    /**
     * Sends the delete request for this post. On success it posts DelCommunityEvent so other
     * screens can drop the post, shows a toast and closes; on failure it shows the server's error
     * message.
     */
    private void delDy() {
        showLoadingDialog();
        DeleteCommunityRequest request = new DeleteCommunityRequest();
        request.setCommunityId(newsInfo.getId());
        request.setPrivacyStatus("1");
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().delCommunity(request).compose(observableToMain()).subscribe(new MyObserver<Object>() {
            @Override
            public void onSuccess(Object response) {
                hideLoadingDialog();
                DelCommunityEvent event = new DelCommunityEvent();
                event.setCommId(newsInfo.getId());
                EventBus.getDefault().post(event);
                showToast(R.string.del_pw_success);
                finish();
            }

            @Override
            public void onFailure(int code, int errorId) {
                hideLoadingDialog();
                showToast(errorId);
            }
        });
    }

    /**
     * Comment options: the comment's own author gets delete, everyone else gets complaint, and
     * both can copy the text. The comment is captured when the dialog opens, but delete reads the
     * id from the adapter at the same position again.
     */
    private void showReportDialog(int position) {
        Comment comment = commentAdapter.getItem(position);
        reportDialog = new ReportDialog(this);
        if (comment.getUserId() == getUserId_2()) {
            reportDialog.getTvReport().setText(getResString(R.string.del_comment));
        } else {
            reportDialog.getTvReport().setText(getResString(R.string.complaint));
        }

        reportDialog.getView1().setOnClickListener(v -> {
            reportDialog.dismiss();
            AppUtils.copyText(this, comment.getCommContent());
            ToastUtils.show(getResString(R.string.copyed));
        });
        reportDialog.getView2().setOnClickListener(v -> {
            if (isFastClick()) {
                return;
            }
            reportDialog.dismiss();
            if (comment.getUserId() == getUserId_2()) {
                RxHelper.delComment(commId, commentAdapter.getItem(position).getId());
            } else {
                Intent intent = new Intent(getContext(), ReportActivity.class);
                intent.putExtra("contentId", comment.getId());
                // contentType 2 marks a comment report; the post report below uses 1.
                intent.putExtra("contentType", 2);
                intent.putExtra("content", comment.getCommContent());
                intent.putExtra("reportedUserId", comment.getUserId());
                startActivity(intent);
            }
        });
        reportDialog.show();
    }

    /**
     * The post complaint menu reuses CommunityDialog with its second option made invisible, so
     * only the complaint entry can be tapped.
     */
    private void showReportDialog() {
        communityDialog = new CommunityDialog(this);
        communityDialog.getIvReport().setImageResource(R.drawable.ic_complain);
        communityDialog.getTvReport().setText(R.string.complaint);
        communityDialog.getView2().setVisibility(View.INVISIBLE);
        communityDialog.getView1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                communityDialog.dismiss();
                Intent intent = new Intent(getContext(), ReportActivity.class);
                intent.putExtra("contentId", newsInfo.getId());
                intent.putExtra("contentType", 1);
                intent.putExtra("content", newsInfo.getDesc());
                intent.putExtra("reportedUserId", newsInfo.getUserId());
                startActivity(intent);
            }
        });
        communityDialog.show();
    }

    /**
     * Reads the input again and strips the reply prefix using the isAt just set by the send click.
     * commUserId is null unless this is a reply.
     */
    private void addComment() {
        hideSoftInput();
        String comment = etComment.getText().toString();
        if (isAt) {
            comment = comment.substring(atUserName.length());
        }
        AddCommentRequest request = new AddCommentRequest();
        request.setCommId(commId);
        request.setCommUserId(isAt ? atUserId : null);
        request.setComments(comment);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().addComment(request).compose(observableToMain()).subscribe(new MyObserver<Object>() {
            @Override
            public void onSuccess(Object response) {
                hideLoadingDialog();
                // Clearing the input also fires the text watcher, which turns the send button grey
                // again.
                etComment.setText("");
                pageNum = 1;
                getData();
                // The post itself is re-fetched so its comment count can update; the "0" argument
                // is passed through to RxHelper unchanged.
                RxHelper.getCommunityData(commId, "0");
            }

            @Override
            public void onFailure(int code, int errorId) {
                hideLoadingDialog();
                showToast(errorId);
            }
        });
    }

    /**
     * showType 1 shows the translated text and 0 shows the original. A comment with no stored
     * translation fetches one first.
     */
    private void transComment(Comment comment, int pos) {
        if (TextUtils.isEmpty(comment.getTrans())) {
            translationCommentText(comment, comment.getLanguage(), comment.getCommContent(), pos);
        } else {
            if (comment.getShowType() == 1) {
                comment.setShowType(0);
            } else {
                comment.setShowType(1);
            }
            commentAdapter.notifyItemChanged(pos);
        }
    }

    private void translationCommentText(Comment comment, String sourceLanguage, String text, int pos) {
        TranslationTextRequest request = new TranslationTextRequest();
        request.setText(text);
        request.setSourceLanguage(sourceLanguage);
        // The target is the app language, except that "zh_rTW" is sent as "zh-tw".
        if ("zh_rTW".equals(Constant.cusLanguage)) {
            request.setTargetLanguage("zh-tw");
        } else {
            request.setTargetLanguage(Constant.cusLanguage);
        }
        RetrofitUtils.getApiUrl().translationText(request).compose(RxHelper.observableToMain(this)).subscribe(new MyObserver<Object>() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    // The translation is saved locally under the current user with type 1 and the
                    // comment id, then shown at once. A failed translation leaves the row
                    // unchanged and shows nothing.
                    DbUtils.saveTranslation(UserInfoHelper.getInstance().getUserId(), 1, comment.getId(), response.toString(), Constant.cusLanguage, sourceLanguage);
                    comment.setShowType(1);
                    comment.setTrans(response.toString());
                    commentAdapter.notifyItemChanged(pos);
                }
            }

            @Override
            public void onFailure(int code, int errorId) {

            }
        });
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String comment = etComment.getText().toString();
            // isAt is only recomputed once a reply has been tapped; editing away the prefix makes
            // it false.
            if (atUserName != null) {
                isAt = comment.indexOf(atUserName) == 0;
            }
            if (isAt && atUserName != null) {
                comment = comment.substring(atUserName.length());
            }
            if (TextUtils.isEmpty(comment.trim())) {
                tvSend.setTextColor(getResColor(R.color.black_9));
            } else {
                tvSend.setTextColor(getResColor(R.color.main_color));
            }
        }
    };

    /**
     * Only plain web links in the post text open a page; other link types are ignored.
     */
    private final ExpandableTextView.OnLinkClickListener linkClickListener = (linkType, originalText, clickedText) -> {
        if (linkType.equals(LinkType.LINK_TYPE)) {
            openWeb(originalText);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each dialog field is passed to closeDialogSafety, then the cached post is removed from
        // the view model, keyboard tracking is stopped and EventBus is unregistered.
        closeDialogSafety(communityDialog);
        closeDialogSafety(commonDialog);
        closeDialogSafety(reportDialog);
        communityViewModel.removeCurNewsInfo(commId);
        if (keyboardHeightUtils != null) {
            keyboardHeightUtils.close();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
