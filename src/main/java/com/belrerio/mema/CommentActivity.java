/*
 * Shows the comment list for one item whose id arrives as the "commId" intent extra, and lets the
 * user post, reply to and delete comments. getData loads pages of 20 comments into CommentAdapter,
 * both for pull-to-refresh and for load-more. After each load or delete it posts a CommentEvent
 * carrying the adapter's whole list. Tapping a comment or a nickname puts an "@name " prefix in
 * the input box. addComment strips that prefix and sends the sender's id as the reply target. A
 * debounced Runnable recolours the send button, and a keyboard-height listener slides the bottom
 * input bar above the soft keyboard.
 */
package com.belrerio.mema;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.belrerio.mema.adapter.CommentAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.eventbus.CommentEvent;
import com.belrerio.mema.eventbus.UpdateUserInfoEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.Comment;
import com.belrerio.mema.network.bean.request.AddCommentRequest;
import com.belrerio.mema.network.bean.request.DelCommentRequest;
import com.belrerio.mema.network.bean.request.GetCommentRequest;
import com.belrerio.mema.network.bean.response.CommentResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.ClickUtil;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.IntentUtils;
import com.belrerio.mema.utils.KeyboardHeightUtils;
import com.belrerio.mema.utils.KeyboardUtil;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentActivity extends BaseActivity {

    private long atUserId;
    private CommonTitleView ctvTitle;
    private ClassicSmoothRefreshLayout srContent;
    private SwipeRecyclerView rvContent;
    private CommentAdapter commentAdapter;

    private CircleImageView ivAvatar;
    private ImageView ivPendant;
    private TextView tvSend;
    private EditText etComment;
    private String atUserName;
    /**
     * Whether the input currently begins with atUserName. Both the debounced Runnable and
     * addComment recompute it from the text.
     */
    private boolean isAt;
    private LinearLayout llBottom;
    private KeyboardHeightUtils keyboardHeightUtils;
    /**
     * Set once the back button is pressed, so the keyboard listener snaps the bar back to 0
     * instead of animating it while the keyboard closes.
     */
    private boolean isClickBack;

    /**
     * Comment thread id read from the intent. It defaults to 0 when the extra is absent.
     */
    private int commId;
    /**
     * Next page to request. Refresh resets it to 1, and each successful non-last page advances it
     * to the server's pageNum + 1.
     */
    private int pageNum = 1;
    private final Handler handler = new Handler();
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String input = etComment.getText().toString();
            if (atUserName != null) {
                isAt = input.indexOf(atUserName) == 0;
            }
            String atContent = "";
            if (isAt && atUserName != null) {
                atContent = input.substring(atUserName.length());
            } else {
                atContent = input;
            }
            if (TextUtils.isEmpty(atContent.trim())) {
                tvSend.setTextColor(getResources().getColor(R.color.black_9));
            } else {
                tvSend.setTextColor(getResources().getColor(R.color.main_color));
            }
        }
    };

    /**
     * Adds a delete button to the right swipe menu only for comments written by the signed-in user
     * (Constant.userId). The viewType argument is used as the index into the adapter's data, and
     * nothing is added while the list is empty.
     */
    private final SwipeMenuCreator mSwipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
        if (commentAdapter.getData().size() > 0) {
            if (commentAdapter.getItem(viewType).getUserId() == Constant.userId) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(CommentActivity.this)
                        .setWidth(AppUtils.dipToPx(CommentActivity.this, 75))
                        .setBackgroundColor(ContextCompat.getColor(CommentActivity.this, R.color.delete_red))
                        .setImage(R.drawable.icon_delete)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(deleteItem);
            }
        }

    };

    /**
     * Closes the swipe menu before the server delete starts. The list only changes later, in
     * delComment's success callback.
     */
    private final OnItemMenuClickListener mItemMenuClickListener = (menuBridge, position) -> {
        menuBridge.closeMenu();

        delComment(position);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStateBarWhite();
        setContentView(R.layout.activity_comment);
        initView();
        commId = getIntent().getIntExtra("commId", 0);
        // Hides the keyboard first and finishes 200 ms later, which gives the keyboard time to
        // close before the activity goes away.
        ctvTitle.setBackClickListener(v -> {
            isClickBack = true;
            KeyboardUtil.hideSoftInput(CommentActivity.this);
            handler.postDelayed(this::finish, 200);
        });

        commentAdapter = new CommentAdapter(this);
        commentAdapter.addChildClickViewIds(R.id.iv_avatar);
        commentAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            Intent intent = new Intent(CommentActivity.this, PersonalZoneActivity.class);
            intent.putExtra("userId", commentAdapter.getItem(position).getUserId());
            intent.putExtra("pendantUrl", commentAdapter.getItem(position).getPendantUrl());
            startActivity(intent);
        });
        commentAdapter.setOnClickListener(new CommentAdapter.OnClickListener() {
            @Override
            public void onClickNickName(String userName, long userId) {
                // Reply prefix, for example nickname "Ann" gives "@Ann ". When the box already
                // starts with this same prefix the method returns early, so text typed after it is
                // kept. Otherwise the whole input is replaced by the prefix and the cursor moves
                // to its end.
                String atName = '@' + userName + " ";
                KeyboardUtil.showSoftInput(CommentActivity.this, etComment);

                if (atName.equals(atUserName) && etComment.getText().toString().startsWith(atName)) {
                    return;
                }
                atUserName = atName;
                atUserId = userId;
                etComment.setText(atUserName);
                etComment.setSelection(atUserName.length());
            }

            @Override
            public void onClickAtName(long userId) {
                if (ClickUtil.isFastClick()){
                    return;
                }
                Intent intent = new Intent(CommentActivity.this, PersonalZoneActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        });
        // A tap on the comment row behaves like a tap on its nickname: it prefills the input with
        // "@nickname " and targets that comment's author.
        commentAdapter.setOnItemClickListener((adapter, view, position) -> {
            Comment comment = commentAdapter.getItem(position);
            String atName = '@' + comment.getNickName() + " ";
            KeyboardUtil.showSoftInput(CommentActivity.this, etComment);

            if (atName.equals(atUserName) && etComment.getText().toString().startsWith(atName)) {
                return;
            }
            atUserName = atName;
            atUserId = comment.getUserId();
            etComment.setText(atUserName);
            etComment.setSelection(atUserName.length());
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setSwipeMenuCreator(mSwipeMenuCreator);
        rvContent.setOnItemMenuClickListener(mItemMenuClickListener);
        rvContent.setAdapter(commentAdapter);
        // A zero change duration stops the item animator's change animation when rows are
        // re-bound.
        if (rvContent.getItemAnimator() != null) {
            rvContent.getItemAnimator().setChangeDuration(0);
        }
        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // A refresh restarts from page 1 so that getData replaces the list instead of
                // appending to it.
                pageNum = 1;
                getData();
            }

            @Override
            public void onLoadingMore() {
                // Load-more reuses the pageNum that the previous successful response advanced.
                getData();
            }
        });

        // Load-more stays off while the first page does not fill the screen. autoRefresh then
        // starts the first load through onRefreshing.
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        srContent.autoRefresh();


        // Called directly with null to draw the avatar and pendant once at start. The event
        // argument is never read, so null is accepted.
        updateUserInfo(null);

        tvSend.setOnClickListener(v -> {
            addComment();
        });
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounce: each change cancels the pending Runnable and schedules it again, so
                // the send colour updates only once typing pauses for 200 ms.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 200);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        keyboardHeightUtils = new KeyboardHeightUtils(this);
        //监听软键盘高度
        keyboardHeightUtils.registerKeyboardHeightListener(height -> {
            Log.e("CommentActivity", "height==" + height);

            // Once back was pressed, the bar is reset at once and the animations below are
            // skipped.
            if (isClickBack) {
                llBottom.setTranslationY(0);
                return;
            }
            // A positive height lifts the bar by exactly the keyboard height over 50 ms. A zero
            // height brings it back from wherever it is to 0 over 100 ms.
            if (height > 0) {
                ObjectAnimator.ofFloat(llBottom, "translationY", 0, -height)
                        .setDuration(50).start();
            } else {
                ObjectAnimator.ofFloat(llBottom, "translationY", llBottom.getTranslationY(), 0)
                        .setDuration(100).start();

            }

        });
        keyboardHeightUtils.start();
    }

    /**
     * The request carries the current pageNum. The response decides whether to replace or append
     * and what the next page is. For example, page 1 of 3 returned sets pageNum to 2, and page 3
     * of 3 marks no more data and leaves pageNum unchanged.
     */
    private void getData() {
        GetCommentRequest request = new GetCommentRequest();
        request.setCommId(commId);
        request.setPageNum(pageNum);
        request.setPageSize(20);
        request.setSession(Constant.session);

        RetrofitUtils.getApiUrl().commentsList(request)
                .compose(RxHelper.observableToMain(this))
                .subscribe(new MyObserver<CommentResponse>() {
                    @Override
                    public void onSuccess(CommentResponse result) {
                        // Ends the refresh or load-more indicator for both the success and the
                        // empty-result paths.
                        srContent.refreshComplete(500);
                        if (result != null) {
                            if (pageNum == 1) {
                                // Page 1 replaces the list even when getRows() is null. Later
                                // pages append only non-null rows.
                                commentAdapter.setList(result.getRows());
                            } else {
                                if (result.getRows() != null){
                                    commentAdapter.addData(result.getRows());

                                }
                            }
                            // The last-page check uses the page number reported by the server, not
                            // the requested one.
                            if (result.getPageNum() >= result.getPages()) {
                                //最后一页
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = result.getPageNum() + 1;
                            }

                            // Posts a CommentEvent with the comment id and the adapter's whole
                            // list after each successful load.
                            CommentEvent event = new CommentEvent();
                            event.setCommId(commId);
                            event.setCommentList(commentAdapter.getData());
                            EventBus.getDefault().post(event);
                        }

                        // The empty-comment view is set whenever the adapter is empty after a
                        // response, including when result is null.
                        if (commentAdapter.getData().size() == 0) {
                            commentAdapter.setEmptyView(R.layout.empty_comment);
                        }
                    }

                    @Override
                    public void onFailure(int code, int resultCode) {
                        srContent.refreshComplete(500);
                        // A failed first page clears the list so that the empty view can show. A
                        // failed later page keeps the rows already loaded.
                        if (pageNum == 1) {
                            commentAdapter.setList(null);
                        }

                        if (commentAdapter.getData().size() == 0) {
                            commentAdapter.setEmptyView(R.layout.empty_comment);
                        }
                    }
                });
    }

    private void addComment() {
        String comment = etComment.getText().toString();
        // isAt is checked again on the text being sent, not taken from the last debounced check.
        isAt = atUserName != null && comment.startsWith(atUserName);
        // Only the text after the prefix is sent. Input that is blank after stripping, such as
        // "@Ann   ", sends nothing and shows no dialog.
        if (isAt) {
            comment = comment.substring(atUserName.length());
        }
        if (TextUtils.isEmpty(comment.trim())) {
            return;
        }

        showLoadingDialog();

        AddCommentRequest request = new AddCommentRequest();
        request.setCommId(commId);
        // The reply target is set only when the text still starts with the prefix. If the user
        // deletes the prefix, the comment is posted with a null target.
        request.setCommUserId(isAt ? atUserId : null);
        request.setComments(comment);
        request.setSession(Constant.session);
        RetrofitUtils.getApiUrl().addComment(request)
                .compose(RxHelper.observableToMain(this))
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        hideLoadingDialog();
                        KeyboardUtil.hideSoftInput(CommentActivity.this);
                        // Clearing the text fires the TextWatcher, so the send button is
                        // recoloured grey after the debounce.
                        etComment.setText("");
                        pageNum = 1;
                        // Reloads from page 1 so that the new comment appears as the server orders
                        // it, and posts a fresh CommentEvent.
                        getData();

                        RxHelper.getUserMedalTips();
                    }

                    @Override
                    public void onFailure(int code, int resultCode) {
                        hideLoadingDialog();
                        showToast(getString(resultCode));
                    }
                });
    }

    /**
     * The row is resolved through position when the request is built, and removed at that same
     * position when the server confirms. Nothing changes locally if the call fails.
     */
    private void delComment(int position) {
        DelCommentRequest request = new DelCommentRequest();
        request.setCommId(commId);
        request.setId(commentAdapter.getItem(position).getId());
        request.setSession(Constant.session);
        RetrofitUtils.getApiUrl().deleteCommentskeyId(request)
                .compose(RxHelper.observableToMain(this))
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        commentAdapter.getData().remove(position);
                        // Passes the mutated list back to the adapter, then posts a CommentEvent
                        // so that listeners see the list without the deleted comment.
                        commentAdapter.setList(commentAdapter.getData());
                        CommentEvent event = new CommentEvent();
                        event.setCommId(commId);
                        event.setCommentList(commentAdapter.getData());
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onFailure(int code, int resultCode) {

                    }
                });
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        srContent = findViewById(R.id.sr_content);
        rvContent = findViewById(R.id.rv_content);
        ivAvatar = findViewById(R.id.iv_avatar);
        etComment = findViewById(R.id.et_comment);
        tvSend = findViewById(R.id.tv_send);
        ivPendant = findViewById(R.id.iv_pendant);
        llBottom = findViewById(R.id.ll_bottom);
    }


    /**
     * Runs on the main thread when an UpdateUserInfoEvent is posted and redraws the avatar from
     * Constant.userInfoEntityBase.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UpdateUserInfoEvent updateUserInfoEvent) {

        GlideUtils.loadImgAvatarUrl(this, ivAvatar, Constant.userInfoEntityBase.getHeadUrl());
        // A pendant id of 0 means no pendant: the avatar gets a 2 dp border and the pendant view
        // is hidden. Any other id drops the border and loads the pendant image from
        // DbUtils.getPendant(id).
        if (Constant.userInfoEntityBase.getUsingPendant() == 0) {
            ivAvatar.setBorderColor(getResources().getColor(R.color.line_colors));
            ivAvatar.setBorderWidth(AppUtils.dipToPx(this, 2));
            ivPendant.setVisibility(View.INVISIBLE);
        } else {
            ivAvatar.setBorderWidth(0);
            GlideUtils.loadImgNoDefault(this, ivPendant, DbUtils.getPendant(Constant.userInfoEntityBase.getUsingPendant()));
            ivPendant.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending debounce and any delayed finish so that neither runs after
        // destruction. The keyboard listener is closed and EventBus unregistered only if
        // registered.
        handler.removeCallbacksAndMessages(null);
        keyboardHeightUtils.close();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


}
