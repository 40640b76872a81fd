/*
 * Shows a paged list of users for one commId, read from the launching intent, and lets the viewer
 * follow, unfollow or open each user's page. The refresh layout drives loading: a pull refresh
 * resets to page one and a load-more asks for the next page, both through getData, which replaces
 * or appends the adapter's rows and decides whether more pages remain. A follow tap only sends a
 * request through RxHelper. The row's follow state changes when a FollowEvent arrives over
 * EventBus, which the activity registers for in onCreate and unregisters from in onDestroy.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.LikeAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.FollowEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.LikeInfo;
import com.belrerio.mema.network.bean.request.GiveListRequest;
import com.belrerio.mema.network.bean.response.LikeListResponse;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LikeListActivity extends BaseActivity {

    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;
    private CommonTitleView ctvTitle;
    private LikeAdapter likeAdapter;

    /**
     * Id sent with every list request; taken from the intent extra "commId", and 0 when that extra
     * is absent.
     */
    private int commId;
    /**
     * Next page to request, starting at 1; reset to 1 on refresh and advanced only after a
     * successful reply that reports more pages.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_list);

        initView();

        commId = getIntent().getIntExtra("commId", 0);
        ctvTitle.setBackClick(this);


        likeAdapter = new LikeAdapter(this);
        likeAdapter.addChildClickViewIds(R.id.ll_focus, R.id.iv_avatar);
        likeAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            LikeInfo likeInfo = likeAdapter.getItem(position);
            if (view.getId() == R.id.ll_focus) {
                // A followStatus of 0 sends a follow request and any other value sends an
                // unfollow; the row itself is not changed here, followEvent updates it later.
                if (likeInfo.getFollowStatus() == 0) {
                    RxHelper.followUser(likeInfo.getUserId());
                } else {
                    RxHelper.unFollowUser(likeInfo.getUserId());
                }
            } else if (view.getId() == R.id.iv_avatar) {
                // The user page opens only when isFastClick returns false.
                if (!isFastClick()) {
                    //跳转用户详情
                    Intent intent = new Intent(LikeListActivity.this, PersonalZoneActivity.class);
                    intent.putExtra("userId", likeInfo.getUserId());
                    startActivity(intent);
                }
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(likeAdapter);
        // A zero change duration lets notifyItemChanged redraw a row without the default
        // cross-fade when its follow state flips.
        if (rvContent.getItemAnimator() != null) {
            rvContent.getItemAnimator().setChangeDuration(0L);
        }
        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                pageNum = 1;
                getData();
            }

            @Override
            public void onLoadingMore() {
                getData();
            }

        });
        // Load-more stays off while the rows do not fill the screen.
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // autoRefresh fires onRefreshing, so the first page loads as soon as the screen opens.
        srContent.autoRefresh();


        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // The isRegistered check keeps the same subscriber from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            //注册事件
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Requests page pageNum with 20 rows per page and the current session, and handles the reply
     * on the main thread. For example, a reply with pageNum 1 and pages 3 replaces the list and
     * sets pageNum to 2, while a reply with pageNum 3 and pages 3 appends its rows, turns on the
     * no-more-data state and leaves pageNum at 3.
     */
    private void getData() {
        GiveListRequest giveListRequest = new GiveListRequest();
        giveListRequest.setCommId(commId);
        giveListRequest.setPageNum(pageNum);
        giveListRequest.setPageSize(20);
        giveListRequest.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .getGiveList(giveListRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<LikeListResponse>() {

                    @Override
                    public void onSuccess(LikeListResponse response) {
                        srContent.refreshComplete(200);
                        // A null response leaves the rows, pageNum and the no-more-data state as
                        // they were.
                        if (response != null) {
                            if (pageNum == 1) {
                                likeAdapter.setList(response.getRows());
                            } else {
                                likeAdapter.addData(response.getRows());
                            }
                            if (response.getPageNum() >= response.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = response.getPageNum() + 1;
                            }
                        }
                    }

                    // Only the loading indicator is stopped; pageNum keeps its value, so the next
                    // load-more asks for the same page again.
                    @Override
                    public void onFailure(int code, int msg) {
                        srContent.refreshComplete(200);
                    }
                });
    }

    //eventbus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void followEvent(FollowEvent event) {
        // Every row whose userId matches the event takes the new state and is redrawn on its own,
        // so a user listed more than once stays consistent.
        if (event != null) {
            for (int i = 0; i < likeAdapter.getData().size(); i++) {
                if (likeAdapter.getData().get(i).getUserId() == event.getUserId()) {
                    likeAdapter.getData().get(i).setFollowStatus(event.getState());
                    likeAdapter.notifyItemChanged(i);
                }
            }
        }
    }


    private void initView() {
        srContent = findViewById(R.id.sr_content);
        rvContent = findViewById(R.id.rv_content);
        ctvTitle = findViewById(R.id.ctv_title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
