/*
 * Shows a list of users to follow: recommendations while the search box is empty, and paged
 * name-search results once text is entered, with follow, unfollow and open-profile actions on each
 * row. Typing is debounced through one shared Runnable posted on a Handler. Only one search
 * request runs at a time; when it returns, the Runnable is posted again if the box text no longer
 * matches what was searched, so the latest text is searched next. pageNum is shared by refresh,
 * load-more and the response handler. Follow changes arrive as FollowEvent posts on EventBus and
 * update the matching rows in place.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.RecommendAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.dialog.CommonDialog;
import com.belrerio.mema.eventbus.FollowEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.RecommendInfo;
import com.belrerio.mema.network.bean.request.SearchUserRequest;
import com.belrerio.mema.network.bean.request.SessionRequest;
import com.belrerio.mema.network.bean.response.SearchUserResponse;

import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddFollowActivity extends BaseActivity {

    private RecyclerView rvContent;
    private RecommendAdapter recommendAdapter;
    private TextView tvCancel;
    private EditText etSearch;

    private LinearLayout ctvTitle;

    private ClassicSmoothRefreshLayout srContent;

    //推荐
    private TextView tvRecommend;
    private CommonDialog commonDialog;

    /**
     * True while a search request is in flight. searchUser ignores calls while it is set, and both
     * response callbacks clear it.
     */
    private boolean isSearching;
    private final Handler handler = new Handler();
    /**
     * Text sent with the current or last search. After the response it is compared with the box to
     * decide whether to search again.
     */
    private String searchingContent;

    private ImageView ivSearch;

    /**
     * The debounced action. Empty text shows the header and reloads recommendations; otherwise it
     * resets to page 1 and starts a fresh search, which searchUser drops if another request is
     * still running.
     */
    private final Runnable runnable = new Runnable() {

        @Override
        public void run() {

            String content = etSearch.getText().toString();
            if (TextUtils.isEmpty(content)) {
                tvRecommend.setVisibility(View.VISIBLE);
                getRecommend();
            } else {
                tvRecommend.setVisibility(View.GONE);
                pageNum = 1;
                searchUser(content);
            }
        }
    };

    /**
     * Next page to request. A value of 1 replaces the list and higher values append; a successful
     * search advances it to the server's page plus one while pages remain.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_follow);
        initView();
        recommendAdapter = new RecommendAdapter();
        // Registering these ids routes taps on the follow button and the avatar to the child click
        // listener below.
        recommendAdapter.addChildClickViewIds(R.id.tv_focus, R.id.iv_avatar);
        recommendAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.tv_focus) {
                // A follow status of 0 sends a follow request at once; any other value first shows
                // the confirmation dialog, whose right button unfollows.
                if (recommendAdapter.getItem(position).getFollowStatus() == 0) {
                    RxHelper.followUser(recommendAdapter.getItem(position).getUserId());
                } else {
                    showAskDialog(position);
                }
            } else if (view.getId() == R.id.iv_avatar) {
                if (!isFastClick()) {
                    Intent intent = new Intent(this, PersonalZoneActivity.class);
                    intent.putExtra("userId", recommendAdapter.getItem(position).getUserId());
                    intent.putExtra("pendantUrl", recommendAdapter.getItem(position).getPendantUrl());
                    startActivity(intent);
                }
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(recommendAdapter);

        // The header takes adapter position 0, so data index i sits at adapter position i + 1,
        // which followEvent relies on.
        View headView = getLayoutInflater().inflate(R.layout.header_recommend, rvContent, false);
        tvRecommend = headView.findViewById(R.id.tv_recommend);
        recommendAdapter.addHeaderView(headView);

        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // Pull-to-refresh restarts from page 1 and branches on the box text the same way
                // the debounced Runnable does.
                pageNum = 1;
                String content = etSearch.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    tvRecommend.setVisibility(View.VISIBLE);
                    getRecommend();
                } else {
                    tvRecommend.setVisibility(View.GONE);
                    searchUser(content);
                }
            }

            @Override
            public void onLoadingMore() {
                String content = etSearch.getText().toString();
                tvRecommend.setVisibility(View.GONE);
                searchUser(content);
            }
        });

        tvCancel.setOnClickListener(v -> finish());
        // Initial content before any text is typed.
        getRecommend();

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change cancels the pending run and reschedules it 500 ms later. For
                // example, keys at 0, 300 and 600 ms give a single run at 1100 ms.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 500L);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // The isRegistered check avoids registering twice; onDestroy mirrors it when
        // unregistering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Recommendations are not paged. The whole list is replaced, and on success and failure alike
     * the refresh ends and the view is marked as having no more data.
     */
    private void getRecommend() {
        SessionRequest request = new SessionRequest();
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().recommendUser(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<List<RecommendInfo>>() {
                    @Override
                    public void onSuccess(List<RecommendInfo> result) {
                        srContent.refreshComplete(200);
                        srContent.setEnableNoMoreData(true);
                        recommendAdapter.setList(result);
                    }

                    @Override
                    public void onFailure(int errorKey, int errorCode) {
                        srContent.refreshComplete(200);
                        srContent.setEnableNoMoreData(true);
                    }
                });
    }

    private void searchUser(String content) {
        // Text that arrives during a request is not queued here; it is picked up after the
        // response because the box then differs from searchingContent.
        if (isSearching) {
            //正在搜索,结束后再发
        } else {
            isSearching = true;
            searchingContent = content;
            searchLast();
        }
    }

    private void searchLast() {
        SearchUserRequest request = new SearchUserRequest();
        request.setPageNum(pageNum);
        request.setPageSize(20);
        request.setSearchName(searchingContent);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().searchUser(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<SearchUserResponse>() {
                    @Override
                    public void onSuccess(SearchUserResponse result) {

                        srContent.refreshComplete(200);
                        // A null result leaves the list and pageNum as they were, but isSearching
                        // is still cleared below.
                        if (result != null) {
                            // The local pageNum, not the server's, decides between replacing and
                            // appending.
                            if (pageNum == 1) {
                                recommendAdapter.setList(result.getRows());
                            } else {
                                recommendAdapter.addData(result.getRows());
                            }
                            // Example: a reply for page 2 of 5 keeps load-more enabled and sets
                            // pageNum to 3; page 5 of 5 marks no more data and leaves pageNum
                            // unchanged.
                            if (result.getPageNum() >= result.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = result.getPageNum() + 1;
                            }
                        }

                        isSearching = false;
                        // If the text changed while waiting, the Runnable runs again after 200 ms.
                        // It resets to page 1, or loads recommendations if the box is now empty.
                        if (!searchingContent.equals(etSearch.getText().toString())) {
                            handler.removeCallbacks(runnable);
                            handler.postDelayed(runnable, 200L);
                        }
                    }

                    @Override
                    public void onFailure(int errorKey, int errorCode) {

                        // On failure the list and pageNum are left untouched, so a later load-more
                        // retries the same page.
                        srContent.refreshComplete(200);
                        isSearching = false;
                        if (!searchingContent.equals(etSearch.getText().toString())) {
                            handler.removeCallbacks(runnable);
                            handler.postDelayed(runnable, 200L);
                        }
                    }
                });
    }

    private void initView() {
        etSearch = findViewById(R.id.et_search);
        tvCancel = findViewById(R.id.tv_cancel);
        rvContent = findViewById(R.id.rv_content);
        srContent = findViewById(R.id.sr_content);
        ctvTitle = findViewById(R.id.ctv_title);
        ivSearch = findViewById(R.id.iv_search);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        hideSoftInput();
        return super.dispatchTouchEvent(ev);
    }

    private void showAskDialog(int position) {
        // A new dialog is built on each request. The field keeps the latest one so onDestroy can
        // close it.
        commonDialog = new CommonDialog(this, getResString(R.string.cancel_follow));
        commonDialog.setOnClickViewListener(new CommonDialog.OnClickViewListener() {
            @Override
            public void clickRight() {
                // The row is looked up by the position captured when the dialog was shown, at the
                // time the right button is clicked.
                RxHelper.unFollowUser(recommendAdapter.getItem(position).getUserId());
            }

            @Override
            public void clickLeft() {
            }
        });
        commonDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void followEvent(FollowEvent event) {
        if (event != null) {
            // Every row whose user id matches takes the new status. The notify position is shifted
            // by one to skip the header view.
            for (int i = 0; i < recommendAdapter.getData().size(); i++) {
                if (recommendAdapter.getData().get(i).getUserId() == event.getUserId()) {
                    recommendAdapter.getData().get(i).setFollowStatus(event.getState());
                    recommendAdapter.notifyItemChanged(i + 1);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDialogSafety(commonDialog);
        // Drops any pending debounced run so the Runnable cannot touch views or start requests
        // after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
